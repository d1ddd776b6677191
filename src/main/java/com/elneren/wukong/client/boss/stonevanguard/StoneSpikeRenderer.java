package com.elneren.wukong.client.boss.stonevanguard;

import com.elneren.wukong.boss.stonevanguard.StoneSpikeEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Procedural geometry for {@link StoneSpikeEntity}: one main cone plus three
 * smaller cones leaning out around its base. Each cone has a base ring, a
 * narrower twisted mid ring and a tip displaced sideways, so it bends rather
 * than standing straight. The shape is seeded by the entity id, so every spike
 * looks different but stays stable from frame to frame.
 */
public class StoneSpikeRenderer extends EntityRenderer<StoneSpikeEntity> {

    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "wukong", "textures/entity/stone_vanguard/spike.png");

    /** Sides per ring. */
    private static final int SIDES = 7;

    public StoneSpikeRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0f;
    }

    @Override
    public void m_7392_(StoneSpikeEntity spike, float yaw, float partialTick,
                        PoseStack poseStack, MultiBufferSource buffers, int light) {
        // Nothing is drawn until the spike has begun to rise; at 0 it would sit entirely below its
        // base.
        float risen = spike.risen(partialTick);
        if (risen <= 0f) return;

        float height = spike.height();
        float radius = spike.width() * 0.5f;
        // Same entity id, same seed, so the shape repeats every frame. Every later random draw
        // depends on the order of the calls, so adding or removing one reshapes all spikes.
        RandomSource rand = RandomSource.m_216335_(spike.m_19879_() * 341873128712L);

        poseStack.m_85836_();
        // Sunk into the ground until fully risen.
        poseStack.m_252880_(0f, -(1f - risen) * height, 0f);
        // Orient by the entity's yaw and pitch.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(spike.m_146908_()));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(spike.m_146909_()));

        VertexConsumer buffer = buffers.m_6299_(RenderType.m_110458_(TEXTURE));
        cone(poseStack, buffer, light, radius, height, rand);
        // Three smaller cones leaning out around the base.
        for (int i = 0; i < 3; i++) {
            // Angle around the base, anywhere in a full turn.
            float angle = rand.m_188501_() * 6.2831855f;
            // 0.9 to 1.3 of the main radius puts the small cones at or just outside the base ring;
            // radius 0.5 gives 0.45 to 0.65.
            float offset = radius * (0.9f + rand.m_188501_() * 0.4f);
            poseStack.m_85836_();
            // The small -0.05 drop buries the foot of each small cone slightly so no gap shows at
            // the ground.
            poseStack.m_252880_(Mth.m_14089_(angle) * offset, -0.05f, Mth.m_14031_(angle) * offset);
            poseStack.m_252781_(Axis.f_252436_.m_252961_(rand.m_188501_() * 6.2831855f));
            // Lean of 25 to 55 degrees away from vertical.
            poseStack.m_252781_(Axis.f_252403_.m_252977_(25f + rand.m_188501_() * 30f));
            // A small cone is 0.45 of the main radius wide and 1.1 of it tall; radius 0.5 gives
            // 0.225 by 0.55.
            cone(poseStack, buffer, light, radius * 0.45f, radius * 1.1f, rand);
            poseStack.m_85849_();
        }
        // Popped before the super call so the base renderer gets the pose it passed in.
        poseStack.m_85849_();
        super.m_7392_(spike, yaw, partialTick, poseStack, buffers, light);
    }

    // ---- geometry ----

    /**
     * One bent spike made of two bands of flat quads: base ring to mid ring, and
     * mid ring to a sideways-displaced tip.
     */
    private static void cone(PoseStack pose, VertexConsumer buffer, int light,
                             float radius, float height, RandomSource rand) {
        Matrix4f m = pose.m_85850_().m_252922_();
        Matrix3f n = pose.m_85850_().m_252943_();
        // Tip is displaced sideways, not just up, which bends the silhouette.
        Vector3f tip = new Vector3f(
                (rand.m_188501_() - 0.5f) * radius * 0.5f, height,
                (rand.m_188501_() - 0.5f) * radius * 0.5f);

        Vector3f[] base = new Vector3f[SIDES];
        Vector3f[] mid = new Vector3f[SIDES];
        // The mid ring is rotated by a random twist so its faces don't line up with the base.
        float twist = rand.m_188501_() * 0.6f;
        for (int i = 0; i < SIDES; i++) {
            // The jitter of up to 0.35 rad stays below one side's step (2π/7 ≈ 0.90), so ring
            // corners keep their order and faces don't fold over.
            float angle = 6.2831855f * i / SIDES + rand.m_188501_() * 0.35f;
            // Each corner sits at 0.80 to 1.15 of the radius, which roughens the outline.
            float r = radius * (0.80f + rand.m_188501_() * 0.35f);
            base[i] = new Vector3f(Mth.m_14089_(angle) * r, 0f, Mth.m_14031_(angle) * r);
            // The mid ring is narrower and shifted part of the way toward the tip.
            float mr = r * (0.50f + rand.m_188501_() * 0.10f);
            // The mid ring is pulled 45% of the way toward the tip's sideways offset and sits at
            // 42% to 50% of the height.
            mid[i] = new Vector3f(
                    Mth.m_14089_(angle + twist) * mr + tip.x * 0.45f,
                    height * (0.42f + rand.m_188501_() * 0.08f),
                    Mth.m_14031_(angle + twist) * mr + tip.z * 0.45f);
        }

        for (int i = 0; i < SIDES; i++) {
            // Wraps the last side back to the first to close the ring.
            int j = (i + 1) % SIDES;
            // u runs 0 to 1 around the seven sides; v is 1.0 at the base, 0.55 at the mid ring and
            // 0 at the tip.
            float u0 = i / (float) SIDES, u1 = (i + 1) / (float) SIDES;
            // base -> mid, then mid -> tip. The upper band's quads collapse to
            // triangles at the tip.
            quad(m, n, buffer, light, base[i], base[j], mid[j], mid[i], u0, u1, 1.0f, 0.55f);
            // The tip is passed as both c and d, which gives a triangle.
            quad(m, n, buffer, light, mid[i], mid[j], tip, tip, u0, u1, 0.55f, 0.0f);
        }
    }

    /**
     * A flat quad with its normal computed from the corners and flipped so it
     * faces away from the spike's axis. {@code c} may equal {@code d} to form a
     * triangle.
     */
    private static void quad(Matrix4f m, Matrix3f nm, VertexConsumer buffer, int light,
                             Vector3f a, Vector3f b, Vector3f c, Vector3f d,
                             float u0, float u1, float vLow, float vHigh) {
        Vector3f ab = new Vector3f(b).sub(a);
        Vector3f ad = new Vector3f(d).sub(a);
        // A degenerate (triangular) quad has d == c, which zeroes the ad vector, so
        // fall back to ac there.
        if (ad.lengthSquared() < 1e-6f) ad = new Vector3f(c).sub(a);
        // The sign of this cross product doesn't matter, because the outward test below settles
        // the direction.
        Vector3f normal = ad.cross(ab, new Vector3f());
        // A vanishing normal falls back to up; otherwise orient it outward from
        // the vertical axis through the centroid.
        if (normal.lengthSquared() < 1e-8f) normal.set(0f, 1f, 0f);
        normal.normalize();
        // With c == d the tip counts twice, pulling the centroid toward it.
        Vector3f centroid = new Vector3f(a).add(b).add(c).add(d).mul(0.25f);
        // Points are in the cone's own frame, so on a tilted small cone "outward" is measured from
        // that cone's axis.
        if (normal.dot(new Vector3f(centroid.x, 0f, centroid.z)) < 0f) normal.negate();

        // Corner order a, b, c, d must match the u0/u1 and vLow/vHigh pairing.
        vertex(m, nm, buffer, light, a, u0, vLow, normal);
        vertex(m, nm, buffer, light, b, u1, vLow, normal);
        vertex(m, nm, buffer, light, c, u1, vHigh, normal);
        vertex(m, nm, buffer, light, d, u0, vHigh, normal);
    }

    private static void vertex(Matrix4f m, Matrix3f nm, VertexConsumer buffer, int light,
                               Vector3f p, float u, float v, Vector3f normal) {
        buffer.m_252986_(m, p.x, p.y, p.z)
                .m_6122_(255, 255, 255, 255)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(light)
                .m_252939_(nm, normal.x, normal.y, normal.z)
                .m_5752_();
    }

    @Override
    public ResourceLocation m_5478_(StoneSpikeEntity spike) {
        return TEXTURE;
    }
}
