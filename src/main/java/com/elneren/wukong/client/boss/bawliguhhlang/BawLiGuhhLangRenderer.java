/*
 * Draws the boss with its model scaled by SCALE, an emissive eye layer, and, while the entity
 * reports a tongue, a tube built per frame. After the normal mob render poses the model, the mouth
 * is read from the posed head and carried into the entity frame with the same yaw, flip, scale and
 * offset the mob render applies. A centre line of 21 points is bowed by sag and by wag and rise
 * taken from how the tongue's aim changes over one tick. Elliptical rings of 8 vertices are then
 * built around each point and joined into quads.
 */
package com.elneren.wukong.client.boss.bawliguhhlang;

import com.elneren.wukong.boss.bawliguhhlang.BawLiGuhhLangEntity;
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

public class BawLiGuhhLangRenderer extends MobRenderer<BawLiGuhhLangEntity, BawLiGuhhLangModel> {

    public static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "wukong", "textures/entity/baw_li_guhh_lang/baw_li_guhh_lang.png");
    private static final ResourceLocation TONGUE = ResourceLocation.fromNamespaceAndPath(
            "wukong", "textures/entity/baw_li_guhh_lang/tongue.png");
    private static final RenderType EYES = RenderType.m_110488_(ResourceLocation.fromNamespaceAndPath(
            "wukong", "textures/entity/baw_li_guhh_lang/eyes.png"));
    /** Uniform scale applied to the model. */
    public static final float SCALE = 2f;

    /**
     * 20 segments give 21 rings of 8 vertices, which makes 160 quads per frame.
     */
    private static final int SEGMENTS = 20, SIDES = 8;

    public BawLiGuhhLangRenderer(EntityRendererProvider.Context ctx) {
        // 1.8f is the shadow radius.
        super(ctx, new BawLiGuhhLangModel(ctx.m_174023_(BawLiGuhhLangModel.LAYER)), 1.8f);
        m_115326_(new EyesLayer(this));
    }

    @Override
    public ResourceLocation m_5478_(BawLiGuhhLangEntity e) { return TEXTURE; }

    @Override
    protected void m_7546_(BawLiGuhhLangEntity e, PoseStack ps, float pt) {
        // The tongue code below repeats this scale in its own pose stack, so both must stay in
        // step.
        ps.m_85841_(SCALE, SCALE, SCALE);
    }

    /** Renders the mob, then the tongue as a tube of rings along a bowed curve from the mouth. */
    @Override
    public void m_7392_(BawLiGuhhLangEntity e, float yaw, float pt, PoseStack ps,
                          MultiBufferSource buffers, int light) {
        super.m_7392_(e, yaw, pt, ps, buffers, light);
        float age = e.actionAge(pt);
        var raw = BawLiGuhhLangEntity.tongue(e.getAction(), age);
        // no tongue while retracted or dying
        if (raw == null || raw[2] <= 0.05f || e.f_20919_ != 0) return;
        // The body yaw is interpolated between the previous and current tick for this partial
        // tick.
        float bodyYaw = Mth.m_14189_(pt, e.f_20884_, e.f_20883_);
        // mouth position in entity space, using the same transforms the model is rendered with
        PoseStack pp = new PoseStack();
        // This repeats the living-entity render transform: rotate by 180 minus body yaw, flip x
        // and y with scale, and shift down 1.501 blocks, so the mouth lines up with the drawn
        // head.
        pp.m_252781_(Axis.f_252436_.m_252977_(180f - bodyYaw));
        pp.m_85841_(-SCALE, -SCALE, SCALE);
        pp.m_252880_(0, -1.501f, 0);
        // (0, 1.2, -10.5) is a point in pixels from the head pivot. ps is already at the entity's
        // position, so the result can go straight into ps.
        Vector3f sc = pp.m_85850_().m_252922_().transformPosition(((BawLiGuhhLangModel) m_7200_()).headPoint(0, 1.2f, -10.5f));
        Vec3 origin = new Vec3(sc.x, sc.y, sc.z);
        float angle = raw[0], pitch = raw[1]; double len = raw[2];
        // Pitch is negated because the direction helper treats positive pitch as downward. perp is
        // horizontal, 90° from the tongue's yaw.
        Vec3 dir = Vec3.m_82498_(-pitch, bodyYaw + angle);
        Vec3 perp = Vec3.m_82498_(0, bodyYaw + angle + 90f);
        // the tongue's rate of change bends it sideways and vertically
        var te = BawLiGuhhLangEntity.tongue(e.getAction(), age + 0.5f);
        var tl = BawLiGuhhLangEntity.tongue(e.getAction(), age - 0.5f);
        // These are central differences over one tick. If either sample has no tongue, the bend is
        // zero.
        float da = (te != null && tl != null) ? te[0] - tl[0] : 0f;
        float dp = (te != null && tl != null) ? te[1] - tl[1] : 0f;
        // The bend scales with length over 9.5. With a length of 9.5, a 20° yaw change gives a wag
        // of 1.0, clamped to ±1.8.
        double wag = Mth.m_14036_(da * .05f, -1.8f, 1.8f) * len/9.5;
        // sag is strongest when the tongue is level
        double k = 0.25 + 0.55 * Math.max(0, 1 - Math.abs(raw[1]) / 40.0);
        double drop = k * len / 9.5;
        double rise = Mth.m_14036_(dp * .04f, -1.2f, 1.2f) * len/9.5;
        Vec3[] ctrl = new Vec3[SEGMENTS + 1];
        for (int i = 0; i <= SEGMENTS; i++) {
            double t = i / (double) SEGMENTS;
            double arch = Math.sin(Math.PI * t);         // zero at both ends
            Vec3 p = origin.m_82549_(dir.m_82490_(len * t));
            // The rise is weighted by t and the wag by 0.4 + 0.6t, so both grow toward the tip
            // while arch keeps both ends on the straight line.
            p = p.m_82520_(0.0, -drop * arch - rise * arch * t, 0.0);
            p = p.m_82549_(perp.m_82490_(-wag * arch * (0.4 + 0.6 * t)));
            ctrl[i] = p;
        }
        VertexConsumer vc = buffers.m_6299_(RenderType.m_110458_(TONGUE));
        PoseStack.Pose pose = ps.m_85850_();
        Matrix4f mat = pose.m_252922_(); Matrix3f nrm = pose.m_252943_();
        Vec3[][] ring = new Vec3[SEGMENTS + 1][SIDES]; Vec3[][] nml = new Vec3[SEGMENTS + 1][SIDES];
        for (int i = 0; i <= SEGMENTS; i++) {
            // Neighbouring points give the tangent, and the clamped indices make the end rings use
            // one-sided differences.
            Vec3 tan = ctrl[Math.min(SEGMENTS, i + 1)].m_82546_(ctrl[Math.max(0, i - 1)]).m_82541_();
            Vec3 r = tan.m_82537_(new Vec3(0, 1, 0));
            // A nearly vertical tangent makes the cross product with up close to zero, so perp is
            // used as the side axis instead.
            if (r.m_82556_() < 1e-3) r = perp;
            r = r.m_82541_();
            Vec3 u = r.m_82537_(tan).m_82541_();
            // tube tapers toward the tip, with a bulge over the last 18% and a narrowed end ring
            double s = i / (double) SEGMENTS, rs = Math.max(0, (s - 0.82) / 0.18);
            double knot = rs > 0 ? Math.sin(Math.min(1.0, rs) * Math.PI) : 0.0;
            double w = (i == SEGMENTS ? 0.3 : 1.0) * (0.36 - 0.08 * s + knot * 0.18), hh = (i == SEGMENTS ? 0.4 : 1.0) * (0.17 - 0.04 * s + knot * 0.07);
            for (int j = 0; j < SIDES; j++) {
                double a = j * Math.PI * 2.0 / SIDES;
                ring[i][j] = ctrl[i].m_82549_(r.m_82490_(w * Math.cos(a)).m_82549_(u.m_82490_(hh * Math.sin(a))));
                // Dividing by the half-widths gives the ellipse's true surface normal, not the
                // radial direction.
                Vec3 n3 = r.m_82490_(Math.cos(a) / w).m_82549_(u.m_82490_(Math.sin(a) / hh)).m_82541_();
                nml[i][j] = n3;
            }
        }
        // V runs from 0 to len/2.5 along the tube, so the texture stretches with length at a fixed
        // rate.
        float vMax = (float) (len / 2.5);
        for (int i = 0; i < SEGMENTS; i++) {
            float v0 = vMax * i / SEGMENTS, v1 = vMax * (i + 1) / SEGMENTS;
            for (int j = 0; j < SIDES; j++) {
                // jn wraps the last side back to side 0, which closes the tube.
                int jn = (j + 1) % SIDES;
                float u0 = j / (float) SIDES, u1 = (j + 1) / (float) SIDES;
                vertex(vc, mat, nrm, ring[i][j], nml[i][j], u0, v0, light);
                vertex(vc, mat, nrm, ring[i][jn], nml[i][jn], u1, v0, light);
                vertex(vc, mat, nrm, ring[i + 1][jn], nml[i + 1][jn], u1, v1, light);
                vertex(vc, mat, nrm, ring[i + 1][j], nml[i + 1][j], u0, v1, light);
            }
        }
    }

    /**
     * The position goes through the pose matrix and the normal through the normal matrix. The
     * colour is white with no overlay, at the light passed in.
     */
    private static void vertex(VertexConsumer vc, Matrix4f mat, Matrix3f nrm, Vec3 p, Vec3 n, float u, float v, int light) {
        vc.m_252986_(mat, (float)p.f_82479_, (float)p.f_82480_, (float)p.f_82481_)
                .m_6122_(255, 255, 255, 255).m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(light)
                .m_252939_(nrm, (float)n.f_82479_, (float)n.f_82480_, (float)n.f_82481_)
                .m_5752_();
    }

    /** Emissive eye overlay, hidden while dying. */
    private static class EyesLayer extends RenderLayer<BawLiGuhhLangEntity, BawLiGuhhLangModel> {
        EyesLayer(RenderLayerParent<BawLiGuhhLangEntity, BawLiGuhhLangModel> parent) { super(parent); }
        @Override
        public void m_6494_(PoseStack ps, MultiBufferSource buffers,
                             int light, BawLiGuhhLangEntity e, float ls, float lsa, float pt, float age, float yaw, float pitch) {
            if (e.f_20919_ > 0) return;
            // The layer uses a fixed packed light instead of the entity's, and the 0.3 colour dims
            // the texture to 30%.
            m_117386_().m_7695_(ps, buffers.m_6299_(EYES), 0xF00000, OverlayTexture.f_118083_, 0.3f, 0.3f, 0.3f, 1f);
        }
    }
}
