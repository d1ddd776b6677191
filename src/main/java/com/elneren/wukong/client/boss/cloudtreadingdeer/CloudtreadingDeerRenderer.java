/*
 * Draws the deer boss at a fixed 2.35 scale, picks the normal or blood-form texture, and after the
 * normal model pass adds animated wind streaks for certain entity actions. Streaks are built as
 * three spiral bands around the body, collected in a CloudtreadingDeerArt, and drawn in one flush
 * at the end of the render call. A nested layer adds a pulsing emissive glow only in blood form,
 * dimmed by the same counter that stops the streaks. The point helper turns a model bone point
 * into a scaled, yaw-rotated offset centred on the entity.
 */
package com.elneren.wukong.client.boss.cloudtreadingdeer;

import com.elneren.wukong.boss.cloudtreadingdeer.CloudtreadingDeerEntity;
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
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class CloudtreadingDeerRenderer extends MobRenderer<CloudtreadingDeerEntity, CloudtreadingDeerModel> {
    public static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("wukong",
            "textures/entity/cloudtreading_deer/deer.png");
    public static final ResourceLocation BLOOD_TEXTURE = ResourceLocation.fromNamespaceAndPath("wukong",
            "textures/entity/cloudtreading_deer/deer_blood.png");
    private static final ResourceLocation GLOW = ResourceLocation.fromNamespaceAndPath("wukong",
            "textures/entity/cloudtreading_deer/glow.png");
    public static final float SCALE = 2.35f;

    public CloudtreadingDeerRenderer(EntityRendererProvider.Context context) {
        super(context, new CloudtreadingDeerModel(context.m_174023_(CloudtreadingDeerModel.LAYER)), 1.8f);
        m_115326_(new GlowLayer(this));
    }

    @Override
    public ResourceLocation m_5478_(CloudtreadingDeerEntity deer) {
        return deer.isBloodForm() ? BLOOD_TEXTURE : TEXTURE;
    }

    @Override
    protected void m_7546_(CloudtreadingDeerEntity deer, PoseStack poseStack, float partialTick) {
        poseStack.m_85841_(SCALE, SCALE, SCALE);
    }

    @Override
    protected float m_6441_(CloudtreadingDeerEntity deer) {
        return 90.0f;
    }

    @Override
    public void m_7392_(CloudtreadingDeerEntity deer, float yRot, float partialTick, PoseStack pose,
                        MultiBufferSource buffers, int packedLight) {
        super.m_7392_(deer, yRot, partialTick, pose, buffers, packedLight);
        if (deer.f_20919_ > 0) return; // no wind streaks while dying
        int action = deer.getAction();
        float age = deer.actionAge(partialTick);
        // wind streak strength per action
        float w = switch (action) {
            case 1 -> age > 8 && age < 36 ? 0.7f : 0f;
            case 4 -> Mth.m_14036_(age / 8f, 0f, 1f);
            case 5 -> Math.max(0f, 1f - age / 6f);
            case 8 -> age < 30 ? Mth.m_14036_(age / 8f, 0f, 1f)
                    : Math.max(0f, 1f - (age - 30f) / 6f);
            default -> 0f;
        };
        // With zero strength nothing is allocated or drawn, so every action outside 1, 4, 5 and 8
        // costs only the base render.
        if (w <= 0f) return;
        CloudtreadingDeerArt art = new CloudtreadingDeerArt();
        float time = deer.f_19797_ + partialTick;
        boolean bloody = deer.isBloodForm();
        int color = bloody ? 0x6E0A0A : 0xF2F6FA; // red in blood form, pale otherwise
        int bands = 3;
        // Three bands, each 2π/3 apart in angle and 1.0 higher than the last; every band is a
        // 15-point spiral that climbs 0.12 per point, giving 14 segments.
        for (int band = 0; band < bands; band++) {
            Vec3 prev = null;
            for (int index = 0; index <= 14; index++) {
                double theta = time * 0.45 + band * 6.2831855F / 3.0 + index * 0.32;
                double y = 0.3 + band * 1.0 + index * 0.12;
                // The radius swings between 1.6 and 2.4 over time.
                double radius = 2.0 + 0.4 * Math.sin(time * 0.2 + band);
                Vec3 here = new Vec3(Math.cos(theta) * radius, y, Math.sin(theta) * radius);
                // Segment opacity peaks mid-spiral: at w = 1, index 7 gets 0.55 and index 0 or 14
                // gets 0.55 × 0.125 ≈ 0.069.
                if (prev != null) art.streak(prev, here, 0.25, color,
                        w * 0.55f * (1f - Math.abs(index - 7) / 8f), !bloody);
                prev = here;
            }
        }
        // All 42 segments are drawn together here, so this call must come after both loops.
        art.flush(buffers, pose.m_85850_().m_252922_());
    }

    /** Model-frame point -> locally-centered, scaled, yRot-corrected offset. */
    Vec3 point(CloudtreadingDeerEntity deer, float yRot, String bone,
               float x, float y, float z) {
        Vector3f p = m_7200_().pointOn(bone, x, y, z);
        // The model's x and y are negated and y is shifted by 1.501 before the same SCALE used for
        // rendering is applied.
        Vec3 local = new Vec3(-p.x() * SCALE, -(p.y() - 1.501f) * SCALE, p.z() * SCALE);
        // The angle is (180 − yRot) degrees converted to radians.
        return local.m_82524_((180f - yRot) * 0.017453292F);
    }

    /** Emissive glow, shown only in blood form and fading out while dying. */
    private static class GlowLayer extends RenderLayer<CloudtreadingDeerEntity, CloudtreadingDeerModel> {
        GlowLayer(RenderLayerParent<CloudtreadingDeerEntity, CloudtreadingDeerModel> parent) {
            super(parent);
        }

        @Override
        public void m_6494_(PoseStack pose, MultiBufferSource buffers, int packedLight,
                            CloudtreadingDeerEntity deer, float limbSwing, float limbSwingAmount,
                            float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
            if (!deer.isBloodForm()) return;
            // The glow fades as the counter rises, reaching 0.5 at 10 and nothing from 20 on.
            float out = deer.f_20919_ > 0 ? Math.max(0f, 1f - deer.f_20919_ / 20f) : 1f;
            // The brightness pulses between 0.85 and 1.0 before the fade factor is applied.
            float v = (0.85f + 0.15f * Mth.m_14031_(ageInTicks * 0.3f)) * out;
            m_117386_().m_7695_(pose, buffers.m_6299_(RenderType.m_110488_(GLOW)),
                    15728640, OverlayTexture.f_118083_, v, v, v, 1f);
        }
    }
}
