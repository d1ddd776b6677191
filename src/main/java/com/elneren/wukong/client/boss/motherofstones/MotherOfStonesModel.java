package com.elneren.wukong.client.boss.motherofstones;

import com.elneren.wukong.boss.motherofstones.MotherOfStonesEntity;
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

/**
 * The Mother of Stones body. Bones + boxes come from {@link MotherOfStonesShapes} (pivots in
 * model px, rotations in degrees); clips animate these bones by name.
 */
public class MotherOfStonesModel extends HierarchicalModel<MotherOfStonesEntity> {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("wukong", "mother_of_stones"), "main");

    private final ModelPart root;
    private final Map<String, ModelPart> parts = new HashMap<>();
    private final ModelPart neck, head, body;

    public MotherOfStonesModel(ModelPart root) {
        this.root = root;
        for (MotherOfStonesShapes.Bone b : MotherOfStonesShapes.bones()) {
            ModelPart parent = b.parent == null ? root : parts.get(b.parent);
            parts.put(b.name, parent.m_171324_(b.name));
        }
        // These bones must exist in bones(). Otherwise the fields are null and the writes in
        // m_6973_ throw.
        this.neck = parts.get("neck");
        this.head = parts.get("head");
        this.body = parts.get("body");
    }

    public static LayerDefinition createLayer() {
        return layerOf(MotherOfStonesShapes.bones(), 256, 256);
    }

    // Shared bone→LayerDefinition builder — the guards (palestone/poisestone) reuse it with
    // their own bone graphs and 128x128 textures.
    static LayerDefinition layerOf(List<MotherOfStonesShapes.Bone> bones, int texW, int texH) {
        MeshDefinition mesh = new MeshDefinition();
        Map<String, PartDefinition> defs = new HashMap<>();
        for (MotherOfStonesShapes.Bone b : bones) {
            // Parents must come before their children in the list, or defs.get returns null.
            PartDefinition parent = b.parent == null ? mesh.m_171576_() : defs.get(b.parent);
            CubeListBuilder cubes = CubeListBuilder.m_171558_();
            for (MotherOfStonesShapes.Box box : b.boxes) {
                cubes.m_171514_(box.u, box.v).m_171555_(box.mirror)
                        .m_171488_(box.x, box.y, box.z, box.w, box.h, box.d,
                                box.grow == 0 ? CubeDeformation.f_171458_ : new CubeDeformation(box.grow));
            }
            // Bone rotations are in degrees and become radians here. 90 gives 1.5708.
            defs.put(b.name, parent.m_171599_(b.name, cubes,
                    PartPose.m_171423_(b.px, b.py, b.pz,
                            b.rx * 0.017453292f, b.ry * 0.017453292f, b.rz * 0.017453292f)));
        }
        // The texture size must match the UVs in the boxes: 256 for the body, 128 for the guards.
        return LayerDefinition.m_171565_(mesh, texW, texH);
    }

    @Override
    public ModelPart m_142109_() { return root; }

    @Override
    public void m_6973_(MotherOfStonesEntity mother, float limbSwing, float limbSwingAmount, float ageInTicks,
                          float netHeadYaw, float headPitch) {
        root.m_171331_().forEach(ModelPart::m_233569_); // reset anim-driven poses before re-applying

        // The fraction of a tick between ageInTicks and the f_19797_ counter.
        float pt = ageInTicks - mother.f_19797_;
        // Data-driven action clip with a 6-tick blend.
        BossAnimator.animate(this, mother, pt, MotherOfStonesAnimations::forAction, 6f);

        // Idle (action 0) and alive: the head turns toward the look target, capped at ±25°
        // and at half strength.
        if (mother.getAction() == 0 && mother.f_20919_ == 0) {
            // Fade the head turn in over 10 ticks so it doesn't pop when idle starts.
            float track = Mth.m_14036_(mother.actionAge(pt) / 10f, 0f, 1f);
            // At 5 ticks into idle, track is 0.5, so a 40° yaw is capped to 25°, then scaled to
            // 6.25°, about 0.109 rad.
            head.f_104204_ += Mth.m_14036_(netHeadYaw, -25f, 25f)
                    * 0.017453292f * 0.5f * track;
        }
        // Hurt shudder: a decaying sine twitch while the hurt timer runs down.
        if (mother.f_20916_ > 0 && mother.f_20919_ == 0) {
            // amp falls as the hurt timer counts down, shrinking the twitch. A timer of 10 gives a
            // body scale of 0.12.
            float amp = mother.f_20916_ - pt;
            body.f_104205_ += Mth.m_14031_(amp * 2.2f) * 0.012f * amp;
            head.f_104204_ += Mth.m_14031_(amp * 2.6f) * 0.015f * amp;
        }
        // Death slump over 18 ticks: neck and head droop, body sinks.
        if (mother.f_20919_ > 0) {
            // Reaches the full slump after 18 ticks. At 9 ticks, p is 0.5 and the neck gains 0.15.
            float p = Mth.m_14036_((mother.f_20919_ + pt) / 18f, 0f, 1f);
            neck.f_104203_ += 0.30f * p;
            head.f_104203_ += 0.15f * p;
            body.f_104201_ += 1.5f * p; // +y = down in model units
        }
    }
}
