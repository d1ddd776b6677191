// Stand-in of Minecraft 1.20.1 (net.minecraft.client.model.geom.builders.PartDefinition), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;

public class PartDefinition {
    private final List<CubeListBuilder.CubeDefinition> cubes;
    private final PartPose partPose;
    private final Map<String, PartDefinition> children = new LinkedHashMap<>();

    PartDefinition(List<CubeListBuilder.CubeDefinition> cubes, PartPose partPose) {
        this.cubes = cubes;
        this.partPose = partPose;
    }

    public PartDefinition m_171599_(String name, CubeListBuilder builder, PartPose pose) {
        PartDefinition child = new PartDefinition(builder.m_171557_(), pose);
        PartDefinition old = children.put(name, child);
        if (old != null) child.children.putAll(old.children);
        return child;
    }

    public PartDefinition m_171597_(String name) {
        PartDefinition child = children.get(name);
        // An unknown name throws IllegalArgumentException here, unlike Minecraft, which returns
        // null for a missing child.
        if (child == null) throw new IllegalArgumentException("No child with name: " + name);
        return child;
    }

    public ModelPart m_171583_(int texWidth, int texHeight) {
        return bake(texWidth, texHeight);
    }

    private ModelPart bake(int texWidth, int texHeight) {
        Map<String, ModelPart> baked = new LinkedHashMap<>();
        children.forEach((n, child) -> baked.put(n, child.bake(texWidth, texHeight)));
        List<ModelPart.Cube> list = new ArrayList<>();
        for (CubeListBuilder.CubeDefinition cube : cubes) list.add(cube.bake(texWidth, texHeight));
        ModelPart part = new ModelPart(list, baked);
        part.m_233560_(partPose);
        part.m_171322_(partPose);
        return part;
    }
}
