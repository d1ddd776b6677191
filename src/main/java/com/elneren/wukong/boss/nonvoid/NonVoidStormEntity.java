/*
 * Holds a storm in one of three stages (gathering, chasing or falling) in a synced integer so that
 * both sides see it, with stateStart marking when the stage began. gather spawns it at a point on
 * its NonVoidEntity owner, and while gathering it is pinned there, pulling paper particles inward.
 * release gives it a target and moves it to chasing, where chase drifts it flat toward the target,
 * eases its height toward the floor found by groundBelow, and hits the owner's foes. collapse
 * moves it to falling when the owner is missing or dead or f_19797_ passes 400, and the entity is
 * removed once FALL_TICKS have passed in that stage.
 */
package com.elneren.wukong.boss.nonvoid;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The storm Non-Void gathers at himself and then sends after a target.
 *
 * <p>While gathering it hangs at the boss, drawing paper in around it. Released, it drifts toward its
 * mark along the ground, striking the boss's foes inside it every half second. Once collapsed (the
 * boss is gone, or it has lived too long) it falls for a moment and is removed.</p>
 */
public class NonVoidStormEntity extends Entity {
    /**
     * Stage values kept in DATA_STATE; any value other than GATHERING or CHASING is handled by the
     * falling branch of the update.
     */
    public static final int GATHERING = 0;
    public static final int CHASING = 1;
    public static final int FALLING = 2;

    /**
     * Length of the falling stage as measured by stateAge; the entity is removed once more than
     * this has passed.
     */
    public static final int FALL_TICKS = 26;

    /**
     * Horizontal radius of the hit area; the same value is also passed to bodyPoint when placing
     * the storm on its owner.
     */
    public static final double RADIUS = 2.2;
    /**
     * Height of the hit box above the storm's position; the box also reaches 0.5 below it.
     */
    public static final double TALL = 3.6;

    /**
     * Horizontal distance the storm moves toward its mark on each chase step.
     */
    private static final double SPEED = 0.17;

    private static final EntityDataAccessor<Integer> DATA_STATE =
            SynchedEntityData.m_135353_(NonVoidStormEntity.class, EntityDataSerializers.f_135028_);

    /**
     * Set only by gather; while it is null the storm collapses and deals no hits.
     */
    @Nullable private NonVoidEntity owner;
    /**
     * Set by release; when it is null or dead the storm still settles toward the floor but stops
     * moving sideways.
     */
    @Nullable private LivingEntity mark;
    private float damage;
    /**
     * Value of f_19797_ when the current stage began; setState sets it on the server and the
     * synced-data handler sets it on the client, so stateAge counts from the stage change on both
     * sides.
     */
    private int stateStart;

    public NonVoidStormEntity(EntityType<? extends NonVoidStormEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    /**
     * The storm starts in GATHERING through its data default, so release must be called later to
     * send it out.
     */
    public static NonVoidStormEntity gather(ServerLevel level, NonVoidEntity owner, float damage) {
        NonVoidStormEntity storm = NonVoidRegistry.STORM.get().m_20615_(level);
        storm.owner = owner;
        storm.damage = damage;
        Vec3 at = owner.bodyPoint(0.0, RADIUS, 0.6);
        storm.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, 0.0F, 0.0F);
        level.m_7967_(storm);
        return storm;
    }

    public int state() {
        return this.f_19804_.m_135370_(DATA_STATE);
    }

    /**
     * Time in the current stage plus the partial tick; for example f_19797_ 40, stateStart 30 and
     * partialTick 0.5 give 10.5.
     */
    public float stateAge(float partialTick) {
        return this.f_19797_ - this.stateStart + partialTick;
    }

    private void setState(int state) {
        this.f_19804_.m_135381_(DATA_STATE, state);
        this.stateStart = this.f_19797_;
    }

    /**
     * A null target is accepted: the storm then chases nothing and only sinks toward the floor in
     * place.
     */
    public void release(@Nullable LivingEntity target) {
        this.mark = target;
        setState(CHASING);
        this.m_5496_(SoundEvents.f_12230_, 1.6F, 0.6F);
        this.m_5496_(SoundEvents.f_11886_, 0.8F, 1.6F);
    }

    /**
     * The early return keeps repeated calls from restarting the falling clock or replaying the
     * sound.
     */
    public void collapse() {
        if (state() == FALLING) {
            return;
        }
        setState(FALLING);
        this.m_5496_(SoundEvents.f_11713_, 1.6F, 0.6F);
    }

    public boolean ownedBy(Entity boss) {
        return owner == boss;
    }

    @Override
    public void m_7350_(EntityDataAccessor<?> key) {
        super.m_7350_(key);
        // When the synced stage changes on the client, the local stage clock restarts so that
        // stateAge matches the new stage.
        if (DATA_STATE.equals(key)) {
            this.stateStart = this.f_19797_;
        }
    }

    @Override
    public void m_8119_() {
        super.m_8119_();

        // On the client only the gathering particles are drawn, on about half of updates at
        // random; all movement and damage happen on the server.
        if (!(this.m_9236_() instanceof ServerLevel level)) {
            if (state() == GATHERING && this.f_19796_.m_188503_(2) == 0) {
                this.m_9236_().m_7106_(ParticleTypes.f_123810_,
                        this.m_20185_() + this.f_19796_.m_188583_() * 0.3,
                        this.m_20186_() + this.f_19796_.m_188583_() * 0.3,
                        this.m_20189_() + this.f_19796_.m_188583_() * 0.3,
                        0.0, 0.0, 0.0);
            }
            return;
        }

        // The boss is gone, or the storm has lived too long — a storm without a master disperses.
        if ((owner == null || !owner.m_6084_() || this.f_19797_ > 400) && state() != FALLING) {
            collapse();
        }

        switch (state()) {
            case GATHERING -> {
                if (owner != null) {
                    Vec3 at = owner.bodyPoint(0.0, RADIUS, 0.6);
                    this.m_6034_(at.f_82479_, at.f_82480_, at.f_82481_);
                }
                // Every third update, three paper particles start at random points on a circle of
                // radius 3, two blocks below the storm; with a count of 0 the offset arguments act
                // as the particle's motion, here a tenth of the way to the storm.
                if (this.f_19797_ % 3 == 0) {
                    ItemParticleOption paper = new ItemParticleOption(ParticleTypes.f_123752_, new ItemStack(Items.f_42516_));
                    for (int i = 0; i < 3; i++) {
                        double a = this.f_19796_.m_188500_() * Math.PI * 2.0;
                        Vec3 from = this.m_20182_().m_82520_(Math.cos(a) * 3.0, -2.0, Math.sin(a) * 3.0);
                        Vec3 in = this.m_20182_().m_82546_(from).m_82490_(0.1);
                        level.m_8767_(paper, from.f_82479_, from.f_82480_, from.f_82481_, 0,
                                in.f_82479_, in.f_82480_, in.f_82481_, 1.0);
                    }
                }
            }
            case CHASING -> chase(level);
            default -> {
                // Falling stage: the entity is removed once more than FALL_TICKS have passed since
                // the stage began.
                if (stateAge(0.0F) > FALL_TICKS) {
                    this.m_146870_();
                }
            }
        }
    }

    private void chase(ServerLevel level) {
        Vec3 pos = this.m_20182_();

        // Eases toward the first floor found within eight blocks below.
        double ground = groundBelow(level, pos);
        // Covers a quarter of the remaining gap to 0.1 above the floor on each update; for
        // example, at y 70 over a floor at 64 the next y is 70 + (64.1 − 70) × 0.25 = 68.525.
        double y = pos.f_82480_ + (ground + 0.1 - pos.f_82480_) * 0.25;

        Vec3 step = Vec3.f_82478_;
        if (mark != null && mark.m_6084_()) {
            Vec3 to = new Vec3(mark.m_20185_() - pos.f_82479_, 0.0, mark.m_20189_() - pos.f_82481_);
            // A squared length above 0.04 means more than 0.2 blocks away; closer than that the
            // storm holds still.
            if (to.m_82556_() > 0.04) {
                // Unit direction on the flat plane, scaled to the step length.
                step = to.m_82541_().m_82490_(Math.min(SPEED, to.m_82553_()));
            }
        }

        this.m_6034_(pos.f_82479_ + step.f_82479_, y, pos.f_82481_ + step.f_82481_);

        // Hits only every tenth update and only with an owner, because both the foe test and the
        // damage source come from it.
        if (this.f_19797_ % 10 == 0 && owner != null) {
            AABB reach = new AABB(this.m_20185_() - RADIUS, this.m_20186_() - 0.5, this.m_20189_() - RADIUS,
                    this.m_20185_() + RADIUS, this.m_20186_() + TALL, this.m_20189_() + RADIUS);
            for (LivingEntity target : level.m_6443_(LivingEntity.class, reach, owner::isFoe)) {
                // Measures horizontal distance only, using the target's own y; this trims the
                // square box to a circle of RADIUS.
                double flat = target.m_20275_(this.m_20185_(), target.m_20186_(), this.m_20189_());
                if (flat > RADIUS * RADIUS) {
                    continue;
                }
                // A foe still in the cooldown of the boss's own blow is left open to the storm.
                if (target.f_19802_ > 10 && target.m_21225_() != null
                        && target.m_21225_().m_7639_() == owner) {
                    target.f_19802_ = 0;
                }
                // The pull is applied only when the damage call reports a hit.
                if (target.m_6469_(owner.blowSource(), this.damage)) {
                    // Pulls the victim in and around the storm, lifting it a little.
                    Vec3 in = new Vec3(this.m_20185_() - target.m_20185_(), 0.0, this.m_20189_() - target.m_20189_());
                    // Perpendicular to in on the flat plane, giving the sideways swirl; in is not
                    // normalized, so a victim 2 blocks out is pulled 0.24 inward while one 0.5 out
                    // gets 0.06.
                    Vec3 round = new Vec3(-in.f_82481_, 0.0, in.f_82479_);
                    target.m_20256_(target.m_20184_()
                            .m_82549_(in.m_82490_(0.12)).m_82549_(round.m_82490_(0.12)).m_82520_(0.0, 0.12, 0.0));
                    target.f_19864_ = true;
                }
            }
        }

        // One sound plays every 8 updates at a random pitch from 0.7 to 1.2, and a second every 20
        // updates.
        if (this.f_19797_ % 8 == 0) {
            this.m_5496_(SoundEvents.f_11713_, 1.2F, 0.7F + this.f_19796_.m_188501_() * 0.5F);
        }
        if (this.f_19797_ % 20 == 0) {
            this.m_5496_(SoundEvents.f_12230_, 0.9F, 0.7F);
        }
    }

    private double groundBelow(ServerLevel level, Vec3 pos) {
        // Checks the storm's block and the 7 below it for the first block with no collision shape
        // whose block underneath has one, and returns that block's y. With no such pair it returns
        // the current y, so the storm keeps its height.
        BlockPos at = BlockPos.m_274446_(pos);
        for (int i = 0; i < 8; i++) {
            BlockPos below = at.m_6625_(i);
            if (!level.m_8055_(below.m_7495_()).m_60812_(level, below.m_7495_()).m_83281_()
                    && level.m_8055_(below).m_60812_(level, below).m_83281_()) {
                return below.m_123342_();
            }
        }
        return pos.f_82480_;
    }

    @Override
    protected void m_8097_() {
        // Every storm starts in GATHERING.
        this.f_19804_.m_135372_(DATA_STATE, GATHERING);
    }

    @Override
    public boolean m_142391_() {
        return false;
    }

    @Override
    public boolean m_6783_(double distanceSqr) {
        // Rendered only within 96 blocks, comparing squared distance against 96 × 96 = 9216.
        return distanceSqr < 96.0 * 96.0;
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
    }

    @Override
    public boolean m_6087_() {
        return false;
    }

    @Override
    public boolean m_6094_() {
        return false;
    }
}
