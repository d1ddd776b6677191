/*
 * Builds a fixed, seeded set of rocks once, with one large rock per body anchor plus 140 small
 * chips, and draws them each frame from the cutscene's local tick alone, keeping no per-frame
 * state. Before the burst only the large rocks are drawn, at the positions the caller's relocate
 * function returns. After it, each rock's position is recomputed from elapsed time: an outward
 * push, a settle toward its hang height, a swirl around the cocoon center and a bob. Then comes
 * either an early drop or a late fall, followed by a floor clamp and pushes out of the camera's
 * lines of sight. cube then emits six textured quads per rock.
 */
package com.elneren.wukong.client.boss.brokenshell;

import com.elneren.wukong.boss.brokenshell.BrokenShellCutscene;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.Function;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * 蜕壳过场里的岩石茧：每块岩石单独画成一个不规则的小方块，挂在首领身上的锚点处；
 * 破壳后向外飞散、绕中心盘旋、悬浮，最后下落淡出。
 */
final class BrokenShellCocoon {

    private BrokenShellCocoon() {}

    /**
     * Every rock samples this texture, each from its own square starting at u0, v0, both in [0,
     * 0.5).
     */
    static final ResourceLocation ROCK = ResourceLocation.fromNamespaceAndPath(
            "wukong", "textures/entity/great_sage_broken_shell/cocoon_rock.png");

    /** 茧中心离脚的高度（格）。 */
    static final double MIDDLE = 1.45;
    /** 从此 tick 起茧不再绘制。 */
    static final int GONE = 266;
    /** 悬浮岩石开始下落的 tick。 */
    private static final int FALL = 226;
    /**
     * Motion starts at this tick plus each rock's own delay, which is 0 to 4 ticks for large rocks
     * and 0 to 3 for chips.
     */
    private static final int BURST = BrokenShellCutscene.Beat.BURST.start;
    /** 岩石与镜头之间至少留出的距离。 */
    private static final double LENS_CLEAR = 1.6;
    /** 岩石与视线之间至少留出的距离。 */
    private static final double SIGHT_CLEAR = 0.85;
    /** 脸在胸口上方的高度，视线避让也对准脸再做一次。 */
    private static final double FACE_ABOVE_CHEST = 0.85;

    /** 一块岩石：锚定位置、外形，以及破壳后的运动参数。 */
    record Rock(
            /** 锚定的身体部位名。 */
            String part,
            /** 部位内的局部坐标。 */
            float x, float y, float z,
            /** 棱长。 */
            float size,
            /** 8 个顶点相对中心的坐标，已带上随机初始朝向。 */
            float[] corners,
            /** 自转轴。 */
            Vec3 axis,
            /** 自转角速度（°/tick）。 */
            float spin,
            /** 破壳后延迟多少 tick 才开始动。 */
            int delay,
            /** 向外飞散的距离。 */
            double reach,
            /** 绕中心盘旋的角速度（±）。 */
            double swirl,
            /** 上下浮动的相位。 */
            double bob,
            /** 下落的额外延迟。 */
            int fall,
            /** 纹理起点。 */
            float u0, float v0,
            /** 是否为小碎屑（破壳前不画）。 */
            boolean chip,
            /** 悬浮高度（离脚）。 */
            double hang,
            /** 是否悬浮；否则直接下坠。 */
            boolean floats) {}

    // [0] 部位名 [1..3] 局部坐标 [4] 基础棱长
    private static final Object[][] ANCHORS = {
            // ── 头 ──
            {"head", 0.0f, -7.4f, 0.2f, 0.34f}, {"head", -3.7f, -4.0f, 0.6f, 0.30f},
            {"head", 3.7f, -4.2f, 0.4f, 0.30f}, {"head", 0.0f, -4.0f, 3.5f, 0.34f},
            {"head", -2.6f, -6.6f, -2.0f, 0.26f}, {"head", 2.7f, -6.8f, -1.8f, 0.28f},
            // ── 胸 ──
            {"chest", -4.8f, -10.4f, 0.0f, 0.46f}, {"chest", 4.8f, -10.2f, 0.2f, 0.48f},
            {"chest", -2.4f, -8.0f, 2.9f, 0.44f}, {"chest", 2.5f, -7.4f, 2.9f, 0.42f},
            {"chest", 0.0f, -3.2f, 2.9f, 0.44f}, {"chest", -4.7f, -5.0f, -0.4f, 0.38f},
            {"chest", 4.7f, -4.6f, 0.4f, 0.40f}, {"chest", -3.9f, -9.4f, -3.0f, 0.30f},
            {"chest", 4.0f, -8.8f, -3.0f, 0.30f}, {"chest", -3.0f, -1.4f, -3.0f, 0.32f},
            {"chest", 3.2f, -1.8f, -3.0f, 0.30f}, {"chest", 0.0f, -11.6f, -1.2f, 0.30f},
            // ── 躯干 ──
            {"body", -4.5f, 0.6f, 0.0f, 0.40f}, {"body", 4.5f, 0.4f, 0.3f, 0.38f},
            {"body", 0.0f, 0.7f, 2.7f, 0.40f}, {"body", -2.1f, 1.2f, -2.9f, 0.32f},
            {"body", 2.3f, 1.3f, -2.8f, 0.34f},
            // ── 上臂 ──
            {"right_arm", -2.3f, 0.4f, 0.0f, 0.34f}, {"right_arm", -0.6f, 2.4f, -1.9f, 0.28f},
            {"right_arm", -0.6f, 2.8f, 1.9f, 0.30f},
            {"left_arm", 2.3f, 0.4f, 0.0f, 0.34f}, {"left_arm", 0.6f, 2.4f, -1.9f, 0.28f},
            {"left_arm", 0.6f, 2.8f, 1.9f, 0.30f},
            // ── 前臂 ──
            {"right_forearm", -1.7f, 1.8f, 0.0f, 0.28f}, {"right_forearm", 0.0f, 3.6f, -1.7f, 0.26f},
            {"right_forearm", 0.0f, 4.6f, 1.7f, 0.26f},
            {"left_forearm", 1.7f, 1.8f, 0.0f, 0.28f}, {"left_forearm", 0.0f, 3.6f, -1.7f, 0.26f},
            {"left_forearm", 0.0f, 4.6f, 1.7f, 0.26f},
            // ── 大腿 ──
            {"right_leg", -2.1f, 2.6f, 0.0f, 0.32f}, {"right_leg", 0.0f, 3.0f, -2.2f, 0.30f},
            {"right_leg", 0.0f, 3.4f, 2.2f, 0.32f},
            {"left_leg", 2.1f, 2.6f, 0.0f, 0.32f}, {"left_leg", 0.0f, 3.0f, -2.2f, 0.30f},
            {"left_leg", 0.0f, 3.4f, 2.2f, 0.32f},
            // ── 小腿 ──
            {"right_shin", -2.0f, 2.0f, 0.0f, 0.28f}, {"right_shin", 0.0f, 3.2f, -2.1f, 0.26f},
            {"right_shin", 0.0f, 2.6f, 2.1f, 0.28f},
            {"left_shin", 2.0f, 2.0f, 0.0f, 0.28f}, {"left_shin", 0.0f, 3.2f, -2.1f, 0.26f},
            {"left_shin", 0.0f, 2.6f, 2.1f, 0.28f},
    };

    /** 碎屑块数。 */
    private static final int CHIPS = 140;

    /**
     * Built once at class load from a fixed seed, so the layout is the same on every run and draw
     * needs no other input.
     */
    static final List<Rock> ROCKS = rocks();

    // ── 渲染 ──────────────────────────────────────────────────────────────────

    /** 画茧。无状态，每帧按 relocate 给出的岩石原位重算。 */
    static void draw(PoseStack pose, MultiBufferSource source, BlockAndTintGetter level,
                     Vec3 origin, float localTick, Function<Rock, Vec3> relocate,
                     Vec3 sight, Vec3 chest) {
        // Nothing is drawn outside [0, GONE).
        if (localTick < 0f || localTick >= GONE) return;
        // The cocoon center sits MIDDLE blocks above origin; it is used for the light sample, the
        // outward direction and the swirl pivot.
        Vec3 ball = origin.m_82549_(new Vec3(0, MIDDLE, 0));
        // One light value, sampled at the cocoon center, is shared by all rocks.
        int light = LevelRenderer.m_109541_(level, BlockPos.m_274446_(ball));
        VertexConsumer buf = source.m_6299_(RenderType.m_110458_(ROCK));
        // The pose and normal matrices are read once and reused for every vertex of every rock.
        Matrix4f mat = pose.m_85850_().m_252922_();
        Matrix3f nrm = pose.m_85850_().m_252943_();
        for (Rock r : ROCKS) {
            // t counts ticks since this rock started moving; with delay 3 at localTick BURST + 5,
            // t = 2.
            float t = localTick - BURST - r.delay();
            // Chips stay hidden until they start moving, so before the burst only the large anchor
            // rocks form the shell.
            if (r.chip() && t <= 0f) continue;
            // Until t > 0 the rock is drawn here at full size with no spin.
            Vec3 center = relocate.apply(r);
            float life = 1f;
            float theta = 0f;
            if (t > 0f) {
                // 水平向外的方向；正好在中心轴上时按相位取一个
                Vec3 out = center.m_82546_(ball);
                out = new Vec3(out.f_82479_, 0, out.f_82481_);
                // A zero horizontal offset cannot be normalized, so the rock's bob phase picks a
                // direction instead.
                out = out.m_82556_() < 1e-6 ? new Vec3(Math.cos(r.bob()), 0, Math.sin(r.bob())) : out.m_82541_();
                // grow eases from 0 toward 1 (about 0.63 at t = 5, 0.86 at t = 10), and a linear
                // drift of 0.02 per tick for chips or 0.008 for large rocks is added; reach 2 at t
                // = 10 gives about 1.73 + 0.08 = 1.81 for a large rock.
                double grow = 1 - Math.exp(-t / 5.0);
                double dist = r.reach() * grow + (r.chip() ? 0.02 : 0.008) * t;
                // sink blends y from the rest height toward origin y plus hang with an 8-tick time
                // constant, so hang is measured from the feet, not from the cocoon center.
                double sink = 1 - Math.exp(-t / 8.0);
                double y = center.f_82480_ + (origin.f_82480_ + r.hang() - center.f_82480_) * sink;
                center = new Vec3(center.f_82479_ + out.f_82479_ * dist, y,
                        center.f_82481_ + out.f_82481_ * dist);
                // 绕中心盘旋，并上下浮动
                double a = r.swirl() * Math.max(0, t - 4.0);
                Vec3 d = center.m_82546_(ball);
                double cs = Math.cos(a), sn = Math.sin(a);
                // Rotates the offset from the cocoon center about the vertical axis by a, and adds
                // a bob of up to 0.16 whose amplitude ramps in over the first 20 ticks.
                center = ball.m_82520_(d.f_82479_ * cs - d.f_82481_ * sn,
                        d.f_82480_ + 0.16 * Math.sin(t * 0.06 + r.bob()) * Math.min(1, t / 20.0),
                        d.f_82479_ * sn + d.f_82481_ * cs);
                // Only chips can have floats false, about 20% of them.
                if (!r.floats()) {
                    // 不悬浮的碎屑直接下坠并淡出
                    center = center.m_82520_(0, -0.004 * t * t, 0);
                    // Full size until t = 30, then shrinking smoothly to nothing at t = 50 while
                    // the drop grows as 0.004·t².
                    life = 1f - smooth((t - 30f) / 20f);
                } else {
                    // Floating rocks hold until the shared FALL tick plus their own fall delay,
                    // then drop 0.008·ft² and shrink over 22 ticks; at ft = 11 they have dropped
                    // about 0.97 and life is 0.5.
                    float ft = localTick - FALL - r.fall();
                    if (ft > 0f) {
                        center = center.m_82520_(0, -0.008 * ft * ft, 0);
                        life = 1f - smooth(ft / 22f);
                    }
                    // life is passed to cube as a size scale, not an alpha, so loose large
                    // floating rocks are drawn at 85% size.
                    if (!r.chip()) life *= 0.85f;
                }
                // 不低于地面
                double rest = origin.f_82480_ + 0.30 * r.size() * life;
                if (center.f_82480_ < rest) center = new Vec3(center.f_82479_, rest, center.f_82481_);
                // 避开看向胸口和脸的视线
                center = clear(center, sight, chest, r.size() * life);
                center = clear(center, sight, chest.m_82520_(0, FACE_ABOVE_CHEST, 0), r.size() * life);
                // 离镜头近时缩小
                double dEye = center.m_82554_(sight);
                life *= (float) (0.45 + 0.55 * smooth((float) ((dEye - LENS_CLEAR - r.size()) / 1.5)));
                // Spin is in degrees and stops growing after 140 ticks of motion; spin 3 ends at
                // 420 degrees.
                theta = r.spin() * Math.min(t, 140f);
            }
            // Rocks scaled below 0.02 are skipped rather than drawn as specks.
            if (life < 0.02f) continue;
            cube(buf, mat, nrm, r, center, theta, life, light);
        }
    }

    /**
     * 把岩石推离从镜头到目标的视线，再推离镜头本身。
     */
    static Vec3 clear(Vec3 at, Vec3 sight, Vec3 ball, double size) {
        // need is the minimum camera distance, grown by the rock's size.
        double need = LENS_CLEAR + size;
        Vec3 dir = ball.m_82546_(sight);
        double seg = dir.m_82553_();
        if (seg > 1e-4) {
            Vec3 unit = dir.m_82490_(1.0 / seg);
            double u = at.m_82546_(sight).m_82526_(unit);
            // u is the projection onto the camera-to-target line; only the stretch in front of the
            // camera that ends 0.6 short of the target is guarded, so rocks beside or behind the
            // target are left alone.
            if (u > 0 && u < seg - 0.6) {
                Vec3 on = sight.m_82549_(unit.m_82490_(u));
                Vec3 off = at.m_82546_(on);
                double od = off.m_82553_();
                // Too close to the line, the rock is moved to exactly SIGHT_CLEAR + size from its
                // foot point, along the perpendicular, or along the cross product with up if it
                // sits on the line.
                if (od < SIGHT_CLEAR + size)
                    at = on.m_82549_((od > 1e-4 ? off.m_82490_(1.0 / od)
                            : unit.m_82537_(new Vec3(0, 1, 0)).m_82541_()).m_82490_(SIGHT_CLEAR + size));
            }
        }
        Vec3 sv = at.m_82546_(sight);
        double d = sv.m_82553_();
        // This camera check runs after the line push, so the result is at least need from the
        // camera; a rock sitting at the camera goes straight up.
        if (d < need) at = sight.m_82549_((d > 1e-4 ? sv.m_82490_(1 / d) : new Vec3(0, 1, 0)).m_82490_(need));
        return at;
    }

    /**
     * Corners are scaled by scale, rotated by theta degrees about the rock's axis, then offset to
     * c.
     */
    private static void cube(VertexConsumer buf, Matrix4f mat, Matrix3f nrm,
                             Rock r, Vec3 c, float theta, float scale, int light) {
        // 岩石绕自己的轴自转
        Matrix4f tw = new Matrix4f().rotation((float) Math.toRadians(theta),
                (float) r.axis().f_82479_, (float) r.axis().f_82480_, (float) r.axis().f_82481_);
        Vector3f[] v = new Vector3f[8];
        float[] baseCorners = r.corners();
        // corners stores the eight points flat as x, y, z triples, so corner k starts at index 3k.
        for (int k = 0; k < 8; k++) {
            Vector3f p = new Vector3f(
                    baseCorners[k * 3] * scale,
                    baseCorners[k * 3 + 1] * scale,
                    baseCorners[k * 3 + 2] * scale);
            tw.transformPosition(p);
            p.add((float) c.f_82479_, (float) c.f_82480_, (float) c.f_82481_);
            v[k] = p;
        }
        for (int[] f : FACES) {
            Vector3f e1 = new Vector3f(v[f[1]]).sub(v[f[0]]);
            Vector3f e2 = new Vector3f(v[f[3]]).sub(v[f[0]]);
            Vector3f n = e1.cross(e2);
            // Faces whose edge cross product has near-zero length are skipped.
            if (n.lengthSquared() < 1e-12f) continue;
            n.normalize();
            // 法线朝外：与面中心到块中心的方向一致
            Vector3f faceC = new Vector3f(v[f[0]]).add(v[f[1]]).add(v[f[2]]).add(v[f[3]]).mul(0.25f);
            Vector3f outn = new Vector3f(faceC).sub((float) c.f_82479_, (float) c.f_82480_, (float) c.f_82481_);
            if (n.dot(outn) < 0f) n.negate();
            float shade = 1.0f;
            // Every face maps the same square of the texture, 0.5 wide for large rocks and 0.12
            // for chips, so u and v stay below 1.
            float u0 = r.u0(), v0 = r.v0(), sz = r.chip() ? 0.12f : 0.5f;
            float[] us = {u0, u0 + sz, u0 + sz, u0};
            float[] vs = {v0, v0, v0 + sz, v0 + sz};
            for (int k = 0; k < 4; k++) {
                Vector3f p = v[f[k]];
                buf.m_252986_(mat, p.x, p.y, p.z)
                        .m_85950_(shade, shade, shade, 1.0f)
                        .m_7421_(us[k], vs[k])
                        .m_86008_(OverlayTexture.f_118083_)
                        .m_85969_(light)
                        .m_252939_(nrm, n.x, n.y, n.z)
                        .m_5752_();
            }
        }
    }

    /**
     * Corner index bits 1, 2 and 4 select the high side in x, y and z (see corners); each row
     * lists a face's four corners around its edge, so {0,1,3,2} is the low-z face.
     */
    private static final int[][] FACES = {
            {0, 1, 3, 2}, {4, 6, 7, 5}, {0, 4, 5, 1},
            {2, 3, 7, 6}, {0, 2, 6, 4}, {1, 5, 7, 3}
    };

    // ── 建盘 ──────────────────────────────────────────────────────────────────

    private static List<Rock> rocks() {
        // A fixed seed and a fixed call order mean that adding or removing any rng call here
        // reshuffles every later rock.
        Random rng = new Random(376337L);
        List<Rock> list = new ArrayList<>();
        // 大块：每个锚点一块
        for (Object[] a : ANCHORS) {
            // Size is the base edge scaled by 0.9 to 1.1, then by 0.7 on the head or 0.85
            // elsewhere; 0.46 with contraction 1.0 gives about 0.39.
            float contraction = 0.9f + rng.nextFloat() * 0.2f;
            float size = ((float) a[4]) * contraction * ("head".equals(a[0]) ? 0.7f : 0.85f);
            Vec3 axis = new Vec3(rng.nextGaussian(), rng.nextGaussian(), rng.nextGaussian()).m_82541_();
            float spin = (float) ((rng.nextBoolean() ? 1 : -1) * (1.5 + rng.nextDouble() * 4.0));
            double reach = 1.6 + rng.nextDouble() * 2.2;
            double swirl = (rng.nextBoolean() ? 1 : -1) * (0.006 + rng.nextDouble() * 0.010);
            // hang lies between 0.35 and 3.75 above the feet; the 0.85 power nudges values
            // slightly upward.
            double hang = 0.35 + Math.pow(rng.nextDouble(), 0.85) * 3.4;
            list.add(new Rock((String) a[0], (float) a[1], (float) a[2], (float) a[3], size,
                    corners(rng, size), axis, spin, rng.nextInt(5), reach, swirl,
                    rng.nextDouble() * Math.PI * 2, rng.nextInt(18), rng.nextFloat() * 0.5f,
                    rng.nextFloat() * 0.5f, false, hang, true));
        }
        // 碎屑：随机挂在某个锚点附近
        for (int i = 0; i < CHIPS; i++) {
            // A chip reuses a random anchor's part and z, with x and y jittered by up to ±1.5 in
            // that part's local units.
            Object[] a = ANCHORS[rng.nextInt(ANCHORS.length)];
            float r2 = rng.nextFloat();
            // 偏向小块
            float chipSize = 0.06f + r2 * r2 * 0.16f;
            Vec3 axis = new Vec3(rng.nextGaussian(), rng.nextGaussian(), rng.nextGaussian()).m_82541_();
            float spin = (float) ((rng.nextBoolean() ? 1 : -1) * (6.0 + rng.nextDouble() * 10.0));
            double reach = 1.9 + rng.nextDouble() * 4.2;
            double swirl = (rng.nextBoolean() ? 1 : -1) * (0.008 + rng.nextDouble() * 0.014);
            double hang = 0.15 + rng.nextDouble() * 4.6;
            // About 80% of chips float; the rest drop early in draw.
            boolean floats = rng.nextFloat() < 0.8f;
            list.add(new Rock((String) a[0],
                    (float) a[1] + (rng.nextFloat() - 0.5f) * 3f,
                    (float) a[2] + (rng.nextFloat() - 0.5f) * 3f,
                    (float) a[3], chipSize, corners(rng, chipSize), axis, spin,
                    rng.nextInt(4), reach, swirl,
                    rng.nextDouble() * Math.PI * 2, rng.nextInt(24),
                    rng.nextFloat() * 0.5f, rng.nextFloat() * 0.5f, true, hang, floats));
        }
        return list;
    }

    /** 随机扰动的单位方块顶点，按 size 缩放并随机旋转一次。 */
    private static float[] corners(Random rng, float size) {
        // One random rotation per rock is baked into the corners, so draw only adds the spin.
        Matrix4f base = new Matrix4f().rotationXYZ(
                (float) (rng.nextDouble() * Math.PI * 2),
                (float) (rng.nextDouble() * Math.PI * 2),
                (float) (rng.nextDouble() * Math.PI * 2));
        float[] c = new float[24];
        for (int k = 0; k < 8; k++) {
            // Corner k takes ±0.5 per axis from bits 1, 2 and 4 of k, each jittered by up to ±0.2,
            // so edges vary from about 0.6 to 1.4 times size.
            Vector3f p = new Vector3f(
                    ((k & 1) == 0 ? -0.5f : 0.5f) + (float) (rng.nextDouble() - 0.5) * 0.4f,
                    ((k & 2) == 0 ? -0.5f : 0.5f) + (float) (rng.nextDouble() - 0.5) * 0.4f,
                    ((k & 4) == 0 ? -0.5f : 0.5f) + (float) (rng.nextDouble() - 0.5) * 0.4f);
            p.mul(size);
            base.transformPosition(p);
            c[k * 3] = p.x;
            c[k * 3 + 1] = p.y;
            c[k * 3 + 2] = p.z;
        }
        return c;
    }

    private static float smooth(float x) {
        x = Mth.m_14036_(x, 0.0f, 1.0f);
        // Smoothstep: x is clamped to [0, 1] and mapped to 3x² − 2x³, so 0.5 stays 0.5 and the
        // slope is zero at both ends.
        return x * x * (3 - 2 * x);
    }
}
