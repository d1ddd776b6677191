package com.elneren.wukong.client.boss.violetspider;

import com.elneren.wukong.boss.violetspider.VioletSpiderEntity;
import com.elneren.wukong.client.boss.BossAnimator;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * The violet spider as a model. All geometry lives in {@link VioletSpiderShapes}; this class turns
 * it into a {@code ModelPart} tree, samples the bone animations, and plants the feet.
 *
 * <p>Each leg's foot target is brought into the thorax's local space, then three joint angles
 * (hip yaw, femur and tibia roll) are solved analytically so the chain reaches it; the tibia and
 * tarsus are treated as one flattened link.
 *
 * <p>The control bones {@code ctl1..ctl4} carry weights in their x position: how much of a leg the
 * animation clip keeps. At weight 1 the solve leaves that leg to the clip; below it the solved pose
 * is blended in at the complement.
 */
public class VioletSpiderModel extends HierarchicalModel<VioletSpiderEntity> {

    /**
     * Model layer registered under the "wukong" namespace; the renderer must bake this same layer
     * so the bone names below resolve.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("wukong", "violet_spider"), "main");

    private static final float SWING = 0.4f;         // fraction of the gait cycle a foot spends in the air
    private static final float STRIDE = 7.0f;        // px of foot travel per stride at full speed
    private static final float LIFT = 4.5f;          // px of foot lift at swing peak

    private final ModelPart root;
    private final Map<String, ModelPart> parts = new HashMap<>();

    public final ModelPart whole, thorax, abdomen, head;
    private final ModelPart[] controls = new ModelPart[4]; // ctl1..ctl4: foot-planting weight
    private final Rig[] legs;
    private final ModelPart[] hair;                  // hair + bristles + brushes: cheap secondary motion
    private final ModelPart[] palps;

    /** One leg's geometry and its resolved planting constants. */
    private static final class Rig {

        final VioletSpiderShapes.Leg leg;
        final ModelPart hip, femur, tibia, tarsus;
        final float coxa;             // femur offset: lateral distance from the hip pivot to the joint
        final float lower;            // tibia + tarsus(bent) flattened to one length
        final float lowerDip;         // downward tilt of that flattened link, rad
        final float phase;            // gait phase offset, 0 or ½

        Rig(VioletSpiderShapes.Leg leg, Map<String, ModelPart> parts, float coxa) {
            this.leg = leg;
            this.hip = parts.get(leg.hip);
            this.femur = parts.get(leg.femur);
            this.tibia = parts.get(leg.tibia);
            this.tarsus = parts.get(leg.tarsus);
            this.coxa = coxa;
            double bend = Math.toRadians(leg.tarsusBend);
            // Worked example: tibia 10, tarsus 4 bent 30° gives out 13.46 and down 2, so lower ≈
            // 13.61 px and lowerDip ≈ 0.148 rad.
            double out = leg.tibiaLength + leg.tarsusLength * Math.cos(bend);
            double down = leg.tarsusLength * Math.sin(bend);
            this.lower = (float) Math.sqrt(out * out + down * down);
            this.lowerDip = (float) Math.atan2(down, out);
            // Right legs with odd n and left legs with even n form one set at phase 0; the rest
            // run at ½, so neighbouring legs alternate.
            boolean firstSet = leg.right == (leg.n % 2 == 1);
            this.phase = firstSet ? 0f : 0.5f;
        }
    }

    public VioletSpiderModel(ModelPart root) {
        super(RenderType::m_110452_);
        this.root = root;

        for (VioletSpiderShapes.Bone bone : VioletSpiderShapes.bones()) {
            // Relies on bones() listing every parent before its children; otherwise the parent
            // lookup is null and this throws.
            ModelPart parent = bone.parent == null ? root : parts.get(bone.parent);
            parts.put(bone.name, parent.m_171324_(bone.name));
        }

        this.whole = part("whole");
        this.thorax = part("thorax");
        this.abdomen = part("abdomen");
        this.head = part("head");
        for (int n = 1; n <= 4; n++) controls[n - 1] = part("ctl" + n);

        List<VioletSpiderShapes.Leg> table = VioletSpiderShapes.legs();
        this.legs = new Rig[table.size()];
        for (int i = 0; i < legs.length; i++) {
            VioletSpiderShapes.Leg leg = table.get(i);
            // The coxa offset is the authored femur x.
            float coxa = Math.abs(part(leg.femur).f_104200_);
            legs[i] = new Rig(leg, parts, coxa);
        }

        // Bones are matched by name substring, in HashMap order, so each strand's sway phase is
        // not tied to the authored order.
        this.hair = parts.entrySet().stream()
                .filter(e -> e.getKey().contains("hair") || e.getKey().contains("bristle") || e.getKey().contains("brush"))
                .map(Map.Entry::getValue).toArray(ModelPart[]::new);
        this.palps = new ModelPart[] {
                part("right_palp"), part("left_palp"), part("right_palp2"), part("left_palp2")
        };
    }

    public ModelPart part(String name) {
        return parts.get(name);
    }

    /** Builds the layer from the bone table; rotations are authored in degrees. */
    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        Map<String, PartDefinition> defs = new HashMap<>();
        for (VioletSpiderShapes.Bone bone : VioletSpiderShapes.bones()) {
            // Same parent-before-child ordering is required here as in the constructor.
            PartDefinition parent = bone.parent == null ? mesh.m_171576_() : defs.get(bone.parent);
            CubeListBuilder cubes = CubeListBuilder.m_171558_();
            for (VioletSpiderShapes.Box box : bone.boxes) {
                // Boxes with no growth share the no-growth deformation instead of allocating one
                // each.
                cubes.m_171514_(box.u, box.v).m_171555_(box.mirror).m_171488_(
                        box.x, box.y, box.z, box.w, box.h, box.d,
                        box.growX == 0 && box.growY == 0 && box.growZ == 0
                                ? CubeDeformation.f_171458_
                                : new CubeDeformation(box.growX, box.growY, box.growZ));
            }
            defs.put(bone.name, parent.m_171599_(bone.name, cubes,
                    PartPose.m_171423_(bone.px, bone.py, bone.pz,
                            bone.rx * 0.017453292f, bone.ry * 0.017453292f, bone.rz * 0.017453292f)));
        }
        return LayerDefinition.m_171565_(mesh, 256, 256);
    }

    @Override
    public ModelPart m_142109_() {
        return root;
    }

    @Override
    public void m_6973_(VioletSpiderEntity spider, float limbSwing, float limbSwingAmount, float ageInTicks,
            float netHeadYaw, float headPitch) {
        // Every part returns to its default pose first: head tracking and sway add with +=, so
        // skipping this would pile offsets up frame after frame.
        root.m_171331_().forEach(ModelPart::m_233569_);
        // Partial tick is recovered from ageInTicks minus the whole tick count.
        float pt = ageInTicks - spider.f_19797_;

        BossAnimator.animate(this, spider, pt, VioletSpiderAnimations::clip, 4.0f);

        // The clip wrote each leg's weight into its control bone's x. Clamp it to [0,1], raise it to
        // at least the airborne blend, keep that value and reset the bone to zero.
        float[] keyed = new float[4];
        float air = spider.airBlend(pt);
        for (int n = 0; n < 4; n++) {
            keyed[n] = Math.max(Mth.m_14036_(controls[n].f_104200_, 0f, 1f), air);
            // A nonzero x would otherwise render as a sideways shift of the control bone.
            controls[n].f_104200_ = 0f;
        }

        // Head tracking while idle and alive; yaw and pitch are clamped and eased in.
        if (spider.getAction() == 0 && spider.m_6084_()) {
            // Tracking eases in over the first 6 ticks of the action.
            float blend = Mth.m_14036_(spider.actionAge(pt) / 6f, 0f, 1f);
            // Example: a head yaw of 60° clamps to 40°, giving 40 · π/180 · 0.18 ≈ 0.126 rad on
            // the thorax.
            thorax.f_104204_ += Mth.m_14036_(netHeadYaw, -40f, 40f) * 0.017453292f * 0.18f * blend;
            head.f_104203_ += Mth.m_14036_(headPitch, -30f, 30f) * 0.017453292f * 0.25f * blend;
        }

        stand(spider, pt, keyed);
        sway(spider, ageInTicks);

        // Runs after stand, so the buckle blends away from the planted pose, not the clip's.
        if (spider.f_20919_ > 0) dying(spider, pt);
    }

    /** Legs buckle up under the body. Eased, never snapped. */
    private void dying(VioletSpiderEntity spider, float pt) {
        float w = Mth.m_14036_((spider.f_20919_ + pt) / 16f, 0f, 1f);
        // Smoothstep over 16 ticks: w = 0.25 becomes 0.156 and w = 0.5 stays 0.5, with zero slope
        // at both ends.
        w = w * w * (3f - 2f * w);
        whole.f_104201_ += 6.0f * w;
        for (Rig rig : legs) {
            float sign = rig.leg.right ? 1f : -1f;
            rig.femur.f_104205_ = Mth.m_14179_(w, rig.femur.f_104205_, sign * 82f * 0.017453292f);
            rig.tibia.f_104205_ = Mth.m_14179_(w, rig.tibia.f_104205_, -sign * 150f * 0.017453292f);
            rig.tarsus.f_104205_ = Mth.m_14179_(w, rig.tarsus.f_104205_, -sign * 50f * 0.017453292f);
        }
    }

    private final Matrix4f body = new Matrix4f();
    private final Matrix4f toBody = new Matrix4f();
    private final Vector3f foot = new Vector3f();

    /** Place the feet. Reads the rotations set above, so the rigid bones must already be sampled. */
    private void stand(VioletSpiderEntity spider, float pt, float[] keyed) {
        // Rebuild the root -> whole -> thorax transform the way ModelPart applies it
        // (translate, then rotateZYX, then scale) so the solve matches the rendered pose.
        body.identity();
        // Order matters: root, then whole, then thorax. This includes the thorax yaw added by head
        // tracking, so the inverse maps feet into the thorax frame as rendered.
        apply(body, root);
        apply(body, whole);
        apply(body, thorax);
        toBody.set(body).invert();

        float cycle = spider.gaitCycle(pt);
        float amount = spider.gaitAmount(pt);
        float dirX = spider.gaitDirX(), dirZ = spider.gaitDirZ(), turn = spider.gaitTurn();

        for (Rig rig : legs) {
            // A fully keyed leg keeps whatever the clip wrote; partly keyed legs blend the solve in
            // at the complement, so the hand-back never snaps.
            float weight = 1f - keyed[rig.leg.n - 1];
            // Legs with effectively zero solve weight are skipped entirely.
            if (weight > 0.001f) plant(rig, weight, cycle, amount, dirX, dirZ, turn);
        }
    }

    /** The same translate · rotateZYX · scale ModelPart.apply() stacks. */
    private static void apply(Matrix4f m, ModelPart part) {
        m.translate(part.f_104200_, part.f_104201_, part.f_104202_);
        // All-zero rotations are skipped; the result is the same without the quaternion work.
        if (part.f_104203_ != 0 || part.f_104204_ != 0 || part.f_104205_ != 0)
            m.rotate(new Quaternionf().rotationZYX(part.f_104205_, part.f_104204_, part.f_104203_));
        if (part.f_233553_ != 1 || part.f_233554_ != 1 || part.f_233555_ != 1)
            m.scale(part.f_233553_, part.f_233554_, part.f_233555_);
    }

    private void plant(Rig rig, float weight, float cycle, float amount, float dirX, float dirZ, float turn) {
        VioletSpiderShapes.Leg leg = rig.leg;
        float fx = leg.footX, fy = leg.footY, fz = leg.footZ;

        if (amount > 0.01f) {
            // Stride direction: forward on a straight line, blended toward the body tangent on a
            // turn so legs step around the curve instead of skating across it.
            float tx = fz * Math.signum(turn), tz = -fx * Math.signum(turn);
            float tl = Mth.m_14116_(tx * tx + tz * tz);
            // At |turn| ≥ 1/6 the stride direction is fully tangential.
            float tw = Math.min(1f, Math.abs(turn) * 6f);
            float mx = dirX * (1 - tw) + (tl > 0 ? tx / tl : 0) * tw;
            float mz = dirZ * (1 - tw) + (tl > 0 ? tz / tl : 0) * tw;
            float ml = Mth.m_14116_(mx * mx + mz * mz);
            if (ml > 0.001f) {
                mx /= ml;
                mz /= ml;
                float u = cycle + rig.phase;
                // Wraps u into [0,1) so the phase offset can push past 1.
                u -= (float) Mth.m_14143_(u);
                float step, lift;
                if (u < SWING) {                         // swing: lift, sweep ahead, plant
                    float s = u / SWING;
                    // step sweeps −0.5 → 0.5 in swing and back in stance, so the foot moves ±half
                    // a stride about its rest point.
                    step = -0.5f + s;
                    // sin(sπ) is 0 at lift-off and landing and peaks at mid-swing.
                    lift = Mth.m_14031_(s * 3.1415927f);
                } else {                                 // stance: drag back under the body
                    float s = (u - SWING) / (1 - SWING);
                    step = 0.5f - s;
                    lift = 0f;
                }
                // The first pair strides 15% further: 8.05 px against 7 at full speed.
                float stride = STRIDE * (leg.n == 1 ? 1.15f : 1.0f) * amount;
                fx += mx * step * stride;
                fz += mz * step * stride;
                // Model y grows downward, so lifting subtracts.
                fy -= lift * LIFT * amount;
            }
        }

        // Foot into body space.
        foot.set(fx, fy, fz);
        toBody.transformPosition(foot);

        // Offset from the hip pivot.
        float vx = foot.x - rig.hip.f_104200_;
        float vy = foot.y - rig.hip.f_104201_;
        float vz = foot.z - rig.hip.f_104202_;
        // Yaw is mirrored so both sides measure it from their own outward direction.
        float yaw = leg.right ? (float) Math.atan2(vz, -vx) : -(float) Math.atan2(vz, vx);
        // The planar reach is taken from the femur joint, coxa out from the hip pivot.
        float out = Mth.m_14116_(vx * vx + vz * vz) - rig.coxa; // push out from the actual joint
        float down = vy;

        // Two-link solve for femur + (tibia, tarsus) flattened into one link.
        float a = leg.femurLength, l = rig.lower;
        float reach = Mth.m_14116_(out * out + down * down);
        // Keeps the triangle 0.2 px short of fully straight or fully folded, so acos stays
        // defined. With a = 8 and l = 13.6, dist is held in [5.8, 21.4]; feet beyond that are
        // fallen short of.
        float dist = Mth.m_14036_(reach, Math.abs(a - l) + 0.2f, a + l - 0.2f);
        float below = (float) Math.atan2(down, out); // how far below horizontal the foot sits
        float cosAngle = (a * a + dist * dist - l * l) / (2 * a * dist);
        // Clamped again against rounding just past ±1.
        float gamma = (float) Math.acos(Mth.m_14036_(cosAngle, -1f, 1f));
        float raise = gamma - below; // femur above horizontal

        // Find where the knee lands for that femur angle, then aim the lower link from the knee at
        // the foot.
        float kneeOut = a * Mth.m_14089_(raise);
        float kneeDown = -a * Mth.m_14031_(raise);
        float toOut = Mth.m_14089_(below) * dist;
        float toDown = Mth.m_14031_(below) * dist;
        float lowerDown = (float) Math.atan2(toDown - kneeDown, toOut - kneeOut);
        // lowerDip is removed so the tibia bone, not the flattened link, gets the angle.
        float tibiaDown = lowerDown - rig.lowerDip;

        float sign = leg.right ? 1f : -1f;
        float bend = leg.tarsusBoneBend * 0.017453292f;

        // weight 1 writes the solved pose outright; smaller weights keep part of the clip.
        rig.hip.f_104204_ = Mth.m_14179_(weight, rig.hip.f_104204_, yaw);
        rig.femur.f_104205_ = Mth.m_14179_(weight, rig.femur.f_104205_, sign * raise);
        rig.tibia.f_104205_ = Mth.m_14179_(weight, rig.tibia.f_104205_, -sign * (raise + tibiaDown));
        rig.tarsus.f_104205_ = Mth.m_14179_(weight, rig.tarsus.f_104205_, -sign * bend);
    }

    /** Idle life: hair, bristles and palps drift against the stance, phased by index only. */
    private void sway(VioletSpiderEntity spider, float age) {
        for (int i = 0; i < hair.length; i++) {
            // Each index gets its own offset; the frequency cycles through four values.
            float phase = age * (0.08f + (i % 4) * 0.012f) + i * 1.7f;
            hair[i].f_104203_ += Mth.m_14031_(phase) * 0.06f;
            hair[i].f_104205_ += Mth.m_14031_(phase * 0.7f + 0.9f) * 0.04f;
        }
        for (int i = 0; i < palps.length; i++) {
            float phase = age * 0.21f + i * 2.1f;
            palps[i].f_104203_ += Mth.m_14031_(phase) * (i < 2 ? 0.07f : 0.12f);
        }
    }

    /**
     * Model-space position, in blocks, of a point given in a bone's own pixel space, using the pose
     * currently set on the parts.
     */
    public Vector3f pointOn(String bone, float x, float y, float z) {
        PoseStack stack = new PoseStack();
        // PoseStack works in blocks, so the pixel point is divided by 16 below.
        root.m_104299_(stack);
        for (String name : chain(bone)) parts.get(name).m_104299_(stack);
        return stack.m_85850_().m_252922_().transformPosition(new Vector3f(x / 16f, y / 16f, z / 16f));
    }

    /**
     * Caches each bone's root-first name chain. An unknown name yields a one-name chain whose part
     * lookup is null, so pointOn throws.
     */
    private static final Map<String, String[]> CHAINS = new HashMap<>();

    private static String[] chain(String bone) {
        return CHAINS.computeIfAbsent(bone, b -> {
            Map<String, String> parents = new HashMap<>();
            for (VioletSpiderShapes.Bone shape : VioletSpiderShapes.bones()) parents.put(shape.name, shape.parent);
            ArrayDeque<String> names = new ArrayDeque<>();
            for (String name = b; name != null; name = parents.get(name)) names.addFirst(name);
            return names.toArray(new String[0]);
        });
    }
}
