/*
 * Throws a blade in a straight line at a fixed speed for a RedBoyEntity owner. On the server each
 * tick, it casts against blocks along the next step, hits the nearest foe found before any block
 * hit, and then disappears. A block hit instead pins the blade just short of the hit point and
 * sets DATA_STUCK, and the blade is removed after STUCK_TICKS more ticks. A blade that is not
 * pinned also vanishes after 40 ticks or when the owner is gone. The client never moves the blade
 * in this class; it only keeps a position trail and the tick at which DATA_STUCK turned true, both
 * read through public fields.
 */
package com.elneren.wukong.boss.redboy;

import java.util.ArrayDeque;
import java.util.Deque;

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
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * 投掷的飞刀：沿直线飞行，首个撞到的敌人受伤后飞刀消失；撞到方块则钉入，停留一阵后消失。
 *
 * 服务端每 tick 做一次移动 + 扫向量命中；钉入后状态由 {@code DATA_STUCK} 同步，
 * 客户端记录残影与钉入时刻供渲染使用。
 */
public class RedBoyThrownBladeEntity extends RedBoyEffectEntity {

    /**
     * Distance moved per tick; over the 40-tick limit this comes to at most 60 blocks.
     */
    public static final double SPEED = 1.5;
    /**
     * Ticks a pinned blade stays before it is removed.
     */
    private static final int STUCK_TICKS = 24;

    /**
     * DATA_LEFT is set once in spawn and only read back through isLeft(); DATA_STUCK flips to true
     * once, on a block hit.
     */
    private static final EntityDataAccessor<Boolean> DATA_STUCK =
            SynchedEntityData.m_135353_(RedBoyThrownBladeEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> DATA_LEFT =
            SynchedEntityData.m_135353_(RedBoyThrownBladeEntity.class, EntityDataSerializers.f_135035_);

    /**
     * Constant server-side step applied every tick; it is never changed after spawn.
     */
    private Vec3 velocity = Vec3.f_82478_;
    /**
     * Counts the ticks spent pinned, on the server only.
     */
    private int stuckFor;
    private float strength = 0.7f;

    /** 客户端残影：最近的若干位置。 */
    public final Deque<Vec3> trail = new ArrayDeque<>();
    /** 客户端：钉入的游戏刻（收到同步数据后置位），供渲染端使用。 */
    public int stuckAt = -1;

    public RedBoyThrownBladeEntity(EntityType<? extends RedBoyThrownBladeEntity> type, Level level) {
        super(type, level);
        this.f_19811_ = true;
    }

    public static RedBoyThrownBladeEntity spawn(ServerLevel level, RedBoyEntity owner,
                                                Vec3 from, Vec3 toward, boolean left, float strength) {
        RedBoyThrownBladeEntity e = new RedBoyThrownBladeEntity(RedBoyRegistry.THROWN_BLADE.get(), level);
        e.setOwner(owner);
        Vec3 dir = toward.m_82546_(from);
        // When from and toward nearly coincide the direction is unusable, so the owner's facing is
        // used instead; otherwise the direction is normalized and scaled to SPEED.
        e.velocity = dir.m_82556_() < 1.0e-4 ? owner.facing().m_82490_(SPEED) : dir.m_82541_().m_82490_(SPEED);
        e.m_7678_(from.f_82479_, from.f_82480_, from.f_82481_, 0, 0);
        // Rotation is set from the velocity before the entity is added to the level.
        e.point(e.velocity);
        e.m_20256_(e.velocity);
        e.f_19804_.m_135381_(DATA_LEFT, left);
        e.strength = strength;
        level.m_7967_(e);
        level.m_6263_(null, from.f_82479_, from.f_82480_, from.f_82481_,
                SoundEvents.f_12520_, SoundSource.HOSTILE, 1.4f, 0.6f);
        return e;
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_STUCK, false);
        this.f_19804_.m_135372_(DATA_LEFT, false);
    }

    @Override
    public void m_7350_(EntityDataAccessor<?> key) {
        super.m_7350_(key);
        // The tick is recorded only when the changed key is the stuck flag and its new value is
        // true.
        if (DATA_STUCK.equals(key) && isStuck()) this.stuckAt = this.f_19797_;
    }

    public boolean isStuck() {
        return this.f_19804_.m_135370_(DATA_STUCK);
    }

    public boolean isLeft() {
        return this.f_19804_.m_135370_(DATA_LEFT);
    }

    private void point(Vec3 v) {
        // Yaw and pitch are derived from the velocity's components and converted to degrees, with
        // 90 subtracted from yaw and the pitch negated. The same angles are also written to
        // f_19859_ and f_19860_.
        float yaw = (float) (Mth.m_14136_(v.f_82481_, v.f_82479_) * (180 / Math.PI)) - 90;
        float pitch = (float) -(Mth.m_14136_(v.f_82480_, Math.sqrt(v.f_82479_ * v.f_82479_ + v.f_82481_ * v.f_82481_))
                * (180 / Math.PI));
        this.m_146922_(yaw);
        this.m_146926_(pitch);
        this.f_19859_ = yaw;
        this.f_19860_ = pitch;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // On the client, a flying blade pushes its newest position to the front of the deque and
        // caps it at 10 entries. Once pinned, the blade drops the oldest entry each tick until the
        // trail is empty.
        if (this.m_9236_().f_46443_) {
            if (!isStuck()) {
                trail.addFirst(this.m_20182_());
                while (trail.size() > 10) trail.removeLast();
            } else if (!trail.isEmpty() && this.f_19797_ % 1 == 0) {
                trail.removeLast();
            }
            return;
        }
        ServerLevel sl = (ServerLevel) this.m_9236_();
        RedBoyEntity owner = owner();
        // Without an owner the blade is removed, whether it is flying or pinned.
        if (owner == null) { this.m_146870_(); return; }

        // A pinned blade only counts down, and it is removed with a small particle burst on the
        // tick stuckFor reaches 25.
        if (isStuck()) {
            if (++stuckFor > STUCK_TICKS) {
                sl.m_8767_(ParticleTypes.f_123744_, this.m_20185_(), this.m_20186_() + 0.3, this.m_20189_(),
                        8, 0.2, 0.3, 0.2, 0.02);
                this.m_146870_();
            }
            return;
        }
        // Flight timeout, checked only while the blade is not pinned.
        if (this.f_19797_ > 40) { this.m_146870_(); return; }

        Vec3 cur = this.m_20182_();
        Vec3 next = cur.m_82549_(velocity);
        // Blocks are cast from the current to the next position, ignoring fluids. end is cut short
        // at a block hit, so foes behind a wall are not found.
        BlockHitResult hit = sl.m_45547_(new ClipContext(cur, next,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        Vec3 end = hit.m_6662_() != HitResult.Type.MISS ? hit.m_82450_() : next;
        // 敌人命中（方块之前最近的）
        LivingEntity t = nearestFoe(owner, cur, end);
        if (t != null) {
            // Only the nearest foe along the path is hit, and the blade then disappears.
            owner.effectHit(t, strength, velocity, 0.6, 0.2, 3);
            sl.m_8767_(ParticleTypes.f_123744_, t.m_20185_(), t.m_20227_(0.5), t.m_20189_(),
                    20, 0.3, 0.4, 0.3, 0.08);
            sl.m_8767_(ParticleTypes.f_123797_, t.m_20185_(), t.m_20227_(0.5), t.m_20189_(),
                    12, 0.3, 0.4, 0.3, 0.3);
            sl.m_6263_(null, t.m_20185_(), t.m_20186_(), t.m_20189_(),
                    SoundEvents.f_12514_, SoundSource.HOSTILE, 1.2f, 0.8f);
            this.m_146870_();
            return;
        }
        // 方块命中：钉入
        if (hit.m_6662_() != HitResult.Type.MISS) {
            // The pinned point is moved back 0.25 from the hit against the flight direction, and
            // motion is zeroed so the blade stays put.
            Vec3 stuck = hit.m_82450_().m_82546_(velocity.m_82541_().m_82490_(0.25));
            this.m_6034_(stuck.f_82479_, stuck.f_82480_, stuck.f_82481_);
            this.m_20256_(Vec3.f_82478_);
            // Setting the flag syncs it to clients, where it sets stuckAt; the next server tick
            // takes the isStuck() branch.
            this.f_19804_.m_135381_(DATA_STUCK, true);
            sl.m_8767_(ParticleTypes.f_123744_, stuck.f_82479_, stuck.f_82480_, stuck.f_82481_,
                    10, 0.2, 0.1, 0.2, 0.04);
            sl.m_6263_(null, stuck.f_82479_, stuck.f_82480_, stuck.f_82481_,
                    SoundEvents.f_12515_, SoundSource.HOSTILE, 1.2f, 0.8f);
            return;
        }
        // With no hit, the blade advances a full step, keeps its motion and rotation in line with
        // velocity, and leaves one particle.
        this.m_6034_(next.f_82479_, next.f_82480_, next.f_82481_);
        this.m_20256_(velocity);
        point(velocity);
        sl.m_8767_(ParticleTypes.f_123744_, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                1, 0.05, 0.05, 0.05, 0);
    }

    /**
     * Picks the foe whose widened box the segment from cur to end enters first, measured by a
     * distance value from cur to the entry point. Ties keep the earlier foe, because only a
     * strictly smaller value replaces it. A foe whose widened box the segment misses keeps
     * MAX_VALUE and is never chosen, so null is returned when nothing is crossed.
     */
    private LivingEntity nearestFoe(RedBoyEntity owner, Vec3 cur, Vec3 end) {
        LivingEntity best = null;
        double bestD = Double.MAX_VALUE;
        for (LivingEntity t : foesIn(owner, new AABB(cur, end).m_82400_(1.0))) {
            // Each target box is widened by 0.45 for the segment test. A start point already
            // inside a box counts as distance zero.
            AABB box = t.m_20191_().m_82400_(0.45);
            double d = box.m_82390_(cur) ? 0
                    : box.m_82371_(cur, end).map(p -> p.m_82557_(cur)).orElse(Double.MAX_VALUE);
            if (d < bestD) { bestD = d; best = t; }
        }
        return best;
    }

    @Override
    public AABB m_6921_() {
        // Render bounds are the entity box grown by 16 on every side.
        return this.m_20191_().m_82400_(16.0);
    }
}
