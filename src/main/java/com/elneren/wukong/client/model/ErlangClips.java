/*
 * Builds a fixed table of Erlang pose animations once, when the class loads, and hands them out by
 * integer action id through clip(action, erlang). A few shared base poses (S, READY, LOW, UPRIGHT,
 * OVERHEAD, COIL) are derived from ErlangAnimations.STANCE by chained ErlangPose calls. Each
 * registration method builds further local poses from those bases and feeds them to an ErlangClip
 * as keys, whose first argument rises through each chain, with optional ease, blend, walking and
 * loop settings. The static block runs the registration methods one after another, and each one
 * writes into the shared CLIPS map through the private clip(int) factory. After loading, lookups
 * only read that map, and an id that no method registered comes back as null.
 */
package com.elneren.wukong.client.model;

import com.elneren.wukong.entity.ErlangEntity;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

/** Clip library for Erlang's pose animations, keyed by action id. */
public final class ErlangClips {

    /**
     * Shared registry, written only during static initialization through clip(int) and read by
     * clip(int, ErlangEntity). A HashMap keeps no order, so registration order has no effect on
     * lookups; belowHalf registers 112 and 113 between 106 and 107, for example.
     */
    private static final Map<Integer, ErlangClip> CLIPS = new HashMap<>();

    private static final int R = 0;
    private static final int L = 1;

    /**
     * Returns the ErlangClip stored under action, or null for ids no group registers, such as 6 to
     * 9, 58 and 59, 93 and 94, or 104. Callers must handle the null case.
     */
    @Nullable
    public static ErlangClip clip(int action, ErlangEntity erlang) {
        return CLIPS.get(action);
    }

    /**
     * Creates an empty clip, stores it under action and returns that same stored instance, so each
     * caller can chain its keys and settings straight onto it. Registering an id a second time
     * would replace the earlier clip, because HashMap.put overwrites the old value.
     */
    private static ErlangClip clip(int action) {
        ErlangClip clip = new ErlangClip();
        CLIPS.put(action, clip);
        return clip;
    }

    /* ---- shared base poses ---------------------------------------------- */

    private static final ErlangPose S = ErlangAnimations.STANCE;

    /** Combat-ready: spear out front, two-handed. */
    private static final ErlangPose READY = S
            .armR(-38, 4, 12, 72).spear(0, 0, 2, 0, 0.6F).grip(-0.65F)
            .torso(10, -14, 0).head(-6, 12, 0)
            .legR(14, 8, 8, 20).legL(-24, -6, 8, 28);

    /** Low squat. */
    private static final ErlangPose LOW = S
            .legR(-6, 18, 28, 58).legL(-28, -14, 24, 64)
            .torso(24, -6, 0).head(-16, 6, 0);

    /** Spear held upright. */
    private static final ErlangPose UPRIGHT = S
            .armR(-60, 0, 8, 80).spear(0, 88, 0, 0, 0.2F).grip(0.55F)
            .torso(0, 0, 0).head(0, 0, 0)
            .legR(6, 6, 6, 8).legL(-10, -6, 6, 12);

    /** Spear held high overhead. */
    private static final ErlangPose OVERHEAD = S
            .armR(-168, 0, 20, 16).spear(0, 0, -90, 0, 0.8F).grip(1.0F)
            .torso(-6, 0, 0).head(-10, 0, 0);

    /** Crouched wind-up coil with the spear drawn back. */
    private static final ErlangPose COIL = S
            .legR(-40, 15, 22, 95).legL(-55, -12, 20, 100)
            .torso(38, 0, 0).head(-30, 0, 0)
            .armR(35, 0, 25, 25).spear(0, -6, 172, 0, 0.6F).armL(-40, 0, 20, 40);

    static {
        // Java runs static field initializers and static blocks in source order, so CLIPS and the
        // pose constants above are already assigned when this block starts. Moving the block above
        // READY, LOW, UPRIGHT, OVERHEAD or COIL would make the builders read those fields as null.
        // The poses each method builds are local to that method, so the calls can be reordered as
        // long as no two methods register the same id.
        general();
        crescents();
        leaps();
        guardAndCharges();
        burstAndGiantSpear();
        shootingStarAndSword();
        vanishAndBeams();
        belowHalf();
        bladestorm();
        skyAndNewMoves();
        lastQuarter();
        redFinale();
        eyeBeam();
    }

    /* ---- shaping helpers ------------------------------------------------- */

    /** Airborne tuck: legs drawn up. */
    private static ErlangPose tuck(ErlangPose pose) {
        // Applies both leg settings and airborne() on top of whatever the argument already holds.
        // Clips that land again chain grounded() onto a later key; clip 3, for example, tucks at
        // key 4 and calls grounded() at key 9.
        return pose.legR(-75, 0, 8, 115).legL(-45, 0, 8, 105).airborne();
    }

    /** Enables the motion trail on a pose. */
    private static ErlangPose swing(ErlangPose pose) {
        // trail(1) is the only change made here. Keys that need a weaker trail call trail directly
        // instead, such as trail(0.4F) in clip 1 or trail(0.6F) on the hop thrust of clip 119.
        return pose.trail(1);
    }

    /**
     * Registers ids 1 to 5, built from S, LOW and UPRIGHT.
     */
    private static void general() {
        // The spear's third value is -90 at key 6, -450 at key 15 and -540 at key 22. The LINEAR
        // segment into key 15 therefore covers a change of 360, and the next segment covers 90
        // more. The last key goes back to S with only with(30, -356) applied.
        clip(1)
                .key(0, S)
                .key(6, swing(S.armR(-172, 0, 18, 10).spear(0, 0, -90, 0, 0.2F).torso(-8, 0, 0).head(-12, 0, 0)))
                .key(15, swing(S.armR(-160, 0, 40, 10).spear(0, 0, -450, 0, 0.2F).torso(-6, 25, 0)), ErlangClip.Ease.LINEAR)
                .key(22, S.armR(35, 0, 22, 20).spear(0, -10, -540, 0, 0.6F).torso(22, 0, 0)
                        .legR(-6, 18, 26, 50).legL(-24, -14, 24, 56).trail(0.4F))
                .key(34, S.with(30, -356));

        // Walk cycle, twirling the spear in one hand.
        clip(2).walking()
                .key(0, LOW.armR(-70, 10, 12, 40).spear(0, 0, 90, 0, 0).twirl(0).oneHand())
                .key(8, LOW.armR(-70, 10, 12, 40).spear(0, 0, 90, 0, 0).twirl(360).oneHand(), ErlangClip.Ease.LINEAR)
                .loopFrom(0);

        // Starts on UPRIGHT with bent legs, tucks and goes airborne at key 4, is marked grounded()
        // at key 9, and settles on S at key 12.
        clip(3).blend(2)
                .key(0, UPRIGHT.legR(-10, 0, 6, 40).legL(-20, 0, 6, 45).torso(12, 0, 0))
                .key(4, tuck(UPRIGHT.torso(-6, 0, 0)))
                .key(9, UPRIGHT.legR(-30, 0, 10, 60).legL(-10, 0, 10, 50).torso(18, 0, 0).grounded())
                .key(12, S);

        // Pitch is -40 at key 3, -320 at key 11 under LINEAR ease, and -360 at key 13. The closing
        // S key repeats pitch(-360), so the last two keys carry the same pitch.
        clip(4).blend(2)
                .key(0, UPRIGHT.legR(-10, 0, 6, 45).legL(-20, 0, 6, 50).torso(12, 0, 0))
                .key(3, tuck(UPRIGHT).pitch(-40))
                .key(11, tuck(UPRIGHT).pitch(-320), ErlangClip.Ease.LINEAR)
                .key(13, UPRIGHT.legR(-30, 0, 10, 60).legL(-10, 0, 10, 55).torso(16, 0, 0).pitch(-360).grounded())
                .key(16, S.pitch(-360));

        // This is the only key in general() that uses Ease.OUT. It leans the body at key 4, holds
        // a slightly smaller lean at key 14 (torso 40 against 48), then returns to S at key 22.
        clip(5)
                .key(0, S)
                .key(4, S.torso(48, -10, 6).head(28, 0, 0).armR(-5, 0, 10, 10).spear(0, -55, 10, 0, 0.6F)
                        .legR(10, 0, 8, 30).legL(-20, 0, 8, 35), ErlangClip.Ease.OUT)
                .key(14, S.torso(40, -8, 4).head(20, 0, 0).armR(-5, 0, 10, 10).spear(0, -50, 10, 0, 0.6F)
                        .legR(10, 0, 8, 30).legL(-20, 0, 8, 35))
                .key(22, S);
    }

    /**
     * Registers ids 10 to 21. Several of these clips open on the pose the previous id closed on,
     * such as 10 into 11, 13 into 14 and 18 into 19.
     */
    private static void crescents() {
        // The swing key at 5 uses Ease.IN. The final key at 10 is the pose clip 11 opens with,
        // except for grip(-0.7F), which clip 11's first key leaves out.
        clip(10).blend(2)
                .key(0, READY)
                .key(3, READY.torso(18, -55, 0).spear(0, -30, -125, 0, 0.6F).grip(-0.7F)
                        .armR(-30, 30, 25, 60).legR(-10, 10, 18, 45).legL(-30, -20, 18, 55))
                .key(5, swing(READY.torso(8, 40, 0).spear(0, 25, 65, 0, 0.6F).grip(-0.7F)
                        .armR(-80, 0, 30, 40).legR(-10, 10, 18, 35).legL(-30, -20, 18, 45)), ErlangClip.Ease.IN)
                .key(10, READY.torso(6, 45, 0).spear(0, 30, 75, 0, 0.6F).grip(-0.7F)
                        .armR(-90, 0, 30, 40));

        // Tucks at key 3, swings with a trail under Ease.IN at key 6, and ends on a one-handed LOW
        // pose at key 11.
        clip(11).blend(2)
                .key(0, READY.torso(6, 45, 0).spear(0, 30, 75, 0, 0.6F).armR(-90, 0, 30, 40))
                .key(3, tuck(READY.torso(-8, 25, 0).armR(-160, 0, 25, 20)
                        .spear(0, 65, 40, 0, 0.6F).grip(-0.8F)))
                .key(6, swing(READY.torso(28, -30, 0).armR(-40, -10, 20, 30)
                        .spear(0, -50, -65, 0, 0.6F).grip(-0.8F)
                        .legR(10, 0, 10, 40).legL(-40, 0, 10, 60)), ErlangClip.Ease.IN)
                .key(11, LOW.armR(-110, 0, 35, 90).spear(0, 35, 160, 0, 0.4F).oneHand());

        // Keys 4 and 9 differ only by a few units in torso, armR and spear (for example, spear 50,
        // 55 against 55, 60), so little changes after the eased swing.
        clip(12).blend(2)
                .key(0, LOW.armR(-30, 0, 20, 40).spear(0, -40, -150, 0, 0.5F).grip(-0.6F).torso(20, -40, 0))
                .key(4, swing(READY.torso(4, 35, -8).armR(-130, 0, 30, 30)
                        .spear(0, 50, 55, 0, 0.6F).grip(-0.7F)), ErlangClip.Ease.IN)
                .key(9, READY.torso(4, 38, -8).armR(-135, 0, 30, 30).spear(0, 55, 60, 0, 0.6F).grip(-0.7F));

        // spin(360) is first set on the LINEAR key at 9 and repeated on the OVERHEAD key at 12.
        // OVERHEAD is also the pose clip 14 starts from.
        clip(13).blend(2)
                .key(0, READY.torso(4, 38, 0).spear(0, 10, 90, 0, 0.6F).armR(-90, 0, 40, 20).oneHand())
                .key(2, tuck(READY.spear(0, 0, 90, 0, 0.5F).armR(-90, 0, 70, 10).oneHand().torso(0, 0, 0)))
                .key(9, swing(tuck(READY.spear(0, 0, 90, 0, 0.5F).armR(-90, 0, 70, 10).oneHand().torso(0, 0, 0))).spin(360), ErlangClip.Ease.LINEAR)
                .key(12, OVERHEAD.spin(360).legR(-20, 0, 12, 50).legL(-10, 0, 12, 45));

        // Mirrors clip 13. spin(-360) appears on the LINEAR key at 8 and again at key 10, whose
        // pose is otherwise the same as key 2.
        clip(14).blend(2)
                .key(0, OVERHEAD)
                .key(2, LOW.armR(-50, 0, 60, 10).spear(0, -18, 90, 0, 0.5F).oneHand().torso(30, 0, 0))
                .key(8, swing(LOW.armR(-50, 0, 60, 10).spear(0, -18, 90, 0, 0.5F).oneHand()
                        .torso(30, 0, 0)).spin(-360), ErlangClip.Ease.LINEAR)
                .key(10, LOW.armR(-50, 0, 60, 10).spear(0, -18, 90, 0, 0.5F).oneHand().torso(30, 0, 0).spin(-360));

        // Rises from LOW into a raised spear at key 5, swings down under Ease.IN at key 8, then
        // settles on READY at key 16.
        clip(15).blend(2)
                .key(0, LOW)
                .key(5, S.armR(-175, -10, 20, 20).spear(0, 115, 35, 0, 0.6F).grip(-0.7F)
                        .torso(-14, 20, 0).head(-20, 0, 0).legR(10, 0, 10, 15).legL(-20, 0, 10, 20))
                .key(8, swing(S.armR(-60, 0, 15, 20).spear(0, -38, -28, 0, 0.7F).grip(-0.7F)
                        .torso(38, -20, 0).head(-25, 0, 0)
                        .legR(15, 10, 14, 30).legL(-45, -10, 14, 70)), ErlangClip.Ease.IN)
                .key(16, READY);

        // Keys 2 and 12 carry the same LOW pose, and key 12 adds only swing and spin(-360). The
        // ten positions between them are therefore a LINEAR spin with the pose held. The last key
        // repeats spin(-360).
        clip(16).blend(2)
                .key(0, READY)
                .key(2, LOW.armR(-60, 0, 55, 15).spear(0, -12, 90, 0, 0.6F).grip(-0.7F)
                        .legR(-6, 20, 32, 75).legL(-30, -16, 30, 80))
                .key(12, swing(LOW.armR(-60, 0, 55, 15).spear(0, -12, 90, 0, 0.6F).grip(-0.7F)
                        .legR(-6, 20, 32, 75).legL(-30, -16, 30, 80)).spin(-360), ErlangClip.Ease.LINEAR)
                .key(13, LOW.armR(-140, 0, 30, 20).spear(0, 70, 0, 0, 0.6F).grip(-0.7F).spin(-360));

        // Like clip 15, but it starts already raised, and the Ease.IN swing key falls at 6 instead
        // of 8.
        clip(17).blend(2)
                .key(0, S.armR(-175, 0, 15, 15).spear(0, 100, 0, 0, 0.6F).grip(-0.7F).torso(-8, 0, 0))
                .key(3, S.armR(-178, -10, 15, 15).spear(0, 115, 25, 0, 0.6F).grip(-0.7F).torso(-12, 15, 0))
                .key(6, swing(S.armR(-50, 0, 15, 20).spear(0, -45, -35, 0, 0.7F).grip(-0.7F)
                        .torso(36, -25, 0).head(-20, 0, 0)
                        .legR(15, 10, 14, 30).legL(-45, -10, 14, 70)), ErlangClip.Ease.IN)
                .key(13, READY);

        // No blend call here. Both held keys carry glint(1) and differ only in the torso's second
        // value, -30 against -40.
        clip(18).key(0, S)
                .key(5, LOW.armR(-90, 0, 80, 10).spear(0, 4, 92, 0, 0.6F).oneHand()
                        .torso(10, -30, 0).glint(1))
                .key(10, LOW.armR(-90, 0, 80, 10).spear(0, 4, 92, 0, 0.6F).oneHand()
                        .torso(10, -40, 0).glint(1));

        // Opens on clip 18's last pose without the glint. It reaches spin(360) at key 8 under
        // LINEAR ease and keeps it on the landing key at 10.
        clip(19).blend(2)
                .key(0, LOW.armR(-90, 0, 80, 10).spear(0, 4, 92, 0, 0.6F).oneHand().torso(10, -40, 0))
                .key(8, swing(tuck(S.armR(-90, 0, 85, 5).spear(0, -5, 92, 0, 0.6F).oneHand()
                        .torso(10, 0, 0))).spin(360), ErlangClip.Ease.LINEAR)
                .key(10, LOW.armR(-90, 0, 85, 5).spear(0, -10, 92, 0, 0.6F).oneHand().spin(360));

        // The spear's third value flips from -100 to 80 between keys 0 and 3, while the torso's
        // second value goes from -60 to 55 under Ease.IN.
        clip(20).blend(2)
                .key(0, LOW.armR(-90, 0, 60, 10).spear(0, -5, -100, 0, 0.6F).grip(-0.6F).torso(18, -60, 0))
                .key(3, swing(LOW.armR(-90, 0, 60, 10).spear(0, -5, 80, 0, 0.6F).grip(-0.6F)
                        .torso(18, 55, 0)), ErlangClip.Ease.IN)
                .key(8, LOW.armR(-110, 0, 40, 40).spear(0, 75, 30, 0, 0.5F).grip(-0.6F).torso(10, 40, 0));

        // Same downward swing shape as clips 15 and 17, but it starts from a raised pose and
        // reaches the swing key by position 4.
        clip(21).blend(2)
                .key(0, S.armR(-140, 0, 35, 30).spear(0, 80, 40, 0, 0.5F).grip(-0.6F).torso(0, 30, 0))
                .key(4, swing(S.armR(-50, 0, 15, 20).spear(0, -45, -40, 0, 0.7F).grip(-0.7F)
                        .torso(34, -25, 0).legR(15, 10, 14, 30).legL(-45, -10, 14, 70)), ErlangClip.Ease.IN)
                .key(10, READY);
    }

    /**
     * Builds a chain of local poses (coiled, atTop, handstand, shoulder, crouch and others) and
     * registers ids 22 to 46 and 55 to 57 from them. Consecutive ids often share their boundary
     * pose; clip 23 ends on atTop and clip 24 starts on it, for example.
     */
    private static void leaps() {
        // glint(1) is part of this base pose, so every key of clip 22 from key 5 on, and the first
        // key of clip 23, carry it.
        ErlangPose coiled = S.legR(-95, 8, 12, 150).legL(-75, -25, 26, 0)
                .torso(32, -10, 0).head(-20, 10, 0).armR(-60, 0, 15, 60)
                .spear(0, 0, 0, 0, 0.6F).grip(-0.6F).glint(1);
        // Key 13 differs from key 5 only through with(7, 36).
        clip(22)
                .key(0, READY)
                .key(5, coiled)
                .key(13, coiled.with(7, 36));

        // Places the spear with spearAt rather than spear, with both arms raised to -165.
        ErlangPose atTop = S.armR(-165, 0, 8, 5).armL(-165, 0, 8, 5)
                .spearAt(1.1F, 0.7F, 0, -90, 0, 0).oneHand()
                .torso(10, 0, 0).head(-20, 0, 0)
                .legR(10, 0, 4, 20).legL(-30, 0, 4, 40);
        // Only key 3 is marked airborne. atTop is marked grounded() at key 6 and used unchanged at
        // key 8, which is the pose clip 24 opens with.
        clip(23).blend(2)
                .key(0, coiled)
                .key(3, S.armR(-90, 0, 10, 20).spear(0, -30, 0, 0, 0.8F).torso(30, 0, 0)
                        .legR(30, 0, 5, 50).legL(-50, 0, 5, 30).airborne())
                .key(6, atTop.grounded())
                .key(8, atTop);

        // Inverted handstand on top of the planted spear.
        ErlangPose handstand = S.root(2.85F, 0.7F, 180, 0, 0)
                .spearAt(1.1F, 0.7F, 0, -90, 0, 0)
                .armR(-180, 0, 6, 0).armL(-180, 0, 6, 0)
                .legR(0, 0, 4, 0).legL(10, 0, 4, 0)
                .torso(0, 0, 0).head(-30, 0, 0).airborne().look(0);
        // Key 5 uses root(1.9F, 0.6F, 110, 0, 0) with bent legs. It sits between atTop and the
        // handstand's own root(2.85F, 0.7F, 180, 0, 0), which key 10 reaches.
        clip(24)
                .key(0, atTop)
                .key(5, handstand.root(1.9F, 0.6F, 110, 0, 0).legR(-40, 0, 6, 60).legL(-20, 0, 6, 70))
                .key(10, handstand);

        // Shared by clips 25 and 26. Clip 25 ends on it with bent legs, and clip 26 straightens
        // those legs back out.
        ErlangPose shoulder = S.armR(-125, 0, 35, 110).spear(0, 28, 172, 0, 0.3F).torso(12, 0, 0);
        // The third root value goes from 180 on the handstand to 250 at key 4 under Ease.IN, then
        // to 360 at key 8, where the pose is marked grounded(). That is a total change of 180.
        clip(25)
                .key(0, handstand)
                .key(4, S.root(1.4F, 0.4F, 250, 0, 0).armR(-150, 0, 10, 10)
                        .spear(0, 0, 180, 0, 0.3F).legR(-150, 0, 5, 0).legL(20, 0, 5, 30)
                        .airborne().look(0), ErlangClip.Ease.IN)
                .key(8, shoulder.root(0, 0, 360, 0, 0).legR(-30, 0, 10, 60).legL(-10, 0, 10, 50).grounded());
        // Opens with exactly the bent-leg legs of clip 25's last key, then reaches the plain
        // shoulder pose at key 9.
        clip(26)
                .key(0, shoulder.legR(-30, 0, 10, 60).legL(-10, 0, 10, 50))
                .key(9, shoulder);

        // Another exit from the handstand. The third root value goes from 180 to 230 at key 5,
        // then to 360 on tuck(OVERHEAD) at key 12. Clip 28 opens on tuck(OVERHEAD) as well, but
        // with pitch(360) instead of that root.
        clip(27)
                .key(0, handstand)
                .key(5, handstand.root(0.6F, 0, 230, 0, 0).spear(0, 0, -90, 0, 0.6F)
                        .legR(-30, 0, 6, 70).legL(-50, 0, 6, 80))
                .key(12, tuck(OVERHEAD).root(0, 0, 360, 0, 0));

        // Spear held at its full 1.0F last value with grip(-0.7F). Clip 28 applies it on top of a
        // carried pitch.
        ErlangPose ready = S.armR(-120, 0, 10, 20).spear(0, -60, 0, 0, 1.0F).grip(-0.7F)
                .torso(20, 0, 0).legR(20, 0, 6, 40).legL(0, 0, 6, 30);
        // Pitch rises from 360 to 420 by key 5 and is held through key 18. Both later keys are
        // marked airborne.
        clip(28)
                .key(0, tuck(OVERHEAD).pitch(360))
                .key(5, ready.pitch(420).airborne())
                .key(18, ready.pitch(420).airborne());

        // Shared by clips 29 to 32: clip 29 ends on it, clips 30 and 32 start from it, and clip 31
        // returns to it with roll(360).
        ErlangPose crouch = LOW.armR(-30, 0, 20, 60).spear(0, -5, 160, 0, 0.5F).armL(-60, 0, 15, 50);
        clip(29).key(0, READY).key(6, crouch);
        // The Ease.IN key at 3 throws one leg far forward (legR -125) while airborne, and key 7
        // eases it back to -90.
        clip(30)
                .blend(2)
                .key(0, crouch)
                .key(3, S.torso(-40, 10, 0).head(20, 0, 0)
                        .legR(-125, 0, 8, 0).legL(15, 0, 8, 60)
                        .armR(30, 0, 30, 10).spear(0, -20, 165, 0, 0.5F).armL(-40, 0, 40, 10).airborne(),
                        ErlangClip.Ease.IN)
                .key(7, S.torso(-30, 10, 0).head(10, 0, 0).legR(-90, 0, 8, 40).legL(0, 0, 8, 70)
                        .armR(30, 0, 30, 10).spear(0, -20, 165, 0, 0.5F).airborne());

        // Roll goes to 180 at key 4 and to 360 at key 8, both under LINEAR ease, while pitch moves
        // from -70 to -80 to -30. The final crouch key repeats roll(360).
        clip(31)
                .blend(2)
                .key(0, S.pitch(-70).legR(-100, 0, 8, 10).legL(-20, 0, 8, 70)
                        .armR(30, 0, 35, 10).spear(0, -10, 170, 0, 0.5F).airborne())
                .key(4, S.pitch(-80).roll(180).legR(-110, 0, 8, 0).legL(-30, 0, 8, 60)
                        .armR(30, 0, 35, 10).spear(0, -10, 170, 0, 0.5F).airborne(), ErlangClip.Ease.LINEAR)
                .key(8, S.pitch(-30).roll(360).legR(-40, 0, 8, 60).legL(-10, 0, 8, 50)
                        .armR(30, 0, 35, 10).spear(0, -10, 170, 0, 0.5F).airborne(), ErlangClip.Ease.LINEAR)
                .key(9, crouch.roll(360));

        // A short airborne kick out of crouch under Ease.IN at key 3, returning to S by key 7.
        clip(32).blend(2)
                .key(0, crouch)
                .key(3, S.legR(-95, 0, 4, 0).legL(10, 0, 6, 20).torso(-15, 0, 0)
                        .armR(25, 0, 30, 15).spear(0, -10, 170, 0, 0.5F).armL(-70, 0, 20, 40), ErlangClip.Ease.IN)
                .key(7, S);

        // The spear's third value goes from -90 to -400 over the LINEAR segment, a change of 310.
        // Compare clip 1's change of 360.
        clip(33)
                .key(0, S)
                .key(5, swing(S.armR(-170, 0, 20, 10).spear(0, 0, -90, 0, 0.2F).torso(-8, 0, 0)))
                .key(10, swing(S.armR(-150, 0, 50, 10).spear(0, 0, -400, 0, 0.3F).torso(0, 20, 0)), ErlangClip.Ease.LINEAR);

        // Both keys are COIL.with(30, -548). Key 10 adds only with(7, 44).
        clip(34)
                .key(0, COIL.with(30, -548))
                .key(10, COIL.with(30, -548).with(7, 44));

        // OVERHEAD with one leg drawn up, marked airborne. Clip 35 toggles glint on top of it.
        ErlangPose leaping = OVERHEAD.legR(-100, 0, 8, 90).legL(10, 0, 8, 40).airborne();
        // glint(1) is set only on keys 8 and 14. Keys 4 and 20 use leaping unchanged.
        clip(35)
                .key(0, COIL)
                .key(4, leaping)
                .key(8, leaping.glint(1))
                .key(14, leaping.glint(1))
                .key(20, leaping);

        // OVERHEAD with the left leg folded. Clip 36 marks it grounded() on its first key only.
        ErlangPose crash = OVERHEAD.legR(0, 0, 4, 0).legL(-85, 0, 6, 110);
        // Keys 12 and 16 are identical, so the clip holds its low landing pose for its last four
        // positions.
        clip(36)
                .key(0, crash.grounded()).key(6, crash)
                .key(12, LOW.legR(-60, 10, 10, 120).legL(-95, -10, 12, 110).torso(30, 0, 0)
                        .armR(-20, 0, 20, 60).spear(0, 0, -80, 0, 0.6F).oneHand())
                .key(16, LOW.legR(-60, 10, 10, 120).legL(-95, -10, 12, 110).torso(30, 0, 0)
                        .armR(-20, 0, 20, 60).spear(0, 0, -80, 0, 0.6F).oneHand());

        // Built with pitch(15) and airborne(). Clip 37's first key calls pitch(-10) on top of it.
        ErlangPose pounce = S.legR(-95, 0, 6, 120).legL(-40, 0, 6, 110).torso(25, 0, 0)
                .head(-10, 0, 0).pitch(15).armR(20, 0, 25, 30).spear(0, 0, 150, 0, 0.5F)
                .armL(-85, 0, 10, 35).airborne();
        // Keys 6 and 20 are the same pose, so everything after key 6 is a hold.
        clip(37)
                .key(0, pounce.pitch(-10)).key(6, pounce).key(20, pounce);

        // Chains legL before legR, and clip 38's first key calls legR again with a deeper bend
        // (-80, 10, 15, 120).
        ErlangPose skid = S.legL(75, 0, 5, 10).legR(-75, 10, 12, 105).torso(42, 0, 0)
                .head(-30, 0, 0).armR(30, 0, 25, 20).spear(0, -6, 172, 0, 0.6F)
                .armL(-50, 0, 25, 30);
        // Ends on READY at key 14.
        clip(38)
                .key(0, skid.legR(-80, 10, 15, 120)).key(8, skid).key(14, READY);

        // LOW with the spear's third value at -90 and grip(0.8F). Clips 39 to 41 build on it.
        ErlangPose wide = LOW.armR(-50, 0, 15, 70).spear(0, 0, -90, 0, 0.6F).grip(0.8F)
                .torso(14, 0, 0);
        // Moves from S to wide over seven positions.
        clip(39).key(0, S).key(7, wide);

        // Both tucked keys zero the torso first, then key 12 sets it to 10. This gives the hold a
        // small torso change between keys 4 and 12.
        clip(40)
                .key(0, wide).key(4, tuck(wide.torso(0, 0, 0))).key(12, tuck(wide.torso(10, 0, 0)));

        // Spear's second value is -88 with grip(0.5F). Clip 41 tucks it, and clip 42 lands from
        // it.
        ErlangPose spearDown = S.armR(-150, 0, 10, 25).spear(0, -88, 0, 0, 0.9F)
                .grip(0.5F).torso(20, 0, 0).head(-30, 0, 0);
        // Opens on tuck(wide), clip 40's pose without the torso override, then holds
        // tuck(spearDown) from key 4 to 12.
        clip(41)
                .key(0, tuck(wide)).key(4, tuck(spearDown)).key(12, tuck(spearDown));

        // Lands in a crouch built on spearDown and returns to READY at key 10.
        clip(42)
                .key(0, spearDown.legR(-40, 10, 18, 90).legL(-50, -10, 18, 95).torso(35, 0, 0))
                .key(10, READY);

        // Ends on UPRIGHT.spin(-30), the pose clip 44 opens with.
        clip(43)
                .key(0, S)
                .key(8, UPRIGHT.spin(-30).legR(-10, 10, 14, 45).legL(-20, -10, 14, 50).torso(10, 0, 0));

        // Both arms raised to -170 with a one-handed spear. Clip 44 tucks it and marks it with
        // swing.
        ErlangPose sweepOver = S.armR(-170, 0, 25, 10).armL(-170, 0, 25, 10)
                .spear(0, 0, 90, 0, 0.6F).oneHand();
        // Spin goes from -30 to 0 at key 3, then to 360 at key 12 under LINEAR ease. The grounded
        // key at 14 repeats spin(360).
        clip(44)
                .key(0, UPRIGHT.spin(-30))
                .key(3, swing(tuck(sweepOver)).spin(0))
                .key(12, swing(tuck(sweepOver)).spin(360), ErlangClip.Ease.LINEAR)
                .key(14, S.armR(-175, 0, 15, 15).spear(0, 100, 0, 0, 0.6F).grip(-0.7F).spin(360).grounded());

        // Opens on clip 44's last pose without the spin or grounded(). Its last two keys differ
        // only in torso, 32 against 30.
        clip(45).blend(2)
                .key(0, S.armR(-175, 0, 15, 15).spear(0, 100, 0, 0, 0.6F).grip(-0.7F))
                .key(3, swing(S.armR(-50, 0, 15, 20).spear(0, -40, 0, 0, 0.7F).grip(-0.7F)
                        .torso(32, 0, 0).legR(15, 10, 14, 30).legL(-45, -10, 14, 70)), ErlangClip.Ease.IN)
                .key(10, S.armR(-50, 0, 15, 20).spear(0, -40, 0, 0, 0.7F).grip(-0.7F)
                        .torso(30, 0, 0).legR(15, 10, 14, 30).legL(-45, -10, 14, 70));

        // Wide stance with both legs bent to 70 and a one-handed spear. Its first spear argument
        // is 1.
        ErlangPose horse = S.legR(-10, 20, 32, 70).legL(-10, -20, 32, 70)
                .torso(14, 0, 0).head(-10, 0, 0)
                .armR(-25, 0, 65, 15).spear(1, -28, 0, 0, 0.7F).armL(-45, 0, 10, 40).oneHand();
        // Two identical keys, so the clip holds horse for 14 positions.
        clip(46).key(0, horse).key(14, horse);

        // Moves from S to READY with a level spear (spear values 0, 0, 0) over six positions.
        clip(55)
                .key(0, S)
                .key(6, READY.armR(-80, 0, 20, 30).spear(0, 0, 0, 0, 0.6F).torso(20, 0, 0));

        // Tucked spin to -360 under LINEAR ease between keys 3 and 13. The one-handed LOW key at
        // 14 repeats spin(-360).
        clip(56)
                .key(0, READY)
                .key(3, tuck(S.armR(-165, 0, 20, 15).spear(0, 40, -60, 0, 0.6F).grip(-0.6F)))
                .key(13, tuck(S.armR(-165, 0, 20, 15).spear(0, 40, -60, 0, 0.6F).grip(-0.6F)).spin(-360), ErlangClip.Ease.LINEAR)
                .key(14, LOW.armR(-60, 0, 55, 15).spear(0, -14, 90, 0, 0.6F).oneHand().spin(-360));

        // Opens on clip 56's last pose without the spin, with torso(30, 40, 0). The torso's second
        // value flips to -40 under Ease.IN at key 2.
        clip(57).blend(2)
                .key(0, LOW.armR(-60, 0, 55, 15).spear(0, -14, 90, 0, 0.6F).oneHand().torso(30, 40, 0))
                .key(2, swing(LOW.armR(-60, 0, 55, 15).spear(0, -14, -80, 0, 0.6F).oneHand()
                        .torso(30, -40, 0)), ErlangClip.Ease.IN)
                .key(9, READY);
    }

    /**
     * Registers ids 47 to 54, built from S, UPRIGHT, READY, COIL and the local yoke and dash
     * poses.
     */
    private static void guardAndCharges() {
        // Guard hold; loops from the second key.
        clip(47)
                .key(0, S).key(4, UPRIGHT).key(20, UPRIGHT.torso(2, 0, 0)).key(36, UPRIGHT)
                .loopFrom(1);

        // Uses blend(1), and its Ease.OUT key at 2 shifts the spear from 50 to 55 before returning
        // to UPRIGHT at key 6.
        clip(48).blend(1)
                .key(0, UPRIGHT.spear(0, 50, -40, 0, 0.2F).torso(-8, 10, 0))
                .key(2, UPRIGHT.spear(0, 55, -45, 0, 0.2F).torso(-12, 14, 0).legR(20, 6, 8, 30), ErlangClip.Ease.OUT)
                .key(6, UPRIGHT);

        // Spear held crosswise (third value -90) with grip(1.5F). The same values appear in clip
        // 63.
        ErlangPose yoke = S.armR(10, 0, 82, 5).spear(0, 0, -90, 0, 0.75F).grip(1.5F)
                .torso(-4, 0, 0).head(-6, 0, 0);
        // Goes from UPRIGHT through yoke at key 3 into an Ease.IN push at key 5, and ends on READY
        // with spear(0, 4, 0, 0, 0.8F) at key 12.
        clip(49).blend(2)
                .key(0, UPRIGHT)
                .key(3, yoke)
                .key(5, S.armR(-82, -10, 20, 20).spear(0, 0, -90, 0, 0.8F).grip(1.1F)
                        .torso(14, 0, 0).legR(15, 0, 8, 20).legL(-30, 0, 8, 30), ErlangClip.Ease.IN)
                .key(12, READY.spear(0, 4, 0, 0, 0.8F));

        // A walking clip with a single key, so it holds one pose.
        clip(50).walking()
                .key(0, READY.armR(-60, 0, 15, 70).spear(0, 0, 0, 0, 0.8F).grip(-0.6F)
                        .torso(26, -10, 0).head(-20, 10, 0));

        // Draws back at key 0, thrusts to a 0.9F spear with Ease.IN at key 3, and settles on READY
        // at key 10.
        clip(51).blend(2)
                .key(0, READY.armR(-30, 0, 15, 100).spear(0, 0, 0, 0, 0.5F).grip(-0.6F).torso(18, -20, 0))
                .key(3, swing(READY.armR(-85, 0, 10, 10).spear(0, 0, 0, 0, 0.9F).grip(-0.8F)
                        .torso(24, 10, 0).legR(30, 0, 8, 10).legL(-50, 0, 8, 50)), ErlangClip.Ease.IN)
                .key(10, READY);

        // Forward-leaning run pose (torso 55). It is used by clips 53 and 54, not by clip 52,
        // which is registered on the next line.
        ErlangPose dash = S.legR(40, 0, 6, 40).legL(-70, 0, 8, 90).torso(55, 0, 0)
                .head(-45, 0, 0).armR(45, 0, 20, 10).spear(0, -4, 175, 0, 0.6F)
                .armL(-30, 0, 30, 40);
        // Ends on COIL.with(7, 46), close to clip 34's with(7, 44) on the same base.
        clip(52).key(0, S).key(6, COIL).key(11, COIL.with(7, 46));
        // blend(2) with two identical dash keys, so the clip holds dash for nine positions.
        clip(53).blend(2).key(0, dash).key(9, dash);
        // Moves from dash to a one-handed UPRIGHT whose spear last value is -0.4F at key 4, and
        // ends on UPRIGHT.oneHand() at key 12.
        clip(54)
                .key(0, dash)
                .key(4, UPRIGHT.spear(0, 88, 0, 0, -0.4F).oneHand().legR(20, 0, 8, 40)
                        .legL(-30, 0, 8, 50).torso(10, 0, 0))
                .key(12, UPRIGHT.oneHand());
    }

    /**
     * Registers ids 60 to 69. The eye value runs through most keys, and clips 65 to 68 use
     * noSpear() until clip 69 gives the spear back.
     */
    private static void burstAndGiantSpear() {
        // Eye goes from 0.6F on S to 1 by key 10. Keys 10 and 14 differ only in torso and head.
        clip(60)
                .key(0, S.eye(0.6F))
                .key(10, LOW.torso(30, 0, 0).head(-25, 0, 0).armR(-20, 0, 20, 40)
                        .spear(0, -10, 160, 0, 0.5F).armL(-20, 0, 20, 50).eye(1))
                .key(14, LOW.torso(34, 0, 0).head(-30, 0, 0).armR(-20, 0, 20, 40)
                        .spear(0, -10, 160, 0, 0.5F).armL(-20, 0, 20, 50).eye(1));

        // Both arms spread to 95, with eye(1) and look(0).
        ErlangPose burst = S.torso(-14, 0, 0).head(-25, 0, 0).armR(-40, 0, 95, 10)
                .armL(-40, 0, 95, 10).spear(0, 20, 120, 0, 0.3F).legR(8, 10, 16, 15)
                .legL(-12, -10, 16, 20).eye(1).look(0);
        // Keys 0 and 18 are burst, with only with(7, -20) between them at key 3. It closes on
        // S.eye(0.8F), the pose clip 62 opens with.
        clip(61).blend(2)
                .key(0, burst).key(3, burst.with(7, -20)).key(18, burst).key(24, S.eye(0.8F));

        // Every key carries eye(0.8F). spin(360) is reached at key 10 under LINEAR ease and kept
        // on the S key at 16.
        clip(62).blend(2)
                .key(0, S.eye(0.8F))
                .key(4, LOW.armR(-70, 0, 60, 10).spear(0, -10, 90, 0, 0.5F).oneHand()
                        .torso(20, -40, 0).eye(0.8F))
                .key(10, swing(LOW.armR(-70, 0, 60, 10).spear(0, -10, 90, 0, 0.5F).oneHand()
                        .torso(20, 0, 0).eye(0.8F)).spin(360), ErlangClip.Ease.LINEAR)
                .key(16, S.spin(360).eye(0.8F));

        // Keys 13 and 16 are identical, so only the change from COIL into the grip(1.5F) pose at
        // key 13 moves.
        clip(63)
                .key(0, S.eye(0.8F))
                .key(8, COIL.head(-40, 0, 0).eye(1))
                .key(13, S.armR(10, 0, 82, 5).spear(0, 0, -90, 0, 0.75F).grip(1.5F).spin(-40)
                        .torso(10, 0, 0).eye(1).legR(-30, 0, 10, 60).legL(-20, 0, 10, 55))
                .key(16, S.armR(10, 0, 82, 5).spear(0, 0, -90, 0, 0.75F).grip(1.5F).spin(-40)
                        .torso(10, 0, 0).eye(1).legR(-30, 0, 10, 60).legL(-20, 0, 10, 55));

        // Both keys share the pose, but only key 0 calls look(0).
        clip(64)
                .key(0, S.armR(-170, 0, 15, 5).spear(0, 88, 0, 0, 0.3F).oneHand()
                        .legR(10, 0, 4, 10).legL(0, 0, 4, 5).eye(1).airborne().look(0))
                .key(12, S.armR(-170, 0, 15, 5).spear(0, 88, 0, 0, 0.3F).oneHand()
                        .legR(10, 0, 4, 10).legL(0, 0, 4, 5).eye(1).airborne());

        // Spear removed, limbs spread and marked airborne. Clips 65 to 67 build on it.
        ErlangPose spread = S.noSpear().armR(-30, 0, 70, 10).armL(-30, 0, 70, 10)
                .legR(10, 0, 22, 10).legL(10, 0, 22, 10).torso(-6, 0, 0)
                .head(10, 0, 0).eye(1).airborne();
        // The longest clip in this method. The arms go from -30 to -50 and back to -30 over 90
        // positions.
        clip(65)
                .key(0, spread)
                .key(45, spread.armR(-50, 0, 80, 10).armL(-50, 0, 80, 10))
                .key(90, spread);
        // Raises both arms from -30 to -170 over eight positions.
        clip(66)
                .key(0, spread)
                .key(8, spread.armR(-170, 0, 20, 10).armL(-170, 0, 20, 10));
        // Tucked and spearless from key 6 to 28, grounded() at 32, and held to 36 on the same LOW
        // pose that clip 68 opens with.
        clip(67)
                .key(0, spread)
                .key(6, tuck(S.noSpear().armR(-60, 0, 40, 30).armL(-60, 0, 40, 30)))
                .key(28, tuck(S.noSpear().armR(-60, 0, 40, 30).armL(-60, 0, 40, 30)))
                .key(32, LOW.noSpear().armR(-40, 0, 30, 30).armL(-40, 0, 30, 30).grounded())
                .key(36, LOW.noSpear().armR(-40, 0, 30, 30).armL(-40, 0, 30, 30));
        // Key 4 turns the torso to 30 and the head to -30. Key 30 keeps the torso but leaves out
        // the head call.
        clip(68)
                .key(0, LOW.noSpear().armR(-40, 0, 30, 30).armL(-40, 0, 30, 30))
                .key(4, LOW.noSpear().armR(-30, 0, 50, 10).armL(-90, 0, 20, 50)
                        .torso(10, 30, 0).head(0, -30, 0))
                .key(30, LOW.noSpear().armR(-30, 0, 50, 10).armL(-90, 0, 20, 50)
                        .torso(10, 30, 0));
        // Brings the spear back, one-handed with last value -0.3F, and returns to S at key 14.
        clip(69)
                .key(0, LOW.armR(-60, 0, 30, 40).spear(0, 88, 0, 0, -0.3F).oneHand())
                .key(14, S);
    }

    /**
     * Registers ids 70 to 92. In this method, every pose built with sword also passes 1 as the
     * spear's first argument, and swordGlow is set on top of those poses.
     */
    private static void shootingStarAndSword() {
        // Twirl goes from 0 to 540 between keys 4 and 12 under LINEAR ease. Both keys are marked
        // with swing.
        clip(70)
                .key(0, S)
                .key(4, swing(S.armR(-80, 0, 20, 30).spear(0, 0, 90, 0, 0).twirl(0).oneHand()))
                .key(12, swing(S.armR(-80, 0, 20, 30).spear(0, 0, 90, 0, 0).twirl(540).oneHand()), ErlangClip.Ease.LINEAR);

        // Tucked one-handed glide. Clip 72 starts on it unchanged.
        ErlangPose glide = tuck(S.armR(-70, 0, 20, 30).spear(0, -5, 0, 0, 0.7F).oneHand()
                .torso(10, 0, 0).armL(-30, 0, 25, 30));
        // Key 16 uncurls the legs while keeping the rest of glide.
        clip(71)
                .key(0, LOW).key(4, glide)
                .key(16, glide.legR(-40, 0, 8, 70).legL(-20, 0, 8, 60));

        // Raises the left arm to -150 with sign(1), while eye(1) and airborne() stay on.
        ErlangPose sign = S.armL(-150, 10, -5, 105).sign(1).armR(-10, 0, 20, 20)
                .spear(0, -50, 30, 0, 0.5F).legR(-30, 0, 8, 60).legL(-10, 0, 8, 50)
                .eye(1).airborne();
        // Goes from glide to sign by key 5 and holds to 16.
        clip(72).key(0, glide).key(5, sign).key(16, sign);

        // Spear at 1.0F with pitch(20) and airborne(). Clip 73 holds it, and clip 74 starts from
        // it.
        ErlangPose lunge = S.armR(-85, 0, 10, 10).spear(0, -10, 0, 0, 1.0F).grip(-0.8F)
                .torso(35, 0, 0).head(-20, 0, 0).pitch(20).legR(30, 0, 6, 20)
                .legL(-20, 0, 6, 40).eye(1).airborne();
        // blend(1) with two identical lunge keys.
        clip(73).blend(1).key(0, lunge).key(5, lunge);

        // Airborne kneel with a one-handed spear. Clip 74 varies the left arm and then swaps to
        // the sword.
        ErlangPose kneelAir = S.legR(-80, 0, 8, 90).legL(10, 0, 8, 100).torso(4, 0, 0)
                .head(10, 0, 0).armR(-20, 0, 25, 30).spear(0, 0, 90, 0, 0).oneHand()
                .eye(1).airborne();
        // Keys 4 to 20 move only the left arm under sign(1). Key 28 drops sign and reshapes the
        // spear. From key 32 on, the sword appears with swordGlow(1) and spear first argument 1.
        clip(74)
                .key(0, lunge)
                .key(4, kneelAir.armL(-100, 20, 0, 90).sign(1))
                .key(12, kneelAir.armL(-170, 0, 10, 20).sign(1))
                .key(20, kneelAir.armL(-140, -20, -10, 60).sign(1))
                .key(28, kneelAir.armR(-60, 0, 20, 60).spear(0, 40, 160, 0, 0.3F)
                        .armL(-80, 0, 10, 60))
                .key(32, kneelAir.armR(-170, 0, 15, 10).sword(90, 0, 0).swordGlow(1)
                        .spear(1, -30, 160, 0, 0.4F).armL(-30, 0, 20, 40))
                .key(44, kneelAir.armR(-175, 0, 12, 5).sword(95, 0, 0).swordGlow(1)
                        .spear(1, -30, 160, 0, 0.4F).armL(-30, 0, 20, 40));

        // Sword pointed down (-20) with glow, pitch(45), airborne and trail(1) built in, so this
        // pose needs no swing().
        ErlangPose swoop = S.armR(-20, 0, 15, 5).sword(-20, 0, 0).swordGlow(1)
                .spear(1, -20, 170, 0, 0.4F).armL(20, 0, 25, 20).torso(30, 0, 0)
                .head(-25, 0, 0).pitch(45).legR(30, 0, 6, 30).legL(10, 0, 6, 20)
                .airborne().trail(1);
        // Key 0 overrides armR and sword with raised values (-160 and 80). Key 4, under Ease.IN,
        // drops to swoop's own values, which key 9 holds.
        clip(75).blend(2)
                .key(0, swoop.armR(-160, 0, 15, 5).sword(80, 0, 0))
                .key(4, swoop, ErlangClip.Ease.IN)
                .key(9, swoop);

        // Grounded landing that keeps the sword at half glow.
        ErlangPose landed = S.legR(-80, 10, 12, 110).legL(60, 0, 8, 20).torso(40, 0, 0)
                .head(-20, 0, 0).armR(-40, 0, 25, 30).sword(-50, 0, 0).swordGlow(0.5F)
                .spear(1, -30, 170, 0, 0.4F).armL(30, 0, 30, 10).grounded();
        // swordGlow drops from 0.5F to 0 at key 10, then S at key 14.
        clip(76).key(0, landed).key(10, landed.swordGlow(0)).key(14, S);

        // Spear planted through spearAt, with the left leg's last value at 120 and legR bent.
        ErlangPose planted = S.spearAt(1.0F, 0.8F, 0.2F, -88, 0, 0).armR(-70, 0, 10, 40)
                .armL(-70, 0, 10, 40).legR(-80, 10, 12, 120).legL(30, 0, 10, 120)
                .torso(30, 0, 0).head(-20, 0, 0);
        // Reaches planted at key 4 and holds it through key 10.
        clip(77).key(0, S).key(4, planted).key(10, planted);

        // Walking clip whose two keys are identical.
        clip(78).walking()
                .key(0, READY.torso(24, -10, 0).spear(0, 10, 0, 0, 0.7F))
                .key(12, READY.torso(24, -10, 0).spear(0, 10, 0, 0, 0.7F));

        // Keys 4 and 10 hold the same tucked raised-spear pose, which clip 80 opens with.
        clip(79)
                .key(0, READY)
                .key(4, tuck(S.armR(-170, 0, 15, 15).spear(0, 60, 30, 0, 0.6F).grip(-0.7F)))
                .key(10, tuck(S.armR(-170, 0, 15, 15).spear(0, 60, 30, 0, 0.6F).grip(-0.7F)));

        // Roll goes to 180 at key 6 and to 360 at key 11, both LINEAR. The LOW key at 12 repeats
        // roll(360).
        clip(80)
                .key(0, tuck(S.armR(-170, 0, 15, 15).spear(0, 60, 30, 0, 0.6F).grip(-0.7F)))
                .key(6, swing(S.armR(-160, 0, 20, 10).spear(0, -20, 90, 0, 0.6F).oneHand()
                        .legR(-20, 0, 25, 0).legL(20, 0, 25, 0).roll(180).airborne()), ErlangClip.Ease.LINEAR)
                .key(11, S.armR(-90, 0, 40, 10).spear(0, -30, 140, 0, 0.5F).oneHand().roll(360)
                        .legR(-20, 0, 12, 50).legL(-10, 0, 12, 45).airborne(), ErlangClip.Ease.LINEAR)
                .key(12, LOW.roll(360));

        // The spear passes to first argument 1 at key 4. The sword appears at key 8 (70) and eases
        // to 55 by key 16.
        clip(81)
                .key(0, LOW)
                .key(4, S.armR(-20, 0, -20, 90).spear(1, -35, 160, 0, 0.3F).armL(10, 0, 20, 10))
                .key(8, S.armR(-150, 0, 20, 40).sword(70, 10, 0).spear(1, -35, 160, 0, 0.3F).armL(10, 0, 20, 10))
                .key(16, S.armR(-120, 0, 20, 60).sword(55, 10, 0).spear(1, -35, 160, 0, 0.3F).armL(10, 0, 20, 10));

        // Sword in the right hand, spear in the left.
        ErlangPose dual = S.armR(-50, 0, 15, 40).sword(25, 0, 0).spear(1, -35, 160, 0, 0.3F).armL(10, 0, 20, 10);
        // The swing key at 7 lowers the sword from 100 to -40 under Ease.IN and sets
        // swordGlow(0.01F). Key 13 returns to dual.
        clip(82).blend(2)
                .key(0, dual)
                .key(5, dual.armR(-175, 0, 15, 10).sword(100, 0, 0).torso(-6, 0, 0))
                .key(7, swing(dual.armR(-50, 0, 10, 10).sword(-40, 0, 0).torso(26, 0, 0)
                        .legR(15, 0, 10, 30).legL(-40, 0, 10, 60)).swordGlow(0.01F), ErlangClip.Ease.IN)
                .key(13, dual);

        // Tucked with both arms out to 85, spinning to 360 under LINEAR ease by key 10. The dual
        // key at 13 repeats spin(360).
        clip(83).blend(2)
                .key(0, dual)
                .key(3, tuck(S.armR(-90, 0, 85, 5).sword(0, 90, 0).spear(1, 0, -90, 0, 0.5F)
                        .armL(-90, 0, 85, 5)))
                .key(10, swing(tuck(S.armR(-90, 0, 85, 5).sword(0, 90, 0).spear(1, 0, -90, 0, 0.5F)
                        .armL(-90, 0, 85, 5))).spin(360), ErlangClip.Ease.LINEAR)
                .key(13, dual.spin(360));

        // Spin goes from 0 to -720 between keys 2 and 16 under LINEAR ease, that is -720 over 14
        // positions. dual at key 18 keeps spin(-720).
        clip(84)
                .key(0, dual)
                .key(2, dual.spear(1, -5, -90, 0, 0.6F).armL(-80, 0, 70, 10))
                .key(16, swing(dual.spear(1, -5, -90, 0, 0.6F).armL(-80, 0, 70, 10)).spin(-720), ErlangClip.Ease.LINEAR)
                .key(18, dual.spin(-720));

        // Sword raised to 95 in the right hand while the left arm holds the spear out at 80.
        ErlangPose cross = S.armR(-178, 0, 10, 5).sword(95, 0, 0).spear(1, 0, 90, 0, 0.7F)
                .armL(15, 0, 80, 5).torso(-6, 0, 0);
        // Reaches cross at key 6 and holds it to key 10. That is the pose clip 86 opens with.
        clip(85).key(0, dual).key(6, cross).key(10, cross);

        // Two Ease.IN swing keys, at 3 and at 8, with a wind-up key at 5 between them. The torso's
        // second value goes from -40 at 5 to 50 at 8. It ends on dual at key 13.
        clip(86).blend(2)
                .key(0, cross)
                .key(3, swing(cross.armR(-40, 0, 10, 10).sword(-40, 0, 0).torso(25, 0, 0)).swordGlow(0.01F), ErlangClip.Ease.IN)
                .key(5, cross.armR(-40, 0, 10, 10).sword(-40, 0, 0).torso(20, -40, 0).spear(1, 0, 90, 0, 0.7F).armL(-80, 0, 60, 10))
                .key(8, swing(cross.armR(-40, 0, 10, 10).sword(-40, 0, 0).torso(20, 50, 0).spear(1, -5, -60, 0, 0.7F).armL(-80, 0, 60, 10)), ErlangClip.Ease.IN)
                .key(13, dual);

        // Tucks at key 3 and lands grounded at 8, then makes three sword passes. Each swing key at
        // 12, 17 and 21 uses Ease.IN and follows a wind-up key at 10, 15 or 19. The sword's second
        // value goes from -60 to 60 on the first two passes and from 60 to -60 on the third.
        clip(87).key(0, dual)
                .key(3, tuck(dual))
                .key(8, dual.legR(-20, 0, 10, 40).legL(-10, 0, 10, 35).grounded())
                .key(10, dual.armR(-100, -40, 30, 40).sword(30, -60, 0))
                .key(12, swing(dual.armR(-90, 30, 20, 20).sword(0, 60, 0)).swordGlow(0.01F), ErlangClip.Ease.IN)
                .key(15, dual.armR(-100, -40, 30, 40).sword(30, -60, 0))
                .key(17, swing(dual.armR(-90, 30, 20, 20).sword(0, 60, 0)).swordGlow(0.01F), ErlangClip.Ease.IN)
                .key(19, dual.armR(-100, 40, 20, 40).sword(30, 60, 0))
                .key(21, swing(dual.armR(-90, -30, 30, 20).sword(0, -60, 0)).swordGlow(0.01F), ErlangClip.Ease.IN)
                .key(26, dual);

        // Spear raised to 110 with grip(-0.7F). Clip 89 tucks it.
        ErlangPose raised = S.armR(-175, 0, 15, 15).spear(0, 110, 0, 0, 0.6F)
                .grip(-0.7F).torso(-12, 0, 0);
        // Lowers from S into a LOW grip over eight positions.
        clip(88).key(0, S)
                .key(8, LOW.armR(-60, 0, 15, 60).spear(0, 10, 0, 0, 0.6F).grip(-0.6F));

        // Holds tuck(raised) from key 3 to 9, drops with an Ease.IN grounded swing at 12, and
        // holds that pose through 14.
        clip(89)
                .key(0, LOW)
                .key(3, tuck(raised))
                .key(9, tuck(raised))
                .key(12, swing(S.armR(-50, 0, 15, 20).spear(0, -42, 0, 0, 0.7F).grip(-0.7F)
                        .torso(36, 0, 0).legR(15, 10, 14, 30).legL(-45, -10, 14, 70).grounded()), ErlangClip.Ease.IN)
                .key(14, S.armR(-50, 0, 15, 20).spear(0, -42, 0, 0, 0.7F).grip(-0.7F)
                        .torso(36, 0, 0).legR(15, 10, 14, 30).legL(-45, -10, 14, 70));

        // Same pitch course as clip 4: -40 at 3, -320 at 11 under LINEAR ease, -360 at 14. Key 11
        // also twirls the spear to 360 inside the tuck.
        clip(90)
                .key(0, S.armR(-50, 0, 15, 20).spear(0, -42, 0, 0, 0.7F).grip(-0.7F).torso(30, 0, 0))
                .key(3, tuck(UPRIGHT).pitch(-40))
                .key(11, tuck(UPRIGHT.twirl(360)).pitch(-320), ErlangClip.Ease.LINEAR)
                .key(14, UPRIGHT.legR(-30, 0, 10, 60).legL(-10, 0, 10, 55).pitch(-360).grounded());

        // Winds the arm back to 20 at key 6, thrusts to a 1.0F spear under Ease.IN at key 8 with
        // glint kept on, and returns to READY at 15.
        clip(91).blend(2)
                .key(0, READY)
                .key(6, READY.armR(20, 0, 20, 90).spear(0, 0, 0, 0, 0.2F).grip(-0.5F)
                        .torso(10, -35, 0).glint(1))
                .key(8, swing(READY.armR(-88, 0, 8, 5).spear(0, 0, 0, 0, 1.0F).grip(-0.9F)
                        .torso(24, 15, 0).legR(35, 0, 8, 10).legL(-55, 0, 8, 55).glint(1)), ErlangClip.Ease.IN)
                .key(15, READY);

        // Sweeps the spear from 70 in LOW up to 90 overhead under Ease.IN at key 6, with glint(1),
        // then returns to READY at 15.
        clip(92).blend(2)
                .key(0, READY)
                .key(4, LOW.armR(-30, 0, 15, 80).spear(0, 70, 0, 0, 0.3F).grip(-0.5F))
                .key(6, swing(S.armR(-175, 0, 10, 5).spear(0, 90, 0, 0, 0.9F).grip(-0.6F)
                        .legR(0, 0, 6, 0).legL(-10, 0, 6, 10).glint(1)), ErlangClip.Ease.IN)
                .key(15, READY);
    }

    /**
     * Registers ids 95 to 103. These cover fade, spear removal and return, and the perched poses.
     */
    private static void vanishAndBeams() {
        // Left palm out (armL -90) with a one-handed spear in LOW.
        ErlangPose palm = LOW.armL(-90, 10, 0, 0).armR(-10, 0, 20, 30)
                .spear(0, -30, 0, 0, 0.6F).oneHand();
        // fade(1) is added only from key 8 onward, after palm is held from 4 to 6.
        clip(95)
                .key(0, S).key(4, palm).key(6, palm)
                .key(8, palm.fade(1)).key(10, palm.fade(1));

        // Spearless kneel with both arms at -30.
        ErlangPose kneel = S.noSpear().legR(-85, 0, 8, 90).legL(10, 0, 8, 100)
                .torso(10, 0, 0).head(-10, 0, 0).armR(-30, 0, 15, 50).armL(-30, 0, 15, 50);
        // Key 0 carries fade(1) with spear first argument 1. Key 7 brings the spear upright (88)
        // in one hand, and keys 9 and 14 remove it again.
        clip(96)
                .key(0, S.fade(1).spear(1, 0, 0, 0, 0).armL(-50, 0, 10, 60))
                .key(4, S.spear(1, 0, 0, 0, 0).armL(-50, 0, 10, 60).armR(-170, 0, 20, 10))
                .key(7, S.spear(0, 88, 0, 0, 0).armR(-175, 0, 10, 5).oneHand())
                .key(9, S.noSpear().armR(-178, 0, 8, 0))
                .key(14, S.noSpear().armR(-160, 0, 15, 10));

        // Spearless, arms spread to 85, with eye and airborne.
        ErlangPose halo = S.noSpear().armR(-60, 0, 85, 10).armL(-60, 0, 85, 10)
                .legR(10, 0, 8, 20).legL(5, 0, 8, 15).torso(-8, 0, 0)
                .head(-15, 0, 0).eye(1).airborne();
        // Holds kneel to key 6, rises into halo at 9, gives the spear back at 11, and lands
        // grounded on UPRIGHT at 26.
        clip(97)
                .key(0, kneel).key(6, kneel)
                .key(9, halo)
                .key(11, halo.spear(0, 88, 0, 0, 0).armR(-150, 0, 30, 10))
                .key(20, halo.spear(0, 88, 0, 0, 0).armR(-100, 0, 30, 20))
                .key(26, UPRIGHT.oneHand().eye(1).grounded());

        // One-handed UPRIGHT with eye(1). Clip 98 tilts it and then drops to S with eye 0.8F.
        ErlangPose beam = UPRIGHT.oneHand().eye(1);
        clip(98).key(0, beam).key(3, beam.torso(-6, 0, 0)).key(10, S.eye(0.8F));

        // Tucked with the spear's third value at 175. Clips 99 and 102 both use it.
        ErlangPose soar = tuck(S.armR(20, 0, 25, 10).spear(0, -5, 175, 0, 0.6F)
                .armL(-40, 0, 30, 30).torso(15, 0, 0));
        // Leaves COIL into soar at key 4, holds to 20, and lands grounded in a low crouch at 24.
        clip(99)
                .key(0, COIL).key(4, soar).key(20, soar)
                .key(24, LOW.legR(-60, 10, 10, 120).legL(-95, -10, 12, 110).grounded());

        // Low crouch with the spear pointing down (-80) and eye(1). Clips 100 to 102 use it.
        ErlangPose perched = LOW.legR(-60, 10, 10, 120).legL(-95, -10, 12, 110)
                .torso(28, 0, 0).head(-10, 0, 0).armR(-20, 0, 20, 60)
                .spear(0, 0, -80, 0, 0.6F).oneHand().eye(1);
        // Ends on perched.torso(20, 0, 0), which is exactly clip 101's first key.
        clip(100)
                .key(0, perched).key(24, perched.torso(20, 0, 0));
        // Looping idle while perched.
        clip(101).key(0, perched.torso(20, 0, 0))
                .key(40, perched.torso(24, 0, 0).head(-14, 0, 0))
                .key(80, perched.torso(20, 0, 0)).loopFrom(0);

        // Takes off from perched into soar at key 4 and holds to 23.
        clip(102)
                .key(0, perched).key(4, soar).key(23, soar);
        // Like dash in guardAndCharges, but with torso 50, head -40, the left arm included and
        // eye(1).
        ErlangPose dart = S.legR(40, 0, 6, 40).legL(-70, 0, 8, 90)
                .torso(50, 0, 0).head(-40, 0, 0).armR(45, 0, 20, 10)
                .spear(0, -4, 175, 0, 0.6F).armL(-30, 0, 30, 40).eye(1);
        // Charges from LOW through COIL, holds dart from 6 to 12, and returns to READY at 18.
        clip(103)
                .key(0, LOW.eye(1)).key(4, COIL.eye(1))
                .key(6, dart).key(12, dart)
                .key(18, READY);
    }

    /**
     * Registers ids 105 to 123, with 112 and 113 registered between 106 and 107.
     */
    private static void belowHalf() {
        // Spear laid across the body with grip(0.7F). Clip 105 ends on it, and clip 106 starts
        // from it.
        ErlangPose across = S.armR(-55, 0, 15, 60).spear(0, 40, -45, 0, 0.3F)
                .grip(0.7F).torso(4, 0, 0);
        // Twirl goes from 0 to 720 between keys 0 and 10 under LINEAR ease. The clip then settles
        // into across at 12 and holds to 22.
        clip(105)
                .walking()
                .key(0, S.armR(-80, 0, 20, 30).spear(0, 0, 90, 0, 0).twirl(0).oneHand())
                .key(10, swing(S.armR(-80, 0, 20, 30).spear(0, 0, 90, 0, 0).twirl(720).oneHand()), ErlangClip.Ease.LINEAR)
                .key(12, across)
                .key(22, across);
        // Raises the left arm while bringing the spear upright, and ends on a one-handed UPRIGHT
        // at key 10.
        clip(106).blend(2)
                .key(0, across)
                .key(2, UPRIGHT.armL(-40, 0, 60, 10).oneHand().torso(-10, 0, 0))
                .key(10, UPRIGHT.oneHand());
        // blend(1) version of clip 106 that starts from S and adds eye(1) and a head tilt at key
        // 2.
        clip(112).blend(1)
                .key(0, S)
                .key(2, UPRIGHT.armL(-40, 0, 70, 10).oneHand().torso(-14, 0, 0).head(-20, 0, 0).eye(1))
                .key(12, UPRIGHT.oneHand());
        // Same pitch course as clip 4, with keys at 3, 13 and 16 instead of 3, 11 and 13, and
        // every key one-handed.
        clip(113).key(0, UPRIGHT.oneHand())
                .key(3, tuck(UPRIGHT.oneHand()).pitch(-40))
                .key(13, tuck(UPRIGHT.oneHand()).pitch(-320), ErlangClip.Ease.LINEAR)
                .key(16, UPRIGHT.oneHand().legR(-30, 0, 10, 60).legL(-10, 0, 10, 55).pitch(-360).grounded());
        // Goes up in a tuck with glint at key 4, turns the spear to 170 while still tucked at 10,
        // and lands grounded in LOW at 16.
        clip(107)
                .key(0, S)
                .key(4, tuck(S.armR(-150, 0, 10, 10).spear(0, 88, 0, 0, 0.2F).oneHand()
                        .glint(1)))
                .key(10, tuck(S.armR(-20, 0, 25, 40).spear(0, 0, 170, 0, 0.4F)
                        .armL(-90, 0, 5, 0)))
                .key(16, LOW.armR(30, 0, 25, 20).spear(0, -4, 172, 0, 0.6F).armL(-90, 0, 5, 0).grounded());

        // Left arm raised to -120 in front, with the spear held back at 160.
        ErlangPose stop = S.torso(-14, 0, 0).head(-10, 0, 0)
                .armL(-120, 10, 0, 10).armR(20, 0, 25, 20).spear(0, 40, 160, 0, 0.4F).oneHand();
        // Key 12 differs from stop only through with(7, -10).
        clip(108)
                .key(0, stop).key(12, stop.with(7, -10));

        // A local yoke that differs from guardAndCharges' yoke. It has a head at 30, eye(1) and
        // look(0.3F).
        ErlangPose yoke = S.armR(5, 0, 85, 0).spear(0, 0, -90, 0, 0.75F).grip(1.5F)
                .torso(8, 0, 0).head(30, 0, 0).eye(1).look(0.3F);
        // spin(-30) is set only on key 3. Key 4 uses yoke without it.
        clip(109)
                .key(0, stop)
                .key(3, yoke.spin(-30))
                .key(4, yoke)
                .key(14, yoke.head(20, 0, 0));

        // Walking clip that holds yoke with a level head from key 0 to 10, then shifts into READY
        // by key 20.
        clip(110)
                .walking()
                .key(0, yoke.head(0, 0, 0))
                .key(10, yoke.head(0, 0, 0))
                .key(16, READY.spear(0, -20, 0, 0, 0.6F))
                .key(20, READY);

        // Tucks into a one-handed UPRIGHT with eye at key 3 and lands grounded at 13.
        clip(111).key(0, READY)
                .key(3, tuck(UPRIGHT.oneHand().eye(1)))
                .key(13, UPRIGHT.oneHand().grounded());

        // Crouched thrust preparation with glint(1). Clip 114 ends on it with with(7, 32), and
        // clip 115 starts from it.
        ErlangPose low = S.legL(-70, 0, 10, 100).legR(30, 0, 8, 70).torso(28, -10, 0).head(-20, 10, 0).armR(-20, 0, 15, 80).spear(0, -4, 0, 0, 0.5F).grip(-0.6F).glint(1);
        // Key 11 differs from key 6 only through with(7, 32).
        clip(114)
                .key(0, READY).key(6, low).key(11, low.with(7, 32));

        // Full-reach thrust (spear 1.0F, grip -0.9F). Clip 115 ends on it, and clip 116 starts
        // from it.
        ErlangPose lunge = S.legL(-85, 0, 10, 95).legR(60, 0, 8, 0).torso(30, 10, 0).head(-20, 0, 0)
                .armR(-85, 0, 8, 5).spear(0, -4, 0, 0, 1.0F).grip(-0.9F);
        // blend(1). The swing key at 3 uses Ease.IN and is held, without the trail, at 8.
        clip(115)
                .blend(1)
                .key(0, low)
                .key(3, swing(lunge), ErlangClip.Ease.IN)
                .key(8, lunge);

        // Pulls back from lunge to a raised spear under Ease.IN at key 3, and ends on UPRIGHT at
        // 11.
        clip(116)
                .blend(1)
                .key(0, lunge)
                .key(3, swing(S.armR(-170, 0, 10, 10).spear(0, 85, 0, 0, 0.7F).grip(-0.7F)
                        .torso(-6, 0, 0).legR(10, 0, 6, 10).legL(-30, 0, 6, 30)), ErlangClip.Ease.IN)
                .key(11, UPRIGHT);

        // Downward stab, spear's second value -70 and last value 0.9F. Clip 117 lands into it, and
        // clip 118 starts from it.
        ErlangPose stab = S.armR(-110, 0, 10, 20).spear(0, -70, 0, 0, 0.9F).grip(-0.6F)
                .torso(35, 0, 0).head(-30, 0, 0).legR(20, 0, 10, 50).legL(-50, 0, 10, 80);
        // tuck(READY) at key 3, then stab marked grounded() under Ease.IN at 7, held to 12.
        clip(117)
                .key(0, READY).key(3, tuck(READY)).key(7, stab.grounded(), ErlangClip.Ease.IN).key(12, stab);

        // Holds a tucked raised spear from key 4 to 9, then swings down grounded under Ease.IN at
        // 11.
        clip(118)
                .key(0, stab)
                .key(4, tuck(S.armR(-175, 0, 15, 15).spear(0, 120, 0, 0, 0.6F).grip(-0.7F)))
                .key(9, tuck(S.armR(-175, 0, 15, 15).spear(0, 120, 0, 0, 0.6F).grip(-0.7F)))
                .key(11, swing(LOW.armR(-70, 0, 60, 10).spear(0, -6, -70, 0, 0.6F).grip(-0.6F)
                        .torso(20, -40, 0).grounded()), ErlangClip.Ease.IN)
                .key(13, LOW.armR(-70, 0, 60, 10).spear(0, -6, -80, 0, 0.6F).grip(-0.6F)
                        .torso(20, -45, 0));

        // Three hop-and-thrust cycles.
        ErlangPose hopUp = tuck(READY.spear(0, 0, 0, 0, 0.4F));
        // READY with a 0.9F thrust and trail(0.6F). Each cycle of clip 119 marks it grounded().
        ErlangPose hopThrust = READY.armR(-85, 0, 8, 10).spear(0, 0, 0, 0, 0.9F)
                .grip(-0.8F).torso(20, 0, 0).trail(0.6F);
        // The pattern repeats every six positions: hopUp at 2, 8 and 14, then an Ease.IN grounded
        // thrust at 4, 10 and 16, then READY at 6, 12 and 18.
        clip(119)
                .key(0, READY)
                .key(2, hopUp).key(4, hopThrust.grounded(), ErlangClip.Ease.IN).key(6, READY)
                .key(8, hopUp).key(10, hopThrust.grounded(), ErlangClip.Ease.IN).key(12, READY)
                .key(14, hopUp).key(16, hopThrust.grounded(), ErlangClip.Ease.IN).key(18, READY);

        // The spear's second value goes from 0 to -360 between keys 0 and 6 under LINEAR ease. The
        // spear's last value is 0.0F throughout, and READY follows at 9.
        clip(120)
                .blend(1)
                .key(0, READY.armR(-80, 0, 20, 20).spear(0, 0, 0, 0, 0.0F).oneHand())
                .key(6, swing(READY.armR(-80, 0, 20, 20).spear(0, -360, 0, 0, 0.0F).oneHand()), ErlangClip.Ease.LINEAR)
                .key(9, READY);

        // The spear is placed through spearAt with a second value of 90, against the -90 used by
        // the other spearAt poses in this class (atTop, handstand, leaning). glint and eye are on.
        ErlangPose domain = S.spearAt(1.2F, 0.6F, 0, 90, 0, 0).glint(1)
                .armR(-150, 0, 5, 20).armL(-150, 0, 5, 20)
                .torso(-5, 0, 0).legR(-30, 0, 10, 60).legL(-10, 0, 10, 40).eye(1);
        // Grounded at key 5. Later keys lift the root's first value to 0.4F at 18, and to 0.5F
        // with -10 and 30 added at 26.
        clip(121)
                .key(0, S)
                .key(5, domain.grounded())
                .key(18, domain.root(0.4F, 0, 0, 0, 0).airborne())
                .key(26, domain.root(0.5F, 0, -10, 30, 0).airborne());

        // Airborne kick with pitch(-50). The keys of clip 122 override it with pitch(310).
        ErlangPose kick = S.legR(-90, 0, 4, 0).legL(30, 0, 6, 80).armR(30, 0, 30, 10)
                .spear(0, -10, 170, 0, 0.6F).armL(-60, 0, 30, 20).torso(-20, 0, 0)
                .pitch(-50).eye(1).airborne();
        // Pitch goes from 20 at key 3 to 380 at key 7 under LINEAR ease, a change of 360. kick at
        // 310 is then held from 10 to 12.
        clip(122)
                .key(0, domain.airborne())
                .key(3, tuck(S.spear(0, -10, 170, 0, 0.6F)).pitch(20))
                .key(7, tuck(S.spear(0, -10, 170, 0, 0.6F)).pitch(380), ErlangClip.Ease.LINEAR)
                .key(10, kick.pitch(310)).key(12, kick.pitch(310));
        // Opens from kick with the right leg bent to 60, lands grounded at key 4 and returns to S
        // at 10.
        clip(123)
                .key(0, kick.pitch(310).legR(-40, 0, 10, 60))
                .key(4, UPRIGHT.oneHand().legR(-30, 0, 10, 60).grounded())
                .key(10, S);
    }

    /**
     * Registers ids 140 to 150. Most keys here carry eye(1).
     */
    private static void bladestorm() {
        // Both arms spread to 85 with look(0.4F). This local spread is separate from the spearless
        // one in burstAndGiantSpear.
        ErlangPose spread = S.armR(-90, 0, 85, 5).spear(0, 0, 90, 0, 0.2F)
                .armL(-90, 0, 85, 5).oneHand().torso(-8, 0, 0).head(-12, 0, 0).eye(1).look(0.4F);
        // Eye goes from 0.4F at key 6 to 0.6F at 10 to 1 in spread at 16, which is then held to
        // 44.
        clip(140)
                .key(0, S)
                .key(6, LOW.armR(-20, 0, 25, 30).spear(0, -10, 30, 0, 0.6F).torso(40, 0, 0).head(-40, 0, 0).eye(0.4F))
                .key(10, LOW.armR(-20, 0, 25, 30).spear(0, -10, 30, 0, 0.6F).torso(40, 0, 0).head(-40, 0, 0).eye(0.6F))
                .key(16, spread)
                .key(44, spread);

        // Moves from S into COIL by key 8 and holds to 14, with eye(1) on every key.
        clip(141)
                .key(0, S.eye(1))
                .key(8, COIL.eye(1)).key(14, COIL.eye(1));

        // blend(1) with two identical READY.eye(1) keys.
        clip(142)
                .blend(1).key(0, READY.eye(1)).key(10, READY.eye(1));
        // The torso's second value swings from -50 to 50 under Ease.IN at key 5. The clip ends on
        // READY.eye(1) at 12.
        clip(143)
                .blend(2)
                .key(0, READY.torso(14, -50, 0).spear(0, -10, -110, 0, 0.6F).eye(1))
                .key(5, swing(READY.torso(14, 50, 0).spear(0, -10, 80, 0, 0.6F).eye(1)), ErlangClip.Ease.IN)
                .key(12, READY.eye(1));

        // Both arms raised to -160 with the spear upright, airborne. Clips 144 and 149 hold it.
        ErlangPose raised = S.armR(-160, 0, 30, 10).spear(0, 88, 0, 0, 0.2F).oneHand()
                .armL(-160, 0, 30, 10).eye(1).airborne();
        // Reaches raised at key 8 and holds it to 30.
        clip(144)
                .key(0, READY.eye(1)).key(8, raised).key(30, raised);

        // Walking loop whose first and last keys are the same pose. Only key 6 adds swing, a torso
        // turn of 40 and a spear change.
        clip(145).walking()
                .key(0, READY.armL(-140, 10, -5, 110).sign(1).oneHand().eye(1))
                .key(6, swing(READY.armL(-140, 10, -5, 110).sign(1).oneHand().torso(14, 40, 0).spear(0, 0, 70, 0, 0.6F).eye(1)), ErlangClip.Ease.IN)
                .key(12, READY.armL(-140, 10, -5, 110).sign(1).oneHand().eye(1))
                .loopFrom(0);

        // Same as vanishAndBeams' dart without the armL call.
        ErlangPose dart = S.legR(40, 0, 6, 40).legL(-70, 0, 8, 90)
                .torso(50, 0, 0).head(-40, 0, 0).armR(45, 0, 20, 10)
                .spear(0, -4, 175, 0, 0.6F).eye(1);
        // Goes through COIL at key 5 into dart at 7, held to 16.
        clip(146)
                .key(0, READY.eye(1)).key(5, COIL.eye(1)).key(7, dart).key(16, dart);

        // One-handed UPRIGHT with the left arm up in sign(1). Clips 147 and 148 hold variants of
        // it.
        ErlangPose red = UPRIGHT.oneHand().armL(-150, 10, -5, 105).sign(1).eye(1);
        // The only change over 36 positions is the torso, to -4.
        clip(147).key(0, red).key(36, red.torso(-4, 0, 0));
        // Both keys raise the left arm further, to -170, and are identical.
        clip(148)
                .key(0, red.armL(-170, 0, 20, 20)).key(22, red.armL(-170, 0, 20, 20));

        // Holds raised to key 18, then dives with pitch(30) and a full 1.0F spear at 21, held to
        // 30.
        clip(149)
                .key(0, raised).key(18, raised)
                .key(21, S.armR(-120, 0, 10, 20).spear(0, -60, 0, 0, 1.0F).grip(-0.7F)
                        .torso(20, 0, 0).pitch(30).eye(1).airborne())
                .key(30, S.armR(-120, 0, 10, 20).spear(0, -60, 0, 0, 1.0F).grip(-0.7F)
                        .torso(20, 0, 0).pitch(30).eye(1).airborne());

        // Spear planted through spearAt with eye(0.5F). Clip 150 holds it for 14 positions.
        ErlangPose kneel = S.spearAt(1.0F, 0.7F, 0.3F, -88, 0, 0)
                .armR(-60, 0, 10, 50).legR(-85, 0, 8, 90).legL(10, 0, 8, 100)
                .torso(10, 0, 0).eye(0.5F);
        clip(150)
                .key(0, kneel).key(14, kneel);
    }

    /**
     * Registers ids 124 to 128 and 130 to 138.
     */
    private static void skyAndNewMoves() {
        // eye(1) and glint(1) are applied after tuck, on the tucked result.
        ErlangPose aloft = tuck(S.armR(-60, 0, 15, 80).spear(0, 88, 0, 0, 0.2F).oneHand()
                .armL(-40, 0, 40, 30)).eye(1).glint(1);
        // Moves from COIL into aloft by key 4 and holds to 30.
        clip(124)
                .key(0, COIL.eye(1)).key(4, aloft).key(30, aloft);

        // Arms flung to 90 with look(0.3F) and airborne.
        ErlangPose flung = S.armR(-40, 0, 90, 10).spear(0, 20, 120, 0, 0.3F)
                .armL(-40, 0, 90, 10).legR(10, 0, 18, 30).legL(-10, 0, 18, 40)
                .torso(-10, 0, 0).head(-20, 0, 0).eye(1).airborne().look(0.3F);
        // aloft, then flung by key 3, held to 24.
        clip(125).key(0, aloft).key(3, flung).key(24, flung);

        // Tucked with eye(1). An identical pose is rebuilt in redFinale.
        ErlangPose curled = tuck(S.armR(-30, 0, 20, 90).spear(0, -10, 170, 0, 0.5F)
                .armL(-30, 0, 20, 90).torso(40, 0, 0).head(-30, 0, 0)).eye(1);
        // flung.with(7, -16) at key 10, then curled from 20 to 38.
        clip(126)
                .key(0, flung).key(10, flung.with(7, -16))
                .key(20, curled)
                .key(38, curled);

        // Spear driven down (-88) with trail(1) built in, airborne.
        ErlangPose down = S.armR(-170, 0, 8, 10).spear(0, -88, 0, 0, 0.9F).grip(0.4F)
                .torso(15, 0, 0).head(-35, 0, 0).legR(15, 0, 6, 20).legL(5, 0, 6, 15)
                .eye(1).airborne().trail(1);
        // Moves from curled into down by key 3 and holds to 14.
        clip(127)
                .key(0, curled).key(3, down).key(14, down);
        // The first key calls trail(0) on down before marking it grounded(), so the landing key
        // carries no trail. The clip ends on a one-handed UPRIGHT held from 6 to 22.
        clip(128)
                .key(0, down.trail(0).grounded().legR(-40, 10, 18, 90).legL(-50, -10, 18, 95).torso(35, 0, 0))
                .key(6, UPRIGHT.oneHand().eye(1))
                .key(22, UPRIGHT.oneHand().eye(1));

        // Raised spear with the left leg lifted to 100.
        ErlangPose high = S.armR(-170, 0, 20, 20).spear(0, 55, 40, 0, 0.6F).grip(-0.7F)
                .legL(-80, 0, 6, 100).legR(4, 4, 4, 0).torso(-6, 15, 0);
        // Reaches high at key 5 and holds to 10. Clip 131 starts from it.
        clip(130).key(0, READY).key(5, high).key(10, high);

        // Same Ease.IN down-swing key values as clip 21's key 4, followed by a LOW landing at 9.
        clip(131)
                .blend(2)
                .key(0, high)
                .key(3, swing(S.armR(-50, 0, 15, 20).spear(0, -45, -40, 0, 0.7F).grip(-0.7F)
                        .torso(34, -25, 0).legR(15, 10, 14, 30).legL(-45, -10, 14, 70)), ErlangClip.Ease.IN)
                .key(9, LOW.armR(-40, 0, 20, 30).spear(0, -30, -40, 0, 0.6F).grip(-0.6F));

        // One-handed hang, tucked, with look(1) added after tuck.
        ErlangPose hang = tuck(S.armR(-175, 0, 10, 5).spear(0, 88, 0, 0, 0.3F).oneHand()
                .armL(-60, 0, 80, 10)).look(1);
        // blend(1). Swings up under Ease.IN at key 3 and settles into hang at 8.
        clip(132).blend(1)
                .key(0, LOW.armR(-40, 0, 20, 30).spear(0, -30, -40, 0, 0.6F).grip(-0.6F))
                .key(3, swing(S.armR(-170, 0, 10, 10).spear(0, 95, 0, 0, 0.6F).grip(-0.6F)
                        .legR(10, 0, 6, 20).legL(-20, 0, 6, 40).airborne()), ErlangClip.Ease.IN)
                .key(8, hang);
        // hang at both ends, with only with(19, 70) applied at key 11.
        clip(133)
                .key(0, hang).key(11, hang.with(19, 70))
                .key(22, hang);

        // Lands grounded on a one-handed UPRIGHT with bent legs and straightens by key 8.
        clip(134)
                .key(0, UPRIGHT.oneHand().legR(-40, 10, 18, 80).legL(-50, -10, 18, 85).torso(25, 0, 0).grounded())
                .key(8, UPRIGHT.oneHand());

        // Sword and spear crossed low, spear's first argument 1, last value 0.9F.
        ErlangPose across = LOW.armR(-30, 30, 10, 60).sword(-40, -60, 0)
                .spear(1, 10, 90, 0, 0.9F).armL(20, 0, 80, 10).torso(30, -20, 0)
                .head(-10, 20, 0);
        // Reaches across at key 6, adds glint at 12 and holds to 16.
        clip(135)
                .key(0, S.sword(25, 0, 0).spear(1, -35, 160, 0, 0.3F))
                .key(6, across)
                .key(12, across.glint(1))
                .key(16, across.glint(1));
        // blend(1). A LINEAR spin to -360 by key 8 with swordGlow(0.01F) and glint, kept at -360
        // on the key at 12.
        clip(136).blend(1)
                .key(0, across.glint(1))
                .key(8, swing(LOW.armR(-90, 0, 70, 10).sword(0, 90, 0).spear(1, 0, -90, 0, 0.6F)
                        .armL(-90, 0, 70, 10).swordGlow(0.01F).glint(1)).spin(-360), ErlangClip.Ease.LINEAR)
                .key(12, LOW.armR(-60, 0, 40, 30).sword(10, 60, 0).spear(1, 0, -100, 0, 0.6F)
                        .armL(-60, 0, 40, 30).spin(-360));

        // Pitch goes from -40 at key 3 to -680 at key 14 under LINEAR ease, a change of -640 over
        // eleven positions, and reaches -720 at 18.
        clip(137).key(0, READY).key(3, tuck(UPRIGHT.oneHand()).pitch(-40))
                .key(14, tuck(UPRIGHT.oneHand()).pitch(-680), ErlangClip.Ease.LINEAR)
                .key(18, tuck(S.armR(-90, 0, 30, 20).spear(0, 0, 0, 0, 0.6F).grip(-0.6F)).pitch(-720));
        // Four full pitch rotations.
        ErlangPose disc = tuck(S.armR(-90, 0, 30, 20).spear(0, 0, 0, 0, 0.6F).grip(-0.6F)
                .torso(30, 0, 0)).trail(1);
        // Pitch goes from 0 to 1440 over sixteen positions under LINEAR ease, 90 per position.
        clip(138).key(0, disc.pitch(0)).key(16, disc.pitch(1440), ErlangClip.Ease.LINEAR);
    }

    /**
     * Registers ids 151 to 165.
     */
    private static void lastQuarter() {
        // One-handed upright spear whose last value is -0.6F, with eye(1).
        ErlangPose standing = S.armR(-40, 0, 10, 60).spear(0, 85, 0, 0, -0.6F).oneHand()
                .torso(0, 0, 0).head(-10, 0, 0).eye(1);
        // Reaches standing by key 5 and holds it to 50.
        clip(151)
                .key(0, S).key(5, standing).key(50, standing);

        // Airborne hang with the spear's second value at -70.
        ErlangPose hanging = S.armR(-90, 0, 60, 10).spear(0, -70, 0, 0, 0.3F)
                .oneHand().legR(10, 0, 20, 30).legL(-10, 0, 20, 40).eye(1).airborne();
        // Roll reaches 360 at key 12 under LINEAR ease while pitch stays -60. hanging keeps
        // roll(360) at 16 and 30, and key 30 adds with(8, 20).
        clip(152)
                .key(0, standing)
                .key(3, tuck(standing).pitch(-60))
                .key(12, tuck(S.armR(-90, 0, 60, 10).spear(0, 0, 90, 0, 0.3F))
                        .pitch(-60).roll(360), ErlangClip.Ease.LINEAR)
                .key(16, hanging.roll(360))
                .key(30, hanging.roll(360).with(8, 20));

        // Downward dive with pitch(40) and glint(1). redFinale rebuilds it with eye(1) and
        // trail(1) in place of the glint.
        ErlangPose dive = S.armR(-150, 0, 10, 20).spear(0, -80, 0, 0, 0.9F).grip(0.4F)
                .torso(25, 0, 0).head(-30, 0, 0).pitch(40).legR(20, 0, 6, 30).legL(0, 0, 6, 20)
                .glint(1).airborne();
        // Moves from hanging into dive by key 3 and holds to 16.
        clip(153)
                .key(0, hanging)
                .key(3, dive)
                .key(16, dive);
        // Keys 0 and 8 are the same pose, except that key 0 is marked grounded(). READY follows at
        // 12.
        clip(154)
                .key(0, S.spearAt(1.0F, 0.9F, 0, -80, 0, 0).armR(-100, 0, 10, 40)
                        .armL(-100, 0, 10, 40).legR(-40, 10, 18, 90).legL(-50, -10, 18, 95)
                        .torso(35, 0, 0).grounded())
                .key(8, S.spearAt(1.0F, 0.9F, 0, -80, 0, 0).armR(-100, 0, 10, 40)
                        .armL(-100, 0, 10, 40).legR(-40, 10, 18, 90).legL(-50, -10, 18, 95)
                        .torso(35, 0, 0))
                .key(12, READY);

        // Running pose with the left arm in sign(1).
        ErlangPose rush = S.legR(40, 0, 6, 40).legL(-60, 0, 8, 80)
                .torso(40, 0, 0).head(-30, 0, 0).armR(40, 0, 20, 10).spear(0, -4, 175, 0, 0.6F)
                .armL(-90, 0, 5, 5).sign(1);
        // Walking clip that holds rush from 0 to 8, then flips. Pitch goes from -20 at key 9 to
        // -340 at key 15 under LINEAR ease, and reaches -360 on the grounded READY at 17.
        clip(155).walking()
                .key(0, rush).key(8, rush)
                .key(9, tuck(rush.armL(-60, 0, 20, 40)).pitch(-20))
                .key(15, tuck(rush.armL(-60, 0, 20, 40)).pitch(-340), ErlangClip.Ease.LINEAR)
                .key(17, READY.pitch(-360).grounded());

        // Spear pointing down with grip(0.4F) and glint(1). Several clips below tuck it or stand
        // on it.
        ErlangPose pointDown = S.armR(-150, 0, 10, 20).spear(0, -88, 0, 0, 0.9F).grip(0.4F)
                .torso(10, 0, 0).head(-20, 0, 0).glint(1);
        // Goes from COIL into tuck(pointDown) by key 4 and holds to 22. That tucked pose is clip
        // 157's first key.
        clip(156)
                .key(0, COIL)
                .key(4, tuck(pointDown))
                .key(22, tuck(pointDown));

        // Root raised (2.3F, 0.4F) with the spear placed through spearAt at -70, airborne.
        ErlangPose perched = S.root(2.3F, 0.4F, 0, 0, 0).spearAt(1.0F, 0.4F, 0, -70, 0, 0)
                .legR(-70, 0, 10, 120).legL(-90, 0, 10, 110).torso(30, 0, 0).head(-20, 0, 0)
                .armR(-70, 0, 10, 60).armL(-70, 0, 10, 60).airborne();
        // Lands on perched by key 3 and holds it to 11.
        clip(157)
                .key(0, tuck(pointDown))
                .key(3, perched)
                .key(11, perched);

        // Spear straight down (-90) with a last value of -0.9F and glint.
        ErlangPose pogo = S.armR(-40, 0, 15, 40).spear(0, -90, 0, 0, -0.9F).grip(0.4F)
                .legR(-30, 0, 8, 60).legL(-20, 0, 8, 55).torso(15, 0, 0).glint(1);
        // Alternates bent legs (keys 5, 11, 19) with plain pogo (keys 8, 14). Only key 2 is marked
        // airborne. The gaps are 3, 3, 3, 3 and then 5.
        clip(158)
                .key(0, perched)
                .key(2, pogo.airborne())
                .key(5, pogo.legR(-50, 0, 8, 90).legL(-40, 0, 8, 85))
                .key(8, pogo).key(11, pogo.legR(-50, 0, 8, 90).legL(-40, 0, 8, 85))
                .key(14, pogo).key(19, pogo.legR(-50, 0, 8, 90).legL(-40, 0, 8, 85));
        // Goes from pogo into tuck(pointDown) at key 5, lands grounded under Ease.IN at 10, and
        // holds at 11.
        clip(159)
                .key(0, pogo).key(5, tuck(pointDown))
                .key(10, pointDown.legR(-40, 10, 18, 90).legL(-50, -10, 18, 95).torso(35, 0, 0).grounded(), ErlangClip.Ease.IN)
                .key(11, pointDown.legR(-40, 10, 18, 90).legL(-50, -10, 18, 95).torso(35, 0, 0));

        // Both arms up to -170 with the spear's last value at -0.7F, airborne.
        ErlangPose cling = S.armR(-170, 0, 10, 20).spear(0, -88, 0, 0, -0.7F)
                .armL(-170, 0, 10, 20).oneHand().legR(-20, 0, 8, 40).legL(-40, 0, 8, 60).eye(1).airborne();
        // Reaches cling at key 6 and holds to 16.
        clip(160)
                .key(0, pointDown)
                .key(6, cling).key(16, cling);

        // Pitch(70) with the head at -60 and look(0.4F).
        ErlangPose glide = S.pitch(70).armR(-60, 0, 15, 20).spear(0, -40, 0, 0, 0.8F).grip(-0.6F)
                .legR(20, 0, 6, 10).legL(10, 0, 6, 10).head(-60, 0, 0).eye(1).airborne().look(0.4F);
        // Moves from cling into glide by key 4 and holds to 13.
        clip(161)
                .key(0, cling).key(4, glide).key(13, glide);

        // Pitch(80), arms at 0, head at -75, look(0.2F).
        ErlangPose prone = S.pitch(80).armR(0, 0, 15, 10).spear(0, 0, 175, 0, 0.6F)
                .armL(0, 0, 15, 10).legR(10, 0, 6, 10).legL(5, 0, 6, 10).head(-75, 0, 0).eye(1).airborne().look(0.2F);
        // Holds prone from key 5 to 26, then returns to a grounded S at 30.
        clip(162)
                .key(0, glide).key(5, prone).key(26, prone)
                .key(30, S.grounded());

        // The torso's second value flips from -50 at key 2 to 50 under Ease.IN at key 4. Key 12
        // holds a near-identical pose.
        clip(163).blend(2)
                .key(0, UPRIGHT)
                .key(2, LOW.armR(-60, 0, 40, 30).spear(0, 0, -100, 0, 0.6F).grip(-0.6F).torso(20, -50, 0))
                .key(4, swing(LOW.armR(-100, 0, 40, 10).spear(0, 10, 80, 0, 0.7F).grip(-0.6F)
                        .torso(10, 50, 0)), ErlangClip.Ease.IN)
                .key(12, LOW.armR(-100, 0, 40, 10).spear(0, 10, 85, 0, 0.7F).grip(-0.6F)
                        .torso(10, 55, 0));

        // Roll is -60 at key 3, then -300 at key 9 under LINEAR ease, a change of -240 over six
        // positions. The grounded LOW key at 12 reaches -360.
        clip(164).key(0, LOW)
                .key(3, S.armR(-90, 0, 40, 10).spear(0, 0, 90, 0, 0.5F).oneHand()
                        .legR(-20, 0, 25, 0).legL(20, 0, 25, 0).roll(-60).airborne())
                .key(9, S.armR(-90, 0, 40, 10).spear(0, 0, 90, 0, 0.5F).oneHand()
                        .legR(-20, 0, 25, 0).legL(20, 0, 25, 0).roll(-300).airborne(), ErlangClip.Ease.LINEAR)
                .key(12, LOW.roll(-360).grounded());

        // Both hands on a planted spear (spearAt, -90), with a slight torso lean.
        ErlangPose leaning = S.spearAt(1.1F, 0.6F, 0, -90, 0, 0)
                .armR(-100, 0, 5, 50).armL(-100, 0, 5, 50)
                .torso(4, 0, 0).head(-14, 0, 0).legR(4, 6, 6, 0).legL(-4, -6, 6, 0);
        // Keys 5, 9 and 15 are leaning. Only key 7 shifts the root's first value to 0.15F, so the
        // pose moves out and back between 5 and 9.
        clip(165)
                .key(0, S).key(5, leaning)
                .key(7, leaning.root(0.15F, 0, 0, 0, 0))
                .key(9, leaning)
                .key(15, leaning);
    }

    /**
     * Registers ids 170 to 176.
     */
    private static void redFinale() {
        // vanishAndBeams' soar with eye(1) added after the tuck.
        ErlangPose soar = tuck(S.armR(20, 0, 25, 10).spear(0, -5, 175, 0, 0.6F)
                .armL(-40, 0, 30, 30).torso(15, 0, 0)).eye(1);
        // Goes from COIL into soar at key 4, and at key 24 soar is marked grounded().
        clip(170)
                .key(0, COIL).key(4, soar).key(24, soar.grounded());
        // Spear raised straight up (88) at full arm height (-178), with eye(1).
        ErlangPose summon = S.armR(-178, 0, 8, 0).spear(0, 88, 0, 0, 0.2F).oneHand()
                .torso(-6, 0, 0).head(-25, 0, 0).eye(1).legR(4, 6, 8, 0).legL(-4, -6, 8, 0);
        // Goes from LOW into summon at key 4, lifts the head to -5 at 14, and ends tucked at 22.
        // Clip 172 opens on that tucked pose.
        clip(171)
                .key(0, LOW.eye(1)).key(4, summon).key(14, summon.head(-5, 0, 0)).key(22, tuck(summon));
        // Arms out to 50 with a one-handed spear, airborne.
        ErlangPose aura = S.armR(-60, 0, 50, 20).spear(0, 0, 90, 0, 0.3F).oneHand()
                .armL(-60, 0, 50, 20).legR(10, 0, 18, 30).legL(-10, 0, 18, 40).eye(1).airborne();
        // The same call chain as skyAndNewMoves' curled.
        ErlangPose curled = tuck(S.armR(-30, 0, 20, 90).spear(0, -10, 170, 0, 0.5F)
                .armL(-30, 0, 20, 90).torso(40, 0, 0).head(-30, 0, 0)).eye(1);
        // Holds aura from key 6, applies with(8, 15) at 24, then curled from 30 to 40.
        clip(172)
                .key(0, tuck(summon))
                .key(6, aura)
                .key(24, aura.with(8, 15))
                .key(30, curled).key(40, curled);
        // Goes from curled into aura with the left arm in sign(1) at key 4, held to 16.
        clip(173)
                .key(0, curled)
                .key(4, aura.armL(-150, 10, -5, 105).sign(1))
                .key(16, aura.armL(-150, 10, -5, 105).sign(1));
        // lastQuarter's dive with eye(1) and trail(1) in place of glint(1).
        ErlangPose dive = S.armR(-150, 0, 10, 20).spear(0, -80, 0, 0, 0.9F).grip(0.4F)
                .torso(25, 0, 0).head(-30, 0, 0).pitch(40).legR(20, 0, 6, 30).legL(0, 0, 6, 20)
                .eye(1).airborne().trail(1);
        // Moves from aura into dive at key 3 and holds to 14.
        clip(174)
                .key(0, aura).key(3, dive).key(14, dive);
        // The first key turns the trail off and marks the pose grounded(). The clip then holds a
        // one-handed UPRIGHT with glint and eye from 3 to 30.
        clip(175)
                .key(0, dive.trail(0).grounded())
                .key(3, UPRIGHT.oneHand().glint(1).eye(1))
                .key(30, UPRIGHT.oneHand().glint(1).eye(1));
        // Kneel with the spear planted at 90 through spearAt, and glint(1).
        ErlangPose kneel = S.spearAt(1.0F, 0.8F, 0.35F, 90, 0, 0)
                .glint(1)
                .armR(-80, 0, 10, 40).armL(-20, 0, 15, 30)
                .legR(-85, 0, 8, 90).legL(10, 0, 8, 100).torso(12, 0, 0).head(-8, 0, 0).eye(1);
        // Holds kneel from key 5 to 60, then returns through a one-handed UPRIGHT at 66 to S at
        // 70.
        clip(176)
                .key(0, UPRIGHT.oneHand())
                .key(5, kneel)
                .key(60, kneel)
                .key(66, UPRIGHT.oneHand())
                .key(70, S);
    }

    /**
     * Registers ids 180 and 181.
     */
    private static void eyeBeam() {
        // S with the left arm raised in sign(1) and eye(1).
        ErlangPose charge = S.armL(-140, 10, -5, 100).sign(1)
                .eye(1);
        // Reaches charge by key 5 and holds it to 32.
        clip(180)
                .key(0, S)
                .key(5, charge)
                .key(32, charge);
        // LOW with the left arm forward (-110) and eye(1).
        ErlangPose fire = LOW.armL(-110, 0, 0, 60).eye(1)
                .torso(16, 0, 0).head(0, 0, 0);
        // blend(1). Holds fire from 0 to 12, then S with eye(0.8F) at 16.
        clip(181)
                .blend(1).key(0, fire).key(12, fire)
                .key(16, S.eye(0.6F));
    }

    /**
     * Private, so no instances are created; every field and method is static.
     */
    private ErlangClips() {
    }
}
