/*
 * Runs a two-life boss as a chain of timed actions: start(action, ticks) sets the running action,
 * whileActing plays that action's beats for each tick t, and finishAction picks what follows,
 * either the next step via next or a rest. New moves come from checkPhases (the healing theft) or
 * chooseMove, which weighs a menu of moves by distance and cooldowns, and begin maps each move to
 * its opening action. The damage override catches blows before they land, for the rock-stance
 * deflect, perfect dodges and the damage cut inside his own fire ring, and the death override
 * turns the first death into a kneel, draw and rise that switches the form to SECOND_LIFE. State
 * shared across ticks (the held foe, the thrown staff, the ring, the clones, cooldowns and dodge
 * charges) is set by one action and read by later ones, and releaseHeld, clearClones and cleanUp
 * let it go. The intro's progress is pushed to synced entity data every tick and saved, so clients
 * can animate it and a reload resumes it.
 */
package com.elneren.wukong.boss.brokenshell;

import com.elneren.wukong.entity.DivineLightEntity;
import com.elneren.wukong.entity.boss.ChapterBossEntity;
import com.elneren.wukong.gourd.Gourd;
import com.elneren.wukong.gourd.Sips;
import com.elneren.wukong.registry.ModEffects;
import com.elneren.wukong.relic.Relic;
import com.elneren.wukong.spell.form.FormLogic;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * A two-life chapter boss. The first life fights with staff combos, dodges,
 * a fire ring, a rock stance and clones; when it falls, the second life
 * rises with more health and extra moves. Every move is a chain of timed
 * actions driven by {@link ChapterBossEntity}.
 */
public class BrokenShellEntity extends ChapterBossEntity {
    // --- Phase ---------------------------------------------------------------

    public static final int FIRST_LIFE = 0, SECOND_LIFE = 1;

    // --- Actions -------------------------------------------------------------

    public static final int INTRO = 1;
    /**
     * Action ids index LENGTH directly, so each must be unique and below ACTION_COUNT; 0 is not an
     * action and getAction() == 0 is read as idle by startMove, canDodge, reactToBlow and
     * checkPhases-driven logic.
     */
    public static final int COMBO_1 = 2, COMBO_2 = 3, COMBO_3 = 4, COMBO_4 = 5;
    /**
     * TOSS_CATCH = 57 sits outside the group's numbering; the windup throws the staff when it
     * ends, TOSS_THROWN waits for it, and the catch closes the move.
     */
    public static final int TOSS_WINDUP = 6, TOSS_THROWN = 7, TOSS_CATCH = 57;
    /**
     * Stab chain: a spinning approach, a short line stab, a charge with embers, then a long lunge.
     */
    public static final int STAB_SPIN = 8, STAB_1 = 9, STAB_CHARGE = 10, STAB_2 = 11;
    /**
     * Slam chain: spin in place, vault onto the foe on an arc, slam with a shock wave, then two
     * follow-up swings.
     */
    public static final int SLAM_SPIN = 12, SLAM_VAULT = 13, SLAM_DOWN = 14, SLAM_FOLLOW = 15;
    /**
     * Casts the fire ring on its first tick; finishAction may chain straight into STAB_CHARGE
     * afterwards.
     */
    public static final int RING_DRAW = 16;
    /**
     * Kick chain: a low sweep, a hopping air kick with three hits, then a staff swing.
     */
    public static final int KICK_SWEEP = 17, KICK_AIR = 18, KICK_SWING = 19;
    /**
     * ROCK_GRAB and ROCK_THROW only run when a blow lands during ROCK_STANCE; otherwise the stance
     * ends with ROCK_END.
     */
    public static final int ROCK_STANCE = 20, ROCK_END = 21, ROCK_GRAB = 22, ROCK_THROW = 23;
    /**
     * PLUCK sends leaping clones at tick 16; PLUCK_WATCH just faces the foe while they work.
     */
    public static final int PLUCK = 24, PLUCK_WATCH = 25;
    public static final int DODGE = 26;
    /**
     * IMMO_CAST binds the foe; the dash and smash follow only when the foe is within 11 blocks,
     * otherwise he only watches.
     */
    public static final int IMMO_CAST = 27, IMMO_DASH = 28, IMMO_SMASH = 29, IMMO_WATCH = 30;
    /**
     * Cloud chain: mount, ride to a side point above the foe, swoop down striking, then either
     * slash on landing or, with a snagged foe, grab, pin and plant.
     */
    public static final int CLOUD_MOUNT = 31, CLOUD_RIDE = 32, CLOUD_SWOOP = 33, CLOUD_SLASH = 34,
            CLOUD_GRAB = 35, CLOUD_PIN = 36, CLOUD_PLANT = 58;
    /** Beats within CLOUD_PLANT: the landing impact and the closing sparks. */
    public static final int CLOUD_PLANT_IN = 6, CLOUD_PLANT_OUT = 22;
    /**
     * Extend chain: leap up, two long swings from the air, a charge, then a slam back to the
     * remembered ground height.
     */
    public static final int EXTEND_LEAP = 37, EXTEND_SWING = 38, EXTEND_CHARGE = 39, EXTEND_SLAM = 40;
    /**
     * Second-life melee chain: a glow, five beats of swings and a stab, then a heavy slam.
     */
    public static final int SWING_GLOW = 41, SWING_CHAIN = 42, SWING_SLAM = 43;
    /**
     * Pillar chain: rise straight up, throw five staffs from the air, then dive onto the foe.
     */
    public static final int PILLAR_PLANT = 44, PILLAR_VOLLEY = 45, PILLAR_DIVE = 46;
    /**
     * KNEE_CLONES only runs when the dash catches a foe; a dash that hits nobody rests after its
     * 10 ticks.
     */
    public static final int KNEE_CROUCH = 47, KNEE_DASH = 48, KNEE_CLONES = 49, KNEE_FINISH = 50;
    /**
     * Healing-theft chain entered from checkPhases: bind the foe, fly to them and take the item,
     * then drink it.
     */
    public static final int GOURD_FREEZE = 51, GOURD_TAKE = 52, GOURD_DRINK = 53;
    /**
     * Life-change chain started by the first death: kneel, draw health back over 60 ticks, rise as
     * the second life.
     */
    public static final int LIFE_KNEEL = 54, LIFE_DRAW = 55, LIFE_RISE = 56;
    /**
     * Must stay above the largest id (58); an id of 59 or more would make the static block throw
     * and fail class setup.
     */
    public static final int ACTION_COUNT = 59;

    /** Ticks per action, indexed by action; unused slots stay 0. */
    public static final int[] LENGTH = new int[ACTION_COUNT];
    static {
        // Each entry is {action id, length in ticks}; the intro runs 800 ticks, most combat steps
        // 8 to 36.
        int[][] lengths = {
                {INTRO, 800},
                {COMBO_1, 12}, {COMBO_2, 11}, {COMBO_3, 14}, {COMBO_4, 18},
                {TOSS_WINDUP, 16}, {TOSS_THROWN, 70}, {TOSS_CATCH, 9},
                {STAB_SPIN, 12}, {STAB_1, 9}, {STAB_CHARGE, 14}, {STAB_2, 14},
                {SLAM_SPIN, 14}, {SLAM_VAULT, 16}, {SLAM_DOWN, 10}, {SLAM_FOLLOW, 18},
                {RING_DRAW, 22},
                {KICK_SWEEP, 12}, {KICK_AIR, 22}, {KICK_SWING, 13},
                {ROCK_STANCE, 50}, {ROCK_END, 10}, {ROCK_GRAB, 34}, {ROCK_THROW, 14},
                {PLUCK, 26}, {PLUCK_WATCH, 44},
                {DODGE, 9},
                {IMMO_CAST, 18}, {IMMO_DASH, 8}, {IMMO_SMASH, 20}, {IMMO_WATCH, 40},
                {CLOUD_MOUNT, 12}, {CLOUD_RIDE, 24}, {CLOUD_SWOOP, 14},
                {CLOUD_SLASH, 24}, {CLOUD_GRAB, 26}, {CLOUD_PIN, 18},
                {CLOUD_PLANT, 26},
                {EXTEND_LEAP, 12}, {EXTEND_SWING, 22}, {EXTEND_CHARGE, 14}, {EXTEND_SLAM, 14},
                {SWING_GLOW, 10}, {SWING_CHAIN, 36}, {SWING_SLAM, 18},
                {PILLAR_PLANT, 22}, {PILLAR_VOLLEY, 44}, {PILLAR_DIVE, 16},
                {KNEE_CROUCH, 16}, {KNEE_DASH, 10}, {KNEE_CLONES, 34}, {KNEE_FINISH, 14},
                {GOURD_FREEZE, 12}, {GOURD_TAKE, 14}, {GOURD_DRINK, 30},
                {LIFE_KNEEL, 30}, {LIFE_DRAW, 60}, {LIFE_RISE, 30},
        };
        // Ids that never appear here keep length 0, including slot 0.
        for (int[] entry : lengths) {
            LENGTH[entry[0]] = entry[1];
        }
    }

    // --- Move menus ----------------------------------------------------------

    public static final int MOVE_COMBO = 0, MOVE_TOSS = 1, MOVE_STAB = 2, MOVE_SLAM = 3,
            MOVE_RING = 4, MOVE_KICK = 5, MOVE_ROCK = 6, MOVE_PLUCK = 7,
            MOVE_IMMOBILIZE = 8, MOVE_CLOUD = 9, MOVE_EXTEND = 10, MOVE_SWING = 11,
            MOVE_PILLAR = 12, MOVE_KNEE = 13, MOVE_COUNT = 14;
    /** Everything from immobilize up is second-life only. */
    public static final int FIRST_SECOND_LIFE_MOVE = MOVE_IMMOBILIZE;

    // --- Particles -----------------------------------------------------------

    private static final DustParticleOptions EMBER =
            new DustParticleOptions(new Vector3f(1.0F, 0.32F, 0.06F), 1.3F);
    /**
     * Small dust used for the plucked hairs blown forward at tick 14 of PLUCK.
     */
    private static final DustParticleOptions HAIR =
            new DustParticleOptions(new Vector3f(0.95F, 0.82F, 0.45F), 0.7F);
    /**
     * lifeDraw cycles these tints, switching every 4 ticks.
     */
    private static final int[] RELIC_COLORS = {
            0xFFC23D, 0xFF3A2A, 0x4AA8FF, 0x5CFF7A, 0xF0E8FF};

    /**
     * Tint for the stab lunge and extend slam beams and for slamFx bursts when fire is true.
     */
    private static final int RED = 0xFF2A1A;

    // --- State ---------------------------------------------------------------

    private int lastMove = -1;
    /**
     * Set to 1500 ticks in the first life or 1200 in the second when RING_DRAW starts; the ring
     * move and the heavy-blow counter both need it at 0.
     */
    private int ringCooldown;
    /**
     * Set to 400 at tick 16 of PLUCK, when the clones go out.
     */
    private int pluckCooldown;
    /**
     * Set to 300 on the first tick of ROCK_STANCE.
     */
    private int rockCooldown;
    /**
     * Set to 300 when IMMO_CAST reaches tick 12, whether or not a foe is there.
     */
    private int immobilizeCooldown;
    /**
     * Set to 240 at tick 1 of CLOUD_SLASH.
     */
    private int cloudCooldown;
    /**
     * Set to 400 on the first tick of PILLAR_DIVE.
     */
    private int pillarCooldown;
    /**
     * Set to 300 only when the knee dash actually grabs a foe.
     */
    private int kneeCooldown;
    /**
     * Set to 600 when the healing theft starts in checkPhases.
     */
    private int gourdCooldown;

    /** Perfect dodges left before he has to recharge. */
    private int dodgeCharges = 3;
    /**
     * Counts down 120 ticks after the last charge is spent, then refills all three charges.
     */
    private int dodgeRecharge;
    /** Tick of the last dodge, for counting dodges in a row. */
    private int lastDodgeAt = -100;
    /**
     * Reset to 1 when more than 40 ticks pass between dodges; at 2 it sets tossNext.
     */
    private int dodgesInARow;
    /** Set after two quick dodges in a row: the next move is the staff toss. */
    private boolean tossNext;
    /** Set by a heavy blow: the next move tries to answer with the fire ring. */
    private boolean ringCounter;
    /**
     * Marks a ring drawn as a counter, so RING_DRAW's finish always chains into STAB_CHARGE when
     * the foe is within 10 blocks instead of rolling the 65% chance.
     */
    private boolean countering;
    /**
     * Cleared by forbidDodges; canDodge refuses every blow while false.
     */
    private boolean dodgesAllowed = true;
    /**
     * Makes canDodge skip the chance roll; the other conditions still apply.
     */
    private boolean alwaysDodges;

    /**
     * Written by dodge and read only on the first tick of DODGE to start the sidestep arc.
     */
    private Vec3 dodgeTo = Vec3.f_82478_;
    /** Consecutive ticks the target has spent drawing a bow, crossbow or spear. */
    private int foeCharging;

    /** Ground height remembered for airborne moves to come back down to. */
    private double groundY;

    /**
     * Null while no ring exists; tickCooldowns clears it once the ring entity is removed, and a
     * non-null ring blocks both the ring move and the counter.
     */
    @Nullable private BrokenShellFireRingEntity ring;
    /**
     * The boomerang staff from the toss; TOSS_THROWN watches it and starts the catch once it is
     * gone or the time runs out.
     */
    @Nullable private BrokenShellStaffEntity thrown;
    /**
     * Pluck leapers and knee kickers; clearClones vanishes the live ones and empties the list.
     */
    private final List<BrokenShellCloneEntity> clones = new ArrayList<>();

    /** A foe held in the grip during grabs and the gourd theft. */
    @Nullable private LivingEntity held;
    /**
     * Single item taken by steal; a copy is shown in his off hand and both are cleared once the
     * drink ends.
     */
    private ItemStack stolen = ItemStack.f_41583_;
    /**
     * Chosen in checkPhases from Sips.isDrinking, so steal goes for the target's gourd even when
     * the scanned hand holds something else.
     */
    private boolean stealsGourd;
    /**
     * The hand the target was using when the theft began; steal looks there first.
     */
    private InteractionHand stealHand = InteractionHand.MAIN_HAND;

    /** Which side the volley's next staff flies from. */
    private int volleySide = 1;

    /** How many times the toss catch has begun. */
    private int catchHooks;

    // --- Construction --------------------------------------------------------

    public BrokenShellEntity(EntityType<? extends BrokenShellEntity> type, Level level) {
        // The bar starts yellow; LIFE_RISE and loading a second-life boss switch it to red.
        super(type, level, BossEvent.BossBarColor.YELLOW);
        this.f_21364_ = 500;
    }

    /**
     * Attribute defaults on top of the monster base; damage() reads f_22281_ from here as the base
     * for every scaled blow.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 1100.0D).m_22268_(Attributes.f_22281_, 26.0D)
                .m_22268_(Attributes.f_22284_, 10.0D).m_22268_(Attributes.f_22285_, 4.0D)
                .m_22268_(Attributes.f_22278_, 1.0D).m_22268_(Attributes.f_22277_, 64.0D)
                .m_22268_(Attributes.f_22279_, 0.30D).m_22268_(Attributes.f_22282_, 0.2D);
    }

    @Override
    public Relic relic() {
        return Relic.FREED_MIND;
    }

    @Override
    protected double configuredHealth() {
        // Health and damage come from BrokenShellConfig, so the attribute values above are only
        // defaults.
        return BrokenShellConfig.health();
    }

    @Override
    protected double configuredDamage() {
        return BrokenShellConfig.damage();
    }

    @Override
    protected double runSpeed() {
        return 1.0D;
    }

    @Override
    protected double keepDistance() {
        // Both values go to ChapterBossEntity; this class does not read them itself.
        return 3.0D;
    }

    // --- Intro ---------------------------------------------------------------

    @Nullable
    @Override
    public SpawnGroupData m_6518_(
            ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason,
            @Nullable SpawnGroupData spawnData, @Nullable CompoundTag tag) {
        // Spawn setup starts the full intro after the base class has run; a loaded boss resumes
        // the intro through the load override instead.
        SpawnGroupData data = super.m_6518_(level, difficulty, reason, spawnData, tag);
        start(INTRO, LENGTH[INTRO]);
        return data;
    }

    /** Starts a move from outside, if he is idle and alive. */
    public boolean startMove(int move) {
        // Refuses while any action runs or while m_21224_ is true, so an outside caller cannot cut
        // into a move.
        if (getAction() != 0 || m_21224_()) {
            return false;
        }
        // Goes through begin, so lastMove is updated and a forced move is barred from the next
        // weighted pick; unknown move ids return false.
        return begin(move, m_5448_());
    }

    // --- Environment hooks ------------------------------------------------------

    /** Turns his perfect dodges off. */
    public void forbidDodges() {
        // Also stops the dodge charges from mattering, since canDodge checks this flag first.
        dodgesAllowed = false;
    }

    /** Turns dodges on and makes every eligible blow get dodged. */
    public void alwaysDodge() {
        // Forces the flag back on, so alwaysDodge overrides an earlier forbidDodges.
        dodgesAllowed = true;
        alwaysDodges = true;
    }

    // --- Double life ---------------------------------------------------------

    public boolean isSecondLife() {
        return getForm() == SECOND_LIFE;
    }

    @Nullable
    public BrokenShellFireRingEntity ring() {
        return ring;
    }

    @Override
    protected boolean dropsRelicNow() {
        // Together with the death override, the relic only drops on the second death.
        return getForm() == SECOND_LIFE;
    }

    /** The first death only starts the second life. */
    @Override
    public void m_6667_(DamageSource damageSource) {
        // Intercepts only on the server, in the first life, and for sources outside the f_268738_
        // tag; those sources kill him outright even in the first life.
        if (getForm() == FIRST_LIFE && !m_9236_().f_46443_
                && !damageSource.m_269533_(DamageTypeTags.f_268738_)) {
            // Health is set to 1 so lifeDraw can climb from there; returning without the super
            // call keeps the entity alive.
            m_21153_(1.0F);
            beginSecondLife();
            return;
        }
        super.m_6667_(damageSource);
    }

    /**
     * Lets go of anything still in play from the interrupted move before the kneel begins, because
     * the life change replaces whatever action was running.
     */
    private void beginSecondLife() {
        releaseHeld();
        clearClones();
        // A staff still flying would otherwise trigger beginCatch from TOSS_THROWN later; it is
        // removed and forgotten here.
        if (thrown != null) {
            thrown.m_146870_();
            thrown = null;
        }
        // Clears the m_20242_ flag the way the airborne moves do when they end, and stops all
        // motion, so a boss killed mid-air settles before kneeling.
        m_20242_(false);
        m_20256_(Vec3.f_82478_);
        start(LIFE_KNEEL, LENGTH[LIFE_KNEEL]);
    }

    @Override
    @Nullable
    protected SoundEvent m_5592_() {
        // Silent in the first life.
        return getForm() == FIRST_LIFE ? null : SoundEvents.f_12359_;
    }

    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        return SoundEvents.f_12360_;
    }

    /**
     * Gives a pitch between 1.35 and 1.45.
     */
    @Override
    public float m_6100_() {
        return 1.35F + this.f_19796_.m_188501_() * 0.1F;
    }

    // --- Reaction hooks ------------------------------------------------------

    @Override
    protected boolean isUntouchableAction(int action) {
        // Reported to ChapterBossEntity for the intro, the dodge, the grab and hold steps, the
        // knee clones, the gourd theft and the whole life change.
        return action == INTRO || action == DODGE || action == ROCK_GRAB || action == ROCK_THROW
                || action == CLOUD_GRAB || action == CLOUD_PIN || action == KNEE_CLONES
                || action == GOURD_TAKE || action == GOURD_DRINK || action == LIFE_KNEEL
                || action == LIFE_DRAW || action == LIFE_RISE;
    }

    @Override
    protected boolean isUninterruptibleAction(int action) {
        // Only the intro is protected here; every other action is left to ChapterBossEntity's
        // handling of interrupts.
        return action == INTRO;
    }

    /** True while riding the cloud. */
    public static boolean onCloud(int action) {
        // Covers mount, ride, swoop and grab; the pin and plant come after he leaves the cloud.
        return action == CLOUD_MOUNT || action == CLOUD_RIDE || action == CLOUD_SWOOP
                || action == CLOUD_GRAB;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Client calls, f_268738_-tagged sources and an m_21224_ boss skip every special reaction.
        if (m_9236_().f_46443_ || source.m_269533_(DamageTypeTags.f_268738_) || m_21224_()) {
            return super.m_6469_(source, amount);
        }
        int action = getAction();
        // Any blow during the stance is cancelled outright, whatever its size or source.
        if (action == ROCK_STANCE) {
            deflect(source);
            return false;
        }
        // Checked before the ring reduction, so a dodged blow deals nothing at all.
        if (canDodge(source)) {
            dodge(source);
            return false;
        }
        // A 35% cut, so a 20-point blow becomes 13 while he stands in his live ring.
        if (inOwnRing()) {
            amount *= 0.65F;
        }
        return super.m_6469_(source, amount);
    }

    /** Rock stance: the blow bounces off, and a close melee attacker gets
     *  grabbed. */
    private void deflect(DamageSource source) {
        // The cast holds because the damage override returns early on the client before deflect
        // can run.
        ServerLevel serverLevel = (ServerLevel) this.m_9236_();
        // Sparks start at 60% of his height.
        Vec3 sparkAt = m_20182_().m_82520_(0.0D, m_20206_() * 0.6D, 0.0D);
        if (source.m_7270_() != null) {
            Vec3 toward = source.m_7270_().m_82546_(sparkAt).m_82542_(1.0D, 0.0D, 1.0D);
            // The horizontal direction toward the source's position is only normalized when it is
            // not near zero, so a source straight above leaves the sparks centred.
            if (toward.m_82556_() > 1.0E-4D) {
                sparkAt = sparkAt.m_82549_(toward.m_82541_().m_82490_(0.6D));
            }
        }
        serverLevel.m_8767_(ParticleTypes.f_123797_, sparkAt.f_82479_, sparkAt.f_82480_, sparkAt.f_82481_, 14, 0.2D, 0.3D, 0.2D, 0.4D);
        serverLevel.m_8767_(ParticleTypes.f_175830_, sparkAt.f_82479_, sparkAt.f_82480_, sparkAt.f_82481_, 10, 0.2D, 0.3D, 0.2D, 0.3D);
        serverLevel.m_8767_(new BlockParticleOption(
                ParticleTypes.f_123794_, Blocks.f_50069_.m_49966_()),
                sparkAt.f_82479_, sparkAt.f_82480_, sparkAt.f_82481_, 12, 0.3D, 0.4D, 0.3D, 0.1D);
        m_5496_(SoundEvents.f_11668_, 1.0F, 1.5F);
        // Only a foe striking directly at close range gets caught.
        if (source.m_7639_() instanceof LivingEntity attacker
                && attacker == source.m_7640_()
                && isFoe(attacker) && m_20270_(attacker) < 5.0D) {
            // held is set before ROCK_GRAB starts because rockGrab reads it on its first tick.
            held = attacker;
            faceTowards(attacker.m_20182_());
            start(ROCK_GRAB, LENGTH[ROCK_GRAB]);
        }
    }

    /** An idle boss with charges left may dodge a foe's blow from close range. */
    private boolean canDodge(DamageSource source) {
        // Requires idle, a charge left and a foe attacker within 7 blocks; a sourceless blow or a
        // non-living attacker is never dodged.
        if (!dodgesAllowed || getAction() != 0 || dodgeCharges <= 0
                || !(source.m_7639_() instanceof LivingEntity attacker)
                || !isFoe(attacker) || m_20270_(attacker) > 7.0D) {
            return false;
        }
        // The config chance plus 0.15 in the second life; a config chance of 0.3 becomes 0.45
        // there.
        double chance = BrokenShellConfig.perfectDodgeChance() + (isSecondLife() ? 0.15D : 0.0D);
        return alwaysDodges || this.f_19796_.m_188500_() < chance;
    }

    private void dodge(DamageSource source) {
        ServerLevel serverLevel = (ServerLevel) this.m_9236_();
        // Three dodges empty the charges; the third one starts the 120-tick recharge.
        dodgeCharges--;
        if (dodgeCharges <= 0) {
            dodgeRecharge = 120;
        }
        // Dodges at ticks 100 and 130 are 30 apart, under 40, so the count reaches 2 and the toss
        // is queued; the start value of -100 keeps the first dodge at 1.
        dodgesInARow = f_19797_ - lastDodgeAt < 40 ? dodgesInARow + 1 : 1;
        lastDodgeAt = f_19797_;
        if (dodgesInARow >= 2) {
            tossNext = true;
        }
        // Leave an afterimage where he stood.
        BrokenShellAfterimageEntity.leave(serverLevel, this);
        // Without a source position the threat is assumed one step ahead of where he faces.
        Vec3 threat = source.m_7270_() == null
                ? m_20182_().m_82549_(facing()) : source.m_7270_();
        // Horizontal unit vector from the threat to him; if the threat sits on his spot the length
        // is near zero and he backs away from his facing instead.
        Vec3 backward = m_20182_().m_82546_(threat).m_82542_(1.0D, 0.0D, 1.0D);
        backward = backward.m_82556_() < 1.0E-4D ? facing().m_82490_(-1.0D) : backward.m_82541_();
        // Turning (x, z) into (-z, x) gives the perpendicular; a coin flip picks left or right.
        Vec3 side = new Vec3(-backward.f_82481_, 0.0D, backward.f_82479_)
                .m_82490_(this.f_19796_.m_188499_() ? 1.0D : -1.0D);
        // 2.6 blocks sideways plus 1.2 back: a threat due north sends him about 2.6 east or west
        // and 1.2 south.
        Vec3 through = this.m_20182_().m_82549_(side.m_82490_(2.6D)).m_82549_(backward.m_82490_(1.2D));
        Vec3 from = m_20182_().m_82520_(0.0D, 0.5D, 0.0D);
        // Both ends are raised 0.5 for openTowards and the result lowered again, so dodgeTo stays
        // at foot height.
        Vec3 to = openTowards(from, through.m_82520_(0.0D, 0.5D, 0.0D)).m_82492_(0.0D, 0.5D, 0.0D);
        // Sideways and a little back from the threat.
        dodgeTo = to;
        // The sound plays at the spot he leaves.
        serverLevel.m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                SoundEvents.f_12052_, SoundSource.HOSTILE, 1.0F, 1.3F);
        if (source.m_7639_() instanceof LivingEntity attacker) {
            faceTowards(attacker.m_20182_());
        }
        start(DODGE, LENGTH[DODGE]);
    }

    /** A heavy blow from a living attacker earns a fire-ring counter. */
    @Override
    protected void reactToBlow(DamageSource source, float amount) {
        // Only blows of 14 or more from a living source count, and only while idle with the ring
        // off cooldown and absent; chooseMove consumes the flag.
        if (amount >= 14.0F && ringCooldown == 0 && ring == null
                && getAction() == 0 && source.m_7639_() instanceof LivingEntity) {
            ringCounter = true;
        }
    }

    private boolean inOwnRing() {
        // A removed ring or one that no longer contains him gives no bonus.
        return ring != null && !ring.m_213877_() && ring.contains(this);
    }

    private float power() {
        // The 1.2 factor feeds damage() and hit() and several strikeLine calls, so blows dealt
        // inside his ring are 20% stronger.
        return inOwnRing() ? 1.2F : 1.0F;
    }

    // --- Phases --------------------------------------------------------------

    @Override
    protected void tickCooldowns() {
        // Each cooldown floors at 0 and drops by one per call.
        ringCooldown = Math.max(0, ringCooldown - 1);
        pluckCooldown = Math.max(0, pluckCooldown - 1);
        rockCooldown = Math.max(0, rockCooldown - 1);
        immobilizeCooldown = Math.max(0, immobilizeCooldown - 1);
        cloudCooldown = Math.max(0, cloudCooldown - 1);
        pillarCooldown = Math.max(0, pillarCooldown - 1);
        kneeCooldown = Math.max(0, kneeCooldown - 1);
        gourdCooldown = Math.max(0, gourdCooldown - 1);
        // A running recharge refills when it reaches 0; e.g. 120 calls after the third dodge the
        // charges are back to 3.
        if (dodgeRecharge > 0 && --dodgeRecharge == 0) {
            dodgeCharges = 3;
        } else if (dodgeCharges < 3 && dodgeRecharge == 0
                && f_19797_ - lastDodgeAt > 100) {
            // Charges refill after a while without dodging.
            dodgeCharges = 3;
        }
        // Dropping the stale reference lets the ring move and the counter become available again.
        if (ring != null && ring.m_213877_()) {
            ring = null;
        }
        // Count how long the target has been charging a ranged or spear attack.
        LivingEntity foe = m_5448_();
        // Counts consecutive ticks only; a single tick without a bow, crossbow or spear draw
        // resets it, and chooseMove reacts at 12.
        if (foe != null && foe.m_6117_() && isCharging(foe.m_21211_())) {
            foeCharging++;
        } else {
            foeCharging = 0;
        }
        // The second life periodically afflicts nearby players.
        if (isSecondLife() && BrokenShellConfig.drainsRelics() && f_19797_ % 40 == 0
                && m_9236_() instanceof ServerLevel serverLevel) {
            for (Player foe2 : serverLevel.m_6443_(Player.class,
                    this.m_20191_().m_82400_(32.0D), this::isFoe)) {
                foe2.m_147207_(new MobEffectInstance(MobEffects.f_19613_, 80, 0, true, true, true), this);
            }
        }
    }

    private static boolean isCharging(ItemStack stack) {
        UseAnim anim = stack.m_41780_();
        // Draws that use the spear animation count as charging alongside bows and crossbows.
        return anim == UseAnim.BOW || anim == UseAnim.CROSSBOW || anim == UseAnim.SPEAR;
    }

    private static boolean isHealing(ItemStack stack) {
        UseAnim anim = stack.m_41780_();
        // An empty stack never counts, even if its animation matched.
        return !stack.m_41619_() && (anim == UseAnim.EAT || anim == UseAnim.DRINK);
    }

    /**
     * Returning true claims the tick for the theft, so chooseMove does not run alongside it.
     */
    @Override
    protected boolean checkPhases(ServerLevel serverLevel, LivingEntity foe) {
        // Second life at low health: freeze a player who is eating or
        // drinking and steal what they use.
        if (isSecondLife() && BrokenShellConfig.stealsHealing() && gourdCooldown == 0
                && m_21223_() <= m_21233_() * 0.35F && foe instanceof Player
                && foe.m_6117_() && isHealing(foe.m_21211_())
                && m_20270_(foe) < 14.0D && foe.m_21212_() > 7) {
            gourdCooldown = 600;
            // Remembered now because the target may switch hands before steal runs at the end of
            // GOURD_TAKE.
            stealHand = foe.m_7655_();
            stealsGourd = Sips.isDrinking(foe);
            faceFoe(foe);
            start(GOURD_FREEZE, LENGTH[GOURD_FREEZE]);
            return true;
        }
        return false;
    }

    @Override
    protected boolean chooseMove(ServerLevel serverLevel, LivingEntity foe, double distance) {
        // Checked in priority order: the toss queued by dodges, the ring counter, the answer to a
        // charging ranged foe, then the weighted menu.
        boolean second = isSecondLife();
        // Two quick dodges in a row lead into the toss.
        if (tossNext && distance > 3.0D) {
            tossNext = false;
            return begin(MOVE_TOSS, foe);
        }
        tossNext = false;
        // A heavy blow is answered with the fire ring.
        if (ringCounter) {
            // The flag is spent even when the ring is unavailable, and the choice falls through to
            // the other options.
            ringCounter = false;
            if (ringCooldown == 0 && ring == null) {
                countering = true;
                return begin(MOVE_RING, foe);
            }
        }
        // A foe charging a ranged attack from afar meets the toss, or in the
        // second life sometimes the pluck.
        if (foeCharging >= 12 && distance >= 6.0D) {
            foeCharging = 0;
            return begin(second && pluckCooldown == 0 && this.f_19796_.m_188499_()
                    ? MOVE_PLUCK : MOVE_TOSS, foe);
        }
        // Each weight is 0 outside its distance band; e.g. first life at 5.5 blocks with cooldowns
        // clear gives stab 4, slam 3, rock 2, ring 2, pluck 2 for a total of 13.
        int[] weights = new int[MOVE_COUNT];
        // --- Shared menu ---
        weights[MOVE_COMBO] = distance < 5.0D ? 5 : 0;
        weights[MOVE_STAB] = distance < 8.0D ? 4 : 0;
        weights[MOVE_KICK] = distance < 4.5D ? 3 : 0;
        weights[MOVE_ROCK] = distance < 6.0D && rockCooldown == 0 ? 2 : 0;
        weights[MOVE_SLAM] = distance >= 3.0D && distance < 11.0D ? 3 : 0;
        weights[MOVE_RING] = ringCooldown == 0 && ring == null && distance < 12.0D ? 2 : 0;
        weights[MOVE_PLUCK] = pluckCooldown == 0 && distance >= 4.0D && distance < 22.0D ? 2 : 0;
        weights[MOVE_TOSS] = distance >= 6.0D && distance < 20.0D ? 3 : 0;
        // --- Second-life additions ---
        if (second) {
            weights[MOVE_SWING] = distance < 5.0D ? 4 : 0;
            weights[MOVE_KNEE] = distance < 7.0D && kneeCooldown == 0 ? 2 : 0;
            weights[MOVE_EXTEND] = distance >= 3.0D && distance < 10.0D ? 3 : 0;
            weights[MOVE_IMMOBILIZE] = immobilizeCooldown == 0 && distance < 16.0D ? 2 : 0;
            weights[MOVE_CLOUD] = cloudCooldown == 0 && distance >= 6.0D && distance < 24.0D ? 3 : 0;
            weights[MOVE_PILLAR] = pillarCooldown == 0 && distance >= 7.0D && distance < 22.0D ? 2 : 0;
        }
        // The move used last gets weight 0, so the same move never runs twice in a row from this
        // menu.
        int total = 0;
        for (int i = 0; i < MOVE_COUNT; i++) {
            if (i == lastMove) {
                weights[i] = 0;
            }
            total += weights[i];
        }
        // Far foes can leave every weight at 0, e.g. the first life beyond 22 blocks; returning
        // false leaves the choice to the base class.
        if (total == 0) {
            return false;
        }
        // roll is in [0, total) and walks the weights in index order: with the 13 above and a roll
        // of 5, stab takes it to 1 and slam takes it below 0, so slam starts.
        int roll = this.f_19796_.m_188503_(total);
        for (int i = 0; i < MOVE_COUNT; i++) {
            roll -= weights[i];
            if (roll < 0) {
                return begin(i, foe);
            }
        }
        return false;
    }

    /**
     * Records lastMove before checking the id, so even a refused id counts as the last move;
     * faceFoe is handed a null foe when there is no target.
     */
    private boolean begin(int move, @Nullable LivingEntity foe) {
        lastMove = move;
        faceFoe(foe);
        switch (move) {
            case MOVE_COMBO -> start(COMBO_1, LENGTH[COMBO_1]);
            case MOVE_TOSS -> start(TOSS_WINDUP, LENGTH[TOSS_WINDUP]);
            case MOVE_STAB -> start(STAB_SPIN, LENGTH[STAB_SPIN]);
            case MOVE_SLAM -> start(SLAM_SPIN, LENGTH[SLAM_SPIN]);
            case MOVE_RING -> start(RING_DRAW, LENGTH[RING_DRAW]);
            case MOVE_KICK -> start(KICK_SWEEP, LENGTH[KICK_SWEEP]);
            case MOVE_ROCK -> start(ROCK_STANCE, LENGTH[ROCK_STANCE]);
            case MOVE_PLUCK -> start(PLUCK, LENGTH[PLUCK]);
            case MOVE_IMMOBILIZE -> start(IMMO_CAST, LENGTH[IMMO_CAST]);
            case MOVE_CLOUD -> start(CLOUD_MOUNT, LENGTH[CLOUD_MOUNT]);
            case MOVE_EXTEND -> start(EXTEND_LEAP, LENGTH[EXTEND_LEAP]);
            case MOVE_SWING -> start(SWING_GLOW, LENGTH[SWING_GLOW]);
            case MOVE_PILLAR -> start(PILLAR_PLANT, LENGTH[PILLAR_PLANT]);
            case MOVE_KNEE -> start(KNEE_CROUCH, LENGTH[KNEE_CROUCH]);
            default -> {
                return false;
            }
        }
        return true;
    }

    /** Chain into the next step of the current combo (non-resting transition). */
    private void next(int action) {
        start(action, LENGTH[action]);
    }

    /** Starts the toss catch: counts it, plays the catch effects and waits. */
    private void beginCatch(ServerLevel serverLevel) {
        // Counts every catch start, both the early one in TOSS_THROWN and the one when its time
        // runs out.
        catchHooks++;
        BrokenShellCatchFx.start(serverLevel, this);
        next(TOSS_CATCH);
    }
    /** How many times the toss catch has begun. */
    public int catchHookCalls() {
        return catchHooks;
    }

    /** The second life rests two thirds as long, at least 4 ticks. */
    private void restAfter(int rest) {
        // 16 becomes 10 and 20 becomes 13 in the second life; very short rests are held at 4, so 4
        // stays 4.
        rest(isSecondLife() ? Math.max(4, rest * 2 / 3) : rest);
    }

    // --- Action bodies -------------------------------------------------------

    @Override
    protected void whileActing(ServerLevel serverLevel, int action, @Nullable LivingEntity foe, int t) {
        // t is the tick within the current action, starting at 0.
        switch (action) {
            case INTRO -> intro(serverLevel, t);
            case COMBO_1 -> {
                // Faces the foe only before tick 5, so the step at 3 to 6 and the hit at 6 go
                // where he last looked and a foe can step out of the line.
                trackFor(foe, t, 5);
                if (t >= 3 && t <= 6) {
                    stepForward(0.22D);
                } else {
                    still();
                }
                if (t == 5) {
                    swish(0.9F);
                }
                if (t == 6) {
                    // Arguments are range, arc in degrees, damage multiplier, knockback and upward
                    // lift; the multiplier is scaled by power().
                    hit(4.5D, 75.0D, 0.6F, 0.4D, 0.0D);
                }
            }
            case COMBO_2 -> {
                trackFor(foe, t, 3);
                if (t >= 2 && t <= 5) {
                    stepForward(0.20D);
                } else {
                    still();
                }
                if (t == 4) {
                    swish(1.0F);
                }
                if (t == 5) {
                    hit(4.5D, 80.0D, 0.6F, 0.4D, 0.0D);
                }
            }
            case COMBO_3 -> {
                trackFor(foe, t, 3);
                if (t >= 3 && t <= 8) {
                    stepForward(0.15D);
                } else {
                    still();
                }
                if (t == 6) {
                    swish(0.8F);
                }
                if (t == 7) {
                    hit(4.8D, 180.0D, 0.7F, 0.6D, 0.0D);
                    // A 180-degree sweep, with a light arc drawn to show it.
                    sweepArc(serverLevel, 4.2D, 0xFFEDB0);
                }
            }
            case COMBO_4 -> {
                trackFor(foe, t, 6);
                if (t >= 6 && t <= 10) {
                    stepForward(0.25D);
                } else {
                    still();
                }
                if (t == 8) {
                    swish(0.6F);
                }
                if (t == 10) {
                    // The finisher: narrow 40-degree arc, 1.1 multiplier and a lift of 0.25.
                    hit(5.0D, 40.0D, 1.1F, 0.3D, 0.25D);
                    slamFx(serverLevel, staffTip(4.0D), 1.0D, false);
                }
            }
            case TOSS_WINDUP -> {
                still();
                faceFoe(foe);
                if (t % 5 == 0) {
                    swish(1.2F);
                }
            }
            case TOSS_THROWN -> {
                still();
                // The staff has already been removed, so the catch starts early instead of waiting
                // out the 70 ticks; thrown is cleared first so this branch does not run again.
                if (thrown == null || thrown.m_213877_()) {
                    // The thrown staff is gone: move on to the catch.
                    thrown = null;
                    beginCatch(serverLevel);
                } else {
                    // While it flies he keeps turning to watch it.
                    faceTowards(thrown.m_20182_());
                }
            }
            case STAB_SPIN -> {
                trackFor(foe, t, 12);
                if (t >= 4 && t <= 10) {
                    stepForward(0.12D);
                } else {
                    still();
                }
                if (t == 2 || t == 7) {
                    swish(1.3F);
                }
            }
            case STAB_1 -> {
                // Aims once at tick 0 and holds that facing through the stab at tick 3.
                if (t == 0) {
                    faceFoe(foe);
                }
                still();
                if (t == 2) {
                    swish(1.1F);
                }
                if (t == 3) {
                    Vec3 tip = bodyPoint(0.0D, 1.4D, 0.3D);
                    // A 6-block line from chest height with a 1.2 radius; sparks show at 5.5
                    // blocks.
                    strikeLine(tip, tip.m_82549_(facing().m_82490_(6.0D)), 1.2D, 0.7F * power(), 0.6D);
                    tipSparks(serverLevel, tip.m_82549_(facing().m_82490_(5.5D)), false);
                }
            }
            case STAB_CHARGE -> {
                still();
                // Stops turning after tick 9, leaving the last few ticks before the lunge locked.
                if (t < 10) {
                    faceFoe(foe);
                }
                if (t == 0) {
                    m_5496_(SoundEvents.f_11874_, 0.9F, 0.6F);
                }
                if (t % 2 == 0) {
                    Vec3 tip = bodyPoint(0.4D, 1.2D, 1.6D);
                    serverLevel.m_8767_(EMBER, tip.f_82479_, tip.f_82480_, tip.f_82481_, 3, 0.15D, 0.15D, 0.15D, 0.0D);
                    serverLevel.m_8767_(ParticleTypes.f_175834_, tip.f_82479_, tip.f_82480_, tip.f_82481_, 1, 0.1D, 0.1D, 0.1D, 0.01D);
                }
            }
            case STAB_2 -> {
                // Moves 0.35 per tick on ticks 1 to 3, about a block in all.
                if (t >= 1 && t <= 3) {
                    stepForward(0.35D);
                } else {
                    still();
                }
                if (t == 2) {
                    m_5496_(SoundEvents.f_12517_, 1.2F, 0.7F);
                    // The beam starts 1.5 blocks ahead so it does not begin inside his body.
                    Vec3 start = bodyPoint(0.0D, 1.4D, 0.4D);
                    Vec3 end = start.m_82549_(facing().m_82490_(10.0D));
                    DivineLightEntity.beam(serverLevel, start.m_82549_(facing().m_82490_(1.5D)), end, RED, 0.35F, 8);
                    // Embers along the lunge's path.
                    for (int i = 0; i < 20; i++) {
                        // Twenty ember marks at fractions 0, 0.05 up to 0.95 of the lunge line.
                        Vec3 mark = start.m_165921_(end, i / 20.0D);
                        serverLevel.m_8767_(EMBER, mark.f_82479_, mark.f_82480_, mark.f_82481_, 2, 0.1D, 0.1D, 0.1D, 0.0D);
                    }
                }
                if (t >= 2 && t <= 4) {
                    // The 10-block line is struck on ticks 2, 3 and 4 while he moves.
                    Vec3 tip = bodyPoint(0.0D, 1.4D, 0.3D);
                    strikeLine(tip, tip.m_82549_(facing().m_82490_(10.0D)), 1.4D, 1.35F * power(), 1.0D);
                }
            }
            case SLAM_SPIN -> {
                still();
                faceFoe(foe);
                if (t == 3 || t == 9) {
                    swish(1.1F);
                }
            }
            case SLAM_VAULT -> {
                // Leap toward the foe, at most 10 blocks across.
                if (t == 0) {
                    // Aims 2 blocks near the foe, or 5 blocks ahead without one.
                    Vec3 target = foe == null ? m_20182_().m_82549_(facing().m_82490_(5.0D))
                            : landingNear(foe, 2.0D);
                    Vec3 drift = target.m_82546_(m_20182_()).m_82542_(1.0D, 0.0D, 1.0D);
                    // Caps the horizontal jump at 10 blocks while keeping the target's height
                    // difference: a foe 16 blocks off is landed short at 10 along the same line.
                    if (drift.m_82553_() > 10.0D) {
                        target = m_20182_().m_82549_(drift.m_82541_().m_82490_(10.0D))
                                .m_82520_(0.0D, target.f_82480_ - m_20186_(), 0.0D);
                    }
                    // The arc peaks 4 blocks up and spans the whole vault.
                    beginArc(target, 4.0D, LENGTH[SLAM_VAULT]);
                    faceTowards(target);
                    m_5496_(SoundEvents.f_12317_, 1.0F, 0.6F);
                }
                followArc(t);
                if (t == 5) {
                    Vec3 at = m_20182_().m_82549_(facing().m_82490_(0.8D));
                    // Dust kicked up at the take-off point, snapped to the ground below.
                    serverLevel.m_8767_(ParticleTypes.f_123796_, at.f_82479_, groundBelow(at) + 0.1D, at.f_82481_, 8, 0.3D, 0.05D, 0.3D, 0.02D);
                }
            }
            case SLAM_DOWN -> {
                still();
                if (t == 1) {
                    // The staff hit, a ring strike around the tip and a 6-block shock wave all
                    // land on tick 1.
                    hit(5.0D, 50.0D, 1.3F, 0.5D, 0.3D);
                    strikeAround(staffTip(3.5D), 2.2D, 0.5F * power(), 0.5D, 0.3D);
                    slamFx(serverLevel, staffTip(3.5D), 1.4D, false);
                    // A shock wave spreads out from the slam.
                    BrokenShellWaveEntity.ring(serverLevel, this, m_20182_(), 6.0D, 0.5F);
                }
            }
            case SLAM_FOLLOW -> {
                // Two swings, each facing the foe at its start tick, stepping for three ticks and
                // hitting on the third.
                if (t == 3 || t == 11) {
                    faceFoe(foe);
                }
                if ((t >= 3 && t <= 5) || (t >= 11 && t <= 13)) {
                    stepForward(0.15D);
                } else {
                    still();
                }
                if (t == 4 || t == 12) {
                    swish(0.9F);
                }
                if (t == 5) {
                    hit(4.6D, 100.0D, 0.6F, 0.5D, 0.0D);
                }
                if (t == 13) {
                    hit(4.6D, 100.0D, 0.6F, 0.6D, 0.0D);
                }
            }
            case RING_DRAW -> {
                still();
                if (t == 0) {
                    // An 8-block ring lasting 300 ticks, centred where he stands; the cooldown is
                    // set in the same tick.
                    ring = BrokenShellFireRingEntity.cast(serverLevel, this, m_20182_(), 8.0F, 300);
                    ringCooldown = isSecondLife() ? 1200 : 1500;
                }
            }
            case KICK_SWEEP -> {
                // Tracks until tick 4 and hits low at tick 6, with little knockback and some lift.
                trackFor(foe, t, 4);
                if (t >= 3 && t <= 7) {
                    stepForward(0.15D);
                } else {
                    still();
                }
                if (t == 5) {
                    swish(1.4F);
                }
                if (t == 6) {
                    hit(3.4D, 100.0D, 0.5F, 0.2D, 0.3D);
                    dustBurst(serverLevel, bodyPoint(0.0D, 0.0D, 1.2D), 0.7D);
                }
            }
            case KICK_AIR -> {
                if (t == 0) {
                    faceFoe(foe);
                    // Hops 2 blocks ahead, 2.4 high, over 20 of the action's 22 ticks;
                    // finishAction snaps to tick 20 of the arc.
                    beginArc(openTowards(m_20182_().m_82520_(0.0D, 0.5D, 0.0D),
                            m_20182_().m_82549_(facing().m_82490_(2.0D)).m_82520_(0.0D, 0.5D, 0.0D)).m_82492_(0.0D, 0.5D, 0.0D), 2.4D, 20);
                }
                followArc(t);
                // Three kicks, each a swish one tick before its hit.
                if (t == 4 || t == 10 || t == 16) {
                    swish(1.3F);
                }
                if (t == 5 || t == 11 || t == 17) {
                    hit(3.2D, 80.0D, 0.4F, 0.3D, 0.15D);
                }
            }
            case KICK_SWING -> {
                trackFor(foe, t, 3);
                still();
                if (t == 4) {
                    swish(0.8F);
                }
                if (t == 5) {
                    hit(4.6D, 90.0D, 0.8F, 0.8D, 0.1D);
                }
            }
            case ROCK_STANCE -> {
                still();
                if (t == 0) {
                    // The cooldown starts with the stance, not when it ends.
                    rockCooldown = 300;
                    m_5496_(SoundEvents.f_12447_, 1.5F, 0.5F);
                    m_5496_(SoundEvents.f_11669_, 0.6F, 0.6F);
                    // Stone dust as he takes the stance.
                    serverLevel.m_8767_(new BlockParticleOption(
                            ParticleTypes.f_123794_, Blocks.f_50069_.m_49966_()),
                            this.m_20185_(), this.m_20227_(1.0D), this.m_20189_(), 40, 0.4D, 0.8D, 0.4D, 0.1D);
                }
            }
            case ROCK_END -> {
                still();
                if (t == 1) {
                    m_5496_(SoundEvents.f_12442_, 1.2F, 0.7F);
                    serverLevel.m_8767_(new BlockParticleOption(
                            ParticleTypes.f_123794_, Blocks.f_50069_.m_49966_()),
                            this.m_20185_(), this.m_20227_(0.6D), this.m_20189_(), 50, 0.4D, 0.8D, 0.4D, 0.15D);
                }
            }
            case ROCK_GRAB -> rockGrab(serverLevel, t);
            case ROCK_THROW -> {
                still();
                // Keeps the grabbed foe in front of him for the first four ticks of the throw.
                if (held != null && t < 4) {
                    hold(held, bodyPoint(0.0D, 1.1D, 1.3D));
                }
                if (t == 4 && held != null) {
                    // f_19802_ is reset before each hit on a held foe so the earlier hits do not
                    // block it; the throw is 0.6 of damage with 1.6 knockback.
                    LivingEntity victim = releaseHeld();
                    victim.f_19802_ = 0;
                    hurtFoe(victim, damage(0.6F), facing(), 1.6D, 0.6D);
                    m_5496_(SoundEvents.f_12314_, 1.2F, 0.6F);
                }
            }
            case DODGE -> {
                if (t == 0) {
                    // The sidestep covers 8 of the 9 ticks; finishAction then snaps to the arc's
                    // end.
                    beginArc(dodgeTo, 0.7D, LENGTH[DODGE] - 1);
                }
                followArc(t);
            }
            case PLUCK -> pluck(serverLevel, foe, t);
            case PLUCK_WATCH -> {
                still();
                faceFoe(foe);
            }
            case IMMO_CAST -> immobilizeCast(serverLevel, foe, t);
            case IMMO_DASH -> {
                if (t == 0) {
                    // Dashes to 2.2 blocks near the foe, or 3 blocks ahead without one.
                    beginArc(foe == null ? m_20182_().m_82549_(facing().m_82490_(3.0D)) : landingNear(foe, 2.2D), 1.2D, LENGTH[IMMO_DASH]);
                }
                followArc(t);
            }
            case IMMO_SMASH -> {
                // Tracks through tick 7, then locks for the smash at tick 12.
                trackFor(foe, t, 8);
                still();
                if (t == 2) {
                    m_5496_(SoundEvents.f_11874_, 0.9F, 0.5F);
                }
                if (t == 10) {
                    swish(0.6F);
                }
                if (t == 12) {
                    // The foes inside the smash cone are freed from IMMOBILIZED first, so the
                    // bound foe takes the blow and is sent flying by the knockback.
                    for (LivingEntity hitFoe : foesInFront(5.0D, 45.0D)) {
                        hitFoe.m_21195_(ModEffects.IMMOBILIZED.get());
                    }
                    hit(5.0D, 45.0D, 1.4F, 1.0D, 0.3D);
                    slamFx(serverLevel, staffTip(4.0D), 1.3D, true);
                }
            }
            case IMMO_WATCH -> {
                still();
                faceFoe(foe);
            }
            case CLOUD_MOUNT -> {
                if (t == 0) {
                    // aimDash sets dashDirection; he rises 3.5 blocks up and 3 back against that
                    // direction.
                    aimDash(foe);
                    Vec3 rise = openTowards(m_20182_().m_82520_(0.0D, 1.0D, 0.0D),
                            m_20182_().m_82546_(dashDirection.m_82490_(3.0D)).m_82520_(0.0D, 3.5D, 0.0D)).m_82492_(0.0D, 1.0D, 0.0D);
                    beginArc(rise, 1.2D, 10);
                    cloudPuff(serverLevel, m_20182_(), 16);
                    m_5496_(SoundEvents.f_12230_, 1.5F, 0.6F);
                }
                // The arc spans 10 of the 12 ticks; the last ticks hover.
                followArcOrHover(t);
                cloudTrail(serverLevel);
            }
            case CLOUD_RIDE -> {
                if (t == 0) {
                    // The end point is the foe's position, or 6 blocks ahead without one.
                    Vec3 finish = foe == null ? m_20182_().m_82549_(facing().m_82490_(6.0D)) : foe.m_20182_();
                    // Perpendicular to the line from him to that point, used to swing 6 blocks to
                    // a random side and 5 up.
                    Vec3 side = new Vec3(-(finish.f_82481_ - m_20189_()), 0.0D, finish.f_82479_ - m_20185_());
                    side = side.m_82556_() < 1.0E-4D ? facing() : side.m_82541_();
                    finish = finish.m_82549_(side.m_82490_(this.f_19796_.m_188499_() ? 6.0D : -6.0D)).m_82520_(0.0D, 5.0D, 0.0D);
                    // The same raise-then-lower trick as the dodge keeps the check off the floor.
                    finish = openTowards(m_20182_().m_82520_(0.0D, 1.0D, 0.0D), finish.m_82520_(0.0D, 1.0D, 0.0D)).m_82492_(0.0D, 1.0D, 0.0D);
                    beginArc(finish, 1.5D, 20);
                }
                followArcOrHover(t);
                faceFoe(foe);
                cloudTrail(serverLevel);
                if (t % 8 == 0) {
                    m_5496_(SoundEvents.f_12230_, 1.0F, 0.8F);
                }
            }
            case CLOUD_SWOOP -> cloudSwoop(serverLevel, foe, t);
            case CLOUD_SLASH -> {
                if (t == 1) {
                    cloudPuff(serverLevel, m_20182_(), 20);
                    // The cooldown is set here, on the slash that follows the swoop or a failed
                    // grab.
                    cloudCooldown = 240;
                }
                trackFor(foe, t, 5);
                still();
                if (t == 5 || t == 15) {
                    swish(0.8F);
                }
                if (t == 6) {
                    hit(4.5D, 180.0D, 0.7F, 0.5D, 0.1D);
                    sweepArc(serverLevel, 4.0D, 0xFFEDB0);
                }
                if (t == 16) {
                    hit(5.0D, 50.0D, 1.0F, 0.8D, 0.2D);
                    slamFx(serverLevel, staffTip(4.0D), 1.0D, false);
                }
            }
            case CLOUD_GRAB -> cloudGrab(serverLevel, t);
            case CLOUD_PIN -> cloudPin(serverLevel, t);
            case EXTEND_LEAP -> {
                if (t == 0) {
                    faceFoe(foe);
                    // Remembered so the extend swings and slam can reach back down from mid-air.
                    groundY = m_20186_();
                    Vec3 apex = openTowards(m_20182_().m_82520_(0.0D, 1.0D, 0.0D),
                            m_20182_().m_82549_(facing().m_82490_(1.5D)).m_82520_(0.0D, 4.0D, 0.0D)).m_82492_(0.0D, 1.0D, 0.0D);
                    beginArc(apex, 0.8D, 10);
                    m_5496_(SoundEvents.f_12317_, 1.0F, 0.5F);
                }
                followArcOrHover(t);
            }
            case EXTEND_SWING -> {
                hover();
                if (t < 4 || t == 10) {
                    faceFoe(foe);
                }
                if (t == 5 || t == 15) {
                    swish(0.6F);
                }
                if (t == 6 || t == 16) {
                    struck.clear(); // each swing gets its own pass over the line
                    Vec3 low = bodyPoint(0.0D, 2.0D, 0.5D);
                    // The line runs from above him to a point 8.5 blocks ahead at 0.5 over the
                    // remembered ground.
                    Vec3 high = new Vec3(m_20185_(), groundY + 0.5D, m_20189_()).m_82549_(facing().m_82490_(8.5D));
                    strikeLine(low, high, 1.8D, 0.9F * power(), 0.6D);
                    // A light arc traces the downstroke.
                    Vec3 up = Vec3.m_82498_(0.0F, m_146908_() + 90.0F);
                    DivineLightEntity.arc(serverLevel, bodyPoint(0.0D, 1.6D, 0.0D), up,
                            new Vec3(0.0D, 1.0D, 0.0D).m_82549_(facing().m_82490_(0.3D)),
                            2.670353755551324D, 7.0D, 0.5F, 0xFFC23D, 7);
                }
            }
            case EXTEND_CHARGE -> {
                hover();
                // Stops turning for the last six ticks before the slam.
                if (t < 8) {
                    faceFoe(foe);
                }
                if (t == 0) {
                    m_5496_(SoundEvents.f_11874_, 1.0F, 0.5F);
                }
                if (t % 2 == 0) {
                    Vec3 tip = bodyPoint(0.0D, 4.5D, -0.5D);
                    serverLevel.m_8767_(EMBER, tip.f_82479_, tip.f_82480_, tip.f_82481_, 4, 0.3D, 0.6D, 0.3D, 0.0D);
                }
            }
            case EXTEND_SLAM -> {
                if (t == 0) {
                    // Comes down to the remembered ground 1 block ahead over 4 ticks; from tick 5
                    // on he stands still.
                    Vec3 ground = new Vec3(m_20185_(), groundY, m_20189_()).m_82549_(facing().m_82490_(1.0D));
                    beginArc(ground, 0.3D, 4);
                }
                if (t <= 4) {
                    followArc(t);
                } else {
                    still();
                }
                // The slam lands on tick 3: a 9.5-block line of radius 2.2 at 1.5 damage, with a
                // beam, cracks, a slam effect and a 4-block wave at the far end.
                if (t == 3) {
                    swish(0.5F);
                    Vec3 ground = new Vec3(m_20185_(), groundY + 0.6D, m_20189_());
                    Vec3 end = ground.m_82549_(facing().m_82490_(9.5D));
                    strikeLine(bodyPoint(0.0D, 1.0D, 0.0D), end, 2.2D, 1.5F * power(), 1.0D);
                    DivineLightEntity.beam(serverLevel, ground.m_82549_(facing().m_82490_(1.0D)), end, RED, 0.6F, 9);
                    // Cracks and embers along the slam line.
                    for (int i = 1; i <= 9; i++) {
                        Vec3 mark = ground.m_82549_(facing().m_82490_(i));
                        groundCrack(serverLevel, mark, 0.6D);
                        serverLevel.m_8767_(EMBER, mark.f_82479_, mark.f_82480_, mark.f_82481_, 3, 0.3D, 0.2D, 0.3D, 0.0D);
                    }
                    slamFx(serverLevel, end, 1.2D, true);
                    BrokenShellWaveEntity.ring(serverLevel, this,
                            new Vec3(end.f_82479_, groundY, end.f_82481_), 4.0D, 0.4F);
                }
            }
            case SWING_GLOW -> {
                still();
                faceFoe(foe);
                if (t == 0) {
                    m_5496_(SoundEvents.f_11739_, 0.8F, 1.6F);
                }
            }
            case SWING_CHAIN -> {
                // Faces the foe before each swing; swings come at 3, 9, 16, 22 and 28, each hit
                // one tick later.
                if (t <= 3 || t == 8 || t == 15 || t == 21 || t == 27) {
                    faceFoe(foe);
                }
                // Steps on the first three ticks of each six-tick block, 0.12 per tick.
                if (t % 6 < 3) {
                    stepForward(0.12D);
                } else {
                    still();
                }
                if (t == 3 || t == 9 || t == 16 || t == 22 || t == 28) {
                    swish(1.0F);
                }
                if (t == 4) {
                    hit(4.6D, 80.0D, 0.55F, 0.4D, 0.0D);
                }
                if (t == 10) {
                    // Clearing struck, as in the extend swing, lets the stab at tick 10 hit a foe
                    // already hit at tick 4.
                    struck.clear();
                    Vec3 tip = bodyPoint(0.0D, 1.4D, 0.3D);
                    strikeLine(tip, tip.m_82549_(facing().m_82490_(6.0D)), 1.2D, 0.6F * power(), 0.5D);
                }
                if (t == 17 || t == 23 || t == 29) {
                    hit(4.6D, 90.0D, 0.5F, 0.4D, 0.0D);
                }
            }
            case SWING_SLAM -> {
                trackFor(foe, t, 6);
                still();
                if (t == 0) {
                    m_5496_(SoundEvents.f_11874_, 0.9F, 0.5F);
                }
                if (t == 9) {
                    swish(0.5F);
                }
                if (t == 10) {
                    hit(5.2D, 40.0D, 1.4F, 0.6D, 0.3D);
                    slamFx(serverLevel, staffTip(4.2D), 1.3D, true);
                }
            }
            case PILLAR_PLANT -> {
                // Faces and stores the ground height on tick 0, then stands for six ticks before
                // rising.
                if (t == 0) {
                    faceFoe(foe);
                    groundY = m_20186_();
                    m_5496_(SoundEvents.f_11669_, 0.8F, 0.5F);
                }
                if (t < 6) {
                    still();
                } else {
                    if (t == 6) {
                        // Rises 8 blocks straight up over 14 ticks; followArcOrHover gets t - 6 so
                        // the arc starts at its own tick 0.
                        Vec3 top = openTowards(m_20182_().m_82520_(0.0D, 1.0D, 0.0D),
                                m_20182_().m_82520_(0.0D, 8.0D, 0.0D)).m_82492_(0.0D, 1.0D, 0.0D);
                        beginArc(top, 0.0D, 14);
                        m_5496_(SoundEvents.f_12312_, 1.5F, 0.5F);
                    }
                    followArcOrHover(t - 6);
                    // Gold sparks mark the ground under him while he is up.
                    serverLevel.m_8767_(GOLD_SPARK, this.m_20185_(), groundY + 0.2D, this.m_20189_(), 3, 0.3D, 0.1D, 0.3D, 0.0D);
                }
            }
            case PILLAR_VOLLEY -> {
                hover();
                faceFoe(foe);
                // Fires on ticks 4, 12, 20, 28 and 36, five staffs per volley.
                if (t % 8 == 4 && t <= 36) {
                    // Alternate sides for each thrown staff.
                    volleySide = -volleySide;
                    Vec3 launch = bodyPoint(volleySide * 1.4D, 1.6D, 0.2D);
                    // Aims at the foe's middle led by six times its horizontal velocity, or
                    // without a foe 10 ahead and 7 down.
                    Vec3 finish = foe == null ? m_20182_().m_82549_(facing().m_82490_(10.0D)).m_82492_(0.0D, 7.0D, 0.0D)
                            : foe.m_20182_().m_82520_(0.0D, foe.m_20206_() * 0.5D, 0.0D)
                                    .m_82549_(foe.m_20184_().m_82542_(6.0D, 0.0D, 6.0D));
                    BrokenShellStaffEntity.flying(serverLevel, this, launch, finish, damage(0.6F));
                    serverLevel.m_8767_(ParticleTypes.f_123815_, launch.f_82479_, launch.f_82480_, launch.f_82481_, 12, 0.2D, 0.2D, 0.2D, 0.15D);
                    serverLevel.m_8767_(GOLD_SPARK, this.m_20185_(), this.m_20186_() + 0.2D, this.m_20189_(), 10, 0.5D, 0.3D, 0.5D, 0.0D);
                    m_5496_(SoundEvents.f_12520_, 1.2F, 0.7F);
                }
            }
            case PILLAR_DIVE -> {
                if (t == 0) {
                    // Dives to 1.5 blocks near the foe, or 4 blocks ahead at the remembered ground
                    // without one.
                    Vec3 below = foe == null ? new Vec3(m_20185_(), groundY, m_20189_()).m_82549_(facing().m_82490_(4.0D))
                            : landingNear(foe, 1.5D);
                    beginArc(below, 2.0D, 10);
                    faceTowards(below);
                    pillarCooldown = 400;
                    m_5496_(SoundEvents.f_12317_, 1.0F, 0.5F);
                }
                // The arc takes ticks 0 to 10, and the landing hit, slam effect and 5-block wave
                // all fire on tick 10.
                if (t <= 10) {
                    followArc(t);
                } else {
                    still();
                }
                if (t == 10) {
                    hit(4.5D, 60.0D, 1.2F, 0.8D, 0.3D);
                    slamFx(serverLevel, staffTip(3.0D), 1.3D, false);
                    BrokenShellWaveEntity.ring(serverLevel, this, m_20182_(), 5.0D, 0.5F);
                }
            }
            case KNEE_CROUCH -> {
                still();
                faceFoe(foe);
            }
            case KNEE_DASH -> {
                if (t == 0) {
                    aimDash(foe);
                    faceTowards(m_20182_().m_82549_(dashDirection));
                    m_5496_(SoundEvents.f_12317_, 1.0F, 1.4F);
                }
                // Moves 0.85 forward each tick and checks a 1.9-block, 60-degree cone every tick.
                stepForward(0.85D);
                List<LivingEntity> grabs = foesInFront(1.9D, 60.0D);
                if (!grabs.isEmpty()) {
                    // foesInFront sorts by distance, so the nearest foe is tried.
                    var victim = grabs.get(0);
                    // The grab needs the foe not grab-immune and hurtFoe to succeed; only then is
                    // the cooldown set and the clones begin, cutting the dash short.
                    if (!FormLogic.grabImmune(victim) && hurtFoe(victim, damage(0.5F), facing(), 0.0D, 0.0D)) {
                        held = victim;
                        kneeCooldown = 300;
                        next(KNEE_CLONES);
                    }
                }
            }
            case KNEE_CLONES -> kneeClones(serverLevel, t);
            case KNEE_FINISH -> {
                still();
                if (held != null && t < 6) {
                    // Lifts the foe 0.05 per tick for six ticks before the finishing blow at tick
                    // 6.
                    hold(held, bodyPoint(0.0D, 1.4D + t * 0.05D, 1.6D));
                }
                if (t == 5) {
                    swish(0.6F);
                }
                if (t == 6 && held != null) {
                    LivingEntity victim = releaseHeld();
                    victim.f_19802_ = 0;
                    hurtFoe(victim, damage(0.8F), facing(), 1.2D, 0.2D);
                    slamFx(serverLevel, staffTip(2.5D), 1.0D, false);
                }
            }
            case GOURD_FREEZE -> {
                still();
                faceFoe(foe);
                // The bind and held both come at tick 6; with no foe, held stays unset and the
                // theft ends at the freeze's finish.
                if (t == 6 && foe != null) {
                    bind(serverLevel, foe, 70);
                    held = foe;
                }
            }
            case GOURD_TAKE -> {
                if (t == 0) {
                    // Flies to 1.3 blocks near the held foe over 8 ticks, or stays put without
                    // one, then takes the item at tick 9.
                    beginArc(held == null ? m_20182_() : landingNear(held, 1.3D), 1.0D, 8);
                }
                if (t <= 8) {
                    followArc(t);
                } else {
                    still();
                }
                if (held != null) {
                    faceTowards(held.m_20182_());
                }
                if (t == 9 && held != null) {
                    steal(serverLevel, held);
                }
            }
            case GOURD_DRINK -> {
                still();
                // Only a non-empty stolen stack heals and shows the particles and sound.
                if (t == 20 && !stolen.m_41619_()) {
                    // Drinking the stolen item heals a tenth of his health.
                    m_5634_(m_21233_() * 0.1F);
                    Vec3 mouth = bodyPoint(0.0D, 2.3D, 0.4D);
                    serverLevel.m_8767_(new ItemParticleOption(
                            ParticleTypes.f_123752_, stolen), mouth.f_82479_, mouth.f_82480_, mouth.f_82481_, 16, 0.15D, 0.15D, 0.15D, 0.05D);
                    serverLevel.m_8767_(ParticleTypes.f_123748_,
                            this.m_20185_(), this.m_20227_(1.0D), this.m_20189_(), 10, 0.5D, 0.8D, 0.5D, 0.0D);
                    m_5496_(stolen.m_41780_() == UseAnim.DRINK
                            ? SoundEvents.f_11911_ : SoundEvents.f_11912_, 1.0F, 0.9F);
                }
                // The item is cleared from his hand at tick 26, before the drink ends at 30.
                if (t == 26) {
                    stolen = ItemStack.f_41583_;
                    m_8061_(EquipmentSlot.OFFHAND, ItemStack.f_41583_);
                }
            }
            case LIFE_KNEEL -> {
                still();
                if (t == 0) {
                    m_5496_(SoundEvents.f_11668_, 1.0F, 0.5F);
                    m_5496_(SoundEvents.f_11738_, 2.0F, 0.6F);
                }
                // The message goes out at tick 12 of the kneel.
                if (t == 12) {
                    tellNearby("message.wukong.great_sage_broken_shell.relics", ChatFormatting.GOLD);
                }
                if (t % 3 == 0) {
                    serverLevel.m_8767_(GOLD_SPARK, this.m_20185_(), this.m_20227_(1.0D), this.m_20189_(), 3, 0.4D, 0.4D, 0.4D, 0.0D);
                }
            }
            case LIFE_DRAW -> lifeDraw(serverLevel, t);
            case LIFE_RISE -> {
                still();
                if (t == 8) {
                    // Health is set to the same fraction of m_21233_ that lifeDraw reached on its
                    // last tick, so the rise pins the value.
                    setForm(SECOND_LIFE);
                    m_21153_(m_21233_() * (float) BrokenShellConfig.secondLifeHealth());
                    bossEvent.m_6451_(BossEvent.BossBarColor.RED);
                    Vec3 chest = m_20182_().m_82520_(0.0D, 1.4D, 0.0D);
                    DivineLightEntity.dome(serverLevel, m_20182_(), 6.0D, 0xFFC23D, 14);
                    DivineLightEntity.burst(serverLevel, chest, new Vec3(0.0D, 1.0D, 0.0D),
                            7.0D, 0xFFC23D, 0.25F, 14);
                    DivineLightEntity.burst(serverLevel, chest, facing(), 5.0D, 0xFFEDB0, 0.18F, 12);
                    serverLevel.m_8767_(ParticleTypes.f_123810_, chest.f_82479_, chest.f_82480_, chest.f_82481_, 60, 0.6D, 1.0D, 0.6D, 0.25D);
                    m_5496_(SoundEvents.f_12363_, 2.0F, 1.3F);
                    m_5496_(SoundEvents.f_11700_, 2.0F, 0.8F);
                    // Foes standing close are knocked away as he rises.
                    for (LivingEntity foe2 : serverLevel.m_6443_(LivingEntity.class,
                            this.m_20191_().m_82400_(6.0D), this::isFoe)) {
                        Vec3 away = foe2.m_20182_().m_82546_(m_20182_());
                        if (away.m_82556_() > 1.0E-4D) {
                            away = away.m_82541_();
                            foe2.m_147240_(1.2D, -away.f_82479_, -away.f_82481_);
                        }
                    }
                }
            }
            case CLOUD_PLANT -> cloudPlant(serverLevel, t);
            default -> still();
        }
    }

    @Override
    protected void finishAction(ServerLevel serverLevel, int action, @Nullable LivingEntity foe) {
        // Runs when an action's time is up; each case starts the next step with next, or rests
        // through restAfter or rest.
        switch (action) {
            case INTRO -> rest(40);
            case COMBO_1 -> next(COMBO_2);
            case COMBO_2 -> next(COMBO_3);
            case COMBO_3 -> next(COMBO_4);
            case COMBO_4 -> restAfter(16);
            case TOSS_WINDUP -> {
                // The staff leaves from beside his shoulder.
                Vec3 launch = bodyPoint(-0.4D, 2.0D, 0.6D);
                Vec3 aim;
                if (foe != null) {
                    // Lead the foe and keep the throw between 7 and 18 blocks.
                    Vec3 lead = foe.m_20182_().m_82549_(foe.m_20184_().m_82542_(8.0D, 0.0D, 8.0D))
                            .m_82520_(0.0D, 1.0D, 0.0D);
                    Vec3 path = lead.m_82546_(launch);
                    // Overshoots the lead point by 4 blocks, held between 7 and 18: a lead 5
                    // blocks away gives 9, 1 block gives 7, 20 blocks gives 18.
                    double length = Mth.m_14008_(path.m_82553_() + 4.0D, 7.0D, 18.0D);
                    aim = launch.m_82549_(path.m_82541_().m_82490_(length));
                } else {
                    // Without a foe the staff flies 12 blocks straight ahead.
                    aim = launch.m_82549_(facing().m_82490_(12.0D));
                }
                thrown = BrokenShellStaffEntity.boomerang(serverLevel, this, launch, aim, damage(0.8F));
                m_5496_(SoundEvents.f_12520_, 1.5F, 0.6F);
                next(TOSS_THROWN);
            }
            case TOSS_THROWN -> {
                // The full 70 ticks passed with the staff still out, so it is removed and the
                // catch starts anyway.
                if (thrown != null) {
                    thrown.m_146870_();
                    thrown = null;
                }
                beginCatch(serverLevel);
            }
            case STAB_SPIN -> next(STAB_1);
            case STAB_1 -> next(STAB_CHARGE);
            case STAB_CHARGE -> next(STAB_2);
            case STAB_2 -> restAfter(20);
            case SLAM_SPIN -> next(SLAM_VAULT);
            case SLAM_VAULT -> {
                // Snaps to the arc's final tick so the slam starts from the landing point.
                followArc(LENGTH[SLAM_VAULT] - 1);
                next(SLAM_DOWN);
            }
            case SLAM_DOWN -> next(SLAM_FOLLOW);
            case SLAM_FOLLOW -> restAfter(18);
            case RING_DRAW -> {
                // A counter ring always follows with the charged lunge when the foe is within 10
                // blocks; otherwise the lunge has a 65% chance; countering is cleared on both
                // paths.
                if (foe != null && m_20270_(foe) < 10.0D && (countering || this.f_19796_.m_188501_() < 0.65F)) {
                    countering = false;
                    faceFoe(foe);
                    next(STAB_CHARGE);
                } else {
                    countering = false;
                    restAfter(14);
                }
            }
            case KICK_SWEEP -> next(KICK_AIR);
            case KICK_AIR -> {
                // Snaps to the arc end, tick 20, and ends the m_20242_ flag before the swing.
                followArc(20);
                m_20242_(false);
                next(KICK_SWING);
            }
            case KICK_SWING -> restAfter(16);
            case ROCK_STANCE -> next(ROCK_END);
            case ROCK_END -> restAfter(12);
            case ROCK_GRAB -> next(ROCK_THROW);
            case ROCK_THROW -> {
                // The throw normally let go at tick 4; this catches a foe still held if that tick
                // was skipped.
                releaseHeld();
                restAfter(16);
            }
            case PLUCK -> next(PLUCK_WATCH);
            case PLUCK_WATCH -> restAfter(14);
            case DODGE -> {
                // The dodge rests a flat 4 ticks, not through restAfter.
                followArc(LENGTH[DODGE] - 1);
                m_20242_(false);
                rest(4);
            }
            case IMMO_CAST -> {
                // Only dashes in if the foe is within 11 blocks; a farther or missing foe gets the
                // watch instead.
                if (foe != null && m_20270_(foe) < 11.0D) {
                    aimDash(foe);
                    next(IMMO_DASH);
                } else {
                    next(IMMO_WATCH);
                }
            }
            case IMMO_DASH -> {
                followArc(LENGTH[IMMO_DASH] - 1);
                m_20242_(false);
                next(IMMO_SMASH);
            }
            case IMMO_SMASH -> restAfter(20);
            case IMMO_WATCH -> restAfter(10);
            case CLOUD_MOUNT -> next(CLOUD_RIDE);
            case CLOUD_RIDE -> next(CLOUD_SWOOP);
            case CLOUD_SWOOP -> {
                // The swoop arc was LENGTH - 1 ticks, so LENGTH - 2 is its final tick.
                followArc(LENGTH[CLOUD_SWOOP] - 2);
                m_20242_(false);
                next(CLOUD_SLASH);
            }
            case CLOUD_SLASH -> restAfter(16);
            case CLOUD_GRAB -> next(CLOUD_PIN);
            // The pin's release normally ran at tick 10; this handles a pin that ended another
            // way.
            case CLOUD_PIN -> {
                releaseHeld();
                m_20242_(false);
                next(CLOUD_PLANT);
            }
            case EXTEND_LEAP -> next(EXTEND_SWING);
            case EXTEND_SWING -> next(EXTEND_CHARGE);
            case EXTEND_CHARGE -> next(EXTEND_SLAM);
            case EXTEND_SLAM -> {
                m_20242_(false);
                restAfter(22);
            }
            case SWING_GLOW -> next(SWING_CHAIN);
            case SWING_CHAIN -> next(SWING_SLAM);
            case SWING_SLAM -> restAfter(20);
            case PILLAR_PLANT -> next(PILLAR_VOLLEY);
            case PILLAR_VOLLEY -> next(PILLAR_DIVE);
            case PILLAR_DIVE -> {
                m_20242_(false);
                restAfter(22);
            }
            case KNEE_CROUCH -> next(KNEE_DASH);
            case KNEE_DASH -> restAfter(16);
            case KNEE_CLONES -> next(KNEE_FINISH);
            case KNEE_FINISH -> {
                releaseHeld();
                clearClones();
                restAfter(18);
            }
            case GOURD_FREEZE -> {
                // The take only follows if the bound foe passes m_6084_; otherwise he rests.
                if (held != null && held.m_6084_()) {
                    next(GOURD_TAKE);
                } else {
                    restAfter(12);
                }
            }
            case GOURD_TAKE -> {
                m_20242_(false);
                next(GOURD_DRINK);
            }
            case GOURD_DRINK -> {
                // Frees the foe from IMMOBILIZED, which still has up to 70 ticks to run.
                if (held != null) {
                    held.m_21195_(ModEffects.IMMOBILIZED.get());
                    held = null;
                }
                stolen = ItemStack.f_41583_;
                m_8061_(EquipmentSlot.OFFHAND, ItemStack.f_41583_);
                restAfter(16);
            }
            case LIFE_KNEEL -> next(LIFE_DRAW);
            case LIFE_DRAW -> next(LIFE_RISE);
            case LIFE_RISE -> rest(20);
            case TOSS_CATCH -> restAfter(14);
            case CLOUD_PLANT -> restAfter(8);
            // Reached by any action with no case of its own.
            default -> rest(10);
        }
    }

    // --- Phase elements ------------------------------------------------------

    /** Intro tick, synced so clients can play the breakout in step. */
    private static final EntityDataAccessor<Integer> DATA_BREAKOUT =
            SynchedEntityData.m_135353_(BrokenShellEntity.class, EntityDataSerializers.f_135028_);
    /**
     * NBT key holding the intro's elapsed ticks.
     */
    private static final String BREAKOUT_TAG = "Breakout";

    private void intro(ServerLevel serverLevel, int t) {
        still();
        // The current tick goes to synced data each tick, so breakoutAge on clients follows the
        // server.
        f_19804_.m_135381_(DATA_BREAKOUT, t);
        BrokenShellIntroFx.tick(serverLevel, this, t);
        BrokenShellWatchers.tend(serverLevel, this);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Defined at 0 here, so outside the intro breakoutAge has a value to read.
        f_19804_.m_135372_(DATA_BREAKOUT, 0);
    }

    /** Age of the intro breakout, read from the synced counter; 0 outside it. */
    public float breakoutAge(float partialTick) {
        // Adds partialTick for smooth client animation; any other action gives 0.
        return getAction() == INTRO
                ? f_19804_.m_135370_(DATA_BREAKOUT) + partialTick : 0.0F;
    }

    /** During the intro the age comes from the synced breakout counter. */
    @Override
    public float actionAge(float partialTick) {
        return getAction() == INTRO ? breakoutAge(partialTick) : super.actionAge(partialTick);
    }

    /**
     * Pulls the deflect's attacker in, hits three times, then chains to the throw at the end of
     * the action.
     */
    private void rockGrab(ServerLevel serverLevel, int t) {
        still();
        // A missing or dead foe ends the grab, but only after tick 2, so the early ticks still
        // play before ROCK_END.
        if (held == null || !held.m_6084_()) {
            if (t > 2) {
                next(ROCK_END);
            }
            return;
        }
        faceTowards(held.m_20182_());
        if (t == 0) {
            // The bind lasts 60 ticks, longer than the 34-tick grab, so it covers the throw.
            bind(serverLevel, held, 60);
            m_5496_(SoundEvents.f_12442_, 1.2F, 0.8F);
        }
        Vec3 hold = bodyPoint(0.0D, 1.1D, 1.3D);
        // Each tick covers the fraction (t + 1) / 6 of the foe's remaining distance, from 1/6 at
        // tick 0 to the whole gap at tick 5; after that the foe stays on the hold point.
        if (t < 6) {
            hold(held, held.m_20182_().m_165921_(hold, (t + 1) / 6.0D));
        } else {
            hold(held, hold);
        }
        // Each of the three hits is 0.45 of damage with no knockback; the last plays a different
        // sound.
        if (t == 10 || t == 17 || t == 24) {
            // Three hits on the held foe.
            held.f_19802_ = 0;
            hurtFoe(held, damage(0.45F), facing(), 0.0D, 0.0D);
            Vec3 tap = held.m_20182_().m_82520_(0.0D, held.m_20206_() * 0.6D, 0.0D);
            serverLevel.m_8767_(ParticleTypes.f_123797_, tap.f_82479_, tap.f_82480_, tap.f_82481_, 12, 0.2D, 0.2D, 0.2D, 0.3D);
            serverLevel.m_8767_(GOLD_SPARK, tap.f_82479_, tap.f_82480_, tap.f_82481_, 6, 0.2D, 0.2D, 0.2D, 0.0D);
            m_5496_(t == 24 ? SoundEvents.f_12313_ : SoundEvents.f_12316_, 1.2F, 0.7F);
        }
    }

    private void pluck(ServerLevel serverLevel, @Nullable LivingEntity foe, int t) {
        still();
        faceFoe(foe);
        Vec3 eye = bodyPoint(0.0D, 2.6D, 0.1D);
        // Ticks 6 to 13 show the plucking sparks before the hairs fly at 14 and the clones at 16.
        if (t == 6) {
            m_5496_(SoundEvents.f_12344_, 1.0F, 1.2F);
            serverLevel.m_8767_(GOLD_SPARK, eye.f_82479_, eye.f_82480_, eye.f_82481_, 6, 0.1D, 0.1D, 0.1D, 0.0D);
        }
        if (t >= 6 && t < 14 && t % 2 == 0) {
            serverLevel.m_8767_(GOLD_SPARK, m_20185_(), m_20227_(1.0D), m_20189_(), 4, 0.5D, 0.8D, 0.5D, 0.0D);
        }
        if (t == 14) {
            // Blow the plucked hairs forward.
            Vec3 mouth = bodyPoint(0.0D, 2.2D, 0.5D);
            Vec3 fly = facing();
            // 24 single particles, each with a random offset of up to 0.4 sideways and 0.1 to 0.3
            // upward around his facing.
            for (int i = 0; i < 24; i++) {
                serverLevel.m_8767_(HAIR, mouth.f_82479_, mouth.f_82480_, mouth.f_82481_, 0,
                        fly.f_82479_ + (this.f_19796_.m_188500_() - 0.5D) * 0.8D,
                        0.1D + this.f_19796_.m_188500_() * 0.2D,
                        fly.f_82481_ + (this.f_19796_.m_188500_() - 0.5D) * 0.8D, 0.6D);
            }
            serverLevel.m_8767_(ParticleTypes.f_123796_, mouth.f_82479_, mouth.f_82480_, mouth.f_82481_, 10, 0.2D, 0.1D, 0.2D, 0.08D);
            m_5496_(SoundEvents.f_12230_, 1.0F, 1.6F);
        }
        if (t == 16) {
            pluckCooldown = 400;
            // More clones in the second life, fanned around the target.
            int count = isSecondLife() ? 5 : 3;
            Vec3 center = foe == null ? m_20182_().m_82549_(facing().m_82490_(6.0D)) : foe.m_20182_();
            // The fan centres on the angle from the target toward him, so the clones land on his
            // side of the target.
            Vec3 away = m_20182_().m_82546_(center).m_82542_(1.0D, 0.0D, 1.0D);
            double base = away.m_82556_() < 1.0E-4D ? m_146908_()
                    : Math.toDegrees(Math.atan2(away.f_82481_, away.f_82479_));
            for (int i = 0; i < count; i++) {
                // Spreads the clones from -80 to +80 degrees: three at -80, 0, 80, five at -80,
                // -40, 0, 40, 80.
                double yaw = Math.toRadians(base + (count == 1 ? 0.0D : -80.0D + 160.0D * i / (count - 1)));
                // Each lands 4.5 blocks from the target, snapped to the ground found from 2 blocks
                // above.
                Vec3 landing = center.m_82520_(Math.cos(yaw) * 4.5D, 0.0D, Math.sin(yaw) * 4.5D);
                landing = new Vec3(landing.f_82479_, groundBelow(landing.m_82520_(0.0D, 2.0D, 0.0D)), landing.f_82481_);
                // Staggered delays, with an extra gap after the first clone.
                int lag = 8 + i * 9 + (i >= 1 ? 6 : 0);
                BrokenShellCloneEntity leaper = BrokenShellCloneEntity.leaper(serverLevel, this, landing, foe, lag, damage(0.75F));
                // A clone that failed to spawn comes back null and is not tracked.
                if (leaper != null) {
                    clones.add(leaper);
                }
            }
        }
    }

    private void immobilizeCast(ServerLevel serverLevel, @Nullable LivingEntity foe, int t) {
        still();
        faceFoe(foe);
        Vec3 cast = bodyPoint(-0.5D, 2.1D, 0.7D);
        // Cast particles every other tick from 4 to 11, then the bind at 12.
        if (t >= 4 && t < 12 && t % 2 == 0) {
            serverLevel.m_8767_(ParticleTypes.f_175828_, cast.f_82479_, cast.f_82480_, cast.f_82481_, 3, 0.05D, 0.05D, 0.05D, 0.0D);
        }
        if (t == 12) {
            // The cooldown starts at tick 12 even with no foe.
            immobilizeCooldown = 300;
            if (foe != null) {
                // A line of particles from his hand to the foe, then the bind.
                Vec3 goal = foe.m_20182_().m_82520_(0.0D, foe.m_20206_() * 0.5D, 0.0D);
                // Steps are m_14165_ of 1.5 times the distance; a foe 6 blocks off gets 9 steps
                // and 10 points.
                int steps = Mth.m_14165_(cast.m_82554_(goal) * 1.5D);
                for (int i = 0; i <= steps; i++) {
                    Vec3 point = cast.m_165921_(goal, i / (double) steps);
                    serverLevel.m_8767_(ParticleTypes.f_175828_, point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.0D, 0.0D, 0.0D, 0.0D);
                }
                // The bind lasts 60 ticks, which spans the dash and most of the smash that follow.
                bind(serverLevel, foe, 60);
            }
        }
    }

    private void cloudSwoop(ServerLevel serverLevel, @Nullable LivingEntity foe, int t) {
        if (t == 0) {
            // Lands 1.2 blocks near the foe, or 6 ahead at ground level without one; the arc's
            // height is -0.5, making it a dip.
            Vec3 landing = foe == null
                    ? new Vec3(m_20185_(), groundBelow(m_20182_()), m_20189_()).m_82549_(facing().m_82490_(6.0D))
                    : landingNear(foe, 1.2D);
            beginArc(landing, -0.5D, LENGTH[CLOUD_SWOOP] - 1);
            faceTowards(landing);
            m_5496_(SoundEvents.f_12232_, 1.5F, 0.8F);
        }
        // Remembered before moving so the strike covers the path he just flew.
        Vec3 before = m_20182_();
        followArc(t);
        cloudTrail(serverLevel);
        // The whole path of the swoop strikes.
        Vec3 blade = m_20182_().m_82549_(m_20184_());
        int hitsBefore = struck.size();
        strikeLine(before.m_82520_(0.0D, 1.2D, 0.0D), blade.m_82520_(0.0D, 1.2D, 0.0D).m_82549_(facing().m_82490_(1.2D)), 1.6D, 0.8F * power(), 0.6D);
        // Only when this tick added hits: in the second life a 45% roll lets him snag one of the
        // struck foes within 3 blocks that is not grab-immune.
        if (struck.size() > hitsBefore && isSecondLife() && this.f_19796_.m_188501_() < 0.45F) {
            // In the second life a struck foe may be grabbed onto the cloud.
            for (LivingEntity snagged : serverLevel.m_6443_(LivingEntity.class,
                    this.m_20191_().m_82400_(3.0D), this::isFoe)) {
                if (struck.contains(snagged.m_20148_()) && !FormLogic.grabImmune(snagged)) {
                    held = snagged;
                    break;
                }
            }
            if (held != null) {
                cloudPuff(serverLevel, m_20182_(), 14);
                // With a foe snagged the swoop is cut short and CLOUD_SLASH is skipped.
                next(CLOUD_GRAB);
            }
        }
    }

    /** Carries the grabbed foe up on the cloud. */
    private void cloudGrab(ServerLevel serverLevel, int t) {
        // A lost or dead foe drops him to the slash on landing instead.
        if (held == null || !held.m_6084_()) {
            m_20242_(false);
            next(CLOUD_SLASH);
            return;
        }
        if (t == 0) {
            // Ground is taken from below his current spot so the pin can drive straight back down
            // to it.
            groundY = groundBelow(m_20182_().m_82520_(0.0D, 0.5D, 0.0D));
            bind(serverLevel, held, 80);
            Vec3 climb = openTowards(m_20182_().m_82520_(0.0D, 1.0D, 0.0D),
                    m_20182_().m_82520_(0.0D, 6.0D, 0.0D)).m_82492_(0.0D, 1.0D, 0.0D);
            // Climbs 6 blocks over 16 ticks; the bind lasts 80, covering the grab and the pin.
            beginArc(climb, 0.0D, 16);
            m_5496_(SoundEvents.f_12230_, 1.5F, 0.7F);
        }
        followArcOrHover(t);
        cloudTrail(serverLevel);
        if (t < 18) {
            hold(held, bodyPoint(0.0D, 0.4D, 1.1D));
        } else {
            // From tick 18 the foe rises 0.45 per tick above the hold point: at tick 20 it is 1.95
            // above his feet.
            hold(held, bodyPoint(0.0D, 0.6D + (t - 17) * 0.45D, 1.3D));
        }
        if (t == 18) {
            m_5496_(SoundEvents.f_12314_, 1.2F, 0.6F);
            m_5496_(SoundEvents.f_12520_, 1.0F, 0.8F);
        }
    }

    /** Lifts the grabbed foe a little higher, then drives them into the ground. */
    private void cloudPin(ServerLevel serverLevel, int t) {
        // If the foe is gone he drops where he is; gravity brings him down and the chain continues
        // to the plant.
        if (held == null || !held.m_6084_()) {
            m_20242_(false);
            still();
            return;
        }
        if (t == 0) {
            Vec3 top = m_20182_().m_82520_(0.0D, 2.0D, 0.0D);
            // Ticks 0 to 4 lift another 2 blocks with the foe held high.
            beginArc(openTowards(m_20182_().m_82520_(0.0D, 1.0D, 0.0D), top.m_82520_(0.0D, 1.0D, 0.0D)).m_82492_(0.0D, 1.0D, 0.0D), 0.0D, 5);
            cloudPuff(serverLevel, m_20182_(), 14);
        }
        if (t < 5) {
            followArcOrHover(t);
            hold(held, bodyPoint(0.0D, 2.6D, 1.3D));
        } else if (t == 5) {
            // At tick 5 a new 5-tick arc aims at the remembered ground 0.6 ahead, and the first
            // step is taken at once.
            beginArc(new Vec3(m_20185_(), groundY, m_20189_()).m_82549_(facing().m_82490_(0.6D)), 0.0D, 5);
            followArc(0);
        } else if (t <= 10) {
            followArc(t - 5);
            hold(held, bodyPoint(0.0D, 0.3D, 1.6D));
        } else {
            still();
        }
        // On landing the foe takes 1.2 of damage with a 5-block wave.
        if (t == 10) {
            LivingEntity slammed = releaseHeld();
            slammed.f_19802_ = 0;
            hurtFoe(slammed, damage(1.2F), facing(), 0.4D, 0.0D);
            slamFx(serverLevel, bodyPoint(0.0D, 0.0D, 1.6D), 1.5D, false);
            BrokenShellWaveEntity.ring(serverLevel, this, m_20182_(), 5.0D, 0.4F);
            m_20242_(false);
        }
    }

    private void cloudPlant(ServerLevel serverLevel, int t) {
        still();
        if (t == CLOUD_PLANT_IN) {
            slamFx(serverLevel, m_20182_(), 0.7D, false);
        }
        if (t == CLOUD_PLANT_OUT) {
            tipSparks(serverLevel, m_20182_().m_82520_(0.0D, 1.0D, 0.0D), false);
            m_5496_(SoundEvents.f_12317_, 0.9F, 0.7F);
        }
    }

    /**
     * Holds the caught foe while three clones kick it; four hits of 0.3 land on ticks 6, 12, 18
     * and 24.
     */
    private void kneeClones(ServerLevel serverLevel, int t) {
        still();
        // Losing the foe removes the clones at once and skips to the finish.
        if (held == null || !held.m_6084_()) {
            clearClones();
            next(KNEE_FINISH);
            return;
        }
        faceTowards(held.m_20182_());
        // The held foe jolts on the clones' hits.
        double shudder = (t >= 6) && (t % 6) < 2 ? 0.25D : 0.0D;
        hold(held, bodyPoint(0.0D, 1.5D + shudder, 1.7D));
        if (t == 0) {
            bind(serverLevel, held, 60);
            Vec3 chest = bodyPoint(0.0D, 1.5D, 1.7D);
            for (int i = 0; i < 3; i++) {
                // Three clones sit 1.8 blocks around the foe at 150, 210 and 270 degrees past his
                // facing angle, 1 block below the foe's chest.
                double spin = Math.toRadians(m_146908_() + 90.0D + 60.0D + i * 60.0D);
                Vec3 around = chest.m_82520_(-Math.sin(spin) * 1.8D, 0.0D, Math.cos(spin) * 1.8D);
                BrokenShellCloneEntity flipper = BrokenShellCloneEntity.kicker(serverLevel, this,
                        new Vec3(around.f_82479_, chest.f_82480_ - 1.0D, around.f_82481_), held, 4 + i * 6);
                if (flipper != null) {
                    clones.add(flipper);
                }
            }
            serverLevel.m_8767_(ParticleTypes.f_123796_, chest.f_82479_, chest.f_82480_, chest.f_82481_, 20, 1.2D, 0.6D, 1.2D, 0.05D);
            m_5496_(SoundEvents.f_12344_, 1.0F, 1.3F);
        }
        if (t == 6 || t == 12 || t == 18 || t == 24) {
            held.f_19802_ = 0;
            hurtFoe(held, damage(0.3F), facing(), 0.0D, 0.0D);
            Vec3 kneeHit = held.m_20182_().m_82520_(0.0D, held.m_20206_() * 0.5D, 0.0D);
            serverLevel.m_8767_(ParticleTypes.f_123797_, kneeHit.f_82479_, kneeHit.f_82480_, kneeHit.f_82481_, 10, 0.25D, 0.25D, 0.25D, 0.3D);
            // The pitch climbs with each hit, 0.96 at tick 6 up to 1.14 at tick 24.
            m_5496_(SoundEvents.f_12316_, 1.0F, 0.9F + t * 0.01F);
        }
    }

    /** Draws light from nearby players while his health refills for the second life. */
    private void lifeDraw(ServerLevel serverLevel, int t) {
        still();
        // Health refills from 1 over the draw.
        float target = m_21233_() * (float) BrokenShellConfig.secondLifeHealth();
        // Health follows a straight line from 1 to the target over the 60 ticks: t = 0 gives one
        // sixtieth of the way, t = 59 the full target; with a target of 880, t = 29 gives 440.5.
        m_21153_(Mth.m_14179_((float) (t + 1) / LENGTH[LIFE_DRAW], 1.0F, target));
        Vec3 chest = m_20182_().m_82520_(0.0D, 1.5D, 0.0D);
        // Every four ticks a beam comes from each foe player within a 32-block inflated box.
        if (t % 4 == 0) {
            List<LivingEntity> carriers = serverLevel.m_6443_(LivingEntity.class,
                    this.m_20191_().m_82400_(32.0D),
                    foe -> foe instanceof Player && isFoe(foe));
            // The tint index is (t / 4) mod 5, so ticks 0 and 20 use the same tint.
            int tint = RELIC_COLORS[(t / 4) % RELIC_COLORS.length];
            if (carriers.isEmpty()) {
                // With nobody around, the beam comes from a random direction.
                Vec3 far = chest.m_82549_(randomDirection(0.2D).m_82490_(6.0D));
                DivineLightEntity.beam(serverLevel, far, chest, tint, 0.18F, 8);
            }
            for (LivingEntity carrier : carriers) {
                Vec3 bearer = carrier.m_20182_().m_82520_(0.0D, carrier.m_20206_() * 0.6D, 0.0D);
                DivineLightEntity.beam(serverLevel, bearer, chest, tint, 0.18F, 8);
                serverLevel.m_8767_(ParticleTypes.f_123810_, bearer.f_82479_, bearer.f_82480_, bearer.f_82481_, 4, 0.2D, 0.3D, 0.2D, 0.02D);
            }
            // The pitch climbs through the draw from 0.6 toward 1.5.
            m_5496_(SoundEvents.f_144243_, 1.5F, 0.6F + t * 0.015F);
        }
        if (t % 2 == 0) {
            serverLevel.m_8767_(GOLD_SPARK, chest.f_82479_, chest.f_82480_, chest.f_82481_, 6, 0.5D, 0.8D, 0.5D, 0.0D);
        }
    }

    private void steal(ServerLevel serverLevel, LivingEntity target) {
        // Take a sip from a gourd, or one of the food or drink being used;
        // with nothing healing in hand he takes a honey bottle.
        ItemStack scan = target.m_21120_(stealHand);
        // If the remembered hand no longer holds a healing item, the other hand is checked.
        if (!isHealing(scan)) {
            scan = target.m_21120_(stealHand == InteractionHand.MAIN_HAND
                    ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND);
        }
        // A gourd theft swaps in the target's gourd from Sips when the scanned stack is not one.
        if (stealsGourd && Gourd.of(scan) == null) {
            scan = Sips.gourdOf(target);
        }
        if (isHealing(scan)) {
            // A sip counts as the theft and leaves the gourd with the target; only a display copy
            // is kept.
            if (Sips.takeSip(target, scan)) {
                stolen = Sips.displayCopy(scan);
            } else {
                // Otherwise one item is taken: stolen gets a one-count stack and the target's
                // stack shrinks by one unless the player's f_35937_ ability flag is set.
                stolen = scan.m_255036_(1);
                if (!(target instanceof Player player) || !player.m_150110_().f_35937_) {
                    scan.m_41774_(1);
                }
            }
            target.m_5810_();
        } else {
            // With nothing healing in either hand he takes a honey bottle from nowhere.
            stolen = new ItemStack(Items.f_42787_);
        }
        // The hand gets its own copy, so later changes to the displayed stack leave stolen alone.
        m_8061_(EquipmentSlot.OFFHAND, stolen.m_41777_());
        tellNearby("message.wukong.great_sage_broken_shell.steal", ChatFormatting.GOLD);
        m_5496_(SoundEvents.f_12019_, 1.0F, 0.7F);
        serverLevel.m_8767_(ParticleTypes.f_175828_, target.m_20185_(), target.m_20227_(0.6D), target.m_20189_(),
                10, 0.3D, 0.3D, 0.3D, 0.0D);
    }

    // --- Small helpers -------------------------------------------------------

    private float damage(float multiplier) {
        // Attribute times multiplier times power(): with an attribute of 26, a 0.8 throw inside
        // the ring deals 26 × 0.8 × 1.2 = 24.96.
        return (float) this.m_21133_(Attributes.f_22281_) * multiplier * power();
    }

    private void hit(double range, double arcDegrees, float multiplier, double knockback, double arise) {
        // Passes the power-scaled multiplier to strike in ChapterBossEntity.
        strike(range, arcDegrees, multiplier * power(), knockback, arise);
    }

    private void trackFor(@Nullable LivingEntity foe, int t, int until) {
        // Turns toward the foe only while t is below until.
        if (t < until) {
            faceFoe(foe);
        }
    }

    private Vec3 staffTip(double forward) {
        // A point straight ahead of him at ground level, used as the staff tip for slam effects.
        return bodyPoint(0.0D, 0.0D, forward);
    }

    private List<LivingEntity> foesInFront(double range, double arcDegrees) {
        List<LivingEntity> found = new ArrayList<>();
        Vec3 look = facing();
        // Searches a box range + 1 wide horizontally and 2 up and down.
        for (LivingEntity foe : m_9236_().m_6443_(LivingEntity.class,
                this.m_20191_().m_82377_(range + 1.0D, 2.0D, range + 1.0D), this::isFoe)) {
            Vec3 to = foe.m_20182_().m_82546_(m_20182_()).m_82542_(1.0D, 0.0D, 1.0D);
            // Uses horizontal distance minus half the foe's width: with range 5, a foe 5.2 away
            // and 0.6 wide counts at 4.9.
            if (to.m_82553_() - foe.m_20205_() * 0.5D > range) {
                continue;
            }
            // arcDegrees is the half-angle from his facing, so 45 gives a 90-degree cone; a foe
            // within 0.5 blocks skips the angle test.
            if (to.m_82556_() > 0.25D
                    && Math.toDegrees(Math.acos(Mth.m_14008_(look.m_82526_(to.m_82541_()), -1.0D, 1.0D))) > arcDegrees) {
                continue;
            }
            found.add(foe);
        }
        // Nearest first, which the knee dash relies on.
        found.sort((left, right) -> Double.compare(m_20280_(left), m_20280_(right)));
        return found;
    }

    /** Binds a foe in place with Immobilized, with bursts of light and sound. */
    private void bind(ServerLevel serverLevel, LivingEntity foe, int ticks) {
        // The effect lasts ticks; motion is zeroed and f_19864_ set so the stop takes hold at
        // once.
        foe.m_147207_(new MobEffectInstance(ModEffects.IMMOBILIZED.get(), ticks, 0, false, false, true), this);
        foe.m_20256_(Vec3.f_82478_);
        foe.f_19864_ = true;
        // During GOURD_FREEZE the target's use is left running; every other bind stops it.
        if (foe.m_6117_() && getAction() != GOURD_FREEZE) {
            foe.m_5810_();
        }
        Vec3 holdAt = foe.m_20182_().m_82520_(0.0D, foe.m_20206_() * 0.5D, 0.0D);
        Vec3 selfAt = m_20182_().m_82520_(0.0D, 1.5D, 0.0D);
        Vec3 axis = selfAt.m_82546_(holdAt);
        // The light bursts point from the foe toward his chest, or along his facing if they
        // overlap.
        axis = axis.m_82556_() < 1.0E-4D ? facing() : axis.m_82541_();
        // Reach is at least 1.6: a foe 1.8 tall gets 1.8 × 0.9 + 0.8 = 2.42.
        double reach = Math.max(1.6D, foe.m_20206_() * 0.9D + 0.8D);
        DivineLightEntity.burst(serverLevel, holdAt, axis, reach * 1.6D, 0xFFC23D, 0.16F, 12);
        DivineLightEntity.burst(serverLevel, holdAt, axis, reach, 0xFFEDB0, 0.10F, 9);
        DivineLightEntity.burst(serverLevel, holdAt, new Vec3(0.0D, 1.0D, 0.0D), reach * 1.3D, 0xFFC23D, 0.10F, 10);
        serverLevel.m_6263_(null, foe.m_20185_(), foe.m_20186_(), foe.m_20189_(),
                SoundEvents.f_11700_, SoundSource.HOSTILE, 1.5F, 1.4F);
        serverLevel.m_6263_(null, foe.m_20185_(), foe.m_20186_(), foe.m_20189_(),
                SoundEvents.f_11699_, SoundSource.HOSTILE, 1.0F, 1.6F);
    }

    private void hold(LivingEntity body, Vec3 at) {
        // Resets f_19789_ and motion before placing the body, so a foe carried high does not build
        // up fall distance while held.
        body.f_19789_ = 0.0F;
        body.m_20256_(Vec3.f_82478_);
        body.m_6021_(at.f_82479_, at.f_82480_, at.f_82481_);
    }

    @Nullable
    private LivingEntity releaseHeld() {
        // Clears the field before anything else and returns the old value, null when nothing was
        // held; callers that use the result check held first.
        LivingEntity released = held;
        held = null;
        if (released != null) {
            // Removes IMMOBILIZED and resets f_19789_, so a foe dropped from height is freed and
            // starts its fall afresh.
            released.m_21195_(ModEffects.IMMOBILIZED.get());
            released.f_19789_ = 0.0F;
        }
        return released;
    }

    private void clearClones() {
        for (BrokenShellCloneEntity clone : clones) {
            // Removed clones are skipped; the list is emptied either way.
            if (!clone.m_213877_()) {
                clone.vanish();
            }
        }
        clones.clear();
    }

    private double groundBelow(Vec3 from) {
        // Casts from 0.5 above down to 24 below against block colliders, ignoring fluids.
        BlockHitResult ground = m_9236_().m_45547_(new ClipContext(
                from.m_82520_(0.0D, 0.5D, 0.0D), from.m_82492_(0.0D, 24.0D, 0.0D),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        // A miss returns the starting height unchanged.
        return ground.m_6662_() == HitResult.Type.MISS ? from.f_82480_ : ground.m_82450_().f_82480_;
    }

    private void swish(float pitch) {
        m_5496_(SoundEvents.f_12317_, 1.0F, pitch);
    }

    private void tipSparks(ServerLevel serverLevel, Vec3 at, boolean fire) {
        serverLevel.m_8767_(fire ? EMBER : GOLD_SPARK, at.f_82479_, at.f_82480_, at.f_82481_, 8, 0.15D, 0.15D, 0.15D, 0.0D);
        serverLevel.m_8767_(ParticleTypes.f_123797_, at.f_82479_, at.f_82480_, at.f_82481_, 6, 0.1D, 0.1D, 0.1D, 0.2D);
    }

    private void sweepArc(ServerLevel serverLevel, double radius, int color) {
        Vec3 up = Vec3.m_82498_(0.0F, m_146908_() + 90.0F);
        // Draws a light arc spanning 1.6π radians at chest height around his turning axis.
        DivineLightEntity.arc(serverLevel, bodyPoint(0.0D, 1.2D, 0.0D),
                new Vec3(0.0D, -1.0D, 0.0D), up, Math.PI * 1.6D, radius, 0.45F, color, 6);
    }

    /** A landed blow made visible: cracks, dust, a burst of light, sparks
     *  and the impact sounds. */
    private void slamFx(ServerLevel serverLevel, Vec3 impact, double size, boolean fire) {
        // Ground is found from 1.5 above the impact, so an impact point slightly inside the floor
        // still finds the surface.
        Vec3 ground = new Vec3(impact.f_82479_, groundBelow(impact.m_82520_(0.0D, 1.5D, 0.0D)), impact.f_82481_);
        groundCrack(serverLevel, ground, size);
        dustBurst(serverLevel, ground, size);
        DivineLightEntity.burst(serverLevel, ground.m_82520_(0.0D, 0.15D, 0.0D),
                new Vec3(0.0D, 1.0D, 0.0D), 2.2D * size, fire ? RED : 0xFFC23D, 0.2F, 9);
        // The spark count scales with size.
        serverLevel.m_8767_(fire ? EMBER : GOLD_SPARK,
                ground.f_82479_, ground.f_82480_ + 0.3D, ground.f_82481_, (int) (14.0D * size), 0.5D * size, 0.3D, 0.5D * size, 0.0D);
        serverLevel.m_6263_(null, ground.f_82479_, ground.f_82480_, ground.f_82481_,
                SoundEvents.f_11913_, SoundSource.HOSTILE, 0.7F, 1.3F);
        serverLevel.m_6263_(null, ground.f_82479_, ground.f_82480_, ground.f_82481_,
                SoundEvents.f_11668_, SoundSource.HOSTILE, 0.6F, 0.6F);
    }

    private void cloudPuff(ServerLevel serverLevel, Vec3 at, int count) {
        serverLevel.m_8767_(ParticleTypes.f_123796_, at.f_82479_, at.f_82480_ + 0.3D, at.f_82481_, count, 0.8D, 0.3D, 0.8D, 0.04D);
        // The second particle type uses half the count, so 14 gives 7.
        serverLevel.m_8767_(ParticleTypes.f_123759_, at.f_82479_, at.f_82480_ + 0.3D, at.f_82481_, count / 2, 0.6D, 0.2D, 0.6D, 0.03D);
    }

    /** A soft cloud trail under him while he flies. */
    private void cloudTrail(ServerLevel serverLevel) {
        serverLevel.m_8767_(ParticleTypes.f_123796_, this.m_20185_(), this.m_20186_() + 0.1D, this.m_20189_(),
                3, 0.4D, 0.1D, 0.4D, 0.01D);
    }

    // --- Lifecycle plumbing --------------------------------------------------

    @Override
    protected void cleanUp(ServerLevel serverLevel) {
        if (ring != null) {
            ring.m_146870_();
            ring = null;
        }
        if (thrown != null) {
            thrown.m_146870_();
            thrown = null;
        }
        clearClones();
        releaseHeld();
        // His afterimages go with him.
        for (BrokenShellAfterimageEntity image : serverLevel.m_6443_(
                BrokenShellAfterimageEntity.class, this.m_20191_().m_82400_(32.0D),
                image -> image.isOwnedBy(this))) {
            image.m_146870_();
        }
    }

    public static final double AFTERIMAGE_BURST = 2.6D;

    @Override
    protected void m_6153_() {
        // f_20919_ counts the death ticks; sparks come every third tick.
        this.f_20919_++;
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            if (this.f_20919_ % 3 == 0) {
                serverLevel.m_8767_(GOLD_SPARK, this.m_20185_(), this.m_20227_(0.6D), this.m_20189_(), 5, 0.4D, 0.8D, 0.4D, 0.0D);
                serverLevel.m_8767_(ParticleTypes.f_123810_, this.m_20185_(), this.m_20227_(0.8D), this.m_20189_(), 1, 0.3D, 0.5D, 0.3D, 0.03D);
            }
            // At tick 45 he crumbles into two kinds of block particles with sounds.
            if (this.f_20919_ == 45) {
                // He crumbles apart.
                serverLevel.m_8767_(new BlockParticleOption(
                        ParticleTypes.f_123794_, Blocks.f_50074_.m_49966_()),
                        this.m_20185_(), this.m_20227_(0.5D), this.m_20189_(), 80, 0.5D, 0.9D, 0.5D, 0.15D);
                serverLevel.m_8767_(new BlockParticleOption(
                        ParticleTypes.f_123794_, Blocks.f_50069_.m_49966_()),
                        this.m_20185_(), this.m_20227_(0.5D), this.m_20189_(), 60, 0.5D, 0.9D, 0.5D, 0.15D);
                m_5496_(SoundEvents.f_12442_, 2.0F, 0.6F);
                m_5496_(SoundEvents.f_11700_, 2.0F, 1.0F);
            }
            // At 60 he sends event byte 60 and is removed with reason KILLED; the m_213877_ check
            // stops it repeating.
            if (this.f_20919_ >= 60 && !this.m_213877_()) {
                serverLevel.m_7605_(this, (byte) 60);
                this.m_142687_(Entity.RemovalReason.KILLED);
            }
        }
    }

    // --- Save data -----------------------------------------------------------

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Save how far the intro got.
        if (getAction() == INTRO) {
            // Only an unfinished intro writes the tag, using stageTime as the ticks already
            // played.
            tag.m_128405_(BREAKOUT_TAG, stageTime);
        }
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // The bar colour is not part of the saved form, so it is set red again on load.
        if (isSecondLife()) {
            bossEvent.m_6451_(BossEvent.BossBarColor.RED);
        }
        // Resume an unfinished intro where it left off.
        int breakout = tag.m_128451_(BREAKOUT_TAG);
        // Only a saved tick strictly between 0 and 800 resumes; a saved 300 restarts the intro
        // with 500 ticks left and stageTime at 300, so the age continues and the total stays 800.
        if (tag.m_128441_(BREAKOUT_TAG) && breakout > 0 && breakout < LENGTH[INTRO]) {
            start(INTRO, LENGTH[INTRO] - breakout);
            stageTime = breakout;
            // Synced data is set at once so clients pick up the breakout at the right age.
            f_19804_.m_135381_(DATA_BREAKOUT, breakout);
        }
    }

    // A wide culling box, so his far-reaching moves stay rendered.
    @Override
    public AABB m_6921_() {
        // His box widened by 4 horizontally and 2 vertically.
        return this.m_20191_().m_82377_(4.0D, 2.0D, 4.0D);
    }
}
