package com.elneren.wukong.client.boss.kingofflowingsands;

import com.elneren.wukong.boss.kingofflowingsands.KingOfFlowingSandsPillarEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Pillar renderer: textured by crack stage and sunk into the ground as the
 * entity reports. A broken pillar keeps its jagged stump while the upper
 * part topples off it and falls to the floor.
 */
public class KingOfFlowingSandsPillarRenderer extends EntityRenderer<KingOfFlowingSandsPillarEntity> {

    /**
     * cracks() indexes this directly, so it must stay within 0 to 2.
     */
    private static final ResourceLocation[] TEXTURES = {
            KingOfFlowingSandsSonRenderer.tex("pillar"),
            KingOfFlowingSandsSonRenderer.tex("pillar_cracked"),
            KingOfFlowingSandsSonRenderer.tex("pillar_crumbling"), // also used once broken
    };

    /** Break timeline (ticks after the break): the upper part has toppled by
     * TOPPLE and is no longer drawn from SETTLE on. */
    private static final int TOPPLE = 14;
    /**
     * SETTLE must stay above TOPPLE; the slam phase divides by their difference, 12 ticks.
     */
    private static final int SETTLE = 26;

    private final ModelPart base;
    private final ModelPart upper;
    private final ModelPart jagged;

    public KingOfFlowingSandsPillarRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        ModelPart root = ctx.m_174023_(KingOfFlowingSandsProps.PILLAR);
        this.base = root.m_171324_("base");
        this.upper = root.m_171324_("upper");
        this.jagged = root.m_171324_("jagged");
        this.f_114477_ = 0.9f;
    }

    @Override
    public void m_7392_(KingOfFlowingSandsPillarEntity pillar, float entityYaw, float partialTicks,
                       PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        poseStack.m_85836_();
        float sunk = pillar.sunk(partialTicks);
        // Lowers the pillar 6.4 blocks per unit of sunk, e.g. 0.25 sinks it 1.6 blocks.
        poseStack.m_85837_(0.0, -sunk * 6.4, 0.0);
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0f - pillar.m_146908_()));
        poseStack.m_85841_(-1.0f, -1.0f, 1.0f);
        // After the flip, the base's bottom at y=24, or 1.5 blocks, lands 0.001 above the entity's
        // position.
        poseStack.m_85837_(0.0, -1.501, 0.0);

        boolean broken = pillar.isBroken();
        VertexConsumer consumer = buffer.m_6299_(RenderType.m_110458_(
                TEXTURES[broken ? 2 : pillar.cracks()]));

        // Reset the upper part's pose; the topple below sets it afresh.
        upper.m_233569_();
        base.m_104301_(poseStack, consumer, packedLight, OverlayTexture.f_118083_);
        if (!broken) {
            upper.m_104301_(poseStack, consumer, packedLight, OverlayTexture.f_118083_);
        } else {
            jagged.m_104301_(poseStack, consumer, packedLight, OverlayTexture.f_118083_);
            // Ticks since the break, including the partial tick.
            float t = pillar.f_19797_ - pillar.brokenAt + partialTicks;
            // MIN_VALUE marks an unknown break time, where the subtraction above wraps; the upper
            // part is then skipped, as it is from SETTLE on.
            if (pillar.brokenAt != Integer.MIN_VALUE && t < SETTLE) {
                // e.g. t = 7 gives f = 0.5 and ease 0.25.
                float f = Mth.m_14036_(t / TOPPLE, 0.0f, 1.0f);
                float ease = f * f; // accelerating fall
                // Parity of the pillar's m_19879_() value fixes the fall direction, so it never
                // flips between frames.
                float dir = (pillar.m_19879_() & 1) == 0 ? 1.0f : -1.0f;
                // Rolls up to 1.45 rad about the upper part's origin, which sits on the break
                // line.
                upper.f_104205_ = ease * 1.45f * dir;
                upper.f_104200_ = dir * f * 6.0f;
                // Starts from -5, the upper part's rest offset in the layer definition, and moves
                // down 10 while toppling.
                upper.f_104201_ = -5.0f + f * 10.0f;
                // Stays 0 until TOPPLE, then reaches 1 at SETTLE, e.g. t = 20 gives 0.5 and 12
                // extra down.
                float slam = Mth.m_14036_((t - TOPPLE) / (SETTLE - TOPPLE), 0.0f, 1.0f);
                upper.f_104201_ += slam * 24.0f; // sinks after toppling
                upper.m_104301_(poseStack, consumer, packedLight, OverlayTexture.f_118083_);
            }
        }
        // Popped before the super call so it draws with the pose it was given, not the sunk and
        // flipped one.
        poseStack.m_85849_();
        super.m_7392_(pillar, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(KingOfFlowingSandsPillarEntity pillar) {
        // Drawing picks its own texture by stage; this reports only the intact one.
        return TEXTURES[0];
    }
}
