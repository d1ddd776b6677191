package com.elneren.wukong.item;

import com.elneren.wukong.WukongConfig;
import com.elneren.wukong.entity.DivineLightEntity;
import com.elneren.wukong.entity.HairCloneEntity;
import com.elneren.wukong.registry.ModEffects;
import com.elneren.wukong.relic.RelicEffects;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ItemSteerable;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Jingu Bang immobilization - point the staff at a foe and freeze them in place. Centralizes
 * activation so the key handler stays tiny.
 */
public final class Immobilize {
    public static final String KEY_MAPPING = "key.wukong.immobilize";

    /** Cooldown-ready server tick on the player's persistent data. */
    public static final String READY_AT = "wukong.immobilizeReadyAt";

    /**
     * Tolerant aim: the hit box is inflated by half a block so a near miss still lands. The ray
     * itself is unchanged; only the hit volume is enlarged.
     */
    private static final double AIM_HELP = 0.5;

    private Immobilize() {}

    /** Key pressed: freeze the nearest bindable foe under the crosshair. */
    public static void activate(ServerPlayer player) {
        // Only works with the staff in hand.
        InteractionHand hand = HairClones.staffHand(player);
        if (hand == null || !player.m_6084_() || player.m_5833_() || isBound(player)) {
            return;
        }
        ServerLevel level = player.m_284548_();
        CompoundTag persisted = player.getPersistentData().m_128469_(Player.PERSISTED_NBT_TAG);
        int cooldown = WukongConfig.ticks(WukongConfig.IMMOBILIZE_COOLDOWN);
        // The stored tick minus now is the wait left. It is clamped to the current cooldown, so a
        // ready tick far ahead (for example after the cooldown setting was lowered) never makes
        // the player wait longer than one full cooldown. A missing key reads as 0 and gives a
        // negative wait, so the skill is ready.
        long cooling = Math.min(persisted.m_128454_(READY_AT) - level.m_46467_(), cooldown);
        if (cooling > 0) {
            player.m_5661_(
                    Component.m_237110_("message.wukong.immobilize.cooldown", (cooling + 19) / 20).m_130940_(ChatFormatting.GRAY), true);
            return;
        }
        double range = WukongConfig.IMMOBILIZE_RANGE.get();
        // Targets come nearest first. The first one that accepts the bind is the only one caught,
        // so a resisting foe lets a farther one behind it be frozen.
        List<LivingEntity> targets = findTargets(player, range);
        int duration = WukongConfig.ticks(WukongConfig.IMMOBILIZE_DURATION);
        LivingEntity caught = null;
        for (LivingEntity target : targets) {
            if (bind(player, target, duration)) {
                caught = target;
                break;
            }
        }
        // Nothing took hold, so no cooldown starts. When every target resisted, the message names
        // the nearest one.
        if (caught == null) {
            player.m_5661_(
                    (targets.isEmpty()
                            ? Component.m_237115_("message.wukong.immobilize.no_target")
                            : Component.m_237110_("message.wukong.immobilize.resists", targets.get(0).m_5446_()))
                            .m_130940_(ChatFormatting.GRAY),
                    true);
            return;
        }
        // The cooldown is written only after a successful bind.
        persisted.m_128356_(READY_AT, level.m_46467_() + cooldown);
        // The sub-tag is put back under its key so the ready tick is kept even when the lookup
        // made a fresh tag.
        player.getPersistentData().m_128365_(Player.PERSISTED_NBT_TAG, persisted);
        // Swing the free hand as the casting gesture.
        player.m_21011_(hand == InteractionHand.MAIN_HAND ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND, true);
        player.m_5661_(
                Component.m_237110_("message.wukong.immobilize.bound", caught.m_5446_()).m_130940_(ChatFormatting.GOLD), true);
        if (caught instanceof ServerPlayer victim) {
            victim.m_5661_(
                    Component.m_237110_("message.wukong.immobilize.victim", player.m_5446_()).m_130940_(ChatFormatting.GOLD), true);
        }
        castEffects(level, player, caught);
        RelicEffects.immobilized(player, caught, duration);
    }

    public static boolean isBound(LivingEntity entity) {
        return entity.m_21023_(ModEffects.IMMOBILIZED.get());
    }

    /**
     * Applies the bind and stills the target on the spot. Returns whether the bind actually took
     * hold.
     */
    public static boolean bind(Player caster, LivingEntity target, int durationTicks) {
        // If the effect is refused, the target is left untouched and the caller moves on to the
        // next candidate.
        if (!target.m_147207_(new MobEffectInstance(ModEffects.IMMOBILIZED.get(), durationTicks, 0, false, false, true), caster)) {
            return false;
        }
        // Kill its momentum so it stops where it stands.
        target.m_20256_(Vec3.f_82478_);
        // Interrupt any item use in progress.
        if (target.m_6117_()) {
            target.m_5810_();
        }
        if (target instanceof Mob mob) {
            mob.m_21573_().m_26573_();
        }
        // Defuse a swelling creeper unless it is charged.
        if (target instanceof Creeper creeper && !creeper.m_32311_()) {
            // Unpowered creepers are reset out of their swell. Charged ones keep swelling.
            creeper.m_32283_(-1);
        }
        if (target instanceof Player player) {
            // Stop elytra flight.
            player.m_36321_();
            // Dismount from an item-steered ride the player controls.
            if (player.m_20202_() instanceof ItemSteerable
                    && player.m_20202_().m_6688_() == player) {
                player.m_8127_();
            }
            // Mark for a velocity sync so the client stops too.
            player.f_19864_ = true;
        }
        return true;
    }

    /** The nearest bindable living entity on the caster's crosshair ray, or null. */
    @Nullable
    public static LivingEntity findTarget(Player player, double range) {
        List<LivingEntity> targets = findTargets(player, range);
        return targets.isEmpty() ? null : targets.get(0);
    }

    /**
     * Every bindable living entity on the caster's crosshair ray, nearest first. The ray stops at
     * the first block and hit boxes are inflated by {@link #AIM_HELP}. The list lets the caster
     * fall back to a farther foe when the nearest one resists the bind.
     */
    public static List<LivingEntity> findTargets(Player player, double range) {
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20154_();
        Vec3 end = eye.m_82549_(look.m_82490_(range));
        // The ray is cut at the first solid block, so targets behind a wall are never reached.
        BlockHitResult blockHit = player.m_9236_().m_45547_(new ClipContext(eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        if (blockHit.m_6662_() != HitResult.Type.MISS) {
            end = blockHit.m_82450_();
        }
        Map<LivingEntity, Double> hits = new HashMap<>(); // entity -> squared hit distance from the eye
        for (LivingEntity candidate : player.m_9236_().m_6443_(LivingEntity.class,
                new AABB(eye, end).m_82400_(1.5), entity -> canBind(player, entity))) {
            AABB box = candidate.m_20191_().m_82400_(AIM_HELP);
            // If the eye is already inside the widened box, there is no entry point. It counts as
            // a hit at distance 0 only when the entity's center lies ahead of the look direction,
            // so a foe pressed against the caster's back is skipped.
            Optional<Vec3> hit = box.m_82390_(eye)
                    ? (look.m_82526_(candidate.m_20191_().m_82399_().m_82546_(eye)) > 0.0 ? Optional.of(eye) : Optional.empty())
                    : box.m_82371_(eye, end);
            hit.ifPresent(point -> hits.put(candidate, eye.m_82557_(point)));
        }
        // Nearest first.
        List<LivingEntity> targets = new ArrayList<>(hits.keySet());
        // The values are squared distances, which sort in the same order as the true distances.
        // The HashMap keeps no order, so this sort alone sets nearest first.
        targets.sort(Comparator.comparingDouble(hits::get));
        return targets;
    }

    private static boolean canBind(Player caster, LivingEntity target) {
        // Entities ridden by a player are never bound.
        if (!RuyiJinguBangItem.canStrike(caster, target) || !target.m_5789_() || target.m_6688_() instanceof Player) {
            return false;
        }
        if (target instanceof HairCloneEntity clone && clone.isSparedBy(caster)) {
            return false; // clones sparing this caster are left alone
        }
        if (target instanceof Player player) {
            // Players are eligible only when the config allows it and both further checks on the
            // pair pass.
            return WukongConfig.IMMOBILIZE_PLAYERS.get() && !player.m_7500_() && caster.m_7099_(player);
        }
        return true;
    }

    /** The visible half: a beam from caster to prey and the bind ring around the target. */
    public static void castEffects(ServerLevel level, Player player, LivingEntity target) {
        Vec3 from = player.m_146892_().m_82549_(player.m_20154_().m_82490_(0.8)).m_82492_(0.0, 0.3, 0.0);
        Vec3 to = target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.5, 0.0);
        // A burst at the hand, then a line of particles to the target.
        level.m_8767_(ParticleTypes.f_175828_, from.f_82479_, from.f_82480_, from.f_82481_, 8, 0.15, 0.15, 0.15, 0.0);
        // About 1.5 particles per block: a target 4 blocks away gives 6 segments and 7 points,
        // counting both ends.
        int segments = Mth.m_14165_(from.m_82554_(to) * 1.5);
        for (int i = 0; i <= segments; i++) {
            Vec3 point = from.m_165921_(to, i / (double) segments);
            level.m_8767_(ParticleTypes.f_175828_, point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
        }
        // This is the burst size. A 0.6 by 1.8 body gives 1.8 * 0.9 + 0.8 = 2.42, and it never
        // drops below 1.6.
        double radius = Math.max(1.6, Math.max(target.m_20205_(), target.m_20206_()) * 0.9 + 0.8);
        // Light bursts around the prey: two facing the caster, one facing up.
        Vec3 axis = player.m_146892_().m_82546_(to);
        // When the eye and the target's middle nearly coincide, normalising would blow up, so the
        // reversed look direction is used instead.
        axis = axis.m_82556_() < 1.0E-4 ? player.m_20154_().m_82490_(-1.0) : axis.m_82541_();
        DivineLightEntity.burst(level, to, axis, radius * 1.6, 0xFFC23D, 0.16F, 12);
        DivineLightEntity.burst(level, to, axis, radius, 0xFFEDB0, 0.10F, 9);
        DivineLightEntity.burst(level, to, new Vec3(0.0, 1.0, 0.0), radius * 1.3, 0xFFC23D, 0.10F, 10);
        // Rays of light stabbing out from the frozen figure.
        for (int i = 0; i < 14; i++) {
            // Random yaw over a full turn and pitch from -90 to +90 degrees. Each ray starts 0.4
            // radius out and ends between 1.2 and 2.2 radius.
            double yaw = level.f_46441_.m_188500_() * 6.2831854820251465;
            double pitch = (level.f_46441_.m_188500_() - 0.5) * Math.PI;
            Vec3 ray = new Vec3(Math.cos(yaw) * Math.cos(pitch), Math.sin(pitch), Math.sin(yaw) * Math.cos(pitch));
            DivineLightEntity.beam(level, to.m_82549_(ray.m_82490_(radius * 0.4)),
                    to.m_82549_(ray.m_82490_(radius * (1.2 + level.f_46441_.m_188500_()))), 0xE4F0FF, 0.05F, 5);
        }
        level.m_8767_(ParticleTypes.f_123747_, to.f_82479_, to.f_82480_, to.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
        // Ring of binds snapping shut around the body.
        ring(level, target, 24, 0.0);
        level.m_8767_(ParticleTypes.f_123808_, to.f_82479_, to.f_82480_, to.f_82481_, 20, 0.3, 0.4, 0.3, 0.2);
        level.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
                SoundEvents.f_11699_, SoundSource.PLAYERS, 1.2F, 1.6F);
        level.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
                SoundEvents.f_11739_, SoundSource.PLAYERS, 1.0F, 1.8F);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_144243_, SoundSource.PLAYERS, 1.5F, 0.6F);
    }

    /** A ring of particles around the bound body's middle, shown to every player in the level but the entity itself. */
    public static void ring(ServerLevel level, LivingEntity entity, int points, double spin) {
        // The ring sits 0.4 beyond half the body width, at mid height.
        double radius = entity.m_20205_() * 0.5 + 0.4;
        double y = entity.m_20186_() + entity.m_20206_() * 0.5;
        for (ServerPlayer watcher : level.m_6907_()) {
            if (watcher == entity) {
                continue; // the bind is felt, not seen, by its own victim
            }
            for (int i = 0; i < points; i++) {
                // Points are spaced evenly over a full turn. At 24 points they are 15 degrees
                // apart, and spin rotates the whole ring.
                double angle = spin + i * 6.2831855F / points;
                level.m_8624_(watcher, ParticleTypes.f_175828_, false,
                        entity.m_20185_() + Math.cos(angle) * radius, y, entity.m_20189_() + Math.sin(angle) * radius, 1, 0.0, 0.0, 0.0, 0.0);
            }
        }
    }
}
