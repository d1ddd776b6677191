package com.elneren.wukong.client.boss.guangmou;

import com.elneren.wukong.boss.guangmou.GuangmouEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Renders Guangmou with a glow layer, a glow at the fan tip while he casts, and a mist that shows
 * while his body fades or while he is in mist form.
 */
public class GuangmouRenderer extends MobRenderer<GuangmouEntity, GuangmouModel> {

    public static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("wukong", "textures/entity/guangmou/guangmou.png");

    private static final RenderType EYES =
            RenderType.m_110488_(ResourceLocation.fromNamespaceAndPath("wukong", "textures/entity/guangmou/guangmou_glow.png"));

    /**
     * Also rebuilt by hand in fanGlow. Both places must change together, or the fan glow moves off
     * the fan tip.
     */
    public static final float SCALE = 1.5F;

    public GuangmouRenderer(EntityRendererProvider.Context context) {
        super(context, new GuangmouModel(context.m_174023_(GuangmouModel.LAYER)), 0.7F);
        m_115326_(new GlowLayer(this));
    }

    @Override
    public ResourceLocation m_5478_(GuangmouEntity entity) {
        return TEXTURE;
    }

    @Override
    protected void m_7546_(GuangmouEntity entity, PoseStack poseStack, float partialTick) {
        poseStack.m_85841_(SCALE, SCALE, SCALE);
    }

    @Override
    public void m_7392_(GuangmouEntity entity, float yRot, float partialTick, PoseStack poseStack,
                        MultiBufferSource buffer, int packedLight) {
        // Fade is stored on the model before the super call, so the render type choice and
        // GlowLayer read this frame's value.
        float solid = solid(entity, partialTick);
        f_115290_.fade = solid;
        // The 0.7 matches the value given to the constructor. At solid 0 it shrinks to 0.07 and
        // never reaches zero.
        f_114477_ = 0.7F * Math.max(0.1F, solid);

        // Below 0.02 the body is skipped outright, and the fan glow with it.
        if (solid > 0.02F) {
            super.m_7392_(entity, yRot, partialTick, poseStack, buffer, packedLight);

            // Glow at the fan tip while it is open enough during a casting action.
            float fan = GuangmouClips.fanOpen(entity.getAction(), entity.actionAge(partialTick));
            // Besides a casting action, the glow needs the fan more than 0.3 open and the body
            // more than half solid.
            if (fan > 0.3F && solid > 0.5F && casting(entity.getAction())) {
                fanGlow(entity, partialTick, poseStack, buffer, fan);
            }
        }

        // The mist grows as the body fades, and stays at least half strong in mist form.
        float mist = 1.0F - solid;
        // Example: solid 0.8 gives mist 0.2, raised to 0.5 in mist form. A fully solid body not in
        // mist form draws no mist.
        if (mist > 0.02F || entity.isMist()) {
            renderMist(entity, partialTick, poseStack, buffer, Math.max(mist, entity.isMist() ? 0.5F : 0.0F));
        }
    }

    /** The actions during which the fan glow may show. */
    private static boolean casting(int action) {
        // Only these eight action ids show the glow. The fade actions 14 and 15 are not among
        // them.
        return action == 2 || action == 3
                || action == 4 || action == 5
                || action == 12 || action == 13
                || action == 11 || action == 9;
    }

    @Override
    @Nullable
    protected RenderType m_7225_(GuangmouEntity entity, boolean bodyVisible, boolean translucent, boolean glowing) {
        // While the body is partly faded, use a separate render type for the texture.
        if (bodyVisible && f_115290_.fade < 0.999F) {
            return RenderType.m_110473_(TEXTURE);
        }
        return super.m_7225_(entity, bodyVisible, translucent, glowing);
    }

    /**
     * The body's opacity for the current action: fading out over action 14, fading back in over
     * action 15, otherwise fully solid.
     */
    static float solid(GuangmouEntity entity, float partialTick) {
        float age = entity.actionAge(partialTick);
        return switch (entity.getAction()) {
            // Fades over 8 ticks: at age 4, smooth(0.5) gives 0.5. From age 8 on it stays 0.
            case 14 -> 1.0F - smooth(age / 8.0F);
            // Stays fully faded for the first 2 ticks, then returns over 7: half solid at age 5.5
            // and solid from age 9.
            case 15 -> smooth((age - 2.0F) / 7.0F);
            default -> 1.0F;
        };
    }

    /** Smoothstep over 0..1. */
    private static float smooth(float t) {
        // Clamping first makes ages before or after the window hold the end values instead of
        // overshooting.
        t = Mth.m_14036_(t, 0.0F, 1.0F);
        return t * t * (3.0F - 2.0F * t);
    }

    /** A pulsing disc at the fan tip, facing the camera. */
    private void fanGlow(GuangmouEntity entity, float partialTick, PoseStack poseStack,
                         MultiBufferSource buffer, float fan) {
        // The fan tip is in model space; rebuild the entity transform (body yaw, scale and the
        // model flip) to carry it into the render's pose space.
        float bodyYaw = Mth.m_14189_(partialTick, entity.f_20884_, entity.f_20883_);
        PoseStack transform = new PoseStack();
        // Built from the identity, not from poseStack. The yaw flip, the negated x and y scale and
        // the offset must stay in step with SCALE and the body's yaw, or the glow drifts.
        transform.m_252781_(Axis.f_252436_.m_252977_(180.0F - bodyYaw));
        transform.m_85841_(-SCALE, -SCALE, SCALE);
        transform.m_252880_(0.0F, -1.501F, 0.0F);
        Vector3f tip = transform.m_85850_().m_252922_().transformPosition(f_115290_.fanTip());

        // Billboard to the camera's yaw.
        float yaw = f_114476_.f_114358_.m_90590_() * 0.017453292F;
        Vector3f right = new Vector3f(Mth.m_14089_(yaw), 0.0F, Mth.m_14031_(yaw));
        Matrix4f view = poseStack.m_85850_().m_252922_();
        float age = entity.f_19797_ + partialTick;
        // Swings between 0.6 and 1.0, one cycle about every 12.6 ticks.
        float flicker = 0.8F + 0.2F * Mth.m_14031_(age * 0.5F);
        VertexConsumer ink = buffer.m_6299_(GuangmouArt.GLOW);
        // Both the 0.7 term and the 0.45 term scale with fan, so the glow grows and brightens as
        // the fan opens. They peak at 0.7 and 0.45.
        GuangmouArt.disc(view, ink, tip, right, new Vector3f(0.0F, 1.0F, 0.0F),
                0.7F * fan * flicker, 0xA8D8FF, 0.45F * fan, 0F);
    }

    /** Five stacked pairs of mist bands around the body, the two of each pair turning opposite ways. */
    private void renderMist(GuangmouEntity entity, float partialTick, PoseStack poseStack,
                            MultiBufferSource buffer, float amount) {
        float age = entity.f_19797_ + partialTick;
        VertexConsumer veil = buffer.m_6299_(GuangmouArt.VEIL);
        Matrix4f m = poseStack.m_85850_().m_252922_();
        // Levels sit at y 0.2 to 2.4 in 0.55 steps. Each radius, 0.55 to 1.05, is phase-shifted by
        // i so the levels don't pulse together.
        for (int i = 0; i < 5; i++) {
            float y = 0.2F + i * 0.55F;
            float radius = 0.8F + 0.25F * Mth.m_14031_(age * 0.3F + i);
            // The outer band turns faster at higher levels, from 0.35 to 0.55 per tick.
            GuangmouArt.band(m, veil, y, radius, 0.7F, age * (0.35F + 0.05F * i) + i * 1.3F,
                    4.08407F, 0x0E0C14, 0.75F * amount);
            // The inner band sits 0.2 higher at 0.7 of the outer radius and turns the other way.
            GuangmouArt.band(m, veil, y + 0.2F, radius * 0.7F, 0.6F, -age * 0.4F + i * 2.1F,
                    (float) Math.PI, 0x241E30, 0.6F * amount);
        }
    }

    /** Redraws the model with the glow texture at full brightness while the body is mostly solid. */
    private static class GlowLayer extends RenderLayer<GuangmouEntity, GuangmouModel> {
        GlowLayer(RenderLayerParent<GuangmouEntity, GuangmouModel> parent) {
            super(parent);
        }

        @Override
        public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int packedLight,
                            GuangmouEntity entity, float limbSwing, float limbSwingAmount,
                            float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
            GuangmouModel model = m_117386_();
            // Dropped once fade is under 0.6, well before the body stops drawing at 0.02.
            if (model.fade < 0.6F) {
                return;
            }
            VertexConsumer consumer = buffer.m_6299_(EYES);
            model.m_7695_(poseStack, consumer, 15728640,
                    OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
        }
    }
}
