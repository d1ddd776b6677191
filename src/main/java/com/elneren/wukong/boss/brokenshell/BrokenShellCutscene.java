package com.elneren.wukong.boss.brokenshell;

/** The emergence timeline, in ticks. */
public final class BrokenShellCutscene {
    /**
     * Holder for constants and pure timing functions; never instantiated.
     */
    private BrokenShellCutscene() {
    }

    /** Total length of the intro. */
    public static final int LENGTH = 800;

    /** The burst's flash. */
    public static final int FLASH_TICK = 152;
    /** The tick the staff reaches the boss's hand. */
    public static final int CATCH_TICK = 428;
    /** The tick the boss is back down and plants his foot. */
    public static final int PLANT_TICK = 660;
    /**
     * The letterbox bars and title card are timed separately from the beats: bars span 470..770,
     * the title 490..540.
     */
    public static final int BARS_IN = 470;
    public static final int BARS_OUT = 770;
    public static final int TITLE_IN = 490;
    public static final int TITLE_OUT = 540;
    /** Peak height of the rise, in blocks. */
    public static final double RISE_HEIGHT = 3.0;
    /** Peak forward lean, in degrees. */
    public static final float LEAN = 24.0F;
    public static final double LEAN_PIVOT = 1.5;

    /** Named spans of the timeline; readable everywhere instead of magic ints. */
    public enum Beat {
        SHELL(0), SEEP(80), BURST(120), STORM(160),
        RISE(240), STAFF(340), CATCH(420), GLOW(440),
        TITLE(480), REVEAL(560), STAND(720);

        public final int start;

        Beat(int start) {
            this.start = start;
        }

        public int end() {
            Beat[] all = values();
            // STAND has no successor, so it runs to LENGTH (720..800).
            return ordinal() + 1 < all.length ? all[ordinal() + 1].start : LENGTH;
        }
    }

    /**
     * Ticks below 0 fall to SHELL. Ticks at or past LENGTH stay in STAND.
     */
    public static Beat beatAt(int tick) {
        Beat current = Beat.SHELL;
        for (Beat beat : Beat.values()) {
            if (tick >= beat.start) current = beat;
        }
        return current;
    }

    /** Progress through the current beat, 0..1. */
    public static float progress(int tick) {
        Beat beat = beatAt(tick);
        // Clamped to 1 so a zero-width beat cannot divide by zero.
        int span = Math.max(1, beat.end() - beat.start);
        // Example: tick 500 is in TITLE (480..560), giving 20 / 80 = 0.25.
        return Math.min(1.0F, Math.max(0.0F, (float) (tick - beat.start) / span));
    }

    /** The boss's height offset at this moment of the intro: eases up during the rise, drops back during the reveal. */
    public static double rise(float tick) {
        // Eases from 0 to 1 over 240..340. At tick 290 this is smooth(0.5) = 0.5, a height of 1.5.
        float up = smooth((tick - Beat.RISE.start) / (float) (Beat.STAFF.start - Beat.RISE.start));
        // Cubic fall over 560..660. Both terms are 1 from 660 on, so the height is back to 0.
        float u = Math.min(1.0F, Math.max(0.0F, (tick - Beat.REVEAL.start) / (float) (PLANT_TICK - Beat.REVEAL.start)));
        float down = u * u * u;
        return RISE_HEIGHT * (up - down);
    }

    /** Forward lean in degrees: eases in before the rise, holds, then straightens before the staff beat. */
    public static float lean(float tick) {
        // Lean eases in over 200..240, holds to 300, then eases out to 0 by 340.
        float from = Beat.STORM.start + 40.0F;
        if (tick < from) return 0.0F;
        if (tick < Beat.RISE.start) return LEAN * smooth((tick - from) / (Beat.RISE.start - from));
        float until = Beat.RISE.start + 60.0F;
        if (tick < until) return LEAN;
        if (tick < Beat.STAFF.start) {
            return LEAN * (1.0F - smooth((tick - until) / (Beat.STAFF.start - until)));
        }
        return 0.0F;
    }

    /**
     * Smoothstep: clamped to 0..1, flat at both ends, smooth(0.5) = 0.5.
     */
    private static float smooth(float t) {
        t = Math.min(1.0F, Math.max(0.0F, t));
        return t * t * (3.0F - 2.0F * t);
    }
}
