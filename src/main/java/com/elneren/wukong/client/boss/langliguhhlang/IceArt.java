package com.elneren.wukong.client.boss.langliguhhlang;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Procedural drawing kit for the ice attacks: crystal spikes, spike clusters, ice shells, rock chunks,
 * ground marks, camera-facing puffs and shimmer ribbons. {@link #iceLight} floors the packed light so
 * the ice stays visible in darkness.
 */
final class IceArt {

    // Surface textures under textures/entity/lang_li_guhh_lang/.
    static final ResourceLocation ICE = tex("ice.png");        // ice sheets and spikes
    static final ResourceLocation ROCK = tex("rock.png");      // rock chunks
    static final ResourceLocation MARK = tex("frost_mark.png"); // ground marks

    /** Mist texture for puffs. */
    static final ResourceLocation MIST = tex("mist.png");

    private static ResourceLocation tex(String name) {
        return ResourceLocation.fromNamespaceAndPath("wukong", "textures/entity/lang_li_guhh_lang/" + name);
    }

    /** Full-bright packed light. */
    static final int BRIGHT = 0x00F000F0;

    private final MultiBufferSource buffers;
    private final PoseStack.Pose pose;
    final Vec3 left;
    final Vec3 up;

    IceArt(MultiBufferSource buffers, PoseStack poseStack) {
        this.buffers = buffers;
        this.pose = poseStack.m_85850_();
        Camera camera = Minecraft.m_91087_().f_91063_.m_109153_();
        Vector3f l = camera.m_252775_();
        Vector3f u = camera.m_253028_();
        this.left = new Vec3(l.x(), l.y(), l.z());
        this.up = new Vec3(u.x(), u.y(), u.z());
    }

    VertexConsumer ice() { return buffers.m_6299_(RenderType.m_110473_(ICE)); }
    VertexConsumer rock() { return buffers.m_6299_(RenderType.m_110473_(ROCK)); }
    VertexConsumer mark() { return buffers.m_6299_(RenderType.m_110473_(MARK)); }
    VertexConsumer mist() { return buffers.m_6299_(RenderType.m_110473_(MIST)); }

    /** A faceted crystal spike tapering from a base ring through a shoulder ring to a tip. {@code alpha} 1 = fresh, lower = fading. */
    void spike(VertexConsumer vc, Vec3 base, Vec3 dir, double height, double radius, int segs, double twist, float alpha, int light) {
        // Spikes that are too short, too thin or nearly transparent emit nothing. A segs of 0 or
        // less also draws nothing, because the loop never runs.
        if (height < 0.02 || radius < 0.005 || alpha <= 0.01f) return;
        Vec3 axis = dir.m_82541_();
        Vec3[] ring = sides(axis);
        Vec3 tip = base.m_82549_(axis.m_82490_(height));
        Vec3 neck = base.m_82549_(axis.m_82490_(height * 0.72));     // tapered shoulder, just under the tip
        // The shoulder ring sits at 72% of the height with 55% of the radius. For example, radius
        // 0.42 gives a shoulder radius of 0.231.
        double neckR = radius * 0.55;
        for (int i = 0; i < segs; i++) {
            // Each facet spans a full turn divided by segs (segs 5 gives 72° facets). Twist
            // rotates the whole ring.
            double a0 = twist + (i) * 6.2831855f / segs;
            double a1 = twist + (i + 1) * 6.2831855f / segs;
            Vec3 b0 = base.m_82549_(ring[0].m_82490_(Math.cos(a0) * radius)).m_82549_(ring[1].m_82490_(Math.sin(a0) * radius));
            Vec3 b1 = base.m_82549_(ring[0].m_82490_(Math.cos(a1) * radius)).m_82549_(ring[1].m_82490_(Math.sin(a1) * radius));
            Vec3 m0 = neck.m_82549_(ring[0].m_82490_(Math.cos(a0) * neckR)).m_82549_(ring[1].m_82490_(Math.sin(a0) * neckR));
            Vec3 m1 = neck.m_82549_(ring[0].m_82490_(Math.cos(a1) * neckR)).m_82549_(ring[1].m_82490_(Math.sin(a1) * neckR));
            // v runs 0..1 around the ring, so the texture wraps once per spike.
            float v0 = (float) i / segs, v1 = (float) (i + 1) / segs;
            // facet: each face has its own brightness so the prism reads crystalline
            float fs = 0.82f + 0.18f * (float) Math.cos(a0 * 1.7 + 0.6);
            // lower side wall (base ring → neck ring)
            quad(vc, b0, b1, m1, m0, v0, 1.0f, v1, 0.30f, fs, alpha, light, base.m_82549_(axis.m_82490_(height * 0.36)), null);
            // upper side wall (neck ring → tip)
            quad(vc, m0, m1, tip, tip, v0, 0.30f, v1, 0.0f, fs * 1.06f, alpha, light, base.m_82549_(axis.m_82490_(height * 0.60)), null);
        }
    }

    /** Deterministic crystal-field cluster rooted at {@code base}: clustered spikes + short accent shards. Scales with {@code size}. */
    void cluster(VertexConsumer vc, long seed, Vec3 base, double size, double fresh, double bob, float alpha, int light) {
        // Seeded, so the same seed gives the same layout every frame. Every later value depends on
        // the order of draws from r, so adding or reordering a call reshuffles the whole cluster.
        RandomSource r = RandomSource.m_216335_(seed);
        Vec3 ground = base.m_82520_(0, -bob, 0);
        // hero spike
        double lean = 0.12 + r.m_188500_() * 0.15; double spin = r.m_188500_() * 6.2831854820251465;
        // Only the height scales with fresh. With size 1 and fresh 0.5 the hero spike is 1.25 tall
        // and 0.42 wide. Near fresh 0 the height drops under 0.02 and the spike is skipped.
        spike(vc, ground, new Vec3(Math.cos(spin) * lean, 1.0, Math.sin(spin) * lean), 2.5 * size * fresh, 0.42 * size, 5, r.m_188500_(), alpha, light);
        // accent field
        int field = 5 + r.m_188503_(3);
        for (int i = 0; i < field; i++) {
            // Accent spikes are spread evenly around the circle, with up to 0.6 rad of jitter
            // each.
            double a = (i * 6.2831855f / field) + r.m_188500_() * 0.6;
            double radial = (0.30 + r.m_188500_() * 0.45) * size;
            double lean2 = 0.45 + r.m_188500_() * 0.50;
            // Roots sit 0.1 below ground so the bases of leaning spikes don't float.
            Vec3 p = ground.m_82520_(Math.cos(a) * radial, -0.1, Math.sin(a) * radial);
            double h = (0.9 + r.m_188500_() * 1.0) * size * fresh;
            spike(vc, p, new Vec3(Math.cos(a) * lean2, 1.0, Math.sin(a) * lean2), h, (0.20 + r.m_188500_() * 0.12) * size, 4 + r.m_188503_(2), r.m_188500_() * 3, alpha, light);
        }
        // short jagged shards breaking the ground
        for (int i = 0; i < 6; i++) {
            double a = r.m_188500_() * 6.2831854820251465;
            double radial = (0.6 + r.m_188500_() * 0.5) * size;
            Vec3 p = ground.m_82520_(Math.cos(a) * radial, -0.05, Math.sin(a) * radial);
            // A sideways lean of 1.3 against 1.0 up tilts shards about 52° from vertical.
            spike(vc, p, new Vec3(Math.cos(a) * 1.3, 1.0, Math.sin(a) * 1.3), (0.25 + r.m_188500_() * 0.35) * size * fresh, 0.09 * size, 4, r.m_188500_() * 3, alpha, light);
        }
    }

    /**
     * An ice box standing on {@code base}, with barbs sticking up from its top and out of its sides.
     * Deterministic for a given {@code seed}.
     */
    void shell(VertexConsumer vc, long seed, Vec3 base, double width, double height, float alpha, int light) {
        double half = width * 0.5;
        // The footprint is a width-by-width square centred on base, rising from base to height.
        Vec3 a = base.m_82520_(-half, 0, -half), b = base.m_82520_(half, height, half);
        box(vc, a, b, alpha, light);
        RandomSource r = RandomSource.m_216335_(seed);
        // ice barbs on the top
        int barbs = 7;
        for (int i = 0; i < barbs; i++) {
            // Barbs stay within ±0.45 width of the centre. Because their lean grows with that
            // offset, barbs near the edge tilt outward more.
            double ax = (r.m_188500_() - 0.5) * width * 0.9, az = (r.m_188500_() - 0.5) * width * 0.9;
            double up = 0.3 + r.m_188500_() * 0.5;
            // Roots sit 0.15–0.45 below the top, so each barb starts inside the box.
            Vec3 root = base.m_82520_(ax, height - 0.15 - r.m_188500_() * 0.3, az);
            Vec3 d = new Vec3(ax * up, 1.0, az * up);
            spike(vc, root, d, 0.35 + r.m_188500_() * 0.5, 0.12 + r.m_188500_() * 0.08, 5, r.m_188500_() * 3, alpha, light);
        }
        // barbs jutting out around the sides
        for (int i = 0; i < 5; i++) {
            double az = r.m_188500_() * 6.2831854820251465;
            // Roots lie on a circle 5% wider than the half-width, at up to 80% of the box height.
            Vec3 root = base.m_82520_(Math.cos(az) * half * 1.05, r.m_188500_() * height * 0.8, Math.sin(az) * half * 1.05);
            spike(vc, root, new Vec3(Math.cos(az), 0.4 + r.m_188500_(), Math.sin(az)), 0.30 + r.m_188500_() * 0.35, 0.10, 4, r.m_188500_() * 3, alpha, light);
        }
    }

    /**
     * A chunk of rock with ice crystals frozen into it: a lumpy stone core made of several overlapping
     * boxes with a couple of ice crystals sticking out, the whole thing tumbling via {@code spin}.
     */
    void rockChunk(Vec3 c, double size, double spin, int light) {
        VertexConsumer rockVc = rock();
        // overlapping lumps: offset x, y, z, then size x, y, z
        double[][] lobes = {
                {0, 0, 0,   1.0, 0.8, 0.9},
                { 0.25, 0.18, -0.10,   0.65, 0.60, 0.70},
                {-0.22, -0.12, 0.20,   0.70, 0.55, 0.60},
                { 0.05, 0.30, 0.25,   0.50, 0.45, 0.50},
        };
        for (double[] lb : lobes) {
            Vec3 lp = c.m_82549_(rotate(new Vec3(lb[0], lb[1], lb[2]).m_82490_(size), spin));
            // Listed sizes are full widths, halved into half-extents. With size 2 the first lobe
            // is 2 × 1.6 × 1.8.
            Vec3 h = new Vec3(lb[3], lb[4], lb[5]).m_82490_(size * 0.5);
            // The extra turn of lb[0]·3 keeps lobes from lining up. The centre lobe (offset 0)
            // gets spin alone.
            boxTurned(rockVc, lp, h, spin + lb[0] * 3.0, 1.0f, light);
        }
        // a few jagged ice crystals frozen into the stone
        VertexConsumer iceVc = ice();
        // Crystal roots and directions go through the same rotate as the lobes, so they tumble
        // with the stone.
        spike(iceVc, c.m_82549_(rotate(new Vec3(0.20, 0.30, 0.0).m_82490_(size), spin)), rotate(new Vec3(0.4, 1.0, 0.2), spin), size * 0.60, size * 0.18, 5, spin, 0.85f, light);
        spike(iceVc, c.m_82549_(rotate(new Vec3(-0.25, 0.20, 0.10).m_82490_(size), spin)), rotate(new Vec3(-0.6, 0.8, 0.3), spin), size * 0.45, size * 0.15, 4, spin, 0.85f, light);
    }

    /**
     * Shared by rockChunk and boxTurned. The second call uses 0.7 of the angle, and both callers
     * must keep using this helper to stay in step.
     */
    private static Vec3 rotate(Vec3 v, double ang) { return v.m_82524_((float) ang).m_82496_((float) (ang * 0.7)); }

    /** Like {@link #box} but centred on {@code c} with half-size {@code h} and turned by {@link #rotate}. */
    private void boxTurned(VertexConsumer vc, Vec3 c, Vec3 h, double ang, float alpha, int light) {
        Vec3[] o = new Vec3[8];
        for (int i = 0; i < 8; i++) {
            // Bit 1 picks X, bit 2 Y, bit 4 Z, matching the corner order that faces expects.
            Vec3 local = new Vec3(((i & 1) == 0 ? -h.f_82479_ : h.f_82479_), ((i & 2) == 0 ? -h.f_82480_ : h.f_82480_), ((i & 4) == 0 ? -h.f_82481_ : h.f_82481_));
            o[i] = c.m_82549_(rotate(local, ang));
        }
        faces(vc, o, alpha, light);
    }

    /** Axis-aligned box between the corners {@code a} and {@code b}. */
    private void box(VertexConsumer vc, Vec3 a, Vec3 b, float alpha, int light) {
        Vec3[] o = new Vec3[8];
        for (int i = 0; i < 8; i++)
            o[i] = new Vec3((i & 1) == 0 ? a.f_82479_ : b.f_82479_, (i & 2) == 0 ? a.f_82480_ : b.f_82480_, (i & 4) == 0 ? a.f_82481_ : b.f_82481_);
        faces(vc, o, alpha, light);
    }

    // Corner order: 0 = min, 1 = +X, 2 = +Y, 3 = +X+Y, 4 = +Z, 5 = +X+Z, 6 = +Y+Z, 7 = +X+Y+Z.
    private void faces(VertexConsumer vc, Vec3[] o, float alpha, int light) {
        // Passing the box centre as inward turns every face normal outward, whatever the winding
        // or rotation.
        Vec3 center = o[0].m_82549_(o[7]).m_82490_(0.5);
        // corner indices of each face, then a per-face brightness
        int[][] faces = {{0,1,3,2},{4,6,7,5},{0,4,5,1},{2,3,7,6},{0,2,6,4},{1,5,7,3}};
        // Entries pair by index with the faces array, so both must be reordered together.
        float[] face = {0.85f, 0.9f, 0.7f, 1.0f, 0.8f, 0.95f};   // -Z, +Z, bottom, top, -X, +X
        for (int s = 0; s < 6; s++)
            quad(vc, o[faces[s][0]], o[faces[s][1]], o[faces[s][2]], o[faces[s][3]], 0, 1, 1, 0, face[s], alpha, light, center, null);
    }

    /** A flat square lying just above the ground, turned by {@code ang}. */
    void groundMark(VertexConsumer vc, Vec3 center, double radius, double ang, float alpha, int light) {
        // The square's side is 2·radius, turned by ang about the vertical.
        Vec3 axisX = new Vec3(Math.cos(ang), 0, Math.sin(ang)).m_82490_(radius);
        Vec3 axisZ = new Vec3(-Math.sin(ang), 0, Math.cos(ang)).m_82490_(radius);
        // Lifted 0.02 so the mark isn't drawn flush with the surface below.
        Vec3 c = center.m_82520_(0, 0.02, 0);
        quad(vc, c.m_82546_(axisX).m_82546_(axisZ), c.m_82549_(axisX).m_82546_(axisZ),
                c.m_82549_(axisX).m_82549_(axisZ), c.m_82546_(axisX).m_82549_(axisZ),
                0, 0, 1, 1, 1.0f, alpha, light, null, UP);
    }

    /** A camera-facing puff built on the camera basis. */
    void puff(VertexConsumer vc, Vec3 center, double radius, double ang, float alpha, int light) {
        // Axes span the camera plane from left and up, which were fixed when this IceArt was
        // constructed.
        Vec3 axisX = left.m_82490_(Math.cos(ang)).m_82549_(up.m_82490_(Math.sin(ang))).m_82490_(radius);
        Vec3 axisY = left.m_82490_(-Math.sin(ang)).m_82549_(up.m_82490_(Math.cos(ang))).m_82490_(radius);
        quad(vc, center.m_82546_(axisX).m_82546_(axisY), center.m_82549_(axisX).m_82546_(axisY),
                center.m_82549_(axisX).m_82549_(axisY), center.m_82546_(axisX).m_82549_(axisY),
                0, 1, 1, 0, 1.0f, alpha, light, null, UP);
    }

    /** A two-sided ribbon of shimmering ice-energy from {@code a} to {@code b}. */
    void shimmer(Vec3 a, Vec3 b, double width, int rgb, float alpha) {
        Vec3 dir = b.m_82546_(a);
        // Degenerate or near-invisible ribbons return before any buffer is requested.
        if (dir.m_82556_() < 1.0e-6 || alpha <= 0.01f) return;
        VertexConsumer vc = buffers.m_6299_(RenderType.m_110502_());
        Matrix4f pose4 = pose.m_252922_();
        // rgb is 0xRRGGBB. For example, 0x80C0FF gives about 0.50, 0.75, 1.0.
        float r = ((rgb >> 16) & 0xFF) / 255.0f, g = ((rgb >> 8) & 0xFF) / 255.0f, bl = (rgb & 0xFF) / 255.0f;
        // two crossed planes along the path so it reads from every camera angle
        for (Vec3 plane : sides(dir.m_82541_())) {
            Vec3 off = plane.m_82490_(width * 0.5);
            Vec3[] q = {a.m_82546_(off), a.m_82549_(off), b.m_82549_(off), b.m_82546_(off)};
            // The second pass emits the same quad in reverse order, so the ribbon shows from both
            // sides.
            for (int pass = 0; pass < 2; pass++)
                for (int k = 0; k < 4; k++) {
                    Vec3 v = q[pass == 0 ? k : 3 - k];
                    // These vertices carry only position and colour, unlike the textured quads.
                    vc.m_252986_(pose4, (float) v.f_82479_, (float) v.f_82480_, (float) v.f_82481_).m_85950_(r, g, bl, alpha).m_5752_();
                }
        }
    }

    private static final Vec3 UP = new Vec3(0, 1, 0);

    void quad(VertexConsumer vc, Vec3 a, Vec3 b, Vec3 c, Vec3 d, float u0, float v0, float u1, float v1, float shade, float alpha, int light) {
        quad(vc, a, b, c, d, u0, v0, u1, v1, shade, alpha, light, null, null);
    }

    /** Quad draw. {@code inward} (optional) flips the derived normal so it points away from that point;
     *  {@code fixedNormal} (optional) is used as is instead of deriving one. */
    void quad(VertexConsumer vc, Vec3 a, Vec3 b, Vec3 c, Vec3 d, float u0, float v0, float u1, float v1, float shade, float alpha, int light, Vec3 inward, Vec3 fixedNormal) {
        Vec3 n;
        if (fixedNormal != null) {
            n = fixedNormal;
        } else {
            // The normal is derived from edges a→b and a→d, so the winding a, b, c, d sets its
            // sign.
            n = b.m_82546_(a).m_82537_(d.m_82546_(a));
            // This fallback catches spike tips, where c and d are the same point.
            if (n.m_82556_() < 1.0e-10) n = c.m_82546_(a).m_82537_(d.m_82546_(b));   // degenerate edges → fall back to the diagonals
            // If both tries vanish, UP is used.
            n = n.m_82556_() < 1.0e-10 ? UP : n.m_82541_();
            if (inward != null) {                                                  // force the normal to point AWAY from the solid's interior
                // out runs from inward to the quad's centroid.
                Vec3 out = a.m_82549_(b).m_82549_(c).m_82549_(d).m_82490_(0.25).m_82546_(inward);
                if (n.m_82526_(out) < 0) n = n.m_82548_();
            }
        }
        Matrix4f pose4 = pose.m_252922_();
        Matrix3f normals = pose.m_252943_();
        // Values over 1 are clamped. A spike facet shade of 1.0 × 1.06 becomes 255.
        int s = (int) (Mth.m_14036_(shade, 0.0f, 1.0f) * 255);
        int aa = (int) (Mth.m_14036_(alpha, 0.0f, 1.0f) * 255);
        // UVs go a (u0,v0), b (u1,v0), c (u1,v1), d (u0,v1).
        vertex(vc, pose4, normals, a, u0, v0, s, aa, light, n);
        vertex(vc, pose4, normals, b, u1, v0, s, aa, light, n);
        vertex(vc, pose4, normals, c, u1, v1, s, aa, light, n);
        vertex(vc, pose4, normals, d, u0, v1, s, aa, light, n);
    }

    private static void vertex(VertexConsumer vc, Matrix4f pose4, Matrix3f normals, Vec3 p, float u, float v, int s, int aa, int light, Vec3 n) {
        // shade is written equally to all three colour channels, tinting grey only.
        vc.m_252986_(pose4, (float) p.f_82479_, (float) p.f_82480_, (float) p.f_82481_).m_6122_(s, s, s, aa).m_7421_(u, v).m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_252939_(normals, (float) n.f_82479_, (float) n.f_82480_, (float) n.f_82481_).m_5752_();
    }

    /** Two unit vectors perpendicular to {@code axis} (for building rings). */
    static Vec3[] sides(Vec3 axis) {
        // The reference switches to X near vertical (|y| > 0.95, assuming a unit axis) so the
        // cross product never vanishes.
        Vec3 r = Math.abs(axis.f_82480_) > 0.95 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        Vec3 side = axis.m_82537_(r).m_82541_();
        Vec3 fwd = axis.m_82537_(side).m_82541_();
        return new Vec3[]{side, fwd};
    }

    /** Packed light with its block and sky parts each floored at 176. */
    static int iceLight(int packed) {
        // Each half is floored at 176 (0xB0). Packed 0x00300010 becomes 0x00B000B0, and BRIGHT
        // passes unchanged.
        int block = Math.max(packed & 0xFFFF, 176);
        int sky = Math.max((packed >> 16) & 0xFFFF, 176);
        return (sky << 16) | block;
    }
}
