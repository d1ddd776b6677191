// Stand-in of another mod (com.gametechbc.traveloptics.particle.jump_indicator.JumpIndicatorParticleOptions), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.gametechbc.traveloptics.particle.jump_indicator;

public class JumpIndicatorParticleOptions {
}
