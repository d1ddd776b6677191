// Stand-in of another mod (com.gametechbc.traveloptics.particle.animated_star.AnimatedStarLunaParticleOptions), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.gametechbc.traveloptics.particle.animated_star;

public class AnimatedStarLunaParticleOptions {
}
