/*
 * Draws an ice eruption. A frost decal spreads on the ground while the entity counts down its
 * delay; then a cluster of square crystal spikes shoots up, swells slightly, holds, and finally
 * shrinks and fades. Everything is rebuilt each frame from the entity's age, delay, size and seed,
 * and the seeded Random fixes each shard's count, placement and tilt across frames. shard builds a
 * spike's geometry, quad and vert emit double-sided full-bright faces, and decal with quadFlat
 * draws the frost square.
 */
package com.elneren.wukong.client.boss.macaquechief;

import com.elneren.wukong.boss.macaquechief.MacaqueChiefIceEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Random;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public class MacaqueChiefIceRenderer extends EntityRenderer<MacaqueChiefIceEntity> {

    private static final ResourceLocation ICE = MacaqueChiefRenderer.tex("ice");
    private static final ResourceLocation FROST = MacaqueChiefRenderer.tex("frost");

    public MacaqueChiefIceRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.0F;
    }

    @Override
    public void m_7392_(MacaqueChiefIceEntity ice, float yaw, float partialTick, PoseStack poseStack,
                        MultiBufferSource buffers, int packedLight) {
        float age = ice.age() + partialTick;
        int delay = ice.delay();
        float size = ice.size();
        float since = age - delay;
        // Frost coverage ramps from 0 to 1 across the delay. Math.max(1, delay) avoids dividing by
        // zero: with delay 0, any age of 1 or more gives full frost at once.
        float frost = Mth.m_14036_(age / Math.max(1.0F, delay), 0.0F, 1.0F);
        // Frost and shards both start fading 26 ticks after the delay ends and are gone 6 ticks
        // later.
        float frostFade = since > 26.0F ? Mth.m_14036_(1.0F - (since - 26.0F) / 6.0F, 0.0F, 1.0F) : 1.0F;
        // The decal radius grows from 0.6 to 1.3 times size as frost rises.
        decal(poseStack, buffers.m_6299_(RenderType.m_110473_(FROST)),
                size * (0.6F + 0.7F * frost), 0.85F * frost * frostFade);
        // Only the frost decal is shown while the delay is still running.
        if (since < 0.0F) {
            return;
        }
        float up = Mth.m_14036_(since / 3.0F, 0.0F, 1.0F);
        // First 3 ticks: a cubic ease-out, e.g. up 0.5 gives 1 − 0.125 = 0.875. From tick 3 to 7:
        // a swell of factor 0.06 applied to m_14031_ of a 0..3.1415927 ramp, whose input stays
        // clamped once since passes 7.
        float grow = up < 1.0F ? 1.0F - (1.0F - up) * (1.0F - up) * (1.0F - up)
                : 1.0F + 0.06F * Mth.m_14031_(
                Mth.m_14036_((since - 3.0F) / 4.0F, 0.0F, 1.0F) * 3.1415927F);
        float alpha = 0.82F;
        // For example, at since 29 f is 0.5, so shards are at 65% height with alpha 0.41.
        if (since > 26.0F) {
            float f = Mth.m_14036_((since - 26.0F) / 6.0F, 0.0F, 1.0F);
            grow *= 1.0F - f * 0.7F;
            alpha *= 1.0F - f;
        }
        VertexConsumer consumer = buffers.m_6299_(RenderType.m_110473_(ICE));
        Random random = new Random(ice.seed());
        // There are 5 to 8 shards; index 0 is the large central one.
        int count = 5 + random.nextInt(4);
        PoseStack.Pose pose = poseStack.m_85850_();
        for (int i = 0; i < count; i++) {
            // The main shard stands at the center, tilts less than 0.15, and is 2.3 × size tall.
            // Side shards sit 0.25–0.7 × size out and lean 0.25–0.7 along the same angle as their
            // offset. The main shard skips some random draws, so the draw order matters here too.
            boolean main = i == 0;
            double angle = random.nextDouble() * 6.2831855F;
            float off = main ? 0.0F : (0.25F + random.nextFloat() * 0.45F) * size;
            float lean = main ? random.nextFloat() * 0.15F : 0.25F + random.nextFloat() * 0.45F;
            float height = (main ? 2.3F : 1.0F + random.nextFloat() * 1.2F) * size * grow;
            // Width is scaled by min(1, grow + 0.2), so shards are thinner while growing in and
            // while shrinking.
            float width = (main ? 0.42F : 0.18F + random.nextFloat() * 0.16F) * size
                    * Math.min(1.0F, grow + 0.2F);
            float spin = random.nextFloat() * 6.2831855F;
            // Shard bases start 0.15 below the entity origin.
            Vector3f base = new Vector3f((float) Math.cos(angle) * off, -0.15F, (float) Math.sin(angle) * off);
            Vector3f axis = new Vector3f((float) Math.cos(angle) * Mth.m_14031_(lean),
                    Mth.m_14089_(lean), (float) Math.sin(angle) * Mth.m_14031_(lean));
            shard(pose, consumer, base, axis, height, width, spin, alpha);
        }
    }

    private static void shard(PoseStack.Pose pose, VertexConsumer consumer, Vector3f base,
                              Vector3f axis, float height, float width, float spin, float alpha) {
        // Uses a reference vector that is not close to parallel with axis; crossing nearly
        // parallel vectors would give an almost zero vector before normalize.
        Vector3f ref = Math.abs(axis.y) > 0.9F ? new Vector3f(1.0F, 0.0F, 0.0F) : new Vector3f(0.0F, 1.0F, 0.0F);
        // s1 and s2 are perpendicular to axis and to each other, and span the cross-section plane.
        Vector3f s1 = new Vector3f(axis).cross(ref).normalize();
        Vector3f s2 = new Vector3f(axis).cross(s1).normalize();
        Vector3f[] corners = new Vector3f[4];
        for (int k = 0; k < 4; k++) {
            // Corners sit 90° apart, rotated by spin and placed width/2 from base, forming a
            // square cross-section.
            float a = spin + k * (float) (Math.PI / 2.0);
            corners[k] = new Vector3f(s1).mul(Mth.m_14089_(a) * width * 0.5F)
                    .add(new Vector3f(s2).mul(Mth.m_14031_(a) * width * 0.5F)).add(base);
        }
        // mid is an offset, not a point. Corners plus mid bound the straight lower 30% of each
        // side; above that, the faces taper to apex.
        Vector3f mid = new Vector3f(axis).mul(height * 0.3F);
        Vector3f apex = new Vector3f(axis).mul(height).add(base);

        Matrix4f matrix = pose.m_252922_();
        Matrix3f normal = pose.m_252943_();
        for (int k = 0; k < 4; k++) {
            Vector3f a = corners[k];
            Vector3f b = corners[(k + 1) % 4];
            Vector3f a2 = new Vector3f(a).add(mid);
            Vector3f b2 = new Vector3f(b).add(mid);
            // Each side takes its own quarter of the u range. v is 1 at the base, 0.7 at the band
            // top and 0 at the apex.
            float u0 = k * 0.25F;
            float u1 = u0 + 0.25F;
            // Even sides use shade 1.0 and odd sides 0.82, so adjacent faces contrast.
            float shade = 0.82F + 0.18F * ((k & 1) == 0 ? 1.0F : 0.0F);
            // The face normal is the edge crossed with axis, and both quads of a side share it.
            Vector3f n = new Vector3f(b).sub(a).cross(new Vector3f(axis)).normalize();
            quad(consumer, matrix, normal, n, a, b, b2, a2, u0, u1, 1.0F, 0.7F, shade, alpha);
            // The upper quad repeats apex and so collapses into a triangle.
            quad(consumer, matrix, normal, n, a2, b2, apex, apex, u0, u1, 0.7F, 0.0F, shade, alpha);
        }
    }

    /**
     * Emits a-b-c-d and then d-c-b-a, so each face is wound both ways and shows from either side.
     */
    private static void quad(VertexConsumer consumer, Matrix4f matrix, Matrix3f normal, Vector3f n,
                             Vector3f a, Vector3f b, Vector3f c, Vector3f d, float u0, float u1,
                             float vLow, float vHigh, float shade, float alpha) {
        // 0xF000F0 packs block and sky light at 15, so the crystals ignore world lighting.
        int light = 0xF000F0;
        vert(consumer, matrix, normal, n, a, u0, vLow, shade, alpha, light);
        vert(consumer, matrix, normal, n, b, u1, vLow, shade, alpha, light);
        vert(consumer, matrix, normal, n, c, u1, vHigh, shade, alpha, light);
        vert(consumer, matrix, normal, n, d, u0, vHigh, shade, alpha, light);
        vert(consumer, matrix, normal, n, d, u0, vHigh, shade, alpha, light);
        vert(consumer, matrix, normal, n, c, u1, vHigh, shade, alpha, light);
        vert(consumer, matrix, normal, n, b, u1, vLow, shade, alpha, light);
        vert(consumer, matrix, normal, n, a, u0, vLow, shade, alpha, light);
    }

    /**
     * Blue is shade + 0.08 capped at 1; shade 0.82 gives (0.82, 0.82, 0.90), a slightly blue tint.
     */
    private static void vert(VertexConsumer consumer, Matrix4f matrix, Matrix3f normal, Vector3f n,
                             Vector3f p, float u, float v, float shade, float alpha, int light) {
        consumer.m_252986_(matrix, p.x, p.y, p.z)
                .m_85950_(shade, shade, Math.min(1.0F, shade + 0.08F), alpha).m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(light)
                .m_252939_(normal, n.x, n.y, n.z).m_5752_();
    }

    /**
     * Skipped at alpha 0.01 or less, which covers both the first frame (frost 0) and the end of
     * the fade (frostFade 0).
     */
    private static void decal(PoseStack poseStack, VertexConsumer consumer, float radius, float alpha) {
        if (alpha <= 0.01F) {
            return;
        }
        PoseStack.Pose pose = poseStack.m_85850_();
        Matrix4f matrix = pose.m_252922_();
        Matrix3f normal = pose.m_252943_();
        Vector3f up = new Vector3f(0.0F, 1.0F, 0.0F);
        // The decal is lifted 0.03 above the origin plane.
        float y = 0.03F;
        quadFlat(consumer, matrix, normal, up, radius, y, alpha);
    }

    /**
     * A square of side 2r, wound one way only, with an upward normal. Shade 1 makes the color
     * plain white, since blue is capped at 1.
     */
    private static void quadFlat(VertexConsumer consumer, Matrix4f matrix, Matrix3f normal, Vector3f up,
                                 float r, float y, float alpha) {
        int light = 0xF000F0;
        vert(consumer, matrix, normal, up, new Vector3f(-r, y, -r), 0.0F, 0.0F, 1.0F, alpha, light);
        vert(consumer, matrix, normal, up, new Vector3f(-r, y, r), 0.0F, 1.0F, 1.0F, alpha, light);
        vert(consumer, matrix, normal, up, new Vector3f(r, y, r), 1.0F, 1.0F, 1.0F, alpha, light);
        vert(consumer, matrix, normal, up, new Vector3f(r, y, -r), 1.0F, 0.0F, 1.0F, alpha, light);
    }

    /**
     * ICE is the texture reported for this entity.
     */
    @Override
    public ResourceLocation m_5478_(MacaqueChiefIceEntity ice) {
        return ICE;
    }
}
