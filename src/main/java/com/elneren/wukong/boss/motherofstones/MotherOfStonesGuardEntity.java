/*
 * Runs a summoned stone guard that serves a mother boss and fights with a small set of timed
 * moves. raise() places it facing away from the mother, then sets its kind, health, the mother's
 * attack value and target, and starts the emerging action. On the server, GuardGoal steps the
 * current action every tick through acting() and then finish(), or picks a new move or chases when
 * idle. The action id and a serial counter are synced so clients can time animations and particles
 * with actionAge(). A kind-1 guard survives one lethal blow by reforming through actions 7 and 8,
 * and every guard crumbles once its mother has been missing too long.
 */
package com.elneren.wukong.boss.motherofstones;

import com.elneren.wukong.entity.boss.ChapterBossEntity;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * 石之主母召出的守卫。kind 0 = palestone,kind 1 = poisestone(可在致命一击时重组一次)。
 * 主母不在时约 2 秒后崩解。
 */
public class MotherOfStonesGuardEntity extends Monster {

    /**
     * Synced so both sides size the hitbox and pick particle colors by kind; isPoisestone() treats
     * only 1 as the second kind.
     */
    private static final EntityDataAccessor<Integer> DATA_KIND =
            SynchedEntityData.m_135353_(MotherOfStonesGuardEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Current action id, 0 meaning idle; the code uses 1 emerge, 2 combo, 3 volley, 4 rush
     * wind-up, 5 rush, 6 post-rush pause, 7 and 8 reform.
     */
    private static final EntityDataAccessor<Integer> DATA_ACTION =
            SynchedEntityData.m_135353_(MotherOfStonesGuardEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Bumped on every action change, so restarting the same action id still changes a synced value
     * and resets actionStartTick through m_7350_.
     */
    private static final EntityDataAccessor<Integer> DATA_SERIAL =
            SynchedEntityData.m_135353_(MotherOfStonesGuardEntity.class, EntityDataSerializers.f_135028_);

    /**
     * Tint of the pale kind's particles; BLUE_DUST is used for kind 1 wherever the code chooses by
     * isPoisestone().
     */
    public static final DustParticleOptions PALE_DUST =
            new DustParticleOptions(new Vector3f(0.92F, 0.95F, 0.88F), 1.0F);
    public static final DustParticleOptions BLUE_DUST =
            new DustParticleOptions(new Vector3f(0.35F, 0.6F, 1.0F), 1.0F);

    /**
     * Lets mother() find the mother again by UUID after the cached reference below is dropped or
     * was never set.
     */
    @Nullable
    private UUID motherId;
    @Nullable
    private MotherOfStonesEntity mother;

    /**
     * Ticks left in the current action; when the goal's pre-decrement reaches 0 it calls finish()
     * instead of acting().
     */
    private int actionTicks;
    /**
     * Ticks elapsed since begin() or showAction(), passed to acting() as age.
     */
    private int stageTime;
    /** 个体招式冷却(tick)。 */
    private int cooldown = 20;
    /** poisestone 是否已重组过(仅一次)。 */
    private boolean reformed;
    /** 主母缺席的连续 tick 数。 */
    private int orphanTicks;
    /** 冲撞方向(水平单位向量)。 */
    private Vec3 rush = Vec3.f_82478_;

    /**
     * UUIDs already hit by blowLine() in the current action; begin() clears it, so each rush hits
     * a target at most once, while showAction() leaves it intact.
     */
    private final Set<UUID> struck = new HashSet<>();

    public MotherOfStonesGuardEntity(EntityType<? extends MotherOfStonesGuardEntity> type, Level level) {
        super(type, level);
        this.f_21364_ = 5;
        this.m_274367_(1.0F);
    }

    /**
     * The attack value set here is replaced in raise() with the mother's current value, so power()
     * scales with the mother.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 40.0D) // 占位值,raise() 按品类覆写
                .m_22268_(Attributes.f_22281_, 13.0D)
                .m_22268_(Attributes.f_22284_, 6.0D)
                .m_22268_(Attributes.f_22278_, 0.4D)
                .m_22268_(Attributes.f_22279_, 0.27D)
                .m_22268_(Attributes.f_22277_, 40.0D);
    }

    // ==================== 孵出 ====================

    /**
     * 由主母在指定位置召出一只守卫,以出场动作开始;实体创建失败时返回 null。
     */
    @Nullable
    public static MotherOfStonesGuardEntity raise(ServerLevel level, MotherOfStonesEntity mother, Vec3 at, int kind) {
        // Creation through the registered type can yield null, which raise() passes on to the
        // caller.
        MotherOfStonesGuardEntity guard =
                (MotherOfStonesGuardEntity) MotherOfStonesRegistry.GUARD.get().m_20615_(level);
        if (guard == null) {
            return null;
        }
        // Kind is set before the size refresh so m_6972_ returns that kind's dimensions.
        guard.f_19804_.m_135381_(DATA_KIND, kind);
        guard.m_6210_();
        // Radians to degrees plus 90, which is 180 degrees from what faceTowards() would give for
        // the mother's position, so the guard starts facing straight away from her; for example,
        // with the mother due east of the spawn point atan2 gives 0, so yaw is 90 here versus -90
        // in faceTowards().
        float yaw = (float) (Mth.m_14136_(mother.m_20189_() - at.f_82481_, mother.m_20185_() - at.f_82479_)
                * 57.2957763671875) + 90F;
        guard.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, yaw, 0.0F);
        guard.f_20883_ = yaw;
        guard.f_20885_ = yaw;
        guard.mother = mother;
        guard.motherId = mother.m_20148_();
        ChapterBossEntity.enlist(guard, mother);
        // Max health is set before current health, so the current value is not clamped to the 40
        // placeholder.
        double hp = kind == 1 ? MotherOfStonesConfig.poisestoneHealth() : MotherOfStonesConfig.palestoneHealth();
        guard.m_21051_(Attributes.f_22276_).m_22100_(hp);
        guard.m_21051_(Attributes.f_22281_).m_22100_(mother.m_21133_(Attributes.f_22281_));
        guard.m_21153_((float) hp);
        // The mother's target may be null here; foe() supplies a fallback on later ticks.
        guard.m_6710_(mother.m_5448_());
        // Begun before the entity is added, so it enters the world already in the emerge action
        // and cannot be hurt.
        guard.begin(1);
        level.m_7967_(guard);
        // Samples the block just under the spawn point; when that state tests true for m_60795_ a
        // fixed block is used, so the burst always has a texture.
        BlockState ground = level.m_8055_(BlockPos.m_274561_(at.f_82479_, at.f_82480_ - 0.5, at.f_82481_));
        if (ground.m_60795_()) {
            ground = Blocks.f_50069_.m_49966_();
        }
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, ground),
                at.f_82479_, at.f_82480_ + 0.3, at.f_82481_, 40, 0.6, 0.3, 0.6, 0.15);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_144206_, mother.m_5720_(), 1.6F, 0.6F);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_144233_, mother.m_5720_(), 1.4F, 0.7F);
        return guard;
    }

    public int kind() {
        return this.f_19804_.m_135370_(DATA_KIND);
    }

    public boolean isPoisestone() {
        return this.kind() == 1;
    }

    /** 是否隶属该主母。 */
    public boolean servesMother(MotherOfStonesEntity boss) {
        // Returns false when motherId is null, since equals(null) is false.
        return boss.m_20148_().equals(this.motherId);
    }

    @Nullable
    public MotherOfStonesEntity mother() {
        // Drops a cached mother once removed, then re-resolves by UUID on each call while the
        // cache is empty; on a client, or when the UUID names no matching entity, it returns null.
        if (this.mother != null && this.mother.m_213877_()) {
            this.mother = null;
        }
        if (this.mother == null && this.motherId != null
                && this.m_9236_() instanceof ServerLevel sl
                && sl.m_8791_(this.motherId) instanceof MotherOfStonesEntity m) {
            this.mother = m;
        }
        return this.mother;
    }

    // ==================== 同步数据 ====================

    @Override
    protected void m_8097_() {
        // All three values start at 0, which means kind 0, idle, and serial 0.
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_KIND, 0);
        this.f_19804_.m_135372_(DATA_ACTION, 0);
        this.f_19804_.m_135372_(DATA_SERIAL, 0);
    }

    @Override
    public void m_7350_(EntityDataAccessor<?> key) {
        // Runs whenever a synced value changes; a serial change stamps the start tick for
        // actionAge(), and a kind change refreshes the size so the client hitbox matches.
        super.m_7350_(key);
        if (DATA_SERIAL.equals(key)) {
            this.actionStartTick = this.f_19797_;
        }
        if (DATA_KIND.equals(key)) {
            this.m_6210_();
        }
    }

    public int getAction() {
        return this.f_19804_.m_135370_(DATA_ACTION);
    }

    public int getActionSerial() {
        return this.f_19804_.m_135370_(DATA_SERIAL);
    }

    /**
     * Tick count at the last serial change; only m_7350_ writes it.
     */
    private int actionStartTick;

    /**
     * Ticks since the action began plus the partial tick, floored at 0; for a start at tick 100,
     * at tick 105 with partial 0.5 this gives 5.5.
     */
    public float actionAge(float partialTick) {
        return Math.max(0.0F, this.f_19797_ - this.actionStartTick + partialTick);
    }

    /**
     * Length comes from G_LENGTH with a floor of 1; a length of 1 means the next goal tick goes
     * straight to finish() and acting() never runs.
     */
    private void begin(int action) {
        this.f_19804_.m_135381_(DATA_ACTION, action);
        this.f_19804_.m_135381_(DATA_SERIAL, this.f_19804_.m_135370_(DATA_SERIAL) + 1);
        this.actionTicks = Math.max(1, MotherOfStonesActions.G_LENGTH[action]);
        this.stageTime = 0;
        this.struck.clear();
        this.m_21573_().m_26573_();
    }

    /**
     * Returns to idle and sets the cooldown the goal must count down before choosing another move.
     */
    private void done(int cd) {
        this.f_19804_.m_135381_(DATA_ACTION, 0);
        this.f_19804_.m_135381_(DATA_SERIAL, this.f_19804_.m_135370_(DATA_SERIAL) + 1);
        this.cooldown = cd;
    }

    /** 外部指派招式;仅在服务端且空闲时开始。 */
    public boolean startMove(int id) {
        // Only starts on the server while idle, turning toward the current target first so
        // directional moves aim at it.
        if (this.getAction() == 0 && !this.m_9236_().f_46443_) {
            LivingEntity t = this.m_5448_();
            if (t != null) {
                this.faceTowards(t.m_20182_());
            }
            this.begin(id);
            return true;
        }
        return false;
    }

    /** 仅设置动作与时长(不清导航、不清命中记录)。 */
    public void showAction(int id, int durationTicks) {
        // Unlike begin(), the duration is not floored; a value of 0 or less finishes on the next
        // goal tick.
        this.f_19804_.m_135381_(DATA_ACTION, id);
        this.f_19804_.m_135381_(DATA_SERIAL, this.f_19804_.m_135370_(DATA_SERIAL) + 1);
        this.actionTicks = durationTicks;
        this.stageTime = 0;
    }

    /** 出场与重组期间免伤。 */
    public boolean isUntouchable() {
        // Emerge (1) and both reform stages (7, 8) block damage in m_6469_ unless the source
        // carries the bypass tag, and also make the guard unpushable.
        int a = this.getAction();
        return a == 1 || a == 7 || a == 8;
    }

    // ==================== 行为 ====================

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(1, new GuardGoal());
    }

    /** 单目标 AI:推进当前招式,空闲时择招或追击。 */
    private class GuardGoal extends Goal {
        /**
         * Countdown between path recalculations while chasing.
         */
        private int repath;

        GuardGoal() {
            this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.JUMP));
        }

        /**
         * Both checks return true, so the goal never stops and its tick runs every server tick.
         */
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
            ServerLevel sl = (ServerLevel) MotherOfStonesGuardEntity.this.m_9236_();
            LivingEntity t = foe();
            int a = MotherOfStonesGuardEntity.this.getAction();
            // The cooldown keeps counting down during actions, but done() overwrites it when an
            // action ends.
            MotherOfStonesGuardEntity.this.cooldown =
                    Math.max(0, MotherOfStonesGuardEntity.this.cooldown - 1);

            // age is read before the increment, so the first acting tick sees age 0; with length
            // N, acting() runs for ages 0 to N-2 and finish() runs on tick N, for example ages
            // 0–18 and finish on tick 20 when N is 20.
            if (a != 0) {
                int age = MotherOfStonesGuardEntity.this.stageTime++;
                if (--MotherOfStonesGuardEntity.this.actionTicks > 0) {
                    acting(sl, a, t, age);
                } else {
                    finish(sl, a, t);
                }
                return;
            }
            if (t == null) {
                MotherOfStonesGuardEntity.this.m_21573_().m_26573_();
                return;
            }
            MotherOfStonesGuardEntity.this.m_21563_().m_24960_(t, 30.0F, 30.0F);
            // Center distance minus the two half widths approximates the edge gap; with a 1.1-wide
            // guard and a 0.6-wide foe 2.5 apart, the gap is 2.5 - 0.85 = 1.65, too far for the
            // combo but still close enough to keep chasing.
            double gap = MotherOfStonesGuardEntity.this.m_20270_(t)
                    - (MotherOfStonesGuardEntity.this.m_20205_() + t.m_20205_()) * 0.5;

            // 贴身用连击;中距离且可见时随机选弹幕或冲撞
            if (MotherOfStonesGuardEntity.this.cooldown == 0) {
                // Between 1.6 and 3.5, or without line of sight, no move is chosen and the guard
                // only closes in.
                if (gap < 1.6) {
                    MotherOfStonesGuardEntity.this.faceTowards(t.m_20182_());
                    MotherOfStonesGuardEntity.this.begin(2);
                    return;
                }
                if (gap > 3.5 && gap < 12.0 && MotherOfStonesGuardEntity.this.m_142582_(t)) {
                    MotherOfStonesGuardEntity.this.faceTowards(t.m_20182_());
                    // 55 of the 100 possible rolls pick the volley (action 3); the rest pick the
                    // rush wind-up (action 4).
                    boolean volley = MotherOfStonesGuardEntity.this.f_19796_.m_188503_(100) < 55;
                    MotherOfStonesGuardEntity.this.begin(volley ? 3 : 4);
                    return;
                }
            }
            // Repaths every 10 ticks or when the current path is done, and stops once within 1.2.
            if (gap > 1.2) {
                if (--this.repath <= 0 || MotherOfStonesGuardEntity.this.m_21573_().m_26571_()) {
                    this.repath = 10;
                    MotherOfStonesGuardEntity.this.m_21573_().m_5624_(t, 1.0D);
                }
            } else {
                MotherOfStonesGuardEntity.this.m_21573_().m_26573_();
            }
        }
    }

    /**
     * 当前目标:自身目标失效时改用主母的目标,再退而取 24 格内最近的非创造、非旁观玩家。
     */
    @Nullable
    private LivingEntity foe() {
        // Each fallback is also stored as the guard's own target, so later ticks keep it; the
        // result is null only when no live candidate is found.
        LivingEntity t = this.m_5448_();
        MotherOfStonesEntity m = this.mother();
        if (t == null || !t.m_6084_()) {
            if (m != null && m.m_5448_() != null && m.m_5448_().m_6084_()) {
                t = m.m_5448_();
                this.m_6710_(t);
            }
        }
        if (t == null || !t.m_6084_()) {
            Player near = this.m_9236_().m_45930_(this, 24.0D);
            if (near != null && !near.m_5833_() && !near.m_7500_()) {
                t = near;
                this.m_6710_(t);
            }
        }
        return (t != null && t.m_6084_()) ? t : null;
    }

    /**
     * Per-tick effects of the running action; the goal calls this only while ticks remain, and
     * finish() handles the final tick.
     */
    private void acting(ServerLevel sl, int a, @Nullable LivingEntity t, int age) {
        switch (a) {
            // Emerge: stands still, kicks up ground dust every third tick and plays a sound at age
            // 14.
            case 1 -> {
                this.still();
                if (age % 3 == 0) {
                    BlockState gs = sl.m_8055_(BlockPos.m_274561_(
                            this.m_20185_(), this.m_20186_() - 0.5, this.m_20189_()));
                    if (!gs.m_60795_()) {
                        sl.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, gs),
                                this.m_20185_(), this.m_20186_() + 0.2, this.m_20189_(), 8, 0.4, 0.1, 0.4, 0.08);
                    }
                }
                if (age == 14) {
                    this.m_5496_(SoundEvents.f_144233_, 1.2F, 0.8F);
                }
            }
            case 2 -> this.combo(sl, t, age);
            // Volley: tracks the target until age 18, shows charge dust at ages 6, 9, 12 and 15,
            // then fires once at age 18.
            case 3 -> {
                this.still();
                if (age < 18 && t != null) {
                    this.faceTowards(t.m_20182_());
                }
                if (age > 4 && age < 18 && age % 3 == 0) {
                    Vec3 crown = this.crownAt();
                    sl.m_8767_(this.isPoisestone() ? BLUE_DUST : PALE_DUST,
                            crown.f_82479_, crown.f_82480_, crown.f_82481_, 3, 0.3, 0.3, 0.3, 0.0);
                    if (age == 6) {
                        this.m_5496_(SoundEvents.f_276532_, 1.2F, 1.4F);
                    }
                }
                if (age == 18) {
                    this.spray(sl, t);
                }
            }
            // Rush wind-up: turns to the target every tick, with a ground burst and sound at ages
            // 4 and 10.
            case 4 -> {
                this.still();
                if (t != null) {
                    this.faceTowards(t.m_20182_());
                }
                if (age == 4 || age == 10) {
                    BlockState gs = sl.m_8055_(BlockPos.m_274561_(
                            this.m_20185_(), this.m_20186_() - 0.5, this.m_20189_()));
                    if (!gs.m_60795_()) {
                        sl.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, gs),
                                this.m_20185_(), this.m_20186_() + 0.1, this.m_20189_(), 10, 0.3, 0.1, 0.3, 0.1);
                    }
                    this.m_5496_(SoundEvents.f_144234_, 1.4F, 0.6F);
                }
            }
            // Rush: moves 0.42 blocks per tick horizontally along rush and keeps the vertical
            // velocity so gravity still applies.
            case 5 -> {
                if (age < 6 && t != null) {
                    Vec3 to = new Vec3(t.m_20185_() - this.m_20185_(), 0.0, t.m_20189_() - this.m_20189_());
                    if (to.m_82556_() > 1.0E-4) {
                        this.rush = to.m_82541_(); // 起冲几帧内锁向,之后方向不再修正
                    }
                }
                this.faceTowards(this.m_20182_().m_82549_(this.rush));
                this.m_20334_(this.rush.f_82479_ * 0.42, this.m_20184_().f_82480_, this.rush.f_82481_ * 0.42);
                this.f_19812_ = true;
                if (age % 3 == 0) {
                    this.m_5496_(SoundEvents.f_144234_, 1.2F, 0.7F);
                    sl.m_8767_(ParticleTypes.f_123796_, this.m_20185_(), this.m_20186_() + 0.2,
                            this.m_20189_(), 2, 0.2, 0.05, 0.2, 0.01);
                }
                // 冲撞扫伤(同一目标每次冲撞至多一次)
                Vec3 from = this.m_20182_().m_82520_(0, 0.8, 0);
                Vec3 end = from.m_82549_(this.rush.m_82490_(1.3));
                int hit = this.blowLine(from, end, 1.0, 0.7F, 0.8);
                // Ends on any landed hit, or when the f_19862_ flag is set after age 2, so the
                // first ticks of movement do not cut the rush short.
                if (hit > 0 || (this.f_19862_ && age > 2)) {
                    this.actionTicks = 1; // 冲撞止步,下一 tick 交 finish()
                }
            }
            // Post-rush pause and the first reform stage only hold still until finish().
            case 6, 7 -> {
                this.still();
            }
            case 8 -> {
                this.still();
                if (age % 3 == 0) {
                    sl.m_8767_(BLUE_DUST, this.m_20185_(), this.m_20186_() + 0.5, this.m_20189_(),
                            4, 0.4, 0.3, 0.4, 0.0);
                }
            }
            default -> {
            }
        }
    }

    /**
     * Decides what follows each action: some chain into the next stage and the rest return to idle
     * with a cooldown.
     */
    private void finish(ServerLevel sl, int a, @Nullable LivingEntity t) {
        switch (a) {
            // End of reform restores full health, so a reformed kind-1 guard comes back at its
            // maximum.
            case 8 -> {
                this.m_21153_(this.m_21233_());
                this.done(15);
            }
            // nextInt(10) gives 0 to 9, so the post-emerge cooldown is 10 to 19 ticks.
            case 1 -> this.done(10 + this.f_19796_.m_188503_(10));
            case 4 -> {
                // Aims the rush at the target or along the facing direction; a near-zero offset
                // falls back to the facing so normalizing never divides by zero.
                this.rush = t != null
                        ? new Vec3(t.m_20185_() - this.m_20185_(), 0.0, t.m_20189_() - this.m_20189_())
                        : facingFlat();
                this.rush = this.rush.m_82556_() < 1.0E-4 ? facingFlat() : this.rush.m_82541_();
                this.begin(5);
            }
            case 5 -> this.begin(6);
            case 7 -> {
                this.begin(8);
                this.m_5496_(SoundEvents.f_276532_, 1.4F, 1.2F);
            }
            // Combo, volley and post-rush pause end here, with a cooldown of 25 to 44 ticks.
            default -> this.done(25 + this.f_19796_.m_188503_(20));
        }
    }

    /**
     * Combo timeline by age: narrow sweep at 8, wide sweep at 18, hop at 27, slam at 32; it turns
     * toward the target only in the gaps 0–6, 13–16 and 23–25.
     */
    private void combo(ServerLevel sl, @Nullable LivingEntity t, int age) {
        if ((age < 7 || (age > 12 && age < 17) || (age > 22 && age < 26)) && t != null) {
            this.faceTowards(t.m_20182_());
        }
        // Lunges forward at ages 6 to 8; ages 27 to 31 skip still() so the hop velocity is not
        // cancelled.
        if (age >= 6 && age <= 8) {
            this.step(0.25);
        } else if (age < 27 || age >= 32) {
            this.still();
        }
        // 扇 A(窄)
        if (age == 8) {
            this.blow(1.9, 55.0, 0.5F, 0.5);
            this.m_5496_(SoundEvents.f_144236_, 1.4F, 0.6F);
            this.m_5496_(SoundEvents.f_12314_, 0.8F, 0.7F);
        }
        // 扇 B(宽)
        if (age == 18) {
            this.blow(1.9, 85.0, 0.5F, 0.5);
            this.m_5496_(SoundEvents.f_144236_, 1.4F, 0.6F);
            this.m_5496_(SoundEvents.f_12314_, 0.8F, 0.7F);
        }
        if (age == 27) {
            Vec3 f = this.facingFlat();
            this.m_20334_(f.f_82479_ * 0.25, 0.42, f.f_82481_ * 0.25);
            this.f_19812_ = true;
        }
        if (age == 32) { // 跃起后落地砸击
            Vec3 center = this.m_20182_().m_82549_(this.facingFlat().m_82490_(0.8));
            // Victims are first found in a box around a point 0.8 ahead of the guard, then kept
            // only if their horizontal squared distance is under 4 (within 2 blocks), using their
            // own Y so height is ignored.
            for (LivingEntity v : sl.m_6443_(LivingEntity.class,
                    new AABB(center, center).m_82377_(2.2, 1.5, 2.2), this::isFoe)) {
                if (v.m_20275_(center.f_82479_, v.m_20186_(), center.f_82481_) < 4.0) {
                    this.hurtFoe(v, this.power(0.6F), v.m_20182_().m_82546_(center), 0.6, 0.25);
                }
            }
            BlockState gs = sl.m_8055_(BlockPos.m_274561_(
                    this.m_20185_(), this.m_20186_() - 0.5, this.m_20189_()));
            if (!gs.m_60795_()) {
                sl.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, gs),
                        center.f_82479_, this.m_20186_() + 0.2, center.f_82481_, 25, 0.8, 0.1, 0.8, 0.15);
            }
            sl.m_8767_(ParticleTypes.f_123796_, center.f_82479_, this.m_20186_() + 0.3, center.f_82481_,
                    8, 0.6, 0.1, 0.6, 0.03);
            this.m_5496_(SoundEvents.f_144233_, 1.6F, 0.6F);
            this.m_5496_(SoundEvents.f_11668_, 0.4F, 0.8F);
        }
    }

    /**
     * Fires five shards from the crown toward a point 0.4 below the target's aim position, or
     * along the facing direction when there is no target.
     */
    private void spray(ServerLevel sl, @Nullable LivingEntity t) {
        Vec3 from = this.crownAt();
        Vec3 aim = t != null ? t.m_146892_().m_82520_(0, -0.4, 0).m_82546_(from) : this.facingFlat();
        aim = aim.m_82556_() < 1.0E-4 ? this.facingFlat() : aim.m_82541_();
        for (int i = 0; i < 5; i++) {
            // Spreads the shards at -18, -9, 0, 9 and 18 degrees, each jittered by up to ±2.
            double ang = (i - 2) * 9.0 + (this.f_19796_.m_188500_() - 0.5) * 4.0;
            // The vertical tilt is (0 to 1 - 0.4) * 0.08, so -0.032 to +0.048, biased slightly
            // upward before renormalizing.
            Vec3 dir = aim.m_82524_((float) Math.toRadians(ang))
                    .m_82520_(0, (this.f_19796_.m_188500_() - 0.4) * 0.08, 0).m_82541_();
            MotherOfStonesShardEntity.shoot(sl, this, from.m_82549_(dir.m_82490_(0.4)), dir.m_82490_(1.05),
                    this.power(0.35F), this.isPoisestone());
        }
        sl.m_8767_(this.isPoisestone() ? BLUE_DUST : PALE_DUST,
                from.f_82479_, from.f_82480_, from.f_82481_, 12, 0.3, 0.3, 0.3, 0.0);
        this.m_5496_(SoundEvents.f_144050_, 1.4F, 1.3F);
        this.m_5496_(SoundEvents.f_11687_, 1.0F, 0.6F);
    }

    /** 头冠位置(弹幕起点与粒子点,略向前偏)。 */
    public Vec3 crownAt() {
        // Per-kind height, with the point moved 0.3 forward so shots and particles start in front
        // of the body.
        double h = this.isPoisestone() ? 1.7 : 1.6;
        return this.m_20182_().m_82520_(0, h, 0).m_82549_(this.facingFlat().m_82490_(0.3));
    }

    // ==================== 判定 ====================

    public boolean isFoe(LivingEntity e) {
        // When the mother can be resolved, her rules decide; otherwise the guard applies its own
        // checks, which exclude itself, dead entities, boss-side entities, and spectator or
        // creative players.
        MotherOfStonesEntity m = this.mother();
        if (m != null) {
            return m.isFoe(e);
        }
        return e != this && e.m_6084_() && e.m_5789_() && !ChapterBossEntity.isBossSide(e)
                && !(e instanceof Player p && (p.m_5833_() || p.m_7500_()));
    }

    private float power(float coef) {
        // Scales the attack value; at the default 13, a shard's 0.35 gives 4.55 damage.
        return (float) this.m_21133_(Attributes.f_22281_) * coef;
    }

    /** 前方扇形扫击,返回命中数。 */
    private int blow(double reach, double halfDeg, float coef, double knockback) {
        Vec3 f = this.facingFlat();
        int n = 0;
        // Candidates come from the bounding box grown by reach + 0.5, then distance and angle
        // filters trim them.
        for (LivingEntity v : this.m_9236_().m_6443_(LivingEntity.class,
                this.m_20191_().m_82377_(reach + 0.5, 1.0, reach + 0.5), this::isFoe)) {
            Vec3 to = new Vec3(v.m_20185_() - this.m_20185_(), 0.0, v.m_20189_() - this.m_20189_());
            // Measures edge to edge: with reach 1.9, a 1.1-wide guard and a 0.6-wide foe, the foe
            // is hit if its center is within 1.9 + 0.55 + 0.3 = 2.75.
            if (to.m_82553_() - v.m_20205_() * 0.5 > reach + this.m_20205_() * 0.5) {
                continue;
            }
            // The angle test is skipped when the foe is within about 0.55 horizontally, so
            // overlapping foes are always hit; the clamp keeps acos away from NaN caused by
            // rounding.
            if (to.m_82556_() > 0.3 && Math.toDegrees(Math.acos(
                    Mth.m_14008_(f.m_82526_(to.m_82541_()), -1.0, 1.0))) > halfDeg) {
                continue;
            }
            // Only hits that hurtFoe() reports as landed count.
            if (this.hurtFoe(v, this.power(coef), to, knockback, 0.1)) {
                n++;
            }
        }
        return n;
    }

    /** 直线冲撞判定;同一招内每个目标只命中一次,返回命中数。 */
    private int blowLine(Vec3 from, Vec3 to, double radius, float coef, double knockback) {
        int n = 0;
        for (LivingEntity v : this.m_9236_().m_6443_(LivingEntity.class,
                new AABB(from, to).m_82400_(radius + 0.5), this::isFoe)) {
            // A foe is hit if its box, grown by half the radius, crosses the segment or contains
            // its end point.
            if (!v.m_20191_().m_82400_(radius * 0.5).m_82371_(from, to).isPresent()
                    && !v.m_20191_().m_82400_(radius * 0.5).m_82390_(to)) {
                continue;
            }
            // Geometry is checked before recording, so a foe missed on an early tick can still be
            // hit later in the same rush.
            if (!this.struck.add(v.m_20148_())) {
                continue;
            }
            if (this.hurtFoe(v, this.power(coef), to.m_82546_(from), knockback, 0.2)) {
                n++;
            }
        }
        return n;
    }

    private boolean hurtFoe(LivingEntity v, float damage, Vec3 away, double knockback, double lift) {
        // Clears the victim's f_19802_ timer only when this guard caused the last recorded damage,
        // so other sources' timers stay intact.
        if (v.f_19802_ > 10 && v.m_21225_() != null
                && v.m_21225_().m_7639_() == this) {
            v.f_19802_ = 0; // 让本体的连击能接连命中
        }
        if (!v.m_6469_(this.m_269291_().m_269333_(this), damage)) {
            return false;
        }
        Vec3 flat = new Vec3(away.f_82479_, 0.0, away.f_82481_);
        if (knockback > 0.0 && flat.m_82556_() > 1.0E-4) {
            flat = flat.m_82541_();
            // The direction is negated because this knockback call pushes opposite to the vector
            // it is given, so the victim is driven along away.
            v.m_147240_(knockback, -flat.f_82479_, -flat.f_82481_);
        }
        if (lift > 0.0) {
            v.m_20256_(v.m_20184_().m_82520_(0, lift, 0));
            v.f_19864_ = true;
        }
        return true;
    }

    private Vec3 facingFlat() {
        // Horizontal unit vector from the current yaw with pitch 0.
        return Vec3.m_82498_(0.0F, this.m_146908_());
    }

    private void faceTowards(Vec3 p) {
        // Skips when the point is horizontally on top of the guard, since atan2 would give a
        // meaningless yaw; the guard's own Y is swapped for p's Y so only horizontal distance
        // counts.
        if (p.m_82531_(this.m_20185_(), p.f_82480_, this.m_20189_()) < 1.0E-4) {
            return;
        }
        // Subtracts 90 to turn the atan2 angle into yaw; a point due +X gives atan2 = 0 and a yaw
        // of -90.
        float yaw = (float) (Mth.m_14136_(p.f_82481_ - this.m_20189_(), p.f_82479_ - this.m_20185_())
                * 57.2957763671875) - 90F;
        this.m_146922_(yaw);
        this.f_20883_ = yaw;
        this.f_20885_ = yaw;
    }

    private void still() {
        this.m_21573_().m_26573_();
        // Keeps vertical velocity so the guard still falls while holding position.
        this.m_20256_(this.m_20184_().m_82542_(0.0, 1.0, 0.0));
    }

    private void step(double speed) {
        Vec3 f = this.facingFlat();
        this.m_20334_(f.f_82479_ * speed, this.m_20184_().f_82480_, f.f_82481_ * speed);
    }

    // ==================== 生命周期 ====================

    @Override
    public void m_8119_() {
        super.m_8119_();
        // On the client, the volley's charge shows extra particles on about half of the ticks
        // before age 18, timed from the synced serial.
        if (this.m_9236_().f_46443_) {
            if (this.getAction() == 3
                    && this.actionAge(0.0F) < 18.0F && this.f_19796_.m_188503_(2) == 0) {
                Vec3 crown = this.crownAt();
                this.m_9236_().m_7106_(ParticleTypes.f_123810_,
                        crown.f_82479_ + this.f_19796_.m_188583_() * 0.2,
                        crown.f_82480_ + this.f_19796_.m_188500_() * 0.3,
                        crown.f_82481_ + this.f_19796_.m_188583_() * 0.2, 0.0, 0.01, 0.0);
            }
            return;
        }
        MotherOfStonesEntity m = this.mother();
        if (m != null && m.m_6084_()) {
            this.orphanTicks = 0;
        } else if (++this.orphanTicks > 40) {
            this.crumbleAway(); // 主母不在,崩解
        }
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Rejects one damage type and all boss-side attackers outright, so the boss and its allies
        // cannot hurt the guard.
        Entity attacker = source.m_7639_();
        // 该伤害类型与首领阵营的伤害一概无效
        if (source.m_276093_(DamageTypes.f_268612_)
                || (attacker != null && ChapterBossEntity.isBossSide(attacker))) {
            return false;
        }
        if (this.isUntouchable() && !source.m_269533_(DamageTypeTags.f_268738_)) {
            return false;
        }
        boolean hit = super.m_6469_(source, amount);
        if (hit && this.m_9236_() instanceof ServerLevel sl) {
            sl.m_8767_(this.isPoisestone() ? BLUE_DUST : PALE_DUST,
                    this.m_20185_(), this.m_20186_() + 1.2, this.m_20189_(), 6, 0.3, 0.4, 0.3, 0.0);
            // Retargets only attackers that isFoe() accepts.
            if (attacker instanceof LivingEntity a && this.isFoe(a)) {
                this.m_6710_(a);
            }
        }
        return hit;
    }

    @Override
    protected void m_6475_(DamageSource source, float amount) {
        // poisestone 受致命一击时留 1 点血并重组一次
        if (this.isPoisestone() && !this.reformed && !source.m_269533_(DamageTypeTags.f_268738_)
                && amount >= this.m_21223_()) {
            this.reformed = true;
            super.m_6475_(source, Math.max(0.0F, this.m_21223_() - 1.0F));
            this.m_21153_(1.0F);
            // Starts action 7, which blocks damage and then chains through finish() into action 8
            // and a full heal.
            this.begin(7);
            if (this.m_9236_() instanceof ServerLevel sl) {
                sl.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_152496_.m_49966_()),
                        this.m_20185_(), this.m_20186_() + 1.0, this.m_20189_(), 30, 0.4, 0.6, 0.4, 0.1);
                sl.m_8767_(BLUE_DUST, this.m_20185_(), this.m_20186_() + 1.4, this.m_20189_(),
                        16, 0.4, 0.4, 0.4, 0.0);
            }
            this.m_5496_(SoundEvents.f_144233_, 1.6F, 0.6F);
            this.m_5496_(SoundEvents.f_144050_, 1.2F, 0.8F);
            return;
        }
        super.m_6475_(source, amount);
    }

    /** 崩解并移除(仅服务端)。 */
    public void crumbleAway() {
        // Checking for removal lets repeated calls from the orphan countdown run the effects only
        // once.
        if (!(this.m_9236_() instanceof ServerLevel sl) || this.m_213877_()) {
            return;
        }
        sl.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_152496_.m_49966_()),
                this.m_20185_(), this.m_20186_() + 1.0, this.m_20189_(), 40, 0.4, 0.7, 0.4, 0.1);
        sl.m_8767_(this.isPoisestone() ? BLUE_DUST : PALE_DUST,
                this.m_20185_(), this.m_20186_() + 1.4, this.m_20189_(), 16, 0.4, 0.4, 0.4, 0.0);
        sl.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_144233_,
                this.m_5720_(), 1.4F, 0.6F);
        this.m_146870_();
    }

    @Override
    public boolean m_6094_() {
        // Cannot be pushed while untouchable.
        return !this.isUntouchable() && super.m_6094_();
    }

    @Override
    public boolean m_6087_() {
        // Not targetable through m_6087_ during the emerge action.
        return this.getAction() != 1 && super.m_6087_();
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        // Kind 1 is narrower and taller; these widths feed the gap check in the goal and the
        // half-width terms in blow().
        return this.isPoisestone()
                ? EntityDimensions.m_20395_(0.9F, 2.0F)
                : EntityDimensions.m_20395_(1.1F, 1.9F);
    }

    @Override
    protected boolean m_6125_() {
        return false;
    }

    @Override
    public boolean m_142391_() {
        return false;
    }

    @Override
    public boolean m_6785_(double d) {
        return false;
    }

    @Override
    public boolean m_142535_(float d, float m, DamageSource s) {
        return false;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
    }

    // ==================== 音效 ====================

    @Override
    protected Component m_5677_() {
        // Translation key chosen by kind.
        return Component.m_237115_(this.isPoisestone()
                ? "entity.wukong.mother_of_stones_guard.poisestone"
                : "entity.wukong.mother_of_stones_guard.palestone");
    }

    @Override
    protected SoundEvent m_7515_() {
        return SoundEvents.f_144234_;
    }

    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        return this.isPoisestone() ? SoundEvents.f_144245_ : SoundEvents.f_144236_;
    }

    @Override
    protected SoundEvent m_5592_() {
        return this.isPoisestone() ? SoundEvents.f_144050_ : SoundEvents.f_144233_;
    }

    @Override
    protected void m_7355_(BlockPos pos, BlockState state) {
        // Same step sound for both kinds, pitched higher for kind 1.
        this.m_5496_(SoundEvents.f_144234_, 0.6F, this.isPoisestone() ? 1.3F : 0.8F);
    }
}
