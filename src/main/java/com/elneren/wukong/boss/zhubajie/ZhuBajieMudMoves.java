/*
 * Runs the mud-phase moves 41 to 53 of ZhuBajieEntity one tick at a time. act carries out the
 * current move at tick t, and finish picks what follows when a move ends. finish chains moves
 * through next, which faces the target and begins the move, or through become, which changes form
 * with a splash burst and then begins the move. The order is 41, 42, 43, 44 and on through 52,
 * with 52 leading back to 43. secondPass sends that second 43 into form 4 and move 53, which
 * returns to form 1 and move 39. State lives on the entity between ticks and between moves: mark,
 * the dash direction set by aimAt and read by dashDir, and the clones list filled in 49 and
 * dissolved in 50.
 */
package com.elneren.wukong.boss.zhubajie;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * 泥浆阶段的招式 (41-53), 共 13 个招式共用一个槽.
 */
final class ZhuBajieMudMoves {

    /** 犀牛形态的 3 段突冲窗口 [起, 止). */
    static final int[][] CHARGES = {{14, 32}, {46, 64}, {78, 96}};
    /** 突冲贴地速度 (格/tick). */
    static final double CHARGE_SPEED = 0.8;
    /** 跃身起跳时刻. */
    static final int LEAP_AT = 8;
    /** 落地砸击时刻. */
    static final int SLAM_AT = 26;

    /**
     * Returns false for any move outside 41 to 53, leaving the move to other tables. t is the tick
     * count within the current move.
     */
    static boolean act(ZhuBajieEntity b, ServerLevel level, int move, @Nullable LivingEntity target, int t) {
        switch (move) {
            case 41 -> roar(b, level, target, t);
            case 42 -> fishSlam(b, level, target, t);
            case 43 -> fishLeap(b, level, target, t);
            case 44 -> slither(b, level, target, t, 10, 34);
            case 45 -> tail(b, level, target, t);
            case 46 -> dive(b, level, target, t);
            case 47 -> under(b, level, target, t);
            case 48 -> breach(b, level, target, t);
            case 49 -> rhinoCharge(b, level, target, t);
            case 50 -> rhinoToss(b, level, target, t);
            case 51 -> {
                // Move 51 has no helper of its own. On every tick it lunges toward the target at
                // 0.35, splashes every 2 ticks and plays a sound every 6 ticks.
                b.lunge(target, 0.35);
                b.face(target);
                if (t % 2 == 0) b.tarSplash(level, b.m_20182_(), 0.8);
                if (t % 6 == 0) b.m_5496_(SoundEvents.f_11968_, 1.6F, 0.5F);
            }
            case 52 -> slither(b, level, target, t, 4, 20);
            case 53 -> fluidRam(b, level, target, t);
            default -> {
                return false;
            }
        }
        return true;
    }

    /**
     * Called when a move ends and returns false for unknown moves. Moves 46 and 47 start the next
     * move without facing the target, so 48 starts from the mark that 47 left.
     */
    static boolean finish(ZhuBajieEntity b, ServerLevel level, int move, @Nullable LivingEntity target) {
        switch (move) {
            case 41 -> become(b, level, target, 2, 42);
            case 42 -> next(b, target, 43);
            // On the first pass secondPass is false, so 43 leads to 44. On the second pass it
            // gives -1, which makes next switch to form 4 and move 53.
            case 43 -> next(b, target, b.secondPass ? -1 : 44);
            case 44 -> next(b, target, 45);
            case 45 -> next(b, target, 46);
            case 46 -> b.begin(47);
            case 47 -> b.begin(48);
            case 48 -> become(b, level, target, 3, 49);
            case 49 -> next(b, target, 50);
            case 50 -> become(b, level, target, 4, 51);
            case 51 -> {
                b.secondPass = true;   // 第二轮: 跃浪结束后转入 53
                become(b, level, target, 2, 52);
            }
            case 52 -> next(b, target, 43);
            case 53 -> {
                // Clearing secondPass lets a later pass through 43 go on to 44 again. The move
                // then resets form and variant and hands over to move 39, which this table does
                // not handle.
                b.secondPass = false;
                b.becomeForm(1);
                b.tarSplash(level, b.m_20182_(), 2.4);
                b.m_5496_(SoundEvents.f_12362_, 1.8F, 0.6F);
                b.setVariant(0);
                b.begin(39);
            }
            default -> {
                return false;
            }
        }
        return true;
    }

    /**
     * Facing the target before begin means the new move starts aimed. Case 43 in finish is the
     * only caller that passes a negative move.
     */
    private static void next(ZhuBajieEntity b, @Nullable LivingEntity target, int move) {
        if (move < 0) { // 负值: 换成形态 4 并接招式 53
            b.becomeForm(4);
            b.face(target);
            b.begin(53);
            return;
        }
        b.face(target);
        b.begin(move);
    }

    /** 换形: 泥浆爆开、扬起泥尘后接下一招 */
    private static void become(ZhuBajieEntity b, ServerLevel level, @Nullable LivingEntity target,
                               int form, int move) {
        // Same m_20242_(false) call that fishLeap, dive and breach make when their arcs end, done
        // here before the form changes.
        b.m_20242_(false);
        b.becomeForm(form);
        b.tarSplash(level, b.m_20182_(), 2.0);
        // 50 dust particles centred one unit above, spread 1.2 by 0.9 by 1.2, with zero speed.
        level.m_8767_(ZhuBajieEntity.TAR_DUST, b.m_20185_(), b.m_20186_() + 1.0,
                b.m_20189_(), 50, 1.2, 0.9, 1.2, 0.0);
        b.m_5496_(SoundEvents.f_12388_, 2.0F, 0.4F);
        b.m_5496_(SoundEvents.f_215708_, 2.0F, 0.5F);
        b.face(target);
        b.begin(move);
    }

    /** 吼叫: 4 tick 出声, 10 tick 起泥尘环绕并逐渐扩大, 30 tick 泥浆炸开 */
    private static void roar(ZhuBajieEntity b, ServerLevel level, @Nullable LivingEntity target, int t) {
        b.standStill();
        b.face(target);
        if (t == 4) {
            b.m_5496_(SoundEvents.f_12363_, 2.4F, 0.6F);
            b.m_5496_(SoundEvents.f_11957_, 2.4F, 0.5F);
        }
        // From tick 10, every 3 ticks, six dust puffs are laid out in a ring.
        if (t >= 10 && t % 3 == 0) {
            // The radius grows 0.08 per tick. At t = 10, r = 1, so the ring radius is 1.4 after
            // the 1.4 scale. At t = 30, r = 2.6, so the ring radius is 3.64.
            double r = 1 + (t - 10) * 0.08; // 环绕半径逐渐扩大
            for (int i = 0; i < 6; i++) {
                // The t * 0.4 term spins the ring from tick to tick, and i * 2π/6 places the six
                // points 60° apart.
                double a = t * 0.4 + i * 6.2831855F / 6.0;
                Vec3 p = b.m_20182_().m_82520_(Math.cos(a) * r * 1.4, 0.1, Math.sin(a) * r * 1.4);
                level.m_8767_(ZhuBajieEntity.TAR_DUST, p.f_82479_, p.f_82480_, p.f_82481_,
                        3, 0.2, 0.6, 0.2, 0.0);
            }
        }
        if (t == 30) {
            b.tarSplash(level, b.m_20182_(), 2.4);
            b.m_5496_(SoundEvents.f_215708_, 2.0F, 0.4F);
        }
    }

    /** 原地砸击: 12 tick 前跟随目标转身, 16 tick 砸向身前 */
    private static void fishSlam(ZhuBajieEntity b, ServerLevel level, @Nullable LivingEntity target, int t) {
        b.standStill();
        // Turning stops at tick 12, so the strike aimed at tick 16 keeps its heading for the last
        // 4 ticks.
        if (t < 12) b.face(target);
        if (t == 2) b.m_5496_(SoundEvents.f_12004_, 2.0F, 0.4F);
        // The strike point comes from bodyPoint(0, 0, 1.6), so it lands 1.6 along the body's third
        // axis.
        if (t == SLAM_AT - 10) {
            Vec3 land = b.bodyPoint(0, 0, 1.6);
            b.smash(land, 4.2, 1.0F, 0.9, 0.3);
            b.tarSplash(level, land, 2.2);
            b.crack(level, land, 1.2);
            b.m_5496_(SoundEvents.f_11913_, 0.8F, 0.5F);
            b.m_5496_(SoundEvents.f_215708_, 2.0F, 0.4F);
        }
    }

    /** 跃浪: 8 tick 前蓄势, 8 tick 起跳沿弧线飞向目标, 26 tick 落地砸击并放出波环 */
    private static void fishLeap(ZhuBajieEntity b, ServerLevel level, @Nullable LivingEntity target, int t) {
        if (t < LEAP_AT) {
            b.standStill();
            b.face(target);
            if (t == 2) b.tarSplash(level, b.m_20182_(), 1.0);
            return;
        }
        if (t == LEAP_AT) { // 落点贴近目标, 最远 11 格
            Vec3 land = b.landNear(target, 0.4);
            // Clamps the leap to 11 units. A landing point 20 units away is replaced by the point
            // 11 units along the same direction.
            if (land.m_82554_(b.m_20182_()) > 11) {
                land = b.m_20182_().m_82549_(land.m_82546_(b.m_20182_()).m_82541_().m_82490_(11));
            }
            b.faceAt(land);
            b.mark = land;
            // Both ends are raised one unit and passed through openTo, and the result is lowered
            // one unit again. The arc has height 8 and lasts 18 ticks.
            b.arcTo(b.openTo(b.m_20182_().m_82520_(0, 1, 0), land.m_82520_(0, 1, 0)).m_82492_(0, 1, 0), 8.0, SLAM_AT - LEAP_AT);
            b.tarSplash(level, b.m_20182_(), 2.0);
            b.m_5496_(SoundEvents.f_11805_, 2.4F, 0.4F);
            b.m_5496_(SoundEvents.f_12278_, 1.8F, 0.5F);
        }
        // Ticks 8 to 25 advance the arc with steps 0 to 17, and dust falls every other tick.
        if (t < SLAM_AT) {
            b.arc(t - LEAP_AT);
            if (t % 2 == 0) {
                level.m_8767_(ZhuBajieEntity.TAR_DUST, b.m_20185_(), b.m_20186_() + 0.8,
                        b.m_20189_(), 6, 0.8, 0.4, 0.8, 0.0);
            }
            return;
        }
        // From tick 26 the airborne phase is over. The move stands still and the slam happens
        // once.
        b.m_20242_(false);
        b.standStill();
        if (t == SLAM_AT) {
            b.m_20256_(Vec3.f_82478_);
            b.smash(b.m_20182_(), 4.5, 1.1F, 1.0, 0.4);
            ZhuBajieWaveEntity.ring(level, b, b.m_20182_(), 12, 0.7F);
            b.tarSplash(level, b.m_20182_(), 3.0);
            b.crack(level, b.m_20182_(), 2.0);
            b.m_5496_(SoundEvents.f_11913_, 1.2F, 0.5F);
            b.m_5496_(SoundEvents.f_215708_, 2.4F, 0.4F);
        }
        // Facing resumes only after tick 38, so the landing heading is held for 12 ticks.
        if (t > SLAM_AT + 12) b.face(target);
    }

    /**
     * 贴地蛇行冲刺: start 前蓄势并锁定方向, 之后沿锁定方向左右摆动前冲, 扫过路径上的目标.
     */
    private static void slither(ZhuBajieEntity b, ServerLevel level, @Nullable LivingEntity target,
                                int t, int start, int end) {
        if (t < start) {
            // Only move 44 (start 10) backs off with stepOn(-0.25) during the wind-up. Move 52
            // (start 4) stands still instead.
            if (start > 6) b.stepOn(-0.25); else b.standStill();
            b.face(target);
            if (t == start - 1) {                 // 锁定冲刺方向与起点
                b.aimAt(target);
                b.mark = b.m_20182_();
                b.m_5496_(SoundEvents.f_12004_, 2.0F, 0.5F);
            }
            return;
        }
        if (t < end) {
            // k runs from 0 up to just below 1 over the dash.
            float k = (float) (t - start) / (end - start);
            Vec3 d = b.dashDir();                 // 位置从起点沿 d 前进并向两侧摆动
            Vec3 side = new Vec3(-d.f_82481_, 0, d.f_82479_);
            // The forward distance grows 0.5 per tick. For move 44 the last tick (t = 33) gives
            // span 12, and for move 52 the last tick (t = 19) gives span 8.
            double span = (t - start + 1) * 0.5;
            // sin(k × 2π × 1.5) traces one and a half sideways waves with a peak offset of ±1.6.
            double across = Math.sin(k * 6.2831855F * 1.5) * 1.6;
            Vec3 want = b.mark.m_82549_(d.m_82490_(span)).m_82549_(side.m_82490_(across));
            Vec3 tail = b.m_20182_();
            // Velocity is set to the whole horizontal gap to want, so each tick tries to reach the
            // planned point in one step. Vertical velocity is kept.
            Vec3 step = new Vec3(want.f_82479_ - tail.f_82479_, 0, want.f_82481_ - tail.f_82481_);
            b.m_20334_(step.f_82479_, b.m_20184_().f_82480_, step.f_82481_);
            // Turning is skipped when the step is nearly zero, which avoids normalizing a vector
            // of tiny length.
            if (step.m_82556_() > 1.0e-4) b.faceAt(tail.m_82549_(step.m_82541_()));
            // Sweeps from the current point to 2.4 ahead along the step direction, at height 0.8.
            b.sweepLine(tail.m_82520_(0, 0.8, 0), tail.m_82549_(step.m_82541_().m_82490_(2.4)).m_82520_(0, 0.8, 0),
                    3.0, 0.9F, 0.8);
            if (t % 2 == 0) b.tarSplash(level, b.m_20182_(), 0.8);
            if (t % 5 == 0) b.m_5496_(SoundEvents.f_11968_, 1.6F, 0.4F);
            return;
        }
        b.standStill();
    }

    /**
     * 扫尾: 12 tick 拍击身后.
     */
    private static void tail(ZhuBajieEntity b, ServerLevel level, @Nullable LivingEntity target, int t) {
        b.standStill();
        if (t == 12) {
            // bodyPoint(0, 0, -3) takes the opposite sign on the third axis from the forward
            // offsets used by fishSlam and rhinoToss.
            Vec3 swing = b.bodyPoint(0, 0, -3);
            b.smash(swing, 4.0, 1.0F, 1.0, 0.3);
            b.tarSplash(level, swing, 1.6);
            b.m_5496_(SoundEvents.f_12004_, 2.4F, 0.4F);
            b.m_5496_(SoundEvents.f_12314_, 1.6F, 0.5F);
        }
        // Facing resumes only after tick 16, so the swing does not track the target.
        if (t > 16) b.face(target);
    }

    /**
     * 潜入: 游向远离目标的一点, 缓慢逼近后向前跃起, 落地溅起泥浆
     */
    private static void dive(ZhuBajieEntity b, ServerLevel level, @Nullable LivingEntity target, int t) {
        // The far point is chosen once at tick 0 and kept in mark for the swim.
        if (t == 0) b.mark = b.edgeAway(target, 11.0);
        if (t < 16) { // 游向远点
            Vec3 swim = new Vec3(b.mark.f_82479_ - b.m_20185_(), 0.0, b.mark.f_82481_ - b.m_20189_());
            double d = swim.m_82553_();
            if (d > 0.4) {
                // Speed is capped at 0.65 per tick and at the remaining distance, so the swim does
                // not overshoot. The boss stops within 0.4 of the point.
                swim = swim.m_82541_().m_82490_(Math.min(0.65, d));
                b.m_20334_(swim.f_82479_, b.m_20184_().f_82480_, swim.f_82481_);
            } else b.standStill();
            b.face(target);
            if (t % 2 == 0) b.tarSplash(level, b.m_20182_(), 0.7);
            return;
        }
        if (t < 28) { // 缓慢逼近目标
            b.lunge(target, 0.22);
            b.face(target);
            return;
        }
        if (t == 28) {
            // The landing point is 4 units ahead along facing(). If groundAt returns null, the raw
            // point is used.
            Vec3 land = b.m_20182_().m_82549_(b.facing().m_82490_(4.0));
            Vec3 g = b.groundAt(land, b.m_20186_());
            // The hop has height 3 and lasts 8 ticks, covering ticks 28 to 35. The landing splash
            // follows at tick 36.
            b.arcTo(g == null ? land : g, 3.0, 8);
            b.m_5496_(SoundEvents.f_11805_, 2.4F, 0.5F);
        }
        if (t < 36) {
            b.arc(t - 28);
            return;
        }
        b.m_20242_(false);
        b.standStill();
        if (t == 36) {
            b.tarSplash(level, b.m_20182_(), 2.6);
            b.m_5496_(SoundEvents.f_12278_, 2.4F, 0.4F);
            b.m_5496_(SoundEvents.f_215708_, 2.4F, 0.4F);
        }
    }

    /**
     * 地下潜行: 贴地追踪目标, 两次在目标脚下标记并喷发, 最后在目标处标记出水点.
     */
    private static void under(ZhuBajieEntity b, ServerLevel level, @Nullable LivingEntity target, int t) {
        // Ticks 10 to 34 belong to the burst at 28, and ticks 44 to 68 to the burst at 62. Any
        // other tick gives -1 and the boss chases the target. For example, t = 20 gives 28.
        int burst = t >= 10 && t <= 34 ? 28 : t >= 44 && t <= 68 ? 62 : -1;
        if (burst < 0) {
            if (target != null) {
                Vec3 sway = new Vec3(target.m_20185_() - b.m_20185_(), 0.0, target.m_20189_() - b.m_20189_());
                double dist = sway.m_82553_();
                if (dist > 0.5) { // 贴地追向目标
                    // The chase is capped at 0.42 per tick, and the boss stops within 0.5 of the
                    // target.
                    sway = sway.m_82541_().m_82490_(Math.min(0.42, dist));
                    b.m_20334_(sway.f_82479_, b.m_20184_().f_82480_, sway.f_82481_);
                    b.faceAt(b.m_20182_().m_82549_(sway));
                } else b.standStill();
            } else b.standStill();
            if (t % 2 == 0) level.m_8767_(ZhuBajieEntity.TAR_DUST, b.m_20185_(), b.m_20186_() + 0.2,
                    b.m_20189_(), 5, 0.8, 0.1, 0.8, 0.0);
            if (t % 6 == 0) b.m_5496_(SoundEvents.f_11968_, 1.2F, 0.4F);
            // Eighteen ticks before the move ends, the final mark is set at the ground under the
            // target. breach starts from this point.
            if (t == ZhuBajieEntity.TICKS[47] - 18 && target != null) {
                Vec3 mark = b.groundAt(target.m_20182_(), target.m_20186_());
                b.mark = mark == null ? target.m_20182_() : mark;
                b.m_6021_(b.mark.f_82479_, b.mark.f_82480_, b.mark.f_82481_);
                ZhuBajieEruptionEntity.bubble(level, b, b.mark, 1.6, 18);
            }
            // After the final mark the boss holds still until the move ends.
            if (t > ZhuBajieEntity.TICKS[47] - 18) b.standStill();
            return;
        }
        b.standStill();
        // The mark is set 18 ticks ahead of the burst, at tick 10 or tick 44. The 18 passed to
        // bubble matches that lead.
        if (t == burst - 18) {
            // With no target, the boss's own point is used instead.
            Vec3 at = target == null ? b.m_20182_() : target.m_20182_();
            Vec3 mark = b.groundAt(at, at.f_82480_);
            b.mark = mark == null ? at : mark;
            b.m_6021_(b.mark.f_82479_, b.mark.f_82480_, b.mark.f_82481_);
            ZhuBajieEruptionEntity.bubble(level, b, b.mark, 1.8, 18);
        }
        if (t == burst) {
            b.smash(b.mark, 2.4, 1.0F, 0.5, 0.7);
            b.tarSplash(level, b.mark, 2.4);
            level.m_8767_(ParticleTypes.f_123769_, b.mark.f_82479_,
                    b.mark.f_82480_ + 0.5, b.mark.f_82481_, 30, 1.0, 0.6, 1.0, 0.1);
            b.m_5496_(SoundEvents.f_12278_, 2.4F, 0.4F);
            b.m_5496_(SoundEvents.f_11805_, 2.0F, 0.5F);
        }
    }

    /**
     * 破土而出: 在标记点冲出地面, 跃向远离目标的一点落下.
     */
    private static void breach(ZhuBajieEntity b, ServerLevel level, @Nullable LivingEntity target, int t) {
        // Relies on the mark left by move 47, which finish always sends directly into 48.
        if (t == 0) {
            b.m_6021_(b.mark.f_82479_, b.mark.f_82480_, b.mark.f_82481_);
            b.smash(b.mark, 2.6, 1.1F, 0.6, 0.9);
            b.tarSplash(level, b.mark, 3.0);
            level.m_8767_(ParticleTypes.f_123769_, b.mark.f_82479_,
                    b.mark.f_82480_ + 0.5, b.mark.f_82481_, 40, 1.2, 0.8, 1.2, 0.15);
            b.m_5496_(SoundEvents.f_12278_, 2.6F, 0.4F);
            b.m_5496_(SoundEvents.f_11805_, 2.4F, 0.4F);
            // Leaps 10 units away from the target on an arc of height 9 lasting 22 ticks.
            Vec3 arc = b.edgeAway(target, 10.0);
            b.faceAt(arc);
            b.arcTo(arc, 9.0, 22);
        }
        if (t < 22) {
            b.arc(t);
            if (t % 2 == 0) level.m_8767_(ZhuBajieEntity.TAR_DUST, b.m_20185_(), b.m_20186_() + 1.0,
                    b.m_20189_(), 6, 0.8, 0.5, 0.8, 0.0);
            return;
        }
        b.m_20242_(false);
        b.standStill();
        if (t == 22) {
            b.smash(b.m_20182_(), 2.6, 0.6F, 0.6, 0.2);
            b.tarSplash(level, b.m_20182_(), 2.4);
            b.m_5496_(SoundEvents.f_12278_, 2.0F, 0.5F);
        }
        // Facing resumes only after tick 26.
        if (t > 26) b.face(target);
    }

    /**
     * 犀牛突冲: 召出两个分身, 之后分 3 段突冲, 段间转向目标.
     */
    private static void rhinoCharge(ZhuBajieEntity b, ServerLevel level, @Nullable LivingEntity target, int t) {
        if (t == 2) {
            // The list is cleared and then refilled with clones 1 and 2. A clone for which rise
            // returns null is not stored.
            b.clones.clear();
            for (int id = 1; id <= 2; id++) {
                ZhuBajieRhinoEntity clone = ZhuBajieRhinoEntity.rise(level, b, id);
                if (clone != null) b.clones.add(clone.m_20148_());
            }
            b.m_5496_(SoundEvents.f_12363_, 2.2F, 0.7F);
        }
        // Gives the index of the current charge window, or -1 in the gaps.
        int c = chargeAt(t);
        if (c >= 0) {
            int[] seg = CHARGES[c];
            if (t == seg[0]) {
                b.face(target);
                b.aimAt(target); // 每段开始时瞄准一次, 之后不再改向
                b.struckSet().clear();
                b.m_5496_(SoundEvents.f_12363_, 1.8F, 0.9F);
            }
            Vec3 prev = b.m_20182_();
            Vec3 forward = b.dashDir();
            // Constant speed along the direction locked by aimAt at the start of the segment, with
            // vertical velocity kept.
            b.m_20334_(forward.f_82479_ * CHARGE_SPEED, b.m_20184_().f_82480_, forward.f_82481_ * CHARGE_SPEED);
            b.faceAt(b.m_20182_().m_82549_(forward));
            // The hit line starts at the point from before this tick's velocity was set and runs
            // 2.4 ahead, at height 1.2.
            b.sweepLine(prev.m_82520_(0, 1.2, 0), prev.m_82549_(forward.m_82490_(2.4))
                    .m_82520_(0, 1.2, 0), 2.8, 1.1F, 1.2);
            b.redQi(level, 1.3);
            if (t % 2 == 0) b.tarSplash(level, b.m_20182_(), 0.8);
            if (t % 4 == 0) b.m_5496_(SoundEvents.f_12361_, 2.0F, 0.6F);
            return;
        }
        b.standStill();
        // After tick 14, the gaps between segments turn toward the target in steps through
        // turnToward with 15. Before the first segment the boss faces the target directly.
        if (t >= CHARGES[0][0] && target != null) { // 段间逐步转向目标
            ZhuBajieBoarMoves.turnToward(b, target.m_20182_(), 15);
            if (t % 3 == 0) b.tarSplash(level, b.m_20182_(), 0.6);
        } else b.face(target);
    }

    /**
     * Window ends are exclusive. t = 46 gives 1, while t = 32 and t = 100 both give -1.
     */
    static int chargeAt(int t) {
        for (int i = 0; i < CHARGES.length; i++) {
            if (t >= CHARGES[i][0] && t < CHARGES[i][1]) return i;
        }
        return -1;
    }

    /**
     * 犀牛挑击: 8 tick 前逼近目标, 10 tick 挥击, 14 tick 分身消散.
     */
    private static void rhinoToss(ZhuBajieEntity b, ServerLevel level, @Nullable LivingEntity target, int t) {
        // Closes in at 0.4 for the first 8 ticks, then stands still for the swing at tick 10.
        if (t < 8) {
            b.lunge(target, 0.4);
            b.face(target);
        } else b.standStill();
        if (t == 10) {
            b.swing(3.8, 70.0, 1.0F, 0.4, 0.85);
            b.m_5496_(SoundEvents.f_12357_, 2.0F, 0.6F);
            b.tarSplash(level, b.bodyPoint(0, 0, 2), 1.2);
        }
        // Dissolves the clones raised by move 49. finish then switches to form 4.
        if (t == 14) b.dissolveClones(level);
    }

    /**
     * 泥流冲撞: 7 tick 瞄准, 8-23 tick 沿瞄准方向突冲.
     */
    private static void fluidRam(ZhuBajieEntity b, ServerLevel level, @Nullable LivingEntity target, int t) {
        if (t < 8) {
            b.standStill();
            b.face(target);
            // The dash direction is locked once at tick 7 and not changed afterward.
            if (t == 7) {
                b.aimAt(target);
                b.m_5496_(SoundEvents.f_11968_, 2.0F, 0.4F);
            }
            return;
        }
        if (t < 24) {
            Vec3 prev = b.m_20182_();
            Vec3 forward = b.dashDir();
            // Sixteen ticks at 0.75 carry the ram about 12 units, with a splash on every tick.
            b.m_20334_(forward.f_82479_ * 0.75, b.m_20184_().f_82480_, forward.f_82481_ * 0.75);
            b.faceAt(b.m_20182_().m_82549_(forward));
            b.sweepLine(prev.m_82520_(0, 0.7, 0), prev.m_82549_(forward.m_82490_(2.4))
                    .m_82520_(0, 0.7, 0), 3.0, 1.2F, 1.0);
            b.tarSplash(level, b.m_20182_(), 1.0);
            if (t % 4 == 0) b.m_5496_(SoundEvents.f_215708_, 1.8F, 0.5F);
            return;
        }
        b.standStill();
    }

    /**
     * Only static members, so no instances are made.
     */
    private ZhuBajieMudMoves() {}
}
