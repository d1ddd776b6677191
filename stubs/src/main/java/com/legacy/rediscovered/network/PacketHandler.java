// Stand-in of another mod (com.legacy.rediscovered.network.PacketHandler), for building and running the mod without the real product: only what the Wukong mod uses.
package com.legacy.rediscovered.network;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class PacketHandler {
    /** A packet sent: what and to whom. */
    public record Sent(Object packet, List<ServerPlayer> to) {
    }

    private static final List<Sent> SENT = new ArrayList<>();

    public static void sendToClient(Object packet, ServerPlayer player) {
        // Only records the packet in the list, so nothing reaches a client, unlike the mod's
        // handler.
        SENT.add(new Sent(packet, List.of(player)));
    }

    /** Sends the packet to the players of the level within range of the spot. */
    public static void sendToClients(Object packet, Level level, BlockPos pos, double range) {
        List<ServerPlayer> to = new ArrayList<>();
        for (Player p : level.m_6907_()) {
            if (p instanceof ServerPlayer sp && sp.m_20275_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5) <= range * range) to.add(sp);
        }
        SENT.add(new Sent(packet, to));
    }

    public static List<Sent> sent() {
        return SENT;
    }
}
