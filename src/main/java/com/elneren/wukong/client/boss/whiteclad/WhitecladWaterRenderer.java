/*
 * Renders the water effect entity as translucent textured geometry that is rebuilt every frame in
 * the entity's yaw-rotated local space. style 0 draws a blade, 1 a wave, 2 and 3 a ring (3 being a
 * fan), and any other value a column. Each shape fades its alpha in from spawn and out toward
 * life(), and returns early when that alpha is not positive. It then fills vertex arrays along one
 * parameter and emits quads through WaterFx.texQuad into one shared sheet buffer. Blade, wave and
 * ring also call foam, which draws glowing strokes along their top edge into a separate buffer.
 */
package com.elneren.wukong.client.boss.whiteclad;

import com.elneren.wukong.boss.whiteclad.WhitecladWaterEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * 水体实体（{@link WhitecladWaterEntity}）的渲染器：按 {@code style} 绘制水刃、浪、
 * 水环/扇形或水柱，顶缘叠加发光泡沫。
 */
public class WhitecladWaterRenderer extends EntityRenderer<WhitecladWaterEntity> {

    /**
     * Package-visible so other code in this package can reuse the same texture.
     */
    static final ResourceLocation WATER_TEX = WhitecladRenderer.tex("water");

    public WhitecladWaterRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public boolean m_5523_(WhitecladWaterEntity water, Frustum frustum,
                           double camX, double camY, double camZ) {
        return true; // 始终渲染，不做视锥剔除
    }

    @Override
    public void m_7392_(WhitecladWaterEntity water, float entityYaw, float partialTick,
                        PoseStack pose, MultiBufferSource buffer, int light) {
        // Fractional age in ticks, which drives every fade, scroll and animation below.
        float age = water.f_19797_ + partialTick;
        float life = water.life();
        // The sheet consumer is fetched once and shared by every quad of the chosen shape.
        VertexConsumer sheet = buffer.m_6299_(RenderType.m_110473_(WATER_TEX));
        pose.m_85836_();
        pose.m_252781_(Axis.f_252436_.m_252977_(-water.m_146908_()));
        // The pose is captured after the yaw rotation, so all shape coordinates are relative to
        // the entity's heading.
        PoseStack.Pose mat = pose.m_85850_();
        switch (water.style()) {
            case 0 -> blade(mat, sheet, buffer, water, age, life);
            case 1 -> wave(mat, sheet, buffer, water, age, life);
            case 2, 3 ->
                    ring(mat, sheet, buffer, water, age, life);
            default -> column(mat, sheet, buffer, water, age, life);
        }
        pose.m_85849_();
    }

    /**
     * 扇形水幕：前缘一层贴图，背侧偏移一层增加厚度，顶缘叠泡沫。
     */
    private void blade(PoseStack.Pose mat, VertexConsumer sheet, MultiBufferSource buffer,
                       WhitecladWaterEntity water, float age, float life) {
        // The blade fades in over 2 ticks and out over the last 6. For example, with life 20 and
        // age 17 the alpha is 1 * 3/6 = 0.5.
        float alpha = Mth.m_14036_(age / 2f, 0, 1)
                * Mth.m_14036_((life - age) / 6f, 0, 1);
        if (alpha <= 0) return;
        float reach = water.size();
        float curve = water.extra() * 0.32f;
        int cols = 14;
        Vec3[] foot = new Vec3[cols + 1], crest = new Vec3[cols + 1];
        float[] edge = new float[cols + 1];
        for (int j = 0; j <= cols; j++) {
            // u runs from -1 to 1 across the 15 vertices, which maps to angles of ±68 degrees.
            float u = -1 + 2f * j / cols;
            double ang = u * Math.toRadians(68);
            // The center sits 0.225*reach forward while the tips sit about 0.34*reach back, so the
            // arc bows forward.
            double tx = Math.sin(ang) * reach, tz = (Math.cos(ang) - 0.75) * reach * 0.9;
            // Height is 2.3 at the center and about 0.35 at the tips.
            float depth = 2.3f * (1 - u * u * 0.85f);
            double off = curve * u * 1.2;
            foot[j] = new Vec3(tx, Math.max(0, off * 0.3), tz);
            crest[j] = new Vec3(tx + curve * depth * 0.4, depth + off, tz + 0.35);
            // Edge weight is 1 at the center and 0 at both tips, so alpha and foam fade out at the
            // ends.
            edge[j] = 1 - u * u;
        }
        float scroll = -age * 0.12f;
        for (int j = 0; j < cols; j++) {
            float s0 = (float) j / cols, s1 = (float) (j + 1) / cols;
            float al = 0.8f * alpha;
            float a0 = al * edge[j], a1 = al * edge[j + 1];
            // 前缘
            WaterFx.texQuad(mat, sheet, foot[j], foot[j + 1], crest[j + 1], crest[j],
                    s0, scroll + 1, s1, scroll, 0xd4eeff,
                    a0 * 0.6f, a1 * 0.6f, a1, a0, 0xf000f0);
            // 背侧叠层
            Vec3 back = new Vec3(0, 0, -0.35);
            // The back layer shifts u by 0.5 and scrolls at 80% speed, so its texture does not
            // line up with the front layer.
            WaterFx.texQuad(mat, sheet, foot[j].m_82549_(back), foot[j + 1].m_82549_(back),
                    crest[j + 1].m_82549_(back).m_82490_(0.92), crest[j].m_82549_(back).m_82490_(0.92),
                    s0 + 0.5f, scroll * 0.8f + 1, s1 + 0.5f, scroll * 0.8f,
                    0x8cc4e8, a0 * 0.4f, a1 * 0.4f, a1 * 0.5f, a0 * 0.5f, 0xf000f0);
        }
        foam(mat, buffer, crest, edge, alpha, 0.22f);
    }

    /** 浪：前方立起的浪面，后方斜落到地面的回浪，浪尖叠泡沫。 */
    private void wave(PoseStack.Pose mat, VertexConsumer sheet, MultiBufferSource buffer,
                      WhitecladWaterEntity water, float age, float life) {
        // The wave fades in over 3 ticks and out over the last 5.
        float alpha = Mth.m_14036_(age / 3f, 0, 1)
                * Mth.m_14036_((life - age) / 5f, 0, 1);
        if (alpha <= 0) return;
        float half = water.size();
        int cols = 16;
        Vec3[] base = new Vec3[cols + 1], lipFront = new Vec3[cols + 1], lipBack = new Vec3[cols + 1];
        float[] edge = new float[cols + 1];
        for (int j = 0; j <= cols; j++) {
            float u = -1 + 2f * j / cols;
            double tx = u * half;
            // The crest is 2.8 high at the center, and at |u| = 0.5 it is 2.45 times a 0.85 to 1.0
            // bob. Adding j to the bob's phase makes each column bob at a different time.
            float h = 2.8f * (1 - (float) Math.pow(Math.abs(u), 3)) * (0.85f + 0.15f * Mth.m_14031_(age * 0.6f + j));
            double drop = (1 - u * u) * 0.5; // 中段向前弯
            base[j] = new Vec3(tx, 0, 0.3 + drop);
            lipFront[j] = new Vec3(tx, h, 0.75 + drop);
            lipBack[j] = new Vec3(tx, 0.05, -2.4 + drop * 0.5);
            // Using the fourth power keeps the ends more opaque than a quadratic falloff would.
            edge[j] = 1 - (float) Math.pow(Math.abs(u), 4);
        }
        float scroll = -age * 0.15f;
        for (int j = 0; j < cols; j++) {
            float s0 = (float) j / cols * 1.5f, s1 = (float) (j + 1) / cols * 1.5f;
            float a0 = alpha * edge[j], a1 = alpha * edge[j + 1];
            // 前方浪面
            WaterFx.texQuad(mat, sheet, base[j], base[j + 1], lipFront[j + 1], lipFront[j],
                    s0, scroll + 1, s1, scroll, 0xd4eeff, a0 * 0.7f, a1 * 0.7f, a1 * 0.9f, a0 * 0.9f, 0xf000f0);
            // 拍地回浪
            WaterFx.texQuad(mat, sheet, lipFront[j], lipFront[j + 1], lipBack[j + 1], lipBack[j],
                    s0, scroll * 0.6f, s1, scroll * 0.6f + 1, 0x8cc4e8, a0 * 0.8f, a1 * 0.8f, a1 * 0.15f, a0 * 0.15f, 0xf000f0);
        }
        foam(mat, buffer, lipFront, edge, alpha, 0.35f);
    }

    /**
     * 向外扩散的水环；style 为 3 时只取 {@code extra} 度半角的扇形。
     * 外坡带锯齿上缘，内侧一层贴地水膜，顶缘叠泡沫。
     */
    private void ring(PoseStack.Pose mat, VertexConsumer sheet, MultiBufferSource buffer,
                      WhitecladWaterEntity water, float age, float life) {
        float elapsed = Mth.m_14036_(age / life, 0, 1);
        // Alpha fades in over 1.5 ticks and falls off quadratically with elapsed life. At half
        // life it is 0.75.
        float alpha = Mth.m_14036_(age / 1.5f, 0, 1) * (1 - elapsed * elapsed);
        if (alpha <= 0) return;
        boolean fan = water.style() == 3;
        float radius = water.spread(age);
        // For a full ring the half span is PI, so the angle sweep covers a whole circle.
        double halfSpan = fan ? Math.toRadians(water.extra()) : Math.PI;
        float lip = (fan ? 2.6f : 2.1f) * Mth.m_14036_(age / 3f, 0, 1) * (1 - 0.55f * elapsed);
        // At least 12 segments, and more as the ring grows. At radius 5 a full ring gets 40 and a
        // fan gets 30.
        int segs = Math.max(12, (int) (radius * (fan ? 6 : 8)));
        Vec3[] outLow = new Vec3[segs + 1], outHigh = new Vec3[segs + 1], inLow = new Vec3[segs + 1];
        float[] edge = new float[segs + 1];
        for (int i = 0; i <= segs; i++) {
            double ang = -halfSpan + 2 * halfSpan * i / segs;
            // Angle 0 maps to +Z, so a fan is centered on the entity's local forward axis.
            double sx = Math.sin(ang), sz = Math.cos(ang);
            // 锯齿上缘：参差不齐，像一圈互相掩映的小浪
            float serr = 0.45f + 0.3f * (0.5f + 0.5f * Mth.m_14031_((float) (ang * 13) + age * 0.9f))
                    + 0.25f * (0.5f + 0.5f * Mth.m_14031_((float) (ang * 31) - age * 1.3f));
            outLow[i] = new Vec3(sx * radius, 0, sz * radius);
            outHigh[i] = new Vec3(sx * (radius + 0.95), lip * serr, sz * (radius + 0.95));
            // The inner radius is clamped at 0 so the film does not cross to the far side while
            // the ring is small.
            inLow[i] = new Vec3(sx * Math.max(0, radius - 1.4), 0.04, sz * Math.max(0, radius - 1.4));
            edge[i] = fan ? (float) (1 - Math.pow(Math.abs(ang) / halfSpan, 3)) : 1;
        }
        float scroll = -age * 0.14f;
        for (int i = 0; i < segs; i++) {
            // The texture u coordinate is scaled by radius so the texture density stays roughly
            // the same as the ring expands.
            float s0 = (float) i / segs * radius * 0.6f, s1 = (float) (i + 1) / segs * radius * 0.6f;
            float a0 = 0.95f * alpha * edge[i], a1 = 0.95f * alpha * edge[i + 1];
            // 外坡
            WaterFx.texQuad(mat, sheet, outLow[i], outLow[i + 1], outHigh[i + 1], outHigh[i],
                    s0, scroll + 1, s1, scroll, 0xd4eeff, a0, a1, a1 * 0.25f, a0 * 0.25f, 0xf000f0);
            // 内侧贴地水膜
            WaterFx.texQuad(mat, sheet, inLow[i], inLow[i + 1], outLow[i + 1].m_82520_(0, 0.04, 0), outLow[i].m_82520_(0, 0.04, 0),
                    s0, 0, s1, 0.3f, 0x8cc4e8, 0, 0, a1 * 0.3f, a0 * 0.3f, 0xf000f0);
        }
        foam(mat, buffer, outHigh, edge, alpha * 0.7f, 0.12f);
    }

    /**
     * 旋转上升的水柱：两层反向旋转、向上收窄的圆台。
     */
    private void column(PoseStack.Pose mat, VertexConsumer sheet, MultiBufferSource buffer,
                        WhitecladWaterEntity water, float age, float life) {
        float alpha = Mth.m_14036_(age / 5f, 0, 1)
                * Mth.m_14036_((life - age) / 8f, 0, 1);
        if (alpha <= 0) return;
        float radius = water.size();
        // The column grows to its full 4.2 height over the first 8 ticks.
        float topY = 4.2f * Mth.m_14036_(age / 8f, 0, 1);
        int rings = 6, segs = 24;
        for (int layer = 0; layer < 2; layer++) { // 外层与内层反向旋转
            float spin = age * (layer == 0 ? 0.18f : -0.12f);
            float r = radius * (layer == 0 ? 1f : 0.78f);
            for (int ri = 0; ri < rings; ri++) {
                float y0 = topY * ri / rings, y1 = topY * (ri + 1) / rings;
                // Each layer narrows to 45% of its base radius at the top.
                float r0 = r * (1 - 0.55f * ri / rings), r1 = r * (1 - 0.55f * (ri + 1) / rings);
                // The bottom band is dimmed to 60%, and alpha reaches 0 at the top edge.
                float a0 = alpha * 0.55f * (1 - (float) ri / rings) * (ri == 0 ? 0.6f : 1f);
                float a1 = alpha * 0.55f * (1 - (float) (ri + 1) / rings);
                for (int si = 0; si < segs; si++) {
                    // Adding height * 0.5 to the angle twists the column as it rises.
                    double ang0 = si * 6.2831855f / segs + spin + y0 * 0.5, ang1 = (si + 1) * 6.2831855f / segs + spin + y0 * 0.5;
                    double ang2 = (si + 1) * 6.2831855f / segs + spin + y1 * 0.5, ang3 = si * 6.2831855f / segs + spin + y1 * 0.5;
                    Vec3 p0 = new Vec3(Math.cos(ang0) * r0, y0, Math.sin(ang0) * r0);
                    Vec3 p1 = new Vec3(Math.cos(ang1) * r0, y0, Math.sin(ang1) * r0);
                    Vec3 p2 = new Vec3(Math.cos(ang2) * r1, y1, Math.sin(ang2) * r1);
                    Vec3 p3 = new Vec3(Math.cos(ang3) * r1, y1, Math.sin(ang3) * r1);
                    WaterFx.texQuad(mat, sheet, p0, p1, p2, p3,
                            si * 3f / segs, -age * 0.2f + y0 * 0.25f, (si + 1) * 3f / segs, -age * 0.2f + y1 * 0.25f,
                            layer == 0 ? 0xd4eeff : 0x8cc4e8, a0, a0, a1, a1, 0xf000f0);
                }
            }
        }
    }

    private static void foam(PoseStack.Pose mat, MultiBufferSource buffer, Vec3[] crest,
                             float[] edge, float alpha, float band) {
        // Foam goes to its own buffer, separate from the sheet consumer.
        VertexConsumer glow = buffer.m_6299_(RenderType.m_110502_());
        Matrix4f pm = mat.m_252922_();
        for (int i = 0; i < crest.length - 1; i++) {
            // Gaps depend only on the segment index, so the broken pattern stays still rather than
            // flickering.
            if (Mth.m_14031_(i * 2.3f) < -0.35f) continue; // 跳过部分段，使泡沫断续
            // Stroke width and alpha use the average edge weight of the two endpoints.
            float e = (edge[i] + edge[i + 1]) * 0.5f;
            WaterFx.stroke(pm, glow, crest[i], crest[i + 1], band * e, 0xf2faff, 0.55f * alpha * e);
        }
    }

    @Override
    public ResourceLocation m_5478_(WhitecladWaterEntity water) {
        return WATER_TEX;
    }
}
