/*
 * Holds keyframed grip-point tracks for the right and left hands, one pair per action index from 1
 * to 23, built once in the static block. targets is the entry point and fills a six-double array.
 * A dormant pose wins first. An action with no track (0 or out of range) gets a procedural stance
 * with breathing and walk sway. Any other action samples both tracks at the given age with
 * Catmull-Rom, swapping hands and negating x when a one-handed action is played on side 1. Many
 * left tracks are built by mirrorTrack from the right ones. oneHanded and blendTicks are plain
 * lookups by action number.
 */
package com.elneren.wukong.boss.flintchief;

/**
 * Keyframe grip-point tracks for the Flint Chief's two arms, indexed by action. Poses are
 * points (left, up, forward) for each grip, not rotations.
 */
public final class FlintChiefMotion {
    private FlintChiefMotion() {}

    // ── Anchor poses (grip points), up = +Y, forward = +Z ──────────────

    /** Right-hand resting grip; the left one is its mirror. */
    public static final double[] STANCE = { -3.0, 0.4, 3.0 };

    // Slam: hammer raised, then planted ahead.
    static final double[] RAISED = {-1.9, 8.3, 1.5};
    static final double[] SLAMMED = {-1.4, 0.25, 4.3};
    // Two-handed slam variant.
    static final double[] D_RAISED = {-1.9, 8.0, 1.3};
    static final double[] D_SLAMMED = {-1.5, 0.25, 4.2};
    // Wind-up before the sweep.
    static final double[] WIND = {-4.8, 1.4, 1.0};
    // Other hand held clear of the sweep.
    static final double[] OUT_OF_WAY = {3.2, 1.8, 1.8};
    /** Arms sunk low while dormant. */
    public static final double[] SUNK = {-2.9, -1.6, 2.0};

    // ── Tracks ──────────────────────────────────────────────────────────────────────

    private static final Track[] RIGHT = new Track[24];
    private static final Track[] LEFT = new Track[24];

    private static final class Track {
        final float[] times;
        final double[][] points;

        /**
         * Keys must alternate a Number and a double[]. Integer division drops a trailing odd key.
         * Times are expected to ascend. Points are stored by reference, so shared constants such
         * as SLAMMED are held, not copied.
         */
        Track(Object... keys) { // (tick, point, tick, point, …) flattened
            int n = keys.length / 2;
            this.times = new float[n];
            this.points = new double[n][];
            for (int i = 0; i < n; i++) {
                this.times[i] = ((Number) keys[i * 2]).floatValue();
                this.points[i] = (double[]) keys[i * 2 + 1];
            }
        }

        /** Catmull-Rom sample, clamped to the first and last keys. */
        void sample(float t, double[] out, int at) {
            int n = this.times.length;
            if (t <= this.times[0] || n == 1) { copy(this.points[0], out, at); return; }
            if (t >= this.times[n - 1]) { copy(this.points[n - 1], out, at); return; }
            int i = 0;
            while (i < n - 2 && t > this.times[i + 1]) i++;
            // The 1e-4 floor keeps two keys with the same time from dividing by zero.
            float f = (t - this.times[i]) / Math.max(1.0E-4F, this.times[i + 1] - this.times[i]);
            // At the first and last segments the missing outer neighbour is replaced by the end
            // key itself. Example: RIGHT[3] at t = 14 finds i = 1 and f = (14 − 3) / 23 ≈ 0.478,
            // with p0 = points[0], p1 = p2 = SLAMMED and p3 = points[3].
            double[] p0 = this.points[Math.max(0, i - 1)];
            double[] p1 = this.points[i];
            double[] p2 = this.points[i + 1];
            double[] p3 = this.points[Math.min(n - 1, i + 2)];
            for (int k = 0; k < 3; k++) {
                out[at + k] = catmull(p0[k], p1[k], p2[k], p3[k], f);
            }
        }
    }

    /**
     * Uniform Catmull-Rom: t = 0 returns b and t = 1 returns c, so sampled paths pass through
     * every key.
     */
    private static double catmull(double a, double b, double c, double d, double t) {
        double t2 = t * t, t3 = t2 * t;
        return 0.5 * ((2.0 * b) + (-a + c) * t + (2.0 * a - 5.0 * b + 4.0 * c - d) * t2
                + (-a + 3.0 * b - 3.0 * c + d) * t3);
    }

    private static void copy(double[] p, double[] out, int at) {
        out[at] = p[0];
        out[at + 1] = p[1];
        out[at + 2] = p[2];
    }

    static double[] p(double left, double up, double forward) { return new double[] { left, up, forward }; }
    /**
     * Negates only the left coordinate in a new array; up and forward are kept.
     */
    static double[] m(double[] r) { return new double[] { -r[0], r[1], r[2] }; }

    /**
     * Keeps the key times and mirrors each point, giving the other hand the same timing.
     */
    private static Track mirrorTrack(Track track) {
        Object[] keys = new Object[track.times.length * 2];
        for (int i = 0; i < track.times.length; i++) {
            keys[i * 2] = track.times[i];
            keys[i * 2 + 1] = m(track.points[i]);
        }
        return new Track(keys);
    }

    // Per-action tracks; action 0 has none and is posed procedurally in targets.
    static {
        double[] s = STANCE;
        double[] ls = m(STANCE);

        // The first key holds SUNK until tick 16. That is the same right-hand point the dormant
        // branch writes, and the mirrored LEFT[1] starts at m(SUNK) to match.
        RIGHT[1] = new Track(0, SUNK, 16, SUNK, 30, p(-3.1, 0.3, 2.4), 44, p(-3.0, 0.4, 2.8), 52, s,
                60, p(-2.1, 7.8, 1.9), 70, p(-2.0, 8.2, 1.7), 78, p(-2.6, 3.0, 2.8), 84, s);
        LEFT[1] = mirrorTrack(RIGHT[1]);
        // The last key here equals the first key of RIGHT[3], and LEFT[2] ends where LEFT[3]
        // starts. Pairs 4→5, 6→7, 7→8, 11→12, 14→15→16, 18→19 and 21→22→23 are chained the same
        // way.
        RIGHT[2] = new Track(0, s, 8, p(-2.6, 3.6, 2.6), 16, RAISED, 26, p(-1.8, 8.6, 1.3));
        LEFT[2] = new Track(0, ls, 10, p(3.2, 0.4, 2.8));
        RIGHT[3] = new Track(0, p(-1.8, 8.6, 1.3), 3, SLAMMED, 26, SLAMMED,
                32, p(-2.2, 1.6, 3.6), 38, s);
        LEFT[3] = new Track(0, p(3.2, 0.4, 2.8), 38, ls);
        RIGHT[4] = new Track(0, s, 10, p(-2.6, 3.8, 2.4), 20, D_RAISED, 30, p(-1.8, 8.4, 1.1));
        LEFT[4] = mirrorTrack(RIGHT[4]);
        RIGHT[5] = new Track(0, p(-1.8, 8.4, 1.1), 3, D_SLAMMED, 30, D_SLAMMED,
                36, p(-2.2, 1.6, 3.6), 42, s);
        LEFT[5] = mirrorTrack(RIGHT[5]);
        RIGHT[6] = new Track(0, s, 10, p(-3.8, 1.2, 2.2), 22, WIND);
        LEFT[6] = new Track(0, ls, 12, OUT_OF_WAY, 22, OUT_OF_WAY);
        RIGHT[7] = new Track(0, WIND, 2, p(-4.2, 0.5, 2.8), 5, p(-2.6, 0.4, 4.4), 7, p(0.0, 0.4, 4.8),
                9, p(2.6, 0.5, 4.0), 11, p(4.0, 0.8, 2.4), 14, p(4.2, 1.6, 1.6), 26, p(4.0, 1.8, 1.6));
        LEFT[7] = new Track(0, OUT_OF_WAY, 14, p(3.4, 2.4, 1.0), 26, p(3.3, 2.6, 0.8));
        RIGHT[8] = new Track(0, p(4.0, 1.8, 1.6), 5, p(4.6, 1.4, 1.0), 6, p(4.2, 0.5, 2.6), 9, p(2.2, 0.4, 4.4),
                11, p(-0.4, 0.4, 4.8), 13, p(-2.8, 0.5, 4.0), 16, p(-4.2, 0.9, 2.2), 20, p(-4.2, 1.6, 1.6), 30, s);
        LEFT[8] = new Track(0, p(3.3, 2.6, 0.8), 18, p(3.2, 1.8, 1.6), 30, ls);
        RIGHT[9] = new Track(0, s, 4, p(-3.2, 3.4, 1.6), 14, p(-3.0, 2.0, 2.2), 26, s);
        LEFT[9] = new Track(0, ls, 6, p(3.4, 0.6, 2.6), 26, ls);
        RIGHT[10] = new Track(0, SLAMMED, 6, p(-2.6, 3.6, 2.4), 12, p(-2.2, 7.6, 0.6), 15, p(-1.8, 6.6, 3.4),
                19, p(-2.0, 3.2, 3.6), 28, s);
        // Two equal keys: the left hand stays at its stance for the whole action.
        LEFT[10] = new Track(0, ls, 28, ls);
        RIGHT[11] = new Track(0, s, 10, p(-3.4, 0.4, 2.6), 20, p(-3.7, 1.0, 2.0));
        LEFT[11] = mirrorTrack(RIGHT[11]);
        RIGHT[12] = new Track(0, p(-3.7, 1.0, 2.0), 6, p(-2.2, 7.6, 1.6), 12, p(-2.0, 6.8, 2.6), 16, p(-1.6, 2.0, 4.0));
        LEFT[12] = mirrorTrack(RIGHT[12]);
        RIGHT[13] = new Track(0, p(-1.6, 0.25, 4.2), 18, p(-1.6, 0.25, 4.2), 26, p(-2.4, 1.4, 3.6), 34, s);
        LEFT[13] = mirrorTrack(RIGHT[13]);
        RIGHT[14] = new Track(0, s, 5, p(-2.8, 3.0, 2.8), 8, p(-2.8, 0.25, 3.6),
                13, p(-2.8, 0.5, 3.0), 20, p(-2.6, 0.4, 2.4));
        LEFT[14] = mirrorTrack(RIGHT[14]);
        RIGHT[15] = new Track(0, p(-2.6, 0.4, 2.4), 4, p(-2.4, 0.3, 3.2), 14, p(-2.4, 0.3, 3.4));
        LEFT[15] = mirrorTrack(RIGHT[15]);
        RIGHT[16] = new Track(0, p(-2.4, 0.3, 3.4), 14, p(-2.6, 0.6, 3.2), 28, s);
        LEFT[16] = mirrorTrack(RIGHT[16]);
        RIGHT[17] = new Track(0, s, 8, p(-3.3, 0.5, 2.6), 16, p(-3.2, 0.6, 2.8), 30, s);
        LEFT[17] = mirrorTrack(RIGHT[17]);
        RIGHT[18] = new Track(0, s, 8, p(-3.3, 0.4, 3.4));
        LEFT[18] = mirrorTrack(RIGHT[18]);
        RIGHT[19] = new Track(0, p(-3.3, 0.4, 3.4), 6, p(-2.8, 2.6, 2.6), 14, p(-3.0, 0.8, 2.8));
        LEFT[19] = mirrorTrack(RIGHT[19]);
        RIGHT[20] = new Track(0, p(-3.2, 0.3, 3.0), 16, s);
        LEFT[20] = mirrorTrack(RIGHT[20]);
        RIGHT[21] = new Track(0, s, 8, p(-1.6, 1.6, 3.6), 16, p(-1.0, 0.3, 3.8));
        LEFT[21] = new Track(0, ls, 8, p(2.8, 2.6, 1.6), 16, p(2.6, 2.8, 1.4));
        RIGHT[22] = new Track(0, p(-1.0, 0.3, 3.8), 14, p(-1.0, 0.3, 3.0));
        LEFT[22] = new Track(0, p(2.6, 2.8, 1.4), 14, p(2.6, 2.4, 1.6));
        RIGHT[23] = new Track(0, p(-1.0, 0.3, 3.0), 10, p(-2.4, 4.2, 1.8),
                14, p(-2.8, 0.4, 2.6), 26, p(-2.8, 0.4, 2.6),
                36, s);
        LEFT[23] = new Track(0, p(2.6, 2.4, 1.6), 10, p(2.6, 4.4, 1.4),
                14, p(2.9, 0.6, 2.4), 26, p(2.9, 0.6, 2.4),
                36, ls);
    }

    /** Writes the grip targets for this action and age into six doubles: right x,y,z then
     *  left x,y,z. With side 1, one-handed actions are played mirrored. */
    public static void targets(int action, float age, int side, float walk, float walkSpeed,
                               float time, boolean dormant, double[] out) {
        // Dormant ignores action, age and side entirely.
        if (dormant) {
            copy(SUNK, out, 0);
            copy(m(SUNK), out, 3);
            return;
        }
        // Any action outside 1 to 23 gives null here and takes the procedural branch.
        Track right = action > 0 && action < 24 ? RIGHT[action] : null;
        Track left = action > 0 && action < 24 ? LEFT[action] : null;
        if (right == null) {
            copy(STANCE, out, 0);
            copy(m(STANCE), out, 3);
            // Idle breathing plus walk sway: alternating lifts and fore-aft swing, scaled by pace.
            double breathe = Math.sin(time * 0.07) * 0.07;
            out[1] += breathe;
            out[4] += breathe;
            // Pace is capped at 1. walkSpeed 0.3 gives 0.48, and any speed from 0.625 up gives
            // full sway.
            double intensity = Math.min(1.0, walkSpeed * 1.6);
            if (intensity > 0.01) {
                double p = walk * 0.55;
                // The right hand lifts only while sin(p) > 0 and the left only while it is
                // negative, so the lifts alternate. The fore-aft swings have opposite signs.
                out[1] += Math.max(0.0, Math.sin(p)) * 0.9 * intensity;
                out[2] += Math.cos(p) * 0.7 * intensity;
                out[4] += Math.max(0.0, -Math.sin(p)) * 0.9 * intensity;
                out[5] -= Math.cos(p) * 0.7 * intensity;
            }
            return;
        }
        // Side 1 mirrors only actions listed in oneHanded; two-handed actions always play as
        // authored.
        boolean mirrored = side == 1 && FlintChiefMotion.oneHanded(action);
        if (!mirrored) {
            right.sample(age, out, 0);
            left.sample(age, out, 3);
            return;
        }
        // A scratch array is needed because each hand takes the other hand's sample. Writing into
        // out directly would overwrite values before they are read. Example: a right sample with x
        // = −3.0 becomes the left hand's x = 3.0.
        double[] scratch = new double[6];
        right.sample(age, scratch, 0);
        left.sample(age, scratch, 3);
        out[0] = -scratch[3];
        out[1] = scratch[4];
        out[2] = scratch[5];
        out[3] = -scratch[0];
        out[4] = scratch[1];
        out[5] = scratch[2];
    }

    /** True for actions led by one hand; these may be played mirrored. */
    public static boolean oneHanded(int action) {
        // These are the actions whose left and right tracks are authored separately rather than
        // built by mirrorTrack.
        switch (action) {
            case 2:
            case 3:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 21:
            case 22:
            case 23:
                return true;
            default:
                return false;
        }
    }

    /** Ticks to blend into an action: 1 (a snap) for the listed actions, otherwise 12 when
     *  coming out of action 7 or 8 and 6 for the rest. */
    public static float blendTicks(int action, int previous) {
        // blendTicks(6, 7) returns 12, blendTicks(7, 6) returns 1, and blendTicks(9, 0) returns 6.
        // Listed actions snap even when coming out of 7 or 8.
        switch (action) {
            case 3:
            case 5:
            case 7:
            case 8:
            case 12:
            case 13:
            case 15:
            case 19:
            case 20:
            case 22:
            case 23:
                return 1.0F;
            default:
                if (previous == 7 || previous == 8) {
                    return 12.0F;
                }
                return 6.0F;
        }
    }
}
