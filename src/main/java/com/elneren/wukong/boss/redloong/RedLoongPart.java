/*
 * Provides one fixed-size hitbox on a red loong. The parent creates each part with an index, name
 * and size, moves it through placeAt, and receives its damage through hurtFromPart. The part has
 * no synced or saved data, and it reports the parent's pick result and the shared PART type.
 */
package com.elneren.wukong.boss.redloong;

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
 * 红龙身上的一个命中箱。受到的伤害交给本体的 {@code hurtFromPart} 处理。
 */
public class RedLoongPart extends PartEntity<RedLoongEntity> {
    private final int index;
    private final String name;
    private final EntityDimensions size;

    public RedLoongPart(RedLoongEntity parent, int index, String name, float width, float height){
        super(parent);
        this.index = index;
        this.name = name;
        // The size is fixed at construction, and refreshing right away makes the box match it.
        this.size = EntityDimensions.m_20395_(width, height);
        this.m_6210_();
    }

    public int index(){
        return this.index;
    }

    public String partName(){
        return this.name;
    }

    /** 把部位中心放到这个世界点，并把上一位置记为旧位置。 */
    void placeAt(Vec3 center){
        // Entity positions sit at the bottom of the box, so the centre is lowered by half the
        // height; height 2 at centre y 70 places the part at 69.
        double y = center.f_82480_ - this.size.f_20378_ * 0.5;
        // Both the last-tick and old-position fields get the pre-move position, so rendering
        // interpolates across one step instead of jumping.
        this.f_19854_ = this.m_20185_();
        this.f_19855_ = this.m_20186_();
        this.f_19856_ = this.m_20189_();
        this.f_19790_ = this.f_19854_;
        this.f_19791_ = this.f_19855_;
        this.f_19792_ = this.f_19856_;
        this.m_6034_(center.f_82479_, y, center.f_82481_);
    }

    @Override
    protected void m_8097_(){
    }

    @Override
    protected void m_7378_(CompoundTag tag){
    }

    @Override
    protected void m_7380_(CompoundTag tag){
    }

    @Override
    public boolean m_6087_(){
        // Can only be targeted while the parent is alive and its death timer is still 0.
        RedLoongEntity parent = this.getParent();
        return parent.m_6084_() && parent.f_20919_ == 0;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount){
        // Sources the part is invulnerable to are ignored; other damage goes to the parent, and
        // the parent's result is returned.
        return !this.m_6673_(source) && this.getParent().hurtFromPart(this, source, amount);
    }

    /** 自己或本体都算同一实体。 */
    @Override
    public boolean m_7306_(@Nullable Entity entity){
        return this == entity || this.getParent() == entity;
    }

    @Override
    public EntityDimensions m_6972_(Pose pose){
        return this.size;
    }

    @Override
    public boolean m_142391_(){
        return false;
    }

    @Override
    public ItemStack m_142340_(){
        return this.getParent().m_142340_();
    }

    @Override
    public EntityType<?> m_6095_(){
        return RedLoongRegistry.PART.get();
    }
}
