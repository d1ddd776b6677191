// Stand-in of Forge (net.minecraftforge.entity.PartEntity), for building and running the mod without the real product.
package net.minecraftforge.entity;

import net.minecraft.world.entity.Entity;

/** A piece of a multipart entity: not saved, not sent on its own; hits on it go to its parent as the subclass decides. */
public abstract class PartEntity<T extends Entity> extends Entity {
    private final T parent;

    public PartEntity(T parent) {
        super(parent.m_6095_(), parent.m_9236_());
        this.parent = parent;
    }

    public T getParent() {
        return parent;
    }

    public boolean m_142391_() {
        return false;
    }
}
