/*
 * Computes the pose drawn for an Erlang entity each frame. pose() samples the clip for the
 * entity's current action at its action age; when there is no clip it builds a base pose from
 * stance and run, with breathing and leg stride. When the action serial changes, pose() snapshots
 * the previous drawn pose and eases into the new target over the clip's blend ticks. Per-entity
 * memory lives in a weak map keyed by the entity. poseAgo() and maxTrail() sample the same clip at
 * earlier times without touching that memory, and pose() and poseAgo() finish by adjusting the
 * sword hand when the entity has its sword out.
 */
package com.elneren.wukong.client.model;

import com.elneren.wukong.entity.ErlangEntity;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.util.Mth;

/**
 * 组合层：把动画片段（clip）和程序化叠加（呼吸、摆腿、持剑）组合成每一帧的姿态。
 */
public final class ErlangAnimations {

    /** 每个实体的混合记忆：上一帧实际画出的姿态，以及换动作时的起手姿态。 */
    private static final class State {
        /**
         * Copy of the final result of the previous pose() call; it becomes the start of the next
         * transition, so a change in the middle of a blend starts from what was actually on
         * screen.
         */
        final ErlangPose last = new ErlangPose();
        /**
         * Start pose of the current transition, written only on the frame the action serial
         * changes and held until the next change.
         */
        final ErlangPose from = new ErlangPose();
        /**
         * Starts at Integer.MIN_VALUE so the first call sees a change unless the entity reports
         * that exact serial.
         */
        int serial = Integer.MIN_VALUE;
        /**
         * False until the first pose() call finishes, so the very first frame takes its target
         * directly with no blend.
         */
        boolean drawn;
    }

    /** 每个实体的混合状态，弱引用随实体回收。 */
    private static final Map<ErlangEntity, State> STATES = new WeakHashMap<>();

    /** 算出这一帧的姿态，换动作时从上一帧的姿态平滑混入。 */
    public static ErlangPose pose(ErlangEntity erlang, float partialTick) {
        // One State per entity instance, created on first use; the weak keys let it go once the
        // entity is no longer referenced elsewhere.
        State state = STATES.computeIfAbsent(erlang, e -> new State());

        /* 换动作那一帧记下起手姿态：画过就用上一帧实际混出来的姿态，否则用基础姿态。 */
        int serial = erlang.getActionSerial();
        if (serial != state.serial) {
            // set copies the channels, so later writes to last do not disturb from.
            state.from.set(state.drawn ? state.last : base(erlang, partialTick, new ErlangPose()));
            state.serial = serial;
        }

        float age = erlang.actionAge(partialTick);
        ErlangClip clip = ErlangClips.clip(erlang.getAction(), erlang);
        ErlangPose target = new ErlangPose();
        // Blend length used when the action has no clip and the base pose is the target.
        float blend = 4.0F;

        if (clip != null) {
            clip.sample(age, target);
            blend = clip.blend();
            /* 动作允许边走边放时，摆腿照样叠加上去。 */
            if (clip.walks()) {
                // Amount 0.8 shrinks both the speed-based swing and the walk-to-run ramp compared
                // with the base pose.
                stride(erlang, partialTick, target, 0.8F);
            }
        } else {
            base(erlang, partialTick, target);
        }

        ErlangPose result = target;
        // Blends only while age is below the blend length; example blend 4, age 1: t is 0.25, the
        // smoothstep below gives 0.25·0.25·2.5 = 0.15625, so about 16% of the target.
        if (state.drawn && age < blend) {
            float t = Mth.m_14036_(age / blend, 0.0F, 1.0F);
            t = t * t * (3 - 2 * t);
            // blend rather than lerp so the angle channels listed in TURNS take the short way
            // round between the old and new pose.
            result = ErlangPose.blend(state.from, target, t, new ErlangPose());
        }

        /* 拔剑时剑占右手；长棍原在右手就换到左手。 */
        swordHand(erlang, result);
        // Stored after swordHand, so the next transition starts from the pose with the sword
        // adjustments included.
        state.last.set(result);
        state.drawn = true;
        return result;
    }

    /** 从指定动作时长的前一点采样当前姿态——拖影用。不更新播放状态，不做平滑混合。 */
    public static boolean poseAgo(ErlangEntity erlang, float partialTick, float ticksAgo, ErlangPose out) {
        // Moves back along the same action only; returns false, leaving out untouched, when there
        // is no clip or the moment falls before the action began.
        float age = erlang.actionAge(partialTick) - ticksAgo;
        ErlangClip clip = ErlangClips.clip(erlang.getAction(), erlang);
        if (clip == null || age < 0.0F) {
            return false;
        }
        clip.sample(age, out);
        swordHand(erlang, out);
        return true;
    }

    /** 当前动作过去一段时间内的最大拖影强度——用于挥剑拖影。 */
    public static float maxTrail(ErlangEntity erlang, float partialTick, float window) {
        ErlangClip clip = ErlangClips.clip(erlang.getAction(), erlang);
        if (clip == null) {
            return 0.0F;
        }
        float now = erlang.actionAge(partialTick);
        float best = 0.0F;
        ErlangPose scratch = new ErlangPose();
        // Steps back one whole tick at a time and stops at the window or at the action start;
        // example now 2.5, window 5: samples at 2.5, 1.5 and 0.5.
        for (float ticksAgo = 0.0F; ticksAgo <= window && now - ticksAgo >= 0.0F; ticksAgo += 1.0F) {
            best = Math.max(best, clip.sample(now - ticksAgo, scratch).v[ErlangPose.TRAIL]);
        }
        return best;
    }

    /**
     * Acts only when the entity has its sword out and the pose has not already drawn it, so clip
     * keys built with sword() keep their own sword angles.
     */
    private static void swordHand(ErlangEntity erlang, ErlangPose p) {
        if (!erlang.isSwordDrawn() || p.sword == ErlangPose.SWORD_DRAWN) {
            return;
        }
        p.sword = ErlangPose.SWORD_DRAWN;
        // Only a right-hand spear is moved to the left hand and reset to a one-handed grip; left,
        // root and hidden spears keep their channels.
        if (p.spear == ErlangPose.SPEAR_RIGHT_HAND) {
            p.spear = ErlangPose.SPEAR_LEFT_HAND;
            p.v[ErlangPose.SPEAR_X] = -35.0F;
            p.v[ErlangPose.SPEAR_Y] = 160.0F;
            p.v[ErlangPose.SPEAR_Z] = 0.0F;
            p.v[ErlangPose.SPEAR_SLIDE] = 0.3F;
            p.v[ErlangPose.GRIP] = 0.0F;
        }
        p.v[ErlangPose.SWORD_X] = 20.0F;
        p.v[ErlangPose.SWORD_Y] = 5.0F;
        p.v[ErlangPose.SWORD_Z] = 0.0F;
    }

    // ---- 待机 / 跑 的基础 ------------------------------------------------------------------

    /** 待机：双脚分开站稳，右手持长棍。 */
    public static final ErlangPose STANCE = new ErlangPose()
        .torso(6, -8, 0)
        .head(-4, 8, 0)
        .armR(-28, 8, 10, 30)        /* 持棍右手 */
        .armL(-8, 0, 14, 25)
        .legR(10, 8, 5, 8)
        .legL(-14, -6, 7, 14)
        .spear(ErlangPose.SPEAR_RIGHT_HAND, -28, 4, 0, 0.55f);

    /** 跑：上身前冲。 */
    private static final ErlangPose RUN = new ErlangPose()
        .torso(22, -4, 0)
        .head(-18, 4, 0)
        .armR(30, 0, 14, 35)
        .armL(-40, 0, 10, 60)
        .legR(0, 0, 3, 20)           /* 摆动幅度由 stride() 叠加 */
        .legL(0, 0, 3, 20)
        .spear(ErlangPose.SPEAR_RIGHT_HAND, -12, 172, 0, 0.35f);

    /** 基础姿态：待机 / 跑步 加摆腿走路。 */
    public static ErlangPose base(ErlangEntity erlang, float partialTick, ErlangPose out) {
        float speed = erlang.f_267362_.m_267711_(partialTick);
        speed = Mth.m_14036_(speed, 0.0F, 1.0F);
        erlang.f_267362_.m_267590_(partialTick);
        // Continuous time from f_19797_ plus partialTick, driving the breathing cycle.
        float bob = erlang.f_19797_ + partialTick;

        // Ramps from stance to run as speed rises from 0.35 to 0.8; example speed 0.575 gives
        // 0.225 / 0.45 = 0.5, halfway between STANCE and RUN.
        float chase = Mth.m_14036_((speed - 0.35F) / 0.45F, 0.0F, 1.0F);
        ErlangPose.lerp(STANCE, RUN, chase, out);

        /* 呼吸起伏。 */
        float breathe = Mth.m_14031_(bob * 0.08f);
        // Torso and both arms move together with breathe, the arms in the opposite direction to
        // the torso.
        out.v[ErlangPose.TORSO_X] += 1.2f * breathe;
        out.v[ErlangPose.R_ARM_X] -= 1.5f * breathe;
        out.v[ErlangPose.L_ARM_X] -= 1.5f * breathe;

        // Full amount here, against 0.8 when a walking clip calls stride.
        stride(erlang, partialTick, out, 1.0f);
        return out;
    }

    /**
     * 摆腿走路。
     * amount：摆腿幅度缩放。主动作 0.8、基础姿态 1.0。
     */
    private static void stride(ErlangEntity erlang, float partialTick, ErlangPose out, float amount) {
        float speed = erlang.f_267362_.m_267711_(partialTick);
        speed = Mth.m_14036_(speed, 0.0F, 1.0F) * amount;
        // Near standstill the pose is left exactly as the clip or base built it.
        if (speed <= 0.01f) return;

        float pos = erlang.f_267362_.m_267590_(partialTick);
        // Uses the scaled speed, so a clip at amount 0.8 reaches the run swing later; raw speed
        // 0.5 becomes 0.4 and chase 0.05 / 0.45 ≈ 0.11.
        float chase = Mth.m_14036_((speed - 0.35F) / 0.45F, 0.0F, 1.0F);
        float phase = Mth.m_14089_(pos * 0.6662f);
        // Swing amplitude in degrees grows with speed and chase; speed 0.4 and chase 0.11 give (30
        // + 2.8)·0.4 ≈ 13.1.
        float peak = (30.0F + 25.0F * chase) * speed;
        // gait reaches 1 at speed 0.5; below that the legs keep part of their posed angle,
        // weighted as ErlangPose.lerp weights a and b, so speed 0.25 gives an even mix.
        float gait = Math.min(1.0F, speed * 2.0F);

        // At full gait each leg takes the swing plus 30% of its posed angle, the left leg using
        // the opposite sign of phase.
        out.v[ErlangPose.R_LEG_X] =
            Mth.m_14179_(gait, out.v[ErlangPose.R_LEG_X], phase * peak + out.v[ErlangPose.R_LEG_X] * 0.3f);
        out.v[ErlangPose.L_LEG_X] =
            Mth.m_14179_(gait, out.v[ErlangPose.L_LEG_X], -phase * peak + out.v[ErlangPose.L_LEG_X] * 0.3f);
        /* 行走时收掉腿的横向扭转。 */
        out.v[ErlangPose.R_LEG_Y] *= 1.0F - gait;
        out.v[ErlangPose.L_LEG_Y] *= 1.0F - gait;
        // knee comes from the negative half of the wave and the left knee below from the positive
        // half, so each knee bends on its own half of the step, on top of a 10 degree base.
        float knee = Math.max(0.0F, -Mth.m_14031_(pos * 0.6662f)) * (35.0F + 45.0F * chase) * speed;
        out.v[ErlangPose.R_KNEE] = Mth.m_14179_(gait, out.v[ErlangPose.R_KNEE],  10.0f + knee);
        out.v[ErlangPose.L_KNEE] = Mth.m_14179_(gait, out.v[ErlangPose.L_KNEE], 10.0f + Math.max(0.0F, Mth.m_14031_(pos * 0.6662f)) * (35.0F + 45.0F * chase) * speed);

        // With a two-handed grip (GRIP 1) the left arm stays on the spear and does not swing.
        if (out.v[ErlangPose.GRIP] < 0.5f) {
            out.v[ErlangPose.L_ARM_X] += phase * 28.0f * speed;
        }
        // The absolute value keeps the body lift from going negative at any point of the step.
        out.v[ErlangPose.UP] += Math.abs(Mth.m_14031_(pos * 0.6662f)) * 0.06f * speed;
    }

    private ErlangAnimations() {
    }
}
