package com.elneren.wukong.spell.form.azuredust;

import com.elneren.wukong.entity.DivineLightEntity;
import com.elneren.wukong.spell.FormState;
import com.elneren.wukong.spell.SpellData;
import com.elneren.wukong.spell.form.FormHits;
import com.elneren.wukong.spell.form.FormLogic;
import com.elneren.wukong.spell.form.FormMoves;
import com.elneren.wukong.spell.form.FormRuntime;
import com.elneren.wukong.spell.form.GameForm;
import com.elneren.wukong.spell.form.group1.FormKit;
import com.elneren.wukong.spell.form.group3.Group3Kit;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * The Azure Dust form: a three-hit butting combo, a charged ram ending in a stamp, the Rock Fall
 * spell, a focus bar filled by blows taken that locks the form on, and a shockwave on every revert.
 */
public final class AzureDust implements FormMoves {
    // ---- player animation numbers ----
    public static final int A_IDLE = 0;
    public static final int A_DROP = 1;
    public static final int A_BUTT_1 = 2;
    public static final int A_BUTT_2 = 3;
    public static final int A_BUTT_3 = 4;
    public static final int A_GATHER = 5;
    public static final int A_RUN = 6;
    public static final int A_STAMP = 7;
    public static final int A_CROUCH = 8;
    public static final int A_AIR = 9;
    public static final int A_SLAM = 10;
    public static final int A_HOP = 11;
    public static final int A_FALL = 12;

    /**
     * Indexed by the A_* animation numbers, so its 13 entries must stay in that order. The butt
     * entries (16, 16, 26) match the lengths in BUTTS.
     */
    public static final int[] LENGTH = {
            40, 20, 16, 16, 26, 400, 400, 14, 6, 18, 16, 12, 16
    };

    // ---- moves ----
    /** Entrance drop: a crash, then a wider shockwave. */
    public static final int ENTRANCE = 1;
    /** Light — one butt of the three-hit combo. */
    public static final int BUTT = 2;
    /** Heavy held — gathering charge. */
    public static final int GATHER = 3;
    /** Heavy released — the ram: a rush along a line with hits on the way. */
    public static final int RAM = 4;
    /** The stamp that ends the ram. */
    public static final int STAMP = 5;
    /** Spell — Rock Fall: crouch, then leap toward the target. */
    public static final int ROCKFALL = 6;
    /** Rock Fall's landing. */
    public static final int ROCKFALL_LAND = 7;
    /** Dodge hop. */
    public static final int DODGE = 8;
    /** Revert fall; the shockwave and the revert come at {@link #FALL_AT}. */
    public static final int FALL = 9;

    public static final float ENTRANCE_CRASH = 1.0f;
    public static final float ENTRANCE_SHOCK = 2.0f;
    public static final int ENTRANCE_CRASH_AT = 7;
    public static final int ENTRANCE_SHOCK_AT = 9;

    /** Damage multipliers of the three combo butts. */
    public static final float[] BUTT_BLOWS = {1.25f, 1.25f, 2.5f};

    public static final float RAM_HIT = 0.63f; // hits along the ram's line
    public static final float RAM_STAMP = 2.53f; // the stamp at the end of the ram

    public static final float ROCKFALL_BLOW = 10.1f;

    /** Ticks before Rock Fall can be cast again. */
    public static final int ROCKFALL_RECOVERY = 100;

    public static final float REVERT_BLOW = 2.0f;
    /** Focus gained per blow taken while not Locked On. */
    public static final float FOCUS_PER_HIT = 25;
    /** Share of incoming damage cut while Locked On. */
    public static final float LOCKED_REDUCTION = 0.8f;

    // Blast radii, in blocks.
    public static final double ENTRANCE_CRASH_RADIUS = 2.5;
    public static final double ENTRANCE_SHOCK_RADIUS = 4.0;

    /** Ram length without charge and at full charge. */
    public static final double RAM_SHORT = 3.5;
    public static final double RAM_LONG = 10.0;

    public static final int GATHER_TICKS = 20;

    /** The ram's speed, in blocks per tick. */
    public static final double RAM_SPEED = 0.55;

    public static final int RAM_EVERY = 4; // ticks between the ram's hits
    /** Half-width of the ram's hit line. */
    public static final double RAM_WIDTH = 1.3;

    public static final double STAMP_RADIUS = 3.0;

    public static final int ROCKFALL_CROUCH = 6;
    public static final int ROCKFALL_AIR = 18;
    public static final double ROCKFALL_HEIGHT = 5.0;
    public static final double ROCKFALL_REACH = 6.0; // how far ahead a foe is looked for

    public static final double ROCKFALL_RADIUS = 5.0;

    public static final double REVERT_RADIUS = 3.5;
    /** The fall's landing tick, where the revert happens. */
    public static final int FALL_AT = 11;

    static final float LIGHT_COST = 1;
    static final float HEAVY_COST = 2.5f;
    static final float DODGE_COST = 2;
    static final float SPELL_COST = 10;

    // ---- look flags ----
    /** Look flag for Locked On; the gather level sits from bit 5 up. */
    public static final int LOOK_LOCKED = 16;
    /** Persistent-data key for Locked On. */
    public static final String LOCKED = "wukong.azuredust.locked";

    /** Rock Fall's hotbar icon. */
    public static final ResourceLocation ROCKFALL_ICON = ResourceLocation.fromNamespaceAndPath("wukong",
            "textures/gui/spells/icons/form_rockfall.png");

    /**
     * Per-player state that isn't synced: the Rock Fall cooldown, the gather level, the revert's
     * one-shot guards and the ram's last hit position.
     */
    static final class State {
        int ticks; // counted per tick, for the Rock Fall cooldown
        int rockfallReadyAt; // tick the next Rock Fall is callable
        int gatherLevel; // which charge level the gather was last shown at (0/1/2)
        FormLogic.Revert fallReason = FormLogic.Revert.ACTIVE; // why the current fall is happening — read when it lands
        boolean reverting; // set while the fall's own revert runs
        boolean slammed; // the revert shockwave has already fired
        Vec3 ramLast = Vec3.f_82478_; // the ram's last hit position
        double ramReach;
    }

    /**
     * One entry per player UUID. state() creates it on first use and entrance() replaces it.
     */
    private static final Map<UUID, State> STATES = new ConcurrentHashMap<>();

    static State state(ServerPlayer player) {
        return STATES.computeIfAbsent(player.m_20148_(), id -> new State());
    }

    /** Whether {@code player} is in the Azure Dust form. */
    public static boolean is(Player player) {
        // Non-server players are never reported as in the form.
        FormState form = player instanceof ServerPlayer sp ? FormState.get(sp) : null;
        return form != null && form.form() == GameForm.AZURE_DUST;
    }

    /** Whether {@code player} is in the Azure Dust form and Locked On. */
    public static boolean locked(ServerPlayer player) {
        return is(player) && player.getPersistentData().m_128471_(LOCKED);
    }

    /** Sets or clears Locked On, refreshing the look when it changes. */
    private static void setLocked(ServerPlayer player, boolean on) {
        // Writes and look refreshes happen only on a real change, so calling this every tick is
        // harmless.
        if (player.getPersistentData().m_128471_(LOCKED) != on) {
            if (on) player.getPersistentData().m_128379_(LOCKED, true);
            else player.getPersistentData().m_128473_(LOCKED);
            FormKit.refreshLook(player);
        }
    }

    @Override
    public void entrance(ServerPlayer player, FormRuntime run) {
        // Each entrance starts from a fresh State: cooldown, gather level and revert guards all
        // reset.
        STATES.put(player.m_20148_(), new State());
        player.getPersistentData().m_128473_(LOCKED);
        player.m_21195_(MobEffects.f_19614_);
        run.startMove(ENTRANCE);
        run.aim = FormKit.flatLook(player);
        FormLogic.show(player, A_DROP, 0, 16, Float.NaN);
        ServerLevel level = player.m_284548_();
        level.m_8767_(Group3Kit.DUST_CLOUD, player.m_20185_(), player.m_20186_() + 5, player.m_20189_(),
                20, 0.6, 1.6, 0.6, 0.02);
        FormKit.sound(player, SoundEvents.f_11932_, 1.0f, 0.5f);
    }

    @Override
    public void light(ServerPlayer player, FormRuntime run) {
        if (run.move == BUTT) {
            Butt butt = BUTTS[run.step];
            // From the link tick a press goes to the next butt, or back to the first after the
            // third. Before that it is queued, and tickButt fires it at the link.
            if (run.tick >= butt.link() && run.step < BUTTS.length - 1) startButt(player, run, run.step + 1);
            else if (run.tick >= butt.link()) startButt(player, run, 0);
            else run.lightQueued = true;
        } else if (free(run)) {
            startButt(player, run, 0);
        } else {
            run.lightQueued = true;
        }
    }

    private void startButt(ServerPlayer player, FormRuntime run, int index) {
        Butt butt = BUTTS[index];
        run.startMove(BUTT);
        run.step = index;
        run.aim = FormKit.flatLook(player);
        FormLogic.spendMight(player, LIGHT_COST);
        FormLogic.show(player, butt.action(), 0, butt.link(), Float.NaN);
        FormKit.sound(player, SoundEvents.f_12450_, 1.4f, 0.6f + index * 0.05f);
    }

    @Override
    public void heavyPress(ServerPlayer player, FormRuntime run) {
        // A butt can be cancelled into the gather from its link tick, the same point where a light
        // press chains.
        boolean cancelable = run.move == BUTT && run.tick >= BUTTS[run.step].link();
        if (cancelable || free(run)) {
            run.startMove(GATHER);
            run.aim = FormKit.flatLook(player);
            run.charge = 0;
            state(player).gatherLevel = 0;
            FormLogic.show(player, A_GATHER, 0, 400, Float.NaN);
            FormKit.sound(player, SoundEvents.f_12446_, 1.2f, 0.5f);
        } else {
            run.heavyQueued = true;
        }
    }

    @Override
    public void heavyRelease(ServerPlayer player, FormRuntime run) {
        if (run.move == GATHER) startRam(player, run);
    }

    /** Launch from a gather: the charge chooses the ram's length. */
    private void startRam(ServerPlayer player, FormRuntime run) {
        float charge = run.charge;
        State st = state(player);
        run.startMove(RAM);
        // The charge is read before startMove and written back after it, so RAM keeps the gather's
        // charge whatever startMove does with it. tickRam and lookFlags read it for the
        // full-charge sparks and look level.
        run.charge = charge;
        run.aim = FormKit.flatLook(player);
        run.from = player.m_20182_();
        // 3.5 blocks uncharged up to 10 at full charge, cut short by what's in the way.
        double reach = 3.5 + 6.5 * charge;
        // clearAhead shortens the reach worked out above to the free ground ahead. At charge 0.5
        // that reach is 3.5 + 3.25 = 6.75 blocks. The literals there repeat RAM_SHORT and RAM_LONG
        // − RAM_SHORT, so editing only those constants won't change the ram.
        run.reach = FormKit.clearAhead(player, run.from, run.aim, reach);
        st.ramLast = run.from;
        st.gatherLevel = 0;
        FormLogic.spendMight(player, HEAVY_COST);
        // The animation lasts as long as the rush plus two ticks. A 10-block reach gives ceil(10 /
        // 0.55) + 2 = 19 + 2 = 21 ticks.
        FormLogic.show(player, A_RUN, 0, (int) Math.ceil(run.reach / RAM_SPEED) + 2, FormKit.yawOf(run.aim));
        FormKit.sound(player, SoundEvents.f_12363_, 0.8f, 1.4f);
        FormKit.sound(player, SoundEvents.f_12442_, 1.4f, 0.5f);
    }

    @Override
    public void dodge(ServerPlayer player, FormRuntime run, float forward, float side) {
        // Rock Fall, the ram and the fall can't be dodged out of, while the stamp and Rock Fall's
        // landing can.
        if (run.move == ROCKFALL || run.move == RAM || run.move == FALL) return;
        // The entrance and a previous dodge can only be cancelled near their end.
        if (run.move == ENTRANCE && run.tick < 12) return;
        if (run.move == DODGE && run.tick < 8) return;
        ServerLevel level = player.m_284548_();
        long now = level.m_46467_();
        Vec3 dir = FormKit.keysWay(player, forward, side,
                FormKit.flatLook(player).m_82490_(-1.0));
        run.startMove(DODGE);
        run.aim = FormKit.flatLook(player);
        run.dodgedAt = now;
        // The hop is untouchable for 7 ticks from the press.
        run.untouchableUntil = now + 7;

        FormLogic.spendMight(player, DODGE_COST);
        FormKit.push(player, dir.m_82490_(0.9).m_82520_(0, 0.2, 0));
        FormLogic.show(player, A_HOP, 0, 9, FormKit.yawOf(dir.m_82490_(-1.0)));
        level.m_8767_(Group3Kit.SAND, player.m_20185_(), player.m_20186_() + 0.2, player.m_20189_(),
                10, 0.5, 0.1, 0.5, 0);
        FormKit.sound(player, SoundEvents.f_12450_, 1.2f, 0.7f);
    }

    // ---- the spell: Rock Fall ----

    @Override
    public boolean spell(ServerPlayer player, FormRuntime run) {
        FormState form = FormState.get(player);
        if (form == null || run.move == ROCKFALL || run.move == FALL || run.move == ROCKFALL_LAND)
            return true;
        State st = state(player);
        if (!form.focusFull()) {
            player.m_5661_(
                    Component.m_237115_("message.wukong.azure_dust.needs_focus").m_130940_(ChatFormatting.GRAY), true);
            return true;
        }
        if (SpellData.might(player, form.form()) < SPELL_COST) {
            player.m_5661_(Component.m_237115_("message.wukong.azure_dust.not_enough_might")
                    .m_130940_(ChatFormatting.GRAY), true);
            return true;
        }
        if (st.ticks < st.rockfallReadyAt) {
            // Ticks left are turned into whole seconds, rounded up: 30 ticks left shows 2.
            int seconds = (int) Math.ceil((st.rockfallReadyAt - st.ticks) / 20f);
            player.m_5661_(Component.m_237110_("message.wukong.azure_dust.rockfall_wait", seconds)
                    .m_130940_(ChatFormatting.GRAY), true);
            return true;
        }

        // Aim at a foe ahead, else a spot two blocks out, clipped to clear ground — and crouch.
        run.startMove(ROCKFALL);
        run.aim = FormKit.flatLook(player);
        run.from = player.m_20182_();
        LivingEntity foe = FormKit.foeAhead(player, run.aim, ROCKFALL_REACH, 50);
        Vec3 spot = foe != null ? foe.m_20182_() : run.from.m_82549_(run.aim.m_82490_(2));
        Vec3 flat = spot.m_82546_(run.from).m_82542_(1, 0, 1);
        double span = flat.m_82553_();
        // When the spot is under the player (span below 1.0E-3), the jump lands in place, so a
        // zero-length vector is never normalised.
        double stepped = span < 1.0E-3 ? 0 : FormKit.clearAhead(player, run.from, flat.m_82541_(), span);
        run.target = span < 1.0E-3 ? run.from : run.from.m_82549_(flat.m_82541_().m_82490_(stepped));
        // Adding minus the current focus empties the bar whatever its size.
        FormLogic.addFocus(player, -form.focus());
        setLocked(player, false);
        // The cooldown counts State.ticks, which advance only in tick(). entrance() replaces the
        // State, so every new entrance starts with Rock Fall ready.
        st.rockfallReadyAt = st.ticks + ROCKFALL_RECOVERY;
        FormLogic.spendMight(player, SPELL_COST);
        FormLogic.show(player, A_CROUCH, 0, 28, FormKit.yawOf(run.aim));
        FormKit.sound(player, SoundEvents.f_12446_, 1.6f, 0.4f);
        return true;
    }

    // ---- the revert ----

    @Override
    public boolean hasSpell() {
        return true;
    }

    @Override
    public boolean activeRevert(ServerPlayer player, FormRuntime run) {
        State st = state(player);
        // While the fall's own FormLogic.revert call runs, reverting is set, so a re-entrant
        // activeRevert returns false instead of starting a second fall.
        if (st.reverting) return false;
        if (run.move == FALL) return true; // already falling
        startFall(player, run, FormLogic.Revert.ACTIVE);
        return true;
    }

    /**
     * Drop out of the form: untouchable while it falls, and the fall's landing fires the revert
     * shockwave and reverts (see the FALL tick).
     */
    private void startFall(ServerPlayer player, FormRuntime run, FormLogic.Revert reason) {
        State st = state(player);
        st.fallReason = reason;
        st.slammed = false;
        run.startMove(FALL);
        run.aim = FormKit.flatLook(player);
        // Untouchable until 4 ticks after the landing tick, which is 15 ticks from now.
        run.untouchableUntil = player.m_9236_().m_46467_() + FALL_AT + 4;
        FormLogic.show(player, A_FALL, 0, FALL_AT + 4, Float.NaN);
        FormKit.sound(player, SoundEvents.f_12442_, 1.2f, 0.6f);
    }

    @Override
    public boolean holdsOnWithoutMight(ServerPlayer player, FormRuntime run) {
        // The fall and Rock Fall (crouch, air and landing) play out even with no Might left.
        return run.move == FALL || run.move == ROCKFALL || run.move == ROCKFALL_LAND;
    }

    @Override
    public void onRevert(ServerPlayer player, FormRuntime run, FormLogic.Revert reason) {
        State st = state(player);
        // Every revert carries the shockwave, once: fire it here unless the fall already did.
        if (!st.slammed) {
            st.slammed = true;
            revertShock(player, run);
        }
        player.getPersistentData().m_128473_(LOCKED);
    }

    /** The revert shockwave: damage, knockback and a quake around the player's feet. */
    private void revertShock(ServerPlayer player, FormRuntime run) {
        ServerLevel level = player.m_284548_();
        run.struck.clear();
        Vec3 foot = player.m_20182_();
        Group3Kit.around(player, run, foot, REVERT_RADIUS, FormKit.game(REVERT_BLOW),
                victim -> Group3Kit.knock(victim, foot, 5));
        Group3Kit.quake(level, foot, REVERT_RADIUS, 40, true);
        level.m_8767_(ParticleTypes.f_123747_, foot.f_82479_, foot.f_82480_ + 0.8, foot.f_82481_, 1,
                0, 0, 0, 0);
        level.m_8767_(Group3Kit.DUST_CLOUD, foot.f_82479_, foot.f_82480_ + 0.8, foot.f_82481_,
                40, 0.8, 0.8, 0.8, 0.05);
        FormKit.sound(player, SoundEvents.f_11913_, 0.8f, 0.6f);
        FormKit.sound(player, SoundEvents.f_12442_, 1.6f, 0.4f);
    }

    // ---- the tick machine ----

    @Override
    public void tick(ServerPlayer player, FormRuntime run) {
        State st = state(player);
        ServerLevel level = player.m_284548_();
        st.ticks++;

        if (player.m_6060_()) player.m_20095_();
        FormState form = FormState.get(player);
        // Locked On is tied to the bar — clear it once the bar isn't full.
        if (form != null && !form.focusFull() && player.getPersistentData().m_128471_(LOCKED)) setLocked(player, false);
        // A dry bar drops the form, except during the fall or Rock Fall.
        if (form != null && run.move != FALL && run.move != ROCKFALL && run.move != ROCKFALL_LAND
                && SpellData.might(player, form.form()) <= 0) startFall(player, run, FormLogic.Revert.MIGHT);

        switch (run.move) {
            case ENTRANCE -> {
                FormKit.stop(player);
                if (run.tick == ENTRANCE_CRASH_AT) {
                    Vec3 spot = player.m_20182_();
                    run.struck.clear();
                    Group3Kit.around(player, run, spot, ENTRANCE_CRASH_RADIUS, FormKit.game(ENTRANCE_CRASH),
                            v -> Group3Kit.knock(v, spot, 4));
                    Group3Kit.quake(level, spot, ENTRANCE_CRASH_RADIUS, 40, false);
                    level.m_8767_(Group3Kit.DUST_CLOUD, spot.f_82479_, spot.f_82480_ + 1, spot.f_82481_,
                            30, 0.3, 1.4, 0.3, 0.06);
                    FormKit.sound(player, SoundEvents.f_11913_, 0.9f, 0.55f);
                    FormKit.sound(player, SoundEvents.f_11668_, 0.6f, 0.4f);
                }
                if (run.tick == ENTRANCE_SHOCK_AT) {
                    Vec3 spot = player.m_20182_();
                    run.struck.clear(); // so the shockwave can also hit what the crash hit
                    Group3Kit.around(player, run, spot, ENTRANCE_SHOCK_RADIUS, FormKit.game(ENTRANCE_SHOCK),
                            v -> Group3Kit.knock(v, spot, 4));
                    Group3Kit.quake(level, spot, ENTRANCE_SHOCK_RADIUS, 30, false);
                }
                // The entrance finishes at tick 18, but free() lets a new move start from tick 14
                // and a dodge from tick 12.
                if (run.tick >= ENTRANCE_SHOCK_AT + 9) finish(player, run);
            }
            case BUTT -> tickButt(player, run);
            case GATHER -> {
                // Anchored and charging: level 1 at half charge, level 2 (gold sparks) at full.
                FormKit.stop(player);
                // Charge rises by 1/20 a tick and is capped at 1. Tick 10 gives 0.5 (level 1) and
                // tick 20 gives 1 (level 2).
                run.charge = Math.min(1f, run.tick / (float) GATHER_TICKS);
                int marks = run.charge >= 1 ? 2 : run.charge >= 0.5f ? 1 : 0;
                // The look is refreshed only when the level changes, not on every charging tick.
                if (marks != st.gatherLevel) {
                    st.gatherLevel = marks;
                    FormKit.refreshLook(player);
                    if (marks == 2) {
                        FormKit.sound(player, SoundEvents.f_144243_, 1.4f, 0.6f);
                    }
                }
                if (run.tick % 3 == 0) {
                    level.m_8767_(Group3Kit.SAND, player.m_20185_(), player.m_20186_() + 0.2, player.m_20189_(),
                            4, 0.5, 0.1, 0.5, 0);
                }
                if (marks == 2 && run.tick % 2 == 0) {
                    level.m_8767_(Group3Kit.GOLD_SPARK, player.m_20185_(), player.m_20186_() + 1.4, player.m_20189_(),
                            4, 0.6, 0.5, 0.6, 0);
                }
                // Releasing during the gather starts the ram here as well as in heavyRelease. Once
                // the move is RAM, heavyRelease's GATHER check keeps it from starting twice.
                if (!run.heavyHeld) startRam(player, run);
            }
            case RAM -> tickRam(player, run, st);
            case STAMP -> {
                FormKit.stop(player);
                if (run.tick >= 14) finish(player, run);
            }
            case ROCKFALL -> tickRockfall(player, run);
            case ROCKFALL_LAND -> {
                FormKit.stop(player);
                if (run.tick >= 16) finish(player, run);
            }
            case DODGE -> {
                // Queued presses fire from tick 6, the same tick free() allows for DODGE.
                if (run.tick >= 12) finish(player, run);
                else if (run.lightQueued && run.tick >= 6) {
                    run.lightQueued = false;
                    light(player, run);
                } else if (run.heavyQueued && run.tick >= 6) {
                    run.heavyQueued = false;
                    heavyPress(player, run);
                }
            }
            case FALL -> {
                FormKit.stop(player);
                if (run.tick >= FALL_AT) {
                    // Landed: the shockwave, then out.
                    st.slammed = true;
                    revertShock(player, run);
                    // The try/finally clears the guard even if revert throws. Without that,
                    // activeRevert would refuse every later revert.
                    st.reverting = true;
                    try {
                        FormLogic.revert(player, st.fallReason);
                    } finally {
                        st.reverting = false;
                    }
                }
            }
            default -> {
                // Idle: fire a queued press.
                if (run.heavyQueued && run.heavyHeld) {
                    run.heavyQueued = false;
                    heavyPress(player, run);
                } else if (run.lightQueued) {
                    run.lightQueued = false;
                    light(player, run);
                }
            }
        }
    }

    // ---- move bodies ----

    private void tickButt(ServerPlayer player, FormRuntime run) {
        Butt butt = BUTTS[run.step];
        ServerLevel level = player.m_284548_();

        // Lunge over the three ticks before the hit, otherwise hold still.
        if (run.tick < butt.at() && run.tick >= butt.at() - 3) {
            FormKit.push(player, run.aim.m_82490_(0.12).m_82520_(0, player.m_20184_().f_82480_, 0));
        } else {
            FormKit.stop(player);
        }

        if (run.tick == butt.at()) {
            run.struck.clear();
            Vec3 spot = player.m_20182_();
            FormHits.arc(player, run, run.aim, butt.reach(), butt.halfAngle(),
                    FormKit.game(butt.multiplier()), v -> Group3Kit.knock(v, spot, butt.knock()));
            Vec3 centre = player.m_20182_().m_82549_(run.aim.m_82490_(1.6));
            // Only the third butt (step 2) gets the larger quake.
            Group3Kit.quake(level, centre, run.step == 2 ? 2.2 : 1.2, run.step == 2 ? 30 : 12, run.step == 2);
            FormKit.sound(player, SoundEvents.f_12442_, 1.3f, 0.55f + run.step * 0.05f);
            FormKit.sound(player, SoundEvents.f_12599_, 0.5f, 0.6f);
        }
        // A queued light press takes priority over a queued heavy one, and either one prevents the
        // butt from finishing on that tick.
        if (run.tick >= butt.link() && run.lightQueued) {
            run.lightQueued = false;
            light(player, run); // continue the combo into the next butt
        } else if (run.tick >= butt.link() && run.heavyQueued) {
            run.heavyQueued = false;
            heavyPress(player, run);
        } else if (run.tick >= butt.length()) {
            finish(player, run);
        }
    }

    private void tickRam(ServerPlayer player, FormRuntime run, State st) {
        ServerLevel level = player.m_284548_();
        // The head advances 0.55 blocks per tick, starting from tick 0, and is capped at the
        // reach. A 10-block ram gets there at tick 18, since 0.55 · 19 = 10.45.
        double done = Math.min(run.reach, RAM_SPEED * (run.tick + 1));
        Vec3 head = run.from.m_82549_(run.aim.m_82490_(done));
        FormKit.push(player, head.m_82546_(player.m_20182_()).m_82542_(1, 0, 1)
                .m_82520_(0, player.m_20184_().f_82480_, 0));

        // Each sweep runs from the previous sweep's head to 0.9 past the current head, so
        // consecutive stretches join up. run.struck is not cleared between sweeps.
        if (run.tick % RAM_EVERY == 0) { // hits along the stretch covered since the last check
            Vec3 tip = head.m_82549_(run.aim.m_82490_(0.9));
            Vec3 lo = st.ramLast.m_82520_(0, 0.6, 0);
            Vec3 hi = tip.m_82520_(0, 0.6, 0);
            FormHits.along(player, run, lo, hi, RAM_WIDTH, FormKit.game(RAM_HIT),
                    v -> Group3Kit.knock(v, head, 1));
            st.ramLast = head;
        }
        if (run.tick % 2 == 0) {
            level.m_8767_(Group3Kit.SAND, head.f_82479_, head.f_82480_ + 0.2, head.f_82481_,
                    5, 0.4, 0.1, 0.4, 0);
            level.m_8767_(Group3Kit.DUST_CLOUD, head.f_82479_ - run.aim.f_82479_, head.f_82480_ + 0.2,
                    head.f_82481_ - run.aim.f_82481_, 2, 0.2, 0.05, 0.2, 0.01);
            if (run.charge >= 1f) {
                level.m_8767_(Group3Kit.GOLD_SPARK, head.f_82479_, head.f_82480_ + 1.3, head.f_82481_,
                        3, 0.5, 0.5, 0.5, 0);
            }
            FormKit.sound(player, SoundEvents.f_12450_, 1f, 0.5f);
        }
        // The 1.0E-3 tolerance ends the ram once the head is at the capped reach. The stamp then
        // hits at the head, not at the player's position.
        if (done >= run.reach - 1.0E-3) {
            run.startMove(STAMP);
            // Clear the struck list so the stamp can hit foes the ram already hit.
            run.struck.clear();
            Group3Kit.around(player, run, head, STAMP_RADIUS, FormKit.game(RAM_STAMP),
                    v -> Group3Kit.knock(v, head, 3));
            Group3Kit.quake(level, head, STAMP_RADIUS, 36, true);
            FormLogic.show(player, A_STAMP, 0, 12, FormKit.yawOf(run.aim));
            FormKit.sound(player, SoundEvents.f_11913_, 0.6f, 0.7f);
            FormKit.sound(player, SoundEvents.f_12442_, 1.5f, 0.45f);
        }
    }

    private void tickRockfall(ServerPlayer player, FormRuntime run) {
        ServerLevel level = player.m_284548_();
        if (run.tick < ROCKFALL_CROUCH) {
            FormKit.stop(player); // compressing — no sliding around in a crouch
            if (run.tick % 2 == 0) {
                level.m_8767_(Group3Kit.SAND, player.m_20185_(), player.m_20186_() + 0.2, player.m_20189_(),
                        6, 0.6, 0.1, 0.6, 0);
            }
            return;
        }
        int t = run.tick - ROCKFALL_CROUCH;
        if (t == 0) {
            FormLogic.show(player, A_AIR, 0, ROCKFALL_AIR + 4, FormKit.yawOf(run.aim));
            Group3Kit.quake(level, run.from, 1.5, 20, false);
            FormKit.sound(player, SoundEvents.f_12361_, 1.4f, 0.6f);
        }
        if (t < ROCKFALL_AIR) {
            // A parabolic arc from the start to the target.
            float u = (t + 1) / (float) ROCKFALL_AIR;
            // Linear path from start to target, lifted by 4·H·u·(1−u). That lift is zero at both
            // ends and peaks at H when u = 0.5. With ROCKFALL_HEIGHT 5, u = 0.5 gives 4·5·0.25 = 5
            // blocks.
            Vec3 want = run.from.m_165921_(run.target, u).m_82520_(0, ROCKFALL_HEIGHT * 4 * u * (1.0 - u), 0);
            FormKit.push(player, want.m_82546_(player.m_20182_()));
            return;
        }
        FormKit.stop(player);
        run.startMove(ROCKFALL_LAND);
        run.struck.clear();
        Vec3 ground = run.target;
        // The blast centres on the stored target, not on wherever the player ended up.
        Group3Kit.around(player, run, ground, ROCKFALL_RADIUS, FormKit.game(ROCKFALL_BLOW),
                v -> Group3Kit.knock(v, ground, 5));
        Group3Kit.quake(level, ground, ROCKFALL_RADIUS, 90, true);
        DivineLightEntity.burst(level, ground.m_82520_(0, 0.15, 0), new Vec3(0, 1, 0),
                3.0, 13150348, 0.5f, 14);
        level.m_8767_(ParticleTypes.f_123813_, ground.f_82479_, ground.f_82480_ + 0.5, ground.f_82481_,
                3, 1.0, 0.2, 1.0, 0);
        level.m_8767_(Group3Kit.DUST_CLOUD, ground.f_82479_, ground.f_82480_ + 0.6, ground.f_82481_,
                60, 2.2, 0.5, 2.2, 0.08);

        FormLogic.show(player, A_SLAM, 0, 14, FormKit.yawOf(run.aim));
        FormKit.sound(player, SoundEvents.f_11913_, 1.4f, 0.5f);
        FormKit.sound(player, SoundEvents.f_11668_, 1.0f, 0.35f);
        FormKit.sound(player, SoundEvents.f_12442_, 2.0f, 0.4f);
    }

    // ---- helpers ----

    /** Whether a new move may start now. */
    private static boolean free(FormRuntime run) {
        // move 0 is idle. The other clauses mark where each move's tail can be cut by a new move.
        return run.move == 0
                || (run.move == DODGE && run.tick >= 6)
                || (run.move == ENTRANCE && run.tick >= 14)
                || (run.move == STAMP && run.tick >= 8)
                || (run.move == ROCKFALL_LAND && run.tick >= 10);
    }

    private static void finish(ServerPlayer player, FormRuntime run) {
        run.stop();
        FormLogic.show(player, A_IDLE, 0, 0, Float.NaN);
    }

    // ---- hurt: focus and Locked On ----

    /**
     * Blows from another entity fill the focus bar while not Locked On, and filling it locks the form
     * on. A foe's blow that meets a full bar or Locked On locks the form on and is scaled down; other
     * blows are scaled only while already locked.
     */
    public static float onHit(ServerPlayer player, DamageSource source, float amount) {
        FormState form = FormState.get(player);
        if (form == null || form.form() != GameForm.AZURE_DUST || amount <= 0) return amount;
        // Only blows with an attacker other than the player count. Attackerless damage never fills
        // focus and is scaled only while locked.
        boolean real = source.m_7639_() != null && source.m_7639_() != player;
        // aloft mirrors the LOCKED flag, which setLocked keeps in step with the look.
        boolean aloft = player.getPersistentData().m_128471_(LOCKED);
        if (!real) return aloft ? scaled(form, amount) : amount;
        if (!aloft && !form.focusFull()) {
            FormLogic.addFocus(player, FOCUS_PER_HIT);
            FormState after = FormState.get(player);
            if (after != null && after.focusFull()) {
                setLocked(player, true);
                FormKit.sound(player, SoundEvents.f_11669_, 0.8f, 0.6f);
                player.m_284548_().m_8767_(Group3Kit.PALE, player.m_20185_(), player.m_20186_() + 1.4,
                        player.m_20189_(), 16, 0.6, 0.5, 0.6, 0);
            }
            // The blow that fills the bar still lands in full.
            return amount;
        }
        // This point is reached only by an attacker's blow that meets a full bar or Locked On. A
        // full but unlocked bar locks here and the blow is already scaled.
        setLocked(player, true);
        return scaled(form, amount);
    }

    /** The locked share of a blow, divided by what the form's own damage reduction lets through. */
    private static float scaled(FormState form, float amount) {
        // The locked share is 1 − 0.8 = 0.2, divided by what this form's damageReduction lets
        // through. With a reduction of 0.2, a 10-point blow becomes 10 · 0.2 / 0.8 = 2.5.
        // damageReduction must stay below 1 for this to be finite.
        return amount * (1f - LOCKED_REDUCTION) / (1f - form.form().damageReduction());
    }

    @Override
    public void onStrike(ServerPlayer player, FormRuntime run, LivingEntity victim, boolean full) {
        player.m_284548_().m_8767_(Group3Kit.SAND, victim.m_20185_(), victim.m_20227_(0.6), victim.m_20189_(),
                6, 0.3, 0.3, 0.3, 0);
    }

    @Override
    public int lookFlags(ServerPlayer player, FormRuntime run) {
        // Locked On sets LOOK_LOCKED; the gather and the ram add their charge level from bit 5.
        int flags = player.getPersistentData().m_128471_(LOCKED) ? LOOK_LOCKED : 0;
        if (run.move == GATHER || run.move == RAM) {
            // During the ram the look shows level 2 only at full charge, and 0 otherwise. The
            // level fills bits 5 and 6, above LOOK_LOCKED's bit 4.
            int marks = run.move == RAM ? (run.charge >= 1f ? 2 : 0) : state(player).gatherLevel;
            flags |= marks << 5;
        }
        return flags;
    }

    // ---- the hotbar: Rock Fall ----

    @Override
    @Nullable
    public ResourceLocation spellIcon(int lookFlags) {
        return ROCKFALL_ICON;
    }

    @Override
    public float spellFocus(int lookFlags) {
        // The hotbar shows Rock Fall as needing the whole bar, matching the focusFull check in
        // spell().
        return GameForm.AZURE_DUST.focusMax();
    }

    @Override
    public int hintKey(int pair) {
        return pair == 0 ? 0 : pair == 1 ? 1 : pair == 2 ? 4 : 5;
    }

    @Override
    public List<Component> hints() {
        return List.of(
                Component.m_237115_("hud.wukong.azure_dust.light"),
                Component.m_237115_("hud.wukong.azure_dust.light.desc"),
                Component.m_237115_("hud.wukong.azure_dust.heavy"),
                Component.m_237115_("hud.wukong.azure_dust.heavy.desc"),
                Component.m_237115_("hud.wukong.azure_dust.spell"),
                Component.m_237115_("hud.wukong.azure_dust.spell.desc"),
                Component.m_237115_("hud.wukong.azure_dust.revert"),
                Component.m_237115_("hud.wukong.azure_dust.revert.desc"));
    }

    /**
     * One link of the basic combo: its animation, length, hit tick, the tick from which the next
     * press links on, and the hit's multiplier, reach, half-angle and knockback.
     */
    record Butt(int action, int length, int at, int link, float multiplier, double reach, double halfAngle, int knock) {
    }

    /**
     * For each butt, at < link < length. Pressing from link on chains or cancels, and the move
     * finishes at length if nothing is queued.
     */
    static final Butt[] BUTTS = {
            new Butt(A_BUTT_1, 16, 9,
                    11, BUTT_BLOWS[0], 2.8, 55.0, 3),
            new Butt(A_BUTT_2, 16, 9,
                    11, BUTT_BLOWS[1], 2.8, 55.0, 3),
            new Butt(A_BUTT_3, 26, 15,
                    22, BUTT_BLOWS[2], 3.1, 65.0, 5),
    };

}
