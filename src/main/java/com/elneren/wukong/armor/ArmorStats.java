package com.elneren.wukong.armor;

/**
 * Maps the game's defence values onto vanilla armour points along a power
 * curve.
 */
public final class ArmorStats {

    public static final double SCALE = 0.77;
    public static final double POWER = 0.45;

    /** Vanilla armour points of a piece with {@code gameDefense} defence. */
    public static int armorPoints(int gameDefense) {
        if (gameDefense <= 0) {
            return 0;
        }
        // Any positive defence gives at least 1 point. For example, 100 defence gives 0.77 ×
        // 100^0.45 ≈ 6.1, which rounds to 6.
        return Math.max(1, (int) Math.round(SCALE * Math.pow(gameDefense, POWER)));
    }

    /** Toughness climbs with the rarity. */
    public static float toughness(GameRarity rarity) {
        return rarity.toughness;
    }

    private ArmorStats() {
    }
}
