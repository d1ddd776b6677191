// Stand-in of Forge (net.minecraftforge.network.simple.SimpleChannel), for building and running the mod without the real product.
package net.minecraftforge.network.simple;

import io.netty.buffer.Unpooled;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.PacketWire;

/** A channel of indexed messages: each is written to a FriendlyByteBuf (index byte, then the encoder's fields) and read back by its decoder. */
public class SimpleChannel {
    private final ResourceLocation name;
    private final Supplier<String> version;
    private final Predicate<String> clientAcceptedVersions;
    private final Predicate<String> serverAcceptedVersions;
    private final Map<Class<?>, Message<?>> byClass = new LinkedHashMap<>();
    private final Map<Integer, Message<?>> byIndex = new LinkedHashMap<>();
    private final List<String> dropped = new ArrayList<>();

    private record Message<M>(int index, Class<M> type, Optional<NetworkDirection> direction, BiConsumer<M, FriendlyByteBuf> encoder,
                              Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> consumer) {
    }

    public SimpleChannel(ResourceLocation name, Supplier<String> version, Predicate<String> clientAcceptedVersions, Predicate<String> serverAcceptedVersions) {
        this.name = name;
        this.version = version;
        this.clientAcceptedVersions = clientAcceptedVersions;
        this.serverAcceptedVersions = serverAcceptedVersions;
    }

    public ResourceLocation getName() {
        return name;
    }

    public String getVersion() {
        return version.get();
    }

    public boolean clientAccepts(String serverVersion) {
        return clientAcceptedVersions.test(serverVersion);
    }

    public boolean serverAccepts(String clientVersion) {
        return serverAcceptedVersions.test(clientVersion);
    }

    /** Message classes by index, for the host to show. */
    public synchronized Map<Integer, Class<?>> messages() {
        Map<Integer, Class<?>> out = new LinkedHashMap<>();
        byIndex.forEach((i, m) -> out.put(i, m.type));
        return out;
    }

    /** Messages refused on receipt (wrong side, unknown index), one line each. */
    public synchronized List<String> dropped() {
        return new ArrayList<>(dropped);
    }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int id) {
        return new MessageBuilder<>(this, type, id, Optional.empty());
    }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int id, NetworkDirection direction) {
        return new MessageBuilder<>(this, type, id, Optional.of(direction));
    }

    public <M> void registerMessage(int index, Class<M> messageType, BiConsumer<M, FriendlyByteBuf> encoder,
                                    Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> messageConsumer) {
        add(new Message<>(index, messageType, Optional.empty(), encoder, decoder, messageConsumer));
    }

    private synchronized void add(Message<?> m) {
        if (m.index < 0 || m.index > 255) throw new IllegalArgumentException("Invalid discriminator " + m.index + " on channel " + name);
        if (byIndex.containsKey(m.index)) throw new IllegalArgumentException("Duplicate discriminator " + m.index + " on channel " + name);
        byIndex.put(m.index, m);
        byClass.put(m.type, m);
    }

    @SuppressWarnings("unchecked")
    private synchronized <M> FriendlyByteBuf encode(M message) {
        Message<M> m = (Message<M>) byClass.get(message.getClass());
        if (m == null) throw new IllegalArgumentException("Invalid message " + message.getClass().getName() + " on channel " + name);
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.writeByte(m.index);
        if (m.encoder != null) m.encoder.accept(message, buf);
        return buf;
    }

    /** Client to server. */
    public <M> void sendToServer(M message) {
        // No player is passed: PacketWire uses the in-process client player as the sender, and
        // when none is set the message is only logged, not delivered.
        PacketWire.send(this, NetworkDirection.PLAY_TO_SERVER, null, message, encode(message));
    }

    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        if (target.getDirection() == NetworkDirection.PLAY_TO_SERVER) {
            sendToServer(message);
            return;
        }
        for (ServerPlayer p : target.recipients()) {
            PacketWire.send(this, NetworkDirection.PLAY_TO_CLIENT, p, message, encode(message));
        }
    }

    public <M> void sendTo(M message, Connection manager, NetworkDirection direction) {
        // The Connection argument is ignored and no player is given, so a PLAY_TO_CLIENT message
        // sent this way is only logged and never delivered, unlike Forge, which sends it on the
        // given connection; a PLAY_TO_SERVER one goes out as if from sendToServer.
        PacketWire.send(this, direction, null, message, encode(message));
    }

    /** Both ends of the host run the same mod, so the channel is there whenever there is a connection. */
    public boolean isRemotePresent(Connection manager) {
        // Unlike Forge, which checks the channel list the remote side announced, this stub answers
        // true for any non-null connection.
        return manager != null;
    }

    /** The receiving side: decode (index, then fields) and hand the message to its consumer. */ // host
    @SuppressWarnings("unchecked")
    public <M> void receive(FriendlyByteBuf buf, NetworkEvent.Context context) {
        int index = buf.readUnsignedByte();
        Message<M> m;
        synchronized (this) {
            m = (Message<M>) byIndex.get(index);
        }
        // Unlike Forge, which logs such a message, this stub records it in the dropped list that
        // dropped() returns and skips it without decoding the rest of the buffer.
        if (m == null) {
            synchronized (this) {
                dropped.add("unknown index " + index);
            }
            return;
        }
        if (m.direction.isPresent() && m.direction.get() != context.getDirection()) {
            synchronized (this) {
                dropped.add(m.type.getSimpleName() + " received on the wrong side (" + context.getDirection() + ")");
            }
            return;
        }
        M message = m.decoder.apply(buf);
        m.consumer.accept(message, () -> context);
    }

    public static class MessageBuilder<M> {
        private final SimpleChannel channel;
        private final Class<M> type;
        private final int id;
        private final Optional<NetworkDirection> direction;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, Supplier<NetworkEvent.Context>> consumer;

        MessageBuilder(SimpleChannel channel, Class<M> type, int id, Optional<NetworkDirection> direction) {
            this.channel = channel;
            this.type = type;
            this.id = id;
            this.direction = direction;
        }

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) {
            this.encoder = encoder;
            return this;
        }

        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) {
            this.decoder = decoder;
            return this;
        }

        public MessageBuilder<M> consumerNetworkThread(BiConsumer<M, Supplier<NetworkEvent.Context>> consumer) {
            this.consumer = consumer;
            return this;
        }

        /** The handler runs on the receiving side's main thread; the packet counts as handled. */
        public MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
            this.consumer = (msg, ctx) -> {
                ctx.get().enqueueWork(() -> handler.accept(msg, ctx));
                ctx.get().setPacketHandled(true);
            };
            return this;
        }

        public void add() {
            if (decoder == null) throw new IllegalStateException("Message " + type.getName() + " has no decoder");
            if (consumer == null) throw new IllegalStateException("Message " + type.getName() + " has no consumer");
            channel.add(new Message<>(id, type, direction, encoder, decoder, consumer));
        }
    }
}
