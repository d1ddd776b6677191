package com.elneren.wukong.spell;

import com.elneren.wukong.WukongConfig;
import com.elneren.wukong.entity.GiantRuyiEntity;
import com.elneren.wukong.entity.HairCloneEntity;
import com.elneren.wukong.relic.RelicEffects;

import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.entity.PartEntity;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

/**
 * Cloud Step: for a while the caster turns invisible, moves faster (by
 * {@link SpellConfig#CLOUD_STEP_SPEED}) and leaves a {@link CloudDecoyEntity} behind that
 * nearby foes are turned onto. The caster's own blow on another target ends the mist with a
 * damage bonus ("Unveiling").
 */
@Mod.EventBusSubscriber(modid = "wukong")
public final class CloudStep {
    /**
     * A fixed id lets end() remove exactly this modifier, and a recast replaces it instead of
     * stacking.
     */
    private static final UUID SPEED = UUID.fromString("0b6f5e1a-3c2d-4e8f-9a7b-6c5d4e3f2a19");
    private static final DustParticleOptions MIST =
        new DustParticleOptions(new Vector3f(0.92F, 0.94F, 1.0F), 1.8F);
    private static final double LURE = 32.0;

    private record Mist(long until, UUID decoy) {}
    /**
     * Keyed weakly by the player object. The until field is level game time, so the mist does not
     * follow a player into another level's clock.
     */
    private static final Map<Player, Mist> MISTS = new WeakHashMap<>();

    /** The player's last swing, for telling their own strike from other damage. */
    private record Swing(long at, int target, int body) {}
    /**
     * Stores entity ids rather than entities, so a swing keeps no target alive.
     */
    private static final Map<Player, Swing> SWINGS = Collections.synchronizedMap(new WeakHashMap<>());

    private CloudStep() {
    }

    public static void cast(ServerPlayer player) {
        int left = SpellData.cooldownLeft(player, GameSpells.CLOUD_STEP);
        if (left > 0) {
            SpellSlots.tell(player, Component.m_237110_("message.wukong.spells.cooldown",
                GameSpells.CLOUD_STEP.displayName(), (left + 19) / 20));
            return;
        }
        // The cooldown check comes first. A cast during active mist does nothing and does not
        // reset the cooldown.
        if (isMist(player)) {
            return;
        }
        ServerLevel level = player.m_284548_();
        long now = level.m_46467_();
        int ticks = WukongConfig.ticks(SpellConfig.CLOUD_STEP_DURATION);

        // The decoy copy stays where the caster stood.
        CloudDecoyEntity decoy = CloudDecoyEntity.copyOf(player, player.m_20182_(), CloudDecoyEntity.DECOY, ticks);
        MISTS.put(player, new Mist(now + ticks, decoy.m_20148_()));

        // The cooldown counts from the cast, not from when the mist ends.
        SpellData.setReadyAt(player, GameSpells.CLOUD_STEP, now + GameSpells.CLOUD_STEP.cooldownTicks());

        // The speed is a transient modifier.
        AttributeInstance speed = player.m_21051_(Attributes.f_22279_);
        if (speed != null) {
            // Removed first so that a leftover modifier with the same id cannot clash with the new
            // one.
            speed.m_22120_(SPEED);
            speed.m_22118_(new AttributeModifier(SPEED, "Wukong: Cloud Step",
                SpellConfig.CLOUD_STEP_SPEED.get(), AttributeModifier.Operation.MULTIPLY_TOTAL));
        }
        // The caster is hidden for the duration.
        player.m_7292_(new MobEffectInstance(MobEffects.f_19609_, ticks, 0, false, false, false));

        Vec3 at = player.m_20182_();
        level.m_8767_(ParticleTypes.f_123796_, at.f_82479_, at.f_82480_ + 1.0, at.f_82481_, 16, 0.3, 0.8, 0.3, 0.02);
        level.m_8767_(MIST, at.f_82479_, at.f_82480_ + 1.0, at.f_82481_, 36, 0.4, 0.9, 0.4, 0.0);
        level.m_8767_(ParticleTypes.f_123759_, at.f_82479_, at.f_82480_ + 0.3, at.f_82481_, 8, 0.5, 0.1, 0.5, 0.04);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_,
            SoundEvents.f_12052_, SoundSource.PLAYERS, 1.0F, 1.1F);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_,
            SoundEvents.f_144204_, SoundSource.PLAYERS, 1.2F, 0.6F);

        // Turn any foe already upon the caster onto the decoy.
        for (Mob mob : level.m_6443_(Mob.class, player.m_20191_().m_82400_(LURE),
                mob -> mob.m_5448_() == player)) {
            // Only mobs within 32 blocks that already target the caster are switched. Others are
            // caught later by onTarget.
            mob.m_6710_(decoy);
        }
        RelicEffects.castSpell(player);
        player.m_5661_(Component.m_237115_("message.wukong.spells.cloud_step").m_130940_(ChatFormatting.GOLD), true);
        SpellSync.look(player, -1, 0, 0, Float.NaN);
    }

    public static boolean isMist(Player player) {
        Mist mist = MISTS.get(player);
        // Strictly less than: at now == until the mist already counts as over, matching the >=
        // check in tick.
        return mist != null && player.m_9236_().m_46467_() < mist.until();
    }

    /** Ticks of mist remaining, 0 if not in mist. */
    public static int mistLeft(Player player) {
        Mist mist = MISTS.get(player);
        // Reads 0 once expired, even though the entry stays until tick or end removes it.
        return mist == null ? 0 : (int) Math.max(0, mist.until() - player.m_9236_().m_46467_());
    }

    /** The caster's live decoy while in mist. */
    @Nullable
    public static CloudDecoyEntity decoyOf(Player player) {
        Mist mist = MISTS.get(player);
        if (mist == null || !(player.m_9236_() instanceof ServerLevel level)) {
            return null;
        }
        Entity entity = level.m_8791_(mist.decoy());
        // Returns null for a missing, dead or non-decoy entity. Callers then simply skip
        // redirecting.
        return entity instanceof CloudDecoyEntity decoy && decoy.m_6084_() ? decoy : null;
    }

    /** Per-tick upkeep: re-pull foes onto the decoy, end on timeout or when the caster is dead. */
    static void tick(ServerPlayer player) {
        Mist mist = MISTS.get(player);
        if (mist == null) {
            return;
        }
        ServerLevel level = player.m_284548_();
        // Ends on the same tick that isMist turns false, and also when the caster dies.
        if (level.m_46467_() >= mist.until() || !player.m_6084_()) {
            end(player, false);
            return;
        }
        CloudDecoyEntity decoy = decoyOf(player);
        // Re-pulls foes every 5th tick of the caster's age, and only while the decoy is alive.
        if (decoy != null && player.f_19797_ % 5 == 0) {
            for (Mob mob : level.m_6443_(Mob.class, player.m_20191_().m_82400_(LURE),
                    mob -> mob.m_5448_() == player)) {
                mob.m_6710_(decoy);
            }
        }
    }

    /** Ends the mist: decoy removed, speed off, the caster reappears. */
    public static void end(ServerPlayer player, boolean struck) {
        // Removing the entry first makes later calls return early. end is reached from death,
        // logout, timeout and the strike.
        Mist mist = MISTS.remove(player);
        if (mist == null) {
            return;
        }
        AttributeInstance speed = player.m_21051_(Attributes.f_22279_);
        if (speed != null) {
            speed.m_22120_(SPEED);
        }
        MobEffectInstance invisible = player.m_21124_(MobEffects.f_19609_);
        if (invisible != null && !invisible.m_19572_()) {
            player.m_21195_(MobEffects.f_19609_);
        }
        // The decoy is looked up directly, not through decoyOf, so a dead one is still vanished.
        CloudDecoyEntity decoy = player.m_284548_().m_8791_(mist.decoy()) instanceof CloudDecoyEntity d ? d : null;
        if (decoy != null) {
            decoy.vanish();
        }
        ServerLevel level = player.m_284548_();
        level.m_8767_(ParticleTypes.f_123796_, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(),
            8, 0.3, 0.6, 0.3, 0.02);
        // A strike has already played its own sounds, so the fade sound is skipped.
        if (!struck) {
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12052_, SoundSource.PLAYERS, 0.8F, 1.4F);
        }
        SpellSync.send(player);
        SpellSync.look(player, -1, 0, 0, Float.NaN);
    }

    /** Foes picking the caster as a new target are pulled onto the decoy instead. */
    @SubscribeEvent
    public static void onTarget(LivingChangeTargetEvent event) {
        // Only server players in active mist are redirected.
        if (!(event.getNewTarget() instanceof ServerPlayer player) || !isMist(player)) {
            return;
        }
        // Hair clones are not redirected.
        if (event.getEntity() instanceof HairCloneEntity) {
            return;
        }
        CloudDecoyEntity decoy = decoyOf(player);
        // Never makes the decoy target itself.
        if (decoy != null && event.getEntity() != decoy) {
            event.setNewTarget(decoy);
        }
    }

    /** Unveiling: the caster's own blow while in mist deals bonus damage and ends the mist. */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onHurt(LivingHurtEvent event) {
        if (!(event.getSource().m_7639_() instanceof ServerPlayer player) || !isMist(player)) {
            return;
        }
        LivingEntity victim = event.getEntity();
        // Self-damage and hits on the caster's own decoy neither trigger the bonus nor end the
        // mist.
        if (victim == player || (victim instanceof CloudDecoyEntity decoy && player.m_20148_().equals(decoy.getOwnerId()))) {
            return;
        }
        // Only the caster's own swing counts; any other damage leaves the mist intact.
        if (!ownBlow(player, victim, event.getSource())) {
            return;
        }
        // Scales the hit. With a config value of 1.5, 6 damage becomes 9.
        event.setAmount((float) (event.getAmount() * SpellConfig.UNVEILING_STRIKE.get()));

        ServerLevel level = player.m_284548_();
        level.m_8767_(ParticleTypes.f_123797_, victim.m_20185_(), victim.m_20227_(0.6), victim.m_20189_(),
            30, 0.4, 0.5, 0.4, 0.4);
        level.m_8767_(ParticleTypes.f_123808_, victim.m_20185_(), victim.m_20227_(0.6), victim.m_20189_(),
            20, 0.4, 0.5, 0.4, 0.3);
        level.m_8767_(MIST, victim.m_20185_(), victim.m_20227_(0.6), victim.m_20189_(), 20, 0.5, 0.5, 0.5, 0.0);
        level.m_6263_(null, victim.m_20185_(), victim.m_20186_(), victim.m_20189_(),
            SoundEvents.f_12313_, SoundSource.PLAYERS, 1.4F, 0.8F);
        level.m_6263_(null, victim.m_20185_(), victim.m_20186_(), victim.m_20189_(),
            SoundEvents.f_12317_, SoundSource.PLAYERS, 1.2F, 0.6F);
        player.m_5661_(Component.m_237115_("message.wukong.spells.unveiling").m_130940_(ChatFormatting.GOLD), true);
        // Passing true skips the fade sound, since the strike effects above already played.
        end(player, true);
    }

    /** The owner cannot attack their own decoy. */
    @SubscribeEvent
    public static void onAttack(AttackEntityEvent event) {
        if (event.getTarget() instanceof CloudDecoyEntity decoy
                && event.getEntity().m_20148_().equals(decoy.getOwnerId())) {
            event.setCanceled(true);
        }
    }

    /**
     * Records the player's swing. For multipart entities both the hit part and its parent are
     * kept, so {@link #onHurt} can match the victim either way.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onSwing(AttackEntityEvent event) {
        Entity target = event.getTarget();
        // For a part entity, the parent's id is kept as well as the hit part's.
        Entity body = target instanceof PartEntity<?> part ? part.getParent() : target;
        SWINGS.put(event.getEntity(), new Swing(event.getEntity().m_9236_().m_46467_(),
            target.m_19879_(), body.m_19879_()));
    }

    /** Is {@code source} the caster's own blow landing on {@code victim}. */
    static boolean ownBlow(Player player, LivingEntity victim, DamageSource source) {
        if (source.m_7640_() != player) {
            return false; // the direct cause must be the caster, not a projectile
        }
        // Only these two kinds of blow count. The swing must lie within one tick: at game time
        // 100, a swing at 99 or 100 matches, but one at 98 does not.
        if (source.m_276093_(DamageTypes.f_268464_) || GiantRuyiEntity.isBlow(source)) {
            Swing swing = SWINGS.get(player);
            return swing != null && player.m_9236_().m_46467_() - swing.at() <= 1
                && (swing.target() == victim.m_19879_() || swing.body() == victim.m_19879_());
        }
        return false;
    }

    /** The caster's death ends the mist. */
    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        // A canceled death leaves the mist running.
        if (event.getEntity() instanceof ServerPlayer player && !event.isCanceled()) {
            end(player, false);
        }
    }

    @SubscribeEvent
    public static void onLogOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Ends the mist here because the player entry could otherwise outlive the session with
            // its speed modifier and decoy.
            end(player, false);
        }
    }

    /** Mobs currently targeting the decoy. */
    public static int luredBy(CloudDecoyEntity decoy) {
        // The box is built from the decoy's block position grown by 32, so the count may differ
        // slightly from a box around its exact position.
        return decoy.m_9236_().m_6443_(Mob.class, new AABB(decoy.m_20183_()).m_82400_(LURE),
            mob -> mob.m_5448_() == decoy).size();
    }
}
