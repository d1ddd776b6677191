/*
 * Draws the Cloudy Mist boss: the model with tint fields on f_115290_ set from visibility and
 * ghostliness before the MobRenderer chain runs, a GlowLayer redraw with the glow texture that is
 * brighter during a fixed set of actions, and an optional pale-blue ghost wash. After the model
 * pass, the four face points are moved into world space and stored on the entity with the tick
 * they were drawn. Unless f_20919_ is positive, lights then picks glows by the entity's current
 * action and its age, placing them at those face points or at the casting hand. tex builds texture
 * locations for this renderer and for CloudyMistMistyRenderer.
 */
package com.elneren.wukong.client.boss.cloudymist;

import com.elneren.wukong.boss.cloudymist.CloudyMistEntity;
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
 * Renders the Cloudy Mist: the model faded and tinted by its visibility and ghostliness, a ghost
 * wash pass, and per-action glows at its face points and casting hand.
 */
public class CloudyMistRenderer extends MobRenderer<CloudyMistEntity, CloudyMistModel> {

    public static final ResourceLocation TEXTURE = tex("cloudy_mist");
    private static final ResourceLocation GLOW_TEXTURE = tex("cloudy_mist_glow");

    /** Ghost tint colour. */
    static final int GHOST = 0xB8D8FF;

    public CloudyMistRenderer(EntityRendererProvider.Context ctx) {
        // 0.75F is the shadow radius handed to MobRenderer.
        super(ctx, new CloudyMistModel(ctx.m_174023_(CloudyMistModel.LAYER)), 0.75F);
        m_115326_(new GlowLayer(this));
    }

    static ResourceLocation tex(String name) {
        // Example: tex("cloudy_mist_glow") gives
        // wukong:textures/entity/cloudy_mist/cloudy_mist_glow.png.
        return ResourceLocation.fromNamespaceAndPath("wukong", "textures/entity/cloudy_mist/" + name + ".png");
    }

    @Override
    public ResourceLocation m_5478_(CloudyMistEntity entity) {
        return TEXTURE;
    }

    /** Translucent while faded. */
    @Nullable
    @Override
    protected RenderType m_7225_(CloudyMistEntity entity, boolean visible, boolean translucent, boolean glow) {
        // Reads the tintA that m_7392_ wrote just before calling super, so the switch follows this
        // frame's fade; the 0.995 threshold keeps near-opaque frames on the default type.
        if (f_115290_.tintA < 0.995F) return RenderType.m_110473_(TEXTURE);
        return super.m_7225_(entity, visible, translucent, glow);
    }

    @Override
    public void m_7392_(CloudyMistEntity entity, float yaw, float partialTicks, PoseStack matrix,
                       MultiBufferSource buffers, int packedLight) {
        // While f_20919_ is positive the boss is drawn fully visible with no ghost tint, and
        // lights is skipped.
        float v = entity.f_20919_ > 0 ? 1.0F : entity.visibility(partialTicks);
        // An early return leaves drawnPoints and drawnAt untouched, so they keep the values from
        // the last frame that was drawn.
        if (v <= 0.01F) return;
        float ghost = entity.f_20919_ > 0 ? 0.0F : entity.ghostliness(partialTicks);

        f_115290_.tintR = Mth.m_14179_(ghost, 1.0F, 0.72F);
        f_115290_.tintG = Mth.m_14179_(ghost, 1.0F, 0.86F);
        f_115290_.tintB = 1.0F;
        f_115290_.tintA = v * Mth.m_14179_(ghost, 1.0F, 0.5F);

        super.m_7392_(entity, yaw, partialTicks, matrix, buffers, packedLight);

        // Record the world positions of the four face points as drawn this frame.
        Matrix4f toEntity = toEntity(entity, partialTicks);
        Vec3 render = new Vec3(
                Mth.m_14139_(partialTicks, entity.f_19790_, entity.m_20185_()),
                Mth.m_14139_(partialTicks, entity.f_19791_, entity.m_20186_()),
                Mth.m_14139_(partialTicks, entity.f_19792_, entity.m_20189_()));
        // local keeps the entity-space points so lights can place glows without transforming them
        // again; drawnPoints get the same points offset by the render position.
        Vector3f[] local = new Vector3f[4];
        for (int i = 0; i < 4; i++) {
            local[i] = toEntity.transformPosition(f_115290_.facePoint(i));
            entity.drawnPoints[i] = render.m_82520_(local[i].x, local[i].y, local[i].z);
        }
        entity.drawnAt = entity.f_19797_;

        // Ghost wash: the body redrawn full-bright in a pale blue.
        if (ghost > 0.02F) {
            // Example: ghost 1 and v 0.8 give wash 0.44, a redraw colour of about 0.20, 0.26,
            // 0.40.
            float wash = ghost * v * 0.55F;
            f_115290_.m_7695_(matrix, buffers.m_6299_(RenderType.m_110488_(TEXTURE)), 0xF000F0, OverlayTexture.f_118083_,
                    0.45F * wash, 0.6F * wash, 0.9F * wash, 1.0F);
        }

        if (entity.f_20919_ == 0) {
            lights(entity, partialTicks, matrix, buffers, local, toEntity, v);
        }
    }

    /** Entity-local conversion matching the model render chain (flip + 1.501 sink). */
    static Matrix4f toEntity(CloudyMistEntity entity, float partialTicks) {
        // The stack is built as rotate, flip x and y, then sink; transformPosition applies these
        // in reverse, so a point moves -1.501 in y, is flipped, and is then turned by 180 minus
        // the body yaw.
        float bodyYaw = Mth.m_14189_(partialTicks, entity.f_20884_, entity.f_20883_);
        PoseStack toEntity = new PoseStack();
        toEntity.m_252781_(Axis.f_252436_.m_252977_(180.0F - bodyYaw));
        toEntity.m_85841_(-1.0F, -1.0F, 1.0F);
        toEntity.m_252880_(0.0F, -1.501F, 0.0F);
        return toEntity.m_85850_().m_252922_();
    }

    private void lights(CloudyMistEntity entity, float partialTicks, PoseStack matrix,
                        MultiBufferSource buffers, Vector3f[] points, Matrix4f toEntity, float shown) {
        int action = entity.getAction();
        // age includes partialTicks, so every window below is measured in ticks with fractional
        // steps.
        float age = entity.actionAge(partialTicks);
        Camera camera = this.f_114476_.f_114358_;
        Matrix4f pose = matrix.m_85850_().m_252922_();
        // Every light goes into one CloudyMistArt.GLOW buffer, fetched once per call.
        VertexConsumer additive = buffers.m_6299_(CloudyMistArt.GLOW);
        float flicker = 0.85F + 0.15F * Mth.m_14031_((entity.f_19797_ + partialTicks) * 1.7F);

        switch (action) {
            case 5 -> { // charging glow at point 0
                // Action 5 lights point 0 until 26 ticks past the last SWEEP_ON entry; the ratio
                // reaches 1 at SWEEP_ON[0] minus 2, and at that point the face size has grown from
                // 0.25 to 0.6.
                if (age < CloudyMistEntity.SWEEP_ON[CloudyMistEntity.SWEEP_ON.length - 1] + 26) {
                    float charge = Mth.m_14036_(age / (CloudyMistEntity.SWEEP_ON[0] - 2.0F), 0.0F, 1.0F);
                    face(pose, additive, camera, points[0], 0.25F + 0.35F * charge, flicker * shown);
                }
            }
            case 6, 7 -> { // build-up glow, then each face point lit around its fire tick
                // Only action 6 has the build-up: points 1 and 2 get a blue halo and a white core
                // for its first 22 ticks, growing over 20 ticks.
                if (action == 6 && age < 22) {
                    float tint = Mth.m_14036_(age / 20.0F, 0.0F, 1.0F);
                    for (int i = 1; i <= 2; i++) {
                        CloudyMistArt.glow(pose, additive, camera, points[i], 0.45F + 1.1F * tint,
                                0x9CC8FF, (0.25F + 0.4F * tint) * flicker * shown);
                        CloudyMistArt.glow(pose, additive, camera, points[i], 0.2F + 0.5F * tint,
                                0xFFFFFF, (0.4F + 0.55F * tint) * flicker * shown);
                    }
                }
                // Action 6 uses THREE_FIRE and action 7 uses COUNT_FIRE; only the first three
                // entries are read, one per face point 0 to 2.
                int[] fire = action == 6 ? CloudyMistEntity.THREE_FIRE : CloudyMistEntity.COUNT_FIRE;
                // lock is the lead-in before each fire tick (7 ticks for action 6, 6 for action
                // 7), and burn is the span after it (8 ticks for both).
                int lock = action == 6 ? 7 : 6, burn = action == 6 ? 8 : 8;
                for (int i = 0; i < 3; i++) {
                    if (age >= fire[i] - lock && age < fire[i] + burn) {
                        // Example: action 6 with fire[i] 30 lights point i for ages 23 up to 38;
                        // at age 26.5, charge is (26.5 - 23) / 7 = 0.5, giving a face size of 0.4.
                        float charge = Mth.m_14036_((age - (fire[i] - lock)) / lock, 0.0F, 1.0F);
                        face(pose, additive, camera, points[i], 0.2F + 0.4F * charge, flicker * shown);
                    }
                }
            }
            case 8 -> { // casting hand and point 3
                // Action 8 lights the casting hand and point 3 for its first 28 ticks, with sizes
                // growing as age / 26 rises.
                if (age < 28) {
                    float charge = Mth.m_14036_(age / 26.0F, 0.0F, 1.0F);
                    // castingHand goes through the same toEntity matrix as the face points, so the
                    // glow lands where the model drew the hand.
                    Vector3f hand = toEntity.transformPosition(f_115290_.castingHand());
                    CloudyMistArt.glow(pose, additive, camera, hand, 0.3F + 0.4F * charge,
                            0x9CC8FF, 0.6F * flicker * shown);
                    CloudyMistArt.glow(pose, additive, camera, points[3], 0.3F + 0.3F * charge,
                            0x9CC8FF, 0.4F * flicker * shown);
                }
            }
            case 9 -> { // brief glow at point 0
                // Action 9 shows a fixed-size glow at point 0 only at ages strictly between 6 and
                // 18.
                if (age > 6 && age < 18) {
                    CloudyMistArt.glow(pose, additive, camera, points[0], 0.35F, 0xD8E8FF, 0.6F * flicker * shown);
                }
            }
            case 11 -> { // charging glow at point 3
                // Action 11 stacks a blue halo and a white core at point 3 for its first 18 ticks,
                // both growing as age / 16 rises.
                if (age < 18) {
                    float charge = Mth.m_14036_(age / 16.0F, 0.0F, 1.0F);
                    CloudyMistArt.glow(pose, additive, camera, points[3], 0.3F + 0.5F * charge,
                            0x9CC8FF, 0.5F * flicker * shown);
                    CloudyMistArt.glow(pose, additive, camera, points[3], 0.2F + 0.25F * charge,
                            0xFFFFFF, 0.8F * flicker * shown);
                }
            }
            case 12 -> { // swelling halo at point 3
                // grow starts after age 10 and reaches 1 at LENGTH[12]; if LENGTH[12] were 30, age
                // 20 would give 0.5 and an outer size of 0.4 + 1.8 * 0.25 = 0.85.
                float grow = Mth.m_14036_((age - 10) / (CloudyMistEntity.LENGTH[12] - 10), 0.0F, 1.0F);
                // This check skips the first 10 ticks, where the ratio is not positive; the
                // squared term makes the outer halo swell slowly at first, then faster.
                if (grow > 0.0F) {
                    CloudyMistArt.glow(pose, additive, camera, points[3], 0.4F + 1.8F * grow * grow,
                            0x9CC8FF, 0.5F * flicker * shown);
                    CloudyMistArt.glow(pose, additive, camera, points[3], 0.25F + 0.9F * grow,
                            0xFFFFFF, 0.9F * flicker * shown);
                }
            }
            case 13 -> { // expanding white flash at point 3, fading over the action
                // There is no age cut-off: the flash draws for the whole action, its strength
                // falling from shown to 0 as age reaches LENGTH[13].
                float fade = 1.0F - Mth.m_14036_(age / CloudyMistEntity.LENGTH[13], 0.0F, 1.0F);
                // The size grows linearly with age: age 0 gives 2.4 and age 10 gives 4.8.
                CloudyMistArt.glow(pose, additive, camera, points[3], 2.4F * (1.0F + age * 0.1F),
                        0xFFFFFF, fade * shown);
            }
            case 14, 15 -> { // casting hand glow; action 15 only for its first 5 ticks
                // break leaves the switch, so action 15 draws nothing from age 5 on, while action
                // 14 draws for its whole length.
                if (action != 14 && age >= 5) break;
                Vector3f hand = toEntity.transformPosition(f_115290_.castingHand());
                CloudyMistArt.glow(pose, additive, camera, hand, 0.5F, 0x9CC8FF, 0.4F * flicker * shown);
            }
            default -> {}
        }
    }

    /** A face point's glow: a blue halo with a white core. */
    private static void face(Matrix4f pose, VertexConsumer vc, Camera camera, Vector3f at, float size, float strength) {
        // Example: size 0.4 and strength 1 give a blue halo of size 0.72 at 0.45 and a white core
        // of size 0.4 at 0.85.
        CloudyMistArt.glow(pose, vc, camera, at, size * 1.8F, 0x9CC8FF, 0.45F * strength);
        CloudyMistArt.glow(pose, vc, camera, at, size, 0xFFFFFF, 0.85F * strength);
    }

    /** Redraws the model full-bright with the glow texture. */
    private static class GlowLayer extends RenderLayer<CloudyMistEntity, CloudyMistModel> {

        GlowLayer(RenderLayerParent<CloudyMistEntity, CloudyMistModel> parent) {
            super(parent);
        }

        @Override
        public void m_6494_(PoseStack matrix, MultiBufferSource buffers, int packedLight, CloudyMistEntity entity,
                           float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks,
                           float netHeadYaw, float headPitch) {
            int action = entity.getAction();
            // Action 9 has a light in lights but is not counted as casting here, so its body glow
            // stays at the 0.5 level.
            boolean casting = action == 5 || action == 6 || action == 7 || action == 12 || action == 13
                    || action == 8 || action == 11 || action == 14 || action == 15;
            // Brighter while casting; scaled by the body's fade and faded out while dying.
            float lit = (casting ? 0.95F : 0.5F) * this.m_117386_().tintA;
            // Example: f_20919_ of 5 scales lit by 2/3, and 15 or more brings it to 0.
            if (entity.f_20919_ > 0) lit *= Math.max(0.0F, 1.0F - entity.f_20919_ / 15.0F);
            this.m_117386_().m_7695_(matrix, buffers.m_6299_(RenderType.m_110488_(GLOW_TEXTURE)),
                    0xF000F0, OverlayTexture.f_118083_, lit, lit, lit, 1.0F);
        }
    }
}
