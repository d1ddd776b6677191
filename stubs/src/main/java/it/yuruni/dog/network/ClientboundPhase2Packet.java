// Stand-in of another mod (it.yuruni.dog.network.ClientboundPhase2Packet), for building and running the mod without the real product: only what the Wukong mod uses.
package it.yuruni.dog.network;

public record ClientboundPhase2Packet(int kind, double x, double y, double z) {
}
