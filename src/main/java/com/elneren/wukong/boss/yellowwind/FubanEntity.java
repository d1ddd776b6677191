/*
 * Runs a timed slab attack: the server spawns the slab below ground near a target, raises it,
 * glides it above the target, drops it, and deals a ring of damage where it lands. Spawning goes
 * through raise, which records the owner, target and start point; each server tick then moves the
 * slab through four stages in order (rising, hanging, falling, landed) and removes it once landed
 * time runs out or its owner is gone. Only the server moves the slab. The stage is synced so both
 * sides can note when it changed, which stageAge exposes for rendering.
 */
package com.elneren.wukong.boss.yellowwind;

import com.elneren.wukong.entity.ShockwaveEntity;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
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
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Fuban, the sage's slab. It rises out of the ground, glides over to hang above
 * the target, and then drops straight down, hurting and knocking up the foes in
 * a ring around where it lands. Synced position; the client just renders what
 * the server advances.
 */
public class FubanEntity extends Entity {

    /** Phases, held in the synced stage datum. */
    public static final int RISING = 0;
    public static final int HANGING = 1;
    public static final int FALLING = 2;
    public static final int LANDED = 3;

    public static final int RISE_TICKS = 32;
    public static final int HANG_TICKS = 24;
    /** Ticks it lies on the ground before it despawns. */
    public static final int CRUMBLE_TICKS = 34;
    /** Height above the start and aim points that the slab travels at. */
    public static final double HEIGHT_ABOVE = 9.0;

    /** Radius of the crater / strike ring. */
    public static final double RADIUS = 4.5;

    /**
     * Synced stage value; a change to it reaches clients and resets stageStart through the
     * data-update callback below.
     */
    private static final EntityDataAccessor<Integer> DATA_STAGE =
            SynchedEntityData.<Integer>m_135353_(FubanEntity.class, EntityDataSerializers.f_135028_);

    /**
     * Set only by raise and not stored in save data; the tick removes the slab if it is null or
     * dead, so impact can use it without a null check.
     */
    @Nullable
    private YellowWindSageEntity owner;
    @Nullable
    private UUID targetId;

    /**
     * Spawn point three blocks below the found ground; rising starts here and climbs HEIGHT_ABOVE
     * straight up from it.
     */
    private Vec3 from = Vec3.f_82478_;
    /** The aim point the slab moves over (follows the target while it rises and hangs). */
    private Vec3 aim = Vec3.f_82478_;

    /**
     * Reset to 0 by setStage and incremented only in the server part of the tick, before the stage
     * switch, so the first tick of each stage sees 1.
     */
    private int stageTicks;
    /**
     * Downward step per tick while falling; seeded to 0.25 when hanging ends.
     */
    private double fallSpeed;

    /** Tick count when the current stage began, as seen by this side; used by the renderer. */
    private int stageStart;

    public FubanEntity(EntityType<? extends FubanEntity> type, Level level) {
        super(type, level);
        // These flags and no-gravity keep the slab exactly where the tick places it, with no
        // physics or gravity adding motion.
        this.f_19794_ = true;
        this.f_19811_ = true;
        this.m_20242_(true);
    }

    /**
     * Sets the position, yaw, owner, target id, start point and first aim point before the entity
     * is added, so its first tick already has everything it needs.
     */
    public static FubanEntity raise(ServerLevel level, YellowWindSageEntity owner, Vec3 at, LivingEntity target) {
        FubanEntity fuban = (FubanEntity) YellowWindRegistry.FUBAN.get().m_20615_(level);
        Double ground = SandTridentEntity.ground(level, at.f_82479_, at.f_82481_, at.f_82480_);
        // If no ground height is found, the requested height is used instead; either way the slab
        // starts 3 blocks under it and rises out.
        double y = (ground == null ? at.f_82480_ : ground) - 3.0;
        Vec3 start = new Vec3(at.f_82479_, y, at.f_82481_);
        // Yaw from the spawn point toward the target's horizontal position, with 90 degrees
        // subtracted; the same formula is used in face.
        float yaw = (float) (Mth.m_14136_(target.m_20189_() - at.f_82481_,
                target.m_20185_() - at.f_82479_) * 57.2957763671875) - 90.0F;
        fuban.m_7678_(start.f_82479_, start.f_82480_, start.f_82481_, yaw, 0.0F);
        fuban.owner = owner;
        fuban.targetId = target.m_20148_();
        fuban.from = start;
        // The first aim point is the target's position at spawn; the tick refreshes it later while
        // a live target is found.
        fuban.aim = target.m_20182_();
        level.m_7967_(fuban);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_,
                SoundEvents.f_12331_, SoundSource.HOSTILE, 3.0F, 0.4F);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_,
                SoundEvents.f_12363_, SoundSource.HOSTILE, 1.5F, 0.4F);
        return fuban;
    }

    public int stage() {
        return this.f_19804_.m_135370_(DATA_STAGE);
    }

    private void setStage(int stage) {
        this.f_19804_.m_135381_(DATA_STAGE, stage);
        // Resetting here ties every stage's timer to the moment it began; anything a new stage
        // needs, such as fallSpeed, must be set before or right after this call.
        this.stageTicks = 0;
    }

    /** Whether the slab has come down onto the ground. */
    public boolean hasLanded() {
        return stage() == LANDED;
    }

    /** Ticks it has lain on the ground, or {@code -1} while it is still in the air. */
    public int ticksSinceLanding() {
        // stageTicks is only advanced on the server, so this count is only kept there.
        return hasLanded() ? this.stageTicks : -1;
    }

    /** Ticks since the current stage began, interpolated by the partial tick. */
    public float stageAge(float partialTick) {
        // For example, 10 ticks after the stage changed, with partial tick 0.5, this returns 10.5.
        return this.f_19797_ - this.stageStart + partialTick;
    }

    @Override
    public void m_7350_(EntityDataAccessor<?> key) {
        super.m_7350_(key);
        // Runs when the stage value is set or received, so each side records its own tick count at
        // the stage change.
        if (DATA_STAGE.equals(key)) this.stageStart = this.f_19797_;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Clients stop here; they only receive the position and stage from the server.
        if (!(this.m_9236_() instanceof ServerLevel level)) return;
        // The slab cannot act without its owner, because impact needs it for the foe filter,
        // damage source and shockwave.
        if (this.owner == null || !this.owner.m_6084_()) {
            this.m_146870_();
            return;
        }

        // A target that is missing, not living or dead counts as no target, and the aim point then
        // stays where it was last set.
        LivingEntity target = this.targetId != null
                && level.m_8791_(this.targetId) instanceof LivingEntity t && t.m_6084_()
                ? t : null;
        // The aim follows the target only while rising or hanging; once the slab falls, it comes
        // straight down at its current x and z.
        if (target != null && stage() <= HANGING) this.aim = target.m_20182_();

        this.stageTicks++;
        BlockParticleOption sand = new BlockParticleOption(ParticleTypes.f_123814_,
                Blocks.f_49992_.m_49966_());

        switch (stage()) {
            /* Rising straight out of the ground, then gliding over to hang above the aim point. */
            case RISING -> {
                // Progress through the rise, capped at 1: tick 16 of 32 gives 0.5.
                double t = Math.min(1.0, this.stageTicks / (double) RISE_TICKS);
                Vec3 feet = this.from.m_82520_(0, HEIGHT_ABOVE, 0);
                Vec3 top = this.aim.m_82520_(0, HEIGHT_ABOVE, 0);
                // Below t 0.4 (ticks 1 to 12) it eases out straight upward: at tick 6, t is 0.1875
                // and the fraction is 1 - (1 - 0.46875)² ≈ 0.72. After that it moves to the point
                // above the aim along a smoothstep: at tick 16, s ≈ 0.167 and the fraction is
                // about 0.074; at tick 32 it reaches the top.
                Vec3 pos = (t < 0.4)
                        ? this.from.m_165921_(feet, 1 - (1 - t / 0.4) * (1 - t / 0.4))
                        : feet.m_165921_(top, ((t - 0.4) / 0.6)
                                * ((t - 0.4) / 0.6)
                                * (3 - 2 * ((t - 0.4) / 0.6)));
                this.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
                face(this.aim);

                // Ground bursts on even ticks below 14, that is ticks 2 to 12, six bursts in all.
                if (this.stageTicks < 14 && this.stageTicks % 2 == 0) {
                    level.m_8767_(sand, this.from.f_82479_, this.from.f_82480_ + 3.2, this.from.f_82481_,
                            30, 2.2, 1.0, 2.2, 0.0);
                    level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_,
                            Blocks.f_49992_.m_49966_()), this.from.f_82479_,
                            this.from.f_82480_ + 3.2, this.from.f_82481_, 20, 2.0, 0.4, 2.0, 0.2);
                }
                if (this.stageTicks >= RISE_TICKS) setStage(HANGING);
            }

            /* Hanging above the aim point, marking the strike ring on the ground. */
            case HANGING -> {
                Vec3 top = this.aim.m_82520_(0, HEIGHT_ABOVE, 0);
                // Each tick closes 12% of the gap to the point above the aim, so it follows a
                // moving aim smoothly; after 24 ticks about 0.88^24 ≈ 4.6% of the starting gap is
                // left.
                Vec3 hang = this.m_20182_().m_165921_(top, 0.12);
                this.m_6034_(hang.f_82479_, hang.f_82480_, hang.f_82481_);
                markGround(level);

                if (this.stageTicks % 3 == 0) {
                    level.m_8767_(sand, this.m_20185_(), this.m_20186_() + 0.5, this.m_20189_(),
                            10, 2.0, 0.6, 2.0, 0.0);
                }
                // The fall speed is seeded before the stage changes, so the first falling tick
                // steps by 0.25 + 0.12 = 0.37.
                if (this.stageTicks >= HANG_TICKS) {
                    this.fallSpeed = 0.25;
                    setStage(FALLING);
                    level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                            SoundEvents.f_11886_, SoundSource.HOSTILE, 1.5F, 0.4F);
                }
            }

            /* Falling straight down, accelerating. */
            case FALLING -> {
                // Speed grows by 0.12 each tick up to 1.6, giving 0.37, 0.49, 0.61 and so on; the
                // cap is reached on the twelfth falling tick.
                this.fallSpeed = Math.min(1.6, this.fallSpeed + 0.12);
                double ground = groundBelow(level);
                double y = this.m_20186_() - this.fallSpeed;
                markGround(level);
                // A step that would pass the ground snaps the slab onto it, so impact runs at the
                // landing height and only once.
                if (y <= ground) {
                    this.m_6034_(this.m_20185_(), ground, this.m_20189_());
                    impact(level);
                    setStage(LANDED);
                } else {
                    this.m_6034_(this.m_20185_(), y, this.m_20189_());
                }
            }

            /* Lying in its crater, sinking slowly. */
            case LANDED -> {
                // Sinks 0.06 per tick, about 2 blocks over the 34 landed ticks.
                this.m_6034_(this.m_20185_(), this.m_20186_() - 0.06, this.m_20189_());
                if (this.stageTicks % 2 == 0) {
                    level.m_8767_(sand, this.m_20185_(), this.m_20186_() + 1.5, this.m_20189_(),
                            18, 2.4, 1.0, 2.4, 0.0);
                }
                if (this.stageTicks >= CRUMBLE_TICKS) this.m_146870_();
            }

            // Any other stage value removes the slab.
            default -> this.m_146870_();
        }
    }

    private void face(Vec3 at) {
        float yaw = (float) (Mth.m_14136_(at.f_82481_ - this.m_20189_(),
                at.f_82479_ - this.m_20185_()) * 57.2957763671875) - 90.0F;
        double dx = at.f_82479_ - this.m_20185_();
        double dz = at.f_82481_ - this.m_20189_();
        // The yaw changes only when the aim is more than 1 block away horizontally, so the facing
        // holds steady once the slab is nearly above it.
        if (dx * dx + dz * dz > 1.0) this.m_146922_(yaw);
    }

    private void markGround(ServerLevel level) {
        // Runs on even stage ticks only, halving the particle count.
        if (this.stageTicks % 2 != 0) return;
        double ground = groundBelow(level);
        for (int i = 0; i < 20; i++) {
            // Twenty points spaced evenly around the circle; the tickCount term turns the ring a
            // little each time it is drawn.
            double a = i * 6.2831855F / 20.0F + this.f_19797_ * 0.05;
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123814_,
                    Blocks.f_49992_.m_49966_()), this.m_20185_() + java.lang.Math.cos(a) * RADIUS,
                    ground + 0.15, this.m_20189_() + java.lang.Math.sin(a) * RADIUS, 1, 0.05, 0.0, 0.05, 0.0);
        }
    }

    /**
     * The top of the first solid block beneath the slab — its landing height — or the
     * aim point's height if none is found within 40 blocks.
     */
    public double groundBelow(Level level) {
        // Starts at the block containing the slab and walks down one block per step, checking at
        // most 40 blocks.
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(
                Mth.m_14107_(this.m_20185_()), Mth.m_14107_(this.m_20186_()),
                Mth.m_14107_(this.m_20189_()));
        for (int i = 0; i < 40; i++) {
            BlockState state = level.m_8055_(pos);
            // The first block with a non-empty collision shape counts as ground; its top is its y
            // plus 1, so a slab at y 70.4 over a solid block at 64 lands at 65.0.
            if (!state.m_60812_(level, pos).m_83281_()) return pos.m_123342_() + 1.0;
            pos.m_122184_(0, -1, 0);
        }
        // If nothing solid is found within 40 blocks, the aim point's height is used as the
        // ground.
        return this.aim.f_82480_;
    }

    private void impact(ServerLevel level) {
        float damage = (float) YellowWindConfig.fubanDamage();
        // A box reaching RADIUS + 0.5 out and 3 up and down gathers candidates; only entities the
        // owner counts as foes are kept.
        AABB box = new AABB(this.m_20182_(), this.m_20182_()).m_82377_(RADIUS + 0.5, 3.0, RADIUS + 0.5);
        for (LivingEntity entity : level.m_6443_(LivingEntity.class, box, owner::isFoe)) {
            // Measured with the entity's own y, so this distance is horizontal only.
            double dist = java.lang.Math.sqrt(entity.m_20275_(this.m_20185_(), entity.m_20186_(), this.m_20189_()));
            // Half the entity's width widens the ring: an entity 0.6 wide is hit up to 4.8 blocks
            // from the centre.
            if (dist > RADIUS + entity.m_20205_() * 0.5) continue;
            // Knockback and lift apply only when the damage actually lands.
            if (entity.m_6469_(owner.blowSource(), damage)) {
                Vec3 away = new Vec3(entity.m_20185_() - this.m_20185_(), 0,
                        entity.m_20189_() - this.m_20189_());
                // An entity right under the centre has no outward direction, so it is only lifted.
                if (away.m_82556_() > 1.0E-4) {
                    away = away.m_82541_();
                    // The direction is negated, which pushes the entity outward from the slab's
                    // centre.
                    entity.m_147240_(1.4, -away.f_82479_, -away.f_82481_);
                }
                entity.m_20256_(entity.m_20184_().m_82520_(0, 0.5, 0));
                // Flags the entity so the new velocity is sent to clients.
                entity.f_19864_ = true;
            }
        }

        BlockState ground = level.m_8055_(BlockPos.m_274561_(this.m_20185_(), this.m_20186_() - 0.5,
                this.m_20189_()));
        // Dust takes the look of the block just under the slab; if that is air, a fixed block
        // state is used instead.
        BlockState dust = ground.m_60795_() ? Blocks.f_49992_.m_49966_() : ground;
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, dust), this.m_20185_(),
                this.m_20186_() + 0.5, this.m_20189_(), 160, RADIUS - 1.0, 0.5, RADIUS - 1.0, 0.3);
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123814_, Blocks.f_49992_.m_49966_()),
                this.m_20185_(), this.m_20186_() + 2.0, this.m_20189_(), 120, RADIUS, 2.0, RADIUS, 0.0);
        level.m_8767_(ParticleTypes.f_123796_, this.m_20185_(), this.m_20186_() + 0.5, this.m_20189_(),
                60, RADIUS - 0.5, 0.6, RADIUS - 0.5, 0.08);
        level.m_8767_(ParticleTypes.f_123813_, this.m_20185_(), this.m_20186_() + 1.0, this.m_20189_(),
                6, 2.5, 0.5, 2.5, 0.0);

        level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                SoundEvents.f_11913_, SoundSource.HOSTILE, 3.0F, 0.6F);
        level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                SoundEvents.f_11668_, SoundSource.HOSTILE, 2.0F, 0.4F);
        level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                SoundEvents.f_12331_, SoundSource.HOSTILE, 3.0F, 0.5F);
        // Also starts a shockwave ring of 8.0 at the landing point, with 40% of one of the owner's
        // attribute values as its strength.
        ShockwaveEntity.ring(level, owner, this.m_20182_(), 8.0,
                (float) (owner.m_21133_(Attributes.f_22281_) * 0.4));
    }

    @Override
    protected void m_8097_() {
        // New slabs start in the rising stage.
        this.f_19804_.m_135372_(DATA_STAGE, RISING);
    }

    @Override
    public boolean m_142391_() {
        return false;
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
    }

    @Override
    public boolean m_6087_() {
        // Not pickable, so it cannot be targeted or hit directly.
        return false;
    }

    @Override
    public boolean m_6783_(double distance) {
        // Renders up to 128 blocks away; the check takes a squared distance.
        return distance < 128 * 128;
    }
}
