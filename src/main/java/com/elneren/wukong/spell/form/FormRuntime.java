package com.elneren.wukong.spell.form;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.world.phys.Vec3;

/**
 * One player's in-form state: the current move, its clock, queued input and the rest a move needs.
 */
public final class FormRuntime {

    /** The current move; 0 is none. */
    public int move;
    /** Ticks since the move started. */
    public int tick;
    /** The move's current step. */
    public int step;
    /** A light attack queued during the move. */
    public boolean lightQueued;
    /** A heavy attack queued during the move. */
    public boolean heavyQueued;

    /** Whether the heavy button is held. */
    public boolean heavyHeld;

    /** The move's aim direction. */
    public Vec3 aim = new Vec3(0, 0, 1);

    /** Where the move started. */
    public Vec3 from = Vec3.f_82478_;

    /** Where the move is headed. */
    public Vec3 target = Vec3.f_82478_;

    /** The move's reach. */
    public double reach;

    /**
     * Entities already hit by the current move.
     */
    public final Set<UUID> struck = new HashSet<>();

    /**
     * Game time of the last dodge; far in the past until the first one.
     */
    public long dodgedAt = Long.MIN_VALUE / 2;

    /** The direction of the last dodge. */
    public int dodgeWay;

    /** Game time until which attacks miss the player. */
    public long untouchableUntil;

    public long emboldenedUntil;

    /** Multiplier on the scorch a strike deals; reset with every move. */
    public float scorch = 1f;

    /** The charge built up by the current move. */
    public float charge;

    /**
     * This stays true from startMove with a non-zero id until stop().
     */
    public boolean busy() {
        return move != 0;
    }

    /** Directions a dodge can take. */
    public static final int FORWARD = 0;
    public static final int BACK = 1;
    public static final int SIDE = 2;

    /**
     * This resets the clock, step, queued input, scorch and struck list. aim, from, target, reach,
     * charge and the dodge and untouchable times carry over.
     */
    public void startMove(int move) {
        this.move = move;
        this.tick = 0;
        this.step = 0;
        this.lightQueued = false;
        this.heavyQueued = false;
        this.scorch = 1f;
        this.struck.clear();
    }

    /**
     * Move 0 means none, so busy() is false afterwards and the struck list is empty.
     */
    public void stop() {
        startMove(0);
    }
}
