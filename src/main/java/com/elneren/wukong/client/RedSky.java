package com.elneren.wukong.client;

import com.elneren.wukong.entity.ErlangEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Tints the screen and the fog red while an Erlang that paints the sky red
 * is within reach of the camera. A smoothed 0→1 strength fades the effect in
 * and out so it does not snap.
 */
@Mod.EventBusSubscriber(modid = "wukong", value = Dist.CLIENT)
public final class RedSky {

    private static final double REACH = 48.0;
    /**
     * Depth shared by all three fills below.
     */
    private static final int BEHIND = -500;

    private static float strength;
    private static float strengthO;

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        Entity camera = mc.m_91288_();
        boolean erlangNearby = camera != null
                && mc.f_91073_ != null
                && !mc.f_91073_.m_6443_(ErlangEntity.class,
                        camera.m_20191_().m_82400_(REACH), ErlangEntity::paintsTheSkyRed).isEmpty();

        // The previous value is kept so rendering can interpolate between ticks.
        strengthO = strength;
        // Steps of 0.10 up and 0.05 down: about 10 ticks to fade in and 20 to fade out.
        strength = Mth.m_14121_(strength, erlangNearby ? 1.0F : 0.0F, erlangNearby ? 0.10F : 0.05F);
    }

    private static float strength(float partialTick) {
        return Mth.m_14179_(partialTick, strengthO, strength);
    }

    /**
     * Draws a red wash over the screen with darker gradients fading in from
     * the top and bottom edges.
     */
    public static void renderOverlay(ForgeGui gui, GuiGraphics graphics, float partialTick, int screenWidth, int screenHeight) {
        float a = strength(partialTick);
        if (a <= 0.0F) {
            return;
        }
        int red = 0x7A0006;
        graphics.m_285795_(RenderType.m_285907_(), 0, 0,
                screenWidth, screenHeight, BEHIND, argb(a * 0.45F, red));
        int reddest = 0x140002;
        // Example: at height 480 the top band is 216 pixels and the bottom band 144.
        int band = screenHeight * 9 / 20;
        int floorBand = screenHeight * 3 / 10;
        graphics.m_285978_(RenderType.m_285907_(), 0, 0,
                screenWidth, band, argb(a * 0.70F, reddest), argb(0.0F, reddest), BEHIND);
        graphics.m_285978_(RenderType.m_285907_(), 0, screenHeight - floorBand,
                screenWidth, screenHeight, argb(0.0F, reddest), argb(a * 0.50F, reddest), BEHIND);
    }

    /**
     * Pulls the fog colour toward a deep red.
     */
    @SubscribeEvent
    public static void onFogColor(ViewportEvent.ComputeFogColor event) {
        // Fog is pulled at most 85% of the way toward red.
        float a = strength((float) event.getPartialTick()) * 0.85F;
        if (a <= 0.0F) {
            return;
        }
        event.setRed(Mth.m_14179_(a, event.getRed(), 0.45F));
        event.setGreen(Mth.m_14179_(a, event.getGreen(), 0.02F));
        event.setBlue(Mth.m_14179_(a, event.getBlue(), 0.04F));
    }

    /** Packs a float alpha and a 24-bit RGB colour into ARGB. */
    private static int argb(float alpha, int rgb) {
        // Alpha is clamped first; example: 0.45 gives 114 in the top byte.
        return (int) (Mth.m_14036_(alpha, 0.0F, 1.0F) * 255.0F) << 24 | rgb;
    }

    private RedSky() {
    }
}
