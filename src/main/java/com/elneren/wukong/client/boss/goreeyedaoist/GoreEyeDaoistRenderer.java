/*
 * Renders the boss model and adds an emissive layer drawn over it. The base texture comes from a
 * shared path helper that the pool renderer also uses. During action 11, while not dying, the
 * whole model is jittered sideways. The layer's glow strengths come from the entity's current
 * action and its interpolated action age, computed by two static functions.
 */
package com.elneren.wukong.client.boss.goreeyedaoist;

import com.elneren.wukong.boss.goreeyedaoist.GoreEyeDaoistEntity;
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
 * Renders the Gore-Eye Daoist with glowing eyes, hump eyes whose brightness follows the current
 * action, and a flesh glow during actions 11 and 12.
 */
public class GoreEyeDaoistRenderer extends MobRenderer<GoreEyeDaoistEntity, GoreEyeDaoistModel> {

    public static final ResourceLocation TEXTURE = tex("gore_eye_daoist");

    private static final RenderType EYES = RenderType.m_110488_(tex("glow"));
    private static final RenderType HUMP_EYES = RenderType.m_110488_(tex("hump_eyes"));
    private static final RenderType FLESH_GLOW = RenderType.m_234338_(tex("flesh_glow"));

    public GoreEyeDaoistRenderer(EntityRendererProvider.Context ctx) {
        // The last argument is the shadow radius, 0.8 blocks.
        super(ctx, new GoreEyeDaoistModel(ctx.m_174023_(GoreEyeDaoistModel.LAYER)), 0.8f);
        this.m_115326_(new GlowLayer(this));
    }

    static ResourceLocation tex(String name) {
        // Paths resolve in the "wukong" namespace, e.g. tex("glow") gives
        // textures/entity/gore_eye_daoist/glow.png.
        return ResourceLocation.fromNamespaceAndPath("wukong", "textures/entity/gore_eye_daoist/" + name + ".png");
    }

    @Override
    public ResourceLocation m_5478_(GoreEyeDaoistEntity e) {
        return TEXTURE;
    }

    @Override
    public void m_7392_(GoreEyeDaoistEntity e, float yaw, float pt, PoseStack pose, MultiBufferSource bufs, int light) {
        if (e.getAction() == 11 && e.f_20919_ == 0) {
            // tremor: the whole body shakes, growing over the action
            float age = e.actionAge(pt);
            // The tremor is zero until age 20, then grows linearly to its 0.035 maximum at age 60;
            // at age 40 it is 0.0175.
            float amt = Mth.m_14036_((age - 20f) / 40f, 0f, 1f) * 0.035f;
            // The push/pop pair confines the jitter to this frame's model, so the offset never
            // builds up in the caller's stack.
            pose.m_85836_();
            pose.m_85837_(Mth.m_14031_(age * 2.7f) * amt, 0, Mth.m_14089_(age * 3.1f) * amt);
            super.m_7392_(e, yaw, pt, pose, bufs, light);
            pose.m_85849_();
            return;
        }
        super.m_7392_(e, yaw, pt, pose, bufs, light);
    }

    static float humpGlow(GoreEyeDaoistEntity e, float pt) {
        float age = e.actionAge(pt);
        return switch (e.getAction()) {
            case 7 -> {
                if (age < 8) yield 0.25f + (age / 8f) * 0.75f; // ramps up
                // Action 7 climbs from 0.25 at age 0 to 1 at age 8, holds until 36, then drops 0.1
                // per tick. At age 41 it is 0.5, and it is floored at 0.25 from age 43.5 on.
                if (age > 36) yield Math.max(0.25f, 1f - (age - 36f) / 10f); // fading
                yield 1f;
            }
            case 8 -> 0.8f;
            // Action 11 rises from 0.4 at age 0 to 1 at age 50, then holds.
            case 11 -> 0.4f + 0.6f * Mth.m_14036_(age / 50f, 0f, 1f);
            case 12 -> 1f;
            case 13 -> 0.1f;
            default -> 0.25f;
        };
    }

    static float fleshGlow(GoreEyeDaoistEntity e, float pt) {
        float age = e.actionAge(pt);
        return switch (e.getAction()) {
            case 11 ->
                    Mth.m_14036_((age - 6f) / 50f, 0f, 1f) * (0.85f + 0.15f * Mth.m_14031_(age * 0.9f));
            case 12 ->
                    Mth.m_14036_(1f - age / 10f, 0f, 1f);
            default -> 0f;
        };
    }

    private static class GlowLayer extends RenderLayer<GoreEyeDaoistEntity, GoreEyeDaoistModel> {

        GlowLayer(RenderLayerParent<GoreEyeDaoistEntity, GoreEyeDaoistModel> parent) {
            super(parent);
        }

        @Override
        public void m_6494_(PoseStack pose, MultiBufferSource bufs, int light, GoreEyeDaoistEntity e,
                            float ls, float la, float pt, float age, float yaw, float pitch) {
            // While the death timer runs, no glow is drawn.
            if (e.f_20919_ > 0) return;
            GoreEyeDaoistModel model = this.m_117386_();

            // eyes, always at full brightness
            model.m_7695_(pose, bufs.m_6299_(EYES), 0xF00000, OverlayTexture.f_118083_,
                    1f, 1f, 1f, 1f);

            // hump eyes, brightness per action with a slow flicker
            float hump = humpGlow(e, pt) * (0.85f + 0.15f * Mth.m_14031_(age * 0.25f));
            model.m_7695_(pose, bufs.m_6299_(HUMP_EYES), 0xF00000, OverlayTexture.f_118083_,
                    hump, hump, hump, 1f);

            // red translucent flesh glow
            float flesh = fleshGlow(e, pt);
            // Near-zero flesh glow is skipped entirely. Outside actions 11 and 12, fleshGlow
            // returns 0, so no flesh pass is issued.
            if (flesh > 0.01f) {
                model.m_7695_(pose, bufs.m_6299_(FLESH_GLOW), 0xF000F0, OverlayTexture.f_118083_,
                        0.95f, 0.08f, 0.06f, 0.8f * flesh);
            }
        }
    }
}
