/*
 * Spawns a short-lived, physics-free, gravity-free entity whose only job is to carry a water
 * effect's kind, size and life as synced data for clients to draw. The static spawn method builds
 * an instance, moves it into place, overwrites the defaults set in the data-definition override,
 * and only then adds it to the level. Clients read kind(), size() and life(), and progress() turns
 * the entity's age into a 0..1 fraction. Only the server removes it, once its tick count passes
 * its life; the save-data overrides read and write nothing.
 */
package com.elneren.wukong.boss.jiaoloong;

import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A short-lived water effect around the Loong. Kinds:
 * <ul>
 *   <li>{@link #RING} — a flat splash ring.</li>
 *   <li>{@link #COLUMN} — a rising water column.</li>
 *   <li>{@link #BOIL} — boiling water around a point.</li>
 * </ul>
 * Synced fields: kind, size, and life in ticks. The server removes it once its life is over.
 */
public class JiaoLoongSplashEntity extends Entity {

    /**
     * These kind codes are what DATA_KIND holds; spawn stores whatever int it is given without
     * checking it against them.
     */
    public static final int RING = 0;
    public static final int COLUMN = 1;
    public static final int BOIL = 2;

    /** Spray particle used by the splash and tail effects. */
    public static final SimpleParticleType SPRAY = new SimpleParticleType(false);

    private static final EntityDataAccessor<Integer> DATA_KIND =
            SynchedEntityData.m_135353_(JiaoLoongSplashEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> DATA_SIZE =
            SynchedEntityData.m_135353_(JiaoLoongSplashEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Integer> DATA_LIFE =
            SynchedEntityData.m_135353_(JiaoLoongSplashEntity.class, EntityDataSerializers.f_135028_);

    public JiaoLoongSplashEntity(EntityType<? extends JiaoLoongSplashEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.f_19811_ = true;
        this.m_20242_(true);
    }

    public static JiaoLoongSplashEntity spawn(ServerLevel level, Vec3 at, int kind, double size, int life) {
        JiaoLoongSplashEntity splash = new JiaoLoongSplashEntity(JiaoLoongRegistry.SPLASH.get(), level);
        splash.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, 0, 0);
        splash.f_19804_.m_135381_(DATA_KIND, kind);
        splash.f_19804_.m_135381_(DATA_SIZE, (float) size);
        // Life is floored at 2, so a caller passing 0 still gets a positive divisor in progress();
        // for example, life 0 becomes 2.
        splash.f_19804_.m_135381_(DATA_LIFE, Math.max(2, life));
        level.m_7967_(splash);
        return splash;
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_KIND, RING);
        this.f_19804_.m_135372_(DATA_SIZE, 1.0F);
        this.f_19804_.m_135372_(DATA_LIFE, 16);
    }

    public int kind() {
        return this.f_19804_.m_135370_(DATA_KIND);
    }

    public float size() {
        return this.f_19804_.m_135370_(DATA_SIZE);
    }

    public int life() {
        return this.f_19804_.m_135370_(DATA_LIFE);
    }

    /** Linear 0..1 across the effect's life. */
    public float progress(float partialTick) {
        // For example, with life 16, tick 8 and partial 0.5, this gives 8.5/16 ≈ 0.53. The clamp
        // holds the value at 1 on the tick past life, before the server removes the entity.
        return Mth.m_14036_((this.f_19797_ + partialTick) / (float) life(), 0.0F, 1.0F);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // The comparison is strict, so the entity still ticks at age == life. With life 14 it is
        // removed on tick 15.
        if (!this.m_9236_().f_46443_ && this.f_19797_ > life()) {
            this.m_146870_();
        }
    }

    @Override
    public AABB m_6921_() {
        // The culling box reaches size + 2 out from the centre, 1 below and 6 above. For example,
        // a size 1.6 column gives r = 3.6.
        double r = size() + 2.0;
        return new AABB(this.m_20185_() - r, this.m_20186_() - 1.0, this.m_20189_() - r,
                this.m_20185_() + r, this.m_20186_() + 6.0, this.m_20189_() + r);
    }

    @Override
    public boolean m_142391_() {
        return false;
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

    @Override
    public void m_7334_(Entity entity) {
    }
}
