// Stand-in of Minecraft 1.20.1 (net.minecraft.world.phys.shapes.CollisionContext), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.entity.Entity;

public interface CollisionContext {
    CollisionContext EMPTY = () -> null;

    /** The entity the shape is asked for, if any. */ // host
    Entity hostEntity();

    static CollisionContext m_82749_() { return EMPTY; }
    static CollisionContext m_82750_(Entity entity) { return () -> entity; }
}
