package com.elneren.wukong.boss.elderamourworm;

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
 * One hitbox segment of the {@link ElderAmourwormEntity}: damage and clicks
 * aimed at this entity are forwarded to the worm. It never moves on its own;
 * it is placed through {@link #placeAt(Vec3)}.
 */
public class ElderAmourwormPart extends PartEntity<ElderAmourwormEntity> {

    private final String name;
    private final EntityDimensions size;

    public ElderAmourwormPart(ElderAmourwormEntity parent, String name, float width, float height) {
        super(parent);
        this.name = name;
        this.size = EntityDimensions.m_20395_(width, height);
        // Runs after size is set, because m_6972_ returns this.size, which is still null while the
        // super constructor runs.
        this.m_6210_();
    }

    public String partName() {
        return this.name;
    }

    /**
     * Moves the hitbox so it is centered on {@code center}, keeping its
     * previous spot as the old position for interpolation.
     */
    void placeAt(Vec3 center) {
        // Converts the centre to the base: for example, with f_20378_ 2 and centre y 65 this gives
        // 64.
        double y = center.f_82480_ - this.size.f_20378_ * 0.5;
        // Both old-position sets take the spot from before the move, so a jump is interpolated
        // from where the part was.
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
        ElderAmourwormEntity parent = this.getParent();
        // Clickable only while the worm's m_6084_ holds and its f_20919_ is 0.
        return parent.m_6084_() && parent.f_20919_ == 0;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Sources this part refuses are dropped. All others go to the worm, and its answer is
        // returned.
        return !this.m_6673_(source) && this.getParent().m_6469_(source, amount);
    }

    @Override
    public boolean m_7306_(@Nullable Entity entity) {
        // The worm counts as the same entity as this part.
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
        // Picking a segment yields whatever the worm yields.
        return this.getParent().m_142340_();
    }

    @Override
    public EntityType<?> m_6095_() {
        return ElderAmourwormRegistry.PART.get();
    }
}
