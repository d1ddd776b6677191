package com.elneren.wukong.client.boss.jinchi;

import com.elneren.wukong.boss.jinchi.JinchiDiscipleEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Renders the elder's disciples, driven by their mode: rising out of the
 * ground in mode 0, shrinking in mode 4, with an emissive glow layer.
 */
public class JinchiDiscipleRenderer extends MobRenderer<JinchiDiscipleEntity, JinchiDiscipleModel> {

    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "wukong", "textures/entity/elder_jinchi/disciple.png");
    private static final RenderType GLOW = RenderType.m_110488_(ResourceLocation.fromNamespaceAndPath(
            "wukong", "textures/entity/elder_jinchi/disciple_glow.png"));

    public JinchiDiscipleRenderer(EntityRendererProvider.Context ctx) {
        // 0.4f is the shadow radius.
        super(ctx, new JinchiDiscipleModel(ctx.m_174023_(JinchiDiscipleModel.LAYER)), 0.4f);
        m_115326_(new GlowLayer(this));
    }

    @Override
    public ResourceLocation m_5478_(JinchiDiscipleEntity e) {
        return TEXTURE;
    }

    @Override
    public void m_7392_(JinchiDiscipleEntity e, float yaw, float pt, PoseStack pose,
                        MultiBufferSource buffer, int packedLight) {
        // Push and pop bracket the rise offset so it does not carry past this entity.
        pose.m_85836_();
        if (e.getMode() == 0) {
            // rises out of the ground over the first 20 ticks, smoothstep-eased
            float lift = Mth.m_14036_(e.modeAge(pt) / 20f, 0f, 1f);
            // Smoothstep eases both ends: lift 0.25 gives s ≈ 0.156, and lift 0.5 gives 0.5. The
            // figure starts 1.7 below ground and reaches 0 at tick 20.
            float s = lift * lift * (3 - 2 * lift);
            pose.m_252880_(0, -1.7f * (1 - s), 0);
        }
        super.m_7392_(e, yaw, pt, pose, buffer, packedLight);
        pose.m_85849_();
    }

    /** Mode 4 shrinks the figure to 40% over 16 ticks. */
    @Override
    protected void m_7546_(JinchiDiscipleEntity e, PoseStack pose, float pt) {
        if (e.getMode() == 4) {
            // The scale is 0.7 at 8 ticks and 0.4 from 16 ticks on.
            float s = 1f - Mth.m_14036_(e.modeAge(pt) / 16f, 0f, 1f) * 0.6f;
            pose.m_85841_(s, s, s);
        }
    }

    /** The emissive pass over the same model; its strength depends on the mode. */
    private static class GlowLayer extends RenderLayer<JinchiDiscipleEntity, JinchiDiscipleModel> {
        GlowLayer(RenderLayerParent<JinchiDiscipleEntity, JinchiDiscipleModel> parent) {
            super(parent);
        }

        @Override
        public void m_6494_(PoseStack pose, MultiBufferSource buffer, int light,
                            JinchiDiscipleEntity e, float limbSwing, float limbSwingAmount,
                            float pt, float ageInTicks, float netHeadYaw, float headPitch) {
            float glow = switch (e.getMode()) {
                case 2 -> {
                    // fades in over 6 ticks, then pulses faster as the mode runs on
                    float age = e.modeAge(pt);
                    // Once faded in, the glow swings between 0.3 and 1.0. Its frequency rises by
                    // 0.01 for each tick of mode age.
                    yield Mth.m_14036_(age / 6f, 0f, 1f)
                            * (0.65f + 0.35f * Mth.m_14031_(ageInTicks * (0.6f + age * 0.01f)));
                }
                case 3 -> 0.12f;
                // Rises from 0.5 to 1.0 over the first 8 ticks of the mode.
                case 4 -> 0.5f + 0.5f * Mth.m_14036_(e.modeAge(pt) / 8f, 0f, 1f);
                default -> 0f;
            };
            // Below 0.01 the glow pass is skipped entirely.
            if (glow > 0.01f) {
                // full sky light, no block light
                m_117386_().m_7695_(pose, buffer.m_6299_(GLOW), 15728640,
                        OverlayTexture.f_118083_, glow, glow, glow, 1f);
            }
        }
    }
}
