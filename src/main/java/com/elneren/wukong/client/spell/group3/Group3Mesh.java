/*
 * Turns a Group3Shape into a vanilla LayerDefinition. Bones are visited in list order, and each
 * becomes a part under its parent's part or under the mesh root. Each part carries a cube for
 * every box that names its bone, textured at that box's packed u and v. The sheet size comes from
 * the shape's texW and texH, so pack must run on the shape before this.
 */
package com.elneren.wukong.client.spell.group3;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Builds a layer definition from a shape: each bone becomes a part with its
 * rest pose, under its parent bone (or the root), carrying the boxes that
 * name it.
 */
public final class Group3Mesh {
    public static LayerDefinition layer(Group3Shape shape) {
        MeshDefinition mesh = new MeshDefinition();
        Map<String, PartDefinition> parts = new HashMap<>();
        for (Group3Shape.Bone bone : shape.bones) {
            CubeListBuilder cubes = CubeListBuilder.m_171558_();
            for (Group3Shape.Box box : shape.boxes) {
                // A box whose bone names no bone in the list is never added to any part.
                if (box.bone.equals(bone.name)) {
                    cubes.m_171514_(box.u, box.v)
                            .m_171488_(box.x, box.y, box.z, box.w, box.h, box.d, new CubeDeformation(box.inflate));
                }
            }
            // A parent must come earlier in bones than its child. Otherwise parts.get yields null
            // and the call below fails.
            PartDefinition parent = bone.parent == null
                    ? mesh.m_171576_() : parts.get(bone.parent);
            parts.put(bone.name, parent.m_171599_(bone.name, cubes,
                    PartPose.m_171423_(bone.px, bone.py, bone.pz, bone.rx, bone.ry, bone.rz)));
        }
        return LayerDefinition.m_171565_(mesh, shape.texW, shape.texH);
    }

    private Group3Mesh() {
    }
}
