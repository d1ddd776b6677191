/*
 * Draws the azure dome form with the heavenly kings monkey model and texture, scaled by scaleOf
 * and turned translucent when flag bit 0x40 is set. m_7392_ zeroes the mob's f_20916_ around the
 * super call. Unless bit 0x40 is set, it then adds flames on both arms when bit 0x10 is set, and
 * sparks when AzureDome.levelOf returns a level above zero. GlowLayer stacks textured overlays
 * chosen by the same flags. Flames and sparks are crossed quads drawn by Glow.streak from model
 * joint points mapped through toEntity. Tinted and TintedConsumer wrap a buffer source so that
 * vertex colours written through it are scaled.
 */
package com.elneren.wukong.client.spell.azuredome;

import com.elneren.wukong.client.boss.heavenlykings.HeavenlyKingsMonkeyModel;
import com.elneren.wukong.client.boss.heavenlykings.HeavenlyKingsMonkeyRenderer;
import com.elneren.wukong.spell.form.azuredome.AzureDome;
import com.elneren.wukong.spell.form.azuredome.AzureDomeBody;
import com.elneren.wukong.spell.form.azuredome.AzureDomeCloneEntity;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * 青穹形态的渲染器：沿用四大天王猴子的模型与贴图。
 *
 * <ul>
 *   <li>表面效果（眼睛 / 热浪 / 霜 / 乌金光泽）由 {@link GlowLayer} 按 flags 叠加；</li>
 *   <li>双臂的<b>火焰</b>用 {@link Glow#GLOW} 的发光四边形画出；</li>
 *   <li>按等级出现的<b>电弧</b>用 {@link Glow#SPARK} 画出。</li>
 * </ul>
 * 火焰和电弧的位置取自模型关节点，换算到实体当前的姿态里。
 */
public class AzureDomeRenderer extends MobRenderer<Mob, AzureDomeModel> {

    /**
     * Shared with HeavenlyKingsMonkeyRenderer, so both draw the same base texture; m_5478_ returns
     * it for every mob.
     */
    public static final ResourceLocation TEXTURE = HeavenlyKingsMonkeyRenderer.TEXTURE;

    /** 常态。 */
    public static final float SCALE = 1.0F;
    /** 预览时的缩放，与常态相同。 */
    public static final float PREVIEW = 1.0F;
    /** 非诱饵的分身——收小一圈。 */
    private static final float CLONE = 0.65F;

    /**
     * EYES, HEAT and GLINT are built with m_110488_, and FROST and MISTY with m_110473_. GlowLayer
     * draws EYES, HEAT and GLINT at the fixed light 0xF00000, and FROST at the mob's own
     * packedLight.
     */
    private static final RenderType EYES = RenderType.m_110488_(tex("monkey_glow"));
    private static final RenderType HEAT = RenderType.m_110488_(tex("monkey_heat"));
    private static final RenderType GLINT = RenderType.m_110488_(tex("monkey_glint"));
    private static final RenderType FROST = RenderType.m_110473_(tex("monkey_frost"));
    /** 雨雾状态下的本体：半透明贴图。 */
    private static final RenderType MISTY = RenderType.m_110473_(TEXTURE);

    public AzureDomeRenderer(EntityRendererProvider.Context ctx) {
        // The model is baked from HeavenlyKingsMonkeyModel.LAYER, and SCALE is the third super
        // argument.
        super(ctx, new AzureDomeModel(ctx.m_174023_(HeavenlyKingsMonkeyModel.LAYER)), SCALE);
        // Registered here, so the overlay pass runs for every mob this renderer draws.
        m_115326_(new GlowLayer(this));
    }

    /**
     * For example, tex("monkey_frost") gives
     * wukong:textures/entity/four_heavenly_kings/monkey_frost.png.
     */
    static ResourceLocation tex(String name) {
        return ResourceLocation.fromNamespaceAndPath("wukong",
                "textures/entity/four_heavenly_kings/" + name + ".png");
    }

    static int flags(Mob mob) {
        // Any mob that is not an AzureDomeBody reads as flags 0, so it gets no overlays, flames,
        // sparks or translucency.
        return mob instanceof AzureDomeBody body ? body.domeFlags() : 0;
    }

    /** 非诱饵的分身缩小；其余为常态。 */
    static float scaleOf(Mob mob) {
        // The clone test runs first, so a non-decoy clone gets 0.65 even if it also reports
        // domePreview. Decoys and all other mobs fall through to PREVIEW or SCALE, and both of
        // those are 1.0.
        if (mob instanceof AzureDomeCloneEntity clone && !clone.isDecoy()) return CLONE;
        return mob instanceof AzureDomeBody body && body.domePreview() ? PREVIEW : SCALE;
    }

    @Override
    public ResourceLocation m_5478_(Mob mob) {
        return TEXTURE;
    }

    @Override
    protected void m_7546_(Mob mob, PoseStack poseStack, float partialTick) {
        float scale = scaleOf(mob);
        // This uniform scale is applied before the model is drawn. toEntity applies the same
        // factor again, so joint points line up with the drawn limbs.
        poseStack.m_85841_(scale, scale, scale);
    }

    @Override
    protected float m_6441_(Mob mob) {
        return 0.0F;
    }

    @Override
    protected boolean m_6512_(Mob mob) {
        return false;
    }

    /**
     * 雨雾状态下换成半透明贴图；颜色与透明度由 {@link #m_7392_} 里的 {@link Tinted} 压低。
     */
    @Override
    @Nullable
    protected RenderType m_7225_(Mob mob, boolean showBody, boolean translucent, boolean glowing) {
        // Bit 0x40 swaps the body to the translucent MISTY type; otherwise the parent's choice
        // stands, and that may be null.
        if ((flags(mob) & 0x40) != 0) return MISTY;
        return super.m_7225_(mob, showBody, translucent, glowing);
    }

    @Override
    public void m_7392_(Mob mob, float entityYaw, float partialTick, PoseStack poseStack,
                        net.minecraft.client.renderer.MultiBufferSource buffers, int packedLight) {
        int flags = flags(mob);
        boolean misty = (flags & 0x40) != 0;
        // 受击发红会盖掉状态色，渲染期间压掉。
        int hurt = mob.f_20916_;
        mob.f_20916_ = 0;
        // When misty, colours written through the wrapper are scaled by 0.8, 0.88 and 1.0, with
        // alpha by 0.32. For example, an integer alpha of 255 becomes (int)(255*0.32) = 81.
        super.m_7392_(mob, entityYaw, partialTick, poseStack,
                misty ? new Tinted(buffers, 0.8F, 0.88F, 1.0F, 0.32F) : buffers, packedLight);
        mob.f_20916_ = hurt;
        // 雨雾状态不画火焰和电弧。
        if (misty) return;
        if ((flags & 0x10) != 0) flames(mob, partialTick, poseStack, buffers);
        // The level is read from the same flags; a level of 0 or below draws no sparks.
        int power = AzureDome.levelOf(flags);
        if (power > 0) sparks(mob, partialTick, poseStack, buffers, power);
    }

    /** 热浪强度——铠甲表面的暖色。 */
    static float heat(int flags) {
        // Only level 4 and above gives a heat strength, fixed at 0.4. GlowLayer skips the HEAT
        // pass at or below 0.01, so lower levels show no heat.
        return AzureDome.levelOf(flags) >= 4 ? 0.4F : 0.0F;
    }

    /**
     * 重建模型空间到实体姿态的变换（转身、翻转缩放、下移），
     * 用来把模型关节点换算到当前的渲染坐标里。
     */
    private Matrix4f toEntity(Mob mob, float partialTick) {
        float scale = scaleOf(mob);
        // Blends f_20884_ and f_20883_ by partialTick, so the points follow the frame being drawn
        // rather than the last tick.
        float bodyYaw = Mth.m_14189_(partialTick, mob.f_20884_, mob.f_20883_);
        PoseStack pose = new PoseStack();
        // PoseStack operations post-multiply. A point is first shifted by -1.501 on Y, then scaled
        // by -scale, -scale, scale (flipping X and Y), then turned about Y by 180 minus the body
        // yaw. The result lands in the frame of the poseStack passed to m_7392_.
        pose.m_252781_(Axis.f_252436_.m_252977_(180.0F - bodyYaw));
        pose.m_85841_(-scale, -scale, scale);
        pose.m_252880_(0.0F, -1.501F, 0.0F);
        return pose.m_85850_().m_252922_();
    }

    /**
     * 双臂的火焰：每侧沿前臂和拳头各起若干枝火焰，再在拳心画三道缓慢旋转的十字光条。
     */
    private void flames(Mob mob, float partialTick, PoseStack poseStack,
                        net.minecraft.client.renderer.MultiBufferSource buffers) {
        Matrix4f toEntity = toEntity(mob, partialTick);
        // The streaks are written with the current matrix on top of toEntity's result, so they sit
        // in the same space as the drawn model.
        Matrix4f pose = poseStack.m_85850_().m_252922_();
        float t = mob.f_19797_ + partialTick;
        // A full-size body gives s = 1/3, and a 0.65 clone gives about 0.217; flame size and the
        // fist bars scale with it.
        float s = scaleOf(mob) / 3.0F;
        // Both arms share a single consumer of the GLOW type.
        VertexConsumer glow = buffers.m_6299_(Glow.GLOW);
        for (int side = 0; side < 2; side++) {
            // Side 0 is the right arm; seeds for the left arm are offset by 10 so the two arms
            // flicker differently.
            boolean isRight = side == 0;
            // 关节点取自模型空间，再换算到渲染坐标。
            for (int i = 0; i < 10; i++) {
                // Ten flames per arm. For i 0 to 7, the first forearm argument steps as 0.5 +
                // 1.05*i (0.5 up to 7.85), and the second cycles 2.0, -1.6, 0.2 by i%3. For i 8
                // and 9, both flames sit on the fist point.
                Vector3f local = i < 8
                        ? f_115290_.forearmPoint(isRight, 0.5F + i * 1.05F,
                        i % 3 == 0 ? 2.0F : i % 3 == 1 ? -1.6F : 0.2F)
                        : f_115290_.fistPoint(isRight);
                Vector3f w = toEntity.transformPosition(local);
                flame(pose, glow, new Vec3(w.x, w.y, w.z), t, i + side * 10, 1.5 * s);
            }
            // 拳心：三道绕拳心缓慢旋转的光条。
            Vector3f fist = toEntity.transformPosition(f_115290_.fistPoint(isRight));
            Vec3 core = new Vec3(fist.x, fist.y, fist.z);
            // 拳心光条轻微呼吸。
            float throb = 0.75F + 0.25F * Mth.m_14031_(t * 0.6F + side * 2.0F);
            // Equals 0.66*s*throb; at s = 1/3 and throb 1, the reach is 0.22.
            double reach = 0.22 * s * 3.0 * throb;
            for (int p = 0; p < 3; p++) {
                // The three bars are 60 degrees apart, and the whole set turns by 0.05 radians per
                // tick.
                double twist = p * Math.PI / 3.0 + t * 0.05;
                // The vector is normalised before scaling, so the 0.35*sin(2*twist) term only
                // tilts the bar and never changes its length.
                Vec3 v = new Vec3(Math.cos(twist), 0.35 * Math.sin(twist * 2), Math.sin(twist))
                        .m_82541_().m_82490_(reach);
                // Each bar runs through the core in both directions. The orange one spans the full
                // reach, and a brighter, wider one spans half of it. Both ends share the same
                // alpha.
                Glow.streak(pose, glow, core.m_82546_(v), core.m_82549_(v),
                        (float) (0.16 * s * 3), 0xFF7A20, 0.45f * throb, 0.45f * throb);
                Glow.streak(pose, glow, core.m_82546_(v.m_82490_(0.5)), core.m_82549_(v.m_82490_(0.5)),
                        (float) (0.2 * s * 3), 0xFFB040, 0.45f * throb, 0.45f * throb);
            }
        }
    }

    /**
     * 电弧：按等级在拳头、前臂（四阶及以上还有胸口）上画忽明忽暗的光条，
     * 四阶及以上为红色并带一段分叉。
     */
    private void sparks(Mob mob, float partialTick, PoseStack poseStack,
                        net.minecraft.client.renderer.MultiBufferSource buffers, int power) {
        Matrix4f toEntity = toEntity(mob, partialTick);
        Matrix4f pose = poseStack.m_85850_().m_252922_();
        float t = mob.f_19797_ + partialTick;
        // Unlike in flames, s here is the full scale factor, not divided by 3.
        double s = scaleOf(mob);
        VertexConsumer glow = buffers.m_6299_(Glow.SPARK);
        // 四阶及以上是红色电弧。
        boolean arc = power >= 4;
        // 每侧的电弧数随等级增加。
        int sparks = arc ? 14 : 4 + 3 * power;
        int segStream = arc ? 0xE8200A : 0xFFC030;
        int segHead = arc ? 0xFF8060 : 0xFFF0A0;
        for (int side = 0; side < 2; side++) {
            boolean isRight = side == 0;
            for (int i = 0; i < sparks; i++) {
                // Seeds run 0 to 13 on the right and 16 to 29 on the left, so the two sides never
                // share a seed.
                int seed = i + side * 16;
                // 忽明忽暗——暗的时候不画。
                float phase = 0.5f + 0.5f * Mth.m_14031_(t * 0.9f + seed * 2.3f);
                // phase stays within 0 to 1. It drops below 0.25 only when the sine is under -0.5,
                // which is a third of each cycle, so every spark blinks out for that part.
                if (phase < 0.25f) continue;
                // 起点落在拳头、前臂，四阶及以上还有胸口。
                Vector3f local = i % 3 == 0
                        ? f_115290_.fistPoint(isRight)
                        : i % 3 == 1
                        ? f_115290_.forearmPoint(isRight, 1.5F + (seed * 5) % 7, (seed % 3 - 1) * 1.6F)
                        : arc
                        ? f_115290_.chestPoint((isRight ? -6F : 6F) + seed % 3, -8F + seed % 4, -1F)
                        : f_115290_.fistPoint(isRight);
                Vector3f w0 = toEntity.transformPosition(local);
                Vec3 base = new Vec3(w0.x, w0.y, w0.z);
                // 方向每 2 tick 转一次，不逐帧抖动。
                double yaw = seed * 1.9 + Math.floor(t / 2) * 0.7;
                // Before normalising, the Y component ranges from -0.4 to 1.0, so a spark can
                // point down as well as up.
                Vec3 dir = new Vec3(Math.cos(yaw) * Math.cos(seed),
                        0.3 + 0.7 * Math.sin(seed * 0.7),
                        Math.sin(yaw)).m_82541_();
                // The start is pushed out from the joint by 0.06*s times seed%4, which is 0 to
                // 0.18*s.
                Vec3 from = base.m_82549_(dir.m_82490_(0.06 * s * (seed % 4)));
                // For example, at s = 1 and phase 1, level 2 gives 0.5*1.1 = 0.55, and level 4
                // gives 0.5*1.8 = 0.9.
                double len = (0.30 + 0.20 * phase) * s * (arc ? 1.8 : 0.9 + 0.1 * power);
                Vec3 to = from.m_82549_(dir.m_82490_(len));
                // A thin full-length bar fades to zero at its tip, and a wider, brighter head
                // covers the first 45% at 0.75 of the phase alpha.
                Glow.streak(pose, glow, from, to, (float) ((arc ? 0.10 : 0.08) * s),
                        segStream, phase, 0f);
                Glow.streak(pose, glow, from, from.m_82549_(dir.m_82490_(len * 0.45)),
                        (float) ((arc ? 0.15 : 0.13) * s),
                        segHead, 0.75f * phase, 0f);
                // 只有红色电弧拖一段分叉。
                if (arc) {
                    // (z, 0.5y, -x) turns the horizontal part of dir by 90 degrees and halves its
                    // rise. The fork starts at the spark's tip and is 0.7 of its length.
                    Vec3 fork = new Vec3(dir.f_82481_, dir.f_82480_ * 0.5, -dir.f_82479_).m_82541_();
                    Glow.streak(pose, glow, to, to.m_82549_(fork.m_82490_(len * 0.7)),
                            (float) (0.085 * s), segStream, 0.9f * phase, 0f);
                }
            }
        }
    }

    /** 一枝火焰。 */
    private static void flame(Matrix4f pose, VertexConsumer glow, Vec3 w0, float t, int seed, double s) {
        // Two sine terms keep flicker between 0.05 and 1.05.
        double flicker = 0.55 + 0.3 * Math.sin(t * 0.9 + seed * 1.9) + 0.2 * Math.sin(t * 2.1 + seed * 0.7);
        // This gives a length from 0.7775*s to 1.3275*s.
        double len = (0.75 + 0.55 * flicker) * s * 1;
        // The tip rises by len on Y and sways up to 0.15*s on X and Z.
        Vec3 wobble = new Vec3(Math.sin(t * 0.5 + seed) * 0.15 * s, len,
                Math.cos(t * 0.43 + seed) * 0.15 * s);
        // 外焰 → 内焰 → 焰芯。
        Glow.streak(pose, glow, w0.m_82492_(0, 0.25 * s, 0), w0.m_82549_(wobble),
                (float) ((0.55 + 0.15 * flicker) * s), 0xFF4A0E, 0.5f, 0f);
        // Each inner layer starts nearer w0 (0.25*s, then 0.1*s, then at w0), reaches 0.7 and then
        // 0.4 of the sway, and is narrower with a higher start alpha, so the core stays inside the
        // outer flame.
        Glow.streak(pose, glow, w0.m_82492_(0, 0.1 * s, 0), w0.m_82549_(wobble.m_82490_(0.7)),
                (float) ((0.36 + 0.10 * flicker) * s), 0xFF8A20, 0.55f, 0f);
        Glow.streak(pose, glow, w0, w0.m_82549_(wobble.m_82490_(0.4)),
                (float) ((0.20 + 0.06 * flicker) * s), 0xFFE07A, 0.6f, 0f);
    }

    /**
     * 按 flags 叠加表面发光层；火焰和电弧在渲染器里另画。
     */
    private static class GlowLayer extends RenderLayer<Mob, AzureDomeModel> {

        GlowLayer(RenderLayerParent<Mob, AzureDomeModel> parent) {
            super(parent);
        }

        @Override
        public void m_6494_(PoseStack poseStack, net.minecraft.client.renderer.MultiBufferSource buffers,
                            int packedLight, Mob mob, float limbSwing, float limbSwingAmount,
                            float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
            int flags = flags(mob);
            // Bit 0x40 returns before any overlay pass, including the eyes.
            if ((flags & 0x40) != 0) return;

            // 眼睛常亮。
            m_117386_().m_7695_(poseStack, buffers.m_6299_(EYES), 0xF00000, OverlayTexture.f_118083_,
                    0.95f, 0.95f, 0.95f, 1f);

            // 表面热浪：随 tick 轻微闪动的暖色。
            float burn = heat(flags);
            if (burn > 0.01f) {
                // warm ranges from 0.7 to 1.0. At level 4, red is 0.4*warm, with green and blue at
                // 0.3 and 0.16 of that.
                float warm = 0.85f + 0.15f * Mth.m_14031_(ageInTicks * 0.7f);
                m_117386_().m_7695_(poseStack, buffers.m_6299_(HEAT), 0xF00000, OverlayTexture.f_118083_,
                        burn * warm, burn * warm * 0.3f, burn * warm * 0.16f, 1f);
            }

            // 霜冻：半透明霜层，使用实际光照。
            if ((flags & 8) != 0) {
                // Unlike the other passes, frost takes packedLight and alpha 0.9, so it darkens
                // with the surroundings.
                m_117386_().m_7695_(poseStack, buffers.m_6299_(FROST), packedLight,
                        OverlayTexture.f_118083_, 1f, 1f, 1f, 0.9f);
            }

            // 乌金：随 tick 脉动的光泽。
            if ((flags & 0x20) != 0) {
                // pulse ranges from 0.25 to 0.95.
                float pulse = 0.6f + 0.35f * Mth.m_14031_(ageInTicks * 0.5f);
                // 动作 15 的前 12 tick 全亮。
                if (mob instanceof AzureDomeBody body
                        && body.domeAction() == 15
                        && body.domeAge(partialTick) < 12.0F) {
                    // This overrides the pulse only while domeAction is 15 and domeAge is under
                    // 12.
                    pulse = 1f;
                }
                // The green and blue channels are scaled down from red, giving a warm tone whose
                // brightness follows the pulse.
                m_117386_().m_7695_(poseStack, buffers.m_6299_(GLINT), 0xF00000,
                        OverlayTexture.f_118083_, pulse, pulse * 0.8f, pulse * 0.45f, 1f);
            }
        }
    }

    /** 给下游所有顶点按比例乘上颜色和透明度。 */
    static final class Tinted implements net.minecraft.client.renderer.MultiBufferSource {
        /**
         * The four factors are fixed at construction, and they multiply the written colour rather
         * than replace it.
         */
        private final net.minecraft.client.renderer.MultiBufferSource buffers;
        private final float red;
        private final float green;
        private final float blue;
        private final float alpha;

        Tinted(net.minecraft.client.renderer.MultiBufferSource buffers,
               float red, float green, float blue, float alpha) {
            this.buffers = buffers;
            this.red = red;
            this.green = green;
            this.blue = blue;
            this.alpha = alpha;
        }

        @Override
        public VertexConsumer m_6299_(RenderType renderType) {
            // A new wrapper is made on every fetch; it holds nothing beyond the inner consumer and
            // the factors.
            return new TintedConsumer(buffers.m_6299_(renderType), red, green, blue, alpha);
        }
    }

    /** 转发到内层消费者，颜色乘上染色系数。 */
    private record TintedConsumer(VertexConsumer inner,
                                  float red, float green, float blue, float alpha)
            implements VertexConsumer {
        @Override
        public VertexConsumer m_5483_(double x, double y, double z) {
            // Position, UV, overlay, light and normal calls pass straight through. Returning this
            // keeps chained calls inside the wrapper, so a later colour call is still tinted.
            inner.m_5483_(x, y, z);
            return this;
        }

        @Override
        public VertexConsumer m_6122_(int r, int g, int b, int a) {
            // Integer channels are truncated. For example, 200*0.88 = 176.0 becomes 176, and a
            // factor of 1.0 leaves the channel as it was.
            inner.m_6122_((int) (r * red), (int) (g * green), (int) (b * blue), (int) (a * alpha));
            return this;
        }

        @Override
        public VertexConsumer m_7421_(float u, float v) {
            inner.m_7421_(u, v);
            return this;
        }

        @Override
        public VertexConsumer m_7122_(int u, int v) {
            inner.m_7122_(u, v);
            return this;
        }

        @Override
        public VertexConsumer m_7120_(int u, int v) {
            inner.m_7120_(u, v);
            return this;
        }

        @Override
        public VertexConsumer m_5601_(float x, float y, float z) {
            inner.m_5601_(x, y, z);
            return this;
        }

        @Override
        public void m_5752_() {
            inner.m_5752_();
        }

        // 整顶点一次提交时同样染色。
        @Override
        public void m_5954_(float x, float y, float z,
                            float r, float g, float b, float a,
                            float u, float v, int overlay, int light,
                            float nx, float ny, float nz) {
            // The float path multiplies by the same factors without truncation.
            inner.m_5954_(x, y, z, r * red, g * green, b * blue, a * alpha,
                    u, v, overlay, light, nx, ny, nz);
        }

        @Override
        public void m_7404_(int r, int g, int b, int a) {
            // Values are forwarded unchanged, so colour set through this call gets no tint.
            inner.m_7404_(r, g, b, a);
        }

        @Override
        public void m_141991_() {
            inner.m_141991_();
        }
    }

    /** 发光光条的渲染类型与绘制。 */
    static final class Glow extends RenderType {

        /**
         * GLOW and SPARK share the format, quad mode, buffer size, flags and state parts passed to
         * m_173215_. They differ only in the value given to m_110685_: f_110136_ here and
         * f_110139_ in SPARK.
         */
        static final RenderType GLOW = m_173215_("wukong_azure_dome_glow",
                DefaultVertexFormat.f_85815_, VertexFormat.Mode.QUADS, 4096, false, true,
                RenderType.CompositeState.m_110628_()
                        .m_173292_(f_173091_)
                        .m_110687_(f_110115_)
                        .m_110685_(f_110136_)
                        .m_110661_(f_110110_)
                        .m_110691_(false));

        /** 电弧用的光条：和 {@link #GLOW} 只差混合方式。 */
        static final RenderType SPARK = m_173215_("wukong_azure_dome_spark",
                DefaultVertexFormat.f_85815_, VertexFormat.Mode.QUADS, 4096, false, true,
                RenderType.CompositeState.m_110628_()
                        .m_173292_(f_173091_)
                        .m_110687_(f_110115_)
                        .m_110685_(f_110139_)
                        .m_110661_(f_110110_)
                        .m_110691_(false));

        private Glow(String name, VertexFormat format, VertexFormat.Mode mode, int buf,
                     boolean crumble, boolean sort, Runnable setup, Runnable clear) {
            super(name, format, mode, buf, crumble, sort, setup, clear);
        }

        /**
         * 画一条从 w0 到 w1 的光条：两张互相垂直的四边形，正反面各画一遍。
         * 透明度从 alphaFrom（w0 端）渐变到 alphaTo（w1 端）。
         */
        static void streak(Matrix4f pose, VertexConsumer glow, Vec3 w0, Vec3 w1,
                           float width, int color,
                           float alphaFrom, float alphaTo) {
            Vec3 len = w1.m_82546_(w0);
            // A squared length under 1e-8 draws nothing, which keeps the next line from
            // normalising a near-zero vector.
            if (len.m_82556_() < 1.0E-8) return;
            Vec3 f = len.m_82541_();
            // When the direction is within about 18 degrees of vertical (|y| > 0.95), X is used as
            // the helper axis so the cross product does not collapse.
            Vec3 up = Math.abs(f.f_82480_) > 0.95 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
            Vec3 right = f.m_82537_(up).m_82541_();
            // right and up2 are perpendicular to f and to each other, and they span the two
            // crossed planes.
            Vec3 up2 = f.m_82537_(right).m_82541_();

            // The top byte is ignored. For example, 0xFF7A20 gives red 1.0, green 122/255 ≈ 0.478
            // and blue 32/255 ≈ 0.125.
            float red = ((color >> 16) & 0xFF) / 255f;
            float grn = ((color >> 8) & 0xFF) / 255f;
            float blu = (color & 0xFF) / 255f;

            for (Vec3 plane : new Vec3[]{right, up2}) {
                // Each quad is width wide, with half on each side of the line.
                Vec3 off = plane.m_82490_(width * 0.5);
                Vec3[] p = new Vec3[]{
                        w0.m_82546_(off), w0.m_82549_(off),
                        w1.m_82549_(off), w1.m_82546_(off)
                };
                // alphaFrom goes to the two w0 corners and alphaTo to the two w1 corners.
                float[] a = new float[]{alphaFrom, alphaFrom, alphaTo, alphaTo};
                for (int i = 0; i < 4; i++) {
                    glow.m_252986_(pose, (float) p[i].f_82479_, (float) p[i].f_82480_, (float) p[i].f_82481_)
                            .m_85950_(red, grn, blu, a[i]).m_5752_();
                }
                // The same four vertices in reverse order make the quad face the other way, so
                // each plane shows from both sides; one streak writes 16 vertices.
                for (int i = 3; i >= 0; i--) {
                    glow.m_252986_(pose, (float) p[i].f_82479_, (float) p[i].f_82480_, (float) p[i].f_82481_)
                            .m_85950_(red, grn, blu, a[i]).m_5752_();
                }
            }
        }
    }
}
