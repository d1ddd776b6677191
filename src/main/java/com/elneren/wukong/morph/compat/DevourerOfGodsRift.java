/*
 * Drives a morphed player's boss through a scripted phase-two transition and a repeated-lunge
 * maelstrom attack, one server tick at a time. tick is the entry point. It starts a transition
 * when the health fraction falls to PHASE2_HEALTH outside phase two, then advances any Transition
 * and any Maelstrom stored for that player in two weak-keyed maps. A transition walks OPENING,
 * DIVE, CONSUME and HOLD, then ends in unleash, which frees the body, fires a fan and drops the
 * entry. startMaelstrom arms a maelstrom, which alternates tuck and dive per lunge, while flag
 * bits and broadcast packets mirror each stage.
 */
package com.elneren.wukong.morph.compat;

import com.elneren.wukong.morph.MorphTools;

import it.yuruni.dog.DogConfig;
import it.yuruni.dog.network.ClientboundPhase2Packet;
import it.yuruni.dog.network.DogNetwork;
import it.yuruni.dog.registry.ModSounds;

import java.util.Map;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * The Devourer of Gods' rift ceremony — at PHASE2_HEALTH he opens a vortex above the fight,
 * dives into it and circles inside while it cracks, then the rift shatters and he bursts out
 * for phase two. Also runs the maelstrom: a series of lunges out of rifts around the target.
 */
final class DevourerOfGodsRift {
    /**
     * Only static members; the class is never instantiated.
     */
    private DevourerOfGodsRift() {}

    /** Health fraction at which the rift phase opens. */
    static final double PHASE2_HEALTH = 0.65;
    static final double MAELSTROM_HEALTH = 0.25;
    /**
     * begin places the vortex this many blocks above the foe, or above the player when there is no
     * foe.
     */
    private static final double VORTEX_HEIGHT = 45.0;
    private static final int OPENING_TICKS = 30;
    private static final int OPENING_TIMEOUT_TICKS = 110;
    private static final double APPROACH_DEPTH = 30.0;
    private static final double APPROACH_ARRIVE_RADIUS = 7.0;
    private static final double OPENING_SPEED = 3.25;
    private static final double DIVE_SPEED = 2.6;
    /**
     * The turn-rate cap steer passes to bendToward in both the OPENING and DIVE stages.
     */
    private static final double DIVE_TURN_RATE_DEG = 20.0;
    private static final double VORTEX_ARRIVE_RADIUS = 4.0;
    private static final double CONSUME_CIRCLE_RADIUS = 2.0;
    private static final double CONSUME_CIRCLE_SPEED = 3.5;
    /**
     * Radius within which the tail counts as swallowed by a maelstrom entry rift, compared against
     * a squared distance in tuck.
     */
    private static final double VORTEX_CONSUME_RADIUS = 7.0;
    private static final int CONSUME_TIMEOUT_TICKS = 300;
    /* Hold-stage beats, counted from the moment the body is inside the vortex. */
    private static final int CRACK1_AT = 110;
    private static final int CRACK2_AT = 130;
    private static final int CRACK3_AT = 170;
    /**
     * Hold-stage tick at which unleash runs; tickTransition matches it directly in the HOLD
     * switch.
     */
    static final int UNLEASH_AT = 188;

    /** Range in blocks within which players receive the rift packets. */
    static final double PHASE2_PACKET_RANGE = 256.0;
    /** Fireball fan — the rift unleash's simultaneous volley. */
    private static final int FAN_ROWS = 3, FAN_COLS = 6;
    /**
     * With FAN_COLS 6 the yaw step is 70/5 = 14 degrees between columns.
     */
    private static final double FAN_SPREAD_DEG = 70.0;
    private static final double FAN_SPREAD_V_DEG = 30.0;
    private static final double FAN_SPEED_MULT = 1.1;
    /** Number of lunges in one maelstrom. */
    static final int MAELSTROM_LUNGES = 5;
    /**
     * Per-tick arc length of the tuck circle; consumeCircle divides it by MAELSTROM_TUCK_RADIUS,
     * giving 13/5 = 2.6 radians per tick.
     */
    private static final double MAELSTROM_TUCK_SPEED = 13.0;
    private static final double MAELSTROM_TUCK_RADIUS = 5.0;
    /**
     * Ticks tuck waits for the tail before exiting anyway.
     */
    private static final int MAELSTROM_TUCK_TIMEOUT = 55;
    private static final double MAELSTROM_DIVE_SPEED_MULT = 1.4;
    static final double MAELSTROM_EXIT_DISTANCE = 30.0;
    static final double MAELSTROM_EXIT_HEIGHT = 10.0;
    /**
     * A dive ends once the head is farther than this from the exit rift; the check uses squared
     * distances.
     */
    private static final double MAELSTROM_DIVE_DISTANCE = 55.0;
    static final int MAELSTROM_DIVE_CAP_TICKS = 40;
    /**
     * Outer barrage ring, 18 shots at 20-degree spacing; the inner ring has 12 at 30 degrees.
     */
    static final int MAELSTROM_RING_OUTER = 18;
    static final int MAELSTROM_RING_INNER = 12;
    static final int MAELSTROM_AIMED_FAN = 7;
    /**
     * exitFor's loop runs from 0 to EXIT_TRIES inclusive, so it makes 17 attempts.
     */
    private static final int EXIT_TRIES = 16;

    /**
     * True from begin until unleash removes the entry, or until reset.
     */
    static boolean transitioning(ServerPlayer player) {
        return TRANSITIONS.containsKey(player);
    }

    /**
     * Transition order is OPENING, DIVE, CONSUME, HOLD; HOLD is left only through unleash.
     */
    private enum Stage {OPENING, DIVE, CONSUME, HOLD}

    /**
     * Kind codes carried in ClientboundPhase2Packet; the values are not contiguous, so they must
     * match the client's handling exactly.
     */
    private static final byte STAGE_VORTEX_OPEN = 0;
    private static final byte STAGE_HEAD_IN = 1;
    private static final byte STAGE_BODY_IN = 2;
    private static final byte STAGE_CRACK_1 = 4;
    private static final byte STAGE_CRACK_2 = 5;
    private static final byte STAGE_CRACK_3 = 6;
    private static final byte STAGE_UNLEASH = 7;
    private static final byte STAGE_MAELSTROM_RIFT_BIG = 9;

    /**
     * Per-player transition state. vortex is fixed at begin, ticks is reused and reset between
     * stages, consumeTicks counts only CONSUME, and heading is the direction steer bends each
     * tick.
     */
    private static final class Transition {
        final Vec3 vortex;
        Stage stage = Stage.OPENING;
        int ticks;
        int consumeTicks;
        double consumeAngle;
        Vec3 heading;

        Transition(Vec3 vortex, Vec3 heading) {
            this.vortex = vortex;
            this.heading = heading;
        }
    }

    /**
     * Per-player maelstrom state. With tucking and diving both false, the next tick opens a new
     * entry rift. rift is the entry rift while tucking and the exit rift while diving, and commit
     * is the dive direction bent each tick.
     */
    private static final class Maelstrom {
        final LivingEntity target;
        int lunge;
        boolean tucking;
        boolean diving;
        int stageTicks;
        @Nullable Vec3 rift;
        @Nullable Vec3 commit;
        double consumeAngle;

        Maelstrom(LivingEntity target) {
            this.target = target;
        }
    }

    /**
     * Weak keys let an entry go once the player object is no longer referenced elsewhere; reset is
     * the explicit way to clear both maps.
     */
    private static final Map<ServerPlayer, Transition> TRANSITIONS = new WeakHashMap<>();
    private static final Map<ServerPlayer, Maelstrom> MAELSTROMS = new WeakHashMap<>();

    static void tick(ServerPlayer player) {
        // Dead or removed players advance nothing, so both transition and maelstrom freeze until
        // the player is valid again.
        if (!player.m_6084_()) return;
        // Open the rift once health drops to PHASE2_HEALTH.
        if (!transitioning(player) && !DevourerOfGodsCompat.phaseTwo(player)
                && player.m_21223_() / player.m_21233_() <= PHASE2_HEALTH) begin(player);
        // Read after begin, so a freshly started transition takes its first OPENING step in the
        // same tick. A transition and a maelstrom can both advance in one tick.
        Transition t = TRANSITIONS.get(player);
        if (t != null) tickTransition(player, t);
        Maelstrom m = MAELSTROMS.get(player);
        if (m != null) tickMaelstrom(player, m);
    }

    /** Drops the rift arc's persistent state for this player. */
    static void reset(ServerPlayer player) {
        TRANSITIONS.remove(player);
        MAELSTROMS.remove(player);
    }

    private static void begin(ServerPlayer player) {
        // The vortex is centred over the foe when there is one, so the fight happens under it.
        LivingEntity foe = MorphTools.foe(player);
        Vec3 center = foe != null ? foe.m_20182_() : player.m_20182_();
        Vec3 vortex = center.m_82520_(0, VORTEX_HEIGHT, 0);
        DevourerOfGodsCompat.endLunge(player); // leave the attacking state before flight takes over
        DevourerOfGodsOrbit.end(player); // and any phase-one orbit
        // The player's current facing seeds heading, so steer turns gradually from where the head
        // already points.
        TRANSITIONS.put(player, new Transition(vortex, player.m_20154_()));
        DevourerOfGodsCompat.setBits(player, 512, true); // transition flag
        sound(player.m_284548_(), vortex, ModSounds.RIFT_OPEN.get(), 10, 1);
        broadcast(player.m_284548_(), STAGE_VORTEX_OPEN, vortex);
    }

    /**
     * Example timeline: the head steers to a point 15 blocks above the centre, which is 30 below
     * the vortex. It leaves OPENING at tick 30 or later if within 7 blocks, or at tick 110
     * regardless. DIVE ends within 4 blocks of the vortex or at 110 ticks, CONSUME when the tail
     * is in or after 300 ticks, and HOLD unleashes 188 ticks later.
     */
    private static void tickTransition(ServerPlayer player, Transition t) {
        Vec3 vortex = t.vortex;
        switch (t.stage) {
            case OPENING -> {
                // Steer to a point 30 blocks below the vortex.
                Vec3 beforeRift = vortex.m_82520_(0, -30, 0);
                steer(player, t, beforeRift, OPENING_SPEED, DIVE_TURN_RATE_DEG);
                t.ticks++;
                boolean inPosition = player.m_20182_().m_82557_(beforeRift) < 7 * 7;
                // The && binds tighter than ||, so 110 ticks forces the advance even when the head
                // is out of position.
                if (t.ticks >= 30 && inPosition || t.ticks >= 110) {
                    // Resetting here gives DIVE its own 110-tick budget.
                    t.ticks = 0;
                    t.stage = Stage.DIVE;
                }
            }
            case DIVE -> {
                // The head dives up into the vortex with a capped turn rate.
                steer(player, t, vortex, DIVE_SPEED, DIVE_TURN_RATE_DEG);
                t.ticks++;
                if (player.m_20182_().m_82557_(vortex) < 4 * 4 || t.ticks >= 110) {
                    t.stage = Stage.CONSUME;
                    Vec3 r = player.m_20182_().m_82546_(vortex);
                    // Seeds the circle angle from the head's current horizontal offset, atan2(z,
                    // x), so circling starts where the head is instead of jumping to angle 0.
                    t.consumeAngle = Math.atan2(r.f_82481_, r.f_82479_);
                    sound(player.m_284548_(), vortex, ModSounds.RIFT_TELEPORT.get(), 10, 1);
                    broadcast(player.m_284548_(), STAGE_HEAD_IN, vortex);
                }
            }
            case CONSUME -> {
                // Step 3.5 over radius 2 advances 1.75 radians, about 100 degrees, per tick.
                t.consumeAngle = consumeCircle(player, vortex, t.consumeAngle, 3.5, 2.0);
                t.consumeTicks++;
                Entity tail = DevourerOfGodsBody.tail(player);
                // A missing tail counts as already inside, so the stage cannot stall on it.
                boolean tailIn = tail == null || tail.m_20182_().m_82557_(vortex) < 7 * 7;
                if (tailIn || t.consumeTicks >= 300) {
                    t.stage = Stage.HOLD;
                    t.ticks = 0;
                    broadcast(player.m_284548_(), STAGE_BODY_IN, vortex);
                }
            }
            case HOLD -> {
                t.consumeAngle = consumeCircle(player, vortex, t.consumeAngle, 3.5, 2.0);
                t.ticks++;
                // Beats are exact-tick matches, so each fires once; after 188 the entry is gone
                // and this case no longer runs.
                switch (t.ticks) {
                    case 110 -> crack(player.m_284548_(), STAGE_CRACK_1, vortex, false);
                    case 130 -> crack(player.m_284548_(), STAGE_CRACK_2, vortex, false);
                    // Only the third crack is deep and plays the break sound instead of the crack
                    // sound.
                    case 170 -> crack(player.m_284548_(), STAGE_CRACK_3, vortex, true);
                    case UNLEASH_AT -> unleash(player, vortex);
                    default -> {
                    }
                }
            }
        }
    }

    // === Unleash ============================================================================
    // The rift breaks, he bursts out toward the victim and fires the fan.
    // ========================================================================================

    private static void unleash(ServerPlayer player, Vec3 vortex) {
        // Removed first, so transitioning is already false for everything this method triggers.
        TRANSITIONS.remove(player);
        ServerLevel level = player.m_284548_();
        LivingEntity foe = MorphTools.foe(player);
        if (foe == null) {
            // Without a foe, the nearest other player that passes the liveness, m_5833_ and canHit
            // checks is chosen, limited to a squared distance under 256².
            double best = 256 * 256;
            for (ServerPlayer p : level.m_6907_())
                if (p != player && p.m_6084_() && !p.m_5833_() && p.m_20280_(player) < best && MorphTools.canHit(player, p)) {
                    best = p.m_20280_(player);
                    foe = p;
                }
        }
        // Without any target the burst points straight down and no fan is fired.
        Vec3 dir = foe != null ? foe.m_146892_().m_82546_(vortex).m_82541_() : new Vec3(0, -1, 0);
        // The rift shatters and the body is free for the rest of the fight.
        DevourerOfGodsCompat.setBits(player, 512, false);
        DevourerOfGodsCompat.setBits(player, 256, true);
        DevourerOfGodsCompat.surgeOut(player, dir, foe); // burst out already lunging
        sound(level, vortex, ModSounds.RIFT_BREAK.get(), 12, 0.9f);
        sound(level, vortex, ModSounds.SPAWN.get(), 10, 1);
        broadcast(level, STAGE_UNLEASH, vortex);
        DevourerOfGodsTaunts.phaseTwo(player);
        DevourerOfGodsTaunts.scripted(player, "dog.taunt.p2", true);
        if (foe != null) fireballFan(player, vortex, dir);
    }

    private static void fireballFan(ServerPlayer player, Vec3 vortex, Vec3 dir) {
        // Builds a frame around dir. side is dir crossed with world up; when dir is vertical that
        // cross product is near zero, so the X axis is crossed instead. For example, (0,-1,0)
        // crossed with (1,0,0) gives side (0,0,1).
        Vec3 side = dir.m_82537_(new Vec3(0, 1, 0));
        if (side.m_82556_() < 1e-6) side = dir.m_82537_(new Vec3(1, 0, 0));
        side = side.m_82541_();
        Vec3 up = side.m_82537_(dir).m_82541_();
        double speed = DogConfig.COMMON.fireballSpeed.get() * 1.1;
        for (int row = 0; row < FAN_ROWS; row++) {
            // Three rows at pitch -15, 0 and +15 degrees.
            double pitch = Math.toRadians(-15 + 30 * (row / (double) (FAN_ROWS - 1)));
            double stagger = (row & 1) == 1 ? 0.5 : 0.0;
            for (int col = 0; col < FAN_COLS; col++) {
                // Row 0 yields yaws -35, -21, -7, 7, 21, 35 degrees. The odd row shifts by half a
                // column to -28, -14, 0, 14, 28, 42.
                double yaw = Math.toRadians((-FAN_SPREAD_DEG / 2) + FAN_SPREAD_DEG * ((col + stagger) / (FAN_COLS - 1)));
                Vec3 shot = dir.m_82490_(Math.cos(yaw) * Math.cos(pitch))
                        .m_82549_(side.m_82490_(Math.sin(yaw) * Math.cos(pitch)))
                        .m_82549_(up.m_82490_(Math.sin(pitch))).m_82541_();
                // Each of the 18 shots spawns 4 blocks out along its own direction, so none start
                // inside the vortex point.
                DevourerOfGodsCompat.fireball(player, vortex.m_82549_(shot.m_82490_(4)), shot.m_82490_(speed), false);
            }
        }
        sound(player.m_284548_(), vortex, ModSounds.FIREBALL.get(), 8, 0.8f);
    }

    // === Maelstrom ==========================================================================
    // Each lunge: open a rift where he is and circle into it, then pop out of a rift above the
    // target with a barrage and dive at it. Ends after MAELSTROM_LUNGES lunges or when the
    // target is gone.
    // ========================================================================================

    static boolean inMaelstrom(ServerPlayer player) {
        return MAELSTROMS.containsKey(player);
    }

    /** True across every rift-hosted state — the lunge ability stands down. */
    static boolean busy(ServerPlayer player) {
        return transitioning(player) || inMaelstrom(player);
    }

    /**
     * Cancels any active lunge, then replaces any existing maelstrom for this player with a fresh
     * one at lunge 0.
     */
    static void startMaelstrom(ServerPlayer player, LivingEntity target) {
        DevourerOfGodsCompat.endLunge(player);
        MAELSTROMS.put(player, new Maelstrom(target));
        DevourerOfGodsCompat.setBits(player, 1024, true); // maelstrom flag
    }

    private static void tickMaelstrom(ServerPlayer player, Maelstrom m) {
        // A dead or removed target ends the whole maelstrom, including mid-dive.
        if (!m.target.m_6084_() || m.target.m_213877_()) {
            endMaelstrom(player);
            return;
        }
        // Incremented before dispatch, so on the first tick after tuck resets it, dive sees
        // stageTicks 1.
        m.stageTicks++;
        if (m.tucking) {
            tuck(player, m);
        } else if (m.diving) {
            dive(player, m);
        } else {
            // Open an entry rift where the head is and start circling into it.
            m.rift = player.m_20182_();
            broadcast(player.m_284548_(), STAGE_MAELSTROM_RIFT_BIG, m.rift);
            sound(player.m_284548_(), m.rift, ModSounds.RIFT_TELEPORT.get(), 9, 0.9f);
            m.consumeAngle = 0;
            m.tucking = true;
            m.stageTicks = 0;
        }
    }

    // Circle into the entry rift; once the tail is in (or on timeout), exit above the target.
    private static void tuck(ServerPlayer player, Maelstrom m) {
        // Without a rift, clearing tucking makes the next tick open a new one.
        if (m.rift == null) {
            m.tucking = false;
            return;
        }
        m.consumeAngle = consumeCircle(player, m.rift, m.consumeAngle, MAELSTROM_TUCK_SPEED, MAELSTROM_TUCK_RADIUS);
        Entity tail = DevourerOfGodsBody.tail(player);
        boolean tailIn = tail == null || tail.m_20182_().m_82557_(m.rift) < VORTEX_CONSUME_RADIUS * VORTEX_CONSUME_RADIUS;
        // Waits while the tail is outside the rift, up to 55 ticks of tucking.
        if (!tailIn && m.stageTicks < MAELSTROM_TUCK_TIMEOUT) return;
        ServerLevel level = player.m_284548_();
        Vec3 eyes = m.target.m_146892_();
        Vec3 exit = exitFor(player, eyes);
        Vec3 dive = eyes.m_82546_(exit).m_82541_();
        broadcast(level, STAGE_MAELSTROM_RIFT_BIG, exit);
        // Converts the dive vector to facing angles, yaw from atan2(z, x) minus 90 and pitch as
        // the negated elevation. For example, (0,0,1) gives yaw 0, and straight down gives pitch
        // 90.
        float yaw = (float) Math.toDegrees(Math.atan2(dive.f_82481_, dive.f_82479_)) - 90.0f;
        float pitch = (float) -Math.toDegrees(Math.atan2(dive.f_82480_,
                Math.sqrt(dive.f_82479_ * dive.f_82479_ + dive.f_82481_ * dive.f_82481_)));
        player.m_8999_(level, exit.f_82479_, exit.f_82480_, exit.f_82481_, yaw, pitch);
        // Called right after the head is moved to the exit, so the body follows through the new
        // rift.
        DevourerOfGodsBody.pullThrough(player, exit);
        sound(level, exit, ModSounds.RIFT_BREAK.get(), 9, 1.05f);
        DevourerOfGodsCompat.setBits(player, 4096, true); // diving flag
        barrage(player, exit, dive, m.target);
        // The barrage fires along the unbent dive; from here dive bends commit toward the target
        // each tick.
        m.commit = dive;
        DevourerOfGodsCompat.drive(player, dive, diveSpeed(player));
        m.rift = exit;
        m.tucking = false;
        m.diving = true;
        m.stageTicks = 0;
    }

    /**
     * Each try picks a random angle and places the candidate 30 blocks out horizontally and 10 up
     * from the target's eyes. It returns the first candidate where the level check with the
     * player's box shifted there passes, or else the current position, so the exit happens in
     * place.
     */
    private static Vec3 exitFor(ServerPlayer player, Vec3 targetEyes) {
        for (int i = 0; i <= EXIT_TRIES; i++) {
            double angle = player.m_217043_().m_188500_() * Math.PI * 2;
            Vec3 candidate = targetEyes.m_82520_(Math.cos(angle) * 30, MAELSTROM_EXIT_HEIGHT, Math.sin(angle) * 30);
            if (player.m_9236_().m_45756_(player, player.m_20191_().m_82383_(candidate.m_82546_(player.m_20182_())))) {
                return candidate;
            }
        }
        return player.m_20182_();
    }

    // Home in on the target; the lunge ends when far past the exit rift, blocked, or timed out.
    private static void dive(ServerPlayer player, Maelstrom m) {
        if (m.commit != null) {
            Vec3 aim = m.target.m_146892_().m_82546_(player.m_20182_());
            // The bend is skipped when the head is on the target's eyes, avoiding normalising a
            // zero vector; 7.0 fills the same turn-rate slot steer uses.
            if (aim.m_82556_() > 1e-6) m.commit = DevourerOfGodsCompat.bendToward(m.commit, aim.m_82541_(), 7.0);
            DevourerOfGodsCompat.drive(player, m.commit, diveSpeed(player));
        }
        boolean past = m.rift != null && player.m_20182_().m_82557_(m.rift) > MAELSTROM_DIVE_DISTANCE * MAELSTROM_DIVE_DISTANCE;
        // Skips collision flags on the first dive tick; only ticks after that can end a lunge by
        // collision.
        boolean stopped = m.stageTicks > 1 && (player.f_19862_ || player.f_19863_);
        if (past || stopped || m.stageTicks >= MAELSTROM_DIVE_CAP_TICKS) {
            // Clearing both flags and the rift returns the state to opening a new entry rift on
            // the next tick, unless this was the fifth lunge.
            m.lunge++;
            m.diving = false;
            m.rift = null;
            m.commit = null;
            DevourerOfGodsCompat.setBits(player, 4096, false);
            if (m.lunge >= MAELSTROM_LUNGES) endMaelstrom(player);
        }
    }

    private static void endMaelstrom(ServerPlayer player) {
        MAELSTROMS.remove(player);
        DevourerOfGodsCompat.setBits(player, 1024 | 4096, false); // maelstrom + diving flags
    }

    /**
     * Current speed times the config surge multiplier times 1.4, read fresh each call so config or
     * speed changes apply mid-dive.
     */
    static double diveSpeed(ServerPlayer player) {
        return DevourerOfGodsCompat.currentSpeed(player) * DogConfig.COMMON.surgeSpeedMultiplier.get()
                * MAELSTROM_DIVE_SPEED_MULT;
    }

    // Barrage — outer ring (18) + inner ring (12) + aimed fan (7).
    private static void barrage(ServerPlayer player, Vec3 rift, Vec3 dive, LivingEntity target) {
        // Same frame construction as fireballFan, with the X-axis fallback for a vertical dive.
        Vec3 side = dive.m_82537_(new Vec3(0, 1, 0));
        if (side.m_82556_() < 1e-6) side = dive.m_82537_(new Vec3(1, 0, 0));
        side = side.m_82541_();
        Vec3 up = side.m_82537_(dive).m_82541_();
        double speed = DogConfig.COMMON.fireballSpeed.get();
        // 18 + 12 + 7 = 37 fireballs per barrage, all spawned around the exit rift.
        ring(player, rift, dive, side, up, MAELSTROM_RING_OUTER, 0.0, 0.62, speed);
        ring(player, rift, dive, side, up, MAELSTROM_RING_INNER, 0.2617993877991494, 0.42, speed); // offset 15 degrees
        // The fan is centred on a predicted aim point from the rift, not on the dive direction, so
        // it can point elsewhere than the rings.
        Vec3 aim = DevourerOfGodsCompat.predictAim(player, target, speed).m_82546_(rift).m_82541_();
        for (int i = 0; i < MAELSTROM_AIMED_FAN; i++) {
            // Seven shots from -24 to +24 degrees in 8-degree steps, swung only in the side plane,
            // at 1.1 times speed, spawned 3 blocks out.
            double a = Math.toRadians(-24.0 + 48.0 * i / 6.0);
            Vec3 shot = aim.m_82490_(Math.cos(a)).m_82549_(side.m_82490_(Math.sin(a))).m_82541_();
            DevourerOfGodsCompat.fireball(player, rift.m_82549_(shot.m_82490_(3)), shot.m_82490_(speed * 1.1), true);
        }
        sound(player.m_284548_(), rift, ModSounds.FIREBALL.get(), 8, 0.85f);
    }

    // Fireballs evenly around the dive axis, blended between the dive direction and outward.
    private static void ring(ServerPlayer player, Vec3 rift, Vec3 dive, Vec3 side, Vec3 up, int count, double phase,
            double radialMix, double speed) {
        for (int i = 0; i < count; i++) {
            double angle = phase + i * (Math.PI * 2 / count);
            Vec3 radial = side.m_82490_(Math.cos(angle)).m_82549_(up.m_82490_(Math.sin(angle)));
            // Blends before normalising: mix 0.62 weights dive 0.38 and radial 0.62, tilting about
            // 58 degrees off the dive axis; the inner ring's 0.42 tilts about 36 degrees.
            Vec3 velocity = dive.m_82490_(1.0 - radialMix).m_82549_(radial.m_82490_(radialMix)).m_82541_()
                    .m_82490_(speed);
            DevourerOfGodsCompat.fireball(player, rift.m_82549_(radial.m_82490_(3)), velocity, true);
        }
    }

    // === Shared flight helpers ===============================================================

    private static void steer(ServerPlayer player, Transition t, Vec3 desiredPlayer, double speed, double turnRate) {
        Vec3 toward = desiredPlayer.m_82546_(player.m_20182_());
        // Leaves heading unchanged and applies no drive when already at the target point.
        if (toward.m_82556_() < 1e-6) return;
        t.heading = DevourerOfGodsCompat.bendToward(t.heading, toward.m_82541_(), turnRate);
        DevourerOfGodsCompat.drive(player, t.heading, speed);
    }

    /** Moves the head one step around centre on a horizontal circle and returns the new angle. */
    private static double consumeCircle(ServerPlayer player, Vec3 center, double angle, double speed, double radius) {
        // The angle step is arc length over radius in radians, so a larger radius circles more
        // slowly at the same speed.
        double a = angle + speed / radius;
        Vec3 next = center.m_82520_(Math.cos(a) * radius, 0, Math.sin(a) * radius);
        // Velocity is set to the full offset to the next point, so one tick of movement lands the
        // head on the circle even if it started off it.
        player.m_20256_(next.m_82546_(player.m_20182_()));
        player.f_19864_ = true;
        return a;
    }

    private static void crack(ServerLevel level, byte kind, Vec3 vortex, boolean deep) {
        sound(level, vortex, (deep ? ModSounds.RIFT_BREAK : ModSounds.RIFT_CRACK).get(), 12, 1);
        broadcast(level, kind, vortex);
    }

    private static void sound(ServerLevel level, Vec3 pos, SoundEvent sound, float volume, float pitch) {
        level.m_5594_(null, BlockPos.m_274446_(pos), sound, SoundSource.HOSTILE, volume, pitch);
    }

    /**
     * Sends only to players in this level within PHASE2_PACKET_RANGE of pos; players elsewhere get
     * nothing.
     */
    static void broadcast(ServerLevel level, byte kind, Vec3 pos) {
        ClientboundPhase2Packet packet = new ClientboundPhase2Packet(kind, pos.f_82479_, pos.f_82480_, pos.f_82481_);
        for (ServerPlayer p : level.m_6907_())
            if (p.m_20182_().m_82557_(pos) < PHASE2_PACKET_RANGE * PHASE2_PACKET_RANGE) DogNetwork.sendToPlayer(p, packet);
    }
}
