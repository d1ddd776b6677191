/*
 * A fixed-size sub-hitbox of a loong, moved whenever the parent calls placeAt. It forwards hits,
 * the pick result and sameness checks to the parent, keeps no synced data and writes nothing to
 * saves.
 */
package com.elneren.wukong.boss.blackloong;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.entity.PartEntity;

/**
 * One hitbox of the loong's body. It is never saved; damage it is not immune to, and the pick
 * result, go to the loong itself.
 */
public class BlackLoongPart extends PartEntity<BlackLoongEntity> {
    private final int index;
    private final String name;
    private final EntityDimensions size;

    public BlackLoongPart(BlackLoongEntity parent, int index, String name,
            float width, float height) {
        super(parent);
        this.index = index;
        this.name = name;
        this.size = EntityDimensions.m_20395_(width, height);
        // Re-applies dimensions so the hitbox takes this part's size instead of the registered
        // type's 1 by 1.
        this.m_6210_();
    }

    public int index() {
        return this.index;
    }

    public String partName() {
        return this.name;
    }

    /** Place the box so its middle sits at {@code center}, keeping the last position as the old one. */
    void placeAt(Vec3 center) {
        // The size height is the full height, so the box's feet sit half of it below the middle; a
        // 2-high box centred at y 70 starts at y 69.
        double y = center.f_82480_ - this.size.f_20378_ * 0.5;
        // Both sets of previous-position fields get the current spot before moving, so
        // interpolation runs from the last placement to the new one instead of from a stale point.
        this.f_19854_ = this.m_20185_();
        this.f_19855_ = this.m_20186_();
        this.f_19856_ = this.m_20189_();
        this.f_19790_ = this.f_19854_;
        this.f_19791_ = this.f_19855_;
        this.f_19792_ = this.f_19856_;
        this.m_6034_(center.f_82479_, y, center.f_82481_);
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
    }

    @Override
    public boolean m_6087_() {
        BlackLoongEntity loong = this.getParent();
        // Pickable only while the loong is alive and its death timer has not started.
        return loong.m_6084_() && loong.f_20919_ == 0;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Sources the part is invulnerable to stop here; all others go to the parent, and the
        // parent's result is returned.
        if (this.m_6673_(source)) {
            return false;
        }
        return this.getParent().m_6469_(source, amount);
    }

    @Override
    public boolean m_7306_(@Nullable Entity other) {
        // Counts the parent as the same entity, so checks that skip oneself skip the whole loong.
        return this == other || this.getParent() == other;
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        return this.size;
    }

    @Override
    public boolean m_142391_() {
        return false;
    }

    @Override
    public ItemStack m_142340_() {
        return this.getParent().m_142340_();
    }

    @Override
    public EntityType<?> m_6095_() {
        // Reports the registered part type, since a part is built by its constructor and not
        // through that type's factory.
        return BlackLoongRegistry.PART.get();
    }
}
