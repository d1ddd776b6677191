/*
 * Marks a spot for a delayed effect from Captain Wise-Voice. spawn sets kind, fuse and radius in
 * synced data. For SPARK and STRIP kinds, the server tick shows sparks until the fuse tick, calls
 * the owner's zap at that tick, and removes the mark AFTER ticks later. SONIC marks skip all of
 * that and are removed once the fuse is reached. Owner and strength live only in memory, and a
 * missing or dead owner removes the mark at once.
 */
package com.elneren.wukong.boss.wisevoice;

import javax.annotation.Nullable;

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
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/**
 * A marked spot that, when its fuse runs out, makes the captain zap everything within its radius.
 * Sonic marks never zap; they only last for their fuse.
 */
public class WiseVoiceSpark extends Entity {

    /**
     * These are the values stored in DATA_KIND; SPARK is also the default set in m_8097_.
     */
    public static final int SPARK = 0;
    public static final int STRIP = 1;
    public static final int SONIC = 2;

    /** Ticks the mark lingers after going off before it is removed. */
    public static final int AFTER = 8;

    private static final EntityDataAccessor<Integer> DATA_KIND = SynchedEntityData.m_135353_(WiseVoiceSpark.class,
            EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_FUSE = SynchedEntityData.m_135353_(WiseVoiceSpark.class,
            EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> DATA_RADIUS = SynchedEntityData.m_135353_(WiseVoiceSpark.class,
            EntityDataSerializers.f_135029_);

    @Nullable
    private WiseVoiceEntity owner;
    private float strength;

    public WiseVoiceSpark(EntityType<? extends WiseVoiceSpark> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.f_19811_ = true;
        this.m_20242_(true);
    }

    public static WiseVoiceSpark spawn(WiseVoiceEntity owner, int kind, double x, double y, double z, int fuse,
            double radius, float strength) {
        WiseVoiceSpark spark = WiseVoiceRegistry.SPARK.get().m_20615_(owner.m_9236_());
        if (spark == null) {
            return null;
        }
        spark.m_7678_(x, y, z, 0, 0);
        spark.owner = owner;
        spark.strength = strength;
        spark.f_19804_.m_135381_(DATA_KIND, kind);
        // A fuse below 1 is raised to 1, so the exact tick match in the tick method always has a
        // positive tick to hit.
        spark.f_19804_.m_135381_(DATA_FUSE, Math.max(1, fuse));
        spark.f_19804_.m_135381_(DATA_RADIUS, (float) radius);
        owner.m_9236_().m_7967_(spark);
        return spark;
    }

    public int kind() {
        return f_19804_.m_135370_(DATA_KIND);
    }

    public int fuse() {
        return f_19804_.m_135370_(DATA_FUSE);
    }

    public float radius() {
        return f_19804_.m_135370_(DATA_RADIUS);
    }

    @Nullable
    public WiseVoiceEntity owner() {
        return owner;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!(m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }
        if (owner == null || !owner.m_6084_()) {
            m_146870_();
            return;
        }

        int fuse = fuse();
        // Sonic marks return here every tick, so they never show particles or zap.
        if (kind() == SONIC) {
            if (f_19797_ >= fuse) {
                m_146870_();
            }
            return;
        }

        // Every fourth tick before the fuse, particles spread over half the radius each way.
        if (f_19797_ < fuse && f_19797_ % 4 == 0) {
            serverLevel.m_8767_(ParticleTypes.f_175830_, m_20185_(), m_20186_() + 0.15, m_20189_(), 2, radius() * 0.5,
                    0.05, radius() * 0.5, 0.05);
        }
        // An exact match, so the zap happens on one tick only; the owner decides who is hit around
        // the mark's position.
        if (f_19797_ == fuse) {
            owner.zap(m_20182_(), radius(), strength);
            serverLevel.m_8767_(ParticleTypes.f_175830_, m_20185_(), m_20186_() + 0.5, m_20189_(), 24, 0.4, 0.8, 0.4, 0.35);
            serverLevel.m_8767_(ParticleTypes.f_123747_, m_20185_(), m_20186_() + 0.4, m_20189_(), 1, 0, 0, 0, 0);
            // SPARK marks play the first sound at volume 1.2 and STRIP marks the second at 0.8;
            // pitch varies between 1.3 and 1.6.
            serverLevel.m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                    kind() == SPARK ? SoundEvents.f_12089_ : SoundEvents.f_11928_,
                    SoundSource.HOSTILE, kind() == SPARK ? 1.2F : 0.8F,
                    1.3F + f_19796_.m_188501_() * 0.3F);
        }

        // With the default fuse of 20, the mark is removed at tick 28.
        if (f_19797_ >= fuse + AFTER) {
            m_146870_();
        }
    }

    @Override
    public AABB m_6921_() {
        // The 16-block vertical padding keeps the mark in view for culling from well above or
        // below.
        return m_20191_().m_82377_(radius() + 1.0, 16.0, radius() + 1.0);
    }

    @Override
    protected void m_8097_() {
        f_19804_.m_135372_(DATA_KIND, SPARK);
        f_19804_.m_135372_(DATA_FUSE, 20);
        f_19804_.m_135372_(DATA_RADIUS, 1.5f);
    }

    /**
     * Nothing is saved or read, which matches m_142391_ returning false.
     */
    @Override
    protected void m_7378_(CompoundTag tag) {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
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
}
