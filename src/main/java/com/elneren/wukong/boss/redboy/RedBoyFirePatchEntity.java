/*
 * Creates a burning circle with a synced radius and lifespan at the first ground found below a
 * point. Each server tick it ends if its owner is gone or its life has passed. Every 10 ticks it
 * damages foes inside the circle through the owner's effectHit. It also spreads particles evenly
 * over the disc and plays a periodic fire sound. spawn returns null and adds nothing when no
 * ground is found.
 */
package com.elneren.wukong.boss.redboy;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A burning circle on the ground that hurts the boss's foes standing in it
 * until its life runs out or its owner is gone.
 */
public class RedBoyFirePatchEntity extends RedBoyEffectEntity {

    private static final EntityDataAccessor<Float> DATA_RADIUS =
            SynchedEntityData.m_135353_(RedBoyFirePatchEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Integer> DATA_LIFE =
            SynchedEntityData.m_135353_(RedBoyFirePatchEntity.class, EntityDataSerializers.f_135028_);

    /**
     * The BURN value is passed to effectHit on every damage pulse.
     */
    private static final float BURN = 0.1F;

    public RedBoyFirePatchEntity(EntityType<? extends RedBoyFirePatchEntity> type, Level level) {
        super(type, level);
        this.f_19811_ = true;
    }

    @Nullable
    public static RedBoyFirePatchEntity spawn(ServerLevel level, RedBoyEntity owner, Vec3 at,
                                              double radius, int life) {
        // find the ground within a few blocks below, or give up
        BlockPos pos = BlockPos.m_274561_(at.f_82479_, at.f_82480_ + 0.5, at.f_82481_);
        Double ground = null;
        // Scans from one to six blocks below the block at at.y+0.5 and stops at the first block
        // with a collision shape.
        for (int dy = 0; dy <= 5 && ground == null; dy++) {
            BlockPos below = pos.m_6625_(dy + 1);
            VoxelShape shape =
                    level.m_8055_(below).m_60812_(level, below);
            if (!shape.m_83281_()) {
                // The ground height is the block's y plus the top of its shape. For example, a
                // half-height shape at y=62 gives 62.5.
                ground = below.m_123342_() + shape.m_83297_(Direction.Axis.Y);
            }
        }
        // With no ground found, nothing is spawned and callers get null.
        if (ground == null) {
            return null;
        }

        RedBoyFirePatchEntity patch = new RedBoyFirePatchEntity(RedBoyRegistry.FIRE_PATCH.get(), level);
        patch.setOwner(owner);
        // The patch keeps the requested x and z but sits at the ground height found.
        patch.m_7678_(at.f_82479_, ground, at.f_82481_, 0.0F, 0.0F);
        patch.f_19804_.m_135381_(DATA_RADIUS, (float) radius);
        patch.f_19804_.m_135381_(DATA_LIFE, life);
        level.m_7967_(patch);
        return patch;
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_RADIUS, 1.5F);
        // Defaults apply until spawn overwrites them.
        this.f_19804_.m_135372_(DATA_LIFE, 100);
    }

    public float radius() { return this.f_19804_.m_135370_(DATA_RADIUS); }
    /**
     * The value is clamped to at least 1 for reading.
     */
    public int life() { return Math.max(1, this.f_19804_.m_135370_(DATA_LIFE)); }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!(this.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        RedBoyEntity owner = this.owner();
        // A patch with life 90 is removed on its 91st tick.
        if (owner == null || this.f_19797_ > this.life()) {
            this.m_146870_();
            return;
        }
        double r = this.radius();
        // Damage pulses fire on ticks 5, 15, 25 and so on, so a 90-tick patch deals 9 pulses.
        if (this.f_19797_ % 10 == 5) {
            for (LivingEntity victim : this.foesIn(owner, this.m_20191_().m_82377_(r + 0.5, 1.5, r + 0.5))) {
                double dy = victim.m_20186_() - this.m_20186_();
                // The vertical window is from -0.8 to 1.2 around the patch. The distance check
                // uses the victim's own y, so it is horizontal only. With r=1.8 and a 0.6-wide
                // victim, the limit is 2.1 squared, 4.41.
                if (dy > -0.8 && dy < 1.2
                        && victim.m_20275_(this.m_20185_(), victim.m_20186_(), this.m_20189_())
                        <= (r + victim.m_20205_() * 0.5) * (r + victim.m_20205_() * 0.5)) {
                    owner.effectHit(victim, BURN, Vec3.f_82478_, 0.0, 0.0, 3);
                }
            }
        }
        if (this.f_19797_ % 3 == 0) {
            // Taking the square root of the random radius spreads particles evenly over the disc's
            // area instead of bunching them at the centre.
            double angle = this.f_19796_.m_188500_() * Math.PI * 2;
            double d = Math.sqrt(this.f_19796_.m_188500_()) * r;
            level.m_8767_(ParticleTypes.f_123744_,
                    this.m_20185_() + Math.cos(angle) * d, this.m_20186_() + 0.1, this.m_20189_() + Math.sin(angle) * d,
                    1, 0.05, 0.05, 0.05, 0.02);
            // One time in four, a second particle is added 0.9 higher.
            if (this.f_19796_.m_188503_(4) == 0) {
                level.m_8767_(ParticleTypes.f_123762_,
                        this.m_20185_() + Math.cos(angle) * d, this.m_20186_() + 0.9, this.m_20189_() + Math.sin(angle) * d,
                        1, 0.1, 0.1, 0.1, 0.01);
            }
        }
        // The fire sound plays on ticks 1, 31, 61 and so on, with pitch from 0.8 to 1.2.
        if (this.f_19797_ % 30 == 1) {
            level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_11936_, SoundSource.HOSTILE, 0.6F, 0.8F + this.f_19796_.m_188501_() * 0.4F);
        }
    }

    @Override
    public AABB m_6921_() {
        // The culling box grows with the radius, so the whole circle stays visible.
        return this.m_20191_().m_82377_(this.radius() + 1.0, 2.0, this.radius() + 1.0);
    }
}
