/*
 * One box of the loong's multipart hitbox. The parent moves it through placeAt, and any damage it
 * takes is handed to the parent's hurtFromPart. Its size is fixed by the constructor and returned
 * for every pose. It counts the parent as the same entity, reports the parent's m_142340_ item,
 * and is pickable only while the parent is alive with f_20919_ at zero. Nothing is synced or
 * saved, since the three data methods are empty.
 */
package com.elneren.wukong.boss.kangjinloong;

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
 * One segment of the loong's multipart hitbox. Its position is set from outside through
 * {@link #placeAt(Vec3)}; damage taken is forwarded to the parent.
 */
public class KangJinLoongPart extends PartEntity<KangJinLoongEntity> {

    private final int index;
    private final String name;
    private final EntityDimensions size;

    public KangJinLoongPart(KangJinLoongEntity parent, int index, String name, float width, float height) {
        super(parent);
        this.index = index;
        this.name = name;
        // size must be assigned before m_6210_ runs, because m_6972_ returns this field.
        this.size = EntityDimensions.m_20395_(width, height);
        this.m_6210_();
    }

    public int index() {
        return index;
    }

    public String partName() {
        return name;
    }

    /**
     * The current position is copied into both sets of previous-position fields before the move. A
     * part 2 high placed at centre y 10 gets y 9 and spans 9 to 11.
     */
    void placeAt(Vec3 center) {
        double y = center.f_82480_ - this.size.f_20378_ * 0.5; // the box starts at pos.y, so shift it to centre on center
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
        KangJinLoongEntity parent = getParent();
        // Stops being pickable as soon as the parent is not alive or f_20919_ is non-zero.
        return parent.m_6084_() && parent.f_20919_ == 0;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Sources that m_6673_ accepts are rejected here. Otherwise the parent's hurtFromPart
        // decides the result and receives this part, so it knows which segment was hit.
        return !m_6673_(source) && getParent().hurtFromPart(this, source, amount);
    }

    @Override
    public boolean m_7306_(@Nullable Entity entity) {
        // The parent counts as the same entity as this part.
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
        return KangJinLoongRegistry.PART.get();
    }
}
