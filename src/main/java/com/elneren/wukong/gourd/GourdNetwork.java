/*
 * Sets up one versioned channel and the messages it carries: the server sends the whole gourd
 * state, stagger ticks and the gourd an entity carries to clients, and clients send drink and
 * shrine requests back. Each message type gets an encoder, a decoder and a main-thread handler.
 * Client-to-server handlers act only when there is a sending player, and server-to-client handlers
 * run client code only on the client side. register() must run before any message is sent; later
 * calls do nothing.
 */
package com.elneren.wukong.gourd;

import com.elneren.wukong.client.gourd.GourdClientData;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * Network channel for gourd state sync and shrine requests.
 */
public final class GourdNetwork {

    /**
     * Both sides compare this string: the client accepts a server with the same value or without
     * this channel, while the server accepts only an exact match, so changing it keeps peers with
     * different message layouts apart.
     */
    private static final String PROTOCOL = "2";
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            ResourceLocation.fromNamespaceAndPath("wukong", "gourd"), () -> PROTOCOL,
            NetworkRegistry.acceptMissingOr(PROTOCOL), PROTOCOL::equals);

    /**
     * Set on the first register() call, so a second call returns before registering the same
     * message classes again.
     */
    private static boolean registered;

    public static void register() {
        if (registered) return;
        registered = true;
        // Ids come from registration order, so inserting or reordering a message shifts every
        // later id on both sides.
        int id = 0;

        // --- server → client: the whole gourd state ---
        CHANNEL.messageBuilder(Sync.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((m, buf) -> {
                    // The decoder must read the fields in exactly this order and with the same
                    // bound argument (256), or every later field is misread.
                    buf.m_130079_(m.data());
                    buf.m_236828_(m.defeated(), (b, s) -> b.m_130072_(s, 256));
                })
                .decoder(buf -> new Sync(buf.m_130260_(),
                        buf.m_236845_(b -> b.m_130136_(256))))
                .consumerMainThread((m, c) -> GourdData.onSync(
                        m.data() == null ? new CompoundTag() : m.data(), m.defeated()))
                .add();

        // --- client → server ---
        CHANNEL.messageBuilder(QuickDrink.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder((m, buf) -> {}).decoder(buf -> new QuickDrink())
                .consumerMainThread((m, c) -> withSender(c, Sips::quickDrink)).add();

        // Shrine requests carry only a block position and string ids, with the bound 64 used on
        // both encode and decode; GourdShrine checks the position and ids before changing
        // anything.
        CHANNEL.messageBuilder(ShrineUpgrade.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder((m, buf) -> { buf.m_130064_(m.pos()); buf.m_130072_(m.from(), 64); })
                .decoder(buf -> new ShrineUpgrade(buf.m_130135_(), buf.m_130136_(64)))
                .consumerMainThread((m, c) -> withSender(c,
                        p -> GourdShrine.upgrade(p, m.pos(), m.from())))
                .add();

        CHANNEL.messageBuilder(ShrineBuy.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder((m, buf) -> { buf.m_130064_(m.pos()); buf.m_130072_(m.entry(), 64); })
                .decoder(buf -> new ShrineBuy(buf.m_130135_(), buf.m_130136_(64)))
                .consumerMainThread((m, c) -> withSender(c,
                        p -> GourdShrine.buy(p, m.pos(), m.entry())))
                .add();

        CHANNEL.messageBuilder(ShrineBrew.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder((m, buf) -> { buf.m_130064_(m.pos()); buf.m_130072_(m.drink(), 64);
                    buf.m_236828_(m.soaks(), (b, s) -> b.m_130072_(s, 64)); })
                .decoder(buf -> new ShrineBrew(buf.m_130135_(), buf.m_130136_(64),
                        buf.m_236845_(b -> b.m_130136_(64))))
                .consumerMainThread((m, c) -> withSender(c,
                        p -> GourdShrine.brew(p, m.pos(), m.drink(), m.soaks())))
                .add();

        // --- server → client ---
        CHANNEL.messageBuilder(Stagger.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((m, buf) -> buf.m_130130_(m.ticks()))
                .decoder(buf -> new Stagger(buf.m_130242_()))
                .consumerMainThread((m, c) -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                        () -> () -> GourdClientData.staggered(m.ticks())))
                .add();
        // As with Stagger, DistExecutor runs the handler only on the client side, so a dedicated
        // server never reaches GourdClientData.
        CHANNEL.messageBuilder(Carried.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((m, buf) -> { buf.m_130130_(m.entityId()); buf.m_130072_(m.gourd(), 64); })
                .decoder(buf -> new Carried(buf.m_130242_(), buf.m_130136_(64)))
                .consumerMainThread((m, c) -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                        () -> () -> GourdClientData.carried(m.entityId(), m.gourd())))
                .add();
    }

    /**
     * Looks up the player who sent the message; when the context has no sender, the action is
     * skipped instead of being run with null.
     */
    private static void withSender(Supplier<NetworkEvent.Context> context, Consumer<ServerPlayer> action) {
        ServerPlayer player = context.get().getSender();
        if (player != null) {
            action.accept(player);
        }
    }

    /**
     * A null tag arriving in Sync is swapped for an empty one before GourdData.onSync, so the
     * handler always receives a tag.
     */
    public record Sync(CompoundTag data, List<String> defeated) {}
    public record QuickDrink() {}
    public record ShrineUpgrade(BlockPos pos, String from) {}
    public record ShrineBuy(BlockPos pos, String entry) {}
    public record ShrineBrew(BlockPos pos, String drink, List<String> soaks) {}
    public record Stagger(int ticks) {}
    public record Carried(int entityId, String gourd) {}

    private GourdNetwork() {}
}
