/*
 * A serpent-shaped flying boss: its action ids, tick timings, synced fields, head geometry and
 * server-side fight logic, plus a few client particles. Each tick the head entity moves, then the
 * body model is advanced and the sixteen segment parts are placed along it. Fighting runs through
 * four overrides: checkPhases (intro and the half-health roar), chooseMove (a weighted pick by
 * horizontal gap), whileActing (routes the current action and its stage tick `star` to a per-move
 * routine) and finishAction (chains the next stage or calls breather). The moves share one set of
 * scratch fields, such as pathFrom, lungeDir, holdFrom, circleCenter and baseYaw. Each move sets
 * them in its opening step before its later ticks read them.
 */
package com.elneren.wukong.boss.kangjinloong;

import com.elneren.wukong.entity.DivineLightEntity;
import com.elneren.wukong.entity.boss.ChapterBossEntity;
import com.elneren.wukong.spell.form.FormLogic;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.BodyRotationControl;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.entity.PartEntity;
import net.minecraftforge.event.entity.EntityMountEvent;

import org.joml.Vector3f;

/**
 * The entity itself is the head. Damage that lands on a segment part is routed through
 * hurtFromPart, so it can be told apart from a hit on the head. Every motion helper writes flyVel
 * and then velocity, and every heading change goes through setHeading. The moves therefore build
 * on the previous tick's velocity instead of replacing it, except where moveStraight or a lunge
 * sets it outright.
 */
public class KangJinLoongEntity extends ChapterBossEntity {

    public static final float WIDTH = 2.2F;
    public static final float HEIGHT = 2.0F;

    /** 头心相对脚底的高度 */
    public static final double HEAD_UP = 1.0;

    /**
     * Action ids start at 1. An action of 0 means idle: startMove refuses to start unless
     * getAction() is 0, and bodyWave lists 0 with the calm flying states.
     */
    public static final int INTRO = 1;
    public static final int SWOOP = 2;
    public static final int CLAW_COMBO = 3;
    public static final int TAIL_SHOCKWAVE = 4;
    public static final int SOMERSAULT = 5;
    public static final int TAIL_SLAM = 6;
    public static final int TAIL_SWEEP = 7;
    public static final int SWEEP_BREATH = 8;
    public static final int BODY_RAM = 9;
    public static final int WHIRL_CIRCLE = 10;
    public static final int WHIRL_STORM = 11;
    public static final int BITE = 12;
    public static final int GRAB_ROAR = 13;
    public static final int GRAB_RISE = 14;
    public static final int GRAB_LUNGE = 15;
    public static final int GRAB_HOLD = 16;
    public static final int GRAB_MISS = 17;
    public static final int BREATH_RISE = 18;
    public static final int ICE_BREATH = 19;
    public static final int LIGHTNING_CALL = 20;
    public static final int STORM_RISE = 21;
    public static final int STORM = 22;
    public static final int STORM_DESCEND = 23;
    public static final int PHASE_ROAR = 24;
    public static final int KNOCKDOWN = 25;
    public static final int DOWNED = 26;
    public static final int GET_UP = 27;
    /**
     * One past the highest id, GET_UP = 27.
     */
    public static final int ACTION_COUNT = 28;

    /** 可被选用的常规动作池 */
    public static final int[] MOVES = {
            CLAW_COMBO, TAIL_SHOCKWAVE, TAIL_SWEEP, BODY_RAM, WHIRL_CIRCLE, BITE,
            GRAB_ROAR, BREATH_RISE, LIGHTNING_CALL, STORM_RISE
    };

    /* 出招节拍 */
    public static final int INTRO_TICKS = 80;
    /**
     * The intro's curve runs for stage ticks 0..49. intro divides by the literal 50.0 to match
     * this value, so the two must change together. The roar lands 6 ticks after the flight ends.
     */
    public static final int INTRO_FLIGHT = 50;
    public static final int INTRO_ROAR = 56;
    public static final int SWOOP_TICKS = 26;
    public static final int CLAW_TICKS = 50;
    /**
     * Stage ticks inside the 50-tick CLAW_COMBO: the swipe lands at tick 13 and the ground slam at
     * tick 28.
     */
    public static final int CLAW_SLASH = 13;
    public static final int CLAW_SLAM = 28;
    public static final int SHOCKWAVE_TICKS = 34;
    /**
     * The shockwave's first pulse fires at tick 16. Pulses follow every second tick up to tick 28,
     * inside the 34-tick move.
     */
    public static final int SHOCKWAVE_AT = 16;
    public static final int SOMERSAULT_TICKS = 24;
    public static final int TAIL_SLAM_TICKS = 56;
    /**
     * The tail impact at tick 20 of a 56-tick TAIL_SLAM. The rest of the move is hover time.
     */
    public static final int TAIL_SLAM_HIT = 20;
    public static final int TAIL_SWEEP_TICKS = 30;
    /**
     * Inclusive tick range 10..22 in which the tail sweep can hit, which is 13 ticks of the
     * 30-tick TAIL_SWEEP.
     */
    public static final int SWEEP_FROM = 10, SWEEP_TO = 22;
    public static final int SWEEP_BREATH_TICKS = 32;
    public static final int BODY_RAM_TICKS = 40;
    /**
     * BODY_RAM winds up for 8 ticks and then follows its curve for 18 ticks (stage ticks 8..25).
     * It drifts for the last 14 ticks of the 40.
     */
    public static final int RAM_FROM = 8, RAM_PASS = 18;
    public static final int WHIRL_CIRCLE_TICKS = 40;
    public static final int WHIRL_STORM_TICKS = 46;
    /**
     * Tick at which the whirlwind appears and its damage window opens. The window stays open until
     * tick 30 of WHIRL_STORM.
     */
    public static final int WHIRL_AT = 8;
    public static final int BITE_TICKS = 26;
    public static final int BITE_AT = 12;
    public static final int GRAB_ROAR_TICKS = 24;
    public static final int GRAB_RISE_TICKS = 14;
    public static final int GRAB_LUNGE_TICKS = 16;
    public static final int GRAB_HOLD_TICKS = 40;
    /**
     * Throw tick inside the 40-tick hold. The last 8 ticks only turn the head.
     */
    public static final int GRAB_THROW = 32;
    public static final int GRAB_MISS_TICKS = 18;
    public static final int BREATH_RISE_TICKS = 16;
    public static final int ICE_BREATH_TICKS = 54;
    /**
     * Ticks 0..13 of ICE_BREATH gather the breath, and ticks 14..46 sweep the beam. That gives a
     * 32-tick span used as the divisor for the sweep fraction.
     */
    public static final int BREATH_FROM = 14, BREATH_TO = 46;
    public static final int LIGHTNING_TICKS = 50;
    public static final int STORM_RISE_TICKS = 24;
    public static final int STORM_TICKS = 90;
    public static final int STORM_DESCEND_TICKS = 24;
    public static final int PHASE_ROAR_TICKS = 50;
    public static final int KNOCKDOWN_TICKS = 20;
    public static final int DOWNED_TICKS = 80;
    public static final int GET_UP_TICKS = 24;

    /**
     * Height above circleCenter at which STORM_RISE and STORM circle.
     */
    public static final double STORM_HEIGHT = 13.0;   // 云上的巡行高度

    /**
     * Packed 0xRRGGBB colours handed to DivineLightEntity for bolts, bursts and arcs.
     */
    public static final int LIGHTNING = 0xE6F2FF;
    public static final int LIGHTNING_BLUE = 0x8EC8FF;
    public static final int FROST = 0xD8F4FF;

    /* ---------------------------------------------------------------------
     * 同步数据
     * ------------------------------------------------------------------- */
    private static final EntityDataAccessor<Vector3f> DATA_SPOT = SynchedEntityData.m_135353_(KangJinLoongEntity.class, EntityDataSerializers.f_268676_);
    /**
     * The yaw captured when TAIL_SWEEP starts. beginPending writes it and moveAngle() reads it.
     */
    private static final EntityDataAccessor<Float> DATA_ANGLE = SynchedEntityData.m_135353_(KangJinLoongEntity.class, EntityDataSerializers.f_135029_);
    /**
     * A ±1 side flag that is re-rolled when BODY_RAM, TAIL_SWEEP, WHIRL_CIRCLE and the ICE_BREATH
     * sweep begin. It is read only through sweepSide().
     */
    private static final EntityDataAccessor<Integer> DATA_SIDE = SynchedEntityData.m_135353_(KangJinLoongEntity.class, EntityDataSerializers.f_135028_);

    /**
     * The body model is ticked after super each tick. Its points array is read at indices 0..16
     * (17 points): segment i spans points[i] to points[i+1], and index 16 is treated as the tail
     * tip.
     */
    public final KangJinLoongBody body = new KangJinLoongBody();
    /**
     * Sixteen segment parts, one per body span. Their ids follow the entity's own id (see the id
     * override below).
     */
    private final KangJinLoongPart[] parts;

    /* ---------------------------------------------------------------------
     * 服务端战斗状态
     * ------------------------------------------------------------------- */
    private Vec3 flyVel = Vec3.f_82478_;
    /**
     * Set by startMove for moves that first SWOOP into place. It is consumed and reset to -1 by
     * beginPending.
     */
    private int pendingMove = -1;          // 俯冲到位后要接的招
    /**
     * The last move started. chooseMove drops it from the next pick, and lightningCall uses it to
     * recognise the opening call.
     */
    private int lastMove = -1;
    /**
     * Counts startMove calls since the last long rest. breather resets it once it reaches 3.
     */
    private int movesSinceBreather;
    /**
     * Set when the boss is spawned through the finalize hook. The next checkPhases call clears it
     * and runs beginIntro.
     */
    private boolean introPending;
    /**
     * Set when the intro finishes, so the first chooseMove always opens with LIGHTNING_CALL.
     */
    private boolean opening;
    /**
     * While true and moveCooldown is positive, approach hugs the target at low height instead of
     * orbiting.
     */
    private boolean lowBreather;
    /**
     * Damage taken on the head, not on segments. It drains 0.1 per tick in tickCooldowns and
     * triggers knockDown at the configured share of max health.
     */
    private float headDamage;
    private int knockdownCooldown;
    /**
     * Starting values delay the first grab by 160 ticks, the first breath by 60 and the first
     * whirl by 80. Storm and lightning start ready.
     */
    private int grabCooldown = 160;
    private int stormCooldown;
    private int breathCooldown = 60;
    private int lightningCooldown;
    private int whirlCooldown = 80;
    /**
     * Bites still to perform in the current chain. It is decremented in finishAction before each
     * repeat.
     */
    private int bitesLeft;
    /**
     * NaN marks "not yet set". The first approach call seeds it from the boss's bearing away from
     * the target, so the orbit starts where the boss already is.
     */
    private double orbitAngle = Double.NaN;
    private int orbitSide = 1;
    /**
     * Shared curve points. The intro uses all four as a cubic Bezier, and BODY_RAM reuses
     * pathFrom, pathCtrl and pathTo as a quadratic.
     */
    private Vec3 pathFrom = Vec3.f_82478_, pathCtrl = Vec3.f_82478_, pathCtrl2 = Vec3.f_82478_, pathTo = Vec3.f_82478_;
    /**
     * Circle centre and angle, used by WHIRL_CIRCLE/WHIRL_STORM and by STORM_RISE/STORM. The angle
     * follows the sin-for-x, cos-for-z convention.
     */
    private double circleAngle;
    private Vec3 circleCenter = Vec3.f_82478_;
    /**
     * Direction, per-tick speed and end point of a straight dash. They are shared by BITE and
     * GRAB_LUNGE. TAIL_SHOCKWAVE and SOMERSAULT reuse lungeDir (and TAIL_SHOCKWAVE also lungeEnd)
     * as a fixed direction and start point.
     */
    private Vec3 lungeDir = new Vec3(0, 0, 1);
    private double lungeSpeed;
    private Vec3 lungeEnd = Vec3.f_82478_;
    /**
     * Anchor point reused by several moves: the grab's rise target, the somersault pivot, the spot
     * where a victim was caught, and the base of the phase roar.
     */
    private Vec3 holdFrom = Vec3.f_82478_;
    /**
     * Reference yaw for the somersault, the grab shake and the centre of the ice-breath sweep.
     */
    private float baseYaw;
    /**
     * True only while releaseVictim is ejecting the passenger, so onMount lets that dismount
     * through.
     */
    private boolean releasing;
    /**
     * True only during hurtFromPart, so reactToBlow can skip segment hits.
     */
    private boolean blowOnBody;
    /**
     * Records that crash already ran during this KNOCKDOWN. It keeps the landing effects to one
     * per knockdown.
     */
    private boolean landedOnce;

    public KangJinLoongEntity(EntityType<? extends KangJinLoongEntity> type, Level level) {
        super(type, level, BossEvent.BossBarColor.WHITE);
        this.f_21364_ = 300;
        this.m_20242_(true);
        // The look control's only override is empty. Yaw and pitch are then set only by
        // setHeading, directly or through aimHead.
        this.f_21365_ = new LookControl(this) {
            @Override
            public void m_8128_() {
            }
        };

        // Part size is twice the body radius plus 0.1, floored at 0.7. Names run neck1-neck2 for i
        // 0-1, body1-body10 for i 2-11 and tail1-tail4 for i 12-15; for example i=5 gives "body4"
        // and i=13 gives "tail2".
        this.parts = new KangJinLoongPart[16];
        for (int i = 0; i < parts.length; i++) {
            float d = Math.max(0.7F, KangJinLoongBody.RADIUS[i] * 2.0F + 0.1F);
            String name = i < 2 ? "neck" + (i + 1) : i < 12 ? "body" + (i - 1) : "tail" + (i - 11);
            parts[i] = new KangJinLoongPart(this, i, name, d, d);
        }
        // Advances the shared counter f_19843_ by 17 and uses the old value plus one as this
        // entity's id. The m_20234_ override then numbers the parts. For example, if the counter
        // held 100, the entity gets 101, the parts get 102..117, and the counter is left at 117.
        this.m_20234_(f_19843_.getAndAdd(parts.length + 1) + 1);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Nine attribute defaults on top of the monster base. f_22281_ is the one this class reads
        // as the base for every hit's damage, scaled per move.
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 560.0)
                .m_22268_(Attributes.f_22281_, 19.0)
                .m_22268_(Attributes.f_22284_, 8.0)
                .m_22268_(Attributes.f_22285_, 2.0)
                .m_22268_(Attributes.f_22278_, 1.0)
                .m_22268_(Attributes.f_22277_, 64.0)
                .m_22268_(Attributes.f_22279_, 0.3)
                .m_22268_(Attributes.f_22280_, 0.6)
                .m_22268_(Attributes.f_22282_, 1.0);
    }

    protected BodyRotationControl m_7560_() {
        // The body rotation control's only override is empty. setHeading writes f_20883_ itself,
        // so body and head yaw always agree.
        return new BodyRotationControl(this) {
            @Override
            public void m_8121_() {
            }
        };
    }

    @Override
    protected void m_8099_() {
        super.m_8099_();
        // Removes any goal of these two types that super registered. Drifting and floating would
        // otherwise fight the flight code.
        this.f_21345_.m_262460_(g -> g instanceof WaterAvoidingRandomStrollGoal
                || g instanceof FloatGoal);
    }

    @Override
    protected double configuredHealth() {
        return KangJinLoongConfig.health();
    }

    @Override
    protected double configuredDamage() {
        return KangJinLoongConfig.damage();
    }

    @Override
    protected boolean isUntouchableAction(int action) {
        // The intro and the phase roar are reported as untouchable. canBeKnockedDown also excludes
        // both.
        return action == INTRO || action == PHASE_ROAR;
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_SPOT, new Vector3f());
        this.f_19804_.m_135372_(DATA_ANGLE, 0f);
        this.f_19804_.m_135372_(DATA_SIDE, 1);
    }

    public Vec3 spot() {
        return new Vec3(this.f_19804_.m_135370_(DATA_SPOT));
    }

    public float moveAngle() {
        return this.f_19804_.m_135370_(DATA_ANGLE);
    }

    public int sweepSide() {
        // Any stored value of 0 or more reads as +1, so only negative values give -1.
        return this.f_19804_.m_135370_(DATA_SIDE) >= 0 ? 1 : -1;
    }

    private void setSpot(Vec3 spot) {
        // Stored as a float vector in synced data, so spot() returns a value rounded to float
        // precision.
        this.f_19804_.m_135381_(DATA_SPOT, spot.m_252839_());
    }

    public void setMoveSpot(Vec3 spot) {
        setSpot(spot);
    }

    public boolean phase2() {
        // Phase two is bit value 1 of phasesDone, the same value passed as the second argument to
        // crossed in checkPhases.
        return (phasesDone & 1) != 0;
    }

    @Override
    @Nullable
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty,
                                  MobSpawnType reason, @Nullable SpawnGroupData data,
                                  @Nullable CompoundTag tag) {
        // Flags the intro. The actual flight path needs a target, so it is built later in
        // checkPhases.
        this.introPending = true;
        return super.m_6518_(level, difficulty, reason, data, tag);
    }

    /* ---------------------------------------------------------------------
     * 头部位姿
     * ------------------------------------------------------------------- */
    public Vec3 headCenter() {
        // The entity position is treated as the bottom of the head, and the head centre sits
        // HEAD_UP (1.0) above it. faceTowards and somersault add or subtract this same offset.
        return m_20182_().m_82520_(0, HEAD_UP, 0);
    }

    public Vec3 headDirection() {
        // Direction from pitch m_146909_() and yaw m_6080_(), the same pair that aimHead reads and
        // setHeading writes.
        return Vec3.m_82498_(m_146909_(), m_6080_());
    }

    public Vec3 headUp() {
        // The same yaw with the pitch lowered by 90°, which gives the head's up vector. mouthPoint
        // and hornTip offset along it.
        return Vec3.m_82498_(m_146909_() - 90, m_6080_());
    }

    /** 口（命中/吐息起点） */
    public Vec3 mouthPoint() {
        // The mouth is 2.2 ahead of the head centre and 0.3 below it along the head's own axes. It
        // is the origin for bites, breath and passenger placement.
        return headCenter().m_82549_(headDirection().m_82490_(2.2)).m_82549_(headUp().m_82490_(-0.3));
    }

    public Vec3 hornTip() {
        return headCenter().m_82549_(headUp().m_82490_(3.0)).m_82549_(headDirection().m_82490_(-0.2));
    }

    /** 头朝向的水平分量 */
    public Vec3 headFlat() {
        Vec3 d = headDirection();
        Vec3 f = new Vec3(d.f_82479_, 0, d.f_82481_);
        // When the head points almost straight up or down, the horizontal part has squared length
        // under 1.0E-4. It cannot be normalised then, so facing() is used instead.
        return f.m_82556_() < 1.0E-4 ? facing() : f.m_82541_();
    }

    public Vec3 headLeft() {
        Vec3 f = headFlat();
        // Rotates the flat direction a quarter turn about the vertical. For example, (0,0,1) gives
        // (1,0,0). clawGround picks its side with the sign on this vector.
        return new Vec3(f.f_82481_, 0, -f.f_82479_);
    }

    public boolean isMultipartEntity() {
        return true;
    }

    public PartEntity<?>[] getParts() {
        // Returns the live array, not a copy.
        return parts;
    }

    public KangJinLoongPart[] parts() {
        return parts;
    }

    @Override
    public void m_20234_(int id) {
        super.m_20234_(id);
        // The field is still null while the superclass constructor runs. The check lets an id
        // assignment at that point pass without touching parts, and the constructor's own call
        // then numbers them.
        if (parts != null) {
            for (int i = 0; i < parts.length; i++) {
                parts[i].m_20234_(id + i + 1);
            }
        }
    }

    @Override
    public void m_8119_() {
        // Gravity is recomputed on the server every tick, before super moves the entity. fallsNow
        // therefore decides whether this tick's movement falls or hovers.
        if (!m_9236_().f_46443_) {
            // 倒地和死亡时受重力下落，其余时候悬浮
            m_20242_(!fallsNow());
        }
        super.m_8119_();
        // The body is advanced after the head has moved, and the parts are then snapped to the
        // midpoints of its spans. The parts never lead the head.
        body.tick(this);
        for (int i = 0; i < parts.length; i++) {
            parts[i].placeAt(body.middle(i));
        }
        if (m_9236_().f_46443_) {
            clientEffects();
        }
    }

    public boolean fallsNow() {
        int a = getAction();
        // && binds tighter than ||, so GET_UP counts as falling only for its first 6 ticks. The
        // GET_UP branch of whileActing starts climbing at that same tick 6.
        return a == KNOCKDOWN || a == DOWNED || a == GET_UP && moveAge() < 6.0F
                || f_20919_ > 0 || m_21224_();
    }

    public boolean bodyFalls() {
        return fallsNow();
    }

    /** 身躯摆动的幅度 */
    public float bodyWave() {
        // Body swing amplitude per action: full in idle and climbing states, 0.7 in roars and
        // other heavy moments, none while the tail moves or the boss is downed, and 0.35 for every
        // other move.
        return switch (getAction()) {
            case 0, INTRO, GRAB_RISE, BREATH_RISE, STORM_RISE, STORM -> 1.0F;
            case SWOOP, GRAB_ROAR, ICE_BREATH, LIGHTNING_CALL, STORM_DESCEND, PHASE_ROAR -> 0.7F;
            case TAIL_SLAM, TAIL_SWEEP -> 0.0F;
            case KNOCKDOWN, DOWNED, GET_UP -> 0.0F;
            default -> 0.35F;
        };
    }

    public float moveAge() {
        // The client uses actionAge(0.0F) and the server uses the integer stageTime. Shared timing
        // code can call this on either side.
        return m_9236_().f_46443_ ? actionAge(0.0F) : stageTime;
    }

    /** 平滑淡入淡出：in0→in1 升到 1，out0→out1 降回 0 */
    public static float window(float t, float in0, float in1, float out0, float out1) {
        // For example, window(15, 10, 20, 30, 40) returns smooth(0.5) = 0.5, window(25, …) returns
        // 1, and window(35, …) returns 1 - smooth(0.5) = 0.5. When in0 is 0, t = 0 is not cut off
        // early and ramps from smooth(0) = 0. The 0.001 floors stop a zero-length ramp from
        // dividing by zero.
        if (t <= in0 && in0 > 0.0F || t >= out1) {
            return 0.0F;
        }
        if (t < in1) {
            return smooth((t - in0) / Math.max(0.001F, in1 - in0));
        }
        if (t <= out0) {
            return 1.0F;
        }
        return 1.0F - smooth((t - out0) / Math.max(0.001F, out1 - out0));
    }

    public static float smooth(float x) {
        x = Mth.m_14036_(x, 0.0F, 1.0F);
        // Smoothstep 3x² − 2x³ on input clamped to 0..1. For example, x = 0.25 gives 0.15625.
        return x * x * (3.0F - 2.0F * x);
    }

    public AABB m_6921_() {
        // The box is grown by 4 around the head and then by 2.5 around every body point. Until
        // body.ready(), only the head box counts.
        AABB box = m_20191_().m_82377_(4.0, 4.0, 4.0);
        if (body.ready()) {
            for (Vec3 p : body.points) {
                box = box.m_82367_(new AABB(p, p).m_82400_(2.5));
            }
        }
        return box;
    }

    public boolean m_6783_(double distance) {
        // The argument is compared with 160 × 160 = 25600, so it is treated as a squared distance.
        return distance < 160.0 * 160.0;
    }

    public boolean hurtFromPart(KangJinLoongPart part, DamageSource source, float amount) {
        // The flag wraps the damage call in try/finally, so it is cleared even if m_6469_ throws.
        // reactToBlow reads it during that call to keep segment hits out of headDamage.
        this.blowOnBody = true;
        try {
            return m_6469_(source, amount);
        } finally {
            this.blowOnBody = false;
        }
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    public boolean m_6063_() {
        return false;
    }

    /* ---------------------------------------------------------------------
     * 身法
     * ------------------------------------------------------------------- */
    protected void flyTo(Vec3 target, double speed, double steer) {
        // The desired speed is min(speed, 0.35 × distance), so the boss slows near the target. For
        // example, at 10 blocks with speed 0.85 it wants 0.85, and at 2 blocks it wants 0.7.
        // flyVel then moves only `steer` of the way toward that goal each tick, with steer clamped
        // to 0..1. Low steer gives wide, lagging turns.
        Vec3 to = target.m_82546_(m_20182_());
        double dist = to.m_82553_();
        double want = Math.min(speed, dist * 0.35);
        Vec3 goal = dist < 1.0E-4 ? Vec3.f_82478_ : to.m_82490_(want / dist);
        flyVel = flyVel.m_165921_(goal, Mth.m_14008_(steer, 0.0, 1.0));
        m_20256_(flyVel);
        this.f_19812_ = true;
        m_21573_().m_26573_();
    }

    protected void moveStraight(Vec3 target) {
        // The velocity is the whole offset, so when nothing blocks the entity reaches the point in
        // one tick. Scripted curves (intro, ram, somersault, lunge) rely on this to follow their
        // path exactly.
        flyVel = target.m_82546_(m_20182_());
        m_20256_(flyVel);
        this.f_19812_ = true;
        m_21573_().m_26573_();
    }

    protected void hoverHere() {
        // Each call keeps 75% of the velocity. For example, 1.0 becomes 0.75, then 0.5625, so the
        // boss glides to a stop over a few ticks.
        flyVel = flyVel.m_82490_(0.75);
        m_20256_(flyVel);
        this.f_19812_ = true;
        m_21573_().m_26573_();
    }

    /**
     * Writes the yaw to m_146922_, f_20883_ and f_20885_ so all three agree. Pitch is clamped to
     * −75..80.
     */
    protected void setHeading(float yaw, float pitch) {
        m_146922_(yaw);
        f_20883_ = yaw;
        f_20885_ = yaw;
        m_146926_(Mth.m_14036_(pitch, -75.0F, 80.0F));
    }

    /** 头部逐步转向目标点，每次最多转 turn 度 */
    protected void aimHead(Vec3 to, float turn) {
        // Computes the yaw and pitch that point at `to`, then moves each by at most `turn`
        // degrees, with the yaw difference wrapped. For example, with the current yaw at 170, a
        // wanted yaw of −170 and turn 8, the wrapped difference is 20 and the new yaw is 178. It
        // does nothing when the point is the head centre. A point straight above or below keeps
        // the current yaw, and the horizontal distance is floored at 1.0E-3 for the pitch.
        Vec3 d = to.m_82546_(headCenter());
        double flat = Math.sqrt(d.f_82479_ * d.f_82479_ + d.f_82481_ * d.f_82481_);
        if (flat < 1.0E-3 && Math.abs(d.f_82480_) < 1.0E-3) {
            return;
        }
        float yaw = flat < 1.0E-3 ? m_6080_() : (float) (Mth.m_14136_(d.f_82481_, d.f_82479_) * 57.2957763671875) - 90.0F;
        float pitch = (float) (-Mth.m_14136_(d.f_82480_, Math.max(1.0E-3, flat)) * 57.2957763671875);
        setHeading(m_6080_() + Mth.m_14036_(Mth.m_14177_(yaw - m_6080_()), -turn, turn),
                m_146909_() + Mth.m_14036_(pitch - m_146909_(), -turn, turn));
    }

    protected void headAlong(Vec3 dir, float turn) {
        if (dir.m_82556_() < 1.0E-6) {
            return;
        }
        // Aims at a point 10 blocks along dir, so only the direction matters. A zero vector leaves
        // the heading unchanged.
        aimHead(headCenter().m_82549_(dir.m_82541_().m_82490_(10.0)), turn);
    }

    @Override
    protected void faceTowards(Vec3 to) {
        // Targets are usually given at foot level, so the point is lifted by HEAD_UP to line it up
        // with the head centre.
        aimHead(to.m_82520_(0, HEAD_UP, 0), 30.0F);
    }

    private static Vec3 eyes(LivingEntity target) {
        // The aim point on a target is 60% of its height above its feet.
        return target.m_20182_().m_82520_(0, target.m_20206_() * 0.6, 0);
    }

    public Vec3 groundUnder(Vec3 p) {
        // Both ground lookups start 2 blocks above the point and pass 32 to groundY. groundUnder
        // passes y − 1 as the last argument and groundAt passes y.
        double y = KangJinLoongBody.groundY(this.m_9236_(), p.f_82479_, p.f_82481_, p.f_82480_ + 2.0, 32, p.f_82480_ - 1.0);
        return new Vec3(p.f_82479_, y, p.f_82481_);
    }

    private double groundAt(Vec3 p) {
        return KangJinLoongBody.groundY(this.m_9236_(), p.f_82479_, p.f_82481_, p.f_82480_ + 2.0, 32, p.f_82480_);
    }

    private Vec3 awayFrom(LivingEntity target) {
        // Horizontal unit vector from the target toward the boss. If the two stand at the same
        // spot, it falls back to the reverse of the head's facing.
        Vec3 away = new Vec3(m_20185_() - target.m_20185_(), 0, m_20189_() - target.m_20189_());
        return away.m_82556_() < 1.0E-3 ? headFlat().m_82490_(-1) : away.m_82541_();
    }

    private static Vec3 flat(Vec3 v) {
        // Horizontal unit vector. A vertical or zero input gives +Z instead of dividing by zero.
        Vec3 f = new Vec3(v.f_82479_, 0, v.f_82481_);
        return f.m_82556_() < 1.0E-6 ? new Vec3(0, 0, 1) : f.m_82541_();
    }

    private static Vec3 bezier(Vec3 a, Vec3 b, Vec3 c, Vec3 d, double t) {
        // Cubic Bezier in Bernstein form. At t = 0.5 the four points weigh 1/8, 3/8, 3/8 and 1/8.
        double u = 1.0 - t;
        return a.m_82490_(u * u * u).m_82549_(b.m_82490_(3.0 * u * u * t))
                .m_82549_(c.m_82490_(3.0 * u * t * t)).m_82549_(d.m_82490_(t * t * t));
    }

    private static Vec3 quad(Vec3 a, Vec3 b, Vec3 c, double t) {
        // Quadratic Bezier. At t = 0.5 the weights are 1/4, 1/2 and 1/4.
        double u = 1.0 - t;
        return a.m_82490_(u * u).m_82549_(b.m_82490_(2.0 * u * t)).m_82549_(c.m_82490_(t * t));
    }

    /* ---------------------------------------------------------------------
     * 绕目标盘旋
     * ------------------------------------------------------------------- */
    @Override
    protected void approach(LivingEntity target, double distance) {
        Vec3 foe = target.m_20182_();
        if (Double.isNaN(orbitAngle)) {
            Vec3 away = awayFrom(target);
            orbitAngle = Math.atan2(away.f_82479_, away.f_82481_);
            orbitSide = f_19796_.m_188499_() ? 1 : -1;
        }
        // The floor is the higher of the target's feet and the ground under it. Orbit heights stay
        // above a target standing on a ledge.
        double floor = Math.max(foe.f_82480_, groundAt(foe.m_82520_(0, 1, 0)));
        Vec3 step;
        double speed;

        // The low breather holds the boss 3.5–6 blocks from the target horizontally and 0.2 above
        // the floor, at a steady 0.30 speed, until the rest cooldown runs out.
        if (lowBreather && moveCooldown > 0) {
            // 低空喘息：贴近目标周旋
            Vec3 away = awayFrom(target);
            double d = Mth.m_14008_(Math.sqrt(m_20275_(foe.f_82479_, m_20186_(), foe.f_82481_)), 3.5, 6.0);
            step = new Vec3(foe.f_82479_ + away.f_82479_ * d, floor + 0.2, foe.f_82481_ + away.f_82481_ * d);
            speed = 0.30;
            aimHead(eyes(target), 8.0F);
        } else {
            // Cleared here so that, once moveCooldown reaches zero, the orbit takes over until the
            // next breather sets the flag again.
            lowBreather = false;

            // About a 1-in-160 chance per tick to reverse the orbit direction.
            if (f_19796_.m_188503_(160) == 0) {
                orbitSide = -orbitSide;
            }
            // 0.012 rad per tick makes a full lap in about 524 ticks. The radius swings between
            // 6.8 and 9.2 and the height between floor+2.7 and floor+4.5, on separate slow sine
            // waves.
            orbitAngle += orbitSide * 0.012;
            double r = 8.0 + 1.2 * Math.sin(this.f_19797_ * 0.031);
            step = new Vec3(foe.f_82479_ + Math.sin(orbitAngle) * r, floor + 3.6 + 0.9 * Math.sin(this.f_19797_ * 0.047), foe.f_82481_ + Math.cos(orbitAngle) * r);
            // Beyond 20 blocks the boss flies at 0.75 to close in. Nearer, it circles at 0.34.
            speed = distance > 20.0 ? 0.75 : 0.34;
            aimHead(eyes(target), 7.0F);
        }
        flyTo(step, speed, 0.12);
    }

    /** 无目标时离地悬停 */
    @Override
    protected void m_8024_() {
        super.m_8024_();
        // With no target, no action and no fall, the boss climbs slowly while it is less than 2.5
        // blocks above the ground, and glides to a stop once it is higher.
        if (m_5448_() == null && getAction() == 0 && !fallsNow()) {
            double floor = groundAt(m_20182_());
            if (m_20186_() - floor < 2.5) {
                flyTo(m_20182_().m_82520_(0, 0.5, 0), 0.1, 0.1);
            } else {
                hoverHere();
            }
        }
    }

    /* ---------------------------------------------------------------------
     * 头部受创倒地
     * ------------------------------------------------------------------- */
    @Override
    protected void reactToBlow(DamageSource source, float amount) {
        // Segment hits are skipped, so only blows on the head build up a knockdown.
        if (blowOnBody) {
            return; // 打在身躯上不算敲头
        }
        headDamage += amount;
        // The threshold is max health times the configured fraction. For example, with 560 max
        // health and a fraction of 0.1 it is 56. The 0.1-per-tick drain means damage must land
        // within a short time.
        if (headDamage >= m_21233_() * KangJinLoongConfig.headKnockdown() && canBeKnockedDown()) {
            knockDown();
        }
    }

    private boolean canBeKnockedDown() {
        if (knockdownCooldown > 0) {
            return false;
        }
        int a = getAction();
        // No knockdown during the intro, the phase roar, an ongoing knockdown, downed or get-up
        // states, a grab hold, or any storm stage.
        return a != INTRO && a != PHASE_ROAR && a != KNOCKDOWN && a != DOWNED
                && a != GET_UP && a != GRAB_HOLD && a != STORM_RISE && a != STORM
                && a != STORM_DESCEND;
    }

    public void knockDown() {
        // headDamage is reset and a 360-tick cooldown starts. A held victim is dropped without the
        // throw damage. Velocity is zeroed and gravity is turned on at once rather than waiting
        // for the next tick.
        this.headDamage = 0.0F;
        this.knockdownCooldown = 360;
        releaseVictim(false);
        this.flyVel = Vec3.f_82478_;
        this.m_20242_(false);
        start(KNOCKDOWN, KNOCKDOWN_TICKS);
        tellNearby("message.wukong.kang_jin_loong.knocked_down", ChatFormatting.AQUA);
        m_5496_(SoundEvents.f_11895_, 3.0F, 1.2F);
    }

    /* ---------------------------------------------------------------------
     * 节律与选招
     * ------------------------------------------------------------------- */
    @Override
    protected void tickCooldowns() {
        // headDamage drains by 0.1 and every cooldown by 1 per tick, each floored at 0.
        this.headDamage = Math.max(0.0F, headDamage - 0.1F);
        this.knockdownCooldown = Math.max(0, knockdownCooldown - 1);
        this.grabCooldown = Math.max(0, grabCooldown - 1);
        this.stormCooldown = Math.max(0, stormCooldown - 1);
        this.breathCooldown = Math.max(0, breathCooldown - 1);
        this.lightningCooldown = Math.max(0, lightningCooldown - 1);
        this.whirlCooldown = Math.max(0, whirlCooldown - 1);
    }

    @Override
    protected boolean checkPhases(ServerLevel level, LivingEntity target) {
        // The intro takes priority over the phase check and runs once. It needs a target, so it
        // fires on the first call after spawning.
        if (introPending) {
            introPending = false;
            beginIntro(target);
            return true;
        }
        // Passing the 0.5 threshold for bit value 1 triggers the phase roar, whose finish starts
        // the first storm.
        if (crossed(0.5F, 1)) {
            phaseRoar();
            return true;
        }
        return false;
    }

    @Override
    protected boolean chooseMove(ServerLevel level, LivingEntity target, double distance) {
        // The flag is cleared before startMove runs, so if that call is refused (another action
        // already running) the opening call is not retried.
        if (opening) {
            opening = false;
            return startMove(LIGHTNING_CALL);
        }
        // The gap is horizontal and measured from the head centre, not the `distance` argument. It
        // chooses the range band below.
        Vec3 c = headCenter();
        double gap = Math.sqrt((target.m_20185_() - c.f_82479_) * (target.m_20185_() - c.f_82479_)
                + (target.m_20189_() - c.f_82481_) * (target.m_20189_() - c.f_82481_));
        // In phase two, ranged options gain one extra weight point.
        int ranged = phase2() ? 1 : 0;
        List<int[]> moves = new ArrayList<>();
        // Three bands: under 6.5 blocks favours melee, 6.5 to 13 is mixed, and beyond 13 favours
        // grabs and ranged attacks. A move on cooldown is added with weight 0.
        if (gap < 6.5) {
            add(moves, CLAW_COMBO, 3);
            add(moves, TAIL_SHOCKWAVE, 3);
            add(moves, BITE, 2);
            add(moves, TAIL_SWEEP, 2);
            add(moves, WHIRL_CIRCLE, whirlCooldown == 0 ? 2 : 0);
            add(moves, BODY_RAM, 1);
        } else if (gap < 13.0) {
            add(moves, BITE, 3);
            add(moves, BODY_RAM, 2);
            add(moves, BREATH_RISE, breathCooldown == 0 ? 2 + ranged : 0);
            add(moves, LIGHTNING_CALL, lightningCooldown == 0 ? 2 + ranged : 0);
            add(moves, WHIRL_CIRCLE, whirlCooldown == 0 ? 1 : 0);
            add(moves, GRAB_ROAR, grabCooldown == 0 ? 1 + ranged : 0);
            add(moves, CLAW_COMBO, 1);
            add(moves, TAIL_SHOCKWAVE, 1);
        } else {
            add(moves, GRAB_ROAR, grabCooldown == 0 ? 3 : 0);
            add(moves, LIGHTNING_CALL, lightningCooldown == 0 ? 2 + ranged : 0);
            add(moves, BREATH_RISE, breathCooldown == 0 ? 2 + ranged : 0);
            add(moves, BODY_RAM, 2);
        }
        if (phase2() && stormCooldown == 0) {
            add(moves, STORM_RISE, 2);
        }
        // Drops the last move and every zero-weight entry, so chooseMove never picks the same move
        // twice in a row.
        moves.removeIf(m -> m[0] == lastMove || m[1] <= 0);
        int total = 0;
        for (int[] m : moves) {
            total += m[1];
        }
        if (total == 0) {
            return false;
        }
        // Weighted pick. For example, in the close band with the whirl ready, the weights are
        // 3,3,2,2,2,1 (total 13). A roll of 7 goes 7−3=4, then 4−3=1, then 1−2=−1, which lands on
        // BITE.
        int roll = f_19796_.m_188503_(total);
        for (int[] m : moves) {
            roll -= m[1];
            if (roll < 0) {
                return startMove(m[0]);
            }
        }
        return false;
    }

    private static void add(List<int[]> moves, int move, int weight) {
        moves.add(new int[]{move, weight});
    }

    public boolean startMove(int move) {
        // Refused on the client or while any action is running. Only an idle boss on the server
        // starts a move.
        if (getAction() != 0 || !(m_9236_() instanceof ServerLevel)) {
            return false;
        }
        // The last-move record, the move counter and the lowBreather reset happen before the
        // switch, including for ids the switch does not handle.
        this.lastMove = move;
        this.movesSinceBreather++;
        this.lowBreather = false;
        switch (move) {
            // These moves first SWOOP into position. The actual move starts in beginPending,
            // either early when the swoop arrives or when the SWOOP ticks run out.
            case CLAW_COMBO, TAIL_SHOCKWAVE, SOMERSAULT, TAIL_SWEEP, WHIRL_CIRCLE, BITE -> {
                this.pendingMove = move;
                if (move == BITE) {
                    // A 30% chance of a three-bite chain, otherwise two bites.
                    this.bitesLeft = f_19796_.m_188501_() < 0.3F ? 3 : 2;
                }
                if (move == WHIRL_CIRCLE) {
                    // The whirl cooldown starts when the move is picked, not when it lands.
                    this.whirlCooldown = 240;
                }
                start(SWOOP, SWOOP_TICKS);
            }
            case BODY_RAM -> {
                this.f_19804_.m_135381_(DATA_SIDE, f_19796_.m_188499_() ? 1 : -1);
                start(BODY_RAM, BODY_RAM_TICKS);
            }
            case GRAB_ROAR -> {
                this.grabCooldown = 320;
                start(GRAB_ROAR, GRAB_ROAR_TICKS);
            }
            case BREATH_RISE -> {
                this.breathCooldown = 220;
                start(BREATH_RISE, BREATH_RISE_TICKS);
            }
            case LIGHTNING_CALL -> {
                this.lightningCooldown = 160;
                start(LIGHTNING_CALL, LIGHTNING_TICKS);
            }
            case STORM_RISE -> {
                this.stormCooldown = 520;
                beginStorm();
            }
            default -> {
                return false;
            }
        }
        return true;
    }

    public void holdMoves(int ticks) {
        // Raises the move cooldown to at least `ticks` and never shortens it.
        this.moveCooldown = Math.max(this.moveCooldown, ticks);
    }

    private void breather(boolean low) {
        this.lowBreather = low;
        // Every third or later move since the last long rest earns a rest of 34–43 ticks. Other
        // moves get 14–23. `low` decides whether approach hugs the ground during the rest.
        if (this.movesSinceBreather >= 3) {
            this.movesSinceBreather = 0;
            rest(34 + f_19796_.m_188503_(10));
        } else {
            rest(14 + f_19796_.m_188503_(10));
        }
    }

    /* ---------------------------------------------------------------------
     * 招式执行
     * ------------------------------------------------------------------- */
    @Override
    protected void whileActing(ServerLevel level, int action, @Nullable LivingEntity target, int star) {
        // Per-tick dispatch of the current action with its stage tick `star`. Short stages are
        // written inline.
        switch (action) {
            case INTRO -> intro(level, target, star);
            case SWOOP -> swoop(level, target, star);
            case CLAW_COMBO -> clawCombo(level, target, star);
            case TAIL_SHOCKWAVE -> tailShockwave(level, target, star);
            case SOMERSAULT -> somersault(level, target, star);
            case TAIL_SLAM -> tailSlam(level, target, star);
            case TAIL_SWEEP -> tailSweep(level, target, star);
            case SWEEP_BREATH -> sweepBreath(level, target, star);
            case BODY_RAM -> bodyRam(level, target, star);
            case WHIRL_CIRCLE -> whirlCircle(level, target, star);
            case WHIRL_STORM -> whirlStorm(level, target, star);
            case BITE -> bite(level, target, star);
            case GRAB_ROAR -> grabRoar(level, target, star);
            case GRAB_RISE -> {
                // Climbs to holdFrom, which finishAction set 3 blocks behind and 5 above when the
                // roar ended.
                flyTo(holdFrom, 0.6, 0.35);
                if (target != null) aimHead(eyes(target), 10.0F);
                if (star % 4 == 0) m_5496_(SoundEvents.f_11893_, 2.5F, 1.1F);
            }
            case GRAB_LUNGE -> grabLunge(level, target, star);
            case GRAB_HOLD -> grabHold(level, target, star);
            case GRAB_MISS -> {
                // After a missed lunge, the velocity keeps 82% each tick with a 0.04 upward nudge.
                // The boss only starts re-aiming after tick 6.
                flyVel = flyVel.m_82490_(0.82).m_82520_(0, 0.04, 0);
                m_20256_(flyVel);
                this.f_19812_ = true;
                if (target != null && star > 6) {
                    aimHead(eyes(target), 8.0F);
                }
            }
            case BREATH_RISE -> {
                // 吐息前升到目标斜上方
                if (target != null) {
                    Vec3 away = awayFrom(target);
                    double floor = groundAt(target.m_20182_().m_82520_(0, 1, 0));
                    // Climbs to 8.5 blocks back from the target and 5.6 above the higher of its
                    // feet and the ground. ICE_BREATH keeps the same spot at lower speed.
                    flyTo(new Vec3(target.m_20185_() + away.f_82479_ * 8.5, Math.max(floor, target.m_20186_()) + 5.6, target.m_20189_() + away.f_82481_ * 8.5), 0.7, 0.3);
                    aimHead(eyes(target), 10.0F);
                } else {
                    hoverHere();
                }
            }
            case ICE_BREATH -> iceBreath(level, target, star);
            case LIGHTNING_CALL -> lightningCall(level, target, star);
            case STORM_RISE -> {
                // Circles 3.5 blocks around the storm centre at STORM_HEIGHT. The angle does not
                // advance until STORM.
                flyTo(circleCenter.m_82520_(Math.sin(circleAngle) * 3.5, STORM_HEIGHT, Math.cos(circleAngle) * 3.5), 0.9, 0.25);
                aimHead(circleCenter, 8.0F);
                if (star % 5 == 0) m_5496_(SoundEvents.f_11893_, 3.0F, 0.9F);
            }
            case STORM -> storm(level, target, star);
            case STORM_DESCEND -> {
                if (target != null) {
                    Vec3 away = awayFrom(target);
                    // Comes down to 8 blocks from the target and 4 above its feet.
                    flyTo(target.m_20182_().m_82520_(away.f_82479_ * 8.0, 4.0, away.f_82481_ * 8.0), 0.8, 0.2);
                    aimHead(eyes(target), 8.0F);
                } else {
                    hoverHere();
                }
            }
            case PHASE_ROAR -> phaseRoarTick(level, target, star);
            case KNOCKDOWN -> {
                this.flyVel = Vec3.f_82478_;
                // Horizontal velocity is zeroed while the vertical part is kept, so the boss drops
                // straight down. For the first 8 ticks the pitch tips 3° per tick, 24° in all.
                m_20256_(m_20184_().m_82542_(0, 1, 0));
                if (star < 8) {
                    m_146926_(m_146909_() + 3.0F); // 一头栽向地
                }
                // The first tick on the ground plays the crash once. landedOnce blocks repeats.
                if (m_20096_() && !landedOnce) {
                    landedOnce = true;
                    crash(level);
                }
            }
            case DOWNED -> {
                // Horizontal drift is zeroed while lying downed. A sound plays every 26 ticks.
                m_20256_(m_20184_().m_82542_(0, 1, 0));
                if (star % 26 == 0) {
                    m_5496_(SoundEvents.f_11890_, 1.2F, 0.8F);
                }
            }
            case GET_UP -> {
                if (star == 4) {
                    m_5496_(SoundEvents.f_11894_, 2.5F, 1.35F);
                }
                // From tick 6, when fallsNow stops applying gravity, the boss lifts to 3.2 above
                // the ground.
                if (star >= 6) {
                    double floor = groundAt(m_20182_());
                    flyTo(new Vec3(m_20185_(), floor + 3.2, m_20189_()), 0.35, 0.2);
                    if (target != null) {
                        aimHead(eyes(target), 8.0F);
                    }
                }
            }
            default -> {
            }
        }
    }

    @Override
    protected void finishAction(ServerLevel level, int action, @Nullable LivingEntity target) {
        // Decides what follows each action when its ticks run out.
        switch (action) {
            case INTRO -> {
                // After the intro, a 10-tick rest. The opening flag then makes the first chosen
                // move LIGHTNING_CALL.
                this.opening = true;
                rest(10);
            }
            // A swoop that timed out before reaching its spot still starts the pending move from
            // wherever the boss is.
            case SWOOP -> beginPending(level, target);
            case CLAW_COMBO -> breather(true);
            // The shockwave and the somersault both lead into the tail slam at the target's
            // current position.
            case TAIL_SHOCKWAVE, SOMERSAULT -> beginTailSlam(target);
            case TAIL_SLAM -> breather(true);
            case TAIL_SWEEP -> start(SWEEP_BREATH, SWEEP_BREATH_TICKS);
            case SWEEP_BREATH -> breather(true);
            case BODY_RAM -> breather(false);
            case WHIRL_CIRCLE -> {
                this.flyVel = this.flyVel.m_82490_(0.3);
                start(WHIRL_STORM, WHIRL_STORM_TICKS);
            }
            case WHIRL_STORM -> breather(false);
            case BITE -> {
                // Pre-decrement. For bitesLeft 3, the first finish leaves 2 and bites again, the
                // second leaves 1 and bites again, and the third leaves 0 and rests. Losing the
                // target also ends the chain.
                if (--this.bitesLeft > 0 && target != null) {
                    start(BITE, BITE_TICKS);
                } else {
                    breather(true);
                }
            }
            case GRAB_ROAR -> {
                Vec3 away = target != null ? awayFrom(target) : headFlat().m_82490_(-1);
                // The grab climbs first to 3 blocks behind (away from the target) and 5 up.
                this.holdFrom = m_20182_().m_82549_(away.m_82490_(3.0)).m_82520_(0, 5.0, 0);
                start(GRAB_RISE, GRAB_RISE_TICKS);
            }
            case GRAB_RISE -> beginLunge(target);
            // GRAB_LUNGE only runs out here if nothing was caught. A catch switches the action to
            // GRAB_HOLD before then.
            case GRAB_LUNGE -> start(GRAB_MISS, GRAB_MISS_TICKS);
            case GRAB_HOLD -> {
                releaseVictim(true);
                breather(false);
            }
            case GRAB_MISS -> breather(false);
            case BREATH_RISE -> start(ICE_BREATH, ICE_BREATH_TICKS);
            case ICE_BREATH -> breather(false);
            case LIGHTNING_CALL -> breather(false);
            case STORM_RISE -> start(STORM, STORM_TICKS);
            case STORM -> start(STORM_DESCEND, STORM_DESCEND_TICKS);
            case STORM_DESCEND -> breather(false);
            case PHASE_ROAR -> {
                this.stormCooldown = 520;
                beginStorm();
            }
            case KNOCKDOWN -> {
                // Still in the air more than 0.6 above the ground: KNOCKDOWN is restarted for 6
                // more ticks until the boss lands.
                if (!m_20096_() && m_20186_() - groundAt(m_20182_()) > 0.6) {
                    start(KNOCKDOWN, 6);
                    break;
                }
                // If the landing was never seen during the fall ticks, the crash effects play now
                // before lying DOWNED.
                if (!landedOnce) {
                    crash(level);
                }
                start(DOWNED, DOWNED_TICKS);
            }
            case DOWNED -> start(GET_UP, GET_UP_TICKS);
            case GET_UP -> {
                this.headDamage = 0.0F;
                breather(false);
            }
            default -> breather(false);
        }
        // Cleared on every finish that does not restart KNOCKDOWN. Extending the fall keeps the
        // flag, so the crash does not play twice.
        if (getAction() != KNOCKDOWN) {
            this.landedOnce = false;
        }
    }

    /* ---------------------------------------------------------------------
     * 登场
     * ------------------------------------------------------------------- */
    private void beginIntro(LivingEntity target) {
        // The path ends 3 blocks past the spawn point on the side away from the target, 2.8 above
        // the ground. It starts 26 further out, 8 to the side and 15 up, with two control points
        // bending it into a sweeping arc.
        Vec3 tail = m_20182_();
        Vec3 away = flat(tail.m_82546_(target.m_20182_()));
        Vec3 side = new Vec3(-away.f_82481_, 0, away.f_82479_);
        double floor = groundAt(tail.m_82520_(0, 1, 0));
        this.pathTo = new Vec3(tail.f_82479_, floor + 2.8, tail.f_82481_).m_82549_(away.m_82490_(3.0));
        this.pathFrom = pathTo.m_82549_(away.m_82490_(26.0)).m_82549_(side.m_82490_(8.0)).m_82520_(0, 15.0, 0);
        this.pathCtrl = pathFrom.m_82549_(side.m_82490_(-12.0)).m_82549_(away.m_82490_(-6.0)).m_82520_(0, -9.0, 0);
        this.pathCtrl2 = pathTo.m_82549_(away.m_82490_(9.0)).m_82549_(side.m_82490_(9.0)).m_82520_(0, 4.0, 0);
        // Moves the boss to the curve's start and points it at the first control point, nose 20°
        // down, so the first tick of flight does not snap.
        m_7678_(pathFrom.f_82479_, pathFrom.f_82480_, pathFrom.f_82481_, m_146908_(), 0.0F);
        Vec3 dir = pathCtrl.m_82546_(pathFrom);
        setHeading((float) (Mth.m_14136_(dir.f_82481_, dir.f_82479_) * 57.2957763671875) - 90.0F, 20.0F);
        start(INTRO, INTRO_TICKS);
    }

    private void intro(ServerLevel level, @Nullable LivingEntity target, int star) {
        if (star < INTRO_FLIGHT) {
            // Blends smoothstep and linear time half and half, so the flight eases in and out
            // without stalling. At star 24, x = 0.5 and t = 0.5. At star 49, t = 1 and the boss
            // reaches pathTo.
            double t = smooth((star + 1) / 50.0F) * 0.5 + (star + 1) / 50.0 * 0.5;
            Vec3 next = bezier(pathFrom, pathCtrl, pathCtrl2, pathTo, t);
            Vec3 move = next.m_82546_(m_20182_());
            moveStraight(next);
            // Until tick 42 the head follows the path direction. From then on it turns toward the
            // target ready for the roar.
            if (star < INTRO_ROAR - 14) {
                headAlong(move, 14.0F);
            } else if (target != null) {
                aimHead(eyes(target), 10.0F);
            }
            if (star % 6 == 0) {
                m_5496_(SoundEvents.f_12230_, 3.0F, 0.5F);
            }
            if (star % 2 == 0) {
                level.m_8767_(ParticleTypes.f_175821_, m_20185_(), m_20186_() + 1.0, m_20189_(), 6, 1.2, 0.8, 1.2, 0.02);
            }
        } else {
            hoverHere();
            if (target != null) {
                aimHead(eyes(target), 8.0F);
            }
        }

        if (star == 4) {
            m_5496_(SoundEvents.f_11894_, 4.0F, 1.5F);
        }
        if (star == INTRO_ROAR) {
            m_5496_(SoundEvents.f_11894_, 4.0F, 1.25F);
            m_5496_(SoundEvents.f_12090_, 1.2F, 1.5F);
            Vec3 horn = hornTip();
            DivineLightEntity.bolt(level, horn, horn.m_82520_(0, 14.0, 0), LIGHTNING, 0.4F, 10);
            DivineLightEntity.burst(level, headCenter(), new Vec3(0, 1, 0), 4.5, LIGHTNING_BLUE, 0.5F, 12);
        }
        // Sparks at the horn on ticks 57, 60, 63, 66 and 69 after the roar.
        if (star > INTRO_ROAR && star < INTRO_ROAR + 16 && star % 3 == 0) {
            crackle(level, hornTip(), 1.6, 2);
        }
    }

    /* ---------------------------------------------------------------------
     * 俯冲到位，再接待发的招
     * ------------------------------------------------------------------- */
    private Vec3 swoopSpot(int move, LivingEntity target) {
        // Each move's approach spot lies along the away-from-target line. For example, CLAW_COMBO
        // is 3.6 out and 1.9 up, TAIL_SHOCKWAVE and SOMERSAULT 7 out, TAIL_SWEEP 3 out near the
        // ground, and BITE 7 out. The default (the whirl) is 5.5 out.
        Vec3 foe = target.m_20182_();
        Vec3 away = awayFrom(target);
        double floor = Math.max(foe.f_82480_, groundAt(foe.m_82520_(0, 1, 0)));
        return switch (move) {
            case CLAW_COMBO -> new Vec3(foe.f_82479_ + away.f_82479_ * 3.6, floor + 1.9, foe.f_82481_ + away.f_82481_ * 3.6);
            case TAIL_SHOCKWAVE, SOMERSAULT -> new Vec3(foe.f_82479_ + away.f_82479_ * 7.0, floor + 1.6, foe.f_82481_ + away.f_82481_ * 7.0);
            case TAIL_SWEEP -> new Vec3(foe.f_82479_ + away.f_82479_ * 3.0, floor + 0.3, foe.f_82481_ + away.f_82481_ * 3.0);
            case BITE -> new Vec3(foe.f_82479_ + away.f_82479_ * 7.0, floor + 0.4, foe.f_82481_ + away.f_82481_ * 7.0);
            default -> new Vec3(foe.f_82479_ + away.f_82479_ * 5.5, floor + 0.6, foe.f_82481_ + away.f_82481_ * 5.5);
        };
    }

    private void swoop(ServerLevel level, @Nullable LivingEntity target, int star) {
        if (target == null) {
            hoverHere();
            return;
        }
        Vec3 spot = swoopSpot(pendingMove, target);
        flyTo(spot, 0.85, 0.3);
        aimHead(eyes(target), 12.0F);
        if (star == 0) {
            m_5496_(SoundEvents.f_12232_, 2.5F, 0.6F);
        }
        // Arriving within 0.9 blocks after tick 4 starts the pending move early. The tick guard
        // stops an instant start when the boss already sits on the spot.
        if (star > 4 && m_20182_().m_82554_(spot) < 0.9) {
            beginPending(level, target);
        }
    }

    private void beginPending(ServerLevel level, @Nullable LivingEntity target) {
        int move = pendingMove;
        // Cleared before the switch. A second call, such as the swoop arriving and the SWOOP
        // finish in one tick, then lands in the default breather.
        pendingMove = -1;
        if (target == null) {
            breather(false);
            return;
        }
        switch (move) {
            case CLAW_COMBO -> start(CLAW_COMBO, CLAW_TICKS);
            case TAIL_SHOCKWAVE -> {
                // 二阶段多半改为翻身
                if (phase2() && f_19796_.m_188501_() < 0.6F) {
                    beginSomersault();
                } else {
                    start(TAIL_SHOCKWAVE, SHOCKWAVE_TICKS);
                }
            }
            case SOMERSAULT -> beginSomersault();
            case TAIL_SWEEP -> {
                // Stores the current head yaw as the sweep's starting angle, along with a random
                // sweep side.
                this.f_19804_.m_135381_(DATA_ANGLE, m_6080_());
                this.f_19804_.m_135381_(DATA_SIDE, f_19796_.m_188499_() ? 1 : -1);
                start(TAIL_SWEEP, TAIL_SWEEP_TICKS);
            }
            case WHIRL_CIRCLE -> {
                this.circleCenter = target.m_20182_();
                Vec3 away = awayFrom(target);
                // The circle starts at the boss's current bearing from the target, so the first
                // circle point lies near the boss.
                this.circleAngle = Math.atan2(away.f_82479_, away.f_82481_);
                this.f_19804_.m_135381_(DATA_SIDE, f_19796_.m_188499_() ? 1 : -1);
                start(WHIRL_CIRCLE, WHIRL_CIRCLE_TICKS);
            }
            case BITE -> start(BITE, BITE_TICKS);
            default -> breather(false);
        }
    }

    /* --- 爪击连招 --- */

    /** 头前方一侧爪子落下的地面点 */
    private Vec3 clawGround(boolean right) {
        // Ground point 2.3 ahead of the head and 0.9 to either side. `right` uses the negative of
        // headLeft.
        Vec3 p = headCenter().m_82549_(headFlat().m_82490_(2.3)).m_82549_(headLeft().m_82490_(right ? -0.9 : 0.9));
        return groundUnder(p);
    }

    private void clawCombo(ServerLevel level, @Nullable LivingEntity target, int star) {
        // Repositions only before tick 12. The head tracks the target except during the swipe
        // (ticks 12–15) and from tick 26 into the slam, so both blows land where the head was
        // already facing.
        if (target != null && star < CLAW_SLASH - 1) {
            flyTo(swoopSpot(CLAW_COMBO, target), 0.25, 0.2);
        } else {
            hoverHere();
        }
        if (target != null && (star < CLAW_SLASH - 1 || star > CLAW_SLASH + 2 && star < CLAW_SLAM - 2)) {
            aimHead(eyes(target), 9.0F);
        }
        if (star == 2) {
            m_5496_(SoundEvents.f_12089_, 0.7F, 1.8F);
        }
        if (star < CLAW_SLASH && star % 2 == 0) {
            crackle(level, clawGround(false).m_82520_(0, 1.6, 0), 0.5, 3);
        }
        if (star == CLAW_SLASH) {
            strike(4.6, 70.0, 1.0F, 0.6, 0.15);
            Vec3 groundC = groundUnder(headCenter()).m_82520_(0, 0.9, 0);
            // The swipe arc is centred on the ground under the head and raised by 0.9. Its span
            // vector leans 3.4 sideways and 1 forward.
            Vec3 up = headLeft().m_82490_(3.4).m_82549_(headFlat().m_82490_(1.0));
            DivineLightEntity.arc(level, groundC, new Vec3(0, 1, 0), up, -2.4, 3.6, 0.8F, LIGHTNING_BLUE, 7);
            m_5496_(SoundEvents.f_12317_, 2.2F, 0.6F);
            m_5496_(SoundEvents.f_12089_, 0.8F, 1.5F);
        }
        if (star > CLAW_SLASH && star < CLAW_SLAM && star % 2 == 0) {
            crackle(level, clawGround(true).m_82520_(0, 2.2, 0), 0.6, 3);
        }
        if (star == CLAW_SLAM) {
            Vec3 at = clawGround(true);
            strikeAround(at, 2.8, 1.2F, 0.8, 0.3);
            // The slam's thunder forks 3 ways in phase two and 2 ways otherwise.
            thunderFlash(level, at, 2.8, phase2() ? 3 : 2);
            groundCrack(level, at, 1.4);
            level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11913_, SoundSource.HOSTILE, 0.8F, 0.9F);
            if (phase2()) {
                // Phase two adds three delayed strike marks at 2.5–4.5 blocks around the slam
                // point.
                for (int i = 0; i < 3; i++) {
                    double a = f_19796_.m_188500_() * Math.PI * 2.0;
                    double r = 2.5 + f_19796_.m_188500_() * 2.0;
                    KangJinLoongEffect.mark(this, groundUnder(at.m_82520_(Math.cos(a) * r, 1.0, Math.sin(a) * r)), 10, 1.8, 0.8F);
                }
            }
        }
    }

    /* --- 拍尾冲击波 --- */

    private void tailShockwave(ServerLevel level, @Nullable LivingEntity target, int star) {
        // Closes in only until tick 12, then holds still so the pulse line is set from a steady
        // pose.
        if (target != null && star < 12) {
            flyTo(swoopSpot(TAIL_SHOCKWAVE, target), 0.25, 0.2);
        } else {
            hoverHere();
        }
        if (target != null && star < SHOCKWAVE_AT) {
            aimHead(eyes(target), 9.0F);
        }
        if (star < SHOCKWAVE_AT && star % 2 == 0) {
            crackle(level, clawGround(true).m_82520_(0, 2.0, 0), 0.6, 4);
        }
        if (star == 3) {
            m_5496_(SoundEvents.f_215772_, 1.2F, 1.6F);
        }
        if (star == SHOCKWAVE_AT) {
            // The direction and start point are fixed at tick 16. Later pulses do not follow the
            // head as it turns.
            lungeDir = headFlat();
            lungeEnd = groundUnder(headCenter().m_82549_(headFlat().m_82490_(1.5)));
            m_5496_(SoundEvents.f_12090_, 0.6F, 1.7F);
            m_5496_(SoundEvents.f_12317_, 2.0F, 0.5F);
        }
        // Seven pulses on ticks 16, 18, …, 28. Pulse k lands 1.5 + 2k blocks beyond lungeEnd,
        // which itself sits 1.5 ahead of the head, so pulse 0 lands 3 blocks from the head and
        // pulse 6 lands 15.
        if (star >= SHOCKWAVE_AT && star <= SHOCKWAVE_AT + 12 && (star - SHOCKWAVE_AT) % 2 == 0) {
            int k = (star - SHOCKWAVE_AT) / 2;
            Vec3 at = groundUnder(lungeEnd.m_82549_(lungeDir.m_82490_(1.5 + k * 2.0)).m_82520_(0, 1.5, 0));
            DivineLightEntity.bolt(level, at.m_82520_(f_19796_.m_188583_() * 0.3, 3.5, f_19796_.m_188583_() * 0.3), at, LIGHTNING, 0.3F, 6);
            DivineLightEntity.burst(level, at.m_82520_(0, 0.1, 0), new Vec3(0, 1, 0), 1.8, LIGHTNING_BLUE, 0.4F, 8);
            level.m_8767_(ParticleTypes.f_175830_, at.f_82479_, at.f_82480_ + 0.3, at.f_82481_, 18, 0.7, 0.3, 0.7, 0.25);
            groundCrack(level, at, 0.7);
            level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_12089_, SoundSource.HOSTILE, 0.7F, 1.5F);
            for (LivingEntity e : level.m_6443_(LivingEntity.class,
                    new AABB(at, at).m_82377_(2.0, 2.5, 2.0), this::isFoe)) {
                // struck.add gates the hit, so a target already recorded in struck is not hit
                // again by a later pulse. The damage is 0.9 times base.
                if (struck.add(e.m_20148_())) {
                    hurtFoe(e, (float) m_21133_(Attributes.f_22281_) * 0.9F, lungeDir, 0.6, 0.4);
                }
            }
        }
    }

    /* --- 翻身 --- */

    private void beginSomersault() {
        // Saves the head centre as the bottom of the loop, the flat forward direction as the
        // loop's plane, and the yaw.
        holdFrom = headCenter();
        lungeDir = headFlat();
        baseYaw = m_6080_();
        start(SOMERSAULT, SOMERSAULT_TICKS);
        m_5496_(SoundEvents.f_11893_, 3.0F, 0.8F);
    }

    private void somersault(ServerLevel level, @Nullable LivingEntity target, int star) {
        // The turn angle reaches a full 2π at star 20 (star + 1 = 21) and then holds, so the last
        // 3 ticks sit at the loop's end.
        double turn = Math.PI * 2.0 * smooth(Math.min(1.0F, (star + 1) / 21.0F));
        double r = 3.6;
        Vec3 center = holdFrom.m_82520_(0, r, 0);
        // 头沿竖直圆周翻一整圈
        Vec3 head = center.m_82549_(lungeDir.m_82490_(Math.sin(turn) * r)).m_82520_(0, -Math.cos(turn) * r, 0);
        // Subtracts HEAD_UP because the entity position sits 1 below the head centre.
        moveStraight(head.m_82492_(0, 1.0, 0));
        // Derivative of the circle, so the head points along its path through the loop.
        Vec3 forward = lungeDir.m_82490_(Math.cos(turn)).m_82520_(0, Math.sin(turn), 0);
        headAlong(forward, 30.0F);
        if (star == 6) {
            m_5496_(SoundEvents.f_12232_, 2.5F, 0.7F);
        }
        if (star % 2 == 0) {
            crackle(level, headCenter(), 1.0, 2);
        }
    }

    /* --- 砸尾 --- */

    private void beginTailSlam(@Nullable LivingEntity target) {
        Vec3 spot = target != null ? target.m_20182_() : m_20182_().m_82549_(headFlat().m_82490_(4.0));
        // The slam point is the ground under the target. It is stored in synced data, so spot()
        // gives the same point on every tick of the slam.
        setSpot(groundUnder(spot.m_82520_(0, 1.0, 0)));
        start(TAIL_SLAM, TAIL_SLAM_TICKS);
        m_5496_(SoundEvents.f_11893_, 3.0F, 0.7F);
    }

    private void tailSlam(ServerLevel level, @Nullable LivingEntity target, int star) {
        Vec3 spot = spot();
        Vec3 away = flat(m_20182_().m_82546_(spot));
        if (star < TAIL_SLAM_HIT) {
            // Holds 4.2 blocks back from the slam point and 1.6 up, looking at it, until the
            // impact tick.
            flyTo(spot.m_82549_(away.m_82490_(4.2)).m_82520_(0, 1.6, 0), 0.45, 0.3);
            aimHead(spot.m_82520_(0, 1.0, 0), 10.0F);
        } else {
            hoverHere();
        }
        if (star == TAIL_SLAM_HIT - 12) {
            m_5496_(SoundEvents.f_12089_, 0.6F, 1.9F);
        }
        // Ticks 7–19 spark at points[16], the last body point.
        if (star > TAIL_SLAM_HIT - 14 && star < TAIL_SLAM_HIT && body.ready()) {
            Vec3 tail = body.points[16];
            level.m_8767_(phase2() ? ParticleTypes.f_175830_ : ParticleTypes.f_175821_, tail.f_82479_, tail.f_82480_, tail.f_82481_, 3, 0.3, 0.3, 0.3, 0.05);
        }
        if (star == TAIL_SLAM_HIT - 3) {
            m_5496_(SoundEvents.f_12232_, 3.0F, 0.5F);
        }
        if (star == TAIL_SLAM_HIT) {
            // The impact at tick 20 hits a 3-block radius at 1.4 times base damage, with extra
            // thunder in phase two.
            strikeAround(spot, 3.0, 1.4F, 0.9, 0.45);
            dustBurst(level, spot, 3.0);
            iceShards(level, spot, 2.6);
            DivineLightEntity.burst(level, spot.m_82520_(0, 0.15, 0), new Vec3(0, 1, 0), 4.0, FROST, 0.5F, 10);
            level.m_6263_(null, spot.f_82479_, spot.f_82480_, spot.f_82481_, SoundEvents.f_11913_, SoundSource.HOSTILE, 1.4F, 0.7F);
            level.m_6263_(null, spot.f_82479_, spot.f_82480_, spot.f_82481_, SoundEvents.f_11983_, SoundSource.HOSTILE, 2.0F, 0.6F);
            if (phase2()) {
                thunderFlash(level, spot, 3.0, 3);
            }
        }
    }

    /* --- 横扫尾 --- */

    private void tailSweep(ServerLevel level, @Nullable LivingEntity target, int star) {
        // Closes in for the first 8 ticks only, then hovers while the body model swings the tail.
        if (target != null && star < 8) {
            flyTo(swoopSpot(TAIL_SWEEP, target), 0.2, 0.2);
            aimHead(eyes(target), 9.0F);
        } else {
            hoverHere();
        }
        if (star == 2) {
            m_5496_(SoundEvents.f_11894_, 1.5F, 1.6F);
        }
        if (star == SWEEP_FROM) {
            m_5496_(SoundEvents.f_12317_, 2.5F, 0.5F);
            m_5496_(SoundEvents.f_12232_, 2.5F, 0.8F);
        }
        if (star >= SWEEP_FROM && star <= SWEEP_TO) {
            // 只打这一拍尾巴扫过的扇区
            double from = KangJinLoongBody.sweepAngle(this, star - 1) - sweepSide() * 0.45;
            double to = KangJinLoongBody.sweepAngle(this, star + 0.5F);
            Vec3 center = headCenter();
            float damage = (float) m_21133_(Attributes.f_22281_);
            for (LivingEntity e : level.m_6443_(LivingEntity.class,
                    m_20191_().m_82377_(8.5, 3.0, 8.5),
                    this::isFoe)) {
                Vec3 to2 = e.m_20182_().m_82546_(center);
                double flat = Math.sqrt(to2.f_82479_ * to2.f_82479_ + to2.f_82481_ * to2.f_82481_);
                // Skips targets within 1 block of the head and targets beyond 7.8 blocks plus half
                // their width. It also skips targets more than 1.5 above the head, or airborne
                // more than 0.9 above the ground, so a jump clears the sweep.
                if (flat < 1.0 || flat - e.m_20205_() * 0.5 > 7.8
                        || e.m_20186_() > center.f_82480_ + 1.5 || !e.m_20096_() && e.m_20186_() - groundAt(e.m_20182_()) > 0.9) {
                    continue;
                }
                // atan2(x, z), the same convention as the circle and orbit angles.
                double ang = Math.atan2(to2.f_82479_, to2.f_82481_);
                if (between(ang, from, to) && struck.add(e.m_20148_())) {
                    hurtFoe(e, damage, to2, 1.0, 0.3);
                }
            }
            if (body.ready()) {
                Vec3 tail = body.points[16];
                level.m_8767_(ParticleTypes.f_123766_, tail.f_82479_, tail.f_82480_ + 0.4, tail.f_82481_, 1, 0, 0, 0, 0);
                level.m_8767_(ParticleTypes.f_175821_, tail.f_82479_, tail.f_82480_, tail.f_82481_, 4, 0.4, 0.2, 0.4, 0.05);
            }
        }
    }

    private static boolean between(double angle, double from, double to) {
        // Order-independent range test with wraparound. The angle is shifted by 2π until it lies
        // in [lo, lo+2π] and then compared with hi. For example, lo = 3.0, hi = 3.5 and angle −3.0
        // shift to 3.283, which is inside.
        double lo = Math.min(from, to);
        double hi = Math.max(from, to);
        double a = angle;
        while (a < lo) a += Math.PI * 2.0;
        while (a > lo + Math.PI * 2.0) a -= Math.PI * 2.0;
        return a <= hi;
    }

    /* --- 扫尾后的吐息 --- */

    private void sweepBreath(ServerLevel level, @Nullable LivingEntity target, int star) {
        hoverHere();
        if (target != null && star < 10) {
            aimHead(eyes(target), 12.0F);
        }
        if (star < 10 && star % 2 == 0) {
            Vec3 mouth = mouthPoint();
            level.m_8767_(ParticleTypes.f_175821_, mouth.f_82479_, mouth.f_82480_, mouth.f_82481_, 4, 0.3, 0.3, 0.3, 0.02);
        }
        if (star == 10) {
            // The breath runs on ticks 10–26, with a cone pulse on every even tick (nine in all)
            // at 0.35 times base damage.
            KangJinLoongEffect.frost(this, 16, 8.5, 26);
            m_5496_(SoundEvents.f_11896_, 2.0F, 0.6F);
            m_5496_(SoundEvents.f_144200_, 2.0F, 0.6F);
        }
        if (star >= 10 && star <= 26 && star % 2 == 0) {
            breathe(level, 8.5, 26.0, 0.35F);
        }
    }

    /** 锥形寒气吐息 */
    private void breathe(ServerLevel level, double length, double halfAngleDeg, float damageFactor) {
        // Cone test. A target's centre must lie ahead of the mouth, no farther than length plus
        // its width. It is accepted inside 1.2 blocks, or when the cosine of its angle from the
        // head direction meets cos(halfAngle) minus width × 0.5 / max(1, d). For example, at 26°,
        // width 0.6 and d = 5, the limit drops from 0.899 to 0.839, about 33°. Chill applies only
        // if hurtFoe reports a hit.
        Vec3 mouth = mouthPoint();
        Vec3 dir = headDirection();
        float damage = (float) m_21133_(Attributes.f_22281_) * damageFactor;
        double cos = Math.cos(Math.toRadians(halfAngleDeg));
        for (LivingEntity e : level.m_6443_(LivingEntity.class,
                new AABB(mouth, mouth).m_82400_(length + 1.0), this::isFoe)) {
            Vec3 v = e.m_20182_().m_82520_(0, e.m_20206_() * 0.5, 0).m_82546_(mouth);
            double along = v.m_82526_(dir);
            if (along <= 0.0 || along > length + e.m_20205_()) {
                continue;
            }
            double d = v.m_82553_();
            if (d < 1.2 || v.m_82526_(dir) / d >= cos - e.m_20205_() * 0.5 / Math.max(1.0, d)) {
                if (hurtFoe(e, damage, dir, 0.25, 0.0)) {
                    chill(e);
                }
            }
        }
        for (int i = 0; i < 6; i++) {
            double f = f_19796_.m_188500_();
            // Six particles at random fractions of the length. Their scatter grows with distance
            // to draw a widening cone.
            Vec3 p = mouth.m_82549_(dir.m_82490_(length * f)).m_82549_(new Vec3(f_19796_.m_188583_(), f_19796_.m_188583_(), f_19796_.m_188583_()).m_82490_(f * length * 0.25));
            level.m_8767_(ParticleTypes.f_175821_, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0.1, 0.1, 0.1, 0.02);
        }
    }

    /** 减速并冻结 */
    public void chill(LivingEntity target) {
        if (FormLogic.frostImmune(target)) {
            return;
        }
        // Slowness lasts 50 ticks at amplifier 2. m_146917_ is raised to at least m_146891_() + 40
        // and never lowered.
        target.m_147207_(new MobEffectInstance(MobEffects.f_19597_, 50, 2), this);
        target.m_146917_(Math.max(target.m_146888_(), target.m_146891_() + 40));
        target.m_5496_(SoundEvents.f_144205_, 0.8F, 1.0F);
    }

    /* --- 身躯冲撞 --- */

    private void bodyRam(ServerLevel level, @Nullable LivingEntity target, int star) {
        // Windup for ticks 0–7: backs off 0.6 blocks per tick and rises slightly while facing the
        // target.
        if (star < RAM_FROM) {
            if (target != null) {
                Vec3 away = awayFrom(target);
                flyTo(m_20182_().m_82549_(away.m_82490_(0.6)).m_82520_(0, 0.2, 0), 0.35, 0.3);
                aimHead(eyes(target), 12.0F);
            } else {
                hoverHere();
            }
            if (star == 2) {
                m_5496_(SoundEvents.f_11894_, 2.0F, 1.5F);
            }
            return;
        }
        if (star == RAM_FROM) {
            // 二次曲线穿过目标，偏向一侧
            Vec3 foe = target != null ? target.m_20182_() : m_20182_().m_82549_(headFlat().m_82490_(8.0));
            double floor = Math.max(foe.f_82480_, groundAt(foe.m_82520_(0, 1, 0)));
            Vec3 through = new Vec3(foe.f_82479_, floor + 0.15, foe.f_82481_);
            Vec3 forward = flat(through.m_82546_(m_20182_()));
            Vec3 sideways = new Vec3(-forward.f_82481_, 0, forward.f_82479_).m_82490_(sweepSide());
            this.pathFrom = m_20182_();
            this.pathTo = through.m_82549_(forward.m_82490_(9.0)).m_82549_(sideways.m_82490_(5.0)).m_82520_(0, 3.0, 0);
            // The control point is 2·through − (from + to)/2, which makes the quadratic pass
            // exactly through `through` at t = 0.5: 0.25(a+c) + 0.5(2T − 0.5(a+c)) = T. Lifting
            // its height to at least floor + 0.1 afterwards can raise that midpoint.
            this.pathCtrl = through.m_82490_(2.0).m_82546_(pathFrom.m_82549_(pathTo).m_82490_(0.5));
            this.pathCtrl = new Vec3(pathCtrl.f_82479_, Math.max(floor + 0.1, pathCtrl.f_82480_), pathCtrl.f_82481_);
            m_5496_(SoundEvents.f_12232_, 3.0F, 0.6F);
        }
        if (star < RAM_FROM + RAM_PASS) {
            // t runs from 1/18 on tick 8 to 1 on tick 25, one straight step per tick.
            double t = (star - RAM_FROM + 1) / (double) RAM_PASS;
            Vec3 next = quad(pathFrom, pathCtrl, pathTo, t);
            Vec3 move = next.m_82546_(m_20182_());
            moveStraight(next);
            headAlong(move, 25.0F);
            // Every curve tick checks the whole body for hits at 1.1 times base damage.
            bodyStrikes(level, 1.1F);
            Vec3 groundC = groundUnder(headCenter());
            // Ground dust and cracks follow the head only while it is within 2.5 blocks of the
            // ground.
            if (headCenter().f_82480_ - groundC.f_82480_ < 2.5) {
                level.m_8767_(ParticleTypes.f_175821_, groundC.f_82479_, groundC.f_82480_ + 0.2, groundC.f_82481_, 6, 0.8, 0.2, 0.8, 0.08);
                groundCrack(level, groundC, 0.5);
            }
        } else {
            flyTo(pathTo.m_82520_(0, 1.5, 0), 0.4, 0.15);
            if (target != null) {
                aimHead(eyes(target), 9.0F);
            }
        }
    }

    /** 整条身躯的碰撞伤害 */
    private void bodyStrikes(ServerLevel level, float damageFactor) {
        // Builds one search box around the head and all body points, grown by 2. An entity counts
        // as hit if it touches the slightly grown head box, or if its box, grown by a span's
        // radius plus 0.2, holds point i or is crossed by the segment from point i to i+1. Each
        // entity is hit at most once per move through struck.
        if (!body.ready()) {
            return;
        }
        float damage = (float) m_21133_(Attributes.f_22281_) * damageFactor;
        AABB reach = m_20191_();
        for (Vec3 p : body.points) {
            reach = reach.m_82367_(new AABB(p, p));
        }
        for (LivingEntity e : level.m_6443_(LivingEntity.class, reach.m_82400_(2.0), this::isFoe)) {
            if (struck.contains(e.m_20148_())) {
                continue;
            }
            boolean hit = e.m_20191_().m_82381_(m_20191_().m_82400_(0.6));
            for (int i = 0; !hit && i < 16; i++) {
                AABB slice = e.m_20191_().m_82400_(KangJinLoongBody.RADIUS[i] + 0.2);
                hit = slice.m_82390_(body.points[i]) || slice.m_82371_(body.points[i], body.points[i + 1]).isPresent();
            }
            if (hit && struck.add(e.m_20148_())) {
                Vec3 push = e.m_20182_().m_82546_(m_20182_());
                hurtFoe(e, damage, push, 1.2, 0.35);
                level.m_6263_(null, e.m_20185_(), e.m_20186_(), e.m_20189_(), SoundEvents.f_12314_, SoundSource.HOSTILE, 1.5F, 0.6F);
            }
        }
    }

    /* --- 绕圈 --- */

    private void whirlCircle(ServerLevel level, @Nullable LivingEntity target, int star) {
        if (target != null) {
            circleCenter = circleCenter.m_165921_(target.m_20182_(), 0.06);
        }
        int side = sweepSide();
        // 2π/34 per tick is one lap in 34 ticks, so the 40-tick move makes about 1.18 laps. The
        // centre eases 6% per tick toward the target.
        circleAngle += side * Math.PI * 2.0 / (WHIRL_CIRCLE_TICKS - 6);
        double floor = Math.max(circleCenter.f_82480_, groundAt(circleCenter.m_82520_(0, 1, 0)));
        Vec3 spot = new Vec3(circleCenter.f_82479_ + Math.sin(circleAngle) * 5.5, floor + 0.6, circleCenter.f_82481_ + Math.cos(circleAngle) * 5.5);
        flyTo(spot, 1.5, 0.6);
        // Derivative of (sin, cos) times the side, i.e. the direction of travel. Mixing in 0.35 of
        // the inward direction turns the head slightly toward the centre.
        Vec3 tangent = new Vec3(Math.cos(circleAngle), 0, -Math.sin(circleAngle)).m_82490_(side);
        Vec3 inward = circleCenter.m_82546_(m_20182_());
        headAlong(tangent.m_82549_(flat(inward).m_82490_(0.35)), 20.0F);
        if (star % 8 == 0) {
            m_5496_(SoundEvents.f_12230_, 2.5F, 0.7F);
        }
        if (star % 2 == 0) {
            level.m_8767_(ParticleTypes.f_175821_, m_20185_(), floor + 0.3, m_20189_(), 5, 0.8, 0.2, 0.8, 0.06);
        }
    }

    /* --- 旋风 --- */

    private void whirlStorm(ServerLevel level, @Nullable LivingEntity target, int star) {
        // Ticks 0–7 brake and float up. Ticks 8–29 hover facing the vortex. From tick 30 the boss
        // moves off to 7 blocks out and 3.5 up.
        if (star < WHIRL_AT) {
            flyVel = flyVel.m_82490_(0.6);
            m_20256_(flyVel.m_82520_(0, 0.04, 0));
            this.f_19812_ = true;
            aimHead(circleCenter.m_82520_(0, 1.0, 0), 10.0F);
        } else if (star < 30) {
            hoverHere();
            aimHead(circleCenter.m_82520_(0, 1.0, 0), 6.0F);
        } else {
            if (target != null) {
                Vec3 away = awayFrom(target);
                flyTo(target.m_20182_().m_82520_(away.f_82479_ * 7.0, 3.5, away.f_82481_ * 7.0), 0.5, 0.15);
                aimHead(eyes(target), 8.0F);
            } else {
                hoverHere();
            }
        }
        Vec3 base = groundUnder(circleCenter.m_82520_(0, 1.0, 0));
        if (star == WHIRL_AT) {
            KangJinLoongEffect.whirl(this, base, 24, 4.5);
            m_5496_(SoundEvents.f_11886_, 2.0F, 1.6F);
            m_5496_(SoundEvents.f_11893_, 3.0F, 1.3F);
        }
        if (star >= WHIRL_AT && star <= 30) {
            float damage = (float) m_21133_(Attributes.f_22281_);
            // During ticks 8–30, foes inside a 4.8-block vertical cylinder around the vortex are
            // hit once at base damage. On a hit their horizontal velocity keeps 20% and they are
            // lifted 1.05 upward. The target is recorded in struck before the damage call, so a
            // refused hit still counts as used.
            for (LivingEntity e : level.m_6443_(LivingEntity.class,
                    new AABB(base, base).m_82377_(5.0, 8.0, 5.0), this::isFoe)) {
                if (e.m_20275_(base.f_82479_, e.m_20186_(), base.f_82481_) > 4.8 * 4.8) {
                    continue;
                }
                if (struck.add(e.m_20148_()) && e.m_6469_(blowSource(), damage)) {
                    e.m_20256_(e.m_20184_().m_82542_(0.2, 0, 0.2).m_82520_(0, 1.05, 0));
                    e.f_19864_ = true;
                }
            }
        }
        // One delayed strike mark under the target at tick 20.
        if (star == 20 && target != null) {
            KangJinLoongEffect.mark(this, groundUnder(target.m_20182_().m_82520_(0, 1, 0)), 14, 2.0, 1.0F);
        }
    }

    /* --- 咬 --- */

    private void bite(ServerLevel level, @Nullable LivingEntity target, int star) {
        if (star < 8) {
            if (target != null) {
                Vec3 away = awayFrom(target);
                double floor = Math.max(target.m_20186_(), groundAt(target.m_20182_().m_82520_(0, 1, 0)));
                // During windup, holds 4.5–7 blocks from the target horizontally and 0.4 above its
                // floor.
                double d = Mth.m_14008_(Math.sqrt(m_20275_(target.m_20185_(), m_20186_(), target.m_20189_())), 4.5, 7.0);
                flyTo(new Vec3(target.m_20185_() + away.f_82479_ * d, floor + 0.4, target.m_20189_() + away.f_82481_ * d), 0.4, 0.3);
                aimHead(eyes(target), 20.0F);
            } else {
                hoverHere();
            }
            if (star == 1) {
                m_5496_(SoundEvents.f_11894_, 1.2F, 1.8F);
            }
            return;
        }
        if (star == 8) {
            Vec3 foe = target != null ? target.m_20182_() : headCenter().m_82549_(headFlat().m_82490_(5.0));
            Vec3 toward = new Vec3(foe.f_82479_ - m_20185_(), 0, foe.f_82481_ - m_20189_());
            this.lungeDir = flat(toward);
            // The lunge closes the horizontal distance minus 1.8, clamped to 2..7 blocks, over 5
            // ticks (ticks 8–12). For example, a gap of 6.8 gives 5 blocks at 1.0 per tick.
            this.lungeSpeed = Mth.m_14008_(toward.m_82553_() - 1.8, 2.0, 7.0) / 5.0;
            m_5496_(SoundEvents.f_12232_, 2.0F, 1.1F);
        }
        if (star < 13) {
            flyVel = lungeDir.m_82490_(lungeSpeed);
            m_20256_(flyVel);
            this.f_19812_ = true;
            headAlong(lungeDir.m_82520_(0, -0.15, 0), 20.0F);
        } else {
            hoverHere();
            if (target != null && star > 16) {
                aimHead(eyes(target), 14.0F);
            }
        }
        // The jaws close at tick 12. The next tick scatters delayed strike marks around the mouth:
        // 2–3 of them, or 4–5 in phase two, each with a slightly longer delay.
        if (star == BITE_AT) {
            Vec3 mouth = mouthPoint();
            strikeAround(mouth, 2.4, 1.0F, 0.6, 0.15);
            m_5496_(SoundEvents.f_11865_, 2.0F, 0.7F);
            m_5496_(SoundEvents.f_12357_, 1.6F, 1.3F);
        }
        if (star == BITE_AT + 1) {
            Vec3 at = groundUnder(mouthPoint());
            int shards = (phase2() ? 4 : 2) + f_19796_.m_188503_(2);
            for (int i = 0; i < shards; i++) {
                double a = f_19796_.m_188500_() * Math.PI * 2.0;
                double r = 1.5 + f_19796_.m_188500_() * 2.8;
                KangJinLoongEffect.mark(this, groundUnder(at.m_82520_(Math.cos(a) * r, 1.0, Math.sin(a) * r)), 8 + i, 1.7, 0.8F);
            }
            crackle(level, mouthPoint(), 0.8, 4);
        }
    }

    /* --- 擒拿 --- */

    private void grabRoar(ServerLevel level, @Nullable LivingEntity target, int star) {
        hoverHere();
        if (target != null) {
            aimHead(eyes(target), 8.0F);
        }
        if (star == 5) {
            m_5496_(SoundEvents.f_11894_, 4.0F, 1.3F);
            m_5496_(SoundEvents.f_12363_, 2.0F, 1.5F);
        }
        if (star > 5 && star % 3 == 0) {
            crackle(level, headCenter(), 1.4, 3);
            level.m_8767_(ParticleTypes.f_175821_, m_20185_(), m_20186_() + 1.0, m_20189_(), 10, 1.5, 1.0, 1.5, 0.1);
        }
    }

    private void beginLunge(@Nullable LivingEntity target) {
        // With no target, it lunges at a point 10 blocks along the head direction.
        Vec3 foe = target != null ? eyes(target) : headCenter().m_82549_(headDirection().m_82490_(10.0));
        Vec3 toward = foe.m_82546_(headCenter());
        double dist = toward.m_82553_();
        this.lungeDir = dist < 1.0E-3 ? headDirection() : toward.m_82490_(1.0 / dist);
        // Speed is the distance over 10, clamped to 1.1..2.4 per tick. For example, 15 blocks
        // gives 1.5. The end point sits 3 blocks past the target, so the lunge overshoots rather
        // than stopping short.
        this.lungeSpeed = Mth.m_14008_(dist / 10.0, 1.1, 2.4);
        this.lungeEnd = foe.m_82549_(lungeDir.m_82490_(3.0));
        start(GRAB_LUNGE, GRAB_LUNGE_TICKS);
        m_5496_(SoundEvents.f_12232_, 3.0F, 0.5F);
        m_5496_(SoundEvents.f_11894_, 2.0F, 1.7F);
    }

    private void grabLunge(ServerLevel level, @Nullable LivingEntity target, int star) {
        Vec3 next = m_20182_().m_82549_(lungeDir.m_82490_(lungeSpeed));
        // Each step is raised to the ground height under it, so a downward lunge skims the ground
        // instead of tunnelling into it.
        double floor = groundAt(next.m_82520_(0, 1, 0));
        if (next.f_82480_ < floor) {
            next = new Vec3(next.f_82479_, floor, next.f_82481_);
        }
        moveStraight(next);
        headAlong(lungeDir, 30.0F);
        if (star % 2 == 0) {
            level.m_8767_(ParticleTypes.f_123796_, m_20185_(), m_20186_() + 1.0, m_20189_(), 3, 0.5, 0.5, 0.5, 0.02);
        }
        Vec3 mouth = mouthPoint();
        for (LivingEntity e : level.m_6443_(LivingEntity.class, m_20191_().m_82400_(1.8), this::isFoe)) {
            // Skips entities where m_20159_() is true, entities wider than 2.5 blocks, and
            // grab-immune forms.
            if (e.m_20159_() || e.m_20205_() > 2.5F || FormLogic.grabImmune(e)) {
                continue;
            }
            // A catch happens when the mouth lies within 1.3 of the target's box, or when the
            // boss's box grown by 0.8 touches it. Catching ends this tick, so only one victim is
            // taken.
            if (e.m_20191_().m_82400_(1.3).m_82390_(mouth) || e.m_20191_().m_82381_(m_20191_().m_82400_(0.8))) {
                catchVictim(e);
                return;
            }
        }
        // Misses once the head is within one step plus 0.5 of the end point, or at tick 13, before
        // the 16-tick stage would run out.
        if (headCenter().m_82554_(lungeEnd) < lungeSpeed + 0.5 || star >= 13) {
            start(GRAB_MISS, GRAB_MISS_TICKS);
        }
    }

    private void catchVictim(LivingEntity victim) {
        // Keeps 20% of the velocity. The catch position and yaw become the anchors for the hold's
        // rise and shake.
        this.flyVel = this.flyVel.m_82490_(0.2);
        this.holdFrom = m_20182_();
        this.baseYaw = m_6080_();
        // m_7998_(this, true) attaches the victim to the boss. The hold reads it back with
        // m_146895_(), and the passenger positioning override keeps it at the mouth.
        victim.m_7998_(this, true);
        start(GRAB_HOLD, GRAB_HOLD_TICKS);
        m_5496_(SoundEvents.f_11865_, 2.5F, 0.6F);
        m_5496_(SoundEvents.f_11894_, 2.0F, 1.4F);
    }

    /** 叼住甩动，然后抛出 */
    private void grabHold(ServerLevel level, @Nullable LivingEntity target, int star) {
        Entity victim = m_146895_();
        // If the victim is gone or dead, the hold ends early in a rest.
        if (victim == null || !victim.m_6084_()) {
            breather(false);
            return;
        }
        // Ticks 0–9 lift 3 blocks above the catch point with the nose easing to 10°. Ticks 10–29
        // shake yaw ±30° and pitch 15±10° on two sine rates. From tick 30 the head turns toward
        // baseYaw + 40 for the throw at tick 32.
        if (star < 10) {
            flyTo(holdFrom.m_82520_(0, 3.0, 0), 0.35, 0.35);
            setHeading(baseYaw, Mth.m_14121_(m_146909_(), 10.0F, 4.0F));
        } else if (star < 30) {
            hoverHere();
            setHeading(baseYaw + 30.0F * Mth.m_14031_(star * 1.1F), 15.0F + 10.0F * Mth.m_14031_(star * 0.7F));
            if (star % 6 == 0) {
                m_5496_(SoundEvents.f_11865_, 1.2F, 0.9F);
                level.m_8767_(ParticleTypes.f_175830_, victim.m_20185_(), victim.m_20227_(0.5), victim.m_20189_(), 10, 0.4, 0.4, 0.4, 0.2);
            }
        } else {
            hoverHere();
            setHeading(Mth.m_14148_(m_6080_(), baseYaw + 40.0F, 12.0F), 20.0F);
        }
        if (star == GRAB_THROW) {
            releaseVictim(true);
        }
    }

    private void releaseVictim(boolean thrown) {
        Entity victim = m_146895_();
        if (victim == null) {
            return;
        }
        // The flag is set around the eject call and cleared in finally, so onMount lets this one
        // dismount through even if the call fails.
        releasing = true;
        try {
            m_20153_();
        } finally {
            releasing = false;
        }
        if (thrown && victim instanceof LivingEntity living && living.m_6084_() && m_9236_() instanceof ServerLevel level) {
            float damage = (float) m_21133_(Attributes.f_22281_) * 2.6F;
            if (living instanceof Player && KangJinLoongConfig.grabSparesPlayers()) {
                // With the config option on, a player's damage is capped at health minus 1 so the
                // throw cannot kill. For example, 20 health caps a 49.4 hit at 19, leaving 1. At 1
                // health or less the cap is 0 and the hurt call is skipped.
                damage = Math.min(damage, Math.max(0.0F, living.m_21223_() - 1.0F));
            }
            Vec3 toss = headFlat();
            // f_19802_ is zeroed just before the throw damage is applied.
            living.f_19802_ = 0;
            if (damage > 0.0F) {
                living.m_6469_(blowSource(), damage);
            }
            // The toss goes along the head's flat facing: 1.6 sideways and 0.6 up.
            living.m_20334_(toss.f_82479_ * 1.6, 0.6, toss.f_82481_ * 1.6);
            living.f_19864_ = true;
            thunderFlash(level, living.m_20182_(), 1.5, 1);
            m_5496_(SoundEvents.f_12316_, 2.0F, 0.5F);
        }
    }

    @Override
    protected void m_19956_(Entity passenger, Entity.MoveFunction setPos) {
        if (!m_20363_(passenger)) {
            return;
        }
        // The passenger hangs 0.5 past the mouth and 0.4 below it along the head's axes, with its
        // feet set 0.7 of its height below that point.
        Vec3 mouth = mouthPoint()
                .m_82549_(headDirection().m_82490_(0.5))
                .m_82549_(headUp().m_82490_(-0.4));
        setPos.m_20372_(passenger, mouth.f_82479_, mouth.f_82480_ - passenger.m_20206_() * 0.7, mouth.f_82481_);
    }

    @Override
    public boolean shouldRiderSit() {
        return false;
    }

    @Override
    public Vec3 m_7688_(LivingEntity passenger) {
        Vec3 mouth = mouthPoint();
        return new Vec3(mouth.f_82479_, mouth.f_82480_ - passenger.m_20206_() * 0.5, mouth.f_82481_);
    }

    @Override
    @Nullable
    public LivingEntity m_6688_() {
        return null;
    }

    /** 叼住猎物期间不许自行下来 */
    public static void onMount(EntityMountEvent event) {
        // Only dismounts from this boss are considered. A dismount is cancelled on the server
        // while the boss is alive, present and in GRAB_HOLD, unless releaseVictim is ejecting.
        if (!event.isDismounting() || !(event.getEntityBeingMounted() instanceof KangJinLoongEntity loong)) {
            return;
        }
        if (!loong.m_9236_().f_46443_ && !loong.releasing && loong.m_6084_() && !loong.m_213877_()
                && loong.getAction() == GRAB_HOLD) {
            event.setCanceled(true);
        }
    }

    /* --- 冰息 --- */

    private void iceBreath(ServerLevel level, @Nullable LivingEntity target, int star) {
        // Keeps the breath spot used by BREATH_RISE until tick 13, aiming at the target's feet.
        if (target != null && star < BREATH_FROM) {
            Vec3 away = awayFrom(target);
            double floor = groundAt(target.m_20182_().m_82520_(0, 1, 0));
            flyTo(new Vec3(target.m_20185_() + away.f_82479_ * 8.5, Math.max(floor, target.m_20186_()) + 5.6, target.m_20189_() + away.f_82481_ * 8.5), 0.2, 0.2);
            aimHead(target.m_20182_(), 8.0F);
        } else {
            hoverHere();
        }
        Vec3 mouth = mouthPoint();
        if (star < BREATH_FROM) {
            if (star % 2 == 0) {
                for (int i = 0; i < 3; i++) {
                    // Three particles every second tick start up to about 1.4 blocks from the
                    // mouth and carry a vector pointing back at it, drawing breath inward.
                    Vec3 from = mouth.m_82549_(new Vec3(f_19796_.m_188583_(), f_19796_.m_188583_(), f_19796_.m_188583_()).m_82490_(1.4));
                    Vec3 in = mouth.m_82546_(from).m_82490_(0.15);
                    level.m_8767_(ParticleTypes.f_175821_, from.f_82479_, from.f_82480_, from.f_82481_, 0, in.f_82479_, in.f_82480_, in.f_82481_, 1.0);
                }
            }
            if (star == 2) {
                m_5496_(SoundEvents.f_11894_, 1.6F, 1.9F);
                m_5496_(SoundEvents.f_276532_, 2.0F, 0.6F);
            }
            return;
        }
        if (star == BREATH_FROM) {
            // The sweep's centre yaw and direction are fixed once, when the beam starts.
            baseYaw = m_6080_();
            f_19804_.m_135381_(DATA_SIDE, f_19796_.m_188499_() ? 1 : -1);
            KangJinLoongEffect.frost(this, 34, 15.0, 17);
            m_5496_(SoundEvents.f_11896_, 2.5F, 0.5F);
        }
        if (star <= BREATH_TO) {
            // p runs from 0 at tick 14 to 1 at tick 46. The beam yaw moves from baseYaw − 45·side
            // to baseYaw + 45·side, passing baseYaw at p = 0.5. The pitch aims down by the drop
            // from the head to the target over at least 4 blocks of horizontal distance.
            float p = (star - BREATH_FROM) / (float) (BREATH_TO - BREATH_FROM);
            // 从一侧 45° 扫到另一侧 45°
            float beam = baseYaw + sweepSide() * (-45.0F + 90.0F * p);
            double d = target != null ? Math.max(4.0, Math.sqrt(m_20275_(target.m_20185_(), m_20186_(), target.m_20189_()))) : 8.0;
            double drop = target != null ? headCenter().f_82480_ - target.m_20186_() - 0.5 : 5.0;
            float pitch = (float) (Mth.m_14136_(drop, d) * 57.2957763671875);
            setHeading(beam, pitch);
            if (star % 2 == 0) {
                // Cone pulses on even ticks: 15 blocks long, 17° half-angle, 0.4 times base
                // damage.
                breathe(level, 15.0, 17.0, 0.4F);
            }
            if (star % 6 == 0) {
                m_5496_(SoundEvents.f_144200_, 2.0F, 0.5F);
            }
        }
    }

    /* --- 唤雷 --- */

    private void lightningCall(ServerLevel level, @Nullable LivingEntity target, int star) {
        hoverHere();
        if (target != null) {
            aimHead(eyes(target), 8.0F);
        }
        if (star == 2) {
            m_5496_(SoundEvents.f_11894_, 2.0F, 1.6F);
        }
        if (star < 10 && star % 2 == 0) {
            crackle(level, hornTip(), 0.8, 3);
        }
        // The opening call (the intro's forced LIGHTNING_CALL) fires two volleys at ticks 10 and
        // 24, each with one decoy mark. Phase two fires five volleys with a decoy each. Otherwise
        // three volleys fire without decoys.
        boolean first = lastMove == LIGHTNING_CALL && openingCall;
        int[] volleys = first
                ? new int[]{10, 24} : phase2() ? new int[]{8, 16, 24, 32, 40} : new int[]{10, 20, 30};
        for (int v : volleys) {
            if (star == v && target != null) {
                // 按目标移动方向提前落雷
                Vec3 lead = target.m_20184_().m_82542_(1.0, 0, 1.0).m_82490_(5.0);
                KangJinLoongEffect.mark(this, groundUnder(target.m_20182_().m_82549_(lead).m_82520_(0, 1, 0)), 14, 2.0, 1.0F);
                int misses = first ? 1 : phase2() ? 1 : 0;
                for (int i = 0; i < misses; i++) {
                    double a = f_19796_.m_188500_() * Math.PI * 2.0;
                    double r = 2.5 + f_19796_.m_188500_() * 2.5;
                    KangJinLoongEffect.mark(this, groundUnder(target.m_20182_().m_82520_(Math.cos(a) * r, 1.0, Math.sin(a) * r)), 14, 2.0, 1.0F);
                }
                Vec3 horn = hornTip();
                DivineLightEntity.bolt(level, horn, horn.m_82520_(f_19796_.m_188583_(), 12.0, f_19796_.m_188583_()), LIGHTNING, 0.3F, 6);
                m_5496_(SoundEvents.f_12089_, 1.0F, 1.6F);
            }
        }
        // Cleared at tick 48, so only the first LIGHTNING_CALL that reaches this tick uses the
        // opening pattern.
        if (star == LIGHTNING_TICKS - 2) {
            openingCall = false;
        }
    }

    private boolean openingCall = true;

    /* --- 雷暴 --- */

    private void beginStorm() {
        LivingEntity target = m_5448_();
        // The storm centres on the ground under the target, or under the boss with no target, from
        // a random starting angle.
        this.circleCenter = target != null ? groundUnder(target.m_20182_().m_82520_(0, 1, 0)) : groundUnder(m_20182_());
        this.circleAngle = f_19796_.m_188500_() * Math.PI * 2.0;
        start(STORM_RISE, STORM_RISE_TICKS);
        tellNearby("message.wukong.kang_jin_loong.storm", ChatFormatting.AQUA);
        m_5496_(SoundEvents.f_11893_, 3.0F, 0.8F);
    }

    private void storm(ServerLevel level, @Nullable LivingEntity target, int star) {
        // 0.07 rad per tick over 90 ticks is 6.3 rad, just over one lap. The centre drifts 3% per
        // tick toward the ground under the target.
        circleAngle += 0.07;
        if (target != null) {
            circleCenter = circleCenter.m_165921_(groundUnder(target.m_20182_().m_82520_(0, 1, 0)), 0.03);
        }
        flyTo(circleCenter.m_82520_(Math.sin(circleAngle) * 3.5, STORM_HEIGHT, Math.cos(circleAngle) * 3.5), 0.5, 0.3);
        Vec3 tangent = new Vec3(Math.cos(circleAngle), -0.35, -Math.sin(circleAngle));
        headAlong(tangent, 10.0F);
        if (star % 3 == 0) {
            crackle(level, headCenter(), 1.5, 2);
        }
        // Strike volleys come on ticks 4, 19, 34, 49 and 64.
        if (star % 15 == 4 && star < 70) {
            // 目标脚下一处，周围再撒若干互不靠近的落雷点
            Vec3 fresh = target != null ? target.m_20182_() : circleCenter;
            List<Vec3> flags = new ArrayList<>();
            flags.add(fresh);
            // One mark goes under the target. Up to 40 random tries then add points 3–14 blocks
            // out, keeping only those more than 2.6 from every kept point. The result is at most 9
            // marks and can be fewer.
            for (int tries = 0; flags.size() < 9 && tries < 40; tries++) {
                double a = f_19796_.m_188500_() * Math.PI * 2.0;
                double r = 3.0 + f_19796_.m_188500_() * 11.0;
                Vec3 pick = fresh.m_82520_(Math.cos(a) * r, 0, Math.sin(a) * r);
                boolean apart = flags.stream().allMatch(f -> f.m_82557_(pick) > 2.6 * 2.6);
                if (apart) {
                    flags.add(pick);
                }
            }
            for (int i = 0; i < flags.size(); i++) {
                // Delays cycle 18, 19, 20, so neighbouring strikes land out of step.
                KangJinLoongEffect.mark(this, groundUnder(flags.get(i).m_82520_(0, 2, 0)), 18 + i % 3, 2.2, 0.9F);
            }
            m_5496_(SoundEvents.f_12090_, 1.0F, 1.3F);
        }
    }

    private void phaseRoar() {
        // Anchors the roar at the current position. The roar lifts 4 blocks above it during the
        // first 20 ticks.
        this.holdFrom = m_20182_();
        start(PHASE_ROAR, PHASE_ROAR_TICKS);
        tellNearby("message.wukong.kang_jin_loong.phase", ChatFormatting.AQUA);
    }

    private void phaseRoarTick(ServerLevel level, @Nullable LivingEntity target, int star) {
        if (star < 20) {
            flyTo(holdFrom.m_82520_(0, 4.0, 0), 0.3, 0.2);
        } else {
            hoverHere();
        }
        if (target != null) {
            aimHead(eyes(target), 6.0F);
        }
        if (star == 20) {
            m_5496_(SoundEvents.f_11894_, 5.0F, 1.2F);
            m_5496_(SoundEvents.f_12090_, 2.0F, 1.0F);
            DivineLightEntity.burst(level, headCenter(), new Vec3(0, 1, 0), 7.0, LIGHTNING_BLUE, 0.6F, 14);
            DivineLightEntity.bolt(level, hornTip(), hornTip().m_82520_(0, 18.0, 0), LIGHTNING, 0.5F, 12);
        }
        // Seven random bolts on ticks 20, 24, …, 44, each 4–10 blocks from the boss.
        if (star >= 20 && star <= 44 && star % 4 == 0) {
            double a = f_19796_.m_188500_() * Math.PI * 2.0;
            double r = 4.0 + f_19796_.m_188500_() * 6.0;
            Vec3 strike = groundUnder(m_20182_().m_82520_(Math.cos(a) * r, 2.0, Math.sin(a) * r));
            DivineLightEntity.bolt(level, strike.m_82520_(f_19796_.m_188583_(), 16.0, f_19796_.m_188583_()), strike, LIGHTNING, 0.45F, 8);
            DivineLightEntity.burst(level, strike.m_82520_(0, 0.1, 0), new Vec3(0, 1, 0), 2.0, LIGHTNING_BLUE, 0.5F, 9);
            level.m_8767_(ParticleTypes.f_123747_, strike.f_82479_, strike.f_82480_ + 0.5, strike.f_82481_, 1, 0, 0, 0, 0);
            level.m_6263_(null, strike.f_82479_, strike.f_82480_, strike.f_82481_, SoundEvents.f_12089_, SoundSource.HOSTILE, 1.2F, 1.2F);
        }
        if (star % 2 == 0) {
            crackle(level, headCenter(), 1.6, 3);
        }
    }

    /* ---------------------------------------------------------------------
     * 坠地
     * ------------------------------------------------------------------- */
    private void crash(ServerLevel level) {
        Vec3 shock = m_20182_();
        dustBurst(level, shock, 3.0);
        iceShards(level, shock, 2.0);
        if (body.ready()) {
            // Extra dust at body points 2, 5, 8, 11 and 14, five in all.
            for (int i = 2; i < 16; i += 3) {
                Vec3 p = body.points[i];
                dustBurst(level, groundUnder(p), 1.4);
            }
        }
        level.m_6263_(null, shock.f_82479_, shock.f_82480_, shock.f_82481_, SoundEvents.f_11913_, SoundSource.HOSTILE, 1.2F, 0.6F);
        level.m_6263_(null, shock.f_82479_, shock.f_82480_, shock.f_82481_, SoundEvents.f_11983_, SoundSource.HOSTILE, 1.6F, 0.6F);
    }

    /* ---------------------------------------------------------------------
     * 帮手
     * ------------------------------------------------------------------- */
    /** 对圆柱范围内的敌人造成伤害，返回命中数 */
    public int zap(Vec3 at, double radius, float damageFactor, double knock, double lift) {
        // The hit test is a vertical cylinder: horizontal distance within radius plus half the
        // target's width, inside a box 3.5 blocks tall on each side. It returns how many hurtFoe
        // calls reported a hit.
        float damage = (float) m_21133_(Attributes.f_22281_) * damageFactor;
        int struckCount = 0;
        for (LivingEntity e : m_9236_().m_6443_(LivingEntity.class,
                new AABB(at, at).m_82377_(radius + 0.5, 3.5, radius + 0.5),
                e -> isFoe(e) && e.m_20275_(at.f_82479_, e.m_20186_(), at.f_82481_) <= (radius + e.m_20205_() * 0.5) * (radius + e.m_20205_() * 0.5))) {
            if (hurtFoe(e, damage, e.m_20182_().m_82546_(at), knock, lift)) {
                struckCount++;
            }
        }
        return struckCount;
    }

    /** 落雷特效 */
    public void thunderFlash(ServerLevel level, Vec3 at, double radius, int bolts) {
        Vec3 up = new Vec3(0, 1, 0);
        // One main bolt drops from 14 + radius above. bolts − 1 extra forks spread from just above
        // the point to 40–100% of the radius, so bolts = 1 gives only the main strike. The
        // particle count scales as 14 × radius.
        DivineLightEntity.bolt(level, at.m_82520_(f_19796_.m_188583_() * 0.5, 14.0 + radius, f_19796_.m_188583_() * 0.5), at, LIGHTNING, 0.5F, 8);
        for (int i = 1; i < bolts; i++) {
            double a = f_19796_.m_188500_() * Math.PI * 2.0;
            double r = radius * (0.4 + f_19796_.m_188500_() * 0.6);
            DivineLightEntity.bolt(level, at.m_82520_(0, 0.6, 0), at.m_82520_(Math.cos(a) * r, 0, Math.sin(a) * r), LIGHTNING, 0.25F, 6);
        }
        DivineLightEntity.burst(level, at.m_82520_(0, 0.15, 0), up, radius, LIGHTNING_BLUE, 0.55F, 10);
        level.m_8767_(ParticleTypes.f_123747_, at.f_82479_, at.f_82480_ + 0.5, at.f_82481_, 1, 0, 0, 0, 0);
        level.m_8767_(ParticleTypes.f_175830_, at.f_82479_, at.f_82480_ + 0.4, at.f_82481_, (int) (14 * radius), radius * 0.5, 0.4, radius * 0.5, 0.3);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_12089_, SoundSource.HOSTILE, 1.4F, 1.2F);
    }

    /** 电火花 */
    private void crackle(ServerLevel level, Vec3 at, double radius, int count) {
        for (int i = 0; i < count; i++) {
            // Each spark sits in a random direction at 50–100% of the radius. The first one has a
            // 1-in-3 chance of a small bolt to it.
            Vec3 spot = at.m_82549_(new Vec3(f_19796_.m_188583_(), f_19796_.m_188583_(), f_19796_.m_188583_()).m_82541_()
                    .m_82490_(radius * (0.5 + f_19796_.m_188500_() * 0.5)));
            if (i == 0 && f_19796_.m_188503_(3) == 0) {
                DivineLightEntity.bolt(level, at, spot, LIGHTNING, 0.12F, 3);
            }
            level.m_8767_(ParticleTypes.f_175830_, spot.f_82479_, spot.f_82480_, spot.f_82481_, 2, 0.1, 0.1, 0.1, 0.1);
        }
    }

    private void iceShards(ServerLevel level, Vec3 pos, double radius) {
        // Particle counts scale with the radius: 30 × radius block fragments and 20 × radius
        // snowflake-type particles.
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50354_.m_49966_()),
                pos.f_82479_, pos.f_82480_ + 0.3, pos.f_82481_, (int) (30 * radius), radius * 0.6, 0.3, radius * 0.6, 0.2);
        level.m_8767_(ParticleTypes.f_175821_, pos.f_82479_, pos.f_82480_ + 0.4, pos.f_82481_, (int) (20 * radius), radius * 0.6, 0.5, radius * 0.6, 0.1);
    }

    /* ---------------------------------------------------------------------
     * 客户端光效
     * ------------------------------------------------------------------- */
    private void clientEffects() {
        // Every fourth tick, one drifting particle is spawned near a random one of the 17 body
        // points. The function is skipped while f_20919_ is positive or before the body is ready.
        if (this.f_20919_ > 0 || !body.ready()) {
            return;
        }
        if (this.f_19797_ % 4 == 0) {
            Vec3 p = body.points[f_19796_.m_188503_(17)];
            m_9236_().m_7106_(ParticleTypes.f_175821_,
                    p.f_82479_ + f_19796_.m_188583_() * 0.4, p.f_82480_ + f_19796_.m_188583_() * 0.4,
                    p.f_82481_ + f_19796_.m_188583_() * 0.4, 0, -0.02, 0);
        }
    }

    /* ---------------------------------------------------------------------
     * 善后
     * ------------------------------------------------------------------- */
    @Override
    public void m_6667_(DamageSource source) {
        // A held victim is dropped without throw damage before the death handling continues.
        releaseVictim(false);
        super.m_6667_(source);
    }

    @Override
    protected void cleanUp(ServerLevel level) {
        releaseVictim(false);
        // Removes this boss's own effect entities within 96 blocks, leaving other owners' effects
        // alone.
        level.m_6443_(KangJinLoongEffect.class, m_20191_().m_82400_(96.0),
                effect -> effect.owner() == this).forEach(Entity::m_146870_);
    }

    /* ---------------------------------------------------------------------
     * 音色
     * ------------------------------------------------------------------- */
    protected SoundEvent m_7515_() {
        return SoundEvents.f_11890_;
    }

    protected float m_6121_() {
        return 1.6F;
    }

    @Override
    public float m_6100_() {
        // Pitch of 1.45 with ±0.05 of random variation.
        return 1.45F + (f_19796_.m_188501_() - 0.5F) * 0.1F;
    }

    protected SoundEvent m_7975_(DamageSource source) {
        return SoundEvents.f_11895_;
    }

    protected SoundEvent m_5592_() {
        return SoundEvents.f_11894_;
    }

    @Override
    public int m_8100_() {
        return 260;
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Gravity is switched off again after loading. The next server tick resets it from
        // fallsNow.
        this.m_20242_(true);
    }

}
