// Stand-in of another mod (io.redspace.ironsspellbooks.setup.PacketDistributor), for building and running the mod without the real product: only what the Wukong mod uses.
package io.redspace.ironsspellbooks.setup;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.entity.Entity;

/** Iron's own packet sending helpers. */
public class PacketDistributor {
    private static final List<Object> SENT = new ArrayList<>();

    /** Sends the packet to the players tracking the entity and to the entity itself (recorded in the stand-in). */
    public static void sendToPlayersTrackingEntityAndSelf(Entity entity, Object packet) {
        // Only added to SENT in this stub, so no player receives it; Iron's helper sends packets.
        SENT.add(packet);
    }

    public static List<Object> sent() {
        return SENT;
    }
}
