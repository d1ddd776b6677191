/*
 * Sets per-segment tail rotations for the noble model from the current action id and its age. It
 * blends between preset tables of cumulative angles listed root first, turns those into per-bone
 * deltas because child parts inherit their parent's rotation, then adds a side sway and curl
 * weighted toward near-horizontal segments. The method keeps no state, so each call fully rewrites
 * the parts it is given. The tail array must hold no more than 9 parts, because blending reads
 * that many entries from each 9-entry table.
 */
package com.elneren.wukong.client.boss.whiteclad;

import com.elneren.wukong.boss.whiteclad.WhitecladNobleEntity;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

/**
 * 尾巴的逐节姿态：按当前动作在几组预设累计角之间插值，
 * 再叠加随移动与时间变化的侧摆。
 */
final class WhitecladTail {

    /**
     * Each table holds cumulative angles from root to tip, and every table has 9 entries. Entry i
     * is the total angle of segment i, not its own bend.
     */
    private static final float[] REST = {-0.30f, 0.05f, 0.62f, 1.20f, 1.55f, 1.60f, 1.56f, 1.48f, 1.36f};
    private static final float[] REAR = {-0.40f, -0.10f, 0.40f, 1.00f, 1.45f, 1.60f, 1.57f, 1.50f, 1.40f};
    /** 近平伸向身后 */
    private static final float[] STRETCH = {0.55f, 1.05f, 1.40f, 1.55f, 1.60f, 1.58f, 1.57f, 1.55f, 1.52f};
    /** 下垂 */
    private static final float[] HANG = {0.05f, 0.14f, 0.24f, 0.34f, 0.42f, 0.50f, 0.58f, 0.66f, 0.74f};
    /** 卷起 */
    private static final float[] COIL = {0.10f, 0.80f, 1.40f, 1.60f, 1.62f, 1.60f, 1.58f, 1.56f, 1.50f};

    static void pose(ModelPart[] tail, WhitecladNobleEntity noble, int action, float age,
                     float phase, float limbSwing, float limbSpeed) {
        float[] cum = new float[tail.length];
        // Base sway grows with limb speed: 0.16 when standing still, up to 0.46 once limbSpeed
        // reaches 0.625.
        float curl = 0.0f, sway = 0.16f + Math.min(1.0f, limbSpeed * 1.6f) * 0.30f,
              swayPhase = limbSwing * 0.9f + phase * 0.07f;
        switch (action) {
            case 11 -> {
                // The weight rises over ages 0 to 4 and falls over ages 12 to 18. The tail reaches
                // at most 70% of the way to HANG.
                float w = smooth(age / 4.0f) * (1.0f - smooth((age - 12.0f) / 6.0f));
                mix(cum, REST, HANG, w * 0.7f);
            }
            case 16, 22 -> {
                // There are three phases: raise to REAR by age 6, snap to STRETCH over ages 7 to
                // 11 with sway cut to 30%, then settle back to REST over ages 18 to 28.
                if (age < 7.0f) mix(cum, REST, REAR, smooth(age / 6.0f));
                else if (age < 18.0f) { mix(cum, REAR, STRETCH, smooth((age - 7.0f) / 4.0f)); sway *= 0.3f; }
                else mix(cum, STRETCH, REST, smooth((age - 18.0f) / 10.0f));
            }
            case 19 -> {
                // Up to age 40 the tail stays fully coiled with curl 0.45. Over ages 40 to 70 it
                // eases to REAR, curl fades to 0 and sway grows from 0.1 to 0.3.
                float d = smooth((age - 40.0f) / 30.0f);
                mix(cum, COIL, REAR, d);
                curl = 0.45f * (1.0f - d);
                sway = 0.1f + 0.2f * d;
                swayPhase = phase * 0.18f;
            }
            case 20 -> {
                if (age < 12.0f) mix(cum, REST, REAR, smooth(age / 8.0f));
                else if (age < 22.0f) { mix(cum, REAR, STRETCH, smooth((age - 12.0f) / 4.0f)); sway *= 0.3f; }
                else mix(cum, STRETCH, REST, smooth((age - 22.0f) / 12.0f));
            }
            case 21 -> {
                float d = smooth(age / 8.0f) * (1.0f - smooth((age - 14.0f) / 8.0f));
                mix(cum, REST, REAR, d);
                // The curl follows a half-sine arch over ages 8 to 16 and peaks at 0.25 at age 12.
                curl = 0.25f * Mth.m_14031_(Mth.m_14036_((age - 8.0f) / 8.0f, 0, 1) * 3.1415927f);
            }
            case 23 -> {
                float d = smooth(age / 10.0f) * (1.0f - smooth((age - 44.0f) / 14.0f));
                mix(cum, REST, COIL, d);
                // Flip is 0 before age 16 and 1 from age 18 to 30, passing 0 at age 30 and
                // reaching -1 from age 32. So curl ranges from d*0.30 to d*0.54 (d*0.42 while flip
                // is 0).
                float flip = age < 16.0f ? 0.0f : age < 30.0f
                        ? smooth((age - 14.0f) / 4.0f)
                        : 1.0f - smooth((age - 28.0f) / 4.0f) * 2.0f;
                curl = d * (0.42f + 0.12f * flip);
                // At full coil (d = 1) sway keeps only 20% of its value.
                sway *= 1.0f - d * 0.8f;
            }
            case 24 -> {
                mix(cum, REST, HANG, smooth(age / 10.0f));
                sway = 0.22f; swayPhase = phase * 0.25f;
            }
            case 25 -> {
                // Starts from HANG, whips to STRETCH within 4 ticks, then relaxes to REST over the
                // next 10.
                if (age < 4.0f) mix(cum, HANG, STRETCH, smooth(age / 4.0f));
                else mix(cum, STRETCH, REST, smooth((age - 4.0f) / 10.0f));
            }
            case 26 -> {
                float d = smooth(age / 10.0f) * (1.0f - smooth((age - 30.0f) / 14.0f));
                mix(cum, REST, REAR, d);
            }
            case 27, 29 -> {
                mix(cum, REST, COIL, 0.7f); curl = 0.3f;
            }
            // Any other action id leaves the tail at REST with the default sway and no curl.
            default -> System.arraycopy(REST, 0, cum, 0, cum.length);
        }
        float[] bone = new float[tail.length];
        float last = 0.0f;
        for (int i = 0; i < tail.length; i++) {
            // Example with REST: bone 0 gets -0.30, and bone 1 gets 0.05 - (-0.30) = 0.35.
            bone[i] = cum[i] - last;   // 层级继承：各节只取累计角的增量
            last = cum[i];
            tail[i].f_104203_ = bone[i];
            // 越接近平伸的节段，侧摆与卷曲的权重越大
            float lying = Mth.m_14036_((cum[i] - 0.8f) / 0.7f, 0.0f, 1.0f);
            // Shifting the phase by 0.95 per segment makes the sway travel toward the tip. The
            // amplitude grows from 0.5 at the root to 1.46 at segment 8.
            float offset = sway * Mth.m_14031_(swayPhase - i * 0.95f) * (0.5f + i * 0.12f);
            tail[i].f_104205_ = (offset + curl) * lying;
        }
    }

    private static void mix(float[] out, float[] a, float[] b, float t) {
        // Plain linear blend over out.length entries: t = 0 gives a and t = 1 gives b.
        for (int i = 0; i < out.length; i++) out[i] = a[i] + (b[i] - a[i]) * t;
    }

    private static float smooth(float f) {
        f = Mth.m_14036_(f, 0, 1);
        // The input is clamped before the smoothstep curve, so the result stays in [0, 1]. For
        // example, 0.25 maps to 0.15625 and 0.5 maps to 0.5.
        return f * f * (3 - 2 * f);
    }

    private WhitecladTail() {}
}
