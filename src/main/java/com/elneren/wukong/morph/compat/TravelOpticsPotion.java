/*
 * Runs a timed healing drink for each player, storing the ticks left in a weak map. drink() starts
 * it and adds a -15% total speed modifier. tick() is expected once per tick: it counts down, plays
 * sips, then heals and removes the modifier. cancel() ends the drink early with no heal. A drink
 * is refused at full health, while casting or while already drinking.
 */
package com.elneren.wukong.morph.compat;

import com.elneren.wukong.morph.MorphTools;

import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Drinking a healing potion: slows the player by 15% while drinking, then heals.
 */
final class TravelOpticsPotion {

    static final String DRINK = "to_drink_potion";

    static final int DRINK_TICKS = 35;

    /**
     * A fixed UUID lets slowdownOff remove this exact modifier. drink() removes it before adding
     * it, since adding a modifier whose UUID is already present throws.
     */
    private static final AttributeModifier DRINKING_SLOWDOWN = new AttributeModifier(UUID
            .fromString("5CD17E52-A79A-43D3-A529-90FDE04B181E"), "Drinking speed penalty", -0.15,
            AttributeModifier.Operation.MULTIPLY_TOTAL);

    /**
     * Keys are weak, so an entry lasts no longer than its player object.
     */
    private static final Map<ServerPlayer, Integer> DRINKING = new WeakHashMap<>();

    private TravelOpticsPotion() {}

    static boolean drinking(ServerPlayer player) {
        return DRINKING.containsKey(player);
    }

    /** A tenth of max health but at least 10, and never more than a quarter of max health. */
    static float heals(float maxHealth) {
        // Max 20 gives min(max(10, 2), 5) = 5; max 60 gives 10; max 200 gives 20.
        return Math.min(Math.max(10F, maxHealth / 10F), maxHealth / 4F);
    }

    static int drink(ServerPlayer player, int pause) {
        if (drinking(player) || TravelOpticsCasts.busy(player) || player.m_21223_() >= player.m_21233_()) {
            return 0;
        }
        DRINKING.put(player, DRINK_TICKS);
        AttributeInstance speed = player.m_21051_(Attributes.f_22279_);
        if (speed != null) {
            speed.m_22130_(DRINKING_SLOWDOWN);
            speed.m_22118_(DRINKING_SLOWDOWN);
        }
        // The countdown runs 35 ticks from 35 to 0, and the heal lands one tick later, hence the
        // +1 before the caller's pause.
        return DRINK_TICKS + 1 + pause;
    }

    /** Counts the drink down with a sip sound every fourth tick, then heals. */
    static void tick(ServerPlayer player) {
        Integer left = DRINKING.get(player);
        if (left == null) {
            return;
        }
        if (left <= 0) {
            DRINKING.remove(player);
            slowdownOff(player);
            player.m_5634_(heals(player.m_21233_()));
            player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_12551_, player.m_5720_(), 1.0F, 0.8F + player.m_217043_().m_188501_() * 0.4F);
            return;
        }
        DRINKING.put(player, left - 1);
        // A sip plays whenever the new count is a multiple of 4 (32, 28, … 0), so nine sips per
        // drink.
        if ((left - 1) % 4 == 0) {
            MorphTools.sound(player, SoundEvents.f_11911_, 1.0F,
                    0.9F + player.m_217043_().m_188501_() * 0.1F);
        }
    }

    static void cancel(ServerPlayer player) {
        // The modifier is touched only when a drink was actually running.
        if (DRINKING.remove(player) != null) {
            slowdownOff(player);
        }
    }

    private static void slowdownOff(ServerPlayer player) {
        AttributeInstance speed = player.m_21051_(Attributes.f_22279_);
        if (speed != null) {
            speed.m_22130_(DRINKING_SLOWDOWN);
        }
    }
}
