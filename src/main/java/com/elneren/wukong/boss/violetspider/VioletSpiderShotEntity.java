package com.elneren.wukong.boss.violetspider;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A spider projectile: spits, drops, balls, webs, tracking shots and ground streaks. Simulated
 * server-side — every tick the next step is ray-checked against the owner's foes and blocks, then
 * the shot either strikes, lands, or keeps flying.
 *
 * A plain {@code Entity}, not a {@code Projectile}: hits are resolved here and reported to the
 * owning boss, and the shot is removed once its owner is gone or its lifetime runs out.
 */
public class VioletSpiderShotEntity extends Entity {
    public static final int SPIT = 0;
    public static final int DROP = 1;
    public static final int BALL = 2;
    public static final int WEB = 3;
    public static final int TRACK = 4;
    public static final int STREAK = 5;

    /**
     * Synced so the client's gravity and trail code sees the same kind as the server.
     */
    private static final EntityDataAccessor<Integer> DATA_KIND = SynchedEntityData.defineId(
            VioletSpiderShotEntity.class, EntityDataSerializers.INT);

    private static final int LIFE = 80; // ticks before the shot is removed

    /**
     * Runtime entity ids, with -1 meaning none. They never need to outlive a restart because shots
     * are never saved.
     */
    private int ownerId = -1;
    private int targetId = -1;
    private int homing; // ticks of in-flight guidance left (0 = unguided)
    private int runs = 18; // lifetime of a STREAK
    /**
     * Holds victim UUIDs, so a STREAK burns each foe at most once over its whole run.
     */
    private final Set<UUID> struck = new HashSet<>(); // one burn per victim

    public VioletSpiderShotEntity(EntityType<? extends VioletSpiderShotEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    static VioletSpiderShotEntity shoot(ServerLevel level, VioletSpiderEntity owner, int kind, Vec3 from,
                                        Vec3 velocity, @Nullable Entity target,
                                        int homingTicks) {
        VioletSpiderShotEntity shot = VioletSpiderRegistry.SHOT.get().create(level);
        if (shot == null) return null;
        shot.moveTo(from.x, from.y, from.z, 0, 0);
        // A shot left at -1 finds no owner and is discarded on its first server tick.
        shot.ownerId = owner.getId(); // set before the first tick
        shot.targetId = target == null ? -1 : target.getId();
        shot.homing = homingTicks;
        shot.entityData.set(DATA_KIND, kind);
        shot.setDeltaMovement(velocity);
        shot.turnTo(velocity);
        level.addFreshEntity(shot);
        return shot;
    }

    /** A flat ground streak starting at {@code from}, running for the given number of ticks. */
    static void streak(ServerLevel level, VioletSpiderEntity owner, Vec3 from, Vec3 direction,
                       double speed, int runs) {
        // The vertical part is dropped, so the streak moves flat. A straight-up or zero direction
        // normalizes to zero, and the streak then stays where it started.
        VioletSpiderShotEntity shot = shoot(level, owner, STREAK, from,
                direction.multiply(1, 0, 1).normalize().scale(speed), null, 0);
        // This runs after the entity is added but before its first tick, so the custom run length
        // is in place when movement starts.
        if (shot != null) shot.runs = runs;
    }

    @Override
    protected void defineSynchedData() {
        this.entityData.define(DATA_KIND, SPIT);
    }

    public int kind() {
        return this.entityData.get(DATA_KIND);
    }

    boolean ownedBy(VioletSpiderEntity boss) {
        return this.ownerId == boss.getId();
    }

    /**
     * Yaw is measured from +Z toward +X. For example, motion (1, 0, 0) gives a yaw of 90 and a
     * pitch of 0. Copying the old rotations stops the client from interpolating from a stale
     * angle.
     */
    private void turnTo(Vec3 motion) {
        double horizontal = motion.horizontalDistance();
        this.setYRot((float) (Mth.atan2(motion.x, motion.z) * (180.0 / Math.PI)));
        this.setXRot((float) (Mth.atan2(motion.y, horizontal) * (180.0 / Math.PI)));
        this.yRotO = this.getYRot();
        this.xRotO = this.getXRot();
    }

    /**
     * Subtracted from the vertical speed every tick. SPIT loses 0.05 per tick, so after 20 ticks
     * it is 1.0 lower than it started.
     */
    private double gravity() {
        return switch (kind()) {
            case DROP -> 0.06;
            case WEB -> 0.035;
            case SPIT -> 0.05;
            default -> 0.0; // balls, tracking shots and streaks fly flat
        };
    }

    @Override
    public void tick() {
        super.tick();
        int kind = kind();

        // Fall-off.
        Vec3 motion = this.getDeltaMovement().add(0, -gravity(), 0);

        // The client only extrapolates the motion and draws the trail. Collision and removal are
        // decided on the server.
        if (this.level().isClientSide) {
            Vec3 at = this.position();
            this.setDeltaMovement(motion);
            this.setPos(at.add(motion));
            this.turnTo(motion);
            trail(at);
            return;
        }

        ServerLevel level = (ServerLevel) this.level();
        Entity found = ownerId >= 0 ? level.getEntity(ownerId) : null;
        VioletSpiderEntity owner = found instanceof VioletSpiderEntity spider && spider.isAlive() ? spider : null;
        // LIFE applies to every kind, including STREAK. 80 ticks is 4 seconds.
        if (owner == null || this.tickCount > LIFE) {
            this.discard();
            return;
        }

        if (kind == STREAK) {
            runAlongTheGround(level, owner);
            return;
        }

        // Guidance: ease toward the target's body for a few ticks, then fly where fired.
        if (homing > 0 && targetId >= 0) {
            homing--;
            Entity target = level.getEntity(targetId);
            if (target != null && target.isAlive()) {
                Vec3 toTarget = target.position().add(0, target.getBbHeight() * 0.5, 0).subtract(this.position());
                // Skips steering when the shot is already at the target, because the direction
                // would be undefined.
                if (toTarget.lengthSqr() > 1.0E-4) {
                    double speed = motion.length();
                    // The speed is kept and only the heading turns. TRACK turns 12% of the way
                    // each tick and other kinds turn 16%. A shot with zero speed stays still.
                    motion = motion.normalize().lerp(toTarget.normalize(), kind == TRACK ? 0.12 : 0.16)
                            .normalize().scale(speed);
                }
            }
        }

        this.setDeltaMovement(motion);
        Vec3 from = this.position();
        Vec3 to = from.add(motion);

        // Blocks are checked first so the segment can be cut short at the wall. Foes behind the
        // wall are then out of reach.
        BlockHitResult block = level.clip(new ClipContext(from, to,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        Vec3 end = block.getType() == HitResult.Type.MISS ? to : block.getLocation();

        // How much each target's box is widened, so the bigger shots connect more easily.
        double pad = kind == WEB || kind == TRACK ? 0.45 : (kind == DROP ? 0.30 : 0.35);
        LivingEntity hit = null;
        double hitDistance = Double.MAX_VALUE;
        // This margin of 1.0 is larger than the largest pad of 0.45, so every foe whose widened
        // box crosses the segment is found.
        AABB sweep = new AABB(from, end).inflate(1.0);
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, sweep, owner::isFoe)) {
            Optional<Vec3> clip = e.getBoundingBox().inflate(pad).clip(from, end);
            if (clip.isEmpty()) continue;
            // When the segment crosses several foes, the nearest entry point wins.
            double d = clip.get().distanceToSqr(from);
            if (d < hitDistance) {
                hitDistance = d;
                hit = e;
            }
        }

        // A foe takes priority over a block. It can only be found before the block hit, because
        // the segment ends there.
        if (hit != null) {
            owner.shotHits(kind(), hit, motion);
            this.discard();
        } else if (block.getType() != HitResult.Type.MISS) {
            // The flag is true only when the shot came down on a block's top face.
            owner.shotLands(kind(), end, block.getDirection() == Direction.UP);
            this.discard();
        } else {
            this.setPos(to);
            this.turnTo(motion);
        }
    }

    /** STREAK: run along the GROUND — follow the terrain (stairs/dips), burn foes adjacent. */
    private void runAlongTheGround(ServerLevel level, VioletSpiderEntity owner) {
        // Decrementing first means a run count of 18 moves 17 times, and a count of 1 ends without
        // moving.
        if (--runs <= 0) {
            this.discard();
            return;
        }
        Vec3 next = this.position().add(this.getDeltaMovement());
        Vec3 ground = groundAt(level, next);
        if (ground == null) {
            this.discard(); // ran into a wall or off an edge
            return;
        }
        this.setPos(ground);
        level.sendParticles(VioletSpiderEntity.VENOM_DUST, ground.x, ground.y + 0.15, ground.z,
                3, 0.25, 0.05, 0.25, 0);
        level.sendParticles(ParticleTypes.f_123763_, ground.x, ground.y + 0.2, ground.z,
                2, 0.2, 0.1, 0.2, 0.02);
        // Any foe on the streak is burned on first contact only (once per victim).
        for (LivingEntity victim : level.getEntitiesOfClass(LivingEntity.class,
                getBoundingBox().inflate(1.2, 1.5, 1.2), owner::isFoe)) {
            // Distance is measured horizontally within 1.3 and vertically within 1.8. The victim
            // is added to struck last, so foes out of range are not marked as burned.
            if (victim.distanceToSqr(ground.x, victim.getY(), ground.z) < 1.3 * 1.3
                    && Math.abs(victim.getY() - ground.y) < 1.8
                    && struck.add(victim.getUUID())) {
                owner.streakBurns(victim, getDeltaMovement());
            }
        }
    }

    /**
     * Terrain-follow step: from one block up to two blocks down, the first spot with solid ground
     * below and free space at the feet.
     */
    private static Vec3 groundAt(ServerLevel level, Vec3 at) {
        // Adding 0.5 makes a point sitting exactly on a block top resolve to the air cell above
        // it. For example, y = 64.0 gives a base y of 64.
        BlockPos base = BlockPos.containing(at.x, at.y + 0.5, at.z);
        // Checks one step up first and then down to two blocks, so stairs are climbed before dips
        // are taken.
        for (int dy = 1; dy >= -2; dy--) {
            BlockPos feet = base.above(dy);
            BlockState below = level.getBlockState(feet.below());
            if (!below.getCollisionShape(level, feet.below()).isEmpty()
                    && level.getBlockState(feet).getCollisionShape(level, feet).isEmpty()) {
                // Keeps x and z but snaps y to the top of the solid block.
                return new Vec3(at.x, feet.getY(), at.z);
            }
        }
        return null; // no footing found — the streak ends at the drop or wall
    }

    /**
     * Only reached on the client.
     */
    private void trail(Vec3 at) {
        // Cheap trails so the shots read as what they are without a particle storm.
        switch (kind()) {
            case SPIT, DROP, BALL -> {
                if (this.random.nextInt(2) == 0) {
                    level().addParticle(VioletSpiderEntity.VENOM_DUST, at.x, at.y, at.z, 0, 0, 0);
                }
                if (this.random.nextInt(4) == 0) {
                    level().addParticle(ParticleTypes.f_123753_, at.x, at.y, at.z, 0, -0.05, 0);
                }
            }
            case WEB, TRACK -> {
                if (this.random.nextInt(3) == 0) {
                    level().addParticle(ParticleTypes.f_123754_, at.x, at.y, at.z, 0, 0, 0);
                }
            }
            default -> {}
        }
    }

    /** Shots never survive a save/restart. */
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
    protected void readAdditionalSaveData(CompoundTag tag) {}

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {}
}
