// Stand-in of Minecraft 1.20.1 (net.minecraft.network.PacketListener), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.network;

/**
 * Declares no methods, unlike Minecraft's interface.
 */
public interface PacketListener {
}
