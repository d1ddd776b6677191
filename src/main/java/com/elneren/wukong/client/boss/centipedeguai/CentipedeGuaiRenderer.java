package com.elneren.wukong.client.boss.centipedeguai;

import com.elneren.wukong.boss.centipedeguai.CentipedeGuaiEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.EyesLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/** Renders the Centipede Guai, scaled up by {@link #SCALE} and shrunk further while curled. */
public class CentipedeGuaiRenderer extends MobRenderer<CentipedeGuaiEntity, CentipedeGuaiModel> {
    public static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "wukong", "textures/entity/centipede_guai/centipede_guai.png");

    /** The eye-glow texture drawn by the {@link Glow} layer. */
    static final ResourceLocation EYES = ResourceLocation.fromNamespaceAndPath(
            "wukong", "textures/entity/centipede_guai/eyes.png");

    /** Final rendered size relative to the model. */
    public static final float SCALE = 2f;

    /** Accumulated roll angle and last frame time per Guai. A WeakHashMap, so an entity that unloads doesn't leak
     *  an entry. */
    private static final Map<CentipedeGuaiEntity, float[]> SPINS = new WeakHashMap<>();

    public CentipedeGuaiRenderer(EntityRendererProvider.Context context) {
        // The 3f passed here is the shadow size, and render() resets it to the same 3f whenever
        // the Guai is not curled.
        super(context, new CentipedeGuaiModel(context.m_174023_(CentipedeGuaiModel.LAYER)), 3f);
        this.m_115326_(new Glow(this));
    }

    /** Glowing eyes, hidden once the Guai starts dying. */
    private static final class Glow extends EyesLayer<CentipedeGuaiEntity, CentipedeGuaiModel> {
        /**
         * Built once and shared by every Guai, since the eye texture never changes.
         */
        private static final RenderType TYPE = RenderType.m_110488_(EYES);

        Glow(RenderLayerParent<CentipedeGuaiEntity, CentipedeGuaiModel> parent) {
            super(parent);
        }

        @Override
        public RenderType m_5708_() {
            return TYPE;
        }

        @Override
        public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int packedLight,
                           CentipedeGuaiEntity guai, float limbSwing, float limbSwingAmount, float partialTick,
                           float ageInTicks, float netHeadYaw, float headPitch) {
            // The eyes draw only while f_20919_ is exactly 0; any other value skips the whole
            // layer for that frame.
            if (guai.f_20919_ == 0) {
                super.m_6494_(poseStack, buffer, packedLight, guai, limbSwing, limbSwingAmount, partialTick,
                        ageInTicks, netHeadYaw, headPitch);
            }
        }
    }

    @Override
    public ResourceLocation m_5478_(CentipedeGuaiEntity entity) {
        return TEXTURE;
    }

    @Override
    protected void m_7546_(CentipedeGuaiEntity entity, PoseStack poseStack, float partialTick) {
        // Fully curled this gives 2 × 0.75 = 1.5; uncurled it stays at SCALE.
        float s = SCALE * Mth.m_14179_(entity.curlAmount(partialTick), 1.0F, CentipedeGuaiShapes.CURL_SCALE);
        poseStack.m_85841_(s, s, s);
    }

    @Override
    protected float m_6441_(CentipedeGuaiEntity entity) {
        return 0f;
    }

    @Override
    public void m_7392_(CentipedeGuaiEntity entity, float yaw, float partialTick, PoseStack poseStack,
                        MultiBufferSource buffer, int packedLight) {
        // Must be set before super.render, or the model would draw with the previous frame's roll.
        this.f_115290_.spin = spin(entity, partialTick);
        // A smaller shadow while curled.
        CentipedeGuaiRenderer.this.f_114477_ = entity.curled() ? 1.8F : 3f;
        super.m_7392_(entity, yaw, partialTick, poseStack, buffer, packedLight);
    }

    /**
     * Per-entity state is {roll angle, last tick time}. The first call seeds the time with the
     * current time, so its dt is 0 and the roll starts at 0.
     */
    static float spin(CentipedeGuaiEntity entity, float partialTick) {
        float[] state = SPINS.computeIfAbsent(entity, e -> new float[]{0f, e.f_19797_ + partialTick});
        float tickTime = entity.f_19797_ + partialTick;
        // Integrate the spin rate with dt clamped to [0,2], so gaps between frames can't produce negative or
        // large jumps.
        float dt = Mth.m_14036_(tickTime - state[1], 0f, 2f);
        // The time is stored whatever the rate, so a pause in spinning never piles up dt for
        // later.
        state[1] = tickTime;
        float rate = entity.spinRate(partialTick);
        // A zero or negative rate counts as stopped and only eases the roll back.
        if (rate > 0f) {
            state[0] += rate * dt;
        } else if (state[0] != 0f) {
            // Spinning stopped mid-turn: ease the angle on to the next multiple of 2pi so the body ends upright.
            float full = (float) (Math.PI * 2);
            // With a roll of 7 rad, target = ceil(7 / 6.283) × 6.283 ≈ 12.566, the next full turn.
            float target = (float) Math.ceil(state[0] / full) * full;
            // Steps at least 0.05 per tick, or 30% of the remaining gap, whichever is larger. Min
            // stops it overshooting, and a dt of 0 makes no progress.
            state[0] = Math.min(target, state[0] + Math.max(0.05f, (target - state[0]) * 0.3f) * dt);
            // A full turn looks the same as 0, so the roll is snapped back to 0 to keep the stored
            // angle small.
            if (target - state[0] < 0.001f) state[0] = 0f;
        }
        // The roll is only kept while curled or during actions 14 and 18.
        if (!entity.curled() && entity.getAction() != 14
                && entity.getAction() != 18) {
            // This reset also drops any easing in progress.
            state[0] = 0f;
        }
        return state[0];
    }

}
