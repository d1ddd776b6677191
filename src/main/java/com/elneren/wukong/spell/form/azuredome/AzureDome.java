/*
 * Runs the Azure Dome form as a tick-driven move machine over FormRuntime. The input hooks (light,
 * heavyPress, dodge, spell) either start a move at once or queue it. tick then dispatches on
 * run.move to a per-move method that lands hits on fixed ticks and calls finish once the move's
 * length runs out. Per-player extras live in a Dome that entrance resets; passives counts its
 * timers down every tick, turns fire and freezing into baths, retries a queued Mind and re-sends
 * the look flags when they change. Focus is spent in whole segments by the switch strike, the slam
 * and the Minds, and every hit funnels through strike, which adds bath effects such as frost kept
 * in the victim's persistent data.
 */
package com.elneren.wukong.spell.form.azuredome;

import com.elneren.wukong.boss.heavenlykings.HeavenlyKingsWaveEntity;
import com.elneren.wukong.entity.DivineLightEntity;
import com.elneren.wukong.spell.FormState;
import com.elneren.wukong.spell.GameSpells;
import com.elneren.wukong.spell.LifeSavingStrand;
import com.elneren.wukong.spell.SpellCategory;
import com.elneren.wukong.spell.SpellConfig;
import com.elneren.wukong.spell.SpellData;
import com.elneren.wukong.spell.SpellSync;
import com.elneren.wukong.spell.SpellUnlocks;
import com.elneren.wukong.spell.form.FormHits;
import com.elneren.wukong.spell.form.FormLogic;
import com.elneren.wukong.spell.form.FormMoves;
import com.elneren.wukong.spell.form.FormRuntime;
import com.elneren.wukong.spell.form.GameForm;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Azure Dome form: a light punch combo, a charged leaping slam, and equipped spells
 * cast as Minds that cost focus segments and have their own cooldowns.
 */
public final class AzureDome implements FormMoves {

	/**
	 * Action ids handed to FormLogic.show and used as indexes into LENGTHS; the second to fourth
	 * punches have no names of their own and are written A_PUNCH_1 + 1 to + 3, giving ids 3 to 5.
	 */
	public static final int A_IDLE = 0, A_ENTRANCE = 1, A_PUNCH_1 = 2, A_PUNCH_5 = 6,
			A_CHARGE = 7, A_LEAP = 8, A_LAND = 9, A_POUND = 10, A_DODGE = 11,
			A_DODGE_BACK = 12, A_ICE_BATH = 13, A_FIRE_BATH = 14, A_ROCK = 15,
			A_CLOUD = 16, A_PLUCK = 17, A_ABSORB = 18, A_UNVEIL = 19, A_DEFLECT = 20,
			A_REVIVE = 21, A_DODGE_SIDE = 22, A_SWITCH = 23;
	/**
	 * Must stay above the largest action id (A_SWITCH = 23), or the static block below would index
	 * past LENGTHS and class loading would fail.
	 */
	public static final int ACTION_COUNT = 24;
	private static final int[] LENGTHS = new int[ACTION_COUNT];
	static {
		// Pairs of {action id, length in ticks}; an id left out, such as A_IDLE, keeps length 0.
		int[][] length = {
			{A_ENTRANCE, 40}, {A_PUNCH_1, 10}, {A_PUNCH_1 + 1, 10}, {A_PUNCH_1 + 2, 12},
			{A_PUNCH_1 + 3, 12}, {A_PUNCH_5, 18}, {A_CHARGE, 600}, {A_LEAP, 14},
			{A_LAND, 16}, {A_POUND, 18}, {A_DODGE, 10}, {A_DODGE_BACK, 12},
			{A_ICE_BATH, 20}, {A_FIRE_BATH, 24}, {A_ROCK, 16}, {A_CLOUD, 14},
			{A_PLUCK, 20}, {A_ABSORB, 16}, {A_UNVEIL, 20}, {A_DEFLECT, 10},
			{A_REVIVE, 30}, {A_DODGE_SIDE, 12}, {A_SWITCH, 16}};
		for (int[] entry : length) LENGTHS[entry[0]] = entry[1];
	}

	/**
	 * Ids outside 0..ACTION_COUNT-1 give 0 rather than throwing, so length(-1) and length(24) are
	 * both 0.
	 */
	public static int length(int action) {
		return action < 0 || action >= ACTION_COUNT ? 0 : LENGTHS[action];
	}
	/**
	 * Shift binds tighter than the mask, so this reads bits 7 to 9. Example: ICE with slam level 3
	 * is 8 | 3 << 7 = 392, and 392 >> 7 & 7 = 3.
	 */
	public static int levelOf(int flags) { return flags >> LEVEL_SHIFT & 7; }

	// --- the look flags ---
	public static final int ICE = 1 << 3, FIRE = 1 << 4, ROCK = 1 << 5, MIST = 1 << 6;
	/** bits 7-9 carry the slam level while charging, leaping or landing */
	public static final int LEVEL_SHIFT = 7;
	/**
	 * Sits just above the three level bits, so levels up to 7 never spill into it.
	 */
	public static final int CLONE = 1 << 10;
	/**
	 * Set by lookFlags while the matching cooldown counter in the Dome is above zero.
	 */
	public static final int ICE_WAIT = 1 << 11, FIRE_WAIT = 1 << 12, ROCK_WAIT = 1 << 13,
			MIST_WAIT = 1 << 14, PLUCK_WAIT = 1 << 15;

	// --- the move kinds ---
	public static final int PUNCH = 1, CHARGE = 2, LEAP = 3, LAND = 4, DODGE = 5,
			CAST = 6, UNVEIL = 7, ENTRANCE = 8, REVIVE = 9, SWITCH = 10;

	static final float GAME = 0.93333334F;

	/** A step of the light combo. */
	public record Punch(int action, int length, int hit, int link, float strength,
			float focus, double reach, double halfAngle) {
	}

	/** The five blows of the light combo; the last one hammers the ground. */
	public static final Punch[] PUNCHES = {
		new Punch(A_PUNCH_1, 10, 4, 5, 1.0266666F, 27F, 2.7, 60),
		new Punch(A_PUNCH_1 + 1, 10, 4, 5, 1.0266666F, 27F, 2.7, 60),
		new Punch(A_PUNCH_1 + 2, 12, 4, 6, 2.1F, 54F, 2.9, 80),
		new Punch(A_PUNCH_1 + 3, 12, 4, 6, 2.1F, 54F, 2.9, 80),
		new Punch(A_PUNCH_5, 18, 9, 14, 3.1733334F, 80F, 3.1, 100),
	};

	/** Slam strength, blow count and heal share for each charge level. */
	public static final float[] SLAM = {
		2.6599998F, 5.88F, 5.0866666F, 6.141333F, 14.98F};
	/**
	 * Indexed by slam level 0 to 4, which launch never exceeds; levels 2 and 3 strike twice, with
	 * the second blow landing on tick 8 of LAND.
	 */
	public static final int[] SLAM_BLOWS = {1, 1, 2, 2, 1};
	/**
	 * Share of the form's maximum health that a slam restores once, and only if a blow lands;
	 * level 0 heals nothing. Example: level 2 on a form with 200 maximum health restores 24.
	 */
	public static final float[] SLAM_HEAL = {0, 0.06F, 0.12F, 0.12F, 0.12F};

	/** The switch strike: its strength and the health each stage restores. */
	public static final float SWITCH_STRENGTH = 5.88F;
	/**
	 * Indexed by switch stage: 0 for the first swing, 1 for the follow-up. Each heals only when
	 * its swing lands on something.
	 */
	public static final float[] SWITCH_HEAL = {0.06F, 0.18F};
	/**
	 * SWITCH_HIT is the tick the swing lands and the earliest tick a follow-up heavy or a cast is
	 * accepted; SWITCH_LENGTH is the tick the move ends.
	 */
	public static final int SWITCH_HIT = 8, SWITCH_LENGTH = 16;

	/** Focus at which each segment is full. */
	public static final float[] SEGMENT_ENDS = {100, 210, 330, 480};
	/**
	 * Four segments, so slam levels and Mind costs are counted from 0 to 4.
	 */
	public static final int SEGMENTS = SEGMENT_ENDS.length;

	/** Focus gathered per tick of charging. */
	public static final float CHARGE_PER_TICK = 3F;
	/**
	 * Focus starts flowing only from tick 4 of the charge. A release before tick 6 still waits for
	 * MIN_CROUCH before the leap.
	 */
	static final int CHARGE_START = 4, MIN_CROUCH = 6;
	/**
	 * The leap is spread over 12 ticks, and its arc peaks LEAP_HEIGHT blocks above the straight
	 * path at the midpoint.
	 */
	static final int LEAP_TICKS = 12;
	static final double LEAP_HEIGHT = 2;
	/**
	 * From tick 7 (12 - 5) a dodge counts as free and its queued input fires; at tick 12 it ends.
	 */
	static final int DODGE_LENGTH = 12;
	/**
	 * ENTRANCE_CANCEL is the tick from which light or heavy can act during the entrance;
	 * ENTRANCE_TICKS is where tick ends it.
	 */
	static final int ENTRANCE_OFFSET = 14, ENTRANCE_TICKS = 18, ENTRANCE_CANCEL = 6;
	static final int UNVEIL_HIT = 11, UNVEIL_LENGTH = 20;
	/**
	 * Used both for the revive animation length and for how long the player is untouchable after a
	 * revive.
	 */
	static final int REVIVE_TICKS = 26;
	/**
	 * COMBO_GRACE is how many ticks after a combo ends a light press still resumes at the next
	 * step. MIND_QUEUE is how long a cast made while busy stays queued.
	 */
	static final int COMBO_GRACE = 8, MIND_QUEUE = 40;

	/**
	 * All durations are in ticks at 20 per second: baths and Rock Solid last 400 ticks, and the
	 * three Mind cooldowns 600.
	 */
	public static final int BATH_TICKS = 20 * 20, MIND_COOLDOWN = 30 * 20;
	public static final int MIST_TICKS = 20 * 20, MIST_COOLDOWN = 10 * 20;
	public static final int PLUCK_COOLDOWN = 120 * 20;

	/** Share of health a revive returns. */
	public static final float REVIVE_HEALTH = 0.20F;

	/**
	 * Frost or scorch amounts passed to strike. Four light hits fill FROST_FULL; slams pass 2, or
	 * 4 at level 4.
	 */
	static final float BANE_LIGHT = 1, BANE_SLAM = 2;
	/** Frost built up on a foe before it freezes. */
	public static final float FROST_FULL = 4.0F;
	/**
	 * Might spent through FormLogic.spendMight when each move starts; the slam instead spends 1 +
	 * its level in launch.
	 */
	static final float LIGHT_COST = 1.5F, CHARGE_COST = 3F, SWITCH_COST = 2F,
			DODGE_COST = 2.5F, SPELL_COST = 4F;
	/**
	 * Height above the feet where chest effects are placed.
	 */
	static final double CHEST = 1.2;
	/**
	 * Keys in the victim's persistent data that hold built frost, the tick it was last added, and
	 * the tick the freeze ends.
	 */
	private static final String FROST = "wukong.azureFrost";
	private static final String FROST_AT = "wukong.azureFrostAt";
	private static final String FROZEN_UNTIL = "wukong.azureFrozenUntil";

	private static final DustParticleOptions GOLD =
			new DustParticleOptions(new Vector3f(1F, 0.8F, 0.3F), 1.2F);
	/** pale blue frost dust */
	private static final DustParticleOptions ICE_DUST =
			new DustParticleOptions(new Vector3f(0.75F, 0.92F, 1F), 1.3F);
	/** warm ember dust */
	private static final DustParticleOptions EMBER =
			new DustParticleOptions(new Vector3f(1F, 0.3F, 0.12F), 1.0F);

	/**
	 * Per-player state that FormRuntime does not hold. The *Left fields are effect durations and
	 * the *Wait fields are cooldowns, all counted down to 0 in passives.
	 */
	static final class Dome {
		int iceLeft, fireLeft, rockLeft, mistLeft;
		int iceWait, fireWait, rockWait, mistWait, pluckWait;
		/**
		 * Starting at -100 lets the first deflect pass its 6-tick throttle and the first absorb
		 * pass its 20-tick throttle at any world time of 100 or more.
		 */
		long lastDeflect = -100, lastAbsorb = -100;
		/**
		 * Slam level locked in by launch, and how many slam blows are still to land.
		 */
		int level, blows;
		/**
		 * Makes the slam heal at most once even when two blows land.
		 */
		boolean healed;
		/**
		 * The Mind whose cast is running; tickCast applies it and then clears it.
		 */
		@Nullable Mind casting;
		/** where the last combo ended, and how long it may still be resumed */
		int comboStep = -1, comboLeft;
		/** the clone made by Pluck of Many — one at a time */
		@Nullable UUID clone;
		/** the decoy left by Cloud Step */
		@Nullable UUID decoy;
		/**
		 * Category of a Mind asked for while busy; passives retries it until pendingLeft runs out.
		 */
		@Nullable SpellCategory pendingMind;
		int pendingLeft;
		/**
		 * Last look flags sent. lookFlags never returns a negative value, so -1 forces the first
		 * send.
		 */
		int sent = -1;
	}

	/**
	 * Weak keys let a player's Dome drop once nothing else refers to that player.
	 */
	private static final Map<Player, Dome> DOMES = new WeakHashMap<>();

	/**
	 * Creates a Dome on first use; the public queries below use DOMES.get instead, so a query
	 * never creates one.
	 */
	static Dome dome(Player player) {
		return DOMES.computeIfAbsent(player, p -> new Dome());
	}

	public static boolean is(Player player) {
		FormState state = FormState.get(player);
		return state != null && state.form().spell() == GameSpells.AZURE_DOME;
	}

	/**
	 * Crumbles leftover clones of this player within 64 blocks and swaps in a fresh Dome, which
	 * drops any earlier baths, cooldowns, combo memory and queued Mind. Then it starts the
	 * ENTRANCE move.
	 */
	@Override public void entrance(ServerPlayer player, FormRuntime run) {
		ServerLevel level = player.m_284548_();
		// Only clones whose m_21805_ equals this player's UUID are crumbled.
		for (AzureDomeCloneEntity old : level.m_6443_(AzureDomeCloneEntity.class,
				player.m_20191_().m_82400_(64),
				e -> player.m_20148_().equals(e.m_21805_()))) {
			old.crumble();
		}
		// put rather than dome(), so the old state is replaced even if it exists.
		DOMES.put(player, new Dome());
		player.m_21195_(MobEffects.f_19614_);
		player.m_20095_();
		player.m_146917_(0);
		// tick ends ENTRANCE at ENTRANCE_TICKS and then plays any light or heavy queued during it.
		run.startMove(ENTRANCE);
		FormLogic.show(player, A_ENTRANCE, ENTRANCE_OFFSET, 14, Float.NaN);
		level.m_8767_(ParticleTypes.f_123796_, player.m_20185_(), player.m_20227_(0.5),
				player.m_20189_(), 150, 1.3, 1.1, 1.3, 0.06);
		level.m_8767_(ParticleTypes.f_123759_, player.m_20185_(), player.m_20227_(0.3),
				player.m_20189_(), 60, 1.5, 0.7, 1.5, 0.05);
		level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
				SoundEvents.f_12442_, SoundSource.PLAYERS, 1.6F, 0.5F);
		level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
				SoundEvents.f_11700_, SoundSource.PLAYERS, 1.2F, 0.7F);
	}

	/**
	 * Picks what a light press does from the current move: chain, queue, resume the combo, or
	 * cancel a charge.
	 */
	@Override public void light(ServerPlayer player, FormRuntime run) {
		Dome dome = dome(player);
		// While misted a light press never punches. It unveils if the runtime is free, past a
		// punch's link tick or charging; otherwise the press is dropped, not queued.
		if (dome.mistLeft > 0) {
			// while misted, a light blow unveils the monkey instead
			if (free(run) || (run.move == PUNCH && run.tick >= PUNCHES[run.step].link())
					|| run.move == CHARGE) startUnveil(player, run);
			return;
		}
		// Past the link tick the combo advances and wraps from the fifth blow back to the first;
		// before it the press is queued and tickPunch starts it on reaching link.
		if (run.move == PUNCH) {
			Punch punch = PUNCHES[run.step];
			if (run.tick >= punch.link()) startPunch(player, run,
					(run.step + 1) % PUNCHES.length);
			else run.lightQueued = true;
		} else if (run.move == CHARGE) {
			// Cancels the charge into the first punch without leaping; focus already gathered
			// stays, because it was added as it came in.
			startPunch(player, run, 0);
		} else if (free(run) || (run.move == ENTRANCE && run.tick >= ENTRANCE_CANCEL)
				|| (run.move == SWITCH && run.tick >= 10)) {
			// resume the combo if it ended only moments ago
			int step = dome.comboStep >= 0 && dome.comboLeft > 0
					? (dome.comboStep + 1) % PUNCHES.length : 0;
			// Resumes after the step where the last combo ended while comboLeft lasts. Example: a
			// combo that ended at step 2 resumes at step 3; one that ended at step 4 wraps to 0.
			startPunch(player, run, step);
		} else if (run.move == DODGE || run.move == ENTRANCE || run.move == SWITCH) {
			// Before their cancel points a dodge, entrance or switch keeps the press for its own
			// tick method to replay.
			run.lightQueued = true;
		}
	}

	/**
	 * Starts blow step of the combo, spends LIGHT_COST might and may lunge toward a foe.
	 */
	private void startPunch(ServerPlayer player, FormRuntime run, int step) {
		Punch punch = PUNCHES[step];
		run.startMove(PUNCH);
		run.step = step;
		run.aim = flatLook(player);
		// Consumes the resume memory; tickPunch sets it again only if this blow runs to its full
		// length without chaining.
		dome(player).comboStep = -1;
		FormLogic.spendMight(player, LIGHT_COST);
		FormLogic.show(player, punch.action(), 0, punch.link(), Float.NaN);
		// lunge toward the foe unless already close
		if (player.m_20182_().m_82554_(
				foeAhead(player, run.aim, 2, 9)) > 1.9) {
			// Horizontal speed of 0.2 along the aim with the current vertical speed kept. foeAhead
			// returns a point 9 blocks out when no foe is within 2 blocks ahead, so with nobody
			// close the distance is 9 and the lunge happens.
			push(player, run.aim.m_82490_(0.2).m_82520_(0, player.m_20184_().f_82480_, 0));
		}
		// Pitch rises by 0.04 per step, so later blows sound higher.
		player.m_284548_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
				SoundEvents.f_12317_, SoundSource.PLAYERS, 0.7F, 0.45F + step * 0.04F);
	}

	/**
	 * Lands the blow on its hit tick, then chains, switches or ends the move.
	 */
	private void tickPunch(ServerPlayer player, FormRuntime run) {
		Punch punch = PUNCHES[run.step];
		Dome dome = dome(player);
		if (run.tick == punch.hit()) {
			// Cleared per blow so each blow of the combo can hit the same foe again.
			run.struck.clear();
			Vec3 facing = flatLook(player);
			int landed = hitArc(player, run, facing, punch.reach(), punch.halfAngle(),
				punch.strength(), BANE_LIGHT);
			// Focus scales with foes hit. Example: the third blow (54 focus) hitting two foes adds
			// 108.
			if (landed > 0) FormLogic.addFocus(player, punch.focus() * landed);
			// The fifth blow hammers the ground: lower fist effect, ground burst and a wave.
			boolean hammer = run.step == PUNCHES.length - 1;
			fistFx(player, dome, player.m_20182_()
				.m_82549_(facing.m_82490_(hammer ? 1.5 : 1.6)).m_82520_(0, hammer ? 0.3 : 1.2, 0), hammer);
			if (hammer) {
				// the last blow hammers the ground and sends out a wave
				ServerLevel level = player.m_284548_();
				groundBurst(level, player.m_20182_().m_82549_(facing.m_82490_(1.5)), 30);
				HeavenlyKingsWaveEntity.spawn(level, player,
					player.m_20182_().m_82549_(facing.m_82490_(1.5)),
					bathWave(dome, 0), 0, 0.5, 2.0, 0.6, 0.3, 0);
				level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
					SoundEvents.f_11913_, SoundSource.PLAYERS, 0.5F, 1.3F);
			}
		}
		// A queued heavy wins over a queued light and fires from the hit tick, earlier than link.
		if (run.tick >= punch.hit() && run.heavyQueued) {
			run.heavyQueued = false;
			switchOrCharge(player, run);
		} else if (run.tick >= punch.link() && run.lightQueued) {
			run.lightQueued = false;
			startPunch(player, run, (run.step + 1) % PUNCHES.length);
		} else if (run.tick >= punch.length()) {
			// Reached only when no queued input chained, so the grace window opens just for a
			// combo left idle.
			dome.comboStep = run.step; // the combo remembers where it ended
			dome.comboLeft = COMBO_GRACE;
			finish(player, run);
		}
	}

	/**
	 * Heavy during a punch or switch is honored once the blow has landed. From idle or a late
	 * dodge it starts a charge; early in a dodge, or during the entrance after its cancel point,
	 * it is queued.
	 */
	@Override public void heavyPress(ServerPlayer player, FormRuntime run) {
		if (run.move == PUNCH) {
			// Before the hit tick the press is queued, and tickPunch turns it into a switch or
			// charge once the blow lands.
			if (run.tick >= PUNCHES[run.step].hit()) switchOrCharge(player, run);
			else run.heavyQueued = true;
		} else if (run.move == SWITCH) {
			// Only the first swing can be followed up; heavy during the second is ignored. After
			// SWITCH_HIT a follow-up needs a full segment, and without one the press does nothing.
			if (run.step == 0) {
				if (run.tick >= SWITCH_HIT) {
					if (segments(focusOf(player)) >= 1) startSwitch(player, run, 1);
				} else run.heavyQueued = true;
			}
		} else if (free(run)) startCharge(player, run);
		else if (run.move == DODGE || (run.move == ENTRANCE && run.tick >= ENTRANCE_CANCEL)) {
			// Reached only before tick 7 of a dodge, since free(run) above already took later
			// dodge ticks.
			run.heavyQueued = true;
		}
	}

	/**
	 * One full segment (100 focus) buys the switch strike; below that a heavy falls back to
	 * charging.
	 */
	private void switchOrCharge(ServerPlayer player, FormRuntime run) {
		if (segments(focusOf(player)) >= 1) startSwitch(player, run, 0);
		else startCharge(player, run);
	}

	private void startCharge(ServerPlayer player, FormRuntime run) {
		run.startMove(CHARGE);
		// Resets the charge fraction that tickCharge fills.
		run.charge = 0;
		run.aim = flatLook(player);
		FormLogic.spendMight(player, CHARGE_COST);
		// Length 600 matches LENGTHS[A_CHARGE]; the charge actually ends when heavy is released.
		FormLogic.show(player, A_CHARGE, 0, 600, Float.NaN);
		ServerLevel level = player.m_284548_();
		level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
				SoundEvents.f_12010_, SoundSource.PLAYERS, 1.4F, 0.5F);
		level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
				SoundEvents.f_12447_, SoundSource.PLAYERS, 1.2F, 0.5F);
		// Cancels any horizontal drift so the player stays in place while charging.
		stop(player);
	}

	private void startSwitch(ServerPlayer player, FormRuntime run, int stage) {
		// Every caller checks for a full segment first. Example: at 250 focus, segments is 2 and
		// spending one drops focus to 100.
		spendSegments(player, 1);
		run.startMove(SWITCH);
		run.step = stage; // 0 is the first swing, 1 the follow-up
		run.aim = flatLook(player);
		FormLogic.spendMight(player, SWITCH_COST);
		FormLogic.show(player, A_SWITCH, 0, 14, Float.NaN);
		if (player.m_20182_().m_82554_(
				foeAhead(player, run.aim, 2, 9)) > 1.9) {
			push(player, run.aim.m_82490_(0.25).m_82520_(0, player.m_20184_().f_82480_, 0));
		}
		ServerLevel level = player.m_284548_();
		// Stage 1 plays 0.05 lower than stage 0.
		level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
				SoundEvents.f_12317_, SoundSource.PLAYERS, 0.9F, 0.4F - 0.05F * stage);
		level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
				SoundEvents.f_12361_, SoundSource.PLAYERS, 0.8F, 0.7F);
	}

	/**
	 * Lands the switch swing on SWITCH_HIT, then takes a follow-up heavy, a light, or ends.
	 */
	private void tickSwitch(ServerPlayer player, FormRuntime run) {
		Dome dome = dome(player);
		// Ticks 0 to 2 keep the lunge from startSwitch; from tick 3 horizontal motion is held at
		// zero.
		if (run.tick >= 3) stop(player);
		if (run.tick == SWITCH_HIT) {
			run.struck.clear();
			ServerLevel level = player.m_284548_();
			Vec3 at = player.m_20182_().m_82549_(run.aim.m_82490_(1.1));
			// Radius 2.2 for the first swing and 2.5 for the follow-up, centred 1.1 blocks ahead.
			int landed = hitAround(player, run, at, 2.2 + 0.3 * run.step,
				SWITCH_STRENGTH, BANE_SLAM);
			// Heals only when the swing lands, by SWITCH_HEAL of the stage.
			if (landed > 0) healForm(player, SWITCH_HEAL[run.step]);
			groundBurst(level, at, run.step == 0 ? 50 : 90);
			// Wave size 2.6 for stage 0 and 3.4 for stage 1; the wave style follows the active
			// bath.
			HeavenlyKingsWaveEntity.spawn(level, player, at,
				bathWave(dome, 0), 0, 0.6, run.step == 0 ? 2.6 : 3.4, 0.6, 0.5, 0);
			if (run.step == 1) {
				level.m_8767_(new BlockParticleOption(
						ParticleTypes.f_123794_, Blocks.f_50069_.m_49966_()),
					at.f_82479_, at.f_82480_ + 0.3, at.f_82481_, 40, 1, 0.4, 1, 0.35);
				level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11668_,
					SoundSource.PLAYERS, 0.7F, 0.5F);
			}
			bathSplash(level, dome, at, 2.2);
			level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11913_,
				SoundSource.PLAYERS, 0.7F + 0.2F * run.step, 0.9F);
		}
		// The queued heavy is used up here. Without a full segment, or on stage 1, the swing plays
		// on.
		if (run.tick >= SWITCH_HIT && run.heavyQueued) {
			run.heavyQueued = false;
			if (run.step == 0 && segments(focusOf(player)) >= 1) {
				startSwitch(player, run, 1);
				return;
			}
		}
		// Light from tick 10 always opens at the first blow, unlike light() from idle, which can
		// resume a combo.
		if (run.tick >= 10 && run.lightQueued) {
			run.lightQueued = false;
			startPunch(player, run, 0);
		} else if (run.tick >= SWITCH_LENGTH) finish(player, run);
	}

	/**
	 * The charge does not use this hook; tickCharge reads run.heavyHeld every tick and launches
	 * once it is false.
	 */
	@Override public void heavyRelease(ServerPlayer player, FormRuntime run) {}

	/**
	 * Gathers focus while heavy is held and launches the slam once it is released.
	 */
	private void tickCharge(ServerPlayer player, FormRuntime run) {
		stop(player);
		ServerLevel level = player.m_284548_();
		FormState state = FormState.get(player);
		if (state == null) return;
		// Focus flows only while held, from CHARGE_START, and below the form's focusMax. From 0
		// focus at 3 per tick, the first segment fills on tick 37 and all 480 take 160 ticks.
		if (run.heavyHeld && run.tick >= CHARGE_START && state.focus() < state.form().focusMax()) {
			int before = segments(state.focus());
			FormLogic.addFocus(player, CHARGE_PER_TICK);
			FormState after = FormState.get(player);
			// State is read again after addFocus; if it is gone the segment count is treated as
			// unchanged.
			int now = after == null ? before : segments(after.focus());
			// Pitch rises with the new segment count: 0.75, 0.9, 1.05, then 1.2 for the fourth.
			if (now > before) { // a segment filled, and the fist says so
				level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
					SoundEvents.f_144243_, SoundSource.PLAYERS,
					1.4F, 0.6F + 0.15F * now);
			}
			// Fraction of focusMax, capped at 1. Example: 240 of 480 gives 0.5.
			run.charge = Math.min(1, (after == null ? 0 : after.focus()) / state.form().focusMax());
		}
		// Every third tick, particles of the block half a block below the feet, skipped when
		// m_60795_ holds for it.
		if (run.tick % 3 == 0) {
			BlockState ground = level.m_8055_(
				BlockPos.m_274561_(player.m_20185_(), player.m_20186_() - 0.5, player.m_20189_()));
			if (!ground.m_60795_()) level.m_8767_(
				new BlockParticleOption(ParticleTypes.f_123794_, ground),
				player.m_20185_(), player.m_20186_() + 0.1, player.m_20189_(), 4, 0.7, 0.05, 0.7, 0.05);
		}
		// An early release still crouches until MIN_CROUCH before leaping.
		if (!run.heavyHeld && run.tick >= MIN_CROUCH) launch(player, run);
	}

	/**
	 * Locks in the slam level, spends the focus and might, and starts the leap toward a landing
	 * point.
	 */
	private void launch(ServerPlayer player, FormRuntime run) {
		Dome dome = dome(player);
		// the slam spends every full segment, up to four
		int level = Math.min(4, segments(focusOf(player)));
		// Example: 350 focus is 3 segments, so level 3, and focus drops to segmentEnd(0) = 0. At
		// 90 focus the level is 0 and nothing is spent. Progress above the last full segment is
		// lost as well.
		if (level > 0) spendSegments(player, level);
		dome.level = level;
		dome.blows = SLAM_BLOWS[level];
		dome.healed = false;
		// Might cost grows with level: 1 at level 0, up to 5 at level 4.
		FormLogic.spendMight(player, 1.0F + level);

		Vec3 aim = flatLook(player);
		run.startMove(LEAP);
		run.aim = aim;
		// from and target are fixed here; tickLeap moves the player between them.
		run.from = player.m_20182_();
		run.target = landing(player, aim);
		// The yaw of the aim is passed so the leap animation faces the landing point.
		FormLogic.show(player, A_LEAP, 0, 26, yawOf(aim));

		ServerLevel world = player.m_284548_();
		world.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
				SoundEvents.f_12363_, SoundSource.PLAYERS, 1, 0.9F + 0.05F * level);
		world.m_8767_(ParticleTypes.f_123796_, player.m_20185_(), player.m_20186_() + 0.2, player.m_20189_(),
				16, 0.7, 0.1, 0.7, 0.06);
	}

	private static Vec3 landing(ServerPlayer player, Vec3 aim) {
		// Aims at the nearest foe within 8 blocks and roughly 60 degrees of the aim, else lands 3
		// blocks ahead.
		LivingEntity foe = nearestAhead(player, aim, 8);
		Vec3 from = player.m_20182_(), to;
		if (foe != null) {
			Vec3 flat = foe.m_20182_().m_82546_(from).m_82542_(1, 0, 1);
			// Stops 1.2 blocks short of the foe's near edge. Example: a foe 6 blocks away with
			// width 0.6 gives 6 - 0.3 - 1.2 = 4.5; closer foes give 0.
			double reach = Math.max(0, flat.m_82553_() - foe.m_20205_() * 0.5 - 1.2);
			// A foe exactly above or below leaves no direction, so the landing is the starting
			// spot.
			to = from.m_82549_(flat.m_82556_() < 1e-4 ? Vec3.f_82478_ : flat.m_82541_().m_82490_(reach));
		} else to = from.m_82549_(aim.m_82490_(3));
		// stop short of a wall in the way
		Vec3 start = from.m_82520_(0, 0.6, 0), end = to.m_82520_(0, 0.6, 0);
		// Casts a ray 0.6 blocks above the ground from start to landing so a wall between them
		// shortens the leap.
		BlockHitResult wall = player.m_9236_().m_45547_(new ClipContext(
			start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
		if (wall.m_6662_() != HitResult.Type.MISS) {
			// Pulls back 0.6 from the hit. Example: a wall 3 blocks out gives a landing 2.4 blocks
			// along the same direction.
			double distance = Math.max(0, start.m_82554_(wall.m_82450_()) - 0.6);
			Vec3 way = end.m_82546_(start);
			to = way.m_82556_() < 1e-4 ? from : from.m_82549_(way.m_82541_().m_82490_(distance));
		}
		return to;
	}

	/**
	 * Flies the player along the arc and turns into LAND on the last tick with the first slam
	 * blow.
	 */
	private void tickLeap(ServerPlayer player, FormRuntime run) {
		// Progress counts from (tick + 1), so tick 0 is already 1/12 of the way and tick 11
		// reaches 1.
		float s = Math.min(1, (run.tick + 1) / (float) LEAP_TICKS);
		// The lift 2 * 4 * s * (1 - s) is 0 at both ends and 2 at s = 0.5, making a parabola over
		// the straight path.
		Vec3 at = run.from.m_165921_(run.target, s).m_82520_(0, LEAP_HEIGHT * 4 * s * (1.0 - s), 0);
		// Motion is set to the remaining gap each tick, so the player is steered back onto the arc
		// rather than drifting.
		push(player, at.m_82546_(player.m_20182_()));
		if (run.tick % 2 == 0) player.m_284548_().m_8767_(ParticleTypes.f_123796_,
				player.m_20185_(), player.m_20227_(0.4), player.m_20189_(), 2, 0.3, 0.3, 0.3, 0.01);
		if (run.tick + 1 >= LEAP_TICKS) {
			Dome dome = dome(player);
			// Move and tick are set directly rather than through startMove; run.aim stays for the
			// blows and yaw.
			run.move = LAND;
			run.tick = 0;
			run.struck.clear();
			stop(player);
			// The longer landing animation (18 against 12) is chosen when a second blow is still
			// to come.
			FormLogic.show(player, A_LAND, 0, dome.blows > 1 ? 18 : 12, yawOf(run.aim));
			slamBlow(player, run, dome, true);
		}
	}

	/**
	 * Holds the player still while landing, plays the second pound for two-blow levels and ends
	 * the move.
	 */
	private void tickLand(ServerPlayer player, FormRuntime run) {
		stop(player);
		Dome dome = dome(player);
		boolean second = SLAM_BLOWS[dome.level] > 1;
		// The pound animation starts at tick 2 and its blow lands at tick 8.
		if (second && run.tick == 2) FormLogic.show(player, A_POUND, 0, 14, yawOf(run.aim));
		if (second && dome.blows > 0 && run.tick == 8) {
			run.struck.clear();
			slamBlow(player, run, dome, false);
		}
		// Two-blow landings end at tick 20, single ones at tick 14.
		if (run.tick >= (second ? 20 : 14)) finish(player, run);
	}

	/**
	 * Deals one slam blow around a point 1.1 blocks ahead and plays its waves and effects.
	 */
	private void slamBlow(ServerPlayer player, FormRuntime run, Dome dome, boolean first) {
		dome.blows--;
		ServerLevel level = player.m_284548_();
		int charge = dome.level;
		Vec3 at = player.m_20182_().m_82549_(run.aim.m_82490_(1.1));
		// Radius grows 0.3 per level: 2.4 at level 0 up to 3.6 at level 4.
		double radius = 2.4 + 0.3 * charge;
		// Level 4 passes a bane of 4, which fills FROST_FULL in a single blow; lower levels pass
		// 2.
		int landed = hitAround(player, run, at, radius, SLAM[charge],
				charge >= 4 ? BANE_LIGHT * 4 : BANE_LIGHT * 2);
		// The heal happens once across both blows, on the first blow that lands.
		if (landed > 0 && !dome.healed && SLAM_HEAL[charge] > 0) {
			dome.healed = true;
			healForm(player, SLAM_HEAL[charge]);
		}
		// Example: level 3 gives 60 + 60 + 50 = 170 ground particles.
		groundBurst(level, at, 60 + 20 * charge + (charge >= 3 ? 50 : 0));
		// the first blow sends the wider wave
		HeavenlyKingsWaveEntity.spawn(level, player, at,
			bathWave(dome, 0), 0, 0.8,
			first ? 3.0 + charge * 0.8 : 2.4 + charge * 0.4, 0.7, 0.5, 0);
		// Six bolts 60 degrees apart, each turned by up to 0.4 radians at random, reaching 3.6
		// blocks out; only on the first blow at level 4.
		if (first && charge >= 4) for (int i = 0; i < 6; i++) {
			double angle = i * Math.PI / 3 + player.m_217043_().m_188500_() * 0.4;
			Vec3 end = at.m_82520_(Math.cos(angle) * 3.6, 0.3, Math.sin(angle) * 3.6);
			DivineLightEntity.bolt(level, at.m_82520_(0, 0.4, 0), end, 0xFF1E2E, 0.2F, 10);
		}
		if (first && charge >= 4) {
			level.m_8767_(ParticleTypes.f_123756_, at.f_82479_, at.f_82480_ + 0.3, at.f_82481_, 24, 0.9, 0.3, 0.9, 0);
			level.m_8767_(EMBER, at.f_82479_, at.f_82480_ + 0.5, at.f_82481_, 50, 1.2, 0.6, 1.2, 0);
			level.m_8767_(ParticleTypes.f_123744_, at.f_82479_, at.f_82480_ + 0.3, at.f_82481_, 20, 1, 0.3, 1, 0.12);
			level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_12089_,
					SoundSource.PLAYERS, 1.2F, 1.2F);
		}
		bathSplash(level, dome, at, radius);
		level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11913_,
			SoundSource.PLAYERS, 0.9F + 0.15F * charge, 0.8F);
		level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11668_, SoundSource.PLAYERS, 0.6F, 0.5F);
	}

	/** a freshly smashed ground keeps showing what the monkey stands in */
	private static void bathSplash(ServerLevel level, Dome dome, Vec3 at, double radius) {
		// Fire is tested first; the baths are kept exclusive anyway, so at most one kind is shown.
		if (dome.fireLeft > 0) level.m_8767_(ParticleTypes.f_123744_, at.f_82479_, at.f_82480_ + 0.3,
			at.f_82481_, 30, radius * 0.4, 0.2, radius * 0.4, 0.04);
		else if (dome.iceLeft > 0) level.m_8767_(ParticleTypes.f_175821_, at.f_82479_, at.f_82480_ + 0.3,
			at.f_82481_, 30, radius * 0.4, 0.2, radius * 0.4, 0.04);
	}

	/** restores a share of the form's maximum health */
	private static void healForm(ServerPlayer player, float share) {
		// Adds share times the form's maximum health, then saves and syncs so the client sees the
		// new value; a share of 0 does nothing.
		FormState state = FormState.get(player);
		if (state != null && share > 0) {
			state.setHealth(state.health() + state.maxHealth() * share);
			state.save(player);
			SpellSync.send(player);
		}
	}

	/**
	 * Starts a roll forward, back or sideways unless the current move forbids it, and grants 7
	 * untouchable ticks.
	 */
	@Override public void dodge(ServerPlayer player, FormRuntime run, float forward, float left) {
		// A dodge can't interrupt a leap, landing, cast, unveil or revive, the first 6 entrance
		// ticks, a switch before its hit, or the first 9 ticks of a dodge.
		if (run.move == LEAP || run.move == LAND || run.move == CAST || run.move == UNVEIL
				|| run.move == REVIVE
				|| (run.move == ENTRANCE && run.tick < ENTRANCE_CANCEL)
				|| (run.move == SWITCH && run.tick < SWITCH_HIT)
				|| (run.move == DODGE && run.tick < 9)) return;
		int way;
		// No input rolls back. Otherwise the larger axis wins. Example: forward 0.3, left 0.8
		// gives the side roll; forward -1 gives the back roll.
		if (Math.abs(forward) < 0.1F && Math.abs(left) < 0.1F) way = 1;
		else if (Math.abs(forward) >= Math.abs(left)) way = forward > 0 ? 0 : 1;
		else way = 2;
		Vec3 ahead = flatLook(player);
		// The aim turned a quarter turn: an aim of (0, 0, 1) gives (1, 0, 0).
		Vec3 toLeft = new Vec3(ahead.f_82481_, 0, -ahead.f_82479_);
		Vec3 dir = ahead.m_82490_(forward).m_82549_(toLeft.m_82490_(left));
		// With no input the roll goes straight back, opposite the aim.
		dir = dir.m_82556_() < 1e-4 ? ahead.m_82490_(-1) : dir.m_82541_();
		ServerLevel level = player.m_284548_();
		long now = level.m_46467_();
		run.startMove(DODGE);
		run.dodgedAt = now;
		run.dodgeWay = way;
		run.aim = ahead;
		// Stored as an absolute tick, so it ends on its own even if the dodge is cancelled.
		run.untouchableUntil = now + 7; // untouchable for the first 7 ticks
		FormLogic.spendMight(player, DODGE_COST);

		// a low ground roll
		push(player, dir.m_82490_(0.95).m_82520_(0, 0.08, 0));
		// way 0 plays A_DODGE, 1 A_DODGE_BACK, 2 A_DODGE_SIDE.
		FormLogic.show(player, way == 1 ? A_DODGE_BACK : way == 2 ? A_DODGE_SIDE : A_DODGE,
			0, 8, Float.NaN);
		level.m_8767_(ParticleTypes.f_123796_, player.m_20185_(), player.m_20186_() + 0.2,
				player.m_20189_(), 10, 0.5, 0.1, 0.5, 0.03);
		level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
				SoundEvents.f_12010_, SoundSource.PLAYERS, 1.2F, 0.7F);
	}

	/**
	 * Casts the Mysticism page and reports the input as handled even when cast refuses.
	 */
	@Override public boolean spell(ServerPlayer player, FormRuntime run) {
		cast(player, SpellCategory.MYSTICISM);
		return true;
	}

	/**
	 * Casts the Mind bound to the spell page of the given category; transformation
	 * pages are left to the usual handling.
	 */
	public static boolean monkeyMind(ServerPlayer player, FormState state,
			SpellCategory category) {
		// Outside this form, and for transformation pages, returns false so the caller handles the
		// page as usual.
		if (state.form().spell() != GameSpells.AZURE_DOME) return false;
		if (category == SpellCategory.TRANSFORMATION) return false;
		cast(player, category);
		return true;
	}

	/**
	 * Moves a Mind may interrupt: free, charging, any dodge tick, or a punch or switch after its
	 * hit tick.
	 */
	private static boolean castable(FormRuntime run) {
		return free(run) || run.move == CHARGE || run.move == DODGE
				|| (run.move == PUNCH && run.tick >= PUNCHES[run.step].hit())
				|| (run.move == SWITCH && run.tick >= SWITCH_HIT);
	}

	/**
	 * Checks run in order: empty page, not learned, no Mind, Strand, busy, cooldown, mist already
	 * up, clone out, too little focus. Nothing is spent unless every check passes.
	 */
	static void cast(ServerPlayer player, SpellCategory category) {
		FormRuntime run = FormLogic.run(player);
		GameSpells spell = SpellData.equipped(player, category);
		if (spell == null) {
			tell(player, Component.m_237110_("message.wukong.azure_dome.empty",
					category.displayName()));
			return;
		}
		if (!SpellUnlocks.has(player, spell)) {
			tell(player, Component.m_237110_("message.wukong.spells.not_learned",
					spell.displayName(), spell.unlockHint()));
			return;
		}
		Mind mind = Mind.of(spell);
		if (mind == null || mind == Mind.NONE) { // this spell has no Mind in the form
			tell(player, Component.m_237110_("message.wukong.azure_dome.none",
					spell.displayName()));
			return;
		}
		// The Strand is never cast; it works through revives.
		if (mind == Mind.STRAND) { // the strand only reports whether it is ready
			tell(player, Component.m_237115_(
				LifeSavingStrand.ready(player)
				? "message.wukong.azure_dome.strand_ready"
				: "message.wukong.azure_dome.strand_growing"));
			return;
		}
		Dome dome = dome(player);
		// Queueing replaces any earlier pending category and restarts the 40-tick window. Busy is
		// checked before the cooldown, so a queued Mind still on cooldown reports it when retried.
		if (!castable(run)) { // busy: hold the Mind for a moment
			dome.pendingMind = category;
			dome.pendingLeft = MIND_QUEUE;
			return;
		}
		// STRAND and NONE have returned already, so only the five castable Minds reach here.
		int ready = switch (mind) {
			case ICE_BATH -> dome.iceWait;
			case FIRE_BATH -> dome.fireWait;
			case ROCK_SOLID -> dome.rockWait;
			case CLOUD_STEP -> dome.mistWait;
			case PLUCK -> dome.pluckWait;
			default -> 0;
		};
		if (ready > 0) {
			// Seconds rounded up: 21 ticks shows 2, 20 shows 1.
			tell(player, Component.m_237110_("message.wukong.spells.cooldown",
					mind.displayName(), (ready + 19) / 20));
			return;
		}
		// already misted
		if (mind == Mind.CLOUD_STEP && dome.mistLeft > 0) return;
		// cloneOf clears a dead clone's id, so a clone that has died does not block a new Pluck.
		if (mind == Mind.PLUCK && cloneOf(player, dome) != null) {
			tell(player, Component.m_237115_("message.wukong.azure_dome.clone_out"));
			return;
		}
		// Example: Pluck needs 3 segments, which means at least 330 focus.
		if (segments(focusOf(player)) < mind.segments) {
			tell(player, Component.m_237110_("message.wukong.azure_dome.focus",
					mind.displayName(), mind.segments));
			return;
		}
		spendSegments(player, mind.segments);
		FormLogic.spendMight(player, SPELL_COST);
		// Starting the cast from a charge drops the charge without a leap.
		run.startMove(CAST);
		run.aim = flatLook(player);
		dome.casting = mind;
		dome.pendingMind = null;
		// The animation length is two ticks shorter than the cast.
		FormLogic.show(player, mind.action, 0, mind.length - 2, Float.NaN);
		player.m_5661_(Component.m_237110_(
			"message.wukong.azure_dome.cast", mind.displayName()).m_130940_(ChatFormatting.GOLD), true);
	}

	/**
	 * Applies the Mind on its landing tick and ends the cast at its length.
	 */
	private void tickCast(ServerPlayer player, FormRuntime run) {
		stop(player);
		Dome dome = dome(player);
		Mind mind = dome.casting;
		// No Mind to cast (for instance after entrance replaced the Dome) just ends the move.
		if (mind == null) {
			finish(player, run);
			return;
		}
		// The effect lands once, on tick mind.at. Example: Fire Bath lands on tick 10 of 24.
		if (run.tick == mind.at) apply(player, dome, mind);
		if (run.tick >= mind.length) {
			dome.casting = null;
			finish(player, run);
		}
	}

	/**
	 * Starts the Mind's effect and its cooldown, then refreshes the look flags.
	 */
	static void apply(ServerPlayer player, Dome dome, Mind mind) {
		ServerLevel level = player.m_284548_();
		Vec3 chest = player.m_20182_().m_82520_(0, CHEST, 0);
		switch (mind) {
			case ICE_BATH -> {
				bath(player, dome, false);
				dome.iceWait = MIND_COOLDOWN;
			}
			case FIRE_BATH -> {
				bath(player, dome, true);
				dome.fireWait = MIND_COOLDOWN;
			}
			case ROCK_SOLID -> {
				// Rock Solid lasts as long as a bath; deflects reads rockLeft.
				dome.rockLeft = BATH_TICKS;
				dome.rockWait = MIND_COOLDOWN;
				level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_11669_,
					SoundSource.PLAYERS, 1, 0.6F);
				level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
					SoundEvents.f_12447_, SoundSource.PLAYERS, 1.4F, 0.5F);
			}
			case CLOUD_STEP -> {
				// a mist hides the monkey and a decoy draws its foes away
				dome.mistLeft = MIST_TICKS;
				dome.mistWait = MIST_COOLDOWN;
				AzureDomeCloneEntity decoy = AzureDomeCloneEntity.decoy(player, player.m_20182_(), MIST_TICKS);
				// A failed summon leaves no decoy id.
				dome.decoy = decoy == null ? null : decoy.m_20148_();
				// Mobs within 32 blocks whose m_5448_ is this player are handed the decoy through
				// m_6710_.
				for (Mob monster : level.m_6443_(Mob.class,
						player.m_20191_().m_82400_(32),
						m -> m.m_5448_() == player)) monster.m_6710_(decoy);
				level.m_8767_(ParticleTypes.f_123796_, player.m_20185_(), player.m_20227_(0.8),
						player.m_20189_(), 60, 0.6, 1, 0.6, 0.04);
				level.m_8767_(ParticleTypes.f_123759_, player.m_20185_(), player.m_20186_() + 0.3,
						player.m_20189_(), 30, 0.8, 0.2, 0.8, 0.05);
				level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
					SoundEvents.f_12052_, SoundSource.PLAYERS, 1.2F, 0.7F);
			}
			case PLUCK -> {
				// The cooldown starts even if the clone cannot be summoned.
				dome.pluckWait = PLUCK_COOLDOWN;
				// A point 1.6 blocks to the side of the facing, from the yaw turned by 90 degrees.
				Vec3 side = Vec3.m_82498_(0, player.m_146908_() - 90);
				Vec3 at = player.m_20182_().m_82549_(side.m_82490_(1.6));
				AzureDomeCloneEntity clone = AzureDomeCloneEntity.summon(player, at);
				// Only the new clone's id is kept; cast refused Pluck while a living clone was
				// out.
				if (clone != null) {
					dome.clone = clone.m_20148_();
					// the clone shares whichever bath is up
					if (dome.iceLeft > 0 || dome.fireLeft > 0) clone.takeUpIceBath();
				}
				// the hair is blown from the monkey's mouth
				Vec3 mouth = player.m_20182_().m_82549_(flatLook(player).m_82490_(0.7))
					.m_82520_(0, 1.7, 0);
				level.m_8767_(GOLD, mouth.f_82479_, mouth.f_82480_, mouth.f_82481_, 30, 0.3, 0.2, 0.3, 0);
				level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
					SoundEvents.f_11893_, SoundSource.PLAYERS, 0.6F, 1.6F);
				level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
					SoundEvents.f_12052_, SoundSource.PLAYERS, 1, 1);
			}
			default -> {}
		}
		sendLook(player, dome);
	}

	/** Starts an ice or fire bath; the two never overlap. */
	static void bath(ServerPlayer player, Dome dome, boolean fire) {
		ServerLevel level = player.m_284548_();
		Vec3 chest = player.m_20182_().m_82520_(0, CHEST, 0);
		// Either bath refills to BATH_TICKS and clears the other; the clone is told to join either
		// way.
		if (fire) {
			dome.fireLeft = BATH_TICKS;
			dome.iceLeft = 0; // two baths do not settle over one another
			level.m_8767_(ParticleTypes.f_123744_, chest.f_82479_, chest.f_82480_, chest.f_82481_, 60, 0.6, 0.9, 0.6, 0.06);
			DivineLightEntity.burst(level, chest, new Vec3(0, 1, 0), 2.2, 0xFF6A1E, 0.16F, 10);
			level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
				SoundEvents.f_11705_, SoundSource.PLAYERS, 1.4F, 0.5F);
			level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_11874_,
					SoundSource.PLAYERS, 1.2F, 0.6F);
		} else {
			dome.iceLeft = BATH_TICKS;
			dome.fireLeft = 0;
			level.m_8767_(ParticleTypes.f_175821_, chest.f_82479_, chest.f_82480_, chest.f_82481_, 50, 0.6, 0.9, 0.6, 0.05);
			level.m_8767_(ICE_DUST, chest.f_82479_, chest.f_82480_, chest.f_82481_, 30, 0.5, 0.8, 0.5, 0);
			DivineLightEntity.burst(level, chest, new Vec3(0, 1, 0), 2.2, 0xBFE8FF, 0.14F, 10);
			level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
				SoundEvents.f_11986_, SoundSource.PLAYERS, 1.4F, 0.6F);
			level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_144205_,
					SoundSource.PLAYERS, 1, 0.7F);
		}
		// a clone joins the bath
		AzureDomeCloneEntity clone = cloneOf(player, dome);
		if (clone != null) clone.takeUpIceBath();
	}

	/**
	 * Fire or freezing refills the matching bath instead of hurting the monkey. The
	 * full show plays only when the bath was not already up.
	 */
	static void absorb(ServerPlayer player, boolean fire) {
		// Refills the bath and plays the inward puff, throttled to once per 20 ticks while that
		// bath was already up.
		Dome dome = dome(player);
		ServerLevel level = player.m_284548_();
		long now = level.m_46467_();
		// Taken before the refill, so it tells whether this bath was already running.
		boolean was = fire ? dome.fireLeft > 0 : dome.iceLeft > 0;
		if (fire) {
			dome.fireLeft = BATH_TICKS;
			dome.iceLeft = 0;
		} else {
			dome.iceLeft = BATH_TICKS;
			dome.fireLeft = 0;
		}
		// while the bath is up, repeated absorbs within a second only refresh it
		if (was && now - dome.lastAbsorb < 20) return;
		// Example: fire bath up, absorb at tick 100 puffs; again at 110 only refreshes; at 125
		// puffs again.
		dome.lastAbsorb = now;
		Vec3 chest = player.m_20182_().m_82520_(0, CHEST, 0);
		ParticleOptions puff = fire
			? ParticleTypes.f_123744_ : ParticleTypes.f_175821_;
		// the puff runs inward over the chest and folds into the body
		for (int i = 0; i < 28; i++) {
			// Random direction around the chest, with pitch from -0.18 pi to 0.42 pi, leaning
			// upward.
			double yaw = player.m_217043_().m_188500_() * Math.PI * 2;
			double pitch = (player.m_217043_().m_188500_() - 0.3) * Math.PI * 0.6;
			Vec3 out = new Vec3(Math.cos(yaw) * Math.cos(pitch), Math.sin(pitch),
				Math.sin(yaw) * Math.cos(pitch)).m_82490_(1.8);
			Vec3 from = chest.m_82549_(out);
			Vec3 in = out.m_82490_(-0.09);
			// Count 0 with the inward vector sends a single particle per pass toward the chest.
			level.m_8767_(puff, from.f_82479_, from.f_82480_, from.f_82481_, 0, in.f_82479_, in.f_82480_, in.f_82481_, 1.0);
		}
		// The burst, sound, message and clone sync only play when the bath was not already up.
		if (!was) {
			DivineLightEntity.burst(level, chest, new Vec3(0, 1, 0), 1.8,
				fire ? 0xFF6A1E : 0xBFE8FF, 0.12F, 10);
			level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
				fire ? SoundEvents.f_11874_ : SoundEvents.f_11986_,
				SoundSource.PLAYERS, 1.2F, 0.6F);
			player.m_5661_(Component.m_237115_(
				fire ? "message.wukong.azure_dome.absorb_fire"
				     : "message.wukong.azure_dome.absorb_frost")
				.m_130940_(fire ? ChatFormatting.GOLD : ChatFormatting.AQUA), true);
			FormRuntime latest = FormLogic.run(player);
			// The absorb pose is shown only when no move is running.
			if (latest.move == A_IDLE) {
				FormLogic.show(player, A_ABSORB, 0, 0, Float.NaN);
			}
			AzureDomeCloneEntity clone = cloneOf(player, dome);
			if (clone != null) clone.takeUpIceBath();
		}
		sendLook(player, dome);
	}

	/** Freezing the form refused is taken up as an ice bath. */
	public static void frostRefused(ServerPlayer player) {
		// Only takes effect while the player is in this form.
		if (is(player)) absorb(player, false);
	}

	/** @return true while Rock Solid turns the blow aside */
	static boolean deflects(ServerPlayer player, @Nullable Entity attacker) {
		// Returns true while Rock Solid is up, for every blow; the knockback and effects play at
		// most once per 6 ticks.
		Dome dome = DOMES.get(player);
		ServerLevel level = player.m_284548_();
		long now = level.m_46467_();
		if (dome != null && dome.rockLeft > 0) {
			// The throttle only limits the show; the blow is still turned aside inside the window.
			if (now - dome.lastDeflect >= 6) {
				dome.lastDeflect = now;
				Vec3 chest = player.m_20182_().m_82520_(0, CHEST, 0);
				// a nearby living attacker is knocked back and slowed
				if (attacker instanceof LivingEntity foe
						&& foe != player && foe.m_20280_(player) < 64) {
					// Knocks the attacker straight away on the ground plane when it is within 8
					// blocks (64 squared); one standing exactly on the player is only slowed.
					Vec3 away = foe.m_20182_().m_82546_(player.m_20182_())
						.m_82542_(1, 0, 1);
					if (away.m_82556_() > 1e-4) {
						away = away.m_82541_();
						foe.m_147240_(1, -away.f_82479_, -away.f_82481_);
						foe.f_19864_ = true;
					}
					foe.m_147207_(new MobEffectInstance(MobEffects.f_19597_, 40, 2), player);
					// Moves the flash 0.6 blocks toward the attacker.
					chest = player.m_20182_().m_82549_(away.m_82490_(0.6)).m_82520_(0, CHEST, 0);
				}
				DivineLightEntity.burst(level, chest, new Vec3(0, 1, 0), 1.2,
					0xFFC23D, 0.12F, 8);
				level.m_8767_(ParticleTypes.f_175830_, chest.f_82479_, chest.f_82480_,
					chest.f_82481_, 16, 0.3, 0.3, 0.3, 0.2);
				level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
					SoundEvents.f_11669_, SoundSource.PLAYERS, 0.9F, 1.4F);
				FormRuntime run = FormLogic.run(player);
				// The deflect pose is shown only when no move is running.
				if (run.move == A_IDLE) FormLogic.show(player, A_DEFLECT, 0, 0, Float.NaN);
			}
			return true; // the blow is turned aside
		}
		return false;
	}

	private void startUnveil(ServerPlayer player, FormRuntime run) {
		run.startMove(UNVEIL);
		run.aim = flatLook(player);
		// The unveil costs the same might as a light blow.
		FormLogic.spendMight(player, LIGHT_COST);
		FormLogic.show(player, A_UNVEIL, 0, 16, Float.NaN);
	}

	/**
	 * Steps toward the foe during the wind-up, then on UNVEIL_HIT ends the mist and strikes a wide
	 * arc.
	 */
	private void tickUnveil(ServerPlayer player, FormRuntime run) {
		ServerLevel level = player.m_284548_();
		// step in toward the foe during the wind-up
		if (run.tick >= 2 && run.tick < 8
				&& player.m_20182_().m_82554_(foeAhead(player, run.aim, 2, 9)) > 2.1) {
			// From tick 2 to 7, pushed 0.3 per tick while the target point is more than 2.1 blocks
			// away; otherwise held still.
			push(player, run.aim.m_82490_(0.3).m_82520_(0, player.m_20184_().f_82480_, 0));
		} else stop(player);
		if (run.tick == UNVEIL_HIT) {
			Dome dome = dome(player);
			// The mist ends before the strike, so the decoy crumbles as the blow lands.
			endMist(player, dome);
			run.struck.clear();
			float strength = 5.88F;
			// Reach 3.2 blocks over 70 degrees either side, bane 2.
			hitArc(player, run, run.aim, 3.2, 70, strength, BANE_LIGHT * 2);
			Vec3 fist = player.m_20182_().m_82549_(run.aim.m_82490_(1.7)).m_82520_(0, 0.5, 0);
			level.m_8767_(ParticleTypes.f_123796_, player.m_20185_(), player.m_20227_(0.8),
				player.m_20189_(), 40, 0.6, 1, 0.6, 0.06);
			level.m_8767_(ParticleTypes.f_123797_, fist.f_82479_, fist.f_82480_, fist.f_82481_, 24, 0.4, 0.4, 0.4, 0.3);
			groundBurst(level, fist, 30);
			level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
				SoundEvents.f_12313_, SoundSource.PLAYERS, 1.2F, 0.6F);
			level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
				SoundEvents.f_11913_, SoundSource.PLAYERS, 0.6F, 1.2F);
			sendLook(player, dome);
		}
		if (run.tick >= UNVEIL_LENGTH) finish(player, run);
	}

	/**
	 * Ends the mist and crumbles the decoy if it still lives.
	 */
	private static void endMist(ServerPlayer player, Dome dome) {
		dome.mistLeft = 0;
		AzureDomeCloneEntity decoy = decoyOf(player, dome);
		if (decoy != null) decoy.crumble();
		dome.decoy = null;
	}

	/**
	 * A ready Life-Saving Strand revives the form at a fifth of its health, refills its
	 * focus and pushes nearby foes away.
	 */
	public static boolean revives(ServerPlayer player) {
		// Returns false, leaving the death to its usual handling, unless the form is Azure Dome
		// and the Strand is ready.
		FormState state = FormState.get(player);
		if (state == null || state.form().spell() != GameSpells.AZURE_DOME
				|| !LifeSavingStrand.ready(player)) return false;
		ServerLevel level = player.m_284548_();
		long now = level.m_46467_();
		// Health is set to 20% of the maximum regardless of what it was; focus refills to full.
		state.setHealth(state.maxHealth() * REVIVE_HEALTH);
		state.setFocus(state.form().focusMax());
		state.save(player);
		GameForm form = state.form();
		// Might is raised to at least 20% of its maximum and never lowered.
		SpellData.setMight(player, form, Math.max(SpellData.might(player, form),
				form.mightMax() * REVIVE_HEALTH));
		// Puts the Strand on its cooldown, so a second death soon after is not revived.
		SpellData.setReadyAt(player, GameSpells.LIFE_SAVING_STRAND,
				now + GameSpells.LIFE_SAVING_STRAND.cooldownTicks());
		FormRuntime run = FormLogic.run(player);
		run.startMove(REVIVE);
		// Untouchable for as long as the revive move runs.
		run.untouchableUntil = now + REVIVE_TICKS;
		FormLogic.show(player, A_REVIVE, 0, REVIVE_TICKS, Float.NaN);
		Vec3 chest = player.m_20182_().m_82520_(0, CHEST, 0);
		level.m_8767_(GOLD, chest.f_82479_, chest.f_82480_, chest.f_82481_, 70, 0.7, 0.9, 0.7, 0);
		level.m_8767_(ParticleTypes.f_123810_, chest.f_82479_, chest.f_82480_, chest.f_82481_, 24, 0.5, 0.7, 0.5, 0.08);
		DivineLightEntity.ring(level, player.m_20182_().m_82520_(0, 0.15, 0), new Vec3(0, 1, 0),
			SpellConfig.STRAND_PUSH_RADIUS.get(), 0xFFC23D, 0.25F, 14);
		DivineLightEntity.burst(level, chest, new Vec3(0, 1, 0), 2.2, 0xFFC23D, 0.14F, 12);
		level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
			SoundEvents.f_12513_, SoundSource.PLAYERS, 0.8F, 1.1F);
		double radius = SpellConfig.STRAND_PUSH_RADIUS.get();
		// The box finds candidates; the squared distance check trims them to a circle of the
		// configured radius.
		for (LivingEntity foe : level.m_6443_(LivingEntity.class,
				player.m_20191_().m_82400_(radius),
				e -> FormHits.foe(player, e) && e.m_20280_(player) < radius * radius)) {
			Vec3 away = foe.m_20182_().m_82546_(player.m_20182_()).m_82542_(1, 0, 1);
			// A foe standing exactly on the player is pushed along x instead.
			if (away.m_82556_() < 1e-4) away = new Vec3(1, 0, 0); else away = away.m_82541_();
			foe.m_147240_(1.6, -away.f_82479_, -away.f_82481_); foe.f_19864_ = true;
		}
		player.m_5661_(Component.m_237115_("message.wukong.azure_dome.revived")
				.m_130940_(ChatFormatting.GOLD), false);
		SpellSync.send(player);
		return true;
	}

	/**
	 * Runs the active move's tick method, then passives for every move, idle included.
	 */
	@Override public void tick(ServerPlayer player, FormRuntime run) {
		switch (run.move) {
			case PUNCH -> tickPunch(player, run);
			case CHARGE -> tickCharge(player, run);
			case LEAP -> tickLeap(player, run);
			case LAND -> tickLand(player, run);
			case DODGE -> {
				// A queued heavy wins over a queued light, and both wait for tick 7, when the
				// dodge counts as free.
				if (run.tick >= DODGE_LENGTH) finish(player, run);
				else if (run.tick >= DODGE_LENGTH - 5 && run.heavyQueued) {
					run.heavyQueued = false;
					startCharge(player, run);
				} else if (run.lightQueued && run.tick >= DODGE_LENGTH - 5) {
					run.lightQueued = false;
					startPunch(player, run, 0);
				}
			}
			case CAST -> tickCast(player, run);
			case ENTRANCE -> {
				stop(player);
				if (run.tick == 8) {
					player.m_284548_().m_6263_(null, player.m_20185_(), player.m_20186_(),
						player.m_20189_(), SoundEvents.f_12363_, SoundSource.PLAYERS,
							1.2F, 0.7F);
				}
				if (run.tick >= ENTRANCE_TICKS) {
					// input queued during the entrance carries on once it ends
					boolean light = run.lightQueued, heavy = run.heavyQueued;
					finish(player, run);
					if (heavy) startCharge(player, run);
					else if (light) startPunch(player, run, 0);
				}
			}
			case REVIVE -> {
				stop(player);
				if (run.tick >= REVIVE_TICKS) finish(player, run);
			}
			case UNVEIL -> tickUnveil(player, run);
			case SWITCH -> tickSwitch(player, run);
			default -> {}
		}
		passives(player, dome(player));
	}

	/**
	 * Counts every timer down by one, stopping at 0, feeds fire and freezing into baths, retries a
	 * queued Mind and syncs the look.
	 */
	private static void passives(ServerPlayer player, Dome dome) {
		dome.iceLeft = Math.max(0, dome.iceLeft - 1);
		dome.fireLeft = Math.max(0, dome.fireLeft - 1);
		dome.rockLeft = Math.max(0, dome.rockLeft - 1);
		// Mist ends exactly on the tick it reaches 0, crumbling the decoy.
		if (dome.mistLeft > 0 && --dome.mistLeft == 0) endMist(player, dome);
		dome.iceWait = Math.max(0, dome.iceWait - 1);
		dome.fireWait = Math.max(0, dome.fireWait - 1);
		dome.rockWait = Math.max(0, dome.rockWait - 1);
		dome.mistWait = Math.max(0, dome.mistWait - 1);
		dome.pluckWait = Math.max(0, dome.pluckWait - 1);
		dome.comboLeft = Math.max(0, dome.comboLeft - 1);
		// burning outside lava and freezing feed the baths instead of hurting
		if (player.m_6060_() && !player.m_20077_()) {
			player.m_20095_(); // the bath drinks the flame instead of burning it
			absorb(player, true);
		}
		if (player.m_146888_() > 0) {
			player.m_146917_(0);
			absorb(player, false);
		}
		// This effect is also cleared on entrance, so it can't stay on the form.
		if (player.m_21023_(MobEffects.f_19614_)) player.m_21195_(MobEffects.f_19614_);
		if (dome.pendingMind != null) {
			FormRuntime run = FormLogic.run(player);
			// The counter drops before the castable test, so a queued Mind gets 39 retries.
			// Example: queued during a switch at tick 2, it casts at tick 8 when the switch
			// becomes castable.
			if (--dome.pendingLeft <= 0) dome.pendingMind = null;
			else if (castable(run)) {
				SpellCategory category = dome.pendingMind;
				dome.pendingMind = null;
				cast(player, category);
			}
		}
		// Mist particles every fourth value of f_19797_.
		if (player.f_19797_ % 4 == 0 && dome.mistLeft > 0) player.m_284548_().m_8767_(
			ParticleTypes.f_123796_, player.m_20185_(), player.m_20227_(0.4), player.m_20189_(), 2,
			0.5, 0.7, 0.5, 0.01);

		// Called every tick, but sendLook only sends when the flags differ from the last ones
		// sent.
		sendLook(player, dome);
	}

	/**
	 * Compares with dome.sent so a sync goes out only when a flag changes.
	 */
	static void sendLook(ServerPlayer player, Dome dome) {
		int flags = lookFlags(player);
		if (flags != dome.sent) {
			dome.sent = flags;
			SpellSync.look(player, -1, 0, 0, Float.NaN);
		}
	}

	public static int lookFlags(ServerPlayer player) {
		FormState state = FormState.get(player);
		Dome dome = DOMES.get(player);
		// Flags are 0 outside this form or before a Dome exists.
		if (state == null || state.form().spell() != GameSpells.AZURE_DOME || dome == null) return 0;
		int flags = 0;
		if (dome.iceLeft > 0) flags |= ICE;
		if (dome.fireLeft > 0) flags |= FIRE;
		if (dome.rockLeft > 0) flags |= ROCK;
		if (dome.mistLeft > 0) flags |= MIST;
		FormRuntime run = FormLogic.run(player);
		// While charging it shows the level a release would reach now, capped at 4. During the
		// leap and landing it shows the locked level; at other times 0.
		int level = run.move == CHARGE ? Math.min(SEGMENTS, segments(state.focus()))
				: run.move == LEAP || run.move == LAND ? dome.level : 0;
		flags |= level << LEVEL_SHIFT;
		if (cloneOf(player, dome) != null) flags |= CLONE;
		if (dome.iceWait > 0) flags |= ICE_WAIT;
		if (dome.fireWait > 0) flags |= FIRE_WAIT;
		if (dome.rockWait > 0) flags |= ROCK_WAIT;
		if (dome.mistWait > 0) flags |= MIST_WAIT;
		if (dome.pluckWait > 0) flags |= PLUCK_WAIT;
		return flags;
	}

	/**
	 * Looks the clone up by id in the player's level; a missing or dead clone clears the id.
	 */
	@Nullable static AzureDomeCloneEntity cloneOf(ServerPlayer player, Dome dome) {
		if (dome.clone == null) return null;
		Entity entity = player.m_284548_().m_8791_(dome.clone);
		if (entity instanceof AzureDomeCloneEntity clone && clone.m_6084_()) return clone;
		dome.clone = null; // the clone is gone
		return null;
	}

	@Nullable static AzureDomeCloneEntity decoyOf(ServerPlayer player, Dome dome) {
		if (dome.decoy == null) return null;
		Entity entity = player.m_284548_().m_8791_(dome.decoy);
		if (entity instanceof AzureDomeCloneEntity decoy && decoy.m_6084_()) return decoy;
		dome.decoy = null; // the decoy is gone
		return null;
	}

	/**
	 * The queries below use DOMES.get, so asking about a player without a Dome gives false, 0 or
	 * null.
	 */
	public static boolean iceBath(Player player) {
		Dome dome = DOMES.get(player);
		return dome != null && dome.iceLeft > 0;
	}

	public static boolean fireBath(Player player) {
		Dome dome = DOMES.get(player);
		return dome != null && dome.fireLeft > 0;
	}

	public static boolean rockSolid(Player player) {
		Dome dome = DOMES.get(player);
		return dome != null && dome.rockLeft > 0;
	}

	public static boolean mist(Player player) {
		Dome dome = DOMES.get(player);
		return dome != null && dome.mistLeft > 0;
	}

	public static int mistLeft(Player player) {
		Dome dome = DOMES.get(player);
		return dome == null ? 0 : dome.mistLeft;
	}

	@Nullable public static AzureDomeCloneEntity clone(ServerPlayer player) {
		Dome dome = DOMES.get(player);
		return dome == null ? null : cloneOf(player, dome);
	}

	@Nullable public static AzureDomeCloneEntity decoy(ServerPlayer player) {
		Dome dome = DOMES.get(player);
		return dome == null ? null : decoyOf(player, dome);
	}

	/** Whether a Mind is waiting to be cast. */
	public static boolean mindQueued(Player player) {
		Dome dome = DOMES.get(player);
		return dome != null && dome.pendingMind != null;
	}

	/** Ends the baths, Rock Solid and the mist, but keeps the Mind cooldowns. */
	public static void endAll(ServerPlayer player) {
		Dome dome = DOMES.get(player);
		if (dome == null) return;
		dome.iceLeft = 0;
		dome.fireLeft = 0;
		dome.rockLeft = 0;
		// Also crumbles the decoy, since it goes with the mist.
		endMist(player, dome);
	}

	/** Clears every Mind cooldown. */
	public static void readyAll(Player player) {
		Dome dome = DOMES.get(player);
		if (dome == null) return;
		dome.iceWait = 0;
		dome.fireWait = 0;
		dome.rockWait = 0;
		dome.mistWait = 0;
		dome.pluckWait = 0;
	}

	// === combat ==================================================================

	/** strikes every foe in an arc ahead of the monkey */
	static int hitArc(ServerPlayer player, FormRuntime run, Vec3 facing,
			double reach, double halfAngle, float strength, float bane) {
		// Strikes foes within reach of the feet and within halfAngle of facing; returns how many
		// new hits did damage.
		Vec3 center = player.m_20182_();
		Vec3 flat = new Vec3(facing.f_82479_, 0, facing.f_82481_);
		// A facing with no horizontal part falls back to +z.
		flat = flat.m_82556_() < 1e-6 ? new Vec3(0, 0, 1) : flat.m_82541_();
		double cos = Math.cos(Math.toRadians(halfAngle));
		int count = 0;
		// Candidates come from the box widened by reach + 1 sideways and 2 up and down; the tests
		// below trim it.
		AABB box = player.m_20191_().m_82377_(reach + 1, 2, reach + 1);
		for (LivingEntity victim : player.m_9236_().m_6443_(LivingEntity.class, box,
				e -> FormHits.foe(player, e))) {
			Vec3 to = victim.m_20182_().m_82546_(center);
			Vec3 flatTo = new Vec3(to.f_82479_, 0, to.f_82481_);
			// Reach is measured to the foe's near edge, taking half its width off the horizontal
			// distance.
			double distance = flatTo.m_82553_() - victim.m_20205_() * 0.5;
			// a blow does not reach a foe far above or below the monkey
			if (distance > reach || to.f_82480_ > 3 || to.f_82480_ < -2.5) continue;
			// The angle test is skipped for half angles of 180 or more and for foes within 0.5
			// blocks (0.25 squared). Example: half angle 60 has cos 0.5, so a foe 70 degrees off
			// (dot 0.34) is skipped.
			if (halfAngle < 180 && flatTo.m_82556_() > 0.25
					&& flatTo.m_82541_().m_82526_(flat) < cos) continue;
			if (strike(player, run, victim, strength, bane)) count++;
		}
		return count;
	}

	/** strikes every foe within a radius of a point */
	static int hitAround(ServerPlayer player, FormRuntime run, Vec3 center,
			double radius, float strength, float bane) {
		// Strikes foes whose near edge is within radius of center on the ground plane, and from
		// 2.5 below to 3 above it.
		int count = 0;
		AABB box = new AABB(center, center).m_82377_(radius + 1, 3, radius + 1);
		for (LivingEntity victim : player.m_9236_().m_6443_(LivingEntity.class, box,
				e -> FormHits.foe(player, e))) {
			double dx = victim.m_20185_() - center.f_82479_, dz = victim.m_20189_() - center.f_82481_;
			if (Math.sqrt(dx * dx + dz * dz) - victim.m_20205_() * 0.5 > radius
					|| victim.m_20186_() - center.f_82480_ > 3 || victim.m_20186_() - center.f_82480_ < -2.5) continue;
			if (strike(player, run, victim, strength, bane)) count++;
		}
		return count;
	}

	static boolean strike(ServerPlayer player, FormRuntime run, LivingEntity victim,
			float strength, float bane) {
		// A foe already in run.struck is skipped and not counted; callers clear the set when a new
		// blow begins.
		if (!run.struck.add(victim.m_20148_())) return false;
		victim.f_19802_ = 0;
		// Motion is saved before m_6469_ and put back after, so the push below decides the
		// knockback.
		Vec3 motion = victim.m_20184_();
		if (!victim.m_6469_(player.m_269291_().m_269075_(player),
				FormHits.damage(player, run, strength))) return false;
		victim.m_20256_(motion);
		Vec3 away = victim.m_20182_().m_82546_(player.m_20182_());
		if (away.m_165925_() > 1e-4) {
			away = away.m_82542_(1, 0, 1).m_82541_();
			// Push 0.3 + 0.08 per strength, capped at 1.2. Example: a light blow (1.027) gives
			// about 0.38; a level 4 slam (14.98) gives 1.2.
			victim.m_147240_(Math.min(1.2, 0.3 + strength * 0.08), -away.f_82479_, -away.f_82481_);
		}
		player.m_21335_(victim);
		Dome dome = dome(player);
		ServerLevel level = player.m_284548_();
		// Both bath tests run, but the baths are exclusive, so at most one adds its effect.
		if (dome.fireLeft > 0) {
			FormHits.scorch(player, victim, bane);
			level.m_8767_(ParticleTypes.f_123744_, victim.m_20185_(), victim.m_20227_(0.6),
				victim.m_20189_(), 10, 0.3, 0.4, 0.3, 0.04);
		}
		if (dome.iceLeft > 0) {
			frost(player, victim, bane);
			victim.m_147207_(new MobEffectInstance(MobEffects.f_19597_, 40, 1), player);
			level.m_8767_(ParticleTypes.f_175821_, victim.m_20185_(), victim.m_20227_(0.6),
				victim.m_20189_(), 10, 0.3, 0.4, 0.3, 0.03);
		}
		level.m_8767_(new BlockParticleOption(
			ParticleTypes.f_123794_, Blocks.f_50069_.m_49966_()),
			victim.m_20185_(), victim.m_20227_(0.6), victim.m_20189_(), 8, 0.25, 0.3, 0.25, 0.1);
		level.m_8767_(ParticleTypes.f_123797_, victim.m_20185_(), victim.m_20227_(0.6),
				victim.m_20189_(), 6, 0.25, 0.35, 0.25, 0.2);
		level.m_6263_(null, victim.m_20185_(), victim.m_20186_(), victim.m_20189_(),
				SoundEvents.f_12316_, SoundSource.PLAYERS, 0.9F, 0.55F);
		level.m_6263_(null, victim.m_20185_(), victim.m_20186_(), victim.m_20189_(),
				SoundEvents.f_12446_, SoundSource.PLAYERS, 0.9F, 0.6F);
		return true;
	}

	/** Builds frost on the victim; it fades after five seconds and freezes the victim once full. */
	public static void frost(ServerPlayer player, LivingEntity victim, float amount) {
		// Adds frost and freezes the victim when the total reaches FROST_FULL.
		CompoundTag data = victim.getPersistentData();
		long now = victim.m_9236_().m_46467_();
		// Built frost resets if the last addition was over 100 ticks ago; a missing key reads as
		// 0. Every hit renews the timestamp, so the five seconds count from the latest hit.
		float built = now - data.m_128454_(FROST_AT) > 100
				? 0 : data.m_128457_(FROST);
		built += amount;
		data.m_128356_(FROST_AT, now);
		// Example: four light hits of 1 within the window freeze. Three light hits and a slam of 2
		// make 5, which freezes; the spare 1 is dropped.
		if (built >= FROST_FULL - 0.001F) {
			data.m_128350_(FROST, 0);
			freeze(victim);
		} else {
			data.m_128350_(FROST, built);
		}
	}

	/** freezes the victim solid for three seconds */
	static void freeze(LivingEntity victim) {
		// Freezes for 60 ticks (three seconds); frozen compares the stored end tick with the world
		// time.
		long now = victim.m_9236_().m_46467_();
		victim.getPersistentData().m_128356_(FROZEN_UNTIL, now + 60);
		victim.m_146917_(victim.m_146891_() + 60);
		victim.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 5));
		victim.m_7292_(new MobEffectInstance(MobEffects.f_19599_, 60, 3));
		if (victim.m_9236_() instanceof ServerLevel level) {
			level.m_8767_(new BlockParticleOption(
				ParticleTypes.f_123794_, Blocks.f_50126_.m_49966_()),
				victim.m_20185_(), victim.m_20227_(0.5), victim.m_20189_(), 30, 0.4, 0.6, 0.4, 0.1);
			level.m_8767_(ParticleTypes.f_175821_, victim.m_20185_(), victim.m_20227_(0.5),
				victim.m_20189_(), 30, 0.5, 0.7, 0.5, 0.05);
			level.m_6263_(null, victim.m_20185_(), victim.m_20186_(), victim.m_20189_(),
				SoundEvents.f_11983_, SoundSource.PLAYERS, 1, 0.6F);
		}
	}

	public static float frostOf(LivingEntity victim) {
		return victim.getPersistentData().m_128457_(FROST);
	}

	public static boolean frozen(LivingEntity victim) {
		return victim.getPersistentData().m_128454_(FROZEN_UNTIL) > victim.m_9236_().m_46467_();
	}

	// === focus ===================================================================

	/** how many focus segments are full */
	public static int segments(float focus) {
		int full = 0;
		// No break: ends ascend, so the last one reached wins. The 0.001 slack makes 209.9995
		// count as 2; 99 counts 0, and 330 counts 3.
		for (int i = 0; i < SEGMENT_ENDS.length; i++) if (focus >= SEGMENT_ENDS[i] - 1e-3F) full = i + 1;
		return full;
	}

	public static float segmentEnd(int count) {
		// A count of 0 or less gives 0, and counts above 4 clamp to 480. Example: segmentEnd(2) =
		// 210.
		return count <= 0 ? 0 : SEGMENT_ENDS[Math.min(count, SEGMENT_ENDS.length) - 1];
	}

	/** spends whole segments, dropping focus to the end of the last segment kept */
	static void spendSegments(ServerPlayer player, int count) {
		FormState state = FormState.get(player);
		if (state == null || count <= 0) return;
		int full = segments(state.focus());
		// Example: at 400 focus spending 1, full is 3 and focus drops to segmentEnd(2) = 210 by
		// adding -190. Asking for more segments than are full drops focus to 0.
		float left = segmentEnd(full - count);
		FormLogic.addFocus(player, left - state.focus());
	}

	static float focusOf(ServerPlayer player) {
		FormState state = FormState.get(player);
		return state == null ? 0 : state.focus();
	}

	/** the wave style for the current bath: 2 for fire, 3 for ice, else the given one */
	private static int bathWave(Dome dome, int otherwise) {
		// Every caller here passes 0 as the fallback.
		return dome.fireLeft > 0 ? 2 : dome.iceLeft > 0 ? 3 : otherwise;
	}

	/** the fist shows whichever bath is up */
	private static void fistFx(ServerPlayer player, Dome dome, Vec3 at, boolean heavy) {
		ServerLevel level = player.m_284548_();
		if (dome.fireLeft > 0) level.m_8767_(ParticleTypes.f_123744_, at.f_82479_, at.f_82480_,
			at.f_82481_, heavy ? 20 : 10, 0.25, 0.25, 0.25, 0.05);
		else if (dome.iceLeft > 0) level.m_8767_(ParticleTypes.f_175821_, at.f_82479_, at.f_82480_,
			at.f_82481_, heavy ? 20 : 10, 0.25, 0.25, 0.25, 0.04);
		// Both the light and the heavy fist add this, 2 or 6 particles.
		level.m_8767_(ParticleTypes.f_123759_, at.f_82479_, at.f_82480_, at.f_82481_, heavy ? 6 : 2,
			0.2, 0.2, 0.2, 0.02);
	}

	private static void groundBurst(ServerLevel level, Vec3 at, int count) {
		BlockState ground = level.m_8055_(
			BlockPos.m_274561_(at.f_82479_, at.f_82480_ - 0.5, at.f_82481_));
		// Shows the block half a block below the point, skipped when m_60795_ holds for it; the
		// second spray uses a third of count (90 gives 30).
		if (!ground.m_60795_()) level.m_8767_(
			new BlockParticleOption(ParticleTypes.f_123794_, ground),
			at.f_82479_, at.f_82480_ + 0.3, at.f_82481_, count, 1, 0.3, 1, 0.2);
		level.m_8767_(ParticleTypes.f_123796_, at.f_82479_, at.f_82480_ + 0.3, at.f_82481_, count / 3, 1, 0.3, 1, 0.06);
	}

	/**
	 * Nearest foe within reach on the ground plane and within 60 degrees of aim (dot at least
	 * 0.5). A foe within 0.3 blocks counts in any direction; aim must be a level unit vector, as
	 * flatLook gives.
	 */
	@Nullable private static LivingEntity nearestAhead(ServerPlayer player, Vec3 aim, double reach) {
		Vec3 at = player.m_20182_();
		LivingEntity best = null;
		double bestDistance = Double.MAX_VALUE;
		for (LivingEntity foe : player.m_9236_().m_6443_(LivingEntity.class,
				player.m_20191_().m_82377_(reach, 3, reach), e -> FormHits.foe(player, e))) {
			Vec3 flat = foe.m_20182_().m_82546_(at).m_82542_(1, 0, 1);
			double distance = flat.m_82553_();
			if (distance > reach || distance > 0.3 && flat.m_82541_().m_82526_(aim) < 0.5) continue;
			if (distance < bestDistance) {
				bestDistance = distance;
				best = foe;
			}
		}
		return best;
	}

	/**
	 * The foe's position, or a point otherwise blocks along aim when none is near; the callers use
	 * 9 so a missing foe always triggers their lunge.
	 */
	private static Vec3 foeAhead(ServerPlayer player, Vec3 aim, double reach, double otherwise) {
		LivingEntity foe = nearestAhead(player, aim, reach);
		return foe != null ? foe.m_20182_()
				: player.m_20182_().m_82549_(aim.m_82490_(otherwise));
	}

	static boolean free(FormRuntime run) {
		// && binds tighter than ||: idle, or a dodge from tick 7 on.
		return run.move == A_IDLE || run.move == DODGE && run.tick >= DODGE_LENGTH - 5;
	}

	private static void finish(ServerPlayer player, FormRuntime run) {
		run.stop();
		FormLogic.show(player, A_IDLE, 0, 0, Float.NaN);
	}

	static long now(Player player) { return player.m_9236_().m_46467_(); }
	static Vec3 flatLook(Player player) { return Vec3.m_82498_(0, player.m_146908_()); }
	/**
	 * Yaw in degrees of a flat direction, matching flatLook. Example: (0, 0, 1) gives 0 and (-1,
	 * 0, 0) gives 90.
	 */
	static float yawOf(Vec3 dir) { return (float) Math.toDegrees(Math.atan2(-dir.f_82479_, dir.f_82481_)); }

	private static void push(ServerPlayer player, Vec3 motion) {
		// Replaces motion outright rather than adding to it, and raises f_19864_.
		player.m_20256_(motion);
		player.f_19864_ = true;
	}

	private static void stop(ServerPlayer player) {
		Vec3 motion = player.m_20184_();
		// Acts only when horizontal speed squared is over 0.01 (0.1 blocks per tick); vertical
		// speed is kept so falls continue.
		if (motion.m_165925_() > 0.01) {
			player.m_20334_(0, motion.f_82480_, 0);
			player.f_19864_ = true;
		}
	}

	static void tell(ServerPlayer player, Component message) {
		// A copy of the message in gray, shown with true as the second argument.
		player.m_5661_(message.m_6881_().m_130940_(ChatFormatting.GRAY), true);
	}

	@Override public List<Component> hints() {
		return List.of(
			Component.m_237115_("hud.wukong.azure_dome.light"),
			Component.m_237115_("hud.wukong.azure_dome.light.desc"),
			Component.m_237115_("hud.wukong.azure_dome.heavy"),
			Component.m_237115_("hud.wukong.azure_dome.heavy.desc"),
			Component.m_237115_("hud.wukong.azure_dome.roll"),
			Component.m_237115_("hud.wukong.azure_dome.roll.desc"));
	}

	/** The Minds the form turns equipped spells into. */
	public enum Mind {
		/**
		 * Arguments are focus segments, action id, cast length and the tick the effect lands.
		 * Example: Ice Bath costs 2 segments, lasts 20 ticks and lands on tick 8.
		 */
		ICE_BATH(2, A_ICE_BATH, 20, 8), FIRE_BATH(2, A_FIRE_BATH, 24, 10),
		ROCK_SOLID(2, A_ROCK, 14, 4), CLOUD_STEP(1, A_CLOUD, 14, 6),
		PLUCK(3, A_PLUCK, 20, 12),
			/**
			 * STRAND and NONE carry no action or cost; cast returns before it would use them.
			 */
			STRAND(0, -1, 0, 0),
			NONE(0, -1, 0, 0);

		public final int segments;
		public final int action;
		/** the cast length, and the tick on which the effect lands */
		public final int length, at;
		Mind(int segments, int action, int length, int at) {
			this.segments = segments;
			this.action = action;
			this.length = length;
			this.at = at;
		}
		public String id() { return name().toLowerCase(Locale.ROOT); }
		public Component displayName() {
			return Component.m_237115_("spell.wukong.azure_dome.mind." + id());
		}
		/** the cooldown after casting this Mind */
		public int cooldown() {
			// Matches the cooldowns apply sets on the Dome.
			return switch (this) {
				case ICE_BATH -> MIND_COOLDOWN;
				case FIRE_BATH -> MIND_COOLDOWN;
				case ROCK_SOLID -> MIND_COOLDOWN;
				case CLOUD_STEP -> MIST_COOLDOWN;
				case PLUCK -> PLUCK_COOLDOWN;
				default -> 0;
			};
		}

		/** the Mind a spell maps onto; null for no spell, NONE for one without a Mind */
		@Nullable public static Mind of(@Nullable GameSpells spell) {
			// Spells outside this list map to NONE, and cast reports that they have no Mind.
			if (spell == null) return null;
			return switch (spell) {
				case IMMOBILIZE -> ICE_BATH;
				case RING_OF_FIRE -> FIRE_BATH;
				case ROCK_SOLID -> ROCK_SOLID;
				case CLOUD_STEP -> CLOUD_STEP;
				case A_PLUCK_OF_MANY -> PLUCK;
				case LIFE_SAVING_STRAND -> STRAND;
				default -> NONE;
			};
		}
	}
}
