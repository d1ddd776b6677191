/*
 * Builds keyframed boss poses and turns a sequence of them into an animation clip. Poses are
 * assembled with chained setters that return this, while copy, with and shake return new poses, so
 * one base pose can feed many frames unchanged. Arm and blade aims are kept apart from the plain
 * rotation map and are only turned into parent-relative rotations by resolved(), which subtracts
 * the accumulated pitch of the torso, arm and forearm chain. clip() resolves each frame, collects
 * the union of bones, and emits one rotation and one position channel per bone, with a keyframe in
 * every frame.
 */
package com.elneren.wukong.client.boss.nonable;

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
 * Keyframe pose builder.
 *
 * Body keys ("body"/"chest"/"head"/"whole") are stored directly as local rotations.
 *
 * Arm keys ("rAim"/"lAim") hold ABSOLUTE aim — [upper-arm rx, ry, rz, forearm rx] in
 * degrees. When resolved, every child (arm, forearm, each blade) gets
 * (absolute − parent pitch − rest offset) as its local rotation.
 *
 * Blade keys ("aBlade"/"bBlade") hold absolute blade angles relative to the owning forearm.
 */
final class NAPose {
    // Rest pitch in degrees of the torso chain and of the arm, forearm and blade joints.
    static final float TORSO = 8.021409F;
    static final float ARM = 0f, FORE = -14.323945F, BLADE = 90f;

    /**
     * Insertion-ordered, so channels are added in the order bones were first set; the setters
     * replace values with new arrays rather than editing them.
     */
    final Map<String, float[]> rot = new LinkedHashMap<>();   // [rx,ry,rz]
    /**
     * Translations per bone; at() writes the "whole" entry here, and clip() turns this map into
     * position channels.
     */
    final Map<String, float[]> pos = new LinkedHashMap<>();
    /**
     * Null until rArm/lArm is called; while null, resolved() leaves that arm with whatever r()
     * stored.
     */
    private float[] rAim, lAim;     // {armRx, armRy, armRz, foreRx}
    private float[] aBlade, bBlade; // {bladeRx, bladeRy}

    static NAPose pose() {
        return new NAPose();
    }

    NAPose r(String bone, float rx, float ry, float rz) {
        rot.put(bone, new float[]{rx, ry, rz});
        return this;
    }

    NAPose p(String bone, float x, float y, float z) {
        pos.put(bone, new float[]{x, y, z});
        return this;
    }

    NAPose at(float x, float y, float z) {
        return p("whole", x, y, z);
    }

    /**
     * Twist is split 35% to the body and 65% to the chest, so torsoTw 20 gives body ry 7 and chest
     * ry 13; all three rolls are reset to 0.
     */
    NAPose torso(float body, float chest, float torsoTw, float head, float headTw) {
        rot.put("body", new float[]{body, torsoTw * 0.35f, 0f});
        rot.put("chest", new float[]{chest, torsoTw * 0.65f, 0f});
        rot.put("head", new float[]{head, headTw, 0f});
        return this;
    }

    NAPose rArm(float rx, float ry, float rz, float foreRx) {
        rAim = new float[]{rx, ry, rz, foreRx};
        return this;
    }

    NAPose lArm(float rx, float ry, float rz, float foreRx) {
        lAim = new float[]{rx, ry, rz, foreRx};
        return this;
    }

    NAPose bladeA(float rx, float ry) {
        aBlade = new float[]{rx, ry};
        return this;
    }

    NAPose bladeB(float rx, float ry) {
        bBlade = new float[]{rx, ry};
        return this;
    }

    /** Sets thigh, shin and foot pitch for both legs. */
    NAPose legs(float hipR, float kneeR, float ankleR, float hipL, float kneeL, float ankleL) {
        // Puts fresh arrays with ry and rz at 0, so calling this after wide() erases the spread;
        // call wide() afterwards.
        rot.put("right_thigh", new float[]{hipR, 0f, 0f});
        rot.put("right_shin", new float[]{kneeR, 0f, 0f});
        rot.put("right_foot", new float[]{ankleR, 0f, 0f});
        rot.put("left_thigh", new float[]{hipL, 0f, 0f});
        rot.put("left_shin", new float[]{kneeL, 0f, 0f});
        rot.put("left_foot", new float[]{ankleL, 0f, 0f});
        return this;
    }

    /** Wide-legged shaping: hips spread + ankles counter-spread. */
    NAPose wide(float deg) {
        // Clones the existing arrays (or ZERO), so the pitch set by legs() survives and the shared
        // ZERO is never written; with deg 10 the right thigh rolls 10 and the left -10, while the
        // feet roll -10 and 10 to counter it.
        float[] ht = rot.getOrDefault("right_thigh", ZERO).clone();
        float[] lt = rot.getOrDefault("left_thigh", ZERO).clone();
        ht[2] = deg;
        lt[2] = -deg;
        rot.put("right_thigh", ht);
        rot.put("left_thigh", lt);
        float[] fa = rot.getOrDefault("right_foot", ZERO).clone();
        float[] fb = rot.getOrDefault("left_foot", ZERO).clone();
        fa[2] = -deg;
        fb[2] = deg;
        rot.put("right_foot", fa);
        rot.put("left_foot", fb);
        return this;
    }

    NAPose copy() {
        NAPose q = new NAPose();
        // Deep copy: every array is cloned, so edits through either pose's maps never reach the
        // other.
        rot.forEach((k, v) -> q.rot.put(k, v.clone()));
        pos.forEach((k, v) -> q.pos.put(k, v.clone()));
        q.rAim = rAim == null ? null : rAim.clone();
        q.lAim = lAim == null ? null : lAim.clone();
        q.aBlade = aBlade == null ? null : aBlade.clone();
        q.bBlade = bBlade == null ? null : bBlade.clone();
        return q;
    }

    NAPose with(NAPose o) {
        // o's entries win key by key; any aim or blade that o left null keeps this pose's value.
        NAPose q = copy();
        o.rot.forEach((k, v) -> q.rot.put(k, v.clone()));
        o.pos.forEach((k, v) -> q.pos.put(k, v.clone()));
        if (o.rAim != null) q.rAim = o.rAim.clone();
        if (o.lAim != null) q.lAim = o.lAim.clone();
        if (o.aBlade != null) q.aBlade = o.aBlade.clone();
        if (o.bBlade != null) q.bBlade = o.bBlade.clone();
        return q;
    }

    /** Chest twist + head shake on a copy of this pose. */
    NAPose shake(float mag) {
        // Reads from this pose and writes only to the copy, leaving this one unchanged; mag 4 adds
        // 4 to chest ry, subtracts 5.6 from head ry and adds 2 to head rz.
        float[] ch = rot.getOrDefault("chest", ZERO);
        float[] hd = rot.getOrDefault("head", ZERO);
        NAPose q = copy();
        q.rot.put("chest", new float[]{ch[0], ch[1] + mag, ch[2]});
        q.rot.put("head", new float[]{hd[0], hd[1] - mag * 1.4f, hd[2] + mag * 0.5f});
        return q;
    }

    /** Resolve absolute keys into the parented rx map actually stored in the clip. */
    Map<String, float[]> resolved() {
        // Starts from the plain rotations; the arm, forearm and blade entries below replace any
        // same-named r() values.
        Map<String, float[]> out = new LinkedHashMap<>(rot);
        // Absolute pitch of the arms' parent: the rest torso pitch plus the whole, body and chest
        // rx, e.g. 8.021409 when those three are 0.
        float bodyWorld = TORSO + rot.getOrDefault("whole", ZERO)[0]
                + rot.getOrDefault("body", ZERO)[0] + rot.getOrDefault("chest", ZERO)[0];
        // Default forearm pitch for a blade whose arm has no aim: with bodyWorld 8.021409 this is
        // -6.302536.
        float rPar = bodyWorld + ARM + FORE;
        float lPar = rPar;
        if (rAim != null) {
            float[] a = rAim;
            // The upper arm keeps yaw and roll as given, and only its pitch is made
            // parent-relative: with bodyWorld 8.021409 and aim rx -40, the local rx is -48.021409.
            out.put("right_arm", new float[]{a[0] - bodyWorld - ARM, a[1], a[2]});
            // Forearm local = forearm aim minus arm aim minus its rest: an aim of -90 under arm
            // -40 gives -90 + 40 + 14.323945 = -35.676055.
            out.put("right_forearm", new float[]{a[3] - a[0] - FORE, 0, 0});
            // The blade's parent pitch becomes the forearm's absolute aim.
            rPar = a[3];
        }
        if (lAim != null) {
            float[] a = lAim;
            out.put("left_arm", new float[]{a[0] - bodyWorld - ARM, a[1], a[2]});
            out.put("left_forearm", new float[]{a[3] - a[0] - FORE, 0, 0});
            lPar = a[3];
        }
        // Continuing the example, aBlade rx 30 under rPar -90 stores 30 + 90 - 90 = 30.
        if (aBlade != null) out.put("blade_a", new float[]{aBlade[0] - rPar - BLADE, aBlade[1], 0});
        if (bBlade != null) out.put("blade_b_split", new float[]{bBlade[0] - lPar - BLADE, bBlade[1], 0});
        return out;
    }

    /** Builds an AnimationDefinition from alternating (tick, pose) pairs. */
    static AnimationDefinition clip(float gapTicks, boolean loop, Object... frames) {
        // gapTicks is converted to seconds at 20 ticks per second before it reaches the builder.
        AnimationDefinition.Builder b = AnimationDefinition.Builder.m_232275_(gapTicks / 20f);
        // Called only for looping clips.
        if (loop) b.m_232274_();
        List<Float> times = new ArrayList<>();
        List<Map<String, float[]>> rots = new ArrayList<>();
        List<Map<String, float[]>> poss = new ArrayList<>();
        // Frames must alternate a Number tick and an NAPose; an odd count throws
        // ArrayIndexOutOfBoundsException at frames[i + 1], and a wrong type throws
        // ClassCastException. Tick 10 becomes 0.5 seconds.
        for (int i = 0; i < frames.length; i += 2) {
            times.add(((Number) frames[i]).floatValue() / 20f);
            NAPose f = (NAPose) frames[i + 1];
            rots.add(f.resolved());
            // Stored by reference, so the pose's pos map is read as it stands when the channels
            // are built below.
            poss.add(f.pos);
        }
        // Union of bones over all frames, so every bone gets a channel even if only one frame sets
        // it.
        Set<String> rb = new LinkedHashSet<>(), pb = new LinkedHashSet<>();
        for (int i = 0; i < rots.size(); i++) {
            rb.addAll(rots.get(i).keySet());
            pb.addAll(poss.get(i).keySet());
        }
        for (String bone : rb) {
            Keyframe[] kf = new Keyframe[rots.size()];
            for (int i = 0; i < rots.size(); i++) {
                // A bone missing from a frame is keyed to 0,0,0 there rather than holding its
                // previous value: if head appears only in the second of two frames, its first
                // keyframe is zero.
                float[] v = rots.get(i).getOrDefault(bone, ZERO);
                kf[i] = new Keyframe(times.get(i), KeyframeAnimations.m_253186_(v[0], v[1], v[2]),
                        AnimationChannel.Interpolations.f_232230_);
            }
            // Every channel has one keyframe per frame, all at the same times.
            b.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232251_, kf));
        }
        for (String bone : pb) {
            Keyframe[] kf = new Keyframe[poss.size()];
            for (int i = 0; i < poss.size(); i++) {
                float[] v = poss.get(i).getOrDefault(bone, ZERO);
                kf[i] = new Keyframe(times.get(i), KeyframeAnimations.m_253126_(v[0], v[1], v[2]),
                        AnimationChannel.Interpolations.f_232230_);
            }
            b.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232250_, kf));
        }
        return b.m_232282_();
    }

    /**
     * Shared default returned by getOrDefault; it must never be written, which is why wide()
     * clones it.
     */
    private static final float[] ZERO = new float[3];
}
