/*
 * Builds and poses the boss model from the bone list in FlintVanguardShapes. createLayer turns
 * each bone's boxes and pose into part definitions, and the constructor looks up the matching
 * parts by bone name, so both walk the same bone order. Each frame, m_6973_ hands animation to
 * BossAnimator. It then applies the PILE clip while dyingTicks is positive, or adds the walk cycle
 * when action is 0.
 */
package com.elneren.wukong.client.boss.flintvanguard;

import com.elneren.wukong.boss.flintvanguard.FlintVanguardEntity;
import com.elneren.wukong.client.boss.BossAnimator;

import java.util.HashMap;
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

public class FlintVanguardModel extends HierarchicalModel<FlintVanguardEntity> {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("wukong", "flint_vanguard"), "main");
    /**
     * A single scratch vector, shared by every instance and passed to the keyframe call for the
     * dying clip.
     */
    private static final Vector3f CACHE = new Vector3f();

    private final ModelPart root;
    /**
     * Maps bone name to part, filled in bones() order.
     */
    private final Map<String, ModelPart> parts = new HashMap<>();
    /**
     * m_6973_ treats any positive value as dying: it poses PILE and skips walking.
     */
    public int dyingTicks;

    public FlintVanguardModel(ModelPart root) {
        this.root = root;
        for (FlintVanguardShapes.Bone bone : FlintVanguardShapes.bones()) {
            // A bone's parent must come earlier in bones(), because its part is fetched from parts
            // by name here. A null parent attaches the bone to root.
            ModelPart parent = bone.parent == null ? root : parts.get(bone.parent);
            parts.put(bone.name, parent.m_171324_(bone.name));
        }
    }

    /**
     * Returns null for any name not in bones().
     */
    public ModelPart part(String name) { return parts.get(name); }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        Map<String, PartDefinition> defs = new HashMap<>();
        for (FlintVanguardShapes.Bone bone : FlintVanguardShapes.bones()) {
            // This needs the same parent-first order as the constructor, since parent definitions
            // are fetched from defs by name.
            PartDefinition parent = bone.parent == null ? mesh.m_171576_() : defs.get(bone.parent);
            CubeListBuilder cubes = CubeListBuilder.m_171558_();
            for (FlintVanguardShapes.Box box : bone.boxes) {
                cubes.m_171514_(box.u, box.v).m_171555_(box.mirror)
                        .m_171488_(box.x, box.y, box.z, box.w, box.h, box.d, CubeDeformation.f_171458_);
            }
            // bone rotations are stored in degrees
            defs.put(bone.name, parent.m_171599_(bone.name, cubes,
                    PartPose.m_171423_(bone.px, bone.py, bone.pz,
                            bone.rx * 0.017453292F, bone.ry * 0.017453292F, bone.rz * 0.017453292F)));
        }
        return LayerDefinition.m_171565_(mesh, 256, 256);
    }

    @Override
    public ModelPart m_142109_() { return root; }

    @Override
    public void m_6973_(FlintVanguardEntity boss, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        root.m_171331_().forEach(ModelPart::m_233569_);
        // partialTick is recovered from ageInTicks: 100.4 at tick count 100 gives 0.4.
        float partialTick = ageInTicks - boss.f_19797_;
        int action = boss.getAction();

        // Action 1 passes 0 as BossAnimator's last argument; every other action passes 5.
        BossAnimator.animate(this, boss, partialTick, FlintVanguardAnimations::clip,
                action == 1 ? 0.0F : 5.0F);

        if (dyingTicks > 0) {
            // Progress runs over 16 ticks, clamped, then eased with f * f * (3 - 2f). dyingTicks 4
            // gives f 0.25 and weight 0.156, 8 gives 0.5, and from 16 on the weight stays 1.
            float f = Mth.m_14036_((dyingTicks + partialTick) / 16.0F, 0.0F, 1.0F);
            KeyframeAnimations.m_232319_(this, FlintVanguardAnimations.PILE, 0L,
                    f * f * (3.0F - 2.0F * f), CACHE);
            // Returning here keeps the walk cycle off a dying boss.
            return;
        }
        if (action == 0) {
            // Walk runs only for action 0 and is driven by limbSwing and limbSwingAmount, with 1.6
            // and 2.4 as fixed arguments.
            m_267799_(FlintVanguardAnimations.WALK, limbSwing, limbSwingAmount, 1.6F, 2.4F);
        }
    }
}
