// Stand-in of another mod (com.gametechbc.traveloptics.entity.projectiles.supernova.dying_star.DyingStarEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.gametechbc.traveloptics.entity.projectiles.supernova.dying_star;

public class DyingStarEntity {
}
