/*
 * Spawns and runs a venom pool for a HundredEyedEntity. spill() sets the owner and damage, stores
 * radius and life in synced data, places the pool and adds it to the level. m_8119_ acts only on a
 * ServerLevel. It first removes the pool when orphaned() holds or the f_19797_ counter passes
 * life(). It then sprays particles at fixed intervals, and when the counter is 5 modulo 10 it
 * hurts the owner's foes inside a disc of radius() reaching 1.5 blocks up or down.
 */
package com.elneren.wukong.boss.hundredeyed;

import java.util.List;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * A pool of venom left standing on the ground. Foes of its owner caught in it
 * are poisoned and take the pool's damage. It is removed once its life is over
 * or its owner is gone.
 */
public class PoisonPoolEntity extends HundredEyedEffect {

    /** Venom dust: a bright green and a dark green. */
    public static final DustParticleOptions GREEN = new DustParticleOptions(new Vector3f(0.42f, 0.86f, 0.22f), 1.8f);
    public static final DustParticleOptions DARK_GREEN = new DustParticleOptions(new Vector3f(0.18f, 0.45f, 0.12f), 1.4f);

    /**
     * Radius and life sit in synced entity data so radius() and life() read them on both sides;
     * damage below is a plain field that only spill() sets.
     */
    private static final EntityDataAccessor<Float> DATA_RADIUS = SynchedEntityData.m_135353_(
            PoisonPoolEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Integer> DATA_LIFE = SynchedEntityData.m_135353_(
            PoisonPoolEntity.class, EntityDataSerializers.f_135028_);

    private float damage;

    public PoisonPoolEntity(EntityType<? extends PoisonPoolEntity> type, Level level) {
        super(type, level);
        this.f_19811_ = true;
    }

    public static PoisonPoolEntity spill(Level level, HundredEyedEntity owner, Vec3 at,
                                         float radius, int life, float damage) {
        PoisonPoolEntity pool = new PoisonPoolEntity(HundredEyedRegistry.POISON.get(), level);
        pool.setOwner(owner);
        pool.damage = damage;
        pool.f_19804_.m_135381_(DATA_RADIUS, radius);
        pool.f_19804_.m_135381_(DATA_LIFE, life);
        pool.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, 0, 0);
        level.m_7967_(pool);
        return pool;
    }

    public float radius() {
        return this.f_19804_.m_135370_(DATA_RADIUS);
    }

    public int life() {
        // Clamped to at least 1, so a life of 0 or less still lets the pool stand until the
        // counter reaches 2.
        return Math.max(1, this.f_19804_.m_135370_(DATA_LIFE));
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!(this.m_9236_() instanceof ServerLevel level)) return;
        if (orphaned() || this.f_19797_ > life()) {
            this.m_146870_();
            return;
        }

        float radius = radius();
        // Dust counts scale with the radius and are truncated: a radius of 2 gives 6 bright and 4
        // dark specks every other call, spread over about half the radius.
        if (this.f_19797_ % 2 == 0) {
            level.m_8767_(GREEN, this.m_20185_(), this.m_20186_() + 0.15, this.m_20189_(),
                    (int) (radius * 3), radius * 0.5, 0.05, radius * 0.5, 0.0);
            level.m_8767_(DARK_GREEN, this.m_20185_(), this.m_20186_() + 0.05, this.m_20189_(),
                    (int) (radius * 2), radius * 0.45, 0.0, radius * 0.45, 0.0);
        }
        // Every sixth call adds a fixed 3 and 2 particles of two further kinds, whatever the
        // radius.
        if (this.f_19797_ % 6 == 0) {
            level.m_8767_(ParticleTypes.f_123753_, this.m_20185_(),
                    this.m_20186_() + 0.2, this.m_20189_(), 3, radius * 0.4, 0.1, radius * 0.4, 0.05);
            level.m_8767_(ParticleTypes.f_123763_, this.m_20185_(),
                    this.m_20186_() + 0.3, this.m_20189_(), 2, radius * 0.4, 0.2, radius * 0.4, 0.01);
        }

        // Every ten ticks, foes standing in the venom are poisoned and hurt.
        if (this.f_19797_ % 10 == 5 && this.owner != null) {
            double reach = radius * radius;
            // The box query, already filtered by the owner's isFoe, is a square of half-width
            // radius; the loop below cuts it down to a round disc.
            List<LivingEntity> inside = level.m_6443_(LivingEntity.class,
                    new AABB(this.m_20182_(), this.m_20182_()).m_82377_(radius, 1.5, radius),
                    this.owner::isFoe);
            for (LivingEntity victim : inside) {
                // Distance is taken to a point at the victim's own height, so only the horizontal
                // part counts. With radius 2 the reach is 4, and a foe 1.5 blocks off on both x
                // and z gives 4.5 and is spared even though it is inside the box.
                if (victim.m_20275_(this.m_20185_(), victim.m_20186_(), this.m_20189_()) <= reach
                        && Math.abs(victim.m_20186_() - this.m_20186_()) < 1.5) {
                    // The effect lasts 80 ticks at amplifier 1, with the owner passed as its
                    // source, and is applied before the damage.
                    victim.m_147207_(new MobEffectInstance(MobEffects.f_19614_, 80, 1), this.owner);
                    hit(victim, this.damage, Vec3.f_82478_, 0, 0);
                }
            }
        }
    }

    @Override
    protected void m_8097_() {
        // Defaults of 2.0 and 100 hold for any pool whose values spill() has not set.
        this.f_19804_.m_135372_(DATA_RADIUS, 2.0f);
        this.f_19804_.m_135372_(DATA_LIFE, 100);
    }
}
