/*
 * A delayed blast marker placed by a LotusVisionEntity through spawn(), which stores the caster
 * and strength in memory and syncs the fuse and radius. On the server, when the marker's age
 * equals the fuse, it calls the caster's burst at its own position with that radius and strength.
 * It then adds particles and sounds and is discarded AFTER ticks later. Without a live caster it
 * is discarded at once, so a marker with no caster never bursts.
 */
package com.elneren.wukong.boss.lotusvision;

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
 * 延时爆点标记：到 fuse tick 时在原地触发施法者的 burst，之后再停留 {@link #AFTER} tick 后消失。
 * 施法者不在或已死即移除。
 */
public class LotusMarker extends Entity {

    public static final int AFTER = 8;

    /**
     * Fuse and radius are synced so clients can read them. They hold 30 ticks and 1.5 until spawn
     * sets them.
     */
    private static final EntityDataAccessor<Integer> DATA_FUSE =
            SynchedEntityData.m_135353_(LotusMarker.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> DATA_RADIUS =
            SynchedEntityData.m_135353_(LotusMarker.class, EntityDataSerializers.f_135029_);

    @Nullable private LotusVisionEntity caster;
    /**
     * Passed to the caster's burst. It lives on the server only and is neither synced nor saved.
     */
    private float strength;

    public LotusMarker(EntityType<? extends LotusMarker> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.f_19811_ = true;
        this.m_20242_(true);
    }

    public static LotusMarker spawn(LotusVisionEntity caster, double x, double y, double z,
                                    int fuse, double radius, float strength) {
        LotusMarker m = new LotusMarker(LotusVisionRegistry.MARKER.get(), caster.m_9236_());
        m.caster = caster;
        m.strength = strength;
        m.m_7678_(x, y, z, 0.0F, 0.0F);
        // A fuse below 1 is raised to 1. For example, fuse 20 bursts at age 20 and is removed at
        // age 28.
        m.f_19804_.m_135381_(DATA_FUSE, Math.max(1, fuse));
        m.f_19804_.m_135381_(DATA_RADIUS, (float) radius);
        caster.m_9236_().m_7967_(m);
        return m;
    }

    public int fuse() {
        return this.f_19804_.m_135370_(DATA_FUSE);
    }

    public float radius() {
        return this.f_19804_.m_135370_(DATA_RADIUS);
    }

    @Nullable
    public LotusVisionEntity caster() {
        return caster;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!(this.m_9236_() instanceof ServerLevel level)) return;
        if (caster == null || !caster.m_6084_()) {
            this.m_146870_();
            return;
        }
        // Needs an exact match, so the burst happens once.
        if (this.f_19797_ == fuse()) {
            caster.burst(m_20182_(), radius(), strength);
            level.m_8767_(ParticleTypes.f_123771_,
                    m_20185_(), m_20186_() + 0.3, m_20189_(), 30, radius() * 0.4, 0.3, radius() * 0.4, 0.1);
            level.m_8767_(ParticleTypes.f_123789_,
                    m_20185_(), m_20186_() + 0.3, m_20189_(), 20, 0.3, 0.6, 0.3, 0.2);
            level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                    SoundEvents.f_144050_, SoundSource.HOSTILE, 1.4F, 0.8F);
            level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                    SoundEvents.f_11913_, SoundSource.HOSTILE, 0.5F, 1.6F);
        }
        // Uses >= so removal happens on the first tick at or past fuse + AFTER.
        if (this.f_19797_ >= fuse() + AFTER) this.m_146870_();
    }

    @Override
    public AABB m_6921_() {
        // Widens the culling box by the radius plus 2 blocks to each side and by 2 up and down.
        // Radius 1.5 gives 3.5 blocks to each side.
        double r = radius();
        return m_20191_().m_82377_(r + 2, 2, r + 2);
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_FUSE, 30);
        this.f_19804_.m_135372_(DATA_RADIUS, 1.5F);
    }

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
