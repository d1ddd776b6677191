/*
 * Runs a blood pool made by spill(). Its radius and life are synced so both sides work out the
 * same growing and shrinking size from spread() and the tick counter. Clients only scatter the
 * occasional particle over the current disc. The server discards the pool once its owner is
 * missing or dead or its life is used up. Every tenth tick the server runs a circular area check
 * that hands each foe inside to the owner's poolPoisons().
 */
package com.elneren.wukong.boss.cloudtreadingdeer;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/** A pool of blood that spreads out, poisons foes standing in it every half second, then
 *  soaks away at the end of its life.
 */
public class CloudtreadingDeerPoolEntity extends Entity {

    /**
     * Ticks to grow to full size; SOAK is the number of ticks spent shrinking at the end of life.
     */
    public static final int SPREAD = 10;
    public static final int SOAK = 30;

    private static final EntityDataAccessor<Float> DATA_RADIUS =
            SynchedEntityData.m_135353_(CloudtreadingDeerPoolEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Integer> DATA_LIFE =
            SynchedEntityData.m_135353_(CloudtreadingDeerPoolEntity.class, EntityDataSerializers.f_135028_);

    @Nullable
    private CloudtreadingDeerEntity owner;

    public CloudtreadingDeerPoolEntity(EntityType<? extends CloudtreadingDeerPoolEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.f_19811_ = true;
        this.m_20242_(true);
    }

    public static CloudtreadingDeerPoolEntity spill(CloudtreadingDeerEntity owner, double x, double y, double z,
                                                   double radius, int life) {
        CloudtreadingDeerPoolEntity pool = new CloudtreadingDeerPoolEntity(CloudtreadingDeerRegistry.POOL.get(), owner.m_9236_());
        pool.owner = owner;
        // Yaw is random; the area check below is a circle and ignores rotation.
        pool.m_7678_(x, y, z, owner.m_217043_().m_188501_() * 360, 0);
        pool.f_19804_.m_135381_(DATA_RADIUS, (float) radius);
        // Life is raised to at least 41 ticks, so growth (ticks 0 to 10) ends before soaking (the
        // last 30) begins; a requested life of 20 becomes 41.
        pool.f_19804_.m_135381_(DATA_LIFE, Math.max(SPREAD + 31, life));
        owner.m_9236_().m_7967_(pool);
        return pool;
    }

    @Override
    protected void m_8097_() {
        // Defaults that spill() overwrites.
        f_19804_.m_135372_(DATA_RADIUS, 2.0f);
        f_19804_.m_135372_(DATA_LIFE, 200);
    }

    public float radius() {
        return f_19804_.m_135370_(DATA_RADIUS);
    }

    public int life() {
        return f_19804_.m_135370_(DATA_LIFE);
    }

    /** Size factor 0..1 as it grows in and soaks away. */
    public float spread(float age) {
        // Growth eases out while soaking is linear, and the smaller of the two wins. With life
        // 200, age 5 gives grow 0.5, eased to 0.75, and soak 1, so the result is 0.75. Age 185
        // gives soak 0.5, and age 0 or any age at or past life gives 0.
        float grow = Mth.m_14036_(age / (float) SPREAD, 0, 1);
        float soak = Mth.m_14036_((life() - age) / (float) SOAK, 0, 1);
        return Math.min(grow * (2 - grow), soak);
    }

    public boolean ownedBy(CloudtreadingDeerEntity deer) {
        return owner == deer;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Effective radius at this moment, using the tick counter as the age.
        float r = radius() * spread(f_19797_);
        if (m_9236_().f_46443_) {
            // On roughly one update in four, and only once the disc exceeds 0.3, a particle rises
            // from a random point in it. The distance is uniform in radius, so the points gather
            // near the centre.
            if (r > 0.3f && f_19796_.m_188503_(4) == 0) {
                double a = f_19796_.m_188500_() * Math.PI * 2;
                double d = f_19796_.m_188500_() * r;
                m_9236_().m_7106_(CloudtreadingDeerBloodBallEntity.BLOOD,
                        m_20185_() + Math.cos(a) * d, m_20186_() + 0.1, m_20189_() + Math.sin(a) * d, 0, 0.04, 0);
            }
            return;
        }
        // Checked before poisoning, so nothing is poisoned on or after the tick where age reaches
        // life.
        if (owner == null || !owner.m_6084_() || f_19797_ >= life()) {
            m_146870_();
            return;
        }
        // Tick 0 never poisons even though 0 % 10 is 0, because spread(0) is 0.
        if (f_19797_ % 10 == 0 && r > 0.5f) {
            ServerLevel level = (ServerLevel) m_9236_();
            // Box pre-filter reaching 0.5 below and 1.5 above the pool; the exact circle test
            // follows.
            AABB area = new AABB(m_20185_() - r, m_20186_() - 0.5, m_20189_() - r, m_20185_() + r, m_20186_() + 1.5, m_20189_() + r);
            for (LivingEntity victim : level.m_6443_(LivingEntity.class, area, owner::isFoe)) {
                double dx = victim.m_20185_() - m_20185_();
                double dz = victim.m_20189_() - m_20189_();
                // The circle is widened by half the victim's width. With r 2 and width 0.6 the
                // limit is 2.3 squared, 5.29, so a foe at dx 2, dz 1 (distance squared 5) is
                // poisoned.
                if (dx * dx + dz * dz <= (r + victim.m_20205_() * 0.5) * (r + victim.m_20205_() * 0.5)) {
                    owner.poolPoisons(victim);
                    level.m_8767_(ParticleTypes.f_123753_,
                            victim.m_20185_(), victim.m_20186_() + 0.1, victim.m_20189_(), 3, 0.2, 0, 0.2, 0.02);
                }
            }
        }
    }

    @Override
    public AABB m_6921_() {
        // Uses the full synced radius plus 0.5 rather than the current spread, so this box never
        // shrinks below the drawn disc.
        double r = radius() + 0.5;
        return new AABB(m_20185_() - r, m_20186_() - 0.5, m_20189_() - r, m_20185_() + r, m_20186_() + 0.5, m_20189_() + r);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
    }

    @Override
    public boolean m_6087_() {
        return false;
    }

    @Override
    public boolean m_142391_() {
        return false;
    }
}
