/*
 * Draws the boss with ElderAmourwormModel at twice its size, with a glowing eye layer while it is
 * alive and a slow sink into the ground while it dies. The constructor bakes the model from the
 * layer registered under ElderAmourwormModel.LAYER and adds the Glow layer, and the pose hooks add
 * the scale and the death sink on top of the base mob rotations.
 */
package com.elneren.wukong.client.boss.elderamourworm;

import com.elneren.wukong.boss.elderamourworm.ElderAmourwormEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.EyesLayer;
import net.minecraft.resources.ResourceLocation;

public class ElderAmourwormRenderer extends MobRenderer<ElderAmourwormEntity, ElderAmourwormModel> {
    public static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("wukong",
            "textures/entity/elder_amourworm/elder_amourworm.png");
    static final ResourceLocation EYES = ResourceLocation.fromNamespaceAndPath("wukong",
            "textures/entity/elder_amourworm/eyes.png");

    /** Render scale applied to the model. */
    public static final float SCALE = 2.0F;

    public ElderAmourwormRenderer(EntityRendererProvider.Context context) {
        // The last argument 2.0F is the shadow radius passed to MobRenderer.
        super(context, new ElderAmourwormModel(context.m_174023_(ElderAmourwormModel.LAYER)), 2.0F);
        this.m_115326_(new Glow(this));
    }

    @Override
    public ResourceLocation m_5478_(ElderAmourwormEntity worm) {
        return TEXTURE;
    }

    @Override
    protected void m_7546_(ElderAmourwormEntity worm, PoseStack poseStack, float partialTick) {
        // Uniform scale by SCALE before the model is drawn.
        poseStack.m_85841_(SCALE, SCALE, SCALE);
    }

    @Override
    protected float m_6441_(ElderAmourwormEntity worm) {
        // Returns 0 for every worm instead of the base value.
        return 0.0F;
    }

    @Override
    protected void m_7523_(ElderAmourwormEntity worm, PoseStack poseStack, float ageInTicks, float rotationYaw, float partialTick) {
        // Base rotations come first, so the sink below is applied in the already rotated frame.
        super.m_7523_(worm, poseStack, ageInTicks, rotationYaw, partialTick);
        // Sink into the ground while dying.
        if (worm.f_20919_ > 0) {
            // The sink reaches 0.6 after 20 ticks of f_20919_ and then stays there; at 10 ticks it
            // is 0.3 down.
            float progress = Math.min(1.0F, (worm.f_20919_ + partialTick) / 20.0F);
            poseStack.m_85837_(0, -0.6 * progress, 0);
        }
    }

    /** Glowing eye overlay, hidden while dying. */
    private static final class Glow extends EyesLayer<ElderAmourwormEntity, ElderAmourwormModel> {
        /**
         * Built once from EYES and shared by every Glow instance.
         */
        private static final RenderType TYPE = RenderType.m_110488_(EYES);

        Glow(RenderLayerParent<ElderAmourwormEntity, ElderAmourwormModel> parent) {
            super(parent);
        }

        @Override
        public RenderType m_5708_() {
            return TYPE;
        }

        @Override
        public void m_6494_(PoseStack poseStack, MultiBufferSource buffers, int packedLight,
                ElderAmourwormEntity worm, float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                float netHeadYaw, float headPitch) {
            // The eyes are drawn only while f_20919_ is 0, the same test the model uses before
            // running its idle motion.
            if (worm.f_20919_ == 0) {
                super.m_6494_(poseStack, buffers, packedLight, worm, limbSwing, limbSwingAmount,
                        partialTick, ageInTicks, netHeadYaw, headPitch);
            }
        }
    }
}
