/*
 * Builds the Ashen Slumber skeleton into a Group3Shape. create() adds a root bone, two legs, a
 * body with a tail, a chest, a main head with jaw and ears, a smaller second head and two arms,
 * then packs the result onto the 176-pixel sheet. Each bone is added after its parent, and the
 * leg, ear and arm helpers add their bones to the shape being built so they join the same tree.
 * The renderer scales by its own literal 0.82f rather than reading RENDER_SCALE, so a size change
 * has to edit both values.
 */
package com.elneren.wukong.client.spell.ashenslumber;

import com.elneren.wukong.client.spell.group3.Group3Shape;

/**
 * Bone and box layout of the Ashen Slumber model, packed onto a 176-pixel texture sheet.
 *
 * <p>Bones take an origin offset from their parent and a rotation in degrees; boxes are given in
 * model pixels relative to their bone.
 */
public final class AshenSlumberShape {
    /** Visual scale applied to the model by {@link AshenSlumberRenderer}. */
    public static final float RENDER_SCALE = 0.82f;

    private AshenSlumberShape() {}

    public static Group3Shape create() {
        Group3Shape s = new Group3Shape();

        // Root bone with no parent, placed at y 12.4; the legs and body hang from it.
        s.bone("whole", null, 0f, 12.4f, 0.6f, 0f, 0f, 0f);
        // The last argument flips the roll signs, so the right thigh gets roll 8 and shin −4 while
        // the left gets −8 and 4, mirroring the legs.
        leg(s, "right", -2.6f, 1f);
        leg(s, "left", 2.6f, -1f);

        // body
        s.bone("body", "whole", 0f, 0f, 0f, 6f, 0f, 0f);
        s.box("body", 'U', -4.0f, -3.6f, -2.7f, 8.0f, 4.6f, 5.4f);
        s.boxOver("body", 'C', -4.0f, -4.6f, -2.7f, 8.0f, 1.6f, 5.4f, 0.35f);
        s.box("body", 'K', -3.6f, -8.2f, -2.4f, 7.2f, 4.2f, 4.8f);
        s.box("body", 'C', -2.6f, -3.4f, -3.3f, 2.0f, 4.2f, 0.4f);

        // tail chain
        s.bone("tail", "body", 0f, -1.6f, 2.6f, 84f, 0f, 0f);
        s.box("tail", 'Q', -0.9f, 0f, -0.9f, 1.8f, 6f, 1.8f);
        // Each tail link sits 5.7 along its parent's 6-long box, so the links overlap by 0.3; the
        // rolls of 8, 10 and 10 add up to a 28-degree sideways curl.
        s.bone("tail2", "tail", 0f, 5.7f, 0f, -28f, 0f, 8f);
        s.box("tail2", 'Q', -0.75f, 0f, -0.75f, 1.5f, 6f, 1.5f);
        s.bone("tail3", "tail2", 0f, 5.7f, 0f, -26f, 0f, 10f);
        s.box("tail3", 'Q', -0.6f, 0f, -0.6f, 1.2f, 6f, 1.2f);
        s.bone("tail4", "tail3", 0f, 5.7f, 0f, -20f, 0f, 10f);
        s.box("tail4", 'Q', -0.45f, 0f, -0.45f, 0.9f, 5.5f, 0.9f);

        // chest
        s.bone("chest", "body", 0f, -8.0f, -0.2f, 8.0f, 0f, 0f);
        s.box("chest", 'K', -5.6f, -7.6f, -3.3f, 11.2f, 7.8f, 6.6f);
        s.box("chest", 'K', -4.6f, -9.2f, -1.8f, 9.2f, 2.0f, 4.6f);
        s.box("chest", 'K', -7.0f, -8.4f, -2.4f, 3.0f, 3.6f, 4.6f);
        s.box("chest", 'K', 4.0f, -8.4f, -2.4f, 3.0f, 3.6f, 4.6f);

        // neck and head
        s.bone("neck", "chest", 0.8f, -8.6f, -2.0f, -18f, 0f, 0f);
        s.box("neck", 'K', -1.8f, -2.6f, -1.8f, 3.6f, 3.4f, 3.6f);
        s.bone("head", "neck", 0f, -2.4f, -0.4f, -14f, 0f, 0f);
        s.box("head", 'W', -3.0f, -5.4f, -3.4f, 6.0f, 5.6f, 6.2f);
        s.box("head", 'E', -2.9f, -5.0f, -3.8f, 5.8f, 3.6f, 0.4f);
        s.box("head", 'W', -2.0f, -3.4f, -7.4f, 4.0f, 3.0f, 4.0f);     // muzzle
        s.box("head", 'M', -1.6f, -3.2f, -8.4f, 3.2f, 2.4f, 1.0f);
        s.box("head", 'P', -0.8f, -3.6f, -8.8f, 1.6f, 1.1f, 0.6f);
        // jaw
        s.bone("jaw", "head", 0f, -0.6f, -3.4f, 4.0f, 0f, 0f);
        s.box("jaw", 'W', -1.6f, 0f, -3.8f, 3.2f, 1.2f, 3.8f);
        s.box("jaw", 'C', -0.7f, -0.6f, -4.1f, 1.4f, 1.0f, 0.5f);
        ear(s, "ear_r", "head", -2.8f, -5.0f, -0.6f, -10f, 20f, -30f, 1.0f);
        ear(s, "ear_l", "head", 2.8f, -5.0f, -0.6f, -10f, -20f, 30f, 1.0f);

        // second, smaller head on the chest
        s.bone("head2", "chest", -5.4f, -7.6f, -1.8f, 28f, 22f, 34f);
        s.box("head2", 'W', -2.4f, -4.4f, -2.8f, 4.8f, 4.4f, 5.0f);
        s.box("head2", 'e', -2.3f, -4.1f, -3.1f, 4.6f, 2.8f, 0.3f);
        s.box("head2", 'W', -1.6f, -2.8f, -5.8f, 3.2f, 2.4f, 3.0f);
        s.box("head2", 'M', -1.3f, -2.6f, -6.5f, 2.6f, 1.9f, 0.7f);
        s.box("head2", 'P', -0.6f, -2.9f, -6.8f, 1.2f, 0.9f, 0.5f);
        // These ears pass scale 0.75, which shrinks the ear box to 2.25 by 2.7 pixels; the right
        // ear's roll is −40 and the left's 50, so the pair is not an exact mirror.
        ear(s, "ear2_r", "head2", -2.2f, -4.0f, -0.4f, 10f, 20f, -40f, 0.75f);
        ear(s, "ear2_l", "head2", 2.2f, -4.0f, -0.4f, 10f, -20f, 50f, 0.75f);

        arm(s, "right");
        arm(s, "left");
        // 176 matches the sheet width given in the class comment.
        return s.pack(176);
    }

    private static void leg(Group3Shape s, String side, float x, float outwardTwist) {
        String thigh = side + "_thigh";
        String shin = side + "_shin";
        String foot = side + "_foot";
        // The thigh, shin and foot pitches of −34, 70 and −36 sum to zero, so the foot's pitch
        // ends level with the root bone.
        s.bone(thigh, "whole", x, 0f, 0f, -34f, 0f, 8f * outwardTwist);
        s.box(thigh, 'U', -1.9f, -0.6f, -1.9f, 3.8f, 6.8f, 3.8f);
        s.bone(shin, thigh, 0f, 6.0f, 0.2f, 70f, 0f, -4f * outwardTwist);
        s.box(shin, 'K', -1.3f, 0f, -1.3f, 2.6f, 6.6f, 2.6f);
        s.boxOver(shin, 'C', -1.3f, 0.4f, -1.3f, 2.6f, 3.4f, 2.6f, 0.3f);
        s.bone(foot, shin, 0f, 6.4f, 0f, -36f, 0f, 0f);
        s.box(foot, 'K', -1.4f, -0.4f, -3.6f, 2.8f, 1.4f, 4.6f);
        s.box(foot, 'Z', -1.4f, 0.2f, -4.4f, 2.8f, 0.8f, 0.9f);
    }

    private static void ear(Group3Shape s, String name, String parent,
                            float x, float y, float z, float pitch, float yaw, float roll, float scale) {
        s.bone(name, parent, x, y, z, pitch, yaw, roll);
        // scale multiplies the box's x and y offsets and its width and height, but not the z
        // offset or the 0.6 depth, so smaller ears keep the same thickness.
        s.box(name, 'P', -1.5f * scale, -3.4f * scale, -0.3f, 3.0f * scale, 3.6f * scale, 0.6f);
    }

    private static void arm(Group3Shape s, String side) {
        // Only the exact string "right" selects the right-hand layout; any other side gets the
        // left layout with the blade.
        boolean right = side.equals("right");
        float sx = right ? -6.4f : 6.4f;
        // Prefixing with side keeps the two calls' bone names distinct, while the blade bones use
        // fixed names and are added only in the left branch.
        String arm = side + "_arm", fore = side + "_forearm", hand = side + "_hand";
        // The shoulder angles differ between the sides (pitch 6 against −8, roll 12 against −14),
        // not just in sign.
        s.bone(arm, "chest", sx, -6.6f, -0.2f,
                right ? 6f : -8f, 0f, (right ? 12f : -14f));
        s.box(arm, 'K', -1.7f, -0.8f, -1.7f, 3.4f, 7.6f, 3.4f);
        // the left arm carries the blade
        if (right) {
            s.bone(fore, arm, 0f, 6.6f, 0f, -26f, 0f, -4f);
            s.box(fore, 'K', -1.5f, 0f, -1.5f, 3.0f, 7.0f, 3.0f);
            s.boxOver(fore, 'C', -1.5f, 4.2f, -1.5f, 3.0f, 2.2f, 3.0f, 0.25f);
            s.bone(hand, fore, 0f, 6.8f, 0f, 0f, 0f, 0f);
            s.box(hand, 'K', -1.5f, 0f, -1.6f, 3.0f, 2.8f, 3.2f);
            s.box(hand, 'Z', -1.4f, 2.6f, -1.6f, 2.8f, 1.0f, 1.0f);
        } else {
            s.boxOver(arm, 'C', -1.7f, -0.6f, -1.7f, 3.4f, 2.0f, 3.4f, 0.3f);
            s.bone(fore, arm, 0f, 6.6f, 0f, -40f, 0f, 6f);
            s.box(fore, 'K', -1.5f, 0f, -1.5f, 3.0f, 7.0f, 3.0f);
            s.boxOver(fore, 'A', -1.5f, 0.6f, -1.5f, 3.0f, 5.4f, 3.0f, 0.45f);
            // The cuff's trailing value of 0.55 exceeds the sleeve's 0.45, and its 1.0 height
            // covers the top of the forearm.
            s.boxOver(fore, 'C', -1.5f, 0f, -1.5f, 3.0f, 1.0f, 3.0f, 0.55f);   // cuff
            s.bone(hand, fore, 0f, 6.8f, 0f, 0f, 0f, 0f);
            s.box(hand, 'K', -1.5f, 0f, -1.6f, 3.0f, 2.8f, 3.2f);
            // The blade bone hangs off the hand at x 1.9, just past the edge of the 3-wide hand
            // box.
            s.bone("blade", hand, 1.9f, 1.4f, -0.6f, 6f, 0f, 0f);
            s.box("blade", 'D', -0.5f, -2.0f, -0.5f, 1.0f, 5.0f, 1.0f);      // haft
            s.box("blade", 'G', -0.8f, 3.0f, -0.8f, 1.6f, 1.4f, 1.6f);       // pommel
            s.box("blade", 'G', -0.7f, -2.8f, -1.2f, 1.4f, 0.8f, 2.6f);      // guard
            s.box("blade", 'B', -0.25f, -9.4f, -2.2f, 0.5f, 6.8f, 3.4f);
            // curved blade as a three-bone chain
            s.bone("blade2", "blade", 0f, -9.2f, -0.4f, -30f, 0f, 0f);
            s.box("blade2", 'B', -0.25f, -6.4f, -2.0f, 0.5f, 6.6f, 3.8f);
            // blade2 sits at −9.2, near the top end of the main blade box (−9.4 to −2.6), and each
            // link bends further, by −30 then −40, for about −70 degrees at the tip relative to
            // the haft.
            s.bone("blade3", "blade2", 0f, -6.2f, -0.2f, -40f, 0f, 0f);
            s.box("blade3", 'B', -0.25f, -3.6f, -1.4f, 0.5f, 3.8f, 3.2f);
        }
    }
}
