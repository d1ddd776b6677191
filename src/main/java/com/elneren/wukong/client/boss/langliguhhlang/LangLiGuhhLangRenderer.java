/*
 * Draws the frog boss: the scaled model plus a frost glow layer, then a tube tongue, a rock on its
 * tip, a mist breath cone with ice shards, and a ring of fog with a ground mark. Each effect asks
 * a static method of LangLiGuhhLangEntity for its size or strength at the current action and
 * action age, and is skipped below a small threshold. toEntity repeats the model's rotation, flip
 * and scale so that bone points land where the drawn model is, and mouth positions follow the
 * animated head. Shapes are built as Vec3 points first and only then written to vertex buffers,
 * with IceArt drawing the mist, ice and ground mark.
 */
package com.elneren.wukong.client.boss.langliguhhlang;

import com.elneren.wukong.boss.langliguhhlang.LangLiGuhhLangEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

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

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * The frost frog boss: a tongue drawn as a tapering tube, a rock carried on its tip,
 * the breath cone and the surrounding freezing fog. All drawn as geometry, no particles.
 */
public class LangLiGuhhLangRenderer extends MobRenderer<LangLiGuhhLangEntity, LangLiGuhhLangModel> {

    public static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "wukong", "textures/entity/lang_li_guhh_lang/lang_li_guhh_lang.png");
    private static final ResourceLocation TONGUE =
            ResourceLocation.fromNamespaceAndPath("wukong", "textures/entity/lang_li_guhh_lang/tongue.png");
    /**
     * A render type made from the frost texture, fed to FrostLayer to draw the model over again.
     */
    private static final RenderType FROST = RenderType.m_110488_(
            ResourceLocation.fromNamespaceAndPath("wukong", "textures/entity/lang_li_guhh_lang/frost.png"));

    /**
     * Used both to scale the model and inside toEntity; changing one use without the other puts
     * the mouth and tongue out of line with the drawn head.
     */
    public static final float SCALE = 2.0F;
    /**
     * The tongue is SEGMENTS + 1 rings of SIDES vertices each, giving 20 × 8 = 160 quads.
     */
    private static final int SEGMENTS = 20;
    private static final int SIDES = 8;

    public LangLiGuhhLangRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new LangLiGuhhLangModel(ctx.m_174023_(LangLiGuhhLangModel.LAYER)), 1.8F);
        // Adds the frost glow, which draws after the base model on each frame.
        this.m_115326_(new FrostLayer(this));
    }

    @Override
    public ResourceLocation m_5478_(LangLiGuhhLangEntity frog) {
        return TEXTURE;
    }

    @Override
    protected void m_7546_(LangLiGuhhLangEntity frog, PoseStack pose, float partialTick) {
        pose.m_85841_(SCALE, SCALE, SCALE);
    }

    @Override
    public void m_7392_(LangLiGuhhLangEntity frog, float entityYaw, float partialTick,
                       PoseStack pose, MultiBufferSource buffers, int light) {
        super.m_7392_(frog, entityYaw, partialTick, pose, buffers, light);
        // The model and frost layer are still drawn by the super call, but while f_20919_ is
        // positive no tongue, rock, breath or fog is added.
        if (frog.f_20919_ > 0) return;

        int action = frog.getAction();
        float age = frog.actionAge(partialTick);
        // Blends the previous and current body yaw by partialTick, so the effects turn smoothly
        // between ticks.
        float yaw = Mth.m_14189_(partialTick, frog.f_20884_, frog.f_20883_);
        PoseStack toEntity = toEntity(yaw);

        // The tongue, drawn while it is out of the mouth.
        float[] tongue = LangLiGuhhLangEntity.tongue(action, age);
        // tongue holds a yaw offset, an angle and a length in slots 0, 1 and 2; a length of 0.05
        // or less counts as still in the mouth.
        if (tongue != null && tongue[2] > 0.05F) {
            Vec3 tip = renderTongue(action, age, yaw, toEntity, tongue, pose, buffers, light);
            // A held rock rides the tongue tip.
            if (LangLiGuhhLangEntity.rockHeld(action, age)) {
                IceArt ice = new IceArt(buffers, pose);
                // Raises the rock 0.15 above the tip, and the age * 0.2 argument makes it turn
                // over time.
                ice.rockChunk(tip.m_82520_(0.0, 0.15, 0.0), 0.85, age * 0.2, light);
            }
        }

        // Freezing breath: a cone of mist from the mouth.
        float breath = LangLiGuhhLangEntity.breath(action, age);
        if (breath > 0.02F) breath(frog, action, age, yaw, toEntity, breath, pose, buffers, light);

        // Freezing fog around the frog.
        float vapor = LangLiGuhhLangEntity.vaporRadius(action, age);
        if (vapor > 0.05F) vapor(frog, age, vapor, pose, buffers, light);
    }

    private static PoseStack toEntity(float bodyYaw) {
        PoseStack toEntity = new PoseStack();
        // Rotation, flip and lift must stay in this order; the combined matrix turns bone-space
        // points into entity-relative positions.
        toEntity.m_252781_(Axis.f_252436_.m_252977_(180.0F - bodyYaw));
        toEntity.m_85841_(-SCALE, -SCALE, SCALE);
        toEntity.m_252880_(0.0F, -1.501F, 0.0F);
        return toEntity;
    }

    private Vec3 point(PoseStack toEntity, String bone, float x, float y, float z) {
        // Asks the model for a point on the named bone and carries it through toEntity's matrix,
        // so it follows the bone's current pose.
        Vector3f p = toEntity.m_85850_().m_252922_().transformPosition(f_115290_.pointOn(bone, x, y, z));
        return new Vec3(p.x, p.y, p.z);
    }

    /** Breath cone: mist puffs growing with distance from the mouth, with ice shards scattered through it. */
    private void breath(LangLiGuhhLangEntity frog, int action, float age, float yaw, PoseStack toEntity,
                        float power, PoseStack pose, MultiBufferSource buffers, int light) {
        Vec3 mouth = point(toEntity, "head", 0, 1, -12.5F);
        // Action 21 gets a short cone of 5.0 blocks, and every other action gets 8.5.
        double length = action == 21 ? 5.0 : 8.5;
        Vec3 dir = Vec3.m_82498_(18, yaw);
        IceArt ice = new IceArt(buffers, pose);

        VertexConsumer mist = ice.mist();
        int puffs = 22;
        for (int i = 0; i < puffs; i++) {
            // Spreads the 22 puffs evenly along the cone and slides them outward with age,
            // wrapping back to the mouth; with age 10 and length 8.5, puff 0 has (11 % 8.5) / 8.5
            // ≈ 0.29.
            double s = (age * 1.1 + i * length / puffs) % length / length; // offset drift, outward
            Vec3 at = mouth.m_82549_(dir.m_82490_(s * length));
            if (at.f_82480_ < 0.25) at = new Vec3(at.f_82479_, 0.25, at.f_82481_); // skim the ground
            double radius = 0.45 + s * 2.2;
            // Fades with distance and also fades in near the mouth; at s ≈ 0.29 this is power ×
            // 0.95 × 0.82 × min(1, 2.16) ≈ 0.78 × power.
            float alpha = power * (float) (0.95 * (1.0 - s * 0.6)) * (float) Math.min(1.0, s * 6 + 0.4);
            ice.puff(mist, at, radius, i * 1.3 + age * 0.08, alpha, IceArt.iceLight(light));
        }

        // Ice shards scattered through the cone.
        VertexConsumer ice3 = ice.ice();
        // The seed depends only on m_19879_ and f_19797_, so every frame drawn while those two
        // hold repeats the same six shards and no flicker appears.
        RandomSource mr = RandomSource.m_216335_(frog.m_19879_() * 13L + frog.f_19797_);
        for (int i = 0; i < 6; i++) {
            double s = mr.m_188500_() * length;
            // The random spread grows with s, which widens the shards out into a cone rather than
            // a line.
            Vec3 at = mouth.m_82549_(dir.m_82490_(s)).m_82520_((mr.m_188500_() - 0.5) * s * 0.4,
                    (mr.m_188500_() - 0.5) * s * 0.3, (mr.m_188500_() - 0.5) * s * 0.4);
            ice.spike(ice3, at, new Vec3(mr.m_188500_() - 0.5, mr.m_188500_() - 0.5, mr.m_188500_() - 0.5),
                    0.18, 0.05, 4, 0, 0.9F * power, 0xF000F0);
        }
    }

    /** Freezing fog: a ring of mist walls + a low ice ground-mark spreading from the frog. */
    private void vapor(LangLiGuhhLangEntity frog, float age, float radius, PoseStack pose,
                       MultiBufferSource buffers, int light) {
        IceArt ice = new IceArt(buffers, pose);
        int lit = IceArt.iceLight(light);
        // The ground mark reaches 0.6 beyond the fog radius and turns slowly with age.
        ice.groundMark(ice.mark(), Vec3.f_82478_, radius + 0.6, age * 0.01, 0.6F, lit);

        VertexConsumer mist = ice.mist();
        int puffs = 22;
        for (int i = 0; i < puffs; i++) {
            double a = i * 6.2831855F / puffs + age * 0.03;
            // (i * 37 % 10) steps through 0, 7, 4, 1, 8, ..., which scatters puffs between 0.35
            // and 0.935 of the radius rather than on one circle.
            double r = radius * (0.35 + 0.65 * ((i * 37 % 10) / 10.0));
            double bob = Math.sin(age * 0.15 + i) * 0.15;
            // Three height tiers 0.45 apart, each bobbing by up to 0.15.
            Vec3 at = new Vec3(Math.cos(a) * r, 0.5 + (i % 3) * 0.45 + bob, Math.sin(a) * r);
            ice.puff(mist, at, 0.9 + (i % 4) * 0.3, i + age * 0.05, 0.55F, lit);
        }
        // A tight inner ring of mist close to the frog.
        for (int i = 0; i < 8; i++) {
            double a = i * 6.2831855F / 8.0F + age * 0.05;
            // Stays 1.4 from the centre whatever the fog radius, so the frog is wreathed even
            // while the outer ring is small.
            Vec3 at = new Vec3(Math.cos(a) * 1.4, 0.9 + Math.sin(age * 0.2 + i) * 0.3 + (i % 2) * 0.9, Math.sin(a) * 1.4);
            ice.puff(mist, at, 0.8, i * 2.0, 0.45F, lit);
        }
    }

    /**
     * The tongue: a tapering tube from the mouth along the aimed direction, sagging under
     * its own weight and lagging behind sideways sweeps. Returns the tip position.
     */
    private Vec3 renderTongue(int action, float age, float yaw, PoseStack toEntity, float[] tongue,
                              PoseStack pose, MultiBufferSource buffers, int light) {
        Vec3 mouth = point(toEntity, "head", 0, 1, -11.5F);
        // tongue[0] turns the aim away from the body yaw, and tongue[1] is negated as the first
        // angle; length comes from tongue[2].
        Vec3 dir = Vec3.m_82498_(-tongue[1], yaw + tongue[0]);
        double length = tongue[2];
        Vec3 right = Vec3.m_82498_(0, yaw + tongue[0] + 90);

        // The sweep lags the aim: yaw velocity drags the body of the tongue sideways.
        float[] ahead = LangLiGuhhLangEntity.tongue(action, age + 0.5F);
        float[] behind = LangLiGuhhLangEntity.tongue(action, age - 0.5F);
        // The aim change over one tick (half a tick each side); if either sample is null, as at
        // the start or end of the tongue action, the tongue gets no lag.
        float sweep = (ahead == null || behind == null) ? 0 : ahead[0] - behind[0];
        // Capped at ±1.8 and scaled with length/9.5; a sweep of 20 gives 1.0 × length / 9.5.
        double lag = Mth.m_14036_(sweep * 0.05F, -1.8F, 1.8F) * length / 9.5;

        // Sags less the steeper it points; actions 17 and 19 keep it nearly taut.
        double sag = ((action != 17 && action != 19)
                ? 0.3 + 0.5 * Math.max(0, 1.0 - Math.abs(tongue[1]) / 40.0) : 0.12) * length / 9.5;

        Vec3[] points = new Vec3[SEGMENTS + 1];
        for (int i = 0; i <= SEGMENTS; i++) {
            double s = i / (double) SEGMENTS;
            double bow = Math.sin(Math.PI * s); // zero at both ends: leaves the mouth, lands the tip
            Vec3 p = mouth.m_82549_(dir.m_82490_(length * s));
            p = p.m_82520_(0, -sag * bow, 0);
            // Lag grows toward the tip by the 0.4 + 0.6 s factor, but bow still brings the tip
            // back to the aimed point.
            p = p.m_82549_(right.m_82490_(-lag * bow * (0.4 + 0.6 * s)));
            points[i] = p;
        }

        VertexConsumer buffer = buffers.m_6299_(RenderType.m_110458_(TONGUE));
        PoseStack.Pose last = pose.m_85850_();
        Matrix4f matrix = last.m_252922_();
        Matrix3f normal = last.m_252943_();

        Vec3[][] rings = new Vec3[SEGMENTS + 1][SIDES];
        Vec3[][] norms = new Vec3[SEGMENTS + 1][SIDES];
        for (int i = 0; i <= SEGMENTS; i++) {
            // Local frame along the curve: tangent, a horizontal side and the up between them.
            Vec3 tangent = points[Math.min(SEGMENTS, i + 1)].m_82546_(points[Math.max(0, i - 1)]).m_82541_();
            Vec3 side = tangent.m_82537_(new Vec3(0, 1, 0));
            // A near-vertical tangent gives an almost zero cross product, so the aim's right
            // vector is used to keep the frame finite.
            if (side.m_82556_() < 0.001) side = right;
            side = side.m_82541_();
            Vec3 up = side.m_82537_(tangent).m_82541_();
            double s = i / (double) SEGMENTS;
            // Thins toward the tip, swelling near the end and closing off at the very tip.
            double uncurl = s > 0.82 ? Math.sin(Math.min(1, (s - 0.82) / 0.18) * Math.PI) : 0;
            // At s = 0 the ring is 0.34 by 0.16; at s ≈ 0.91, uncurl is 1 and the width reaches
            // about 0.45; the last ring shrinks to 0.3 and 0.4 of its size, which nearly closes
            // the tip.
            double rx = (0.34 - 0.08 * s + 0.18 * uncurl) * (i == SEGMENTS ? 0.3 : 1);
            double ry = (0.16 - 0.04 * s + 0.07 * uncurl) * (i == SEGMENTS ? 0.4 : 1);
            for (int k = 0; k < SIDES; k++) {
                double a = k * Math.PI * 2 / SIDES;
                Vec3 out = side.m_82490_(Math.cos(a) * rx).m_82549_(up.m_82490_(Math.sin(a) * ry));
                rings[i][k] = points[i].m_82549_(out);
                // Dividing by the radii, not multiplying, gives the true outward normal of the
                // ellipse, so lighting stays right on the flattened tube.
                norms[i][k] = side.m_82490_(Math.cos(a) / rx).m_82549_(up.m_82490_(Math.sin(a) / ry))
                        .m_82541_();
            }
        }

        for (int i = 0; i < SEGMENTS; i++) {
            float v0 = i / (float) SEGMENTS;
            float v1 = (i + 1) / (float) SEGMENTS;
            for (int k = 0; k < SIDES; k++) {
                // k2 wraps the last side back to the first vertex, while u1 still runs up to 1.0,
                // so the texture reaches the seam without a backward jump.
                int k2 = (k + 1) % SIDES;
                float u0 = k / (float) SIDES;
                float u1 = (k + 1) / (float) SIDES;
                // Four vertices per quad in ring order, going around the side and then back along
                // the next ring.
                vertex(buffer, matrix, normal, rings[i][k], norms[i][k], u0, v0, light);
                vertex(buffer, matrix, normal, rings[i][k2], norms[i][k2], u1, v0, light);
                vertex(buffer, matrix, normal, rings[i + 1][k2], norms[i + 1][k2], u1, v1, light);
                vertex(buffer, matrix, normal, rings[i + 1][k], norms[i + 1][k], u0, v1, light);
            }
        }
        return points[SEGMENTS];
    }

    private static void vertex(VertexConsumer buffer, Matrix4f matrix, Matrix3f normal,
                               Vec3 p, Vec3 n, float u, float v, int light) {
        // White vertex colour with no overlay, so only the texture and light set the look.
        buffer.m_252986_(matrix, (float) p.f_82479_, (float) p.f_82480_, (float) p.f_82481_).m_6122_(255, 255, 255, 255)
                .m_7421_(u, v).m_86008_(OverlayTexture.f_118083_).m_85969_(light)
                .m_252939_(normal, (float) n.f_82479_, (float) n.f_82480_, (float) n.f_82481_).m_5752_();
    }

    /** Self-lit frost glow, driven by the current action; hidden while dying. */
    private static class FrostLayer extends RenderLayer<LangLiGuhhLangEntity, LangLiGuhhLangModel> {
        FrostLayer(RenderLayerParent<LangLiGuhhLangEntity, LangLiGuhhLangModel> parent) {
            super(parent);
        }

        @Override
        public void m_6494_(PoseStack pose, MultiBufferSource buffers, int light, LangLiGuhhLangEntity frog,
                           float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                           float netHeadYaw, float headPitch) {
            // Like the main effects, the glow is skipped while f_20919_ is positive.
            if (frog.f_20919_ > 0) return;
            float glow = LangLiGuhhLangEntity.frostGlow(frog.getAction(), frog.actionAge(partialTick));
            if (glow <= 0.02F) return;
            // A sine of ageInTicks makes it pulse between 0.65 and 0.85 times glow.
            float flicker = glow * (0.75F + 0.1F * Mth.m_14031_(ageInTicks * 1.3F));
            // Draws the model again with the frost render type, its colour scaled by flicker in
            // all three channels.
            m_117386_().m_7695_(pose, buffers.m_6299_(FROST), 0xF00000, OverlayTexture.f_118083_,
                    flicker, flicker, flicker, 1.0F);
        }
    }
}
