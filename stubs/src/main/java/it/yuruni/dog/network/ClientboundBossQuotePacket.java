// Stand-in of another mod (it.yuruni.dog.network.ClientboundBossQuotePacket), for building and running the mod without the real product: only what the Wukong mod uses.
package it.yuruni.dog.network;

public record ClientboundBossQuotePacket(int mode, String key) {
}
