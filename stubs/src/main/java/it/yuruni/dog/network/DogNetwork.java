// Stand-in of another mod (it.yuruni.dog.network.DogNetwork), for building and running the mod without the real product: only what the Wukong mod uses.
package it.yuruni.dog.network;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.server.level.ServerPlayer;

public class DogNetwork {
    private static final List<Object> SENT = new ArrayList<>();

    /** Sends the packet to the player (recorded in the stand-in). */
    public static void sendToPlayer(ServerPlayer player, Object packet) {
        SENT.add(packet);
    }

    public static List<Object> sent() {
        return SENT;
    }
}
