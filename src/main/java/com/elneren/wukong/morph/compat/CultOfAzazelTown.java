package com.elneren.wukong.morph.compat;

import com.benji.netherman.ModSounds;
import com.benji.netherman.NetherExp;
import com.benji.netherman.entity.GhastlyEntity;
import com.benji.netherman.entity.GuardianEntity;
import com.benji.netherman.entity.WelcomerEntity;
import com.elneren.wukong.morph.Morph;
import com.elneren.wukong.morph.MorphTools;

import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Forms from the cult's town: a statue that is frozen while watched, the welcomer's casting and
 * the guardian's buff.
 */
final class CultOfAzazelTown {
	/** Speed modifier that holds a watched statue in place. */
	private static final UUID FROZEN = UUID.fromString("5c1e7b2a-8d4f-4a93-b6e0-2f9a1c7d3e58");

	private static final double WATCH_RANGE = 64.0;
	private static final double CAST_RANGE = 30.0;

	/** Players whose one hit on another player is used up, until they are next watched. */
	private static final Map<ServerPlayer, Boolean> SPENT = new WeakHashMap<>();

	private CultOfAzazelTown() {
	}

	/**
	 * Clears both the spent hit and the speed modifier, so the player is not left frozen.
	 */
	static void reset(ServerPlayer player) {
		SPENT.remove(player);
		freeze(player, false);
	}

	// --- the statue ----------------------------------------------------------------------------

	static void watch(ServerPlayer player) {
		boolean watched = watched(player);
		// Bit 2 still holds the previous tick's watched state here. It must be read before look()
		// at the end rewrites it, because the sound and the SPENT reset run only on the change
		// from unwatched to watched.
		boolean was = (MorphTools.look(player) & 2) != 0;
		if (watched && !was) {
			// Newly watched - the hit on a player is available again.
			SPENT.remove(player);
			int pick = player.m_217043_().m_188503_(3);
			SoundEvent spring = pick == 0 ? ModSounds.SPRING_1.get()
					: pick == 1 ? ModSounds.SPRING_2.get() : ModSounds.SPRING_3.get();
			MorphTools.sound(player, spring, 1.0F, 1.0F);
		}
		freeze(player, watched);
		look(player, 2, watched);
	}

	/** Whether another living, non-spectating player in range is looking at the statue with line of sight. */
	static boolean watched(ServerPlayer statue) {
		for (Player other : statue.m_9236_().m_6907_()) {
			if (other == statue || other.m_5833_() || !other.m_6084_()) {
				continue;
			}
			Vec3 view = other.m_20252_(1.0F).m_82541_();
			Vec3 toStatue = new Vec3(
					statue.m_20185_() - other.m_20185_(),
					statue.m_20188_() - other.m_20188_(),
					statue.m_20189_() - other.m_20189_());
			if (toStatue.m_82553_() < WATCH_RANGE && view.m_82526_(toStatue.m_82541_()) > 0.1
					&& other.m_142582_(statue)) {
				return true;
			}
		}
		return false;
	}

	private static void freeze(ServerPlayer player, boolean frozen) {
		AttributeInstance speed = player.m_21051_(Attributes.f_22279_);
		if (speed == null) {
			return;
		}
		// Checking first keeps the modifier added at most once, although this runs every tick.
		boolean on = speed.m_22111_(FROZEN) != null;
		if (frozen && !on) {
			// MULTIPLY_TOTAL scales the final speed by 1 + amount, so -1.0 gives zero: a speed of
			// 0.1 becomes 0.1 × 0 = 0.
			speed.m_22118_(new AttributeModifier(FROZEN,
					"Wukong: a statue looked at", -1.0, AttributeModifier.Operation.MULTIPLY_TOTAL));
		} else if (!frozen && on) {
			speed.m_22120_(FROZEN);
		}
	}

	/**
	 * Returns true while the statue is watched. It also returns true for each hit on a hittable
	 * player after the first since the statue was last newly watched. Hits on other targets are
	 * never counted.
	 */
	static boolean strike(ServerPlayer player, LivingEntity target) {
		if ((MorphTools.look(player) & 2) != 0) {
			return true;
		}
		// Only the first hit on a hittable player goes through until the statue is watched again.
		if (target instanceof Player && MorphTools.canHit(player, target)) {
			if (SPENT.containsKey(player)) {
				return true;
			}
			SPENT.put(player, true);
		}
		return false;
	}

	// --- the welcoming -------------------------------------------------------------------------

	static void welcome(ServerPlayer player) {
		ServerLevel level = player.m_284548_();
		AABB box = player.m_20191_().m_82400_(CAST_RANGE);
		int look = MorphTools.look(player);
		boolean casting = (look & 4) != 0;
		// Rescanned every 10 ticks: casting while a nearby guardian, mob or player form, fights
		// something the player may hit.
		if (level.m_46467_() % 10 == 0) {
			boolean fighting = !level.m_6443_(GuardianEntity.class, box, guardian ->
					guardian.m_6084_() && guardian.m_5448_() != null
							&& MorphTools.canHit(player, guardian.m_5448_())).isEmpty()
					|| !level.m_6443_(ServerPlayer.class, box, other ->
					other != player && isGuard(other) && fighting(player, other)).isEmpty();
			// Looked for only when there is no fight, so bit 8 is always cleared while casting.
			boolean ghastly = !fighting && !level.m_6443_(GhastlyEntity.class, box,
					ghast -> ghast.m_21824_()).isEmpty();
			if (fighting && !casting) {
				MorphTools.sound(player, SoundEvents.f_11862_, 1.0F, 1.0F);
			}
			casting = fighting;
			look(player, 4, casting);
			// Tame ghastlies nearby while not fighting.
			look(player, 8, ghastly);
		}
		// Between rescans, casting comes from bit 4, so guardians keep being buffed each tick for
		// as long as the last rescan found a fight.
		if (casting) {
			// Buff every nearby guardian that has no target or targets something the player may hit.
			for (GuardianEntity guard : level.m_6443_(GuardianEntity.class, box,
					guardian -> guardian.m_5448_() == null
							|| MorphTools.canHit(player, guardian.m_5448_()))) {
				guard.setBuffed(true);
			}
		}
	}

	private static boolean fighting(ServerPlayer welcomer, ServerPlayer guard) {
		LivingEntity foe = MorphTools.foe(guard);
		// The welcomer itself is excluded, so a guardian form fighting this player does not start
		// the casting.
		return foe != null && foe.m_6084_() && foe != welcomer && MorphTools.canHit(welcomer, foe);
	}

	/**
	 * Marks the player as buffed while a casting welcomer, mob or player form, is nearby.
	 * Rescanned every 10 ticks.
	 */
	static void buff(ServerPlayer player) {
		ServerLevel level = player.m_284548_();
		if (level.m_46467_() % 10 != 0) {
			return;
		}
		AABB box = player.m_20191_().m_82400_(CAST_RANGE);
		boolean buffed = !level.m_6443_(WelcomerEntity.class, box,
				WelcomerEntity::isCasting).isEmpty()
				|| !level.m_6443_(ServerPlayer.class, box, other ->
				other != player && isWelcomer(other)
						&& (MorphTools.look(other) & 4) != 0).isEmpty();
		// Bit 16 changes only on rescan ticks, so buffed() can lag by up to 10 ticks.
		look(player, 16, buffed);
	}

	static boolean buffed(ServerPlayer player) {
		return (MorphTools.look(player) & 16) != 0;
	}

	private static boolean isGuard(ServerPlayer player) {
		return Morph.formOf(player) == NetherExp.GUARDIAN.get();
	}

	private static boolean isWelcomer(ServerPlayer player) {
		return Morph.formOf(player) == NetherExp.WELCOMER.get();
	}

	/** Sets or clears one bit of the player's look flags, writing only on change. */
	static void look(ServerPlayer player, int bit, boolean on) {
		int look = MorphTools.look(player);
		int now = on ? look | bit : look & ~bit;
		if (now != look) {
			MorphTools.setLook(player, now);
		}
	}
}
