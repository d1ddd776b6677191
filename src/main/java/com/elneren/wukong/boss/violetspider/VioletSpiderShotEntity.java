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
    private static final EntityDataAccessor<Integer> DATA_KIND = SynchedEntityData.m_135353_(
            VioletSpiderShotEntity.class, EntityDataSerializers.f_135028_);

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
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    static VioletSpiderShotEntity shoot(ServerLevel level, VioletSpiderEntity owner, int kind, Vec3 from,
                                        Vec3 velocity, @Nullable Entity target,
                                        int homingTicks) {
        VioletSpiderShotEntity shot = VioletSpiderRegistry.SHOT.get().m_20615_(level);
        if (shot == null) return null;
        shot.m_7678_(from.f_82479_, from.f_82480_, from.f_82481_, 0, 0);
        // A shot left at -1 finds no owner and is discarded on its first server tick.
        shot.ownerId = owner.m_19879_(); // set before the first tick
        shot.targetId = target == null ? -1 : target.m_19879_();
        shot.homing = homingTicks;
        shot.f_19804_.m_135381_(DATA_KIND, kind);
        shot.m_20256_(velocity);
        shot.turnTo(velocity);
        level.m_7967_(shot);
        return shot;
    }

    /** A flat ground streak starting at {@code from}, running for the given number of ticks. */
    static void streak(ServerLevel level, VioletSpiderEntity owner, Vec3 from, Vec3 direction,
                       double speed, int runs) {
        // The vertical part is dropped, so the streak moves flat. A straight-up or zero direction
        // normalizes to zero, and the streak then stays where it started.
        VioletSpiderShotEntity shot = shoot(level, owner, STREAK, from,
                direction.m_82542_(1, 0, 1).m_82541_().m_82490_(speed), null, 0);
        // This runs after the entity is added but before its first tick, so the custom run length
        // is in place when movement starts.
        if (shot != null) shot.runs = runs;
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_KIND, SPIT);
    }

    public int kind() {
        return this.f_19804_.m_135370_(DATA_KIND);
    }

    boolean ownedBy(VioletSpiderEntity boss) {
        return this.ownerId == boss.m_19879_();
    }

    /**
     * Yaw is measured from +Z toward +X. For example, motion (1, 0, 0) gives a yaw of 90 and a
     * pitch of 0. Copying the old rotations stops the client from interpolating from a stale
     * angle.
     */
    private void turnTo(Vec3 motion) {
        double horizontal = motion.m_165924_();
        this.m_146922_((float) (Mth.m_14136_(motion.f_82479_, motion.f_82481_) * (180.0 / Math.PI)));
        this.m_146926_((float) (Mth.m_14136_(motion.f_82480_, horizontal) * (180.0 / Math.PI)));
        this.f_19859_ = this.m_146908_();
        this.f_19860_ = this.m_146909_();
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
    public void m_8119_() {
        super.m_8119_();
        int kind = kind();

        // Fall-off.
        Vec3 motion = this.m_20184_().m_82520_(0, -gravity(), 0);

        // The client only extrapolates the motion and draws the trail. Collision and removal are
        // decided on the server.
        if (this.m_9236_().f_46443_) {
            Vec3 at = this.m_20182_();
            this.m_20256_(motion);
            this.m_146884_(at.m_82549_(motion));
            this.turnTo(motion);
            trail(at);
            return;
        }

        ServerLevel level = (ServerLevel) this.m_9236_();
        Entity found = ownerId >= 0 ? level.m_6815_(ownerId) : null;
        VioletSpiderEntity owner = found instanceof VioletSpiderEntity spider && spider.m_6084_() ? spider : null;
        // LIFE applies to every kind, including STREAK. 80 ticks is 4 seconds.
        if (owner == null || this.f_19797_ > LIFE) {
            this.m_146870_();
            return;
        }

        if (kind == STREAK) {
            runAlongTheGround(level, owner);
            return;
        }

        // Guidance: ease toward the target's body for a few ticks, then fly where fired.
        if (homing > 0 && targetId >= 0) {
            homing--;
            Entity target = level.m_6815_(targetId);
            if (target != null && target.m_6084_()) {
                Vec3 toTarget = target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0).m_82546_(this.m_20182_());
                // Skips steering when the shot is already at the target, because the direction
                // would be undefined.
                if (toTarget.m_82556_() > 1.0E-4) {
                    double speed = motion.m_82553_();
                    // The speed is kept and only the heading turns. TRACK turns 12% of the way
                    // each tick and other kinds turn 16%. A shot with zero speed stays still.
                    motion = motion.m_82541_().m_165921_(toTarget.m_82541_(), kind == TRACK ? 0.12 : 0.16)
                            .m_82541_().m_82490_(speed);
                }
            }
        }

        this.m_20256_(motion);
        Vec3 from = this.m_20182_();
        Vec3 to = from.m_82549_(motion);

        // Blocks are checked first so the segment can be cut short at the wall. Foes behind the
        // wall are then out of reach.
        BlockHitResult block = level.m_45547_(new ClipContext(from, to,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        Vec3 end = block.m_6662_() == HitResult.Type.MISS ? to : block.m_82450_();

        // How much each target's box is widened, so the bigger shots connect more easily.
        double pad = kind == WEB || kind == TRACK ? 0.45 : (kind == DROP ? 0.30 : 0.35);
        LivingEntity hit = null;
        double hitDistance = Double.MAX_VALUE;
        // This margin of 1.0 is larger than the largest pad of 0.45, so every foe whose widened
        // box crosses the segment is found.
        AABB sweep = new AABB(from, end).m_82400_(1.0);
        for (LivingEntity e : level.m_6443_(LivingEntity.class, sweep, owner::isFoe)) {
            Optional<Vec3> clip = e.m_20191_().m_82400_(pad).m_82371_(from, end);
            if (clip.isEmpty()) continue;
            // When the segment crosses several foes, the nearest entry point wins.
            double d = clip.get().m_82557_(from);
            if (d < hitDistance) {
                hitDistance = d;
                hit = e;
            }
        }

        // A foe takes priority over a block. It can only be found before the block hit, because
        // the segment ends there.
        if (hit != null) {
            owner.shotHits(kind(), hit, motion);
            this.m_146870_();
        } else if (block.m_6662_() != HitResult.Type.MISS) {
            // The flag is true only when the shot came down on a block's top face.
            owner.shotLands(kind(), end, block.m_82434_() == Direction.UP);
            this.m_146870_();
        } else {
            this.m_146884_(to);
            this.turnTo(motion);
        }
    }

    /** STREAK: run along the GROUND — follow the terrain (stairs/dips), burn foes adjacent. */
    private void runAlongTheGround(ServerLevel level, VioletSpiderEntity owner) {
        // Decrementing first means a run count of 18 moves 17 times, and a count of 1 ends without
        // moving.
        if (--runs <= 0) {
            this.m_146870_();
            return;
        }
        Vec3 next = this.m_20182_().m_82549_(this.m_20184_());
        Vec3 ground = groundAt(level, next);
        if (ground == null) {
            this.m_146870_(); // ran into a wall or off an edge
            return;
        }
        this.m_146884_(ground);
        level.m_8767_(VioletSpiderEntity.VENOM_DUST, ground.f_82479_, ground.f_82480_ + 0.15, ground.f_82481_,
                3, 0.25, 0.05, 0.25, 0);
        level.m_8767_(ParticleTypes.f_123763_, ground.f_82479_, ground.f_82480_ + 0.2, ground.f_82481_,
                2, 0.2, 0.1, 0.2, 0.02);
        // Any foe on the streak is burned on first contact only (once per victim).
        for (LivingEntity victim : level.m_6443_(LivingEntity.class,
                m_20191_().m_82377_(1.2, 1.5, 1.2), owner::isFoe)) {
            // Distance is measured horizontally within 1.3 and vertically within 1.8. The victim
            // is added to struck last, so foes out of range are not marked as burned.
            if (victim.m_20275_(ground.f_82479_, victim.m_20186_(), ground.f_82481_) < 1.3 * 1.3
                    && Math.abs(victim.m_20186_() - ground.f_82480_) < 1.8
                    && struck.add(victim.m_20148_())) {
                owner.streakBurns(victim, m_20184_());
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
        BlockPos base = BlockPos.m_274561_(at.f_82479_, at.f_82480_ + 0.5, at.f_82481_);
        // Checks one step up first and then down to two blocks, so stairs are climbed before dips
        // are taken.
        for (int dy = 1; dy >= -2; dy--) {
            BlockPos feet = base.m_6630_(dy);
            BlockState below = level.m_8055_(feet.m_7495_());
            if (!below.m_60812_(level, feet.m_7495_()).m_83281_()
                    && level.m_8055_(feet).m_60812_(level, feet).m_83281_()) {
                // Keeps x and z but snaps y to the top of the solid block.
                return new Vec3(at.f_82479_, feet.m_123342_(), at.f_82481_);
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
                if (this.f_19796_.m_188503_(2) == 0) {
                    m_9236_().m_7106_(VioletSpiderEntity.VENOM_DUST, at.f_82479_, at.f_82480_, at.f_82481_, 0, 0, 0);
                }
                if (this.f_19796_.m_188503_(4) == 0) {
                    m_9236_().m_7106_(ParticleTypes.f_123753_, at.f_82479_, at.f_82480_, at.f_82481_, 0, -0.05, 0);
                }
            }
            case WEB, TRACK -> {
                if (this.f_19796_.m_188503_(3) == 0) {
                    m_9236_().m_7106_(ParticleTypes.f_123754_, at.f_82479_, at.f_82480_, at.f_82481_, 0, 0, 0);
                }
            }
            default -> {}
        }
    }

    /** Shots never survive a save/restart. */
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
    protected void m_7378_(CompoundTag tag) {}

    @Override
    protected void m_7380_(CompoundTag tag) {}
}
