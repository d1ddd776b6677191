package com.elneren.wukong.morph.compat;

import it.yuruni.dog.DogConfig;

import java.util.Map;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * The passive attack run: steer towards the predicted aim point, surge straight along a committed
 * direction once inside two turn radii, and end after the surge (in phase two, after a short weave
 * off axis). The surge ends past three turn radii or after a safety cap.
 */
final class DevourerOfGodsPass {

    /** Maximum length of the run, scaled by tempo. */
    static final int PASSIVE_TICKS = 300;
    /** Length of the off-axis weave after a surge in phase two. */
    static final int WEAVE_TICKS = 18;
    static final double WEAVE_OFFSET = 24;
    private static final double P2_PASSIVE_TURN_MULT = 1.6;
    /**
     * Compared against the squared distance, so this means 150 blocks.
     */
    private static final double TOO_FAR_SQR = 150 * 150;

    private enum Stage { STEER, SURGE }

    private static final class Run {
        final LivingEntity prey;
        Stage stage = Stage.STEER;
        int age;              // ticks since the run started
        int surgeTicks;       // ticks spent in the current surge (safety cap)
        boolean surged;       // a surge has completed
        int weaveTicks;
        Vec3 heading;
        @Nullable Vec3 commitDir;
        @Nullable Vec3 weaveDir;

        Run(LivingEntity prey, Vec3 heading) {
            this.prey = prey;
            this.heading = heading;
        }
    }

    private static final Map<ServerPlayer, Run> RUNS = new WeakHashMap<>();

    private DevourerOfGodsPass() {}

    static boolean active(ServerPlayer player) {
        return RUNS.containsKey(player);
    }

    /** Start a run against {@code prey}, heading where the player looks. */
    static void start(ServerPlayer player, LivingEntity prey) {
        // Replaces any running run for this player and restarts it from STEER.
        RUNS.put(player, new Run(prey, player.m_20154_()));
    }

    static void end(ServerPlayer player) {
        RUNS.remove(player);
    }

    /** Advance one tick: steer, surge or weave; ends itself on time, distance or collision. */
    static void tick(ServerPlayer player) {
        Run run = RUNS.get(player);
        if (run == null) return;
        LivingEntity prey = run.prey;
        // Collision only counts after the first tick, so a run started against a block gets one
        // tick to move. The age cap is 300 ticks at tempo 1.
        if (!player.m_6084_() || !prey.m_6084_() || prey.m_213877_()
                || player.m_20280_(prey) > TOO_FAR_SQR
                || run.age >= (int) (PASSIVE_TICKS * DevourerOfGodsCompat.tempo(player))
                || (run.age > 0 && (player.f_19862_ || player.f_19863_))) {
            end(player);
            return;
        }
        run.age++;

        boolean phase2 = DevourerOfGodsCompat.phaseTwo(player);
        double speed = DevourerOfGodsCompat.speedOf(player, DogConfig.COMMON.passiveSpeed.get());
        double turnDeg = DogConfig.COMMON.passiveTurnRateDeg.get() * (phase2 ? P2_PASSIVE_TURN_MULT : 1.0);

        Vec3 aimPoint = DevourerOfGodsCompat.predictAim(player, prey, speed);
        // Speed per tick divided by radians per tick. For example, 2 b/t at 10°/tick gives about
        // 11.5 blocks, so the surge starts under 22.9 and ends past 34.4.
        double turnRadius = speed / Math.toRadians(turnDeg);
        double dist = player.m_20182_().m_82554_(aimPoint);

        if (run.stage == Stage.STEER && dist < turnRadius * 2.0) {
            run.stage = Stage.SURGE;
            run.surgeTicks = 0;
            // The direction is frozen here; aim-point changes are ignored until the surge ends.
            run.commitDir = towards(player, aimPoint);
        } else if (run.stage == Stage.SURGE && (dist > turnRadius * 3.0 || run.surgeTicks >= 32)) {
            run.stage = Stage.STEER;
            run.commitDir = null;
            run.surged = true;
            // Phase two weaves off axis after each surge.
            if (phase2) beginWeave(player, run);
        }

        // The run ends once a surge has completed and no weave is pending.
        if (run.stage == Stage.STEER && run.surged && run.weaveTicks == 0) {
            end(player);
            return;
        }

        if (run.stage == Stage.SURGE) {
            run.surgeTicks++;
            surge(player, run, speed);
        } else if (run.weaveTicks > 0 && run.weaveDir != null) {
            run.weaveTicks--;
            Vec3 weavePoint = prey.m_20182_().m_82549_(run.weaveDir.m_82490_(WEAVE_OFFSET));
            steer(player, run, weavePoint, speed, turnDeg);
        } else {
            steer(player, run, aimPoint, speed, turnDeg);
        }
    }

    /**
     * Turn towards the committed direction instead of re-aiming, so the surge flies a straight line.
     */
    private static void surge(ServerPlayer player, Run run, double speed) {
        // A fixed 45°/tick turn quickly settles the heading on the committed line.
        run.heading = DevourerOfGodsOrbit.liftFromGround(player, DevourerOfGodsCompat.turn(run.heading, run.commitDir, 45));
        DevourerOfGodsCompat.drive(player, run.heading, speed);
    }

    /** Turn towards {@code aimPoint} at {@code turnRateDeg} degrees per tick, drive at {@code speed}b/t. */
    private static void steer(ServerPlayer player, Run run, Vec3 aimPoint, double speed, double turnRateDeg) {
        Vec3 desired = aimPoint.m_82546_(player.m_20182_());
        if (desired.m_82556_() < 1.0E-6) return;
        run.heading = DevourerOfGodsOrbit.liftFromGround(player, DevourerOfGodsCompat.turn(run.heading, desired.m_82541_(), turnRateDeg));
        DevourerOfGodsCompat.drive(player, run.heading, speed);
    }

    private static Vec3 towards(ServerPlayer player, Vec3 aimPoint) {
        Vec3 toPoint = aimPoint.m_82546_(player.m_20182_());
        return toPoint.m_82556_() < 1.0E-6 ? player.m_20154_() : toPoint.m_82541_();
    }

    /** Pick a random side perpendicular to the heading and start the weave. */
    private static void beginWeave(ServerPlayer player, Run run) {
        Vec3 fwd = run.heading.m_82556_() > 1.0E-6 ? run.heading.m_82541_() : new Vec3(1, 0, 0);
        // a sidestep lateral to the heading: cross with world-up (falling back to world-X if colinear).
        Vec3 side = fwd.m_82537_(new Vec3(0, 1, 0));
        // A vertical heading gives a zero cross product with world-up, hence the world-X fallback.
        if (side.m_82556_() < 1.0E-6) side = fwd.m_82537_(new Vec3(1, 0, 0));
        side = side.m_82541_();
        // Either side with equal chance.
        run.weaveDir = player.m_217043_().m_188499_() ? side : side.m_82490_(-1);
        run.weaveTicks = WEAVE_TICKS;
    }
}
