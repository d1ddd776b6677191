package com.elneren.wukong.boss.daoistmi;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * A poison cloud Daoist Mi leaves behind: a standing cloud that swells out to its full radius over
 * {@link #SPREAD} ticks, holds for its life, and thins out over the last {@link #FADE} ticks.
 * Twice a second, his foes standing in it take part of his damage and are poisoned.
 * It lives only as long as the boss that spilled it.
 */
public class DaoistMiPoisonEntity extends Entity {

    /** Light green mist of the cloud. */
    public static final DustParticleOptions MIST = new DustParticleOptions(new Vector3f(0.55F, 0.78F, 0.22F), 1.6F);
    /** Darker motes mixed into the mist. */
    public static final DustParticleOptions DARK = new DustParticleOptions(new Vector3f(0.28F, 0.42F, 0.1F), 1.2F);
    /** Larger gas puffs. */
    public static final DustParticleOptions GAS = new DustParticleOptions(new Vector3f(0.66F, 0.76F, 0.28F), 3.4F);
    /**
     * Darker counterpart of GAS.
     */
    public static final DustParticleOptions DARK_GAS = new DustParticleOptions(new Vector3f(0.4F, 0.5F, 0.16F), 2.8F);

    /** How long the cloud takes to swell out, in ticks. */
    static final int SPREAD = 8;
    /** How many ticks the cloud thins out over at the end of its life. */
    public static final int FADE = 20;

    /**
     * The radius is the full size reached after swelling.
     */
    private static final EntityDataAccessor<Float> DATA_RADIUS = SynchedEntityData.m_135353_(DaoistMiPoisonEntity.class, EntityDataSerializers.f_135029_);
    /**
     * This is the tickCount at which the cloud is spent, not the ticks remaining. fadeNow rewrites
     * it.
     */
    private static final EntityDataAccessor<Integer> DATA_LIFE = SynchedEntityData.m_135353_(DaoistMiPoisonEntity.class, EntityDataSerializers.f_135028_);

    /** Entity id of the boss that spilled it, or -1. */
    private int ownerId = -1;

    public DaoistMiPoisonEntity(EntityType<? extends DaoistMiPoisonEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    /** Spawns a cloud of {@code radius} that holds for {@code life} ticks, owned by {@code owner}. */
    public static DaoistMiPoisonEntity spill(ServerLevel level, DaoistMiEntity owner, Vec3 at,
                                             float radius, int life) {
        // create may return null. spill then returns null without registering anything, so callers
        // must check.
        DaoistMiPoisonEntity cloud = DaoistMiRegistry.POISON.get().m_20615_(level);
        if (cloud == null) {
            return null;
        }
        cloud.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, owner.m_217043_().m_188501_() * 360.0F, 0.0F);
        cloud.ownerId = owner.m_19879_();
        cloud.f_19804_.m_135381_(DATA_RADIUS, radius);
        cloud.f_19804_.m_135381_(DATA_LIFE, life);
        level.m_7967_(cloud);
        // The boss learns of the cloud only after it is in the world.
        owner.addCloud(cloud);
        // A puff of mist where it lands.
        level.m_8767_(MIST, at.f_82479_, at.f_82480_ + 0.3D, at.f_82481_, (int) (14.0F * radius), radius * 0.5D, 0.2D, radius * 0.5D, 0.02D);
        return cloud;
    }

    public float radius() {
        return this.f_19804_.m_135370_(DATA_RADIUS);
    }

    /** The tick count at which the cloud is spent and removed. */
    public int life() {
        return this.f_19804_.m_135370_(DATA_LIFE);
    }

    boolean ownedBy(DaoistMiEntity boss) {
        return this.ownerId == boss.m_19879_();
    }

    /** How wide the cloud stands at the given partial tick: it eases out to {@link #radius()} over {@link #SPREAD} ticks. */
    public float shownRadius(float partialTick) {
        float age = this.f_19797_ + partialTick;
        float grow = Math.min(1.0F, age / SPREAD);
        // Ease-out quad: it comes on strong and settles.
        grow = 1.0F - (1.0F - grow) * (1.0F - grow);
        return radius() * grow;
    }

    /** Whether the cloud is in its last {@link #FADE} ticks. */
    public boolean isFading() {
        // Example: with life 100, the cloud is fading from tick 80.
        return life() - this.f_19797_ <= FADE;
    }

    /** Cuts the cloud's life short so it fades out over the next {@code FADE} ticks. */
    void fadeNow() {
        // The guard only ever shortens the life. Calling it again during a fade does not restart
        // the fade.
        if (!isFading()) {
            this.f_19804_.m_135381_(DATA_LIFE, this.f_19797_ + FADE);
        }
    }

    /** 1 until the fade starts, down to 0 when spent: how thick the cloud is. */
    public float thickness(float partialTick) {
        // Example: 10 ticks left out of FADE 20 gives 0.5.
        float left = life() - this.f_19797_ - partialTick;
        return Math.max(0.0F, Math.min(1.0F, left / FADE));
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_RADIUS, 1.5F);
        this.f_19804_.m_135372_(DATA_LIFE, 100);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // The hit area follows the shown radius, so a cloud still swelling hurts only where it is
        // drawn.
        float r = shownRadius(0.0F);

        if (this.m_9236_().f_46443_) {
            // Mist motes across the cloud, thinning as it fades.
            float thick = thickness(0.0F);
            if (this.f_19796_.m_188501_() < 0.8F * thick) {
                double angle = this.f_19796_.m_188500_() * Math.PI * 2.0D;
                // The square root spreads motes evenly over the disc's area instead of bunching
                // them at the centre.
                double dist = Math.sqrt(this.f_19796_.m_188500_()) * r;
                this.m_9236_().m_7106_(this.f_19796_.m_188503_(3) == 0 ? DARK : MIST,
                        this.m_20185_() + Math.cos(angle) * dist,
                        this.m_20186_() + 0.1D + this.f_19796_.m_188500_() * 0.5D,
                        this.m_20189_() + Math.sin(angle) * dist,
                        0.0D, 0.02D + this.f_19796_.m_188500_() * 0.02D, 0.0D);
            }
            if (this.f_19796_.m_188501_() < 0.25F * thick) {
                // An occasional effect swirl low in the cloud.
                double angle = this.f_19796_.m_188500_() * Math.PI * 2.0D;
                double dist = Math.sqrt(this.f_19796_.m_188500_()) * r;
                // For this particle the three speed arguments are read as an RGB colour, not
                // motion.
                this.m_9236_().m_7106_(ParticleTypes.f_123811_,
                        this.m_20185_() + Math.cos(angle) * dist, this.m_20186_() + 0.2D, this.m_20189_() + Math.sin(angle) * dist,
                        0.35D, 0.6D, 0.15D);
            }
            return;
        }

        ServerLevel level = (ServerLevel) this.m_9236_();
        // Entity ids are not persistent, but the cloud is never saved, so the id always refers to
        // the same boss. A dead or unloaded boss takes the cloud with it.
        Entity owner = this.ownerId >= 0 ? level.m_6815_(this.ownerId) : null;
        DaoistMiEntity boss = owner instanceof DaoistMiEntity asBoss && asBoss.m_6084_() ? asBoss : null;
        if (boss == null || this.f_19797_ >= life()) {
            this.m_146870_();
            return;
        }

        // Twice a second, while the cloud is still thick, foes standing in it are hurt and poisoned.
        if (this.f_19797_ % 10 == 5 && thickness(0.0F) > 0.3F) {
            for (LivingEntity victim : level.m_6443_(LivingEntity.class,
                    new AABB(this.m_20182_(), this.m_20182_()).m_82377_(r + 0.5D, 1.6D, r + 0.5D), boss::isFoe)) {
                // The distance is horizontal only, because the victim's own Y is used. The edge of
                // the body counts, and the height window runs from 1.0 below to 1.6 above.
                if (victim.m_20275_(this.m_20185_(), victim.m_20186_(), this.m_20189_()) <= (r + victim.m_20205_() * 0.5D) * (r + victim.m_20205_() * 0.5D)
                        && victim.m_20186_() - this.m_20186_() < 1.6D && victim.m_20186_() - this.m_20186_() > -1.0D) {
                    boss.poisonHits(victim, DaoistMiConfig.poisonDamage());
                }
            }
        }
    }

    /** Poisons {@code victim} for {@code ticks} unless a longer poison is already on. */
    static void poison(LivingEntity victim, DaoistMiEntity boss, int ticks) {
        MobEffectInstance current = victim.m_21124_(MobEffects.f_19614_);
        // An existing longer poison is never shortened. The new one is amplifier 0 and credits the
        // boss.
        if (current == null || current.m_19557_() < ticks) {
            victim.m_147207_(new MobEffectInstance(MobEffects.f_19614_, ticks, 0), boss);
        }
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
    protected void m_7378_(CompoundTag tag) {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
    }
}
