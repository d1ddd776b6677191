package com.elneren.wukong.client.boss.flintchief;

import com.elneren.wukong.boss.flintchief.FlintChiefEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.LightTexture;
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

/**
 * Flint Chief renderer: the base model, a full-bright glow pass driven by
 * {@code FlintChiefEntity.heat} (hands skipped once {@code handBroken}), and a lava pool
 * drawn under her while she sinks.
 */
public class FlintChiefRenderer extends MobRenderer<FlintChiefEntity, FlintChiefModel> {

    public static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("wukong",
            "textures/entity/flint_chief/flint_chief.png");
    public static final ResourceLocation GLOW_TEXTURE = ResourceLocation.fromNamespaceAndPath("wukong",
            "textures/entity/flint_chief/glow.png");
    public static final ResourceLocation LAVA = ResourceLocation.fromNamespaceAndPath("wukong",
            "textures/entity/flint_chief/lava.png");
    private static final RenderType GLOW = RenderType.m_110488_(GLOW_TEXTURE);

    public static final float SCALE = 2.0F;

    /** Base radius of the lava pool. */
    private static final float POOL_RADIUS = 5.4F;

    public FlintChiefRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new FlintChiefModel(ctx.m_174023_(FlintChiefModel.LAYER)), 3.0F);
        this.m_115326_(new GlowLayer(this));
    }

    @Override
    public ResourceLocation m_5478_(FlintChiefEntity b) {
        return TEXTURE;
    }

    @Override
    protected void m_7546_(FlintChiefEntity b, PoseStack ps, float partial) {
        ps.m_85841_(SCALE, SCALE, SCALE);
    }

    @Override
    protected void m_7523_(FlintChiefEntity b, PoseStack ps, float bob, float bodyYaw, float partial) {
        ps.m_252781_(Axis.f_252436_.m_252977_(180.0F - bodyYaw));
    }

    /** No death tilt. */
    @Override
    protected float m_6441_(FlintChiefEntity b) {
        return 0.0F;
    }

    /**
     * Draws the lava pool while she sinks, hands the death time to the model and hides vanilla's
     * death and hurt effects by zeroing both timers around super.
     */
    @Override
    public void m_7392_(FlintChiefEntity b, float yaw, float partial, PoseStack ps, MultiBufferSource buf, int light) {
        // sink drives the pool, the shadow and the model; it is read once here so all three agree
        // within a frame.
        float sink = FlintChiefModel.sink(b, partial);
        // Ground shadow only while mostly above ground.
        this.f_114477_ = sink > 0.5F ? 0.0F : 3.0F;
        // The pool is skipped while f_20919_ is non-zero, so it never draws during the dying
        // ticks.
        if (sink > 0.0F && b.f_20919_ == 0) pool(b, sink, partial, ps, buf);

        // Both values are saved before anything is zeroed, so the model gets the real dying count,
        // not the zeroed one.
        int dyingSave = b.f_20919_;
        int hurtSave = b.f_20916_;
        ((FlintChiefModel) this.f_115290_).dyingTicks = dyingSave;
        // The timers are zeroed when m_6084_ is false, even if f_20919_ is still 0.
        if (dyingSave > 0 || !b.m_6084_()) {
            b.f_20919_ = 0;         // no vanilla death tilt / red flash
            b.f_20916_ = 0;
        }
        // finally puts both fields back even if super throws, so the entity is never left with
        // zeroed timers.
        try {
            super.m_7392_(b, yaw, partial, ps, buf, light);
        } finally {
            b.f_20919_ = dyingSave;
            b.f_20916_ = hurtSave;
        }
    }

    private static void pool(FlintChiefEntity b, float sink, float partial, PoseStack ps,
                             MultiBufferSource buf) {
        // Ticks plus partial keeps the spin smooth between ticks, at 0.6 degrees per tick.
        float time = b.f_19797_ + partial;
        VertexConsumer vc = buf.m_6299_(RenderType.m_234338_(LAVA));
        ps.m_85836_();
        ps.m_85837_(0.0, 0.03, 0.0);                       // just above the ground
        ps.m_252781_(Axis.f_252436_.m_252977_(time * 0.6F));
        // Grows as she sinks, never below 75% of the base radius; alpha fades in with the sink.
        float radius = POOL_RADIUS * (0.75F + 0.25F * sink);
        // Alpha is full from sink ≈ 0.71 on. For example, sink 0.5 gives radius 5.4 × 0.875 =
        // 4.725 and alpha 0.7.
        float alpha = Mth.m_14036_(sink * 1.4F, 0.0F, 1.0F);
        flatDisc(ps, vc, radius, alpha, time * 0.002F, 1.0F);
        ps.m_85849_();
    }

    /**
     * A horizontal disc (y = 0, facing +Y) built from an 8x8 grid of quads; each vertex fades out
     * towards a wobbly rim, and the UVs scroll with {@code scroll}.
     */
    static void flatDisc(PoseStack ps, VertexConsumer vc, float radius, float alpha, float scroll, float model) {
        Matrix4f p = ps.m_85850_().m_252922_();
        Matrix3f n = ps.m_85850_().m_252943_();
        // Each cell is radius / 4 across, so the base radius of 5.4 gives 1.35-wide cells.
        final int n8 = 8;               // 8x8 grid
        for (int i = 0; i < n8; i++) {
            for (int j = 0; j < n8; j++) {
                float x0 = -radius + 2 * radius * i / n8, x1 = -radius + 2 * radius * (i + 1) / n8;
                float z0 = -radius + 2 * radius * j / n8, z1 = -radius + 2 * radius * (j + 1) / n8;
                // Corners go around the cell in order, never across a diagonal, so each quad stays
                // a simple square.
                vertex(vc, p, n, x0, z0, radius, alpha, scroll, model);
                vertex(vc, p, n, x0, z1, radius, alpha, scroll, model);
                vertex(vc, p, n, x1, z1, radius, alpha, scroll, model);
                vertex(vc, p, n, x1, z0, radius, alpha, scroll, model);
            }
        }
    }

    private static void vertex(VertexConsumer vc, Matrix4f p, Matrix3f n, float x, float z, float radius,
                               float alpha, float scroll, float model) {
        // The grid is square, so its corners reach t ≈ 1.41. The clamp on the next alpha makes
        // them fully transparent.
        float t = Mth.m_14116_(x * x + z * z) / radius;          // 0 centre .. 1 rim
        // Rim radius varies with the angle, so the edge isn't a perfect circle.
        float wobble = 0.85F + 0.15F * Mth.m_14031_((float) Math.atan2(z, x) * 5.0F + radius);
        // Alpha fades over 0.2 of the radius inside the rim. With wobble 0.85, it is full up to t
        // 0.65 and zero from t 0.85.
        float a = alpha * Mth.m_14036_((wobble - t) / 0.2F, 0.0F, 1.0F);
        // This maps -radius..radius onto 0..1, times model, plus the scroll offset.
        float u = (x / radius * 0.5F + 0.5F) * model + scroll;
        float v = (z / radius * 0.5F + 0.5F) * model - scroll * 0.6F;
        vc.m_252986_(p, x, 0.0F, z)
                .m_85950_(1.0F, 1.0F, 1.0F, a)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(LightTexture.f_115263_)
                .m_252939_(n, 0.0F, 1.0F, 0.0F)
                .m_5752_();
    }

    /**
     * Full-bright pass of the glow texture over the body, brightness {@code heat * flicker},
     * then once per intact hand, brightened by {@code handWear}. Fades out over the first
     * 14 death ticks.
     */
    private static class GlowLayer extends RenderLayer<FlintChiefEntity, FlintChiefModel> {
        GlowLayer(RenderLayerParent<FlintChiefEntity, FlintChiefModel> parent) {
            super(parent);
        }

        @Override
        public void m_6494_(PoseStack ps, MultiBufferSource buf, int light, FlintChiefEntity b,
                            float lLS, float lA, float partial, float bob, float headYaw, float headPitch) {
            FlintChiefModel model = this.m_117386_();
            // Fade drops linearly with the dying ticks. At 7 ticks and partial 0 it is 0.5, and at
            // 14 it is 0.
            float fade = model.dyingTicks > 0
                    ? Math.max(0.0F, 1.0F - (model.dyingTicks + partial) / 14.0F) : 1.0F;
            // Nothing is drawn yet when this returns, so drawAll doesn't need to run.
            if (fade <= 0.01F) return;
            float heat = b.heat(partial);
            // The product of two sines stays within -1..1, so flicker stays within 0.76..1.0.
            float flicker = 0.88F + 0.12F * Mth.m_14031_(bob * 0.7F) * Mth.m_14031_(bob * 0.23F + 1.0F);
            float body = Mth.m_14036_(heat * flicker, 0.0F, 1.0F) * fade;

            // drawOnly limits what the next m_7695_ call draws. It stays set until drawAll is
            // called.
            model.drawOnly(-1);
            model.m_7695_(ps, buf.m_6299_(GLOW), LightTexture.f_115263_, OverlayTexture.f_118083_,
                    body, body, body, 1.0F);

            for (int hand = 0; hand < 2; hand++) {
                if (b.handBroken(hand)) continue;   // broken hand: no glow
                float wear = b.handWear(hand);
                // A worn hand glows brighter and pulses.
                float a = Mth.m_14036_((heat + wear * 0.6F) * flicker
                        * (1.0F + wear * 0.25F * Mth.m_14031_(bob * 0.9F)), 0.0F, 1.0F) * fade;
                model.drawOnly(hand);
                model.m_7695_(ps, buf.m_6299_(GLOW), LightTexture.f_115263_, OverlayTexture.f_118083_,
                        a, a, a, 1.0F);
            }
            // The model is shared with the base pass, so it must be reset to draw everything
            // before the next frame.
            model.drawAll();
        }
    }
}
