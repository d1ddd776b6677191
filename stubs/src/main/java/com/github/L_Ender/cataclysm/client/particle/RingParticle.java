// Stand-in of another mod (com.github.L_Ender.cataclysm.client.particle.RingParticle), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.github.L_Ender.cataclysm.client.particle;

public class RingParticle {
    public enum EnumRingBehavior {
        GROW;
    }
}
