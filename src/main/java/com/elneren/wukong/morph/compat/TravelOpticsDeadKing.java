package com.elneren.wukong.morph.compat;

import com.elneren.wukong.morph.MorphTools;

import io.redspace.ironsspellbooks.capabilities.magic.MagicManager;
import io.redspace.ironsspellbooks.entity.mobs.dead_king_boss.DeadKingBoss;
import io.redspace.ironsspellbooks.registries.SoundRegistry;
import io.redspace.ironsspellbooks.util.ParticleHelper;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeMod;

/**
 * The Enraged Dead King form: two melee blows (Double Swing and Slam), a fake death once health
 * drops to half, then a rise into the final phase, which flies.
 */
final class TravelOpticsDeadKing {

    /**
     * Power names that use() maps to attack types. Any other name falls back to Double Swing.
     */
    static final String DOUBLE_SWING = "to_dead_king_double_swing";
    static final String SLAM = "to_dead_king_slam";

    /** Ticks the fake death lasts before the dead king rises. */
    static final int TRANSITION_TICKS = 139;

    /** Extra ticks on top of a blow's own length before the next use. */
    static final int MELEE_INTERVAL = 55;

    /** Phases packed into the look: before the fake death, during it, and after the rise. */
    static final int FIRST = 0;
    static final int TRANSITION = 1;
    static final int FINAL = 2;

    /**
     * Degrees to radians (pi / 180) for the sine and cosine in strikeOnce.
     */
    private static final float DEG = 0.017453292F;

    /** A blow in flight; its timer counts down from the animation's length. */
    private static final class Blow {
        final DeadKingBoss.AttackType type;
        int timer;
        /** Captured at the start of the blow. */
        @Nullable
        final LivingEntity target;

        Blow(DeadKingBoss.AttackType type, @Nullable LivingEntity target) {
            this.type = type;
            this.timer = type.data.lengthInTicks;
            this.target = target;
        }
    }

    /** Ticks until the fake death ends and the dead king rises. */
    private static final Map<ServerPlayer, Integer> FALLEN = new WeakHashMap<>();
    /**
     * At most one blow per player. Weak keys let a departed player's entry be dropped.
     */
    private static final Map<ServerPlayer, Blow> BLOWS = new WeakHashMap<>();

    private TravelOpticsDeadKing() {}

    static int phase(ServerPlayer player) {
        return TravelOpticsPhase.phase(MorphTools.look(player));
    }

    static boolean turning(ServerPlayer player) {
        return phase(player) == TRANSITION;
    }

    static boolean busy(ServerPlayer player) {
        return BLOWS.containsKey(player);
    }

    static List<String> blows() {
        return List.of(DOUBLE_SWING, SLAM);
    }

    /** Starts a blow; refused while fake-dead or busy. Returns the cooldown, or 0 if refused. */
    static int use(String power, ServerPlayer player) {
        // A blow never starts while a spell cast is busy.
        if (turning(player) || busy(player) || TravelOpticsCasts.busy(player)) {
            return 0;
        }
        // Any power other than SLAM, an unknown name included, becomes Double Swing.
        DeadKingBoss.AttackType type = SLAM.equals(power)
                ? DeadKingBoss.AttackType.SLAM : DeadKingBoss.AttackType.DOUBLE_SWING;
        // The target is fixed now, so a later change of target does not redirect this blow.
        BLOWS.put(player, new Blow(type, TravelOpticsZaevorath.target(player)));
        // A blow 30 ticks long gives a cooldown of 85.
        return type.data.lengthInTicks + MELEE_INTERVAL;
    }

    /**
     * Clears the countdown and any blow in flight but leaves the phase in the look as it is.
     */
    static void cancel(ServerPlayer player) {
        FALLEN.remove(player);
        BLOWS.remove(player);
    }

    static void tick(ServerPlayer player, LivingEntity creature) {
        int phase = phase(player);
        // This branch runs only while the look holds FIRST, so the fake death starts once unless
        // the phase is set back.
        if (phase == FIRST) {
            float half = player.m_21233_() / 2.0F;
            // The comparison is <=, so a hit that leaves health exactly at half also starts it.
            if (player.m_21223_() <= half) {
                if (player.m_6084_()) {
                    player.m_21153_(half);
                }
                // Fake death: no spells, no potions, no blows.
                TravelOpticsCasts.cancel(player);
                TravelOpticsPotion.cancel(player);
                // A blow in flight is dropped so its remaining hit frames can't land while
                // fake-dead.
                BLOWS.remove(player);
                FALLEN.put(player, TRANSITION_TICKS);
                MorphTools.setLook(player, TravelOpticsPhase.withPhase(MorphTools.look(player),
                        TRANSITION));
                MorphTools.sound(player, SoundRegistry.DEAD_KING_FAKE_DEATH.get(), 1.0F, 1.0F);
                // Returns before the blow step, so nothing else happens this tick.
                return;
            }
        } else if (phase == TRANSITION) {
            // Lying dead: no horizontal movement.
            player.m_20334_(0, player.m_20184_().f_82480_, 0);
            player.f_19864_ = true;
            // A missing entry, as after cancel, restarts the full countdown. From 139 the rise
            // comes on the 139th tick.
            int left = FALLEN.getOrDefault(player, TRANSITION_TICKS) - 1;
            if (left <= 0) {
                FALLEN.remove(player);
                MorphTools.setLook(player, TravelOpticsPhase.withPhase(MorphTools.look(player),
                        FINAL));
                rise(player, creature);
            } else {
                FALLEN.put(player, left);
            }
            // Blows never advance while fake-dead.
            return;
        } else {
            // The final form flies.
            TravelOpticsCompat.fly(player);
        }
        // Reached only in FIRST above half and in FINAL.
        Blow blow = BLOWS.get(player);
        if (blow != null) {
            blow(player, creature, blow);
        }
    }

    /** The rise: fire particles, an explosion sound and a hit on everything within 5 blocks. */
    private static void rise(ServerPlayer player, LivingEntity creature) {
        ServerLevel level = player.m_284548_();
        MagicManager.spawnParticles(level, ParticleHelper.FIRE, player.m_20185_(),
                player.m_20186_() + 2.5, player.m_20189_(), 80, 0.2, 0.2, 0.2, 0.25, true);
        MorphTools.sound(player, SoundRegistry.DEAD_KING_EXPLODE.get(), 1.0F, 1.0F);
        // The box is grown by 5 each way. The squared-distance test (25 is 5 squared) then trims
        // its corners.
        for (Entity entity : level.m_6249_(player, player.m_20191_().m_82400_(5.0),
                e -> e instanceof LivingEntity living && e.m_6087_()
                        && e.m_20238_(player.m_20182_()) < 25.0
                        && MorphTools.canHit(player, living))) {
            // Each entity is struck once. Knockback follows only if the hit lands.
            strikeOnce(player, creature, (LivingEntity) entity);
        }
    }

    /** One melee hit with the creature's damage and knockback. Returns whether it hurt. */
    private static boolean strikeOnce(ServerPlayer player, LivingEntity creature, LivingEntity target) {
        boolean hurt = MorphTools.hurt(player, target, (float) creature.m_21133_(Attributes.f_22281_));
        if (hurt) {
            float knock = (float) creature.m_21133_(Attributes.f_22282_);
            // Zero or negative knockback skips the push.
            if (knock > 0.0F) {
                target.m_147240_(knock * 0.5F, Mth.m_14031_(player.m_146908_() * DEG),
                        -Mth.m_14089_(player.m_146908_() * DEG));
            }
        }
        return hurt;
    }

    /** The creature's entity reach, scaled by its size. */
    private static float reach(LivingEntity creature) {
        // Reach 3 at a scale of 2 gives 6.
        return (float) (creature.m_21133_(ForgeMod.ENTITY_REACH.get())
                * creature.m_6134_());
    }

    private static void blow(ServerPlayer player, LivingEntity creature, Blow blow) {
        // Decremented before the frame checks, so the checked frames run from length - 1 down to
        // 0.
        blow.timer--;
        // A target failing m_6084_ counts as none, but the blow still plays out.
        LivingEntity target = blow.target != null && blow.target.m_6084_() ? blow.target : null;
        // Because of the else-if, a tick that is both four ahead of one hit frame and a hit frame
        // itself plays only the sound.
        if (blow.type.data.isHitFrame(blow.timer - 4)) {
            // Sound cue four ticks ahead of the hit frame.
            if (blow.type == DeadKingBoss.AttackType.SLAM) {
                MorphTools.sound(player, SoundRegistry.DEAD_KING_SLAM.get(), 1.0F, 1.0F);
            } else {
                MorphTools.sound(player, SoundRegistry.DEAD_KING_SWING.get(), 1.0F,
                        Mth.m_216287_(player.m_217043_(), 9, 13) * 0.1F);
            }
        } else if (blow.type.data.isHitFrame(blow.timer)) {
            if (target != null) {
                // Lunge toward the target.
                Vec3 lunge = target.m_20182_().m_82546_(player.m_20182_()).m_82541_().m_82490_(0.35);
                player.m_5997_(lunge.f_82479_, lunge.f_82480_, lunge.f_82481_);
                player.f_19864_ = true;
            }
            if (blow.type == DeadKingBoss.AttackType.SLAM) {
                // Slam hits its area even with no target. No sound here, since the cue played four
                // ticks earlier.
                slam(player, creature, false);
            } else if (target != null
                    && player.m_20280_(target) <= reach(creature) * reach(creature)
                    && player.m_142582_(target)) {
                MorphTools.sound(player, SoundRegistry.DEAD_KING_HIT.get(), 1.0F, 1.0F);
                strikeOnce(player, creature, target);
                target.f_19802_ = 0;
            }
        }
        // Removed only after frame 0 has been checked.
        if (blow.timer <= 0) {
            BLOWS.remove(player);
        }
    }

    /**
     * Slam: a box of 0.3 * reach around a point 2.5 blocks ahead takes 1.5x attack damage,
     * everyone inside gets flung and blocking players lose their shield.
     */
    private static void slam(ServerPlayer player, LivingEntity creature, boolean sound) {
        float meleeRange = reach(creature);
        Vec3 look = player.m_20156_().m_82542_(1, 0, 1);
        // A near-zero vector can't be normalised, so the slam then centres on the player.
        Vec3 ahead = look.m_82556_() < 1.0e-6 ? Vec3.f_82478_ : look.m_82541_().m_82490_(2.5);
        Vec3 slamPos = player.m_20182_().m_82549_(ahead);
        // Half-extents: reach 5 gives a box 3 blocks wide.
        Vec3 half = new Vec3(meleeRange, meleeRange, meleeRange).m_82490_(0.3);
        // Attack 8 deals 12.
        float damage = (float) creature.m_21133_(Attributes.f_22281_) * 1.5F;
        for (LivingEntity entity : player.m_9236_().m_6443_(LivingEntity.class,
                new AABB(slamPos.m_82546_(half), slamPos.m_82549_(half)),
                e -> e.m_6087_() && MorphTools.canHit(player, e))) {
            MorphTools.hurt(player, entity, damage);
            // Impulse along the line to the slam point plus 0.75 up, 2.0 to 0.5 strength by distance.
            Vec3 vector = slamPos.m_82546_(entity.m_20182_()).m_82520_(0, 0.75, 0).m_82541_()
                    .m_82490_(Mth.m_14139_(entity.m_20238_(player.m_20182_())
                            / (meleeRange * meleeRange), 2.0, 0.5));
            entity.m_20256_(entity.m_20184_().m_82549_(vector));
            entity.f_19864_ = true;
            if (entity instanceof Player blocker && blocker.m_21254_()) {
                blocker.m_36384_(true);
            }
        }
        if (sound) {
            MorphTools.sound(player, SoundRegistry.DEAD_KING_SLAM.get(), 1.0F, 1.0F);
        }
    }

    /**
     * A plain melee strike: sometimes it becomes a slam. Returns true when the normal hit is to
     * be skipped (fake-dead, busy, or slammed).
     */
    static boolean strike(ServerPlayer player, LivingEntity creature, LivingEntity target) {
        // Returning true while fake-dead or mid-blow suppresses the normal hit.
        if (turning(player) || busy(player)) {
            return true;
        }
        if (player.m_217043_().m_188501_() < 0.3F) {
            slam(player, creature, true);
            return true;
        }
        // False lets the normal hit go ahead with this sound.
        MorphTools.sound(player, SoundRegistry.DEAD_KING_HIT.get(), 1.0F, 1.0F);
        return false;
    }
}
