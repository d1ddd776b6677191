// Stand-in of Forge (net.minecraftforge.network.NetworkEvent), for building and running the mod without the real product.
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.Event;

public class NetworkEvent extends Event {
    /** What a message handler is told: the direction, the sender on the server, and the receiving side's main thread. */
    public static class Context {
        private final NetworkDirection direction;
        private final ServerPlayer sender;
        private boolean packetHandled;

        public Context(NetworkDirection direction, ServerPlayer sender) {
            this.direction = direction;
            this.sender = sender;
        }

        public NetworkDirection getDirection() {
            return direction;
        }

        /** The player who sent it (server side only), else null. */
        public ServerPlayer getSender() {
            return sender;
        }

        public void setPacketHandled(boolean packetHandled) {
            this.packetHandled = packetHandled;
        }

        public boolean getPacketHandled() {
            return packetHandled;
        }

        /** Runs the work on the receiving side's main thread (the host pumps it in that side's tick). */
        public CompletableFuture<Void> enqueueWork(Runnable runnable) {
            CompletableFuture<Void> f = new CompletableFuture<>();
            PacketWire.enqueue(direction.getReceptionSide(), () -> {
                try {
                    runnable.run();
                    f.complete(null);
                } catch (RuntimeException | Error e) {
                    f.completeExceptionally(e);
                    throw e;
                }
            });
            return f;
        }
    }
}
