// Stand-in of another mod (com.github.L_Ender.cataclysm.client.particle.RingParticle), for building and running the mod without the real product: only what the Wukong mod uses.
package com.github.L_Ender.cataclysm.client.particle;

/**
 * The real class is a rendered particle; here only the enum exists.
 */
public class RingParticle {
    public enum EnumRingBehavior {
        SHRINK, GROW, CONSTANT, GROW_THEN_SHRINK
    }
}
