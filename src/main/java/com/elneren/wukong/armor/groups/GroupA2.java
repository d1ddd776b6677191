/*
 * Registers the serpentscale set, its three pieces and two pieces outside any set, and holds the
 * custom effects that run while they are worn. ScaleMending and WolfFury keep their timers in the
 * per-wearer ArmorEffect.State passed to each callback. Lingering Will links three events: a
 * recorded kill marks nearby orbs that join in the same tick, and picking up a marked orb calls
 * absorbLingeringWill, which triggers every running LingeringWill. Calling define() loads the
 * class, so that every static registration below runs.
 */
package com.elneren.wukong.armor.groups;

import com.elneren.wukong.armor.ArmorEffect;
import com.elneren.wukong.armor.ArmorEffects;
import com.elneren.wukong.armor.ArmorEvents;
import com.elneren.wukong.armor.ArmorPiece;
import com.elneren.wukong.armor.ArmorRegistry;
import com.elneren.wukong.armor.ArmorSet;
import com.elneren.wukong.armor.ArmorWear;
import com.elneren.wukong.armor.Element;
import com.elneren.wukong.armor.GameRarity;
import com.elneren.wukong.armor.GameSlot;

import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingExperienceDropEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerXpEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegistryObject;

public final class GroupA2 {
    public static final String SET = "serpentscale";
    public static final String WAVE_RIDER = "serpentscale.3";
    public static final String SCALE_MENDING = "serpentscale_battlerobe";
    public static final String BRACERS_POISON = "serpentscale_bracers";
    public static final String GAITERS_POISON = "serpentscale_gaiters";
    public static final String WOLF_FURY = "grey_wolf_mask";
    public static final String PRAYER_BEADS = "guanyins_prayer_beads";
    public static final String PRAYER_BEADS_MANA = "guanyins_prayer_beads.mana";
    /**
     * Fraction of max at or above which ScaleMending stops acting and up to which it mends.
     */
    public static final double LOW_HEALTH = 0.5;
    public static final double MEND_PER_SECOND = 0.015;
    public static final double MEND_PER_SECOND_IN_WATER = 0.025;
    /**
     * Target ratio below which a hit arms WolfFury; WOLF_BONUS is the extra fraction of damage
     * while armed.
     */
    public static final double CRITICAL_HEALTH = 0.3;
    public static final double WOLF_BONUS = 0.15;
	public static final int WOLF_TICKS = 60;
	public static final double BEADS_HEALTH = 4;
	public static final int BEADS_TICKS = 6000;
	public static final int BRACERS_POISON_RESISTANCE = 3;
	public static final int GAITERS_POISON_RESISTANCE = 2;
	public static final String LINGERING_WILL_TAG = "wukong_lingering_will";
	
    /**
     * Set bonus at three worn pieces, registered as a pending effect tagged "stamina".
     */
    public static final ArmorSet SERPENTSCALE = ArmorRegistry.addSet(ArmorSet.of(SET,"锦鳞套装")
            .bonus(3, ArmorEffects.pending(WAVE_RIDER, "stamina")));

	public static final RegistryObject<Item> SERPENTSCALE_BATTLEROBE = ArmorRegistry.add(ArmorPiece
			.of("serpentscale_battlerobe", GameSlot.BODY, GameRarity.UNCOMMON, 18).group("A2").set(SET).chinese("锦鳞战袍")
			.sound(ArmorPiece.Sound.CHAIN).effect(new ScaleMending(SCALE_MENDING)));
	public static final RegistryObject<Item> SERPENTSCALE_BRACERS = ArmorRegistry.add(ArmorPiece
			.of("serpentscale_bracers", GameSlot.ARMS, GameRarity.UNCOMMON, 7).group("A2").set(SET).chinese("锦鳞护臂")
			.sound(ArmorPiece.Sound.LEATHER).effect(ArmorEffects.resist(BRACERS_POISON, Element.POISON, BRACERS_POISON_RESISTANCE)));
	public static final RegistryObject<Item> SERPENTSCALE_GAITERS = ArmorRegistry.add(ArmorPiece
			.of("serpentscale_gaiters", GameSlot.LEGS, GameRarity.UNCOMMON, 11).group("A2").set(SET).chinese("锦鳞行缠")
			.sound(ArmorPiece.Sound.LEATHER).effect(ArmorEffects.resist(GAITERS_POISON, Element.POISON, GAITERS_POISON_RESISTANCE)));


	/**
	 * Neither this nor the beads calls set(), so neither counts toward a set bonus.
	 */
	public static final RegistryObject<Item> GREY_WOLF_MASK = ArmorRegistry.add(ArmorPiece
			.of("grey_wolf_mask", GameSlot.HEAD, GameRarity.UNCOMMON, 10).group("A2").chinese("白脸子")
			.sound(ArmorPiece.Sound.LEATHER).effect(new WolfFury(WOLF_FURY)));
	public static final RegistryObject<Item> GUANYINS_PRAYER_BEADS = ArmorRegistry.add(ArmorPiece
			.of("guanyins_prayer_beads", GameSlot.ARMS, GameRarity.UNCOMMON, 10).group("A2").chinese("南海念珠")
			.sound(ArmorPiece.Sound.CHAIN).effect(new LingeringWill(PRAYER_BEADS),
				ArmorEffects.pending(PRAYER_BEADS_MANA, "mana")));


	/**
	 * Empty on purpose: calling it forces class initialization, which runs the registrations
	 * above.
	 */
	public static void define() {}


	static final class ScaleMending extends ArmorEffects.Basic {
		ScaleMending(String id) { super(id); }

		@Override
		public void tick(LivingEntity wearer, ArmorEffect.State state) {
			// state.ticks counts calls, so the body runs once per 20 calls and then resets the
			// counter.
			if (++state.ticks < 20) return;
			state.ticks = 0;
			float max = wearer.m_21233_();
			float low = (float) (max * LOW_HEALTH);
			if (!wearer.m_6084_() || wearer.m_21223_() >= low) return;
			double rate = wearer.m_20069_() ? MEND_PER_SECOND_IN_WATER : MEND_PER_SECOND;
			// With max 20, low is 10 and the dry rate gives 0.3; at a current value of 9.9 the
			// amount is min(0.3, 0.1) = 0.1, so mending never passes low.
			wearer.m_5634_((float) Math.min(max * rate, low - wearer.m_21223_()));
		}
	}

	static final class WolfFury extends ArmorEffects.Basic {
		WolfFury(String id) { super(id); }

		@Override
		public void dealtDamage(LivingEntity wearer, LivingEntity target,
								LivingHurtEvent event, ArmorEffect.State state) {
			long now = wearer.m_9236_().m_46467_();
			// A hit on a target below 30% of its own max re-arms the window to now + 60, even if
			// it is already armed.
			if (target.m_21223_() < target.m_21233_() * CRITICAL_HEALTH) {
				state.stacks = 1;
				state.until = now + WOLF_TICKS;
			}
			// Once armed, hits on any target inside the window get the bonus: 10 damage becomes
			// 11.5.
			if (state.stacks == 1 && now <= state.until) {
				event.setAmount((float) (event.getAmount() * (1 + WOLF_BONUS)));
			}
		}

		@Override
		public void stop(LivingEntity wearer, ArmorEffect.State state) {
			// Only stacks is cleared, so a stale until cannot re-enable the bonus after the piece
			// comes off.
			state.stacks = 0;
		}
	}

	static final class LingeringWill extends ArmorEffects.Basic {
		LingeringWill(String id) { super(id); }

		void trigger(LivingEntity wearer, ArmorEffect.State state) {
			// Each trigger pushes expiry to now + 6000. The modifier is added only on the first
			// trigger, so repeated pickups extend it without stacking the +4.
			state.until = wearer.m_9236_().m_46467_() + BEADS_TICKS;
			if (state.stacks == 0) {
				state.stacks = 1;
				ArmorEffects.apply(wearer, id(), Attributes.f_22276_,
						BEADS_HEALTH, AttributeModifier.Operation.ADDITION);
			}
		}

		@Override
		public void tick(LivingEntity wearer, ArmorEffect.State state) {
			// The strict comparison keeps the modifier through the tick equal to until.
			if (state.stacks == 1 && wearer.m_9236_().m_46467_() > state.until) {
				state.stacks = 0;
				ArmorEffects.remove(wearer, id(), Attributes.f_22276_);
			}
		}

		@Override
		public void stop(LivingEntity wearer, ArmorEffect.State state) {
			state.stacks = 0;
			ArmorEffects.remove(wearer, id(), Attributes.f_22276_);
		}
	}

	public static void absorbLingeringWill(LivingEntity wearer) {
		// Exits when the level's f_46443_ flag is set or the beads are not worn.
		if(wearer.m_9236_().f_46443_||!ArmorWear.has(wearer, PRAYER_BEADS)) return;
		// If no running effect has this id yet, ArmorEvents.update is called first so that the
		// loop below can find it.
		if(!running(wearer, PRAYER_BEADS)) ArmorEvents.update(wearer);

		for (var entry : ArmorEvents.running(wearer).entrySet()) {
			if(entry.getKey() instanceof LingeringWill will)
				will.trigger(wearer, entry.getValue());
		}
	}

	public static boolean isLingeringWill(ExperienceOrb orb) {
		return orb.getPersistentData().m_128471_(LINGERING_WILL_TAG);
	}

	public static void markLingeringWill(ExperienceOrb orb) {
		orb.getPersistentData().m_128379_(LINGERING_WILL_TAG, true);
	}

	/**
	 * Matches running effects by id string, not by instance.
	 */
	private static boolean running(LivingEntity wearer, String id) {
		return ArmorEvents.running(wearer).keySet().stream()
				.anyMatch(e -> e.id().equals(id));
	}


	@Mod.EventBusSubscriber(modid = "wukong")
	public static final class Events {
		/**
		 * Static, so only the most recent kill on any level is remembered; a second kill replaces
		 * the first.
		 */
		private static Level killLevel;
		private static Vec3 killPos = Vec3.f_82478_;
		/**
		 * Long.MIN_VALUE and a null level mean no orb can match before the first kill.
		 */
		private static long killTime = Long.MIN_VALUE;

		private Events() {}

		@SubscribeEvent
		public static void onExperienceDrop(LivingExperienceDropEvent event) {
			LivingEntity dead = event.getEntity();
			killLevel = dead.m_9236_();
			killPos = dead.m_20182_();
			killTime = dead.m_9236_().m_46467_();
		}

		// Orbs that appear in the same tick close to the last kill are taken to come from that kill.
		@SubscribeEvent
		public static void onOrbJoins(EntityJoinLevelEvent event) {
			if (!(event.getEntity() instanceof ExperienceOrb orb)) return;

			// Both the level and the tick must equal the recorded ones, and the m_82557_ value
			// from killPos must be under 4.0.
			if (event.getLevel() == killLevel
					&& !event.getLevel().f_46443_
					&& event.getLevel().m_46467_() == killTime
					&& orb.m_20182_().m_82557_(killPos) < 4.0) {
				GroupA2.markLingeringWill(orb);
			}
		}

		@SubscribeEvent
		public static void onPickupXp(PlayerXpEvent.PickupXp event) {
			var player = event.getEntity();

			// absorbLingeringWill checks f_46443_ again; this early check also skips the tag
			// lookup.
			if (player.m_9236_().f_46443_ || !GroupA2.isLingeringWill(event.getOrb()))
				return;

			GroupA2.absorbLingeringWill(player);
		}
	}

	private GroupA2() {}
}
