/*
 * A hitbox of fixed size that belongs to a FlintChiefEntity and answers pick and hurt checks by
 * asking that parent. Pickability comes from partIsThere(index); damage goes to hurtFromPart after
 * the m_6673_ check. m_7306_ matches the part itself and its parent. placeAt takes a center point
 * and stores the box by its bottom, and center reverses that.
 */
package com.elneren.wukong.boss.flintchief;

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
 * One hitbox lobe of the Flint Chief. It is not saved, and all damage it receives is
 * forwarded to the parent.
 */
public class FlintChiefPart extends PartEntity<FlintChiefEntity> {
    private final int index;
    private final String name;
    private final EntityDimensions size;

    public FlintChiefPart(FlintChiefEntity parent, int index, String name, float width, float height) {
        super(parent);
        this.index = index;
        this.name = name;
        this.size = EntityDimensions.m_20395_(width, height);
        this.m_6210_();
    }

    public int index() {
        return this.index;
    }

    public String partName() {
        return this.name;
    }

    void placeAt(Vec3 center) {
        // Example: center y 5 with height 2 puts the base at y 4, and center() adds the 1 back.
        double y = center.f_82480_ - this.size.f_20378_ * 0.5; // the box grows up from the feet
        // The current coordinates are copied into both previous-position field sets before m_6034_
        // moves the part. Those fields then hold the position from before this call.
        this.f_19854_ = this.m_20185_();
        this.f_19855_ = this.m_20186_();
        this.f_19856_ = this.m_20189_();
        this.f_19790_ = this.f_19854_;
        this.f_19791_ = this.f_19855_;
        this.f_19792_ = this.f_19856_;
        this.m_6034_(center.f_82479_, y, center.f_82481_);
    }

    public Vec3 center() {
        return this.m_20182_().m_82520_(0.0, this.size.f_20378_ * 0.5, 0.0);
    }

    @Override
    protected void m_8097_() {}

    @Override
    protected void m_7378_(CompoundTag tag) {}

    @Override
    protected void m_7380_(CompoundTag tag) {}

    @Override
    public boolean m_6087_() {
        return this.getParent().partIsThere(this.index);
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // The && short-circuits, so the parent is not called when m_6673_ rejects the source.
        return !this.m_6673_(source) && this.getParent().hurtFromPart(this, source, amount);
    }

    @Override
    public boolean m_7306_(@Nullable Entity entity) {
        // Treating the parent as equal lets checks against the whole boss also match this part.
        return this == entity || this.getParent() == entity;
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
        // Every part reports the one registered PART type, whatever its index or name.
        return FlintChiefRegistry.PART.get();
    }
}
