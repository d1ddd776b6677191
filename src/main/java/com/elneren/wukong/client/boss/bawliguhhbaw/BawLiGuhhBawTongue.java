/*
 * Draws the boss tongue as plates spaced along a polyline, ending in a hand whose fingers curl by
 * a 0-1 amount. createLayer turns the tongueBones data into a model layer, nesting each part under
 * its parent and converting degrees to radians. The constructor finds the parts again by bone
 * name. render measures arc length along the points, places plates up to a wrist point, then poses
 * the fingers and draws the hand aimed at the last point. Each piece is turned by basis, which
 * puts the local +z axis along the path, with an up vector from up.
 */
package com.elneren.wukong.client.boss.bawliguhhbaw;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Quaternionf;

public class BawLiGuhhBawTongue {

    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("wukong", "baw_li_guhh_baw"), "tongue");

    /**
     * Plate size before the per-plate thickness factor.
     */
    private static final float PLATE_SCALE = 1.25F;

    private static final float HAND_SCALE = 1.75F;

    /**
     * Base spacing between plates along the path, before thickness and the 0.82 overlap.
     */
    private static final double PLATE = 0.390625;

    /**
     * Path length held back for the hand: 1.75 × 1.25 = 2.1875.
     */
    public static final double HAND = HAND_SCALE * 1.25;

    private final ModelPart plate;
    private final ModelPart hand;
    /**
     * Indexed [finger 0-3][joint from base to claw].
     */
    private final ModelPart[][] fingers = new ModelPart[4][3];
    private final ModelPart[] thumb = new ModelPart[3];

    public BawLiGuhhBawTongue(ModelPart root) {
        java.util.Map<String, ModelPart> parts = new java.util.HashMap<>();
        for (BawLiGuhhBawShapes.Bone b : BawLiGuhhBawShapes.tongueBones())
            parts.put(b.name, (b.parent == null ? root : parts.get(b.parent)).m_171324_(b.name));
        plate = parts.get("plate");
        hand = parts.get("hand");
        for (int f = 0; f < 4; f++) {
            fingers[f][0] = parts.get("finger" + f);
            fingers[f][1] = parts.get("finger" + f + "_b");
            fingers[f][2] = parts.get("finger" + f + "_c");
        }
        thumb[0] = parts.get("thumb");
        thumb[1] = parts.get("thumb_b");
        thumb[2] = parts.get("thumb_c");
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        java.util.Map<String, PartDefinition> defs = new java.util.HashMap<>();
        for (BawLiGuhhBawShapes.Bone b : BawLiGuhhBawShapes.tongueBones()) {
            PartDefinition parent = b.parent == null ? mesh.m_171576_() : defs.get(b.parent);
            CubeListBuilder cubes = CubeListBuilder.m_171558_();
            for (BawLiGuhhBawShapes.Box box : b.boxes)
                cubes.m_171514_(box.u, box.v).m_171555_(box.mirror)
                        .m_171488_(box.x, box.y, box.z, box.w, box.h, box.d,
                                box.grow == 0 ? CubeDeformation.f_171458_ : new CubeDeformation(box.grow));
            // 0.017453292 is π/180, turning the stored degrees into radians.
            defs.put(b.name, parent.m_171599_(b.name, cubes, PartPose.m_171423_(b.px, b.py, b.pz,
                    b.rx * 0.017453292F, b.ry * 0.017453292F, b.rz * 0.017453292F)));
        }
        return LayerDefinition.m_171565_(mesh, BawLiGuhhBawShapes.TONGUE_TEX_W,
                BawLiGuhhBawShapes.TONGUE_TEX_H);
    }

    public void render(PoseStack pose, VertexConsumer buffer, int light,
                       Vec3[] points, float curl, Vec3 up) {
        int n = points.length;
        double[] off = new double[n];
        for (int i = 1; i < n; i++)
            off[i] = off[i - 1] + points[i].m_82554_(points[i - 1]);
        double length = off[n - 1];
        if (length < 0.05)
            return;

        // With a path shorter than HAND, wrist is 0 and no plates are drawn. barely then scales
        // the hand. At length 1.0, barely ≈ 0.457, so open = (0.38 + 0.62 × 0.457) × 1.75 ≈ 1.16.
        double wrist = Math.max(0, length - HAND);
        double barely = Math.min(1.0, length / HAND);

        // Plates shrink toward the wrist and are spaced by their own thickness.
        for (double s = 0; s < wrist; ) {
            // k runs from 0 at the root toward 1 at the wrist. The max keeps the divisor from
            // getting tiny on very short tongues.
            double k = s / Math.max(wrist, 0.01);
            double thick = Mth.m_14139_(k, 1.0, 0.62);
            Vec3 at = pointAt(points, off, s);
            Vec3 along = tangentAt(points, off, s);

            pose.m_85836_();
            pose.m_85837_(at.f_82479_, at.f_82480_, at.f_82481_);
            pose.m_252781_(basis(along, up(along, up)));
            float size = (float) thick * PLATE_SCALE;
            pose.m_85841_(size, size, size);
            plate.m_104301_(pose, buffer, light, OverlayTexture.f_118083_);
            pose.m_85849_();

            // Steps shrink with thickness, so thinner plates crowd together. The first step is
            // 0.390625 × 1 × 0.82 ≈ 0.32.
            s += PLATE * thick * 0.82;
        }

        Vec3 tip = pointAt(points, off, wrist);
        // If the last point coincides with the wrist point, the direction of the final segment is
        // used instead.
        Vec3 anchor = points[n - 1].m_82546_(tip);
        anchor = anchor.m_82556_() < 1.0e-6 ? tangentAt(points, off, length) : anchor.m_82541_();
        // Fingers are reposed on every call from the current curl.
        poseFingers(curl);

        pose.m_85836_();
        pose.m_85837_(tip.f_82479_, tip.f_82480_, tip.f_82481_);
        pose.m_252781_(basis(anchor, up(anchor, up)));
        float open = (float) (0.38 + 0.62 * barely) * HAND_SCALE;
        pose.m_85841_(open, open, open);
        hand.m_104301_(pose, buffer, light, OverlayTexture.f_118083_);
        pose.m_85849_();
    }

    private void poseFingers(float curl) {
        // c is curl bounded by 0 and 1.
        float c = Mth.m_14036_(curl, 0, 1);
        for (int f = 0; f < 4; f++) {
            for (ModelPart part : fingers[f])
                part.m_233569_();
            // Going from c 0 to c 1, the three finger joints go from 0.08, 0.1 and 0.35 to 1.38,
            // 1.5 and 0.85. The side term spreads fingers 0-3 from -0.225 to 0.225 at c 0 and
            // shrinks to zero at c 1.
            fingers[f][0].f_104203_ = 0.08F + c * 1.3F;
            fingers[f][0].f_104204_ = (f - 1.5F) * 0.15F * (1 - c);
            fingers[f][1].f_104203_ = 0.1F + c * 1.4F;
            fingers[f][2].f_104203_ = 0.35F + c * 0.5F;
        }
        thumb[0].m_233569_();
        thumb[1].m_233569_();
        thumb[2].m_233569_();
        thumb[0].f_104204_ += c * 0.55F;
        thumb[0].f_104203_ = c * 0.7F;
        thumb[1].f_104203_ = 0.1F + c * 0.9F;
        thumb[2].f_104203_ = 0.3F;
    }

    // Blends world up toward the given back vector as the direction turns vertical.
    private static Vec3 up(Vec3 along, Vec3 bodyUp) {
        double forward = Math.abs(along.f_82480_);
        // t is 0 while |y| is at most 0.60 and 1 from 0.95 upward. At y 0.775, t = 0.5.
        double t = Mth.m_14008_((forward - 0.60) / 0.35, 0, 1);
        Vec3 up = new Vec3(0, 1, 0).m_82490_(1 - t).m_82549_(bodyUp.m_82490_(t));
        return up.m_82556_() < 1.0e-6 ? new Vec3(0, 1, 0) : up.m_82541_();
    }

    /**
     * Builds an orthonormal frame with z along the direction, x = up × z and y = z × x. It falls
     * back to world x, then world z, when up is parallel to z. JOML's nine-argument Matrix3f takes
     * columns, so the model's +z maps onto the direction.
     */
    private static Quaternionf basis(Vec3 z, Vec3 up) {
        z = z.m_82541_();
        Vec3 x = up.m_82537_(z);
        if (x.m_82556_() < 1.0e-6) {
            x = new Vec3(1, 0, 0).m_82537_(z);
            if (x.m_82556_() < 1.0e-6)
                x = new Vec3(0, 0, 1).m_82537_(z);
        }
        x = x.m_82541_();
        Vec3 y = z.m_82537_(x).m_82541_();
        Matrix3f m = new Matrix3f((float) x.f_82479_, (float) x.f_82480_, (float) x.f_82481_,
                (float) y.f_82479_, (float) y.f_82480_, (float) y.f_82481_,
                (float) z.f_82479_, (float) z.f_82480_, (float) z.f_82481_);
        return new Quaternionf().setFromNormalized(m);
    }

    /**
     * Finds the first vertex whose offset reaches s and returns the point at that fraction of the
     * segment ending there. With off {0, 1, 3} and s 2, this is halfway between points 1 and 2. s
     * past the end gives the last point.
     */
    private static Vec3 pointAt(Vec3[] points, double[] off, double s) {
        int n = points.length;
        if (s <= 0)
            return points[0];
        for (int i = 1; i < n; i++)
            if (off[i] >= s) {
                double span = off[i] - off[i - 1];
                double t = span < 1.0e-6 ? 0 : (s - off[i - 1]) / span;
                return points[i - 1].m_165921_(points[i], t);
            }
        return points[n - 1];
    }

    /**
     * Direction of the segment holding s, or of the last segment when s is past the end. It is +z
     * for a single point or a zero-length segment.
     */
    private static Vec3 tangentAt(Vec3[] points, double[] off, double s) {
        int n = points.length;
        for (int i = 1; i < n; i++)
            if (off[i] >= s || i == n - 1) {
                Vec3 d = points[i].m_82546_(points[i - 1]);
                return d.m_82556_() < 1.0e-8 ? new Vec3(0, 0, 1) : d.m_82541_();
            }
        return new Vec3(0, 0, 1);
    }
}
