package com.elneren.wukong.morph.compat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Working state of one mob's actions, as plain fields.
 */
final class AlexsCaves2State {
    final Level level;

    /** Age in ticks; scheduled work is compared against it. */
    int age;

    int busyUntil;
    // Work scheduled for later ticks.
    private final List<Later> later = new ArrayList<>();
    int burrow = -1;
    int emergeAfter;
    Vec3 burrowAt = Vec3.f_82478_;
    BlockPos emergeAt = BlockPos.f_121853_;
    int swoop;
    @Nullable LivingEntity swoopTarget;
    int swoopBite = -1;
    int grounded;
    int sonic = -1;
    int sonicIn;
    @Nullable LivingEntity sonicTarget;
    boolean leaping;
    int leapTicks;
    int darkness;
    int wallBreakIn = 10;
    boolean spinning;
    float spinSpeed;
    float leftArm;
    float rightArm;
    boolean secondArm;
    int swingSoundIn;
    int lunge = -1;
    @Nullable LivingEntity lungeTarget;
    Vec3 lungeMotion = Vec3.f_82478_;
    int charge;
    int chargeStill;
    Vec3 lastPos = Vec3.f_82478_;
    boolean jumped;
    boolean airborne;
    int landingWait;
    int gumLeap = -1;
    int gumLeapMax;
    float gumLeapHeight;
    Vec3 gumLeapAt = Vec3.f_82478_;
    @Nullable LivingEntity gumLeapTarget;
    int mouthOpen;
    int attackNoiseWait;
    @Nullable LivingEntity heldFish;
    final List<Mob> summoned = new ArrayList<>();
    int eat = -1;
    int eatWait;
    int scan;

    AlexsCaves2State(Level level) {
        this.level = level;
    }

    void after(int ticks, Runnable action) {
        // Always at least one tick ahead.
        later.add(new Later(age + Math.max(1, ticks), action));
    }

    /**
     * Runs the work that is due, in the order it was scheduled. Due work is collected first, so an
     * action may schedule more without disturbing the iteration.
     */
    void runDue() {
        List<Runnable> due = new ArrayList<>();
        for (Iterator<Later> it = later.iterator(); it.hasNext(); ) {
            Later next = it.next();
            // Uses <= rather than == so entries still run if age skipped past their tick.
            if (next.at <= age) {
                due.add(next.action);
                it.remove();
            }
        }
        // Entries are already removed at this point; if one action throws, the rest of this batch
        // is lost.
        due.forEach(Runnable::run);
    }

    void forgetLater() {
        // Pending work is dropped without running.
        later.clear();
    }

    private record Later(int at, Runnable action) {
    }
}
