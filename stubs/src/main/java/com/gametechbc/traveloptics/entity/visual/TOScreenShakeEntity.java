// Stand-in of another mod (com.gametechbc.traveloptics.entity.visual.TOScreenShakeEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.gametechbc.traveloptics.entity.visual;

public class TOScreenShakeEntity {
}
