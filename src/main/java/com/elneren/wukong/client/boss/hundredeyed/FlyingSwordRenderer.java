/*
 * Draws a flying sword entity as a model part from the boss model's sword layer, then lays
 * additive glow beams along the blade. The pose is turned by the blended yaw and pitch and scaled
 * by SIZE before anything is drawn, so the beam endpoints below are in the sword's own scaled
 * frame. The mode picks lighting and beam strength: any mode other than 3 uses a fixed light value
 * and stronger beams, and mode 1 adds a trailing streak.
 */
package com.elneren.wukong.client.boss.hundredeyed;

import com.elneren.wukong.boss.hundredeyed.FlyingSwordEntity;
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
import net.minecraft.world.phys.Vec3;

/** Renders the flying swords with an emissive glow beam. */
public class FlyingSwordRenderer extends EntityRenderer<FlyingSwordEntity> {

    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "wukong", "textures/entity/hundred_eyed_daoist_master/body.png");
    /**
     * Uniform scale for both the model and the beams, so every beam width and endpoint below is
     * multiplied by it; the 0.22 outer width becomes about 0.4 blocks.
     */
    private static final float SIZE = 1.8F;
    private final ModelPart sword;

    public FlyingSwordRenderer(EntityRendererProvider.Context context) {
        super(context);
        // Relies on HundredEyedClient registering SWORD_LAYER alongside the main model layer.
        this.sword = context.m_174023_(HundredEyedModel.SWORD_LAYER);
    }

    @Override
    public void m_7392_(FlyingSwordEntity sword, float yaw, float partialTick, PoseStack poseStack,
            MultiBufferSource buffer, int packedLight) {
        poseStack.m_85836_();
        // Yaw and pitch are blended from last tick's values to the current ones by partialTick, so
        // rotation stays smooth between ticks.
        float yRot = Mth.m_14189_(partialTick, sword.f_19859_, sword.m_146908_());
        float xRot = Mth.m_14179_(partialTick, sword.f_19860_, sword.m_146909_());
        // Yaw is applied before pitch, so the pitch tilt happens about the already-turned axis;
        // swapping the two calls would tilt about a world axis instead.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F - yRot));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(-xRot));
        poseStack.m_85841_(SIZE, SIZE, SIZE);

        // mode 3 is the only non-flying state
        boolean flying = sword.mode() != 3;
        // A flying sword ignores world light and uses a fixed value, while a mode 3 sword is lit
        // by the packedLight passed in.
        int light = flying ? 15728880 : packedLight;
        this.sword.m_104301_(poseStack, buffer.m_6299_(RenderType.m_110458_(TEXTURE)), light,
                OverlayTexture.f_118083_);

        // Flying swords get beams at alpha 0.5 with a 0.8 core, and mode 3 swords whose own() is
        // false get 0.25 with a 0.55 core; a mode 3 sword whose own() is true gets no beams at
        // all.
        if (flying || !sword.own()) {
            float a = flying ? 0.5F : 0.25F;
            VertexConsumer beam = buffer.m_6299_(RenderType.m_110502_());
            // Endpoints are in units before the SIZE scale, so the beam spans 0.3125 + 0.78125 =
            // 1.09375 units, about 1.97 blocks after scaling.
            Vec3 tail = new Vec3(0.0, 0.0, 0.3125);
            Vec3 tip = new Vec3(0.0, 0.0, -0.78125);
            GlowArt.beam(poseStack.m_85850_().m_252922_(), beam, tail, tip, 0.22F, 0xFFC94A, a);
            GlowArt.beam(poseStack.m_85850_().m_252922_(), beam, tail, tip, 0.08F, 0xFFF4D0, a + 0.3F);
            if (flying && sword.mode() == 1) {
                // The streak runs from the tail 1.6 units further along +z, on the side away from
                // the tip.
                GlowArt.beam(poseStack.m_85850_().m_252922_(), beam, tail, tail.m_82520_(0.0, 0.0, 1.6), 0.18F,
                        0xFFC94A, 0.3F);
            }
        }
        // Popped before super so the base renderer receives the pose without the sword's rotation
        // and scale.
        poseStack.m_85849_();
        super.m_7392_(sword, yaw, partialTick, poseStack, buffer, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(FlyingSwordEntity sword) {
        return TEXTURE;
    }
}
