/*
 * Shares one loaded game among all tests in a JVM. host() starts it lazily: it sets the mod list,
 * writes the common config, loads the mod on the client side and starts the server. Every other
 * helper goes through host() first. player() clears what the previous test left behind before
 * joining a new player at its own x offset, so tests run one after another in a shared world.
 */
package com.elneren.wukong;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import standin.Host;

/**
 * The game the tests play in: the mod loaded once per JVM through the host as the game loads it (client side, every
 * other mod's stand-in present, the common config read from a config folder), one server, and a fresh player per test,
 * each on its own patch of the flat world far from the others.
 */
public final class TestHost {
    /** Every mod morph/compat talks to (the last is RediscoveredCompat.MOD). */
    public static final String MODS = "alexscaves,iceandfire,benstitans,terramity,irons_spellbooks,dog,netherman,"
            + "hadean_breathe,traveloptics,rediscovered";
    /** The common config the game starts with: the direct power keys on (spells.legacyKeys), the rest default. */
    public static final String COMMON_TOML = "[spells]\nlegacyKeys = true\n";

    /**
     * This static state lives for the whole JVM and is shared by every test class. host() and
     * player() are synchronized.
     */
    private static Host host;
    private static Path configDir;
    /**
     * The counter only grows, which gives each player a new name and a new x position.
     */
    private static int players;

    private TestHost() {
    }

    public static synchronized Host host() {
        if (host == null) {
            // The property is set before the host loads and is never cleared.
            System.setProperty("wukong.host.mods", MODS);
            try {
                configDir = Files.createTempDirectory("wukong-config");
                // The file is written before Host.load. WukongConfigTest later reloads the spec
                // from this same path to restore it.
                Files.writeString(configDir.resolve("wukong-common.toml"), COMMON_TOML);
            } catch (IOException e) {
                // Wrapping the exception in an unchecked one lets host() be called without a
                // throws clause.
                throw new UncheckedIOException(e);
            }
            // The mod is loaded first and the server is started after it. Both happen once,
            // guarded by the null check.
            host = Host.load(Dist.CLIENT, configDir);
            host.startServer();
        }
        return host;
    }

    public static Path configDir() {
        host();
        return configDir;
    }

    /**
     * A new player, the one this client plays, standing on the ground facing +Z. The last one leaves first, and what
     * the last test left in the world (foes, summons) is cleared away.
     */
    public static synchronized ServerPlayer player() {
        Host h = host();
        if (h.clientPlayer() != null) h.leave(h.clientPlayer());
        for (Entity e : h.overworld().hostEntities()) {
            // Every entity that is not a player is removed. The previous player already left on
            // the line above.
            if (!(e instanceof Player)) e.m_146870_();
        }
        int n = ++players;
        ServerPlayer player = h.join("tester" + n);
        // The x position is n * 1000.5, so players 1, 2 and 3 stand at x 1000.5, 2001.0 and
        // 3001.5, with y 65, z 0.5, yaw 0 and pitch 0.
        player.m_7678_(n * 1000.5, 65.0, 0.5, 0.0F, 0.0F);
        // One tick runs after the join and the placement, before the test gets the player.
        h.tick();
        return player;
    }

    public static ItemStack hold(ServerPlayer player, Item item) {
        ItemStack stack = new ItemStack(item);
        // The main hand is replaced. The same stack is returned so the caller can inspect or
        // change it.
        player.m_21008_(InteractionHand.MAIN_HAND, stack);
        return stack;
    }

    /** The translation key of a message (null for none). */
    public static String key(Component message) {
        // The message is cast to MutableComponent, so any other kind of Component would throw
        // ClassCastException.
        return message == null ? null : ((MutableComponent) message).hostKey();
    }

    /** The translation key of the player's last action-bar text. */
    public static String actionBar(ServerPlayer player) {
        return key(player.hostActionBar);
    }

    /** The long in the player's PlayerPersisted compound under that key. */
    public static long persisted(ServerPlayer player, String key) {
        return player.getPersistentData().m_128469_("PlayerPersisted").m_128454_(key);
    }

    /** An entity of that type added dx, dz blocks from the player, at the player's height. */
    public static <T extends Entity> T spawn(EntityType<T> type, ServerPlayer near, double dx, double dz) {
        T entity = type.m_20615_(near.m_284548_());
        // The entity is placed dx, dz blocks from the player with yaw 180, opposite to the yaw 0
        // the player was given in player(). An entity spawned ahead at a positive dz therefore
        // faces back toward the player.
        entity.m_7678_(near.m_20185_() + dx, near.m_20186_(), near.m_20189_() + dz, 180.0F, 0.0F);
        near.m_284548_().m_7967_(entity);
        return entity;
    }
}
