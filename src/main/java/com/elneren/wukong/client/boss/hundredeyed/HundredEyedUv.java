/*
 * Turns a part name into one cube added to a caller's CubeListBuilder, so model code can place a
 * part by name and origin alone while each part's offset pair, mirror flag and three sizes live in
 * one table. The four-argument box delegates to the six-argument one with
 * CubeDeformation.f_171458_. The six-argument one switches on the name, chains m_171514_,
 * m_171555_ and m_171488_ on the builder, and hands the same builder back so calls can be chained.
 * Every case ends with m_171555_(false), so a later cube added to the same builder starts from
 * false.
 */
package com.elneren.wukong.client.boss.hundredeyed;

import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;

/**
 * Has only static members and is package-private, so only classes in this package build cubes
 * through it.
 */
final class HundredEyedUv {

    /**
     * Private so the class is never instantiated; all use goes through the static box overloads.
     */
    private HundredEyedUv() {
    }

    /**
     * Every first offset passed to m_171514_ in the table, the largest being 234, is below this
     * width.
     */
    static final int SHEET_W = 256;
    /**
     * Every second offset in the table, the largest being 78, is below this height.
     */
    static final int SHEET_H = 128;

    /**
     * Adds the named cube at the given origin with no deformation.
     */
    static CubeListBuilder box(CubeListBuilder b, String name, float x, float y, float z) {
        // Runs the same lookup as the six-argument overload, passing CubeDeformation.f_171458_, so
        // callers that need nothing else give only the name and origin.
        return box(b, name, x, y, z, CubeDeformation.f_171458_);
    }

    /**
     * Adds the named cube at the given origin, using its fixed texture offset, mirror flag and size.
     * Throws IllegalArgumentException for an unknown name.
     */
    static CubeListBuilder box(CubeListBuilder b, String name, float x, float y, float z, CubeDeformation d) {
        // Each arm is a single chain that returns b, so the result is always the caller's own
        // builder unless an exception is thrown. Names are matched exactly and case-sensitively,
        // so "Head" or a name with a trailing space reaches default. A null name throws
        // NullPointerException before any arm runs.
        return switch (name) {
            // Every arm follows this pattern: two offset integers go to m_171514_, the mirror
            // boolean goes to m_171555_, then m_171488_ gets the origin x, y, z, three integer
            // sizes and d, and a final m_171555_(false) resets the flag. Here the sizes are 15, 7
            // and 16.
            case "thorax_under" -> b.m_171514_(0, 0).m_171555_(false).m_171488_(x, y, z, 15, 7, 16, d).m_171555_(false);
            case "carapace" -> b.m_171514_(63, 0).m_171555_(false).m_171488_(x, y, z, 16, 3, 17, d).m_171555_(false);
            case "carapace_ridge" -> b.m_171514_(218, 0).m_171555_(false).m_171488_(x, y, z, 3, 1, 15, d).m_171555_(false);
            case "seg_u_a" -> b.m_171514_(47, 24).m_171555_(false).m_171488_(x, y, z, 13, 6, 9, d).m_171555_(false);
            case "seg_p_a" -> b.m_171514_(147, 41).m_171555_(false).m_171488_(x, y, z, 14, 2, 10, d).m_171555_(false);
            case "seg_u_b" -> b.m_171514_(185, 24).m_171555_(false).m_171488_(x, y, z, 11, 5, 9, d).m_171555_(false);
            case "seg_p_b" -> b.m_171514_(196, 41).m_171555_(false).m_171488_(x, y, z, 12, 2, 10, d).m_171555_(false);
            case "seg_u_c" -> b.m_171514_(0, 41).m_171555_(false).m_171488_(x, y, z, 9, 5, 9, d).m_171555_(false);
            case "seg_p_c" -> b.m_171514_(0, 56).m_171555_(false).m_171488_(x, y, z, 10, 2, 10, d).m_171555_(false);
            case "tail_plate" -> b.m_171514_(234, 56).m_171555_(false).m_171488_(x, y, z, 7, 5, 3, d).m_171555_(false);
            case "cerci" -> b.m_171514_(58, 41).m_171555_(false).m_171488_(x, y, z, 2, 2, 11, d).m_171555_(false);
            case "cerci_tip" -> b.m_171514_(0, 69).m_171555_(false).m_171488_(x, y, z, 1, 1, 7, d).m_171555_(false);
            case "jaw" -> b.m_171514_(17, 69).m_171555_(false).m_171488_(x, y, z, 3, 3, 5, d).m_171555_(false);
            case "jaw_tip" -> b.m_171514_(135, 69).m_171555_(false).m_171488_(x, y, z, 2, 2, 4, d).m_171555_(false);
            case "femur_f" -> b.m_171514_(85, 56).m_171555_(false).m_171488_(x, y, z, 15, 5, 5, d).m_171555_(false);
            case "knee_f" -> b.m_171514_(79, 69).m_171555_(false).m_171488_(x, y, z, 4, 3, 4, d).m_171555_(false);
            case "tibia_f" -> b.m_171514_(34, 69).m_171555_(false).m_171488_(x, y, z, 18, 4, 4, d).m_171555_(false);
            case "claw_f" -> b.m_171514_(148, 69).m_171555_(false).m_171488_(x, y, z, 5, 3, 3, d).m_171555_(false);
            case "femur_s" -> b.m_171514_(165, 69).m_171555_(false).m_171488_(x, y, z, 9, 3, 3, d).m_171555_(false);
            case "tibia_s" -> b.m_171514_(190, 69).m_171555_(false).m_171488_(x, y, z, 11, 3, 3, d).m_171555_(false);
            case "claw_s" -> b.m_171514_(92, 78).m_171555_(false).m_171488_(x, y, z, 3, 2, 2, d).m_171555_(false);
            case "hips" -> b.m_171514_(0, 24).m_171555_(false).m_171488_(x, y, z, 13, 6, 10, d).m_171555_(false);
            case "belt" -> b.m_171514_(85, 41).m_171555_(false).m_171488_(x, y, z, 14, 2, 11, d).m_171555_(false);
            case "apron" -> b.m_171514_(41, 56).m_171555_(false).m_171488_(x, y, z, 8, 11, 1, d).m_171555_(false);
            case "pouch" -> b.m_171514_(66, 78).m_171555_(false).m_171488_(x, y, z, 3, 3, 2, d).m_171555_(false);
            case "skull" -> b.m_171514_(103, 78).m_171555_(false).m_171488_(x, y, z, 2, 2, 2, d).m_171555_(false);
            case "abdomen" -> b.m_171514_(92, 24).m_171555_(false).m_171488_(x, y, z, 12, 6, 9, d).m_171555_(false);
            case "ribcage" -> b.m_171514_(130, 0).m_171555_(false).m_171488_(x, y, z, 16, 8, 10, d).m_171555_(false);
            case "pecs" -> b.m_171514_(219, 69).m_171555_(false).m_171488_(x, y, z, 14, 4, 2, d).m_171555_(false);
            case "traps" -> b.m_171514_(147, 56).m_171555_(false).m_171488_(x, y, z, 15, 2, 7, d).m_171555_(false);
            case "neck" -> b.m_171514_(192, 56).m_171555_(false).m_171488_(x, y, z, 6, 3, 6, d).m_171555_(false);
            case "head" -> b.m_171514_(135, 24).m_171555_(false).m_171488_(x, y, z, 7, 8, 7, d).m_171555_(false);
            case "brow" -> b.m_171514_(139, 78).m_171555_(false).m_171488_(x, y, z, 3, 1, 1, d).m_171555_(false);
            case "nose" -> b.m_171514_(112, 78).m_171555_(false).m_171488_(x, y, z, 2, 3, 1, d).m_171555_(false);
            case "mustache" -> b.m_171514_(148, 78).m_171555_(false).m_171488_(x, y, z, 7, 1, 1, d).m_171555_(false);
            case "hair_cap" -> b.m_171514_(0, 78).m_171555_(false).m_171488_(x, y, z, 7, 1, 5, d).m_171555_(false);
            case "hair_back" -> b.m_171514_(96, 69).m_171555_(false).m_171488_(x, y, z, 7, 6, 1, d).m_171555_(false);
            case "beard" -> b.m_171514_(217, 56).m_171555_(false).m_171488_(x, y, z, 6, 7, 2, d).m_171555_(false);
            case "beard_tip" -> b.m_171514_(25, 78).m_171555_(false).m_171488_(x, y, z, 4, 4, 2, d).m_171555_(false);
            case "bun" -> b.m_171514_(113, 69).m_171555_(false).m_171488_(x, y, z, 3, 4, 3, d).m_171555_(false);
            case "band" -> b.m_171514_(119, 78).m_171555_(false).m_171488_(x, y, z, 3, 1, 3, d).m_171555_(false);
            case "pin" -> b.m_171514_(165, 78).m_171555_(false).m_171488_(x, y, z, 11, 1, 1, d).m_171555_(false);
            case "ponytail" -> b.m_171514_(136, 41).m_171555_(false).m_171488_(x, y, z, 3, 11, 2, d).m_171555_(false);
            case "deltoid_r" -> b.m_171514_(60, 56).m_171555_(false).m_171488_(x, y, z, 6, 5, 6, d).m_171555_(false);
            // Each left-side part reuses its right-side part's offset pair and sizes, here 60, 56
            // and 6, 5, 6 as in deltoid_r. The only difference is that it passes true to m_171555_
            // before m_171488_, and the trailing m_171555_(false) switches the flag back. The same
            // pairing holds for upper, fore, bracer, palm and fingers.
            case "deltoid_l" -> b.m_171514_(60, 56).m_171555_(true).m_171488_(x, y, z, 6, 5, 6, d).m_171555_(false);
            case "upper_r" -> b.m_171514_(164, 24).m_171555_(false).m_171488_(x, y, z, 5, 10, 5, d).m_171555_(false);
            case "upper_l" -> b.m_171514_(164, 24).m_171555_(true).m_171488_(x, y, z, 5, 10, 5, d).m_171555_(false);
            case "fore_r" -> b.m_171514_(37, 41).m_171555_(false).m_171488_(x, y, z, 5, 9, 5, d).m_171555_(false);
            case "fore_l" -> b.m_171514_(37, 41).m_171555_(true).m_171488_(x, y, z, 5, 9, 5, d).m_171555_(false);
            case "bracer_r" -> b.m_171514_(126, 56).m_171555_(false).m_171488_(x, y, z, 5, 5, 5, d).m_171555_(false);
            case "bracer_l" -> b.m_171514_(126, 56).m_171555_(true).m_171488_(x, y, z, 5, 5, 5, d).m_171555_(false);
            case "palm_r" -> b.m_171514_(38, 78).m_171555_(false).m_171488_(x, y, z, 4, 3, 3, d).m_171555_(false);
            case "palm_l" -> b.m_171514_(38, 78).m_171555_(true).m_171488_(x, y, z, 4, 3, 3, d).m_171555_(false);
            case "fingers_r" -> b.m_171514_(77, 78).m_171555_(false).m_171488_(x, y, z, 4, 2, 3, d).m_171555_(false);
            case "fingers_l" -> b.m_171514_(77, 78).m_171555_(true).m_171488_(x, y, z, 4, 2, 3, d).m_171555_(false);
            case "talisman" -> b.m_171514_(126, 69).m_171555_(false).m_171488_(x, y, z, 3, 6, 1, d).m_171555_(false);
            case "grip" -> b.m_171514_(53, 78).m_171555_(false).m_171488_(x, y, z, 1, 1, 5, d).m_171555_(false);
            case "pommel" -> b.m_171514_(132, 78).m_171555_(false).m_171488_(x, y, z, 2, 2, 1, d).m_171555_(false);
            case "guard" -> b.m_171514_(190, 78).m_171555_(false).m_171488_(x, y, z, 4, 1, 1, d).m_171555_(false);
            case "blade" -> b.m_171514_(183, 0).m_171555_(false).m_171488_(x, y, z, 1, 1, 16, d).m_171555_(false);
            case "tip" -> b.m_171514_(201, 78).m_171555_(false).m_171488_(x, y, z, 1, 1, 1, d).m_171555_(false);
            // A name not in the table, including a misspelled one, throws IllegalArgumentException
            // with the name in the message. Nothing is added to b, because no chain ran.
            default -> throw new IllegalArgumentException("no cube " + name);
        };
    }
}
