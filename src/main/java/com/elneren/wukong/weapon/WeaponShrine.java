package com.elneren.wukong.weapon;

import com.elneren.wukong.registry.ModBlocks;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Where you get your first staff: at login (WeaponConfig.willowOnJoin) or at
 * the use of any Keeper's Shrine (WeaponConfig.willowFromShrine), the Keeper
 * hands you a Willow Wood Staff, once per player. The item goes to your
 * inventory, or drops if it is full.
 */
@Mod.EventBusSubscriber(modid = "wukong")
public final class WeaponShrine {
    /** The player-persisted flag recording that the Keeper gave you this staff. */
    public static final String WILLOW_GIVEN = "wukong.willowStaffGiven";

    @SubscribeEvent
    public static void onLogIn(PlayerEvent.PlayerLoggedInEvent e) {
        // Only server players can receive the gift.
        if (e.getEntity() instanceof ServerPlayer player) {
            join(player);
        }
    }

    /** At login, if willowOnJoin and the staff was never given. */
    public static boolean join(ServerPlayer player) {
        // give() runs only when the setting is on.
        return WeaponConfig.willowOnJoin() && give(player, "message.wukong.staff.willow_joined");
    }

    @SubscribeEvent
    public static void onUseBlock(PlayerInteractEvent.RightClickBlock e) {
        // RightClickBlock fires once per hand, so checking MAIN_HAND alone considers the gift once
        // per click.
        if (e.getEntity() instanceof ServerPlayer player
            && e.getHand() == InteractionHand.MAIN_HAND
            && e.getLevel().m_8055_(e.getPos()).m_60713_((Block) ModBlocks.KEEPER_SHRINE.get())
            // sneaking with something in either hand skips the Keeper's gift
            && !(player.m_36341_() && (!player.m_21205_().m_41619_() || !player.m_21206_().m_41619_()))) {
            visit(player, e.getPos());
        }
    }

    /** At a Keeper's Shrine, if willowFromShrine: only within 8 blocks of the
     *  shrine, and only if the staff was never given. */
    public static boolean visit(ServerPlayer player, BlockPos pos) {
        // 64.0 is 8 squared, measured from the shrine block's centre. The block is checked again
        // because the position comes from the caller.
        return WeaponConfig.willowFromShrine() && player.m_20238_(Vec3.m_82512_(pos)) <= 64.0
            && player.m_9236_().m_8055_(pos).m_60713_((Block) ModBlocks.KEEPER_SHRINE.get())
            && give(player, "message.wukong.staff.willow_given");
    }

    private static boolean give(ServerPlayer player, String key) {
        CompoundTag data = player.getPersistentData().m_128469_("PlayerPersisted");
        // One flag covers both login and shrine, so a player gets one staff in all. It lives under
        // PlayerPersisted, which Forge carries over to the respawned player.
        if (data.m_128471_(WILLOW_GIVEN)) {
            return false;
        }
        // The flag is set before the item is made. The compound is written back under
        // PlayerPersisted so the flag is stored.
        data.m_128379_(WILLOW_GIVEN, true);
        player.getPersistentData().m_128365_("PlayerPersisted", data);
        ItemStack staff = new ItemStack((ItemLike) WeaponRegistry.WILLOW_WOOD_STAFF.get());
        // When the inventory cannot take the staff, it is dropped at the player instead.
        if (!player.m_150109_().m_36054_(staff)) {
            player.m_36176_(staff, false);
        }
        player.m_213846_(Component.m_237115_(key).m_130940_(ChatFormatting.GOLD));
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
            SoundEvents.f_12019_, SoundSource.PLAYERS, 0.8F, 0.9F);
        return true;
    }

    private WeaponShrine() {
    }
}
