package com.elneren.wukong.boss.goldarmoredrhino;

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
 * One hit box of a {@link GoldArmoredRhinoEntity}.
 *
 * <p>Every blow on a part is passed on to the rhino itself, which decides what
 * it does; the parent moves its parts into place through {@link #placeAt}.
 */
public class GoldArmoredRhinoPart extends PartEntity<GoldArmoredRhinoEntity> {

    /** Where this part sits in the parent's part list. */
    private final int index;
    private final String name;
    private final EntityDimensions size;

    public GoldArmoredRhinoPart(GoldArmoredRhinoEntity parent, int index, String name,
                                float width, float height) {
        super(parent);
        this.index = index;
        this.name = name;
        // Fixed for the part's life; returned for every pose.
        this.size = EntityDimensions.m_20395_(width, height);
        // Take on the size given above.
        this.m_6210_();
    }

    public int index() {
        return index;
    }

    /** The name of this part. */
    public String partName() {
        return name;
    }

    /**
     * Moves this part so its box is centered on {@code center}, keeping the
     * position it had as the previous one.
     */
    void placeAt(Vec3 center) {
        // The position is the bottom centre of the box, so half the height comes off: height 2
        // centred at y 10 sits at y 9.
        double y = center.f_82480_ - size.f_20378_ * 0.5D;
        // The old position is kept in both sets of previous coordinates so movement interpolates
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
    protected void m_8097_() { }

    @Override
    protected void m_7378_(CompoundTag tag) { }

    @Override
    protected void m_7380_(CompoundTag tag) { }

    @Override
    public boolean m_6087_() {
        // Only while the rhino is alive and not in its death animation.
        GoldArmoredRhinoEntity rhino = getParent();
        return rhino.m_6084_() && rhino.f_20919_ == 0;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Blows this part is immune to never reach the rhino.
        if (m_6673_(source)) {
            return false;
        }
        return getParent().hurtFromPart(this, source, amount);
    }

    @Override
    public boolean m_7306_(@Nullable Entity entity) {
        // Treats the rhino as itself, so comparisons between a part and its parent count them as
        // one entity.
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
        // Picking a part gives the rhino's pick item.
        return getParent().m_142340_();
    }

    @Override
    public EntityType<?> m_6095_() {
        return GoldArmoredRhinoRegistry.PART.get();
    }
}
