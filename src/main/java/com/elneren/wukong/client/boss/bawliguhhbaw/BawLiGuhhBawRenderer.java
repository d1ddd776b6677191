/*
 * Draws the frog boss model enlarged, then adds effect geometry each frame: a segmented tongue, an
 * arcing spit tube with mist puffs, a rising geyser column and roar glows. What is drawn and how
 * strongly is chosen by the entity's action id and partial-tick action age, passed through the
 * entity's static curve functions (tongue, spitSweep, geyser, handCurl, handLight, poisonGlow).
 * Effect anchors come from bone-local points run through a separately rebuilt pose (toEntity)
 * rather than the live pose stack. The helpers tube, puff and glowAt write quads into buffers
 * taken from the caller's MultiBufferSource. A nested layer adds a pulsing full-skin poison glow
 * over the model.
 */
package com.elneren.wukong.client.boss.bawliguhhbaw;

import com.elneren.wukong.boss.bawliguhhbaw.BawLiGuhhBawEntity;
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
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * BawLiGuhhBawRenderer - renders the Baw-Li-Guhh-Baw frog boss together with its tongue, spit, geyser,
 * roar glow and the poison skin glow layer.
 */
public class BawLiGuhhBawRenderer extends MobRenderer<BawLiGuhhBawEntity, BawLiGuhhBawModel> {

    public static final ResourceLocation TEXTURE = texture("baw_li_guhh_baw");

    private static final ResourceLocation TONGUE = texture("tongue");

    private static final ResourceLocation SPIT = texture("spit");

    /**
     * Builds a path under the wukong namespace, e.g. "tongue" gives
     * wukong:textures/entity/baw_li_guhh_baw/tongue.png.
     */
    static ResourceLocation texture(String n) {
        return ResourceLocation.fromNamespaceAndPath("wukong", "textures/entity/baw_li_guhh_baw/" + n + ".png");
    }

    /**
     * Used both by m_7546_ and inside toEntity, so the two must stay equal or effect anchors drift
     * off the drawn model.
     */
    public static final float SCALE = 2.0f;

    /**
     * The tongue has SEGMENTS + 1 points, so index SEGMENTS (20) is the tip where the hand glow
     * sits.
     */
    private static final int SEGMENTS = 20;

    private final BawLiGuhhBawTongue tongue;

    public BawLiGuhhBawRenderer(EntityRendererProvider.Context ctx) {
        // 1.8f is the MobRenderer shadow radius; the tongue model is baked from its own layer and
        // drawn by hand in renderTongue.
        super(ctx, new BawLiGuhhBawModel(ctx.m_174023_(BawLiGuhhBawModel.LAYER)), 1.8f);
        this.tongue = new BawLiGuhhBawTongue(ctx.m_174023_(BawLiGuhhBawTongue.LAYER));
        PoisonLayer layer = new PoisonLayer(this);
        // Registering the layer makes the poison skin glow draw with the base model each frame.
        this.m_115326_(layer);
    }

    @Override
    public ResourceLocation m_5478_(BawLiGuhhBawEntity frog) {
        // The same texture is returned for every state; effects use their own textures.
        return TEXTURE;
    }

    @Override
    protected void m_7546_(BawLiGuhhBawEntity frog, PoseStack poseStack, float partialTick) {
        // Applies SCALE equally on all three axes to the model's pose.
        poseStack.m_85841_(SCALE, SCALE, SCALE);
    }

    @Override
    public void m_7392_(BawLiGuhhBawEntity frog, float entityYaw, float partialTick, PoseStack poseStack,
                       MultiBufferSource buffers, int packedLight) {
        // The model is drawn first; every effect below is then added in entity-relative
        // coordinates on the same poseStack.
        super.m_7392_(frog, entityYaw, partialTick, poseStack, buffers, packedLight);
        // No effects while the boss is dying.
        if (frog.f_20919_ > 0) return;
        // The action id picks the effect; ids 4, 11, 15 and 22 are tested directly in this class.
        int action = frog.getAction();
        // Sub-tick age keeps every curve below smooth between ticks.
        float age = frog.actionAge(partialTick);
        // Body yaw is interpolated by partialTick between the frog's two yaw fields so anchors
        // track the drawn body.
        float bodyYaw = Mth.m_14189_(partialTick, frog.f_20884_, frog.f_20883_);

        // Model-space to entity-space transform, used to place effect points on the model's bones.
        PoseStack toEntity = toEntity(bodyYaw);

        // The tongue, drawn while it is extended far enough to be visible.
        float[] st = BawLiGuhhBawEntity.tongue(action, age);
        // st holds a yaw offset added to body yaw (st[0]), a pitch that is negated (st[1]) and a
        // length along dir (st[2]); lengths of 0.05 or less are skipped.
        if (st != null && st[2] > 0.05f) {
            renderTongue(action, age, bodyYaw, toEntity, st, poseStack, buffers, packedLight);
        }
        // Spit: an arcing tube from the mouth, mist puffs along it and glows at both ends.
        float sweep = BawLiGuhhBawEntity.spitSweep(action, age);
        // NaN from spitSweep means the current action has no spit.
        if (!Float.isNaN(sweep)) {
            renderSpit(age, bodyYaw, sweep, toEntity, poseStack, buffers, packedLight);
        }
        // Geyser: a rising column from the mouth with glows at its base and top.
        float geyser = BawLiGuhhBawEntity.geyser(action, age);
        // Small geyser amplitudes are skipped so a near-zero column is not drawn.
        if (geyser > 0.02f) {
            renderGeyser(age, geyser, toEntity, poseStack, buffers, packedLight);
        }
        // Roar: pulsing glows at the throat and mouth.
        if (action == 4) {
            renderRoar(age, toEntity, poseStack, buffers);
        }
    }

    /** Rebuilds the model-to-entity transform from the interpolated body yaw. */
    private static PoseStack toEntity(float bodyYaw) {
        // A fresh stack is used so the anchor transform does not depend on whatever state the live
        // poseStack holds.
        PoseStack ps = new PoseStack();
        // Rotates by 180 minus the interpolated body yaw, so anchors turn with the body.
        ps.m_252781_(Axis.f_252436_.m_252977_(180.0f - bodyYaw));
        // Negative x and y flip the model's coordinate frame, with SCALE folded in to match
        // m_7546_.
        ps.m_85841_(-SCALE, -SCALE, SCALE);
        // Shifts bone coordinates down by 1.501 model units (scaled by SCALE) so bone points land
        // where the model is drawn.
        ps.m_252880_(0.0f, -1.501f, 0.0f);
        return ps;
    }

    private Vec3 point(PoseStack toEntity, String bone, float x, float y, float z) {
        // The model's pointOn result is pushed through toEntity's matrix and copied into a Vec3.
        Vector3f pt = toEntity.m_85850_().m_252922_().transformPosition(((BawLiGuhhBawModel) this.f_115290_).pointOn(bone, x, y, z));
        return new Vec3(pt.x, pt.y, pt.z);
    }

    private Vec3 mouth(PoseStack toEntity) {
        // MOUTH holds x, y and z on the head bone.
        float[] m = BawLiGuhhBawShapes.MOUTH;
        return point(toEntity, "head", m[0], m[1], m[2]);
    }

    private void renderTongue(int action, float age, float bodyYaw, PoseStack toEntity, float[] st,
                              PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        Vec3 mouth = mouth(toEntity);
        // dir uses the tongue's own yaw and pitch from st, so the tongue can aim away from the
        // body heading.
        Vec3 dir = Vec3.m_82498_(-st[1], bodyYaw + st[0]);
        double extent = st[2];
        // Side basis for whip shaping.
        Vec3 side = Vec3.m_82498_(0.0f, bodyYaw + st[0] + 90.0f);
        // Whip: sideways lag from the tongue's yaw rate, sampled half a tick either side.
        float[] a0 = BawLiGuhhBawEntity.tongue(action, age + 0.5f);
        float[] a1 = BawLiGuhhBawEntity.tongue(action, age - 0.5f);
        // swing is the tongue yaw change over one tick (age +0.5 minus age -0.5); if either sample
        // is null, as near an action's edges, there is no whip.
        float swing = a0 != null && a1 != null ? (a0[0] - a1[0]) : 0.0f;
        // Example: swing 20 gives 20 × 0.05 = 1.0, and at extent 7 whip is 1.0; swing 50 gives
        // 2.5, clamped to 1.8.
        double whip = Mth.m_14036_(swing * 0.05f, -1.8f, 1.8f) * extent / 7.0;
        // Sag scales with length; actions 22 and 15 keep the tongue nearly straight.
        boolean flat = action == 22
                || action == 15;
        // Example for extent 7: flat gives 0.12; pitch 0 gives 0.8; pitch ±20 gives 0.3 + 0.5 ×
        // 0.5 = 0.55; pitch 40 or steeper gives 0.3.
        double sag = (flat ? 0.12 : (0.3 + 0.5 * Math.max(0.0, 1.0 - Math.abs(st[1]) / 40.0))) * extent / 7.0;
        // Curl only for action 11 when the tongue is pitched steeply.
        double curl = action == 11 && st[1] > 30.0f ? 0.9 : 0.0;

        // Points run from the mouth (i = 0) to the tip (i = SEGMENTS).
        Vec3[] pts = new Vec3[SEGMENTS + 1];
        // A horizontal vector opposite the body heading; curl pushes the far end along it, and it
        // is also handed to the tongue model.
        Vec3 up = Vec3.m_82498_(0.0f, bodyYaw).m_82490_(-1.0);
        for (int i = 0; i <= SEGMENTS; i++) {
            double t = (double) i / SEGMENTS;
            // sin(pi t) is 0 at both ends and 1 at t = 0.5, so sag and whip bow the middle while
            // mouth and tip stay on the straight line.
            double arc = Math.sin(Math.PI * t);
            Vec3 p = mouth.m_82549_(dir.m_82490_(extent * t));
            p = p.m_82520_(0.0, -sag * arc, 0.0);
            // At t = 0.5 whip has full arc and a 0.7 taper factor; the (0.4 + 0.6 t) term throws
            // the outer half further than the inner half.
            p = p.m_82549_(side.m_82490_(-whip * arc * (0.4 + 0.6 * t)));
            // Curl bends the far end back toward the body.
            if (curl > 0.0) p = p.m_82549_(up.m_82490_(curl * t * t * extent * 0.35));
            // Each point's y is held at 0.12 or more in entity space, so the tongue never dips
            // below that height.
            pts[i] = new Vec3(p.f_82479_, Math.max(p.f_82480_, 0.12), p.f_82481_);
        }
        // handCurl's value is passed through as the tongue model's flex.
        float flex = BawLiGuhhBawEntity.handCurl(action, age);
        this.tongue.render(poseStack,
                buffers.m_6299_(RenderType.m_110458_(TONGUE)), packedLight, pts, flex, up);

        // Tip glows appear only while handLight exceeds 0.02.
        float hand = BawLiGuhhBawEntity.handLight(action, age);
        if (hand > 0.02f) {
            Quaternionf camera = this.f_114476_.m_253208_();
            Vec3 tip = pts[SEGMENTS];
            // Outer warm glow: at hand = 1 its size is 1.1 + 0.3 = 1.4.
            glowAt(poseStack, buffers, camera, tip, 1.1f * hand + 0.3f, 1.0f, 0.92f, 0.7f,
                    Math.min(1.0f, hand));
            // Inner near-white core: size 0.45 × min(1.2, hand), so 0.45 at hand = 1 and at most
            // 0.54.
            glowAt(poseStack, buffers, camera, tip, 0.45f * Math.min(1.2f, hand), 1.0f, 1.0f, 0.95f,
                    Math.min(1.0f, hand));
        }
    }

    private static void vertex(VertexConsumer buffer, Matrix4f matrix, Matrix3f normal, Vec3 p, Vec3 n,
                               float u, float v, int light, float alpha) {
        // Writes white tinted only by alpha, with a fixed overlay, the given light, and the normal
        // run through the normal matrix.
        buffer.m_252986_(matrix, (float) p.f_82479_, (float) p.f_82480_, (float) p.f_82481_)
                .m_85950_(1.0f, 1.0f, 1.0f, alpha)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(light)
                .m_252939_(normal, (float) n.f_82479_, (float) n.f_82480_, (float) n.f_82481_)
                .m_5752_();
    }

    /**
     * The spit: a tube arcing from the mouth to a point six blocks ahead along the sweep direction, mist puffs
     * drifting along the same arc, and glows at the mouth and the landing point.
     */
    private void renderSpit(float age, float bodyYaw, float sweep, PoseStack toEntity, PoseStack poseStack,
                            MultiBufferSource buffers, int packedLight) {
        // Fades in from age 16 and out toward age 34.
        float fIn = Mth.m_14036_((age - 16.0f) / 2.0f, 0.0f, 1.0f);
        // fOut is 1 up to age 31 and 0 from age 34; fIn is 0 at age 16 and 1 at 18. Example: age
        // 17 gives amp 0.5.
        float fOut = 1.0f - Mth.m_14036_((age - 34.0f + 3.0f) / 3.0f, 0.0f, 1.0f);
        float amp = Math.min(fIn, fOut);
        // Returning here skips the tube, the mist and both glows together.
        if (amp <= 0.02f) return;

        Vec3 mouth = mouth(toEntity);
        Vec3 dirWorld = Vec3.m_82498_(0.0f, bodyYaw + sweep);
        // end is six blocks out from the entity origin (not from the mouth) along the swept
        // heading, lifted 0.3.
        Vec3 end = dirWorld.m_82490_(6.0).m_82520_(0.0, 0.3, 0.0);
        Vec3[] pts = new Vec3[13];
        for (int i = 0; i <= 12; i++) {
            double t = (double) i / 12;
            // Straight lerp mouth to end plus a sine hump that peaks 0.5 up at t = 0.5.
            pts[i] = mouth.m_165921_(end, t).m_82520_(0.0, Math.sin(t * Math.PI) * 0.5, 0.0);
        }
        // Radius grows 0.12 at the mouth to 0.4 at the end; age × 0.25 scrolls the texture along
        // it.
        tube(poseStack, buffers.m_6299_(RenderType.m_110473_(SPIT)), pts,
                0.12, 0.4, age * 0.25f, amp * 0.9f, packedLight);

        // Mist puffs cycling along the arc, spreading sideways and growing as they travel.
        Quaternionf camera = this.f_114476_.m_253208_();
        VertexConsumer mist = buffers.m_6299_(RenderType.m_110473_(MIST));
        int puffs = 18;
        for (int p = 0; p < puffs; p++) {
            // Each puff is phase-shifted by p/18, and a puff crosses the whole arc every 1/0.09 ≈
            // 11.1 age units before wrapping to the mouth.
            double t = (age * 0.09 + (double) p / puffs) % 1.0;
            // Same arc formula as the tube so puffs ride along it.
            Vec3 spine = mouth.m_165921_(end, t).m_82520_(0.0, Math.sin(t * Math.PI) * 0.5, 0.0);
            // sin(p × 2.3) fixes each puff's side and strength; the offset grows linearly from 0
            // at the mouth to 1.6 times that at the end.
            double drift = (t * 1.6) * Math.sin(p * 2.3);
            spine = spine.m_82549_(Vec3.m_82498_(0.0f, bodyYaw + sweep + 90.0f).m_82490_(drift));
            // Puffs grow from 0.6 at the mouth to 3.0 at the end.
            float size = (float) (0.6 + t * 2.4);
            // Example with amp 1: t = 0 gives 0.75 × 0.3 = 0.225; full ramp is reached at t =
            // 0.14; t = 1 gives 0.375.
            float fade = amp * (float) (0.75 * (1.0 - t * 0.5)) * (float) Math.min(1.0, t * 5.0 + 0.3);
            // Spin is offset 47 per puff and advances 3 per age unit, so neighbours never turn in
            // step.
            puff(poseStack, mist, camera, spine, size, p * 47.0f + age * 3.0f, fade, packedLight);
        }

        // Glows at the mouth and at the landing point.
        glowAt(poseStack, buffers, camera, mouth, 0.9f * amp, 0.6f, 1.0f, 0.25f, 0.7f * amp);
        // The landing glow is about three times the mouth glow in size but fainter.
        glowAt(poseStack, buffers, camera, end, 2.6f * amp, 0.5f, 1.0f, 0.2f, 0.45f * amp);
    }

    /** The geyser: a wobbling column rising from the mouth, with glows at its base and top. */
    private void renderGeyser(float age, float amp, PoseStack toEntity, PoseStack poseStack,
                              MultiBufferSource buffers, int packedLight) {
        Vec3 mouth = mouth(toEntity);
        // Height runs from 2 blocks at amp 0 to 10 at amp 1, e.g. 6 at amp 0.5.
        double height = 2.0 + 8.0 * amp;
        Vec3[] pts = new Vec3[13];
        for (int i = 0; i <= 12; i++) {
            double t = (double) i / 12;
            // Wobble is zero at the base and reaches 0.12 at the top, with its phase moving with
            // age; z takes 0.7 of it.
            double wobble = Math.sin(age * 0.9 + t * 6.0) * 0.12 * t;
            pts[i] = mouth.m_82520_(wobble, t * height, wobble * 0.7);
        }
        // Thicker than the spit (0.25 to 0.7) and scrolls faster; radius and opacity both follow
        // amp.
        tube(poseStack, buffers.m_6299_(RenderType.m_110473_(SPIT)), pts,
                0.25, 0.7, age * 0.35f, amp, packedLight);
        Quaternionf camera = this.f_114476_.m_253208_();
        glowAt(poseStack, buffers, camera, mouth, 1.4f * amp, 0.6f, 1.0f, 0.25f, 0.8f * amp);
        // The top glow is placed straight above the mouth at full height, ignoring the wobble.
        glowAt(poseStack, buffers, camera, mouth.m_82520_(0.0, height, 0.0), 2.6f * amp, 0.55f, 1.0f, 0.2f,
                0.6f * amp);
    }

    /**
     * The roar: a green light at the throat and mouth that rises from age 8, holds, then fades out after
     * age 24. A sine pulse rides on its size.
     */
    private void renderRoar(float age, PoseStack toEntity, PoseStack poseStack, MultiBufferSource buffers) {
        // rise climbs from 0 at age 8 to 1 at age 14.
        float rise = Mth.m_14036_((age - 8.0f) / 6.0f, 0.0f, 1.0f);
        // die stays 1 until age 24 and reaches 0 at age 38; e.g. age 31 gives 0.5, so the roar
        // holds between 14 and 24.
        float die = 1.0f - Mth.m_14036_((age - 14.0f - 10.0f) / 14.0f, 0.0f, 1.0f);
        float amp = Math.min(rise, die);
        if (amp <= 0.02f) return;
        // A fixed offset on the throat bone, passed through the same anchor transform.
        Vec3 throat = point(toEntity, "throat", 0.0f, 1.5f, -1.0f);
        Vec3 mouth = mouth(toEntity);
        // Scales glow sizes between 0.85 and 1.15.
        float pulse = 1.0f + 0.15f * Mth.m_14031_(age * 1.7f);
        Quaternionf camera = this.f_114476_.m_253208_();
        glowAt(poseStack, buffers, camera, throat, 2.4f * amp * pulse, 0.75f, 1.0f, 0.3f, 0.8f * amp);
        glowAt(poseStack, buffers, camera, mouth, 3.6f * amp * pulse, 0.85f, 1.0f, 0.45f, 0.45f * amp);
    }

    /** A tube: a ring of quads per segment, radius blended root to tip and scaled by alpha, V slid by {@code scroll}. */
    private static void tube(PoseStack poseStack, VertexConsumer buffer, Vec3[] pts,
                             double r0, double r1, float scroll, float alpha, int light) {
        PoseStack.Pose pose = poseStack.m_85850_();
        Matrix4f matrix = pose.m_252922_();
        Matrix3f normal = pose.m_252943_();
        // n is the segment count; pts must hold at least two points or nothing is drawn.
        int n = pts.length - 1;
        int rays = 8;
        for (int i = 0; i < n; i++) {
            Vec3 a = pts[i];
            Vec3 b = pts[i + 1];
            // Unit tangent of this segment; a zero-length segment would have no usable direction.
            Vec3 t = b.m_82546_(a).m_82541_();
            Vec3 side = t.m_82537_(new Vec3(0.0, 1.0, 0.0));
            // A near-vertical segment, as in the geyser column, makes the cross product with world
            // up vanish, so a fixed x axis is used instead.
            if (side.m_82556_() < 1.0E-4) side = new Vec3(1.0, 0.0, 0.0);
            side = side.m_82541_();
            // up completes a frame perpendicular to the tangent for laying out the ring.
            Vec3 up = side.m_82537_(t).m_82541_();
            // Radius is lerped from r0 to r1 along the tube and multiplied by alpha, so the tube
            // thins as it fades.
            double rad0 = (r0 + (r1 - r0) * i / n) * alpha;
            double rad1 = (r0 + (r1 - r0) * (i + 1) / n) * alpha;
            // V spans 0 to 2 along the whole tube, repeating the texture twice, and subtracting
            // scroll slides it toward the end.
            float v0 = (float) i / n * 2.0f - scroll;
            float v1 = (float) (i + 1) / n * 2.0f - scroll;
            // Eight quads per ring, with U running 0 to 1 around the circumference.
            for (int k = 0; k < rays; k++) {
                double a0 = k * ((float) Math.PI * 2.0f) / rays;
                double a1 = (k + 1) * ((float) Math.PI * 2.0f) / rays;
                Vec3 o0 = side.m_82490_(Math.cos(a0)).m_82549_(up.m_82490_(Math.sin(a0)));
                Vec3 o1 = side.m_82490_(Math.cos(a1)).m_82549_(up.m_82490_(Math.sin(a1)));
                // Each quad goes a-side o0, a-side o1, b-side o1, b-side o0; vertex alpha is 0.85
                // × alpha, so alpha affects both opacity and radius.
                vertex(buffer, matrix, normal, a.m_82549_(o0.m_82490_(rad0)), o0, (float) k / rays, v0, light, 0.85f * alpha);
                vertex(buffer, matrix, normal, a.m_82549_(o1.m_82490_(rad0)), o1, (float) (k + 1) / rays, v0, light, 0.85f * alpha);
                vertex(buffer, matrix, normal, b.m_82549_(o1.m_82490_(rad1)), o1, (float) (k + 1) / rays, v1, light, 0.85f * alpha);
                vertex(buffer, matrix, normal, b.m_82549_(o0.m_82490_(rad1)), o0, (float) k / rays, v1, light, 0.85f * alpha);
            }
        }
    }

    /** One mist puff as a spinning camera-facing quad. */
    static void puff(PoseStack poseStack, VertexConsumer buffer, Quaternionf camera, Vec3 at, float size,
                     float spin, float alpha, int light) {
        // Nearly invisible puffs are skipped before any pose change.
        if (alpha <= 0.01f) return;
        // The push here is paired with the pop at the end, so the caller's pose is unchanged.
        poseStack.m_85836_();
        poseStack.m_85837_(at.f_82479_, at.f_82480_, at.f_82481_);
        poseStack.m_252781_(camera);
        // The spin rotation comes after the camera rotation and before scaling.
        poseStack.m_252781_(Axis.f_252403_.m_252977_(spin));
        // The quad spans -0.5 to 0.5, so size equals its edge length.
        poseStack.m_85841_(size, size, size);
        PoseStack.Pose pose = poseStack.m_85850_();
        Matrix4f matrix = pose.m_252922_();
        Matrix3f normal = pose.m_252943_();
        // V is 1 at the bottom corners and 0 at the top, so the texture's top row appears at the
        // top of the quad.
        buffer.m_252986_(matrix, -0.5f, -0.5f, 0.0f).m_85950_(1.0f, 1.0f, 1.0f, alpha).m_7421_(0.0f, 1.0f).m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_252939_(normal, 0.0f, 1.0f, 0.0f).m_5752_();
        buffer.m_252986_(matrix, 0.5f, -0.5f, 0.0f).m_85950_(1.0f, 1.0f, 1.0f, alpha).m_7421_(1.0f, 1.0f).m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_252939_(normal, 0.0f, 1.0f, 0.0f).m_5752_();
        buffer.m_252986_(matrix, 0.5f, 0.5f, 0.0f).m_85950_(1.0f, 1.0f, 1.0f, alpha).m_7421_(1.0f, 0.0f).m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_252939_(normal, 0.0f, 1.0f, 0.0f).m_5752_();
        buffer.m_252986_(matrix, -0.5f, 0.5f, 0.0f).m_85950_(1.0f, 1.0f, 1.0f, alpha).m_7421_(0.0f, 0.0f).m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_252939_(normal, 0.0f, 1.0f, 0.0f).m_5752_();
        poseStack.m_85849_();
    }

    /** Glow vertex over {@link #GLOW}: alpha premultiplied into the rgb tint, fullbright. */
    private static void glowVertex(VertexConsumer buffer, Matrix4f matrix, Matrix3f normal,
                                   float x, float y, float u, float v, float r, float g, float b, float a) {
        buffer.m_252986_(matrix, x, y, 0.0f)
                .m_85950_(r * a, g * a, b * a, 1.0f)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(0xF000F0)
                .m_252939_(normal, 0.0f, 1.0f, 0.0f)
                .m_5752_();
    }

    /** One camera-facing tinted glow quad. */
    static void glowAt(PoseStack poseStack, MultiBufferSource buffers, Quaternionf camera, Vec3 at,
                       float size, float r, float g, float b, float alpha) {
        // Skips quads too faint or too small; size is only checked, never clamped.
        if (alpha <= 0.01f || size <= 0.01f) return;
        poseStack.m_85836_();
        poseStack.m_85837_(at.f_82479_, at.f_82480_, at.f_82481_);
        poseStack.m_252781_(camera);
        poseStack.m_85841_(size, size, size);
        // The buffer is fetched per glow from GLOW's render type.
        VertexConsumer buffer = buffers.m_6299_(RenderType.m_110488_(GLOW));
        PoseStack.Pose pose = poseStack.m_85850_();
        Matrix4f matrix = pose.m_252922_();
        Matrix3f normal = pose.m_252943_();
        // alpha is clamped to 0 to 1 before it scales the tint, so callers passing more than 1 get
        // full strength.
        float a = Mth.m_14036_(alpha, 0.0f, 1.0f);
        glowVertex(buffer, matrix, normal, -0.5f, -0.5f, 0.0f, 1.0f, r, g, b, a);
        glowVertex(buffer, matrix, normal, 0.5f, -0.5f, 1.0f, 1.0f, r, g, b, a);
        glowVertex(buffer, matrix, normal, 0.5f, 0.5f, 1.0f, 0.0f, r, g, b, a);
        glowVertex(buffer, matrix, normal, -0.5f, 0.5f, 0.0f, 0.0f, r, g, b, a);
        poseStack.m_85849_();
    }

    /**
     * Texture for the spit mist puffs.
     */
    static final ResourceLocation MIST = texture("mist");

    /**
     * Texture for every glowAt quad.
     */
    static final ResourceLocation GLOW = texture("glow");

    /**
     * Redraws the parent model over itself through SKIN_GLOW, tinted by a pulsing grey level.
     */
    private static class PoisonLayer extends RenderLayer<BawLiGuhhBawEntity, BawLiGuhhBawModel> {
        PoisonLayer(RenderLayerParent<BawLiGuhhBawEntity, BawLiGuhhBawModel> parent) {
            super(parent);
        }

        @Override
        public void m_6494_(PoseStack poseStack, MultiBufferSource buffers, int packedLight,
                           BawLiGuhhBawEntity frog, float limbSwing, float limbSwingAmount,
                           float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
            // No skin glow while the boss is dying.
            if (frog.f_20919_ > 0) return;
            // poisonGlow uses the same action id and partial-tick age as the effects above.
            float glow = BawLiGuhhBawEntity.poisonGlow(frog.getAction(), frog.actionAge(partialTick));
            if (glow > 0.02f) {
                // The flicker keeps light between 0.68 and 0.92 times glow.
                float light = glow * (0.8f + 0.12f * Mth.m_14031_(ageInTicks * 1.3f));
                this.m_117386_().m_7695_(poseStack,
                        buffers.m_6299_(SKIN_GLOW),
                        15728640, OverlayTexture.f_118083_, light, light, light, 1.0f);
            }
        }
    }

    /** Full-skin glow drawn by the poison layer. */
    private static final RenderType SKIN_GLOW = RenderType.m_110488_(
            texture("skin_glow"));
}
