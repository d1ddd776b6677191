/*
 * Draws the boss as its model scaled by SCALE, with a pulsing lava overlay layer, and then adds a
 * tube-mesh tongue and mouth fire in entity space. Each frame reads the entity's action and action
 * age and interpolates the body yaw. From these it builds a matrix that maps model-local bone
 * points into entity space, which point() uses to find the mouth. renderTongue and
 * BawLangLangFireArt then draw from that mouth point. The tongue and fire are skipped while dying,
 * while the lava layer fades out over the same period.
 */
package com.elneren.wukong.client.boss.bawlanglang;

import com.elneren.wukong.boss.bawlanglang.BawLangLangEntity;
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
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public class BawLangLangRenderer extends MobRenderer<BawLangLangEntity, BawLangLangModel> {

    public static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "wukong", "textures/entity/baw_lang_lang/baw_lang_lang.png");

    private static final ResourceLocation TONGUE = ResourceLocation.fromNamespaceAndPath(
            "wukong", "textures/entity/baw_lang_lang/tongue.png");

    private static final RenderType LAVA = RenderType.m_110488_(ResourceLocation.fromNamespaceAndPath(
            "wukong", "textures/entity/baw_lang_lang/lava.png"));

    /**
     * Used both to scale the drawn model and, negated on x and y, in toEntity, so effect positions
     * stay on the drawn body.
     */
    public static final float SCALE = 2.0f;

    public BawLangLangRenderer(EntityRendererProvider.Context context) {
        // The last argument is the shadow radius.
        super(context, new BawLangLangModel(context.m_174023_(BawLangLangModel.LAYER)), 1.8f);
        m_115326_(new LavaLayer(this));
    }

    @Override
    public ResourceLocation m_5478_(BawLangLangEntity frog) {
        return TEXTURE;
    }

    @Override
    protected void m_7546_(BawLangLangEntity frog, PoseStack poseStack, float partialTick) {
        poseStack.m_85841_(SCALE, SCALE, SCALE);
    }

    @Override
    public void m_7392_(BawLangLangEntity frog, float entityYaw, float partialTick,
                       PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        super.m_7392_(frog, entityYaw, partialTick, poseStack, buffers, packedLight);
        // This check comes after the inherited drawing, so the body still renders while dying.
        if (frog.f_20919_ > 0) return; // no tongue or fire while dying

        int action = frog.getAction();
        float age = frog.actionAge(partialTick);
        // Blends previous and current body yaw by the partial tick, so the tongue and fire turn
        // smoothly with the model.
        float bodyYaw = Mth.m_14189_(partialTick, frog.f_20884_, frog.f_20883_);

        PoseStack toEntity = toEntity(bodyYaw); // same transform the entity model renders with

        // The tongue: its own ring mesh, with glowing heat along it
        float[] tongue = frog.tongueNow(action, age);
        // tongue[0] is added to the body yaw, tongue[1] is negated as the other angle and
        // tongue[2] is the length; lengths up to 0.05 draw nothing.
        if (tongue != null && tongue[2] > 0.05f) {
            renderTongue(action, age, bodyYaw, toEntity, tongue, poseStack, buffers, packedLight);
        }

        float mouthFire = BawLangLangEntity.mouthFire(action, age);
        float column = BawLangLangEntity.fireColumn(action, age);
        if (mouthFire > 0.02f || column > 0.02f) {
            BawLangLangFireArt art = new BawLangLangFireArt(buffers, poseStack);
            Vec3 mouth = point(toEntity, "head", 0, 0.5f, -12.5f);
            // Animation clock at half the tick rate, shared by the fire pieces.
            float time = (frog.f_19797_ + partialTick) * 0.5f;

            if (mouthFire > 0.02f) {
                // At full mouthFire the size is 1.05 and the glow is about 2.52 across; near zero
                // it shrinks toward 0.5.
                double size = 0.5 + 0.55 * mouthFire;
                art.glowSprite(mouth, size * 2.4, 255, 140, 50, 0.55f * mouthFire);
                art.ball(art.balls(), mouth, size, time * 0.6f, mouthFire);
                art.flame(art.flames(), mouth.m_82520_(0, -0.15, 0), size * 0.8, size * 1.3, time + 1f, mouthFire * 0.9f);
            }
            if (column > 0.02f) { // a tall column of fire rising from the mouth
                VertexConsumer flames = art.flames();
                // Nine flames stacked 0.75 apart reach 6 blocks up. Width narrows from 1.6 to 0.8,
                // and strength falls to 0.44 of column at the top.
                for (int i = 0; i < 9; i++) {
                    double h = i * 0.75;
                    double wobble = Math.sin(time * 0.7 + i) * 0.12;
                    Vec3 at = mouth.m_82520_(wobble, h, Math.cos(time * 0.6 + i * 1.7) * 0.12);
                    double width = 1.6 - i * 0.1;
                    art.flame(flames, at, width, 1.6, time + i * 1.3f, column * (1f - i * 0.07f));
                }
                art.glowSprite(mouth.m_82520_(0, 2.0, 0), 5.0, 255, 120, 40, 0.5f * column);
            }
        }
    }

    /** The model-local → entity-space matrix this frame renders with. */
    private static PoseStack toEntity(float bodyYaw) {
        PoseStack toEntity = new PoseStack();
        // Rotates by 180 − bodyYaw so model-forward lines up with the body's facing.
        toEntity.m_252781_(Axis.f_252436_.m_252977_(180f - bodyYaw));
        // Negating x and y turns model space into entity space while applying the same SCALE as
        // the inherited scaling.
        toEntity.m_85841_(-SCALE, -SCALE, SCALE);
        // Pushed after the scale, so points are shifted before scaling and the −1.501 ends up as
        // about 3.0 upward.
        toEntity.m_252880_(0, -1.501f, 0);
        return toEntity;
    }

    /** A model-local point on a posed bone, projected into entity space. */
    private Vec3 point(PoseStack toEntity, String bone, float lx, float ly, float lz) {
        // Transforms the posed bone point through toEntity's pose matrix, giving a position
        // relative to the entity that the render poseStack then places.
        Vector3f p = toEntity.m_85850_().m_252922_().transformPosition(f_115290_.pointOn(bone, lx, ly, lz));
        return new Vec3(p.x, p.y, p.z);
    }

    /** The tongue, drawn as a tube of rings along a sagging, sideways-bowed spine,
     *  swelling near the tip. */
    private static final int SEGMENTS = 20;
    private static final int SIDES = 8;

    private void renderTongue(int action, float age, float bodyYaw, PoseStack toEntity, float[] tongue,
                              PoseStack poseStack, MultiBufferSource buffers, int light) {
        Vec3 mouth = point(toEntity, "head", 0, 0.6f, -12f);
        Vec3 dir = Vec3.m_82498_(-tongue[1], bodyYaw + tongue[0]);
        double length = tongue[2];
        // The tongue trails its own sideways sweep: the lag follows the sweep rate,
        // so it fades together with the sweep.
        Vec3 right = Vec3.m_82498_(0, bodyYaw + tongue[0] + 90f);
        float[] ahead = BawLangLangEntity.tongue(action, age + 0.5f);
        float[] behind = BawLangLangEntity.tongue(action, age - 0.5f);
        // Samples the tongue one tick apart, so the sweep is in degrees per tick; zero if either
        // sample is missing.
        float sweep = ahead != null && behind != null ? ahead[0] - behind[0] : 0f; // deg/tick
        // Example: a sweep of 6 gives 0.3 before clamping, times length/7.5, so a lag of 0.3 at
        // length 7.5. The clamp caps this from a sweep of 36 upward.
        double lag = Mth.m_14036_(sweep * 0.05f, -1.8f, 1.8f) * length / 7.5;
        double sag = 0.35 * length / 7.5;
        Vec3[] points = new Vec3[SEGMENTS + 1];
        for (int i = 0; i <= SEGMENTS; i++) {
            double s = i / (double) SEGMENTS;
            // bow is 0 at the mouth and the tip and 1 at the middle. Sag and lag therefore bend
            // the tongue without moving its ends, and (0.4 + 0.6s) pushes the lag toward the tip.
            double bow = Math.sin(Math.PI * s);
            Vec3 p = mouth.m_82549_(dir.m_82490_(length * s)).m_82520_(0, -sag * bow, 0)
                    .m_82549_(right.m_82490_(-lag * bow * (0.4 + 0.6 * s)));
            if (p.f_82480_ < 0.12) p = new Vec3(p.f_82479_, 0.12, p.f_82481_); // keep it above the ground
            points[i] = p;
        }

        VertexConsumer buffer = buffers.m_6299_(RenderType.m_110458_(TONGUE));
        PoseStack.Pose last = poseStack.m_85850_();
        Matrix4f matrix = last.m_252922_();
        Matrix3f normal = last.m_252943_();

        Vec3[][] rings = new Vec3[SEGMENTS + 1][SIDES];
        Vec3[][] normals = new Vec3[SEGMENTS + 1][SIDES];
        for (int i = 0; i <= SEGMENTS; i++) {
            // Central difference of neighbouring points, one-sided at the two ends.
            Vec3 tangent = points[Math.min(SEGMENTS, i + 1)].m_82546_(points[Math.max(0, i - 1)]).m_82541_();
            Vec3 side = tangent.m_82537_(new Vec3(0, 1, 0));
            // A near-vertical tangent makes the cross product vanish, so the sideways vector is
            // used instead.
            if (side.m_82556_() < 1.0e-3) side = right;
            side = side.m_82541_();
            // side, up and tangent form a right-angled frame for this ring.
            Vec3 up = side.m_82537_(tangent).m_82541_();
            double s = i / (double) SEGMENTS;
            // Over s from 0.8 to 1 the sine rises and falls, peaking at s = 0.9 and back to 0 at
            // the tip.
            double tip = s > 0.8 ? Math.sin(Math.min(1, (s - 0.8) / 0.2) * Math.PI) : 0; // swell near the tip
            // Example: the first ring is 0.32 wide and 0.15 high, and the last is 0.072 by 0.044,
            // nearly closing the tip.
            double width = (0.32 - 0.08 * s + 0.2 * tip) * (i == SEGMENTS ? 0.3 : 1.0);
            double height = (0.15 - 0.04 * s + 0.07 * tip) * (i == SEGMENTS ? 0.4 : 1.0);
            for (int k = 0; k < SIDES; k++) {
                double a = Math.PI * 2 * k / SIDES;
                rings[i][k] = points[i].m_82549_(side.m_82490_(Math.cos(a) * width)).m_82549_(up.m_82490_(Math.sin(a) * height));
                // Dividing by the radii gives the normal of the flattened ellipse rather than a
                // circle's, so lighting follows the oval cross-section.
                normals[i][k] = side.m_82490_(Math.cos(a) / width).m_82549_(up.m_82490_(Math.sin(a) / height)).m_82541_();
            }
        }
        // Each quad joins ring i to ring i + 1. v runs along the tongue, and u runs around it to
        // 1.0 while k2 wraps back to the first side.
        for (int i = 0; i < SEGMENTS; i++) {
            float v0 = i / (float) SEGMENTS, v1 = (i + 1) / (float) SEGMENTS;
            for (int k = 0; k < SIDES; k++) {
                int k2 = (k + 1) % SIDES;
                float u0 = k / (float) SIDES, u1 = (k + 1) / (float) SIDES;
                vertex(buffer, matrix, normal, rings[i][k], normals[i][k], u0, v0, light);
                vertex(buffer, matrix, normal, rings[i][k2], normals[i][k2], u1, v0, light);
                vertex(buffer, matrix, normal, rings[i + 1][k2], normals[i + 1][k2], u1, v1, light);
                vertex(buffer, matrix, normal, rings[i + 1][k], normals[i + 1][k], u0, v1, light);
            }
        }

        // The heat: additive glow along the tongue, and a flame at the tip when the sweep is fierce.
        BawLangLangFireArt art = new BawLangLangFireArt(buffers, poseStack);
        // Glows at points 2, 5, …, 20, seven in all.
        for (int i = 2; i <= SEGMENTS; i += 3) {
            art.glowSprite(points[i], 0.5, 255, 110, 40, 0.5f);
        }
        if (Math.abs(sweep) > 2f) {
            Vec3 tipAt = points[SEGMENTS];
            // The tip flame is set at height 0.05, just above the ground, under the tip.
            art.flame(art.flames(), new Vec3(tipAt.f_82479_, 0.05, tipAt.f_82481_), 1.1, 1.3, age * 0.8f, 0.85f);
        }
    }

    private static void vertex(VertexConsumer buffer, Matrix4f matrix, Matrix3f normal,
                               Vec3 p, Vec3 n, float u, float v, int light) {
        // Writes position, colour, texture, overlay, light and normal in turn, then ends the
        // vertex; full white leaves the texture colours unchanged.
        buffer.m_252986_(matrix, (float) p.f_82479_, (float) p.f_82480_, (float) p.f_82481_)
                .m_6122_(255, 255, 255, 255)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(light)
                .m_252939_(normal, (float) n.f_82479_, (float) n.f_82480_, (float) n.f_82481_)
                .m_5752_();
    }

    /**
     * The lava coat: the lava texture drawn over the body with the additive {@code eyes} render
     * type, pulsing, hotter with the action's heat, and fading out while dying.
     */
    private static class LavaLayer extends RenderLayer<BawLangLangEntity, BawLangLangModel> {
        LavaLayer(RenderLayerParent<BawLangLangEntity, BawLangLangModel> parent) {
            super(parent);
        }

        @Override
        public void m_6494_(PoseStack poseStack, MultiBufferSource buffers, int light,
                           BawLangLangEntity frog, float limbSwing, float limbSwingAmount,
                           float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
            // No action heat while dying, so only the base pulse remains to fade.
            float heat = frog.f_20919_ > 0 ? 0f
                    : BawLangLangEntity.heat(frog.getAction(), frog.actionAge(partialTick));
            // Example: a death counter of 5 gives 0.667, and 15 or more gives 0.
            float dying = frog.f_20919_ > 0 ? Math.max(0f, 1f - frog.f_20919_ / 15f) : 1f; // the fade
            // With no heat the glow pulses between 0.42 and 0.58; at heat 1 it pulses between 0.92
            // and 1.08.
            float glow = (0.5f + 0.08f * Mth.m_14031_(ageInTicks * 0.15f) + 0.5f * heat) * dying;
            if (glow <= 0.02f) return;
            // All three colour channels take glow, so the additive lava brightens and dims as a
            // whole.
            m_117386_().m_7695_(poseStack, buffers.m_6299_(LAVA), 15728640,
                    OverlayTexture.f_118083_, glow, glow, glow, 1f);
        }
    }
}
