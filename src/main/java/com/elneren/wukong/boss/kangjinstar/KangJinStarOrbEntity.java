package com.elneren.wukong.boss.kangjinstar;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * An orb that circles its owner until launched, then arcs to a target and bursts once. Owner and
 * strength are never saved, so a reloaded orb is discarded on its first server tick.
 */
public class KangJinStarOrbEntity extends Entity {

    /**
     * DATA_LAUNCH holds this marker while the orb circles and the launch tickCount after.
     * tickCount is never negative, so the two can't collide.
     */
    public static final int ORBITING = -1;
    public static final double ORBIT_RADIUS = 1.9;
    public static final double ORBIT_UP = 1.5;
    public static final double BURST_RADIUS = 2.2;

    private static final EntityDataAccessor<Integer> DATA_OWNER =
            SynchedEntityData.defineId(KangJinStarOrbEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_INDEX =
            SynchedEntityData.defineId(KangJinStarOrbEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_COUNT =
            SynchedEntityData.defineId(KangJinStarOrbEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_LAUNCH =
            SynchedEntityData.defineId(KangJinStarOrbEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Vector3f> DATA_FROM =
            SynchedEntityData.defineId(KangJinStarOrbEntity.class, EntityDataSerializers.VECTOR3);
    private static final EntityDataAccessor<Vector3f> DATA_TO =
            SynchedEntityData.defineId(KangJinStarOrbEntity.class, EntityDataSerializers.VECTOR3);
    private static final EntityDataAccessor<Integer> DATA_TRAVEL =
            SynchedEntityData.defineId(KangJinStarOrbEntity.class, EntityDataSerializers.INT);

    @Nullable private KangJinStarEntity owner;
    private float strength;

    public KangJinStarOrbEntity(EntityType<? extends KangJinStarOrbEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
        this.blocksBuilding = true;
        this.setNoGravity(true);
    }

    // ── Authoring ─────────────────────────────────────────────────────────────

    public static KangJinStarOrbEntity summon(KangJinStarEntity owner, int index, int count, float strength) {
        KangJinStarOrbEntity orb = new KangJinStarOrbEntity(KangJinStarRegistry.ORB.get(), owner.level());
        orb.owner = owner;
        orb.strength = strength;
        orb.entityData.set(DATA_OWNER, owner.getId());
        orb.entityData.set(DATA_INDEX, index);
        orb.entityData.set(DATA_COUNT, count);
        // The orb spawns at the age-0 orbit point, and tick() moves it along the ring from there.
        Vec3 at = orbitPoint(owner.position(), index, count, 0);
        orb.moveTo(at.x, at.y, at.z, 0, 0);
        owner.level().addFreshEntity(orb);
        return orb;
    }

    /** Point on the circle around the owner; used on both client and server. */
    public static Vec3 orbitPoint(Vec3 center, int index, int count, float age) {
        // Orbs are evenly spaced, so 5 sit 72 degrees apart. The ring turns 0.14 rad per tick and
        // bobs 0.25 up and down. A count of 0 is treated as 1.
        double angle = index * Math.PI * 2 / Math.max(1, count) + age * 0.14;
        return center.add(Math.cos(angle) * ORBIT_RADIUS, ORBIT_UP + 0.25 * Math.sin(age * 0.2 + index),
                Math.sin(angle) * ORBIT_RADIUS);
    }

    /** Sends the orb on an arc to the given spot, landing after the given number of ticks. */
    public void launch(Vec3 at, int travel) {
        this.entityData.set(DATA_FROM, position().toVector3f());
        this.entityData.set(DATA_TO, at.toVector3f());
        // A flight of at least 4 ticks also keeps the divisor in where() above zero.
        this.entityData.set(DATA_TRAVEL, Math.max(4, travel));
        this.entityData.set(DATA_LAUNCH, tickCount);
        level().playSound(null, getX(), getY(), getZ(), SoundEvents.ENDER_EYE_LAUNCH,
                SoundSource.HOSTILE, 0.8F, 1.8F);
    }

    public boolean launched() {
        return this.entityData.get(DATA_LAUNCH) != ORBITING;
    }

    /** Whether this orb was summoned by the given boss. */
    public boolean ownedBy(KangJinStarEntity boss) {
        return this.owner == boss;
    }

    // ── Motion ────────────────────────────────────────────────────────────────

    /** Where the orb is at the given age. */
    public Vec3 where(float age, @Nullable Vec3 ownerFeet) {
        int launch = this.entityData.get(DATA_LAUNCH);
        if (launch == ORBITING)
            return ownerFeet == null ? position()
                    : orbitPoint(ownerFeet, this.entityData.get(DATA_INDEX), this.entityData.get(DATA_COUNT), age);
        Vec3 from = new Vec3(this.entityData.get(DATA_FROM));
        Vec3 to = new Vec3(this.entityData.get(DATA_TO));
        // f runs from 0 to 1 over the flight. Clamping holds the orb on the target once it lands.
        float f = Mth.clamp((age - launch) / (float) this.entityData.get(DATA_TRAVEL), 0, 1);
        // Rises above the higher end over the first 55% of the flight, then drops onto the target.
        double climb = 6.0;
        double top = Math.max(from.y, to.y) + climb;
        // Horizontal progress reaches 45% at f = 0.55, so the orb covers ground faster on the way
        // down than on the climb.
        double horizontal = f < 0.55F ? f / 0.55F * 0.45 : 0.45 + (f - 0.55F) / 0.45F * 0.55;
        // An eased sine climb is followed by a quadratic drop. From y 64 to y 60, the top is 70,
        // and at f = 0.775 the drop is half through its time at y 67.5.
        double y = f < 0.55F ? Mth.lerp(Math.sin(f / 0.55F * Math.PI * 0.5), from.y, top)
                : Mth.lerp((f - 0.55F) / 0.45F * ((f - 0.55F) / 0.45F), top, to.y);
        return new Vec3(Mth.lerp(horizontal, from.x, to.x), y, Mth.lerp(horizontal, from.z, to.z));
    }

    public Vec3 target() {
        return new Vec3(this.entityData.get(DATA_TO));
    }

    public int ownerId() {
        return this.entityData.get(DATA_OWNER);
    }

    public int launchTick() {
        return this.entityData.get(DATA_LAUNCH);
    }

    public int travel() {
        return this.entityData.get(DATA_TRAVEL);
    }

    @Override
    public void tick() {
        super.tick();
        // Position is recomputed each tick from synced data on both sides, so client and server
        // follow the same path. With no owner entity, an orbiting orb stays where it is.
        Entity ownerEntity = level().getEntity(ownerId());
        Vec3 at = where(tickCount, ownerEntity == null ? null : ownerEntity.position());
        this.setPos(at.x, at.y, at.z);
        if (level().isClientSide()) {
            if (random.nextInt(2) == 0)
                level().addParticle(ParticleTypes.ELECTRIC_SPARK, at.x + random.nextGaussian() * 0.2,
                        at.y + random.nextGaussian() * 0.2, at.z + random.nextGaussian() * 0.2,
                        0, 0, 0);
            return;
        }
        if (owner == null || !owner.isAlive()) {
            discard();
            return;
        }
        if (!launched()) {
            // An unlaunched orb fizzles when the owner stops keeping balls, or after 200 ticks.
            if (!owner.keepsBalls() || tickCount > 200) {
                ((ServerLevel) level()).sendParticles(ParticleTypes.ELECTRIC_SPARK, at.x, at.y, at.z, 8, 0.2, 0.2, 0.2, 0.1);
                discard();
            }
            return;
        }
        // Using >= means a landing tick that was skipped still bursts. discard() makes the burst
        // happen only once.
        if (tickCount >= launchTick() + travel()) {
            ServerLevel level = (ServerLevel) level();
            Vec3 spot = target();
            owner.zap(spot, BURST_RADIUS, strength, 0.6, 0.3);
            owner.thunderFlash(level, spot, BURST_RADIUS, 1, false);
            level.playSound(null, spot.x, spot.y, spot.z, SoundEvents.LIGHTNING_BOLT_IMPACT,
                    SoundSource.HOSTILE, 1.4F, 1.0F + random.nextFloat() * 0.3F);
            discard();
        }
    }

    @Override
    protected void defineSynchedData() {
        // An owner id of -1 matches no entity until summon sets the real one.
        this.entityData.define(DATA_OWNER, -1);
        this.entityData.define(DATA_INDEX, 0);
        this.entityData.define(DATA_COUNT, 5);
        this.entityData.define(DATA_LAUNCH, ORBITING);
        this.entityData.define(DATA_FROM, new Vector3f());
        this.entityData.define(DATA_TO, new Vector3f());
        this.entityData.define(DATA_TRAVEL, 20);
    }

    @Override public boolean isPickable() { return false; }
    @Override public boolean isPushable() { return false; }
    @Override public boolean couldAcceptPassenger() { return false; }
    @Override public AABB getBoundingBoxForCulling() { return getBoundingBox().inflate(4, 8, 4); }
    /**
     * 128-block render distance, as for the bolt.
     */
    @Override public boolean shouldRenderAtSqrDistance(double distance) { return distance < 16384; }
    @Override protected void readAdditionalSaveData(CompoundTag tag) {}
    @Override protected void addAdditionalSaveData(CompoundTag tag) {}
}
