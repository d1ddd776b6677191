package com.elneren.wukong.armor;

import java.util.ArrayList;

import net.minecraft.world.entity.player.Player;

/**
 * Tells the player's running armour effects that a perfect dodge happened.
 */
public final class PerfectDodge {
    /** Implemented by armour effects that react to a perfect dodge; called on the server only. */
    public interface Hook {
        void perfectDodge(Player player, ArmorEffect.State state);
    }

    public static void happened(Player player) {
        // Does nothing on the client side, because hooks run on the server only.
        if (player.m_9236_().f_46443_) return;

        // The entries are copied first, so a hook that changes the running effects does not
        // disturb this loop.
        for (var e : new ArrayList<>(ArmorEvents.running(player).entrySet())) {
            if (ArmorEffects.behaviour(e.getKey()) instanceof Hook hook) {
                hook.perfectDodge(player, e.getValue());
            }
        }
    }

    private PerfectDodge() {}
}
