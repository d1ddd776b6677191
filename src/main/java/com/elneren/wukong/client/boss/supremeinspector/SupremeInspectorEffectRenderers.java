/*
 * Draws the boss's four effect entities: a feather projectile, a rolling fire wheel, red lightning
 * (a ground strike or a travelling ground wave) and an arc of flames that spreads around a circle.
 * Only the feather uses a texture. Everything else is built each frame from the entity's tick age
 * plus the partial tick, as procedural geometry in the entity's local frame, and is sent through
 * SupremeInspectorGlow helpers to its GLOW and CORE render types. Lightning and the fire ring turn
 * off frustum culling because they draw far outside their bounding boxes. Each render method
 * finishes with the base renderer's call.
 */
package com.elneren.wukong.client.boss.supremeinspector;

import com.elneren.wukong.boss.supremeinspector.SupremeInspectorFeather;
import com.elneren.wukong.boss.supremeinspector.SupremeInspectorFireRing;
import com.elneren.wukong.boss.supremeinspector.SupremeInspectorLightning;
import com.elneren.wukong.boss.supremeinspector.SupremeInspectorWheel;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.Random;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/** Renderers for the Supreme Inspector's projectiles and AoE effects. */
public final class SupremeInspectorEffectRenderers {
    private SupremeInspectorEffectRenderers() {}

    /** Feather: a thin textured plate along its flight direction + glowing trail. */
    public static class Feather extends EntityRenderer<SupremeInspectorFeather> {
        /**
         * Texture location resolved through the boss renderer's tex helper, so effects and boss
         * share one naming scheme.
         */
        private static final ResourceLocation TEXTURE =
                SupremeInspectorRenderer.tex("feather");

        public Feather(EntityRendererProvider.Context ctx) { super(ctx); }

        @Override
        public void m_7392_(SupremeInspectorFeather f, float entityYaw, float pt,
                PoseStack pose, MultiBufferSource buf, int light) {
            // Yaw and pitch are each interpolated by pt between the previous tick's rotation and
            // the current one, so the plate turns smoothly between ticks.
            float yaw = Mth.m_14189_(pt, f.f_19859_, f.m_146908_());
            float pitch = Mth.m_14179_(pt, f.f_19860_, f.m_146909_());
            // The rotation is pushed only for the plate and popped before the trail, because trail
            // points are world offsets that must not be rotated.
            pose.m_85836_();
            pose.m_252781_(Axis.f_252436_.m_252977_(yaw));
            // Pitch is negated to match the entity's pitch sign; without it the plate would tilt
            // the opposite way from its flight.
            pose.m_252781_(Axis.f_252529_.m_252977_(-pitch));

            VertexConsumer vc = buf.m_6299_(RenderType.m_110458_(TEXTURE));
            Matrix4f pm = pose.m_85850_().m_252922_();
            Matrix3f nm = pose.m_85850_().m_252943_();
            // After rotation the plate lies along local z, from 0.5 ahead of the origin to 0.45
            // behind it, with a half-width of 0.13.
            float w = 0.13f;
            float front = 0.5f;
            float back = -0.45f;
            // Two crossed quads for a cheap volumetric look.
            for (int t = 0; t < 2; t++) {
                // Pass 0 spreads the plate sideways along x; pass 1 spreads it along the local
                // vertical axis. The two quads cross along the flight axis.
                float x = t == 0 ? w : 0f;
                float z = t == 0 ? 0f : w;
                // Corners go front-left, front-right, back-right, back-left, and the UVs cover the
                // texture exactly once.
                vertex(vc, pm, nm, -x, -z, front, 0f, 0f);
                vertex(vc, pm, nm,  x,  z, front, 1f, 0f);
                vertex(vc, pm, nm,  x,  z, back,  1f, 1f);
                vertex(vc, pm, nm, -x, -z, back,  0f, 1f);
            }
            pose.m_85849_();

            // Trail — world-space ribbon of fading quads.
            if (f.trail.size() > 1) {
                VertexConsumer gV = buf.m_6299_(SupremeInspectorGlow.GLOW);
                // This matrix is read after the pop, so it holds only the entity translation;
                // trail points become relative through the subtraction below.
                Matrix4f wm = pose.m_85850_().m_252922_();
                // Trail points are stored in world coordinates, so each one is shifted by the
                // interpolated entity position to land in the entity-relative frame.
                Vec3 here = f.m_20318_(pt);
                Vec3 prev = Vec3.f_82478_;
                int i = 0;
                for (Vec3 t : f.trail) {
                    Vec3 cur = t.m_82546_(here);
                    if (i > 0) {
                        // Segment i runs from point i-1 to point i, and its alpha falls 0.5/7 per
                        // point. For example, segment 1 goes from 0.5 to about 0.43, and a seventh
                        // point would reach 0.
                        float a1 = 0.5f * (1f - (i - 1) / 7f);
                        float a2 = 0.5f * (1f - i / 7f);
                        SupremeInspectorGlow.streak(wm, gV, prev, cur, 0.12f,
                                0xCFE4FF, a1, a2);
                    }
                    prev = cur;
                    i++;
                }
            }
            super.m_7392_(f, entityYaw, pt, pose, buf, light);
        }

        private static void vertex(VertexConsumer vc, Matrix4f pm, Matrix3f nm,
                float x, float y, float z, float u, float v) {
            // Opaque white vertex with no overlay and light 0xF000F0, full brightness whatever the
            // light argument, so the feather never darkens in shade; the normal is local up.
            vc.m_252986_(pm, x, y, z).m_6122_(255, 255, 255, 255).m_7421_(u, v)
                    .m_86008_(OverlayTexture.f_118083_)
                    .m_85969_(0xF000F0).m_252939_(nm, 0f, 1f, 0f).m_5752_();
        }

        @Override public ResourceLocation m_5478_(SupremeInspectorFeather e) { return TEXTURE; }
    }

    /** Wheel — a procedural flaming loop (halo + core layers). */
    public static class Wheel extends EntityRenderer<SupremeInspectorWheel> {
        public Wheel(EntityRendererProvider.Context ctx) { super(ctx); }

        @Override
        public void m_7392_(SupremeInspectorWheel wheel, float entityYaw, float pt,
                PoseStack pose, MultiBufferSource buf, int light) {
            // The entity's fade value is inverted here, so 1 means fully visible; once wheel.fade
            // reaches 1 or more, nothing is drawn.
            float fade = 1f - wheel.fade(pt);
            if (fade <= 0f) return;
            Vec3 v = wheel.m_20184_();
            // Facing uses only horizontal velocity. If that vector is nearly zero, for example
            // while the wheel hovers or drops straight down, it falls back to +z so that
            // normalising never divides by zero.
            Vec3 fwd = new Vec3(v.f_82479_, 0, v.f_82481_);
            Vec3 ww = fwd.m_82556_() < 1.0e-5 ? new Vec3(0, 0, 1) : fwd.m_82541_();
            Vec3 up = new Vec3(0, 1, 0);
            Matrix4f wm = pose.m_85850_().m_252922_();
            float time = wheel.f_19797_ + pt;
            // Roll adds 0.6 per partial tick to the stored spin, so rotation keeps moving between
            // ticks, and it is negated so the spin direction matches the travel direction.
            float roll = -(wheel.spin + pt * 0.6f);
            double radius = 0.7;
            // fireWheel is called twice with the same geometry: first with only the glow consumer,
            // then with only the core consumer, passing null in the other slot each time.
            VertexConsumer gC = buf.m_6299_(SupremeInspectorGlow.GLOW);
            SupremeInspectorGlow.fireWheel(wm, gC, null, Vec3.f_82478_, ww, up,
                    radius, roll, time, fade);
            VertexConsumer cC = buf.m_6299_(SupremeInspectorGlow.CORE);
            SupremeInspectorGlow.fireWheel(wm, null, cC, Vec3.f_82478_, ww, up,
                    radius, roll, time, fade);
            super.m_7392_(wheel, entityYaw, pt, pose, buf, light);
        }

        @Override public ResourceLocation m_5478_(SupremeInspectorWheel e) {
            return TextureAtlas.f_118259_; // not used (no-texture quads)
        }
    }

    /**
     * Red lightning: a ground strike (kind 1) with a charge-up phase, or otherwise
     * a wave running along the ground.
     */
    public static class Lightning extends EntityRenderer<SupremeInspectorLightning> {
        /**
         * Circles are cut into 40 segments; the step constant used with it is π/20, so 40 steps
         * close exactly 2π.
         */
        private static final int SEGMENTS = 40;

        public Lightning(EntityRendererProvider.Context ctx) { super(ctx); }

        @Override
        public void m_7392_(SupremeInspectorLightning bolt, float entityYaw, float pt,
                PoseStack pose, MultiBufferSource buf, int light) {
            // Age counts ticks plus the partial tick, so the charge-up and flicker timings below
            // advance smoothly.
            float age = bolt.f_19797_ + pt;
            Matrix4f wm = pose.m_85850_().m_252922_();
            if (bolt.kind() == 1) {
                strike(bolt, age, wm, buf);
            } else {
                wave(bolt, age, wm, buf);
            }
            super.m_7392_(bolt, entityYaw, pt, pose, buf, light);
        }

        // ===== Roter Blitzschlag (kind 1): Aufladung am Boden, dann Einschlag =====

        private static void strike(SupremeInspectorLightning bolt, float age,
                Matrix4f wm, MultiBufferSource buf) {
            // Strike timeline: charge-up while age < delay, then a 7-tick impact that fades out;
            // after delay + 7 nothing is drawn.
            float delay = bolt.delay();
            if (age > delay + 7f) return;
            float ringR = bolt.radius();

            if (age < delay) {
                // ---- Aufladung: pulsierende Ringe und Bänder (CORE). ----
                float p = Mth.m_14036_(age / delay, 0f, 1f);
                // The pulse swings between 0.1 and 1.0, and its angular speed rises from 0.6 to
                // 2.0 per tick as the charge fills, so it beats faster just before impact.
                float pulse = 0.55f + 0.45f * Mth.m_14031_(age * (0.6f + p * 1.4f));
                VertexConsumer core = buf.m_6299_(SupremeInspectorGlow.CORE);
                // Dünner Gefahrenring am Einschlagradius
                ring(wm, core, ringR, 0.05, 0.14f, 0xD8101A, (0.45f + 0.40f * p) * pulse);
                // zur Mitte kollabierender Ring (Ladung)
                ring(wm, core, ringR * (1f - p * 0.85f), 0.06, 0.08f, 0xFF3020, 0.35f * pulse);
                // 4 rote Bänder vom Kern nach außen, langsam drehend
                for (int i = 0; i < 4; i++) {
                    // Four spokes sit 90° apart and turn 0.05 rad per tick. The band's width
                    // direction is the tangent (-sin a, 0, cos a), so each spoke lies flat on the
                    // ground.
                    double a = i * Math.PI / 2.0 + age * 0.05;
                    Vec3 outer = new Vec3(Math.cos(a) * ringR, 0.07, Math.sin(a) * ringR);
                    Vec3 inner = new Vec3(0, 0.07, 0);
                    SupremeInspectorGlow.band(wm, core, inner, outer,
                            new Vec3(-Math.sin(a), 0, Math.cos(a)),
                            0.07f, 0xE8201A, 0.4f * p * pulse, 0f);
                }
                return;
            }

            float ft = age - delay;
            // Fade is 1 at impact and falls linearly to 0 at ft = 7.
            float fade = 1f - ft / 7f;
            // Blitzform wechselt nur alle 2 Ticks.
            long flick = (long) (ft / 2f);
            VertexConsumer gC = buf.m_6299_(SupremeInspectorGlow.GLOW);
            VertexConsumer cC = buf.m_6299_(SupremeInspectorGlow.CORE);
            // Seed base comes from m_19879_ times 31, so a given bolt draws the same shape in
            // every frame until flick changes.
            long base = bolt.m_19879_() * 31L;
            // Hauptblitz senkrecht von oben auf den Einschlagpunkt.
            Vec3 strikePt = new Vec3(0, 0.05, 0);
            Vec3 top = new Vec3(0, 15.0, 0);
            // Nebenblitze im Umkreis, Anzahl je nach Größe des Schlags.
            SupremeInspectorGlow.redBolt(wm, gC, cC, top, strikePt, base + flick, bolt.big() ? 0.50f : 0.36f, fade);
            // Branch count is 6 for a big strike, 2 when the radius is above 1.8, and none
            // otherwise. Random(base) is seeded without flick, so branch positions stay fixed
            // while their shapes flicker.
            int branches = bolt.big() ? 6 : (ringR > 1.8f ? 2 : 0);
            Random rng = new Random(base);
            for (int b = 0; b < branches; b++) {
                double a = rng.nextDouble() * Math.PI * 2.0;
                // Branch tips land between 35% and 95% of the radius from the centre. Origins sit
                // 11 to 14 blocks above, shifted sideways with a Gaussian spread of σ 1.5.
                double dist = ringR * (0.35 + rng.nextDouble() * 0.6);
                Vec3 tip = new Vec3(Math.cos(a) * dist, 0.05, Math.sin(a) * dist);
                Vec3 origin = tip.m_82520_(rng.nextGaussian() * 1.5, 11.0 + rng.nextDouble() * 3.0,
                        rng.nextGaussian() * 1.5);
                // Each branch offsets the seed by 977 per index, so branches do not share one bolt
                // shape.
                SupremeInspectorGlow.redBolt(wm, gC, cC, origin, tip, base + b * 977L + flick, 0.26f, fade);
            }
            // Einschlagring (CORE), weitet sich beim Ausklingen.
            ring(wm, cC, ringR * (0.8f + 0.25f * (1f - fade)), 0.06, 0.30f, 0xE8181A,
                    0.75f * fade);
            // gefüllte Bodenscheibe, zum Rand hin ausgeblendet
            for (int k = 0; k < SEGMENTS; k++) {
                double c0 = k * 0.15707963267948966, c1 = (k + 1) * 0.15707963267948966;
                Vec3 o0 = new Vec3(Math.cos(c0) * ringR * 0.75, 0.04, Math.sin(c0) * ringR * 0.75);
                Vec3 o1 = new Vec3(Math.cos(c1) * ringR * 0.75, 0.04, Math.sin(c1) * ringR * 0.75);
                // The centre point is passed twice, so each quad collapses into a wedge from the
                // middle out to 0.75 of the radius; 40 wedges tile the disc.
                SupremeInspectorGlow.quad(wm, cC, new Vec3(0, 0.04, 0), new Vec3(0, 0.04, 0),
                        o1, o0, 0xC8100E, 0.45f * fade, 0.45f * fade, 0f, 0f);
            }
            // aufsteigender roter Schein
            SupremeInspectorGlow.streak(wm, gC, Vec3.f_82478_, new Vec3(0, 2.4, 0),
                    ringR * 0.6f, 0xFF4030, 0.35f * fade, 0f);
        }

        /** Ring aus Energie-Bändern am Boden (horizontal). */
        private static void ring(Matrix4f wm, VertexConsumer vc, double radius, double y,
                float width, int rgb, float a) {
            for (int k = 0; k < SEGMENTS; k++) {
                double c0 = k * 0.15707963267948966, c1 = (k + 1) * 0.15707963267948966;
                Vec3 o0 = new Vec3(Math.cos(c0) * radius, y, Math.sin(c0) * radius);
                Vec3 o1 = new Vec3(Math.cos(c1) * radius, y, Math.sin(c1) * radius);
                // The normalised midpoint of the chord points outward from the centre, so each
                // band's width runs radially and the ring reads as a flat annulus.
                Vec3 t = o0.m_82549_(o1).m_82490_(0.5).m_82541_();
                SupremeInspectorGlow.band(wm, vc, o0, o1, new Vec3(t.f_82479_, 0, t.f_82481_),
                        width, rgb, a, a);
            }
        }

        // ===== Bodenwelle (übrige kinds): zuckende Bänder am Boden, rote Säulen
        //       entlang des Pfads, Wellenfront mit Blitz. =====

        private static void wave(SupremeInspectorLightning bolt, float age,
                Matrix4f wm, MultiBufferSource buf) {
            float delay = bolt.delay();
            Vec3 dir = bolt.direction();
            float length = bolt.length();
            float run = bolt.runTicks();
            // Travel stays 0 during the delay, then grows by speed per tick and is capped at
            // length; for example, speed 0.8 five ticks after the delay gives 4.
            float travel = age < delay ? 0f : Math.min(length, (age - delay) * bolt.speed());
            Vec3 side = new Vec3(-dir.f_82481_, 0, dir.f_82479_); // horizontal perpendicular

            VertexConsumer cC = buf.m_6299_(SupremeInspectorGlow.CORE);
            // Segments are about 0.75 blocks long with at least 4; for example, length 12 gives
            // 16.
            int segs = Math.max(4, (int) (length / 0.75f));

            // ---- Elektrischer Boden: gestückelte, zuckende rote Bänder (CORE) je Abschnitt,
            //      an der Front am hellsten, dahinter ausklingend. ----
            for (int k = 0; k < segs; k++) {
                float d0 = length * k / segs, d1 = length * (k + 1) / segs;
                float amp;
                // Brightness cases: while charging it ramps from 0.25 to 0.75 with a flicker per
                // segment; ahead of the front it holds at 0.55; behind the front it drops 1/6 per
                // block, so a segment 3 blocks back has 0.2.
                if (age < delay) {
                    float p = age / delay;
                    amp = (0.25f + 0.5f * p) * (0.75f + 0.25f * Mth.m_14031_(age * 1.3f + k));
                } else if (d0 > travel) {
                    amp = 0.55f;
                } else {
                    amp = Math.max(0f, 0.7f - (travel - d0) / 6f);
                }
                // After the run time plus 2 ticks, every segment fades to 0 over 4 more ticks, and
                // segments at 0 are skipped.
                if (age > delay + run + 2f) amp *= Math.max(0f, 1f - (age - delay - run - 2f) / 4f);
                if (amp <= 0f) continue;
                // Jedes Stück zuckt quer zur Laufrichtung (Zick-Zack) und bleibt dicht
                // am Boden. `side` = horizontal quer.
                double j0 = Math.sin(k * 2.7 + age * 0.8) * 0.18;
                double j1 = Math.sin((k + 1) * 2.7 + age * 0.8) * 0.18;
                Vec3 p0 = dir.m_82490_(d0).m_82549_(side.m_82490_(j0)).m_82520_(0, 0.06, 0);
                Vec3 p1 = dir.m_82490_(d1).m_82549_(side.m_82490_(j1)).m_82520_(0, 0.06, 0);
                SupremeInspectorGlow.band(wm, cC, p0, p1, side, 0.22f, 0xD8101A, amp, amp);
            }

            // ---- Plasma-Mauer: senkrechte rote Säulen entlang des Pfads ----
            if (age < delay + 3f) {
                // Wall alpha ramps from 0.12 to 0.34 during the charge, then falls back to 0
                // within 3 ticks after the delay.
                float wall = (age < delay) ? 0.12f + 0.22f * (age / delay)
                        : 0.34f * (1f - (age - delay) / 3f);
                VertexConsumer gC = buf.m_6299_(SupremeInspectorGlow.GLOW);
                for (int k = 0; k < segs; k++) {
                    float d0 = length * k / segs, d1 = length * (k + 1) / segs;
                    // Column height wobbles between 1.8 and 3.4 blocks, with the phase shifted per
                    // segment so the columns do not pulse together.
                    double wob = 2.6 + 0.8 * Math.sin(k * 1.3 + age * 0.7);
                    Vec3 p0 = dir.m_82490_(d0).m_82520_(0, 0.05, 0);
                    Vec3 p1 = dir.m_82490_(d1).m_82520_(0, 0.05, 0);
                    SupremeInspectorGlow.quad(wm, gC, p0, p1, p1.m_82520_(0, wob, 0), p0.m_82520_(0, wob, 0),
                            0xFF2418, wall, wall, 0f, 0f);
                }
            }

            // ---- Wellenfront + Kopf-Blitz, solange die Welle läuft. ----
            if (age >= delay && travel < length) {
                VertexConsumer gC = buf.m_6299_(SupremeInspectorGlow.GLOW);
                Vec3 front = dir.m_82490_(travel).m_82520_(0, 0.08, 0);
                // helle Wellenfront (CORE), nach vorn zunehmend
                SupremeInspectorGlow.band(wm, cC, front.m_82546_(dir.m_82490_(1.6)),
                        front.m_82549_(dir.m_82490_(0.4)), side, 0.9f, 0xE8181A, 0f, 0.85f);
                // Kopf-Blitz fährt mit der Spitze
                long flick = (long) ((age - delay) / 2f);
                // The bolt's top stands 3.6 above the front and swings sideways by up to 0.6,
                // changing only every 2 ticks together with its seed.
                Vec3 up = front.m_82549_(side.m_82490_(Math.sin(flick * 1.7) * 0.6)).m_82520_(0, 3.6, 0);
                SupremeInspectorGlow.redBolt(wm, gC, cC, up, front, bolt.m_19879_() * 53L + flick, 0.22f, 1f);
            }
        }

        @Override public ResourceLocation m_5478_(SupremeInspectorLightning e) {
            return TextureAtlas.f_118259_;
        }
        @Override public boolean m_5523_(SupremeInspectorLightning e,
                Frustum f, double x, double y, double z) {
            return true; // the effect reaches far beyond the entity's bounds; never cull
        }
    }

    /** Flame ring — an arc of flames on the ground along a circle, growing with the sweep. */
    public static class FireRing extends EntityRenderer<SupremeInspectorFireRing> {
        public FireRing(EntityRendererProvider.Context ctx) { super(ctx); }

        @Override
        public void m_7392_(SupremeInspectorFireRing ring, float entityYaw, float pt,
                PoseStack pose, MultiBufferSource buf, int light) {
            // Age here uses the ring's own clientAge counter plus pt instead of the entity tick
            // count.
            float age = ring.clientAge + pt;
            float sweep = ring.sweep(age);
            // Nothing is drawn until sweep turns positive.
            if (sweep <= 0f) return;
            // The arc starts at startAngle and grows towards decreasing angles as sweep rises.
            double radius = ring.radius();
            // Segment count is the circumference divided by 0.55, with at least 48; for example,
            // radius 6 gives 68, and radius 4 gives 45, which is raised to 48.
            int segments = Math.max(48, (int) (radius * 6.2831855F / 0.55));
            double step = 6.2831855F / segments;
            // The number of segments drawn scales with sweep, so the arc lengthens as sweep grows.
            int drawn = Mth.m_14167_(segments * sweep);
            double start = ring.startAngle();
            Matrix4f wm = pose.m_85850_().m_252922_();
            VertexConsumer cC = buf.m_6299_(SupremeInspectorGlow.CORE);

            // geschlossene Flammenmauer: Flammen krümmen sich & flackern. Doppelte
            // Streifenbreite → überlappt die Nachbarn; die vordersten Segmente wachsen
            // erst allmählich hoch.
            for (int index = 0; index < drawn; index++) {
                double a0 = start - index * step;
                double a1 = start - (index + 1) * step;
                Vec3 p0 = point(a0, radius), p1 = point(a1, radius);
                Vec3 mid = p0.m_82549_(p1).m_82490_(0.5);
                // Only the 6 segments nearest the leading edge are partly raised; for example,
                // with sweep·segments = 30, index 27 gets reveal 0.5, and index 24 or lower gets
                // the full height.
                float reveal = Mth.m_14036_((sweep * segments - index) / 6f, 0f, 1f);
                // Flick ranges from 0.2 to 1.2, which puts a fully revealed flame between 2.68 and
                // 4.08 blocks tall.
                double flick = 0.7 + 0.3 * Math.sin(age * 0.45 + index * 1.7)
                        + 0.2 * Math.sin(age * 1.1 + index * 0.9);
                double height = (2.4 + 1.4 * flick) * reveal;
                // For example, radius 6 with 68 segments gives a width of about 1.11, roughly
                // twice one segment's arc length.
                float w = (float) (step * radius * 2.0);
                Vec3 sway = new Vec3(Math.sin(age * 0.3 + index) * 0.25, 0,
                        Math.cos(age * 0.27 + index * 1.3) * 0.25);
                // 2 überlappende Flammenhäute (hoch + mittig), leuchtstark
                SupremeInspectorGlow.streak(wm, cC, mid, mid.m_82520_(0, height, 0).m_82549_(sway),
                        w, 0xB80C0A, 0.82f, 0f);
                SupremeInspectorGlow.streak(wm, cC, mid,
                        mid.m_82520_(0, height * 0.62, 0).m_82549_(sway.m_82490_(0.6)),
                        w * 0.7f, 0xE8200C, 0.75f, 0f);
                // Kern-Streifen ganz unten am Boden
                SupremeInspectorGlow.streak(wm, cC, p0, p1, 0.32f, 0xC81408, 0.92f, 0.92f);
            }
            // weiche Glut-Korona (GLOW)
            VertexConsumer gC = buf.m_6299_(SupremeInspectorGlow.GLOW);
            // This second pass repeats the same arc angles for a low glow corona about 1.1 blocks
            // tall, plus a wide band along the ground.
            for (int index = 0; index < drawn; index++) {
                double a0 = start - index * step;
                double a1 = start - (index + 1) * step;
                Vec3 p0 = point(a0, radius), p1 = point(a1, radius);
                Vec3 mid = p0.m_82549_(p1).m_82490_(0.5);
                double flick = 0.6 + 0.4 * Math.sin(age * 0.5 + index * 2.3);
                SupremeInspectorGlow.streak(wm, gC, mid,
                        mid.m_82520_(0, 1.1 * flick, 0), (float) (step * radius * 1.1),
                        0xFF5A1A, 0.35f, 0f);
                SupremeInspectorGlow.streak(wm, gC, p0, p1, 1.0f, 0xFF3010, 0.22f, 0.22f);
            }
            super.m_7392_(ring, entityYaw, pt, pose, buf, light);
        }

        private static Vec3 point(double angle, double radius) {
            // Points sit 0.05 above the entity's base height, so the ground strips stay just above
            // the ground.
            return new Vec3(Math.cos(angle) * radius, 0.05, Math.sin(angle) * radius);
        }

        @Override public ResourceLocation m_5478_(SupremeInspectorFireRing e) {
            return TextureAtlas.f_118259_;
        }
        @Override public boolean m_5523_(SupremeInspectorFireRing e,
                Frustum f, double x, double y, double z) {
            return true; // the ring reaches far beyond the entity's bounds; never cull
        }
    }
}
