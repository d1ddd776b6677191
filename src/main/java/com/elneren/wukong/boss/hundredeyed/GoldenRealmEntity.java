package com.elneren.wukong.boss.hundredeyed;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * The golden realm of eyes opened around the Daoist.
 *
 * <p>It follows him if he strays too far, slows players inside its radius (when configured), and
 * rains gold motes around them. It also places the {@value #EYES} eyes in a spiral above its centre.
 */
public class GoldenRealmEntity extends HundredEyedEffect {

    /**
     * eyeOffset accepts any index. eye() wraps indices into 0..59.
     */
    public static final int EYES = 60;
    public static final double RADIUS = 28d;

    private static final DustParticleOptions GOLD_MOTE =
            new DustParticleOptions(new Vector3f(1f, 0.82f, 0.3f), 1.2f);

    private static final EntityDataAccessor<Float> DATA_RADIUS =
            SynchedEntityData.m_135353_(GoldenRealmEntity.class, EntityDataSerializers.f_135029_);

    public GoldenRealmEntity(EntityType<? extends GoldenRealmEntity> type, Level level) {
        super(type, level);
        f_19811_ = true; // rendered even when its origin is off screen
    }

    public static GoldenRealmEntity open(Level level, HundredEyedEntity owner) {
        GoldenRealmEntity realm = new GoldenRealmEntity(HundredEyedRegistry.REALM.get(), level);
        realm.setOwner(owner);
        realm.m_7678_(owner.m_20185_(), owner.m_20186_(), owner.m_20189_(), 0, 0);
        level.m_7967_(realm);
        return realm;
    }

    public float radius() {
        return f_19804_.m_135370_(DATA_RADIUS);
    }

    /** Where eye {@code index} hovers, relative to the realm's centre. Deterministic per index. */
    public static Vec3 eyeOffset(int index) {
        // Golden-angle spiral: spreads the eyes evenly without any randomness.
        double angle = index * 2.39996d;
        // Five bands. Reach is 7 to 23.8 plus up to 2.8, altitude 10 to 22 plus up to 3.6.
        // Example, index 7: reach 7+8.4+4·0.7 = 18.2, altitude 10+6+0 = 16.
        int ring = index % 5;
        double reach = 7d + ring * 4.2d + (index * 7 % 5) * 0.7d;
        double altitude = 10d + ring * 3d + (index * 13 % 7) * 0.6d;
        return new Vec3(Math.cos(angle) * reach, altitude, Math.sin(angle) * reach);
    }

    /** An eye's position: the realm's position plus its spiral slot, wrapped to {@link #EYES} slots. */
    public Vec3 eye(int index) {
        // floorMod keeps negative indices in range, for example -1 maps to 59.
        return m_20182_().m_82549_(eyeOffset(Math.floorMod(index, EYES)));
    }

    /**
     * Picks one of six candidate eyes derived from {@code index}, favouring those about 9 blocks
     * from {@code target} horizontally, with some random jitter.
     */
    public Vec3 eyeFor(Vec3 target, int index) {
        Vec3 best = eye(index);
        double bestScore = Double.MAX_VALUE;
        for (int trial = 0; trial < 6; trial++) {
            // Candidates step by 7 from index·5, wrapped by eye(). Index 2 tries slots 10, 17, 24,
            // 31, 38 and 45.
            Vec3 here = eye(index * 5 + trial * 7);
            // Horizontal distance to the target; closest to 9 wins, plus a random tie-breaker.
            double lateral = Math.hypot(here.f_82479_ - target.f_82479_, here.f_82481_ - target.f_82481_);
            // The jitter adds 0 to 3, so a candidate up to 3 blocks further from the 9 mark can
            // still win.
            double score = Math.abs(lateral - 9d) + f_19796_.m_188500_() * 3d;
            if (score < bestScore) {
                bestScore = score;
                best = here;
            }
        }
        return best;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_9236_().f_46443_) return;

        if (orphaned()) {
            m_146870_();
            return;
        }
        ServerLevel level = (ServerLevel) m_9236_();

        // Once a second. The 50-tick effects outlast the next refresh by 30 ticks, so they never
        // lapse while a player stays inside.
        if (f_19797_ % 20 == 0) {
            // Follow him if he strays too far.
            if (owner.m_20280_(this) > 14d * 14d)
                m_6027_(owner.m_20185_(), owner.m_20186_(), owner.m_20189_());
            // Slow players inside the radius.
            double r = radius();
            // The box is only a prefilter. The exact test measures at the player's own height, so
            // the zone is a cylinder of radius r, 80 tall. Creative players and spectators are
            // skipped.
            for (ServerPlayer p : level.m_6443_(ServerPlayer.class,
                    new AABB(m_20182_(), m_20182_()).m_82377_(r, 40, r),
                    p -> !p.m_7500_() && !p.m_5833_()
                            && p.m_20275_(m_20185_(), p.m_20186_(), m_20189_()) < r * r)) {
                if (HundredEyedConfig.realmSlows()) {
                    p.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 50, 0, true, false, true));
                    p.m_7292_(new MobEffectInstance(MobEffects.f_19599_, 50, 0, true, false, true));
                }
            }
        }

        // Gold motes around each player inside the radius, sent only to that player.
        if (f_19797_ % 4 == 0) {
            for (ServerPlayer p : level.m_6907_()) {
                // This uses full 3D distance, unlike the slow check, which ignores height.
                if (p.m_20280_(this) < radius() * radius()) {
                    level.m_8624_(p, GOLD_MOTE, false,
                            p.m_20185_() + f_19796_.m_188583_() * 6,
                            p.m_20186_() + 2 + f_19796_.m_188500_() * 6,
                            p.m_20189_() + f_19796_.m_188583_() * 6, 3, 2d, 1d, 2d, 0d);
                    level.m_8624_(p, ParticleTypes.f_123810_, false,
                            p.m_20185_() + f_19796_.m_188583_() * 8,
                            p.m_20186_() + 4 + f_19796_.m_188500_() * 8,
                            p.m_20189_() + f_19796_.m_188583_() * 8, 1, 0, -0.05, 0, 0.01);
                }
            }
        }
    }

    @Override
    public AABB m_6921_() {
        // The culling box covers the whole realm.
        return m_20191_().m_82377_(radius() + 4, 40, radius() + 4);
    }

    @Override
    public boolean m_6783_(double distance) {
        // Wider than the 128 blocks the base class allows.
        return distance < 160d * 160d;
    }

    @Override
    protected void m_8097_() {
        // The synced radius starts at RADIUS.
        f_19804_.m_135372_(DATA_RADIUS, (float) RADIUS);
    }
}
