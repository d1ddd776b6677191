/*
 * Runs the boss's human-form moves, and the moves it uses after changing to the pig form, one call
 * per value of t, and picks what follows when a move ends. act() sends a mode number to a per-move
 * routine. Each routine compares t with fixed values and windows to decide when to turn, lunge,
 * stand still, strike, leap and play effects. finish() reads the phase flag, chainOn, chain() and
 * pick() to choose one of three outcomes: start another mode through next(), rest through
 * breather(), or change form through toCatfish() or toHuman(). All state that lasts across calls
 * is kept on the entity, including chainOn, pressDone, shouted, chainDepth and the variant.
 */
package com.elneren.wukong.boss.zhubajie;

import com.elneren.wukong.entity.DivineLightEntity;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * 猪八戒人形期(及化猪期)的招式逐拍逻辑与招式结束后的连招衔接。
 */
final class ZhuBajieHumanMoves {

    /**
     * Everything here is static, so no instance is ever created.
     */
    private ZhuBajieHumanMoves() {}

    /** 执行一拍。返回 true = 已处理;false = 未识别的招式。 */
    static boolean act(ZhuBajieEntity b, ServerLevel level, int mode, @Nullable LivingEntity tar, int t) {
        // Unrecognised modes reach the default branch and return false. Modes 1, 2, 3, 7, 12, 13,
        // 22 and 54 are handled here but have no branch in finish(), so finish() returns false for
        // them.
        switch (mode) {
            // ===== 招式 =====
            case 1 -> intro(b, level, tar, t);
            case 2 -> swingThree(b, level, tar, t);
            case 3 -> sweepSpew(b, level, tar, t);
            case 4 -> twoHanded(b, level, tar, t);
            case 5 -> twirl(b, level, tar, t);
            case 6 -> swingChop(b, level, tar, t);
            case 7 -> pigRush(b, level, tar, t);
            case 8 -> leapSweep(b, level, tar, t);
            case 9 -> vault(b, level, tar, t);
            case 10 -> dropKick(b, level, tar, t);
            case 11 -> whirlwind(b, level, tar, t);
            case 12 -> roar(b, level, tar, t);
            // When greatSpew runs as its own move it uses offset 12. That is the only offset for
            // which greatSpew also stands still and turns. sweepSpew passes 40 and handles its own
            // standing and turning.
            case 13 -> greatSpew(b, level, tar, t, 12);
            case 14 -> spinChop(b, level, tar, t);
            case 15 -> turnJump(b, level, tar, t);
            case 16 -> dashSpin(b, level, tar, t);
            // For t 0–5 this calls stepOn(-0.12); from t 6 on it stands still. The dust and the
            // sound play once, at t 6. finish() then calls restFor(12) for this mode.
            case 17 -> { // 后撤一小步后站定落尘
                b.m_20242_(false);
                if (t < 6) b.stepOn(-0.12);
                else b.standStill();
                if (t == 6) {
                    b.dust(level, b.m_20182_(), 0.8);
                    b.m_5496_(SoundEvents.f_12361_, 1.2f, 0.7f);
                }
            }
            case 18 -> catfishSlide(b, level, tar, t);
            case 19 -> catfishRoll(b, level, tar, t);
            case 20 -> catfishPress(b, level, tar, t);
            case 21 -> mudFling(b, level, tar, t);
            case 22 -> retreatSwing(b, level, tar, t);
            case 23 -> spinSweepChop(b, level, tar, t);
            case 54 -> pounce(b, level, tar, t);
            case 55 -> overheadChop(b, level, tar, t);
            default -> { return false; }
        }
        return true;
    }

    /**
     * 处理招式结束后的连招衔接。
     * @return true = 已处理;false = 未识别的招式。
     */
    static boolean finish(ZhuBajieEntity b, ServerLevel level, int mode, @Nullable LivingEntity tar) {
        // twoHalf is read once and shared by every branch below. chainOn and chain() decide, move
        // by move, whether another move follows or the boss rests.
        boolean twoHalf = b.isFightTwo();
        switch (mode) {
            case 4 -> { // 双手抡锤
                // In phase one, 11 follows only when chainOn is set; otherwise next(-1) rests. In
                // phase two with variant 1, which next() sets when it starts 4, chain() must pass,
                // and then pick(2) gives 14 on 0 and 11 otherwise. Any other phase-two variant
                // with chainOn uses pick(3): 0 starts 15 with the chain kept on, 1 starts 14, and
                // any other value starts 22.
                if (!twoHalf) next(b, tar, b.chainOn ? 11 : -1, false);
                else if (b.variant() == 1) next(b, tar, (b.chain() ? (b.pick(2) == 0 ? 14 : 11) : -1), false);
                else if (b.chainOn) { int q = b.pick(3); next(b, tar, q == 0 ? 15 : (q == 1 ? 14 : 22), q == 0); }
                else b.breather();
            }
            // Mode 21 follows only in phase two with chainOn set. In every other case next(-1)
            // rests.
            case 5 -> next(b, tar, twoHalf && b.chainOn ? 21 : -1, false);
            case 6 -> { // 收尾化猪接横滚
                // In phase two with chainOn, the boss goes straight into the pig form and starts
                // mode 19. This ending is the same as the one for mode 15.
                if (twoHalf && b.chainOn) toCatfish(b, level, tar, 19);
                else b.breather();
            }
            case 8 -> {
                // In phase two with chainOn, mode 15 follows with the chain kept on. In phase one,
                // q comes from m_188503_(3): 0 starts 10, 1 starts 15, and any other value rests.
                // Phase two without chainOn rests.
                if (twoHalf && b.chainOn) next(b, tar, 15, true);
                else if (!twoHalf) { int q = b.m_217043_().m_188503_(3); next(b, tar, q == 0 ? 10 : (q == 1 ? 15 : -1), false); }
                else b.breather();
            }
            // With chainOn, phase two goes from 9 to 10 and phase one goes from 9 to 16. Mode 16
            // is then followed by 8.
            case 9 -> next(b, tar, b.chainOn ? (twoHalf ? 10 : 16) : -1, false);
            // shouted is cleared when the drop kick (mode 10) ends. A later drop kick therefore
            // plays its "kick" and "ouch" lines only if shouted has been set true again.
            case 10 -> { b.shouted = false; b.breather(); }
            case 11 -> {
                // With chainOn, phase two starts 9 when pick(2) gives 0 and 8 otherwise. Phase one
                // starts 13 when m_188499_() is true and 8 otherwise.
                if (!b.chainOn) b.breather();
                else if (twoHalf) next(b, tar, b.pick(2) == 0 ? 9 : 8, false);
                else next(b, tar, b.m_217043_().m_188499_() ? 13 : 8, false);
            }
            case 14 -> {
                // When q is 1, chain() is called a second time, and that second result alone
                // decides the chain flag for mode 6. finish(6) in turn goes into the pig form only
                // when that flag is set. In phase two, mode 4 is started through next()'s
                // variant-1 path.
                if (twoHalf && b.chain()) {
                    int q = b.pick(3);
                    if (q == 0) next(b, tar, 4, false);
                    else next(b, tar, q == 1 ? 6 : 13, q == 1 && b.chain());
                } else b.breather();
            }
            case 15 -> { // 收尾化猪接横滚
                if (twoHalf && b.chainOn) toCatfish(b, level, tar, 19);
                else b.breather();
            }
            // Mode 16 is always followed by 8, with the chain flag off. Mode 8 then takes its
            // random phase-one branch, or in phase two it rests.
            case 16 -> next(b, tar, 8, false);
            // Each pig-form move (18, 19, 20) first changes back with toHuman() and then starts a
            // human move. 18 leads to 22 and 19 leads to 14, both with the chain off.
            case 18 -> { toHuman(b, level); next(b, tar, 22, false); }
            case 19 -> { toHuman(b, level); next(b, tar, 14, false); }
            // pressDone is set before next(7), and next() keeps it only for move 7. pigRush then
            // sees pressDone at t 24 and skips the jump to 23. This ends the loop 7 → 23 → 20 → 7
            // after one round. Without pressDone, pigRush would start 23 again every time.
            case 20 -> { toHuman(b, level); b.pressDone = true; next(b, tar, 7, true); }
            case 21 -> next(b, tar, 22, false);
            // Mode 23 always changes to the pig form and starts mode 20, with no phase or chain
            // check. pigRush is what starts 23, at t 24.
            case 23 -> toCatfish(b, level, tar, 20);
            case 55 -> {
                if (b.chain()) next(b, tar, 15, true);
                else b.breather();
            }
            // The small back-step (17) ends with restFor(12) instead of breather().
            case 17 -> b.restFor(12);
            default -> { return false; }
        }
        return true;
    }

    // ============== 链式 / 形态辅助 ==============

    /** 自动开始下一招(目标重面向)。move < 0 = 休整。 */
    private static void next(ZhuBajieEntity b, @Nullable LivingEntity tar, int move, boolean chainOn) {
        // A negative move means rest. In that case breather() runs and none of the fields below is
        // touched.
        if (move < 0) { b.breather(); return; }
        b.face(tar);
        // pressDone is read before begin() or startFor() and written back after it. This way
        // pressDone survives only into move 7, whatever those calls do to it. Example: finish(20)
        // sets it true and then next(7) keeps it; next(22) would clear it.
        boolean press = b.pressDone;
        // chainDepth goes up by one for every move that is started automatically. toCatfish() also
        // adds one.
        b.chainDepth++;
        // In phase two, move 4 is started through startFor(4, 26) with variant 1. Both finish()
        // case 4 and twoHanded's lighter first two swings read that variant. Every other move has
        // its variant reset to 0 before begin().
        if (move == 4 && b.isFightTwo()) {        // 二阶段的双手抡锤走变体 1
            b.startFor(4, 26);
            b.setVariant(1);
        } else {
            b.setVariant(0);
            b.begin(move);
        }
        // chainOn is written after begin() or startFor(), so the new move sees exactly the flag
        // that was passed in.
        b.chainOn = chainOn;
        b.pressDone = press && move == 7;         // 只有接 pigRush 时保留 pressDone
    }

    /** 化身猪形并立即接招。 */
    static void toCatfish(ZhuBajieEntity b, ServerLevel level, @Nullable LivingEntity tar, int move) {
        // Unlike next(), this method leaves chainOn and the variant unchanged. The chain flag of
        // the move that just ended therefore carries into the pig-form move. It also calls begin()
        // directly and does not check for a negative move.
        b.m_20242_(false);
        b.chainDepth++;
        b.becomeForm(2);
        b.tarSplash(level, b.m_20182_(), 1.8);
        level.m_8767_(ZhuBajieEntity.TAR_DUST, b.m_20185_(), b.m_20186_() + 1.2, b.m_20189_(), 40, 1.0, 0.8, 1.0, 0.0);
        b.m_5496_(SoundEvents.f_12388_, 2.0f, 0.4f);
        b.m_5496_(SoundEvents.f_215708_, 2.0f, 0.5f);
        // The boss turns toward the target after the form change and the splash, so the pig-form
        // move starts already facing it.
        b.face(tar);
        b.begin(move);
    }

    /** 变回人形。 */
    static void toHuman(ZhuBajieEntity b, ServerLevel level) {
        // This only changes form back and plays the splash and sound. Each caller in finish()
        // starts the next move itself straight afterwards.
        b.m_20242_(false);
        b.becomeForm(0);
        b.tarSplash(level, b.m_20182_(), 1.4);
        b.m_5496_(SoundEvents.f_12388_, 1.6f, 0.6f);
    }

    // ============== 出场 intro ==============

    private static void intro(ZhuBajieEntity b, ServerLevel level, @Nullable LivingEntity tar, int t) {
        // The boss stands and turns on every call. The only timed events are a sound at t 4, red
        // dust and a sound at the head point at t 14 and 20, and the rake strike at t 30.
        b.standStill();
        b.face(tar);
        if (t == 4) b.m_5496_(SoundEvents.f_11956_, 2.0f, 0.7f);
        if (t == 14 || t == 20) {
            Vec3 head = b.bodyPoint(0, 2.5, 0.3);
            level.m_8767_(ZhuBajieEntity.RED_DUST, head.f_82479_, head.f_82480_, head.f_82481_, 8, 0.25, 0.15, 0.25, 0.0);
            b.m_5496_(SoundEvents.f_11957_, 1.6f, 0.7f);
        }
        // 耙头顿地
        if (t == 30) {
            b.m_5496_(SoundEvents.f_12317_, 1.6f, 0.5f);
            Vec3 at = b.bodyPoint(-1.0, 0, 1.6);
            b.crack(level, at, 0.8);
            b.m_5496_(SoundEvents.f_11668_, 0.4f, 0.7f);
        }
    }

    // ============== 三段挥 swingThree ==============

    private static void swingThree(ZhuBajieEntity b, ServerLevel level, @Nullable LivingEntity tar, int t) {
        // Turning is allowed only before each strike (t below 14, 24–28 and 36–40) plus one re-aim
        // at t 50. So the strikes at 30, 42 and 58 go in the direction the boss held at the end of
        // those windows.
        if (t < 14 || (t >= 24 && t < 29) || (t >= 36 && t < 41))
            b.face(tar);
        // Lunges run at 0.28 for t 14–23 and at 0.12 for t 38–41. On every other value of t the
        // boss stands still.
        if (t >= 14 && t < 24) b.lunge(tar, 0.28);
        else if (t >= 38 && t < 42) b.lunge(tar, 0.12);
        else b.standStill();
        if (t == 4 || t == 9) b.m_5496_(SoundEvents.f_11956_, 1.4f, 0.8f);
        // 第一击
        if (t == 30) {
            b.swing(4.0, 70, 0.85f, 0.4, 0.05);
            b.crescent(level, tar, 45, 0.6f);
        }
        // 第二击
        if (t == 42) {
            b.swing(4.2, 95, 0.8f, 0.5, 0.05);
            b.crescent(level, tar, 0, 0.6f);
        }
        if (t == 50) b.face(tar);
        // 第三击;二阶段连招时直接化猪
        if (t == 58) {
            b.swing(4.4, 110, 0.95f, 0.7, 0.1);
            b.crescent(level, tar, -5, 0.65f);
            // In phase two with chainOn, the third strike goes directly into mode 18 through
            // toCatfish(). finish() has no branch for mode 2.
            if (b.isFightTwo() && b.chainOn) toCatfish(b, level, tar, 18);
        }
    }

    // ============== 横扫接喷吐 sweepSpew ==============

    private static void sweepSpew(ZhuBajieEntity b, ServerLevel level, @Nullable LivingEntity tar, int t) {
        // The boss stands still for the whole move. One strike lands at t 14. Then greatSpew with
        // offset 40 sounds at t 30 and 36 and spews at t 40, 43, 46, 49 and 52.
        b.standStill();
        if (t < 12 || (t >= 24 && t < 32)) b.face(tar);
        if (t == 14) {
            b.swing(4.2, 90, 0.85f, 0.5, 0.05);
            b.crescent(level, tar, 0, 0.6f);
        }
        greatSpew(b, level, tar, t, 40);
    }

    // ============== 扇形喷吐 greatSpew ==============

    private static void greatSpew(ZhuBajieEntity b, ServerLevel level, @Nullable LivingEntity tar, int t, int off) {
        if (off == 12) { b.standStill(); if (t < off) b.face(tar); }
        // The warning sounds come 10 and 4 before the first spew. With off 12 that is t 2 and 8.
        if (t == off - 10 || t == off - 4) b.m_5496_(SoundEvents.f_12321_, 1.6f, 0.5f);
        // 从 off 起每 3 拍喷一口,共 5 口,角度从 -44° 到 44°
        int i = (t - off) / 3;
        if (t >= off && (t - off) % 3 == 0 && i < 5) {
            if (i == 0) b.m_5496_(SoundEvents.f_12098_, 2.0f, 0.4f);
            // The angle rises by 22° per spew. i from 0 to 4 gives -44, -22, 0, 22 and 44.
            spewOne(b, level, tar, -44 + 22 * i, 0.5f);
        }
    }

    /** 一口喷沫:从嘴部朝目标方向(偏转 deg 度)抛出。 */
    static void spewOne(ZhuBajieEntity b, ServerLevel level, @Nullable LivingEntity tar, double deg, float spd) {
        // The spew leaves from bodyPoint(0, 2.2, 1.1), with 0.5 speed for every caller here.
        Vec3 mouth = b.bodyPoint(0, 2.2, 1.1);
        // Without a target, the aim point is built from facing() scaled by 7 instead of from the
        // target's position.
        Vec3 a = tar == null ? b.m_20182_().m_82549_(b.facing().m_82490_(7)) : tar.m_20182_();
        // flat takes only the first and last components of the offset from the mouth to the aim
        // point, with the middle one zeroed. The difference in the middle component is added back
        // when the end point is built below.
        Vec3 flat = new Vec3(a.f_82479_ - mouth.f_82479_, 0, a.f_82481_ - mouth.f_82481_);
        // d is the result of m_14008_ applied to flat's m_82553_ with the bounds 3.0 and 14.0. The
        // throw end point is placed d along the rotated direction.
        double d = Mth.m_14008_(flat.m_82553_(), 3.0, 14.0);
        // If flat's m_82556_ is below 1.0E-4, facing() is used instead of m_82541_ of flat.
        Vec3 dir = flat.m_82556_() < 1.0E-4 ? b.facing() : flat.m_82541_();
        // deg is turned into radians before m_82524_. greatSpew passes -44 to 44 here and pigRush
        // passes ±10.
        Vec3 dir2 = dir.m_82524_((float) Math.toRadians(deg));
        ZhuBajieGlobEntity.throwAt(level, b, mouth,
                mouth.m_82549_(dir2.m_82490_(d)).m_82520_(0, a.f_82480_ - mouth.f_82480_, 0), false, spd);
        level.m_8767_(ZhuBajieEntity.GREEN_DUST, mouth.f_82479_, mouth.f_82480_, mouth.f_82481_, 6, 0.15, 0.1, 0.15, 0.0);
    }

    // ============== 双手抡锤 twoHanded ==============

    private static void twoHanded(ZhuBajieEntity b, ServerLevel level, @Nullable LivingEntity tar, int t) {
        // Light swings land at t 10 and 18, a ground strike at 32, a swing at 38 and a final
        // ground strike at 52. The boss turns before each of these and lunges at 26–30 and 44–49.
        if (t < 8 || (t >= 22 && t < 29) || (t >= 40 && t < 48)) b.face(tar);
        if (t >= 26 && t < 31) b.lunge(tar, 0.12);
        else if (t >= 44 && t < 50) b.lunge(tar, 0.14);
        else b.standStill();
        // 变体 1 的前两下较轻
        float scale = b.variant() == 1 ? 0.7f : 1.0f;
        // scale affects only these first two swings. Example: in variant 1 the third argument
        // becomes 0.7 × 0.7 = 0.49 instead of 0.7.
        if (t == 10) b.swing(3.8, 75, 0.7f * scale, 0.3, 0.0);
        if (t == 18) b.swing(3.8, 85, 0.7f * scale, 0.4, 0.0);
        // This ground strike hits the point bodyPoint(0, 0, 2.6). The crack, the splash and the
        // sound are all placed at that same point.
        if (t == 32) {
            b.swing(4.2, 40, 1.0f, 0.4, 0.05);
            Vec3 at = b.bodyPoint(0, 0, 2.6);
            b.crack(level, at, 1.0);
            b.tarSplash(level, at, 0.6);
            b.m_5496_(SoundEvents.f_11668_, 0.5f, 0.6f);
        }
        if (t == 38) {
            b.swing(3.6, 100, 0.6f, 0.6, 0.0);
        }
        // The last strike uses the largest values in the move (4.4 and 1.05) and lands a little
        // further out, at 2.8.
        if (t == 52) {
            b.swing(4.4, 40, 1.05f, 0.5, 0.1);
            Vec3 at = b.bodyPoint(0, 0, 2.8);
            b.crack(level, at, 1.1);
            b.tarSplash(level, at, 0.6);
            b.m_5496_(SoundEvents.f_11668_, 0.5f, 0.55f);
        }
    }

    // ============== 转耙 twirl ==============

    private static void twirl(ZhuBajieEntity b, ServerLevel level, @Nullable LivingEntity tar, int t) {
        // The boss stands still for the whole move. Sounds play at t 0, 4, 8 and 12. Red dust
        // appears only in phase two, on even t from 8 to 30.
        b.standStill();
        if (t < 18 || (t >= 24 && t < 28)) b.face(tar);
        if (t < 16 && t % 4 == 0) b.m_5496_(SoundEvents.f_12317_, 0.9f, 1.3f);
        if (b.isFightTwo() && t >= 8 && t < 32 && t % 2 == 0) {
            Vec3 at = b.bodyPoint(-0.9, 1.4, 1.2);
            level.m_8767_(ZhuBajieEntity.RED_DUST, at.f_82479_, at.f_82480_, at.f_82481_, 3, 0.5, 0.5, 0.5, 0.0);
        }
        // 两记挥击,二阶段各带一道月牙
        if (t == 20) {
            b.swing(3.8, 80, 0.8f, 0.4, 0.0);
            if (b.isFightTwo()) b.crescent(level, tar, 30, 0.6f);
        }
        // Two swings land at t 20 and 30. In phase two each one adds a crescent, angled 30° and
        // 0°.
        if (t == 30) {
            b.swing(3.8, 90, 0.8f, 0.5, 0.0);
            if (b.isFightTwo()) b.crescent(level, tar, 0, 0.6f);
        }
    }

    // ============== 挥砍接跳劈 swingChop ==============

    private static void swingChop(ZhuBajieEntity b, ServerLevel level, @Nullable LivingEntity tar, int t) {
        // This move turns at three points: before the first chop, at 40–45 before the swing at 46,
        // and at 50–53 at the start of the leap.
        if (t < 14 || (t >= 40 && t < 46) || (t >= 50 && t < 54)) b.face(tar);
        // standStill is skipped for t 50–63, so nothing here overrides the leap started at t 50.
        // The only movement call then is arc(t - 50).
        if (t >= 30 && t < 36) b.lunge(tar, 0.18);
        else if (t < 50 || t >= 64) b.standStill();
        if (t < 14 && t % 5 == 0) b.m_5496_(SoundEvents.f_12317_, 0.9f, 1.2f);
        // The opening chop lands at t 16, with a crack 2.6 ahead.
        if (t == 16) {
            b.swing(4.2, 45, 0.9f, 0.4, 0.05);
            b.crack(level, b.bodyPoint(0, 0, 2.6), 0.9);
        }
        // 两次原地旋扫
        if (t == 26 || t == 36) {
            // This spin hits around the boss's own position rather than a point in front of it. It
            // fires twice, at t 26 and 36.
            b.smash(b.m_20182_(), 3.8, 0.7f, 0.5, 0.05);
            level.m_8767_(ParticleTypes.f_123766_, b.m_20185_(), b.m_20186_() + 1.0, b.m_20189_(), 4, 1.6, 0.1, 1.6, 0.0);
            b.m_5496_(SoundEvents.f_12317_, 1.8f, 0.6f);
        }
        if (t == 46) b.swing(4.0, 80, 0.75f, 0.4, 0.0);
        // 跳劈:落点取目标附近,跳距最多 3 格
        if (t == 50) {
            Vec3 land2 = b.landNear(tar, 1.6);
            // Example: if landNear gives a point 5 away, it is replaced by the point 3 along the
            // same direction. A point 2 away is kept as it is.
            if (land2.m_82554_(b.m_20182_()) > 3.0)
                land2 = b.m_20182_().m_82549_(land2.m_82546_(b.m_20182_()).m_82541_().m_82490_(3.0));
            // openTo gets both points raised by 1.0, and its result is lowered by 1.0 before
            // arcTo. The last argument, 10, matches the ten arc() calls for t 50–59. Every leap in
            // this file keeps that pairing, so changing one value needs the other changed too.
            b.arcTo(b.openTo(b.m_20182_().m_82520_(0, 1.0, 0), land2.m_82520_(0, 1.0, 0)).m_82492_(0, 1.0, 0), 2.0, 10);
            b.m_5496_(SoundEvents.f_11957_, 1.4f, 0.8f);
        }
        if (t >= 50 && t < 60) b.arc(t - 50);
        if (t == 62) {
            // The landing chop comes two values of t after the last arc() call.
            b.m_20242_(false);
            b.swing(4.4, 45, 1.1f, 0.6, 0.1);
            Vec3 at = b.bodyPoint(0, 0, 2.8);
            b.crack(level, at, 1.3);
            b.tarSplash(level, at, 0.8);
            b.m_5496_(SoundEvents.f_11668_, 0.6f, 0.55f);
        }
    }

    // ============== 猪突 pigRush ==============

    private static void pigRush(ZhuBajieEntity b, ServerLevel level, @Nullable LivingEntity tar, int t) {
        // 蓄力 → 直线冲撞 → 两口喷吐 → 冲近劈地
        if (t < 14) {
            // Charge phase: the boss stands and turns, with red qi on even t. aimAt(tar) runs once
            // at t 13, just before dashDir() is first read at t 14.
            b.standStill(); b.face(tar);
            if (t % 2 == 0) b.redQi(level, 1.0);
            if (t == 2) b.m_5496_(SoundEvents.f_11957_, 1.8f, 0.7f);
            if (t == 13) b.aimAt(tar);
            return;
        }
        if (t < 24) {
            // For t 14–23, m_20334_ gets d's first and last components scaled by 0.7 while keeping
            // the current middle component. sweepLine runs from the start position to 1.6 along d,
            // both raised by 1.
            Vec3 before = b.m_20182_();
            Vec3 d = b.dashDir();
            b.m_20334_(d.f_82479_ * 0.7, b.m_20184_().f_82480_, d.f_82481_ * 0.7);
            b.faceAt(b.m_20182_().m_82549_(d));
            b.sweepLine(before.m_82520_(0, 1, 0), before.m_82549_(d.m_82490_(1.6)).m_82520_(0, 1, 0), 1.8, 0.8f, 1.0);
            b.redQi(level, 1.0);
            // The dash sound plays every third value of t, that is 15, 18 and 21.
            if (t % 3 == 0) b.m_5496_(SoundEvents.f_11963_, 1.4f, 0.7f);
            return;
        }
        // 二阶段连招且尚未压地时,冲撞后转入 spinSweepChop
        if (t == 24 && b.isFightTwo() && b.chainOn && !b.pressDone) {
            // This branch is taken only in phase two, with chainOn set and pressDone clear. Mode
            // 23 replaces the rest of the rush. pressDone is set only through finish(20), so the
            // rush after a press runs to its end.
            b.standStill(); b.face(tar);
            b.begin(23);
            // chainOn is set true again after begin(23), whatever begin() does to it.
            b.chainOn = true;
            return;
        }
        // From t 24 the boss stands, except from 44 to 55, when the lunge at 50–55 runs. It spews
        // at -10° at t 36 and at +10° at t 40, then chops at 56.
        if (t < 44 || t >= 56) b.standStill();
        if ((t >= 26 && t < 34) || (t >= 42 && t < 50)) b.face(tar);
        if (t == 30) b.m_5496_(SoundEvents.f_12321_, 1.6f, 0.6f);
        if (t == 36 || t == 40) {
            spewOne(b, level, tar, t == 36 ? -10 : 10, 0.5f);
            b.m_5496_(SoundEvents.f_12098_, 1.8f, 0.5f);
        }
        if (t >= 50 && t < 56) b.lunge(tar, 0.35);
        if (t == 56) {
            b.swing(4.2, 45, 1.1f, 0.5, 0.05);
            Vec3 at = b.bodyPoint(0, 0, 2.6);
            b.crack(level, at, 1.1);
            b.tarSplash(level, at, 0.7);
            b.m_5496_(SoundEvents.f_11668_, 0.5f, 0.6f);
        }
    }

    // ============== 跃起横扫 leapSweep ==============

    private static void leapSweep(ZhuBajieEntity b, ServerLevel level, @Nullable LivingEntity tar, int t) {
        // After turning for t 0–7, the leap starts at t 8, capped at 8 from the current position,
        // and runs twelve arc() calls up to t 19.
        if (t < 8) { b.standStill(); b.face(tar); return; }
        if (t == 8) {
            Vec3 land2 = b.landNear(tar, 1.8);
            if (land2.m_82554_(b.m_20182_()) > 8.0)
                land2 = b.m_20182_().m_82549_(land2.m_82546_(b.m_20182_()).m_82541_().m_82490_(8.0));
            b.faceAt(land2);
            b.arcTo(b.openTo(b.m_20182_().m_82520_(0, 1.0, 0), land2.m_82520_(0, 1.0, 0)).m_82492_(0, 1.0, 0), 2.8, 12);
            b.m_5496_(SoundEvents.f_11957_, 1.6f, 0.8f);
        }
        if (t < 20) { b.arc(t - 8); return; }
        // 落地横扫
        if (t == 20) {
            // On landing the boss sweeps wide, with 100 as the second argument, then steps forward
            // at 0.06 for t 21–29 and chops at 36.
            b.m_20242_(false);
            b.swing(3.8, 100, 0.8f, 0.5, 0.05);
            b.dust(level, b.m_20182_(), 0.9);
        }
        if (t > 20 && t < 30) b.stepOn(0.06);
        else b.standStill();
        if (t >= 30 && t < 35) b.face(tar);
        if (t == 36) {
            b.swing(4.2, 45, 1.0f, 0.5, 0.05);
            Vec3 at = b.bodyPoint(0, 0, 2.6);
            b.crack(level, at, 1.1);
            b.tarSplash(level, at, 0.7);
            b.m_5496_(SoundEvents.f_11668_, 0.5f, 0.6f);
        }
    }

    // ============== 撑跳 vault ==============

    private static void vault(ZhuBajieEntity b, ServerLevel level, @Nullable LivingEntity tar, int t) {
        // The vault leap is capped at 7, uses a 3.2 argument to arcTo, and lasts ten arc() calls
        // up to t 17.
        if (t < 8) { b.standStill(); b.face(tar); return; }
        if (t == 8) {
            Vec3 land2 = b.landNear(tar, 2.6);
            if (land2.m_82554_(b.m_20182_()) > 7.0)
                land2 = b.m_20182_().m_82549_(land2.m_82546_(b.m_20182_()).m_82541_().m_82490_(7.0));
            b.faceAt(land2);
            b.arcTo(b.openTo(b.m_20182_().m_82520_(0, 1.0, 0), land2.m_82520_(0, 1.0, 0)).m_82492_(0, 1.0, 0), 3.2, 10);
            b.m_5496_(SoundEvents.f_11957_, 1.6f, 0.9f);
        }
        if (t < 18) { b.arc(t - 8); return; }
        // 落地砸击
        if (t == 18) {
            // The landing smash hits 1.3 ahead with radius 2.2. After it the boss stands until t
            // 33, turning only from t 25.
            b.m_20242_(false);
            Vec3 at = b.bodyPoint(0, 0, 1.3);
            b.smash(at, 2.2, 0.8f, 0.4, 0.15);
            b.crack(level, at, 0.9);
            b.tarSplash(level, at, 0.7);
            b.m_5496_(SoundEvents.f_12515_, 1.8f, 0.5f);
        }
        if (t < 34) {
            b.standStill();
            if (t > 24) b.face(tar);
            return;
        }
        // 小跳后劈地
        if (t == 34) {
            // The hop at t 34 gives 0.15 of facing() forward and 0.42 in the middle component. The
            // boss turns for t 35–41 and chops at 42.
            b.m_20334_(b.facing().f_82479_ * 0.15, 0.42, b.facing().f_82481_ * 0.15);
            b.f_19812_ = true;
            b.m_5496_(SoundEvents.f_11957_, 1.4f, 1.0f);
        }
        if (t > 34 && t < 42) b.face(tar);
        if (t >= 42) b.standStill();
        if (t == 42) {
            b.swing(4.4, 45, 1.15f, 0.6, 0.1);
            Vec3 at = b.bodyPoint(0, 0, 2.8);
            b.crack(level, at, 1.4);
            b.dust(level, at, 0.9);
            b.tarSplash(level, at, 0.8);
            b.m_5496_(SoundEvents.f_11668_, 0.7f, 0.5f);
        }
    }

    // ============== 飞踢 dropKick ==============

    private static void dropKick(ZhuBajieEntity b, ServerLevel level, @Nullable LivingEntity tar, int t) {
        // The "kick" line plays at t 4 only when shouted is set.
        if (t < 8) {
            b.standStill(); b.face(tar);
            if (t == 4 && b.shouted) b.line("kick");
            return;
        }
        // For t 8–17 the boss lunges at 0.45 every call and turns toward the target.
        if (t < 18) { b.lunge(tar, 0.45); b.face(tar); return; }
        // 起跳
        if (t == 18) {
            // The jump at t 18 uses half of facing() forward and 0.42 in the middle component.
            Vec3 f0 = b.facing();
            b.m_20334_(f0.f_82479_ * 0.5, 0.42, f0.f_82481_ * 0.5);
            b.f_19812_ = true;
            b.m_5496_(SoundEvents.f_11957_, 1.8f, 0.9f);
        }
        // 空中未贴近目标时继续向前
        if (t > 18 && t < 27 && tar != null
                && b.m_20270_(tar) - (b.m_20205_() + tar.m_20205_()) * 0.5 > 0.8) {
            // Forward speed is applied again only while t is 19–26, a target exists, and the
            // distance minus half the two widths is above 0.8. Example: widths of 1.4 and 0.6 take
            // away 1.0, so the push stops once m_20270_ is 1.8 or less.
            Vec3 f0 = b.facing();
            b.m_20334_(f0.f_82479_ * 0.5, b.m_20184_().f_82480_, f0.f_82481_ * 0.5);
        }
        // The kick itself lands at t 23, in the middle of the airborne window, with a high fourth
        // argument of 1.4.
        if (t == 23) {
            b.swing(3.2, 60, 0.95f, 1.4, 0.25);
            b.m_5496_(SoundEvents.f_12314_, 1.8f, 0.6f);
        }
        if (t >= 27) b.standStill();
        // 摔落在地
        if (t == 29) {
            // The landing at t 29 plays the "ouch" line only when shouted is set. After that the
            // boss stands until the sound at t 60.
            b.dust(level, b.m_20182_(), 1.2);
            b.tarSplash(level, b.m_20182_(), 1.0);
            b.m_5496_(SoundEvents.f_12361_, 1.6f, 0.6f);
            b.m_5496_(SoundEvents.f_11961_, 1.4f, 0.8f);
            if (b.shouted) b.line("ouch");
        }
        if (t == 60) b.m_5496_(SoundEvents.f_11956_, 1.4f, 0.7f);
    }

    // ============== 旋风 whirlwind ==============

    private static void whirlwind(ZhuBajieEntity b, ServerLevel level, @Nullable LivingEntity tar, int t) {
        // The boss stands before t 30 and from t 62 on, turning only below 22. The wind-up sound
        // plays at t 0, 5, 10, 15 and 20, with pitch rising from 0.9 to 1.1.
        if (t < 30 || t >= 62) {
            b.standStill();
            if (t < 22) b.face(tar);
        }
        if (t < 22 && t % 5 == 0) b.m_5496_(SoundEvents.f_12317_, 1.2f, 0.9f + t * 0.01f);
        if (t == 26) {
            b.smash(b.m_20182_(), 3.6, 0.75f, 0.6, 0.1);
            level.m_8767_(ParticleTypes.f_123766_, b.m_20185_(), b.m_20186_() + 1, b.m_20189_(), 5, 1.5, 0.1, 1.5, 0.0);
            b.m_5496_(SoundEvents.f_12317_, 2.0f, 0.6f);
        }
        // 旋转追向目标,并把周围敌人往身边吸
        if (t >= 30 && t < 62) {
            // With a target, the boss moves toward it at 0.26 while the flat offset is longer than
            // 1.2, and stands once it is closer. Without a target it calls stepOn(0.2).
            if (tar != null) {
                Vec3 to = new Vec3(tar.m_20185_() - b.m_20185_(), 0, tar.m_20189_() - b.m_20189_());
                if (to.m_82553_() > 1.2) {
                    to = to.m_82541_();
                    b.m_20334_(to.f_82479_ * 0.26, b.m_20184_().f_82480_, to.f_82481_ * 0.26);
                } else b.standStill();
            } else b.stepOn(0.2);
            // Entities in the box expanded by 7, 2, 7 that pass isFoe are pulled only when their
            // flat distance is between 1.5 and 7. Each gets 0.07 toward the boss added per call,
            // with the middle component unchanged.
            for (LivingEntity e : level.m_6443_(LivingEntity.class, b.m_20191_().m_82377_(7, 2, 7), b::isFoe)) {
                Vec3 pull = b.m_20182_().m_82546_(e.m_20182_());
                Vec3 fl = new Vec3(pull.f_82479_, 0, pull.f_82481_);
                double dst = fl.m_82553_();
                if (dst > 1.5 && dst < 7) {
                    fl = fl.m_82541_().m_82490_(0.07);
                    e.m_20256_(e.m_20184_().m_82520_(fl.f_82479_, 0, fl.f_82481_));
                    e.f_19864_ = true;
                }
            }
            // During the spin the smash fires at t 30, 35 and so on up to 60, which is seven
            // times.
            if ((t - 30) % 5 == 0) {
                b.smash(b.m_20182_(), 2.4, 0.35f, 0.2, 0.15);
                b.m_5496_(SoundEvents.f_12317_, 1.6f, 0.8f + b.m_217043_().m_188501_() * 0.3f);
            }
            // 三条螺旋粒子
            if (t % 2 == 0) {
                // Three particles sit 2π/3 radians apart. The base angle is t × 0.9, the radius is
                // 1.2, 1.5 and 1.8, and the height is 0.3, 1.0 and 1.7 above the position.
                double a = t * 0.9;
                for (int i = 0; i < 3; i++) {
                    double ang = a + i * 6.2831855f / 3.0;
                    double r = 1.2 + i * 0.3;
                    level.m_8767_(ParticleTypes.f_123796_, b.m_20185_() + Math.cos(ang) * r, b.m_20186_() + 0.3 + i * 0.7,
                            b.m_20189_() + Math.sin(ang) * r, 1, 0.05, 0.05, 0.05, 0.02);
                }
                b.dust(level, b.m_20182_(), 0.3);
            }
            // Within t 30–61 this sound plays at t 32, 40, 48 and 56.
            if (t % 8 == 0) b.m_5496_(SoundEvents.f_11886_, 0.6f, 1.4f);
        }
    }

    // ============== 当头劈 overheadChop ==============

    private static void overheadChop(ZhuBajieEntity b, ServerLevel level, @Nullable LivingEntity tar, int t) {
        // The boss turns for t 0–11, lunges at 0.16 for t 7–11, and chops at t 14.
        if (t < 12) b.face(tar);
        if (t >= 7 && t < 12) b.lunge(tar, 0.16);
        else b.standStill();
        if (t == 3) b.m_5496_(SoundEvents.f_11956_, 1.4f, 0.8f);
        if (t == 14) {
            b.swing(4.2, 45, 1.0f, 0.5, 0.05);
            Vec3 at = b.bodyPoint(0, 0, 2.6);
            b.crack(level, at, 1.1);
            b.tarSplash(level, at, 0.8);
            b.m_5496_(SoundEvents.f_11668_, 0.5f, 0.6f);
        }
    }

    // ============== 大吼 roar ==============

    private static void roar(ZhuBajieEntity b, ServerLevel level, @Nullable LivingEntity tar, int t) {
        // The roar comes at t 12. The first lunge runs at 0.35 for t 30–38 before the chop at 40,
        // and a shorter lunge at 0.15 runs for t 46–51 before the chop at 54.
        if (t < 12 || (t >= 28 && t < 38) || (t >= 44 && t < 50)) b.face(tar);
        if (t >= 30 && t < 39) b.lunge(tar, 0.35);
        else if (t >= 46 && t < 52) b.lunge(tar, 0.15);
        else b.standStill();
        // 吼声:光环 + 附近敌人获得 f_19604_ 与 f_19597_ 效果
        if (t == 12) {
            b.m_5496_(SoundEvents.f_12363_, 2.2f, 0.8f);
            b.m_5496_(SoundEvents.f_11957_, 2.2f, 0.6f);
            DivineLightEntity.ring(level, b.m_20182_().m_82520_(0, 1.6, 0), new Vec3(0, 1, 0), 4.0, 0xD8D0C0, 0.18f, 10);
            // Entities in the box expanded by 8, 3, 8 that pass isFoe get the effects only when
            // their m_20270_ to the boss is below 8. The two effects last 70 and 30 with
            // amplifiers 0 and 1, and the boss is passed as their source.
            for (LivingEntity e : level.m_6443_(LivingEntity.class, b.m_20191_().m_82377_(8, 3, 8), b::isFoe)) {
                if (e.m_20270_(b) < 8) {
                    e.m_147207_(new MobEffectInstance(MobEffects.f_19604_, 70, 0), b);
                    e.m_147207_(new MobEffectInstance(MobEffects.f_19597_, 30, 1), b);
                }
            }
        }
        // Mouth particles follow the roar at t 15, 18, 21 and 24.
        if (t > 12 && t < 26 && t % 3 == 0) {
            Vec3 mouth = b.bodyPoint(0, 2.4, 1.0);
            level.m_8767_(ParticleTypes.f_123759_, mouth.f_82479_, mouth.f_82480_, mouth.f_82481_, 3, 0.3, 0.2, 0.3, 0.05);
        }
        // Both chops share one ground strike. The second one, at t 54, uses 1.05 instead of 1.0.
        if (t == 40 || t == 54) {
            b.swing(4.2, 45, t == 40 ? 1.0f : 1.05f, 0.5, 0.05);
            Vec3 at = b.bodyPoint(0, 0, 2.6);
            b.crack(level, at, 1.1);
            b.tarSplash(level, at, 0.7);
            b.m_5496_(SoundEvents.f_11668_, 0.5f, 0.6f);
        }
    }

    // ============== 旋身劈 spinChop ==============

    private static void spinChop(ZhuBajieEntity b, ServerLevel level, @Nullable LivingEntity tar, int t) {
        // The hop starts at t 6, capped at 3, with eight arc() calls up to t 13. A spin smash
        // fires in the air at t 11.
        if (t < 6) { b.standStill(); b.face(tar); return; }
        if (t == 6) {
            Vec3 land2 = b.landNear(tar, 1.8);
            if (land2.m_82554_(b.m_20182_()) > 3.0)
                land2 = b.m_20182_().m_82549_(land2.m_82546_(b.m_20182_()).m_82541_().m_82490_(3.0));
            b.arcTo(b.openTo(b.m_20182_().m_82520_(0, 1.0, 0), land2.m_82520_(0, 1.0, 0)).m_82492_(0, 1.0, 0), 1.4, 8);
        }
        if (t < 14) {
            b.arc(t - 6);
            if (t == 11) {
                b.smash(b.m_20182_(), 3.4, 0.7f, 0.5, 0.05);
                b.m_5496_(SoundEvents.f_12317_, 1.8f, 0.7f);
            }
            return;
        }
        // 落地劈
        b.m_20242_(false);
        b.standStill();
        if (t < 20) b.face(tar);
        if (t == 22) {
            b.swing(4.2, 45, 1.0f, 0.5, 0.05);
            Vec3 at = b.bodyPoint(0, 0, 2.6);
            b.crack(level, at, 1.1);
            b.tarSplash(level, at, 0.7);
            b.m_5496_(SoundEvents.f_11668_, 0.5f, 0.6f);
        }
    }

    // ============== 转身跳劈 turnJump ==============

    private static void turnJump(ZhuBajieEntity b, ServerLevel level, @Nullable LivingEntity tar, int t) {
        // A wide swing lands at t 10, with 110 as its second argument. The boss turns again for t
        // 14–19, leaps at 20 with the jump capped at 4, and chops on landing at 30.
        if (t < 20 || t >= 30) b.standStill();
        if (t < 6 || (t >= 14 && t < 20)) b.face(tar);
        if (t == 10) b.swing(3.8, 110, 0.75f, 0.5, 0.0);
        if (t == 20) {
            Vec3 land2 = b.landNear(tar, 1.6);
            if (land2.m_82554_(b.m_20182_()) > 4.0)
                land2 = b.m_20182_().m_82549_(land2.m_82546_(b.m_20182_()).m_82541_().m_82490_(4.0));
            b.arcTo(b.openTo(b.m_20182_().m_82520_(0, 1.0, 0), land2.m_82520_(0, 1.0, 0)).m_82492_(0, 1.0, 0), 2.2, 10);
            b.m_5496_(SoundEvents.f_11957_, 1.4f, 0.9f);
        }
        if (t >= 20 && t < 30) b.arc(t - 20);
        if (t == 30) {
            b.m_20242_(false);
            b.swing(4.2, 45, 1.05f, 0.5, 0.1);
            Vec3 at = b.bodyPoint(0, 0, 2.6);
            b.crack(level, at, 1.2);
            b.tarSplash(level, at, 0.7);
            b.m_5496_(SoundEvents.f_11668_, 0.5f, 0.6f);
        }
    }

    // ============== 冲刺旋扫 dashSpin ==============

    private static void dashSpin(ZhuBajieEntity b, ServerLevel level, @Nullable LivingEntity tar, int t) {
        // Charge: the boss stands for t 0–3, then lunges at 0.5 for t 4–13 while turning and
        // leaving red qi.
        if (t < 4) { b.standStill(); b.face(tar); return; }
        if (t < 14) {
            b.lunge(tar, 0.5);
            b.face(tar);
            b.redQi(level, 0.8);
            return;
        }
        // 小跳
        if (t == 14) {
            // The hop at t 14 has no standStill until t 21, so the hop runs through the air smash
            // at t 18.
            b.m_20334_(b.facing().f_82479_ * 0.2, 0.38, b.facing().f_82481_ * 0.2);
            b.f_19812_ = true;
        }
        // 空中旋扫
        if (t == 18) {
            b.smash(b.m_20182_(), 3.6, 0.8f, 0.6, 0.1);
            level.m_8767_(ParticleTypes.f_123766_, b.m_20185_(), b.m_20186_() + 1, b.m_20189_(), 4, 1.5, 0.1, 1.5, 0.0);
            b.m_5496_(SoundEvents.f_12317_, 2.0f, 0.6f);
        }
        if (t > 20) b.standStill();
    }

    // ============== 扑击 pounce ==============

    private static void pounce(ZhuBajieEntity b, ServerLevel level, @Nullable LivingEntity tar, int t) {
        // 扑落砸地 → 两次旋扫 → 跳劈收尾
        if (t < 10) {
            // Wind-up: the boss stands and turns for t 0–9, with a sound at t 2.
            b.standStill(); b.face(tar);
            if (t == 2) b.m_5496_(SoundEvents.f_11957_, 1.8f, 0.75f);
            return;
        }
        if (t == 10) {
            // The pounce is short and low: capped at 3.5, with 0.9 passed to arcTo and six arc()
            // calls for t 10–15.
            Vec3 land2 = b.landNear(tar, 1.4);
            if (land2.m_82554_(b.m_20182_()) > 3.5)
                land2 = b.m_20182_().m_82549_(land2.m_82546_(b.m_20182_()).m_82541_().m_82490_(3.5));
            b.faceAt(land2);
            b.arcTo(b.openTo(b.m_20182_().m_82520_(0, 1.0, 0), land2.m_82520_(0, 1.0, 0)).m_82492_(0, 1.0, 0), 0.9, 6);
            b.m_5496_(SoundEvents.f_11958_, 1.8f, 0.7f);
        }
        if (t < 16) { b.arc(t - 10); return; }
        if (t == 16) {
            // The slam at t 16 hits 1.2 ahead. Nothing turns the boss again until t 27.
            b.m_20242_(false);
            b.standStill();
            Vec3 at = b.bodyPoint(0, 0, 1.2);
            b.smash(at, 2.2, 0.9f, 0.5, 0.2);
            b.dust(level, at, 1.2);
            b.tarSplash(level, at, 1.2);
            b.m_5496_(SoundEvents.f_12361_, 2.0f, 0.6f);
            b.m_5496_(SoundEvents.f_11916_, 1.6f, 0.5f);
        }
        // The t > 26 test limits turning to t 27–34, 49–54 and 59–62.
        if ((t < 35 || (t >= 49 && t < 55) || (t >= 59 && t < 63)) && t > 26) b.face(tar);
        if (t >= 39 && t < 45) b.lunge(tar, 0.18);
        else if (t < 59 || t >= 73) b.standStill();
        // Spin smashes fire at t 35 and 45, with a swing at 55. The closing leap chop then mirrors
        // swingChop: capped at 3, arc for t 59–68, chop at 71.
        if (t == 35 || t == 45) {
            b.smash(b.m_20182_(), 3.8, 0.7f, 0.5, 0.05);
            level.m_8767_(ParticleTypes.f_123766_, b.m_20185_(), b.m_20186_() + 1, b.m_20189_(), 4, 1.6, 0.1, 1.6, 0.0);
            b.m_5496_(SoundEvents.f_12317_, 1.8f, 0.6f);
        }
        if (t == 55) b.swing(4.0, 80, 0.75f, 0.4, 0.0);
        if (t == 59) {
            Vec3 land2 = b.landNear(tar, 1.6);
            if (land2.m_82554_(b.m_20182_()) > 3.0)
                land2 = b.m_20182_().m_82549_(land2.m_82546_(b.m_20182_()).m_82541_().m_82490_(3.0));
            b.arcTo(b.openTo(b.m_20182_().m_82520_(0, 1.0, 0), land2.m_82520_(0, 1.0, 0)).m_82492_(0, 1.0, 0), 2.0, 10);
            b.m_5496_(SoundEvents.f_11957_, 1.4f, 0.8f);
        }
        if (t >= 59 && t < 69) b.arc(t - 59);
        if (t == 71) {
            b.m_20242_(false);
            b.swing(4.4, 45, 1.1f, 0.6, 0.1);
            Vec3 at = b.bodyPoint(0, 0, 2.8);
            b.crack(level, at, 1.3);
            b.tarSplash(level, at, 0.8);
            b.m_5496_(SoundEvents.f_11668_, 0.6f, 0.55f);
        }
    }

    // ============== 化猪:侧滑 catfishSlide ==============

    private static void catfishSlide(ZhuBajieEntity b, ServerLevel level, @Nullable LivingEntity tar, int t) {
        // 侧滑 → 尾拍 → 冲撞 → 跳起砸地
        if (t < 10) {
            // right is the offset from the position to bodyPoint(-1, 0, 0). The slide moves at
            // 0.36 of it with sweepLine on every value of t from 0 to 9, and splashes on even t.
            Vec3 right = b.bodyPoint(-1, 0, 0).m_82546_(b.m_20182_());
            Vec3 before = b.m_20182_();
            b.m_20334_(right.f_82479_ * 0.36, b.m_20184_().f_82480_, right.f_82481_ * 0.36);
            b.sweepLine(before.m_82520_(0, 0.8, 0), before.m_82549_(right.m_82490_(1.6)).m_82520_(0, 0.8, 0), 2.6, 0.8f, 0.8);
            if (t % 2 == 0) b.tarSplash(level, b.m_20182_(), 0.5);
            return;
        }
        // The boss stands still for t 10–23 and t 34–35. These are the gaps between the slide, the
        // dash (24–33) and the leap (from 36).
        if (t < 24 || (t >= 34 && t < 36)) b.standStill();
        // 身后尾拍
        if (t == 16) {
            // The tail slap hits behind the body, at a negative third offset, with a larger fourth
            // and fifth argument (0.9 and 0.2) than the front strikes.
            b.smash(b.bodyPoint(0, 0, -1.6), 4.2, 0.9f, 0.9, 0.2);
            b.m_5496_(SoundEvents.f_12004_, 2.0f, 0.5f);
            b.tarSplash(level, b.bodyPoint(0, 0, -2.5), 1.0);
        }
        if (t >= 18 && t < 24) {
            // The boss turns for t 18–23, and aimAt() is set at t 23, just before dashDir() is
            // read from t 24.
            b.face(tar);
            if (t == 23) b.aimAt(tar);
        }
        if (t >= 24 && t < 34) {
            // The pig-form dash reaches further than pigRush's: sweepLine runs 2.2 along d with
            // 3.0 and 1.0f, at the same 0.7 speed.
            Vec3 before = b.m_20182_();
            Vec3 d = b.dashDir();
            b.m_20334_(d.f_82479_ * 0.7, b.m_20184_().f_82480_, d.f_82481_ * 0.7);
            b.faceAt(b.m_20182_().m_82549_(d));
            b.sweepLine(before.m_82520_(0, 0.8, 0), before.m_82549_(d.m_82490_(2.2)).m_82520_(0, 0.8, 0), 3.0, 1.0f, 1.0);
            if (t % 2 == 0) b.tarSplash(level, b.m_20182_(), 0.6);
        }
        if (t == 36) {
            // The leap uses 1.0 with landNear and is capped at 3. Ten arc() calls run for t 36–45,
            // then the slam lands at 46.
            Vec3 land2 = b.landNear(tar, 1.0);
            if (land2.m_82554_(b.m_20182_()) > 3.0)
                land2 = b.m_20182_().m_82549_(land2.m_82546_(b.m_20182_()).m_82541_().m_82490_(3.0));
            b.arcTo(b.openTo(b.m_20182_().m_82520_(0, 1.0, 0), land2.m_82520_(0, 1.0, 0)).m_82492_(0, 1.0, 0), 2.6, 10);
            b.m_5496_(SoundEvents.f_11805_, 2.0f, 0.5f);
        }
        if (t >= 36 && t < 46) b.arc(t - 36);
        if (t == 46) {
            b.m_20242_(false);
            b.standStill();
            b.smash(b.m_20182_(), 3.8, 1.1f, 0.9, 0.3);
            b.tarSplash(level, b.m_20182_(), 2.0);
            b.m_5496_(SoundEvents.f_11913_, 0.7f, 0.6f);
            b.m_5496_(SoundEvents.f_215708_, 2.0f, 0.5f);
        }
        if (t > 46) b.standStill();
    }

    // ============== 化猪:横滚 catfishRoll ==============

    private static void catfishRoll(ZhuBajieEntity b, ServerLevel level, @Nullable LivingEntity tar, int t) {
        // aimAt(tar) is set once at t 2, before the roll direction is first built at t 4.
        if (t < 4) {
            b.standStill();
            if (t == 2) b.aimAt(tar);
            return;
        }
        // 朝右前方斜向翻滚
        if (t < 20) {
            // way is the normalised sum of the side offset and facing(), so the roll goes
            // diagonally forward. It moves at 0.3 for t 4–19, with splash and sound at t 6, 9, 12,
            // 15 and 18.
            Vec3 right = b.bodyPoint(-1, 0, 0).m_82546_(b.m_20182_());
            Vec3 way = right.m_82549_(b.facing()).m_82541_();
            Vec3 before = b.m_20182_();
            b.m_20334_(way.f_82479_ * 0.3, b.m_20184_().f_82480_, way.f_82481_ * 0.3);
            b.sweepLine(before.m_82520_(0, 0.8, 0), before.m_82549_(way.m_82490_(1.7)).m_82520_(0, 0.8, 0),
                    3.0, 0.9f, 0.9);
            if (t % 3 == 0) {
                b.tarSplash(level, b.m_20182_(), 0.6);
                b.m_5496_(SoundEvents.f_12004_, 1.4f, 0.6f);
            }
            return;
        }
        // After the roll the boss stands, turning only from t 25.
        b.standStill();
        if (t > 24) b.face(tar);
    }

    // ============== 化猪:压地 catfishPress ==============

    private static void catfishPress(ZhuBajieEntity b, ServerLevel level, @Nullable LivingEntity tar, int t) {
        // Wind-up for t 0–15, then a lunge at 0.25 for t 16–21. From 22 the boss stands.
        if (t < 16) {
            b.standStill(); b.face(tar);
            if (t == 6) b.m_5496_(SoundEvents.f_12004_, 1.8f, 0.4f);
            return;
        }
        if (t < 22) { b.lunge(tar, 0.25); return; }
        // 重压
        b.standStill();
        // The press hits, splashes and cracks at the same point 2.2 ahead. finish(20) then turns
        // back to human form and starts pigRush with pressDone set.
        if (t == 24) {
            b.smash(b.bodyPoint(0, 0, 2.2), 3.6, 1.0f, 0.8, 0.25);
            b.tarSplash(level, b.bodyPoint(0, 0, 2.2), 1.8);
            b.crack(level, b.bodyPoint(0, 0, 2.2), 1.0);
            b.m_5496_(SoundEvents.f_11913_, 0.6f, 0.6f);
            b.m_5496_(SoundEvents.f_215708_, 2.0f, 0.5f);
        }
    }

    // ============== 甩泥 mudFling ==============

    private static void mudFling(ZhuBajieEntity b, ServerLevel level, @Nullable LivingEntity tar, int t) {
        // The boss stands for the whole move, turning until t 11. The splash at t 6 comes from
        // bodyPoint(0.7, 0, -0.4).
        b.standStill();
        if (t < 12) b.face(tar);
        if (t == 6) {
            b.tarSplash(level, b.bodyPoint(0.7, 0, -0.4), 0.6);
            b.m_5496_(SoundEvents.f_215712_, 1.6f, 0.7f);
        }
        if (t == 12) {
            // The globs are thrown once, at t 12, from bodyPoint(0.8, 1.4, 0.8) toward the target,
            // with 3, 16, true and 0.5f.
            b.globs(level, tar, b.bodyPoint(0.8, 1.4, 0.8), 3, 16, true, 0.5f);
            b.m_5496_(SoundEvents.f_215708_, 1.8f, 0.6f);
            b.m_5496_(SoundEvents.f_12317_, 1.2f, 0.8f);
        }
    }

    // ============== 后撤挥击 retreatSwing ==============

    private static void retreatSwing(ZhuBajieEntity b, ServerLevel level, @Nullable LivingEntity tar, int t) {
        // 前冲挥击 → 后撤 → 再冲上跳劈
        if ((t >= 6 && t < 24) || t >= 30) {
            // For t 0–5 and 24–29 the else branch stands and turns. The inner checks give a lunge
            // at 0.32 for t 6–13, a backstep at 0.24 for t 14–23 and a lunge at 0.4 for t 30–35.
            // For t 36–39 none of them matches, so no movement call is made.
            if (t < 14) { b.lunge(tar, 0.32); b.face(tar); }
            else if (t < 24) b.stepOn(-0.24);
            else if (t < 36) { b.lunge(tar, 0.4); b.face(tar); }
        } else { b.standStill(); b.face(tar); }
        // The first swing lands at t 14, the same value at which the backstep begins.
        if (t == 14) b.swing(3.8, 90, 0.8f, 0.5, 0.0);
        if (t == 36) {
            // The hop at t 36 uses a quarter of facing() and 0.4 in the middle component. The chop
            // comes at 40, and from then on the boss stands.
            b.m_20334_(b.facing().f_82479_ * 0.25, 0.4, b.facing().f_82481_ * 0.25);
            b.f_19812_ = true;
            b.m_5496_(SoundEvents.f_11957_, 1.4f, 0.9f);
        }
        if (t >= 40) b.standStill();
        if (t == 40) {
            b.swing(4.0, 50, 1.0f, 0.5, 0.1);
            Vec3 at = b.bodyPoint(0, 0, 2.4);
            b.crack(level, at, 1.1);
            b.tarSplash(level, at, 0.9);
            b.m_5496_(SoundEvents.f_11668_, 0.5f, 0.6f);
        }
    }

    // ============== 旋扫接劈 spinSweepChop ==============

    private static void spinSweepChop(ZhuBajieEntity b, ServerLevel level, @Nullable LivingEntity tar, int t) {
        // This mode is started by pigRush at t 24. The hop at t 4 is capped at 3, with ten arc()
        // calls up to t 13 and a spin smash at t 10.
        if (t < 4) { b.standStill(); b.face(tar); return; }
        if (t == 4) {
            Vec3 land2 = b.landNear(tar, 1.8);
            if (land2.m_82554_(b.m_20182_()) > 3.0)
                land2 = b.m_20182_().m_82549_(land2.m_82546_(b.m_20182_()).m_82541_().m_82490_(3.0));
            b.arcTo(b.openTo(b.m_20182_().m_82520_(0, 1.0, 0), land2.m_82520_(0, 1.0, 0)).m_82492_(0, 1.0, 0), 1.6, 10);
        }
        if (t < 14) {
            b.arc(t - 4);
            if (t == 10) {
                b.smash(b.m_20182_(), 3.4, 0.7f, 0.5, 0.05);
                b.m_5496_(SoundEvents.f_12317_, 1.8f, 0.7f);
            }
            return;
        }
        // From t 14 on, the boss stands on every call. A wide sweep lands at t 20, the boss turns
        // for t 26–29, and the chop lands at t 32. finish(23) then always starts the pig-form
        // press.
        b.m_20242_(false);
        b.standStill();
        if (t == 20) {
            b.swing(3.8, 100, 0.7f, 0.4, 0.0);
            b.dust(level, b.m_20182_(), 0.6);
        }
        if (t >= 26 && t < 30) b.face(tar);
        if (t == 32) {
            b.swing(4.2, 45, 1.0f, 0.5, 0.05);
            Vec3 at = b.bodyPoint(0, 0, 2.6);
            b.crack(level, at, 1.1);
            b.tarSplash(level, at, 0.7);
            b.m_5496_(SoundEvents.f_11668_, 0.5f, 0.6f);
        }
    }

}
