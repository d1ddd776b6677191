/*
 * A short-lived circular lava patch left by a FlintVanguardEntity. spill creates it with a radius
 * and lifetime held in synced entity data, and each tick then splits by side. Clients only spawn
 * bubbling particles while heat stays above 0.4. The server removes the pool once its owner is
 * gone or its life has passed, burns grounded foes of the owner every BURN_EVERY ticks, and emits
 * smoke and sound. The owner reference lives only in memory, so ownedBy and the burn filter depend
 * on spill having set it.
 */
package com.elneren.wukong.boss.flintvanguard;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * 路面熔池：一滩圆形、低矮的岩浆，存在一段时间后消失；站在上面的生物会被周期性灼烧。
 *
 * <p>和 Boss 共享敌我判定：{@link FlintVanguardEntity#isFoe 只烫敌人}。
 *
 * <p>客户端冒岩浆粒子，服务端每 {@link #BURN_EVERY} Tick 判定一次伤害，不逐 Tick 判定。
 */
public class FlintVanguardLavaPool extends Entity {

  /**
   * Radius and lifetime are synced so the client can size its particles and compute heat; the
   * defaults come from the data definition further down.
   */
  private static final EntityDataAccessor<Float> DATA_RADIUS =
      SynchedEntityData.m_135353_(FlintVanguardLavaPool.class, EntityDataSerializers.f_135029_);

  private static final EntityDataAccessor<Integer> DATA_LIFE =
      SynchedEntityData.m_135353_(FlintVanguardLavaPool.class, EntityDataSerializers.f_135028_);

  /** 灼烧判定的间隔 Tick 数。 */
  private static final int BURN_EVERY = 10;

  /** 每次灼烧的伤害。 */
  private static final float BURN_DAMAGE = 2.0F;

  /**
   * Set only by spill and never saved; while it is null the server tick discards the pool.
   */
  @Nullable private FlintVanguardEntity vanguard;

  public FlintVanguardLavaPool(EntityType<? extends FlintVanguardLavaPool> type,
      Level level) {
    super(type, level);
    this.f_19794_ = true;
    this.m_20242_(true);
  }

  /** 在 at 处摊开一滩岩浆。 */
  public static FlintVanguardLavaPool spill(ServerLevel level, FlintVanguardEntity vanguard,
      Vec3 at, float radius, int life) {
    // If the type yields no instance, this returns null and adds nothing to the level.
    FlintVanguardLavaPool pool =
        FlintVanguardRegistry.LAVA_POOL.get().m_20615_(level);
    if (pool == null) {
      return null;
    }
    pool.vanguard = vanguard;
    pool.f_19804_.m_135381_(DATA_RADIUS, radius);
    pool.f_19804_.m_135381_(DATA_LIFE, life);
    // Lifted 0.02 above at with a random yaw; all data is set before the level receives the
    // entity.
    pool.m_7678_(at.f_82479_, at.f_82480_ + 0.02D, at.f_82481_,
        level.f_46441_.m_188501_() * 360.0F, 0.0F);
    level.m_7967_(pool);
    return pool;
  }

  public float radius() {
    return this.f_19804_.m_135370_(DATA_RADIUS);
  }

  public int life() {
    return this.f_19804_.m_135370_(DATA_LIFE);
  }

  public boolean ownedBy(FlintVanguardEntity other) {
    return vanguard == other;
  }

  /** 岩浆的热度（0~1）：前 4 Tick 升到 1，寿命最后 18 Tick 逐渐降到 0。 */
  public float heat(float partialTick) {
    // Worked: with life 60, heat is 0.5 at age 2, 1 from age 4 through 42, about 0.56 at 50, and 0
    // from 60 on.
    float age = this.f_19797_ + partialTick;
    if (age < 4.0F) {
      return age / 4.0F;
    }
    return Math.max(0.0F, Math.min(1.0F, (life() - age) / 18.0F));
  }

  @Override
  protected void m_8097_() {
    // Radius 1 and life 60 apply until spill overwrites them.
    this.f_19804_.m_135372_(DATA_RADIUS, 1.0F);
    this.f_19804_.m_135372_(DATA_LIFE, 60);
  }

  @Override
  public void m_8119_() {
    super.m_8119_();
    float radius = radius();

    // The client side stops here; nothing below runs off the server.
    if (this.m_9236_().f_46443_) {
      if (this.f_19796_.m_188503_(4) == 0 && heat(0.0F) > 0.4F) {
        double angle = this.f_19796_.m_188500_() * Math.PI * 2.0D;
        // The distance is uniform in radius, so bubbles cluster toward the centre and stay within
        // 80 percent of the edge.
        double r = this.f_19796_.m_188500_() * radius * 0.8D;
        this.m_9236_().m_7106_(
            ParticleTypes.f_123744_,
            this.m_20185_() + Math.cos(angle) * r, this.m_20186_() + 0.05D,
            this.m_20189_() + Math.sin(angle) * r, 0.0D, 0.03D, 0.0D);
      }
      return;
    }

    // Removal is checked before any burn, so no damage is dealt on the tick the owner dies or life
    // runs out; a pool without an owner goes on its first server tick.
    if (vanguard == null || !vanguard.m_6084_()
        || this.f_19797_ > life()) {
      this.m_146870_();
      return;
    }

    // Burns fall on multiples of 10 while at least 10 ticks of life remain; with life 60 that
    // means ticks below 50, so at most five burns.
    if (this.f_19797_ % BURN_EVERY == 0 && this.f_19797_ < life() - 10) {
      AABB box = new AABB(
          this.m_20185_() - radius, this.m_20186_() - 0.5D, this.m_20189_() - radius,
          this.m_20185_() + radius, this.m_20186_() + 1.0D, this.m_20189_() + radius);
      for (LivingEntity entity : this.m_9236_().m_6443_(
          LivingEntity.class, box, vanguard::isFoe)) {
        // Only horizontal distance counts, because the entity's own Y is used. Radius 2 with an
        // m_20205_ value of 0.6 gives reach 2.24, so any squared distance above about 5.02 is
        // skipped.
        double reach = radius + entity.m_20205_() * 0.4D;
        if (entity.m_20275_(this.m_20185_(), entity.m_20186_(), this.m_20189_())
            > reach * reach) {
          continue;
        }
        // 只烫站在地面上的生物；先清掉无敌帧，保证每次灼烧都能生效
        if (entity.m_20096_()) {
          entity.f_19802_ = 0;
          if (entity.m_6469_(this.m_269291_().m_269104_(this, vanguard),
              BURN_DAMAGE)) {
            // Fire is set only when the hurt call reports success.
            entity.m_20254_(2);
          }
        }
      }
    }

    // 服务端偶尔冒烟，并随机发出岩浆声
    if (this.f_19797_ % 13 == 0) {
      ((ServerLevel) this.m_9236_()).m_8767_(
          ParticleTypes.f_123756_, this.m_20185_(),
          this.m_20186_() + 0.1D, this.m_20189_(), 1, radius * 0.4D, 0.0D,
          radius * 0.4D, 0.0D);
      // The level cast above holds because the client returned earlier; sound plays on about one
      // third of these ticks, with pitch between 0.9 and 1.1.
      if (this.f_19796_.m_188503_(3) == 0) {
        this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(),
            this.m_20189_(), SoundEvents.f_12030_, SoundSource.HOSTILE, 0.6F,
            0.9F + this.f_19796_.m_188501_() * 0.2F);
      }
    }
  }

  @Override
  public boolean m_6783_(double sqrt) {
    // Compared with 9216, which is 96 squared, so the argument is treated as a squared distance.
    return sqrt < 96.0D * 96.0D;
  }

  @Override
  public boolean m_142391_() {
    return false;
  }

  @Override
  public boolean m_6087_() {
    return false;
  }

  @Override
  public boolean m_6094_() {
    return false;
  }

  /**
   * Both NBT hooks are empty, so radius, life and owner are never written or read.
   */
  @Override
  protected void m_7378_(CompoundTag nbt) {
  }

  @Override
  protected void m_7380_(CompoundTag nbt) {
  }
}
