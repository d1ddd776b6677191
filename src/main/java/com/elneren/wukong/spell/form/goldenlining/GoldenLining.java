/*
 * Runs the Golden Lining form as a per-player move machine driven by input hooks and a per-tick
 * callback. light, heavyPress and dodge choose a move id and call run.startMove, and tick then
 * plays that move by run.tick, landing hits, effects and the move's end at fixed ticks. Input that
 * arrives too early is stored in run.lightQueued or run.heavyQueued and replayed once the move
 * reaches its link tick. A static map holds a State for each player that outlives single moves:
 * the fading flag, the Ruthless window, and the trilogy's level, remaining slams and leap window.
 * seesThrough is a static hook that turns an early Unscathed into a Counter.
 */
package com.elneren.wukong.spell.form.goldenlining;

import com.elneren.wukong.entity.DivineLightEntity;
import com.elneren.wukong.spell.FormState;
import com.elneren.wukong.spell.SpellData;
import com.elneren.wukong.spell.form.FormHits;
import com.elneren.wukong.spell.form.FormLogic;
import com.elneren.wukong.spell.form.FormMoves;
import com.elneren.wukong.spell.form.FormRuntime;
import com.elneren.wukong.spell.form.GameForm;
import com.elneren.wukong.spell.form.group1.FormKit;
import com.elneren.wukong.spell.form.group2.ThunderBane;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * The Golden Lining kit: the light dance, the fading shadow strike, the
 * unscathed jab that sees through a blow into a counter, the ruthless slash,
 * and the leaping trilogy (3 slams, levels 1-3, 12 Might a leap).
 */
public final class GoldenLining implements FormMoves {

    /**
     * Move ids are stored in run.move and dispatched in tick; 0 means no move, and free treats it
     * as idle.
     */
    public static final int ENTRANCE = 1;
    public static final int LIGHT = 2;
    public static final int SHADOW_CHARGE = 3;
    public static final int SHADOW_STRIKE = 4;
    public static final int UNSCATHED = 5;
    public static final int COUNTER = 6;
    public static final int RUTHLESS = 7;
    public static final int TRILOGY_UP = 8;
    public static final int TRILOGY_LEAP = 9;
    public static final int TRILOGY_LAND = 10;
    public static final int DODGE = 11;

    /**
     * One dance step: action and offset go to FormLogic.show, length is the tick that ends the
     * move, link is the tick from which the next press chains, at is the hit tick, reach and half
     * size the arc, multiplier scales the blow, and focus is gained for each target landed.
     */
    record Step(int action, int offset, int length, int link, int at,
                double reach, double half, float multiplier, float focus) {}

    /**
     * Steps cycle through (step + 1) % 4. For example, step 0 hits at tick 5, accepts a chained
     * press from tick 9 and ends at tick 13. Step 3 hits a full circle (half 180) and chains from
     * 13 instead.
     */
    static final Step[] DANCE = {
            new Step(17, 7, 13, 9, 5, 4.5, 75, 0.75F, 5),
            new Step(17, 19, 13, 9, 5, 4.5, 75, 0.75F, 5),
            new Step(21, 13, 13, 9, 5, 4.4, 75, 0.75F, 5),
            new Step(21, 37, 16, 13, 5, 4.6, 180, 0.75F, 5),
    };
    public static final float DANCE_FOCUS = 5;
    public static final float RING_CAP = 100;
    public static final int GOLD = 0xFFE8A0;
    /**
     * Second argument to ThunderBane.of for every blow except the trilogy slams, which use 1.0 at
     * level 3.
     */
    public static final float THUNDER_SHARE = 0.5F;

    public static final float ENTRANCE_BLOW = 0.75F;
    public static final float SHADOW_A = 0.6F;
    public static final float SHADOW_B = 0.9F;
    /**
     * Shadow strike timing: the first hit lands at tick 5 and the second at tick 12. A charge held
     * for 20 ticks makes the strike charged, and at 50 ticks the strike is released by force.
     */
    public static final int SHADOW_HIT_A = 5;
    public static final int SHADOW_HIT_B = 12;
    public static final float SHADOW_CHARGED = 1.3F;
    public static final int SHADOW_FULL = 20;
    public static final int SHADOW_MAX = 50;

    public static final float UNSCATHED_JAB = 0.5F;
    public static final float UNSCATHED_SLASH = 1.0F;
    /**
     * seesThrough and lookFlags both accept Unscathed only while run.tick is at most 14.
     */
    public static final int SEE_WINDOW = 14;
    public static final int SEE_UNTOUCHABLE = 16;
    public static final float SEE_FOCUS = 100;
    public static final int COUNTER_SLASH = 9;
    public static final double SEEN_KNOCKBACK = 1.8;
    public static final float RUTHLESS_SEEN = 1.2F;
    public static final float RUTHLESS_BLOW = 1.85F;
    public static final float RUTHLESS_BANE = 1.5F;
    /**
     * Ruthless can be started until now + 36 after the Unscathed slash, or until now + 48 after a
     * see-through.
     */
    public static final int RUTHLESS_WINDOW = 36;

    /**
     * Indexed as [level][slam index]. Row 0 is empty because startTrilogy only runs with at least
     * one segment. For example, level 3 slams deal 6, 18, then 30.
     */
    public static final float[][] TRILOGY = {
            {}, {6, 6, 6}, {6, 12, 12}, {6, 18, 30},
    };
    /**
     * leap tests might against form.cost(12) but always passes the raw 12 to spendMight.
     */
    public static final float LEAP_COST = 12;
    public static final int LAND_WINDOW = 18;
    public static final int ROLL_WINDOW = 30;
    public static final double LEAP_HEIGHT = 2.2;
    public static final int LEAP_TICKS = 10;

    static final float LIGHT_COST = 1, HEAVY_COST = 2.5F, DODGE_COST = 2;

    /**
     * Per-player state that lasts across moves. fading is set by the shadow charge, ruthlessUntil
     * and seenForRuthless gate and boost Ruthless, and level, slamsLeft and leapUntil drive the
     * trilogy.
     */
    static final class State {
        boolean fading;
        /**
         * seesThrough overwrites this with the current level time.
         */
        long seenAt = -4611686018427387904L;
        long ruthlessUntil;
        boolean seenForRuthless;
        int level;
        int slamsLeft;
        long leapUntil;
    }

    /**
     * Shared by all players, keyed by UUID. An entry is created on first access and replaced
     * wholesale by entrance.
     */
    private static final Map<UUID, State> STATES = new ConcurrentHashMap<>();

    /**
     * Creates an empty State if the player has none yet, so callers get a non-null result.
     */
    static State state(ServerPlayer player) {
        return STATES.computeIfAbsent(player.m_20148_(), u -> new State());
    }

    public static boolean is(ServerPlayer player) {
        FormState f = FormState.get(player);
        return f != null && f.form() == GameForm.GOLDEN_LINING;
    }

    @Override
    public void entrance(ServerPlayer player, FormRuntime run) {
        // A fresh State drops any trilogy, fading or Ruthless window left over from an earlier
        // time in this form.
        STATES.put(player.m_20148_(), new State());
        run.startMove(ENTRANCE);
        run.aim = FormKit.flatLook(player);
        FormLogic.show(player, 1, 28,
                26, Float.NaN);
        FormKit.sound(player, SoundEvents.f_11861_, 1.2F, 0.6F);
    }

    /**
     * Chaining: inside the dance, a press at or after the current step's link tick starts the next
     * step at once, and an earlier press is queued for tickDance to replay. For example, from step
     * 3, (3 + 1) % 4 wraps back to step 0.
     */
    @Override
    public void light(ServerPlayer player, FormRuntime run) {
        if (run.move == LIGHT) {
            if (run.tick >= DANCE[run.step].link) {
                startDance(player, run, (run.step + 1) % DANCE.length);
            } else {
                run.lightQueued = true;
            }
            return;
        }
        // From any other move the dance restarts at step 0, but only when free allows it;
        // otherwise the press waits in the queue.
        if (free(run)) startDance(player, run, 0);
        else run.lightQueued = true;
    }

    private void startDance(ServerPlayer player, FormRuntime run, int index) {
        Step s = DANCE[index];
        run.startMove(LIGHT);
        run.step = index;
        run.aim = FormKit.flatLook(player);
        FormLogic.spendMight(player, LIGHT_COST);
        FormLogic.show(player, s.action, s.offset, s.link, Float.NaN);
        // Swing speed rises by step: 0.70, 0.78, 0.86, 0.94.
        FormKit.swing(player, 0.7F + index * 0.08F);
    }

    /**
     * The branches run in priority order: continue the trilogy, queue while the trilogy is
     * running, answer a dance with Unscathed, use an open Ruthless window, queue while busy, start
     * the trilogy when focus fills at least one segment, and otherwise begin the shadow charge.
     */
    @Override
    public void heavyPress(ServerPlayer player, FormRuntime run) {
        State st = state(player);
        long now = player.m_9236_().m_46467_();
        FormState form = FormState.get(player);
        if (form == null) {
            return;
        }
        // A further leap is allowed only while slams remain and the leap window is open, and then
        // only from a landing past tick 4, a dodge past tick 6, or idle.
        if (st.slamsLeft > 0 && now < st.leapUntil
                && ((run.move == TRILOGY_LAND && run.tick >= 4)
                || (run.move == DODGE && run.tick >= 6) || run.move == 0)) {
            leap(player, run, st);
            return;
        }
        if (run.move == TRILOGY_LAND || run.move == TRILOGY_LEAP || run.move == TRILOGY_UP) {
            run.heavyQueued = true;
            return;
        }
        // Unscathed interrupts the dance at any tick, without the free check.
        if (run.move == LIGHT) {
            startUnscathed(player, run, st);
            return;
        }
        // Ruthless may cut into Unscathed from tick 20 and into Counter from tick 11, which is
        // earlier than free would allow (22 and 16).
        if (now < st.ruthlessUntil
                && (free(run) || (run.move == UNSCATHED && run.tick >= 20)
                || (run.move == COUNTER && run.tick >= 11))) {
            startRuthless(player, run, st);
            return;
        }
        if (!free(run)) {
            run.heavyQueued = true;
            return;
        }
        int segments = form.form().fullSegments(form.focus());
        if (segments >= 1) {
            startTrilogy(player, run, st, segments);
            return;
        }
        // Default heavy: the charge runs in tick and reads run.heavyHeld to decide when to
        // release.
        run.startMove(SHADOW_CHARGE);
        run.aim = FormKit.flatLook(player);
        run.charge = 0;
        st.fading = true;
        FormLogic.spendMight(player, HEAVY_COST);
        FormLogic.show(player, 2, 6, 50, Float.NaN);
        FormKit.refreshLook(player);
        FormKit.sound(player, SoundEvents.f_11736_, 0.8F, 1.8F);
    }

    @Override
    public void heavyRelease(ServerPlayer player, FormRuntime run) {
        // The shadow charge reads run.heavyHeld in tick instead.
    }

    private void startUnscathed(ServerPlayer player, FormRuntime run, State st) {
        run.startMove(UNSCATHED);
        run.aim = FormKit.flatLook(player);
        FormLogic.spendMight(player, HEAVY_COST);
        // Cleared here so a following Ruthless gets its bonus only if seesThrough fires during
        // this Unscathed.
        st.seenForRuthless = false;
        FormLogic.show(player, 29, 0, 20, Float.NaN);
        FormKit.sound(player, SoundEvents.f_12520_, 1.0F, 0.9F);
    }

    private void startRuthless(ServerPlayer player, FormRuntime run, State st) {
        run.startMove(RUTHLESS);
        run.aim = FormKit.flatLook(player);
        // run.charge serves as a flag here: 1 means the Ruthless follows a see-through, and tick
        // reads it at tick 8.
        run.charge = st.seenForRuthless ? 1 : 0;
        // Closing the window lets only one Ruthless be taken from each window.
        st.ruthlessUntil = 0;
        FormLogic.spendMight(player, HEAVY_COST);
        FormLogic.show(player, 16, 4, 16, Float.NaN);
        FormKit.sound(player, SoundEvents.f_11739_, 1.0F, 1.6F);
    }

    private void startTrilogy(ServerPlayer player, FormRuntime run, State st,
                              int segments) {
        // Level is the number of full focus segments, capped at 3, and selects the TRILOGY row.
        st.level = Math.min(3, segments);
        st.slamsLeft = 3;
        // With leapUntil at 0, heavyPress cannot leap during the wind-up; TRILOGY_UP calls leap
        // itself at tick 12.
        st.leapUntil = 0;
        // Passes a negative amount far larger than the 100 returned by ringFocusCap, so the spent
        // focus goes with the trilogy.
        FormLogic.addFocus(player, -1000);
        run.startMove(TRILOGY_UP);
        run.aim = FormKit.flatLook(player);
        FormLogic.spendMight(player, HEAVY_COST);
        FormLogic.show(player, 7, 0, 12, Float.NaN);
        FormKit.refreshLook(player);
        FormKit.sound(player, SoundEvents.f_12317_, 1.2F, 0.6F);
    }

    private void leap(ServerPlayer player, FormRuntime run, State st) {
        GameForm form = GameForm.GOLDEN_LINING;
        // When might is short, the cost is still spent and the form reverts with the MIGHT reason.
        // No leap starts and slamsLeft stays as it was.
        if (SpellData.might(player, form) < form.cost(LEAP_COST)) {
            player.m_5661_(Component.m_237115_(
                    "message.wukong.golden_lining.no_might")
                    .m_130940_(ChatFormatting.GRAY), true);
            FormLogic.spendMight(player, LEAP_COST);
            FormLogic.revert(player, FormLogic.Revert.MIGHT);
            return;
        }
        FormLogic.spendMight(player, LEAP_COST);
        // slamsLeft is decremented only on landing, so 3 here marks the first leap; it picks show
        // action 8 rather than 10.
        boolean first = st.slamsLeft == 3;
        run.startMove(TRILOGY_LEAP);
        Vec3 look = FormKit.flatLook(player);
        // With a foe within 7 blocks and a 60-wide cone, the leap aims 1.4 short of the foe;
        // otherwise it aims 3.5 ahead.
        LivingEntity foe = FormKit.foeAhead(player, look, 7, 60);
        Vec3 target = foe != null
                ? foe.m_20182_().m_82546_(look.m_82490_(1.4))
                : player.m_20182_().m_82549_(look.m_82490_(3.5));
        run.from = player.m_20182_();
        // Only the horizontal offset counts. A near-zero offset falls back to the look direction,
        // so no zero vector is normalised. Reach is the shorter of that offset and the clear
        // distance up to 7.
        Vec3 flat = new Vec3(target.f_82479_ - run.from.f_82479_, 0, target.f_82481_ - run.from.f_82481_);
        double reach = Math.min(flat.m_82553_(),
                FormKit.clearAhead(player, run.from,
                        flat.m_82556_() < 1.0e-4 ? look : flat.m_82541_(), 7));
        run.aim = flat.m_82556_() < 1.0e-4 ? look : flat.m_82541_();
        run.reach = reach;
        // Lands on the ground found at the end point, or at the unsnapped point if groundAt
        // returns null.
        Vec3 ground = FormKit.groundAt(player.m_284548_(),
                run.from.m_82549_(run.aim.m_82490_(reach)));
        run.target = ground != null ? ground
                : run.from.m_82549_(run.aim.m_82490_(reach));
        // A short untouchable span covers the take-off.
        run.untouchableUntil = player.m_9236_().m_46467_() + 4;
        FormLogic.show(player, first ? 8 : 10,
                0, 12, FormKit.yawOf(run.aim));
        ServerLevel level = player.m_284548_();
        level.m_8767_(ParticleTypes.f_123796_, player.m_20185_(),
                player.m_20186_() + 0.2, player.m_20189_(), 10, 0.5, 0.1, 0.5, 0.03);
        FormKit.sound(player, SoundEvents.f_12230_, 1.2F, 0.7F);
    }

    @Override
    public void dodge(ServerPlayer player, FormRuntime run,
                      float forward, float left) {
        // Dodge is ignored during the leap and wind-up, early Counter (before 6), early dodge
        // (before 8) and early landing (before 4).
        if (run.move == TRILOGY_LEAP || run.move == TRILOGY_UP
                || (run.move == COUNTER && run.tick < 6)
                || (run.move == DODGE && run.tick < 8)
                || (run.move == TRILOGY_LAND && run.tick < 4)) {
            return;
        }
        State st = state(player);
        ServerLevel level = player.m_284548_();
        long now = level.m_46467_();
        // Dodging out of a landing with slams left stretches the leap window to 30. heavyPress
        // then accepts a leap from this dodge at tick 6.
        if (run.move == TRILOGY_LAND && st.slamsLeft > 0) {
            st.leapUntil = now + ROLL_WINDOW;
        }
        // Dodging cancels a pending shadow fade.
        if (st.fading) {
            st.fading = false;
            FormKit.refreshLook(player);
        }
        // With no movement keys, keysWay falls back to the reversed look, so the dodge goes
        // backward.
        Vec3 way = FormKit.keysWay(player, forward, left,
                FormKit.flatLook(player).m_82490_(-1));
        run.startMove(DODGE);
        run.aim = FormKit.flatLook(player);
        run.dodgedAt = now;
        run.untouchableUntil = now + 7;
        FormLogic.spendMight(player, DODGE_COST);
        FormKit.push(player, way.m_82490_(0.9).m_82520_(0, 0.14, 0));
        FormLogic.show(player, 44, 0, 9, Float.NaN);
        level.m_8767_(ParticleTypes.f_123796_, player.m_20185_(),
                player.m_20186_() + 0.2, player.m_20189_(), 8, 0.5, 0.1, 0.5, 0.03);
        FormKit.sound(player, SoundEvents.f_12315_, 1.0F, 0.7F);
    }

    /**
     * This form has no spell and reports false.
     */
    @Override
    public boolean spell(ServerPlayer player, FormRuntime run) {
        return false;
    }

    /**
     * Succeeds only during Unscathed up to tick 14, and returns true after switching to Counter;
     * otherwise it returns false and changes nothing. On success it marks the next Ruthless as
     * seen, opens a 48-long Ruthless window, grants 16 of untouchability and 100 focus, and pushes
     * the player back and up.
     */
    public static boolean seesThrough(ServerPlayer player, DamageSource source) {
        FormRuntime run = FormLogic.run(player);
        if (run.move != UNSCATHED || run.tick > SEE_WINDOW) {
            return false;
        }
        State st = state(player);
        ServerLevel level = player.m_284548_();
        long now = level.m_46467_();
        st.seenAt = now;
        st.seenForRuthless = true;
        st.ruthlessUntil = now + RUTHLESS_WINDOW + 12;
        run.startMove(COUNTER);
        run.aim = FormKit.flatLook(player);
        run.untouchableUntil = now + SEE_UNTOUCHABLE;
        FormLogic.addFocus(player, SEE_FOCUS);
        FormKit.push(player, run.aim.m_82490_(-0.7).m_82520_(0, 0.16, 0));
        FormLogic.show(player, 44, 0, 20, Float.NaN);
        FormKit.refreshLook(player);
        Vec3 at = player.m_20182_().m_82520_(0, 1.4, 0);
        DivineLightEntity.star(level, at, run.aim, 2.2, 0xF2FCFF, 6);
        level.m_8767_(ParticleTypes.f_175830_, at.f_82479_, at.f_82480_, at.f_82481_, 30,
                0.5, 0.8, 0.5, 0.25);
        level.m_8767_(ParticleTypes.f_123747_, at.f_82479_, at.f_82480_, at.f_82481_,
                1, 0, 0, 0, 0);
        FormKit.sound(player, SoundEvents.f_12052_, 1.4F, 1.2F);
        FormKit.sound(player, SoundEvents.f_12315_, 1.4F, 0.8F);
        player.m_5661_(Component.m_237115_(
                "message.wukong.golden_lining.seen_through")
                .m_130940_(ChatFormatting.AQUA), true);
        return true;
    }

    /**
     * Each tick advances the current move by run.tick, and any move may finish, chain or start
     * another move.
     */
    @Override
    public void tick(ServerPlayer player, FormRuntime run) {
        State st = state(player);
        ServerLevel level = player.m_284548_();
        long now = level.m_46467_();
        switch (run.move) {
            case ENTRANCE -> {
                // The player is held still for the whole entrance. The full-circle blow lands at
                // tick 12 and the move ends at 26, although free releases it from 22.
                FormKit.stop(player);
                if (run.tick == 12) {
                    run.struck.clear();
                    run.scorch = ThunderBane.of(ENTRANCE_BLOW, THUNDER_SHARE);
                    FormKit.arc(player, run, run.aim, 4.2, 180,
                            FormKit.game(ENTRANCE_BLOW));
                    // A bolt falls onto a point just above and ahead of the player.
                    Vec3 tip = player.m_20182_().m_82520_(0, 2, 0)
                            .m_82549_(run.aim.m_82490_(0.7));
                    DivineLightEntity.bolt(level, tip.m_82520_(0, 8, 0), tip,
                            0xF2FCFF, 0.4F, 8);
                    DivineLightEntity.star(level, tip, run.aim, 2.4,
                            0xF2FCFF, 8);
                    level.m_8767_(ParticleTypes.f_123747_, tip.f_82479_, tip.f_82480_,
                            tip.f_82481_, 1, 0, 0, 0, 0);
                    level.m_8767_(ParticleTypes.f_175830_, tip.f_82479_,
                            tip.f_82480_ - 1, tip.f_82481_, 30, 0.4, 1.0, 0.4, 0.2);
                    FormKit.sound(player, SoundEvents.f_12090_, 1.0F, 1.4F);
                }
                if (run.tick >= 26) finish(player, run);
            }
            case LIGHT -> tickDance(player, run);
            case SHADOW_CHARGE -> {
                FormKit.stop(player);
                // Charge grows linearly over 20 ticks. For example, a release at tick 10 gives a
                // charge of 0.5, which is still uncharged because only tick >= 20 counts.
                run.charge = Math.min(1, run.tick / (float) SHADOW_FULL);
                // Releasing heavy ends the charge only from tick 3, so a quick tap still gives a
                // short charge. Holding for 50 forces the strike.
                if ((!run.heavyHeld && run.tick >= 3) || run.tick >= SHADOW_MAX) {
                    startShadowStrike(player, run, st, run.tick >= SHADOW_FULL);
                }
            }
            case SHADOW_STRIKE -> tickShadowStrike(player, run);
            case UNSCATHED -> tickUnscathed(player, run, st);
            case COUNTER -> {
                if (run.tick == 4) {
                    FormLogic.show(player, 29, 13, 12, Float.NaN);
                }
                // Struck is cleared before each hit so the arc can hit targets struck earlier in
                // the same move.
                if (run.tick == COUNTER_SLASH) {
                    run.struck.clear();
                    run.scorch = ThunderBane.of(UNSCATHED_SLASH, THUNDER_SHARE);
                    FormHits.arc(player, run, run.aim, 5.2, 75,
                            FormKit.game(UNSCATHED_SLASH), hit -> {
                                Vec3 away = hit.m_20182_()
                                        .m_82546_(player.m_20182_())
                                        .m_82542_(1, 0, 1);
                                // A target directly above or below has no horizontal direction and
                                // gets no knockback.
                                if (away.m_82556_() > 1.0e-4) {
                                    away = away.m_82541_();
                                    hit.m_147240_(SEEN_KNOCKBACK, -away.f_82479_, -away.f_82481_);
                                    hit.f_19864_ = true;
                                }
                            });
                    sweepTrail(level, player, run.aim, 4.2, 1.4);
                    FormKit.sound(player, SoundEvents.f_12316_, 1.5F, 0.7F);
                }
                if (run.tick >= 20) {
                    finish(player, run);
                    FormKit.refreshLook(player);
                }
            }
            case RUTHLESS -> {
                // For the first 6 ticks the player drifts forward and vertical velocity is kept;
                // after that the player is held.
                if (run.tick < 6) {
                    FormKit.push(player, run.aim.m_82490_(0.18)
                            .m_82520_(0, player.m_20184_().f_82480_, 0));
                } else {
                    FormKit.stop(player);
                }
                if (run.tick == 8) {
                    boolean seen = run.charge >= 1;
                    // After a see-through the blow is 1.85 × 1.2 = 2.22. The thunder scorch is
                    // then scaled by a further 1.5.
                    float blow = RUTHLESS_BLOW * (seen ? RUTHLESS_SEEN : 1.0F);
                    run.struck.clear();
                    run.scorch = ThunderBane.of(blow, THUNDER_SHARE) * RUTHLESS_BANE;
                    int landed = FormHits.arc(player, run, run.aim, 5.0, 95,
                            FormKit.game(blow), hit -> {
                                Vec3 away = hit.m_20182_()
                                        .m_82546_(player.m_20182_())
                                        .m_82542_(1, 0, 1);
                                if (away.m_82556_() > 1.0e-4) {
                                    away = away.m_82541_();
                                    hit.m_147240_(seen ? SEEN_KNOCKBACK : 1.0,
                                            -away.f_82479_, -away.f_82481_);
                                    hit.f_19864_ = true;
                                }
                            });
                    sweepTrail(level, player, run.aim, 4.2, 1.3);
                    FormKit.sound(player, SoundEvents.f_12316_, 1.6F, 0.6F);
                    // An extra sound plays only when at least one target was hit.
                    if (landed > 0) {
                        FormKit.sound(player, SoundEvents.f_12089_, 0.9F, 1.7F);
                    }
                }
                if (run.tick >= 20) finish(player, run);
            }
            case TRILOGY_UP -> {
                FormKit.stop(player);
                // The gold bolt at tick 9 widens with level: 0.45, 0.55 and 0.65 for levels 1 to
                // 3.
                if (run.tick == 9) {
                    Vec3 tip = player.m_20182_().m_82520_(0, 2.8, 0)
                            .m_82549_(run.aim.m_82490_(-0.4));
                    DivineLightEntity.bolt(level, tip.m_82520_(0, 8, 0), tip,
                            GOLD, 0.35F + 0.1F * st.level, 6);
                    level.m_8767_(ParticleTypes.f_175830_, tip.f_82479_, tip.f_82480_,
                            tip.f_82481_, 16 + 8 * st.level, 0.3, 0.4, 0.3, 0.2);
                    FormKit.sound(player, SoundEvents.f_12090_, 0.8F, 1.8F);
                }
                if (run.tick >= 12) leap(player, run, st);
            }
            case TRILOGY_LEAP -> tickLeap(player, run, st);
            case TRILOGY_LAND -> {
                FormKit.stop(player);
                // A heavy press queued during the landing is replayed from tick 4 if slams and the
                // leap window remain.
                if (run.heavyQueued && run.tick >= 4
                        && st.slamsLeft > 0 && now < st.leapUntil) {
                    run.heavyQueued = false;
                    leap(player, run, st);
                    return;
                }
                if (run.tick >= 14) {
                    finish(player, run);
                    // When the window has lapsed or no slams remain, the trilogy ends for good, so
                    // heavyPress stops offering leaps.
                    if (st.slamsLeft <= 0 || now >= st.leapUntil) {
                        st.slamsLeft = 0;
                        FormKit.refreshLook(player);
                    }
                }
            }
            case DODGE -> {
                // A dodge lasts 12 ticks. Queued light takes precedence over queued heavy, and
                // both replay from tick 6.
                if (run.tick >= 12) {
                    finish(player, run);
                } else if (run.lightQueued && run.tick >= 6) {
                    run.lightQueued = false;
                    light(player, run);
                } else if (run.heavyQueued && run.tick >= 6) {
                    run.heavyQueued = false;
                    heavyPress(player, run);
                }
            }
            // Reached when idle. It expires unused slams once the leap window lapses.
            default -> {
                if (st.slamsLeft > 0 && now >= st.leapUntil) {
                    st.slamsLeft = 0;
                    FormKit.refreshLook(player);
                }
            }
        }
    }

    private void tickDance(ServerPlayer player, FormRuntime run) {
        Step s = DANCE[run.step];
        Vec3 facing = FormKit.flatLook(player);
        // Forward drift in the three ticks before the hit; with at = 5 that is ticks 2, 3 and 4.
        if (run.tick < s.at && run.tick >= s.at - 3) {
            FormKit.push(player, facing.m_82490_(0.15)
                    .m_82520_(0, player.m_20184_().f_82480_, 0));
        }
        if (run.tick == s.at) {
            run.struck.clear();
            run.scorch = ThunderBane.of(s.multiplier, THUNDER_SHARE);
            ServerLevel level = player.m_284548_();
            int landed = FormHits.arc(player, run, facing, s.reach, s.half,
                    FormKit.game(s.multiplier), hit -> {
                        // Adds a lightning bolt only for step 1, and only when struck holds a
                        // single entry as the callback runs.
                        if (run.step == 1 && run.struck.size() == 1) {
                            Vec3 at = hit.m_20182_();
                            DivineLightEntity.bolt(level, at.m_82520_(0, 6, 0),
                                    at.m_82520_(0, hit.m_20206_() * 0.7, 0),
                                    0xF2FCFF, 0.3F, 6);
                            level.m_8767_(ParticleTypes.f_123747_,
                                    at.f_82479_, at.f_82480_ + 1, at.f_82481_, 1, 0, 0, 0, 0);
                        }
                    });
            // Focus scales with targets hit: 3 targets × 5 gives 15.
            if (landed > 0) FormLogic.addFocus(player, s.focus * landed);
            if (run.step == 3) {
                roundTrail(level, player, 1.3, 4.0);
            } else {
                sweepTrail(level, player, facing, s.reach * 0.85,
                        run.step == 2 ? 1.6 : 1.2);
            }
            FormKit.sound(player, SoundEvents.f_12316_, 1.2F, 0.75F);
        }
        // Chained presses are replayed from the link tick on, light before heavy; otherwise the
        // step ends at its length.
        if (run.tick >= s.link && run.lightQueued) {
            run.lightQueued = false;
            light(player, run);
            return;
        }
        if (run.tick >= s.link && run.heavyQueued) {
            run.heavyQueued = false;
            heavyPress(player, run);
            return;
        }
        if (run.tick >= s.length) finish(player, run);
    }

    private void startShadowStrike(ServerPlayer player, FormRuntime run,
                                   State st, boolean charged) {
        st.fading = false;
        run.startMove(SHADOW_STRIKE);
        run.charge = charged ? 1 : 0;
        run.aim = FormKit.flatLook(player);
        run.from = player.m_20182_();
        LivingEntity foe = FormKit.foeAhead(player, run.aim, 6, 40);
        // Dashes to 1.6 short of a foe within 6 blocks and a 40-wide cone, but at least 0.5; with
        // no foe it dashes 3.5. The result is capped at 5 and by clearAhead. For example, a foe at
        // 4.0 gives a dash of 2.4.
        double want = foe == null ? 3.5 : Math.max(0.5, foe.m_20270_(player) - 1.6);
        run.reach = FormKit.clearAhead(player, run.from, run.aim, Math.min(5.0, want));
        FormLogic.show(player, 3, 0, 14, Float.NaN);
        FormKit.refreshLook(player);
        ServerLevel level = player.m_284548_();
        level.m_8767_(ParticleTypes.f_123796_, player.m_20185_(),
                player.m_20186_() + 0.2, player.m_20189_(), 10, 0.4, 0.1, 0.4, 0.04);
        FormKit.sound(player, SoundEvents.f_12520_, 1.4F, 0.7F);
    }

    private void tickShadowStrike(ServerPlayer player, FormRuntime run) {
        ServerLevel level = player.m_284548_();
        if (run.tick < SHADOW_HIT_A) {
            // Covers the dash evenly, reach / 5 per tick, over ticks 0 to 4 before the first hit.
            FormKit.push(player, run.aim.m_82490_(run.reach / SHADOW_HIT_A)
                    .m_82520_(0, player.m_20184_().f_82480_, 0));
        } else {
            FormKit.stop(player);
        }
        // A charged strike multiplies both hits by 1.3: 0.6 becomes 0.78 and 0.9 becomes 1.17.
        float charged = run.charge >= 1 ? SHADOW_CHARGED : 1.0F;
        if (run.tick == SHADOW_HIT_A) {
            float blow = SHADOW_A * charged;
            run.struck.clear();
            run.scorch = ThunderBane.of(blow, THUNDER_SHARE);
            FormHits.arc(player, run, run.aim, 4.0, 40, FormKit.game(blow), hit -> {
                Vec3 at = hit.m_20182_().m_82520_(0, hit.m_20206_() * 0.6, 0);
                DivineLightEntity.star(level, at, run.aim, 2.0, 0xFFFFFF, 6);
                level.m_8767_(ParticleTypes.f_123747_, at.f_82479_, at.f_82480_, at.f_82481_,
                        1, 0, 0, 0, 0);
            });
            Vec3 from = player.m_20182_().m_82520_(0, 1.1, 0).m_82549_(run.aim.m_82490_(0.6));
            DivineLightEntity.beam(level, from,
                    from.m_82549_(run.aim.m_82490_(3.0)), 0xF2FCFF, 0.18F, 5);
            FormLogic.show(player, 4, 4, 14, Float.NaN);
            FormKit.sound(player, SoundEvents.f_12316_, 1.5F, 0.75F);
        }
        if (run.tick == SHADOW_HIT_B) {
            float blow = SHADOW_B * charged;
            run.struck.clear();
            run.scorch = ThunderBane.of(blow, THUNDER_SHARE);
            FormKit.arc(player, run, run.aim, 4.4, 180,
                    FormKit.game(blow));
            roundTrail(level, player, 1.1, 3.4);
            FormKit.sound(player, SoundEvents.f_12316_, 1.5F, 0.6F);
        }
        // A queued light can cut in from tick 22; the move otherwise ends at 30.
        if (run.tick >= 30) {
            finish(player, run);
        } else if (run.tick >= 22 && run.lightQueued) {
            run.lightQueued = false;
            light(player, run);
        }
    }

    private void tickUnscathed(ServerPlayer player, FormRuntime run, State st) {
        ServerLevel level = player.m_284548_();
        // A narrow jab at tick 5 and a wider slash at tick 18. The slash opens the 36-long
        // Ruthless window.
        if (run.tick == 5) {
            run.struck.clear();
            run.scorch = ThunderBane.of(UNSCATHED_JAB, THUNDER_SHARE);
            FormKit.arc(player, run, run.aim, 4.0, 35, FormKit.game(UNSCATHED_JAB));
            Vec3 from = player.m_20182_().m_82520_(0, 1.3, 0).m_82549_(run.aim.m_82490_(0.8));
            DivineLightEntity.beam(level, from,
                    from.m_82549_(run.aim.m_82490_(3.0)), 0xF2FCFF, 0.16F, 5);
            FormKit.sound(player, SoundEvents.f_12520_, 1.0F, 1.0F);
        }
        if (run.tick == 18) {
            run.struck.clear();
            run.scorch = ThunderBane.of(UNSCATHED_SLASH, THUNDER_SHARE);
            FormKit.arc(player, run, run.aim, 4.4, 70, FormKit.game(UNSCATHED_SLASH));
            sweepTrail(level, player, run.aim, 3.8, 1.4);
            FormKit.sound(player, SoundEvents.f_12316_, 1.4F, 0.7F);
            st.ruthlessUntil = level.m_46467_() + RUTHLESS_WINDOW;
        }
        // From tick 20 a queued heavy is replayed, which heavyPress turns into Ruthless while the
        // window is open.
        if (run.tick >= 20 && run.heavyQueued) {
            run.heavyQueued = false;
            heavyPress(player, run);
            return;
        }
        if (run.tick >= 28) {
            finish(player, run);
            FormKit.refreshLook(player);
        }
    }

    private void tickLeap(ServerPlayer player, FormRuntime run, State st) {
        if (run.tick < LEAP_TICKS) {
            // Progress s runs from 0.1 to 1.0. Height is 4 × 2.2 × s(1 − s), which peaks at 2.2
            // when s = 0.5 and returns to 0 at landing. Each tick pushes the player toward that
            // point on the curve.
            float s = (run.tick + 1) / (float) LEAP_TICKS;
            Vec3 at = run.from.m_165921_(run.target, s)
                    .m_82520_(0, LEAP_HEIGHT * 4 * s * (1 - s), 0);
            FormKit.push(player, at.m_82546_(player.m_20182_()));
            if (run.tick % 2 == 0) {
                ServerLevel level = player.m_284548_();
                level.m_8767_(ParticleTypes.f_175830_, player.m_20185_(),
                        player.m_20186_() + 2.4, player.m_20189_(), 3, 0.3, 0.3, 0.3, 0.05);
            }
            return;
        }
        FormKit.stop(player);
        // Landing at tick 10 uses up one slam. index = 2 − slamsLeft, so the first landing (3 → 2)
        // gives 0 and the last gives 2; the clamp keeps the index inside the row.
        st.slamsLeft--;
        int index = 2 - st.slamsLeft;
        float blow = TRILOGY[st.level][Math.max(0, Math.min(2, index))];
        float share = st.level >= 3 ? 1.0F : 0.5F;
        run.startMove(TRILOGY_LAND);
        run.scorch = ThunderBane.of(blow, share);
        ServerLevel level = player.m_284548_();
        // The landing radius grows with level: level 3 gives 4.1.
        double radius = 3.2 + 0.3 * st.level;
        FormKit.arc(player, run, run.aim, radius, 180, FormKit.game(blow));

        Vec3 spot = player.m_20182_().m_82549_(run.aim.m_82490_(1.6));
        DivineLightEntity.bolt(level, spot.m_82520_(0, 9, 0), spot.m_82520_(0, 0.2, 0),
                GOLD, 0.45F, 8);
        DivineLightEntity.burst(level, spot.m_82520_(0, 0.15, 0),
                new Vec3(0, 1, 0), radius, GOLD, 0.35F, 10);
        // There are 2 + level extra ground bolts, plus 2 more on the last slam.
        int bolts = 2 + st.level + (st.slamsLeft == 0 ? 2 : 0);
        for (int i = 0; i < bolts; i++) {
            double a = level.f_46441_.m_188500_() * Math.PI * 2;
            double d = radius * (0.4 + level.f_46441_.m_188500_() * 0.6);
            Vec3 end = spot.m_82520_(Math.cos(a) * d, 0.1, Math.sin(a) * d);
            DivineLightEntity.bolt(level, spot.m_82520_(0, 0.6 + level.f_46441_.m_188500_() * 0.8, 0),
                    end, GOLD, 0.3F, 7);
        }
        level.m_8767_(ParticleTypes.f_175830_, spot.f_82479_, spot.f_82480_ + 0.5, spot.f_82481_,
                30 + 10 * st.level, radius * 0.4, 0.4, radius * 0.4, 0.2);
        level.m_8767_(ParticleTypes.f_123747_, spot.f_82479_, spot.f_82480_ + 1, spot.f_82481_,
                1, 0, 0, 0, 0);
        level.m_8767_(ParticleTypes.f_123796_, spot.f_82479_, spot.f_82480_ + 0.2, spot.f_82481_,
                20, radius * 0.4, 0.1, radius * 0.4, 0.05);
        FormKit.sound(player, SoundEvents.f_11913_, 1.0F, 0.9F);
        FormKit.sound(player, SoundEvents.f_12090_, 1.2F,
                st.slamsLeft == 0 ? 1.2F : 1.5F);
        FormKit.sound(player, SoundEvents.f_12316_, 1.6F, 0.5F);
        // The next leap must come within 18; after the last slam the window closes.
        st.leapUntil = st.slamsLeft > 0 ? level.m_46467_() + LAND_WINDOW : 0;
    }

    /**
     * The side vector is the facing turned a quarter turn in the horizontal plane. The sweep
     * starts 1.3 radians to that side and turns −2.6, so it spans the facing evenly.
     */
    private static void sweepTrail(ServerLevel level, ServerPlayer player,
                                   Vec3 facing, double radius, double height) {
        Vec3 left = new Vec3(facing.f_82481_, 0, -facing.f_82479_);
        DivineLightEntity.arc(level, player.m_20182_().m_82520_(0, height, 0),
                new Vec3(0, 1, 0),
                facing.m_82490_(Math.cos(1.3)).m_82549_(left.m_82490_(Math.sin(1.3))),
                -2.6, radius, 0.45F, 0xE6F6FF, 6);
    }

    private static void roundTrail(ServerLevel level, ServerPlayer player,
                                   double height, double radius) {
        DivineLightEntity.arc(level, player.m_20182_().m_82520_(0, height, 0),
                new Vec3(0, 1, 0), FormKit.flatLook(player), Math.PI * 2,
                radius, 0.55F, 0xE6F6FF, 7);
        level.m_8767_(ParticleTypes.f_175830_, player.m_20185_(),
                player.m_20186_() + 1.4, player.m_20189_(), 20,
                radius * 0.5, 0.4, radius * 0.5, 0.05);
    }

    /**
     * A move is free once its recovery starts. LIGHT, SHADOW_CHARGE, TRILOGY_UP and TRILOGY_LEAP
     * are never free, so input during them is queued.
     */
    private static boolean free(FormRuntime run) {
        return run.move == 0
                || (run.move == DODGE && run.tick >= 6)
                || (run.move == ENTRANCE && run.tick >= 22)
                || (run.move == SHADOW_STRIKE && run.tick >= 22)
                || (run.move == UNSCATHED && run.tick >= 22)
                || (run.move == RUTHLESS && run.tick >= 16)
                || (run.move == COUNTER && run.tick >= 16)
                || (run.move == TRILOGY_LAND && run.tick >= 10);
    }

    /**
     * Clears the runtime move and resets the shown action to 0.
     */
    private static void finish(ServerPlayer player, FormRuntime run) {
        run.stop();
        FormLogic.show(player, 0, 0, 0, Float.NaN);
    }

    @Override
    public void onStrike(ServerPlayer player, FormRuntime run,
                         LivingEntity victim, boolean focusFull) {
        // Moves that set run.scorch above 0 add thunder bane to each target they strike.
        if (run.scorch > 0) {
            ThunderBane.build(player, victim, run.scorch);
        }
        player.m_284548_().m_8767_(ParticleTypes.f_175830_,
                victim.m_20185_(), victim.m_20227_(0.6), victim.m_20189_(),
                8, 0.25, 0.35, 0.25, 0.12);
    }

    @Override
    public float ringFocusCap(ServerPlayer player, FormRuntime run) {
        return RING_CAP;
    }

    /**
     * Bit 0x8 marks fading or charging, bit 0x10 the see-through window, and bits 5 and 6 the
     * trilogy level. For example, level 3 gives 0x60.
     */
    @Override
    public int lookFlags(ServerPlayer player, FormRuntime run) {
        State st = state(player);
        int flags = 0;
        if (st.fading || run.move == SHADOW_CHARGE) {
            flags |= 8;
        }
        if ((run.move == UNSCATHED && run.tick <= SEE_WINDOW)
                || run.move == COUNTER) {
            flags |= 0x10;
        }
        if (st.slamsLeft > 0 || run.move == TRILOGY_UP
                || run.move == TRILOGY_LEAP || run.move == TRILOGY_LAND) {
            flags |= Math.min(3, st.level) << 5;
        }
        return flags;
    }

    @Override
    public int hintKey(int pair) {
        // Maps pair 0 to 0, pairs 1 and 2 to 1, and any other pair to 2.
        return pair == 0 ? 0 : pair == 1 || pair == 2 ? 1 : 2;
    }

    @Override
    public List<Component> hints() {
        // Eight entries, each a title followed by its description.
        return List.of(
                Component.m_237115_("hud.wukong.golden_lining.light"),
                Component.m_237115_("hud.wukong.golden_lining.light.desc"),
                Component.m_237115_("hud.wukong.golden_lining.heavy"),
                Component.m_237115_("hud.wukong.golden_lining.heavy.desc"),
                Component.m_237115_("hud.wukong.golden_lining.switch"),
                Component.m_237115_("hud.wukong.golden_lining.switch.desc"),
                Component.m_237115_("hud.wukong.golden_lining.dodge"),
                Component.m_237115_("hud.wukong.golden_lining.dodge.desc"));
    }

    /**
     * Creates an empty State if the player has none, so it reads 0 for a player never seen.
     */
    public static int slamsLeft(ServerPlayer player) {
        return state(player).slamsLeft;
    }

    public static boolean fading(ServerPlayer player) {
        return state(player).fading;
    }
}
