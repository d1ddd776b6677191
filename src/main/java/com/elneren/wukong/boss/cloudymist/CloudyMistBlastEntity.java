/*
 * Sets up a timed ground burst for Misty Cloud. prime spawns it with its fuse and radius held as
 * synced data, so client and server read the same values each tick. The client only scatters
 * marker particles. The server checks the owner, calls explode on the one tick the age equals the
 * fuse, and discards the entity AFTER ticks later. The owner is set only by prime, so a blast
 * spawned any other way has no owner and is discarded on its first server tick.
 */
package com.elneren.wukong.boss.cloudymist;

import com.elneren.wukong.entity.DivineLightEntity;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Ground that Misty Cloud primes to explode. Until its fuse runs out the client marks the spot with
 * particles inside its radius; then the server bursts it, hurting and lifting his foes within the radius,
 * and it lingers {@link #AFTER} ticks before going. It ends early if Misty Cloud is gone.
 */
public class CloudyMistBlastEntity extends Entity {

    /** How hard the burst hits, passed to Misty Cloud's {@code effectHit}. */
    public static final float STRENGTH = 0.6F;
    /** Ticks the entity stays after bursting. */
    public static final int AFTER = 8;
    /** Colour of the burst's divine light. */
    public static final int FIRE_COLOR = 0xFF7A1E;

    /**
     * Ticks from spawn until the burst. prime clamps it to at least 2, and the default is 14.
     */
    private static final EntityDataAccessor<Integer> DATA_FUSE =
            SynchedEntityData.m_135353_(CloudyMistBlastEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Disc radius in blocks, used by the marker particles, the burst effects and the hit test.
     */
    private static final EntityDataAccessor<Float> DATA_RADIUS =
            SynchedEntityData.m_135353_(CloudyMistBlastEntity.class, EntityDataSerializers.f_135029_);

    /**
     * Not written to the tag, since the save and load methods are empty, so a blast loaded from
     * disk has no owner and goes on its first server tick.
     */
    @Nullable private CloudyMistMistyEntity owner;

    public CloudyMistBlastEntity(EntityType<? extends CloudyMistBlastEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.f_19811_ = true;
        this.m_20242_(true);
    }

    /**
     * Returns null when the entity type creates nothing; otherwise the blast is already added to
     * the level. A fuse of 0 or 1 becomes 2, so the burst never comes before age 2.
     */
    @Nullable
    public static CloudyMistBlastEntity prime(ServerLevel level, CloudyMistMistyEntity owner, Vec3 at, float radius,
                                              int fuse) {
        CloudyMistBlastEntity blast = CloudyMistRegistry.BLAST.get().m_20615_(level);
        if (blast == null) return null;
        blast.owner = owner;
        blast.f_19804_.m_135381_(DATA_FUSE, Math.max(2, fuse));
        blast.f_19804_.m_135381_(DATA_RADIUS, radius);
        blast.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, 0, 0);
        level.m_7967_(blast);
        return blast;
    }

    public int fuse() {
        return this.f_19804_.m_135370_(DATA_FUSE);
    }

    public float radius() {
        return this.f_19804_.m_135370_(DATA_RADIUS);
    }

    public boolean ownedBy(CloudyMistMistyEntity boss) {
        return this.owner == boss;
    }

    /**
     * True once the age reaches the fuse, including the lingering ticks after the burst.
     */
    public boolean burst() {
        return this.f_19797_ >= fuse();
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_FUSE, 14);
        this.f_19804_.m_135372_(DATA_RADIUS, 1.4F);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        int fuse = fuse();
        if (this.m_9236_().f_46443_) {
            // Mark the spot until it bursts.
            if (this.f_19797_ < fuse && this.f_19796_.m_188503_(3) == 0) {
                double a = this.f_19796_.m_188500_() * Math.PI * 2;
                double r = Math.sqrt(this.f_19796_.m_188500_()) * radius();
                this.m_9236_().m_7106_(ParticleTypes.f_175834_,
                        this.m_20185_() + Math.cos(a) * r, this.m_20186_() + 0.05, this.m_20189_() + Math.sin(a) * r,
                        0, 0.02, 0);
            }
            return;
        }
        // Checked before the burst, so a blast whose owner has died is removed without hurting
        // anyone.
        if (this.owner == null || !this.owner.m_6084_()) { this.m_146870_(); return; }
        // The test is equality, not >=, so the burst fires once. For example, a fuse of 14 bursts
        // at age 14, and the next line removes the entity at age 22.
        if (this.f_19797_ == fuse && this.m_9236_() instanceof ServerLevel level) explode(level);
        if (this.f_19797_ >= fuse + AFTER) this.m_146870_();
    }

    private void explode(ServerLevel level) {
        float radius = radius();
        Vec3 here = this.m_20182_();
        level.m_8767_(ParticleTypes.f_123744_, here.f_82479_, here.f_82480_ + 0.4, here.f_82481_, 26,
                radius * 0.45, 0.5, radius * 0.45, 0.07);
        level.m_8767_(ParticleTypes.f_123756_, here.f_82479_, here.f_82480_ + 0.3, here.f_82481_, 6,
                radius * 0.3, 0.2, radius * 0.3, 0);
        level.m_8767_(ParticleTypes.f_123755_, here.f_82479_, here.f_82480_ + 0.6, here.f_82481_, 8,
                radius * 0.4, 0.4, radius * 0.4, 0.02);
        level.m_8767_(ParticleTypes.f_123813_, here.f_82479_, here.f_82480_ + 0.5, here.f_82481_, 1, 0, 0, 0, 0);
        DivineLightEntity.burst(level, here.m_82520_(0, 0.15, 0), new Vec3(0, 1, 0), radius + 0.6, FIRE_COLOR,
                0.35F, 8);
        level.m_6263_(null, here.f_82479_, here.f_82480_, here.f_82481_, SoundEvents.f_11913_, SoundSource.HOSTILE,
                0.9F, 1.3F + this.f_19796_.m_188501_() * 0.2F);
        level.m_6263_(null, here.f_82479_, here.f_82480_, here.f_82481_, SoundEvents.f_11874_, SoundSource.HOSTILE,
                1.0F, 0.8F);
        // The foe filter and effectHit below both go through the owner, so nothing is hit without
        // one; the particles and sounds above still play.
        if (this.owner == null) return;
        // A square prefilter from half a block below to 2.5 above; the disc test below trims its
        // corners.
        AABB box = new AABB(here.f_82479_ - radius, here.f_82480_ - 0.5, here.f_82481_ - radius,
                here.f_82479_ + radius, here.f_82480_ + 2.5, here.f_82481_ + radius);
        for (LivingEntity hit : level.m_6443_(LivingEntity.class, box, this.owner::isFoe)) {
            // Inside the disc, counting half the victim's width.
            double r = radius + hit.m_20205_() * 0.5;
            // Only horizontal distance counts, because the victim's own Y is used. With radius 1.4
            // and a victim 0.6 wide, r is 1.7, so centres up to 1.7 blocks away are hit.
            if (hit.m_20275_(here.f_82479_, hit.m_20186_(), here.f_82481_) <= r * r) {
                // The push direction runs from the blast centre to the victim.
                this.owner.effectHit(hit, STRENGTH, 3, hit.m_20182_().m_82546_(here), 0.4);
                hit.m_20256_(hit.m_20184_().m_82520_(0, 0.35, 0));
                hit.f_19864_ = true;
            }
        }
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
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
    public boolean m_142391_() {
        return false;
    }

    /**
     * The argument is a squared distance, so this renders the blast only within 96 blocks.
     */
    @Override
    public boolean m_6783_(double distance) {
        return distance < 96 * 96;
    }

    @Override
    public MovementEmission m_142319_() {
        return MovementEmission.NONE;
    }

    /**
     * Nothing is saved, so fuse and radius fall back to their defaults after a reload.
     */
    @Override
    protected void m_7378_(CompoundTag tag) {}

    @Override
    protected void m_7380_(CompoundTag tag) {}
}
