/*
 * Renders the Dark Thunder look with Ma Tianba's model layer, swapping the texture while the look
 * is dark and lifting it while the followed player crouches. Two layers draw after the base model.
 * The first is a full-bright pass with Ma Tianba's glow texture. The second, drawn when the thrill
 * fraction exceeds 0.02, is a flickering white-texture pass tinted blue, strong on the whip and
 * faint on the body. One instance is built on first use from the running client and shared by
 * every look.
 */
package com.elneren.wukong.client.spell.darkthunder;

import com.elneren.wukong.boss.flamingkeeper.MaTianbaEntity;
import com.elneren.wukong.client.boss.flamingkeeper.MaTianbaModel;
import com.elneren.wukong.client.boss.flamingkeeper.MaTianbaRenderer;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Dark Thunder with her own textures, an emissive glow layer and the
 * thrill glow.
 */
public class DarkThunderRenderer extends MobRenderer<MaTianbaEntity, DarkThunderModel> {

    public static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "wukong", "textures/entity/dark_thunder/dark_thunder.png");

    /** Texture used while thrilled or late in the burst. */
    public static final ResourceLocation THRILLED = ResourceLocation.fromNamespaceAndPath(
            "wukong", "textures/entity/dark_thunder/dark_thunder_thrilled.png");

    private static final ResourceLocation WHITE = ResourceLocation.fromNamespaceAndPath(
            "wukong", "textures/gui/spells/white.png");

    /**
     * Set once by instance() and reused afterwards.
     */
    @Nullable
    private static DarkThunderRenderer instance;

    public DarkThunderRenderer(EntityRendererProvider.Context context) {
        // Shadow radius 0.9. The model comes from Ma Tianba's layer, so the part names
        // DarkThunderModel looks up must exist there.
        super(context, new DarkThunderModel(context.m_174023_(MaTianbaModel.LAYER)), 0.9F);
        // Layers run in the order added, so the thrill pass draws over the emissive glow.
        this.m_115326_(new Glow(this));
        this.m_115326_(new Thrill(this));
    }

    /** Lazily built from the running client's render context. */
    public static DarkThunderRenderer instance() {
        if (instance == null) {
            Minecraft mc = Minecraft.m_91087_();
            EntityRenderDispatcher dispatcher = mc.m_91290_();
            // Built outside the usual renderer registration, from the current client's own
            // components.
            instance = new DarkThunderRenderer(new EntityRendererProvider.Context(
                    dispatcher, mc.m_91291_(), mc.m_91289_(),
                    dispatcher.m_234586_(), mc.m_91098_(),
                    mc.m_167973_(), mc.f_91062_));
        }
        return instance;
    }

    @Override
    public ResourceLocation m_5478_(MaTianbaEntity ma) {
        // Entities other than a DarkThunderLook always get the base texture.
        boolean dark = false;
        if (ma instanceof DarkThunderLook look) dark |= look.dark();
        return dark ? THRILLED : TEXTURE;
    }

    @Override
    public void m_7392_(MaTianbaEntity ma, float entityYaw, float partialTick,
                        PoseStack poseStack, MultiBufferSource buffers, int light) {
        // Push and pop keep the crouch shift from leaking into later rendering.
        poseStack.m_85836_();
        // Shift the look while the player crouches.
        if (ma instanceof DarkThunderLook look && look.crouching()) {
            poseStack.m_252880_(0.0F, 0.2016129F, 0.0F);
        }
        super.m_7392_(ma, entityYaw, partialTick, poseStack, buffers, light);
        poseStack.m_85849_();
    }

    @Override
    public boolean m_5523_(MaTianbaEntity ma, Frustum frustum,
                           double camX, double camY, double camZ) {
        // Always true, so the look is drawn even when its bounds fall outside the frustum.
        return true;
    }

    /** Emissive layer drawn with Ma Tianba's glow texture. */
    private static final class Glow extends RenderLayer<MaTianbaEntity, DarkThunderModel> {
        Glow(RenderLayerParent<MaTianbaEntity, DarkThunderModel> parent) {
            super(parent);
        }

        @Override
        public void m_6494_(PoseStack poseStack, MultiBufferSource buffers, int light,
                            MaTianbaEntity ma, float limbSwing, float limbSwingAmount,
                            float partialTick, float ageInTicks,
                            float netHeadYaw, float headPitch) {
            // Packed light 0xF00000 is full brightness, so this pass ignores world lighting.
            var consumer = buffers.m_6299_(RenderType.m_110488_(MaTianbaRenderer.GLOW));
            this.m_117386_().m_7695_(poseStack, consumer, 0xF00000,
                    OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
        }
    }

    /**
     * The thrill glow: the whip and, more faintly, the whole body drawn
     * again in a flickering bluish white.
     */
    private static final class Thrill extends RenderLayer<MaTianbaEntity, DarkThunderModel> {
        Thrill(RenderLayerParent<MaTianbaEntity, DarkThunderModel> parent) {
            super(parent);
        }

        @Override
        public void m_6494_(PoseStack poseStack, MultiBufferSource buffers, int light,
                            MaTianbaEntity ma, float limbSwing, float limbSwingAmount,
                            float partialTick, float ageInTicks,
                            float netHeadYaw, float headPitch) {
            if (!(ma instanceof DarkThunderLook look)) return;
            float thrill = look.thrill(partialTick);
            // Near-zero thrill skips both draws.
            if (thrill <= 0.02F) return;
            // Two mismatched beats for an erratic flicker.
            float flicker = 0.75F + 0.25F * Mth.m_14031_(ageInTicks * 2.1F)
                    * Mth.m_14031_(ageInTicks * 0.7F + 1.0F);
            // The whip glows brightest.
            DarkThunderModel model = this.m_117386_();
            var whisker = buffers.m_6299_(RenderType.m_110488_(WHITE));
            // hot runs from 0.85 to 1.0 of thrill as flicker goes from 0.5 to 1. At full thrill
            // and flicker the whip tint is (0.55, 0.85, 1.0).
            float hot = thrill * (0.70F + 0.30F * flicker);
            model.renderWhip(poseStack, whisker, 0xF00000,
                    OverlayTexture.f_118083_,
                    0.55F * hot, 0.85F * hot, 1.0F * hot, 1.0F);
            // The body takes a fainter share of the glow.
            float strength = thrill * 0.25F * flicker;
            // Reuses the white buffer. At full thrill and flicker, strength is 0.25 and the tint
            // is (0.1125, 0.175, 0.25).
            this.m_117386_().m_7695_(poseStack, whisker, 0xF00000,
                    OverlayTexture.f_118083_,
                    0.45F * strength, 0.7F * strength, 1.0F * strength, 1.0F);
        }
    }
}
