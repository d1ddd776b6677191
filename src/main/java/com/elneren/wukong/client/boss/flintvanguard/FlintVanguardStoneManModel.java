package com.elneren.wukong.client.boss.flintvanguard;

import com.elneren.wukong.boss.flintvanguard.FlintVanguardStoneMan;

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
 * Builds its parts from FlintVanguardStoneManShapes and animates walking, idle sway and the slam.
 */
public class FlintVanguardStoneManModel extends HierarchicalModel<FlintVanguardStoneMan> {

    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("wukong", "flint_vanguard_stone_man"), "main");

    private final ModelPart root;
    private final Map<String, ModelPart> parts = new HashMap<>();

    public FlintVanguardStoneManModel(ModelPart root) {
        this.root = root;
        // A parent bone must come before its children in bones(), or parts.get returns null here.
        for (FlintVanguardStoneManShapes.Bone bone : FlintVanguardStoneManShapes.bones()) {
            ModelPart parent = bone.parent == null ? root : parts.get(bone.parent);
            parts.put(bone.name, parent.getChild(bone.name));
        }
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        Map<String, PartDefinition> defs = new HashMap<>();
        for (FlintVanguardStoneManShapes.Bone bone : FlintVanguardStoneManShapes.bones()) {
            // The same parent-before-child order is needed for defs.get.
            PartDefinition parent = bone.parent == null ? mesh.getRoot() : defs.get(bone.parent);
            CubeListBuilder cubes = CubeListBuilder.create();
            for (FlintVanguardStoneManShapes.Box box : bone.boxes) {
                cubes.texOffs(box.u, box.v).mirror(box.mirror)
                        .addBox(box.x, box.y, box.z, box.w, box.h, box.d, CubeDeformation.NONE);
            }
            defs.put(bone.name, parent.addOrReplaceChild(bone.name, cubes,
                    PartPose.offsetAndRotation(bone.px, bone.py, bone.pz,
                            bone.rx * Mth.DEG_TO_RAD, bone.ry * Mth.DEG_TO_RAD, bone.rz * Mth.DEG_TO_RAD)));
        }
        return LayerDefinition.create(mesh, FlintVanguardStoneManShapes.TEX_W, FlintVanguardStoneManShapes.TEX_H);
    }

    @Override
    public ModelPart root() {
        return root;
    }

    @Override
    public void setupAnim(FlintVanguardStoneMan man, float limbSwing, float limbSwingAmount,
                          float ageInTicks, float netHeadYaw, float headPitch) {
        // Resetting every frame keeps the += changes below from adding up across frames.
        root.getAllParts().forEach(ModelPart::resetPose);
        ModelPart body = parts.get("body");
        ModelPart boulder = parts.get("boulder");

        // Walk cycle: the legs swing in opposition, the trailing shin bends, the boulder rocks.
        float swing = Mth.cos(limbSwing * 0.7F) * 1.1F * limbSwingAmount;
        parts.get("right_leg").xRot += swing;
        parts.get("left_leg").xRot -= swing;
        // The max keeps only the trailing shin bending, never bending a knee backwards.
        parts.get("right_shin").xRot += Math.max(0.0F, -swing) * 0.8F;
        parts.get("left_shin").xRot += Math.max(0.0F, swing) * 0.8F;
        boulder.zRot = Mth.cos(limbSwing * 0.7F) * 0.08F * limbSwingAmount;

        // Slow idle sway of the boulder; the body bobs with each step.
        float sway = Mth.sin(ageInTicks * 0.08F) * 0.03F;
        boulder.xRot += sway;
        body.y += Mth.abs(Mth.cos(limbSwing * 0.7F)) * -0.8F * limbSwingAmount;

        // Slam: the boulder is wound back, thrown forward, then eases back to rest.
        float partialTick = ageInTicks - man.tickCount;
        float slam = man.slamAge(partialTick);
        // A negative slam age means no slam is under way.
        if (slam >= 0.0F) {
            float hit = 12.0F;
            float lean;
            // Winds back to -0.75 over ticks 0..12, snaps to 0.95 over ticks 12..15, then eases to
            // 0 by tick 26.
            if (slam < hit) {
                float f = slam / hit;
                lean = -0.75F * f * f * (3.0F - 2.0F * f);
            } else if (slam < hit + 3.0F) {
                float f = (slam - hit) / 3.0F;
                lean = Mth.lerp(f, -0.75F, 0.95F);
            } else {
                float f = Mth.clamp((slam - hit - 3.0F) / (26.0F - hit - 3.0F), 0.0F, 1.0F);
                lean = 0.95F * (1.0F - f * f * (3.0F - 2.0F * f));
            }
            boulder.xRot += lean;
            // The body dips by 1.5 times the wind-back and 1.2 times the throw.
            body.y += lean < 0.0F ? lean * 1.5F : lean * 1.2F;
        }
    }
}
