/*
 * Maps a part key to its UV anchor on a 128×184 texture sheet and its native box size, and adds
 * that box to a caller's CubeListBuilder. The six-argument box is the single table of anchors and
 * sizes and takes the origin and inflation from the caller. The five-argument overload fixes
 * inflation at the zero deformation. The two-argument overload looks up a per-key default origin
 * and then passes through the other two, so a default placement does two switch lookups on the
 * same key.
 */
package com.elneren.wukong.client.boss.jinchi;

import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;

/**
 * JinchiUv：128×184 UV 贴图上各 box 的 UV 锚点、尺寸与默认位置。
 */
final class JinchiUv {

    /**
     * Width in texels of the sheet that the UV anchors in box index into; the largest u anchor
     * used is 106.
     */
    static final int SHEET_W = 128;
    /**
     * Height in texels of that sheet; the lowest row of anchors starts at v = 176 (lower_lip,
     * stud, stud_tip).
     */
    static final int SHEET_H = 184;

    /** UV 锚点 + 原生 box 尺寸。膨胀由调用方传入。 */
    static CubeListBuilder box(CubeListBuilder b, String k,
                               float x, float y, float z, CubeDeformation d) {
        // The first call on each branch sets the UV anchor and the second adds a box at origin
        // (x,y,z) with the listed width, height and depth and the caller's deformation; the same
        // builder is returned so calls can chain. Anchors are grouped into rows by v (0, 28, 50,
        // 70, 88, 105, 120, 134, 147, 159, 169, 176). Matching on k is exact and case-sensitive,
        // and a null k throws NullPointerException from the switch itself.
        return switch (k) {
            case "cranium"          -> b.m_171514_(0,0).m_171488_(x,y,z, 15f,12f,15f, d);
            // Mirrored pairs such as robe_side_r/robe_side_l, temple_r/temple_l and ear_r/ear_l
            // have identical sizes and differ only in UV anchor, so each side samples its own
            // texels.
            case "robe_side_r"    -> b.m_171514_(61,0).m_171488_(x,y,z, 1.3f,14f,8.9f, d);
            case "robe_side_l"    -> b.m_171514_(83,0).m_171488_(x,y,z, 1.3f,14f,8.9f, d);
            case "jowls"       -> b.m_171514_(0,28).m_171488_(x,y,z, 18.6f,7.5f,13.5f, d);
            case "temple_r"    -> b.m_171514_(66,28).m_171488_(x,y,z, 1.1f,7f,12.5f, d);
            case "temple_l"    -> b.m_171514_(95,28).m_171488_(x,y,z, 1.1f,7f,12.5f, d);
            case "hem_r"      -> b.m_171514_(0,50).m_171488_(x,y,z, 1.3f,9f,9.2f, d);
            case "hem_l"      -> b.m_171514_(22,50).m_171488_(x,y,z, 1.3f,9f,9.2f, d);
            case "chest"      -> b.m_171514_(44,50).m_171488_(x,y,z, 14f,8.5f,8.5f, d);
            case "sleeve"     -> b.m_171514_(90,50).m_171488_(x,y,z, 8f,10f,8f, d);
            case "skirt"       -> b.m_171514_(0,70).m_171488_(x,y,z, 14.6f,6f,10.2f, d);
            case "belly"         -> b.m_171514_(51,70).m_171488_(x,y,z, 13f,6.5f,9f, d);
            case "robe_back"    -> b.m_171514_(0,88).m_171488_(x,y,z, 16.4f,14f,1.3f, d);
            case "thigh"         -> b.m_171514_(37,88).m_171488_(x,y,z, 5.8f,9.5f,5.8f, d);
            case "robe_front_r" -> b.m_171514_(62,88).m_171488_(x,y,z, 4.8f,14f,1.1f, d);
            case "robe_front_l" -> b.m_171514_(75,88).m_171488_(x,y,z, 4.8f,14f,1.1f, d);
            case "crown"         -> b.m_171514_(0,105).m_171488_(x,y,z, 12f,1.5f,12f, d);
            case "hips"          -> b.m_171514_(49,105).m_171488_(x,y,z, 13.6f,4.5f,9f, d);
            case "arm"          -> b.m_171514_(96,105).m_171488_(x,y,z, 4.2f,9f,4.2f, d);
            case "robe_shoulder_r" -> b.m_171514_(0,120).m_171488_(x,y,z, 5.2f,1.3f,10.2f, d);
            case "robe_shoulder_l" -> b.m_171514_(32,120).m_171488_(x,y,z, 5.2f,1.3f,10.2f, d);
            case "shin"       -> b.m_171514_(64,120).m_171488_(x,y,z, 4.6f,8f,4.6f, d);
            case "forearm"    -> b.m_171514_(84,120).m_171488_(x,y,z, 3.6f,8.5f,3.6f, d);
            case "hem_back"    -> b.m_171514_(0,134).m_171488_(x,y,z, 16.4f,10f,1.1f, d);
            case "occiput"       -> b.m_171514_(36,134).m_171488_(x,y,z, 13f,10f,1.5f, d);
            case "foot"         -> b.m_171514_(66,134).m_171488_(x,y,z, 5.4f,2.2f,8.5f, d);
            case "chin"          -> b.m_171514_(0,147).m_171488_(x,y,z, 12f,2.5f,7.5f, d);
            // The thinnest part: 0.4×0.4 in cross-section and 9.5 deep along z.
            case "needle"       -> b.m_171514_(40,147).m_171488_(x,y,z, 0.4f,0.4f,9.5f, d);
            case "ear_r"       -> b.m_171514_(61,147).m_171488_(x,y,z, 2f,7f,3.5f, d);
            case "ear_l"       -> b.m_171514_(73,147).m_171488_(x,y,z, 2f,7f,3.5f, d);
            case "neck"         -> b.m_171514_(85,147).m_171488_(x,y,z, 4.8f,5f,4.8f, d);
            case "hem_front"   -> b.m_171514_(106,147).m_171488_(x,y,z, 4.8f,8f,1.1f, d);
            case "skirt_flap"   -> b.m_171514_(0,159).m_171488_(x,y,z, 6f,8f,1f, d);
            case "belly_front"-> b.m_171514_(15,159).m_171488_(x,y,z, 10f,5.2f,1.4f, d);
            case "nose_bulb"   -> b.m_171514_(39,159).m_171488_(x,y,z, 5.2f,3.1f,3.1f, d);
            case "tail_a"        -> b.m_171514_(57,159).m_171488_(x,y,z, 2.2f,2.2f,4.5f, d);
            case "hand"         -> b.m_171514_(72,159).m_171488_(x,y,z, 4.2f,3.6f,2.8f, d);
            case "fingers"    -> b.m_171514_(87,159).m_171488_(x,y,z, 4.2f,3.8f,2.4f, d);
            case "robe_collar" -> b.m_171514_(102,159).m_171488_(x,y,z, 6.8f,3f,2.6f, d);
            case "cheek_r"       -> b.m_171514_(0,169).m_171488_(x,y,z, 5f,4.5f,1f, d);
            case "cheek_l"       -> b.m_171514_(13,169).m_171488_(x,y,z, 5f,4.5f,1f, d);
            case "tail_b"        -> b.m_171514_(26,169).m_171488_(x,y,z, 1.6f,1.6f,4f, d);
            case "bead_big"      -> b.m_171514_(39,169).m_171488_(x,y,z, 2.2f,2.2f,2.2f, d);
            case "nose_bridge" -> b.m_171514_(49,169).m_171488_(x,y,z, 3f,4f,2f, d);
            case "thumb"      -> b.m_171514_(60,169).m_171488_(x,y,z, 1.2f,2.6f,1.2f, d);
            case "toes"      -> b.m_171514_(66,169).m_171488_(x,y,z, 5.8f,1.4f,1.6f, d);
            case "tail_c"        -> b.m_171514_(82,169).m_171488_(x,y,z, 1f,1f,3f, d);
            case "bead"          -> b.m_171514_(91,169).m_171488_(x,y,z, 1.6f,1.6f,1.6f, d);
            case "brow"         -> b.m_171514_(99,169).m_171488_(x,y,z, 13f,1.5f,1f, d);
            case "lower_lip"  -> b.m_171514_(0,176).m_171488_(x,y,z, 9f,1.3f,0.7f, d);
            case "stud"       -> b.m_171514_(21,176).m_171488_(x,y,z, 1.3f,1.3f,0.6f, d);
            case "stud_tip"  -> b.m_171514_(26,176).m_171488_(x,y,z, 0.45f,0.45f,0.8f, d);
            // Any key not listed here fails fast instead of adding an empty or misplaced box.
            default -> throw new IllegalArgumentException("no box " + k);
        };
    }

    /**
     * Same as the six-argument box but with the zero deformation, so the box keeps exactly its
     * native size.
     */
    static CubeListBuilder box(CubeListBuilder b, String k, float x, float y, float z) { return box(b,k,x,y,z,CubeDeformation.f_171458_); }

    /** 零膨胀 + 各 box 的默认位置。 */
    static CubeListBuilder box(CubeListBuilder b, String k) {
        // Every key accepted by the six-argument switch has a default origin here. Origins are the
        // box's minimum corner. For cranium, origin (-7.5,-18,-12.5) with size 15×12×15 spans x
        // -7.5..7.5, y -18..-6 and z -12.5..2.5, so it is centred on x.
        return switch (k) {
            case "cranium"       -> box(b,k,-7.5f,-18f,-12.5f);
            case "robe_side_r" -> box(b,k,-8.4f,-8.8f,-4.9f);
            // Mirrors robe_side_r about x = 0: the right box spans -8.4..-7.1 and this one spans
            // 7.1..8.4.
            case "robe_side_l" -> box(b,k,7.1f,-8.8f,-4.9f);
            case "jowls"    -> box(b,k,-9.3f,-6.5f,-12.5f);
            case "temple_r" -> box(b,k,-8.6f,-13f,-11.5f);
            case "temple_l" -> box(b,k,7.5f,-13f,-11.5f);
            // hem_r and hem_l share the same origin, centred on x (-0.65 + 1.3/2 = 0), so they are
            // told apart only by their UV anchors.
            case "hem_r"   -> box(b,k,-0.65f,0f,-4.6f);
            case "hem_l"   -> box(b,k,-0.65f,0f,-4.6f);
            case "chest"   -> box(b,k,-7f,-8f,-4.5f);
            case "sleeve"  -> box(b,k,-4f,-2f,-4f);
            case "skirt" -> box(b,k,-7.3f,-3.5f,-5.1f);
            case "belly"   -> box(b,k,-6.5f,-9f,-5f);
            case "robe_back"   -> box(b,k,-8.2f,-8.8f,4f);
            case "thigh"  -> box(b,k,-2.9f,-1f,-2.9f);
            case "robe_front_r" -> box(b,k,-8.4f,-8.8f,-6f);
            case "robe_front_l"  -> box(b,k,3.6f,-8.8f,-6f);
            case "crown" -> box(b,k,-6f,-19.5f,-11f);
            case "hips"  -> box(b,k,-6.8f,-3f,-4.5f);
            case "arm" -> box(b,k,-2.1f,-1f,-2.1f);
            case "robe_shoulder_r" -> box(b,k,-8.4f,-9.9f,-4.9f);
            case "robe_shoulder_l" -> box(b,k,3.2f,-9.9f,-4.9f);
            case "shin" -> box(b,k,-2.3f,0f,-2.3f);
            case "forearm" -> box(b,k,-1.8f,0f,-1.8f);
            case "hem_back"  -> box(b,k,-8.2f,0f,0f);
            case "occiput"     -> box(b,k,-6.5f,-16f,2.5f);
            case "foot"        -> box(b,k,-2.7f,0f,-6f);
            case "chin"         -> box(b,k,-6f,1f,-12f);
            // Centred on the x and y axes (-0.2 + 0.4/2 = 0) and running from z -9.5 to 0.
            case "needle"     -> box(b,k,-0.2f,-0.2f,-9.5f);
            case "ear_r"     -> box(b,k,-11f,-11.5f,-6f);
            case "ear_l"     -> box(b,k,9f,-11.5f,-6f);
            case "neck"       -> box(b,k,-2.4f,-4.5f,-2.4f);
            case "hem_front" -> box(b,k,-2.4f,0f,-0.55f);
            case "skirt_flap" -> box(b,k,-3f,0f,-0.5f);
            case "belly_front" -> box(b,k,-5f,-8f,-6.4f);
            case "nose_bulb" -> box(b,k,-2.6f,-7.6f,-15.6f);
            // The tail_a, tail_b and tail_c origins are centred on x and y and start at z = 0, so
            // each segment extends only toward +z; for tail_a that is z 0..4.5.
            case "tail_a" -> box(b,k,-1.1f,-1.1f,0f);
            case "hand" -> box(b,k,-2.1f,0f,-1.4f);
            case "fingers" -> box(b,k,-2.1f,0f,-1.2f);
            case "robe_collar" -> box(b,k,-3.4f,-11.4f,2f);
            case "cheek_r"     -> box(b,k,-8.2f,-9f,-13.5f);
            case "cheek_l"     -> box(b,k,3.2f,-9f,-13.5f);
            case "tail_b"      -> box(b,k,-0.8f,-0.8f,0f);
            // bead_big and bead are centred on all three axes; bead_big spans -1.1..1.1 on each.
            case "bead_big"    -> box(b,k,-1.1f,-1.1f,-1.1f);
            case "nose_bridge" -> box(b,k,-1.5f,-11f,-14.5f);
            case "thumb"      -> box(b,k,-0.6f,0.4f,-2.6f);
            case "toes"     -> box(b,k,-2.9f,0.8f,-7.5f);
            case "tail_c"      -> box(b,k,-0.5f,-0.5f,0f);
            case "bead"        -> box(b,k,-0.8f,-0.8f,-0.8f);
            case "brow"       -> box(b,k,-6.5f,-11.5f,-13.5f);
            case "lower_lip" -> box(b,k,-4.5f,-2.7f,-13.2f);
            case "stud"     -> box(b,k,-0.65f,-0.65f,-0.6f);
            // Centred on x and y (-0.22 + 0.45/2 ≈ 0) and running from z -1.4 to -0.6.
            case "stud_tip" -> box(b,k,-0.22f,-0.22f,-1.4f);
            // Unknown keys are rejected here, before the delegated overloads are reached.
            default -> throw new IllegalArgumentException("no box " + k);
        };
    }

    /**
     * Only the static box overloads are meant to be used, so construction is blocked.
     */
    private JinchiUv() {}
}
