// Stand-in of Minecraft 1.20.1 (net.minecraft.world.entity.EntityDimensions), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.entity;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class EntityDimensions {
    public final float f_20377_;
    public final float f_20378_;
    public final boolean f_20379_;

    public EntityDimensions(float width, float height, boolean fixed) {
        this.f_20377_ = width;
        this.f_20378_ = height;
        this.f_20379_ = fixed;
    }

    public static EntityDimensions m_20395_(float width, float height) { return new EntityDimensions(width, height, false); }
    public static EntityDimensions m_20398_(float width, float height) { return new EntityDimensions(width, height, true); }

    public AABB m_20393_(Vec3 pos) { return m_20384_(pos.f_82479_, pos.f_82480_, pos.f_82481_); }
    public AABB m_20384_(double x, double y, double z) {
        float w = f_20377_ / 2.0F;
        return new AABB(x - w, y, z - w, x + w, y + f_20378_, z + w);
    }
    public EntityDimensions m_20388_(float factor) {
        return f_20379_ || factor == 1.0F ? this : m_20395_(f_20377_ * factor, f_20378_ * factor);
    }

    @Override public String toString() { return "EntityDimensions w=" + f_20377_ + ", h=" + f_20378_ + ", fixed=" + f_20379_; }
}
