/*
 * Turns a body's current action and time into rotations for the segments of two tentacle limbs.
 * Each action owns a keyframed timeline in KEYS; a key holds the right limb's Shape and,
 * optionally, an explicit left one. shapeAt() finds the two keys around the action's age and eases
 * between them, using smoothstep unless the action is flagged in STEADY, in which case the step is
 * linear. pose() keeps one State per body and, when the body's action serial changes, latches the
 * last drawn shapes so the first BLEND ticks turn from them toward the new timeline. apply()
 * writes the base segment's rotation and stretch, and gives each later segment curl and side
 * angles plus a travelling wave.
 */
package com.elneren.wukong.client.spell.hoarfrost;

import com.elneren.wukong.boss.monkfromthesea.MonkFromTheSeaEntity;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

/**
 * Keyframed poses for Hoarfrost's two tentacles. Each action is a timeline of
 * shapes; the base segment takes the shape's rotation and stretch, the other
 * segments curl and carry a travelling wave, and a short blend bridges every
 * change of action.
 */
final class HoarfrostTentacles {
    private HoarfrostTentacles() {}

    /** A limb shape, angles in degrees; {@code wave} scales the travelling undulation. */
    record Shape(float pitch, float yaw, float roll, float curl, float side, float stretch, float wave) {
        /**
         * Negates yaw, roll and side while keeping pitch, curl, stretch and wave, reflecting a
         * shape onto the other limb. REST.mirror() is the left limb's rest pose.
         */
        Shape mirror() { return new Shape(pitch, -yaw, -roll, curl, -side, stretch, wave); }
        Shape lerp(Shape o, float t) {
            // A straight per-field blend. Yaw values past 360, such as action 13's 720, are kept
            // as written, so blending between them spins through the whole raw difference.
            return new Shape(Mth.m_14179_(t, pitch, o.pitch), Mth.m_14179_(t, yaw, o.yaw),
                    Mth.m_14179_(t, roll, o.roll), Mth.m_14179_(t, curl, o.curl),
                    Mth.m_14179_(t, side, o.side), Mth.m_14179_(t, stretch, o.stretch),
                    Mth.m_14179_(t, wave, o.wave));
        }
        /** Like lerp, but pitch, yaw and roll turn the shortest way round. */
        Shape turnTo(Shape o, float t) {
            // Called only from pose(), for the ease out of a previous action. There the latched
            // angles may lie whole turns away in raw degrees: going from yaw 720 to 0 this turns
            // by 0 instead of unwinding two turns.
            return new Shape(Mth.m_14189_(t, pitch, o.pitch), Mth.m_14189_(t, yaw, o.yaw),
                    Mth.m_14189_(t, roll, o.roll), Mth.m_14179_(t, curl, o.curl),
                    Mth.m_14179_(t, side, o.side), Mth.m_14179_(t, stretch, o.stretch),
                    Mth.m_14179_(t, wave, o.wave));
        }
    }

    /** Right limb + literal left limb (null = mirror the right). */
    private record Key(float tick, Shape right, Shape left) {
        /**
         * Side 0 is the right limb. Any other side returns the explicit left shape, or the right
         * shape mirrored when left is null.
         */
        Shape of(int side) { return side == 0 ? right : (left != null ? left : right.mirror()); }
    }

    /** The rest pose of the right limb. */
    static final Shape REST = new Shape(170f, 0f, -10f, 5f, -24f, 1.0f, 1.0f);

    /** Ticks over which a new action eases in from the limbs' last pose. */
    private static final float BLEND = 5f;

    /**
     * Indexed by action number. Slots 16 to 29 and 36 to 39 stay null, and shapeAt() sends them to
     * action 0. Every filled timeline is non-empty and listed in rising tick order, which the
     * lookup relies on.
     */
    private static final Key[][] KEYS = new Key[40][];
    /** Actions whose timeline is interpolated linearly instead of with smoothstep. */
    private static final boolean[] STEADY = new boolean[40];

    static {
        // A single key, so shapeAt() returns REST for any age.
        KEYS[0] = new Key[]{k(0, REST)};
        // Stretch shared by both keys of the held lash, at ticks 14 and 21.
        float lashStretch = 2.6508875f;
        Shape justScar = s(242f, 25f, -2f, 0f, 0f, lashStretch, 0f);
        // Keys with REST.mirror() as their left pin the left limb at rest while the right one
        // moves. The keys at 0 and 36 have no left, so both limbs show the mirrored rest pose
        // there.
        KEYS[1] = new Key[]{k(0, REST),
                k(6, s(130f, 0f, -24f, 30f, -3f, 1.0f, 0.5f), REST.mirror()),
                k(12, s(118f, 0f, -30f, 34f, -4f, 1.0f, 0.3f), REST.mirror()),
                k(14, justScar, REST.mirror()),
                k(21, justScar, REST.mirror()), // the lash is held
                k(28, s(140f, 0f, -20f, 18f, -10f, 1.2f, 0.6f), REST.mirror()),
                k(36, REST)};
        Shape out = s(147f, 0f, -88f, 0f, -3f, 1.6f, 0.25f);
        // Two equal keys at ticks 14 and 40 hold 'out' unchanged for 26 ticks.
        KEYS[2] = new Key[]{k(0, REST), k(10, s(150f, 0f, -60f, 8f, -6f, 1.3f, 0.3f)),
                k(14, out), k(40, out),
                k(48, s(160f, 0f, -30f, 10f, -14f, 1.1f, 0.6f)), k(54, REST)};
        Shape tense = s(140f, 0f, -22f, 8f, -10f, 1.0f, 0.3f);
        // The timeline ends at tick 12, so 'tense' is held for any later age. Action 4 starts from
        // the same shape, so moving from 3 to 4 blends between matching poses.
        KEYS[3] = new Key[]{k(0, REST), k(12, tense)};
        KEYS[4] = new Key[]{k(0, tense), k(8, s(170f, 0f, -26f, 6f, -6f, 1.1f, 0.2f)),
                k(14, s(250f, 0f, -30f, 4f, 0f, 1.2f, 0f))};
        Shape slap = s(272f, 40f, 0f, -4f, 0f, 1.3f, 0f);
        // Starts already at 'slap' with no wind-up key. The BLEND ease in pose() is what carries
        // the limbs there from their previous pose.
        KEYS[5] = new Key[]{k(0, slap), k(12, slap), k(26, REST)};
        Shape planted = s(5f, 0f, 30f, 0f, 0f, 1.0f, 0.0f);
        Shape stilt = s(5f, 0f, 26f, 0f, 0f, 2.2f, 0.15f);
        // Actions 6, 7 and 8 meet end to start on 'stilt', so chaining them needs only the short
        // blend and no jump.
        KEYS[6] = new Key[]{k(0, planted), k(16, stilt)};
        KEYS[7] = new Key[]{k(0, stilt), k(30, stilt)};
        KEYS[8] = new Key[]{k(0, stilt), k(6, s(5f, 0f, 40f, 0f, 0f, 1.0f, 0f))};
        KEYS[9] = new Key[]{k(0, s(270f, 35f, 0f, 4f, 0f, 1.0f, 0.2f)),
                k(12, s(220f, 20f, 0f, 10f, -10f, 1.0f, 0.5f)), k(28, REST)};
        Shape dig = s(268f, 0f, -6f, 3f, 0f, 1.15f, 0f);
        Shape hold = s(186f, 0f, 12f, 26f, 0f, 1.0f, 0.1f);
        KEYS[10] = new Key[]{k(0, REST), k(8, dig), k(11, dig), k(18, hold), k(24, hold)};
        KEYS[11] = new Key[]{k(0, hold),
                k(6, s(150f, 0f, 10f, 32f, 0f, 1.0f, 0f)),
                k(8, s(258f, 0f, 4f, 6f, 0f, 1.3f, 0f)),
                k(14, s(280f, 0f, -10f, 10f, -6f, 1.1f, 0.3f)),
                k(20, REST)};
        KEYS[12] = new Key[]{k(0, REST), k(22, REST),
                k(27, s(200f, 0f, -12f, 26f, 0f, 1.0f, 0.2f), REST.mirror()),
                k(31, s(267f, 0f, -6f, 2f, 0f, 1.55f, 0f), REST.mirror()),
                k(37, s(240f, 0f, -12f, 14f, -8f, 1.15f, 0.4f), REST.mirror()),
                k(44, REST)};
        // Both limbs sweep round in yaw, the left half a turn ahead of the right.
        KEYS[13] = new Key[]{k(0, REST),
                k(4, s(262f, 0f, 0f, 4f, 0f, 1.45f, 0.3f), s(262f, 180f, 0f, 4f, 0f, 1.45f, 0.3f)),
                k(8, s(262f, 90f, 0f, 4f, 0f, 1.45f, 0.3f), s(262f, 270f, 0f, 4f, 0f, 1.45f, 0.3f)),
                k(12, s(262f, 180f, 0f, 4f, 0f, 1.45f, 0.3f), s(262f, 360f, 0f, 4f, 0f, 1.45f, 0.3f)),
                k(16, s(262f, 270f, 0f, 4f, 0f, 1.45f, 0.3f), s(262f, 450f, 0f, 4f, 0f, 1.45f, 0.3f)),
                k(20, s(262f, 360f, 0f, 4f, 0f, 1.45f, 0.3f), s(262f, 540f, 0f, 4f, 0f, 1.45f, 0.3f)),
                k(24, s(262f, 450f, 0f, 4f, 0f, 1.45f, 0.3f), s(262f, 630f, 0f, 4f, 0f, 1.45f, 0.3f)),
                k(28, s(262f, 540f, 0f, 4f, 0f, 1.45f, 0.3f), s(262f, 720f, 0f, 4f, 0f, 1.45f, 0.3f)),
                k(34, s(200f, 540f, -30f, 16f, -10f, 1.1f, 0.6f), s(200f, 720f, 30f, 16f, 10f, 1.1f, 0.6f)),
                k(40, s(170f, 720f, -10f, 5f, -24f, 1.0f, 1.0f), s(170f, 720f, 10f, 5f, 24f, 1.0f, 1.0f))};
        STEADY[13] = true;  // constant spin speed, no easing between beats
        // Identical to REST except wave 1.6, so only the undulation grows over 30 ticks.
        KEYS[14] = new Key[]{k(0, REST), k(30, s(170f, 0f, -10f, 5f, -24f, 1.0f, 1.6f))};
        KEYS[15] = new Key[]{k(0, REST), k(4, s(130f, 0f, -45f, 22f, -18f, 1.0f, 2.0f)),
                k(16, s(150f, 0f, -30f, 12f, -20f, 1.0f, 1.5f)), k(28, REST)};
        Shape coil = s(128f, -10f, -34f, 32f, -4f, 1.0f, 0.4f);
        Shape flick = s(246f, 32f, -6f, -4f, 2f, 1.55f, 0f);
        Shape through = s(262f, 52f, 4f, 2f, 4f, 1.4f, 0.1f);
        // Actions 30 and 31 are the same strike on opposite limbs. 31 keeps the right at REST and
        // gives the left the mirrored coil, flick and through shapes explicitly.
        KEYS[30] = new Key[]{k(0, REST, REST.mirror()),
                k(4, coil, REST.mirror()),
                k(6, flick, REST.mirror()),
                k(9, through, REST.mirror()),
                k(14, REST, REST.mirror())};
        KEYS[31] = new Key[]{k(0, REST, REST.mirror()),
                k(4, REST, coil.mirror()),
                k(6, REST, flick.mirror()),
                k(9, REST, through.mirror()),
                k(14, REST, REST.mirror())};
        Shape high = s(150f, 8f, -20f, 26f, -6f, 1.1f, 0.3f);
        Shape bothSlap = s(268f, 18f, 0f, 4f, 0f, 1.5f, 0f);
        KEYS[32] = new Key[]{k(0, REST), k(5, high), k(7, bothSlap),
                k(11, s(258f, 14f, -4f, 10f, -4f, 1.3f, 0.2f)), k(16, REST)};
        Shape held = s(150f, 0f, -62f, 8f, -6f, 1.3f, 0.5f);
        KEYS[33] = new Key[]{k(0, REST), k(6, held), k(40, held)};
        Shape trail = s(150f, 0f, -22f, 10f, -10f, 1.0f, 0.4f);
        KEYS[34] = new Key[]{k(0, REST), k(3, trail), k(8, trail), k(12, REST)};
        Shape plant = s(5f, 0f, 30f, 0f, 0f, 1.0f, 0f);
        Shape lift = s(5f, 0f, 24f, 0f, 0f, 1.7f, 0.1f);
        Shape landSlap = s(-88f, 40f, 0f, -4f, 0f, 1.3f, 0f);
        KEYS[35] = new Key[]{k(0, REST), k(2, plant), k(5, lift), k(8, landSlap), k(14, REST)};
    }

    private static Shape s(float pitch, float yaw, float roll, float curl, float side, float stretch, float wave) {
        return new Shape(pitch, yaw, roll, curl, side, stretch, wave);
    }

    /**
     * A single-shape key: left is null, so Key.of mirrors the right shape for the left limb.
     */
    private static Key k(float tick, Shape right) { return new Key(tick, right, null); }
    private static Key k(float tick, Shape right, Shape left) { return new Key(tick, right, left); }

    /** Per-body easing state: the limb pose an action is blending away from. */
    private static final class State {
        /**
         * MIN_VALUE marks a state that has not yet seen an action. pose() treats it as first
         * contact and sets no blend source.
         */
        int serial = Integer.MIN_VALUE;
        /**
         * Null until the first action change after first contact. While null, pose() uses the
         * timeline directly.
         */
        Shape fromR, fromL;
        /**
         * The last shapes written by pose(), starting at rest for each limb.
         */
        Shape lastR = REST, lastL = REST.mirror();
    }

    /**
     * Weak keys let a body's state be dropped once the entity itself is no longer referenced
     * elsewhere.
     */
    private static final Map<MonkFromTheSeaEntity, State> STATES = new WeakHashMap<>();

    /** Poses both tentacles for the body's current action. */
    static void pose(ModelPart[][] tentacles, MonkFromTheSeaEntity hoarfrost, float partialTick, float time) {
        State state = STATES.computeIfAbsent(hoarfrost, h -> new State());

        // Entering a new action: latch the limbs' last pose so the new shape eases in
        // from where the body actually is.
        int serial = hoarfrost.getActionSerial();
        if (serial != state.serial) {
            if (state.serial != Integer.MIN_VALUE) { // nothing to blend from on first contact
                state.fromR = state.lastR;
                state.fromL = state.lastL;
            }
            state.serial = serial;
        }

        int action = hoarfrost.getAction();
        // Age within the current action, including the frame fraction. It drives both the timeline
        // lookup and the blend below.
        float actionAge = hoarfrost.actionAge(partialTick);

        // Target shapes from the action's timeline.
        Shape targetR = shapeAt(action, actionAge, 0);
        Shape targetL = shapeAt(action, actionAge, 1);
        Shape right;
        Shape left;
        // Blends only during the first BLEND ticks of an action. At age 2.5, t is 0.5 and
        // smoothstep leaves it at 0.5; at age 1, t is 0.2 and becomes 0.104. fromL is always set
        // together with fromR, so checking one covers both.
        if (state.fromR != null && actionAge < BLEND) {
            float t = actionAge / BLEND;
            t = t * t * (3f - 2f * t); // smoothstep: ease both in and out
            right = state.fromR.turnTo(targetR, t);
            left = state.fromL.turnTo(targetL, t);
        } else {
            right = targetR;
            left = targetL;
        }
        // Stored after blending, so an action change in mid-blend latches the pose actually shown
        // rather than the timeline target.
        state.lastR = right;
        state.lastL = left;

        apply(tentacles[0], right, time, 0f);
        // The left limb adds 1.7 to its wave arguments, so the two limbs do not ripple in step.
        apply(tentacles[1], left, time, 1.7f);
    }

    static Shape shapeAt(int action, float actionAge, int side) {
        // Negative, out-of-range or unset actions fall back to the rest timeline.
        Key[] timeline = action >= 0 && action < KEYS.length && KEYS[action] != null
                ? KEYS[action] : KEYS[0];
        // Ages at or before the first key, and single-key timelines, return the first key. Ages
        // past the last key fall through the loop and return the last key.
        if (actionAge <= timeline[0].tick || timeline.length == 1) return timeline[0].of(side);
        for (int i = 1; i < timeline.length; i++) {
            if (actionAge <= timeline[i].tick) {
                // Local progress between the two bracketing keys, with a 0.01 floor so two keys on
                // the same tick do not divide by zero. For example, action 2 at age 11 sits
                // between keys 10 and 14, so t is 0.25, which smoothstep turns into 0.15625.
                float t = (actionAge - timeline[i - 1].tick)
                        / Math.max(0.01f, timeline[i].tick - timeline[i - 1].tick);
                // Negative actions never get here, because their fallback timeline has a single
                // key and returns above.
                if (action >= STEADY.length || !STEADY[action]) t = t * t * (3f - 2f * t);
                // Uses lerp rather than turnTo, so yaw travels the raw difference. This is what
                // lets action 13 climb through 720 degrees in even steps.
                return timeline[i - 1].of(side).lerp(timeline[i].of(side), t);
            }
        }
        return timeline[timeline.length - 1].of(side);
    }

    private static void apply(ModelPart[] limb, Shape shape, float time, float phase) {
        limb[0].f_104203_ = shape.pitch * Mth.f_14174_;
        limb[0].f_104204_ = shape.yaw * Mth.f_14174_;
        limb[0].f_104205_ = shape.roll * Mth.f_14174_;
        limb[0].f_233554_ = shape.stretch; // stretch on the base segment alone
        // Segments after the first ignore the shape's pitch, yaw and roll. Their yaw is reset to 0
        // on every call, so no earlier value lingers.
        for (int i = 1; i < limb.length; i++) {
            // travelling wave along the segments, scaled by the shape's wave
            float crawl = shape.wave;
            // Ripple is scaled by 4 and coil by 2.5, both times wave, and the i-based offset
            // shifts the phase along the limb. A wave of 0 leaves each segment exactly at curl and
            // side.
            float ripple = Mth.m_14031_(time * 0.17f + i * 0.75f + phase) * 4f * crawl;
            float coil = Mth.m_14089_(time * 0.13f + i * 0.9f + phase) * 2.5f * crawl;
            limb[i].f_104203_ = (shape.curl + ripple) * Mth.f_14174_;
            limb[i].f_104205_ = (shape.side + coil) * Mth.f_14174_;
            limb[i].f_104204_ = 0f;
        }
    }

}
