// Stand-in of another mod (com.gametechbc.traveloptics.entity.mobs.nightwarden_boss.NightwardenAttackHelper), for building and running the mod without the real product: only what the Wukong mod uses.
package com.gametechbc.traveloptics.entity.mobs.nightwarden_boss;

import com.gametechbc.traveloptics.entity.mobs.nightwarden_boss.nightwarden_clone.nightwarden_explode_clone.NightwardenExplodeCloneEntity;
import com.gametechbc.traveloptics.entity.projectiles.void_slash.VoidSlashProjectile;
import com.gametechbc.traveloptics.entity.visual.attack_indicator.AttackIndicatorPathEntity;
import com.gametechbc.traveloptics.init.TravelopticsEntities;
import com.gametechbc.traveloptics.init.TravelopticsSounds;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** The Nightwarden's attack effects: clones, spikes, eruptions, particles and its sounds. */
public class NightwardenAttackHelper {
    /** Holds the player up at the height above the ground, with the lift and drag given. */
    public static void applyHovering(ServerPlayer player, double height, double lift, double drag, boolean descend) {
        BlockHitResult below = player.m_9236_().m_45547_(new ClipContext(player.m_20182_(), player.m_20182_().m_82492_(0, height + 1, 0),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        double ground = below.m_6662_() == HitResult.Type.MISS ? player.m_20186_() - height : below.m_82450_().f_82480_;
        double want = descend ? 0.0 : (ground + height - player.m_20186_()) * lift;
        Vec3 motion = player.m_20184_();
        player.m_20334_(motion.f_82479_ * (1 - drag), want, motion.f_82481_ * (1 - drag));
    }

    /** Plays the boss's sound of the index: the scythe spin, the big slam or a walk. */
    public static void playSound(NightwardenBossEntity boss, int index, float volume) {
        SoundEvent sound = switch (index % 3) {
            case 0 -> TravelopticsSounds.NIGHTWARDEN_SCYTHE_SPIN.get();
            case 1 -> TravelopticsSounds.NIGHTWARDEN_BIG_SLAM.get();
            default -> TravelopticsSounds.NIGHTWARDEN_WALK.get();
        };
        boss.m_9236_().m_6263_(null, boss.m_20185_(), boss.m_20186_(), boss.m_20189_(), sound, boss.m_5720_(), volume, 1.0F);
    }

    public static void showSpinCloneWarningPath(NightwardenBossEntity boss, boolean left) {
        AttackIndicatorPathEntity path = new AttackIndicatorPathEntity(TravelopticsEntities.ATTACK_INDICATOR_PATH.get(), boss.m_9236_(), boss.m_146908_() + (left ? -90.0F : 90.0F));
        path.m_146884_(boss.m_20182_());
        path.setDuration(20);
        boss.m_9236_().m_7967_(path);
    }

    public static void spawnAdaptiveCloneSlash(NightwardenBossEntity boss, boolean left) {
        clone(boss, side(boss, left ? -3.0 : 3.0), 1.0F);
    }

    public static void spawnBigSlamClone(NightwardenBossEntity boss, boolean left) {
        clone(boss, front(boss, 4.0), 1.5F);
    }

    /** A line of spikes along the boss's look, each hurting what stands on it. */
    public static void spawnDimensionalSpikeLine(NightwardenBossEntity boss, float yaw, float spacing, int count) {
        Vec3 dir = Vec3.m_82498_(0.0F, yaw);
        for (int i = 1; i <= count; i++) strike(boss, boss.m_20182_().m_82549_(dir.m_82490_(i * spacing)), 0.5F);
    }

    public static void spawnDragonSpiritProjectile(NightwardenBossEntity boss, double speed) {
        VoidSlashProjectile slash = new VoidSlashProjectile(boss.m_9236_(), boss);
        slash.setDamage((float) boss.m_21133_(Attributes.f_22281_));
        slash.shoot(boss.m_20154_().m_82490_(speed));
        boss.m_9236_().m_7967_(slash);
    }

    public static void spawnDropSlamCloneOffsetWithParticles(ServerLevel level, NightwardenBossEntity boss, LivingEntity target, Vec3 offset) {
        Vec3 at = target.m_20182_().m_82549_(offset);
        spawnTeleportParticles(level, at);
        clone(boss, at, 1.0F);
    }

    public static void spawnEruptionAt(NightwardenBossEntity boss, Vec3 at) {
        strike(boss, at, 0.75F);
    }

    public static void spawnExplodeSpinCloneTrail(NightwardenBossEntity boss, float yaw, int count) {
        Vec3 dir = Vec3.m_82498_(0.0F, yaw);
        for (int i = 1; i <= count; i++) clone(boss, boss.m_20182_().m_82549_(dir.m_82490_(i * 2.0)), 0.5F);
    }

    /** A clone that drops where the target will be, led by its velocity. */
    public static void spawnPredictiveDropSlamClone(ServerLevel level, NightwardenBossEntity boss, LivingEntity target, Vec3 offset, Vec3 velocity) {
        Vec3 at = target.m_20182_().m_82549_(velocity.m_82490_(10.0)).m_82549_(offset);
        spawnTeleportParticles(level, at);
        clone(boss, at, 1.0F);
    }

    public static void spawnRandomEruptionAroundTarget(ServerLevel level, NightwardenBossEntity boss, LivingEntity target, double minRadius, double maxRadius) {
        RandomSource random = level.m_213780_();
        double r = minRadius + random.m_188500_() * (maxRadius - minRadius);
        double a = random.m_188500_() * Math.PI * 2;
        strike(boss, target.m_20182_().m_82520_(Math.cos(a) * r, 0, Math.sin(a) * r), 0.75F);
    }

    public static void spawnSlashVisual(NightwardenBossEntity boss, float yaw, float pitch, float scale, boolean mirrored, boolean vertical,
                                        boolean reverse, boolean ender, int lifetime, boolean follow) {
        if (boss.m_9236_() instanceof ServerLevel level) {
            Vec3 at = boss.m_146892_().m_82549_(Vec3.m_82498_(pitch, yaw).m_82490_(2.0));
            level.m_8767_(ParticleTypes.f_123766_, at.f_82479_, at.f_82480_, at.f_82481_, 1, 0, 0, 0, 0);
        }
    }

    /** A ring of spikes of the radius around the centre. */
    public static void spawnSpikeRing(NightwardenBossEntity boss, Vec3 center, double radius, int count, double height, double delay, int lifetime, NightwardenBossEntity owner) {
        for (int i = 0; i < count; i++) {
            strike(owner, center.m_82549_(Vec3.m_82498_(0.0F, i * 360.0F / count).m_82490_(radius)), 0.5F);
        }
    }

    public static void spawnSpinCloneToSide(NightwardenBossEntity boss, boolean left) {
        clone(boss, side(boss, left ? -4.0 : 4.0), 1.0F);
    }

    public static void spawnTeleportParticles(Level level, Vec3 at) {
        if (level instanceof ServerLevel server) {
            server.m_8767_(ParticleTypes.f_123760_, at.f_82479_, at.f_82480_ + 1, at.f_82481_, 40, 0.5, 1.0, 0.5, 0.2);
        }
    }

    /** An exploding clone of the boss at the spot, dealing the boss's attack times the factor. */
    private static void clone(NightwardenBossEntity boss, Vec3 at, float damageFactor) {
        NightwardenExplodeCloneEntity clone = new NightwardenExplodeCloneEntity(boss.m_9236_(), boss, boss.m_146908_());
        clone.m_146884_(at);
        clone.setDamage((float) boss.m_21133_(Attributes.f_22281_) * damageFactor);
        clone.setRadius(3.0F);
        boss.m_9236_().m_7967_(clone);
    }

    /** Hurts what stands on the spot with the boss's attack times the factor. */
    private static void strike(NightwardenBossEntity boss, Vec3 at, float damageFactor) {
        if (boss.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(ParticleTypes.f_123760_, at.f_82479_, at.f_82480_, at.f_82481_, 10, 0.3, 0.5, 0.3, 0.1);
        }
        for (LivingEntity e : boss.m_9236_().m_45976_(LivingEntity.class, new AABB(at, at).m_82377_(1.0, 2.0, 1.0))) {
            if (e != boss && e.m_6084_()) e.m_6469_(boss.m_269291_().m_269333_(boss), (float) boss.m_21133_(Attributes.f_22281_) * damageFactor);
        }
    }

    private static Vec3 front(LivingEntity boss, double distance) {
        return boss.m_20182_().m_82549_(Vec3.m_82498_(0.0F, boss.m_146908_()).m_82490_(distance));
    }

    private static Vec3 side(LivingEntity boss, double distance) {
        return boss.m_20182_().m_82549_(Vec3.m_82498_(0.0F, boss.m_146908_() - 90.0F).m_82490_(distance));
    }
}
