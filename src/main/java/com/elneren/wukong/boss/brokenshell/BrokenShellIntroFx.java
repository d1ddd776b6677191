/*
 * Turns an intro tick into the boss's pose and the staff's flight, and plays each beat's sound
 * cues, holding no state of its own. The pose helpers hand straight to BrokenShellCutscene's
 * curves. The staff path is a quadratic curve from staffStart() through staffControl() to hand(),
 * sampled by staffMiddle() at the eased flightProgress(). tick() takes one whole tick at a time,
 * finds its beat with beatAt() and calls that beat's handler, which plays sounds only on exact
 * ticks. Every position is recomputed from the boss's current place and yaw, so a boss that moves
 * or turns shifts the staff path.
 */
package com.elneren.wukong.boss.brokenshell;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * Deterministic intro sampling: rise, lean, the staff's flight path and the
 * sound cues of each beat, all derived from the intro age.
 */
public final class BrokenShellIntroFx {
    private BrokenShellIntroFx() {}

    public static final double RISE_HEIGHT = BrokenShellCutscene.RISE_HEIGHT;
    public static final double STAFF_DISTANCE = 40.0;
    public static final int RISE_START = BrokenShellCutscene.Beat.RISE.start;
    public static final int RISE_END = BrokenShellCutscene.Beat.STAFF.start;
    public static final int LOWER_START = BrokenShellCutscene.Beat.REVEAL.start;
    public static final int HAND_BACK = 700;
    public static final int FLIGHT_START = BrokenShellCutscene.Beat.STAFF.start;
    /**
     * 427, one tick before CATCH_TICK. flightProgress() reaches 1 at 427 while flying() still
     * holds there, so the staff sits at the hand for its last flying tick.
     */
    private static final int FLIGHT_END = BrokenShellCutscene.CATCH_TICK - 1;
    public static final double HAND_LEFT = -0.45;
    public static final double HAND_UP = 1.7;
    public static final double HAND_FORWARD = 0.85;
    public static final float LEAN = BrokenShellCutscene.LEAN;
    public static final int STAFF_LIFT = 744;

    public static double riseHeight(float tick) {
        return BrokenShellCutscene.rise(tick);
    }

    public static float leanDegrees(float tick) {
        return BrokenShellCutscene.lean(tick);
    }

    public static boolean flying(float tick) {
        return tick >= FLIGHT_START && tick < BrokenShellCutscene.CATCH_TICK;
    }

    public static float flightProgress(float tick) {
        float u = Mth.m_14036_((tick - FLIGHT_START) / (float) (FLIGHT_END - FLIGHT_START), 0.0F, 1.0F);
        // A mild ease-out: u = 0.5 gives 1 - 0.5^1.15 ≈ 0.55, so the staff covers a little more
        // than half the path by half time.
        return 1.0F - (float) Math.pow(1.0F - u, 1.15);
    }

    /** Where the staff starts its flight: far ahead of the boss, off to one side and up high. */
    public static Vec3 staffStart(Vec3 bossFeet, float bodyYaw) {
        Vec3 forward = Vec3.m_82498_(0, bodyYaw);
        Vec3 left = Vec3.m_82498_(0, bodyYaw - 90.0F);
        // 40 blocks along the yaw heading, 6 blocks against the yaw - 90 heading, then 8 up.
        return bossFeet.m_82549_(forward.m_82490_(STAFF_DISTANCE))
                .m_82549_(left.m_82490_(-6.0))
                .m_82520_(0.0, 8.0, 0.0);
    }

    public static Vec3 staffControl(Vec3 start, Vec3 targetHand) {
        Vec3 chord = targetHand.m_82546_(start);
        // A horizontal perpendicular to the chord. A chord with no horizontal extent falls back to
        // f_82478_, and the curve then bows only upward.
        Vec3 depthAxis = new Vec3(-chord.f_82481_, 0.0, chord.f_82479_);
        depthAxis = depthAxis.m_82556_() < 1.0E-8 ? Vec3.f_82478_ : depthAxis.m_82541_();
        // The midpoint of start and hand, lifted 3.5 and pushed 9 sideways, which gives the path
        // its arc.
        return start.m_82549_(targetHand).m_82490_(0.5)
                .m_82520_(0.0, 3.5, 0.0)
                .m_82549_(depthAxis.m_82490_(9.0));
    }

    public static Vec3 staffMiddle(Vec3 start, Vec3 control, Vec3 targetHand, float tick) {
        float s = flightProgress(tick);
        // Quadratic Bezier weights that sum to 1: at s = 0.5 they are 0.25, 0.5 and 0.25, while s
        // = 0 gives the start and s = 1 the hand.
        float a = (1.0F - s) * (1.0F - s);
        float b = 2.0F * (1.0F - s) * s;
        float c = s * s;
        return start.m_82490_(a).m_82549_(control.m_82490_(b)).m_82549_(targetHand.m_82490_(c));
    }

    public static float staffSpin(float tick) {
        // Starts at six turns (2160 degrees) and winds down to 0 as progress reaches 1, so the
        // staff arrives unrotated.
        return (float) Math.pow(1.0F - flightProgress(tick), 1.6) * 360.0F * 6.0F;
    }

    public static Vec3 hand(BrokenShellEntity boss, float tick) {
        // Adds riseHeight, so the hand target follows the boss up and down.
        return boss.bodyPoint(HAND_LEFT, HAND_UP + riseHeight(tick), HAND_FORWARD);
    }

    public static void tick(ServerLevel level, BrokenShellEntity boss, int tick) {
        // Ticks before 0, or at 800 and beyond, play nothing.
        if (tick < 0 || tick >= BrokenShellCutscene.LENGTH) return;
        // Each handler fires only on ticks inside its own beat's span, so a cue tick placed in
        // another beat never plays. FLASH_TICK 152 plays because BURST runs from 120 to 159.
        switch (BrokenShellCutscene.beatAt(tick)) {
            case SHELL -> shell(level, boss, tick);
            case SEEP -> seep(level, boss, tick);
            case BURST -> burst(level, boss, tick);
            case STORM -> storm(level, boss, tick);
            case RISE -> rise(level, boss, tick);
            case STAFF -> staff(level, boss, tick);
            case CATCH -> grab(level, boss, tick);
            case GLOW -> glow(level, boss, tick);
            case TITLE -> title(level, boss, tick);
            case REVEAL -> reveal(level, boss, tick);
            case STAND -> stand(level, boss, tick);
        }
    }

    private static Vec3 centre(BrokenShellEntity boss, float tick) {
        // 1.45 above the feet, plus the current rise offset.
        return boss.m_20182_().m_82520_(0.0, 1.45 + riseHeight(tick), 0.0);
    }

    private static void sound(ServerLevel level, Vec3 at, SoundEvent sound, float volume, float pitch) {
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, sound, SoundSource.HOSTILE, volume, pitch);
    }

    private static void shell(ServerLevel level, BrokenShellEntity boss, int tick) {
        if (tick == 10 || tick == 34 || tick == 58 || tick == 71) {
            sound(level, centre(boss, tick), SoundEvents.f_12446_, 0.6F,
                    0.7F + level.f_46441_.m_188501_() * 0.3F);
        }
    }

    private static void seep(ServerLevel level, BrokenShellEntity boss, int tick) {
        Vec3 c = centre(boss, tick);
        if (tick == 84 || tick == 100 || tick == 112) {
            sound(level, c, SoundEvents.f_12361_, 0.9F, 0.5F);
        }
        if (tick == 96) sound(level, c, SoundEvents.f_12442_, 0.4F, 1.4F);
    }

    private static void burst(ServerLevel level, BrokenShellEntity boss, int tick) {
        Vec3 c = centre(boss, tick);
        if (tick == BrokenShellCutscene.Beat.BURST.start) {
            sound(level, c, SoundEvents.f_12442_, 2.0F, 0.5F);
            sound(level, c, SoundEvents.f_11913_, 1.0F, 0.7F);
        }
        if (tick == BrokenShellCutscene.FLASH_TICK) {
            sound(level, c, SoundEvents.f_11700_, 1.6F, 1.0F);
            sound(level, c, SoundEvents.f_144243_, 1.2F, 0.6F);
        }
    }

    private static void storm(ServerLevel level, BrokenShellEntity boss, int tick) {
        // Every 8th tick of 160..239, which makes ten cues.
        if (tick % 8 == 0) {
            sound(level, centre(boss, tick), SoundEvents.f_12089_,
                    0.35F, 1.5F + level.f_46441_.m_188501_() * 0.5F);
        }
    }

    private static void rise(ServerLevel level, BrokenShellEntity boss, int tick) {
        if (tick == RISE_START) {
            sound(level, boss.m_20182_().m_82520_(0.0, riseHeight(tick) + 1.5, 0.0),
                    SoundEvents.f_11736_, 0.9F, 0.6F);
        }
    }

    private static void staff(ServerLevel level, BrokenShellEntity boss, int tick) {
        // Only ticks 340 and 398 play. At 340 flightProgress is 0, so that sound comes from
        // staffStart itself.
        if (tick != FLIGHT_START && tick != 398) return;
        Vec3 target = hand(boss, tick);
        Vec3 start = staffStart(boss.m_20182_(), boss.m_146908_());
        Vec3 at = staffMiddle(start, staffControl(start, target), target, tick);
        if (tick == FLIGHT_START) {
            sound(level, at, SoundEvents.f_12520_, 0.9F, 0.6F);
        } else {
            sound(level, at, SoundEvents.f_12517_, 0.8F, 0.8F);
        }
    }

    private static void grab(ServerLevel level, BrokenShellEntity boss, int tick) {
        if (tick == BrokenShellCutscene.CATCH_TICK) {
            Vec3 c = hand(boss, tick);
            sound(level, c, SoundEvents.f_12316_, 1.2F, 1.5F);
            sound(level, c, SoundEvents.f_11677_, 0.7F, 1.9F);
        }
    }

    private static void glow(ServerLevel level, BrokenShellEntity boss, int tick) {
        // Tick 442, two ticks into GLOW.
        if (tick == BrokenShellCutscene.Beat.GLOW.start + 2) {
            sound(level, hand(boss, tick), SoundEvents.f_276532_, 1.0F, 0.8F);
        }
    }

    /**
     * Plays no cue, although tick() still routes ticks 480..559 here.
     */
    private static void title(ServerLevel level, BrokenShellEntity boss, int tick) {
    }

    private static void reveal(ServerLevel level, BrokenShellEntity boss, int tick) {
        Vec3 c = centre(boss, tick);
        if (tick == 648) sound(level, c, SoundEvents.f_12518_, 0.9F, 0.7F);
        // Both foot sounds come from plantedFoot, at ground height rather than from the raised
        // centre.
        if (tick == BrokenShellCutscene.PLANT_TICK) {
            Vec3 foot = plantedFoot(boss);
            sound(level, foot, SoundEvents.f_12361_, 1.6F, 0.5F);
            sound(level, foot, SoundEvents.f_11668_, 1.0F, 0.5F);
        }
    }

    private static void stand(ServerLevel level, BrokenShellEntity boss, int tick) {
        // 744 falls inside STAND, which starts at 720.
        if (tick == 744) sound(level, plantedFoot(boss), SoundEvents.f_11677_, 0.8F, 0.7F);
    }

    public static Vec3 plantedFoot(BrokenShellEntity boss) {
        // Same offset order as hand(): the HAND_LEFT side offset, 0.8 forward and no riseHeight,
        // so the point stays at the boss's base.
        return boss.bodyPoint(-0.45, 0.0, 0.8);
    }
}
