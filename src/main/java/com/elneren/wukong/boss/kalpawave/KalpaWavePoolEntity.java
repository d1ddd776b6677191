/*
 * Pools are made through spill, which snaps them to the ground, sets the synced radius and hands
 * them to owner.addPool. On the server life counts down each tick; the pool goes at zero or when
 * the owner is gone, and every tenth age tick soak hurts the owner's foes inside shownRadius.
 * Clients do not count life and estimate the same shrink from age, using the radius only for
 * particles and size. burst ends a pool early through the owner's poolBurst, and BLOOD is the
 * shared particle that the lotus and wave also use.
 */
package com.elneren.wukong.boss.kalpawave;

import javax.annotation.Nullable;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * A blood pool on the ground.
 *
 * <p>It hurts foes standing in it every ten ticks, dries up after {@link #LIFE}
 * ticks and can be burst at once through its owner.
 */
public class KalpaWavePoolEntity extends Entity {

    /**
     * Lifetime in ticks; with the 5-tick growth and 20-tick shrink, a pool is full size from about
     * age 5 to age 220.
     */
    public static final int LIFE = 240;
    /**
     * Colours are RGB in 0..1 followed by a particle scale.
     */
    public static final DustParticleOptions BLOOD = new DustParticleOptions(new Vector3f(0.60F, 0.03F, 0.05F), 1.3F);
    public static final DustParticleOptions DARK_BLOOD = new DustParticleOptions(new Vector3f(0.32F, 0.0F, 0.02F), 1.6F);

    /**
     * Radius kept in synced data so clients size the pool and its particles the same as the
     * server; m_8097_ sets the default 1.4.
     */
    private static final EntityDataAccessor<Float> DATA_RADIUS =
            SynchedEntityData.m_135353_(KalpaWavePoolEntity.class, EntityDataSerializers.f_135029_);

    @Nullable private KalpaWaveEntity owner;
    /**
     * Server-only countdown; the client never changes it.
     */
    private int life = LIFE;

    public KalpaWavePoolEntity(EntityType<? extends KalpaWavePoolEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    /**
     * Spill a pool onto the ground under {@code at}. Returns null when there
     * is no ground there or the entity could not be created.
     */
    @Nullable
    public static KalpaWavePoolEntity spill(ServerLevel level, KalpaWaveEntity owner, Vec3 at, float radius) {
        Vec3 ground = owner.groundAt(at);
        if (ground == null) {
            return null;
        }
        KalpaWavePoolEntity pool = KalpaWaveRegistry.POOL.get().m_20615_(level);
        if (pool == null) {
            return null;
        }
        pool.owner = owner;
        // The radius is written before the pool is added to the level.
        pool.f_19804_.m_135381_(DATA_RADIUS, radius);
        pool.m_7678_(ground.f_82479_, ground.f_82480_, ground.f_82481_, owner.m_217043_().m_188501_() * 360.0F, 0.0F);
        level.m_7967_(pool);
        // Reached only when the pool was created and added; earlier exits return null without
        // calling the owner.
        owner.addPool(pool);
        // Splash of blood where the pool lands.
        level.m_8767_(BLOOD, ground.f_82479_, ground.f_82480_ + 0.2D, ground.f_82481_,
                16, radius * 0.4D, 0.1D, radius * 0.4D, 0.0D);
        return pool;
    }

    public float radius() {
        return f_19804_.m_135370_(DATA_RADIUS);
    }

    public boolean ownedBy(Entity boss) {
        return owner == boss;
    }

    /**
     * How wide the pool currently is: it grows over its first five ticks and
     * shrinks over its last twenty.
     */
    public float shownRadius(float partialTick) {
        // Example with radius 1.4: at age 2 the grow factor is 0.4, giving 0.56; age 0 is held at
        // the 0.15 floor, giving 0.21; on the server with life 10 the shrink factor is 0.5,
        // halving the full 1.4 to 0.7.
        float age = f_19797_ + partialTick;
        float radius = radius() * Mth.m_14036_(age / 5.0F, 0.15F, 1.0F);
        if (m_9236_().f_46443_) {
            // The client does not count down life, so it estimates from age.
            radius *= Mth.m_14036_((LIFE - age) / 20.0F, 0.0F, 1.0F);
        } else {
            // life starts at LIFE and drops by one per server tick, so it is close to LIFE - age
            // and both branches shrink at about the same time.
            radius *= Mth.m_14036_(life / 20.0F, 0.0F, 1.0F);
        }
        return radius;
    }

    /** Bursts the pool at once through its owner and removes it. */
    public void burst() {
        // Off the server or without an owner no burst happens, but the pool is still removed
        // below; the burst reaches 0.8 past the pool radius.
        if (m_9236_() instanceof ServerLevel serverLevel && owner != null) {
            owner.poolBurst(serverLevel, m_20182_(), radius() + 0.8D);
            m_5496_(SoundEvents.f_11964_, 1.3F, 0.5F);
        }
        m_146870_();
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!(m_9236_() instanceof ServerLevel serverLevel)) {
            clientTick();
            return;
        }
        if (owner == null || !owner.m_6084_()) {
            m_146870_();
            return;
        }
        // Pre-decrement: a pool starting at 240 is removed on its 240th server tick.
        if (--life <= 0) {
            m_146870_();
            return;
        }
        // Soak runs at ages 10, 20, 30 and so on; the > 3 guard only excludes age 0.
        if (f_19797_ > 3 && f_19797_ % 10 == 0) {
            soak(serverLevel);
        }
    }

    /** Hurts and afflicts the foes standing in the pool. */
    private void soak(ServerLevel serverLevel) {
        // Uses the current shown radius, so growing and drying pools hurt in a smaller area, and
        // below 0.3 they hurt no one.
        float radius = shownRadius(0.0F);
        if (radius < 0.3F || owner == null) {
            return;
        }
        // 12 percent of the owner's f_22281_ attribute, read again on each soak, so changes to it
        // apply at once.
        float damage = (float) owner.m_21133_(Attributes.f_22281_) * 0.12F;
        for (LivingEntity victim : serverLevel.m_6443_(LivingEntity.class,
                new AABB(m_20182_(), m_20182_()).m_82377_(radius + 0.5D, 1.2D, radius + 0.5D),
                owner::isFoe)) {
            // Horizontal distance at the victim's own height; a victim counts within radius plus
            // 40 percent of its width, with feet between 0.6 below and 0.9 above the pool, bounds
            // exclusive.
            double flat = Math.sqrt(victim.m_20275_(m_20185_(), victim.m_20186_(), m_20189_()));
            double above = victim.m_20186_() - m_20186_();
            if (flat > radius + victim.m_20205_() * 0.4D || above <= -0.6D || above >= 0.9D) {
                continue;
            }
            // Effects and splash follow only a successful hurt call; unlike the lotus and wave,
            // f_19802_ is not cleared here.
            if (victim.m_6469_(owner.blowSource(), damage)) {
                victim.m_147207_(new MobEffectInstance(MobEffects.f_19614_, 60, 0), owner);
                victim.m_147207_(new MobEffectInstance(MobEffects.f_19597_, 30, 1), owner);
                serverLevel.m_8767_(BLOOD, victim.m_20185_(), victim.m_20186_() + 0.3D, victim.m_20189_(),
                        6, 0.3D, 0.2D, 0.3D, 0.02D);
            }
        }
    }

    private void clientTick() {
        // Spawn chance per tick is 0.25 times the radius, e.g. 0.35 at 1.4, and is certain from
        // radius 4; taking the square root of the random distance spreads particles evenly over
        // the disc, with one in three using the other particle type.
        float radius = shownRadius(0.0F);
        if (radius > 0.2F && f_19796_.m_188501_() < 0.25F * radius) {
            double angle = f_19796_.m_188500_() * 6.2831855F;
            double dist = Math.sqrt(f_19796_.m_188500_()) * radius * 0.85D;
            m_9236_().m_7106_(f_19796_.m_188503_(3) == 0 ? ParticleTypes.f_123800_ : BLOOD,
                    m_20185_() + Math.cos(angle) * dist, m_20186_() + 0.08D, m_20189_() + Math.sin(angle) * dist,
                    0.0D, 0.01D, 0.0D);
        }
    }

    @Override
    protected void m_8097_() {
        f_19804_.m_135372_(DATA_RADIUS, 1.4F);
    }

    @Override
    public boolean m_142391_() {
        return false;
    }

    @Override
    public AABB m_6921_() {
        // The box follows the synced radius plus 0.5 sideways but only 0.5 up and down, as the
        // pool is flat.
        return m_20191_().m_82377_(radius() + 0.5D, 0.5D, radius() + 0.5D);
    }

    /**
     * Nothing is stored, so owner and life are not kept; a pool without an owner removes itself on
     * its next server tick.
     */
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
    public boolean m_6094_() {
        return false;
    }
}
