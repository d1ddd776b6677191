// Stand-in of another mod (com.gametechbc.traveloptics.entity.mobs.zaevorath_boss.ZaevorathAttackGoal), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.gametechbc.traveloptics.entity.mobs.zaevorath_boss;

public class ZaevorathAttackGoal {
    public static class AttackType {
    }
    public static class HitBoxConfig {
    }
    public static class MultiHitBoxConfig {
    }
}
