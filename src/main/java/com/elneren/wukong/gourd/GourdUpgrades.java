package com.elneren.wukong.gourd;

import java.util.List;

import javax.annotation.Nullable;

/**
 * <b>The upgrade ladder.</b> Each rung turns one {@link Gourd} into the next for a number of vines.
 *
 * <p>The main chain:<br>
 * {@code Old → Medicine → Healing → Medicine Sage → Medicine Master → Medicine Buddha → Supreme}.<br>
 * {@link Gourd#JADE_LOTUS} has its own single rung to {@link Gourd#JADE_GUANYIN}.
 *
 * <p>The rung to Supreme is gated behind {@link #SUPREME_GATE}.
 */
public final class GourdUpgrades {

    /** The gate required for the upgrade to {@link Gourd#SUPREME}. */
    public static final String SUPREME_GATE = "wukong:cloudy_mist";

    /** One rung on the ladder: feed {@code vines} vines to go from → to, if {@code gate} is met. */
    public record Upgrade(Gourd from, Gourd to, int vines, @Nullable String gate) {}

    /**
     * The ladder. Rungs cost 1, 1, 2, 2 and 3 vines up to Medicine Buddha; Supreme costs none but is
     * gated; {@code Jade Lotus → Jade Guanyin} costs 3.
     */
    public static final List<Upgrade> ALL = List.of(
            new Upgrade(Gourd.OLD,            Gourd.MEDICINE,        1, null),
            new Upgrade(Gourd.MEDICINE,       Gourd.HEALING,         1, null),
            new Upgrade(Gourd.HEALING,        Gourd.MEDICINE_SAGE,   2, null),
            new Upgrade(Gourd.MEDICINE_SAGE,  Gourd.MEDICINE_MASTER, 2, null),
            new Upgrade(Gourd.MEDICINE_MASTER,Gourd.MEDICINE_BUDDHA, 3, null),
            new Upgrade(Gourd.MEDICINE_BUDDHA,Gourd.SUPREME,         0, SUPREME_GATE),    // no vines; gated instead
            new Upgrade(Gourd.JADE_LOTUS,     Gourd.JADE_GUANYIN,    3, null));

    /** The upgrade that takes {@code gourd} to its next form, or null at its top. */
    @Nullable
    public static Upgrade from(Gourd gourd) {
        // The first match wins, so each gourd should be the source of at most one rung. SUPREME,
        // JADE_GUANYIN and any gourd without a rung, such as TRAILBLAZER, return null.
        for (Upgrade u : ALL) if (u.from() == gourd) return u;
        return null;
    }

    private GourdUpgrades() {}
}
