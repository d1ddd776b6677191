/*
 * Drives a three-form boss. chooseMove picks a weighted routine from the form and the distance,
 * startMove sets that routine's cooldown and begins its first action, whileActing runs the action
 * tick by tick, and finishAction chains the next action or a rest. checkPhases starts the
 * head-toss chain or the renegade chain once configured thresholds are crossed, and those chains
 * switch the form. In HEAD_BACK form most actions run at pace 1.2: begin and rest shorten
 * durations, while at and during scale the elapsed ticks, so timings written in base ticks still
 * fire once. Spawned helpers are tracked by UUID and resolved through find; keepStormsUp rebuilds
 * a missing wall or tornado, and cleanUp removes every helper.
 */
package com.elneren.wukong.boss.yellowwind;

import com.elneren.wukong.entity.ShockwaveEntity;
import com.elneren.wukong.entity.boss.ChapterBossEntity;
import com.elneren.wukong.relic.Relic;
import com.elneren.wukong.spell.form.FormLogic;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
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
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * 黄风大圣 Boss：三种形态（持头、无头、头归），按配置的血量阈值依次切换。
 */
public class YellowWindSageEntity extends ChapterBossEntity {

    // 形体 -------------------------------------------------------------------
    public static final int WITH_HEAD = 0;
    public static final int HEADLESS = 1;
    public static final int HEAD_BACK = 2;

    // 招式（动作编号）--------------------------------------------------------
    public static final int BLADES_SWING1 = 1;
    public static final int BLADES_SWING2 = 2;
    public static final int BLADES_VAULT = 3;
    public static final int COMBO_SWEEP = 4;
    public static final int COMBO_DOUBLE = 5;
    public static final int COMBO_SLAM = 6;
    public static final int SLASH_WAVE = 7;
    public static final int STAB_CHARGE = 8;
    public static final int STAB_DRIVE = 9;
    public static final int PLANT_VAULT = 10;
    public static final int PLANT_STOMP = 11;
    public static final int STOMP = 12;
    public static final int GLOW_STOMP = 13;
    public static final int STOMP_SLASH = 14;
    public static final int RETREAT_SLASH = 15;
    public static final int CHARGE_THRUST = 16;
    public static final int LEAP_BACK = 17;
    public static final int LEAP_SLICE = 18;
    public static final int FLING_SPIN = 19;
    public static final int FLING_ROLL = 20;
    public static final int KICK = 21;
    public static final int SAMADHI_TOSS = 22;
    public static final int SAMADHI_STOMP = 23;
    public static final int SAMADHI_WHIRL = 24;
    public static final int SAMADHI_STORM = 25;
    public static final int SAND_HIDE = 26;
    public static final int SAND_LEAP = 27;
    public static final int SAND_STOMP_FLY = 28;
    public static final int SAND_RUSH = 29;
    public static final int SAND_RETURN = 30;
    public static final int CLONE_CALL = 31;
    public static final int FIST_GLOW = 32;
    public static final int FIST_PUNCH = 33;
    public static final int HAND_UPSWING = 34;
    public static final int WHIRL_SWEEP = 35;
    public static final int DIVE = 36;
    public static final int GRAB_CROUCH = 37;
    public static final int GRAB_KICK = 38;
    public static final int GRAB = 39;
    public static final int FUBAN_ROAR = 40;
    public static final int FUBAN_WAIT = 41;
    public static final int RENEGADE_CALL = 42;
    public static final int RENEGADE_TORNADO = 43;
    public static final int THROW_LEAP_OFF = 44;
    public static final int THROW_WAVES = 45;
    public static final int THROW_HURL = 46;
    public static final int THROW_DASH = 47;
    public static final int THROW_SLASHES = 48;
    public static final int INTRO = 49;
    public static final int CLONE_RISE = 51;
    public static final int CLONE_SPEARS = 52;
    public static final int CLONE_CRUMBLE = 53;

    // 套路权重索引 -----------------------------------------------------------
    public static final int TRIPLE_BLADES = 0;
    public static final int TRIDENT_COMBO = 1;
    public static final int SLASH_INTO_SLAM = 2;
    public static final int STAB_ERUPTION = 3;
    public static final int PLANT_LEAP_STOMP = 4;
    public static final int STOMP_MOVE = 5;
    public static final int GLOWING_STOMP = 6;
    public static final int QUICK_RETALIATION = 7;
    public static final int DOUBLE_LEAP = 8;
    public static final int SHOULDER_CHARGE = 9;
    public static final int SAND_AMBUSH = 10;
    public static final int SAND_CLONES = 11;
    public static final int FIST_SLAM = 12;
    public static final int HEADLESS_COMBO = 13;
    public static final int WHIRL_AND_DIVE = 14;
    public static final int KICK_GRAB = 15;
    public static final int FUBAN_DROP = 16;
    public static final int TRIDENT_THROW = 17;
    /**
     * Number of routine indices, 0 to 17; it sizes moveCooldowns and is the upper bound startMove
     * checks.
     */
    public static final int MOVE_COUNT = 18;

    /**
     * Pace of HEAD_BACK form. begin and rest divide durations by it, and at and during multiply
     * elapsed ticks by it, except for transition actions.
     */
    public static final float FAST = 1.2F;
    /**
     * Gold dust of size 1.6, mixed into the sand effects and into the glows on the charging head,
     * foot and hand.
     */
    public static final DustParticleOptions SAND_GOLD = new DustParticleOptions(new Vector3f(1.0F, 0.8F, 0.35F), 1.6F);

    // 同步数据 ---------------------------------------------------------------
    private static final EntityDataAccessor<Boolean> DATA_HIDDEN = SynchedEntityData.m_135353_(YellowWindSageEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Synced flags, readable on either side. Hidden stops clientParticles and is cleared by rest,
     * by each ambush strike and on loading. Trident-out is raised when a trident is planted or
     * hurled and lowered when it is taken back or discarded.
     */
    private static final EntityDataAccessor<Boolean> DATA_TRIDENT_OUT = SynchedEntityData.m_135353_(YellowWindSageEntity.class, EntityDataSerializers.f_135035_);

    /**
     * Ticks left before each routine index may be offered again. add skips any index above zero,
     * and tickCooldowns counts each one down by one per call.
     */
    private final int[] moveCooldowns = new int[MOVE_COUNT];
    /**
     * next records which follow-up COMBO_SWEEP leads into: HAND_UPSWING, or COMBO_DOUBLE for
     * anything else. ambushLeft counts the sand strikes still owed before SAND_RETURN.
     */
    private int next, ambushLeft;
    /**
     * Sign, 1 or -1, of the side of the target that the next ambush spot is taken on. It flips
     * after each sand strike, so the boss alternates sides.
     */
    private int ambushSide = 1;
    /**
     * Horizontal unit vector along which the ambush spot is offset from the target. startAmbush
     * sets it perpendicular to the line between target and boss.
     */
    private Vec3 ambushDirection = new Vec3(1, 0, 0);
    /**
     * FLING_ROLL count within one shoulder charge. startMove resets it to 0, and the second roll
     * passes on the other side and ends the chain.
     */
    private int rolls;
    /**
     * Tick index handed to followArc for the current leap. leap resets it to 0, and fly advances
     * it once per call.
     */
    private int arcClock;
    /** 是否已落地（跳跃弧线已结束）。 */
    private boolean landed = true;
    /**
     * Foe held during GRAB. It is set only when kicked lands a hit, and cleared by release, by the
     * throw at tick 52 and in cleanUp.
     */
    @Nullable private LivingEntity grabbed;
    /**
     * UUIDs of spawned helpers. Each is resolved through find every time it is used, so a removed
     * or dead helper reads as absent and can be spawned again.
     */
    @Nullable private UUID wallId, tornadoId, fubanId, thrownTridentId;
    /**
     * Clones from the last callClones. The old ones are discarded before new ones rise, and
     * clonesFighting reads this list to stretch SAND_HIDE.
     */
    private final List<UUID> cloneIds = new ArrayList<>();
    /**
     * Point the storm wall is built around. SAMADHI_STORM fixes it, keepStormsUp and
     * RENEGADE_TORNADO reuse it, and it is the only field written to the tag.
     */
    @Nullable private Vec3 stormCenter;
    /**
     * Budget for repeated SAND_HIDE rounds while clones live; the SAND_HIDE case of finishAction
     * spends it.
     */
    private int hiddenFor;
    /**
     * Ticks left before the tornado follow-up leap. tornadoThrew sets it to 22, and tickCooldowns
     * consumes it.
     */
    private int tornadoFollowUp;
    @Nullable private UUID tornadoVictim;
    /**
     * Counts ticks up to 40 between keepStormsUp checks.
     */
    private int lookAfterStorms;

    /**
     * Passes a yellow boss bar to the parent. Armor is replaced from YellowWindConfig only when
     * level.f_46443_ is false, the same flag m_8119_ tests before calling clientParticles, so the
     * 9.0 from createAttributes is overwritten there.
     */
    public YellowWindSageEntity(EntityType<? extends YellowWindSageEntity> type, Level level) {
        super(type, level, BossEvent.BossBarColor.YELLOW);
        this.f_21364_ = 250;
        this.m_274367_(1.5F);
        if (!level.f_46443_) {
            this.m_21051_(Attributes.f_22284_).m_22100_(YellowWindConfig.armor());
        }
    }

    /**
     * Base attributes. damage() reads the live f_22281_ value rather than the 17.0 written here.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
            .m_22268_(Attributes.f_22276_, 600.0)
            .m_22268_(Attributes.f_22281_, 17.0)
            .m_22268_(Attributes.f_22284_, 9.0)
            .m_22268_(Attributes.f_22278_, 1.0)
            .m_22268_(Attributes.f_22277_, 64.0)
            .m_22268_(Attributes.f_22279_, 0.3)
            .m_22268_(Attributes.f_22282_, 0.2);
    }

    @Override public Relic relic() { return Relic.FUMING_EARS; }
    @Override protected double configuredHealth() { return YellowWindConfig.health(); }
    @Override protected double configuredDamage() { return YellowWindConfig.damage(); }

    /**
     * Registers both synced flags with default false after the parent's entries; isHidden and
     * isTridentOut read them.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_HIDDEN, false);
        this.f_19804_.m_135372_(DATA_TRIDENT_OUT, false);
    }

    public boolean isHidden() { return this.f_19804_.m_135370_(DATA_HIDDEN); }

    private void setHidden(boolean hidden) { this.f_19804_.m_135381_(DATA_HIDDEN, hidden); }

    public boolean isTridentOut() { return this.f_19804_.m_135370_(DATA_TRIDENT_OUT); }

    private void setTridentOut(boolean out) { this.f_19804_.m_135381_(DATA_TRIDENT_OUT, out); }

    /**
     * True in WITH_HEAD and HEAD_BACK, and false only in HEADLESS.
     */
    public boolean holdsHead() { return getForm() != HEADLESS; }

    /**
     * Form-change and intro actions. They keep pace 1.0 in HEAD_BACK and are treated as
     * untouchable.
     */
    public static boolean isTransition(int action) {
        return action == SAMADHI_TOSS || action == SAMADHI_STOMP || action == SAMADHI_WHIRL
            || action == SAMADHI_STORM || action == RENEGADE_CALL || action == RENEGADE_TORNADO
            || action == INTRO;
    }

    /**
     * Returns 1.2 only in HEAD_BACK for non-transition actions, and 1.0 otherwise. For example,
     * COMBO_SWEEP in HEAD_BACK gets 1.2, while RENEGADE_TORNADO gets 1.0.
     */
    public float paceFor(int action) {
        if (getForm() != HEAD_BACK || isTransition(action)) return 1.0F;
        return FAST;
    }

    /**
     * Scales the parent's elapsed time by the pace of the current action. An action begun with 12
     * ticks instead of 14 therefore still reports ages that reach its base timing.
     */
    @Override
    public float actionAge(float partialTick) {
        return super.actionAge(partialTick) * paceFor(getAction());
    }

    /**
     * Actions that scatter sand around the body in clientParticles. THROW_DASH is listed here but
     * not in isUntouchableAction, and SAND_RETURN is in neither.
     */
    public static boolean isSandAction(int action) {
        return action == SAND_HIDE || action == SAND_LEAP || action == SAND_STOMP_FLY
            || action == SAND_RUSH || action == THROW_DASH || action == SAMADHI_STORM
            || action == CLONE_CALL;
    }

    /**
     * Covers transitions, the hide and the three sand strikes, and CLONE_CALL; the parent decides
     * what untouchable means.
     */
    @Override
    protected boolean isUntouchableAction(int action) {
        return isTransition(action) || action == SAND_HIDE || action == SAND_LEAP
            || action == SAND_STOMP_FLY || action == SAND_RUSH || action == CLONE_CALL;
    }

    @Override protected double keepDistance() { return 3.4; }

    @Override protected double runSpeed() { return 1.45; }

    /**
     * Starts an action with its duration divided by the pace, never below one tick: in HEAD_BACK,
     * base 14 becomes round(11.67) = 12. It also sets landed, so fly stops following any arc left
     * from the previous action.
     */
    private void begin(int action, int base) {
        start(action, Math.max(1, Math.round(base / paceFor(action))));
        this.landed = true;
    }

    /**
     * True on the single tick where scaled time crosses base, by the test floor(t*s) <= base <
     * floor((t+1)*s). With s = 1.2 and base 9, t = 8 gives 9 and 10, so it fires at t = 8; with s
     * = 1 it fires at t = base. Scaled time can skip a value, yet the crossing is still caught
     * exactly once.
     */
    private boolean at(int t, int base) {
        float s = paceFor(getAction());
        return Mth.m_14143_(t * s) <= base && Mth.m_14143_((t + 1) * s) > base;
    }

    /**
     * Half-open window [from, to) on scaled time. At pace 1.2, during(t, 4, 9) holds for t = 4
     * through 7.
     */
    private boolean during(int t, int from, int to) {
        float s = t * paceFor(getAction());
        return s >= from && s < to;
    }

    /**
     * Starts an arc to the given point with the given apex. Its length is divided by the pace,
     * with a floor of 2 ticks, and landed becomes false so fly follows the arc from arcClock 0.
     */
    private void leap(Vec3 to, double apex, int base) {
        beginArc(to, apex, Math.max(2, Math.round(base / paceFor(getAction()))));
        this.arcClock = 0;
        this.landed = false;
    }

    /**
     * Advances the current arc by one tick. It returns true only on the tick followArc reports the
     * arc done, which is when callers apply landing hits, and returns false on every call while
     * already landed.
     */
    private boolean fly() {
        if (this.landed) return false;
        if (followArc(this.arcClock++)) {
            this.landed = true;
            return true;
        }
        return false;
    }

    /**
     * Starts the 50-tick INTRO right after the parent's spawn setup.
     */
    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason, @Nullable SpawnGroupData data, @Nullable CompoundTag tag) {
        SpawnGroupData result = super.m_6518_(level, difficulty, reason, data, tag);
        begin(INTRO, 50);
        return result;
    }

    /**
     * WITH_HEAD plus the samadhi threshold begins SAMADHI_TOSS, and HEADLESS plus the renegade
     * threshold begins RENEGADE_CALL. Returning true reports that a phase action was started.
     */
    @Override
    protected boolean checkPhases(ServerLevel level, LivingEntity target) {
        if (getForm() == WITH_HEAD && crossed((float) YellowWindConfig.samadhiAt(), 1)) {
            begin(SAMADHI_TOSS, 40);
            return true;
        }
        if (getForm() == HEADLESS && crossed((float) YellowWindConfig.renegadeAt(), 2)) {
            begin(RENEGADE_CALL, 40);
            return true;
        }
        return false;
    }

    /**
     * Cooldowns count down before the ServerLevel check. Storm upkeep and the tornado follow-up
     * run only with a ServerLevel.
     */
    @Override
    protected void tickCooldowns() {
        for (int i = 0; i < moveCooldowns.length; i++) {
            if (moveCooldowns[i] > 0) moveCooldowns[i]--;
        }
        if (!(this.m_9236_() instanceof ServerLevel level)) return;
        // Storm upkeep runs every 40 ticks rather than on each tick.
        if (++this.lookAfterStorms >= 40) {
            this.lookAfterStorms = 0;
            keepStormsUp(level);
        }
        // When the 22-tick delay reaches zero, the boss targets the thrown victim and starts
        // LEAP_SLICE. It does so only if it is idle (action 0) and the victim is still found and
        // passes m_6084_; otherwise the follow-up is dropped.
        if (this.tornadoFollowUp > 0 && --this.tornadoFollowUp == 0) {
            if (getAction() == 0 && this.tornadoVictim != null
                    && level.m_8791_(this.tornadoVictim) instanceof LivingEntity victim && victim.m_6084_()) {
                m_6710_(victim);
                begin(LEAP_SLICE, 24);
            }
        }
    }

    private void keepStormsUp(ServerLevel level) {
        // Does nothing in WITH_HEAD form, or during a transition other than RENEGADE_TORNADO; &&
        // binds tighter than || here.
        if (getForm() == WITH_HEAD || isTransition(getAction()) && getAction() != RENEGADE_TORNADO) return;
        // A missing wall is rebuilt around stormCenter. If no center was set, the current position
        // is used and stored as the new center.
        if (find(level, this.wallId) == null) {
            Vec3 center = this.stormCenter != null ? this.stormCenter : this.m_20182_();
            this.wallId = YellowWindStormEntity.wall(level, this, center, YellowWindConfig.stormRadius()).m_20148_();
            this.stormCenter = center;
        }
        // In HEAD_BACK, a missing tornado is raised at the position plus six times facing(), aimed
        // at the current target. This is skipped during RENEGADE_TORNADO, which spawns its own
        // tornado at its tick 30.
        if (getForm() == HEAD_BACK && getAction() != RENEGADE_TORNADO && find(level, this.tornadoId) == null) {
            this.tornadoId = YellowWindStormEntity.tornado(level, this, this.m_20182_().m_82549_(facing().m_82490_(6)), this.m_5448_()).m_20148_();
        }
    }

    /**
     * Resolves a stored UUID to a live entity. A null id, a missing entity, or one failing m_6084_
     * all give null, which callers treat as spawn again or nothing to remove.
     */
    @Nullable
    private static Entity find(ServerLevel level, @Nullable UUID id) {
        if (id == null) return null;
        Entity entity = level.m_8791_(id);
        return entity != null && entity.m_6084_() ? entity : null;
    }

    /**
     * Arms the LEAP_SLICE follow-up on this victim; tickCooldowns checks it 22 ticks later.
     */
    void tornadoThrew(LivingEntity victim) {
        this.tornadoVictim = victim.m_20148_();
        this.tornadoFollowUp = 22;
    }

    /**
     * Builds a weighted menu from the form and distance, leaving out routines on cooldown, then
     * draws one in proportion to weight. It returns false when the menu is empty, for example for
     * a WITH_HEAD boss more than 22 away.
     */
    @Override
    protected boolean chooseMove(ServerLevel level, LivingEntity target, double distance) {
        // Behind means more than 115 degrees from facing. Within 6 blocks, that adds the backward
        // slash with the top weight of 8.
        boolean behind = angleTo(target) > 115.0;
        List<int[]> menu = new ArrayList<>();
        int form = getForm();

        if (behind && distance < 6.0) add(menu, QUICK_RETALIATION, 8);

        // HEADLESS always offers the sand ambush, with weight 6 beyond 11 and 4 otherwise. It does
        // so even beyond 22, where no close or mid-range routine is added.
        if (form == HEADLESS) {
            add(menu, SAND_AMBUSH, distance > 11 ? 6 : 4);
            if (distance < 16) add(menu, SAND_CLONES, 2);
            if (distance > 3) add(menu, FUBAN_DROP, 2);
            if (distance <= 5.5) {
                add(menu, HEADLESS_COMBO, 4);
                add(menu, KICK_GRAB, 3);
                add(menu, STOMP_MOVE, 2);
                add(menu, WHIRL_AND_DIVE, 2);
            } else if (distance <= 11) {
                add(menu, FIST_SLAM, 3);
                add(menu, WHIRL_AND_DIVE, 3);
                add(menu, SHOULDER_CHARGE, 2);
                add(menu, KICK_GRAB, 2);
                add(menu, TRIPLE_BLADES, 1);
            } else if (distance <= 22) {
                add(menu, TRIPLE_BLADES, 3);
                add(menu, FIST_SLAM, 2);
                add(menu, SHOULDER_CHARGE, 2);
            }
        } else {
            if (distance <= 5) {
                add(menu, TRIDENT_COMBO, 5);
                add(menu, STOMP_MOVE, 3);
                add(menu, GLOWING_STOMP, 2);
                add(menu, SLASH_INTO_SLAM, 3);
                add(menu, PLANT_LEAP_STOMP, 1);
            } else if (distance <= 10) {
                add(menu, STAB_ERUPTION, 3);
                add(menu, PLANT_LEAP_STOMP, 3);
                add(menu, SLASH_INTO_SLAM, 2);
                add(menu, DOUBLE_LEAP, 3);
                add(menu, TRIPLE_BLADES, 2);
                add(menu, GLOWING_STOMP, 2);
                add(menu, SHOULDER_CHARGE, 2);
            } else if (distance <= 22) {
                add(menu, TRIPLE_BLADES, 5);
                add(menu, STAB_ERUPTION, 3);
                add(menu, DOUBLE_LEAP, 2);
                add(menu, SHOULDER_CHARGE, 3);
                add(menu, PLANT_LEAP_STOMP, 2);
            }
            // HEAD_BACK keeps the headed menu and adds the Fuban and the clones. The trident throw
            // is added only when m_21223_() is at most 15 percent of m_21233_().
            if (form == HEAD_BACK) {
                if (distance > 4) add(menu, FUBAN_DROP, 2);
                add(menu, SAND_CLONES, 1);
                if (m_21223_() <= m_21233_() * 0.15F && distance > 4) add(menu, TRIDENT_THROW, 4);
            }
        }
        // Roulette draw. With weights 5, 3, 2, 3, 1 (total 14), a pick of 7 passes TRIDENT_COMBO
        // (7 - 5 = 2) and lands on STOMP_MOVE (2 - 3 < 0).
        int total = 0;
        for (int[] option : menu) total += option[1];
        if (total == 0) return false;
        int pick = this.f_19796_.m_188503_(total);
        for (int[] option : menu) {
            pick -= option[1];
            if (pick < 0) return startMove(option[0]);
        }
        return false;
    }

    /**
     * Adds a {routine, weight} pair only while that routine's cooldown is zero.
     */
    private void add(List<int[]> menu, int move, int weight) {
        if (moveCooldowns[move] <= 0) menu.add(new int[]{move, weight});
    }

    /**
     * Horizontal angle in degrees, 0 to 180, between facing and the direction to the target. The
     * dot product is clamped so rounding stays inside acos's domain, and a target almost on top of
     * the boss counts as 0, in front.
     */
    private double angleTo(LivingEntity target) {
        Vec3 to = new Vec3(target.m_20185_() - m_20185_(), 0, target.m_20189_() - m_20189_());
        if (to.m_82556_() < 1.0E-4) return 0;
        return Math.toDegrees(Math.acos(Mth.m_14008_(facing().m_82526_(to.m_82541_()), -1, 1)));
    }

    /**
     * Starts a routine only from idle (action 0) and only for an index below MOVE_COUNT. The
     * cooldown is written before the first action starts; ambush, clones, kick-grab, Fuban and
     * trident throw get long ones, and clones and Fuban take longer in HEAD_BACK.
     */
    public boolean startMove(int move) {
        if (getAction() != 0 || move < 0 || move >= MOVE_COUNT) return false;
        LivingEntity target = this.m_5448_();
        moveCooldowns[move] = switch (move) {
            case DOUBLE_LEAP, SHOULDER_CHARGE, STAB_ERUPTION -> 140;
            case QUICK_RETALIATION -> 80;
            case SAND_AMBUSH -> 320;
            case SAND_CLONES -> getForm() == HEAD_BACK ? 900 : 600;
            case KICK_GRAB -> 200;
            case FUBAN_DROP -> getForm() == HEAD_BACK ? 700 : 600;
            case TRIDENT_THROW -> 500;
            default -> 60;
        };
        // Cleared so a HAND_UPSWING marker left from a headless combo cannot redirect a later
        // COMBO_SWEEP.
        this.next = 0;
        switch (move) {
            case TRIPLE_BLADES -> begin(BLADES_SWING1, 14);
            case TRIDENT_COMBO -> {
                // One time in four, the trident combo goes straight to the slam; otherwise it runs
                // sweep, double swing, then slam.
                if (this.f_19796_.m_188503_(4) == 0) begin(COMBO_SLAM, 26);
                else { this.next = COMBO_DOUBLE; begin(COMBO_SWEEP, 16); }
            }
            case SLASH_INTO_SLAM -> begin(SLASH_WAVE, 16);
            case STAB_ERUPTION -> begin(STAB_CHARGE, 22);
            case PLANT_LEAP_STOMP -> begin(PLANT_VAULT, 20);
            case STOMP_MOVE -> begin(STOMP, 28);
            case GLOWING_STOMP -> begin(GLOW_STOMP, 28);
            case QUICK_RETALIATION -> begin(RETREAT_SLASH, 18);
            case DOUBLE_LEAP -> begin(CHARGE_THRUST, 16);
            case SHOULDER_CHARGE -> { this.rolls = 0; begin(FLING_SPIN, 20); }
            case SAND_AMBUSH -> startAmbush(target, 2 + this.f_19796_.m_188503_(2));
            case SAND_CLONES -> begin(CLONE_CALL, 30);
            case FIST_SLAM -> begin(FIST_GLOW, 20);
            case HEADLESS_COMBO -> { this.next = HAND_UPSWING; begin(COMBO_SWEEP, 16); }
            case WHIRL_AND_DIVE -> begin(WHIRL_SWEEP, 22);
            case KICK_GRAB -> begin(GRAB_CROUCH, 18);
            case FUBAN_DROP -> begin(FUBAN_ROAR, 36);
            case TRIDENT_THROW -> begin(THROW_LEAP_OFF, 16);
            default -> { return false; }
        }
        return true;
    }

    /**
     * Sets up an ambush of the given number of strikes on a random side. The offset direction
     * starts random; with a target, it becomes the target-to-boss line turned 90 degrees, so n =
     * (1, 0, 0) gives (0, 0, 1). hiddenFor is reset before the first 20-tick hide.
     */
    private void startAmbush(@Nullable LivingEntity target, int leaps) {
        this.ambushLeft = leaps;
        this.ambushSide = this.f_19796_.m_188499_() ? 1 : -1;
        this.ambushDirection = randomFlat();
        if (target != null) {
            Vec3 toHim = new Vec3(m_20185_() - target.m_20185_(), 0, m_20189_() - target.m_20189_());
            if (toHim.m_82556_() > 1.0E-4) {
                Vec3 n = toHim.m_82541_();
                this.ambushDirection = new Vec3(-n.f_82481_, 0, n.f_82479_);
            }
        }
        this.hiddenFor = 20;
        begin(SAND_HIDE, 20);
    }

    /**
     * Per-tick body of the current action. t is the raw tick count since begin, and timings go
     * through at and during so they follow the pace. Most cases turn to the foe only during a
     * wind-up window and then keep that heading.
     */
    @Override
    protected void whileActing(ServerLevel level, int action, @Nullable LivingEntity target, int t) {
        switch (action) {
            case BLADES_SWING1 -> {
                still();
                if (t < 8) faceFoe(target);
                if (at(t, 9)) windBlade(target, false, 0.5);
            }
            case BLADES_SWING2 -> {
                still();
                if (t < 4) faceFoe(target);
                if (at(t, 6)) windBlade(target, false, 0.5);
            }
            // Hops back 1.5 along facing, through openTowards between points raised half a block,
            // then fires a vertical blade from height 2.4 at scaled tick 14.
            case BLADES_VAULT -> {
                if (t < 6) { still(); faceFoe(target); }
                if (at(t, 6)) {
                    leap(openTowards(m_20182_().m_82520_(0, 0.5, 0), m_20182_().m_82546_(facing().m_82490_(1.5)).m_82520_(0, 0.5, 0)).m_82492_(0, 0.5, 0), 3.5, 16);
                    sound(SoundEvents.f_12230_, 1.5F, 0.6F);
                }
                if (fly()) dustBurst(level, m_20182_(), 1.6);
                if (t >= 6 && t < 14) faceFoe(target);
                if (at(t, 14)) windBlade(target, true, 2.4);
            }
            case COMBO_SWEEP -> {
                if (t < 7) faceFoe(target);
                if (during(t, 4, 9)) stepForward(0.16); else still();
                if (at(t, 9)) swing(level, 5.0, 110, 1.0F, 0.6, 0.1);
            }
            case COMBO_DOUBLE -> {
                if (during(t, 0, 3) || during(t, 9, 11)) faceFoe(target);
                stepForward(during(t, 0, 14) ? 0.12 : 0);
                // struck is cleared before each of the two swings, so one foe can be hit by both.
                if (at(t, 5) || at(t, 12)) { struck.clear(); swing(level, 4.6, 100, 0.8F, 0.4, 0); }
            }
            // THROW_SLASHES shares this case: three short lunges, each followed by a swing that
            // clears struck first.
            case COMBO_SLAM, THROW_SLASHES -> {
                if (action == COMBO_SLAM) {
                    still();
                    if (t < 9) faceFoe(target);
                    if (at(t, 12)) slam(level, 0.9F);
                } else {
                    if (during(t, 2, 5) || during(t, 10, 13) || during(t, 18, 21)) {
                        faceFoe(target);
                        stepForward(0.22);
                    } else still();
                    if (at(t, 6) || at(t, 14) || at(t, 22)) { struck.clear(); swing(level, 4.8, 100, 0.8F, 0.5, 0); }
                }
            }
            case SLASH_WAVE -> {
                still();
                if (t < 6) faceFoe(target);
                if (at(t, 8)) {
                    windBlade(target, false, 0.5);
                    swing(level, 4.5, 90, 0.9F, 0.4, 0);
                }
            }
            // Keeps refreshing dashDirection while scaled time is under 18. STAB_DRIVE then fires
            // its trident line along that stored direction.
            case STAB_CHARGE -> {
                still();
                faceFoe(target);
                if (at(t, 2)) sound(SoundEvents.f_12517_, 1.4F, 0.7F);
                if (t % 2 == 0 && t > 4) {
                    Vec3 head = bodyPoint(-1.2, 5.0, 1.0);
                    level.m_8767_(SAND_GOLD, head.f_82479_, head.f_82480_, head.f_82481_, 4, 0.35, 0.6, 0.35, 0);
                    level.m_8767_(ParticleTypes.f_123810_, head.f_82479_, head.f_82480_, head.f_82481_, 1, 0.3, 0.5, 0.3, 0.02);
                }
                if (t == 0) aimDash(target);
                else if (during(t, 0, 18)) aimDash(target);
            }
            case STAB_DRIVE -> {
                still();
                if (at(t, 3)) {
                    Vec3 tip = bodyPoint(0, 0, 2.6);
                    strikeAround(tip, 1.8, 1.2F, 0.3, 0.45);
                    dustBurst(level, tip, 1.4);
                    sound(SoundEvents.f_12515_, 2.0F, 0.6F);
                    sound(SoundEvents.f_12331_, 2.0F, 0.6F);
                    // The line starts 1.2 along dashDirection beyond the stab tip, with
                    // damage(0.9F).
                    SandTridentEntity.line(level, this, tip.m_82549_(dashDirection.m_82490_(1.2)), dashDirection, 12, 1.5, 4, 1, damage(0.9F));
                }
                if (at(t, 19)) sound(SoundEvents.f_12331_, 1.2F, 0.8F);
            }
            // Plants the trident at scaled tick 6. At 7 it leaps toward a spot 1.5 from the
            // target, clamped to 12 blocks, and follows the arc on each later tick.
            case PLANT_VAULT -> {
                if (t < 6) { still(); faceFoe(target); }
                if (at(t, 6)) {
                    Vec3 plant = bodyPoint(0, 0, 2.2);
                    strikeAround(plant, 2.5, 0.6F, 0.4, 0.3);
                    dustBurst(level, plant, 1.0);
                    sound(SoundEvents.f_12515_, 1.6F, 0.7F);
                }
                if (at(t, 7)) {
                    leap(clampLeap(landingNear(target, 1.5), 12), 5.0, 18);
                    sound(SoundEvents.f_12230_, 1.5F, 0.5F);
                }
                if (t > 7) {
                    fly();
                    faceFoe(target);
                }
            }
            // Stomps with a shockwave of size 7 on the tick fly reports a landing; while landed,
            // the boss holds still.
            case PLANT_STOMP -> {
                if (!this.landed) {
                    faceFoe(target);
                    if (fly()) stompImpact(level, 3.5, 1.3F, 7.0);
                } else still();
            }
            // Shared stomp: for ten ticks the boss aims so dashDirection tracks the target, then
            // it stomps at 18. The glowing variant adds gold dust on even ticks 6 to 16 and a
            // trident line along dashDirection.
            case GLOW_STOMP, STOMP -> {
                still();
                if (t < 10) { faceFoe(target); aimDash(target); }
                if (at(t, 10)) sound(SoundEvents.f_12362_, 0.9F, 1.4F);
                if (action == GLOW_STOMP && t > 4 && t < 18 && t % 2 == 0) {
                    Vec3 foot = bodyPoint(-0.6, 1.2, 0.6);
                    level.m_8767_(SAND_GOLD, foot.f_82479_, foot.f_82480_, foot.f_82481_, 3, 0.25, 0.3, 0.25, 0);
                }
                if (at(t, 18)) {
                    stompImpact(level, 4.0, 1.2F, 7.0);
                    if (action == GLOW_STOMP) {
                        SandTridentEntity.line(level, this, bodyPoint(0, 0, 2.4), dashDirection, 10, 1.5, 3, 1, damage(0.9F));
                    }
                }
            }
            case STOMP_SLASH -> {
                if (t < 5) faceFoe(target);
                stepForward(during(t, 4, 9) ? 0.2 : 0);
                if (at(t, 7)) swing(level, 4.8, 100, 1.0F, 0.6, 0);
            }
            // Offered when the target is behind. The boss hops back 3.6 at tick 3, then at 7
            // slashes opposite to facing, covering the side the foe was on.
            case RETREAT_SLASH -> {
                if (at(t, 3)) {
                    Vec3 back = facing().m_82490_(-3.6);
                    leap(openTowards(m_20182_().m_82520_(0, 0.5, 0), m_20182_().m_82549_(back).m_82520_(0, 0.5, 0)).m_82492_(0, 0.5, 0), 1.5, 9);
                    sound(SoundEvents.f_12317_, 1.6F, 0.6F);
                }
                if (t < 3) still();
                fly();
                if (at(t, 7)) {
                    struck.clear();
                    strikeToward(facing().m_82490_(-1), 4.8, 110, 1.0F, 0.7, 0.1);
                    sweepParticles(level, facing().m_82490_(-1), 4.0);
                }
            }
            // Dashes at 0.95 along dashDirection for scaled ticks 6 to 11, striking every tick.
            // Nothing in this case clears struck during the dash.
            case CHARGE_THRUST -> {
                if (t < 6) { still(); faceFoe(target); aimDash(target); }
                else if (during(t, 6, 12)) {
                    m_20334_(dashDirection.f_82479_ * 0.95, m_20184_().f_82480_, dashDirection.f_82481_ * 0.95);
                    strikeOnce(2.9, 50, 1.1F, 1.0, 0.2);
                    if (t % 2 == 0) dustBurst(level, m_20182_(), 0.5);
                } else still();
                if (at(t, 6)) sound(SoundEvents.f_12520_, 1.6F, 0.6F);
            }
            case LEAP_BACK -> {
                if (at(t, 1)) {
                    Vec3 back = facing().m_82490_(-4.0);
                    leap(openTowards(m_20182_().m_82520_(0, 0.5, 0), m_20182_().m_82549_(back).m_82520_(0, 0.5, 0)).m_82492_(0, 0.5, 0), 2.0, 10);
                }
                if (t < 1) still();
                if (fly()) dustBurst(level, m_20182_(), 0.8);
                faceFoe(target);
            }
            // Leap of up to 14 blocks with apex 5.5, landing 1.8 from the target. The landing tick
            // adds a cone hit, an area hit at the point ahead and a ring of sand tridents of
            // radius 2.8.
            case LEAP_SLICE -> {
                if (t < 4) { still(); faceFoe(target); }
                if (at(t, 4)) {
                    leap(clampLeap(landingNear(target, 1.8), 14), 5.5, 14);
                    sound(SoundEvents.f_12230_, 1.6F, 0.5F);
                }
                if (t > 4 && !this.landed) {
                    faceFoe(target);
                    if (fly()) {
                        Vec3 strikePoint = bodyPoint(0, 0, 2.0);
                        strikeOnce(4.2, 45, 1.2F, 0.6, 0.3);
                        strikeAround(strikePoint, 1.6, 1.2F, 0.4, 0.3);
                        dustBurst(level, strikePoint, 1.4);
                        sound(SoundEvents.f_12515_, 2.0F, 0.6F);
                        SandTridentEntity.ring(level, this, m_20182_(), 2.8, 6, 3, damage(0.9F));
                    }
                } else if (this.landed && t > 4) still();
            }
            // Jumps forward by span = distance - 4, clamped to 1..6. At distance 12 the 8 is
            // clamped to 6, at distance 7 it is 3, and with no target span is 4.
            case FLING_SPIN -> {
                if (t < 2) { still(); faceFoe(target); }
                if (at(t, 2)) {
                    aimDash(target);
                    double span = target == null ? 4.0 : Mth.m_14008_(m_20270_(target) - 4.0, 1.0, 6.0);
                    leap(openTowards(m_20182_().m_82520_(0, 0.5, 0), m_20182_().m_82549_(dashDirection.m_82490_(span)).m_82520_(0, 0.5, 0)).m_82492_(0, 0.5, 0), 3, 16);
                    sound(SoundEvents.f_12230_, 1.4F, 0.7F);
                }
                if (fly()) dustBurst(level, m_20182_(), 0.9);
            }
            // Each roll aims past the target: the offset is the target line turned 90 degrees and
            // scaled to 1.2, positive on the first roll and negative on the second, so the two
            // passes go on opposite sides. dashDirection is then set to facing, so the roll
            // follows the turn just made.
            case FLING_ROLL -> {
                if (t == 0 && target != null) {
                    Vec3 side = target.m_20182_().m_82546_(m_20182_());
                    side = new Vec3(side.f_82479_, 0, side.f_82481_);
                    side = side.m_82556_() < 1.0E-4 ? Vec3.f_82478_ : new Vec3(-side.f_82481_, 0, side.f_82479_).m_82541_().m_82490_(this.rolls == 0 ? 1.2 : -1.2);
                    faceTowards(target.m_20182_().m_82549_(side));
                    aimDash(null);
                    dashDirection = facing();
                    sound(SoundEvents.f_12357_, 1.4F, 0.8F);
                }
                if (during(t, 1, 13)) {
                    m_20334_(dashDirection.f_82479_ * 1.15, m_20184_().f_82480_, dashDirection.f_82481_ * 1.15);
                    strikeOnce(2.7, 75, 1.2F, 1.2, 0.45);
                    if (t % 2 == 0) dustBurst(level, m_20182_(), 0.7);
                } else still();
            }
            // Short lunge at 0.45 for scaled ticks 6 to 9, and a kick at 8 with press 2.2, the
            // largest press used in this class.
            case KICK -> {
                if (t < 6) { still(); faceFoe(target); }
                stepForward(during(t, 6, 10) ? 0.45 : 0);
                if (at(t, 8)) {
                    strikeOnce(3.6, 60, 0.9F, 2.2, 0.55);
                    sound(SoundEvents.f_12314_, 1.6F, 0.6F);
                }
            }
            // First step of the head-toss chain. Messages go out at 2; at 24 the head is thrown
            // and the form becomes HEADLESS, which changes the menu and enables storm upkeep.
            case SAMADHI_TOSS -> {
                still();
                faceFoe(target);
                if (at(t, 2)) {
                    tellNearby("message.wukong.yellow_wind_sage.samadhi_wind", ChatFormatting.GOLD);
                    say("message.wukong.yellow_wind_sage.samadhi");
                }
                if (at(t, 24)) {
                    LingjiHeadEntity.toss(level, bodyPoint(1.2, 4.4, 0.4));
                    setForm(HEADLESS);
                    sound(SoundEvents.f_11893_, 1.5F, 0.8F);
                }
            }
            case SAMADHI_STOMP -> {
                still();
                if (at(t, 8)) stompImpact(level, 3.0, 0.5F, 0.0);
            }
            // Four expanding rings. A visual whirl comes 6 scaled ticks before each hit (at 6, 20,
            // 34, 48), then an area hit at 12, 26, 40 and 54 with radius 4, 6, 8 and 10.
            case SAMADHI_WHIRL -> {
                still();
                int[] hits = {12, 26, 40, 54};
                double[] radii = {4.0, 6.0, 8.0, 10.0};
                for (int i = 0; i < hits.length; i++) {
                    if (at(t, hits[i] - 6)) {
                        YellowWindStormEntity.whirl(level, m_20182_(), radii[i]);
                        sound(SoundEvents.f_11886_, 0.7F, 1.6F);
                    }
                    if (at(t, hits[i])) {
                        strikeAround(m_20182_(), radii[i], 1.0F, 0.9, 0.35);
                        sound(SoundEvents.f_12317_, 2.0F, 0.5F);
                        sandSwirl(level, m_20182_(), radii[i]);
                    }
                }
            }
            // Fixes stormCenter at the current position and replaces any existing wall with one
            // there; keepStormsUp later rebuilds around this same center.
            case SAMADHI_STORM -> {
                still();
                if (at(t, 2)) {
                    this.stormCenter = m_20182_();
                    Entity old = find(level, this.wallId);
                    if (old != null) old.m_146870_();
                    this.wallId = YellowWindStormEntity.wall(level, this, this.stormCenter, YellowWindConfig.stormRadius()).m_20148_();
                    sound(SoundEvents.f_11886_, 2.0F, 0.5F);
                }
                if (t > 10 && t % 3 == 0) sandBody(level, 12);
            }
            // While not yet hidden, the boss throws sand and, at scaled tick 9, hides and
            // teleports. A repeated SAND_HIDE, already hidden, only hovers.
            case SAND_HIDE -> {
                hover();
                if (!isHidden()) {
                    if (t % 2 == 0) sandBody(level, 10);
                    if (at(t, 9)) {
                        this.setHidden(true);
                        moveToAmbushSpot(level, target);
                    }
                }
            }
            // Tick 0 ends the hidden state. The leap, clamped to 14 blocks, lands 1.6 from the
            // target with a cone strike on arrival.
            case SAND_LEAP -> {
                if (t == 0) { this.m_20242_(false); this.setHidden(false); sandBody(level, 20); }
                if (t < 3) { still(); faceFoe(target); }
                if (at(t, 3)) {
                    leap(clampLeap(landingNear(target, 1.6), 14), 4.0, 11);
                    sound(SoundEvents.f_12331_, 1.6F, 0.6F);
                }
                if (t > 3 && !this.landed) {
                    faceFoe(target);
                    if (fly()) {
                        strikeOnce(4.5, 70, 1.1F, 0.9, 0.3);
                        Vec3 strikePoint = bodyPoint(0, 0, 2.0);
                        dustBurst(level, strikePoint, 1.2);
                        sandSwirl(level, strikePoint, 1.5);
                        sound(SoundEvents.f_12515_, 1.8F, 0.7F);
                    }
                } else if (this.landed && t > 3) still();
            }
            case SAND_STOMP_FLY -> {
                if (t == 0) { this.m_20242_(false); this.setHidden(false); sandBody(level, 20); }
                if (t < 4) { still(); faceFoe(target); }
                if (at(t, 4)) {
                    leap(clampLeap(landingNear(target, 0.6), 14), 1.6, 11);
                    sound(SoundEvents.f_12232_, 1.6F, 0.6F);
                }
                if (t > 4 && !this.landed) {
                    faceFoe(target);
                    if (fly()) stompImpact(level, 3.0, 1.2F, 5.0);
                } else if (this.landed && t > 4) still();
            }
            // Rushes only while more than 2.6 from the target, in scaled ticks 2 up to 9. At 10 it
            // rings the target's current position with sand tridents, then swings at 18 and 25,
            // clearing struck before each.
            case SAND_RUSH -> {
                if (t == 0) {
                    this.m_20242_(false);
                    this.setHidden(false);
                    sandBody(level, 20);
                    aimDash(target);
                }
                if (during(t, 0, 2)) { still(); faceFoe(target); aimDash(target); }
                else if (during(t, 2, 9) && target != null && m_20270_(target) > 2.6) {
                    m_20334_(dashDirection.f_82479_ * 0.95, m_20184_().f_82480_, dashDirection.f_82481_ * 0.95);
                } else still();
                if (t % 2 == 0 && t < 12) {
                    Vec3 hand = bodyPoint(1.2, 1.6, 1.4);
                    level.m_8767_(SAND_GOLD, hand.f_82479_, hand.f_82480_, hand.f_82481_, 4, 0.2, 0.2, 0.2, 0);
                }
                if (at(t, 10)) {
                    Vec3 center = target != null ? target.m_20182_() : bodyPoint(0, 0, 3.0);
                    SandTridentEntity.ring(level, this, center, 1.7, 7, 4, damage(0.9F));
                    sound(SoundEvents.f_12331_, 2.0F, 0.5F);
                }
                if (at(t, 18) || at(t, 25)) {
                    faceFoe(target);
                    struck.clear();
                    swing(level, 5.0, 120, 0.9F, 0.6, 0);
                }
            }
            // Ends an ambush with a leap of up to 16 blocks and apex 6, then a stomp with no
            // shockwave and a ring of radius 3.2.
            case SAND_RETURN -> {
                if (t == 0) { this.m_20242_(false); this.setHidden(false); sandBody(level, 20); }
                if (t < 2) { still(); faceFoe(target); }
                if (at(t, 2)) {
                    leap(clampLeap(landingNear(target, 1.4), 16), 6.0, 13);
                    sound(SoundEvents.f_12230_, 1.6F, 0.5F);
                }
                if (t > 2 && !this.landed) {
                    faceFoe(target);
                    if (fly()) {
                        stompImpact(level, 3.5, 1.2F, 0.0);
                        SandTridentEntity.ring(level, this, m_20182_(), 3.2, 8, 3, damage(0.9F));
                    }
                } else if (this.landed && t > 2) still();
            }
            // CLONE_CALL swirls at 4 and calls clones at 14 only when there is a target. FIST_GLOW
            // instead keeps aiming dashDirection and glows the hand before FIST_PUNCH.
            case CLONE_CALL, FIST_GLOW -> {
                still();
                faceFoe(target);
                if (action == CLONE_CALL) {
                    if (at(t, 4)) {
                        say("message.wukong.yellow_wind_sage.swirl");
                        YellowWindStormEntity.whirl(level, m_20182_(), 3.0);
                        sound(SoundEvents.f_11886_, 0.8F, 1.4F);
                    }
                    if (at(t, 14) && target != null) callClones(level, target);
                    if (t > 16 && t % 2 == 0) sandBody(level, 10);
                } else {
                    aimDash(target);
                    if (at(t, 4)) sound(SoundEvents.f_12363_, 0.9F, 1.5F);
                    if (t % 2 == 0) {
                        Vec3 hand = bodyPoint(1.3, 3.8, 0.6);
                        level.m_8767_(SAND_GOLD, hand.f_82479_, hand.f_82480_, hand.f_82481_, 4, 0.2, 0.25, 0.2, 0);
                        level.m_8767_(ParticleTypes.f_123810_, hand.f_82479_, hand.f_82480_, hand.f_82481_, 1, 0.15, 0.15, 0.15, 0.01);
                    }
                }
            }
            // The trident line starts one dashDirection step beyond the fist. The boss faces the
            // foe again at 11 before the slamOnly at 14.
            case FIST_PUNCH -> {
                still();
                if (at(t, 4)) {
                    Vec3 fist = bodyPoint(1.0, 0, 2.0);
                    dustBurst(level, fist, 1.2);
                    sound(SoundEvents.f_12331_, 2.0F, 0.5F);
                    SandTridentEntity.line(level, this, fist.m_82549_(dashDirection), dashDirection, 10, 1.5, 2, 1, damage(0.9F));
                }
                if (at(t, 11)) faceFoe(target);
                if (at(t, 14)) slamOnly(level, 1.2F);
            }
            case HAND_UPSWING -> {
                still();
                if (t < 5) { faceFoe(target); aimDash(target); }
                if (at(t, 8)) {
                    SandTridentEntity.line(level, this, bodyPoint(1.0, 0, 1.6), dashDirection, 9, 1.5, 1, 1, damage(0.9F));
                    sound(SoundEvents.f_12331_, 2.0F, 0.6F);
                }
            }
            // Slides at 0.45 along the direction set at t == 0 and hits all around at scaled 11,
            // with sweep particles both ahead and behind.
            case WHIRL_SWEEP -> {
                if (t == 0) aimDash(target);
                if (during(t, 2, 16)) m_20334_(dashDirection.f_82479_ * 0.45, m_20184_().f_82480_, dashDirection.f_82481_ * 0.45);
                else still();
                if (at(t, 11)) {
                    strikeAround(m_20182_(), 4.5, 1.0F, 0.8, 0.2);
                    sweepParticles(level, facing(), 4.0);
                    sweepParticles(level, facing().m_82490_(-1), 4.0);
                    sound(SoundEvents.f_12317_, 2.0F, 0.6F);
                }
            }
            // The dive lands 0.6 from the target, clamped to 14 blocks, with an area hit of radius
            // 3 at the point ahead.
            case DIVE -> {
                if (t < 4) { still(); faceFoe(target); }
                if (at(t, 4)) {
                    leap(clampLeap(landingNear(target, 0.6), 14), 5.0, 12);
                    sound(SoundEvents.f_12232_, 1.6F, 0.6F);
                }
                if (t > 4 && !this.landed) {
                    if (fly()) {
                        Vec3 strikePoint = bodyPoint(0, 0, 1.5);
                        strikeAround(strikePoint, 3.0, 1.2F, 0.8, 0.5);
                        dustBurst(level, strikePoint, 1.6);
                        sound(SoundEvents.f_12515_, 2.0F, 0.5F);
                    }
                } else if (this.landed && t > 4) still();
            }
            case GRAB_CROUCH -> {
                still();
                faceFoe(target);
                if (at(t, 4)) sound(SoundEvents.f_11957_, 1.6F, 0.7F);
            }
            // close means within 2.4 plus half the target's width. A close target gets a 0.1 hop
            // instead of the 0.9 lunge and is not chased afterwards. A successful kicked() at 6
            // switches straight to the 60-tick GRAB.
            case GRAB_KICK -> {
                boolean close = target != null && m_20270_(target) < 2.4 + target.m_20205_() * 0.5;
                if (t == 0) {
                    aimDash(target);
                    double speed = close ? 0.1 : 0.9;
                    m_20334_(dashDirection.f_82479_ * speed, 0.3, dashDirection.f_82481_ * speed);
                    this.f_19812_ = true;
                } else if (during(t, 1, 6) && !close) {
                    faceFoe(target);
                    aimDash(target);
                    m_20334_(dashDirection.f_82479_ * 0.9, m_20184_().f_82480_, dashDirection.f_82481_ * 0.9);
                } else still();
                if (at(t, 6)) {
                    LivingEntity caught = kicked();
                    if (caught != null) {
                        this.grabbed = caught;
                        begin(GRAB, 60);
                    }
                }
            }
            case GRAB -> grab(level, t);
            // Two damage-free stomps at 10 and 20. At 20, with a target, the Fuban is raised at
            // bodyPoint(0, 0, -4.5) and its id stored for FUBAN_WAIT.
            case FUBAN_ROAR -> {
                still();
                faceFoe(target);
                if (at(t, 2)) sound(SoundEvents.f_12363_, 2.0F, 0.9F);
                if (at(t, 10) || at(t, 20)) stompImpact(level, 2.0, 0, 0);
                if (at(t, 20) && target != null) {
                    Vec3 spot = bodyPoint(0, 0, -4.5);
                    this.fubanId = FubanEntity.raise(level, this, spot, target).m_20148_();
                }
            }
            // Ends early into LEAP_SLICE once the Fuban reports landing at least 6 ticks ago, or
            // when it is gone after tick 4. Otherwise the 70-tick wait runs out into rest(20).
            case FUBAN_WAIT -> {
                still();
                faceFoe(target);
                Entity fuban = find(level, this.fubanId);
                if (fuban instanceof FubanEntity f && (f.hasLanded() && f.ticksSinceLanding() >= 6)
                        || fuban == null && t > 4) begin(LEAP_SLICE, 24);
            }
            // At 2 the head's fall is started with 24. At 26 the form becomes HEAD_BACK, and from
            // then on paceFor gives 1.2 to non-transition actions.
            case RENEGADE_CALL -> {
                still();
                faceFoe(target);
                if (at(t, 2)) {
                    tellNearby("message.wukong.yellow_wind_sage.tornado", ChatFormatting.GOLD);
                    say("message.wukong.yellow_wind_sage.renegade");
                    LingjiHeadEntity.fall(level, this, 24);
                }
                if (at(t, 26)) {
                    setForm(HEAD_BACK);
                    sound(SoundEvents.f_11668_, 0.6F, 0.5F);
                }
            }
            // Plants a trident at 6, replacing any earlier one. At 30 it raises a new tornado and
            // makes sure a wall exists, and at 37 it takes the trident back.
            case RENEGADE_TORNADO -> {
                still();
                if (at(t, 6)) {
                    Vec3 troutH = bodyPoint(-0.9, 0, 2.0);
                    dustBurst(level, troutH, 1.2);
                    sound(SoundEvents.f_12515_, 2.0F, 0.6F);
                    Entity old = find(level, this.thrownTridentId);
                    if (old != null) old.m_146870_();
                    this.thrownTridentId = ThrownTridentEntity.plant(level, this, troutH).m_20148_();
                    setTridentOut(true);
                }
                if (at(t, 37)) takeTridentBack(level);
                if (t > 10 && t % 4 == 0) sandSwirl(level, m_20182_(), 2.5);
                if (at(t, 30)) {
                    Entity old = find(level, this.tornadoId);
                    if (old != null) old.m_146870_();
                    this.tornadoId = YellowWindStormEntity.tornado(level, this, bodyPoint(0, 0, 5), target).m_20148_();
                    if (find(level, this.wallId) == null) {
                        this.stormCenter = this.stormCenter != null ? this.stormCenter : m_20182_();
                        this.wallId = YellowWindStormEntity.wall(level, this, this.stormCenter, YellowWindConfig.stormRadius()).m_20148_();
                    }
                    sound(SoundEvents.f_11886_, 2.0F, 0.6F);
                }
            }
            // Hops 7 away from the target, or straight back when the target stands on the same
            // spot, to open range for the throw.
            case THROW_LEAP_OFF -> {
                if (at(t, 1) && target != null) {
                    Vec3 away = m_20182_().m_82546_(target.m_20182_());
                    away = new Vec3(away.f_82479_, 0, away.f_82481_);
                    away = away.m_82556_() < 1.0E-4 ? facing().m_82490_(-1) : away.m_82541_();
                    leap(openTowards(m_20182_().m_82520_(0, 0.5, 0), m_20182_().m_82549_(away.m_82490_(7)).m_82520_(0, 0.5, 0)).m_82492_(0, 0.5, 0), 3.0, 12);
                    sound(SoundEvents.f_12230_, 1.6F, 0.6F);
                }
                if (t < 1) still();
                if (fly()) dustBurst(level, m_20182_(), 1.0);
                faceFoe(target);
            }
            case THROW_WAVES -> {
                still();
                faceFoe(target);
                if (at(t, 8) || at(t, 18)) windBlade(target, false, 0.5);
            }
            // Pops up with vertical speed 0.5 at 6, then at 12 hurls the trident toward the
            // target's position, or a point ahead, for damage(1.2F).
            case THROW_HURL -> {
                faceFoe(target);
                if (at(t, 6)) { m_20334_(0, 0.5, 0); this.f_19812_ = true; }
                else if (t < 6) still();
                if (at(t, 12)) {
                    Vec3 aim = target != null ? target.m_20182_() : bodyPoint(0, 0, 8);
                    this.thrownTridentId = ThrownTridentEntity.hurl(level, this, bodyPoint(-1.0, 3.4, 0.6), aim, damage(1.2F)).m_20148_();
                    setTridentOut(true);
                    sound(SoundEvents.f_12520_, 2.0F, 0.5F);
                }
            }
            // Runs toward the thrown trident while it is more than 1.6 away and t < 11, stepping
            // min(distance - 1.2, 1.4): 5 away gives 1.4, 2 away gives 0.8. At scaled 11 the
            // trident is removed and the flag lowered; if it is already gone, the boss stands
            // still.
            case THROW_DASH -> {
                Entity trident = find(level, this.thrownTridentId);
                Vec3 to = trident != null ? trident.m_20182_() : m_20182_();
                Vec3 go = to.m_82546_(m_20182_());
                Vec3 flat = new Vec3(go.f_82479_, 0, go.f_82481_);
                if (flat.m_82553_() > 1.6 && t < 11) {
                    faceTowards(to);
                    Vec3 step = flat.m_82541_().m_82490_(Math.min(flat.m_82553_() - 1.2, 1.4));
                    m_20334_(step.f_82479_, m_20184_().f_82480_, step.f_82481_);
                } else still();
                if (t % 2 == 0) sandBody(level, 8);
                if (at(t, 11)) {
                    if (trident != null) trident.m_146870_();
                    this.thrownTridentId = null;
                    setTridentOut(false);
                    sound(SoundEvents.f_12516_, 1.6F, 0.7F);
                }
            }
            // Snorts every 6 raw ticks within scaled ticks 4 to 30, and roars at 36 of its 50
            // ticks.
            case INTRO -> {
                still();
                if (at(t, 3)) say("message.wukong.yellow_wind_sage.intro");
                if (during(t, 4, 30) && t % 6 == 0) {
                    Vec3 snout = bodyPoint(0, 0.4, 2.0);
                    level.m_8767_(ParticleTypes.f_123759_, snout.f_82479_, snout.f_82480_, snout.f_82481_, 3, 0.25, 0.05, 0.25, 0.01);
                    sound(SoundEvents.f_11951_, 1.2F, 0.6F);
                }
                if (at(t, 36)) sound(SoundEvents.f_12363_, 1.6F, 1.3F);
            }
            default -> still();
        }
    }

    /**
     * Chains each finished action into the next one or into a rest; any action not listed rests
     * 20.
     */
    @Override
    protected void finishAction(ServerLevel level, int action, @Nullable LivingEntity target) {
        switch (action) {
            case BLADES_SWING1 -> begin(BLADES_SWING2, 12);
            case BLADES_SWING2 -> begin(BLADES_VAULT, 26);
            case BLADES_VAULT -> rest(30);
            case COMBO_SWEEP -> {
                if (this.next == HAND_UPSWING) begin(HAND_UPSWING, 18);
                else begin(COMBO_DOUBLE, 18);
            }
            // Slash-wave, double swing and throw slashes all end in the same slam.
            case COMBO_DOUBLE, SLASH_WAVE, THROW_SLASHES -> begin(COMBO_SLAM, 26);
            case COMBO_SLAM -> rest(36);
            case STAB_CHARGE -> begin(STAB_DRIVE, 24);
            case STAB_DRIVE -> rest(40);
            case PLANT_VAULT -> begin(PLANT_STOMP, 16);
            // landSafely after leap-based actions clears the m_20242_ flag and sets landed before
            // the next step.
            case PLANT_STOMP -> { landSafely(); rest(30); }
            case STOMP, GLOW_STOMP -> {
                if (this.f_19796_.m_188499_()) begin(STOMP_SLASH, 16); else rest(30);
            }
            case STOMP_SLASH -> rest(28);
            case RETREAT_SLASH -> { landSafely(); faceFoe(target); rest(20); }
            case CHARGE_THRUST -> begin(LEAP_BACK, 14);
            case LEAP_BACK -> { landSafely(); begin(LEAP_SLICE, 24); }
            case LEAP_SLICE, SAND_RETURN, DIVE -> { landSafely(); rest(30); }
            case FLING_SPIN -> { landSafely(); begin(FLING_ROLL, 18); }
            // Allows up to two rolls. After the second, a target within 5 gets a kick (the
            // grabbing one in HEADLESS form); otherwise the boss rests.
            case FLING_ROLL -> {
                this.rolls++;
                if (this.rolls < 2 && target != null) begin(FLING_ROLL, 18);
                else if (target != null && m_20270_(target) < 5) {
                    if (getForm() == HEADLESS) begin(GRAB_KICK, 14);
                    else begin(KICK, 16);
                } else rest(26);
            }
            case KICK -> rest(28);
            case SAMADHI_TOSS -> begin(SAMADHI_STOMP, 14);
            case SAMADHI_STOMP -> begin(SAMADHI_WHIRL, 64);
            case SAMADHI_WHIRL -> begin(SAMADHI_STORM, 30);
            // The samadhi chain ends in a three-strike ambush.
            case SAMADHI_STORM -> startAmbush(target, 3);
            // hiddenFor drops by 1 each round, and by 10 more while any clone is alive; a further
            // 10-tick hide is allowed while it stays above -140. From 20 that gives 9, -2, -13 and
            // so on down to -134, so at most 14 extra rounds before the boss strikes or returns
            // with clones still up.
            case SAND_HIDE -> {
                this.hiddenFor--;
                if (clonesFighting(level) && (this.hiddenFor -= 10) > -140) { begin(SAND_HIDE, 10); return; }
                if (this.ambushLeft > 0) {
                    this.ambushLeft--;
                    // Draw of 0 to 3: half the time a leap, a quarter of the time a stomp-leap,
                    // and a quarter a rush.
                    int pick = this.f_19796_.m_188503_(4);
                    if (pick <= 1) begin(SAND_LEAP, 22);
                    else if (pick == 2) begin(SAND_STOMP_FLY, 22);
                    else begin(SAND_RUSH, 30);
                } else begin(SAND_RETURN, 24);
            }
            // After each strike the side flips, and the boss hides again for 12 ticks while
            // strikes remain.
            case SAND_LEAP, SAND_STOMP_FLY, SAND_RUSH -> {
                landSafely();
                this.ambushSide = -this.ambushSide;
                if (this.ambushLeft > 0) { this.hiddenFor = 12; begin(SAND_HIDE, 12); }
                else begin(SAND_RETURN, 24);
            }
            // The clone call is followed by a hide with no strikes owed, so it ends in
            // SAND_RETURN.
            case CLONE_CALL -> { this.ambushLeft = 0; this.hiddenFor = 20; begin(SAND_HIDE, 20); }
            case FIST_GLOW -> begin(FIST_PUNCH, 24);
            case FIST_PUNCH -> rest(32);
            case HAND_UPSWING -> rest(28);
            case WHIRL_SWEEP -> begin(DIVE, 24);
            case GRAB_CROUCH -> begin(GRAB_KICK, 14);
            case GRAB_KICK -> rest(26);
            case GRAB -> { release(); rest(34); }
            case FUBAN_ROAR -> begin(FUBAN_WAIT, 70);
            case FUBAN_WAIT -> rest(20);
            case RENEGADE_CALL -> begin(RENEGADE_TORNADO, 40);
            case RENEGADE_TORNADO -> { takeTridentBack(level); rest(20); }
            case THROW_LEAP_OFF -> { landSafely(); begin(THROW_WAVES, 26); }
            case THROW_WAVES -> begin(THROW_HURL, 24);
            case THROW_HURL -> begin(THROW_DASH, 14);
            // If the trident is still out here, it is discarded before the slashes.
            case THROW_DASH -> {
                if (isTridentOut()) {
                    Entity trident = find(level, this.thrownTridentId);
                    if (trident != null) trident.m_146870_();
                    setTridentOut(false);
                }
                begin(THROW_SLASHES, 30);
            }
            case INTRO -> rest(10);
            default -> rest(20);
        }
    }

    /**
     * Shortens rests by the HEAD_BACK pace (30 becomes 25) and leaves the boss visible and landed.
     */
    @Override
    protected void rest(int ticks) {
        super.rest(Math.round(ticks / (getForm() == HEAD_BACK ? FAST : 1)));
        this.setHidden(false);
        this.landed = true;
    }

    /**
     * Clears the m_20242_ flag and marks landed, so fly stops following any arc.
     */
    private void landSafely() {
        this.m_20242_(false);
        this.landed = true;
    }

    /**
     * Multiplies the current f_22281_ value, so every hit follows later changes to it. With 17.0,
     * damage(0.9F) is 15.3.
     */
    private float damage(float multiplier) { return (float) this.m_21133_(Attributes.f_22281_) * multiplier; }

    private void sound(SoundEvent sound, float volume, float pitch) {
        this.m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(), sound, SoundSource.HOSTILE, volume, pitch);
    }

    /**
     * A front swing: one strikeToward along facing, plus sweep particles at 80 percent of reach.
     */
    private void swing(ServerLevel level, double reach, double arc, float dmg, double press, double lift) {
        strikeOnce(reach, arc, dmg, press, lift);
        sweepParticles(level, facing(), reach * 0.8);
        sound(SoundEvents.f_12317_, 1.8F, 0.55F);
    }

    private void strikeOnce(double reach, double arc, float dmg, double press, double lift) {
        strikeToward(facing(), reach, arc, dmg, press, lift);
    }

    /**
     * Hits each foe within reach horizontally (measured minus half its width), between 2.5 below
     * and 1 above the boss's height, and within arc degrees of the direction. Returns the number
     * of hurtFoe calls that succeeded.
     */
    private int strikeToward(Vec3 direction, double reach, double arc, float dmg, double press, double lift) {
        Vec3 dir = new Vec3(direction.f_82479_, 0, direction.f_82481_);
        dir = dir.m_82556_() < 1.0E-4 ? facing() : dir.m_82541_();
        float amount = damage(dmg);
        int hits = 0;
        // The query box grows by reach + 1 sideways and 2.5 vertically; the exact tests below trim
        // it.
        for (LivingEntity living : m_9236_().m_6443_(LivingEntity.class, m_20191_().m_82377_(reach + 1, 2.5, reach + 1), this::isFoe)) {
            Vec3 go = living.m_20182_().m_82546_(m_20182_());
            Vec3 flat = new Vec3(go.f_82479_, 0, go.f_82481_);
            if (flat.m_82553_() - living.m_20205_() * 0.5 > reach) continue;
            if (go.f_82480_ > m_20206_() + 1.0 || go.f_82480_ < -2.5) continue;
            // arc is the allowed angle off the centre line, so 110 admits foes up to 110 degrees
            // to either side. A value of 180 or more, or a foe within about 0.7 blocks
            // horizontally, skips the test.
            if (arc < 180 && flat.m_82556_() > 0.5
                    && Math.toDegrees(Math.acos(Mth.m_14008_(dir.m_82526_(flat.m_82541_()), -1, 1))) > arc) continue;
            // struck limits each foe to one hit until a caller clears it; the UUID is recorded
            // even when hurtFoe then fails.
            if (this.struck.add(living.m_20148_()) && hurtFoe(living, amount, flat, press, lift)) hits++;
        }
        return hits;
    }

    /**
     * slamOnly runs at 1.3 here, and strength sets only the trident line's damage.
     */
    private void slam(ServerLevel level, float strength) {
        slamOnly(level, 1.3F);
        Vec3 strikePoint = bodyPoint(0, 0, 4.0);
        SandTridentEntity.line(level, this, strikePoint.m_82549_(facing().m_82490_(1.4)), facing(), 8, 1.6, 4, 2, damage(strength));
    }

    /**
     * A cone hit of reach 5.5 within 35 degrees, plus an area hit around the point ahead, both at
     * strength.
     */
    private void slamOnly(ServerLevel level, float strength) {
        Vec3 strikePoint = bodyPoint(0, 0, 4.0);
        strikeOnce(5.5, 35, strength, 0.5, 0.3);
        strikeAround(strikePoint, 1.6, strength, 0.5, 0.3);
        dustBurst(level, strikePoint, 1.5);
        sound(SoundEvents.f_12515_, 2.0F, 0.5F);
        sound(SoundEvents.f_11913_, 0.6F, 1.4F);
    }

    /**
     * Zero dmg gives effects only, and zero wave skips the shockwave; grab and FUBAN_ROAR call it
     * this way for dust and sound.
     */
    private void stompImpact(ServerLevel level, double radius, float dmg, double wave) {
        if (dmg > 0) strikeAround(this.m_20182_(), radius, dmg, 0.8, 0.4);
        dustBurst(level, this.m_20182_(), radius * 0.6);
        sound(SoundEvents.f_12361_, 2.0F, 0.5F);
        sound(SoundEvents.f_11913_, 0.5F, 1.6F);
        if (wave > 0) ShockwaveEntity.ring(level, this, this.m_20182_(), wave, damage(0.5F));
    }

    /**
     * Vertical blades aim straight at a point 0.6 above the target's position. Horizontal ones aim
     * 0.3 above it with the height difference removed, and without a target blades fly along
     * facing.
     */
    private void windBlade(@Nullable LivingEntity target, boolean vertical, double height) {
        Vec3 muzzle = bodyPoint(0, height, 1.4);
        Vec3 dir;
        if (target != null) {
            Vec3 go = target.m_20182_().m_82520_(0, vertical ? 0.6 : 0.3, 0).m_82546_(muzzle);
            dir = vertical ? go.m_82541_() : new Vec3(go.f_82479_, 0, go.f_82481_).m_82541_();
        } else dir = facing();
        WindBladeEntity.fire((ServerLevel) this.m_9236_(), this, muzzle, dir, vertical, damage(0.7F));
        sound(SoundEvents.f_12317_, 2.0F, 0.6F);
        sound(SoundEvents.f_12230_, 1.2F, 1.4F);
    }

    /**
     * Five particles in a shallow arc. With reach 4, the centre one sits 4 ahead and the outer two
     * 3.04 ahead and 2.4 to each side, all 1.2 up.
     */
    private void sweepParticles(ServerLevel level, Vec3 direction, double reach) {
        Vec3 dir = new Vec3(direction.f_82479_, 0, direction.f_82481_).m_82541_();
        Vec3 side = new Vec3(-dir.f_82481_, 0, dir.f_82479_);
        for (int i = -2; i <= 2; i++) {
            Vec3 p = this.m_20182_().m_82549_(dir.m_82490_(reach * (1 - Math.abs(i) * 0.12))).m_82549_(side.m_82490_(i * reach * 0.3)).m_82520_(0, 1.2, 0);
            level.m_8767_(ParticleTypes.f_123766_, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0, 0, 0, 0);
        }
    }

    /**
     * Ring of radius * 10 points, truncated to int, each with sand at a random height up to 1.5
     * above the base. Radius 2.5 gives 25 points, and every third also gets gold dust.
     */
    private void sandSwirl(ServerLevel level, Vec3 center, double radius) {
        BlockParticleOption sand = new BlockParticleOption(ParticleTypes.f_123814_, Blocks.f_49992_.m_49966_());
        int points = (int) (radius * 10);
        for (int i = 0; i < points; i++) {
            double a = i * 6.2831855F / points;
            double x = center.f_82479_ + Math.cos(a) * radius;
            double z = center.f_82481_ + Math.sin(a) * radius;
            level.m_8767_(sand, x, center.f_82480_ + 0.3 + this.f_19796_.m_188500_() * 1.5, z, 1, 0.2, 0.2, 0.2, 0);
            if (i % 3 == 0) level.m_8767_(SAND_GOLD, x, center.f_82480_ + 0.6, z, 1, 0.1, 0.3, 0.1, 0);
        }
    }

    /**
     * Emits count sand particles over the body plus count / 3 + 1 gold ones, so count 10 gives 4
     * gold.
     */
    private void sandBody(ServerLevel level, int count) {
        BlockParticleOption sand = new BlockParticleOption(ParticleTypes.f_123814_, Blocks.f_49992_.m_49966_());
        level.m_8767_(sand, this.m_20185_(), this.m_20186_() + this.m_20206_() * 0.5, this.m_20189_(), count, this.m_20205_() * 0.5, this.m_20206_() * 0.4, this.m_20205_() * 0.5, 0);
        level.m_8767_(SAND_GOLD, this.m_20185_(), this.m_20186_() + this.m_20206_() * 0.5, this.m_20189_(), count / 3 + 1, this.m_20205_() * 0.5, this.m_20206_() * 0.4, this.m_20205_() * 0.5, 0);
    }

    /**
     * Keeps the leap target when it is within max horizontally. Otherwise it stops max along the
     * same direction and looks for ground there near the target's height, so a target 20 away with
     * max 12 lands 12 away.
     */
    private Vec3 clampLeap(Vec3 to, double max) {
        Vec3 delta = new Vec3(to.f_82479_ - m_20185_(), 0, to.f_82481_ - m_20189_());
        if (delta.m_82553_() <= max) return to;
        Vec3 end = m_20182_().m_82549_(delta.m_82541_().m_82490_(max));
        return new Vec3(end.f_82479_, groundY(end.f_82479_, end.f_82481_, to.f_82480_), end.f_82481_);
    }

    /**
     * Scans down 11 levels from floor(near) + 4 for a block that passes the upward-face check and
     * has two blocks above whose shapes test empty. It returns the y just above that block, or
     * near unchanged if none is found.
     */
    private double groundY(double x, double z, double near) {
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        int top = Mth.m_14107_(near) + 4;
        for (int y = top; y >= top - 10; y--) {
            cursor.m_122178_(Mth.m_14107_(x), y, Mth.m_14107_(z));
            BlockState ground = m_9236_().m_8055_(cursor);
            if (ground.m_60783_(m_9236_(), cursor, Direction.UP)
                    && m_9236_().m_8055_(cursor.m_7494_()).m_60812_(m_9236_(), cursor.m_7494_()).m_83281_()
                    && m_9236_().m_8055_(cursor.m_6630_(2)).m_60812_(m_9236_(), cursor.m_6630_(2)).m_83281_()) {
                return y + 1.0;
            }
        }
        return near;
    }

    /**
     * Teleports the hidden boss beside the target along ambushDirection times ambushSide. It tries
     * 9, 7.5, 6 and 4.5 blocks out and takes the first spot whose box passes both level tests; if
     * none fits, the boss stays put but still turns to the target.
     */
    private void moveToAmbushSpot(ServerLevel level, @Nullable LivingEntity target) {
        // Skips when there is no target, or when no strikes remain outside SAND_HIDE.
        if (target == null || this.ambushLeft <= 0 && getAction() != SAND_HIDE) return;
        Vec3 spot = null;
        for (double distance = 9.0; distance >= 4.0 && spot == null; distance -= 1.5) {
            Vec3 at = target.m_20182_().m_82549_(this.ambushDirection.m_82490_(distance * this.ambushSide));
            double y = groundY(at.f_82479_, at.f_82481_, target.m_20186_());
            Vec3 candidate = new Vec3(at.f_82479_, y, at.f_82481_);
            AABB box = this.m_6095_().m_20585_(candidate.f_82479_, candidate.f_82480_, candidate.f_82481_);
            if (level.m_45756_(this, box) && !level.m_46855_(box)) spot = candidate;
        }
        if (spot != null) {
            this.m_6021_(spot.f_82479_, spot.f_82480_, spot.f_82481_);
            this.m_20256_(Vec3.f_82478_);
        }
        faceFoe(target);
    }

    /**
     * Replaces any living earlier clones with two new ones, 5 blocks to each side of the target
     * across the boss-to-target line. A null from rise is not tracked.
     */
    private void callClones(ServerLevel level, LivingEntity target) {
        for (UUID old : this.cloneIds) {
            Entity entity = find(level, old);
            if (entity != null) entity.m_146870_();
        }
        this.cloneIds.clear();
        Vec3 side = target.m_20182_().m_82546_(m_20182_());
        side = new Vec3(side.f_82479_, 0, side.f_82481_);
        side = side.m_82556_() < 1.0E-4 ? new Vec3(1, 0, 0) : new Vec3(-side.f_82481_, 0, side.f_82479_).m_82541_();
        for (int i = 0; i < 2; i++) {
            Vec3 at = target.m_20182_().m_82549_(side.m_82490_(i == 0 ? 5.0 : -5.0));
            double y = groundY(at.f_82479_, at.f_82481_, target.m_20186_());
            YellowWindCloneEntity clone = YellowWindCloneEntity.rise(level, this, new Vec3(at.f_82479_, y, at.f_82481_), target, i == 0);
            if (clone != null) this.cloneIds.add(clone.m_20148_());
        }
    }

    /**
     * True while any tracked clone is still found.
     */
    private boolean clonesFighting(ServerLevel level) {
        for (UUID id : this.cloneIds) if (find(level, id) != null) return true;
        return false;
    }

    /**
     * Picks the nearest foe within 3.4 (minus half its width) that is roughly in front, with a dot
     * product of at least 0.4 (about 66 degrees) or very close, skipping grab-immune ones. The
     * kick sound plays either way, and the foe is returned only if m_6469_ accepts the hit.
     */
    @Nullable
    private LivingEntity kicked() {
        LivingEntity best = null;
        double closest = Double.MAX_VALUE;
        for (LivingEntity living : m_9236_().m_6443_(LivingEntity.class, m_20191_().m_82377_(3.5, 1.5, 3.5), this::isFoe)) {
            Vec3 go = living.m_20182_().m_82546_(m_20182_());
            Vec3 flat = new Vec3(go.f_82479_, 0, go.f_82481_);
            double distance = flat.m_82553_() - living.m_20205_() * 0.5;
            if (distance > 3.4 || flat.m_82556_() > 0.5 && facing().m_82526_(flat.m_82541_()) < 0.4) continue;
            if (FormLogic.grabImmune(living)) continue;
            if (distance < closest) { closest = distance; best = living; }
        }
        sound(SoundEvents.f_12314_, 1.6F, 0.6F);
        if (best == null || !best.m_6469_(blowSource(), damage(0.9F))) return null;
        return best;
    }

    /**
     * Each tick pulls the held foe 60 percent of the way toward a hold point. The point rises 2.4
     * ahead with an ease-out to 5 up by t = 12, falls back over ticks 14 to 21, then sits 2.6
     * ahead at the boss's own y. If the foe is gone, fails m_6084_ or is in another level, the
     * grab ends with rest(20).
     */
    private void grab(ServerLevel level, int t) {
        LivingEntity foe = this.grabbed;
        if (foe == null || !foe.m_6084_() || foe.m_9236_() != level) { release(); rest(20); return; }
        Vec3 forward = facing();
        double floor = this.m_20186_();
        Vec3 hold;
        // During the rise, t = 6 gives f = 0.5 and a height of 5 * (1 - 0.25) = 3.75.
        if (t < 14) {
            double f = Math.min(1.0, t / 12.0);
            hold = this.m_20182_().m_82549_(forward.m_82490_(2.4)).m_82520_(0, 5.0 * (1.0 - (1.0 - f) * (1.0 - f)), 0);
        } else if (t < 22) {
            double f = (t - 14) / 8.0;
            hold = this.m_20182_().m_82549_(forward.m_82490_(2.4)).m_82520_(0, 5.0 * (1.0 - f * f), 0);
        } else {
            hold = this.m_20182_().m_82549_(forward.m_82490_(2.6));
            hold = new Vec3(hold.f_82479_, floor, hold.f_82481_);
        }
        // At t = 8 the boss jumps on the spot with apex 4.5 and follows that arc afterwards, while
        // the hold point keeps tracking its position.
        if (t == 8) leap(this.m_20182_().m_82520_(0, 0.01, 0), 4.5, 14);
        if (t >= 8) fly(); else still();
        Vec3 pull = hold.m_82546_(foe.m_20182_()).m_82490_(0.6);
        foe.m_20256_(pull);
        foe.f_19864_ = true;
        foe.f_19789_ = 0;
        {
            // Five blows at fixed raw ticks with their own multipliers. The second adds a dust
            // burst, the fourth a damage-free stomp, and the rest a particle burst.
            int[] beats = {14, 22, 30, 40, 52};
            float[] hits = {0.8F, 0.6F, 0.5F, 0.6F, 0.5F};
            for (int i = 0; i < beats.length; i++) {
                if (t == beats[i]) {
                    foe.f_19802_ = 0;
                    foe.m_6469_(blowSource(), damage(hits[i]));
                    Vec3 spot = foe.m_20182_();
                    if (i == 1) { dustBurst(level, spot, 1.4); sound(SoundEvents.f_12331_, 2.0F, 0.5F); }
                    else if (i == 3) stompImpact(level, 0, 0, 0);
                    else { level.m_8767_(ParticleTypes.f_123797_, spot.f_82479_, spot.f_82480_ + 0.8, spot.f_82481_, 12, 0.3, 0.3, 0.3, 0.3); sound(SoundEvents.f_12514_, 1.6F, 0.6F); }
                }
            }
        }
        // At 52 the foe is let go and flung 1.8 along facing and 0.6 up.
        if (t == 52) {
            Vec3 out = new Vec3(forward.f_82479_, 0, forward.f_82481_);
            this.grabbed = null;
            foe.m_20334_(out.f_82479_ * 1.8, 0.6, out.f_82481_ * 1.8);
            foe.f_19864_ = true;
            sound(SoundEvents.f_12314_, 2.0F, 0.5F);
        }
    }

    private void release() { this.grabbed = null; }

    /**
     * Removes the planted or thrown trident and lowers the synced flag.
     */
    private void takeTridentBack(ServerLevel level) {
        Entity trident = find(level, this.thrownTridentId);
        if (trident != null) trident.m_146870_();
        this.thrownTridentId = null;
        setTridentOut(false);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().f_46443_) clientParticles();
    }

    /**
     * Client-side sand: while visible and in a sand action, there is a 1 in 2 chance per tick of
     * one particle at a random point on the body.
     */
    private void clientParticles() {
        int action = getAction();
        if (isHidden()) return;
        if (isSandAction(action) && this.f_19796_.m_188503_(2) == 0) {
            BlockParticleOption sand = new BlockParticleOption(ParticleTypes.f_123814_, Blocks.f_49992_.m_49966_());
            this.m_9236_().m_7106_(sand, this.m_20208_(0.6), this.m_20187_(), this.m_20262_(0.6), 0, 0, 0);
        }
    }

    @Override protected SoundEvent m_7515_() { return SoundEvents.f_11956_; }

    @Override protected SoundEvent m_7975_(DamageSource source) { return SoundEvents.f_12360_; }

    @Override protected SoundEvent m_5592_() { return SoundEvents.f_12359_; }

    /**
     * Voice pitch is 1.25, plus or minus 0.05.
     */
    @Override public float m_6100_() { return 1.25F + (this.f_19796_.m_188501_() - 0.5F) * 0.1F; }

    /**
     * Footsteps reuse the stomp sound, quieter and higher.
     */
    @Override
    protected void m_7355_(BlockPos pos, BlockState state) {
        this.m_5496_(SoundEvents.f_12361_, 0.6F, 1.2F);
    }

    /**
     * Drops any grab, removes every tracked helper, then forgets the clone list.
     */
    @Override
    protected void cleanUp(ServerLevel level) {
        release();
        for (UUID id : new UUID[]{this.wallId, this.tornadoId, this.fubanId, this.thrownTridentId}) {
            Entity entity = find(level, id);
            if (entity != null) entity.m_146870_();
        }
        for (UUID id : this.cloneIds) {
            Entity entity = find(level, id);
            if (entity != null) entity.m_146870_();
        }
        this.cloneIds.clear();
    }

    /**
     * Only stormCenter is written. Helper UUIDs are not, so after loading keepStormsUp raises a
     * new wall around the saved center.
     */
    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        if (this.stormCenter != null) {
            tag.m_128347_("StormX", this.stormCenter.f_82479_);
            tag.m_128347_("StormY", this.stormCenter.f_82480_);
            tag.m_128347_("StormZ", this.stormCenter.f_82481_);
        }
    }

    /**
     * Restores stormCenter when StormX is present, and starts both synced flags false, since none
     * of the action state behind them is restored here.
     */
    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128441_("StormX")) this.stormCenter = new Vec3(tag.m_128459_("StormX"), tag.m_128459_("StormY"), tag.m_128459_("StormZ"));
        this.setHidden(false);
        this.setTridentOut(false);
    }

    @Nullable public LivingEntity grabbedFoe() { return this.grabbed; }

    /**
     * True only on a ServerLevel with the wall still found, so it is always false on the client;
     * hasTornado works the same way.
     */
    public boolean hasStormWall() { return this.wallId != null && this.m_9236_() instanceof ServerLevel level && find(level, this.wallId) != null; }

    public boolean hasTornado() { return this.tornadoId != null && this.m_9236_() instanceof ServerLevel level && find(level, this.tornadoId) != null; }
}
