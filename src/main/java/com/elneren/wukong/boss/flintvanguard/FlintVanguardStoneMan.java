/*
 * A summoned minion for the Flint Vanguard. rise spawns it at a point, facing and targeting the
 * owner's current target; for RISE_TICKS it then stays in place and takes only tagged damage.
 * After that, SlamGoal walks it to its target and starts a slam by writing the start tick into
 * synced data. slamAge turns that tick into an animation clock both sides can read, and strike
 * lands the hit at tick SLAM_HIT. Each server tick also counts down the cooldown, copies the
 * owner's target, and crumbles the minion once the owner dies, while isFoe, the ally check and the
 * damage filter keep it out of fights with the boss side.
 */
package com.elneren.wukong.boss.flintvanguard;

import com.elneren.wukong.entity.boss.ChapterBossEntity;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * 熔岩石人：由 {@link FlintVanguardEntity} 召唤的小兵。
 *
 * <p>破土登场，跟随领主的目标，贴近后抡砸；领主死亡时随之碎裂。
 * 借助 {@code ChapterBossEntity.isBossSide}，它不会伤害 Boss 一方，也不会被 Boss 一方伤害。
 */
public class FlintVanguardStoneMan extends Monster {

  /**
   * Holds the tick-counter value at which the current slam began; any negative value means no
   * slam.
   */
  private static final EntityDataAccessor<Integer> DATA_SLAM_AT =
      SynchedEntityData.m_135353_(
          FlintVanguardStoneMan.class, EntityDataSerializers.f_135028_);

  /** 登场破土的 Tick 数。 */
  public static final int RISE_TICKS = 20;

  /** 砸击命中的时刻（Tick）。 */
  public static final int SLAM_HIT = 12;

  /** 砸击整个动作的时长（Tick） */
  public static final int SLAM_TICKS = 26;

  /**
   * Added to SLAM_TICKS when a slam starts: 26 + 24 = 50 ticks pass before the next one may begin,
   * so 24 idle ticks follow each slam.
   */
  private static final int SLAM_COOLDOWN = 24;

  /**
   * Set only in rise; a non-null owner drives retargeting, crumbling and the m_6785_ override.
   */
  @Nullable private FlintVanguardEntity owner;

  /**
   * Counts down once per server tick in m_8107_ and never goes below zero.
   */
  private int cooldown;

  public FlintVanguardStoneMan(EntityType<? extends FlintVanguardStoneMan> type,
      Level level) {
    super(type, level);
    this.f_21364_ = 5;
    this.m_274367_(1.0F);
  }

  public static AttributeSupplier.Builder createAttributes() {
    return Monster.m_33035_()
        .m_22268_(Attributes.f_22276_, 36.0D)
        .m_22268_(Attributes.f_22281_, 6.0D)
        .m_22268_(Attributes.f_22284_, 4.0D)
        .m_22268_(Attributes.f_22278_, 0.4D)
        .m_22268_(Attributes.f_22277_, 32.0D)
        .m_22268_(Attributes.f_22279_, 0.23D);
  }

  /** 在 at 处破土召唤一个石头人，朝向并锁定领主的目标。 */
  public static FlintVanguardStoneMan rise(ServerLevel level,
      FlintVanguardEntity vanguard, Vec3 at) {
    // If the type yields no instance, this returns null and spawns nothing.
    FlintVanguardStoneMan man =
        FlintVanguardRegistry.STONE_MAN.get().m_20615_(level);
    if (man == null) {
      return null;
    }
    man.owner = vanguard;
    ChapterBossEntity.enlist(man, vanguard);
    LivingEntity target = vanguard.m_5448_();
    // With a target, the yaw is the angle from at toward it in degrees minus 90, the same formula
    // turnTo uses; with no target the yaw is random and no target is set.
    float yaw = target == null ? level.f_46441_.m_188501_() * 360.0F
        : (float) (Mth.m_14136_(target.m_20189_() - at.f_82481_, target.m_20185_() - at.f_82479_)
        * (180.0D / Math.PI)) - 90.0F;
    man.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, yaw, 0.0F);
    man.m_5616_(yaw);
    man.m_5618_(yaw);
    if (target != null) {
      man.m_6710_(target);
    }
    level.m_7967_(man);
    level.m_8767_(
        new BlockParticleOption(
            ParticleTypes.f_123794_,
            Blocks.f_152496_.m_49966_()), at.f_82479_, at.f_82480_ + 0.3D, at.f_82481_,
        30, 0.5D, 0.2D, 0.5D, 0.15D);
    level.m_8767_(
        ParticleTypes.f_123756_, at.f_82479_, at.f_82480_ + 0.2D,
        at.f_82481_, 4, 0.4D, 0.1D, 0.4D, 0.0D);
    level.m_8767_(
        ParticleTypes.f_123744_, at.f_82479_, at.f_82480_ + 0.3D,
        at.f_82481_, 12, 0.5D, 0.2D, 0.5D, 0.03D);
    level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11993_,
        man.m_5720_(), 1.6F, 0.6F);
    return man;
  }

  /** 是否由该领主召唤。 */
  public boolean servedBy(FlintVanguardEntity vanguard) {
    return owner == vanguard;
  }

  public boolean rising() {
    // Uses the entity's tick counter, so this is true for ticks 0 through 19 after spawning.
    return this.f_19797_ < RISE_TICKS;
  }

  /** 砸击动作开始后经过的 Tick 数，不在动作中为 -1。 */
  public float slamAge(float partialTick) {
    int at = this.f_19804_.m_135370_(DATA_SLAM_AT);
    if (at < 0) {
      return -1.0F;
    }
    // Worked: a slam started at tick 100 reads 12 at tick 112, when strike fires, and -1 from tick
    // 127 on, since 27 exceeds SLAM_TICKS.
    float age = this.f_19797_ - at + partialTick;
    return age <= SLAM_TICKS ? age : -1.0F;
  }

  @Override
  protected void m_8097_() {
    super.m_8097_();
    // The default must be negative so a fresh stone man reports no slam; a default of zero would
    // read as a slam started at spawn.
    this.f_19804_.m_135372_(DATA_SLAM_AT, -1000);
  }

  @Override
  protected void m_8099_() {
    // SlamGoal at priority 1 outranks the look goals; the target selectors retaliate first and
    // otherwise pick the nearest player.
    this.f_21345_.m_25352_(0, new FloatGoal(this));
    this.f_21345_.m_25352_(1, new SlamGoal());
    this.f_21345_.m_25352_(7, new LookAtPlayerGoal(this, Player.class, 12.0F));
    this.f_21345_.m_25352_(8, new RandomLookAroundGoal(this));
    this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
    this.f_21346_.m_25352_(2,
        new NearestAttackableTargetGoal<>(this, Player.class, true));
  }

  /** 追上目标，贴近后抡砸。 */
  private class SlamGoal extends Goal {

    SlamGoal() {
      // Claiming move, look and jump keeps lower-priority goals with those flags from running
      // during a chase or a slam.
      this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.JUMP));
    }

    @Override
    public boolean m_8036_() {
      LivingEntity target = FlintVanguardStoneMan.this.m_5448_();
      // The goal cannot start while rising, so emergence is never cut short by a chase.
      return !FlintVanguardStoneMan.this.rising() && target != null
          && target.m_6084_();
    }

    @Override
    public boolean m_183429_() {
      return true;
    }

    @Override
    public void m_8041_() {
      // Clears any path when the goal stops.
      FlintVanguardStoneMan.this.m_21573_().m_26573_();
    }

    @Override
    public void m_8037_() {
      LivingEntity target = FlintVanguardStoneMan.this.m_5448_();
      if (target == null) {
        return;
      }
      // While a slam runs, movement stops; the stone man keeps turning toward the target only
      // until the hit, and the rest of the animation plays out facing where the blow landed.
      float slam = FlintVanguardStoneMan.this.slamAge(0.0F);
      if (slam >= 0.0F) {
        FlintVanguardStoneMan.this.m_21573_().m_26573_();
        if (slam < SLAM_HIT) {
          FlintVanguardStoneMan.this.m_21563_().m_24960_(target, 30.0F, 30.0F);
          FlintVanguardStoneMan.this.turnTo(target);
        }
        // The int cast equals SLAM_HIT on a single tick, because slamAge is read with partialTick
        // 0.
        if ((int) slam == SLAM_HIT) {
          FlintVanguardStoneMan.this.strike();
        }
        return;
      }
      FlintVanguardStoneMan.this.m_21563_().m_24960_(target, 30.0F, 30.0F);
      // This is the gap between the two bodies: centre distance minus half the sum of both
      // m_20205_ values. With values 1.3 and 0.6, a slam starts once the centres are closer than
      // 2.35.
      double reach = FlintVanguardStoneMan.this.m_20270_(target)
          - (FlintVanguardStoneMan.this.m_20205_() + target.m_20205_()) * 0.5D;
      if (reach < 1.4D) {
        FlintVanguardStoneMan.this.m_21573_().m_26573_();
        // While the cooldown is still running it only stands and looks; otherwise it records the
        // start tick and sets the cooldown to 50.
        if (FlintVanguardStoneMan.this.cooldown == 0) {
          FlintVanguardStoneMan.this.turnTo(target);
          FlintVanguardStoneMan.this.f_19804_.m_135381_(DATA_SLAM_AT, FlintVanguardStoneMan.this.f_19797_);
          FlintVanguardStoneMan.this.cooldown = SLAM_TICKS + SLAM_COOLDOWN;
          FlintVanguardStoneMan.this.m_5496_(SoundEvents.f_12357_, 1.0F, 1.1F);
        }
      } else if (FlintVanguardStoneMan.this.m_21573_().m_26571_()
          || FlintVanguardStoneMan.this.f_19797_ % 10 == 0) {
        // Repaths when the current path is done or every 10 ticks, so a moving target is followed
        // without recomputing a path on every tick.
        FlintVanguardStoneMan.this.m_21573_().m_5624_(target, 1.0D);
      }
    }
  }

  private void turnTo(LivingEntity target) {
    float yaw = (float) (Mth.m_14136_(target.m_20189_() - this.m_20189_(),
        target.m_20185_() - this.m_20185_()) * (180.0D / Math.PI)) - 90.0F;
    // Uses the same yaw formula as rise, written to this field and two others so every facing
    // agrees.
    this.m_146922_(yaw);
    this.f_20883_ = yaw;
    this.f_20885_ = yaw;
  }

  private void strike() {
    // Runs on the server only; a client call does nothing.
    if (!(this.m_9236_() instanceof ServerLevel level)) {
      return;
    }
    Vec3 facing = Vec3.m_82498_(0.0F, this.m_146908_());
    // The hit point sits 1.2 blocks ahead along the current yaw.
    Vec3 at = this.m_20182_().m_82549_(facing.m_82490_(1.2D));
    float damage = (float) this.m_21133_(Attributes.f_22281_);
    // Candidates come from the bounding box grown by 2 horizontally and 1 vertically, then
    // filtered by isFoe.
    for (LivingEntity entity : level.m_6443_(LivingEntity.class,
        this.m_20191_().m_82377_(2.0D, 1.0D, 2.0D), this::isFoe)) {
      double reach = 1.6D + entity.m_20205_() * 0.5D;
      // Measures horizontal distance from the hit point, at the entity's own Y; reach is 1.6 plus
      // half the m_20205_ value, for example 1.9 for 0.6.
      if (entity.m_20275_(at.f_82479_, entity.m_20186_(), at.f_82481_) > reach * reach) {
        continue;
      }
      // Fire and push apply only when the hurt call reports success.
      if (entity.m_6469_(this.m_269291_().m_269333_(this), damage)) {
        entity.m_20254_(3);
        Vec3 away = entity.m_20182_().m_82546_(this.m_20182_());
        // Skips normalizing a near-zero offset, which occurs when the entity stands at the stone
        // man's position; the push receives the offset's components negated.
        if (away.m_165925_() > 1.0E-4D) {
          away = away.m_82541_();
          entity.m_147240_(0.4D, -away.f_82479_, -away.f_82481_);
        }
      }
    }
    level.m_8767_(ParticleTypes.f_123744_, at.f_82479_, at.f_82480_ + 0.3D, at.f_82481_,
        18, 0.5D, 0.2D, 0.5D, 0.05D);
    level.m_8767_(ParticleTypes.f_123756_, at.f_82479_, at.f_82480_ + 0.2D, at.f_82481_,
        2, 0.3D, 0.1D, 0.3D, 0.0D);
    level.m_8767_(
        new BlockParticleOption(
            ParticleTypes.f_123794_,
            Blocks.f_152496_.m_49966_()), at.f_82479_, at.f_82480_ + 0.1D, at.f_82481_,
        12, 0.4D, 0.1D, 0.4D, 0.1D);
    this.m_5496_(SoundEvents.f_11913_, 0.8F, 1.2F);
    this.m_5496_(SoundEvents.f_12057_, 1.0F, 1.1F);
  }

  /** 敌人判据：活着、可被视为敌人、不属于 Boss 一方，且不是创造或旁观模式的玩家。 */
  private boolean isFoe(LivingEntity entity) {
    // Excludes itself explicitly, because the query box contains it.
    return entity != this && entity.m_6084_() && entity.m_5789_()
        && !ChapterBossEntity.isBossSide(entity)
        && !(entity instanceof Player player
        && (player.m_7500_() || player.m_5833_()));
  }

  @Override
  public boolean m_7307_(Entity entity) {
    // Boss-side entities count as allied on top of whatever the superclass decides.
    return super.m_7307_(entity) || ChapterBossEntity.isBossSide(entity);
  }

  @Override
  public boolean m_6779_(LivingEntity target) {
    // Boss-side targets are refused before the superclass is consulted.
    return !ChapterBossEntity.isBossSide(target) && super.m_6779_(target);
  }

  @Override
  public void m_8107_() {
    super.m_8107_();
    // Cooldown, emergence and owner logic run on the server only.
    if (this.m_9236_().f_46443_) {
      return;
    }
    this.cooldown = Math.max(0, this.cooldown - 1);
    if (this.rising()) {
      this.m_21573_().m_26573_();
      // Keeps only vertical motion during emergence, so pushes cannot slide it while it rises.
      this.m_20256_(this.m_20184_().m_82542_(0.0D, 1.0D, 0.0D));
      if (this.f_19797_ % 3 == 0) {
        ((ServerLevel) this.m_9236_()).m_8767_(
            new BlockParticleOption(
                ParticleTypes.f_123794_,
                Blocks.f_152496_.m_49966_()), this.m_20185_(),
            this.m_20186_() + 0.2D, this.m_20189_(), 5, 0.4D, 0.1D, 0.4D, 0.05D);
      }
    }
    if (this.owner != null) {
      if (!this.owner.m_6084_()) {
        // 领主死亡后，石头人随之碎裂
        this.crumble();
        // Returns right after crumbling so no target is copied onto a removed entity.
        return;
      }
      // 跟随领主的目标
      LivingEntity target = this.owner.m_5448_();
      // Copies the owner's target only when it is alive, differs from the current one and passes
      // isFoe, so the stone man never turns on the boss side.
      if (target != null && target.m_6084_() && target != this.m_5448_()
          && isFoe(target)) {
        this.m_6710_(target);
      }
    }
  }

  @Override
  public boolean m_6469_(DamageSource source,
      float amount) {
    // During emergence, every source without that tag is ignored.
    if (this.rising() && !source.m_269533_(DamageTypeTags.f_268738_)) {
      return false;
    }
    // Boss-side attackers never hurt it, matching the ally override.
    if (ChapterBossEntity.isBossSide(source.m_7639_())) {
      return false;
    }
    return super.m_6469_(source, amount);
  }

  /** 播放碎裂粒子后直接移除，不走死亡流程。 */
  public void crumble() {
    // Particles spawn only on the server; removal happens on either side.
    if (this.m_9236_() instanceof ServerLevel level) {
      level.m_8767_(
          new BlockParticleOption(
              ParticleTypes.f_123794_,
              Blocks.f_152496_.m_49966_()), this.m_20185_(),
          this.m_20186_() + 1.0D, this.m_20189_(), 30, 0.5D, 0.6D, 0.5D, 0.1D);
      level.m_8767_(
          ParticleTypes.f_123762_,
          this.m_20185_(), this.m_20186_() + 1.0D, this.m_20189_(),
          10, 0.4D, 0.5D, 0.4D, 0.02D);
    }
    this.m_146870_();
  }

  @Override
  public void m_6667_(DamageSource source) {
    // Adds a larger burst than crumble does, on top of the normal death handling.
    super.m_6667_(source);
    if (this.m_9236_() instanceof ServerLevel level) {
      level.m_8767_(
          new BlockParticleOption(
              ParticleTypes.f_123794_,
              Blocks.f_152496_.m_49966_()), this.m_20185_(),
          this.m_20186_() + 1.0D, this.m_20189_(), 40, 0.5D, 0.6D, 0.5D, 0.15D);
      level.m_8767_(
          ParticleTypes.f_123756_,
          this.m_20185_(), this.m_20186_() + 1.0D, this.m_20189_(),
          4, 0.3D, 0.3D, 0.3D, 0.0D);
    }
  }

  @Override
  public boolean m_6785_(double sqrt) {
    // A stone man with an owner answers false regardless of the superclass; only ownerless ones
    // defer to it.
    return this.owner == null && super.m_6785_(sqrt);
  }

  @Override
  public boolean m_142391_() {
    return false;
  }

  @Override
  public boolean m_142535_(float distance, float multiplier,
      DamageSource source) {
    // Always false, whatever the fall distance.
    return false;
  }

  @Nullable
  @Override
  protected SoundEvent m_7515_() {
    return SoundEvents.f_11727_;
  }

  @Override
  protected SoundEvent m_7975_(
      DamageSource source) {
    return SoundEvents.f_11729_;
  }

  @Override
  protected SoundEvent m_5592_() {
    return SoundEvents.f_11726_;
  }

  @Override
  protected void m_7355_(BlockPos pos,
      BlockState state) {
    this.m_5496_(SoundEvents.f_12450_, 0.8F, 0.7F);
  }

  @Override
  public float m_6100_() {
    // Pitch varies between 0.7 and 0.85.
    return 0.7F + this.f_19796_.m_188501_() * 0.15F;
  }
}
