package com.elneren.wukong.client.morph;

import com.elneren.wukong.morph.Morph;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * While in a form with a lot of health, replaces the rows of hearts with
 * a single heart, the health as numbers and a bar.
 */
@Mod.EventBusSubscriber(modid = "wukong", value = Dist.CLIENT)
public final class MorphHealth {

    private static final ResourceLocation ICONS = new ResourceLocation("textures/gui/icons.png");

    /** Above this much health and absorption the numbers replace the hearts. */
    private static final float MAX_HEARTS_SHOWN = 40.0f;

    @SubscribeEvent
    public static void onHealth(RenderGuiOverlayEvent.Pre event) {
        Minecraft minecraft = Minecraft.m_91087_();
        Player player = minecraft.f_91074_;
        if (event.getOverlay() != VanillaGuiOverlay.PLAYER_HEALTH.type()
                || player == null || Morph.formOf(player) == null) {
            return;
        }
        // Few enough hearts for the normal rows
        if (player.m_21233_() + player.m_6103_() <= MAX_HEARTS_SHOWN) {
            return;
        }

        event.setCanceled(true);

        GuiGraphics graphics = event.getGuiGraphics();
        // The hotbar is 182 pixels wide, so this is its left edge.
        int x = event.getWindow().m_85445_() / 2 - 91;
        int y = event.getWindow().m_85446_()
                - (minecraft.f_91065_ instanceof ForgeGui gui ? gui.leftHeight : 39);

        // Background heart and the one that is filled
        int fill = player.m_21023_(MobEffects.f_19614_) ? 88
                : player.m_21023_(MobEffects.f_19615_) ? 124 : 52;
        graphics.m_280218_(ICONS, x, y, 16, 0, 9, 9);
        graphics.m_280218_(ICONS, x, y, fill, 0, 9, 9);

        float health = player.m_21223_();
        String text = Mth.m_14167_(health) + " / " + Mth.m_14167_(player.m_21233_());
        if (player.m_6103_() > 0.0f) {
            text += " +" + Mth.m_14167_(player.m_6103_());
        }
        graphics.m_280056_(minecraft.f_91062_, text, x + 11, y + 1, 0xFF5555, true);

        // A bar under the numbers, to see how much is left at a glance
        int width = 70;
        // max health is above 40 here, so the division is safe. For example, 150 of 200 gives
        // round(52.5) = 53 pixels of 70.
        int filled = Mth.m_14045_(Math.round(width * health / player.m_21233_()), 0, width);
        graphics.m_280509_(x + 11, y + 10, x + 11 + width, y + 11, 0xFF3A1010);
        graphics.m_280509_(x + 11, y + 10, x + 11 + filled, y + 11, 0xFFE03030);

        // The other bars start above ours from now on
        if (minecraft.f_91065_ instanceof ForgeGui gui) {
            // The heart is 9 tall and the bar sits at y + 10, so the next bar starts after 12
            // pixels.
            gui.leftHeight += 12;
        }
    }

    private MorphHealth() {
    }
}
