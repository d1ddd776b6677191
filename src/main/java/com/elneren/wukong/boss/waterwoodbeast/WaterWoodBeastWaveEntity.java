/*
 * Runs a ring of water that grows outward from its spawn point and strikes each foe of its owner
 * once as the edge passes over it. spawn records the owner's UUID, a direct reference and the
 * owner's m_19879_ value in synced data, then adds the ring to the level. On each server tick
 * owner() resolves the owner, and the ring calls m_146870_ when the owner is missing, fails
 * m_6084_, or the age passes LIFE. While it grows it hands foes in the band the edge crossed since
 * the previous tick to the owner's waveBlow, and sprays particles along the edge. The struck set
 * holds each foe to one hit for this ring.
 */
package com.elneren.wukong.boss.waterwoodbeast;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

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
 * Expanding ring of water spawned by the Water/Wood Beast. Each foe the ring
 * passes over is struck once through
 * {@link WaterWoodBeastEntity#waveBlow(LivingEntity, Vec3)}.
 */
public class WaterWoodBeastWaveEntity extends Entity {

    /** Ring radius when the wave spawns. */
    public static final double START = 1.8D;
    /** Ring radius once fully grown. */
    public static final double END = 7.5D;
    /** Ticks the ring takes to grow from START to END. */
    public static final int GROW_TICKS = 12;
    /**
     * LIFE is 20: growth ends at age 12, strikes stop after age 13, and removal comes on the first
     * tick with an age above 20.
     */
    public static final int LIFE = GROW_TICKS + 8;

    /**
     * Holds the owner's m_19879_ value; it stays -1 until spawn sets it.
     */
    private static final EntityDataAccessor<Integer> DATA_OWNER =
        SynchedEntityData.m_135353_(WaterWoodBeastWaveEntity.class, EntityDataSerializers.f_135028_);

    @Nullable
    private UUID ownerId;
    @Nullable
    private WaterWoodBeastEntity ownerCache;
    /**
     * Holds the UUIDs of foes already hit; add() returns false for a repeat, so a foe that stays
     * inside the band over several ticks is struck once.
     */
    private final Set<UUID> struck = new HashSet<>();

    public WaterWoodBeastWaveEntity(EntityType<? extends WaterWoodBeastWaveEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.f_19811_ = true;
        this.m_20242_(true);
    }

    public static WaterWoodBeastWaveEntity spawn(ServerLevel level, WaterWoodBeastEntity owner, Vec3 at) {
        WaterWoodBeastWaveEntity wave = new WaterWoodBeastWaveEntity(
            WaterWoodBeastRegistry.WAVE.get(), level);
        wave.ownerId = owner.m_20148_();
        wave.ownerCache = owner;
        wave.f_19804_.m_135381_(DATA_OWNER, owner.m_19879_());
        wave.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, 0.0F, 0.0F);
        level.m_7967_(wave);
        return wave;
    }

    @Override
    protected void m_8097_() {
        f_19804_.m_135372_(DATA_OWNER, -1);
    }

    /** Ring radius at a given age — an ease-out, so the ring bursts out and then slows. */
    public static double radius(float age) {
        // Ease-out: age 0 gives 1.8, age 3 gives f = 0.4375 and radius ≈ 4.29, age 6 gives f =
        // 0.75 and radius ≈ 6.08, and any age of 12 or more gives 7.5.
        float f = Mth.m_14036_(age / GROW_TICKS, 0.0F, 1.0F);
        f = 1.0F - (1.0F - f) * (1.0F - f);
        return START + (END - START) * f;
    }

    @Nullable
    public WaterWoodBeastEntity owner() {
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
        // Compares UUIDs only; it is false when ownerId is null.
        return beast.m_20148_().equals(ownerId);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!(m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }
        WaterWoodBeastEntity owner = owner();
        if (owner == null || !owner.m_6084_() || f_19797_ > LIFE) {
            m_146870_();
            return;
        }
        // Once grown the ring only lingers until its life runs out.
        if (f_19797_ > GROW_TICKS + 1) {
            return;
        }
        // Strike foes in the band between last tick's radius and this tick's.
        double r = radius(f_19797_);
        // At age 6 the band runs from radius(5) − 0.8 ≈ 4.76 to about 6.08; at age 0 the clamp
        // gives an inner edge of 1.8 − 0.8 = 1.0.
        double inner = radius(Math.max(0, f_19797_ - 1)) - 0.8D;
        for (LivingEntity hit : serverLevel.m_6443_(LivingEntity.class,
            new AABB(m_20182_(), m_20182_()).m_82377_(r + 1.0D, 3.0D, r + 1.0D), owner::isFoe)) {
            double d = Math.sqrt(hit.m_20275_(m_20185_(), hit.m_20186_(), m_20189_()));
            // The edge is widened by half the target's width outward and by its full width inward;
            // struck.add comes last, so a foe is marked only when every other test passes, while a
            // foe outside the band is left unmarked and can still be hit later.
            if (d <= r + hit.m_20205_() * 0.5D && d >= inner - hit.m_20205_() && hit.m_20186_() < m_20186_() + 2.5D
                && struck.add(hit.m_20148_())) {
                // The ring's centre is passed as the source position of the blow.
                owner.waveBlow(hit, m_20182_());
            }
        }
        // Spray along the current edge of the ring.
        double water = m_20186_() + 0.35D;
        // Particle jets scale with the radius, 9 at 1.8 and 30 at about 6.08, and each angle is
        // jittered inside its own slice of the circle.
        int n = (int) (r * 5.0D);
        for (int i = 0; i < n; i++) {
            double a = (i + f_19796_.m_188500_()) * Math.PI * 2.0D / n;
            serverLevel.m_8767_(WaterWoodBeastSplashEntity.SPRAY,
                m_20185_() + Math.cos(a) * r, water + 0.3D, m_20189_() + Math.sin(a) * r,
                2, 0.1D, 0.2D, 0.1D, 0.15D);
        }
    }

    @Override
    public AABB m_6921_() {
        // The box is fixed at END + 2 = 9.5 on each side whatever the current radius.
        double r = END + 2.0D;
        return new AABB(m_20185_() - r, m_20186_() - 1.0D, m_20189_() - r, m_20185_() + r, m_20186_() + 3.0D, m_20189_() + r);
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
