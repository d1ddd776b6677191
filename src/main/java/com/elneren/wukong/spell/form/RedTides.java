/*
 * Drives a fire-themed melee form for a server player through a small state machine kept in
 * FormRuntime: run.move holds the current move id, run.tick its age and run.step its sub-stage.
 * Input callbacks (light, heavyPress, dodge) start or queue moves, and tick() dispatches each
 * server tick to a per-move handler that sweeps hits through FormHits, spawns fire through
 * RedTidesFireEntity and ends the move with finish(). A dodge records its time and direction so
 * that a heavy press within the window, with full focus, turns into one of three Moon variants.
 * Might is spent through FormLogic whenever a move starts, and focus is gained from landed dance
 * hits.
 */
package com.elneren.wukong.spell.form;

import com.elneren.wukong.spell.FormState;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * 赤潮 — the fire dance form. Light attack runs a four-step fire dance. Heavy
 * charges a dash that runs two or three segments with turns between them and
 * ends in a closing slash. Dodge flips in the input direction. Pressing heavy
 * right after a dodge with full focus fires one of the three Moons, picked by
 * the dodge direction: 坠之舞 the falling moon, 隼之舞 the rushing moon and
 * 狂之舞 the dancing moon.
 */
public final class RedTides implements FormMoves {

    /**
     * Move ids stored in run.move; 0 means no move, which free() treats as full control.
     */
    public static final int LIGHT = 1;
    static final int AIM = 2;
    static final int DASH = 3;
    static final int TURN = 4;
    static final int DASH_END = 5;
    public static final int DODGE = 6;

    /** 坠之舞 — the falling moon. */
    public static final int FALLING_MOON = 7;
    /** 隼之舞 — the rushing moon. */
    public static final int RUSHING_MOON = 8;
    /** 狂之舞 — the dancing moon. */
    public static final int DANCING_MOON = 9;

    /** One blow of the dance. */
    record Step(int action, int offset, int length, int link, Hit... hits) {}

    /** One strike within a blow. */
    record Hit(int at, int shape, double reach, double width, float strength, float focus) {}

    /**
     * Hit shapes read by tickDance: ARC sweeps width degrees each side, AROUND always sweeps 180,
     * LINE sweeps a segment from the chest.
     */
    static final int ARC = 0;
    static final int AROUND = 1;
    static final int LINE = 2;

    /** The four-step fire dance. */
    static final Step[] DANCE = {
        new Step(2, 4, 15, 10,
            new Hit(7, ARC, 3.6, 75, 0.7f, 16)),
        new Step(2, 14, 15, 10,
            new Hit(4, ARC, 3.6, 75, 0.7f, 16)),
        new Step(4, 3, 30, 25,
            new Hit(5, AROUND, 3.2, 180, 0.5f, 11), new Hit(11, AROUND, 3.2, 180, 0.5f, 11), new Hit(23, ARC, 3.8, 100, 0.5f, 11)),
        new Step(3, 21, 17, 17,
            new Hit(3, LINE, 4.2, 1.2, 0.8f, 19), new Hit(11, ARC, 3.6, 100, 0.8f, 19))
    };

    /** Total strength of every hit in one dance. */
    public static float danceStrength() {
        // Sums 0.7 + 0.7 + 3 × 0.5 + 2 × 0.8 = 4.5 for the table as written.
        float sum = 0f;
        for (Step step : DANCE) for (Hit hit : step.hits()) sum += hit.strength();
        return sum;
    }

    /** Total focus of every hit in one dance. */
    public static float danceFocus() {
        // Sums 16 + 16 + 3 × 11 + 2 × 19 = 103, the focus for one full dance when each hit lands
        // on exactly one foe.
        float sum = 0f;
        for (Step step : DANCE) for (Hit hit : step.hits()) sum += hit.focus();
        return sum;
    }

    /** Hits per blow, in order. */
    public static int[] danceBlows() {
        // One entry per blow holding its strike count, so the result's length equals DANCE.length.
        int[] blows = new int[DANCE.length];
        for (int i = 0; i < DANCE.length; i++) blows[i] = DANCE[i].hits().length;
        return blows;
    }

    /**
     * Dash strengths are per sweep; the charged value is picked when the run has three segments,
     * see tickDash.
     */
    public static final float DASH_STRENGTH = 1.6f;
    public static final float CHARGED_DASH_STRENGTH = 1.3f;
    public static final float DASH_END_STRENGTH = 0.6f;
    public static final float FALLING_SMASH = 7.4f;
    public static final float FALLING_BURST = 2.0f;
    public static final float RUSHING_DIVE = 1.6f;
    public static final float RUSHING_LANDING = 6.2f;
    public static final float DANCING_BLOW = 2.1f;

    /**
     * Scorch values are written to run.scorch when a move starts, before its hits are swept.
     */
    public static final float ENTRANCE_BLOW = 0.7f;
    public static final float SCORCH_LIGHT = 1.0f;
    public static final float SCORCH_DASH = 1.5f;
    public static final float SCORCH_FALLING = 1.0f;
    public static final float SCORCH_RUSHING = 2.0f;
    public static final float SCORCH_DANCING = 1.0f;

    /** A heavy press within this many ticks after a dodge can fire a variant. */
    static final int VARIANT_WINDOW = 14;
    /** After this many ticks of aiming the dash launches on its own. */
    static final int AIM_MAX = 30;
    /** Ticks of holding for a full charge. */
    static final int CHARGE_TICKS = 20;
    /**
     * Tick lengths of a dash segment, a turn, the closing slash and a dodge.
     */
    static final int DASH_LENGTH = 6;
    static final int TURN_LENGTH = 10;
    static final int END_LENGTH = 20;
    static final int DODGE_LENGTH = 12;

    /**
     * Might costs: a dash adds 2 more when charged to at least half, and a Moon costs VARIANT_COST
     * on top of draining focus.
     */
    static final float LIGHT_COST = 1f;

    static final float DASH_COST = 3f;
    /** Might cost of a dodge. */
    static final float DODGE_COST = 2f;
    /** Might cost of a Moon variant. */
    static final float VARIANT_COST = 10f;

    static final int VAULT_PLANT_OFFSET = 3;
    static final int VAULT_FLIGHT = 10;
    static final double VAULT_HEIGHT = 3.2;
    static final int LEAP_OFFSET = 5;
    static final int LEAP_TICKS = 8;

    @Override
    public void entrance(ServerPlayer player, FormRuntime run) {
        // Sweeps a 180-degree half-angle arc (a full circle) of reach 3.0, then clears run.struck
        // so the first dance blow after entering can strike the same foes again.
        FormLogic.show(player, 12, 3, 8, Float.NaN);
        ServerLevel level = player.m_284548_();
        level.m_8767_(ParticleTypes.f_123744_, player.m_20185_(), player.m_20227_(1.0),
            player.m_20189_(), 30, 0.7, 0.8, 0.7, 0.05);
        run.scorch = SCORCH_LIGHT;
        hitArc(player, run, flatLook(player), 3.0, 180, ENTRANCE_BLOW);
        fireArc(player, flatLook(player), 180, 2.6);
        run.struck.clear();
    }

    @Override
    public void light(ServerPlayer player, FormRuntime run) {
        // Inside the dance: past the current blow's link the next blow starts at once, wrapping
        // from the last blow back to blow 0; before the link a press is only queued, and on the
        // last blow it is dropped.
        if (run.move == LIGHT) {
            Step step = DANCE[run.step];
            if (run.tick >= step.link()) {
                startDance(player, run, run.step + 1 < DANCE.length ? run.step + 1 : 0);
            } else if (run.step + 1 < DANCE.length) {
                run.lightQueued = true;
            }
        } else if (free(run)) {
            startDance(player, run, 0);
        } else {
            run.lightQueued = true;
        }
    }

    /**
     * Starts blow index: resets the move to LIGHT, stores the blow, spends LIGHT_COST and faces
     * the current look.
     */
    private void startDance(ServerPlayer player, FormRuntime run, int index) {
        Step step = DANCE[index];
        run.startMove(LIGHT);
        run.step = index;
        run.scorch = SCORCH_LIGHT;
        run.aim = flatLook(player);
        FormLogic.spendMight(player, LIGHT_COST);
        FormLogic.show(player, step.action(), step.offset(), step.link(), Float.NaN);
        // foeAhead returns a foe within 1.8 blocks or a point 9 blocks ahead, so the forward
        // step-in happens only when no foe is close; a foe 1.5 blocks away suppresses it.
        if (player.m_20182_().m_82554_(foeAhead(player, run.aim, 1.8, 9.0)) > 1.7) {
            push(player, run.aim.m_82490_(0.28).m_82520_(0, player.m_20184_().f_82480_, 0));
        }
        ServerLevel level = player.m_284548_();
        // Pitch rises by 0.08 per blow, from 0.7 on blow 0 to 0.94 on blow 3.
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
            SoundEvents.f_12317_, SoundSource.PLAYERS, 0.8f, 0.7f + index * 0.08f);
    }

    @Override
    public void heavyPress(ServerPlayer player, FormRuntime run) {
        FormState state = FormState.get(player);
        long now = player.m_9236_().m_46467_();
        // Heavy right after a dodge with full focus fires a Moon variant.
        if (state != null && state.focusFull() && now - run.dodgedAt <= VARIANT_WINDOW
            && (run.move == 0 || run.move == DODGE)) {
            variant(player, run, run.dodgeWay);
            return;
        }
        // Outside the variant case, heavy starts aiming only from free control or a dance blow
        // past its link; a press at any other time is ignored, not queued.
        if (free(run) || run.move == LIGHT && run.tick >= DANCE[run.step].link()) {
            run.startMove(AIM);
            run.charge = 0f;
            run.aim = flatLook(player);
            FormLogic.show(player, 13, 0, 34, Float.NaN);
            player.m_284548_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11874_, SoundSource.PLAYERS, 0.9f, 0.6f);
        }
    }

    @Override
    public void heavyRelease(ServerPlayer player, FormRuntime run) {
        // Release is read through run.heavyHeld in tickAim.
    }

    private void launch(ServerPlayer player, FormRuntime run, boolean first) {
        ServerLevel level = player.m_284548_();
        // The step counter is saved across startMove and written back so the segment count
        // survives into the new dash.
        int currentStep = run.step;
        run.startMove(DASH);
        run.step = currentStep;
        run.scorch = SCORCH_DASH;
        if (!first) {
            run.aim = run.aim.m_82490_(-1); // each turn reverses the dash
        }
        run.from = player.m_20182_();
        // Reach grows with charge: 6 blocks uncharged, 7.5 at half charge, 9 at full.
        double reach = DASH_LENGTH + 3.0 * run.charge;
        Vec3 start = run.from.m_82520_(0, 0.6, 0);
        // Casts a ray 0.6 above the feet against block colliders, ignoring fluids; on a hit the
        // dash stops 0.6 short of the wall but never below 0.5 blocks.
        BlockHitResult wall = level.m_45547_(new ClipContext(start,
            start.m_82549_(run.aim.m_82490_(reach)), ClipContext.Block.COLLIDER,
            ClipContext.Fluid.NONE, player));
        if (wall.m_6662_() != HitResult.Type.MISS) {
            reach = Math.max(0.5, start.m_82554_(wall.m_82450_()) - 0.6);
        }
        run.reach = reach;
        // Cost is 3 might, or 5 once charge reaches 0.5, the same threshold that gives three
        // segments.
        FormLogic.spendMight(player, DASH_COST + (run.charge >= 0.5f ? 2.0f : 0));
        FormLogic.show(player, 14, 0, DASH_LENGTH + 2, yawOf(run.aim));
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
            SoundEvents.f_11705_, SoundSource.PLAYERS, 1.0f, 1.3f);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
            SoundEvents.f_12317_, SoundSource.PLAYERS, 1.0f, 0.5f);
    }

    /**
     * Segments per heavy: charge reaches 0.5 after 10 aim ticks (10 / 20), so holding that long
     * gives three dashes.
     */
    private static int dashes(FormRuntime run) {
        return run.charge >= 0.5f ? 3 : 2;
    }

    @Override
    public void dodge(ServerPlayer player, FormRuntime run, float forward, float left) {
        // No dodge out of a dash, a turn, a Moon or the early ticks of another dodge.
        if (run.move == DASH || run.move == TURN || run.move == FALLING_MOON
            || run.move == RUSHING_MOON || run.move == DANCING_MOON
            || (run.move == DODGE && run.tick < DODGE_LENGTH - 2)) {
            return;
        }
        // 0 = forward, 1 = backward or no input, 2 = sideways.
        int way = Math.abs(forward) < 0.1f && Math.abs(left) < 0.1f ? 1
            : Math.abs(forward) >= Math.abs(left) ? (forward > 0 ? 0 : 1) : 2;
        Vec3 ahead = flatLook(player);
        // Perpendicular to the facing, built by swapping the horizontal components, so left input
        // scales it and forward input scales ahead.
        Vec3 toLeft = new Vec3(ahead.f_82481_, 0, -ahead.f_82479_);
        Vec3 dir = ahead.m_82490_(forward).m_82549_(toLeft.m_82490_(left));
        // With no input the mix is near zero, so the dodge falls back to straight backward;
        // otherwise it is normalized to unit length.
        dir = dir.m_82556_() < 1.0e-4 ? ahead.m_82490_(-1) : dir.m_82541_();
        ServerLevel level = player.m_284548_();
        long now = level.m_46467_();
        run.startMove(DODGE);
        // dodgedAt and dodgeWay are what heavyPress reads to pick and time a Moon.
        run.dodgedAt = now;
        run.dodgeWay = way;
        run.aim = ahead;
        // Untouchable for 7 ticks and emboldened for 100 ticks, both stored as absolute game
        // times.
        run.untouchableUntil = now + 7;
        run.emboldenedUntil = now + 2 * 50;
        FormLogic.spendMight(player, DODGE_COST);
        push(player, dir.m_82490_(0.95).m_82520_(0, 0.08, 0));
        // Action 9 for backward, 21 for sideways, 29 for forward.
        int action = way == 1 ? 9 : way == 2 ? 21 : 29;
        FormLogic.show(player, action, 0, DODGE_LENGTH - 4, way == 0 ? Float.NaN : Float.NaN);
        level.m_8767_(ParticleTypes.f_123796_, player.m_20185_(), player.m_20186_() + 0.2,
            player.m_20189_(), 8, 0.4, 0.1, 0.4, 0.02);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
            SoundEvents.f_12315_, SoundSource.PLAYERS, 1.0f, 0.7f);
    }

    private void variant(ServerPlayer player, FormRuntime run, int way) {
        // Way 0 (forward) gives the falling moon, 1 (backward or still) the rushing moon, 2
        // (sideways) the dancing moon.
        int move = way == 0 ? FALLING_MOON : way == 1 ? RUSHING_MOON : DANCING_MOON;
        ServerLevel level = player.m_284548_();
        run.startMove(move);
        run.scorch = move == FALLING_MOON ? SCORCH_FALLING
            : move == RUSHING_MOON ? SCORCH_RUSHING : SCORCH_DANCING;
        run.aim = flatLook(player);
        run.from = player.m_20182_();
        // Target is the nearest foe within 8 blocks, else a point 5 blocks ahead for the falling
        // moon and 4 for the others.
        run.target = foeAhead(player, run.aim, 8.0, move == FALLING_MOON ? 5.0 : 4.0);
        run.untouchableUntil = level.m_46467_() + 8;
        // Subtracts 1000 focus, which heavyPress required to be full before getting here.
        FormLogic.addFocus(player, -1000);
        FormLogic.spendMight(player, VARIANT_COST);
        switch (move) {
            case FALLING_MOON -> FormLogic.show(player, 18, 3, 23, yawOf(run.aim));
            case RUSHING_MOON -> FormLogic.show(player, 24, 5, 26, yawOf(run.aim));
            default -> FormLogic.show(player, 8, 0, 26, Float.NaN);
        }
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
            SoundEvents.f_11705_, SoundSource.PLAYERS, 1.2f, 0.7f);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
            SoundEvents.f_11874_, SoundSource.PLAYERS, 1.2f, 0.5f);
        level.m_8767_(ParticleTypes.f_123744_, player.m_20185_(), player.m_20227_(1.0),
            player.m_20189_(), 30, 0.6, 0.8, 0.6, 0.06);
    }

    @Override
    public boolean spell(ServerPlayer player, FormRuntime run) {
        // Always false; this form defines no spell action here.
        return false;
    }

    @Override
    public void tick(ServerPlayer player, FormRuntime run) {
        switch (run.move) {
            case LIGHT -> tickDance(player, run);
            case AIM -> tickAim(player, run);
            case DASH -> tickDash(player, run);
            // Each turn tick holds the player in place; at tick 10 the step advances and the next
            // segment launches in the reversed direction.
            case TURN -> {
                stop(player);
                if (run.tick >= TURN_LENGTH) {
                    run.step++;
                    launch(player, run, false);
                }
            }
            case DASH_END -> {
                // The closing slash lands on exactly tick 6; from tick 12 free() already allows
                // other moves to cancel it, and at 20 it finishes.
                if (run.tick == 6) {
                    swing(player);
                    hitArc(player, run, run.aim, 3.4, 100, 0.60f);
                }
                if (run.tick >= END_LENGTH) {
                    finish(player, run);
                }
            }
            case DODGE -> {
                // A dodge finishes at tick 12 unless a queued light press starts blow 0 from tick
                // 6 on.
                if (run.tick >= DODGE_LENGTH) {
                    finish(player, run);
                } else if (run.lightQueued && run.tick >= 6) {
                    run.lightQueued = false;
                    startDance(player, run, 0);
                }
            }
            case FALLING_MOON -> tickFalling(player, run);
            case RUSHING_MOON -> tickRushing(player, run);
            case DANCING_MOON -> tickDancing(player, run);
            default -> {
            }
        }
    }

    private void tickDance(ServerPlayer player, FormRuntime run) {
        // Each strike fires only on the exact tick equal to its at value, using the facing at that
        // moment rather than run.aim.
        Step step = DANCE[run.step];
        Vec3 facing = flatLook(player);
        for (Hit hit : step.hits()) {
            if (run.tick != hit.at()) {
                continue;
            }
            // run.struck is cleared before every strike so each strike of a multi-hit blow can
            // land on the same foe.
            run.struck.clear();
            swing(player);
            int landed = switch (hit.shape()) {
                case AROUND -> hitArc(player, run, facing, hit.reach(), 180,
                    hit.strength());
                case LINE -> {
                    // LINE strikes sweep a segment from chest height out to reach along the
                    // facing, with hit.width as its width.
                    Vec3 chest = player.m_20182_().m_82520_(0, 0.9, 0);
                    yield FormHits.along(player, run, chest,
                        chest.m_82549_(facing.m_82490_(hit.reach())), hit.width(), hit.strength(),
                        victim -> { });
                }
                default -> hitArc(player, run, facing, hit.reach(), hit.width(),
                    hit.strength());
            };
            if (landed > 0) {
                // Focus scales with foes struck: two foes on blow 1 give 2 × 16 = 32.
                FormLogic.addFocus(player, hit.focus() * landed);
            }
            fireArc(player, facing,
                hit.shape() == AROUND ? 180 : hit.shape() == LINE ? 15 : hit.width(),
                Math.min(hit.reach(), 3.4));
        }
        // A queued press chains once the link is reached; otherwise the blow finishes at its
        // length, and since blow 4 has link equal to length it cannot chain.
        if (run.tick >= step.link() && run.lightQueued && run.step + 1 < DANCE.length) {
            run.lightQueued = false;
            startDance(player, run, run.step + 1);
        } else if (run.tick >= step.length()) {
            finish(player, run);
        }
    }

    private void tickAim(ServerPlayer player, FormRuntime run) {
        // Charge climbs 0.05 per tick and caps at 1 from tick 20.
        run.charge = Math.min(1f, run.tick / (float) CHARGE_TICKS);
        ServerLevel level = player.m_284548_();
        stop(player);
        if (run.tick % 2 == 0) {
            Vec3 hand = player.m_20182_().m_82520_(0, 1.6, 0).m_82549_(run.aim.m_82490_(-0.4));
            level.m_8767_(ParticleTypes.f_123744_, hand.f_82479_, hand.f_82480_, hand.f_82481_,
                2 + (int) (run.charge * 4), 0.2, 0.4, 0.2, 0.02);
        }
        if (run.tick == CHARGE_TICKS) {
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11705_, SoundSource.PLAYERS, 0.8f, 1.6f);
        }
        // A release is only acted on from tick 6, so even a tap aims for six ticks (charge 0.3,
        // two segments); holding launches anyway at tick 30.
        if (!run.heavyHeld && run.tick >= 6 || run.tick >= AIM_MAX) {
            run.aim = flatLook(player); // the dash follows the facing at launch
            // Segments are counted from 1; tickDash compares the step with dashes() to decide on a
            // turn or the end.
            run.step = 1;
            launch(player, run, true);
        }
    }

    private void tickDash(ServerPlayer player, FormRuntime run) {
        // Covers the segment in DASH_LENGTH ticks; a 9-block dash moves 1.5 blocks per tick.
        double speed = run.reach / DASH_LENGTH;
        int t = Math.min(run.tick + 1, DASH_LENGTH);
        Vec3 chest = run.from.m_82520_(0, 0.9, 0);
        // The hit sweep grows each tick from the chest at the dash start up to the fraction t/6 of
        // the reach, so foes along the whole path so far are swept.
        Vec3 reached = chest.m_82549_(run.aim.m_82490_(run.reach * t / DASH_LENGTH));
        FormHits.along(player, run, chest, reached, 1.4,
            dashes(run) > 2 ? CHARGED_DASH_STRENGTH : DASH_STRENGTH, victim -> { });
        if (run.tick < DASH_LENGTH) {
            push(player, run.aim.m_82490_(speed).m_82520_(0, -0.05, 0));
            // Fire patches are laid on even ticks 0, 2 and 4, three per segment, at points along
            // the dash line.
            if (run.tick % 2 == 0) {
                Vec3 ground = run.from.m_82549_(run.aim.m_82490_(run.reach * run.tick
                    / DASH_LENGTH));
                RedTidesFireEntity.patch(player, ground, 0.9f, 60);
            }
            ServerLevel level = player.m_284548_();
            level.m_8767_(ParticleTypes.f_123744_, player.m_20185_(), player.m_20227_(0.6),
                player.m_20189_(), 6, 0.3, 0.4, 0.3, 0.02);
            return;
        }
        stop(player);
        // At segment end, steps below the segment count turn and relaunch; the last segment goes
        // to the closing slash.
        if (run.step < dashes(run)) {
            int currentStep = run.step;
            float charge = run.charge;
            Vec3 aim = run.aim;
            // step, charge and aim are saved and restored around startMove so the next segment
            // keeps its count, its charge-based strength and its direction.
            run.startMove(TURN);
            run.step = currentStep;
            run.charge = charge;
            run.aim = aim;
            FormLogic.show(player, 15, 0, TURN_LENGTH + 2, yawOf(aim.m_82490_(-1)));
        } else {
            Vec3 aim = run.aim;
            run.startMove(DASH_END);
            run.aim = aim;
            FormLogic.show(player, 17, 0, END_LENGTH - 4, yawOf(aim));
        }
    }

    // 坠之舞: run.step 0 plants, 1 vaults toward the target, 2 lands the crater.
    private void tickFalling(ServerPlayer player, FormRuntime run) {
        ServerLevel level = player.m_284548_();
        // The plant lasts 9 ticks, with its sound and ground flame on tick 5.
        int plant = 9;
        if (run.step == 0) {
            stop(player);
            if (run.tick == 5) {
                level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_12515_, SoundSource.PLAYERS, 1.4f, 0.6f);
                Vec3 at = player.m_20182_().m_82549_(run.aim.m_82490_(1.0));
                level.m_8767_(ParticleTypes.f_123744_, at.f_82479_, at.f_82480_ + 0.2, at.f_82481_,
                    10, 0.3, 0.1, 0.3, 0.03);
            }
            if (run.tick >= plant) {
                // vault toward the target, at most 6.5 blocks
                run.step = 1;
                run.tick = 0;
                run.from = player.m_20182_();
                Vec3 to = run.target.m_82546_(run.from);
                Vec3 flat = new Vec3(to.f_82479_, 0, to.f_82481_);
                // Vault distance is the flat distance to the target less 0.9, clamped to 0 to 6.5:
                // a target 5 blocks away gives 4.1, one 10 away gives 6.5.
                double reach = Math.min(6.5, Math.max(0, flat.m_82553_() - 0.9));
                // With the target straight above or below, the old aim is kept as the direction.
                Vec3 way = flat.m_82556_() < 1.0e-4 ? run.aim : flat.m_82541_();
                run.target = run.from.m_82549_(way.m_82490_(reach));
                run.aim = way;
                FormLogic.show(player, 19, 0, 14, yawOf(way));
                swing(player);
            }
        } else if (run.step == 1) {
            // parabolic arc from the plant point to the target
            float s = Math.min(1f, (run.tick + 1) / (float) VAULT_FLIGHT);
            Vec3 at = run.from.m_165921_(run.target, s)
                .m_82520_(0, VAULT_HEIGHT * 4 * s * (1.0 - s), 0);
            // The motion set is the whole gap to the next arc point, so the player is steered onto
            // the curve each tick rather than coasting.
            push(player, at.m_82546_(player.m_20182_()));
            if (run.tick % 2 == 0) {
                level.m_8767_(ParticleTypes.f_123744_, player.m_20185_(),
                    player.m_20227_(0.6), player.m_20189_(), 4, 0.3, 0.4, 0.3, 0.02);
            }
            if (run.tick + 1 >= VAULT_FLIGHT) {
                run.step = 2;
                run.tick = 0;
                run.struck.clear();
                stop(player);
                // crater at the actual landing point
                Vec3 under = player.m_20182_().m_82549_(run.aim.m_82490_(1.0));
                hitArc(player, run, run.aim, 3.6, 70, FALLING_SMASH);
                // cleared so the burst can also hit foes the smash struck
                run.struck.clear();
                hitArc(player, run, run.aim, 3.2, 180, FALLING_BURST);
                // The blast is centred on the player, and six patches ring it at 60-degree steps
                // 2.2 blocks out.
                RedTidesFireEntity.blast(player, player.m_20182_(), 3f);
                for (int i = 0; i < 6; i++) {
                    double angle = i * Math.PI / 3;
                    RedTidesFireEntity.patch(player, player.m_20182_()
                        .m_82520_(Math.cos(angle) * 2.2, 0, Math.sin(angle) * 2.2),
                        0.8f, 50);
                }
                level.m_8767_(ParticleTypes.f_123756_, under.f_82479_, under.f_82480_ + 0.2,
                    under.f_82481_, 8, 0.6, 0.1, 0.6, 0);
                level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_11913_, SoundSource.PLAYERS, 0.8f, 1.3f);
                level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_12515_, SoundSource.PLAYERS, 1.6f, 0.6f);
                FormLogic.show(player, 20, 8, 10, yawOf(run.aim));
            }
        } else if (run.tick >= 14) {
            finish(player, run);
        }
    }

    // 隼之舞: run.step 0 rises, 1 dives at the target, 2 lands.
    private void tickRushing(ServerPlayer player, FormRuntime run) {
        ServerLevel level = player.m_284548_();
        if (run.step == 0) { // rise over 8 ticks
            if (run.tick == 0) {
                // On the first tick the player is thrown up and slightly back from the aim; the
                // rise lasts 8 ticks.
                push(player, run.aim.m_82490_(-0.30).m_82520_(0, 0.72, 0));
            }
            if (run.tick == 4) {
                swing(player);
            }
            level.m_8767_(ParticleTypes.f_123744_, player.m_20185_(), player.m_20227_(0.6),
                player.m_20189_(), 3, 0.3, 0.4, 0.3, 0.02);
            if (run.tick >= 8) {
                run.step = 1;
                run.tick = 0;
                run.struck.clear();
                run.from = player.m_20182_();
                FormLogic.show(player, 25, 0, 20, yawOf(run.aim));
            }
        } else if (run.step == 1) { // dive toward the target until landing
            Vec3 toTarget = run.target.m_82546_(player.m_20182_());
            Vec3 flat = new Vec3(toTarget.f_82479_, 0, toTarget.f_82481_);
            // The horizontal step is the remaining gap divided by the ticks left, aiming to arrive
            // by tick 5: 6 blocks at tick 0 gives 1.2 per tick.
            int ticksLeft = Math.max(1, 5 - run.tick);
            Vec3 across = flat.m_82556_() < 1.0e-4 ? Vec3.f_82478_
                : flat.m_82490_(1.0 / ticksLeft);
            // Horizontal speed is capped at 1.4 blocks per tick, and a constant 1.0 downward is
            // added every tick.
            if (across.m_82553_() > 1.4) {
                across = across.m_82541_().m_82490_(1.4);
            }
            push(player, across.m_82520_(0, -1.0, 0));
            Vec3 from = run.from.m_82520_(0, 0.6, 0);
            // Sweeps a width-1.8 segment from the dive start to 1.2 ahead of the current position,
            // so the whole dive path is covered each tick.
            FormHits.along(player, run, from,
                player.m_20182_().m_82520_(0, 0.6, 0).m_82549_(run.aim.m_82490_(1.2)),
                1.8, RUSHING_DIVE, victim -> { });
            level.m_8767_(ParticleTypes.f_123744_, player.m_20185_(), player.m_20227_(0.5),
                player.m_20189_(), 8, 0.4, 0.4, 0.4, 0.03);
            // Landing is accepted only from tick 3, so the dive cannot end at its start; tick 12
            // forces the landing.
            if (run.tick >= 3 && player.m_20096_() || run.tick >= 12) {
                run.step = 2;
                run.tick = 0;
                run.struck.clear();
                stop(player);
                hitArc(player, run, run.aim, 3.5, 180, RUSHING_LANDING);
                RedTidesFireEntity.blast(player, player.m_20182_(), 2.8f);
                // Five patches 2.0 blocks out at 72-degree steps ring the landing blast.
                for (int i = 0; i < 5; i++) {
                    double angle = i * Math.PI * 0.4;
                    RedTidesFireEntity.patch(player, player.m_20182_()
                        .m_82520_(Math.cos(angle) * 2.0, 0, Math.sin(angle) * 2.0), 0.8f, 40);
                }
                level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_11913_, SoundSource.PLAYERS, 0.7f, 1.4f);
                FormLogic.show(player, 26, 0, 12, yawOf(run.aim));
            }
        } else if (run.tick >= 16) {
            finish(player, run);
        }
    }

    // 狂之舞: four all-around blows in place and one fire blast ringed by patches.
    private void tickDancing(ServerPlayer player, FormRuntime run) {
        ServerLevel level = player.m_284548_();
        // The player is held in place every tick of this move.
        stop(player);
        // Four full-circle blows at ticks 6, 9, 12 and 15, each clearing run.struck so every blow
        // can hit the same foes.
        if (run.tick == 6 || run.tick == 9 || run.tick == 12 || run.tick == 15) {
            run.struck.clear();
            swing(player);
            hitArc(player, run, run.aim, 3.6, 180, DANCING_BLOW);
            fireArc(player, run.aim, 180, 3.0);
        }
        if (run.tick == 8) {
            // The blast at tick 8 falls between the first and second blows, ringed by eight
            // patches 2.6 blocks out at 45-degree steps.
            RedTidesFireEntity.blast(player, player.m_20182_(), 3.5f);
            for (int i = 0; i < 8; i++) {
                double angle = i * Math.PI / 4;
                RedTidesFireEntity.patch(player, player.m_20182_()
                    .m_82520_(Math.cos(angle) * 2.6, 0, Math.sin(angle) * 2.6), 0.8f, 40);
            }
        }
        if (run.tick >= 30) {
            finish(player, run);
        }
    }

    /** Nearest foe within reach roughly along the aim, else the point
        {@code otherwise} blocks along the aim. */
    static Vec3 foeAhead(ServerPlayer player, Vec3 aim, double reach, double otherwise) {
        Vec3 at = player.m_20182_();
        LivingEntity best = null;
        double bestDistance = Double.MAX_VALUE;
        // Searches a box grown by reach horizontally and 3 blocks vertically, keeping only
        // entities FormHits.foe accepts.
        for (LivingEntity foe : player.m_9236_().m_6443_(LivingEntity.class,
                player.m_20191_().m_82377_(reach, 3.0, reach),
                target -> FormHits.foe(player, target))) {
            Vec3 to = foe.m_20182_().m_82546_(at);
            Vec3 flat = new Vec3(to.f_82479_, 0, to.f_82481_);
            double distance = flat.m_82553_();
            // Foes beyond reach on the flat are skipped; foes farther than 0.3 must also pass the
            // 0.5 direction test against the aim, while closer ones skip that test.
            if (distance > reach
                || distance > 0.3 && flat.m_82541_().m_82526_(aim) < 0.5) {
                continue;
            }
            if (distance < bestDistance) {
                bestDistance = distance;
                best = foe;
            }
        }
        // Returns the chosen foe's position, else a point otherwise blocks along the aim, so
        // callers always get a point.
        return best != null ? best.m_20182_() : at.m_82549_(aim.m_82490_(otherwise));
    }

    /** Cancel windows into free control. */
    private static boolean free(FormRuntime run) {
        // Free from no move, from dodge tick 6, or from tick 12 of the closing slash, which is six
        // ticks after its strike.
        return run.move == 0
            || run.move == DODGE && run.tick >= 6
            || run.move == DASH_END && run.tick >= 12;
    }

    private static void finish(ServerPlayer player, FormRuntime run) {
        // Resets the runtime and shows action 0 to return the display to idle.
        run.stop();
        FormLogic.show(player, 0, 0, 0, Float.NaN);
    }

    /** The shared arc sweep — see {@link FormHits}. */
    private static int hitArc(ServerPlayer player, FormRuntime run, Vec3 facing, double reach,
                              double halfAngle, float strength) {
        // The victim callback does nothing; the return value is used as the count of foes struck.
        return FormHits.arc(player, run, facing, reach, halfAngle, strength, victim -> { });
    }

    /** Flame particles spread along an arc at chest height. */
    private static void fireArc(ServerPlayer player, Vec3 facing, double halfAngle,
                                double reach) {
        ServerLevel level = player.m_284548_();
        // Base angle of the facing on the horizontal plane; points spread from base − halfAngle to
        // base + halfAngle.
        final double base = Math.atan2(facing.f_82481_, facing.f_82479_);
        // Full circles get 16 points and narrower arcs 7, all at 0.75 of the reach and 1 block
        // above the feet.
        int points = halfAngle >= 180 ? 16 : 7;
        for (int i = 0; i < points; i++) {
            double f = points == 1 ? 0.5 : i / (double) (points - 1);
            double angle = base + Math.toRadians(-halfAngle + 2 * halfAngle * f);
            double r = reach * 0.75;
            level.m_8767_(ParticleTypes.f_123744_, player.m_20185_() + Math.cos(angle) * r,
                player.m_20186_() + 1.0, player.m_20189_() + Math.sin(angle) * r,
                1, 0.10, 0.15, 0.10, 0.01);
        }
    }

    private static void swing(ServerPlayer player) {
        // Pitch is randomized between 0.6 and 0.8 per swing.
        player.m_284548_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
            SoundEvents.f_12317_, SoundSource.PLAYERS, 0.9f,
            0.6f + player.m_217043_().m_188501_() * 0.2f);
    }

    static Vec3 flatLook(ServerPlayer player) {
        // Facing from the player's yaw with pitch 0, so looking up or down never tilts dashes,
        // dodges or sweeps.
        return Vec3.m_82498_(0, player.m_146908_());
    }

    /** Model yaw for a horizontal facing. */
    static float yawOf(Vec3 dir) {
        // Degrees from atan2 of the negated first component over the third: (0, 0, 1) gives 0 and
        // (1, 0, 0) gives −90.
        return (float) Math.toDegrees(Math.atan2(-dir.f_82479_, dir.f_82481_));
    }

    private static void push(ServerPlayer player, Vec3 motion) {
        // Sets the player's motion and raises the same flag that stop() raises after changing
        // motion.
        player.m_20256_(motion);
        player.f_19864_ = true;
    }

    /** Annul horizontal drift, keep vertical. */
    private static void stop(ServerPlayer player) {
        Vec3 motion = player.m_20184_();
        // Below the 0.01 threshold nothing changes and the flag is not raised.
        if (motion.m_165925_() > 0.01) {
            player.m_20334_(0, motion.f_82480_, 0);
            player.f_19864_ = true;
        }
    }

    @Override
    public List<Component> hints() {
        // Six translation keys in title and description pairs for light, heavy and the Moons.
        return List.of(
            Component.m_237115_("hud.wukong.red_tides.light"),
            Component.m_237115_("hud.wukong.red_tides.light.desc"),
            Component.m_237115_("hud.wukong.red_tides.heavy"),
            Component.m_237115_("hud.wukong.red_tides.heavy.desc"),
            Component.m_237115_("hud.wukong.red_tides.moons"),
            Component.m_237115_("hud.wukong.red_tides.moons.desc"));
    }
}
