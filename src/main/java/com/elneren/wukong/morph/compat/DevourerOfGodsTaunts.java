package com.elneren.wukong.morph.compat;

import com.elneren.wukong.morph.MorphTools;

import it.yuruni.dog.DogConfig;
import it.yuruni.dog.network.ClientboundBossQuotePacket;
import it.yuruni.dog.network.DogNetwork;
import it.yuruni.dog.taunt.TauntLibrary;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

/** Taunt and callout handling for the Devourer of Gods boss fight. */
final class DevourerOfGodsTaunts {
	/** Ticks after phase two opens during which a player hit does not trigger the phase-two callout. */
	static final int P2_HIT_GRACE_TICKS = 70;
	/** Suppress pooled taunts while a scripted line plays. */
	static final int SCRIPTED_LOCK_TICKS = 192;
	private static final double RANGE_SQR = 128.0 * 128.0;
	private static final byte MODE_TAUNT = 1;
	private static final byte MODE_IMPACT_TAUNT = 2;

	private static final class State {
		boolean taunted75;
		boolean taunted25;
		boolean tauntedP2Hit;
		int tally;
		int cooldown;
		int interval;
		int p2HitGrace;
		int lock;
	}

	/**
	 * Weak keys let entries drop once a ServerPlayer object is no longer referenced.
	 */
	private static final Map<ServerPlayer, State> STATES = new WeakHashMap<>();
	/** Recent lines thrown at each player, newest last. */
	private static final Map<ServerPlayer, List<String>> THROWN = new WeakHashMap<>();

	private static State state(final ServerPlayer player) {
		return STATES.computeIfAbsent(player, p -> new State());
	}

	/** Copy of the lines thrown at this player; impact lines end with '!'. */
	static List<String> thrown(final ServerPlayer player) {
		final List<String> thrown = THROWN.get(player);
		// Callers get an immutable copy, never the live list.
		return thrown == null ? List.of() : List.copyOf(thrown);
	}

	/** Fresh fight, forget the previous one. */
	static void reset(final ServerPlayer player) {
		STATES.remove(player);
		THROWN.remove(player);
	}

	/** Per-tick gate: timer drain, the interval pool, and the 75/25% HP lines. */
	static void tick(final ServerPlayer player) {
		final State s = state(player);
		// Timers drain before the enabled and alive checks, so they keep counting down while
		// taunts are off or the player is dead.
		if (s.cooldown > 0) {
			s.cooldown--;
		}
		if (s.p2HitGrace > 0) {
			s.p2HitGrace--;
		}
		if (s.lock > 0) {
			s.lock--;
		}
		if (!DogConfig.COMMON.tauntsEnabled.get() || !player.m_6084_()) {
			return;
		}
		// INTERVAL mode: pooled taunts fire on a timer while a foe is present.
		if (DogConfig.COMMON.tauntTrigger() == DogConfig.TauntTrigger.INTERVAL
				&& !DevourerOfGodsRift.transitioning(player) && MorphTools.foe(player) != null) {
			// Interval starts at 0, so the first timed taunt fires on the first eligible tick; it
			// then resets to seconds times 20 ticks, e.g. 10 s gives 200.
			if (--s.interval <= 0) {
				s.interval = DogConfig.COMMON.tauntIntervalSeconds.get() * 20;
				s.tally++; // timed quotes also advance the tier
				pooled(player, s, false);
			}
		}
		final float hp = player.m_21223_() / player.m_21233_();
		// The two scripted health lines, each fired once.
		if (!s.taunted75 && hp < 0.75f) {
			s.taunted75 = true;
			scripted(player, "dog.taunt.hp75", false);
		}
		if (!s.taunted25 && hp < 0.25f) {
			s.taunted25 = true;
			scripted(player, "dog.taunt.hp25", true);
		}
	}

	/** Opens the grace window at the start of phase two. */
	static void phaseTwo(final ServerPlayer player) {
		state(player).p2HitGrace = P2_HIT_GRACE_TICKS;
	}

	/** Scripted callout: silences the pool for {@link #SCRIPTED_LOCK_TICKS}. */
	static void scripted(final ServerPlayer player, final String key, final boolean impact) {
		final State s = state(player);
		s.lock = SCRIPTED_LOCK_TICKS;
		broadcast(player, key, impact);
	}

	/** Player dealt a hit: the phase-two callout once, otherwise a pooled taunt. */
	static void dealtPlayerHit(final ServerPlayer player) {
		final State s = state(player);
		// In INTERVAL mode hits neither count nor taunt.
		final boolean counts = DogConfig.COMMON.tauntTrigger() != DogConfig.TauntTrigger.INTERVAL;
		if (counts) {
			s.tally++;
		}
		// The phase-two callout fires once, held back during the grace window.
		if (DevourerOfGodsCompat.phaseTwo(player) && !s.tauntedP2Hit) {
			if (s.p2HitGrace <= 0) {
				s.tauntedP2Hit = true;
				scripted(player, "dog.taunt.p2hit", true);
			}
			// Until the callout fires, phase-two hits only add to the tally; no pooled taunt plays
			// during the grace window.
			return;
		}
		if (counts) {
			pooled(player, s, true);
		}
	}

	/** Player dealt damage; only taunts in ANY_DAMAGE mode. */
	static void dealtPlayerDamage(final ServerPlayer player) {
		if (DogConfig.COMMON.tauntTrigger() != DogConfig.TauntTrigger.ANY_DAMAGE) {
			return;
		}
		final State s = state(player);
		s.tally++;
		pooled(player, s, true);
	}

	/** Pooled taunt, tiered by the tally, gated by the scripted lock, cooldown and health threshold. */
	private static void pooled(final ServerPlayer player, final State s, final boolean useHitCooldown) {
		final DogConfig.Common config = DogConfig.COMMON;
		if (s.lock > 0 || !config.tauntsEnabled.get()
				|| (useHitCooldown && s.cooldown > 0)
				|| player.m_21223_() > player.m_21233_() * config.tauntHealthThreshold.get()) {
			return;
		}
		if (useHitCooldown) {
			// The hit cooldown is set only for hit-driven taunts; timed taunts neither read nor
			// set it.
			s.cooldown = config.tauntCooldownSeconds.get() * 20;
		}
		// Tier 3 is tested first, so a tally past both limits picks tier 3.
		if (s.tally >= config.tauntTier3Hits.get()) {
			broadcast(player, TauntLibrary.pick(TauntLibrary.Category.TIER3, player.m_217043_()), true);
		} else if (s.tally >= config.tauntTier2Hits.get()) {
			broadcast(player, TauntLibrary.pick(TauntLibrary.Category.TIER2, player.m_217043_()), false);
		} else {
			broadcast(player, TauntLibrary.pick(TauntLibrary.Category.TIER1, player.m_217043_()), false);
		}
	}

	/** Records the line, plays the sound and sends the quote to players in range. */
	private static void broadcast(final ServerPlayer player, final String key, final boolean impact) {
		// The '!' suffix is how thrown() marks impact lines.
		THROWN.computeIfAbsent(player, p -> new ArrayList<>()).add(impact ? key + '!' : key);
		// Keep only the last 16 lines.
		final List<String> thrown = THROWN.get(player);
		// One line is added per call, so dropping the oldest keeps the list at 16.
		if (thrown.size() > 16) {
			thrown.remove(0);
		}
		player.m_284548_().m_5594_(null, player.m_20183_(), SoundEvents.f_11880_,
				SoundSource.HOSTILE, 4.0f, 0.7f);
		final ClientboundBossQuotePacket packet = new ClientboundBossQuotePacket(impact ? MODE_IMPACT_TAUNT : MODE_TAUNT, key);
		for (final ServerPlayer other : player.m_284548_().m_6907_()) {
			// Squared distance avoids a square root; the speaker is at distance 0 and always
			// receives it.
			if (other.m_20280_(player) < RANGE_SQR) {
				DogNetwork.sendToPlayer(other, packet);
			}
		}
	}

	private DevourerOfGodsTaunts() {
	}
}
