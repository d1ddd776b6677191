package com.elneren.wukong.boss.fengtail;

/**
 * Pure-math body motion of Feng Tail: each pose is {@code {bob, pitch, roll}}, an upward offset
 * plus a pitch and a roll in degrees, computed from the current action and its age.
 */
public final class FengTailMotion {

    /** {@code {bob, pitch, roll}} at rest. */
    public static final float[] REST = { 0, 0, 0 };

    /** Bob and pitch of the tired, slumped pose. */
    static final float TIRED_BOB = -0.35f;
    static final float TIRED_PITCH = -3.0f;

    private FengTailMotion() {}

    /**
     * Raw pose for an action at the given age. {@code flight} is the length of a flight, used by
     * actions 2 and 7; it is never taken as shorter than 8.
     */
    public static float[] raw(int action, float age, int flight) {
        switch (action) {
            case 0: {
                return new float[] {
                    0.04f * sin(age * 0.1f), 0.6f * sin(age * 0.05f), 0,
                };
            }
            case 1: {
                float t = smooth(age / FengTailActions.LENGTH[1]);
                return new float[] { -0.7f * t, 3.0f * t, 0 };
            }
            case 2: case 7: {
                final boolean dangling = action == 7;
                // Floored at 8 so the 4-tick ease-in and the 4-tick fade-out never overlap; at 8
                // the ease-in ends at age 4, just as the fade-out begins.
                float length = Math.max(8f, flight);
                float p = clamp(age / length);
                // Eases out of the start pose over the first 4 ticks while the pitch sweeps along the flight.
                float w = smooth(age / 4);
                // At age 0 this matches the end of action 1, {-0.7, 3.0}; dangling matches the end
                // of action 6, {-0.6, 4.0}. Bob reaches 0 after 4 ticks, so it needs no fade-out.
                float bob   = (dangling ? -0.6f : -0.7f) * (1f - w);
                // Once eased in, the pitch sweeps from 14 down to -10 over the flight, or from 16
                // to -12 when dangling.
                float pitch = (dangling ? 4.0f  : 3.0f)  * (1f - w)
                        + w * ((dangling ? 16f : 14f) - (dangling ? 28f : 24f) * p);
                // The pitch and roll fade out over the last 4 ticks.
                float against = smooth((length - age) / 4);
                pitch *= against;
                float roll = dangling ? 12f * sin(age * 0.35f) * against : 3f * sin(age * 0.5f) * against;
                return new float[] { bob, pitch, roll };
            }
            case 3: {
                // The min stops the bump at 0 once past the action's length; without it the sine
                // would go negative.
                float s = sin(Math.min(1f, age / FengTailActions.LENGTH[3]) * (float) Math.PI);
                return new float[] { -0.8f * s, -6.0f * s, 0 };
            }
            case 4: {
                return new float[] { 0, 1.5f * sin(age * 0.25f), 1.5f * sin(age * 0.4f) };
            }
            case 5: {
                // Pitches up over the first 7 ticks, then eases back down for the rest of the action.
                float p = age < 7f
                        ? 12f * sin(age / 7f * (float) Math.PI * 0.5f)
                        : 12f * (1f - smooth((age - 7f) / (FengTailActions.LENGTH[5] - 7)));
                return new float[] { 0, p, 2f * sin(age * 0.8f) };
            }
            case 6: {
                float t = smooth(age / FengTailActions.LENGTH[6]);
                return new float[] { -0.6f * t, 4f * t, 6f * sin(age * 0.9f) * t };
            }
            case 8: {
                float s = sin(Math.min(1f, age / FengTailActions.LENGTH[8]) * (float) Math.PI);
                return new float[] { -1.0f * s, -10f * s, 8f * sin(age * 0.9f) * s };
            }
            case 9: {
                float s = sin(Math.min(1f, age / FengTailActions.LENGTH[9]) * (float) Math.PI);
                return new float[] { 0.2f * sin(age * 0.6f) * s, 10f * sin(age * 0.6f) * s,
                        9f * sin(age * 0.45f + 1f) * s };
            }
            case 10: {
                // Both branches give 28 at age 8; the pitch reaches 0 at age 14 whatever
                // LENGTH[10] is.
                float p = age < 8f
                        ? 28f * sin(age / 8f * (float) Math.PI * 0.5f)
                        : 28f * (1f - smooth((age - 8f) / 6f));
                float s = sin(Math.min(1f, age / FengTailActions.LENGTH[10]) * (float) Math.PI);
                return new float[] { 0, p, 10f * sin(age * 0.8f) * s };
            }
            case 11: {
                // Settles into the tired pose over 10 ticks; actions 12 and 13 sway around that
                // same pose.
                float t = smooth(age / 10f);
                return new float[] { TIRED_BOB * t + 0.08f * sin(age * 0.12f) * t, TIRED_PITCH * t, 0 };
            }
            case 12: {
                return new float[] { TIRED_BOB + 0.05f * sin(age * 0.7f), TIRED_PITCH + 1.5f * sin(age * 0.7f),
                        1.8f * sin(age * 1.3f) };
            }
            case 13: {
                return new float[] { TIRED_BOB + 0.04f * sin(age * 1.3f), TIRED_PITCH + 2.0f * sin(age * 1.1f),
                        2.5f * sin(age * 1.6f) };
            }
            // Returns the shared REST array, so callers must not write into a result.
            default: return REST;
        }
    }

    /** Eases from one pose to another over four units of age. */
    public static float[] blend(float[] a, float[] b, float age) {
        // Smoothstep: age 1 gives 0.15625, age 2 gives 0.5.
        float t = smooth(age / 4);
        // Returns b itself, not a copy.
        if (t >= 1) return b;
        return new float[] {a[0] + (b[0] - a[0]) * t, a[1] + (b[1] - a[1]) * t, a[2] + (b[2] - a[2]) * t};
    }

    /**
     * Applies the pose to a local-space offset: pitch first, then roll, then the bob.
     * Returns {@code {left, up, forward}}.
     */
    public static double[] apply(float[] pose, double left, double up, double forward) {
        double ry = Math.toRadians(pose[1]);
        double rx = Math.toRadians(pose[2]);
        // Pitch turns the forward/up plane; roll then turns left against the pitched up. Forward
        // is unchanged by roll.
        double fF = forward * Math.cos(ry) - up * Math.sin(ry);
        double fU = forward * Math.sin(ry) + up * Math.cos(ry);
        double fRr = left * Math.cos(rx) + fU * Math.sin(rx);
        double fU2 = -left * Math.sin(rx) + fU * Math.cos(rx);
        // The bob is added after both turns, so it always lifts straight up.
        return new double[] { fRr, fU2 + pose[0], fF };
    }

    static float sin(float x) { return (float) Math.sin(x); }
    static float clamp(float x) { return Math.max(0f, Math.min(1f, x)); }
    /**
     * 0 at or below 0, 1 at or above 1, flat at both ends; 0.5 maps to 0.5.
     */
    static float smooth(float x) { float s = clamp(x); return s * s * (3f - 2f * s); }
}
