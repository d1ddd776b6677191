// Stand-in of Minecraft 1.20.1 (net.minecraft.network.protocol.game.ClientGamePacketListener), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;

/** The client's side of the game connection: what each packet asks of it. */
public interface ClientGamePacketListener extends PacketListener {
    /**
     * Empty body: the packet is dropped.
     */
    default void hostHandle(Object packet) {} // host: the client is handed a packet it has no handler for
}
