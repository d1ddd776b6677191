/*
 * Draws the ice-skill entity as one of five shapes chosen by its mode: a rising spike cluster, a
 * disc of short spikes, a shell around a held entity, a tumbling rock chunk, or an expanding ring
 * wave. Each shape depends only on the entity id, its size and timing values, and the interpolated
 * age. Random sources are reseeded from the id on every call, so layouts stay the same from frame
 * to frame. Drawing goes through an IceArt built for each call on the given buffers and pose
 * stack, plus the shared ring helper.
 */
package com.elneren.wukong.client.boss.langliguhhlang;

import com.elneren.wukong.boss.langliguhhlang.LangLiGuhhLangIceEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** 狼利蛙王寒冰技能的渲染：预警地面纹、冰柱、冰盘、封身护壳、泥块与冰浪。
 *  所有形态按 age 确定性绘制；冰柱升起含弹性过冲。 */
public class LangLiGuhhLangIceRenderer extends EntityRenderer<LangLiGuhhLangIceEntity> {
    /** 冰的蓝白发光色。 */
    private static final int ICE_GLOW = 0x00BFE8FF;

    public LangLiGuhhLangIceRenderer(EntityRendererProvider.Context context) {
        super(context);
        // Zeroes the inherited shadow radius so no round shadow is drawn under the ice.
        this.f_114477_ = 0f;
    }

    @Override
    public ResourceLocation m_5478_(LangLiGuhhLangIceEntity e) {
        return TextureAtlas.f_118259_;
    }

    @Override
    public boolean m_5523_(LangLiGuhhLangIceEntity e, Frustum frustum, double x, double y, double z) {
        return true; // 始终渲染，不做视锥剔除
    }

    @Override
    public void m_7392_(LangLiGuhhLangIceEntity e, float yaw, float pt, PoseStack poseStack,
                       MultiBufferSource buf, int light) {
        IceArt art = new IceArt(buf, poseStack);
        // Tick count plus partial tick gives a continuous age, so the timed phases below advance
        // smoothly between ticks.
        float age = e.f_19797_ + pt;
        int ice = IceArt.iceLight(light);

        switch (e.mode()) {
            case 0 -> spike(e, art, age, ice);
            case 1 -> patch(e, art, age, ice);
            case 2 -> {
                // 仅在 burstAt 未设定时画翻滚的泥块
                if (e.burstAt() < 0) {
                    // The rock uses the raw light rather than the ice light, and adding the entity
                    // id to its spin keeps separate chunks out of phase.
                    art.rockChunk(Vec3.f_82478_, 0.85, age * 0.45 + e.m_19879_(), light);
                }
            }
            case 3 -> shell(e, art, age, pt, poseStack, ice);
            default -> wave(e, art, age, ice);
        }
        super.m_7392_(e, yaw, pt, poseStack, buf, light);
    }

    // ---- 起立冰柱（预警纹 → 弹性升起 → 站立 → 碎化） ----

    private void spike(LangLiGuhhLangIceEntity e, IceArt art, float age, int ice) {
        float w = e.time();
        float s = e.size();
        // The L suffix makes the multiply use long arithmetic, so a large id cannot overflow int
        // before seeding.
        long seed = e.m_19879_() * 7919L;
        double rot = (e.m_19879_() % 17) * 0.37; // 按实体 id 固定朝向

        // Until time() ticks pass only the warning mark shows; with t = age / w the disc radius
        // grows from 0.75·s to 1.25·s while its alpha rises from 0.45 to 0.95.
        if (age < w) {
            float t = Mth.m_14036_(age / w, 0f, 1f);
            // 地面预警纹：逐渐凝实的圆盘 + 外圈脉动环
            VertexConsumer vc = art.mark();
            art.groundMark(vc, Vec3.f_82478_, s * 1.25 * (0.6 + 0.4 * t), rot, 0.45f + 0.5f * t, ice);
            float pulse = 0.25f + 0.35f * t * (0.6f + 0.4f * Mth.m_14031_(age * 1.3f));
            ring(art, s * 1.1 * (0.7 + 0.3 * t), pulse);
            return;
        }

        // a counts ticks since the spike fired: rise 0–3, settle back from the 1.12 overshoot 3–6,
        // stand 6–21, shatter 21–31.
        float a = age - w;
        float rise = 3f, hold = 18f, shatter = 10f;
        double height;
        float alpha = 0.86f;
        double drop = 0; // 碎化时整体下沉

        if (a < rise) {
            // 弹性升起：过冲 1.12 再回落
            float t = a / rise;
            // Ease-out curve: t = 0.5 gives 1.12 × 0.75 = 0.84, and t = 1 reaches the 1.12 peak.
            height = 1.12 * (1 - (1 - t) * (1 - t));
        } else if (a < rise + 3f) {
            float t = (a - rise) / 3f;
            height = Mth.m_14139_(t, 1.12, 1.0);
        } else if (a < rise + hold) {
            height = 1.0; // 站立
        } else {
            // 碎化：下沉 + 渐隐
            float t = Mth.m_14036_((a - rise - hold) / shatter, 0f, 1f);
            // Example: at a = 26, t = 0.5, giving height 0.825, drop 0.35·s and alpha 0.86 × 0.75
            // ≈ 0.645; from a = 31 the clamp holds t at 1, so alpha stays 0.
            height = 1.0 - 0.35 * t;
            drop = 1.4 * s * t * t;
            alpha = 0.86f * (1f - t * t);
        }

        // 预警纹随物体一同存在
        VertexConsumer vc = art.mark();
        art.groundMark(vc, Vec3.f_82478_, s * 1.35, rot, alpha * 0.9f, ice);
        art.cluster(art.ice(), seed, Vec3.f_82478_, s, height, drop, alpha, ice);

        // 爆发瞬间的寒气冲击环
        if (a < 6f) {
            float t = 1f - a / 6f;
            art.shimmer(new Vec3(0, 0, 0), new Vec3(0, 2.8 * s * height, 0), 0.9 * s * t,
                    ICE_GLOW, 0.5f * t);
            ring(art, s * 1.3 + a * 0.2, 0.6f * t);
        }
    }

    // ---- 冰盘：盘内散布矮锥刺，渐显后渐隐 ----

    private void patch(LangLiGuhhLangIceEntity e, IceArt art, float age, int light) {
        float total = e.life();
        // 整体渐显（前 6 tick）与渐隐（末 20 tick）
        float rise = Mth.m_14036_(age / 6f, 0f, 1f);
        // Example with life 100: at age 3 rise is 0.5; at age 90, (90 − 80) / 20 = 0.5, so fade is
        // 0.5.
        float fade = rise * (1f - Mth.m_14036_((age - (total - 20f)) / 20f, 0f, 1f));
        float r = e.size();

        // 地面冰纹
        VertexConsumer mark = art.mark();
        art.groundMark(mark, Vec3.f_82478_, r * 1.15, (e.m_19879_() % 11) * 0.5, 0.8f * fade, light);

        // 固定种子使刺的布局每帧一致
        RandomSource rs = RandomSource.m_216335_(e.m_19879_() * 31L);
        VertexConsumer vc = art.ice();
        int spikes = 9;
        // Each spike takes seven random values in a fixed order, so reordering or adding a draw
        // changes the whole layout.
        for (int i = 0; i < spikes; i++) {
            double ang = rs.m_188500_() * (float) (Math.PI * 2);
            // The square root of a uniform value spreads bases evenly over the disc area instead
            // of crowding them near the centre.
            double pr = Math.sqrt(rs.m_188500_()) * r * 0.85;
            Vec3 base = new Vec3(Math.cos(ang) * pr, 0, Math.sin(ang) * pr);
            Vec3 lean = new Vec3((rs.m_188500_() - 0.5) * 0.6, 1.0, (rs.m_188500_() - 0.5) * 0.6);
            double h = (0.18 + rs.m_188500_() * 0.3) * fade; // 矮刺
            art.spike(vc, base, lean, h, 0.06 + rs.m_188500_() * 0.05, 4, rs.m_188500_() * 3, 0.8f * fade, light);
        }
    }

    // ---- 封身护壳：冰壳包住被困实体 ----

    private void shell(LangLiGuhhLangIceEntity e, IceArt art, float age, float pt,
                       PoseStack poseStack, int light) {
        // 壳相对实体的锚点 = 被困实体当前相对位置
        Entity held = e.heldEntity();
        Vec3 anchor = Vec3.f_82478_;
        if (held != null) {
            // Both positions use the same partial tick, so the offset places the held entity in
            // this entity's render space without jitter; with no held entity the shell stays at
            // the origin.
            Vec3 he = held.m_20318_(pt);
            Vec3 me = e.m_20318_(pt);
            anchor = he.m_82546_(me);
        }
        float life = e.life();
        // 成形快、将熄时渐隐
        float grow = Mth.m_14036_(age / 3f, 0f, 1f);
        // The shell reaches full size after 3 ticks and fades over the last 4 ticks of life(); its
        // height starts at 40% and scales up with grow.
        float f = grow * (1f - Mth.m_14036_((age - (life - 4f)) / 4f, 0f, 1f));
        float alpha = 0.62f * f;
        double rw = e.size() + 0.55, rh = e.heldHeight() + 0.35;
        // 起形时壳自下而上合拢：高度按成形进度放大
        art.shell(art.ice(), e.m_19879_() * 131L, anchor, rw, rh * (0.4 + 0.6 * grow), alpha, light);
    }

    // ---- 冰浪：环形冰刺自内向外逐排凝结再缩回 ----

    private void wave(LangLiGuhhLangIceEntity e, IceArt art, float age, int light) {
        float speed = 0.5f;
        // The front moves 0.5 blocks per tick, capped at size(), so the row at radius r is reached
        // at age r / 0.5 = 2r.
        double front = Math.min(e.size(), age * speed);
        double maxR = e.size();

        // 每 0.8 格一排；排的凝结期 2 tick，其后 8 tick 内缩回
        VertexConsumer vc = art.ice();
        double step = 0.8;
        for (int ring = 1; (ring * step) <= maxR; ring++) {
            double r = ring * step;
            double g = age - r / speed; // 波前到达该排后的龄期
            if (g < 0 || g > 10) continue;
            // Example: the first row (r = 0.8) is reached at age 1.6; at age 2.6, g = 1 and grow =
            // 0.5; at age 7.6, g = 6 and grow is again 0.5; it reaches 0 at g = 10.
            double grow = g < 2 ? g / 2 : 1 - (g - 2) / 8;
            if (grow <= 0.02) continue;
            // 排的刺数随周长增多
            int count = Math.max(6, Mth.m_14165_(r * (float) (Math.PI * 2) / 0.9));
            // Mixing the row index into the seed makes rows differ from each other while each row
            // keeps its layout across frames.
            RandomSource rs = RandomSource.m_216335_(e.m_19879_() * 977L + ring);
            for (int i = 0; i < count; i++) {
                // Jitter stays under 0.6 of a slot, so spikes never swap places around the ring.
                double ang = (i + rs.m_188500_() * 0.6) * (float) (Math.PI * 2) / count;
                // Bases sit 0.15 below ground, and the lean vector below tilts each spike outward
                // from the centre.
                Vec3 base = new Vec3(Math.cos(ang) * r, -0.15, Math.sin(ang) * r);
                double out = 0.5 + rs.m_188500_() * 0.6;
                Vec3 lean = new Vec3(Math.cos(ang) * out, 1.0, Math.sin(ang) * out);
                double h = (0.45 + rs.m_188500_() * 0.6) * grow;
                art.spike(vc, base, lean, h, 0.13 + rs.m_188500_() * 0.07, 4, rs.m_188500_() * 3, 0.85f, light);
            }
        }
        // 波前寒气环，标示前沿
        if (front < maxR) ring(art, front, 0.55f);
    }

    private static void ring(IceArt art, double r, float alpha) {
        // Segment count is one per 0.1 block of radius, with a floor of 16: r = 3 gives 30
        // segments.
        int seg = Math.max(16, Mth.m_14165_(r * 10));
        for (int i = 0; i < seg; i++) {
            double a0 = i * (float) (Math.PI * 2) / seg, a1 = (i + 1) * (float) (Math.PI * 2) / seg;
            // Points sit 0.06 above the ground plane.
            Vec3 p0 = new Vec3(Math.cos(a0) * r, 0.06, Math.sin(a0) * r);
            Vec3 p1 = new Vec3(Math.cos(a1) * r, 0.06, Math.sin(a1) * r);
            art.shimmer(p0, p1, 0.22, ICE_GLOW, alpha);
        }
    }
}
