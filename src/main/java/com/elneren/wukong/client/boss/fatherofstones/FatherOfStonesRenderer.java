/*
 * Renders the boss with FatherOfStonesModel at 1.8 times size, plus two layers: a skeleton hung
 * from the right hand and a glowing eye overlay. The constructor fetches both model layers from
 * the context, so FatherOfStonesClient must have registered them. The skeleton layer builds the
 * hand's transform twice: once from scratch to give the skeleton model its swing frame, and once
 * on the live pose stack to draw it. Whether each layer draws depends on bonesBroken, isBerserk
 * and how far into death the boss is.
 */
package com.elneren.wukong.client.boss.fatherofstones;

import com.elneren.wukong.boss.fatherofstones.FatherOfStonesEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public class FatherOfStonesRenderer extends MobRenderer<FatherOfStonesEntity, FatherOfStonesModel> {

    public static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("wukong",
            "textures/entity/father_of_stones/father_of_stones.png");
    public static final ResourceLocation SKELETON_TEXTURE = ResourceLocation.fromNamespaceAndPath("wukong",
            "textures/entity/father_of_stones/skeleton.png");

    private static final RenderType EYES = RenderType.m_110488_(ResourceLocation.fromNamespaceAndPath("wukong",
            "textures/entity/father_of_stones/father_of_stones_eyes.png"));

    public static final float SCALE = 1.8F;
    /** Size of the carried skeleton. */
    private static final float SKELETON_SIZE = 0.8F;

    public FatherOfStonesRenderer(EntityRendererProvider.Context context) {
        // 2F is the shadow radius passed to MobRenderer.
        super(context, new FatherOfStonesModel(context.m_174023_(FatherOfStonesModel.LAYER)), 2F);
        this.m_115326_(new SkeletonLayer(this,
                new FatherOfStonesSkeletonModel(context.m_174023_(FatherOfStonesSkeletonModel.LAYER))));
        this.m_115326_(new EyesLayer(this));
    }

    @Override
    public ResourceLocation m_5478_(FatherOfStonesEntity boss) {
        return TEXTURE;
    }

    @Override
    protected void m_7546_(FatherOfStonesEntity boss, PoseStack poseStack, float partialTick) {
        // SkeletonLayer repeats this scale in its own stack, so a change here must be copied
        // there.
        poseStack.m_85841_(SCALE, SCALE, SCALE);
    }

    @Override
    protected void m_7523_(FatherOfStonesEntity boss, PoseStack poseStack, float ageInTicks,
            float rotationYaw, float partialTick) {
        // SkeletonLayer's world stack repeats this 180-minus-yaw rotation using its own
        // interpolated body yaw, so the two must change together.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180F - rotationYaw));
    }

    @Override
    protected float m_6441_(FatherOfStonesEntity boss) {
        return 0F;
    }

    private static class SkeletonLayer extends RenderLayer<FatherOfStonesEntity, FatherOfStonesModel> {
        private final FatherOfStonesSkeletonModel skeleton;

        SkeletonLayer(RenderLayerParent<FatherOfStonesEntity, FatherOfStonesModel> parent,
                FatherOfStonesSkeletonModel skeleton) {
            super(parent);
            this.skeleton = skeleton;
        }

        @Override
        public void m_6494_(PoseStack poseStack, MultiBufferSource buffers, int light,
                FatherOfStonesEntity boss, float limbSwing, float limbSwingAmount, float partialTick,
                float ageInTicks, float netHeadYaw, float headPitch) {
            // Carried only while the bones are intact, and through the first ticks of death.
            if (boss.bonesBroken() || boss.f_20919_ > 8) {
                return;
            }
            FatherOfStonesModel model = m_117386_();
            float[] grip = FatherOfStonesShapes.GRIP;
            // Body yaw is interpolated between boss.f_20884_ and boss.f_20883_ by partialTick, so
            // the frame tracks smoothly between ticks.
            float bodyYaw = Mth.m_14189_(partialTick, boss.f_20884_, boss.f_20883_);

            // The hand's transform rebuilt from scratch (body yaw, model flip, scale, lift), which the
            // skeleton uses to swing from the grip.
            PoseStack world = new PoseStack();
            world.m_252781_(Axis.f_252436_.m_252977_(180F - bodyYaw));
            world.m_85841_(-1F, -1F, 1F);
            world.m_85841_(SCALE, SCALE, SCALE);
            world.m_252880_(0F, -1.501F, 0F);
            model.applyChain(world, "right_hand");
            // Grip values are in model pixels, and dividing by 16 turns them into the block units
            // the stack works in: 8 becomes 0.5.
            world.m_252880_(grip[0] / 16F, grip[1] / 16F, grip[2] / 16F);
            // The same translate and scale are applied to poseStack below, and the two frames only
            // stay in step while these lines match.
            world.m_85841_(0.44444448F, 0.44444448F, 0.44444448F);

            // Idle sways on its own timer; walking swings with the gait.
            float sway = Mth.m_14031_(ageInTicks * 0.12F) * 0.08F
                    + Mth.m_14031_(limbSwing * 0.5F) * limbSwingAmount * 0.35F;
            // hang receives the matrix and sway before the skeleton is drawn, so its posing
            // happens ahead of the m_7695_ call below.
            skeleton.hang(world.m_85850_().m_252922_(), sway);

            poseStack.m_85836_();
            // Unlike world above, poseStack arrives with the renderer's own transforms applied, so
            // only the bone chain, grip and scale are added here.
            model.applyChain(poseStack, "right_hand");
            poseStack.m_252880_(grip[0] / 16F, grip[1] / 16F, grip[2] / 16F);
            poseStack.m_85841_(0.44444448F, 0.44444448F, 0.44444448F);
            // During death the skeleton uses the same overlay constant the model uses when dying.
            // Otherwise the overlay comes from LivingEntityRenderer for the boss, with 0 as the
            // second argument.
            int overlay = boss.f_20919_ > 0 ? OverlayTexture.f_118083_
                    : LivingEntityRenderer.m_115338_(boss, 0F);
            skeleton.m_7695_(poseStack,
                    buffers.m_6299_(skeleton.m_103119_(SKELETON_TEXTURE)),
                    light, overlay, 1F, 1F, 1F, 1F);
            // Popping undoes the chain, grip and scale, so the next layer starts from the body's
            // pose.
            poseStack.m_85849_();
        }
    }

    /**
     * Full-bright eyes while berserk, with a slight flicker.
     */
    private static class EyesLayer extends RenderLayer<FatherOfStonesEntity, FatherOfStonesModel> {
        EyesLayer(RenderLayerParent<FatherOfStonesEntity, FatherOfStonesModel> parent) {
            super(parent);
        }

        @Override
        public void m_6494_(PoseStack poseStack, MultiBufferSource buffers, int light,
                FatherOfStonesEntity boss, float limbSwing, float limbSwingAmount, float partialTick,
                float ageInTicks, float netHeadYaw, float headPitch) {
            // The eyes keep drawing until death tick 12, four ticks after the skeleton stops at 8.
            if (!boss.isBerserk() || boss.f_20919_ > 12) {
                return;
            }
            // The product of the two sines stays within -1..1, so the brightness wanders between
            // 0.70 and 1.0.
            float f = 0.85F + 0.15F
                    * Mth.m_14031_(ageInTicks * 0.7F) * Mth.m_14031_(ageInTicks * 0.23F + 1F);
            // 15728880 is full-bright light
            m_117386_().m_7695_(poseStack, buffers.m_6299_(EYES), 15728880,
                    OverlayTexture.f_118083_, f, f, f, 1F);
        }
    }
}
