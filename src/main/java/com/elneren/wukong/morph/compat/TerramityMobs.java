/*
 * Turns the player into one of the Terramity mod's creatures and gives that form its effects and
 * moves. `use` checks that the power belongs to the current creature and that none of that
 * creature's moves is still going, then picks a move method. A move method acts at once or starts
 * a timed move through TerramityMoves.go: the tick callback acts at fixed ages and the optional
 * end callback undoes temporary changes. The moves share helpers for ray-cast aiming, box and ring
 * damage, and launching projectiles while the creature counts as shooter. Tick counts for
 * short-lived forms sit in a per-player weak map that `reset` clears.
 */
package com.elneren.wukong.morph.compat;

import com.elneren.wukong.morph.MorphForm;
import com.elneren.wukong.morph.MorphTools;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.function.Supplier;

import net.mcreator.terramity.entity.AntiGravityRoundProjectileProjectileEntity;
import net.mcreator.terramity.entity.ApparitionEntity;
import net.mcreator.terramity.entity.BlueFairyEntity;
import net.mcreator.terramity.entity.ConjurlingEntity;
import net.mcreator.terramity.entity.DungeonEffigyEntity;
import net.mcreator.terramity.entity.DungeonSentryEntity;
import net.mcreator.terramity.entity.EchoBugEntity;
import net.mcreator.terramity.entity.EliteSkeletonEntity;
import net.mcreator.terramity.entity.FireballProjectileProjectileEntity;
import net.mcreator.terramity.entity.GatmancerEntity;
import net.mcreator.terramity.entity.GnomeEntity;
import net.mcreator.terramity.entity.GoldRoundProjectileProjectileEntity;
import net.mcreator.terramity.entity.GreenFairyEntity;
import net.mcreator.terramity.entity.HolyRoundProjectileProjectileEntity;
import net.mcreator.terramity.entity.MegabiteEntity;
import net.mcreator.terramity.entity.OnyxBlastProjectileProjectileEntity;
import net.mcreator.terramity.entity.PinkFairyEntity;
import net.mcreator.terramity.entity.RoyalGnomeEntity;
import net.mcreator.terramity.entity.ShockBoltEntity;
import net.mcreator.terramity.entity.SoulLaserProjectileEntity;
import net.mcreator.terramity.entity.SoulshotProjectileProjectileEntity;
import net.mcreator.terramity.entity.StygianSoulEntity;
import net.mcreator.terramity.entity.ThunkerEntity;
import net.mcreator.terramity.entity.UvogreEntity;
import net.mcreator.terramity.init.TerramityModEntities;
import net.mcreator.terramity.init.TerramityModItems;
import net.mcreator.terramity.init.TerramityModParticleTypes;
import net.mcreator.terramity.procedures.GetRandomGnomeItemProcedure;
import net.mcreator.terramity.procedures.ThreeByThreeBreakProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.items.ItemHandlerHelper;

/** Terramity mobs - melee slams and swings, projectile volleys, timed soul forms, and the gnome's trade. */
final class TerramityMobs implements TerramityGroup {

	/**
	 * Shared instance; the class keeps no per-instance state, only static maps and constants.
	 */
	static final TerramityGroup GROUP = new TerramityMobs();

	/**
	 * Each id is three things at once: an entry returned by powers, a switch label in use, and the
	 * key passed to TerramityMoves, so changing one string changes all three.
	 */
	private static final String UVOGRE_SLAM = "tm_uvogre_slam", UVOGRE_SWING = "tm_uvogre_swing", GATMANCER_HOLY_ROUND = "tm_gatmancer_holyround", CONJURLING_ONYX = "tm_conjurling_onyx", CONJURLING_ANTIGRAVITY = "tm_conjurling_antigrav", CONJURLING_SHOCK = "tm_conjurling_shock", CONJURLING_FIREBALL = "tm_conjurling_fireball", ELITE_SKELETON_SHOT = "tm_eliteskel_shot", SENTRY_LASER = "tm_sentry_laser", EFFIGY_SLAM = "tm_effigy_slam", GNOME_TRADE = "tm_gnome_trade";

	/**
	 * Item tag from the terramity namespace; a held item in this tag pays for the gnome's
	 * random-item trade.
	 */
	private static final TagKey<Item> BOSS_DROP = ItemTags.create(new ResourceLocation("terramity", "boss_drop"));

	/** Look flag set once the gnome has traded away its hat. */
	static final int GNOME_HATLESS = 1;

	/** Speed penalty held during the Effigy slam, removed before being reapplied and when the move ends. */
	private static final UUID EFFIGY_FREEZE = UUID.fromString("5c2e8f41-7a3b-4d9e-8f16-2b7c0d4e9a31");

	/** Ticks an Apparition form lasts before the morph ends. */
	private static final int APPARITION_LIFE = 31;
	/**
	 * Ticks lived so far per player in a timed form, counted up by tick and dropped by reset;
	 * nothing in tick removes an entry when the form ends there.
	 */
	private static final Map<ServerPlayer, Integer> AGES = new WeakHashMap<>();

	/**
	 * Sixteen creature types are accepted here, more than the seven that powers gives moves to, so
	 * some forms only get passive effects from adjust, tick or arrive.
	 */
	@Override
	public boolean knows(LivingEntity creature) {
		return creature instanceof UvogreEntity || creature instanceof GatmancerEntity
				|| creature instanceof ConjurlingEntity || creature instanceof EliteSkeletonEntity
				|| creature instanceof DungeonSentryEntity || creature instanceof DungeonEffigyEntity
				|| creature instanceof GnomeEntity || creature instanceof RoyalGnomeEntity
				|| creature instanceof EchoBugEntity || creature instanceof MegabiteEntity
				|| creature instanceof ThunkerEntity || creature instanceof ApparitionEntity
				|| creature instanceof StygianSoulEntity || creature instanceof BlueFairyEntity
				|| creature instanceof PinkFairyEntity || creature instanceof GreenFairyEntity;
	}

	@Override
	public MorphForm adjust(MorphForm form, LivingEntity creature) {
		// Thunker forms take no fall damage.
		return creature instanceof ThunkerEntity ? form.withNoFallDamage(true) : form;
	}

	@Override
	public void tick(ServerPlayer player, LivingEntity creature) {
		// Players failing these state checks get no per-tick form effects at all, including no
		// ageing of timed forms.
		if (!player.m_6084_() || player.m_7500_() || player.m_5833_())
			return;
		// Elite skeletons burn in daylight under open sky.
		if (creature instanceof EliteSkeletonEntity && player.m_9236_().m_46461_() && player.m_9236_().m_46861_(player.m_20183_()) && !player.m_20071_())
			player.m_20254_(5);
		// A Stygian soul bursts on the first creature it touches and the morph ends.
		if (creature instanceof StygianSoulEntity) {
			// The creature list is gathered from the player's own bounding box, filtered by
			// MorphTools.canHit, and only the first entry is burst on.
			List<LivingEntity> touched = player.m_9236_().m_6443_(LivingEntity.class, player.m_20191_(), e -> MorphTools.canHit(player, e));
			if (!touched.isEmpty()) {
				TerramitySouls.burst(player, touched.get(0), player.m_20182_(), true);
				MorphTools.become(player, null);
				// Returning right after the burst skips the age counting below, so the form ends
				// by touch before any timeout.
				return;
			}
		}
		// Stygian and Apparition forms only last a limited number of ticks.
		int life = creature instanceof StygianSoulEntity ? 150 : creature instanceof ApparitionEntity ? APPARITION_LIFE : 0;
		// A life of 0 means the form is not timed; for example, an Apparition gets 31 and a
		// Stygian soul 150.
		if (life > 0) {
			// merge stores 1 on the first tick and adds 1 after that, so with a life of 31 the
			// form ends on the 31st counted tick.
			int age = AGES.merge(player, 1, Integer::sum);
			if (age >= life) {
				if (creature instanceof StygianSoulEntity)
					player.m_284548_().m_8767_((SimpleParticleType) TerramityModParticleTypes.STYGIAN_PARTICLE.get(), player.m_20185_(), player.m_20186_(), player.m_20189_(), 30, 0, 0, 0, 0.1);
				MorphTools.become(player, null);
			}
		}
	}

	@Override
	public void reset(ServerPlayer player) {
		AGES.remove(player);
	}

	/**
	 * The first matching instanceof check wins, so a creature type that passed two checks would
	 * get only the earlier list.
	 */
	@Override
	public List<String> powers(LivingEntity creature) {
		if (creature instanceof UvogreEntity)
			return List.of(UVOGRE_SLAM, UVOGRE_SWING);
		if (creature instanceof GatmancerEntity)
			return List.of(GATMANCER_HOLY_ROUND);
		if (creature instanceof ConjurlingEntity)
			return List.of(CONJURLING_ONYX, CONJURLING_ANTIGRAVITY, CONJURLING_SHOCK, CONJURLING_FIREBALL);
		if (creature instanceof EliteSkeletonEntity)
			return List.of(ELITE_SKELETON_SHOT);
		if (creature instanceof DungeonSentryEntity)
			return List.of(SENTRY_LASER);
		if (creature instanceof DungeonEffigyEntity)
			return List.of(EFFIGY_SLAM);
		if (creature instanceof GnomeEntity)
			return List.of(GNOME_TRADE);
		return List.of();
	}

	@Override
	public int use(String power, ServerPlayer player, LivingEntity creature) {
		// A power name that isn't in this creature's list, or any of its moves still running,
		// gives 0 and starts nothing.
		if (!powers(creature).contains(power) || busy(player, creature))
			return 0;
		// Each branch passes on the move method's number, which is 0 only when the gnome trade
		// fails.
		return switch (power) {
			case UVOGRE_SLAM -> uvogreSlam(player, creature);
			case UVOGRE_SWING -> uvogreSwing(player, creature);
			case GATMANCER_HOLY_ROUND -> gatmancerHolyRound(player, creature);
			case CONJURLING_ONYX -> conjurlingOnyx(player, creature);
			case CONJURLING_ANTIGRAVITY -> conjurlingAntiGravity(player, creature);
			case CONJURLING_SHOCK -> conjurlingShock(player, creature);
			case CONJURLING_FIREBALL -> conjurlingFireballs(player, creature);
			case ELITE_SKELETON_SHOT -> eliteSkeletonShot(player, creature);
			case SENTRY_LASER -> sentryLaser(player, creature);
			case EFFIGY_SLAM -> effigySlam(player, creature);
			case GNOME_TRADE -> gnomeTrade(player);
			default -> 0;
		};
	}

	/**
	 * Only the royal gnome gets an arrival effect: a particle puff at the player's feet.
	 */
	@Override
	public void arrive(ServerPlayer player, LivingEntity creature) {
		if (creature instanceof RoyalGnomeEntity)
			TerramityKit.particles(player, ParticleTypes.f_123764_, player.m_20185_(), player.m_20186_(), player.m_20189_(), 20, 0, 0, 0, 0.2);
	}

	/** A gnome trades its red hat for a diamond once; otherwise a boss drop buys a random gnome item. Diamonds are checked first. */
	private static int gnomeTrade(ServerPlayer player) {
		// Once the hatless bit is set, both trades below return 0, not just the hat trade.
		int look = MorphTools.look(player);
		if ((look & GNOME_HATLESS) != 0)
			return 0;
		ItemStack main = player.m_21205_();
		ItemStack off = player.m_21206_();
		// The main hand is checked before the off hand in both branches, so a stack in the main
		// hand pays first.
		if (!main.m_150930_(Items.f_42415_) && !off.m_150930_(Items.f_42415_)) {
			InteractionHand hand = main.m_204117_(BOSS_DROP) ? InteractionHand.MAIN_HAND : off.m_204117_(BOSS_DROP) ? InteractionHand.OFF_HAND : null;
			if (hand == null)
				return 0;
			// The stack is fetched again by hand, so the count is taken off the real held stack.
			ItemStack held = player.m_21120_(hand);
			held.m_41774_(1);
			// The procedure's stack is copied before its count is set to 1, so the stack it
			// returned is not changed.
			ItemStack gift = GetRandomGnomeItemProcedure.execute().m_41777_();
			gift.m_41764_(1);
			// If the payment used up the held stack, the gift goes straight into the emptied hand;
			// otherwise Forge's helper gives it to the player.
			if (held.m_41619_())
				player.m_21008_(hand, gift);
			else
				ItemHandlerHelper.giveItemToPlayer(player, gift);
		} else {
			InteractionHand hand = main.m_150930_(Items.f_42415_) ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND;
			player.m_21120_(hand).m_41774_(1);
			ItemHandlerHelper.giveItemToPlayer(player, new ItemStack(TerramityModItems.RED_GNOME_HAT_HELMET.get()));
			MorphTools.setLook(player, look | GNOME_HATLESS);
		}
		// Marks the inventory changed after either trade, then plays sound and particles and
		// reports 1.
		player.m_150109_().m_6596_();
		TerramitySounds.play(player, player.m_20182_(), "entity.wandering_trader.yes", SoundSource.NEUTRAL, 1, 1.2F, 1.2F);
		TerramityKit.particles(player, ParticleTypes.f_123748_, player.m_20185_(), player.m_20186_() + 0.2, player.m_20189_(), 8, 0.2, 0.2, 0.2, 1.0);
		return 1;
	}

	/**
	 * True while any of this creature's moves is going, so each form runs at most one of its moves
	 * at a time.
	 */
	private boolean busy(ServerPlayer player, LivingEntity creature) {
		return powers(creature).stream().anyMatch(power -> TerramityMoves.going(player, power));
	}

	/**
	 * A 60-tick move: the blow lands at age 36, and shock rings spread from age 40 to 52.
	 */
	private static int uvogreSlam(ServerPlayer player, LivingEntity creature) {
		boolean weightless = player.m_20068_();
		// A one-element array lets the tick callback set the ring centre later; if the player
		// fails the check at age 36 it stays null and no rings follow.
		BlockPos ringCentre[] = new BlockPos[1];
		Vec3 start = player.m_20182_();
		// The flag value read into weightless is put back by the end callback, so the slam doesn't
		// leave the flag changed.
		player.m_20242_(true);
		TerramityMoves.go(player, UVOGRE_SLAM, 60, age -> {
			if (age == 36 && player.m_6084_()) {
				TerramityKit.tremble(player, start, 40);
				// Hits everything in a 5-block cube around a point 6 blocks ahead, for 30 damage
				// each.
				strikeBox(player, centreAhead(player, 6), 2.5, DamageTypes.f_268566_, 30);
				BlockPos ahead = ahead(player, 7);
				// The ring sits on the column of the block hit 7 blocks ahead, one block below the
				// player's floored feet height.
				ringCentre[0] = new BlockPos(ahead.m_123341_(), Mth.m_14107_(player.m_20186_()) - 1, ahead.m_123343_());
				if (TerramityKit.smashes(player)) {
					Vec3 look = player.m_20154_();
					// Height uses the creature's eye height rather than the player's, tilted by
					// twice the look's vertical part.
					double eyes = player.m_20186_() + creature.m_20192_() + look.f_82480_ * 2;
					// Two 7-by-7 slabs four layers tall, at 4 and 7 blocks along the look, give
					// 392 smash calls; the far slab sits one layer lower.
					for (int i = 1; i <= 4; i++)
						for (int xi = -3; xi <= 3; xi++)
							for (int zi = -3; zi <= 3; zi++) {
								TerramityKit.smash(player, BlockPos.m_274561_(player.m_20185_() + look.f_82479_ * 4 + xi, eyes + i - 3, player.m_20189_() + look.f_82481_ * 4 + zi));
								TerramityKit.smash(player, BlockPos.m_274561_(player.m_20185_() + look.f_82479_ * 7 + xi, eyes + i - 4, player.m_20189_() + look.f_82481_ * 7 + zi));
							}
				}
			}
			// After the slam, a widening shock ring every other tick.
			if (ringCentre[0] != null && age >= 40 && age <= 52 && age % 2 == 0)
				shockRing(player, ringCentre[0], (age - 36) / 2);
			// The callback's result is the liveness check the slam's own blow at age 36 also
			// depends on.
			return player.m_6084_();
		}, () -> player.m_20242_(weightless));
		// Each move method returns a fixed number once its move is started.
		return 150;
	}

	/**
	 * A 40-tick move whose only action is at age 25.
	 */
	private static int uvogreSwing(ServerPlayer player, LivingEntity creature) {
		Vec3 start = player.m_20182_();
		TerramityMoves.go(player, UVOGRE_SWING, 40, age -> {
			if (age == 25 && player.m_6084_()) {
				TerramityKit.tremble(player, start, 25);
				if (TerramityKit.smashes(player)) {
					Vec3 look = player.m_20154_();
					double eyes = player.m_20186_() + creature.m_20192_() + look.f_82480_;
					// Seven layers of 7-by-7 at 3 and 5 blocks ahead give 686 smash calls, the far
					// block one layer higher.
					for (int i = -3; i <= 3; i++)
						for (int xi = -3; xi <= 3; xi++)
							for (int zi = -3; zi <= 3; zi++) {
								TerramityKit.smash(player, BlockPos.m_274561_(player.m_20185_() + look.f_82479_ * 3 + xi, eyes + i, player.m_20189_() + look.f_82481_ * 3 + zi));
								TerramityKit.smash(player, BlockPos.m_274561_(player.m_20185_() + look.f_82479_ * 5 + xi, eyes + i + 1, player.m_20189_() + look.f_82481_ * 5 + zi));
							}
				}
				// The swing's damage cube is 6 blocks wide around a point 7 blocks ahead.
				strikeBox(player, centreAhead(player, 7), 3, DamageTypes.f_268566_, 30);
			}
			return player.m_6084_();
		}, null);
		return 140;
	}

	/**
	 * Fires once at age 10 of a 26-tick move, from 1.6 blocks above the feet.
	 */
	private static int gatmancerHolyRound(ServerPlayer player, LivingEntity creature) {
		TerramityMoves.go(player, GATMANCER_HOLY_ROUND, 26, age -> {
			if (age == 10 && player.m_6084_()) {
				Vec3 look = player.m_20154_();
				HolyRoundProjectileProjectileEntity round = new HolyRoundProjectileProjectileEntity((EntityType) TerramityModEntities.HOLY_ROUND_PROJECTILE_PROJECTILE.get(), player, player.m_284548_());
				// The round can't be picked up after it lands.
				round.f_36705_ = AbstractArrow.Pickup.DISALLOWED;
				// Speed 4, no spread, damage 10, knockback 1.
				send(player, creature, List.of(round), at(player, 1.6), look, 4, 0, 10, 1);
				// Recoil pushes the player back.
				player.m_20256_(look.m_82490_(-0.5));
				player.f_19864_ = true;
			}
			return player.m_6084_();
		}, null);
		return 56;
	}

	/**
	 * Each Conjurling move runs 32 ticks and fires at age 20, returning 112.
	 */
	private static int conjurlingOnyx(ServerPlayer player, LivingEntity creature) {
		TerramityMoves.go(player, CONJURLING_ONYX, 32, age -> {
			if (age == 20 && player.m_6084_())
				send(player, creature, List.of(new OnyxBlastProjectileProjectileEntity((EntityType) TerramityModEntities.ONYX_BLAST_PROJECTILE_PROJECTILE.get(), creature, player.m_284548_())), at(player, 0.3), player.m_20154_(), 0.55F, 0, 70, 1);
			return player.m_6084_();
		}, null);
		return 112;
	}

	/**
	 * Three rounds are built, but with 0 inaccuracy they all leave from the same point along the
	 * same line.
	 */
	private static int conjurlingAntiGravity(ServerPlayer player, LivingEntity creature) {
		TerramityMoves.go(player, CONJURLING_ANTIGRAVITY, 32, age -> {
			if (age == 20 && player.m_6084_())
				send(player, creature, volley(3, () -> new AntiGravityRoundProjectileProjectileEntity((EntityType) TerramityModEntities.ANTI_GRAVITY_ROUND_PROJECTILE_PROJECTILE.get(), creature, player.m_284548_())), at(player, 0.3), player.m_20154_(), 0.8F, 0, 35, 1);
			return player.m_6084_();
		}, null);
		return 112;
	}

	private static int conjurlingShock(ServerPlayer player, LivingEntity creature) {
		TerramityMoves.go(player, CONJURLING_SHOCK, 32, age -> {
			if (age == 20 && player.m_6084_())
				send(player, creature, volley(3, () -> new ShockBoltEntity((EntityType) TerramityModEntities.SHOCK_BOLT.get(), creature, player.m_284548_())), at(player, 0.3), player.m_20154_(), 0.66F, 0, 35, 1);
			return player.m_6084_();
		}, null);
		return 112;
	}

	private static int conjurlingFireballs(ServerPlayer player, LivingEntity creature) {
		TerramityMoves.go(player, CONJURLING_FIREBALL, 32, age -> {
			if (age == 20 && player.m_6084_())
				send(player, creature, volley(3, () -> new FireballProjectileProjectileEntity((EntityType) TerramityModEntities.FIREBALL_PROJECTILE_PROJECTILE.get(), creature, player.m_284548_())), at(player, 0.3), player.m_20154_(), 1, 0, 30, 1);
			return player.m_6084_();
		}, null);
		return 112;
	}

	/**
	 * Fires at once with no timed move, so busy only blocks this while another Elite Skeleton move
	 * is going.
	 */
	private static int eliteSkeletonShot(ServerPlayer player, LivingEntity creature) {
		Vec3 look = player.m_20154_();
		// Speed 10 with damage 1.5, from 1.2 blocks up; the recoil below is the full look vector
		// reversed.
		send(player, creature, List.of(new GoldRoundProjectileProjectileEntity((EntityType) TerramityModEntities.GOLD_ROUND_PROJECTILE_PROJECTILE.get(), creature, player.m_284548_())), at(player, 1.2), look, 10, 0, 1.5, 1);
		// Recoil pushes the player back.
		player.m_20256_(look.m_82490_(-1));
		player.f_19864_ = true;
		return 80;
	}

	/**
	 * The cheapest move: fired at once with knockback 0, returning 15.
	 */
	private static int sentryLaser(ServerPlayer player, LivingEntity creature) {
		send(player, creature, List.of(new SoulLaserProjectileEntity((EntityType) TerramityModEntities.SOUL_LASER_PROJECTILE.get(), creature, player.m_284548_())), at(player, 1), player.m_20154_(), 4, 0, 5, 0);
		return 15;
	}

	private static int effigySlam(ServerPlayer player, LivingEntity creature) {
		// Root the player in place for the duration of the slam.
		AttributeInstance speed = player.m_21051_(Attributes.f_22279_);
		// Removing the modifier before adding it means a second slam never finds an old copy with
		// the same id.
		if (speed != null) {
			speed.m_22120_(EFFIGY_FREEZE);
			// Adding -30 to the base value is meant to hold the player in place while the move
			// runs.
			speed.m_22118_(new AttributeModifier(EFFIGY_FREEZE, "tm_effigy_freeze", -30, AttributeModifier.Operation.ADDITION));
		}
		// Everything happens at age 8; the end callback always takes the speed penalty off again.
		TerramityMoves.go(player, EFFIGY_SLAM, 26, age -> {
			if (age == 8 && player.m_6084_()) {
				// Three soulshots aimed straight up from 2 blocks above the feet; inaccuracy 30 is
				// what spreads them apart.
				send(player, creature, volley(3, () -> new SoulshotProjectileProjectileEntity((EntityType) TerramityModEntities.SOULSHOT_PROJECTILE_PROJECTILE.get(), creature, player.m_284548_())), at(player, 2.0), new Vec3(0, 4, 0), 0.66F, 30, 16, 1);
				// Launch grounded targets nearby, then break the ground under the player.
				stamp(player);
				TerramityKit.particles(player, ParticleTypes.f_123755_, player.m_20185_(), player.m_20186_() + 0.1, player.m_20189_(), 60, 1.66, 0, 1.66, 0.05);
				// Breaks blocks around the spot one block below the player's feet, after the
				// targets there have been launched.
				ThreeByThreeBreakProcedure.execute(player.m_284548_(), player.m_20185_(), player.m_20186_() - 1, player.m_20189_());
			}
			return player.m_6084_();
		}, () -> {
			if (speed != null)
				speed.m_22120_(EFFIGY_FREEZE);
		});
		return 80;
	}

	/**
	 * The player's feet position raised by up, used as the launch point for shots.
	 */
	private static Vec3 at(ServerPlayer player, double up) {
		return new Vec3(player.m_20185_(), player.m_20186_() + up, player.m_20189_());
	}

	private static BlockPos ahead(ServerPlayer player, double distance) {
		Vec3 eye = player.m_146892_();
		Vec3 end = eye.m_82549_(player.m_20154_().m_82490_(distance));
		// Casts against block outlines, ignoring fluids, from the eyes along the look for the
		// given distance.
		BlockHitResult hit = player.m_9236_().m_45547_(new ClipContext(eye, end, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
		// Only the block position of the hit result is used, whether or not the ray hit a block.
		return hit.m_82425_();
	}

	private static Vec3 centreAhead(ServerPlayer player, double distance) {
		BlockPos block = ahead(player, distance);
		// Uses the block's integer x and z corner with the player's own height, so the damage box
		// stays at body level even when the block hit is lower.
		return new Vec3(block.m_123341_(), player.m_20186_(), block.m_123343_());
	}

	/**
	 * Looks up the damage type in the level's registry and names the player as the cause.
	 */
	private static DamageSource source(ServerPlayer player, ResourceKey<DamageType> type) {
		return new DamageSource(player.m_9236_().m_9598_().m_175515_(Registries.f_268580_).m_246971_(type), player);
	}

	/**
	 * Links the player and target before dealing damage, so the hit is credited to the player.
	 */
	private static void blow(ServerPlayer player, LivingEntity target, DamageSource source, float damage) {
		target.m_6598_(player);
		player.m_21335_(target);
		target.m_6469_(source, damage);
	}

	private static void strikeBox(ServerPlayer player, Vec3 centre, double half, ResourceKey<DamageType> type, float damage) {
		DamageSource source = source(player, type);
		// A box built from one point and grown by half on each side is a cube 2 × half wide around
		// that point.
		for (LivingEntity target : player.m_9236_().m_6443_(LivingEntity.class, new AABB(centre, centre).m_82400_(half), e -> MorphTools.canHit(player, e)))
			blow(player, target, source, damage);
	}

	private static void shockRing(ServerPlayer player, BlockPos centre, int radius) {
		// A set, so an entity touched by several ring cells is hit once per ring; insertion order
		// keeps hits in the order they were found.
		Set<LivingEntity> touched = new LinkedHashSet<>();
		for (int dx = -radius; dx <= radius; dx++)
			for (int dz = -radius; dz <= radius; dz++) {
				// dx and dz are ints, so the squares are exact before the square root.
				double distance = Math.sqrt(dx * dx + dz * dz);
				// Keeps cells within half a block of the radius: at radius 2, (2,1) at 2.24 stays,
				// (1,1) at 1.41 and (2,2) at 2.83 are skipped.
				if (distance < radius - 0.5 || distance > radius + 0.5)
					continue;
				TerramityKit.waveBlock(player, centre.m_7918_(dx, 0, dz));
				// Each kept cell contributes the creatures in its block grown by half a block.
				touched.addAll(player.m_9236_().m_6443_(LivingEntity.class, new AABB(centre.m_7918_(dx, 0, dz)).m_82400_(0.5), e -> MorphTools.canHit(player, e)));
			}
		// The ring does 25 damage of this type to each touched target, once per ring.
		DamageSource fall = source(player, DamageTypes.f_268671_);
		for (LivingEntity target : touched) {
			blow(player, target, fall, 25);
			// Knock the target upward after the hit.
			Vec3 motion = target.m_20184_();
			// Vertical speed is set after the hit, so the 0.8 launch is what is left on the
			// target.
			target.m_20334_(motion.f_82479_, 0.8, motion.f_82481_);
			target.f_19864_ = true;
		}
	}

	private static void stamp(ServerPlayer player) {
		// Centred 1.5 blocks below the feet, so the 5-block box reaches mostly below the player.
		Vec3 centre = new Vec3(player.m_20185_(), player.m_20186_() - 1.5, player.m_20189_());
		DamageSource explosion = source(player, DamageTypes.f_268565_);
		// Besides canHit, targets must pass the grounded check, so airborne creatures are skipped.
		for (LivingEntity target : player.m_9236_().m_6443_(LivingEntity.class, new AABB(centre, centre).m_82400_(2.5), e -> MorphTools.canHit(player, e) && e.m_20096_())) {
			Vec3 motion = target.m_20184_();
			// Vertical speed 0.6 is set before the 36-damage hit, so any push from the hit comes
			// after it.
			target.m_20334_(motion.f_82479_, 0.6, motion.f_82481_);
			target.f_19864_ = true;
			blow(player, target, explosion, 36);
		}
	}

	/**
	 * Calls the supplier count times, giving separate projectile instances with no position or aim
	 * set yet.
	 */
	private static List<AbstractArrow> volley(int count, Supplier<AbstractArrow> shot) {
		List<AbstractArrow> shots = new ArrayList<>();
		for (int i = 0; i < count; i++)
			shots.add(shot.get());
		return shots;
	}

	/**
	 * Every shot gets the same start, direction, speed and spread; only inaccuracy can make them
	 * part.
	 */
	private static void send(ServerPlayer player, LivingEntity creature, List<AbstractArrow> shots, Vec3 from, Vec3 direction, float speed, float inaccuracy, double damage, int knockback) {
		// The launching and spawning run inside MorphTools.asShooter with the player and the
		// creature.
		MorphTools.asShooter(player, creature, () -> {
			for (AbstractArrow shot : shots) {
				shot.m_6034_(from.f_82479_, from.f_82480_, from.f_82481_);
				shot.m_36781_(damage);
				shot.m_36735_(knockback);
				shot.m_20225_(true);
				// Launches along direction with the given speed and inaccuracy, then the shot is
				// added to the player's server level.
				shot.m_6686_(direction.f_82479_, direction.f_82480_, direction.f_82481_, speed, inaccuracy);
				player.m_284548_().m_7967_(shot);
			}
		});
	}
}
