/*
 * Gives the captain separate hitboxes. Each part is sized at construction and moved by placeAt.
 * Any damage a part takes goes to the parent's hurtFromPart with the part itself as argument, so
 * the parent can tell which part was struck.
 */
package com.elneren.wukong.boss.wisevoice;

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
 * A hitbox part of Captain Wise-Voice; damage dealt to it is passed on to the captain.
 */
public class WiseVoicePart extends PartEntity<WiseVoiceEntity> {

    private final int index;
    private final String name;
    private final EntityDimensions size;

    public WiseVoicePart(WiseVoiceEntity owner, int index, String name, float width, float height) {
        super(owner);
        this.index = index;
        this.name = name;
        this.size = EntityDimensions.m_20395_(width, height);
        m_6210_();
    }

    public int index() {
        return index;
    }

    public String partName() {
        return name;
    }

    /**
     * Centres the part vertically on the given point, keeping the previous position for interpolation.
     */
    void placeAt(Vec3 position) {
        // The given position marks the part's centre: a part 2 high centred at y 70 gets its base
        // at 69.
        double y = position.f_82480_ - size.f_20378_ * 0.5;
        // Copying the current spot into both previous-position fields before moving lets rendering
        // interpolate from where the part was last tick.
        f_19854_ = m_20185_();
        f_19855_ = m_20186_();
        f_19856_ = m_20189_();
        f_19790_ = f_19854_;
        f_19791_ = f_19855_;
        f_19792_ = f_19856_;
        m_6034_(position.f_82479_, y, position.f_82481_);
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

    /** Only targetable while the captain is alive and not dying. */
    @Override
    public boolean m_6087_() {
        // deathTime stays zero until dying starts, so parts stop being targetable as soon as the
        // captain begins to die.
        return getParent().m_6084_() && getParent().f_20919_ == 0;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (m_6673_(source)) {
            return false;
        }
        // The invulnerability check runs on the part first; anything that gets past it is judged
        // by the parent.
        return getParent().hurtFromPart(this, source, amount);
    }

    @Override
    public boolean m_7306_(@Nullable Entity entity) {
        // Counting the parent as the same entity keeps identity checks from treating the captain's
        // parts as other entities.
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
        return WiseVoiceRegistry.PART.get();
    }
}
