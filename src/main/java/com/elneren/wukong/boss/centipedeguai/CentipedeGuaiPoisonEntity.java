package com.elneren.wukong.boss.centipedeguai;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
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
 * The green poison cloud Centipede Guai breathes. It stays where it was
 * breathed, thickens in, then thins out at the end of its life, and poisons
 * (and every second hurts) the guai's foes standing in it. It removes itself
 * when its time is up or its guai is gone or dead.
 */
public class CentipedeGuaiPoisonEntity extends Entity {

    public static final DustParticleOptions GREEN =
            new DustParticleOptions(new Vector3f(0.50f, 0.78f, 0.22f), 1.6f);
    public static final DustParticleOptions DARK_GREEN =
            new DustParticleOptions(new Vector3f(0.30f, 0.55f, 0.14f), 1.3f);

    /** Damage per hit, as a fraction of the guai's attack damage. */
    public static final float STRENGTH = 0.10F;

    /** Ticks over which the cloud thins out at the end of its life. */
    public static final int THIN_TICKS = 25;

    private static final EntityDataAccessor<Float> DATA_RADIUS =
            SynchedEntityData.m_135353_(CentipedeGuaiPoisonEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Integer> DATA_LIFE =
            SynchedEntityData.m_135353_(CentipedeGuaiPoisonEntity.class, EntityDataSerializers.f_135028_);

    @Nullable
    private CentipedeGuaiEntity owner;
    @Nullable
    private UUID ownerId;

    public CentipedeGuaiPoisonEntity(EntityType<? extends CentipedeGuaiPoisonEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.f_19811_ = true;
        m_20242_(true);
    }

    public static CentipedeGuaiPoisonEntity cloud(ServerLevel level, CentipedeGuaiEntity guai,
                                                  Vec3 at, float radius, int life) {
        CentipedeGuaiPoisonEntity cloud = new CentipedeGuaiPoisonEntity(CentipedeGuaiRegistry.POISON.get(), level);
        cloud.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, level.f_46441_.m_188501_() * 360.0F, 0.0F);
        cloud.owner = guai;
        cloud.ownerId = guai.m_20148_();
        // Radius and life are set before the cloud is added to the level, so it starts out with
        // them.
        cloud.f_19804_.m_135381_(DATA_RADIUS, radius);
        cloud.f_19804_.m_135381_(DATA_LIFE, life);
        level.m_7967_(cloud);
        return cloud;
    }

    @Override
    protected void m_8097_() {
        // Defaults for a cloud not made through cloud(). cloud() overwrites both.
        this.f_19804_.m_135372_(DATA_RADIUS, 1.5F);
        this.f_19804_.m_135372_(DATA_LIFE, 60);
    }

    public float radius() {
        return (float) this.f_19804_.m_135370_(DATA_RADIUS);
    }

    public int life() {
        return (int) this.f_19804_.m_135370_(DATA_LIFE);
    }

    public boolean ownedBy(CentipedeGuaiEntity guai) {
        return guai.m_20148_().equals(this.ownerId);
    }

    /** 0..1: how thick the cloud is (thickening first, then thinning). */
    public float thickness(float partialTick) {
        // Thickens over the first 5 ticks and thins over the last THIN_TICKS. With life 60, age
        // 2.5 gives 0.5 × 1 = 0.5, and age 50 gives 1 × 10/25 = 0.4.
        float age = this.f_19797_ + partialTick;
        float rising = Mth.m_14036_(age / 5.0F, 0.0F, 1.0F);
        float falling = Mth.m_14036_((life() - age) / (float) THIN_TICKS, 0.0F, 1.0F);
        return rising * falling;
    }

    /**
     * Reuses the cached guai while it is not removed. Otherwise it looks the guai up by UUID on
     * the server, and null makes the cloud remove itself.
     */
    @Nullable
    private CentipedeGuaiEntity owner() {
        if (this.owner != null && !this.owner.m_213877_()) {
            return this.owner;
        }
        if (this.ownerId != null && m_9236_() instanceof ServerLevel server
                && server.m_8791_(this.ownerId) instanceof CentipedeGuaiEntity guai) {
            this.owner = guai;
            return guai;
        }
        return null;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Removal, particles and poisoning all run on the server only.
        if (!(m_9236_() instanceof ServerLevel level)) {
            return;
        }
        CentipedeGuaiEntity guai = owner();
        // The cloud goes as soon as the tick count passes life(), or its guai is missing or dead.
        if (guai == null || !guai.m_6084_() || this.f_19797_ > life()) {
            m_146870_();
            return;
        }
        // The reach shrinks with thickness but never below 30%. Radius 1.5 at thickness 0.1 gives
        // 0.45.
        float radius = radius() * Math.max(0.3F, thickness(0.0F));
        if (this.f_19797_ % 3 == 0) {
            double angle = this.f_19796_.m_188500_() * (float) (Math.PI * 2.0);
            // The square root of a uniform draw spreads the particles evenly over the disc instead
            // of bunching them at the centre.
            double r = Math.sqrt(this.f_19796_.m_188500_()) * radius;
            level.m_8767_(this.f_19796_.m_188499_() ? GREEN : DARK_GREEN,
                    m_20185_() + Math.cos(angle) * r,
                    m_20186_() + 0.3 + this.f_19796_.m_188500_() * 1.2,
                    m_20189_() + Math.sin(angle) * r, 1, 0.1, 0.1, 0.1, 0.0);
        }
        // Every half second poison the foes standing in it; every second also
        // hurt them by a fraction of the guai's attack.
        if (this.f_19797_ % 10 == 0) {
            boolean hurtNow = this.f_19797_ % 20 == 0;
            // Read on every pass, so it follows the guai's current attack: 18 × 0.10 = 1.8 per
            // hit.
            float damage = (float) guai.m_21133_(Attributes.f_22281_) * STRENGTH;
            // The box is only a coarse square pick. The check below narrows it to a circle and a
            // height band.
            for (LivingEntity victim : level.m_6443_(LivingEntity.class,
                    new AABB(m_20185_(), m_20186_(), m_20189_(), m_20185_(), m_20186_(), m_20189_())
                            .m_82377_(radius + 0.5, 2.0, radius + 0.5),
                    guai::isFoe)) {
                double reach = radius + victim.m_20205_() * 0.4;
                // Uses the victim's own y, so only horizontal distance counts. Reach adds 40% of
                // the victim's width: radius 1.5 with width 0.6 gives 1.74.
                if (victim.m_20275_(m_20185_(), victim.m_20186_(), m_20189_()) <= reach * reach
                        && victim.m_20186_() < m_20186_() + 2.2
                        && victim.m_20186_() > m_20186_() - 1.0) {
                    poison(guai, victim, hurtNow ? damage : 0.0F, 0);
                }
            }
        }
    }

    /** Hurt the victim (if damage is above 0) and poison it for the configured time. */
    static void poison(CentipedeGuaiEntity guai, LivingEntity victim, float damage, int amplifier) {
        // Don't let the invulnerability left by the guai's own last hit block this one
        if (victim.f_19802_ > 10 && victim.m_21225_() != null
                && victim.m_21225_().m_7639_() == guai) {
            victim.f_19802_ = 0;
        }
        if (damage > 0.0F) {
            victim.m_6469_(guai.blowSource(), damage);
        }
        // With 0 ticks no effect is given, but damage still lands.
        int ticks = CentipedeGuaiConfig.poisonTicks();
        // A victim killed by this hit gets no effect.
        if (ticks > 0 && victim.m_6084_()) {
            victim.m_147207_(new MobEffectInstance(MobEffects.f_19614_, ticks, amplifier), guai);
        }
    }

    /**
     * Nothing is read or written, so a reloaded cloud has no owner id and removes itself on its
     * first server tick.
     */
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
    public boolean m_6087_() {
        return false;
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    public boolean m_6783_(double distance) {
        // Compared squared: drawn within 96 blocks.
        return distance < 96.0 * 96.0;
    }
}
