/*
 * Renders the YellowLoongEntity boss at double model size with two extra layers, then draws
 * procedural lightning around it into a per-frame Sketch. The render override first stores
 * loong.fadeAlpha(partialTick) in f_115290_.alpha. The body render type choice, both layers and
 * the effect opacities all read that field, so it must be set before super runs. After the body, a
 * planted copy is drawn when isPlanted() holds. While f_20919_ is non-zero the sketch is flushed
 * at once; otherwise blade, palm, orbiting-orb and body lightning follow before a single flush.
 * modelPoint locates bone points for these effects by rebuilding the body transform on a separate
 * stack.
 */
package com.elneren.wukong.client.boss.yellowloong;

import com.elneren.wukong.boss.yellowloong.YellowLoongEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.function.Consumer;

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
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class YellowLoongRenderer extends MobRenderer<YellowLoongEntity, YellowLoongModel> {

    public static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("wukong", "textures/entity/yellow_loong/body.png");

    /** 自发光层的贴图。 */
    private static final ResourceLocation GLOW_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("wukong", "textures/entity/yellow_loong/glow.png");
    /**
     * Built once and shared by the planted glow pass and GlowLayer.
     */
    private static final RenderType GLOW = RenderType.m_110488_(GLOW_TEXTURE);

    private static final ResourceLocation GHOST_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("wukong", "textures/entity/yellow_loong/ghost.png");

    /** 模型整体放大倍数。 */
    private static final float SCALE = 2.0F;

    public YellowLoongRenderer(EntityRendererProvider.Context context) {
        super(context, new YellowLoongModel(context.m_174023_(YellowLoongModel.LAYER)), 0.9F);
        m_115326_(new GlowLayer(this));
        m_115326_(new ElectricLayer(this));
    }

    @Override
    public ResourceLocation m_5478_(YellowLoongEntity loong) {
        return TEXTURE;
    }

    @Override
    protected void m_7546_(YellowLoongEntity loong, PoseStack poseStack, float partialTick) {
        // This scale reaches the body and its layers only. modelPoint and planted apply SCALE
        // themselves, so a change here must be matched there.
        poseStack.m_85841_(SCALE, SCALE, SCALE);
    }

    @Override
    protected float m_6441_(YellowLoongEntity loong) {
        return 0.0F;
    }

    /** 淡入淡出时改用半透明渲染。 */
    @Override
    @Nullable
    protected RenderType m_7225_(YellowLoongEntity loong, boolean bodyVisible, boolean translucent,
                                       boolean glowing) {
        // Uses RenderType.m_110473_(TEXTURE) whenever the fade at partial tick 0 or the alpha
        // stored this frame is below 0.999. Otherwise the parent's choice stands.
        if (loong.fadeAlpha(0.0F) < 0.999F || f_115290_.alpha < 0.999F) {
            return RenderType.m_110473_(TEXTURE);
        }
        return super.m_7225_(loong, bodyVisible, translucent, glowing);
    }

    @Override
    public void m_7392_(YellowLoongEntity loong, float entityYaw, float partialTick, PoseStack poseStack,
                       MultiBufferSource buffers, int packedLight) {
        // 先把本帧 alpha 送进 model，本体与各渲染层都用它
        f_115290_.alpha = loong.fadeAlpha(partialTick);
        super.m_7392_(loong, entityYaw, partialTick, poseStack, buffers, packedLight);
        float bodyYaw = Mth.m_14189_(partialTick, loong.f_20884_, loong.f_20883_);
        YellowLoongArt.Sketch sketch = new YellowLoongArt.Sketch().at(poseStack.m_85850_().m_252922_());
        // The planted copy is drawn before the f_20919_ check, so it still shows while that
        // counter runs; only its arcs are skipped then.
        if (loong.isPlanted()) {
            planted(loong, partialTick, bodyYaw, poseStack, buffers, packedLight, sketch);
        }
        if (loong.f_20919_ != 0) {
            // 死亡过程中不画招式特效
            sketch.flush(buffers);
            return;
        }
        float alpha = f_115290_.alpha;
        float t = loong.actionAge(partialTick);
        // (long)(partialTick * 3) gives three fixed jitter patterns per tick, and the id term
        // keeps several loongs from sharing one.
        RandomSource random = RandomSource.m_216335_(loong.m_19879_() * 31L + loong.f_19797_ * 7L
                + (long) (partialTick * 3));
        // ---- 刃上的电 ----
        float charge = loong.bladeCharge(partialTick);
        if (charge > 0.15F && f_115290_.glaive.f_104207_) {
            // Needs charge above 0.15 and the glaive part's f_104207_ flag. The charge is capped
            // at 1.6 before alpha scales it: charge 2.0 at alpha 0.5 passes 0.8.
            bladeLightning(loong, partialTick, poseStack, sketch, random, Math.min(charge, 1.6F) * alpha);
        }
        // ---- 掌心蓄电 ----
        float hand = loong.handCharge(t);
        if (hand > 0.1F) {
            // 1.6 model pixels along the toLeftHand chain, which is 0.1 after modelPoint divides
            // by 16.
            Vec3 palm = modelPoint(loong, partialTick, f_115290_::toLeftHand, 0, 1.6F, 0);
            // hand 0.5 gives 2 bolts and hand 1.0 gives 4. Each starts 0.15 out along a random
            // unit direction and reaches 0.5 to 0.5 + 0.8 × hand.
            int bolts = 1 + (int) (hand * 3);
            // Rebinds to the unrotated pose, since planted or an earlier facing call may have
            // rebound the sketch.
            sketch.at(poseStack.m_85850_().m_252922_());
            for (int b = 0; b < bolts; b++) {
                Vec3 dir = new Vec3(random.m_188583_(), random.m_188583_(), random.m_188583_())
                        .m_82541_();
                YellowLoongArt.drawBolt(sketch, random, palm.m_82549_(dir.m_82490_(0.15)),
                        palm.m_82549_(dir.m_82490_(0.5 + random.m_188500_() * 0.8 * hand)), 0.045F, hand);
            }
            facing(poseStack, palm, sketch, () -> YellowLoongArt.orb(sketch, 0.08F + 0.3F * hand, hand));
        }
        // ---- 环绕的能量球 ----
        chargeOrbs(loong, partialTick, poseStack, sketch, random, alpha);
        // ---- 身上窜的电 ----
        float electric = loong.electric(partialTick) * alpha;
        if (electric > 0.25F) {
            sketch.at(poseStack.m_85850_().m_252922_());
            // electric already includes alpha: a value of 0.8 gives 1 + 2 = 3 bolts.
            int bolts = 1 + (int) (electric * 2.5F);
            for (int b = 0; b < bolts; b++) {
                // Each bolt starts on a circle of radius 0.5 at height 0.3 to 2.9. It ends at
                // radius 0.55, up to 0.8 radians around and 0.45 up or down from its start.
                double a = random.m_188500_() * Math.PI * 2, y = 0.3 + random.m_188500_() * 2.6;
                Vec3 from = new Vec3(Math.cos(a) * 0.5, y, Math.sin(a) * 0.5);
                double a2 = a + (random.m_188500_() - 0.5) * 1.6;
                Vec3 to = new Vec3(Math.cos(a2) * 0.55, y + (random.m_188500_() - 0.5) * 0.9, Math.sin(a2) * 0.55);
                YellowLoongArt.drawBolt(sketch, random, from, to, 0.03F, Math.min(1, electric));
            }
        }
        sketch.flush(buffers);
    }

    private void planted(YellowLoongEntity loong, float partialTick, float bodyYaw, PoseStack poseStack,
                         MultiBufferSource buffers, int packedLight, YellowLoongArt.Sketch sketch) {
        Vec3 here = new Vec3(Mth.m_14139_(partialTick, loong.f_19854_, loong.m_20185_()),
                Mth.m_14139_(partialTick, loong.f_19855_, loong.m_20186_()),
                Mth.m_14139_(partialTick, loong.f_19856_, loong.m_20189_()));
        // here is built from the previous-tick fields and the current position using partialTick,
        // so at is the planted point as an offset from the entity.
        Vec3 at = loong.plantedAt().m_82546_(here);
        poseStack.m_85836_();
        poseStack.m_85837_(at.f_82479_, at.f_82480_, at.f_82481_);
        // The yaw and the (−SCALE, −SCALE, SCALE) scale match the first steps of modelPoint,
        // giving the copy the body's orientation and size.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F - bodyYaw));
        poseStack.m_85841_(-SCALE, -SCALE, SCALE);
        // Two passes over the same geometry: the body texture at full colour, then GLOW with
        // 0xF000F0 as light and a colour of flicker.
        f_115290_.renderPlanted(poseStack, buffers.m_6299_(RenderType.m_110458_(TEXTURE)), packedLight,
                OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
        // Ranges from 0.5 to 1.0.
        float flicker = 0.75F + 0.25F * Mth.m_14031_((loong.f_19797_ + partialTick) * 2.1F);
        f_115290_.renderPlanted(poseStack, buffers.m_6299_(GLOW), 0xF000F0, OverlayTexture.f_118083_,
                flicker, flicker, flicker, 1.0F);
        poseStack.m_85849_();
        // 插在地上的兵器旁两道电弧
        if (loong.f_20919_ == 0) {
            // Without a partialTick term, the two arcs change once per tick rather than per frame.
            RandomSource random = RandomSource.m_216335_(loong.m_19879_() * 17L + loong.f_19797_ * 3L);
            sketch.at(poseStack.m_85850_().m_252922_());
            for (int i = 0; i < 2; i++) {
                // Each arc starts 0.2 from the planted point at a height of 0 to 3.5. It ends 0.7
                // out, 1.4 radians further round and 0.4 to 1.0 higher.
                double h = random.m_188500_() * 3.5, a = random.m_188500_() * Math.PI * 2;
                Vec3 from = at.m_82520_(Math.cos(a) * 0.2, h, Math.sin(a) * 0.2);
                Vec3 to = at.m_82520_(Math.cos(a + 1.4) * 0.7, h + 0.4 + random.m_188500_() * 0.6,
                        Math.sin(a + 1.4) * 0.7);
                YellowLoongArt.drawBolt(sketch, random, from, to, 0.04F, 0.8F);
            }
        }
    }

    /**
     * 环绕的能量球，颗数取自 {@link YellowLoongEntity#getCharge()}。
     */
    private void chargeOrbs(YellowLoongEntity loong, float partialTick, PoseStack poseStack,
                            YellowLoongArt.Sketch sketch, RandomSource random, float alpha) {
        int action = loong.getAction();
        // Action 34 triples the spin, shrinks the ring and forces every link bolt to draw.
        boolean squeeze = action == 34;
        // 这些招式不画能量球
        if (action >= 35 && action <= 43) {
            return;
        }
        int count = loong.getCharge();
        if (count <= 0) {
            return;
        }
        // full is count / 10, so four orbs give 0.4. Spin speed, link chance, brightness and size
        // all grow with it.
        float full = count / 10.0F;
        float time = loong.f_19797_ + partialTick;
        float spin = time * (0.03F + 0.05F * full) * (squeeze ? 3 : 1);
        // When squeezing, t / 38 clamped to 0..1 is passed to Mth.m_14179_ with 1.3 and 0.5.
        // Otherwise the radius stays 1.25.
        float t = loong.actionAge(partialTick);
        // 收拢时整圈向身体收
        double have = squeeze ? Mth.m_14179_(Mth.m_14036_(t / 38.0F, 0, 1), 1.3F, 0.5F) : 1.25;
        // All positions are computed first because each link needs the next orb's position; the
        // last orb wraps to the first.
        Vec3[] orbs = new Vec3[count];
        for (int i = 0; i < count; i++) {
            double a = spin + i * Math.PI * 2 / count;
            // Orbs are spaced 2π / count apart and bob 0.35 around height 1.9, each phase-shifted
            // by i × 1.7.
            double h = 1.9 + 0.35 * Math.sin(time * 0.07 + i * 1.7);
            orbs[i] = new Vec3(Math.cos(a) * have, h, Math.sin(a) * have);
        }
        // Ten orbs give bright equal to alpha; one orb gives 0.595 × alpha.
        float bright = (0.55F + 0.45F * full) * alpha;
        sketch.at(poseStack.m_85850_().m_252922_());
        for (int i = 0; i < count; i++) {
            Vec3 a = orbs[i], b = orbs[(i + 1) % count];
            // Links always draw at ten or more orbs or while squeezing. Otherwise each draws with
            // chance 0.2 + 0.5 × full, which is 0.4 for four orbs.
            if (count >= 10 || squeeze || random.m_188501_() < 0.2F + full * 0.5F) {
                YellowLoongArt.drawBolt(sketch, random, a, b, 0.03F, 0.55F * bright);
            }
        }
        float size = 0.09F + 0.05F * full;
        for (int i = 0; i < count; i++) {
            facing(poseStack, orbs[i], sketch, () -> YellowLoongArt.orb(sketch, size, bright));
        }
    }

    /**
     * Pushes, translates, rotates and rebinds, then draws, pops and rebinds so later strokes use
     * the restored pose.
     */
    private void facing(PoseStack poseStack, Vec3 at, YellowLoongArt.Sketch sketch, Runnable draw) {
        poseStack.m_85836_();
        poseStack.m_85837_(at.f_82479_, at.f_82480_, at.f_82481_);
        poseStack.m_252781_(f_114476_.m_253208_());
        sketch.at(poseStack.m_85850_().m_252922_());
        draw.run();
        poseStack.m_85849_();
        sketch.at(poseStack.m_85850_().m_252922_());
    }

    /** 模型坐标中某骨骼上的一点，换算到实体坐标。 */
    private Vec3 modelPoint(YellowLoongEntity loong, float partialTick, Consumer<PoseStack> path, float x, float y,
                            float z) {
        // A fresh stack, independent of the render pose. It applies yaw 180 − bodyYaw, flips X and
        // Y, applies SCALE and drops 1.501 before path applies the bone transforms.
        PoseStack toEntity = new PoseStack();
        float bodyYaw = Mth.m_14189_(partialTick, loong.f_20884_, loong.f_20883_);
        toEntity.m_252781_(Axis.f_252436_.m_252977_(180.0F - bodyYaw));
        toEntity.m_85841_(-1.0F, -1.0F, 1.0F);
        toEntity.m_85841_(SCALE, SCALE, SCALE);
        toEntity.m_252880_(0.0F, -1.501F, 0.0F);
        path.accept(toEntity);
        // x, y and z are in model pixels: the blade base's 13.2 becomes 0.825 before the bone
        // transforms and SCALE act on it.
        Vector3f p = toEntity.m_85850_().m_252922_()
                .transformPosition(new Vector3f(x / 16.0F, y / 16.0F, z / 16.0F));
        return new Vec3(p.x, p.y, p.z);
    }

    private void bladeLightning(YellowLoongEntity loong, float partialTick, PoseStack poseStack,
                                YellowLoongArt.Sketch sketch, RandomSource random, float amount) {
        Vec3 base = modelPoint(loong, partialTick, f_115290_::toGlaive, 0.0F, 13.2F, 0.0F);
        Vec3 tip = modelPoint(loong, partialTick, f_115290_::toBladeTip, 0.0F, 0.0F, 0.0F);
        // Maps amount 0.15..1.0 onto 0..1 and allows up to 1.6. Amount 1.0 gives 1.0; amount 1.6
        // gives 1.71, which is capped to 1.6.
        float strength = Mth.m_14036_((amount - 0.15F) / 0.85F, 0.0F, 1.6F);
        sketch.at(poseStack.m_85850_().m_252922_());
        // 沿刃身走的电
        int along = 1 + (int) (strength * 2.0F);
        for (int i = 0; i < along; i++) {
            double a = random.m_188500_() * 0.5;
            double b = a + 0.3 + random.m_188500_() * 0.5;
            YellowLoongArt.drawBolt(sketch, random, base.m_165921_(tip, a), base.m_165921_(tip, Math.min(1.0, b)),
                    0.045F, Math.min(1.0F, 0.7F * strength + 0.2F));
        }
        // 从刃上迸出去的电
        int off = (int) (strength * 3.0F);
        for (int i = 0; i < off; i++) {
            Vec3 from = base.m_165921_(tip, random.m_188500_());
            Vec3 dir = new Vec3(random.m_188583_(), random.m_188583_(), random.m_188583_()).m_82541_();
            YellowLoongArt.drawBolt(sketch, random, from,
                    from.m_82549_(dir.m_82490_(0.4 + random.m_188500_() * 0.9 * strength)), 0.035F,
                    Math.min(1.0F, strength));
        }
        YellowLoongArt.beam(sketch, true, base, tip, 0.32F * Math.min(1.0F, strength), 0x50C8FF,
                0.35F * Math.min(1.0F, strength));
        // 蓄满后刃上再亮三团
        if (amount > 1.05F) {
            // extra reaches 1 at amount 1.6, and amount 1.3 gives 0.5. The orbs use fractions
            // 0.15, 0.55 and 0.95 between base and tip.
            float extra = Mth.m_14036_((amount - 1.0F) / 0.6F, 0.0F, 1.0F);
            for (int i = 0; i < 3; i++) {
                Vec3 at = base.m_165921_(tip, 0.15 + i * 0.4);
                facing(poseStack, at, sketch, () -> YellowLoongArt.orb(sketch, 0.35F, 0.8F * extra));
            }
        }
    }

    /**
     * 自发光层：全身发光，刃随蓄电发亮；亮度跟随 model.alpha。
     */
    private static class GlowLayer extends RenderLayer<YellowLoongEntity, YellowLoongModel> {

        GlowLayer(RenderLayerParent<YellowLoongEntity, YellowLoongModel> parent) {
            super(parent);
        }

        @Override
        public void m_6494_(PoseStack poseStack, MultiBufferSource buffers, int light, YellowLoongEntity loong,
                           float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                           float netHeadYaw, float headPitch) {
            // Keeps drawing for f_20919_ up to 12, whereas ElectricLayer stops as soon as that
            // counter is non-zero.
            if (loong.f_20919_ > 12) return;
            YellowLoongModel glow = m_117386_();
            float a = glow.alpha;
            // 微弱的闪烁
            float pulse = 0.80F + 0.20F * Mth.m_14031_(ageInTicks * 2.3F) * Mth.m_14031_(ageInTicks * 0.9F + 1.0F);
            // The whole-body glow scales with the stored alpha only, passing 0xF000F0 as light.
            float emit = 0.60F * a;
            glow.m_7695_(poseStack, buffers.m_6299_(GLOW), 0xF000F0, OverlayTexture.f_118083_,
                    emit, emit, emit, 1.0F);

            // 刃的自发光随蓄电闪烁
            float charge = Math.min(1.0F, loong.bladeCharge(partialTick)) * pulse * a;
            if (charge > 0.02F) {
                glow.renderGlaive(poseStack, buffers.m_6299_(GLOW), 0xF000F0, OverlayTexture.f_118083_, charge);
            }
        }
    }

    /**
     * 带电时在身体上叠一层发光的幽影。
     */
    private static class ElectricLayer extends RenderLayer<YellowLoongEntity, YellowLoongModel> {

        ElectricLayer(RenderLayerParent<YellowLoongEntity, YellowLoongModel> parent) {
            super(parent);
        }

        @Override
        public void m_6494_(PoseStack poseStack, MultiBufferSource buffers, int light, YellowLoongEntity loong,
                           float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                           float netHeadYaw, float headPitch) {
            if (loong.f_20919_ > 0) return;
            YellowLoongModel electric = m_117386_();
            // Scaled by the alpha stored in the render override, so the overlay fades with the
            // body.
            float e = loong.electric(partialTick) * electric.alpha;
            if (e <= 0.02F) return;
            float flicker = 0.92F + 0.08F * Mth.m_14031_(ageInTicks * 1.7F);
            VertexConsumer vc = buffers.m_6299_(RenderType.m_234338_(GHOST_TEXTURE));
            // Flicker keeps opacity within 0.92 to 1.0 of 0.8*e, capped at 1.
            float a = Math.min(1.0F, 0.80F * e * flicker);
            electric.m_7695_(poseStack, vc, 0xF000F0, OverlayTexture.f_118083_, 0.86F, 0.95F, 1.0F, a);
        }
    }
}
