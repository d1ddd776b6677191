package com.elneren.wukong.morph.compat;

import com.elneren.wukong.morph.MorphForm;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

/**
 * How a mod's creatures are turned into forms: which creatures it handles, the powers they bring and how a form is
 * adjusted to them.
 */
public interface CreatureCompat {

    /** Whether this compat handles the given creature. */
    boolean knows(LivingEntity creature);

    /** The powers of the creature's form, in order. */
    List<String> powers(LivingEntity creature);

    /** The powers of the creature's form for this player, in order. */
    default List<String> powers(LivingEntity creature, ServerPlayer player) {
        // Most modules' powers don't depend on the player.
        return powers(creature);
    }

    /** Uses a power for the morphed player. */
    int use(String power, ServerPlayer owner, LivingEntity form);

    /**
     * The melee a morphed creature makes when it strikes.
     *
     * @return whether the strike was handled here
     */
    default boolean strike(ServerPlayer owner, LivingEntity form, LivingEntity target) {
        // Returning false reports the strike as not handled here, which is the answer for a compat
        // that adds no melee of its own.
        return false;
    }

    /** Per-tick upkeep while the player is in this form. */
    default void tick(ServerPlayer owner, LivingEntity form) {
    }

    /** The player changes back: ends whatever this compat still runs for them. */
    default void reset(ServerPlayer owner) {
    }

    /** Whether a player in this creature's form is spared by the sun. */
    default boolean sparedBySun(LivingEntity creature) {
        return false;
    }

    /** Readies a creature before it is used as a form. */
    default void prepare(LivingEntity form) {
    }

    /** Whether entities of this type may be taken as forms. */
    default boolean isCreature(EntityType<?> type) {
        // By default every entity type may be taken as a form. Overrides narrow this.
        return true;
    }

    /** Adjusts a form to what the creature can do. */
    default MorphForm adjust(MorphForm form, LivingEntity creature) {
        // By default the form is returned unchanged, the same instance that was passed in.
        return form;
    }
}
