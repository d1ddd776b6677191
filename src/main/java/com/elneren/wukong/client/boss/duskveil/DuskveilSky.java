package com.elneren.wukong.client.boss.duskveil;

import com.elneren.wukong.boss.duskveil.DuskveilConfig;
import com.elneren.wukong.boss.duskveil.DuskveilEntity;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexSorting;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/**
 * Blood Moon sky effects while a living Duskveil with its Blood Moon active is
 * near the camera: a red moon, a red screen veil and red fog drawn in close.
 */
@Mod.EventBusSubscriber(modid = "wukong", value = Dist.CLIENT)
public final class DuskveilSky {

    /**
     * The search box is the camera's box grown by 64 blocks on every side.
     */
    private static final double REACH = 64D;

    private static final ResourceLocation MOON = DuskveilRenderer.tex("moon");

    /** Fixed direction of the moon from the camera. */
    private static final Vec3 MOON_DIR = new Vec3(0.45D, 0.62D, -0.64D).m_82541_();
    private static final float MOON_DISTANCE = 100F;
    private static final float MOON_SIZE = 30F;

    /**
     * strength is this tick's value and strengthO the last tick's; render code interpolates
     * between them so the effect does not step once per tick.
     */
    private static float strength;
    private static float strengthO;

    private DuskveilSky() {}

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase is handled, so strength moves once per tick.
        if (event.phase != TickEvent.Phase.END) return;

        Minecraft minecraft = Minecraft.m_91087_();
        Entity camera = minecraft.m_91288_();
        boolean red = camera != null && minecraft.f_91073_ != null
                && DuskveilConfig.bloodMoon()
                && !minecraft.f_91073_.m_6443_(DuskveilEntity.class,
                        camera.m_20191_().m_82400_(REACH),
                        veil -> veil.m_6084_() && veil.bloodMoon()).isEmpty();

        strengthO = strength;
        // Ease toward the target; fading out is slightly faster than fading in.
        strength = Mth.m_14121_(strength, red ? 1F : 0F, red ? 0.04F : 0.05F);
    }

    public static float strength(float partialTick) {
        return Mth.m_14179_(partialTick, strengthO, strength);
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        float red = strength(event.getPartialTick());
        // At zero nothing is drawn and the fog events below leave vanilla values alone.
        if (red <= 0F) return;

        // The moon goes in after the sky so terrain covers it. The veil goes in after the level so
        // it covers the whole finished world.
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_SKY) {
            drawMoon(event.getPoseStack(), red);
        } else if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_LEVEL) {
            drawVeil(red);
        }
    }

    /**
     * The moon: a textured quad at a fixed direction from the camera, its
     * alpha following the strength. It does not write depth.
     */
    private static void drawMoon(PoseStack poseStack, float strength) {
        poseStack.m_85836_();
        // Fixed direction from the camera.
        poseStack.m_85837_(MOON_DIR.f_82479_ * MOON_DISTANCE, MOON_DIR.f_82480_ * MOON_DISTANCE,
                MOON_DIR.f_82481_ * MOON_DISTANCE);
        // Billboarded: face the camera, so it reads as a disc wherever it sits.
        poseStack.m_252781_(Minecraft.m_91087_().f_91063_.m_109153_().m_253121_());
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180F));

        // The matrix is read before the pop, so the event's pose stack comes back unchanged.
        Matrix4f m = poseStack.m_85850_().m_252922_();
        poseStack.m_85849_();

        float half = MOON_SIZE / 2F;
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // No depth write, so the moon at 100 blocks never hides terrain drawn after it.
        RenderSystem.depthMask(false);
        RenderSystem.disableCull();
        RenderSystem.setShader(GameRenderer::m_172820_);
        RenderSystem.setShaderTexture(0, MOON);

        BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
        buffer.m_166779_(VertexFormat.Mode.QUADS,
                com.mojang.blaze3d.vertex.DefaultVertexFormat.f_85819_);
        // The bottom corners take v = 1 so the texture is not drawn upside down.
        buffer.m_252986_(m, -half, -half, 0F).m_7421_(0F, 1F).m_85950_(1F, 1F, 1F, strength).m_5752_();
        buffer.m_252986_(m, half, -half, 0F).m_7421_(1F, 1F).m_85950_(1F, 1F, 1F, strength).m_5752_();
        buffer.m_252986_(m, half, half, 0F).m_7421_(1F, 0F).m_85950_(1F, 1F, 1F, strength).m_5752_();
        buffer.m_252986_(m, -half, half, 0F).m_7421_(0F, 0F).m_85950_(1F, 1F, 1F, strength).m_5752_();
        BufferUploader.m_231202_(buffer.m_231175_());

        // Render state is global, so cull, depth mask and blend are restored for the draws that
        // follow.
        RenderSystem.enableCull();
        RenderSystem.depthMask(true);
        RenderSystem.disableBlend();
    }

    /**
     * The full-screen veil over the finished frame: a red multiply, a faint
     * additive red, then a dark red gradient from the top edge. Projection and
     * model-view are swapped to a screen-space view for the draw and restored
     * afterwards.
     */
    private static void drawVeil(float strength) {
        // Screen-space ortho projection and an identity model-view.
        Matrix4f projection = new Matrix4f(RenderSystem.getProjectionMatrix());
        // Projection and sorting are saved here and restored at the end.
        com.mojang.blaze3d.vertex.VertexSorting sorting = RenderSystem.getVertexSorting();

        // The ortho maps 0..1 on both axes with y = 0 at the top, so the quads use unit
        // coordinates at any window size.
        RenderSystem.setProjectionMatrix(new Matrix4f().setOrtho(0F, 1F, 1F, 0F, -1F, 1F),
                com.mojang.blaze3d.vertex.VertexSorting.f_276633_);
        com.mojang.blaze3d.vertex.PoseStack view = RenderSystem.getModelViewStack();
        view.m_85836_();
        view.m_166856_();
        RenderSystem.applyModelViewMatrix();

        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.disableCull();
        RenderSystem.enableBlend();
        RenderSystem.setShader(GameRenderer::m_172811_);

        // Multiply the frame toward red: dst * src.
        RenderSystem.blendFunc(GlStateManager.SourceFactor.DST_COLOR, GlStateManager.DestFactor.ZERO);
        // At strength 1 green is kept at 32% and blue at 28%, with red untouched; at 0.5 they
        // become 66% and 64%.
        quad(1F, Mth.m_14179_(strength, 1F, 0.32F), Mth.m_14179_(strength, 1F, 0.28F),
                1F, 1F);

        // A faint additive red on top.
        RenderSystem.blendFunc(GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ONE);
        // ONE, ONE ignores alpha, so at full strength this adds 0.09 red and a trace of blue.
        quad(0.09F * strength, 0F, 0.006F * strength, 1F, 1F);

        // Dark red gradient, strongest at the top edge and gone just past
        // the middle of the screen.
        RenderSystem.defaultBlendFunc();
        BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
        buffer.m_166779_(VertexFormat.Mode.QUADS,
                DefaultVertexFormat.f_85815_);
        // Alpha is 0 along y = 0.55 and 0.45 * strength at the top; interpolation between the
        // vertices makes the gradient.
        buffer.m_5483_(0F, 0.55F, 0F).m_85950_(0.12F, 0F, 0.01F, 0F).m_5752_();
        buffer.m_5483_(1F, 0.55F, 0F).m_85950_(0.12F, 0F, 0.01F, 0F).m_5752_();
        buffer.m_5483_(1F, 0F, 0F).m_85950_(0.12F, 0F, 0.01F, 0.45F * strength).m_5752_();
        buffer.m_5483_(0F, 0F, 0F).m_85950_(0.12F, 0F, 0.01F, 0.45F * strength).m_5752_();
        BufferUploader.m_231202_(buffer.m_231175_());

        RenderSystem.disableBlend();
        RenderSystem.enableCull();
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
        // Model-view and projection are undone in the reverse order they were set.
        view.m_85849_();
        RenderSystem.applyModelViewMatrix();
        RenderSystem.setProjectionMatrix(projection, sorting);
    }

    /** One flat-coloured screen quad, from the top edge down to bottom. */
    private static void quad(float red, float green, float blue, float alpha, float bottom) {
        BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        buffer.m_5483_(0F, bottom, 0F).m_85950_(red, green, blue, alpha).m_5752_();
        buffer.m_5483_(1F, bottom, 0F).m_85950_(red, green, blue, alpha).m_5752_();
        buffer.m_5483_(1F, 0F, 0F).m_85950_(red, green, blue, alpha).m_5752_();
        buffer.m_5483_(0F, 0F, 0F).m_85950_(red, green, blue, alpha).m_5752_();
        BufferUploader.m_231202_(buffer.m_231175_());
    }

    /** Pulls the fog colour toward red. */
    @SubscribeEvent
    public static void onFogColor(ViewportEvent.ComputeFogColor event) {
        float red = strength((float) event.getPartialTick());
        if (red <= 0F) return;
        // The fog colour moves toward (0.55, 0.02, 0.04) in proportion to strength.
        event.setRed(Mth.m_14179_(red, event.getRed(), 0.55F));
        event.setGreen(Mth.m_14179_(red, event.getGreen(), 0.02F));
        event.setBlue(Mth.m_14179_(red, event.getBlue(), 0.04F));
    }

    @SubscribeEvent
    public static void onRenderFog(ViewportEvent.RenderFog event) {
        float red = strength((float) event.getPartialTick());
        if (red <= 0F) return;
        // Draw the fog in close.
        event.setNearPlaneDistance(Mth.m_14179_(red, event.getNearPlaneDistance(), 6F));
        // The target is min(far, 60), so this never pushes the fog farther out than it was.
        event.setFarPlaneDistance(Mth.m_14179_(red, event.getFarPlaneDistance(),
                Math.min(event.getFarPlaneDistance(), 60F)));
        // Forge applies the changed plane distances only when the event is cancelled.
        event.setCanceled(true);
    }
}
