// Stand-in of another mod (com.gametechbc.traveloptics.util.TravelopticsImpactFramePresets), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.gametechbc.traveloptics.util;

public class TravelopticsImpactFramePresets {
    public static final int ENDER_SHADOWS = 0x1A0033;
    public static final int ENDER_TONES = 0x6500DC;
    public static final int FIRE_SHADOWS = 0x330A00;
    public static final int FIRE_TONES = 0xFF6A1A;
    public static final int NATURE_SHADOWS = 0x0A2A00;
    public static final int NATURE_TONES = 0x5DD84A;
    public static int[] sequence(int shadows, int tones) {
        return new int[]{shadows, tones, shadows, tones, shadows};
    }
    public static int[] sequenceShorter(int shadows, int tones) {
        return new int[]{shadows, tones, shadows};
    }
}
