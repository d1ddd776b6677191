package com.elneren.wukong.client.armor;

import com.elneren.wukong.armor.ArmorPiece;
import com.elneren.wukong.armor.ArmorRegistry;
import com.elneren.wukong.armor.ArmorTooltips;
import com.elneren.wukong.armor.ArmorWear;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.player.Input;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.UseAnim;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client input and tooltip hooks for generic armour pieces.
 */
@Mod.EventBusSubscriber(modid = "wukong", value = Dist.CLIENT)
public final class ArmorClientEvents {

    /**
     * While the player wears the Pilgrim's Headband and sprints, not riding,
     * while drinking, the movement input is scaled up five times.
     */
    @SubscribeEvent
    public static void onMovementInput(MovementInputUpdateEvent event) {
        Player player = event.getEntity();
        if (!player.m_20142_() || !player.m_6117_() || player.m_20159_()) {
            return;
        }
        if (player.m_21211_().m_41780_() != UseAnim.DRINK || !ArmorWear.has(player, "pilgrims_headband")) {
            return;
        }
        Input input = event.getInput();
        // Both fields are multiplied with no clamp, so a full-strength 1.0 becomes 5.0.
        input.f_108567_ *= 5.0f;
        input.f_108566_ *= 5.0f;
    }

    /** External pieces' worn-effect lines — see {@code ArmorTooltips}. */
    @SubscribeEvent
    public static void onTooltip(ItemTooltipEvent event) {
        ArmorPiece piece = ArmorRegistry.of(event.getItemStack().m_41720_());
        // Only external pieces that opt in with externalTooltip get lines here.
        if (piece == null || !piece.external || !piece.externalTooltip) {
            return;
        }
        // The lines are collected first so they can be inserted as one block, in order.
        List<Component> lines = new ArrayList<>();
        ArmorTooltips.append(piece, event.getEntity(), lines);
        // Insert right under the first line (the item name).
        event.getToolTip().addAll(Math.min(1, event.getToolTip().size()), lines);
    }

    private ArmorClientEvents() {
    }
}
