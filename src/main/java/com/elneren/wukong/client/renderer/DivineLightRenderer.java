/*
 * Draws a short-lived light entity in one of several shapes picked by an integer style code, with
 * each shape built around the entity from the vector `to` toward its end point. The render method
 * turns elapsed ticks into an age from 0 to 1, stops drawing once age reaches 1, and each style
 * then derives its own growth and fade curves from that age. Stroke styles first collect Stroke
 * segments into a list, then draw every segment twice: a wide glow pass and a narrower core pass.
 * Every shape ends up in quad or gradient, which emit each quadrilateral in both windings.
 */
package com.elneren.wukong.client.renderer;

import com.elneren.wukong.entity.DivineLightEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

public class DivineLightRenderer extends EntityRenderer<DivineLightEntity> {
    /**
     * Colours in this class are 24-bit RGB with alpha passed separately, and WHITE is the target
     * that mix blends toward for brighter cores and highlights.
     */
    private static final int WHITE = 0xFFFFFF;

    public DivineLightRenderer(EntityRendererProvider.Context ctx) { super(ctx); }

    @Override
    public ResourceLocation m_5478_(DivineLightEntity entity) {
        return TextureAtlas.f_118259_;
    }

    //region Styles: Lance
    @Override
    public void m_7392_(DivineLightEntity light, float yaw, float partialTick, PoseStack ps,
                        MultiBufferSource buffer, int packed) {
        // Elapsed ticks plus the partial tick are divided by getLife(); for example, life 20 at
        // tick 10 with partial 0.5 gives age 0.525.
        float age = (light.f_19797_ + partialTick) / light.getLife();
        if (age >= 1.0F) return;
        // The quadratic keeps the effect bright early and drops it fast near the end: age 0.5
        // gives 0.75 and age 0.9 gives 0.19. Styles 2 and 4 overwrite this value, and the
        // early-return styles compute their own.
        float fade = 1.0F - age * age;

        Vec3 to = light.getEnd().m_82546_(light.m_20182_());
        Matrix4f pose = ps.m_85850_().m_252922_();
        int color = light.getColor();
        // 3 = lance, 5 = star, 6 = crescent, 7 = dome, 8 = orb,
        // everything else is drawn as strokes below
        if (light.getStyle() == 3) { lance(light, age, to, pose, buffer); return; }
        // Styles 3 and 5 to 8 draw with their own helpers and return, so only codes 0, 2, 4 and
        // any other value reach the stroke path below.
        switch (light.getStyle()) {
            case 5 -> { starburst(pose, buffer, to, age, color); return; }
            case 6 -> { crescent(pose, buffer, light, to, age, color); return; }
            case 7 -> { dome(pose, buffer, to.m_82553_(), age, color); return; }
            case 8 -> { orb(pose, buffer, to.m_82553_(), light.f_19797_ + partialTick, age, color); return; }
            default -> {}
        }

        // 0 = straight line, 2 = ring, 4 = expanding circle, otherwise a forked bolt
        List<Stroke> arcs = new ArrayList<>();
        if (light.getStyle() == 0) {
            arcs.add(new Stroke(Vec3.f_82478_, to, light.getWidth()));
        } else if (light.getStyle() == 2) {
            ring(arcs, to, light.getWidth(), age);
            // The ring fades in over its first three ticks and out over the last 10% of life; at
            // age 0.95 the second factor is 0.5.
            fade = Math.min(1.0F, (light.f_19797_ + partialTick) / 3.0F)
                    * (age < 0.9F ? 1.0F : (1.0F - age) / 0.1F);
        } else if (light.getStyle() == 4) {
            // Ease-out of age (0.5 gives 0.75), so the circle's width grows toward double and its
            // radius scale grows from 0.12 to 1.0, fast at first.
            float e = 1.0F - (1.0F - age) * (1.0F - age);
            circle(arcs, to, light.getWidth() * (1.0F + e), 0.12 + 0.88 * e);
            fade = 1.0F - age;
        } else {
            // The seed is the entity id times 7919 plus half the tick count using integer
            // division, so a bolt keeps one shape across every frame of two ticks and then jumps
            // to a new one.
            RandomSource rng = RandomSource.m_216335_(light.m_19879_() * 7919L + light.f_19797_ / 2);
            // Depth 2 lets a fork split off a further fork, and no deeper.
            bolt(arcs, rng, Vec3.f_82478_, to, light.getWidth(), 2);
        }

        // Exactly these two colours count as dark; they get a dimmer glow, a core drawn through a
        // separate render type, and less whitening of the core.
        boolean dark = color == 0xFF1E2E || color == 0xFFB01E;
        float glowAlpha = (dark ? 0.35F : 0.55F) * fade;
        VertexConsumer lines = buffer.m_6299_(RenderType.m_110502_());
        for (Stroke s : arcs) {
            beam(pose, lines, s.from, s.to, s.width, color, glowAlpha);
        }
        // For every other colour the core shares the glow's consumer, so both passes go through
        // the same render type.
        VertexConsumer solid = dark ? buffer.m_6299_(RenderType.m_269166_()) : lines;
        float coreWidth = dark ? 0.45F : 0.38F;
        // The core is blended 30% toward white for 0xFFB01E, 15% for the other dark colour, and
        // 65% for all other colours.
        int coreColor = mix(color, WHITE, color == 0xFFB01E ? 0.3F : dark ? 0.15F : 0.65F);
        for (Stroke s : arcs) {
            beam(pose, solid, s.from, s.to, s.width * coreWidth, coreColor, 0.9F * fade);
        }
    }

    /**
     * One segment of a stroke shape; width is the full width of the ribbon that beam draws.
     */
    private record Stroke(Vec3 from, Vec3 to, float width) {}

    private static void ring(List<Stroke> out, Vec3 to, float width, float age) {
        // The scale grows from 0.6 to 1.0 over the first quarter of life, holds until 0.7, then
        // shrinks to 0.15 at age 1; for example, age 0.85 gives 1 - 0.85 * 0.5 = 0.575.
        double scale = age < 0.25F ? 0.6 + 0.4 * age / 0.25
                : age < 0.7F ? 1.0 : 1.0 - 0.85 * (age - 0.7F) / 0.3F;
        circle(out, to, width, scale);
    }

    private static void circle(List<Stroke> out, Vec3 to, float width, double scale) {
        // `to` sets both the circle's radius, through its length times scale, and the plane it
        // lies in, which is spanned by the two axes sides() builds from its direction.
        double len = to.m_82553_() * scale;
        Vec3[] axis = sides(to.m_82541_());
        // Step i = 40 lands at angle 2π, on the starting point, so the 40 strokes close the loop.
        int seg = 40;
        Vec3 prev = axis[0].m_82490_(len);
        for (int i = 1; i <= seg; i++) {
            double a = (Math.PI * 2.0 * i) / seg;
            Vec3 point = axis[0].m_82490_(Math.cos(a) * len).m_82549_(axis[1].m_82490_(Math.sin(a) * len));
            out.add(new Stroke(prev, point, width));
            prev = point;
        }
    }

    // The lance: a wide shaft that flares, holds (with crackle along the shaft
    // early on), then tapers and fades out
    private static void lance(DivineLightEntity light, float age, Vec3 to, Matrix4f pose, MultiBufferSource buffer) {
        // Thrust rises from 0.5 to 1 over the first 6% of life, holds until 35%, then falls
        // linearly until it hits the 0.06 floor at age 0.82.
        float thrust = age < 0.06F ? 0.5F + 0.5F * age / 0.06F
                : age < 0.35F ? 1.0F
                : Math.max(0.06F, 1.0F - (age - 0.35F) / 0.5F);
        // Full strength until age 0.75, then linear down to zero at age 1.
        float fade = age < 0.75F ? 1.0F : (1.0F - age) / 0.25F;
        // Every lance layer scales from this value: 2.6 times for the corona, 1.3 times for the
        // shaft, and 0.45 times for the core.
        float half = light.getWidth() * thrust;
        int color = light.getColor();

        VertexConsumer lines = buffer.m_6299_(RenderType.m_110502_());
        // outer corona and wide shaft
        beam(pose, lines, Vec3.f_82478_, to, half * 2.6F, color, 0.22F * fade);
        beam(pose, lines, Vec3.f_82478_, to, half * 1.3F, color, 0.4F * fade);
        // crackling side bolts along the shaft
        if (age < 0.5F) {
            // Uses the same seed as the bolt style, so the crackle also changes shape once every
            // two ticks.
            RandomSource rng = RandomSource.m_216335_(light.m_19879_() * 7919L + light.f_19797_ / 2);
            Vec3 fwd = to.m_82541_();
            Vec3[] axis = sides(fwd);
            double len = to.m_82553_();
            List<Stroke> charge = new ArrayList<>();
            // Four side bolts, each anchored 5% to 75% along the shaft, pushed sideways 0.8 to 2.4
            // entity widths on a random side axis and sign, and ending 2 to 6 units further
            // forward; depth 1 allows one fork level.
            for (int i = 0; i < 4; i++) {
                Vec3 anchor = fwd.m_82490_(len * (0.05 + rng.m_188500_() * 0.7));
                Vec3 side = axis[rng.m_188503_(2)].m_82490_((rng.m_188499_() ? 1 : -1) * (0.8 + rng.m_188500_() * 1.6) * light.getWidth());
                bolt(charge, rng, anchor, anchor.m_82549_(side).m_82549_(fwd.m_82490_(2.0 + rng.m_188500_() * 4.0)), 0.07F, 1);
            }
            for (Stroke c : charge) {
                beam(pose, lines, c.from, c.to, c.width, mix(color, WHITE, 0.4F), 0.7F * fade);
            }
        }
        // The core goes last, through a separate render type, over the glow layers.
        VertexConsumer core = buffer.m_6299_(RenderType.m_269166_());
        beam(pose, core, Vec3.f_82478_, to, half * 0.45F, mix(color, WHITE, 0.6F), 0.95F * fade);
    }
    //endregion

    //region Styles: Star
    // Four-pointed burst: a glowing core, four long points along the up/side axes,
    // and a horizontal streak spreading out after the first flash
    private static void starburst(Matrix4f pose, MultiBufferSource buffer, Vec3 to, float age, int color) {
        double len = to.m_82553_();
        Vec3 fwd = to.m_82541_();
        // Builds an up axis from world up and fwd's vertical component; when the result has almost
        // no length, because fwd is nearly vertical, the next line falls back to a side axis.
        Vec3 up = new Vec3(0, 1, 0).m_82546_(fwd.m_82490_(fwd.f_82480_));
        up = up.m_82556_() < 1e-4 ? sides(fwd)[0] : up.m_82541_();
        Vec3 right = fwd.m_82537_(up).m_82541_();
        // Pop starts at 0.55 and reaches 1 at age 1/3; the square root makes the start fast, so
        // age 0.12 already gives about 0.82.
        float pop = 0.55F + 0.45F * (float) Math.sqrt(Math.min(1.0F, age * 3.0F));
        float fade = 1.0F - age;

        VertexConsumer lines = buffer.m_6299_(RenderType.m_110502_());
        // core kernel
        disc(pose, lines, Vec3.f_82478_, up, right, len * 0.32 * pop,
                color, 0.45F * fade, 0);
        // The inner disc is whiter, and unlike the outer disc its rim keeps some alpha.
        disc(pose, lines, Vec3.f_82478_, up, right, len * 0.14 * pop,
                mix(color, WHITE, 0.6F), 0.8F * fade, 0.2F * fade);
        // four long points along the primary axes
        double arm = len * 0.55 * pop;
        blade(pose, lines, Vec3.f_82478_, up.m_82490_(arm), (float) (len * 0.09), mix(color, WHITE, 0.4F), 0.85F * fade);
        blade(pose, lines, Vec3.f_82478_, up.m_82490_(-arm), (float) (len * 0.09), mix(color, WHITE, 0.4F), 0.85F * fade);
        // The horizontal points are 1.25 times as long as the vertical ones.
        blade(pose, lines, Vec3.f_82478_, right.m_82490_(arm * 1.25), (float) (len * 0.09), mix(color, WHITE, 0.4F), 0.85F * fade);
        blade(pose, lines, Vec3.f_82478_, right.m_82490_(-arm * 1.25), (float) (len * 0.09), mix(color, WHITE, 0.4F), 0.85F * fade);
        // a wide horizontal streak of light sweeping out and fading
        if (age > 0.1F) {
            // Right with its vertical part zeroed; if that leaves almost nothing, the next line
            // keeps right as it is.
            Vec3 horizon = new Vec3(right.f_82479_, 0, right.f_82481_);
            horizon = horizon.m_82556_() < 1e-4 ? right : horizon.m_82541_();
            // The streak's half-length grows from 1.2 times len at age 0.1 to 2.46 times len at
            // age 1.
            double sweep = len * (1.2 + 1.4 * (age - 0.1));
            beam(pose, lines, horizon.m_82490_(-sweep), horizon.m_82490_(sweep), (float) (len * 0.035), color, 0.7F * fade);
            // A thin white line at 60% of the streak's length sits on top of the coloured one.
            beam(pose, lines, horizon.m_82490_(-sweep * 0.6), horizon.m_82490_(sweep * 0.6), (float) (len * 0.012), WHITE, 0.9F * fade);
        }
    }
    //endregion

    //region Styles: Crescent
    // A crescent blade sweeping out in an arc: a ribbon thick at the middle and
    // vanishing at the tips, with a thin multicoloured highlight along its outer edge.
    private static void crescent(Matrix4f pose, MultiBufferSource buffer, DivineLightEntity light,
                                 Vec3 to, float age, int color) {
        double len = to.m_82553_();
        Vec3 fwd = to.m_82541_();
        Vec3 start = light.getStart();
        // The entity's start vector is reduced by its fwd component and falls back to a side axis
        // if nothing is left, so the arc starts away from fwd.
        start = start.m_82546_(fwd.m_82490_(start.m_82526_(fwd)));
        if (start.m_82556_() < 1e-6) start = sides(fwd)[0];
        start = start.m_82541_();
        // start and widthAxis span the plane of the arc, which sweeps span radians away from
        // start.
        Vec3 widthAxis = fwd.m_82537_(start).m_82541_();
        double span = light.getSpan();
        // The arc finishes drawing out at age 0.22; the fade holds until then and falls linearly
        // to zero at age 1.
        float grow = Math.min(1.0F, age / 0.22F);
        float fade = age < 0.22F ? 1.0F : 1.0F - (age - 0.22F) / 0.78F;
        double chord = light.getWidth();

        // About 10 segments per radian with a minimum of 6; for example, span π gives ceil(31.4) =
        // 32.
        int arcSegs = Math.max(6, (int) Math.ceil(Math.abs(span) * 10));
        VertexConsumer lines = buffer.m_6299_(RenderType.m_110502_());
        int[] iris = {0xFFC8E6, 0xFFF0C0, 0xC8F6FF, 0xD8C8FF};
        for (int i = 0; i < arcSegs; i++) {
            double a0 = (double) i / arcSegs;
            double a1 = (double) (i + 1) / arcSegs;
            // Segments past grow are skipped and the last one is clipped at grow, so the blade
            // draws out progressively.
            if (a0 > grow) break;
            a1 = Math.min(a1, grow);
            Vec3 dir0 = start.m_82490_(Math.cos(span * a0)).m_82549_(widthAxis.m_82490_(Math.sin(span * a0)));
            Vec3 dir1 = start.m_82490_(Math.cos(span * a1)).m_82549_(widthAxis.m_82490_(Math.sin(span * a1)));
            // Thickness follows sin(π·a): zero at both tips and the full chord at the middle.
            double w0 = chord * Math.sin(Math.PI * a0);
            double w1 = chord * Math.sin(Math.PI * a1);
            Vec3 o0 = dir0.m_82490_(len), o1 = dir1.m_82490_(len);
            Vec3 i0 = dir0.m_82490_(len - w0), i1 = dir1.m_82490_(len - w1);
            // body of the blade: bright at the outer edge, fading toward the inner side
            float edge = (float) Math.max(0.35, 1.0 - (grow - a1) * 1.5);
            gradient(pose, lines, i0, o0, o1, i1, color,
                    0.10F * fade * edge, 0.55F * fade * edge, 0.55F * fade * edge, 0.10F * fade * edge);
            // outer edge highlight
            Vec3 h0 = dir0.m_82490_(len + 0.06 + w0 * 0.12);
            Vec3 h1 = dir1.m_82490_(len + 0.06 + w1 * 0.12);
            // The highlight cycles through four tints by segment index, and its alpha goes from
            // 0.30 at the blade edge to 0 at the outer side.
            gradient(pose, lines, o0, h0, h1, o1, iris[i % iris.length],
                    0.30F * fade * edge, 0, 0, 0.30F * fade * edge);
        }
    }
    //endregion

    //region Styles: Dome
    // A growing hemisphere of latitude bands around the strike point, with a
    // glowing rim ring, fading out with age.
    private static void dome(Matrix4f pose, MultiBufferSource buffer, double len, float age, int color) {
        // Ease-out, so the radius grows from 0.25 to 1.0 times len, fast at first.
        float factor = 1.0F - (1.0F - age) * (1.0F - age);
        double r = len * (0.25 + 0.75 * factor);
        float fade = 1.0F - age;
        VertexConsumer lines = buffer.m_6299_(RenderType.m_110502_());

        int ribs = 24, bands = 6;
        for (int la = 0; la < bands; la++) {
            double l0 = (Math.PI / 2) * la / bands, l1 = (Math.PI / 2) * (la + 1) / bands;
            // Band alpha goes from 0.32 at the ground band to 0.10 at the top band.
            float a0 = (0.32F - 0.22F * la / bands) * fade;
            float a1 = (0.32F - 0.22F * (la + 1) / bands) * fade;
            for (int o = 0; o < ribs; o++) {
                double o0 = 2 * Math.PI * o / ribs, o1 = 2 * Math.PI * (o + 1) / ribs;
                // upper-hemisphere patch: radius cos(lat) at height sin(lat), above ground
                gradient(pose, lines,
                        sphere(r, l0, o0), sphere(r, l0, o1),
                        sphere(r, l1, o1), sphere(r, l1, o0),
                        color, a0, a0, a1, a1);
            }
        }
        // bright rim ring just above where the dome meets the ground
        List<Stroke> rim = new ArrayList<>();
        // Passing (0, r, 0) makes the circle lie flat with radius r; the rim width is 0.12 plus
        // 0.03 times r.
        circle(rim, new Vec3(0, r, 0), (float) (0.12 + r * 0.03), 1.0);
        for (Stroke s : rim) {
            // Each rim segment is lifted 0.1 before drawing.
            beam(pose, lines, s.from.m_82520_(0, 0.1, 0), s.to.m_82520_(0, 0.1, 0),
                    s.width, mix(color, WHITE, 0.5F), 0.8F * fade);
        }
    }

    /**
     * Latitude 0 gives a ground-level ring of radius r, and π/2 gives the top point (0, r, 0).
     */
    private static Vec3 sphere(double r, double latitude, double longitude) {
        double h = Math.cos(latitude) * r;
        return new Vec3(Math.cos(longitude) * h, Math.sin(latitude) * r, Math.sin(longitude) * h);
    }
    //endregion

    //region Styles: Orb & renderer plumbing
    // Three crossed glowing discs on different axes around a bright core
    private static void orb(Matrix4f pose, MultiBufferSource buffer, double len, float ticks, float age, int color) {
        // Swell rises over the first 10% of life, holds, and falls over the last 15%.
        float swell = age < 0.1F ? age / 0.1F : age > 0.85F ? (1.0F - age) / 0.15F : 1.0F;
        // The radius pulses by up to 4% with sin(ticks * 0.6), a period of about 10.5 ticks.
        double r = len * swell * (1.0 + 0.04 * Math.sin(ticks * 0.6));
        VertexConsumer lines = buffer.m_6299_(RenderType.m_110502_());
        Vec3[] planes = {new Vec3(1, 0, 0), new Vec3(0, 1, 0), new Vec3(0, 0, 1)};
        for (int i = 0; i < 3; i++) {
            // The index pairs cycle, so i = 0 uses the y and z axes, i = 1 uses z and x, and i = 2
            // uses x and y: one disc per axis plane.
            Vec3 a = planes[(i + 1) % 3], b = planes[(i + 2) % 3];
            // filled glowing disc fan, then a brighter core disc
            disc(pose, lines, Vec3.f_82478_, a, b, r * 1.6, color, 0.25F * swell, 0);
            disc(pose, lines, Vec3.f_82478_, a, b, r, color, 0.55F * swell, 0.15F * swell);
        }
        VertexConsumer solid = buffer.m_6299_(RenderType.m_269166_());
        for (int i = 0; i < 3; i++) {
            disc(pose, solid, Vec3.f_82478_, planes[(i + 1) % 3], planes[(i + 2) % 3],
                    r * 0.55, mix(color, WHITE, 0.75F), 0.95F * swell, 0.95F * swell);
        }
    }

    private static void disc(Matrix4f pose, VertexConsumer consumer, Vec3 center, Vec3 a, Vec3 b,
                             double radius, int color, float alphaCenter, float alphaEdge) {
        // Twenty wedges; each is a gradient quad whose fourth corner repeats the centre, making a
        // triangle that blends from alphaCenter at the middle to alphaEdge at the rim.
        int segments = 20;
        for (int s = 0; s < segments; s++) {
            double a0 = 2 * Math.PI * s / segments, a1 = 2 * Math.PI * (s + 1) / segments;
            Vec3 p0 = center.m_82549_(a.m_82490_(Math.cos(a0) * radius)).m_82549_(b.m_82490_(Math.sin(a0) * radius));
            Vec3 p1 = center.m_82549_(a.m_82490_(Math.cos(a1) * radius)).m_82549_(b.m_82490_(Math.sin(a1) * radius));
            gradient(pose, consumer, center, p0, p1, center,
                    color, alphaCenter, alphaEdge, alphaEdge, alphaCenter);
        }
    }

    private static void gradient(Matrix4f pose, VertexConsumer consumer, Vec3 s0, Vec3 s1, Vec3 s2, Vec3 s3,
                                 int color, float a0, float a1, float a2, float a3) {
        float red = ((color >> 16) & 0xFF) / 255.0F, green = ((color >> 8) & 0xFF) / 255.0F, blue = (color & 0xFF) / 255.0F;
        // Vertices go out forward and then reversed, so the face is emitted in both windings; the
        // alpha array mirrors that order.
        Vec3[] v = {s0, s1, s2, s3, s3, s2, s1, s0};
        float[] alpha = {a0, a1, a2, a3, a3, a2, a1, a0};
        for (int i = 0; i < v.length; i++) {
            consumer.m_252986_(pose, (float) v[i].f_82479_, (float) v[i].f_82480_, (float) v[i].f_82481_)
                    .m_85950_(red, green, blue, alpha[i]).m_5752_();
        }
    }

    /**
     * Linear blend per 8-bit channel, truncated to int: t = 0 returns c1's RGB and t = 1 returns
     * c2's. For example, 0xFF0000 mixed with WHITE at 0.5 gives red 255 and green and blue 127.
     */
    private static int mix(int c1, int c2, float t) {
        int r = (int) (((c1 >> 16) & 0xFF) * (1 - t) + ((c2 >> 16) & 0xFF) * t);
        int g = (int) (((c1 >> 8) & 0xFF) * (1 - t) + ((c2 >> 8) & 0xFF) * t);
        int b = (int) ((c1 & 0xFF) * (1 - t) + (c2 & 0xFF) * t);
        return (r << 16) | (g << 8) | b;
    }

    // Recursive bolt from→to; branches peel off as thinner sub-forks.
    // Inner segment ends jitter perpendicular to the bolt axis.
    private static void bolt(List<Stroke> out, RandomSource rng, Vec3 from, Vec3 to, float width, int depth) {
        Vec3 dir = to.m_82546_(from);
        double len = dir.m_82553_();
        // A near-zero length ends recursion early, for example on a degenerate fork.
        if (len < 1.0e-3) return;
        Vec3[] axis = sides(dir.m_82541_());
        // About one segment per 1.2 units with a minimum of 3, and jitter of 0.2 plus 0.05 per
        // unit capped at 1.4; a 10-unit bolt gets 9 segments and an amplitude of 0.7.
        int segments = Math.max(3, (int) Math.ceil(len / 1.2));
        double amp = Math.min(1.4, 0.2 + len * 0.05);
        Vec3 prev = from;
        for (int s = 1; s <= segments; s++) {
            Vec3 point = from.m_82549_(dir.m_82490_((double) s / segments));
            if (s < segments) { // hold the final span to the endpoint for a clean snap
                point = point.m_82549_(axis[0].m_82490_((rng.m_188500_() - 0.5) * 2.0 * amp))
                        .m_82549_(axis[1].m_82490_((rng.m_188500_() - 0.5) * 2.0 * amp));
            }
            out.add(new Stroke(prev, point, width));
            // Only inner points may branch, each with a 30% chance, and only while depth remains.
            if (depth > 0 && s < segments && rng.m_188501_() < 0.3F) {
                // The fork direction mixes a random sideways offset of up to ±1 with a 0.6 forward
                // lean, and the fork runs 15% to 35% of the parent's length.
                Vec3 fork = axis[rng.m_188503_(2)].m_82490_((rng.m_188500_() - 0.5) * 2.0)
                        .m_82549_(dir.m_82541_().m_82490_(0.6));
                Vec3 forkEnd = point.m_82549_(fork.m_82541_().m_82490_(len * (0.15 + rng.m_188500_() * 0.2)));
                // Each fork level is 0.55 times as wide as its parent.
                bolt(out, rng, point, forkEnd, width * 0.55F, depth - 1);
            }
            prev = point;
        }
    }

    // Two crossed perpendicular ribbons so the beam reads from every angle
    static void beam(Matrix4f pose, VertexConsumer consumer, Vec3 a, Vec3 b,
                             float width, int color, float alpha) {
        Vec3 dir = b.m_82546_(a);
        // Zero-length segments are skipped so sides() never receives a degenerate direction.
        if (dir.m_82556_() < 1.0e-6) return;
        // One ribbon per side axis, each spanning width in total, half to each side of the line.
        for (Vec3 perpRaw : sides(dir.m_82541_())) {
            Vec3 perp = perpRaw.m_82490_(width * 0.5);
            quad(pose, consumer, a.m_82546_(perp), a.m_82549_(perp), b.m_82549_(perp), b.m_82546_(perp), color, alpha);
        }
    }

    // Diamond-shaped blade: full width at 72% of the axis, tapering to points at both ends
    static void blade(Matrix4f pose, VertexConsumer consumer, Vec3 start, Vec3 end, float width, int color, float alpha) {
        Vec3 dir = end.m_82546_(start);
        if (dir.m_82556_() < 1.0e-6) return;
        // The diamond is widest 72% of the way from start to end.
        Vec3 mid = start.m_82549_(dir.m_82490_(0.72));
        for (Vec3 perpRaw : sides(dir.m_82541_())) {
            Vec3 perp = perpRaw.m_82490_(width * 0.5);
            // Corners go start, mid plus offset, end, mid minus offset, which traces the diamond
            // outline.
            quad(pose, consumer, start, mid.m_82549_(perp), end, mid.m_82546_(perp), color, alpha);
        }
    }

    private static Vec3[] sides(Vec3 dir) {
        // The reference axis switches to x when dir is nearly vertical, so it never lies almost
        // along dir.
        Vec3 up = Math.abs(dir.f_82480_) > 0.95 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        Vec3 side1 = dir.m_82537_(up).m_82541_();
        Vec3 side2 = dir.m_82537_(side1).m_82541_();
        return new Vec3[]{side1, side2};
    }

    private static void quad(Matrix4f pose, VertexConsumer consumer, Vec3 s0, Vec3 s1, Vec3 s2, Vec3 s3,
                             int color, float alpha) {
        // A flat-alpha version of gradient: the same double-wound vertex order, with one alpha for
        // every vertex.
        float red = ((color >> 16) & 0xFF) / 255.0F, green = ((color >> 8) & 0xFF) / 255.0F, blue = (color & 0xFF) / 255.0F;
        // double-sided so the ribbon shows from either side
        for (Vec3 v : new Vec3[]{s0, s1, s2, s3, s3, s2, s1, s0}) {
            consumer.m_252986_(pose, (float) v.f_82479_, (float) v.f_82480_, (float) v.f_82481_)
                    .m_85950_(red, green, blue, alpha).m_5752_();
        }
    }
    //endregion
}
