/*
 * Draws the boss mob with its base texture scaled by SCALE, then adds glow effects whose strength
 * is worked out each frame from boss.getAction() and boss.actionAge(partialTicks). GlowLayer
 * redraws the model with a glow texture at a brightness from bodyGlow. After the model is drawn,
 * palmGlow and bubbleAmount decide whether to draw stacked discs at a point on the hand and a
 * bubble with a halo. All three strength functions ease their ramps through smooth, so each effect
 * fades in and out instead of switching abruptly.
 */
package com.elneren.wukong.client.boss.jinchi;

import com.elneren.wukong.boss.jinchi.ElderJinchiEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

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

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class JinchiRenderer extends MobRenderer<ElderJinchiEntity, JinchiModel> {
    public static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "wukong", "textures/entity/elder_jinchi/elder_jinchi.png");

    /**
     * Only GlowLayer uses this, with colour (a, a, a), so the glow texture's brightness follows
     * bodyGlow.
     */
    private static final RenderType BODY_GLOW = RenderType.m_110488_(ResourceLocation.fromNamespaceAndPath(
            "wukong", "textures/entity/elder_jinchi/elder_jinchi_glow.png"));

    public static final float SCALE = 1.35f;
    private static final int GOLD = 16760896;
    private static final int PALE = 16773312;

    public JinchiRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new JinchiModel(ctx.m_174023_(JinchiModel.LAYER)), 1.6f);
        // Registering the layer here is what makes the body glow pass run each time the model is
        // drawn.
        this.m_115326_(new GlowLayer(this));
    }

    @Override
    public ResourceLocation m_5478_(ElderJinchiEntity boss) {
        return TEXTURE;
    }

    @Override
    protected void m_7546_(ElderJinchiEntity boss, PoseStack stack, float partialTicks) {
        // toEntity reuses SCALE, so the palm point stays on the hand even if this value changes.
        stack.m_85841_(SCALE, SCALE, SCALE);
    }

    @Override
    public void m_7392_(ElderJinchiEntity boss, float yaw, float partialTicks, PoseStack stack,
            MultiBufferSource buffer, int packedLight) {
        super.m_7392_(boss, yaw, partialTicks, stack, buffer, packedLight);
        // When boss.f_20919_ is positive, only the model and its layers are drawn. GlowLayer makes
        // a similar check with != 0.
        if (boss.f_20919_ > 0) return;
        float handBoost = palmGlow(boss, partialTicks);
        // The 0.01 cutoff skips building geometry once an effect has faded, for example palmGlow
        // in action 16 from t = 8 onward.
        if (handBoost > 0.01f) {
            handGlow(boss, partialTicks, stack, buffer, handBoost);
        }
        float bubble = bubbleAmount(boss, partialTicks);
        if (bubble > 0.01f) {
            renderBubble(boss, partialTicks, stack, buffer, bubble);
        }
    }

    /**
     * pulse stays between 0.7 and 1.0. Action 15 ramps from 0 at t = 8 up to 0.22 at t = 28.
     * Action 16 fades from 0.3 to 0 over 10 ticks. Action 21 is a flat 0.18 × pulse while t is
     * strictly between 8 and 36. Actions 22 to 24 rise, hold and fall in step with bubbleAmount.
     */
    static float bodyGlow(ElderJinchiEntity boss, float partialTicks) {
        float t = boss.actionAge(partialTicks);
        float pulse = 0.85f + 0.15f * Mth.m_14031_((boss.f_19797_ + partialTicks) * 0.2f);
        return switch (boss.getAction()) {
            case 15 -> smooth((t - 8.0f) / 20.0f) * 0.22f;
            case 16 -> (1.0f - smooth(t / 10.0f)) * 0.3f;
            case 21 -> (t > 8.0f && t < 36.0f) ? 0.18f * pulse : 0.0f;
            case 22 -> smooth((t - 6.0f) / 18.0f) * pulse;
            case 23 -> pulse;
            case 24 -> (1.0f - smooth((t - 14.0f) / 16.0f)) * pulse;
            default -> 0.0f;
        };
    }

    /**
     * In action 15, t = 10 gives smooth(7/14) = 0.5, and any t above 22 gives 1 × 1.25 = 1.25.
     * Action 16 starts at 1.3 and reaches 0 at t = 8. Values above 1 enlarge the discs, while
     * handGlow caps their alphas at 1.
     */
    static float palmGlow(ElderJinchiEntity boss, float partialTicks) {
        float t = boss.actionAge(partialTicks);
        return switch (boss.getAction()) {
            case 15 -> {
                float pulse = smooth((t - 3.0f) / 14.0f) * (t > 22.0f ? 1.25f : 1.0f);
                yield pulse;
            }
            case 16 -> 1.3f * (1.0f - smooth(t / 8.0f));
            default -> 0.0f;
        };
    }

    /**
     * Action 22 grows from t = 14 to t = 26, action 23 holds full, and action 24 shrinks to 0 over
     * 10 ticks.
     */
    static float bubbleAmount(ElderJinchiEntity boss, float partialTicks) {
        float t = boss.actionAge(partialTicks);
        return switch (boss.getAction()) {
            case 22 -> smooth((t - 14.0f) / 12.0f);
            case 23 -> 1.0f;
            case 24 -> 1.0f - smooth(t / 10.0f);
            default -> 0.0f;
        };
    }

    /**
     * Clamping first means ages before a ramp starts give 0 and ages after it ends give 1. For
     * example, smooth(0.5) = 0.25 × (3 − 1) = 0.5.
     */
    private static float smooth(float f) {
        f = Mth.m_14036_(f, 0.0f, 1.0f);
        return f * f * (3.0f - 2.0f * f);
    }

    // Transform from model space into the entity's local render space.
    private static org.joml.Matrix4f toEntity(ElderJinchiEntity boss, float partialTicks) {
        // Body yaw is interpolated between f_20884_ and f_20883_ by partialTicks. A fresh
        // PoseStack keeps the caller's stack unchanged.
        float bodyYaw = Mth.m_14189_(partialTicks, boss.f_20884_, boss.f_20883_);
        PoseStack pose = new PoseStack();
        pose.m_252781_(Axis.f_252436_.m_252977_(180.0f - bodyYaw));
        pose.m_85841_(-SCALE, -SCALE, SCALE);
        pose.m_252880_(0.0f, -1.501f, 0.0f);
        return pose.m_85850_().m_252922_();
    }

    private void handGlow(ElderJinchiEntity boss, float partialTicks, PoseStack stack,
            MultiBufferSource buffer, float strength) {
        // The model's hand point is mapped into the same space as stack, so the translate below
        // places the discs relative to the entity origin.
        Vector3f palm = toEntity(boss, partialTicks)
                .transformPosition(this.f_115290_.handPoint(true, 0.0f, 2.6f, 0.0f));

        VertexConsumer consumer = buffer.m_6299_(JinchiGlow.GLOW);
        // The push and pop keep this translation and rotation out of the bubble drawn afterwards.
        stack.m_85836_();
        stack.m_252880_(palm.x, palm.y, palm.z);
        stack.m_252781_(this.f_114476_.m_253208_());
        Matrix4f pose = stack.m_85850_().m_252922_();
        // This flicker runs much faster than bodyGlow's pulse and stays between 0.8 and 1.0.
        float flicker = 0.9f + 0.1f * Mth.m_14031_((boss.f_19797_ + partialTicks) * 1.7f);
        Vector3f origin = new Vector3f();
        Vector3f right = new Vector3f(1.0f, 0.0f, 0.0f);
        Vector3f up = new Vector3f(0.0f, 1.0f, 0.0f);
        // Three concentric discs are drawn from the widest and faintest to the smallest. At a
        // strength of 1.3, min gives alphas of 0.91, 1.0 and 1.0. The white core skips the
        // flicker.
        JinchiGlow.disc(pose, consumer, origin, right, up, 1.5f * strength * flicker,
                GOLD, Math.min(1.0f, 0.7f * strength));
        JinchiGlow.disc(pose, consumer, origin, right, up, 0.9f * strength * flicker,
                PALE, Math.min(1.0f, 0.95f * strength));
        JinchiGlow.disc(pose, consumer, origin, right, up, 0.4f * strength,
                0xFFFFFF, Math.min(1.0f, strength));
        stack.m_85849_();
    }

    private void renderBubble(ElderJinchiEntity boss, float partialTicks, PoseStack stack,
            MultiBufferSource buffer, float amount) {
        // eye is the camera position relative to the interpolated entity position, which is the
        // same space the unmodified stack pose uses for bubble.
        Vec3 cam = this.f_114476_.f_114358_.m_90583_();
        double ex = Mth.m_14139_(partialTicks, boss.f_19854_, boss.m_20185_());
        double ey = Mth.m_14139_(partialTicks, boss.f_19855_, boss.m_20186_());
        double ez = Mth.m_14139_(partialTicks, boss.f_19856_, boss.m_20189_());
        Vector3f eye = new Vector3f((float) (cam.f_82479_ - ex), (float) (cam.f_82480_ - ey),
                (float) (cam.f_82481_ - ez));

        float time = boss.f_19797_ + partialTicks;
        Vector3f center = new Vector3f(0.0f, 2.5f, 0.0f);
        // The radius runs from 1.86 at amount 0 to 3.1 at amount 1.
        float radius = 3.1f * (0.6f + 0.4f * amount);

        VertexConsumer consumer = buffer.m_6299_(JinchiGlow.GLOW);
        Matrix4f pose = stack.m_85850_().m_252922_();
        // The bubble uses the current stack pose, centred 2.5 above the entity origin, at an alpha
        // of half of amount.
        JinchiGlow.bubble(pose, consumer, center, radius, eye, time, 0.5f * amount);

        stack.m_85836_();
        stack.m_252880_(center.x, center.y, center.z);
        stack.m_252781_(this.f_114476_.m_253208_());
        Matrix4f m = stack.m_85850_().m_252922_();
        // The halo is 10% wider than the bubble, with an alpha of 0.16 at full amount.
        JinchiGlow.disc(m, consumer, new Vector3f(), new Vector3f(1.0f, 0.0f, 0.0f),
                new Vector3f(0.0f, 1.0f, 0.0f), radius * 1.1f, GOLD, 0.16f * amount);
        stack.m_85849_();
    }

    private static class GlowLayer extends RenderLayer<ElderJinchiEntity, JinchiModel> {
        GlowLayer(RenderLayerParent<ElderJinchiEntity, JinchiModel> parent) {
            super(parent);
        }

        @Override
        public void m_6494_(PoseStack stack, MultiBufferSource buffer, int packedLight,
                ElderJinchiEntity boss, float limbSwing, float limbSwingAmount,
                float partialTicks, float ageInTicks, float netHeadYaw, float headPitch) {
            float a = bodyGlow(boss, partialTicks);
            // The weak-glow cutoff and the f_20919_ check both avoid an extra full-model draw.
            if (a <= 0.01f || boss.f_20919_ != 0) return;
            VertexConsumer consumer = buffer.m_6299_(BODY_GLOW);
            this.m_117386_().m_7695_(stack, consumer, 15728640,
                    OverlayTexture.f_118083_, a, a, a, 1.0f);
        }
    }
}
