/*
 * Spawns short-lived visual effects on the server and keeps their kind, size and lifetime in
 * synced entity data so the client can read them through kind(), size(), life() and progress().
 * Callers go through a spawn factory, which sets the synced values before adding the entity to the
 * level. On the server side the tick calls m_146870_ once the age passes life(). The two tag
 * methods are empty, so no state is written or read. It also owns SPRAY, the particle type emitted
 * by the swirl and wave entities.
 */
package com.elneren.wukong.boss.waterwoodbeast;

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
 * Short-lived visual effect entity; its kind, size and life are synced for the
 * client renderer and it removes itself once its life has passed.
 */
public class WaterWoodBeastSplashEntity extends Entity {

    // Effect kinds encoded for the client renderer.
    public static final int RING = 0;
    /**
     * Kinds are plain ints stored in DATA_KIND; spawn passes any int through unchecked, so code
     * reading kind() must expect values other than these four.
     */
    public static final int COLUMN = 1;
    public static final int BOIL = 2;
    public static final int FAN = 3;

    /**
     * This single instance is the one WaterWoodBeastRegistry registers.
     */
    public static final SimpleParticleType SPRAY =
        new SimpleParticleType(false);

    private static final EntityDataAccessor<Integer> DATA_KIND =
        SynchedEntityData.m_135353_(WaterWoodBeastSplashEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> DATA_SIZE =
        SynchedEntityData.m_135353_(WaterWoodBeastSplashEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Integer> DATA_LIFE =
        SynchedEntityData.m_135353_(WaterWoodBeastSplashEntity.class, EntityDataSerializers.f_135028_);

    public WaterWoodBeastSplashEntity(EntityType<? extends WaterWoodBeastSplashEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.f_19811_ = true;
        this.m_20242_(true);
    }

    /**
     * Delegates to the yawed overload with a yaw of 0.
     */
    public static WaterWoodBeastSplashEntity spawn(ServerLevel level, Vec3 at, int kind, double size, int life) {
        return spawn(level, at, kind, size, life, 0.0F);
    }

    public static WaterWoodBeastSplashEntity spawn(ServerLevel level, Vec3 at, int kind, double size,
                                                   int life, float yaw) {
        WaterWoodBeastSplashEntity splash = new WaterWoodBeastSplashEntity(
            WaterWoodBeastRegistry.SPLASH.get(), level);
        splash.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, yaw, 0.0F);
        splash.m_146922_(yaw);
        // The values are set after construction, which ran m_8097_ and its defaults of 0, 1.0 and
        // 16, and before m_7967_ adds the entity, so the spawned effect starts with the caller's
        // values.
        splash.f_19804_.m_135381_(DATA_KIND, kind);
        splash.f_19804_.m_135381_(DATA_SIZE, (float) size);
        // Life is clamped to at least 2: a life of 0 or -5 becomes 2, so progress() never divides
        // by zero.
        splash.f_19804_.m_135381_(DATA_LIFE, Math.max(2, life));
        level.m_7967_(splash);
        return splash;
    }

    @Override
    protected void m_8097_() {
        f_19804_.m_135372_(DATA_KIND, 0);
        f_19804_.m_135372_(DATA_SIZE, 1.0F);
        f_19804_.m_135372_(DATA_LIFE, 16);
    }

    public int kind() {
        return f_19804_.m_135370_(DATA_KIND);
    }

    public float size() {
        return f_19804_.m_135370_(DATA_SIZE);
    }

    public int life() {
        return f_19804_.m_135370_(DATA_LIFE);
    }

    public float progress(float partialTick) {
        // Gives the fraction of life elapsed, clamped to 0..1; an age of 8 with a partial tick of
        // 0.5 and a life of 17 gives 8.5 / 17 = 0.5.
        return Mth.m_14036_((f_19797_ + partialTick) / life(), 0.0F, 1.0F);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Removal happens only where f_46443_ is false; with the default life of 16, m_146870_ is
        // called on the first tick with an age of 17.
        if (!m_9236_().f_46443_ && f_19797_ > life()) {
            m_146870_();
        }
    }

    @Override
    public AABB m_6921_() {
        // The box reaches size plus 2 on each side, 1 below and 6 above; a size of 3 gives a
        // square 10 blocks across.
        double r = size() + 2.0;
        return new AABB(m_20185_() - r, m_20186_() - 1.0, m_20189_() - r,
            m_20185_() + r, m_20186_() + 6.0, m_20189_() + r);
    }

    @Override
    public boolean m_142391_() {
        return false;
    }

    @Override
    protected void m_7378_(CompoundTag compound) {
    }

    @Override
    protected void m_7380_(CompoundTag compound) {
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
