// Stand-in of another mod (com.gametechbc.traveloptics.api.particle.ParticleDirection), for building and running the mod without the real product: only what the Wukong mod uses.
package com.gametechbc.traveloptics.api.particle;

public enum ParticleDirection {
    OUTWARD, INWARD, UPWARD
}
