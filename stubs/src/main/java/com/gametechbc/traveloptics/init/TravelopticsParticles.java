// Stand-in of another mod (com.gametechbc.traveloptics.init.TravelopticsParticles), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.gametechbc.traveloptics.init;

public class TravelopticsParticles {
}
