/*
 * Implements a circular patch of ground fire, created by `ignite` with a synced radius and
 * lifetime. On the client each update scatters particles evenly over the disc: three per update
 * until the last 10 ticks, then one. On the server the flame removes itself once its owner is
 * missing or dead or its age reaches the lifetime. Otherwise, on ages where age mod 10 is 5, it
 * queries foes in a box around itself and passes those inside the circle to the owner's hit
 * effect.
 */
package com.elneren.wukong.boss.cloudymist;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** 地面火焰区域，每隔一段时间灼伤圆形范围内的敌对目标。 */
public class CloudyMistFlameEntity extends Entity {

    /**
     * Strength passed to the owner on every pulse, the same for every flame.
     */
    public static final float STRENGTH = 0.20F;

    /**
     * Radius in blocks, synced so client particles cover the same disc the server checks.
     */
    private static final EntityDataAccessor<Float> DATA_RADIUS =
            SynchedEntityData.m_135353_(CloudyMistFlameEntity.class,
                    EntityDataSerializers.f_135029_);
    /**
     * Lifetime in ticks, read through `life()`, which clamps it to at least 1.
     */
    private static final EntityDataAccessor<Integer> DATA_LIFE =
            SynchedEntityData.m_135353_(CloudyMistFlameEntity.class,
                    EntityDataSerializers.f_135028_);

    /**
     * Only `ignite` sets it; a flame without one removes itself on its first server update.
     */
    @Nullable private CloudyMistEntity owner;

    public CloudyMistFlameEntity(EntityType<? extends CloudyMistFlameEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.f_19811_ = true;
        this.m_20242_(true);
    }

    @Nullable
    public static CloudyMistFlameEntity ignite(ServerLevel level, CloudyMistEntity owner,
            Vec3 at, float radius, int life) {
        CloudyMistFlameEntity flame = CloudyMistRegistry.FLAME.get().m_20615_(level);
        // Null when the type yields no instance.
        if (flame == null) return null;
        flame.owner = owner;
        flame.f_19804_.m_135381_(DATA_RADIUS, radius);
        flame.f_19804_.m_135381_(DATA_LIFE, life);
        flame.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, 0, 0);
        level.m_7967_(flame);
        return flame;
    }

    public float radius() { return this.f_19804_.m_135370_(DATA_RADIUS); }

    /**
     * The clamp keeps the expiry check and the `life() − 10` threshold working when a value below
     * 1 is stored.
     */
    public int life() { return Math.max(1, this.f_19804_.m_135370_(DATA_LIFE)); }

    public boolean ownedBy(CloudyMistEntity boss) { return owner == boss; }

    @Override
    protected void m_8097_() {
        // Defaults of radius 2 and 60 ticks, overwritten by `ignite`.
        this.f_19804_.m_135372_(DATA_RADIUS, 2.0F);
        this.f_19804_.m_135372_(DATA_LIFE, 60);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        final float r = radius();
        if (this.m_9236_().f_46443_) {
            // Three particles per update while more than 10 ticks remain, then one; with life 60
            // the switch happens at age 50.
            int n = this.f_19797_ < life() - 10 ? 3 : 1;
            for (int i = 0; i < n; i++) {
                double a = this.f_19796_.m_188500_() * Math.PI * 2;
                // Taking the square root of a uniform value spreads points evenly over the disc's
                // area instead of bunching them at the center.
                double d = Math.sqrt(this.f_19796_.m_188500_()) * r;
                // About a third of particles use the built-in type; the rest use GHOST_FIRE.
                if (this.f_19796_.m_188503_(3) == 0) {
                    this.m_9236_().m_7106_(ParticleTypes.f_123810_, this.m_20185_() + Math.cos(a) * d,
                            this.m_20186_() + 0.1, this.m_20189_() + Math.sin(a) * d,
                            0, 0.03 + this.f_19796_.m_188500_() * 0.03, 0);
                } else {
                    this.m_9236_().m_7106_(CloudyMistEntity.GHOST_FIRE,
                            this.m_20185_() + Math.cos(a) * d, this.m_20186_() + 0.15,
                            this.m_20189_() + Math.sin(a) * d, 0, 0.05, 0);
                }
            }
            return;
        }
        if (owner == null || !owner.m_6084_() || this.f_19797_ >= life()) {
            this.m_146870_();
            return;
        }
        // Pulses fall only on ages 5, 15, 25 and so on; with life 60 that is ages 5 through 55,
        // six pulses in all.
        if (this.f_19797_ % 10 != 5) return;
        // Coarse square of side 2r, from 0.5 below to 2 above the flame; the circle test below
        // trims it.
        AABB box = new AABB(this.m_20185_() - r, this.m_20186_() - 0.5, this.m_20189_() - r,
                this.m_20185_() + r, this.m_20186_() + 2.0, this.m_20189_() + r);
        for (LivingEntity e : this.m_9236_().m_6443_(LivingEntity.class, box,
                owner::isFoe)) {
            // Adding half the target's width lets an entity overlapping the rim count; r = 2 with
            // width 0.6 gives 2.3.
            double reach = r + e.m_20205_() * 0.5;
            // The target's own y is used, so only horizontal distance is compared, squared against
            // reach squared.
            if (e.m_20275_(this.m_20185_(), e.m_20186_(), this.m_20189_()) <= reach * reach) {
                // Passes a zero direction and 0.0 as the last argument, where the fire wave passes
                // its travel direction and 0.45.
                owner.effectHit(e, STRENGTH, 2, Vec3.f_82478_, 0.0);
            }
        }
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Always returns false, so incoming damage has no effect on the flame.
        return false;
    }

    @Override public boolean m_6087_() { return false; }
    @Override public boolean m_6094_() { return false; }
    @Override public boolean m_142391_() { return false; }
    /**
     * True for d below 9216, which is 96 squared.
     */
    @Override public boolean m_6783_(double d) { return d < 96 * 96; }
    /**
     * Nothing is saved or loaded, so the owner exists only in memory.
     */
    @Override protected void m_7378_(CompoundTag tag) { }
    @Override protected void m_7380_(CompoundTag tag) { }
    @Override public MovementEmission m_142319_() { return MovementEmission.NONE; }
}
