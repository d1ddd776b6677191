/*
 * Renders the spell-effect entity by choosing one of three routines from kind(), using the shared
 * geometry primitives in coordinates relative to the effect entity. age includes the partial tick,
 * and every routine fades or grows by comparing it against the effect's life. The frost routine
 * aims from the owner's interpolated head direction and draws nothing without an owner. A per-tick
 * seeded random drives the jitter, bolts and sparks.
 */
package com.elneren.wukong.client.boss.kangjinloong;

import com.elneren.wukong.boss.kangjinloong.KangJinLoongEffect;
import com.elneren.wukong.boss.kangjinloong.KangJinLoongEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * 亢金龙法术特效渲染器：落雷标记 / 寒霜息 / 旋风。纯代码几何，不需要贴图。
 *
 * <ul>
 *   <li><b>落雷标记</b>（kind 0）：地面深蓝圆盘与锁定环，随蓄力增亮并放出电弧，
 *       到时后白光一闪淡出。</li>
 *   <li><b>寒霜息</b>（kind 1）：从龙口沿视线推进的分段环带冰霜气流 + 冰芒。</li>
 *   <li><b>旋风</b>（kind 2）：多条抬升盘旋的风带 + 地面光圈。</li>
 * </ul>
 */
public class KangJinLoongEffectRenderer extends EntityRenderer<KangJinLoongEffect> {

    public KangJinLoongEffectRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public void m_7392_(KangJinLoongEffect effect, float yaw, float partialTick,
            PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        float age = effect.f_19797_ + partialTick;
        // The seed is id×13 + tickCount×5, for example id 10 at tick 20 gives 230. Random shapes
        // therefore stay fixed across the frames of one tick and change each tick.
        RandomSource random = RandomSource.m_216335_(effect.m_19879_() * 13L + effect.f_19797_ * 5L);
        switch (effect.kind()) {
            case 0 -> mark(effect, age, poseStack, buffers, random);
            case 1 -> frost(effect, age, partialTick, poseStack, buffers, random);
            case 2 -> whirl(effect, age, poseStack, buffers);
            // Unknown kinds draw nothing of their own.
            default -> {
            }
        }
        super.m_7392_(effect, yaw, partialTick, poseStack, buffers, packedLight);
    }

    private void mark(KangJinLoongEffect effect, float age, PoseStack poseStack,
            MultiBufferSource buffers, RandomSource random) {
        float life = effect.life();
        float r = effect.radius();
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        Vec3 base = new Vec3(0, 0.06, 0);
        if (age < life) {
            // 蓄力阶段：先展开，再随剩余时间逐渐增亮
            float in = Mth.m_14036_(age / 4.0f, 0.0f, 1.0f);
            float wind = Mth.m_14036_(age / life, 0.0f, 1.0f);
            float charge = wind * wind;
            VertexConsumer noGlint = buffers.m_6299_(RenderType.m_269166_());
            // 内区：深蓝圆盘
            KangJinLoongArt.disc(matrix, noGlint, base, r * in, 0x2F6FE0, 0.25f + 0.35f * charge, 0.08f + 0.3f * charge);
            // 锁定环（深蓝粗环）
            KangJinLoongArt.ring(matrix, noGlint, random, base.m_82520_(0, 0.01, 0), r * in, 0.16f,
                    0x2F6FE0, 0.55f + 0.3f * charge, 0.0);
            VertexConsumer glint = buffers.m_6299_(RenderType.m_110502_());
            // 核心白光：随蓄力膨胀
            KangJinLoongArt.disc(matrix, glint, base.m_82520_(0, 0.02, 0), r * in * (0.4f + 0.5f * charge),
                    KangJinLoongArt.WHITE, 0.25f + 0.6f * charge, 0.0f);
            // 高亮跳动环
            KangJinLoongArt.ring(matrix, glint, random, base.m_82520_(0, 0.03, 0),
                    r * in * (0.95f + 0.05f * Mth.m_14031_(age * 1.4f)), 0.08f, KangJinLoongArt.WHITE,
                    0.4f + 0.6f * charge, 0.06);
            // Arcs appear once charge passes 0.4, meaning age/life > ~0.632 (age > 12.6 for life
            // 20). Each frame adds two bolts from 0.2 above the center to random ground points at
            // 40–100% of the radius, with alpha equal to charge.
            if (charge > 0.4f) {
                for (int i = 0; i < 2; i++) {
                    double ang = random.m_188500_() * Math.PI * 2;
                    double rr = r * (0.4 + random.m_188500_() * 0.6);
                    KangJinLoongArt.drawBolt(matrix, glint, random,
                            base.m_82520_(0, 0.2, 0), base.m_82520_(Math.cos(ang) * rr, 0.05, Math.sin(ang) * rr),
                            0.035f, charge);
                }
            }
        } else {
            // 到时后：白光一闪并在 3 tick 内淡出
            float still = 1.0f - Mth.m_14036_((age - life) / 3.0f, 0.0f, 1.0f);
            VertexConsumer glint = buffers.m_6299_(RenderType.m_110502_());
            KangJinLoongArt.disc(matrix, glint, base, r * 1.1f, KangJinLoongArt.WHITE, 0.9f * still, 0.0f);
        }
    }

    private void frost(KangJinLoongEffect effect, float age, float partialTick,
            PoseStack poseStack, MultiBufferSource buffers, RandomSource random) {
        KangJinLoongEntity owner = effect.owner();
        // Without an owner there is no head direction to aim from.
        if (owner == null) {
            return;
        }
        float life = effect.life();
        // 淡入 0.15 秒、末尾淡出
        float opacity = Math.min(Mth.m_14036_(age / 3.0f, 0.0f, 1.0f),
                Mth.m_14036_((life - age) / 4.0f, 0.0f, 1.0f));
        if (opacity <= 0) {
            return;
        }
        // Head yaw and pitch are interpolated by partialTick between the owner's previous and
        // current values, so the stream turns smoothly between ticks.
        float yaw = Mth.m_14189_(partialTick, owner.f_20886_, owner.f_20885_);
        float pitch = Mth.m_14179_(partialTick, owner.f_19860_, owner.m_146909_());
        Vec3 look = Vec3.m_82498_(pitch, yaw);
        // Pitch minus 90° gives a direction perpendicular to look, used to drop the mouth point
        // below the look line.
        Vec3 headUp = Vec3.m_82498_(pitch - 90f, yaw);
        // 龙口的世界坐标（沿头部上方向下移 0.3）
        Vec3 mouthWorld = owner.m_20318_(partialTick).m_82520_(0, 1.0, 0)
                .m_82549_(look.m_82490_(2.2)).m_82549_(headUp.m_82490_(-0.3));
        // 转成实体局部系（实体渲染已把 poseStack 平移到实体位置）
        Vec3 origin = effect.m_20318_(partialTick);
        Vec3 local = mouthWorld.m_82546_(origin);
        // 按 age 逐段推进到全长（约 5 tick 推满）
        double reach = effect.radius() * Mth.m_14036_(age / 5.0f, 0.15f, 1.0f);
        // The cone radius grows by d×tan(spread) along the axis, so a spread of 20° widens it by
        // about 0.364 per unit of distance.
        double cone = Math.tan(Math.toRadians(effect.spread()));
        Vec3[] sides = KangJinLoongArt.sides(look);
        Matrix4f matrix = poseStack.m_85850_().m_252922_();

        // 长息：沿轴分段的环带气流，三层逐层放大、各自旋转，并带正弦起伏
        VertexConsumer flow = buffers.m_6299_(RenderType.m_269166_());
        int arcSegs = 14;
        int rings = 9;
        double rootRadius = 0.25;
        float[] layerAlpha = {0.55f, 0.36f, 0.22f};
        double[] layerScale = {0.7, 1.05, 1.4};
        // 3 layers × 9 rings × 14 arc pieces gives 378 quads per frame, each written two-sided.
        for (int layer = 0; layer < 3; layer++) {
            double spin = age * (0.25 + layer * 0.1) + layer;
            for (int s = 0; s < rings; s++) {
                double d0 = reach * s / rings;
                double d1 = reach * (s + 1) / rings;
                double r0 = rootRadius + d0 * cone * layerScale[layer];
                double r1 = rootRadius + d1 * cone * layerScale[layer];
                // Alpha fades linearly along the axis and reaches 0 at the far edge of the last
                // ring.
                float alpha0 = layerAlpha[layer] * opacity * (1.0f - (float) s / rings);
                float alpha1 = layerAlpha[layer] * opacity * (1.0f - (float) (s + 1) / rings);
                for (int a = 0; a < arcSegs; a++) {
                    double ang0 = spin + Math.PI * 2 * a / arcSegs;
                    double ang1 = spin + Math.PI * 2 * (a + 1) / arcSegs;
                    double wave0 = 1.0 + 0.18 * Math.sin(age * 0.7 + s * 1.3 + a);
                    // The far edge of ring s uses the same sine phase as the near edge of ring
                    // s+1, so neighbouring rings share radii and the tube shows no seams.
                    double wave1 = 1.0 + 0.18 * Math.sin(age * 0.7 + (s + 1) * 1.3 + a);
                    Vec3 o0 = local.m_82549_(look.m_82490_(d0));
                    Vec3 o1 = local.m_82549_(look.m_82490_(d1));
                    Vec3 p00 = o0.m_82549_(ring(sides, ang0, r0 * wave0));
                    Vec3 p01 = o0.m_82549_(ring(sides, ang1, r0 * wave0));
                    Vec3 p10 = o1.m_82549_(ring(sides, ang0, r1 * wave1));
                    Vec3 p11 = o1.m_82549_(ring(sides, ang1, r1 * wave1));
                    KangJinLoongArt.quad(matrix, flow, p00, p01, p11, p10,
                            KangJinLoongArt.FROST, alpha0, alpha1);
                }
            }
        }

        // 寒芒：从龙口射出的 3 道冰芒
        VertexConsumer spark = buffers.m_6299_(RenderType.m_110502_());
        for (int i = 0; i < 3; i++) {
            // Each tip lies 35–65% of the way along the reach, offset by a random vector scaled by
            // reach×cone×0.3, so the sparks stay roughly inside the cone.
            Vec3 tip = local.m_82549_(look.m_82490_(reach * (0.35 + random.m_188500_() * 0.3)))
                    .m_82549_(new Vec3(random.m_188583_(), random.m_188583_(), random.m_188583_())
                            .m_82490_(reach * cone * 0.3));
            KangJinLoongArt.beam(matrix, spark, local, tip, 0.5f, KangJinLoongArt.FROST, 0.25f * opacity);
        }
    }

    /**
     * 绕息轴的环上一点：sides[0]*cos + sides[1]*sin。
     */
    private static Vec3 ring(Vec3[] sides, double angle, double radius) {
        return sides[0].m_82490_(Math.cos(angle) * radius)
                .m_82549_(sides[1].m_82490_(Math.sin(angle) * radius));
    }

    private void whirl(KangJinLoongEffect effect, float age, PoseStack poseStack, MultiBufferSource buffers) {
        float life = effect.life();
        // 4-tick fade-in and 5-tick fade-out.
        float opacity = Math.min(Mth.m_14036_(age / 4.0f, 0.0f, 1.0f),
                Mth.m_14036_((life - age) / 5.0f, 0.0f, 1.0f));
        if (opacity <= 0) {
            return;
        }
        float r = effect.radius();
        // Starts at 20% height (1.5) and reaches 7.5 at age 6.
        double height = 7.5 * Mth.m_14036_(age / 6.0f, 0.2f, 1.0f); // 拔起到满高
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        VertexConsumer glint = buffers.m_6299_(RenderType.m_269166_()); // 气流不发辉

        // 四条抬升的螺旋风带，越往上越宽
        int arms = 4;
        int segs = 28;
        for (int arm = 0; arm < arms; arm++) {
            // The four arms are 90° apart and rotate at −0.55 rad per tick. Each arm sweeps 3π
            // (1.5 turns) from bottom to top while its radius grows from 35% to 100% of r.
            double armAng0 = Math.PI * 2 * arm / arms - age * 0.55;
            for (int s = 0; s < segs; s++) {
                double t0 = (double) s / segs;
                double t1 = (double) (s + 1) / segs;
                double a0 = armAng0 + t0 * Math.PI * 3;
                double a1 = armAng0 + t1 * Math.PI * 3;
                double r0 = r * (0.35 + 0.65 * t0);
                double r1 = r * (0.35 + 0.65 * t1);
                double y0 = height * t0;
                double y1 = height * t1;
                // Vertical ribbon height grows from 0.5 at the base to about 1.4 near the top.
                // Both ends of a piece use t0's value, so each piece is a parallelogram.
                double thick = 0.5 + t0 * 0.9;
                Vec3 p00 = new Vec3(Math.cos(a0) * r0, y0, Math.sin(a0) * r0);
                Vec3 p10 = new Vec3(Math.cos(a1) * r1, y1, Math.sin(a1) * r1);
                Vec3 n0 = new Vec3(0, thick, 0);
                Vec3 n1 = new Vec3(0, thick, 0);
                // Alpha falls from 0.32 at the base to about 0.13 at the top, scaled by opacity.
                float alpha = 0.32f * opacity * (float) (1.0 - t0 * 0.6);
                KangJinLoongArt.quad(matrix, glint, p00, p00.m_82549_(n0), p10.m_82549_(n1), p10,
                        0xF4FAFF, alpha);
            }
        }
        // 地面光圈
        VertexConsumer spark = buffers.m_6299_(RenderType.m_110502_());
        // The ground glow matches the whirl radius and fades to 0 at its rim.
        KangJinLoongArt.disc(matrix, spark, new Vec3(0, 0.08, 0), r, KangJinLoongArt.FROST, 0.35f * opacity, 0.0f);
    }

    @Override
    public boolean m_5523_(KangJinLoongEffect effect, Frustum frustum,
            double camX, double camY, double camZ) {
        // Always rendered, even when the entity's own bounds would be culled, because the breath
        // and whirl geometry extends beyond them.
        return true;
    }

    @Override
    public ResourceLocation m_5478_(KangJinLoongEffect effect) {
        // All geometry is vertex-coloured; this location is returned only because the method
        // requires one.
        return TextureAtlas.f_118259_;
    }
}
