package com.elneren.wukong.morph.compat;

import com.elneren.wukong.morph.MorphForm;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

/**
 * One terramity boss or a family that shares one set of special attacks.
 */
interface TerramityGroup {

    /** Whether this group owns the creature at all. */
    boolean knows(LivingEntity creature);

    /** The special attacks of the creature. */
    List<String> powers(LivingEntity creature);

    /** Runs the named power for the player in the creature's form. */
    int use(String power, ServerPlayer player, LivingEntity creature);

    /** Per-tick hook; does nothing by default. */
    default void tick(ServerPlayer player, LivingEntity creature) {}

    /** Clears whatever the group keeps for the player; does nothing by default. */
    default void reset(ServerPlayer player) {}

    /** Change the form before it is handed to the morph engine. */
    default MorphForm adjust(MorphForm form, LivingEntity creature) { return form; }

    /** The melee swing; false by default. */
    default boolean strike(ServerPlayer player, LivingEntity creature, LivingEntity target) { return false; }

    /** Arrival hook; does nothing by default. */
    default void arrive(ServerPlayer player, LivingEntity creature) {}

}
