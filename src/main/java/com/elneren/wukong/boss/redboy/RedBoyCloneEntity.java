/*
 * Runs a boss-summoned fire clone through three synced states: it bobs at its spawn point and
 * faces the owner's target, turns toward a point once fireAt is called, then dives at that point.
 * All logic runs on the server and only form and state are synced. The dive sweeps one step ahead
 * each tick and stops at the first foe or block it meets. explode then damages nearby foes, may
 * leave a RedBoyFirePatchEntity, plays effects and removes the clone. A missing owner, 400 ticks
 * of age or an overlong dive also end in explode.
 */
package com.elneren.wukong.boss.redboy;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Hovering fire above the arena. Once aimed it dives at a fixed point and
 * bursts, hurting the boss's foes nearby and, on solid ground, leaving a
 * fire patch behind.
 */
public class RedBoyCloneEntity extends RedBoyEffectEntity {

    /**
     * Values stored in DATA_STATE. The only path out of HOVER is fireAt, and the tick switch sends
     * any value other than HOVER or AIM to dive.
     */
    public static final int HOVER = 0;
    public static final int AIM = 1;
    public static final int DIVE = 2;

    /**
     * stateTicks is incremented before it is checked, so the dive starts on the tenth server tick
     * after fireAt.
     */
    public static final int AIM_TICKS = 10;

    /**
     * Blocks moved per dive tick. At most this is about 82 blocks before the MAX_DIVE timeout.
     */
    private static final double SPEED = 1.35;
    /**
     * The dive explodes once stateTicks passes 60, which is its 61st tick.
     */
    private static final int MAX_DIVE = 60;

    /**
     * Synced entries, so a client can read form() and state().
     */
    private static final EntityDataAccessor<Integer> DATA_FORM =
            SynchedEntityData.m_135353_(RedBoyCloneEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_STATE =
            SynchedEntityData.m_135353_(RedBoyCloneEntity.class, EntityDataSerializers.f_135028_);

    /**
     * mark is the dive target and home is the hover anchor. These are set only on the server, by
     * spawn and fireAt, and are never synced.
     */
    private Vec3 mark = Vec3.f_82478_;
    private Vec3 home = Vec3.f_82478_;
    private int stateTicks;

    /** Entity tick of the last state change. */
    public int stateStart;

    public RedBoyCloneEntity(EntityType<? extends RedBoyCloneEntity> type, Level level) {
        super(type, level);
        this.f_19811_ = true;
    }

    /**
     * Owner and form are set before the clone is added to the level, so the first sync carries
     * them. The clone takes the owner's yaw with zero pitch.
     */
    public static RedBoyCloneEntity spawn(ServerLevel level, RedBoyEntity owner, Vec3 at) {
        RedBoyCloneEntity clone = new RedBoyCloneEntity(RedBoyRegistry.CLONE.get(), level);
        clone.setOwner(owner);
        clone.f_19804_.m_135381_(DATA_FORM, owner.getForm());
        clone.home = at;
        clone.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, owner.m_146908_(), 0.0F);
        level.m_7967_(clone);
        level.m_8767_(ParticleTypes.f_123744_, at.f_82479_, at.f_82480_ + 0.8, at.f_82481_, 16, 0.3, 0.5, 0.3, 0.04);
        level.m_8767_(ParticleTypes.f_123755_, at.f_82479_, at.f_82480_ + 0.8, at.f_82481_, 6, 0.3, 0.5, 0.3, 0.01);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11705_, SoundSource.HOSTILE, 0.8F, 1.4F);
        return clone;
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_FORM, 0);
        this.f_19804_.m_135372_(DATA_STATE, HOVER);
    }

    /**
     * This runs on both sides whenever a synced value changes, so stateStart records the tick of
     * each state switch on clients too.
     */
    @Override
    public void m_7350_(EntityDataAccessor<?> key) {
        super.m_7350_(key);
        if (DATA_STATE.equals(key)) {
            this.stateStart = this.f_19797_;
        }
    }

    public int form() { return this.f_19804_.m_135370_(DATA_FORM); }
    public int state() { return this.f_19804_.m_135370_(DATA_STATE); }
    public boolean isWaiting() { return this.state() == HOVER; }

    /** Dive at a fixed point. */
    public void fireAt(Vec3 at) {
        // The target and counter are set before the state write, so the next tick's AIM branch
        // already sees the new mark and a fresh count.
        this.mark = at;
        this.stateTicks = 0;
        this.f_19804_.m_135381_(DATA_STATE, AIM);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Clients do nothing here and only render the synced form and state.
        if (!(this.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        RedBoyEntity owner = this.owner();
        // explode tolerates a null owner by skipping damage and the fire patch, so a clone whose
        // owner is gone still bursts visually.
        if (owner == null || this.f_19797_ > 400) {
            this.explode(level, owner); // never strands: it ends in an explosion
            return;
        }
        // The counter is bumped before the switch, so the first tick in a new state reads 1.
        this.stateTicks++;
        switch (this.state()) {
            case HOVER -> {
                // bobs in place
                double bob = Math.sin((this.f_19797_ + this.m_19879_() * 7) * 0.15) * 0.15;
                // The wobble has an amplitude of 0.15 blocks and a period of about 42 ticks.
                // Shifting the phase by entity id times 7 keeps clones from bobbing in unison.
                this.m_6034_(this.home.f_82479_, this.home.f_82480_ + bob, this.home.f_82481_);
                LivingEntity foe = owner.m_5448_();
                if (foe != null) {
                    // The clone faces a point one block above the target's position rather than
                    // its feet.
                    this.turnToward(foe.m_20182_().m_82520_(0, 1.0, 0));
                }
            }
            case AIM -> {
                this.turnToward(this.mark);
                // Aim particles appear only on even ticks.
                if (this.f_19797_ % 2 == 0) {
                    level.m_8767_(ParticleTypes.f_123744_, this.m_20185_(), this.m_20186_() + 0.8, this.m_20189_(),
                            2, 0.2, 0.3, 0.2, 0.02);
                }
                if (this.stateTicks >= AIM_TICKS) {
                    this.stateTicks = 0;
                    this.f_19804_.m_135381_(DATA_STATE, DIVE);
                    level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                            SoundEvents.f_11705_, SoundSource.HOSTILE, 1.2F, 0.7F);
                }
            }
            default -> this.dive(level, owner);
        }
    }

    /**
     * This moves one SPEED step toward mark, or past it, per tick, and checks that step for foes
     * and then for blocks before it moves.
     */
    private void dive(ServerLevel level, RedBoyEntity owner) {
        Vec3 path = this.mark.m_82546_(this.m_20182_());
        // If the clone sits on the mark, the direction is undefined, so it falls straight down.
        Vec3 step = path.m_82556_() < 1.0E-4
                ? new Vec3(0, -SPEED, 0)
                : path.m_82541_().m_82490_(SPEED);
        // Within one step of the mark, the last stored velocity is reused, so the clone overshoots
        // and keeps going until it hits something. On the first dive tick the velocity is still
        // zero, so the computed step is used.
        if (path.m_82553_() < SPEED) {
            // arrived: keep diving along the last heading
            step = this.m_20184_().m_82556_() > 1.0E-4 ? this.m_20184_() : step;
        }

        // sweep for a body or the ground under the nose this step
        Vec3 from = this.m_20182_().m_82520_(0, 0.6, 0);
        Vec3 to = from.m_82549_(step);
        // The sweep starts 0.6 above the feet, at the nose, and ignores fluids.
        BlockHitResult ground = level.m_45547_(new ClipContext(from, to,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));

        // Foes are tested before the ground, so a foe standing at the impact point is hit directly
        // instead of the floor.
        for (LivingEntity victim : this.foesIn(owner, new AABB(from, to).m_82400_(0.9))) {
            // A foe counts as hit if the step segment crosses its box grown by 0.6, or if the nose
            // already starts inside that box.
            if (victim.m_20191_().m_82400_(0.6).m_82371_(from, to).isPresent()
                    || victim.m_20191_().m_82400_(0.6).m_82390_(from)) {
                this.m_6034_(victim.m_20185_(), victim.m_20186_(), victim.m_20189_());
                this.explode(level, owner);
                return;
            }
        }
        if (ground.m_6662_() != HitResult.Type.MISS) {
            Vec3 at = ground.m_82450_();
            // Subtracting the nose offset puts the nose at the hit point.
            this.m_6034_(at.f_82479_, at.f_82480_ - 0.6, at.f_82481_);
            this.explode(level, owner);
            return;
        }

        // Movement is applied by hand because the entity has no physics. The stored velocity is
        // what the arrival branch reuses.
        this.m_20256_(step);
        this.m_6034_(this.m_20185_() + step.f_82479_, this.m_20186_() + step.f_82480_, this.m_20189_() + step.f_82481_);
        // turnToward removes the same 0.6 offset, so the heading matches the step. A straight-down
        // step (0,-1.35,0) gives a pitch of 90.
        this.turnToward(this.m_20182_().m_82549_(step.m_82490_(4)).m_82520_(0, 0.6, 0));
        level.m_8767_(ParticleTypes.f_123744_, this.m_20185_(), this.m_20186_() + 0.6, this.m_20189_(),
                4, 0.15, 0.15, 0.15, 0.01);
        level.m_8767_(ParticleTypes.f_123762_, this.m_20185_(), this.m_20186_() + 0.6, this.m_20189_(),
                1, 0.1, 0.1, 0.1, 0.0);
        if (this.stateTicks > MAX_DIVE) {
            this.explode(level, owner);
        }
    }

    /** Point the nose (yaw/pitch) toward the given point. */
    private void turnToward(Vec3 at) {
        // The direction is measured from the nose. A near-zero vector would give meaningless
        // angles, so the facing is left unchanged.
        Vec3 to = at.m_82546_(this.m_20182_().m_82520_(0, 0.6, 0));
        if (to.m_82556_() < 1.0E-4) {
            return;
        }
        // atan2(z,x) in degrees minus 90. For example, +z gives 90-90=0 and +x gives 0-90=-90.
        float yaw = (float) (Mth.m_14136_(to.f_82481_, to.f_82479_) * (180.0 / Math.PI)) - 90.0F;
        float pitch = (float) -(Mth.m_14136_(to.f_82480_,
                Math.sqrt(to.f_82479_ * to.f_82479_ + to.f_82481_ * to.f_82481_)) * (180.0 / Math.PI));
        this.m_146922_(yaw);
        this.m_146926_(pitch);
    }

    /**
     * Damage and the fire patch both need the owner. The particles, sound and removal happen in
     * every case.
     */
    private void explode(ServerLevel level, RedBoyEntity owner) {
        if (owner != null) {
            for (LivingEntity victim : this.foesIn(owner, this.m_20191_().m_82377_(2.6, 2.0, 2.6))) {
                // Only foes within 2.6 blocks (6.76 = 2.6 squared) of a point 0.5 above the
                // clone's feet are hurt. The box above only narrows the search.
                if (victim.m_20238_(this.m_20182_().m_82520_(0, 0.5, 0)) < 6.76) {
                    owner.effectHit(victim, 0.6F, victim.m_20182_().m_82546_(this.m_20182_()), 0.8, 0.4, 4);
                }
            }
            // leave a fire patch only where there is ground just below
            BlockPos below = BlockPos.m_274561_(this.m_20185_(), this.m_20186_() - 0.2, this.m_20189_());
            // The spot counts as ground if the block 0.2 below the feet, or the block under that,
            // has a collision shape.
            boolean grounded = !level.m_8055_(below)
                    .m_60812_(level, below).m_83281_()
                    || !level.m_8055_(below.m_7495_())
                    .m_60812_(level, below.m_7495_()).m_83281_();
            if (grounded) {
                // The patch has a 1.8-block radius and lasts 90 ticks. spawn may return null if it
                // finds no ground, and that result is not used here.
                RedBoyFirePatchEntity.spawn(level, owner,
                        new Vec3(this.m_20185_(), Math.floor(this.m_20186_() + 0.3), this.m_20189_()), 1.8, 90);
            }
        }
        level.m_8767_(ParticleTypes.f_123813_,
                this.m_20185_(), this.m_20186_() + 0.5, this.m_20189_(), 1, 0, 0, 0, 0);
        level.m_8767_(ParticleTypes.f_123744_, this.m_20185_(), this.m_20186_() + 0.5, this.m_20189_(),
                40, 0.6, 0.5, 0.6, 0.12);
        level.m_8767_(ParticleTypes.f_123756_, this.m_20185_(), this.m_20186_() + 0.5, this.m_20189_(),
                5, 0.4, 0.2, 0.4, 0.0);
        level.m_8767_(ParticleTypes.f_123755_, this.m_20185_(), this.m_20186_() + 0.8, this.m_20189_(),
                10, 0.5, 0.5, 0.5, 0.02);
        level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                SoundEvents.f_11913_, SoundSource.HOSTILE, 1.0F, 1.3F);
        // The clone is removed on the same tick it bursts.
        this.m_146870_();
    }

    /**
     * The culling box is widened by 3 blocks so the clone's effects are not culled early.
     */
    @Override
    public AABB m_6921_() {
        return this.m_20191_().m_82400_(3.0);
    }
}
