/*
 * Defines one Forge SimpleChannel and registers fifteen message types on it, each with an id, a
 * direction, an encoder and decoder pair, and a handler run on the main thread. Client-to-server
 * messages pass through withSender, which finds the sending ServerPlayer and hands it to item,
 * morph, relic or boss code. Server-to-client messages mostly reach client classes through
 * DistExecutor, so those classes load only on the client. register must run once before any
 * message is sent, and the records at the bottom are the payloads.
 */
package com.elneren.wukong.network;

import com.elneren.wukong.client.morph.MorphClient;
import com.elneren.wukong.client.relic.RelicScreen;
import com.elneren.wukong.client.shrine.KeeperShrineScreen;
import com.elneren.wukong.entity.boss.BossJournal;
import com.elneren.wukong.item.HairClones;
import com.elneren.wukong.item.Immobilize;
import com.elneren.wukong.item.RingOfFire;
import com.elneren.wukong.item.RockSolid;
import com.elneren.wukong.item.SagePowers;
import com.elneren.wukong.item.ThunderPillar;
import com.elneren.wukong.morph.Morph;
import com.elneren.wukong.morph.MorphPowers;
import com.elneren.wukong.relic.Relic;
import com.elneren.wukong.relic.RelicData;
import com.elneren.wukong.spell.SpellSlots;

import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * The mod's network channel: ability keys, morph, relic and shrine requests go up to the server;
 * morph, power, relic and shrine state come back down to clients.
 */
public final class WukongNetwork {
    /**
     * Versions are compared as exact strings, so two builds whose message layouts differ but share
     * this value would connect and misread each other's bytes.
     */
    private static final String PROTOCOL = "14";

    /**
     * The client accepts a server whose channel is absent or at this version. The server accepts
     * only a client reporting exactly this version, so a client without the channel cannot join.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            ResourceLocation.fromNamespaceAndPath("wukong", "main"),
            () -> PROTOCOL,
            NetworkRegistry.acceptMissingOr(PROTOCOL),
            PROTOCOL::equals);

    /**
     * The ids 0 to 14 are the discriminators that pick each message's handler. They must be unique
     * and the same on both sides, and every decoder must read its fields in exactly the order its
     * encoder writes them.
     */
    public static void register() {
        // Key-press messages carry no fields, so the encoder writes nothing and the decoder just
        // builds a new record; the message type alone is the signal. SpellSlots.legacy takes the
        // power and its activate method and yields the Consumer that withSender runs with the
        // sender.
        CHANNEL.messageBuilder(HairClonesPressed.class, 0, NetworkDirection.PLAY_TO_SERVER)
                .encoder((msg, buf) -> {})
                .decoder(buf -> new HairClonesPressed())
                .consumerMainThread((msg, ctx) -> withSender(ctx, SpellSlots.legacy(SagePowers.Power.HAIR_CLONES, HairClones::activate)))
                .add();
        CHANNEL.messageBuilder(ImmobilizePressed.class, 1, NetworkDirection.PLAY_TO_SERVER)
                .encoder((msg, buf) -> {})
                .decoder(buf -> new ImmobilizePressed())
                .consumerMainThread((msg, ctx) -> withSender(ctx, SpellSlots.legacy(SagePowers.Power.IMMOBILIZE, Immobilize::activate)))
                .add();
        // Unlike the other key presses, the thunder pillar goes through SpellSlots.outsideForm and
        // passes no SagePowers.Power value.
        CHANNEL.messageBuilder(ThunderPillarPressed.class, 2, NetworkDirection.PLAY_TO_SERVER)
                .encoder((msg, buf) -> {})
                .decoder(buf -> new ThunderPillarPressed())
                .consumerMainThread((msg, ctx) -> withSender(ctx, SpellSlots.outsideForm(ThunderPillar::activate)))
                .add();
        CHANNEL.messageBuilder(RingOfFirePressed.class, 3, NetworkDirection.PLAY_TO_SERVER)
                .encoder((msg, buf) -> {})
                .decoder(buf -> new RingOfFirePressed())
                .consumerMainThread((msg, ctx) -> withSender(ctx, SpellSlots.legacy(SagePowers.Power.RING_OF_FIRE, RingOfFire::activate)))
                .add();
        CHANNEL.messageBuilder(RockSolidPressed.class, 4, NetworkDirection.PLAY_TO_SERVER)
                .encoder((msg, buf) -> {})
                .decoder(buf -> new RockSolidPressed())
                .consumerMainThread((msg, ctx) -> withSender(ctx, SpellSlots.legacy(SagePowers.Power.ROCK_SOLID, RockSolid::activate)))
                .add();
        // The limit 256 appears in both the encoder and the decoder and has to stay the same in
        // both. The form string is passed to Morph.choose as received.
        CHANNEL.messageBuilder(MorphChoose.class, 5, NetworkDirection.PLAY_TO_SERVER)
                .encoder((msg, buf) -> buf.m_130072_(msg.form(), 256))
                .decoder(buf -> new MorphChoose(buf.m_130136_(256)))
                .consumerMainThread((msg, ctx) -> withSender(ctx, player -> Morph.choose(player, msg.form())))
                .add();
        // The slot comes from the client and reaches MorphPowers.use as received, with no range
        // check in this handler.
        CHANNEL.messageBuilder(MorphPowerPressed.class, 6, NetworkDirection.PLAY_TO_SERVER)
                .encoder((msg, buf) -> buf.m_130130_(msg.slot()))
                .decoder(buf -> new MorphPowerPressed(buf.m_130242_()))
                .consumerMainThread((msg, ctx) -> withSender(ctx, player -> MorphPowers.use(player, msg.slot())))
                .add();
        // The UUID says whose morph changed, so one message type serves the local player and every
        // other player it is sent about. The nested lambda lets DistExecutor skip loading
        // MorphClient on a dedicated server.
        CHANNEL.messageBuilder(MorphSync.class, 7, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((msg, buf) -> { buf.m_130077_(msg.player()); buf.m_130072_(msg.form(), 256); buf.m_130130_(msg.look()); })
                .decoder(buf -> new MorphSync(buf.m_130259_(), buf.m_130136_(256), buf.m_130242_()))
                .consumerMainThread((msg, ctx) -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                        () -> () -> MorphClient.onSync(msg.player(), msg.form(), msg.look())))
                .add();
        // The three fields are written and read in the same order: player, slot, cooldown.
        CHANNEL.messageBuilder(MorphPowerUsed.class, 8, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((msg, buf) -> { buf.m_130077_(msg.player()); buf.m_130130_(msg.slot()); buf.m_130130_(msg.cooldown()); })
                .decoder(buf -> new MorphPowerUsed(buf.m_130259_(), buf.m_130242_(), buf.m_130242_()))
                .consumerMainThread((msg, ctx) -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                        () -> () -> MorphClient.onPower(msg.player(), msg.slot(), msg.cooldown())))
                .add();
        CHANNEL.messageBuilder(MorphStrike.class, 9, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((msg, buf) -> buf.m_130077_(msg.player()))
                .decoder(buf -> new MorphStrike(buf.m_130259_()))
                .consumerMainThread((msg, ctx) -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                        () -> () -> MorphClient.onStrike(msg.player())))
                .add();
        // This handler calls SagePowers.onSync directly rather than through DistExecutor, so
        // SagePowers is loaded on whichever side handles the message.
        CHANNEL.messageBuilder(SagePowersSync.class, 10, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((msg, buf) -> buf.m_130130_(msg.learned()))
                .decoder(buf -> new SagePowersSync(buf.m_130242_()))
                .consumerMainThread((msg, ctx) -> SagePowers.onSync(msg.learned()))
                .add();
        // Four fields are written and read in the order owned, perks, awake, open.
        CHANNEL.messageBuilder(RelicSync.class, 11, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((msg, buf) -> { buf.m_130130_(msg.owned()); buf.m_130087_(msg.perks());
                    buf.writeBoolean(msg.awake()); buf.writeBoolean(msg.open()); })
                .decoder(buf -> new RelicSync(buf.m_130242_(), buf.m_130101_(16), buf.readBoolean(), buf.readBoolean()))
                .consumerMainThread((msg, ctx) -> {
                    // The data update runs whatever the open flag says. A sync with open set to
                    // false only refreshes state, and only the screen call is limited to the
                    // client.
                    RelicData.onSync(msg.owned(), msg.perks(), msg.awake());
                    if (msg.open()) DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> RelicScreen::openSoon);
                })
                .add();
        // Relic and perk travel as single bytes. writeByte keeps the low 8 bits and readByte
        // returns a signed value, so 3 comes back as 3 but 200 arrives as -56.
        CHANNEL.messageBuilder(RelicChoose.class, 12, NetworkDirection.PLAY_TO_SERVER)
                .encoder((msg, buf) -> { buf.writeByte(msg.relic()); buf.writeByte(msg.perk()); })
                .decoder(buf -> new RelicChoose(buf.readByte(), buf.readByte()))
                .consumerMainThread((msg, ctx) -> withSender(ctx, player -> {
                    // This bounds check drops a negative index, or one at or past the number of
                    // Relic constants, before it can index values(). The perk is not checked here
                    // and goes to RelicData.choose as received.
                    if (msg.relic() >= 0 && msg.relic() < Relic.values().length)
                        RelicData.choose(player, Relic.values()[msg.relic()], msg.perk());
                }))
                .add();
        // The defeated list is written one element at a time, each string under the same 256 limit
        // that the decoder uses to read it back.
        CHANNEL.messageBuilder(ShrineOpen.class, 13, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((msg, buf) -> { buf.m_130064_(msg.pos()); buf.m_236828_(msg.defeated(), (b, s) -> b.m_130072_(s, 256)); })
                .decoder(buf -> new ShrineOpen(buf.m_130135_(), buf.m_236845_(r -> r.m_130136_(256))))
                .consumerMainThread((msg, ctx) -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                        () -> () -> KeeperShrineScreen.open(msg.pos(), msg.defeated())))
                .add();
        // The client supplies both the position and the boss string, and BossJournal.summonAt gets
        // them together with the server-side player.
        CHANNEL.messageBuilder(ShrineSummon.class, 14, NetworkDirection.PLAY_TO_SERVER)
                .encoder((msg, buf) -> { buf.m_130064_(msg.pos()); buf.m_130072_(msg.boss(), 256); })
                .decoder(buf -> new ShrineSummon(buf.m_130135_(), buf.m_130136_(256)))
                .consumerMainThread((msg, ctx) -> withSender(ctx, player -> BossJournal.summonAt(player, msg.pos(), msg.boss())))
                .add();
    }

    /**
     * Runs the action only when the context has a sender. getSender gives null when no server
     * player sent the message, and such messages are dropped here instead of passing null into the
     * action.
     */
    private static void withSender(Supplier<NetworkEvent.Context> ctx, Consumer<ServerPlayer> action) {
        ServerPlayer player = ctx.get().getSender();
        if (player != null) {
            action.accept(player);
        }
    }

    /**
     * These payload records have no fields: only the class and its registered id matter.
     */
    public record ThunderPillarPressed() {
    }

    public record RingOfFirePressed() {
    }

    public record RockSolidPressed() {
    }

    private WukongNetwork() {
    }

    public record HairClonesPressed() {
    }

    public record ImmobilizePressed() {
    }

    /** Client → server: pick a transformation. */
    public record MorphChoose(String form) {
    }

    /** Client → server: use the morph power in this slot. */
    public record MorphPowerPressed(int slot) {
    }

    /** Server → clients: this player's morph choice + look. */
    public record MorphSync(UUID player, String form, int look) {
    }

    /** Server → clients: this player used a morph power slot, with its cooldown. */
    public record MorphPowerUsed(UUID player, int slot, int cooldown) {
    }

    /** Client → server: choose a relic and its perk. */
    public record RelicChoose(int relic, int perk) {
    }

    /** Server → client: owned relics, perk levels, awakened state, and whether to open the relic screen. */
    public record RelicSync(int owned, byte[] perks, boolean awake, boolean open) {
    }

    /** Server → client: the player's learned Sage powers. */
    public record SagePowersSync(int learned) {
    }

    public record MorphStrike(UUID player) {
    }

    public record ShrineOpen(BlockPos pos, List<String> defeated) {
    }

    public record ShrineSummon(BlockPos pos, String boss) {
    }
}
