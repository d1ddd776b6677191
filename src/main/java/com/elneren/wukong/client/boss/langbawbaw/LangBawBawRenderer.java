/*
 * Renders the boss scaled up and, once it is fully petrified, with a stone texture; while it is
 * partly petrified, a fading stone overlay is drawn instead. After the model it draws a procedural
 * tongue tube. One stone amount, computed by stone() from the entity's form, action and action
 * age, drives both the texture choice and the overlay layer. The tongue is built in three stages:
 * a centerline path starting at the mouth anchor, an elliptical ring of vertices around each path
 * point, and quads stitched between neighbouring rings.
 */
package com.elneren.wukong.client.boss.langbawbaw;

import com.elneren.wukong.boss.langbawbaw.LangBawBawEntity;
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

public class LangBawBawRenderer extends MobRenderer<LangBawBawEntity, LangBawBawModel> {
    public static final ResourceLocation TEXTURE =
        ResourceLocation.fromNamespaceAndPath("wukong", "textures/entity/lang_baw_baw/lang_baw_baw.png");
    public static final ResourceLocation STONE =
        ResourceLocation.fromNamespaceAndPath("wukong", "textures/entity/lang_baw_baw/stone.png");
    private static final ResourceLocation TONGUE =
        ResourceLocation.fromNamespaceAndPath("wukong", "textures/entity/lang_baw_baw/tongue.png");

    /** Render magnification. */
    public static final float SCALE = 2.0F;

    /**
     * The tongue has SEGMENTS+1 rings of SIDES vertices each, joined by SEGMENTS*SIDES quads (160
     * with these values).
     */
    private static final int SEGMENTS = 20;
    private static final int SIDES = 8;

    public LangBawBawRenderer(EntityRendererProvider.Context ctx) {
        // The third argument is the MobRenderer shadow radius.
        super(ctx, new LangBawBawModel(ctx.m_174023_(LangBawBawModel.LAYER)), 1.7F);
        // The layer is registered once here and is drawn with the model on every render.
        this.m_115326_(new StoneLayer(this));
    }

    /**
     * The thresholds used with this value are 0.01 for no stone and 0.999 for full stone.
     */
    private static float stone(LangBawBawEntity frog, float partial) {
        return LangBawBawEntity.stoneAmount(
            frog.getForm(), frog.getAction(), frog.actionAge(partial));
    }

    @Override
    public ResourceLocation m_5478_(LangBawBawEntity frog) {
        // Fully petrified bosses are a stone statue (just a custom texture).
        return stone(frog, 0.0F) >= 0.999F ? STONE : TEXTURE;
    }

    @Override
    protected void m_7546_(LangBawBawEntity frog, PoseStack pose, float partial) {
        // toEntity must use the same SCALE, or the mouth anchor will drift off the scaled head.
        pose.m_85841_(SCALE, SCALE, SCALE);
    }

    @Override
    protected void m_7523_(LangBawBawEntity frog, PoseStack pose, float ageInTicks, float rotationYaw, float partial) {
        // Yaw only: no death flip, the body stays upright.
        pose.m_252781_(Axis.f_252436_.m_252977_(180.0F - rotationYaw));
    }

    @Override
    public void m_7392_(LangBawBawEntity frog, float entityYaw, float partial, PoseStack pose,
                        MultiBufferSource buffers, int light) {
        // The tongue is drawn after the base render with this pose, in the entity frame, so its
        // points don't pick up SCALE or the yaw from the setup rotation.
        super.m_7392_(frog, entityYaw, partial, pose, buffers, light);
        // While f_20919_ is positive, no tongue is drawn.
        if (frog.f_20919_ > 0) return;

        int action = frog.getAction();
        float age = frog.actionAge(partial);
        // As used below, tongue[0] is the yaw offset from the body, tongue[1] the pitch and
        // tongue[2] the length.
        float[] tongue = frog.tongueNow(action, age);
        if (tongue == null || tongue[2] <= 0.05F) return;

        // Interpolates between f_20884_ and f_20883_ by the partial tick, so the tongue follows
        // the body smoothly between ticks.
        float bodyYaw = Mth.m_14189_(partial, frog.f_20884_, frog.f_20883_);
        renderTongue(action, age, bodyYaw, tongue, pose, buffers, light);
    }

    /**
     * Model space → entity frame: the yaw rotation, the upside-down model flip
     * with scale, and the vertical offset the entity renderer applies, so
     * positions taken from model parts can be mapped through it.
     */
    private static PoseStack toEntity(float bodyYaw) {
        PoseStack flip = new PoseStack();
        flip.m_252781_(Axis.f_252436_.m_252977_(180.0F - bodyYaw));
        flip.m_85841_(-SCALE, -SCALE, SCALE);
        // A point is translated first, then scaled, then rotated. The model origin therefore moves
        // to y -1.501 and then to 3.002 after the -2 scale, which is 3.002 above the entity's
        // feet.
        flip.m_252880_(0.0F, -1.501F, 0.0F);
        return flip;
    }

    /**
     * Draws the tongue: a tapered tube swept from the mouth along the tongue
     * angle, sagging down and lagging sideways as the tongue turns.
     */
    private void renderTongue(int action, float age, float bodyYaw, float[] tongue,
                              PoseStack pose, MultiBufferSource buffers, int light) {
        // Mouth anchor in entity frame, taken from the head part.
        Matrix4f flip = toEntity(bodyYaw).m_85850_().m_252922_();
        // Maps a point on the head part from model space into the entity frame.
        Vector3f pdw = flip.transformPosition(
            ((LangBawBawModel) this.f_115290_).pointOn("head", 0.0F, 0.6F, -14.5F));
        Vec3 mouth = new Vec3(pdw.x, pdw.y, pdw.z);

        // Direction to the tongue tip from the tongue's yaw and pitch relative to the body.
        Vec3 dir = Vec3.m_82498_(-tongue[1], bodyYaw + tongue[0]);
        double length = tongue[2];
        // A horizontal unit vector at right angles to the tongue heading, used as the sideways
        // axis for lag.
        Vec3 right = Vec3.m_82498_(0.0F, bodyYaw + tongue[0] + 90.0F);

        // Swish: sample the tongue yaw ±0.5 ticks and let the middle lag behind the turn.
        float[] ahead = LangBawBawEntity.tongue(action, age + 0.5F);
        float[] behind = LangBawBawEntity.tongue(action, age - 0.5F);
        // The yaw change over one tick. It is zero when either sample is null, so the tongue stays
        // straight there.
        float sweep = (ahead != null && behind != null) ? ahead[0] - behind[0] : 0.0F;
        // For example, a sweep of 20 gives 1.0 before scaling, and a sweep of 60 gives 3.0,
        // clamped to 1.8. Dividing by 8 scales the swing with length: length 4 halves it.
        double lag = Mth.m_14036_(sweep * 0.05F, -1.8F, 1.8F) * length / 8.0;
        // The sag is 0.4 at length 8 and 0.2 at length 4.
        double sag = 0.4 * length / 8.0;

        Vec3[] path = new Vec3[SEGMENTS + 1];
        for (int i = 0; i <= SEGMENTS; i++) {
            double t = (double) i / SEGMENTS;
            // Because bow is zero at both ends, the mouth and tip stay exactly on the straight
            // line.
            double bow = Math.sin(Math.PI * t); // pin the ends, bow the middle down
            Vec3 p = mouth.m_82549_(dir.m_82490_(length * t))
                .m_82520_(0.0, -sag * bow, 0.0)
                .m_82549_(right.m_82490_(-lag * bow * (0.4 + 0.6 * t)));
            // y is in the entity frame, so this keeps every path point at least 0.12 above the
            // entity's feet.
            if (p.f_82480_ < 0.12) p = new Vec3(p.f_82479_, 0.12, p.f_82481_); // never clip in
            path[i] = p;
        }

        VertexConsumer vertices = buffers.m_6299_(RenderType.m_110458_(TONGUE));
        PoseStack.Pose last = pose.m_85850_();
        Matrix4f matrix = last.m_252922_();
        Matrix3f normals = last.m_252943_();

        Vec3[][] ring = new Vec3[SEGMENTS + 1][SIDES];
        Vec3[][] ringNormal = new Vec3[SEGMENTS + 1][SIDES];
        for (int i = 0; i <= SEGMENTS; i++) {
            // Central difference of neighbouring path points. The first and last rings fall back
            // to one-sided differences.
            Vec3 tangent = path[Math.min(SEGMENTS, i + 1)].m_82546_(path[Math.max(0, i - 1)]).m_82541_();
            Vec3 side = tangent.m_82537_(new Vec3(0.0, 1.0, 0.0));
            // If the tangent is nearly vertical, the cross product with up vanishes, so the
            // sideways vector right is used instead.
            if (side.m_82556_() < 0.001) side = right;
            side = side.m_82541_();
            // Completes an orthonormal frame, so each ring is perpendicular to the path.
            Vec3 up = side.m_82537_(tangent).m_82541_();

            // Thick base tapering toward the tip, with a bulge near the tip
            // and a narrowed last ring.
            double t = (double) i / SEGMENTS;
            // tipT rises from 0 at t=0.82 to 1 at t=0.91 and returns to 0 at t=1. With 20
            // segments, ring 18 (t=0.9) gets about 0.985.
            double tipT = t > 0.82 ? Math.sin(Math.min(1.0, (t - 0.82) / 0.18) * Math.PI) : 0.0;
            // Width is 0.30 at the root and about 0.386 at ring 18. The last ring has tipT 0, so
            // its width is 0.22*0.30=0.066 and its height 0.12*0.40=0.048.
            double width = (0.30 - 0.08 * t + 0.16 * tipT) * (i == SEGMENTS ? 0.30 : 1.0);
            double height = (0.16 - 0.04 * t + 0.06 * tipT) * (i == SEGMENTS ? 0.40 : 1.0);

            for (int k = 0; k < SIDES; k++) {
                double a = k * Math.PI * 2.0 / SIDES;
                ring[i][k] = path[i].m_82549_(side.m_82490_(Math.cos(a) * width))
                    .m_82549_(up.m_82490_(Math.sin(a) * height));
                // Dividing by the semi-axes instead of multiplying gives the true normal of the
                // ellipse, not the radial direction.
                ringNormal[i][k] = side.m_82490_(Math.cos(a) / width)
                    .m_82549_(up.m_82490_(Math.sin(a) / height)).m_82541_();
            }
        }

        for (int i = 0; i < SEGMENTS; i++) {
            float v0 = (float) i / SEGMENTS;
            float v1 = (float) (i + 1) / SEGMENTS;
            for (int k = 0; k < SIDES; k++) {
                // The vertex index wraps back to 0, but u1 reaches 1.0, so the last quad closes
                // the tube and still spans the full texture width.
                int k2 = (k + 1) % SIDES;
                float u0 = (float) k / SIDES;
                float u1 = (float) (k + 1) / SIDES;
                // Corners go around ring i and back along ring i+1, giving a consistent winding
                // for every quad.
                vertex(vertices, matrix, normals, ring[i][k], ringNormal[i][k], u0, v0, light);
                vertex(vertices, matrix, normals, ring[i][k2], ringNormal[i][k2], u1, v0, light);
                vertex(vertices, matrix, normals, ring[i + 1][k2], ringNormal[i + 1][k2], u1, v1, light);
                vertex(vertices, matrix, normals, ring[i + 1][k], ringNormal[i + 1][k], u0, v1, light);
            }
        }
    }

    private static void vertex(VertexConsumer vertices, Matrix4f matrix, Matrix3f normals,
                               Vec3 pos, Vec3 normal, float u, float v, int light) {
        vertices.m_252986_(matrix, (float) pos.f_82479_, (float) pos.f_82480_, (float) pos.f_82481_)
            .m_6122_(255, 255, 255, 255)
            .m_7421_(u, v)
            .m_86008_(OverlayTexture.f_118083_)
            .m_85969_(light)
            .m_252939_(normals, (float) normal.f_82479_, (float) normal.f_82480_, (float) normal.f_82481_)
            .m_5752_();
    }

    /** The petrification overlay: the whole-body stone texture fading in over the skin. */
    private static class StoneLayer extends RenderLayer<LangBawBawEntity, LangBawBawModel> {
        StoneLayer(RenderLayerParent<LangBawBawEntity, LangBawBawModel> parent) {
            super(parent);
        }

        @Override
        public void m_6494_(PoseStack pose, MultiBufferSource buffers, int light,
                            LangBawBawEntity frog, float limbSwing, float limbSwingAmount,
                            float partial, float ageInTicks, float headYaw, float headPitch) {
            // Uses the partial tick, unlike the texture choice.
            float amount = stone(frog, partial);
            if (amount <= 0.01F || amount >= 0.999F) return; // full stone is the base texture
            // The alpha is the stone amount, so the stone texture fades in over the skin as amount
            // grows.
            this.m_117386_().m_7695_(pose,
                buffers.m_6299_(RenderType.m_110473_(STONE)), light,
                LivingEntityOverlay.overlay(frog), 1.0F, 1.0F, 1.0F, amount);
        }
    }

    private static final class LivingEntityOverlay {
        static int overlay(LangBawBawEntity frog) {
            // The first coordinate is fixed at 0.0F. The second is set when f_20916_ or f_20919_
            // is positive, so the overlay tints along with the base model.
            return OverlayTexture.m_118093_(OverlayTexture.m_118088_(0.0F),
                OverlayTexture.m_118096_(frog.f_20916_ > 0 || frog.f_20919_ > 0));
        }
    }
}
