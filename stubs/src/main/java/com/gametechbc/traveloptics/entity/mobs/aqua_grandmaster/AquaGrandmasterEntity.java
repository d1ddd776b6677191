// Stand-in of another mod (com.gametechbc.traveloptics.entity.mobs.aqua_grandmaster.AquaGrandmasterEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.gametechbc.traveloptics.entity.mobs.aqua_grandmaster;

public class AquaGrandmasterEntity {
}
