/*
 * Holds fixed numbers for the Iron's Spells creature modules as public static constants, together
 * with static methods that each pass their arguments straight to a formula in IronsSpellsCast,
 * IronsSpellsBossMoves, IronsSpellsCasters, IronsSpellsMobs or IronsSpellsBosses and return its
 * result unchanged. The class keeps no state of its own, so callers can read the constants and
 * call the formulas from this one place in any order.
 */
package com.elneren.wukong.morph.compat;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/** Timings, ranges and chances of the Iron's Spells creatures, with shortcuts to the formulas kept beside them. */
public final class IronsSpellsNumbers {

    public static final int CHECK = 2;

    public static final int WITHER_COUNT = 3;

    /**
     * The final variant of the wither burst raises the count from 3 to 4, and the level below it
     * goes from 3 to 5.
     */
    public static final int WITHER_FINAL_COUNT = 4;

    public static final int WITHER_LEVEL = 3;

    public static final int WITHER_FINAL_LEVEL = 5;

    public static final int BARRAGE_GAP = 10;

    public static final int WITHER_COOLDOWN = 140;
    /**
     * The final variant waits 120, which is 20 less than the plain 140.
     */
    public static final int WITHER_FINAL_COOLDOWN = 120;

    public static final int DK_TRANSITION_TICKS = 139;

    /**
     * The product 20 * 20 comes to 400, and SWIRL_PAUSE below holds the same value.
     */
    public static final int ROOT_PAUSE = 20 * 20;

    public static final int SWIRL_PAUSE = 20 * 20;

    public static final int RIFT_DELAY = 20;

    /**
     * 1.0F / 5F is 0.2, the same value as MARK_CHANCE_MIN below.
     */
    public static final float RIFT_TWIN_CHANCE = 1.0F / 5F;

    public static final float MARK_CHANCE_MIN = 1.0F / 5F;

    public static final float FLYING_SPEED = 0.05F;

    public static final int DAGGERS_ACTION = 25;

    /**
     * 17 lies inside the 25 of DAGGERS_ACTION.
     */
    public static final int DAGGERS_AT = 17;

    /** How long between bursts of daggers, at random between these. */
    public static final int DAGGERS_PAUSE_MIN = 40;

    public static final int DAGGERS_PAUSE_MAX = 80;

    public static final int ZONE_ACTION = 5;

    public static final int ZONE_PAUSE_MIN = 50;

    public static final int ZONE_PAUSE_MAX = 90;

    public static final int RAISE_HELL_PAUSE = 160;

    public static final int LEAP_LENGTH = 52;

    /**
     * LEAP_AT (15) and LEAP_THROW_AT (38) both fall below LEAP_LENGTH (52), with 23 between them.
     */
    public static final int LEAP_AT = 15;

    public static final int LEAP_THROW_AT = 38;

    public static final int LEAP_PAUSE_MIN = 70;

    public static final int LEAP_PAUSE_MAX = 110;

    /* ` the charged orb: fuse, rest after, its damage, blast radius and health */
    public static final int ORB_FUSE = 25 * 20;

    /**
     * ORB_FUSE and ORB_PAUSE both come to 500.
     */
    public static final int ORB_PAUSE = 25 * 20;

    public static final float ORB_DAMAGE = 160.0F;

    public static final float ORB_RADIUS = 50.0F;

    public static final float ORB_HEALTH = 150.0F;

    public static final int TAUNT_LENGTH = 120;

    /**
     * 5 * 20 is 100, which is less than the 120 of TAUNT_LENGTH.
     */
    public static final int TAUNT_CHECKS = 5 * 20;

    public static final int LEAP_BACK_LENGTH = 10;

    public static final int POUNCE_PAUSE_MIN = 3;

    public static final int POUNCE_PAUSE_MAX = 8;

    public static final int RAISE_HOST_LEVEL = 8;

    /**
     * 10 * 20 is 200, while GUST_PAUSE below is 4 * 20, that is 80.
     */
    public static final int CASTER_BARRAGE_PAUSE = 10 * 20;

    public static final int GUST_PAUSE = 4 * 20;

    /**
     * Each method from here on only forwards to the named helper, so a change to a formula belongs
     * in that helper and not here.
     */
    public static int attackWait(int reach, int wall) {
        return IronsSpellsCast.attackWait(reach, wall);
    }

    public static int dkAttackInterval(double distance) {
        return IronsSpellsBossMoves.dkAttackInterval(distance);
    }

    public static int casterAttackInterval(LivingEntity mob, double distance) {
        return IronsSpellsCasters.attackInterval(mob, distance);
    }

    public static int spiderAttackInterval(double distance) {
        return IronsSpellsMobs.attackInterval(distance);
    }

    public static Vec3 spiderHoldPoint(ServerPlayer wukong, LivingEntity spider) {
        return IronsSpellsMobs.holdPoint(wukong, spider);
    }

    public static int dkLevel(AbstractSpell spell) {
        return IronsSpellsBossMoves.dkLevel(spell);
    }

    public static int actionWait(int baseWait, int checks) {
        return IronsSpellsBosses.actionWait(baseWait, checks);
    }

    public static int attackInterval(double distance) {
        return IronsSpellsBosses.attackInterval(distance);
    }

    public static float daggerDamage(LivingEntity wukong) {
        return IronsSpellsBossMoves.daggerDamage(wukong);
    }

    public static int leapRadius(int targets) {
        return IronsSpellsBossMoves.leapRadius(targets);
    }

    public static float orbIntensity(LivingEntity wukong) {
        return IronsSpellsBossMoves.orbIntensity(wukong);
    }

    public static float markChance(LivingEntity wukong) {
        return IronsSpellsBossMoves.markChance(wukong);
    }

    public static int markLevel(float chance) {
        return IronsSpellsBossMoves.markLevel(chance);
    }

    public static int riftSummons(LivingEntity wukong) {
        return IronsSpellsBossMoves.riftSummons(wukong);
    }

    public static int riftWait(int summons) {
        return IronsSpellsBossMoves.riftWait(summons);
    }

    /**
     * The private constructor leaves the class usable only through its static members.
     */
    private IronsSpellsNumbers() {
    }
}
