/*
 * Darkens the HUD with a translucent full-screen tint while the config allows dimming and a live,
 * awakened KangJinStarEntity is within 48 blocks of the player. The tint strength eases in and out
 * once per tick, and render both advances and draws it, so it must be called every frame with the
 * partial tick.
 */
package com.elneren.wukong.client.boss.kangjinstar;

import com.elneren.wukong.boss.kangjinstar.KangJinStarConfig;
import com.elneren.wukong.boss.kangjinstar.KangJinStarEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.Mth;
import net.minecraftforge.client.gui.overlay.ForgeGui;

final class KangJinStarSky {

    // Slewed 0→1 alpha, stepped once per game tick in world time and
    // interpolated by partial tick when drawn.
    private static float shade;
    private static float shadeO;
    /**
     * Starting at -1 means the first frame in a world always advances the fade; the != test also
     * advances it if world time jumps backwards.
     */
    private static long lastTick = -1L;

    static void render(ForgeGui gui, GuiGraphics graphics, float partialTick, int width, int height) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null) {
            // With no world or player the fade resets, so entering a world starts with no tint
            // instead of a leftover value.
            shade = 0.0F;
            shadeO = 0.0F;
            return;
        }

        long now = mc.f_91073_.m_46467_();
        // Several frames share one tick and only the first advances the fade, which keeps the fade
        // speed tied to ticks rather than frame rate.
        if (now != lastTick) {
            lastTick = now;
            shadeO = shade;
            boolean dim = KangJinStarConfig.dimSky()
                && !mc.f_91073_.m_6443_(
                    KangJinStarEntity.class,
                    mc.f_91074_.m_20191_().m_82400_(48.0D),
                    star -> star.m_6084_() && star.isAwakened()
                ).isEmpty();
            // Fades in by 0.05 per tick, reaching full after 20 ticks, and out by 0.04, clearing
            // from full after 25 ticks.
            shade = Mth.m_14036_(shade + (dim ? 0.05F : -0.04F), 0.0F, 1.0F);
        }

        float s = Mth.m_14179_(partialTick, shadeO, shade);
        if (s <= 0.0F) {
            return;
        }
        // At full shade this is (int)(1 × 0.30 × 255) = 76, so the tint stays at about 30% opacity
        // or less.
        int alpha = (int) (s * 0.30F * 255.0F);
        int color = (alpha << 24) | 0x0A1430;
        graphics.m_285795_(RenderType.m_285907_(), 0, 0, width, height, -500, color);
    }

    private KangJinStarSky() {
    }
}
