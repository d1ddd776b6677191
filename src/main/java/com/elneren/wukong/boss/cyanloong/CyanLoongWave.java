package com.elneren.wukong.boss.cyanloong;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * The Cyan Loong's storm wave: an arc of lightning spreading out from a fixed origin along a heading.
 * Each foe is struck once, as the crest passes them, if they stand within {@link #HALF_SPREAD}
 * degrees of the heading.
 */
public class CyanLoongWave extends Entity {

    /** Half-angle of the arc, in degrees. */
    public static final float HALF_SPREAD = 52.0F;
    /** How far from the crest, in blocks, a foe is still struck. */
    public static final double BAND = 1.1D;
    /** How high above the origin the crest still strikes. */
    public static final double TALL = 2.6D;

    /** The wave's source, where the arc opens. Fixed for the wave's whole life. */
    private static final EntityDataAccessor<Vector3f> DATA_ORIGIN = SynchedEntityData.defineId(CyanLoongWave.class, EntityDataSerializers.VECTOR3);
    /**
     * Heading, speed in blocks per tick, and farthest reach. These are synced so clients rebuild
     * the same crest from tickCount alone.
     */
    private static final EntityDataAccessor<Float> DATA_YAW = SynchedEntityData.defineId(CyanLoongWave.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_SPEED = SynchedEntityData.defineId(CyanLoongWave.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_RANGE = SynchedEntityData.defineId(CyanLoongWave.class, EntityDataSerializers.FLOAT);

    /**
     * Server-side only: never synced or saved, so it is always null on clients.
     */
    @Nullable private CyanLoongEntity owner;
    private float strength;
    /** Who has already been struck: one wave, one blow. */
    private final Set<UUID> struck = new HashSet<>();

    public CyanLoongWave(EntityType<? extends CyanLoongWave> type, Level level) {
        super(type, level);
        // The position is set outright each tick, so collision and gravity must not move it.
        this.noPhysics = true;
        this.noCulling = true;
        this.setNoGravity(true);
    }

    /**
     * Data is set before addFreshEntity so that the first sync carries it.
     */
    public static CyanLoongWave spawn(CyanLoongEntity owner, Vec3 centre, float yaw,
                                      double speed, double range, float strength) {
        CyanLoongWave wave = new CyanLoongWave(CyanLoongRegistry.WAVE.get(), owner.level());
        wave.owner = owner;
        wave.strength = strength;
        wave.moveTo(centre.x, centre.y, centre.z, yaw, 0.0F);
        wave.entityData.set(DATA_ORIGIN, centre.toVector3f());
        wave.entityData.set(DATA_YAW, yaw);
        wave.entityData.set(DATA_SPEED, (float) speed);
        wave.entityData.set(DATA_RANGE, (float) range);
        owner.level().addFreshEntity(wave);
        return wave;
    }

    @Override
    protected void defineSynchedData() {
        // These placeholders are overwritten by spawn.
        this.entityData.define(DATA_ORIGIN, new Vector3f());
        this.entityData.define(DATA_YAW, 0.0F);
        this.entityData.define(DATA_SPEED, 0.8F);
        this.entityData.define(DATA_RANGE, 16.0F);
    }

    @Nullable
    public CyanLoongEntity owner() {
        return owner;
    }

    public Vec3 origin() {
        return new Vec3(this.entityData.get(DATA_ORIGIN));
    }

    public float yaw() {
        return this.entityData.get(DATA_YAW);
    }

    public float range() {
        return this.entityData.get(DATA_RANGE);
    }

    /** How far out the front of the crest has gone after {@code age} ticks. */
    public double reach(float age) {
        // Example: at speed 0.8 and age 10 the crest is 1.5 + 8 = 9.5 blocks out.
        return 1.5D + this.entityData.get(DATA_SPEED) * age;
    }

    /** How alive the wave is at {@code age}: 1 well inside its range, fading to 0 over the last three blocks. */
    public float strengthAt(float age) {
        double r = reach(age);
        // Example: range 16 at reach 14.5 gives 0.5. At reach 16 or beyond it gives 0.
        return (float) Mth.clamp((range() - r) / 3.0D, 0.0D, 1.0D);
    }

    public Vec3 direction() {
        return Vec3.directionFromRotation(0.0F, yaw());
    }

    @Override
    public void tick() {
        super.tick();
        // This is driven by tickCount rather than motion, so client and server agree without
        // position updates.
        double r = reach(this.tickCount);
        Vec3 o = origin();
        Vec3 ahead = o.add(direction().scale(r));
        this.setPos(ahead.x, o.y, ahead.z);   // pos is the crest; height stays rooted

        if (this.level().isClientSide) {
            // Crackle along the front.
            for (int i = 0; i < 4; i++) {
                // Jitter spans ±HALF_SPREAD, so sparks cover the whole arc, not just the heading.
                float jitter = (this.random.nextFloat() * 2.0F - 1.0F) * HALF_SPREAD;
                Vec3 d = Vec3.directionFromRotation(0.0F, yaw() + jitter);
                Vec3 p = o.add(d.scale(r));
                this.level().addParticle(ParticleTypes.ELECTRIC_SPARK, p.x, p.y + this.random.nextDouble() * TALL, p.z,
                        0.0D, 0.05D, 0.0D);
            }
            return;
        }

        // Past range() the wave is gone. strengthAt has already fallen to 0 at that point.
        if (owner == null || !owner.isAlive() || r > range()) {
            this.discard();
            return;
        }

        Vec3 dir = direction();
        // This is a coarse box around the whole disc; the band, height and angle tests below
        // narrow it.
        for (LivingEntity victim : this.level().getEntitiesOfClass(LivingEntity.class,
                new AABB(o, o).inflate(r + 2.0D, 4.0D, r + 2.0D), owner::isFoe)) {
            Vec3 to = victim.position().subtract(o);
            Vec3 flat = new Vec3(to.x, 0.0D, to.z);
            double d = flat.length();
            double half = victim.getBbWidth() * 0.5D;   // the edge of the body still overlaps the line
            // Example: a body 0.6 wide is struck while its distance is within 1.4 of the crest.
            if (Math.abs(d - r) > BAND + half
                    || to.y < -1.5D || to.y > TALL) {
                continue;
            }
            // Only the arc strikes; right at the origin the angle is meaningless, so it is skipped there.
            if (d > 0.5D && Math.toDegrees(Math.acos(Mth.clamp(dir.dot(flat.normalize()), -1.0D, 1.0D))) > HALF_SPREAD) {
                continue;
            }
            // The band is wider than one tick's advance, so a foe stays in it for several ticks.
            // add() is false on repeats, so they are hit only once.
            if (struck.add(victim.getUUID())) {
                owner.lightningBlow(victim, strength, flat, 1.4D, 0.35D);
            }
        }
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public boolean shouldBeSaved() {
        return false;
    }

    @Override
    public AABB getBoundingBoxForCulling() {
        // The crest position alone would cull the wide arc, so the box covers the full range
        // around the origin.
        Vec3 o = origin();
        double r = range() + 2.0D;
        return new AABB(o, o).inflate(r, 4.0D, r);
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        return distance < 128.0D * 128.0D;   // a storm front is big: it is worth seeing from far off
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }
}
