/*
 * Draws the ice sheet as three flat discs stacked just above the entity origin: a snow disc with a
 * ragged, fading rim, a slowly turning frost layer and a counter-turning mist layer whose height
 * bobs. The render method reads spread and strength from the entity and eases the radius. It then
 * picks a per-entity seed and a light floor and passes each layer to snow or disc. Both builders
 * split the circle into SEGMENTS wedges and send four-vertex quads through vertex, so every layer
 * shares the same upward normal, white colour and alpha handling.
 */
package com.elneren.wukong.client.spell.hoarfrost;

import com.elneren.wukong.spell.form.hoarfrost.HoarfrostIceSheetEntity;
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

/**
 * 冰侵 · 冰封领域的渲染, 三层贴地圆盘:
 *  - textures/block/snow.png:雪面, 外圈顶点按 seed 抖动、向外渐隐;
 *  - textures/entity/monk_from_the_sea/frost.png:缓慢旋转的霜层;
 *  - textures/entity/monk_from_the_sea/mist.png:反向旋转、高度起伏的寒雾。
 */
public class HoarfrostIceSheetRenderer extends EntityRenderer<HoarfrostIceSheetEntity> {

    private static final ResourceLocation SNOW =
            ResourceLocation.fromNamespaceAndPath("minecraft", "textures/block/snow.png");

    private static final ResourceLocation FROST =
            ResourceLocation.fromNamespaceAndPath("wukong", "textures/entity/monk_from_the_sea/frost.png");

    private static final ResourceLocation MIST =
            ResourceLocation.fromNamespaceAndPath("wukong", "textures/entity/monk_from_the_sea/mist.png");

    public HoarfrostIceSheetRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        // Sets the inherited shadow radius to zero, so no round shadow is drawn under the flat
        // sheet.
        this.f_114477_ = 0;
    }

    @Override
    public boolean m_5523_(HoarfrostIceSheetEntity entity, Frustum frustum, double camX,
                           double camY, double camZ) {
        return true; // 始终渲染, 不做视锥剔除
    }

    @Override
    public void m_7392_(HoarfrostIceSheetEntity entity, float yaw, float partialTicks,
                        PoseStack pose, MultiBufferSource buffer, int light) {
        float spread = entity.spreadFactor(partialTicks);
        float fade = entity.strength(partialTicks);
        // A strength at or below zero skips all three layers and the inherited call at the end, so
        // a fully faded sheet draws nothing.
        if (fade <= 0.0f) return;
        // Spread 0.5 gives 1 - 0.25 = 0.75 of the full radius, and spread 1 gives the whole
        // radius.
        float eased = 1.0f - (1.0f - spread) * (1.0f - spread); // 扩散先快后慢
        float r = entity.radius() * eased;
        float t = entity.f_19797_ + partialTicks;
        // Raises the packed light to at least the value packed from 12 and 15, so the sheet stays
        // bright even in dark places.
        int lit = Math.max(light, LightTexture.m_109885_(12, 15));
        // The entity id times a fixed multiplier gives a seed that is the same every frame for one
        // sheet, so its rim does not flicker, while different sheets get different rims.
        long seed = entity.m_19879_() * 0x4F9939F508L;

        // 地面雪层
        VertexConsumer snowBuf = buffer.m_6299_(RenderType.m_110473_(SNOW));
        snow(snowBuf, pose, r, 0.03f, 0.9f * fade, lit, seed);

        // 霜层:缓慢旋转
        VertexConsumer frost = buffer.m_6299_(RenderType.m_110473_(FROST));
        // A frost twist of 0.0015 radians per tick turns the texture once in about 4,190 ticks,
        // and its radius of 0.9 keeps it inside the snow's rim.
        disc(frost, pose, r * 0.9f, 0.045f, t * 0.0015f, 0.22f * fade, lit);

        // 寒雾:高度起伏、反向旋转
        VertexConsumer mist = buffer.m_6299_(RenderType.m_110473_(MIST));
        // Mist sits 0.17 to 0.27 above the origin on a cycle of about 126 ticks. It spins the
        // opposite way about 3.3 times faster than the frost and overhangs the snow by 3 percent.
        disc(mist, pose, r * 1.03f, 0.22f + 0.05f * Mth.m_14031_(t * 0.05f), -t * 0.005f, 0.30f * fade, lit);

        super.m_7392_(entity, yaw, partialTicks, pose, buffer, light);
    }

    /**
     * 雪面:内圈(半径 r * 0.82)为实心扇面, UV 取世界坐标以免拉伸;
     * 外圈顶点半径按 seed 确定地抖动, alpha 从内圈的 a 渐变到 0。
     */
    public static void snow(VertexConsumer vc, PoseStack pose, float r, float y,
                             float alpha, int light, long seed) {
        var m = pose.m_85850_().m_252922_();
        var n = pose.m_85850_().m_252943_();
        // Alpha is clamped to 0..1, scaled to a byte and truncated; for example, 0.9 at full fade
        // gives 229.
        int a = (int) (Mth.m_14036_(alpha, 0.0f, 1.0f) * 255.0f);
        float coreR = r * 0.82f;
        // 56 wedges of about 6.4 degrees each, and every wedge writes eight vertices: one quad for
        // the solid core and one for the fading rim.
        for (int i = 0; i < SEGMENTS; i++) {
            float a0 = (float) i * (2.0f * Mth.f_14143_) / SEGMENTS;
            float a1 = (float) (i + 1) * (2.0f * Mth.f_14143_) / SEGMENTS;
            float c0 = Mth.m_14089_(a0), s0 = Mth.m_14031_(a0);
            float c1 = Mth.m_14089_(a1), s1 = Mth.m_14031_(a1);
            // 内圈扇面
            vertex(vc, m, n, 0.0f, y, 0.0f, 0.0f, 0.0f, a, light);
            vertex(vc, m, n, c1 * coreR, y, s1 * coreR, c1 * coreR, s1 * coreR, a, light);
            vertex(vc, m, n, c0 * coreR, y, s0 * coreR, c0 * coreR, s0 * coreR, a, light);
            vertex(vc, m, n, 0.0f, y, 0.0f, 0.0f, 0.0f, a, light);
            // 外圈:半径抖动, 末段首尾相接
            float outR0 = r * (1.0f + 0.08f * jitter(seed, i));
            float outR1 = r * (1.0f + 0.08f * jitter(seed, i + 1 == SEGMENTS ? 0 : i + 1));
            float o0x = c0 * outR0, o0z = s0 * outR0;
            float o1x = c1 * outR1, o1z = s1 * outR1;
            vertex(vc, m, n, c0 * coreR, y, s0 * coreR, c0 * coreR, s0 * coreR, a, light);
            vertex(vc, m, n, c1 * coreR, y, s1 * coreR, c1 * coreR, s1 * coreR, a, light);
            // Rim vertices get alpha 0 while the core edge keeps a, so the colour fades across the
            // band from 0.82 r out to the jittered edge.
            vertex(vc, m, n, o1x, y, o1z, o1x, o1z, 0, light);
            vertex(vc, m, n, o0x, y, o0z, o0x, o0z, 0, light);
        }
    }

    /** 贴地圆盘:贴图以圆心为轴按 twist 旋转取样 */
    public static void disc(VertexConsumer vc, PoseStack pose, float r, float y,
                             float twist, float alpha, int light) {
        var m = pose.m_85850_().m_252922_();
        var n = pose.m_85850_().m_252943_();
        int a = (int) (Mth.m_14036_(alpha, 0.0f, 1.0f) * 255.0f);
        for (int i = 0; i < SEGMENTS; i++) {
            float a0 = (float) i * (2.0f * Mth.f_14143_) / SEGMENTS;
            float a1 = (float) (i + 1) * (2.0f * Mth.f_14143_) / SEGMENTS;
            // Twist rotates only the UV lookup: positions stay fixed while UV traces a circle of
            // radius 0.5 around the texture centre. Only the inscribed circle of the texture is
            // shown, and it appears to turn as twist changes.
            vertex(vc, m, n, 0.0f, y, 0.0f, 0.5f, 0.5f, a, light);
            vertex(vc, m, n, Mth.m_14089_(a1) * r, y, Mth.m_14031_(a1) * r,
                    0.5f + Mth.m_14089_(a1 + twist) * 0.5f,
                    0.5f + Mth.m_14031_(a1 + twist) * 0.5f, a, light);
            vertex(vc, m, n, Mth.m_14089_(a0) * r, y, Mth.m_14031_(a0) * r,
                    0.5f + Mth.m_14089_(a0 + twist) * 0.5f,
                    0.5f + Mth.m_14031_(a0 + twist) * 0.5f, a, light);
            vertex(vc, m, n, 0.0f, y, 0.0f, 0.5f, 0.5f, a, light);
        }
    }

    /** 外圈顶点的确定抖动:按 seed 与段号哈希, 返回 [-1, 1] 区间的值, 每帧不变 */
    private static float jitter(long seed, int i) {
        // The multiply binds tighter than the xor, so i is scaled before it is mixed into the
        // seed.
        long h = seed ^ i * 0x9E3779B97F4A7C15L;
        h ^= h >>> 31;
        h *= 0xBF58476D1CE4E5B9L;
        h ^= h >>> 29;
        // The low 16 bits, 0 to 65535, divided by 32767.5 give 0 to 2, which is then shifted to -1
        // to 1; for example, 32768 maps to just above 0.
        return (h & 0xFFFF) / 32767.5f - 1.0f;
    }

    private static final int SEGMENTS = 56;

    /** 雪面实心内圈占半径的比例 */
    private static final float SOLID = 0.82f;

    /** 外圈半径抖动幅度 */
    private static final float WOBBLE = 0.08f;

    private static void vertex(VertexConsumer vc, Matrix4f m, Matrix3f n, float x, float y,
                               float z, float u, float v, int a, int light) {
        // Every vertex is white with the given alpha, uses the no-overlay value and the passed
        // light, and has a normal straight up through the normal matrix, so shading is identical
        // across all layers.
        vc.m_252986_(m, x, y, z).m_6122_(255, 255, 255, a).m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(light)
                .m_252939_(n, 0, 1, 0).m_5752_();
    }

    @Override
    public ResourceLocation m_5478_(HoarfrostIceSheetEntity entity) {
        // Each layer binds its own texture through its render type, so this value is only what
        // callers of the texture query receive.
        return SNOW;
    }
}
