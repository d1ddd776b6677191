// Stand-in of another mod (com.github.alexthe666.iceandfire.IafConfig), for building and running the mod without the real product: only what the Wukong mod uses.
package com.github.alexthe666.iceandfire;

public class IafConfig {
    public static boolean canDragonsHealFromBiting = true;
    public static double cockatriceChickenSearchLength = 32.0;
    public static double cyclopsBiteStrength = 40.0;
    public static boolean cyclopsGriefing = true;
    public static int myrmexPregnantTicks = 2500;
    public static boolean pixiesStealItems = true;
    public static boolean seaSerpentGriefing = true;
    public static int sirenMaxSingTime = 12000;
    public static int sirenTimeBetweenSongs = 2000;
}
