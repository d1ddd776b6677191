/*
 * Runs the vzling example boss morph: a sword combo started through use, and a second phase that
 * tick starts by itself. Both go through HadeanBreatheCompat.start with per-tick callbacks keyed
 * on age, and they track progress in look bits. The phase gives two lasting effects and records
 * the player in STRENGTHENED; forget later removes those effects again, using that set. Only SWORD
 * is listed in POWERS, so PHASE comes only from tick.
 */
package com.elneren.wukong.morph.compat;

import com.elneren.wukong.morph.MorphTools;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

import vzling.lib.entity.mob.boss.ExampleMobEntity;

/**
 * Powers of the vzling library's example boss morph.
 */
final class HadeanBreatheVzling {
    static final String SWORD = "vz_example_sword";
    static final String PHASE = "vz_example_phase";

    static final List<String> POWERS = List.of(SWORD);

    /** Players that were given the second-phase effects, so they can be taken away again. */
    private static final Set<UUID> STRENGTHENED = new HashSet<>();

    private HadeanBreatheVzling() {}

    /**
     * Fills all four armour slots and the main hand; an ExampleMobEntity is also marked spawned.
     */
    static void prepare(LivingEntity creature) {
        if (creature instanceof ExampleMobEntity example) example.setSpawned(true);
        creature.m_8061_(EquipmentSlot.HEAD, Items.f_42472_.m_7968_());
        creature.m_8061_(EquipmentSlot.CHEST, Items.f_42473_.m_7968_());
        creature.m_8061_(EquipmentSlot.LEGS, Items.f_42474_.m_7968_());
        creature.m_8061_(EquipmentSlot.FEET, Items.f_42475_.m_7968_());
        creature.m_21008_(InteractionHand.MAIN_HAND, Items.f_42388_.m_7968_());
    }

    static int use(String power, ServerPlayer player, LivingEntity creature) {
        return SWORD.equals(power) ? sword(player) : 0;
    }

    /** A chain of one to three swings; each follow-up swing is decided by chance. */
    private static int sword(ServerPlayer player) {
        // Shared with the callback; stage 0 stops after one swing, stage 1 after two, and stage 2
        // runs all three.
        int[] stage = new int[1];
        int started = HadeanBreatheCompat.start(player, SWORD, 66, 0, (caster, mob, age) -> {
            if (age == 0) HadeanBreatheCompat.look(caster, look -> HadeanBreatheLook.withStage(look, 0));
            // Swings at ages 9, 25 and 40; the later ones only in stage 1 and 2.
            if (age == 9
                    || (stage[0] >= 1 && age == 25)
                    || (stage[0] == 2 && age == 40)) {
                LivingEntity target = HadeanBreatheCompat.quietTarget(caster, 2);
                if (target != null) HadeanBreatheCompat.blow(caster, mob, target, 0, 4);
            }
            // At age 15 a coin flip moves to stage 1; otherwise stage stays 0 and the check at age
            // 25 stops the power.
            if (age == 15 && mob.m_217043_().m_188499_()) {
                stage[0] = 1;
                HadeanBreatheCompat.look(caster, look -> HadeanBreatheLook.withStage(look, 1));
            }
            // A second flip at 30 is tried only from stage 1; losing it stops the power at age 40
            // after the second swing.
            if (age == 30 && stage[0] == 1 && mob.m_217043_().m_188499_()) {
                stage[0] = 2;
                HadeanBreatheCompat.look(caster, look -> HadeanBreatheLook.withStage(look, 2));
            }
            if (age == 25 && stage[0] == 0 || age == 40 && stage[0] == 1) HadeanBreatheCompat.stop(caster, SWORD);
        }, () -> HadeanBreatheCompat.look(player, look -> HadeanBreatheLook.withStage(look, 0)));
        // Callers get 26 instead of start's value whenever the combo begins, and 0 when it does
        // not.
        return started > 0 ? 26 : 0;
    }

    /** Starts the second phase once health drops to half or below. */
    static void tick(ServerPlayer player) {
        // 0x200: second phase already reached
        if ((MorphTools.look(player) & 0x200) != 0) return;
        // No new phase starts while PHASE is still running.
        if (HadeanBreatheCompat.doing(player, PHASE, Integer.MAX_VALUE)) return;
        // Health exactly at half turns the phase: with 20 max, 10 > 10 is false, so turn runs; at
        // 10.5 it returns.
        if (player.m_21223_() > player.m_21233_() / 2) return;
        turn(player);
    }

    /**
     * Every other running power is stopped first, and the spot is captured once so the hold keeps
     * the player there for ages 0 to 64.
     */
    private static void turn(ServerPlayer player) {
        HadeanBreatheCompat.stopAllBut(player, null);
        Vec3 at = player.m_20182_();
        // 0x400: set while the phase change plays
        HadeanBreatheCompat.look(player, look -> look | 0x400);
        HadeanBreatheCompat.start(player, PHASE, 66, 0, (caster, mob, age) -> {
            if (age < 65) HadeanBreatheCompat.hold(caster, at);
            if (age == 30) MorphTools.sound(caster, SoundEvents.f_11911_, 1, 1);
            if (age == 50) {
                // From age 50 the 0x200 bit stops tick from starting the phase again; the UUID is
                // recorded at that point so forget knows to clean up.
                HadeanBreatheCompat.look(caster, look -> look | 0x200);
                STRENGTHENED.add(caster.m_20148_());
                // Both effects use duration -1 and amplifier 2, which are the values forget
                // checks.
                caster.m_7292_(new MobEffectInstance(MobEffects.f_19600_, -1, 2));
                caster.m_7292_(new MobEffectInstance(MobEffects.f_19606_, -1, 2));
            }
        }, () -> {
            // End callback: releases the hold and clears the 0x400 bit, however the phase ends.
            HadeanBreatheCompat.release(player);
            HadeanBreatheCompat.look(player, look -> look & ~0x400);
        });
    }

    /**
     * Removes the second-phase effects from a player that was given them, but only effects that still match
     * what the second phase added.
     */
    static void forget(ServerPlayer player) {
        // Players never recorded, or already forgotten, are left untouched; the remove call also
        // clears the record.
        if (!STRENGTHENED.remove(player.m_20148_())) return;
        for (MobEffect effect : List.of(MobEffects.f_19600_, MobEffects.f_19606_)) {
            MobEffectInstance instance = player.m_21124_(effect);
            // An effect of the same type at another amplifier is kept, so effects from elsewhere
            // are not removed.
            if (instance != null && instance.m_267577_() && instance.m_19564_() == 2) player.m_21195_(effect);
        }
    }
}
