/*
 * Lingering ground effect the Duskveil leaves, either a MIST or a POOL, whose kind, radius and
 * lifetime sit in synced entity data so clients can draw it. The server builds it through spew,
 * which places it on the ground, ties it to its owner and registers it there. The server removes
 * it once the owner is missing or dead or its age reaches life(); until then it hands itself to
 * the owner's mistSoaks every tenth tick. Clients only spawn particles over a disc sized by
 * radius() times strength().
 */
package com.elneren.wukong.boss.duskveil;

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
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class DuskveilMist extends Entity {

    public static final int MIST = 0;
    public static final int POOL = 1;
    /**
     * Lifetimes in ticks; spew gives MIST_LIFE only to kind MIST and POOL_LIFE to any other kind
     * value.
     */
    public static final int MIST_LIFE = 140;
    public static final int POOL_LIFE = 70;

    private static final EntityDataAccessor<Integer> DATA_KIND =
            SynchedEntityData.m_135353_(DuskveilMist.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> DATA_RADIUS =
            SynchedEntityData.m_135353_(DuskveilMist.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Integer> DATA_LIFE =
            SynchedEntityData.m_135353_(DuskveilMist.class, EntityDataSerializers.f_135028_);

    /**
     * Set only by spew and not held in synced data, so it is null on clients, and a server mist
     * without it is discarded on its first tick.
     */
    @Nullable
    private DuskveilEntity owner;

    public DuskveilMist(EntityType<? extends DuskveilMist> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    @Nullable
    static DuskveilMist spew(ServerLevel level, DuskveilEntity owner, Vec3 at, int kind, float radius) {
        Vec3 spot = owner.groundAt(at);
        DuskveilMist mist = DuskveilRegistry.MIST.get().m_20615_(level);
        if (mist == null) {
            return null;
        }
        mist.owner = owner;
        mist.f_19804_.m_135381_(DATA_KIND, kind);
        mist.f_19804_.m_135381_(DATA_RADIUS, radius);
        mist.f_19804_.m_135381_(DATA_LIFE, kind == MIST ? MIST_LIFE : POOL_LIFE);
        // Yaw is a random 0 to 360 degrees from the owner's random source, so repeated spews face
        // different ways.
        mist.m_7678_(spot == null ? at.f_82479_ : spot.f_82479_, spot == null ? at.f_82480_ : spot.f_82480_,
                spot == null ? at.f_82481_ : spot.f_82481_,
                owner.m_217043_().m_188501_() * 360.0F, 0.0F);
        level.m_7967_(mist);
        owner.addEffectEntity(mist);
        return mist;
    }

    public int kind() {
        return this.f_19804_.m_135370_(DATA_KIND);
    }

    public float radius() {
        return this.f_19804_.m_135370_(DATA_RADIUS);
    }

    public int life() {
        return this.f_19804_.m_135370_(DATA_LIFE);
    }

    public boolean ownedBy(Entity boss) {
        return this.owner == boss;
    }

    /** Soak fraction for a time, swelling as it rolls out and thinning as it fades. */
    public float strength(float partialTick) {
        // Example with life 140: at age 4 swell is 0.5 and fade is 1, giving 0.5. From age 8 to
        // 120 it is 1, at age 130 fade is 0.5, and from 140 on it is 0. A POOL (life 70) is full
        // only from age 8 to 50.
        float age = this.f_19797_ + partialTick;
        float swell = Mth.m_14036_(age / 8.0F, 0.0F, 1.0F);
        float fade = Mth.m_14036_((life() - age) / 20.0F, 0.0F, 1.0F);
        return swell * fade;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_() instanceof ServerLevel level) {
            // Removal is checked before soaking, so the last soak is tick 130 for a mist and 60
            // for a pool.
            if (this.owner == null || !this.owner.m_6084_() || this.f_19797_ >= life()) {
                this.m_146870_();
                return;
            }
            // With the modulo, the age test only rules out tick 0, so soaks land on ticks 10, 20,
            // 30 and so on.
            if (this.f_19797_ > 4 && this.f_19797_ % 10 == 0) {
                this.owner.mistSoaks(level, this);
            }
        } else {
            clientTick();
        }
    }

    private void clientTick() {
        // Particles stop once the scaled radius is at most 0.2, which for radius 4 means strength
        // at or below 0.05, trimming the first and last ticks.
        float radius = radius() * strength(0.0F);
        if (radius <= 0.2F) {
            return;
        }
        if (kind() == MIST) {
            // blood wreathing upward from the soaked ground
            for (int i = 0; i < 3; i++) {
                double angle = this.f_19796_.m_188500_() * (float) (Math.PI * 2.0);
                // The square root spreads points evenly over the disc's area instead of bunching
                // them at the centre.
                double spread = Math.sqrt(this.f_19796_.m_188500_()) * radius;
                this.m_9236_().m_7106_(DuskveilBlade.BLOOD,
                        this.m_20185_() + Math.cos(angle) * spread,
                        this.m_20186_() + this.f_19796_.m_188500_() * 2.5,
                        this.m_20189_() + Math.sin(angle) * spread,
                        0.0, 0.01, 0.0);
            }
        } else {
            for (int i = 0; i < 1; i++) {
                double angle = this.f_19796_.m_188500_() * (float) (Math.PI * 2.0);
                double spread = Math.sqrt(this.f_19796_.m_188500_()) * radius;
                this.m_9236_().m_7106_(ParticleTypes.f_123800_,
                        this.m_20185_() + Math.cos(angle) * spread,
                        this.m_20186_() + 0.1,
                        this.m_20189_() + Math.sin(angle) * spread,
                        0.0, 0.01, 0.0);
            }
        }
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_KIND, MIST);
        this.f_19804_.m_135372_(DATA_RADIUS, 4.0F);
        this.f_19804_.m_135372_(DATA_LIFE, MIST_LIFE);
    }

    @Override
    public boolean m_6087_() {
        return false;
    }

    @Override
    public AABB m_6921_() {
        // Grows the box by radius plus one sideways and 3 vertically to span the particle disc;
        // radius 4 adds 5 blocks each way.
        double r = radius() + 1.0;
        return this.m_20191_().m_82377_(r, 3.0, r);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
    }

    @Override
    public boolean m_142391_() {
        return false;
    }

    @Override
    public boolean m_6094_() {
        return false;
    }
}
