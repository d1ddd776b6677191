package com.elneren.wukong.client.boss.tigervanguard;

import com.elneren.wukong.boss.tigervanguard.TigerVanguardEntity;

import net.minecraft.util.Mth;

/**
 * How far the Tiger Vanguard has turned to stone, sampled from the current
 * action and its age.
 */
final class TigerVanguardStone {
    private TigerVanguardStone() {
    }

    /** Whole-body stone amount, 0..1. */
    static float whole(TigerVanguardEntity e, float pt) {
        int action = e.getAction();
        float t = e.actionAge(pt);
        return switch (action) {
            // Action 23 ramps from 0 to 1 between t = 2 and t = 8. Action 27 stays fully stone.
            // Actions 24, 25 and 28 fade back to flesh.
            case 23 -> TigerVanguardStone.ramp((t - 2.0f) / 6.0f);
            case 24, 25 -> 1.0f - TigerVanguardStone.ramp(t / 5.0f);
            case 26 -> TigerVanguardStone.ramp((t - 6.0f) / 12.0f);
            case 27 -> 1.0f;
            case 28 -> 1.0f - TigerVanguardStone.ramp(t / 8.0f);
            default -> 0.0f;
        };
    }

    /** Stone amount for the left arm alone (0 outside action 9). */
    static float leftArm(TigerVanguardEntity e, float pt) {
        if (e.getAction() != 9) {
            return 0.0f;
        }
        // Ramps in after 12 ticks and out again shortly before the action ends.
        float a = e.actionAge(pt);
        float on = TigerVanguardStone.ramp((a - 12.0f) / 10.0f);
        // off falls to 0 at LENGTH[9] - 2. For example, if the length were 60, the arm would stay
        // full until 50 and be clear by 58.
        float off = TigerVanguardStone.ramp((TigerVanguardEntity.LENGTH[9] - 2.0f - a) / 8.0f);
        return Math.min(on, off);
    }

    /**
     * Smoothstep, the same curve as ease in the model.
     */
    private static float ramp(float v) {
        float c = Mth.m_14036_(v, 0.0f, 1.0f);
        return c * c * (3.0f - 2.0f * c);
    }
}
