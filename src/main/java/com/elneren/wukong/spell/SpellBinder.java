/*
 * cast checks the cooldown, then stores a binder-until tick and a ready-at tick before playing
 * effects and sending a message. While binds reports true, onHurt scales the player's damage to
 * others by the configured bonus. tick clears the binding once the level time reaches
 * binder-until. end also clears it on death, on waking or on right-clicking a keeper shrine, and
 * returns at once if nothing is stored.
 */
package com.elneren.wukong.spell;

import com.elneren.wukong.WukongConfig;
import com.elneren.wukong.entity.DivineLightEntity;
import com.elneren.wukong.registry.ModBlocks;
import com.elneren.wukong.relic.RelicEffects;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.entity.player.PlayerWakeUpEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

/**
 * Spell Binder: for a configured time the player's hits on others deal bonus damage. The
 * binding ends when the time runs out, on death, on waking up, or at a keeper shrine.
 */
@Mod.EventBusSubscriber(modid = "wukong")
public final class SpellBinder {
	private static final DustParticleOptions GOLD = new DustParticleOptions(
			new Vector3f(1.0F, 0.8F, 0.25F), 1.0F);

	private SpellBinder() {
	}

	public static boolean binds(Player player) {
		// With this level flag set, only the local player can count as bound, read from
		// SpellSync.Client; otherwise the stored tick must be strictly later than the level's
		// current time.
		if (player.m_9236_().f_46443_) {
			return SpellSync.Client.isSelf(player) && SpellSync.Client.bound();
		}
		return SpellData.binderUntil(player) > player.m_9236_().m_46467_();
	}

	public static void cast(ServerPlayer player) {
		ServerLevel level = player.m_284548_();
		int left = SpellData.cooldownLeft(player, GameSpells.SPELL_BINDER);
		if (left > 0) {
			SpellSlots.tell(player, Component.m_237110_("message.wukong.spells.cooldown",
					GameSpells.SPELL_BINDER.displayName(), (left + 19) / 20));
			return;
		}
		long now = level.m_46467_();
		// e.g. a cast at tick 500 with a 200-tick duration binds while the time is below 700, and
		// tick() ends it at 700.
		SpellData.setBinderUntil(player, now + WukongConfig.ticks(SpellConfig.BINDER_DURATION));
		SpellData.setReadyAt(player, GameSpells.SPELL_BINDER,
				now + GameSpells.SPELL_BINDER.cooldownTicks());
		// Glyph, light, particles and sounds at the chest.
		Vec3 chest = player.m_20182_().m_82520_(0.0, player.m_20206_() * 0.62, 0.0);
		// The glyph sits 0.45 blocks ahead of the chest, along the direction built from the
		// player's yaw.
		Vec3 front = chest.m_82549_(Vec3.m_82498_(0.0F, player.m_146908_()).m_82490_(0.45));
		SpellGlyphEntity.flash(level, front, player.m_146908_(), 0, 30);
		DivineLightEntity.burst(level, chest, Vec3.m_82498_(0.0F, player.m_146908_()),
				0.9, 0xFFC23D, 0.08F, 8);
		level.m_8767_(GOLD, chest.f_82479_, chest.f_82480_, chest.f_82481_, 30, 0.35, 0.45, 0.35, 0.0);
		level.m_8767_(ParticleTypes.f_123810_, chest.f_82479_, chest.f_82480_, chest.f_82481_, 10, 0.3, 0.4, 0.3, 0.04);
		level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_11668_,
				SoundSource.PLAYERS, 0.5F, 1.6F);
		level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_11699_,
				SoundSource.PLAYERS, 1.2F, 0.7F);
		level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_276532_,
				SoundSource.PLAYERS, 1.4F, 0.9F);
		RelicEffects.castSpell(player);
		// The bonus is shown as a rounded percentage, e.g. 0.25 becomes 25.
		player.m_5661_(Component.m_237110_("message.wukong.spells.binder_on",
				Math.round(SpellConfig.BINDER_BONUS.get() * 100))
				.m_130940_(ChatFormatting.GOLD), true);
		SpellSync.look(player, -1, 0, 0, Float.NaN);
	}

	/** Ends the binding; tells the player only if it was still active and {@code tell} is set. */
	public static void end(ServerPlayer player, boolean tell) {
		// Zero means nothing is stored, so a second trigger, such as waking after death, sends
		// nothing.
		if (SpellData.binderUntil(player) <= 0L) {
			return;
		}
		// Read before clearing, because binds compares the stored tick and would report false
		// afterwards.
		boolean was = binds(player);
		SpellData.setBinderUntil(player, 0L);
		if (was && tell) {
			player.m_5661_(
					Component.m_237115_("message.wukong.spells.binder_off").m_130940_(ChatFormatting.GRAY), true);
		}
		SpellSync.send(player);
		SpellSync.look(player, -1, 0, 0, Float.NaN);
	}

	static void tick(ServerPlayer player) {
		long until = SpellData.binderUntil(player);
		// Cheap early exit while no binding is stored.
		if (until <= 0L) {
			return;
		}
		ServerLevel level = player.m_284548_();
		if (level.m_46467_() >= until) {
			end(player, true);
		}
	}

	@SubscribeEvent(priority = EventPriority.HIGH)
	public static void onHurt(LivingHurtEvent event) {
		if (event.getSource().m_7639_() instanceof ServerPlayer player && player != event.getEntity()
				&& binds(player)) {
			// e.g. 8 damage with a 0.25 bonus becomes 10. At HIGH priority this runs before
			// RingOfFireBuffs.onHurt at LOW, so a target inside a ring with 0.5 protection then
			// takes 5.
			event.setAmount((float) (event.getAmount() * (1.0 + SpellConfig.BINDER_BONUS.get())));
		}
	}

	@SubscribeEvent
	public static void onDeath(LivingDeathEvent event) {
		// A death cancelled earlier, such as by the life-saving strand, keeps the binding.
		if (event.getEntity() instanceof ServerPlayer player && !event.isCanceled()) {
			end(player, false);
		}
	}

	@SubscribeEvent
	public static void onWakeUp(PlayerWakeUpEvent event) {
		if (event.getEntity() instanceof ServerPlayer player) {
			end(player, true);
		}
	}

	@SubscribeEvent
	public static void onShrine(PlayerInteractEvent.RightClickBlock event) {
		if (event.getEntity() instanceof ServerPlayer player
				&& player.m_9236_().m_8055_(event.getPos()).m_60713_(ModBlocks.KEEPER_SHRINE.get())) {
			end(player, true);
		}
	}
}
