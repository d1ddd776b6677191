package com.elneren.wukong.boss.jiaoloong;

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
 * The drawn pond of the Jiao-Loong of Waves. It spreads out to its radius
 * (or starts full), and drains away once draining starts or its jiao is gone
 * or dead. No blocks change.
 */
public class JiaoLoongPondEntity extends Entity {

    /** Ticks to widen to full, and to shrink away again once drained. */
    public static final int SPREAD_TICKS = 40;
    /**
     * Counted from the step stored in DATA_DRAIN; the pond is removed once more than this many
     * have passed.
     */
    public static final int DRAIN_TICKS = 40;

    /** Height of the drawn water surface above the pond's position. */
    public static final double DEPTH = 0.35;

    /**
     * The owner's int id, synced for the lookup off the server in owner(); -1 until spawn sets it.
     */
    private static final EntityDataAccessor<Integer> DATA_OWNER = SynchedEntityData.m_135353_(
            JiaoLoongPondEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> DATA_RADIUS = SynchedEntityData.m_135353_(
            JiaoLoongPondEntity.class, EntityDataSerializers.f_135029_);
    /**
     * The value of f_19797_ when draining began; -1 means not draining, and any value at or above
     * 0 counts as draining.
     */
    private static final EntityDataAccessor<Integer> DATA_DRAIN = SynchedEntityData.m_135353_(
            JiaoLoongPondEntity.class, EntityDataSerializers.f_135028_);
    /** Whether the pond starts at its full radius instead of spreading out. */
    private static final EntityDataAccessor<Boolean> DATA_FULL = SynchedEntityData.m_135353_(
            JiaoLoongPondEntity.class, EntityDataSerializers.f_135035_);

    /**
     * Only spawn sets this; while it is null, owner() on the server returns null and the pond
     * drains.
     */
    @Nullable
    private UUID ownerId;
    @Nullable
    private JiaoLoongEntity ownerCache;

    public JiaoLoongPondEntity(EntityType<? extends JiaoLoongPondEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.f_19811_ = true;
        this.m_20242_(true);
    }

    public static JiaoLoongPondEntity spawn(ServerLevel level, JiaoLoongEntity owner,
                                            Vec3 center, double radius, boolean full) {
        JiaoLoongPondEntity pond = new JiaoLoongPondEntity(JiaoLoongRegistry.POND.get(), level);
        // UUID for the server lookup, cache for the quick path, int id for the other side; all
        // three name the same jiao.
        pond.ownerId = owner.m_20148_();
        pond.ownerCache = owner;
        pond.f_19804_.m_135381_(DATA_OWNER, owner.m_19879_());
        pond.f_19804_.m_135381_(DATA_RADIUS, (float) radius);
        pond.f_19804_.m_135381_(DATA_FULL, full);
        pond.m_7678_(center.f_82479_, center.f_82480_, center.f_82481_, 0, 0);
        level.m_7967_(pond);
        return pond;
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_OWNER, -1);
        this.f_19804_.m_135372_(DATA_RADIUS, 12.0f);
        this.f_19804_.m_135372_(DATA_DRAIN, -1);
        this.f_19804_.m_135372_(DATA_FULL, false);
    }

    /** The full reach this pond opens to. */
    public float radius() {
        return this.f_19804_.m_135370_(DATA_RADIUS);
    }

    /** How wide the pond ({@link #radius} at its widest) is right now, 0..radius. */
    public float reach(float partialTick) {
        // partialTick lets a caller place the reach between steps; age is counted in the same
        // steps as f_19797_.
        float age = this.f_19797_ + partialTick;
        float spread = this.f_19804_.m_135370_(DATA_FULL)
                ? 1f : Mth.m_14036_(age / SPREAD_TICKS, 0f, 1f);
        // Ease-out: halfway through the spread, 0.5 becomes 1 - 0.25 = 0.75.
        spread = 1f - (1f - spread) * (1f - spread);            // the water races out, settles
        int drain = this.f_19804_.m_135370_(DATA_DRAIN);
        if (drain >= 0) {
            // f rises 0 to 1 over DRAIN_TICKS from the drain start; 1 - f*f keeps most of the
            // width early: halfway, 0.75 is left.
            float f = Mth.m_14036_((age - drain) / DRAIN_TICKS, 0f, 1f);
            spread *= 1f - f * f;                                // settles, then sinks away
        }
        // A full pond that drains still shrinks from its whole radius.
        return radius() * spread;
    }

    public boolean isDraining() {
        return this.f_19804_.m_135370_(DATA_DRAIN) >= 0;
    }

    /** The water's surface, {@link #DEPTH} above the pond's position. */
    public double surfaceY() {
        return this.m_20186_() + DEPTH;
    }

    /** True where {@code pos} lies over the pond's current reach, within its height band. */
    public boolean covers(Vec3 pos, double slack) {
        double dx = pos.f_82479_ - this.m_20185_();
        double dz = pos.f_82481_ - this.m_20189_();
        // Uses the current reach, so a spreading or draining pond covers less than radius; slack
        // widens it, e.g. reach 5 and slack 1 match up to 6 blocks out.
        double r = reach(0) + slack;
        // Height band is strict, 2 below to 3 above, the same band as the render box.
        return dx * dx + dz * dz <= r * r
                && pos.f_82480_ > this.m_20186_() - 2
                && pos.f_82480_ < this.m_20186_() + 3;
    }

    /**
     * Pulls {@code at} in to lie at least {@code margin} inside the pond's full
     * radius, keeping its height.
     */
    public Vec3 inside(Vec3 at, double margin) {
        Vec3 flat = new Vec3(at.f_82479_ - this.m_20185_(), 0, at.f_82481_ - this.m_20189_());
        // Clamped at 0: a margin at or beyond the radius pulls the point onto the centre column.
        double max = Math.max(0, radius() - margin);
        // Only pulls in: a point already within max keeps its place.
        if (flat.m_82553_() > max) flat = flat.m_82541_().m_82490_(max);
        return new Vec3(this.m_20185_() + flat.f_82479_, at.f_82480_, this.m_20189_() + flat.f_82481_);
    }

    @Nullable
    public JiaoLoongEntity owner() {
        // The cache is kept while m_213877_ is false; a jiao that is present but dead is still
        // returned, and m_8119_ checks m_6084_ for that.
        if (this.ownerCache != null && !this.ownerCache.m_213877_()) return this.ownerCache;
        // Off the server the synced int id is looked up on every call and never cached; an id that
        // names no jiao gives null.
        if (!(this.m_9236_() instanceof ServerLevel server)) {
            return this.m_9236_().m_6815_(
                    this.f_19804_.m_135370_(DATA_OWNER)) instanceof JiaoLoongEntity jiao ? jiao : null;
        }
        if (this.ownerId == null) return null;
        // Found by UUID, then cached so later calls skip the lookup.
        if (server.m_8791_(this.ownerId) instanceof JiaoLoongEntity jiao) {
            this.ownerCache = jiao;
            return jiao;
        }
        return null;
    }

    /** Whether this pond belongs to {@code jiao}. */
    public boolean isOwnedBy(JiaoLoongEntity jiao) {
        // ownerId may be null; equals then returns false.
        return jiao.m_20148_().equals(this.ownerId);
    }

    /** Starts taking the water back. */
    public void drain() {
        // Only the first call records the start, so calls on every later step after the owner is
        // lost do not restart the shrink.
        if (this.f_19804_.m_135370_(DATA_DRAIN) < 0) {
            this.f_19804_.m_135381_(DATA_DRAIN, this.f_19797_);
        }
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!(this.m_9236_() instanceof ServerLevel level)) return;

        JiaoLoongEntity owner = owner();
        // The jiao is gone or dead: the pond drains away behind it.
        if (owner == null || !owner.m_6084_()) drain();
        int drain = this.f_19804_.m_135370_(DATA_DRAIN);
        // Drain started at 100: reach hits 0 at 140 and the pond is removed at 141.
        if (drain >= 0 && this.f_19797_ - drain > DRAIN_TICKS) {
            this.m_146870_();
            return;
        }

        // Read after the drain check, so a pond being removed this step never sprays.
        float reach = reach(0);
        // Spray along the edge while the pond spreads out.
        if (!this.f_19804_.m_135370_(DATA_FULL) && this.f_19797_ < SPREAD_TICKS
                && this.f_19797_ % 2 == 0) {
            // Six spray points at random angles on the current edge, every other step, only in the
            // first SPREAD_TICKS steps of a pond not started full.
            for (int i = 0; i < 6; i++) {
                double a = this.f_19796_.m_188500_() * Math.PI * 2;
                level.m_8767_(JiaoLoongSplashEntity.SPRAY,
                        this.m_20185_() + Math.cos(a) * reach, surfaceY() + 0.1,
                        this.m_20189_() + Math.sin(a) * reach,
                        3, 0.2, 0.05, 0.2, 0.05);
            }
        }
        // Now and then a particle somewhere on the surface.
        if (this.f_19797_ % 6 == 0 && reach > 1f) {
            double a = this.f_19796_.m_188500_() * Math.PI * 2;
            // The square root of a uniform value spreads points evenly over the disc's area
            // instead of bunching them at the centre.
            double d = Math.sqrt(this.f_19796_.m_188500_()) * reach;
            level.m_8767_(ParticleTypes.f_123772_,
                    this.m_20185_() + Math.cos(a) * d, surfaceY() + 0.02,
                    this.m_20189_() + Math.sin(a) * d,
                    1, 0, 0, 0, 0);
        }
    }

    @Override
    public AABB m_6921_() {
        // Uses the full radius plus 1, not the current reach, and the same -2 to +3 height band as
        // covers.
        double r = radius() + 1.0;
        return new AABB(this.m_20185_() - r, this.m_20186_() - 2, this.m_20189_() - r,
                this.m_20185_() + r, this.m_20186_() + 3, this.m_20189_() + r);
    }

    @Override
    public boolean m_6783_(double distance) {
        // Rendered out to 160 blocks.
        return distance < 160.0 * 160.0;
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

    @Override
    public boolean m_6060_() {
        return false;
    }
}
