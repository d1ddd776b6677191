/*
 * Runs a timed patch of churning water tied to one WaterWoodBeastEntity. spawn records the owner's
 * UUID and a direct reference, sets the synced life and spin direction, then adds the swirl to the
 * level. On each server tick owner() resolves the owner, and the swirl calls m_146870_ when the
 * owner is missing, fails m_6084_, or the age passes life(). Every fifth tick the owner's foes
 * inside the footprint tested by holds() receive a short mob effect, and every third tick spray
 * and ripple particles are emitted, turning in the direction given by clockwise(). On the client
 * the tick does nothing after the base tick.
 */
package com.elneren.wukong.boss.waterwoodbeast;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Churning water spawned by the Water/Wood Beast. While its owner lives it
 * slows the owner's foes standing in it and sprays rotating water particles.
 */
public class WaterWoodBeastSwirlEntity extends Entity {

    /** Horizontal radius of the churning water. */
    public static final double RADIUS = 1.9D;

    /**
     * Life is synced so both sides agree on the value used by strength() and by the removal check.
     */
    private static final EntityDataAccessor<Integer> DATA_LIFE =
        SynchedEntityData.m_135353_(WaterWoodBeastSwirlEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> DATA_CLOCKWISE =
        SynchedEntityData.m_135353_(WaterWoodBeastSwirlEntity.class, EntityDataSerializers.f_135035_);

    /**
     * The UUID is set only by spawn and the tag methods are empty, so a swirl created any other
     * way has no owner id; owner() then returns null and the swirl removes itself on its first
     * server tick.
     */
    @Nullable
    private UUID ownerId;
    @Nullable
    private WaterWoodBeastEntity ownerCache;

    public WaterWoodBeastSwirlEntity(EntityType<? extends WaterWoodBeastSwirlEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.f_19811_ = true;
        this.m_20242_(true);
    }

    public static WaterWoodBeastSwirlEntity spawn(ServerLevel level, WaterWoodBeastEntity owner, Vec3 at,
                                                  int life, boolean clockwise) {
        WaterWoodBeastSwirlEntity swirl = new WaterWoodBeastSwirlEntity(
            WaterWoodBeastRegistry.SWIRL.get(), level);
        swirl.ownerId = owner.m_20148_();
        swirl.ownerCache = owner;
        // Life is clamped to at least 10 ticks, so a request for 4 lasts 10.
        swirl.f_19804_.m_135381_(DATA_LIFE, Math.max(10, life));
        swirl.f_19804_.m_135381_(DATA_CLOCKWISE, clockwise);
        swirl.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, 0.0F, 0.0F);
        level.m_7967_(swirl);
        return swirl;
    }

    @Override
    protected void m_8097_() {
        f_19804_.m_135372_(DATA_LIFE, 140);
        f_19804_.m_135372_(DATA_CLOCKWISE, true);
    }

    public int life() {
        return f_19804_.m_135370_(DATA_LIFE);
    }

    public boolean clockwise() {
        return f_19804_.m_135370_(DATA_CLOCKWISE);
    }

    /**
     * 0..1 strength envelope: ramps in over the first 6 ticks and fades out
     * over the last 25 ticks of its life.
     */
    public float strength(float partialTick) {
        // With the default life of 140, age 3 gives 0.5 × 1 = 0.5 and age 130 gives 1 × 10/25 =
        // 0.4; with the minimum life of 10 the two ramps overlap, so at age 5 the result is 5/6 ×
        // 5/25 ≈ 0.17 and strength never reaches 1.
        float age = f_19797_ + partialTick;
        float in = Mth.m_14036_(age / 6.0F, 0.0F, 1.0F);
        float out = Mth.m_14036_((life() - age) / 25.0F, 0.0F, 1.0F);
        return in * out;
    }

    @Nullable
    public WaterWoodBeastEntity owner() {
        // The cached reference is reused while it does not report m_213877_; otherwise the owner
        // is looked up by UUID, but only on a ServerLevel, so on a client, where spawn never sets
        // the cache, this returns null.
        if (ownerCache != null && !ownerCache.m_213877_()) {
            return ownerCache;
        }
        if (m_9236_() instanceof ServerLevel serverLevel && ownerId != null
            && serverLevel.m_8791_(ownerId) instanceof WaterWoodBeastEntity beast) {
            ownerCache = beast;
            return beast;
        }
        return null;
    }

    public boolean isOwnedBy(WaterWoodBeastEntity beast) {
        // Compares UUIDs only; it is false when ownerId is null, and beast must not be null.
        return beast.m_20148_().equals(ownerId);
    }

    public boolean holds(LivingEntity living) {
        double dx = living.m_20185_() - m_20185_();
        double dz = living.m_20189_() - m_20189_();
        // Footprint contact rather than eye line: held things stand in the water.
        double reach = RADIUS + living.m_20205_() * 0.4D;
        return dx * dx + dz * dz <= reach * reach
            && living.m_20186_() < m_20186_() + 1.2D && living.m_20186_() > m_20186_() - 1.5D;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!(m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }
        WaterWoodBeastEntity owner = owner();
        // With life 140 the last active tick is at age 140; removal comes at 141.
        if (owner == null || !owner.m_6084_() || f_19797_ > life()) {
            m_146870_();
            return;
        }
        double water = m_20186_() + 0.35D;
        // The box is RADIUS + 1 wide and 2 high and already filtered by owner::isFoe, and holds()
        // then narrows it to the circle; each 15-tick effect, amplifier 3 with the owner as
        // source, is renewed every 5 ticks, so a held foe keeps it without a gap and loses it
        // within 15 ticks of leaving.
        if (f_19797_ % 5 == 0) {
            for (LivingEntity living : serverLevel.m_6443_(LivingEntity.class,
                new AABB(m_20182_(), m_20182_()).m_82377_(RADIUS + 1.0D, 2.0D, RADIUS + 1.0D),
                owner::isFoe)) {
                if (holds(living)) {
                    living.m_147207_(new MobEffectInstance(MobEffects.f_19597_, 15, 3, false, false, true), owner);
                }
            }
        }
        if (f_19797_ % 3 == 0) {
            // The angle advances 0.5 radians per tick of age, negated when counter-clockwise, so
            // between emissions three ticks apart the jets turn 1.5 radians.
            double rotate = f_19797_ * (clockwise() ? 0.5D : -0.5D);
            for (int i = 0; i < 2; i++) {
                // Adding i × π puts the two jets on opposite sides of the centre.
                double a = rotate + i * Math.PI;
                double d = RADIUS * (0.4D + 0.5D * f_19796_.m_188500_());
                serverLevel.m_8767_(WaterWoodBeastSplashEntity.SPRAY,
                    m_20185_() + Math.cos(a) * d, water + 0.1D, m_20189_() + Math.sin(a) * d,
                    3, 0.15D, 0.05D, 0.15D, 0.08D);
            }
            // Ripples across the water surface.
            serverLevel.m_8767_(ParticleTypes.f_123772_, m_20185_(), water + 0.05D, m_20189_(),
                2, 0.76D, 0.02D, 0.76D, 0.02D);
        }
    }

    @Override
    public AABB m_6921_() {
        // The box spans RADIUS + 1 = 2.9 on each side, from 1 below to 2 above.
        double r = RADIUS + 1.0D;
        return new AABB(m_20185_() - r, m_20186_() - 1.0D, m_20189_() - r, m_20185_() + r, m_20186_() + 2.0D, m_20189_() + r);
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
