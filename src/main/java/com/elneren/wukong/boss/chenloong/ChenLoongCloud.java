/*
 * Thundercloud entity that a ChenLoongEntity launches through spawn, which flattens and normalizes
 * the heading and adds the cloud to the owner's level. Each server tick it moves SPEED along that
 * heading and bursts when within 2 blocks of the living target's middle or when its tick counter
 * reaches MAX_TICKS. The burst looks up ground under the cloud through groundY, flashes and zaps
 * there, adds particles and a sound at the cloud, and removes it. Client copies only draw drifting
 * sparks, and owner, target, strength and heading are never saved.
 */
package com.elneren.wukong.boss.chenloong;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * A thundercloud that drifts flat along its heading, then detonates.
 *
 * It bursts once it comes near the target's middle, or after {@link #MAX_TICKS} ticks at the
 * latest: thunder flash on the ground below, a zap, done.
 *
 * Discards itself if the owner dies or is gone.
 */
public class ChenLoongCloud extends Entity {

    /**
     * At 0.32 a tick for 28 ticks, a cloud that never meets its target covers about 9 blocks
     * before bursting.
     */
    public static final int MAX_TICKS = 28;
    public static final double SPEED = 0.32;
    /**
     * Radius of the flash and zap at the burst point, wider than the 2-block trigger distance.
     */
    public static final double RADIUS = 2.8;

    @Nullable
    private ChenLoongEntity owner;
    @Nullable
    private LivingEntity target;
    private float strength;
    private Vec3 heading = Vec3.f_82478_;

    public ChenLoongCloud(EntityType<? extends ChenLoongCloud> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    public static ChenLoongCloud spawn(ChenLoongEntity owner, Vec3 from, Vec3 heading, @Nullable LivingEntity target, float strength) {
        ChenLoongCloud cloud = new ChenLoongCloud(ChenLoongRegistry.CLOUD.get(), owner.m_9236_());
        cloud.owner = owner;
        cloud.target = target;
        cloud.strength = strength;
        // Dropping y keeps the flight level and normalizing makes every step exactly SPEED long,
        // e.g. heading (3, 5, 4) becomes (0.6, 0, 0.8).
        cloud.heading = new Vec3(heading.f_82479_, 0, heading.f_82481_).m_82541_();
        cloud.m_7678_(from.f_82479_, from.f_82480_, from.f_82481_, 0, 0);
        owner.m_9236_().m_7967_(cloud);
        return cloud;
    }

    @Nullable
    public ChenLoongEntity owner() {
        return this.owner;
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    public void m_8119_() {
        super.m_8119_();

        if (this.m_9236_().f_46443_) {
            for (int i = 0; i < 2; i++) {
                this.m_9236_().m_7106_(ParticleTypes.f_175830_,
                        this.m_20185_() + this.f_19796_.m_188583_() * 0.5,
                        this.m_20186_() + this.f_19796_.m_188583_() * 0.3,
                        this.m_20189_() + this.f_19796_.m_188583_() * 0.5,
                        0, -0.02, 0);
            }
            return;
        }

        // Checked before moving, so a cloud whose owner died neither moves nor bursts.
        if (this.owner == null || !this.owner.m_6084_()) {
            this.m_146870_();
            return;
        }

        Vec3 next = this.m_20182_().m_82549_(this.heading.m_82490_(SPEED));
        this.m_6034_(next.f_82479_, next.f_82480_, next.f_82481_);

        // The target's middle is its position raised by half its height; a null or dead target
        // never triggers this, leaving only the MAX_TICKS timeout.
        boolean onTarget = this.target != null && this.target.m_6084_()
                && this.target.m_20182_().m_82520_(0, this.target.m_20206_() * 0.5, 0).m_82554_(this.m_20182_()) < 2.0;
        if (onTarget || this.f_19797_ >= MAX_TICKS) {
            ServerLevel level = (ServerLevel) this.m_9236_();
            // Flash and zap use this ground point rather than the cloud's height, while the
            // particles and sound below stay at the cloud.
            Vec3 ground = new Vec3(this.m_20185_(), ChenLoongEntity.groundY(level, this.m_20185_(), this.m_20189_(), this.m_20186_() + 1, 8, this.m_20186_() - 1.5), this.m_20189_());
            this.owner.thunderFlash(level, ground, RADIUS, 6, false);
            this.owner.zap(ground, RADIUS, this.strength, 1.2, 0.45);
            level.m_8767_(ParticleTypes.f_123755_, this.m_20185_(), this.m_20186_(), this.m_20189_(), 20, 0.8, 0.5, 0.8, 0.02);
            level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_12090_, SoundSource.HOSTILE, 1.4F, 1.4F);
            this.m_146870_();
        }
    }

    // ------------------------------------------------------------------ plumbing

    @Override
    public boolean m_6087_() {
        return false;
    }

    @Override
    public boolean m_142391_() {
        return false;
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
    }
}
