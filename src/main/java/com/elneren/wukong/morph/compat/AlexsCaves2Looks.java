package com.elneren.wukong.morph.compat;

import java.util.UUID;

/**
 * Bit layout of a look value, a plain int.
 *
 * <p>Bits 4-5 hold the blow, bits 6-7 the strike count, bits 8-11 single flags and the upper 16 bits
 * a number. Flags of different species share bits, so each flag is only meaningful for its own mob.
 */
public final class AlexsCaves2Looks {

    public static final String SEA_PIG_DIGEST = "ac_sea_pig_digest";

    public static final String HULLBREAKER_BASH = "ac_hullbreaker_bash";
    public static final String HULLBREAKER_BITE = "ac_hullbreaker_bite";

    public static final String DEEP_ONE_INK_BOMB = "ac_deep_one_ink_bomb";
    public static final String DEEP_ONE_BARTER = "ac_deep_one_barter";

    public static final String KNIGHT_TRIDENT = "ac_deep_one_knight_trident";
    public static final String MAGE_WATER_BOLT = "ac_deep_one_mage_water_bolt";

    public static final String MAGE_WAVES = "ac_deep_one_mage_waves";
    public static final String MAGE_SPIN = "ac_deep_one_mage_spin";

    public static final String MINE_GUARDIAN_EXPLODE = "ac_mine_guardian_explode";
    public static final String MINE_GUARDIAN_SCAN = "ac_mine_guardian_scan";

    public static final String UNDERZEALOT_BURROW = "ac_underzealot_burrow";
    public static final String UNDERZEALOT_BREAK_LIGHT = "ac_underzealot_break_light";

    public static final String VESPER_SWOOP = "ac_vesper_swoop";
    public static final String VESPER_HANG = "ac_vesper_hang";

    public static final String FORSAKEN_SONIC = "ac_forsaken_sonic";
    public static final String FORSAKEN_SONIC_BLAST = "ac_forsaken_sonic_blast";
    public static final String FORSAKEN_LEAP = "ac_forsaken_leap";

    public static final String CANIAC_SPIN = "ac_caniac_spin";
    public static final String CANIAC_LUNGE = "ac_caniac_lunge";

    public static final String GUMBEEPER_GUMBALL = "ac_gumbeeper_gumball";
    public static final String GUMBEEPER_BURST = "ac_gumbeeper_burst";

    public static final String CANDICORN_CHARGE = "ac_candicorn_charge";
    public static final String CANDICORN_LEAP = "ac_candicorn_leap";

    public static final String GUM_WORM_LEAP = "ac_gum_worm_leap";
    public static final String GUM_WORM_CHOMP = "ac_gum_worm_chomp";

    public static final String GUMMY_BEAR_FISH = "ac_gummy_bear_fish";

    public static final String LICOWITCH_PEPPERMINT = "ac_licowitch_peppermint";
    public static final String LICOWITCH_HEX = "ac_licowitch_hex";
    public static final String LICOWITCH_POTION = "ac_licowitch_potion";

    public static final String GINGERBREAD_STEAL = "ac_gingerbread_man_steal";

    // One bit each, bits 8-11.
    public static final int FLAG_A = 1 << 8;
    public static final int FLAG_B = 1 << 9;
    public static final int FLAG_C = 1 << 10;
    public static final int FLAG_D = 1 << 11;

    /**
     * All of these equal FLAG_A, bit 8, so setting one sets every other; which name applies
     * depends on the species the look belongs to.
     */
    public static final int BURIED = 1 << 8;
    public static final int SHADE = 1 << 8;
    public static final int HANGING = 1 << 8;
    public static final int SPINNING = 1 << 8;
    public static final int SCANNING = 1 << 8;
    public static final int CHARGING = 1 << 8;
    public static final int LEAPING = 1 << 8;
    public static final int GUMBALL_CHARGED = 1 << 8;

    public static final int EATING = 1 << 8;
    public static final int HOLDING = 1 << 8;

    /**
     * Both equal FLAG_B, bit 9, the same bit as LOST_LIMBS[1].
     */
    public static final int MOUTH_OPEN = 1 << 9;
    public static final int IN_DARKNESS = 1 << 9;

    /**
     * Index i maps to bit 8 + i, so these four bits overlap every named flag above.
     */
    public static final int[] LOST_LIMBS = {FLAG_A, FLAG_B, FLAG_C, FLAG_D};

    // Bits 4-5: the blow, 0..3.

    public static int blow(int look) {
        return (look >> 4) & 0b11;
    }

    public static int withBlow(int look, int blow) {
        // Out-of-range blows wrap to two bits, so 5 is stored as 1; all other bits are unchanged.
        return (look & ~(0b11 << 4)) | ((blow & 0b11) << 4);
    }

    /** {@return the strike count in bits 6-7} */
    public static int strikes(int look) {
        return (look >> 6) & 0b11;
    }

    /** Advances the strike count, wrapping from 3 back to 0. */
    public static int withNextStrike(int look) {
        return (look & ~(0b11 << 6)) | (((strikes(look) + 1) & 0b11) << 6);
    }

    public static boolean is(int look, int flag) {
        // True if any bit of flag is set.
        return (look & flag) != 0;
    }

    public static int with(int look, int flag, boolean on) {
        // A flag of several bits is set or cleared as a whole.
        return on ? look | flag : look & ~flag;
    }

    // The upper 16 bits hold a number; the lower 16 bits are kept as they are.

    private static final int NUMBER_SHIFT = 16;

    public static int number(int look) {
        // The unsigned shift keeps the result in 0..65535 even when bit 31 is set; 0xFFFF0000
        // reads as 65535, not -1.
        return look >>> NUMBER_SHIFT;
    }

    public static int withNumber(int look, int number) {
        // Only the low 16 bits of number are stored: 70000 reads back as 4464, and -1 as 65535.
        return (look & 0xFFFF) | ((number & 0xFFFF) << NUMBER_SHIFT);
    }

    /**
     * A stable pick among {@code count} variants, derived from the player's id.
     */
    public static int variety(UUID player, int count) {
        // floorMod keeps the pick in 0..count-1 even for a negative hash; count must be positive,
        // and zero throws.
        return Math.floorMod(player.hashCode(), count);
    }

    private AlexsCaves2Looks() {
    }
}
