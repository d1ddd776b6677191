package com.elneren.wukong.client.gourd;

import com.elneren.wukong.gourd.Gourd;
import com.elneren.wukong.gourd.Sips;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-side view of the gourd: every player's carried gourd, by entity id,
 * as synced from the server; the local stagger is passed on to {@link Sips}.
 */
@Mod.EventBusSubscriber(modid = "wukong", value = Dist.CLIENT)
public final class GourdClientData {

    /**
     * Entity ids are only meaningful within one connection; entries leave only through an empty or
     * unknown sync or the log-out clear.
     */
    private static final Map<Integer, Gourd> CARRIED = new HashMap<>();

    /** Sync handler for the local player's staggered clock. */
    public static void staggered(int ticks) {
        // Without a local player the sync is dropped rather than held for later.
        Player player = Minecraft.m_91087_().f_91074_;
        if (player != null) {
            Sips.staggeredOnClient(player, ticks);
        }
    }

    /** Sync handler for a player's carried gourd; an empty or unknown id clears it. */
    public static void carried(int entityId, String id) {
        Gourd gourd = id.isEmpty() ? null : Gourd.byId(id);
        if (gourd == null) {
            CARRIED.remove(entityId);
        } else {
            CARRIED.put(entityId, gourd);
        }
    }

    /**
     * Which gourd this player carries, or null if none was synced.
     */
    @Nullable
    public static Gourd carriedBy(Player player) {
        return CARRIED.get(player.m_19879_());
    }

    @SubscribeEvent
    public static void onLogOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // Ids are reused on the next connection, so stale entries would put a gourd on the wrong
        // player.
        CARRIED.clear();
    }

    private GourdClientData() {}
}
