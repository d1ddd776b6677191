// Stand-in of another mod (com.gametechbc.traveloptics.util.TravelopticsColors), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.gametechbc.traveloptics.util;

public class TravelopticsColors {
    public static int rgbToARGB(int rgb, float alpha) {
        return ((int) (alpha * 255.0F) & 0xFF) << 24 | (rgb & 0xFFFFFF);
    }
}
