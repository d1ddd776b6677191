/*
 * Turns the bone and box sets from BuddhasRightHandShapes into layer definitions, then maps bone
 * names to the baked model parts. build walks a set's bones, attaching each one to the mesh root
 * or to its already built parent. parts repeats that walk over the baked tree, so both depend on
 * parents coming before children. The four layer locations differ only by layer name.
 */
package com.elneren.wukong.client.boss.buddhasrighthand;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;

/**
 * Builds the {@link BuddhasRightHandShapes} sets into model layers, and looks
 * the baked parts back up by bone name.
 */
public final class BuddhasRightHandLayers {

    // One layer location per silhouette.
    public static final ModelLayerLocation HAND =
            layer("hand");
    public static final ModelLayerLocation SEGMENT =
            layer("segment");
    public static final ModelLayerLocation MIRROR =
            layer("mirror");
    public static final ModelLayerLocation INSECT = layer("insect");

    /**
     * All four locations share the namespace "wukong" and the path "buddhas_right_hand", so the
     * layer name alone tells them apart.
     */
    private static ModelLayerLocation layer(String name) {
        return new ModelLayerLocation(
                ResourceLocation.fromNamespaceAndPath("wukong", "buddhas_right_hand"), name);
    }

    public static LayerDefinition hand() {
        return build(BuddhasRightHandShapes.hand());
    }

    public static LayerDefinition segment() {
        return build(BuddhasRightHandShapes.segment());
    }

    public static LayerDefinition mirror() {
        return build(BuddhasRightHandShapes.mirror());
    }

    public static LayerDefinition insect() {
        return build(BuddhasRightHandShapes.insect());
    }

    // Bones are expected in parent-before-child order.
    static LayerDefinition build(BuddhasRightHandShapes.Set set) {
        MeshDefinition mesh = new MeshDefinition();
        Map<String, PartDefinition> defs = new HashMap<>();
        for (BuddhasRightHandShapes.Bone b : set.bones) {
            // A parent not yet in defs yields null here, and the m_171599_ call on it below then
            // throws a NullPointerException.
            PartDefinition parent = b.parent == null ? mesh.m_171576_() : defs.get(b.parent);
            CubeListBuilder cubes = CubeListBuilder.m_171558_();
            // Each box sets its own texture offset and mirror flag before adding its cube.
            for (BuddhasRightHandShapes.Box c : b.boxes) {
                cubes.m_171514_(c.u, c.v).m_171555_(c.mirror)
                        .m_171488_(c.x, c.y, c.z, c.w, c.h, c.d,
                                c.grow == 0 ? CubeDeformation.f_171458_ : new CubeDeformation(c.grow));
            }
            // Rotations are stored in degrees and converted to radians, so 90 becomes about
            // 1.5708.
            defs.put(b.name, parent.m_171599_(b.name, cubes,
                    PartPose.m_171423_(b.px, b.py, b.pz,
                    b.rx * 0.017453292F, b.ry * 0.017453292F, b.rz * 0.017453292F)));
        }
        // texW and texH give the texture size that the boxes' u and v offsets are measured
        // against.
        return LayerDefinition.m_171565_(mesh, set.texW, set.texH);
    }

    static Map<String, ModelPart> parts(ModelPart root, BuddhasRightHandShapes.Set set) {
        Map<String, ModelPart> parts = new HashMap<>();
        for (BuddhasRightHandShapes.Bone b : set.bones) {
            // The same parent-first walk as build, looking each child up under its baked parent by
            // name.
            ModelPart parent = b.parent == null ? root : parts.get(b.parent);
            parts.put(b.name, parent.m_171324_(b.name));
        }
        return parts;
    }

    private BuddhasRightHandLayers() {
    }

}
