// Stand-in of Minecraft 1.20.1 (net.minecraft.network.protocol.game.ServerGamePacketListener), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;

/** The server's side of the game connection. */
public interface ServerGamePacketListener extends PacketListener {
    /**
     * Empty body: the packet is dropped.
     */
    default void hostHandle(Object packet) {} // host: the server is handed a packet
}
