package com.elneren.wukong.boss.zhubajie;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Bajie's boar-form attacks: the per-tick keyframes of each move ({@link #act}) and the choice of
 * what follows when a move ends ({@link #finish}).
 */
final class ZhuBajieBoarMoves {

    /** Tick at which the ram's windup ends and the charge starts. */
    static final int RAM_GO = 10;
    /** Tick at which the ram's charge ends. */
    static final int RAM_STOP = RAM_GO + 16;

    /** Runs one tick of a boar-form move; returns false if the action is not a boar move. */
    static boolean act(ZhuBajieEntity melon, ServerLevel level, int act, @Nullable LivingEntity tar, int tick) {
        switch (act) {
            case 28 -> toss(melon, level, tar, tick);
            case 29 -> swings(melon, level, tar, tick);
            case 30 -> headSlam(melon, level, tar, tick);
            case 31 -> backKick(melon, level, tar, tick);
            case 32 -> stomp(melon, level, tar, tick);
            case 33 -> hops(melon, level, tar, tick);
            case 34 -> spray(melon, level, tar, tick);
            case 35 -> flop(melon, level, tar, tick);
            case 36 -> ram(melon, level, tar, tick);
            case 37 -> ramFlop(melon, level, tar, tick);
            case 38 -> eruption(melon, level, tar, tick);
            case 39 -> {
                melon.standStill();
                if (tick == 2) {
                    melon.tarSplash(level, melon.m_20182_(), 2.0);
                    melon.m_5496_(SoundEvents.f_12362_, 1.6f, 0.6f);
                }
                // Sounds 8 ticks before the move's length in TICKS runs out; variant 2 adds one
                // more at tick 32.
                if (tick == ZhuBajieEntity.TICKS[39] - 8
                    || (melon.variant() == 2 && tick == 32)) {
                    melon.m_5496_(SoundEvents.f_11956_, 1.6f, 0.5f);
                }
            }
            case 40 -> {
                // Standing recovery: splash early, then turn back to the target.
                melon.standStill();
                // Turning back only starts after the splash at tick 6 and two more ticks of
                // standing.
                if (tick > 8) {
                    melon.face(tar);
                }
                if (tick == 6) {
                    melon.tarSplash(level, melon.m_20182_(), 1.4);
                }
            }
            case 56 -> stompKick(melon, level, tar, tick);
            case 57 -> sideRun(melon, level, tar, tick);
            // Not a boar move; the caller gets false and can handle the action elsewhere.
            default -> { return false; }
        }
        return true;
    }

    /** Picks what follows a finished boar-form move; returns false if the action is not a boar move. */
    static boolean finish(ZhuBajieEntity melon, ServerLevel level, int act, @Nullable LivingEntity tar) {
        switch (act) {
            case 28, 29 -> {
                if (melon.chainOn) {   // chained from the head slam: finish with a flop
                    // Cleared before continuing, so the flop does not inherit the flag.
                    melon.chainOn = false;
                    then(melon, tar, 35);
                } else {
                    melon.breather();
                }
            }
            case 30 -> {
                if (melon.chain()) {
                    then(melon, tar, 29);
                    // A second chain roll decides whether the following swing goes on into a flop;
                    // case 28/29 reads and clears this flag.
                    melon.chainOn = melon.chain();
                } else {
                    melon.breather();
                }
            }
            case 36 -> {
                // ramsLeft counts down once per finished charge; at zero the series ends in the
                // standing recovery 39, then 40, then a rest.
                melon.ramsLeft--;
                if (melon.ramsLeft > 0) {
                    // Variant 1 marks the final charge, which ram() turns into a slide; ram() sets
                    // the same value again at tick 0.
                    melon.setVariant(melon.ramsLeft <= 1 ? 1 : 0);
                    melon.begin(36);
                } else {
                    melon.begin(39);
                }
            }
            case 39 -> melon.begin(40);
            case 40 -> melon.restFor(12);
            case 33, 38 -> {
                // Only a pick of 2 leads to the ram-flop; any other result starts a ram series.
                if (melon.pick(3) == 2) {
                    then(melon, tar, 37);
                } else {
                    melon.face(tar);
                    melon.setVariant(melon.ramsLeft <= 1 ? 1 : 0);
                    melon.begin(36);
                }
            }
            case 35, 37 -> {
                if (melon.chain()) {
                    int pick = melon.pick(3);
                    then(melon, tar, pick == 0 ? 31
                                     : pick == 1 ? 56 : 57);
                } else {
                    melon.breather();
                }
            }
            case 31 -> {
                if (melon.chain()) {
                    then(melon, tar, melon.pick(2) == 0 ? 32 : 34);
                } else {
                    melon.breather();
                }
            }
            case 56 -> {
                if (melon.chain()) {
                    then(melon, tar, melon.pick(2) == 0 ? 28 : 34);
                } else {
                    melon.breather();
                }
            }
            case 57 -> melon.restFor(6);
            default -> { return false; }
        }
        return true;
    }

    /** Continues a combo with the next move; the back kick and side run keep their current facing. */
    private static void then(ZhuBajieEntity melon, @Nullable LivingEntity tar, int next) {
        // Every continued move deepens the chain and resets the variant, so no move starts with a
        // variant left over from the last one.
        melon.chainDepth++;
        melon.setVariant(0);
        // The back kick and side run aim with their own gradual turns, so an instant face here
        // would undo their opening.
        if (next != 31 && next != 57) melon.face(tar);
        melon.begin(next);
    }

    /** Turns the body toward a point by at most {@code maxStep} degrees. */
    static void turnToward(ZhuBajieEntity melon, Vec3 spot, float maxStep) {
        double dx = spot.f_82479_ - melon.m_20185_();
        double dz = spot.f_82481_ - melon.m_20189_();
        // Below 0.01 blocks of horizontal offset the angle is meaningless and would make the body
        // jitter, so no turn is made.
        if (dx * dx + dz * dz < 1.0e-4) return;
        // Converts the horizontal offset to a yaw in degrees; 57.2957… is 180/π. An offset
        // straight along +z (dx 0, dz 1) gives 90 − 90 = 0.
        float want = (float)(Mth.m_14136_(dz, dx) * 57.29577951308232) - 90f;
        // The difference is wrapped to ±180 first so the body always turns the short way, then
        // clamped so no tick turns more than maxStep.
        float turn = Mth.m_14036_(Mth.m_14177_(want - melon.m_146908_()), -maxStep, maxStep);
        float ny = melon.m_146908_() + turn;
        melon.m_146922_(ny);
        // Body and head rotation are set to the same yaw so they don't lag behind the new facing.
        melon.f_20883_ = ny;
        melon.f_20885_ = ny;
    }

    // ---- shared ----

    /** The point at the boar's snout, ahead of and above the body centre. */
    private static Vec3 snout(ZhuBajieEntity melon) {
        return melon.bodyPoint(0, 1.3, 2.6);
    }

    // ---- TOSS: windup, back-off, dash, then a swing ----

    private static void toss(ZhuBajieEntity melon, ServerLevel level, @Nullable LivingEntity tar, int tick) {
        // 0-7 windup
        if (tick < 8) {
            melon.standStill();
            melon.face(tar);
            if (tick == 2) melon.m_5496_(SoundEvents.f_11957_, 2.0f, 0.6f);
            return;
        }
        // 8-13 step back, aim at the end
        if (tick < 14) {
            melon.stepOn(-0.12);
            if (tick == 13) { melon.face(tar); melon.aimAt(tar); }
            return;
        }
        // 14-21 dash, stopping once in contact with the target
        if (tick < 22) {
            Vec3 p = melon.m_20182_();
            Vec3 d = melon.dashDir();
            // Gap between the two bodies' edges: centre distance minus half of both widths. At
            // distance 3 with widths 2.0 and 0.6 the gap is 1.7, so the dash continues until it
            // drops below 0.6.
            if (tar == null || melon.m_20270_(tar) - (melon.m_20205_() + tar.m_20205_()) * 0.5 >= 0.6) {
                // The vertical velocity is kept so gravity still acts during the dash.
                melon.m_20334_(d.f_82479_ * 0.6, melon.m_20184_().f_82480_, d.f_82481_ * 0.6);
            } else {
                melon.standStill();
            }
            melon.sweepLine(p.m_82520_(0, 1.2, 0), p.m_82549_(d.m_82490_(2.4)).m_82520_(0, 1.2, 0),
                2.6, 0.8f, 0.8);
            melon.redQi(level, 1.4);
            if (tick % 3 == 0) melon.tarSplash(level, melon.m_20182_(), 0.6);
            return;
        }
        // 22+ the toss swing
        melon.standStill();
        if (tick == 22) {
            melon.swing(4.0, 60.0, 1.0f, 0.6, 0.65);
            melon.m_5496_(SoundEvents.f_11958_, 2.0f, 0.6f);
        }
    }

    // ---- SWINGS: a small hop, then two swings each with a glob volley ----

    private static void swings(ZhuBajieEntity melon, ServerLevel level, @Nullable LivingEntity tar, int tick) {
        if (tick < 8 || (tick >= 18 && tick < 24)) melon.face(tar);
        // The hop is only launched here; from 8 to 12 the boss is not held, so the jump can carry.
        if (tick == 8) {
            melon.m_20334_(melon.m_20184_().f_82479_, 0.25, melon.m_20184_().f_82481_);
            melon.f_19812_ = true;
        } else if (tick > 12 || tick < 8) {
            // held in place outside the hop
            melon.standStill();
        }
        if (tick == 14) {
            melon.swing(4.4, 100.0, 0.9f, 0.8, 0.15);
            melon.globs(level, tar, snout(melon), 2, 26.0, false, 0.45f);
            melon.m_5496_(SoundEvents.f_11958_, 2.0f, 0.6f);
            melon.tarSplash(level, melon.bodyPoint(1.4, 0, 2.0), 0.8);
        }
        if (tick == 28) {
            melon.swing(4.2, 80.0, 0.95f, 0.5, 0.5);
            melon.globs(level, tar, snout(melon), 2, 20.0, false, 0.45f);
            melon.m_5496_(SoundEvents.f_11958_, 2.0f, 0.7f);
        }
    }

    // ---- HEAD_SLAM: glob toss, then a ground slam in front ----

    private static void headSlam(ZhuBajieEntity melon, ServerLevel level, @Nullable LivingEntity tar, int tick) {
        melon.standStill();
        if (tick < 18) melon.face(tar);
        if (tick == 6) {
            melon.m_5496_(SoundEvents.f_11957_, 2.0f, 0.55f);
        } else if (tick == 12) {
            melon.globs(level, tar, melon.bodyPoint(0, 3.0, 1.8), 2, 30.0, false, 0.4f);
        } else if (tick == 24) {
            Vec3 knee = melon.bodyPoint(0, 0, 2.8);
            melon.smash(knee, 3.0, 1.1f, 0.6, 0.3);
            melon.crack(level, knee, 1.4);
            melon.tarSplash(level, knee, 1.6);
            melon.globs(level, tar, snout(melon), 3, 40.0, false, 0.4f);
            melon.m_5496_(SoundEvents.f_11913_, 0.6f, 0.7f);
            melon.m_5496_(SoundEvents.f_12361_, 2.0f, 0.6f);
        }
    }

    // ---- BACK_KICK: turn the rump to the target, kick, turn back and stomp ----

    private static void backKick(ZhuBajieEntity melon, ServerLevel level, @Nullable LivingEntity tar, int tick) {
        melon.standStill();
        if (tick == 2) melon.m_5496_(SoundEvents.f_11957_, 1.8f, 0.7f);
        if (tick < 12 && tar != null) turnToward(melon, awayFrom(melon, tar), 18.0f);
        if (tick == 16) hindKick(melon, level);
        if (tick >= 20 && tick < 38 && tar != null) turnToward(melon, tar.m_20182_(), 12.0f);
        if (tick == 46) { Vec3 knee = melon.bodyPoint(0, 0, 2.2); melon.smash(knee, 3.2, 0.9f, 0.6, 0.3); melon.crack(level, knee, 1.3); melon.tarSplash(level, knee, 1.4); melon.globs(level, tar, snout(melon), 3, 60.0, false, 0.4f); melon.m_5496_(SoundEvents.f_12361_, 2.0f, 0.5f); }
    }

    // ---- STOMP_KICK: front stomp, then turn the rump to the target and kick ----

    private static void stompKick(ZhuBajieEntity melon, ServerLevel level, @Nullable LivingEntity tar, int tick) {
        melon.standStill();
        if (tick < 14) melon.face(tar);
        if (tick == 4) {
            melon.m_5496_(SoundEvents.f_11957_, 2.0f, 0.55f);
        } else if (tick == 20) {
            Vec3 land = melon.bodyPoint(0, 0, 2.0);
            melon.smash(land, 3.4, 1.0f, 0.7, 0.35);
            melon.crack(level, land, 1.6);
            melon.tarSplash(level, land, 1.8);
            melon.globs(level, tar, melon.bodyPoint(0, 0.6, 2.2), 3, 60.0, false, 0.4f);
            melon.m_5496_(SoundEvents.f_11913_, 0.6f, 0.6f);
            melon.m_5496_(SoundEvents.f_12361_, 2.0f, 0.5f);
        }
        if (tick >= 24 && tick < 36 && tar != null) turnToward(melon, awayFrom(melon, tar), 16.0f);
        if (tick == 40) hindKick(melon, level);
    }

    /** A point on the far side of the boss from the target, used to turn the rump toward it. */
    private static Vec3 awayFrom(ZhuBajieEntity melon, LivingEntity tar) {
        // Mirrors the target through the boss: 2 × own position minus the target's. For example, a
        // boss at (0,0,0) and a target at (3,0,4) give (-3,0,-4), so turning toward it puts the
        // rump toward the target.
        return melon.m_20182_().m_82490_(2.0).m_82546_(tar.m_20182_());
    }

    /** The hind kick: strikes foes within reach behind the boss and throws two globs backward. */
    private static void hindKick(ZhuBajieEntity melon, ServerLevel level) {
        Vec3 aft = melon.facing().m_82490_(-1);
        AABB box = melon.m_20191_().m_82377_(5.0, 2.0, 5.0);
        for (LivingEntity e : level.m_6443_(LivingEntity.class, box, melon::isFoe)) {
            Vec3 out = new Vec3(e.m_20185_() - melon.m_20185_(), 0, e.m_20189_() - melon.m_20189_());
            double gap = out.m_82553_() - e.m_20205_() * 0.5;
            // The search box reaches 5 blocks on each axis, so its corners lie farther than 5;
            // this cut makes the reach round. It is measured to the near side of the foe, not its
            // centre.
            if (gap > 5.0) continue;
            // Foes practically on top of the boss are always hit; others only within 70 degrees of straight back.
            if (out.m_82556_() > 0.25
                && Math.toDegrees(Math.acos(Mth.m_14008_(aft.m_82526_(out.m_82541_()), -1.0, 1.0))) > 70) continue;
            // Foes on top of the boss have a near-zero offset here, so the push direction is left
            // to effectStrike.
            melon.effectStrike(e, 1.1f, out, 1.6, 0.4);
        }
        Vec3 from = melon.bodyPoint(0, 1.2, -2.4);
        // i takes only -1 and 1: two globs, 25 degrees to either side of straight back, aimed 6
        // blocks out and 1.2 down to ground level.
        for (int i = -1; i <= 1; i += 2)
            ZhuBajieGlobEntity.throwAt(level, melon, from,
                from.m_82549_(aft.m_82524_((float) Math.toRadians(25.0 * i)).m_82490_(6.0)).m_82492_(0, 1.2, 0), false, 0.4f);
        melon.tarSplash(level, melon.bodyPoint(0, 0, -2.6), 1.2);
        melon.m_5496_(SoundEvents.f_12314_, 2.0f, 0.5f);
        melon.m_5496_(SoundEvents.f_12357_, 1.6f, 0.7f);
    }

    // ---- SIDE_RUN: a run off to the side, throwing globs to both flanks ----

    private static void sideRun(ZhuBajieEntity melon, ServerLevel level, @Nullable LivingEntity tar, int tick) {
        if (tick == 0) {
            // Run direction: the body's side, bent toward the target unless it lies well behind that side.
            Vec3 f = melon.bodyPoint(-1.0, 0.0, 0.0).m_82546_(melon.m_20182_());
            Vec3 lane = new Vec3(f.f_82479_, 0.0, f.f_82481_).m_82541_();
            if (tar != null) {
                Vec3 to = new Vec3(tar.m_20185_() - melon.m_20185_(), 0, tar.m_20189_() - melon.m_20189_());
                // A dot product above -0.3 means the target is less than about 107 degrees off the
                // lane, so the lane is bent toward it. A target farther behind leaves the plain
                // sideways lane.
                if (to.m_82556_() > 1.0e-4 && to.m_82541_().m_82526_(lane) > -0.3)
                    lane = lane.m_82549_(to.m_82541_().m_82490_(1.2)).m_82541_();
            }
            // The lane is fixed once at tick 0 and reused by every later tick of the run, so this
            // must run before the turn below reads mark.
            melon.mark = lane;
            melon.m_5496_(SoundEvents.f_11957_, 2.0f, 0.65f);
        }
        if (tick < 6) {   // 0-5 turn into the run direction
            melon.standStill();
            turnToward(melon, melon.m_20182_().m_82549_(melon.mark), 18.0f);
            return;
        }
        // 6-27 the run
        if (tick < 28) {
            Vec3 p = melon.m_20182_();
            Vec3 d = melon.mark;
            melon.m_20334_(d.f_82479_ * 0.55, melon.m_20184_().f_82480_, d.f_82481_ * 0.55);
            melon.faceAt(melon.m_20182_().m_82549_(d));
            // forget struck entities every 7 ticks so the sweep can hit them again
            if ((tick - 6) % 7 == 0) melon.struckSet().clear();
            melon.sweepLine(p.m_82520_(0, 1.1, 0), p.m_82549_(d.m_82490_(2.4)).m_82520_(0, 1.1, 0), 3.4, 0.6f, 0.9);
            melon.redQi(level, 1.4);
            // a glob every 4 ticks, alternating between the two flanks
            if (tick % 4 == 0) {
                // (-z, x) is the run direction turned sideways. Ticks 8, 16 and 24 throw to one
                // flank and ticks 12 and 20 to the other.
                Vec3 lane = new Vec3(-d.f_82481_, 0, d.f_82479_).m_82490_(tick % 8 == 0 ? 1.0 : -1.0);
                Vec3 muzzle = melon.m_20182_().m_82520_(0, 1.6, 0);
                // Aimed 5 blocks to the flank and 2 ahead, dropped 1.6 to ground level.
                ZhuBajieGlobEntity.throwAt(level, melon, muzzle,
                    muzzle.m_82549_(lane.m_82490_(5.0)).m_82549_(d.m_82490_(2.0)).m_82492_(0, 1.6, 0), false, 0.35f);
            }
            if (tick % 2 == 0) melon.tarSplash(level, melon.m_20182_(), 0.6);
            if (tick % 4 == 0) melon.m_5496_(SoundEvents.f_12361_, 1.6f, 0.75f);
            return;
        }
        // 28+ stop, then turn back to the target
        melon.standStill();
        if (tick >= 31 && tar != null) turnToward(melon, tar.m_20182_(), 16.0f);
    }

    // ---- STOMP: front stomp with a wide glob shower ----

    private static void stomp(ZhuBajieEntity melon, ServerLevel level, @Nullable LivingEntity tar, int tick) {
        melon.standStill();
        if (tick < 14) melon.face(tar);
        if (tick == 4) {
            melon.m_5496_(SoundEvents.f_11957_, 2.0f, 0.5f);
        } else if (tick == 20) {
            Vec3 land = melon.bodyPoint(0, 0, 2.0);
            melon.smash(land, 3.4, 1.0f, 0.7, 0.35);
            melon.crack(level, land, 1.6);
            melon.tarSplash(level, land, 1.8);
            melon.globs(level, tar, melon.bodyPoint(0, 0.6, 2.2), 4, 70.0, false, 0.4f);
            melon.m_5496_(SoundEvents.f_11913_, 0.7f, 0.6f);
            melon.m_5496_(SoundEvents.f_12361_, 2.0f, 0.5f);
        }
    }

    // ---- HOPS: two sideways hops, each ending in a stomp ----

    private static void hops(ZhuBajieEntity melon, ServerLevel level, @Nullable LivingEntity tar, int tick) {
        // hop left at 4, right at 18; free movement for the two ticks after each launch
        if (tick == 4 || tick == 18) {
            Vec3 lane = melon.bodyPoint(tick == 4 ? -1.0 : 1.0, 0, 0).m_82546_(melon.m_20182_());
            melon.m_20334_(lane.f_82479_ * 0.22, 0.32, lane.f_82481_ * 0.22);
            melon.f_19812_ = true;
            melon.m_5496_(SoundEvents.f_11963_, 1.6f, 0.6f);
        } else if (tick != 5 && tick != 6 && tick != 19 && tick != 20) {
            melon.standStill();
        }
        if (tick < 4 || (tick > 12 && tick < 18) || tick > 26) melon.face(tar);
        // landings
        if (tick == 11 || tick == 25) {
            melon.smash(melon.m_20182_(), 3.0, 0.7f, 0.5, 0.25);
            melon.crack(level, melon.m_20182_(), 1.2);
            melon.tarSplash(level, melon.m_20182_(), 1.4);
            melon.m_5496_(SoundEvents.f_12361_, 2.0f, 0.6f);
        }
    }

    // ---- SPRAY: two fanning sweeps of globs from the snout ----

    private static void spray(ZhuBajieEntity melon, ServerLevel level, @Nullable LivingEntity tar, int tick) {
        melon.standStill();
        if (tick < 10) melon.face(tar);
        if (tick == 6) melon.m_5496_(SoundEvents.f_11957_, 1.8f, 0.6f);
        // Sweep angle for this tick: 45 to -45 degrees over 10-21, then -50 to 50 over 26-41; NaN means no shot.
        float angle = Float.NaN;
        if (tick >= 10 && tick < 22 && tick % 2 == 0) {
            // Even ticks only. Tick 10 gives 45 degrees and tick 20 gives -30; the second sweep
            // runs from -50 at tick 26 to 37.5 at tick 40.
            angle = 45.0f - 90.0f * (tick - 10) / 12.0f;
        } else if (tick >= 26 && tick < 42 && tick % 2 == 0) {
            angle = -50.0f + 100.0f * (tick - 26) / 16.0f;
        }
        if (!Float.isNaN(angle)) {
            Vec3 mouth = snout(melon);
            Vec3 dir = melon.facing().m_82524_((float) Math.toRadians(-angle));
            // Each glob lands between 5 and 9 blocks out.
            double reach = 5.0 + melon.m_217043_().m_188500_() * 4.0;
            ZhuBajieGlobEntity.throwAt(level, melon, mouth,
                mouth.m_82549_(dir.m_82490_(reach)).m_82492_(0, 1.3, 0), false, 0.35f);
            if (tick % 4 == 0) melon.m_5496_(SoundEvents.f_12098_, 1.6f, 0.4f);
        }
    }

    // ---- FLOP: leap toward the target and belly-flop, knocking foes back ----

    private static void flop(ZhuBajieEntity melon, ServerLevel level, @Nullable LivingEntity tar, int tick) {
        if (tick < 4) {   // 0-3 crouch
            melon.standStill();
            melon.face(tar);
            melon.redQi(level, 1.4);
            return;
        }
        if (tick == 4) {
            // landing spot near the target, at most 7 blocks away
            Vec3 spot = melon.landNear(tar, 0.6);
            if (spot.m_82554_(melon.m_20182_()) > 7) {
                // Keeps the direction but cuts the distance to 7. A spot 10 blocks east becomes 7
                // blocks east.
                spot = melon.m_20182_().m_82549_(spot.m_82546_(melon.m_20182_()).m_82541_().m_82490_(7.0));
            }
            // The arc spans 8 ticks, matching ticks 4-11 below, where arc receives steps 0-7.
            melon.arcTo(melon.openTo(melon.m_20182_().m_82520_(0, 1.0, 0), spot.m_82520_(0, 1.0, 0)).m_82492_(0, 1.0, 0), 2.0, 8);
            melon.m_5496_(SoundEvents.f_11957_, 2.0f, 0.6f);
        }
        // 4-11 the leap
        if (tick < 12) {
            melon.arc(tick - 4);
            melon.redQi(level, 1.4);
            return;
        }
        melon.m_20242_(false);
        melon.standStill();
        if (tick == 12) {
            melon.smash(melon.m_20182_(), 1.9, 0.9f, 0.6, 0.3);
            // knock nearby foes away and up
            AABB hilt = melon.m_20191_().m_82377_(4.0, 2.0, 4.0);
            for (LivingEntity e : level.m_6443_(LivingEntity.class, hilt, melon::isFoe)) {
                Vec3 d = new Vec3(e.m_20185_() - melon.m_20185_(), 0, e.m_20189_() - melon.m_20189_());
                if (d.m_82553_() >= 4.6) continue;
                // A foe standing on the boss's centre has no direction to normalize, so it is
                // pushed along the facing instead.
                d = d.m_82556_() < 1.0e-4 ? melon.facing() : d.m_82541_();
                // Knockback pushes opposite to the (x, z) it is given, so the direction is negated
                // to push foes away from the boss.
                e.m_147240_(1.4, -d.f_82479_, -d.f_82481_);
                e.m_20256_(e.m_20184_().m_82520_(0, 0.55, 0));
                // Flags the entity so the changed motion is sent to clients.
                e.f_19864_ = true;
            }
            melon.crack(level, melon.m_20182_(), 2.0);
            melon.tarSplash(level, melon.m_20182_(), 2.2);
            melon.m_5496_(SoundEvents.f_11913_, 0.8f, 0.6f);
            melon.m_5496_(SoundEvents.f_12362_, 1.4f, 0.8f);
        }
    }

    // ---- RAM: one charge of a series; the last one ends with a slide ----

    private static void ram(ZhuBajieEntity melon, ServerLevel level, @Nullable LivingEntity tar, int tick) {
        // ramsLeft is lowered only when the charge finishes, so 1 here means this charge is the
        // last one.
        boolean last = melon.ramsLeft <= 1;
        if (tick == 0) melon.setVariant(last ? 1 : 0);
        // windup: hold, then step back and aim
        if (tick < RAM_GO) {
            if (tick < 6) { melon.standStill(); melon.face(tar); }
            else melon.stepOn(-0.1);
            if (tick == RAM_GO - 1) { melon.face(tar); melon.aimAt(tar); }
            if (tick == RAM_GO - 1) melon.m_5496_(SoundEvents.f_11957_, 2.0f, 0.6f + melon.m_217043_().m_188501_() * 0.1f);
            return;
        }
        // the charge
        if (tick < RAM_STOP) {
            Vec3 p = melon.m_20182_();
            Vec3 d = melon.dashDir();
            melon.m_20334_(d.f_82479_ * 0.75, melon.m_20184_().f_82480_, d.f_82481_ * 0.75);
            melon.faceAt(melon.m_20182_().m_82549_(d));
            melon.sweepLine(p.m_82520_(0, 1.2, 0), p.m_82549_(d.m_82490_(2.4)).m_82520_(0, 1.2, 0), 2.8, 1.2f, 1.2);
            melon.redQi(level, 1.4);
            if (tick % 2 == 0) melon.tarSplash(level, melon.m_20182_(), 0.7);
            if (tick % 4 == 0) melon.m_5496_(SoundEvents.f_12361_, 1.6f, 0.7f);
            return;
        }
        // last charge: slide on, then stop
        if (last) {
            // The last charge slides on through ticks 26-31, then stands.
            if (tick < 32) melon.stepOn(0.2);
            else melon.standStill();
            if (tick == 30) { melon.tarSplash(level, melon.m_20182_(), 2.0); melon.m_5496_(SoundEvents.f_12362_, 1.6f, 0.6f); }
            return;
        }
        // otherwise stop and turn back toward the target for the next charge
        melon.standStill();
        // Between charges the boss turns at most 24 degrees a tick, so a target far to the side
        // may not be faced fully before the next windup aims.
        if (tar != null) turnToward(melon, tar.m_20182_(), 24.0f);
        if (tick % 3 == 0) melon.tarSplash(level, melon.m_20182_(), 0.5);
    }

    // ---- RAM_FLOP: a charge that ends in a belly-flop ----

    private static void ramFlop(ZhuBajieEntity melon, ServerLevel level, @Nullable LivingEntity tar, int tick) {
        // 0-9 windup, as in the ram
        if (tick < 10) {
            if (tick < 6) { melon.standStill(); melon.face(tar); }
            else melon.stepOn(-0.1);
            if (tick == 9) { melon.face(tar); melon.aimAt(tar); melon.m_5496_(SoundEvents.f_11957_, 2.0f, 0.6f); }
            return;
        }
        // 10-23 the charge, stopping once in contact with the target
        if (tick < 24) {
            Vec3 p = melon.m_20182_();
            Vec3 d = melon.dashDir();
            // Same edge gap as the toss dash, but the charge stops closer, at 0.4.
            if (tar == null || melon.m_20270_(tar) - (melon.m_20205_() + tar.m_20205_()) * 0.5 >= 0.4)
                melon.m_20334_(d.f_82479_ * 0.7, melon.m_20184_().f_82480_, d.f_82481_ * 0.7);
            else melon.standStill();
            melon.sweepLine(p.m_82520_(0, 1.2, 0), p.m_82549_(d.m_82490_(2.4)).m_82520_(0, 1.2, 0), 2.8, 1.1f, 1.0);
            melon.redQi(level, 1.4);
            return;
        }
        // 24 the flop, then recover and face the target again
        melon.standStill();
        if (tick == 24) { melon.smash(melon.bodyPoint(0, 0, 0.6), 3.0, 0.9f, 0.7, 0.2); melon.tarSplash(level, melon.m_20182_(), 1.8); melon.m_5496_(SoundEvents.f_12362_, 1.4f, 0.7f); }
        if (tick > 34) melon.face(tar);
    }

    // ---- ERUPTION: rings of eruptions around the boss, then a slam and a well under the target ----

    private static void eruption(ZhuBajieEntity melon, ServerLevel level, @Nullable LivingEntity tar, int tick) {
        melon.standStill();
        if (tick < 20 || tick > 40) melon.face(tar);
        if (tick == 6) {
            melon.m_5496_(SoundEvents.f_12363_, 2.2f, 0.7f);
            melon.m_5496_(SoundEvents.f_11957_, 2.0f, 0.5f);
        } else if (tick == 10) {
            // The outer ring goes off 2 ticks after the inner one and is turned 0.3 radians, so
            // its wells fall between the inner ones.
            ring(melon, level, 3.6, 7, 20, 0.0);
            ring(melon, level, 6.2, 10, 22, 0.3);
        } else if (tick == 36) {
            Vec3 land = melon.bodyPoint(0, 0, 2.0);
            melon.smash(land, 2.8, 0.6f, 0.5, 0.2);
            melon.crack(level, land, 1.4);
            melon.tarSplash(level, land, 1.6);
            melon.m_5496_(SoundEvents.f_12361_, 2.0f, 0.5f);
            ring(melon, level, 4.6, 9, 6, 0.5);
            // a larger well under the target, on the ground where one is found
            if (tar != null) { Vec3 sp = melon.groundAt(tar.m_20182_(), tar.m_20186_()); ZhuBajieEruptionEntity.well(level, melon, sp == null ? tar.m_20182_() : sp, 1.8, 20, tar, 12); }
        }
    }

    /**
     * Places {@code count} eruption wells evenly on a circle of the given radius around the boss,
     * starting at angle {@code phase}; spots without ground are skipped.
     */
    private static void ring(ZhuBajieEntity melon, ServerLevel level, double radius, int count, int delay, double phase) {
        for (int n = 0; n < count; n++) {
            // 6.2831855 is 2π, so the wells are evenly spaced. With 7 wells they are about 51.4
            // degrees apart.
            double a = phase + n * 6.2831855F / count;
            Vec3 col = melon.m_20182_().m_82520_(Math.cos(a) * radius, 0, Math.sin(a) * radius);
            Vec3 grounded = melon.groundAt(col, melon.m_20186_());
            // Each well's delay varies by 0 to 3 ticks, so a ring does not go off all at once.
            if (grounded != null) ZhuBajieEruptionEntity.well(level, melon, grounded, 1.4, delay + melon.m_217043_().m_188503_(4), null, 0);
        }
    }

    private ZhuBajieBoarMoves() {}
}
