/*
 * A hitbox segment of a fish that the fish places and that has no state of its own to save. The
 * fish moves it through placeAt and reads back its name and its offset along the body. Damage
 * dealt to it goes to the fish through hurtFromPart. It can be picked only while the fish is
 * alive, not dying and not dispersed, and an identity check treats the fish and the part as the
 * same entity.
 */
package com.elneren.wukong.boss.flamingkeeper;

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
 * A damageable hitbox segment of a {@link YinYangFishEntity}. Damage taken by
 * the part is passed on to the fish.
 */
public class YinYangFishPart extends PartEntity<YinYangFishEntity> {

    private final String name;
    /** Offset of the part along the fish's length. */
    private final double along;

    private final EntityDimensions size;

    public YinYangFishPart(YinYangFishEntity parent, String name, double along,
                           float width, float height) {
        super(parent);
        this.name = name;
        this.along = along;
        this.size = EntityDimensions.m_20395_(width, height);
        // The size field is set just above, so the refresh that follows reads these dimensions.
        this.m_6210_(); // apply the part's size
    }

    public String partName() {
        return name;
    }

    public double along() {
        return along;
    }

    /** Centres the part on the given point, keeping the previous position for interpolation. */
    void placeAt(Vec3 center) {
        // The old position is copied into both sets of previous coordinates, so interpolation runs
        // from where the part last stood instead of jumping.
        this.f_19854_ = m_20185_();
        this.f_19855_ = m_20186_();
        this.f_19856_ = m_20189_();
        this.f_19790_ = this.f_19854_;
        this.f_19791_ = this.f_19855_;
        this.f_19792_ = this.f_19856_;
        // The given point is the part's centre, but position is set at its base, so half the
        // height is taken off; a part 1.0 high centred at y 64.5 stands at 64.0.
        this.m_6034_(center.f_82479_, center.f_82480_ - size.f_20378_ * 0.5, center.f_82481_);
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
        YinYangFishEntity fish = getParent();
        // Uses the same counter the fish increments while dying, so a dying fish can no longer be
        // targeted through its parts.
        return fish.m_6084_() && fish.f_20919_ == 0 && !fish.isDispersed();
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // A source the part itself refuses never reaches the fish.
        if (m_6673_(source)) {
            return false;
        }
        return getParent().hurtFromPart(this, source, amount);
    }

    @Override
    public boolean m_7306_(@Nullable Entity entity) {
        // Counting the parent as equal lets comparisons between the fish and its own part match.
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
        return ItemStack.f_41583_;
    }

    @Override
    public EntityType<?> m_6095_() {
        return FlamingKeeperRegistry.FISH_PART.get();
    }
}
