// Stand-in of another mod (it.yuruni.dog.network.ClientboundPhase2Packet), for building and running the mod without the real product: a shell, filled as the mod needs.
package it.yuruni.dog.network;

public class ClientboundPhase2Packet {
}
