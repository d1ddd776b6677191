/*
 * Gives the boss separate hitboxes. Each part carries an index, a name, a crystal slot and a fixed
 * size, is moved each time by placeAt, and passes any damage it does not ignore to the parent's
 * hurtFromPart. Its synced-data and save overrides are empty, so a part keeps no state beyond its
 * constructor values.
 */
package com.elneren.wukong.boss.giantshigandang;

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

/** One part of the {@link GiantShigandangEntity}. Crystal parts ({@link #crystal} ≥ 0) are the
 *  Yaoguai King's hands and forearms. Every blow on a part is handed to the parent
 *  (see GiantShigandangEntity#hurtFromPart). */
public class GiantShigandangPart extends PartEntity<GiantShigandangEntity> {

    private final int index;
    private final String name;
    private final int crystal;          // -1: not a crystal (body part)
    private final EntityDimensions size;

    public GiantShigandangPart(GiantShigandangEntity parent, int index, String name, int crystal,
                               float width, float height) {
        super(parent);
        this.index = index;
        this.name = name;
        this.crystal = crystal;
        // size is assigned before m_6210_ runs, because m_6972_ returns this field and would give
        // null if called earlier.
        this.size = EntityDimensions.m_20395_(width, height);
        this.m_6210_();
    }

    public int index() {
        return index;
    }

    public String partName() {
        return name;
    }

    /** The crystal slot this part shields, or -1 for plain body parts. */
    public int crystal() {
        return crystal;
    }

    public boolean isCrystal() {
        return crystal >= 0;
    }

    void placeAt(Vec3 center) {
        // center is the middle of the box: half of size.f_20378_ is taken off its height. For
        // example, 4.0 centred at y = 70 places the part at y = 68.
        double y = center.f_82480_ - size.f_20378_ * 0.5;
        // The current position is copied into both field triples before m_6034_ moves the part.
        // Copying after the move would make them equal the new spot.
        this.f_19854_ = this.m_20185_();
        this.f_19855_ = this.m_20186_();
        this.f_19856_ = this.m_20189_();
        this.f_19790_ = this.f_19854_;
        this.f_19791_ = this.f_19855_;
        this.f_19792_ = this.f_19856_;
        this.m_6034_(center.f_82479_, y, center.f_82481_);
    }

    @Override protected void m_8097_() {
    }

    @Override protected void m_7378_(CompoundTag tag) {
    }

    @Override protected void m_7380_(CompoundTag tag) {
    }

    @Override
    public boolean m_6087_() {
        GiantShigandangEntity boss = getParent();
        // True only while the parent passes m_6084_ with f_20919_ at zero. A crystal part also
        // needs its crystal unbroken, while body parts (crystal < 0) skip that check.
        return boss.m_6084_() && boss.f_20919_ == 0
                && (crystal < 0 || !boss.isCrystalBroken(crystal));
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Sources that m_6673_ rejects stop here and never reach the parent.
        if (m_6673_(source)) {
            return false;
        }
        return getParent().hurtFromPart(this, source, amount);
    }

    @Override
    public boolean m_7306_(@Nullable Entity entity) {
        // Counting the parent as the same entity makes a part and its boss compare equal through
        // this check.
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
        // Delegates to the parent, so a part answers with the boss's stack.
        return getParent().m_142340_();
    }

    @Override
    public EntityType<?> m_6095_() {
        return GiantShigandangRegistry.PART.get();
    }
}
