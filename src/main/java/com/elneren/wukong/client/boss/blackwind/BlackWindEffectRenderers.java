/*
 * Draws the boss's four effect entities as procedural geometry that is rebuilt every frame in the
 * entity's local space. Each render call takes the tick age plus the partial tick and derives an
 * overall alpha from fade ramps or from stage timers on the entity. It then queues shapes on a
 * fresh WindArt, sends smoke puffs to the WindArt.PUFF buffer, and finishes with flush on the
 * current pose matrix. Per-entity variation comes from WindArt.hash seeded with the entity id. The
 * shared base supplies the boss texture, drops the shadow and relaxes culling, while the
 * afterimage poses its own copy of the boss model.
 */
package com.elneren.wukong.client.boss.blackwind;

import com.elneren.wukong.boss.blackwind.BlackWindAfterimageEntity;
import com.elneren.wukong.boss.blackwind.BlackWindBladeEntity;
import com.elneren.wukong.boss.blackwind.BlackWindBreathEntity;
import com.elneren.wukong.boss.blackwind.BlackWindVortexEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.animation.KeyframeAnimations;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * 四个效果实体的渲染器：幻刃 / 灾厄涡流 / 墨炎吐息 / 分身(残象)。
 * <p>
 * 由 WindArt 拼出的程序化墨色薄片、风痕与光晕，配合 PUFF 烟团组成。
 */
final class BlackWindEffectRenderers {

    /** 效果实体的共用基类：本体纹理、放宽的视锥剔除、不挂影子。 */
    private abstract static class Base<T extends Entity> extends EntityRenderer<T> {
        Base(EntityRendererProvider.Context context) {
            super(context);
            this.f_114477_ = 0.0F; // 不要影子
        }

        @Override
        public ResourceLocation m_5478_(T e) {
            return BlackWindRenderer.TEXTURE;
        }

        @Override
        public boolean m_5523_(T e, Frustum frustum, double x, double y, double z) {
            // The frustum test uses a box derived from the entity's with an 8.0 margin, and a
            // second check against 64.0 accepts nearby entities. Effects that draw far beyond the
            // entity's own small box therefore stay visible.
            AABB box = e.m_20191_().m_82400_(8.0);
            return frustum.m_113029_(box) || e.m_20275_(x, y, z) < 64.0;
        }
    }

    /** 幻刃：两层墨色刀身 + 弯月刃面与亮边 + 风痕 + 光晕 + 墨尘，入场淡入、收势淡出。 */
    static final class Blade extends Base<BlackWindBladeEntity> {

        Blade(EntityRendererProvider.Context context) {
            super(context);
        }

        @Override
        public void m_7392_(BlackWindBladeEntity entity, float entityYaw, float partialTick, PoseStack poseStack,
                MultiBufferSource buffer, int packedLight) {
            float age = entity.f_19797_ + partialTick;
            float life = entity.life();
            // Example: with a life of 20, at age 1 swing is 0.5 and at age 18 fade is 0.4. From
            // age 2 to 15 both are 1, and alpha a is their product.
            float swing = Mth.m_14036_(age / 2f, 0f, 1f);      // 入场淡入
            float fade = Mth.m_14036_((life - age) / 5f, 0f, 1f); // 收势淡出
            float a = swing * fade;
            // Below 1% alpha nothing is queued, which also covers ages past life, where fade
            // clamps to 0.
            if (a <= 0.01f) return;

            boolean orbiting = entity.mode() == BlackWindBladeEntity.ORBIT; // 环绕模式：刀身更小
            // Yaw is interpolated by partialTick between two stored rotations, so the blade turns
            // smoothly between ticks.
            float yaw = Mth.m_14189_(partialTick, entity.f_19859_, entity.m_146908_());
            Vec3 face = Vec3.m_82498_(0, yaw);
            // tip is a horizontal vector at right angles to face: tip spans the blade's width and
            // face its depth.
            Vec3 tip = new Vec3(-face.f_82481_, 0, face.f_82479_);
            double bladeLen = orbiting ? 1.9 : 2.5;
            double range = orbiting ? 0.7 : 0.95;
            WindArt burst = new WindArt();

            // —— 两层墨色刀身：横向弯成弧，中间高两端低 ——
            int N = 10;
            for (int side = 0; side < 2; side++) {
                // 第二层往后错开一点
                double s = side * 0.35;
                for (int i = 0; i < N; i++) {
                    // u runs from -1 to 1 over 10 segments, and each quad spans u0 to u1 along
                    // tip.
                    double u0 = (double) i / N * 2 - 1, u1 = (double) (i + 1) / N * 2 - 1;
                    Vec3 base0 = tip.m_82490_(u0 * range).m_82546_(face.m_82490_(s + u0 * u0 * 0.55));
                    Vec3 base1 = tip.m_82490_(u1 * range).m_82546_(face.m_82490_(s + u1 * u1 * 0.55));
                    // Height falls off with u squared. With bladeLen 2.5 the middle reaches 2.5
                    // and the ends 2.5 × 0.15 = 0.375, while the base curves back along face by up
                    // to 0.55 at the ends.
                    double h0 = bladeLen * (1 - u0 * u0 * 0.85), h1 = bladeLen * (1 - u1 * u1 * 0.85);
                    // The back layer uses 0.5 alpha instead of 0.85. Both layers drop to 15% of
                    // that alpha at the top vertices and use a lighter colour there than at the
                    // base.
                    float bodyA = a * (side == 0 ? 0.85f : 0.5f);
                    burst.coreQuad(base0.m_82520_(0, 0.05, 0), base1.m_82520_(0, 0.05, 0),
                            base1.m_82520_(0, h1, 0), base0.m_82520_(0, h0, 0),
                            0x121216, 0x121216, 0x2A2A32, 0x2A2A32, bodyA, bodyA, bodyA * 0.15f, bodyA * 0.15f);
                }
            }

            // —— 弯月刃面 + 亮边 ——
            for (int i = 0; i < N; i++) {
                // Angles sweep from -70° to 70° in 14° steps, laying the crescent on a circle of
                // radius 0.55 × bladeLen centred at half the blade height.
                double u0 = Math.toRadians(-70 + 140 * (double) i / N);
                double u1 = Math.toRadians(-70 + 140 * (double) (i + 1) / N);
                double r = bladeLen * 0.55, w = 0.42;
                // Crescent depth is 0.42 × cos(1.25u): 0.42 at the middle and about 0.04 at ±70°,
                // so the crescent tapers to points.
                double bend0 = w * Math.cos(u0 * 1.25), bend1 = w * Math.cos(u1 * 1.25);
                Vec3 out0 = face.m_82490_(Math.cos(u0) * r * 0.6 - r * 0.25)
                        .m_82520_(0, bladeLen * 0.5 + Math.sin(u0) * r, 0);
                Vec3 out1 = face.m_82490_(Math.cos(u1) * r * 0.6 - r * 0.25)
                        .m_82520_(0, bladeLen * 0.5 + Math.sin(u1) * r, 0);
                Vec3 in0 = out0.m_82546_(face.m_82490_(bend0));
                Vec3 in1 = out1.m_82546_(face.m_82490_(bend1));
                burst.coreQuad(out0, out1, in1, in0, 0x121216, 0x121216, 0x2A2A32, 0x2A2A32,
                        a * 0.85f, a * 0.85f, a * 0.2f, a * 0.2f);
                // A pale strip 0.07 deep along the outer curve forms the bright rim.
                burst.coreQuad(out0, out1, out1.m_82546_(face.m_82490_(0.07)), out0.m_82546_(face.m_82490_(0.07)),
                        0xE8EEF4, 0xE8EEF4, 0xE8EEF4, 0xE8EEF4,
                        a * 0.8f, a * 0.8f, a * 0.3f, a * 0.3f);
            }

            // —— 刀身上的亮色风痕 ——
            for (int j = 0; j < 4; j++) {
                // Streaks sit at 20%, 38%, 56% and 74% of the blade length.
                double ht = bladeLen * (0.2 + 0.18 * j);
                // The seed adds the whole-tick age, so each streak jumps to a new spot once per
                // tick instead of sliding smoothly.
                double ts = (WindArt.hash(entity.m_19879_(), j + (int) age) - 0.5) * range * 1.4;
                Vec3 sp = tip.m_82490_(ts).m_82546_(face.m_82490_(ts * ts * 0.55 - 0.05))
                        .m_82520_(0, ht, 0);
                // Even and odd streaks slant in opposite directions along tip.
                Vec3 sp2 = sp.m_82549_(tip.m_82490_(0.5 * ((j % 2 == 0) ? 1 : -1)))
                        .m_82546_(face.m_82490_(0.1)).m_82520_(0, 0.25, 0);
                burst.streak(sp, sp2, 0.06, 0xE8EEF4, a * 0.8f, 0, true);
            }
            burst.halo(new Vec3(0, bladeLen * 0.45, 0), bladeLen * 0.5, 0x6E8AB0, 0.12f * a);

            // —— 出场墨尘 ——
            VertexConsumer puff = buffer.m_6299_(WindArt.PUFF);
            for (int i = 0; i < 4; i++) {
                // This seed uses only the id and the index, so the dust puffs keep fixed spots for
                // the entity's whole life. Each one sits 0.35 further back and 0.4 higher than the
                // one before.
                double ts = (WindArt.hash(entity.m_19879_(), i) - 0.5) * 1.6;
                Vec3 p = tip.m_82490_(ts * range).m_82546_(face.m_82490_(0.5 + i * 0.35))
                        .m_82520_(0, 0.4 + i * 0.4, 0);
                burst.puff(poseStack, puff, p, 1f + 0.2f * i, age * 0.3f + i, 0.6f * a, packedLight);
            }

            // Called last, after every shape has been queued, with the current pose matrix.
            burst.flush(buffer, poseStack.m_85850_().m_252922_());
        }
    }

    /** 灾厄涡流：按阶段画蓄势烟柱、旋风墙、扩散消散。 */
    static final class Vortex extends Base<BlackWindVortexEntity> {

        Vortex(EntityRendererProvider.Context context) {
            super(context);
        }

        @Override
        public void m_7392_(BlackWindVortexEntity entity, float entityYaw, float partialTick, PoseStack poseStack,
                MultiBufferSource buffer, int packedLight) {
            float age = entity.f_19797_ + partialTick;
            // a is the time within the current stage as reported by the entity, and each branch
            // below ramps its own alpha from it.
            float a = entity.stageAge(partialTick);
            WindArt burst = new WindArt();
            VertexConsumer puff = buffer.m_6299_(WindArt.PUFF);

            switch (entity.stage()) {
                case 0 -> {
                    // 蓄势：地面墨环 + 逐渐升高的旋转烟柱
                    float grow = BlackWindRenderer.smooth(a / 14f);
                    double top = 1.0 + 8.0 * grow;
                    float show = Math.min(1f, a / 3f);
                    burst.groundRing(Vec3.f_82478_, 0.6, 3.0, 0x121216,
                            0.75f * Math.min(1f, a / 4f), age * 0.35);
                    // 烟柱自下而上逐层变宽，各层错相公转
                    int levels = 11;
                    for (int lv = 0; lv < levels; lv++) {
                        double t = (lv + 0.5) / levels;
                        double y = t * top;
                        // Width grows with t^1.4. At full grow the top level (t ≈ 0.955) gets 0.55
                        // + 0.937 × 2.6 ≈ 2.99, while grow 0 scales that flare down to 40%.
                        double wr = 0.55 + Math.pow(t, 1.4) * 2.6 * (0.4 + 0.6 * grow);
                        // The puff count per level rises from 3 at the bottom to 8 at level 10.
                        int n = 3 + lv / 2;
                        // Higher levels spin slower, from a factor of 0.9 at the base to about
                        // 0.47 at the top. Each level is also phase-shifted by 0.7 rad so the
                        // puffs do not stack.
                        double spin = age * (0.9 - t * 0.45) + lv * 0.7;
                        for (int i = 0; i < n; i++) {
                            double th = spin + i * 6.2831855F / n;
                            Vec3 p = new Vec3(Math.cos(th) * wr, y, Math.sin(th) * wr);
                            burst.puff(poseStack, puff, p, (float) (0.9 + wr * 0.55), (float) th, 0.8f * show, packedLight);
                        }
                    }
                    // 烟柱外侧的旋转风痕
                    for (int i = 0; i < 12; i++) {
                        double t = (i + 0.5) / 12;
                        double y = t * top;
                        double wr = 0.6 + Math.pow(t, 1.4) * 2.7 * (0.4 + 0.6 * grow);
                        double th = age * 1.1 + i * 1.9;
                        Vec3 p1 = new Vec3(Math.cos(th) * wr, y, Math.sin(th) * wr);
                        Vec3 p2 = new Vec3(Math.cos(th + 0.9) * wr, y + 0.25, Math.sin(th + 0.9) * wr);
                        burst.streak(p1, p2, 0.07, 0xE8EEF4, 0f, 0.65f * grow, true);
                    }
                    burst.halo(new Vec3(0, 0.6, 0), 2.4, 0x5A7AA8, 0.18f * grow);
                }
                case 1 -> {
                    // 旋风墙：边缘墨环 + 内部淡影 + 沿半径绕圈的烟团
                    float radius = entity.radius();
                    float show = Math.min(1f, a / 5f);
                    // The outer ring spans radius − 1.2 to radius + 0.6. The faint inner disc
                    // reaches radius − 1.0 and turns the opposite way because its rotation uses
                    // −age.
                    burst.groundRing(Vec3.f_82478_, radius - 1.2, radius + 0.6, 0x121216, 0.65f * show, age * 0.3);
                    burst.groundRing(Vec3.f_82478_, 0, radius - 1.0, 0x2A2A32, 0.18f * show, -age * 0.2);
                    int puffN = 26;
                    for (int i = 0; i < puffN; i++) {
                        double th = age * 0.22 + i * 6.2831855F / puffN;
                        // Puff distance wobbles by ±0.4 around radius − 0.3.
                        double wr = radius - 0.3 + 0.4 * Math.sin(i * 1.7 + age * 0.2);
                        // (i × 7) mod 5 cycles 0, 2, 4, 1, 3, which scatters the puffs over five
                        // heights from 0.5 to 0.98.
                        double y = 0.5 + ((i * 7) % 5) * 0.6 / 5;
                        Vec3 p = new Vec3(Math.cos(th) * wr, y, Math.sin(th) * wr);
                        burst.puff(poseStack, puff, p, 1.3f, (float) th, 0.85f * show, packedLight);
                    }
                    // 贴墙旋转的风痕
                    for (int i = 0; i < 8; i++) {
                        double th = age * 0.35 + i * 6.2831855F / 8.0;
                        double y = 0.4 + 0.15 * (i % 3);
                        Vec3 p1 = new Vec3(Math.cos(th) * radius, y, Math.sin(th) * radius);
                        Vec3 p2 = new Vec3(Math.cos(th + 0.5) * radius, y + 0.2, Math.sin(th + 0.5) * radius);
                        burst.streak(p1, p2, 0.08, 0xE8EEF4, 0f, 0.7f * show, true);
                    }
                }
                default -> {
                    // 瓦解：墙向外扩散并淡出，开头一闪光晕
                    float t = Mth.m_14036_(a / 16f, 0f, 1f);
                    // sqrt makes the expansion fast at first. At t = 0.25 the wall has already
                    // moved out 2.25, which is half of the full 4.5.
                    double radius = entity.radius() + 4.5 * Math.sqrt(t);
                    float fade = 1f - t;
                    burst.groundRing(Vec3.f_82478_, radius - 1.5, radius + 0.4, 0x121216, 0.7f * fade, age * 0.3);
                    for (int i = 0; i < 30; i++) {
                        double th = i * 6.2831855F / 30.0 + age * 0.05;
                        Vec3 p = new Vec3(Math.cos(th) * radius, 0.6 + ((i * 7) % 5) * 0.5 / 5 + t * 1.5, Math.sin(th) * radius);
                        burst.puff(poseStack, puff, p, (float) (1.4 + t), (float) th, 0.85f * fade, packedLight);
                    }
                    // The flash shows only during the first 4 units of a, falling linearly from
                    // 0.5 alpha to 0.
                    if (a < 4f) burst.halo(new Vec3(0, 1.2, 0), 4.0, 0xCFE4FF, 0.5f * (1f - a / 4f));
                }
            }
            burst.flush(buffer, poseStack.m_85850_().m_252922_());
        }
    }

    /** 墨炎吐息：沿朝向铺开、向前逐渐变宽并下坠的火舌群。 */
    static final class Breath extends Base<BlackWindBreathEntity> {

        Breath(EntityRendererProvider.Context context) {
            super(context);
        }

        @Override
        public void m_7392_(BlackWindBreathEntity entity, float entityYaw, float partialTick, PoseStack poseStack,
                MultiBufferSource buffer, int packedLight) {
            float age = entity.f_19797_ + partialTick;
            float s = entity.strength(age);
            double reach = entity.reach(age);
            // Nothing is drawn while strength is at most 0.01 or reach is under 0.2.
            if (s <= 0.01f || reach < 0.2) return;

            int seed = entity.m_19879_();
            Vec3 face = Vec3.m_82498_(0, entity.yawAt(age));
            // side is the horizontal perpendicular of face and carries the sideways spread of the
            // tongues.
            Vec3 side = new Vec3(-face.f_82481_, 0, face.f_82479_);
            // 射程远端的最大下压量
            double drop = 2.3;
            WindArt breath = new WindArt();

            // 火舌沿射程分段，越远越宽、条数越多
            int steps = 18;
            for (int i = 0; i < steps; i++) {
                double t = (i + 1.0) / steps;
                double d = t * reach;
                // 下坠：按 (1.6t)^0.8 增长，封顶为 drop
                double fall = drop * Math.min(1.0, Math.pow(t * 1.6, 0.8));
                double spread = 0.2 + d * 0.42;
                // With a reach of 6, the last step (d = 6) gets 1 + 8 = 9 tongues spread over
                // ±2.72.
                int tongues = 1 + (int) (d / 0.75);
                for (int j = 0; j < tongues; j++) {
                    // The seed adds twice the age as an integer, so tongue offsets reshuffle every
                    // half tick. The index i × 7 + j keeps the tongues within one step apart from
                    // each other.
                    double ts = (WindArt.hash(seed + (int) (age * 2), i * 7 + j) * 2 - 1) * spread;
                    Vec3 p = face.m_82490_(d).m_82549_(side.m_82490_(ts)).m_82492_(0, fall + 0.25, 0);
                    // A tongue at the edge of the spread gets about 0.6 of the height of a centred
                    // one.
                    double h = (0.4 + d * 0.2) * (1 - Math.abs(ts) / (spread + 0.01) * 0.4);
                    breath.flame(p, h, 0.38 + d * 0.14, age,
                            i * 1.3f + j, s * 0.95f);
                }
            }
            // 喷口光晕
            breath.halo(Vec3.f_82478_, 0.4, 0xFFB040, 0.45f * s);
            breath.flush(buffer, poseStack.m_85850_().m_252922_());
        }
    }

    /** 分身：用本体模型摆出 clip 0 首帧姿态的半透明墨影，周身墨烟随淡出而散开。 */
    static final class Afterimage extends Base<BlackWindAfterimageEntity> {

        private final BlackWindModel model; // 独立实例，姿态不影响本体
        /**
         * One scratch vector is shared by every Afterimage renderer and reused for each keyframe
         * sample.
         */
        private static final Vector3f CACHE = new Vector3f();

        Afterimage(EntityRendererProvider.Context context) {
            super(context);
            this.model = new BlackWindModel(context.m_174023_(BlackWindModel.LAYER));
        }

        @Override
        public void m_7392_(BlackWindAfterimageEntity entity, float entityYaw, float partialTick, PoseStack poseStack,
                MultiBufferSource buffer, int packedLight) {
            float age = entity.f_19797_ + partialTick;
            // The lifetime is fixed here at 26 ticks rather than read from the entity, so fade
            // reaches 0 at age 26.
            float life = 26.0f;
            float fade = Mth.m_14036_(1f - age / life, 0f, 1f);
            if (fade <= 0.01f) return;

            // 把所有 bone 归零，再套用 clip 0 的首帧姿态
            model.m_142109_().m_171331_().forEach(ModelPart::m_233569_);
            // Samples clip 0 at time 0 with a scale of 1. Without the reset just above, bone
            // values left from the previous render would carry over.
            KeyframeAnimations.m_232319_(model, BlackWindClips.clip(0), 0L, 1f, CACHE);
            model.handGourd.f_104207_ = false;
            model.gourd.f_104207_ = true;
            // Model fade stays at 1. Transparency comes instead from the alpha in the colour
            // passed to the draw call below.
            model.fade = 1.0f;

            // 与本体相同的模型坐标变换（180-yaw、1.45 缩放、下移）
            poseStack.m_85836_();
            poseStack.m_252781_(Axis.f_252436_.m_252977_(180f - entity.m_146908_()));
            // The negative x and y scale mirrors the model on those axes while enlarging it by
            // 1.45.
            poseStack.m_85841_(-1.45f, -1.45f, 1.45f);
            poseStack.m_252880_(0f, -1.501f, 0f);
            // 灰蓝色半透明墨影
            model.m_7695_(poseStack, buffer.m_6299_(RenderType.m_110473_(BlackWindRenderer.TEXTURE)),
                    packedLight, OverlayTexture.f_118083_,
                    0.32f, 0.34f, 0.42f, 0.7f * fade);
            // Popping restores the entity-space pose, so the smoke below is placed relative to the
            // entity rather than the mirrored model.
            poseStack.m_85849_();

            // —— 身侧墨烟：淡出越多，飘得越远越高 ——
            WindArt ash = new WindArt();
            VertexConsumer puff = buffer.m_6299_(WindArt.PUFF);
            float t = 1f - fade; // 0 刚出现 → 1 消散
            for (int i = 0; i < 12; i++) {
                // A step of 2.399 rad between puffs spreads the 12 around the body without lining
                // them up, and the whole ring drifts slowly with age.
                double ang = i * 2.399 + age * 0.2;
                double r = 0.4 + 0.6 * WindArt.hash(entity.m_19879_(), i) + t * 1.2;
                double y = 0.3 + 2.6 * WindArt.hash(entity.m_19879_(), i + 20) + t * 1.5;
                // Example: at t = 0 the alpha is 0.15. At t = 1/3, where fade is 2/3, it is 0.5 +
                // 0.1 = 0.6, and at t = 1 it is 0.
                ash.puff(poseStack, puff, new Vec3(Math.cos(ang) * r, y, Math.sin(ang) * r),
                        1f + t, (float) ang,
                        0.75f * Math.min(1f, t * 3f) * fade + 0.15f * fade, packedLight);
            }
            ash.flush(buffer, poseStack.m_85850_().m_252922_());
        }
    }

    private BlackWindEffectRenderers() {
    }
}
