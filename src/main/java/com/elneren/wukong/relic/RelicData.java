package com.elneren.wukong.relic;

import com.elneren.wukong.network.WukongNetwork;

import java.util.Arrays;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.advancements.Advancement;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.player.AdvancementEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

/**
 * A player's Relic state: which Relics they carry and which one-of-three
 * perk each has chosen. Persisted in the death-surviving
 * {@code PersistentData/PlayerPersisted} tag; held in statics on the client,
 * pushed by the {@code RelicSync} packet.
 *
 * <p>The body Relic's health perk is applied here as an attribute modifier.</p>
 */
@Mod.EventBusSubscriber(modid = "wukong")
public final class RelicData {

    /** Owned Relics, bit n = ordinal n ({@link Relic#bit()}). {@code wukong.relics}. */
    public static final String OWNED = "wukong.relics";
    /** Chosen perk per slot, one byte each, -1 unchosen. {@code wukong.relicPerks}. */
    public static final String PERKS = "wukong.relicPerks";
    /** Perks per Relic. */
    public static final int PERK_COUNT = 3;

    /** The only advancement the Mind Relic waits on: the Erlang defeat itself. */
    private static final ResourceLocation DEFEAT_ERLANG =
            ResourceLocation.fromNamespaceAndPath("wukong", "defeat_erlang");

    /** Stable UUID of the Grieved Body's health modifier (never regenerated per save). */
    private static final UUID VITALITY = UUID.fromString("3f0d6e52-9c2b-4b8e-a1f7-5d2e9b4c7a61");
    /** Everlasting Vitality: +5 full hearts to body-perk bearers. */
    public static final double VITALITY_HEALTH = 10.0;

    // Client mirror; written only by onSync. Perks default to -1 (unchosen).
    private static int clientOwned;
    /**
     * Same length as Relic.values(), and onSync fills it in place, so an ordinal always indexes
     * it.
     */
    private static final byte[] CLIENT_PERKS = none();
    private static boolean clientAwake;

    private static byte[] none() {
        byte[] perks = new byte[Relic.values().length];
        Arrays.fill(perks, (byte) -1);
        return perks;
    }

    private RelicData() {
    }

    // ---- accessors (either side) ---------------------------------------------

    public static boolean has(Player player, Relic relic) {
        return (owned(player) & relic.bit()) != 0;
    }

    /** Owned Relic bitmask. */
    public static int owned(Player player) {
        // When f_46443_ is set, answer from the mirror that onSync last wrote; otherwise read the
        // persisted tag.
        if (player.m_9236_().f_46443_) {
            return clientOwned;
        }
        return data(player).m_128451_(OWNED);
    }

    /** The perk index the player chose for this Relic, {@code 0..PERK_COUNT-1}, or -1. */
    public static int perk(Player player, Relic relic) {
        byte[] perks = player.m_9236_().f_46443_ ? CLIENT_PERKS : perks(player);
        // Both arrays are exactly one byte per Relic, so the ordinal is always in range.
        return perks[relic.ordinal()];
    }

    /**
     * Whether a Relic's specific perk is active. Folds in the Mind Relic's
     * advancement gate.
     */
    public static boolean perkActive(Player player, Relic relic, int perk) {
        // The Mind gate is checked on every query, so a Mind perk stored without the advancement,
        // as setAll can do, stays inert until the gate opens.
        return has(player, relic)
                && perk(player, relic) == perk
                && (relic != Relic.FREED_MIND || mindAwake(player));
    }

    /** Whether the Mind Relic's advancement prerequisite has been met. */
    public static boolean mindAwake(Player player) {
        if (player.m_9236_().f_46443_) {
            return clientAwake;
        }
        // No server or no such advancement counts as not awake.
        if (player instanceof ServerPlayer sp && sp.m_20194_() != null) {
            Advancement defeat = sp.m_20194_().m_129889_().m_136041_(DEFEAT_ERLANG);
            return defeat != null && sp.m_8960_().m_135996_(defeat).m_8193_();
        }
        return false;
    }

    // ---- server-side mutations (persisted, attributes, client push) ----------

    /**
     * Adds a Relic to the player's collection and syncs. Server only;
     * returns {@code false} when already owned.
     */
    public static boolean absorb(ServerPlayer player, Relic relic) {
        // An owned Relic returns without saving or syncing.
        if (has(player, relic)) {
            return false;
        }
        CompoundTag data = data(player);
        // OR keeps the other Relics' bits.
        data.m_128405_(OWNED, data.m_128451_(OWNED) | relic.bit());
        save(player, data);
        sync(player, true);
        return true;
    }

    /** Chooses a Relic's perk, applies its attribute effect, syncs. */
    public static boolean choose(ServerPlayer player, Relic relic, int perk) {
        // Only 0..2 passes, so the byte cast below cannot wrap.
        if (!has(player, relic) || perk < 0 || perk >= PERK_COUNT
                || (relic == Relic.FREED_MIND && !mindAwake(player))) {
            return false;
        }
        // Full-length copy, so this write stays in range even for a short old save.
        byte[] perks = perks(player);
        perks[relic.ordinal()] = (byte) perk;
        CompoundTag data = data(player);
        data.m_128382_(PERKS, perks);
        save(player, data);
        // applyAttributes and sync read the stored tag, so they run only after save.
        applyAttributes(player);
        sync(player, false);
        player.m_5661_(Component.m_237110_("message.wukong.relic.chosen",
                        Component.m_237115_(perkKey(relic, perk) + ".name").m_130940_(ChatFormatting.YELLOW),
                        relic.displayName())
                .m_130940_(ChatFormatting.GOLD), true);
        return true;
    }

    /** Grants or strips every Relic at once, all perks set to the given one. */
    public static void setAll(ServerPlayer player, boolean carried, int perk) {
        CompoundTag data = data(player);
        // All six bits set: (1 << 6) - 1 = 63.
        data.m_128405_(OWNED, carried ? (1 << Relic.values().length) - 1 : 0);
        // Stripping leaves every slot at -1; only granting writes the given perk.
        byte[] perks = none();
        if (carried) {
            Arrays.fill(perks, (byte) perk);
        }
        data.m_128382_(PERKS, perks);
        save(player, data);
        applyAttributes(player);
        sync(player, false);
    }

    // ---- assets & text keys --------------------------------------------------

    /** Translation key of a perk, e.g. {@code relic.wukong.craving_eyes.perk1}. */
    public static String perkKey(Relic relic, int perk) {
        return "relic.wukong." + relic.id() + ".perk" + perk;
    }

    // ---- internals -----------------------------------------------------------

    /** The perk bytes always at full length, whatever an old save holds. */
    private static byte[] perks(Player player) {
        // Shorter stored arrays are padded with -1 and longer ones truncated, e.g. 4 stored bytes
        // leave the last two slots unchosen.
        byte[] stored = data(player).m_128463_(PERKS);
        byte[] perks = none();
        System.arraycopy(stored, 0, perks, 0, Math.min(stored.length, perks.length));
        return perks;
    }

    private static CompoundTag data(Player player) {
        return player.getPersistentData().m_128469_("PlayerPersisted");
    }

    private static void save(Player player, CompoundTag data) {
        // Writes the tag back under the same key that data() reads.
        player.getPersistentData().m_128365_("PlayerPersisted", data);
    }

    /** Reconciles the body perk's health modifier with current perk state. */
    static void applyAttributes(ServerPlayer player) {
        AttributeInstance health = player.m_21051_(Attributes.f_22276_);
        if (health == null) {
            return;
        }
        // Only perk index 1 of the body Relic carries the health bonus.
        boolean wanted = perkActive(player, Relic.GRIEVED_BODY, 1);
        // The fixed UUID finds a modifier left from any earlier call, so repeated calls never
        // stack it.
        boolean present = health.m_22111_(VITALITY) != null;
        if (wanted && !present) {
            health.m_22118_(new AttributeModifier(VITALITY,
                    "Wukong: Everlasting Vitality", VITALITY_HEALTH, AttributeModifier.Operation.ADDITION));
        } else if (!wanted && present) {
            health.m_22120_(VITALITY);
            // Clamp current health to the lowered max, e.g. 30 of 30 becomes 20 of 20 once the 10
            // points are removed.
            player.m_21153_(Math.min(player.m_21223_(), player.m_21233_()));
        }
    }

    public static void sync(ServerPlayer player, boolean open) {
        // Skips the push while f_8906_ is null.
        if (player.f_8906_ != null) {
            WukongNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                    new WukongNetwork.RelicSync(owned(player), perks(player), mindAwake(player), open));
        }
    }

    /** Client-side landing for the {@code RelicSync} packet. */
    public static void onSync(int owned, byte[] perks, boolean awake) {
        clientOwned = owned;
        // Reset first so slots past a short packet read as unchosen rather than keep stale values.
        Arrays.fill(CLIENT_PERKS, (byte) -1);
        System.arraycopy(perks, 0, CLIENT_PERKS, 0, Math.min(perks.length, CLIENT_PERKS.length));
        clientAwake = awake;
    }

    @SubscribeEvent
    public static void onLogIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            applyAttributes(player);
            sync(player, false);
        }
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Re-apply the health modifier and heal to the (modified) max.
            applyAttributes(player);
            // Runs after applyAttributes so the heal reaches the max including the +10 bonus.
            player.m_21153_(player.m_21233_());
            sync(player, false);
        }
    }

    @SubscribeEvent
    public static void onChangeDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Re-push the full state after a dimension change.
            sync(player, false);
        }
    }

    /** Earning the Erlang defeat opens the Mind Relic's gate — push the fresh flag. */
    @SubscribeEvent
    public static void onAdvancement(AdvancementEvent.AdvancementEarnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player
                && DEFEAT_ERLANG.equals(event.getAdvancement().m_138327_())) {
            // The sync carries the new mind flag so client-side Mind perk checks switch on.
            applyAttributes(player);
            sync(player, false);
        }
    }
}
