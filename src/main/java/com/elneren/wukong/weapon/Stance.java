package com.elneren.wukong.weapon;

import java.util.Locale;

import net.minecraft.network.chat.Component;

/**
 * The three stances, each with its own charge speed and multiplier curve.
 */
public enum Stance {
    /**
     * The ordinal is saved in player NBT, so reordering these constants changes players' saved
     * stances.
     */
    SMASH(55f, new float[]{2.50f, 5.50f, 8.75f, 11.00f, 14.50f}),
    PILLAR(35f, new float[]{1.75f, 3.75f, 5.75f, 7.25f, 11.00f}),
    THRUST(40f, new float[]{2.00f, 4.00f, 6.25f, 8.00f, 12.00f});

    private final float chargePerSecond;
    /** Indexed by charge point, 0 through 4. */
    private final float[] multipliers;

    Stance(float chargePerSecond, float[] multipliers) {
        this.chargePerSecond = chargePerSecond;
        this.multipliers = multipliers;
    }

    public float chargePerTick() {
        // Example: SMASH charges 55 per second, which is 2.75 per tick.
        return chargePerSecond / 20f;
    }

    public float multiplier(int points) {
        // Points are clamped to 0 through 4, so negative or larger values use the end entries.
        return multipliers[Math.max(0, Math.min(multipliers.length - 1, points))];
    }

    /** Lowercase name, used in lang keys. */
    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }

    public Component title() {
        return Component.m_237115_("stance.wukong." + id());
    }

    /** The next stance, wrapping around. */
    public Stance next() {
        Stance[] all = values();
        // The last stance wraps to the first: THRUST goes to SMASH.
        return all[(ordinal() + 1) % all.length];
    }

    public static Stance byOrdinal(int ordinal) {
        Stance[] all = values();
        // floorMod keeps negative values in range: -1 gives THRUST and 3 gives SMASH.
        return all[Math.floorMod(ordinal, all.length)];
    }

}
