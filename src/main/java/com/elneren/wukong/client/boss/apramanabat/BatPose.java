/*
 * Describes bat bone poses as two maps from bone name to an x/y/z triple, one for rotation and one
 * for position, and turns sequences of such poses into keyframe clips. Chainable setters write
 * into the maps, with wing and leg helpers mirroring Y and Z for the left side through a ±1
 * multiplier. The leg and spread helpers each overwrite one component of the existing thigh
 * triple, so either order keeps both values. The copy and with methods return new poses with
 * cloned arrays, and clip samples every touched bone at every frame.
 */
package com.elneren.wukong.client.boss.apramanabat;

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

/** Small declarative DSL for bone poses and keyframe clips. */
final class BatPose {
    /** Per-finger fan twist in degrees. */
    static final float FAN = 28.07f;

    /**
     * Keyed by bone name in insertion order; each value is a three-element array, and a later put
     * for the same bone replaces the whole triple.
     */
    final Map<String, float[]> rot = new LinkedHashMap<>();
    final Map<String, float[]> pos = new LinkedHashMap<>();

    static BatPose pose() {
        return new BatPose();
    }

    BatPose r(String bone, float x, float y, float z) {
        rot.put(bone, new float[]{x, y, z});
        return this;
    }

    BatPose p(String bone, float x, float y, float z) {
        pos.put(bone, new float[]{x, y, z});
        return this;
    }

    /** Both wings, mirrored; each finger's twist grows linearly with its index. */
    BatPose wings(float armX, float armY, float armZ, float foreX, float foreY, float foreZ, float handX, float fan,
            float curl) {
        wing("right", armX, armY, armZ, foreX, foreY, foreZ, handX, fan, curl);
        return wing("left", armX, armY, armZ, foreX, foreY, foreZ, handX, fan, curl);
    }

    /** Single wing without hand roll. */
    BatPose wing(String side, float armX, float armY, float armZ, float foreX, float foreY, float foreZ, float handX,
            float fan, float curl) {
        return wing(side, armX, armY, armZ, foreX, foreY, foreZ, handX, 0, fan, curl);
    }

    /** Like {@link #wings} but with a mirrored hand roll. */
    BatPose wings(float armX, float armY, float armZ, float foreX, float foreY, float foreZ, float handX, float handZ,
            float fan, float curl) {
        wing("right", armX, armY, armZ, foreX, foreY, foreZ, handX, handZ, fan, curl);
        return wing("left", armX, armY, armZ, foreX, foreY, foreZ, handX, handZ, fan, curl);
    }

    /** Single wing; Y and Z rotations are mirrored for the left side. */
    BatPose wing(String side, float armX, float armY, float armZ, float foreX, float foreY, float foreZ, float handX,
            float handZ, float fan, float curl) {
        // The multiplier is 1 for "right" and -1 for any other side string, so any other name is
        // treated like the left.
        float m = side.equals("right") ? 1 : -1;
        r(side + "_arm", armX, armY * m, armZ * m);
        r(side + "_forearm", foreX, foreY * m, foreZ * m);
        r(side + "_hand", handX, 0, handZ * m);
        for (int i = 0; i < 3; i++) {
            // Finger 0 never spreads; with fan 2, finger 2 on the right gets (2-1)*-28.07*2 =
            // -56.14 and on the left +56.14, while fan 1 leaves every finger flat.
            float spread = (fan - 1) * -FAN * i * m;
            r(side + "_finger" + i, curl, 0, spread);
        }
        return this;
    }

    /** Pitches of all leg segments on both sides. */
    BatPose legs(float hip, float knee, float ankle, float foot) {
        return leg("right", hip, knee, ankle, foot).leg("left", hip, knee, ankle, foot);
    }

    /** One leg's segment pitches; the thigh keeps its existing Y and Z rotation. */
    BatPose leg(String s, float thigh, float knee, float ankle, float foot) {
        // The clone keeps the shared ZERO default from being written when the thigh has no
        // rotation yet.
        float[] th = rot.getOrDefault(s + "_thigh", ZERO).clone();
        th[0] = thigh;
        rot.put(s + "_thigh", th);
        r(s + "_shin", knee, 0, 0);
        r(s + "_ankle", ankle, 0, 0);
        r(s + "_foot", foot, 0, 0);
        return this;
    }

    /** Mirrored sideways thigh splay, keeping the thighs' other rotations. */
    BatPose spread(float deg) {
        for (String s : new String[]{"right", "left"}) {
            float m = s.equals("right") ? 1 : -1;
            // Only the Z component changes, so a thigh pitch set earlier by leg survives, and the
            // clone protects ZERO.
            float[] th = rot.getOrDefault(s + "_thigh", ZERO).clone();
            th[2] = deg * m;
            rot.put(s + "_thigh", th);
        }
        return this;
    }

    /** Claw curl: toes bend at 0.6x the talon angle. */
    BatPose talons(float deg) {
        for (String s : new String[]{"right", "left"})
            for (int i = 0; i < 3; i++) {
                // A talon angle of 50 curls each toe by 30.
                r(s + "_toe" + i, deg * 0.6f, 0, 0);
                r(s + "_talon" + i, deg, 0, 0);
            }
        return this;
    }

    BatPose copy() {
        BatPose b = new BatPose();
        rot.forEach((k, v) -> b.rot.put(k, v.clone()));
        pos.forEach((k, v) -> b.pos.put(k, v.clone()));
        return b;
    }

    /** Overlay another pose's channels on this one's bones/channels. */
    BatPose with(BatPose o) {
        // Overlay is per bone, not per component: a bone present in o replaces this pose's whole
        // triple, and neither input pose is modified.
        BatPose b = copy();
        o.rot.forEach((k, v) -> b.rot.put(k, v.clone()));
        o.pos.forEach((k, v) -> b.pos.put(k, v.clone()));
        return b;
    }

    /** Clip from {@code ticks, pose, ticks, pose, ...}; length is given in ticks. */
    static AnimationDefinition clip(float lengthTicks, boolean looping, Object... frames) {
        AnimationDefinition.Builder b = AnimationDefinition.Builder.m_232275_(lengthTicks / 20f);
        if (looping) b.m_232274_();
        List<Float> times = new ArrayList<>();
        List<Map<String, float[]>> rots = new ArrayList<>();
        List<Map<String, float[]>> poss = new ArrayList<>();
        // Arguments must alternate Number then BatPose; an odd count throws
        // ArrayIndexOutOfBoundsException and wrong types throw ClassCastException. Ticks become
        // seconds at 20 per second, so tick 10 becomes 0.5.
        for (int i = 0; i < frames.length; i += 2) {
            times.add(((Number) frames[i]).floatValue() / 20f);
            BatPose p = (BatPose) frames[i + 1];
            // The maps are held by reference, not copied; they are read only within this call.
            rots.add(p.rot);
            poss.add(p.pos);
        }
        Set<String> rBones = new LinkedHashSet<>(), pBones = new LinkedHashSet<>();
        for (int i = 0; i < rots.size(); i++) {
            rBones.addAll(rots.get(i).keySet());
            pBones.addAll(poss.get(i).keySet());
        }
        for (String bone : rBones) {
            Keyframe[] ks = new Keyframe[rots.size()];
            for (int i = 0; i < rots.size(); i++) {
                // A bone absent from a frame is keyed at zero there, so a bone posed in only some
                // frames returns to zero in the others rather than holding its value.
                float[] v = rots.get(i).getOrDefault(bone, ZERO);
                ks[i] = new Keyframe(times.get(i), KeyframeAnimations.m_253186_(v[0], v[1], v[2]),
                        AnimationChannel.Interpolations.f_232230_);
            }
            b.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232251_, ks));
        }
        for (String bone : pBones) {
            Keyframe[] ks = new Keyframe[poss.size()];
            for (int i = 0; i < poss.size(); i++) {
                float[] v = poss.get(i).getOrDefault(bone, ZERO);
                ks[i] = new Keyframe(times.get(i), KeyframeAnimations.m_253126_(v[0], v[1], v[2]),
                        AnimationChannel.Interpolations.f_232230_);
            }
            // Position maps use a different channel target and value helper from rotation maps;
            // each bone still gets one keyframe per frame.
            b.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232250_, ks));
        }
        return b.m_232282_();
    }

    /**
     * Shared default triple; every caller clones it before writing, so it stays zero.
     */
    private static final float[] ZERO = {0, 0, 0};
}
