/*
 * Flies a green flame bead along a fixed arc from a start point to a target point, then burns
 * nearby foes of its owner and leaves a GreenCappedFlameEntity at the target. fling is the way in:
 * it spawns the bead and records the owner's UUID, both endpoints and the flight length. Each
 * server tick recomputes the point on the arc from the tick counter. The bead removes itself as
 * soon as its owner can no longer be found as a GreenCappedEntity or fails m_6084_.
 */
package com.elneren.wukong.boss.greencapped;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A bead of green flame thrown in an arc: it lands after a fixed flight, burns anything close and
 * leaves a {@link GreenCappedFlameEntity} where it came down.
 */
public class GreenCappedEmberEntity extends Entity {
    /**
     * Horizontal reach of the landing burn, measured from the landing point to the near edge of a
     * target.
     */
    public static final double BURST_RADIUS = 1.4;

    @Nullable
    private UUID ownerId;
    /**
     * Both endpoints start at Vec3.f_82478_ and are only given real values by fling.
     */
    private Vec3 from = Vec3.f_82478_;
    private Vec3 to = Vec3.f_82478_;
    /**
     * Number of ticks from start to landing; fling never sets it below 4.
     */
    private int flight = 16;

    public GreenCappedEmberEntity(EntityType<? extends GreenCappedEmberEntity> type, Level level) {
        super(type, level);
        f_19794_ = true;
        m_20242_(true);
    }

    @Nullable
    public static GreenCappedEmberEntity fling(ServerLevel level, GreenCappedEntity owner, Vec3 from, Vec3 to, int ticks) {
        GreenCappedEmberEntity e = GreenCappedRegistry.EMBER.get().m_20615_(level);
        if (e == null) return null;
        e.m_7678_(from.f_82479_, from.f_82480_, from.f_82481_, 0.0f, 0.0f);
        e.ownerId = owner.m_20148_();
        e.from = from;
        e.to = to;
        // Flights shorter than 4 ticks are raised to 4, so fling(..., 2) still takes 4 ticks.
        e.flight = Math.max(4, ticks);
        level.m_7967_(e);
        return e;
    }

    public boolean isOwnedBy(Entity entity) {
        // With no owner recorded, ownerId is null and the comparison gives false for every entity.
        return entity.m_20148_().equals(ownerId);
    }

    /**
     * f is the share of the flight done, capped at 1, so any tick past flight maps to the end
     * point. The lift arc*4*f*(1-f) is zero at both ends and equals arc at the midpoint f = 0.5.
     * For example, with a distance term of 10 between the ends, arc = 4.5 + 2.5 = 7, so halfway
     * through, the bead sits 7 above the blended point.
     */
    private Vec3 at(int t) {
        double f = Math.min(1.0, (double) t / flight);
        double arc = 4.5 + from.m_82554_(to) * 0.25;
        return from.m_165921_(to, f).m_82520_(0.0, arc * 4.0 * f * (1.0 - f), 0.0);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // The client side only draws particles; all movement and damage run on the server.
        if (m_9236_().f_46443_) {
            m_9236_().m_7106_(ParticleTypes.f_123744_, m_20185_(), m_20186_(), m_20189_(), 0, 0, 0);
            if (f_19796_.m_188503_(2) == 0) {
                m_9236_().m_7106_(ParticleTypes.f_123762_, m_20185_(), m_20186_(), m_20189_(), 0, 0.02, 0);
            }
            return;
        }

        ServerLevel sl = (ServerLevel) m_9236_();
        GreenCappedEntity owner = (ownerId != null && sl.m_8791_(ownerId) instanceof GreenCappedEntity gc && gc.m_6084_()) ? gc : null;
        if (owner == null) {
            m_146870_();
            return;
        }

        Vec3 next = at(f_19797_);
        // Motion is set from the old position before the move, so it holds the step just taken.
        m_20256_(next.m_82546_(m_20182_()));
        m_6034_(next.f_82479_, next.f_82480_, next.f_82481_);

        // The burn happens only on the tick that reaches flight, and land then removes the bead.
        if (f_19797_ >= flight) land(sl, owner);
    }

    private void land(ServerLevel level, GreenCappedEntity owner) {
        // Anything close when it comes down burns, and a flame is left in its place.
        AABB area = new AABB(to, to).m_82377_(1.9, 1.5, 1.9);
        for (LivingEntity e : level.m_6443_(LivingEntity.class, area, owner::isFoe)) {
            // The distance is horizontal, minus half of e.m_20205_(), so larger targets are
            // reached sooner. For example, a target 1.6 away whose m_20205_() is 0.6 gives 1.3,
            // which is within 1.4 and is burned.
            double d = Math.hypot(e.m_20185_() - to.f_82479_, e.m_20189_() - to.f_82481_) - e.m_20205_() * 0.5;
            if (d > BURST_RADIUS) continue;
            owner.burn(e, 0.5f, e.m_20182_().m_82546_(to), 0.4, 0.2, 3);
        }
        level.m_8767_(ParticleTypes.f_123744_, to.f_82479_, to.f_82480_ + 0.2, to.f_82481_, 24, 0.5, 0.3, 0.5, 0.08);
        level.m_8767_(ParticleTypes.f_123762_, to.f_82479_, to.f_82480_ + 0.4, to.f_82481_, 6, 0.4, 0.3, 0.4, 0.02);
        level.m_6263_(null, to.f_82479_, to.f_82480_, to.f_82481_, SoundEvents.f_11874_, SoundSource.HOSTILE, 1.0f, 0.8f + f_19796_.m_188501_() * 0.3f);
        // The flame is given a life of 40, so it burns on ticks 5, 15 and 25 (see
        // GreenCappedFlameEntity).
        GreenCappedFlameEntity.light(level, owner, to, 40);
        m_146870_();
    }

    @Override protected void m_8097_() {}
    @Override public boolean m_142391_() { return false; }
    @Override public boolean m_6087_() { return false; }
    @Override public boolean m_6094_() { return false; }
    /**
     * Neither CompoundTag override stores anything, so a bead rebuilt from tags has a null ownerId
     * and removes itself on its first server tick.
     */
    @Override protected void m_7378_(CompoundTag tag) {}
    @Override protected void m_7380_(CompoundTag tag) {}
}
