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
    private static final EntityDataAccessor<Float> DATA_RADIUS = SynchedEntityData.defineId(DaoistMiPoisonEntity.class, EntityDataSerializers.FLOAT);
    /**
     * This is the tickCount at which the cloud is spent, not the ticks remaining. fadeNow rewrites
     * it.
     */
    private static final EntityDataAccessor<Integer> DATA_LIFE = SynchedEntityData.defineId(DaoistMiPoisonEntity.class, EntityDataSerializers.INT);

    /** Entity id of the boss that spilled it, or -1. */
    private int ownerId = -1;

    public DaoistMiPoisonEntity(EntityType<? extends DaoistMiPoisonEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    /** Spawns a cloud of {@code radius} that holds for {@code life} ticks, owned by {@code owner}. */
    public static DaoistMiPoisonEntity spill(ServerLevel level, DaoistMiEntity owner, Vec3 at,
                                             float radius, int life) {
        // create may return null. spill then returns null without registering anything, so callers
        // must check.
        DaoistMiPoisonEntity cloud = DaoistMiRegistry.POISON.get().create(level);
        if (cloud == null) {
            return null;
        }
        cloud.moveTo(at.x, at.y, at.z, owner.getRandom().nextFloat() * 360.0F, 0.0F);
        cloud.ownerId = owner.getId();
        cloud.entityData.set(DATA_RADIUS, radius);
        cloud.entityData.set(DATA_LIFE, life);
        level.addFreshEntity(cloud);
        // The boss learns of the cloud only after it is in the world.
        owner.addCloud(cloud);
        // A puff of mist where it lands.
        level.sendParticles(MIST, at.x, at.y + 0.3D, at.z, (int) (14.0F * radius), radius * 0.5D, 0.2D, radius * 0.5D, 0.02D);
        return cloud;
    }

    public float radius() {
        return this.entityData.get(DATA_RADIUS);
    }

    /** The tick count at which the cloud is spent and removed. */
    public int life() {
        return this.entityData.get(DATA_LIFE);
    }

    boolean ownedBy(DaoistMiEntity boss) {
        return this.ownerId == boss.getId();
    }

    /** How wide the cloud stands at the given partial tick: it eases out to {@link #radius()} over {@link #SPREAD} ticks. */
    public float shownRadius(float partialTick) {
        float age = this.tickCount + partialTick;
        float grow = Math.min(1.0F, age / SPREAD);
        // Ease-out quad: it comes on strong and settles.
        grow = 1.0F - (1.0F - grow) * (1.0F - grow);
        return radius() * grow;
    }

    /** Whether the cloud is in its last {@link #FADE} ticks. */
    public boolean isFading() {
        // Example: with life 100, the cloud is fading from tick 80.
        return life() - this.tickCount <= FADE;
    }

    /** Cuts the cloud's life short so it fades out over the next {@code FADE} ticks. */
    void fadeNow() {
        // The guard only ever shortens the life. Calling it again during a fade does not restart
        // the fade.
        if (!isFading()) {
            this.entityData.set(DATA_LIFE, this.tickCount + FADE);
        }
    }

    /** 1 until the fade starts, down to 0 when spent: how thick the cloud is. */
    public float thickness(float partialTick) {
        // Example: 10 ticks left out of FADE 20 gives 0.5.
        float left = life() - this.tickCount - partialTick;
        return Math.max(0.0F, Math.min(1.0F, left / FADE));
    }

    @Override
    protected void defineSynchedData() {
        this.entityData.define(DATA_RADIUS, 1.5F);
        this.entityData.define(DATA_LIFE, 100);
    }

    @Override
    public void tick() {
        super.tick();
        // The hit area follows the shown radius, so a cloud still swelling hurts only where it is
        // drawn.
        float r = shownRadius(0.0F);

        if (this.level().isClientSide) {
            // Mist motes across the cloud, thinning as it fades.
            float thick = thickness(0.0F);
            if (this.random.nextFloat() < 0.8F * thick) {
                double angle = this.random.nextDouble() * Math.PI * 2.0D;
                // The square root spreads motes evenly over the disc's area instead of bunching
                // them at the centre.
                double dist = Math.sqrt(this.random.nextDouble()) * r;
                this.level().addParticle(this.random.nextInt(3) == 0 ? DARK : MIST,
                        this.getX() + Math.cos(angle) * dist,
                        this.getY() + 0.1D + this.random.nextDouble() * 0.5D,
                        this.getZ() + Math.sin(angle) * dist,
                        0.0D, 0.02D + this.random.nextDouble() * 0.02D, 0.0D);
            }
            if (this.random.nextFloat() < 0.25F * thick) {
                // An occasional effect swirl low in the cloud.
                double angle = this.random.nextDouble() * Math.PI * 2.0D;
                double dist = Math.sqrt(this.random.nextDouble()) * r;
                // For this particle the three speed arguments are read as an RGB colour, not
                // motion.
                this.level().addParticle(ParticleTypes.ENTITY_EFFECT,
                        this.getX() + Math.cos(angle) * dist, this.getY() + 0.2D, this.getZ() + Math.sin(angle) * dist,
                        0.35D, 0.6D, 0.15D);
            }
            return;
        }

        ServerLevel level = (ServerLevel) this.level();
        // Entity ids are not persistent, but the cloud is never saved, so the id always refers to
        // the same boss. A dead or unloaded boss takes the cloud with it.
        Entity owner = this.ownerId >= 0 ? level.getEntity(this.ownerId) : null;
        DaoistMiEntity boss = owner instanceof DaoistMiEntity asBoss && asBoss.isAlive() ? asBoss : null;
        if (boss == null || this.tickCount >= life()) {
            this.discard();
            return;
        }

        // Twice a second, while the cloud is still thick, foes standing in it are hurt and poisoned.
        if (this.tickCount % 10 == 5 && thickness(0.0F) > 0.3F) {
            for (LivingEntity victim : level.getEntitiesOfClass(LivingEntity.class,
                    new AABB(this.position(), this.position()).inflate(r + 0.5D, 1.6D, r + 0.5D), boss::isFoe)) {
                // The distance is horizontal only, because the victim's own Y is used. The edge of
                // the body counts, and the height window runs from 1.0 below to 1.6 above.
                if (victim.distanceToSqr(this.getX(), victim.getY(), this.getZ()) <= (r + victim.getBbWidth() * 0.5D) * (r + victim.getBbWidth() * 0.5D)
                        && victim.getY() - this.getY() < 1.6D && victim.getY() - this.getY() > -1.0D) {
                    boss.poisonHits(victim, DaoistMiConfig.poisonDamage());
                }
            }
        }
    }

    /** Poisons {@code victim} for {@code ticks} unless a longer poison is already on. */
    static void poison(LivingEntity victim, DaoistMiEntity boss, int ticks) {
        MobEffectInstance current = victim.getEffect(MobEffects.POISON);
        // An existing longer poison is never shortened. The new one is amplifier 0 and credits the
        // boss.
        if (current == null || current.getDuration() < ticks) {
            victim.addEffect(new MobEffectInstance(MobEffects.POISON, ticks, 0), boss);
        }
    }

    @Override
    public boolean shouldBeSaved() {
        return false;
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }
}
