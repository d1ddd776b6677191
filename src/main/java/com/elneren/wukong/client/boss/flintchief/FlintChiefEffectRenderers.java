/*
 * Draws the Flint Chief's three effect entities (lava glob, lava pool and eruption) as hand-built
 * geometry textured with FlintChiefRenderer.LAVA. Each render method takes a continuous age from
 * f_19797_ plus partialTick and drives spin angles, size pulses and UV scroll offsets from it. The
 * glob and the rock go through the shared quad helper, and cube is six quads. The eruption flame
 * goes through sheet, and the ground discs through FlintChiefRenderer.flatDisc.
 */
package com.elneren.wukong.client.boss.flintchief;

import com.elneren.wukong.boss.flintchief.FlintChiefEruption;
import com.elneren.wukong.boss.flintchief.FlintChiefLavaGlob;
import com.elneren.wukong.boss.flintchief.FlintChiefLavaPool;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * The Flint Chief's own attack effects as world entity renderers.
 */
public final class FlintChiefEffectRenderers {

    // ---- lava glob: a spinning, camera-facing ball of magma ----

    public static class GlobRenderer extends EntityRenderer<FlintChiefLavaGlob> {
        public GlobRenderer(EntityRendererProvider.Context context) {
            super(context);
            this.f_114477_ = 0.25f;
        }

        @Override
        public void m_7392_(FlintChiefLavaGlob glob, float yaw, float partialTick,
                PoseStack pose, MultiBufferSource buffers, int light) {
            // Example: f_19797_ 40 and partialTick 0.5 give age 40.5, so the spin argument below
            // is 931.5 and the inner UV offset is 0.405.
            float age = glob.f_19797_ + partialTick;
            pose.m_85836_();
            pose.m_85837_(0.0, 0.3, 0.0);
            // Face the camera, then spin within the view plane.
            pose.m_252781_(this.f_114476_.m_253208_());
            pose.m_252781_(Axis.f_252403_.m_252977_(age * 23.0f));
            float core = 0.42f + 0.05f * Mth.m_14031_(age * 1.3f);
            // Two layers are drawn: an inner white quad of size core, then a tinted (1, 0.45,
            // 0.12) quad 1.9 times wider in the second render type. Their UV offsets move in
            // opposite directions, at 0.01 and 0.007 per tick.
            quad(pose, buffers.m_6299_(RenderType.m_234338_(FlintChiefRenderer.LAVA)),
                    core, 1, 1, 1, 1, age * 0.01f);
            quad(pose, buffers.m_6299_(RenderType.m_110488_(FlintChiefRenderer.LAVA)),
                    core * 1.9f, 1, 0.45f, 0.12f, 1.0f, -age * 0.007f);
            pose.m_85849_();
            super.m_7392_(glob, yaw, partialTick, pose, buffers, light);
        }

        @Override
        public ResourceLocation m_5478_(FlintChiefLavaGlob glob) {
            return FlintChiefRenderer.LAVA;
        }
    }

    // ---- lava pool: a lingering hazard disc ----

    public static class PoolRenderer extends EntityRenderer<FlintChiefLavaPool> {
        public PoolRenderer(EntityRendererProvider.Context context) {
            super(context);
        }

        @Override
        public void m_7392_(FlintChiefLavaPool pool, float yaw, float partialTick,
                PoseStack pose, MultiBufferSource buffers, int light) {
            float heat = pool.heat(partialTick);
            // A pool whose heat has fallen to 0.01 or below draws nothing, and returning before
            // m_85836_ leaves the pose stack untouched.
            if (heat <= 0.01f) return;
            float age = pool.f_19797_ + partialTick;
            pose.m_85836_();
            pose.m_85837_(0.0, 0.02, 0.0);
            pose.m_252781_(Axis.f_252436_.m_252977_(pool.m_146908_()));
            // Uses the same disc helper as the eruption mark, but passes heat straight through and
            // scrolls UV more slowly, at 0.003 per tick.
            FlintChiefRenderer.flatDisc(pose, buffers.m_6299_(RenderType.m_234338_(FlintChiefRenderer.LAVA)),
                    pool.radius(), heat, age * 0.003f, 0.6f);
            pose.m_85849_();
        }

        @Override
        public ResourceLocation m_5478_(FlintChiefLavaPool pool) {
            return FlintChiefRenderer.LAVA;
        }
    }

    // ---- eruption: warning mark, falling rock, eruption flame ----

    public static class EruptionRenderer extends EntityRenderer<FlintChiefEruption> {
        public EruptionRenderer(EntityRendererProvider.Context context) {
            super(context);
        }

        @Override
        public void m_7392_(FlintChiefEruption e, float yaw, float partialTick,
                PoseStack pose, MultiBufferSource buffers, int light) {
            if (!e.showing(partialTick)) return;
            float age = e.f_19797_ + partialTick;
            float radius = e.radius();
            float warn = e.warning(partialTick);
            float flame = e.flame(partialTick);

            // The warning mark growing on the ground.
            pose.m_85836_();
            pose.m_85837_(0.0, 0.03, 0.0);
            pose.m_252781_(Axis.f_252436_.m_252977_(e.m_146908_()));
            // Once the flame has started, the mark follows it. Before that it rises from 0.35 at
            // warning 0 to 1.0 at warning 1, so warning 0.5 gives 0.675.
            float mark = flame > 0.0f ? flame : 0.35f + 0.65f * warn;
            // The disc grows with whichever of warning and flame is larger. Radius 3 at warning
            // 0.5 gives 3 × 0.775 = 2.325, and the full radius is reached at 1.
            FlintChiefRenderer.flatDisc(pose, buffers.m_6299_(RenderType.m_234338_(FlintChiefRenderer.LAVA)),
                    radius * (0.55f + 0.45f * Math.max(warn, flame)),
                    Mth.m_14036_(mark, 0.0f, 1.0f), age * 0.004f, 0.7f);
            pose.m_85849_();

            // Style 1: a tumbling rock falling onto the mark before the flame.
            if (e.style() == 1 && flame <= 0.0f) {
                double y = e.fallHeight(partialTick);
                if (y >= 0.0) {
                    pose.m_85836_();
                    // The rock's centre sits 0.6 above the fall height, which matches the inner
                    // cube's half-size of 0.6.
                    pose.m_85837_(0.0, y + 0.6, 0.0);
                    pose.m_252781_(Axis.f_252436_.m_252977_(age * 17.0f));
                    pose.m_252781_(Axis.f_252529_.m_252977_(age * 11.0f));
                    // An inner cube of half-size 0.6 in a darker tint is wrapped by a brighter
                    // 0.72 cube in the second render type.
                    cube(pose, buffers.m_6299_(RenderType.m_234338_(FlintChiefRenderer.LAVA)),
                            0.6f, 0.42f, 0.26f, 0.20f, 1.0f);
                    cube(pose, buffers.m_6299_(RenderType.m_110488_(FlintChiefRenderer.LAVA)),
                            0.72f, 0.9f, 0.4f, 0.1f, 1.0f);
                    pose.m_85849_();
                }
            }

            // The eruption itself: a flame cylinder of crossed vertical sheets.
            if (flame > 0.0f) {
                // Style 1 uses a fixed base height of 2.0, while other styles scale with radius.
                // Example: radius 2 and flame 0.5 give height (1.4 + 3.2) × 0.5 = 2.3 and flame
                // radius 2 × 0.85 = 1.7.
                float flameHeight = (e.style() == 1 ? 2.0f : 1.4f + radius * 1.6f) * flame;
                float flameRadius = radius * (0.7f + 0.3f * flame);
                VertexConsumer sheet = buffers.m_6299_(RenderType.m_110488_(FlintChiefRenderer.LAVA));
                pose.m_85836_();
                pose.m_252781_(Axis.f_252436_.m_252977_(e.m_146908_() + age * 9.0f));
                // Each sheet spans both sides of the centre, so three sheets turned 60 apart form
                // six evenly spaced arms. The turn after each sheet accumulates to 0, 60 and 120.
                for (int i = 0; i < 3; i++) {
                    // The i * 2.1 phase shift keeps the three sheets from pulsing in step, and i *
                    // 0.31 offsets their texture scroll.
                    float k = 0.85f + 0.15f * Mth.m_14031_(age * 1.7f + i * 2.1f);
                    sheet(pose, sheet, flameRadius, flameHeight * k, flame, -age * 0.05f + i * 0.31f);
                    pose.m_252781_(Axis.f_252436_.m_252977_(60.0f));
                }
                pose.m_85849_();
            }
        }

        @Override
        public boolean m_5523_(FlintChiefEruption e, Frustum frustum, double x, double y, double z) {
            return true; // always rendered; the effect reaches beyond the entity's box
        }

        @Override
        public ResourceLocation m_5478_(FlintChiefEruption e) {
            return FlintChiefRenderer.LAVA;
        }
    }

    /** Tapered flame sheet with a scrolling UV offset; colours are premultiplied by alpha. */
    static void sheet(PoseStack pose, VertexConsumer buffer, float half, float height,
                      float brightness, float flow) {
        // The base runs from -half to half at y 0, and the top edge narrows to a fifth of that at
        // y height, so half 1.7 puts the top corners at ±0.34. u covers one texture width starting
        // at flow.
        Matrix4f m = pose.m_85850_().m_252922_();
        Matrix3f n = pose.m_85850_().m_252943_();
        // Tapering flame: wide at the base, narrowed at the top.
        float w = brightness;
        float u0 = flow, u1 = flow + 1.0f;
        sheetCorner(buffer, m, n, -half, 0.0f, u0, 1.0f, 1.0f, 0.75f, 0.35f, w);
        sheetCorner(buffer, m, n,  half, 0.0f, u1, 1.0f, 1.0f, 0.75f, 0.35f, w);
        sheetCorner(buffer, m, n,  half * 0.2f, height, u1, 0.0f, 1.0f, 0.35f, 0.08f, w * 0.2f);
        sheetCorner(buffer, m, n, -half * 0.2f, height, u0, 0.0f, 1.0f, 0.35f, 0.08f, w * 0.2f);
    }

    private static void sheetCorner(VertexConsumer buffer, Matrix4f m, Matrix3f n,
                                    float x, float y, float u, float v,
                                    float r, float g, float b, float alpha) {
        // Colour is multiplied by alpha here, so brightness 0.5 at the base gives colour (0.5,
        // 0.375, 0.175) with alpha 0.5. The top corners also get a fifth of that alpha.
        buffer.m_252986_(m, x, y, 0.0f).m_85950_(r * alpha, g * alpha, b * alpha, alpha)
                .m_7421_(u, v).m_86008_(OverlayTexture.f_118083_)
                .m_85969_(0xF000F0).m_252939_(n, 0.0f, 0.0f, 1.0f).m_5752_();
    }

    /** A cube built from six quads, one per face. */
    static void cube(PoseStack pose, com.mojang.blaze3d.vertex.VertexConsumer buf, float half,
                     float r, float g, float b, float alpha) {
        // Each face is a quad turned by the rotation chosen from d, then moved out by half. The
        // six faces therefore close a cube of side 2 × half around the origin.
        float[][] dirs = {{0, 0, 1}, {0, 0, -1}, {1, 0, 0}, {-1, 0, 0}, {0, 1, 0}, {0, -1, 0}};
        for (float[] d : dirs) {
            pose.m_85836_();
            if (d[0] != 0) pose.m_252781_(Axis.f_252436_.m_252977_(d[0] * 90));
            else if (d[1] != 0) pose.m_252781_(Axis.f_252529_.m_252977_(-d[1] * 90));
            else if (d[2] < 0) pose.m_252781_(Axis.f_252436_.m_252977_(180));
            pose.m_252880_(0, 0, half);
            // The texture offset depends on the face: x faces shift by ±0.3, y faces by ±0.6, and
            // both z faces by 0.
            quad(pose, buf, half, r, g, b, alpha, d[0] * 0.3f + d[1] * 0.6f);
            pose.m_85849_();
        }
    }

    /**
     * Draws a square of side 2 × half, centred on the origin at z 0. u runs from flow to flow + 1,
     * and v from 1 at the bottom edge to 0 at the top.
     */
    static void quad(PoseStack pose, com.mojang.blaze3d.vertex.VertexConsumer buffer,
                     float half, float r, float g, float b, float alpha, float flow) {
        org.joml.Matrix4f m = pose.m_85850_().m_252922_();
        org.joml.Matrix3f n = pose.m_85850_().m_252943_();
        corner(buffer, m, n, -half, -half, 0.0f + flow, 1.0f, r, g, b, alpha);
        corner(buffer, m, n,  half, -half, 1.0f + flow, 1.0f, r, g, b, alpha);
        corner(buffer, m, n,  half,  half, 1.0f + flow, 0.0f, r, g, b, alpha);
        corner(buffer, m, n, -half,  half, 0.0f + flow, 0.0f, r, g, b, alpha);
    }

    private static void corner(com.mojang.blaze3d.vertex.VertexConsumer buffer,
                               org.joml.Matrix4f m, org.joml.Matrix3f n,
                               float x, float y, float u, float v,
                               float r, float g, float b, float a) {
        // Unlike sheetCorner, colour is passed through unmultiplied. Every vertex gets normal (0,
        // 0, 1) transformed by n, plus the fixed value 0xF000F0.
        buffer.m_252986_(m, x, y, 0.0f).m_85950_(r, g, b, a)
                .m_7421_(u, v).m_86008_(OverlayTexture.f_118083_)
                .m_85969_(0xF000F0).m_252939_(n, 0.0f, 0.0f, 1.0f).m_5752_();
    }

    private FlintChiefEffectRenderers() {}
}
