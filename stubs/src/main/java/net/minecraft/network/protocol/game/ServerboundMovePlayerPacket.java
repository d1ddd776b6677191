// Stand-in of Minecraft 1.20.1 (net.minecraft.network.protocol.game.ServerboundMovePlayerPacket), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.network.protocol.game;

public class ServerboundMovePlayerPacket {
    public static class PosRot {
    }
}
