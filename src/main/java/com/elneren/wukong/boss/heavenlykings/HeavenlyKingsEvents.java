package com.elneren.wukong.boss.heavenlykings;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.entity.EntityMountEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingSwapItemsEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Rules for riding the giant Stone Monkey: the rider stays mounted until the monkey allows a dismount,
 * is shielded from attacks, can't attack, interact or break blocks, and swapping hands casts the
 * monkey's spell.
 */
@Mod.EventBusSubscriber(modid = "wukong", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class HeavenlyKingsEvents {
    private HeavenlyKingsEvents() {}

    /** The giant monkey this entity is riding, if that's what it's doing. */
    @Nullable
    public static HeavenlyKingsMonkeyEntity monkeyOf(@Nullable Entity rider) {
        return rider != null && rider.m_20202_() instanceof HeavenlyKingsMonkeyEntity monkey ? monkey : null;
    }

    // ---- staying in the saddle ----

    @SubscribeEvent
    public static void onMount(EntityMountEvent event) {
        // Only dismounts from a monkey are ever vetoed, and mounting is never blocked. Nothing is
        // done when the level's f_46443_ flag is set.
        if (!event.isDismounting() || !(event.getEntityBeingMounted() instanceof HeavenlyKingsMonkeyEntity monkey)
                || event.getLevel().f_46443_) return;
        var rider = event.getEntityMounting();
        // A rider that is removed, dead or disconnecting is always let go.
        boolean leaving = rider.m_213877_() || !rider.m_6084_()
                || (rider instanceof ServerPlayer p && p.m_9232_());
        // A leaving rider is never held, even while mayDismount() is false, so a monkey can't keep
        // a removed, dead or disconnecting rider seated.
        if (!leaving && !monkey.mayDismount()) event.setCanceled(true);
    }

    /** The rider takes no hits while riding, except from sources in the exempt damage tag. */
    @SubscribeEvent
    public static void onAttacked(LivingAttackEvent event) {
        // This applies to any entity riding a monkey, not only players.
        if (monkeyOf(event.getEntity()) != null && !event.getSource().m_269533_(DamageTypeTags.f_268738_)) {
            event.setCanceled(true);
        }
    }

    /** Swap hands casts the monkey's spell instead of swapping items. */
    @SubscribeEvent
    public static void onSwapHands(LivingSwapItemsEvent.Hands event) {
        var monkey = monkeyOf(event.getEntity());
        if (monkey == null) return;
        // The event is cancelled before the spell is cast, so the hands never swap. A swap press
        // casts the spell every time the rider triggers it.
        event.setCanceled(true);
        monkey.spell();
    }

    // ---- the rider can't attack, interact, use items or break blocks ----

    @SubscribeEvent
    public static void onAttackEntity(AttackEntityEvent event) {
        // Each handler below uses the same check: an entity that isn't riding a monkey passes
        // through unchanged.
        if (monkeyOf(event.getEntity()) != null) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        if (monkeyOf(event.getEntity()) != null) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (monkeyOf(event.getEntity()) != null) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        if (monkeyOf(event.getEntity()) != null) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onInteractEntity(PlayerInteractEvent.EntityInteract event) {
        if (monkeyOf(event.getEntity()) != null) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onBreak(BlockEvent.BreakEvent event) {
        var player = event.getPlayer();
        // monkeyOf accepts null, so a break event with no player is left alone.
        if (monkeyOf(player) != null) event.setCanceled(true);
    }

    /** A rider logging out ends the monkey's fight at once. */
    @SubscribeEvent
    public static void onLogOut(PlayerEvent.PlayerLoggedOutEvent event) {
        var monkey = monkeyOf(event.getEntity());
        // This is in addition to onMount, which already releases a disconnecting rider.
        if (monkey != null) monkey.endNow();
    }
}
