/*
 * An ice spike that spawns at a spot with a synced delay and size, waits, strikes once and then
 * removes itself. raise records the owner's entity id, clamps the delay to zero or more, and adds
 * the spike to the level. On the client, chill particles mark the spot before the delay ends. On
 * the server, burst runs when f_19797_ equals the delay (or 1 for a zero delay) and hurts the
 * living owner's foes through icicleHits; the spike is removed STAND + SINK after the delay, or
 * once f_19797_ passes 200.
 */
package com.elneren.wukong.boss.nonwhite;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A shard of his floor ice. It waits out its delay while a drift of snow marks the spot, bursts up
 * and hurts the boss's foes standing on it, then stands for a beat and sinks away.
 */
public class NonWhiteIcicleEntity extends Entity {
    /**
     * Synced so the client knows when to stop the warning particles and when age turns positive.
     */
    private static final EntityDataAccessor<Integer> DATA_DELAY =
            SynchedEntityData.m_135353_(NonWhiteIcicleEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> DATA_SIZE =
            SynchedEntityData.m_135353_(NonWhiteIcicleEntity.class, EntityDataSerializers.f_135029_);

    /**
     * The spike stays up for STAND after bursting and sinks for SINK more before removal; for
     * example, a delay of 10 removes it at 34.
     */
    public static final int STAND = 18;
    public static final int SINK = 6;

    /**
     * The boss's entity id rather than a reference; it is looked up again at burst, and -1 means
     * none.
     */
    private int ownerId = -1;

    public NonWhiteIcicleEntity(EntityType<? extends NonWhiteIcicleEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    public static void raise(ServerLevel level, NonWhiteEntity owner, Vec3 spot, int delay, float size) {
        NonWhiteIcicleEntity icicle = NonWhiteRegistry.ICICLE.get().m_20615_(level);
        // If creating the entity yields null, nothing is raised.
        if (icicle == null) {
            return;
        }
        // Each spike gets a random yaw.
        icicle.m_7678_(spot.f_82479_, spot.f_82480_, spot.f_82481_, level.f_46441_.m_188501_() * 360.0F, 0.0F);
        icicle.ownerId = owner.m_19879_();
        icicle.f_19804_.m_135381_(DATA_DELAY, Math.max(0, delay));
        icicle.f_19804_.m_135381_(DATA_SIZE, size);
        level.m_7967_(icicle);
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_DELAY, 0);
        this.f_19804_.m_135372_(DATA_SIZE, 1.0F);
    }

    public int getDelay() {
        return this.f_19804_.m_135370_(DATA_DELAY);
    }

    public float getSize() {
        return this.f_19804_.m_135370_(DATA_SIZE);
    }

    /**
     * Negative during the delay and zero at the burst.
     */
    public float age(float partialTick) {
        return this.f_19797_ + partialTick - getDelay();
    }

    boolean ownedBy(NonWhiteEntity boss) {
        return ownerId == boss.m_19879_();
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        int delay = getDelay();
        if (this.m_9236_().f_46443_) {
            // A faint drift of chill marks the spot before it breaks.
            if (this.f_19797_ < delay) {
                this.m_9236_().m_7106_(ParticleTypes.f_175821_,
                        this.m_20185_() + (this.f_19796_.m_188500_() - 0.5) * 0.8,
                        this.m_20186_() + 0.1,
                        this.m_20189_() + (this.f_19796_.m_188500_() - 0.5) * 0.8,
                        0.0, 0.02, 0.0);
            }
            return;
        }

        ServerLevel level = (ServerLevel) this.m_9236_();
        // Math.max(1, delay) makes a zero delay burst at 1.
        if (this.f_19797_ == Math.max(1, delay)) {
            burst(level);
        }
        // Once standing and sinking are over, the spike breaks into particles and is removed.
        if (this.f_19797_ >= delay + STAND + SINK) {
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50126_.m_49966_()),
                    this.m_20185_(), this.m_20186_() + 0.4, this.m_20189_(), 10, 0.3, 0.3, 0.3, 0.1);
            this.m_146870_();
        }
        // Removed after 200 whatever the delay.
        if (this.f_19797_ > 200) {
            this.m_146870_();
        }
    }

    private void burst(ServerLevel level) {
        float size = getSize();
        double radius = 0.75 * size;
        // A missing, dead or non-NonWhiteEntity owner gives no boss, so the burst still shows its
        // effects but hurts no one.
        Entity owner = ownerId >= 0 ? level.m_6815_(ownerId) : null;
        NonWhiteEntity boss = owner instanceof NonWhiteEntity b && b.m_6084_() ? b : null;
        // The search box is widened by 0.6 past the radius so wide victims whose edge reaches in
        // are found; its height scales with size, for example 2.2 above at size 1.
        AABB box = new AABB(this.m_20185_() - radius - 0.6, this.m_20186_() - 0.5, this.m_20189_() - radius - 0.6,
                this.m_20185_() + radius + 0.6, this.m_20186_() + 2.2 * size, this.m_20189_() + radius + 0.6);
        for (LivingEntity victim : level.m_45976_(LivingEntity.class, box)) {
            // Horizontal distance to the victim's centre minus half its width, so the victim's
            // edge is measured; for example, width 0.6 at 1.0 from the centre gives 0.7, inside
            // the 0.75 radius at size 1.
            double flat = Math.hypot(victim.m_20185_() - this.m_20185_(), victim.m_20189_() - this.m_20189_())
                    - victim.m_20205_() * 0.5;
            if (flat > radius) {
                continue;
            }
            if (boss != null && boss.isFoe(victim)) {
                boss.icicleHits(victim);
            }
        }
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50354_.m_49966_()),
                this.m_20185_(), this.m_20186_() + 0.3, this.m_20189_(), 16, 0.35, 0.4, 0.35, 0.15);
        level.m_8767_(ParticleTypes.f_175821_, this.m_20185_(), this.m_20186_() + 0.6, this.m_20189_(),
                8, 0.3, 0.6, 0.3, 0.04);
        level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_11983_,
                SoundSource.HOSTILE, 0.8F, 1.3F + this.f_19796_.m_188501_() * 0.3F);
        level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_144053_,
                SoundSource.HOSTILE, 1.4F, 0.8F);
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
    protected void m_7378_(CompoundTag tag) {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
    }
}
