/*
 * Draws the boss model at double size, then adds attack effects from the entity's current action
 * and action age: a tube-shaped tongue along a sagging, lagging curve, electric bolts between
 * fixed bone anchor points, and a throat glow. Bone-local points go through the PoseStack built by
 * toEntity so they land in the entity's render space. All bolts, strokes and glows for one frame
 * are gathered in a single ThunderArt, created only when needed and flushed once at the end of the
 * render call. A nested layer draws the eye and sac overlays, whose brightness follows the same
 * sac glow value.
 */
package com.elneren.wukong.client.boss.langliguhhbaw;

import com.elneren.wukong.boss.langliguhhbaw.LangLiGuhhBawEntity;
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

/** Renders the boss with emissive eye and throat sac overlays; attacks draw a procedural tongue
 *  and lightning anchored to model bones. */
public class LangLiGuhhBawRenderer extends MobRenderer<LangLiGuhhBawEntity, LangLiGuhhBawModel> {
    public static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("wukong", "textures/entity/lang_li_guhh_baw/lang_li_guhh_baw.png");
    private static final ResourceLocation TONGUE = ResourceLocation.fromNamespaceAndPath("wukong", "textures/entity/lang_li_guhh_baw/tongue.png");
    private static final RenderType EYES = RenderType.m_110488_(ResourceLocation.fromNamespaceAndPath("wukong", "textures/entity/lang_li_guhh_baw/eyes.png"));
    private static final RenderType SAC = RenderType.m_110488_(ResourceLocation.fromNamespaceAndPath("wukong", "textures/entity/lang_li_guhh_baw/sac.png"));
    /**
     * Applied uniformly in m_7546_. toEntity scales by the same literal 2, but the two values are
     * not linked in code.
     */
    public static final float SCALE = 2.0f;
    /**
     * SEGMENTS splits the tongue lengthwise into SEGMENTS + 1 centre points and rings; SIDES is
     * the number of vertices around each ring.
     */
    private static final int SEGMENTS = 20, SIDES = 8;
    /**
     * Each row is {bone name, x, y, z}, a bone-local point fed to point(). The floats are boxed,
     * so crackle unboxes them with casts.
     */
    private static final Object[][] ANCHORS = {
            {"chest", -8f, -10f, -2f}, {"chest", 8f, -10f, -2f}, {"chest", 0f, -10.5f, 4f},
            {"body", -9f, -8f, 4f}, {"body", 9f, -8f, 4f}, {"body", 0f, -11f, 6f},
            {"head", -8f, -6f, -6f}, {"head", 8f, -6f, -6f}, {"head", 0f, -6.5f, -2f},
            {"right_forearm", 0f, 5f, 0f}, {"left_forearm", 0f, 5f, 0f},
            {"right_hand", 0f, 1f, -3f}, {"left_hand", 0f, 1f, -3f},
            {"right_thigh", 0f, 6f, 0f}, {"left_thigh", 0f, 6f, 0f}};

    public LangLiGuhhBawRenderer(EntityRendererProvider.Context context) {
        // The last argument is the shadow radius.
        super(context, new LangLiGuhhBawModel(context.m_174023_(LangLiGuhhBawModel.LAYER)), 1.8f);
        this.m_115326_(new GlowLayer(this));
    }

    public ResourceLocation m_5478_(LangLiGuhhBawEntity frog) { return TEXTURE; }

    protected void m_7546_(LangLiGuhhBawEntity frog, PoseStack poseStack, float partialTick) {
        poseStack.m_85841_(SCALE, SCALE, SCALE);
    }

    public void m_7392_(LangLiGuhhBawEntity frog, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int light) {
        super.m_7392_(frog, entityYaw, partialTick, poseStack, buffers, light);
        // While f_20919_ is positive, only the base model drawn by super is shown, with no tongue,
        // crackle or sac glow.
        if (frog.f_20919_ > 0) return;
        int action = frog.getAction();
        float age = frog.actionAge(partialTick);
        // Body yaw is interpolated by partialTick so effects follow the body smoothly between
        // ticks.
        float bodyYaw = Mth.m_14189_(partialTick, frog.f_20884_, frog.f_20883_);
        PoseStack toEntity = toEntity(bodyYaw);
        float[] tongue = LangLiGuhhBawEntity.tongue(action, age);
        ThunderArt art = null;
        // renderTongue reads the array as yaw offset, pitch and length. A null array means this
        // action shows no tongue, and lengths up to 0.05 are skipped.
        if (tongue != null && tongue[2] > 0.05f) {
            art = new ThunderArt();
            renderTongue(frog, action, age, bodyYaw, toEntity, tongue, poseStack, buffers, light, art);
        }
        if (LangLiGuhhBawEntity.crackles(action, age)) {
            if (art == null) art = new ThunderArt();
            crackle(frog, toEntity, art);
        }
        // Above 0.3, a ball is added at the throat and scaled by sac. For example, sac 1.0 gives a
        // size of 0.9 and a last argument of 0.35, while sac 0.5 gives 0.45 and 0.175.
        float sac = LangLiGuhhBawEntity.sacGlow(action, age);
        if (sac > 0.3f) {
            if (art == null) art = new ThunderArt();
            Vector3f t = toEntity.m_85850_().m_252922_().transformPosition(((LangLiGuhhBawModel) this.f_115290_).pointOn("throat", 0f, 1.5f, 0f));
            art.glowBall(new Vec3(t.x, t.y, t.z), 0.9 * sac, 0xffc23d, 0.35f * sac);
        }
        // Runs only if some effect was added. It uses the pose as it stands after super returned,
        // so effect coordinates are relative to the entity's render origin.
        if (art != null) art.flush(buffers, poseStack.m_85850_().m_252922_());
    }

    /**
     * Rotates, then scales by (-2, -2, 2), flipping x and y, then shifts. A point p maps to
     * rotation(scale(p + (0, -1.501, 0))), so the model origin becomes (0, 3.002, 0) before
     * rotation.
     */
    private static PoseStack toEntity(float bodyYaw) {
        PoseStack toEntity = new PoseStack();
        toEntity.m_252781_(Axis.f_252436_.m_252977_(180.0f - bodyYaw));
        toEntity.m_85841_(-2.0f, -2.0f, 2.0f);
        toEntity.m_252880_(0.0f, -1.501f, 0.0f);
        return toEntity;
    }

    private Vec3 point(PoseStack toEntity, String bone, float x, float y, float z) {
        Vector3f p = toEntity.m_85850_().m_252922_().transformPosition(((LangLiGuhhBawModel) this.f_115290_).pointOn(bone, x, y, z));
        return new Vec3(p.x, p.y, p.z);
    }

    private void crackle(LangLiGuhhBawEntity frog, PoseStack toEntity, ThunderArt art) {
        // The seed mixes the entity id with the tick count divided by 2, so every frame sharing
        // that seed redraws the same bolts.
        RandomSource random = RandomSource.m_216335_((long) frog.m_19879_() * 31L + frog.f_19797_ / 2);
        for (int i = 0; i < 4; i++) {
            Object[] anchorA = ANCHORS[random.m_188503_(ANCHORS.length)];
            Object[] anchorB = ANCHORS[random.m_188503_(ANCHORS.length)];
            // Picking the same row twice would give a zero-length bolt, so that pair is skipped;
            // at most four bolts result.
            if (anchorA == anchorB) continue;
            Vec3 from = point(toEntity, (String) anchorA[0], (float) anchorA[1], (float) anchorA[2], (float) anchorA[3]);
            Vec3 to = point(toEntity, (String) anchorB[0], (float) anchorB[1], (float) anchorB[2], (float) anchorB[3]);
            art.bolt(random, from, to, 0.05, 0.9f, 1, false);
        }
        // Half the time, one extra bolt runs from a random anchor down to y 0. It is offset up to
        // 1.5 in x and z and passes true where the body bolts pass false.
        if (random.m_188503_(2) == 0) {
            Object[] anchor = ANCHORS[random.m_188503_(ANCHORS.length)];
            Vec3 from = point(toEntity, (String) anchor[0], (float) anchor[1], (float) anchor[2], (float) anchor[3]);
            Vec3 to = new Vec3(from.f_82479_ + (random.m_188500_() - .5) * 3, 0, from.f_82481_ + (random.m_188500_() - .5) * 3);
            art.bolt(random, from, to, 0.06, 0.8f, 1, true);
        }
    }

    private void renderTongue(LangLiGuhhBawEntity frog, int action, float age, float bodyYaw, PoseStack toEntity,
                              float[] tongue, PoseStack poseStack, MultiBufferSource buffers, int light, ThunderArt art) {
        Vec3 mouth = point(toEntity, "head", 0f, 1f, -11.5f);
        Vec3 dir = Vec3.m_82498_(-tongue[1], bodyYaw + tongue[0]);
        double length = tongue[2];
        Vec3 right = Vec3.m_82498_(0f, (float)(bodyYaw + tongue[0] + 90f));
        // The tongue is sampled half a tick ahead and behind to estimate its yaw sweep. For
        // example, a 20-degree change gives 20 × 0.05 = 1.0, clamped to ±1.8, so lag equals
        // length/9.5, or 1.0 for a tongue 9.5 long.
        float[] ahead = LangLiGuhhBawEntity.tongue(action, age + 0.5f), behind = LangLiGuhhBawEntity.tongue(action, age - 0.5f);
        float sweep = ahead == null || behind == null ? 0f : ahead[0] - behind[0];
        double lag = Mth.m_14036_(sweep * 0.05f, -1.8f, 1.8f) * length / 9.5;
        // action 22 keeps the tongue nearly taut
        double sag = (action == 22 ? 0.12
                : 0.30 + 0.50 * Math.max(0, 1 - Math.abs(tongue[1]) / 40.0)) * length / 9.5;
        Vec3[] points = new Vec3[SEGMENTS + 1];
        for (int i = 0; i <= SEGMENTS; i++) {
            // bow = sin(πs) is 0 at the mouth and tip and 1 at the middle, so sag and lag bend
            // only the interior. Lag is further weighted from 0.4 at the mouth to 1.0 at the tip.
            // A level tongue (tongue[1] = 0) of length 9.5 droops 0.80 at its middle; at 40
            // degrees or steeper it droops 0.30.
            double s = i / (double) SEGMENTS, bow = Math.sin(Math.PI * s);
            Vec3 p = mouth.m_82549_(dir.m_82490_(length * s));
            p = p.m_82520_(0, -sag * bow, 0).m_82549_(right.m_82490_(-lag * bow * (0.4 + 0.6 * s)));
            points[i] = p;
        }
        VertexConsumer buffer = buffers.m_6299_(RenderType.m_110458_(TONGUE));
        PoseStack.Pose last = poseStack.m_85850_();
        Matrix4f matrix = last.m_252922_();
        Matrix3f normal = last.m_252943_();
        Vec3[][] rings = new Vec3[SEGMENTS + 1][SIDES];
        Vec3[][] normals = new Vec3[SEGMENTS + 1][SIDES];
        for (int i = 0; i <= SEGMENTS; i++) {
            // The tangent is a central difference, one-sided at the two ends. Crossing it with
            // world up gives the side axis; when the tongue runs nearly vertical that product
            // vanishes, so right is used instead.
            Vec3 tangent = points[Math.min(SEGMENTS, i + 1)].m_82546_(points[Math.max(0, i - 1)]).m_82541_();
            Vec3 treatedSide = tangent.m_82537_(new Vec3(0, 1, 0));
            if (treatedSide.m_82556_() < 1.0E-3) treatedSide = right;
            treatedSide = treatedSide.m_82541_();
            Vec3 treatedUp = treatedSide.m_82537_(tangent).m_82541_();
            double s = i / (double) SEGMENTS;
            // The tip bulge is zero until s passes 0.82, then follows a half sine back to zero at
            // s = 1. At i = 18 (s = 0.9), tip ≈ sin(0.444π) ≈ 0.98 and radiusA ≈ 0.34 − 0.072 +
            // 0.177 ≈ 0.445.
            double tip = s > 0.82 ? Math.sin((Math.min(1, (s - 0.82) / 0.18)) * Math.PI) : 0;
            // Rings are ellipses, using radiusA along the side axis and radiusB along the up axis,
            // so the tongue is wider than it is thick. The final ring is shrunk to 30% and 40% to
            // close the tip.
            double radiusA = (0.34 - 0.08 * s + 0.18 * tip) * (i == SEGMENTS ? 0.3 : 1);
            double radiusB = (0.16 - 0.04 * s + 0.07 * tip) * (i == SEGMENTS ? 0.4 : 1);
            for (int k = 0; k < SIDES; k++) {
                double a = k * Math.PI * 2 / SIDES;
                Vec3 out = treatedSide.m_82490_(Math.cos(a) * radiusA).m_82549_(treatedUp.m_82490_(Math.sin(a) * radiusB));
                rings[i][k] = points[i].m_82549_(out);
                // Dividing by the radii instead of multiplying gives the ellipse's outward normal
                // (cos/a, sin/b) rather than the radial direction.
                normals[i][k] = treatedSide.m_82490_(Math.cos(a) / radiusA).m_82549_(treatedUp.m_82490_(Math.sin(a) / radiusB)).m_82541_();
            }
        }
        // V advances by one texture repeat per 2.5 units of length, keeping texture density
        // constant as the tongue stretches.
        float vScale = (float) (length / 2.5);
        // Each quad joins ring i to ring i+1 between sides k and k2, and k2 wraps the last side
        // back to 0.
        for (int i = 0; i < SEGMENTS; i++) for (int k = 0; k < SIDES; k++) {
            int k2 = (k + 1) % SIDES;
            float u0 = k / (float) SIDES, u1 = (k + 1) / (float) SIDES, v0 = vScale * i / SEGMENTS, v1 = vScale * (i + 1) / SEGMENTS;
            vertex(buffer, matrix, normal, rings[i][k], normals[i][k], u0, v0, light);
            vertex(buffer, matrix, normal, rings[i][k2], normals[i][k2], u1, v0, light);
            vertex(buffer, matrix, normal, rings[i + 1][k2], normals[i + 1][k2], u1, v1, light);
            vertex(buffer, matrix, normal, rings[i + 1][k], normals[i + 1][k], u0, v1, light);
        }
        // This seed changes every tick, unlike crackle's, so tongue sparks re-randomise each tick.
        // The start index is at most 15 and the end index at most 15 + 3 + 1 = 19, which stays
        // within the 21 points.
        RandomSource random = RandomSource.m_216335_((long) frog.m_19879_() * 977L + frog.f_19797_);
        for (int i = 0; i < 4; i++) {
            int index = random.m_188503_(16);
            Vec3 from = points[index].m_82520_(0, 0.15, 0), to = points[index + 3 + random.m_188503_(2)].m_82520_((random.m_188500_() - .5) * 0.6, 0.1 + random.m_188500_() * 0.4, (random.m_188500_() - .5) * 0.6);
            art.bolt(random, from, to, 0.04, 0.95f, 1, false);
        }
        // Strokes cover segment pairs (0,2), (2,4) … (18,20) along a line lifted 0.1 above the
        // centreline.
        for (int i = 0; i < SEGMENTS; i += 2) {
            art.stroke(points[i].m_82520_(0, 0.1, 0), points[i + 2].m_82520_(0, 0.1, 0), 0.5, 0xffc23d, 0.22f, false);
        }
        art.glowBall(points[SEGMENTS], 0.7, 0xffc23d, 0.5f);
    }

    /**
     * Emits one vertex with position and normal transformed by the pose, opaque white colour, uv,
     * the no-overlay value, and the given light.
     */
    private static void vertex(VertexConsumer buffer, Matrix4f matrix, Matrix3f normal, Vec3 p, Vec3 n, float u, float v, int light) {
        buffer.m_252986_(matrix, (float) p.f_82479_, (float) p.f_82480_, (float) p.f_82481_).m_6122_(255, 255, 255, 255).m_7421_(u, v).m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_252939_(normal, (float) n.f_82479_, (float) n.f_82480_, (float) n.f_82481_).m_5752_();
    }

    private static class GlowLayer extends RenderLayer<LangLiGuhhBawEntity, LangLiGuhhBawModel> {
        GlowLayer(RenderLayerParent<LangLiGuhhBawEntity, LangLiGuhhBawModel> parent) { super(parent); }
        public void m_6494_(PoseStack poseStack, MultiBufferSource buffers, int light, LangLiGuhhBawEntity frog, float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
            // Overlays are skipped under the same f_20919_ condition as the attack effects.
            if (frog.f_20919_ > 0) return;
            float sac = LangLiGuhhBawEntity.sacGlow(frog.getAction(), frog.actionAge(partialTick));
            // Eye brightness runs from 0.35 with no sac glow up to 0.80 at sac 1.0.
            float eyes = 0.35f + 0.45f * sac;
            // Passes a constant packed light rather than the light argument, so the overlay
            // ignores scene lighting.
            this.m_117386_().m_7695_(poseStack, buffers.m_6299_(LangLiGuhhBawRenderer.EYES), 0xF00000, OverlayTexture.f_118083_, eyes, eyes, eyes, 1f);
            if (sac > 0.02f) {
                // The sac overlay pulses between 0.58 and 0.82 times sac as the sine of ageInTicks
                // × 1.7 swings.
                float flicker = sac * (0.7f + 0.12f * Mth.m_14031_(ageInTicks * 1.7f));
                this.m_117386_().m_7695_(poseStack, buffers.m_6299_(LangLiGuhhBawRenderer.SAC), 0xF00000, OverlayTexture.f_118083_, flicker, flicker, flicker, 1f);
            }
        }
    }
}
