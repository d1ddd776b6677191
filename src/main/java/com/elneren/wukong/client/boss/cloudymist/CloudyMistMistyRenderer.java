/*
 * Draws the misty cloud in up to four passes: the model through the MobRenderer chain, a GlowLayer
 * handed to m_115326_ that redraws it with the glow texture, an optional pale-blue ghost wash, and
 * additive flame sprites at both bundle ends. m_7392_ writes tintR/G/B/A onto f_115290_ before
 * calling super, because m_7225_ and GlowLayer both read tintA. After the model pass, the world
 * positions of the two bundle tips are stored on the entity along with the tick. toEntity supplies
 * the matrix that maps model points into entity space, both for those stored tips and for the
 * flames.
 */
package com.elneren.wukong.client.boss.cloudymist;

import com.elneren.wukong.boss.cloudymist.CloudyMistMistyEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import javax.annotation.Nullable;

import net.minecraft.client.Camera;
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

/**
 * Renders the misty cloud: the model faded and tinted by its visibility and ghostliness, a ghost
 * wash pass, and licking flames at both bundle ends.
 */
public class CloudyMistMistyRenderer extends MobRenderer<CloudyMistMistyEntity, CloudyMistMistyModel> {

    public static final ResourceLocation TEXTURE = CloudyMistRenderer.tex("misty_cloud");
    private static final ResourceLocation GLOW_TEXTURE = CloudyMistRenderer.tex("misty_cloud_glow");

    /**
     * FLAME_FOOT and FLAME_TIP are passed to CloudyMistArt.tongue as the foot and tip colours, in
     * that order; FLAME_TIP also colours the inner glow at each root.
     */
    private static final int FLAME_FOOT = 0xFF6A12;
    private static final int FLAME_TIP = 0xFFD45A;

    public CloudyMistMistyRenderer(EntityRendererProvider.Context ctx) {
        // 0.95F is the shadow radius handed to MobRenderer, wider than the 0.75F used by
        // CloudyMistRenderer.
        super(ctx, new CloudyMistMistyModel(ctx.m_174023_(CloudyMistMistyModel.LAYER)), 0.95F);
        m_115326_(new GlowLayer(this));
    }

    @Override
    public ResourceLocation m_5478_(CloudyMistMistyEntity entity) {
        return TEXTURE;
    }

    @Nullable
    @Override
    protected RenderType m_7225_(CloudyMistMistyEntity entity, boolean visible, boolean translucent, boolean glow) {
        // tintA was written by m_7392_ just before super ran, so this follows the current frame's
        // fade; any alpha under 0.995 switches to the TEXTURE-based type from
        // RenderType.m_110473_.
        if (f_115290_.tintA < 0.995F) {
            return RenderType.m_110473_(TEXTURE);
        }
        return super.m_7225_(entity, visible, translucent, glow);
    }

    @Override
    public void m_7392_(CloudyMistMistyEntity entity, float yaw, float partialTicks, PoseStack matrix,
                       MultiBufferSource buffers, int packedLight) {
        // While f_20919_ is positive the cloud is drawn fully visible with no ghost tint, so a
        // fade never hides the dying pass.
        float v = entity.f_20919_ > 0 ? 1.0F : entity.visibility(partialTicks);
        // Returning here also skips the tip and drawnAt updates, so drawnTips keep the positions
        // from the last frame that was drawn.
        if (v <= 0.01F) return;
        // No ghost wash while dying.
        float glimmer = entity.f_20919_ > 0 ? 0.0F : entity.ghostliness(partialTicks);

        f_115290_.tintR = Mth.m_14179_(glimmer, 1.0F, 0.72F);
        f_115290_.tintG = Mth.m_14179_(glimmer, 1.0F, 0.86F);
        f_115290_.tintB = 1.0F;
        f_115290_.tintA = v * Mth.m_14179_(glimmer, 1.0F, 0.5F);

        super.m_7392_(entity, yaw, partialTicks, matrix, buffers, packedLight);

        Matrix4f toEntity = toEntity(entity, partialTicks);
        Vec3 render = new Vec3(
                Mth.m_14139_(partialTicks, entity.f_19790_, entity.m_20185_()),
                Mth.m_14139_(partialTicks, entity.f_19791_, entity.m_20186_()),
                Mth.m_14139_(partialTicks, entity.f_19792_, entity.m_20189_()));
        for (int hand = 0; hand < 2; hand++) {
            // Index 0 maps to bundle side -1 and index 1 to side 1, so drawnTips[0] always holds
            // the -1 end; each tip is the render position offset by the entity-space point.
            Vector3f tip = toEntity.transformPosition(f_115290_.bundleEnd(hand == 0 ? -1 : 1, 1.0F));
            entity.drawnTips[hand] = render.m_82520_(tip.x, tip.y, tip.z);
        }
        entity.drawnAt = entity.f_19797_;

        // Ghost wash: the body redrawn full-bright in a pale blue.
        if (glimmer > 0.02F) {
            // Example: glimmer 1 and v 1 give wash 0.55, a redraw colour of about 0.25, 0.33,
            // 0.50; at glimmer 0.02 or below the pass is skipped.
            float wash = glimmer * v * 0.55F;
            f_115290_.m_7695_(matrix, buffers.m_6299_(RenderType.m_110488_(TEXTURE)), 0xF000F0,
                    OverlayTexture.f_118083_, 0.45F * wash, 0.6F * wash, 0.9F * wash, 1.0F);
        }

        // Flames weaken with ghostliness and are skipped once too faint or while dying.
        if (entity.f_20919_ == 0 && v * (1.0F - glimmer * 0.6F) > 0.2F) {
            // heat = v * (1 - 0.6 * glimmer): v 1 with glimmer 0.5 gives 0.7 and the flames draw;
            // v 0.4 with glimmer 1 gives 0.16, under the 0.2 cut-off.
            flames(entity, partialTicks, matrix, buffers, toEntity, v * (1.0F - glimmer * 0.6F));
        }
    }

    /** Entity-local conversion matching the model render chain (flip + 1.501 sink). */
    static Matrix4f toEntity(CloudyMistMistyEntity entity, float partialTicks) {
        // The stack is built as rotate, flip x and y, then sink; transformPosition applies these
        // in reverse, so a point first moves -1.501 in y, is then flipped, and is then turned by
        // 180 minus the body yaw.
        float bodyYaw = Mth.m_14189_(partialTicks, entity.f_20884_, entity.f_20883_);
        PoseStack toEntity = new PoseStack();
        toEntity.m_252781_(Axis.f_252436_.m_252977_(180.0F - bodyYaw));
        toEntity.m_85841_(-1.0F, -1.0F, 1.0F);
        toEntity.m_252880_(0.0F, -1.501F, 0.0F);
        return toEntity.m_85850_().m_252922_();
    }

    private void flames(CloudyMistMistyEntity entity, float partialTicks, PoseStack matrix,
                        MultiBufferSource buffers, Matrix4f toEntity, float heat) {
        Camera camera = this.f_114476_.f_114358_;
        Matrix4f pose = matrix.m_85850_().m_252922_();
        VertexConsumer additive = buffers.m_6299_(CloudyMistArt.GLOW);
        float time = entity.f_19797_ + partialTicks;

        // The camera vector is copied before y is zeroed; a horizontal length whose square is
        // under 1e-4 falls back to +x, so normalize never works on a near-zero vector.
        Vector3f face = new Vector3f(camera.m_252775_());
        face.y = 0.0F;
        if (face.lengthSquared() < 1.0E-4F) face.set(1.0F, 0.0F, 0.0F);
        face.normalize();

        for (int hand = -1; hand <= 1; hand += 2) {
            Vector3f root = toEntity.transformPosition(f_115290_.bundleEnd(hand, 0.5F));
            Vector3f base = toEntity.transformPosition(f_115290_.bundlePoint(hand, 3.0F));
            // Phase 2.1 on the +1 side keeps the two ends from pulsing and flickering in step.
            float phase = hand > 0 ? 2.1F : 0.0F;

            CloudyMistArt.glow(pose, additive, camera, root, 0.75F + 0.08F * Mth.m_14031_(time * 1.3F + phase),
                    0xFF7A20, 0.55F * heat);
            CloudyMistArt.glow(pose, additive, camera, root, 0.35F, FLAME_TIP, 0.8F * heat);

            for (int i = 0; i < 6; i++) {
                float seed = i * 1.618F + phase;
                // along cycles 0, 0.5, 1 across i, and times 0.6 it places starts at 0%, 30% and
                // 60% of the way from root toward base, two tongues at each.
                float along = (i % 3) / 2.0F;
                Vector3f start = new Vector3f(root).lerp(base, along * 0.6F);
                // These offsets of up to 0.18 in x and z depend only on seed, not time, so each
                // tongue keeps a fixed start while its length and flicker animate.
                start.add((float) Math.sin(seed * 7.0F) * 0.18F, 0.0F, (float) Math.cos(seed * 5.0F) * 0.18F);

                // Each tongue has its own rate, 0.9 + 0.13 * i, and its own seed offset, so no two
                // lengths (0.5 + 0.55 * flick) move together.
                float flick = 0.55F + 0.35F * Mth.m_14031_(time * (0.9F + 0.13F * i) + seed * 3.0F);
                float flicker = 0.12F * Mth.m_14031_(time * 0.7F + seed);
                CloudyMistArt.tongue(pose, additive, start, face, 0.32F, 0.5F + 0.55F * flick, flicker,
                        FLAME_FOOT, FLAME_TIP, 0.7F * heat);
            }
        }
    }

    private static class GlowLayer extends RenderLayer<CloudyMistMistyEntity, CloudyMistMistyModel> {

        GlowLayer(RenderLayerParent<CloudyMistMistyEntity, CloudyMistMistyModel> parent) {
            super(parent);
        }

        @Override
        public void m_6494_(PoseStack matrix, MultiBufferSource buffers, int packedLight,
                           CloudyMistMistyEntity entity, float limbSwing, float limbSwingAmount,
                           float partialTicks, float ageInTicks, float netHeadYaw, float headPitch) {
            // lit scales with the body's tintA, so the glow fades with the model, around a 0.8
            // base plus a 0.2-weighted m_14031_ term of ageInTicks.
            float lit = (0.8F + 0.2F * Mth.m_14031_(ageInTicks * 0.9F)) * this.m_117386_().tintA;
            // Dying fade: f_20919_ of 6 gives a factor of 0.6, and 15 or more gives 0.
            if (entity.f_20919_ > 0) lit *= Math.max(0.0F, 1.0F - entity.f_20919_ / 15.0F);
            this.m_117386_().m_7695_(matrix, buffers.m_6299_(RenderType.m_110488_(GLOW_TEXTURE)),
                    0xF000F0, OverlayTexture.f_118083_, lit, lit, lit, 1.0F);
        }
    }
}
