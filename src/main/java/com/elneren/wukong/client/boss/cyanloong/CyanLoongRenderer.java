package com.elneren.wukong.client.boss.cyanloong;

import com.elneren.wukong.boss.cyanloong.CyanLoongEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.function.Consumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * The Cyan Loong's renderer. The whole rig is drawn at 2x. On top of the mob model it draws
 * procedural lightning along the blade while the sword is charged and a gathering bolt with a
 * glow at the left palm.
 */
public class CyanLoongRenderer extends MobRenderer<CyanLoongEntity, CyanLoongModel> {

    public static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("wukong", "textures/entity/cyan_loong/body.png");

    private static final RenderType BLADE_GLOW = RenderType.m_110488_(
            ResourceLocation.fromNamespaceAndPath("wukong", "textures/entity/cyan_loong/blade_glow.png"));

    private static final float SCALE = 2.0F;

    public CyanLoongRenderer(EntityRendererProvider.Context context) {
        // 1.3 is the shadow radius MobRenderer takes. GlowLayer is registered here so it runs for
        // every frame of this renderer.
        super(context, new CyanLoongModel(context.m_174023_(CyanLoongModel.LAYER)), 1.3F);
        m_115326_(new GlowLayer(this));
    }

    @Override
    public ResourceLocation m_5478_(CyanLoongEntity entity) {
        return TEXTURE;
    }

    @Override
    protected void m_7546_(CyanLoongEntity entity, PoseStack poseStack, float partialTick) {
        // modelPoint repeats this SCALE. Lightning anchors line up with the drawn model only while
        // both use the same factor.
        poseStack.m_85841_(SCALE, SCALE, SCALE);
    }

    @Override
    protected float m_6441_(CyanLoongEntity entity) {
        return 0.0F;
    }

    @Override
    public void m_7392_(CyanLoongEntity loong, float yaw, float partialTick, PoseStack poseStack,
                        MultiBufferSource buffers, int light) {
        super.m_7392_(loong, yaw, partialTick, poseStack, buffers, light);

        // All lightning and palm effects stop as soon as f_20919_ turns positive. GlowLayer keeps
        // the blade glow until it passes 10.
        if (loong.f_20919_ > 0) {
            return;
        }
        float age = loong.actionAge(partialTick);
        // seeded from the entity and the tick so the bolts hold their shape within a frame
        RandomSource random = RandomSource.m_216335_(
                loong.m_19879_() * 31L + loong.f_19797_ * 7L + (long) (partialTick * 3.0F));
        // (long)(partialTick * 3) is 0, 1 or 2, so the seed, and with it every bolt shape, changes
        // at most three times per tick. For example, partialTick 0.5 gives 1. All bolts, beams and
        // glows share this one buffer.
        VertexConsumer light2 = buffers.m_6299_(RenderType.m_110502_());
        // Taken from the incoming pose, which matches the entity-relative points that modelPoint
        // returns.
        Matrix4f matrix = poseStack.m_85850_().m_252922_();

        // lightning along the blade while the sword is charged
        float charge = loong.swordCharge(partialTick);
        // The sword bolts draw from the shared random before the palm bolts, so reordering these
        // blocks reshapes both. The charge is capped at 1.6, the ceiling swordLightning's own
        // clamps assume.
        if (charge > 0.15F && f_115290_.sword.f_104207_) {
            swordLightning(loong, partialTick, poseStack, light2, random, Math.min(charge, 1.6F));
        }

        // the conjured bolt gathering in the palm
        float hand = loong.handCharge(age);
        if (hand > 0.1F) {
            Vec3 palm = modelPoint(loong, partialTick, f_115290_::toLeftHand, 0.0F, 2.5F, 0.0F);
            // One bolt at minimum, plus one per third of hand charge: hand 0.5 gives 2 and hand
            // 1.0 gives 4.
            int bolts = 1 + (int) (hand * 3.0F);
            for (int b = 0; b < bolts; b++) {
                // A normalised Gaussian vector points in a uniformly random direction. Each bolt
                // starts 0.2 from the palm and ends between 0.6 and 0.6 + 0.8 * hand away.
                Vec3 dir = new Vec3(random.m_188583_(), random.m_188583_(), random.m_188583_()).m_82541_();
                CyanLoongArt.drawBolt(matrix, light2, random,
                        palm.m_82549_(dir.m_82490_(0.2)),
                        palm.m_82549_(dir.m_82490_(0.6 + random.m_188500_() * 0.8 * hand)),
                        0.05F, hand);
            }
            // the little gathering star at the palm itself
            poseStack.m_85836_();
            // The push and pop pair keeps this translation and rotation out of the caller's pose.
            poseStack.m_85837_(palm.f_82479_, palm.f_82480_, palm.f_82481_);
            poseStack.m_252781_(f_114476_.m_253208_());
            // A wide cyan halo under a small near-white core. At hand 1.0 the sizes are 1.3 and
            // 0.55, with alphas 0.55 and 0.95.
            CyanLoongArt.glow(poseStack.m_85850_().m_252922_(), light2, 1.1F * hand + 0.2F, 0x8CC4FF, 0.55F * hand);
            CyanLoongArt.glow(poseStack.m_85850_().m_252922_(), light2, 0.45F * hand + 0.1F, 0xF2F8FF, 0.95F * hand);
            poseStack.m_85849_();
        }
    }

    /**
     * The entity-relative point of a body-part-local point {@code (x, y, z)} in model px: the same
     * transforms the model tree applies, walked to the part and carried out through its parents.
     */
    private Vec3 modelPoint(CyanLoongEntity loong, float partialTick, Consumer<PoseStack> path,
                            float x, float y, float z) {
        // Rebuilds the entity setup in a fixed order: body-yaw turn, the (-1, -1, 1) flip, SCALE,
        // then the -1.501 shift, after which path walks the model parts. Changing any step or its
        // order moves every anchor off the model.
        PoseStack toEntity = new PoseStack();
        // Interpolated with partialTick so anchors move smoothly between ticks.
        float bodyYaw = Mth.m_14189_(partialTick, loong.f_20884_, loong.f_20883_);
        toEntity.m_252781_(Axis.f_252436_.m_252977_(180.0F - bodyYaw));
        toEntity.m_85841_(-1.0F, -1.0F, 1.0F);
        toEntity.m_85841_(SCALE, SCALE, SCALE);
        toEntity.m_252880_(0.0F, -1.501F, 0.0F);
        path.accept(toEntity);
        // Dividing by 16 turns model px into units. A point 16 px from the part origin ends up 2
        // blocks away after SCALE.
        Vector3f p = toEntity.m_85850_().m_252922_().transformPosition(new Vector3f(x / 16.0F, y / 16.0F, z / 16.0F));
        return new Vec3(p.x, p.y, p.z);
    }

    /**
     * The lightning riding the blade: bolts running along the edge, arcs peeling off it, a beam
     * along the steel, and a burst of glows once {@code amount} passes 1.05.
     */
    private void swordLightning(CyanLoongEntity loong, float partialTick, PoseStack poseStack,
                                VertexConsumer light, RandomSource random, float amount) {
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        Vec3 base = modelPoint(loong, partialTick, f_115290_::toSword,
                CyanLoongModel.BLADE_BASE.x, CyanLoongModel.BLADE_BASE.y, CyanLoongModel.BLADE_BASE.z);
        Vec3 tip = modelPoint(loong, partialTick, f_115290_::toSword,
                CyanLoongModel.BLADE_TIP.x, CyanLoongModel.BLADE_TIP.y, CyanLoongModel.BLADE_TIP.z);
        // Maps the 0.15 threshold to 0 and an amount of 1.0 to 1. The 1.6 cap on amount gives
        // about 1.71, which is clamped to 1.6.
        float strength = Mth.m_14036_((amount - 0.15F) / 0.85F, 0.0F, 1.6F);
        // bolts along the blade, more of them as the charge grows
        int along = 1 + (int) (strength * 2.0F);
        for (int i = 0; i < along; i++) {
            double a = random.m_188500_() * 0.5;
            // a stays under 0.5 and b starts at least 0.3 past it, so every bolt covers at least
            // 0.3 of the blade before the clamp at the tip.
            double b = a + 0.3 + random.m_188500_() * 0.5;
            CyanLoongArt.drawBolt(matrix, light, random, base.m_165921_(tip, a), base.m_165921_(tip, Math.min(1.0, b)),
                    0.05F, Math.min(1.0F, 0.7F * strength + 0.2F));
        }
        // tiny arcs peeling off the edge, their reach growing with the held charge
        int off = (int) (strength * 3.0F);
        for (int i = 0; i < off; i++) {
            Vec3 from = base.m_165921_(tip, random.m_188500_());
            Vec3 dir = new Vec3(random.m_188583_(), random.m_188583_(), random.m_188583_()).m_82541_();
            CyanLoongArt.drawBolt(matrix, light, random, from,
                    from.m_82549_(dir.m_82490_(0.4 + random.m_188500_() * 0.9 * strength)), 0.04F, Math.min(1.0F, strength));
        }
        // the cyan bloom along the held blade
        CyanLoongArt.beam(matrix, light, base, tip, 0.5F * Math.min(1.0F, strength), 0x8CC4FF, 0.18F * Math.min(1.0F, strength));
        // a bright burst of glows along the edge once the charge passes 1.05
        if (amount > 1.05F) {
            // extra ramps from about 0.08 at amount 1.05 to 1.0 at 1.6, so the burst fades in.
            float extra = Mth.m_14036_((amount - 1.0F) / 0.6F, 0.0F, 1.0F);
            for (int i = 0; i < 3; i++) {
                // Three glows, at 0.2, 0.55 and 0.9 of the way from base to tip.
                Vec3 at = base.m_165921_(tip, 0.2 + i * 0.35);
                poseStack.m_85836_();
                poseStack.m_85837_(at.f_82479_, at.f_82480_, at.f_82481_);
                poseStack.m_252781_(f_114476_.m_253208_());
                CyanLoongArt.glow(poseStack.m_85850_().m_252922_(), light, 1.2F, 0x8CC4FF, 0.4F * extra);
                CyanLoongArt.glow(poseStack.m_85850_().m_252922_(), light, 0.5F, 0xF2F8FF, 0.6F * extra);
                poseStack.m_85849_();
            }
        }
    }

    /** The sword's self-lit glow, scaled by the sword charge. */
    private static class GlowLayer extends RenderLayer<CyanLoongEntity, CyanLoongModel> {
        GlowLayer(RenderLayerParent<CyanLoongEntity, CyanLoongModel> parent) {
            super(parent);
        }

        @Override
        public void m_6494_(PoseStack poseStack, MultiBufferSource buffers, int light, CyanLoongEntity loong,
                            float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                            float netHeadYaw, float headPitch) {
            if (loong.f_20919_ > 10) { // no glow late in the death animation
                return;
            }
            // Capped at 1, so a charge above 1 strengthens the lightning but not this glow.
            float charge = Math.min(1.0F, loong.swordCharge(partialTick));
            if (charge > 0.02F) {
                // flickering brightness
                float flicker = 0.75F + 0.25F * Mth.m_14031_(ageInTicks * 2.3F) * Mth.m_14031_(ageInTicks * 0.9F + 1.0F);
                m_117386_().renderSwordGlow(poseStack, buffers.m_6299_(BLADE_GLOW), charge * flicker);
            }
        }
    }
}
