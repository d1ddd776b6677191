// Stand-in of another mod (com.github.L_Ender.cataclysm.client.particle.Options.RingParticleOptions), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.github.L_Ender.cataclysm.client.particle.Options;

public class RingParticleOptions {
}
