/*
 * Creates a flat lava circle for a FlintChiefEntity owner and, on the server, burns that owner's
 * foes standing inside it. spill sets the owner, radius and life before adding the pool to the
 * level, so those values are set from its first tick. Radius and life are synced entity data, so
 * the client-side particle branch and heat can read them; owner is a plain field set only by spill
 * and never written to the tag. A pool made any other way has a null owner and is discarded on its
 * first server pass.
 */
package com.elneren.wukong.boss.flintchief;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A lava hazard circle on the ground: burns the owner's foes standing on it every 10 ticks
 * and is removed once its life runs out or its owner is gone.
 */
public class FlintChiefLavaPool extends Entity {
    private static final EntityDataAccessor<Float> DATA_RADIUS =
            SynchedEntityData.m_135353_(FlintChiefLavaPool.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Integer> DATA_LIFE =
            SynchedEntityData.m_135353_(FlintChiefLavaPool.class, EntityDataSerializers.f_135028_);

    /**
     * Burns land on ages that are multiples of this and below life − 8. For the default life of 50
     * that is 0, 10, 20, 30 and 40, if those ages are reached.
     */
    private static final int BURN_EVERY = 10;
    private static final float BURN_DAMAGE = 2.0F;

    @Nullable
    private FlintChiefEntity owner;

    public FlintChiefLavaPool(EntityType<? extends FlintChiefLavaPool> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    /**
     * Returns null if the registry type yields no entity, so callers must check. The pool sits
     * 0.02 above the given point and gets a random yaw in [0, 360).
     */
    public static FlintChiefLavaPool spill(ServerLevel level, FlintChiefEntity owner, Vec3 at, float radius, int life) {
        FlintChiefLavaPool pool = FlintChiefRegistry.LAVA_POOL.get().m_20615_(level);
        if (pool == null) return null;
        pool.owner = owner;
        pool.f_19804_.m_135381_(DATA_RADIUS, radius);
        pool.f_19804_.m_135381_(DATA_LIFE, life);
        pool.m_7678_(at.f_82479_, at.f_82480_ + 0.02, at.f_82481_,
                level.f_46441_.m_188501_() * 360.0F, 0.0F);
        level.m_7967_(pool);
        return pool;
    }

    public float radius() { return this.f_19804_.m_135370_(DATA_RADIUS); }
    public int life() { return this.f_19804_.m_135370_(DATA_LIFE); }
    /**
     * Compares by identity, so only the exact owner instance matches.
     */
    public boolean ownedBy(FlintChiefEntity chief) { return this.owner == chief; }

    /** Ramps 0→1 over the first 4 ticks, holds at 1, then fades to 0 over the last 16 ticks of its life. */
    public float heat(float partialTick) {
        // With life 50: age 2 gives 2/4 = 0.5, age 20 gives min(1, 30/16) = 1, age 42 gives 8/16 =
        // 0.5, and age 50 or more gives 0. For age under 4 the ramp-up wins even when life is
        // shorter than 20.
        float age = this.f_19797_ + partialTick;
        float life = life();
        if (age < 4.0F) return age / 4.0F;
        return Math.max(0.0F, Math.min(1.0F, (life - age) / 16.0F));
    }

    @Override
    protected void m_8097_() {
        // Defaults only; spill overwrites both right after creation.
        this.f_19804_.m_135372_(DATA_RADIUS, 1.0F);
        this.f_19804_.m_135372_(DATA_LIFE, 50);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        float radius = radius();
        if (this.m_9236_().f_46443_) {
            // Client: occasional particles inside the circle while the pool is hot.
            if (this.f_19796_.m_188503_(4) == 0 && heat(0.0F) > 0.4F) {
                double a = this.f_19796_.m_188500_() * Math.PI * 2.0;
                // The random radius reaches only 0.8 of the circle, so particles land inside its
                // edge.
                double r = this.f_19796_.m_188500_() * radius * 0.8;
                this.m_9236_().m_7106_(ParticleTypes.f_123744_,
                        this.m_20185_() + Math.cos(a) * r, this.m_20186_() + 0.05,
                        this.m_20189_() + Math.sin(a) * r, 0.0, 0.03, 0.0);
            }
            return;
        }
        // Removal runs before any burn, so a pool past its life or with a missing or failed owner
        // never deals damage on that pass.
        if (this.owner == null || !this.owner.m_6084_() || this.f_19797_ > life()) {
            this.m_146870_();
            return;
        }
        // Burn grounded foes inside the circle, except during the last 8 ticks.
        if (this.f_19797_ % BURN_EVERY == 0 && this.f_19797_ < life() - 8) {
            // The box is a square from 0.5 below to 1.0 above the pool. It only gathers
            // candidates; the circular test below does the real check.
            AABB box = new AABB(this.m_20185_() - radius, this.m_20186_() - 0.5, this.m_20189_() - radius,
                    this.m_20185_() + radius, this.m_20186_() + 1.0, this.m_20189_() + radius);
            for (LivingEntity victim : this.m_9236_().m_6443_(LivingEntity.class, box, this.owner::isFoe)) {
                double dx = victim.m_20185_() - this.m_20185_();
                double dz = victim.m_20189_() - this.m_20189_();
                // The reach grows with 0.4 of the victim's width. With radius 2 and width 0.6, the
                // reach is 2.24, so a victim counts if dx² + dz² ≤ 5.0176 and m_20096_ is true.
                if (dx * dx + dz * dz <= (radius + victim.m_20205_() * 0.4) * (radius + victim.m_20205_() * 0.4)
                        && victim.m_20096_()) {
                    victim.f_19802_ = 0; // skip its grace period
                    // Fire is set only when m_6469_ accepts the damage.
                    if (victim.m_6469_(this.m_269291_().m_269104_(this, this.owner), BURN_DAMAGE)) {
                        victim.m_20254_(2);
                    }
                }
            }
        }
        // Surface particles and an occasional sound.
        if (this.f_19797_ % 13 == 0) {
            ((ServerLevel) this.m_9236_()).m_8767_(ParticleTypes.f_123756_,
                    this.m_20185_(), this.m_20186_() + 0.1, this.m_20189_(),
                    1, radius * 0.4, 0.0, radius * 0.4, 0.0);
            // Only one in three of the 13-tick particle passes also plays the sound.
            if (this.f_19796_.m_188503_(3) == 0) {
                this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                        SoundEvents.f_12030_, SoundSource.HOSTILE, 0.6F, 0.9F + this.f_19796_.m_188501_() * 0.2F);
            }
        }
    }

    @Override
    public boolean m_6783_(double distance) { return distance < 96.0 * 96.0; }

    @Override
    public boolean m_142391_() { return false; }

    @Override
    public boolean m_6087_() { return false; }

    @Override
    public boolean m_6094_() { return false; }

    @Override
    protected void m_7378_(CompoundTag tag) {}

    @Override
    protected void m_7380_(CompoundTag tag) {}
}
