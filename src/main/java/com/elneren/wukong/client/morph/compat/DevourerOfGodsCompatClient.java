/*
 * Drives a displayed Devourer head entity from a morphed player on the client. startPower records
 * a phase for each known power in the shown map, and endPower clears it. beforeTick derives the
 * wanted phase from the player's look flags, falls back to the recorded phase or IDLE, and syncs
 * phase, phase two, enrage and charge tell. The surging map keeps the previous tick's surge flag.
 * Both maps are weak-keyed.
 */
package com.elneren.wukong.client.morph.compat;

import com.elneren.wukong.morph.MorphTools;
import com.elneren.wukong.morph.compat.DevourerOfGodsPhase;

import it.yuruni.dog.client.render.WarpRingEffects;
import it.yuruni.dog.entity.boss.DevourerHeadEntity;
import it.yuruni.dog.entity.boss.DevourerPhase;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Client-side Devourer of Gods hooks. Mirrors the player's look state onto the
 * displayed head entity and spawns warp ring effects while a surge is active.
 */
final class DevourerOfGodsCompatClient implements CreatureCompatClient {
    private static final String ATTACK_CONTROLLER = "attack_controller";
    private static final String ATTACK = "attack";
    private static final float ENRAGE_HEALTH = 0.3f;
    private static final int TRAIL_EVERY = 3;
    private final Map<LivingEntity, DevourerPhase> shown = new WeakHashMap<>();
    private final Map<LivingEntity, Boolean> surging = new WeakHashMap<>();

    static CreatureCompatClient create() {
        return new DevourerOfGodsCompatClient();
    }

    @Override
    public boolean knows(LivingEntity creature) {
        return creature instanceof DevourerHeadEntity;
    }

    @Override
    public int powerLength(String power) {
        // Each of the three listed powers lasts 40. Any other name falls to 20, including
        // dog_maelstrom and dog_laser_orbit.
        return switch (power) {
            case "dog_lunge" -> 40;
            case "dog_laser" -> 40;
            case "dog_fireball" -> 40;
            default -> 20;
        };
    }

    @Override
    public void startPower(LivingEntity creature, String power, Player player) {
        var from = switch (power) {
            case "dog_fireball" -> DevourerPhase.PASSIVE;
            case "dog_lunge" -> DevourerPhase.AGGRESSIVE;
            case "dog_laser" -> DevourerPhase.LASER;
            case "dog_maelstrom" -> DevourerPhase.MAELSTROM;
            case "dog_laser_orbit" -> DevourerPhase.LASER;
            default -> null;
        };
        // Unknown powers leave any earlier entry for the creature in place.
        if (from != null) shown.put(creature, from);
    }

    @Override
    public void endPower(LivingEntity creature, String power) {
        // With the entry gone, the head returns to IDLE at the next beforeTick unless a look flag
        // forces a phase.
        shown.remove(creature);
    }

    @Override
    public boolean attack(LivingEntity creature) {
        if (creature instanceof DevourerHeadEntity head) {
            head.triggerAnim(ATTACK_CONTROLLER, ATTACK);
            return true;
        }
        return false;
    }

    @Override
    public void beforeTick(LivingEntity creature, Player player) {
        if (!(creature instanceof DevourerHeadEntity head)) return;
        int look = MorphTools.look(player);
        // Look flags win in the order transition, maelstrom, laser. For example, a look with both
        // maelstrom and laser set yields MAELSTROM.
        var want = DevourerOfGodsPhase.transition(look)
                ? DevourerPhase.TRANSITION
                : DevourerOfGodsPhase.maelstrom(look)
                ? DevourerPhase.MAELSTROM
                : DevourerOfGodsPhase.laser(look)
                ? DevourerPhase.LASER
                : shown.getOrDefault(creature, DevourerPhase.IDLE);
        if (head.getPhase() != want) head.setPhase(want);
        // Phase two and enrage are only ever switched on here, never off.
        if (DevourerOfGodsPhase.phaseTwo(look) && !head.isPhaseTwo()) head.setPhaseTwo();
        // Enrage also starts when the first player value is at most ENRAGE_HEALTH (0.3) times the
        // second.
        if (!head.isEnraged() && (DevourerOfGodsPhase.enraged(look)
                || player.m_21223_() <= player.m_21233_() * ENRAGE_HEALTH)) {
            head.setEnraged(true);
        }
        boolean surgeNow = DevourerOfGodsPhase.surge(look);
        head.setChargeTell(surgeNow
                ? DevourerHeadEntity.ChargeTell.SURGE
                : DevourerOfGodsPhase.lock(look)
                ? DevourerHeadEntity.ChargeTell.LOCK
                : DevourerHeadEntity.ChargeTell.NONE);
        boolean wasSurging = surging.getOrDefault(creature, false);
        // A burst fires only on the tick where surge turns on. On later surging ticks, a trail
        // ring appears when f_19797_ is a multiple of TRAIL_EVERY, for example 30 but not 31.
        if (surgeNow && !wasSurging) {
            WarpRingEffects.addBurst(player);
        } else if (surgeNow && player.f_19797_ % TRAIL_EVERY == 0) {
            WarpRingEffects.addTrailRing(player);
        }
        // Stored last so the next tick compares against this tick's flag.
        surging.put(creature, surgeNow);
    }
}
