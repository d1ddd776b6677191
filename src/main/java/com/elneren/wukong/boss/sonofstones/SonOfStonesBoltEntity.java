/*
 * Marks a spot for a delayed lightning strike for a Son of Stones boss. mark spawns the bolt with
 * the boss's entity id in synced data. On each server tick the bolt looks that id up and removes
 * itself unless it finds a live SonOfStonesEntity. While it fuses it shows teal dust every third
 * tick. When its age reaches FUSE it draws two light bolts and a ground burst, plays thunder, and
 * calls boss.boltStrikes with its position, so the boss applies the strike. Eight ticks later the
 * bolt removes itself.
 */
package com.elneren.wukong.boss.sonofstones;

import com.elneren.wukong.entity.DivineLightEntity;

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
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * A lightning mark: after FUSE ticks it calls lightning down on its spot and
 * hands the strike to its owner. It vanishes once its owner is gone.
 */
public class SonOfStonesBoltEntity extends Entity
{
   /** Ticks from the mark to the strike. */
   public static final int FUSE = 16;

   /**
    * The owner is kept as an integer entity id in synced entity data, not as a reference. It
    * starts at -1, set in m_8097_.
    */
   private static final EntityDataAccessor<Integer> DATA_OWNER = SynchedEntityData
      .m_135353_(SonOfStonesBoltEntity.class, EntityDataSerializers.f_135028_);

   public SonOfStonesBoltEntity(EntityType<? extends SonOfStonesBoltEntity> type, Level level)
   {
      super(type, level);
      this.f_19794_ = true;
      this.m_20242_(true);
   }

   /** Mark a strike at a point: returns the bolt entity, spawned, or null if none could be made. */
   @Nullable
   public static SonOfStonesBoltEntity mark(ServerLevel level, SonOfStonesEntity owner, Vec3 at)
   {
      // The factory can return null. In that case mark returns null before it sets a position,
      // adds the bolt or plays a sound, so callers must check for null.
      SonOfStonesBoltEntity bolt = SonOfStonesRegistry.BOLT.get().m_20615_(level);

      if (bolt == null)
      {
         return null;
      }

      bolt.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, 0.0F, 0.0F);
      // The owner id is written before the bolt is added to the level, so its first tick already
      // finds it.
      bolt.f_19804_.m_135381_(DATA_OWNER, owner.m_19879_());
      level.m_7967_(bolt);
      level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_144243_, SoundSource.HOSTILE,
         1.5F, 0.6F);

      return bolt;
   }

   public boolean isOwnedBy(SonOfStonesEntity boss)
   {
      return this.f_19804_.m_135370_(DATA_OWNER) == boss.m_19879_();
   }

   /** Charge fraction, from 0 to 1 over the fuse. */
   public float fuse(float partialTick)
   {
      // Age plus partial tick, divided by FUSE and clamped at 1. For example, age 8 with partial
      // 0.5 gives 8.5 / 16 = 0.53, and from age 16 on the value stays 1.
      return Math.min(1.0F, (this.f_19797_ + partialTick) / FUSE);
   }

   @Override
   public void m_8119_()
   {
      super.m_8119_();

      // The owner lookup, effects, strike and removal run only on a ServerLevel. On any other
      // level only the super call runs.
      if (!(this.m_9236_() instanceof ServerLevel level))
      {
         return;
      }

      Entity owner = level.m_6815_(this.f_19804_.m_135370_(DATA_OWNER));

      // This check comes before the strike, so a bolt whose boss is dead or can't be found is
      // removed without striking.
      if (!(owner instanceof SonOfStonesEntity boss) || !boss.m_6084_())
      {
         this.m_146870_();
         return;
      }

      // Dust shows on ages below FUSE that divide by 3, such as 3, 6, 9, 12 and 15.
      if (this.f_19797_ < FUSE && this.f_19797_ % 3 == 0)
      {
         level.m_8767_(SonOfStonesEntity.TEAL_DUST, this.m_20185_(), this.m_20186_() + 0.1D,
            this.m_20189_(), 4, 0.6D, 0.02D, 0.6D, 0.0D);
      }

      // The test is for equality, so the strike and boltStrikes happen once, on the single tick
      // the age equals FUSE.
      if (this.f_19797_ == FUSE)
      {
         Vec3 at = this.m_20182_();
         // Two bolts from high above down to the mark, then a burst on the ground.
         Vec3 sky = at.m_82520_((this.f_19796_.m_188500_() - 0.5D) * 3.0D, 22.0D,
            (this.f_19796_.m_188500_() - 0.5D) * 3.0D);
         DivineLightEntity.bolt(level, sky, at.m_82520_(0.0D, 0.1D, 0.0D),
            0x5CFFD6, 0.65F, 9);
         DivineLightEntity.bolt(level, sky.m_82520_(0.6D, -4.0D, -0.4D),
            at.m_82520_(0.3D, 0.1D, 0.2D), 0xE8FFF8, 0.25F, 6);
         DivineLightEntity.burst(level, at.m_82520_(0.0D, 0.15D, 0.0D),
            new Vec3(0.0D, 1.0D, 0.0D), 2.4D, 0x5CFFD6, 0.28F, 9);
         level.m_8767_(ParticleTypes.f_175830_, at.f_82479_, at.f_82480_ + 0.3D, at.f_82481_, 30, 0.8D, 0.3D,
            0.8D, 0.4D);
         level.m_8767_(ParticleTypes.f_175827_, at.f_82479_, at.f_82480_ + 0.3D, at.f_82481_, 16, 1.0D, 0.2D,
            1.0D, 0.05D);
         level.m_8767_(ParticleTypes.f_123747_, at.f_82479_, at.f_82480_ + 0.5D, at.f_82481_, 1, 0.0D, 0.0D,
            0.0D, 0.0D);
         level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_12090_,
            SoundSource.HOSTILE, 1.0F, 1.3F);
         level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_12089_,
            SoundSource.HOSTILE, 1.6F, 1.0F);
         // The bolt deals no damage itself. The boss gets the strike position and decides what it
         // does.
         boss.boltStrikes(at);
      }

      // With FUSE at 16 the bolt stays until age 24, which leaves eight ticks after the strike
      // before removal.
      if (this.f_19797_ >= FUSE + 8)
      {
         this.m_146870_();
      }
   }

   public boolean m_142391_()
   {
      return false;
   }

   @Override
   public boolean m_6087_()
   {
      return false;
   }

   @Override
   public boolean m_6094_()
   {
      return false;
   }

   @Override
   protected void m_8097_()
   {
      this.f_19804_.m_135372_(DATA_OWNER, -1);
   }

   /**
    * Nothing is read from or written to saved data. The owner id lives only in synced data.
    */
   @Override
   protected void m_7378_(CompoundTag tag)
   {
   }

   @Override
   protected void m_7380_(CompoundTag tag)
   {
   }
}
