/*
 * Places a delayed blade-wall hazard at a point for a RedBoyEntity owner, shaped either as a ring
 * between two radii or as a strip running along a yaw. spawn stores the shape, sizes, yaw and
 * warning length in synced entity data and keeps strength on the server only. On the server each
 * tick, the entity emits warning particles while its tick count is below warning(), hits foes
 * inside covers() exactly once on the tick equal to warning(), and is discarded once the count
 * passes life() or the owner is gone. randomPoint() picks particle positions from the same shape
 * parameters that covers() tests.
 */
package com.elneren.wukong.boss.redboy;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * 刀墙效果实体：指定坐标处地面裂出火刃，预警后喷出并伤害踩中者。
 *
 * 预警期地面显出红晕粒子，提示躲开。
 */
public class RedBoyThornsEntity extends RedBoyEffectEntity {

    /** 环形。 */
    public static final int RING = 0;
    /** 顺 yaw 方向的刀列。 */
    public static final int LINE = 1;

    /** 喷出后火刃立着的时长（刻）。 */
    public static final int STAND = 12;
    /** 火刃埋回的时长（刻）。 */
    public static final int SINK = 8;

    /** 预警红晕粒子。 */
    private static final DustParticleOptions GLOW =
            new DustParticleOptions(new Vector3f(1.0F, 0.35F, 0.08F), 1.2F);

    /**
     * Shape, sizes, yaw and warning sit in synced data so both sides read the same geometry
     * through the accessors below.
     */
    private static final EntityDataAccessor<Integer> DATA_SHAPE =
            SynchedEntityData.m_135353_(RedBoyThornsEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> DATA_INNER =
            SynchedEntityData.m_135353_(RedBoyThornsEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_OUTER =
            SynchedEntityData.m_135353_(RedBoyThornsEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_YAW =
            SynchedEntityData.m_135353_(RedBoyThornsEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Integer> DATA_WARNING =
            SynchedEntityData.m_135353_(RedBoyThornsEntity.class, EntityDataSerializers.f_135028_);

    /**
     * Damage scale passed to effectHit in burst; it is set in spawn on the server and is never
     * synced.
     */
    private float strength = 1.0F;

    public RedBoyThornsEntity(EntityType<? extends RedBoyThornsEntity> type, Level level) {
        super(type, level);
        this.f_19811_ = true;
    }

    /**
     * 生成一片刀墙段。
     * @param inner 环刃内径（LINE 下为刀列宽度）
     * @param outer 外径/刀列长度
     * @param warning 预警刻数（至少 1）
     */
    public static RedBoyThornsEntity spawn(ServerLevel level, RedBoyEntity owner, int shape, Vec3 at,
                                           float yaw, double inner, double outer, int warning, float strength) {
        RedBoyThornsEntity e = new RedBoyThornsEntity(RedBoyRegistry.THORNS.get(), level);
        e.setOwner(owner);
        e.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, yaw, 0);
        e.f_19804_.m_135381_(DATA_SHAPE, shape);
        e.f_19804_.m_135381_(DATA_INNER, (float) inner);
        e.f_19804_.m_135381_(DATA_OUTER, (float) outer);
        e.f_19804_.m_135381_(DATA_YAW, yaw);
        // Warning is clamped to at least one tick, so a warning of 0 or less becomes 1 and the
        // burst never lands on tick zero.
        e.f_19804_.m_135381_(DATA_WARNING, Math.max(1, warning));
        e.strength = strength;
        level.m_7967_(e);
        return e;
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // These defaults describe a ring of outer radius 3 with no hole and a ten-tick warning,
        // and they hold until spawn overwrites them.
        this.f_19804_.m_135372_(DATA_SHAPE, RING);
        this.f_19804_.m_135372_(DATA_INNER, 0f);
        this.f_19804_.m_135372_(DATA_OUTER, 3f);
        this.f_19804_.m_135372_(DATA_YAW, 0f);
        this.f_19804_.m_135372_(DATA_WARNING, 10);
    }

    public int shape() { return this.f_19804_.m_135370_(DATA_SHAPE); }
    public float inner() { return this.f_19804_.m_135370_(DATA_INNER); }
    public float outer() { return this.f_19804_.m_135370_(DATA_OUTER); }
    public float yaw() { return this.f_19804_.m_135370_(DATA_YAW); }
    public int warning() { return this.f_19804_.m_135370_(DATA_WARNING); }
    /**
     * Total lifetime in ticks: with warning 10 it is 10 + 12 + 8 = 30, and the entity is removed
     * on the first tick after that.
     */
    public int life() { return warning() + STAND + SINK; }

    /** 水平点是否落在刀墙形状内。 */
    public boolean covers(double x, double z, double slack) {
        // Offsets are measured from the entity's own horizontal position, which spawn set to the
        // requested point.
        double dx = x - this.m_20185_(), dz = z - this.m_20189_();
        // For LINE, inner() is the full width and outer() the length; along is the projection onto
        // the forward vector and side is the distance across it. With inner 2, outer 6 and slack
        // 0.3, a point with along 6.2 and side 1.2 passes, since 6.2 ≤ 6.3 and 1.2 ≤ 1.3. Points
        // behind the origin count only within slack.
        if (shape() == LINE) {
            Vec3 fwd = Vec3.m_82498_(0, yaw());
            double along = dx * fwd.f_82479_ + dz * fwd.f_82481_;
            double side = Math.abs(dx * fwd.f_82481_ - dz * fwd.f_82479_);
            return along >= -slack && along <= outer() + slack && side <= inner() * 0.5 + slack;
        }
        // For RING the point must lie in the annulus widened by slack on both edges. With inner 2,
        // outer 4 and slack 0.3, a distance of 1.8 still counts because 1.8 ≥ 1.7. An inner of 0
        // gives a filled disc.
        double d = Math.sqrt(dx * dx + dz * dz);
        return d >= inner() - slack && d <= outer() + slack;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // All logic here runs on the server; on the client only the base class ticks.
        if (this.m_9236_() instanceof ServerLevel sl) {
            RedBoyEntity owner = owner();
            // A lost owner ends the hazard at once, even during the warning.
            if (owner == null || this.f_19797_ > life()) {
                this.m_146870_();
                return;
            }
            // Glow runs on every tick before warning(), but burst fires only on the single equal
            // tick, so each foe is hit at most once per entity. From then until life() this method
            // does nothing.
            if (this.f_19797_ < warning()) {
                glow(sl);
            } else if (this.f_19797_ == warning()) {
                burst(sl, owner);
            }
        }
    }

    private void glow(ServerLevel sl) {
        // Particle count per tick is fixed at 3 for a line and grows with outer() for a ring.
        int n = shape() == LINE ? 3 : Mth.m_14165_(outer() * 0.8);
        for (int i = 0; i < n; i++) {
            Vec3 pos = randomPoint();
            sl.m_8767_(GLOW, pos.f_82479_, this.m_20186_() + 0.1, pos.f_82481_, 1, 0.05, 0, 0.05, 0);
            // About one point in three also gets a second particle type.
            if (this.f_19796_.m_188503_(3) == 0) {
                sl.m_8767_(ParticleTypes.f_175834_, pos.f_82479_, this.m_20186_() + 0.1, pos.f_82481_,
                        1, 0.05, 0.05, 0.05, 0.01);
            }
        }
    }

    private void burst(ServerLevel sl, RedBoyEntity owner) {
        // The search box is grown by outer() + 1 horizontally and by 3 vertically.
        double reach = shape() == LINE ? outer() + 1 : outer() + 1;
        for (LivingEntity t : foesIn(owner, this.m_20191_().m_82377_(reach, 3.0, reach))) {
            double dy = t.m_20186_() - this.m_20186_();
            // A foe is hit only if its y is between 1 below and 2.4 above the entity and its
            // position is covered. Half of t.m_20205_() is used as slack so that an edge overlap
            // counts. The knockback direction points from the entity to the target.
            if (dy > -1.0 && dy < 2.4 && covers(t.m_20185_(), t.m_20189_(), t.m_20205_() * 0.5)) {
                owner.effectHit(t, strength, t.m_20182_().m_82546_(this.m_20182_()), 0.3, 0.65, 0);
            }
        }
        // 火刃喷出粒子
        for (int i = 0; i < Mth.m_14165_(outer() * 3); i++) {
            Vec3 pos = randomPoint();
            sl.m_8767_(ParticleTypes.f_123797_, pos.f_82479_, this.m_20186_() + 0.5, pos.f_82481_,
                    1, 0.05, 0.6, 0.05, 0.15);
            if (i % 3 == 0) {
                sl.m_8767_(ParticleTypes.f_123756_, pos.f_82479_, this.m_20186_() + 0.2, pos.f_82481_,
                        1, 0, 0, 0, 0);
            }
        }
        // Two sounds play at the origin point of the shape.
        sl.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                SoundEvents.f_11865_, SoundSource.HOSTILE, 1.6f, 0.6f);
        sl.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                SoundEvents.f_12515_, SoundSource.HOSTILE, 1.6f, 0.7f);
    }

    /**
     * Returns a random point on the shape at the entity's height. For LINE, right is the forward
     * vector turned a quarter turn in the horizontal plane, the same axis covers() measures side
     * on. The forward offset spans [0, outer()) and the side offset spans [-inner()/2, inner()/2).
     */
    private Vec3 randomPoint() {
        if (shape() == LINE) {
            Vec3 fwd = Vec3.m_82498_(0, yaw());
            Vec3 right = new Vec3(fwd.f_82481_, 0, -fwd.f_82479_);
            return this.m_20182_()
                    .m_82549_(fwd.m_82490_(this.f_19796_.m_188500_() * outer()))
                    .m_82549_(right.m_82490_((this.f_19796_.m_188500_() - 0.5) * inner()));
        }
        // For RING, a random full-circle angle is combined with a radius that Mth computes from
        // the square root of a random fraction together with inner() and outer().
        double a = this.f_19796_.m_188500_() * Math.PI * 2;
        double r = Mth.m_14139_(Math.sqrt(this.f_19796_.m_188500_()), inner(), outer());
        return this.m_20182_().m_82520_(Math.cos(a) * r, 0, Math.sin(a) * r);
    }

    @Override
    public AABB m_6921_() {
        // Render bounds are widened by outer() + 2 horizontally and by 4 vertically.
        return this.m_20191_().m_82377_(outer() + 2, 4, outer() + 2);
    }
}
