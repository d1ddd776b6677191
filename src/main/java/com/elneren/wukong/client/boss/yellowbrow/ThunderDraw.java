package com.elneren.wukong.client.boss.yellowbrow;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Immediate-mode thunder geometry: each bolt span becomes a bright core ribbon
 * plus a wider, dimmer glow ribbon behind it.
 */
public final class ThunderDraw {

    /** Core colour of a bolt. */
    public static final int CORE = 0xEEF4FF;
    /** Glow colour drawn wide and faint behind the core. */
    public static final int GLOW = 0x6E8CFF;

    private ThunderDraw() {}

    /** One jagged lightning bolt from {@code a} to {@code b}, deterministic by
     *  {@code seed} so it can be rebuilt identically every frame. */
    public static void bolt(VertexConsumer vc, Matrix4f mat, Vector3f a, Vector3f b,
                            long seed, float coreWidth, float jag, float alpha) {
        // Every random draw below comes from this seeded generator in a fixed order, so adding,
        // removing or reordering a draw reshapes every bolt built from the same seed.
        RandomSource rng = RandomSource.m_216335_(seed);
        Vector3f axis = new Vector3f(b).sub(a);
        float len = axis.length();
        // A near-zero span draws nothing, which also keeps perpendicular() from normalizing a zero
        // vector.
        if (len < 1.0e-4F) return;

        // The segment count grows with length at three per world unit, so longer bolts get more
        // kinks.
        int segs = Mth.m_14045_((int) (len * 3.0F), 3, 24);
        Vector3f[] pts = new Vector3f[segs + 1];
        // s1 and s2 are unit vectors at right angles to the axis and to each other, so jitter
        // never moves a point along the bolt.
        Vector3f s1 = perpendicular(axis);
        Vector3f s2 = new Vector3f(axis).cross(s1).normalize();

        for (int i = 0; i <= segs; i++) {
            float t = (float) i / segs;
            Vector3f p = new Vector3f(a).lerp(b, t);
            // The endpoints stay exactly on a and b; only interior points are displaced.
            if (i > 0 && i < segs) {
                float amp = jag * Mth.m_14031_(t * (float) Math.PI) * (0.4F + 0.6F * rng.m_188501_());
                float ang = rng.m_188501_() * 6.2831855F;
                p.add(new Vector3f(s1).mul(Mth.m_14089_(ang) * amp))
                        .add(new Vector3f(s2).mul(Mth.m_14031_(ang) * amp));
            }
            pts[i] = p;
        }
        for (int i = 0; i < segs; i++) {
            float t = (i + 0.5F) / segs;
            float w = coreWidth * (0.55F + 0.45F * Mth.m_14031_(t * (float) Math.PI));
            // The glow goes first at 3.2 times the width and 0.28 of the alpha, so the core is
            // emitted over it.
            ribbon(vc, mat, pts[i], pts[i + 1], w * 3.2F, GLOW, alpha * 0.28F);
            ribbon(vc, mat, pts[i], pts[i + 1], w, CORE, alpha);
        }

        // Fork: an optional branch from a random interior point of the bolt.
        if (len > 1.2F && rng.m_188501_() < 0.7F) {
            // The leading 1 keeps the fork off point a, and Math.max keeps the bound at least 1
            // when segs is small.
            int from = 1 + rng.m_188503_(Math.max(1, segs - 2));
            Vector3f bs = pts[from];
            // The branch reaches 0.3 of the bolt length forward. For example, len 4 gives 1.2
            // along the axis, plus a sideways spread scaled by len * 0.5 on each of s1 and s2.
            Vector3f dir = new Vector3f(axis).normalize().mul(len * 0.3F)
                    .add(new Vector3f(s1).mul((rng.m_188501_() - 0.5F) * len * 0.5F))
                    .add(new Vector3f(s2).mul((rng.m_188501_() - 0.5F) * len * 0.5F));
            Vector3f be = new Vector3f(bs).add(dir);
            Vector3f mid = new Vector3f(bs).lerp(be, 0.5F)
                    .add(new Vector3f(s2).mul(jag * 0.5F * (rng.m_188501_() - 0.5F)));
            // The fork tapers from half to 0.35 of the core width and fades from 0.8 to 0.6 alpha,
            // with no glow.
            ribbon(vc, mat, bs, mid, coreWidth * 0.5F, CORE, alpha * 0.8F);
            ribbon(vc, mat, mid, be, coreWidth * 0.35F, CORE, alpha * 0.6F);
        }
    }

    /** A roughly-horizontal ring of thunder: ribbons chaining around a
     *  jittered closed circle. */
    public static void ring(VertexConsumer vc, Matrix4f mat, Vector3f centre, float radius,
                            long seed, float coreWidth, float jag, float alpha) {
        RandomSource rng = RandomSource.m_216335_(seed);
        // For example, radius 2 gives 16 steps.
        int steps = Mth.m_14045_((int) (radius * 8.0F), 10, 64);
        Vector3f prev = null;
        Vector3f first = null;
        for (int i = 0; i <= steps; i++) {
            float ang = 6.2831855F * i / steps;
            // The closing step makes no random draws, so it consumes nothing from the generator.
            float r = radius + (i == steps ? 0.0F : (rng.m_188501_() - 0.5F) * jag);
            // The last step reuses the first point, so the loop closes with no seam.
            Vector3f p = (i == steps && first != null) ? first : new Vector3f(
                    centre.x + Mth.m_14089_(ang) * r,
                    centre.y + (rng.m_188501_() - 0.3F) * jag * 0.5F,
                    centre.z + Mth.m_14031_(ang) * r);
            if (first == null) first = p;
            // The first point only seeds prev, so the ring is built from exactly steps segments.
            if (prev != null) {
                ribbon(vc, mat, prev, p, coreWidth * 3.0F, GLOW, alpha * 0.25F);
                ribbon(vc, mat, prev, p, coreWidth, CORE, alpha);
            }
            prev = p;
        }
    }

    /** A ball of lightning: intertwined glow rods plus a few branching arcs,
     *  radius in world units around {@code centre}. */
    public static void ball(VertexConsumer vc, Matrix4f mat, Vector3f centre, float radius,
                            long seed, float alpha) {
        RandomSource rng = RandomSource.m_216335_(seed);
        // Randomly oriented rods through the centre.
        for (int i = 0; i < 6; i++) {
            Vector3f dir = new Vector3f(rng.m_188501_() - 0.5F, rng.m_188501_() - 0.5F, rng.m_188501_() - 0.5F);
            // This guards normalize() against a direction that is almost zero.
            if (dir.lengthSquared() < 1.0e-4F) dir.set(0, 1, 0);
            dir.normalize().mul(radius);
            Vector3f a = new Vector3f(centre).sub(dir);
            Vector3f b = new Vector3f(centre).add(dir);
            ribbon(vc, mat, a, b, radius * 1.6F, GLOW, alpha * 0.35F);
            ribbon(vc, mat, a, b, radius * 0.7F, CORE, alpha);
        }
        // Branching tendrils pushing outward.
        for (int i = 0; i < 3; i++) {
            Vector3f out = new Vector3f(rng.m_188501_() - 0.5F, rng.m_188501_() - 0.5F, rng.m_188501_() - 0.5F)
                    .normalize().mul(radius * (2.0F + rng.m_188501_() * 2.0F));
            // Each tendril's seed is drawn from this generator, so the whole ball still rebuilds
            // identically from one seed.
            bolt(vc, mat, centre, new Vector3f(centre).add(out), rng.m_188505_(),
                    radius * 0.18F, radius * 0.5F, alpha * 0.9F);
        }
    }

    /** A single ribbon from {@code a} to {@code b} with width {@code w}, built
     *  from two crossed double-sided quads. */
    public static void ribbon(VertexConsumer vc, Matrix4f mat, Vector3f a, Vector3f b,
                              float w, int rgb, float alpha) {
        Vector3f axis = new Vector3f(b).sub(a);
        // A zero-length segment is skipped, since it has no axis to build offsets from.
        if (axis.lengthSquared() < 1.0e-8F) return;
        // Two half-width offsets perpendicular to the ribbon axis and to each other.
        Vector3f s1 = perpendicular(axis).mul(w * 0.5F);
        // Both offsets are half the width, so each plane spans w in total. For example, w 0.2
        // gives 0.1 on each side.
        Vector3f s2 = new Vector3f(axis).cross(s1).normalize().mul(w * 0.5F);
        // Two crossed planes => the ribbon has cross-section thickness and
        // stays visible from every camera angle without billboard re-aiming.
        quad(vc, mat, a, b, s1, rgb, alpha);
        quad(vc, mat, a, b, s2, rgb, alpha);
    }

    /**
     * This emits eight vertices, one face in each winding, offset by side from the line a-b.
     */
    private static void quad(VertexConsumer vc, Matrix4f mat, Vector3f a, Vector3f b,
                             Vector3f side, int rgb, float alpha) {
        // The colour is unpacked as 0xRRGGBB, and any bits above 24 are ignored.
        int r = (rgb >> 16) & 0xFF, g = (rgb >> 8) & 0xFF, bl = rgb & 0xFF;
        float aa = Mth.m_14036_(alpha, 0.0F, 1.0F);
        vertex(vc, mat, a.x - side.x, a.y - side.y, a.z - side.z, r, g, bl, aa);
        vertex(vc, mat, a.x + side.x, a.y + side.y, a.z + side.z, r, g, bl, aa);
        vertex(vc, mat, b.x + side.x, b.y + side.y, b.z + side.z, r, g, bl, aa);
        vertex(vc, mat, b.x - side.x, b.y - side.y, b.z - side.z, r, g, bl, aa);
        // Reverse winding so the quad is also front-facing from the other side.
        vertex(vc, mat, b.x - side.x, b.y - side.y, b.z - side.z, r, g, bl, aa);
        vertex(vc, mat, b.x + side.x, b.y + side.y, b.z + side.z, r, g, bl, aa);
        vertex(vc, mat, a.x + side.x, a.y + side.y, a.z + side.z, r, g, bl, aa);
        vertex(vc, mat, a.x - side.x, a.y - side.y, a.z - side.z, r, g, bl, aa);
    }

    private static void vertex(VertexConsumer vc, Matrix4f mat, float x, float y, float z,
                               int r, int g, int b, float a) {
        vc.m_252986_(mat, x, y, z).m_85950_(r / 255.0F, g / 255.0F, b / 255.0F, a).m_5752_();
    }

    private static Vector3f perpendicular(Vector3f v) {
        Vector3f axis = new Vector3f(v).normalize();
        // The function falls back to world X when the axis is nearly vertical, because a cross
        // product with a near-parallel up vector collapses.
        Vector3f up = Math.abs(axis.y) < 0.9F ? new Vector3f(0, 1, 0) : new Vector3f(1, 0, 0);
        return up.cross(axis).normalize();
    }
}
