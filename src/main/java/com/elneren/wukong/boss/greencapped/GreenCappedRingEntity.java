package com.elneren.wukong.boss.greencapped;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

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
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * A ring thrown by the Green-Capped boss, in one of three modes (fly, roll, wheel). It runs one or
 * more charges along the ground, striking each foe in its path once per charge, then returns to its
 * owner. It is discarded when the owner is gone or after 400 ticks.
 */
public class GreenCappedRingEntity extends Entity {

    /** A single charge, then the ring returns. */
    public static final int FLY = 0;
    /** Several charges along the ground. */
    public static final int ROLL = 1;
    /** The large, always burning wheel. */
    public static final int WHEEL = 2;

    /** The ring's radius. */
    public static final float RING_RADIUS = 0.78F;
    /** The wheel's radius. */
    public static final float WHEEL_RADIUS = 1.45F;

    /** Charges in one ROLL throw. */
    public static final int ROLL_CHARGES = 5;
    /** Charges in one WHEEL throw. */
    public static final int WHEEL_CHARGES = 3;

    /**
     * Mode, burning and returning are synced because the client reads them for spin, size and
     * flames. The other fields are server-only.
     */
    private static final EntityDataAccessor<Integer> DATA_MODE =
            SynchedEntityData.m_135353_(GreenCappedRingEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> DATA_BURNING =
            SynchedEntityData.m_135353_(GreenCappedRingEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> DATA_RETURNING =
            SynchedEntityData.m_135353_(GreenCappedRingEntity.class, EntityDataSerializers.f_135035_);

    @Nullable
    private UUID ownerId;
    /** Ticks before the ring starts its run. */
    private int wait;
    /** Charges left in this throw (ROLL: {@value #ROLL_CHARGES}, WHEEL: {@value #WHEEL_CHARGES}). */
    private int chargesLeft;
    /** Ticks into the current charge. */
    private int chargeTicks;
    /** How long this charge runs. */
    private int chargeLength;
    /** Ticks into the current turn between charges. */
    private boolean turning;
    /**
     * Counts up to 11 ticks (7 for the wheel) before the next charge. A fresh ROLL or WHEEL throw
     * starts at 4, so its first turn is shorter.
     */
    private int turnTicks;
    private Vec3 dir = new Vec3(0, 0, 1);
    private Vec3 lastFlame = Vec3.f_82478_;
    /** Entities struck this charge; each is hit once per charge. */
    private final Set<UUID> struck = new HashSet<>();

    /** Client-side spin angle for rendering. */
    public float spin;
    public float spinO;

    public GreenCappedRingEntity(EntityType<? extends GreenCappedRingEntity> type, Level level) {
        super(type, level);
        this.m_274367_(1.0F);
    }

    /** Spawns a thrown ring; returns null if it couldn't be created. */
    @Nullable
    public static GreenCappedRingEntity launch(ServerLevel level, GreenCappedEntity sage, int mode,
            Vec3 origin, Vec3 dir, boolean burning, int wait) {
        GreenCappedRingEntity ring = GreenCappedRegistry.RING.get().m_20615_(level);
        if (ring == null) return null;
        Vec3 flat = new Vec3(dir.f_82479_, 0.0D, dir.f_82481_);
        // Only the horizontal part of the throw counts. If it is nearly vertical (squared length
        // under 1E-4, so under 0.01 flat), the owner's facing is used instead.
        ring.dir = flat.m_82556_() < 1E-4D ? sage.facing() : flat.m_82541_();
        float yaw = (float) (Mth.m_14136_(ring.dir.f_82481_, ring.dir.f_82479_) * (180.0D / Math.PI)) - 90.0F;
        Vec3 spawn = origin;
        if (mode == FLY || mode == ROLL) {
            // Flying and rolling rings start on the ground below the throw point.
            Vec3 ground = sage.groundAt(origin);
            if (ground != null) spawn = ground;
        }
        ring.m_7678_(spawn.f_82479_, spawn.f_82480_, spawn.f_82481_, yaw, 0.0F);
        ring.ownerId = sage.m_20148_();
        ring.f_19804_.m_135381_(DATA_MODE, mode);
        // The wheel always burns.
        ring.f_19804_.m_135381_(DATA_BURNING, burning || mode == WHEEL);
        // Size depends on radius(), which depends on the mode just set.
        ring.m_6210_();
        ring.wait = wait;
        // FLY gets one charge, ROLL five, WHEEL three.
        ring.chargesLeft = mode == ROLL ? ROLL_CHARGES : (mode == WHEEL ? WHEEL_CHARGES : 1);
        // The first flame comes only after the ring has moved a block from its spawn.
        ring.lastFlame = spawn;
        ring.turning = mode != FLY;
        // A fly ring charges at once; the others turn toward the target first.
        ring.turnTicks = mode == FLY ? 0 : 4;
        // FLY skips beginCharge, so it runs 12 ticks straight along the throw, 12 × 0.7 = 8.4
        // blocks. The other modes get their length when their first turn ends.
        if (mode == FLY) ring.chargeLength = 12;
        level.m_7967_(ring);
        return ring;
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_MODE, FLY);
        this.f_19804_.m_135372_(DATA_BURNING, false);
        this.f_19804_.m_135372_(DATA_RETURNING, false);
    }

    @Override
    public void m_7350_(EntityDataAccessor<?> key) {
        super.m_7350_(key);
        if (DATA_MODE.equals(key)) this.m_6210_(); // The bounding box follows the ring shape.
    }

    public int getMode() {
        return this.f_19804_.m_135370_(DATA_MODE);
    }

    public boolean isBurning() {
        return this.f_19804_.m_135370_(DATA_BURNING);
    }

    public boolean isReturning() {
        return this.f_19804_.m_135370_(DATA_RETURNING);
    }

    public float radius() {
        return getMode() == WHEEL ? WHEEL_RADIUS : RING_RADIUS;
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        float r = radius();
        // Ring: 0.78 gives 1.092 wide, 1.56 high. Wheel: 1.45 gives 2.03 wide, 2.9 high.
        return EntityDimensions.m_20395_(r * 1.4F, r * 2.0F);
    }

    public boolean isOwnedBy(Entity entity) {
        // A ring without an owner id is owned by no one.
        return entity.m_20148_().equals(this.ownerId);
    }

    @Nullable
    private GreenCappedEntity owner() {
        // Resolves only on the server and only to a live owner. Elsewhere it is null, and the ring
        // is discarded.
        if (this.ownerId != null && this.m_9236_() instanceof ServerLevel level
                && level.m_8791_(this.ownerId) instanceof GreenCappedEntity sage && sage.m_6084_()) {
            return sage;
        }
        return null;
    }

    /** Calls the ring back to its owner. */
    public void recall() {
        this.f_19804_.m_135381_(DATA_RETURNING, true);
        // A returning ring passes through blocks and ignores gravity.
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().f_46443_) {
            this.spinO = this.spin;
            double speed = Math.hypot(this.m_20185_() - this.f_19854_,
                    this.m_20189_() - this.f_19856_);
            // Distance rolled over radius, plus a base rate. A ring moving 0.7 a tick at radius
            // 0.78 turns about 0.9 per tick.
            this.spin += (float) (speed / radius()) + (this.isReturning() || this.wait > 0 ? 0.5F : 0.05F);
            if (this.isBurning() && this.f_19796_.m_188503_(2) == 0) {
                this.m_9236_().m_7106_(ParticleTypes.f_123744_,
                        this.m_20185_() + (this.f_19796_.m_188500_() - 0.5D) * radius(),
                        this.m_20186_() + this.f_19796_.m_188500_() * radius() * 2.0D,
                        this.m_20189_() + (this.f_19796_.m_188500_() - 0.5D) * radius(),
                        0.0D, 0.03D, 0.0D);
            }
            return;
        }
        ServerLevel level = (ServerLevel) this.m_9236_();
        GreenCappedEntity sage = owner();
        if (sage == null || this.f_19797_ > 400) {
            this.m_146870_(); // No living owner, or the ring has been out too long.
            return;
        }
        if (this.isReturning()) {
            // Home toward a point beside the owner's body and vanish on arrival.
            Vec3 home = sage.bodyPoint(-0.5D, 0.6D, 0.4D);
            Vec3 to = home.m_82546_(this.m_20182_());
            double homing = getMode() == WHEEL ? 1.2D : 0.8D;
            // Arrival distance exceeds one step by 0.3, so the ring can't overshoot and oscillate
            // around the point. A ring 1.0 away (step 0.8) vanishes.
            if (to.m_82553_() <= homing + 0.3D) {
                level.m_6263_(null, sage.m_20185_(), sage.m_20186_(), sage.m_20189_(),
                        SoundEvents.f_11677_, SoundSource.HOSTILE, 1.0F, 0.7F);
                this.m_146870_();
                return;
            }
            this.m_20256_(to.m_82541_().m_82490_(homing));
            // Position is set directly, with no collision, matching the pass-through set in
            // recall.
            this.m_6034_(this.m_20185_() + this.m_20184_().f_82479_,
                    this.m_20186_() + this.m_20184_().f_82480_,
                    this.m_20189_() + this.m_20184_().f_82481_);
            return;
        }
        if (this.wait > 0) {
            this.wait--;
            this.m_20256_(Vec3.f_82478_);
            // Checked after the decrement, so particles come every third tick.
            if (this.getMode() == WHEEL && this.wait % 3 == 0) {
                // Winding up: particles around the waiting wheel.
                level.m_8767_(ParticleTypes.f_123744_, this.m_20185_(), this.m_20186_() + radius(),
                        this.m_20189_(), 8, 0.4D, radius() * 0.6D, 0.4D, 0.06D);
            }
            // The sound marks the last waiting tick; the run starts next tick.
            if (this.wait == 0) {
                level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                        SoundEvents.f_11874_, SoundSource.HOSTILE, 1.4F, 0.7F);
            }
            return;
        }
        LivingEntity target = sage.m_5448_();
        if (this.turning) {
            // Turning between charges: slowing down and falling until the next charge starts.
            this.turnTicks++;
            Vec3 m = this.m_20184_();
            // Horizontal speed halves each tick while gravity of 0.08 keeps pulling down.
            this.m_20334_(m.f_82479_ * 0.5D, m.f_82480_ - 0.08D, m.f_82481_ * 0.5D);
            this.m_6478_(MoverType.SELF, this.m_20184_());
            int turn = this.getMode() == WHEEL ? 7 : 11;
            if (this.turnTicks >= turn) {
                // The target may be null; beginCharge then keeps the current direction.
                this.beginCharge(target);
            }
            return;
        }
        this.chargeTicks++;
        double speed = speed();
        // Horizontal speed is reset every tick from dir; only the vertical part carries over and
        // gains gravity.
        this.m_20334_(this.dir.f_82479_ * speed, this.m_20184_().f_82480_ - 0.08D,
                this.dir.f_82481_ * speed);
        this.m_6478_(MoverType.SELF, this.m_20184_());
        // Clears vertical speed on the ground so gravity doesn't build up across the charge.
        if (this.m_20096_()) this.m_20256_(this.m_20184_().m_82542_(1.0D, 0.0D, 1.0D));
        float yaw = (float) (Mth.m_14136_(this.dir.f_82481_, this.dir.f_82479_) * (180.0D / Math.PI))
                - 90.0F;
        this.m_146922_(yaw);
        // Each foe in the ring's path is struck once per charge.
        float blade = this.getMode() == WHEEL ? 1.1F : (this.getMode() == ROLL ? 0.8F : 0.9F);
        for (LivingEntity foe : level.m_6443_(LivingEntity.class,
                this.m_20191_().m_82377_(0.4D, 0.3D, 0.4D), sage::isFoe)) {
            // add is false for an id already present, so a foe is hit once until beginCharge
            // clears the set. A FLY ring never clears it, having one charge.
            if (this.struck.add(foe.m_20148_())) {
                sage.burn(foe, blade, this.dir, this.getMode() == WHEEL ? 1.0D : 0.6D,
                        this.getMode() == WHEEL ? 0.45D : 0.2D, this.isBurning() ? 4 : 0);
            }
        }
        // A burning ring leaves a trail of flames behind it.
        if (this.isBurning() && this.m_20182_().m_82557_(this.lastFlame) > 1.0D) {
            this.lastFlame = this.m_20182_();
            GreenCappedFlameEntity.light(level, sage, this.m_20182_(),
                    this.getMode() == WHEEL ? 70 : 50);
        }
        if (this.chargeTicks % 5 == 0) {
            level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    this.isBurning() ? SoundEvents.f_11936_ : SoundEvents.f_11998_,
                    SoundSource.HOSTILE,
                    0.9F, 0.7F);
        }
        // A charge ends at its full length or against a wall; then turn for the next, or return.
        if (this.chargeTicks >= this.chargeLength || (this.chargeTicks > 2 && this.f_19862_)) {
            this.chargesLeft--;
            // FLY returns after its one charge whatever chargesLeft says.
            if (this.getMode() == FLY) {
                this.recall();
            } else if (this.chargesLeft <= 0) {
                this.recall();
            } else {
                this.turning = true;
                // Later turns start from 0, so they last the full 11 or 7 ticks.
                this.turnTicks = 0;
            }
        }
    }

    /** How fast each mode runs along the ground. */
    private double speed() {
        return switch (getMode()) {
            case ROLL -> 0.55D;
            case WHEEL -> 0.8D;
            default -> 0.7D;
        };
    }

    /**
     * Starts the next charge: aimed at the target (or straight on without one), running a few
     * blocks past it, clamped to between 5 and 16 blocks.
     */
    private void beginCharge(@Nullable LivingEntity target) {
        // Aim is flat. Without a target, aim is the unit direction, so length is 1 and reach
        // clamps to 5.
        Vec3 aim = target == null ? this.dir
                : new Vec3(target.m_20185_() - this.m_20185_(), 0.0D, target.m_20189_() - this.m_20189_());
        double length = aim.m_82553_();
        // A target almost directly above or below keeps the old direction rather than normalizing
        // a near-zero vector.
        if (length > 1.0E-3D) this.dir = aim.m_82541_();
        double reach = Mth.m_14008_(length + (getMode() == ROLL ? 2.5D : 3.5D), 5.0D, 16.0D);
        // Turns reach into ticks at the mode's speed. A ROLL target 6 away gives 8.5 / 0.55, about
        // 15.5 ticks; the wheel's 16-block cap is 20 ticks.
        this.chargeLength = Mth.m_14165_(reach / speed());
        this.chargeTicks = 0;
        this.turning = false;
        // Lets each new charge strike the same foes again.
        this.struck.clear();
        this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                SoundEvents.f_11705_, SoundSource.HOSTILE, 1.0F, 0.8F + this.f_19796_.m_188501_() * 0.2F);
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
    public boolean m_6783_(double dist) {
        // dist is compared against 96 squared, so the ring renders out to 96 blocks.
        return dist < 96.0D * 96.0D;
    }

    /**
     * Nothing is saved, so a reloaded ring has no owner id and is discarded on its first server
     * tick.
     */
    @Override
    protected void m_7378_(CompoundTag tag) {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
    }
}
