package com.elneren.wukong.client.boss.flamingkeeper;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import javax.annotation.Nullable;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;

/**
 * Mob renderer that can draw the mob translucently, in up to two textures
 * with their own opacities, and with an optional glow layer scaled by the fade.
 * A fully opaque mob with no second texture is drawn by the normal renderer.
 * Hurt flashes are drawn white instead of red.
 */
abstract class FadingMobRenderer<T extends Mob, M extends EntityModel<T>> extends MobRenderer<T, M> {

    /** Hurt time reported by {@link #m_6931_} while a draw is in progress. */
    private int flash;

    FadingMobRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context, model, shadowRadius);
        // The glow layer is always added. It draws nothing while glowTexture returns null.
        m_115326_(new Glow<>(this));
    }

    /** Opacity of the primary pass (drawn with {@link #m_5478_}), in [0, 1]. */
    protected abstract float alpha(T entity, float partialTicks);

    /** Opacity of a secondary pass drawn with {@link #secondTexture} (0 = none). */
    protected float secondAlpha(T entity, float partialTicks) {
        return 0.0F;
    }

    /** Texture for the secondary pass.  Defaults to the mob's own texture. */
    protected ResourceLocation secondTexture(T entity) {
        return m_5478_(entity);
    }

    /**
     * True when the mob should be drawn translucently even at full opacity.
     * Returning {@code false} lets it draw solid at opacity 1 with no second pass.
     */
    protected boolean alwaysTranslucent(T entity) {
        return false;
    }

    /**
     * Optional texture drawn as a glow layer over the mob, scaled by the fade;
     * {@code null} for none.
     */
    @Nullable
    protected ResourceLocation glowTexture(T entity) {
        return null;
    }

    @Override
    public void m_7392_(T entity, float yaw, float partialTicks, PoseStack poseStack,
                        MultiBufferSource buffer, int packedLight) {
        float a = alpha(entity, partialTicks);
        float a2 = secondAlpha(entity, partialTicks);
        // When both passes are invisible, nothing is drawn, layers included.
        if (a <= 0.01f && a2 <= 0.01f) return;
        // Fully opaque and not dying: use the normal render path.
        if (a >= 0.999f && a2 <= 0.0f && !alwaysTranslucent(entity) && entity.f_20919_ == 0) {
            // Clear hurtTime during the draw so the red hurt tint is replaced
            // by the white flash from m_6931_, then restore it.
            int savedHurtTime = entity.f_20916_;
            flash = savedHurtTime;
            entity.f_20916_ = 0;
            // finally restores hurtTime and clears flash even if the draw throws, since both are
            // shared state.
            try {
                super.m_7392_(entity, yaw, partialTicks, poseStack, buffer, packedLight);
            } finally {
                entity.f_20916_ = savedHurtTime;
                flash = 0;
            }
            return;
        }

        // From here on the draw is done by hand, so both passes and the layers share one pose.
        poseStack.m_85836_();

        // Drive the model's render fields from the mob's current pose.
        f_115290_.f_102608_ = this.m_115342_(entity, partialTicks);
        f_115290_.f_102609_ = entity.m_20159_();
        f_115290_.f_102610_ = entity.m_6162_();
        float bodyYaw = Mth.m_14189_(partialTicks, entity.f_20884_, entity.f_20883_);
        float netHead = Mth.m_14189_(partialTicks, entity.f_20886_, entity.f_20885_) - bodyYaw;
        float pitch = Mth.m_14179_(partialTicks, entity.f_19860_, entity.m_146909_());
        float bob = this.m_6930_(entity, partialTicks);

        // The order is rotate, flip, the m_7546_ hook, then lift by 1.501, as in the base draw.
        // This keeps the faded model lined up with the opaque path.
        this.m_7523_(entity, poseStack, bob, bodyYaw, partialTicks);
        poseStack.m_85841_(-1.0F, -1.0F, 1.0F);
        this.m_7546_(entity, poseStack, partialTicks);
        poseStack.m_252880_(0.0F, -1.501F, 0.0F);

        float limbSwingAmount = 0.0F;
        float limbSwing = 0.0F;
        // Limb swing stays zero unless m_6084_ is true, and the amount is capped at 1.
        if (entity.m_6084_()) {
            limbSwingAmount = Math.min(1.0F, entity.f_267362_.m_267711_(partialTicks));
            limbSwing = entity.f_267362_.m_267590_(partialTicks);
        }
        f_115290_.m_6839_(entity, limbSwing, limbSwingAmount, partialTicks);
        f_115290_.m_6973_(entity, limbSwing, limbSwingAmount, bob, netHead, pitch);

        // White hurt flash (none while dying), without the red hurt tint.
        flash = entity.f_20919_ == 0 ? entity.f_20916_ : 0;
        // The overlay is built once and reused for both passes.
        int overlay = OverlayTexture.m_118093_(
                OverlayTexture.m_118088_(m_6931_(entity, partialTicks)),
                OverlayTexture.m_118096_(false));
        // flash is instance state shared by every entity this renderer draws, so it is cleared
        // right after use.
        flash = 0;

        if (a > 0.01f) {
            VertexConsumer vc = buffer.m_6299_(RenderType.m_110473_(this.m_5478_(entity)));
            // Alphas above 1 are capped.
            f_115290_.m_7695_(poseStack, vc, packedLight, overlay, 1.0F, 1.0F, 1.0F, Math.min(1.0F, a));
        }
        // The second texture is drawn over the same pose, so coverage blends rather than adds: two
        // passes at 0.5 cover about 0.75.
        if (a2 > 0.01f) {
            VertexConsumer vc = buffer.m_6299_(RenderType.m_110473_(secondTexture(entity)));
            f_115290_.m_7695_(poseStack, vc, packedLight, overlay, 1.0F, 1.0F, 1.0F, Math.min(1.0F, a2));
        }

        // Render layers over the faded pose unless the mob is a spectator.
        if (!entity.m_5833_()) {
            // Layers, the glow included, are drawn once, not once per pass.
            for (RenderLayer<T, M> layer : this.f_115291_) {
                layer.m_6494_(poseStack, buffer, packedLight, entity, limbSwing, limbSwingAmount,
                        partialTicks, bob, netHead, pitch);
            }
        }

        poseStack.m_85849_();
    }

    /** White flash that fades with the hurt time held in {@link #flash}. */
    @Override
    protected float m_6931_(T entity, float partialTicks) {
        // Outside a draw, flash is 0, so there is no flash.
        if (flash <= 0) return 0.0F;
        // For example, flash 5 with f_20917_ 10 gives 0.225. The max(1, ...) avoids dividing by
        // zero.
        return 0.45F * flash / Math.max(1.0F, entity.f_20917_);
    }

    @Override
    protected void m_7523_(T entity, PoseStack poseStack, float tickCounter, float bodyYaw, float partialTicks) {
        // Only the body yaw is applied; the base method is not called.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F - bodyYaw));
    }

    /** Smoothstep over [0, 1], clamping the input. */
    static float smooth(float v) {
        // For example, 0.25 gives 0.15625 and 0.5 gives 0.5. The slope is 0 at both ends.
        v = Mth.m_14036_(v, 0f, 1f);
        return v * v * (3f - 2f * v);
    }

    private static final class Glow<T extends Mob, M extends EntityModel<T>> extends RenderLayer<T, M> {
        private final FadingMobRenderer<T, M> renderer;

        Glow(FadingMobRenderer<T, M> renderer) {
            super(renderer);
            this.renderer = renderer;
        }

        @Override
        public void m_6494_(PoseStack pose, MultiBufferSource buffer, int light, T entity,
                            float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                            float netHeadYaw, float headPitch) {
            ResourceLocation glow = renderer.glowTexture(entity);
            if (glow == null) return;
            // The glow follows the stronger of the two passes.
            float a = Mth.m_14036_(Math.max(renderer.alpha(entity, partialTick), renderer.secondAlpha(entity, partialTick)), 0.0f, 1.0f);
            if (a <= 0.02f) return;
            VertexConsumer vc = buffer.m_6299_(RenderType.m_110488_(glow));
            // The fade goes into the colour while vertex alpha stays 1. The 0.02 cutoff above
            // skips a near-black glow.
            m_117386_().m_7695_(pose, vc, 0xF00000, OverlayTexture.f_118083_, a, a, a, 1.0f);
        }
    }
}
