package com.elneren.wukong.armor;

import java.util.ArrayList;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;

/**
 * Tells the player's running armour effects about a Rock Solid deflect, and about the blow
 * it deflected.
 */
public final class RockSolidDeflect {
    /** Implemented by armour effects that react to the deflected blow; called on the server only. */
    public interface Blow {
        /**
         * An effect may implement both Blow and Hook, and each interface is called by its own
         * method.
         */
        void rockSolidBlow(Player player, DamageSource source, ArmorEffect.State state);
    }

    /** Implemented by armour effects that react to the deflect; called on the server only. */
    public interface Hook {
        void rockSolidDeflected(Player player, ArmorEffect.State state);
    }

    /**
     * Passes the deflected blow's source to every running effect that implements {@link Blow}.
     */
    public static void blow(Player player, DamageSource source) {
        // Does nothing on the client side, because these callbacks run on the server only.
        if (player.m_9236_().f_46443_) return;

        // The loop walks a copy, so a callback may start or stop effects while it runs.
        for (var e : new ArrayList<>(ArmorEvents.running(player).entrySet())) {
            if (ArmorEffects.behaviour(e.getKey()) instanceof Blow blow) {
                blow.rockSolidBlow(player, source, e.getValue());
            }
        }
    }

    /**
     * Tells every running Hook that a deflect happened; it carries no source, and the blow is
     * reported by its own call.
     */
    public static void happened(Player player) {
        if (player.m_9236_().f_46443_) return;

        for (var e : new ArrayList<>(ArmorEvents.running(player).entrySet())) {
            if (ArmorEffects.behaviour(e.getKey()) instanceof Hook hook) {
                hook.rockSolidDeflected(player, e.getValue());
            }
        }
    }

    private RockSolidDeflect() {}
}
