// Stand-in of another mod (com.gametechbc.traveloptics.entity.mobs.nightwarden_boss.NightwardenAttackGoal), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.gametechbc.traveloptics.entity.mobs.nightwarden_boss;

public class NightwardenAttackGoal {
    public static class AttackType {
    }
}
