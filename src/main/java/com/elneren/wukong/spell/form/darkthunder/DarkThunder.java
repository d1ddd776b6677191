/*
 * Runs one fighting form for server players as a tick-driven state machine. The input handlers
 * (light, heavy press, dodge, spell) start a move on the shared FormRuntime or queue the press for
 * later. tick() advances the current move, lands hits on fixed ticks, and replays queued presses
 * once a move passes its link tick. A per-player State, kept in a map by UUID, holds the Thrilled
 * flag, a private decay clock and the tick of the last focus gain. Lashes and sweeps fill focus,
 * and a full meter lets the spell infuse Thrilled. While Thrilled, lashes can become
 * focus-spending flurries with bolts and a heavy press can become Dominion; focus drains over time
 * and Thrilled ends at zero.
 */
package com.elneren.wukong.spell.form.darkthunder;

import com.elneren.wukong.entity.DivineLightEntity;
import com.elneren.wukong.spell.FormState;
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
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Has no instance fields, so its methods act only on the FormRuntime passed in and the static
 * State map.
 */
public final class DarkThunder implements FormMoves {

    /**
     * Action ids handed to FormLogic.show to display; the lash and spin ids reach it through the
     * Step tables.
     */
    public static final int A_LASH_R = 10;
    public static final int A_LASH_L = 11;
    public static final int A_LASH_OVER = 12;
    public static final int A_LASH_WIDE = 13;
    public static final int A_SPIN = 14;
    public static final int A_INFUSE = 15;
    public static final int A_HOP = 16;
    public static final int A_DOMINION = 17;

    /**
     * Move ids kept in run.move; free() treats 0 as no move in progress.
     */
    public static final int ENTRANCE = 1;
    public static final int LIGHT = 2;
    public static final int HEAVY = 3;
    public static final int INFUSE = 4;
    public static final int FLURRY = 5;
    public static final int DOMINION = 6;
    public static final int DODGE = 7;

    /**
     * One combo step, timed in run.tick. Action and offset go to FormLogic.show. Link is the first
     * tick at which the next input chains instead of queueing, at is the tick the hit lands, and
     * length is when the move ends if nothing chains. Multiplier scales damage, and focus is
     * gained per foe struck.
     */
    record Step(int action, int offset, int length, int link, int at, float multiplier, float focus) {}

    /**
     * Light combo indexed by run.step. The next index is (step + 1) % 4, so after the wide lash
     * the chain returns to the right lash. Each link falls after its strike tick, so chaining
     * never skips a hit.
     */
    static final Step[] LASHES = {
            new Step(A_LASH_R, 0, 14, 10, 8, 0.95f, 25),
            new Step(A_LASH_L, 0, 14, 10, 8, 0.95f, 25),
            new Step(A_LASH_OVER, 0, 16, 12, 9, 1.95f, 50),
            new Step(A_LASH_WIDE, 0, 18, 14, 10, 1.95f, 50)
    };
    /**
     * Heavy combo: all four entries play A_SPIN and differ only by offset. Every sweep strikes at
     * tick 6, and the last two hit with 1.95 and give 50 focus per foe.
     */
    static final Step[] SWEEPS = {
            new Step(A_SPIN, 8, 13, 10, 6, 0.95f, 25),
            new Step(A_SPIN, 23, 13, 10, 6, 0.95f, 25),
            new Step(A_SPIN, 40, 14, 11, 6, 1.95f, 50),
            new Step(A_SPIN, 56, 16, 12, 6, 1.95f, 50)
    };

    /**
     * Share passed to ThunderBane.of for ordinary lashes and sweeps. It also scales damage by 1 +
     * 0.04 * share, which for 0.25 gives the 1.01 used in tickSweep.
     */
    public static final float LASH_SHARE = 0.25f;
    public static final float THRILLED_SHARE = 0.5f;
    /**
     * Lash length before FormKit.clearAhead shortens it; LASH_WIDTH is the width handed to the hit
     * line.
     */
    public static final double LASH_REACH = 6.0;
    public static final double LASH_WIDTH = 1.3;
    public static final double SWEEP_REACH = 5.5;
    public static final float ENTRANCE_BLOW = 0.0f;

    /**
     * Focus removed every 20 ticks by tick(): 3 when not Thrilled and past the grace period, 1
     * while Thrilled.
     */
    public static final float DECAY = 3.0f;
    public static final float DECAY_THRILLED = 1.0f;
    /**
     * Ticks after the last gain during which non-Thrilled focus does not decay. The check is
     * strictly greater, so after a gain at tick 100 the checks at 120 and 140 pass and the first
     * drain comes at 160.
     */
    public static final int DECAY_GRACE = 40;
    /** Damage multiplier of a Thrilled lash. */
    public static final float THRILLED_LASH = 1.55f;
    /**
     * Bolt multiplier; bolt(BOLT) yields FormKit.game(3.15) * 1.04 before FormHits.damage adjusts
     * it.
     */
    public static final float BOLT = 3.15f;
    /**
     * Focus spent by each flurry lash and each Dominion. BUDGET_SLACK lowers the entry threshold,
     * so a flurry starts at 48 focus and a Dominion at 138, and below the full price they spend
     * whatever is left.
     */
    public static final float FLURRY_FOCUS = 60.0f;
    public static final float DOMINION_FOCUS = 150.0f;
    public static final float BUDGET_SLACK = 12.0f;
    /**
     * flurryStep cycles 0 to 4 with this modulus and is reset to 0 when Thrilled begins.
     */
    public static final int FLURRY_LASHES = 5;
    public static final float ARRAY_RADIUS = 3.0f;
    public static final double ARRAY_AHEAD = 4.0;
    /**
     * The infusion lasts 26 ticks, the bolt lands and Thrilled begins at tick 14, and free() lets
     * new inputs through from tick 22.
     */
    public static final int INFUSE_TICKS = 26;
    public static final int INFUSE_BOLT = 14;
    public static final float BOLT_RUNNER = 0.04f;

    /**
     * Might spent when a lash, a sweep or Dominion (HEAVY_COST), a dodge or an infusion starts.
     */
    static final float LIGHT_COST = 1.0f;
    static final float HEAVY_COST = 2.5f;
    static final float DODGE_COST = 2.0f;
    static final float SPELL_COST = 10.0f;

    /**
     * Per-player data that outlives single moves; ticks counts calls to tick() and is the decay
     * clock, separate from run.tick.
     */
    static final class State {
        boolean thrilled;
        int ticks;
        /**
         * Starts far in the past, so a new state is already past the grace period. Halving keeps
         * ticks - gainedAt from overflowing as it would with Integer.MIN_VALUE.
         */
        int gainedAt = Integer.MIN_VALUE / 2;
        int flurryStep;
    }

    /**
     * Concurrent map keyed by player UUID; state() creates entries on demand and entrance()
     * replaces them.
     */
    private static final Map<UUID, State> STATES = new ConcurrentHashMap<>();
    public static final int FIRE = 16751146;

    /**
     * Never returns null: a player without an entry gets a fresh State that is not Thrilled.
     */
    static State state(ServerPlayer player) {
        return STATES.computeIfAbsent(player.m_20148_(), id -> new State());
    }

    /**
     * False when the player has no FormState, so thrilled() is also false outside this form even
     * if a stored State still says Thrilled.
     */
    public static boolean is(ServerPlayer player) {
        FormState state = FormState.get(player);
        return state != null && state.form() == GameForm.DARK_THUNDER;
    }

    public static boolean thrilled(ServerPlayer player) {
        return is(player) && state(player).thrilled;
    }

    // --- Inputs ---

    @Override
    public void entrance(ServerPlayer player, FormRuntime run) {
        // Replaces the State rather than reusing it, so entering the form always starts without
        // Thrilled and with a fresh decay clock.
        STATES.put(player.m_20148_(), new State());
        run.startMove(ENTRANCE);
        run.aim = FormKit.flatLook(player);
        FormLogic.show(player, 1, 20, 14, Float.NaN);
        FormKit.sound(player, SoundEvents.f_11972_, 1.4f, 0.6f);
    }

    @Override
    public void light(ServerPlayer player, FormRuntime run) {
        State st = state(player);
        // During a lash, a press chains at once when run.tick has reached the current step's link.
        // Otherwise it is queued for tickLash to replay at that tick.
        if (run.move == LIGHT || run.move == FLURRY) {
            Step step = (run.move == LIGHT ? LASHES : LASHES)[run.step];
            if (run.tick >= step.link()) {
                startLash(player, run, st, (run.step + 1) % LASHES.length);
            } else {
                run.lightQueued = true;
            }
            return;
        }
        // From any other move a lash starts only when free() allows it or a sweep has passed its
        // link; otherwise the press waits in lightQueued. A light after a sweep starts again at
        // lash 0.
        if (!free(run) && !(run.move == HEAVY && run.tick >= SWEEPS[run.step].link())) {
            run.lightQueued = true;
            return;
        }
        startLash(player, run, st, 0);
    }

    private void startLash(ServerPlayer player, FormRuntime run, State st, int index) {
        // The flurry check runs for each lash, so once focus falls under 48 a Thrilled player
        // throws ordinary lashes again.
        boolean thrilled = st.thrilled && focus(player) >= FLURRY_FOCUS - BUDGET_SLACK;
        Step step = LASHES[index];
        run.startMove(thrilled ? FLURRY : LIGHT);
        run.step = index;
        run.aim = FormKit.flatLook(player);
        FormLogic.spendMight(player, LIGHT_COST);
        if (thrilled) {
            // Spends at most the focus present, so focus never goes negative here; with 50 focus a
            // flurry pays 50, not 60.
            FormLogic.addFocus(player, -Math.min(FLURRY_FOCUS, focus(player)));
            st.flurryStep = (st.flurryStep + 1) % FLURRY_LASHES;
        }
        FormLogic.show(player, step.action(), step.offset(), step.link(), Float.NaN);
        // Pitch rises with the combo index, from 0.6 on the first lash to 0.84 on the fourth.
        FormKit.sound(player, SoundEvents.f_12317_, 1.2f, 0.6f + index * 0.08f);
    }

    @Override
    public void heavyPress(ServerPlayer player, FormRuntime run) {
        State st = state(player);
        // Mirrors light(): chained sweeps wrap from the fourth back to the first.
        if (run.move == HEAVY) {
            if (run.tick >= SWEEPS[run.step].link()) {
                startSweep(player, run, (run.step + 1) % SWEEPS.length);
            } else {
                run.heavyQueued = true;
            }
            return;
        }
        // A heavy press can also cancel a lash that is past its link; otherwise it is queued.
        if (!free(run) && !((run.move == LIGHT || run.move == FLURRY) && run.tick >= LASHES[run.step].link())) {
            run.heavyQueued = true;
            return;
        }
        // A Thrilled player with at least 138 focus gets Dominion instead of the first sweep.
        // Dominion is chosen only here, never by chaining from a sweep, which returned above.
        if (st.thrilled && focus(player) >= DOMINION_FOCUS - BUDGET_SLACK) {
            run.startMove(DOMINION);
            run.aim = FormKit.flatLook(player);
            FormLogic.spendMight(player, HEAVY_COST);
            FormLogic.addFocus(player, -Math.min(DOMINION_FOCUS, focus(player)));
            FormLogic.show(player, A_DOMINION, 0, 20, Float.NaN);
            FormKit.sound(player, SoundEvents.f_11972_, 1.2f, 0.7f);
            return;
        }
        startSweep(player, run, 0);
    }

    private void startSweep(ServerPlayer player, FormRuntime run, int index) {
        Step step = SWEEPS[index];
        run.startMove(HEAVY);
        run.step = index;
        run.aim = FormKit.flatLook(player);
        FormLogic.spendMight(player, HEAVY_COST);
        FormLogic.show(player, step.action(), step.offset(), step.link(), Float.NaN);
        FormKit.sound(player, SoundEvents.f_11974_, 1.0f, 0.6f);
    }

    @Override
    public void heavyRelease(ServerPlayer player, FormRuntime run) {
    }

    @Override
    public void dodge(ServerPlayer player, FormRuntime run, float forward, float left) {
        // Dodge skips free(), so it can cut any lash or sweep. It cannot cut an infusion, the
        // first 14 ticks of Dominion, or the first 8 ticks of a dodge or the entrance.
        if (run.move == INFUSE || (run.move == DOMINION && run.tick < 14)
                || (run.move == DODGE && run.tick < 8) || (run.move == ENTRANCE && run.tick < 8)) {
            return;
        }
        ServerLevel level = player.m_284548_();
        long now = level.m_46467_();
        // The reversed facing is the fallback direction handed to FormKit.keysWay.
        Vec3 way = FormKit.keysWay(player, forward, left, FormKit.flatLook(player).m_82490_(-1.0));
        run.startMove(DODGE);
        run.aim = FormKit.flatLook(player);
        // dodgedAt and untouchableUntil use level game time, not run.tick, giving 7 ticks of
        // untouchability from the press.
        run.dodgedAt = now;
        run.untouchableUntil = now + 7;
        FormLogic.spendMight(player, DODGE_COST);
        FormKit.push(player, way.m_82490_(1.0).m_82520_(0, 0.15, 0));
        FormLogic.show(player, A_HOP, 0, 9, FormKit.yawOf(way));
        level.m_8767_(ParticleTypes.f_123796_, player.m_20185_(), player.m_20186_() + 0.2, player.m_20189_(),
                10, 0.5, 0.1, 0.5, 0.04);
        FormKit.sound(player, SoundEvents.f_11977_, 1.2f, 0.7f);
    }

    @Override
    public boolean spell(ServerPlayer player, FormRuntime run) {
        FormState form = FormState.get(player);
        // Always returns true, even when the spell is refused; a refusal only shows a grey
        // message.
        if (form == null || run.move == INFUSE) {
            return true;
        }
        State st = state(player);
        if (st.thrilled) {
            player.m_5661_(Component.m_237115_("message.wukong.dark_thunder.already_thrilled")
                    .m_130940_(ChatFormatting.GRAY), true);
            return true;
        }
        if (!form.focusFull()) {
            player.m_5661_(Component.m_237115_("message.wukong.dark_thunder.needs_focus")
                    .m_130940_(ChatFormatting.GRAY), true);
            return true;
        }
        // Focus is not spent here, and Thrilled is set later by tick() at INFUSE_BOLT.
        run.startMove(INFUSE);
        run.aim = FormKit.flatLook(player);
        FormLogic.spendMight(player, SPELL_COST);
        FormLogic.show(player, A_INFUSE, 0, INFUSE_TICKS, Float.NaN);
        FormKit.sound(player, SoundEvents.f_11972_, 1.6f, 0.5f);
        FormKit.sound(player, SoundEvents.f_11736_, 1.2f, 1.6f);
        return true;
    }

    @Override
    public boolean hasSpell() {
        return true;
    }

    // --- Rhythm ---

    @Override
    public void tick(ServerPlayer player, FormRuntime run) {
        State st = state(player);
        ServerLevel level = player.m_284548_();
        level.m_46467_();
        // Advances the per-player decay clock once per call, whatever move is running.
        st.ticks++;

        FormState form = FormState.get(player);
        boolean full = form != null && form.focusFull();
        // On every 20th call, focus drains by 1 while Thrilled, even right after a gain. When not
        // Thrilled it drains by 3, but only if the meter is not full and more than DECAY_GRACE
        // ticks have passed since the last gain. Nothing drains at zero focus.
        if (st.ticks % 20 == 0 && focus(player) > 0f && (st.thrilled
                || (st.ticks - st.gainedAt > DECAY_GRACE && !full))) {
            FormLogic.addFocus(player, -(st.thrilled ? DECAY_THRILLED : DECAY));
        }
        // Thrilled ends once focus is effectively zero, whether decay or flurries and Dominion
        // used it up; the small tolerance absorbs float remainders.
        if (st.thrilled && focus(player) <= 0.001f) {
            st.thrilled = false;
            FormKit.refreshLook(player);
            player.m_5661_(Component.m_237115_("message.wukong.dark_thunder.thrilled_over")
                    .m_130940_(ChatFormatting.GRAY), true);
            level.m_8767_(ParticleTypes.f_175830_, player.m_20185_(), player.m_20227_(1.0), player.m_20189_(),
                    20, 0.5, 0.8, 0.5, 0.1);
        }

        switch (run.move) {
            case ENTRANCE -> {
                FormKit.stop(player);
                // The entrance only draws a ring at tick 6 and deals no damage. It ends at tick
                // 16, though free() releases it from tick 12.
                if (run.tick == 6) {
                    whipRound(level, player, 4.0, 2.0);
                    FormKit.sound(player, SoundEvents.f_12313_, 1.6f, 0.5f);
                }
                if (run.tick >= 16) finish(player, run);
            }
            case LIGHT, FLURRY -> tickLash(player, run, st);
            case HEAVY -> tickSweep(player, run, st);
            case INFUSE -> {
                FormKit.stop(player);
                // At INFUSE_BOLT one bolt drops from 9 blocks above a point over and behind the
                // player down to that point, and a second runs from there to 1.2 above the
                // player's feet.
                if (run.tick == INFUSE_BOLT) {
                    Vec3 tip = player.m_20182_().m_82520_(0, 3.0, 0).m_82549_(run.aim.m_82490_(-0.3));
                    DivineLightEntity.bolt(level, tip.m_82520_(level.f_46441_.m_188583_() * 0.3, 9.0,
                            level.f_46441_.m_188583_() * 0.3), tip, 15924479, 0.5f, 9);
                    DivineLightEntity.bolt(level, tip, player.m_20182_().m_82520_(0, 1.2, 0),
                            15924479, 0.3f, 7);
                    level.m_8767_(ParticleTypes.f_123747_, tip.f_82479_, tip.f_82480_, tip.f_82481_, 1, 0.0, 0.0, 0.0,
                            0.0);
                    level.m_8767_(ParticleTypes.f_175830_, player.m_20185_(), player.m_20227_(1.6), player.m_20189_(),
                            20, 0.4, 0.8, 0.4, 0.2);
                    FormKit.sound(player, SoundEvents.f_12090_, 1.4f, 1.3f);
                    FormKit.sound(player, SoundEvents.f_12089_, 1.0f, 1.4f);
                    // Thrilled begins here and flurryStep restarts from zero.
                    st.thrilled = true;
                    st.flurryStep = 0;
                    FormKit.refreshLook(player);
                }
                if (run.tick >= INFUSE_TICKS) finish(player, run);
            }
            case DOMINION -> {
                // Lunges forward for the first 4 ticks while keeping vertical velocity, then holds
                // still.
                if (run.tick < 4) {
                    FormKit.push(player, run.aim.m_82490_(0.12).m_82520_(0, player.m_20184_().f_82480_, 0));
                } else {
                    FormKit.stop(player);
                }
                // The Dominion strike is a Thrilled lash with multiplier 1.55, share 0.5 and
                // damage FormKit.game(1.55) * 1.02. A bolt and an array follow, placed ARRAY_AHEAD
                // blocks out, or at the shortened reach if that is closer.
                if (run.tick == 12) {
                    run.struck.clear();
                    run.scorch = ThunderBane.of(THRILLED_LASH, THRILLED_SHARE);
                    Vec3 from = player.m_20182_().m_82520_(0, 1.0, 0);
                    double reach = FormKit.clearAhead(player, player.m_20182_(), run.aim, LASH_REACH);
                    FormKit.along(player, run, from, from.m_82549_(run.aim.m_82490_(reach)), LASH_WIDTH,
                            FormKit.game(THRILLED_LASH) * (1f + 0.04f * THRILLED_SHARE));
                    whipLine(level, player, run.aim, reach, true);
                    Vec3 end = player.m_20182_().m_82549_(run.aim.m_82490_(Math.min(reach, ARRAY_AHEAD)));
                    Vec3 ground = FormKit.groundAt(level, end);
                    Vec3 at = ground != null ? ground : end;
                    bolt(player, run, at, 1.0f);
                    // The array's damage is fixed from the bolt multiplier at the moment it is
                    // laid.
                    DarkThunderArrayEntity.lay(player, at, ARRAY_RADIUS,
                            FormHits.damage(player, run, bolt(BOLT)));
                    FormKit.sound(player, SoundEvents.f_12313_, 1.8f, 0.45f);
                    FormKit.sound(player, SoundEvents.f_12090_, 1.2f, 1.1f);
                }
                // Only a queued light is replayed, from tick 20; without one the move ends at tick
                // 24.
                if (run.tick >= 20 && run.lightQueued) {
                    run.lightQueued = false;
                    light(player, run);
                } else if (run.tick >= 24) {
                    finish(player, run);
                }
            }
            case DODGE -> {
                // A queued light wins over a queued heavy, and both replay from tick 6, the same
                // tick at which free() releases a dodge.
                if (run.tick >= 12) finish(player, run);
                else if (run.lightQueued && run.tick >= 6) {
                    run.lightQueued = false;
                    light(player, run);
                } else if (run.heavyQueued && run.tick >= 6) {
                    run.heavyQueued = false;
                    heavyPress(player, run);
                }
            }
            default -> {
            }
        }
    }

    private void tickLash(ServerPlayer player, FormRuntime run, State st) {
        Step step = LASHES[run.step];
        boolean thrilled = run.move == FLURRY;
        ServerLevel level = player.m_284548_();

        // Pushes forward on the three ticks before the strike, for example ticks 5 to 7 when at is
        // 8, keeping vertical speed.
        if (run.tick < step.at() && run.tick >= step.at() - 3) {
            FormKit.push(player, run.aim.m_82490_(0.10).m_82520_(0, player.m_20184_().f_82480_, 0));
        }
        if (run.tick == step.at()) {
            // A flurry lash swaps the step's multiplier and share for the Thrilled ones, so every
            // flurry lash hits the same whatever the step index.
            float blow = thrilled ? THRILLED_LASH : step.multiplier();
            float share = thrilled ? THRILLED_SHARE : LASH_SHARE;
            run.struck.clear();
            // scorch is what onStrike passes to ThunderBane.build for each foe this lash strikes.
            run.scorch = ThunderBane.of(blow, share);
            Vec3 from = player.m_20182_().m_82520_(0, 1.0, 0);
            double reach = FormKit.clearAhead(player, player.m_20182_(), run.aim, LASH_REACH);
            // Damage is FormKit.game(blow) times 1 + 0.04 * share: 1.01 for an ordinary lash, 1.02
            // for a flurry lash. Each foe a flurry strikes also takes a bolt at its position.
            int landed = FormHits.along(player, run, from, from.m_82549_(run.aim.m_82490_(reach)), LASH_WIDTH,
                    FormKit.game(blow) * (1f + 0.04f * share), v -> {
                        if (thrilled) bolt(player, run, v.m_20182_(), 1.0f);
                    });
            // Only ordinary lashes thrown while not Thrilled gain focus, at step.focus per foe; a
            // wide lash striking two foes gives 100.
            if (landed > 0 && !thrilled && !st.thrilled) {
                gainFocus(player, st, step.focus() * landed);
            }
            if (landed == 0 && thrilled) {
                // A Thrilled lash that hits nothing still drops a bolt where the lash finds ground.
                Vec3 end = player.m_20182_().m_82549_(run.aim.m_82490_(reach * 0.8));
                Vec3 ground = FormKit.groundAt(level, end);
                bolt(player, run, ground != null ? ground : end, 1.0f);
            }
            whipLine(level, player, run.aim, reach, thrilled);
            FormKit.sound(player, SoundEvents.f_12313_, 1.5f, 0.5f + run.step * 0.05f);
        }
        // Past the link, a queued light takes priority over a queued heavy, and light() chains at
        // once because tick >= link.
        if (run.tick >= step.link() && run.lightQueued) {
            run.lightQueued = false;
            light(player, run);
        } else if (run.tick >= step.link() && run.heavyQueued) {
            run.heavyQueued = false;
            heavyPress(player, run);
        } else if (run.tick >= step.length()) {
            finish(player, run);
        }
    }

    private void tickSweep(ServerPlayer player, FormRuntime run, State st) {
        Step step = SWEEPS[run.step];
        ServerLevel level = player.m_284548_();
        FormKit.stop(player);
        if (run.tick == step.at()) {
            run.struck.clear();
            run.scorch = ThunderBane.of(step.multiplier(), LASH_SHARE);
            // A 180-degree arc of reach 5.5 with damage FormKit.game(multiplier) * 1.01, the lash
            // formula with LASH_SHARE.
            int landed = FormKit.arc(player, run, run.aim, SWEEP_REACH, 180.0,
                    FormKit.game(step.multiplier()) * 1.01f);
            if (landed > 0 && !st.thrilled) {
                gainFocus(player, st, step.focus() * landed);
            }
            whipRound(level, player, 4.95, run.step == 3 ? 1.1 : 1.3);
            FormKit.sound(player, SoundEvents.f_12317_, 1.6f, 0.6f + run.step * 0.08f);
            FormKit.sound(player, SoundEvents.f_12313_, 0.9f, 0.6f);
        }
        // Sweeps favour a queued heavy over a queued light, the reverse of tickLash.
        if (run.tick >= step.link() && run.heavyQueued) {
            run.heavyQueued = false;
            heavyPress(player, run);
        } else if (run.tick >= step.link() && run.lightQueued) {
            run.lightQueued = false;
            light(player, run);
        } else if (run.tick >= step.length()) {
            finish(player, run);
        }
    }

    /** Adds focus and records when it was gained, which holds off the decay. */
    private static void gainFocus(ServerPlayer player, State st, float amount) {
        st.gainedAt = st.ticks;
        FormLogic.addFocus(player, amount);
    }

    static float focus(ServerPlayer player) {
        return FormKit.focus(player);
    }

    static float bolt(float multiplier) {
        // Used by bolt() and by the Dominion array: FormKit.game(multiplier) raised by 4%.
        return FormKit.game(multiplier) * 1.04f;
    }

    private static void bolt(ServerPlayer player, FormRuntime run, Vec3 at, float scale) {
        ServerLevel level = player.m_284548_();
        ThunderBane.boltLook(level, at, 0.45f);
        // Damage is computed once and applied to every foe in the box.
        float damage = FormHits.damage(player, run, bolt(BOLT) * scale);
        // The box reaches 1.6 each way horizontally and 2.5 each way vertically from the point.
        for (LivingEntity victim : level.m_6443_(LivingEntity.class,
                new AABB(at, at).m_82377_(1.6, 2.5, 1.6), v -> FormHits.foe(player, v))) {
            // Zeroes f_19802_ on each foe before hurting it, so the bolt is not skipped for a foe
            // the lash just struck.
            victim.f_19802_ = 0;
            Vec3 motion = victim.m_20184_();
            // The velocity read before the hit is restored when the hit lands, so the bolt causes
            // no knockback.
            if (victim.m_6469_(player.m_269291_().m_269075_(player), damage)) {
                victim.m_20256_(motion);
            }
        }
    }

    // --- Effects: orange fire, pale lightning when Thrilled ---

    private static final DustParticleOptions EMBER =
            new DustParticleOptions(new Vector3f(1.0f, 0.62f, 0.18f), 1.0f);

    private static void whipLine(ServerLevel level, ServerPlayer player, Vec3 facing,
                                 double reach, boolean thrilled) {
        // The line runs from 1.6 above the feet and 0.3 ahead, down to 0.3 above the feet at the
        // lash's reach.
        Vec3 shoulder = player.m_20182_().m_82520_(0, 1.6, 0).m_82549_(facing.m_82490_(0.3));
        Vec3 to = player.m_20182_().m_82520_(0, 0.3, 0).m_82549_(facing.m_82490_(reach));
        // Horizontal vector at right angles to facing, used as the arc's axis.
        Vec3 side = new Vec3(-facing.f_82481_, 0, facing.f_82479_);
        int color = thrilled ? 15924479 : FIRE;
        // An arc curving over the lash's path, then a straight beam along it.
        Vec3 center = shoulder.m_82549_(to).m_82490_(0.5).m_82520_(0, reach * 0.35, 0);
        // The arc's radius is the distance from its raised center to the lash end, and it starts
        // pointing toward the shoulder.
        DivineLightEntity.arc(level, center, side, shoulder.m_82546_(center).m_82541_(),
                1.7278759594743864, center.m_82554_(to), thrilled ? 0.25f : 0.5f, color, 6);
        DivineLightEntity.beam(level, shoulder, to, color, thrilled ? 0.12f : 0.2f, 4);
        if (thrilled) {
            DivineLightEntity.bolt(level, shoulder, to, 15924479, 0.2f, 5);
            level.m_8767_(ParticleTypes.f_175830_, to.f_82479_, to.f_82480_ + 0.4, to.f_82481_, 8, 0.5, 0.3, 0.5,
                    0.08);
        } else {
            level.m_8767_(EMBER, to.f_82479_, to.f_82480_ + 0.4, to.f_82481_, 8, 0.5, 0.3, 0.5, 0.0);
            level.m_8767_(ParticleTypes.f_123756_, to.f_82479_, to.f_82480_ + 0.3, to.f_82481_, 3, 0.3, 0.2, 0.3,
                    0.0);
        }
        level.m_8767_(ParticleTypes.f_123796_, to.f_82479_, to.f_82480_ + 0.2, to.f_82481_, 6, 0.4, 0.1, 0.4, 0.03);
    }

    /**
     * Visual only: draws a full ring around the player at the given height, coloured by whether
     * the player is Thrilled in this form.
     */
    private static void whipRound(ServerLevel level, ServerPlayer player, double radius, double height) {
        boolean thrilled = thrilled(player);
        DivineLightEntity.arc(level, player.m_20182_().m_82520_(0, height, 0), new Vec3(0, 1, 0),
                FormKit.flatLook(player), Math.PI * 2, radius, thrilled ? 0.3f : 0.55f,
                thrilled ? 15924479 : FIRE, 7);
        if (thrilled) {
            level.m_8767_(ParticleTypes.f_175830_, player.m_20185_(), player.m_20186_() + 1.4, player.m_20189_(),
                    16, radius * 0.5, 0.4, radius * 0.5, 0.05);
        } else {
            level.m_8767_(EMBER, player.m_20185_(), player.m_20186_() + height, player.m_20189_(),
                    14, radius * 0.6, 0.3, radius * 0.6, 0.0);
            level.m_8767_(ParticleTypes.f_123756_, player.m_20185_(), player.m_20186_() + height, player.m_20189_(),
                    4, radius * 0.5, 0.3, radius * 0.5, 0.0);
        }
    }

    private static boolean free(FormRuntime run) {
        // True when idle, or late enough in a dodge, the entrance, an infusion or Dominion for a
        // new light or heavy to start. Lashes and sweeps are never free and chain only through
        // their links.
        return run.move == 0
                || (run.move == DODGE && run.tick >= 6)
                || (run.move == ENTRANCE && run.tick >= 12)
                || (run.move == INFUSE && run.tick >= INFUSE_TICKS - 4)
                || (run.move == DOMINION && run.tick >= 20);
    }

    private static void finish(ServerPlayer player, FormRuntime run) {
        // Clears the runtime and sends action 0 to FormLogic.show to end the displayed move.
        run.stop();
        FormLogic.show(player, 0, 0, 0, Float.NaN);
    }

    @Override
    public void onStrike(ServerPlayer player, FormRuntime run, LivingEntity victim, boolean focusFull) {
        // ThunderBane.build runs only when the current hit set a positive scorch.
        if (run.scorch > 0) {
            ThunderBane.build(player, victim, run.scorch);
        }
        player.m_284548_().m_8767_(ParticleTypes.f_175830_, victim.m_20185_(), victim.m_20227_(0.6),
                victim.m_20189_(), 6, 0.25, 0.35, 0.25, 0.1);
    }

    @Override
    public int lookFlags(ServerPlayer player, FormRuntime run) {
        // Flag 0x08 marks Thrilled; tick() calls FormKit.refreshLook when Thrilled is set or
        // cleared.
        return state(player).thrilled ? 0x08 : 0;
    }

    /** While Thrilled the focus ring is capped at zero. */
    @Override
    public float ringFocusCap(ServerPlayer player, FormRuntime run) {
        return state(player).thrilled ? 0f : Float.MAX_VALUE;
    }

    @Override
    public float spellFocus(int lookFlags) {
        // The spell's focus requirement is the form's maximum, whatever the look flags are.
        return GameForm.DARK_THUNDER.focusMax();
    }

    @Override
    public int hintKey(int pair) {
        // Maps pair 0 to 0 and pair 1 to 1; every other pair maps to 4.
        return pair == 0 ? 0 : pair == 1 ? 1 : 4;
    }

    @Override
    public List<Component> hints() {
        // Three label and description pairs, for light, heavy and spell in that order.
        return List.of(
                Component.m_237115_("hud.wukong.dark_thunder.light"),
                Component.m_237115_("hud.wukong.dark_thunder.light.desc"),
                Component.m_237115_("hud.wukong.dark_thunder.heavy"),
                Component.m_237115_("hud.wukong.dark_thunder.heavy.desc"),
                Component.m_237115_("hud.wukong.dark_thunder.spell"),
                Component.m_237115_("hud.wukong.dark_thunder.spell.desc"));
    }
}
