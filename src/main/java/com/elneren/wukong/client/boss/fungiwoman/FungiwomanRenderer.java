/*
 * Renders the boss with its model scaled up, adds a second emissive pass from a glow texture, and
 * draws a camera-facing light streak during action 1. The main pass is shifted down by the
 * entity's sink depth inside a push/pop pair. The streak is drawn after the pop, so that offset
 * does not reach it.
 */
package com.elneren.wukong.client.boss.fungiwoman;

import com.elneren.wukong.boss.fungiwoman.FungiwomanEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class FungiwomanRenderer extends MobRenderer<FungiwomanEntity, FungiwomanModel> {

    /**
     * FungiwomanFogRenderer also returns this texture, so changing it affects both renderers.
     */
    public static final ResourceLocation TEXTURE = tex("fungiwoman");

    static ResourceLocation tex(String name) {
        return ResourceLocation.fromNamespaceAndPath("wukong",
                "textures/entity/fungiwoman/" + name + ".png");
    }

    // emissive overlay texture, drawn full-bright by the glow layer
    private static final RenderType GLOW_LAYER = RenderType.m_110488_(tex("fungiwoman_glow"));

    public static final float SCALE = 1.4f;

    public FungiwomanRenderer(EntityRendererProvider.Context context) {
        super(context, new FungiwomanModel(context.m_174023_(FungiwomanModel.LAYER)), 0.6f);
        m_115326_(new RenderLayer<>(this) {
            @Override
            public void m_6494_(PoseStack poseStack, MultiBufferSource buf, int packedLight,
                                FungiwomanEntity fungiwoman, float limbSwing, float limbSwingAmount,
                                float pt, float ageInTicks, float netHeadYaw, float headPitch) {
                int action = fungiwoman.getAction();
                // pulse runs from 0.6 to 1.0, so outside actions 1, 9 and 11 the brightness runs
                // from 0.45 to 0.75. The value is used as all three colour multipliers.
                float pulse = 0.8f + 0.2f * Mth.m_14031_(ageInTicks * 0.12f);
                // dimmed during action 1, full during actions 9 and 11, pulsing otherwise
                float bright = action == 1
                        ? 0.25f : action == 11
                                || action == 9
                                ? 1.0f : 0.75f * pulse;
                ((FungiwomanModel) m_117386_()).m_7695_(poseStack,
                        buf.m_6299_(GLOW_LAYER), 0xF00000, OverlayTexture.f_118083_,
                        bright, bright, bright, 1f);
            }
        });
    }

    @Override
    public ResourceLocation m_5478_(FungiwomanEntity fungiwoman) {
        return TEXTURE;
    }

    @Override
    protected void m_7546_(FungiwomanEntity fungiwoman, PoseStack poseStack, float pt) {
        // This is a uniform scale; a part one block tall is drawn 1.4 blocks tall.
        poseStack.m_85841_(SCALE, SCALE, SCALE);
    }

    @Override
    public void m_7392_(FungiwomanEntity fungiwoman, float entityYaw, float pt, PoseStack poseStack,
                        MultiBufferSource buf, int packedLight) {
        int action = fungiwoman.getAction();
        float age = fungiwoman.actionAge(pt);
        // the body sinks into the ground during some actions; the shadow shrinks with it
        float sunk = FungiwomanEntity.sunk(action, age);
        // A sink deeper than half a block halves the 0.6 that the constructor passes to the
        // superclass.
        f_114477_ = sunk > 0.5f ? 0.3f : 0.6f;
        poseStack.m_85836_();
        poseStack.m_85837_(0, -sunk, 0);
        super.m_7392_(fungiwoman, entityYaw, pt, poseStack, buf, packedLight);
        poseStack.m_85849_();

        if (action == 1) {
            glint(fungiwoman, age, pt, poseStack, buf);
        }
    }

    /** A flickering, camera-facing light streak rising from a glow disc at the feet. */
    private void glint(FungiwomanEntity fungiwoman, float age, float pt, PoseStack poseStack,
                       MultiBufferSource buf) {
        // Pitch 0 gives up = (0, 1, 0), and only right is used. right is horizontal, so the streak
        // turns with the camera's yaw yet stays upright.
        Vector3f[] cam = FungiwomanArt.cameraAxes(
                this.f_114476_.f_114358_.m_90590_(), 0f);
        Vector3f right = cam[0];
        // flash runs from 0.5 to 1.0 and is driven by entity age, not action age, so the flicker
        // does not restart with the action.
        float flash = 0.75f + 0.25f * Mth.m_14031_((fungiwoman.f_19797_ + pt) * 0.15f);
        float x = 0.06f;
        float bottom = 0.45f;
        float top = 1.7f;
        Matrix4f pose = poseStack.m_85850_().m_252922_();
        VertexConsumer vc = buf.m_6299_(FungiwomanArt.GLOW);
        int color = 0xEAF2FF;
        // The streak is a tapered quad, 0.12 wide at height 0.45 with alpha 0.5×flash, narrowing
        // to 0.036 wide at 1.7 with alpha 0, so it fades upward.
        FungiwomanArt.vertex(vc, pose, -right.x * x, bottom, -right.z * x, color, 0.5f * flash);
        FungiwomanArt.vertex(vc, pose, right.x * x, bottom, right.z * x, color, 0.5f * flash);
        FungiwomanArt.vertex(vc, pose, right.x * x * 0.3f, top, right.z * x * 0.3f, color, 0f);
        FungiwomanArt.vertex(vc, pose, -right.x * x * 0.3f, top, -right.z * x * 0.3f, color, 0f);
        // The disc lies in the plane of right and world up, so it stands vertical and faces the
        // camera. It has radius 0.25 and is centred on the streak's base.
        FungiwomanArt.glow(pose, vc, new Vector3f(0f, bottom, 0f), right, new Vector3f(0f, 1f, 0f), 0.25f,
                color, 0.25f * flash);
    }
}
