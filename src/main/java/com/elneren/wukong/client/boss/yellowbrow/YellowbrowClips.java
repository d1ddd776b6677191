/*
 * Builds all of the boss's animations once, when the class loads, and serves them by action id.
 * Small pose helpers apply joint rotations to the readied stance S and to each other's results.
 * The static block then runs five groups of put(...) calls, each turning a keyframed Clip into an
 * AnimationDefinition stored in the 30-slot CLIPS table, and finally builds the looping WALK
 * cycle. CLIPS is the only table that changes, and it is written only from code reached from the
 * static block; clip(...) just reads it by index. Java runs static initialisers in textual order,
 * so CLIPS and S must stay declared above the static block.
 */
package com.elneren.wukong.client.boss.yellowbrow;

import com.elneren.wukong.boss.yellowbrow.YellowbrowEntity;

import javax.annotation.Nullable;

import net.minecraft.client.animation.AnimationDefinition;
import net.minecraft.util.Mth;

/**
 * The boss's animations. {@link #clip} maps each action id to its clip; {@link #WALK} is the loop the
 * boss travels with. The poses are composed from the small vocabulary below before the
 * {@code put(...)} calls register them.
 */
public final class YellowbrowClips {

    /**
     * The length 30 fixes the valid action ids at 0 to 29. The static block fills every slot from
     * 0 to 29 exactly once, so no id in range is left without a put(...) call, and put with an id
     * of 30 or more would throw.
     */
    private static final AnimationDefinition[] CLIPS = new AnimationDefinition[30];

    /**
     * This is a blank final, so Java requires it to be assigned exactly once. The static block
     * does that with walk(), after the five clip groups have run.
     */
    public static final AnimationDefinition WALK;

    /**
     * Returns null only when actionId is negative or 30 or more. For example, clip(-1, boss) and
     * clip(30, boss) both return null without touching the array, while clip(3, boss) returns the
     * single-slam clip. The boss argument plays no part in the lookup.
     */
    @Nullable
    public static AnimationDefinition clip(int actionId, YellowbrowEntity boss) {
        // The bounds test comes before the array read, so an out-of-range id yields null instead
        // of an ArrayIndexOutOfBoundsException.
        return actionId >= 0 && actionId < CLIPS.length ? CLIPS[actionId] : null;
    }

    // =====================================================================================
    //  POSTURE VOCABULARY
    // =====================================================================================

    /** The readied stance, built on {@link YellowbrowPose#REST}: feet apart, mace arm bent in front,
     *  sack hanging forward. Declared before the static block, which composes every clip from it. */
    static final YellowbrowPose S = YellowbrowPose.REST
            .r("waist",         4.0f,  0.0f,  0.0f)
            .r("chest",        -3.0f,  0.0f, 0.0f)
            .r("right_arm",   -16.0f,  0.0f,  16.0f)
            .r("right_forearm",-52.0f, 0.0f,   0.0f)
            .r("mace",           0.0f, 28.0f,  0.0f)
            .r("left_arm",     -6.0f,  0.0f,  -14.0f)
            .r("left_forearm", -30.0f, 0.0f,  0.0f)
            .r("sack",         28.0f,  0.0f,  0.0f)
            .r("right_thigh",   0.0f,  8.0f,  4.0f)
            .r("left_thigh",    0.0f, -8.0f, -4.0f);

    static {
        // The five groups write disjoint ids and none of them reads CLIPS, so their order does not
        // change the contents of the table.
        general();
        maceBlows();
        lightning();
        transitions();
        finalFight();
        // walk() neither reads nor writes CLIPS. It runs last only because WALK is assigned here.
        WALK = walk();
    }

    /** Sets both thighs and shins, keeps the feet flat, lowers the body by the average leg sag and
     *  shifts it by {@code lean}. Everything else holds pose {@code p}. */
    static YellowbrowPose legs(YellowbrowPose p, float rt, float rs, float lt, float ls, float lean) {
        // Average of the hip drop of the two legs. When both legs share angles, as in crouch, the
        // sag is simply drop(-28, 48).
        float sag = (drop(rt, rs) + drop(lt, ls)) * 0.5f;
        // Each foot gets minus the sum of its thigh and shin pitch so that the three angles
        // cancel. For crouch's right leg, -28 + 48 = 20 gives a foot of -20. Thigh yaw and roll
        // are pinned to S's values of 8, 4 and -8, -4. The body's y offset is -sag and its z
        // offset is -lean, so a positive lean gives a negative z.
        return p.r("right_thigh", rt, 8.0f, 4.0f).r("right_shin", rs, 0.0f, 0.0f)
                .r("right_foot", -(rt + rs), 0.0f, 0.0f)
                .r("left_thigh", lt, -8.0f, -4.0f).r("left_shin", ls, 0.0f, 0.0f)
                .r("left_foot", -(lt + ls), 0.0f, 0.0f)
                .p("body", 0.0f, -sag, -lean);
    }

    /** How far the hip sinks for a leg with an 11px thigh and a 10px shin at the given angles. */
    private static float drop(float thigh, float shin) {
        // The value of pi divided by 180, which converts the degree angles used throughout this
        // class into the radians that Mth.m_14089_ takes.
        final float DEG = 0.017453292f;
        // The thigh term uses the thigh angle alone, while the shin term uses thigh plus shin,
        // because the shin's angle is measured relative to the thigh. The lengths 11 and 10 weight
        // the two terms.
        return 11.0f * (1.0f - Mth.m_14089_(thigh * DEG))
                + 10.0f * (1.0f - Mth.m_14089_((thigh + shin) * DEG));
    }

    /** A lunge: the right leg forward and bent, the left leg behind. */
    static YellowbrowPose lunge(YellowbrowPose p, float lean) {
        // Traced through legs: the right foot gets -(-38 + 62) = -24 and the left foot gets -(22 +
        // 22) = -44. The lean passes through unchanged as the body's -z offset.
        return legs(p, -38.0f, 62.0f, 22.0f, 22.0f, lean);
    }

    /** Both knees bent evenly. */
    static YellowbrowPose crouch(YellowbrowPose p) {
        // Both legs are equal, so both feet get -(-28 + 48) = -20 and the lean is zero.
        return legs(p, -28.0f, 48.0f, -28.0f, 48.0f, 0.0f);
    }

    /** A deeper crouch than {@link #crouch}. */
    static YellowbrowPose deep(YellowbrowPose p) {
        // Both legs sum to 35 (-50 + 85 and -45 + 80), so both feet get -35 even though the legs
        // differ. The lean of 1 puts the body at z -1.
        return legs(p, -50.0f, 85.0f, -45.0f, 80.0f, 1.0f);
    }

    // ---- Arms ---------------------------------------------------------------------------

    /** The mace raised overhead, the free arm held out. */
    static YellowbrowPose raised(YellowbrowPose p) {
        // No leg joint is touched, so the legs stay as they are in p. For example, raised(S) keeps
        // S's thighs and has no body drop.
        return p.r("chest", -14.0f, 0.0f, 0.0f)
                .r("waist",  -3.0f,  0.0f, 0.0f)
                .r("head",  -12.0f,  0.0f, 0.0f)
                .r("right_arm",    -170.0f, 0.0f, 12.0f)
                .r("right_forearm", -22.0f, 0.0f, 0.0f)
                .r("mace",           25.0f, 0.0f, 0.0f)
                .r("left_arm",     -20.0f, 0.0f, -28.0f);
    }

    /** The mace pointed straight up along the arm. */
    static YellowbrowPose sky(YellowbrowPose p) {
        // Like raised, this only changes the upper body. The mace's x is 90 here, against 25 in
        // raised.
        return p.r("chest", -10.0f, 0.0f, 0.0f)
                .r("head",  -24.0f, 0.0f, 0.0f)
                .r("right_arm",    -172.0f, 0.0f,  8.0f)
                .r("right_forearm", -6.0f,  0.0f, 0.0f)
                .r("mace",          90.0f,  0.0f, 0.0f)
                .r("left_arm",     -24.0f,  0.0f, -32.0f)
                .r("left_forearm", -20.0f,  0.0f, 0.0f);
    }

    /** The end of an overhead slam: lunging, torso bent forward, the mace brought down in front. */
    static YellowbrowPose slammed(YellowbrowPose p) {
        // Starts from lunge with a lean of 2, so the legs and body offset come from legs(). Only
        // the torso, arms and mace are set here.
        return lunge(p, 2.0f)
                .r("chest",         26.0f, 0.0f, 0.0f)
                .r("waist",         14.0f, 0.0f, 0.0f)
                .r("head",           6.0f, 0.0f, 0.0f)
                .r("right_arm",    -58.0f, 0.0f, 8.0f)
                .r("right_forearm", -8.0f, 0.0f, 0.0f)
                .r("mace",          92.0f, 0.0f, 0.0f)
                .r("left_arm",      18.0f, 0.0f, -30.0f)
                .r("left_forearm", -20.0f, 0.0f, 0.0f);
    }

    /** Like {@link #slammed}, bent further with the mace driven into the ground. */
    static YellowbrowPose plunged(YellowbrowPose p) {
        // Shares slammed's lunge and lean. The mace goes further (112 against 92), and the chest
        // and waist are 30 and 16 against 26 and 14.
        return lunge(p, 2.0f)
                .r("chest",        30.0f, 0.0f, 0.0f)
                .r("waist",        16.0f, 0.0f, 0.0f)
                .r("head",         10.0f, 0.0f, 0.0f)
                .r("right_arm",   -48.0f, 0.0f,  6.0f)
                .r("right_forearm",-6.0f, 0.0f, 0.0f)
                .r("mace",         112.0f, 0.0f, 0.0f)
                .r("left_arm",     10.0f, 0.0f, -26.0f)
                .r("left_forearm",-30.0f, 0.0f, 0.0f);
    }

    /** The mace drawn back for a thrust; {@code roll} scales how far it is drawn. */
    static YellowbrowPose pulled(YellowbrowPose p, float roll) {
        // roll is linear in four channels. At roll 0.4 the chest y is 22, right_arm x 22.8,
        // right_forearm -78.4 and mace 48.4. At 1.0 they are 28, 30, -82 and 52. The clips call it
        // with 0.4, 0.6, 0.8 and 1.0. The legs give a right foot of -34 and a left foot of -8,
        // with the body at z +1.
        return legs(p, 16.0f, 18.0f, -24.0f, 32.0f, -1.0f)
                .r("chest", 0.0f, 18.0f + roll * 10.0f, 0.0f)
                .r("waist", 4.0f, 8.0f, 0.0f)
                .r("right_arm",    18.0f + roll * 12.0f, 0.0f, 20.0f)
                .r("right_forearm",-76.0f - roll * 6.0f, 0.0f, 0.0f)
                .r("mace",         46.0f + roll * 6.0f, 0.0f, 0.0f)
                .r("left_arm",     -34.0f, 0.0f, -22.0f)
                .r("left_forearm", -24.0f, 0.0f, 0.0f);
    }

    /** The mace thrust forward at chest height from a lunge. */
    static YellowbrowPose thrust(YellowbrowPose p) {
        // Uses a lean of 3, one more than slammed and plunged. Clip 8's spring takes this pose and
        // replaces only right_arm.
        return lunge(p, 3.0f)
                .r("chest",        12.0f, -12.0f, 0.0f)
                .r("waist",         8.0f,  -6.0f, 0.0f)
                .r("right_arm",   -84.0f,  0.0f,  6.0f)
                .r("right_forearm",-6.0f,  0.0f,  0.0f)
                .r("mace",         92.0f,  0.0f,  0.0f)
                .r("left_arm",     14.0f,  0.0f, -26.0f)
                .r("left_forearm",-10.0f,  0.0f,  0.0f);
    }

    /** A crouching sweep carried to the left. */
    static YellowbrowPose sweptLeft(YellowbrowPose p) {
        // Mirrors sweptRight: the chest yaw is -36 here against 38 there, and the right arm's roll
        // is -26 against 72, all on crouch legs.
        return crouch(p)
                .r("chest",         6.0f, -36.0f, 0.0f)
                .r("waist",         8.0f, -10.0f, 0.0f)
                .r("right_arm",   -76.0f, 0.0f, -26.0f)
                .r("right_forearm",-14.0f, 0.0f,  0.0f)
                .r("mace",         88.0f, 0.0f,  0.0f)
                .r("left_arm",     12.0f, 0.0f, -34.0f);
    }

    /** A crouching sweep carried to the right. */
    static YellowbrowPose sweptRight(YellowbrowPose p) {
        // On crouch legs, with the chest turned the other way from sweptLeft. Clip 14's windRight
        // and counter both start from this pose.
        return crouch(p)
                .r("chest",         0.0f,  38.0f, 0.0f)
                .r("waist",         6.0f,  12.0f, 0.0f)
                .r("right_arm",   -52.0f,  0.0f,  72.0f)
                .r("right_forearm",-26.0f, 0.0f,  0.0f)
                .r("mace",         84.0f,  0.0f,  0.0f)
                .r("left_arm",    -40.0f,  0.0f, -18.0f);
    }

    /** A crouch leaning forward, gathering before a jump. */
    static YellowbrowPose gather(YellowbrowPose p) {
        // Only the chest, head and both upper arms are set on top of crouch. Forearms and mace
        // keep their values from p.
        return crouch(p)
                .r("chest",  18.0f, 0.0f, 0.0f)
                .r("head",    8.0f, 0.0f, 0.0f)
                .r("right_arm",-30.0f, 0.0f,  6.0f)
                .r("left_arm",-20.0f, 0.0f, -6.0f);
    }

    /** A crouch hunched over, both forearms drawn in. */
    static YellowbrowPose hunch(YellowbrowPose p) {
        // Both forearms get the same -88, and the upper arms mirror at rolls of -6 and 6. Clips 20
        // and 25 both begin from hunch(S).
        return crouch(p)
                .r("chest", 28.0f, 0.0f, 0.0f)
                .r("waist", 10.0f, 0.0f, 0.0f)
                .r("head",  12.0f, 0.0f, 0.0f)
                .r("right_arm",-34.0f, 0.0f, -6.0f)
                .r("right_forearm",-88.0f, 0.0f, 0.0f)
                .r("left_arm",-34.0f, 0.0f,  6.0f)
                .r("left_forearm",-88.0f, 0.0f, 0.0f);
    }

    /** Chest and head thrown back, both arms flung wide. */
    static YellowbrowPose burst(YellowbrowPose p) {
        // The legs give a right foot of -(-14 + 20) = -6 and a left foot of -(10 + 14) = -24. The
        // arms are mirror images, with right_arm roll 84 and left_arm roll -84.
        return legs(p, -14.0f, 20.0f, 10.0f, 14.0f, 0.0f)
                .r("chest", -22.0f, 0.0f, 0.0f)
                .r("waist",  -6.0f, 0.0f, 0.0f)
                .r("head",  -30.0f, 0.0f, 0.0f)
                .r("right_arm",  -60.0f, 0.0f,  84.0f)
                .r("right_forearm",-10.0f,0.0f, 0.0f)
                .r("left_arm",   -60.0f, 0.0f, -84.0f)
                .r("left_forearm",-10.0f,0.0f, 0.0f);
    }

    // =====================================================================================
    //  COMPOSITION
    // =====================================================================================

    private static void put(int actionId, YellowbrowPose.Clip clip) {
        // Writes the built clip straight into the slot. A second put with the same id would
        // replace the first, and an id outside 0 to 29 throws. The code in this class calls put
        // once for each id.
        CLIPS[actionId] = clip.build();
    }

    /**
     * The walk is built from REST, not S, so none of the stance's arm, mace or sack settings apply
     * while walking.
     */
    private static AnimationDefinition walk() {
        // The first stride pose, with the right thigh forward at -20 and the left behind at 16.
        // Unlike legs(), these thighs keep yaw and roll at 0 and no foot angle is set.
        YellowbrowPose aOut = YellowbrowPose.REST
                .r("right_thigh", -20.0f, 0.0f, 0.0f).r("right_shin", 6.0f, 0.0f, 0.0f)
                .r("left_thigh",   16.0f, 0.0f, 0.0f).r("left_shin",  20.0f, 0.0f, 0.0f)
                .r("waist", 0.0f, 3.0f, 3.0f).r("chest", 0.0f, -5.0f, -1.0f)
                .r("left_arm", -8.0f, 0.0f, 0.0f).r("right_arm", 5.0f, 0.0f, 0.0f);
        // The passing pose after aOut. It gives the body a +0.8 y offset, the opposite sign to the
        // -sag that legs() applies.
        YellowbrowPose aRec = YellowbrowPose.REST
                .r("right_thigh", -2.0f, 0.0f, 0.0f).r("right_shin", 4.0f, 0.0f, 0.0f)
                .r("left_thigh", -10.0f, 0.0f, 0.0f).r("left_shin", 38.0f, 0.0f, 0.0f)
                .p("body", 0.0f, 0.8f, 0.0f);
        // The mirror of aOut: the legs swap sides, and the yaw and roll of the waist and chest,
        // and the x of both arms, flip sign.
        YellowbrowPose bOut = YellowbrowPose.REST
                .r("left_thigh",  -20.0f, 0.0f, 0.0f).r("left_shin", 6.0f, 0.0f, 0.0f)
                .r("right_thigh",  16.0f, 0.0f, 0.0f).r("right_shin", 20.0f, 0.0f, 0.0f)
                .r("waist", 0.0f, -3.0f, -3.0f).r("chest", 0.0f, 5.0f, 1.0f)
                .r("left_arm",   8.0f, 0.0f, 0.0f).r("right_arm", -5.0f, 0.0f, 0.0f);
        // The mirror of aRec with the legs swapped. It uses the same +0.8 body offset.
        YellowbrowPose bRec = YellowbrowPose.REST
                .r("left_thigh", -2.0f, 0.0f, 0.0f).r("left_shin", 4.0f, 0.0f, 0.0f)
                .r("right_thigh",-10.0f, 0.0f, 0.0f).r("right_shin",38.0f, 0.0f, 0.0f)
                .p("body", 0.0f, 0.8f, 0.0f);
        // A 28-long loop with a key every 7. The last key repeats aOut at 28, so the end pose
        // matches the start where the loop wraps.
        return new YellowbrowPose.Clip(28.0f).loop()
                .key( 0.0f, aOut)
                .key( 7.0f, aRec)
                .key(14.0f, bOut)
                .key(21.0f, bRec)
                .key(28.0f, aOut)
                .build();
    }

    // ---- General ------------------------------------------------------------------------

    private static void general() {
        // 0: the looping idle, breathing in the stance.
        put(0, new YellowbrowPose.Clip(64.0f).loop()
                .key( 0.0f, S)
                .key(32.0f, S.ra("chest", -2.5f, 0.0f, 0.0f).ra("waist", 1.0f, 0.0f, 0.0f)
                        .ra("head", -2.0f, 0.0f, 0.0f)
                        .ra("right_forearm", -3.0f, 0.0f, 0.0f)
                        .ra("left_forearm", 3.0f, 0.0f, 0.0f)
                        .p("body", 0.0f, 0.3f, 0.0f))
                .key(64.0f, S));

        // 1: landing from above with the mace raised, then planting it.
        YellowbrowPose groundContact = S
                .r("right_arm",    -24.0f, 0.0f,  22.0f).r("right_forearm", -46.0f, 0.0f, 0.0f)
                .r("mace",           0.0f, 12.0f,  0.0f)
                .r("left_arm",     -72.0f, 0.0f, -12.0f).r("left_forearm", -72.0f, 0.0f, 0.0f);
        // Opens crouched with the mace skyward. The hit at 24 lands on a crouched groundContact,
        // and the keys at 34 and 44 give groundContact its own chest and head values before the
        // return to S at 50.
        put(1, new YellowbrowPose.Clip(50.0f)
                .key( 0.0f, crouch(sky(S)))
                .key(18.0f, sky(S).ra("chest", -6.0f, 0.0f, 0.0f))
                .hit(24.0f, crouch(groundContact).ra("chest", 8.0f, 0.0f, 0.0f))
                .key(34.0f, groundContact.r("chest", -8.0f, 0.0f, 0.0f).r("head", -12.0f, 0.0f, 0.0f))
                .key(44.0f, groundContact.r("chest", -6.0f, 0.0f, 0.0f).r("head", -8.0f, 0.0f, 0.0f))
                .key(50.0f, S));

        // 12: gather and crouch for a jump.
        put(12, new YellowbrowPose.Clip(30.0f)
                .key(0.0f, S)
                .key(6.0f, gather(S))
                .key(19.0f, gather(S))
                .hit(21.0f, crouch(S).r("chest", 10.0f, 0.0f, 0.0f))
                .key(30.0f, S));
    }

    // ---- Mace blows ---------------------------------------------------------------------

    private static void maceBlows() {
        // 2: draw back and thrust.
        YellowbrowPose thr = thrust(S);
        // The draw runs in two steps, pulled(S, 0.4) at 10 and then pulled(S, 1.0) at 21, with the
        // hit 4 later at 25. At 39 the pose is S mixed with thr at 0.45, on the way back to S at
        // 46.
        put(2, new YellowbrowPose.Clip(46.0f)
                .key( 0.0f, S)
                .key(10.0f, pulled(S, 0.4f))
                .key(21.0f, pulled(S, 1.0f))
                .hit(25.0f, thr)
                .key(31.0f, thr.ra("right_arm", 4.0f, 0.0f, 0.0f))
                .key(39.0f, S.mix(thr, 0.45f))
                .key(46.0f, S));

        // 3: one overhead slam.
        YellowbrowPose up = raised(S);
        // The up and slam locals are reused below by clips 3 and 4, and up is also reused by clips
        // 9 and 10. Editing either of them changes all of those clips.
        YellowbrowPose slam = slammed(S);
        // Rises by 12, peaks at 18 and strikes at 21. The clip is 40 long and ends on S.
        put(3, new YellowbrowPose.Clip(40.0f)
                .key( 0.0f, S)
                .key(12.0f, up)
                .key(18.0f, up.ra("chest", -4.0f, 0.0f, 0.0f).ra("right_arm", -6.0f, 0.0f, 0.0f))
                .hit(21.0f, slam)
                .key(27.0f, slam.ra("chest", 2.0f, 0.0f, 0.0f))
                .key(40.0f, S));

        // 4: two overhead slams in a row.
        put(4, new YellowbrowPose.Clip(62.0f)
                .key( 0.0f, S)
                .key(12.0f, up)
                .key(18.0f, up.ra("chest", -4.0f, 0.0f, 0.0f))
                .hit(21.0f, slam)
                .key(27.0f, slam)
                .key(36.0f, up.ra("chest", 4.0f, 0.0f, 0.0f))
                .key(39.0f, up.ra("chest", -2.0f, 0.0f, 0.0f))
                .hit(41.0f, slam.ra("chest", 4.0f, 0.0f, 0.0f))
                .key(48.0f, slam)
                .key(62.0f, S));

        // 5: sweep left, then back to the right.
        put(5, new YellowbrowPose.Clip(52.0f)
                .key( 0.0f, S)
                .key(11.0f, sweptRight(S))
                .key(14.0f, sweptRight(S).ra("chest", 0.0f, 6.0f, 0.0f))
                .hit(18.0f, sweptLeft(S))
                .key(25.0f, sweptLeft(S).ra("chest", 0.0f, -6.0f, 0.0f))
                .key(29.0f, sweptLeft(S))
                .hit(34.0f, sweptRight(S).ra("chest", 0.0f, 4.0f, 0.0f))
                .key(42.0f, sweptRight(S).mix(S, 0.5f))
                .key(52.0f, S));

        // 6: lift the right leg and stamp.
        YellowbrowPose windAbove = S
                .r("right_thigh", -76.0f, 8.0f, 10.0f).r("right_shin", 58.0f, 0.0f, 0.0f)
                .r("right_foot",   12.0f, 0.0f, 0.0f).r("left_shin", 10.0f, 0.0f, 0.0f)
                .r("left_foot",   -10.0f, 0.0f, 0.0f)
                .r("waist", 0.0f, 0.0f, -8.0f).r("chest", -6.0f, 0.0f, 4.0f)
                .r("right_arm", -24.0f, 0.0f, 34.0f).r("left_arm", -10.0f, 0.0f, -36.0f);
        // Built with legs(S, ...), so the right foot is -(-24 + 26) = -2 and the left foot is -(14
        // + 24) = -38, with lean 1. windAbove above sets its leg and foot angles by hand and has
        // no body offset.
        YellowbrowPose stamp = legs(S, -24.0f, 26.0f, 14.0f, 24.0f, 1.0f)
                .r("waist", 12.0f, 0.0f, 2.0f).r("chest", 10.0f, 0.0f, 0.0f)
                .r("right_arm", -10.0f, 0.0f, 30.0f).r("left_arm", 0.0f, 0.0f, -30.0f);
        // The lift peaks at 13, three units before the stamp hits at 15. The stamp is held until
        // 22, then returns to S at 36.
        put(6, new YellowbrowPose.Clip(36.0f)
                .key( 0.0f, S)
                .key(10.0f, windAbove)
                .key(13.0f, windAbove.ra("right_thigh", -8.0f, 0.0f, 0.0f).ra("chest", -3.0f, 0.0f, 0.0f))
                .hit(15.0f, stamp)
                .key(22.0f, stamp)
                .key(36.0f, S));

        // 9: plunge the mace into the ground, then wrench it out with a spin of the mace.
        YellowbrowPose plunge = plunged(S);
        // The legs give a right foot of -10 and a left foot of -30. The chest yaw of -40 turns the
        // body to the side the mace is wrenched out toward.
        YellowbrowPose wrench = legs(S, -20.0f, 30.0f, 10.0f, 20.0f, 0.0f)
                .r("chest", 0.0f, -40.0f, 0.0f).r("waist", 0.0f, -12.0f, 0.0f)
                .r("right_arm", -92.0f, 0.0f, 70.0f).r("right_forearm", -10.0f, 0.0f, 0.0f)
                .r("mace", 90.0f, 0.0f, 0.0f)
                .r("left_arm", -30.0f, 0.0f, -40.0f);
        // Reuses up from clip 3 for the rise and lands the plunge as a hit at 19. The wrench's hit
        // at 37 then sets a mace yaw of -360, and the hit at 37.02 sets the unturned wrench.
        put(9, new YellowbrowPose.Clip(58.0f)
                .key( 0.0f, S)
                .key(12.0f, up)
                .hit(19.0f, plunge)
                .key(26.0f, plunge.ra("right_arm", 2.0f, 0.0f, 0.0f).ra("chest", 2.0f, 0.0f, 0.0f))
                .key(33.0f, plunge.ra("chest", -2.0f, 0.0f, 0.0f))
                // A full turn of the mace, then an immediate snap back to the unturned pose.
                .hit(37.0f, wrench.r("mace", 90.0f, -360.0f, 0.0f))
                .hit(37.02f, wrench)
                .key(45.0f, wrench.mix(S, 0.4f))
                .key(58.0f, S));

        // 10: plunge, grind the mace in the ground, then pull it out overhead.
        YellowbrowPose out = S
                .r("chest", -12.0f, 0.0f, 0.0f).r("head", -14.0f, 0.0f, 0.0f)
                .r("right_arm",   -140.0f, 0.0f, 20.0f).r("right_forearm", -10.0f, 0.0f, 0.0f)
                .r("mace",          90.0f, 0.0f, 0.0f)
                .r("left_arm",     -20.0f, 0.0f, -40.0f);
        // After the hit at 18, the chest roll alternates +1.5, -1.5 and +1.5 at 24, 30 and 36 to
        // grind the mace. The pull-out hits at 42 with the out pose.
        put(10, new YellowbrowPose.Clip(64.0f)
                .key( 0.0f, S)
                .key(12.0f, up)
                .hit(18.0f, plunge)
                .key(24.0f, plunge.ra("chest", 2.0f, 0.0f, 1.5f))
                .key(30.0f, plunge.ra("chest", -1.0f, 0.0f, -1.5f))
                .key(36.0f, plunge.ra("chest", 3.0f, 0.0f, 1.5f))
                .key(40.0f, plunge.ra("chest", 4.0f, 0.0f, 0.0f).ra("right_arm", 3.0f, 0.0f, 0.0f))
                .hit(42.0f, out)
                .key(50.0f, out)
                .key(64.0f, S));

        // 27: a thrust followed by two overhead slams.
        put(27, new YellowbrowPose.Clip(84.0f)
                .key(0.0f, S).key(8.0f, pulled(S, 0.4f)).key(18.0f, pulled(S, 1.0f))
                .hit(22.0f, thrust(S)).key(28.0f, thrust(S)).key(37.0f, raised(S))
                .key(41.0f, raised(S).ra("chest", -4.0f, 0.0f, 0.0f))
                .hit(44.0f, slammed(S)).key(50.0f, slammed(S))
                .key(58.0f, raised(S)).key(61.0f, raised(S).ra("chest", -4.0f, 0.0f, 0.0f))
                .hit(64.0f, slammed(S).ra("chest", 4.0f, 0.0f, 0.0f))
                .key(72.0f, slammed(S)).key(84.0f, S));

        // 14: a long combo: two sweeps, a slam, a full body spin, a thrust and a final slam.
        YellowbrowPose windRight = sweptRight(S).bend(0.0f, 26.0f).stretch(2.0f);
        // windRight, windLeft and counter start from sweep poses and pass bend a non-zero second
        // argument. aloft, plungeDown, lasso and flick pass it a non-zero first argument. Each
        // pose is given its own stretch value.
        YellowbrowPose windLeft = sweptLeft(S).bend(0.0f, -20.0f).stretch(7.0f);
        YellowbrowPose counter = sweptRight(S).bend(0.0f, 20.0f).stretch(7.0f);
        YellowbrowPose aloft = raised(S).bend(30.0f, 0.0f).stretch(3.0f);
        YellowbrowPose plungeDown = slammed(S).bend(-18.0f, 0.0f).stretch(8.0f);
        YellowbrowPose windGather = crouch(S)
                .r("chest", 0.0f, 50.0f, 0.0f)
                .r("right_arm", -86.0f, 0.0f, 80.0f).r("right_forearm", -6.0f, 0.0f, 0.0f)
                .r("mace", 88.0f, 0.0f, 0.0f).bend(0.0f, 30.0f).stretch(6.0f)
                .r("left_arm", -40.0f, 0.0f, -30.0f);
        // windGather with the chest set to all zeros. This gives the spin a base pose without
        // windGather's 50-degree chest yaw.
        YellowbrowPose windSpin = windGather.r("chest", 0.0f, 0.0f, 0.0f);
        // pulled at a roll of 0.8: chest y 26, right_arm x 27.6, right_forearm -80.8 and mace
        // 50.8, before bend and stretch.
        YellowbrowPose lasso = pulled(S, 0.8f).bend(14.0f, 0.0f).stretch(3.0f);
        YellowbrowPose flick = thrust(S).bend(-10.0f, 0.0f).stretch(12.0f);
        // Hits fall at 14, 28, 42, 56, 70 and 82, with an extra one at 56.02. As in clip 9, the
        // body yaw keyed at 0 at 50 goes to -360 at 56 and is set back to 0 at 56.02.
        put(14, new YellowbrowPose.Clip(100.0f)
                .key( 0.0f, S)
                .key( 8.0f, windRight)
                .hit(14.0f, windLeft)
                .key(20.0f, windLeft.bend(0.0f, -6.0f).stretch(5.0f))
                .key(24.0f, sweptLeft(S).bend(0.0f, -24.0f).stretch(3.0f))
                .hit(28.0f, counter)
                .key(36.0f, aloft)
                .hit(42.0f, plungeDown)
                .key(47.0f, plungeDown.bend(-6.0f, 0.0f).stretch(5.0f))
                .key(50.0f, windGather.r("body", 0.0f, 0.0f, 0.0f))
                .hit(56.0f, windSpin.r("body", 0.0f, -360.0f, 0.0f))
                .hit(56.02f, windSpin.r("body", 0.0f, 0.0f, 0.0f))
                .key(61.0f, S.mix(windSpin, 0.5f).stretch(4.0f))
                .key(66.0f, lasso)
                .hit(70.0f, flick)
                .key(75.0f, flick.stretch(6.0f))
                .key(79.0f, aloft.stretch(4.0f))
                .hit(82.0f, plungeDown.ra("chest", 6.0f, 0.0f, 0.0f).bend(-26.0f, 0.0f).stretch(9.0f))
                .key(90.0f, plungeDown.stretch(3.0f))
                .key(100.0f, S));
    }

    // ---- Lightning arts -----------------------------------------------------------------

    private static void lightning() {
        // 7: point the mace up, then cut left and right.
        YellowbrowPose cast = S.r("chest", -10.0f, 0.0f, 0.0f).r("head", -10.0f, 0.0f, 0.0f)
                .r("right_arm", -160.0f, 0.0f, 18.0f).r("right_forearm", -10.0f, 0.0f, 0.0f)
                .r("mace", 86.0f, 0.0f, 0.0f);
        // A mirror pair with cutR: the chest yaw is -28 here against 30, and the right_arm roll is
        // -24 against 56. Both use a lunge with lean 2.
        YellowbrowPose cutL = lunge(S, 2.0f)
                .r("chest", 10.0f, -28.0f, 0.0f).r("waist", 6.0f, -10.0f, 0.0f)
                .r("right_arm", -74.0f, 0.0f, -24.0f).r("right_forearm", -6.0f, 0.0f, 0.0f)
                .r("mace", 90.0f, 0.0f, 0.0f);
        // Shares every leg, waist pitch, forearm and mace value with cutL. Only the yaws and the
        // arm roll differ.
        YellowbrowPose cutR = lunge(S, 2.0f)
                .r("chest", 10.0f, 30.0f, 0.0f).r("waist", 6.0f, 10.0f, 0.0f)
                .r("right_arm", -74.0f, 0.0f, 56.0f).r("right_forearm", -6.0f, 0.0f, 0.0f)
                .r("mace", 90.0f, 0.0f, 0.0f);
        // The cuts hit at 20 and 30. The key at 25 puts the arm back up at -128 with the chest
        // turned to the right, between the two cuts.
        put(7, new YellowbrowPose.Clip(56.0f)
                .key( 0.0f, S)
                .key(12.0f, cast)
                .key(17.0f, cast.ra("right_arm", -4.0f, 0.0f, 0.0f))
                .hit(20.0f, cutL)
                .key(25.0f, cast.r("chest", -4.0f, 18.0f, 0.0f).r("right_arm", -128.0f, 0.0f, 30.0f))
                .hit(30.0f, cutR)
                .key(40.0f, cutR.mix(S, 0.3f))
                .key(56.0f, S));

        // 8: twirl the mace overhead three turns, then fling it forward.
        YellowbrowPose rise = S.r("chest", -8.0f, 0.0f, 0.0f).r("head", -14.0f, 0.0f, 0.0f)
                .r("right_arm", -170.0f, 0.0f, 10.0f).r("right_forearm", -14.0f, 0.0f, 0.0f)
                .r("left_arm", -20.0f, 0.0f, -30.0f);
        // The mace yaw at 360 is one full turn. The clip below keys 0, 360, 720 and 1080 at 6, 14,
        // 22 and 30, so each turn takes 8 units.
        YellowbrowPose spin = rise.r("mace", 0.0f, 360.0f, 0.0f);
        // thrust(S) with right_arm replaced by -98, 0, 10.
        YellowbrowPose spring = thrust(S).r("right_arm", -98.0f, 0.0f, 10.0f);
        // The key at 6 sets the mace yaw to 0, the base for the turns. The hit at 30.02 sets it
        // back to 0 right after the 1080 of the hit at 30, and the fling hits at 33.
        put(8, new YellowbrowPose.Clip(60.0f)
                .key( 0.0f, S)
                .key( 6.0f, rise.r("mace", 0.0f, 0.0f, 0.0f))
                .hit(14.0f, spin)
                .hit(22.0f, rise.r("mace", 0.0f, 720.0f, 0.0f))
                .hit(30.0f, rise.r("mace", 0.0f, 1080.0f, 0.0f))
                .hit(30.02f, rise.r("mace", 0.0f, 0.0f, 0.0f))
                .hit(33.0f, spring)
                .key(42.0f, spring)
                .key(60.0f, S));

        // 11: mace to the sky, jabbing upward four times.
        YellowbrowPose call = sky(S);
        // Only the opening is built here. The loop below adds the jabs before the closing keys are
        // appended at 62 and 70.
        YellowbrowPose.Clip volley = new YellowbrowPose.Clip(70.0f).key(0.0f, S).key(11.0f, call);
        // Hits fall at 14, 26, 38 and 50, each followed 7 later by a key back to call at 21, 33,
        // 45 and 57. The loop's int times are widened to float.
        for (int s : new int[]{14, 26, 38, 50}) {
            // The same ra offset is applied on every pass, so all four jabs are identical.
            volley.hit(s, call.ra("right_arm", -8.0f, 0.0f, 0.0f).ra("chest", -3.0f, 0.0f, 0.0f))
                    .key(s + 7, call);
        }
        // The last jab's return key is at 57, so call is held from 57 to 62 before returning to S
        // at 70.
        put(11, volley.key(62.0f, call).key(70.0f, S));

        // 15: aim the mace forward and fire three times.
        YellowbrowPose aim = S.r("chest", 0.0f, 10.0f, 0.0f)
                .r("right_arm", -95.0f, 0.0f, 12.0f).r("right_forearm", -6.0f, 0.0f, 0.0f)
                .r("mace", 90.0f, 0.0f, 0.0f);
        // Derived from aim with small changes to the arm and chest, so each shot and its return
        // touch only those channels.
        YellowbrowPose loose = aim.ra("right_arm", -8.0f, 0.0f, -2.0f).ra("chest", -4.0f, 0.0f, 0.0f);
        // Fires every 12 units, at 16, 28 and 40, and returns to aim 6 units after each shot.
        put(15, new YellowbrowPose.Clip(60.0f)
                .key( 0.0f, S)
                .key(10.0f, aim)
                .hit(16.0f, loose)
                .key(22.0f, aim)
                .hit(28.0f, loose)
                .key(34.0f, aim)
                .hit(40.0f, loose)
                .key(48.0f, aim)
                .key(60.0f, S));

        // 16: both hands raised, holding while the chest sways.
        YellowbrowPose hail = sky(S).r("left_arm", -150.0f, 0.0f, -24.0f).r("left_forearm", -10.0f, 0.0f, 0.0f)
                .r("chest", -14.0f, 0.0f, 0.0f);
        // The hands-up pose is reached at 13, and a single hit at 16 jerks the right arm.
        YellowbrowPose.Clip voice = new YellowbrowPose.Clip(100.0f).key(0.0f, S).key(13.0f, hail)
                .hit(16.0f, hail.ra("right_arm", -8.0f, 0.0f, 0.0f));
        // t runs 26, 36, 46, 56, 66, 76 and 86, so t / 10 is 2 to 8. Even values give a chest
        // offset of -2 and odd values give +1, so the sway alternates -2, +1, -2 and so on, ending
        // at -2 at 86.
        for (int t = 26; t <= 86; t += 10)
            voice.key(t, hail.ra("chest", (t / 10) % 2 == 0 ? -2.0f : 1.0f, 0.0f, 0.0f));
        // Holds hail plainly at 92, after the last sway at 86, then returns to S at 100.
        put(16, voice.key(92.0f, hail).key(100.0f, S));

        // 22: plunge the mace into the ground, then flick it up overhead.
        YellowbrowPose drawn = pulled(S, 0.6f);
        // The release pose, mace at 90 with the right arm at -150, used for the flick upward at
        // 34.
        YellowbrowPose release = S.r("chest", -12.0f, 0.0f, 0.0f).r("head", -10.0f, 0.0f, 0.0f)
                .r("right_arm", -150.0f, 0.0f, 14.0f).r("right_forearm", -12.0f, 0.0f, 0.0f)
                .r("mace", 90.0f, 0.0f, 0.0f);
        // drawn is pulled at 0.6: chest y 24, right_arm x 25.2, right_forearm -79.6 and mace 49.6.
        // The plunge hits at 18 and the release hits at 34.
        put(22, new YellowbrowPose.Clip(64.0f)
                .key( 0.0f, S)
                .key(10.0f, drawn)
                .hit(18.0f, plunged(S))
                .key(25.0f, plunged(S).ra("chest", 2.0f, 0.0f, 0.0f))
                .key(31.0f, plunged(S))
                .hit(34.0f, release)
                .key(42.0f, release)
                .key(64.0f, S));

        // 23: point the mace forward four times, lifting it between.
        YellowbrowPose sweep = S.r("chest", 2.0f, 6.0f, 0.0f)
                .r("right_arm", -100.0f, 0.0f, 8.0f).r("right_forearm", -4.0f, 0.0f, 0.0f)
                .r("mace", 92.0f, 0.0f, 0.0f);
        // This local shares its name with the static method raised(...). Java keeps variable and
        // method names apart, so raised(S) would still call the method, while plain raised here
        // means this pose.
        YellowbrowPose raised = S.r("chest", -6.0f, 0.0f, 0.0f).r("right_arm", -150.0f, 0.0f, 16.0f)
                .r("right_forearm", -10.0f, 0.0f, 0.0f).r("mace", 88.0f, 0.0f, 0.0f);
        // Points hit at 14, 40, 56 and 72, with the lifted pose keyed between them at 34, 48 and
        // 64. The first gap is 26, and the later ones are 16.
        put(23, new YellowbrowPose.Clip(90.0f)
                .key( 0.0f, S)
                .key(10.0f, sweep.ra("right_arm", 10.0f, 0.0f, 0.0f))
                .hit(14.0f, sweep)
                .key(24.0f, sweep)
                .key(34.0f, raised)
                .hit(40.0f, sweep)
                .key(48.0f, raised)
                .hit(56.0f, sweep)
                .key(64.0f, raised)
                .hit(72.0f, sweep)
                .key(80.0f, sweep)
                .key(90.0f, S));

        // 24: a low, still meditation stance.
        YellowbrowPose augury = legs(S, -10.0f, 16.0f, -10.0f, 16.0f, 0.0f)
                .r("chest", -4.0f, 0.0f, 0.0f).r("head", 6.0f, 0.0f, 0.0f)
                .r("right_arm", -10.0f, 0.0f, 16.0f).r("right_forearm", -36.0f, 0.0f, 0.0f)
                .r("mace", 0.0f, 8.0f, 0.0f)
                .r("left_arm", -58.0f, 0.0f, -8.0f).r("left_forearm", -96.0f, 0.0f, 0.0f);
        // The legs give both feet -(-10 + 16) = -6. A hit at 10 overshoots the chest by 4 and
        // settles back into augury at 16.
        put(24, new YellowbrowPose.Clip(80.0f)
                .key( 0.0f, S)
                .hit(10.0f, augury.ra("chest", 4.0f, 0.0f, 0.0f))
                .key(16.0f, augury)
                .key(40.0f, augury.ra("chest", -2.0f, 0.0f, 0.0f))
                .key(70.0f, augury)
                .key(80.0f, S));

        // 25: hunch and shudder, then burst open.
        YellowbrowPose bow = hunch(S);
        // wind and coil push the chest roll to +2 and -2, and haul adds 4 to the chest pitch just
        // before the burst.
        YellowbrowPose wind = bow.ra("chest", 3.0f, 0.0f, 2.0f);
        YellowbrowPose coil = bow.ra("chest", -2.0f, 0.0f, -2.0f);
        YellowbrowPose haul = bow.ra("chest", 4.0f, 0.0f, 0.0f);
        // The shudder keys come every 6 units, from 10 to 28, and the burst hits at 30. Clip 20
        // has the same shape but is 50 long.
        put(25, new YellowbrowPose.Clip(46.0f)
                .key( 0.0f, S)
                .key(10.0f, bow)
                .key(16.0f, wind)
                .key(22.0f, coil)
                .key(28.0f, haul)
                .hit(30.0f, burst(S))
                .key(37.0f, burst(S))
                .key(46.0f, S));
    }

    // ---- Transitions --------------------------------------------------------------------

    private static void transitions() {
        // This local shares its name with the static gather(...) method. The calls gather(S) at 2
        // and 10 in clip 13 still reach the method, and from 20 the local pose is used.
        YellowbrowPose gather = legs(S, -12.0f, 18.0f, -12.0f, 18.0f, 0.0f)
                .r("chest", -14.0f, 0.0f, 0.0f).r("head", -30.0f, 0.0f, 0.0f)
                .r("right_arm",  -175.0f, 0.0f, 6.0f).r("right_forearm", -4.0f, 0.0f, 0.0f)
                .r("mace", 90.0f, 0.0f, 0.0f)
                .r("left_arm",  -60.0f, 0.0f, -56.0f).r("left_forearm", -40.0f, 0.0f, 0.0f);
        // On deep(S) legs, so both feet are at -35. It is clip 13's blast, hitting at 88 after the
        // chest has been wound back to -10 by 84.
        YellowbrowPose nova = deep(S)
                .r("chest", 38.0f, 0.0f, 0.0f).r("waist", 18.0f, 0.0f, 0.0f)
                .r("head", 14.0f, 0.0f, 0.0f)
                .r("right_arm", -40.0f, 0.0f, 8.0f).r("right_forearm", -4.0f, 0.0f, 0.0f)
                .r("mace", 104.0f, 0.0f, 0.0f)
                .r("left_arm",  20.0f, 0.0f, -32.0f);

        // 13: a long charge with the mace held high, released in a deep blast.
        put(13, new YellowbrowPose.Clip(110.0f)
                .key( 0.0f, S)
                .key( 2.0f, gather(S))
                .key(10.0f, gather(S))
                .key(20.0f, gather)
                .key(40.0f, gather.ra("right_arm", -3.0f, 0.0f, 0.0f).ra("chest", -2.0f, 0.0f, 1.0f))
                .key(60.0f, gather.ra("chest", -4.0f, 0.0f, -1.0f))
                .key(76.0f, gather.ra("chest", -7.0f, 0.0f, 0.0f).ra("head", -4.0f, 0.0f, 0.0f))
                .key(84.0f, gather.ra("chest", -10.0f, 0.0f, 0.0f).ra("right_arm", -10.0f, 0.0f, 0.0f))
                .hit(88.0f, nova)
                .key(96.0f, nova)
                .key(110.0f, S));

        // 17: lift the sack, open it, let it pulse, then release.
        YellowbrowPose bind = legs(S, -14.0f, 22.0f, 12.0f, 14.0f, 0.0f)
                .r("chest", 0.0f, -16.0f, 0.0f).r("waist", 0.0f, -6.0f, 0.0f)
                .r("left_arm",  -82.0f, 0.0f, -6.0f).r("left_forearm", -10.0f, 0.0f, 0.0f)
                .r("sack", 0.0f, 0.0f, 0.0f).s("sack", 2.0f);
        // Derived from bind, so it keeps bind's legs and waist while changing the left arm, the
        // chest and the s value for the sack, which goes from 2 to 2.7.
        YellowbrowPose full = bind.r("left_arm",  -86.0f, 0.0f, -4.0f).s("sack", 2.7f).r("chest", -6.0f, -16.0f, 0.0f);
        // Also derived from bind, with the sack's x set to -10 and an s value of 2.5. The pulse
        // loop below varies this pose.
        YellowbrowPose wrap = bind.r("left_arm",  -70.0f, 0.0f, -8.0f).r("left_forearm", -20.0f, 0.0f, 0.0f)
                .r("sack", -10.0f, 0.0f, 0.0f).s("sack", 2.5f);
        // Derived from full, with the s value raised to 2.9 and the chest pitched further back to
        // -10. It is the hit at 95.
        YellowbrowPose burr = full.r("left_arm",  -96.0f, 0.0f, -4.0f).s("sack", 2.9f).r("chest", -10.0f, -16.0f, 0.0f);
        // burst(S) with a changed head and an s value of 1.4 for the sack, the lowest in this
        // clip.
        YellowbrowPose spew = burst(S).r("head", -20.0f, 0.0f, 0.0f).s("sack", 1.4f);
        // Built in stages: these five keys, then the pulse loop, then the closing keys in the put
        // below.
        YellowbrowPose.Clip chord = new YellowbrowPose.Clip(120.0f)
                .key( 0.0f, S)
                .key(14.0f, bind)
                .key(20.0f, full)
                .key(50.0f, full.ra("chest", -2.0f, 0.0f, 0.0f))
                .key(56.0f, wrap);
        // t runs 62, 68, 74, 80 and 86, so t / 6 is 10, 11, 12, 13 and 14. Even values give an s
        // value of 2.3 with the left arm +4, and odd values give 2.85 with -4. The bound of 90 is
        // never reached, so the last pulse is at 86.
        for (int t = 62; t <= 90; t += 6)
            chord.key(t, wrap.s("sack", (t / 6) % 2 == 0 ? 2.3f : 2.85f)
                    .ra("left_arm", (t / 6) % 2 == 0 ? 4.0f : -4.0f, 0.0f, 0.0f));
        // The burr hit at 95 comes 9 after the last pulse. The burst follows at 100, and the clip
        // returns to S at 120.
        put(17, chord.hit(95.0f, burr)
                .key(100.0f, spew)
                .key(112.0f, spew.mix(S, 0.4f))
                .key(120.0f, S));

        // 29: rear back and roar, then raise the mace and slam.
        YellowbrowPose rearBack = legs(S, -14.0f, 20.0f, 8.0f, 14.0f, 0.0f)
                .r("chest", -24.0f, 0.0f, 0.0f).r("waist", -6.0f, 0.0f, 0.0f).r("head", -34.0f, 0.0f, 0.0f)
                .r("right_arm", -40.0f, 0.0f, 56.0f).r("left_arm", -40.0f, 0.0f, -56.0f);
        // rearBack with the chest and head thrown further back and the arms spread to a roll of
        // ±70 from ±56.
        YellowbrowPose roaring = rearBack.r("chest", -28.0f, 0.0f, 0.0f).r("head", -40.0f, 0.0f, 0.0f)
                .r("right_arm", -44.0f, 0.0f, 70.0f).r("left_arm", -44.0f, 0.0f, -70.0f);
        // The roar hits at 20 and sways until 38. The mace then rises through sky(S) at 48 and 55,
        // and the slam hits at 58.
        put(29, new YellowbrowPose.Clip(90.0f)
                .key( 0.0f, S)
                .key(14.0f, rearBack)
                .hit(20.0f, roaring)
                .key(26.0f, roaring.ra("chest", 2.0f, 0.0f, 2.0f))
                .key(32.0f, roaring.ra("chest", -1.0f, 0.0f, -2.0f))
                .key(38.0f, roaring)
                .key(48.0f, sky(S))
                .key(55.0f, sky(S).ra("chest", -8.0f, 0.0f, 0.0f).ra("right_arm", -8.0f, 0.0f, 0.0f))
                .hit(58.0f, slammed(S).ra("chest", 8.0f, 0.0f, 0.0f))
                .key(68.0f, slammed(S))
                .key(90.0f, S));
    }

    // ---- Final-fight arts ---------------------------------------------------------------

    private static void finalFight() {
        // 18: settle into a guarded stance; the clip ends still partly in it.
        YellowbrowPose heavy = legs(S, -8.0f, 12.0f, -8.0f, 12.0f, 0.0f)
                .r("chest", -8.0f, 0.0f, 0.0f).r("head", -12.0f, 0.0f, 0.0f)
                .r("right_arm",  -8.0f, 0.0f, 14.0f).r("right_forearm", -32.0f, 0.0f, 0.0f)
                .r("mace", 0.0f, 10.0f, 0.0f)
                .r("left_arm",  -76.0f, 0.0f, -12.0f).r("left_forearm", -72.0f, 0.0f, 0.0f);
        // The last key is at 30, equal to the clip length, and there is no loop() call, so nothing
        // follows the partial mix.
        put(18, new YellowbrowPose.Clip(30.0f)
                .key( 0.0f, S)
                .key(12.0f, heavy)
                .key(22.0f, heavy.ra("chest", -3.0f, 0.0f, 0.0f))
                .key(30.0f, heavy.mix(S, 0.3f)));

        // 19: recoil, drop to one knee, then rise.
        YellowbrowPose recoil = legs(S, -6.0f, 10.0f, 14.0f, 10.0f, -2.0f)
                .r("chest", -25.0f, 0.0f, 0.0f).r("waist", -10.0f, 0.0f, 0.0f).r("head", -25.0f, 0.0f, 0.0f)
                .r("right_arm", -30.0f, 0.0f, 50.0f).r("left_arm", -30.0f, 0.0f, -50.0f);
        // Set by hand, not through legs(), yet the feet follow the same rule: -(-85 + 90) = -5 and
        // -(5 + 100) = -105. The body drop is fixed at -10.5 rather than computed by drop().
        YellowbrowPose kneel = S
                .r("right_thigh", -85.0f, 8.0f, 4.0f).r("right_shin", 90.0f, 0.0f, 0.0f)
                .r("right_foot", -5.0f, 0.0f, 0.0f).r("left_thigh", 5.0f, -8.0f, -4.0f)
                .r("left_shin", 100.0f, 0.0f, 0.0f).r("left_foot", -105.0f, 0.0f, 0.0f)
                .p("body", 0.0f, -10.5f, 0.0f)
                .r("chest", 30.0f, 0.0f, 0.0f).r("waist", 8.0f, 0.0f, 0.0f).r("head", 18.0f, 0.0f, 0.0f)
                .r("right_arm", -22.0f, 0.0f, 20.0f).r("right_forearm", -40.0f, 0.0f, 0.0f)
                .r("mace", 0.0f, 0.0f, 0.0f)
                .r("left_arm", -30.0f, 0.0f, -20.0f).r("left_forearm", -30.0f, 0.0f, 0.0f);
        // The recoil hits at 4, only 4 units in. The legs there use a lean of -2, so the body z is
        // +2. The kneel is reached by 14 and held until a half-risen mix at 52.
        put(19, new YellowbrowPose.Clip(60.0f)
                .key( 0.0f, S)
                .hit( 4.0f, recoil)
                .key(14.0f, kneel)
                .key(27.0f, kneel.ra("chest", 4.0f, 0.0f, 0.0f))
                .key(40.0f, kneel)
                .key(52.0f, kneel.mix(S, 0.55f))
                .key(60.0f, S));

        // 20: hunch and shudder, then burst open.
        YellowbrowPose bow = hunch(S);
        // Same structure as clip 25, with the shudder keys at 18, 24 and 28, a final chest offset
        // of +5 and a total length of 50.
        put(20, new YellowbrowPose.Clip(50.0f)
                .key( 0.0f, S)
                .key(10.0f, bow)
                .key(18.0f, bow.ra("chest", 3.0f, 0.0f, 2.0f))
                .key(24.0f, bow.ra("chest", -2.0f, 0.0f, -2.0f))
                .key(28.0f, bow.ra("chest", 5.0f, 0.0f, 0.0f))
                .hit(30.0f, burst(S))
                .key(38.0f, burst(S))
                .key(50.0f, S));

        // 21: a long raise to the sky, then a deep slam.
        YellowbrowPose bash = deep(S)
                .r("chest", 40.0f, 0.0f, 0.0f).r("waist", 20.0f, 0.0f, 0.0f).r("head", 12.0f, 0.0f, 0.0f)
                .r("right_arm", -36.0f, 0.0f, 6.0f).r("right_forearm", -2.0f, 0.0f, 0.0f)
                .r("mace", 96.0f, 0.0f, 0.0f)
                .r("left_arm",   20.0f, 0.0f, -34.0f);
        // The sky pose is keyed three times with the chest going -4, -8 and -12, winding up before
        // the deep slam hits at 40.
        put(21, new YellowbrowPose.Clip(76.0f)
                .key( 0.0f, S)
                .key(14.0f, sky(S).ra("chest", -4.0f, 0.0f, 0.0f))
                .key(32.0f, sky(S).ra("chest", -8.0f, 0.0f, 0.0f).ra("head", -4.0f, 0.0f, 0.0f))
                .key(36.0f, sky(S).ra("chest", -12.0f, 0.0f, 0.0f).ra("right_arm", -12.0f, 0.0f, 0.0f))
                .hit(40.0f, bash)
                .key(50.0f, bash)
                .key(62.0f, bash.mix(S, 0.4f))
                .key(76.0f, S));

        // 26: reach out with the sack to grab, hold it high, then dash forward.
        YellowbrowPose reach = lunge(S, 3.0f)
                .r("chest", 20.0f, 0.0f, 0.0f).r("left_arm",  -92.0f, 0.0f, -4.0f)
                .r("left_forearm", -6.0f, 0.0f, 0.0f).r("sack", 60.0f, 0.0f, 0.0f);
        // Derived from reach, so it keeps reach's lunge legs and its sack value of 60.
        YellowbrowPose seize = reach.r("chest", 14.0f, 0.0f, 0.0f).r("left_arm",  -82.0f, 0.0f, 4.0f)
                .r("left_forearm", -22.0f, 0.0f, 0.0f);
        // Not built on a leg helper, so the legs stay as in S while the sack is held high on an
        // arm at -165.
        YellowbrowPose hauled = S.r("chest", -14.0f, 0.0f, 0.0f).r("head", -18.0f, 0.0f, 0.0f)
                .r("left_arm", -165.0f, 0.0f, -4.0f).r("left_forearm", -10.0f, 0.0f, 0.0f)
                .r("sack", 60.0f, 0.0f, 0.0f);
        // This local is named lunge, like the method. In its own initialiser, lunge(S, 3.0f) is
        // still a method call because Java resolves call syntax against methods.
        YellowbrowPose lunge = lunge(S, 3.0f)
                .r("chest", 36.0f, 0.0f, 0.0f).r("waist", 16.0f, 0.0f, 0.0f)
                .r("left_arm",  -48.0f, 0.0f, -4.0f).r("sack", 60.0f, 0.0f, 0.0f);
        // gather(S) here calls the method, not transitions()'s local of the same name. The grab
        // hits at 24 and the dash hits at 50.
        put(26, new YellowbrowPose.Clip(70.0f)
                .key( 0.0f, S)
                .key( 6.0f, gather(S))
                .key(15.0f, gather(S))
                .key(18.0f, reach)
                .hit(24.0f, seize)
                .key(33.0f, hauled.mix(seize, 0.4f))
                .key(44.0f, hauled)
                .hit(50.0f, lunge)
                .key(58.0f, lunge)
                .key(70.0f, S));

        // 28: both hands high, a deep slam, tremors, then a second slam.
        YellowbrowPose both = S
                .r("chest", -16.0f, 0.0f, 0.0f).r("head", -20.0f, 0.0f, 0.0f)
                .r("right_arm", -172.0f, 0.0f, 6.0f).r("right_forearm", -6.0f, 0.0f, 0.0f)
                .r("mace", 90.0f, 0.0f, 0.0f)
                .r("left_arm",  -168.0f, 0.0f, -6.0f).r("left_forearm", -8.0f, 0.0f, 0.0f);
        // On deep(S) legs with both arms brought down. The mace at 116 is the largest mace pitch
        // in this class.
        YellowbrowPose wrath = deep(S)
                .r("chest", 42.0f, 0.0f, 0.0f).r("waist", 20.0f, 0.0f, 0.0f).r("head", 10.0f, 0.0f, 0.0f)
                .r("right_arm", -62.0f, 0.0f, 4.0f).r("right_forearm", -4.0f, 0.0f, 0.0f)
                .r("mace", 116.0f, 0.0f, 0.0f)
                .r("left_arm",  -60.0f, 0.0f, -4.0f).r("left_forearm", -6.0f, 0.0f, 0.0f);
        // Opens with the raise and the first slam's hit at 22. The tremor loop and the second slam
        // are added afterwards.
        YellowbrowPose.Clip reign = new YellowbrowPose.Clip(80.0f)
                .key( 0.0f, S)
                .key(14.0f, both)
                .key(19.0f, both.ra("chest", -4.0f, 0.0f, 0.0f))
                .hit(22.0f, wrath);
        // t runs 28, 34, 40 and 46, so t / 6 is 4, 5, 6 and 7. Even values give chest offsets of
        // +2 pitch and +1.5 roll, and odd values give -1 and -1.5, so the tremors alternate.
        for (int t = 28; t <= 46; t += 6)
            reign.key(t, wrath.ra("chest", (t / 6) % 2 == 0 ? 2.0f : -1.0f, 0.0f,
                    (t / 6) % 2 == 0 ? 1.5f : -1.5f));
        // The second slam hits at 50, four after the last tremor key. It also shifts the body by
        // -3 on y and -1 on z before returning to wrath at 60.
        put(28, reign
                .hit(50.0f, wrath.ra("chest", -6.0f, 0.0f, 0.0f).p("body", 0.0f, -3.0f, -1.0f))
                .key(60.0f, wrath)
                .key(80.0f, S));
    }

    /**
     * The class has only static members, and this private constructor keeps it from being
     * instantiated.
     */
    private YellowbrowClips() {}
}
