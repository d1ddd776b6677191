// Stand-in of another mod (com.gametechbc.traveloptics.entity.mobs.zaevorath_boss.ZaevorathBossEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.gametechbc.traveloptics.entity.mobs.zaevorath_boss;

public class ZaevorathBossEntity {
    public enum Phase {
        HOLD, SWEEP, THRUST, TWIRL;
    }
    public static class ShieldElement {
    }
}
