package com.elneren.wukong.client.boss.secondprince;

import com.elneren.wukong.boss.secondprince.SecondPrincePillarEntity;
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

/** The pillar: base and upper are separate parts so the upper shaft can topple on its own
 *  once broken; three textures (clean/cracked/crumbling). */
public class SecondPrincePillarRenderer extends EntityRenderer<SecondPrincePillarEntity> {
    /**
     * Index 0 is clean, 1 cracked and 2 crumbling. cracks() is used directly as the index, so it
     * must stay within 0..2.
     */
    private static final ResourceLocation[] TEXTURES = {
            SecondPrinceRenderer.tex("pillar"),
            SecondPrinceRenderer.tex("pillar_cracked"),
            SecondPrinceRenderer.tex("pillar_crumbling") };
    /** Ticks the upper shaft takes to tip over. */
    private static final int TOPPLE = 14;
    /** Ticks after breaking until the fallen shaft stops rendering. */
    private static final int SETTLE = 26;
    private final ModelPart base;
    private final ModelPart upper;
    private final ModelPart jagged;

    public SecondPrincePillarRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        ModelPart model = ctx.m_174023_(SecondPrinceProps.PILLAR);
        base = model.m_171324_("base");
        upper = model.m_171324_("upper");
        jagged = model.m_171324_("jagged");
        f_114477_ = 0.9F; // shadow radius
    }

    @Override
    public void m_7392_(SecondPrincePillarEntity pillar, float entityYaw, float partialTick,
                        PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        poseStack.m_85836_();
        // Sink into the ground by up to 6.4 blocks.
        float sunk = pillar.sunk(partialTick);
        // Scales sunk linearly: a value of 0.5 lowers the pillar 3.2 blocks.
        poseStack.m_85837_(0, -sunk * 6.4D, 0);
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180F - pillar.m_146908_()));
        // Model space is Y-down: flip and shift to the entity origin.
        poseStack.m_85841_(-1F, -1F, 1F);
        // Same 1.501 offset vanilla living-entity renderers use to put model y 24 at the entity's
        // feet.
        poseStack.m_85837_(0, -1.501D, 0);
        boolean broken = pillar.isBroken();
        RenderType type = RenderType.m_110458_(TEXTURES[broken ? 2 : pillar.cracks()]);
        VertexConsumer consumer = buffers.m_6299_(type);
        // Pose is recomputed every frame from the break time.
        upper.m_233569_();
        base.m_104301_(poseStack, consumer, packedLight, OverlayTexture.f_118083_);
        if (!broken) {
            upper.m_104301_(poseStack, consumer, packedLight, OverlayTexture.f_118083_);
        } else {
            jagged.m_104301_(poseStack, consumer, packedLight, OverlayTexture.f_118083_);
            // Adding partialTick keeps the fall smooth between ticks.
            float since = pillar.f_19797_ - pillar.brokenAt + partialTick;
            // A brokenAt of Integer.MIN_VALUE marks an unknown break time, so since is meaningless
            // and the shaft is skipped. After SETTLE ticks the fallen shaft is no longer drawn at
            // all.
            if (pillar.brokenAt != Integer.MIN_VALUE && since < SETTLE) {
                // Topple: the upper shaft leans over and slides sideways, accelerating.
                float fall = Mth.m_14036_(since / TOPPLE, 0F, 1F);
                // Quadratic ease: halfway through (7 ticks) the roll is 0.25 × 1.45 ≈ 0.36 rad,
                // reaching the full 1.45 rad at tick 14.
                float ease = fall * fall;
                float side = (pillar.m_19879_() & 1) == 0 ? 1F : -1F; // tip direction per entity
                upper.f_104205_ = ease * 1.45F * side;
                upper.f_104200_ = side * fall * 6F;
                // y goes from -5 to +5 while toppling, then +24 more while settling, ending at 29.
                // Because of the Y flip, larger y moves the shaft down in the world.
                upper.f_104201_ = -5F + fall * 10F;
                // Settle: after toppling, the shaft drops further down.
                float drop = Mth.m_14036_((since - TOPPLE) / (float) (SETTLE - TOPPLE), 0F, 1F);
                upper.f_104201_ += drop * 24F;
                upper.m_104301_(poseStack, consumer, packedLight, OverlayTexture.f_118083_);
            }
        }
        poseStack.m_85849_();
        super.m_7392_(pillar, entityYaw, partialTick, poseStack, buffers, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(SecondPrincePillarEntity entity) {
        return TEXTURES[0];
    }
}
