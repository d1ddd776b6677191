/*
 * A projectile the boss rolls flat along the ground. roll spawns it with the boss as owner and a
 * damage value in synced data. Each tick it forces its horizontal speed back to SPEED, applies its
 * own falling rule and moves. On the server it then shows particles and sound, and bursts on
 * hitting a wall, at age LIFE, or when a foe is close. A burst hands the position and damage to a
 * live SonOfStonesEntity owner. Only without such an owner does the ball damage nearby living
 * entities itself, before drawing effects and removing itself.
 */
package com.elneren.wukong.boss.sonofstones;

import com.elneren.wukong.entity.DivineLightEntity;
import com.elneren.wukong.entity.boss.ChapterBossEntity;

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
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * The Thunder Ball: green lightning rolled along the ground at a steady
 * speed. It bursts when it runs into a wall, touches a foe, or its lifetime
 * runs out; while its owner lives, he deals the burst's damage.
 */
public class SonOfStonesThunderBallEntity extends Projectile
{
   public static final double SPEED = 0.32D;
   public static final int LIFE = 45;

   private static final EntityDataAccessor<Float> DATA_DAMAGE = SynchedEntityData
      .m_135353_(SonOfStonesThunderBallEntity.class, EntityDataSerializers.f_135029_);

   public SonOfStonesThunderBallEntity(EntityType<? extends SonOfStonesThunderBallEntity> type,
                                       Level level)
   {
      super(type, level);
   }

   @Nullable
   public static SonOfStonesThunderBallEntity roll(ServerLevel level, SonOfStonesEntity owner,
                                                   Vec3 from, Vec3 direction, float damage)
   {
      SonOfStonesThunderBallEntity ball = SonOfStonesRegistry.THUNDER_BALL.get().m_20615_(level);

      if (ball == null)
      {
         return null;
      }

      // Only the horizontal parts are kept and normalized, so an upward or downward aim doesn't
      // slow the ball. A straight-up direction has no horizontal part, and the tick then falls
      // back to +x.
      Vec3 flat = new Vec3(direction.f_82479_, 0.0D, direction.f_82481_).m_82541_();
      ball.m_5602_(owner);
      // Spawned 0.1 above the given point.
      ball.m_7678_(from.f_82479_, from.f_82480_ + 0.1D, from.f_82481_, 0.0F, 0.0F);
      ball.m_20256_(flat.m_82490_(SPEED));
      ball.f_19804_.m_135381_(DATA_DAMAGE, damage);
      level.m_7967_(ball);

      return ball;
   }

   @Override
   public void m_8119_()
   {
      super.m_8119_();

      // Keep a steady horizontal speed and fall under gravity.
      Vec3 motion = this.m_20184_();
      Vec3 flat = new Vec3(motion.f_82479_, 0.0D, motion.f_82481_);

      // When horizontal motion has almost vanished, with squared length under 1.0E-6, the ball is
      // sent along +x instead of normalizing a near-zero vector.
      if (flat.m_82556_() < 1.0E-6D)
      {
         flat = new Vec3(1.0D, 0.0D, 0.0D);
      }

      // Rescaling every tick undoes any slowing or pushing. For example, motion (0.05, y, 0.05)
      // becomes about (0.226, 0, 0.226), whose length is 0.32.
      flat = flat.m_82541_().m_82490_(SPEED);

      // On the ground the vertical speed is held at -0.04. In the air it drops by 0.08 per tick
      // from its last value, down to a floor of -0.6. Starting from 0 that runs -0.08, -0.16, and
      // so on, and the floor is reached on the eighth tick, where -0.64 is clamped to -0.6.
      double fall = this.m_20096_() ? -0.04D : Math.max(-0.6D, motion.f_82480_ - 0.08D);
      this.m_20334_(flat.f_82479_, fall, flat.f_82481_);
      // Movement runs before the server check, so it happens on every side. Effects and bursts
      // happen only on a ServerLevel.
      this.m_6478_(MoverType.SELF, this.m_20184_());

      if (!(this.m_9236_() instanceof ServerLevel level))
      {
         return;
      }

      // Particles show on even ages and a crackle plays every eighth age.
      if (this.f_19797_ % 2 == 0)
      {
         level.m_8767_(ParticleTypes.f_175830_, this.m_20185_(), this.m_20186_() + 0.4D,
            this.m_20189_(), 2, 0.25D, 0.2D, 0.25D, 0.15D);
         level.m_8767_(SonOfStonesEntity.TEAL_DUST, this.m_20185_(), this.m_20186_() + 0.3D,
            this.m_20189_(), 2, 0.2D, 0.1D, 0.2D, 0.0D);
      }

      if (this.f_19797_ % 8 == 0)
      {
         level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
            SoundEvents.f_12089_, SoundSource.HOSTILE, 0.35F, 1.9F);
      }

      // Any one of the three conditions ends the ball. At SPEED 0.32 and LIFE 45 it covers at most
      // about 14.4 blocks on flat ground.
      if (this.f_19862_ || this.f_19797_ >= LIFE || this.touchesFoe())
      {
         this.burst(level);
      }
   }

   /**
    * Searches living entities within 0.35 beyond the ball's box, filtered by canStrike. A single
    * match is enough to burst.
    */
   private boolean touchesFoe()
   {
      return !this.m_9236_().m_6443_(LivingEntity.class,
         this.m_20191_().m_82400_(0.35D), this::canStrike).isEmpty();
   }

   /**
    * When the owner is a ChapterBossEntity on the boss side, its isFoe decides. Otherwise any
    * entity that is alive, is not the owner and is not an armor stand qualifies.
    */
   private boolean canStrike(LivingEntity victim)
   {
      Entity owner = this.m_19749_();

      if (owner instanceof ChapterBossEntity boss
         && ChapterBossEntity.isBossSide(owner))
      {
         return boss.isFoe(victim);
      }

      return victim != owner && victim.m_6084_() && !(victim instanceof ArmorStand);
   }

   private void burst(ServerLevel level)
   {
      Vec3 at = this.m_20182_();
      // The damage comes from synced data, which holds 6.0 unless roll set another value.
      float damage = this.f_19804_.m_135370_(DATA_DAMAGE);

      // A live SonOfStonesEntity owner applies the damage through ballBursts. Only otherwise does
      // the ball hit every entity canStrike accepts within 1.5 of its box, naming its owner as the
      // attacker.
      if (this.m_19749_() instanceof SonOfStonesEntity boss && boss.m_6084_())
      {
         boss.ballBursts(at, damage);
      }
      else
      {
         for (LivingEntity victim : level.m_6443_(LivingEntity.class,
            this.m_20191_().m_82400_(1.5D), this::canStrike))
         {
            victim.m_6469_(this.m_269291_().m_269390_(this, this.m_19749_()), damage);
         }
      }

      DivineLightEntity.burst(level, at.m_82520_(0.0D, 0.3D, 0.0D),
         new Vec3(0.0D, 1.0D, 0.0D), 2.0D, 0x5CFFD6, 0.25F, 8);
      DivineLightEntity.bolt(level, at.m_82520_(0.0D, 0.3D, 0.0D),
         at.m_82520_((this.f_19796_.m_188500_() - 0.5D) * 2.0D, 2.2D, (this.f_19796_.m_188500_() - 0.5D) * 2.0D),
         0x5CFFD6, 0.2F, 5);
      level.m_8767_(ParticleTypes.f_175830_, at.f_82479_, at.f_82480_ + 0.4D, at.f_82481_, 20, 0.6D, 0.4D,
         0.6D, 0.4D);
      level.m_8767_(ParticleTypes.f_175827_, at.f_82479_, at.f_82480_ + 0.4D, at.f_82481_, 10, 0.6D, 0.3D,
         0.6D, 0.05D);
      level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_12089_,
         SoundSource.HOSTILE, 1.4F, 1.3F);
      // Removal comes last, after the damage and all effects have used the ball's position.
      this.m_146870_();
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
   protected void m_8097_()
   {
      this.f_19804_.m_135372_(DATA_DAMAGE, 6.0F);
   }

   /**
    * Nothing is saved or loaded, so the synced damage value is not written to saved data.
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
