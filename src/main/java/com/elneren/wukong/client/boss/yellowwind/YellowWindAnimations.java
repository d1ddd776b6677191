/*
 * Picks keyframed animation clips for the Yellow Wind Sage model by action number. Action 0 gets
 * the IDLE clip built here, and any other action is handed to YellowWindMoveClips. IDLE and WALK
 * are built once, when the class is first loaded, from Keys helpers that take one (time, x, y, z)
 * group per key. In every track of both clips the last key equals the first, so a clip can repeat
 * with no jump. In WALK the left leg mirrors the right half a second apart, and the body bobs 2.5
 * at 0.25 s and 0.75 s, once per step.
 */
package com.elneren.wukong.client.boss.yellowwind;

import net.minecraft.client.animation.AnimationDefinition;

/**
 * The class and its members are package-private, so only renderers in this package can read the
 * clips. In IDLE the ear twitches are staggered: the right ear flicks at 0.4 to 0.6 s and the left
 * at 1.9 to 2.1 s. The head sways -6 then +6 on y, nodding to 4 on x at each side.
 */
final class YellowWindAnimations {
    /**
     * Holds only static clips, so it is never instantiated.
     */
    private YellowWindAnimations() {}

    /**
     * Maps an action id to its clip. The caller gets a shared AnimationDefinition, not a copy, so
     * it must not change the result.
     */
    static AnimationDefinition forAction(int action) {
        // Only 0 is checked here. For example, forAction(0) returns IDLE, while forAction(3)
        // returns whatever YellowWindMoveClips gives for 3, including any result it has for
        // unknown ids.
        return action == 0 ? IDLE : YellowWindMoveClips.forAction(action);
    }

    // ---- idle: slow breathing + a gentle head turn; keys are (time, x, y, z) ----
    static final AnimationDefinition IDLE = Keys.clip(3.0F)
            .m_232274_()
            .m_232279_("chest", Keys.rot(
                    0.0F, 0.0F, 0.0F, 0.0F,
                    1.5F, -2.5F, 0.0F, 0.0F,
                    3.0F, 0.0F, 0.0F, 0.0F))
            .m_232279_("head", Keys.rot(
                    0.0F, 0.0F, 0.0F, 0.0F,
                    0.75F, 4.0F, -6.0F, 0.0F,
                    1.5F, 1.0F, 0.0F, 0.0F,
                    2.25F, 4.0F, 6.0F, 0.0F,
                    3.0F, 0.0F, 0.0F, 0.0F))
            .m_232279_("arm_l", Keys.rot(
                    0.0F, 0.0F, 0.0F, 0.0F,
                    1.5F, -3.0F, 0.0F, -2.0F,
                    3.0F, 0.0F, 0.0F, 0.0F))
            .m_232279_("fingers_l", Keys.rot(
                    0.0F, 0.0F, 0.0F, 0.0F,
                    1.5F, -12.0F, 0.0F, 0.0F,
                    3.0F, 0.0F, 0.0F, 0.0F))
            .m_232279_("arm_r", Keys.rot(
                    0.0F, 0.0F, 0.0F, 0.0F,
                    1.5F, -2.0F, 0.0F, 1.0F,
                    3.0F, 0.0F, 0.0F, 0.0F))
            .m_232279_("ear_r", Keys.rot(
                    0.0F, 0.0F, 0.0F, 0.0F,
                    0.4F, 0.0F, 0.0F, -8.0F,
                    0.6F, 0.0F, 0.0F, 0.0F,
                    3.0F, 0.0F, 0.0F, 0.0F))
            .m_232279_("ear_l", Keys.rot(
                    0.0F, 0.0F, 0.0F, 0.0F,
                    1.9F, 0.0F, 0.0F, 8.0F,
                    2.1F, 0.0F, 0.0F, 0.0F,
                    3.0F, 0.0F, 0.0F, 0.0F))
            .m_232279_("whisker_r", Keys.rot(
                    0.0F, 0.0F, 0.0F, 0.0F,
                    0.75F, 0.0F, -6.0F, 0.0F,
                    1.5F, 0.0F, 0.0F, 0.0F,
                    2.25F, 0.0F, -6.0F, 0.0F,
                    3.0F, 0.0F, 0.0F, 0.0F))
            .m_232279_("whisker_l", Keys.rot(
                    0.0F, 0.0F, 0.0F, 0.0F,
                    0.75F, 0.0F, 6.0F, 0.0F,
                    1.5F, 0.0F, 0.0F, 0.0F,
                    2.25F, 0.0F, 6.0F, 0.0F,
                    3.0F, 0.0F, 0.0F, 0.0F))
            .m_232282_();

    // ---- walk: one-second looping leg cycle with a body bob and
    // counter-swinging hips, chest, arms and head ----
    static final AnimationDefinition WALK = Keys.clip(1.0F)
            .m_232274_()
            .m_232279_("thigh_r", Keys.rot(
                    0.0F, -28.0F, 0.0F, 0.0F,
                    0.5F, 26.0F, 0.0F, 0.0F,
                    1.0F, -28.0F, 0.0F, 0.0F))
            .m_232279_("shin_r", Keys.rot(
                    0.0F, 10.0F, 0.0F, 0.0F,
                    0.25F, 35.0F, 0.0F, 0.0F,
                    0.5F, -5.0F, 0.0F, 0.0F,
                    0.75F, 10.0F, 0.0F, 0.0F,
                    1.0F, 10.0F, 0.0F, 0.0F))
            .m_232279_("foot_r", Keys.rot(
                    0.0F, 15.0F, 0.0F, 0.0F,
                    0.25F, -10.0F, 0.0F, 0.0F,
                    0.5F, -20.0F, 0.0F, 0.0F,
                    0.75F, 5.0F, 0.0F, 0.0F,
                    1.0F, 15.0F, 0.0F, 0.0F))
            .m_232279_("thigh_l", Keys.rot(
                    0.0F, 26.0F, 0.0F, 0.0F,
                    0.5F, -28.0F, 0.0F, 0.0F,
                    1.0F, 26.0F, 0.0F, 0.0F))
            .m_232279_("shin_l", Keys.rot(
                    0.0F, -5.0F, 0.0F, 0.0F,
                    0.25F, 10.0F, 0.0F, 0.0F,
                    0.5F, 10.0F, 0.0F, 0.0F,
                    0.75F, 35.0F, 0.0F, 0.0F,
                    1.0F, -5.0F, 0.0F, 0.0F))
            .m_232279_("foot_l", Keys.rot(
                    0.0F, -20.0F, 0.0F, 0.0F,
                    0.25F, 5.0F, 0.0F, 0.0F,
                    0.5F, 15.0F, 0.0F, 0.0F,
                    0.75F, -10.0F, 0.0F, 0.0F,
                    1.0F, -20.0F, 0.0F, 0.0F))
            .m_232279_("body", Keys.pos(
                    0.0F, 0.0F, 0.0F, 0.0F,
                    0.25F, 0.0F, 2.5F, 0.0F,
                    0.5F, 0.0F, 0.0F, 0.0F,
                    0.75F, 0.0F, 2.5F, 0.0F,
                    1.0F, 0.0F, 0.0F, 0.0F))
            .m_232279_("hips", Keys.rot(
                    0.0F, 0.0F, 6.0F, 0.0F,
                    0.5F, 0.0F, -6.0F, 0.0F,
                    1.0F, 0.0F, 6.0F, 0.0F))
            .m_232279_("chest", Keys.rot(
                    0.0F, 0.0F, -9.0F, 0.0F,
                    0.5F, 0.0F, 9.0F, 0.0F,
                    1.0F, 0.0F, -9.0F, 0.0F))
            .m_232279_("arm_l", Keys.rot(
                    0.0F, -22.0F, 0.0F, 0.0F,
                    0.5F, 20.0F, 0.0F, 0.0F,
                    1.0F, -22.0F, 0.0F, 0.0F))
            .m_232279_("arm_r", Keys.rot(
                    0.0F, 8.0F, 0.0F, 0.0F,
                    0.5F, -8.0F, 0.0F, 0.0F,
                    1.0F, 8.0F, 0.0F, 0.0F))
            .m_232279_("head", Keys.rot(
                    0.0F, 0.0F, 6.0F, 0.0F,
                    0.5F, 0.0F, -6.0F, 0.0F,
                    1.0F, 0.0F, 6.0F, 0.0F))
            .m_232282_();

}
