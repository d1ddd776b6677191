/*
 * Builds the boss model's part tree from the shared bone list and animates it each frame. The bone
 * list is read twice: once to define the mesh, and once to look up the baked parts by name. That
 * list must put every parent before its children. Each frame, the animation step works from the
 * base pose. It then either plays the death keyframes or runs the shared boss clip with a walk
 * cycle and head turn on top. A sway of the roots and stalk is added last in both cases.
 */
package com.elneren.wukong.client.boss.maninstone;

import com.elneren.wukong.boss.maninstone.ManInStoneEntity;
import com.elneren.wukong.client.boss.BossAnimator;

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

import org.joml.Vector3f;

/**
 * The Man in Stone model, built from the shared {@link ManInStoneShapes} bone graph.
 */
public class ManInStoneModel extends HierarchicalModel<ManInStoneEntity> {

    /**
     * The renderer bakes its parts from this location, so it has to match the layer registered
     * with createLayer.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("wukong", "man_in_stone"), "main");

    private final ModelPart root;
    /**
     * Filled in bone-list order, so each parent lookup finds a bone that was stored earlier.
     */
    private final Map<String, ModelPart> parts = new HashMap<>();

    // animation targets
    private final ModelPart rock;
    /**
     * Taken from HashMap iteration, whose order is unspecified, so which root gets which sway
     * phase is not fixed.
     */
    private final ModelPart[] roots;
    private final ModelPart[] stalk;

    public ManInStoneModel(ModelPart root) {
        this.root = root;
        for (ManInStoneShapes.Bone b : ManInStoneShapes.bones()) {
            // A bone listed before its parent would get null here and fail on the next call.
            ModelPart parent = b.parent == null ? root : parts.get(b.parent);
            parts.put(b.name, parent.m_171324_(b.name));
        }
        this.rock = parts.get("rock");
        this.roots = parts.entrySet().stream()
                .filter(e -> e.getKey().startsWith("roots"))
                .map(Map.Entry::getValue).toArray(ModelPart[]::new);
        // Kept in chain order so the per-index phase lag in sway runs down the stalk.
        this.stalk = new ModelPart[]{parts.get("stalk"), parts.get("stalk2"), parts.get("stalk3")};
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        Map<String, PartDefinition> defs = new HashMap<>();
        List<ManInStoneShapes.Bone> bones = ManInStoneShapes.bones();
        for (ManInStoneShapes.Bone b : bones) {
            PartDefinition parent = b.parent == null ? mesh.m_171576_() : defs.get(b.parent);
            CubeListBuilder cubes = CubeListBuilder.m_171558_();
            for (ManInStoneShapes.Box box : b.boxes) {
                // A grow of exactly zero reuses the shared constant instead of allocating a new
                // deformation.
                cubes.m_171514_(box.u, box.v).m_171555_(box.mirror)
                        .m_171488_(box.x, box.y, box.z, box.w, box.h, box.d,
                                box.grow == 0f ? CubeDeformation.f_171458_ : new CubeDeformation(box.grow));
            }
            // Bone rotations are stored in degrees and converted by pi/180, so 90 becomes about
            // 1.5708.
            defs.put(b.name, parent.m_171599_(b.name, cubes,
                    PartPose.m_171423_(b.px, b.py, b.pz,
                            b.rx * 0.017453292F, b.ry * 0.017453292F, b.rz * 0.017453292F)));
        }
        // All box u/v coordinates must fall within this 256 by 256 texture.
        return LayerDefinition.m_171565_(mesh, 256, 256);
    }

    @Override
    public ModelPart m_142109_() {
        return root;
    }

    @Override
    public void m_6973_(ManInStoneEntity e, float limbSwing, float limbSwingAmount,
                          float ageInTicks, float netHeadYaw, float headPitch) {
        // Runs over every part first, because sway and gaze below add with +=, and those offsets
        // would otherwise pile up from frame to frame.
        root.m_171331_().forEach(ModelPart::m_233569_);
        // For example, ageInTicks 120.4 with a tick count of 120 gives 0.4. That fraction is what
        // actionAge and BossAnimator receive.
        float seconds = ageInTicks - e.f_19797_; // smooth partial ticks

        // death animation
        if (e.f_20919_ > 0) {
            // Death ticks times 50 gives milliseconds, so 10.5 ticks becomes 525.
            KeyframeAnimations.m_232319_(this, ManInStoneAnimations.DEATH,
                    (long) ((e.f_20919_ + seconds) * 50f), 1f, new Vector3f());
            // Passing zero pace keeps only the idle sway during death. The return skips the clip
            // and walk layers.
            sway(ageInTicks, 0f);
            return;
        }

        BossAnimator.animate(this, e, seconds, ManInStoneAnimations::clip, 4f);

        // walking shares the designed looping cycle when on foot
        if (e.getAction() == 0) {
            m_267799_(ManInStoneAnimations.WALK, limbSwing, limbSwingAmount, 2f, 2.5f);
            // Ramps from 0 to 1 over the first 6 ticks of the action, so an age of 3 gives 0.5.
            float gaze = Mth.m_14036_(e.actionAge(seconds) / 6f, 0f, 1f);
            // Yaw is clamped to ±25°, converted to radians and weighted by 0.35. At full gaze, 25°
            // adds about 0.153 rad.
            rock.f_104204_ += Mth.m_14036_(netHeadYaw, -25f, 25f) * 0.017453292F * 0.35f * gaze;
        }

        sway(ageInTicks, limbSwingAmount);
    }

    /** Soft idle sway of the roots and stalk, stronger while moving. */
    private void sway(float t, float walk) {
        // Movement amount clamped to 0..1 so fast walking cannot overdrive the sway.
        float pace = Mth.m_14036_(walk, 0f, 1f);
        for (int i = 0; i < roots.length; i++) {
            // Three speeds alternate by i % 3, and each root is offset by 1.9 rad so the roots do
            // not move in step.
            float wave = t * (0.12f + (i % 3) * 0.02f) + i * 1.9f;
            // At full pace the swing is 0.19 around a 0.15 bias, ranging from -0.04 to 0.34 rad.
            roots[i].f_104203_ += Mth.m_14031_(wave) * (0.07f + pace * 0.12f) + pace * 0.15f;
            roots[i].f_104205_ += Mth.m_14031_(wave * 0.7f + 0.6f) * 0.05f;
        }
        for (int i = 0; i < stalk.length; i++) {
            // Each stalk segment lags the one before it by 0.7 rad, so the wave travels along the
            // chain.
            float wave = t * 0.09f - i * 0.7f;
            stalk[i].f_104203_ += Mth.m_14031_(wave) * 0.06f + pace * 0.08f;
            stalk[i].f_104205_ += Mth.m_14031_(t * 0.07f - i * 0.9f) * 0.05f;
        }
    }
}
