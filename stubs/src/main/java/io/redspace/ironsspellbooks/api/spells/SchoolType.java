// Stand-in of another mod (io.redspace.ironsspellbooks.api.spells.SchoolType), for building and running the mod without the real product: only what the Wukong mod uses.
package io.redspace.ironsspellbooks.api.spells;

import net.minecraft.resources.ResourceLocation;
import org.joml.Vector3f;

public class SchoolType {
    private final ResourceLocation id;
    private final Vector3f targetingColor;

    public SchoolType(ResourceLocation id, Vector3f targetingColor) {
        this.id = id;
        this.targetingColor = targetingColor;
    }

    public ResourceLocation getId() {
        return id;
    }

    public Vector3f getTargetingColor() {
        return targetingColor;
    }
}
