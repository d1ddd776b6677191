/*
 * Builds and poses a boss model whose bones and boxes all come from the bone list in
 * FlintChiefShapes. The constructor indexes those bones by name, groups the hand parts, and
 * precomputes a scatter offset for each of the 20 lumps. createLayer turns the same list into the
 * mesh. Each frame, m_6973_ applies clips, adds sink, lump spread and death offsets to the parts,
 * then runs a two-bone arm solve per hand. drawOnly and drawAll toggle a per-part flag so one hand
 * group can be rendered separately from the rest.
 */
package com.elneren.wukong.client.boss.flintchief;

import com.elneren.wukong.boss.flintchief.FlintChiefEntity;
import com.elneren.wukong.client.boss.BossAnimator;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.animation.KeyframeAnimations;
import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * The flint chieftain model, built from the bones in {@link FlintChiefShapes}. Drives the animation clips,
 * the sinking and scattering of the lumps, the death collapse and the arm reach.
 */
public class FlintChiefModel extends HierarchicalModel<FlintChiefEntity> {

    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("wukong", "flint_chief"), "main");
    /**
     * Scales the entity's hand-local target before the division by 16 in reach, so one hand-local
     * unit becomes 0.5 model units.
     */
    public static final float PX = 8f;

    private final ModelPart root;
    private final Map<String, ModelPart> parts = new HashMap<>();
    private final List<ModelPart> all = new ArrayList<>();            // every bone
    /**
     * Indexed so that lumps[i] is the bone named "lump" + i; scatter[i] holds its precomputed
     * offsets.
     */
    private final ModelPart[] lumps = new ModelPart[20];
    private final float[][] scatter = new float[20][6];               // x,y,z, rx,ry,rz (radians)
    private final List<ModelPart> rightHand = new ArrayList<>();
    private final List<ModelPart> leftHand = new ArrayList<>();
    /**
     * Set from outside; 0 means not dying, and a positive count drives the 18-tick death blend in
     * m_6973_.
     */
    public int dyingTicks;

    public FlintChiefModel(ModelPart root) {
        this.root = root;
        for (FlintChiefShapes.Bone b : FlintChiefShapes.bones()) {
            // Parents are looked up among bones already seen, so bones() must list each parent
            // before its children or the lookup yields null.
            ModelPart parent = b.parent == null ? root : parts.get(b.parent);
            ModelPart p = parent.m_171324_(b.name);
            parts.put(b.name, p);
            all.add(p);
            // hand grouping: palm, fingers and thumb per hand
            String n = b.name;
            if (n.startsWith("right_hand") || n.startsWith("right_finger") || n.startsWith("right_thumb")) rightHand.add(p);
            else if (n.startsWith("left_hand") || n.startsWith("left_finger") || n.startsWith("left_thumb")) leftHand.add(p);
        }
        for (int i = 0; i < lumps.length; i++) {
            // A missing "lump" + i bone would leave a null here that m_6973_ later dereferences.
            lumps[i] = parts.get("lump" + i);
            // For i = 0: ang = 0.4 and hr = 15, so x ≈ 13.8, y = 7, z ≈ 5.8, and the three angles
            // are -30°, -45° and -25°; for i = 1, hr = 22 and y = 12.
            double ang = i * 2.399963 + 0.4;
            double hr = 15 + (i * 7) % 11;
            scatter[i][0] = (float) (Math.cos(ang) * hr);
            scatter[i][1] = 7 + (i * 5) % 6;
            scatter[i][2] = (float) (Math.sin(ang) * hr);
            scatter[i][3] = (float) Math.toRadians(((i * 37) % 60) - 30);
            scatter[i][4] = (float) Math.toRadians(((i * 53) % 90) - 45);
            scatter[i][5] = (float) Math.toRadians(((i * 29) % 50) - 25);
        }
    }

    public ModelPart part(String n) {
        return parts.get(n);
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        Map<String, PartDefinition> defs = new HashMap<>();
        for (FlintChiefShapes.Bone b : FlintChiefShapes.bones()) {
            // Same parent-before-child order as the constructor, here for PartDefinitions.
            PartDefinition pv = b.parent == null ? mesh.m_171576_() : defs.get(b.parent);
            CubeListBuilder cb = CubeListBuilder.m_171558_();
            for (FlintChiefShapes.Box bx : b.boxes) {
                cb.m_171514_(bx.u, bx.v).m_171555_(bx.mirror)
                        .m_171488_(bx.x, bx.y, bx.z, bx.w, bx.h, bx.d, CubeDeformation.f_171458_);
            }
            defs.put(b.name, pv.m_171599_(b.name, cb, PartPose.m_171423_(
                    b.px, b.py, b.pz, b.rx * 0.017453292F, b.ry * 0.017453292F, b.rz * 0.017453292F)));
        }
        return LayerDefinition.m_171565_(mesh, 256, 256);
    }

    @Override
    public ModelPart m_142109_() {
        return root;
    }

    @Override
    public void m_6973_(FlintChiefEntity e, float ls, float la, float age, float yaw, float pitch) {
        root.m_171331_().forEach(ModelPart::m_233569_);
        // Subtracting the entity's integer tick field from age leaves the fraction that sink,
        // spread, actionAge and handLocal receive.
        float pt = age - e.f_19797_;
        int action = e.getAction();
        int side = e.side();

        // This is the same condition under which sink and spread return 1, so the folded pose
        // always pairs with full sink and full scatter.
        boolean folded = e.isDormant() && action == 0;
        if (folded) {
            KeyframeAnimations.m_232319_(this, FlintChiefAnimations.FOLDED, 0L, 1.0F, CACHE);
        } else {
            // The final argument is 0 during action 1 and 5 otherwise; the walk clip is layered on
            // only in action 0 while not dying.
            BossAnimator.animate(this, e, pt, t -> FlintChiefAnimations.clip(t, side), action == 1 ? 0f : 5f);
            if (action == 0 && dyingTicks == 0) {
                this.m_267799_(FlintChiefAnimations.WALK, ls, la, 1.4f, 2f);
            }
        }

        ModelPart whole = part("whole");
        float sink = sink(e, pt);
        float spread = spread(e, pt);
        // At full sink this adds 36 to that field of "whole", plus 0.12 and 0.08 to two of its
        // angles.
        whole.f_104201_ += sink * 36f;
        whole.f_104205_ += sink * 0.12f;
        whole.f_104203_ += sink * 0.08f;
        float arc = 0f;
        // The arc is sin(spread·π)·10, so it is 0 at both ends and peaks at 10 when spread is 0.5
        // (action age 37). It is subtracted from every lump's second offset.
        if (action == 1 && spread > 0f && spread < 1f) arc = Mth.m_14031_(spread * 3.1415927F) * 10f;
        for (int i = 0; i < lumps.length; i++) {
            float[] s = scatter[i];
            lumps[i].f_104200_ += s[0] * spread;
            lumps[i].f_104201_ += s[1] * spread - arc;
            lumps[i].f_104202_ += s[2] * spread;
            lumps[i].f_104203_ += s[3] * spread;
            lumps[i].f_104204_ += s[4] * spread;
            lumps[i].f_104205_ += s[5] * spread;
        }

        float death = 0f;
        if (dyingTicks > 0) {
            // With 18 ticks to full collapse: dyingTicks 9 and pt 0 give death 0.5 and ds 0.5
            // after the smoothstep.
            death = Mth.m_14036_((dyingTicks + pt) / 18f, 0f, 1f);
            float ds = death * death * (3f - 2f * death);
            for (int i = 0; i < lumps.length; i++) {
                float[] s = scatter[i];
                lumps[i].f_104200_ += s[0] * ds * 0.8f;
                lumps[i].f_104201_ += s[1] * ds * 0.8f;
                lumps[i].f_104202_ += s[2] * ds * 0.8f;
                lumps[i].f_104203_ += s[3] * ds;
                lumps[i].f_104205_ += s[5] * ds;
            }
            whole.f_104201_ += ds * 22f;
            whole.f_104205_ += ds * 0.2f;
            KeyframeAnimations.m_232319_(this, FlintChiefAnimations.FOLDED, 0L, ds, CACHE);
        }

        for (int h = 0; h < 2; h++) {
            // Runs after sink and death have moved "whole", so the shoulder frame built in reach
            // already includes those offsets.
            reach(e, h, pt, death);
        }
        // a broken hand is hidden
        part("right_hand").f_104207_ = !e.handBroken(0);
        part("left_hand").f_104207_ = !e.handBroken(1);
    }

    /** 1 while dormant, easing to 0 during action 1. */
    public static float sink(FlintChiefEntity e, float pt) {
        if (e.isDormant() && e.getAction() == 0) return 1f;
        if (e.getAction() == 1) {
            float a = e.actionAge(pt);
            // Sink stays 1 until action age 16 and reaches 0 at age 52; at 34 it is 0.5.
            return 1f - smooth((a - 16f) / 36f);
        }
        return 0f;
    }

    /** How far the lumps are scattered: 1 while dormant, easing to 0 during action 1. */
    public static float spread(FlintChiefEntity e, float pt) {
        if (e.isDormant() && e.getAction() == 0) return 1f;
        if (e.getAction() == 1) {
            float a = e.actionAge(pt);
            // Spread stays 1 until age 30 and reaches 0 at age 44, so lumps gather only after the
            // body has begun rising.
            return 1f - smooth((a - 30f) / 14f);
        }
        return 0f;
    }

    private static float smooth(float x) {
        x = Mth.m_14036_(x, 0f, 1f);
        // Smoothstep on the clamped input: 0.25 maps to 0.15625 and 0.5 to 0.5.
        return x * x * (3f - 2f * x);
    }

    /** Two-bone IK: aims the upper arm and forearm at the hand's target, then orients the palm. While dying
     * the target is pushed outward and lowered. */
    private void reach(FlintChiefEntity e, int h, float pt, float death) {
        String pre = h == 0 ? "right_" : "left_";
        ModelPart shoulder = part(pre + "shoulder");
        ModelPart upper = part(pre + "upper");
        ModelPart fore = part(pre + "fore");
        ModelPart palm = part(pre + "hand");
        // Mirrors the x parts of the pole and palm vectors: -1 for the right hand, 1 for the left.
        float s = h == 0 ? -1f : 1f;

        Vec3 t = e.handLocal(h, pt);
        double lx, ly, lz;
        if (death > 0f) {                 // while dying: widen the reach and lower the hand
            // At death 1 the horizontal target reaches 1.3 times its live distance.
            lx = t.f_82479_ * (1f + death * 0.3f);
            lz = t.f_82481_ * (1f + death * 0.3f);
            ly = Mth.m_14139_(death, t.f_82480_, 0.2);
        } else {
            lx = t.f_82479_; ly = t.f_82480_; lz = t.f_82481_;
        }

        // --- aim in the shoulder's frame ---
        Vector3f target = new Vector3f((float) (lx * PX), (float) (24 - ly * PX), (float) (-lz * PX)).div(16f);
        // The transforms are pushed root, whole, body, shoulder, parent to child; the inverse of
        // the result maps the target into the shoulder's frame.
        PoseStack ps = new PoseStack();
        root.m_104299_(ps);
        part("whole").m_104299_(ps);
        part("body").m_104299_(ps);
        shoulder.m_104299_(ps);
        Matrix4f sh = new Matrix4f(ps.m_85850_().m_252922_());
        Matrix4f w2s = new Matrix4f(sh).invert();
        Vector3f tS = w2s.transformPosition(new Vector3f(target));
        // The pole picks which way the elbow bends; its x part flips with s so both arms bend
        // symmetrically.
        Vector3f poleS = w2s.transformDirection(new Vector3f(0.30f * s, -0.25f, 1f)).normalize();

        float L1 = 1.375f, L2 = 1.5f;
        // clamp the target distance within the chain's reach
        float d = Mth.m_14036_(tS.length(), Math.abs(L1 - L2) + 0.01f, (L1 + L2) - 0.002f);
        // A zero-length target falls back to straight up, so normalize never divides by zero.
        Vector3f tn = tS.lengthSquared() < 1e-8f ? new Vector3f(0, 1, 0) : new Vector3f(tS).normalize();
        // Angle between the target line and the upper arm; for d = 2, cosA ≈ 0.662, about 48.6°.
        float cosA = Mth.m_14036_((L1 * L1 + d * d - L2 * L2) / (2f * L1 * d), -1f, 1f);
        float sinA = Mth.m_14116_(Math.max(0f, 1f - cosA * cosA));
        // bend plane: the pole's component perpendicular to the target line
        Vector3f perp = new Vector3f(poleS).sub(new Vector3f(tn).mul(poleS.dot(tn)));
        // When the pole runs along the target line it has no perpendicular part, so a fixed axis
        // is crossed with the target instead; the z axis is tried if the x axis is parallel too.
        if (perp.lengthSquared() < 1e-6f) {
            perp = new Vector3f(tn).cross(new Vector3f(1, 0, 0));
            if (perp.lengthSquared() < 1e-6f) perp = new Vector3f(tn).cross(new Vector3f(0, 0, 1));
        }
        perp.normalize();
        // The upper-arm direction is the target line turned by angle A toward the pole.
        Vector3f u = new Vector3f(tn).mul(cosA).add(new Vector3f(perp).mul(sinA)).normalize();
        Vector3f elbow = new Vector3f(u).mul(L1);
        // Forearm direction runs from the elbow to the clamped target point.
        Vector3f f = new Vector3f(tn).mul(d).sub(elbow).normalize();
        // x is the elbow axis, normal to both bones; if they are parallel it falls back to u ×
        // perp. z completes a right-handed frame with x and u.
        Vector3f x = new Vector3f(u).cross(f);
        if (x.lengthSquared() < 1e-6f) x = new Vector3f(u).cross(perp);
        x.normalize();
        Vector3f z = new Vector3f(x).cross(u).normalize();

        // upper arm along u
        upper.f_104203_ = (float) Math.atan2(u.z, z.z);
        upper.f_104204_ = (float) Math.asin(Mth.m_14036_(-x.z, -1f, 1f));
        upper.f_104205_ = (float) Math.atan2(x.y, x.x);
        // bend the forearm about the shared elbow axis (along x)
        fore.f_104203_ = (float) Math.atan2(f.dot(z), f.dot(u));
        fore.f_104204_ = 0f;
        fore.f_104205_ = 0f;

        // --- palm: build the desired frame, bring it into the forearm's frame, solve the rotation ---
        upper.m_104299_(ps);
        fore.m_104299_(ps);
        Matrix4f foreToSh = new Matrix4f(ps.m_85850_().m_252922_()).invert();
        // blend the finger direction as the hand rises
        float curl = smooth((((float) ly) - 2.5f) / 3.5f);
        Vector3f fs = new Vector3f(0.12f * s, 0.06f, -1f).normalize().lerp(new Vector3f(0.20f * s, -0.88f, -0.45f).normalize(), curl).normalize();
        Vector3f ps2 = new Vector3f(0f, 1f, 0f).lerp(new Vector3f(0f, 0.30f, -1f).normalize(), curl).normalize();
        // fs and ps2 are only roughly perpendicular after the lerp, so the third axis comes from
        // their cross product and ps2 is rebuilt from it.
        Vector3f pap = new Vector3f(fs).cross(ps2).normalize();
        ps2 = new Vector3f(pap).cross(fs).normalize();           // re-orthogonalize
        Vector3f px = foreToSh.transformDirection(new Vector3f(pap)).normalize();
        Vector3f py = foreToSh.transformDirection(new Vector3f(fs)).normalize();
        Vector3f pz = foreToSh.transformDirection(new Vector3f(ps2)).normalize();
        // Euler angles from the palm frame
        palm.f_104203_ = (float) Math.atan2(py.z, pz.z);
        palm.f_104204_ = (float) Math.asin(Mth.m_14036_(-px.z, -1f, 1f));
        palm.f_104205_ = (float) Math.atan2(px.y, px.x);
    }

    /** Draw only one group: 0 = right hand, 1 = left hand, otherwise everything but the hands. */
    public void drawOnly(int group) {
        for (ModelPart p : all) {
            boolean r = rightHand.contains(p);
            boolean l = leftHand.contains(p);
            // The flag is set on every part outside the chosen group and cleared inside it; any
            // group other than 0 or 1 sets it on hand parts only.
            p.f_233556_ = group == 0 ? !r : group == 1 ? !l : (r || l);
        }
    }

    public void drawAll() {
        // Clears the flag drawOnly sets, on every part.
        for (ModelPart p : all) p.f_233556_ = false;
    }

    /**
     * A single scratch vector shared by all instances and passed to both keyframe calls in
     * m_6973_.
     */
    private static final Vector3f CACHE = new Vector3f();
}
