package com.elneren.wukong.armor;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.CriticalHitEvent;

/**
 * A piece-set bonus, given a behaviour. The generic recipes in {@link ArmorEffects} cover stat
 * bonuses, timed buffs and on-hit procs; anything with its own rules can be
 * {@linkplain ArmorEffects#implement implemented}.
 */
public interface ArmorEffect {

    /**
     * Which bonus this is. Translation keys are built from it.
     */
    String id();

    /** One-line summary. */
    default Component text() {
        // Keys are "armor.wukong.effect." plus the id, so renaming an id loses its translations.
        return Component.m_237115_("armor.wukong.effect." + id());
    }

    /** Longer description. */
    default Component detail() {
        return Component.m_237115_("armor.wukong.effect." + id() + ".detail");
    }

    /**
     * The gameplay system this effect is waiting on, or {@code null} if it is real. A non-null value
     * marks the effect <b>pending</b>.
     */
    @Nullable
    default String pendingSystem() {
        // Pending returns its system here until an implementation is registered under the same id.
        return null;
    }

    // --- lifecycle ----------------------------------------------------------------------------

    default void start(LivingEntity wearer, State state) {}

    default void stop(LivingEntity wearer, State state) {}

    default void tick(LivingEntity wearer, State state) {}

    // --- hooks --------------------------------------------------------------------------------

    default void dealtDamage(LivingEntity wearer, LivingEntity target, LivingHurtEvent event, State state) {}

    default void tookDamage(LivingEntity wearer, LivingHurtEvent event, State state) {}

    default void killed(LivingEntity wearer, LivingEntity victim, State state) {}

    default void criticalHit(Player wearer, CriticalHitEvent event, State state) {}

    default void landedCritical(Player wearer, Entity target, State state) {}

    /**
     * Per-effect scratch space, with one slot for anything else (counters, timestamps).
     */
    final class State {
        /**
         * The recipes reuse these fields freely. Several treat stacks as a 0/1 flag for whether
         * their bonus is applied, and All keeps its parts' own states in extra.
         */
        public int stacks;
        public int ticks;
        public long until;
        public double value;
        @Nullable
        public Object extra;
    }
}
