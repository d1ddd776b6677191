/*
 * Keyframed animation clip: a list of poses at tick times, built by chaining calls that each
 * return this. sample() finds the pair of keys around a time and eases between them with the later
 * key's curve; past the last key it either wraps into the loop section or holds the last pose.
 * blend() and walks() are only stored here and are read by the animation layer when it mixes
 * clips.
 */
package com.elneren.wukong.client.model;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.Mth;

/**
 * 动画片段（clip）：几个关键帧排顺序拼成一段动画，采样时按 Ease 在相邻两帧之间插值。
 *
 * 范式：
 *   ErlangClip STRIKE = new ErlangClip()
 *       .key( 0, POSE_READY,  Ease.IN )     // 蓄力向后拧
 *       .key( 6, POSE_STRIKE, Ease.SNAP )   // 挥！
 *       .key(14, POSE_HOLD,   Ease.OUT )    // 定住
 *       .key(24, POSE_REST,   Ease.OUT )    // 收回
 *       .blend(2);
 *
 * 速度曲线是拉开效果的核心：SNAP 用在出招（前快后慢），IN/OUT 用在蓄力/收招。
 */
public final class ErlangClip {

    /** 速度曲线：前段 a、后段 b 之间用哪种插值。 */
    public enum Ease {
        /** 匀速。 */
        LINEAR,
        /** S 形平滑。 */
        SMOOTH,
        /** 慢进快出：出招 / 挥剑用。 */
        IN,
        /** 快进慢出：收招 / 蓄力收尾用。 */
        OUT,
        /** 更陡的快进慢出：出招猛一下。 */
        SNAP,
    }

    /** 单帧关键帧：时间 + 骨骼快照 + 从上一帧到本帧的缓动。 */
    private record Key(float tick, ErlangPose pose, Ease ease) {
    }

    /**
     * sample treats list order as time order, so keys are expected to be added with rising ticks.
     */
    private final List<Key> keys = new ArrayList<>();
    /** 播到末尾时从哪一帧开始循环。-1 = 不循环，停在末帧。 */
    private int loopFrom = -1;
    /** 开场从上一动作混入的 tick 数。 */
    private float blend = 3;
    /** 行走 / 奔跑时是否叠加摆腿走路。 */
    private boolean walks;

    /**
     * Keys added without a curve use SMOOTH.
     */
    public ErlangClip key(float tick, ErlangPose pose) {
        return key(tick, pose, Ease.SMOOTH);
    }

    public ErlangClip key(float tick, ErlangPose pose, Ease ease) {
        this.keys.add(new Key(tick, pose, ease));
        return this;
    }

    /** 标记循环起点。 */
    public ErlangClip loopFrom(int keyIndex) {
        this.loopFrom = keyIndex;
        return this;
    }

    /** 开场混入的 tick 数。默认 3。 */
    public ErlangClip blend(float ticks) {
        this.blend = ticks;
        return this;
    }

    public float blend() {
        return this.blend;
    }

    /** 标记这条 clip 可以边走边放，摆腿照样叠上去。 */
    public ErlangClip walking() {
        this.walks = true;
        return this;
    }

    public boolean walks() {
        return this.walks;
    }

    public float length() {
        // Time of the last key added, 0 for an empty clip.
        return this.keys.isEmpty() ? 0 : this.keys.get(this.keys.size() - 1).tick;
    }

    /** 采样这一拍的姿态写进 out。 */
    public ErlangPose sample(float t, ErlangPose out) {
        // An empty clip writes nothing, so out keeps whatever it held.
        if (this.keys.isEmpty()) {
            return out;
        }
        Key last = this.keys.get(this.keys.size() - 1);
        if (t >= last.tick) {
            // Loops only when loopFrom points at a key before the last one; any other value,
            // including the default -1, holds the last pose.
            if (this.loopFrom >= 0 && this.loopFrom < this.keys.size() - 1) {
                float start = this.keys.get(this.loopFrom).tick;
                // Wraps into the loop section; keys at 0, 10, 20 with loopFrom 1 and t 27 give 10
                // + 17 % 10 = 17.
                t = start + (t - start) % (last.tick - start);
            } else {
                out.set(last.pose);
                return out;
            }
        }
        Key a = this.keys.get(0);
        if (t <= a.tick) {
            out.set(a.pose);
            return out;
        }
        for (int i = 1; i < this.keys.size(); i++) {
            Key b = this.keys.get(i);
            if (t <= b.tick) {
                float span = b.tick - a.tick;
                // Two keys at the same tick give phase 1, a jump straight to the later pose.
                float phase = span <= 0 ? 1 : (t - a.tick) / span;
                // The curve belongs to the later key b, so a key's Ease shapes the approach into
                // that key.
                return ease(a.pose, b.pose, phase, b.ease, out);
            }
            a = b;
        }
        out.set(last.pose);
        return out;
    }

    private static ErlangPose ease(ErlangPose a, ErlangPose b, float phase, Ease ease, ErlangPose out) {
        phase = Mth.m_14036_(phase, 0.0F, 1.0F);
        // At phase 0.5 the curves give LINEAR 0.5, SMOOTH 0.5, IN 0.25, OUT 0.75 and SNAP 0.875.
        float t = switch (ease) {
            case LINEAR -> phase;
            case SMOOTH -> phase * phase * (3 - 2 * phase);
            case IN -> phase * phase;
            case OUT -> 1 - (1 - phase) * (1 - phase);
            case SNAP -> 1 - (1 - phase) * (1 - phase) * (1 - phase);
        };
        return ErlangPose.lerp(a, b, t, out);
    }
}
