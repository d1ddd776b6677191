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
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The Water-Wood Beast's lake. Blocks never change — the pond is drawn, not excavated.
 *
 * <p>It spreads out from where it is raised, marks the beast's ground ({@link #covers},
 * {@link #inside}), and drains away once its beast is gone.
 */
public class WaterWoodBeastPondEntity extends Entity {

    /** Ticks it takes to spread to its full width. */
    public static final int SPREAD_TICKS = 40;
    /** Ticks it takes to drain away once it starts draining. */
    public static final int DRAIN_TICKS = 40;
    /** The water's height above the ground it sits on. */
    public static final double DEPTH = 0.35D;

    /**
     * -1 until spawn() sets it. The client uses this to find the owner, since it has no UUID.
     */
    private static final EntityDataAccessor<Integer> DATA_OWNER =
            SynchedEntityData.m_135353_(WaterWoodBeastPondEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> DATA_RADIUS =
            SynchedEntityData.m_135353_(WaterWoodBeastPondEntity.class, EntityDataSerializers.f_135029_);
    /** The tick it started draining, or -1 while it is still there. */
    private static final EntityDataAccessor<Integer> DATA_DRAIN =
            SynchedEntityData.m_135353_(WaterWoodBeastPondEntity.class, EntityDataSerializers.f_135028_);
    /** The lake is raised all at once instead of spreading. */
    private static final EntityDataAccessor<Boolean> DATA_FULL =
            SynchedEntityData.m_135353_(WaterWoodBeastPondEntity.class, EntityDataSerializers.f_135035_);

    /** The beast it belongs to: by UUID on the server, by its synced entity id on the client. */
    @Nullable private UUID ownerId;
    /**
     * Reused only while the beast has not been removed; otherwise the owner is looked up again.
     */
    @Nullable private WaterWoodBeastEntity ownerCache;

    public WaterWoodBeastPondEntity(EntityType<? extends WaterWoodBeastPondEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.f_19811_ = true;
        this.m_20242_(true);
    }

    /** Raise a lake for {@code owner}, out to {@code radius} around {@code center}. */
    public static WaterWoodBeastPondEntity spawn(ServerLevel level, WaterWoodBeastEntity owner,
                                                 Vec3 center, double radius, boolean full) {
        // Built directly rather than through the type's factory, so this never returns null.
        WaterWoodBeastPondEntity pond = new WaterWoodBeastPondEntity(WaterWoodBeastRegistry.POND.get(), level);
        pond.ownerId = owner.m_20148_();
        pond.ownerCache = owner;
        pond.f_19804_.m_135381_(DATA_OWNER, owner.m_19879_());
        pond.f_19804_.m_135381_(DATA_RADIUS, (float) radius);
        pond.f_19804_.m_135381_(DATA_FULL, full);
        pond.m_7678_(center.f_82479_, center.f_82480_, center.f_82481_, 0.0F, 0.0F);
        level.m_7967_(pond);
        return pond;
    }

    @Override
    protected void m_8097_() {
        f_19804_.m_135372_(DATA_OWNER, -1);
        // Placeholder until spawn() sets the configured radius.
        f_19804_.m_135372_(DATA_RADIUS, 12.0F);
        f_19804_.m_135372_(DATA_DRAIN, -1);
        f_19804_.m_135372_(DATA_FULL, false);
    }

    /** The full radius of the lake. */
    public float radius() {
        return f_19804_.m_135370_(DATA_RADIUS);
    }

    /** How far the water is out right now: spreading, full, or drawing back. */
    public float reach(float partialTick) {
        float age = f_19797_ + partialTick;
        // The lake eases out as 1 - (1 - t)². At 10 of 40 ticks, t = 0.25, so it reaches 1 - 0.75²
        // = 0.4375 of the radius.
        float grow = f_19804_.m_135370_(DATA_FULL) ? 1.0F : Mth.m_14036_(age / (float) SPREAD_TICKS, 0.0F, 1.0F);
        grow = 1.0F - (1.0F - grow) * (1.0F - grow); // spreads fast then settles
        int drainedAt = f_19804_.m_135370_(DATA_DRAIN);
        if (drainedAt >= 0) {
            // Draining scales by 1 - back², so the shore recedes slowly at first. Twenty ticks in,
            // back = 0.5 and the lake is at 0.75 of its reach.
            float back = Mth.m_14036_((age - drainedAt) / (float) DRAIN_TICKS, 0.0F, 1.0F);
            grow *= 1.0F - back * back;
        }
        return radius() * grow;
    }

    public boolean isDraining() {
        return f_19804_.m_135370_(DATA_DRAIN) >= 0;
    }

    /** The water's height. */
    public double surfaceY() {
        return m_20186_() + DEPTH;
    }

    /** True when {@code pos} stands on its lake: within the spread water, and roughly at its level. */
    public boolean covers(Vec3 pos, double slack) {
        double dx = pos.f_82479_ - m_20185_();
        double dz = pos.f_82481_ - m_20189_();
        // Slack is added to the current reach, not to the full radius, so a spreading or draining
        // lake covers less.
        double reach = reach(0.0F) + slack;
        // The vertical band runs from 2 below to 3 above the pond's y, both ends exclusive.
        return dx * dx + dz * dz <= reach * reach && pos.f_82480_ > m_20186_() - 2.0D && pos.f_82480_ < m_20186_() + 3.0D;
    }

    /**
     * {@code at}, pulled in horizontally so that it lies at least {@code margin} blocks inside
     * the shore.
     */
    public Vec3 inside(Vec3 at, double margin) {
        Vec3 out = new Vec3(at.f_82479_ - m_20185_(), 0.0D, at.f_82481_ - m_20189_());
        // Measured against the full radius, not the current reach. A margin at or beyond the
        // radius pulls the point to the centre. Because the limit is never negative, a zero offset
        // is never normalized.
        double limit = Math.max(0.0D, radius() - margin);
        if (out.m_82553_() > limit) {
            out = out.m_82541_().m_82490_(limit);
        }
        // The height of the point is kept; only x and z move.
        return new Vec3(m_20185_() + out.f_82479_, at.f_82480_, m_20189_() + out.f_82481_);
    }

    @Nullable
    public WaterWoodBeastEntity owner() {
        if (ownerCache != null && !ownerCache.m_213877_()) {
            return ownerCache;
        }
        if (m_9236_() instanceof ServerLevel server) {
            if (ownerId != null && server.m_8791_(ownerId) instanceof WaterWoodBeastEntity found) {
                ownerCache = found;
                return found;
            }
            return null;
        }
        // On the client the owner is found through the synced entity id.
        Entity e = m_9236_().m_6815_(f_19804_.m_135370_(DATA_OWNER));
        return e instanceof WaterWoodBeastEntity found ? found : null;
    }

    public boolean isOwnedBy(WaterWoodBeastEntity beast) {
        // On the client ownerId is always null, so this is false there.
        return beast.m_20148_().equals(ownerId);
    }

    /** Start draining, unless it already is. */
    public void drain() {
        if (f_19804_.m_135370_(DATA_DRAIN) < 0) {
            // Records the tick draining began. Calling it again leaves that tick unchanged.
            f_19804_.m_135381_(DATA_DRAIN, f_19797_);
        }
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!(m_9236_() instanceof ServerLevel server)) {
            return; // the client only draws it
        }

        // ownerId is not saved, so a pond loaded back finds no owner and drains.
        WaterWoodBeastEntity owner = owner();
        if (owner == null || !owner.m_6084_()) {
            drain(); // no one left to own it
        }

        int drainedAt = f_19804_.m_135370_(DATA_DRAIN);
        // Removal comes DRAIN_TICKS + 1 ticks after draining starts, once the reach has shrunk to
        // zero.
        if (drainedAt >= 0 && f_19797_ - drainedAt > DRAIN_TICKS) {
            m_146870_();
            return;
        }

        // Spray along the shore while it spreads.
        float reach = reach(0.0F);
        // Spray appears only on even ticks while the lake spreads. A lake raised full never
        // sprays.
        if (!f_19804_.m_135370_(DATA_FULL) && f_19797_ < SPREAD_TICKS && f_19797_ % 2 == 0) {
            for (int i = 0; i < 6; i++) {
                double a = f_19796_.m_188500_() * Math.PI * 2.0D;
                server.m_8767_(WaterWoodBeastSplashEntity.SPRAY,
                        m_20185_() + Math.cos(a) * reach, surfaceY() + 0.1D, m_20189_() + Math.sin(a) * reach,
                        3, 0.2D, 0.05D, 0.2D, 0.05D);
            }
        }
        // Now and then a particle somewhere on the open water.
        if (f_19797_ % 6 == 0 && reach > 1.0F) {
            double a = f_19796_.m_188500_() * Math.PI * 2.0D;
            // The square root of the random value spreads particles evenly over the area instead
            // of bunching them at the centre.
            double r = Math.sqrt(f_19796_.m_188500_()) * reach;
            server.m_8767_(ParticleTypes.f_123772_,
                    m_20185_() + Math.cos(a) * r, surfaceY() + 0.02D, m_20189_() + Math.sin(a) * r, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        }
    }

    @Override
    public AABB m_6921_() {
        // One block past the full radius, with the same vertical band as covers().
        double r = radius() + 1.0D;
        return new AABB(m_20185_() - r, m_20186_() - 2.0D, m_20189_() - r, m_20185_() + r, m_20186_() + 3.0D, m_20189_() + r);
    }

    @Override
    public boolean m_6783_(double distance) {
        return distance < 25600.0D;
    }

    @Override
    public boolean m_142391_() {
        return false;
    }

    @Override
    protected void m_7378_(CompoundTag tag) {}

    @Override
    protected void m_7380_(CompoundTag tag) {}

    @Override
    public boolean m_6087_() {
        return false;
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    public void m_7334_(Entity other) {}

    @Override
    public boolean m_6060_() {
        return false;
    }
}
