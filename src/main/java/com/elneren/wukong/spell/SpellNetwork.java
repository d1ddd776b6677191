/*
 * Defines the wire protocol between client and server for spells, as one Forge SimpleChannel with
 * five message types. Three of them carry player input to the server: a slot cast, an equip choice
 * and a form input. Each is decoded and handed, on the main thread, to SpellSlots or FormLogic,
 * and only when the packet has a sending player. The other two carry state to clients: a full
 * snapshot of the player's own spells and a compact look for one tracked player. Both are stored
 * in SpellSync.Client before the client-only hooks run. register() must be called once before any
 * packet is sent, because it binds each type to its numeric id.
 */
package com.elneren.wukong.spell;

import com.elneren.wukong.client.spell.FormClient;
import com.elneren.wukong.client.spell.SpellClient;
import com.elneren.wukong.spell.form.FormLogic;

import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Supplier;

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
 * The spell packets: cast, equip and form input go to the server; the
 * self-snapshot and per-player looks go to clients. Clients without the
 * channel are accepted.
 */
public final class SpellNetwork {
    /**
     * Both the advertised version and the two acceptance predicates read this value, so changing
     * it makes peers built against the old value fail the exact-match check.
     */
    private static final String PROTOCOL = "1";

    /**
     * The third argument also accepts a peer that lacks the channel entirely, while the fourth
     * requires an exact "1".
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            ResourceLocation.fromNamespaceAndPath("wukong", "spells"),
            () -> PROTOCOL,
            NetworkRegistry.acceptMissingOr(PROTOCOL),
            PROTOCOL::equals);

    // Input kinds inside a FormInput frame.
    public static final int LIGHT = 0;
    /**
     * These kinds go on the wire as a single byte and reach FormLogic.input unchanged, so any new
     * kind must fit in a byte and be handled there.
     */
    public static final int HEAVY_PRESS = 1;
    public static final int HEAVY_RELEASE = 2;
    public static final int DODGE = 3;

    /**
     * All members are static, so the class is never instantiated.
     */
    private SpellNetwork() {
    }

    /**
     * The slot travels as one signed byte. castSlot itself rejects anything outside
     * 0..SpellCategory.COUNT-1, so a negative or oversized value only returns early.
     */
    public record CastSlot(int slot) {
    }

    /**
     * The spell's ordinal goes on the wire; the handler drops ordinals that GameSpells.byOrdinal
     * does not resolve to a spell.
     */
    public record Equip(int spell) {
    }

    /** One form input: light, heavy press, heavy release, or dodge. */
    public record FormInput(int kind, float forward, float left) {
    }

    /** Full self-snapshot. Per-spell arrays are indexed by ordinal, slots by category slot. */
    public record Sync(int learned, int[] slots,
                       int[] cooldownLeft, int[] cooldownTotal,
                       float[] might, float[] mightMax, float[] mightRate, // rate: might/tick, negative while in the form
                       boolean legacyKeys, boolean setAnywhere,
                       int binderLeft,
                       int form, float formHealth, float formMaxHealth,
                       float focus, float focusMax,
                       boolean hints,
                       int mistLeft) {
        /**
         * The field order here is the wire format, and read() must consume fields in exactly this
         * sequence.
         */
        void write(FriendlyByteBuf buf) {
            // Some of these buffer calls have odd names; they are used as they stand and must stay
            // paired with their counterparts in read().
            buf.m_130130_(learned);
            buf.m_130089_(slots);
            buf.m_130089_(cooldownLeft);
            buf.m_130089_(cooldownTotal);
            // The float arrays use the local length-prefixed helper, because the buffer has no
            // matching bulk float call here.
            writeFloats(buf, might);
            writeFloats(buf, mightMax);
            writeFloats(buf, mightRate);
            buf.writeBoolean(legacyKeys);
            buf.writeBoolean(setAnywhere);
            buf.m_130130_(binderLeft);
            buf.m_130130_(form);
            buf.writeFloat(formHealth);
            buf.writeFloat(formMaxHealth);
            buf.writeFloat(focus);
            buf.writeFloat(focusMax);
            buf.writeBoolean(hints);
            buf.m_130130_(mistLeft);
        }

        /**
         * Java evaluates constructor arguments left to right, so the arguments' order is also the
         * read order and must mirror write() field for field. The 64 passed to the int-array reads
         * matches the cap readFloats applies.
         */
        static Sync read(FriendlyByteBuf buf) {
            return new Sync(buf.m_130242_(), buf.m_130116_(64), buf.m_130116_(64),
                    buf.m_130116_(64), readFloats(buf), readFloats(buf), readFloats(buf),
                    buf.readBoolean(), buf.readBoolean(), buf.m_130242_(),
                    buf.m_130242_(), buf.readFloat(), buf.readFloat(),
                    buf.readFloat(), buf.readFloat(), buf.readBoolean(),
                    buf.m_130242_());
        }
    }

    /** One tracked player's whole remote state. form<0 means nothing active. */
    public record Look(UUID player, int form, int action,
                       int offset, int lock, float faceYaw, int flags) {
        /**
         * The values 1, 2 and 4 are the three low bits shared by every player. lookOf masks these
         * bits out of form-specific flags, so forms use 8 and above.
         */
        public static final int MIST = 1;
        public static final int BOUND = 2;
        public static final int FULL_FOCUS = 4;
        /**
         * FORM_STATE and FORM_GUARD sit above the three shared bits; they are set by the form's
         * own moves, not by lookOf directly.
         */
        public static final int FORM_STATE = 8;
        public static final int FORM_GUARD = 16;
        public static final int FORM_LEVEL_SHIFT = 5;

        /**
         * As with Sync, read() must consume these seven fields in the same order.
         */
        void write(FriendlyByteBuf buf) {
            buf.m_130077_(player);
            buf.m_130130_(form);
            buf.m_130130_(action);
            buf.m_130130_(offset);
            buf.m_130130_(lock);
            buf.writeFloat(faceYaw);
            buf.m_130130_(flags);
        }

        static Look read(FriendlyByteBuf buf) {
            return new Look(buf.m_130259_(), buf.m_130242_(), buf.m_130242_(),
                    buf.m_130242_(), buf.m_130242_(), buf.readFloat(), buf.m_130242_());
        }
    }

    /**
     * The count is written first, so an empty array costs only the prefix.
     */
    private static void writeFloats(FriendlyByteBuf buf, float[] values) {
        buf.m_130130_(values.length);
        for (float v : values) buf.writeFloat(v);
    }

    private static float[] readFloats(FriendlyByteBuf buf) {
        // The count is clamped at 64. A prefix of 5 yields five floats, while a prefix of 100
        // allocates only 64.
        int n = Math.min(buf.m_130242_(), 64);
        float[] out = new float[n];
        for (int i = 0; i < n; i++) out[i] = buf.readFloat();
        return out;
    }

    /**
     * Packets that arrive without a sending player are ignored rather than dispatched.
     */
    private static void withSender(Supplier<NetworkEvent.Context> ctx, Consumer<ServerPlayer> action) {
        ServerPlayer sender = ctx.get().getSender();
        if (sender != null) action.accept(sender);
    }

    /**
     * This guard makes register() idempotent, so a second call cannot add duplicate message ids to
     * the channel.
     */
    private static boolean registered;

    public static void register() {
        if (registered) return;
        registered = true;
        // Ids 0 to 4 identify the message types on the wire, so both sides must register the same
        // types under the same ids.
        CHANNEL.messageBuilder(CastSlot.class, 0, NetworkDirection.PLAY_TO_SERVER)
                .encoder((m, buf) -> buf.writeByte(m.slot()))
                .decoder(buf -> new CastSlot(buf.readByte()))
                .consumerMainThread((m, ctx) -> withSender(ctx, p -> SpellSlots.castSlot(p, m.slot())))
                .add();
        // The Equip handler resolves the ordinal itself and skips unknown values; all other checks
        // happen inside SpellSlots.equip.
        CHANNEL.messageBuilder(Equip.class, 1, NetworkDirection.PLAY_TO_SERVER)
                .encoder((m, buf) -> buf.m_130130_(m.spell()))
                .decoder(buf -> new Equip(buf.m_130242_()))
                .consumerMainThread((m, ctx) -> withSender(ctx, p -> {
                    // A null result means the ordinal matches no spell, and the packet is then
                    // dropped.
                    GameSpells spell = GameSpells.byOrdinal(m.spell());
                    if (spell != null) SpellSlots.equip(p, spell);
                }))
                .add();
        // The kind goes on the wire as a byte, followed by two floats for movement input, and all
        // three go straight to FormLogic.input.
        CHANNEL.messageBuilder(FormInput.class, 2, NetworkDirection.PLAY_TO_SERVER)
                .encoder((m, buf) -> {
                    buf.writeByte(m.kind());
                    buf.writeFloat(m.forward());
                    buf.writeFloat(m.left());
                })
                .decoder(buf -> new FormInput(buf.readByte(), buf.readFloat(), buf.readFloat()))
                .consumerMainThread((m, ctx) -> withSender(ctx,
                        p -> FormLogic.input(p, m.kind(), m.forward(), m.left())))
                .add();
        // The snapshot is stored in SpellSync.Client before the client hook runs, so afterSync
        // already sees the new data.
        CHANNEL.messageBuilder(Sync.class, 3, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(Sync::write).decoder(Sync::read)
                .consumerMainThread((m, ctx) -> {
                    SpellSync.Client.onSync(m);
                    // DistExecutor runs the reference only on the client dist, which keeps
                    // SpellClient from loading on a dedicated server.
                    DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> SpellClient::afterSync);
                })
                .add();
        // Each look packet replaces or removes one player's entry in SpellSync.Client.LOOKS before
        // FormClient reacts to it.
        CHANNEL.messageBuilder(Look.class, 4, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(Look::write).decoder(Look::read)
                .consumerMainThread((m, ctx) -> {
                    SpellSync.Client.onLook(m);
                    // The double supplier defers creating the lambda until the dist check passes,
                    // again keeping client classes off the server.
                    DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> FormClient.onLook(m));
                })
                .add();
    }
}
