/*
 * Maps each cube name used by the Chen Loong model to a fixed pair of sheet coordinates and a
 * fixed integer size, then adds that cube to a caller-supplied CubeListBuilder at the caller's
 * origin with the caller's deformation. Both box overloads end in the same string switch; the
 * shorter one only supplies false for the mirror flag. The class keeps no state between calls, so
 * cubes can be added in any order and each call returns whatever the last chained builder call
 * returns, which lets calls be chained.
 */
package com.elneren.wukong.client.boss.chenloong;

import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;

/** UV layout of the Chen Loong texture sheet: texture offset and size of every named cube. */
final class ChenLoongUv {
    /**
     * Sheet size in pixels that the coordinates below are laid out within: across all cases the
     * first coordinate tops out at 241 (cord), under 256, and the second only takes the values 0,
     * 15, 25 and 33, all under 48.
     */
    static final int SHEET_W = 256, SHEET_H = 48;

    /**
     * Unmirrored form: delegates with mirror set to false, so the cube is added exactly as the
     * named entry describes.
     */
    static CubeListBuilder
    box(CubeListBuilder b, String n, float ox, float oy, float oz, CubeDeformation d) {
        return box(b, n, ox, oy, oz, d, false);
    }

    /**
     * The name picks both the two sheet coordinates and the three sizes, so callers give only the
     * origin (ox, oy, oz) and deformation d. Names are matched case-sensitively as whole strings.
     */
    static CubeListBuilder
    box(CubeListBuilder b, String n, float ox, float oy, float oz, CubeDeformation d, boolean mirror) {
        // Every case follows one pattern: m_171514_ with the two sheet coordinates, m_171555_ with
        // the caller's flag, m_171488_ with the origin, three sizes and d, then m_171555_(false),
        // so whatever the flag sets is put back to false before the builder is returned and does
        // not carry over to the next cube added on it.
        return switch (n) {
            // Example: box(b, "skull", -2.5f, -4f, -2.5f, d) uses coordinates (225, 0) and sizes
            // 5, 4, 5, so with those origin values the cube is centred on x and z and reaches up
            // to y = 0.
            case "skull" -> b.m_171514_(225, 0).m_171555_(mirror).m_171488_(ox, oy, oz, 5, 4, 5, d).m_171555_(false);
            case "dome" -> b.m_171514_(76, 0).m_171555_(mirror).m_171488_(ox, oy, oz, 7, 6, 5, d).m_171555_(false);
            case "dome_cap" -> b.m_171514_(59, 25).m_171555_(mirror).m_171488_(ox, oy, oz, 5, 2, 4, d).m_171555_(false);
            case "dome_back" -> b.m_171514_(160, 25).m_171555_(mirror).m_171488_(ox, oy, oz, 5, 4, 1, d).m_171555_(false);
            case "dome_side" -> b.m_171514_(207, 15).m_171555_(mirror).m_171488_(ox, oy, oz, 1, 4, 4, d).m_171555_(false);
            case "brow" -> b.m_171514_(23, 33).m_171555_(mirror).m_171488_(ox, oy, oz, 6, 1, 2, d).m_171555_(false);
            case "brow_side" -> b.m_171514_(40, 33).m_171555_(mirror).m_171488_(ox, oy, oz, 3, 1, 2, d).m_171555_(false);
            case "eye" -> b.m_171514_(67, 33).m_171555_(mirror).m_171488_(ox, oy, oz, 1, 1, 1, d).m_171555_(false);
            case "antler" -> b.m_171514_(35, 25).m_171555_(mirror).m_171488_(ox, oy, oz, 1, 6, 1, d).m_171555_(false);
            case "tine" -> b.m_171514_(18, 33).m_171555_(mirror).m_171488_(ox, oy, oz, 1, 3, 1, d).m_171555_(false);
            // mane, beard, cord and tassel pass 0 as the third size, so they add cubes with no
            // depth along z.
            case "mane" -> b.m_171514_(13, 25).m_171555_(mirror).m_171488_(ox, oy, oz, 6, 7, 0, d).m_171555_(false);
            case "beard" -> b.m_171514_(181, 0).m_171555_(mirror).m_171488_(ox, oy, oz, 6, 10, 0, d).m_171555_(false);
            case "neck" -> b.m_171514_(0, 25).m_171555_(mirror).m_171488_(ox, oy, oz, 3, 4, 3, d).m_171555_(false);
            case "cord" -> b.m_171514_(241, 25).m_171555_(mirror).m_171488_(ox, oy, oz, 4, 4, 0, d).m_171555_(false);
            case "chest" -> b.m_171514_(122, 0).m_171555_(mirror).m_171488_(ox, oy, oz, 7, 5, 5, d).m_171555_(false);
            case "abdomen" -> b.m_171514_(0, 15).m_171555_(mirror).m_171488_(ox, oy, oz, 5, 5, 4, d).m_171555_(false);
            case "pelvis" -> b.m_171514_(114, 15).m_171555_(mirror).m_171488_(ox, oy, oz, 6, 3, 5, d).m_171555_(false);
            case "hump" -> b.m_171514_(40, 25).m_171555_(mirror).m_171488_(ox, oy, oz, 6, 3, 3, d).m_171555_(false);
            case "sleeve_up" -> b.m_171514_(164, 0).m_171555_(mirror).m_171488_(ox, oy, oz, 4, 6, 4, d).m_171555_(false);
            case "sleeve" -> b.m_171514_(101, 0).m_171555_(mirror).m_171488_(ox, oy, oz, 5, 6, 5, d).m_171555_(false);
            case "forearm" -> b.m_171514_(26, 25).m_171555_(mirror).m_171488_(ox, oy, oz, 2, 5, 2, d).m_171555_(false);
            case "hand" -> b.m_171514_(0, 33).m_171555_(mirror).m_171488_(ox, oy, oz, 2, 2, 2, d).m_171555_(false);
            case "fingers" -> b.m_171514_(51, 33).m_171555_(mirror).m_171488_(ox, oy, oz, 2, 2, 1, d).m_171555_(false);
            case "thigh" -> b.m_171514_(74, 15).m_171555_(mirror).m_171488_(ox, oy, oz, 3, 6, 3, d).m_171555_(false);
            case "shin" -> b.m_171514_(218, 15).m_171555_(mirror).m_171488_(ox, oy, oz, 2, 6, 2, d).m_171555_(false);
            case "foot" -> b.m_171514_(106, 25).m_171555_(mirror).m_171488_(ox, oy, oz, 2, 4, 2, d).m_171555_(false);
            case "toes" -> b.m_171514_(219, 25).m_171555_(mirror).m_171488_(ox, oy, oz, 3, 1, 3, d).m_171555_(false);
            case "toe_claws" -> b.m_171514_(58, 33).m_171555_(mirror).m_171488_(ox, oy, oz, 3, 1, 1, d).m_171555_(false);
            case "ruyi_shaft" -> b.m_171514_(220, 0).m_171555_(mirror).m_171488_(ox, oy, oz, 1, 9, 1, d).m_171555_(false);
            case "ruyi_head" -> b.m_171514_(145, 25).m_171555_(mirror).m_171488_(ox, oy, oz, 3, 1, 4, d).m_171555_(false);
            case "ruyi_cap" -> b.m_171514_(173, 25).m_171555_(mirror).m_171488_(ox, oy, oz, 3, 2, 3, d).m_171555_(false);
            case "ruyi_end" -> b.m_171514_(9, 33).m_171555_(mirror).m_171488_(ox, oy, oz, 2, 2, 2, d).m_171555_(false);
            // This case matches the string "mirror" as a cube name; it is unrelated to the boolean
            // parameter of the same name, which is still applied here like in every other case.
            case "mirror" -> b.m_171514_(232, 25).m_171555_(mirror).m_171488_(ox, oy, oz, 3, 3, 1, d).m_171555_(false);
            case "tassel" -> b.m_171514_(120, 25).m_171555_(mirror).m_171488_(ox, oy, oz, 2, 6, 0, d).m_171555_(false);
            case "sash" -> b.m_171514_(87, 15).m_171555_(mirror).m_171488_(ox, oy, oz, 7, 2, 6, d).m_171555_(false);
            case "robe_front" -> b.m_171514_(57, 15).m_171555_(mirror).m_171488_(ox, oy, oz, 7, 8, 1, d).m_171555_(false);
            case "robe_back" -> b.m_171514_(147, 0).m_171555_(mirror).m_171488_(ox, oy, oz, 7, 9, 1, d).m_171555_(false);
            case "robe_side" -> b.m_171514_(46, 0).m_171555_(mirror).m_171488_(ox, oy, oz, 1, 8, 5, d).m_171555_(false);
            case "tail1" -> b.m_171514_(19, 15).m_171555_(mirror).m_171488_(ox, oy, oz, 4, 4, 5, d).m_171555_(false);
            case "tail2" -> b.m_171514_(38, 15).m_171555_(mirror).m_171488_(ox, oy, oz, 4, 4, 5, d).m_171555_(false);
            case "tail3" -> b.m_171514_(156, 15).m_171555_(mirror).m_171488_(ox, oy, oz, 3, 3, 5, d).m_171555_(false);
            case "tail4" -> b.m_171514_(173, 15).m_171555_(mirror).m_171488_(ox, oy, oz, 3, 3, 5, d).m_171555_(false);
            case "tail5" -> b.m_171514_(190, 15).m_171555_(mirror).m_171488_(ox, oy, oz, 3, 3, 5, d).m_171555_(false);
            case "tail6" -> b.m_171514_(236, 15).m_171555_(mirror).m_171488_(ox, oy, oz, 2, 2, 5, d).m_171555_(false);
            case "tail7" -> b.m_171514_(93, 25).m_171555_(mirror).m_171488_(ox, oy, oz, 2, 2, 4, d).m_171555_(false);
            case "fork" -> b.m_171514_(125, 25).m_171555_(mirror).m_171488_(ox, oy, oz, 1, 5, 1, d).m_171555_(false);
            // fin is the one entry whose first size is 0, giving a cube with no width along x,
            // unlike the zero-depth entries above.
            case "fin" -> b.m_171514_(194, 0).m_171555_(mirror).m_171488_(ox, oy, oz, 0, 4, 6, d).m_171555_(false);
            case "whisker" -> b.m_171514_(115, 25).m_171555_(mirror).m_171488_(ox, oy, oz, 1, 5, 1, d).m_171555_(false);
            // tt1 through tt5 shrink step by step from 6x8x6 to 2x6x2, and each sits at its own
            // coordinates on the sheet.
            case "tt1" -> b.m_171514_(0, 0).m_171555_(mirror).m_171488_(ox, oy, oz, 6, 8, 6, d).m_171555_(false);
            case "tt2" -> b.m_171514_(25, 0).m_171555_(mirror).m_171488_(ox, oy, oz, 5, 8, 5, d).m_171555_(false);
            case "tt3" -> b.m_171514_(59, 0).m_171555_(mirror).m_171488_(ox, oy, oz, 4, 8, 4, d).m_171555_(false);
            case "tt4" -> b.m_171514_(207, 0).m_171555_(mirror).m_171488_(ox, oy, oz, 3, 7, 3, d).m_171555_(false);
            case "tt5" -> b.m_171514_(227, 15).m_171555_(mirror).m_171488_(ox, oy, oz, 2, 6, 2, d).m_171555_(false);
            case "nose" -> b.m_171514_(193, 25).m_171555_(mirror).m_171488_(ox, oy, oz, 4, 2, 2, d).m_171555_(false);
            case "snout" -> b.m_171514_(137, 15).m_171555_(mirror).m_171488_(ox, oy, oz, 4, 3, 5, d).m_171555_(false);
            case "jaw" -> b.m_171514_(78, 25).m_171555_(mirror).m_171488_(ox, oy, oz, 3, 2, 4, d).m_171555_(false);
            case "teeth_up" -> b.m_171514_(130, 25).m_171555_(mirror).m_171488_(ox, oy, oz, 3, 1, 4, d).m_171555_(false);
            case "teeth_low" -> b.m_171514_(206, 25).m_171555_(mirror).m_171488_(ox, oy, oz, 3, 1, 3, d).m_171555_(false);
            case "spike" -> b.m_171514_(186, 25).m_171555_(mirror).m_171488_(ox, oy, oz, 1, 3, 2, d).m_171555_(false);
            // Any name not listed, including a misspelling or a change of case, fails here at
            // model-building time with the name in the message; a null name instead throws
            // NullPointerException from the string switch itself.
            default -> throw new IllegalArgumentException("no cube " + n);
        };
    }

    /**
     * Private and empty so the class is used only through its static members and never
     * instantiated.
     */
    private ChenLoongUv() {}
}
