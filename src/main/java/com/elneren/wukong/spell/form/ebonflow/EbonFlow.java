/*
 * Runs the Ebon Flow combat form for one player on the server. Press handlers (light, heavy press,
 * dodge, spell) start moves on the shared FormRuntime, and tick advances the current move each
 * tick: it strikes arcs, pushes the player, spawns effects, and finally calls finish to return to
 * idle. Per-player extras (swift flag, guard timestamps, shown charge level, swift idle count)
 * live in a concurrent map keyed by UUID; an entry is created on first access and replaced on
 * entrance. The static checks meets, deflects and blocks take a DamageSource and decide whether a
 * hit is deflected inside the perfect window, blocked for focus, or breaks the guard and lets half
 * the damage through. Swiftness begins on the last Windwalker slash and ends when tick has drained
 * focus to zero.
 */
package com.elneren.wukong.spell.form.ebonflow;

import com.elneren.wukong.boss.yintiger.YinTigerEntity;
import com.elneren.wukong.boss.yintiger.YinTigerLeavesEntity;
import com.elneren.wukong.entity.DivineLightEntity;
import com.elneren.wukong.spell.FormState;
import com.elneren.wukong.spell.form.FormHits;
import com.elneren.wukong.spell.form.FormLogic;
import com.elneren.wukong.spell.form.FormMoves;
import com.elneren.wukong.spell.form.FormRuntime;
import com.elneren.wukong.spell.form.GameForm;
import com.elneren.wukong.spell.form.RedTidesFireEntity;
import com.elneren.wukong.spell.form.group1.FormKit;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.CombatRules;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * The Ebon Flow form: a four-step onslaught closed by a somersault, a held charge released as a
 * cleave, a guard with a perfect-deflect window, and the Windwalker spell, which turns the form
 * swift (looping sweeps, the stormsurge dash and the gust roll) for as long as focus lasts.
 */
public final class EbonFlow implements FormMoves {

    // Guard pose keys owned here.
    public static final int GUARD = 40, GUARD_HIT = 41, WHIRL = 42, GUST = 43,
        HEAVY_HOLD = 44, GUARD_FLASH = 45;

    // Whirl hits on ticks 4/8/12/16.
    public static final int WHIRL_TICKS = 22;
    /**
     * Matches the tick at which tickGust finishes the roll.
     */
    public static final int GUST_TICKS = 10;

    // ---- Move ids ----
    public static final int ENTRANCE = 1, LIGHT = 2, CHARGE = 3, CLEAVE = 4, GUARDING = 5,
        GUARD_BROKEN = 6, DODGE = 7, WINDWALKER = 8, SWEEP = 9, STORMSURGE = 10, GUST_ROLL = 11;

    // ---- The onslaught ----
    // Four steps, then a somersault over the foe that lands with a shockwave.
    record Step(int action, int offset, int length, int link, Hit... hits) {}
    /**
     * In Step, link is the first tick at which a light press chains into the next step, and length
     * is the tick at which the step finishes if nothing chains. In Hit, at is the step tick when
     * the arc strikes, reach its radius, half its half-angle in degrees, multiplier the blow
     * passed through FormKit.game, and focus is added once per foe struck.
     */
    record Hit(int at, double reach, double half, float multiplier, float focus) {}

    /**
     * Example: pressing light at tick 9 or later of step 0 starts step 1 at once, while an earlier
     * press only queues and tickSteps chains it at tick 9. The last step strikes twice, at ticks 3
     * and 13, and each hit grants 20 focus per foe, so three foes give 60.
     */
    static final Step[] ONSLAUGHT = {
        new Step(3, 3, 15, 9, new Hit(7, 4.2, 55, 1.55f, 20)),
        new Step(3, 14, 15, 9, new Hit(7, 4.2, 55, 1.55f, 20)),
        new Step(3, 25, 16, 10, new Hit(7, 4.5, 95, 1.55f, 20)),
        new Step(10, 7, 22, 16, new Hit(3, 4.4, 50, 1.55f, 20),
            new Hit(13, 4.4, 50, 1.55f, 20)),
    };
    /**
     * Multiplier for the somersault's landing arc: 3.4 blocks, a 180-degree half-angle, struck
     * once on the landing tick.
     */
    public static final float SOMERSAULT = 3.1f;

    /**
     * Granted per foe caught by the landing, so two foes give 40.
     */
    public static final float SOMERSAULT_FOCUS = 20f;
    /**
     * The flight runs from tick 0 to FLIP_TICKS - 2 and lands on tick FLIP_TICKS - 1; from
     * FLIP_TICKS + 10 a light press or a queued light restarts the onslaught.
     */
    static final int FLIP_TICKS = YinTigerEntity.LENGTH[4]; // the soaring pose's length
    /**
     * Counted from the landing tick, so the flip finishes at FLIP_TICKS + 15 unless a queued light
     * restarts it first.
     */
    static final int FLIP_LAND_TICKS = 16;

    // ---- The swift sweeps ----
    // Looping steps while swift.
    static final Step[] SWEEPS = {
        new Step(19, 3, 10, 6, new Hit(4, 4.6, 85, 3.2f, 8)),
        new Step(19, 10, 10, 6, new Hit(4, 4.6, 85, 3.2f, 8)),
        new Step(3, 25, 14, 9, new Hit(6, 4.6, 95, 1.6f, 8),
            new Hit(9, 5.0, 70, 1.6f, 8)),
        new Step(9, 4, 14, 9, new Hit(4, 4.6, 95, 1.6f, 8),
            new Hit(7, 5.0, 70, 1.6f, 8)),
    };

    // ---- Cleave ----
    // The level is the count of full focus segments at release: a slam, and from level 1 up a
    // ground burst whose radius grows with the level.
    static final float[] CLEAVE_SLAM  = {1.4f, 1.4f, 2.0f, 4.0f};
    /**
     * These tables are indexed by the cleave level held in run.step, one entry each for levels 0
     * to 3. Level 0 has no burst, and tickCleave skips the burst when the level is 0.
     */
    static final float[] CLEAVE_BURST = {0f, 1.0f, 5.0f, 10.0f};
    /**
     * The burst's hit radius. It also sizes the ring (0.9 times the radius), the particle spread
     * (0.4 times) and the fire blast; at level 2 the ring is drawn at 2.88.
     */
    static final double[] BURST_RADIUS = {0, 2.2, 3.2, 4.4};
    /**
     * Added each tick the heavy key is held, but never past CHARGE_FOCUS_CAP; from empty, the 150
     * cap takes 100 ticks.
     */
    static final float CHARGE_FOCUS = 1.5f;
    public static final float CHARGE_FOCUS_CAP = 150f;
    /**
     * At this tick the charge releases even if the key is still held; the hold pose is also shown
     * for this many ticks.
     */
    static final int CHARGE_MAX = 200;
    /**
     * Spent as one twentieth per held tick, i.e. 0.1 might per tick.
     */
    public static final float CHARGE_MIGHT_PER_SECOND = 2.0f;

    // ---- Blow multipliers ----
    public static final float CHARGE_GUARD = 0.30f;
    /**
     * Blow for each of the four Windwalker slashes at ticks 4, 8, 12 and 16.
     */
    public static final float WHIRL_BLOW = 1.73f;
    /**
     * Blow for the single strike along the dash path on stormsurge tick 7.
     */
    public static final float STORMSURGE_BLOW = 6.4f;
    /**
     * Blow for the entrance's half-circle sweep on tick 5.
     */
    public static final float ENTRANCE_BLOW = 1.55f;

    // ---- Stormsurge ----
    // Called on a foe farther than STORM_FROM and within STORM_TO; the landing spot is chosen
    // once, at the start, and the flight follows it.
    static final double STORM_FROM = 4.5, STORM_TO = 14.0;

    // ---- Guard (6 ticks perfect) ----
    public static final int PERFECT_TICKS = 6;
    /**
     * BLOCK_FOCUS is added on an ordinary block, one that neither deflects nor breaks the guard.
     */
    public static final float BLOCK_FOCUS = 25f, PERFECT_FOCUS = 50f;
    /**
     * A met hit at or above this share of the form's max health breaks the guard; with 40 max
     * health, hits of 14 or more break it.
     */
    static final float GUARD_BREAK = 0.35f;
    /**
     * Share of a guard-breaking hit that still reaches the player, before armor and the form's
     * damage reduction: a 20 hit spills 10.
     */
    public static final float BROKEN_SHARE = 0.5f;
    /**
     * The guard stays up at least this many ticks of run.tick, even if the guard input is released
     * sooner.
     */
    static final int MIN_GUARD = 6;
    /**
     * Degrees on either side of the flat facing; meets compares the dot product against cos(75°),
     * about 0.259.
     */
    static final double GUARD_ANGLE = 75;
    /**
     * A source higher than player.m_20192_() plus this much, measured from the player's position,
     * counts as overhead and is not guarded.
     */
    static final double GUARD_ABOVE = 1.5;
    /**
     * After a swift move ends, might-free holding continues while swiftIdle is at most 6.
     */
    static final int HOLD_ON_TICKS = 6;

    // ---- Swiftness: focus is the duration ----
    public static final float SWIFT_DECAY = 0.6f, SWIFT_MIGHT = 8f;
    /**
     * LIGHT_COST is paid per onslaught step and per somersault, HEAVY_COST on a heavy press,
     * DODGE_COST only on a plain dodge (the gust roll is free), and SPELL_COST on calling
     * Windwalker. SWIFT_DECAY is the focus drained each swift tick.
     */
    static final float LIGHT_COST = 1.5f, HEAVY_COST = 3f, DODGE_COST = 2f, SPELL_COST = 10f;

    // ---- The Windwalker spell icon ----
    public static final ResourceLocation WINDWALKER_ICON =
        ResourceLocation.fromNamespaceAndPath("wukong", "textures/gui/spells/icons/form_windwalker.png");

    /**
     * Dust colours are RGB in 0..1 and the last argument is the scale. EMBER marks onslaught hits,
     * the charge, the cleave, blocks and strikes; LEAF marks swift movement; COLD marks a perfect
     * deflect.
     */
    private static final DustParticleOptions EMBER =
        new DustParticleOptions(new Vector3f(1.0f, 0.30f, 0.10f), 1.1f);
    private static final DustParticleOptions LEAF =
        new DustParticleOptions(new Vector3f(0.75f, 0.80f, 0.45f), 0.9f);
    private static final DustParticleOptions COLD =
        new DustParticleOptions(new Vector3f(0.92f, 0.97f, 1f), 1.0f);

    /**
     * Per-player data that FormRuntime does not hold; it is replaced wholesale on entrance.
     */
    static final class State {
        /**
         * Set on Windwalker slash tick 16 and cleared by swiftness once focus is at or below zero.
         */
        boolean swift;
        /**
         * guardSince is the world tick the guard began, which deflects measures the perfect window
         * from. guardBrokenUntil is the tick before which the guard cannot start again, set 20
         * ticks after a break.
         */
        long guardSince, guardBrokenUntil;
        /**
         * The charge level last pushed to the look; tick refreshes the look only when this
         * changes.
         */
        int levelShown;
        /** Ticks of swiftness spent outside a swift move; up to HOLD_ON_TICKS it holds on without might. */
        int swiftIdle = 1073741823;
    }
    /**
     * One entry per player UUID; a concurrent map keeps access from different threads consistent.
     */
    private static final Map<UUID, State> STATES = new ConcurrentHashMap<>();

    /**
     * Creates the entry on first use, so callers never receive null.
     */
    static State state(ServerPlayer player) {
        return STATES.computeIfAbsent(player.m_20148_(), id -> new State());
    }

    /**
     * A leftover swift flag reads false unless Ebon Flow is the player's current form.
     */
    public static boolean swift(ServerPlayer player) {
        return FormState.get(player) != null && FormState.get(player).form() == GameForm.EBON_FLOW
            && state(player).swift;
    }

    /**
     * Reads the move from FormLogic's runtime rather than from State, so it holds only while a
     * GUARDING move is actually running.
     */
    public static boolean guarding(ServerPlayer player) {
        FormState state = FormState.get(player);
        return state != null && state.form() == GameForm.EBON_FLOW
            && FormLogic.run(player).move == GUARDING;
    }

    // ---- Press handlers ----

    @Override
    public void entrance(ServerPlayer player, FormRuntime run) {
        // A fresh State drops any swiftness, guard timing and idle count left from before.
        STATES.put(player.m_20148_(), new State());
        ServerLevel level = player.m_284548_();
        YinTigerLeavesEntity.whirl(level, player.m_20182_(), 60);
        FormKit.sound(player, SoundEvents.f_144073_, 1.6f, 0.8f);
        // The entrance strikes on tick 5 and finishes on tick 14, but free already lets a new move
        // start from tick 10.
        run.startMove(ENTRANCE);
        run.aim = FormKit.flatLook(player);
        // FormLogic.show takes the pose action, offset, length and a yaw; NaN is passed where the
        // move fixes no direction, while moves with a chosen way pass yawOf(aim).
        FormLogic.show(player, 9, 3, 14, Float.NaN);
    }

    @Override
    public void light(ServerPlayer player, FormRuntime run) {
        // Swift presses go to the sweeps and stormsurge instead of the onslaught.
        State state = state(player);
        if (state.swift) {
            swiftLight(player, run);
            return;
        }
        // Within the onslaught, a press before the step's link only queues, and a press at or
        // after it chains at once. During the somersault (step equals ONSLAUGHT.length), a press
        // restarts from step 0 only from FLIP_TICKS + 10; earlier presses queue.
        if (run.move == LIGHT) {
            if (run.step < ONSLAUGHT.length) {
                // Example: on step 1 at tick 9 (link 9), step 2 starts; at tick 8 the press is
                // queued and tickSteps chains it next tick.
                if (run.tick >= ONSLAUGHT[run.step].link()) nextStep(player, run, run.step + 1);
                else run.lightQueued = true;
            } else if (run.step == ONSLAUGHT.length && run.tick >= FLIP_TICKS + 10) {
                startLight(player, run, 0);
            } else {
                run.lightQueued = true;
            }
            return;
        }
        // Presses during a charge or a cleave are dropped; any other busy move keeps one queued
        // press.
        if (free(run)) startLight(player, run, 0);
        else if (run.move != CHARGE && run.move != CLEAVE) run.lightQueued = true;
    }

    /** Advances the onslaught; past its last step comes the somersault. */
    private void nextStep(ServerPlayer player, FormRuntime run, int next) {
        // Past index 3, the somersault runs instead of a fifth step.
        if (next >= ONSLAUGHT.length) startSomersault(player, run);
        else startLight(player, run, next);
    }

    /**
     * The sound pitch rises 0.05 per step: 0.55, 0.60, 0.65, 0.70.
     */
    private void startLight(ServerPlayer player, FormRuntime run, int step) {
        Step move = ONSLAUGHT[step];
        run.startMove(LIGHT);
        run.step = step;
        run.aim = FormKit.flatLook(player);
        FormLogic.spendMight(player, LIGHT_COST);
        FormLogic.show(player, move.action(), move.offset(), move.link(), Float.NaN);
        FormKit.sound(player, SoundEvents.f_12317_, 0.7f, 0.55f + step * 0.05f);
    }

    /** The flip's landing spot is picked at take-off: short of a foe ahead, else 3 blocks out. */
    private void startSomersault(ServerPlayer player, FormRuntime run) {
        // The somersault stays under the LIGHT move id; step == ONSLAUGHT.length marks it, and
        // light, free, dodge and tickLight all test that pair.
        run.startMove(LIGHT);
        run.step = ONSLAUGHT.length;
        run.aim = FormKit.flatLook(player);
        run.from = player.m_20182_();
        // Land about 1.6 blocks short of the foe, between 0.5 and 4.5 blocks out.
        final LivingEntity foe = FormKit.foeAhead(player, run.aim, 6, 50);
        // Examples: a foe 5 blocks off gives 3.4; a foe 1 block off gives -0.6, raised to 0.5; a
        // foe 6 blocks off gives 4.4; no foe within 6 gives 3.0.
        double distance = foe == null ? 3.0
            : Math.min(4.5, Math.max(0.5, player.m_20270_(foe) - 1.6));
        // The target below is built from whatever distance clearAhead returns, not from the
        // clamped value.
        distance = FormKit.clearAhead(player, run.from, run.aim, distance);
        run.target = run.from.m_82549_(run.aim.m_82490_(distance));
        FormLogic.spendMight(player, LIGHT_COST);
        // The pose lasts FLIP_TICKS + 8 and is locked to the take-off yaw.
        FormLogic.show(player, 4, 0, FLIP_TICKS + 8, FormKit.yawOf(run.aim));
        FormKit.sound(player, SoundEvents.f_12317_, 1.4f, 0.5f);
    }

    private void swiftLight(ServerPlayer player, FormRuntime run) {
        // A far foe (edge beyond 4.5 blocks) calls the stormsurge; otherwise the sweeps.
        if (run.move == SWEEP) {
            // The modulo loops the sweeps: after step 3 the next press starts step 0.
            if (run.tick >= SWEEPS[run.step].link()) startSweep(player, run, (run.step + 1) % SWEEPS.length);
            else run.lightQueued = true;
            return;
        }
        if (!free(run)) {
            // Presses are dropped while calling Windwalker or dashing; other busy moves queue one.
            if (run.move == WINDWALKER || run.move == STORMSURGE) return;
            run.lightQueued = true;
            return;
        }
        Vec3 aim = FormKit.flatLook(player);
        LivingEntity far = FormKit.foeAhead(player, aim, STORM_TO, 40);
        // Distance to the edge is the centre distance minus half of m_20205_: a foe 6 blocks off
        // with 0.6 width gives 5.7 and triggers stormsurge, while one 5.5 off with width 3 gives
        // 4.0 and gets the sweeps.
        if (far != null && player.m_20270_(far) - far.m_20205_() * 0.5 > 4.5) {
            startStormsurge(player, run, far);
            return;
        }
        startSweep(player, run, 0);
    }

    /**
     * Unlike startLight, a sweep costs no might.
     */
    private void startSweep(ServerPlayer player, FormRuntime run, int step) {
        Step move = SWEEPS[step];
        run.startMove(SWEEP);
        run.step = step;
        run.aim = FormKit.flatLook(player);
        FormLogic.show(player, move.action(), move.offset(), move.link(), Float.NaN);
        FormKit.sound(player, SoundEvents.f_12230_, 0.8f, 1.4f);
    }

    private void startStormsurge(ServerPlayer player, FormRuntime run, LivingEntity foe) {
        run.startMove(STORMSURGE);
        Vec3 to = foe.m_20182_().m_82546_(player.m_20182_());
        // The horizontal offset is flattened and normalised so the dash stays level whatever the
        // height difference.
        Vec3 way = new Vec3(to.f_82479_, 0, to.f_82481_).m_82541_();
        run.aim = way;
        run.from = player.m_20182_();
        // The dash aims 2.5 blocks past the foe's horizontal distance, so it passes through them;
        // a foe 8 blocks off asks for 10.5.
        double dest = FormKit.clearAhead(player, run.from, way,
            new Vec3(to.f_82479_, 0, to.f_82481_).m_82553_() + 2.5);
        run.reach = dest;
        // The landing spot, chosen once, from this tick: the flight will not see the foe again.
        run.target = run.from.m_82549_(way.m_82490_(dest));
        ServerLevel level = player.m_284548_();
        YinTigerLeavesEntity.whirl(level, player.m_20182_(), 30);
        // The move id STORMSURGE doubles as the pose action here.
        FormLogic.show(player, STORMSURGE, 2, 14, FormKit.yawOf(way));
        FormKit.sound(player, SoundEvents.f_12230_, 1.4f, 0.7f);
        FormKit.sound(player, SoundEvents.f_12317_, 1.2f, 0.6f);
    }

    @Override
    public void heavyPress(ServerPlayer player, FormRuntime run) {
        // Refused while swift. Otherwise allowed when free, or mid-onslaught once the current step
        // has reached its link; the somersault does not qualify because its step is
        // ONSLAUGHT.length.
        if (state(player).swift || (!free(run) && !(run.move == LIGHT && run.step < ONSLAUGHT.length
            && run.tick >= ONSLAUGHT[run.step].link()))) return;
        run.startMove(CHARGE);
        // run.charge restarts from zero; tickCharge ramps it afterwards.
        run.charge = 0f;
        run.aim = FormKit.flatLook(player);
        FormLogic.spendMight(player, HEAVY_COST);
        // Held up to about ten seconds.
        FormLogic.show(player, 1, 0, 204, Float.NaN);
        FormKit.sound(player, SoundEvents.f_11874_, 0.9f, 0.6f);
    }

    /**
     * Release needs no handler: tickCharge reads run.heavyHeld each tick and cleaves once it goes
     * false.
     */
    @Override
    public void heavyRelease(ServerPlayer player, FormRuntime run) {}

    /** Releases the charge: the full focus segments become the cleave level, and all focus is spent. */
    private void cleave(ServerPlayer player, FormRuntime run) {
        // The level is read once, at release, and kept in run.step for tickCleave and chargeLevel.
        // Focus is emptied only when at least one segment is full, and might costs 2 per level, so
        // level 3 costs 6 and level 0 costs nothing.
        FormState state = FormState.get(player);
        int level = state == null ? 0 : state.form().fullSegments(state.focus());
        if (level > 0) FormLogic.addFocus(player, -1000f); // empties the focus
        run.startMove(CLEAVE);
        run.step = level;
        run.aim = FormKit.flatLook(player);
        FormLogic.spendMight(player, 2.0f * level);
        FormLogic.show(player, 2, 0, 22, FormKit.yawOf(run.aim));
        FormKit.sound(player, SoundEvents.f_12317_, 1.4f, 0.5f);
    }

    /** What a cleave at this level does to a foe caught by both slam and burst. */
    public static float cleaveMultiplier(int level) {
        // Level 3 gives 4.0 + 10.0 = 14.0; level 0 gives 1.4, the slam alone.
        return CLEAVE_SLAM[level] + CLEAVE_BURST[level];
    }

    @Override
    public void dodge(ServerPlayer player, FormRuntime run, float forward, float left) {
        State state = state(player);
        // A dodge is refused during the first 18 ticks of a cleave, all of Windwalker and
        // stormsurge, the first 7 ticks of a dodge or gust roll, and the somersault's flight.
        if ((run.move == CLEAVE && run.tick < 18) || run.move == WINDWALKER || run.move == STORMSURGE
            || ((run.move == DODGE || run.move == GUST_ROLL) && run.tick < 7)
            || (run.move == LIGHT && run.step == ONSLAUGHT.length && run.tick < FLIP_TICKS)) return;
        ServerLevel level = player.m_284548_();
        long now = level.m_46467_();
        // The pressed keys' world direction; with no keys held, straight back.
        Vec3 way = FormKit.keysWay(player, forward, left, FormKit.flatLook(player).m_82490_(-1));
        run.dodgedAt = now;
        if (state.swift) {
            // Swift: the gust roll carries the player along the chosen way, untouchable meanwhile.
            run.startMove(GUST_ROLL);
            run.aim = way;
            run.from = player.m_20182_();
            // The roll covers up to 6.5 blocks, whatever clearAhead returns for that way.
            run.reach = FormKit.clearAhead(player, run.from, way, 6.5);
            // The roll grants 10 untouchable ticks; the plain dodge below grants 7.
            run.untouchableUntil = now + 10;
            YinTigerLeavesEntity.whirl(level, player.m_20182_(), 40);
            FormLogic.show(player, GUST, 0, 8, FormKit.yawOf(way));
            FormKit.sound(player, SoundEvents.f_12230_, 1.4f, 0.9f);
            FormKit.sound(player, SoundEvents.f_144073_, 1.2f, 1.1f);
            return;
        }
        run.startMove(DODGE);
        run.aim = FormKit.flatLook(player);
        run.untouchableUntil = now + 7;
        FormLogic.spendMight(player, DODGE_COST);
        // A single push of 0.95 along the way with a 0.1 lift, unlike the roll, which tickGust
        // steers each tick.
        FormKit.push(player, way.m_82490_(0.95).m_82520_(0, 0.1, 0));
        FormLogic.show(player, 6, 0, 8, Float.NaN);
        level.m_8767_(ParticleTypes.f_123796_, player.m_20185_(), player.m_20186_() + 0.2, player.m_20189_(), 8, 0.5, 0.1, 0.5, 0.02);
        FormKit.sound(player, SoundEvents.f_12315_, 1.0f, 0.6f);
    }

    @Override
    public boolean spell(ServerPlayer player, FormRuntime run) {
        // Returns true on every path, including refusals. It is refused with no form, when already
        // swift, or while Windwalker is being called.
        FormState form = FormState.get(player);
        State state = state(player);
        if (form == null || state.swift || run.move == WINDWALKER) return true;
        if (!form.focusFull()) {
            // Without full focus the call is refused with a message.
            player.m_5661_(Component.m_237115_("message.wukong.ebon_flow.needs_focus")
                .m_130940_(ChatFormatting.GRAY), true);
            return true;
        }
        run.startMove(WINDWALKER);
        run.aim = FormKit.flatLook(player);
        ServerLevel level = player.m_284548_();
        run.untouchableUntil = level.m_46467_() + 10; // brief invulnerability while calling
        FormLogic.spendMight(player, SPELL_COST);
        // The whirl pose runs 20 ticks; tickWhirl finishes at 22.
        FormLogic.show(player, WHIRL, 0, 20, Float.NaN);
        YinTigerLeavesEntity.whirl(level, player.m_20182_(), 80);
        DivineLightEntity.burst(level, player.m_20182_().m_82520_(0, 0.2, 0),
            new Vec3(0, 1, 0), 4.6, 0xE8F2FF, 0.3f, 14);
        FormKit.sound(player, SoundEvents.f_12230_, 1.8f, 0.6f);
        FormKit.sound(player, SoundEvents.f_11886_, 0.6f, 1.6f);
        return true;
    }

    @Override
    public boolean hasSpell() {
        // Ebon Flow always offers its Windwalker spell.
        return true;
    }

    // ---- Ticking ----

    @Override
    public void tick(ServerPlayer player, FormRuntime run) {
        // Order matters: swiftness may clear the swift flag first, guard may then start or drop a
        // guard, the move switch advances whatever is running, and the look refresh reads the
        // final move.
        State state = state(player);
        ServerLevel level = player.m_284548_();
        long now = level.m_46467_();

        if (state.swift) swiftness(player, run, state);
        // Run before the switch so a guard started this tick is already GUARDING there; GUARDING
        // has no case and simply waits for guard to finish it.
        guard(player, run, state, now);

        switch (run.move) {
            case ENTRANCE -> {
                if (run.tick == 5) {
                    FormKit.swing(player, 0.6f);
                    FormKit.arc(player, run, run.aim, 3.6, 180, FormKit.game(ENTRANCE_BLOW));
                    windArc(player, run.aim, 170, 3.6, 1.4, true, false);
                }
                if (run.tick >= 14) finish(player, run);
            }
            case LIGHT -> tickLight(player, run);
            case CHARGE -> tickCharge(player, run, state);
            case CLEAVE -> tickCleave(player, run);
            // The broken pose lasts 18 ticks, while guardBrokenUntil blocks a new guard for 20.
            case GUARD_BROKEN -> { if (run.tick >= 18) finish(player, run); }
            case DODGE -> {
                if (run.tick >= 10) finish(player, run);
                else if (run.lightQueued && run.tick >= 6) {
                    run.lightQueued = false;
                    light(player, run);
                }
            }
            case WINDWALKER -> tickWhirl(player, run, state);
            case SWEEP -> tickSteps(player, run, SWEEPS, true);
            case STORMSURGE -> tickStormsurge(player, run);
            case GUST_ROLL -> tickGust(player, run);
            default -> {}
        }

        // The look follows the charge level while charging or cleaving.
        int shown = (run.move == CHARGE || run.move == CLEAVE) ? chargeLevel(player, run) : 0;
        if (shown != state.levelShown) {
            state.levelShown = shown;
            FormKit.refreshLook(player);
        }
    }

    private void tickLight(ServerPlayer player, FormRuntime run) {
        if (run.step < ONSLAUGHT.length) { tickSteps(player, run, ONSLAUGHT, false); return; }
        ServerLevel level = player.m_284548_();
        // The somersault: an arc carrying the player from take-off to the landing spot.
        if (run.tick < FLIP_TICKS - 1) {
            // Phase runs (tick + 1) / (FLIP_TICKS - 1) and reaches 1 on the last flight tick; the
            // 8p(1-p) lift peaks at 2 blocks at p = 0.5. The push is the gap between that arc
            // point and the player's actual position.
            float phase = Math.min(1f, (run.tick + 1f) / (FLIP_TICKS - 1));
            Vec3 at = run.from.m_165921_(run.target, phase).m_82520_(0, 8.0 * phase * (1.0 - phase), 0);
            FormKit.push(player, at.m_82546_(player.m_20182_()));
            if (run.tick % 2 == 0) {
                level.m_8767_(ParticleTypes.f_123796_, player.m_20185_(), player.m_20186_() + 1, player.m_20189_(), 2, 0.3, 0.3, 0.3, 0.01);
            }
            return;
        }
        if (run.tick == FLIP_TICKS - 1) {
            // The landing: a wide arc hit and the shockwave.
            FormKit.stop(player);
            // run.struck is emptied before each strike in this form, so a new strike starts from
            // an empty set.
            run.struck.clear();
            Vec3 spot = player.m_20182_().m_82549_(run.aim.m_82490_(1.6));
            int got = FormHits.arc(player, run, run.aim, 3.4, 180, FormKit.game(SOMERSAULT),
                victim -> { });
            // Focus is granted per foe struck, as with the step hits.
            if (got > 0) FormLogic.addFocus(player, SOMERSAULT_FOCUS * got);
            level.m_8767_(groundOf(level, spot), spot.f_82479_, spot.f_82480_ + 0.3, spot.f_82481_, 14, 0.8, 0.2, 0.8, 0.12);
            level.m_8767_(ParticleTypes.f_123796_, spot.f_82479_, spot.f_82480_ + 0.2, spot.f_82481_, 24, 1.2, 0.1, 1.2, 0.05);
            level.m_8767_(EMBER, spot.f_82479_, spot.f_82480_ + 0.3, spot.f_82481_, 14, 0.8, 0.2, 0.8, 0.00);
            DivineLightEntity.burst(level, spot.m_82520_(0, 0.15, 0), new Vec3(0, 1, 0), 3.0, 0xE8F2FF, 0.25f, 9);
            FormKit.sound(player, SoundEvents.f_11668_, 1.0f, 0.5f);
            FormKit.sound(player, SoundEvents.f_11913_, 0.6f, 1.2f);
            FormLogic.show(player, 5, 0, 10, FormKit.yawOf(run.aim));
        }
        // A queued light restarts the onslaught once the landing has settled.
        if (run.tick >= FLIP_TICKS + 10 && run.lightQueued) {
            run.lightQueued = false;
            startLight(player, run, 0);
            return;
        }
        if (run.tick >= (FLIP_TICKS - 1) + FLIP_LAND_TICKS) finish(player, run);
    }

    /** Shared by the onslaught and the sweeps: a short step forward before each hit, then the
     * arc strike, its focus and its wind trail; a queued light chains into the next step. */
    private void tickSteps(ServerPlayer player, FormRuntime run, Step[] moves, boolean windForeground) {
        // run.step must index the given table; the onslaught path only calls this while step is
        // below ONSLAUGHT.length.
        Step move = moves[run.step];
        Vec3 facing = FormKit.flatLook(player);
        ServerLevel level = player.m_284548_();
        for (Hit hit : move.hits()) {
            // In the two ticks before each hit the player lunges forward, but only with no foe
            // within 2.2 blocks. The lunge keeps the current vertical speed, and sweeps push
            // harder (0.35 against 0.22).
            if (run.tick >= hit.at() - 2 && run.tick < hit.at()
                && FormKit.foeAhead(player, facing, 2.2, 40) == null) {
                FormKit.push(player, facing.m_82490_(windForeground ? 0.35 : 0.22).m_82520_(0, player.m_20184_().f_82480_, 0));
            }
            if (run.tick == hit.at()) {
                run.struck.clear();
                FormKit.swing(player, windForeground ? 0.9f : 0.55f);
                int got = FormKit.arc(player, run, facing, hit.reach(), hit.half(), FormKit.game(hit.multiplier()));
                if (got > 0) FormLogic.addFocus(player, hit.focus() * got);
                // The wind trail alternates sides: even steps sweep from the right and odd steps
                // from the left.
                boolean right = run.step % 2 == 0;
                windArc(player, facing, hit.half(), hit.reach(), 1.5, right, windForeground);
                // Embers only on the onslaught steps.
                if (!windForeground) {
                    level.m_8767_(EMBER, player.m_20185_() + facing.f_82479_ * 2.4, player.m_20186_() + 1.2,
                        player.m_20189_() + facing.f_82481_ * 2.4, 6, 0.8, 0.4, 0.8, 0.00);
                }
            }
        }
        // Chaining wins over finishing: the sweeps wrap to step 0 after step 3, while the
        // onslaught goes to its next step or, after step 3, to the somersault.
        if (run.tick >= move.link() && run.lightQueued) {
            run.lightQueued = false;
            if (windForeground) startSweep(player, run, (run.step + 1) % moves.length);
            else nextStep(player, run, run.step + 1);
            return;
        }
        // Example: onslaught step 0 links at 9 and ends at 15, so a press queued by tick 15 still
        // chains.
        if (run.tick >= move.length()) finish(player, run);
    }

    private void tickStormsurge(ServerPlayer player, FormRuntime run) {
        ServerLevel level = player.m_284548_();
        // Flight covers ticks 1 to 6 at fraction tick/6, so tick 3 is halfway. The small -0.05
        // pull keeps the player near the ground.
        if (run.tick >= 1 && run.tick <= 6) {
            // Carried to the chosen landing spot.
            Vec3 at = run.from.m_165921_(run.target, run.tick / 6.0);
            FormKit.push(player, at.m_82546_(player.m_20182_()).m_82520_(0, -0.05, 0));
            level.m_8767_(ParticleTypes.f_123796_, player.m_20185_(), player.m_20186_() + 0.8, player.m_20189_(), 4, 0.3, 0.4, 0.3, 0.02);
            level.m_8767_(LEAF, player.m_20185_(), player.m_20186_() + 1.2, player.m_20189_(), 4, 0.5, 0.6, 0.5, 0.00);
        }
        // A single strike along the segment from take-off to landing, 0.9 up, radius 1.6, so every
        // foe passed is hit once.
        if (run.tick == 7) {
            // Everything along the dash path is struck at once.
            FormKit.stop(player);
            run.struck.clear();
            Vec3 left = run.from.m_82520_(0, 0.9, 0), right = run.target.m_82520_(0, 0.9, 0);
            FormKit.along(player, run, left, right, 1.6, FormKit.game(STORMSURGE_BLOW));
            DivineLightEntity.beam(level, run.from.m_82520_(0, 1.3, 0), run.target.m_82520_(0, 1.3, 0),
                0xE8F2FF, 0.35f, 6);
            windArc(player, run.aim, 70, 4.6, 1.4, true, true);
            YinTigerLeavesEntity.whirl(level, player.m_20182_(), 30);
            FormKit.sound(player, SoundEvents.f_12316_, 1.4f, 0.6f);
            FormKit.sound(player, SoundEvents.f_12230_, 1.2f, 1.2f);
        }
        // The move ends on tick 16; no dodge or new move may cut in, since free has no stormsurge
        // clause.
        if (run.tick >= 16) finish(player, run);
    }

    private void tickCharge(ServerPlayer player, FormRuntime run, State state) {
        // The player is held still for the whole charge.
        FormKit.stop(player);
        ServerLevel level = player.m_284548_();
        // While held, focus fills up to the cap and might drains.
        if (run.heavyHeld) {
            // Example: at 149 focus the gap is 1, so only 1.0 is added instead of 1.5.
            float gap = CHARGE_FOCUS_CAP - FormKit.focus(player);
            if (gap > 0) FormLogic.addFocus(player, Math.min(CHARGE_FOCUS, gap));
            FormLogic.spendMight(player, CHARGE_MIGHT_PER_SECOND / 20f);
        }
        // run.charge ramps linearly to 1 over 20 ticks; tick 10 gives 0.5.
        run.charge = Math.min(1f, run.tick / 20f);
        // Held past the wind-up, the pose switches to the hold.
        if (run.tick == 24 && run.heavyHeld) {
            FormLogic.show(player, HEAVY_HOLD, 0, CHARGE_MAX, Float.NaN);
        }
        // Embers gather at the staff tip, more with each level.
        if (run.tick % 3 == 0) {
            Vec3 blade = player.m_20182_().m_82520_(0, 2.6, 0).m_82549_(run.aim.m_82490_(-0.6));
            // The ember count is 2 + 2 × level, so level 3 puffs 8 every third tick.
            level.m_8767_(EMBER, blade.f_82479_, blade.f_82480_, blade.f_82481_, 2 + chargeLevel(player, run) * 2, 0.3, 0.8, 0.3, 0.00);
        }
        // A tap still charges at least 3 ticks before cleaving; holding to CHARGE_MAX forces the
        // release.
        if ((!run.heavyHeld && run.tick >= 3) || run.tick >= CHARGE_MAX) cleave(player, run);
    }

    /** The cleave level, 0..3: the one fixed at release while cleaving, else the full focus segments. */
    static int chargeLevel(ServerPlayer player, FormRuntime run) {
        // While cleaving, the level frozen at release is used, so emptying focus does not drop the
        // shown level.
        if (run.move == CLEAVE) return run.step;
        FormState state = FormState.get(player);
        return state == null ? 0 : state.form().fullSegments(state.focus());
    }

    private void tickCleave(ServerPlayer player, FormRuntime run) {
        ServerLevel level = player.m_284548_();
        FormKit.stop(player);
        // The level comes from run.step, set by cleave.
        int lvl = run.step;
        // Tick 3 strikes the slam along 4.8 blocks from 1.0 up, then fixes run.target as the burst
        // spot for ticks 4 to 13.
        if (run.tick == 3) {
            // The slam strikes along the blade's line.
            run.struck.clear();
            Vec3 a = player.m_20182_().m_82520_(0, 1.0, 0);
            FormKit.along(player, run, a, a.m_82549_(run.aim.m_82490_(4.8)), 1.6, FormKit.game(CLEAVE_SLAM[lvl]));
            // The burst spot is the ground where the blade lands, if there is any.
            Vec3 spot = player.m_20182_().m_82549_(run.aim.m_82490_(3.4));
            Vec3 floor = FormKit.groundAt(level, spot);
            // Without ground found under the spot, the burst happens at the airborne spot itself.
            run.target = floor != null ? floor : spot;
            level.m_8767_(ParticleTypes.f_123796_, run.target.f_82479_, run.target.f_82480_ + 0.2, run.target.f_82481_,
                14, 0.8, 0.1, 0.8, 0.04);
            level.m_8767_(ParticleTypes.f_123797_, run.target.f_82479_, run.target.f_82480_ + 0.3, run.target.f_82481_,
                10, 0.6, 0.2, 0.6, 0.2);
            if (lvl > 0) {
                // A charged cleave: a beam down onto the spot and a ring around it.
                DivineLightEntity.beam(level, run.target.m_82520_(0, 3.0, 0), run.target, 0xFF8A1C, 0.18f, 5);
                DivineLightEntity.ring(level, run.target.m_82520_(0, 0.1, 0), new Vec3(0, 1, 0),
                    BURST_RADIUS[lvl] * 0.9, 0xFF8A1C, 0.12f, 10);
            }
            FormKit.sound(player, SoundEvents.f_11668_, 1.0f, 0.5f);
            FormKit.sound(player, SoundEvents.f_12316_, 1.6f, 0.6f);
        }
        // The charge gathers at the strike spot before it bursts.
        if (lvl > 0 && run.tick > 3 && run.tick < 13) {
            level.m_8767_(ParticleTypes.f_123744_, run.target.f_82479_, run.target.f_82480_ + 0.1, run.target.f_82481_,
                2 + lvl, 0.5 * lvl, 0.05, 0.5 * lvl, 0.01);
            level.m_8767_(EMBER, run.target.f_82479_, run.target.f_82480_ + 0.2, run.target.f_82481_,
                2 + lvl, 0.5 * lvl, 0.1, 0.5 * lvl, 0.00);
        }
        // One burst, its radius and strength set by the level.
        if (lvl > 0 && run.tick == 13) {
            run.struck.clear();
            double radius = BURST_RADIUS[lvl];
            Vec3 at = run.target;
            burst(player, run, at, radius, FormKit.game(CLEAVE_BURST[lvl]));
            DivineLightEntity.burst(level, at.m_82520_(0, 0.3, 0), new Vec3(0, 1, 0), radius + 0.6, 0xFF8A1C, 0.4f, 10);
            level.m_8767_(groundOf(level, at), at.f_82479_, at.f_82480_ + 0.3, at.f_82481_, 18 * lvl, radius * 0.4, 0.3, radius * 0.4, 0.18);
            level.m_8767_(ParticleTypes.f_123796_, at.f_82479_, at.f_82480_ + 0.2, at.f_82481_, 10 * lvl, radius * 0.4, 0.1, radius * 0.4, 0.04);
            // A fire blast sized to the burst.
            RedTidesFireEntity.blast(player, at.m_82520_(0, 0.05, 0), (float) radius);
            level.m_8767_(ParticleTypes.f_123744_, at.f_82479_, at.f_82480_ + 0.4, at.f_82481_,
                20 * lvl, radius * 0.4, 0.5, radius * 0.4, 0.12);
            level.m_8767_(ParticleTypes.f_123756_, at.f_82479_, at.f_82480_ + 0.4, at.f_82481_,
                3 * lvl, radius * 0.3, 0.2, radius * 0.3, 0.00);
            FormKit.sound(player, SoundEvents.f_11913_, 1.0f + 0.3f * lvl, 0.9f);
            FormKit.sound(player, SoundEvents.f_11705_, 1.2f, 0.5f);
        }
        // The cleave ends on tick 22, though free and dodge let the player act from tick 18.
        if (run.tick >= 22) finish(player, run);
    }

    /** Block particles for the ground under a spot: the block below if it has a collision shape, else a fallback block. */
    private static BlockParticleOption groundOf(ServerLevel level, Vec3 at) {
        // Looks half a block below the spot, at the block the spot stands on.
        BlockPos under = BlockPos.m_274561_(at.f_82479_, at.f_82480_ - 0.5, at.f_82481_);
        BlockState state = level.m_8055_(under);
        // An air block, or one whose collision shape is empty, falls back to the fixed block so
        // the particles always have a block to show.
        if (state.m_60795_() || state.m_60812_(level, under).m_83281_()) state = Blocks.f_50440_.m_49966_();
        return new BlockParticleOption(ParticleTypes.f_123794_, state);
    }

    private static int burst(ServerPlayer player, FormRuntime run, Vec3 at, double radius, float multiplier) {
        // One point, 0.5 above the spot, is passed as both ends of FormHits.along with the burst
        // radius; the callback does nothing.
        return FormHits.along(player, run, at.m_82520_(0, 0.5, 0), at.m_82520_(0, 0.5, 0), radius, multiplier, victim -> { });
    }

    /** The gust roll: carried along its way over six ticks, ending in a whirl of leaves. */
    private void tickGust(ServerPlayer player, FormRuntime run) {
        ServerLevel level = player.m_284548_();
        if (run.tick < 6) {
            // Tick t places the player at (t + 1)/6 of the reach: with 6.5 reach, tick 0 moves
            // 1.08 blocks and tick 5 reaches 6.5.
            Vec3 to = run.from.m_82549_(run.aim.m_82490_(run.reach * (run.tick + 1) / 6.0));
            FormKit.push(player, to.m_82546_(player.m_20182_()).m_82520_(0, -0.05, 0));
            level.m_8767_(ParticleTypes.f_123796_, player.m_20185_(), player.m_20186_() + 0.9, player.m_20189_(), 8, 0.4, 0.7, 0.4, 0.02);
            level.m_8767_(LEAF, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 4, 0.6, 0.8, 0.6, 0.00);
        }
        if (run.tick == 6) {
            FormKit.stop(player);
            YinTigerLeavesEntity.whirl(level, player.m_20182_(), 30);
        }
        // The roll ends on tick 10; from tick 7, when free opens, a queued light is replayed.
        if (run.tick >= 10) finish(player, run);
        else if (run.lightQueued && run.tick >= 7) {
            run.lightQueued = false;
            light(player, run);
        }
    }

    private void tickWhirl(ServerPlayer player, FormRuntime run, State state) {
        FormKit.stop(player);
        ServerLevel level = player.m_284548_();
        // The whirlwind spins in place, slashing around.
        if (run.tick == 4 || run.tick == 8 || run.tick == 12 || run.tick == 16) {
            run.struck.clear();
            FormKit.swing(player, 0.8f);
            FormKit.arc(player, run, run.aim, 4.2, 180, FormKit.game(WHIRL_BLOW));
            // The light arc's start turns 22.5 degrees per tick past the yaw (90 at tick 4, 360 at
            // tick 16) and rises 0.03 blocks per tick.
            Vec3 ring = Vec3.m_82498_(0, player.m_146908_() + run.tick * 22.5f);
            DivineLightEntity.arc(level, player.m_20182_().m_82520_(0, 1.2 + run.tick * 0.03, 0),
                new Vec3(0, 1, 0), ring, Math.PI * 2, 4.0, 0.6f, 0xFF8A1C, 8);
            level.m_8767_(LEAF, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 16, 2.0, 0.8, 2.0, 0.00);
        }
        if (run.tick == 16) {
            // On the last slash the form turns swift with full focus.
            state.swift = true;
            FormLogic.addFocus(player, 1000f);
            FormKit.refreshLook(player);
            FormKit.sound(player, SoundEvents.f_12230_, 1.6f, 1.3f);
        }
        if (run.tick >= 22) finish(player, run);
    }

    private void swiftness(ServerPlayer player, FormRuntime run, State state) {
        // Each tick swift drains focus and might; the idle count resets during a swift move.
        if (run.move == WINDWALKER) return;
        // A swift move resets the idle count; any other tick adds one, capped so the count cannot
        // overflow.
        state.swiftIdle = (run.move == GUST_ROLL || run.move == STORMSURGE || run.move == SWEEP) ? 0
            : Math.min(1073741823, state.swiftIdle + 1);
        // The drain runs each tick: 0.6 focus and 0.3375 might, i.e. 12 focus and 6.75 might per
        // second at twenty ticks a second, so the focus held decides how long swiftness lasts.
        FormLogic.addFocus(player, -SWIFT_DECAY);
        FormLogic.spendMight(player, 0.3375f);
        ServerLevel level = player.m_284548_();
        // Every third tick, two motes circle at 1.1 blocks on opposite sides, their angle
        // advancing 0.6 rad per tick and their height stepping 0.12 over a 12-tick cycle, from 0.4
        // to 1.72.
        if (player.f_19797_ % 3 == 0) {
            double a = player.f_19797_ * 0.6;
            for (int i = 0; i < 2; i++) {
                double ba = a + i * Math.PI;
                level.m_8767_(ParticleTypes.f_123796_, player.m_20185_() + Math.cos(ba) * 1.1,
                    player.m_20186_() + 0.4 + (player.f_19797_ % 12) * 0.12, player.m_20189_() + Math.sin(ba) * 1.1, 1, 0.05, 0.05, 0.05, 0.01);
            }
            level.m_8767_(LEAF, player.m_20185_(), player.m_20186_() + 1.4, player.m_20189_(), 1, 0.8, 0.8, 0.8, 0.00);
        }
        // At zero focus the form drops back to its plain moves and the look is refreshed.
        if (FormKit.focus(player) <= 0) {
            state.swift = false;
            FormKit.refreshLook(player);
            FormKit.sound(player, SoundEvents.f_12230_, 0.8f, 0.6f);
        }
    }

    private void guard(ServerPlayer player, FormRuntime run, State state, long now) {
        // The guard input is read from player.m_6144_() each tick; no press handler exists for it.
        boolean want = player.m_6144_();
        if (run.move == GUARDING) {
            // Released after the minimum guard time, or dropped on turning swift.
            if ((!want && run.tick >= MIN_GUARD) || state.swift) finish(player, run);
            return;
        }
        // A guard needs the input held, no swiftness, the break cooldown past, and a free move;
        // dodges and gust rolls are excluded even in their late window, where free would allow
        // them.
        if (want && !state.swift && now >= state.guardBrokenUntil && free(run)
            && run.move != DODGE && run.move != GUST_ROLL) {
            run.startMove(GUARDING);
            run.aim = FormKit.flatLook(player);
            // Anchors the six-tick perfect window that deflects checks.
            state.guardSince = now;
            FormLogic.show(player, GUARD, 0, 0, Float.NaN);
            FormKit.sound(player, SoundEvents.f_11677_, 1.0f, 0.6f);
        }
    }

    /** Whether the guard meets this hit: its source must be in front, within GUARD_ANGLE of the
     * facing and not too far overhead; a low hit with no direct entity is not met. */
    static boolean meets(ServerPlayer player, DamageSource source) {
        // Not guarding, or a source with the checked DamageTypeTags tag, is never met.
        if (!guarding(player) || source.m_269533_(DamageTypeTags.f_268738_)) return false;
        Vec3 from = source.m_7270_();
        // Without a source position no direction can be judged, so the hit is not met.
        if (from == null) return false;
        Vec3 toward = from.m_82546_(player.m_20182_());
        if (toward.f_82480_ > player.m_20192_() + GUARD_ABOVE) return false; // overhead is not guarded
        // A hit with no direct entity from at or below 0.5 above the player's position is not met.
        if (source.m_7640_() == null && toward.f_82480_ <= 0.5) return false;
        Vec3 flat = new Vec3(toward.f_82479_, 0, toward.f_82481_);
        if (flat.m_82556_() < 1.0e-4) return true; // point-blank has no bearing: counts as met
        // Example: a source straight to the side gives a dot of 0, under 0.259, so it is not met;
        // one 60 degrees off gives 0.5 and is met.
        return flat.m_82541_().m_82526_(FormKit.flatLook(player)) >= Math.cos(Math.toRadians(GUARD_ANGLE));
    }

    /**
     * A met hit within PERFECT_TICKS of guardSince is deflected: with a guard begun at tick 100,
     * hits through tick 106 deflect.
     */
    public static boolean deflects(ServerPlayer player, DamageSource source) {
        if (!meets(player, source)) return false;
        State state = state(player);
        long now = player.m_9236_().m_46467_();
        if (now - state.guardSince > PERFECT_TICKS) return false;
        // The deflect grants a literal 75 focus.
        FormLogic.addFocus(player, 75f);
        clang(player, true);
        FormLogic.show(player, GUARD_FLASH, 0, 0, Float.NaN);
        // Resetting the move tick restarts the MIN_GUARD count, so the guard stays up at least 6
        // more ticks.
        FormLogic.run(player).tick = 0;
        // The attacker is knocked back away from the player.
        if (source.m_7639_() instanceof LivingEntity foe && foe != player) {
            Vec3 away = foe.m_20182_().m_82546_(player.m_20182_());
            if (away.m_165925_() > 1.0e-4) {
                away = away.m_82542_(1, 0, 1).m_82541_();
                foe.m_147240_(0.6, -away.f_82479_, -away.f_82481_);
            }
        }
        // Moving guardSince back makes now - guardSince equal PERFECT_TICKS + 1, which closes the
        // window; a second hit, even in the same tick, falls to blocks.
        state.guardSince = now - PERFECT_TICKS - 1; // one perfect deflect per guard window
        return true;
    }

    /**
     * Returns true for every met hit while a form state exists, both when the guard holds and when
     * it breaks; on a break, the spilled share is applied here through FormLogic.hurtForm.
     */
    public static boolean blocks(ServerPlayer player, DamageSource source, float amount) {
        if (!meets(player, source)) return false;
        FormState state = FormState.get(player);
        if (state == null) return false;
        State stateEbon = state(player);
        FormRuntime run = FormLogic.run(player);
        // Sources for which m_7986_() is true are rescaled by difficulty first: on EASY, 10
        // becomes min(6, 10) = 6 and 1 stays 1; on HARD, 10 becomes 15; on PEACEFUL, 0.
        if (source.m_7986_()) {
            amount = switch (player.m_9236_().m_46791_()) {
                case PEACEFUL -> 0f;
                case EASY -> Math.min(amount / 2f + 1f, amount);
                case HARD -> amount * 1.5f;
                default -> amount;
            };
        }
        float spill = 0;
        if (amount >= state.maxHealth() * GUARD_BREAK) {
            long now = player.m_9236_().m_46467_();
            // The break blocks a new guard for 20 ticks, two more than the broken pose lasts.
            stateEbon.guardBrokenUntil = now + 20;
            run.startMove(GUARD_BROKEN);
            Vec3 back = FormKit.flatLook(player).m_82490_(-0.7);
            FormKit.push(player, back.m_82520_(0, 0.1, 0));
            FormLogic.show(player, 20, 0, 16, Float.NaN);
            FormKit.sound(player, SoundEvents.f_12347_, 1.2f, 0.6f);
            // Only a breaking hit spills damage; a held block lets none through.
            spill = amount * BROKEN_SHARE;
        } else {
            FormLogic.addFocus(player, BLOCK_FOCUS);
            clang(player, false);
            FormLogic.show(player, GUARD_HIT, 0, 0, Float.NaN);
            // A held block resets run.tick, so MIN_GUARD counts again from this hit.
            run.tick = 0;
        }
        if (spill > 0) {
            // Unless the source has the checked tag, the spill goes through CombatRules with the
            // player's armor and the attribute read here; the form's damageReduction then applies,
            // so 10 with 0.2 reduction gives 8 from whatever armor left.
            if (!source.m_269533_(DamageTypeTags.f_268490_)) {
                spill = CombatRules.m_19272_(spill, player.m_21230_(),
                    (float) player.m_21133_(Attributes.f_22285_));
            }
            FormLogic.hurtForm(player, spill * (1f - state.form().damageReduction()));
        }
        return true;
    }

    private static void clang(ServerPlayer player, boolean perfect) {
        ServerLevel level = player.m_284548_();
        // The effects appear 1.5 up and 1.1 ahead of the player, where the staff meets the blow.
        Vec3 at = player.m_20182_().m_82520_(0, 1.5, 0).m_82549_(FormKit.flatLook(player).m_82490_(1.1));
        level.m_8767_(ParticleTypes.f_123797_, at.f_82479_, at.f_82480_, at.f_82481_, perfect ? 24 : 12, 0.3, 0.5, 0.3, 0.4);
        if (perfect) {
            level.m_8767_(COLD, at.f_82479_, at.f_82480_, at.f_82481_, 16, 0.5, 0.5, 0.5, 0.0);
            level.m_8767_(ParticleTypes.f_123810_, at.f_82479_, at.f_82480_, at.f_82481_, 6, 0.3, 0.3, 0.3, 0.05);
            DivineLightEntity.star(level, at, FormKit.flatLook(player), 1.4, 0xE4F0FF, 6);
        } else {
            level.m_8767_(EMBER, at.f_82479_, at.f_82480_, at.f_82481_, 6, 0.3, 0.5, 0.3, 0.0);
        }
        FormKit.sound(player, SoundEvents.f_11668_, perfect ? 0.9f : 0.6f, perfect ? 1.6f : 1.2f);
        FormKit.sound(player, SoundEvents.f_12346_, 1.0f, perfect ? 1.3f : 0.8f);
    }

    // ---- The press-hold rule ----

    @Override
    public boolean holdsOnWithoutMight(ServerPlayer player, FormRuntime run) {
        // Example: two ticks after a sweep ends swiftIdle is 2, so holding continues; at 7 it
        // stops.
        State state = state(player);
        if (!state.swift || FormKit.focus(player) <= 0) return false;
        // Swift moves always hold on.
        if (run.move == GUST_ROLL || run.move == STORMSURGE || run.move == SWEEP) return true;
        // Otherwise only for a few idle ticks after one.
        return state.swiftIdle <= HOLD_ON_TICKS;
    }

    /**
     * GUARDING lifts the cap to Float.MAX_VALUE; every other move caps at segmentEnd(1) of Ebon
     * Flow.
     */
    @Override
    public float ringFocusCap(ServerPlayer player, FormRuntime run) {
        // Uncapped while guarding; otherwise capped at the end of the first segment.
        return run.move == GUARDING ? Float.MAX_VALUE : GameForm.EBON_FLOW.segmentEnd(1);
    }

    /**
     * left is the facing turned a quarter turn in the flat plane, and the start direction is the
     * facing turned half the angle toward the chosen side. The sweep covers twice the half-angle,
     * with the half capped at 175 degrees; with a 90-degree half, the start is the pure side
     * vector and the sweep is a half circle. Flipping the normal for the left side reverses the
     * sweep's turning sense.
     */
    private static void windArc(ServerPlayer player, Vec3 facing, double halfAngle, double reach, double height,
        boolean fromRight, boolean swift) {
        Vec3 left = new Vec3(facing.f_82481_, 0, -facing.f_82479_);
        double half = Math.toRadians(Math.min(175.0, halfAngle));
        Vec3 start = facing.m_82490_(Math.cos(half)).m_82549_((fromRight ? left.m_82548_() : left).m_82490_(Math.sin(half)));
        Vec3 normal = new Vec3(0, fromRight ? 1 : -1, 0).m_82549_(left.m_82490_(fromRight ? 0.15 : -0.15));
        ServerLevel level = player.m_284548_();
        DivineLightEntity.arc(level, player.m_20182_().m_82520_(0, height, 0), normal, start, 2.0 * half, reach * 0.92,
            swift ? 0.85f : 0.6f, swift ? 0xFF8A1C : 0xE8F2FF, 8);
        if (!swift) {
            // A thinner inner trail under the plain arc.
            DivineLightEntity.arc(level, player.m_20182_().m_82520_(0, height + 0.1, 0), normal, start, 2.0 * half,
                reach * 0.8, 0.35f, 0xFF8A1C, 7);
        }
    }

    /** Whether a new move may start now: idle, guarding, or in the late part of a move. */
    private static boolean free(FormRuntime run) {
        // The late windows match the replay points used elsewhere: dodge from tick 6, gust roll
        // from 7, cleave from 18, entrance from 10, and the somersault from FLIP_TICKS + 10.
        return run.move == 0 || run.move == GUARDING || (run.move == DODGE && run.tick >= 6)
            || (run.move == GUST_ROLL && run.tick >= 7) || (run.move == CLEAVE && run.tick >= 18)
            || (run.move == ENTRANCE && run.tick >= 10)
            || (run.move == LIGHT && run.step == ONSLAUGHT.length && run.tick >= FLIP_TICKS + 10);
    }

    /**
     * Stops the runtime's move and shows the neutral pose, action 0.
     */
    private static void finish(ServerPlayer player, FormRuntime run) {
        run.stop();
        FormLogic.show(player, 0, 0, 0, Float.NaN);
    }

    @Override
    public void onStrike(ServerPlayer player, FormRuntime run, LivingEntity victim, boolean focusFull) {
        ServerLevel level = player.m_284548_();
        level.m_8767_(EMBER, victim.m_20185_(), victim.m_20227_(0.6), victim.m_20189_(), 6, 0.25, 0.35, 0.25, 0.0);
        boolean swift = state(player).swift;
        // Swift hits, and onslaught hits at full focus, knock the victim back.
        if (swift || (focusFull && run.move == LIGHT)) {
            Vec3 away = victim.m_20182_().m_82546_(player.m_20182_());
            if (away.m_165925_() > 1.0e-4) {
                away = away.m_82542_(1, 0, 1).m_82541_();
                victim.m_147240_(swift ? 0.5 : 0.7, -away.f_82479_, -away.f_82481_);
            }
        }
        if (swift) {
            level.m_8767_(ParticleTypes.f_123796_, victim.m_20185_(), victim.m_20227_(0.6), victim.m_20189_(), 4, 0.3, 0.3, 0.3, 0.05);
        }
    }

    @Override
    public int hintKey(int pair) {
        return switch (pair) {
            case 0 -> 0;
            case 1 -> 1;
            case 2 -> 3;
            default -> 4;
        };
    }

    // ---- Look ----

    @Override
    public int lookFlags(ServerPlayer player, FormRuntime run) {
        // Bit value 8 marks swift, 16 guarding, and bits 5 and 6 hold the charge level clamped to
        // 3: level 2 while swift gives 64 + 8 = 72.
        State state = state(player);
        int flags = 0;
        if (state.swift) flags |= 8; // swift bit
        if (run.move == GUARDING) flags |= 16; // guard bit
        // The charge level, in bits 5-6, while charging or cleaving.
        if (run.move == CHARGE || run.move == CLEAVE) flags |= Math.min(3, chargeLevel(player, run)) << 5;
        return flags;
    }

    @Override
    @Nullable
    public ResourceLocation spellIcon(int lookFlags) {
        // The same icon whatever the flags.
        return WINDWALKER_ICON;
    }

    @Override
    public float spellFocus(int lookFlags) {
        // While the swift bit is set the spell's focus is unbounded; otherwise it is 300.
        return (lookFlags & 8) != 0 ? Float.MAX_VALUE : 300f;
    }

    @Override
    public List<Component> hints() {
        // Four title and description pairs, in the order light, heavy, guard, spell.
        return List.of(
            Component.m_237115_("hud.wukong.ebon_flow.light"),
            Component.m_237115_("hud.wukong.ebon_flow.light.desc"),
            Component.m_237115_("hud.wukong.ebon_flow.heavy"),
            Component.m_237115_("hud.wukong.ebon_flow.heavy.desc"),
            Component.m_237115_("hud.wukong.ebon_flow.guard"),
            Component.m_237115_("hud.wukong.ebon_flow.guard.desc"),
            Component.m_237115_("hud.wukong.ebon_flow.spell"),
            Component.m_237115_("hud.wukong.ebon_flow.spell.desc")
        );
    }
}
