/*
 * Draws the boss's tail entity as a nested chain of five tapering box segments, each carrying two
 * spikes, using the boss texture. createLayer defines the mesh, and the constructor walks the
 * nested parts into an array so the render step can pose each segment directly. Each frame the
 * tail sinks while not yet risen, turns to the entity's sweep yaw, and curls by a lean-driven bend
 * with a travelling sway.
 */
package com.elneren.wukong.client.boss.chenloong;

import com.elneren.wukong.boss.chenloong.ChenLoongTail;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * The tail entity, rendered as its own chain of spiked tail segments.
 */
public class ChenLoongTailRenderer extends EntityRenderer<ChenLoongTail> {
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("wukong", "chen_loong_tail"), "main");
    private static final float SCALE = 2.0F;
    /**
     * Must match the tt1..tt5 chain built in createLayer, because the constructor looks up exactly
     * this many nested parts.
     */
    private static final int SEGMENTS = 5;

    private final ModelPart root;
    private final ModelPart[] segments = new ModelPart[SEGMENTS];

    public ChenLoongTailRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.root = ctx.m_174023_(LAYER);
        ModelPart p = root.m_171324_("tt1");
        // Each segment is the child of the one before it, so the walk descends one level at a
        // time; the last pass skips the lookup, since no tt6 exists.
        for (int i = 0; i < SEGMENTS; i++) {
            this.segments[i] = p;
            if (i < SEGMENTS - 1) {
                p = p.m_171324_("tt" + (i + 2));
            }
        }
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        float[] w = {3.0F, 2.5F, 2.0F, 1.5F, 1.0F};
        float[] l = {8.0F, 8.0F, 8.0F, 7.0F, 6.0F};
        PartDefinition p = root;
        for (int i = 0; i < SEGMENTS; i++) {
            // A segment's pivot sits the previous segment's length along the parent's negative y,
            // for example -8 for tt2, so the segments stack end to end.
            float y = i == 0 ? 0.0F : -l[i - 1];
            p = p.m_171599_("tt" + (i + 1),
                    ChenLoongUv.box(ChenLoongModel.cubes(), "tt" + (i + 1), -w[i], -l[i], -w[i], CubeDeformation.f_171458_),
                    ChenLoongModel.pose(0, y, 0, 0, 0, 0));
            // Spikes sit 30% and 75% of the way along the segment, just inside its z face and
            // tilted -40 degrees; for the first segment that is y -2.4 and -6.0 at z 2.7.
            for (int s = 0; s < 2; s++) {
                p.m_171599_("spike" + i + "_" + s,
                        ChenLoongUv.box(ChenLoongModel.cubes(), "spike", -0.5F, -3.0F, 0.0F, new CubeDeformation(0.0F, 0.0F, -0.2F)),
                        ChenLoongModel.pose(0, -l[i] * (0.3F + 0.45F * s), w[i] - 0.3F, -40.0F, 0, 0));
            }
        }
        return LayerDefinition.m_171565_(mesh, 256, 48);
    }

    @Override
    public void m_7392_(ChenLoongTail tail, float entityYaw, float partialTick, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight) {
        float age = tail.f_19797_ + partialTick;
        float risen = tail.risen(age);
        // Below this threshold nothing is drawn, including the superclass step.
        if (risen <= 0.001F) {
            return;
        }
        float lash = tail.lean(age);

        // reset then pose: a swaying curve, bent further by the lean
        this.root.m_171331_().forEach(ModelPart::m_233569_);
        for (int i = 0; i < SEGMENTS; i++) {
            // The bend grows down the chain by 6 per segment (10 for tt1, 34 for tt5 when lash is
            // 1) and compounds through the nesting. The sine's phase offset per segment makes the
            // sway travel along the tail.
            segments[i].f_104203_ = (10.0F + 6.0F * i) * lash * Mth.f_14362_
                    + Mth.m_14031_(age * 0.4F - i * 0.8F) * 0.06F;
            segments[i].f_104205_ = Mth.m_14031_(age * 0.3F - i * 0.9F) * 0.05F;
        }

        poseStack.m_85836_();
        // sunk below ground until fully risen
        poseStack.m_85837_(0.0, -(1.0F - risen) * 5.0F, 0.0);
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F - tail.sweepYaw(age)));
        // Flipping x and y makes the segments, built along negative y, extend upward.
        poseStack.m_85841_(-SCALE, -SCALE, SCALE);
        VertexConsumer vc = bufferSource.m_6299_(RenderType.m_110458_(ChenLoongRenderer.TEXTURE));
        this.root.m_104306_(poseStack, vc, packedLight, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
        poseStack.m_85849_();
        super.m_7392_(tail, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(ChenLoongTail tail) {
        return ChenLoongRenderer.TEXTURE;
    }
}
