package com.elneren.wukong.client.boss.secondsister;

import com.elneren.wukong.boss.secondsister.SecondSisterEntity;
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
 * Second Sister model: the bone tree comes from SecondSisterShapes, keyframes from BossAnimator,
 * and each frame the legs are planted at their foot targets with a hip-yaw plus two-bone solve.
 */
public class SecondSisterModel extends HierarchicalModel<SecondSisterEntity> {
    /**
     * Layer name that createLayer's definition is registered under and the renderer bakes from.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("wukong", "second_sister"), "main");

    private static final float SWING = 0.4f;
    /** Stride length and foot lift of the walk cycle. */
    private static final float STRIDE = 7f, LIFT = 4.5f;

    private final ModelPart root;
    /**
     * Keyed by bone name, so bone names must be unique.
     */
    private final Map<String, ModelPart> parts = new HashMap<>();
    public final ModelPart whole, thorax, abdomen, head;
    /** The four blend sliders, ctl1..ctl4. */
    private final ModelPart[] controls = new ModelPart[4];
    private final Rig[] legs;
    private final ModelPart[] frills, palps;

    /** One leg's joint parts plus its rest-pose geometry, measured once from the mesh. */
    private static final class Rig {
        final SecondSisterShapes.Leg leg;
        final ModelPart hip, femur, tibia, tarsus;
        /** Magnitude of the femur's x offset: the coxa length. */
        final float coxa;
        /** Length from knee to foot at rest. */
        final float lower;
        /** Dip of the knee->foot line below the tibia line at rest. */
        final float lowerDip;
        /** Gait phase: one alternating set at 0, the other at 0.5. */
        final float phase;

        /**
         * Tibia and tarsus are folded into one straight knee-to-foot segment. Example: tibia 10,
         * tarsus 6, bend 90 gives lower ≈ 11.66 and lowerDip ≈ 0.54 rad; bend 0 gives 16 and 0.
         */
        Rig(SecondSisterShapes.Leg leg, Map<String, ModelPart> parts, float coxa) {
            this.leg = leg;
            this.hip = parts.get(leg.hip);
            this.femur = parts.get(leg.femur);
            this.tibia = parts.get(leg.tibia);
            this.tarsus = parts.get(leg.tarsus);
            this.coxa = coxa;
            double b = Math.toRadians(leg.tarsusBend);
            double u = leg.tibiaLength + leg.tarsusLength * Math.cos(b);
            double v = leg.tarsusLength * Math.sin(b);
            this.lower = (float) Math.sqrt(u * u + v * v);
            this.lowerDip = (float) Math.atan2(v, u);
            // Sets alternate by side and leg number.
            boolean firstSet = leg.right == (leg.n % 2 == 1);
            this.phase = firstSet ? 0f : 0.5f;
        }
    }

    public SecondSisterModel(ModelPart root) {
        super(RenderType::m_110452_);
        this.root = root;
        for (SecondSisterShapes.Bone b : SecondSisterShapes.bones()) {
            // bones() must list every parent before its children, or parts.get(b.parent) is null
            // and this line throws.
            ModelPart parent = b.parent == null ? root : parts.get(b.parent);
            parts.put(b.name, parent.m_171324_(b.name));
        }
        whole = part("whole");
        thorax = part("thorax");
        abdomen = part("abdomen");
        head = part("head");
        for (int i = 1; i <= 4; i++) controls[i - 1] = part("ctl" + i);
        List<SecondSisterShapes.Leg> table = SecondSisterShapes.legs();
        legs = new Rig[table.size()];
        for (int i = 0; i < legs.length; i++) {
            SecondSisterShapes.Leg leg = table.get(i);
            // Measured once, from the pose the part has at construction.
            float coxa = Math.abs(part(leg.femur).f_104200_);
            legs[i] = new Rig(leg, parts, coxa);
        }
        // Order follows HashMap iteration, so which part gets which sway phase is not tied to bone
        // order.
        frills = parts.entrySet().stream()
                .filter(e -> e.getKey().contains("frill") || e.getKey().startsWith("right_leaf")
                        || e.getKey().startsWith("left_leaf") || e.getKey().startsWith("leaf"))
                .map(Map.Entry::getValue).toArray(ModelPart[]::new);
        // Order matters: sway gives the first two a smaller swing than the last two.
        palps = new ModelPart[]{part("right_palp"), part("left_palp"), part("right_palp2"),
                part("left_palp2")};
    }

    public ModelPart part(String name) {
        return parts.get(name);
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        Map<String, PartDefinition> defs = new HashMap<>();
        for (SecondSisterShapes.Bone b : SecondSisterShapes.bones()) {
            // The parent-before-child order of bones() is required here too.
            PartDefinition parent = b.parent == null ? mesh.m_171576_() : defs.get(b.parent);
            CubeListBuilder cubes = CubeListBuilder.m_171558_();
            for (SecondSisterShapes.Box bx : b.boxes) {
                cubes.m_171514_(bx.u, bx.v).m_171555_(bx.mirror)
                        .m_171488_(bx.x, bx.y, bx.z, bx.w, bx.h, bx.d,
                                bx.growX == 0 && bx.growY == 0 && bx.growZ == 0
                                        ? CubeDeformation.f_171458_
                                        : new CubeDeformation(bx.growX, bx.growY, bx.growZ));
            }
            defs.put(b.name, parent.m_171599_(b.name, cubes,
                    PartPose.m_171423_(b.px, b.py, b.pz,
                            b.rx * 0.017453292f, b.ry * 0.017453292f, b.rz * 0.017453292f)));
        }
        return LayerDefinition.m_171565_(mesh, 256, 256);
    }

    @Override
    public ModelPart m_142109_() {
        return root;
    }

    @Override
    public void m_6973_(SecondSisterEntity spider, float limbSwing, float limbSwingAmount,
                        float ageInTicks, float netHeadYaw, float headPitch) {
        // Must run first, because later steps add onto rotations with += and would otherwise
        // compound from frame to frame.
        root.m_171331_().forEach(ModelPart::m_233569_);
        // Fraction of the current tick, e.g. ageInTicks 120.35 at tick 120 gives 0.35.
        float partialTick = ageInTicks - spider.f_19797_;
        BossAnimator.animate(this, spider, partialTick, SecondSisterAnimations::clip, 4f);
        // Keyed slider values, overridden upward by the airborne blend; the sliders are reset after reading.
        float[] keyed = new float[4];
        float air = spider.airBlend(partialTick);
        for (int i = 0; i < 4; i++) {
            // Clamped to 0..1, then raised by the airborne blend: keyed 0.3 with air 0.6 gives
            // 0.6. Zeroed afterwards so the value does not stay on the part.
            keyed[i] = Math.max(Mth.m_14036_(controls[i].f_104200_, 0f, 1f), air);
            controls[i].f_104200_ = 0f;
        }
        if (spider.getAction() == 0 && spider.m_6084_()) {
            // Head tracking, eased in over the first ticks of the action.
            float k = Mth.m_14036_(spider.actionAge(partialTick) / 6f, 0f, 1f);
            // At most 40 × 0.18 = 7.2 degrees of thorax yaw, and 30 × 0.25 = 7.5 degrees of head
            // pitch.
            thorax.f_104204_ += Mth.m_14036_(netHeadYaw, -40, 40) * 0.017453292f * 0.18f * k;
            head.f_104203_ += Mth.m_14036_(headPitch, -30, 30) * 0.017453292f * 0.25f * k;
        }
        // Runs after animation and head tracking so the body matrix includes them and the feet
        // stay put while the thorax turns. Sway touches only frills and palps, so it can follow.
        stand(spider, partialTick, keyed);
        sway(spider, ageInTicks);
    }

    private final org.joml.Matrix4f body = new org.joml.Matrix4f();
    private final org.joml.Matrix4f toBody = new org.joml.Matrix4f();
    private final org.joml.Vector3f foot = new org.joml.Vector3f();

    /**
     * Plants the legs: each rest foot is swung through its stride phase, moved into the thorax
     * frame under the current pose, then solved through the hip-yaw/femur/tibia chain. Legs whose
     * slider is keyed are blended toward the keyframed pose instead.
     */
    private void stand(SecondSisterEntity spider, float partialTick, float[] keyed) {
        body.identity();
        apply(body, root);
        apply(body, whole);
        apply(body, thorax);
        // Maps model-space foot targets into the thorax frame.
        toBody.set(body).invert();
        float cycle = spider.gaitCycle(partialTick);
        float amount = spider.gaitAmount(partialTick);
        float dirX = spider.gaitDirX(), dirZ = spider.gaitDirZ(), turn = spider.gaitTurn();
        for (Rig rig : legs) {
            // Indexed by leg number, so leg.n must be 1 to 4. A fully keyed leg is skipped and
            // keeps its keyframed pose.
            float weight = 1f - keyed[rig.leg.n - 1];
            if (weight <= 0.001f) continue;
            plant(rig, weight, cycle, amount, dirX, dirZ, turn);
        }
    }

    /** Mirrors ModelPart.translateAndRotate so the body frame matches where the parts render. */
    private static void apply(org.joml.Matrix4f m, ModelPart p) {
        m.translate(p.f_104200_, p.f_104201_, p.f_104202_);
        if (p.f_104203_ != 0 || p.f_104204_ != 0 || p.f_104205_ != 0)
            m.rotate(new org.joml.Quaternionf().rotationZYX(p.f_104205_, p.f_104204_, p.f_104203_));
        if (p.f_233553_ != 1 || p.f_233554_ != 1 || p.f_233555_ != 1)
            m.scale(p.f_233553_, p.f_233554_, p.f_233555_);
    }

    private void plant(Rig rig, float weight, float cycle, float amount,
                       float dirX, float dirZ, float turn) {
        SecondSisterShapes.Leg leg = rig.leg;
        // Rest foot, swung along a motion direction blended between walking and turning.
        // A foot is lifted for the first 40% of its phase.
        float fx = leg.footX, fy = leg.footY, fz = leg.footZ;
        if (amount > 0.01f) {
            // Tangent of the turn around the body centre.
            float tx = (fz) * Math.signum(turn), tz = (-fx) * Math.signum(turn);
            float tl = Mth.m_14116_(tx * tx + tz * tz);
            // Turning fully dominates once |turn| reaches 1/6; turn 0.1 gives 0.6.
            float tw = Math.min(1f, Math.abs(turn) * 6f);
            float side = dirX * (1 - tw) + (tl > 0 ? tx / tl : 0) * tw;
            float fwd = dirZ * (1 - tw) + (tl > 0 ? tz / tl : 0) * tw;
            float m = Mth.m_14116_(side * side + fwd * fwd);
            if (m > 0.001f) {
                side /= m; fwd /= m;
                float u = cycle + rig.phase;
                // Wraps into [0, 1), so cycle 0.8 with phase 0.5 gives 0.3.
                u -= Mth.m_14143_(u);
                float slide, lift;
                // Swing: slide runs -0.5 to +0.5 while lift peaks at u = 0.2. Stance: the foot
                // slides back to -0.5 on the ground, meeting the swing start when u wraps.
                if (u < 0.4f) {
                    slide = -0.5f + u / 0.4f;
                    lift = Mth.m_14031_(u / 0.4f * (float) Math.PI);
                } else {
                    slide = 0.5f - (u - 0.4f) / 0.6f;
                    lift = 0f;
                }
                // The first pair takes longer strides.
                float push = STRIDE * (leg.n == 1 ? 1.15f : 1f) * amount;
                fx += side * slide * push;
                fz += fwd * slide * push;
                // Subtracting raises the foot, since model y grows downward.
                fy -= lift * LIFT * amount;
            }
        }
        // Into the thorax frame.
        foot.set(fx, fy, fz);
        toBody.transformPosition(foot);
        fx = foot.x; fy = foot.y; fz = foot.z;

        // Hip offsets are subtracted directly, so they must be in the thorax frame.
        float vx = fx - rig.hip.f_104200_, vy = fy - rig.hip.f_104201_, vz = fz - rig.hip.f_104202_;
        // Hip yaw toward the foot; each side measured from its own outward axis.
        float yaw = leg.right ? (float) Math.atan2(vz, -vx) : -(float) Math.atan2(vz, vx);
        // The coxa is removed, so the two-bone chain starts at the femur pivot rather than the
        // hip.
        float out = Mth.m_14116_(vx * vx + vz * vz) - rig.coxa;
        float down = vy;
        // Two-bone solve.
        float a = leg.femurLength, l = rig.lower;
        float reach = Mth.m_14116_(out * out + down * down);
        // Keeps the triangle valid: femur 10 and lower 12 allow 2.2 to 21.8, so out-of-reach
        // targets give a near-straight leg instead of NaN.
        float dist = Mth.m_14036_(reach, Math.abs(a - l) + 0.2f, a + l - 0.2f);
        float below = (float) Math.atan2(down, out); // dip of the target below the horizontal
        // Law of cosines at the femur pivot: a 10, l 12, dist 15 gives about 0.603, so gamma is
        // about 52.9 degrees.
        float cosAngle = (a * a + dist * dist - l * l) / (2f * a * dist);
        // Clamp absorbs rounding just outside [-1, 1].
        float gamma = (float) Math.acos(Mth.m_14036_(cosAngle, -1f, 1f));
        float raise = gamma - below; // femur rotation from rest
        // Knee position after the femur rotation, then the angle from knee to target.
        float kneeOut = a * Mth.m_14089_(raise), kneeDown = -a * Mth.m_14031_(raise);
        float toOut = Mth.m_14089_(below) * dist, toDown = Mth.m_14031_(below) * dist;
        float lowerDown = (float) Math.atan2(toDown - kneeDown, toOut - kneeOut);
        // Removing the rest dip keeps the tarsus's own rest bend.
        float tibiaDown = lowerDown - rig.lowerDip; // extra knee bend
        // Mirrored sides rotate the opposite way.
        float sign = leg.right ? 1f : -1f;
        float bend = leg.tarsusBoneBend * 0.017453292f;
        rig.hip.f_104204_ = Mth.m_14179_(weight, rig.hip.f_104204_, yaw);
        rig.femur.f_104205_ = Mth.m_14179_(weight, rig.femur.f_104205_, sign * raise);
        // Together with the femur's sign * raise, this nets -sign * tibiaDown.
        rig.tibia.f_104205_ = Mth.m_14179_(weight, rig.tibia.f_104205_, -sign * (raise + tibiaDown));
        rig.tarsus.f_104205_ = Mth.m_14179_(weight, rig.tarsus.f_104205_, -sign * bend);
    }

    private void sway(SecondSisterEntity spider, float age) {
        // Frills and leaves drift slowly.
        for (int i = 0; i < frills.length; i++) {
            // Four frequencies from 0.09 to 0.123, plus a 1.7 rad offset per part, keep neighbours
            // out of step.
            float phase = age * (0.09f + (i % 4) * 0.011f) + i * 1.7f;
            frills[i].f_104203_ += Mth.m_14031_(phase) * 0.05f;
            frills[i].f_104205_ += Mth.m_14031_(phase * 0.7f + 0.9f) * 0.04f;
        }
        // Palps: small restless motion.
        for (int i = 0; i < palps.length; i++) {
            float phase = age * 0.21f + i * 2.1f;
            palps[i].f_104203_ += Mth.m_14031_(phase) * (i < 2 ? 0.07f : 0.12f);
        }
    }

    /**
     * The model-space point of a position on a bone under the current pose: root, then each
     * ancestor plus the bone itself, then the bone-relative point in 16ths.
     */
    public org.joml.Vector3f pointOn(String bone, float x, float y, float z) {
        // Reads the parts' current values, so the result reflects the pose from the latest setup
        // call. Dividing by 16 converts pixels to blocks.
        PoseStack stack = new PoseStack();
        root.m_104299_(stack);
        for (String name : chain(bone)) {
            parts.get(name).m_104299_(stack);
        }
        return stack.m_85850_().m_252922_().transformPosition(new org.joml.Vector3f(
                x / 16f, y / 16f, z / 16f));
    }

    private static final Map<String, String[]> CHAINS = new HashMap<>();

    private static String[] chain(String bone) {
        // Cached forever by name. An unknown bone gives a chain of just itself, and pointOn then
        // finds no part for it.
        return CHAINS.computeIfAbsent(bone, b -> {
            Map<String, String> parents = new HashMap<>();
            for (SecondSisterShapes.Bone x : SecondSisterShapes.bones()) parents.put(x.name, x.parent);
            java.util.ArrayDeque<String> names = new java.util.ArrayDeque<>();
            // Root-most first, matching transform order. Parent links must not loop, or this never
            // ends.
            for (String n = b; n != null; n = parents.get(n)) names.addFirst(n);
            return names.toArray(new String[0]);
        });
    }
}
