/*
 * Provides one sized hitbox of the deer, which the deer positions through placeAt() and identifies
 * by index and name. The part keeps no state or synced data of its own. Whether it can be
 * targeted, any damage, identity checks and the pick result all defer to the parent deer.
 */
package com.elneren.wukong.boss.cloudtreadingdeer;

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

/** A sized hitbox riding on the parent. All incoming damage funnels back to the deer's
 *  hurtFromPart(), so the parts are purely spatial targets, never a separate HP pool.
 */
public class CloudtreadingDeerPart extends PartEntity<CloudtreadingDeerEntity> {

    private final int index;
    private final String name;
    private final EntityDimensions size;

    public CloudtreadingDeerPart(CloudtreadingDeerEntity parent, int index, String name, float width, float height) {
        super(parent);
        this.index = index;
        this.name = name;
        this.size = EntityDimensions.m_20395_(width, height);
        // Must come after size is assigned, since the hitbox is rebuilt from m_6972_, which
        // returns size.
        this.m_6210_();
    }

    public int index() {
        return index;
    }

    public String partName() {
        return name;
    }

    /** Centres the part on the given point, keeping the previous position for interpolation. */
    void placeAt(Vec3 center) {
        // Entity positions are bottom-centre, so half the height is subtracted: a part 1.2 tall
        // centred at y 70 is placed at 69.4.
        double y = center.f_82480_ - size.f_20378_ * 0.5;
        // Both previous-position sets are copied from the current spot before moving, so rendering
        // interpolates from the last placement to the new one.
        this.f_19854_ = this.m_20185_(); this.f_19855_ = this.m_20186_(); this.f_19856_ = this.m_20189_();
        this.f_19790_ = f_19854_; this.f_19791_ = f_19855_; this.f_19792_ = f_19856_;
        m_6034_(center.f_82479_, y, center.f_82481_);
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
        // Targetable only while the deer is alive and its f_20919_ field is still 0.
        return getParent().m_6084_() && getParent().f_20919_ == 0;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // The part refuses a source it is invulnerable to; otherwise the deer's answer decides
        // whether the hit counted.
        return !this.m_6673_(source) && getParent().hurtFromPart(this, source, amount);
    }

    @Override
    public boolean m_7306_(@Nullable Entity entity) {
        // Treats the parent as the same entity, so checks that compare a target with the deer also
        // match its parts.
        return this == entity || getParent() == entity;
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        // Ignores pose; the size fixed at construction always applies.
        return size;
    }

    @Override
    public boolean m_142391_() {
        return false;
    }

    @Override
    public ItemStack m_142340_() {
        return getParent().m_142340_();
    }

    @Override
    public EntityType<?> m_6095_() {
        return CloudtreadingDeerRegistry.PART.get();
    }
}
