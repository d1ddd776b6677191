/*
 * Tracks on the client how far the camera is into a golden realm and turns that into gold fog and
 * a screen tint. It also shows a short bright flash near a point published by HundredEyedEntity.
 * onClientTick moves strength toward 1 or 0 each tick and keeps the previous value in strengthO,
 * and the render-time methods blend the two by partialTick. renderOverlay is registered as a GUI
 * overlay in HundredEyedClient, while the fog handlers run from the event bus.
 */
package com.elneren.wukong.client.boss.hundredeyed;

import com.elneren.wukong.boss.hundredeyed.GoldenRealmEntity;
import com.elneren.wukong.boss.hundredeyed.HundredEyedEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.FogRenderer;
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
 * Client-side effects while the camera is inside any golden realm: a
 * gold-tinted fog and a warm overlay, plus a full-screen flash near the boss.
 */
@Mod.EventBusSubscriber(modid = "wukong", value = Dist.CLIENT)
public final class GoldenRealmClient {

    /**
     * Written only by onClientTick and read only through strength(partialTick), which blends the
     * two values.
     */
    private static float strength;
    private static float strengthO;

    /**
     * Depth value passed to every fill call below.
     */
    private static final int BEHIND = -500;
    /**
     * Flash length in ticks: a four-tick rise, then a fade over the remaining 26.
     */
    private static final int FLASH_TICKS = 30;

    private GoldenRealmClient() {}

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Acting only in the END phase gives exactly one step per tick, so the fade rates below
        // are per tick.
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        Entity camera = mc.m_91288_();
        boolean inside = false;
        if (camera != null && mc.f_91073_ != null) {
            // Only realms whose entity lies within the camera's box grown by 36 horizontally and
            // 64 vertically are tested.
            for (GoldenRealmEntity realm : mc.f_91073_.m_45976_(GoldenRealmEntity.class,
                    camera.m_20191_().m_82377_(36.0, 64.0, 36.0))) {
                double r = realm.radius();
                // horizontal distance only
                if (camera.m_20275_(realm.m_20185_(), camera.m_20186_(), realm.m_20189_()) < r * r) {
                    inside = true;
                    break;
                }
            }
        }
        strengthO = strength;
        // Moves toward the target by 0.04 per tick when inside (25 ticks from 0 to 1) and by 0.05
        // when outside (20 ticks back to 0).
        strength = Mth.m_14121_(strength, inside ? 1.0F : 0.0F, inside ? 0.04F : 0.05F);
    }

    private static float strength(float partialTick) {
        return Mth.m_14179_(partialTick, strengthO, strength);
    }

    private static float flash(float partialTick) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.m_91288_() == null) return 0.0F;
        // Age counts ticks since clientFlashTime, plus partialTick so the fade is smooth between
        // ticks.
        float age = mc.f_91073_.m_46467_() - HundredEyedEntity.clientFlashTime + partialTick;
        if (age < 0.0F || age > FLASH_TICKS
                || mc.m_91288_().m_20182_().m_82557_(HundredEyedEntity.clientFlashAt) > 48.0 * 48.0) {
            return 0.0F;
        }
        // Linear rise then linear fade: age 2 gives 0.5, age 4 gives 1.0, and age 17 gives 1 −
        // 13/26 = 0.5.
        return age < 4.0F ? age / 4.0F : 1.0F - (age - 4.0F) / (FLASH_TICKS - 4.0F);
    }

    public static void renderOverlay(ForgeGui gui, GuiGraphics graphics, float partialTick,
            int width, int height) {
        float gold = strength(partialTick);
        if (gold > 0.0F) {
            // Full-screen gold wash at up to 20% alpha, scaled by strength.
            graphics.m_285795_(RenderType.m_285907_(), 0, 0, width, height, BEHIND, argb(0.20F * gold, 0xC88A10));
            // edge is 40% of the screen height; the top gradient fades from 55% alpha to clear
            // over that band, and the bottom one covers only the last 20% of height, from clear to
            // 45%.
            int edge = height * 2 / 5;
            graphics.m_285978_(RenderType.m_285907_(), 0, 0, width, edge,
                    argb(0.55F * gold, 0x3A2600), argb(0.0F, 0x3A2600), BEHIND);
            graphics.m_285978_(RenderType.m_285907_(), 0, height - edge / 2, width, height,
                    argb(0.0F, 0x3A2600), argb(0.45F * gold, 0x3A2600), BEHIND);
        }
        float flash = flash(partialTick);
        if (flash > 0.0F) {
            graphics.m_285795_(RenderType.m_285907_(), 0, 0, width, height, BEHIND,
                    argb(0.92F * flash, 0xFFF4C8));
        }
    }

    @SubscribeEvent
    public static void onFogColor(ViewportEvent.ComputeFogColor event) {
        // Fog colour moves at most 90% toward gold, so some of the normal fog hue stays even at
        // full strength.
        float gold = strength((float) event.getPartialTick()) * 0.9F;
        if (gold > 0.0F) {
            event.setRed(Mth.m_14179_(gold, event.getRed(), 0.78F));
            event.setGreen(Mth.m_14179_(gold, event.getGreen(), 0.58F));
            event.setBlue(Mth.m_14179_(gold, event.getBlue(), 0.16F));
        }
    }

    @SubscribeEvent
    public static void onRenderFog(ViewportEvent.RenderFog event) {
        float gold = strength((float) event.getPartialTick());
        if (gold > 0.0F && event.getMode() == FogRenderer.FogMode.FOG_TERRAIN) {
            // Only terrain fog changes: the near plane moves toward 2 and the far plane toward at
            // most 56, which pulls visibility in as strength rises.
            event.setNearPlaneDistance(Mth.m_14179_(gold, event.getNearPlaneDistance(), 2.0F));
            event.setFarPlaneDistance(Mth.m_14179_(gold, event.getFarPlaneDistance(),
                    Math.min(event.getFarPlaneDistance(), 56.0F)));
            // Forge applies the changed plane distances only when this event is cancelled.
            event.setCanceled(true);
        }
    }

    private static int argb(float alpha, int rgb) {
        // Alpha is clamped to 0..1 before it becomes the top byte, so it cannot spill into the
        // colour bits; 0.5 gives 127. rgb must carry no alpha byte of its own.
        return ((int) (Mth.m_14036_(alpha, 0.0F, 1.0F) * 255.0F) << 24) | rgb;
    }
}
