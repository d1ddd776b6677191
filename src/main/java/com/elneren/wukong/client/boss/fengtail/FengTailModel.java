package com.elneren.wukong.client.boss.fengtail;

import com.elneren.wukong.boss.fengtail.FengTailActions;
import com.elneren.wukong.boss.fengtail.FengTailEntity;
import com.elneren.wukong.client.boss.BossAnimator;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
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

/**
 * Model of the FengTail boss. The bone hierarchy comes from {@link FengTailShapes}; each frame the parts are
 * reset, posed by {@link BossAnimator} from the action keyframes, and then layered with procedural motion
 * (flight offsets, idle twitches, wing flaps and head look).
 */
public class FengTailModel extends HierarchicalModel<FengTailEntity> {

    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("wukong", "feng_tail_general"), "main");

    /** Scale applied to both rider parts. */
    static final float RIDER_SCALE = 0.8f;
    /** Hind-wing x scale when fully folded; 1.0 = fully open. */
    static final float WING_FOLDED = 0.45f;

    private final ModelPart root;
    /**
     * Keyed by bone name; a duplicate name in FengTailShapes.bones() would overwrite the earlier
     * entry.
     */
    private final Map<String, ModelPart> parts = new HashMap<>();

    public FengTailModel(ModelPart root) {
        this.root = root;
        // Parents are looked up in the map being filled, so bones() must list each parent before
        // its children; otherwise the lookup yields null and construction throws.
        for (FengTailShapes.Bone b : FengTailShapes.bones()) {
            ModelPart parent = b.parent == null ? root : parts.get(b.parent);
            parts.put(b.name, parent.m_171324_(b.name));
        }
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        Map<String, PartDefinition> defs = new HashMap<>();
        for (FengTailShapes.Bone b : FengTailShapes.bones()) {
            // Same parent-before-child order as the constructor; both loops walk the same list, so
            // parts built here and looked up there match by name.
            PartDefinition parent = b.parent == null ? mesh.m_171576_() : defs.get(b.parent);
            CubeListBuilder cubes = CubeListBuilder.m_171558_();
            for (FengTailShapes.Box q : b.boxes) {
                // A zero grow reuses the shared constant rather than allocating a deformation per
                // box.
                cubes.m_171514_(q.u, q.v).m_171555_(q.mirror).m_171488_(q.x, q.y, q.z, q.w, q.h, q.d,
                        q.grow == 0f ? CubeDeformation.f_171458_ : new CubeDeformation(q.grow));
            }
            // Bone rotations are written in degrees; 0.017453292 is π/180, so 90° becomes about
            // 1.5708 rad.
            defs.put(b.name, parent.m_171599_(b.name, cubes,
                    PartPose.m_171423_(b.px, b.py, b.pz,
                            b.rx * 0.017453292f, b.ry * 0.017453292f, b.rz * 0.017453292f)));
        }
        return LayerDefinition.m_171565_(mesh, 256, 128);
    }

    @Override
    public ModelPart m_142109_() {
        return root;
    }

    /**
     * Null for an unknown name; every caller below dereferences the result directly, so a misspelt
     * bone fails with a NullPointerException at render time.
     */
    ModelPart part(String name) {
        return parts.get(name);
    }

    @Override
    public void m_6973_(FengTailEntity e, float limbSwing, float limbSwingAmount, float ageInTicks,
                        float netHeadYaw, float headPitch) {
        // --- reset every part to its bind pose ---
        root.m_171331_().forEach(ModelPart::m_233569_);

        float pt = ageInTicks - e.f_19797_; // partial tick

        // --- keyframed bone animation ---
        BossAnimator.animate(this, e, pt, FengTailAnimations::forAction, 4f);

        // --- whole-body motion offsets (motion is in degrees) ---
        int phase = e.getAction();
        float et = e.actionAge(pt);
        float[] m = e.motion(pt);
        ModelPart whole = part("whole");
        // These offsets, like every += below, build on the reset at the top of the method; without
        // it they would pile up from frame to frame. The signs and the 4× heave match
        // FengTailMoves.frames.
        whole.f_104201_ -= m[0] * 4f;   // heave
        whole.f_104203_ -= m[1] * 0.017453292f; // pitch
        whole.f_104205_ += m[2] * 0.017453292f; // roll

        // riders are drawn at a fixed scale
        for (String side : new String[]{"right_rider", "left_rider"}) {
            // Set after the animator has run, so the riders end at RIDER_SCALE whatever the
            // keyframes did.
            part(side).f_233553_ = RIDER_SCALE;
            part(side).f_233554_ = RIDER_SCALE;
            part(side).f_233555_ = RIDER_SCALE;
        }

        // --- idle twitch (additive on top of the animator's pose) ---
        // Busy hands damp the antenna sway.
        boolean held = e.handsBusy();
        // Quarter amplitude with busy hands, full otherwise.
        float twitch = held ? 0.25f : 1f;
        for (int i = 0; i < 4; i++) {
            // Each segment i has its own phase, so the chain ripples. The left side adds 1.3 and
            // 0.8 to the phases and subtracts z, so the sides mirror without moving in step. 0.035
            // rad is about 2°.
            part(FengTailShapes.antenna(true, i)).f_104203_ += Mth.m_14031_(ageInTicks * 0.06f + i * 0.7f) * 0.035f * twitch;
            part(FengTailShapes.antenna(true, i)).f_104205_ += Mth.m_14089_(ageInTicks * 0.045f + i * 0.5f) * 0.03f * twitch;
            part(FengTailShapes.antenna(false, i)).f_104203_ += Mth.m_14031_(ageInTicks * 0.06f + i * 0.7f + 1.3f) * 0.035f * twitch;
            part(FengTailShapes.antenna(false, i)).f_104205_ -= Mth.m_14089_(ageInTicks * 0.045f + i * 0.5f + 0.8f) * 0.03f * twitch;
        }
        part("right_plume1").f_104203_ += Mth.m_14031_(ageInTicks * 0.09f) * 0.03f;
        part("left_plume1").f_104203_ += Mth.m_14031_(ageInTicks * 0.09f + 1f) * 0.03f;
        part("right_plume4").f_104203_ += Mth.m_14031_(ageInTicks * 0.2f) * 0.06f;
        part("left_plume4").f_104203_ += Mth.m_14031_(ageInTicks * 0.2f + 2f) * 0.06f;
        // Palpi and mandibles breathe.
        part("right_palp").f_104203_ += Mth.m_14031_(ageInTicks * 0.4f) * 0.15f;
        part("left_palp").f_104203_ += Mth.m_14031_(ageInTicks * 0.4f + 1.4f) * 0.15f;
        part("right_mandible").f_104205_ += Mth.m_14031_(ageInTicks * 0.15f) * 0.04f;
        part("left_mandible").f_104205_ -= Mth.m_14031_(ageInTicks * 0.15f) * 0.04f;

        // Wing flare: hind-wing x scale goes from the folded value to 1 with openness.
        float wingOpen = wingsOpen(phase, et, e.flightTicks());
        for (String w : new String[]{"right_hindwing", "left_hindwing"}) {
            // Linear from WING_FOLDED: openness 0 gives 0.45, 0.5 gives 0.725, 1 gives 1.
            part(w).f_233553_ = WING_FOLDED + (1f - WING_FOLDED) * wingOpen;
        }

        // Wing buzz in flight, faded in after takeoff and out before the flight ends.
        if (FengTailActions.inFlight(phase)) {
            float span = e.flightTicks();
            // Ramps up over the first 3 ticks of the flight span and down over the last 3. With
            // span 40, et 1.5 gives 0.5 and et 38.5 gives 0.5. A span under 6 ticks never reaches
            // full strength, and past the span the value clamps to 0.
            float env = Mth.m_14036_(et / 3f, 0f, 1f) * Mth.m_14036_((span - et) / 3f, 0f, 1f);
            // 2.6 rad per tick is about 2.4 ticks per wing beat; the forewings run one radian
            // behind at about half the amplitude.
            float buzz = Mth.m_14031_(ageInTicks * 2.6f) * 0.22f * env;
            float buzz2 = Mth.m_14031_(ageInTicks * 2.6f + 1f) * 0.12f * env;
            part("right_hindwing").f_104205_ += buzz;
            part("left_hindwing").f_104205_ -= buzz;
            part("right_forewing").f_104205_ += buzz2;
            part("left_forewing").f_104205_ -= buzz2;
        }

        // Head look: only without passengers, in action 0 and while not dying.
        if (e.m_20197_().isEmpty() && phase == 0 && e.f_20919_ == 0) {
            // Eases in over the first 6 ticks of the action, so the head does not snap when action
            // 0 begins.
            float look = Mth.m_14036_(et / 6f, 0f, 1f);
            // Yaw is clamped to ±25° and scaled by 0.6, so the head turns at most 15°; pitch is
            // clamped to ±15° and scaled by 0.4, so it tilts at most 6°.
            part("head").f_104204_ += Mth.m_14036_(netHeadYaw, -25f, 25f) * 0.017453292f * 0.6f * look;
            part("head").f_104203_ += Mth.m_14036_(headPitch, -15f, 15f) * 0.017453292f * 0.4f * look;
        }
    }

    /**
     * Hind-wing openness 0..1: opens over the first 3 ticks of flight, closes over 6 ticks in actions 3 and 8,
     * otherwise closed.
     */
    static float wingsOpen(int phase, float et, int length) {
        // Same 3-tick ramp as the buzz envelope, so flare and buzz start together.
        if (FengTailActions.inFlight(phase)) return Mth.m_14036_(et / 3f, 0f, 1f);              // open over takeoff
        // Linear close: et 3 gives 0.5, and et 6 or later gives 0.
        if (phase == 3 || phase == 8) return 1f - Mth.m_14036_(et / 6f, 0f, 1f);     // close after landing
        return 0f;                                                                            // closed (rest)
    }

    /** Per-pole segment counts. */
    static final int[] POLE_LENGTH = {8, 8, 6};

    /** Applies the transforms from the root down to the given plume segment of one side. */
    void toPole(PoseStack pose, boolean right, int tailIndex) {
        // Must follow the same parent chain the bones were built with, outermost first; skipping a
        // level would place the pose off the plume.
        part("whole").m_104299_(pose);
        part("body").m_104299_(pose);
        part("head").m_104299_(pose);
        // tailIndex is zero-based: 0 applies plume1 only, and 2 applies plume1 through plume3.
        for (int i = 0; i <= tailIndex; i++) {
            part((right ? "right_" : "left_") + "plume" + (i + 1)).m_104299_(pose);
        }
    }
}
