package com.elneren.wukong.entity;

import com.elneren.wukong.WukongConfig;
import com.elneren.wukong.client.ClientInput;
import com.elneren.wukong.item.Immobilize;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * The somersault cloud: a flying mount steered by the rider's look direction and movement input.
 * The rider stands on top of it. Movement is simulated by the controlling side, like a vanilla
 * boat.
 */
public class SomersaultCloudEntity extends Entity {
    /**
     * Only the constructor with f_46443_ false writes the configured speed, and m_8097_ seeds
     * 1.0F, so any other instance flies at 1.0 until the synced value arrives through
     * SynchedEntityData.
     */
    private static final EntityDataAccessor<Float> DATA_SPEED =
            SynchedEntityData.m_135353_(SomersaultCloudEntity.class, EntityDataSerializers.f_135029_);

    /** Ticks (0.5s) an unridden cloud lingers before puffing out. */
    private static final int UNRIDDEN_TICKS_BEFORE_VANISHING = 10;

    /** How long a hovering cloud waits for its summoner before giving up on the boarding. */
    private static final int BOARDING_TICKS = 60;

    /** How close a summoned player must be for the cloud to pull them on. */
    private static final double BOARDING_RANGE = 4.0D;
    /** How quickly the current velocity is blended toward the target each fly tick (0..1). */
    private static final double ACCELERATION = 0.15D;

    /** How far below a dismounting rider the ground is searched for. */
    private static final double MAX_DRIFT_DROP = 512.0D;

    /**
     * Counts ticks with no passengers; awaitBoarding, a successful boarding and any present rider
     * reset it to 0.
     */
    private int unriddenTicks;
    /** A player summoned onto this cloud who has not boarded yet. */
    @Nullable
    private Player boardingPlayer;

    public SomersaultCloudEntity(EntityType<? extends SomersaultCloudEntity> type, Level level) {
        super(type, level);
        this.m_20242_(true); // floats: no gravity
        if (!level.f_46443_) {
            this.f_19804_.m_135381_(DATA_SPEED, ((Double) WukongConfig.CLOUD_SPEED.get()).floatValue());
        }
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        this.tickLerp();

        // Only the controlling side simulates movement; otherwise the cloud just follows the
        // snapshots queued by m_6453_.
        if (this.m_6109_()) {
            this.fly();
        }

        if (this.m_9236_().f_46443_) {
            this.spawnTrail();
        } else if (this.m_20197_().isEmpty()) {
            if (this.boardingPlayer != null) {
                this.tickBoarding();
            }
            // A summoned cloud waits 60 ticks instead of 10. If tickBoarding has just forgotten
            // the player, patience drops to 10 this same tick, so a cloud already past 10 ticks
            // vanishes at once.
            int patience = this.boardingPlayer != null ? BOARDING_TICKS : UNRIDDEN_TICKS_BEFORE_VANISHING;
            // Passengers are checked again because tickBoarding may have mounted the player during
            // this tick.
            if (this.m_20197_().isEmpty() && ++this.unriddenTicks > patience) {
                this.vanish();
            }
        } else {
            // Any rider ends a pending summon and restarts the linger count for when they get off.
            this.boardingPlayer = null;
            this.unriddenTicks = 0;
        }
    }

    /** Summon a player onto this cloud: it waits for them to board. */
    public void awaitBoarding(Player player) {
        this.boardingPlayer = player;
        this.unriddenTicks = 0;
    }

    /** Whether this cloud is hovering for the given player to board. */
    public boolean isWaitingFor(Player player) {
        // Compares references, so only the exact Player passed to awaitBoarding matches; with no
        // summon pending, null matches.
        return this.boardingPlayer == player;
    }

    /** While it waits, the cloud pulls a ready, nearby summoned player onto itself. */
    private void tickBoarding() {
        Player player = this.boardingPlayer;
        // Any one of these drops the summon for good, and the cloud falls back to the 10-tick
        // linger. The range is compared squared: 4 blocks means 16.
        if (player == null || player.m_213877_() || !player.m_6084_() || player.m_5833_()
                || player.m_20159_() || player.m_9236_() != this.m_9236_()
                || player.m_20280_(this) > BOARDING_RANGE * BOARDING_RANGE) {
            this.boardingPlayer = null; // gone, riding, or out of the area — forget them
            return;
        }
        // Sneaking holds off the boarding; a failed mount keeps waiting.
        if (!player.m_6144_() && this.hasRoomFor(player) && player.m_7998_(this, true)) {
            this.boardingPlayer = null;
            this.unriddenTicks = 0;
        }
    }

    /** Whether standing on this cloud would fit the rider's standing box. */
    public boolean hasRoomFor(Entity rider) {
        // Tests the spot m_19956_ actually places the passenger, the cloud position raised by
        // m_6048_, so the check and the seat agree.
        AABB standing = rider.m_6972_(Pose.STANDING)
                .m_20384_(this.m_20185_(), this.m_20186_() + this.m_6048_(), this.m_20189_());
        return this.m_9236_().m_45756_(rider, standing);
    }

    /** Steer from the rider's look and movement input and accelerate toward the wanted velocity. */
    private void fly() {
        Vec3 motion = this.m_20184_();
        if (this.m_6688_() instanceof Player rider) {
            double speed = this.f_19804_.m_135370_(DATA_SPEED);
            Vec3 look = rider.m_20154_();
            // Strafe axis: perpendicular to the look, flattened onto the horizontal plane.
            Vec3 left = new Vec3(look.f_82481_, 0.0D, -look.f_82479_);
            // Below the 0.0001 threshold the axis is left as it is, so looking nearly straight up
            // or down makes strafing add almost nothing.
            if (left.m_82556_() > 0.0001D) {
                left = left.m_82541_();
            }
            // Built from the full look vector scaled by f_20902_, plus the horizontal axis scaled
            // by f_20900_ at 0.7 strength, all times speed. Looking level with f_20902_ 1 and
            // speed 1.0, the target has length 1.0.
            Vec3 wanted = look.m_82490_(rider.f_20902_)
                    .m_82549_(left.m_82490_(rider.f_20900_ * 0.7D))
                    .m_82490_(speed);
            // Holding jump lifts the cloud, unless the rider is bound.
            if (this.m_9236_().f_46443_ && ClientInput.isJumpHeld()
                    && !Immobilize.isBound(rider)) {
                wanted = wanted.m_82549_(new Vec3(0.0D, speed * 0.6D, 0.0D));
            }
            // Each tick keeps 85% of the old velocity and adds 15% of the target. Starting from
            // rest toward 1.0 this gives 0.15, 0.2775, 0.386, and about 0.80 after 10 ticks.
            motion = motion.m_82490_(1.0D - ACCELERATION).m_82549_(wanted.m_82490_(ACCELERATION));
            // Sweep with the rider's box too, so the rider can't be carried through walls or
            // ceilings.
            AABB both = this.m_20191_().m_82367_(rider.m_20191_());
            // Colliders are gathered over the union box stretched by the motion, so the motion is
            // cut wherever either the cloud or the rider would hit.
            motion = Entity.m_198894_(this, motion, both, this.m_9236_(),
                    this.m_9236_().m_183134_(this, both.m_82369_(motion)));
            float turn = Mth.m_14177_(rider.m_146908_() - this.m_146908_());
            this.m_146922_(this.m_146908_() + turn);
        } else {
            // At 0.8 per tick, a speed of 1.0 falls below 0.1 after 11 ticks.
            motion = motion.m_82490_(0.8D); // rider gone: coast to a stop
        }
        this.m_20256_(motion);
        this.m_6478_(MoverType.SELF, motion);
    }

    private void spawnTrail() {
        double dx = this.m_20185_() - this.f_19854_;
        double dy = this.m_20186_() - this.f_19855_;
        double dz = this.m_20189_() - this.f_19856_;
        // 0.0025 is compared with the squared displacement, so the threshold is 0.05 blocks per
        // tick.
        boolean moving = dx * dx + dy * dy + dz * dz > 0.0025D;
        if (moving || this.f_19796_.m_188503_(4) == 0) {
            // Puffs spawn 1.5 steps behind the cloud and drift back at 20% of the step, so the
            // trail streams opposite to travel.
            this.m_9236_().m_7106_(ParticleTypes.f_123796_,
                    this.m_20185_() - dx * 1.5D + (this.f_19796_.m_188500_() - 0.5D) * this.m_20205_(),
                    this.m_20186_() + this.f_19796_.m_188500_() * 0.3D,
                    this.m_20189_() - dz * 1.5D + (this.f_19796_.m_188500_() - 0.5D) * this.m_20205_(),
                    -dx * 0.2D, 0.0D, -dz * 0.2D);
        }
        if (this.f_19796_.m_188503_(6) == 0) {
            // An occasional wisp rising from around the cloud.
            this.m_9236_().m_7106_(ParticleTypes.f_123810_,
                    this.m_20208_(0.8D), this.m_20186_() + 0.2D, this.m_20262_(0.8D),
                    0.0D, 0.01D, 0.0D);
        }
    }

    /** Puff out in a burst of particles and discard. */
    public void vanish() {
        // The burst is only sent from a ServerLevel; elsewhere vanish only plays the sound and
        // discards.
        if (this.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(ParticleTypes.f_123796_,
                    this.m_20185_(), this.m_20186_() + 0.25D, this.m_20189_(),
                    30, 0.7D, 0.2D, 0.7D, 0.03D);
        }
        this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                SoundEvents.f_11937_, SoundSource.NEUTRAL, 0.4F, 1.8F);
        this.m_146870_();
    }

    // ---- Steering ----

    @Override
    @Nullable
    public LivingEntity m_6688_() {
        // Only a Player first passenger steers; any other passenger gives null, and fly() then
        // coasts.
        return this.m_146895_() instanceof Player player ? player : null;
    }

    protected boolean m_7310_(Entity passenger) {
        // One seat: a passenger is accepted only while there is none.
        return this.m_20197_().isEmpty();
    }

    /** The rider stands near the top of the cloud's box. */
    public double m_6048_() {
        // 0.9 of m_20206_; for a height of 0.5, the rider's feet sit 0.45 above the cloud
        // position.
        return this.m_20206_() * 0.9;
    }

    protected void m_19956_(Entity passenger, Entity.MoveFunction move) {
        if (this.m_20363_(passenger)) {
            move.m_20372_(passenger, this.m_20185_(), this.m_20186_() + this.m_6048_(), this.m_20189_());
        }
    }

    public boolean shouldRiderSit() {
        return false;
    }

    /** On dismount, give the rider slow falling long enough to reach the ground below: a
     *  100-tick base plus one tick per 0.45 blocks of drop, capped at 2400 ticks. */
    @Override
    protected void m_20351_(Entity passenger) {
        super.m_20351_(passenger);
        if (!this.m_9236_().f_46443_ && passenger instanceof LivingEntity living) {
            Vec3 from = living.m_20182_();
            BlockHitResult hit = this.m_9236_().m_45547_(new ClipContext(from,
                    from.m_82492_(0.0D, MAX_DRIFT_DROP, 0.0D),
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.ANY, living));
            double drop = from.f_82480_ - hit.m_82450_().f_82480_;
            // Example: a 90-block drop gives 100 + 200 = 300 ticks. The search reaches down 512
            // blocks, so the drop is never more than 512, which gives 1238 ticks.
            int ticks = Mth.m_14045_(100 + Mth.m_14165_(drop / 0.45D), 100, 2400);
            living.m_7292_(new MobEffectInstance(MobEffects.f_19591_, ticks, 0, false, false, true));
        }
    }

    public InteractionResult m_6096_(Player player, InteractionHand hand) {
        // Declines if sneaking, already ridden, held for a different summoned player, or out of
        // room; the summoned player can still board by hand.
        if (player.m_36341_() || !this.m_20197_().isEmpty()
                || (this.boardingPlayer != null && this.boardingPlayer != player)
                || !this.hasRoomFor(player)) {
            return InteractionResult.PASS;
        }
        if (!this.m_9236_().f_46443_) {
            // The server performs the mount; the other side answers SUCCESS without mounting.
            return player.m_20329_(this) ? InteractionResult.CONSUME : InteractionResult.PASS;
        }
        return InteractionResult.SUCCESS;
    }

    // ---- Movement sync: just lerp to the latest snapshot. ----

    private int lerpSteps;
    private double lerpX;
    private double lerpY;
    private double lerpZ;
    private double lerpYRot;

    @Override
    public void m_6453_(double x, double y, double z, float yRot, float xRot,
                        int interpolationSteps, boolean teleport) {
        this.lerpX = x;
        this.lerpY = y;
        this.lerpZ = z;
        this.lerpYRot = yRot;
        // Always interpolates over 3 steps; interpolationSteps and teleport are not used.
        this.lerpSteps = 3;
    }

    private void tickLerp() {
        if (this.m_6109_()) {
            // The controlling side owns the position: drop any pending interpolation and resync
            // the packet position base.
            this.lerpSteps = 0;
            this.m_217006_(this.m_20185_(), this.m_20186_(), this.m_20189_());
        }
        if (this.lerpSteps > 0) {
            // Each step covers 1/lerpSteps of the remaining gap (1/3, then 1/2, then all of it),
            // so the snapshot is reached exactly after 3 ticks.
            double x = this.m_20185_() + (this.lerpX - this.m_20185_()) / this.lerpSteps;
            double y = this.m_20186_() + (this.lerpY - this.m_20186_()) / this.lerpSteps;
            double z = this.m_20189_() + (this.lerpZ - this.m_20189_()) / this.lerpSteps;
            this.m_146922_(this.m_146908_() + (float) Mth.m_14175_(this.lerpYRot - this.m_146908_())
                    / this.lerpSteps);
            this.lerpSteps--;
            this.m_6034_(x, y, z);
            this.m_19915_(this.m_146908_(), this.m_146909_());
        }
    }

    // ---- Inert ----

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        return false; // it's a mount surface, not a target
    }

    protected void m_7840_(double y, boolean onGround, BlockState state, BlockPos pos) {
        this.m_183634_();
    }

    public boolean m_142535_(float distance, float multiplier, DamageSource source) {
        return false;
    }

    @Override
    public boolean m_6087_() {
        return !this.m_213877_();
    }

    public boolean m_5829_() {
        return false;
    }

    public boolean m_6094_() {
        return false;
    }

    /** Render culling box, padded beyond the hitbox. */
    public AABB m_6921_() {
        return this.m_20191_().m_82377_(1.0D, 0.75D, 1.0D);
    }

    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_SPEED, 1.0F);
    }

    /**
     * Nothing is saved. After a load the constructor reads the speed from config again, and the
     * summon and linger counter start empty.
     */
    protected void m_7378_(CompoundTag tag) {
    }

    protected void m_7380_(CompoundTag tag) {
    }

    public Packet<ClientGamePacketListener> m_5654_() {
        return new ClientboundAddEntityPacket(this);
    }
}
