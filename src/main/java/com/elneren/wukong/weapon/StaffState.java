package com.elneren.wukong.weapon;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * Transient per-player weapon state: stance, focus meter, light-combo
 * timing, the spin channel, and a pending heavy.
 *
 * <p>The stance is the one piece that is saved: it lives in the player's
 * persistent {@code PlayerPersisted} NBT under {@code wukong.staffStance}.
 * It is read into this object the first time the state is looked up;
 * {@link #setStance} keeps the two in sync.
 *
 * <p>Focus itself is not persisted.
 */
public final class StaffState {

    /**
     * One entry per player UUID, shared across threads; an entry stays until forget or forgetAll
     * removes it.
     */
    private static final Map<UUID, StaffState> STATES = new ConcurrentHashMap<>();

    public static final String STANCE_KEY = "wukong.staffStance";

    Stance stance = Stance.SMASH;
    /** True once stance has been read from the NBT; it is only read once. */
    boolean stanceLoaded;

    float focus;
    boolean fourthLit;

    boolean spinKey;
    /** Remaining spin ticks; zero means not spinning. */
    int spinTicks;

    int comboStep;
    /**
     * Halved so that subtracting it from a non-negative tick count cannot overflow, as subtracting
     * Long.MIN_VALUE would.
     */
    long lastLightHit = Long.MIN_VALUE / 2;
    /** Entity id of the swing's target, or -1. */
    int swingTarget = -1;
    long swingTick = Long.MIN_VALUE;
    float swingStrength;
    long lastOtherHit = Long.MIN_VALUE;

    /** A heavy waiting to land. */
    @Nullable
    Pending pending;
    long safeDropFrom;
    long safeDropUntil;

    /** Highest charge point already announced during this charge. */
    int chargePoints;
    /** Last values sent to the client. */
    float sentFocus = -1f;
    boolean sentFourthLit;
    /**
     * -1 matches no stance ordinal, so the first comparison always differs and the stance is sent.
     */
    int sentStance = -1;
    boolean sentSpin;

    record Pending(Stance stance, int points, long landAt, Vec3 look, ItemStack staff, float startY) {}

    public static StaffState of(Player player) {
        // Creating the entry is atomic, but the stance load below runs outside the map and happens
        // only once per entry.
        StaffState state = STATES.computeIfAbsent(player.m_20148_(), id -> new StaffState());
        if (!state.stanceLoaded) {
            state.stanceLoaded = true;
            // byOrdinal wraps any stored int into range, so an unexpected value still yields a
            // stance rather than throwing.
            state.stance = Stance.byOrdinal(persisted(player).m_128451_(STANCE_KEY));
        }
        return state;
    }

    static void forget(Player player) {
        STATES.remove(player.m_20148_());
    }

    static void forgetAll() {
        STATES.clear();
    }

    public Stance stance() {
        return stance;
    }

    public float focus() {
        return focus;
    }

    public boolean fourthLit() {
        return fourthLit;
    }

    public boolean spinning() {
        return spinTicks > 0;
    }

    public int spinTicks() {
        return spinTicks;
    }

    public int comboStep() {
        return comboStep;
    }

    public void forgetCombo() {
        comboStep = 0;
        lastLightHit = Long.MIN_VALUE / 2;
    }

    /** True while a heavy is pending. */
    public boolean heavyPending() {
        return pending != null;
    }

    /** True while a safe drop is active. */
    public boolean safeDrop() {
        // Zero marks "no safe drop", so safeDropFrom must be nonzero while one is active.
        return safeDropFrom != 0L;
    }

    void setStance(Player player, Stance to) {
        stance = to;
        CompoundTag persisted = persisted(player);
        persisted.m_128405_(STANCE_KEY, to.ordinal());
        // Putting the compound back attaches it when persisted() returned a fresh one; without
        // this the stance change would not be saved.
        player.getPersistentData().m_128365_("PlayerPersisted", persisted);
    }

    /**
     * Returns the player's {@code PlayerPersisted} compound. If it is missing, a
     * fresh one is returned that is not yet attached, so changes are written back
     * afterwards.
     */
    private static CompoundTag persisted(Player player) {
        return player.getPersistentData().m_128469_("PlayerPersisted");
    }

    private StaffState() {}

}
