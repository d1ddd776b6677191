/*
 * Keeps a patch of green flame on the ground for a set number of ticks and periodically burns its
 * owner's foes inside a small box. light spawns it at the owner's ground point and writes its life
 * into synced entity data. That lets the client compute the same fade strength for its particles
 * that the server uses to decide burning. On the server, the patch removes itself when its life
 * runs out or when its owner can no longer be found alive as a GreenCappedEntity.
 */
package com.elneren.wukong.boss.greencapped;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A patch of green flame left on the ground. It fades in and out over its life and, while strong,
 * burns foes standing in it every half-second.
 */
public class GreenCappedFlameEntity extends Entity {
    /**
     * Synced because the client needs the life value to compute strength for its particles.
     */
    private static final EntityDataAccessor<Integer> DATA_LIFE =
            SynchedEntityData.m_135353_(GreenCappedFlameEntity.class, EntityDataSerializers.f_135028_);

    public static final double RADIUS = 0.75;

    @Nullable
    private UUID ownerId;

    public GreenCappedFlameEntity(EntityType<? extends GreenCappedFlameEntity> type, Level level) {
        super(type, level);
        f_19794_ = true;
        m_20242_(true);
    }

    @Nullable
    public static GreenCappedFlameEntity light(ServerLevel level, GreenCappedEntity owner, Vec3 at, int life) {
        GreenCappedFlameEntity f = GreenCappedRegistry.FLAME.get().m_20615_(level);
        if (f == null) return null;
        // Sits on the owner's ground point under at, and falls back to at itself when groundAt
        // returns null.
        Vec3 ground = owner.groundAt(at);
        Vec3 spot = ground == null ? at : ground;
        f.m_7678_(spot.f_82479_, spot.f_82480_, spot.f_82481_, level.f_46441_.m_188501_() * 360.0f, 0.0f);
        f.ownerId = owner.m_20148_();
        f.f_19804_.m_135381_(DATA_LIFE, life);
        level.m_7967_(f);
        return f;
    }

    /**
     * A flame that never goes through light keeps the default life of 60.
     */
    @Override protected void m_8097_() { f_19804_.m_135372_(DATA_LIFE, 60); }

    /**
     * Values below 1 count as 1, so a life of 0 still ends on the first server tick.
     */
    public int getLife() { return Math.max(1, f_19804_.m_135370_(DATA_LIFE)); }

    public float strength(float partialTick) {
        // Fades in over 4 ticks and out over the last 18. For a life of 40: at t = 2 the strength
        // is 0.5; at t = 30 it is 10/18, about 0.56; at t = 40 it is 0.
        float t = f_19797_ + partialTick;
        float life = getLife();
        float fadeIn = Math.min(1.0f, t / 4.0f);
        float fadeOut = Math.min(1.0f, Math.max(0.0f, (life - t) / 18.0f));
        return fadeIn * fadeOut;
    }

    public boolean isOwnedBy(Entity entity) {
        return entity.m_20148_().equals(ownerId);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_9236_().f_46443_) {
            if (f_19796_.m_188503_(5) == 0 && strength(0.0f) > 0.3f) {
                m_9236_().m_7106_(f_19796_.m_188503_(3) == 0 ? ParticleTypes.f_123762_ : ParticleTypes.f_123744_,
                        m_20185_() + (f_19796_.m_188500_() - 0.5) * 0.9, m_20186_() + 0.2, m_20189_() + (f_19796_.m_188500_() - 0.5) * 0.9,
                        0, 0.04, 0);
            }
            return;
        }
        // The life check comes before the owner lookup, so an expired flame is removed whether or
        // not its owner still exists.
        if (f_19797_ >= getLife()) {
            m_146870_();
            return;
        }
        GreenCappedEntity owner = (ownerId != null && m_9236_() instanceof ServerLevel sl
                && sl.m_8791_(ownerId) instanceof GreenCappedEntity gc && gc.m_6084_()) ? gc : null;
        if (owner == null) {
            m_146870_();
            return;
        }
        // Burns on half-second ticks, and only while strong.
        if (f_19797_ % 10 != 5 || strength(0.0f) <= 0.4f) return;
        // A square box 0.75 to each side, reaching from 0.2 below the flame to 1.2 above it.
        AABB area = new AABB(m_20185_() - RADIUS, m_20186_() - 0.2, m_20189_() - RADIUS,
                m_20185_() + RADIUS, m_20186_() + 1.2, m_20189_() + RADIUS);
        for (LivingEntity e : m_9236_().m_6443_(LivingEntity.class, area, owner::isFoe)) {
            // Zero push vector and zero push values, so standing in the flame deals damage without
            // knocking anyone back.
            owner.burn(e, 0.25f, Vec3.f_82478_, 0.0, 0.0, 3);
        }
    }

    @Override public boolean m_142391_() { return false; }
    @Override public boolean m_6087_() { return false; }
    @Override public boolean m_6094_() { return false; }
    /**
     * Owner and life are not written to tags, so a reloaded flame has a null ownerId and is
     * removed on its first server tick that it is still within its life.
     */
    @Override protected void m_7378_(CompoundTag tag) {}
    @Override protected void m_7380_(CompoundTag tag) {}
}
