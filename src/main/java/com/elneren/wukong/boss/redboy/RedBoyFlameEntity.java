package com.elneren.wukong.boss.redboy;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A sweep/burst of flame, aimed by the Boy and driven by synced data so the server owns the
 * damage and the client draws the shape.
 *
 * <p>Three shapes:
 * <ul>
 *   <li>{@link #CONE} — a cone at point-blank; it grows fast and is short-lived.</li>
 *   <li>{@link #WAVE} — a band of flame that travels outward at its own speed.</li>
 *   <li>{@link #BREATH} — a directional column that sustains over time and can hit repeatedly.</li>
 * </ul>
 */
public class RedBoyFlameEntity extends RedBoyEffectEntity {

    /**
     * Any style value other than WAVE or BREATH behaves as CONE, both in front() and in the spawn
     * switch.
     */
    public static final int CONE = 0;
    public static final int WAVE = 1;
    public static final int BREATH = 2;

    /** Ticks taken for the cone to reach full size. */
    public static final int CONE_GROW = 6;
    /** Ticks taken for the breath to reach full length. */
    public static final int BREATH_GROW = 4;

    /** Depth of the burning band at the wave's front. */
    public static final double WAVE_DEPTH = 1.8D;

    // Spawn configuration, synced to the client.
    private static final EntityDataAccessor<Integer> DATA_STYLE = SynchedEntityData.m_135353_(
            RedBoyFlameEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> DATA_YAW = SynchedEntityData.m_135353_(
            RedBoyFlameEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_RANGE = SynchedEntityData.m_135353_(
            RedBoyFlameEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_HALF_ANGLE = SynchedEntityData.m_135353_(
            RedBoyFlameEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_SPEED = SynchedEntityData.m_135353_(
            RedBoyFlameEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Integer> DATA_LIFE = SynchedEntityData.m_135353_(
            RedBoyFlameEntity.class, EntityDataSerializers.f_135028_);

    // Server-only combat state.
    private float strength;
    private int fireSeconds;
    /**
     * Stores the age at each victim's last hit, keyed by UUID. Entries are never removed during
     * the flame's life.
     */
    private final Map<UUID, Integer> lastHit = new HashMap<>();

    public RedBoyFlameEntity(EntityType<? extends RedBoyFlameEntity> type, Level level) {
        super(type, level);
        this.f_19811_ = true;
    }

    public static RedBoyFlameEntity spawn(ServerLevel level, RedBoyEntity owner, int style, Vec3 origin, float yaw,
                                          double range, double halfAngle, double speed, int life,
                                          float strength, int fireSeconds) {
        RedBoyFlameEntity flame = new RedBoyFlameEntity(RedBoyRegistry.FLAME.get(), level);
        flame.setOwner(owner);
        flame.m_7678_(origin.f_82479_, origin.f_82480_, origin.f_82481_, yaw, 0.0F);
        // The synced values are set before the entity is added to the level, so the client has the
        // shape from the start.
        flame.f_19804_.m_135381_(DATA_STYLE, style);
        flame.f_19804_.m_135381_(DATA_YAW, yaw);
        flame.f_19804_.m_135381_(DATA_RANGE, (float) range);
        flame.f_19804_.m_135381_(DATA_HALF_ANGLE, (float) halfAngle);
        flame.f_19804_.m_135381_(DATA_SPEED, (float) speed);

        int lasts;
        switch (style) {
            // The wave lives as long as it takes to cover its range, plus a margin.
            case WAVE -> lasts = Mth.m_14165_((range / Math.max(0.05D, speed))) + 10;
            // The breath lasts as long as asked, but at least past its grow-in.
            case BREATH -> lasts = java.lang.Math.max(BREATH_GROW + 2, life);
            // A cone ignores the requested life and always lasts 22 ticks.
            default -> lasts = CONE_GROW + 16;
        }
        flame.f_19804_.m_135381_(DATA_LIFE, lasts);

        flame.strength = strength;
        flame.fireSeconds = fireSeconds;
        level.m_7967_(flame);
        return flame;
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_STYLE, CONE);
        this.f_19804_.m_135372_(DATA_YAW, 0.0F);
        this.f_19804_.m_135372_(DATA_RANGE, 6.0F);
        this.f_19804_.m_135372_(DATA_HALF_ANGLE, 30.0F);
        this.f_19804_.m_135372_(DATA_SPEED, 0.7F);
        this.f_19804_.m_135372_(DATA_LIFE, 20);
    }

    public int style() { return this.f_19804_.m_135370_(DATA_STYLE); }
    public float yaw() { return this.f_19804_.m_135370_(DATA_YAW); }
    public float range() { return this.f_19804_.m_135370_(DATA_RANGE); }
    public float halfAngle() { return this.f_19804_.m_135370_(DATA_HALF_ANGLE); }
    public float speed() { return this.f_19804_.m_135370_(DATA_SPEED); }
    /**
     * The life is never less than 1, which keeps age / life comparisons well-defined.
     */
    public int life() { return java.lang.Math.max(1, this.f_19804_.m_135370_(DATA_LIFE)); }

    /** How far forward the fire front has travelled at the given age. */
    public double front(float age) {
        return switch (style()) {
            case WAVE -> Math.min(range(), age * speed());
            case BREATH -> range() * Mth.m_14036_(age / (float) BREATH_GROW, 0.0F, 1.0F);
            default -> {
                float t = Mth.m_14036_(age / (float) CONE_GROW, 0.0F, 1.0F);
                // For example, at age 3, t = 0.5 and the front is already at 0.75 of the range.
                yield range() * (1.0F - (1.0F - t) * (1.0F - t)); // ease-out: snaps out, then holds
            }
        };
    }

    public Vec3 direction() {
        return Vec3.m_82498_(0.0F, yaw());
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!(this.m_9236_() instanceof ServerLevel level)) return;

        RedBoyEntity owner = owner();
        if (owner == null || this.f_19797_ > life()) {
            this.m_146870_();
            return;
        }

        double front = front(this.f_19797_);
        boolean burning = switch (style()) {
            // The wave keeps burning until the front reaches the range, plus one tick past
            // ceil(range / speed). This uses the same 0.05 floor as spawn().
            case WAVE -> front < range() - 0.01D || this.f_19797_ <= Mth.m_14167_(range() / java.lang.Math.max(0.05F, speed())) + 1;
            case BREATH -> this.f_19797_ < life() - 3; // stops hurting shortly before it ends
            // A cone hurts only on ticks up to 9, even though it lives 22.
            default -> this.f_19797_ <= 9;
        };

        if (burning) hurtWhoItReaches(owner, front);
        sparks(level, front);
    }

    private void hurtWhoItReaches(RedBoyEntity owner, double front) {
        Vec3 origin = m_20182_();
        Vec3 ahead = direction();
        // Only the band at the wave's front burns; what it has already passed is safe.
        double inner = style() == WAVE ? java.lang.Math.max(0.0D, front - WAVE_DEPTH) : 0.0D;

        // The search box grows with the front. The extra 1.5 catches wide bodies whose edge is
        // already inside.
        for (LivingEntity victim : foesIn(owner, new AABB(origin, origin).m_82377_(front + 1.5D, 3.0D, front + 1.5D))) {
            Vec3 to = victim.m_20182_().m_82546_(origin);
            // Height is checked separately from the cone.
            double dy = victim.m_20186_() - origin.f_82480_;
            if (dy < -2.5D || dy > 2.2D) continue;
            Vec3 flat = new Vec3(to.f_82479_, 0.0D, to.f_82481_);
            double distance = flat.m_82553_();
            double half = victim.m_20205_() * 0.5D;

            // Distances are measured to the victim's edge, so a partial overlap with the front
            // still counts.
            if (distance - half > front) continue; // not here yet

            if (distance + half < inner) continue; // already behind it — it has passed

            // Within 0.6 blocks of the origin, the direction to the victim is unreliable, so the
            // angle test is skipped.
            if (distance > 0.6D) {
                double angle = java.lang.Math.toDegrees(java.lang.Math.acos(
                        Mth.m_14008_(ahead.m_82526_(flat.m_82541_()), -1.0D, 1.0D)));
                // Widen the allowed angle by the victim's half-width.
                double slack = java.lang.Math.toDegrees(java.lang.Math.atan2(half, java.lang.Math.max(0.5D, distance)));
                if (angle > halfAngle() + slack) continue;
            }

            Integer last = lastHit.get(victim.m_20148_());
            // A cone or wave hits each victim only once. A breath hits again after 10 ticks.
            if (last != null && (style() != BREATH || this.f_19797_ - last < 10)) continue;
            lastHit.put(victim.m_20148_(), this.f_19797_);

            // A breath pushes lightly and gives no lift, so repeated hits don't launch the victim.
            owner.effectHit(victim, this.strength, flat,
                    style() == BREATH ? 0.15D : 0.7D,
                    style() == BREATH ? 0.0D : 0.25D,
                    this.fireSeconds);
        }
    }

    private void sparks(ServerLevel level, double front) {
        // Sparks appear only on even ticks, and only once the front has covered 0.3 blocks.
        if (front < 0.3D || this.f_19797_ % 2 != 0) return;
        Vec3 origin = m_20182_();
        int licks = style() == WAVE ? 6 : 4;
        for (int i = 0; i < licks; i++) {
            double angle = java.lang.Math.toRadians(yaw() + (this.f_19796_.m_188500_() * 2.0D - 1.0D) * halfAngle());
            // A wave only sparks within the band at its front.
            double distance = style() == WAVE ? front - this.f_19796_.m_188500_() * WAVE_DEPTH : this.f_19796_.m_188500_() * front;
            // The offset of (-sin, cos) follows the same yaw convention as direction(), so a yaw
            // of 0 points along +z.
            Vec3 at = origin.m_82520_(-java.lang.Math.sin(angle) * distance,
                    0.2D + this.f_19796_.m_188500_() * 0.8D,
                    java.lang.Math.cos(angle) * distance);
            level.m_8767_(ParticleTypes.f_123744_, at.f_82479_, at.f_82480_, at.f_82481_, 1, 0.15D, 0.2D, 0.15D, 0.03D);
            if (this.f_19796_.m_188503_(3) == 0) {
                level.m_8767_(ParticleTypes.f_123755_, at.f_82479_, at.f_82480_ + 0.8D, at.f_82481_, 1, 0.2D, 0.2D, 0.2D, 0.01D);
            }
        }
    }

    @Override
    public AABB m_6921_() {
        // Widened by the range so the whole flame stays rendered.
        return m_20191_().m_82377_(range() + 2.0D, 3.0D, range() + 2.0D);
    }
}
