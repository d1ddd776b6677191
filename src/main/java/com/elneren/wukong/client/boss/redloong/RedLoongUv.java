/*
 * Maps a cube name to a fixed chain of calls on the given CubeListBuilder and returns the result
 * of the last call. Each case passes two fixed numbers to m_171514_ and a flag to m_171555_. It
 * then passes the caller's x, y, z, three fixed sizes and the deformation g to m_171488_, and ends
 * with m_171555_(false). The names fall into body, limb, and tail-with-attachment groups. A few
 * right-hand or later parts reuse a partner's numbers with the flag set to true, so callers supply
 * only a name and a placement.
 */
package com.elneren.wukong.client.boss.redloong;

import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;

/**
 * UV offsets and box sizes for every named cube of the red loong model on a
 * 256x128 texture sheet. Mirrored twins reuse the same UV region flipped.
 */
final class RedLoongUv {

    /**
     * Every first number passed to m_171514_ below lies in 0..250, so all stay under this width.
     */
    static final int SHEET_W = 256;
    /**
     * Every second number passed to m_171514_ below lies in 0..99, so all stay under this height.
     */
    static final int SHEET_H = 128;

    /**
     * The position x, y, z and the deformation g go to m_171488_ unchanged, so only the sizes are
     * fixed per name. For example, box(b, "spine1", x, y, z, g) runs b.m_171514_(168, 0),
     * m_171555_(false), m_171488_(x, y, z, 11, 10, 7, g) and m_171555_(false) in that order. A
     * null name makes the String switch throw NullPointerException.
     */
    static CubeListBuilder box(CubeListBuilder b, String name, float x, float y, float z,
            CubeDeformation g) {
        // Java rejects two identical case labels in one switch at compile time, so each name maps
        // to exactly one cube. A new name must differ from every existing label.
        return switch (name) {
            // ── body ──
            case "spine1" -> b.m_171514_(168, 0).m_171555_(false).m_171488_(x, y, z, 11, 10, 7, g).m_171555_(false);
            case "spine2" -> b.m_171514_(50, 25).m_171555_(false).m_171488_(x, y, z, 10, 9, 7, g).m_171555_(false);
            case "spine3" -> b.m_171514_(85, 25).m_171555_(false).m_171488_(x, y, z, 9, 9, 7, g).m_171555_(false);
            // Has the same sizes 10, 9, 7 as spine2 but its own pair of numbers (118, 25), so the
            // two do not share a region.
            case "hips" -> b.m_171514_(118, 25).m_171555_(false).m_171488_(x, y, z, 10, 9, 7, g).m_171555_(false);
            case "belly1" -> b.m_171514_(63, 81).m_171555_(false).m_171488_(x, y, z, 8, 2, 6, g).m_171555_(false);
            case "belly2" -> b.m_171514_(92, 81).m_171555_(false).m_171488_(x, y, z, 7, 2, 6, g).m_171555_(false);
            case "crest" -> b.m_171514_(0, 57).m_171555_(false).m_171488_(x, y, z, 1, 5, 7, g).m_171555_(false);
            case "haunch_fur" -> b.m_171514_(142, 57).m_171555_(false).m_171488_(x, y, z, 12, 6, 5, g).m_171555_(false);
            case "strap" -> b.m_171514_(17, 57).m_171555_(false).m_171488_(x, y, z, 12, 11, 1, g).m_171555_(false);
            case "strap2" -> b.m_171514_(117, 57).m_171555_(false).m_171488_(x, y, z, 11, 10, 1, g).m_171555_(false);
            case "neck1" -> b.m_171514_(0, 25).m_171555_(false).m_171488_(x, y, z, 8, 8, 8, g).m_171555_(false);
            case "fur_plate" -> b.m_171514_(128, 0).m_171555_(false).m_171488_(x, y, z, 1, 8, 9, g).m_171555_(false);
            case "neck2" -> b.m_171514_(0, 42).m_171555_(false).m_171488_(x, y, z, 7, 7, 7, g).m_171555_(false);
            case "chest" -> b.m_171514_(0, 0).m_171555_(false).m_171488_(x, y, z, 12, 11, 13, g).m_171555_(false);
            case "collar_plate" -> b.m_171514_(51, 0).m_171555_(false).m_171488_(x, y, z, 1, 10, 11, g).m_171555_(false);
            case "chest_belly" -> b.m_171514_(160, 42).m_171555_(false).m_171488_(x, y, z, 9, 2, 11, g).m_171555_(false);
            case "crest_chest" -> b.m_171514_(99, 0).m_171555_(false).m_171488_(x, y, z, 1, 5, 13, g).m_171555_(false);
            case "skull" -> b.m_171514_(29, 42).m_171555_(false).m_171488_(x, y, z, 8, 7, 7, g).m_171555_(false);
            case "brow" -> b.m_171514_(197, 91).m_171555_(false).m_171488_(x, y, z, 9, 2, 3, g).m_171555_(false);
            case "snout_base" -> b.m_171514_(29, 81).m_171555_(false).m_171488_(x, y, z, 6, 4, 4, g).m_171555_(false);
            case "snout_tip" -> b.m_171514_(182, 81).m_171555_(false).m_171488_(x, y, z, 5, 3, 4, g).m_171555_(false);
            case "snout_top" -> b.m_171514_(33, 70).m_171555_(false).m_171488_(x, y, z, 3, 1, 8, g).m_171555_(false);
            case "nose" -> b.m_171514_(45, 99).m_171555_(false).m_171488_(x, y, z, 3, 1, 1, g).m_171555_(false);
            case "teeth_up" -> b.m_171514_(201, 81).m_171555_(false).m_171488_(x, y, z, 5, 1, 6, g).m_171555_(false);
            case "eye_l" -> b.m_171514_(18, 99).m_171555_(false).m_171488_(x, y, z, 1, 1, 2, g).m_171555_(false);
            // Repeats eye_l's numbers (18, 99) and sizes 1, 1, 2, differing only in the true flag.
            // cheek_r does the same for cheek_l, and upper_leg_r gets true in the limb group
            // through name.endsWith("_r").
            case "eye_r" -> b.m_171514_(18, 99).m_171555_(true).m_171488_(x, y, z, 1, 1, 2, g).m_171555_(false);
            case "mane_fan" -> b.m_171514_(149, 0).m_171555_(false).m_171488_(x, y, z, 1, 9, 8, g).m_171555_(false);
            case "cheek_l" -> b.m_171514_(33, 25).m_171555_(false).m_171488_(x, y, z, 1, 9, 7, g).m_171555_(false);
            case "cheek_r" -> b.m_171514_(33, 25).m_171555_(true).m_171488_(x, y, z, 1, 9, 7, g).m_171555_(false);
            case "jaw" -> b.m_171514_(56, 70).m_171555_(false).m_171488_(x, y, z, 5, 2, 7, g).m_171555_(false);
            case "teeth_low" -> b.m_171514_(108, 91).m_171555_(false).m_171488_(x, y, z, 4, 1, 5, g).m_171555_(false);
            case "beard_plate" -> b.m_171514_(81, 70).m_171555_(false).m_171488_(x, y, z, 7, 8, 1, g).m_171555_(false);
            case "antler_base" -> b.m_171514_(177, 57).m_171555_(false).m_171488_(x, y, z, 2, 8, 2, g).m_171555_(false);
            case "antler_upper" -> b.m_171514_(98, 70).m_171555_(false).m_171488_(x, y, z, 2, 7, 2, g).m_171555_(false);
            case "tine" -> b.m_171514_(127, 91).m_171555_(false).m_171488_(x, y, z, 1, 5, 1, g).m_171555_(false);
            case "tine_short" -> b.m_171514_(250, 91).m_171555_(false).m_171488_(x, y, z, 1, 3, 1, g).m_171555_(false);
            case "whisker" -> b.m_171514_(224, 81).m_171555_(false).m_171488_(x, y, z, 1, 6, 1, g).m_171555_(false);
            case "whisker_tip" -> b.m_171514_(132, 91).m_171555_(false).m_171488_(x, y, z, 1, 5, 1, g).m_171555_(false);
            case "flank_hair" -> b.m_171514_(76, 0).m_171555_(false).m_171488_(x, y, z, 1, 9, 10, g).m_171555_(false);
            // ── limbs ──
            case "upper_leg_l", "upper_leg_r" -> b.m_171514_(60, 42) // right side is the mirrored left
                    .m_171555_(name.endsWith("_r")).m_171488_(x, y, z, 4, 9, 5, g).m_171555_(false);
            // Eight names share this arm, and each of the five inner switches picks one number per
            // name. The first two switches feed m_171514_ and the last three give the sizes to
            // m_171488_. For example, "paw" yields m_171514_(0, 91) and sizes 5, 2, 5.
            case "elbow_fur", "fore_leg", "fore_fur", "paw", "claws", "thigh", "thigh_fur",
                    "shin" -> b.m_171514_(switch (name) {
                        // Every inner default stands for "shin", because the outer label lists
                        // exactly eight names and the other seven have explicit cases. A name
                        // added to the outer list but not to all five inner switches would
                        // silently take shin's numbers (243, 42 and 3, 9, 3) instead of failing.
                        case "elbow_fur" -> 50;
                        case "fore_leg" -> 228;
                        case "fore_fur" -> 229;
                        case "paw" -> 0;
                        case "claws" -> 25;
                        case "thigh" -> 186;
                        case "thigh_fur" -> 21;
                        default -> 243; // shin
                    }, switch (name) {
                case "elbow_fur" -> 81;
                case "fore_leg" -> 42;
                case "fore_fur" -> 81;
                case "paw" -> 91;
                case "claws" -> 99;
                case "thigh" -> 25;
                case "thigh_fur" -> 91;
                default -> 42; // shin
            }).m_171555_(false).m_171488_(x, y, z, switch (name) {
                case "elbow_fur" -> 4;
                case "fore_leg" -> 3;
                case "fore_fur" -> 3;
                case "paw" -> 5;
                case "claws" -> 5;
                case "thigh" -> 4;
                case "thigh_fur" -> 4;
                default -> 3; // shin
            }, switch (name) {
                case "elbow_fur" -> 6;
                case "fore_leg" -> 8;
                case "fore_fur" -> 5;
                case "paw" -> 2;
                case "claws" -> 1;
                case "thigh" -> 9;
                case "thigh_fur" -> 5;
                default -> 9; // shin
            }, switch (name) {
                case "elbow_fur" -> 2;
                case "fore_leg" -> 4;
                case "fore_fur" -> 2;
                case "paw" -> 5;
                case "claws" -> 2;
                case "thigh" -> 6;
                case "thigh_fur" -> 2;
                default -> 3; // shin
            }, g).m_171555_(false);
            // ── tail and attachments ──
            case "tail1" -> b.m_171514_(205, 0).m_171555_(false).m_171488_(x, y, z, 8, 8, 9, g).m_171555_(false);
            case "tail2" -> b.m_171514_(153, 25).m_171555_(false).m_171488_(x, y, z, 7, 7, 9, g).m_171555_(false);
            case "tail3" -> b.m_171514_(207, 25).m_171555_(false).m_171488_(x, y, z, 6, 6, 9, g).m_171555_(false);
            case "tail4" -> b.m_171514_(207, 25).m_171555_(true).m_171488_(x, y, z, 6, 6, 9, g).m_171555_(false);
            case "tail5" -> b.m_171514_(79, 42).m_171555_(false).m_171488_(x, y, z, 5, 5, 9, g).m_171555_(false);
            case "tail6" -> b.m_171514_(79, 42).m_171555_(true).m_171488_(x, y, z, 5, 5, 9, g).m_171555_(false);
            // The first two sizes taper from 8 at tail1 through 7, 6, 6, 5, 5, 4 down to 3 at
            // tail8, while the third size stays 9 on every segment.
            case "tail7" -> b.m_171514_(201, 42).m_171555_(false).m_171488_(x, y, z, 4, 4, 9, g).m_171555_(false);
            case "tail8" -> b.m_171514_(44, 57).m_171555_(false).m_171488_(x, y, z, 3, 3, 9, g).m_171555_(false);
            case "tail_crest_a" -> b.m_171514_(108, 42).m_171555_(false).m_171488_(x, y, z, 1, 6, 8, g).m_171555_(false);
            case "tail_crest_b" -> b.m_171514_(69, 57).m_171555_(false).m_171488_(x, y, z, 1, 4, 8, g).m_171555_(false);
            case "tail_belly" -> b.m_171514_(107, 70).m_171555_(false).m_171488_(x, y, z, 5, 1, 8, g).m_171555_(false);
            case "knot" -> b.m_171514_(34, 91).m_171555_(false).m_171488_(x, y, z, 4, 4, 3, g).m_171555_(false);
            case "knot_ring" -> b.m_171514_(137, 91).m_171555_(false).m_171488_(x, y, z, 5, 5, 1, g).m_171555_(false);
            case "blade1" -> b.m_171514_(119, 81).m_171555_(false).m_171488_(x, y, z, 1, 3, 5, g).m_171555_(false);
            case "blade2" -> b.m_171514_(49, 91).m_171555_(false).m_171488_(x, y, z, 1, 2, 5, g).m_171555_(false);
            case "blade3" -> b.m_171514_(222, 91).m_171555_(false).m_171488_(x, y, z, 1, 1, 4, g).m_171555_(false);
            case "base_c" -> b.m_171514_(233, 91).m_171555_(false).m_171488_(x, y, z, 4, 1, 4, g).m_171555_(false);
            // The _l, _m and _s sets shrink step by step. Bowls measure 8, 7 and 5 across, bands
            // match their bowls, and each rim is one larger (9, 8, 6). Each lid is two narrower
            // than the one before it: 7, 5, 3, then 6, 4, 2, then 4, 2.
            case "bowl_l" -> b.m_171514_(127, 42).m_171555_(false).m_171488_(x, y, z, 8, 6, 8, g).m_171555_(false);
            case "band_l" -> b.m_171514_(134, 70).m_171555_(false).m_171488_(x, y, z, 8, 1, 8, g).m_171555_(false);
            case "rim_l" -> b.m_171514_(186, 57).m_171555_(false).m_171488_(x, y, z, 9, 1, 9, g).m_171555_(false);
            case "lid_l1" -> b.m_171514_(223, 57).m_171555_(false).m_171488_(x, y, z, 7, 3, 7, g).m_171555_(false);
            case "lid_l2" -> b.m_171514_(132, 81).m_171555_(false).m_171488_(x, y, z, 5, 3, 5, g).m_171555_(false);
            case "lid_l3" -> b.m_171514_(150, 91).m_171555_(false).m_171488_(x, y, z, 3, 3, 3, g).m_171555_(false);
            case "bowl_m" -> b.m_171514_(88, 57).m_171555_(false).m_171488_(x, y, z, 7, 5, 7, g).m_171555_(false);
            case "band_m" -> b.m_171514_(153, 81).m_171555_(false).m_171488_(x, y, z, 7, 1, 7, g).m_171555_(false);
            case "rim_m" -> b.m_171514_(167, 70).m_171555_(false).m_171488_(x, y, z, 8, 1, 8, g).m_171555_(false);
            case "lid_m1" -> b.m_171514_(200, 70).m_171555_(false).m_171488_(x, y, z, 6, 3, 6, g).m_171555_(false);
            case "lid_m2" -> b.m_171514_(163, 91).m_171555_(false).m_171488_(x, y, z, 4, 2, 4, g).m_171555_(false);
            case "lid_m3" -> b.m_171514_(0, 99).m_171555_(false).m_171488_(x, y, z, 2, 2, 2, g).m_171555_(false);
            case "bowl_s" -> b.m_171514_(225, 70).m_171555_(false).m_171488_(x, y, z, 5, 4, 5, g).m_171555_(false);
            case "rim_s" -> b.m_171514_(62, 91).m_171555_(false).m_171488_(x, y, z, 6, 1, 6, g).m_171555_(false);
            case "lid_s1" -> b.m_171514_(180, 91).m_171555_(false).m_171488_(x, y, z, 4, 2, 4, g).m_171555_(false);
            case "lid_s2" -> b.m_171514_(9, 99).m_171555_(false).m_171488_(x, y, z, 2, 2, 2, g).m_171555_(false);
            case "peak" -> b.m_171514_(40, 99).m_171555_(false).m_171488_(x, y, z, 1, 2, 1, g).m_171555_(false);
            // The shard footprints 8, 7 and 5 match the bowl footprints of the _l, _m and _s sets,
            // each with a height of 2.
            case "shard_l" -> b.m_171514_(0, 70).m_171555_(false).m_171488_(x, y, z, 8, 2, 8, g).m_171555_(false);
            case "shard_m" -> b.m_171514_(0, 81).m_171555_(false).m_171488_(x, y, z, 7, 2, 7, g).m_171555_(false);
            case "shard_s" -> b.m_171514_(87, 91).m_171555_(false).m_171488_(x, y, z, 5, 2, 5, g).m_171555_(false);
            // An unknown name throws here instead of adding a default cube, so a misspelled name
            // in a caller fails on its first use.
            default -> throw new IllegalArgumentException("no cube " + name);
        };
    }

    /**
     * Private and empty, so no instance can be made outside this class and box is only reached
     * statically.
     */
    private RedLoongUv() {
    }
}
