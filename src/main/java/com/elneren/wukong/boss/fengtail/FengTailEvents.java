package com.elneren.wukong.boss.fengtail;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.EntityMountEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The encounter's rules for the rider of the Feng-Tail General:
 *
 *  - dismounting is denied while the cricket does not allow it, but never when
 *    the rider or the cricket is dead or removed, or the player has disconnected
 *  - a player who logs out while riding is let go to the ground
 *  - a rider takes no fall damage, and a fall shortly after a marked release
 *    does no damage either
 *  - while the hands are busy you cannot attack, break or right-click.
 */
@Mod.EventBusSubscriber(modid = "wukong", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class FengTailEvents
{
    /** Game time of a release after which the next fall does no damage. */
    private static final String PEAK_KEY = "wukong.fengTailSafeFall";

    /** How long after the release a fall is still safe, in ticks. */
    private static final long SAFE_FALL_TICKS = 600L;

    @Nullable
    public static FengTailEntity cricketOf(@Nullable Entity rider)
    {
        // Returns the rider's vehicle only when it is a FengTailEntity. A null rider, or one
        // riding something else, gives null.
        return rider != null && rider.m_20202_() instanceof FengTailEntity ft ? ft : null;
    }

    @SubscribeEvent
    public static void onMount(EntityMountEvent event)
    {
        // Handles only a dismount from the cricket, and only when f_46443_ is false.
        if (!event.isDismounting() || !(event.getEntityBeingMounted() instanceof FengTailEntity ft) || event.getLevel().f_46443_)
            return;
        var rider = event.getEntityMounting();
        // a departure through death, removal or disconnection is never stopped
        if (rider.m_213877_() || !rider.m_6084_()
            || (rider instanceof ServerPlayer sp && sp.m_9232_())
            || ft.m_213877_() || !ft.m_6084_()) return;
        // Cancelling the event keeps the rider on.
        if (!ft.mayDismount()) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onLogOut(PlayerEvent.PlayerLoggedOutEvent event)
    {
        var ft = cricketOf(event.getEntity());
        // A player leaving the game while riding is let go with Release.GROUND.
        if (ft != null) ft.letGo(event.getEntity(), FengTailEntity.Release.GROUND);
    }

    @SubscribeEvent
    public static void onAttacked(LivingAttackEvent event)
    {
        // riders of the cricket take no fall damage
        if (cricketOf(event.getEntity()) != null && event.getSource().m_276093_(DamageTypes.f_268671_)) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onFall(LivingFallEvent event)
    {
        var entity = event.getEntity();
        var data = entity.getPersistentData();
        // The mark is removed on the first fall that reads it, whether or not it saves that fall,
        // so one mark covers at most one fall.
        if (data.m_128441_(PEAK_KEY))
        {
            long peak = data.m_128454_(PEAK_KEY);
            data.m_128473_(PEAK_KEY);
            // only a recent mark counts, so an old one never saves a later fall
            if (entity.m_9236_().m_46467_() - peak <= SAFE_FALL_TICKS)
            {
                // Zeroing the distance and cancelling the event both stop the fall damage.
                event.setDistance(0F);
                event.setCanceled(true);
            }
        }
    }

    // ---------------------------------------------------------------- hands locked

    private static boolean busy(@Nullable Player player)
    {
        // A null player, or one not riding the cricket, is never busy.
        var ft = cricketOf(player);
        return ft != null && ft.handsBusy();
    }

    /**
     * Each kind of input needs its own handler like these; one with no handler here is not blocked
     * while the hands are busy.
     */
    @SubscribeEvent
    public static void onAttackEntity(AttackEntityEvent event) { if (busy(event.getEntity())) event.setCanceled(true); }

    @SubscribeEvent
    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) { if (busy(event.getEntity())) event.setCanceled(true); }

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) { if (busy(event.getEntity())) event.setCanceled(true); }

    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) { if (busy(event.getEntity())) event.setCanceled(true); }

    @SubscribeEvent
    public static void onInteractEntity(PlayerInteractEvent.EntityInteract event) { if (busy(event.getEntity())) event.setCanceled(true); }

    @SubscribeEvent
    public static void onBreak(BlockEvent.BreakEvent event) { if (busy(event.getPlayer())) event.setCanceled(true); }

    private FengTailEvents() {}
}
