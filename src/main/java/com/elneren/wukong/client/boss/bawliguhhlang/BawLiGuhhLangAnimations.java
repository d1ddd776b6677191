/*
 * Defines a fixed table of keyframe animation clips for one boss model, built from reusable body
 * poses. A Pose maps bone names to rotation, position and scale triples. Named poses are derived
 * from others with with, mirror and shake, none of which alters its inputs. clip(float, boolean,
 * Object...) turns ordered (tick, pose) pairs into one channel per bone per track, and missing
 * bones fall back to zero or unit values. Static fields initialise top to bottom, so each pose and
 * IDLE_CLIP exist before the static block fills CLIPS, and clip(int) then reads the finished table
 * by action id.
 */
package com.elneren.wukong.client.boss.bawliguhhlang;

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
 * Authored Java keyframe animations for the Bawliguh Hlang boss.
 * <p>
 * Clips are built from {@link AnimationDefinition.Builder} keyframes directly:
 * rotation and position tracks use linear interpolation, scale tracks use
 * Catmull-Rom interpolation.
 * <p>
 * Left-side poses are built from right-side ones with {@code mirror()}, which
 * swaps right/left bones and negates the y/z rotation values.
 */
public final class BawLiGuhhLangAnimations {

    /**
     * Mutable bone-to-triple store; rotate, both, position and scale write into this instance and
     * return it, so they are only chained on fresh pose() results, while shared constants are
     * extended through with.
     */
    static final class Pose {
        /**
         * Insertion-ordered maps, so clip() creates channels in the order bones were first named;
         * a bone absent from a map is treated as rest by clip().
         */
        final Map<String,float[]> rot = new LinkedHashMap<>(), pos = new LinkedHashMap<>(), scale = new LinkedHashMap<>();

        /**
         * A second call for the same bone replaces the whole earlier triple.
         */
        Pose rotate(String b, float pX, float rY, float rZ) { rot.put(b,new float[]{pX,rY,rZ}); return this; }
        /** Sets the rotation of the right and left bone at once; the left one gets y and z negated. */
        Pose both(String b, float pX, float rY, float rZ) {
            // The prefix is added here, so callers pass the bare name: both("arm",-14,0,10) stores
            // right_arm {-14,0,10} and left_arm {-14,0,-10}.
            rot.put("right_"+b, new float[]{pX,rY,rZ});
            rot.put("left_"+b,  new float[]{pX,-rY,-rZ});
            return this;
        }
        Pose position(String b, float x, float y, float z) { pos.put(b,new float[]{x,y,z}); return this; }
        Pose scale(String b, float x, float y, float z) { scale.put(b,new float[]{x,y,z}); return this; }

        /**
         * Each array is cloned so editing the copy's triples cannot reach the source pose; key
         * order is preserved.
         */
        Pose copy() { Pose p = new Pose(); rot.forEach((k,v)->p.rot.put(k,v.clone())); pos.forEach((k,v)->p.pos.put(k,v.clone())); scale.forEach((k,v)->p.scale.put(k,v.clone())); return p; }
        /**
         * Returns a new pose: this one copied, then every entry of o written over it per track,
         * replacing whole triples rather than single axes.
         * CROUCH_DEEP.with(pose().position("whole",0,-2.8f,0.5f)) keeps all CROUCH_DEEP rotations
         * and only changes the whole position.
         */
        Pose with(Pose o) { Pose p = copy(); o.rot.forEach((k,v)->p.rot.put(k,v.clone())); o.pos.forEach((k,v)->p.pos.put(k,v.clone())); o.scale.forEach((k,v)->p.scale.put(k,v.clone())); return p; }
        /**
         * Besides the rotation rule, position negates x and scale is copied unchanged; unprefixed
         * bones keep their names, so body (-10,18,0) in R_SWEEP_WIND becomes (-10,-18,0).
         */
        Pose mirror() {
            Pose p = new Pose();
            rot.forEach((k,v)->p.rot.put(sw(k), new float[]{v[0],-v[1],-v[2]}));
            pos.forEach((k,v)->p.pos.put(sw(k), new float[]{-v[0],v[1],v[2]}));
            scale.forEach((k,v)->p.scale.put(sw(k), v.clone()));
            return p;
        }
        /**
         * Offsets 6 and 5 are the lengths of "right_" and "left_", so right_hand becomes left_hand
         * and back; any other name is returned unchanged.
         */
        private static String sw(String b) { return b.startsWith("right_") ? "left_"+b.substring(6) : b.startsWith("left_") ? "right_"+b.substring(5) : b; }
    }
    /**
     * Returns a new empty pose on each call, so chained builders never share maps.
     */
    static Pose pose() { return new Pose(); }

    /**
     * Defaults passed to getOrDefault in shake and clip; they are only indexed there and never
     * stored in a pose.
     */
    private static final float[] ZERO = {0,0,0}, ONE = {1,1,1};

    // ── reusable poses ─────────────────────
    static final Pose STAND = pose();
    static final Pose CROUCH_DEEP = pose().position("whole",0,-2.5f,0.5f).rotate("body",10,0,0)
            .rotate("chest",4,0,0).rotate("head",-16,0,0)
            .both("arm",-14,0,10).both("forearm",22,0,0)
            .both("hand",-6,0,0).both("thigh",-8,0,0).both("shin",12,0,0).both("foot",-4,0,0);
    static final Pose CROUCH_LOW = pose().position("whole",0,-1.5f,0).rotate("body",6,0,0)
            .rotate("head",-6,0,0).both("arm",-8,0,14).both("forearm",12,0,0)
            .both("thigh",-5,0,0).both("shin",8,0,0);
    /**
     * The first with replaces whole position, body, arm and forearm, and the second only adds jaw;
     * chest, head, hand and legs stay as in CROUCH_DEEP, e.g. right_arm (-28,0,26) and left_arm
     * (-28,0,-26).
     */
    static final Pose LANDING = CROUCH_DEEP.with(pose().position("whole",0,-3,-0.5f).rotate("body",16,0,0)
            .both("arm",-28,0,26).both("forearm",8,0,0)).with(pose().rotate("jaw",10,0,0));
    static final Pose LEAP_UP = pose().position("whole",0,3,0).rotate("whole",-12,0,0)
            .rotate("body",-6,0,0).rotate("head",8,0,0)
            .both("arm",-70,0,6).both("forearm",-10,0,0)
            .both("thigh",70,0,10).both("shin",-120,0,0).both("foot",40,0,0);
    static final Pose LEAP_STRETCH = pose().rotate("whole",8,0,0).rotate("body",-8,0,0)
            .rotate("head",-10,0,0).both("arm",-105,0,14).both("forearm",-8,0,0)
            .both("thigh",105,0,6).both("shin",-140,0,0).both("foot",55,0,0)
            .rotate("jaw",6,0,0);
    static final Pose TUCK_FWD = pose().position("whole",0,1,0).rotate("whole",10,0,0)
            .rotate("head",-12,0,0).both("arm",-45,0,16).both("forearm",-5,0,0)
            .both("thigh",25,0,0).both("shin",-40,0,0).both("foot",15,0,0);
    static final Pose REAR = pose().position("whole",0,7,1).rotate("body",-38,0,0)
            .rotate("chest",-8,0,0).rotate("head",24,0,0)
            .both("arm",-40,0,30).both("forearm",-25,0,0).both("hand",-20,0,0)
            .both("thigh",40,0,0).both("shin",-48,0,0).both("foot",8,0,0);
    /**
     * Extends REAR with spread arms and a throat scale; bones not overridden keep REAR's values.
     */
    static final Pose REAR_WIDE = REAR.with(pose().both("arm",-20,0,95)
            .both("forearm",-8,0,0).both("hand",-10,0,0).scale("throat",1.3f,1.8f,1.3f).rotate("jaw",6,0,0));
    static final Pose SHRIEK_POSE = REAR.with(pose().rotate("head",6,0,0).rotate("jaw",42,0,0)
            .scale("throat",1.6f,2.6f,1.6f).both("arm",-5,0,78).both("forearm",-30,0,0).both("hand",-25,0,0));
    static final Pose SHRIEK_PRE = REAR.with(pose().rotate("head",18,0,0).rotate("jaw",14,0,0)
            .scale("throat",1.4f,2.0f,1.4f));
    static final Pose R_SWEEP_WIND = pose().position("whole",0,1.5f,0.5f).rotate("body",-10,18,0)
            .rotate("chest",-4,22,0).rotate("head",6,-26,0)
            .rotate("right_arm",-45,25,70).rotate("right_forearm",-25,0,0).rotate("right_hand",-30,0,0)
            .rotate("left_arm",-6,0,-6).rotate("right_thigh",8,0,0).rotate("left_thigh",-10,0,0);
    static final Pose R_SWEEP_STRIKE = pose().position("whole",0,0.5f,-1).rotate("body",4,-16,0)
            .rotate("chest",4,-24,0).rotate("head",2,26,0)
            .rotate("right_arm",-88,-40,18).rotate("right_forearm",-10,0,0).rotate("right_hand",-40,0,0)
            .rotate("left_arm",-4,0,-12).rotate("right_thigh",-10,0,0).rotate("left_thigh",8,0,0);
    static final Pose R_SWEEP_FOLLOW = pose().position("whole",0,0.2f,-1).rotate("body",6,-22,0)
            .rotate("chest",6,-30,0).rotate("head",0,30,0)
            .rotate("right_arm",-72,-70,-24).rotate("right_forearm",-20,0,0).rotate("right_hand",-30,0,0)
            .rotate("left_arm",-4,0,-14);
    /**
     * Mirrored copies for the left sweep, e.g. right_arm (-45,25,70) in R_SWEEP_WIND becomes
     * left_arm (-45,-25,-70); whole position x is 0 in all three, so negating it changes nothing.
     */
    static final Pose L_SWEEP_WIND = R_SWEEP_WIND.mirror(), L_SWEEP_STRIKE = R_SWEEP_STRIKE.mirror(),
            L_SWEEP_FOLLOW = R_SWEEP_FOLLOW.mirror();
    static final Pose R_SMASH_UP = pose().position("whole",0,5.5f,1).rotate("body",-30,0,0)
            .rotate("chest",-8,18,0).rotate("head",20,-12,0)
            .rotate("right_arm",-168,10,-8).rotate("right_forearm",-30,0,0).rotate("right_hand",-20,0,0)
            .rotate("left_arm",-30,0,-14).rotate("left_forearm",-20,0,0)
            .both("thigh",30,0,0).both("shin",-36,0,0).both("foot",6,0,0).rotate("jaw",12,0,0);
    static final Pose R_SMASH_DOWN = pose().position("whole",0,-2.5f,-2).rotate("body",22,0,0)
            .rotate("chest",8,-12,0).rotate("head",-18,8,0)
            .rotate("right_arm",-62,0,2).rotate("right_forearm",-12,0,0).rotate("right_hand",10,0,0)
            .rotate("left_arm",-10,0,-16).rotate("left_forearm",10,0,0)
            .both("thigh",-8,0,0).both("shin",12,0,0).rotate("jaw",18,0,0);
    /**
     * right_arm (-168,10,-8) in R_SMASH_UP becomes left_arm (-168,-10,8) here.
     */
    static final Pose L_SMASH_UP = R_SMASH_UP.mirror(), L_SMASH_DOWN = R_SMASH_DOWN.mirror();
    static final Pose FISTS_UP = pose().position("whole",0,3,0.5f).rotate("body",-24,0,0)
            .rotate("chest",-10,0,0).rotate("head",18,0,0)
            .both("arm",-165,0,-14).both("forearm",-35,0,0).both("hand",-40,0,0)
            .both("thigh",50,0,0).both("shin",-70,0,0).both("foot",20,0,0).rotate("jaw",14,0,0);
    static final Pose FISTS_SLAM = pose().position("whole",0,-3,-1.5f).rotate("body",26,0,0)
            .rotate("chest",10,0,0).rotate("head",-22,0,0)
            .both("arm",-68,0,-8).both("forearm",-14,0,0).both("hand",30,0,0)
            .both("thigh",-10,0,0).both("shin",14,0,0).rotate("jaw",16,0,0);
    static final Pose KICK_CROUCH = pose().position("whole",0,-2,-0.5f).rotate("body",18,0,0)
            .rotate("chest",4,12,0).rotate("head",-10,34,0)
            .both("arm",-30,0,14).both("forearm",16,0,0)
            .both("thigh",-12,0,0).both("shin",16,0,0).both("foot",-6,0,0);
    static final Pose KICK_OUT = pose().position("whole",0,-3,-5).rotate("whole",42,0,0)
            .rotate("body",-22,0,0).rotate("chest",-8,0,0).rotate("head",-30,0,0)
            .both("arm",-62,0,34).both("forearm",6,0,0)
            .both("thigh",122,0,6).both("shin",-146,0,0).both("foot",70,0,0);
    static final Pose BELLY_FLAT = pose().position("whole",0,-8,-5).rotate("whole",68,0,0)
            .rotate("body",-26,0,0).rotate("chest",-8,0,0).rotate("head",-40,0,0)
            .both("arm",-78,0,52).both("forearm",10,0,0).both("hand",20,0,0)
            .both("thigh",112,0,10).both("shin",-150,0,0).both("foot",60,0,0);
    /**
     * Keeps BELLY_FLAT's arms and head but raises the whole body and overrides rotation and the
     * three leg bones.
     */
    static final Pose KICK_REARM = BELLY_FLAT.with(pose().position("whole",0,-6.5f,-4).rotate("whole",55,0,0)
            .both("thigh",30,0,0).both("shin",-40,0,0).both("foot",20,0,0));
    static final Pose PUSH_UP = pose().position("whole",0,-4,-2.5f).rotate("whole",30,0,0)
            .rotate("body",-14,0,0).rotate("head",-24,0,0)
            .both("arm",-38,0,22).both("forearm",20,0,0)
            .both("thigh",30,0,0).both("shin",-30,0,0).both("foot",10,0,0);
    static final Pose DIVE = pose().position("whole",0,0,-4).rotate("whole",42,0,0)
            .rotate("body",-14,0,0).rotate("head",-26,0,0)
            .both("arm",-150,0,-18).both("forearm",-10,0,0)
            .both("thigh",80,0,6).both("shin",-100,0,0).both("foot",40,0,0).rotate("jaw",10,0,0);
    static final Pose BELLY_SLIDE = BELLY_FLAT.with(pose().both("arm",-112,0,-10)
            .both("forearm",-8,0,0).both("hand",10,0,0).rotate("head",-46,0,0).rotate("jaw",12,0,0));
    static final Pose AIR_HAND_UP = pose().position("whole",0,2,0).rotate("whole",-14,0,0)
            .rotate("body",-10,0,0).rotate("head",10,0,0)
            .rotate("right_arm",-172,0,-12).rotate("right_forearm",-20,0,0).rotate("right_hand",-30,0,0)
            .rotate("left_arm",-110,0,30).rotate("left_forearm",-20,0,0)
            .both("thigh",60,0,10).both("shin",-70,0,0).both("foot",25,0,0).rotate("jaw",10,0,0);
    /**
     * Same as AIR_HAND_UP except whole pitch (-14 becomes 12), right_arm (-172 becomes -110) and
     * head.
     */
    static final Pose HAND_COMING = AIR_HAND_UP.with(pose().rotate("whole",12,0,0)
            .rotate("right_arm",-110,0,-6).rotate("head",-10,0,0));
    static final Pose LANDING_SLAM = pose().position("whole",0,-3.5f,-1.5f).rotate("body",24,0,0)
            .rotate("chest",8,-8,0).rotate("head",-22,0,0)
            .rotate("right_arm",-66,0,4).rotate("right_forearm",-12,0,0).rotate("right_hand",20,0,0)
            .rotate("left_arm",-40,0,34).rotate("left_forearm",10,0,0)
            .both("thigh",-10,0,0).both("shin",14,0,0).rotate("jaw",18,0,0);
    static final Pose TONGUE_WIND = pose().position("whole",0,2.5f,0).rotate("body",-14,0,0)
            .rotate("chest",-4,0,0).rotate("head",4,0,0).rotate("jaw",22,0,0)
            .scale("throat",1.3f,1.9f,1.3f).both("arm",-10,0,16).both("thigh",16,0,0).both("shin",-18,0,0);
    static final Pose TONGUE_OPEN = pose().position("whole",0,2,0).rotate("body",-8,0,0)
            .rotate("head",6,0,0).rotate("jaw",46,0,0)
            .scale("throat",1.1f,1.2f,1.1f).both("arm",-10,0,18).both("thigh",12,0,0).both("shin",-14,0,0);
    static Pose shake(Pose base, float mag) { // twists chest and head sideways by mag
        // Missing chest or head rotation counts as zero. Chest y gains mag, head y loses 1.4*mag
        // and head z gains 0.6*mag, and the result is merged over base. shake(SHRIEK_POSE,7) gives
        // chest (-8,7,0) from REAR and head (6,-9.8,4.2).
        float[] b = base.rot.getOrDefault("chest", ZERO), h = base.rot.getOrDefault("head", ZERO);
        return base.with(pose().rotate("chest",b[0],b[1]+mag,b[2])
                .rotate("head",h[0],h[1]-mag*1.4f,h[2]+mag*0.6f));
    }
    /**
     * TONGUE_OPEN's jaw (46) and throat scale carry over, since the override does not name them.
     */
    static final Pose TONGUE_UP = TONGUE_OPEN.with(pose().position("whole",0,4,0.5f).rotate("body",-24,0,0)
            .rotate("chest",-8,0,0).rotate("head",-6,0,0).both("thigh",26,0,0).both("shin",-32,0,0));
    static final Pose TONGUE_DOWN = TONGUE_OPEN.with(pose().position("whole",0,-1,-1).rotate("body",16,0,0)
            .rotate("chest",6,0,0).rotate("head",10,0,0).both("arm",-24,0,22).both("thigh",-6,0,0).both("shin",8,0,0));
    static final Pose FLINCH = pose().position("whole",0,0.5f,1.5f).rotate("body",-16,0,0)
            .rotate("chest",-6,0,0).rotate("head",-22,0,0).rotate("jaw",24,0,0)
            .both("arm",-24,0,30).both("forearm",-10,0,0);
    static final Pose FLINCH_B = pose().position("whole",0,0,0.8f).rotate("body",-8,0,0)
            .rotate("head",-10,14,0).rotate("chest",-3,10,0).both("arm",-12,0,20);

    // ── clip builder: takes (tick, pose) pairs; a bone missing from a pose
    // keys to zero rotation/position or unit scale at that frame.
    static AnimationDefinition clip(float len, boolean loop, Object... kf) {
        // The length and every key time are divided by 20, so both use the same scale; a 40-tick
        // clip and a key at tick 12 become 2 and 0.6.
        AnimationDefinition.Builder b = AnimationDefinition.Builder.m_232275_(len/20f);
        // Called only when loop is true.
        if (loop) b.m_232274_();
        // Parallel lists: ts.get(i) is the time of ps.get(i), in the order the pairs were given.
        List<Float> ts = new ArrayList<>(); List<Pose> ps = new ArrayList<>();
        // kf alternates tick and Pose; casting to Number accepts both int and float ticks. An
        // odd-length kf throws ArrayIndexOutOfBoundsException, and a misplaced type throws
        // ClassCastException.
        for (int i=0;i<kf.length;i+=2) { ts.add(((Number)kf[i]).floatValue()/20f); ps.add((Pose)kf[i+1]); }
        // Per-track union of bone names across all poses: a bone gets a track if any pose names it
        // there.
        Set<String> R = new LinkedHashSet<>(), Pp = new LinkedHashSet<>(), S = new LinkedHashSet<>();
        for (Pose p : ps) { R.addAll(p.rot.keySet()); Pp.addAll(p.pos.keySet()); S.addAll(p.scale.keySet()); }
        // Each bone gets a key at every pose time, so arr has one entry per pair.
        for (String bone : R) {
            Keyframe[] arr = new Keyframe[ps.size()];
            // An absent bone keys to zero. In IDLE_CLIP, body is named only at tick 20, so it keys
            // 0, 0, -1.5, 0, 0 at ticks 0, 12, 20, 32, 40.
            for (int i=0;i<ps.size();i++) { float[] v = ps.get(i).rot.getOrDefault(bone, ZERO);
                arr[i] = new Keyframe(ts.get(i), KeyframeAnimations.m_253186_(v[0],v[1],v[2]), AnimationChannel.Interpolations.f_232230_); }
            // The same bone name can receive up to three channels, one from each of the three
            // loops.
            b.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232251_, arr));
        }
        for (String bone : Pp) {
            Keyframe[] arr = new Keyframe[ps.size()];
            for (int i=0;i<ps.size();i++) { float[] v = ps.get(i).pos.getOrDefault(bone, ZERO);
                arr[i] = new Keyframe(ts.get(i), KeyframeAnimations.m_253126_(v[0],v[1],v[2]), AnimationChannel.Interpolations.f_232230_); }
            b.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232250_, arr));
        }
        for (String bone : S) {
            Keyframe[] arr = new Keyframe[ps.size()];
            // Absent scale defaults to ONE rather than ZERO, so the bone keeps its size. In
            // IDLE_CLIP the throat keys 1 at ticks 0 and 40 from STAND and swells to
            // (1.15,1.45,1.15) at tick 12.
            for (int i=0;i<ps.size();i++) { float[] v = ps.get(i).scale.getOrDefault(bone, ONE);
                // Scale keys use a different interpolation constant from the rotation and position
                // loops.
                arr[i] = new Keyframe(ts.get(i), KeyframeAnimations.m_253004_(v[0],v[1],v[2]), AnimationChannel.Interpolations.f_232229_); }
            b.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232252_, arr));
        }
        // Each call builds a new definition; the static fields below are built once at class load.
        return b.m_232282_();
    }

    // ── IDLE — small breathing loop: throat swells, body bobs slightly.
    static final AnimationDefinition IDLE_CLIP = clip(40, true,
        0, STAND,
        12, pose().scale("throat",1.15f,1.45f,1.15f),
        20, pose().position("whole",0,0.35f,0).rotate("body",-1.5f,0,0).rotate("head",1.5f,0,0).scale("throat",1,1,1),
        32, pose().scale("throat",1.12f,1.35f,1.12f),
        40, STAND);
    // CRAWL walk cycle: arms and thighs alternate, body sways and bobs.
    public static final AnimationDefinition CRAWL = clip(20, true,
        0, pose().rotate("right_arm",-20,0,0).rotate("left_arm",14,0,0).rotate("right_thigh",14,0,0).rotate("left_thigh",-12,0,0).rotate("body",0,5,2).rotate("head",0,-5,-2),
        5, pose().position("whole",0,0.9f,0).rotate("left_forearm",-14,0,0).rotate("right_shin",-10,0,0),
        10, pose().rotate("left_arm",-20,0,0).rotate("right_arm",14,0,0).rotate("left_thigh",14,0,0).rotate("right_thigh",-12,0,0).rotate("body",0,-5,-2).rotate("head",0,5,2),
        15, pose().position("whole",0,0.9f,0).rotate("right_forearm",-14,0,0).rotate("left_shin",-10,0,0),
        20, pose().rotate("right_arm",-20,0,0).rotate("left_arm",14,0,0).rotate("right_thigh",14,0,0).rotate("left_thigh",-12,0,0).rotate("body",0,5,2).rotate("head",0,-5,-2));

    // 23 action clips, indexed by action id.
    private static final AnimationDefinition[] CLIPS = new AnimationDefinition[23];
    static {
        // The index is the action id read by clip(int); IDLE_CLIP is already set because it is
        // declared above this block.
        CLIPS[0] = IDLE_CLIP;
        // pounce: coil -> leap -> tuck -> landing
        CLIPS[1] = clip(12,false, 0,STAND, 9,CROUCH_DEEP, 12, CROUCH_DEEP.with(pose().position("whole",0,-2.8f,0.5f)));
        // Has no STAND key: it starts at LEAP_UP and ends at LANDING, which is also the first key
        // of CLIPS[3].
        CLIPS[2] = clip(16,false, 0,LEAP_UP, 5,LEAP_STRETCH, 12,TUCK_FWD, 16,LANDING);
        // shriek: rear up, jaw wide, head shakes side to side, then settle
        CLIPS[3] = clip(46,false, 0,LANDING, 5,CROUCH_LOW, 11,SHRIEK_PRE, 14,SHRIEK_POSE,
                17, shake(SHRIEK_POSE,7), 21, shake(SHRIEK_POSE,-7), 25, shake(SHRIEK_POSE,6),
                29, shake(SHRIEK_POSE,-4), 33, SHRIEK_PRE, 39,CROUCH_LOW, 46,STAND);
        // right arm sweep
        CLIPS[4] = clip(36,false, 0,STAND, 10,R_SWEEP_WIND, 14,R_SWEEP_STRIKE, 18,R_SWEEP_FOLLOW,
                28,STAND, 36,STAND);
        // Both smash clips share one 46-tick timing; slot 5 uses the right-arm poses and slot 6
        // their mirrors.
        CLIPS[5] = smash(R_SMASH_UP,R_SMASH_DOWN);
        CLIPS[6] = smash(L_SMASH_UP,L_SMASH_DOWN);
        // combo: sweep right, sweep left, then raise both fists and slam
        CLIPS[7] = clip(80,false, 0,STAND, 9,R_SWEEP_WIND, 12,R_SWEEP_STRIKE, 15,R_SWEEP_FOLLOW,
                21,L_SWEEP_WIND, 24,L_SWEEP_STRIKE, 27,L_SWEEP_FOLLOW,
                31,CROUCH_DEEP, 35,FISTS_UP, 39,FISTS_UP.with(pose().rotate("body",-14,0,0)),
                42,FISTS_SLAM, 54,FISTS_SLAM.with(pose().position("whole",0,-3.4f,-1.5f)),
                66,CROUCH_LOW, 80,STAND);
        // kick out, then fall flat on the belly; stays prone after
        CLIPS[8] = clip(28,false, 0,STAND, 9,KICK_CROUCH, 12,KICK_OUT, 16,BELLY_FLAT, 28,BELLY_FLAT.with(pose().rotate("head",-46,0,0)));
        // kick again from prone: re-arm legs -> kick -> back onto the belly
        CLIPS[9] = clip(30,false, 0, BELLY_FLAT.with(pose().rotate("head",-46,0,0)),
                5,KICK_REARM, 8,KICK_OUT, 12,BELLY_FLAT, 30,BELLY_FLAT.with(pose().rotate("head",-46,0,0)));
        // Starts from the prone pose that CLIPS[8] and CLIPS[9] end on (BELLY_FLAT with head -46),
        // so either can hand over to this clip, then rises to STAND by tick 26.
        CLIPS[10] = clip(26,false, 0, BELLY_FLAT.with(pose().rotate("head",-46,0,0)),
                8,PUSH_UP, 16,CROUCH_LOW, 26,STAND);
        // Short hop: LEAP_UP with whole position lowered from (0,3,0) to (0,1,0) at tick 6, then
        // back to STAND at 14.
        CLIPS[11] = clip(14,false, 0,STAND, 3,CROUCH_DEEP, 6,LEAP_UP.with(pose().position("whole",0,1,0)), 10,CROUCH_LOW, 14,STAND);
        // Ends crouched without returning to STAND; arms become right (6,0,20) and left (6,0,-20),
        // and whole y sinks from -3.2 to -3.4 over the last four ticks.
        CLIPS[12] = clip(14,false, 0,STAND, 10,CROUCH_DEEP.with(pose().both("arm",6,0,20).position("whole",0,-3.2f,0.8f)),
                14,CROUCH_DEEP.with(pose().both("arm",6,0,20).position("whole",0,-3.4f,0.8f)));
        // leap with the right hand raised, bring it down and slam on landing
        CLIPS[13] = clip(20,false, 0,LEAP_UP, 6,AIR_HAND_UP, 14,AIR_HAND_UP.with(pose().rotate("whole",-4,0,0)),
                18,HAND_COMING, 20,LANDING_SLAM);
        // Starts at LANDING_SLAM, the last key of CLIPS[13]; whole y dips to -4.2 at tick 4, eases
        // to -4 by tick 22, then recovers to STAND at 36.
        CLIPS[14] = clip(36,false, 0,LANDING_SLAM, 4,LANDING_SLAM.with(pose().position("whole",0,-4.2f,-1.5f)),
                22,LANDING_SLAM.with(pose().position("whole",0,-4f,-1.5f)), 30,CROUCH_LOW, 36,STAND);
        // tongue attack: wind up, open the mouth and hold, rise, lower, close
        CLIPS[15] = clip(80,false, 0,STAND, 8,TONGUE_WIND, 12,TONGUE_OPEN,
                41,TONGUE_OPEN,
                47,TONGUE_UP, 50,TONGUE_UP, 54,TONGUE_DOWN, 60,TONGUE_DOWN,
                68,TONGUE_WIND.with(pose().rotate("jaw",12,0,0)), 80,STAND);
        // rear up: ends in the reared pose
        CLIPS[16] = clip(18,false, 0,STAND, 8,REAR, 14,REAR_WIDE, 18,REAR_WIDE.with(pose().rotate("body",-30,0,0)));
        // dive from the reared pose into a belly slide
        CLIPS[17] = clip(16,false, 0, REAR_WIDE.with(pose().rotate("body",-30,0,0)), 3,DIVE, 6,BELLY_SLIDE, 16,BELLY_SLIDE);
        // Recovers from BELLY_SLIDE, which CLIPS[17] ends holding, through the same poses as
        // CLIPS[21] but over 30 ticks with keys at 10, 18 and 24 instead of 8, 16 and 22.
        CLIPS[18] = clip(30,false, 0,BELLY_SLIDE, 10,BELLY_FLAT, 18,PUSH_UP, 24,CROUCH_LOW, 30,STAND);
        // Eight-tick crouch that reaches CROUCH_DEEP at tick 6 and holds it to the end.
        CLIPS[19] = clip(8,false, 0,STAND, 6,CROUCH_DEEP, 8,CROUCH_DEEP);
        // belly flop: leap stretch -> dive -> belly slide
        CLIPS[20] = clip(14,false, 0,LEAP_UP, 5,LEAP_STRETCH, 11,DIVE, 14,BELLY_SLIDE);
        // get up from the slide: belly -> push up -> stand
        CLIPS[21] = clip(28,false, 0, BELLY_SLIDE, 8,BELLY_FLAT, 16,PUSH_UP, 22,CROUCH_LOW, 28,STAND);
        // flinch: two jerks, then back to stance
        CLIPS[22] = clip(22,false, 0,STAND, 3,FLINCH, 9,FLINCH_B, 15,pose().rotate("body",6,0,0).rotate("head",-4,0,0), 22,STAND);
    }

    /**
     * Keys: STAND, REAR with jaw 8 at tick 8, up at 15, down at 18 (a three-tick strike), down
     * sunk to whole (0,-2.8,-2) at 28, CROUCH_LOW at 38, STAND at 46. The whole x in that override
     * is 0, so the same override fits the mirrored left poses.
     */
    private static AnimationDefinition smash(Pose up, Pose down) {
        return clip(46,false, 0,STAND, 8,REAR.with(pose().rotate("jaw",8,0,0)),
                15,up, 18,down, 28,down.with(pose().position("whole",0,-2.8f,-2)), 38,CROUCH_LOW, 46,STAND);
    }

    /**
     * A single int argument selects this overload rather than the builder above. It returns the
     * shared instance built at class load, the same object on each call.
     */
    public static AnimationDefinition clip(int action) {
        // Slots 0 to 22 are all filled in the static block, so only ids outside that range, such
        // as -1 or 23, give null.
        return (action >= 0 && action < CLIPS.length) ? CLIPS[action] : null;
    }

    /**
     * Holds only static members, so no instance is ever created.
     */
    private BawLiGuhhLangAnimations() {}
}
