/*
 * Draws a ground effect entity as one of four hand-built shapes chosen by its mode, and draws
 * nothing for any other mode value. The entry point computes the effect's age and passes it to one
 * builder per mode. Each builder turns age into fade or growth factors, returns early once they
 * are negligible, and then emits geometry through shared helpers. The ribbon and spike helpers
 * both go through the planar-quad helper into the single vertex writer, so every vertex carries
 * position, colour, texture coordinate, overlay, light and normal. Random layouts are reseeded
 * every frame from m_19879_() times a constant, so the same values come out in the same order each
 * time.
 */
package com.elneren.wukong.client.boss.poisonchief;

import com.elneren.wukong.boss.poisonchief.PoisonChiefGroundEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.List;
import java.util.function.IntFunction;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Renders the poison chief's free-standing ground effects:
 *  - mode 0: a poison cloud of camera-facing puffs that drift and fade.
 *  - mode 1: two braided root strands following the entity's trail, ending in a spike.
 *  - mode 2: a cluster of thorn spikes around two central spikes that grow and sink back.
 *  - mode 3: a line of roots sweeping along the heading, with spikes at its head early on.
 *
 * All geometry is hand-built quads; no child entities involved.
 */
public class PoisonChiefGroundRenderer extends EntityRenderer<PoisonChiefGroundEntity> {
    private static final ResourceLocation MIST = ResourceLocation.fromNamespaceAndPath("wukong",
            "textures/entity/poison_chief/mist.png");
    private static final ResourceLocation BARK = ResourceLocation.fromNamespaceAndPath("wukong",
            "textures/entity/poison_chief/bark.png");
    private static final ResourceLocation THORN = ResourceLocation.fromNamespaceAndPath("wukong",
            "textures/entity/poison_chief/thorn.png");

    public PoisonChiefGroundRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0F;
    }

    @Override
    public void m_7392_(PoisonChiefGroundEntity entity, float yaw, float partialTick,
                        PoseStack pose, MultiBufferSource source, int packedLight) {
        // Age includes the partial tick so that fades, drift and growth move smoothly between game
        // ticks.
        float age = entity.age(partialTick);
        switch (entity.mode()) {
            case 0 -> mist(entity, age, pose, source);
            case 1 -> vine(entity, partialTick, pose, source, packedLight);
            case 2 -> thorns(entity, age, pose, source, packedLight);
            case 3 -> streak(entity, age, pose, source, packedLight);
            default -> {
            }
        }
        // The superclass call runs after the custom geometry, whatever the mode.
        super.m_7392_(entity, yaw, partialTick, pose, source, packedLight);
    }

    /** Camera-facing poison cloud — soft sage puffs that drift, spin and fade. */
    private void mist(PoisonChiefGroundEntity e, float age, PoseStack pose, MultiBufferSource source) {
        float life = e.life();
        // The fade ramps in over the first 6 ticks and out over the last 20. With life 100, age 3
        // gives 0.5 × 1 = 0.5, and age 90 gives 1 × 0.5 = 0.5. Past the end of life the second
        // factor goes negative, so the check below returns.
        float fade = Math.min(1.0F, age / 6.0F) * Math.min(1.0F, (life - age) / 20.0F);
        if (fade <= 0.01F) return;
        float r = e.radius();
        // The generator is recreated each frame, so every puff takes the same random values and
        // only the age-driven terms change. Adding or reordering a random call would reshuffle
        // every later puff.
        RandomSource rnd = RandomSource.m_216335_(e.m_19879_() * 7919L);
        // The puff count grows with the radius: radius 2 gives 5 + 6 = 11 puffs.
        int puffs = 5 + (int) (r * 3);
        VertexConsumer buf = source.m_6299_(RenderType.m_110473_(MIST));
        Quaternionf view = this.f_114476_.m_253208_();
        for (int i = 0; i < puffs; i++) {
            // A random start angle plus a slow drift of 0.01 rad per tick, with each puff's drift
            // direction picked by a random boolean.
            double ang = rnd.m_188500_() * 6.2831855F + age * 0.01F * (rnd.m_188499_() ? 1 : -1);
            // Taking the square root of a uniform value spreads puffs evenly over the disc's area
            // rather than bunching them at the centre, within 80% of the radius.
            double dist = Math.sqrt(rnd.m_188500_()) * r * 0.8;
            // A random base size of 0.9–1.7 is multiplied by a factor that grows from 0.8 to 1.05
            // over the first 30 ticks.
            float s = (0.9F + rnd.m_188501_() * 0.8F) * (0.8F + 0.25F * Math.min(1f, age / 30f));
            // Puffs start 0.25–0.75 above the ground and rise 0.004 per tick.
            float y = 0.25F + rnd.m_188501_() * 0.5F + age * 0.004F;
            float spin = rnd.m_188501_() * 360.0F + age * (rnd.m_188501_() - 0.5F) * 3.0F;
            // Per-puff opacity of 0.35–0.6, scaled by the shared fade.
            float alpha = fade * (0.35F + rnd.m_188501_() * 0.25F);
            // Each puff transforms inside its own push/pop, so its offset, rotation and scale
            // never leak into the next puff.
            pose.m_85836_();
            pose.m_85837_(Math.cos(ang) * dist, y, Math.sin(ang) * dist);
            // Applying the camera orientation first makes the quad face the viewer, and the spin
            // is then applied within that facing plane.
            pose.m_252781_(view);
            pose.m_252781_(Axis.f_252403_.m_252977_(spin));
            pose.m_85841_(s, s, s);
            quad(buf, pose, 0.62F, 0.88F, 0.30F, alpha, 0xF000F0);
            pose.m_85849_();
        }
    }

    /** Unit quad in the local XY plane, normal +Z — shared by the billboard mist puffs. */
    private static void quad(VertexConsumer buf, PoseStack pose, float r, float g, float b, float a, int light) {
        // The quad is a unit square centred on the origin, so the caller's scale sets its size
        // directly.
        PoseStack.Pose last = pose.m_85850_();
        Matrix4f m = last.m_252922_();
        Matrix3f n = last.m_252943_();
        vertex(buf, m, n, -0.5F, -0.5F, 0F, r, g, b, a, 0F, 1F, light, 0F, 0F, 1F);
        vertex(buf, m, n, 0.5F, -0.5F, 0F, r, g, b, a, 1F, 1F, light, 0F, 0F, 1F);
        vertex(buf, m, n, 0.5F, 0.5F, 0F, r, g, b, a, 1F, 0F, light, 0F, 0F, 1F);
        vertex(buf, m, n, -0.5F, 0.5F, 0F, r, g, b, a, 0F, 0F, light, 0F, 0F, 1F);
    }

    /**
     * Writes one vertex in a single chain: position through m, colour, texture coordinate, default
     * overlay, light, then normal through n.
     */
    private static void vertex(VertexConsumer buf, Matrix4f m, Matrix3f n, float x, float y, float z,
                               float r, float g, float b, float a, float u, float v, int light,
                               float nx, float ny, float nz) {
        buf.m_252986_(m, x, y, z).m_85950_(r, g, b, a).m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_252939_(n, nx, ny, nz).m_5752_();
    }

    /** Two root strands braided along the trail, ending in a tip spike. */
    private void vine(PoisonChiefGroundEntity e, float partialTick, PoseStack pose, MultiBufferSource source, int light) {
        List<Vec3> trail = e.trail();
        // At least two trail points are needed to get a direction.
        if (trail.size() < 2) return;
        // The entity's interpolated position; trail points are made relative to it because the
        // pose is centred on the entity.
        Vec3 base = new Vec3(Mth.m_14139_(partialTick, e.f_19854_, e.m_20185_()),
                Mth.m_14139_(partialTick, e.f_19855_, e.m_20186_()),
                Mth.m_14139_(partialTick, e.f_19856_, e.m_20189_()));
        VertexConsumer buf = source.m_6299_(RenderType.m_110458_(BARK));
        int n = trail.size();
        Vec3[] pts = new Vec3[n + 1];
        for (int i = 0; i < n; i++) pts[i] = trail.get(i).m_82546_(base);
        // The extra last point is the entity itself, so the strands end exactly under it.
        pts[n] = Vec3.f_82478_;
        // Tick count plus the partial tick drives the braid animation.
        float time = e.f_19797_ + partialTick;
        for (int strand = 0; strand < 2; strand++) {
            // A phase of π puts the second strand on the opposite side of the braid.
            float ph = strand * (float) Math.PI;
            Vec3[] path = new Vec3[pts.length];
            for (int i = 0; i < pts.length; i++) {
                // The direction is a central difference with indices clamped at both ends, so the
                // first and last points use one-sided differences.
                Vec3 dir = pts[Math.min(pts.length - 1, i + 1)].m_82546_(pts[Math.max(0, i - 1)]);
                Vec3 side = new Vec3(dir.f_82481_, 0.0, -dir.f_82479_);
                // A vertical or zero direction has no horizontal perpendicular, so the X axis
                // stands in.
                side = side.m_82556_() < 1.0E-6 ? new Vec3(1, 0, 0) : side.m_82541_();
                // Sideways offset of up to 0.13, waving along the index and over time.
                double braid = Math.sin(i * 0.9 + ph + time * 0.1) * 0.13;
                path[i] = pts[i].m_82549_(side.m_82490_(braid)).m_82520_(0.0, 0.06, 0.0);
            }
            // Width widens toward the entity end. With 5 trail points, path has 6 entries and runs
            // from 0.12 at i = 0 up to 0.12 + 0.14 × 5/6 ≈ 0.237 at the last point.
            rope(buf, pose, path, i -> 0.12F + 0.14F * i / pts.length, 0.14F, light);
        }
        // Tip spike at the end of the roots.
        Vec3 tip = pts[pts.length - 1];
        // Taking the point two before the end smooths the tip direction over two segments.
        Vec3 prevTip = pts[Math.max(0, pts.length - 3)];
        Vec3 tipDir = tip.m_82546_(prevTip);
        if (tipDir.m_82556_() > 1.0E-6) {
            tipDir = tipDir.m_82541_();
            // Adding 0.6 to Y before normalising tilts the spike upward out of the ground.
            spike(buf, pose, tip.m_82520_(0.0, 0.05, 0.0), tipDir.m_82520_(0.0, 0.6, 0.0).m_82541_(),
                    0.7F, 0.18F, light, 0F);
        }
    }

    /** A travelling root line sweeping along the entity's heading. */
    private void streak(PoisonChiefGroundEntity e, float age, PoseStack pose, MultiBufferSource source, int light) {
        float len = e.length();
        // How far the line has swept out at this age, taken from the entity class.
        float extent = PoisonChiefGroundEntity.streakReach(age, len);
        // The line sinks into the ground over the last 12 ticks.
        float retract = 60.0F;
        // Stays 0 until age 48, then reaches 1 at age 60; age 54 gives 0.5.
        float back = Math.max(0F, (age - (retract - 12.0F)) / 12.0F);
        if (extent < 0.2F || back >= 1F) return;
        Vec3 fwd = Vec3.m_82498_(0.0F, e.heading());
        Vec3 side = new Vec3(fwd.f_82481_, 0.0, -fwd.f_82479_);
        VertexConsumer buf = source.m_6299_(RenderType.m_110458_(BARK));
        // Two segments per block with a minimum of 2: an extent of 3.7 gives 7 segments.
        int segs = Math.max(2, (int) (extent * 2));
        // Three wavy strands along the sweep line.
        for (int strand = 0; strand < 3; strand++) {
            // Lateral offsets of −0.32, 0 and 0.32 for the three strands.
            double off = (strand - 1) * 0.32;
            Vec3[] path = new Vec3[segs + 1];
            for (int i = 0; i <= segs; i++) {
                double along = extent * i / segs;
                double wob = Math.sin(along * 1.7 + strand * 2.1) * 0.14;
                // A height ripple between 0 and 0.16, lowered by up to 0.35 as the line sinks.
                double h = 0.08 + 0.08 * Math.sin(along * 2.3 + strand) - back * 0.35;
                path[i] = fwd.m_82490_(along).m_82549_(side.m_82490_(off + wob)).m_82520_(0.0, h, 0.0);
            }
            // The middle strand is 0.24 wide and the outer ones 0.19.
            float wi = 0.24F - 0.05F * Math.abs(strand - 1);
            int idx = segs;
            // Each strand tapers to 70% of its width at the head.
            rope(buf, pose, path, i -> wi * (1F - 0.3F * i / idx), 0.18F, light);
        }
        // Thorn spikes at the head of the line during the first ticks.
        if (age < 12.0F) {
            Vec3 tip = fwd.m_82490_(extent);
            for (int k = 0; k < 3; k++) {
                // Spikes lean forward and up, with lengths 0.8, 0.7 and 0.6.
                spike(buf, pose, tip.m_82549_(side.m_82490_((k - 1) * 0.35)),
                        fwd.m_82520_(0.0, 1.2, 0.0).m_82541_(), 0.8F - k * 0.1F, 0.20F, light, 0F);
            }
        }
    }

    /** Thorn spikes erupting in a ring around two central spikes. */
    private void thorns(PoisonChiefGroundEntity e, float age, PoseStack pose, MultiBufferSource source, int light) {
        int grow = 6;
        int life = 36;
        float rise;
        // Rise creeps to 0.12 over the first 6 ticks, then climbs 1/3 per tick and caps at 1 by
        // about tick 8.6.
        if (age < grow) rise = 0.12F * age / grow;
        else rise = Math.min(1F, 0.12F + (age - grow) / 3.0F);
        // Shrink runs 0 to 1 over ticks 28–36; age 32 gives 0.5, so the spikes sink at half
        // height.
        float shrink = Math.max(0F, (age - (life - 8.0F)) / 8.0F);
        rise *= (1.0F - shrink);
        if (rise <= 0.01F) return;
        VertexConsumer buf = source.m_6299_(RenderType.m_110458_(THORN));
        // A fixed seed keeps the ring layout the same every frame.
        RandomSource rnd = RandomSource.m_216335_(e.m_19879_() * 31L);
        float r = e.radius();
        // Central spikes.
        spike(buf, pose, new Vec3(0, -0.3, 0), new Vec3(0.08, 1.0, 0.05).m_82541_(),
                2.6F * rise, 0.34F, light, 0F);
        // A rot of 1 gives this spike a different tip bend and ring twist from the first one.
        spike(buf, pose, new Vec3(0.25, -0.3, -0.2), new Vec3(0.3, 1.0, -0.2).m_82541_(),
                2.1F * rise, 0.28F, light, 1F);
        // The ring of smaller spikes.
        for (int i = 0; i < 9; i++) {
            // Nine evenly spaced angles, each jittered by up to 0.4 rad.
            double ang = i * 6.2831855F / 9.0 + rnd.m_188500_() * 0.4;
            // Bases sit between 40% and 85% of the radius, slightly below the ground.
            double dist = r * (0.4 + rnd.m_188500_() * 0.45);
            Vec3 base = new Vec3(Math.cos(ang) * dist, -0.3, Math.sin(ang) * dist);
            double tilt = 0.35 + rnd.m_188500_() * 0.45;
            // Each ring spike leans outward along its own angle by 0.35–0.8 before normalising.
            Vec3 dir = new Vec3(Math.cos(ang) * tilt, 1.0, Math.sin(ang) * tilt).m_82541_();
            // Passing the index as rot gives each ring spike its own bend and twist.
            spike(buf, pose, base, dir, (1.1F + rnd.m_188501_() * 0.9F) * rise,
                    0.20F + rnd.m_188501_() * 0.10F, light, i);
        }
    }

    /**
     * Builds a ridged ribbon along a polyline: per segment, two quads rising from each
     * side edge to a raised centre line.
     */
    private static void rope(VertexConsumer buf, PoseStack pose, Vec3[] path, IntFunction<Float> widthAt,
                             float lift, int light) {
        PoseStack.Pose last = pose.m_85850_();
        Matrix4f m = last.m_252922_();
        Matrix3f nm = last.m_252943_();
        // V accumulates along the path at half a unit per block, so the texture runs on
        // continuously across segments.
        float v = 0F;
        for (int i = 0; i + 1 < path.length; i++) {
            Vec3 p0 = path[i];
            Vec3 p1 = path[i + 1];
            Vec3 dir = p1.m_82546_(p0);
            double len = dir.m_82553_();
            // Near-zero segments are skipped; v is not advanced for them.
            if (len < 1.0E-4) continue;
            // Horizontal perpendicular to the segment.
            Vec3 side = new Vec3(dir.f_82481_, 0.0, -dir.f_82479_).m_82541_();
            // Width is asked for by point index, so adjacent segments share widths at their
            // joints.
            float w0 = widthAt.apply(i);
            float w1 = widthAt.apply(i + 1);
            float v1 = v + (float) len * 0.5F;
            Vec3 l0 = p0.m_82549_(side.m_82490_(w0));
            Vec3 r0 = p0.m_82546_(side.m_82490_(w0));
            Vec3 l1 = p1.m_82549_(side.m_82490_(w1));
            Vec3 r1 = p1.m_82546_(side.m_82490_(w1));
            // Despite the names, these are the centre points raised by lift: the ridge line
            // between the two slopes.
            Vec3 l0u = p0.m_82520_(0.0, lift, 0.0);
            Vec3 l1u = p1.m_82520_(0.0, lift, 0.0);
            // One slope from each side edge up to the raised centre line.
            quadAt(buf, m, nm, l0, l0u, l1u, l1, 0F, 0.5F, v, v1, light,
                    side.m_82520_(0.0, 1.0, 0.0));
            quadAt(buf, m, nm, l0u, r0, r1, l1u, 0.5F, 1F, v, v1, light,
                    side.m_82548_().m_82520_(0.0, 1.0, 0.0));
            v = v1;
        }
    }

    /** A four-sided spike tapering from its base to a slightly bent tip. */
    private static void spike(VertexConsumer buf, PoseStack pose, Vec3 base, Vec3 dir,
                              float length, float width, int light, float rot) {
        PoseStack.Pose last = pose.m_85850_();
        Matrix4f m = last.m_252922_();
        Matrix3f nm = last.m_252943_();
        // Build a ring basis around `dir`.
        Vec3 up = Math.abs(dir.f_82480_) > 0.9 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        Vec3 u = dir.m_82537_(up).m_82541_();
        Vec3 w = dir.m_82537_(u).m_82541_();
        // The tip bends sideways by sin(rot × 1.7) × 8% of the length; a rot of 0 leaves it
        // straight.
        Vec3 tip = base.m_82549_(dir.m_82490_(length)).m_82549_(u.m_82490_(Math.sin(rot * 1.7) * length * 0.08));
        int sides = 4;
        Vec3[] ring0 = new Vec3[sides];
        Vec3[] ring1 = new Vec3[sides];
        // The middle ring sits at 45% of the length with 55% of the base width.
        Vec3 mid = base.m_82549_(dir.m_82490_(length * 0.45));
        for (int i = 0; i < sides; i++) {
            // A quarter turn per side, with the whole ring twisted by rot × 0.3.
            double ang = i * 1.5707964F + rot * 0.3;
            Vec3 off = u.m_82490_(Math.cos(ang)).m_82549_(w.m_82490_(Math.sin(ang)));
            ring0[i] = base.m_82549_(off.m_82490_(width));
            ring1[i] = mid.m_82549_(off.m_82490_(width * 0.55));
        }
        for (int i = 0; i < sides; i++) {
            int j = (i + 1) % sides;
            float u0 = i / (float) sides;
            float u1 = (i + 1) / (float) sides;
            // Outward normal of this face.
            Vec3 n = ring0[i].m_82549_(ring0[j]).m_82490_(0.5).m_82546_(base);
            quadAt(buf, m, nm, ring0[i], ring0[j], ring1[j], ring1[i], u0, u1, 1F, 0.55F, light, n);
            // Repeating the tip makes this quad a triangle that closes the spike.
            quadAt(buf, m, nm, ring1[i], ring1[j], tip, tip, u0, u1, 0.55F, 0F, light, n);
        }
    }

    /** Planar quad from four ordered points, normal given. */
    private static void quadAt(VertexConsumer buf, Matrix4f m, Matrix3f nm,
                               Vec3 a, Vec3 b, Vec3 c, Vec3 d, float u0, float u1, float v0, float v1,
                               int light, Vec3 normal) {
        // A zero normal falls back to straight up.
        Vec3 nn = normal.m_82556_() < 1.0E-6 ? new Vec3(0, 1, 0) : normal.m_82541_();
        Vector3f n = new Vector3f((float) nn.f_82479_, (float) nn.f_82480_, (float) nn.f_82481_);
        // Vertices are white and opaque, so colour comes only from the texture.
        vertex(buf, m, nm, (float) a.f_82479_, (float) a.f_82480_, (float) a.f_82481_, 1, 1, 1, 1, u0, v0, light, n.x, n.y, n.z);
        vertex(buf, m, nm, (float) b.f_82479_, (float) b.f_82480_, (float) b.f_82481_, 1, 1, 1, 1, u1, v0, light, n.x, n.y, n.z);
        vertex(buf, m, nm, (float) c.f_82479_, (float) c.f_82480_, (float) c.f_82481_, 1, 1, 1, 1, u1, v1, light, n.x, n.y, n.z);
        vertex(buf, m, nm, (float) d.f_82479_, (float) d.f_82480_, (float) d.f_82481_, 1, 1, 1, 1, u0, v1, light, n.x, n.y, n.z);
    }

    @Override
    public ResourceLocation m_5478_(PoisonChiefGroundEntity entity) {
        // Each mode binds its own render type and texture when drawing, so this return value is
        // not used by those builders.
        return BARK;
    }
}
