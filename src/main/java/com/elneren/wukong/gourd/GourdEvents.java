package com.elneren.wukong.gourd;

import com.elneren.wukong.registry.ModBlocks;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.entity.player.PlayerWakeUpEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Server-side wiring for the gourd: the interrupting blow, the keeper shrine, respawn, sleep,
 * login and dimension changes, and the effects that follow the player each tick. The work itself
 * is done by {@link Sips}; this class only calls into it at the right moments.
 */
@Mod.EventBusSubscriber(modid = "wukong")
public final class GourdEvents {

    // Exhaustion recorded at the start and at the end of a player tick while Tireless is on.
    private static final Map<Player, Float> EXHAUSTION = new WeakHashMap<>();
    /**
     * Weak keys, so a player object that is gone drops out of both maps.
     */
    private static final Map<Player, Float> EXHAUSTION_AT_END = new WeakHashMap<>();

    private GourdEvents() {}

    // ---- the interrupting blow ----

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDamage(LivingDamageEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Zero or negative damage is ignored entirely.
        if (event.getAmount() <= 0f) return;

        // A blow that would kill the player is reported whether or not they are drinking.
        if (event.getAmount() >= player.m_21223_()) Sips.beforeLethalBlow(player);

        // Only a blow that lands while drinking can interrupt, and only when the config allows it
        // and the player is not uninterruptible.
        if (!Sips.isDrinking(player)) return;
        if (!isBlow(event.getSource())) return;
        if (!GourdConfig.hitsInterrupt()) return;
        if (Sips.uninterruptible(player)) return;

        Sips.interrupt(player);
    }

    /** A blow is damage with an attacker or a direct source entity, or damage of the two tagged kinds. */
    public static boolean isBlow(DamageSource source) {
        // Any attacker or direct source entity counts, as well as the two tagged damage kinds.
        return source.m_7639_() != null
                || source.m_7640_() != null
                || source.m_269533_(DamageTypeTags.f_268415_)
                || source.m_269533_(DamageTypeTags.f_268725_);
    }

    // ---- the shrine ----

    @SubscribeEvent
    public static void onUseBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (event.getHand() != InteractionHand.MAIN_HAND) return;
        if (!event.getLevel().m_8055_(event.getPos()).m_60713_(ModBlocks.KEEPER_SHRINE.get())) return;

        // Crouching with anything in hand skips the shrine.
        boolean reachingForTheGourd = !player.m_21205_().m_41619_()
                || !player.m_21206_().m_41619_();
        // Crouching with both hands empty still visits the shrine.
        if (player.m_36341_() && reachingForTheGourd) return;

        GourdShrine.visit(player, event.getPos());
    }

    // ---- death → respawn ----

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        // Kept items come back before the sync or refill below.
        Sips.giveBackKept(player);

        // Leaving the End does not refill; neither does a respawn with the refill turned off.
        if (event.isEndConquered() || !GourdConfig.refillOnRespawn()) {
            // Even without a refill the client gets a sync after respawn.
            Sips.sync(player);
            return;
        }
        Sips.refill(player, Sips.Refill.RESPAWN);
    }

    // ---- the bed ----

    @SubscribeEvent
    public static void onWakeUp(PlayerWakeUpEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Only a completed sleep refills.
        if (event.wakeImmediately() || event.updateLevel()) return;
        if (GourdConfig.refillOnSleep()) Sips.refill(player, Sips.Refill.SLEEP);
    }

    // ---- login & travel ----

    @SubscribeEvent
    public static void onLogIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Before the sync, so the client sees the swapped-back state.
        Sips.swapBack(player);
        Sips.sync(player);
    }

    @SubscribeEvent
    public static void onLogOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Undone on logout as well, so the saved player does not carry the swap.
        Sips.swapBack(player);
    }

    @SubscribeEvent
    public static void onChangeDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        // The client copy is resent after changing dimension.
        if (event.getEntity() instanceof ServerPlayer player) Sips.sync(player);
    }

    // Highest priority, so the swap is undone before the drops are worked out.
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) Sips.swapBack(player);
    }

    // ---- simulation that follows the player ----

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (!(event.player instanceof ServerPlayer player)) return;
        boolean immune = GourdStats.isChillImmune(player);
        if (event.phase == TickEvent.Phase.START) {
            // Freeze ticks are cleared at both the start and the end of the tick.
            if (immune && player.m_146888_() > 0) player.m_146917_(0);
            // Tireless: exhaustion gained between ticks and during the tick is rolled back.
            if (player.m_21023_(GourdRegistry.TIRELESS.get())) {
                var pendingCost = EXHAUSTION_AT_END.get(player);
                if (pendingCost != null) {
                    // Puts exhaustion back to its value at the end of the last tick, undoing what
                    // was gained between ticks.
                    GourdStats.restoreExhaustion(player, pendingCost);
                }
                // Baseline that the end phase restores.
                EXHAUSTION.put(player, GourdStats.exhaustionOf(player));
            } else {
                // Both records are cleared, so a later Tireless does not restore stale values.
                EXHAUSTION.remove(player);
                EXHAUSTION_AT_END.remove(player);
            }
            return;
        }
        if (immune && player.m_146888_() > 0) player.m_146917_(0);
        var before = EXHAUSTION.get(player);
        if (before != null) {
            GourdStats.restoreExhaustion(player, before);
            // Recorded before Sips.tick, so exhaustion added there is undone at the next start
            // phase.
            EXHAUSTION_AT_END.put(player, GourdStats.exhaustionOf(player));
        }
        Sips.tick(player);
    }

    /** Tells a player who starts tracking another what that player carries. */
    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        if (!(event.getEntity() instanceof ServerPlayer watcher)) return;
        if (!(event.getTarget() instanceof ServerPlayer carried)) return;
        Sips.tellCarriedTo(watcher, carried);
    }

    // Chill immunity cancels freezing damage.
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onAttacked(LivingAttackEvent event) {
        if (event.getSource().m_269533_(DamageTypeTags.f_268419_)
                && GourdStats.isChillImmune(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    // A player's damage bonus scales what they deal to others.
    @SubscribeEvent
    public static void onHurt(LivingHurtEvent event) {
        if (!(event.getSource().m_7639_() instanceof Player attacker)) return;
        // Damage a player does to themselves is not scaled.
        if (attacker == event.getEntity()) return;
        float bonus = GourdStats.damageBonusOf(attacker);
        if (bonus > 0f) {
            // A bonus of 0.25 turns 8 damage into 10; a bonus of zero or less leaves the amount as
            // it is.
            event.setAmount(event.getAmount() * (1f + bonus));
        }
    }

    // Display copies never drop; a player's items may be kept through death.
    @SubscribeEvent
    public static void onDrops(LivingDropsEvent event) {
        // Display copies are removed first, so they are never kept through death either.
        event.getDrops().removeIf(item -> Sips.isDisplayCopy(item.m_32055_()));
        if (event.getEntity() instanceof ServerPlayer player && GourdConfig.keepOnDeath()) {
            Sips.keepThroughDeath(player, event.getDrops());
        }
    }

    // Display copies never enter the world as item entities.
    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        if (event.getEntity() instanceof ItemEntity item && Sips.isDisplayCopy(item.m_32055_())) {
            // Cancelling the join keeps the item entity out of the world.
            event.setCanceled(true);
        }
    }
}
