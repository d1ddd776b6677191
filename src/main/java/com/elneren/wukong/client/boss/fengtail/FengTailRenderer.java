/*
 * Draws the boss model at four times size, then runs two extra layers over it: shell passes that
 * reuse the model with glow textures, and procedural fire sleeves with ember particles on each
 * tail pole. Every extra effect reads the entity's heat value each frame, so nothing persists
 * between frames except the fire layer's per-entity tick map. The glow layer is registered before
 * the fire layer, so it runs first. Ember positions come from rebuilding the body transform into
 * world coordinates, because particles cannot use the render stack's pose.
 */
package com.elneren.wukong.client.boss.fengtail;

import com.elneren.wukong.boss.fengtail.FengTailEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.ModelBakery;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector4f;

/** Renderer for the Feng Tail boss: the scaled model, two full-bright glow shells and fire
 *  sleeves with ember particles along the tail poles, all driven by the entity's heat. */
public class FengTailRenderer extends MobRenderer<FengTailEntity, FengTailModel> {

    public static final ResourceLocation TEXTURE = tex("feng_tail_general");
    private static final RenderType PLUME_GLOW = RenderType.m_110488_(tex("glow_plume"));
    private static final RenderType BURN_GLOW = RenderType.m_110488_(tex("glow_burn"));

    public FengTailRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new FengTailModel(ctx.m_174023_(FengTailModel.LAYER)), 3.2f);
        m_115326_(new GlowLayer(this));
        m_115326_(new FireLayer(this));
    }

    /**
     * All textures share one folder in the wukong namespace, so tex("glow_burn") resolves to
     * wukong:textures/entity/feng_tail_general/glow_burn.png.
     */
    static ResourceLocation tex(String name) {
        return ResourceLocation.fromNamespaceAndPath("wukong", "textures/entity/feng_tail_general/" + name + ".png");
    }

    @Override
    public ResourceLocation m_5478_(FengTailEntity entity) {
        return TEXTURE;
    }

    public static final float SCALE = 4.0f;

    @Override
    protected void m_7546_(FengTailEntity entity, PoseStack poseStack, float partialTickTime) {
        poseStack.m_85841_(SCALE, SCALE, SCALE);
    }

    @Override
    protected void m_7523_(FengTailEntity entity, PoseStack poseStack, float ageInTicks,
                                  float rotationYaw, float partialTicks) {
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0f - rotationYaw));
    }

    /** Full-bright plume shell that pulses slowly, plus a burn shell whose strength follows the heat. */
    private static class GlowLayer extends RenderLayer<FengTailEntity, FengTailModel> {
        GlowLayer(RenderLayerParent<FengTailEntity, FengTailModel> parent) {
            super(parent);
        }

        @Override
        public void m_6494_(PoseStack poseStack, MultiBufferSource buffers, int packedLight,
                           FengTailEntity entity, float limbSwing, float limbSwingAmount,
                           float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
            // All three colour channels get one value, so the shell is dimmed and never tinted.
            // With the Mth term between -1 and 1, the factor stays in 0.70 to 1.00.
            float breathe = 0.85f + 0.15f * Mth.m_14031_(ageInTicks * 0.25f);
            this.m_117386_().m_7695_(poseStack,
                    buffers.m_6299_(PLUME_GLOW),
                    15728880, OverlayTexture.f_118083_,
                    breathe, breathe, breathe, 1.0f);
            // burn glow scaled by heat, flickering faster than the plume
            float heat = entity.heat();
            if (heat > 0.01f) {
                // The heat multiplies the flicker, so heat 0.5 gives 0.35 to 0.50. The 0.9 rate
                // cycles 3.6 times faster than the plume's 0.25.
                float live = heat * (0.85f + 0.15f * Mth.m_14031_(ageInTicks * 0.9f));
                this.m_117386_().m_7695_(poseStack,
                        buffers.m_6299_(BURN_GLOW),
                        15728880, OverlayTexture.f_118083_,
                        live, live, live, 1.0f);
            }
        }
    }

    /** Fire sleeves on each tail pole, catching from the root outward as heat rises, with
     *  ember particles emitted once per tick along the burning poles. */
    private static class FireLayer extends RenderLayer<FengTailEntity, FengTailModel> {

        /**
         * The map is weak, so an entity that is no longer referenced drops its entry. Each value
         * is the tick counter at which that entity last emitted embers.
         */
        private final Map<FengTailEntity, Integer> lastEmbers = new WeakHashMap<>();

        FireLayer(RenderLayerParent<FengTailEntity, FengTailModel> parent) {
            super(parent);
        }

        @Override
        public void m_6494_(PoseStack poseStack, MultiBufferSource buffers, int packedLight,
                           FengTailEntity entity, float limbSwing, float limbSwingAmount,
                           float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
            float heat = entity.heat();
            // This cutoff is higher than the burn glow's 0.01, so with heat between 0.01 and 0.05
            // only the burn shell shows.
            if (heat < 0.05f) return;
            TextureAtlasSprite fire0 = ModelBakery.f_119219_.m_119204_();
            TextureAtlasSprite fire1 = ModelBakery.f_119220_.m_119204_();
            VertexConsumer buffer = buffers.m_6299_(RenderType.m_234338_(TextureAtlas.f_118259_));
            // embers are spawned at most once per entity tick, not once per frame
            boolean emberTick = !Integer.valueOf(entity.f_19797_).equals(lastEmbers.get(entity));
            if (emberTick) lastEmbers.put(entity, entity.f_19797_);
            // Both values are computed once per frame, outside the loops, and are only used when
            // an ember is placed.
            float bodyYaw = Mth.m_14189_(partialTick, entity.f_20884_, entity.f_20883_);
            Vec3 origin = entity.m_20318_(partialTick);
            for (int side = 0; side < 2; side++) {
                boolean right = side == 0;
                for (int seg = 0; seg < FengTailModel.POLE_LENGTH.length; seg++) {
                    poseStack.m_85836_();
                    this.m_117386_().toPole(poseStack, right, seg);
                    // each pole catches fire later than the one before it
                    float grow = Mth.m_14036_(heat * 3.0f - seg * 0.8f, 0.0f, 1.0f);
                    if (grow > 0) {
                        // Base widths are 2.6, 2.2 and 1.6 pixels, converted to model units by
                        // dividing by 16, and any later segment keeps 1.6. The width grows from
                        // 70% to 100% of that: segment 0 at grow 0.5 gives 2.6/16*0.85 ≈ 0.138.
                        float width = (seg == 0 ? 2.6f : seg == 1 ? 2.2f : 1.6f) / 16f
                                * (0.7f + 0.3f * grow);
                        float length = FengTailModel.POLE_LENGTH[seg] / 16f;
                        // Sprites alternate, so neighbouring segments differ and the two sides are
                        // mirrored: right segment 0 uses fire0, while left segment 0 uses fire1.
                        TextureAtlasSprite fire = ((seg + side) % 2 == 0 ? fire0 : fire1);
                        flameSleeve(poseStack, buffer, fire, width,
                                length * (0.6f + 0.4f * grow) + 0.08f, ageInTicks + seg * 7f);
                        // On stage 5 the chance equals grow; otherwise it is 0.6 times grow. The
                        // null world check guards the particle calls in ember.
                        if (emberTick && Minecraft.m_91087_().f_91073_ != null
                                && entity.m_217043_().m_188501_()
                                < (entity.stage() == 5 ? 1.0f : 0.6f) * grow) {
                            // rebuild the entity's render transform in world space to place the ember on the pole
                            PoseStack rebuilt = new PoseStack();
                            rebuilt.m_85837_(origin.f_82479_, origin.f_82480_, origin.f_82481_);
                            rebuilt.m_252781_(Axis.f_252436_.m_252977_(180.0f - bodyYaw));
                            // These steps must mirror what the render stack already holds when
                            // layers run. If the base setup changes, the embers drift off the
                            // poles.
                            rebuilt.m_85841_(-1, -1, 1);
                            rebuilt.m_85841_(SCALE, SCALE, SCALE);
                            rebuilt.m_252880_(0, -1.501f, 0);
                            this.m_117386_().toPole(rebuilt, right, seg);
                            // The drift is a negative random fraction of the pole length, so the
                            // ember lands somewhere along the sleeve, which extends toward
                            // negative y.
                            ember(rebuilt.m_85850_().m_252922_(), -entity.m_217043_().m_188501_() * length, entity);
                        }
                    }
                    poseStack.m_85849_();
                }
            }
        }

        /** Two stacked pieces down the pole, each of three crossed quads at 60-degree spacing,
         *  with the lower edge swaying over time. */
        private static void flameSleeve(PoseStack poseStack, VertexConsumer buffer,
                                        TextureAtlasSprite sprite, float r, float length, float time) {
            Matrix4f matrix = poseStack.m_85850_().m_252922_();
            Matrix3f normal = poseStack.m_85850_().m_252943_();
            float u0 = sprite.m_118409_();
            float u1 = sprite.m_118410_();
            float v0 = sprite.m_118411_();
            float v1 = sprite.m_118412_();
            int d = 2;
            for (int i = 0; i < d; i++) {
                // For a length L, piece 0 spans y 0.08 down to 0.08-L/2, and piece 1 spans from
                // there down to 0.08-L.
                float y0 = 0.08f - length * i / d;
                float y1 = 0.08f - length * (i + 1) / d;
                // The sway is at most a quarter of the radius and shifts x twice as far as z.
                // Adding i puts the two pieces out of phase.
                float bow = Mth.m_14031_(time * 0.5f + i) * r * 0.25f;
                for (int s = 0; s < 3; s++) {
                    // Theta takes the values 0, 60 and 120 degrees. Each quad runs from (-ox,-oz)
                    // to (ox,oz) through the pole axis, so the three quads form a star.
                    float theta = s * 3.1415927f / 3;
                    float ox = Mth.m_14089_(theta) * r;
                    float oz = Mth.m_14031_(theta) * r;
                    quad(buffer, matrix, normal,
                            -ox, y0, -oz, ox, y1, oz,
                            bow, bow * 0.5f,
                            u0, v0, u1, v1);
                }
            }
        }

        /** Quad from (x0,z0)-(x1,z1) at height y0 up to height y1, its top edge shifted by dx/dz. */
        private static void quad(VertexConsumer buffer, Matrix4f matrix, Matrix3f normal,
                                 float x0, float y0, float z0, float x1, float y1, float z1,
                                 float dx, float dz,
                                 float u0, float v0, float u1, float v1) {
            // The y0 edge takes v1 and the y1 edge takes v0, which maps the sprite's full height
            // onto each piece.
            vertex(buffer, matrix, normal, x0, y0, z0, u0, v1);
            vertex(buffer, matrix, normal, x1, y0, z1, u1, v1);
            vertex(buffer, matrix, normal, x1 + dx, y1, z1 + dz, u1, v0);
            vertex(buffer, matrix, normal, x0 + dx, y1, z0 + dz, u0, v0);
        }

        private static void vertex(VertexConsumer buffer, Matrix4f matrix, Matrix3f normal,
                                   float x, float y, float z, float u, float v) {
            // Every vertex is opaque white with the same overlay and light values, and its normal
            // is fixed at (0,1,0) in pose space.
            buffer.m_252986_(matrix, x, y, z)
                    .m_6122_(255, 255, 255, 255)
                    .m_7421_(u, v)
                    .m_86008_(OverlayTexture.f_118083_)
                    .m_85969_(15728880)
                    .m_252939_(normal, 0, 1, 0)
                    .m_5752_();
        }

        /** Spawns ember particles at a point along the given world-space pole matrix; skipped
         *  within three blocks of the camera. */
        private static void ember(Matrix4f pole, float drift, FengTailEntity entity) {
            Vector4f tip = pole.transform(new Vector4f(0, drift, 0, 1));
            double x = tip.x(), y = tip.y(), z = tip.z();
            // The squared distance is compared with 9, which matches three blocks without taking a
            // square root.
            if (Minecraft.m_91087_().f_91063_.m_109153_().m_90583_().m_82531_(x, y, z) < 9.0) return;
            RandomSource random = entity.m_217043_();
            ClientLevel level = Minecraft.m_91087_().f_91073_;
            // One time in four the first particle type spawns at the exact point. Otherwise the
            // second type spawns jittered up to ±0.2 in x and z, with upward speed between 0.04
            // and 0.08.
            if (random.m_188503_(4) == 0) {
                level.m_7106_(ParticleTypes.f_123756_, x, y, z, 0, 0, 0);
            } else {
                level.m_7106_(ParticleTypes.f_123744_, x + (random.m_188500_() - 0.5) * 0.4,
                        y, z + (random.m_188500_() - 0.5) * 0.4,
                        0, 0.04 + random.m_188500_() * 0.04, 0);
            }
            // occasional particle rising from higher up
            if (random.m_188503_(14) == 0) {
                level.m_7106_(ParticleTypes.f_123762_, x, y + 2.5, z, 0, 0.05, 0);
            }
        }
    }
}
