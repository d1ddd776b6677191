/*
 * Gives Centipede Guai's long body separate hitboxes that stand in for the guai. Each part keeps a
 * fixed width and height, and the guai moves it by giving the centre of its box. Hits, pick
 * requests and same-entity tests on a part are passed on to the guai, and parts keep no saved
 * state of their own.
 */
package com.elneren.wukong.boss.centipedeguai;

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
 * One hitbox section of Centipede Guai's long body (a PartEntity that passes
 * its hits on to the guai).
 */
public class CentipedeGuaiPart extends PartEntity<CentipedeGuaiEntity> {

    private final String name;
    private final EntityDimensions size;

    public CentipedeGuaiPart(CentipedeGuaiEntity parent, String name, float width, float height) {
        super(parent);
        this.name = name;
        this.size = EntityDimensions.m_20395_(width, height);
        // Dimensions are refreshed only after size is set, so the bounding box takes the given
        // width and height.
        m_6210_();
    }

    public String partName() {
        return name;
    }

    /** Move the part so its box is centred on {@code center}, keeping the old spot for interpolation. */
    void placeAt(Vec3 center) {
        // An entity's position is the bottom of its box, so half the height is subtracted: a part
        // 2 high centred at y 10 sits at y 9.
        double y = center.f_82480_ - size.f_20378_ * 0.5;
        // The current spot is copied into the old-position fields before moving, so movement is
        // interpolated from where the part last was.
        this.f_19854_ = m_20185_();
        this.f_19855_ = m_20186_();
        this.f_19856_ = m_20189_();
        this.f_19790_ = this.f_19854_;
        this.f_19791_ = this.f_19855_;
        this.f_19792_ = this.f_19856_;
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
        CentipedeGuaiEntity guai = getParent();
        return guai.m_6084_() && guai.f_20919_ == 0;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Damage to any section ends up on the guai, unless the part itself is invulnerable to the
        // source.
        return !m_6673_(source) && getParent().m_6469_(source, amount);
    }

    @Override
    public boolean m_7306_(@Nullable Entity entity) {
        return this == entity || getParent() == entity;
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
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
        return CentipedeGuaiRegistry.PART.get();
    }
}
