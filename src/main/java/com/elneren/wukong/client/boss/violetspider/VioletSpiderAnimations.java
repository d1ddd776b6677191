package com.elneren.wukong.client.boss.violetspider;

import com.elneren.wukong.boss.violetspider.VioletSpiderEntity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.animation.AnimationChannel;
import net.minecraft.client.animation.AnimationDefinition;
import net.minecraft.client.animation.Keyframe;
import net.minecraft.client.animation.KeyframeAnimations;

/**
 * The actions of {@link VioletSpiderEntity} as {@link AnimationDefinition}s. Rotations in degrees,
 * positions in model pixels, keyframe times in game ticks.
 */
public final class VioletSpiderAnimations {

    /* ================= pose DSL ================= */

    static final class Pose {
        final Map<String, float[]> rot = new LinkedHashMap<>();
        final Map<String, float[]> pos = new LinkedHashMap<>();

        /**
         * r, both and p change this pose in place and return it. Use them only on fresh results of
         * pose(), with() or a factory, never on shared constants such as STAND or SPLAYED, or
         * later builds see the change.
         */
        Pose r(String bone, float x, float y, float z) {
            this.rot.put(bone, new float[]{x, y, z});
            return this;
        }

        /* right joint + left mirror (y/z negated) */
        Pose both(String bone, float x, float y, float z) {
            // The left copy negates y and z and keeps x. For example, both("fang", 4, 0, 4) keys
            // right_fang (4,0,4) and left_fang (4,0,-4).
            this.rot.put("right_" + bone, new float[]{x, y, z});
            this.rot.put("left_" + bone, new float[]{x, -y, -z});
            return this;
        }

        Pose p(String bone, float x, float y, float z) {
            this.pos.put(bone, new float[]{x, y, z});
            return this;
        }

        Pose copy() {
            Pose n = new Pose();
            this.rot.forEach((k, v) -> n.rot.put(k, v.clone()));
            this.pos.forEach((k, v) -> n.pos.put(k, v.clone()));
            return n;
        }

        /** Non-mutating merge; later wins. */
        Pose with(Pose other) {
            // Each bone's whole vector is replaced, not added. For example, rear(32, …) keys head
            // at 9.6, and a later .r("head", -14, …) leaves -14. Arrays are cloned, so neither
            // input changes.
            Pose n = this.copy();
            other.rot.forEach((k, v) -> n.rot.put(k, v.clone()));
            other.pos.forEach((k, v) -> n.pos.put(k, v.clone()));
            return n;
        }

        /** Left↔right swap with y/z rotation negated; ctl positions are copied unchanged. */
        Pose mirror() {
            Pose n = new Pose();
            // Rotations keep x and negate y and z. Positions negate x, except bones starting with
            // "ctl", which keep their shift. Bones with no right_/left_ prefix keep their name, so
            // whole or head rotations also get y and z flipped.
            this.rot.forEach((k, v) -> n.rot.put(swap(k), new float[]{v[0], -v[1], -v[2]}));
            this.pos.forEach((k, v) -> n.pos.put(swap(k), k.startsWith("ctl")
                    ? v.clone() : new float[]{-v[0], v[1], v[2]}));
            return n;
        }

        private static String swap(String bone) {
            // "right_" is 6 characters and "left_" is 5, hence the substring offsets.
            if (bone.startsWith("right_")) return "left_" + bone.substring(6);
            if (bone.startsWith("left_")) return "right_" + bone.substring(5);
            return bone;
        }
    }

    static Pose pose() {
        return new Pose();
    }

    /** Same x shift on the ctl bone of each given leg pair. */
    static Pose ctl(float x, int... pairs) {
        // A repeated pair number rewrites the same key, and no pairs gives an empty pose.
        Pose p = pose();
        for (int n : pairs) {
            p.p("ctl" + n, x, 0, 0);
        }
        return p;
    }

    /**
     * One right-side chain in absolute angles ({@code yaw} at the hip, {@code raise} at the femur,
     * {@code knee} at the tibia, {@code foot} at the tarsus), keyed as offsets from the leg's rest pose.
     */
    static Pose legR(int n, float yaw, float raise, float knee, float foot) {
        VioletSpiderShapes.Leg l = rest(n);
        // Keys are offsets from rest, so a yaw equal to the leg's restYaw keys the hip at 0. Tibia
        // and tarsus offsets are negated: a knee 10 above restKnee keys z = -10.
        return pose().r("right_hip" + n, 0, yaw - l.restYaw, 0)
                .r("right_femur" + n, 0, 0, raise - l.restRaise)
                .r("right_tibia" + n, 0, 0, -(knee - l.restKnee))
                .r("right_tarsus" + n, 0, 0, -(foot - l.tarsusBoneBend));
    }

    static Pose legL(int n, float yaw, float raise, float knee, float foot) {
        // Built as the mirrored right chain, so both sides stay symmetric by construction.
        return legR(n, yaw, raise, knee, foot).mirror();
    }

    static Pose legs(int n, float yaw, float raise, float knee, float foot) {
        // Right and left keys never overlap, so merge order does not matter here.
        return legR(n, yaw, raise, knee, foot).with(legL(n, yaw, raise, knee, foot));
    }

    /** Each leg's rest yaw, with the given raise, knee and foot. */
    static Pose legsAt(int n, float raise, float knee, float foot) {
        // Passing the rest yaw makes the hip key zero, leaving only the raise, knee and foot
        // offsets.
        return legs(n, rest(n).restYaw, raise, knee, foot);
    }

    private static VioletSpiderShapes.Leg rest(int n) {
        // Only right-side legs match, and the list is scanned on every call. An n with no right
        // leg throws IllegalArgumentException.
        for (VioletSpiderShapes.Leg l : VioletSpiderShapes.legs()) {
            if (l.right && l.n == n) return l;
        }
        throw new IllegalArgumentException("leg " + n);
    }

    /* ================= arm (claw) chains ================= */

    /** An arm chain = a leg chain on the front pair, given as {@code {yaw, raise, knee, foot}}. */
    static Pose armR(float[] a) {
        // Arm arrays are read at indices 0..3, so each needs at least four entries.
        return legR(1, a[0], a[1], a[2], a[3]);
    }

    static Pose armL(float[] a) {
        return legL(1, a[0], a[1], a[2], a[3]);
    }

    /**
     * Unlike arms(r, l), this adds no ctl1 shift; airborne supplies it through ctl.
     */
    static Pose arms(float[] a) {
        return legs(1, a[0], a[1], a[2], a[3]);
    }

    static Pose arms(float[] r, float[] l) {
        // ctl1 moves 1 px in x before the two arm chains are layered on.
        return ctl(1, 1).with(armR(r)).with(armL(l));
    }

    // {yaw, raise, knee, foot}
    static final float[] ARM_READY      = {-72, 66, 100, 10};
    static final float[] ARM_HIGH       = {-80, 86, 80, 6};
    static final float[] ARM_DOWN       = {-78, 30, 100, 6};
    static final float[] ARM_OUT        = {-14, 62, 84, 8};
    static final float[] ARM_IN         = {-122, 42, 84, 8};
    static final float[] ARM_UP         = {-62, 94, 60, 6};
    static final float[] ARM_CROSS_DOWN = {-106, 32, 98, 6};
    static final float[] ARM_WIDE       = {-30, 88, 64, 6};
    static final float[] ARM_TUCK       = {-55, 75, 135, 30};

    /* ================= body poses ================= */

    /** Standing stance = all bind pose. */
    static final Pose STAND = pose();

    /** Idle breathing: 0 → 30 → 60 ticks, loop. */
    static final Pose BREATHE = pose()
            .p("whole", 0, -0.4f, 0)
            .r("abdomen", 2.5f, 0, 0)
            .r("thorax", 1f, 0, 0)
            .both("palp", -6, 0, 0)
            .both("fang", 4, 0, 4)
            .both("hair", 3, 0, 0);

    /** Body lowered and pitched forward, abdomen counter-tilted. */
    static Pose crouch(float rise) {
        // With rise 2, whole drops 2 px and pitches 1.6°, while the abdomen tilts -1.2°.
        return pose().p("whole", 0, -rise, 0)
                .r("whole", rise * 0.8f, 0, 0)
                .r("abdomen", -rise * 0.6f, 0, 0);
    }

    /** Rearing: the body tilts back by {@code tiltUp} and rises by {@code lift}. */
    static Pose rear(float tiltUp, float lift) {
        // With rear(32, 3.5), whole rises 3.5 px and tilts -32°, the abdomen goes to 22.4° and the
        // head to 9.6°.
        return pose().p("whole", 0, lift, 0)
                .r("whole", -tiltUp, 0, 0)
                .r("abdomen", tiltUp * 0.7f, 0, 0)
                .r("head", tiltUp * 0.3f, 0, 0);
    }

    /** Airborne tuck: rear legs drawn in, front pair in the given arm pose. */
    static Pose airborne(float[] armsCrouch) {
        // Pairs 1–4 shift 1 px at ctl. The arm pose then replaces the pair-1 leg chain.
        return ctl(1, 1, 2, 3, 4)
                .with(arms(armsCrouch))
                .with(legsAt(2, 48, 82, 28))
                .with(legsAt(3, 46, 84, 28))
                .with(legsAt(4, 44, 80, 28));
    }

    /** Spread stance on all four leg pairs. */
    static final Pose SPLAYED = ctl(1, 1, 2, 3, 4)
            .with(legs(1, -46, 22, 40, 10))
            .with(legsAt(2, 24, 44, 12))
            .with(legsAt(3, 24, 44, 12))
            .with(legsAt(4, 22, 44, 12));

    /** Open/shut the fangs, fang tips and palps together. */
    static final Pose FANGS_OPEN = pose().both("fang", -24, 0, 20).both("fang_tip", -20, 0, 0).both("palp", -24, 0, 10);
    static final Pose FANGS_SHUT = pose().both("fang", 16, 0, -6).both("fang_tip", 10, 0, 0).both("palp", 10, 0, 0);

    /** The clip for the given action index, or null when out of range. */
    public static AnimationDefinition clip(int action) {
        // Any index outside 0..29, negatives included, gives null rather than an exception.
        return action >= 0 && action < CLIPS.length ? CLIPS[action] : null;
    }

    /* ================= clip library ================= */

    private static final float[] ZERO = {0, 0, 0};

    /**
     * clip(int) checks against this length, so index 30 onward always yields null.
     */
    private static final AnimationDefinition[] CLIPS = new AnimationDefinition[30];

    static {
        /* 0 — looping breathe */
        CLIPS[0] = clip(60, true, 0, STAND, 30, BREATHE, 60, STAND);

        /* 1 — crouch, rear up into a wide-armed shriek with shakes */
        Pose shriek = rear(32, 3.5f).with(arms(ARM_WIDE)).with(ctl(1, 1)).with(FANGS_OPEN).r("head", -14, 0, 0);
        CLIPS[1] = clip(46, false, 0, STAND, 8, crouch(2), 16, rear(18, 2).with(arms(ARM_READY, ARM_READY)),
                24, rear(28, 3).with(arms(ARM_UP, ARM_UP)).with(FANGS_OPEN),
                30, shriek, 34, shake(shriek, 4), 38, shake(shriek, -4), 42, shake(shriek, 3), 46, STAND);

        /* 2 — alternating arm rakes, rise with arms up, then slam down */
        CLIPS[2] = clip(56, false, 0, STAND,
                8, rear(14, 2).with(arms(ARM_OUT, ARM_READY)).r("thorax", 0, -10, 0),
                12, rear(12, 1.5f).with(arms(ARM_IN, ARM_READY)).r("thorax", 0, 12, 0),
                16, rear(14, 2).with(arms(ARM_READY, ARM_OUT)).r("thorax", 0, 10, 0),
                20, rear(12, 1.5f).with(arms(ARM_READY, ARM_IN)).r("thorax", 0, -12, 0),
                26, rear(24, 3).with(arms(ARM_HIGH, ARM_HIGH)),
                34, rear(30, 3.5f).with(arms(ARM_UP, ARM_UP)).with(FANGS_OPEN),
                37, rear(32, 3.6f).with(arms(ARM_UP, ARM_UP)).with(FANGS_OPEN),
                40, crouch(3).with(arms(ARM_DOWN, ARM_DOWN)).with(FANGS_SHUT),
                46, crouch(2.5f).with(arms(ARM_DOWN, ARM_DOWN)), 56, STAND);

        /* 3 — short rear-up, arms raised */
        CLIPS[3] = clip(12, false, 0, STAND,
                8, rear(30, 3).with(arms(ARM_UP, ARM_UP)),
                12, rear(36, 3.5f).with(arms(ARM_HIGH, ARM_HIGH)).with(FANGS_OPEN));

        /* 4 — airborne tuck with the body pitching through the arc */
        CLIPS[4] = clip(12, false, 0,
                airborne(ARM_HIGH).r("whole", -24, 0, 0),
                5, airborne(ARM_UP).r("whole", 10, 0, 0),
                9, airborne(ARM_CROSS_DOWN).r("whole", 34, 0, 0),
                12, airborne(ARM_CROSS_DOWN).r("whole", 22, 0, 0));

        /* 5 — crouched with crossed arms, held, then back to guard */
        Pose crossed = crouch(3).with(arms(ARM_CROSS_DOWN, ARM_CROSS_DOWN)).with(FANGS_OPEN).r("whole", 8, 0, 0);
        // Equal keys at 0 and 8 hold the crossed pose still for 8 ticks.
        CLIPS[5] = clip(24, false, 0, crossed, 8, crossed,
                16, crouch(1).with(arms(ARM_READY, ARM_READY)), 24, STAND);

        /* 6 — abdomen up and weaving, then a low splayed hold */
        Pose tailUp = pose().r("abdomen", -30, 0, 0).r("whole", 6, 0, 0).p("whole", 0, -1, 0);
        // with() replaces SPLAYED's ctl shift of 1 by 0.6 on all four pairs.
        Pose sweeping = crouch(2.5f).with(pose().r("abdomen", 2, 0, 0))
                .with(SPLAYED.with(ctl(0.6f, 1, 2, 3, 4)));
        CLIPS[6] = clip(46, false, 0, STAND,
                3, tailUp,
                5, tailUp.with(pose().r("abdomen", -32, 10, 4)),
                7, tailUp.with(pose().r("abdomen", -30, -10, -4)),
                9, tailUp.with(pose().r("abdomen", -34, 11, 4)),
                10, tailUp,
                16, crouch(2).with(pose().r("abdomen", -8, 0, 0)).with(SPLAYED.with(ctl(0.5f, 1, 2, 3, 4))),
                21, sweeping, 26, sweeping,
                34, crouch(1).with(pose().r("abdomen", -4, 0, 0)),
                46, STAND);

        /* 7 — stand still */
        CLIPS[7] = clip(14, false, 0, STAND, 14, STAND);

        /* 8 — head-led lunge with arms */
        CLIPS[8] = clip(40, false, 0, STAND,
                8, rear(8, 1).with(arms(ARM_READY, ARM_READY)),
                12, rear(14, 1.5f).with(arms(ARM_READY, ARM_READY)).with(FANGS_OPEN).r("head", -20, 0, 0),
                18, rear(18, 2).with(arms(ARM_UP, ARM_UP)).with(FANGS_OPEN).r("head", -28, 0, 0),
                20, crouch(1.5f).with(arms(ARM_READY, ARM_READY)).with(FANGS_OPEN).r("head", 22, 0, 0).p("whole", 0, -1.5f, -1.5f),
                26, crouch(1).with(arms(ARM_READY, ARM_READY)).with(FANGS_SHUT).r("head", 10, 0, 0),
                40, STAND);

        /* 9 — short head jab */
        CLIPS[9] = clip(36, false, 0, STAND,
                6, rear(10, 1).with(FANGS_OPEN).r("head", -18, 0, 0),
                12, rear(16, 1.5f).with(FANGS_OPEN).r("head", -26, 0, 0),
                16, crouch(1.5f).with(FANGS_OPEN).r("head", 20, 0, 0).p("whole", 0, -1, -1),
                22, crouch(1).with(FANGS_SHUT).r("head", 8, 0, 0),
                36, STAND);

        /* 10 — nose down and sink into the dug pose */
        Pose dug = pose().p("whole", 0, -3, -1).r("whole", 34, 0, 0).r("abdomen", -50, 0, 0).r("head", 24, 0, 0)
                .with(FANGS_OPEN).with(ctl(1, 1)).with(arms(ARM_DOWN, ARM_DOWN));
        // dug is keyed at 10 and 16 and also opens clips 11 and 12, so editing it changes all
        // three.
        CLIPS[10] = clip(16, false, 0, STAND,
                6, crouch(2).r("head", 10, 0, 0),
                10, dug, 16, dug);

        /* 11 — held dug pose with shakes */
        CLIPS[11] = clip(50, false, 0, dug,
                2, dug.with(pose().r("abdomen", -58, 0, 0)),
                4, dug.with(pose().r("abdomen", -44, 0, 0)),
                10, shake(dug, 3), 20, shake(dug, -3), 30, shake(dug, 3), 40, shake(dug, -2), 50, dug);

        /* 12 — rise out of the dug pose, settle */
        CLIPS[12] = clip(18, false, 0, dug,
                4, rear(22, 2.5f).with(FANGS_OPEN).r("head", -16, 0, 0).with(arms(ARM_UP, ARM_UP)),
                10, rear(10, 1).with(arms(ARM_READY, ARM_READY)),
                18, STAND);

        /* 13 — curl up */
        Pose curled = pose().p("whole", 0, 2.5f, 0).r("whole", -10, 0, 0).r("abdomen", 58, 0, 0);
        // curled is also clip 14's first key, so the two stay continuous.
        CLIPS[13] = clip(14, false, 0, STAND, 8, pose().p("whole", 0, 1.5f, 0).r("abdomen", 30, 0, 0), 14, curled);

        /* 14 — curled twitch, back to stand */
        CLIPS[14] = clip(22, false, 0, curled,
                2, curled.with(pose().r("abdomen", 66, 0, 0)),
                6, shake(curled, 3), 12, curled, 22, STAND);

        /* 15 — head jerks on each VOLLEY_AT tick */
        Pose volley = rear(12, 1.5f).with(FANGS_OPEN).with(ctl(1, 1)).with(arms(ARM_READY));
        List<Object> vol = new ArrayList<>(List.of(0, STAND, 6, volley));
        for (int at : VioletSpiderEntity.VOLLEY_AT) {
            // Each VOLLEY_AT tick adds a wind-up key two ticks earlier and a jerk key on the tick.
            // For the times to stay in order, the entries must ascend, each minus 2 must fall
            // after 6, and the last must fall before 34.
            vol.add(at - 2);
            vol.add(volley.with(pose().r("head", -16, 0, 0)));
            vol.add(at);
            // This .p changes the fresh with() result, not volley.
            vol.add(volley.with(pose().r("head", 14, 0, 0)).p("whole", 0, 1, -0.8f));
        }
        vol.add(34);
        vol.add(volley);
        vol.add(40);
        vol.add(STAND);
        CLIPS[15] = clip(40, false, vol.toArray());

        /* 16 — reared with fangs open, two head sweeps, wind-down */
        Pose spraying = rear(22, 2.5f).with(arms(ARM_READY, ARM_READY)).with(FANGS_OPEN).r("head", 6, 0, 0);
        CLIPS[16] = clip(46, false, 0, STAND,
                10, spraying.with(pose().r("head", -12, 0, 0)),
                14, spraying,
                20, spraying.with(pose().r("head", 8, 12, 0)),
                26, spraying.with(pose().r("head", 8, -12, 0)),
                30, spraying,
                36, rear(8, 0.5f).with(FANGS_SHUT).with(arms(ARM_READY, ARM_READY)),
                46, STAND);

        /* 17 — low crouch with palps working, then a one-arm swipe */
        Pose low = crouch(5).with(FANGS_OPEN).both("palp", -40, -20, 0);
        CLIPS[17] = clip(36, false, 0, STAND,
                7, low, 10, low.with(pose().both("palp", -30, 30, 0)),
                14, rear(10, 1).with(arms(ARM_UP, ARM_UP)),
                18, rear(14, 1.5f).with(arms(ARM_HIGH, ARM_UP)).r("thorax", 0, -8, 0),
                20, crouch(1.5f).with(arms(ARM_IN, ARM_READY)).r("thorax", 0, 12, 0),
                26, crouch(1).with(arms(ARM_IN, ARM_READY)).r("thorax", 0, 8, 0),
                36, STAND);

        /* 18 — short recoils, then guard */
        CLIPS[18] = clip(10, false, 0, STAND,
                3, shake(crouch(3), 2), 6, shake(crouch(3), -2), 10, crouch(3).with(arms(ARM_READY, ARM_READY)));

        /* 19 — held guard, fangs open */
        Pose rushing = crouch(2).with(arms(ARM_READY, ARM_READY)).with(FANGS_OPEN).r("whole", 8, 0, 0);
        // rushing is also clip 20's first key.
        CLIPS[19] = clip(16, false, 0, rushing, 16, rushing);

        /* 20 — from guard back to stand */
        CLIPS[20] = clip(16, false, 0, rushing, 6, crouch(3).r("whole", -4, 0, 0), 16, STAND);

        /* 21 — reared with arms up and repeated shakes, ending wide then in guard */
        Pose shining = rear(18, 2).with(arms(ARM_UP, ARM_UP)).with(FANGS_OPEN).r("head", -12, 0, 0);
        // shining is also clip 22's first key.
        CLIPS[21] = clip(44, false, 0, STAND,
                8, shining, 10, shake(shining, 4), 13, shake(shining, -4), 16, shining,
                22, shake(shining, 4), 25, shake(shining, -4), 28, shining,
                34, shake(shining, 4), 37, shake(shining, -4), 40, rear(26, 3).with(arms(ARM_WIDE, ARM_WIDE)).with(FANGS_OPEN).r("head", -20, 0, 0),
                44, rear(16, 1.5f).with(ctl(0.5f, 1)).with(arms(ARM_READY)));

        /* 22 — recoil back and sideways, settle */
        CLIPS[22] = clip(24, false, 0, shining,
                4, pose().p("whole", 0, 0.5f, 2).r("whole", -10, 0, 4).r("head", -16, 10, 0).with(FANGS_OPEN),
                12, crouch(2).r("whole", 6, 0, -2),
                24, STAND);

        /* 23 — pressed flat with legs splayed */
        Pose flat = SPLAYED.with(pose().p("whole", 0, -7, 0).r("whole", 6, 0, 3).r("abdomen", 6, 0, -4)
                .r("head", 12, 0, 0));
        CLIPS[23] = clip(44, false, 0, STAND,
                4, flat, 20, flat.with(pose().r("whole", 6, 0, -2)),
                32, flat,
                38, crouch(3).with(ctl(0.4f, 1, 2, 3, 4)),
                44, STAND);

        /* 24 — arm rakes on the COMBO_HITS ticks, alternating sides, then a rise and a low spray */
        Pose rakeOutR = rear(12, 1.5f).with(arms(ARM_OUT, ARM_READY)).r("thorax", 0, -10, 0);
        Pose rakeInR = rear(10, 1.2f).with(arms(ARM_IN, ARM_READY)).r("thorax", 0, 12, 0);
        Pose comboSpray = crouch(2).with(arms(ARM_DOWN, ARM_DOWN)).with(FANGS_OPEN).r("head", -8, 0, 0);
        // Keys sit 4 or 3 ticks before each COMBO_HITS entry and on it. The array needs at least
        // four ascending entries, with the last below 32, to keep times in order. Mirrored rakes
        // swap arms and also flip the thorax y twist, so -10 becomes 10.
        CLIPS[24] = clip(66, false, 0, STAND,
                VioletSpiderEntity.COMBO_HITS[0] - 4, rakeOutR,
                VioletSpiderEntity.COMBO_HITS[0], rakeInR,
                VioletSpiderEntity.COMBO_HITS[1] - 3, rakeOutR.mirror(),
                VioletSpiderEntity.COMBO_HITS[1], rakeInR.mirror(),
                VioletSpiderEntity.COMBO_HITS[2] - 3, rakeOutR,
                VioletSpiderEntity.COMBO_HITS[2], rakeInR,
                VioletSpiderEntity.COMBO_HITS[3] - 3, rakeOutR.mirror(),
                VioletSpiderEntity.COMBO_HITS[3], rakeInR.mirror(),
                32, rear(26, 3).with(arms(ARM_HIGH, ARM_HIGH)).with(FANGS_OPEN),
                35, rear(30, 3.4f).with(arms(ARM_UP, ARM_UP)).with(FANGS_OPEN),
                37, crouch(3).with(arms(ARM_CROSS_DOWN, ARM_CROSS_DOWN)).with(FANGS_OPEN).r("whole", 8, 0, 0),
                39, comboSpray, 43, comboSpray.with(pose().r("head", -8, 10, 0)),
                47, comboSpray.with(pose().r("head", -8, -10, 0)), 51, comboSpray,
                56, crouch(1).with(FANGS_SHUT).with(arms(ARM_READY, ARM_READY)),
                66, STAND);

        /* 25 — abdomen curled under with shakes, back to stand */
        Pose tailCurl = pose().p("whole", 0, 2.5f, 0).r("whole", -8, 0, 0).r("abdomen", 62, 0, 0);
        CLIPS[25] = clip(42, false, 0, STAND,
                6, pose().p("whole", 0, 1.5f, 0).r("abdomen", 30, 0, 0), 11, tailCurl,
                14, tailCurl.with(pose().r("abdomen", 72, 0, 0)), 18, shake(tailCurl, 2),
                22, shake(tailCurl, -2), 26, tailCurl,
                34, pose().p("whole", 0, 1, 0).r("abdomen", 20, 0, 0), 42, STAND);

        /* 26 — short hop: crouch, airborne, splayed landing */
        CLIPS[26] = clip(10, false, 0, crouch(2.5f).with(arms(ARM_READY, ARM_READY)), 2, airborne(ARM_READY).r("whole", -8, 0, 0),
                6, airborne(ARM_READY).r("whole", 4, 0, 0), 8, crouch(3).with(SPLAYED),
                10, crouch(1).with(arms(ARM_READY, ARM_READY)));

        /* 27 — brief guard */
        Pose ready = crouch(1).with(arms(ARM_READY, ARM_READY));
        // ready is keyed at 4 and 11, so the guard holds for 7 ticks.
        CLIPS[27] = clip(14, false, 0, STAND, 4, ready, 11, ready, 14, STAND);

        /* 28 — guard with head raised */
        CLIPS[28] = clip(24, false, 0, STAND, 4, ready.with(pose().r("head", -6, 0, 0)),
                20, ready.with(pose().r("head", -6, 0, 0)), 24, ready);

        /* 29 — jump from a crouch and land low with arms down */
        CLIPS[29] = clip(14, false, 0, crouch(3).with(arms(ARM_READY, ARM_READY)),
                3, airborne(ARM_HIGH).r("whole", -18, 0, 0),
                7, airborne(ARM_UP),
                11, crouch(3.5f).with(arms(ARM_DOWN, ARM_DOWN)).with(FANGS_OPEN).r("whole", 10, 0, 0),
                14, crouch(2).with(arms(ARM_DOWN, ARM_DOWN)).r("head", 10, 0, 0));
    }

    /** Extra twitch on whole and abdomen layered over a base pose. */
    static Pose shake(Pose base, float whip) {
        // A base with no whole or abdomen rotation counts as zero. With whip 4 over zeros, whole z
        // becomes 1.6, abdomen y 4 and abdomen z -2. Only these two bones are replaced, and other
        // bones pass through.
        float[] w = base.rot.getOrDefault("whole", new float[3]);
        float[] a = base.rot.getOrDefault("abdomen", new float[3]);
        return base.with(pose()
                .r("whole", w[0], w[1], w[2] + whip * 0.4f)
                .r("abdomen", a[0], a[1] + whip, a[2] - whip * 0.5f));
    }

    /** {@code frames} = tick, pose, tick, pose, …; rotations deg / positions px, linear keys. */
    static AnimationDefinition clip(float lengthTicks, boolean loop, Object... frames) {
        // Ticks become seconds at 20 per second, so 46 ticks is 2.3 s. The builder call under the
        // if runs only when loop is true.
        AnimationDefinition.Builder b = AnimationDefinition.Builder.m_232275_(lengthTicks / 20f);
        if (loop) {
            b.m_232274_();
        }
        List<Float> times = new ArrayList<>();
        List<Pose> poses = new ArrayList<>();
        // Frames are read in pairs of tick and pose. An odd length throws
        // ArrayIndexOutOfBoundsException, and a non-Number tick or non-Pose entry throws
        // ClassCastException. Times keep the order written, since nothing sorts them.
        for (int i = 0; i < frames.length; i += 2) {
            times.add(((Number) frames[i]).floatValue() / 20f);
            poses.add((Pose) frames[i + 1]);
        }
        // Union over all poses in first-seen order, so every bone touched in any frame gets one
        // channel.
        Set<String> rotBones = new LinkedHashSet<>();
        Set<String> posBones = new LinkedHashSet<>();
        for (Pose p : poses) {
            rotBones.addAll(p.rot.keySet());
            posBones.addAll(p.pos.keySet());
        }
        for (String bone : rotBones) {
            Keyframe[] kf = new Keyframe[poses.size()];
            for (int i = 0; i < poses.size(); i++) {
                // A bone missing from a pose is keyed to zero at that time. This is why the empty
                // STAND pose returns every animated bone to rest, and why each channel gets
                // exactly one key per pair.
                float[] v = poses.get(i).rot.getOrDefault(bone, ZERO);
                kf[i] = new Keyframe(times.get(i), KeyframeAnimations.m_253186_(v[0], v[1], v[2]), AnimationChannel.Interpolations.f_232230_);
            }
            b.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232251_, kf));
        }
        for (String bone : posBones) {
            Keyframe[] kf = new Keyframe[poses.size()];
            for (int i = 0; i < poses.size(); i++) {
                float[] v = poses.get(i).pos.getOrDefault(bone, ZERO);
                kf[i] = new Keyframe(times.get(i), KeyframeAnimations.m_253126_(v[0], v[1], v[2]), AnimationChannel.Interpolations.f_232230_);
            }
            b.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232250_, kf));
        }
        return b.m_232282_();
    }

    private VioletSpiderAnimations() {}
}
