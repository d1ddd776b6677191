package com.elneren.wukong.client.boss.stonevanguard;

import com.elneren.wukong.boss.stonevanguard.StoneVanguardEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Vector3f;

/**
 * Renders the stone vanguard at double scale, with a glow layer and a boulder
 * held at the right fist.
 */
public class StoneVanguardRenderer extends MobRenderer<StoneVanguardEntity, StoneVanguardModel> {

    public static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "wukong", "textures/entity/stone_vanguard/stone_vanguard.png");

    /** Render type for the full-bright glow pass. */
    private static final RenderType GLOW = RenderType.m_110488_(ResourceLocation.fromNamespaceAndPath(
            "wukong", "textures/entity/stone_vanguard/glow.png"));

    public static final float SCALE = 2f;

    /** Scale of the held boulder. */
    private static final float BOULDER_SIZE = 1.5f;

    private final BoulderModel boulder;

    public StoneVanguardRenderer(EntityRendererProvider.Context context) {
        // The 2.2 here matches the awake shadow size restored each frame in the render method.
        super(context, new StoneVanguardModel(context.m_174023_(StoneVanguardModel.LAYER)), 2.2f);
        this.boulder = new BoulderModel(context.m_174023_(BoulderModel.LAYER));
        this.m_115326_(new GlowLayer(this));
    }

    @Override
    public ResourceLocation m_5478_(StoneVanguardEntity boss) { return TEXTURE; }

    @Override
    protected void m_7546_(StoneVanguardEntity boss, PoseStack poseStack, float partialTickTime) {
        // Doubles the model. The held-boulder mapping repeats SCALE, so both places must change
        // together.
        poseStack.m_85841_(SCALE, SCALE, SCALE);
    }

    /** 180 - yaw turns the model to face along its body yaw. */
    @Override
    protected void m_7523_(StoneVanguardEntity boss, PoseStack poseStack, float ageInTicks,
                           float rotationYaw, float partialTicks) {
        // Any change here must be mirrored in heldBoulder, which rebuilds the same rotation.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180f - rotationYaw));
    }

    @Override
    public void m_7392_(StoneVanguardEntity boss, float entityYaw, float partialTick,
                        PoseStack poseStack, MultiBufferSource buffers, int light) {
        // Smaller shadow while piled up dormant.
        this.f_114477_ = (boss.isDormant() && boss.getAction() == 0) ? 1.8f : 2.2f;
        super.m_7392_(boss, entityYaw, partialTick, poseStack, buffers, light);
        // No held boulder while dying.
        if (boss.holdsBoulder(partialTick) && boss.f_20919_ == 0) {
            heldBoulder(boss, partialTick, poseStack, buffers, light);
        }
    }

    private void heldBoulder(StoneVanguardEntity boss, float pt, PoseStack poseStack,
                             MultiBufferSource buffers, int light) {
        // Interpolated between the previous and current body yaw so the boulder doesn't jump
        // between ticks.
        float bodyYaw = Mth.m_14189_(pt, boss.f_20884_, boss.f_20883_);

        // Rebuild the transform the model is drawn with (body yaw, flip, scale and
        // the feet offset) to map the fist point from model space into entity space.
        PoseStack toMesh = new PoseStack();
        toMesh.m_252781_(Axis.f_252436_.m_252977_(180f - bodyYaw));
        // The negative x and y scale reproduce the flip the living-entity renderer applies before
        // drawing the model, combined with SCALE.
        toMesh.m_85841_(-SCALE, -SCALE, SCALE);
        // The same feet offset the living-entity renderer applies; with SCALE 2 it becomes about 3
        // blocks.
        toMesh.m_252880_(0f, -1.501f, 0f);
        // The fist point (0, 4, -2) is in the fist bone's pixels and is read from the pose set
        // during this frame's draw.
        Vector3f start = toMesh.m_85850_().m_252922_()
                .transformPosition(this.f_115290_.pointOn("right_fist", 0f, 4f, -2f));
        float tick = boss.f_19797_ + pt;
        poseStack.m_85836_();
        poseStack.m_252880_(start.x, start.y, start.z);
        // Slow spin over time, tilted off vertical.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(-bodyYaw + tick * 2.0f));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(25f));
        poseStack.m_85841_(BOULDER_SIZE, BOULDER_SIZE, BOULDER_SIZE);
        this.boulder.m_7695_(poseStack, buffers.m_6299_(this.boulder.m_103119_(BoulderModel.TEXTURE)),
                light, OverlayTexture.f_118083_, 1f, 1f, 1f, 1f);
        poseStack.m_85849_();
    }

    /**
     * Full-bright glow pass whose brightness follows the boss's glow value with a
     * slight flicker.
     */
    private static class GlowLayer extends RenderLayer<StoneVanguardEntity, StoneVanguardModel> {

        GlowLayer(RenderLayerParent<StoneVanguardEntity, StoneVanguardModel> parent) {
            super(parent);
        }

        @Override
        public void m_6494_(PoseStack poseStack, MultiBufferSource buffers, int light,
                            StoneVanguardEntity boss, float limbSwing, float limbSwingAmount,
                            float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
            float pulse = boss.glow(partialTick);
            // A pulse at or below 0.01 would be invisible, so the pass is skipped.
            if (pulse <= 0.01f) return;
            if (boss.f_20919_ > 0) return; // no glow while dying
            // Two sines of unrelated frequency give an irregular flicker.
            float breath = 0.85f + 0.15f * Mth.m_14031_(ageInTicks * 0.9f)
                    * Mth.m_14031_(ageInTicks * 0.31f + 1f);
            // The product of the two sines is in [-1, 1], so breath stays between 0.70 and 1.00.
            float a = pulse * breath;
            // Brightness is scaled through the colour channels, with alpha left at 1.
            this.m_117386_().m_7695_(poseStack,
                    buffers.m_6299_(StoneVanguardRenderer.GLOW),
                    15728880, // full bright
                    OverlayTexture.f_118083_, a, a, a, 1f);
        }
    }
}
