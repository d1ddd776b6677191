/*
 * Draws the belly entity entirely from hand-built quads: a flesh wall around a vertical axis with
 * its normals facing inward, a dome and centre cap above it, and a disc of liquid at its base. The
 * wall grows to full height over the entity's first 20 ticks, and the dome appears only once that
 * growth is done. Wall and dome radii come from bulge(), which depends only on angle, row and
 * time, so the edges that neighbouring quads compute coincide. Every vertex is written through
 * vertex() with one fixed light value.
 */
package com.elneren.wukong.client.boss.emeraldmantis;

import com.elneren.wukong.boss.emeraldmantis.EmeraldMantisBellyEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.LightTexture;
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

public class EmeraldMantisBellyRenderer extends EntityRenderer<EmeraldMantisBellyEntity> {

    private static final ResourceLocation FLESH = EmeraldMantisRenderer.tex("flesh");
    private static final ResourceLocation LIQUID = EmeraldMantisRenderer.tex("stomach_liquid");

    private static final int AROUND = 56;
    private static final int UP = 6;
    private static final int CAP = 5;

    public EmeraldMantisBellyRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    /**
     * Visibility depends only on testing the entity's culling box against the frustum; the camera
     * coordinates are ignored.
     */
    @Override
    public boolean m_5523_(EmeraldMantisBellyEntity belly, Frustum frustum, double x, double y, double z) {
        return frustum.m_113029_(belly.m_6921_());
    }

    @Override
    public void m_7392_(EmeraldMantisBellyEntity belly, float yaw, float partialTick,
                        PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        // Age plus partial tick keeps the motion smooth between ticks. open is the growth
        // fraction: for example, age 10 gives 0.5 and a wall height of 5.
        float time = belly.f_19797_ + partialTick;
        float open = Mth.m_14036_(time / 20.0F, 0.0F, 1.0F);
        // A fixed packed light of 9 for both channels replaces packedLight, so brightness does not
        // follow the surroundings.
        int light = LightTexture.m_109885_(9, 9);
        Matrix4f pose = poseStack.m_85850_().m_252922_();
        Matrix3f normal = poseStack.m_85850_().m_252943_();

        float radius = 13.5F;
        float height = 10.0F * open;

        // 胃壁：起伏的圆柱侧壁，法线朝内，高度随张开程度增长
        VertexConsumer wall = buffers.m_6299_(RenderType.m_110458_(FLESH));
        for (int j = 0; j < UP; j++) {
            float ya = -1.0F + height * j / UP;
            float yb = -1.0F + height * (j + 1) / UP;
            for (int i = 0; i < AROUND; i++) {
                float a = (float) Math.PI * 2.0F * i / AROUND;
                float b = (float) Math.PI * 2.0F * (i + 1) / AROUND;
                float ra = radius + bulge(a, j, time);
                float rb = radius + bulge(b, j, time);
                // Corners c and d use row j + 1, the same row the band above uses for its lower
                // corners, so the bands meet without gaps.
                float rc = radius + bulge(b, j + 1, time);
                float rd = radius + bulge(a, j + 1, time);
                // U runs from 0 to 8 around the circle and V from 0 to 2.5 up the wall; the dome
                // continues V from 2.5 to 4.5.
                float ua = 8.0F * i / AROUND, ub = 8.0F * (i + 1) / AROUND;
                float va = 2.5F * j / UP, vb = 2.5F * (j + 1) / UP;
                vertex(wall, pose, normal, Mth.m_14089_(a) * ra, ya, Mth.m_14031_(a) * ra, ua, va, light,
                        -Mth.m_14089_(a), 0.0F, -Mth.m_14031_(a));
                vertex(wall, pose, normal, Mth.m_14089_(b) * rb, ya, Mth.m_14031_(b) * rb, ub, va, light,
                        -Mth.m_14089_(b), 0.0F, -Mth.m_14031_(b));
                vertex(wall, pose, normal, Mth.m_14089_(b) * rc, yb, Mth.m_14031_(b) * rc, ub, vb, light,
                        -Mth.m_14089_(b), 0.0F, -Mth.m_14031_(b));
                vertex(wall, pose, normal, Mth.m_14089_(a) * rd, yb, Mth.m_14031_(a) * rd, ua, vb, light,
                        -Mth.m_14089_(a), 0.0F, -Mth.m_14031_(a));
            }
        }
        // 穹顶：完全张开后，在侧壁上方向中心收拢
        if (open >= 1.0F) {
            // Dome ring 0 sits at the wall top and uses bulge row UP, the wall's top row, so the
            // dome starts exactly on the wall's upper edge.
            float top = -1.0F + height;
            for (int j = 0; j < CAP; j++) {
                float fa = (float) j / CAP;
                float fb = (float) (j + 1) / CAP;
                // Height follows a quarter sine up to 4 units above the wall while ceilingRadius
                // shrinks the ring linearly. The last ring (frac 1) therefore reaches radius 0 at
                // top + 4.
                float ya = top + 4.0F * Mth.m_14031_(fa * (float) (Math.PI / 2.0));
                float yb = top + 4.0F * Mth.m_14031_(fb * (float) (Math.PI / 2.0));
                for (int i = 0; i < AROUND; i++) {
                    float a = (float) Math.PI * 2.0F * i / AROUND;
                    float b = (float) Math.PI * 2.0F * (i + 1) / AROUND;
                    float ua = 8.0F * i / AROUND, ub = 8.0F * (i + 1) / AROUND;
                    float va = 2.5F + 2.0F * fa, vb = 2.5F + 2.0F * fb;
                    float raa = ceilingRadius(radius, a, j, fa, time);
                    float rba = ceilingRadius(radius, b, j, fa, time);
                    float rbb = ceilingRadius(radius, b, j + 1, fb, time);
                    float rab = ceilingRadius(radius, a, j + 1, fb, time);
                    vertex(wall, pose, normal, Mth.m_14089_(a) * raa, ya, Mth.m_14031_(a) * raa, ua, va,
                            light, 0.0F, -1.0F, 0.0F);
                    vertex(wall, pose, normal, Mth.m_14089_(b) * rba, ya, Mth.m_14031_(b) * rba, ub, va,
                            light, 0.0F, -1.0F, 0.0F);
                    vertex(wall, pose, normal, Mth.m_14089_(b) * rbb, yb, Mth.m_14031_(b) * rbb, ub, vb,
                            light, 0.0F, -1.0F, 0.0F);
                    vertex(wall, pose, normal, Mth.m_14089_(a) * rab, yb, Mth.m_14031_(a) * rab, ua, vb,
                            light, 0.0F, -1.0F, 0.0F);
                }
            }
            // 顶端封口：一圈小扇形盖住穹顶中心
            float capY = top + 4.0F;
            for (int i = 0; i < AROUND; i++) {
                float a = (float) Math.PI * 2.0F * i / AROUND;
                float b = (float) Math.PI * 2.0F * (i + 1) / AROUND;
                float r = radius * 0.08F;
                // Each quad repeats the centre vertex as its first and last corner, so it
                // degenerates into a triangle. The fan sits 0.05 below the dome apex, has radius
                // 1.08 (13.5 × 0.08) and uses a single UV.
                vertex(wall, pose, normal, 0.0F, capY - 0.05F, 0.0F, 4.0F, 4.5F, light, 0.0F, -1.0F, 0.0F);
                vertex(wall, pose, normal, Mth.m_14089_(a) * r, capY - 0.05F, Mth.m_14031_(a) * r,
                        4.0F, 4.5F, light, 0.0F, -1.0F, 0.0F);
                vertex(wall, pose, normal, Mth.m_14089_(b) * r, capY - 0.05F, Mth.m_14031_(b) * r,
                        4.0F, 4.5F, light, 0.0F, -1.0F, 0.0F);
                vertex(wall, pose, normal, 0.0F, capY - 0.05F, 0.0F, 4.0F, 4.5F, light, 0.0F, -1.0F, 0.0F);
            }
        }

        // 胃液池：同心环液面，UV 随时间缓慢漂移
        VertexConsumer pool = buffers.m_6299_(RenderType.m_110473_(LIQUID));
        float drift = time * 0.002F;
        int rings = 6;
        for (int j = 0; j < rings; j++) {
            // The pool radius is 15.2, wider than even the widest wall radius. Six rings split it
            // evenly, and ring 0 starts at radius 0, so its quads are triangles.
            float poolRadius = radius + 1.7F;
            float ra = poolRadius * j / rings;
            float rb = poolRadius * (j + 1) / rings;
            for (int i = 0; i < AROUND; i++) {
                float a = (float) Math.PI * 2.0F * i / AROUND;
                float b = (float) Math.PI * 2.0F * (i + 1) / AROUND;
                float y = 0.06F;
                float scale = 0.18F;
                // UV is a planar projection of x and z scaled by 0.18, with drift sliding U by
                // 0.002 per tick; for example, U has moved 0.2 after 100 ticks.
                vertex(pool, pose, normal, Mth.m_14089_(a) * ra, y, Mth.m_14031_(a) * ra,
                        Mth.m_14089_(a) * ra * scale + drift, Mth.m_14031_(a) * ra * scale, light, 0.0F, 1.0F, 0.0F);
                vertex(pool, pose, normal, Mth.m_14089_(a) * rb, y, Mth.m_14031_(a) * rb,
                        Mth.m_14089_(a) * rb * scale + drift, Mth.m_14031_(a) * rb * scale, light, 0.0F, 1.0F, 0.0F);
                vertex(pool, pose, normal, Mth.m_14089_(b) * rb, y, Mth.m_14031_(b) * rb,
                        Mth.m_14089_(b) * rb * scale + drift, Mth.m_14031_(b) * rb * scale, light, 0.0F, 1.0F, 0.0F);
                vertex(pool, pose, normal, Mth.m_14089_(b) * ra, y, Mth.m_14031_(b) * ra,
                        Mth.m_14089_(b) * ra * scale + drift, Mth.m_14031_(b) * ra * scale, light, 0.0F, 1.0F, 0.0F);
            }
        }
    }

    /** 穹顶逐环半径 —— 由腔体半径线性收拢到零。 */
    private static float ceilingRadius(float radius, float a, int j, float frac, float time) {
        return (radius + bulge(a, UP + j, time)) * (1.0F - frac);
    }

    /** 胃壁鼓包 —— 叠加正弦形成的凹凸，并随时间缓慢呼吸起伏。 */
    private static float bulge(float a, int j, float time) {
        float breath = 0.15F * Mth.m_14031_(time * 0.03F + j * 0.4F);
        return -0.9F * Mth.m_14031_(a * 7.0F + j * 0.9F)
                - 0.5F * Mth.m_14031_(a * 13.0F - j * 1.7F) + breath;
    }

    /**
     * Writes one complete vertex and ends it: position through the pose matrix, opaque white
     * colour, UV, the OverlayTexture.f_118083_ value, the given light, and the normal through the
     * normal matrix.
     */
    private static void vertex(VertexConsumer consumer, Matrix4f m, Matrix3f n,
                               float x, float y, float z, float u, float v, int light,
                               float nx, float ny, float nz) {
        consumer.m_252986_(m, x, y, z)
                .m_6122_(255, 255, 255, 255)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(light)
                .m_252939_(n, nx, ny, nz)
                .m_5752_();
    }

    /**
     * Only FLESH is reported here; the liquid texture is chosen directly through the pool's render
     * type.
     */
    @Override
    public ResourceLocation m_5478_(EmeraldMantisBellyEntity belly) {
        return FLESH;
    }
}
