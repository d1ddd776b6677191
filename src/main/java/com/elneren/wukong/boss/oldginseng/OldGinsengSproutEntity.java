/*
 * Runs a minion that fights beside an OldGinsengEntity master. A goal whose start and tick checks
 * both return true calls tickSprout on every server tick. Each tick re-resolves the master and
 * copies its target, then either advances the current move through act and finish or, when idle,
 * picks a melee move, a pounce or a chase from the gap to the target. The move code and a serial
 * that rises on every change sit in synced data, so clients time animations through actionAge and
 * sunk. After more than 20 ticks without a living master, the sprout withers and removes itself.
 */
package com.elneren.wukong.boss.oldginseng;

import com.elneren.wukong.entity.boss.ChapterBossEntity;

import java.util.EnumSet;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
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
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * 老人参幼体：随老人参作战的仆从，经 {@link #servedBy(OldGinsengEntity)} 认主入册；
 * 与老人参及其它幼体互为同盟（{@link #m_7307_}）。
 * <p>
 * 主控由 {@link SproutGoal} 每刻调用 {@link #tickSprout} 自行驱动：校主、择目标、择招、演算；
 * 另有 {@link FloatGoal} 负责浮水。招势经同步数据下发客户端。主不在时自行枯萎消失。
 */
public class OldGinsengSproutEntity extends Monster {

    /** 招势编号：待命 0，出世 1，蹲伏 2，跃击 3，顶头 4，拍击 5，枯萎 6（主亡后入土消失，不入常规轮）。 */
    public static final int IDLE = 0;
    public static final int RISE = 1;
    public static final int POUNCE_CROUCH = 2;
    public static final int POUNCE = 3;
    public static final int HEADBUTT = 4;
    public static final int SLAP = 5;
    public static final int WITHER = 6;

    /** 各招时长与出手刻。 */
    public static final int RISE_TICKS = 14;
    public static final int POUNCE_CROUCH_TICKS = 8;
    public static final int POUNCE_TICKS = 18;
    public static final int POUNCE_AIR = 10;
    public static final int HEADBUTT_TICKS = 16;
    public static final int HEADBUTT_AT = 9;
    public static final int SLAP_TICKS = 26;
    public static final int SLAP_1 = 8;
    public static final int SLAP_2 = 16;
    public static final int WITHER_TICKS = 16;

    /**
     * Current move code (IDLE through WITHER). It is synced so the renderer can pick the
     * animation.
     */
    private static final EntityDataAccessor<Integer> DATA_ACTION = SynchedEntityData.m_135353_(OldGinsengSproutEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Change counter bumped by setAction. Clients watch it to restart animation timing even when
     * the same move code repeats.
     */
    private static final EntityDataAccessor<Integer> DATA_SERIAL = SynchedEntityData.m_135353_(OldGinsengSproutEntity.class, EntityDataSerializers.f_135028_);

    @Nullable private UUID masterId;
    @Nullable private OldGinsengEntity masterCache;
    /**
     * actionTicks counts down to zero, which hands over to finish. stageTime counts up from zero
     * and is passed to act as t. With a length of N, act therefore sees t = 0 to N-2, and finish
     * runs on the N-th tick.
     */
    private int actionTicks;
    private int stageTime;
    private int restTicks = 10;
    /**
     * Consecutive ticks with no living master. It resets whenever a live master is found.
     */
    private int orphanTicks;
    private Vec3 leapFrom = Vec3.f_82478_;
    private Vec3 leapTo = Vec3.f_82478_;
    /**
     * Cleared by setAction. It stops the airborne part of a pounce from landing more than one hit.
     */
    private boolean struckThisMove;
    private int actionStart;

    public OldGinsengSproutEntity(EntityType<? extends OldGinsengSproutEntity> type, Level level) {
        super(type, level);
        this.f_21364_ = 0;
        if (!level.f_46443_) {
            // Config health and damage replace the createAttributes defaults. Health is then
            // refilled to the new maximum so the sprout does not start part-damaged.
            this.m_21051_(Attributes.f_22276_).m_22100_(OldGinsengConfig.sproutHealth());
            this.m_21051_(Attributes.f_22281_).m_22100_(OldGinsengConfig.sproutDamage());
            this.m_21153_(this.m_21233_());
        }
        // Every new sprout starts in RISE, emerging from the ground for RISE_TICKS before it can
        // act.
        this.setAction(RISE, RISE_TICKS);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 40.0D)
                .m_22268_(Attributes.f_22281_, 7.0D)
                .m_22268_(Attributes.f_22279_, 0.3D)
                .m_22268_(Attributes.f_22277_, 40.0D)
                .m_22268_(Attributes.f_22278_, 0.2D);
    }

    /** 认主：记下主的 UUID 与引用，并入主的阵营名册。 */
    public void servedBy(OldGinsengEntity master) {
        this.masterId = master.m_20148_();
        this.masterCache = master;
        ChapterBossEntity.enlist(this, master);
    }

    @Nullable
    public OldGinsengEntity servedBy() {
        // The cached master is reused while m_213877_ reports false for it. Otherwise the stored
        // UUID is resolved through the server level and re-cached. This returns null on a client
        // level or when the UUID no longer maps to an OldGinsengEntity.
        if (this.masterCache != null && !this.masterCache.m_213877_()) return this.masterCache;
        if (this.masterId != null && this.m_9236_() instanceof ServerLevel sl
                && sl.m_8791_(this.masterId) instanceof OldGinsengEntity m) {
            this.masterCache = m;
            return m;
        }
        return null;
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_ACTION, RISE);
        this.f_19804_.m_135372_(DATA_SERIAL, 0);
    }

    @Override
    public void m_7350_(EntityDataAccessor<?> key) {
        super.m_7350_(key);
        // Records the local tick count on each serial change, on whichever side sees the update,
        // so actionAge counts from the latest move start.
        if (DATA_SERIAL.equals(key)) this.actionStart = this.f_19797_;
    }

    public int getAction() {
        return this.f_19804_.m_135370_(DATA_ACTION);
    }

    /** 每次换招即自增，同招连出时客户端也能据此重置动画计时。 */
    public int getActionSerial() {
        return this.f_19804_.m_135370_(DATA_SERIAL);
    }

    /** 自本招起的刻龄（含分刻），供渲染使用。 */
    public float actionAge(float partialTick) {
        return Math.max(0F, this.f_19797_ - this.actionStart + partialTick);
    }

    private void setAction(int action, int ticks) {
        this.f_19804_.m_135381_(DATA_ACTION, action);
        // The serial rises even when the action value stays the same. An IDLE to IDLE reset still
        // gets a fresh start tick.
        this.f_19804_.m_135381_(DATA_SERIAL, this.f_19804_.m_135370_(DATA_SERIAL) + 1);
        this.actionTicks = ticks;
        this.stageTime = 0;
        this.struckThisMove = false;
    }

    /** 进入枯萎：沉入地下后移除；枯萎中不受普通伤害。 */
    public void wither() {
        // Calls made while already withering or no longer alive are ignored, so repeated orphan
        // ticks do not restart the sink.
        if (this.getAction() != WITHER && this.m_6084_()) {
            this.setAction(WITHER, WITHER_TICKS);
        }
    }

    /** 出世与枯萎时身体下沉的深度，供渲染使用；其余招势为零。 */
    public static float sunk(int action, float age) {
        if (action == RISE) {
            // Smoothstep rise over the first 10 ticks. At age 5, t=0.5 gives 1.6*(1-0.5) = 0.8
            // blocks below ground, and from age 10 on it is 0.
            float t = Mth.m_14036_(age / 10.0F, 0F, 1F);
            return 1.6F * (1F - t * t * (3F - 2F * t));
        }
        if (action == WITHER) {
            float t = Mth.m_14036_(age / WITHER_TICKS, 0F, 1F);
            // Quadratic sink. At age 8, t=0.5 gives 1.6*0.25 = 0.4, reaching the full 1.6 at age
            // 16.
            return 1.6F * t * t;
        }
        return 0F;
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(1, new SproutGoal());
    }

    /** 占用移动、朝向、跳跃三个标记，常驻运行，每刻驱动 tickSprout。 */
    private class SproutGoal extends Goal {
        SproutGoal() {
            // Holding all three flags keeps other goals from steering movement while tickSprout
            // controls it by hand.
            this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.JUMP));
        }

        @Override
        public boolean m_8036_() {
            return true;
        }

        @Override
        public boolean m_183429_() {
            return true;
        }

        @Override
        public void m_8037_() {
            OldGinsengSproutEntity.this.tickSprout();
        }
    }

    private void tickSprout() {
        // All decisions are made on the server; client copies only follow the synced move code.
        if (!(this.m_9236_() instanceof ServerLevel level)) return;
        OldGinsengEntity master = this.servedBy();
        if (master != null && master.m_6084_()) {
            this.orphanTicks = 0;
            LivingEntity theirs = master.m_5448_();
            // The master's target is adopted only when it is alive, the master counts it as a foe,
            // and it differs from the current target, which avoids re-setting the same one every
            // tick.
            if (theirs != null && theirs.m_6084_() && master.isFoe(theirs) && theirs != this.m_5448_()) {
                this.m_6710_(theirs);
            }
        } else if (++this.orphanTicks > 20) {
            this.wither();   // 主故孤仆起枯
        }
        int action = this.getAction();
        LivingEntity target = this.m_5448_();
        // A target that died, or that the master no longer treats as a foe, is dropped before any
        // move uses it.
        if (target != null && (!target.m_6084_() || (master != null && !master.isFoe(target)))) {
            this.m_6710_(null);
            target = null;
        }
        if (action != IDLE) {
            int t = this.stageTime++;
            // While ticks remain the move runs its per-tick step. On the last tick finish decides
            // what follows, such as POUNCE after POUNCE_CROUCH.
            if (--this.actionTicks > 0) this.act(level, action, target, t);
            else this.finish(level, action, target);
            return;
        }
        this.restTicks = Math.max(0, this.restTicks - 1);
        if (target == null) {
            this.m_21573_().m_26573_();
            return;
        }
        this.m_21563_().m_24960_(target, 30F, 30F);
        // Edge-to-edge gap: centre distance minus half of both widths. At a distance of 3.0 with
        // two widths of 0.6, the gap is 2.4.
        double gap = this.m_20270_(target) - (this.m_20205_() + target.m_20205_()) * 0.5D;
        if (this.restTicks == 0) {
            if (gap < 1.4D) {
                this.faceTowards(target.m_20182_());
                // Close range picks HEADBUTT or SLAP with even odds.
                this.setAction(this.f_19796_.m_188499_() ? HEADBUTT : SLAP,
                        this.f_19796_.m_188499_() ? HEADBUTT_TICKS : SLAP_TICKS);
                // The move and its length come from two separate random draws and can disagree.
                // This sets actionTicks again from the move that was actually stored.
                if (this.getAction() == SLAP) this.actionTicks = SLAP_TICKS; else this.actionTicks = HEADBUTT_TICKS;
                this.m_21573_().m_26573_();
                return;
            }
            // A pounce is tried only at a mid-range gap (2.5 to 6.5) and then with a 1-in-3 chance
            // per tick. Otherwise the sprout keeps chasing.
            if (gap > 2.5D && gap < 6.5D && this.f_19796_.m_188503_(3) == 0) {
                this.faceTowards(target.m_20182_());
                this.setAction(POUNCE_CROUCH, POUNCE_CROUCH_TICKS);
                this.m_21573_().m_26573_();
                return;
            }
        }
        // Beyond a 1.0 gap the sprout paths toward the target at speed 1.15, including while
        // restTicks is still counting down.
        if (gap > 1.0D) this.m_21573_().m_5624_(target, 1.15D);
        else this.m_21573_().m_26573_();
    }

    /** 招势进行中每刻执行；t 为本招已过刻数。 */
    private void act(ServerLevel level, int action, @Nullable LivingEntity target, int t) {
        switch (action) {
            case RISE -> {
                this.m_21573_().m_26573_();
                // Horizontal velocity is zeroed and only the vertical part kept, so the sprout
                // stays in place while emerging.
                this.m_20334_(0, this.m_20184_().f_82480_, 0);
                if (t == 0) {
                    this.dirt(level, 1.0);
                    this.m_5496_(SoundEvents.f_144206_, 1.5F, 0.9F);
                } else if (t < RISE_TICKS - 4 && t % 2 == 0) {
                    this.dirt(level, 0.5);
                }
            }
            case POUNCE_CROUCH -> {
                this.m_21573_().m_26573_();
                if (target != null) this.faceTowards(target.m_20182_());
                if (t == 2) this.m_5496_(SoundEvents.f_12615_, 1.0F, 1.6F);
            }
            case POUNCE -> {
                if (t < POUNCE_AIR) {
                    // frac runs from 0.1 at t=0 to 1.0 at t=9. The added height 6.4*frac*(1-frac)
                    // peaks at frac 0.5, 1.6 blocks above the straight line, and ends exactly at
                    // leapTo.
                    double frac = (t + 1) / (double) POUNCE_AIR;
                    Vec3 to = this.leapFrom.m_165921_(this.leapTo, frac)
                            .m_82520_(0, 6.4D * frac * (1 - frac), 0);
                    // Velocity is set to the whole offset to the next arc point, so each tick the
                    // body moves onto the arc instead of being pushed by physics.
                    this.m_20256_(to.m_82546_(this.m_20182_()));
                    this.f_19812_ = true;
                    if (!this.struckThisMove) for (LivingEntity v : level.m_6443_(LivingEntity.class,
                            this.m_20191_().m_82400_(0.5D), this::isFoe)) {
                        this.struckThisMove |= this.blow(v, 1.0F, 0.5, 0.2);
                    }
                } else {
                    this.m_20242_(false);
                    // After the air phase, horizontal speed is cut to 30% each tick while vertical
                    // speed is kept, ending the leap in a short slide.
                    this.m_20256_(this.m_20184_().m_82542_(0.3, 1.0, 0.3));
                    if (t == POUNCE_AIR) {   // 落地
                        // The landing splash (a wider box of 1.2 horizontally) hits only when no
                        // blow landed in the air.
                        if (!this.struckThisMove) for (LivingEntity v : level.m_6443_(LivingEntity.class,
                                this.m_20191_().m_82377_(1.2D, 0.5D, 1.2D), this::isFoe)) {
                            this.blow(v, 1.0F, 0.5, 0.2);
                        }
                        this.dirt(level, 0.6);
                        this.m_5496_(SoundEvents.f_144210_, 1.5F, 0.8F);
                    }
                }
            }
            case HEADBUTT -> {
                this.m_21573_().m_26573_();
                // Turning stops two ticks before the hit, so a target that sidesteps late can
                // escape the strike.
                if (t < HEADBUTT_AT - 2 && target != null) this.faceTowards(target.m_20182_());
                // A small forward shove one tick before impact closes the distance for
                // strikeAhead.
                if (t == HEADBUTT_AT - 1) this.stepAhead(0.25);
                if (t == HEADBUTT_AT) {    // 出手
                    this.strikeAhead(2.2D, 60.0D, 0.8F, 0.7D);
                    this.m_5496_(SoundEvents.f_12634_, 1.5F, 0.8F);
                }
            }
            case SLAP -> {
                this.m_21573_().m_26573_();
                // The sprout turns toward the target only outside a two-tick window around each
                // slap. Around each hit its facing is locked.
                if ((t < SLAP_1 - 2 || (t > SLAP_1 + 2 && t < SLAP_2 - 2)) && target != null) this.faceTowards(target.m_20182_());
                if (t == SLAP_1 || t == SLAP_2) {
                    this.strikeAhead(2.0D, 70.0D, 0.6F, 0.3D);
                    this.m_5496_(SoundEvents.f_12318_, 1.5F, 0.8F);
                }
            }
            case WITHER -> {
                this.m_21573_().m_26573_();
                this.m_20334_(0, this.m_20184_().f_82480_, 0);
                if (t % 3 == 0) this.dirt(level, 0.5);   // 逐节缩地
            }
            default -> {}
        }
    }

    private void finish(ServerLevel level, int action, @Nullable LivingEntity target) {
        switch (action) {
            case POUNCE_CROUCH -> {
                this.leapFrom = this.m_20182_();
                // With no target, the sprout lands 3 blocks straight ahead along its current yaw.
                Vec3 to = target != null ? target.m_20182_()
                        : this.m_20182_().m_82549_(Vec3.m_82498_(0, this.m_146908_()).m_82490_(3.0D));
                Vec3 flat = to.m_82546_(this.leapFrom).m_82542_(1, 0, 1);
                // Horizontal reach is capped at 6. A target 8 blocks away gives a leapTo 6 blocks
                // along that direction at leapFrom's height, so the target's height is lost in the
                // capped case.
                if (flat.m_82553_() > 6.0D) to = this.leapFrom.m_82549_(flat.m_82541_().m_82490_(6.0D));
                this.leapTo = to;
                // m_20242_(true) is set here for the flight and cleared at the end of the air
                // phase and in the default branch.
                this.m_20242_(true);
                this.setAction(POUNCE, POUNCE_TICKS);
                this.m_5496_(SoundEvents.f_144167_, 1.0F, 1.4F);
            }
            // Removal happens only after the full WITHER_TICKS, once the sink animation has
            // played.
            case WITHER -> this.m_146870_();
            default -> {
                this.m_20242_(false);
                this.setAction(IDLE, 0);
                // A pause of 20 to 31 ticks after each completed move before the next one can be
                // chosen.
                this.restTicks = 20 + this.f_19796_.m_188503_(12);
            }
        }
    }

    private void faceTowards(Vec3 at) {
        // Converts the horizontal offset to yaw with atan2 in degrees minus 90. A target straight
        // along +z gives atan2 = 90 degrees, so yaw 0.
        float yaw = (float) (Mth.m_14136_(at.f_82481_ - this.m_20189_(), at.f_82479_ - this.m_20185_()) * (180.0F / Math.PI)) - 90.0F;
        this.m_146922_(yaw);
        // Body and head yaw are set to the same value so the model does not lag behind the new
        // facing.
        this.f_20883_ = yaw;
        this.f_20885_ = yaw;
    }

    private void stepAhead(double speed) {
        Vec3 facing = Vec3.m_82498_(0, this.m_146908_());
        this.m_20334_(facing.f_82479_ * speed, this.m_20184_().f_82480_, facing.f_82481_ * speed);
    }

    private boolean isFoe(LivingEntity e) {
        OldGinsengEntity master = this.servedBy();
        // With no master, only players that both m_7500_ and m_5833_ report false for count as
        // foes.
        return master != null ? master.isFoe(e) : e instanceof Player p && !p.m_7500_() && !p.m_5833_();
    }

    private void strikeAhead(double reach, double halfAngle, float strength, double knock) {
        Vec3 facing = Vec3.m_82498_(0, this.m_146908_());
        for (LivingEntity v : this.m_9236_().m_6443_(LivingEntity.class,
                this.m_20191_().m_82377_(reach, 1.0D, reach), this::isFoe)) {
            Vec3 d = v.m_20182_().m_82546_(this.m_20182_());
            Vec3 flat = new Vec3(d.f_82479_, 0, d.f_82481_);
            // Reach is measured horizontally to the victim's near edge, so wide targets can be hit
            // slightly beyond the box centre distance.
            if (flat.m_82553_() - v.m_20205_() * 0.5D > reach) continue;
            // Victims outside the cone are skipped. A victim at (1, 1) relative to a sprout facing
            // +z is 45 degrees off and inside a 60-degree headbutt. The angle test is skipped when
            // the squared horizontal distance is 0.3 or less, where the direction is unreliable.
            if (flat.m_82556_() > 0.3D && Math.toDegrees(Math.acos(Mth.m_14008_(
                    facing.m_82526_(flat.m_82541_()), -1.0D, 1.0D))) > halfAngle) continue;
            this.blow(v, strength, knock, 0.1);
        }
        Vec3 p = this.m_20182_().m_82549_(facing.m_82490_(1.0D)).m_82520_(0, 1, 0);
        ((ServerLevel) this.m_9236_()).m_8767_(ParticleTypes.f_123766_,
                p.f_82479_, p.f_82480_, p.f_82481_, 1, 0, 0, 0, 0);
    }

    private boolean blow(LivingEntity victim, float strength, double push, double lift) {
        // Damage scales the attack attribute. With the default 7 a headbutt deals 5.6 per hit, but
        // the constructor may replace the base from config.
        float dmg = (float) this.m_21133_(Attributes.f_22281_) * strength;
        if (victim.f_19802_ > 10 && victim.m_21225_() != null && victim.m_21225_().m_7639_() == this) {
            victim.f_19802_ = 0;   // 上一击来自自身时清除无敌时间，使连击生效
        }
        // If the hit is refused, no knockback or lift is applied and false tells the pounce that
        // nothing landed.
        if (!victim.m_6469_(this.m_269291_().m_269333_(this), dmg)) return false;
        Vec3 d = victim.m_20182_().m_82546_(this.m_20182_());
        Vec3 flat = new Vec3(d.f_82479_, 0, d.f_82481_);
        if (push > 0 && flat.m_82556_() > 1.0E-4D) {
            flat = flat.m_82541_();
            // The knockback call receives the negated horizontal offset. Offsets under 0.01 blocks
            // are skipped to avoid normalising a zero vector.
            victim.m_147240_(push, -flat.f_82479_, -flat.f_82481_);
        }
        if (lift > 0) {
            victim.m_20256_(victim.m_20184_().m_82520_(0, lift, 0));
            victim.f_19864_ = true;
        }
        return true;
    }

    private void dirt(ServerLevel level, double strength) {
        // Samples the block half a block below the feet for the debris texture.
        BlockState under = level.m_8055_(
                BlockPos.m_274561_(this.m_20185_(), this.m_20186_() - 0.5D, this.m_20189_()));
        // Falls back to a fixed block's default state when m_60795_ reports true for the sampled
        // state, so the particles always have a texture.
        if (under.m_60795_()) under = Blocks.f_50493_.m_49966_();
        BlockParticleOption bp = new BlockParticleOption(ParticleTypes.f_123794_, under);
        // Particle counts and spread scale with strength. At 1.0 that means 20 sampled-block
        // particles plus 10 of a second fixed block, and at 0.5 it means 10 plus 5.
        level.m_8767_(bp, this.m_20185_(), this.m_20186_() + 0.3D, this.m_20189_(),
                (int) (20 * strength), strength * 0.5D, 0.3D, strength * 0.5D, 0.15D);
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_152549_.m_49966_()),
                this.m_20185_(), this.m_20186_() + 0.3D, this.m_20189_(),
                (int) (10 * strength), strength * 0.5D, 0.3D, strength * 0.5D, 0.15D);
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        int a = this.getAction();
        // During RISE and WITHER, only sources tagged f_268738_ get through.
        if ((a == RISE || a == WITHER) && !source.m_269533_(DamageTypeTags.f_268738_)) return false;
        // Damage caused by any ChapterBossEntity or a boss-side entity is rejected, so allies
        // cannot harm the sprout.
        if (source.m_7639_() instanceof ChapterBossEntity || ChapterBossEntity.isBossSide(source.m_7639_())) return false;
        // Sources tagged f_268745_ hit 40% harder, so 10 becomes 14.
        if (source.m_269533_(DamageTypeTags.f_268745_)) amount *= 1.4F;
        return super.m_6469_(source, amount);
    }

    @Override
    public boolean m_142535_(float fallDistance, float multiplier, DamageSource source) {
        return false;
    }

    @Override
    public boolean m_142391_() {
        return false;
    }

    @Override
    public boolean m_6785_(double distanceToClosestPlayer) {
        // Returns false for every distance.
        return false;
    }

    @Override
    protected boolean m_6125_() {
        return false;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
    }

    @Override
    protected SoundEvent m_7515_() {
        return SoundEvents.f_12615_;
    }

    @Override
    public float m_6100_() {
        // Pitch falls in the range 1.5 to 1.7.
        return 1.5F + this.f_19796_.m_188501_() * 0.2F;
    }

    @Override
    protected float m_6121_() {
        return 0.6F;
    }

    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        return SoundEvents.f_12634_;
    }

    @Override
    protected SoundEvent m_5592_() {
        return SoundEvents.f_144206_;
    }

    @Override
    protected void m_7355_(BlockPos pos, BlockState state) {
        this.m_5496_(SoundEvents.f_144210_, 0.6F, 1.3F);
    }

    /** 与老人参及其它幼体互为同盟。 */
    @Override
    public boolean m_7307_(Entity other) {
        // Any other entity falls back to the inherited alliance check.
        return other instanceof OldGinsengEntity || other instanceof OldGinsengSproutEntity || super.m_7307_(other);
    }
}
