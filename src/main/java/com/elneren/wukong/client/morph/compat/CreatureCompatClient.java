package com.elneren.wukong.client.morph.compat;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Per-creature behavior of a compat Morph, on the client (see CreatureCompat).
 *
 * The gestures of a creature's powers and attacks are played here, by hand.
 *
 * Defaults do nothing.
 */
public interface CreatureCompatClient
{
    /** Whether this compat handles the given creature. */
    boolean knows(LivingEntity creature);

    /** How long the gesture of the power takes, in ticks. */
    default int powerLength(String power)
    {
        // Unknown powers take 12 ticks unless an implementation says otherwise.
        return 12;
    }

    /** Starts the gesture of the power. */
    default void startPower(LivingEntity creature, String power, Player player)
    {
    }

    /** Ends the gesture of the power. */
    default void endPower(LivingEntity creature, String power)
    {
    }

    /** Plays an attack gesture; false when the creature has none. */
    default boolean attack(LivingEntity creature)
    {
        // By default no attack gesture is played, so false is returned.
        return false;
    }

    /** Runs before the creature's tick. */
    default void beforeTick(LivingEntity creature, Player player)
    {
    }

    /** Runs after the creature's tick. */
    default void afterTick(LivingEntity creature, Player player)
    {
    }

    /** The size the creature is drawn at; 0 by default. */
    default double drawnSize(LivingEntity creature)
    {
        return 0.0;
    }
}
