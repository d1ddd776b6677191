/*
 * Defines the disciple model's boxes by id. The id-only overload picks a box's default origin
 * relative to its part's pivot and passes it down to the first overload, which sets that id's
 * sheet coordinates and size and adds the box to the caller's CubeListBuilder. Both switches must
 * know the id, or an IllegalArgumentException is thrown.
 */
package com.elneren.wukong.client.boss.jinchi;

import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;

/**
 * Box pools for the disciple model, laid out on a {@link #SHEET_W} x {@link #SHEET_H} texture sheet.
 */
final class JinchiDiscipleUv {
    static final int SHEET_W = 64;
    static final int SHEET_H = 40;

    /**
     * Each case passes two whole-number sheet coordinates, then the origin, then three sizes and
     * the deformation. Sizes may be fractional; torso, for example, is 7 by 9 by 3.8. Ids are
     * matched exactly, and an id with no case throws.
     */
    static CubeListBuilder box(CubeListBuilder l, String id, float x, float y, float z, CubeDeformation g) {
        return switch (id) {
            case "torso" -> l.m_171514_(28, 0).m_171488_(x, y, z, 7, 9, 3.8f, g);
            case "neck" -> l.m_171514_(37, 27).m_171488_(x, y, z, 2, 2.5f, 2, g);
            case "head" -> l.m_171514_(0, 15).m_171488_(x, y, z, 5, 5.5f, 5, g);
            case "arm" -> l.m_171514_(31, 15).m_171488_(x, y, z, 2, 7.5f, 2, g);
            case "forearm" -> l.m_171514_(40, 15).m_171488_(x, y, z, 1.8f, 7, 1.8f, g);
            case "hand" -> l.m_171514_(46, 27).m_171488_(x, y, z, 2, 2.5f, 1.6f, g);
            case "hips" -> l.m_171514_(0, 27).m_171488_(x, y, z, 7, 3, 4, g);
            case "thigh" -> l.m_171514_(21, 15).m_171488_(x, y, z, 2.2f, 6.5f, 2.2f, g);
            case "shin" -> l.m_171514_(49, 15).m_171488_(x, y, z, 2, 6.5f, 2, g);
            case "foot" -> l.m_171514_(23, 27).m_171488_(x, y, z, 2.2f, 1.0f, 4.0f, g);
            case "skirt" -> l.m_171514_(0, 0).m_171488_(x, y, z, 8.0f, 8.5f, 5.2f, g);
            default -> throw new IllegalArgumentException("no box " + id);
        };
    }

    /**
     * Adds the same box with the fixed CubeDeformation.f_171458_ constant in place of a caller's
     * deformation.
     */
    static CubeListBuilder box(CubeListBuilder l, String id, float x, float y, float z) {
        return box(l, id, x, y, z, CubeDeformation.f_171458_);
    }

    /** Default placement of each box relative to its part's pivot. */
    static CubeListBuilder box(CubeListBuilder l, String id) {
        // Every id here must also have a case in the sized overload. For example, torso's origin
        // (-3.5, -9, -2) with size 7 by 9 spans x -3.5..3.5 and y -9..0, so it is centered on the
        // pivot in x and ends at it in y.
        return switch (id) {
            case "torso" -> box(l, id, -3.5f, -9.0f, -2.0f);
            case "neck" -> box(l, id, -1.0f, -2.5f, -1.0f);
            case "head" -> box(l, id, -2.5f, -5.5f, -3.5f);
            case "arm" -> box(l, id, -1.0f, -0.5f, -1.0f);
            case "forearm" -> box(l, id, -0.9f, 0.0f, -0.9f);
            case "hand" -> box(l, id, -1.0f, 7.0f, -1.0f);
            case "hips" -> box(l, id, -3.5f, -2.0f, -2.0f);
            case "thigh" -> box(l, id, -1.1f, 0.0f, -1.1f);
            case "shin" -> box(l, id, -1.0f, 0.0f, -1.0f);
            case "foot" -> box(l, id, -1.1f, 6.0f, -3.0f);
            case "skirt" -> box(l, id, -4.0f, -2.5f, -2.6f);
            default -> throw new IllegalArgumentException("no box " + id);
        };
    }

    private JinchiDiscipleUv() {
    }
}
