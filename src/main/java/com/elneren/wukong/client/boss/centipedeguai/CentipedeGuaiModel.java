/*
 * Builds and poses the centipede guai boss model. The constructor resolves each bone from
 * CentipedeGuaiShapes.guai() to its baked part and caches the body, segment and fill parts; layer,
 * also used by the brood model, turns a bone list into geometry. On each call, m_6973_ resets
 * every part and applies the current action's keyframed clip through BossAnimator. It then adds
 * procedural offsets on top: chain bending, the walking ripple, flailing, shin and fang twitches,
 * head tracking and finally the curl into a ball. Most of these are weighted by the curl amount,
 * and curlUp reads the package-visible spin field as it stands.
 */
package com.elneren.wukong.client.boss.centipedeguai;

import com.elneren.wukong.boss.centipedeguai.CentipedeGuaiBody;
import com.elneren.wukong.boss.centipedeguai.CentipedeGuaiEntity;
import com.elneren.wukong.client.boss.BossAnimator;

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
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public class CentipedeGuaiModel extends HierarchicalModel<CentipedeGuaiEntity> {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("wukong", "centipede_guai"), "main");

    private static final float DEG = 0.017453292F;

    private final ModelPart root;
    private final Map<String, ModelPart> parts = new HashMap<>();
    private final ModelPart whole;
    private final ModelPart[] segs = new ModelPart[9];
    private final ModelPart[] fills = new ModelPart[9];

    //extra roll applied to the whole body while curled
    float spin;

    public CentipedeGuaiModel(ModelPart root) {
        this.root = root;
        for (CentipedeGuaiShapes.Bone bone : CentipedeGuaiShapes.guai()) {
            ModelPart parent = bone.parent == null ? root : parts.get(bone.parent);
            parts.put(bone.name, parent.m_171324_(bone.name));
        }
        this.whole = parts.get("whole");
        for (int i = 0; i < 9; i++) {
            segs[i] = parts.get("seg" + i);
            fills[i] = parts.get("fill" + i);
        }
    }

    public static LayerDefinition createLayer() {
        return layer(CentipedeGuaiShapes.guai(), 256, 256);
    }

    //shared with the brood model - builds a layer from a bone list
    static LayerDefinition layer(List<CentipedeGuaiShapes.Bone> bones, int texW, int texH) {
        // defs mirrors parts in the constructor: each bone's definition is added under its
        // parent's definition, so the bone order must again put parents first, and the same list
        // yields matching part names at bake time.
        MeshDefinition mesh = new MeshDefinition();
        Map<String, PartDefinition> defs = new HashMap<>();
        for (CentipedeGuaiShapes.Bone bone : bones) {
            PartDefinition parent = bone.parent == null ? mesh.m_171576_() : defs.get(bone.parent);
            CubeListBuilder cubes = CubeListBuilder.m_171558_();
            for (CentipedeGuaiShapes.Box box : bone.boxes) {
                cubes.m_171514_(box.u, box.v).m_171555_(box.mirror)
                        .m_171488_(box.x, box.y, box.z, box.w, box.h, box.d,
                                box.grow == 0 ? CubeDeformation.f_171458_ : new CubeDeformation(box.grow));
            }
            // Bone rotations are stored in degrees and converted here, so an rx of 90 becomes
            // about 1.571 radians.
            defs.put(bone.name, parent.m_171599_(bone.name, cubes, PartPose.m_171423_(
                    bone.px, bone.py, bone.pz, bone.rx * DEG, bone.ry * DEG, bone.rz * DEG)));
        }
        return LayerDefinition.m_171565_(mesh, texW, texH);
    }

    public ModelPart part(String name) {
        return parts.get(name);
    }

    @Override
    public ModelPart m_142109_() {
        return root;
    }

    @Override
    public void m_6973_(CentipedeGuaiEntity guai, float limbSwing, float limbSwingAmount, float ageInTicks,
                        float netHeadYaw, float headPitch) {
        // Every descendant is reset first because all later steps add to the current pose; without
        // this the offsets would pile up frame after frame.
        root.m_171331_().forEach(ModelPart::m_233569_);

        float partialTick = ageInTicks - guai.f_19797_;
        int action = guai.getAction();
        float age = guai.actionAge(partialTick);

        //apply the current action's keyframed clip
        BossAnimator.animate(this, guai, partialTick, CentipedeGuaiAnimations::clip, 4.0f);

        // The steps below are gated on curl: the chain bend runs only below 0.99, the fills show
        // above 0.25, and curlUp runs above 0.
        float curl = guai.curlAmount(partialTick);

        //only an idle, living guai walks and tracks with its head
        boolean idle = action == 0 && guai.f_20919_ == 0;

        //bend the segments along the body chain, fading out as it curls
        if (curl < 0.99f) {
            // The bending weight falls as the body curls; curl 0.4 leaves 0.6 of each link's turn.
            followChain(guai, partialTick, 1.0f - curl);
        }

        // A limbSwingAmount of 0.3 gives walk 0.48; from 0.625 up it is capped at 1, and any
        // non-idle state gives 0.
        float walk = idle ? Math.min(1.0f, limbSwingAmount * 1.6f) : 0.0f;
        //during the spin windows of action 15 the legs churn as if walking
        boolean spinning = action == 15
                && ((age >= 14 && age < 26) || (age >= 30 && age < 48));
        // Inside the windows of action age 14 up to 26 and 30 up to 48, the walk runs at full
        // strength with limbSwing driven by ageInTicks, so the legs churn whatever the actual
        // movement.
        if (spinning) {
            walk = 1.0f;
            limbSwing = ageInTicks * 1.6f;
        }
        if (walk > 0) {
            ripple(limbSwing, walk);
        }
        // With f_20919_ at 0 while on its back, the flail amount is 1; while dying, f_20919_ 5
        // gives 0.75 and 20 or more gives 0.
        if (guai.onItsBack() || guai.f_20919_ > 0) {
            //on its back or dying: the legs thrash, settling as death goes on
            flail(ageInTicks, guai.f_20919_ > 0 ? Math.max(0, 1 - guai.f_20919_ / 20f) : 1);
        }

        //raised legs twitch their shins
        for (int i = 1; i < 9; i++) {
            if (CentipedeGuaiShapes.raised(i)) {
                part("right_shin" + i).f_104205_ += Mth.m_14031_(ageInTicks * 0.09f + i) * 0.06f;
                part("left_shin" + i).f_104205_ -= Mth.m_14031_(ageInTicks * 0.08f + i * 1.3f) * 0.06f;
            }
        }

        //while idle the head and first segment turn toward the look yaw,
        //blended in over the first ticks of the action
        if (idle) {
            // The blend ramps over 8 ticks of action age, so age 4 gives 0.5; at full blend a 30°
            // yaw, the clamp limit, turns the head 18° and seg0 6°.
            float blend = Mth.m_14036_(age / 8.0f, 0, 1);
            part("head").f_104204_ += Mth.m_14036_(netHeadYaw, -30f, 30f) * DEG * 0.6f * blend;
            segs[0].f_104204_ += Mth.m_14036_(netHeadYaw, -30f, 30f) * DEG * 0.2f * blend;
        }

        //the fangs twitch
        part("right_fang").f_104204_ += Mth.m_14031_(ageInTicks * 0.2f) * 0.05f;
        part("left_fang").f_104204_ -= Mth.m_14031_(ageInTicks * 0.2f) * 0.05f;

        for (ModelPart fill : fills) {
            // Decided afresh on every call, so the fills show only while curl exceeds 0.25.
            fill.f_104207_ = curl > 0.25f;
        }
        if (curl > 0) {
            //fold the body into a ball
            curlUp(curl);
        }
    }

    /**
     * Turns the entity's body chain into per-segment yaw. Each link from point i to i+1 is rotated
     * by 180 minus the body yaw into the model's frame and its heading taken with atan2. The
     * segment then gets the heading's change from the previous link, so seg0 takes the absolute
     * heading because prevYaw starts at 0. Links at 0.1 and 0.3 rad add 0.1 and 0.2 to seg0 and
     * seg1, scaled by weight.
     */
    private void followChain(CentipedeGuaiEntity guai, float partialTick, float weight) {
        CentipedeGuaiBody chain = guai.body;
        if (!chain.ready()) {
            return;
        }
        //rotate the links into the body's yaw frame
        float yaw = Mth.m_14189_(partialTick, guai.f_20884_, guai.f_20883_);
        double th = Math.toRadians(180.0 - yaw);
        double cos = Math.cos(th);
        double sin = Math.sin(th);

        double prevYaw = 0;
        for (int i = 0; i < 9; i++) {
            Vec3 a = chain.point(i, partialTick);
            Vec3 b = chain.point(i + 1, partialTick);
            Vec3 w = b.m_82546_(a);
            // Near-zero links are skipped without updating prevYaw, so the next segment measures
            // its turn from the last usable link.
            if (w.m_82556_() < 1.0e-6) {
                continue;
            }
            double xl = w.f_82479_ * cos - w.f_82481_ * sin;
            double zl = w.f_82479_ * sin + w.f_82481_ * cos;
            double linkYaw = Math.atan2(-xl, zl);
            //each segment turns relative to the previous link
            segs[i].f_104204_ += (float) Mth.m_14175_(Math.toDegrees(linkYaw - prevYaw)) * DEG * weight;
            prevYaw = linkYaw;
        }
    }

    /**
     * Each leg's phase lags 0.8 per index so the wave travels down the body, and the two sides run
     * half a cycle apart. Planted legs swing up to 0.34 rad at full amount, raised ones only 0.10,
     * and the arms follow with the phase of index 0.
     */
    private void ripple(float limbSwing, float amount) {
        for (int i = 1; i < 9; i++) {
            boolean up = CentipedeGuaiShapes.raised(i);
            for (int side = 0; side < 2; side++) {
                String s = side == 0 ? "right_" : "left_";
                float sign = side == 0 ? 1 : -1;
                float phase = limbSwing * 0.9f - i * 0.8f + side * 3.1415927f;
                ModelPart leg = part(s + "leg" + i);
                if (up) {
                    //raised legs only swing a little
                    leg.f_104203_ += Mth.m_14089_(phase) * 0.10f * amount;
                } else {
                    leg.f_104203_ += Mth.m_14089_(phase) * 0.34f * amount;
                    //the leg lifts and the shin folds against it
                    leg.f_104205_ += sign * Math.max(0, Mth.m_14031_(phase)) * 0.22f * amount;
                    part(s + "shin" + i).f_104205_ -= sign * Math.max(0, Mth.m_14031_(phase)) * 0.16f * amount;
                }
            }
        }
        //the arms swing too
        for (int side = 0; side < 2; side++) {
            String s = side == 0 ? "right_" : "left_";
            float phase = limbSwing * 0.9f + side * 3.1415927f;
            part(s + "arm").f_104203_ += Mth.m_14089_(phase) * 0.30f * amount;
            part(s + "forearm").f_104203_ += Math.max(0, Mth.m_14031_(phase)) * 0.35f * amount;
        }
        // Using the sine's absolute value lowers whole's y by up to 0.5 at full amount, twice per
        // swing cycle.
        whole.f_104201_ -= Math.abs(Mth.m_14031_(limbSwing * 0.9f)) * 0.5f * amount;
    }

    /**
     * Phases offset by 1.3 per leg and 2.1 between sides keep the legs out of step, and sign
     * mirrors the side roll. Because amount scales every term, a dying guai settles to rest.
     */
    private void flail(float ageInTicks, float amount) {
        for (int i = 1; i < 9; i++) {
            for (int side = 0; side < 2; side++) {
                String s = side == 0 ? "right_" : "left_";
                float sign = side == 0 ? 1 : -1;
                float phase = ageInTicks * 0.9f + i * 1.3f + side * 2.1f;
                part(s + "leg" + i).f_104203_ += Mth.m_14031_(phase) * 0.45f * amount;
                part(s + "leg" + i).f_104205_ += sign * Mth.m_14089_(phase * 1.3f) * 0.22f * amount;
                part(s + "shin" + i).f_104205_ += sign * Mth.m_14031_(phase * 0.8f + 1) * 0.35f * amount;
            }
        }
        part("right_arm").f_104203_ += Mth.m_14031_(ageInTicks * 0.8f) * 0.5f * amount;
        part("left_arm").f_104203_ += Mth.m_14031_(ageInTicks * 0.8f + 2) * 0.5f * amount;
    }

    private void curlUp(float c) {
        // Each target is an absolute angle minus the bone's rest pitch, so with no other offset c
        // = 1 brings seg0 to 0° and seg1–seg8 to −40°, and a partial c blends linearly.
        segs[0].f_104203_ += c * (0 - CentipedeGuaiShapes.restPitch(0)) * DEG;
        for (int i = 1; i < 9; i++) {
            segs[i].f_104203_ += c * (-40 - CentipedeGuaiShapes.restPitch(i)) * DEG;
        }
        for (ModelPart fill : fills) {
            fill.f_104203_ += c * -40 * 0.5f * DEG;
        }
        //move the first segment onto the ring
        double r = CentipedeGuaiShapes.RING_RADIUS;
        float ringY = (float) (-r * Math.sin(Math.toRadians(70)));
        float ringZ = (float) (-r * Math.cos(Math.toRadians(70)));
        segs[0].f_104201_ += c * (ringY - -17f);
        segs[0].f_104202_ += c * (ringZ - -12f);
        //lift the whole body by the ball radius
        whole.f_104201_ -= c * CentipedeGuaiShapes.BALL_RADIUS;
        //tuck the head in
        part("head").f_104203_ += c * 70 * DEG;
        //splay the legs out around the ball
        for (int i = 1; i < 9; i++) {
            // Same pattern as the pitches: at c = 1 each leg's side roll reaches 128° if raised or
            // 112° if not, its trail pitch 10° and its shin −5°, measured from the rest values in
            // CentipedeGuaiShapes.
            float out = (CentipedeGuaiShapes.raised(i) ? 128 : 112) - CentipedeGuaiShapes.legOut(i);
            float trail = 10 - CentipedeGuaiShapes.legTilt(i);
            float shin = -5 - CentipedeGuaiShapes.shinTurn(i);
            part("right_leg" + i).f_104205_ += c * out * DEG;
            part("left_leg" + i).f_104205_ -= c * out * DEG;
            part("right_leg" + i).f_104203_ += c * trail * DEG;
            part("left_leg" + i).f_104203_ += c * trail * DEG;
            part("right_shin" + i).f_104205_ += c * shin * DEG;
            part("left_shin" + i).f_104205_ -= c * shin * DEG;
        }
        //fold the arms and tail legs in
        part("right_arm").f_104205_ += c * 60 * DEG;
        part("left_arm").f_104205_ -= c * 60 * DEG;
        part("right_forearm").f_104203_ += c * -70 * DEG;
        part("left_forearm").f_104203_ += c * -70 * DEG;
        part("right_tail_leg").f_104203_ += c * -50 * DEG;
        part("left_tail_leg").f_104203_ += c * -50 * DEG;
        //roll the whole ball
        whole.f_104203_ += spin * c;
    }
}
