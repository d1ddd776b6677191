/*
 * Gust projectile made by blow from a wind entity; on the server each tick it may steer toward its
 * target, sweeps the segment it is about to travel for foes and then for blocks, and moves only if
 * nothing was hit. A foe hit, a block hit or reaching LIFE ticks leads to burst, which raises a
 * tornado on any ground found below. The velocity is set each tick but the position is moved
 * directly with m_6034_, and the tick stops as soon as livingHead returns null.
 */
package com.elneren.wukong.boss.quickasfire;

import com.elneren.wukong.entity.boss.ChapterBossEntity;

import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** 风心吹出的气流弹: 前 HOMING tick 追踪目标, 撞到敌人、方块或超时后爆开, 在落点地面掀起龙卷。 */
public class QuickAsFireGustEntity extends QuickAsFireEffectEntity {

    /** 最长飞行 tick 数, 到时自行爆开。 */
    public static final int LIFE = 70;
    /** 追踪目标的 tick 数。 */
    private static final int HOMING = 24;
    /**
     * Damage passed to hit on a foe contact.
     */
    private static final float HIT = 0.55f;
    /** 追踪时每 tick 的最大转向角。 */
    private static final double TURN_CAP = Math.toRadians(5.0);

    @Nullable
    private UUID targetId;
    /**
     * Travel per tick; steering rescales the turned direction to this length, so turning never
     * changes speed.
     */
    private double speed = 0.7;

    public QuickAsFireGustEntity(EntityType<? extends QuickAsFireGustEntity> type, Level level) {
        super(type, level);
        this.f_19811_ = true;
    }

    public static QuickAsFireGustEntity blow(ServerLevel level, QuickAsFireWindEntity owner,
                                             Vec3 from, @Nullable LivingEntity target, Vec3 aim, double speed) {
        QuickAsFireGustEntity gust = new QuickAsFireGustEntity(QuickAsFireRegistry.GUST.get(), level);
        gust.setOwner(owner);
        // The target is kept as a UUID and looked up again on each homing tick, so a target that
        // leaves or dies simply ends the homing.
        gust.targetId = target == null ? null : target.m_20148_();
        gust.speed = speed;
        Vec3 dir = aim.m_82546_(from);
        // When aim coincides with from there is no direction, so the owner's facing is used
        // instead.
        dir = dir.m_82556_() < 1e-4 ? owner.facing() : dir.m_82541_();
        gust.m_7678_(from.f_82479_, from.f_82480_, from.f_82481_, 0f, 0f);
        gust.m_20256_(dir.m_82490_(speed));
        level.m_7967_(gust);
        // 吹出声
        level.m_6263_(null, from.f_82479_, from.f_82480_, from.f_82481_,
                SoundEvents.f_11893_, SoundSource.HOSTILE, 1.2f, 1.5f);
        return gust;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!(m_9236_() instanceof ServerLevel level)) {
            return;
        }
        ChapterBossEntity head = livingHead();
        if (head == null) {
            m_146870_();
            return;
        }

        Vec3 vel = m_20184_();
        // 前 HOMING tick 朝目标身体中部微调方向, 每 tick 至多转 TURN_CAP。
        if (f_19797_ < HOMING && targetId != null
                && level.m_8791_(targetId) instanceof LivingEntity tgt && tgt.m_6084_()) {
            // Aims at the target's mid-height rather than its feet.
            Vec3 want = tgt.m_20182_().m_82520_(0, tgt.m_20206_() * 0.5, 0).m_82546_(m_20182_());
            if (want.m_82556_() > 1e-4) {
                vel = turn(vel.m_82541_(), want.m_82541_(), TURN_CAP).m_82490_(speed);
            }
        }
        m_20256_(vel);
        Vec3 from = m_20182_();
        Vec3 to = from.m_82549_(vel);
        // A coarse box around the segment, grown by 1, picks the candidates; a foe counts only if
        // its box, grown by 0.45, is crossed by the segment or contains the end point, and the
        // first match bursts at that foe's position.
        for (LivingEntity e : foesIn(head, new AABB(from, to).m_82400_(1.0))) {
            Optional<Vec3> hit = e.m_20191_().m_82400_(0.45).m_82371_(from, to);
            if (hit.isPresent() || e.m_20191_().m_82400_(0.45).m_82390_(to)) {
                hit(head, e, HIT, vel, 0.6, 0.3, 0); // 命中敌人即爆开
                burst(level, head, e.m_20182_());
                return;
            }
        }
        // Blocks are checked only after foes, so a foe anywhere on this tick's segment wins over a
        // nearer wall.
        BlockHitResult wall = level.m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, this));
        if (wall.m_6662_() != HitResult.Type.MISS) {
            burst(level, head, wall.m_82450_());
            return;
        }
        m_6034_(to.f_82479_, to.f_82480_, to.f_82481_);
        // 飞行尾迹
        if (f_19797_ % 2 == 0) {
            level.m_8767_(ParticleTypes.f_123796_, from.f_82479_, from.f_82480_, from.f_82481_,
                    1, 0.1, 0.1, 0.1, 0.01);
        }
        // Checked after moving, so the timeout burst happens at the new position on tick 70.
        if (f_19797_ >= LIFE) {
            burst(level, head, m_20182_());
        }
    }

    /** 爆开: 粒子 + 声音, 下方有地面时掀起龙卷, 然后消失。 */
    private void burst(ServerLevel level, ChapterBossEntity head, Vec3 at) {
        level.m_8767_(ParticleTypes.f_123796_, at.f_82479_, at.f_82480_ + 0.3, at.f_82481_,
                14, 0.4, 0.3, 0.4, 0.08);
        level.m_8767_(ParticleTypes.f_123759_, at.f_82479_, at.f_82480_ + 0.3, at.f_82481_,
                6, 0.3, 0.2, 0.3, 0.05);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_,
                SoundEvents.f_11893_, SoundSource.HOSTILE, 1.4f, 0.7f);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_,
                SoundEvents.f_11913_, SoundSource.HOSTILE, 0.5f, 1.6f);
        // The ground search starts 0.5 above the burst point and is called with 6; with no ground
        // found the gust still bursts but raises no tornado.
        Double ground = groundUnder(level, at.m_82520_(0, 0.5, 0), 6);
        if (ground != null) {
            Vec3 center = new Vec3(at.f_82479_, ground, at.f_82481_);
            // 在爆点下方的地面掀起龙卷
            QuickAsFireTornadoEntity.raise(level, head, center);
        }
        m_146870_();
    }

    /** 把 from 朝 to 转至多 maxAngle; 夹角在限内或极小时直接返回 to。 */
    static Vec3 turn(Vec3 from, Vec3 to, double maxAngle) {
        double dot = Mth.m_14008_(from.m_82526_(to), -1.0, 1.0);
        double angle = Math.acos(dot);
        if (angle <= maxAngle || angle < 1e-4) {
            return to;
        }
        double t = maxAngle / angle; // 按角度比例线性混合后归一化
        return from.m_82490_(1.0 - t).m_82549_(to.m_82490_(t)).m_82541_();
    }

    @Override
    public boolean m_6783_(double distSqr) {
        // Compares squared distance, so the gust renders within 96 blocks.
        return distSqr < 96 * 96;
    }

    /** 不受推挤。 */
    @Override
    public void m_7334_(Entity entity) {
    }
}
