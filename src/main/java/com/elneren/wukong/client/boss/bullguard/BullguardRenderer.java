/*
 * Draws the Bullguard with BullguardModel and one fixed texture, plus a GlowLayer of glowing
 * overlays added at construction. After the normal model pass, render adds a camera-facing glyph
 * quad while the gold is held and bull.f_20919_ is 0. The glyph and the gold overlay passes both
 * time their fades from actionAge against BullguardEntity.LENGTH[14], so they brighten and dim
 * together.
 */
package com.elneren.wukong.client.boss.bullguard;

import com.elneren.wukong.boss.bullguard.BullguardEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public class BullguardRenderer extends MobRenderer<BullguardEntity, BullguardModel> {

    public static final ResourceLocation TEXTURE = tex("bullguard");
    private static final RenderType EYES = RenderType.m_110488_(tex("eyes"));
    /**
     * GOLD and SHIMMER use the same image under different render types, so it is drawn twice with
     * different blending.
     */
    private static final RenderType GOLD = RenderType.m_234338_(tex("gold"));
    private static final RenderType SHIMMER = RenderType.m_110488_(tex("gold"));
    private static final RenderType GLYPH = RenderType.m_110488_(tex("glyph"));

    public BullguardRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new BullguardModel(ctx.m_174023_(BullguardModel.LAYER)), 1.3f);
        m_115326_(new GlowLayer(this));
    }

    static ResourceLocation tex(String name) {
        return ResourceLocation.fromNamespaceAndPath("wukong", "textures/entity/bullguard/" + name + ".png");
    }

    @Override
    public ResourceLocation m_5478_(BullguardEntity bull) {
        return TEXTURE;
    }

    @Override
    public void m_7392_(BullguardEntity bull, float yaw, float pt, PoseStack pose, MultiBufferSource buf, int light) {
        super.m_7392_(bull, yaw, pt, pose, buf, light);
        // Drawn after the model pass, and skipped whenever f_20919_ is nonzero, the same field the
        // glow layer checks.
        if (bull.isGoldHeld() && bull.f_20919_ == 0) glyph(bull, pt, pose, buf);
    }

    /**
     * A flat, camera-facing glyph card drawn in front of the boss while the
     * gold is held. It fades in, pulses, and fades out toward the end of
     * action 14.
     */
    private void glyph(BullguardEntity bull, float pt, PoseStack pose, MultiBufferSource buf) {
        float age = bull.actionAge(pt);
        // Fade-in and fade-out windows.
        float in = Mth.m_14036_(age / 4f, 0f, 1f);
        // Example: 3 ticks before LENGTH[14], out is 0.5; at 2 ticks into the action, in is also
        // 0.5.
        float out = Mth.m_14036_((BullguardEntity.LENGTH[14] - age) / 6f, 0f, 1f);
        // Runs from the tick count rather than the action age, swinging between 0.6 and 1.0.
        float pulse = 0.8f + 0.2f * Mth.m_14031_((bull.f_19797_ + pt) * 0.35f);
        // Scale goes from 2.2 at age 0 to 1.5 once in reaches 1, e.g. 1.85 at age 2.
        float s = (2.2f - 0.7f * in); // shrinks as it fades in
        float a = in * out * pulse;
        // Push and pop bracket all transforms so later rendering sees the pose stack unchanged.
        pose.m_85836_();
        // Placed 1.4 blocks in front of the body, facing the camera.
        float by = Mth.m_14189_(pt, bull.f_20884_, bull.f_20883_);
        // Horizontal unit vector from the angle by in degrees: by 0 gives (0, 0, 1), by 90 gives
        // (−1, 0, 0).
        Vector3f fwd = new Vector3f(-Mth.m_14031_(by * 0.017453292f), 0f, Mth.m_14089_(by * 0.017453292f));
        // For by 90 the card sits at (−1.4, 2.2, 0) from the entity's origin.
        pose.m_252880_(fwd.x * 1.4f, 2.2f, fwd.z * 1.4f);
        pose.m_252781_(f_114476_.m_253208_());
        pose.m_85841_(s, s, s);
        VertexConsumer vc = buf.m_6299_(GLYPH);
        Matrix4f mat = pose.m_85850_().m_252922_();
        Matrix3f nrm = pose.m_85850_().m_252943_();
        // Fade is carried in RGB while alpha stays 255: a = 0.5 gives c = 127.
        int c = (int) (255 * a);
        // Unit quad centred on the origin; u runs opposite to x, so the glyph image is flipped
        // horizontally on the card.
        vc.m_252986_(mat, 0.5f, -0.5f, 0f).m_6122_(c, c, c, 255).m_7421_(0f, 1f).m_86008_(OverlayTexture.f_118083_).m_85969_(15728880).m_252939_(nrm, 0f, 0f, -1f).m_5752_();
        vc.m_252986_(mat, -0.5f, -0.5f, 0f).m_6122_(c, c, c, 255).m_7421_(1f, 1f).m_86008_(OverlayTexture.f_118083_).m_85969_(15728880).m_252939_(nrm, 0f, 0f, -1f).m_5752_();
        vc.m_252986_(mat, -0.5f, 0.5f, 0f).m_6122_(c, c, c, 255).m_7421_(1f, 0f).m_86008_(OverlayTexture.f_118083_).m_85969_(15728880).m_252939_(nrm, 0f, 0f, -1f).m_5752_();
        vc.m_252986_(mat, 0.5f, 0.5f, 0f).m_6122_(c, c, c, 255).m_7421_(0f, 0f).m_86008_(OverlayTexture.f_118083_).m_85969_(15728880).m_252939_(nrm, 0f, 0f, -1f).m_5752_();
        pose.m_85849_();
    }

    /**
     * Glowing overlays: the eyes always, and while the gold is held a
     * translucent gold pass plus a pulsing shimmer pass.
     */
    private static class GlowLayer extends RenderLayer<BullguardEntity, BullguardModel> {

        GlowLayer(RenderLayerParent<BullguardEntity, BullguardModel> parent) {
            super(parent);
        }

        @Override
        public void m_6494_(PoseStack pose, MultiBufferSource buf, int light, BullguardEntity bull,
                            float limbSwing, float limbSwingAmount, float pt, float age, float yaw, float pitch) {
            // Nothing, not even the eyes, is drawn while bull.f_20919_ is positive.
            if (bull.f_20919_ > 0) return;
            BullguardModel m = m_117386_();
            m.m_7695_(pose, buf.m_6299_(EYES), 15728640, OverlayTexture.f_118083_, 1f, 1f, 1f, 1f);
            // Gold passes fade in and out over action 14.
            if (bull.isGoldHeld()) {
                float age2 = bull.actionAge(pt);
                // Fades in over 3 ticks and out over the last 6 of LENGTH[14], one tick faster in
                // than the glyph.
                float life = Mth.m_14036_(age2 / 3f, 0f, 1f) * Mth.m_14036_((BullguardEntity.LENGTH[14] - age2) / 6f, 0f, 1f);
                // Ranges 0.3 to 1.0 from the age argument, so the shimmer tint peaks at 0.3 ×
                // life.
                float flick = 0.65f + 0.35f * Mth.m_14031_(age * 0.3f);
                // Gold pass uses alpha 0.7 × life; the shimmer pass below instead scales RGB with
                // alpha fixed at 1.
                m.m_7695_(pose, buf.m_6299_(GOLD), 15728880, OverlayTexture.f_118083_, 1f, 1f, 1f, 0.7f * life);
                m.m_7695_(pose, buf.m_6299_(SHIMMER), 15728640, OverlayTexture.f_118083_,
                        0.3f * flick * life, 0.3f * flick * life, 0.3f * flick * life, 1f);
            }
        }
    }
}
