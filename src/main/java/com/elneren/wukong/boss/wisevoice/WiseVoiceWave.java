/*
 * Grows a ring outward from a fixed centre, with a radius of f_19797_ plus a partial tick, times
 * SPEED, measured against a reach held in DATA_REACH. The static spawn method builds the wave in
 * its owner's level, places it at the centre, stores the owner and strength, sets the reach and
 * adds the wave to that level. On a ServerLevel, m_8119_ ends the wave once the owner is null,
 * owner.m_6084_ is false, or the radius passes the reach. Otherwise it strikes foes in a band
 * around the radius through owner.shockFoe, records each struck UUID in hit, and sends particles
 * along the ring.
 */
package com.elneren.wukong.boss.wisevoice;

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
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A flat ring that races out from Wisevoice at knee height, striking each foe it overtakes once,
 * then fading when it reaches its reach.
 *
 * <p>It only strikes foes whose feet are below {@link #JUMP_CLEARANCE} above the ring, so a jump clears it.
 */
public class WiseVoiceWave extends Entity {

    /** Meters per tick the ring grows by. */
    public static final double SPEED = 0.55D;

    /** The height the wave strikes at: a jump clears it easily, standing still does not. */
    public static final double JUMP_CLEARANCE = 0.9D;

    /**
     * The reach lives in synched entity data rather than a plain field; m_8097_ gives it a default
     * of 12, which spawn then overwrites.
     */
    private static final EntityDataAccessor<Float> DATA_REACH = SynchedEntityData.m_135353_(WiseVoiceWave.class, EntityDataSerializers.f_135029_);

    /**
     * Only spawn sets this, and m_7378_ restores nothing, so a wave loaded from a save has a null
     * owner and ends on its first server m_8119_.
     */
    @Nullable
    private WiseVoiceEntity owner;

    private float strength;

    /**
     * The entity filter skips these UUIDs and each strike adds one, so a foe is struck at most
     * once per wave however many ticks it stays in the band.
     */
    private final Set<UUID> hit = new HashSet<>();

    public WiseVoiceWave(EntityType<? extends WiseVoiceWave> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.f_19811_ = true;
        this.m_20242_(true);
    }

    /**
     * Returns null when m_20615_ yields null, so callers must check the result; with a reach of
     * 12, the radius passes it once f_19797_ is 22 (22 × 0.55 = 12.1).
     */
    public static WiseVoiceWave spawn(WiseVoiceEntity owner, Vec3 center, double reach, float strength) {
        WiseVoiceWave wave = WiseVoiceRegistry.WAVE.get().m_20615_(owner.m_9236_());
        if (wave == null) {
            return null;
        }
        wave.m_7678_(center.f_82479_, center.f_82480_, center.f_82481_, 0.0F, 0.0F);
        wave.owner = owner;
        wave.strength = strength;
        wave.f_19804_.m_135381_(DATA_REACH, (float) reach);
        owner.m_9236_().m_7967_(wave);
        return wave;
    }

    public float reach() {
        return this.f_19804_.m_135370_(DATA_REACH);
    }

    @Nullable
    public WiseVoiceEntity owner() {
        return this.owner;
    }

    /** The ring's current radius, with a partial tick so the drawn ring glides rather than jumps. */
    public double radius(float partialTick) {
        // For example, f_19797_ of 10 with a partial tick of 0.5 gives 10.5 × 0.55 = 5.775.
        return (this.f_19797_ + partialTick) * SPEED;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!(this.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        double radius = radius(0.0F);
        if (this.owner == null || !this.owner.m_6084_() || radius > reach()) {
            this.m_146870_();
            return;
        }

        // The band reaches 0.8 on each side of the radius: a radius of 5 gives 4.2 to 5.8, and the
        // clamp keeps the inner edge at 0 while the radius is still below 0.8.
        double inner = Math.max(0.0D, radius - 0.8D);
        double outer = radius + 0.8D;
        // The box is one block wider than the outer edge and 3 high each way, so it holds every
        // candidate; the filter drops non-foes and those already struck before any distance test.
        for (LivingEntity living : level.m_6443_(
                LivingEntity.class, new AABB(this.m_20182_(), this.m_20182_()).m_82377_(outer + 1.0D, 3.0D, outer + 1.0D),
                entity -> this.owner.isFoe(entity) && !this.hit.contains(entity.m_20148_()))
        ) {
            // Passing the foe's own Y makes this a horizontal distance, so height is judged only
            // by the separate test below.
            double distance = Math.sqrt(living.m_20275_(this.m_20185_(), living.m_20186_(), this.m_20189_()));
            double height = living.m_20186_() - this.m_20186_();
            // Feet from 1.5 below to just under JUMP_CLEARANCE above the centre are struck: a foe
            // 0.5 up is hit, one 1.0 up in a jump is passed over.
            if (distance >= inner && distance <= outer && height > -1.5D && height < JUMP_CLEARANCE) {
                this.hit.add(living.m_20148_());
                this.owner.shockFoe(living, this.strength, living.m_20182_().m_82546_(this.m_20182_()), 0.8D, 0.45D);
            }
        }

        // At least 6 points, with more as the radius grows; the random skip below then leaves out
        // part of them each tick.
        int points = Math.max(6, Mth.m_14165_(radius * Mth.f_144832_ * 0.5D));
        for (int i = 0; i < points; i++) {
            if (this.f_19796_.m_188503_(3) != 0) {
                continue;
            }
            // Up to 0.2 of random angle is added to each point, so the drawn points shift a little
            // from tick to tick.
            double angle = (Mth.f_144832_ * i) / points + this.f_19796_.m_188500_() * 0.2D;
            level.m_8767_(ParticleTypes.f_175830_, this.m_20185_() + Math.cos(angle) * radius, this.m_20186_() + 0.15D,
                    this.m_20189_() + Math.sin(angle) * radius, 1, 0.05D, 0.1D, 0.05D, 0.08D);
        }
    }

    @Override
    public AABB m_6921_() {
        // Widened by reach plus one horizontally so the box covers the whole ring at full size,
        // not only the small entity box.
        double reach = reach() + 1.0D;
        return this.m_20191_().m_82377_(reach, 2.0D, reach);
    }

    @Override
    public boolean m_6783_(double distance) {
        // The argument is compared against 96 squared, so it is treated as a squared distance.
        return distance < 96.0D * 96.0D;
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_REACH, 12.0F);
    }

    /**
     * Neither owner, strength nor hit is written or read, so a saved wave does not keep them.
     */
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

    @Override
    public boolean m_142391_() {
        return false;
    }
}
