// Stand-in of another mod (com.gametechbc.traveloptics.entity.projectiles.supernova.supermassive_black_hole.SupermassiveBlackHoleEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.gametechbc.traveloptics.entity.projectiles.supernova.supermassive_black_hole;

public class SupermassiveBlackHoleEntity {
}
