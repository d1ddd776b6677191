/*
 * Maps a part name to a single cuboid added to a caller-supplied builder, so model code can
 * describe its shape by name and coordinates while this table decides how big each box is and
 * which area of the texture sheet it samples. Each call picks one fixed row by name, applies the
 * offset, mirror flag and dimensions from that row, and hands the same builder back so the caller
 * can keep chaining. The class holds no state, so calls can come in any order.
 */
package com.elneren.wukong.client.boss.kangjinloong;

import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;

/**
 * Texture offset, mirror flag and size of every named cuboid on the 256x256 sheet.
 * Right-side parts reuse their left-side UVs with the box mirrored; the builder's
 * mirror flag is reset to false after each box.
 */
final class KangJinLoongUv {
    /**
     * Every offset below must leave its box's unfolded texture inside this width and SHEET_H;
     * moving a box or growing its dimensions can make it overlap a neighbour's area on the sheet.
     */
    static final int SHEET_W = 256;
    static final int SHEET_H = 256;

    /**
     * The position (x, y, z) and grow come from the caller, while the size and sheet offset come
     * from the matched row; it returns whatever the chained builder calls return, which lets the
     * caller keep adding cubes.
     */
    static CubeListBuilder box(CubeListBuilder builder, String name, float x, float y, float z, CubeDeformation grow) {
        // Matching is exact and case-sensitive, so "Skull" or a name with trailing spaces falls
        // through to the default branch.
        return switch (name) {
            // Each row follows the same pattern: set the sheet offset, set the mirror flag, add a
            // box of width, height and depth at the caller's position, then clear the flag so the
            // next box on this builder starts unmirrored.
            case "skull" -> builder.m_171514_(41, 31).m_171555_(false).m_171488_(x, y, z, 12, 10, 12, grow).m_171555_(false);
            case "snout_base" -> builder.m_171514_(80, 116).m_171555_(false).m_171488_(x, y, z, 8, 6, 6, grow).m_171555_(false);
            case "snout_tip" -> builder.m_171514_(226, 116).m_171555_(false).m_171488_(x, y, z, 7, 5, 5, grow).m_171555_(false);
            case "snout_ridge" -> builder.m_171514_(109, 116).m_171555_(false).m_171488_(x, y, z, 4, 2, 10, grow).m_171555_(false);
            case "nose" -> builder.m_171514_(149, 131).m_171555_(false).m_171488_(x, y, z, 4, 1, 2, grow).m_171555_(false);
            case "teeth_up" -> builder.m_171514_(9, 131).m_171555_(false).m_171488_(x, y, z, 6, 1, 8, grow).m_171555_(false);
            case "fang" -> builder.m_171514_(144, 131).m_171555_(false).m_171488_(x, y, z, 1, 3, 1, grow).m_171555_(false);
            case "brow_l" -> builder.m_171514_(138, 116).m_171555_(false).m_171488_(x, y, z, 4, 3, 9, grow).m_171555_(false);
            // Shares the sheet area at (138, 116) with brow_l and differs only in the true flag,
            // so repainting that area changes both brows.
            case "brow_r" -> builder.m_171514_(138, 116).m_171555_(true).m_171488_(x, y, z, 4, 3, 9, grow).m_171555_(false);
            case "eye_l" -> builder.m_171514_(130, 131).m_171555_(false).m_171488_(x, y, z, 1, 2, 3, grow).m_171555_(false);
            case "eye_r" -> builder.m_171514_(130, 131).m_171555_(true).m_171488_(x, y, z, 1, 2, 3, grow).m_171555_(false);
            case "cheek_l" -> builder.m_171514_(0, 116).m_171555_(false).m_171488_(x, y, z, 2, 6, 8, grow).m_171555_(false);
            case "cheek_r" -> builder.m_171514_(0, 116).m_171555_(true).m_171488_(x, y, z, 2, 6, 8, grow).m_171555_(false);
            case "jaw" -> builder.m_171514_(171, 98).m_171555_(false).m_171488_(x, y, z, 7, 3, 12, grow).m_171555_(false);
            case "teeth_low" -> builder.m_171514_(180, 116).m_171555_(false).m_171488_(x, y, z, 6, 1, 10, grow).m_171555_(false);
            case "beard" -> builder.m_171514_(57, 131).m_171555_(false).m_171488_(x, y, z, 8, 7, 1, grow).m_171555_(false);
            case "beard_side" -> builder.m_171514_(165, 116).m_171555_(false).m_171488_(x, y, z, 1, 6, 6, grow).m_171555_(false);
            case "horn_base" -> builder.m_171514_(0, 131).m_171555_(false).m_171488_(x, y, z, 2, 8, 2, grow).m_171555_(false);
            case "horn_tip" -> builder.m_171514_(76, 131).m_171555_(false).m_171488_(x, y, z, 1, 7, 1, grow).m_171555_(false);
            case "spike" -> builder.m_171514_(139, 131).m_171555_(false).m_171488_(x, y, z, 1, 4, 1, grow).m_171555_(false);
            // The box unfolds to 2*(depth+width) by depth+height texels: 1x16x14 gives 30 by 30
            // from (0, 0). That leaves column 31 free, which is where mane_head starts, so
            // widening this fin would paint into the mane.
            case "fin" -> builder.m_171514_(0, 0).m_171555_(false).m_171488_(x, y, z, 1, 16, 14, grow).m_171555_(false);
            case "fin_tip" -> builder.m_171514_(127, 55).m_171555_(false).m_171488_(x, y, z, 1, 10, 10, grow).m_171555_(false);
            case "cfin" -> builder.m_171514_(221, 31).m_171555_(false).m_171488_(x, y, z, 1, 9, 12, grow).m_171555_(false);
            case "whisker" -> builder.m_171514_(38, 131).m_171555_(false).m_171488_(x, y, z, 1, 1, 8, grow).m_171555_(false);
            case "whisker_s" -> builder.m_171514_(81, 131).m_171555_(false).m_171488_(x, y, z, 1, 1, 6, grow).m_171555_(false);
            // By the same rule, a 1x12x14 box takes 30 by 26 texels from x = 31, ending just
            // before segb_14 begins at x = 62.
            case "mane_head" -> builder.m_171514_(31, 0).m_171555_(false).m_171488_(x, y, z, 1, 12, 14, grow).m_171555_(false);
            // Each sega/segb pair has the same outline with width and height swapped. For example,
            // sega_12 is 12 wide and 9 tall, and segb_12 is 9 wide and 12 tall, both 12 deep.
            // Because their dimensions differ, each one still needs its own area on the sheet.
            case "sega_10_10" -> builder.m_171514_(0, 98).m_171555_(false).m_171488_(x, y, z, 10, 7, 10, grow).m_171555_(false);
            case "segb_10_10" -> builder.m_171514_(150, 55).m_171555_(false).m_171488_(x, y, z, 7, 10, 10, grow).m_171555_(false);
            // The _11_11 and _10_10 variants are only 11 and 10 deep, whereas the plain sega_11
            // and sega_10 rows further down are 12 deep like the other segments.
            case "sega_11_11" -> builder.m_171514_(37, 77).m_171555_(false).m_171488_(x, y, z, 11, 8, 11, grow).m_171555_(false);
            case "segb_11_11" -> builder.m_171514_(90, 31).m_171555_(false).m_171488_(x, y, z, 8, 11, 11, grow).m_171555_(false);
            case "sega_12" -> builder.m_171514_(0, 55).m_171555_(false).m_171488_(x, y, z, 12, 9, 12, grow).m_171555_(false);
            case "segb_12" -> builder.m_171514_(150, 0).m_171555_(false).m_171488_(x, y, z, 9, 12, 12, grow).m_171555_(false);
            case "sega_13" -> builder.m_171514_(49, 55).m_171555_(false).m_171488_(x, y, z, 13, 9, 12, grow).m_171555_(false);
            case "segb_13" -> builder.m_171514_(107, 0).m_171555_(false).m_171488_(x, y, z, 9, 13, 12, grow).m_171555_(false);
            case "sega_14" -> builder.m_171514_(129, 31).m_171555_(false).m_171488_(x, y, z, 14, 10, 12, grow).m_171555_(false);
            case "segb_14" -> builder.m_171514_(62, 0).m_171555_(false).m_171488_(x, y, z, 10, 14, 12, grow).m_171555_(false);
            case "sega_11" -> builder.m_171514_(185, 55).m_171555_(false).m_171488_(x, y, z, 11, 8, 12, grow).m_171555_(false);
            case "segb_11" -> builder.m_171514_(0, 31).m_171555_(false).m_171488_(x, y, z, 8, 11, 12, grow).m_171555_(false);
            case "sega_10" -> builder.m_171514_(82, 77).m_171555_(false).m_171488_(x, y, z, 10, 7, 12, grow).m_171555_(false);
            case "segb_10" -> builder.m_171514_(182, 31).m_171555_(false).m_171488_(x, y, z, 7, 10, 12, grow).m_171555_(false);
            case "sega_8" -> builder.m_171514_(162, 77).m_171555_(false).m_171488_(x, y, z, 8, 6, 12, grow).m_171555_(false);
            case "segb_8" -> builder.m_171514_(0, 77).m_171555_(false).m_171488_(x, y, z, 6, 8, 12, grow).m_171555_(false);
            case "sega_7" -> builder.m_171514_(41, 98).m_171555_(false).m_171488_(x, y, z, 7, 5, 12, grow).m_171555_(false);
            case "segb_7" -> builder.m_171514_(127, 77).m_171555_(false).m_171488_(x, y, z, 5, 7, 12, grow).m_171555_(false);
            case "sega_6" -> builder.m_171514_(80, 98).m_171555_(false).m_171488_(x, y, z, 6, 4, 12, grow).m_171555_(false);
            case "segb_6" -> builder.m_171514_(203, 77).m_171555_(false).m_171488_(x, y, z, 4, 6, 12, grow).m_171555_(false);
            // This is the smallest segment pair, a 4x3 or 3x4 cross-section 12 deep.
            case "sega_4" -> builder.m_171514_(210, 98).m_171555_(false).m_171488_(x, y, z, 4, 3, 12, grow).m_171555_(false);
            case "segb_4" -> builder.m_171514_(117, 98).m_171555_(false).m_171488_(x, y, z, 3, 4, 12, grow).m_171555_(false);
            case "tuft" -> builder.m_171514_(21, 116).m_171555_(false).m_171488_(x, y, z, 1, 5, 9, grow).m_171555_(false);
            case "mane_seg" -> builder.m_171514_(193, 0).m_171555_(false).m_171488_(x, y, z, 1, 11, 13, grow).m_171555_(false);
            case "mane_side" -> builder.m_171514_(100, 55).m_171555_(false).m_171488_(x, y, z, 1, 9, 12, grow).m_171555_(false);
            // The limb rows are not mirrored, so the caller must place left and right copies
            // itself. Both share one sheet area, because no right-hand variants exist here.
            case "arm_up" -> builder.m_171514_(63, 116).m_171555_(false).m_171488_(x, y, z, 4, 9, 4, grow).m_171555_(false);
            case "arm_fore" -> builder.m_171514_(213, 116).m_171555_(false).m_171488_(x, y, z, 3, 8, 3, grow).m_171555_(false);
            case "hand" -> builder.m_171514_(96, 131).m_171555_(false).m_171488_(x, y, z, 5, 2, 5, grow).m_171555_(false);
            case "talon" -> builder.m_171514_(117, 131).m_171555_(false).m_171488_(x, y, z, 1, 1, 5, grow).m_171555_(false);
            case "leg_up" -> builder.m_171514_(42, 116).m_171555_(false).m_171488_(x, y, z, 5, 9, 5, grow).m_171555_(false);
            // This tail piece has the same 1-wide profile as fin, but it is 10 tall instead of 16.
            case "tail_fin" -> builder.m_171514_(222, 0).m_171555_(false).m_171488_(x, y, z, 1, 10, 14, grow).m_171555_(false);
            case "tail_wisp" -> builder.m_171514_(148, 98).m_171555_(false).m_171488_(x, y, z, 1, 6, 10, grow).m_171555_(false);
            // An unknown name fails at once instead of adding nothing, so a misspelled part shows
            // up when the caller builds its cubes, not as a missing box at render time.
            default -> throw new IllegalArgumentException("no cube " + name);
        };
    }
    /**
     * The class holds only static members, so it is never instantiated.
     */
    private KangJinLoongUv() {}
}
