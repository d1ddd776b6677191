// Stand-in of another mod (com.gametechbc.traveloptics.network.ForceLookAtPacket), for building and running the mod without the real product: only what the Wukong mod uses.
package com.gametechbc.traveloptics.network;

/** Turns a player to look at an entity, for a time or until released. */
public record ForceLookAtPacket(int entityId, boolean release, double duration) {
    public ForceLookAtPacket(int entityId, boolean release) {
        this(entityId, release, 0.0);
    }
}
