// Stand-in of Minecraft 1.20.1 (net.minecraft.commands.arguments.EntityAnchorArgument), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.commands.arguments;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class EntityAnchorArgument {
    public enum Anchor {
        FEET, EYES;

        public Vec3 m_90377_(Entity entity) { return this == EYES ? entity.m_146892_() : entity.m_20182_(); }
    }
}
