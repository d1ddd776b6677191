package com.elneren.wukong.boss.blackwind;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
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
 * The black wind turned into steel: a scythe of it that cuts across the ground.
 * <p>
 * A blade runs in one of two modes:
 * <ul>
 *   <li>{@link #RUSH}: glides forward, steering softly toward the foe, and dissolves
 *       where it finds no footing or at the end of its life.</li>
 *   <li>{@link #ORBIT}: spins about a center, its radius opening by a fixed step each
 *       tick, until its life runs out.</li>
 * </ul>
 * Each living foe is hit at most once per blade.
 */
public class BlackWindBladeEntity extends BlackWindEffectEntity {

    /**
     * Modes are synced as plain ints. Any value other than ORBIT ticks as a rush, since only ORBIT
     * is tested.
     */
    public static final int RUSH = 0;
    public static final int ORBIT = 1;

    private static final double RUSH_SPEED = 0.75;
    private static final float STEER = 2.5F;
    /** Rush blades dissolve within this many ticks whatever happens. */
    public static final int RUSH_LIFE = 18;

    /**
     * Mode and life are synced so the client can read them through mode() and life().
     */
    private static final EntityDataAccessor<Integer> DATA_MODE = SynchedEntityData.m_135353_(BlackWindBladeEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_LIFE = SynchedEntityData.m_135353_(BlackWindBladeEntity.class, EntityDataSerializers.f_135028_);

    private float damage;
    /**
     * UUIDs of foes already struck. The set is never cleared, so a foe that stays inside the box
     * is still hurt only once per blade.
     */
    private final Set<UUID> hit = new HashSet<>();

    // ---- orbit ----

    private Vec3 center = Vec3.f_82478_;
    /**
     * Orbit state is server-only and never synced; the client sees only the resulting position and
     * yaw.
     */
    private double radius;
    private double growth;
    private double angle;
    private double spin;

    public BlackWindBladeEntity(EntityType<? extends BlackWindBladeEntity> type, Level level) {
        super(type, level);
    }

    // ---------------------------------------------------------------- factories

    /** A blade that rushes forward from {@code from}, heading {@code yaw}. */
    public static BlackWindBladeEntity rush(ServerLevel level, BlackWindKingEntity king,
                                            Vec3 from, float yaw, float damage) {
        BlackWindBladeEntity blade = BlackWindRegistry.BLADE.get().m_20615_(level);
        if (blade == null) return null;
        blade.setOwner(king);
        blade.damage = damage;
        blade.f_19804_.m_135381_(DATA_MODE, RUSH);
        blade.f_19804_.m_135381_(DATA_LIFE, RUSH_LIFE);
        blade.m_7678_(from.f_82479_, from.f_82480_, from.f_82481_, yaw, 0.0F);
        level.m_7967_(blade);
        return blade;
    }

    /**
     * A blade that whirls about {@code center}: starting at {@code angle} a
     * {@code radius} out, opening by {@code growth} and spinning by {@code spin} a tick,
     * ending after {@code life} ticks.
     */
    public static BlackWindBladeEntity orbit(ServerLevel level, BlackWindKingEntity king, Vec3 center,
                                             double angle, double radius, double growth, double spin,
                                             int life, float damage) {
        BlackWindBladeEntity blade = BlackWindRegistry.BLADE.get().m_20615_(level);
        if (blade == null) return null;
        blade.setOwner(king);
        blade.damage = damage;
        blade.center = center;
        blade.angle = angle;
        blade.radius = radius;
        blade.growth = growth;
        blade.spin = spin;
        blade.f_19804_.m_135381_(DATA_MODE, ORBIT);
        blade.f_19804_.m_135381_(DATA_LIFE, life);
        // The orbit fields must be set before this, so the spawn point and heading match the first
        // orbit position.
        Vec3 at = blade.orbitPoint();
        blade.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, blade.orbitYaw(), 0.0F);
        level.m_7967_(blade);
        return blade;
    }

    public int mode() {
        return f_19804_.m_135370_(DATA_MODE);
    }

    public int life() {
        // Clamped so that a zero or negative synced life still counts as 1.
        return Math.max(1, f_19804_.m_135370_(DATA_LIFE));
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        f_19804_.m_135372_(DATA_MODE, RUSH);
        f_19804_.m_135372_(DATA_LIFE, RUSH_LIFE);
    }

    private Vec3 orbitPoint() {
        // Angle is in radians and the circle lies flat at the center's height. For example, angle
        // 0 with radius 3 gives center + (3, 0, 0).
        return center.m_82520_(Math.cos(angle) * radius, 0.0, Math.sin(angle) * radius);
    }

    private float orbitYaw() {
        // Tangent of the circle in the direction of spin. Zero spin counts as positive so the
        // heading stays defined. Angle 0 with positive spin gives dx 0, dz 1, so yaw 0.
        double dx = -Math.sin(angle) * Math.signum(spin == 0 ? 1 : spin);
        double dz = Math.cos(angle) * Math.signum(spin == 0 ? 1 : spin);
        return (float) Math.toDegrees(Math.atan2(-dx, dz));
    }

    // -------------------------------------------------------------------- update

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Expiry comes first so a discarded blade neither moves nor hits this tick.
        if (expire(life())) return;
        // Movement and contact run only on the server; the client follows the synced position.
        if (!(m_9236_() instanceof ServerLevel server)) return;
        BlackWindKingEntity king = owner();
        // The old position is kept for the swept contact box below.
        Vec3 before = m_20182_();

        if (mode() == ORBIT) {
            // Orbit blades check no terrain and can pass through blocks.
            angle += spin;
            radius += growth;
            Vec3 at = orbitPoint();
            m_6034_(at.f_82479_, at.f_82480_, at.f_82481_);
            m_146922_(orbitYaw());
        } else {
            // Steer softly after the foe, then glide.
            LivingEntity foe = king == null ? null : king.m_5448_();
            if (foe != null) {
                // Yaw toward the foe: yaw 0 faces +Z, hence atan2(-dx, dz).
                float want = (float) Math.toDegrees(Math.atan2(
                        -(foe.m_20185_() - m_20185_()), foe.m_20189_() - m_20189_()));
                // Wrapped to -180..180 so the blade turns the short way, and by at most STEER
                // degrees a tick.
                float delta = Mth.m_14177_(want - m_146908_());
                m_146922_(m_146908_() + Mth.m_14036_(delta, -STEER, STEER));
            }
            // Pitch is zero, so travel is flat at 0.75 blocks a tick; height comes only from
            // groundY.
            Vec3 dir = Vec3.m_82498_(0f, m_146908_());
            Vec3 next = m_20182_().m_82549_(dir.m_82490_(RUSH_SPEED));
            Double ground = groundY(next);
            // With no footing nearby the blade bursts into smoke and is removed instead of moving.
            if (ground == null) {
                server.m_8767_(ParticleTypes.f_123765_, m_20185_(), m_20186_() + 1.0, m_20189_(),
                        12, 0.4, 0.6, 0.4, 0.05);
                m_146870_();
                return;
            }
            m_6034_(next.f_82479_, ground, next.f_82481_);
        }

        // Blade contact: the swept box between the last and the new position.
        if (king != null) {
            // The current box, grown a little, is joined with a 2-high column at the old position.
            // This way a foe passed between two ticks is still caught.
            AABB box = m_20191_().m_82377_(0.35, 0.2, 0.35)
                    .m_82367_(new AABB(before, before.m_82520_(0.0, 2.0, 0.0)).m_82377_(0.6, 0.0, 0.6));
            Vec3 push = m_20182_().m_82546_(before);
            // Only entities the king counts as foes are gathered.
            for (LivingEntity victim : server.m_6443_(LivingEntity.class, box, king::isFoe)) {
                if (!hit.add(victim.m_20148_())) continue;
                // Knockback is applied only when the hurt actually landed.
                if (victim.m_6469_(king.blowSource(), damage)) {
                    Vec3 flat = new Vec3(push.f_82479_, 0.0, push.f_82481_);
                    // No knockback without horizontal travel, for example when the blade moved
                    // only vertically; a zero vector has no direction.
                    if (flat.m_82556_() > 0.0001) {
                        flat = flat.m_82541_();
                        // Knockback pushes against the given direction, so the negated travel
                        // sends the victim along the blade's path.
                        victim.m_147240_(0.5, -flat.f_82479_, -flat.f_82481_);
                    }
                }
            }
        }

        // Trail particles go out every other tick.
        if (f_19797_ % 2 == 0) {
            server.m_8767_(ParticleTypes.f_123765_, m_20185_(), m_20186_() + 0.8, m_20189_(), 2, 0.3, 0.5, 0.3, 0.01);
        }
    }

    /**
     * The standing height near {@code at}, searched from a block above to two below;
     * failing that, the current height if the spot itself is open, or null where it is blocked.
     */
    private Double groundY(Vec3 at) {
        // The small lift keeps a height just under a whole number from rounding into the block
        // below.
        BlockPos base = BlockPos.m_274561_(at.f_82479_, m_20186_() + 0.01, at.f_82481_);
        // One block up is tried first, then down to two below, so a step up is preferred over a
        // drop.
        for (int dy = 1; dy >= -2; dy--) {
            BlockPos feet = base.m_6630_(dy);
            boolean solidBelow = !m_9236_().m_8055_(feet.m_7495_())
                    .m_60812_(m_9236_(), feet.m_7495_()).m_83281_();
            boolean open = m_9236_().m_8055_(feet).m_60812_(m_9236_(), feet).m_83281_()
                    && m_9236_().m_8055_(feet.m_7494_()).m_60812_(m_9236_(), feet.m_7494_()).m_83281_();
            // The blade snaps to the whole block height of the feet position.
            if (solidBelow && open) return (double) feet.m_123342_();
        }
        // If nothing in range can be stood on but the spot is open, the current height is kept.
        // This lets the blade cross gaps level; if the spot is blocked the result is null.
        BlockPos feet = BlockPos.m_274561_(at.f_82479_, m_20186_() + 0.01, at.f_82481_);
        return m_9236_().m_8055_(feet).m_60812_(m_9236_(), feet).m_83281_() ? Double.valueOf(m_20186_()) : null;
    }
}
