package com.elneren.wukong.spell.form.ashenslumber;

import com.elneren.wukong.entity.DivineLightEntity;
import com.elneren.wukong.spell.FormState;
import com.elneren.wukong.spell.form.FormHits;
import com.elneren.wukong.spell.form.FormLogic;
import com.elneren.wukong.spell.form.FormMoves;
import com.elneren.wukong.spell.form.FormRuntime;
import com.elneren.wukong.spell.form.GameForm;
import com.elneren.wukong.spell.form.RedTidesFireEntity;
import com.elneren.wukong.spell.form.group1.FormKit;
import com.elneren.wukong.spell.form.group3.Group3Kit;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

// ============================================================================
//  Ashen Slumber: three cleaver chops on light, a fire breath on heavy that
//  grows in level while it is held and drains Focus, a hop as dodge, and a
//  fire burst as active revert.
// ============================================================================
public final class AshenSlumber implements FormMoves {

    // ---- Per-player state, reset on each entrance --
    static final class State { boolean fullStart; int fireLevel; boolean bursting; }
    private static final Map<UUID, State> STATES = new ConcurrentHashMap<>();
    /**
     * Creates the state on first use, so calls before any entrance still get a State.
     */
    static State state(ServerPlayer p) { return STATES.computeIfAbsent(p.m_20148_(), k -> new State()); }

    // ===================== The Actions ================================
    public static final int A_IDLE = 0;
    public static final int A_RISE = 1;
    public static final int A_CHOP_1 = 2;
    public static final int A_CHOP_2 = 3;
    public static final int A_CHOP_3 = 4;
    public static final int A_INHALE = 5;
    public static final int A_BLOW = 6;
    public static final int A_BLOW_END = 7;
    public static final int A_PUFF = 8;
    public static final int A_HOP = 9;
    public static final int A_BURST = 10;

    // Animation length per action.
    public static final int[] LENGTH = { 40, 18, 14, 14, 24, 8, 400, 10, 16, 12, 24 };

    // ===================== The Logic Moves ===========================
    public static final int ENTRANCE = 1, CHOP = 2, INHALE = 3, BLOW = 4, BLOW_END = 5,
            PUFF = 6, DODGE = 7, BURST = 8;

    // ===================== Chops ==================
    // Each chop: action, length, strike ticks, damage multipliers per strike, and the
    // tick from which the next input chains.
    record Chop(int action, int length, int[] at, float[] multiplier, int link) {}
    static final Chop[] CHOPS = {
            new Chop(A_CHOP_1, 14, new int[]{7},     new float[]{1.20F},        10),
            new Chop(A_CHOP_2, 14, new int[]{7},     new float[]{1.20F},        10),
            new Chop(A_CHOP_3, 24, new int[]{8, 15}, new float[]{1.20F, 1.23F}, 20),
    };
    public static final float CHOP_FOCUS = 25.0F;  // focus gained when a chop lands
    public static final float[] FIRE = { 0.90F, 1.31F, 1.53F }; // per fire level
    public static final int LEVEL_2_AT = 30, LEVEL_3_AT = 70, BLOW_MAX = 100;
    public static final float BURST_BLOW = 5.35F; // burst damage multiplier
    public static final float RAGE_BURST = 0.04F;
    public static final float FOCUS_PER_TICK = 3.0F;
    public static final int FIRE_EVERY = 10;      // blow: one stream every 10 ticks
    public static final double[] FIRE_REACH = { 2.60, 3.40, 4.20 }; // breath reach per fire level
    public static final double FIRE_HALF_ANGLE = 40.0;
    public static final int INHALE_TICKS = 8;
    public static final float BANE_PER_MULTIPLIER = 1.2F;
    public static final double CHOP_REACH = 3.0, CHOP_HALF_ANGLE = 62.0;

    // ===================== Burst =============================
    // Active revert: the burst goes off at BURST_AT and the form reverts when the action ends.
    public static final int BURST_AT = 20;
    public static final double BURST_RADIUS = 5.0;

    // ===================== Might costs =====================
    static final float LIGHT_COST = 1.0F, HEAVY_COST = 2.5F, DODGE_COST = 2.0F;

    // ===================== Particles ============================
    public static final DustParticleOptions FLAME_BIG =
            new DustParticleOptions(new Vector3f(1.0F, 0.50F, 0.12F), 3.6F);
    public static final DustParticleOptions FLAME_CORE =
            new DustParticleOptions(new Vector3f(1.0F, 0.86F, 0.42F), 2.4F);
    public static final DustParticleOptions ASH =
            new DustParticleOptions(new Vector3f(0.42F, 0.46F, 0.52F), 2.2F);

    // ===================== Lifecycle ==========================

    public static boolean is(Player p) {
        // Players that are not server players never count as in this form.
        FormState f = p instanceof ServerPlayer sp ? FormState.get(sp) : null;
        return f != null && f.form() == GameForm.ASHEN_SLUMBER;
    }

    /** The fire level while blowing, 0 otherwise. */
    public static int fireLevel(ServerPlayer p) {
        FormRuntime run = FormLogic.run(p);
        // The State keeps the last level after a blow, so outside BLOW this reports 0.
        return run.move == BLOW ? state(p).fireLevel : 0;
    }

    @Override
    public void entrance(ServerPlayer p, FormRuntime run) {
        // A fresh State on each entrance drops any level or burst flag left from an earlier stay
        // in the form.
        STATES.put(p.m_20148_(), new State());
        run.startMove(ENTRANCE);
        run.aim = FormKit.flatLook(p);
        FormLogic.show(p, A_RISE, 0, 14, Float.NaN);
        ServerLevel sl = p.m_284548_();
        sl.m_8767_(ASH, p.m_20185_(), p.m_20186_() + 0.3, p.m_20189_(), 40, 1.0, 0.2, 1.0, 0.0);
        sl.m_8767_(ParticleTypes.f_123755_, p.m_20185_(), p.m_20186_() + 0.5, p.m_20189_(), 16, 0.8, 0.3, 0.8, 0.01);
        FormKit.sound(p, SoundEvents.f_12361_, 1.0F, 1.5F);
    }

    // ===================== Strikes ===========================

    @Override
    public void light(ServerPlayer p, FormRuntime run) {
        if (run.move == CHOP) {
            // Mid-chop: chain into the next chop once past the link tick, otherwise queue.
            if (run.tick >= CHOPS[run.step].link()) startChop(p, run, (run.step + 1) % CHOPS.length);
            else run.lightQueued = true;
            return;
        }
        if (free(run)) {
            startChop(p, run, 0);
        } else run.lightQueued = true;
    }

    private void startChop(ServerPlayer p, FormRuntime run, int step) {
        Chop c = CHOPS[step];
        run.startMove(CHOP);
        run.step = step;
        run.aim = FormKit.flatLook(p);
        // Zero scorch sends chop hits to the plain-particle branch of onStrike.
        run.scorch = 0F;
        FormLogic.spendMight(p, LIGHT_COST);
        FormLogic.show(p, c.action(), 0, c.link(), Float.NaN);
        // Pitch rises with the chop: 0.70, 0.76, 0.82.
        FormKit.swing(p, 0.7F + step * 0.06F);
    }

    @Override
    public void heavyPress(ServerPlayer p, FormRuntime run) {
        // Busy and not at a chop's link point: queue the press.
        if (!free(run) && !(run.move == CHOP && run.tick >= CHOPS[run.step].link())) {
            run.heavyQueued = true;
            return;
        }
        FormState f = FormState.get(p);
        if (f == null) return;
        run.aim = FormKit.flatLook(p);
        // With no focus there is no breath. The puff also costs no might.
        if (f.focus() <= 0F) {
            // No focus: only a puff instead of the breath.
            run.startMove(PUFF);
            FormLogic.show(p, A_PUFF, 0, 14, Float.NaN);
            FormKit.sound(p, SoundEvents.f_11937_, 0.8F, 1.4F);
            return;
        }
        State st = state(p);
        st.fullStart = f.focusFull();
        // This first level only matters until tickBlow recomputes it on the first blow tick.
        st.fireLevel = st.fullStart ? 3 : 1;
        run.startMove(INHALE);
        FormLogic.spendMight(p, HEAVY_COST);
        FormLogic.show(p, A_INHALE, 0, 400, Float.NaN);
        FormKit.sound(p, SoundEvents.f_11874_, 0.6F, 0.5F);
    }

    /** The blow reads run.heavyHeld itself; it ends when focus is empty or the key is up. */
    @Override
    public void heavyRelease(ServerPlayer p, FormRuntime run) {
    }

    // ===================== Dodge ===========================

    @Override
    public void dodge(ServerPlayer p, FormRuntime run, float forward, float strafe) {
        // No dodge during the burst, the first 10 ticks of the rise, or the first 8 ticks of a hop.
        if (run.move == BURST) return;
        if (run.move == ENTRANCE && run.tick < 10) return;
        if (run.move == DODGE && run.tick < 8) return;
        ServerLevel sl = p.m_284548_();
        long now = sl.m_46467_();
        // With no movement keys the hop goes backward, opposite the flat look.
        Vec3 dir = FormKit.keysWay(p, forward, strafe, FormKit.flatLook(p).m_82490_(-1.0));
        run.startMove(DODGE);
        run.aim = FormKit.flatLook(p);
        run.dodgedAt = now;
        // Untouchable for 7 ticks from the hop.
        run.untouchableUntil = now + 7L;
        FormLogic.spendMight(p, DODGE_COST);
        // Adds 0.15 upward so the dodge is a hop and not a slide.
        FormKit.push(p, dir.m_82490_(1.0).m_82520_(0.0, 0.15, 0.0));
        // The hop's yaw comes from the reverse of the travel direction.
        FormLogic.show(p, A_HOP, 0, 9, FormKit.yawOf(dir.m_82490_(-1.0)));
        sl.m_8767_(ASH, p.m_20185_(), p.m_20186_() + 0.2, p.m_20189_(), 10, 0.5, 0.1, 0.5, 0.0);
        FormKit.sound(p, SoundEvents.f_12361_, 0.8F, 1.6F);
    }

    // ===================== Spell ============================

    @Override
    public boolean spell(ServerPlayer p, FormRuntime run) {
        return false;
    }

    @Override
    public boolean activeRevert(ServerPlayer p, FormRuntime run) {
        State st = state(p);
        if (st.bursting) { st.bursting = false; return false; } // the burst's own exit passes through active
        if (run.move == BURST) return true; // already bursting
        run.startMove(BURST);
        run.aim = FormKit.flatLook(p);
        // Example: a revert at game time 1000 stays untouchable until 1028. That covers the blast
        // at tick 20, plus 8 more ticks.
        run.untouchableUntil = p.m_9236_().m_46467_() + BURST_AT + 8L; // untouchable until a few ticks past the burst
        FormLogic.show(p, A_BURST, 0, LENGTH[A_BURST], Float.NaN);
        FormKit.refreshLook(p);
        FormKit.sound(p, SoundEvents.f_12363_, 1.2F, 1.6F);
        FormKit.sound(p, SoundEvents.f_11874_, 1.2F, 0.6F);
        return true;
    }

    /** The burst goes on without might. */
    @Override
    public boolean holdsOnWithoutMight(ServerPlayer p, FormRuntime run) {
        return run.move == BURST;
    }

    /** The burst: hits all around, knocks back, keeps burning targets alight, and spawns
     *  the light ring and the fire. */
    private void burst(ServerPlayer p, FormRuntime run) {
        ServerLevel sl = p.m_284548_();
        state(p);
        run.struck.clear();
        // A positive scorch makes every burst hit go through FormHits.scorch in onStrike.
        run.scorch = 6.42F;
        Vec3 body = p.m_20182_();
        FormHits.arc(p, run, run.aim, BURST_RADIUS, 180.0, fire(BURST_BLOW),
                v -> { Group3Kit.knock(v, body, 5); if (v.m_6060_()) v.m_20254_(6); });
        Vec3 c = body.m_82520_(0.0, 1.0, 0.0);
        sl.m_8767_(ParticleTypes.f_123747_, c.f_82479_, c.f_82480_, c.f_82481_, 2, 0.0, 0.0, 0.0, 0.0);
        DivineLightEntity.burst(sl, body.m_82520_(0.0, 0.15, 0.0), new Vec3(0.0, 1.0, 0.0),
                BURST_RADIUS, 0xFF8A2A, 0.5F, 14);
        RedTidesFireEntity.blast(p, body, (float) BURST_RADIUS);
        // A ring of particles flying outward.
        for (int i = 0; i < 48; i++) {
            double t = Math.PI * 2 * i / 48;
            sl.m_8767_(ParticleTypes.f_123744_, c.f_82479_, c.f_82480_, c.f_82481_, 0,
                    Math.cos(t) * 0.45, 0.05 + sl.f_46441_.m_188500_() * 0.25, Math.sin(t) * 0.45, 1.0);
        }
        sl.m_8767_(FLAME_BIG, c.f_82479_, c.f_82480_, c.f_82481_, 60, 2.0, 0.8, 2.0, 0F);
        sl.m_8767_(FLAME_CORE, c.f_82479_, c.f_82480_, c.f_82481_, 30, 1.0, 0.8, 1.0, 0F);
        sl.m_8767_(ParticleTypes.f_123756_, c.f_82479_, c.f_82480_, c.f_82481_, 24, 1.5, 0.6, 1.5, 0F);
        sl.m_8767_(FLAME_BIG, c.f_82479_, c.f_82480_ + 0.5, c.f_82481_, 14, 1.4, 0.8, 1.4, 0.05);
        FormKit.sound(p, SoundEvents.f_11913_, 1.8F, 0.8F);
        FormKit.sound(p, SoundEvents.f_11705_, 1.6F, 0.5F);
    }

    // ===================== Tick =========================

    @Override
    public void tick(ServerPlayer p, FormRuntime run) {
        State st = state(p);
        ServerLevel sl = p.m_284548_();
        // Clearing fire every tick keeps the player from burning in this form, including from its
        // own burst fire.
        if (p.m_6060_()) p.m_20095_(); // the form does not burn
        switch (run.move) {
            case ENTRANCE -> {
                // Rising out of the ash.
                FormKit.stop(p);
                if (run.tick % 3 == 0 && run.tick < 12)
                    sl.m_8767_(ASH, p.m_20185_(), p.m_20186_() + 0.4, p.m_20189_(), 6, 0.6, 0.3, 0.6, 0.0);
                // Ash puffs on ticks 0, 3, 6 and 9. The rise itself runs to tick 16.
                if (run.tick >= 16) finish(p, run);
            }
            case CHOP -> tickChop(p, run);
            case INHALE -> {
                FormKit.stop(p);
                if (run.tick % 2 == 0) {
                    Vec3 mouth = mouth(p, run.aim);
                    sl.m_8767_(ParticleTypes.f_175834_, mouth.f_82479_, mouth.f_82480_, mouth.f_82481_, 2,
                            0.10, 0.10, 0.10, 0.01);
                }
                if (run.tick >= INHALE_TICKS) {
                    // Inhale done: start blowing right away.
                    run.startMove(BLOW);
                    FormLogic.show(p, A_BLOW, 0, 104, Float.NaN);
                    FormKit.sound(p, SoundEvents.f_11705_, 1.2F, 0.6F);
                    // Runs the first blow tick at once on the inhale's last tick, so the tick-0
                    // stream and its harder knock are not delayed.
                    tickBlow(p, run, st);
                }
            }
            case BLOW -> tickBlow(p, run, st);
            case BLOW_END, PUFF -> {
                FormKit.stop(p);
                // The puff gives off a single burst at tick 6.
                if (run.move == PUFF && run.tick == 6) {
                    Vec3 mouth = mouth(p, run.aim);
                    sl.m_8767_(ParticleTypes.f_123762_, mouth.f_82479_, mouth.f_82480_, mouth.f_82481_, 10,
                            0.2, 0.1, 0.2, 0.03);
                }
                if (run.tick >= (run.move == PUFF ? 16 : 10)) finish(p, run);
            }
            case DODGE -> {
                // From tick 6 queued inputs cut the hop's recovery short.
                if (run.tick >= 12) finish(p, run);
                else if (run.lightQueued && run.tick >= 6) {
                    run.lightQueued = false;
                    light(p, run);
                } else if (run.heavyQueued && run.tick >= 6) {
                    run.heavyQueued = false;
                    if (run.heavyHeld) heavyPress(p, run);
                }
            }
            case BURST -> {
                FormKit.stop(p);
                if (run.tick % 2 == 0) {
                    // The particle count grows as the burst charges: 2 at tick 0, 8 at tick 18.
                    int pl = 2 + run.tick / 3;
                    sl.m_8767_(ParticleTypes.f_123744_, p.m_20185_(), p.m_20186_() + 1.1, p.m_20189_(), pl, 0.45, 0.6, 0.45, 0.02);
                    sl.m_8767_(FLAME_CORE, p.m_20185_(), p.m_20186_() + 1.1, p.m_20189_(), pl / 2, 0.4, 0.55, 0.4, 0.0);
                }
                if (run.tick == BURST_AT) burst(p, run);
                if (run.tick >= LENGTH[A_BURST]) {
                    // The flag tells activeRevert that this revert comes from the burst's own end,
                    // so it returns false there instead of starting another burst. The finally
                    // clears it even if revert throws, so the next player-pressed revert is not
                    // swallowed.
                    st.bursting = true;
                    try { FormLogic.revert(p, FormLogic.Revert.ACTIVE); } finally { st.bursting = false; }
                }
            }
            default -> {
                // Presses queued during a move fire once the form is free.
                if (run.heavyQueued && run.heavyHeld) {
                    run.heavyQueued = false;
                    heavyPress(p, run);
                } else if (run.lightQueued) {
                    run.lightQueued = false;
                    light(p, run);
                }
            }
        }
    }

    /** Runs one chop: lunge, strikes, chaining and recovery. */
    private void tickChop(ServerPlayer p, FormRuntime run) {
        Chop c = CHOPS[run.step];
        ServerLevel sl = p.m_284548_();
        // Lunge forward in the three ticks before the first strike.
        if (run.tick < c.at()[0] && run.tick >= c.at()[0] - 3)
            FormKit.push(p, run.aim.m_82490_(0.10).m_82520_(0.0, p.m_20184_().f_82480_, 0.0));
        else FormKit.stop(p);
        // Clearing struck per strike lets the third chop hit the same target at both tick 8 and
        // tick 15.
        for (int h = 0; h < c.at().length; h++) if (run.tick == c.at()[h]) {
            run.struck.clear();
            run.scorch = 0F;
            Vec3 body = p.m_20182_();
            int hits = FormHits.arc(p, run, run.aim, CHOP_REACH, CHOP_HALF_ANGLE,
                    FormKit.game(c.multiplier()[h]),
                    v -> Group3Kit.knock(v, body, 1));
            // Focus is added once per strike that lands, no matter how many targets it hits.
            if (hits > 0) FormLogic.addFocus(p, CHOP_FOCUS); // a landed chop restores focus
            cleaverArc(sl, p, run.aim, run.step, h);
            FormKit.sound(p, SoundEvents.f_12317_, 1.1F, 0.7F + run.step * 0.06F);
        }
        if (run.tick >= c.link() && run.lightQueued) {
            run.lightQueued = false;
            light(p, run);
            return;
        }
        // A queued heavy whose key is up is cleared and the chop plays on to its end.
        if (run.tick >= c.link() && run.heavyQueued) {
            run.heavyQueued = false;
            if (run.heavyHeld) {
                heavyPress(p, run);
                return;
            }
        }
        if (run.tick >= c.length()) finish(p, run);
    }

    private void tickBlow(ServerPlayer p, FormRuntime run, State st) {
        ServerLevel sl = p.m_284548_();
        FormKit.stop(p);
        FormState f = FormState.get(p);
        float focus = f == null ? 0F : f.focus();
        // Full focus at the start blows at level 3; otherwise the level rises at 30 and 70 ticks.
        int lvl = st.fullStart ? 3 : (run.tick >= LEVEL_3_AT ? 3 : run.tick >= LEVEL_2_AT ? 2 : 1);
        if (lvl != st.fireLevel) {
            st.fireLevel = lvl;
            FormKit.refreshLook(p); // the look flags carry the fire level
            FormKit.sound(p, SoundEvents.f_11705_, 1.0F, 0.5F + lvl * 0.1F);
        }
        // The blow lasts while heavy is held (always for the first 10 ticks), focus remains
        // and BLOW_MAX is not reached.
        boolean holding = run.heavyHeld || run.tick < 10;
        if (!holding || focus <= 0F || run.tick >= BLOW_MAX) {
            run.startMove(BLOW_END);
            FormLogic.show(p, A_BLOW_END, 0, 8, Float.NaN);
            FormKit.refreshLook(p);
            return;
        }
        // Never spends more than what is left, so focus never goes below zero. Example: 7 focus
        // spends 3, then 3, then 1, and the next tick ends the blow.
        float spend = Math.min(FOCUS_PER_TICK, focus);
        FormLogic.addFocus(p, -spend);
        // The aim turns gradually toward the look direction.
        Vec3 look = FormKit.flatLook(p);
        // Each tick keeps 80% of the old aim and takes 20% of the look, then normalizes. The
        // breath trails a quick turn by several ticks.
        run.aim = run.aim.m_82490_(0.8).m_82549_(look.m_82490_(0.2)).m_82541_();
        // The fire level is always 1 to 3 here, so level − 1 indexes the three-entry tables.
        double reach = FIRE_REACH[st.fireLevel - 1];
        breath(sl, p, run.aim, reach, st.fireLevel);
        // Streams land on ticks 0, 10, ... 90. That is at most 10 before BLOW_MAX ends the blow at
        // 100.
        if (run.tick % FIRE_EVERY == 0) {
            run.struck.clear(); // each stream may hit the same targets again
            float m = FIRE[st.fireLevel - 1];
            // Example: level 2 gives 1.31 × 1.2 = 1.572 scorch per stream hit.
            run.scorch = m * 1.2F;
            boolean head = run.tick == 0; // the first stream knocks harder
            Vec3 body = p.m_20182_();
            FormHits.arc(p, run, run.aim, reach, FIRE_HALF_ANGLE, fire(m),
                    v -> Group3Kit.knock(v, body, head ? 3 : 1));
            FormKit.sound(p, SoundEvents.f_11936_, 1.6F, 0.6F);
        }
    }

    /** Fire damage: the game damage for the multiplier, slightly raised. */
    static float fire(float hit) { return FormKit.game(hit) * 1.04F; }

    /** The point in front of the head where the breath starts. */
    static Vec3 mouth(ServerPlayer p, Vec3 aim) {
        return p.m_20182_().m_82520_(0.0, 1.5, 0.0).m_82549_(aim.m_82490_(0.75));
    }

    /** Particles of the breath cone; wider and denser with the fire level. */
    private static void breath(ServerLevel sl, ServerPlayer p, Vec3 aim, double reach, int lvl) {
        Vec3 mouth = mouth(p, aim);
        // Aim turned 90° in the horizontal plane. cleaverArc uses the opposite turn.
        Vec3 side = new Vec3(-aim.f_82481_, 0.0, aim.f_82479_);
        Vec3 eye = mouth.m_82549_(aim.m_82490_(reach * 0.5));
        double r = 0.35 + 0.22 * lvl; // cone radius grows with the level
        int count = 6 + lvl * 4;

        // Flame particles spread over a disc, each drifting along the aim (count 0 = velocity mode).
        for (int i = 0; i < count; i++) {
            double ang = sl.f_46441_.m_188500_() * Math.PI * 2;
            // The square root spreads points evenly over the disc area. A plain random radius
            // would bunch them near the centre.
            double rr = r * Math.sqrt(sl.f_46441_.m_188500_());
            Vec3 at = eye.m_82549_(side.m_82490_(Math.cos(ang) * rr)).m_82520_(0.0, Math.sin(ang) * rr, 0.0);
            Vec3 drift = aim.m_82490_(0.10 + 0.05 * lvl).m_82520_(0.0, 0.02, 0.0);
            sl.m_8767_(i % 2 == 0 ? FLAME_BIG : FLAME_CORE, at.f_82479_, at.f_82480_, at.f_82481_, 0,
                    drift.f_82479_, drift.f_82480_, drift.f_82481_, 1.0);
        }
        // 3 to 5 embers, depending on the level.
        for (int j = 0; j < 2 + lvl; j++) {
            Vec3 at = eye.m_82549_(side.m_82490_((sl.f_46441_.m_188500_() - 0.5) * r * 2))
                    .m_82520_(0.0, (sl.f_46441_.m_188500_() - 0.3) * r, 0.0);
            sl.m_8767_(ParticleTypes.f_123744_, at.f_82479_, at.f_82480_, at.f_82481_, 0,
                    aim.f_82479_ * 0.12, 0.05, aim.f_82481_ * 0.12, 1.0);
        }
        // Smoke on about one tick in three.
        if (sl.f_46441_.m_188503_(3) == 0)
            sl.m_8767_(ParticleTypes.f_123756_, eye.f_82479_, eye.f_82480_, eye.f_82481_, 1, r, 0.2, r, 0.0);
    }

    /** The light arc trailing each chop strike; the first two chops sweep in opposite directions. */
    private static void cleaverArc(ServerLevel sl, ServerPlayer p, Vec3 aim, int step, int h) {
        Vec3 side = new Vec3(aim.f_82481_, 0.0, -aim.f_82479_);
        Vec3 up = new Vec3(0.0, 1.0, 0.0);
        Vec3 center = p.m_20182_().m_82520_(0.0, 1.2, 0.0).m_82549_(aim.m_82490_(0.6));
        if (step == 2 && h == 1) {
            // The third chop's second strike.
            DivineLightEntity.arc(sl, center.m_82520_(0.0, 0.3, 0.0),
                    side, up, Math.PI / 2, 1.2, 0.30F, 0xFFF4E0, 3);
            return;
        }
        // Starts 0.40 rad off the aim to one side, mirrored for the second chop, with the sweep
        // sign flipped to match.
        Vec3 from = aim.m_82490_(Math.cos(0.40)).m_82549_(side.m_82490_(step == 1 ? -Math.sin(0.40) : Math.sin(0.40)));
        DivineLightEntity.arc(sl, center, up, from,
                step == 1 ? 0.8 : -0.8, 1.2, 0.30F, 0xFFF4E0, 3);
    }

    private static boolean free(FormRuntime run) {
        // Move 0 is no move. These windows open before each move finishes: entrance is free from
        // 12 but ends at 16, blow-end from 6 but ends at 10, puff from 12 but ends at 16. Queued
        // presses can therefore cut a move's tail.
        return run.move == 0 || (run.move == DODGE && run.tick >= 6)
                || (run.move == ENTRANCE && run.tick >= 12)
                || (run.move == BLOW_END && run.tick >= 6)
                || (run.move == PUFF && run.tick >= 12);
    }

    private static void finish(ServerPlayer p, FormRuntime run) {
        run.stop();
        FormLogic.show(p, A_IDLE, 0, 0, Float.NaN);
    }

    // ===================== Hits ==========================

    @Override
    public void onStrike(ServerPlayer p, FormRuntime run, LivingEntity target, boolean jade) {
        ServerLevel sl = p.m_284548_();
        if (run.scorch > 0F) {
            FormHits.scorch(p, target, run.scorch);
            sl.m_8767_(ParticleTypes.f_123744_, target.m_20185_(), target.m_20227_(0.6), target.m_20189_(),
                    8, 0.3, 0.4, 0.3, 0.03);
        } else {
            sl.m_8767_(ParticleTypes.f_123744_, target.m_20185_(), target.m_20227_(0.6), target.m_20189_(),
                    3, 0.2, 0.25, 0.2, 0.02);
        }
    }

    @Override
    public int lookFlags(ServerPlayer p, FormRuntime run) {
        int f = 0;
        // Example: level 3 sets 3 << 5 = 96.
        if (run.move == BLOW) f |= state(p).fireLevel << 5; // bits 5-6: the fire level
        if (run.move == BURST) f |= 8; // bit 3: bursting
        return f;
    }

    // ===================== Keys ============================================

    @Override
    public int hintKey(int pair) {
        // Pair 0 maps to key 0, pair 1 to key 1, and every other pair to key 5.
        return pair == 0 ? 0 : pair == 1 ? 1 : 5;
    }

    @Override
    public List<Component> hints() {
        // Entries come in name/description pairs: light, heavy, revert.
        return List.of(
                Component.m_237115_("hud.wukong.ashen_slumber.light"),
                Component.m_237115_("hud.wukong.ashen_slumber.light.desc"),
                Component.m_237115_("hud.wukong.ashen_slumber.heavy"),
                Component.m_237115_("hud.wukong.ashen_slumber.heavy.desc"),
                Component.m_237115_("hud.wukong.ashen_slumber.revert"),
                Component.m_237115_("hud.wukong.ashen_slumber.revert.desc")
        );
    }
}
