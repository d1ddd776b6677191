/*
 * Runs one combat form's move set. Light presses chain four slashes, a held heavy lays eggs at a
 * health cost, the spell bursts larvae on nearby foes, and an active revert winds up a detonation.
 * Per-player egg timestamps live in a static map keyed by UUID and are reset on entrance; larvae
 * and bane live on each victim's persistent data as tick stamps plus a float with its own stamp.
 * Input methods pick a move with startMove, tick dispatches on run.move to resolve hits at fixed
 * ticks, and finish clears the move. The live egg count is mirrored into focus by syncEggs, which
 * lookFlags then reads for the HUD.
 */
package com.elneren.wukong.spell.form.violethail;

import com.elneren.wukong.boss.daoistmi.DaoistMiPoisonEntity;
import com.elneren.wukong.entity.DivineLightEntity;
import com.elneren.wukong.spell.FormState;
import com.elneren.wukong.spell.SpellSync;
import com.elneren.wukong.spell.form.FormHits;
import com.elneren.wukong.spell.form.FormLogic;
import com.elneren.wukong.spell.form.FormMoves;
import com.elneren.wukong.spell.form.FormRuntime;
import com.elneren.wukong.spell.form.GameForm;
import com.elneren.wukong.spell.form.group1.FormKit;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Violet Hail form. Slashes spend poison eggs to infest struck foes with larvae;
 * the spell (hive mind) bursts every larva in reach, the heavy lays eggs at a
 * health cost, and an active revert detonates around her before the form ends.
 */
public final class VioletHail implements FormMoves {

    /**
     * Also caps live larvae per victim and sizes both timestamp arrays; HIVE_BLOW and HIVE_HEAL
     * have one entry per count from 0 to 4.
     */
    public static final int MAX_EGGS = 4;
    /**
     * 30 * 20 = 600 ticks: an egg laid at tick 1000 still counts at tick 1599 and is expired at
     * 1600.
     */
    public static final int EGG_TICKS = 30 * 20;
    /**
     * Larvae use the same 600-tick window, checked in both larvae() and infest().
     */
    public static final int LARVA_TICKS = 30 * 20;

    // Move ids.
    public static final int ENTRANCE = 1, LIGHT = 2, TORMENT = 3, TORMENT_END = 4,
            HIVE = 5, DETONATE = 6, DODGE = 7;
    /** Light chain: action, offset, length, link, strike tick, reach, half-angle. */
    record Step(int action, int offset, int length, int link, int at, double reach, double half) {}
    /**
     * Indexed by run.step and wrapped with modulo. Step 2 has the narrowest cone, lunges harder
     * and shows mist instead of a trail. Step 3 also hits again at tick at() + 3 = 10.
     */
    static final Step[] SLASHES = {
            new Step(14, 4, 12, 9, 7, 3.6D, 75D),
            new Step(14, 13, 12, 9, 7, 3.6D, 75D),
            new Step(11, 6, 12, 9, 7, 3.8D, 40D),
            new Step(14, 24, 16, 13, 7, 3.4D, 45D)
    };
    // Damage multipliers.
    public static final float[] PLAIN = {0.5F, 0.5F, 0.5F, 0.5F};   // bare slash per step
    /**
     * Used only for step 3's second hit at tick 10.
     */
    public static final float PLAIN_EXTRA = 0.53F;                   // follow-up hit of the last step
    public static final float[] INFEST = {0.6F, 0.6F, 0.6F, 0.6F};  // egg-charged slash per step
    public static final float INFEST_EXTRA = 0.63F;
    /**
     * The share both raises damage through malice and sets the bane a slash builds: a plain slash
     * gives 0.5 * 0.25 * 30 = 3.75 scorch.
     */
    public static final float PLAIN_POISON = 0.25F;                  // bane share of plain hits
    /**
     * An egg-charged slash builds 0.6 * 0.5 * 30 = 9 scorch.
     */
    public static final float INFEST_POISON = 0.5F;                  // bane share of egg-charged hits
    public static final float TORMENT_BLOW = 0.6F;                   // torment finisher
    /**
     * A full-length torment lays eggs at ticks 20, 40, 60, 80 and 100.
     */
    public static final int EGG_EVERY = 20;                          // ticks between tormented eggs
    /**
     * Indexed by the live egg count before laying, so the first egg costs 5% of max health and the
     * fourth costs 20%.
     */
    public static final float[] EGG_COST = {0.05F, 0.1F, 0.15F, 0.2F}; // max-HP cost by eggs owned
    // Laying eggs never takes her health below this fraction of max.
    public static final float HEALTH_FLOOR = 0.02F;
    /**
     * Compared with <=, so at exactly 30% of max health the torment is refused.
     */
    public static final float HEALTH_NEEDED = 0.3F;                  // at or below: the torment won't start
    /**
     * layEgg runs before the done check in tick, so the egg due at tick 100 is still laid before
     * the torment ends.
     */
    public static final int TORMENT_MAX = 100;                       // longest torment in ticks
    /**
     * Indexed by larva count. Entry 0 is never reached through infested(), which only returns foes
     * with at least one larva.
     */
    public static final float[] HIVE_BLOW = {0, 1.85F, 4.65F, 9.25F, 18.5F};
    /**
     * Indexed by the largest stack among the foes burst in one hive mind; three larvae heal half
     * of max health.
     */
    public static final float[] HIVE_HEAL = {0, 0.10F, 0.25F, 0.50F, 0.75F};
    /**
     * Horizontal reach of the search box; vertically the box only grows by 4.
     */
    public static final double HIVE_REACH = 12D;
    public static final float DETONATE_BLOW = 2.3F;
    public static final double DETONATE_RADIUS = 4.5D;
    /**
     * Tick of the DETONATE move on which detonate() fires.
     */
    public static final int DETONATE_AT = 10;
    public static final float ENTRANCE_BLOW = 0F;
    /**
     * One build adds at most 60% of this, so reaching a full bane always takes at least two
     * builds.
     */
    public static final float BANE_FULL = 100F;
    /**
     * Converts a slash's blow times its poison share into scorch.
     */
    public static final float BANE_PER_MULTIPLIER = 30F;
    /**
     * Poison from a full bane or a detonation lasts 160 ticks at amplifier 1.
     */
    public static final int POISONED_TICKS = 160;
    /**
     * Damage bonus per unit of share: a share of 1 adds 4%, and 0.25 adds 1%.
     */
    public static final float FILTHY_MALICE = 0.04F;
    /**
     * The heavy cost is paid once when the torment starts, not per egg.
     */
    static final float LIGHT_COST = 1F, HEAVY_COST = 2F, DODGE_COST = 2F, SPELL_COST = 8F;

    /**
     * Blood-coloured dust shown at the player when an egg costs health.
     */
    private static final DustParticleOptions BLOOD =
            new DustParticleOptions(new Vector3f(0.55F, 0.05F, 0.08F), 0.9F);
    /**
     * Key for the long array of larva timestamps kept in the victim's persistent data.
     */
    private static final String LARVAE_AT = "wukong.larvaeAt";

    public static final int PLANT_GOLD = 0xF0D060;
    private static final DustParticleOptions GOLD =
            new DustParticleOptions(new Vector3f(0.95F, 0.82F, 0.35F), 1.1F);
    /**
     * The stored bane amount; it is read only together with BANE_AT.
     */
    private static final String BANE = "wukong.poisonBane";
    /**
     * Tick of the last build; used to judge whether the stored bane has faded.
     */
    private static final String BANE_AT = "wukong.poisonBaneAt";
    /**
     * After more than 200 ticks with no build, the stored bane reads as zero.
     */
    private static final int BANE_FADE = 200;

    /** Per-player egg state. */
    static final class State {
        /** Game tick each carried egg was laid; 0 for an empty slot. */
        final long[] eggs = new long[MAX_EGGS];
        /**
         * Reset when a torment starts and raised once per egg that layEgg lays.
         */
        int tormentEggs;
        /**
         * Set by detonate() just before it calls revert, and cleared by the next activeRevert,
         * which then returns false.
         */
        boolean detonating;
    }

    /**
     * One State per player UUID; entrance replaces the entry, so eggs never carry over between
     * uses of the form.
     */
    private static final Map<UUID, State> STATES = new ConcurrentHashMap<>();

    /**
     * Creates the State on first use, so callers never receive null.
     */
    static State state(ServerPlayer player) {
        return STATES.computeIfAbsent(player.m_20148_(), id -> new State());
    }

    /**
     * False when the player has no form state at all.
     */
    public static boolean is(ServerPlayer player) {
        FormState state = FormState.get(player);
        return state != null && state.form() == GameForm.VIOLET_HAIL;
    }

    /**
     * Expired slots are counted out but left in place; addEgg reuses them later.
     */
    public static int eggs(ServerPlayer player) {
        State st = state(player);
        long now = player.m_9236_().m_46467_();
        int n = 0;
        for (long exp : st.eggs) if (exp > 0L && now - exp < EGG_TICKS) n++;
        return n;
    }

    /** Lays an egg in a free or expired slot; false when all slots hold live eggs. */
    static boolean addEgg(ServerPlayer player) {
        // Takes the first slot that is empty or expired and stamps it with the current tick, then
        // updates focus.
        State st = state(player);
        long now = player.m_9236_().m_46467_();
        for (int i = 0; i < MAX_EGGS; i++) {
            if (st.eggs[i] <= 0L || now - st.eggs[i] >= EGG_TICKS) {
                st.eggs[i] = now;
                syncEggs(player);
                return true;
            }
        }
        // Only reached with four live eggs; layEgg checks the count first, so it normally never
        // gets here.
        return false;
    }

    /** Spends the oldest live egg. */
    static boolean spendEgg(ServerPlayer player) {
        // Picks the live slot with the smallest stamp, that is the oldest egg, and zeroes it.
        State st = state(player);
        long now = player.m_9236_().m_46467_();
        int oldest = -1;
        for (int i = 0; i < MAX_EGGS; i++) {
            if (st.eggs[i] > 0L && now - st.eggs[i] < EGG_TICKS
                    && (oldest < 0 || st.eggs[i] < st.eggs[oldest])) oldest = i;
        }
        // With no live egg nothing changes and focus is not touched.
        if (oldest < 0) return false;
        st.eggs[oldest] = 0L;
        syncEggs(player);
        return true;
    }

    /** Keeps focus equal to the live egg count. */
    static void syncEggs(ServerPlayer player) {
        // Focus is moved by the difference rather than set: rounded focus 2 with 3 live eggs adds
        // 1. The look is refreshed only when they differ.
        int eggs = eggs(player);
        FormState state = FormState.get(player);
        if (state != null && Math.round(state.focus()) != eggs) {
            FormLogic.addFocus(player, eggs - state.focus());
            FormKit.refreshLook(player);
        }
    }

    /** Counts the victim's larvae younger than LARVA_TICKS. */
    public static int larvae(LivingEntity victim) {
        // Zero and expired stamps are skipped, so stale entries in the array do no harm.
        long now = victim.m_9236_().m_46467_();
        int n = 0;
        for (long at : victim.getPersistentData().m_128467_(LARVAE_AT)) {
            if (at > 0L && now - at < LARVA_TICKS) n++;
        }
        return n;
    }

    /** Adds a larva to the victim; with four already live, the oldest is replaced. */
    static void infest(ServerPlayer player, LivingEntity victim) {
        // Rebuilds a compact array of at most four live stamps, dropping zero and expired ones,
        // then adds the new larva.
        CompoundTag data = victim.getPersistentData();
        long now = victim.m_9236_().m_46467_();
        long[] stacks = new long[MAX_EGGS];
        int n = 0;
        for (long at : data.m_128467_(LARVAE_AT)) {
            if (at > 0L && now - at < LARVA_TICKS && n < MAX_EGGS) stacks[n++] = at;
        }
        if (n < MAX_EGGS) {
            // n < MAX_EGGS here, so the index is in range and the stamp fills the next empty
            // place.
            stacks[n] = now;
        } else {
            // With four live larvae the smallest stamp is replaced: 100, 200, 300, 400 at tick 500
            // becomes 500, 200, 300, 400.
            int oldest = 0;
            for (int i = 1; i < MAX_EGGS; i++) if (stacks[i] < stacks[oldest]) oldest = i;
            stacks[oldest] = now;
        }
        // The array written back is always MAX_EGGS long, with zeros padding any unused places.
        data.m_128388_(LARVAE_AT, stacks);
        ServerLevel level = player.m_284548_();
        Vec3 at = victim.m_20182_();
        // Everything from here on is visual and sound only; the larva is already stored.
        DivineLightEntity.burst(level, at.m_82520_(0, 0.1, 0), new Vec3(0, 1, 0),
                1.4D, PLANT_GOLD, 0.4F, 8);
        DivineLightEntity.orb(level, at.m_82520_(0, victim.m_20206_() * 0.5, 0),
                0.9D, PLANT_GOLD, 6);
        level.m_8767_(ParticleTypes.f_123747_, at.f_82479_, at.f_82480_ + victim.m_20206_() * 0.6, at.f_82481_,
                1, 0, 0, 0, 0);
        level.m_8767_(GOLD, at.f_82479_, at.f_82480_ + victim.m_20206_() * 0.5, at.f_82481_,
                12, 0.4, 0.5, 0.4, 0.0);
        level.m_8767_(DaoistMiPoisonEntity.MIST, at.f_82479_, victim.m_20227_(0.5), at.f_82481_,
                10, 0.3, 0.4, 0.3, 0.02);
        level.m_8767_(ParticleTypes.f_123753_, at.f_82479_, victim.m_20227_(0.5), at.f_82481_,
                6, 0.3, 0.3, 0.3, 0.05);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_12388_,
                SoundSource.PLAYERS, 1.0F, 0.6F);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_144243_,
                SoundSource.PLAYERS, 0.9F, 0.7F);
    }

    static void clearLarvae(LivingEntity victim) {
        // Removes the whole key; hiveMind reads the stack count before calling this.
        victim.getPersistentData().m_128473_(LARVAE_AT);
    }

    /** Current bane on a victim; it resets after BANE_FADE ticks without a build. */
    public static float bane(LivingEntity victim) {
        CompoundTag data = victim.getPersistentData();
        // The stored value is not cleared here; it just reads as zero once more than BANE_FADE
        // ticks have passed since the last build.
        return victim.m_9236_().m_46467_() - data.m_128454_(BANE_AT) > BANE_FADE
                ? 0F : data.m_128457_(BANE);
    }

    /** Piles venom on a foe; a full bane applies poison and shows a cloud. */
    static void buildBane(ServerPlayer player, LivingEntity foe, float amount) {
        // Non-positive amounts return before any data is read or written.
        if (amount <= 0F || !foe.m_6084_()) return;
        CompoundTag data = foe.getPersistentData();
        long now = foe.m_9236_().m_46467_();
        float stored = now - data.m_128454_(BANE_AT) > BANE_FADE ? 0F : data.m_128457_(BANE);
        // The stamp is refreshed before the add, so a steady chain of builds keeps the bane from
        // fading.
        data.m_128356_(BANE_AT, now);
        // Larvae multiply the amount by 1.5 before the cap of 60: 9 scorch on an infested foe adds
        // 13.5, and any hive burst adds at most 60.
        stored += Math.min(BANE_FULL * 0.6F,
                amount * (larvae(foe) > 0 ? 1.5F : 1F));
        // The small tolerance absorbs float rounding. On reaching full, the bane drops to zero and
        // any excess is discarded.
        if (stored >= BANE_FULL - 1e-3F) {
            data.m_128350_(BANE, 0F);
            // The poison is credited to the player.
            foe.m_147207_(new MobEffectInstance(MobEffects.f_19614_, POISONED_TICKS, 1,
                    false, true, true), player);
            ServerLevel level = player.m_284548_();
            level.m_8767_(DaoistMiPoisonEntity.GAS, foe.m_20185_(), foe.m_20227_(0.5), foe.m_20189_(),
                    16, 0.4, 0.5, 0.4, 0.03);
            level.m_6263_(null, foe.m_20185_(), foe.m_20186_(), foe.m_20189_(), SoundEvents.f_12389_,
                    SoundSource.PLAYERS, 1.2F, 0.5F);
        } else {
            data.m_128350_(BANE, stored);
        }
    }

    /** Game damage for a multiplier, raised slightly by the poison share. */
    static float malice(float multiplier, float share) {
        // Example: multiplier 0.6 with share 0.5 gives FormKit.game(0.6) * 1.02.
        return FormKit.game(multiplier) * (1F + FILTHY_MALICE * share);
    }

    @Override
    public void entrance(ServerPlayer player, FormRuntime run) {
        // A fresh State wipes all eggs, so every entrance starts with zero eggs.
        STATES.put(player.m_20148_(), new State());
        run.startMove(ENTRANCE);
        run.aim = FormKit.flatLook(player);
        ServerLevel level = player.m_284548_();
        level.m_8767_(DaoistMiPoisonEntity.MIST, player.m_20185_(), player.m_20227_(1),
                player.m_20189_(), 40, 0.8, 0.8, 0.8, 0.04);
        level.m_8767_(ParticleTypes.f_123753_, player.m_20185_(), player.m_20227_(1),
                player.m_20189_(), 16, 0.6, 0.6, 0.6, 0.1);
        FormLogic.show(player, 10, 86, 24, Float.NaN);
        FormKit.sound(player, SoundEvents.f_12419_, 1.6F, 0.4F);
        FormKit.sound(player, SoundEvents.f_12389_, 1.2F, 0.6F);
    }

    // ===================== LIGHT =====================

    @Override
    public void light(ServerPlayer player, FormRuntime run) {
        // During a slash, a press at or after link starts the next step, and step 3 wraps back to
        // 0. An earlier press is buffered, and tickSlash replays it once link is reached.
        if (run.move == LIGHT) {
            if (run.tick >= SLASHES[run.step].link()) {
                startSlash(player, run, (run.step + 1) % SLASHES.length);
            } else {
                run.lightQueued = true;
            }
            return;
        }
        // Pressing light during the torment cuts straight to its finisher.
        if (run.move == TORMENT) {
            startTormentEnd(player, run);   // ends the torment early
            return;
        }
        // Outside those moves, a new chain always starts at step 0, or the press waits in the
        // buffer until the current move allows it.
        if (free(run)) startSlash(player, run, 0);
        else run.lightQueued = true;
    }

    private void startSlash(ServerPlayer player, FormRuntime run, int index) {
        // Called both from a press and from buffered replays in tick and tickSlash.
        Step step = SLASHES[index];
        run.startMove(LIGHT);
        run.step = index;
        run.aim = FormKit.flatLook(player);
        // Charge records whether a live egg existed when the slash began; tickSlash also requires
        // one at strike time.
        run.charge = eggs(player) > 0 ? 1F : 0F;
        FormLogic.spendMight(player, LIGHT_COST);
        FormLogic.show(player, step.action(), step.offset(), step.link(), Float.NaN);
        // Swing speed rises per step: 0.9, 0.95, 1.0, 1.05.
        FormKit.swing(player, 0.9F + index * 0.05F);
    }

    // ===================== HEAVY: the torment =====================

    @Override
    public void heavyPress(ServerPlayer player, FormRuntime run) {
        // The heavy is taken only when the current move allows it or a slash is past its link.
        // Otherwise it is buffered, and tickSlash replays it after link.
        if (!free(run) && !(run.move == LIGHT && run.tick >= SLASHES[run.step].link())) {
            run.heavyQueued = true;   // buffer
            return;
        }
        FormState form = FormState.get(player);
        // The health gate runs after the buffer check, and a refused heavy spends no might and
        // starts no move.
        if (form != null && form.health() <= form.maxHealth() * HEALTH_NEEDED) {
            player.m_5661_(Component.m_237115_("message.wukong.violet_hail.too_hurt")
                    .m_130940_(ChatFormatting.GRAY), true);
            return;
        }
        State st = state(player);
        // Reset so the count covers only this torment.
        st.tormentEggs = 0;
        run.startMove(TORMENT);
        run.aim = FormKit.flatLook(player);
        FormLogic.spendMight(player, HEAVY_COST);
        FormLogic.show(player, 12, 0, 104, Float.NaN);
        FormKit.sound(player, SoundEvents.f_12419_, 1.4F, 0.45F);
    }

    @Override
    public void heavyRelease(ServerPlayer player, FormRuntime run) {
        // Release is handled in tick.
    }

    /**
     * Called from tick every EGG_EVERY ticks of the torment; with a full brood it returns before
     * any cost is taken.
     */
    private void layEgg(ServerPlayer player, FormRuntime run, State st) {
        FormState form = FormState.get(player);
        if (form == null) return;
        int eggs = eggs(player);
        if (eggs >= MAX_EGGS) return;
        float max = form.maxHealth();
        // The cost is capped so health stays at or above the floor. Max 100, health 40, two eggs:
        // min(15, 38) = 15, leaving 25. Health 10, three eggs: min(20, 8) = 8, leaving 2.
        float cost = Math.min(max * EGG_COST[eggs],
                Math.max(0F, form.health() - max * HEALTH_FLOOR));
        // At the floor the cost is zero, but the egg is still laid.
        if (cost > 0F) {
            form.setHealth(form.health() - cost);
            form.save(player);
        }
        // Cannot fail here, since fewer than MAX_EGGS eggs were live above.
        addEgg(player);
        st.tormentEggs++;
        ServerLevel level = player.m_284548_();
        // The effect point sits 1.1 above the feet and 0.7 along the aim.
        Vec3 hand = player.m_20182_().m_82520_(0, 1.1, 0).m_82549_(run.aim.m_82490_(0.7));
        level.m_8767_(ParticleTypes.f_123753_, hand.f_82479_, hand.f_82480_, hand.f_82481_,
                12, 0.3, 0.3, 0.3, 0.08);
        level.m_8767_(DaoistMiPoisonEntity.DARK, hand.f_82479_, hand.f_82480_, hand.f_82481_,
                8, 0.3, 0.3, 0.3, 0.02);
        level.m_8767_(BLOOD, player.m_20185_(), player.m_20227_(1), player.m_20189_(), 10, 0.3, 0.4, 0.3, 0);
        FormKit.sound(player, SoundEvents.f_12388_, 1.2F, 0.5F);
        FormKit.sound(player, SoundEvents.f_12421_, 1.0F, 0.4F);
        // Sent after the health change so its state reflects the cost.
        SpellSync.send(player);
    }

    private void startTormentEnd(ServerPlayer player, FormRuntime run) {
        // The finisher's hit lands at tick 7 of TORMENT_END, handled in tick.
        run.startMove(TORMENT_END);
        run.aim = FormKit.flatLook(player);
        FormLogic.show(player, 14, 24, 12, Float.NaN);
        FormKit.swing(player, 0.6F);
    }

    // ===================== DODGE =====================

    @Override
    public void dodge(ServerPlayer player, FormRuntime run, float forward, float left) {
        // Dodge is refused for the whole detonation, the first 8 ticks of hive or dodge and the
        // first 10 of entrance; a slash or torment can always be cancelled by it.
        if (run.move == DETONATE
                || run.move == HIVE && run.tick < 8
                || run.move == DODGE && run.tick < 8
                || run.move == ENTRANCE && run.tick < 10) return;   // committed
        ServerLevel level = player.m_284548_();
        long now = level.m_46467_();
        // The look direction scaled by -1, the backward direction, is passed as the third
        // argument.
        Vec3 way = FormKit.keysWay(player, forward, left, FormKit.flatLook(player).m_82490_(-1));
        run.startMove(DODGE);
        run.aim = FormKit.flatLook(player);
        run.dodgedAt = now;
        // Untouchable for 7 ticks from the dodge.
        run.untouchableUntil = now + 7L;
        FormLogic.spendMight(player, DODGE_COST);
        // The push is 0.85 along the chosen way plus 0.14 upward.
        FormKit.push(player, way.m_82490_(0.85).m_82520_(0, 0.14, 0));
        FormLogic.show(player, 11, 0, 9, Float.NaN);
        level.m_8767_(DaoistMiPoisonEntity.MIST, player.m_20185_(), player.m_20186_() + 0.3,
                player.m_20189_(), 8, 0.4, 0.2, 0.4, 0.02);
        FormKit.sound(player, SoundEvents.f_12315_, 1.0F, 0.6F);
    }

    // ===================== SPELL: the hive mind =====================

    @Override
    public boolean spell(ServerPlayer player, FormRuntime run) {
        // Every path returns true; a press during hive or detonation is swallowed.
        if (run.move == HIVE || run.move == DETONATE) return true;
        // Refused with a message, spending no might, when no infested foe is in reach.
        if (infested(player).isEmpty()) {
            player.m_5661_(Component.m_237115_("message.wukong.violet_hail.no_larvae")
                    .m_130940_(ChatFormatting.GRAY), true);
            return true;
        }
        run.startMove(HIVE);
        run.aim = FormKit.flatLook(player);
        FormLogic.spendMight(player, SPELL_COST);
        FormLogic.show(player, 13, 27, 14, Float.NaN);
        FormKit.sound(player, SoundEvents.f_12419_, 1.8F, 0.35F);
        return true;
    }

    @Override
    public boolean hasSpell() {
        return true;
    }

    static List<LivingEntity> infested(ServerPlayer player) {
        // Searches the player's box grown by 12 horizontally and 4 vertically, keeping foes with
        // at least one live larva.
        return player.m_9236_().m_6443_(LivingEntity.class,
                player.m_20191_().m_82377_(HIVE_REACH, 4, HIVE_REACH),
                v -> FormHits.foe(player, v) && larvae(v) > 0);
    }

    /**
     * Bursts the larvae on every infested foe in reach: each takes a blow and bane
     * scaled by its stack count. With heal, she regains health by the largest stack.
     * Returns the number of foes burst.
     */
    static int hiveMind(ServerPlayer player, FormRuntime run, boolean heal) {
        // Called at tick 6 of HIVE with the heal, and by detonate() without it.
        ServerLevel level = player.m_284548_();
        int most = 0;
        int foes = 0;
        for (LivingEntity victim : infested(player)) {
            int stacks = larvae(victim);
            most = Math.max(most, stacks);
            foes++;
            // Larvae are cleared before the hit, so the buildBane below sees none and applies no
            // 1.5 bonus.
            clearLarvae(victim);
            run.struck.remove(victim.m_20148_());
            // Scorch is stacks * 40, so two larvae give 80, which buildBane caps to 60 per build.
            run.scorch = stacks * BANE_FULL * 0.4F;
            float blow = HIVE_BLOW[stacks];
            victim.f_19802_ = 0;
            // Saved before the hit and written back after a landed one, so only the knockback
            // computed below moves the victim.
            Vec3 motion = victim.m_20184_();
            if (victim.m_6469_(player.m_269291_().m_269075_(player), FormHits.damage(player, run,
                    malice(blow, 1F)))) {
                victim.m_20256_(motion);
                Vec3 away = victim.m_20182_().m_82546_(player.m_20182_()).m_82542_(1, 0, 1);
                // Skipped when victim and player share the same horizontal spot, since that vector
                // cannot be normalised.
                if (away.m_82556_() > 1e-4D) {
                    away = away.m_82541_();
                    // Knockback grows with stacks: 0.55 for one larva and 1.3 for four.
                    double kb = 0.3D + 0.25D * stacks;
                    victim.m_147240_(kb, -away.f_82479_, -away.f_82481_);
                    victim.f_19864_ = true;
                }
                // Bane is built only when the damage call returned true.
                buildBane(player, victim, run.scorch);
            }
            Vec3 at = victim.m_20182_().m_82520_(0, victim.m_20206_() * 0.5, 0);
            level.m_8767_(DaoistMiPoisonEntity.GAS, at.f_82479_, at.f_82480_, at.f_82481_,
                    20 + 16 * stacks, 0.7, 0.7, 0.7, 0.05);
            level.m_8767_(ParticleTypes.f_123753_, at.f_82479_, at.f_82480_, at.f_82481_,
                    10 + 6 * stacks, 0.5, 0.5, 0.5, 0.12);
            level.m_8767_(ParticleTypes.f_123747_, at.f_82479_, at.f_82480_, at.f_82481_, 1, 0, 0, 0, 0);
            DivineLightEntity.orb(level, at, 0.9D + 0.3D * stacks,
                    0x8CE03A, 8);
            DivineLightEntity.burst(level, victim.m_20182_().m_82520_(0, 0.1, 0),
                    new Vec3(0, 1, 0), 2.0D + 0.5D * stacks,
                    0x8CE03A, 0.45F, 10);
            level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_12389_,
                    SoundSource.PLAYERS, 1.6F, 0.5F);
            level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11913_,
                    SoundSource.PLAYERS, 0.6F, 1.4F);
        }
        // The heal uses the largest stack among the foes burst, not their sum.
        if (heal && most > 0) {
            FormState form = FormState.get(player);
            if (form != null) {
                form.setHealth(form.health() + form.maxHealth() * HIVE_HEAL[most]);
                form.save(player);
                SpellSync.send(player);
                level.m_8767_(DaoistMiPoisonEntity.MIST, player.m_20185_(), player.m_20227_(1),
                        player.m_20189_(), 20, 0.5, 0.8, 0.5, 0.03);
                DivineLightEntity.star(level,
                        player.m_20182_().m_82520_(0, 1.7, 0).m_82549_(FormKit.flatLook(player)
                                .m_82490_(0.5)), FormKit.flatLook(player),
                        1.6D, 0x8CE03A, 10);
                FormKit.sound(player, SoundEvents.f_11911_, 1.0F, 0.6F);
            }
        }
        return foes;
    }

    // ===================== REVERT: the detonation =====================

    @Override
    public boolean activeRevert(ServerPlayer player, FormRuntime run) {
        // Three cases: after a finished detonation the revert is let through; during the wind-up
        // the request is swallowed; otherwise the wind-up starts.
        State st = state(player);
        if (st.detonating) {             // already detonated: let the revert proceed
            st.detonating = false;
            return false;
        }
        if (run.move == DETONATE) return true;   // already winding up
        run.startMove(DETONATE);
        run.aim = FormKit.flatLook(player);
        // Untouchable until 8 ticks past the blast tick, 18 ticks after the wind-up starts.
        run.untouchableUntil = player.m_9236_().m_46467_() + DETONATE_AT + 8L;
        FormLogic.show(player, 13, 24, 16, Float.NaN);
        FormKit.sound(player, SoundEvents.f_12420_, 1.6F, 0.4F);
        return true;
    }
    @Override
    public void tick(ServerPlayer player, FormRuntime run) {
        State st = state(player);
        ServerLevel level = player.m_284548_();
        // Eggs expire with time and no call notices, so focus is resynced every 10 ticks.
        if (player.f_19797_ % 10 == 0) syncEggs(player);   // eggs also expire with time
        // She is immune to poison.
        if (player.m_21023_(MobEffects.f_19614_)) player.m_21195_(MobEffects.f_19614_);
        switch (run.move) {
            case ENTRANCE -> {
                FormKit.stop(player);
                // The entrance locks movement for 24 ticks; free() already lets other moves in
                // from tick 20.
                if (run.tick == 10) {
                    level.m_8767_(DaoistMiPoisonEntity.GAS, player.m_20185_(),
                            player.m_20227_(0.8), player.m_20189_(), 30, 1.2, 0.5, 1.2, 0.04);
                }
                if (run.tick >= 24) finish(player, run);
            }
            case LIGHT -> tickSlash(player, run);
            case TORMENT -> {
                FormKit.stop(player);
                // Tick 0 is skipped, so the first egg comes at tick 20.
                if (run.tick > 0 && run.tick % EGG_EVERY == 0) layEgg(player, run, st);
                if (run.tick % 3 == 0) {
                    level.m_8767_(DaoistMiPoisonEntity.MIST, player.m_20185_(),
                            player.m_20186_() + 1.6, player.m_20189_(), 3, 0.6, 0.4, 0.6, 0.02);
                }
                // The torment ends on release once at least two ticks have run, at TORMENT_MAX, or
                // with four eggs on a tick one past an egg tick. Starting with two eggs, eggs at
                // ticks 20 and 40 fill the brood, and it ends at tick 41.
                boolean done = (!run.heavyHeld && run.tick >= 2)
                        || run.tick >= TORMENT_MAX
                        || (eggs(player) >= MAX_EGGS && run.tick % EGG_EVERY == 1);   // released / timed out / brood full
                if (done) startTormentEnd(player, run);
            }
            case TORMENT_END -> {
                // Clears struck so every foe in the cone can be hit again; each foe the arc passes
                // to the callback gains a larva without spending an egg.
                if (run.tick == 7) {
                    run.struck.clear();
                    run.scorch = 4.5F;
                    FormHits.arc(player, run, run.aim, 3.4, 50,
                            malice(TORMENT_BLOW, 0.25F), v -> infest(player, v));
                    slashTrail(level, player, run.aim, 2.8D, 1D);
                    FormKit.sound(player, SoundEvents.f_12316_, 1.3F, 0.6F);
                }
                // From tick 13, matching free(), a buffered light starts a slash; the return skips
                // the finish check below.
                if (run.tick >= 13 && run.lightQueued) {
                    run.lightQueued = false;
                    light(player, run);
                    return;
                }
                if (run.tick >= 18) finish(player, run);
            }
            case HIVE -> {
                FormKit.stop(player);
                // Fires once at tick 6; free() lets new moves in from tick 12, before this move
                // would finish at 16.
                if (run.tick == 6) hiveMind(player, run, true);
                if (run.tick >= 16) finish(player, run);
            }
            case DETONATE -> {
                FormKit.stop(player);
                if (run.tick % 2 == 0) {
                    level.m_8767_(DaoistMiPoisonEntity.DARK_GAS, player.m_20185_(),
                            player.m_20227_(1), player.m_20189_(), 4, 0.5, 0.6, 0.5, 0.02);
                }
                if (run.tick == DETONATE_AT) {
                    // Returns straight away because detonate() reverts the form.
                    detonate(player, run);   // ends the form
                    return;
                }
            }
            case DODGE -> {
                // A buffered light is replayed from tick 6, matching free(); otherwise the dodge
                // ends at tick 12.
                if (run.tick >= 12) {
                    finish(player, run);
                } else if (run.lightQueued && run.tick >= 6) {
                    run.lightQueued = false;
                    light(player, run);
                }
            }
            default -> { }
        }
    }

    private void tickSlash(ServerPlayer player, FormRuntime run) {
        Step step = SLASHES[run.step];
        Vec3 facing = FormKit.flatLook(player);
        ServerLevel level = player.m_284548_();
        // Lunges over the three ticks before the strike, 4 to 6 for every step, keeping the
        // player's current vertical motion.
        if (run.tick < step.at() && run.tick >= step.at() - 3) {
            FormKit.push(player, facing.m_82490_(run.step == 2 ? 0.30 : 0.12)
                    .m_82520_(0, player.m_20184_().f_82480_, 0));
        }
        // The main hit lands at tick 7; step 3 also hits again at tick 10.
        if (run.tick == step.at() || (run.step == 3 && run.tick == step.at() + 3)) {
            boolean extra = run.tick != step.at();
            // Both conditions must hold: an egg at the start of the slash and one still live now.
            // Step 3's second hit can use the egg multipliers but never spends an egg.
            boolean infesting = run.charge >= 1F && eggs(player) > 0;
            float blow = extra
                    ? (infesting ? INFEST_EXTRA : PLAIN_EXTRA)
                    : (infesting ? INFEST[run.step] : PLAIN[run.step]);
            float share = infesting ? INFEST_POISON : PLAIN_POISON;
            // Clearing struck before the arc leaves in it only the foes this hit landed on.
            run.struck.clear();
            run.scorch = blow * share * BANE_PER_MULTIPLIER;
            int landed = FormKit.arc(player, run, facing, step.reach(), step.half(),
                    malice(blow, share));
            // One egg is spent per slash however many foes are hit; then every entity in a box one
            // block wider than the reach whose UUID is in struck gains a larva.
            if (landed > 0 && infesting && !extra && spendEgg(player)) {
                for (LivingEntity victim : level.m_6443_(LivingEntity.class,
                        player.m_20191_().m_82377_(step.reach() + 1, 2, step.reach() + 1),
                        v -> run.struck.contains(v.m_20148_()))) infest(player, victim);
            }
            if (run.step == 2) {
                Vec3 mouth = player.m_20182_().m_82520_(0, 1.3, 0).m_82549_(facing.m_82490_(1.2));
                level.m_8767_(DaoistMiPoisonEntity.MIST, mouth.f_82479_, mouth.f_82480_, mouth.f_82481_,
                        12, 0.4, 0.3, 0.4, 0.03);
            } else {
                slashTrail(level, player, facing, step.reach() * 0.85D, run.step == 3 ? 0.6D : 1.2D);
            }
            FormKit.sound(player, extra ? SoundEvents.f_12388_ : SoundEvents.f_12316_,
                    1.2F, 0.7F);
        }
        // A buffered light takes priority over a buffered heavy, and both wait for the link tick;
        // otherwise the slash ends at its length.
        if (run.tick >= step.link() && run.lightQueued) {
            run.lightQueued = false;
            light(player, run);
            return;
        }
        if (run.tick >= step.link() && run.heavyQueued) {
            run.heavyQueued = false;
            heavyPress(player, run);   // straight into the torment from the combo
            return;
        }
        if (run.tick >= step.length()) finish(player, run);
    }

    private void detonate(ServerPlayer player, FormRuntime run) {
        ServerLevel level = player.m_284548_();
        run.struck.clear();
        // Scorch of 69 passed to onStrike for foes in the blast; hiveMind then overwrites it for
        // each infested foe.
        run.scorch = BANE_FULL * 0.69F;
        // A 180-degree half-angle covers every direction; the callback refreshes poison only on
        // foes that already carry it.
        FormHits.arc(player, run, run.aim, DETONATE_RADIUS, 180,
                malice(DETONATE_BLOW, 1F), v -> {
                    if (v.m_21023_(MobEffects.f_19614_)) {
                        v.m_147207_(new MobEffectInstance(MobEffects.f_19614_, POISONED_TICKS, 1,
                                false, true, true), player);
                    }
                });
        // Runs after the blast, so infested foes are hit by both.
        hiveMind(player, run, false);   // bursts all larvae too, without the heal
        Vec3 c = player.m_20182_().m_82520_(0, 1, 0);
        level.m_8767_(DaoistMiPoisonEntity.GAS, c.f_82479_, c.f_82480_, c.f_82481_, 70, 1.6, 0.8, 1.6, 0.06);
        level.m_8767_(DaoistMiPoisonEntity.MIST, c.f_82479_, c.f_82480_, c.f_82481_, 50, 1.2, 0.6, 1.2, 0.08);
        level.m_8767_(ParticleTypes.f_123753_, c.f_82479_, c.f_82480_, c.f_82481_, 40, 1, 0.6, 1, 0.15);
        DivineLightEntity.burst(level, player.m_20182_().m_82520_(0, 0.15, 0),
                new Vec3(0, 1, 0), DETONATE_RADIUS,
                0x8CE03A, 0.35F, 12);
        FormKit.sound(player, SoundEvents.f_12389_, 2.0F, 0.4F);
        FormKit.sound(player, SoundEvents.f_11913_, 1.0F, 1.1F);
        // Set before revert so the resulting activeRevert call sees it and returns false.
        state(player).detonating = true;
        FormLogic.revert(player, FormLogic.Revert.ACTIVE);   // the detonation ends the form
    }

    private static void slashTrail(ServerLevel level, ServerPlayer player, Vec3 facing,
                                   double radius, double height) {
        // A horizontal vector perpendicular to facing; the start direction is facing turned 1.2
        // radians toward it.
        Vec3 left = new Vec3(facing.f_82481_, 0, -facing.f_82479_);
        DivineLightEntity.arc(level, player.m_20182_().m_82520_(0, height, 0).m_82549_(facing.m_82490_(0.3)),
                new Vec3(0, 1, 0), facing.m_82490_(Math.cos(1.2)).m_82549_(left.m_82490_(Math.sin(1.2))),
                -2.4D, radius, 0.3F, 0x8CE03A, 6);
    }

    /**
     * Thresholds here match where tick replays a buffered light: dodge from 6, torment end from
     * 13.
     */
    private static boolean free(FormRuntime run) {
        return run.move == 0
                || run.move == DODGE && run.tick >= 6
                || run.move == ENTRANCE && run.tick >= 20
                || run.move == TORMENT_END && run.tick >= 13
                || run.move == HIVE && run.tick >= 12;
    }

    private static void finish(ServerPlayer player, FormRuntime run) {
        // Stops the run and resets the shown action to zeros.
        run.stop();
        FormLogic.show(player, 0, 0, 0, Float.NaN);
    }

    @Override
    public void onStrike(ServerPlayer player, FormRuntime run, LivingEntity victim, boolean focusFull) {
        // Builds bane from run.scorch, which each hit-resolving step sets before striking.
        if (run.scorch > 0F) {
            buildBane(player, victim, run.scorch);
        }
        player.m_284548_().m_8767_(DaoistMiPoisonEntity.MIST, victim.m_20185_(),
                victim.m_20227_(0.6), victim.m_20189_(), 6, 0.25, 0.35, 0.25, 0.02);
    }

    // ===================== HUD =====================

    @Override
    public int lookFlags(ServerPlayer player, FormRuntime run) {
        int eggs = eggs(player);
        // Bit 3 is set whenever at least one egg is live.
        int flags = eggs > 0 ? 8 : 0;
        // Bits 5-6: egg count up to 3; bit 4: full brood.
        flags |= Math.min(3, eggs) << 5;
        // Example: two eggs give 8 | 64 = 72; four give 8 | 96 | 16 = 120.
        if (eggs >= MAX_EGGS) flags |= 0x10;
        return flags;
    }

    @Override
    public int hintKey(int pair) {
        // Maps 0 to 0, 1 to 1, 2 to 4, and any other value to 5.
        return pair == 0 ? 0
                : pair == 1 ? 1
                : pair == 2 ? 4 : 5;
    }

    @Override
    public List<Component> hints() {
        // Eight keys in pairs, a title then its description, for light, heavy, spell and revert in
        // that order.
        return List.of(
                Component.m_237115_("hud.wukong.violet_hail.light"),
                Component.m_237115_("hud.wukong.violet_hail.light.desc"),
                Component.m_237115_("hud.wukong.violet_hail.heavy"),
                Component.m_237115_("hud.wukong.violet_hail.heavy.desc"),
                Component.m_237115_("hud.wukong.violet_hail.spell"),
                Component.m_237115_("hud.wukong.violet_hail.spell.desc"),
                Component.m_237115_("hud.wukong.violet_hail.revert"),
                Component.m_237115_("hud.wukong.violet_hail.revert.desc"));
    }
}
