package com.elneren.wukong.client.boss.flamingkeeper;

import com.elneren.wukong.boss.flamingkeeper.FlamingKeeperArena;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/**
 * Client atmosphere: the pale mist that fills the world near the boss's
 * arena (driven by the camera's distance to it), and the dual Yin/Yang gauge
 * drawn above the hotbar for players the arena tracks.
 */
@Mod.EventBusSubscriber(modid = "wukong", value = Dist.CLIENT)
public final class FlamingKeeperClientEvents {

    private static final ResourceLocation ICON = FlamingKeeperRenderer.tex("hud_taiji");

    /** Z offset for the mist fills, keeping them behind the other HUD layers. */
    private static final int BEHIND = -500;

    /** 0..1 arena proximity, eased per tick so the fog never steps. */
    private static float strength;
    /**
     * strengthO holds the previous tick's value, so frames can interpolate between the last two
     * ticks.
     */
    private static float strengthO;

    /** The mist colour. */
    static final float MIST_R = 0.76F;
    static final float MIST_G = 0.77F;
    static final float MIST_B = 0.80F;

    /** Far fog distance at full mist strength. */
    static final float MIST_FAR = 34.0F;

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Checking only the END phase makes the strength advance once per tick.
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        Entity camera = mc.m_91288_();
        float target = 0.0F;
        if (camera != null && mc.f_91073_ != null) {
            for (FlamingKeeperArena a : mc.f_91073_.m_45976_(FlamingKeeperArena.class,
                    camera.m_20191_().m_82377_(48, 40, 48))) {
                // Full strength within 32 blocks horizontally, fading out over
                // the next 20 blocks.
                double dx = a.m_20185_() - camera.m_20185_();
                double dz = a.m_20189_() - camera.m_20189_();
                double horiz = Math.sqrt(dx * dx + dz * dz);
                // For example, 42 blocks away gives (42 − 32) / 20 = 0.5, so near is 0.5.
                float near = 1f - Mth.m_14036_((float) (horiz - 18.0 - 14.0) / 20.0F, 0f, 1f);
                // The nearest, most-shown arena wins, and overlapping arenas never add up.
                target = Math.max(target, near * a.shown(1F));
            }
        }
        strengthO = strength;
        // A full swing from 0 to 1 takes 20 ticks.
        strength = Mth.m_14121_(strength, target, 0.05F); // at most 0.05 per tick, in and out
    }

    private static float strength(float partial) {
        // Interpolation runs from the previous tick's strength toward the current one by the
        // partial tick.
        return Mth.m_14179_(partial, strengthO, strength);
    }

    @SubscribeEvent
    public static void onFogColor(ViewportEvent.ComputeFogColor event) {
        float s = strength((float) event.getPartialTick());
        if (s > 0f) {
            event.setRed(Mth.m_14179_(s, event.getRed(), MIST_R));
            event.setGreen(Mth.m_14179_(s, event.getGreen(), MIST_G));
            event.setBlue(Mth.m_14179_(s, event.getBlue(), MIST_B));
        }
    }

    @SubscribeEvent
    public static void onFog(ViewportEvent.RenderFog event) {
        float s = strength((float) event.getPartialTick());
        if (s > 0f) {
            // At full strength the fog starts 4 blocks from the eye.
            event.setNearPlaneDistance(Mth.m_14179_(s, event.getNearPlaneDistance(), 4.0F));
            event.setFarPlaneDistance(Mth.m_14179_(s, event.getFarPlaneDistance(), MIST_FAR));
            // Forge applies the new fog planes only when this event is cancelled.
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onRenderStage(RenderLevelStageEvent event) {
        // Right after the sky, draw a mist-coloured box around the camera so
        // the horizon melts into the mist.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_SKY) return;
        float s = strength(event.getPartialTick());
        if (s <= 0.01f) return;
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // The box writes no depth, so terrain drawn after the sky is not hidden behind it.
        RenderSystem.depthMask(false);
        // Culling is off because the camera sits inside the box, and the face windings are not all
        // consistent.
        RenderSystem.disableCull();
        // The vertices carry only position and colour, matching the format begun below.
        RenderSystem.setShader(GameRenderer::m_172811_);
        BufferBuilder b = Tesselator.m_85913_().m_85915_();
        b.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        Matrix4f m = event.getPoseStack().m_85850_().m_252922_();
        // The box is 120 blocks on a side, centred on the camera.
        float far = 60.0F;
        float a = Math.min(1.0F, s);
        // six faces of a box standing for the dome
        float[][] faces = {
                {-far, -far, -far, far, -far, -far, far, far, -far, -far, far, -far},
                {-far, -far, far, -far, far, far, far, far, far, far, -far, far},
                {-far, -far, -far, -far, far, -far, -far, far, far, -far, -far, far},
                {far, -far, -far, far, -far, far, far, far, far, far, far, -far},
                {-far, far, -far, far, far, -far, far, far, far, -far, far, far},
                {-far, -far, -far, -far, -far, far, far, -far, far, far, -far, -far}};
        // Each face holds 12 floats: four corners of x, y, z.
        for (float[] f : faces) {
            for (int i = 0; i < 12; i += 3) {
                b.m_252986_(m, f[i], f[i + 1], f[i + 2])
                        .m_85950_(MIST_R, MIST_G, MIST_B, a)
                        .m_5752_();
            }
        }
        // The box is uploaded and drawn at once, before the render state is restored.
        BufferUploader.m_231202_(b.m_231175_());
        // Cull, depth writes and blending go back to their defaults for the passes that follow.
        RenderSystem.enableCull();
        RenderSystem.depthMask(true);
        RenderSystem.disableBlend();
    }

    /** The pale mist on screen: a light wash over the whole view and a soft
     *  grey band fading in at the top and the bottom. */
    public static void renderMist(ForgeGui gui, GuiGraphics g, float partial, int w, int h) {
        float t = strength(partial);
        if (t <= 0f) return;
        // One pale wash over the whole viewport.
        g.m_285795_(RenderType.m_285907_(), 0, 0, w, h, BEHIND, argb(0.07F * t, 0xE6E8EC));
        // A whisper of midground fade at the top and bottom so the haze
        // reads as mountains receding, not as a fog pane stuck to the eyes.
        int band = h / 5;
        // The top band fades from 0.22 × t at the edge down to clear; the bottom band rises to
        // 0.18 × t.
        g.m_285978_(RenderType.m_285907_(), 0, 0, w, band,
                argb(0.22F * t, 0x8E9096), argb(0.0F, 0x8E9096), BEHIND);
        g.m_285978_(RenderType.m_285907_(), 0, h - band, w, h,
                argb(0.0F, 0x8E9096), argb(0.18F * t, 0x8E9096), BEHIND);
    }

    /** The Yin/Yang gauge: a small Taiji icon beside two fill bars for the
     *  player's Yin and Yang. A non-zero state rings the icon and names the
     *  side under it. */
    public static void renderGauge(ForgeGui gui, GuiGraphics g, float partial, int w, int h) {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        if (player == null || mc.f_91073_ == null || mc.f_91066_.f_92062_) return;
        int[] gauge = null;
        // The first live arena that has a gauge for this player.
        for (FlamingKeeperArena a : mc.f_91073_.m_6443_(FlamingKeeperArena.class,
                player.m_20191_().m_82377_(42, 32, 42),
                arena -> arena.isLive())) {
            // A null result means this arena holds no gauge for the player, so the search moves on
            // to the next arena.
            gauge = a.gaugeOf(player.m_19879_());
            if (gauge != null) break;
        }
        if (gauge == null) return;
        // State 1 marks Yin, any other non-zero state Yang.
        int effect = gauge[0];
        int yin = gauge[1];
        int yang = gauge[2];

        // The icon sits 108 px from the right edge. The bars run from gx + 20 to gx + 82, and the
        // box is vertically 18 px below centre.
        int gx = w - 108;
        int gy = h / 2 + 18;
        Font font = mc.f_91062_;
        if (effect != 0) {
            int glow = effect == 1 ? 0xFF101014 : 0xFFF4F6FA;
            // The ring is a square 2 px larger than the 16 px icon on each side, dark for Yin and
            // light for Yang.
            g.m_280509_(gx - 2, gy - 2, gx + 16 + 2, gy + 16 + 2, glow);
        }
        g.m_280163_(ICON, gx, gy, 0.0F, 0.0F, 16, 16, 16, 16);
        int bx = gx + 21;
        g.m_280509_(bx - 1, gy + 2, bx + 61, gy + 7, 0xC0D8DADE);
        // Values are scaled from 0..100 onto 60 px, so 50 fills 30 px. Values above 100 would draw
        // past the 60 px track.
        g.m_280509_(bx, gy + 3, bx + Math.round(60 * yin / 100f), gy + 6, 0xFF0C0C10);
        g.m_280509_(bx - 1, gy + 9, bx + 61, gy + 14, 0xC0202024);
        g.m_280509_(bx, gy + 10, bx + Math.round(60 * yang / 100f), gy + 13, 0xFFF6F7FA);
        if (effect != 0) {
            Component call = Component.m_237115_(effect == 1
                    ? "hud.wukong.keeper_of_flaming_mountains.yin"
                    : "hud.wukong.keeper_of_flaming_mountains.yang");
            int callColor = effect == 1 ? 0xFF2A2A30 : 0xFFFFFFFF;
            int shadow = effect == 1 ? 0xFFE8E8EC : 0xFF101014;
            // The label is centred under the icon's midpoint at gx + 8.
            int cx = gx + 8 - font.m_92852_(call) / 2;
            // The shadow is drawn 1 px down and to the right first, and the label goes on top of
            // it.
            g.m_280614_(font, call, cx + 1, gy + 20, shadow, false);
            g.m_280614_(font, call, cx, gy + 19, callColor, false);
        }
    }

    private static int argb(float a, int rgb) {
        // Alpha is clamped to 0..1 and then truncated, so 0.5 gives 127.
        int alpha = (int) (Mth.m_14036_(a, 0f, 1f) * 255.0F);
        // rgb is OR'd in, so it must carry no alpha bits; every caller here passes a 24-bit
        // colour.
        return (alpha << 24) | rgb;
    }

    private FlamingKeeperClientEvents() {}
}
