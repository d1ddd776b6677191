// Stand-in of another mod (com.gametechbc.traveloptics.network.ClientboundSpawnChargingTrailParticle), for building and running the mod without the real product: only what the Wukong mod uses.
package com.gametechbc.traveloptics.network;

/**
 * Holds the fields only; a real Forge packet also encodes, decodes and handles itself.
 */
public record ClientboundSpawnChargingTrailParticle(float r, float g, float b, int lifetime, boolean glow, boolean fade, float scale,
                                                    boolean inward, double fromX, double fromY, double fromZ, double toX, double toY, double toZ) {
}
