/*
 * Runs one player's Hoarfrost combat form on the server. The input methods (entrance, light,
 * heavyPress, dodge, spell) read the move held in the shared FormRuntime, then either start a new
 * move, queue the press in run.lightQueued, or ignore it. tick advances the running move by
 * run.tick until finish stops it, and it replays queued presses once a link or free tick is
 * reached. Whether the player is on ice is checked at each input and each tick, and it switches
 * light, heavy and dodge between ground and ice variants. A per-player State in a concurrent map
 * keyed by UUID holds the snowball hand, the last seen ice flag and a raised avalanche ball.
 */
package com.elneren.wukong.spell.form.hoarfrost;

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
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

/**
 * The Hoarfrost form. Off the ice it fights with light flicks and a charged sweep; on ice
 * (its own ice sheet or ice blocks) light throws snowballs, heavy raises an avalanche ball
 * and dodge becomes a vault. The spell spreads an ice sheet sized by the focus segments spent.
 */
public final class Hoarfrost implements FormMoves {

    // ---- actions -------------------------------------------------------------------

    public static final int FLICK_R = 30;
    public static final int FLICK_L = 31;
    public static final int FLICK_BOTH = 32;
    public static final int SWEEP_HOLD = 33;
    public static final int HOP = 34;
    public static final int VAULT = 35;

    // ---- tuning --------------------------------------------------------------------

    public static final int FLICK_TICKS = 14;
    public static final int FLICK_BOTH_TICKS = 16;
    public static final int HOP_TICKS = 12;
    public static final int VAULT_TICKS = 14;

    // ---- moves ---------------------------------------------------------------------

    public static final int ENTRANCE = 1;
    public static final int LIGHT = 2;
    public static final int SWEEP_CHARGE = 3;
    public static final int SWEEP = 4;
    public static final int DODGE = 5;
    public static final int ICE_SHEET = 6;
    public static final int SNOWBALL = 7;
    public static final int AVALANCHE = 8;
    public static final int VAULTING = 9;

    /** One step of the light chain: its action, timing, reach, arc and damage/focus values. */
    record Step(int action, int offset, int length, int link, int at, double reach, double half,
                float multiplier, float focus) {}

    /** The light chain: right, left, both, then the finisher. */
    static final Step[] FLICKS = {
            new Step(FLICK_R, 0, 13, 8, 6, 4.8, 45, 0.9f, 19f),
            new Step(FLICK_L, 0, 13, 8, 6, 4.8, 45, 0.9f, 19f),
            new Step(FLICK_BOTH, 0, 15, 10, 7, 5.0, 55, 1.35f, 28f),
            new Step(12, 23, 18, 13, 8, 5.5, 32, 1.8f, 37f)
    };

    /**
     * Frost share used by every flick, both for FrostBane.of and for veil. Through veil's 4% per
     * unit, 0.5 raises each flick's multiplier by 2%.
     */
    static final float FLICK_FROST = 0.5f;

    /**
     * The tick handler picks the blow by run.charge: the charged values only when startSweep
     * stored 1, that is, when the heavy was held for at least CHARGE_FULL ticks.
     */
    public static final float SWEEP_BLOW = 1.0f;
    public static final float SWEEP_CHARGED = 1.5f;
    static final float SWEEP_FOCUS = 20;
    static final float SWEEP_CHARGED_FOCUS = 30;
    static final float SWEEP_FROST = 0.25f;
    /**
     * Used as the sweep's animation offset and also as the base of its timing gates: dodge is
     * refused before tick 26 (12 + 14), and the form is free from tick 30 (12 + 18).
     */
    static final int SWEEP_OFFSET = 12;
    /**
     * The two ticks at which both the entrance and the sweep land a blow.
     */
    static final int SWEEP_HITS_A = 6;
    static final int SWEEP_HITS_B = 22;
    static final int SWEEP_LENGTH = 40;
    /**
     * Charge rises as tick / 10, capped at 1. A release at tick 10 or later gives the charged
     * sweep, and at tick 40 the sweep fires even if the key is still held.
     */
    static final int CHARGE_FULL = 10;
    static final int CHARGE_MAX = 40;

    public static final float ENTRANCE_BLOW = 1.5f;
    /** Indexed by the number of focus segments spent on the spell. */
    public static final float[] SHEET_BLOW = {0, 5.6f, 8.4f, 11.2f};
    /**
     * All three sheet tables share the segment index 0..3. Index 0 is never read, because spell
     * returns before starting the move when fewer than one segment is full. With 2 segments the
     * sheet hits at 8.4, spreads 5.5 and lasts 30 s, which tickIceSheet turns into 600 ticks.
     */
    public static final float[] SHEET_RADIUS = {0, 4.0f, 5.5f, 7.0f};
    public static final int[] SHEET_SECONDS = {0, 15, 30, 60};
    /**
     * A float compared with the integer tick: the sheet lands at tick 24, and free allows new
     * moves from tick 30.
     */
    static final float SHEET_PRESS = 24f;

    public static final float SNOWBALL_BLOW = 0.9f;
    public static final float GIANT_BLOW = 5.1f;
    /**
     * Becomes the shatter damage passed to raise next to the avalanche damage.
     */
    public static final float ICE_BREAK = 0.5f;
    public static final float VAULT_BLOW = 0.9f;
    /**
     * Added to the FrostBane.of value for the vault landing only, not to the veil share, so it
     * raises frost build-up without raising damage.
     */
    static final float VAULT_FROST = 30f;

    // ---- costs ---------------------------------------------------------------------

    static final float LIGHT_COST = 1;
    /**
     * Each cost is paid through FormLogic.spendMight when its move starts. The sweep pays
     * HEAVY_COST on release, not when charging begins.
     */
    static final float HEAVY_COST = 2.5f;
    static final float DODGE_COST = 2;
    static final float SPELL_COST = 10;
    static final float SNOWBALL_COST = 0.5f;
    static final float GIANT_COST = 3f;

    /** The ice sheet's spell icon. */
    public static final ResourceLocation ICE_SHEET_ICON = ResourceLocation.fromNamespaceAndPath(
            "wukong", "textures/gui/spells/icons/form_ice_sheet.png");

    /** Snow-block particles. */
    private static final BlockParticleOption SNOW = new BlockParticleOption(ParticleTypes.f_123794_,
            Blocks.f_50127_.m_49966_());

    // ---- the ground ----------------------------------------------------------------

    static final class State {
        /** Which hand the current snowball comes from; toggled per throw. */
        boolean leftHand;
        /**
         * The ice flag tick saw last. A change triggers a look refresh, and lookFlags reads it.
         */
        boolean onIce;
        /**
         * The ball raised by the avalanche from tick 2 until it is hurled at tick 16. Avalanche,
         * spell and the end of the avalanche remove it if it is still here.
         */
        @Nullable HoarfrostSnowballEntity held;
    }

    /**
     * One State per player UUID. state() creates entries lazily, and entrance replaces the entry
     * with a fresh one.
     */
    private static final Map<UUID, State> STATES = new ConcurrentHashMap<>();

    static State state(ServerPlayer player) {
        // computeIfAbsent guarantees callers never receive null, even before any entrance has run.
        return STATES.computeIfAbsent(player.m_20148_(), id -> new State());
    }

    /** Whether {@code player}, in Hoarfrost form, stands on its ice sheet or on ice blocks. */
    public static boolean onIce(ServerPlayer player) {
        // Outside the Hoarfrost form the answer is false, so the ice variants apply only while
        // this form is active.
        var form = FormState.get(player);
        if (form == null || form.form() != GameForm.HOARFROST) {
            return false;
        }
        // The player's own sheet is checked first. Otherwise the block slightly below the player's
        // position is tested against a block tag.
        var sheet = HoarfrostIceSheetEntity.of(player);
        if (sheet != null && sheet.covers(player)) {
            return true;
        }
        BlockPos under = BlockPos.m_274561_(player.m_20185_(), player.m_20186_() - 0.2, player.m_20189_());
        return player.m_9236_().m_8055_(under).m_204336_(BlockTags.f_13047_);
    }

    // ---- input ---------------------------------------------------------------------

    @Override
    public void entrance(ServerPlayer player, FormRuntime run) {
        // A fresh State resets the hand toggle, the ice flag and the held-ball reference. It drops
        // the reference without removing any entity.
        STATES.put(player.m_20148_(), new State());
        // The entrance is rooted and blows at ticks 6 and 22. The form is free from tick 24, and
        // the move ends at 28.
        run.startMove(ENTRANCE);
        run.aim = FormKit.flatLook(player);
        ServerLevel level = player.m_284548_();
        level.m_8767_(ParticleTypes.f_175821_, player.m_20185_(), player.m_20227_(1.0), player.m_20189_(),
                30, 0.8, 0.8, 0.8, 0.05);
        level.m_8767_(SNOW, player.m_20185_(), player.m_20227_(1.0), player.m_20189_(), 16, 0.8, 0.8, 0.8, 0.1);
        FormLogic.show(player, LIGHT, SWEEP_OFFSET, 26, Float.NaN);
        FormKit.sound(player, SoundEvents.f_11815_, 1f, 0.6f);
    }

    @Override
    public void light(ServerPlayer player, FormRuntime run) {
        // On ice every light press means a snowball. During a snowball a press at tick 5 or later
        // throws the next one at once, and an earlier press is queued for the SNOWBALL tick case.
        // From a free state, or once a flick reaches its link tick, a snowball starts directly.
        if (onIce(player)) {
            if (run.move == SNOWBALL) {
                if (run.tick >= 5) startSnowball(player, run);
                else run.lightQueued = true;
            } else if (free(run) || (run.move == LIGHT && run.tick >= FLICKS[run.step].link())) {
                startSnowball(player, run);
            } else {
                run.lightQueued = true;
            }
            return;
        }
        // A press after the current step's link tick starts the next step, wrapping with % 4 so
        // the finisher at index 3 leads back to index 0. Example: the right flick links at 8, so a
        // press at tick 5 is queued and tickFlick replays it at tick 8.
        if (run.move == LIGHT) {
            if (run.tick >= FLICKS[run.step].link()) {
                startFlick(player, run, (run.step + 1) % FLICKS.length);
            } else {
                run.lightQueued = true;
            }
            return;
        }
        // From a free state the chain always opens at step 0. During any other move the press
        // waits in the queue.
        if (free(run)) {
            startFlick(player, run, 0);
        } else {
            run.lightQueued = true;
        }
    }

    private void startFlick(ServerPlayer player, FormRuntime run, int index) {
        // startMove resets the move before run.step is written, so tickFlick reads the new step.
        // The sound pitch climbs by 0.1 per step, from 0.8 to 1.1.
        var step = FLICKS[index];
        run.startMove(LIGHT);
        run.step = index;
        run.aim = FormKit.flatLook(player);
        FormLogic.spendMight(player, LIGHT_COST);
        FormLogic.show(player, step.action(), step.offset(), step.link(), Float.NaN);
        FormKit.sound(player, SoundEvents.f_12441_, 0.6f, 0.8f + index * 0.1f);
    }

    private void startSnowball(ServerPlayer player, FormRuntime run) {
        // The hand flips before the move starts, so the first throw after entrance uses the left
        // hand. run.step mirrors the hand (1 for left), and throwSnowball reads st.leftHand to
        // offset the spawn point.
        var st = state(player);
        st.leftHand = !st.leftHand;
        run.startMove(SNOWBALL);
        run.aim = FormKit.flatLook(player);
        run.step = st.leftHand ? 1 : 0;
        FormLogic.spendMight(player, SNOWBALL_COST);
        // The ball leaves at tick 3.
        FormLogic.show(player, 14, st.leftHand ? 12 : 7, 5, Float.NaN);
    }

    @Override
    public void heavyPress(ServerPlayer player, FormRuntime run) {
        // Ice is sampled before the gate. A heavy press is accepted only from a free state, after
        // a flick's link tick, or from snowball tick 5. Otherwise it is dropped, not queued.
        boolean ice = onIce(player);
        if (!(free(run)
                || (run.move == LIGHT && run.tick >= FLICKS[run.step].link())
                || (run.move == SNOWBALL && run.tick >= 5))) {
            return;
        }
        if (ice) {
            startAvalanche(player, run);
            return;
        }
        // Off ice the heavy starts charging with run.charge at 0. tick raises the charge and reads
        // the release from run.heavyHeld.
        run.startMove(SWEEP_CHARGE);
        run.aim = FormKit.flatLook(player);
        run.charge = 0;
        FormLogic.show(player, SWEEP_HOLD, 0, 42, Float.NaN);
        FormKit.sound(player, SoundEvents.f_12441_, 0.8f, 0.6f);
    }

    @Override
    public void heavyRelease(ServerPlayer player, FormRuntime run) {
        // The release is read from run.heavyHeld while charging.
    }

    private void startSweep(ServerPlayer player, FormRuntime run, boolean charged) {
        // run.charge now becomes a flag, 1 or 0, so the SWEEP tick case can test it with >= 1.
        run.startMove(SWEEP);
        run.aim = FormKit.flatLook(player);
        run.charge = charged ? 1 : 0;
        FormLogic.spendMight(player, HEAVY_COST);
        FormLogic.show(player, LIGHT, SWEEP_OFFSET, SWEEP_HITS_B + 12, Float.NaN);
        FormKit.sound(player, SoundEvents.f_11815_, 1f, 0.6f);
    }

    private void startAvalanche(ServerPlayer player, FormRuntime run) {
        // Any ball still held from an earlier avalanche is removed first, so a player never keeps
        // two raised balls.
        var st = state(player);
        run.startMove(AVALANCHE);
        run.aim = FormKit.flatLook(player);
        FormLogic.spendMight(player, GIANT_COST);
        if (st.held != null) {
            st.held.m_146870_();
            st.held = null;
        }
        FormLogic.show(player, 10, 10, 26, Float.NaN);
        FormKit.sound(player, SoundEvents.f_12317_, 1.2f, 0.6f);
    }

    @Override
    public void dodge(ServerPlayer player, FormRuntime run, float forward, float left) {
        // Dodge is refused during the ice sheet, before avalanche tick 18, before sweep tick 26,
        // and before tick 8 of a dodge or vault.
        if (run.move == ICE_SHEET
                || (run.move == AVALANCHE && run.tick < 18)
                || (run.move == SWEEP && run.tick < SWEEP_OFFSET + 14)
                || ((run.move == DODGE || run.move == VAULTING) && run.tick < 8)) {
            return;
        }
        ServerLevel level = player.m_284548_();
        long now = level.m_46467_();
        // The direction comes from the forward and left key values, with the reversed flat look
        // passed as the last argument.
        Vec3 way = FormKit.keysWay(player, forward, left, FormKit.flatLook(player).m_82490_(-1));
        // dodgedAt is stamped with the level time before branching, so both dodge variants record
        // it.
        run.dodgedAt = now;

        if (onIce(player)) {
            // Vault: a leaping arc along the dodge direction, landing with a frost arc.
            run.startMove(VAULTING);
            run.aim = way;
            run.from = player.m_20182_();
            run.reach = FormKit.clearAhead(player, run.from, way, 4.0);
            run.target = run.from.m_82549_(way.m_82490_(run.reach));
            run.untouchableUntil = now + VAULT_TICKS; // untouchable for the whole vault
            FormLogic.spendMight(player, DODGE_COST);
            // The animation is shown for HOP_TICKS (12) while the move runs for VAULT_TICKS (14).
            // The yaw of the dodge direction is passed in place of NaN.
            FormLogic.show(player, VAULT, 0, HOP_TICKS, FormKit.yawOf(way));
            FormKit.sound(player, SoundEvents.f_12441_, 1f, 0.6f);
            return;
        }

        // The ground dodge is a single push of 0.95 along the dodge direction plus 0.12 upward.
        // The player is untouchable for 7 ticks, the form is free from tick 6, and the move ends
        // at 12.
        run.startMove(DODGE);
        run.aim = FormKit.flatLook(player);
        run.untouchableUntil = now + 7;
        FormLogic.spendMight(player, DODGE_COST);
        FormKit.push(player, way.m_82490_(0.95).m_82520_(0, 0.12, 0));
        FormLogic.show(player, HOP, 0, 9, Float.NaN);
        level.m_8767_(ParticleTypes.f_175821_, player.m_20185_(), player.m_20186_() + 0.2, player.m_20189_(),
                10, 0.5, 0.1, 0.5, 0.03);
        level.m_8767_(SNOW, player.m_20185_(), player.m_20186_() + 0.2, player.m_20189_(), 6, 0.5, 0.1, 0.5, 0.05);
        FormKit.sound(player, SoundEvents.f_12315_, 1f, 0.6f);
    }

    @Override
    public boolean spell(ServerPlayer player, FormRuntime run) {
        // Every path returns true. Without a form state, or while a sheet is already being cast,
        // the call does nothing.
        var form = FormState.get(player);
        if (form == null || run.move == ICE_SHEET) {
            return true;
        }
        // Full segments are counted before focus is drained, and that count sizes the sheet.
        int segments = form.form().fullSegments(form.focus());
        if (segments < 1) {
            player.m_5661_(Component.m_237115_("message.wukong.hoarfrost.needs_focus")
                    .m_130940_(ChatFormatting.GRAY), true);
            return true;
        }
        // 1000 is subtracted from focus only after the segment count is taken, so the count is
        // unaffected.
        FormLogic.addFocus(player, -1000);
        var st = state(player);
        if (st.held != null) { // a raised ball the spell cuts off is removed
            st.held.m_146870_();
            st.held = null;
        }
        run.startMove(ICE_SHEET);
        // run.step is reused to carry the segment count to tickIceSheet, which indexes the SHEET
        // tables with it.
        run.step = segments;
        run.aim = FormKit.flatLook(player);
        FormLogic.spendMight(player, SPELL_COST);
        FormLogic.show(player, 13, 0, 34, Float.NaN);
        FormKit.sound(player, SoundEvents.f_11815_, 1.4f, 0.55f);
        return true;
    }

    @Override
    public boolean hasSpell() {
        return true;
    }

    // ---- the move loop ---------------------------------------------------------------

    @Override
    public void tick(ServerPlayer player, FormRuntime run) {
        // Each tick first updates the ice flag and its look refresh, then advances the running
        // move. Move 0 falls to the empty default case.
        var st = state(player);
        ServerLevel level = player.m_284548_();

        if (player.m_146888_() > 0) {
            player.m_146917_(0);
        }

        // Stepping on or off ice refreshes the look.
        boolean ice = onIce(player);
        // The look is refreshed only on a change, and the stored flag also feeds lookFlags.
        if (ice != st.onIce) {
            st.onIce = ice;
            FormKit.refreshLook(player);
        }
        if (ice && player.m_6060_()) {
            player.m_20095_(); // ice puts out flames
        }

        switch (run.move) {
            case ENTRANCE -> {
                // The entrance blows use frost 0.25 and focus 0, so sweepBlow adds no focus for
                // them.
                FormKit.stop(player);
                if (run.tick == SWEEP_HITS_A || run.tick == SWEEP_HITS_B) {
                    sweepBlow(player, run, ENTRANCE_BLOW, 0, SWEEP_FROST);
                }
                if (run.tick >= 28) finish(player, run);
            }
            case LIGHT -> tickFlick(player, run);
            case SWEEP_CHARGE -> {
                FormKit.stop(player); // rooted while charging
                // The charge grows by a tenth per tick: tick 5 gives 0.5, and tick 10 or later
                // gives 1.
                run.charge = Math.min(1f, run.tick / (float) CHARGE_FULL);
                if (run.tick % 3 == 0) {
                    level.m_8767_(ParticleTypes.f_175821_, player.m_20185_(), player.m_20186_() + 2.0,
                            player.m_20189_(), 3, 1.2, 0.6, 1.2, 0.02);
                }
                // The tick >= 2 grace keeps a quick tap from releasing before charging starts.
                // Example: releasing at tick 7 gives the normal sweep, at tick 12 the charged one,
                // and holding to 40 fires the charged sweep on its own.
                if ((!run.heavyHeld && run.tick >= 2) || run.tick >= CHARGE_MAX) {
                    startSweep(player, run, run.tick >= CHARGE_FULL);
                }
            }
            case SWEEP -> {
                FormKit.stop(player);
                // The charged sweep hits at 1.5 and gives 30 focus per foe on each of its two
                // blows. Example: three foes caught by one charged blow add 90 focus.
                boolean charged = run.charge >= 1f;
                if (run.tick == SWEEP_HITS_A || run.tick == SWEEP_HITS_B) {
                    sweepBlow(player, run, charged ? SWEEP_CHARGED : SWEEP_BLOW,
                            charged ? SWEEP_CHARGED_FOCUS : SWEEP_FOCUS, SWEEP_FROST);
                }
                if (run.tick >= SWEEP_LENGTH) finish(player, run);
            }
            case DODGE -> {
                // The dodge ends at tick 12, and a light queued during it is replayed from tick 6.
                if (run.tick >= 12) {
                    finish(player, run);
                } else if (run.lightQueued && run.tick >= 6) {
                    run.lightQueued = false;
                    light(player, run);
                }
            }
            case SNOWBALL -> {
                // The ball leaves at tick 3, a queued press chains from tick 5, and the throw ends
                // at 9.
                if (run.tick == 3) {
                    throwSnowball(player, run, st);
                }
                if (run.tick >= 5 && run.lightQueued) {
                    run.lightQueued = false;
                    light(player, run);
                    // light() has already started a new move, so returning here keeps finish from
                    // stopping it.
                    return;
                }
                if (run.tick >= 9) finish(player, run);
            }
            case AVALANCHE -> tickAvalanche(player, run, st);
            case VAULTING -> tickVault(player, run);
            case ICE_SHEET -> tickIceSheet(player, run);
            default -> {
            }
        }
    }

    private void tickFlick(ServerPlayer player, FormRuntime run) {
        // The step is hit once, at its at tick. Clearing run.struck lets each flick hit the same
        // foes again, and run.scorch is set for onStrike before the arc lands. Example: the first
        // flick hitting two foes adds 38 focus (19 × 2).
        var step = FLICKS[run.step];
        Vec3 look = FormKit.flatLook(player);

        if (run.tick == step.at()) {
            run.struck.clear();
            run.scorch = FrostBane.of(step.multiplier(), FLICK_FROST);
            FormKit.swing(player, 0.7f);
            int hits = FormKit.arc(player, run, look, step.reach(), step.half(),
                    veil(step.multiplier(), FLICK_FROST));
            if (hits > 0) FormLogic.addFocus(player, step.focus() * hits);
            lash(player, look, step.reach(), run.step);
        }

        if (run.tick >= step.link() && run.lightQueued) {
            run.lightQueued = false;
            // Because the tick has passed the link, light() takes the chaining branch. The return
            // keeps finish off the new move.
            light(player, run); // a queued flick chains from the link tick
            return;
        }
        if (run.tick >= step.length()) finish(player, run);
    }

    /** The light arcs and particles of a flick. */
    private static void lash(ServerPlayer player, Vec3 look, double reach, int step) {
        ServerLevel level = player.m_284548_();
        // (z, 0, -x) is horizontal and at right angles to the look, so it gives the sideways
        // direction for the arcs.
        Vec3 side = new Vec3(look.f_82481_, 0, -look.f_82479_);
        int color = 12577266;

        // The finisher draws one wide arc overhead. Steps 0 and 1 draw diagonals tilted to
        // opposite sides by sign -1 and +1. Step 2 uses sign 0, treated as +1, and adds the
        // mirrored diagonal to form a cross.
        if (step == 3) {
            DivineLightEntity.arc(level, player.m_20182_().m_82520_(0, 2.2, 0), side, new Vec3(0, 1, 0),
                    Math.toRadians(130), reach * 0.8, 0.5f, color, 7);
        } else {
            double sign = step == 0 ? -1 : step == 1 ? 1 : 0;
            Vec3 up = new Vec3(0, 1, 0).m_82549_(side.m_82490_(0.9 * (sign == 0 ? 1 : sign)));
            DivineLightEntity.arc(level, player.m_20182_().m_82520_(0, 1.8, 0), up.m_82537_(look).m_82541_(),
                    up, Math.toRadians(140), reach * 0.75, 0.45f, color, 6);
            if (step == 2) { // BOTH: mirror the first diagonal
                Vec3 mirror = new Vec3(0, 1, 0).m_82549_(side.m_82490_(-0.9));
                DivineLightEntity.arc(level, player.m_20182_().m_82520_(0, 1.8, 0),
                        mirror.m_82537_(look).m_82541_(), mirror, Math.toRadians(140), reach * 0.75,
                        0.45f, color, 6);
            }
        }

        // The particle burst sits at 80% of the step's reach along the look.
        Vec3 edge = player.m_20182_().m_82549_(look.m_82490_(reach * 0.8));
        level.m_8767_(ParticleTypes.f_175821_, edge.f_82479_, edge.f_82480_ + 0.6, edge.f_82481_,
                8, 0.6, 0.3, 0.6, 0.03);
        level.m_8767_(SNOW, edge.f_82479_, edge.f_82480_ + 0.6, edge.f_82481_, 6, 0.4, 0.3, 0.4, 0.08);
    }

    /** One blow of the sweep: a full half-circle hit around the player plus its effects. */
    private static void sweepBlow(ServerPlayer player, FormRuntime run, float multiplier,
                                  float focus, float frost) {
        ServerLevel level = player.m_284548_();
        // The sweep hits with reach 4.8 and 180 as the arc value, where flicks pass 32 to 55. It
        // aims along run.aim, fixed when the move started, not the current look. Focus is added
        // only when focus is above 0, which leaves the entrance blows without gain.
        run.struck.clear();
        run.scorch = FrostBane.of(multiplier, frost);
        int hits = FormKit.arc(player, run, run.aim, 4.8, 180, veil(multiplier, frost));
        if (hits > 0 && focus > 0) FormLogic.addFocus(player, focus * hits);
        DivineLightEntity.arc(level, player.m_20182_().m_82520_(0, 1.8, 0), new Vec3(0, 1, 0),
                FormKit.flatLook(player), Math.PI * 2, 4.3, 0.55f, 12577266, 8);
        level.m_8767_(ParticleTypes.f_175821_, player.m_20185_(), player.m_20186_() + 1.5, player.m_20189_(),
                30, 2.5, 0.5, 2.5, 0.03);
        FormKit.sound(player, SoundEvents.f_12317_, 1.6f, 0.5f);
    }

    private void throwSnowball(ServerPlayer player, FormRuntime run, State st) {
        Vec3 look = FormKit.flatLook(player);
        // The ball spawns 0.5 to the side of the hand in use, 1.9 up and 0.4 forward.
        Vec3 side = new Vec3(look.f_82481_, 0, -look.f_82479_).m_82490_(st.leftHand ? 0.5 : -0.5);
        Vec3 from = player.m_20182_().m_82520_(0, 1.9, 0).m_82549_(side).m_82549_(look.m_82490_(0.4));
        // Aim at a foe roughly ahead, else along the look.
        LivingEntity foe = FormKit.foeAhead(player, look, 18, 30);
        // With a foe in range it aims at the foe's mid-height. Otherwise it uses a vector from the
        // player's rotation, scaled to 10.
        Vec3 toward = foe != null
                ? foe.m_20182_().m_82520_(0, foe.m_20206_() * 0.5, 0).m_82546_(from)
                : Vec3.m_82498_(player.m_146909_(), player.m_146908_()).m_82490_(10);
        // Damage is fixed at throw time with share 1.0, so veil adds 4% to the 0.9 blow.
        float damage = FormHits.damage(player, run, veil(SNOWBALL_BLOW, 1.0f));
        HoarfrostSnowballEntity.throwSmall(player, from, toward, damage, FrostBane.of(SNOWBALL_BLOW, 1.0f));
        FormKit.sound(player, SoundEvents.f_12473_, 1f, 0.6f);
    }

    private void tickAvalanche(ServerPlayer player, FormRuntime run, State st) {
        // The avalanche is rooted. It raises the ball at tick 2, shows the throw at 12, hurls at
        // 16 and ends at 26. Dodge stays locked until 18, and the form is free from 20.
        FormKit.stop(player);
        ServerLevel level = player.m_284548_();
        if (run.tick == 2) {
            Vec3 spot = player.m_20182_().m_82549_(run.aim.m_82490_(1.4));
            level.m_8767_(SNOW, spot.f_82479_, spot.f_82480_ + 0.3, spot.f_82481_, 30, 0.6, 0.3, 0.6, 0.15);
            level.m_8767_(ParticleTypes.f_175821_, spot.f_82479_, spot.f_82480_ + 0.5, spot.f_82481_,
                    30, 0.6, 0.4, 0.6, 0.05);
            FormKit.sound(player, SoundEvents.f_12474_, 1.6f, 0.6f);
            FormKit.sound(player, SoundEvents.f_11983_, 1.0f, 0.6f);
            float damage = FormHits.damage(player, run, veil(GIANT_BLOW, 1.0f));
            float shatter = FormHits.damage(player, run, veil(ICE_BREAK, 1.0f));
            st.held = HoarfrostSnowballEntity.raise(player, damage, shatter, FrostBane.of(GIANT_BLOW, 1.0f));
        }
        if (run.tick == 12) {
            FormLogic.show(player, 11, 4, 12, Float.NaN);
        }
        // The null check covers a ball already removed by a later avalanche or the spell.
        if (run.tick == 16 && st.held != null) {
            LivingEntity foe = FormKit.foeAhead(player, run.aim, 20, 35);
            // The ball flies to the foe's position, or otherwise to a point 10 blocks along the
            // aim.
            Vec3 at = foe != null ? foe.m_20182_()
                    : player.m_20182_().m_82549_(run.aim.m_82490_(10));
            st.held.hurl(at);
            st.held = null;
            FormKit.sound(player, SoundEvents.f_12317_, 1.6f, 0.5f);
            FormKit.sound(player, SoundEvents.f_11815_, 1.0f, 0.6f);
        }
        if (run.tick >= 26) {
            if (st.held != null) { // a ball never thrown is removed
                st.held.m_146870_();
                st.held = null;
            }
            finish(player, run);
        }
    }

    private void tickVault(ServerPlayer player, FormRuntime run) {
        ServerLevel level = player.m_284548_();
        // For ticks 0 to 7 the progress is (tick + 1) / 8. The target point lies on the line from
        // start to end, lifted by 6.4·p·(1 - p), and the player is pushed by the gap to it.
        // Example: at tick 3, p = 0.5 gives the peak lift of 1.6, and at tick 7 the lift is 0, on
        // the target.
        if (run.tick < 8) {
            float progress = (run.tick + 1) / 8f;
            Vec3 point = run.from.m_165921_(run.target, progress)
                    .m_82520_(0, 6.4 * progress * (1 - progress), 0);
            FormKit.push(player, point.m_82546_(player.m_20182_()));
            if (run.tick == 0) {
                level.m_8767_(SNOW, player.m_20185_(), player.m_20186_() + 0.2, player.m_20189_(),
                        16, 0.6, 0.1, 0.6, 0.1);
            }
        }
        // The landing at tick 8 hits with reach 2.6 and adds no focus. Its scorch is the FrostBane
        // value plus VAULT_FROST.
        if (run.tick == 8) {
            FormKit.stop(player);
            run.struck.clear();
            run.scorch = FrostBane.of(VAULT_BLOW, 1.0f) + VAULT_FROST;
            FormKit.arc(player, run, run.aim, 2.6, 180, veil(VAULT_BLOW, 1.0f));
            level.m_8767_(SNOW, player.m_20185_(), player.m_20186_() + 0.3, player.m_20189_(),
                    30, 1.0, 0.2, 1.0, 0.15);
            level.m_8767_(ParticleTypes.f_175821_, player.m_20185_(), player.m_20186_() + 0.5, player.m_20189_(),
                    30, 1.2, 0.3, 1.2, 0.05);
            DivineLightEntity.burst(level, player.m_20182_().m_82520_(0, 0.15, 0), new Vec3(0, 1, 0),
                    2.8, 15003903, 0.22f, 9);
            FormKit.sound(player, SoundEvents.f_11983_, 1.2f, 0.7f);
            FormKit.sound(player, SoundEvents.f_144200_, 1.4f, 0.7f);
        }
        // The vault ends at 14, and a light queued during it is replayed from tick 10.
        if (run.tick >= VAULT_TICKS) {
            finish(player, run);
        } else if (run.lightQueued && run.tick >= 10) {
            run.lightQueued = false;
            light(player, run);
        }
    }

    private void tickIceSheet(ServerPlayer player, FormRuntime run) {
        // run.step still holds the segment count that spell stored. Charging effects play every
        // third tick from tick 3 to 21 with rising pitch, before the press at tick 24.
        FormKit.stop(player);
        ServerLevel level = player.m_284548_();
        int segments = run.step;
        if (run.tick > 2 && run.tick < SHEET_PRESS && run.tick % 3 == 0) {
            level.m_8767_(ParticleTypes.f_175821_, player.m_20185_(), player.m_20186_() + 1.6, player.m_20189_(),
                    14, 2.0, 0.6, 2.0, 0.04);
            FormKit.sound(player, SoundEvents.f_12317_, 0.8f, 0.8f + run.tick * 0.01f);
        }
        if (run.tick == SHEET_PRESS) {
            run.struck.clear();
            float radius = SHEET_RADIUS[segments];
            run.scorch = FrostBane.of(SHEET_BLOW[segments], 1.0f);
            // The hit reaches half a block short of the sheet's radius, and the duration turns
            // seconds into ticks. Example: 3 segments give reach 6.5 and 1200 ticks.
            FormKit.arc(player, run, run.aim, radius - 0.5, 180, veil(SHEET_BLOW[segments], 1.0f));
            HoarfrostIceSheetEntity.spread(player, radius, SHEET_SECONDS[segments] * 20);
            DivineLightEntity.burst(level, player.m_20182_().m_82520_(0, 0.1, 0), new Vec3(0, 1, 0),
                    radius, 15003903, 0.3f, 16);
            level.m_8767_(SNOW, player.m_20185_(), player.m_20186_() + 0.3, player.m_20189_(),
                    (int) (25 * radius), radius * 0.4, 0.3, radius * 0.4, 0.2);
            level.m_8767_(ParticleTypes.f_175821_, player.m_20185_(), player.m_20186_() + 0.5, player.m_20189_(),
                    (int) (20 * radius), radius * 0.45, 0.4, radius * 0.45, 0.05);
            FormKit.sound(player, SoundEvents.f_144203_, 2f, 0.6f);
            FormKit.sound(player, SoundEvents.f_11986_, 1.6f, 0.5f);
            FormKit.sound(player, SoundEvents.f_144243_, 1.6f, 0.5f);
        }
        // The move ends at tick 36, though free already allows new moves from tick 30.
        if (run.tick >= 36) {
            finish(player, run);
        }
    }

    /** The damage multiplier, raised by 4% per unit of {@code share}. */
    static float veil(float multiplier, float share) {
        // Example: the finisher's 1.8 with share 0.5 gives game(1.8) × 1.02, and a snowball's
        // share of 1.0 gives × 1.04.
        return FormKit.game(multiplier) * (1f + 0.04f * share);
    }

    private static boolean free(FormRuntime run) {
        // Move 0 means no move. Each other move becomes interruptible at its own tick, and moves
        // not listed, such as a flick or a sweep charge, are never free.
        return run.move == 0
                || (run.move == DODGE && run.tick >= 6)
                || (run.move == VAULTING && run.tick >= 10)
                || (run.move == ENTRANCE && run.tick >= 24)
                || (run.move == SWEEP && run.tick >= SWEEP_OFFSET + 18)
                || (run.move == ICE_SHEET && run.tick >= SHEET_PRESS + 6)
                || (run.move == AVALANCHE && run.tick >= 20)
                || (run.move == SNOWBALL && run.tick >= 5);
    }

    private static void finish(ServerPlayer player, FormRuntime run) {
        // Stopping the runtime and sending a show of all zeros ends the move and its display
        // together.
        run.stop();
        FormLogic.show(player, 0, 0, 0, Float.NaN);
    }

    // ---- marks, state, screen ----------------------------------------------------------

    @Override
    public void onStrike(ServerPlayer player, FormRuntime run, LivingEntity victim, boolean focusFull) {
        // run.scorch is set by each hitting move just before its arc, so the frost built matches
        // the move that struck.
        if (run.scorch > 0) {
            FrostBane.build(player, victim, run.scorch);
        }
        ServerLevel level = player.m_284548_();
        level.m_8767_(ParticleTypes.f_175821_, victim.m_20185_(), victim.m_20227_(0.6), victim.m_20189_(),
                6, 0.3, 0.4, 0.3, 0.03);
        level.m_8767_(SNOW, victim.m_20185_(), victim.m_20227_(0.6), victim.m_20189_(), 5, 0.3, 0.4, 0.3, 0.08);
    }

    @Override
    public int lookFlags(ServerPlayer player, FormRuntime run) {
        // Flag 8 comes from the ice flag last stored by tick, not from a fresh check.
        return state(player).onIce ? 8 : 0;
    }

    @Override
    @Nullable
    public ResourceLocation spellIcon(int lookFlags) {
        // Always the ice-sheet glyph.
        return ICE_SHEET_ICON;
    }

    @Override
    public float spellFocus(int lookFlags) {
        // One full segment, which matches the minimum spell requires before casting.
        return GameForm.HOARFROST.segmentEnd(0); // one full segment
    }

    @Override
    public int hintKey(int pair) {
        // Pair 0 maps to key 0 and pair 1 to key 1; any other pair maps to 4.
        return pair == 0 ? 0 : pair == 1 ? 1 : 4;
    }

    @Override
    public List<Component> hints() {
        return List.of(
                Component.m_237115_("hud.wukong.hoarfrost.light"),
                Component.m_237115_("hud.wukong.hoarfrost.light.desc"),
                Component.m_237115_("hud.wukong.hoarfrost.heavy"),
                Component.m_237115_("hud.wukong.hoarfrost.heavy.desc"),
                Component.m_237115_("hud.wukong.hoarfrost.spell"),
                Component.m_237115_("hud.wukong.hoarfrost.spell.desc"));
    }
}
