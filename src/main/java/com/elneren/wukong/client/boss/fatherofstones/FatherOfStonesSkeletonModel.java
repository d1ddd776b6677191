package com.elneren.wukong.client.boss.fatherofstones;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.model.Model;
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
import org.joml.Vector3f;

/**
 * The Father of Stones' skeleton, built from the bones of {@link FatherOfStonesSkeletonShapes}. {@link #hang} lets
 * selected bones hang under gravity.
 */
public class FatherOfStonesSkeletonModel extends Model {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("wukong", "father_of_stones_skeleton"), "main");

    /**
     * Bones turned to point straight down in {@link #hang}; {@code skel} takes a smaller share of the sway.
     */
    private static final Set<String> HANGING =
            Set.of("skel", "right_upper_arm", "left_upper_arm", "right_thigh", "left_thigh");

    private final ModelPart root;
    private final Map<String, ModelPart> parts = new HashMap<>();

    public FatherOfStonesSkeletonModel(ModelPart root) {
        super(RenderType::m_110458_);
        this.root = root;
        for (FatherOfStonesShapes.Bone bone : FatherOfStonesSkeletonShapes.bones()) {
            // Each parent must come before its children in the list; a parent not yet in parts
            // would be null here.
            ModelPart parent = bone.parent == null ? root : parts.get(bone.parent);
            parts.put(bone.name, parent.m_171324_(bone.name));
        }
    }

    /**
     * Builds the mesh from the skeleton's bones and boxes.
     */
    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        Map<String, PartDefinition> defs = new HashMap<>();
        List<FatherOfStonesShapes.Bone> bones = FatherOfStonesSkeletonShapes.bones();
        for (FatherOfStonesShapes.Bone bone : bones) {
            // This uses the same parent-first order as the constructor, looked up in defs.
            PartDefinition parent = bone.parent == null ? mesh.m_171576_() : defs.get(bone.parent);
            CubeListBuilder cubes = CubeListBuilder.m_171558_();
            for (FatherOfStonesShapes.Box box : bone.boxes) {
                cubes.m_171514_(box.u, box.v).m_171555_(box.mirror)
                        .m_171488_(box.x, box.y, box.z, box.w, box.h, box.d, CubeDeformation.f_171458_);
            }
            // Rotations are authored in degrees and multiplied by pi/180 (0.017453292), so 24
            // degrees becomes about 0.419 radians.
            defs.put(bone.name, parent.m_171599_(bone.name,
                    cubes, PartPose.m_171423_(bone.px, bone.py, bone.pz, bone.rx * 0.017453292F,
                            bone.ry * 0.017453292F, bone.rz * 0.017453292F)));
        }
        return LayerDefinition.m_171565_(mesh, 64, 32);
    }

    /**
     * Resets the pose, then turns each {@link #HANGING} bone so it points down in {@code holder}'s space, adding
     * {@code sway} (radians) to its x rotation.
     */
    public void hang(Matrix4f holder, float sway) {
        // Reset every part, then track each bone's frame in holder space alongside the parts.
        root.m_171331_().forEach(ModelPart::m_233569_);
        // Frames build up in list order, so a child reads its parent's frame after the parent has
        // been turned, and the children of a hanging bone follow it.
        Map<String, Matrix4f> frames = new HashMap<>();
        Matrix4f rootFrame = new Matrix4f(holder);
        for (FatherOfStonesShapes.Bone bone : FatherOfStonesSkeletonShapes.bones()) {
            ModelPart part = parts.get(bone.name);
            Matrix4f parent = bone.parent == null ? rootFrame : frames.get(bone.parent);
            if (HANGING.contains(bone.name)) {
                // World down expressed in the parent's frame.
                Vector3f down = new Matrix4f(parent).invert().transformDirection(new Vector3f(0, -1, 0));
                // A degenerate frame can give a near-zero direction. The bone then keeps its reset
                // pose instead of being normalized to NaN.
                if (down.lengthSquared() > 1e-6f) {
                    down.normalize();
                    // The clamp is needed because rounding can push the component just past ±1,
                    // where asin returns NaN.
                    float xr = (float) Math.asin(Mth.m_14036_(down.z, -1f, 1f));
                    float zr = (float) Mth.m_14136_(-down.x, down.y);
                    float limb = bone.name.equals("skel") ? 0.4f : 1f;
                    // The authored rotation stays on as an offset from straight down. Only x gets
                    // the sway, skel at 0.4 of it and the other bones in full, and y rotation
                    // stays as reset.
                    part.f_104203_ = xr + bone.rx * 0.017453292F + sway * limb;
                    part.f_104205_ = zr + bone.rz * 0.017453292F;
                }
            }
            // Accumulate this bone's transform in the same order the part applies it.
            Matrix4f frame = new Matrix4f(parent)
                    .translate(part.f_104200_ / 16f, part.f_104201_ / 16f, part.f_104202_ / 16f)
                    .rotateZYX(part.f_104205_, part.f_104204_, part.f_104203_);
            frames.put(bone.name, frame);
        }
    }

    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer buffer,
                               int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        root.m_104306_(poseStack, buffer, packedLight, packedOverlay, red, green, blue, alpha);
    }
}
