/*
 * Maps each named body part of the yellow-loong model to a fixed origin on a 128x64 texture atlas
 * and a fixed box size, then adds that box to a builder the caller supplies. Callers choose only
 * the position, the inflation and whether to mirror. The texture origin and the box dimensions
 * come from the table in the switch, so changes to the atlas layout are made here in one place.
 * The same builder is returned so calls can be chained, and an unknown part name fails at once
 * with an exception.
 */
package com.elneren.wukong.client.boss.yellowloong;

import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;

/**
 * Per-cube UV placement for the yellow-loong atlas (128x64).
 */
final class YellowLoongUv {
    /**
     * Atlas size in pixels that every texture origin and box footprint in the switch is laid out
     * against; if the texture size changes, each case has to be checked again against these
     * bounds.
     */
    static final int SHEET_W = 128;
    static final int SHEET_H = 64;

    /**
     * Unmirrored shortcut that passes mirror as false to the full overload.
     */
    static CubeListBuilder box(CubeListBuilder builder, String name, float x, float y, float z,
            CubeDeformation growth) {
        return box(builder, name, x, y, z, growth, false);
    }

    /**
     * The name selects the part; x, y, z is where the box starts, and growth inflates the box
     * without moving its texture region.
     */
    static CubeListBuilder box(CubeListBuilder builder, String name, float x, float y, float z,
            CubeDeformation growth, boolean mirror) {
        // Each case runs the same chain: set the atlas origin, apply the caller's mirror flag, and
        // add a box with that part's fixed width, height and depth. Mirroring is then reset to
        // false so that a later cube added through the same builder is not mirrored by accident.
        return switch (name) {
            // Worked footprint with the usual box unwrap: a 6x3x4 box spans 2*(4+6)=20 pixels
            // across and 4+3=7 down. Pelvis therefore covers u 25..44 and v 22..28, clear of belt,
            // whose 7x2x5 box covers u 0..23 over the same rows.
            case "pelvis" -> builder.m_171514_(25, 22).m_171555_(mirror).m_171488_(x, y, z, 6.0F, 3.0F, 4.0F, growth).m_171555_(false);
            case "belt" -> builder.m_171514_(0, 22).m_171555_(mirror).m_171488_(x, y, z, 7.0F, 2.0F, 5.0F, growth).m_171555_(false);
            case "cord" -> builder.m_171514_(97, 30).m_171555_(mirror).m_171488_(x, y, z, 1.0F, 4.0F, 1.0F, growth).m_171555_(false);
            case "tassel" -> builder.m_171514_(107, 30).m_171555_(mirror).m_171488_(x, y, z, 2.0F, 2.0F, 2.0F, growth).m_171555_(false);
            case "robe_front" -> builder.m_171514_(113, 0).m_171555_(mirror).m_171488_(x, y, z, 5.0F, 7.0F, 1.0F, growth).m_171555_(false);
            case "robe_back" -> builder.m_171514_(47, 0).m_171555_(mirror).m_171488_(x, y, z, 6.0F, 8.0F, 1.0F, growth).m_171555_(false);
            case "tail" -> builder.m_171514_(52, 30).m_171555_(mirror).m_171488_(x, y, z, 1.0F, 1.0F, 4.0F, growth).m_171555_(false);
            case "waist" -> builder.m_171514_(75, 0).m_171555_(mirror).m_171488_(x, y, z, 6.0F, 4.0F, 4.0F, growth).m_171555_(false);
            case "ribcage" -> builder.m_171514_(5, 0).m_171555_(mirror).m_171488_(x, y, z, 7.0F, 5.0F, 5.0F, growth).m_171555_(false);
            case "traps" -> builder.m_171514_(55, 22).m_171555_(mirror).m_171488_(x, y, z, 8.0F, 2.0F, 4.0F, growth).m_171555_(false);
            case "collar" -> builder.m_171514_(7, 30).m_171555_(mirror).m_171488_(x, y, z, 4.0F, 1.0F, 4.0F, growth).m_171555_(false);
            case "neck" -> builder.m_171514_(116, 30).m_171555_(mirror).m_171488_(x, y, z, 2.0F, 2.0F, 2.0F, growth).m_171555_(false);
            case "skull" -> builder.m_171514_(96, 0).m_171555_(mirror).m_171488_(x, y, z, 4.0F, 4.0F, 4.0F, growth).m_171555_(false);
            case "brow" -> builder.m_171514_(92, 37).m_171555_(mirror).m_171488_(x, y, z, 4.0F, 1.0F, 1.0F, growth).m_171555_(false);
            case "nose" -> builder.m_171514_(16, 42).m_171555_(mirror).m_171488_(x, y, z, 1.0F, 1.0F, 1.0F, growth).m_171555_(false);
            case "moustache" -> builder.m_171514_(114, 37).m_171555_(mirror).m_171488_(x, y, z, 3.0F, 1.0F, 1.0F, growth).m_171555_(false);
            case "eye" -> builder.m_171514_(21, 42).m_171555_(mirror).m_171488_(x, y, z, 1.0F, 1.0F, 1.0F, growth).m_171555_(false);
            case "ear" -> builder.m_171514_(18, 37).m_171555_(mirror).m_171488_(x, y, z, 1.0F, 2.0F, 2.0F, growth).m_171555_(false);
            case "earring" -> builder.m_171514_(26, 42).m_171555_(mirror).m_171488_(x, y, z, 1.0F, 1.0F, 1.0F, growth).m_171555_(false);
            case "jaw" -> builder.m_171514_(48, 37).m_171555_(mirror).m_171488_(x, y, z, 3.0F, 1.0F, 2.0F, growth).m_171555_(false);
            case "beard" -> builder.m_171514_(68, 37).m_171555_(mirror).m_171488_(x, y, z, 2.0F, 2.0F, 1.0F, growth).m_171555_(false);
            case "beard_tip" -> builder.m_171514_(75, 37).m_171555_(mirror).m_171488_(x, y, z, 2.0F, 2.0F, 1.0F, growth).m_171555_(false);
            case "whisker" -> builder.m_171514_(25, 37).m_171555_(mirror).m_171488_(x, y, z, 1.0F, 3.0F, 1.0F, growth).m_171555_(false);
            case "hair_back" -> builder.m_171514_(63, 30).m_171555_(mirror).m_171488_(x, y, z, 4.0F, 4.0F, 1.0F, growth).m_171555_(false);
            case "hair_back2" -> builder.m_171514_(97, 22).m_171555_(mirror).m_171488_(x, y, z, 4.0F, 5.0F, 1.0F, growth).m_171555_(false);
            case "hair_tip" -> builder.m_171514_(74, 30).m_171555_(mirror).m_171488_(x, y, z, 3.0F, 4.0F, 1.0F, growth).m_171555_(false);
            case "bun" -> builder.m_171514_(0, 37).m_171555_(mirror).m_171488_(x, y, z, 2.0F, 2.0F, 2.0F, growth).m_171555_(false);
            case "hairpin" -> builder.m_171514_(103, 37).m_171555_(mirror).m_171488_(x, y, z, 4.0F, 1.0F, 1.0F, growth).m_171555_(false);
            // The horns share a size, but each has its own origin, so every horn segment can be
            // painted differently; reusing an origin would make two parts show the same pixels.
            case "horn1" -> builder.m_171514_(30, 37).m_171555_(mirror).m_171488_(x, y, z, 1.0F, 3.0F, 1.0F, growth).m_171555_(false);
            case "horn2" -> builder.m_171514_(35, 37).m_171555_(mirror).m_171488_(x, y, z, 1.0F, 3.0F, 1.0F, growth).m_171555_(false);
            case "horn3" -> builder.m_171514_(40, 37).m_171555_(mirror).m_171488_(x, y, z, 1.0F, 3.0F, 1.0F, growth).m_171555_(false);
            case "horn4" -> builder.m_171514_(82, 37).m_171555_(mirror).m_171488_(x, y, z, 1.0F, 2.0F, 1.0F, growth).m_171555_(false);
            case "spike" -> builder.m_171514_(31, 42).m_171555_(mirror).m_171488_(x, y, z, 1.0F, 1.0F, 1.0F, growth).m_171555_(false);
            case "sleeve" -> builder.m_171514_(30, 0).m_171555_(mirror).m_171488_(x, y, z, 4.0F, 5.0F, 4.0F, growth).m_171555_(false);
            case "cuff" -> builder.m_171514_(80, 22).m_171555_(mirror).m_171488_(x, y, z, 4.0F, 2.0F, 4.0F, growth).m_171555_(false);
            case "bracer" -> builder.m_171514_(108, 22).m_171555_(mirror).m_171488_(x, y, z, 2.0F, 4.0F, 2.0F, growth).m_171555_(false);
            case "hand" -> builder.m_171514_(9, 37).m_171555_(mirror).m_171488_(x, y, z, 2.0F, 2.0F, 2.0F, growth).m_171555_(false);
            case "fingers" -> builder.m_171514_(9, 42).m_171555_(mirror).m_171488_(x, y, z, 2.0F, 1.0F, 1.0F, growth).m_171555_(false);
            case "thigh" -> builder.m_171514_(62, 0).m_171555_(mirror).m_171488_(x, y, z, 3.0F, 6.0F, 3.0F, growth).m_171555_(false);
            case "knee" -> builder.m_171514_(39, 30).m_171555_(mirror).m_171488_(x, y, z, 3.0F, 2.0F, 3.0F, growth).m_171555_(false);
            case "shin" -> builder.m_171514_(46, 22).m_171555_(mirror).m_171488_(x, y, z, 2.0F, 5.0F, 2.0F, growth).m_171555_(false);
            case "foot" -> builder.m_171514_(24, 30).m_171555_(mirror).m_171488_(x, y, z, 3.0F, 1.0F, 4.0F, growth).m_171555_(false);
            case "talons" -> builder.m_171514_(0, 42).m_171555_(mirror).m_171488_(x, y, z, 3.0F, 1.0F, 1.0F, growth).m_171555_(false);
            case "butt" -> builder.m_171514_(87, 37).m_171555_(mirror).m_171488_(x, y, z, 1.0F, 2.0F, 1.0F, growth).m_171555_(false);
            // The pole is the tallest part, at 1 wide, 20 high and 1 deep, so from its corner it
            // needs 2*(1+1)=4 pixels across and 1+20=21 rows down, rows 0..20.
            case "pole" -> builder.m_171514_(0, 0).m_171555_(mirror).m_171488_(x, y, z, 1.0F, 20.0F, 1.0F, growth).m_171555_(false);
            case "wrap" -> builder.m_171514_(102, 30).m_171555_(mirror).m_171488_(x, y, z, 1.0F, 4.0F, 1.0F, growth).m_171555_(false);
            case "gcollar" -> builder.m_171514_(59, 37).m_171555_(mirror).m_171488_(x, y, z, 2.0F, 1.0F, 2.0F, growth).m_171555_(false);
            // A depth of 0 makes the ribbon a flat card with no thickness, so only its front and
            // back faces have any visible area.
            case "ribbon" -> builder.m_171514_(45, 37).m_171555_(mirror).m_171488_(x, y, z, 1.0F, 4.0F, 0.0F, growth).m_171555_(false);
            case "blade1" -> builder.m_171514_(117, 22).m_171555_(mirror).m_171488_(x, y, z, 1.0F, 4.0F, 2.0F, growth).m_171555_(false);
            case "blade2" -> builder.m_171514_(0, 30).m_171555_(mirror).m_171488_(x, y, z, 1.0F, 4.0F, 2.0F, growth).m_171555_(false);
            case "blade3" -> builder.m_171514_(83, 30).m_171555_(mirror).m_171488_(x, y, z, 1.0F, 3.0F, 2.0F, growth).m_171555_(false);
            case "blade_tip" -> builder.m_171514_(90, 30).m_171555_(mirror).m_171488_(x, y, z, 1.0F, 3.0F, 2.0F, growth).m_171555_(false);
            // Any name outside the table throws, so a misspelled part stops layer creation instead
            // of adding a box with a wrong size or texture.
            default -> throw new IllegalArgumentException("no cube " + name);
        };
    }

    /**
     * The class holds only static helpers, so it is never instantiated.
     */
    private YellowLoongUv() {
    }
}
