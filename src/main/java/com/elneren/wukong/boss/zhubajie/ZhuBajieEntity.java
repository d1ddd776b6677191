/*
 * Runs a two-fight boss whose behavior depends on how much of its maximum health is left. Fight
 * one is in human form and ends in a scripted clutch, flee and descent over a tar pit. Fight two
 * then leads to a boar cutscene and, within the boar phase, transformations. Damage handling
 * clamps health to healthFloor so each breakpoint is hit exactly, and checkPhases or reactToBlow
 * then hand control to turningPoint to start the matching scripted action. Idle turns go through
 * chooseMove, a weighted roll over moves valid for the current form and distance; startMove resets
 * chain state and begin reads the action's length from TICKS. Running and finished actions are
 * routed by whileActing and finishAction to the scripted beats here, or in turn to
 * ZhuBajieHumanMoves, ZhuBajieBoarMoves and ZhuBajieMudMoves, which call back through the
 * package-private delegates, while the pit center, mud id and clone ids are kept up each server
 * tick and the pit center is saved.
 */
package com.elneren.wukong.boss.zhubajie;

import com.elneren.wukong.entity.DivineLightEntity;
import com.elneren.wukong.entity.boss.ChapterBossEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Phase progress lives in the inherited phasesDone bit mask (see the BIT_ constants). The running
 * action's tick count is in stageTime, and the body shape is read through getForm, which m_6972_
 * uses to choose the size.
 */
public class ZhuBajieEntity extends ChapterBossEntity {

    // ─────────────────────────────────────────────────────────────────
    // body sizes (the transformations change width/height)
    public static final float HUMAN_WIDTH = 1.4f, HUMAN_HEIGHT = 2.8f;
    /**
     * Each non-human size is returned by m_6972_ for its form; the human form falls through to the
     * superclass dimensions.
     */
    public static final float BOAR_WIDTH = 2.8f, BOAR_HEIGHT = 2.9f;
    public static final float FISH_WIDTH = 4.2f, FISH_HEIGHT = 3.2f;
    public static final float RHINO_WIDTH = 2.6f, RHINO_HEIGHT = 2.6f;
    public static final float FLUID_WIDTH = 2.6f, FLUID_HEIGHT = 1.3f;

    // forms
    public static final int HUMAN = 0;
    public static final int BOAR = 1;
    public static final int CATFISH = 2;
    public static final int RHINO = 3;
    public static final int FLUID = 4;

    // ─────────────────────────────────────────────────────────────────
    // breakpoints (as fractions of max HP)
    public static final float FIGHT_TWO_SHARE = 0.6060606f;      // end of fight one
    public static final float FIGHT_ONE_ENDS = 0.6060606f;
    /**
     * BOAR_AT is the fight-two floor until the boar phase starts. The two transformation
     * thresholds are each passed to crossed together with their own bit, BIT_T1 or BIT_T2.
     */
    public static final float BOAR_AT = 0.3030303f;              // boar cutscene
    public static final float FIRST_TRANSFORMATION = 0.24242425f;
    public static final float LAST_TRANSFORMATION = 0.060606062f;
    public static final float FIGHT_ONE_LINE = 0.72424245f;      // line in the middle of fight one

    // phase mask bits
    static final int BIT_LINE = 1, BIT_FLED = 2, BIT_BOAR = 4, BIT_T1 = 8, BIT_T2 = 16;

    // actions
    public static final int INTRO = 1;
    public static final int SWING_THREE = 2;
    public static final int SWEEP_SPEW = 3;
    public static final int TWO_HANDED = 4;
    public static final int TWIRL = 5;
    public static final int SWING_CHOP = 6;
    public static final int PIG_RUSH = 7;
    public static final int LEAP_SWEEP = 8;
    public static final int VAULT = 9;
    public static final int DROP_KICK = 10;
    public static final int WHIRLWIND = 11;
    public static final int ROAR = 12;
    public static final int GREAT_SPEW = 13;
    public static final int SPIN_CHOP = 14;
    public static final int TURN_JUMP = 15;
    public static final int DASH_SPIN = 16;
    public static final int STAGGER = 17;
    public static final int CATFISH_SLIDE = 18;
    public static final int CATFISH_ROLL = 19;
    public static final int CATFISH_PRESS = 20;
    public static final int MUD_FLING = 21;
    public static final int RETREAT_SWING = 22;
    public static final int SPIN_SWEEP_CHOP = 23;
    public static final int CLUTCH = 24;
    public static final int FLEE = 25;
    public static final int DESCENT = 26;
    public static final int BOAR_CUTSCENE = 27;
    public static final int BOAR_TOSS = 28;
    public static final int BOAR_SWINGS = 29;
    public static final int BOAR_HEAD_SLAM = 30;
    public static final int BOAR_BACK_KICK = 31;
    public static final int BOAR_STOMP = 32;
    public static final int BOAR_HOPS = 33;
    public static final int BOAR_SPRAY = 34;
    public static final int BOAR_FLOP = 35;
    public static final int BOAR_RAM = 36;
    public static final int BOAR_RAM_FLOP = 37;
    public static final int BOAR_ERUPTION = 38;
    public static final int BOAR_FALLEN = 39;
    public static final int BOAR_RISE = 40;
    public static final int T_ROAR = 41;
    public static final int FISH_SLAM = 42;
    public static final int FISH_LEAP = 43;
    public static final int FISH_SLITHER = 44;
    public static final int FISH_TAIL = 45;
    public static final int FISH_DIVE = 46;
    public static final int FISH_UNDER = 47;
    public static final int FISH_BREACH = 48;
    public static final int RHINO_CHARGE = 49;
    public static final int RHINO_TOSS = 50;
    public static final int FLUID_FLOW = 51;
    public static final int FISH_SLITHER_SHORT = 52;
    public static final int FLUID_RAM = 53;
    public static final int POUNCE = 54;
    public static final int OVERHEAD_CHOP = 55;
    public static final int BOAR_STOMP_KICK = 56;
    public static final int BOAR_SIDE_RUN = 57;
    public static final int ACTION_COUNT = 58;

    /**
     * Default length in ticks of each action, indexed by action id. Index 0 stays 0. begin reads
     * this table, while TWO_HANDED in fight two and BOAR_FALLEN are started through start with
     * other lengths.
     */
    public static final int[] TICKS = new int[ACTION_COUNT];
    static {
        int[][] t = {
                {INTRO, 44}, {SWING_THREE, 84}, {SWEEP_SPEW, 74}, {TWO_HANDED, 74}, {TWIRL, 58},
                {SWING_CHOP, 92}, {PIG_RUSH, 78}, {LEAP_SWEEP, 58}, {VAULT, 60}, {DROP_KICK, 74},
                {WHIRLWIND, 84}, {ROAR, 74}, {GREAT_SPEW, 42}, {SPIN_CHOP, 36}, {TURN_JUMP, 44},
                {DASH_SPIN, 30}, {STAGGER, 44}, {CATFISH_SLIDE, 58}, {CATFISH_ROLL, 30}, {CATFISH_PRESS, 40},
                {MUD_FLING, 28}, {RETREAT_SWING, 54}, {SPIN_SWEEP_CHOP, 42}, {CLUTCH, 54}, {FLEE, 96},
                {DESCENT, 46}, {BOAR_CUTSCENE, 76}, {BOAR_TOSS, 46}, {BOAR_SWINGS, 52}, {BOAR_HEAD_SLAM, 44},
                {BOAR_BACK_KICK, 60}, {BOAR_STOMP, 44}, {BOAR_HOPS, 40}, {BOAR_SPRAY, 52}, {BOAR_FLOP, 46},
                {BOAR_RAM, 36}, {BOAR_RAM_FLOP, 50}, {BOAR_ERUPTION, 64}, {BOAR_FALLEN, 100}, {BOAR_RISE, 22},
                {T_ROAR, 38}, {FISH_SLAM, 32}, {FISH_LEAP, 50}, {FISH_SLITHER, 46}, {FISH_TAIL, 28},
                {FISH_DIVE, 46}, {FISH_UNDER, 92}, {FISH_BREACH, 42}, {RHINO_CHARGE, 106}, {RHINO_TOSS, 28},
                {FLUID_FLOW, 26}, {FISH_SLITHER_SHORT, 30}, {FLUID_RAM, 36}, {POUNCE, 92}, {OVERHEAD_CHOP, 34},
                {BOAR_STOMP_KICK, 56}, {BOAR_SIDE_RUN, 38}
        };
        // Each pair is {id, ticks}; an id left out of the table would keep a length of 0.
        for (int[] pair : t) TICKS[pair[0]] = pair[1];
    }

    // move lists by form
    public static final int[] HUMAN_MOVES = {SWING_THREE, SWEEP_SPEW, TWO_HANDED, TWIRL, SWING_CHOP, PIG_RUSH, LEAP_SWEEP, VAULT, DROP_KICK, WHIRLWIND, ROAR, POUNCE};
    public static final int[] TAR_MOVES = {RETREAT_SWING, OVERHEAD_CHOP};
    public static final int[] BOAR_MOVES = {BOAR_TOSS, BOAR_SWINGS, BOAR_HEAD_SLAM, BOAR_BACK_KICK, BOAR_STOMP, BOAR_HOPS, BOAR_SPRAY, BOAR_FLOP, BOAR_RAM_FLOP, BOAR_ERUPTION, BOAR_STOMP_KICK, BOAR_SIDE_RUN};

    /**
     * Replaces the table's 74 ticks when startMove starts TWO_HANDED in fight two.
     */
    public static final int TWO_HANDED_SHORT = 26;          // two-handed swing length in fight two
    /**
     * knockDownBoar runs BOAR_FALLEN for this many ticks instead of its table length of 100.
     */
    public static final int BOAR_KNOCKDOWN = 40;
    /**
     * FLEE_QI_AT and DESCENT_LAND bound the hidden window of isQi: from tick 14 of the flee
     * through tick 19 of the descent. DESCENT_LAND is also the descent's landing tick and the end
     * of its untouchable stretch.
     */
    public static final int FLEE_QI_AT = 14;
    public static final int DESCENT_LAND = 20;
    /**
     * isSubmerged reports a dive as under from tick 36. FISH_UNDER bursts up at ticks 28 and 62,
     * each showing for up to 6 ticks either side.
     */
    public static final int DIVE_UNDER_AT = 36;
    public static final int BURST_ONE = 28, BURST_TWO = 62, BURST_HALF = 6, BURST_WARN = 18;
    /**
     * Tick of the boar cutscene at which BIT_BOAR is set and the form becomes BOAR; the large
     * particle flash comes four ticks earlier.
     */
    public static final int CUTSCENE_BOAR_AT = 30;

    // chain behavior
    public static final int CHAIN_RANDOM = 0;
    public static final int CHAIN_NEVER = 1;
    public static final int CHAIN_ALWAYS = 2;

    // particle palette
    public static final int RED_QI = 0xE8401C;
    public static final int GREEN_FLUID = 0x6CE04A;
    /**
     * Each dust takes RGB components in 0..1 followed by a particle scale.
     */
    public static final DustParticleOptions RED_DUST = new DustParticleOptions(new Vector3f(0.95f, 0.22f, 0.08f), 1.4f);
    public static final DustParticleOptions GREEN_DUST = new DustParticleOptions(new Vector3f(0.42f, 0.90f, 0.28f), 1.2f);
    public static final DustParticleOptions TAR_DUST = new DustParticleOptions(new Vector3f(0.05f, 0.05f, 0.06f), 2.0f);
    public static final DustParticleOptions TAR_SHEEN = new DustParticleOptions(new Vector3f(0.42f, 0.44f, 0.48f), 1.4f);
    public static final DustParticleOptions ASH = new DustParticleOptions(new Vector3f(0.09f, 0.07f, 0.07f), 1.3f);
    public static final DustParticleOptions AURA = new DustParticleOptions(new Vector3f(0.06f, 0.05f, 0.05f), 2.6f);

    /**
     * Synced so client-side code, such as the particle part of the tick method, sees the same
     * fight-two flag. The variant is reset to 0 by startMove and the boar cutscene's finish, and
     * set to 2 by knockDownBoar.
     */
    private static final EntityDataAccessor<Boolean> DATA_FIGHT_TWO = SynchedEntityData.m_135353_(ZhuBajieEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Integer> DATA_VARIANT = SynchedEntityData.m_135353_(ZhuBajieEntity.class, EntityDataSerializers.f_135028_);

    // ─────────────────────────────────────────────────────────────────
    private boolean introPending;
    /**
     * Grows by each blow's amount in reactToBlow and drains by 0.5 in tickCooldowns. At 40 for the
     * human form or 70 for the boar it resets to 0, and a stagger or knockdown starts.
     */
    private float poise; // damage built up toward a stagger
    /**
     * chooseMove drops this move from its pool, so a roll never repeats the previous move; -1
     * drops nothing.
     */
    private int lastMove = -1;
    /**
     * Incremented by each startMove. breather resets it once it reaches 3 and gives the longer
     * rest.
     */
    private int movesSinceBreather;
    private int chainMode = CHAIN_RANDOM;
    /**
     * startMove sets ramsLeft for hops and eruptions. chainDepth is zeroed whenever a fresh move
     * starts, and chain() refuses once it reaches MAX_CHAIN.
     */
    int ramsLeft, chainDepth;
    // cap on chained follow-ups
    static final int MAX_CHAIN = 5;
    boolean chainOn, pressDone, secondPass, shouted;
    @Nullable
    Vec3 mudCenter;
    @Nullable
    private UUID mudId;
    /**
     * Consecutive ticks the foe has spent outside the pit; see followFight.
     */
    private int foeOutOfTar;
    /** Rhino clones summoned by the boss; dissolved once the rhino moves end. */
    final List<UUID> clones = new ArrayList<>();
    /**
     * Working vectors for scripted moves. swoopFrom and swoopTo hold the descent's path, and
     * mark's x holds the flee's starting orbit angle in radians rather than a position.
     */
    Vec3 swoopFrom = Vec3.f_82478_, swoopTo = Vec3.f_82478_, mark = Vec3.f_82478_;

    public ZhuBajieEntity(EntityType<? extends ZhuBajieEntity> type, Level level) {
        super(type, level, BossEvent.BossBarColor.RED);
        m_274367_(1.1f);
        this.f_21364_ = 200;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 580.0)
                .m_22268_(Attributes.f_22281_, 20.0)
                .m_22268_(Attributes.f_22284_, 8.0)
                .m_22268_(Attributes.f_22285_, 2.0)
                .m_22268_(Attributes.f_22278_, 1.0)
                .m_22268_(Attributes.f_22277_, 64.0)
                .m_22268_(Attributes.f_22279_, 0.30)
                .m_22268_(Attributes.f_22282_, 0.5);
    }

    @Override
    protected double configuredHealth() {
        return ZhuBajieConfig.health();
    }

    @Override
    protected double configuredDamage() {
        return ZhuBajieConfig.damage();
    }

    /**
     * Registers both synced values, defaulting to fight one and variant 0. The super call comes
     * first so the inherited values are registered as well.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_FIGHT_TWO, false);
        this.f_19804_.m_135372_(DATA_VARIANT, 0);
    }

    public int variant() {
        return this.f_19804_.m_135370_(DATA_VARIANT);
    }

    void setVariant(int v) {
        this.f_19804_.m_135381_(DATA_VARIANT, v);
    }

    public boolean isFightTwo() {
        return this.f_19804_.m_135370_(DATA_FIGHT_TWO);
    }

    /**
     * Turning fight two on also marks the fight-one line and flee bits, so the fight-one line
     * check finds its bit already set and m_7378_ can restore fight two from the bits. Turning it
     * off leaves the bits as they are.
     */
    void setFightTwo(boolean on) {
        this.f_19804_.m_135381_(DATA_FIGHT_TWO, on);
        if (on) this.phasesDone |= BIT_LINE | BIT_FLED;
    }

    public boolean isBoarPhase() {
        return (phasesDone & BIT_BOAR) != 0;
    }

    public boolean isBoar() {
        return getForm() == BOAR;
    }

    public boolean isMud() {
        int f = getForm();
        return f == CATFISH || f == RHINO || f == FLUID;
    }

    /** True while he is hidden in red qi: late in the flee and early in the descent. */
    public boolean isQi(float age) {
        int action = getAction();
        return (action == FLEE && age >= FLEE_QI_AT) || (action == DESCENT && age < DESCENT_LAND);
    }

    /** True while he's under the mud, outside the moments he bursts up. */
    public boolean isSubmerged(float age) {
        int action = getAction();
        if (action == FISH_DIVE) return age >= DIVE_UNDER_AT;
        return action == FISH_UNDER && Math.abs(age - BURST_ONE) > BURST_HALF && Math.abs(age - BURST_TWO) > BURST_HALF;
    }

    /**
     * How far he has burst up out of the mud — peaks at the moment of each
     * eruption and is gone by the time he's back underneath it. 0..1.
     */
    public float burstAmount(float age) {
        // The bursts are 34 ticks apart, so at most one lies within 6 ticks of age, and the first
        // match is the answer. Example: age 31 is 3 ticks from 28, so the fraction passed to the
        // curve is 1 - 3/6 = 0.5 of its way to the peak.
        if (getAction() != FISH_UNDER) return 0.0f;
        for (int at : new int[]{BURST_ONE, BURST_TWO}) {
            float d = Math.abs(age - at);
            if (d < BURST_HALF) return Mth.m_14031_((1.0f - d / BURST_HALF) * (float) (Math.PI / 2));
        }
        return 0.0f;
    }

    /**
     * The descent is untouchable until it lands at tick 20. The dive is untouchable from tick 34,
     * two ticks before isSubmerged turns true at 36.
     */
    @Override
    protected boolean isUntouchableAction(int action) {
        return switch (action) {
            case INTRO, CLUTCH, FLEE, BOAR_CUTSCENE, FISH_UNDER -> true;
            case DESCENT -> stageTime < DESCENT_LAND;
            case FISH_DIVE -> stageTime >= 34;
            default -> false;
        };
    }

    // expose for callers that only have an entity reference
    public boolean untouchableNow() {
        return isUntouchableAction(getAction());
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        return switch (getForm()) {
            case BOAR -> EntityDimensions.m_20395_(BOAR_WIDTH, BOAR_HEIGHT);
            case CATFISH -> EntityDimensions.m_20395_(FISH_WIDTH, FISH_HEIGHT);
            case RHINO -> EntityDimensions.m_20395_(RHINO_WIDTH, RHINO_HEIGHT);
            case FLUID -> EntityDimensions.m_20395_(FLUID_WIDTH, FLUID_HEIGHT);
            default -> super.m_6972_(pose);
        };
    }

    @Override
    protected double keepDistance() {
        return isBoar() ? 3.4 : 2.6;
    }

    @Override
    protected double walkSpeed() {
        return isBoar() ? 1.2 : 1.0;
    }

    @Override
    protected double runSpeed() {
        return isBoar() ? 1.65 : 1.4;
    }

    @Override
    @Nullable
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason, @Nullable SpawnGroupData data, @Nullable CompoundTag tag) {
        // Set only on this spawn path, so the intro plays for a freshly spawned boss but not for
        // one restored from a save.
        this.introPending = true;
        return super.m_6518_(level, difficulty, reason, data, tag);
    }

    // ── damage gating ───────────────────────────────────────────────
    public float healthFloor() {
        // Health can't be pushed below this. It is the fight-one breakpoint, then the boar
        // breakpoint, then in the boar phase 0 for the boar form and 1 for any other form. Example
        // with a max of 100: about 60.6, then about 30.3, then 0 or 1.
        if (!isFightTwo()) return m_21233_() * FIGHT_TWO_SHARE;
        if (!isBoarPhase()) return m_21233_() * BOAR_AT;
        return isBoar() ? 0.0f : 1.0f; // only the boar form can be killed
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // The damage is applied first, then health is raised back up to the floor on the server
        // side, so one large hit can't skip a breakpoint. turningPoint later sees the clamped
        // value exactly, which is why its checks allow 0.01 of slack.
        boolean took = super.m_6469_(source, amount);
        if (took && !this.m_9236_().f_46443_ && this.m_6084_()) {
            float floor = healthFloor();
            if (m_21223_() < floor) m_21153_(floor);
            // mud forms splash when struck
            if (isMud()) {
                this.m_5496_(SoundEvents.f_11966_, 1.4f, 0.5f);
                ((ServerLevel) this.m_9236_()).m_8767_(TAR_DUST, m_20185_(), m_20186_() + m_20206_() * 0.5, m_20189_(), 12, m_20205_() * 0.3, 0.4, m_20205_() * 0.3, 0.0);
            }
        }
        return took;
    }

    @Override
    public void m_6667_(DamageSource source) {
        // Unless the source is one of the two damage types tested here, a death while the floor is
        // above 0 is cancelled by setting health to at least 1. In the boar phase only the boar
        // form has a floor of 0, so it alone dies through this path.
        if (!this.m_9236_().f_46443_ && !source.m_276093_(DamageTypes.f_286979_) && !source.m_276093_(DamageTypes.f_268724_) && healthFloor() > 0.0f) {
            m_21153_(Math.max(1.0f, healthFloor()));
            return; // he can't die before the floor allows it
        }
        super.m_6667_(source);
    }

    @Override
    protected boolean dropsRelicNow() {
        return isBoarPhase() && isBoar();
    }

    // ── phase checks ────────────────────────────────────────────────
    @Override
    protected void tickCooldowns() {
        // Each call drains 0.5 poise. At one call per tick, a stored 40 empties in 80 ticks.
        this.poise = Math.max(0.0f, poise - 0.5f);
    }

    @Override
    protected boolean checkPhases(ServerLevel level, LivingEntity target) {
        // The intro flag is consumed even when fight two is already on, so a boss put straight
        // into fight two never plays it. After that, every call runs the breakpoint check.
        if (introPending) {
            introPending = false;
            if (!isFightTwo()) {
                faceFoe(target);
                begin(INTRO);
                say("message.wukong.zhu_bajie.what");
                return true;
            }
        }
        return turningPoint(target);
    }

    /** If a breakpoint is behind us, cue its cutscene; else stay quiet. */
    private boolean turningPoint(@Nullable LivingEntity target) {
        // Checks follow the fight order and return at the first match. Fight one ends in the
        // clutch, fight two ends in the boar cutscene before the boar phase, and in the boar phase
        // only the boar form transforms.
        float hp = m_21223_();
        float max = m_21233_();
        if (!isFightTwo()) {
            // The 0.01 slack catches health that m_6469_ clamped to exactly the floor.
            if (hp <= max * FIGHT_ONE_ENDS + 0.01f) {
                beginClutch(target);
                return true;
            }
            if (crossed(FIGHT_ONE_LINE, BIT_LINE)) {
                // one time in three, when idle, he answers with a drop kick instead of a line
                int which = this.f_19796_.m_188503_(3);
                if (which == 2 && getAction() == 0 && target != null) {
                    faceFoe(target);
                    // This bypasses startMove, so its form and fight checks and movesSinceBreather
                    // don't apply. lastMove is still set, so the next roll won't repeat the kick.
                    lastMove = DROP_KICK;
                    chainDepth = 0;
                    shouted = true;
                    begin(DROP_KICK);
                    return true;
                }
                say(which == 0 ? "message.wukong.zhu_bajie.not_bad" : "message.wukong.zhu_bajie.no_mercy");
            }
            return false;
        }
        if (!isBoarPhase()) {
            if (hp <= max * BOAR_AT + 0.01f) {
                // He is set back to human form first because the cutscene itself switches him to
                // the boar at CUTSCENE_BOAR_AT.
                faceFoe(target);
                setForm(HUMAN);
                begin(BOAR_CUTSCENE);
                return true;
            }
            return false;
        }
        if (isBoar() && (crossed(FIRST_TRANSFORMATION, BIT_T1) || crossed(LAST_TRANSFORMATION, BIT_T2))) {
            beginTransformation(target);
            return true;
        }
        return false;
    }

    private void beginClutch(@Nullable LivingEntity target) {
        m_20242_(false);
        setForm(HUMAN);
        faceFoe(target);
        // the puddle goes down under the foe
        Vec3 at = target != null ? target.m_20182_() : m_20182_();
        Vec3 ground = groundAt(at, at.f_82480_);
        mudCenter = ground != null ? ground : at;
        begin(CLUTCH);
        say("message.wukong.zhu_bajie.ow");
    }

    public void beginTransformation(@Nullable LivingEntity target) {
        faceFoe(target);
        secondPass = false;
        setForm(BOAR);
        begin(T_ROAR);
    }

    // ── the move roll ───────────────────────────────────────────────
    @Override
    protected boolean chooseMove(ServerLevel level, LivingEntity target, double dist) {
        // Edge-to-edge gap: the center distance minus half of both widths. Example: at distance 5
        // with widths 1.4 and 0.6 the gap is 4.0, which lands in the human mid-range band.
        double gap = dist - (m_20205_() + target.m_20205_()) * 0.5;
        List<int[]> pool = new ArrayList<>();
        if (isBoar()) {
            boarOptions(pool, gap, target);
        } else {
            humanOptions(pool, gap);
        }
        // Dropping the last move and zero weights means a form or fight with no valid entry leaves
        // the total at 0, and the roll reports false.
        pool.removeIf(m -> m[0] == lastMove || m[1] <= 0);
        int total = 0;
        for (int[] m : pool) total += m[1];
        if (total == 0) return false;
        // Weighted pick: subtract each weight until the roll goes negative. Example: with weights
        // 3, 2, 3 (total 8) and a roll of 4, it goes 4 - 3 = 1, then 1 - 2 = -1, so the second
        // move starts. startMove can still refuse the chosen move and return false.
        int roll = this.f_19796_.m_188503_(total);
        for (int[] m : pool) {
            roll -= m[1];
            if (roll < 0) return startMove(m[0]);
        }
        return false;
    }

    private void humanOptions(List<int[]> pool, double gap) {
        // Bands by gap: close under 3.2, mid-range up to 9 and long range up to 15. At 15 or more
        // nothing is added and the roll fails. In fight two the tar-only moves gain weight, and
        // SWEEP_SPEW, ROAR, DROP_KICK and POUNCE get 0, so they drop out.
        boolean tar = isFightTwo();
        if (gap < 3.2) {
            add(pool, SWING_THREE, 3);
            add(pool, SWEEP_SPEW, tar ? 0 : 2);
            add(pool, TWO_HANDED, 3);
            add(pool, TWIRL, 2);
            add(pool, SWING_CHOP, 2);
            add(pool, ROAR, tar ? 0 : 1);
            add(pool, WHIRLWIND, 1);
            add(pool, RETREAT_SWING, tar ? 2 : 0);
            add(pool, OVERHEAD_CHOP, tar ? 2 : 0);
            add(pool, GREAT_SPEW, tar ? 1 : 0);
        } else if (gap < 9.0) {
            add(pool, PIG_RUSH, 3);
            add(pool, LEAP_SWEEP, 3);
            add(pool, VAULT, 2);
            add(pool, DROP_KICK, tar ? 0 : 2);
            add(pool, POUNCE, !tar && gap < 6.5 ? 2 : 0);
            add(pool, WHIRLWIND, 2);
            add(pool, SWING_THREE, gap < 5.0 ? 2 : 0);
            add(pool, ROAR, tar ? 0 : 1);
            // at the far end of this band he sometimes holds off
            if (gap > 6.5 && this.f_19796_.m_188503_(3) == 0) pool.clear();
        } else if (gap < 15.0) {
            add(pool, PIG_RUSH, 3);
            add(pool, WHIRLWIND, 2);
            add(pool, LEAP_SWEEP, gap < 12.0 ? 1 : 0);
        }
    }

    private void boarOptions(List<int[]> pool, double gap, LivingEntity target) {
        // behind is the angle in degrees between facing() and the flat direction to the foe, with
        // the dot product bounded to -1..1 before acos. A foe standing on him counts as 0.
        Vec3 to = new Vec3(target.m_20185_() - m_20185_(), 0.0, target.m_20189_() - m_20189_());
        double behind = to.m_82556_() < 1.0E-4 ? 0 : Math.toDegrees(Math.acos(Mth.m_14008_(facing().m_82526_(to.m_82541_()), -1.0, 1.0)));
        // Inside a gap of 4 the back kick is added a second time with weight 1, so a foe behind
        // him and close gives it 7 in total. Every boar band adds entries, so only the lastMove
        // filter can shrink this pool.
        if (behind > 110 && gap < 5.0) add(pool, BOAR_BACK_KICK, 6); // foe behind him: kick back
        if (gap < 4.0) {
            add(pool, BOAR_SWINGS, 3);
            add(pool, BOAR_HEAD_SLAM, 2);
            add(pool, BOAR_STOMP, 2);
            add(pool, BOAR_TOSS, 2);
            add(pool, BOAR_STOMP_KICK, 2);
            add(pool, BOAR_BACK_KICK, 1);
            add(pool, BOAR_SPRAY, 1);
            add(pool, BOAR_HOPS, 1);
        } else if (gap < 10.0) {
            add(pool, BOAR_TOSS, 3);
            add(pool, BOAR_HOPS, 2);
            add(pool, BOAR_ERUPTION, 2);
            add(pool, BOAR_RAM_FLOP, 1);
            add(pool, BOAR_FLOP, 1);
        } else {
            add(pool, BOAR_HOPS, 2);
            add(pool, BOAR_ERUPTION, 2);
            add(pool, BOAR_RAM_FLOP, 1);
        }
    }

    @Override
    protected void approach(LivingEntity target, double distance) {
        super.approach(target, distance);
        // Close means within half a block past keepDistance, which is 3.9 for the boar.
        if (isBoar() && distance <= keepDistance() + 0.5) {
            // the boar keeps turning toward the foe when close
            ZhuBajieBoarMoves.turnToward(this, target.m_20182_(), 8.0f);
        }
    }

    /**
     * Ids 28 to 40, plus the two boar moves at 56 and 57. BOAR_CUTSCENE at 27 lies outside this
     * range, and startMove refuses it separately.
     */
    private static boolean isBoarMove(int m) {
        return (m >= BOAR_TOSS && m <= BOAR_RISE) || m == BOAR_STOMP_KICK || m == BOAR_SIDE_RUN;
    }

    private static void add(List<int[]> pool, int move, int weight) {
        pool.add(new int[]{move, weight});
    }

    /** Starts a move directly when idle; false if it isn't allowed in the current form or fight. */
    public boolean startMove(int m) {
        if (getAction() != 0 || !(this.m_9236_() instanceof ServerLevel)) return false;
        // Ids out of range are refused before TICKS is indexed. Boar moves start only in boar
        // form, and every other move only outside it.
        if (m <= 0 || m >= ACTION_COUNT || isBoarMove(m) != isBoar()) return false;
        if (m == STAGGER) return false; // staggers only
        if (m == CLUTCH || m == FLEE || m == DESCENT || m == BOAR_CUTSCENE) return false;
        // Ids 41 to 53 cover T_ROAR through FLUID_RAM, so every fish, rhino and fluid move is
        // blocked here.
        if (m >= T_ROAR && m <= FLUID_RAM) return false; // transformation moves are started by their own chains
        // Ids 18 to 23 (CATFISH_SLIDE to SPIN_SWEEP_CHOP), plus OVERHEAD_CHOP, are fight-two only.
        // POUNCE on the next line is the reverse.
        if ((m >= CATFISH_SLIDE && m <= SPIN_SWEEP_CHOP || m == OVERHEAD_CHOP) && !isFightTwo()) return false;
        if (m == POUNCE && isFightTwo()) return false;
        LivingEntity target = this.m_5448_();
        // State changes begin only after every check has passed, so a refused move leaves
        // lastMove, the counter and the chain flags as they were.
        lastMove = m;
        movesSinceBreather++;
        // Back kick and side run skip faceFoe and keep their current facing.
        if (m != BOAR_BACK_KICK && m != BOAR_SIDE_RUN) faceFoe(target);
        chainOn = false;
        pressDone = false;
        chainDepth = 0;
        setVariant(0);
        switch (m) {
            // chain() is rolled once here, so chainOn decides at the start whether this move opens
            // a follow-up. The first group and PIG_RUSH chain only in fight two. Under
            // CHAIN_RANDOM hops get 2 to 4 rams and the eruption 1 to 4; in the fixed modes they
            // get 2 and 1.
            case SWING_THREE, TWIRL, SWING_CHOP, LEAP_SWEEP -> chainOn = isFightTwo() && chain();
            case TWO_HANDED, VAULT, WHIRLWIND, POUNCE -> chainOn = chain();
            case PIG_RUSH -> chainOn = isFightTwo() && chain();
            case BOAR_TOSS, BOAR_SWINGS -> chainOn = chain();
            case BOAR_HOPS -> ramsLeft = 2 + pick(3);
            case BOAR_ERUPTION -> ramsLeft = 1 + pick(4);
            default -> {
            }
        }
        // In fight two the two-handed swing runs 26 ticks instead of 74.
        if (m == TWO_HANDED && isFightTwo()) start(TWO_HANDED, TWO_HANDED_SHORT);
        else begin(m);
        return true;
    }

    /** Roll whether this strike opens a follow-up. */
    boolean chain() {
        // Refused from chainDepth 5 onward in every mode. Under CHAIN_RANDOM each call is an even
        // coin flip.
        return chainDepth < MAX_CHAIN && (chainMode == CHAIN_ALWAYS || (chainMode == CHAIN_RANDOM && this.f_19796_.m_188499_()));
    }

    /** A random extra count below the bound, or none when chaining isn't random. */
    int pick(int count) {
        // Example: pick(3) returns 0, 1 or 2 under CHAIN_RANDOM and 0 otherwise, so the fixed
        // modes give the minimum ram counts.
        return chainMode == CHAIN_RANDOM ? this.f_19796_.m_188503_(count) : 0;
    }

    // ── test hooks ──────────────────────────────────────────────────
    /** CHAIN_RANDOM, CHAIN_NEVER or CHAIN_ALWAYS. */
    public void setChainMode(int m) {
        this.chainMode = m;
    }

    /** Put him in a form on the spot without a transformation. */
    public void showForm(int form) {
        setForm(form);
    }

    /** Hold off new moves for at least the given ticks. */
    public void holdMoves(int ticks) {
        // Only lengthens the hold. A request shorter than the current cooldown leaves the cooldown
        // as it is.
        this.moveCooldown = Math.max(this.moveCooldown, ticks);
    }

    public void releaseMoves() {
        this.moveCooldown = 0;
    }

    /** Jump straight to fight two and/or the boar phase, skipping the cutscenes. */
    public void skipTo(boolean fightTwo, boolean boar) {
        // Skips the clutch and the cutscenes. The pit is centered on his current spot if none is
        // set, the boar bit is set by hand, and the mud is poured at once. Passing false for
        // fightTwo clears only the synced flag, not bits set earlier.
        if (!(this.m_9236_() instanceof ServerLevel level)) return;
        setFightTwo(fightTwo);
        if (fightTwo && mudCenter == null) mudCenter = m_20182_();
        if (boar) {
            phasesDone |= BIT_BOAR;
            setForm(BOAR);
        } else {
            setForm(HUMAN);
        }
        introPending = false;
        if (fightTwo) keepMud(level, true);
    }

    /** Rest after a move; a longer rest every third move. */
    void breather() {
        boolean tar = isFightTwo();
        // Example: after the third counted move, a fight-two boss rests 24 ticks and a fight-one
        // boss 32. Between those rests the boar takes 10 to 19 ticks, a fight-two human 10 to 17,
        // and a fight-one human 14 to 23.
        if (movesSinceBreather >= 3) {
            movesSinceBreather = 0;
            rest(tar ? 24 : 32);
        } else if (isBoar()) {
            rest(10 + this.f_19796_.m_188503_(10));
        } else {
            rest(tar ? 10 + this.f_19796_.m_188503_(8) : 14 + this.f_19796_.m_188503_(10));
        }
    }

    // ── executors ───────────────────────────────────────────────────
    @Override
    protected void whileActing(ServerLevel level, int move, @Nullable LivingEntity target, int t) {
        // Scripted beats are handled here. Any other move goes to the human, boar, then mud move
        // classes, each returning true when it handles the move; a move none of them takes stands
        // still for its length.
        switch (move) {
            case CLUTCH -> clutch(level, target, t);
            case FLEE -> flee(level, target, t);
            case DESCENT -> descent(level, target, t);
            case BOAR_CUTSCENE -> boarCutscene(level, target, t);
            default -> {
                if (!ZhuBajieHumanMoves.act(this, level, move, target, t)) {
                    if (!ZhuBajieBoarMoves.act(this, level, move, target, t)) {
                        if (!ZhuBajieMudMoves.act(this, level, move, target, t)) still();
                    }
                }
            }
        }
    }

    @Override
    protected void finishAction(ServerLevel level, int move, @Nullable LivingEntity target) {
        // The scripted beats chain: CLUTCH leads to FLEE, which leads to DESCENT, with fight two
        // switched on as the descent begins. The boar cutscene goes straight into a BOAR_ERUPTION
        // started without startMove. Other moves go to the move classes in the same order as
        // whileActing, and breather runs when none of them takes the move.
        switch (move) {
            case INTRO -> rest(10);
            case CLUTCH -> {
                faceFoe(target);
                begin(FLEE);
            }
            case FLEE -> {
                faceFoe(target);
                begin(DESCENT);
                setFightTwo(true);
            }
            case DESCENT -> rest(16);
            case BOAR_CUTSCENE -> {
                setForm(BOAR);
                faceFoe(target);
                lastMove = BOAR_ERUPTION;
                chainDepth = 0;
                setVariant(0);
                ramsLeft = 1 + pick(4);
                begin(BOAR_ERUPTION);
            }
            default -> {
                if (!ZhuBajieHumanMoves.finish(this, level, move, target)) {
                    if (!ZhuBajieBoarMoves.finish(this, level, move, target)) {
                        if (!ZhuBajieMudMoves.finish(this, level, move, target)) breather();
                    }
                }
            }
        }
    }

    // ── scripted beats ──────────────────────────────────────────────
    private void clutch(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Over its 54 ticks the clutch makes a sound every 10 ticks, alternating on t % 20, puts
        // out particles every third tick, and says the go_away line at tick 30.
        still();
        if (t % 10 == 0) {
            m_5496_(t % 20 == 0 ? SoundEvents.f_11961_ : SoundEvents.f_12235_, 1.8f, 0.7f + this.f_19796_.m_188501_() * 0.1f);
        }
        if (t % 3 == 0) { // rage wreathing him as he clutches his head
            Vec3 head = bodyPoint(0, 2.5, 0.1);
            level.m_8767_(RED_DUST, head.f_82479_, head.f_82480_, head.f_82481_, 3, 0.35, 0.30, 0.35, 0.0);
            level.m_8767_(ASH, head.f_82479_, head.f_82480_ + 0.3, head.f_82481_, 2, 0.3, 0.2, 0.3, 0.0);
        }
        if (t == 30) say("message.wukong.zhu_bajie.go_away");
    }

    private void flee(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Timeline over 96 ticks: stand and face until 7, arc 3 back and 8 up from 8 to 17, qi
        // burst at 14 (where isQi turns true), pit poured at 20, and orbit from 18 on.
        Vec3 center = mudCenter == null ? m_20182_() : mudCenter;
        // he leaps back and up, vanishes in qi, then circles above the mud pit
        if (t < 8) {
            still();
            faceFoe(target);
            return;
        }
        if (t == 8) {
            Vec3 back = m_20182_().m_82546_(facing().m_82490_(3.0)).m_82520_(0.0, 8.0, 0.0);
            // Both ends are raised one block for openTowards, and the result is lowered again
            // before the arc starts.
            beginArc(openTowards(m_20182_().m_82520_(0.0, 1.0, 0.0), back.m_82520_(0.0, 1.0, 0.0)).m_82492_(0.0, 1.0, 0.0), 2.0, 10);
            dustBurst(level, m_20182_(), 1.4);
            m_5496_(SoundEvents.f_12363_, 1.6f, 1.3f);
        }
        if (t < 18) followArc(t - 8);
        if (t == 14) {
            // the burst of qi he vanishes into
            Vec3 at = m_20182_().m_82520_(0.0, 1.4, 0.0);
            level.m_8767_(ParticleTypes.f_123755_, at.f_82479_, at.f_82480_, at.f_82481_, 60, 0.8, 1.0, 0.8, 0.05);
            level.m_8767_(ASH, at.f_82479_, at.f_82480_, at.f_82481_, 40, 0.9, 1.0, 0.9, 0.0);
            m_5496_(SoundEvents.f_12558_, 1.2f, 0.5f);
            m_5496_(SoundEvents.f_12052_, 2.0f, 0.6f);
        }
        if (t == 20) { // the mud pit spreads
            keepMud(level, true);
            m_5496_(SoundEvents.f_215708_, 2.0f, 0.5f);
        }
        if (t >= 18) {
            // The angle of his offset from the pit center at tick 18 becomes the orbit's start, so
            // he joins the circle where he already is.
            if (t == 18) mark = new Vec3(Math.atan2(m_20189_() - center.f_82481_, m_20185_() - center.f_82479_), 0, 0); // starting angle
            // 2π/70 radians per tick, so a full lap takes 70 ticks. From tick 18 to the last tick
            // at 95 he covers 78 ticks, a little over one lap, at radius 7 and a height of 9 that
            // bobs by 0.6.
            double ang = mark.f_82479_ + (t - 18) * 6.2831855f / 70.0;
            Vec3 want = center.m_82520_(Math.cos(ang) * 7, 9.0 + Math.sin(t * 0.2) * 0.6, Math.sin(ang) * 7);
            m_20242_(true);
            // Motion is 35% of the gap to the wanted point each tick, so he eases after the moving
            // point instead of matching it.
            m_20256_(want.m_82546_(m_20182_()).m_82490_(0.35));
            f_19812_ = true;
            // He faces a point 0.2 radians ahead on the circle, which points him along his path.
            Vec3 next = center.m_82520_(Math.cos(ang + 0.2) * 7, 9.0, Math.sin(ang + 0.2) * 7);
            faceTowards(next);
        }
        if (t > 14 && t % 2 == 0) { // qi trail
            Vec3 at = m_20182_().m_82520_(0.0, 1.2, 0.0);
            level.m_8767_(ParticleTypes.f_123755_, at.f_82479_, at.f_82480_, at.f_82481_, 4, 0.5, 0.5, 0.5, 0.01);
            level.m_8767_(ASH, at.f_82479_, at.f_82480_, at.f_82481_, 3, 0.6, 0.6, 0.6, 0.0);
        }
    }

    private void descent(ServerLevel level, @Nullable LivingEntity target, int t) {
        // He hovers and faces the foe until tick 9. At tick 9 the swoop ends are fixed: the
        // landing is grounded near the foe, or searched around 9 below him when there is no
        // target.
        if (t < 10) {
            hover();
            faceFoe(target);
            if (t == 0) m_5496_(SoundEvents.f_12232_, 2.0f, 0.6f);
            if (t == 9) {
                swoopFrom = m_20182_();
                Vec3 land = landingNear(target, 2.0);
                Vec3 ground = groundAt(land, target == null ? m_20186_() - 9 : target.m_20186_());
                swoopTo = ground != null ? ground : land;
                faceTowards(swoopTo);
            }
            return;
        }
        if (t < 20) {
            m_20242_(true);
            // p runs from 1/11 at tick 10 to 10/11 at tick 19. Squaring it makes the swoop start
            // slowly and speed up; for example, p = 0.5 covers only a quarter of the path.
            float p = (t - 9) / 11.0f;
            Vec3 point = swoopFrom.m_165921_(swoopTo, p * p);
            m_20256_(point.m_82546_(m_20182_()));
            f_19812_ = true;
            level.m_8767_(ParticleTypes.f_123755_, m_20185_(), m_20186_() + 1.2, m_20189_(), 6, 0.4, 0.5, 0.4, 0.01);
            return;
        }
        m_20242_(false);
        still();
        // Landing at tick 20 matches DESCENT_LAND, where isQi and the untouchable window both end.
        if (t == 20) { // landing
            m_20256_(Vec3.f_82478_);
            strikeAround(m_20182_(), 2.8, 0.9f, 0.8, 0.35);
            tarSplash(level, m_20182_(), 1.6);
            level.m_8767_(ParticleTypes.f_123755_, m_20185_(), m_20186_() + 1.4, m_20189_(), 40, 0.7, 0.9, 0.7, 0.04);
            m_5496_(SoundEvents.f_11913_, 0.9f, 0.9f);
            m_5496_(SoundEvents.f_215708_, 2.0f, 0.6f);
            say(this.f_19796_.m_188499_() ? "message.wukong.zhu_bajie.bimawen" : "message.wukong.zhu_bajie.your_doing");
        }
        if (t > 20 && t < 28) faceFoe(target);
        // The follow-up at tick 31 swings with reach 3.8 and half-angle 55, and cracks the ground
        // 2.6 ahead of his body.
        if (t == 31) { // follow-up swing after landing
            swing(3.8, 55, 1.1f, 0.6, 0.10);
            Vec3 at = bodyPoint(0, 0, 2.6);
            groundCrack(level, at, 1.2);
            tarSplash(level, at, 1.0);
            m_5496_(SoundEvents.f_11668_, 0.6f, 0.6f);
        }
    }

    private void boarCutscene(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Over 76 ticks he faces the foe until tick 20 and says his line at 2. Red qi grows every
        // other tick until 30 (3 + t/4 particles: 3 at tick 0, 10 at tick 28, spread widening 0.02
        // per tick), with a flash at 26, the boar at 30, a roar ring at 44 and a crack at 60.
        still();
        if (t < 20) faceFoe(target);
        // rage builds up in red qi until he turns into the boar at CUTSCENE_BOAR_AT
        if (t == 2) {
            m_5496_(SoundEvents.f_11957_, 2.0f, 0.6f);
            say("message.wukong.zhu_bajie.no_joy");
        }
        if (t < CUTSCENE_BOAR_AT && t % 2 == 0) {
            Vec3 at = m_20182_().m_82520_(0.0, 1.4, 0.0);
            level.m_8767_(RED_DUST, at.f_82479_, at.f_82480_ + 0.8, at.f_82481_, 4, 0.4, 0.3, 0.4, 0.0);
            level.m_8767_(ParticleTypes.f_123755_, at.f_82479_, at.f_82480_, at.f_82481_, 3 + t / 4, 0.4 + t * 0.02, 0.8, 0.4 + t * 0.02, 0.02);
        }
        if (t == CUTSCENE_BOAR_AT - 4) {
            Vec3 at = m_20182_().m_82520_(0.0, 1.2, 0.0);
            level.m_8767_(ParticleTypes.f_123755_, at.f_82479_, at.f_82480_, at.f_82481_, 90, 1.2, 1.4, 1.2, 0.06);
            level.m_8767_(ASH, at.f_82479_, at.f_82480_, at.f_82481_, 60, 1.4, 1.4, 1.4, 0.0);
            m_5496_(SoundEvents.f_12558_, 1.4f, 0.4f);
        }
        if (t == CUTSCENE_BOAR_AT) { // the boar form
            phasesDone |= BIT_BOAR;
            setForm(BOAR);
            faceFoe(target);
            m_5496_(SoundEvents.f_12363_, 2.4f, 0.7f);
        }
        if (t == 44) { // roar with a ring of red light
            m_5496_(SoundEvents.f_11957_, 2.4f, 0.5f);
            m_5496_(SoundEvents.f_12363_, 2.0f, 0.6f);
            DivineLightEntity.ring(level, m_20182_().m_82520_(0.0, 0.4, 0.0), new Vec3(0, 1, 0), 5.0, RED_QI, 0.25f, 12);
            tarSplash(level, m_20182_(), 2.0);
        }
        if (t == 60) { // ground crack in front of him
            Vec3 at = bodyPoint(0, 0, 1.8);
            groundCrack(level, at, 1.4);
            tarSplash(level, at, 1.4);
            m_5496_(SoundEvents.f_12361_, 2.0f, 0.6f);
        }
    }

    // ── the mud ─────────────────────────────────────────────────────
    void keepMud(ServerLevel level, boolean spread) {
        // re-pour unless the mud we remember is still alive
        if (mudId != null && level.m_8791_(mudId) instanceof ZhuBajieMudEntity mud && mud.m_6084_()) return;
        // Falls back to his own position when no center is set. The tick calls this every 20 ticks
        // with spread false, while the flee, skipTo and followFight pass true.
        Vec3 center = mudCenter == null ? m_20182_() : mudCenter;
        ZhuBajieMudEntity mud = ZhuBajieMudEntity.spread(level, this, center, spread);
        // A null result clears mudId, so the next call tries again.
        mudId = mud == null ? null : mud.m_20148_();
    }

    Vec3 mudMiddle() {
        return mudCenter == null ? m_20182_() : mudCenter;
    }

    /**
     * A foe who stays out of the mud for a while gets the mud moved under them.
     */
    private void followFight(ServerLevel level) {
        LivingEntity foe = m_5448_();
        int action = getAction();
        // Any tick where the foe is in the pit, or he is fleeing, descending or under the mud,
        // restarts the count. Only 100 uninterrupted ticks outside move the pit.
        if (foe == null || mudCenter == null || inTar(foe.m_20182_()) || action == FLEE || action == DESCENT
                || action == FISH_DIVE || action == FISH_UNDER || action == FISH_BREACH) {
            foeOutOfTar = 0;
            return;
        }
        if (++foeOutOfTar < 100) return; // five seconds out of the mud
        foeOutOfTar = 0;
        // If no ground is found under the foe, the count is still reset and the pit stays put, so
        // the next try comes 100 ticks later.
        Vec3 ground = groundAt(foe.m_20182_(), foe.m_20186_());
        if (ground == null) return;
        // The old mud recedes and mudId is cleared first, so keepMud pours a new mud at the new
        // center instead of keeping the live one.
        if (mudId != null && level.m_8791_(mudId) instanceof ZhuBajieMudEntity old) old.recede();
        mudId = null;
        mudCenter = ground;
        keepMud(level, true);
        m_5496_(SoundEvents.f_215708_, 2.0f, 0.5f);
    }

    // short delegates for the move classes

    void begin(int m) {
        // The length comes from TICKS, so an action started here needs a table entry; a missing
        // entry gives it 0 ticks.
        start(m, TICKS[m]);
    }

    void startFor(int action, int ticks) {
        start(action, ticks);
    }

    int stage() {
        return stageTime;
    }

    void standStill() {
        still();
    }

    void hoverHere() {
        hover();
    }

    void stepOn(double d) {
        stepForward(d);
    }

    void face(@Nullable LivingEntity e) {
        faceFoe(e);
    }

    void faceAt(Vec3 v) {
        faceTowards(v);
    }

    void aimAt(@Nullable LivingEntity e) {
        aimDash(e);
    }

    Vec3 dashDir() {
        return dashDirection;
    }

    void arcTo(Vec3 to, double d, int t) {
        beginArc(to, d, t);
    }

    boolean arc(int t) {
        return followArc(t);
    }

    Vec3 openTo(Vec3 a, Vec3 b) {
        return openTowards(a, b);
    }

    Vec3 landNear(@Nullable LivingEntity e, double d) {
        return landingNear(e, d);
    }

    Set<UUID> struckSet() {
        return struck;
    }

    void restFor(int t) {
        rest(t);
    }

    void becomeForm(int f) {
        setForm(f);
    }

    void line(String key) {
        say("message.wukong.zhu_bajie." + key);
    }

    void crack(ServerLevel level, Vec3 at, double r) {
        groundCrack(level, at, r);
    }

    void dust(ServerLevel level, Vec3 at, double scale) {
        dustBurst(level, at, scale);
    }

    float damage() {
        // Base hit damage from the attribute; effectStrike multiplies it by mult before hurtFoe.
        return (float) m_21133_(Attributes.f_22281_);
    }

    /** A creeping step that stops rather than pushing its snout into you. */
    void lunge(@Nullable LivingEntity target, double speed) {
        // Steps only while the edge-to-edge gap is 1 or more. Example with widths 2.8 and 0.6: at
        // distance 3 the gap is 1.3, so he steps; at 2.5 it is 0.8, so he stands still.
        if (target == null || m_20270_(target) - (m_20205_() + target.m_20205_()) * 0.5 >= 1.0) stepForward(speed);
        else still();
    }

    /** The standard sweep: swing sound plus the shared strike query. */
    int swing(double reach, double half, float mult, double kbH, double kbV) {
        m_5496_(SoundEvents.f_12317_, 1.8f, 0.55f + this.f_19796_.m_188501_() * 0.15f);
        return strike(reach, half, mult, kbH, kbV);
    }

    int smash(Vec3 center, double radius, float mult, double kbH, double kbV) {
        return strikeAround(center, radius, mult, kbH, kbV);
    }

    void sweepLine(Vec3 from, Vec3 to, double width, float mult, double kb) {
        strikeLine(from, to, width, mult, kb);
    }

    public boolean effectStrike(LivingEntity target, float mult, Vec3 direction, double kbH, double kbV) {
        return hurtFoe(target, damage() * mult, direction, kbH, kbV);
    }

    @Override
    protected boolean hurtFoe(LivingEntity target, float damage, Vec3 direction, double kbH, double kbV) {
        // his hits ignore the hurt cooldown left by his own previous hit
        if (target.f_19802_ > 10 && target.m_21225_() != null && target.m_21225_().m_7639_() == this) {
            target.f_19802_ = 0;
        }
        return super.hurtFoe(target, damage, direction, kbH, kbV);
    }

    void crescent(ServerLevel level, @Nullable LivingEntity target, float tilt, float mult) {
        // Aim is flat toward the foe, falling back to facing when there is no foe or it stands on
        // him. A foe more than 60 degrees off the facing (dot below 0.5) is ignored and the wave
        // goes straight ahead, starting one block out.
        Vec3 dir = target == null ? facing() : new Vec3(target.m_20185_() - m_20185_(), 0, target.m_20189_() - m_20189_());
        if (dir.m_82556_() < 1.0E-4) dir = facing();
        dir = dir.m_82541_();
        // only aim within the front arc
        if (dir.m_82526_(facing()) < 0.5) dir = facing();
        ZhuBajieWaveEntity.crescent(level, this, m_20182_().m_82549_(dir.m_82490_(1)), dir, tilt, mult);
        m_5496_(SoundEvents.f_12317_, 1.6f, 0.4f);
    }

    void globs(ServerLevel level, @Nullable LivingEntity target, Vec3 from, int count, double spread, boolean mud, float power) {
        Vec3 aim = target == null ? m_20182_().m_82549_(facing().m_82490_(7)) : target.m_20182_();
        Vec3 flat = new Vec3(aim.f_82479_ - from.f_82479_, 0, aim.f_82481_ - from.f_82481_);
        // Range is at least 2, even for a foe right next to the start point.
        double range = Math.max(2, flat.m_82553_());
        Vec3 dir = flat.m_82556_() < 1.0E-4 ? facing() : flat.m_82541_();
        for (int i = 0; i < count; i++) {
            // Angles are spread evenly from -spread to +spread, then jittered by up to 3 degrees
            // either way. Example: count 3 with spread 20 gives about -20, 0 and 20. Each glob
            // reaches 0.85 to 1.2 of the range and lands at the aim's height.
            double a = count == 1 ? 0 : -spread + (2 * spread) * i / (count - 1);
            a += (this.f_19796_.m_188500_() - 0.5) * 6.0;
            Vec3 d = dir.m_82524_((float) Math.toRadians(a));
            double reach = range * (0.85 + this.f_19796_.m_188500_() * 0.35);
            ZhuBajieGlobEntity.throwAt(level, this, from, from.m_82549_(d.m_82490_(reach)).m_82520_(0, aim.f_82480_ - from.f_82480_, 0), mud, power);
        }
    }

    /**
     * A tar splash: it squelches inside the pit and cracks the ground outside it.
     */
    void tarSplash(ServerLevel level, Vec3 at, double scale) {
        // Counts scale linearly and truncate: scale 1.6 gives 35 tar and 12 sheen, and scale 0.5
        // gives 11 and 4.
        level.m_8767_(TAR_DUST, at.f_82479_, at.f_82480_ + 0.2, at.f_82481_, (int) (22 * scale), 0.7 * scale, 0.25 * scale, 0.7 * scale, 0.0);
        level.m_8767_(TAR_SHEEN, at.f_82479_, at.f_82480_ + 0.3, at.f_82481_, (int) (8 * scale), 0.6 * scale, 0.3 * scale, 0.6 * scale, 0.0);
        if (inTar(at)) {
            level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_215712_, m_5720_(), 1.5f, 0.6f);
        } else {
            groundCrack(level, at, 0.6 * scale);
        }
    }

    boolean inTar(Vec3 at) {
        // Horizontal test only: the center is compared at the point's own height, and 256 is a
        // radius of 16 squared. The test is false outside fight two or when no center is set.
        return isFightTwo() && mudCenter != null && at.m_82531_(mudCenter.f_82479_, at.f_82480_, mudCenter.f_82481_) < 256;
    }

    void redQi(ServerLevel level, double y) {
        Vec3 at = m_20182_().m_82520_(0, y, 0);
        level.m_8767_(RED_DUST, at.f_82479_, at.f_82480_, at.f_82481_, 6, 0.4 * m_20205_(), y * 0.5, 0.4 * m_20205_(), 0.0);
    }

    // ── terrain and space ───────────────────────────────────────────
    @Nullable
    Vec3 groundAt(Vec3 at, double nearY) {
        BlockPos base = BlockPos.m_274561_(at.f_82479_, nearY, at.f_82481_);
        // Scans from 3 above nearY down to 6 below, top first, for the highest spot whose feet
        // block has no collision shape over a block that has one. It returns that height at the
        // point's x and z, or null when none of the 10 heights fits.
        for (int dy = 3; dy >= -6; dy--) {
            BlockPos feet = base.m_6630_(dy);
            BlockState below = m_9236_().m_8055_(feet.m_7495_());
            if (!below.m_60812_(m_9236_(), feet.m_7495_()).m_83281_() && m_9236_().m_8055_(feet).m_60812_(m_9236_(), feet).m_83281_()) {
                return new Vec3(at.f_82479_, feet.m_123342_(), at.f_82481_);
            }
        }
        return null;
    }

    /** A spot the given distance from the foe on his own side, kept inside the pit. */
    Vec3 edgeAway(@Nullable LivingEntity foe, double dist) {
        Vec3 center = mudMiddle();
        Vec3 f = foe == null ? center : foe.m_20182_();
        Vec3 away = new Vec3(m_20185_() - f.f_82479_, 0, m_20189_() - f.f_82481_);
        away = away.m_82556_() < 1.0E-4 ? facing().m_82490_(-1) : away.m_82541_();
        // The spot sits dist from the foe on his side. If he stands on the foe, it goes behind his
        // facing instead.
        Vec3 want = f.m_82549_(away.m_82490_(dist));
        // cap the point short of the rim of the pit
        Vec3 fromCenter = new Vec3(want.f_82479_ - center.f_82479_, 0, want.f_82481_ - center.f_82481_);
        // Example: with the foe at the pit center and dist 20, the point is pulled back to 13.5
        // from the center, inside the 14.5 that keepInPit allows and the 16 of inTar.
        double limit = 13.5;
        if (fromCenter.m_82553_() > limit) {
            want = new Vec3(center.f_82479_, want.f_82480_, center.f_82481_).m_82549_(fromCenter.m_82541_().m_82490_(limit));
        }
        Vec3 spot = openTowards(m_20182_().m_82520_(0, 1, 0), want.m_82520_(0, 1, 0)).m_82520_(0, -1, 0);
        Vec3 ground = groundAt(spot, f.f_82480_);
        return ground != null ? ground : spot;
    }

    // ── rhino clones ────────────────────────────────────────────────
    public int clonesAlive() {
        if (!(this.m_9236_() instanceof ServerLevel level)) return 0;
        // Drops ids whose entity is gone, isn't a rhino or fails the check, so the count reflects
        // live clones only. The client side always reports 0.
        clones.removeIf(id -> !(level.m_8791_(id) instanceof ZhuBajieRhinoEntity rhino && rhino.m_6084_()));
        return clones.size();
    }

    void dissolveClones(ServerLevel level) {
        // Dissolves each clone still found and then forgets every id, including those not found.
        for (UUID id : clones) {
            if (level.m_8791_(id) instanceof ZhuBajieRhinoEntity rhino) rhino.dissolve();
        }
        clones.clear();
    }

    @Override
    protected void reactToBlow(DamageSource source, float amount) {
        if (!(this.m_9236_() instanceof ServerLevel)) return;
        int action = getAction();
        // a blow past a breakpoint starts its cutscene right away
        boolean nowFightTwo = !isFightTwo() && m_21223_() <= m_21233_() * FIGHT_TWO_SHARE + 0.01f && action != CLUTCH && action != FLEE && action != DESCENT;
        boolean nowBoar = isFightTwo() && !isBoarPhase() && m_21223_() <= m_21233_() * BOAR_AT + 0.01f && action != BOAR_CUTSCENE;
        if (nowFightTwo || nowBoar) {
            m_20242_(false);
            turningPoint(m_5448_());
            return;
        }
        // Mud forms never build poise. Other forms add each blow's amount; for example, blows of
        // 15, 15 and 15 reach 45 and stagger an idle human form.
        if (isMud()) return;
        poise += amount;
        if (isBoar()) {
            if (poise >= 70 && canKnockDownBoar(action)) {
                poise = 0;
                knockDownBoar();
            }
        } else if (poise >= 40 && canStagger(action)) {
            poise = 0;
            m_20242_(false);
            m_5496_(SoundEvents.f_11961_, 2.0f, 0.7f);
            begin(STAGGER);
        }
    }

    private static boolean canKnockDownBoar(int action) {
        // Not while in the cutscene, flopping, already down or rising, nor during any
        // transformation move from 41 to 53.
        return action != BOAR_CUTSCENE && action != BOAR_FLOP && action != BOAR_RAM_FLOP
                && action != BOAR_FALLEN && action != BOAR_RISE
                && (action < T_ROAR || action > FLUID_RAM);
    }

    /** Flip the boar onto its back. Callable by hooks as well as internal blows. */
    public void knockDownBoar() {
        // Skips canKnockDownBoar and leaves poise untouched, so a hook can flip him at any moment.
        // It runs 40 ticks instead of BOAR_FALLEN's table length of 100.
        m_20242_(false);
        m_5496_(SoundEvents.f_12362_, 2.0f, 0.7f);
        m_5496_(SoundEvents.f_11961_, 2.0f, 0.6f);
        setVariant(2); // rolled over on its back
        start(BOAR_FALLEN, BOAR_KNOCKDOWN);
    }

    private static boolean canStagger(int action) {
        return switch (action) {
            // Only idle (0) and the listed moves can be interrupted. During any other move poise
            // keeps what it holds, less the drain, until a staggerable moment.
            case 0, SWING_THREE, SWEEP_SPEW, TWO_HANDED, TWIRL, ROAR, GREAT_SPEW, SPIN_CHOP, TURN_JUMP, MUD_FLING, RETREAT_SWING -> true;
            default -> false;
        };
    }

    // ── lifecycle and state ─────────────────────────────────────────
    @Override
    protected void cleanUp(ServerLevel level) {
        // Removes this boss's globs, waves, eruptions, mud and rhinos within 64 of his block, then
        // clears the clone and mud ids so nothing keeps pointing at removed entities.
        AABB area = new AABB(m_20183_()).m_82400_(64);
        for (Entity e : level.m_6443_(Entity.class, area, other ->
                other instanceof ZhuBajieGlobEntity glob && glob.ownedBy(this)
                        || other instanceof ZhuBajieWaveEntity wave && wave.ownedBy(this)
                        || other instanceof ZhuBajieEruptionEntity eruption && eruption.ownedBy(this)
                        || other instanceof ZhuBajieMudEntity mud && mud.ownedBy(this)
                        || other instanceof ZhuBajieRhinoEntity rhino && rhino.ownedBy(this))) {
            e.m_146870_();
        }
        clones.clear();
        mudId = null;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("FightTwo", isFightTwo());
        // The pit center is written only when set, and m_7378_ reads it back only when MudX is
        // present.
        if (mudCenter != null) {
            tag.m_128347_("MudX", mudCenter.f_82479_);
            tag.m_128347_("MudY", mudCenter.f_82480_);
            tag.m_128347_("MudZ", mudCenter.f_82481_);
        }
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Fight two is restored from the flag or from BIT_FLED in the bits read by the super call,
        // which runs first. The synced value is set directly instead of through setFightTwo, and
        // the same bits are then ORed in.
        boolean fightTwo = tag.m_128471_("FightTwo") || (phasesDone & BIT_FLED) != 0;
        this.f_19804_.m_135381_(DATA_FIGHT_TWO, fightTwo);
        if (fightTwo) phasesDone |= BIT_LINE | BIT_FLED;
        // phase bits win over the saved form; mud forms load as the boar
        if ((phasesDone & BIT_BOAR) != 0 && getForm() == HUMAN) setForm(BOAR);
        if (getForm() != HUMAN && getForm() != BOAR) setForm(BOAR);
        // Without saved coordinates, mudCenter keeps whatever value it had.
        if (tag.m_128441_("MudX")) {
            mudCenter = new Vec3(tag.m_128459_("MudX"), tag.m_128459_("MudY"), tag.m_128459_("MudZ"));
        }
    }

    // ── movement ────────────────────────────────────────────────────
    @Override
    public void m_7023_(Vec3 input) {
        // The trim runs on the server before the inherited handling sees the motion.
        if (!this.m_9236_().f_46443_) keepInPit();
        super.m_7023_(input);
    }

    /**
     * While the foe is in the pit, strip any motion that would carry him out past its rim during an action.
     */
    private void keepInPit() {
        int action = getAction();
        // Applies only during a fight-two action other than the flee and descent, and only while
        // the foe stands in the pit.
        if (!isFightTwo() || mudCenter == null || action == 0 || action == FLEE
                || action == DESCENT) return;
        LivingEntity foe = m_5448_();
        if (foe == null || !inTar(foe.m_20182_())) return;
        Vec3 v = m_20184_();
        double limit = 14.5;
        // The check uses the position one step ahead against 14.5. Example: with the center at 0,
        // 0, standing at x 14 and moving (1, 0.5) puts him at 15, 0.5, which is outside because
        // 225.25 > 210.25.
        double nx = m_20185_() + v.f_82479_ - mudCenter.f_82479_, nz = m_20189_() + v.f_82481_ - mudCenter.f_82481_;
        if (nx * nx + nz * nz <= limit * limit) return; // staying inside: untouched
        double ox = m_20185_() - mudCenter.f_82479_, oz = m_20189_() - mudCenter.f_82481_;
        double r = Math.sqrt(ox * ox + oz * oz);
        if (r < 1.0E-3) return;
        ox /= r;
        oz /= r;
        // Only the outward part along the radius is removed. In that example the radial direction
        // is (1, 0) and out is 1, so the motion becomes (0, 0.5) and he slides along the rim.
        double out = v.f_82479_ * ox + v.f_82481_ * oz;
        if (out > 0) m_20334_(v.f_82479_ - ox * out, v.f_82480_, v.f_82481_ - oz * out); // strip the outward part
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // The server part keeps the pit following the foe and re-pours it every 20 ticks in fight
        // two. Leftover clones are dissolved once the action isn't a rhino move. It then returns,
        // so the particle code below runs only on clients.
        if (m_9236_() instanceof ServerLevel level) {
            if (isFightTwo() && this.m_6084_()) {
                followFight(level);
                if (this.f_19797_ % 20 == 0) keepMud(level, false);
            }
            int action = getAction();
            if (!clones.isEmpty() && action != RHINO_CHARGE && action != RHINO_TOSS) dissolveClones(level);
            return;
        }
        if (!this.m_6084_()) return;
        float a = actionAge(0);
        // Nothing is drawn while hidden in qi or under the mud.
        if (isQi(a) || isSubmerged(a)) return; // hidden: no body particles
        if (isFightTwo() && getForm() == HUMAN) {
            // dark aura around him in fight two
            if (this.f_19796_.m_188503_(3) != 0) {
                Vec3 at = m_20182_().m_82520_(this.f_19796_.m_188583_() * 0.5, 0.2 + this.f_19796_.m_188500_() * 2.6, this.f_19796_.m_188583_() * 0.5);
                m_9236_().m_7106_(ParticleTypes.f_123755_, at.f_82479_, at.f_82480_, at.f_82481_, this.f_19796_.m_188583_() * 0.01, 0.04, this.f_19796_.m_188583_() * 0.01);
            }
            Vec3 at = m_20182_().m_82520_(this.f_19796_.m_188583_() * 0.45, 0.3 + this.f_19796_.m_188500_() * 2.4, this.f_19796_.m_188583_() * 0.45);
            m_9236_().m_7106_(AURA, at.f_82479_, at.f_82480_, at.f_82481_, 0.0, 0.05, 0.0);
            if (this.f_19796_.m_188503_(6) == 0) { // red qi embers
                Vec3 ember = m_20182_().m_82520_(this.f_19796_.m_188583_() * 0.4, 0.8 + this.f_19796_.m_188500_() * 1.8, this.f_19796_.m_188583_() * 0.4);
                m_9236_().m_7106_(RED_DUST, ember.f_82479_, ember.f_82480_, ember.f_82481_, 0.0, 0.03, 0.0);
            }
        }
        // Mud forms drip on about half the ticks, choosing tar or sheen evenly.
        if (isMud() && this.f_19796_.m_188503_(2) == 0) { // dripping tar
            Vec3 at = m_20182_().m_82520_(this.f_19796_.m_188583_() * m_20205_() * 0.4, this.f_19796_.m_188500_() * m_20206_(), this.f_19796_.m_188583_() * m_20205_() * 0.4);
            m_9236_().m_7106_(this.f_19796_.m_188499_() ? TAR_DUST : TAR_SHEEN, at.f_82479_, at.f_82480_, at.f_82481_, 0.0, -0.05, 0.0);
        }
        // On about one tick in six, the boar form in its phase gives off a particle 2.4 to 3.4
        // above its feet.
        if (isBoarPhase() && isBoar() && this.f_19796_.m_188503_(6) == 0) {
            Vec3 at = m_20182_().m_82520_(this.f_19796_.m_188583_() * 0.8, 2.4 + this.f_19796_.m_188500_() * 1.0, this.f_19796_.m_188583_() * 0.8);
            m_9236_().m_7106_(ParticleTypes.f_123762_, at.f_82479_, at.f_82480_, at.f_82481_, 0.0, 0.02, 0.0);
        }
    }

    @Override
    public boolean m_6087_() {
        float a = actionAge(0);
        // Both checks are false while he is hidden in qi or under the mud, whatever the superclass
        // says.
        return super.m_6087_() && !isQi(a) && !isSubmerged(a);
    }

    @Override
    public boolean m_6094_() {
        float a = actionAge(0);
        return super.m_6094_() && !isQi(a) && !isSubmerged(a);
    }

    @Override
    protected void m_6138_() {
        float a = actionAge(0);
        // The inherited behavior is skipped entirely while he is hidden.
        if (!isQi(a) && !isSubmerged(a)) super.m_6138_();
    }

    // ── sounds ──────────────────────────────────────────────────────
    protected SoundEvent m_7515_() {
        // Mud forms use their own ambient and hurt sounds in place of the usual ones.
        return isMud() ? SoundEvents.f_12388_ : SoundEvents.f_11956_;
    }

    protected SoundEvent m_7975_(DamageSource source) {
        return isMud() ? SoundEvents.f_11966_ : SoundEvents.f_11961_;
    }

    protected SoundEvent m_5592_() {
        return SoundEvents.f_11960_;
    }

    @Override
    public float m_6100_() {
        // Base 0.5 for the boar and 0.75 otherwise, plus up to 0.1 at random.
        return (isBoar() ? 0.5f : 0.75f) + this.f_19796_.m_188501_() * 0.1f;
    }

    protected float m_6121_() {
        return 1.6f;
    }

    @Override
    protected void m_7355_(BlockPos pos, BlockState state) {
        // footsteps squelch inside the pit
        if (inTar(m_20182_())) {
            m_5496_(SoundEvents.f_215712_, isBoar() ? 1.4f : 0.9f, isBoar() ? 0.6f : 0.9f);
        } else if (isBoar()) {
            m_5496_(SoundEvents.f_12361_, 0.7f, 0.8f);
        } else {
            super.m_7355_(pos, state);
        }
    }

    // ticks between ambient sounds
    @Override
    public int m_8100_() {
        return 220;
    }
}
