/*
 * Builds all of the boss's animation clips once, when the class loads. Each clip is made by
 * clip(float, boolean, Object...), which reads alternating tick and pose arguments, collects every
 * bone that any frame names, and adds one rotation channel and one position channel per bone. The
 * static block fills a twelve-slot array indexed by action id, and clip(int) looks clips up from
 * it. Declaration order matters: ZERO comes before the clip constants, because static initializers
 * run top to bottom. If it came later it would still be null when IDLE_CLIP is built, and the
 * first missing bone would throw.
 */
package com.elneren.wukong.client.boss.maninstone;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.animation.AnimationChannel;
import net.minecraft.client.animation.AnimationDefinition;
import net.minecraft.client.animation.Keyframe;
import net.minecraft.client.animation.KeyframeAnimations;

/**
 * Man-in-Stone's vanilla clips: the {@link ManInStonePoses} library assembled
 * by the native {@link AnimationDefinition} builder, one clip per action id.
 */
public final class ManInStoneAnimations
{
    private static final float[] ZERO = {0F, 0F, 0F};

    /**
     * One clip from an interleaved (tick, pose, tick, pose, ...) keyframe
     * list. Tick times convert to seconds (the engine's unit). Bones omitted
     * from a frame take zero in that frame.
     */
    static AnimationDefinition clip(float lengthTicks, boolean looping, Object... frames)
    {
        // The builder works in seconds and callers give ticks, so the length is divided by 20; for
        // example, 70 ticks becomes 3.5 seconds.
        AnimationDefinition.Builder builder = AnimationDefinition.Builder.m_232275_(lengthTicks / 20.0F);
        if (looping)
        {
            builder.m_232274_();
        }
        List<Float> times = new ArrayList<>();
        List<ManInStonePoses.Pose> poses = new ArrayList<>();
        // Frames alternate time and pose, so the index steps by two. An odd-length list throws
        // ArrayIndexOutOfBoundsException at frames[i + 1], and a wrong element type throws
        // ClassCastException.
        for (int i = 0; i < frames.length; i += 2)
        {
            times.add(((Number) frames[i]).floatValue() / 20.0F);
            poses.add((ManInStonePoses.Pose) frames[i + 1]);
        }
        // Insertion-ordered sets drop repeated names, so each bone gets one channel however many
        // frames mention it, and channels are added in first-seen order.
        Set<String> rotBones = new LinkedHashSet<>();
        Set<String> posBones = new LinkedHashSet<>();
        for (ManInStonePoses.Pose p : poses)
        {
            rotBones.addAll(p.rot.keySet());
            posBones.addAll(p.pos.keySet());
        }
        for (String bone : rotBones)
        {
            // Every channel gets one keyframe per frame, so all channels share the same time
            // points.
            Keyframe[] keys = new Keyframe[poses.size()];
            for (int i = 0; i < poses.size(); i++)
            {
                // A bone absent from a frame is keyed to zero there. In WALK, "rock" goes from 5
                // degrees at tick 0 to zero at tick 6, since that frame leaves it out, and then to
                // -5 at tick 12.
                float[] v = poses.get(i).rot.getOrDefault(bone, ZERO);
                keys[i] = new Keyframe(times.get(i), KeyframeAnimations.m_253186_(v[0], v[1], v[2]),
                        AnimationChannel.Interpolations.f_232230_);
            }
            builder.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232251_, keys));
        }
        for (String bone : posBones)
        {
            Keyframe[] keys = new Keyframe[poses.size()];
            for (int i = 0; i < poses.size(); i++)
            {
                // Positions follow the same zero default. In WALK the hips sit at 0.8 at tick 6,
                // drop back to zero at tick 12 where no offset is given, and rise again at tick
                // 18.
                float[] v = poses.get(i).pos.getOrDefault(bone, ZERO);
                keys[i] = new Keyframe(times.get(i), KeyframeAnimations.m_253126_(v[0], v[1], v[2]),
                        AnimationChannel.Interpolations.f_232230_);
            }
            builder.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232250_, keys));
        }
        return builder.m_232282_();
    }

    // ---- Clips ----

    /** Idle: 3-second looping stand with a breath swell. */
    static final AnimationDefinition IDLE_CLIP = clip(60F, true,
            0, ManInStonePoses.STAND,
            30, ManInStonePoses.BREATHE,
            60, ManInStonePoses.STAND);

    /** Walk: alternating legs with rock sway and hip turn. */
    static final AnimationDefinition WALK = clip(24F, true,
            0, ManInStonePoses.pose().r("right_thigh", -26F, 0, 0).r("right_shin", 10F, 0, 0)
                    .r("left_thigh", 20F, 0, 0).r("left_shin", 6F, 0, 0)
                    .r("rock", 0, 0, 5F).r("hips", 0, 4F, 0),
            6, ManInStonePoses.pose().p("hips", 0, 0.8F, 0).r("right_thigh", -6F, 0, 0)
                    .r("left_thigh", 4F, 0, 0).r("left_shin", 30F, 0, 0),
            12, ManInStonePoses.pose().r("left_thigh", -26F, 0, 0).r("left_shin", 10F, 0, 0)
                    .r("right_thigh", 20F, 0, 0).r("right_shin", 6F, 0, 0)
                    .r("rock", 0, 0, -5F).r("hips", 0, -4F, 0),
            18, ManInStonePoses.pose().p("hips", 0, 0.8F, 0).r("left_thigh", -6F, 0, 0)
                    .r("right_thigh", 4F, 0, 0).r("right_shin", 30F, 0, 0),
            24, ManInStonePoses.pose().r("right_thigh", -26F, 0, 0).r("right_shin", 10F, 0, 0)
                    .r("left_thigh", 20F, 0, 0).r("left_shin", 6F, 0, 0)
                    .r("rock", 0, 0, 5F).r("hips", 0, 4F, 0));

    /** Death: the slump holds (no loop). */
    static final AnimationDefinition DEATH = clip(20F, false,
            0, ManInStonePoses.SAG,
            20, ManInStonePoses.SAG);

    /** Indexed by action id. */
    private static final AnimationDefinition[] CLIPS = new AnimationDefinition[12];

    /**
     * This block runs after CLIPS and the three clip constants above it are initialized, so it can
     * read IDLE_CLIP and write into the array.
     */
    static
    {
        // Slot 0 reuses the looping idle clip rather than building a new one.
        CLIPS[0] = IDLE_CLIP;

        // 1: crouched heave, shake, taunt and recover
        ManInStonePoses.Pose raised = ManInStonePoses.crouch(4F)
                .with(ManInStonePoses.pose().r("rock", 20F, 0, 0));
        // The raised pose is built once and used both as the opening frame and as the base of the
        // tick-14 variant.
        CLIPS[1] = clip(70F, false,
                0, raised,
                14, raised.plus(ManInStonePoses.pose().r("rock", -10F, 0, 0)),
                24, ManInStonePoses.STAND,
                28, ManInStonePoses.SHAKE_R, 32, ManInStonePoses.SHAKE_L,
                36, ManInStonePoses.SHAKE_R, 40, ManInStonePoses.STAND,
                44, ManInStonePoses.TAUNT,
                48, ManInStonePoses.TAUNT.plus(ManInStonePoses.pose().r("rock", 6F, 0, 0)),
                52, ManInStonePoses.TAUNT,
                56, ManInStonePoses.TAUNT.plus(ManInStonePoses.pose().r("rock", 5F, 0, 0)),
                62, ManInStonePoses.STAND, 70, ManInStonePoses.STAND);

        // 2 and 3: right and left swings — wind up, cock, throw, follow-through hold
        CLIPS[2] = clip(34F, false,
                0, ManInStonePoses.STAND,
                13, ManInStonePoses.WIND_R,
                18, ManInStonePoses.WIND_R.plus(ManInStonePoses.pose().r("rock", -3F, 4F, 2F)), // cock
                21, ManInStonePoses.SWUNG_L,                                          // throw
                28, ManInStonePoses.SWUNG_L, 34, ManInStonePoses.SWUNG_L);            // follow
        // Clip 3 opens on SWUNG_L, the pose clip 2 ends on, so a left swing played after a right
        // swing begins where the right swing stopped.
        CLIPS[3] = clip(30F, false,
                0, ManInStonePoses.SWUNG_L,
                9, ManInStonePoses.WIND_L,
                14, ManInStonePoses.WIND_L.plus(ManInStonePoses.pose().r("rock", -3F, -4F, -2F)), // cock
                17, ManInStonePoses.SWUNG_R,                                          // throw
                24, ManInStonePoses.SWUNG_R, 30, ManInStonePoses.SWUNG_R);            // follow

        // 4: rear back and slam
        CLIPS[4] = clip(44F, false,
                0, ManInStonePoses.SWUNG_R,
                14, ManInStonePoses.REAR_BACK,
                22, ManInStonePoses.REAR_BACK.plus(ManInStonePoses.pose().r("rock", -6F, 0, 0)), // cock-back
                26, ManInStonePoses.SLAMMED,                                          // slam
                34, ManInStonePoses.SLAMMED,                                          // follow (hold)
                44, ManInStonePoses.STAND);                                           // settle

        // 5: alternating ram and paw
        CLIPS[5] = clip(24F, false,
                0, ManInStonePoses.STAND,
                8, ManInStonePoses.RAM, 12, ManInStonePoses.PAW,
                16, ManInStonePoses.RAM, 20, ManInStonePoses.PAW,
                24, ManInStonePoses.RAM);

        // 6: longer ram and paw run ending in shivers
        ManInStonePoses.Pose shiver = ManInStonePoses.RAM.plus(ManInStonePoses.pose().r("rock", 4F, 3F, 2F));
        // From tick 36 to 42 the shiver pose and RAM alternate every two ticks, and the clip ends
        // holding RAM.
        CLIPS[6] = clip(46F, false,
                0, ManInStonePoses.STAND,
                8, ManInStonePoses.RAM, 12, ManInStonePoses.PAW,
                16, ManInStonePoses.RAM, 20, ManInStonePoses.PAW,
                24, ManInStonePoses.RAM, 28, ManInStonePoses.PAW,
                32, ManInStonePoses.RAM,
                36, shiver, 38, ManInStonePoses.RAM,
                40, shiver, 42, ManInStonePoses.RAM,
                46, ManInStonePoses.RAM);

        // 7: looping run
        CLIPS[7] = clip(10F, true,
                0, ManInStonePoses.RUN_A, 5, ManInStonePoses.RUN_B, 10, ManInStonePoses.RUN_A);

        // 8: skid out of the run
        CLIPS[8] = clip(22F, false,
                0, ManInStonePoses.RUN_A,
                4, ManInStonePoses.SKIDDING,
                14, ManInStonePoses.SKIDDING,
                22, ManInStonePoses.STAND);

        // 9 and 10: crouch into a spring, tuck, then drop
        CLIPS[9] = clip(22F, false,
                0, ManInStonePoses.STAND,
                14, ManInStonePoses.crouch(4F).with(ManInStonePoses.pose().r("rock", -10F, 0, 0)),
                19, ManInStonePoses.crouch(4.5F).with(ManInStonePoses.pose().r("rock", -12F, 0, 0)),
                22, ManInStonePoses.SPRING);
        // Clip 10 opens on SPRING, the final frame of clip 9, so the two chain without a jump.
        CLIPS[10] = clip(20F, false,
                0, ManInStonePoses.SPRING, 5, ManInStonePoses.TUCKED,
                12, ManInStonePoses.TUCKED,
                17, ManInStonePoses.DROP,
                20, ManInStonePoses.DROP);

        // 11: landing — sink, hold, back to standing
        CLIPS[11] = clip(30F, false,
                0, ManInStonePoses.LANDED.plus(ManInStonePoses.pose().p("hips", 0, -1F, 0)),
                4, ManInStonePoses.LANDED,
                18, ManInStonePoses.LANDED,
                26, ManInStonePoses.STAND, 30, ManInStonePoses.STAND);
    }

    /** The clip for an action id, or {@code null} when out of range. */
    public static AnimationDefinition clip(int action)
    {
        // Negative ids, and ids of 12 or more, return null instead of throwing, so callers must
        // check for null.
        return action >= 0 && action < CLIPS.length ? CLIPS[action] : null;
    }

    /**
     * Only static members are used, so the private constructor blocks instances.
     */
    private ManInStoneAnimations()
    {
    }
}
