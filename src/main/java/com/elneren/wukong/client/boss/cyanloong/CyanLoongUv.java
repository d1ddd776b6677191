/*
 * Adds a named cube of the Cyan Loong body to a CubeListBuilder, with its box size and its pixel
 * offset on the 256x64 body sheet fixed by the name. The caller supplies only the cube's origin,
 * its inflation and, optionally, whether its UVs are mirrored. The two-argument-shorter overload
 * forwards with mirroring off. Both return the same builder they were given, so calls can be
 * chained to stack several cubes on one part. Two cubes built from the same name share the same
 * texture pixels.
 */
package com.elneren.wukong.client.boss.cyanloong;

import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;

/**
 * Box-UV tables for {@code textures/entity/cyan_loong/body.png} (256x64).
 */
final class CyanLoongUv {

    /**
     * The sheet size the UV offsets below are laid out against, in pixels. For example, pelvis at
     * (77, 32) with size 7x4x5 takes a box-UV footprint 2*(5+7) = 24 wide and 5+4 = 9 tall, so it
     * covers u 77 to 101 and v 32 to 41, inside 256x64.
     */
    static final int SHEET_W = 256;
    static final int SHEET_H = 64;

    /**
     * Unmirrored form. Right-side parts would use this, and their left-side twins pass mirror =
     * true to the longer overload so both sample the same pixels flipped.
     */
    static CubeListBuilder box(CubeListBuilder b, String name, float x, float y, float z,
                               CubeDeformation grow) {
        return box(b, name, x, y, z, grow, false);
    }

    /**
     * The name picks the offset and size. Each case sets the UV origin, sets the mirror flag, adds
     * the box at (x, y, z), then sets mirror back to false. The final reset means a mirrored cube
     * never leaves the shared builder in mirrored state for whatever the caller adds next.
     */
    static CubeListBuilder box(CubeListBuilder b, String name, float x, float y, float z,
                               CubeDeformation grow, boolean mirror) {
        // Switching on the string means the lookup needs an exact match, including case. A
        // misspelled name reaches the default branch rather than silently drawing a wrong box.
        return switch (name) {
            // Box sizes are whole pixels in width, height and depth order. The grow deformation
            // inflates the drawn box but not its UV footprint, so an inflated copy of a cube
            // reuses the same texture area.
            case "pelvis" -> b.m_171514_(77, 32).m_171555_(mirror).m_171488_(x, y, z, 7, 4, 5, grow).m_171555_(false);
            case "belt" -> b.m_171514_(48, 32).m_171555_(mirror).m_171488_(x, y, z, 8, 3, 6, grow).m_171555_(false);
            case "belt_disc" -> b.m_171514_(78, 52).m_171555_(mirror).m_171488_(x, y, z, 3, 3, 1, grow).m_171555_(false);
            case "panel" -> b.m_171514_(39, 32).m_171555_(mirror).m_171488_(x, y, z, 3, 9, 1, grow).m_171555_(false);
            case "apron" -> b.m_171514_(46, 43).m_171555_(mirror).m_171488_(x, y, z, 8, 6, 1, grow).m_171555_(false);
            case "skirt_back" -> b.m_171514_(84, 43).m_171555_(mirror).m_171488_(x, y, z, 7, 6, 1, grow).m_171555_(false);
            case "skirt_side" -> b.m_171514_(0, 32).m_171555_(mirror).m_171488_(x, y, z, 1, 5, 5, grow).m_171555_(false);
            case "abdomen" -> b.m_171514_(139, 0).m_171555_(mirror).m_171488_(x, y, z, 6, 5, 5, grow).m_171555_(false);
            case "ribcage" -> b.m_171514_(49, 0).m_171555_(mirror).m_171488_(x, y, z, 10, 5, 6, grow).m_171555_(false);
            case "traps" -> b.m_171514_(13, 43).m_171555_(mirror).m_171488_(x, y, z, 11, 2, 5, grow).m_171555_(false);
            // A zero-depth box is a flat card. Its footprint is 2*8 = 16 wide and 8 tall, so
            // chest_coral spans u 185 to 201 and v 32 to 40. The crown, mane, beard, coral and
            // tuft cases below work the same way.
            case "chest_coral" -> b.m_171514_(185, 32).m_171555_(mirror).m_171488_(x, y, z, 8, 8, 0, grow).m_171555_(false);
            case "cloak_shoulder" -> b.m_171514_(112, 0).m_171555_(mirror).m_171488_(x, y, z, 6, 3, 7, grow).m_171555_(false);
            case "cloak_back" -> b.m_171514_(28, 0).m_171555_(mirror).m_171488_(x, y, z, 9, 11, 1, grow).m_171555_(false);
            case "cloak_low" -> b.m_171514_(162, 0).m_171555_(mirror).m_171488_(x, y, z, 10, 9, 1, grow).m_171555_(false);
            case "cloak_front" -> b.m_171514_(17, 0).m_171555_(mirror).m_171488_(x, y, z, 4, 12, 1, grow).m_171555_(false);
            case "cloak_front_low" -> b.m_171514_(153, 32).m_171555_(mirror).m_171488_(x, y, z, 5, 8, 1, grow).m_171555_(false);
            case "neck" -> b.m_171514_(202, 32).m_171555_(mirror).m_171488_(x, y, z, 4, 4, 4, grow).m_171555_(false);
            case "skull" -> b.m_171514_(185, 0).m_171555_(mirror).m_171488_(x, y, z, 6, 5, 5, grow).m_171555_(false);
            case "brow" -> b.m_171514_(108, 52).m_171555_(mirror).m_171488_(x, y, z, 7, 1, 2, grow).m_171555_(false);
            case "brow_side" -> b.m_171514_(127, 52).m_171555_(mirror).m_171488_(x, y, z, 3, 1, 2, grow).m_171555_(false);
            case "snout" -> b.m_171514_(166, 32).m_171555_(mirror).m_171488_(x, y, z, 4, 3, 5, grow).m_171555_(false);
            case "nose" -> b.m_171514_(63, 52).m_171555_(mirror).m_171488_(x, y, z, 5, 2, 2, grow).m_171555_(false);
            case "teeth_up" -> b.m_171514_(181, 43).m_171555_(mirror).m_171488_(x, y, z, 4, 1, 5, grow).m_171555_(false);
            case "eye" -> b.m_171514_(147, 52).m_171555_(mirror).m_171488_(x, y, z, 1, 1, 2, grow).m_171555_(false);
            case "jaw" -> b.m_171514_(65, 43).m_171555_(mirror).m_171488_(x, y, z, 4, 2, 5, grow).m_171555_(false);
            case "teeth_low" -> b.m_171514_(0, 52).m_171555_(mirror).m_171488_(x, y, z, 4, 1, 4, grow).m_171555_(false);
            case "whisker" -> b.m_171514_(58, 52).m_171555_(mirror).m_171488_(x, y, z, 1, 4, 1, grow).m_171555_(false);
            case "antler_base" -> b.m_171514_(213, 43).m_171555_(mirror).m_171488_(x, y, z, 2, 4, 2, grow).m_171555_(false);
            case "antler_up" -> b.m_171514_(231, 43).m_171555_(mirror).m_171488_(x, y, z, 1, 5, 1, grow).m_171555_(false);
            case "tine" -> b.m_171514_(103, 52).m_171555_(mirror).m_171488_(x, y, z, 1, 3, 1, grow).m_171555_(false);
            case "crown" -> b.m_171514_(121, 32).m_171555_(mirror).m_171488_(x, y, z, 8, 9, 0, grow).m_171555_(false);
            case "mane" -> b.m_171514_(101, 43).m_171555_(mirror).m_171488_(x, y, z, 7, 7, 0, grow).m_171555_(false);
            case "beard" -> b.m_171514_(138, 32).m_171555_(mirror).m_171488_(x, y, z, 7, 9, 0, grow).m_171555_(false);
            case "shoulder" -> b.m_171514_(219, 32).m_171555_(mirror).m_171488_(x, y, z, 4, 4, 4, grow).m_171555_(false);
            case "upper_arm" -> b.m_171514_(99, 0).m_171555_(mirror).m_171488_(x, y, z, 3, 8, 3, grow).m_171555_(false);
            case "shoulder_coral" -> b.m_171514_(116, 43).m_171555_(mirror).m_171488_(x, y, z, 7, 7, 0, grow).m_171555_(false);
            case "forearm" -> b.m_171514_(13, 32).m_171555_(mirror).m_171488_(x, y, z, 3, 7, 3, grow).m_171555_(false);
            case "arm_coral" -> b.m_171514_(161, 43).m_171555_(mirror).m_171488_(x, y, z, 5, 7, 0, grow).m_171555_(false);
            case "hand" -> b.m_171514_(200, 43).m_171555_(mirror).m_171488_(x, y, z, 3, 3, 3, grow).m_171555_(false);
            case "fingers" -> b.m_171514_(138, 52).m_171555_(mirror).m_171488_(x, y, z, 3, 2, 1, grow).m_171555_(false);
            case "pommel" -> b.m_171514_(87, 52).m_171555_(mirror).m_171488_(x, y, z, 2, 2, 2, grow).m_171555_(false);
            case "grip" -> b.m_171514_(236, 43).m_171555_(mirror).m_171488_(x, y, z, 1, 5, 1, grow).m_171555_(false);
            case "guard" -> b.m_171514_(34, 52).m_171555_(mirror).m_171488_(x, y, z, 2, 1, 4, grow).m_171555_(false);
            case "gem" -> b.m_171514_(165, 52).m_171555_(mirror).m_171488_(x, y, z, 2, 1, 1, grow).m_171555_(false);
            // The blade is the tallest box after the rod. Its footprint is 2*(3+1) = 8 wide and
            // 3+19 = 22 tall, spanning u 5 to 13 and v 0 to 22.
            case "blade" -> b.m_171514_(5, 0).m_171555_(mirror).m_171488_(x, y, z, 1, 19, 3, grow).m_171555_(false);
            case "tooth" -> b.m_171514_(96, 52).m_171555_(mirror).m_171488_(x, y, z, 1, 2, 2, grow).m_171555_(false);
            case "blade_tip" -> b.m_171514_(172, 43).m_171555_(mirror).m_171488_(x, y, z, 1, 4, 3, grow).m_171555_(false);
            // The rod footprint is 2*(1+1) = 4 wide and 1+30 = 31 tall, so it covers u 0 to 4 and
            // v 0 to 31. The line at (14, 0) and cloak_front at (17, 0) start to its right.
            case "rod" -> b.m_171514_(0, 0).m_171555_(mirror).m_171488_(x, y, z, 1, 30, 1, grow).m_171555_(false);
            case "line" -> b.m_171514_(14, 0).m_171555_(mirror).m_171488_(x, y, z, 1, 14, 0, grow).m_171555_(false);
            case "thigh" -> b.m_171514_(82, 0).m_171555_(mirror).m_171488_(x, y, z, 4, 7, 4, grow).m_171555_(false);
            case "shin" -> b.m_171514_(26, 32).m_171555_(mirror).m_171488_(x, y, z, 3, 7, 3, grow).m_171555_(false);
            case "foot" -> b.m_171514_(222, 43).m_171555_(mirror).m_171488_(x, y, z, 2, 4, 2, grow).m_171555_(false);
            case "toes" -> b.m_171514_(17, 52).m_171555_(mirror).m_171488_(x, y, z, 4, 1, 4, grow).m_171555_(false);
            case "toe_claws" -> b.m_171514_(154, 52).m_171555_(mirror).m_171488_(x, y, z, 4, 1, 1, grow).m_171555_(false);
            // tail1 and tail2 have the same 4x4x6 size but separate offsets, so the two segments
            // can be painted differently. Each footprint is 20 wide and 10 tall.
            case "tail1" -> b.m_171514_(208, 0).m_171555_(mirror).m_171488_(x, y, z, 4, 4, 6, grow).m_171555_(false);
            case "tail2" -> b.m_171514_(229, 0).m_171555_(mirror).m_171488_(x, y, z, 4, 4, 6, grow).m_171555_(false);
            case "tail3" -> b.m_171514_(102, 32).m_171555_(mirror).m_171488_(x, y, z, 3, 3, 6, grow).m_171555_(false);
            case "tail4" -> b.m_171514_(236, 32).m_171555_(mirror).m_171488_(x, y, z, 3, 3, 5, grow).m_171555_(false);
            case "tail5" -> b.m_171514_(131, 43).m_171555_(mirror).m_171488_(x, y, z, 2, 2, 5, grow).m_171555_(false);
            case "tail6" -> b.m_171514_(146, 43).m_171555_(mirror).m_171488_(x, y, z, 2, 2, 5, grow).m_171555_(false);
            case "tail_tuft" -> b.m_171514_(47, 52).m_171555_(mirror).m_171488_(x, y, z, 2, 2, 3, grow).m_171555_(false);
            case "tuft" -> b.m_171514_(0, 43).m_171555_(mirror).m_171488_(x, y, z, 6, 8, 0, grow).m_171555_(false);
            // An unknown name fails immediately with the name in the message. This happens while
            // the cube list is being built, not while rendering.
            default -> throw new IllegalArgumentException("no cube " + name);
        };
    }

    /**
     * Holds only static lookups and is not meant to be instantiated.
     */
    private CyanLoongUv() {
    }
}
