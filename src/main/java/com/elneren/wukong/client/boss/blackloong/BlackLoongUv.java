/*
 * Maps a part name to one fixed cube on a CubeListBuilder. The switch supplies two int offsets and
 * three int sizes for that name, and the caller supplies the origin, the CubeDeformation and the
 * mirror flag. The six-argument overload forwards with mirror false, so both entry points end in
 * the same switch. The result of each chained call on b is returned, so callers can keep chaining
 * further cubes. Names are matched exactly, and any string not listed throws.
 */
package com.elneren.wukong.client.boss.blackloong;

import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;

/**
 * Per-cube texture offsets and sizes for the Black Loong model on its 256x256 sheet.
 * Each named cube is added at the given origin with its fixed size, optionally mirrored.
 */
final class BlackLoongUv {

    /**
     * Width and height of the sheet the offsets below are laid out on. Every first offset in the
     * switch is under 256 and every second is under 150, so all of them fall inside these bounds.
     */
    static final int SHEET_W = 256;
    static final int SHEET_H = 256;

    /**
     * Shorthand for an unmirrored cube: it passes every argument through unchanged and adds false
     * for mirror, so it behaves exactly like the seven-argument form called with false.
     */
    static CubeListBuilder box(CubeListBuilder b, String name, float ox, float oy, float oz, CubeDeformation g) {
        return box(b, name, ox, oy, oz, g, false);
    }

    /**
     * A null name makes the String switch throw NullPointerException. An unknown name throws
     * IllegalArgumentException that includes the name, so a misspelt part fails at the call
     * instead of silently adding nothing.
     */
    static CubeListBuilder box(CubeListBuilder b, String name, float ox, float oy, float oz,
                               CubeDeformation g, boolean mirror) {
        // Each case runs the same four calls in order: m_171514_ with that case's offset pair,
        // m_171555_(mirror), m_171488_ with the origin, the three sizes and g, then
        // m_171555_(false). Because of that last call, the final m_171555_ call on b always
        // receives false whatever mirror was.
        return switch (name) {
            // body core
            case "pelvis" -> b.m_171514_(39, 53).m_171555_(mirror).m_171488_(ox, oy, oz, 16, 7, 11, g).m_171555_(false);
            // Example: box(b, "belt", -8.5f, 0f, -6f, g) runs m_171514_(0, 91), m_171555_(false),
            // m_171488_(-8.5f, 0f, -6f, 17, 3, 12, g) and m_171555_(false), then returns that
            // chain's result.
            case "belt" -> b.m_171514_(0, 91).m_171555_(mirror).m_171488_(ox, oy, oz, 17, 3, 12, g).m_171555_(false);
            // Every second offset in this switch is one of nine rows: 0, 27, 53, 73, 91, 107, 123,
            // 137 or 149. A new case should keep to that pattern or check that its region stays
            // clear of existing ones.
            case "abdomen" -> b.m_171514_(0, 0).m_171555_(mirror).m_171488_(ox, oy, oz, 18, 12, 14, g).m_171555_(false);
            case "abdomen_b" -> b.m_171514_(0, 27).m_171555_(mirror).m_171488_(ox, oy, oz, 16, 13, 12, g).m_171555_(false);
            case "belly" -> b.m_171514_(149, 91).m_171555_(mirror).m_171488_(ox, oy, oz, 15, 11, 4, g).m_171555_(false);
            case "belly_b" -> b.m_171514_(223, 91).m_171555_(mirror).m_171488_(ox, oy, oz, 12, 12, 3, g).m_171555_(false);
            case "belly_low" -> b.m_171514_(0, 149).m_171555_(mirror).m_171488_(ox, oy, oz, 13, 5, 2, g).m_171555_(false);
            case "sash" -> b.m_171514_(94, 27).m_171555_(mirror).m_171488_(ox, oy, oz, 19, 5, 17, g).m_171555_(false);
            case "sash_knot" -> b.m_171514_(224, 137).m_171555_(mirror).m_171488_(ox, oy, oz, 3, 6, 2, g).m_171555_(false);
            case "sash_tail" -> b.m_171514_(246, 137).m_171555_(mirror).m_171488_(ox, oy, oz, 2, 7, 1, g).m_171555_(false);
            case "ribcage" -> b.m_171514_(65, 0).m_171555_(mirror).m_171488_(ox, oy, oz, 22, 11, 14, g).m_171555_(false);
            case "ribcage_b" -> b.m_171514_(138, 0).m_171555_(mirror).m_171488_(ox, oy, oz, 19, 13, 12, g).m_171555_(false);
            case "chest_front" -> b.m_171514_(32, 137).m_171555_(mirror).m_171488_(ox, oy, oz, 18, 8, 2, g).m_171555_(false);
            case "hump" -> b.m_171514_(59, 91).m_171555_(mirror).m_171488_(ox, oy, oz, 18, 9, 6, g).m_171555_(false);
            case "traps" -> b.m_171514_(0, 73).m_171555_(mirror).m_171488_(ox, oy, oz, 22, 5, 12, g).m_171555_(false);
            case "hump_b" -> b.m_171514_(137, 73).m_171555_(mirror).m_171488_(ox, oy, oz, 14, 11, 5, g).m_171555_(false);
            case "mane_top" -> b.m_171514_(17, 107).m_171555_(mirror).m_171488_(ox, oy, oz, 12, 2, 12, g).m_171555_(false);
            case "mane_back" -> b.m_171514_(186, 107).m_171555_(mirror).m_171488_(ox, oy, oz, 14, 11, 2, g).m_171555_(false);
            case "spike" -> b.m_171514_(122, 149).m_171555_(mirror).m_171488_(ox, oy, oz, 1, 3, 2, g).m_171555_(false);
            // spike_big uses its own offset and is not a scaled copy of spike, so resizing one
            // leaves the other unchanged.
            case "spike_big" -> b.m_171514_(235, 137).m_171555_(mirror).m_171488_(ox, oy, oz, 2, 5, 3, g).m_171555_(false);
            case "tail_fin" -> b.m_171514_(95, 107).m_171555_(mirror).m_171488_(ox, oy, oz, 1, 8, 6, g).m_171555_(false);
            // apron and flaps
            case "apron" -> b.m_171514_(234, 123).m_171555_(mirror).m_171488_(ox, oy, oz, 10, 10, 1, g).m_171555_(false);
            case "flap" -> b.m_171514_(0, 107).m_171555_(mirror).m_171488_(ox, oy, oz, 1, 8, 7, g).m_171555_(false);
            case "flap_back" -> b.m_171514_(184, 137).m_171555_(mirror).m_171488_(ox, oy, oz, 10, 7, 1, g).m_171555_(false);
            // neck and head
            case "neck" -> b.m_171514_(94, 53).m_171555_(mirror).m_171488_(ox, oy, oz, 10, 9, 9, g).m_171555_(false);
            case "neck_under" -> b.m_171514_(73, 137).m_171555_(mirror).m_171488_(ox, oy, oz, 8, 2, 8, g).m_171555_(false);
            case "neck_mane" -> b.m_171514_(87, 123).m_171555_(mirror).m_171488_(ox, oy, oz, 8, 3, 9, g).m_171555_(false);
            case "skull" -> b.m_171514_(188, 91).m_171555_(mirror).m_171488_(ox, oy, oz, 9, 7, 8, g).m_171555_(false);
            case "brow" -> b.m_171514_(54, 149).m_171555_(mirror).m_171488_(ox, oy, oz, 6, 3, 3, g).m_171555_(false);
            case "snout" -> b.m_171514_(0, 123).m_171555_(mirror).m_171488_(ox, oy, oz, 7, 5, 8, g).m_171555_(false);
            case "snout_ridge" -> b.m_171514_(134, 137).m_171555_(mirror).m_171488_(ox, oy, oz, 5, 2, 7, g).m_171555_(false);
            case "nose" -> b.m_171514_(31, 149).m_171555_(mirror).m_171488_(ox, oy, oz, 8, 4, 3, g).m_171555_(false);
            // teeth_side, teeth_up and teeth_low have three different sizes and offsets, so each
            // must be edited separately.
            case "teeth_side" -> b.m_171514_(106, 137).m_171555_(mirror).m_171488_(ox, oy, oz, 1, 2, 8, g).m_171555_(false);
            case "teeth_up" -> b.m_171514_(176, 149).m_171555_(mirror).m_171488_(ox, oy, oz, 6, 2, 1, g).m_171555_(false);
            case "eye" -> b.m_171514_(113, 149).m_171555_(mirror).m_171488_(ox, oy, oz, 1, 2, 3, g).m_171555_(false);
            case "cheek" -> b.m_171514_(221, 123).m_171555_(mirror).m_171488_(ox, oy, oz, 1, 7, 5, g).m_171555_(false);
            case "antler" -> b.m_171514_(23, 137).m_171555_(mirror).m_171488_(ox, oy, oz, 2, 9, 2, g).m_171555_(false);
            case "antler_up" -> b.m_171514_(125, 137).m_171555_(mirror).m_171488_(ox, oy, oz, 2, 8, 2, g).m_171555_(false);
            // tine and whisker share the size 1 by 5 by 1 but read from offsets five apart on row
            // 149 (73 and 78). A change to one does not carry over to the other.
            case "tine" -> b.m_171514_(73, 149).m_171555_(mirror).m_171488_(ox, oy, oz, 1, 5, 1, g).m_171555_(false);
            case "whisker" -> b.m_171514_(78, 149).m_171555_(mirror).m_171488_(ox, oy, oz, 1, 5, 1, g).m_171555_(false);
            case "mane_head" -> b.m_171514_(110, 107).m_171555_(mirror).m_171488_(ox, oy, oz, 10, 3, 10, g).m_171555_(false);
            case "hair_side" -> b.m_171514_(200, 27).m_171555_(mirror).m_171488_(ox, oy, oz, 1, 12, 8, g).m_171555_(false);
            case "jaw" -> b.m_171514_(190, 123).m_171555_(mirror).m_171488_(ox, oy, oz, 6, 3, 9, g).m_171555_(false);
            case "teeth_low" -> b.m_171514_(159, 137).m_171555_(mirror).m_171488_(ox, oy, oz, 5, 1, 7, g).m_171555_(false);
            // arms
            case "shoulder" -> b.m_171514_(108, 91).m_171555_(mirror).m_171488_(ox, oy, oz, 10, 5, 10, g).m_171555_(false);
            case "upper_arm" -> b.m_171514_(57, 27).m_171555_(mirror).m_171488_(ox, oy, oz, 9, 14, 9, g).m_171555_(false);
            case "forearm" -> b.m_171514_(167, 27).m_171555_(mirror).m_171488_(ox, oy, oz, 8, 12, 8, g).m_171555_(false);
            case "rope" -> b.m_171514_(157, 123).m_171555_(mirror).m_171488_(ox, oy, oz, 8, 4, 8, g).m_171555_(false);
            case "bracer" -> b.m_171514_(219, 107).m_171555_(mirror).m_171488_(ox, oy, oz, 8, 5, 8, g).m_171555_(false);
            case "hand" -> b.m_171514_(31, 123).m_171555_(mirror).m_171488_(ox, oy, oz, 7, 6, 7, g).m_171555_(false);
            case "knuckles" -> b.m_171514_(159, 149).m_171555_(mirror).m_171488_(ox, oy, oz, 7, 2, 1, g).m_171555_(false);
            case "handle" -> b.m_171514_(205, 73).m_171555_(mirror).m_171488_(ox, oy, oz, 2, 14, 2, g).m_171555_(false);
            case "guard" -> b.m_171514_(83, 149).m_171555_(mirror).m_171488_(ox, oy, oz, 4, 1, 4, g).m_171555_(false);
            case "pommel" -> b.m_171514_(100, 149).m_171555_(mirror).m_171488_(ox, oy, oz, 3, 2, 3, g).m_171555_(false);
            case "head_core" -> b.m_171514_(104, 73).m_171555_(mirror).m_171488_(ox, oy, oz, 8, 9, 8, g).m_171555_(false);
            case "head_v" -> b.m_171514_(205, 53).m_171555_(mirror).m_171488_(ox, oy, oz, 6, 12, 6, g).m_171555_(false);
            // head_x and head_z use the same sizes with the first and third swapped (11, 7, 6
            // against 6, 7, 11), each at its own offset. Keep both in step if one is resized.
            case "head_x" -> b.m_171514_(151, 107).m_171555_(mirror).m_171488_(ox, oy, oz, 11, 7, 6, g).m_171555_(false);
            case "head_z" -> b.m_171514_(170, 53).m_171555_(mirror).m_171488_(ox, oy, oz, 6, 7, 11, g).m_171555_(false);
            // knob is the smallest uniform cube here, 2 by 2 by 2, on row 149 with the other small
            // pieces.
            case "knob" -> b.m_171514_(150, 149).m_171555_(mirror).m_171488_(ox, oy, oz, 2, 2, 2, g).m_171555_(false);
            // legs
            case "thigh" -> b.m_171514_(0, 53).m_171555_(mirror).m_171488_(ox, oy, oz, 9, 9, 10, g).m_171555_(false);
            case "shin" -> b.m_171514_(176, 73).m_171555_(mirror).m_171488_(ox, oy, oz, 7, 9, 7, g).m_171555_(false);
            case "foot" -> b.m_171514_(122, 123).m_171555_(mirror).m_171488_(ox, oy, oz, 8, 3, 9, g).m_171555_(false);
            case "toe_claws" -> b.m_171514_(129, 149).m_171555_(mirror).m_171488_(ox, oy, oz, 8, 2, 2, g).m_171555_(false);
            // tail
            case "tail1" -> b.m_171514_(133, 53).m_171555_(mirror).m_171488_(ox, oy, oz, 9, 9, 9, g).m_171555_(false);
            // tail1 to tail5 narrow step by step in their first two sizes, 9, 8, 6, 5, 4, while
            // the third stays between 7 and 9. tail_tuft continues the series at 3, 3, 5.
            case "tail2" -> b.m_171514_(69, 73).m_171555_(mirror).m_171488_(ox, oy, oz, 8, 8, 9, g).m_171555_(false);
            case "tail3" -> b.m_171514_(66, 107).m_171555_(mirror).m_171488_(ox, oy, oz, 6, 6, 8, g).m_171555_(false);
            case "tail4" -> b.m_171514_(60, 123).m_171555_(mirror).m_171488_(ox, oy, oz, 5, 5, 8, g).m_171555_(false);
            case "tail5" -> b.m_171514_(0, 137).m_171555_(mirror).m_171488_(ox, oy, oz, 4, 4, 7, g).m_171555_(false);
            case "tail_tuft" -> b.m_171514_(207, 137).m_171555_(mirror).m_171488_(ox, oy, oz, 3, 3, 5, g).m_171555_(false);
            // Also reached for names that differ only in case, such as "Pelvis", because String
            // switch matching is exact.
            default -> throw new IllegalArgumentException("no cube " + name);
        };
    }

    /**
     * The empty private constructor blocks instantiation, since every member is static.
     */
    private BlackLoongUv() {}
}
