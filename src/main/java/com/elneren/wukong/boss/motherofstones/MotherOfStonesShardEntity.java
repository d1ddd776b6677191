/*
 * Server-spawned stone projectile that carries a damage value and a synced blue-or-pale colour
 * flag, both set once by shoot. Each tick it tests its path along the current motion for a hit,
 * then moves by that motion, adds drag and a downward pull, and turns to face the new velocity. On
 * the server a hit reaches the entity-hit hook, which hurts a living target. It then scatters
 * coloured dust, plays a sound and removes the shard. The hit filter excludes the owner and any
 * entity for which ChapterBossEntity.isBossSide is true.
 */
package com.elneren.wukong.boss.motherofstones;

import com.elneren.wukong.entity.boss.ChapterBossEntity;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A thrown stone shard: flies with light drag and gravity, hurts the first
 * non-boss entity it strikes and shatters on any hit.
 */
public class MotherOfStonesShardEntity extends Projectile {

    /**
     * Registered as false in the data-define hook and written only by shoot; isBlue reads it to
     * pick the impact dust.
     */
    private static final EntityDataAccessor<Boolean> DATA_BLUE =
            SynchedEntityData.m_135353_(MotherOfStonesShardEntity.class, EntityDataSerializers.f_135035_);
    /** Ticks in the air before it is discarded. */
    private static final int LIFE = 60;

    /**
     * Read and written nowhere except shoot and the entity-hit hook; the save and load hooks below
     * are empty, so it is never stored.
     */
    private float damage;

    public MotherOfStonesShardEntity(EntityType<? extends MotherOfStonesShardEntity> type, Level level) {
        super(type, level);
    }

    /** Launch a shard from {@code from} along {@code velocity}. */
    public static void shoot(ServerLevel level, LivingEntity owner, Vec3 from, Vec3 velocity,
                             float damage, boolean blue) {
        // Creating the entity can return null, in which case the launch is dropped with nothing
        // spawned.
        MotherOfStonesShardEntity shard = MotherOfStonesRegistry.SHARD.get().m_20615_(level);
        if (shard == null) return;
        // Owner is set first so the hit filter can exclude it and the damage source can name it.
        shard.m_5602_(owner);
        shard.damage = damage;
        shard.f_19804_.m_135381_(DATA_BLUE, blue);
        shard.m_6027_(from.f_82479_, from.f_82480_, from.f_82481_);
        shard.m_20256_(velocity);
        // Velocity must already be set here, since turnToVelocity derives the starting yaw and
        // pitch from it.
        shard.turnToVelocity();
        level.m_7967_(shard);
    }

    public boolean isBlue() {
        return this.f_19804_.m_135370_(DATA_BLUE);
    }

    /**
     * Yaw is atan2(x, z) and pitch is atan2(y, horizontal length), both in degrees; velocity (0,
     * -1, 1) gives yaw 0 and pitch -45.
     */
    private void turnToVelocity() {
        Vec3 v = this.m_20184_();
        double flat = v.m_165924_();
        this.m_146922_((float) (Mth.m_14136_(v.f_82479_, v.f_82481_) * (180F / (float) Math.PI)));
        this.m_146926_((float) (Mth.m_14136_(v.f_82480_, flat) * (180F / (float) Math.PI)));
        // Copying into the previous-rotation fields keeps rendering from interpolating between the
        // old angle and the new one.
        this.f_19859_ = this.m_146908_();
        this.f_19860_ = this.m_146909_();
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_BLUE, false);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        Vec3 v = this.m_20184_();

        // The hit is tested before the move, along this tick's motion; only the server acts on it.
        HitResult hit = ProjectileUtil.m_278158_(this, this::m_5603_);
        if (hit.m_6662_() != HitResult.Type.MISS && !this.m_9236_().f_46443_) this.m_6532_(hit);

        // Uses v captured before the drag, so a vertical speed of 0.5 moves 0.5 this tick and
        // becomes 0.5 × 0.99 − 0.02 = 0.475 for the next.
        this.m_6034_(this.m_20185_() + v.f_82479_, this.m_20186_() + v.f_82480_, this.m_20189_() + v.f_82481_);
        // Gentle drag and drop — a thrown rock, not a bullet.
        this.m_20256_(v.m_82490_(0.99).m_82520_(0.0, -0.02, 0.0));
        this.turnToVelocity();

        if (this.m_9236_().f_46443_) {
            // Trailing particles on the client.
            this.m_9236_().m_7106_(ParticleTypes.f_123810_, this.m_20185_(), this.m_20186_(),
                    this.m_20189_(), 0, 0, 0);
        } else if (this.f_19797_ > LIFE) {
            // The check is strictly greater than LIFE, so the shard is removed once the tick count
            // passes 60.
            this.m_146870_();
        }
    }

    @Override
    protected boolean m_5603_(Entity target) {
        Entity owner = this.m_19749_();
        return super.m_5603_(target) && target != owner && !ChapterBossEntity.isBossSide(target);
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        Entity target = result.m_82443_();
        Entity owner = this.m_19749_();
        if (target instanceof LivingEntity living) {
            // If the target's last damage came from this owner and it still has more than 10 ticks
            // of hurt immunity, the immunity is cleared so the shard's damage is not absorbed.
            if (living.f_19802_ > 10 && living.m_21225_() != null
                    && living.m_21225_().m_7639_() == owner) {
                living.f_19802_ = 0;
            }
            // The shard is the direct source and the owner the cause, or null when the owner is
            // not living.
            living.m_6469_(this.m_269291_().m_269299_(this,
                    owner instanceof LivingEntity l ? l : null), this.damage);
        }
    }

    @Override
    protected void m_6532_(HitResult result) {
        // Calling super first dispatches to the entity-hit hook, so damage lands before the shard
        // is discarded.
        super.m_6532_(result);
        if (this.m_9236_() instanceof ServerLevel level) {
            Vec3 at = result.m_82450_();
            ParticleOptions dust = isBlue() ? MotherOfStonesGuardEntity.BLUE_DUST
                    : MotherOfStonesGuardEntity.PALE_DUST;
            level.m_8767_(dust, at.f_82479_, at.f_82480_, at.f_82481_, 8, 0.15, 0.15, 0.15, 0.0);
            level.m_8767_(ParticleTypes.f_123797_, at.f_82479_, at.f_82480_, at.f_82481_, 4,
                    0.1, 0.1, 0.1, 0.1);
            // Pitch varies between 1.4 and 1.7 from the shard's random source.
            level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_144242_,
                    this.m_5720_(), 0.8F, 1.4F + this.f_19796_.m_188501_() * 0.3F);
            this.m_146870_();
        }
    }

    @Override
    protected void m_7378_(CompoundTag tag) {}

    @Override
    protected void m_7380_(CompoundTag tag) {}

    @Override
    public boolean m_142391_() { return false; }
}
