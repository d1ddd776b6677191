package com.elneren.wukong.morph.compat;

import com.elneren.wukong.morph.Morph;
import com.elneren.wukong.morph.MorphPowers;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

/**
 * Timed moves of transformed players. Each move runs one step per tick until the step reports
 * it is done, the move reaches its length, or it is stopped.
 */
final class TerramityMoves {

    @FunctionalInterface
    interface Step {
        /**
         * @param age the tick this move is on, counted from when it started
         * @return whether the move is still going
         */
        boolean run(int age);
    }

    static final class Going {
        final String power;
        /** Ticks after which the move ends regardless. */
        final int length;
        final Step step;
        /** Runs once when the move ends, however it ends. */
        @Nullable
        final Runnable end;

        int age;
        boolean over;

        Going(String power, int length, Step step, @Nullable Runnable end) {
            this.power = power;
            this.length = length;
            this.step = step;
            this.end = end;
        }

        void ended() {
            if (over) return;
            over = true;
            if (end != null) end.run();
        }
    }

    /**
     * Moves run in the order they were started. Weak keys drop a player's moves once nothing else
     * holds the player.
     */
    private static final Map<ServerPlayer, List<Going>> GOING = new WeakHashMap<>();

    /** Whether {@link #tick} is running a step right now (see {@link #goOn}). */
    private static boolean stepping;

    /**
     * Starts a move like {@link #go}; a move started from within another move's step counts the
     * current tick as already passed.
     */
    static void goOn(ServerPlayer player, String power, int length, Step step, @Nullable Runnable end) {
        go(player, power, length, step, end);
        // tick() iterates a copy, so a move added by a step first runs next tick. Age 1 makes that
        // run count this tick as passed.
        if (stepping) {
            List<Going> going = GOING.get(player);
            // go() always appends, so the last entry is the move just started, and the list
            // exists.
            going.get(going.size() - 1).age = 1;
        }
    }

    /**
     * Starts a move, first stopping any move already running under the same power.
     *
     * @param length how many ticks before the move ends itself
     */
    static void go(ServerPlayer player, String power, int length, Step step, @Nullable Runnable end) {
        // The old move's end runs before the new move is added.
        stop(player, power);
        GOING.computeIfAbsent(player, p -> new ArrayList<>())
                .add(new Going(power, length, step, end));
    }

    /** Runs {@code action} after {@code delay} ticks, unless the power is stopped first. */
    static void later(ServerPlayer player, String power, int delay, Runnable action) {
        // A zero or negative delay runs at once, even outside a tick.
        if (delay <= 0) {
            action.run();
            return;
        }
        // Length delay + 1 lets the step with age == delay run before the length cap ends it. With
        // delay 3 from outside a step, ages 0 to 3 run, the action fires at 3, and age 4 reaches
        // the length.
        goOn(player, power, delay + 1, age -> {
            if (age == delay) action.run();
            return true;
        }, null);
    }

    static boolean going(ServerPlayer player, String power) {
        List<Going> going = GOING.get(player);
        // Moves already marked over do not count.
        return going != null && going.stream().anyMatch(one -> one.power.equals(power) && !one.over);
    }

    static void stop(ServerPlayer player, String power) {
        List<Going> going = GOING.get(player);
        if (going == null) return;
        // Iterates a copy because end callbacks may start or stop moves in this same list.
        for (Going one : new ArrayList<>(going)) {
            if (one.power.equals(power)) {
                going.remove(one);
                one.ended();
            }
        }
    }

    static void tick(ServerPlayer player) {
        List<Going> going = GOING.get(player);
        if (going == null || going.isEmpty()) return;
        for (Going one : new ArrayList<>(going)) {
            // Skips moves that an earlier step or end callback in this pass has removed.
            if (!going.contains(one)) continue;
            stepping = true;
            boolean on;
            try {
                // Post-increment: the first step sees 0, and a move of length 5 runs ages 0 to 4.
                on = one.step.run(one.age++);
            } catch (RuntimeException e) {
                // A failing step ends only its own move.
                on = false;
                LogUtils.getLogger()
                        .warn("Wukong: a transformed player's Terramity move {} failed", one.power, e);
            } finally {
                // Cleared even when the step throws, so later goOn calls outside a step keep age
                // 0.
                stepping = false;
            }
            // A move ends when its step reports done or its age reaches the length.
            if (on && one.age < one.length) continue;
            going.remove(one);
            one.ended();
        }
    }

    /** Ends every move the player has going. */
    static void reset(ServerPlayer player) {
        // The entry is removed first, so a move started from an end callback gets a fresh list.
        List<Going> going = GOING.remove(player);
        if (going != null) going.forEach(Going::ended);
    }

    // --- Standing in ----------------------------------------------------------------------

    /** Puts a stand-in at its player's position and rotation, with head, body and ground state. */
    static void place(LivingEntity creature, ServerPlayer player) {
        creature.m_7678_(player.m_20185_(), player.m_20186_(), player.m_20189_(), player.m_146908_(), player.m_146909_());
        creature.m_5618_(player.m_146908_());
        creature.m_5616_(player.m_6080_());
        creature.m_6853_(player.m_20096_());
    }

    /**
     * A puppet of the player's current form, or null when the player has no form.
     */
    @Nullable
    static LivingEntity creatureOf(ServerPlayer player) {
        EntityType<?> type = Morph.formOf(player);
        return type == null ? null : MorphPowers.puppet(player.m_284548_(), type);
    }

    private TerramityMoves() {}
}
