// Stand-in of Forge's network connection, for building and running the mod without the real product.
package net.minecraftforge.network;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * The wire between the host's server and its client in one process: messages are queued as encoded bytes and decoded
 * and handled when the host pumps the receiving side; work handlers enqueue runs on that side's main-thread queue.
 */
public final class PacketWire {
    /** One message on the wire, kept for the record too. */
    public record Sent(SimpleChannel channel, NetworkDirection direction, ServerPlayer player, Object message, int bytes) {
    }

    private record Pending(SimpleChannel channel, NetworkDirection direction, ServerPlayer player, FriendlyByteBuf buf) {
    }

    private static final List<ServerPlayer> CONNECTED = new ArrayList<>();
    private static final List<Pending> TO_SERVER = new ArrayList<>();
    private static final List<Pending> TO_CLIENT = new ArrayList<>();
    private static final List<Runnable> SERVER_WORK = new ArrayList<>();
    private static final List<Runnable> CLIENT_WORK = new ArrayList<>();
    private static final List<Sent> LOG = new ArrayList<>();
    private static ServerPlayer clientPlayer;

    private PacketWire() {
    }

    /** A player's connection opens (login) or closes (logout). */ // host
    public static synchronized void connect(ServerPlayer player) {
        if (!CONNECTED.contains(player)) CONNECTED.add(player);
    }

    public static synchronized void disconnect(ServerPlayer player) {
        CONNECTED.remove(player);
        if (clientPlayer == player) clientPlayer = null;
    }

    /** The connection passes to the player that replaces this one (respawn): it stays open and keeps its client. */ // host
    public static synchronized void handOver(ServerPlayer old, ServerPlayer fresh) {
        int i = CONNECTED.indexOf(old);
        if (i < 0) return;
        CONNECTED.set(i, fresh);
        if (clientPlayer == old) clientPlayer = fresh;
    }

    public static synchronized List<ServerPlayer> connected() {
        return new ArrayList<>(CONNECTED);
    }

    /** The player whose client runs in this process: its messages to the server carry it as sender, and messages to it reach the client. */ // host
    public static synchronized void setClientPlayer(ServerPlayer player) {
        clientPlayer = player;
    }

    public static synchronized ServerPlayer clientPlayer() {
        return clientPlayer;
    }

    /** Every message sent so far (channel, direction, player, message, encoded size). */
    public static synchronized List<Sent> log() {
        return Collections.unmodifiableList(new ArrayList<>(LOG));
    }

    public static synchronized void clearLog() {
        LOG.clear();
    }

    /** Queues work for that side's main thread (run in that side's pump). */
    static synchronized void enqueue(LogicalSide side, Runnable work) {
        (side == LogicalSide.SERVER ? SERVER_WORK : CLIENT_WORK).add(work);
    }

    /** Called by SimpleChannel with the message already encoded. */
    public static synchronized void send(SimpleChannel channel, NetworkDirection direction, ServerPlayer player, Object message, FriendlyByteBuf buf) {
        LOG.add(new Sent(channel, direction, player, message, buf.readableBytes()));
        if (direction == NetworkDirection.PLAY_TO_SERVER) {
            // With no client player set, a message to the server is only logged and never
            // delivered.
            if (clientPlayer != null) TO_SERVER.add(new Pending(channel, direction, clientPlayer, buf));
        } else if (player != null && player == clientPlayer) {
            TO_CLIENT.add(new Pending(channel, direction, player, buf));
        }
    }

    /** Server side: decode and handle what the client sent, then run the server's main-thread work. Returns messages handled. */ // host
    public static int pumpServer() {
        return pump(TO_SERVER, SERVER_WORK);
    }

    /** Client side: decode and handle what the server sent to the client's player, then run the client's main-thread work. */ // host
    public static int pumpClient() {
        return pump(TO_CLIENT, CLIENT_WORK);
    }

    private static int pump(List<Pending> queue, List<Runnable> work) {
        List<Pending> now;
        synchronized (PacketWire.class) {
            now = new ArrayList<>(queue);
            queue.clear();
        }
        for (Pending p : now) {
            // Decoding and the consumers run right here, on the thread that calls pumpServer or
            // pumpClient, not on a separate network thread as in Forge; the queued main-thread
            // work then runs on that same thread after every message is handled.
            p.channel.receive(p.buf, new NetworkEvent.Context(p.direction,
                    p.direction == NetworkDirection.PLAY_TO_SERVER ? p.player : null));
        }
        List<Runnable> jobs;
        synchronized (PacketWire.class) {
            jobs = new ArrayList<>(work);
            work.clear();
        }
        for (Runnable r : jobs) r.run();
        return now.size();
    }

    /** Drops everything queued and every connection (a new session). */ // host
    public static synchronized void reset() {
        CONNECTED.clear();
        TO_SERVER.clear();
        TO_CLIENT.clear();
        SERVER_WORK.clear();
        CLIENT_WORK.clear();
        LOG.clear();
        clientPlayer = null;
    }
}
