/*
 * Lets a player take the form of Rediscovered creatures and gives those forms their powers.
 * create() builds the module and hooks static Forge event handlers. Through creatureOf(), these
 * find the puppet behind a transformed player and pass attacks, deaths, falls, knockback and
 * projectile hits to the RediscoveredDragon, RediscoveredDragonSky, RediscoveredOffspring and
 * RediscoveredPigmen helpers. The CreatureCompat methods answer MorphCompat's calls by creature
 * class. The nested Moves keeps each player's running moves, which are ticked from tick() and
 * ended in reset().
 */
package com.elneren.wukong.morph.compat;

import com.legacy.rediscovered.entity.AbstractSteveEntity;
import com.legacy.rediscovered.entity.FishEntity;
import com.legacy.rediscovered.entity.RanaEntity;
import com.legacy.rediscovered.entity.ScarecrowEntity;
import com.legacy.rediscovered.entity.ZombiePigmanEntity;
import com.legacy.rediscovered.entity.dragon.DragonPylonEntity;
import com.legacy.rediscovered.entity.dragon.RedDragonBossEntity;
import com.legacy.rediscovered.entity.dragon.RedDragonOffspringEntity;
import com.legacy.rediscovered.entity.pigman.GuardPigmanEntity;
import com.legacy.rediscovered.entity.pigman.PigmanEntity;
import com.legacy.rediscovered.entity.pigman.RangedPigmanEntity;
import com.elneren.wukong.morph.Morph;
import com.elneren.wukong.morph.MorphForm;
import com.elneren.wukong.morph.MorphPowers;
import com.elneren.wukong.morph.MorphTools;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;
import net.minecraftforge.event.entity.player.PlayerFlyableFallEvent;
import net.minecraftforge.eventbus.api.EventPriority;

import org.slf4j.Logger;

/**
 * Rediscovered's creatures: the red dragon and its offspring, Steve, Rana and the pigmen.
 */
final class RediscoveredCompat implements CreatureCompat
{
	/**
	 * Compared against a part of entity type ids in creatureOf() and isCreature(), and passed to
	 * ModList by MorphCompat.init().
	 */
	static final String MOD = "rediscovered";

	private static final Logger LOG = LogUtils.getLogger();

	/** Rediscovered's entities that are no creatures to turn into. */
	private static final Set<String> NOT_CREATURES = Set.of(
		"scarecrow", "dragon_pylon", "bolt_ball", "thunder_cloud",
		"pylon_burst", "purple_arrow", "mountable_block");

	/**
	 * There is one Moves per module instance, shared by all players; its map keeps each player's
	 * moves apart.
	 */
	private final Moves moves = new Moves();

	static CreatureCompat create()
	{
		RediscoveredCompat compat = new RediscoveredCompat();
		// The false argument means these listeners skip events that another handler has already
		// cancelled. ProjectileImpactEvent gets HIGHEST so that rearm sees the arrow before
		// handlers of lower priority.
		MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGH, false, LivingAttackEvent.class, RediscoveredCompat::onAttacked);
		MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGH, false, LivingDeathEvent.class, RediscoveredCompat::onDeath);
		MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGH, false, LivingFallEvent.class, RediscoveredCompat::onFall);
		MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGH, false, PlayerFlyableFallEvent.class, RediscoveredCompat::onFlyableFall);
		MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGH, false, LivingKnockBackEvent.class, RediscoveredCompat::onKnockBack);
		MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGHEST, false, ProjectileImpactEvent.class, RediscoveredCompat::onImpact);
		MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, TickEvent.ServerTickEvent.class, RediscoveredCompat::onServerTick);
		return compat;
	}

	private static void onImpact(ProjectileImpactEvent event)
	{
		if (event.getProjectile() instanceof AbstractArrow arrow)
		{
			RediscoveredDragon.rearm(arrow);
		}
	}

	private static void onServerTick(net.minecraftforge.event.TickEvent.ServerTickEvent event)
	{
		// Only the END phase is used, so rearm() runs once per server tick rather than twice.
		if (event.phase == net.minecraftforge.event.TickEvent.Phase.END)
		{
			RediscoveredDragon.rearm();
		}
	}

	private static void onKnockBack(LivingKnockBackEvent event)
	{
		if (creatureOf(event.getEntity()) instanceof RedDragonBossEntity)
		{
			event.setCanceled(true); // the dragon is never knocked back
		}
	}

	@Nullable
	private static LivingEntity creatureOf(Object entity)
	{
		// Only a ServerPlayer whose current form belongs to MOD yields a creature, so every
		// handler returns early for plain entities and for other mods' forms.
		if (entity instanceof ServerPlayer wukong)
		{
			EntityType<?> type = Morph.formOf(wukong);
			if (type != null && RediscoveredCompat.MOD.equals(EntityType.m_20613_(type).m_135827_()))
			{
				// The puppet comes from MorphPowers for the form type, and the handlers test its
				// class to choose the dragon, offspring or pigman path.
				return MorphPowers.puppet(wukong.m_284548_(), type);
			}
		}
		return null;
	}

	private static void onAttacked(LivingAttackEvent event)
	{
		if (!(creatureOf(event.getEntity()) instanceof RedDragonBossEntity))
		{
			return;
		}
		// The cast holds because creatureOf() returns non-null only for a ServerPlayer. A warded
		// hit is cancelled outright; otherwise an arrow given by the source's m_7640_ is passed to
		// steady().
		if (RediscoveredDragonSky.wards((ServerPlayer) event.getEntity(), event.getSource()))
		{
			event.setCanceled(true);
		}
		else if (event.getSource().m_7640_() instanceof AbstractArrow arrow)
		{
			RediscoveredDragon.steady(arrow);
		}
	}

	private static void onDeath(LivingDeathEvent event)
	{
		LivingEntity creature = creatureOf(event.getEntity());
		// Any Rediscovered form reaches this check; slainByZombie decides, and a true answer
		// cancels the death.
		if (creature != null && RediscoveredPigmen.slainByZombie((ServerPlayer) event.getEntity(), creature, event.getSource()))
		{
			event.setCanceled(true);
		}
	}

	private static void onFall(LivingFallEvent event)
	{
		if (creatureOf(event.getEntity()) instanceof RedDragonOffspringEntity young)
		{
			RediscoveredOffspring.landed((ServerPlayer) event.getEntity(), young, event.getDistance());
		}
	}

	/**
	 * Players able to fly get PlayerFlyableFallEvent instead of LivingFallEvent, so both events
	 * lead to landed() with the fall distance.
	 */
	private static void onFlyableFall(PlayerFlyableFallEvent event)
	{
		if (creatureOf(event.getEntity()) instanceof RedDragonOffspringEntity young)
		{
			RediscoveredOffspring.landed((ServerPlayer) event.getEntity(), young, event.getDistance());
		}
	}

	@Override
	public boolean knows(LivingEntity entity)
	{
		// The scarecrow, pylon and fish are known too, so of() stops here for them, even though
		// powers() gives them an empty list and adjust() refuses the types listed in
		// NOT_CREATURES.
		return entity instanceof RedDragonBossEntity ||
			entity instanceof AbstractSteveEntity ||
			entity instanceof RanaEntity ||
			entity instanceof PigmanEntity ||
			entity instanceof GuardPigmanEntity ||
			entity instanceof ZombiePigmanEntity ||
			entity instanceof ScarecrowEntity ||
			entity instanceof DragonPylonEntity ||
			entity instanceof FishEntity ||
			entity instanceof RedDragonOffspringEntity;
	}

	@Override
	public boolean isCreature(EntityType<?> type)
	{
		ResourceLocation id = EntityType.m_20613_(type);
		// Types from any other namespace always pass, since this module rules only on its own. A
		// MOD type passes unless its m_135815_ is in NOT_CREATURES, so scarecrow gives false.
		return !MOD.equals(id.m_135827_()) || !NOT_CREATURES.contains(id.m_135815_());
	}

	@Override
	public List<String> powers(LivingEntity entity)
	{
		if (entity instanceof RedDragonBossEntity)
		{
			return RediscoveredDragon.POWERS;
		}
		if (entity instanceof AbstractSteveEntity)
		{
			return RediscoveredCreatures.STEVE_POWERS;
		}
		if (entity instanceof RanaEntity)
		{
			return RediscoveredCreatures.RANA_POWERS;
		}
		// Classes are tested in order and the first match wins, so a RangedPigmanEntity that also
		// matches a later class still gets the ranged list.
		if (entity instanceof RangedPigmanEntity)
		{
			return RediscoveredCreatures.RANGED_PIGMAN_POWERS;
		}
		if (entity instanceof GuardPigmanEntity)
		{
			return RediscoveredPigmen.GUARD_POWERS;
		}
		if (entity instanceof PigmanEntity)
		{
			return RediscoveredPigmen.PIGMAN_POWERS;
		}
		if (entity instanceof ZombiePigmanEntity)
		{
			return RediscoveredPigmen.ZOMBIE_PIGMAN_POWERS;
		}
		// Known entities with no match above, such as the fish, scarecrow and pylon, fall through
		// to an empty list.
		return List.of();
	}

	@Override
	public int use(String power, ServerPlayer wukong, LivingEntity creature)
	{
		return switch (power)
		{
			case "rd_bolt_ball", "rd_thunder_clouds", "rd_wind" ->
			{
				// The three sky powers are refused while the player is shielded, with a hint to
				// the player and a result of 0.
				if (RediscoveredDragonSky.shielded(wukong))
				{
					MorphTools.hint(wukong, "rd_shielded");
					yield 0;
				}
				yield RediscoveredDragon.use(power, wukong, moves);
			}
			case "rd_burn_ground" -> RediscoveredCreatures.burn(wukong, moves);
			case "rd_barter" -> RediscoveredCreatures.barter(wukong, moves);
			case "rd_purple_arrow" -> RediscoveredCreatures.purpleArrow(wukong, creature, moves);
			case "rd_horde" -> RediscoveredPigmen.horde(wukong, creature);
			case "rd_cure" -> RediscoveredPigmen.cure(wukong);
			case "rd_call_guards" -> RediscoveredPigmen.callGuards(wukong, creature);
			case "rd_alert_guards" -> RediscoveredPigmen.alertGuards(wukong);
			case "rd_golden_aura" -> RediscoveredPigmen.aura(wukong, moves);
			// An unknown power name yields 0.
			default -> 0;
		};
	}

	@Override
	public boolean strike(ServerPlayer wukong, LivingEntity creature, LivingEntity target)
	{
		if (creature instanceof RedDragonBossEntity)
		{
			// Only the dragon has a strike of its own; every other form returns false.
			return RediscoveredDragon.bite(wukong, target);
		}
		return false;
	}

	@Override
	public void tick(ServerPlayer wukong, LivingEntity creature)
	{
		// Running moves are ticked before the form's own tick, and this happens for every
		// Rediscovered form.
		moves.tick(wukong);
		if (creature instanceof RedDragonBossEntity)
		{
			RediscoveredDragon.body(wukong);
			RediscoveredDragonSky.tick(wukong);
		}
		else if (creature instanceof RedDragonOffspringEntity)
		{
			RediscoveredOffspring.tick(wukong);
			RediscoveredOffspring.ways(wukong, creature);
		}
		else if (creature instanceof ZombiePigmanEntity)
		{
			RediscoveredPigmen.cureTick(wukong);
		}
		else if (creature instanceof PigmanEntity || creature instanceof GuardPigmanEntity)
		{
			RediscoveredPigmen.pigmanTick(wukong, creature);
		}
	}

	@Override
	public void reset(ServerPlayer wukong)
	{
		// This is called with only the player, so every helper's per-player state is dropped
		// whatever the form was; clear() also runs the end of each pending move.
		moves.clear(wukong);
		RediscoveredDragon.forget(wukong);
		RediscoveredDragonSky.forget(wukong);
		RediscoveredOffspring.forget(wukong);
		RediscoveredPigmen.forget(wukong);
	}

	@Override
	public MorphForm adjust(MorphForm form, LivingEntity creature)
	{
		if (!isCreature(creature.m_6095_()))
		{
			// Returns null, not the unchanged form, for types that isCreature() refuses.
			return null;
		}
		if (creature instanceof RedDragonBossEntity)
		{
			return form.withFlight(true, 2.5F).withFireImmunity(true);
		}
		if (creature instanceof RedDragonOffspringEntity)
		{
			// The offspring gets false with 1.0F where the dragon gets true with 2.5F, and it also
			// takes no fall damage.
			return form.withFlight(false, 1.0F).withFireImmunity(true).withNoFallDamage(true);
		}
		return form;
	}

	/** The moves going on for each transformed player, ticked from one place. */
	static final class Moves
	{
		/**
		 * A step receives the move's age, which is 0 on its first call and one more on each later
		 * tick.
		 */
		@FunctionalInterface
		interface Step
		{
			/** One tick of the move; false ends it. */
			boolean run(int age);
		}

		private static final class Move
		{
			final String power;
			/** Whether the move keeps the player busy. */
			final boolean busy;
			/**
			 * The cap on ticks run; tick() compares it with age after each run.
			 */
			final int length;
			final Step step;
			/**
			 * Optional; run once when the move stops, whether it finished, failed or was cleared.
			 */
			final @Nullable Runnable end;
			int age;

			Move(String power, boolean busy, int length, Step step, @Nullable Runnable end)
			{
				this.power = power;
				this.busy = busy;
				this.length = length;
				this.step = step;
				this.end = end;
			}
		}

		/**
		 * Weak keys drop a player's moves once nothing else holds that player object.
		 */
		private final Map<ServerPlayer, List<Move>> going = new WeakHashMap<>();

		void go(ServerPlayer wukong, String power, boolean busy, int length, Step step, @Nullable Runnable end)
		{
			// Moves stack, so a second go() for the same player runs beside the first rather than
			// replacing it.
			this.going.computeIfAbsent(wukong, pPlayer -> new ArrayList<>())
				.add(new Move(power, busy, length, step, end));
		}

		boolean busy(ServerPlayer wukong)
		{
			List<Move> moves = this.going.get(wukong);
			return moves != null && moves.stream().anyMatch(move -> move.busy);
		}

		void tick(ServerPlayer wukong)
		{
			List<Move> moves = this.going.get(wukong);
			if (moves == null || moves.isEmpty())
			{
				return;
			}
			// Iterating a copy lets finished moves be removed from the live list mid-loop, and a
			// move added by a step during this loop first runs on the next call.
			for (Move move : new ArrayList<>(moves))
			{
				boolean on;
				try
				{
					on = move.step.run(move.age);
				}
				catch (RuntimeException e)
				{
					// A step that throws is logged and ended as if it had returned false.
					on = false;
					LOG.warn("Wukong: a transformed player's Rediscovered move {} failed", move.power, e);
				}
				move.age++;
				// Age rises after each run, so a move of length 3 runs with ages 0, 1 and 2 and
				// ends after the third; a length of 0 or less still runs once.
				if (!on || move.age >= move.length)
				{
					moves.remove(move);
					// Removal comes before end(), so the list no longer holds the move when its
					// end callback runs.
					end(move);
				}
			}
		}

		void clear(ServerPlayer wukong)
		{
			// The entry is removed before any end runs, so busy() is already false while the ends
			// run.
			List<Move> moves = this.going.remove(wukong);
			if (moves != null)
			{
				moves.forEach(Moves::end);
			}
		}

		private static void end(Move move)
		{
			if (move.end != null)
			{
				try
				{
					// Failures here are only logged, so one bad end cannot stop the others in
					// clear() or tick().
					move.end.run();
				}
				catch (RuntimeException e)
				{
					LOG.warn("Wukong: a transformed player's Rediscovered move {} couldn't end cleanly", move.power, e);
				}
			}
		}
	}
}
