// Stand-in of another mod (it.yuruni.dog.event.EnchantDevourHandler), for building and running the mod without the real product: only what the Wukong mod uses.
package it.yuruni.dog.event;

import java.util.UUID;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** The enchantments the Devourer has eaten from players, kept to be given back. */
public class EnchantDevourHandler {
    private static final Map<UUID, List<Runnable>> EATEN = new HashMap<>();

    public static void remember(ServerPlayer player, Runnable restore) {
        EATEN.computeIfAbsent(player.m_20148_(), id -> new ArrayList<>()).add(restore);
    }

    /** Gives back every eaten enchantment. */
    public static void restoreAll(MinecraftServer server) {
        EATEN.values().forEach(list -> list.forEach(Runnable::run));
        EATEN.clear();
    }
}
