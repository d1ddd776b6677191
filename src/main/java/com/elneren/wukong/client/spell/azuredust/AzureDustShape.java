/*
 * Builds the azure dust model as a Group3Shape. The unrotated bone "whole" carries two mirrored
 * hind legs and a tilted body, and the body carries two arms and a large rock. The rock carries
 * four cap lobes, thirteen knobs and six two-segment roots. Each bone is added before any box or
 * child bone that names it, and the finished table comes back from pack(160). The knob and root
 * helpers each add a bone with its boxes, deriving names and sizes from an index.
 */
package com.elneren.wukong.client.spell.azuredust;

import com.elneren.wukong.client.spell.group3.Group3Shape;

/**
 * Shape table for the azure dust model: named bones with parent, pivot and rotation,
 * and boxes tagged with a one-letter kind, given by origin and size.
 */
public final class AzureDustShape {

    /** Scale the renderer applies to the model. */
    public static final float RENDER_SCALE = 0.85F;

    public static Group3Shape create() {
        Group3Shape s = new Group3Shape();
        // Every other bone descends from this one through its parent chain.
        s.bone("whole", null, 0, 14.4F, 0.5F, 0, 0, 0);

        // ── hind legs: thigh tilted (-32), shin bent (+58) ──
        s.bone("right_thigh", "whole", -2.3F, 0, 0, -32, 0, 26);
        s.box("right_thigh", 'T', -1.1F, -0.4F, -1.1F, 2.2F, 5.8F, 2.2F);
        s.bone("right_shin", "right_thigh", 0, 5.2F, 0, 58, 0, -18);
        s.box("right_shin", 'S', -0.85F, 0, -0.85F, 1.7F, 6, 1.7F);
        s.bone("right_foot", "right_shin", 0, 5.8F, 0, -26, 0, -8);
        s.box("right_foot", 'H', -1, -0.3F, -2.6F, 2, 1, 3.4F);

        // The left leg mirrors the right: the x pivot and the z rotations are negated, while the x
        // rotations and the box shapes stay the same.
        s.bone("left_thigh", "whole", 2.3F, 0, 0, -32, 0, -26);
        s.box("left_thigh", 'T', -1.1F, -0.4F, -1.1F, 2.2F, 5.8F, 2.2F);
        s.bone("left_shin", "left_thigh", 0, 5.2F, 0, 58, 0, 18);
        s.box("left_shin", 'S', -0.85F, 0, -0.85F, 1.7F, 6, 1.7F);
        s.bone("left_foot", "left_shin", 0, 5.8F, 0, -26, 0, 8);
        s.box("left_foot", 'H', -1, -0.3F, -2.6F, 2, 1, 3.4F);

        // ── torso: tilted 18° ──
        s.bone("body", "whole", 0, 0, 0, 18, 0, 0);
        s.box("body", 'S', -2.6F, -2.4F, -1.8F, 5.2F, 3, 3.6F);   // pelvis
        s.box("body", 'S', -2, -6, -1.5F, 4, 3.8F, 3);            // ribcage
        s.box("body", 'S', -2.7F, -7.8F, -1.9F, 5.4F, 2.4F, 3.8F); // chest

        // arms: upper arm swung out (±112 about z), forearm bent back (∓78)
        s.bone("right_arm", "body", -2.6F, -6.6F, 0, -18, 0, 112);
        s.box("right_arm", 'S', -0.65F, 0, -0.65F, 1.3F, 4.6F, 1.3F);
        s.bone("right_forearm", "right_arm", 0, 4.3F, 0, 0, 0, -78);
        s.box("right_forearm", 'S', -0.55F, 0, -0.55F, 1.1F, 4, 1.1F);
        s.bone("right_hand", "right_forearm", 0, 3.8F, 0, 0, 0, 0);
        s.box("right_hand", 'H', -0.8F, 0, -0.9F, 1.6F, 1.6F, 1.8F);

        // The left arm mirrors right_arm the same way, negating its x pivot and its z rotations of
        // 112 and -78.
        s.bone("left_arm", "body", 2.6F, -6.6F, 0, -18, 0, -112);
        s.box("left_arm", 'S', -0.65F, 0, -0.65F, 1.3F, 4.6F, 1.3F);
        s.bone("left_forearm", "left_arm", 0, 4.3F, 0, 0, 0, 78);
        s.box("left_forearm", 'S', -0.55F, 0, -0.55F, 1.1F, 4, 1.1F);
        s.bone("left_hand", "left_forearm", 0, 3.8F, 0, 0, 0, 0);
        s.box("left_hand", 'H', -0.8F, 0, -0.9F, 1.6F, 1.6F, 1.8F);

        // ── rock: tilted back -16° on the body ──
        s.bone("rock", "body", 0, -4.4F, -0.4F, -16, 0, 0);
        final char R = 'R', F = 'F';
        // The base box spans x -9..9, y -14..-0.5 and z -8..8; the cap pivots below sit on its top
        // edges.
        s.box("rock", R, -9, -14, -8, 18, 13.5F, 16);   // base volume
        // cap lobes tilted off the top edges
        s.bone("cap_l", "rock", -9, -14, 0, 0, 0, -28);
        s.box("cap_l", R, 0, -1.3F, -7, 9, 2.6F, 14);
        s.bone("cap_r", "rock", 9, -14, 0, 0, 0, 28);
        s.box("cap_r", R, -9, -1.3F, -7, 9, 2.6F, 14);
        // The front and back caps tilt about x instead, and their boxes reach 8 inward from z=-8
        // and z=8.
        s.bone("cap_f", "rock", 0, -14, -8, 28, 0, 0);
        s.box("cap_f", R, -7, -1.3F, 0, 14, 2.6F, 8);
        s.bone("cap_b", "rock", 0, -14, 8, -28, 0, 0);
        s.box("cap_b", R, -7, -1.3F, -8, 14, 2.6F, 8);
        // side, back, front and bottom slabs
        s.box("rock", R, 8.5F, -11.5F, -5.5F, 2.4F, 8.5F, 9.5F);
        s.box("rock", R, -10.6F, -12.5F, -4.5F, 2.4F, 9, 9);
        s.box("rock", R, -6.5F, -12.5F, 7.6F, 13, 9.5F, 2);
        s.box("rock", R, -6, -14.2F, -9.6F, 12, 4.6F, 2);
        s.box("rock", R, -7, -1.2F, -6, 14, 2, 12);
        // corner lumps
        s.box("rock", R, 5.2F, -14.8F, -8.6F, 4.6F, 5, 4.2F);
        s.box("rock", R, -10.2F, -6.6F, -7.4F, 4.2F, 5, 5.4F);
        s.box("rock", R, 6.4F, -5.6F, 3.6F, 4.2F, 5, 5.4F);
        s.box("rock", R, -9.4F, -15.2F, 1.8F, 5.4F, 4, 6.2F);
        s.box("rock", R, 3, -15.6F, 3, 5, 2, 5);
        // front face details
        s.box("rock", F, -5.6F, -9.4F, -8.9F, 11.2F, 7.4F, 1.2F);
        s.box("rock", R, -6.2F, -10.4F, -9.8F, 12.4F, 1.8F, 1.8F);
        s.box("rock", F, -1.5F, -8.8F, -10.8F, 3, 4.6F, 2.4F);
        s.box("rock", R, -6.8F, -5, -9.4F, 4.4F, 3.4F, 2);
        s.box("rock", R, 2.4F, -5, -9.4F, 4.4F, 3.4F, 2);
        s.box("rock", R, -3.4F, -2.8F, -9.6F, 6.8F, 2, 2);

        // ── knobs ──
        knob(s, 1, -4.0F, -15.4F, -7.2F, 48, 0, 10);
        knob(s, 2, 3.0F, -16.6F, -3.5F, 18, 0, -16);
        knob(s, 3, 9.2F, -10.0F, -6.0F, 20, 0, 72);
        knob(s, 4, -9.8F, -9.2F, -6.2F, 20, 0, -72);
        knob(s, 5, 6.2F, -12.6F, -8.8F, 74, 0, 18);
        knob(s, 6, -6.0F, -5.2F, -9.6F, 82, 0, -22);
        knob(s, 7, 5.6F, -6.4F, -9.6F, 82, 0, 22);
        knob(s, 8, -0.5F, -17.2F, 2.6F, -12, 0, 0);
        knob(s, 9, 9.6F, -4.6F, 1.6F, 0, 0, 80);
        knob(s, 10, -10.0F, -3.6F, 0.8F, 0, 0, -80);
        knob(s, 11, -3.2F, -11.6F, 9.0F, -72, 0, 0);
        knob(s, 12, 4.2F, -7.6F, 9.2F, -82, 0, 10);
        knob(s, 13, -7.6F, -13.8F, -5.0F, 50, 0, -40);

        // ── roots ──
        root(s, 1, -8, -1.2F, -5, 8, 0, -10, 5, 4);
        root(s, 3, 8.2F, -1.4F, -4, 6, 0, 12, 5.5F, 4.5F);
        root(s, 4, 7.6F, -1.0F, 4, -8, 0, 8, 6, 5);
        root(s, 6, 3.4F, -0.2F, 6.8F, -12, 0, 6, 5, 3.5F);
        root(s, 7, 10, -4.2F, 0.2F, 0, 0, 16, 7, 5);
        root(s, 9, 9.2F, -3, -2.4F, 4, 0, 6, 6, 4);
        return s.pack(160);
    }

    /** Cube knob on the rock; its size cycles through three values by index. */
    private static void knob(Group3Shape s, int i, float x, float y, float z, float rx, float ry, float rz) {
        String name = "knob" + i;
        s.bone(name, "rock", x, y, z, rx, ry, rz);
        // For example, i=4 gives 4%3=1, so the size is 2.6.
        float size = i % 3 == 0 ? 3.2F : (i % 3 == 1 ? 2.6F : 2.2F);
        // The box is centred on x and z, with 70% of its height above the pivot: size 2.6 spans y
        // -1.82 to 0.78.
        s.box(name, 'N', -size / 2, -size * 0.7F, -size / 2, size, size, size);
    }

    /** A root: two thin segments, the second thinner and bent further. */
    private static void root(Group3Shape s, int i, float x, float y, float z, float rx, float ry, float rz, float len, float stud) {
        String base = "root" + i;
        s.bone(base, "rock", x, y, z, rx, ry, rz);
        s.box(base, 'O', -0.35F, 0, -0.35F, 0.7F, len, 0.7F);
        // The second bone sits 0.2 short of the first segment's end, so the two overlap with no
        // gap. Its rotation is derived from the first: root1, with rx 8 and rz -10, gets 16.4 and
        // -12.
        s.bone(base + "b", base, 0, len - 0.2F, 0, (rx * 0.8F) + 10, 0, rz * 1.2F);
        // stud is the second segment's length, at 0.5 thickness against the first segment's 0.7.
        s.box(base + "b", 'O', -0.25F, 0, -0.25F, 0.5F, stud, 0.5F);
    }

    private AzureDustShape() {
    }
}
