/*
 * Draws the three boss effect entities entirely from ThunderArt geometry each frame. Every shape
 * is derived from the entity's age plus partialTick and the values it exposes, such as fuse, kind,
 * radius, reach and the red and strike ticks. Each renderer reseeds a RandomSource from the entity
 * id and tick count, so jitter stays fixed within a time slice and changes as ticks pass. A shared
 * base keeps the entities from being culled and supplies a camera-facing two-layer orb, used by
 * the spark afterglow and the field strike.
 */
package com.elneren.wukong.client.boss.wisevoice;

import com.elneren.wukong.boss.wisevoice.WiseVoiceField;
import com.elneren.wukong.boss.wisevoice.WiseVoiceSpark;
import com.elneren.wukong.boss.wisevoice.WiseVoiceWave;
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
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * 效果实体的渲染器——全部用几何拼成(辉光/贴地圆盘/闪电/光环),无贴图。
 */
public final class WiseVoiceEffectRenderers {
    private WiseVoiceEffectRenderers() {}

    /** 效果实体没模型,给个不剔除的基类 + 共用的球体辉光。 */
    private abstract static class Base<T extends Entity>
            extends EntityRenderer<T> {
        Base(EntityRendererProvider.Context ctx) {
            super(ctx);
        }

        /**
         * Returns true for every entity and frustum, so none of these model-less effects is
         * culled.
         */
        @Override
        public boolean m_5523_(T entity, Frustum frustum, double x, double y, double z) {
            return true;
        }

        @Override
        public ResourceLocation m_5478_(T entity) {
            return TextureAtlas.f_118259_;
        }

        /** 通用光球:按视线对准,双层(金晕+白芯)。 */
        void orb(PoseStack pose, VertexConsumer b, Vec3 center, float radius, float alpha) {
            // The pose is pushed before moving to center and turning to the dispatcher's view
            // orientation, then popped afterwards, so later shapes drawn with the caller's matrix
            // are unaffected. The gold halo is 1.9x the radius at 0.4 alpha, around a 0.7x white
            // core at 0.9 alpha.
            pose.m_85836_();
            pose.m_85837_(center.f_82479_, center.f_82480_, center.f_82481_);
            pose.m_252781_(this.f_114476_.m_253208_());
            Matrix4f m = pose.m_85850_().m_252922_();
            ThunderArt.glow(m, b, radius * 1.9F, ThunderArt.GOLD, 0.4F * alpha);
            ThunderArt.glow(m, b, radius * 0.7F, ThunderArt.CORE, 0.9F * alpha);
            pose.m_85849_();
        }
    }

    /* ---------------- 花火 Spark ---------------- */

    public static class SparkRenderer extends Base<WiseVoiceSpark> {
        public SparkRenderer(EntityRendererProvider.Context ctx) {
            super(ctx);
        }

        @Override
        public void m_7392_(WiseVoiceSpark spark, float yaw, float partialTick, PoseStack pose,
                            MultiBufferSource buf, int light) {
            // Age is fractional, so every animation below moves smoothly between ticks.
            float age = spark.f_19797_ + partialTick;
            float fuse = spark.fuse();
            float r = spark.radius();
            // (long)(partialTick * 2) is 0 in the first half of a tick and 1 in the second, so the
            // jitter holds for half a tick and then changes: id 5 at tick 10 seeds 85 + 30 = 115,
            // then 116.
            RandomSource rnd = RandomSource.m_216335_(spark.m_19879_() * 17L + spark.f_19797_ * 3L
                    + (long) (partialTick * 2));
            VertexConsumer b = buf.m_6299_(RenderType.m_110502_());
            Matrix4f m = pose.m_85850_().m_252922_();
            // Positive while the fuse burns, zero at detonation, and afterwards negative by the
            // number of ticks since detonation.
            float progress = fuse - age;

            // Kind 2 draws only the shockwave and returns, so it has no fuse phase and no
            // afterglow.
            if (spark.kind() == 2) {
                // 爆炸冲击波:三圈光滑冲击环,错开出发,快速外扩淡出
                for (int i = 0; i < 3; i++) {
                    // The three rings start 0.18 of fuse apart and each lasts fuse ticks: with
                    // fuse 20 they start at ages 0, 3.6 and 7.2, and a ring is skipped before its
                    // start and after its end.
                    float waveAge = age - i * fuse * 0.18F;
                    if (waveAge <= 0 || waveAge >= fuse) continue;
                    float t = waveAge / fuse;
                    // At t = 0.5 this gives 1 - 0.25 = 0.75 of r, so each ring spreads quickly and
                    // then slows; the 0.2 floor keeps a just-started ring from having no size.
                    double rr = r * (1.0 - (1.0 - t) * (1.0 - t)); // ease-out 向外炸开
                    float a = (1.0F - t) * (i == 0 ? 0.9F : 0.6F);
                    ThunderArt.smoothRing(m, b, Vec3.f_82478_, Math.max(0.2, rr), 0.06F,
                            ThunderArt.GOLD, ThunderArt.CORE, a);
                }
                return;
            }

            // During the fuse only kind 0 draws anything; every other kind renders nothing until
            // the fuse runs out.
            if (progress > 0) { // 引信燃烧期
                if (spark.kind() == 0) {
                    // 雷引爆:电弧聚集,越临近越密越亮
                    float charge = Mth.m_14036_(1.0F - progress / fuse, 0.2F, 1.0F);
                    // 蜂鸣电环
                    ThunderArt.ring(m, b, rnd, Vec3.f_82478_,
                            r * (0.95F + 0.05F * Mth.m_14031_(age * 1.4F)), 0.07F,
                            ThunderArt.GOLD, ThunderArt.CORE, 0.3F + 0.6F * charge);
                    // Charge is clamped to 0.2..1, so this inner ring grows from 0.09r to 0.45r,
                    // and the ground arcs below number 1 + (int)(charge * 3): one at the start,
                    // four at detonation.
                    ThunderArt.ring(m, b, rnd, Vec3.f_82478_, r * 0.45F * charge, 0.04F,
                            ThunderArt.AMBER, ThunderArt.CORE, 0.4F * charge);
                    // 地面电小弧
                    for (int i = 0; i < 1 + (int) (charge * 3); i++) {
                        double ang = rnd.m_188500_() * Math.PI * 2;
                        double rr = r * (0.4 + rnd.m_188500_() * 0.6);
                        ThunderArt.drawBolt(m, b, rnd, new Vec3(0, 0.15, 0),
                                new Vec3(Math.cos(ang) * rr, 0.05, Math.sin(ang) * rr),
                                0.035F, 0.4F + 0.5F * charge);
                    }
                    // 起爆前:从高空劈下来
                    if (progress < 5) {
                        // In the last 5 fuse ticks a bolt falls from height 16. Its end is placed
                        // between the sky point and the origin by dive, which rises from 0 at
                        // progress 5 toward 1 at detonation (0.6 at progress 2).
                        float dive = 1.0F - progress / 5.0F;
                        Vec3 sky = new Vec3(rnd.m_188583_() * 0.3, 16, rnd.m_188583_() * 0.3);
                        ThunderArt.drawBolt(m, b, rnd, sky, sky.m_165921_(Vec3.f_82478_, dive),
                                0.12F, 0.9F);
                    }
                }
                return;
            }

            float gone = -progress; // 余辉渐暗
            // Fade runs from 1 at detonation to 0 eight ticks later (0.75 two ticks after); every
            // kind except 2 reaches this afterglow.
            float fade = Mth.m_14036_(1.0F - gone / 8.0F, 0.0F, 1.0F);

            // 引爆瞬间:头顶劈一道落雷
            if (spark.kind() == 0 && gone < 3) {
                // For the first 3 ticks after detonation, kind 0 also gets a full-length strike
                // from the sky down to the origin.
                Vec3 top = new Vec3(rnd.m_188583_() * 0.3, 16, rnd.m_188583_() * 0.3);
                ThunderArt.drawBolt(m, b, rnd, top, Vec3.f_82478_, 0.16F, 1.0F);
            }
            // 能量球 + 地面电环 + 四散电弧
            orb(pose, b, new Vec3(0, 0.4, 0), r * (0.6F + 0.5F * (1 - fade)), fade);
            // As fade drops, the orb grows from 0.6r to 1.1r and this ring from r to 1.8r while
            // both dim; orb() pops its pose, so m is still the entity's own matrix here.
            ThunderArt.ring(m, b, rnd, Vec3.f_82478_, r * (1.0F + 0.8F * (1 - fade)), 0.08F,
                    ThunderArt.GOLD, ThunderArt.CORE, fade);
            for (int i = 0; i < 3; i++) {
                // Adding 0.3 to the absolute vertical value keeps every scatter bolt angled upward
                // before it is scaled to 1.2r.
                Vec3 dir = new Vec3(rnd.m_188583_(), Math.abs(rnd.m_188583_()) + 0.3,
                        rnd.m_188583_()).m_82541_();
                ThunderArt.drawBolt(m, b, rnd, new Vec3(0, 0.3, 0), dir.m_82490_(r * 1.2),
                        0.05F, fade);
            }
        }
    }

    /* ---------------- 雷波 Wave ---------------- */

    public static class WaveRenderer extends Base<WiseVoiceWave> {
        public WaveRenderer(EntityRendererProvider.Context ctx) {
            super(ctx);
        }

        @Override
        public void m_7392_(WiseVoiceWave wave, float yaw, float partialTick, PoseStack pose,
                            MultiBufferSource buf, int light) {
            // The radius comes from the entity, interpolated by partialTick; once it passes reach
            // by more than 0.5, nothing is drawn.
            double r = wave.radius(partialTick);
            if (r > wave.reach() + 0.5) return; // 超出范围不画
            // Full strength until the wave is within 3 blocks of reach, then a linear fade: reach
            // 10 at radius 8.5 gives 0.5, and the value hits 0 at reach.
            float fade = (float) Mth.m_14008_((wave.reach() - r) / 3.0, 0.0, 1.0);
            // (long)(partialTick * 3) takes the values 0, 1 or 2, so the jitter changes three
            // times per tick.
            RandomSource rnd = RandomSource.m_216335_(wave.m_19879_() * 31L + wave.f_19797_ * 7L
                    + (long) (partialTick * 3));
            VertexConsumer b = buf.m_6299_(RenderType.m_110502_());
            Matrix4f m = pose.m_85850_().m_252922_();
            // 雷波:金外圈 + 橙内圈,扩张环
            ThunderArt.ring(m, b, rnd, Vec3.f_82478_, r, 0.13F, ThunderArt.GOLD, ThunderArt.CORE,
                    0.95F * fade);
            // The amber inner ring trails 0.5 behind the front and is kept at least 0.1, so it
            // still shows while the wave is small.
            ThunderArt.ring(m, b, rnd, Vec3.f_82478_, Math.max(0.1, r - 0.5), 0.06F,
                    ThunderArt.AMBER, ThunderArt.CORE, 0.45F * fade);
            // 波缘电刺:从环上向内上方翘起的小电弧
            int arcs = Math.max(6, (int) (r * 1.6));
            // The arc count scales with radius, at least 6: radius 10 gives 16. Each arc's angle
            // is its own slot plus a random offset inside that slot, so arcs stay spread around
            // the ring.
            for (int i = 0; i < arcs; i++) {
                double ang = (i + rnd.m_188500_()) * Math.PI * 2 / arcs;
                Vec3 base = new Vec3(Math.cos(ang) * r, 0.05, Math.sin(ang) * r);
                // Tips move 0.6 to 1.2 inward toward the centre and rise 0.4 to 1.1 above the
                // base.
                Vec3 tip = base.m_82549_(new Vec3(Math.cos(ang), 0, Math.sin(ang))
                        .m_82490_(-0.6 - rnd.m_188500_() * 0.6))
                        .m_82520_(0, 0.4 + rnd.m_188500_() * 0.7, 0);
                ThunderArt.drawBolt(m, b, rnd, base, tip, 0.035F, 0.8F * fade);
            }
        }
    }

    /* ---------------- 天降光阵 Field ---------------- */

    public static class FieldRenderer extends Base<WiseVoiceField> {
        private static final int YELLOW = 0xFFD43A;
        private static final int RED = 0xFF1A14;
        private static final int DEEP_RED = 0xB00808;

        public FieldRenderer(EntityRendererProvider.Context ctx) {
            super(ctx);
        }

        @Override
        public void m_7392_(WiseVoiceField field, float yaw, float partialTick, PoseStack pose,
                            MultiBufferSource buf, int light) {
            float age = field.f_19797_ + partialTick;
            float r = field.radius();
            int redAt = field.redAt();
            int strike = field.strikeAt();
            // The field and its chords scale from 0 up to the full radius over the first 8 ticks.
            float grow = Mth.m_14036_(age / 8.0F, 0.0F, 1.0F); // 前 8 tick 内长到全尺寸
            boolean red = age >= redAt;
            float sinceStrike = age - strike;
            // Pulse swings between 0.5 and 1.0 and runs twice as fast once the field is red.
            float pulse = 0.75F + 0.25F * Mth.m_14031_(age * (red ? 1.6F : 0.8F));

            Matrix4f m = pose.m_85850_().m_252922_();
            // 贴地电网的弦:按实体 id 取种子,每帧方向不变
            RandomSource lines = RandomSource.m_216335_(field.m_19879_() * 977L);
            // Because lines is seeded only by the entity id, the 22 chords keep the same angles
            // every frame and only their length follows grow; each chord joins two rim points
            // 0.35π to 1.25π apart.
            int lineCount = 22;
            Vec3[][] diam = new Vec3[lineCount][2];
            for (int i = 0; i < lineCount; i++) {
                double a1 = lines.m_188500_() * Math.PI * 2;
                double a2 = a1 + Math.PI * (0.35 + lines.m_188500_() * 0.9);
                diam[i][0] = new Vec3(Math.cos(a1) * r * grow, 0.06, Math.sin(a1) * r * grow);
                diam[i][1] = new Vec3(Math.cos(a2) * r * grow, 0.06, Math.sin(a2) * r * grow);
            }

            // 强度:转红前恒定,转红后随落雷临近增强,落雷后 10 tick 内淡出
            float lightning = sinceStrike >= 0 ? Mth.m_14036_(1.0F - sinceStrike / 10.0F, 0.0F, 1.0F) : 0.0F;
            // Charge is how far age has moved from redAt toward strikeAt, clamped to 0..1: redAt
            // 20, strike 40 and age 30 give 0.5.
            float charge = Mth.m_14036_((age - redAt) / (strike - redAt), 0.0F, 1.0F);
            // Before red the intensity is 0.45. Once red it climbs from 0.6 to 1.0 with charge
            // (0.8 in the example above). From the strike onward it follows lightning, which falls
            // from 1 to 0 over 10 ticks.
            float intensity = sinceStrike < 0 ? (red ? 0.6F + 0.4F * charge : 0.45F) : lightning;

            // 地面底色:转红后更深更实
            int floor = red ? DEEP_RED : 0xC89A10;
            float floorA = red ? 0.34F : 0.16F;
            // The floor disc and the red chords go to this buffer, and the bright lines, ring,
            // bolts and orb go to light2; all of them use matrix m.
            VertexConsumer tint = buf.m_6299_(RenderType.m_269166_());
            ThunderArt.disc(m, tint, new Vec3(0, 0.04, 0), r * grow, floor,
                    floorA * intensity * pulse, (red ? 0.18F : 0.05F) * intensity);
            if (red) {
                for (Vec3[] ln : diam) {
                    ThunderArt.flat(m, tint, ln[0], ln[1], 0.16F, RED, 0.85F * intensity);
                }
            }

            VertexConsumer light2 = buf.m_6299_(RenderType.m_110502_());
            RandomSource rnd = RandomSource.m_216335_(field.m_19879_() * 13L + field.f_19797_ * 5L
                    + (long) (partialTick * 2));
            // The random draw runs for every chord even after the strike, so the later draws that
            // the ring and bolts take from rnd do not shift with the flicker. Before the strike,
            // roughly 15% of chords are skipped each frame.
            for (Vec3[] ln : diam) {
                // 落雷前每帧随机断掉几条,读作闪烁
                if (rnd.m_188501_() < 0.15F && sinceStrike < 0) continue;
                // The extra 0.01 and 0.02 lift the wide band and the thin core to separate levels
                // above the base chords at 0.06 and the floor disc at 0.04.
                ThunderArt.flat(m, light2, ln[0].m_82520_(0, 0.01, 0), ln[1].m_82520_(0, 0.01, 0),
                        red ? 0.5F : 0.35F, red ? RED : YELLOW,
                        (red ? 0.35F : 0.55F) * intensity * pulse);
                ThunderArt.flat(m, light2, ln[0].m_82520_(0, 0.02, 0), ln[1].m_82520_(0, 0.02, 0),
                        0.07F, red ? 0xFFB0A0 : ThunderArt.CORE, 0.8F * intensity);
            }
            // 边界光环
            ThunderArt.ring(m, light2, rnd, Vec3.f_82478_, r * grow, 0.12F,
                    red ? RED : ThunderArt.GOLD, red ? 0xFFC0B0 : ThunderArt.CORE, 0.8F * intensity);
            // The strike burst lasts 4 ticks, starting at strikeAt.
            if (sinceStrike >= 0 && sinceStrike < 4) {
                // 落雷:范围内十道随机落点的竖劈 + 中心光球
                for (int i = 0; i < 10; i++) {
                    double ang = rnd.m_188500_() * Math.PI * 2;
                    // Taking the square root of the draw spreads the landing points evenly over
                    // the disc's area instead of bunching them at the centre.
                    double rr = r * Math.sqrt(rnd.m_188500_());
                    Vec3 pt = new Vec3(Math.cos(ang) * rr, 0, Math.sin(ang) * rr);
                    // Each bolt starts 9 above its landing point, shifted sideways by a random
                    // amount.
                    ThunderArt.drawBolt(m, light2, rnd, pt.m_82520_(rnd.m_188583_(), 9, rnd.m_188583_()), pt, 0.12F, 1.0F);
                }
                // The orb's alpha falls from 1 to 0 across the 4-tick burst.
                orb(pose, light2, new Vec3(0, 0.5, 0), r * 0.3F, 1 - sinceStrike / 4);
            }
        }
    }
}
