/*
 * Runs the Umbral Abyss form's moves as a per-tick state machine over FormRuntime. The input
 * handlers (light, heavyPress, dodge, spell) pick a move and start it, and tick then advances it
 * by run.tick, landing blows on fixed ticks and calling finish once the move's length is reached.
 * Each player also has a State object, kept in a static map by UUID and replaced on every
 * entrance, which holds chain timing, parry detection, crits and capped crit healing. Every blow
 * goes through swing, swingAlong, swingAt or qi, which roll the Cold-Heart critical before
 * striking; afterBlow then grants focus and healing. Cold-Heart switches on at tick 14 of its
 * activation move and is drained on most ticks until focus runs out.
 */
package com.elneren.wukong.spell.form.umbralabyss;

import com.elneren.wukong.entity.DivineLightEntity;
import com.elneren.wukong.spell.FormState;
import com.elneren.wukong.spell.form.FormHits;
import com.elneren.wukong.spell.form.FormLogic;
import com.elneren.wukong.spell.form.FormMoves;
import com.elneren.wukong.spell.form.FormRuntime;
import com.elneren.wukong.spell.form.GameForm;
import com.elneren.wukong.spell.form.group1.FormKit;
import com.elneren.wukong.spell.form.group1.FrostBane;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Umbral Abyss form: an entrance sweep, a four-step Spring light chain, a
 * three-step Winter heavy chain ending in a leap, qi waves, a parry and the
 * Cold-Heart state, whose spell turns into the Cold Resolution dash.
 * <p>
 * While Cold-Heart holds, focus drains every tick, blows may crit and heal,
 * and Resolution can be used twice, each time for a full 100 focus.
 */
public final class UmbralAbyss implements FormMoves {
    // ---- moves ----
    public static final int ENTRANCE = 0x01;  // opening sweep
    /**
     * Move ids are stored in run.move; free() treats a move of 0 as no move at all, so the ids
     * start at 1.
     */
    public static final int LIGHT = 0x02;     // Spring chain
    public static final int HEAVY = 0x03;     // Winter chain and leap
    public static final int DODGE = 0x04;
    public static final int COLD_HEART = 0x05;// Cold-Heart activation and freezing wave
    public static final int RESOLUTION = 0x06;// Cold Resolution dash
    public static final int PARRY = 0x07;     // parry window and counter
    public static final int MIST = 0x08;      // Cold-Heart mist step

    /**
     * action and offset go to FormLogic.show together with the link tick. link is the earliest
     * run.tick at which the next press may start a new step, and link() never lets it fall before
     * the step's last hit. length is the tick at which the step finishes when nothing is chained.
     */
    record Step(int action, int offset, int length, int link, Hit... hits) {}
    /**
     * at is the run.tick the hit lands on. reach and half go to FormKit.arc, and multiplier scales
     * strength. focus is granted per target struck. qi picks the wave kind sent when Cold-Heart is
     * off.
     */
    record Hit(int at, double reach, double half, float multiplier, float focus, int qi) {}

    /**
     * Four Spring steps. Outside Cold-Heart only the fourth step sends a light qi wave, and it
     * lunges forward until its hit at tick 11. After it the chain wraps to step 0, or to step 1
     * under Cold-Heart.
     */
    static final Step[] SPRING = {
        new Step(4, 5, 12, 8, new Hit(6, 3.9, 75.0, 1.05f, 38f, 0)),
        new Step(4, 13, 11, 7, new Hit(5, 3.9, 75.0, 1.05f, 38f, 0)),
        new Step(4, 22, 14, 10, new Hit(9, 4.0, 45.0, 1.05f, 38f, 0)),
        new Step(7, 56, 22, 16, new Hit(11, 4.3, 80.0, 1.05f, 38f, 1))
    };
    /**
     * Three Winter steps. Pressing heavy again after the third starts index 3, which is not an
     * array entry: it is the leap driven by tickLeap.
     */
    static final Step[] WINTER = {
        new Step(5, 5, 16, 12, new Hit(8, 4.2, 110.0, 1.45f, 57f, 0)),
        new Step(5, 15, 15, 11, new Hit(8, 4.2, 110.0, 1.45f, 57f, 0)),
        new Step(5, 26, 22, 16, new Hit(13, 4.4, 60.0, 1.45f, 57f, 0)),
    };
    /**
     * The leap blows at ticks 12, 15 and 18 each strike a round area at the ground point reached
     * on that tick; they carry no frost and no focus. The slam at LEAP_TO grants 57 focus per
     * target.
     */
    public static final float LEAP_BLOW = 0.75f;    // strikes along the leap
    public static final float LEAP_SLAM = 1.45f;    // landing cleave, AOE
    static final int LEAP_OFFSET = 4;
    /**
     * Over ticks 10 to 21 the path fraction is s = (tick - 9) / 12, which runs from 1/12 on the
     * first of those ticks to exactly 1 on tick 21.
     */
    static final int LEAP_FROM = 10;       // t at which the leap takes off
    public static final int LEAP_TO = 22;        // t at the landing
    /**
     * free() releases the player from tick 30 of the leap (LEAP_LENGTH - 6), and dodge() refuses
     * to start before tick 24.
     */
    static final int LEAP_LENGTH = 36;     // landing, then a beat to recover

    /**
     * These multipliers scale the wave strength; the matching FROST shares below go with them into
     * FrostBane.of.
     */
    public static final float LIGHT_QI_BLOW = 2.55f;
    public static final float HEAVY_QI_BLOW = 1.95f;
    public static final float COLD_HEART_BLOW = 1.00f;// freezing wave AOE
    public static final float RESOLUTION_DASH = 1.00f;
    public static final float RESOLUTION_CUT = 5.25f;
    public static final float PARRY_CUT = 1.45f;     // parry counter cut
    public static final float ENTRANCE_LOW = 0.75f;  // first entrance swing
    public static final float ENTRANCE_HIGH = 1.45f; // second entrance swing
    static final float LIGHT_QI_FROST = 0.25f;
    static final float HEAVY_QI_FROST = 0.50f;

    /**
     * At 0.5 per tick, 100 focus lasts 200 ticks of Cold-Heart if nothing refills it. The drain
     * pauses while the COLD_HEART or RESOLUTION move runs.
     */
    public static final float STATE_DRAIN = 0.5f;    // per tick while Cold-Heart holds
    /**
     * Focus from landed blows is multiplied by this while Cold-Heart holds. A Spring hit worth 38
     * that lands on 2 foes gives 76 normally and about 25.3 in the state.
     */
    static final float STATE_FOCUS = 1f / 3f;// focus gain factor while Cold-Heart holds
    public static final float CRIT_CHANCE = 0.20f;   // per blow while Cold-Heart holds
    public static final float CRIT_DAMAGE = 1.5f;    // x strength when it lands
    /**
     * Each landed crit heals this fraction of max health until the total since the last entrance
     * reaches CRIT_HEAL_MAX. That is six full heals of 0.015, then a seventh of about 0.01.
     */
    static final float CRIT_HEAL = 0.015f;
    static final float CRIT_HEAL_MAX = 0.10f;
    /**
     * Resolution needs at least 99.999 focus and then removes this much, paid before the dash
     * starts.
     */
    public static final float RESOLUTION_FOCUS = 100f;
    /**
     * Ticks between Resolutions, added to the level time value and stored in resolutionReady.
     */
    static final int RESOLUTION_COOLDOWN = 100;
    public static final int RESOLUTION_USES = 2;
    /**
     * parries() catches hits while run.tick is at most 6, and tickParry decides the counter on
     * tick 6 itself.
     */
    static final int PARRY_WINDOW = 6;
    /**
     * PARRY_FOCUS is granted once, for the first hit caught in a window. PARRY_HIT_FOCUS is
     * granted per foe struck by the counter cut, which happens only when nothing was caught.
     */
    static final float PARRY_FOCUS = 50f;
    static final float PARRY_HIT_FOCUS = 45f;

    /**
     * Might costs passed to FormLogic.spendMight when each move starts; the parry spends a literal
     * 2 instead.
     */
    static final float LIGHT_COST = 1f;
    static final float HEAVY_COST = 2f;
    static final float DODGE_COST = 2f;
    static final float MIST_COST = 1f;
    static final float COLD_HEART_COST = 10f;
    public static final float RESOLUTION_COST = 15f;

    /** Spell HUD icons before and during Cold-Heart. */
    public static final ResourceLocation COLD_HEART_ICON = ResourceLocation.fromNamespaceAndPath("wukong",
        "textures/gui/spells/icons/form_cold_heart.png");
    /**
     * spellIcon picks this icon when look flag 8 (Cold-Heart) is set, and COLD_HEART_ICON
     * otherwise.
     */
    public static final ResourceLocation RESOLUTION_ICON = ResourceLocation.fromNamespaceAndPath("wukong",
        "textures/gui/spells/icons/form_cold_resolution.png");

    /**
     * Wave kinds for qi(); NO_QI means no wave is sent.
     */
    static final int NO_QI = 0;
    static final int LIGHT_QI = 1;
    static final int HEAVY_QI = 2;

    /**
     * Dust drawn during the mist step and the Resolution dash.
     */
    private static final DustParticleOptions MIST_DUST =
        new DustParticleOptions(new Vector3f(0.88f, 0.94f, 1f), 0.7f);

    /**
     * Per-player data that FormRuntime does not hold. A fresh instance on each entrance resets
     * Cold-Heart, Resolution uses, the cooldown and crit healing together.
     */
    static final class State {

        /**
         * Set on tick 14 of the COLD_HEART move; coldHearted() clears it once focus is at or below
         * zero.
         */
        boolean coldHearted;
        /**
         * Resolutions used since entrance; resolutionsLeft subtracts this from 2.
         */
        int resolutions;
        /**
         * Level time value from which the next Resolution is allowed.
         */
        long resolutionReady;
        /**
         * Running total, as a fraction of max health, already restored by crits.
         */
        float healed;
        /**
         * Starts at half of Long.MIN_VALUE so that now minus it stays positive and far above the
         * 14- and 22-tick parry limits. Long.MIN_VALUE itself would overflow to a negative
         * difference and pass those limits.
         */
        long lastLightAt = Long.MIN_VALUE / 2;
        /**
         * Same start value. heavyPress requires this to be at or after lastLightAt, meaning the
         * dodge followed the light.
         */
        long lastDodgeAt = Long.MIN_VALUE / 2;
        /**
         * Whether the current parry window has caught a hit. startParry resets it, and tickParry
         * reads it on the window's last tick.
         */
        boolean parried;
        /**
         * Result of the latest critical roll. afterBlow, onStrike and the qi wave all read it, so
         * each must run after the roll it belongs to.
         */
        boolean crit;
        /**
         * True when the running leap came from a parry counter, which widens the landing qi to
         * four waves.
         */
        boolean fromParry;
    }

    /**
     * Entries are created on first lookup and overwritten on each entrance.
     */
    private static final Map<UUID, State> STATES = new ConcurrentHashMap<>();
    /**
     * computeIfAbsent always hands back a State, so callers never receive null.
     */
    static State state(ServerPlayer player) {

        return STATES.computeIfAbsent(player.m_20148_(), id -> new State());
    }
    /** Is this player currently sustaining Cold-Heart? */
    public static boolean coldHearted(ServerPlayer player) {

        // The form is checked first, so a coldHearted flag left in the static map only counts
        // while Umbral Abyss is the active form.
        FormState form = FormState.get(player);
        return form != null && form.form() == GameForm.UMBRAL_ABYSS
            && state(player).coldHearted;
    }
    /**
     * Cannot drop below zero, because spell() refuses Resolution once resolutions reaches
     * RESOLUTION_USES.
     */
    public static int resolutionsLeft(ServerPlayer player) {

        return RESOLUTION_USES - state(player).resolutions;
    }

    @Override

    public void entrance(ServerPlayer player, FormRuntime run) {

        // Replacing the State means every entrance starts with Cold-Heart off, both Resolutions
        // back and crit healing at zero.
        STATES.put(player.m_20148_(), new State());
        run.startMove(ENTRANCE);
        // Both entrance swings in tick use this aim, fixed when the move starts.
        run.aim = FormKit.flatLook(player);
        ServerLevel level = player.m_284548_();
        level.m_8767_(ParticleTypes.f_175821_,
            player.m_20185_(), player.m_20227_(1.0), player.m_20189_(),
            30, 0.8, 0.8, 0.8, 0.05);
        FormLogic.show(player, 2, 8, 14, Float.NaN);
        FormKit.sound(player, SoundEvents.f_11949_, 1f, 1.1f);
    }

    @Override

    public void light(ServerPlayer player, FormRuntime run) {

        State st = state(player);
        // Inside a Spring chain, a press starts the next step at once if the link tick is reached;
        // otherwise it is queued for tickSteps to start when that tick comes.
        if (run.move == LIGHT) {

            // Example: step 0 links at tick 8, or 7 under Cold-Heart. A press at tick 5 is queued,
            // and the following step then starts at tick 8.
            if (run.tick >= link(SPRING[run.step], st)) {

                startLight(player, run, nextLight(run.step, st));
            }
            else {

                run.lightQueued = true;
            }
            return;
        }
        // When the player is free the chain starts at step 0. During other moves the press is
        // buffered, except during Cold-Heart activation and Resolution, where it is dropped.
        if (free(run)) {

            startLight(player, run, 0);
        }
        else if (run.move != COLD_HEART && run.move != RESOLUTION) {

            run.lightQueued = true;
        }
    }
    /**
     * Steps run 0 to 3, then wrap: after 3 comes 0 normally, or 1 under Cold-Heart, which skips
     * the first step.
     */
    private static int nextLight(int step, State st) {

        if (step + 1 < SPRING.length) {

            return step + 1;
        }
        return st.coldHearted ? 1 : 0;
    }
    /**
     * The link tick is the later of two values: one tick past the step's last hit, and its link
     * value lowered by 2 under Cold-Heart. Spring step 3 gives max(12, 16) = 16, or 14 in the
     * state. Winter step 0 gives 12, or 10 in the state.
     */
    private static int link(Step step, State st) {

        int last = 0;
        for (Hit hit : step.hits()) {

            last = Math.max(last, hit.at());
        }
        return Math.max(last + 1, st.coldHearted ? step.link() - 2 : step.link());
    }
    /**
     * startMove resets run timing, and the press time recorded here is what heavyPress compares
     * against to detect parries.
     */
    private void startLight(ServerPlayer player, FormRuntime run, int index) {

        State st = state(player);
        Step step = SPRING[index];
        run.startMove(LIGHT);
        run.step = index;
        run.aim = FormKit.flatLook(player);
        st.lastLightAt = player.m_9236_().m_46467_();
        FormLogic.spendMight(player, LIGHT_COST);
        // The link tick, not the step length, is what FormLogic.show receives.
        FormLogic.show(player, step.action(), step.offset(), link(step, st), Float.NaN);
    }

    @Override

    public void heavyPress(ServerPlayer player, FormRuntime run) {

        State st = state(player);
        long now = player.m_9236_().m_46467_();
        // The parry rule differs by state. Under Cold-Heart, a heavy press during a light step,
        // within 14 ticks of that step's start, parries. Otherwise the order must be light, then
        // dodge, then heavy: the press comes during a dodge, within 22 ticks of the last light.
        boolean parry = st.coldHearted
            ? run.move == LIGHT && now - st.lastLightAt <= 14L
            : run.move == DODGE && now - st.lastLightAt <= 22L
                && st.lastDodgeAt >= st.lastLightAt;
        if (parry) {

            startParry(player, run);
            return;
        }
        if (run.move == HEAVY) {

            // Winter steps 0 to 2 chain the same way Spring does; the index after step 2 is 3,
            // which starts the leap.
            if (run.step < WINTER.length && run.tick >= link(WINTER[run.step], st)) {

                startHeavy(player, run, run.step + 1);
            }
            else {

                run.heavyQueued = true;
            }
            return;
        }
        // A Winter chain may also break off a light step once that step can link.
        if (free(run) || (run.move == LIGHT && run.tick >= link(SPRING[run.step], st))) {

            startHeavy(player, run, 0);
        }
    }

    @Override

    public void heavyRelease(ServerPlayer player, FormRuntime run) {

        // No charged heavy in this form.
    }
    /**
     * Ordinary chain steps always pass fromParry false; only tickParry passes true.
     */
    private void startHeavy(ServerPlayer player, FormRuntime run, int index) {

        startHeavy(player, run, index, false);
    }
    /**
     * Index 0 to 2 just starts a Winter step. Index 3 sets up the leap, fixing its start and
     * landing point now so tickLeap can interpolate between them.
     */
    private void startHeavy(ServerPlayer player, FormRuntime run, int index, boolean fromParry) {

        State st = state(player);
        run.startMove(HEAVY);
        run.step = index;
        // Written on every heavy start, so a normal Winter chain clears a flag left by an earlier
        // parry counter.
        st.fromParry = fromParry;
        run.aim = FormKit.flatLook(player);
        FormLogic.spendMight(player, HEAVY_COST);
        if (index < WINTER.length) {

            Step step = WINTER[index];
            FormLogic.show(player, step.action(), step.offset(), link(step, st),
                Float.NaN);
            return;
        }
        run.from = player.m_20182_();
        LivingEntity foe = FormKit.foeAhead(player, run.aim, 8.0, 45.0);
        // With no foe found ahead the leap covers 4. Otherwise it is the foe's distance minus 1.4,
        // kept within 0.5 to 7: a foe 6 away gives 4.6, and one 9 away gives 7.
        double reach = foe == null ? 4.0
            : Math.min(7.0,
                Math.max(0.5, player.m_20270_(foe) - 1.4));
        // FormKit.clearAhead may shorten the distance before the landing point is fixed from it.
        reach = FormKit.clearAhead(player, run.from, run.aim, reach);
        run.target = run.from.m_82549_(run.aim.m_82490_(reach));
        // show receives LEAP_LENGTH - 8 = 28 and the yaw of the aim.
        FormLogic.show(player, 6, LEAP_OFFSET, LEAP_LENGTH - 8,
            FormKit.yawOf(run.aim));
        FormKit.sound(player, SoundEvents.f_11949_, 1.1f, 0.8f);
    }
    /**
     * Clearing st.parried here lets parries() grant focus once per window.
     */
    private void startParry(ServerPlayer player, FormRuntime run) {

        State st = state(player);
        run.startMove(PARRY);
        run.aim = FormKit.flatLook(player);
        st.parried = false;
        FormLogic.spendMight(player, 2.0f);
        FormLogic.show(player, 15, 3, PARRY_WINDOW + 4, Float.NaN);
        FormKit.sound(player, SoundEvents.f_11677_, 1f, 1.2f);
    }

    /** Was this hit inside an active parry window? The first caught hit also triggers the parry. */
    public static boolean parries(ServerPlayer player) {

        FormState form = FormState.get(player);
        if (form == null || form.form() != GameForm.UMBRAL_ABYSS) {

            return false;
        }
        FormRuntime run = FormLogic.run(player);
        // Only a PARRY move at run.tick 0 to 6 catches the hit; outside the window or the form,
        // the hit is not caught.
        if (run.move != PARRY || run.tick > PARRY_WINDOW) {

            return false;
        }
        State st = state(player);
        // Setting parried also makes tickParry turn into the leap counter on tick 6 instead of
        // swinging the cut.
        if (!st.parried) {

            st.parried = true; // only the first caught hit gives focus and effects
            FormLogic.addFocus(player, PARRY_FOCUS);
            ServerLevel level = player.m_284548_();
            Vec3 at = player.m_20182_().m_82520_(0, 1.4, 0)
                .m_82549_(FormKit.flatLook(player).m_82490_(0.9));
            level.m_8767_(ParticleTypes.f_123797_, at.f_82479_, at.f_82480_, at.f_82481_,
                20, 0.3, 0.4, 0.3, 0.4);
            DivineLightEntity.star(level, at, FormKit.flatLook(player),
                1.3, 14217983, 6);
            FormKit.sound(player, SoundEvents.f_12346_, 1.2f, 1.4f);
            FormKit.sound(player, SoundEvents.f_11668_, 0.5f, 1.8f);
        }
        return true; // the blow is caught either way
    }

    @Override

    public void dodge(ServerPlayer player, FormRuntime run,
                      float forward, float left) {

        State st = state(player);
        // Dodges are ignored during Resolution, Cold-Heart activation and the parry. They are also
        // ignored during the leap before tick 24 (two ticks after landing), and in the first 6
        // ticks of a dodge or mist step.
        if (run.move == RESOLUTION || run.move == COLD_HEART || run.move == PARRY) {

            return;
        }
        if (run.move == HEAVY && run.step == WINTER.length && run.tick < 24) {

            return;
        }
        if ((run.move == DODGE || run.move == MIST) && run.tick < 6) {

            return;
        }
        ServerLevel level = player.m_284548_();
        long now = level.m_46467_();
        // Both times are stamped for either kind of dodge; lastDodgeAt feeds the light-dodge-heavy
        // parry rule in heavyPress.
        run.dodgedAt = now;
        st.lastDodgeAt = now;
        // Under Cold-Heart the dodge becomes a mist step: up to 5 along the key direction, cut
        // short by clearAhead and driven by tick over 6 ticks, with the player untouchable until
        // now + 9.
        if (st.coldHearted) {

            Vec3 way = FormKit.keysWay(player, forward, left,
                FormKit.flatLook(player).m_82490_(-1));
            run.startMove(MIST);
            run.aim = way;
            run.from = player.m_20182_();
            run.reach = FormKit.clearAhead(player, run.from, way, 5.0);
            run.untouchableUntil = now + 9;
            FormLogic.spendMight(player, MIST_COST);
            FormLogic.show(player, 20, 0,
                8, Float.NaN);
            level.m_8767_(MIST_DUST,
                player.m_20185_(), player.m_20186_() + 1, player.m_20189_(),
                10, 0.4, 0.7, 0.4, 0.0);
            FormKit.sound(player, SoundEvents.f_12052_, 1f, 1.3f);
            return;
        }
        // Outside Cold-Heart the dodge is a single push of 0.95 along the key direction, with a
        // 0.12 lift. The player is untouchable for 7 ticks, and the aim stays on the facing rather
        // than the dodge direction.
        Vec3 way = FormKit.keysWay(player, forward, left,
            FormKit.flatLook(player).m_82490_(-1));
        run.startMove(DODGE);
        run.aim = FormKit.flatLook(player);
        run.untouchableUntil = now + 7;
        FormLogic.spendMight(player, DODGE_COST);
        FormKit.push(player, way.m_82490_(0.95).m_82520_(0, 0.12, 0));
        FormLogic.show(player, 11, 0,
            9, Float.NaN);
        level.m_8767_(ParticleTypes.f_175821_,
            player.m_20185_(), player.m_20186_() + 0.2, player.m_20189_(),
            10, 0.5, 0.1, 0.5, 0.03);
        FormKit.sound(player, SoundEvents.f_12315_, 1f, 0.8f);
    }

    @Override

    public boolean spell(ServerPlayer player, FormRuntime run) {

        FormState form = FormState.get(player);
        State st = state(player);
        // Every path returns true. A press during Cold-Heart activation or Resolution does
        // nothing.
        if (form == null || run.move == COLD_HEART || run.move == RESOLUTION) {

            return true;
        }
        long now = player.m_9236_().m_46467_();
        // In the state the spell is Resolution. It checks uses left, then the cooldown, then
        // focus, and each failure sends its own gray message through tell.
        if (st.coldHearted) {

            if (st.resolutions >= RESOLUTION_USES) {

                tell(player, "message.wukong.umbral_abyss.no_resolution");
            }
            else if (now < st.resolutionReady) {

                tell(player, "message.wukong.umbral_abyss.resolution_wait");
            }
            else if (form.focus() < 99.999F) {

                tell(player, "message.wukong.umbral_abyss.resolution_focus");
            }
            else {

                startResolution(player, run, st, now);
            }
            return true;
        }
        // Outside the state, Cold-Heart needs full focus but does not spend it here. The state
        // itself only turns on at tick 14 of the move.
        if (!form.focusFull()) {

            tell(player, "message.wukong.umbral_abyss.needs_focus");
            return true;
        }
        run.startMove(COLD_HEART);
        run.aim = FormKit.flatLook(player);
        FormLogic.spendMight(player, COLD_HEART_COST);
        FormLogic.show(player, 13, 0, 28, Float.NaN);
        FormKit.sound(player, SoundEvents.f_11949_, 1.4f, 0.7f);
        return true;
    }
    private static void tell(ServerPlayer player, String key) {

        player.m_5661_(Component.m_237115_(key)
            .m_130940_(ChatFormatting.GRAY), true);
    }

    @Override

    public boolean hasSpell() {

        return true; // always: Cold-Heart needs full focus, Resolution needs the state
    }
    /**
     * The use count, cooldown and 100 focus are all charged before the dash is set up, so they are
     * paid even if no foe is found.
     */
    private void startResolution(ServerPlayer player, FormRuntime run, State st, long now) {

        st.resolutions++;
        st.resolutionReady = now + RESOLUTION_COOLDOWN;
        FormLogic.addFocus(player, -RESOLUTION_FOCUS); // the focus is paid up front
        FormLogic.spendMight(player, RESOLUTION_COST);
        run.startMove(RESOLUTION);
        run.aim = FormKit.flatLook(player);
        run.from = player.m_20182_();
        // Looks for a foe up to twice the 7-block base dash distance.
        LivingEntity foe = FormKit.foeAhead(player, run.aim, 7.0 * 2, 60.0);
        Vec3 way = run.aim;
        // Without a foe the dash goes 7 along the look. With one it turns flat toward the foe and
        // stops 1.6 short, at least 0.5: a foe 10 away horizontally gives 8.4.
        double reach = 5 + 2;
        if (foe != null) {

            Vec3 to = foe.m_20182_().m_82546_(run.from);
            way = new Vec3(to.f_82479_, 0, to.f_82481_).m_82541_();
            reach = Math.max(0.5, new Vec3(to.f_82479_, 0, to.f_82481_).m_82553_() - 1.6);
        }
        run.aim = way;
        // run.reach holds the distance after clearAhead, and the target is placed from it, so the
        // dash cut, strike and wave all use the shortened path.
        run.reach = FormKit.clearAhead(player, run.from, way, reach);
        run.target = run.from.m_82549_(way.m_82490_(run.reach));
        // The player stays untouchable through the dash cut at tick 5 and up to the strike at tick
        // 9.
        run.untouchableUntil = now + 9;
        FormLogic.show(player, 2, 4, 20,
            FormKit.yawOf(way));
        ServerLevel level = player.m_284548_();
        level.m_8767_(MIST_DUST,
            player.m_20185_(), player.m_20186_() + 1, player.m_20189_(),
            10, 0.4, 0.8, 0.4, 0.0);
        FormKit.sound(player, SoundEvents.f_12052_, 1.2f, 0.9f);
        FormKit.sound(player, SoundEvents.f_11949_, 1.2f, 1.2f);
    }

    @Override

    public void tick(ServerPlayer player, FormRuntime run) {

        State st = state(player);
        ServerLevel level = player.m_284548_();
        if (player.m_146888_() > 0) {

            player.m_146917_(0); // this form does not burn
        }
        // Cold-Heart upkeep runs before the move switch on every tick, so drain and expiry apply
        // whatever move is active.
        if (st.coldHearted) {

            coldHearted(player, run, st);
        }
        switch (run.move) {
            case ENTRANCE -> {
                // Entrance: a wide low swing at tick 2, a narrower high swing with an arc effect
                // at tick 5, and the move ends at 14. free() already allows other moves from tick
                // 10.
                if (run.tick == 2) {

                    swing(player, run, run.aim, 3.2, 180.0,
                        ENTRANCE_LOW, 0f, 0.25f);
                }
                if (run.tick == 5) {

                    swing(player, run, run.aim, 4.2, 70.0,
                        ENTRANCE_HIGH, 0f, 0.25f);
                    // The first direction vector is the aim turned 90 degrees in the horizontal
                    // plane.
                    DivineLightEntity.arc(level,
                        player.m_20182_().m_82520_(0, 1.6, 0),
                        new Vec3(run.aim.f_82481_, 0, -run.aim.f_82479_), new Vec3(0, -1, 0),
                        Math.PI, 3.6, 0.6f, 14217983, 7);
                }
                if (run.tick >= 14) {

                    finish(player, run);
                }
            }
            // HEAVY covers both the Winter steps and the leap; run.step tells them apart.
            case LIGHT -> tickSteps(player, run, st, SPRING, true);
            case HEAVY -> {
                if (run.step < WINTER.length) {

                    tickSteps(player, run, st, WINTER, false);
                }
                else {

                    tickLeap(player, run, st);
                }
            }
            case DODGE -> {
                // The dodge lasts 12 ticks. A light buffered during it fires from tick 6, the same
                // tick free() releases it.
                if (run.tick >= 12) {

                    finish(player, run);
                }
                else if (run.lightQueued && run.tick >= 6) {

                    run.lightQueued = false;
                    light(player, run);
                }
            }
            case COLD_HEART -> tickColdHeart(player, run, st);
            case RESOLUTION -> tickResolution(player, run, st);
            case PARRY -> tickParry(player, run, st);
            case MIST -> {
                // Each of ticks 0 to 5 pushes toward the point (tick + 1)/6 of the way along
                // run.reach, so tick 5 aims at the end. With reach 5 the points are about 0.83,
                // 1.67 and so on, up to 5 blocks out.
                if (run.tick < 6) {

                    Vec3 at = run.from.m_82549_(run.aim.m_82490_(
                        run.reach * (run.tick + 1) / 6.0));
                    FormKit.push(player, at.m_82546_(player.m_20182_()).m_82520_(0, -0.05, 0));
                    if (run.tick < 4) {

                        level.m_8767_(MIST_DUST,
                            player.m_20185_(), player.m_20186_() + 1, player.m_20189_(),
                            8, 0.4, 0.7, 0.4, 0.0);
                    }
                }
                // The stop at tick 6 ends the movement. The move ends at tick 10, and a buffered
                // light may start from tick 6.
                if (run.tick == 6) {

                    FormKit.stop(player);
                }
                if (run.tick >= 6 + 4) {

                    finish(player, run);
                }
                else if (run.lightQueued && run.tick >= 6) {

                    run.lightQueued = false;
                    light(player, run);
                }
            }
            default -> {}
        }
    }

    /** Drives a Spring or Winter step chain. */
    private void tickSteps(ServerPlayer player, FormRuntime run, State st,
                           Step[] steps, boolean light) {

        // For each hit: a forward push while approaching it unless a foe is within 2, then the
        // strike on its tick, followed by qi and a trail. Afterwards a queued press chains once
        // the link tick is reached; otherwise the step ends at its length.
        Step step = steps[run.step];
        Vec3 facing = FormKit.flatLook(player);
        for (Hit hit : step.hits()) {

            if (light && run.step == 3 && run.tick >= 5 && run.tick < hit.at()
                && FormKit.foeAhead(player, facing, 2.0, 40.0) == null) {

                // The last Spring step lunges forward until its hit.
                FormKit.push(player, facing.m_82490_(0.4)
                    .m_82520_(0, player.m_20184_().f_82480_, 0));
            }
            else if (run.tick >= hit.at() - 2 && run.tick < hit.at()
                && FormKit.foeAhead(player, facing, 2.0, 40.0) == null) {

                // Ordinary hits nudge 0.16 per tick in the two ticks before landing, while the
                // last Spring step pushes 0.4 per tick from tick 5 to 10. Both pushes keep the
                // current vertical velocity.
                FormKit.push(player, facing.m_82490_(0.16)
                    .m_82520_(0, player.m_20184_().f_82480_, 0));
            }
            if (run.tick != hit.at()) {

                continue;
            }
            run.struck.clear();
            int landed = swing(player, run, facing, hit.reach(), hit.half(),
                hit.multiplier(), hit.focus(), 0f);
            // Under Cold-Heart every hit sends a wave, light for Spring and heavy for Winter.
            // Otherwise only a hit with a qi kind sends one, which is just Spring step 3.
            int qi = st.coldHearted ? (light ? LIGHT_QI : HEAVY_QI) : hit.qi();
            if (qi != NO_QI) {

                // Spring waves tilt -10 on even steps and 10 on odd ones; Winter waves always use
                // 90.
                qi(player, run, facing, qi,
                    light ? (run.step % 2 == 0 ? -10f : 10f) : 90f);
            }
            // Even steps draw their trail from the right, so the side alternates step by step like
            // the tilt.
            trail(player, facing, hit.half(), hit.reach(), run.step % 2 == 0, light);
            if (landed > 0) {

                FormKit.sound(player, SoundEvents.f_11985_, 0.6f, 1.4f);
            }
        }
        // The chain check comes before the length check, so a queued press on the final tick still
        // links instead of ending the move.
        boolean queued = light ? run.lightQueued : run.heavyQueued;
        if (run.tick >= link(step, st) && queued) {

            if (light) {

                run.lightQueued = false;
                startLight(player, run, nextLight(run.step, st));
            }
            else {

                run.heavyQueued = false;
                startHeavy(player, run, run.step + 1);
            }
            return;
        }
        if (run.tick >= step.length()) {

            finish(player, run);
        }
    }
    /** HEAVY past the last Winter step: the leap onto the foe. */
    private void tickLeap(ServerPlayer player, FormRuntime run, State st) {

        ServerLevel level = player.m_284548_();
        // The player is held still before tick 10. For ticks 10 to 21 each tick pushes toward a
        // point on a hop between run.from and run.target.
        if (run.tick < LEAP_FROM) {

            FormKit.stop(player);
        }
        else if (run.tick < LEAP_TO) {

            // s runs from 1/12 to 1. The hop height 9.6·s·(1-s) peaks at 2.4 when s is 0.5, on
            // tick 15.
            float s = (run.tick - LEAP_FROM + 1) / 12f;
            Vec3 at = run.from.m_165921_(run.target, s)
                .m_82520_(0, 9.6 * s * (1.0 - s), 0); // parabolic hop
            FormKit.push(player, at.m_82546_(player.m_20182_()));
            if (run.tick % 2 == 0) {

                level.m_8767_(ParticleTypes.f_175821_,
                    player.m_20185_(), player.m_20186_() + 1, player.m_20189_(),
                    4, 0.6, 0.4, 0.6, 0.02);
            }
        }
        // Three blows land at s = 0.25, 0.5 and 0.75 of the ground path (ticks 12, 15 and 18),
        // each a round area of radius 2.8. Their sound pitch rises from 1.02 to 1.05 to 1.08.
        if (run.tick == 12 || run.tick == 15
            || run.tick == 18) {

            run.struck.clear();
            Vec3 at = run.from.m_165921_(run.target,
                (run.tick - LEAP_FROM + 1) / 12f);
            swingAlong(player, run, at, 2.8, LEAP_BLOW, 0f);
            FormKit.sound(player, SoundEvents.f_12317_,
                1f, 0.9f + run.tick * 0.01f);
        }
        // Landing: the player stops, then a radius 3 slam at the target grants 57 focus per foe
        // struck before the effects play.
        if (run.tick == LEAP_TO) {

            FormKit.stop(player);
            run.struck.clear();
            swingAlong(player, run, run.target, 3.0, LEAP_SLAM,
                57f);
            DivineLightEntity.burst(level,
                run.target.m_82520_(0, 0.15, 0), new Vec3(0, 1, 0), 3.6,
                14217983, 0.5f, 10);
            level.m_8767_(ParticleTypes.f_175821_,
                run.target.f_82479_, run.target.f_82480_ + 0.3, run.target.f_82481_,
                40, 1.4, 0.3, 1.4, 0.06);
            level.m_8767_(ParticleTypes.f_123796_,
                run.target.f_82479_, run.target.f_82480_ + 0.2, run.target.f_82481_,
                16, 1.2, 0.1, 1.2, 0.04);
            FormKit.sound(player, SoundEvents.f_11913_, 0.7f, 1.3f);
            FormKit.sound(player, SoundEvents.f_12316_, 1.4f, 0.6f);
        }
        if (run.tick == LEAP_TO + 1) {

            // One heavy qi normally; a fan of four under Cold-Heart or after a parry.
            if (!st.coldHearted && !st.fromParry) {

                qi(player, run, run.aim, HEAVY_QI, 90f);
            }
            else {

                // The four waves are the aim turned by -27, -9, 9 and 27 degrees, 18 apart, each
                // converted to radians.
                for (float turn : new float[] { -27f, -9f, 9f, 27f }) {

                    qi(player, run, run.aim.m_82524_(
                        (float) Math.toRadians(turn)), HEAVY_QI, 90f);
                }
            }
        }
        // free() already lets another move cut in from tick 30.
        if (run.tick >= LEAP_LENGTH) {

            finish(player, run);
        }
    }
    private void tickColdHeart(ServerPlayer player, FormRuntime run, State st) {

        // The player is held still for the whole move. Particles on even ticks 6 to 12 build up to
        // the wave at 14.
        FormKit.stop(player);
        ServerLevel level = player.m_284548_();
        if (run.tick > 4 && run.tick < 14 && run.tick % 2 == 0) {

            level.m_8767_(ParticleTypes.f_175821_,
                player.m_20185_(), player.m_20186_() + 2.2, player.m_20189_(),
                10, 1.0, 0.6, 1.0, 0.05);
        }
        // The wave is swung before coldHearted is set, so it cannot crit. The flag is raised after
        // this tick's upkeep, and the drain stays off until run.move changes.
        if (run.tick == 14) {

            run.struck.clear();
            swing(player, run, run.aim, 4.6, 180.0,
                COLD_HEART_BLOW, 0f, 0.5f);
            DivineLightEntity.burst(level,
                player.m_20182_().m_82520_(0, 0.3, 0), new Vec3(0, 1, 0), 6.0,
                15003903, 0.35f, 14);
            DivineLightEntity.ring(level,
                player.m_20182_().m_82520_(0, 1.2, 0), new Vec3(0, 1, 0), 3.5,
                14217983, 0.25f, 12);
            level.m_8767_(ParticleTypes.f_175821_,
                player.m_20185_(), player.m_20186_() + 1.5, player.m_20189_(),
                120, 3.0, 1.5, 3.0, 0.15);
            level.m_8767_(ParticleTypes.f_123796_,
                player.m_20185_(), player.m_20186_() + 0.5, player.m_20189_(),
                40, 2.5, 0.3, 2.5, 0.08);
            FormKit.sound(player, SoundEvents.f_11886_, 0.8f, 0.6f);
            FormKit.sound(player, SoundEvents.f_144200_, 1.6f, 0.6f);
            FormKit.sound(player, SoundEvents.f_11949_, 1.2f, 0.6f);
            st.coldHearted = true;
            FormKit.refreshLook(player);
        }
        // Ends at tick 30; free() allows other moves from tick 24.
        if (run.tick >= 15 + 15) {

            finish(player, run);
        }
    }
    private void tickResolution(ServerPlayer player, FormRuntime run, State st) {

        ServerLevel level = player.m_284548_();
        // Ticks 0 to 4 push toward the point (tick + 1)/5 along the path, so tick 4 aims at the
        // target itself.
        if (run.tick < 5) {

            Vec3 at = run.from.m_165921_(run.target, (run.tick + 1) / 5.0);
            FormKit.push(player, at.m_82546_(player.m_20182_()).m_82520_(0, -0.05, 0));
            level.m_8767_(MIST_DUST,
                player.m_20185_(), player.m_20186_() + 1, player.m_20189_(),
                8, 0.4, 0.7, 0.4, 0.0);
        }
        if (run.tick == 5) {

            FormKit.stop(player);
            // This cut calls FormHits.along directly, without afterBlow, so it grants no focus or
            // crit healing. Its path runs to 2 past the target at height 0.9, with radius 1.4.
            run.struck.clear();
            // Dash cut along the whole path
            FormHits.along(player, run, run.from.m_82520_(0, 0.9, 0),
                run.target.m_82520_(0, 0.9, 0).m_82549_(run.aim.m_82490_(2)), 1.4,
                critical(player, st, FormKit.game(RESOLUTION_DASH)),
                victim -> {});
        }
        // With reach 4.4, swingAt strikes along a segment from the target 2.64 long, with radius
        // 2.64.
        if (run.tick == 9) {

            run.struck.clear();
            swingAt(player, run, run.aim, 4 + 0.4, 360.0 / 4,
                RESOLUTION_CUT, 0f, 0f, run.target);
            DivineLightEntity.arc(level,
                run.target.m_82520_(0, 1.6, 0),
                new Vec3(run.aim.f_82481_, 0, -run.aim.f_82479_),
                new Vec3(0, -1, 0).m_82549_(run.aim.m_82490_(-0.4)), Math.toRadians(170),
                4, 0.9f, 14217983, 8 + 1);
            FormKit.sound(player, SoundEvents.f_12316_, 1.6f, 0.6f);
            FormKit.sound(player, SoundEvents.f_11983_, 0.8f, 1.4f);
        }
        // A heavy wave on tick 10. The move ends at tick 24, and free() allows other moves from
        // 16.
        if (run.tick == 8 + 2) {

            qi(player, run, run.aim, HEAVY_QI, 90f);
        }
        if (run.tick >= 8 + 16) {

            finish(player, run);
        }
    }
    private void tickParry(ServerPlayer player, FormRuntime run, State st) {

        FormKit.stop(player);
        // If a hit was caught, the window ends in the leap with fromParry true. Index
        // WINTER.length skips the Winter chain and goes straight to the leap.
        if (run.tick == PARRY_WINDOW && st.parried) {

            startHeavy(player, run, WINTER.length, true);
            return;
        }
        // Otherwise tick 6 swings a counter cut worth 45 focus per foe, tick 7 sends a heavy wave,
        // and the move ends at 18. free() allows other moves from 12.
        if (run.tick == PARRY_WINDOW) {

            run.struck.clear();
            swing(player, run, run.aim, 4.2, 80.0, PARRY_CUT,
                PARRY_HIT_FOCUS, 0f);
        }
        if (run.tick == PARRY_WINDOW + 1) {

            qi(player, run, run.aim, HEAVY_QI, 90f);
        }
        if (run.tick >= PARRY_WINDOW + 1 + 11) {

            finish(player, run);
        }
    }
    private void coldHearted(ServerPlayer player, FormRuntime run, State st) {

        // The drain pauses during Resolution and Cold-Heart activation.
        if (run.move != RESOLUTION && run.move != COLD_HEART) {

            FormLogic.addFocus(player, -STATE_DRAIN);
        }
        ServerLevel level = player.m_284548_();
        // On even values of f_19797_, three particles appear at random angles, 1.5 to 7 out and 1
        // to 4.5 up.
        if (player.f_19797_ % 2 == 0) {

            for (int i = 0; i < 3; i++) {

                double angle = level.f_46441_.m_188500_() * Math.PI * 2;
                double r = 1.5 + level.f_46441_.m_188500_() * 5.5;
                level.m_8767_(ParticleTypes.f_175821_,
                    player.m_20185_() + Math.cos(angle) * r,
                    player.m_20186_() + 1 + level.f_46441_.m_188500_() * 3.5,
                    player.m_20189_() + Math.sin(angle) * r,
                    0, 0.25, -0.12, 0.08, 1.0);
            }
        }
        if (player.f_19797_ % 7 == 0) {

            level.m_8767_(ParticleTypes.f_123796_,
                player.m_20185_(), player.m_20186_() + 0.2, player.m_20189_(),
                3, 2.5, 0.1, 2.5, 0.02);
        }
        // Clearing the flag also switches the spell back to Cold-Heart, because lookFlags,
        // spellIcon and spellFocus all read it.
        if (FormKit.focus(player) <= 0 && run.move != COLD_HEART) {

            st.coldHearted = false; // Cold-Heart ends when focus runs out
            FormKit.refreshLook(player);
            FormKit.sound(player, SoundEvents.f_144204_, 1f, 0.6f);
        }
    }

    /** An arc swing in front of the player; returns how many were hit. */
    private static int swing(ServerPlayer player, FormRuntime run, Vec3 facing,
                              double reach, double half, float multiplier,
                              float focus, float frost) {

        // scorch and the crit roll are set before FormKit.arc because onStrike reads both.
        // afterBlow then receives the number of targets landed.
        State st = state(player);
        run.scorch = FrostBane.of(multiplier, frost);
        float strength = critical(player, st, FormKit.game(multiplier));
        FormKit.swing(player, 0.8f);
        int landed = FormKit.arc(player, run, facing, reach, half, strength);
        afterBlow(player, st, landed, focus);
        return landed;
    }
    /** A round hit centred on a point. */
    private static void swingAlong(ServerPlayer player, FormRuntime run, Vec3 at,
                                   double radius, float multiplier, float focus) {

        State st = state(player);
        // The same point is passed as both ends of FormHits.along, with the radius as its width.
        run.scorch = 0f; // leap hits add no frost
        float strength = critical(player, st, FormKit.game(multiplier));
        int landed = FormHits.along(player, run, at.m_82520_(0, 0.6, 0),
            at.m_82520_(0, 0.6, 0), radius, strength, victim -> {});
        afterBlow(player, st, landed, focus);
    }

    /** A placed swing starting at a given point, e.g. the Resolution target. */
    private static void swingAt(ServerPlayer player, FormRuntime run, Vec3 facing,
                                double reach, double half, float multiplier,
                                float focus, float frost, Vec3 at) {

        State st = state(player);
        // Unlike swing, this plays no swing animation. The segment is placed at the given point
        // rather than at the player.
        run.scorch = FrostBane.of(multiplier, frost);
        float strength = critical(player, st, FormKit.game(multiplier));
        int landed = FormHits.along(player, run, at.m_82520_(0, 0.8, 0),
            at.m_82520_(0, 0.8, 0).m_82549_(facing.m_82490_(reach * 0.6)), reach * 0.6,
            strength, victim -> {});
        afterBlow(player, st, landed, focus);
    }

    /** Cold-Heart critical: 20% per blow for +50% strength. */
    private static float critical(ServerPlayer player, State st, float strength) {

        // Every call rerolls and overwrites st.crit. Outside Cold-Heart, crit is always false and
        // strength is returned unchanged.
        st.crit = st.coldHearted
            && player.m_217043_().m_188501_() < CRIT_CHANCE;
        return st.crit ? strength * CRIT_DAMAGE : strength;
    }

    private static void afterBlow(ServerPlayer player, State st, int landed,
                                  float focus) {

        // A blow that lands on nobody gives nothing, even when it crits.
        if (landed <= 0) {

            return;
        }
        // Focus scales with the number of targets struck; STATE_FOCUS shows a worked example.
        if (focus > 0) {

            FormLogic.addFocus(player, focus * landed
                * (st.coldHearted ? STATE_FOCUS : 1f));
        }
        if (st.crit) {

            FormKit.sound(player, SoundEvents.f_12313_, 1.2f, 1f);
            FormState form = FormState.get(player);
            // The min keeps the running total from ever passing CRIT_HEAL_MAX. Health changes go
            // through FormState and are saved straight away.
            if (form != null && st.healed < CRIT_HEAL_MAX) {

                float heal = Math.min(CRIT_HEAL, CRIT_HEAL_MAX - st.healed);
                st.healed += heal;
                form.setHealth(form.health() + form.maxHealth() * heal);
                form.save(player);
            }
        }
    }

    /** Sends a light or heavy qi wave along the facing. */
    private static void qi(ServerPlayer player, FormRuntime run, Vec3 facing, int kind, float tilt) {

        State st = state(player);
        // The wave kind picks the multiplier (2.55 or 1.95) and the frost share. The wave rolls
        // its own crit and turns strength into damage through FormHits.damage before spawning 0.8
        // ahead of the player.
        float multiplier = kind == LIGHT_QI ? LIGHT_QI_BLOW : HEAVY_QI_BLOW;
        float share = kind == LIGHT_QI ? LIGHT_QI_FROST : HEAVY_QI_FROST;
        float strength = critical(player, st, FormKit.game(multiplier));
        float damage = FormHits.damage(player, run, strength);
        UmbralQiEntity.send(player,
            player.m_20182_().m_82549_(facing.m_82490_(0.8)), facing, tilt,
            kind == LIGHT_QI ? 1.0f : 1.15f, damage, FrostBane.of(multiplier, share), st.crit);
    }

    /** Draws the light arc traced by a swing. */
    private static void trail(ServerPlayer player, Vec3 facing, double half, double reach,
                            boolean fromRight, boolean light) {

        // left is the facing turned 90 degrees in the horizontal plane. The arc starts h to one
        // side of the facing and sweeps 2h, where h is half clamped to 170 degrees, so a half of
        // 75 draws a 150-degree trail.
        Vec3 left = new Vec3(facing.f_82481_, 0, -facing.f_82479_);
        double h = Math.toRadians(Math.min(170.0, half));
        Vec3 start = facing.m_82490_(Math.cos(h))
            .m_82549_((fromRight ? left.m_82548_() : left).m_82490_(Math.sin(h)));
        Vec3 normal = new Vec3(0, fromRight ? 1 : -1, 0);
        // The arc radius is 90% of reach. Spring passes 0.5 and Winter 0.7 as the next value.
        DivineLightEntity.arc(player.m_284548_(), player.m_20182_().m_82520_(0, 1.3, 0),
            normal, start, 2 * h, reach * 0.9, light ? 0.5f : 0.7f,
            14217983, 4 + 3);
    }

    private static boolean free(FormRuntime run) {

        // A move of 0, or the late part of a move, counts as free: dodge or mist from tick 6,
        // entrance 10, leap 30, Resolution 16, parry 12, Cold-Heart 24. Spring and Winter steps
        // are never free and chain through link instead.
        return run.move == 0
            || ((run.move == DODGE || run.move == MIST)
                && run.tick >= 7 - 1)
            || (run.move == ENTRANCE && run.tick >= 10)
            || (run.move == HEAVY && run.step == WINTER.length
                && run.tick >= LEAP_LENGTH - 6)
            || (run.move == RESOLUTION && run.tick >= 15 + 1)
            || (run.move == PARRY && run.tick >= PARRY_WINDOW + 1 + 5)
            || (run.move == COLD_HEART && run.tick >= 24);
    }

    private static void finish(ServerPlayer player, FormRuntime run) {

        // Stops the run, then calls show with all zeros.
        run.stop();
        FormLogic.show(player, 0, 0, 0, Float.NaN);
    }

    @Override

    public void onStrike(ServerPlayer player, FormRuntime run, LivingEntity victim,
                         boolean focusFull) {

        // scorch was set by the blow that caused this strike. A value of zero, as leap blows set,
        // skips the frost build-up.
        if (run.scorch > 0) {

            FrostBane.build(player, victim, run.scorch);
        }
        ServerLevel level = player.m_284548_();
        level.m_8767_(ParticleTypes.f_175821_,
            victim.m_20185_(), victim.m_20227_(0.6), victim.m_20189_(),
            5, 0.25, 0.35, 0.25, 0.03);
        // Crit particles follow the latest roll stored in State.
        if (state(player).crit) {

            level.m_8767_(ParticleTypes.f_123808_,
                victim.m_20185_(), victim.m_20227_(0.6), victim.m_20189_(),
                14, 0.3, 0.4, 0.3, 0.3);
        }
    }

    @Override

    public int lookFlags(ServerPlayer player, FormRuntime run) {

        // Bit 8 marks Cold-Heart. spellIcon and spellFocus read it to switch the spell between
        // Cold-Heart and Resolution.
        return state(player).coldHearted ? 8 : 0;
    }

    @Override

    public @Nullable ResourceLocation spellIcon(int lookFlags) {

        return (lookFlags & 8) != 0 ? RESOLUTION_ICON : COLD_HEART_ICON;
    }

    @Override

    public float spellFocus(int lookFlags) {

        // 100 for Resolution, 300 otherwise.
        return (lookFlags & 8) != 0
            ? RESOLUTION_FOCUS : 300.0f;
    }

    @Override

    public int hintKey(int pair) {

        // Pairs 0 and 1 map to themselves; any other value maps to 4.
        return pair == 0 ? 0 : pair == 1 ? 1
            : 4;
    }

    @Override

    public List<Component> hints() {

        // Entries alternate title and description for light, heavy and spell, at indexes 0, 2 and
        // 4.
        return List.of(
            Component.m_237115_("hud.wukong.umbral_abyss.light"),
            Component.m_237115_("hud.wukong.umbral_abyss.light.desc"),
            Component.m_237115_("hud.wukong.umbral_abyss.heavy"),
            Component.m_237115_("hud.wukong.umbral_abyss.heavy.desc"),
            Component.m_237115_("hud.wukong.umbral_abyss.spell"),
            Component.m_237115_("hud.wukong.umbral_abyss.spell.desc"));
    }
}
