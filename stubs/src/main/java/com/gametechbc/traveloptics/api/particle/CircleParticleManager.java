// Stand-in of another mod (com.gametechbc.traveloptics.api.particle.CircleParticleManager), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.gametechbc.traveloptics.api.particle;

public class CircleParticleManager {
}
