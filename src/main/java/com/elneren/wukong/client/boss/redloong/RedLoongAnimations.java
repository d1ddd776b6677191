/*
 * Builds one keyframe clip per boss action when the class loads and stores each in an array
 * indexed by action id, which clip() reads. Poses are small sets of per-bone rotation and offset
 * triples, and with() layers one pose over another. build() turns a tick length and (tick, pose)
 * pairs into one channel per bone that any key touches. That channel has a key at every key time,
 * with zero filled in where a key leaves the bone out, so a bone returns to its defined pose
 * between poses that move it.
 */
package com.elneren.wukong.client.boss.redloong;

import static com.elneren.wukong.boss.redloong.RedLoongEntity.*;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.animation.AnimationChannel;
import net.minecraft.client.animation.AnimationDefinition;
import net.minecraft.client.animation.Keyframe;
import net.minecraft.client.animation.KeyframeAnimations;

/**
 * The Red Loong's clips by action id, in the part names of {@link RedLoongModel}. Poses are
 * degrees and model units added to the defined pose; the spine and tail links also follow the
 * body chain, so the clips move the trunk, neck, head, jaw and legs.
 */
public final class RedLoongAnimations {

    /**
     * A partial pose holding only the bones it sets. The linked maps keep insertion order, so
     * build() adds channels in the order bones are first seen.
     */
    static final class Pose {
        final Map<String, float[]> rot = new LinkedHashMap<>();
        final Map<String, float[]> pos = new LinkedHashMap<>();

        /**
         * Sets the rotation triple and replaces any earlier one for the same bone, then returns
         * this for chaining. This changes the pose in place, so a variant of a shared pose
         * constant must go through with() rather than calling this on the constant.
         */
        Pose r(String bone, float x, float y, float z) {
            rot.put(bone, new float[]{x, y, z});
            return this;
        }

        /**
         * Sets the offset triple, in the same way as r(), replacing any earlier one for the bone.
         */
        Pose p(String bone, float x, float y, float z) {
            pos.put(bone, new float[]{x, y, z});
            return this;
        }

        /** Both sides of a limb ({@code name_l}, {@code name_r}); the right mirrors yaw and roll. */
        Pose both(String bone, float x, float y, float z) {
            // For example, both("arm", -30, 0, -20) sets arm_l to (-30, 0, -20) and arm_r to (-30,
            // 0, 20).
            return r(bone + "_l", x, y, z).r(bone + "_r", x, -y, -z);
        }

        /**
         * Returns a new pose in which the other pose wins on any bone both define. Every array is
         * cloned, so neither input changes. In LANDED, CROUCH's body offset (0, 4, 0) becomes (0,
         * 6, 0), and its limb bends are kept.
         */
        Pose with(Pose other) {
            Pose out = new Pose();
            rot.forEach((k, v) -> out.rot.put(k, v.clone()));
            pos.forEach((k, v) -> out.pos.put(k, v.clone()));
            other.rot.forEach((k, v) -> out.rot.put(k, v.clone()));
            other.pos.forEach((k, v) -> out.pos.put(k, v.clone()));
            return out;
        }
    }

    static Pose pose() {
        return new Pose();
    }

    /**
     * The value filled in for a bone that a key omits. It is shared by every such key and is only
     * read.
     */
    private static final float[] ZERO = {0, 0, 0};

    /** Builds a clip from a tick length, a loop flag and alternating (tick, pose) keys. */
    static AnimationDefinition build(float ticks, boolean loop, Object... frames) {
        // Tick lengths are divided by 20 to give seconds, so the 80-tick idle clip lasts 4 s.
        AnimationDefinition.Builder builder = AnimationDefinition.Builder.m_232275_(ticks / 20.0F);
        if (loop) builder.m_232274_();
        // Each key takes two arguments, so a trailing odd argument is ignored. Arguments out of
        // (tick, pose) order fail at the casts with ClassCastException.
        int n = frames.length / 2;
        float[] times = new float[n];
        Pose[] poses = new Pose[n];
        // These sets collect the union of the bones across all keys, so each bone gets exactly one
        // channel of each kind.
        Set<String> rotBones = new LinkedHashSet<>();
        Set<String> posBones = new LinkedHashSet<>();
        for (int i = 0; i < n; i++) {
            float t = ((Number) frames[i * 2]).floatValue() / 20.0F;
            // Key times must strictly increase.
            times[i] = i > 0 && t <= times[i - 1] ? times[i - 1] + 0.005F : t;
            poses[i] = (Pose) frames[i * 2 + 1];
            rotBones.addAll(poses[i].rot.keySet());
            posBones.addAll(poses[i].pos.keySet());
        }
        // Every channel has n keys at the same times, and every key uses the same interpolation,
        // so channels stay aligned key for key.
        for (String bone : rotBones) {
            Keyframe[] keys = new Keyframe[n];
            for (int i = 0; i < n; i++) {
                float[] v = poses[i].rot.getOrDefault(bone, ZERO);
                keys[i] = new Keyframe(times[i], KeyframeAnimations.m_253186_(v[0], v[1], v[2]),
                        AnimationChannel.Interpolations.f_232230_);
            }
            // Rotation triples go to this target and offset triples go to the second loop's
            // target. A bone that both rotates and moves therefore gets two channels.
            builder.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232251_, keys));
        }
        for (String bone : posBones) {
            Keyframe[] keys = new Keyframe[n];
            for (int i = 0; i < n; i++) {
                float[] v = poses[i].pos.getOrDefault(bone, ZERO);
                keys[i] = new Keyframe(times[i], KeyframeAnimations.m_253126_(v[0], v[1], v[2]),
                        AnimationChannel.Interpolations.f_232230_);
            }
            builder.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232250_, keys));
        }
        return builder.m_232282_();
    }

    // ---- poses ----------------------------------------------------------------

    static final Pose REST = pose();
    /**
     * A slight lift of the neck and drop of the head and jaw, used halfway through the idle loop.
     */
    static final Pose BREATHE = pose().r("neck1", -3, 0, 0).r("head", 3, 0, 0).r("jaw", 4, 0, 0);
    static final Pose CROUCH = pose().p("body", 0, 4, 0).r("neck1", 14, 0, 0).r("head", -10, 0, 0)
            .both("arm", -30, 0, 0).both("fore", 40, 0, 0).both("thigh", -40, 0, 0).both("shin", 50, 0, 0);
    static final Pose LEAP = pose().p("body", 0, -2, 0).r("body", -14, 0, 0).r("neck1", -10, 0, 0)
            .both("arm", -60, 0, 0).both("fore", -20, 0, 0).both("thigh", 40, 0, 0).both("shin", 20, 0, 0);
    /**
     * Built on CROUCH, with a deeper body drop, a forward pitch and an open jaw. It is used
     * wherever an attack lands.
     */
    static final Pose LANDED = CROUCH.with(pose().p("body", 0, 6, 0).r("body", 8, 0, 0).r("jaw", 10, 0, 0));
    static final Pose ROAR = pose().r("body", -10, 0, 0).r("neck1", -18, 0, 0).r("neck2", -12, 0, 0)
            .r("head", -16, 0, 0).r("jaw", 40, 0, 0).both("arm", -30, 0, -20);
    static final Pose RAISED = pose().r("body", -26, 0, 0).r("neck1", -10, 0, 0).r("head", 10, 0, 0)
            .both("arm", -90, 0, -20).both("fore", -30, 0, 0).both("thigh", 20, 0, 0);
    static final Pose SLAMMED = pose().p("body", 0, 4, 0).r("body", 14, 0, 0).r("neck1", 10, 0, 0).r("head", -14, 0, 0)
            .both("arm", -50, 0, 0).both("fore", 10, 0, 0).r("jaw", 16, 0, 0);
    static final Pose SWIPE_WIND = pose().r("body", 0, 20, 0).r("neck1", 0, -10, 0).r("arm_r", -80, -30, 0)
            .r("fore_r", -40, 0, 0);
    static final Pose SWIPE = pose().p("body", 0, 2, -2).r("body", 6, -24, 0).r("neck1", 0, 12, 0)
            .r("arm_r", -70, 40, 0).r("fore_r", 0, 0, 0);
    static final Pose BREATHING = pose().r("neck1", 10, 0, 0).r("neck2", 10, 0, 0).r("head", 6, 0, 0).r("jaw", 36, 0, 0);
    static final Pose FLYING = pose().r("body", 4, 0, 0).both("arm", 50, 0, -10).both("fore", 30, 0, 0)
            .both("thigh", 60, 0, 0).both("shin", 30, 0, 0).r("head", -8, 0, 0);
    /**
     * The flying pose pitched 40 degrees further forward, with the arms swung back. Its with()
     * replaces FLYING's arm values and leaves FLYING unchanged.
     */
    static final Pose DIVING = FLYING.with(pose().r("body", 40, 0, 0).r("neck1", 10, 0, 0).both("arm", -60, 0, 0));
    static final Pose DOWN = pose().p("body", 0, 9, 0).r("body", 4, 0, 24).r("neck1", 10, 0, 10).r("head", 6, 0, 10)
            .r("jaw", 14, 0, 0).both("arm", 10, 0, -40).both("thigh", 10, 0, -30);

    /**
     * Sized by the action count. A slot the static block does not fill stays null, and clip()
     * returns that null.
     */
    private static final AnimationDefinition[] CLIPS = new AnimationDefinition[ACTION_COUNT];

    static {
        // Slot 0 loops over 80 ticks, from rest to BREATHE at tick 40 and back to rest at 80, so
        // the start and end of the loop match.
        CLIPS[0] = build(80, true, 0, REST, 40, BREATHE, 80, REST);
        // The keys after INTRO_LANDS sit at fixed ticks. If INTRO_LANDS were 36 or later, build()
        // would push the following keys just past it rather than reorder them.
        CLIPS[INTRO] = build(INTRO_TICKS, false,
                0, FLYING, INTRO_LANDS, LANDED, 36, REST, 46, ROAR, 66, ROAR, INTRO_TICKS, REST);
        CLIPS[POUNCE_CROUCH] = build(POUNCE_CROUCH_TICKS, false, 0, REST, POUNCE_CROUCH_TICKS, CROUCH);
        // Two equal keys hold LEAP for the whole air phase, whatever its length.
        CLIPS[POUNCE_AIR] = build(10, false, 0, LEAP, 10, LEAP);
        CLIPS[POUNCE_LAND] = build(POUNCE_LAND_TICKS, false, 0, LANDED, 10, LANDED, POUNCE_LAND_TICKS, REST);
        // The model turns the whole loong through the sweep; the clip crouches into it.
        CLIPS[TAIL_SWEEP] = build(TAIL_SWEEP_TICKS, false,
                0, REST, SWEEP_FROM, CROUCH, SWEEP_TO, CROUCH, TAIL_SWEEP_TICKS, REST);
        CLIPS[SLAM_SWEEP] = build(SLAM_SWEEP_TICKS, false,
                0, REST, 14, RAISED, 20, SLAMMED, 30, SLAMMED, 38, SWIPE_WIND, 44, SWIPE, 52, SWIPE, SLAM_SWEEP_TICKS, REST);
        CLIPS[THUNDER_CHARGE] = build(THUNDER_CHARGE_TICKS, false,
                0, REST, 12, ROAR, 20, CROUCH, 26, LEAP, 40, LEAP, 46, LANDED, THUNDER_CHARGE_TICKS, REST);
        CLIPS[TWO_HIT] = build(TWO_HIT_TICKS, false,
                0, REST, 8, SWIPE_WIND, 13, SWIPE, 20, SWIPE, 26, RAISED, 32, SLAMMED, 40, SLAMMED, TWO_HIT_TICKS, REST);
        CLIPS[BREATH_LEAP] = build(BREATH_LEAP_TICKS, false, 0, CROUCH, BREATH_LEAP_TICKS, LEAP);
        // The two LEAP.with(BREATHING) calls build separate copies. The open-mouth pose holds from
        // tick 4 to BREATH_SPITS + 10, then eases back to LEAP.
        CLIPS[BREATH_SPIT] = build(BREATH_SPIT_TICKS, false,
                0, LEAP, 4, LEAP.with(BREATHING), BREATH_SPITS + 10, LEAP.with(BREATHING), BREATH_SPIT_TICKS, LEAP);
        CLIPS[BREATH_FALL] = build(BREATH_FALL_TICKS, false, 0, LEAP, 8, LANDED, BREATH_FALL_TICKS, REST);
        CLIPS[THUNDER_ROAR] = build(THUNDER_ROAR_TICKS, false,
                0, REST, 14, CROUCH, ROARS - 6, RAISED, ROARS, ROAR, 60, ROAR, THUNDER_ROAR_TICKS, REST);
        CLIPS[STORM_RISE] = build(STORM_RISE_TICKS, false, 0, CROUCH, 8, LEAP, STORM_RISE_TICKS, FLYING);
        // A 20-tick loop whose middle key lifts the body 4 degrees and moves the arms to 30
        // degrees, which gives a wing-beat-like bob. The start and end keys match so the loop
        // joins cleanly.
        CLIPS[STORM_FLY] = build(20, true, 0, FLYING, 10, FLYING.with(pose().r("body", -4, 0, 0).both("arm", 30, 0, -10)), 20, FLYING);
        CLIPS[STORM_DIVE] = build(STORM_DIVE_TICKS, false, 0, FLYING, 6, DIVING, STORM_DIVE_TICKS, DIVING);
        CLIPS[STORM_LAND] = build(STORM_LAND_TICKS, false, 0, LANDED, 10, LANDED, STORM_LAND_TICKS, REST);
        CLIPS[TAIL_WHIP] = build(TAIL_WHIP_TICKS, false,
                0, REST, 12, CROUCH, 20, SWIPE_WIND, 26, SWIPE, 40, CROUCH, 48, SWIPE, 58, SWIPE, TAIL_WHIP_TICKS, REST);
        // The model spins the tail blade through its window; the loong braces for it.
        CLIPS[BLADE_SPIN] = build(BLADE_SPIN_TICKS, false, 0, REST, 14, CROUCH, 70, CROUCH, BLADE_SPIN_TICKS, REST);
        // Also the death clip.
        CLIPS[KNOCKDOWN] = build(KNOCKDOWN_TICKS, false, 0, REST, 6, ROAR.with(pose().p("body", 0, 2, 0)), KNOCKDOWN_TICKS, DOWN);
        // The head tilts a further 14 degrees of roll at tick 45 and settles back into DOWN by the
        // end.
        CLIPS[DOWNED] = build(DOWNED_TICKS, false, 0, DOWN, 45, DOWN.with(pose().r("head", 10, 0, 14)), DOWNED_TICKS, DOWN);
        CLIPS[GET_UP] = build(GET_UP_TICKS, false, 0, DOWN, 12, CROUCH, GET_UP_TICKS, REST);
        CLIPS[THUNDER_BURST] = build(THUNDER_BURST_TICKS, false,
                0, REST, 10, CROUCH, BURSTS - 6, RAISED, BURSTS, ROAR, 40, ROAR, THUNDER_BURST_TICKS, REST);
    }

    /** The clip of an action, or null when it has none. */
    public static AnimationDefinition clip(int action) {
        // Ids below zero or past the array give null rather than an exception, as does any id
        // whose slot was never filled.
        return action >= 0 && action < CLIPS.length ? CLIPS[action] : null;
    }

    private RedLoongAnimations() {}
}
