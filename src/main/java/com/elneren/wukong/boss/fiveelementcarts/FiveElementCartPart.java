package com.elneren.wukong.boss.fiveelementcarts;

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
 * Hit volume belonging to a {@link FiveElementCartEntity}. Damage delivered to
 * it is forwarded to the parent cart through {@code hurtFromPart}.
 */
public class FiveElementCartPart extends PartEntity<FiveElementCartEntity> {

  private final int index;
  private final String name;
  private final EntityDimensions size;

  public FiveElementCartPart(FiveElementCartEntity parent, int index, String name,
                             float width, float height) {
    super(parent);
    this.index = index;
    this.name = name;
    this.size = EntityDimensions.m_20395_(width, height);
    m_6210_(); // apply the custom size
  }

  public int index() {
    return index;
  }

  public String partName() {
    return name;
  }

  /**
   * Moves the part so its box is vertically centred on {@code center}. The
   * current position is first recorded as the previous-tick position.
   */
  void placeAt(Vec3 center) {
    // Feet height is the centre minus half the box height: a part 2.0 tall centred at y 65 has its
    // feet at 64.
    double feetY = center.f_82480_ - size.f_20378_ * 0.5D;
    // These are read before m_6034_ moves the part. Reading them afterwards would store the new
    // position as the previous one.
    this.f_19854_ = m_20185_();
    this.f_19855_ = m_20186_();
    this.f_19856_ = m_20189_();
    this.f_19790_ = f_19854_;
    this.f_19791_ = f_19855_;
    this.f_19792_ = f_19856_;
    m_6034_(center.f_82479_, feetY, center.f_82481_);
  }

  // -- No synched data, no saved state: the parts are transient hit volumes ----

  protected void m_8097_() {}

  protected void m_7378_(CompoundTag tag) {}

  protected void m_7380_(CompoundTag tag) {}

  // -- Interaction: forward to the parent cart ---------------------------------

  @Override
  public boolean m_6087_() {
    FiveElementCartEntity cart = getParent();
    // The part can be interacted with only while the cart passes m_6084_ and its f_20919_ counter
    // is still zero.
    return cart.m_6084_() && cart.f_20919_ == 0;
  }

  @Override
  public boolean m_6469_(DamageSource source, float amount) {
    // Sources this part rejects never reach the cart.
    if (m_6673_(source)) return false;
    return getParent().hurtFromPart(this, source, amount);
  }

  /** Counts as the same entity as its parent cart. */
  @Override
  public boolean m_7306_(@Nullable Entity entity) {
    // Another part of the same cart does not match.
    return this == entity || getParent() == entity;
  }

  @Override
  public EntityDimensions m_6972_(Pose pose) {
    // The size fixed at construction is used for every pose.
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
    return FiveElementCartRegistry.PART.get();
  }
}
