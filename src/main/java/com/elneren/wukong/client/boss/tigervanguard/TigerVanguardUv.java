/*
 * Maps each named cube of the tiger vanguard model to a texture offset, a size and a default
 * origin, and appends that cube to a caller's CubeListBuilder. The two-argument box looks up the
 * origin for an id and calls the five-argument box, which adds a fixed CubeDeformation and calls
 * the six-argument box, where the size and texture offset are chosen. Ids are matched as exact
 * strings in two separate switch tables, so an id must appear in both for the short overload to
 * work; any other id ends in an IllegalArgumentException.
 */
package com.elneren.wukong.client.boss.tigervanguard;

import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;

/**
 * Texture offsets, sizes and default origins of every named cube of the
 * tiger vanguard model on its 256×256 sheet. Unknown names fail fast.
 */
final class TigerVanguardUv {

    /**
     * Size of the sheet the offsets below are laid out on; with the usual box unwrap a cube of
     * size w×h×d uses 2(d+w) by d+h texels from its offset, so "chest" at (11, 0) with size
     * 30×20×21 reaches x 113 and y 41, inside 256.
     */
    static final int SHEET_W = 256;
    static final int SHEET_H = 256;

    /**
     * Holds only static lookups, so it is never instantiated.
     */
    private TigerVanguardUv() {
    }

    /**
     * Adds one cube for id at origin (x, y, z), grown by d; in each case the two ints are the
     * texture offset and the three floats after the origin are width, height and depth in model
     * units. Returns the builder the chained calls yield, so callers can keep chaining.
     */
    static CubeListBuilder box(final CubeListBuilder b, final String id, final float x, final float y, final float z, final CubeDeformation d) {
        // Declared final and left unassigned so the compiler checks that each case assigns it
        // exactly once before the shared return.
        final CubeListBuilder a;
        switch (id) {
            case "cranium": a = b.m_171514_(91, 44).m_171488_(x, y, z, 16.0f, 13.0f, 13.0f, d); break;
            case "brow": a = b.m_171514_(170, 151).m_171488_(x, y, z, 14.0f, 2.5f, 3.0f, d); break;
            case "neck": a = b.m_171514_(179, 72).m_171488_(x, y, z, 16.0f, 10.0f, 10.0f, d); break;
            case "chest": a = b.m_171514_(11, 0).m_171488_(x, y, z, 30.0f, 20.0f, 21.0f, d); break;
            case "chest_front": a = b.m_171514_(164, 97).m_171488_(x, y, z, 24.0f, 15.0f, 2.0f, d); break;
            case "belly": a = b.m_171514_(128, 0).m_171488_(x, y, z, 24.0f, 17.0f, 18.0f, d); break;
            case "belly_front": a = b.m_171514_(33, 118).m_171488_(x, y, z, 20.0f, 13.0f, 3.0f, d); break;
            case "hump": a = b.m_171514_(100, 72).m_171488_(x, y, z, 24.0f, 7.0f, 15.0f, d); break;
            case "shoulder": a = b.m_171514_(47, 72).m_171488_(x, y, z, 13.0f, 10.0f, 13.0f, d); break;
            case "upper_arm": a = b.m_171514_(150, 44).m_171488_(x, y, z, 11.0f, 15.0f, 11.0f, d); break;
            case "forearm": a = b.m_171514_(195, 44).m_171488_(x, y, z, 11.0f, 15.0f, 11.0f, d); break;
            case "elbow": a = b.m_171514_(35, 97).m_171488_(x, y, z, 12.4f, 5.0f, 12.4f, d); break;
            case "palm": a = b.m_171514_(86, 97).m_171488_(x, y, z, 12.0f, 7.0f, 11.0f, d); break;
            case "thumb": a = b.m_171514_(235, 136).m_171488_(x, y, z, 4.0f, 6.0f, 4.0f, d); break;
            case "thigh": a = b.m_171514_(0, 72).m_171488_(x, y, z, 11.0f, 12.0f, 12.0f, d); break;
            case "shin": a = b.m_171514_(0, 118).m_171488_(x, y, z, 8.0f, 9.0f, 8.0f, d); break;
            case "ankle": a = b.m_171514_(41, 136).m_171488_(x, y, z, 7.0f, 7.0f, 7.0f, d); break;
            case "paw": a = b.m_171514_(135, 118).m_171488_(x, y, z, 10.0f, 4.0f, 11.0f, d); break;
            case "cheek": a = b.m_171514_(80, 118).m_171488_(x, y, z, 5.5f, 8.0f, 8.0f, d); break;
            case "muzzle": a = b.m_171514_(132, 136).m_171488_(x, y, z, 10.0f, 6.0f, 5.5f, d); break;
            case "beard": a = b.m_171514_(0, 136).m_171488_(x, y, z, 13.0f, 7.0f, 7.0f, d); break;
            case "lower_jaw": a = b.m_171514_(170, 136).m_171488_(x, y, z, 9.0f, 3.0f, 7.5f, d); break;
            case "ear": a = b.m_171514_(143, 151).m_171488_(x, y, z, 4.5f, 4.5f, 2.0f, d); break;
            case "nose": a = b.m_171514_(24, 160).m_171488_(x, y, z, 4.0f, 2.0f, 1.6f, d); break;
            // Zero height makes this cube a flat plate lying in the x-z plane.
            case "whisker": a = b.m_171514_(89, 151).m_171488_(x, y, z, 11.0f, 0.0f, 7.0f, d); break;
            case "fang": a = b.m_171514_(18, 160).m_171488_(x, y, z, 1.2f, 2.5f, 1.2f, d); break;
            case "fang_low": a = b.m_171514_(45, 160).m_171488_(x, y, z, 1.0f, 2.0f, 1.0f, d); break;
            case "loin_front": a = b.m_171514_(97, 136).m_171488_(x, y, z, 10.0f, 12.0f, 1.0f, d); break;
            case "loin_back": a = b.m_171514_(204, 136).m_171488_(x, y, z, 14.0f, 9.0f, 1.0f, d); break;
            case "cloth": a = b.m_171514_(0, 44).m_171488_(x, y, z, 25.0f, 7.0f, 19.6f, d); break;
            case "rope": a = b.m_171514_(0, 0).m_171488_(x, y, z, 2.4f, 40.0f, 2.4f, d); break;
            case "knot": a = b.m_171514_(25, 151).m_171488_(x, y, z, 6.0f, 5.0f, 3.0f, d); break;
            case "ornament": a = b.m_171514_(157, 151).m_171488_(x, y, z, 4.0f, 5.0f, 2.0f, d); break;
            case "tassel": a = b.m_171514_(164, 136).m_171488_(x, y, z, 1.2f, 10.0f, 1.2f, d); break;
            case "bead": a = b.m_171514_(37, 160).m_171488_(x, y, z, 1.6f, 1.6f, 1.6f, d); break;
            case "claw": a = b.m_171514_(9, 160).m_171488_(x, y, z, 1.6f, 3.0f, 2.0f, d); break;
            case "toe_claw": a = b.m_171514_(0, 160).m_171488_(x, y, z, 1.6f, 2.0f, 2.4f, d); break;
            case "tail1": a = b.m_171514_(217, 97).m_171488_(x, y, z, 4.6f, 4.6f, 12.0f, d); break;
            case "tail2": a = b.m_171514_(178, 118).m_171488_(x, y, z, 4.0f, 4.0f, 11.0f, d); break;
            case "tail3": a = b.m_171514_(209, 118).m_171488_(x, y, z, 3.4f, 3.4f, 11.0f, d); break;
            case "scabbard": a = b.m_171514_(114, 0).m_171488_(x, y, z, 3.6f, 38.0f, 2.6f, d); break;
            case "throat": a = b.m_171514_(126, 151).m_171488_(x, y, z, 4.4f, 2.5f, 3.4f, d); break;
            case "band": a = b.m_171514_(205, 151).m_171488_(x, y, z, 4.2f, 1.5f, 3.2f, d); break;
            case "chape": a = b.m_171514_(44, 151).m_171488_(x, y, z, 4.2f, 3.5f, 3.2f, d); break;
            case "hguard": a = b.m_171514_(0, 151).m_171488_(x, y, z, 6.0f, 1.2f, 6.0f, d); break;
            case "hgrip": a = b.m_171514_(120, 136).m_171488_(x, y, z, 2.6f, 10.0f, 2.6f, d); break;
            case "hpommel": a = b.m_171514_(221, 151).m_171488_(x, y, z, 3.4f, 1.8f, 3.4f, d); break;
            case "sguard": a = b.m_171514_(60, 151).m_171488_(x, y, z, 6.0f, 6.0f, 1.2f, d); break;
            case "sgrip": a = b.m_171514_(70, 136).m_171488_(x, y, z, 2.6f, 2.6f, 10.0f, d); break;
            case "spommel": a = b.m_171514_(236, 151).m_171488_(x, y, z, 3.4f, 3.4f, 1.8f, d); break;
            case "blade1": a = b.m_171514_(0, 97).m_171488_(x, y, z, 1.0f, 3.6f, 16.0f, d); break;
            case "blade2": a = b.m_171514_(133, 97).m_171488_(x, y, z, 1.0f, 3.4f, 14.0f, d); break;
            case "blade3": a = b.m_171514_(108, 118).m_171488_(x, y, z, 1.0f, 3.1f, 12.0f, d); break;
            case "bladetip": a = b.m_171514_(76, 151).m_171488_(x, y, z, 1.0f, 2.2f, 5.0f, d); break;
            // A null id never reaches here, because switching on a null String throws
            // NullPointerException first.
            default:
                throw new IllegalArgumentException("no box " + id);
        }
        return a;
    }

    /**
     * Same as the six-argument form with a fixed default deformation, for callers that give their
     * own origin.
     */
    static CubeListBuilder box(final CubeListBuilder b, final String id, final float x, final float y, final float z) {
        return box(b, id, x, y, z, CubeDeformation.f_171458_);
    }

    /**
     * Places each cube at its default origin, so callers only name it. Example: "cranium" starts
     * at (-8, -10, -11) with size 16×13×13, spanning x -8 to 8, y -10 to 3 and z -11 to 2, which
     * centers it on x because -8 + 16/2 = 0.
     */
    static CubeListBuilder box(final CubeListBuilder b, final String id) {
        final CubeListBuilder a;
        switch (id) {
            case "cranium": a = box(b, id, -8.0f, -10.0f, -11.0f); break;
            case "brow": a = box(b, id, -7.0f, -6.0f, -13.0f); break;
            case "neck": a = box(b, id, -8.0f, -21.0f, -16.0f); break;
            case "chest": a = box(b, id, -15.0f, -19.0f, -10.5f); break;
            case "chest_front": a = box(b, id, -12.0f, -17.5f, -12.0f); break;
            case "belly": a = box(b, id, -12.0f, -16.0f, -9.5f); break;
            case "belly_front": a = box(b, id, -10.0f, -14.5f, -12.0f); break;
            case "hump": a = box(b, id, -12.0f, -25.0f, -6.5f); break;
            case "shoulder": a = box(b, id, -6.5f, -4.0f, -6.5f); break;
            case "upper_arm": a = box(b, id, -5.5f, 4.0f, -5.5f); break;
            case "forearm": a = box(b, id, -5.5f, 0.0f, -5.5f); break;
            // The elbow is 12.4 wide from -6.2, so it stays centered yet sticks out 0.7 per side
            // past the 11-wide arm pieces; the upper arm starts at y 4 and hangs from 4 to 19
            // below its pivot.
            case "elbow": a = box(b, id, -6.2f, -1.5f, -6.2f); break;
            case "palm": a = box(b, id, -6.0f, 0.0f, -5.5f); break;
            // Unlike most pieces the thumb is not centered on x: it spans -8 to -4, overlapping
            // the palm's -6 to 6 by 2 and reaching 2 past its edge.
            case "thumb": a = box(b, id, -8.0f, 0.5f, -4.5f); break;
            case "thigh": a = box(b, id, -5.5f, -2.0f, -6.0f); break;
            case "shin": a = box(b, id, -4.0f, 0.0f, -4.0f); break;
            case "ankle": a = box(b, id, -3.5f, 0.0f, -3.5f); break;
            case "paw": a = box(b, id, -5.0f, 0.0f, -8.0f); break;
            case "cheek": a = box(b, id, -13.0f, -3.5f, -8.5f); break;
            case "muzzle": a = box(b, id, -5.0f, -1.0f, -16.0f); break;
            case "beard": a = box(b, id, -6.5f, 2.0f, -12.0f); break;
            case "lower_jaw": a = box(b, id, -4.5f, 0.0f, -6.5f); break;
            case "ear": a = box(b, id, -8.5f, -13.0f, -4.5f); break;
            case "nose": a = box(b, id, -2.0f, -1.4f, -16.8f); break;
            case "whisker": a = box(b, id, -15.5f, 1.0f, -16.0f); break;
            case "fang": a = box(b, id, -3.6f, 4.6f, -15.6f); break;
            case "fang_low": a = box(b, id, -3.6f, -1.8f, -6.0f); break;
            case "loin_front": a = box(b, id, -5.0f, 0.0f, -0.5f); break;
            case "loin_back": a = box(b, id, -7.0f, 0.0f, -0.5f); break;
            case "cloth": a = box(b, id, -12.5f, -5.5f, -9.8f); break;
            case "rope": a = box(b, id, -1.2f, -20.0f, -1.2f); break;
            case "knot": a = box(b, id, -3.0f, -5.5f, -12.6f); break;
            case "ornament": a = box(b, id, -2.0f, -2.5f, -2.0f); break;
            case "tassel": a = box(b, id, -0.6f, 0.0f, -0.6f); break;
            case "bead": a = box(b, id, -0.8f, -0.8f, -0.8f); break;
            case "claw": a = box(b, id, -0.8f, 0.0f, -1.0f); break;
            case "toe_claw": a = box(b, id, -0.8f, 0.0f, -1.2f); break;
            // Tail segments start at z 0 and run toward +z, so each grows from its pivot: tail1
            // covers 0 to 12, tail2 and tail3 0 to 11, each centered on x and y by half its
            // thickness.
            case "tail1": a = box(b, id, -2.3f, -2.3f, 0.0f); break;
            case "tail2": a = box(b, id, -2.0f, -2.0f, 0.0f); break;
            case "tail3": a = box(b, id, -1.7f, -1.7f, 0.0f); break;
            // The scabbard pieces share one frame: the body runs y 1.5 to 39.5, "throat" 0 to 2.5,
            // "band" 18 to 19.5 and "chape" 38 to 41.5, so the chape overlaps the body's end by
            // 1.5.
            case "scabbard": a = box(b, id, -1.8f, 1.5f, -1.3f); break;
            case "throat": a = box(b, id, -2.2f, 0.0f, -1.7f); break;
            case "band": a = box(b, id, -2.1f, 18.0f, -1.6f); break;
            case "chape": a = box(b, id, -2.1f, 38.0f, -1.6f); break;
            // The h-hilt stacks along y without gaps: guard -1.2 to 0, grip -11.2 to -1.2, pommel
            // -13 to -11.2. The s-hilt below lays the same parts along z instead: guard -5.2 to
            // -4, grip -4 to 6, pommel 6 to 7.8.
            case "hguard": a = box(b, id, -3.0f, -1.2f, -3.0f); break;
            case "hgrip": a = box(b, id, -1.3f, -11.2f, -1.3f); break;
            case "hpommel": a = box(b, id, -1.7f, -13.0f, -1.7f); break;
            case "sguard": a = box(b, id, -3.0f, -3.0f, -5.2f); break;
            case "sgrip": a = box(b, id, -1.3f, -1.3f, -4.0f); break;
            case "spommel": a = box(b, id, -1.7f, -1.7f, 6.0f); break;
            // Blade pieces are one unit thick and centered on x; blade1 spans z -21.2 to -5.2,
            // while blade2, blade3 and the tip end at z 0, so each reaches forward from its own
            // origin.
            case "blade1": a = box(b, id, -0.5f, -1.6f, -21.2f); break;
            case "blade2": a = box(b, id, -0.5f, -1.5f, -14.0f); break;
            case "blade3": a = box(b, id, -0.5f, -1.4f, -12.0f); break;
            case "bladetip": a = box(b, id, -0.5f, -1.1f, -5.0f); break;
            // Unknown ids fail here before the size table is consulted, with the same message as
            // the inner switch.
            default:
                throw new IllegalArgumentException("no box " + id);
        }
        return a;
    }
}
