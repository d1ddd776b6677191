package com.elneren.wukong.spell;

import com.elneren.wukong.entity.boss.BossRoster;
import com.elneren.wukong.spell.form.FormLogic;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The spells' server-side ticking and sync triggers: unlock checks (on boss deaths and on a 1 s
 * poll), the Life-Saving Strand's reset on respawn, the re-syncs on login, respawn and dimension
 * change, and the data hooks ({@link SpellData}) the cast paths call.
 */
@Mod.EventBusSubscriber(modid = "wukong")
public final class SpellEvents {

    /** How close a boss death must be to a player to count as witnessed, in blocks. */
    private static final double WITNESS = 64.0;

    private SpellEvents() {}

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // The tick event fires in both START and END phases. Acting only on END runs the work once
        // per tick.
        if (event.phase != TickEvent.Phase.END) return;
        // Client-side players are skipped. All of this is server state.
        if (event.player instanceof ServerPlayer player) tick(player);
    }

    /**
     * The per-tick spell work: form upkeep, Cloud Step, Spell Binder and the ring, a 1 s unlock poll
     * (staggered by entity id), and a sync every 2 s while not transformed.
     */
    public static void tick(ServerPlayer player) {
        FormLogic.tick(player);
        CloudStep.tick(player);
        SpellBinder.tick(player);
        RingOfFireBuffs.tick(player);
        long now = player.m_9236_().m_46467_();
        // Adding the entity id spreads players across the 20 ticks. Example: with id 7, the poll
        // runs when the game time is 13, 33, 53 and so on.
        if ((now + player.m_19879_()) % 20 == 0) {
            SpellUnlocks.checkNew(player, true);
        }
        // No periodic sync while transformed.
        if (now % 40 == 0 && FormState.get(player) == null) {
            SpellSync.send(player);
        }
    }

    /**
     * A boss death near a player teaches its spell or transformation. The roster is checked first, so
     * most deaths walk no further; players within 64 blocks count.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDeath(LivingDeathEvent event) {
        LivingEntity dead = event.getEntity();
        if (!(dead.m_9236_() instanceof ServerLevel level)) return;
        // Deaths not in the boss roster stop here, before any player loop.
        if (BossRoster.of(dead.m_6095_()) == null) return;
        for (ServerPlayer player : level.m_6907_()) {
            // Compares squared distances, so 64 blocks becomes 4096, and no square root is needed.
            if (player.m_20280_(dead) < WITNESS * WITNESS) SpellUnlocks.checkNew(player, true);
        }
    }

    /** Logging in: if anything was learned offline it is announced now, otherwise the known set is
     *  pushed quietly; either way the look state is sent too. */
    @SubscribeEvent
    public static void onLogIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // A full sync is sent only when checkNew reports nothing new.
            if (!SpellUnlocks.checkNew(player, false)) SpellSync.send(player);
            SpellSync.look(player, -1, 0, 0, Float.NaN);
        }
    }

    /**
     * Respawning: the Life-Saving Strand's cooldown is cleared (not when coming back from the End);
     * either way the spells and the look state are re-synced.
     */
    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // A return from the End is not a death, so the Strand's cooldown is kept.
            if (!event.isEndConquered()) {
                // A ready time of 0 makes the Strand ready at once.
                SpellData.setReadyAt(player, GameSpells.LIFE_SAVING_STRAND, 0);
            }
            SpellSync.send(player);
            SpellSync.look(player, -1, 0, 0, Float.NaN);
        }
    }

    /** Changing dimension: re-push the spells and the look state the way a login does. */
    @SubscribeEvent
    public static void onChangeDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            SpellSync.send(player);
            SpellSync.look(player, -1, 0, 0, Float.NaN);
        }
    }

    // ---- Hooks the cast paths call ----------------------------------------------------

    /** Counts one more transformation taken. */
    public static void countForm(ServerPlayer player) {
        SpellData.countForm(player);
    }

    /** Holds the running spell cooldowns for this tick. */
    public static void pauseCooldowns(ServerPlayer player) {
        SpellData.pauseCooldowns(player);
    }
}
