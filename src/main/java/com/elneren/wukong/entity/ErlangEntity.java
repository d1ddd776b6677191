package com.elneren.wukong.entity;

import com.elneren.wukong.WukongConfig;
import com.elneren.wukong.morph.Morph;
import com.elneren.wukong.morph.MorphTools;
import com.elneren.wukong.registry.ModEffects;
import com.elneren.wukong.registry.ModEntities;
import com.elneren.wukong.registry.ModItems;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * The boss and its action, move, phase and cooldown state. Several kinds of id share small
 * integers, so an id only means something within its own block of constants.
 *
 * A hostile mob whose fight is split into numbered actions, each advanced one tick at a time by
 * whileActing. Most cases key their one-off effects to exact values of t, so changing an action's
 * timing means moving those checks too.
 *
 * Erlang boss entity: action follow-ups and the swing crescent effect.
 *
 * A monster whose attacks are built from the helpers here: landing points, area hits, light and
 * particle effects, and the third-eye beam.
 *
 * Erlang Shen, the boss: shared state (form, awakening, move selection) and the hooks into
 * the vanilla mob API.
 */
public class ErlangEntity extends Monster {

    /**
     * A flick wave launched by flicksTick. tickWaves moves it 0.9 blocks along direction per
     * combat tick, so its 14 steps cover at most about 12.6 blocks. It is spent early when its
     * next step would enter a block, and its hit set keeps it from striking the same entity twice.
     */
    private static final class Wave {
        /** Where the wave is now. */
        Vec3 at;
        /** Which way it travels. */
        final Vec3 direction;
        /**
         * Either 1 or -1. tickWaves leans the drawn crescent's up axis 0.35 toward this side, and
         * flicksTick gives -1 only to the third wave, so the last wave leans the other way.
         */
        final int tilt;
        /** Steps left before it burns out. */
        int left = 14;
        /** Who it has already struck. */
        final java.util.Set<java.util.UUID> hit = new HashSet<>();
        Wave(Vec3 at, Vec3 direction, int tilt) {
            this.at = at;
            this.direction = direction;
            this.tilt = tilt;
        }
    }

    /*
     * ------------------------------------------------------------------
     *  ACTIONS
     * ------------------------------------------------------------------
     */
    /** Nothing happening. */
    public static final int IDLE = 0;
    /**
     * Action ids are stored in DATA_ACTION and switched on by whileActing and finishAction. The
     * values are fixed numbers, so gaps are simply ids without a case here, and any id for which
     * ErlangGreatMoves.owns returns true is handed to that class instead of these switches.
     */
    public static final int INTRO = 1;
    public static final int STRAFE = 2;
    public static final int BACKHOP = 3;
    public static final int BACKFLIP = 4;
    public static final int STAGGER = 5;
    /**
     * CRESCENT_1 to CRESCENT_6 form one chain: beginMove sets combo to 6 and comboNext takes one
     * off as each link ends, which is just enough for all six links while the foe stays within 6.1
     * blocks.
     */
    public static final int CRESCENT_1 = 10;
    public static final int CRESCENT_2 = 11;
    public static final int CRESCENT_3 = 12;
    public static final int CRESCENT_4 = 13;
    public static final int CRESCENT_5 = 14;
    public static final int CRESCENT_6 = 15;
    public static final int SWEEP_CHOP_1 = 16;
    public static final int SWEEP_CHOP_2 = 17;
    public static final int SPIN_LEAP_WINDUP = 18;
    public static final int SPIN_LEAP = 19;
    public static final int SPIN_LEAP_SWEEP = 20;
    public static final int SPIN_LEAP_SLASH = 21;
    public static final int VAULT_WINDUP = 22;
    public static final int VAULT_PLANT = 23;
    public static final int VAULT_HANDSTAND = 24;
    public static final int VAULT_HEEL = 25;
    public static final int VAULT_LAND = 26;
    public static final int VAULT_SPRING = 27;
    public static final int VAULT_PLUNGE = 28;
    public static final int KICK_WINDUP = 29;
    public static final int KICK_1 = 30;
    public static final int KICK_2 = 31;
    public static final int KICK_3 = 32;
    public static final int PERCH_FLOURISH = 33;
    public static final int PERCH_CROUCH = 34;
    public static final int PERCH_LEAP = 35;
    public static final int PERCH = 36;
    public static final int POUNCE_DIVE = 37;
    public static final int POUNCE_SKID = 38;
    public static final int PLUNGE_WINDUP = 39;
    public static final int PLUNGE_JUMP = 40;
    public static final int PLUNGE_DOWN = 41;
    public static final int PLUNGE_LAND = 42;
    public static final int CLEAVE_WINDUP = 43;
    public static final int CLEAVE_JUMP = 44;
    public static final int CLEAVE_CUT = 45;
    public static final int CLEAVE_RECOVER = 46;
    public static final int GUARD = 47;
    public static final int PARRY = 48;
    public static final int COUNTER = 49;
    public static final int CHARGE_RUN = 50;
    public static final int CHARGE_THRUST = 51;
    public static final int DASH_WINDUP = 52;
    public static final int DASH = 53;
    public static final int DASH_END = 54;
    public static final int SPINOVER_LUNGE = 55;
    public static final int SPINOVER = 56;
    public static final int SPINOVER_LAND = 57;
    public static final int BURST_CHARGE = 60;
    public static final int BURST = 61;
    public static final int AURA_SWEEP = 62;
    public static final int LAUNCH_CHARGE = 63;
    public static final int LAUNCH = 64;
    public static final int SKY_SPEAR = 65;
    public static final int SPEAR_DROP = 66;
    public static final int SPEAR_PLANTED = 67;
    public static final int SPEAR_SHATTER = 68;
    public static final int SPEAR_LANDING = 69;
    public static final int STAR_TWIRL = 70;
    public static final int STAR_BACKLEAP = 71;
    public static final int STAR_LINE = 72;
    public static final int STAR_LUNGE = 73;
    public static final int STAR_CAST = 74;
    public static final int STAR_DIVE = 75;
    public static final int STAR_LAND = 76;
    public static final int FLIP_PLANT = 77;
    public static final int FLIP_RUN = 78;
    public static final int FLIP_JUMP = 79;
    public static final int FLIP_SLASH = 80;
    public static final int DRAW_SWORD = 81;
    public static final int SWORD_CHOP = 82;
    public static final int PROPELLER = 83;
    public static final int SPEAR_SPIN = 84;
    public static final int CROSS_WINDUP = 85;
    public static final int CROSS_CHOP = 86;
    public static final int FLICKS = 87;
    public static final int SLAM_WINDUP = 88;
    public static final int SLAM_LEAP = 89;
    public static final int SLAM_FLIP = 90;
    public static final int GOLD_THRUST = 91;
    public static final int GOLD_PILLAR = 92;
    public static final int VANISH = 95;
    public static final int TOSS = 96;
    public static final int KNEEL_HALO = 97;
    public static final int MIST_BURST = 98;
    public static final int SKY_LEAP = 99;
    public static final int PERCH_SIGIL = 100;
    public static final int PERCH_BEAMS = 101;
    public static final int PERCH_DESCEND = 102;
    public static final int LIGHTNING_DASH = 103;
    public static final int TWIRL_GUARD = 105;
    public static final int GOLD_BURST = 106;
    public static final int PALM_BACKJUMP = 107;
    public static final int PALM_GUARD = 108;
    public static final int YOKE_BEAM = 109;
    public static final int YOKE_WALK = 110;
    public static final int DISK_LEAP = 111;
    public static final int HIT_BURST = 112;
    public static final int BACKFLIP_OVER = 113;
    public static final int LUNGE_WINDUP = 114;
    public static final int LUNGE = 115;
    public static final int RISING_FLICK = 116;
    public static final int CHASE_STAB = 117;
    public static final int CHASE_HIGH = 118;
    public static final int CHASE_HOPS = 119;
    public static final int WHEEL = 120;
    public static final int DOMAIN = 121;
    public static final int FLYING_KICK = 122;
    public static final int KICK_LANDING = 123;
    public static final int SKY_RISE = 124;
    public static final int SKY_FLASH = 125;
    public static final int SKY_RED = 126;
    public static final int SKY_RED_DIVE = 127;
    public static final int RED_FIELD = 128;
    public static final int HIGH_STANCE = 130;
    public static final int DOWN_SWING = 131;
    public static final int RISING_LEAP = 132;
    public static final int HANG = 133;
    public static final int HANG_LAND = 134;
    public static final int RING_WINDUP = 135;
    public static final int RING_SLASH = 136;
    public static final int DISC_RISE = 137;
    public static final int DISC_DIVE = 138;
    public static final int EYE_OPEN = 140;
    public static final int BLADE_CHARGE = 141;
    public static final int BLADE_FLASH = 142;
    public static final int BLADE_SWEEP = 143;
    public static final int BLADE_VORTEX = 144;
    public static final int BLADE_STREAMS = 145;
    public static final int BLADE_WHEELS = 146;
    public static final int BLADE_RED_RAIN = 147;
    public static final int BLADE_HALO = 148;
    public static final int BLADE_THUNDER = 149;
    public static final int BLADE_LANDING = 150;
    public static final int NEEDLE_RAIN = 151;
    public static final int NEEDLE_HOVER = 152;
    public static final int DIVE_PLUNGE = 153;
    public static final int DIVE_IMPACT = 154;
    public static final int PALM_RUSH = 155;
    public static final int SKY_PLUNGE = 156;
    public static final int SPEAR_PERCH = 157;
    public static final int POGO = 158;
    public static final int POGO_PLUNGE = 159;
    public static final int HALO_RISE = 160;
    public static final int LANCE_DIVE = 161;
    public static final int EYE_GLIDE = 162;
    public static final int COUNTER_SLASH = 163;
    public static final int COUNTER_FLIP = 164;
    public static final int GROUND_BURST = 165;
    public static final int RED_PERCH = 170;
    public static final int RED_SUMMON = 171;
    public static final int RED_CHARGE = 172;
    public static final int RED_LOOPS = 173;
    public static final int RED_DIVE = 174;
    public static final int RED_EXPLOSION = 175;
    public static final int NET_KNEEL = 176;
    public static final int BEAM_CHARGE = 180;
    public static final int BEAM_FIRE = 181;
    /**
     * TRANSFORM and the ids after it belong to the lion form; tickLionPose reads several of them
     * to blend the lion poses on the client.
     */
    public static final int TRANSFORM = 190;
    public static final int POUNCE_WINDUP = 191;
    public static final int POUNCING = 192;
    public static final int GLAIVE_WINDUP = 193;
    public static final int GLAIVE_SWING = 194;
    public static final int LION_ROAR = 195;

    /*
     * ------------------------------------------------------------------
     *  GREAT MOVE IDS
     * ------------------------------------------------------------------
     */
    public static final int GIANT_SPEAR_STRIKE = 0;
    /**
     * Great move ids 0 to 3. chooseGreatMove offers id n only once bit n of phasesDone is set, so
     * the order of these ids follows the order of the health phases.
     */
    public static final int HEAVENLY_BEAMS = 1;
    public static final int SUPREME_BLADESTORM = 2;
    public static final int RED_LIGHTNING_FINISHER = 3;

    /*
     * ------------------------------------------------------------------
     *  TRANSFORMATION IDS
     * ------------------------------------------------------------------
     */
    public static final int SPEAR = 0;
    /**
     * Only SPEAR and LION are ever written to DATA_FORM; on load, any saved form other than LION
     * becomes SPEAR.
     */
    public static final int LION = 2;

    /** Health phase bit flags. */
    static final int PHASE_75 = 1;
    /**
     * These four masks equal 1 << 0 to 1 << 3. startPhase, chooseGreatMove, fightPhase and the
     * storm check in tickCombat test those shifts directly rather than these names.
     */
    static final int PHASE_50 = 2;
    static final int PHASE_27 = 4;
    static final int PHASE_15 = 8;

    /*
     * ------------------------------------------------------------------
     *  SYNCED DATA
     * ------------------------------------------------------------------
     */
    private static final EntityDataAccessor<Integer> DATA_ACTION = SynchedEntityData.m_135353_(ErlangEntity.class,
            EntityDataSerializers.f_135028_);
    /**
     * Bumped by every setAction, so even re-entering the same action id changes synced data.
     * m_7350_ watches this key, not the action id, to stamp actionStart.
     */
    private static final EntityDataAccessor<Integer> DATA_ACTION_SERIAL = SynchedEntityData.m_135353_(ErlangEntity.class,
            EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> DATA_SWORD = SynchedEntityData.m_135353_(ErlangEntity.class,
            EntityDataSerializers.f_135035_);
    /**
     * Stage speed multiplier. tickCombat writes the configured move speed, times 1.1 when
     * awakened, and stagePace reads it on both sides.
     */
    private static final EntityDataAccessor<Float> DATA_PACE = SynchedEntityData.m_135353_(ErlangEntity.class,
            EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Boolean> DATA_AWAKENED = SynchedEntityData.m_135353_(ErlangEntity.class,
            EntityDataSerializers.f_135035_);
    /** Combat form; 2 is the leonine form. Read it through {@link #getForm()}. */
    /** 0 = humanoid, 2 = the giant leonine form. */
    private static final EntityDataAccessor<Integer> DATA_FORM = SynchedEntityData.m_135353_(ErlangEntity.class,
            EntityDataSerializers.f_135028_);
    /** Set while he stands in to perform a great move for a player. */
    private static final EntityDataAccessor<Boolean> DATA_STAND_IN = SynchedEntityData.m_135353_(ErlangEntity.class,
            EntityDataSerializers.f_135035_);

    private static final int STAND_IN_TICKS = 1200;
    /**
     * Fixed modifier ids let addModifier skip a modifier already present, so awaken and becomeLion
     * never stack their bonuses however often they run.
     */
    private static final UUID AWAKENED_SPEED = UUID.fromString("3c6f0e2a-91d4-4a8b-b7e5-5d2c9a1f4e60");
    private static final UUID LION_DAMAGE = UUID.fromString("0f8a4c3e-6d21-4b9f-a5c7-1e2d3c4b5a69");
    private static final UUID LION_ARMOR = UUID.fromString("7b1e9d2c-3a4f-4e6b-8c5d-2f1a0b9c8d7e");
    private static final UUID LION_SPEED = UUID.fromString("c4d5e6f7-1a2b-4c3d-9e8f-0a1b2c3d4e5f");
    /**
     * The size returned for every pose in the lion form; m_6431_ gives the giant eye height to any
     * size at least this wide.
     */
    private static final EntityDimensions LION_SIZE = EntityDimensions.m_20395_(2.0F, 4.0F);
    private static final float GIANT_EYE_HEIGHT = 3.39F;
    /** Where the lion form's third-eye pauldron sits on its body, in body coordinates. */
    private static final Vec3 GIANT_PAULDRON_EYE = new Vec3(0.99, 3.17, 0.91);
    /**
     * 34 steps, the same length the spawn hook passes to start for INTRO.
     */
    private static final int INTRO_TICKS = 34;
    private static final int TRANSFORM_TICKS = 40;
    /**
     * Melee reach shared with the package; the same 4.3 appears as a literal in most combo calls.
     */
    static final double REACH = 4.3;
    private static final double GLAIVE_REACH = 5.0;
    /**
     * Matches the 32-block cast length in fireBeam.
     */
    static final double BEAM_RANGE = 32.0;
    private static final int BEAM_FIRE_TICKS = 16;
    static final DustParticleOptions RED_SPARK = new DustParticleOptions(new Vector3f(1.0F, 0.08F, 0.12F), 1.6F);
    static final DustParticleOptions GOLD_SPARK = new DustParticleOptions(new Vector3f(1.0F, 0.78F, 0.22F), 1.4F);
    static final DustParticleOptions WHITE_SPARK = new DustParticleOptions(new Vector3f(0.92F, 0.96F, 1.0F), 1.2F);

    final ServerBossEvent bossEvent = (ServerBossEvent) new ServerBossEvent(Component.m_237115_("entity.wukong.erlang"),
            BossEvent.BossBarColor.YELLOW, BossEvent.BossBarOverlay.NOTCHED_10).m_7003_(true);
    /**
     * Stage steps left in the current action. tickCombat decrements it before use, so start(X, n)
     * runs whileActing with t from 0 to n - 2 and calls finishAction on the nth step. Setting it
     * to 1 ends the action on the next step.
     */
    int actionTicks;
    /** Ticks spent in the current stage. */
    int stageTime;
    /**
     * Stage steps owed but not yet run. Each combat tick adds stagePace() and spends whole units;
     * with pace 1.5 the clock reads 1.5, 2.0, 1.5 and so on, so stages alternate one and two steps
     * per tick.
     */
    private float stageClock;
    /** Tick of the last shrug-off, so its sparks do not repeat every tick. */
    private int lastShrug = -100;
    /**
     * Combat ticks until the chase path is asked for again; reset to 10 on each new request.
     */
    private int repathTicks;
    // cooldowns and the lion-form melee chain
    // ---- cooldowns (ticks) ----
    private int combo;
    /**
     * Ticks before chooseMove may pick again. rest and backhopOr raise it with Math.max and never
     * lower it, and the starting 20 makes a fresh spawn wait a second.
     */
    private int moveCooldown = 20;
    /** Per-move cooldowns, indexed by the MOVE_ ids. */
    /** Per-move cooldowns, counted down each combat tick. */
    private final int[] cooldowns = new int[37];
    /**
     * Last move id picked by chooseMove, which skips it on the next pick; -1 means none yet.
     * startMove does not update it.
     */
    private int lastMove = -1;
    /**
     * Beam cooldown checked by chooseMove and chooseLionMove. The end of BEAM_FIRE sets it to 180,
     * or when awakened to 120 or, half the time, 0.
     */
    private int beamCooldown = 100;
    /**
     * Wait between lion roars; 160 after each roar, and the initial 60 delays the first one.
     */
    private int lionRoarCooldown = 60;
    /**
     * Wait before the lion glaive chain; 25 after its last swing and 10 right after becomeLion.
     */
    private int meleeCooldown;
    /**
     * Wait before the lion pounce; 70 after a pounce ends and 30 right after becomeLion.
     */
    private int dashCooldown = 40;
    // ---- awakened-form state ----
    /** Bitmask of the aerial phases already done. */
    int phasesDone;
    /**
     * Ticks before chooseGreatMove may run: 600 at spawn, and 200 whenever no great move is
     * unlocked yet.
     */
    int greatMoveCooldown = 600;
    /**
     * Last great move started by choice; chooseGreatMove drops it from the ready list whenever
     * another one is available.
     */
    int lastGreatMove = -1;
    /**
     * Arc state set by beginArc: the start point, the end point, the peak height above the
     * straight line, and the length in stage steps (at least 1), all read by followArc.
     */
    private Vec3 arcFrom = Vec3.f_82478_;
    private Vec3 arcTo = Vec3.f_82478_;
    private double arcHeight;
    private int arcTicks;
    /**
     * The dash and leap cases use only the x and z parts of this heading. They keep the current
     * vertical velocity, so gravity still applies during a dash.
     */
    // --- action plumbing ---
    /**
     * world direction the dash/leap was launched along
     */
    /** Horizontal direction of the current leap or dash. */
    Vec3 dashDirection = Vec3.f_82478_;
    /**
     * current dive / leap / perch destination
     */
    @Nullable
    Vec3 aim;
    /**
     * entities already hit by the current move
     */
    final Set<UUID> struck = new HashSet<>();        // who this attack has already wounded
    // ---- guard ----
    /** Parries landed. */
    private int parries;
    /** Guard ticks left over when a parry interrupted the guard stance. */
    private int guardLeft;
    /** Cooldown after a guard. */
    private int guardCooldown;
    /** Recent hits, cleared once recentTicks runs out. */
    // ---- hit-stagger (a heavy blow staggers him off whatever he is doing) ----
    /** Hits landed recently. */
    private int recentHits;
    /** Damage landed recently. */
    private float recentDamage;
    /** How long the recent blows still count; every landed blow sets it to 40. */
    private int recentTicks;
    /** Cooldown after a stagger. */
    private int staggerCooldown = 100;
    /** Cooldown after a burst. */
    private int burstCooldown;
    /**
     * Flick waves still in flight. tickWaves advances them on every combat tick, idle or not, and
     * removes the spent ones.
     */
    private final List<Wave> waves = new ArrayList<>();
    // The beam's aim between charging and firing, and where the last beam ended.
    @Nullable
    private Vec3 beamAim;
    /**
     * Refreshed by beamChargeTick until six steps of the charge remain and cleared by fireBeam, so
     * each new charge starts from the target again.
     */
    @Nullable
    private Vec3 beamTo;
    int greatTicks;
    @Nullable
    Vec3 greatAim;
    Vec3 greatCenter = Vec3.f_82478_;
    double ascendFrom;
    /**
     * Flags shared with ErlangGreatMoves. Here beamsDash makes LIGHTNING_DASH untouchable, and
     * skyAfterDash turns the end of that dash into skyRise instead of a rest.
     */
    final ErlangGreatMoves.State great = new ErlangGreatMoves.State();
    /** The player a stand-in carries; null otherwise. */
    /** The player this stand-in fights for; null for the boss itself. */
    @Nullable
    private ServerPlayer wielder;
    /** The last narration shown while acting as a stand-in. */
    @Nullable
    private Component standInTitle;
    /**
     * Raised at the start of release so holds() already answers false while the wielder is being
     * dismounted.
     */
    private boolean releasing;
    private boolean mirroring;
    /** Client-side blend weights for the four lion poses. */
    public final float[] lionPose = new float[4];
    /**
     * The weights from the previous tick, copied before each easing step in tickLionPose.
     */
    public final float[] lionPoseO = new float[4];
    private int actionStart;
    /**
     * Tick count of the last sheathed-to-drawn change; chooseMove sheathes the sword once more
     * than 500 ticks have passed since.
     */
    private int swordDrawnAt;

    /*
     * ------------------------------------------------------------------
     *  MOVE IDS
     * ------------------------------------------------------------------
     */
    static final int MOVE_CRESCENT = 0;
    /**
     * Move ids index cooldowns and RULES and are what beginMove switches on. They are a separate
     * numbering from the action ids, so MOVE_PERCH (5) and the action STAGGER (5) are unrelated.
     */
    static final int MOVE_SWEEP_CHOP = 1;
    static final int MOVE_SPIN_LEAP = 2;
    static final int MOVE_VAULT = 3;
    static final int MOVE_KICKS = 4;
    static final int MOVE_PERCH = 5;
    static final int MOVE_PLUNGE = 6;
    static final int MOVE_CLEAVE = 7;
    static final int MOVE_GUARD = 8;
    static final int MOVE_CHARGE = 9;
    static final int MOVE_DASH = 10;
    static final int MOVE_SPINOVER = 11;
    static final int MOVE_STAR = 12;
    static final int MOVE_FLIP = 13;
    static final int MOVE_SWORD_CHOP = 14;
    static final int MOVE_PROPELLER = 15;
    static final int MOVE_SPEAR_SPIN = 16;
    static final int MOVE_CROSS = 17;
    static final int MOVE_FLICKS = 18;
    static final int MOVE_SLAM = 19;
    static final int MOVE_GOLD_THRUST = 20;
    static final int MOVE_GOLD_PILLAR = 21;
    static final int MOVE_LIGHTNING_DASH = 22;
    static final int MOVE_TWIRL_GUARD = 23;
    static final int MOVE_PALM = 24;
    static final int MOVE_LUNGE = 25;
    static final int MOVE_CHASE = 26;
    static final int MOVE_DOMAIN = 27;
    static final int MOVE_EYE_BEAM = 28;
    static final int MOVE_NEEDLES = 29;
    static final int MOVE_PALM_RUSH = 30;
    static final int MOVE_POGO = 31;
    static final int MOVE_GROUND_BURST = 32;
    static final int MOVE_RISING_HANG = 33;
    static final int MOVE_RING_SLASH = 34;
    static final int MOVE_DISC_DIVE = 35;
    static final int MOVE_DRAW = 36;
    /**
     * Length of the cooldowns array; the move ids above run from 0 to 36.
     */
    public static final int MOVE_COUNT = 37;

    /** Weapon requirement of a move: either state, sword sheathed, sword drawn. */
    private static final int ANY = -1;
    private static final int SHEATHED = 0;
    private static final int DRAWN = 1;

    /**
     * Equips the tri-point spear in the main hand, with m_21409_ given 0 for that slot as
     * equipForForm also does.
     */
    public ErlangEntity(EntityType<? extends ErlangEntity> type, Level level) {
        super(type, level);
        this.f_21364_ = 300;
        this.m_21530_();
        this.m_21409_(net.minecraft.world.entity.EquipmentSlot.MAINHAND, 0f);
        this.m_8061_(net.minecraft.world.entity.EquipmentSlot.MAINHAND,
                new net.minecraft.world.item.ItemStack((ItemLike) ModItems.TRI_POINT_SPEAR.get()));
        // Only the server applies the configured health and attack damage over the first two
        // defaults from createAttributes, then passes the new maximum to m_21153_.
        if (!level.f_46443_) {
            this.m_21051_(Attributes.f_22276_).m_22100_(WukongConfig.ERLANG_HEALTH.get());
            this.m_21051_(Attributes.f_22281_).m_22100_(WukongConfig.ERLANG_DAMAGE.get());
            this.m_21153_(this.m_21233_());
        }
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Defaults for the boss type. On the server the constructor replaces the first two (1050
        // and 27) with config values, and awaken and becomeLion later add modifiers on top of the
        // others.
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 1050)
                .m_22268_(Attributes.f_22281_, 27)
                .m_22268_(Attributes.f_22284_, 10)
                .m_22268_(Attributes.f_22285_, 0)
                .m_22268_(Attributes.f_22279_, 0.2d)
                .m_22268_(Attributes.f_22277_, 70)
                .m_22268_(Attributes.f_22278_, 1)
                .m_22268_(Attributes.f_22282_, 0.2d);
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(1, new CombatGoal());
        this.f_21345_.m_25352_(6, new WaterAvoidingRandomStrollGoal(this, 0.8));
        this.f_21345_.m_25352_(7, new LookAtPlayerGoal(this, Player.class, 16.0F));
        this.f_21345_.m_25352_(8, new RandomLookAroundGoal(this));
        // Targeting: first retaliation against whoever hurt him, with XiaotianEntity passed as a
        // class not to retaliate against, then the nearest player.
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this, XiaotianEntity.class));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, false));
    }

    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason,
                                  @Nullable SpawnGroupData data, @Nullable CompoundTag tag) {
        // After the inherited setup: equip for the current form, play INTRO for 34 steps
        // (untouchable throughout), and bring out the hound when the config allows it and the
        // level is a server level.
        SpawnGroupData result = super.m_6518_(level, difficulty, reason, data, tag);
        equipForForm();
        start(INTRO, 34);
        if (WukongConfig.ERLANG_SUMMONS_XIAOTIAN.get() && level instanceof ServerLevel server) {
            callXiaotian(server);
        }
        return result;
    }

    public int getAction() {
        return this.f_19804_.m_135370_(DATA_ACTION);
    }

    /** Sets the stage and bumps the serial so clients restart their stage clock. */
    void setAction(int action) {
        this.f_19804_.m_135381_(DATA_ACTION, action);
        this.f_19804_.m_135381_(DATA_ACTION_SERIAL, this.f_19804_.m_135370_(DATA_ACTION_SERIAL) + 1);
    }

    public int getActionSerial() {
        return this.f_19804_.m_135370_(DATA_ACTION_SERIAL);
    }

    public boolean isSwordDrawn() {
        return this.f_19804_.m_135370_(DATA_SWORD);
    }

    void setSwordDrawn(boolean drawn) {
        // swordDrawnAt is stamped only on a sheathed-to-drawn change, so setting an already drawn
        // sword again does not restart chooseMove's 500-tick sheath timer.
        if (drawn && !this.isSwordDrawn()) {
            this.swordDrawnAt = this.f_19797_;
        }
        this.f_19804_.m_135381_(DATA_SWORD, drawn);
    }

    /** Age of the current stage in paced ticks. */
    public float actionAge(float partialTick) {
        // Ticks since actionStart plus the partial tick, clamped at zero and scaled by pace. Ten
        // ticks in with partial tick 0.5 at pace 1.1 gives 11.55.
        return Math.max(0.0F, this.f_19797_ - this.actionStart + partialTick) * this.stagePace();
    }

    /** Great moves only take half of the pace bonus. */
    public float stagePace() {
        float pace = this.f_19804_.m_135370_(DATA_PACE);
        // Outside great moves the synced pace is used as it is. Inside them only half the
        // difference from 1 applies: pace 1.2 becomes 1.1 and pace 0.8 becomes 0.9.
        return ErlangGreatMoves.owns(this.getAction()) ? 1.0F + (pace - 1.0F) * 0.5F : pace;
    }

    double fast(double speed) {
        // Scales a per-step speed by stagePace, because velocities are set once per stage step. A
        // DASH step of 1.6 at pace 1.1 becomes 1.76.
        return speed * this.stagePace();
    }

    /** Show a stage to the client; also restarts the client-side stage clock. */
    public void showAction(int action, int ticks) {
        // Unlike start, it makes no m_21573_().m_26573_() call.
        this.setAction(action);
        this.actionTicks = ticks;
        this.stageTime = 0;
    }

    /** Which combat form he is in. */
    public int getForm() {
        return this.f_19804_.m_135370_(DATA_FORM);
    }

    public boolean isAwakened() {
        return this.f_19804_.m_135370_(DATA_AWAKENED);
    }

    /** The fight phase reached so far, from 1 to 4. */
    public int fightPhase() {
        // Phase 4 once bit 2 (the 27% threshold) is set, 3 after bit 1, 2 after bit 0, otherwise
        // 1; phasesDone 3 gives phase 3. Bit 3 never raises the phase by itself, so phasesDone 8
        // alone still reads as phase 1.
        if ((this.phasesDone & 4) != 0) return 4;
        if ((this.phasesDone & 2) != 0) return 3;
        return (this.phasesDone & 1) != 0 ? 2 : 1;
    }

    // The walk animation only plays while idle or in stages that walk.
    @Override
    protected void m_267689_(float distance) {
        // Only idle, strafing, the charge run and the yoke walk pass the real distance on; every
        // other stage passes zero.
        int action = this.getAction();
        super.m_267689_(action == IDLE
                || action == STRAFE
                || action == CHARGE_RUN
                || action == YOKE_WALK ? distance : 0.0F);
    }

    public boolean paintsTheSkyRed() {
        return ErlangGreatMoves.paintsTheSkyRed(getAction());
    }

    /** Stages during which he cannot be hit. */
    public boolean isUntouchable() {
        // LIGHTNING_DASH is untouchable only while great.beamsDash is set. beginMove clears that
        // flag, so a dash picked as an ordinary move can be hit.
        int action = this.getAction();
        return action == INTRO
                || action == TRANSFORM
                || ErlangGreatMoves.owns(action)
                || (action == LIGHTNING_DASH && this.great.beamsDash);
    }

    private boolean cannotBeBound() {
        // Adds any stage that ErlangGreatMoves.isUntouchable reports. Only the immobilize check in
        // m_147207_ uses this.
        return this.isUntouchable() || ErlangGreatMoves.isUntouchable(this.getAction());
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_ACTION, IDLE);
        this.f_19804_.m_135372_(DATA_ACTION_SERIAL, 0);
        this.f_19804_.m_135372_(DATA_SWORD, false);
        this.f_19804_.m_135372_(DATA_PACE, 1.0F);
        this.f_19804_.m_135372_(DATA_AWAKENED, false);
        this.f_19804_.m_135372_(DATA_FORM, SPEAR);
        this.f_19804_.m_135372_(DATA_STAND_IN, false);
    }

    @Override
    public void m_7350_(EntityDataAccessor<?> key) {
        // Runs for each changed synced key. A new action serial stamps actionStart with the
        // current tick so actionAge restarts, and a new form calls m_6210_ so the form-based size
        // from m_6972_ applies.
        super.m_7350_(key);
        if (DATA_ACTION_SERIAL.equals(key)) {
            this.actionStart = this.f_19797_;
        }
        if (DATA_FORM.equals(key)) {
            this.m_6210_();
        }
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        // LION_SIZE in every pose while in the lion form, otherwise the inherited size for the
        // pose.
        return this.getForm() == LION ? LION_SIZE : super.m_6972_(pose);
    }

    @Override
    protected float m_6431_(Pose pose, EntityDimensions dimensions) {
        // Any size at least as wide as LION_SIZE gets eye height 3.39, the same value held in
        // GIANT_EYE_HEIGHT.
        return dimensions.f_20378_ >= LION_SIZE.f_20378_ ? 3.39F : super.m_6431_(pose, dimensions);
    }

    private void setForm(int form) {
        // The synced form is written first, so m_6972_, equipForForm and updateBarColor all read
        // the new form.
        this.f_19804_.m_135381_(DATA_FORM, form);
        this.m_6210_();
        equipForForm();
        updateBarColor();
    }

    void updateBarColor() {
        // Purple in the lion form regardless of awakening, red once awakened, yellow before that.
        this.bossEvent.m_6451_(this.getForm() == LION ? BossEvent.BossBarColor.PURPLE
                : this.isAwakened() ? BossEvent.BossBarColor.RED : BossEvent.BossBarColor.YELLOW);
    }

    private void equipForForm() {
        // An empty hand in the lion form and the tri-point spear otherwise, each time with
        // m_21409_ given 0 for the main hand.
        this.m_8061_(EquipmentSlot.MAINHAND, this.getForm() == LION
                ? ItemStack.f_41583_ : new ItemStack(ModItems.TRI_POINT_SPEAR.get()));
        this.m_21409_(EquipmentSlot.MAINHAND, 0.0f);
    }

    // A stand-in lives only while a stage runs and it still carries its wielder.
    @Override
    public void m_8119_() {
        if (!this.m_9236_().f_46443_ && this.isStandIn()) {
            if (this.getAction() == IDLE || !this.carriesWielder()) {
                this.release();
                return;
            }
            // Show the wielder the move's title on the action bar.
            if (this.f_19797_ == 2 && this.standInTitle != null) {
                this.wielder.m_5661_(this.standInTitle, true);
            }
        }
        super.m_8119_();
        // The lion pose weights are client-only and are eased after the inherited step.
        if (this.m_9236_().f_46443_) {
            tickLionPose();
        }
    }

    /** Eases each lion pose weight toward whether its stage is running. */
    private void tickLionPose() {
        // Four weights in order: pounce windup, pouncing, glaive windup, and one shared by roar,
        // transform and beam charge. The open array must keep the same order and length as
        // lionPose.
        int action = this.getAction();
        boolean[] open = {
                action == POUNCE_WINDUP,
                action == POUNCING,
                action == GLAIVE_WINDUP,
                action == LION_ROAR
                        || action == TRANSFORM
                        || action == BEAM_CHARGE,
        };
        for (int i = 0; i < this.lionPose.length; i++) {
            // Each weight is saved to lionPoseO before its new value is computed, moving toward 1
            // while its stages run and toward 0 otherwise, with 0.25 as the step argument.
            this.lionPoseO[i] = this.lionPose[i];
            this.lionPose[i] = Mth.m_14121_(this.lionPose[i],
                    open[i] ? 1.0F : 0.0F, 0.25F);
        }
    }

    private class CombatGoal extends Goal {
        CombatGoal() {
            // Claims the move, look and jump flags so lower-priority goals sharing them stay off
            // while it runs; all fight logic lives in tickCombat.
            this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK, Goal.Flag.JUMP));
        }

        @Override
        public boolean m_8036_() {
            LivingEntity target = ErlangEntity.this.m_5448_();
            // Keeps running while a stage plays, even without a target.
            return ErlangEntity.this.getAction() != IDLE
                    || (target != null && target.m_6084_());
        }

        @Override
        public boolean m_183429_() {
            return true;
        }

        @Override
        public void m_8041_() {
            // On stop: the m_21573_ stop call, the m_20242_ flag that beginArc and hover raise is
            // cleared, and the action drops to IDLE unless it is INTRO or TRANSFORM. Those two
            // keep running, and because the goal stays usable while an action runs, they resume
            // and end through finishAction.
            ErlangEntity.this.m_21573_().m_26573_();
            ErlangEntity.this.m_20242_(false);
            if (ErlangEntity.this.getAction() != INTRO
                    && ErlangEntity.this.getAction() != TRANSFORM) {
                ErlangEntity.this.setAction(IDLE);
            }
        }

        @Override
        public void m_8037_() {
            ErlangEntity.this.tickCombat();
        }
    }

    /** Driver: pick or continue a stage, or move toward the target. */
    private void tickCombat() {
        LivingEntity target = this.m_5448_();

        // Every cooldown counts down once per combat tick whatever the pace, so faster pacing
        // shortens stages but not the waits between them.
        this.moveCooldown = Math.max(0, this.moveCooldown - 1);
        this.meleeCooldown = Math.max(0, this.meleeCooldown - 1);
        this.beamCooldown = Math.max(0, this.beamCooldown - 1);
        this.lionRoarCooldown = Math.max(0, this.lionRoarCooldown - 1);
        this.greatMoveCooldown = Math.max(0, this.greatMoveCooldown - 1);
        this.guardCooldown = Math.max(0, this.guardCooldown - 1);
        this.dashCooldown = Math.max(0, this.dashCooldown - 1);
        this.staggerCooldown = Math.max(0, this.staggerCooldown - 1);
        this.burstCooldown = Math.max(0, this.burstCooldown - 1);
        for (int stage = 0; stage < this.cooldowns.length; stage++) {
            this.cooldowns[stage] = Math.max(0, this.cooldowns[stage] - 1);
        }
        // When recentTicks runs out, 40 ticks after the last landed blow, the hit and damage
        // tallies that reactToBlow reads are reset.
        if (this.recentTicks > 0 && --this.recentTicks == 0) {
            this.recentHits = 0;
            this.recentDamage = 0.0F;
        }
        // The combat goal runs on the server, so this cast holds. Waves advance here even while
        // idle or between stages.
        ServerLevel level = (ServerLevel) this.m_9236_();
        tickWaves(level);
        // Once the second phase has passed, the sky storms every 50 ticks.
        if ((this.phasesDone & (1 << 1)) != 0 && this.f_19797_ % 50 == 0) {
            ErlangGreatMoves.stormySky(this, level);
        }
        // The target pace is the configured speed, times 1.1 when awakened; a config value of 1.0
        // gives 1.1.
        float pace = (float) ((double) WukongConfig.ERLANG_MOVE_SPEED.get()
                * (this.isAwakened() ? 1.1 : 1.0));
        // Written only when it changes, so the synced value is not marked dirty every tick.
        if (this.f_19804_.m_135370_(DATA_PACE) != pace) {
            this.f_19804_.m_135381_(DATA_PACE, pace);
        }

        // While an action runs, the move choice below is skipped entirely.
        if (this.getAction() != IDLE) {
            this.stageClock += this.stagePace();
            // Run as many stage ticks as the pace has built up, at most three per tick.
            int steps = 0;
            // Each pass spends one unit of stageClock on one stage step, at most three per tick,
            // and stops as soon as a step returns to IDLE. If finishAction starts the next action,
            // that action keeps stepping within the same tick.
            while (this.stageClock >= 1.0F && steps++ < 3 && this.getAction() != IDLE) {
                this.stageClock -= 1.0F;
                int action = this.getAction();
                // t is the step index within the action. A start call inside whileActing or
                // finishAction resets stageTime to 0, so the next step begins the new action at t
                // 0.
                int t = this.stageTime++;
                if (--this.actionTicks > 0) {
                    whileActing(level, action, target, t);
                } else {
                    finishAction(action, target);
                }
            }
            return;
        }
        this.stageClock = 0;

        if (this.isStandIn() || target == null || !target.m_6084_()) {
            return;
        }

        // Fight phases fire before any move can be chosen.
        if (startPhase()) {
            return;
        }

        this.m_21563_().m_24960_(target, 30.0f, 30.0f);
        // dist is the full 3D distance, and sees is the mob's sight check; both feed every chooser
        // below.
        double dist = this.m_20270_(target);
        boolean sees = this.m_21574_().m_148306_(target);

        // Great moves are tried first: outside the lion form, with their cooldown at zero, the
        // target seen within 24 blocks and m_20096_() true. If none starts, ordinary moves still
        // get a chance this tick.
        if (this.getForm() != LION
                && this.greatMoveCooldown == 0
                && sees && dist <= 24.0
                && this.m_20096_() && chooseGreatMove()) {
            return;
        }
        // The lion form has its own chooser and ignores moveCooldown; the humanoid form needs
        // moveCooldown at zero.
        if (this.getForm() == LION) {
            if (chooseLionMove(dist, sees)) {
                return;
            }
        } else if (this.moveCooldown == 0 && chooseMove(target, dist, sees)) {
            // Chosen a stage; it plays out over the next ticks.
            return;
        }
        // Now and then circle the target at mid range.
        if (this.getForm() != LION && dist > 3.0 && dist < 9.0
                && this.moveCooldown > 12 && this.f_19796_.m_188503_(50) == 0) {
            // Strafing needs a distance of 3 to 9 blocks and moveCooldown above 12, and then still
            // happens with only a 1 in 50 chance per tick.
            strafe(target);
            return;
        }
        // Otherwise he closes in beyond 2.6 blocks (3.5 in the lion form), asking for a new path
        // every 10 ticks or when the last one is done, at 1.35 beyond 8 blocks and 1.1 nearer;
        // inside that range he stops.
        if (dist > (this.getForm() == LION ? 3.5 : 2.6)) {
            if (--this.repathTicks <= 0 || this.m_21573_().m_26571_()) {
                this.repathTicks = 10;
                this.m_21573_().m_5624_(target, dist > 8 ? 1.35 : 1.1);
            }
        } else {
            this.m_21573_().m_26573_();
        }
    }

    /** Enters the next fight phase once health falls past its threshold. */
    private boolean startPhase() {
        // Health as a fraction of the maximum: with 1050 maximum, 780 health gives about 0.743,
        // which passes the 0.75 threshold.
        float health = this.m_21223_() / this.m_21233_();
        // The transform is checked first and needs the 27% phase already marked. If one blow takes
        // health past both 0.27 and 0.25, bit 2 is set this call and the transform starts on the
        // next idle tick.
        if (this.getForm() != LION
                && health <= 0.25F
                && WukongConfig.ERLANG_LEONINE_FORM.get()
                && (this.phasesDone & (1 << 2)) != 0) {
            start(TRANSFORM, 40);
            this.transformBegins();
            return true;
        }
        // The lion form ends the phase list; no further phases or great moves start from here.
        if (this.getForm() == LION) {
            return false;
        }

        // With great moves off, the phase bits and their side effects (awakening, sheathing) still
        // apply and several thresholds can pass in one call. With them on, at most one phase
        // starts per call and the next waits for the following idle tick.
        boolean great = WukongConfig.ERLANG_GREAT_MOVES.get();
        if ((this.phasesDone & (1 << 0)) == 0 && health <= 0.75F) {
            this.phasesDone |= (1 << 0);
            this.awaken();
            if (great) {
                ErlangGreatMoves.burstOut(this);
                return true;
            }
        }
        // The 50% phase sheathes the sword, which shuts out the DRAWN moves until DRAW_SWORD runs
        // again.
        if ((this.phasesDone & (1 << 1)) == 0 && health <= 0.5F) {
            this.phasesDone |= (1 << 1);
            this.setSwordDrawn(false);
            if (great) {
                ErlangGreatMoves.vanish(this);
                return true;
            }
        }
        if ((this.phasesDone & (1 << 2)) == 0 && health <= 0.27F) {
            this.phasesDone |= (1 << 2);
            if (great) {
                ErlangGreatMoves.openThirdEye(this);
                return true;
            }
        }
        // The finisher returns whatever ErlangGreatMoves.start returns; on false, move choice
        // carries on this tick.
        if ((this.phasesDone & (1 << 3)) == 0 && health <= 0.15F) {
            this.phasesDone |= (1 << 3);
            if (great) {
                return ErlangGreatMoves.start(this, RED_LIGHTNING_FINISHER);
            }
        }
        return false;
    }

    private boolean chooseGreatMove() {
        if (!WukongConfig.ERLANG_GREAT_MOVES.get()) return false;
        // No great move twice in a row while another one is ready.
        List<Integer> ready = new ArrayList<>();
        // Great move n unlocks with phase bit n, so phasesDone 3 offers GIANT_SPEAR_STRIKE and
        // HEAVENLY_BEAMS.
        if ((this.phasesDone & (1 << 0)) != 0) ready.add(GIANT_SPEAR_STRIKE);
        if ((this.phasesDone & (1 << 1)) != 0) ready.add(HEAVENLY_BEAMS);
        if ((this.phasesDone & (1 << 2)) != 0) ready.add(SUPREME_BLADESTORM);
        if ((this.phasesDone & (1 << 3)) != 0) ready.add(RED_LIGHTNING_FINISHER);
        if (ready.size() > 1) {
            // Integer.valueOf makes remove drop the id by value, not by index: with ready [0, 1]
            // and lastGreatMove 0, only 1 remains.
            ready.remove(Integer.valueOf(this.lastGreatMove));
        }
        // Nothing is unlocked yet, so the next try waits 200 ticks.
        if (ready.isEmpty()) {
            this.greatMoveCooldown = 200;
            return false;
        }
        // A uniform pick among the ids left; startGreatMove can still refuse it.
        return startGreatMove(ready.get(this.f_19796_.m_188503_(ready.size())));
    }

    /** Starts great move 0 to 3, only with a target, outside the leonine form and between stages. */
    public boolean startGreatMove(int stage) {
        // Refuses without a target, in the lion form, while any action runs, and for ids outside 0
        // to 3.
        if (this.m_5448_() == null || this.getForm() == LION
                || this.getAction() != IDLE
                || stage < 0 || stage > 3) {
            return false;
        }
        return ErlangGreatMoves.start(this, stage);
    }

    // Whom his blows are credited to: the wielder while standing in.
    LivingEntity attacker() {
        return this.wielder != null ? this.wielder : this;
    }

    // Blows count as the wielder's attack while standing in.
    DamageSource blowSource() {
        return this.wielder != null
                ? this.m_269291_().m_269075_(this.wielder)
                : this.m_269291_().m_269333_(this);
    }

    /**
     * Spawns a stand-in that performs great move {@code stage} for the player, who rides it
     * meanwhile. Without a target, an unspawned armor stand at {@code place} is aimed at.
     */
    public static boolean ultimateFor(ServerPlayer player, int stage, @Nullable LivingEntity target,
                                      Vec3 place) {
        // Refuses ids outside 0 to 3, and refuses when m_20159_() is true for the player, before
        // anything is created.
        if (player.m_20159_() || stage < 0 || stage > 3) {
            return false;
        }
        ServerLevel level = player.m_284548_();
        ErlangEntity standIn = ModEntities.ERLANG.get().m_20615_(level);
        if (standIn == null) return false;

        standIn.f_19804_.m_135381_(DATA_STAND_IN, true);
        standIn.f_19804_.m_135381_(DATA_AWAKENED, true);
        standIn.wielder = player;
        // Keep only the combat goal and no targeting goals.
        standIn.f_21345_.m_262460_(goal -> !(goal instanceof CombatGoal));
        // f_21345_ keeps only CombatGoal (set up in m_8099_), and f_21346_ loses every goal, so no
        // targeting goal replaces the focus chosen below.
        standIn.f_21346_.m_262460_(goal -> true);
        // Placed on the player with the player's yaw, copied to head and body, and given the
        // player's m_20096_() state.
        standIn.m_7678_(player.m_20185_(), player.m_20186_(), player.m_20189_(),
                player.m_146908_(), 0);
        standIn.m_5616_(player.m_146908_());
        standIn.m_5618_(player.m_146908_());
        standIn.m_6853_(player.m_20096_());

        // Without a target, an armor stand is positioned at place but never added to the level,
        // giving the move an aim point that cannot be struck.
        LivingEntity focus = target;
        if (focus == null) {
            ArmorStand point = new ArmorStand(EntityType.f_20529_, level);
            point.m_7678_(place.f_82479_, place.f_82480_, place.f_82481_, 0, 0);
            focus = point;
        }
        standIn.m_6710_(focus);
        if (!ErlangGreatMoves.start(standIn, stage)) {
            return false;
        }
        level.m_7967_(standIn);
        if (!player.m_7998_(standIn, true)) {
            standIn.m_146870_();
            return false;
        }
        return true;
    }

    public boolean isStandIn() {
        return this.f_19804_.m_135370_(DATA_STAND_IN);
    }

    private boolean carriesWielder() {
        return this.wielder != null && this.wielder.m_6084_() && !this.wielder.m_213877_()
                && this.wielder.m_20202_() == this
                && Morph.formOf(this.wielder) == this.m_6095_() && this.f_19797_ < 1200;
    }

    public boolean holds(Entity rider) {
        return this.isStandIn() && !this.releasing && !this.m_213877_()
                && this.wielder != null && rider == this.wielder && this.wielder.m_6084_()
                && !this.wielder.m_213877_();
    }

    // Ends a stand-in: the wielder dismounts and the stand-in is removed.
    public void release() {
        ServerPlayer player = this.wielder;
        // releasing is raised before the dismount so holds() already returns false while the
        // passenger is taken off.
        this.releasing = true;
        if (player != null && player.m_20202_() == this) {
            player.m_8127_();
        }
        // Clear the fall distance the wielder built up while riding.
        if (player != null) {
            player.m_183634_();
        }
        this.wielder = null;
        this.m_146870_();
    }

    /**
     * Copies the synced state of {@code standIn} onto this entity. With {@code null}, stops
     * mirroring and resets the action, sword and awakened flags.
     */
    public void mirror(@Nullable ErlangEntity standIn) {
        // Passing null stops mirroring; the reset runs only if mirroring was on, so repeated null
        // calls write nothing.
        if (standIn == null) {
            if (this.mirroring) {
                this.mirroring = false;
                setAction(IDLE);
                this.f_19804_.m_135381_(DATA_SWORD, false);
                this.f_19804_.m_135381_(DATA_AWAKENED, false);
            }
            return;
        }

        this.mirroring = true;
        this.f_19804_.m_135381_(DATA_PACE, standIn.f_19804_.m_135370_(DATA_PACE));
        this.f_19804_.m_135381_(DATA_SWORD, standIn.isSwordDrawn());
        this.f_19804_.m_135381_(DATA_AWAKENED, standIn.isAwakened());

        // The action state is only rewritten when it differs from the stand-in's.
        if (getAction() != standIn.getAction() || getActionSerial() != standIn.getActionSerial()) {
            this.f_19804_.m_135381_(DATA_ACTION, standIn.getAction());
            this.f_19804_.m_135381_(DATA_ACTION_SERIAL, standIn.getActionSerial());
        }
        // Keep the same progress into the action as the stand-in.
        this.actionStart = this.f_19797_ - (standIn.f_19797_ - standIn.actionStart);
    }

    // A stand-in keeps passengers at its own position, has no controlling passenger and
    // allows no riding, pushing or collision handling of its own.

    @Override
    protected void m_19956_(Entity passenger, Entity.MoveFunction move) {
        if (isStandIn()) move.m_20372_(passenger, m_20185_(), m_20186_(), m_20189_());
        else super.m_19956_(passenger, move);
    }

    @Override
    public Vec3 m_7688_(LivingEntity passenger) {
        return isStandIn() ? m_20182_() : super.m_7688_(passenger);
    }

    @Override
    @Nullable
    public LivingEntity m_6688_() { return isStandIn() ? null : super.m_6688_(); }

    @Override
    public boolean shouldRiderSit() { return !isStandIn() && super.shouldRiderSit(); }

    @Override
    public boolean m_6087_() { return !isStandIn() && super.m_6087_(); }

    @Override
    public boolean m_6094_() { return !isStandIn() && super.m_6094_(); }

    @Override
    public boolean m_142391_() { return !isStandIn() && super.m_142391_(); }

    @Override
    protected boolean m_8028_() { return !isStandIn() && super.m_8028_(); }

    // ========================================================================
    // Commands
    // ========================================================================

    /**
     * Starts {@code move} at once. Returns false without a target, while acting, or in form 2.
     * Bypasses the AI's choice, range and cooldowns.
     */
    public boolean startMove(int move) {
        // Unlike chooseMove, neither cooldowns nor lastMove is updated, so a forced move does not
        // stop the AI from picking the same move next.
        LivingEntity target = m_5448_();
        if (target == null || getAction() != IDLE || getForm() == LION) return false;
        beginMove(move, target);
        return true;
    }

    /** Starts charging the eye beam. Returns false without a target or while acting. */
    public boolean startEyeBeam() {
        // There is no form check and no beamCooldown check, so this also works in the lion form;
        // the cooldown is set only when BEAM_FIRE ends.
        if (m_5448_() == null || getAction() != IDLE) return false;
        chargeBeam();
        return true;
    }

    // ========================================================================
    // AI states
    // ========================================================================

    void start(int action, int ticks) {
        // setAction bumps the serial; actionTicks and stageTime then restart the step countdown,
        // and the closing m_21573_().m_26573_() call is the one showAction leaves out.
        setAction(action);
        this.actionTicks = ticks;
        this.stageTime = 0;
        this.m_21573_().m_26573_();
    }

    void rest(int ticks) {
        // Clears the m_20242_ flag, returns to IDLE and lengthens moveCooldown: rest(20) leaves at
        // least 20 ticks, or 13 when awakened (20 * 2 / 3 in integer division).
        this.m_20242_(false);
        setAction(IDLE);
        // Awakened, the lull lasts two-thirds as long.
        this.moveCooldown = Math.max(this.moveCooldown, isAwakened() ? ticks * 2 / 3 : ticks);
    }

    // ========================================================================
    // Move selection
    // ========================================================================

    /**
     * @param fromPhase first fight phase the move is used in
     * @param toPhase   last fight phase the move is used in
     * @param sword     0: only with the sword sheathed, 1: only with it drawn, -1: either
     */
    private record MoveRule(int move, int fromPhase, int toPhase,
                            double minDistance, double maxDistance, int weight, int cooldown, int sword) {}

    /**
     * Rows are scanned in order by chooseMove. For example, MOVE_CRESCENT is open in phases 1 to 4
     * from 0 to 4.6 blocks with weight 10, needs the sword sheathed, and once picked locks itself
     * for 70 ticks.
     */
    private static final MoveRule[] RULES = {
            new MoveRule(MOVE_CRESCENT, 1, 4, 0.0, 4.6, 10, 70,  SHEATHED),
            new MoveRule(MOVE_SWEEP_CHOP, 1, 4, 0.0, 4.2, 7,  90,  SHEATHED),
            new MoveRule(MOVE_SPIN_LEAP, 1, 4, 3.5, 9.0, 7,  130, SHEATHED),
            new MoveRule(MOVE_VAULT, 1, 4, 4.0, 11.0, 6, 220, SHEATHED),
            new MoveRule(MOVE_KICKS, 1, 4, 0.0, 3.8, 5,  150, SHEATHED),
            new MoveRule(MOVE_PERCH, 1, 2, 6.0, 18.0, 5, 420, SHEATHED),
            new MoveRule(MOVE_PLUNGE, 1, 2, 3.0, 9.0, 5,  170, SHEATHED),
            new MoveRule(MOVE_CLEAVE, 1, 4, 3.0, 7.5, 6,  150, SHEATHED),
            new MoveRule(MOVE_GUARD, 1, 4, 0.0, 5.0, 3,  200, ANY),
            new MoveRule(MOVE_CHARGE, 1, 2, 6.0, 14.0, 5, 150, SHEATHED),
            new MoveRule(MOVE_DASH, 1, 4, 5.0, 14.0, 6, 170, SHEATHED),
            new MoveRule(MOVE_SPINOVER, 1, 4, 1.5, 6.0, 5,  150, SHEATHED),
            new MoveRule(MOVE_STAR, 2, 2, 5.0, 16.0, 6, 700, SHEATHED),
            new MoveRule(MOVE_FLIP, 2, 2, 3.0, 9.0, 7,  420, SHEATHED),
            new MoveRule(MOVE_SWORD_CHOP, 2, 3, 0.0, 4.5, 9,  50,  DRAWN),
            new MoveRule(MOVE_PROPELLER, 2, 3, 0.0, 4.5, 6,  110, DRAWN),
            new MoveRule(MOVE_SPEAR_SPIN, 2, 3, 0.0, 4.5, 7,  90,  DRAWN),
            new MoveRule(MOVE_CROSS, 2, 3, 0.0, 5.0, 7,  110, DRAWN),
            new MoveRule(MOVE_FLICKS, 2, 3, 3.0, 10.0, 6, 150, DRAWN),
            new MoveRule(MOVE_RING_SLASH, 2, 3, 0.0, 5.0, 6,  160, DRAWN),
            new MoveRule(MOVE_DRAW, 3, 3, 2.0, 8.0, 4,  900, SHEATHED),
            new MoveRule(MOVE_RISING_HANG, 2, 4, 0.0, 4.5, 6,  160, SHEATHED),
            new MoveRule(MOVE_DISC_DIVE, 3, 4, 2.0, 9.0, 5,  240, SHEATHED),
            new MoveRule(MOVE_SLAM, 2, 4, 3.0, 8.0, 6,  130, ANY),
            new MoveRule(MOVE_GOLD_THRUST, 2, 4, 2.0, 5.5, 6,  110, ANY),
            new MoveRule(MOVE_GOLD_PILLAR, 2, 4, 0.0, 4.0, 5,  150, ANY),
            new MoveRule(MOVE_EYE_BEAM, 2, 4, 6.0, 32.0, 3, 220, ANY),
            new MoveRule(MOVE_LIGHTNING_DASH, 3, 4, 5.0, 14.0, 6, 170, SHEATHED),
            new MoveRule(MOVE_TWIRL_GUARD, 3, 4, 0.0, 6.0, 4,  220, SHEATHED),
            new MoveRule(MOVE_PALM, 3, 3, 0.0, 6.0, 5,  320, SHEATHED),
            new MoveRule(MOVE_LUNGE, 3, 4, 2.0, 6.0, 7,  130, SHEATHED),
            new MoveRule(MOVE_CHASE, 3, 4, 2.0, 7.0, 6,  170, SHEATHED),
            new MoveRule(MOVE_DOMAIN, 3, 4, 4.0, 12.0, 5, 320, SHEATHED),
            new MoveRule(MOVE_NEEDLES, 4, 4, 3.0, 20.0, 5, 520, SHEATHED),
            new MoveRule(MOVE_PALM_RUSH, 4, 4, 3.0, 9.0, 5,  170, SHEATHED),
            new MoveRule(MOVE_POGO, 4, 4, 4.0, 14.0, 4, 420, SHEATHED),
            new MoveRule(MOVE_GROUND_BURST, 4, 4, 0.0, 6.0, 4,  260, SHEATHED),
    };
    /** Horizontal speed of the current leap. */
    private double leapSpeed;

    private boolean chooseMove(LivingEntity target, double distance, boolean inSight) {
        int phase = fightPhase();
        // The sword is sheathed again 500 ticks after it was drawn.
        if (isSwordDrawn() && this.f_19797_ - this.swordDrawnAt > 500) {
            // Sheathing also plays a sound; the 500 ticks count from swordDrawnAt.
            setSwordDrawn(false);
            this.m_5496_(SoundEvents.f_11677_, 1.0f, 0.8f);
        }

        List<MoveRule> options = new ArrayList<>();
        int totalWeight = 0;
        for (MoveRule rule : RULES) {
            // Each filter below drops a rule; those left are collected, and their weights summed
            // for the draw.
            if (phase < rule.fromPhase || phase > rule.toPhase) continue;
            if (distance < rule.minDistance || distance > rule.maxDistance) continue;
            // The move's own cooldown is still running.
            if (this.cooldowns[rule.move] > 0) continue;
            // A move never fires twice running.
            if (rule.move == this.lastMove) continue;
            // The sword state must match: SHEATHED rules need it put away, DRAWN rules need it
            // out, and ANY takes both.
            if (rule.sword == SHEATHED && isSwordDrawn()) continue;
            if (rule.sword == DRAWN && !isSwordDrawn()) continue;
            // Without line of sight only close-range moves are used.
            if (!inSight && rule.minDistance > 2.0) continue;
            // The eye beam waits for its own cooldown.
            if (rule.move == MOVE_EYE_BEAM && this.beamCooldown > 0) continue;
            options.add(rule);
            totalWeight += rule.weight;
        }
        // No candidate: return false so tickCombat can strafe or walk instead.
        if (options.isEmpty()) return false;

        // Weighted draw: with weights 10, 7 and 5 (total 22), a roll of 12 passes the first (12 -
        // 10 = 2) and lands on the second (2 - 7 < 0).
        int pick = this.f_19796_.m_188503_(totalWeight);
        for (MoveRule rule : options) {
            pick -= rule.weight;
            if (pick < 0) {
                // The cooldown and lastMove are recorded before the move starts.
                this.cooldowns[rule.move] = rule.cooldown;
                this.lastMove = rule.move;
                beginMove(rule.move, target);
                return true;
            }
        }
        return false;
    }

    private void beginMove(int move, LivingEntity target) {
        // Every move starts facing the target, with an empty struck set and a fresh flat dash
        // heading, so later stages of the move can read dashDirection.
        faceTowards(target.m_20182_());
        this.struck.clear();
        aimDash(target);

        switch (move) {
            // combo 6 carries the chain through all six links: comboNext drops it to 5, 4, 3, 2
            // and 1 as links 1 to 5 end, each still above zero.
            case MOVE_CRESCENT -> { this.combo = 6; start(CRESCENT_1, 10); }
            case MOVE_SWEEP_CHOP -> start(SWEEP_CHOP_1, 13);
            case MOVE_SPIN_LEAP -> { start(SPIN_LEAP_WINDUP, 10); this.m_5496_(SoundEvents.f_144243_, 1.5f, 1.6f); }
            case MOVE_VAULT -> { start(VAULT_WINDUP, 13); this.m_5496_(SoundEvents.f_144243_, 1.5f, 1.4f); }
            case MOVE_KICKS -> start(KICK_WINDUP, 6);
            case MOVE_PERCH -> start(PERCH_FLOURISH, 10);
            case MOVE_PLUNGE -> start(PLUNGE_WINDUP, 7);
            case MOVE_CLEAVE -> start(CLEAVE_WINDUP, 8);
            // guard also resets parries and guardLeft and sets guardCooldown to 140.
            case MOVE_GUARD -> guard(36);
            // The hound joins the charge at once; the other hound calls come at later steps of
            // their moves.
            case MOVE_CHARGE -> { start(CHARGE_RUN, 22); houndRunsWith(target); }
            case MOVE_DASH -> { start(DASH_WINDUP, 11); this.m_5496_(SoundEvents.f_12517_, 1.5f, 0.8f); }
            case MOVE_SPINOVER -> start(SPINOVER_LUNGE, 6);
            case MOVE_STAR -> start(STAR_TWIRL, 12);
            case MOVE_FLIP -> start(FLIP_PLANT, 10);
            case MOVE_SWORD_CHOP -> start(SWORD_CHOP, 13);
            case MOVE_PROPELLER -> start(PROPELLER, 13);
            case MOVE_SPEAR_SPIN -> start(SPEAR_SPIN, 18);
            case MOVE_CROSS -> start(CROSS_WINDUP, 10);
            case MOVE_FLICKS -> start(FLICKS, 26);
            case MOVE_SLAM -> start(SLAM_WINDUP, 8);
            case MOVE_GOLD_THRUST -> { start(GOLD_THRUST, 15); this.m_5496_(SoundEvents.f_144243_, 1.5f, 1.2f); }
            case MOVE_GOLD_PILLAR -> start(GOLD_PILLAR, 15);
            // Clearing beamsDash makes this dash hittable through isUntouchable.
            case MOVE_LIGHTNING_DASH -> { this.great.beamsDash = false; start(LIGHTNING_DASH, 18); }
            case MOVE_TWIRL_GUARD -> start(TWIRL_GUARD, 22);
            case MOVE_PALM -> start(PALM_BACKJUMP, 16);
            case MOVE_LUNGE -> { start(LUNGE_WINDUP, 11); this.m_5496_(SoundEvents.f_144243_, 1.5f, 1.5f); }
            case MOVE_CHASE -> start(CHASE_STAB, 12);
            case MOVE_DOMAIN -> start(DOMAIN, 26);
            // The beam starts through chargeBeam, which sets its own charge length, and gets no
            // spoken line below.
            case MOVE_EYE_BEAM -> chargeBeam();
            case MOVE_NEEDLES -> start(NEEDLE_RAIN, 50);
            case MOVE_PALM_RUSH -> start(PALM_RUSH, 17);
            case MOVE_POGO -> start(SKY_PLUNGE, 22);
            case MOVE_GROUND_BURST -> start(GROUND_BURST, 15);
            case MOVE_RISING_HANG -> start(HIGH_STANCE, 10);
            case MOVE_RING_SLASH -> { start(RING_WINDUP, 16); this.m_5496_(SoundEvents.f_144243_, 1.5f, 1.3f); }
            case MOVE_DISC_DIVE -> start(DISC_RISE, 18);
            case MOVE_DRAW -> start(DRAW_SWORD, 16);
            // Move ids without a case just rest for 10 ticks.
            default -> rest(10);
        }

        // The move's line is spoken after its first stage has started.
        if (move != MOVE_EYE_BEAM) ErlangGreatMoves.sayLine(this, move);
    }

    // Runs one tick of the given action; the great moves are handled by ErlangGreatMoves.
    private void whileActing(ServerLevel level, int action, @Nullable LivingEntity target, int t) {
        // Great-move actions are stepped by ErlangGreatMoves; everything else is handled by the
        // switch below, mostly keyed to exact values of t.
        if (ErlangGreatMoves.owns(action)) {
            ErlangGreatMoves.tick(this, level, action, target, t);
            return;
        }
        switch (action) {
            case INTRO -> {
                // INTRO stands still; its only event is a sound on step 6.
                still();
                if (t == 6) {
                    m_5496_(SoundEvents.f_12518_, 1.5F, 1.2F);
                }
            }
            case STRAFE -> strafeTick(target, t);
            // These back and over leaps keep turning toward the foe while followArc carries the
            // body along the arc beginArc set.
            case BACKHOP, BACKFLIP, SLAM_FLIP, BACKFLIP_OVER -> {
                faceFoe(target);
                followArc(t);
            }
            case STAGGER -> still();

            // Swing arguments in order: hit on step 5, lunge 0.12 per step, reach 4.3, up to 100
            // degrees off facing, 0.7 times attack damage, knockback 0.4, no lift, no crescent.
            case CRESCENT_1 -> combo(level, target, t, 5, 0.12, 4.3, 100.0, 0.7F, 0.4, 0.0, -1);
            case CRESCENT_2 -> {
                // On its first step CRESCENT_2 arcs 1.6 blocks forward with a 0.7 lift over 7
                // steps; followArc runs for those 7, and the swing lands on step 6, the arc's
                // last.
                if (t == 0) {
                    beginArc(m_20182_().m_82549_(facing().m_82490_(1.6)), 0.7, 7);
                }
                if (t < 7) {
                    followArc(t);
                }
                combo(level, target, t, 6, 0.0, 4.3, 60.0, 0.75F, 0.5, 0.0, 1);
            }
            case CRESCENT_3 -> combo(level, target, t, 4, 0.1, 4.3, 70.0, 0.7F, 0.4, 0.15, 2);
            // A bigger hop, 1.0 forward and 1.2 high over 10 steps; the swing on step 6 lands
            // while still in the air (f 0.7, about 1.0 up).
            case CRESCENT_4 -> {
                if (t == 0) {
                    beginArc(m_20182_().m_82549_(facing().m_82490_(1.0)), 1.2, 10);
                }
                if (t < 10) {
                    followArc(t);
                }
                combo(level, target, t, 6, 0.0, 4.3, 180.0, 0.7F, 0.5, 0.0, 3);
            }
            case CRESCENT_5 -> combo(level, target, t, 5, 0.08, 4.3, 180.0, 0.7F, 0.6, 0.0, 4);
            // The finisher hits on step 8 with reach 4.6 and 1.1 damage, and the same step puts a
            // star, a ground crack and a shockwave ring at half the shockwave damage 2.6 blocks
            // ahead.
            case CRESCENT_6 -> {
                combo(level, target, t, 8, 0.05, 4.6, 45.0, 1.1F, 1.2, 0.3, -1);
                if (t == 8) {
                    Vec3 at = m_20182_().m_82549_(facing().m_82490_(2.6));
                    goldStar(level, at.m_82520_(0.0, 0.3, 0.0), facing(), 2.0);
                    groundCrack(level, at, 1.6);
                    ShockwaveEntity.ring(level, this, at, 5.0, shockwaveDamage() * 0.5F);
                    m_5496_(SoundEvents.f_11668_, 1.2F, 0.7F);
                }
            }
            case SWEEP_CHOP_1 -> combo(level, target, t, 6, 0.06, 4.3, 180.0, 0.75F, 0.6, 0.0, 4);
            case SWEEP_CHOP_2 -> combo(level, target, t, 6, 0.08, 4.5, 50.0, 1.0F, 1.0, 0.2, 2);
            case SPIN_LEAP_WINDUP -> {
                // Windups re-aim dashDirection every step, so the leap that follows heads to where
                // the foe stands at the end of the windup, not at its start.
                faceFoe(target);
                still();
                aimDash(target);
                if (t % 3 == 0) {
                    tipGlint(level);
                }
            }
            case SPIN_LEAP -> {
                // The leap lands 1.2 blocks short of the target over 9 steps; step 8 is the arc's
                // last, so the full-circle strike fires on landing.
                if (t == 0) {
                    Vec3 land = landingNear(target, 1.2);
                    beginArc(land, 1.6, 9);
                    m_5496_(SoundEvents.f_12317_, 1.5F, 0.6F);
                }
                followArc(t);
                if (t == 8) {
                    strike(4.7, 180.0, 0.8F, 0.8, 0.2);
                    DivineLightEntity.arc(level, m_20182_().m_82520_(0.0, 0.25, 0.0), new Vec3(0.0, 1.0, 0.0),
                            facing().m_82524_(1.5707964F), 5.3407076597213745, 4.8999999999999995, 0.7F, 15003903, 12);
                    m_5496_(SoundEvents.f_12317_, 2.0F, 0.8F);
                }
            }
            case SPIN_LEAP_SWEEP -> combo(level, target, t, 3, 0.05, 4.3, 90.0, 0.7F, 0.5, 0.0, -1);
            case SPIN_LEAP_SLASH -> combo(level, target, t, 4, 0.08, 4.3, 60.0, 0.9F, 0.9, 0.0, 2);
            case VAULT_WINDUP -> {
                faceFoe(target);
                still();
                aimDash(target);
                if (t % 3 == 0) {
                    tipGlint(level);
                }
            }
            case VAULT_PLANT -> {
                // The arc comes from finishAction on VAULT_WINDUP (7 steps to 1.3 short of the
                // target); the crack on step 5 marks the spear planting.
                followArc(t);
                if (t == 5) {
                    groundCrack(level, m_20182_().m_82549_(facing().m_82490_(0.6)), 0.6);
                    m_5496_(SoundEvents.f_12515_, 1.5F, 0.9F);
                }
            }
            case VAULT_HANDSTAND -> {
                // Holds in the air on the planted spear; aim was set to the target's position when
                // VAULT_PLANT ended.
                hover();
                if (t % 2 == 0) {
                    level.m_8767_(GOLD_SPARK, m_20185_(), m_20186_() + 3.2, m_20189_(), 2, 0.15, 0.2, 0.15, 0.0);
                }
            }
            case VAULT_HEEL -> {
                // The heel strike on step 4 of the 7-step arc past the target is centred on aim,
                // not on where he is.
                followArc(t);
                if (t == 4 && aim != null) {
                    strikeAround(aim, 2.3, 1.0F, 0.6, 0.5);
                    goldStar(level, aim.m_82520_(0.0, 0.4, 0.0), facing(), 2.4);
                    level.m_8767_(ParticleTypes.f_123756_, aim.f_82479_, aim.f_82480_ + 0.3, aim.f_82481_, 8, 0.6,
                            0.2, 0.6, 0.0);
                    groundCrack(level, aim, 1.4);
                    m_5496_(SoundEvents.f_11668_, 1.5F, 0.8F);
                    m_5496_(SoundEvents.f_11913_, 1.0F, 1.5F);
                }
            }
            case VAULT_LAND, PLUNGE_LAND, CLEAVE_RECOVER, DASH_END, STAR_LAND, KICK_LANDING, HANG_LAND, DIVE_IMPACT -> {
                // All these landing and recovery stages stand still; only DASH_END adds a light
                // burst, on step 1.
                still();
                if (action == DASH_END && t == 1) {
                    DivineLightEntity.burst(level, m_20182_().m_82520_(0.0, 0.15, 0.0), new Vec3(0.0, 1.0, 0.0), 2.2,
                            13165823, 0.18F, 12);
                }
            }
            case VAULT_SPRING -> {
                // The straight 4-block rise was set when VAULT_HANDSTAND ended; the particles mark
                // the first step.
                followArc(t);
                if (t == 0) {
                    level.m_8767_(ParticleTypes.f_123796_, m_20185_(), m_20186_() + 2.5, m_20189_(), 12, 0.3, 0.2,
                            0.3, 0.05);
                }
            }
            // diveTick follows the dive arc and ends the stage early on touching down, leaving the
            // impact to finishAction.
            case VAULT_PLUNGE, PLUNGE_DOWN, DIVE_PLUNGE -> diveTick(level, t);
            case KICK_WINDUP -> {
                faceFoe(target);
                still();
                // A flash and a small star on step 2, just before the first kick.
                if (t == 2) {
                    level.m_8767_(ParticleTypes.f_123747_, m_20185_(), m_20227_(0.5), m_20189_(), 1, 0.0, 0.0, 0.0, 0.0);
                    goldStar(level, m_20182_().m_82520_(0.0, 0.9, 0.0).m_82549_(facing().m_82490_(0.5)), facing(), 1.0);
                }
            }
            case KICK_1 -> {
                // A short hop 0.8 forward with its kick on step 3; KICK_2 then jumps to 2.2 past
                // the target and kicks on step 4.
                if (t == 0) {
                    beginArc(m_20182_().m_82549_(facing().m_82490_(0.8)), 1.0, 6);
                }
                followArc(t);
                kick(level, t, 3, 0.6F, 0.6, 0.4);
            }
            case KICK_2 -> {
                if (t == 0) {
                    beginArc(landingPast(target, 2.2), 1.6, 8);
                }
                followArc(t);
                kick(level, t, 4, 0.6F, 0.4, 0.3);
            }
            case KICK_3 -> {
                // The last kick, from standing, with the hardest push (1.4).
                faceFoe(target);
                still();
                kick(level, t, 3, 0.7F, 1.4, 0.2);
            }
            case PERCH_FLOURISH -> {
                faceFoe(target);
                still();
                if (t == 3) {
                    m_5496_(SoundEvents.f_12317_, 1.2F, 1.3F);
                }
            }
            case PERCH_CROUCH -> {
                faceFoe(target);
                still();
            }
            case PERCH_LEAP -> {
                followArc(t);
                // The mid-leap flash uses arcTicks from the end of PERCH_CROUCH, between 12 and 24
                // steps.
                if (t == arcTicks / 2) {
                    level.m_8767_(ParticleTypes.f_123747_, m_20185_(), m_20186_() + 2.2, m_20189_(), 1, 0.0, 0.0,
                            0.0, 0.0);
                    m_5496_(SoundEvents.f_144243_, 2.0F, 1.6F);
                }
                level.m_8767_(ParticleTypes.f_175821_, m_20185_(), m_20186_() + 1.5, m_20189_(), 2, 0.3, 0.3, 0.3,
                        0.0);
            }
            case PERCH -> {
                // Waits on the perch facing the foe; the stage is 16 steps long, or 5 when no
                // perch was found.
                hover();
                faceFoe(target);
            }
            case POUNCE_DIVE -> {
                // The dive from the perch; its impact happens in finishAction on POUNCE_DIVE.
                followArc(t);
                level.m_8767_(ParticleTypes.f_123796_, m_20185_(), m_20186_() + 0.5, m_20189_(), 1, 0.2, 0.2, 0.2,
                        0.0);
            }
            case POUNCE_SKID -> {
                // Speed falls off linearly: 0.45 per step on step 0, about 0.26 on step 3, none
                // from step 7. strikeOnce uses struck, cleared at the impact, so each foe is hit
                // once during the skid.
                if (t < 7) {
                    // Slide that slows down over seven ticks.
                    m_20334_(dashDirection.f_82479_ * fast(0.45) * (1.0 - t / 7.0), m_20184_().f_82480_,
                            dashDirection.f_82481_ * fast(0.45) * (1.0 - t / 7.0));
                    level.m_8767_(ParticleTypes.f_123796_, m_20185_(), m_20186_() + 0.1, m_20189_(), 3, 0.3, 0.05, 0.3,
                            0.02);
                    strikeOnce(1.3, 0.6F, 0.8);
                } else {
                    still();
                }
            }
            case PLUNGE_WINDUP, CLEAVE_WINDUP, SPINOVER_LUNGE, CROSS_WINDUP, SLAM_WINDUP -> {
                // Shared windups: face, stand and keep re-aiming; SPINOVER_LUNGE also edges
                // forward 0.25 per step.
                faceFoe(target);
                still();
                aimDash(target);
                if (action == SPINOVER_LUNGE) {
                    stepForward(0.25);
                }
            }
            case PLUNGE_JUMP, CLEAVE_JUMP, SPINOVER, FLIP_JUMP, SLAM_LEAP -> {
                // Shared airborne stages. CLEAVE_JUMP cuts in mid-air on step 7, and SLAM_LEAP
                // ends early once m_20096_() holds after step 2, leaving the slam to finishAction.
                followArc(t);
                if (action == CLEAVE_JUMP && t == 7) {
                    strike(3.0, 180.0, 0.7F, 0.5, 0.0);
                    m_5496_(SoundEvents.f_12317_, 1.5F, 1.1F);
                }
                if (action == SLAM_LEAP && m_20096_() && t > 2) {
                    actionTicks = 1;
                }
            }
            case CLEAVE_CUT -> {
                // Step 3: a 60-degree cut of reach 4.3 at full damage.
                faceFoe(target);
                still();
                if (t == 3) {
                    strike(4.3, 60.0, 1.0F, 1.0, 0.0);
                    DivineLightEntity.arc(level, m_20182_().m_82520_(0.0, 1.3, 0.0), facing().m_82524_(1.5707964F),
                            new Vec3(0.0, 1.0, 0.0), 3.141592653589793, 2.6, 0.6F, 15003903, 10);
                    m_5496_(SoundEvents.f_12317_, 1.5F, 0.7F);
                }
            }
            case GUARD -> {
                // GUARD and PARRY only stand and face; isGuarding lets m_6469_ try parry on each
                // blow while they run.
                faceFoe(target);
                still();
            }
            case PARRY -> {
                faceFoe(target);
                still();
            }
            case COUNTER -> {
                // The counter strikes on step 5; the star appears only if strike reports at least
                // one foe hurt.
                faceFoe(target);
                still();
                if (t == 5) {
                    if (strike(3.6, 60.0, 0.9F, 2.0, 0.45) > 0) {
                        goldStar(level, m_20182_().m_82520_(0.0, 1.3, 0.0).m_82549_(facing().m_82490_(1.6)), facing(),
                                2.2);
                    }
                    m_5496_(SoundEvents.f_12514_, 1.5F, 0.7F);
                }
            }
            case CHARGE_RUN -> {
                // Re-aims every step and runs 0.42 per step toward the foe; closer than 2.8 blocks
                // it ends on the next step and the thrust follows.
                faceFoe(target);
                if (target != null) {
                    aimDash(target);
                    m_20334_(dashDirection.f_82479_ * fast(0.42), m_20184_().f_82480_,
                            dashDirection.f_82481_ * fast(0.42));
                    if (m_20270_(target) < 2.8) {
                        actionTicks = 1;
                    }
                }
            }
            case CHARGE_THRUST -> combo(level, target, t, 3, 0.15, 4.3, 35.0, 1.0F, 1.1, 0.0, -1);
            case DASH_WINDUP -> {
                // Step 3 sends the hound diving at the target; from phase 3 on, step 9 also draws
                // a star and twelve rays.
                faceFoe(target);
                still();
                aimDash(target);
                if (t == 3) {
                    houndDivesAt(target);
                }
                if (t == 9 && fightPhase() >= 3) {
                    goldStar(level, m_20182_().m_82520_(0.0, 1.2, 0.0), facing(), 2.6);
                    // Twelve short rays around the body, 30 degrees apart.
                    for (int i = 0; i < 12; i++) {
                        Vec3 out = Vec3.m_82498_(0.0F, i * 30.0F);
                        Vec3 from = m_20182_().m_82520_(0.0, 1.0, 0.0).m_82549_(out.m_82490_(0.8));
                        DivineLightEntity.beam(level, from, from.m_82549_(out.m_82490_(2.5)), 15003903, 0.04F, 4);
                    }
                }
            }
            case DASH -> {
                // Each step moves 1.6 (paced) along the locked heading, keeping vertical velocity,
                // and hits foes on the segment from the old position to where that velocity
                // carries him, at chest height; struck limits it to one hit per foe. The first
                // step draws a 10-block beam ahead, and f_19862_ ends the dash early.
                faceTowards(m_20182_().m_82549_(dashDirection));
                Vec3 before = m_20182_();
                m_20334_(dashDirection.f_82479_ * fast(1.6), m_20184_().f_82480_,
                        dashDirection.f_82481_ * fast(1.6));
                strikeLine(level, before.m_82520_(0.0, 1.0, 0.0),
                        before.m_82549_(dashDirection.m_82490_(fast(1.6))).m_82520_(0.0, 1.0, 0.0), 1.0, 1.25F, 1.5);
                level.m_8767_(ParticleTypes.f_123796_, m_20185_(), m_20186_() + 0.1, m_20189_(), 4, 0.4, 0.05, 0.4,
                        0.06);
                if (t == 0) {
                    DivineLightEntity.beam(level, before.m_82520_(0.0, 1.1, 0.0),
                            before.m_82549_(dashDirection.m_82490_(10.0)).m_82520_(0.0, 1.1, 0.0), 15003903, 0.35F, 7);
                }
                if (f_19862_) {
                    actionTicks = 1;
                }
            }
            case SPINOVER_LAND -> {
                // A full-circle strike of reach 3.6 on step 2 after landing.
                still();
                if (t == 2) {
                    strike(3.6, 180.0, 0.8F, 0.6, 0.0);
                    m_5496_(SoundEvents.f_12317_, 1.5F, 1.0F);
                }
            }

            case STAR_TWIRL -> {
                // Twirls in place with a swish on every fourth step.
                faceFoe(target);
                still();
                if (t % 4 == 0) {
                    m_5496_(SoundEvents.f_12317_, 0.8F, 1.6F);
                }
            }
            case STAR_BACKLEAP -> {
                // The back-leap set by finishAction on STAR_TWIRL, 4.5 blocks back and 1.2 up.
                faceFoe(target);
                followArc(t);
                level.m_8767_(ParticleTypes.f_123810_, m_20185_(), m_20186_() + 1.0, m_20189_(), 2, 0.3, 0.4, 0.3,
                        0.01);
            }
            case STAR_LINE -> {
                // Hovers and tracks the foe's chest for the first 12 steps, then aim stays fixed.
                // Every third step a sighting beam runs from the third eye toward aim, at most 16
                // blocks long.
                hover();
                faceFoe(target);
                if (target != null && t < 12) {
                    aim = target.m_20182_().m_82520_(0.0, 1.0, 0.0);
                }
                if (aim != null && t % 3 == 0) {
                    Vec3 eye = thirdEye();
                    DivineLightEntity.beam(level, eye,
                            eye.m_82549_(aim.m_82546_(eye).m_82541_().m_82490_(Math.min(16.0, eye.m_82554_(aim) + 3.0))),
                            15003903, 0.05F, 4);
                }
            }
            case STAR_LUNGE -> {
                // The straight lunge to aim hits along the path covered this step.
                Vec3 before = m_20182_();
                followArc(t);
                strikeLine(level, before.m_82520_(0.0, 1.0, 0.0), m_20182_().m_82520_(0.0, 1.0, 0.0), 1.2, 1.1F, 1.2);
            }
            case STAR_CAST -> ErlangGreatMoves.starCastTick(this, level, target, t);
            case STAR_DIVE -> {
                // The same path hit as STAR_LUNGE, wider (1.4) on the dive down.
                Vec3 before = m_20182_();
                followArc(t);
                strikeLine(level, before.m_82520_(0.0, 1.0, 0.0), m_20182_().m_82520_(0.0, 1.0, 0.0), 1.4, 1.2F, 1.0);
                level.m_8767_(ParticleTypes.f_123810_, m_20185_(), m_20186_() + 1.0, m_20189_(), 4, 0.2, 0.2, 0.2,
                        0.0);
            }
            case FLIP_PLANT -> {
                faceFoe(target);
                still();
            }
            case FLIP_RUN -> {
                // Runs 0.4 per step and cuts to the jump once within 4.5 blocks.
                faceFoe(target);
                if (target != null) {
                    aimDash(target);
                    m_20334_(dashDirection.f_82479_ * fast(0.4), m_20184_().f_82480_,
                            dashDirection.f_82481_ * fast(0.4));
                    if (m_20270_(target) < 4.5) {
                        actionTicks = 1;
                    }
                }
            }
            case FLIP_SLASH -> {
                // A mid-air slash on step 6 of the 11-step arc past the target.
                followArc(t);
                if (t == 6) {
                    strike(3.2, 180.0, 0.9F, 0.8, 0.35);
                    m_5496_(SoundEvents.f_12317_, 1.5F, 0.9F);
                }
            }
            case DRAW_SWORD -> {
                // The sword comes out on step 5, which also stamps swordDrawnAt.
                faceFoe(target);
                still();
                if (t == 5) {
                    setSwordDrawn(true);
                    level.m_8767_(ParticleTypes.f_123810_, m_20185_(), m_20186_() + 1.8, m_20189_(), 6, 0.2, 0.3, 0.2,
                            0.02);
                    m_5496_(SoundEvents.f_11677_, 1.5F, 1.4F);
                }
            }
            // Short reach 3.8 and a narrow 50-degree cut, hitting on step 7.
            case SWORD_CHOP -> combo(level, target, t, 7, 0.14, 3.8, 50.0, 1.0F, 0.8, 0.0, 2);
            case PROPELLER -> {
                // Flips forward 1.2 blocks over 11 steps with a full-circle hit on step 6.
                if (t == 0) {
                    beginArc(m_20182_().m_82549_(facing().m_82490_(1.2)), 1.4, 11);
                }
                followArc(t);
                if (t == 6) {
                    strike(4.3, 180.0, 0.85F, 0.8, 0.0);
                    DivineLightEntity.beam(level,
                            m_20182_().m_82520_(0.0, 1.0, 0.0).m_82549_(facing().m_82524_(1.5707964F).m_82490_(2.2)),
                            m_20182_().m_82520_(0.0, 1.0, 0.0).m_82549_(facing().m_82524_(-1.5707964F).m_82490_(2.2)),
                            16756766, 0.12F, 5);
                    m_5496_(SoundEvents.f_12317_, 1.5F, 0.9F);
                }
            }
            case SPEAR_SPIN -> {
                // Inches forward and hits all round on steps 3, 9 and 15; with 18 ticks the last
                // step run is 16.
                faceFoe(target);
                stepForward(0.06);
                if (t == 3 || t == 9 || t == 15) {
                    strike(4.3, 180.0, 0.6F, 0.5, 0.0);
                    m_5496_(SoundEvents.f_12317_, 1.2F, 1.2F);
                }
            }
            case CROSS_CHOP -> {
                // Two cuts: a narrow 45-degree one on step 3 while stepping in, and a wider
                // 100-degree one on step 8 together with the blade fan.
                faceFoe(target);
                stepForward(t < 4 ? 0.12 : 0.0);
                if (t == 3) {
                    strike(3.8, 45.0, 0.9F, 0.4, 0.0);
                    DivineLightEntity.arc(level, m_20182_().m_82520_(0.0, 1.3, 0.0).m_82549_(facing().m_82490_(0.8)),
                            facing().m_82524_(1.5707964F), new Vec3(0.0, 1.0, 0.0), 2.827433388230814, 2.0, 0.5F,
                            15003903, 9);
                    m_5496_(SoundEvents.f_12317_, 1.4F, 1.3F);
                }
                if (t == 8) {
                    strike(4.3, 100.0, 0.9F, 1.0, 0.0);
                    BladeFormationEntity.fan(level, m_20182_().m_82520_(0.0, 0.8, 0.0).m_82549_(facing().m_82490_(1.2)),
                            facing().m_82524_(1.5707964F), new Vec3(0.0, 1.0, 0.0).m_82549_(facing().m_82490_(0.3)),
                            0.2F, 0.0F, 1, 9, 2.4F, false);
                    DivineLightEntity.arc(level, m_20182_().m_82520_(0.0, 1.0, 0.0), new Vec3(0.0, 1.0, 0.0),
                            facing().m_82524_(1.4137167F), -2.827433388230814, 2.6, 0.5F, 15003903, 9);
                    m_5496_(SoundEvents.f_12317_, 1.4F, 0.8F);
                }
            }
            case FLICKS -> flicksTick(level, target, t);
            case GOLD_THRUST -> {
                // Steps forward 0.3 only on steps 7 to 9, glinting before that; the thrust on step
                // 8 reaches 5.1 blocks but only 30 degrees off facing.
                faceFoe(target);
                stepForward(t >= 7 && t < 10 ? 0.3 : 0.0);
                if (t < 7 && t % 3 == 0) {
                    tipGlint(level);
                }
                if (t == 8) {
                    strike(5.1, 30.0, 1.15F, 1.2, 0.0);
                    Vec3 chest = m_20182_().m_82520_(0.0, 1.25, 0.0);
                    DivineLightEntity.beam(level, chest, chest.m_82549_(facing().m_82490_(5.5)), 16756766, 0.3F, 6);
                    m_5496_(SoundEvents.f_12520_, 1.5F, 0.8F);
                }
            }
            case GOLD_PILLAR -> {
                // The pillar rises 1.2 blocks ahead on step 6, hitting within 2 blocks with a 0.9
                // lift.
                faceFoe(target);
                still();
                if (t == 6) {
                    Vec3 at = m_20182_().m_82549_(facing().m_82490_(1.2));
                    strikeAround(at, 2.0, 1.0F, 0.3, 0.9);
                    DivineLightEntity.beam(level, at, at.m_82520_(0.0, 7.0, 0.0), 16756766, 0.35F, 10);
                    level.m_8767_(GOLD_SPARK, at.f_82479_, at.f_82480_ + 1.0, at.f_82481_, 20, 0.3, 1.5, 0.3, 0.0);
                    m_5496_(SoundEvents.f_12519_, 1.5F, 1.2F);
                }
            }

            case LIGHTNING_DASH -> lightningDashTick(level, target, t);
            case TWIRL_GUARD -> {
                // Creeps forward for 12 steps; isGuarding counts this stage as guarding from
                // stageTime 10 on.
                faceFoe(target);
                stepForward(t < 12 ? 0.08 : 0.0);
                if (t % 4 == 0 && t < 12) {
                    m_5496_(SoundEvents.f_12317_, 0.8F, 1.7F);
                }
            }
            case GOLD_BURST, HIT_BURST -> {
                // HIT_BURST is the wider of the two (3.2 against 2.8); both fire on step 2.
                still();
                if (t == 2) {
                    goldenBurst(level, action == HIT_BURST ? 3.2 : 2.8);
                }
            }
            case PALM_BACKJUMP -> {
                // Jumps 1.8 blocks back over 14 steps; openTowards keeps the landing spot short of
                // any wall behind him.
                faceFoe(target);
                if (t == 0) {
                    Vec3 back = m_20182_().m_82546_(facing().m_82490_(1.8));
                    beginArc(openTowards(m_20182_().m_82520_(0.0, 0.5, 0.0), back.m_82520_(0.0, 0.5, 0.0))
                            .m_82492_(0.0, 0.5, 0.0), 1.4, 14);
                }
                followArc(t);
                if (t == 4) {
                    tipGlint(level);
                }
            }
            case PALM_GUARD -> {
                // The ring shows on step 0; PALM_GUARD counts as guarding for all of its steps.
                faceFoe(target);
                still();
                if (t == 0) {
                    DivineLightEntity.ring(level, m_20182_().m_82520_(0.0, 1.9, 0.0).m_82549_(facing().m_82490_(0.2)),
                            facing(), 1.2, 16772528, 0.06F, 14);
                }
            }
            case YOKE_BEAM -> {
                // aim follows the target's feet on steps 0 to 2 and fires on step 4: a lance from
                // the third eye, a burn along it at 0.8 times the beam damage for 3 seconds, and a
                // small strike where it ends.
                faceFoe(target);
                still();
                if (target != null && t < 3) {
                    aim = target.m_20182_();
                }
                if (t == 4 && aim != null) {
                    Vec3 eye = thirdEye();
                    Vec3 ground = new Vec3(aim.f_82479_, aim.f_82480_, aim.f_82481_);
                    DivineLightEntity.lance(level, eye, ground, 16756766, 0.9F, 12);
                    burnAlong(level, eye, ground, 0.8, WukongConfig.ERLANG_BEAM_DAMAGE.get().floatValue() * 0.8F, 3);
                    strikeAround(ground, 1.5, 0.6F, 0.4, 0.0);
                    level.m_8767_(ParticleTypes.f_123747_, ground.f_82479_, ground.f_82480_ + 0.3, ground.f_82481_, 1,
                            0.0, 0.0, 0.0, 0.0);
                    level.m_8767_(GOLD_SPARK, ground.f_82479_, ground.f_82480_ + 0.3, ground.f_82481_, 24, 0.6, 0.3,
                            0.6, 0.0);
                    m_5496_(SoundEvents.f_215771_, 1.2F, 1.6F);
                }
            }
            case YOKE_WALK -> {
                // Walks forward 0.16 per step for 20 steps before the disk leap.
                faceFoe(target);
                stepForward(0.16);
            }
            case DISK_LEAP -> {
                // The 12-step hop set by finishAction on YOKE_WALK, with rings on step 2 and a
                // landing hit on the arc's last step.
                followArc(t);
                if (t == 2) {
                    DivineLightEntity.ring(level, m_20182_().m_82520_(0.0, 1.6, 0.0), facing(), 2.2, 16756766,
                            0.12F, 12);
                    DivineLightEntity.burst(level, m_20182_().m_82520_(0.0, 1.6, 0.0), facing(), 2.0, 16772528,
                            0.3F, 10);
                }
                if (t == arcTicks - 1) {
                    strikeAround(m_20182_(), 2.6, 0.8F, 0.9, 0.2);
                    level.m_8767_(GOLD_SPARK, m_20185_(), m_20186_() + 0.5, m_20189_(), 20, 1.0, 0.3, 1.0, 0.0);
                    m_5496_(SoundEvents.f_11913_, 0.8F, 1.6F);
                }
            }
            case LUNGE_WINDUP -> {
                faceFoe(target);
                still();
                aimDash(target);
                if (t % 3 == 0) {
                    tipGlint(level);
                }
            }
            case LUNGE -> {
                // Drives forward 0.55 per step on steps 0 to 3 and then stops dead; the thrust on
                // step 3 reaches 4.9 within 35 degrees.
                faceTowards(m_20182_().m_82549_(dashDirection));
                m_20334_(t < 4 ? dashDirection.f_82479_ * fast(0.55) : 0.0, m_20184_().f_82480_,
                        t < 4 ? dashDirection.f_82481_ * fast(0.55) : 0.0);
                if (t == 3) {
                    strike(4.8999999999999995, 35.0, 1.0F, 0.6, 0.0);
                    m_5496_(SoundEvents.f_12520_, 1.5F, 1.0F);
                }
            }
            case RISING_FLICK -> {
                // An upward flick on step 3 with knockback 1.6 and lift 0.85.
                still();
                if (t == 3) {
                    strike(4.3, 70.0, 0.9F, 1.6, 0.85);
                    DivineLightEntity.arc(level, m_20182_().m_82520_(0.0, 1.1, 0.0), facing().m_82524_(1.5707964F),
                            facing(), -1.8849555921538759, 2.8, 0.55F, 15003903, 9);
                    m_5496_(SoundEvents.f_12317_, 1.5F, 0.8F);
                }
            }
            case CHASE_STAB -> {
                // Arcs to 1.4 short of the target over 7 steps; the stab on step 7 lands 1.3
                // blocks ahead of where he ends up.
                if (t == 0) {
                    beginArc(landingNear(target, 1.4), 1.2, 7);
                }
                followArc(t);
                if (t == 7) {
                    strikeAround(m_20182_().m_82549_(facing().m_82490_(1.3)), 1.6, 0.8F, 0.3, 0.0);
                    Vec3 at = m_20182_().m_82549_(facing().m_82490_(1.3));
                    level.m_8767_(ParticleTypes.f_123756_, at.f_82479_, at.f_82480_ + 0.2, at.f_82481_, 5, 0.3, 0.1,
                            0.3, 0.0);
                    groundCrack(level, at, 0.6);
                    m_5496_(SoundEvents.f_12515_, 1.5F, 1.0F);
                }
            }
            case CHASE_HIGH -> {
                // A higher jump (2.2) over 11 steps; step 11, after the arc is done, swings within
                // 100 degrees.
                if (t == 0) {
                    beginArc(landingNear(target, 1.6), 2.2, 11);
                }
                followArc(t);
                if (t == 11) {
                    strike(4.3, 100.0, 0.8F, 0.6, 0.0);
                    m_5496_(SoundEvents.f_12317_, 1.5F, 1.0F);
                }
            }
            case CHASE_HOPS -> {
                // A hop starts every 6 steps as a 5-step arc, 1.3 blocks when the foe is beyond
                // 2.5 blocks and 0.3 otherwise. followArc gets t % 6, so the fifth step of each
                // hop lands it, and the stab falls on step 4 of each hop.
                faceFoe(target);
                // A short hop every six ticks, longer when the foe is further away.
                if (t % 6 == 0) {
                    aimDash(target);
                    beginArc(m_20182_()
                            .m_82549_(dashDirection.m_82490_(target != null && m_20270_(target) > 2.5 ? 1.3 : 0.3)),
                            0.6, 5);
                }
                followArc(t % 6);
                if (t % 6 == 4) {
                    strike(4.3, 30.0, 0.55F, 0.4, 0.0);
                    m_5496_(SoundEvents.f_12520_, 1.0F, 1.4F);
                }
            }
            case WHEEL -> {
                // The closing spin on step 4; WHEEL then ends in a rest of 20.
                faceFoe(target);
                still();
                if (t == 4) {
                    strike(4.3, 60.0, 0.85F, 0.9, 0.3);
                    Vec3 side = facing().m_82524_(1.5707964F);
                    DivineLightEntity.arc(level, m_20182_().m_82520_(0.0, 1.2, 0.0), side, facing(), 5.654866933822632,
                            2.2, 0.55F, 15003903, 10);
                    m_5496_(SoundEvents.f_12317_, 1.5F, 1.2F);
                }
            }
            case DOMAIN -> domainTick(level, target, t);
            case FLYING_KICK -> flyingKickTick(level, target, t);

            case HIGH_STANCE -> {
                faceFoe(target);
                still();
            }
            // The downswing hits on step 3 with crescent style 1.
            case DOWN_SWING -> combo(level, target, t, 3, 0.15, 4.3, 50.0, 0.9F, 0.8, 0.0, 1);
            case RISING_LEAP -> {
                // Strikes upward on step 0 while starting a straight 2.6-block rise over 7 steps;
                // followArcOrHover then keeps him up.
                if (t == 0) {
                    beginArc(m_20182_().m_82549_(facing().m_82490_(0.8)).m_82520_(0.0, 2.6, 0.0), 0.0, 7);
                    strike(4.3, 60.0, 0.85F, 0.4, 0.7);
                    DivineLightEntity.arc(level, m_20182_().m_82520_(0.0, 1.6, 0.0), facing().m_82524_(1.5707964F),
                            new Vec3(0.0, -1.0, 0.0).m_82549_(facing().m_82490_(0.4)), -3.141592653589793, 3.0, 0.7F,
                            14742783, 10);
                    m_5496_(SoundEvents.f_12317_, 1.5F, 0.9F);
                }
                followArcOrHover(t);
            }
            case HANG -> {
                // Sinks 0.06 per step (paced) with the m_20242_ flag raised and ends as soon as
                // m_20096_() holds, otherwise after 22 steps.
                faceFoe(target);
                m_21573_().m_26573_();
                m_20242_(true);
                m_20334_(0.0, -fast(0.06), 0.0);
                if (m_20096_()) {
                    actionTicks = 1;
                }
            }
            case RING_WINDUP -> {
                // A glint at the sword on step 6, and gold sparks behind the head from step 12 on.
                faceFoe(target);
                still();
                if (t == 6) {
                    Vec3 sword = m_20182_().m_82520_(0.0, 0.8, 0.0).m_82549_(facing().m_82490_(0.7))
                            .m_82549_(facing().m_82524_(1.5707964F).m_82490_(0.5));
                    level.m_8767_(ParticleTypes.f_123810_, sword.f_82479_, sword.f_82480_, sword.f_82481_, 4, 0.05,
                            0.05, 0.05, 0.0);
                }
                if (t >= 12) {
                    Vec3 head = m_20182_().m_82520_(0.0, 2.2, 0.0).m_82546_(facing().m_82490_(1.2));
                    level.m_8767_(GOLD_SPARK, head.f_82479_, head.f_82480_, head.f_82481_, 4, 0.2, 0.2, 0.2, 0.0);
                }
            }
            case RING_SLASH -> {
                // Step 2: a full-circle hit of reach 4.9 with two ring arcs.
                still();
                if (t == 2) {
                    strike(4.8999999999999995, 180.0, 1.0F, 1.4, 0.2);
                    Vec3 chest = m_20182_().m_82520_(0.0, 1.2, 0.0);
                    DivineLightEntity.arc(level, chest, new Vec3(0.0, 1.0, 0.0), facing(), 6.2831854820251465, 5.3,
                            1.0F, 15923455, 12);
                    DivineLightEntity.arc(level, chest, facing().m_82524_(1.5707964F), new Vec3(0.0, 1.0, 0.0),
                            6.2831854820251465, 3.2, 0.6F, 15923455, 12);
                    m_5496_(SoundEvents.f_12317_, 2.0F, 0.6F);
                    m_5496_(SoundEvents.f_12519_, 1.5F, 1.4F);
                }
            }
            case DISC_RISE -> {
                // Rises toward about 5 blocks up and 1.5 back over 14 steps, kept short of walls
                // by openTowards, then hovers. On every fourth step two light columns fall 1 to 8
                // blocks from the foe.
                faceFoe(target);
                if (t == 0) {
                    Vec3 up = openTowards(m_20182_().m_82520_(0.0, 1.0, 0.0),
                            m_20182_().m_82546_(facing().m_82490_(1.5)).m_82520_(0.0, 5.0, 0.0)).m_82492_(0.0, 1.0, 0.0);
                    beginArc(up, 1.0, 14);
                    m_5496_(SoundEvents.f_11893_, 1.5F, 1.4F);
                }
                followArcOrHover(t);
                // Light columns falling at random spots around the foe.
                if (t % 4 == 1 && target != null) {
                    for (int i = 0; i < 2; i++) {
                        Vec3 spot = target.m_20182_().m_82549_(randomFlat().m_82490_(1.0 + f_19796_.m_188500_() * 7.0));
                        DivineLightEntity.beam(level, spot.m_82520_(0.0, 24.0, 0.0), spot, 15003903, 0.08F, 5);
                    }
                }
            }
            case DISC_DIVE -> {
                // The dive set by diveAt when DISC_RISE ended; touching down after step 1 ends it
                // for the impact.
                followArc(t);
                level.m_8767_(ParticleTypes.f_123796_, m_20185_(), m_20186_() + 1.0, m_20189_(), 2, 0.4, 0.4, 0.4,
                        0.01);
                if (t > 1 && m_20096_()) {
                    actionTicks = 1;
                }
            }

            case NEEDLE_RAIN, NEEDLE_HOVER -> ErlangGreatMoves.needleRainTick(this, level, action, target, t);
            case PALM_RUSH -> {
                // Rushes for up to 8 steps. Within 2.2 blocks, stageTime and t are set to 8, so
                // the palm strike fires in this same step. From step 9 the flip past the target
                // runs as followArc(t - 9).
                if (t < 8) {
                    faceFoe(target);
                    aimDash(target);
                    m_20334_(dashDirection.f_82479_ * fast(0.5), m_20184_().f_82480_,
                            dashDirection.f_82481_ * fast(0.5));
                    level.m_8767_(WHITE_SPARK, m_20185_(), m_20186_() + 0.9, m_20189_(), 2, 0.2, 0.2, 0.2, 0.0);
                    // Close enough: skip ahead to the strike.
                    if (target != null && m_20270_(target) < 2.2) {
                        stageTime = 8;
                        t = 8;
                    }
                }
                if (t == 8) {
                    strike(2.6, 50.0, 0.85F, 1.4, 0.4);
                    goldStar(level, m_20182_().m_82520_(0.0, 1.2, 0.0).m_82549_(facing().m_82490_(1.0)), facing(), 1.6);
                    beginArc(landingPast(target, 2.4), 1.8, 8);
                    m_5496_(SoundEvents.f_12514_, 1.5F, 1.2F);
                }
                if (t > 8) {
                    followArc(t - 9);
                }
            }
            case SKY_PLUNGE -> skyPlungeTick(level, target, t);
            case SPEAR_PERCH -> hover();
            case POGO -> pogoTick(level, target, t);
            case POGO_PLUNGE -> {
                // The slab eruption comes on the arc's last step, which is also the stage's last
                // step before finishAction.
                followArc(t);
                if (t == arcTicks - 1) {
                    ErlangGreatMoves.slabEruption(this, level, m_20182_());
                }
            }
            case HALO_RISE -> {
                // Rises 0.22 per step (paced) for 10 steps, then holds.
                hover();
                faceFoe(target);
                m_20334_(0.0, t < 10 ? fast(0.22) : 0.0, 0.0);
                level.m_8767_(GOLD_SPARK, m_20185_(), m_20186_() + 1.0, m_20189_(), 3, 0.5, 0.6, 0.5, 0.0);
            }
            case LANCE_DIVE -> {
                // At the arc's middle step the lance hits around aim, which the end of HALO_RISE
                // set to the target's position; every step also hits along the path covered.
                Vec3 before = m_20182_();
                followArc(t);
                if (t == arcTicks / 2 && aim != null) {
                    Vec3 from = m_20182_().m_82520_(0.0, 0.8, 0.0);
                    Vec3 hit = aim.m_82520_(0.0, 0.2, 0.0);
                    DivineLightEntity.lance(level, from, hit.m_82549_(hit.m_82546_(from).m_82541_().m_82490_(2.0)),
                            16756766, 0.5F, 12);
                    DivineLightEntity.beam(level, hit, hit.m_82520_(0.0, 6.0, 0.0), 16756766, 0.12F, 16);
                    strikeAround(hit, 1.8, 1.0F, 0.8, 0.3);
                    level.m_8767_(ParticleTypes.f_123747_, hit.f_82479_, hit.f_82480_, hit.f_82481_, 1, 0.0, 0.0,
                            0.0, 0.0);
                    m_5496_(SoundEvents.f_12521_, 1.0F, 1.4F);
                }
                strikeLine(level, before, m_20182_(), 0.8, 0.5F, 0.5);
            }
            case EYE_GLIDE -> ErlangGreatMoves.eyeGlideTick(this, level, target, t);
            case COUNTER_SLASH -> {
                // Steps in for 4 steps and slashes on step 4 within 70 degrees; this is the phase
                // 4 counter after a parry.
                faceFoe(target);
                stepForward(t < 4 ? 0.35 : 0.0);
                if (t == 4) {
                    strike(4.8999999999999995, 70.0, 1.0F, 1.2, 0.0);
                    Vec3 head = m_20182_().m_82520_(0.0, 1.8, 0.0);
                    DivineLightEntity.beam(level, head.m_82549_(facing().m_82524_(1.5707964F).m_82490_(3.0)),
                            head.m_82549_(facing().m_82524_(-1.5707964F).m_82490_(3.0)), 16756766, 0.14F, 6);
                    goldStar(level, head.m_82549_(facing().m_82490_(1.0)), facing(), 1.8);
                    m_5496_(SoundEvents.f_12317_, 1.5F, 0.9F);
                }
            }
            case COUNTER_FLIP -> followArc(t);
            case GROUND_BURST -> {
                // Step 7: an 8-block shockwave ring at full shockwave damage, plus a 2.2-block
                // strike.
                still();
                if (t == 7) {
                    Vec3 at = m_20182_().m_82549_(facing().m_82490_(0.6));
                    level.m_8767_(ParticleTypes.f_123747_, at.f_82479_, at.f_82480_ + 0.3, at.f_82481_, 1, 0.0, 0.0,
                            0.0, 0.0);
                    DivineLightEntity.burst(level, at.m_82520_(0.0, 0.2, 0.0), new Vec3(0.0, 1.0, 0.0), 6.0, 14216447,
                            0.5F, 14);
                    snowBurst(level, at, 2.5);
                    ShockwaveEntity.ring(level, this, at, 8.0, shockwaveDamage());
                    strikeAround(at, 2.2, 0.8F, 1.2, 0.3);
                    m_5496_(SoundEvents.f_11913_, 1.5F, 1.2F);
                }
            }

            case BEAM_CHARGE -> beamChargeTick(level, target);
            case BEAM_FIRE -> beamFireTick(level);

            case TRANSFORM -> {
                // Stands in particles for 40 steps; the form change itself happens when the action
                // ends.
                m_21573_().m_26573_();
                level.m_8767_(ParticleTypes.f_123810_, m_20185_(), m_20227_(0.5), m_20189_(), 6, 1.0, 1.2, 1.0, 0.08);
                level.m_8767_(ParticleTypes.f_175828_, m_20185_(), m_20227_(0.5), m_20189_(), 4, 1.2, 1.2, 1.2, 0.0);
            }
            case POUNCE_WINDUP -> {
                // Aims while crouching; leapAt in finishAction uses the last heading.
                level.m_8767_(ParticleTypes.f_175828_, m_20185_(), m_20227_(0.3), m_20189_(), 3, 0.6, 0.2, 0.6, 0.0);
                faceFoe(target);
                aimDash(target);
            }
            case POUNCING -> {
                // Keeps the horizontal leap speed only while airborne, and ends once grounded
                // after step 4, at most 40 steps.
                level.m_8767_(ParticleTypes.f_123796_, m_20185_(), m_20227_(0.3), m_20189_(), 1, 0.2, 0.1, 0.2, 0.0);
                if (!m_20096_()) {
                    m_20334_(dashDirection.f_82479_ * leapSpeed, m_20184_().f_82480_,
                            dashDirection.f_82481_ * leapSpeed);
                }
                if (m_20096_() && t > 4) {
                    actionTicks = 1;
                }
            }
            case GLAIVE_WINDUP -> faceFoe(target);
            case LION_ROAR -> m_21573_().m_26573_();

            default -> {
            }
        }
    }

    // =====================================================================
    // ACTION EXECUTION
    // =====================================================================

    /**
     * Chooses what follows an action once it ends: the next step of a chain,
     * a rest, or a hand-off to the Great Moves.
     */
    private void finishAction(int action, @Nullable LivingEntity target) {
        // Great-move actions choose their own successor in ErlangGreatMoves.next.
        if (ErlangGreatMoves.owns(action)) {
            ErlangGreatMoves.next(this, action, target);
            return;
        }
        switch (action) {
            // Each case either starts the next link with its step count or rests; a rest returns
            // to IDLE and raises moveCooldown.
            case INTRO:
                rest(10);
                break;
            case STRAFE, STAGGER:
                rest(4);
                break;
            case BACKHOP, BACKFLIP, SLAM_FLIP:
                rest(8);
                break;

            // --- blade combo chain ---
            case CRESCENT_1:
                // comboNext drops combo by one and moves on only while the target is alive and
                // within 6.1 blocks, otherwise it retreats.
                comboNext(target, CRESCENT_2, 11);
                break;
            case CRESCENT_2:
                comboNext(target, CRESCENT_3, 9);
                break;
            case CRESCENT_3:
                comboNext(target, CRESCENT_4, 12);
                break;
            case CRESCENT_4:
                comboNext(target, CRESCENT_5, 10);
                break;
            case CRESCENT_5:
                comboNext(target, CRESCENT_6, 16);
                break;
            case CRESCENT_6, SWEEP_CHOP_2, SPIN_LEAP_SLASH, CROSS_CHOP:
                // Chain endings go through backhopOr, which rests a third of the time and leaps
                // back otherwise.
                backhopOr(target, 20);
                break;
            case SWEEP_CHOP_1:
                start(SWEEP_CHOP_2, 13);
                break;
            case SPIN_LEAP_WINDUP:
                start(SPIN_LEAP, 10);
                break;
            case SPIN_LEAP:
                start(SPIN_LEAP_SWEEP, 8);
                break;
            case SPIN_LEAP_SWEEP:
                start(SPIN_LEAP_SLASH, 10);
                break;
            case VAULT_WINDUP: {
                // Lands 1.3 short of the target, or 4 blocks along dashDirection without one; the
                // arc has 7 steps inside an 8-step stage.
                Vec3 spot = target != null ? landingNear(target, 1.3)
                        : m_20182_().m_82549_(dashDirection.m_82490_(4.0));
                beginArc(spot, 0.6, 7);
                start(VAULT_PLANT, 8);
                m_5496_(SoundEvents.f_12517_, 1.5F, 1.2F);
                break;
            }
            case VAULT_PLANT:
                hover();
                // Stores where the heel should land before the handstand begins.
                aim = target != null ? target.m_20182_() : m_20182_().m_82549_(dashDirection.m_82490_(1.3));
                start(VAULT_HANDSTAND, 10);
                break;
            case VAULT_HANDSTAND: {
                // two in five: rise straight up for the dive instead of passing through
                if (f_19796_.m_188503_(5) < 2) {
                    beginArc(m_20182_().m_82520_(0.0, 4.0, 0.0), 0.0, 11);
                    start(VAULT_SPRING, 12);
                    m_5496_(SoundEvents.f_11893_, 1.5F, 1.4F);
                    break;
                }
                // Otherwise a heel arc to 1.6 beyond the target (or beyond aim, or his own spot)
                // along dashDirection.
                Vec3 past = (target != null ? target.m_20182_() : aim != null ? aim : m_20182_())
                        .m_82549_(dashDirection.m_82490_(1.6));
                beginArc(past, 1.4, 7);
                start(VAULT_HEEL, 8);
                break;
            }
            case VAULT_HEEL:
                start(VAULT_LAND, 9);
                break;
            case VAULT_LAND, PLUNGE_LAND, CLEAVE_RECOVER, DASH_END, SPINOVER_LAND, STAR_LAND, GOLD_PILLAR, WHEEL, KICK_LANDING, DIVE_IMPACT, GROUND_BURST:
                // All these landings and finishers rest for 20.
                rest(20);
                break;
            case VAULT_SPRING:
                // A dive at 1.4 blocks per step straight onto the target, with standoff 0.
                diveAt(target, 1.4, 0.0);
                start(VAULT_PLUNGE, 18);
                m_5496_(SoundEvents.f_12232_, 2.0F, 1.0F);
                break;
            case VAULT_PLUNGE:
                // diveImpact(true) draws the crossing beams of the vault finish; PLUNGE_DOWN
                // passes false for a dome.
                diveImpact(true);
                start(VAULT_LAND, 10);
                break;
            case KICK_WINDUP:
                start(KICK_1, 7);
                break;
            case KICK_1:
                start(KICK_2, 9);
                break;
            case KICK_2:
                start(KICK_3, 7);
                break;
            case KICK_3:
                backhopOr(target, 20);
                break;
            case PERCH_FLOURISH:
                start(PERCH_CROUCH, 10);
                break;
            case PERCH_CROUCH: {
                // findPerch may return null; he then leaps 5 blocks up and 1.5 ahead with no extra
                // lift. Arc length is 1.5 steps per block, clamped to 12 to 24: a perch 10 blocks
                // away takes 15 steps.
                Vec3 perch = findPerch(target);
                aim = perch;
                Vec3 to = perch != null ? perch
                        : m_20182_().m_82549_(dashDirection.m_82490_(1.5)).m_82520_(0.0, 5.0, 0.0);
                int ticks = Mth.m_14045_((int) (to.m_82554_(m_20182_()) * 1.5), 12, 24);
                beginArc(to, perch != null ? 2.0 : 0.0, ticks);
                start(PERCH_LEAP, ticks + 1);
                snowBurst((ServerLevel) m_9236_(), m_20182_(), 1.2);
                m_5496_(SoundEvents.f_11893_, 2.0F, 1.2F);
                break;
            }
            case PERCH_LEAP:
                // Waits 16 steps on a perch, but only 5 when aim is null.
                start(PERCH, aim != null ? 16 : 5);
                break;
            case PERCH: {
                // The dive takes 1.1 steps per block, clamped to 10 to 20: 12 blocks gives 13
                // steps.
                Vec3 land = target != null ? landingNear(target, 2.0)
                        : m_20182_().m_82549_(dashDirection.m_82490_(6.0)).m_82492_(0.0, 5.0, 0.0);
                int ticks = Mth.m_14045_((int) (land.m_82554_(m_20182_()) * 1.1), 10, 20);
                beginArc(land, 1.0, ticks);
                start(POUNCE_DIVE, ticks + 1);
                houndPounces(target);
                m_5496_(SoundEvents.f_12232_, 2.0F, 0.9F);
                break;
            }
            case POUNCE_DIVE: {
                // Impact: hits within 3 blocks and sends a ring at three quarters of the shockwave
                // damage, then clears struck and re-aims so the skid can hit each foe once more.
                m_20242_(false);
                ServerLevel level = (ServerLevel) m_9236_();
                snowBurst(level, m_20182_(), 3.0);
                strikeAround(m_20182_(), 3.0, 1.0F, 1.2, 0.4);
                ShockwaveEntity.ring(level, this, m_20182_(), 6.0, shockwaveDamage() * 0.75F);
                m_5496_(SoundEvents.f_11913_, 2.0F, 0.9F);
                struck.clear();
                if (target != null) {
                    aimDash(target);
                }
                start(POUNCE_SKID, 14);
                break;
            }
            case POUNCE_SKID:
                rest(20);
                break;
            case PLUNGE_WINDUP: {
                // Jumps to 4.5 blocks above a point 1.2 blocks back toward him from the target,
                // then diveAt drops with standoff -1.2.
                Vec3 over = target != null
                        ? target.m_20182_().m_82549_(dashDirection.m_82490_(-1.2)).m_82520_(0.0, 4.5, 0.0)
                        : m_20182_().m_82520_(0.0, 4.5, 0.0);
                beginArc(over, 0.6, 11);
                start(PLUNGE_JUMP, 12);
                houndPounces(target);
                m_5496_(SoundEvents.f_11893_, 1.5F, 1.3F);
                break;
            }
            case PLUNGE_JUMP:
                // A dive at 1.2 blocks per step to 1.2 blocks short of the target along
                // dashDirection.
                diveAt(target, 1.2, -1.2);
                start(PLUNGE_DOWN, 12);
                break;
            case PLUNGE_DOWN:
                diveImpact(false);
                start(PLUNGE_LAND, 10);
                break;
            case CLEAVE_WINDUP:
                // Jumps to 1.6 past the target over 13 steps, with the cut in mid-air on step 7.
                beginArc(landingPast(target, 1.6), 2.2, 13);
                start(CLEAVE_JUMP, 14);
                houndPounces(target);
                m_5496_(SoundEvents.f_12317_, 1.5F, 0.7F);
                break;
            case CLEAVE_JUMP:
                start(CLEAVE_CUT, 10);
                break;
            case CLEAVE_CUT:
                start(CLEAVE_RECOVER, 14);
                break;

            // --- guard / parry flow ---
            case GUARD:
                // A guard that caught any parry ends in a counter; one that caught none rests.
                if (parries > 0) {
                    start(COUNTER, 12);
                    break;
                }
                rest(10);
                break;
            case PARRY:
                // After a parry, the guard resumes for the steps it had left: GUARD 36 parried
                // with 20 left stores 14 and resumes for 14. With nothing left, a counter follows,
                // the slash version in phase 4.
                if (guardLeft > 0) {
                    start(GUARD, guardLeft);
                    guardLeft = 0;
                    break;
                }
                start(fightPhase() >= 4 ? COUNTER_SLASH : COUNTER, 12);
                break;
            case COUNTER:
                backhopOr(target, 15);
                break;
            case CHARGE_RUN:
                start(CHARGE_THRUST, 10);
                break;
            case CHARGE_THRUST:
                backhopOr(target, 20);
                break;
            case DASH_WINDUP:
                // Clears struck so the dash can hit each foe once.
                struck.clear();
                start(DASH, 9);
                m_5496_(SoundEvents.f_12519_, 2.0F, 0.9F);
                break;
            case DASH:
                // Keeps 15% of horizontal speed going into DASH_END, so the dash brakes hard
                // without stopping dead.
                m_20256_(m_20184_().m_82542_(0.15, 1.0, 0.15));
                start(DASH_END, 12);
                break;
            case SPINOVER_LUNGE:
                beginArc(landingPast(target, 2.2), 2.0, 13);
                start(SPINOVER, 14);
                break;
            case SPINOVER:
                start(SPINOVER_LAND, 9);
                break;
            case STAR_TWIRL: {
                // Leaps 4.5 blocks back along dashDirection and 1.2 up.
                Vec3 back = m_20182_().m_82546_(dashDirection.m_82490_(4.5)).m_82520_(0.0, 1.2, 0.0);
                beginArc(back, 1.2, 15);
                start(STAR_BACKLEAP, 16);
                m_9236_()
                        .m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_11893_,
                        SoundSource.HOSTILE, 1.5F, 1.5F);
                break;
            }
            case STAR_BACKLEAP:
                hover();
                start(STAR_LINE, 16);
                ErlangGreatMoves.say(this, "message.wukong.erlang.line.nine_skies");
                break;
            case STAR_LINE: {
                // Fires toward aim (set during STAR_LINE) raised by 1.2, or 8 blocks ahead without
                // it; the 4-step lunge arc then carries him there.
                Vec3 to = aim != null ? aim.m_82520_(0.0, 1.2, 0.0) : m_20182_().m_82549_(facing().m_82490_(8.0));
                Vec3 burst = m_20182_().m_82520_(0.0, 1.1, 0.0);
                DivineLightEntity.burst((ServerLevel) m_9236_(), burst, to.m_82546_(burst), 4.5, 15003903, 0.45F,
                        12);
                DivineLightEntity.ring((ServerLevel) m_9236_(), burst, to.m_82546_(burst), 1.6, 16756766, 0.1F, 10);
                DivineLightEntity.lance((ServerLevel) m_9236_(), burst,
                        to.m_82549_(to.m_82546_(burst).m_82541_().m_82490_(3.0)), 16756766, 0.5F, 10);
                beginArc(to, 0.0, 4);
                struck.clear();
                start(STAR_LUNGE, 5);
                m_5496_(SoundEvents.f_12519_, 2.0F, 1.3F);
                break;
            }
            case STAR_LUNGE:
                hover();
                // STAR_CAST runs 44 steps in ErlangGreatMoves.starCastTick while he hovers.
                start(STAR_CAST, 44);
                break;
            case STAR_CAST: {
                // Dives to 3.5 past the target, or 5 ahead and 3 down without one; the beam runs
                // 20 blocks from him in the direction away from the landing spot.
                Vec3 land = target != null ? landingPast(target, 3.5)
                        : m_20182_().m_82549_(dashDirection.m_82490_(5.0)).m_82492_(0.0, 3.0, 0.0);
                Vec3 sky = m_20182_().m_82520_(0.0, 1.0, 0.0);
                beginArc(land, 0.0, 8);
                struck.clear();
                start(STAR_DIVE, 9);
                DivineLightEntity.beam((ServerLevel) m_9236_(), sky,
                        sky.m_82549_(sky.m_82546_(land).m_82541_().m_82490_(20.0)), 15003903, 0.08F, 30);
                m_5496_(SoundEvents.f_12519_, 2.0F, 1.6F);
                break;
            }
            case STAR_DIVE:
                // Landing also sheathes the sword.
                m_20242_(false);
                setSwordDrawn(false);
                snowBurst((ServerLevel) m_9236_(), m_20182_(), 1.5);
                start(STAR_LAND, 14);
                break;
            case FLIP_PLANT:
                start(FLIP_RUN, 12);
                break;
            case FLIP_RUN:
                // Runs in to 0.8 short of the target; FLIP_JUMP then flips over to 2.4 beyond it.
                beginArc(target != null ? target.m_20182_().m_82546_(dashDirection.m_82490_(0.8))
                        : m_20182_().m_82549_(dashDirection.m_82490_(2.5)), 1.6, 9);
                start(FLIP_JUMP, 10);
                break;
            case FLIP_JUMP:
                beginArc(landingPast(target, 2.4), 1.8, 11);
                start(FLIP_SLASH, 12);
                break;
            case FLIP_SLASH:
                // The flip chain always ends by drawing the sword.
                start(DRAW_SWORD, 16);
                break;
            case DRAW_SWORD, SWORD_CHOP, PROPELLER, SPEAR_SPIN:
                backhopOr(target, 16);
                break;
            case CROSS_WINDUP:
                start(CROSS_CHOP, 13);
                break;
            case FLICKS:
                rest(18);
                break;
            case SLAM_WINDUP:
                // Leaps to 1.8 short of the target; SLAM_LEAP may end early on touching down.
                beginArc(landingNear(target, 1.8), 1.5, 11);
                start(SLAM_LEAP, 14);
                m_5496_(SoundEvents.f_11893_, 1.2F, 1.4F);
                break;
            case SLAM_LEAP: {
                // The slam lands 1.8 ahead: hits within 2.4 and sends a ring at three quarters of
                // the shockwave damage, then flips 4 blocks back.
                m_20242_(false);
                ServerLevel level = (ServerLevel) m_9236_();
                Vec3 at = m_20182_().m_82549_(facing().m_82490_(1.8));
                strikeAround(at, 2.4, 1.1F, 1.0, 0.3);
                snowBurst(level, at, 2.2);
                ShockwaveEntity.ring(level, this, at, 6.0, shockwaveDamage() * 0.75F);
                m_5496_(SoundEvents.f_11913_, 1.5F, 1.0F);
                beginArc(m_20182_().m_82546_(facing().m_82490_(4.0)), 1.8, 13);
                start(SLAM_FLIP, 14);
                break;
            }
            case GOLD_THRUST:
                rest(18);
                break;
            case LIGHTNING_DASH:
                // Clears the great-move dash flag; with skyAfterDash set, the great move carries
                // on through skyRise instead of resting.
                great.beamsDash = false;
                if (great.skyAfterDash) {
                    great.skyAfterDash = false;
                    ErlangGreatMoves.skyRise(this);
                    break;
                }
                rest(16);
                break;
            case TWIRL_GUARD:
                // Without parries, a coin flip decides between rest and burst; any parry always
                // leads to the burst.
                if (parries <= 0 && !f_19796_.m_188499_()) {
                    rest(12);
                    break;
                }
                start(GOLD_BURST, 10);
                break;
            case GOLD_BURST:
                rest(14);
                break;
            case PALM_BACKJUMP:
                // Stops in the air, then clears the m_20242_ flag so he drops into PALM_GUARD.
                hover();
                m_20242_(false);
                start(PALM_GUARD, 12);
                break;
            case PALM_GUARD:
                start(YOKE_BEAM, 14);
                break;
            case YOKE_BEAM:
                start(YOKE_WALK, 20);
                break;
            case YOKE_WALK:
                beginArc(m_20182_().m_82549_(facing().m_82490_(2.0)), 1.2, 12);
                start(DISK_LEAP, 13);
                break;
            case DISK_LEAP:
                rest(16);
                break;
            case HIT_BURST:
                // After the hit burst, flips to 3 blocks beyond the target.
                beginArc(landingPast(target, 3.0), 2.2, 15);
                start(BACKFLIP_OVER, 16);
                break;
            case BACKFLIP_OVER:
                rest(12);
                break;
            case LUNGE_WINDUP:
                struck.clear();
                start(LUNGE, 8);
                break;
            case LUNGE:
                start(RISING_FLICK, 11);
                break;
            case RISING_FLICK:
                backhopOr(target, 18);
                break;
            case CHASE_STAB:
                start(CHASE_HIGH, 13);
                break;
            case CHASE_HIGH:
                start(CHASE_HOPS, 18);
                break;
            case CHASE_HOPS:
                start(WHEEL, 9);
                break;
            case DOMAIN:
                // The flying kick aims 0.8 short of the target's position, raised 0.6; without a
                // target, aim falls back to 6 blocks ahead.
                aimDash(target);
                aim = target != null ? target.m_20182_() : m_20182_().m_82549_(dashDirection.m_82490_(6.0));
                beginArc(aim.m_82546_(dashDirection.m_82490_(0.8)).m_82520_(0.0, 0.6, 0.0), 1.0, 10);
                struck.clear();
                start(FLYING_KICK, 12);
                m_5496_(SoundEvents.f_12519_, 2.0F, 1.1F);
                break;
            case FLYING_KICK:
                m_20242_(false);
                // Lands with the golden lightning blast 0.8 ahead.
                ErlangGreatMoves.goldenLightningBlast(this, (ServerLevel) m_9236_(),
                        m_20182_().m_82549_(facing().m_82490_(0.8)));
                start(KICK_LANDING, 10);
                break;
            case HIGH_STANCE:
                start(DOWN_SWING, 9);
                break;
            case DOWN_SWING:
                start(RISING_LEAP, 8);
                break;
            case RISING_LEAP:
                // HANG lasts up to 22 steps but ends early on touching down.
                start(HANG, 22);
                break;
            case HANG:
                m_20242_(false);
                start(HANG_LAND, 8);
                break;
            case HANG_LAND:
                backhopOr(target, 16);
                break;
            case RING_WINDUP:
                start(RING_SLASH, 12);
                break;
            case RING_SLASH:
                backhopOr(target, 18);
                break;
            case DISC_RISE:
                // Dives at 1.3 blocks per step to 0.6 short of the target.
                diveAt(target, 1.3, -0.6);
                start(DISC_DIVE, 16);
                m_5496_(SoundEvents.f_12232_, 2.0F, 1.2F);
                break;
            case DISC_DIVE: {
                // The disc impact 0.8 ahead hits within 3 and adds a dome and a ring.
                m_20242_(false);
                ServerLevel level = (ServerLevel) m_9236_();
                Vec3 at = m_20182_().m_82549_(facing().m_82490_(0.8));
                snowBurst(level, at, 3.0);
                DivineLightEntity.dome(level, at, 4.5, 16054527, 14);
                strikeAround(at, 3.0, 1.1F, 1.2, 0.4);
                ShockwaveEntity.ring(level, this, at, 6.0, shockwaveDamage() * 0.75F);
                m_5496_(SoundEvents.f_11913_, 1.8F, 1.0F);
                start(DIVE_IMPACT, 12);
                break;
            }
            case NEEDLE_RAIN, NEEDLE_HOVER:
                ErlangGreatMoves.needleRainNext(this, action, target);
                break;
            case DIVE_PLUNGE:
                ErlangGreatMoves.domeImpact(this, (ServerLevel) m_9236_(), m_20182_());
                start(DIVE_IMPACT, 12);
                break;
            case PALM_RUSH:
                rest(16);
                break;
            case SKY_PLUNGE:
                // Lands from the sky plunge and stands on the spear for 11 steps before pogoing.
                m_20242_(false);
                groundCrack((ServerLevel) m_9236_(), m_20182_(), 1.0);
                m_5496_(SoundEvents.f_12515_, 2.0F, 0.8F);
                start(SPEAR_PERCH, 11);
                break;
            case SPEAR_PERCH:
                start(POGO, 19);
                break;
            case POGO:
                // The pogo plunge lands 1 block short of the target.
                beginArc(target != null ? target.m_20182_().m_82546_(dashDirection.m_82490_(1.0))
                        : m_20182_().m_82549_(dashDirection.m_82490_(2.0)), 1.6, 10);
                start(POGO_PLUNGE, 11);
                break;
            case POGO_PLUNGE:
                m_20242_(false);
                start(HALO_RISE, 16);
                break;
            case HALO_RISE: {
                // Locks aim on the target and arcs to 5 blocks beyond it and 2 up; LANCE_DIVE
                // fires at aim halfway.
                aim = target != null ? target.m_20182_() : m_20182_().m_82549_(dashDirection.m_82490_(4.0));
                Vec3 past = aim.m_82549_(dashDirection.m_82490_(5.0)).m_82520_(0.0, 2.0, 0.0);
                beginArc(past, 0.5, 12);
                start(LANCE_DIVE, 13);
                break;
            }
            case LANCE_DIVE:
                ErlangGreatMoves.beginEyeGlide(this, target);
                break;
            case EYE_GLIDE:
                m_20242_(false);
                rest(20);
                break;
            case COUNTER_SLASH:
                beginArc(landingPast(target, 2.0), 1.8, 11);
                start(COUNTER_FLIP, 12);
                break;
            case COUNTER_FLIP:
                rest(14);
                break;
            case BEAM_CHARGE:
                // Fires on the last charge step, then BEAM_FIRE shows sparks for 16 steps.
                fireBeam();
                start(BEAM_FIRE, 16);
                break;
            case BEAM_FIRE:
                rest(10);
                // Awakened: half the time no wait at all, otherwise 120; not awakened: 180.
                beamCooldown = isAwakened() && f_19796_.m_188499_() ? 0 : isAwakened() ? 120 : 180;
                break;

            // --- lion form ---
            case TRANSFORM:
                // IDLE is set before becomeLion; the next idle tick chooses a lion move.
                setAction(IDLE);
                becomeLion();
                break;
            case POUNCE_WINDUP:
                // leapAt reads the current target rather than the target passed in.
                leapAt(m_5448_());
                start(POUNCING, 40);
                break;
            case POUNCING:
                setAction(IDLE);
                // The smash happens only if he is on the ground when POUNCING ends; either way the
                // next pounce waits 70.
                if (m_20096_()) {
                    smash(6.0, 2.5, 1.0F);
                }
                dashCooldown = 70;
                break;
            case GLAIVE_WINDUP:
                // The swing lands as the windup ends. With combo 2 from chooseLionMove there are
                // two swings, the second only if the target is within 6 blocks.
                glaiveSwing(target);
                start(GLAIVE_SWING, 5);
                break;
            case GLAIVE_SWING:
                if (--combo > 0 && target != null && m_20270_(target) <= 6.0) {
                    start(GLAIVE_WINDUP, 6);
                    break;
                }
                setAction(IDLE);
                meleeCooldown = 25;
                break;
            case LION_ROAR:
                setAction(IDLE);
                // The roar's ring goes out when the roar ends: 10 blocks wide at three quarters of
                // the shockwave damage.
                if (m_9236_() instanceof ServerLevel level) {
                    ShockwaveEntity.ring(level, this, m_20182_(), 10.0, shockwaveDamage() * 0.75F);
                    level.m_8767_(ParticleTypes.f_235902_, m_20185_(), m_20227_(1.0), m_20189_(), 1, 0.0, 0.0, 0.0, 0.0);
                }
                lionRoarCooldown = 160;
                break;

            default:
                rest(10);
                break;
        }
    }

    /**
     * Shared swing: face the foe and step forward until the hit tick, then strike
     * on tick {@code t == hitAt} and draw a light crescent along the swing.
     */
    private void combo(ServerLevel level, @Nullable LivingEntity target, int t, int hitAt,
                       double lunge, double range, double halfAngle, float dmg, double kb, double up, int crescent) {
        // Turns toward the foe only before the hit step, so the swing direction is fixed then. The
        // lunge continues through the hit step itself and stops after: with hitAt 5 it runs on
        // steps 0 to 5.
        if (t < hitAt) faceFoe(target);
        if (t < hitAt + 1) stepForward(lunge);
        else still();
        if (t == hitAt) {
            // The swing sound's pitch varies between 0.8 and 1.2.
            strike(range, halfAngle, dmg, kb, up);
            m_5496_(SoundEvents.f_12317_, 1.4F, 0.8F + f_19796_.m_188501_() * 0.4F);
            crescent(level, crescent);
        }
    }

    /**
     * Draws the light crescent of a swing; a negative style draws none.
     */
    private void crescent(ServerLevel level, int k) {
        // Styles 0 to 3 each draw a different arc at chest height; any higher style draws the low
        // arc near the feet.
        if (k < 0) return;
        Vec3 f = facing();
        Vec3 right = f.m_82524_(-1.5707964F);
        Vec3 up = new Vec3(0.0, 1.0, 0.0);
        Vec3 base = m_20182_().m_82520_(0.0, 1.2, 0.0);
        switch (k) {
            case 0 -> DivineLightEntity.arc(level, base,
                    f.m_82549_(right.m_82490_(0.4)),
                    right.m_82490_(-1.0).m_82520_(0.0, -0.6, 0.0), 3.455751918948773, 2.8, 0.6F, 0xE4F0FF, 9);
            case 1 -> DivineLightEntity.arc(level, base.m_82549_(right.m_82490_(-0.4)),
                    right, up.m_82549_(f.m_82490_(0.3)), 2.9845130209103035, 2.9, 0.7F, 0xE4F0FF, 9);
            case 2 -> DivineLightEntity.arc(level, base.m_82549_(right.m_82490_(0.4)),
                    right.m_82490_(-1.0), up.m_82490_(-1.0).m_82549_(f.m_82490_(0.2)), -2.9845130209103035, 2.9, 0.7F,
                    0xE4F0FF, 9);
            case 3 -> DivineLightEntity.arc(level, base.m_82520_(0.0, 0.3, 0.0),
                    up, right, 5.026548385620117, 3.6999999999999997, 0.6F, 0xE4F0FF, 10);
            default -> DivineLightEntity.arc(level, m_20182_().m_82520_(0.0, 0.45, 0.0),
                    up, right.m_82490_(-1.0), -5.026548385620117, 3.9, 0.55F, 0xE4F0FF, 10);
        }
    }

    private void comboNext(@Nullable LivingEntity target, int next, int early) {
        // combo is shared with the lion glaive chain; the crescent chain sets it to 6 at its
        // start.
        combo--;
        // The chain continues only with a live target within 6.1 blocks while combo stays
        // positive.
        if (combo > 0 && target != null && target.m_6084_() && m_20270_(target) <= 6.1) {
            start(next, early);
        } else {
            backhopOr(target, 20);
        }
    }

    void backhopOr(@Nullable LivingEntity target, int rest) {
        // Rests without a target, or one time in three.
        if (target == null || f_19796_.m_188503_(3) == 0) {
            rest(rest);
            return;
        }
        // The flat direction away from the target, or straight back from facing when standing on
        // it.
        Vec3 away = m_20182_().m_82546_(target.m_20182_()).m_82542_(1, 0, 1);
        away = away.m_82556_() < 0.0001 ? facing().m_82490_(-1) : away.m_82541_();
        // One leap in three is the longer backflip: 4.5 blocks, 2.0 high over 15 steps, against a
        // 4-block hop 0.9 high over 11 steps.
        boolean bladeDraw = f_19796_.m_188503_(3) == 0;
        Vec3 to = openTowards(m_20182_().m_82520_(0, 0.6, 0),
                m_20182_().m_82549_(away.m_82490_(bladeDraw ? 4.5 : 4.0)).m_82520_(0, 0.6, 0)).m_82492_(0, 0.6, 0);
        beginArc(to, bladeDraw ? 2.0 : 0.9, bladeDraw ? 15 : 11);
        start(bladeDraw ? BACKFLIP : BACKHOP, bladeDraw ? 16 : 12);
        inkSmoke((ServerLevel) m_9236_());
        // moveCooldown is raised to half the rest: 10 for backhopOr(target, 20).
        moveCooldown = Math.max(moveCooldown, rest / 2);
    }

    private void guard(int cooldown) {
        // A fresh guard forgets earlier parries; guardCooldown 140 keeps reactToBlow from raising
        // another guard soon.
        parries = 0;
        guardLeft = 0;
        start(GUARD, cooldown);
        guardCooldown = 140;
    }

    public boolean isGuarding() {
        // TWIRL_GUARD guards only from its tenth step; GUARD, PARRY and PALM_GUARD guard
        // throughout.
        int action = getAction();
        return action == GUARD || action == PARRY
                || (action == TWIRL_GUARD && stageTime >= 10)
                || action == PALM_GUARD;
    }

    private void kick(ServerLevel level, int t, int at, float power, double push, double lift) {
        // Every kick reaches 2.8 within 70 degrees, with a small star at the foot.
        if (t == at) {
            strike(2.8, 70, power, push, lift);
            Vec3 foot = m_20182_().m_82520_(0, 1.2, 0).m_82549_(facing().m_82490_(1.1));
            goldStar(level, foot, facing(), 1.0);
            m_5496_(SoundEvents.f_12314_, 1.5f, 0.9f);
        }
    }

    private void strafe(LivingEntity target) {
        // Picks a point on a circle around the target: the current offset turned 0.5 to 0.9
        // radians either way, its length clamped to 4 to 7 blocks. From 10 blocks away he circles
        // at 7.
        Vec3 from = m_20182_().m_82546_(target.m_20182_());
        double spin = (f_19796_.m_188499_() ? 1 : -1) * (0.5 + f_19796_.m_188500_() * 0.4);
        Vec3 to = target.m_20182_().m_82549_(from.m_82524_((float) spin).m_82541_().m_82490_(Mth.m_14008_(from.m_82553_(), 4.0, 7.0)));
        aim = to;
        // A strafe lasts 22 to 35 steps.
        start(STRAFE, 22 + f_19796_.m_188503_(14));
    }

    private void strafeTick(@Nullable LivingEntity target, int t) {
        faceFoe(target);
        // Asks for a path to aim every 10 steps or when the last path is done.
        if (aim != null && (t % 10 == 0 || m_21573_().m_26571_())) {
            m_21573_().m_26519_(aim.f_82479_, aim.f_82480_, aim.f_82481_, 0.9);
        }
        if (t % 6 == 0) {
            m_5496_(SoundEvents.f_12317_, 0.4f, 1.8f);
        }
    }

    private void flicksTick(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Hop back first, then loose three waves at the foe.
        if (t == 0) {
            // The hop back is 3 blocks along -dashDirection over 8 steps; the waves leave on steps
            // 12, 17 and 21.
            Vec3 back = m_20182_().m_82546_(dashDirection.m_82490_(3.0));
            beginArc(openTowards(m_20182_().m_82520_(0, 0.5, 0), back.m_82520_(0, 0.5, 0)).m_82492_(0, 0.5, 0), 1.0, 8);
        }
        if (t < 8) followArc(t); else still();
        faceFoe(target);
        if (t == 12 || t == 17 || t == 21) {
            Vec3 toFoe = target != null
                    ? target.m_20182_().m_82520_(0, 1, 0).m_82546_(m_20182_().m_82520_(0, 1.2, 0))
                    : facing();
            // Waves start 0.8 ahead at 1.2 height, aimed at the foe's body; only the third gets
            // tilt -1.
            waves.add(new Wave(m_20182_().m_82520_(0, 1.2, 0).m_82549_(facing().m_82490_(0.8)), toFoe.m_82541_(), (t == 21) ? -1 : 1));
            m_5496_(SoundEvents.f_12317_, 1.5f, 1.4f);
        }
    }

    private void tickWaves(ServerLevel level) {
        // Wave damage is 0.55 times the current attack damage, read once per tick.
        float harm = (float) m_21133_(Attributes.f_22281_) * 0.55f;
        for (Wave wave : waves) {
            Vec3 next = wave.at.m_82549_(wave.direction.m_82490_(0.9));
            BlockHitResult wall = level.m_45547_(new ClipContext(wave.at, next, ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE, this));
            // A wave whose next step meets a block is spent: it neither hits nor draws, and is
            // removed after the loop.
            if (wall.m_6662_() != HitResult.Type.MISS) {
                wave.left = 0;
                continue;
            }
            for (LivingEntity victim : level.m_6443_(LivingEntity.class,
                    new AABB(wave.at, next).m_82400_(1.0), this::isFoe)) {
                // Hurts only foes whose box, grown by 0.6, is crossed by this step's segment, and
                // each at most once per wave.
                if (victim.m_20191_().m_82400_(0.6).m_82371_(wave.at, next).isPresent()
                        && wave.hit.add(victim.m_20148_())) {
                    hurtFoe(victim, harm, wave.direction, 0.5, 0.0);
                }
            }

            // Draw the wave as a crescent tilted to one side.
            Vec3 across = wave.direction.m_82537_(new Vec3(0, 1, 0));
            // Covers a vertical direction, where the cross product with up is zero.
            across = across.m_82556_() < 0.0001 ? new Vec3(1, 0, 0) : across.m_82541_();
            Vec3 tiltUp = new Vec3(0, 1, 0).m_82549_(across.m_82490_(0.35 * wave.tilt)).m_82541_();
            DivineLightEntity.arc(level, next.m_82546_(wave.direction.m_82490_(0.6)), wave.direction.m_82537_(tiltUp),
                    tiltUp.m_82490_(-1), Math.PI, 0.9, 0.35f, 0xE4F0FF, 3);
            // Drawn first, then moved on: 14 steps of 0.9 blocks.
            wave.at = next;
            wave.left--;
        }
        // Removal waits until after the loop, because the list is being iterated above.
        waves.removeIf(wave -> wave.left <= 0);
    }

    private void lightningDashTick(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Steps 0 to 4 wind up (bolts on step 2), steps 5 to 11 dash, and later steps stand still;
        // with 18 ticks, steps 12 to 16 are the pause.
        if (t < 5) {
            faceFoe(target);
            still();
            aimDash(target);
            if (t == 2) {
                for (int i = 0; i < 4; i++) {
                    Vec3 spot = m_20182_().m_82549_(randomFlat().m_82490_(1.5 + f_19796_.m_188500_() * 2.0));
                    DivineLightEntity.bolt(level, spot.m_82520_(0, 6, 0), spot, 0xFFF4C8, 0.25f, 6);
                }
                m_5496_(SoundEvents.f_12089_, 1.5f, 1.6f);
            }
        } else if (t < 12) {
            Vec3 before = m_20182_();
            // 1.0 per step along the locked heading, hitting once per foe along the way.
            m_20334_(dashDirection.f_82479_ * fast(1.0), m_20184_().f_82480_, dashDirection.f_82481_ * fast(1.0));
            DivineLightEntity.bolt(level, before.m_82520_(0, 0.5, 0),
                    before.m_82549_(dashDirection.m_82490_(fast(1.0))).m_82520_(0, 0.5, 0), 0xFFF4C8, 0.14f, 6);
            strikeLine(level, before.m_82520_(0, 1, 0), before.m_82549_(dashDirection.m_82490_(fast(1.0))).m_82520_(0, 1, 0), 1.0, 1.0f, 1.0);
            // Contact within 1.6 blocks or f_19862_ sets stageTime to 12, so the next step stands
            // still.
            if ((target != null && m_20270_(target) < 1.6) || f_19862_) stageTime = 12;
        } else {
            still();
        }
    }

    private void domainTick(ServerLevel level, @Nullable LivingEntity target, int t) {
        // The domain appears on step 2; from step 5 on, every third step raises a short column 5
        // to 9 blocks away.
        faceFoe(target);
        still();
        Vec3 at = m_20182_().m_82549_(facing().m_82490_(0.5));
        if (t == 2) {
            DivineLightEntity.ring(level, at.m_82520_(0, 2, 0).m_82546_(facing().m_82490_(0.6)), facing(), 3.0,
                    0xFFB01E, 0.16f, 26);
            DivineLightEntity.beam(level, at.m_82520_(0, 2.5, 0), at.m_82520_(0, 14, 0), 0xFFEDB0, 0.12f, 24);
            DivineLightEntity.dome(level, m_20182_(), 4.0, 0xE8F0FF, 24);
            m_5496_(SoundEvents.f_11736_, 2.0f, 1.3f);
        }
        if (t > 4 && t % 3 == 0) {
            Vec3 spot = m_20182_().m_82549_(randomFlat().m_82490_(5.0 + f_19796_.m_188500_() * 4.0));
            DivineLightEntity.beam(level, spot, spot.m_82520_(0, 2.5 + f_19796_.m_188500_() * 2, 0), 0xE4F0FF, 0.06f, 8);
        }

        level.m_8767_(GOLD_SPARK, at.f_82479_, at.f_82480_ + 2.3, at.f_82481_, 2, 0.1, 0.2, 0.1, 0.0);
    }

    private void flyingKickTick(ServerLevel level, @Nullable LivingEntity target, int t) {
        Vec3 before = m_20182_();
        // Follows the kick arc from finishAction on DOMAIN and hits along the path; within 1.8
        // blocks of the target it ends on the next step.
        followArc(t);
        strikeLine(level, before.m_82520_(0, 1, 0), m_20182_().m_82520_(0, 1, 0), 1.0, 0.6f, 0.4);
        level.m_8767_(ParticleTypes.f_123810_, m_20185_(), m_20186_() + 1, m_20189_(), 2, 0.2, 0.2, 0.2, 0.0);
        if (target != null && m_20270_(target) < 1.8) actionTicks = 1;
    }

    private void pogoTick(ServerLevel level, @Nullable LivingEntity target, int t) {
        faceFoe(target);
        // A hop starts every 6 steps as a 5-step arc: 1.8 blocks when the foe is beyond 3,
        // otherwise 0.4.
        int hop = t % 6;
        if (hop == 0) {
            aimDash(target);
            // Long hops while the foe is far, short ones once close.
            beginArc(m_20182_().m_82549_(dashDirection.m_82490_(target != null && m_20270_(target) > 3 ? 1.8 : 0.4)), 1.0, 5);
            groundCrack(level, m_20182_(), 0.4);
            m_5496_(SoundEvents.f_12515_, 1.0f, 1.3f);
        }
        followArc(hop);
    }

    private void diveTick(ServerLevel level, int t) {
        // Ends the dive on touching down after step 1, leaving the impact to finishAction.
        followArc(t);
        level.m_8767_(ParticleTypes.f_123810_, m_20185_(), m_20186_() + 1, m_20189_(), 2, 0.2, 0.4, 0.2, 0.0);
        if (t > 1 && m_20096_()) actionTicks = 1;
    }

    private void skyPlungeTick(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Steps 0 to 8 rise to 6 up and 2.5 ahead. Step 9 hovers and starts a straight 6-block
        // drop over 5 steps, which ends on touching down after step 10.
        if (t == 0) {
            aimDash(target);
            beginArc(m_20182_().m_82549_(dashDirection.m_82490_(2.5)).m_82520_(0, 6, 0), 0.5, 9);
            m_5496_(SoundEvents.f_11893_, 1.5f, 1.3f);
        }
        if (t < 9) {
            followArc(t);
            return;
        }

        if (t == 9) {
            hover();
            beginArc(m_20182_().m_82492_(0, 6, 0), 0, 5);
        }
        followArc(t - 9);
        level.m_8767_(ParticleTypes.f_123810_, m_20185_(), m_20186_() + 1, m_20189_(), 2, 0.2, 0.4, 0.2, 0.0);
        if (t > 10 && m_20096_()) actionTicks = 1;
    }

    void diveAt(@Nullable LivingEntity target, double speed, double standoff) {
        // Aims standoff blocks along dashDirection from the target, a negative value meaning short
        // of it; without a target, 4 straight down. Steps are distance over speed, rounded up and
        // clamped to 3 to 16: 8 blocks at 1.4 gives 6.
        Vec3 spot = target != null
                ? target.m_20182_().m_82549_(dashDirection.m_82490_(standoff))
                : m_20182_().m_82492_(0, 4, 0);
        int ticks = Mth.m_14045_((int) Math.ceil(spot.m_82554_(m_20182_()) / speed), 3, 16);
        beginArc(spot, 0, ticks);
    }

    private void diveImpact(boolean sky) {
        // The impact 0.8 ahead hits within 2.8 at 1.15 strength, then draws effects by kind and
        // sends a ring at three quarters of the shockwave damage.
        m_20242_(false);
        ServerLevel level = (ServerLevel) m_9236_();
        Vec3 at = m_20182_().m_82549_(facing().m_82490_(0.8));
        strikeAround(at, 2.8, 1.15f, 1.2, 0.4);
        if (sky) {
            Vec3 side = facing().m_82524_(1.5707964f);
            DivineLightEntity.beam(level, at.m_82549_(side.m_82490_(2.0)).m_82520_(0, 2.4, 0), at.m_82546_(side.m_82490_(2.0)).m_82520_(0, 0.1, 0),
                    0xE4F0FF, 0.25f, 8);
            DivineLightEntity.beam(level, at.m_82546_(side.m_82490_(2.0)).m_82520_(0, 2.4, 0), at.m_82549_(side.m_82490_(2.0)).m_82520_(0, 0.1, 0),
                    0xE4F0FF, 0.25f, 8);
            DivineLightEntity.burst(level, at.m_82520_(0, 0.6, 0), new Vec3(0, 1, 0), 3.0, 0xE4F0FF, 0.3f, 12);
        } else {
            DivineLightEntity.dome(level, at, 2.6, 0xF2F6FF, 14);
        }
        level.m_8767_(ParticleTypes.f_123756_, at.f_82479_, at.f_82480_ + 0.3, at.f_82481_, 6, 0.5, 0.2, 0.5, 0.0);
        snowBurst(level, at, 2.4);
        ShockwaveEntity.ring(level, this, at, 6.0, shockwaveDamage() * 0.75f);
        m_5496_(SoundEvents.f_11913_, 1.8f, 1.0f);
        m_5496_(SoundEvents.f_12515_, 2.0f, 0.6f);
    }

    private void goldenBurst(ServerLevel level, double radius) {
        // Hits everything within radius at 0.7 strength with a strong push (1.6) and a 0.4 lift.
        Vec3 chest = m_20182_().m_82520_(0, 1.2, 0);
        goldStar(level, chest.m_82549_(facing().m_82490_(0.5)), facing(), 2.6);
        DivineLightEntity.burst(level, chest, new Vec3(0, 1, 0), radius, 0xFFEDB0, 0.4f, 10);
        DivineLightEntity.dome(level, m_20182_(), radius, 0xFFE8B0, 10);
        level.m_8767_(ParticleTypes.f_123747_, chest.f_82479_, chest.f_82480_, chest.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
        level.m_8767_(GOLD_SPARK, chest.f_82479_, chest.f_82480_, chest.f_82481_, 40, 1.2, 0.8, 1.2, 0.0);
        strikeAround(m_20182_(), radius, 0.7f, 1.6, 0.4);
        m_5496_(SoundEvents.f_11913_, 1.2f, 1.6f);
        m_5496_(SoundEvents.f_276532_, 2.0f, 1.0f);
    }

    private void callXiaotian(ServerLevel level) {
        // Only one hound at a time.
        if (!level.m_6443_(XiaotianEntity.class, m_20191_().m_82400_(32), LivingEntity::m_6084_).isEmpty()) {
            return;
        }
        XiaotianEntity hound = (XiaotianEntity) ModEntities.XIAOTIAN.get().m_20615_(level);
        if (hound == null) return;
        hound.m_7678_(m_20185_() + 1.5, m_20186_(), m_20189_(), m_146908_(), 0);
        hound.m_6710_(m_5448_());
        level.m_7967_(hound);
        level.m_8767_(ParticleTypes.f_123755_, hound.m_20185_(), hound.m_20227_(0.5), hound.m_20189_(), 20, 0.4, 0.4, 0.4, 0.02);
        hound.m_5496_(SoundEvents.f_12620_, 3.0f, 0.8f);
    }

    @Nullable
    private XiaotianEntity hound() {
        List<XiaotianEntity> hounds = m_9236_().m_6443_(XiaotianEntity.class, m_20191_().m_82400_(24), LivingEntity::m_6084_);
        return hounds.isEmpty() ? null : hounds.get(0);
    }

    private void houndPounces(@Nullable LivingEntity target) {
        XiaotianEntity hound = hound();
        // The second argument of pounceAt is false for leaps and true for the dash dive.
        if (hound != null && target != null) hound.pounceAt(target, false);
    }

    private void houndDivesAt(@Nullable LivingEntity target) {
        XiaotianEntity hound = hound();
        if (hound != null && target != null) hound.pounceAt(target, true);
    }

    private void houndRunsWith(@Nullable LivingEntity target) {
        XiaotianEntity hound = hound();
        if (hound != null && target != null) hound.chargeAt(target);
    }

    Vec3 facing() {
        // A unit flat vector from the entity yaw; faceTowards keeps yaw, head and body equal, so
        // this matches the body.
        return Vec3.m_82498_(0, m_146908_());
    }

    void beginArc(Vec3 to, double lift, int ticks) {
        // Records the arc from the current position, with at least one step so followArc never
        // divides by zero. It also raises the m_20242_ flag, which followArc clears at the end.
        arcFrom = m_20182_();
        arcTo = to;
        arcHeight = lift;
        arcTicks = Math.max(1, ticks);
        m_20242_(true);
        m_21573_().m_26573_();
    }

    // Moves along a parabola from arcFrom to arcTo that peaks arcHeight above the line; true once it lands.
    boolean followArc(int t) {
        // f is the fraction done after this step, and the bump 4 * lift * f * (1 - f) peaks at
        // lift halfway: with 10 steps and lift 1.6, step 4 gives f 0.5 and the full 1.6. The
        // velocity is set to exactly the gap to that point.
        double f = Math.min(1.0, (t + 1) / (double) arcTicks);
        Vec3 point = arcFrom.m_165921_(arcTo, f).m_82520_(0, arcHeight * 4 * f * (1 - f), 0);
        m_20256_(point.m_82546_(m_20182_()));
        f_19812_ = true;
        // The last step clears the m_20242_ flag; calls past the end keep aiming at arcTo.
        if (f >= 1.0) {
            m_20242_(false);
            return true;
        }
        return false;
    }

    void followArcOrHover(int t) {
        // Follows the arc, keeps the m_20242_ flag raised on its last step so he stays up, and
        // hovers after that.
        if (t < arcTicks - 1) followArc(t);
        else if (t == arcTicks - 1) {
            followArc(t);
            m_20242_(true);
        } else hover();
    }

    void hover() {
        // Stops, raises the m_20242_ flag and zeroes all velocity.
        m_21573_().m_26573_();
        m_20242_(true);
        m_20256_(Vec3.f_82478_);
    }

    void still() {
        // Keeps only vertical velocity, so he can still fall.
        m_21573_().m_26573_();
        m_20256_(m_20184_().m_82542_(0, 1, 0));
    }

    private void stepForward(double scale) {
        // Paced forward velocity along facing, with vertical velocity untouched.
        m_21573_().m_26573_();
        Vec3 facing = facing();
        m_20334_(facing.f_82479_ * fast(scale), m_20184_().f_82480_, facing.f_82481_ * fast(scale));
    }

    void faceFoe(@Nullable LivingEntity target) {
        if (target != null) faceTowards(target.m_20182_());
    }

    void aimDash(@Nullable LivingEntity target) {
        // Updates dashDirection only when the target is not right on top of him; if it is still
        // zero afterwards, facing is used.
        if (target != null) {
            Vec3 flat = new Vec3(target.m_20185_() - m_20185_(), 0, target.m_20189_() - m_20189_());
            if (flat.m_82556_() > 0.0001) dashDirection = flat.m_82541_();
        }
        if (dashDirection.m_82556_() < 0.0001) dashDirection = facing();
    }

    // ----- landing points -----

    /** A spot on his side of the target, up to {@code shortOf} blocks before it. */
    Vec3 landingNear(@Nullable LivingEntity target, double shortOf) {
        // With the target 1 block away and shortOf 1.2, the spot is his own position, since the
        // step back from the target is capped at the flat distance.
        if (target == null) {
            return m_20182_().m_82549_(dashDirection.m_82490_(3.0));
        }
        Vec3 toMe = new Vec3(target.m_20185_() - m_20185_(), 0, target.m_20189_() - m_20189_());
        Vec3 toward = toMe.m_82556_() < 1.0E-4 ? facing() : toMe.m_82541_();
        return target.m_20182_().m_82546_(toward.m_82490_(Math.min(shortOf, toMe.m_82553_())));
    }

    /** A spot {@code past} blocks beyond the target, on the far side from him. */
    Vec3 landingPast(@Nullable LivingEntity target, double past) {
        // Without a target, past + 2 blocks along dashDirection. Otherwise past blocks beyond the
        // target along the line from him, clipped against walls.
        if (target == null) {
            return m_20182_().m_82549_(dashDirection.m_82490_(past + 2.0));
        }
        Vec3 toMe = new Vec3(target.m_20185_() - m_20185_(), 0, target.m_20189_() - m_20189_());
        Vec3 toward = toMe.m_82556_() < 1.0E-4 ? facing() : toMe.m_82541_();
        // Stop short of any wall between the target and the spot beyond it.
        Vec3 deep = target.m_20182_().m_82549_(toward.m_82490_(past));
        Vec3 at = openTowards(target.m_20182_().m_82520_(0, 0.6, 0), deep.m_82520_(0, 0.6, 0)).m_82492_(0, 0.6, 0);
        return at;
    }

    /**
     * A raised spot near the target where he fits and can see the target from, scored by height and by how
     * close it is to nine blocks from him. Null if none is found.
     */
    @Nullable
    Vec3 findPerch(@Nullable LivingEntity target) {
        // 48 random samples at 5 to 14 blocks from the target, or from himself without one.
        Level level = m_9236_();
        Vec3 best = null;
        double bestScore = -1;
        Vec3 centre = target != null ? target.m_20182_() : m_20182_();
        for (int i = 0; i < 48; i++) {
            double angle = f_19796_.m_188500_() * 6.2831855F;
            double dist = 5 + f_19796_.m_188500_() * 9;
            int x = Mth.m_14107_(centre.f_82479_ + Math.cos(angle) * dist);
            int z = Mth.m_14107_(centre.f_82481_ + Math.sin(angle) * dist);
            // Scan down from ten blocks above his feet to three above, for the first sturdy top.
            int y = Mth.m_14107_(m_20186_()) + 10;
            // The first solid block with a sturdy top, scanning from 10 down to 3 above his feet,
            // decides the sample; if he does not fit on top of it, the sample is dropped.
            while (y >= Mth.m_14107_(m_20186_()) + 3) {
                BlockPos pos = new BlockPos(x, y, z);
                BlockState at = level.m_8055_(pos);
                if (at.m_60795_() || !at.m_60783_(level, pos, Direction.UP)) {
                    y--;
                    continue;
                }
                Vec3 roof = new Vec3(x + 0.5, y + 1.0, z + 0.5);
                if (!level.m_45756_(this, m_20191_().m_82383_(roof.m_82546_(m_20182_())))) {
                    break;
                }
                // The target must be visible from 2 above the roof, and the roof must be within 18
                // blocks of him.
                boolean seen = target == null || level.m_45547_(new ClipContext(roof.m_82520_(0, 2, 0),
                        target.m_146892_(), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this))
                        .m_6662_() == HitResult.Type.MISS;
                double buildable = m_20182_().m_82554_(roof);
                // Higher is better; best at about nine blocks from him.
                if (seen && buildable < 18) {
                    // A roof 6 blocks up and 12 away scores 6 - 0.6 = 5.4; one 4 up at exactly 9
                    // blocks scores 4, so the first wins.
                    double score = roof.f_82480_ - m_20186_() - Math.abs(buildable - 9) * 0.2;
                    if (score > bestScore) {
                        bestScore = score;
                        best = roof;
                    }
                }
                break;
            }
        }
        return best;
    }

    /** The nearest unblocked point to {@code to} along the way from {@code from}. */
    Vec3 openTowards(Vec3 from, Vec3 to) {
        BlockHitResult hit = m_9236_().m_45547_(new ClipContext(from, to,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        return hit.m_6662_() == HitResult.Type.MISS ? to : hit.m_82450_().m_82549_(from.m_82546_(to).m_82541_().m_82490_(0.8));
    }

    void faceTowards(Vec3 at) {
        // Height is ignored when checking whether the spot is right under him.
        if (at.m_82531_(m_20185_(), at.f_82480_, m_20189_()) < 1.0E-4) {
            return;
        }
        // Turn head and body to face the spot at once.
        m_21563_().m_24950_(at.f_82479_, at.f_82480_ + 1, at.f_82481_, 60.0F, 60.0F);
        // Yaw from the flat offset: a spot due +z gives 90 - 90 = 0. Head, body and entity yaw are
        // set at once, so facing() changes immediately.
        float yaw = (float) (Mth.m_14136_(at.f_82481_ - m_20189_(), at.f_82479_ - m_20185_()) * (180F / Math.PI)) - 90;
        m_146922_(yaw);
        f_20883_ = yaw;
        f_20885_ = yaw;
    }

    Vec3 randomFlat() {
        double angle = f_19796_.m_188500_() * 6.2831855F;
        return new Vec3(Math.cos(angle), 0, Math.sin(angle));
    }

    // ----- hits -----

    /**
     * Hit every foe within reach and within {@code arcDegrees} of his facing. Returns how many were hurt.
     */
    int strike(double reach, double arcDegrees, float strength, double knockback, double lift) {
        // Scans his box widened by reach + 1 and 2.5 vertically. A foe counts if its near edge is
        // within reach flatly, it is 2.5 below to 3 above, and, for arcs under 180, it lies within
        // arcDegrees of facing; foes under about 0.7 blocks skip the angle test. A 0.6-wide foe
        // 4.5 away gives 4.2, inside reach 4.3.
        Vec3 facing = facing();
        float damage = (float) m_21133_(Attributes.f_22281_) * strength;
        int struck = 0;
        for (LivingEntity entity : m_9236_().m_6443_(LivingEntity.class,
                m_20191_().m_82377_(reach + 1.0, 2.5, reach + 1.0), this::isFoe)) {
            Vec3 rel = entity.m_20182_().m_82546_(m_20182_());
            Vec3 horizontal = new Vec3(rel.f_82479_, 0, rel.f_82481_);
            if (horizontal.m_82553_() - entity.m_20205_() * 0.5 > reach) {
                continue;
            }
            if (rel.f_82480_ > 3 || rel.f_82480_ < -2.5) {
                continue;                               // too far above or below
            }
            if (arcDegrees < 180 && horizontal.m_82556_() > 0.5) {
                double off = Math.toDegrees(Math.acos(Mth.m_14008_(facing.m_82526_(horizontal.m_82541_()), -1, 1)));
                if (off > arcDegrees) {
                    continue;
                }
            }
            if (hurtFoe(entity, damage, horizontal, knockback, lift)) {
                struck++;
            }
        }
        return struck;
    }

    /** Hit every foe within {@code radius} of the centre, measured flat. Returns how many were hurt. */
    int strikeAround(Vec3 centre, double radius, float strength, double knockback, double lift) {
        // Flat distance only: each foe is measured at its own height, with half its width added to
        // the radius. struck is not used, so repeated calls hit again.
        float damage = (float) m_21133_(Attributes.f_22281_) * strength;
        int struck = 0;
        for (LivingEntity entity : m_9236_().m_6443_(LivingEntity.class,
                new AABB(centre, centre).m_82377_(radius + 0.5, 3.0, radius + 0.5),
                e -> isFoe(e) && e.m_20275_(centre.f_82479_, e.m_20186_(), centre.f_82481_) <= (radius + e.m_20205_() * 0.5) * (radius + e.m_20205_() * 0.5))) {
            Vec3 rel = entity.m_20182_().m_82546_(centre);
            if (hurtFoe(entity, damage, rel, knockback, lift)) {
                struck++;
            }
        }
        return struck;
    }

    private void strikeOnce(double size, float strength, double knockback) {
        // Reads and fills struck, unlike strike and strikeAround, so across steps each foe is hit
        // once until struck is cleared.
        float damage = (float) m_21133_(Attributes.f_22281_) * strength;
        for (LivingEntity entity : m_9236_().m_6443_(LivingEntity.class,
                m_20191_().m_82400_(size), this::isFoe)) {
            if (struck.add(entity.m_20148_())) {
                hurtFoe(entity, damage, entity.m_20182_().m_82546_(m_20182_()), knockback, 0.2);
            }
        }
    }

    /** Hit each foe on the line from {@code from} to {@code to}, once per attack. */
    void strikeLine(ServerLevel level, Vec3 from, Vec3 to, double width, float strength, double knockback) {
        // Foes already in struck are skipped; the rest are hit if their box grown by half the
        // width is crossed by the segment or contains its end.
        float damage = (float) m_21133_(Attributes.f_22281_) * strength;
        Vec3 line = to.m_82546_(from);
        for (LivingEntity entity : level.m_6443_(LivingEntity.class,
                new AABB(from, to).m_82400_(width + 1.0), this::isFoe)) {
            // Only catch what lies along the shot, not whatever stands in the rectangle.
            boolean onTheLine = !struck.contains(entity.m_20148_())
                    && (entity.m_20191_().m_82400_(width * 0.5).m_82371_(from, to).isPresent()
                    || entity.m_20191_().m_82400_(width * 0.5).m_82390_(to));
            if (!onTheLine) {
                continue;
            }
            if (struck.add(entity.m_20148_())) {
                hurtFoe(entity, damage, line, knockback, 0.15);
            }
        }
    }

    /** Hurt a foe, then push it along the flat bearing and lift it. False if the hit did not land. */
    boolean hurtFoe(LivingEntity entity, float damage, Vec3 fromMe, double knockback, double lift) {
        // No push or lift follows when the m_6469_ call returns false. Knockback passes the
        // negated flat unit bearing, and lift is added to vertical velocity.
        if (!entity.m_6469_(blowSource(), damage)) {
            return false;
        }
        Vec3 away = new Vec3(fromMe.f_82479_, 0, fromMe.f_82481_);
        if (knockback > 0 && away.m_82556_() > 1.0E-4) {
            away = away.m_82541_();
            entity.m_147240_(knockback, -away.f_82479_, -away.f_82481_);
        }
        if (lift > 0) {
            entity.m_20256_(entity.m_20184_().m_82520_(0, lift, 0));
            entity.f_19864_ = true;
        }
        return true;
    }

    /** Hurt and set on fire every foe the line touches. */
    void burnAlong(ServerLevel level, Vec3 from, Vec3 to, double radius, float damage, int seconds) {
        // Every foe whose box, grown by radius, meets the segment takes the damage, and only if
        // that lands gets m_20254_(seconds). There is no struck bookkeeping, so each call hits
        // again.
        for (LivingEntity entity : level.m_6443_(LivingEntity.class,
                new AABB(from, to).m_82400_(1.0 + radius), this::isFoe)) {
            Optional<Vec3> touched = entity.m_20191_().m_82400_(radius).m_82371_(from, to);
            if (touched.isPresent() && entity.m_6469_(blowSource(), damage)) {
                entity.m_20254_(seconds);
            }
        }
    }

    /** A landing blow: hits foes around him and sends out a shockwave ring. */
    private void smash(double ringRadius, double impactRadius, float strength) {
        // Hits within impactRadius with push 1.5 and sends a ring scaled by strength; in this
        // class only the end of the lion pounce calls it.
        if (!(m_9236_() instanceof ServerLevel level)) {
            return;
        }
        strikeAround(m_20182_(), impactRadius, strength, 1.5, 0);
        ShockwaveEntity.ring(level, this, m_20182_(), ringRadius, shockwaveDamage() * strength);
        level.m_8767_(ParticleTypes.f_123812_, m_20185_(), m_20186_(), m_20189_(), 1, 0, 0, 0, 0);
        level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                SoundEvents.f_11913_, SoundSource.HOSTILE, 2.0F, 0.7F);
        level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                SoundEvents.f_11668_, SoundSource.HOSTILE, 1.5F, 0.5F);
    }

    float shockwaveDamage() {
        // Read from the config on every call.
        return ((Double) WukongConfig.ERLANG_SHOCKWAVE_DAMAGE.get()).floatValue();
    }

    /** A star of divine light with gold sparks. */
    void goldStar(ServerLevel level, Vec3 centre, Vec3 outward, double radius) {
        DivineLightEntity.star(level, centre, outward, radius, 0xFFB01E, 8);
        level.m_8767_(GOLD_SPARK, centre.f_82479_, centre.f_82480_, centre.f_82481_, 8, 0.3, 0.3, 0.3, 0);
    }

    /** A glint at the tip of his weapon, in front of him. */
    private void tipGlint(ServerLevel level) {
        // The tip point is 2.2 ahead at 1.1 height.
        Vec3 tip = m_20182_().m_82520_(0, 1.1, 0).m_82549_(facing().m_82490_(2.2));
        level.m_8767_(ParticleTypes.f_175828_, tip.f_82479_, tip.f_82480_, tip.f_82481_, 2, 0.1, 0.1, 0.1, 0);
        level.m_8767_(GOLD_SPARK, tip.f_82479_, tip.f_82480_, tip.f_82481_, 2, 0.05, 0.05, 0.05, 0);
    }

    /** A burst of particles at a spot, with a crack in the ground under it. */
    void snowBurst(ServerLevel level, Vec3 at, double radius) {
        // Counts grow with radius: radius 2 gives 50, 20 and 40 particles, plus a ground crack of
        // radius 1.2.
        level.m_8767_(ParticleTypes.f_123796_, at.f_82479_, at.f_82480_ + 0.3, at.f_82481_,
                (int) (25 * radius), radius * 0.5, 0.3 * radius, radius * 0.5, 0.06);
        level.m_8767_(ParticleTypes.f_123759_, at.f_82479_, at.f_82480_ + 0.3, at.f_82481_,
                (int) (10 * radius), radius * 0.4, 0.2 * radius, radius * 0.4, 0.08);
        level.m_8767_(ParticleTypes.f_175821_, at.f_82479_, at.f_82480_ + 0.6, at.f_82481_,
                (int) (20 * radius), radius * 0.5, 0.5 * radius, radius * 0.5, 0.05);
        groundCrack(level, at, radius * 0.6);
    }

    /** Throw up particles of the block under the spot, if it is not air. */
    void groundCrack(ServerLevel level, Vec3 at, double radius) {
        // Samples the block 0.5 below the spot and draws nothing over air; the count is 30 per
        // unit of radius.
        BlockState ground = level.m_8055_(BlockPos.m_274561_(at.f_82479_, at.f_82480_ - 0.5, at.f_82481_));
        if (!ground.m_60795_()) {
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, ground),
                    at.f_82479_, at.f_82480_ + 0.2, at.f_82481_, (int) (30 * radius), radius, 0.2, radius, 0.2);
        }
    }

    // ----- smoke and the beam -----

    private void inkSmoke(ServerLevel level) {
        level.m_8767_(ParticleTypes.f_123765_, m_20185_(), m_20186_() + 0.8, m_20189_(),
                10, 0.4, 0.5, 0.4, 0.02);
        level.m_8767_(ParticleTypes.f_123755_, m_20185_(), m_20186_() + 0.5, m_20189_(),
                6, 0.3, 0.3, 0.3, 0.01);
    }

    /** Start charging the third-eye beam, with two rings of light in front of the eye. */
    void chargeBeam() {
        // The charge lasts 22 steps when awakened and 32 otherwise; the rings last 2 steps longer.
        int charge = isAwakened() ? 22 : 32;
        start(BEAM_CHARGE, charge);
        // Aim at the target's eyes for now; the charge keeps following it.
        LivingEntity target = m_5448_();
        Vec3 from = thirdEye();
        Vec3 dir = target != null ? target.m_146892_().m_82546_(from) : m_20154_();
        // beamAim starts on the target's eyes; without a target it stays null and fireBeam fires
        // along the look direction.
        beamAim = target != null ? target.m_146892_() : null;
        Vec3 aim = dir.m_82556_() < 1.0E-4 ? m_20154_() : dir.m_82541_();
        boolean giant = getForm() == LION;
        Vec3 mouth = from.m_82549_(aim.m_82490_(giant ? 0.8 : 0.5));
        DivineLightEntity.ring(m_9236_(), mouth, aim, giant ? 2.0 : 1.45, 0xFFB01E, 0.07F, charge + 2);
        DivineLightEntity.ring(m_9236_(), mouth.m_82549_(aim.m_82490_(0.15)), aim, giant ? 1.35 : 0.95, 0xFFB01E, 0.06F, charge + 2);
        m_5496_(SoundEvents.f_11736_, 2.0F, 1.6F);
        m_5496_(SoundEvents.f_276532_, 2.0F, 0.8F);
    }

    /** One tick of the charge: stand still, watch the target and draw light into the eye. */
    private void beamChargeTick(ServerLevel level, @Nullable LivingEntity target) {
        // Stands and watches; three particles per step start 1.6 to 2.4 blocks out on a ring
        // across the aim and travel inward.
        m_21573_().m_26573_();
        if (target != null) {
            m_21563_().m_24960_(target, 60.0F, 60.0F);
        }
        Vec3 from = thirdEye();
        Vec3 dir = (beamAim != null ? beamAim.m_82546_(from) : m_20154_()).m_82541_();
        Vec3 side = dir.m_82537_(new Vec3(0, 1, 0));
        side = side.m_82556_() < 1.0E-4 ? new Vec3(1, 0, 0) : side.m_82541_();
        Vec3 up = side.m_82537_(dir).m_82541_();
        // Particles drawn in toward the eye from a ring around it.
        for (int i = 0; i < 3; i++) {
            double spin = f_19796_.m_188500_() * 6.2831855F;
            Vec3 ray = side.m_82490_(Math.cos(spin)).m_82549_(up.m_82490_(Math.sin(spin)));
            Vec3 distance = ray.m_82490_(1.6 + f_19796_.m_188500_() * 0.8);
            Vec3 fallFrom = from.m_82549_(distance);
            level.m_8767_(ParticleTypes.f_123810_, fallFrom.f_82479_, fallFrom.f_82480_, fallFrom.f_82481_,
                    0, -distance.f_82479_, -distance.f_82480_, -distance.f_82481_, 0.12);
        }
        level.m_8767_(GOLD_SPARK, from.f_82479_, from.f_82480_, from.f_82481_, 2, 0.15, 0.15, 0.15, 0);
        // At tick nine, a ring of short rays around the eye.
        if (actionTicks == 9) {
            // actionTicks counts down, so this fires nine stage steps before fireBeam.
            for (int i = 0; i < 10; i++) {
                double spin = i * 6.2831855F / 10.0 + f_19796_.m_188500_() * 0.3;
                Vec3 ray = side.m_82490_(Math.cos(spin)).m_82549_(up.m_82490_(Math.sin(spin)));
                DivineLightEntity.beam(level,
                        from.m_82549_(ray.m_82490_(0.3)),
                        from.m_82549_(ray.m_82490_(1.6 + f_19796_.m_188500_() * 0.8)), 0xFFC23D, 0.10F, 8);
            }
            m_5496_(SoundEvents.f_144243_, 3.0F, 1.6F);
        }
        // The aim follows the target until six steps remain, then stays fixed for the last six.
        if (target != null && actionTicks > 6) {
            beamAim = target.m_146892_();   // follow the target until the last few ticks
        }
    }

    /** Sparks at the eye and along the last beam while it fires. */
    private void beamFireTick(ServerLevel level) {
        // Sparks at the eye while more than 4 steps remain, and sparks along the first 60% of the
        // last beam while more than 8 remain.
        Vec3 from = thirdEye();
        if (actionTicks > 4) {
            level.m_8767_(GOLD_SPARK, from.f_82479_, from.f_82480_, from.f_82481_, 6, 0.5, 0.5, 0.5, 0);
        }
        if (beamTo != null && actionTicks > 8) {
            for (int i = 0; i < 6; i++) {
                Vec3 along = from.m_165921_(beamTo, f_19796_.m_188500_() * 0.6);
                level.m_8767_(GOLD_SPARK, along.f_82479_, along.f_82480_, along.f_82481_, 1, 0.5, 0.5, 0.5, 0);
            }
        }
    }

    /** Fire the beam from the third eye toward the aim, up to 32 blocks or the first block hit. */
    private void fireBeam() {
        // Casts up to 32 blocks toward beamAim and stops at the first block; everything within 0.6
        // of the line takes the beam damage and burns for 4 seconds.
        ServerLevel level = (ServerLevel) m_9236_();
        Vec3 from = thirdEye();
        Vec3 aim = beamAim != null ? beamAim : from.m_82549_(m_20154_());
        Vec3 dir = aim.m_82546_(from).m_82541_();
        Vec3 to = from.m_82549_(dir.m_82490_(32));
        BlockHitResult wall = level.m_45547_(new ClipContext(from, to,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (wall.m_6662_() != HitResult.Type.MISS) {
            to = wall.m_82450_();      // stop at the first block
        }
        float damage = ((Double) WukongConfig.ERLANG_BEAM_DAMAGE.get()).floatValue();
        burnAlong(level, from, to, 0.6, damage, 4);
        DivineLightEntity.lance(level, from, to, 0xFFB01E, getForm() == LION ? 1.6F : 1.2F, 16);
        // A flash and short rays at the eye.
        level.m_8767_(ParticleTypes.f_123747_, from.f_82479_, from.f_82480_, from.f_82481_, 1, 0, 0, 0, 0);
        for (int i = 0; i < 9; i++) {
            Vec3 ray = randomDirection(-1).m_82549_(dir.m_82490_(-0.4)).m_82541_();
            DivineLightEntity.beam(level, from, from.m_82549_(ray.m_82490_(0.8 + f_19796_.m_188500_() * 1.0)), 0xE4F0FF, 0.09F, 5);
        }
        level.m_8767_(ParticleTypes.f_123815_, from.f_82479_, from.f_82480_, from.f_82481_, 20, 0.2, 0.2, 0.2, 0.25);
        level.m_8767_(ParticleTypes.f_123747_, to.f_82479_, to.f_82480_, to.f_82481_, 1, 0, 0, 0, 0);
        level.m_8767_(GOLD_SPARK, to.f_82479_, to.f_82480_, to.f_82481_, 30, 0.8, 0.8, 0.8, 0);
        level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                SoundEvents.f_215771_, SoundSource.HOSTILE, 2.0F, 1.4F);
        level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                SoundEvents.f_12090_, SoundSource.HOSTILE, 1.5F, 1.6F);
        beamTo = to;
        // Cleared so the next charge starts again from the target.
        beamAim = null;
    }

    /** A random unit direction whose y lies between {@code flatness} and 1. */
    Vec3 randomDirection(double flatness) {
        // y is uniform from flatness to 1 and the angle uniform around; with -1 any direction can
        // come out.
        double y = flatness + f_19796_.m_188500_() * (1 - flatness);
        double angle = f_19796_.m_188500_() * (float) (Math.PI * 2);
        double horizontal = Math.sqrt(Math.max(0, 1 - y * y));
        return new Vec3(Math.cos(angle) * horizontal, y, Math.sin(angle) * horizontal);
    }

    /** Lion-form move choice; returns false when no move fits the distance and cooldowns. */
    private boolean chooseLionMove(double dist, boolean canSee) {
        // Priority order: roar within 8, glaive within 5, pounce at 5 to 18 with sight, beam at 4
        // to 32 with sight; the first whose cooldown is zero wins.
        if (dist <= 8 && lionRoarCooldown == 0) {
            start(LION_ROAR, 20); m_5496_(SoundEvents.f_12363_, 3, 0.7f);
        } else if (dist <= 5 && meleeCooldown == 0) {
            combo = 2; start(GLAIVE_WINDUP, 8);
        } else if (canSee && dist >= 5 && dist <= 18 && dashCooldown == 0) {
            start(POUNCE_WINDUP, 12); m_5496_(SoundEvents.f_12362_, 1.5f, 0.6f);
        } else if (canSee && dist >= 4 && dist <= 32 && beamCooldown == 0) {
            chargeBeam();
        } else return false;
        return true;
    }

    /**
     * Launches the leap along {@link #dashDirection}, with a horizontal speed scaled to the
     * distance to the target.
     */
    private void leapAt(@Nullable LivingEntity target) {
        // Horizontal speed is (dist - 1) / 24 clamped to 0.15 to 0.8, with vertical velocity 1: 13
        // blocks gives 0.5 and 3 blocks gives 0.15. Without a target, dist is taken as 6.
        double dist = target != null ? Math.sqrt(m_20275_(target.m_20185_(), m_20186_(), target.m_20189_())) : 6;
        leapSpeed = Mth.m_14008_((dist - 1) / 24, 0.15, 0.8);
        m_20334_(dashDirection.f_82479_ * leapSpeed, 1, dashDirection.f_82481_ * leapSpeed);
        f_19812_ = true;
        m_5496_(SoundEvents.f_12361_, 2, 0.6f);
    }

    /** One wide swing in front of him. */
    private void glaiveSwing(@Nullable LivingEntity target) {
        // Reach 5 within 60 degrees; five particles fan across the front at 3.5 blocks.
        strike(5, 60, 1.0f, 0.6, 0);
        m_5496_(SoundEvents.f_12357_, 1.5f, 0.8f);
        m_5496_(SoundEvents.f_12317_, 2, 0.4f);
        Vec3 fwd = facing();
        for (int i = -2; i <= 2; i++) {
            Vec3 d = fwd.m_82524_(i * 0.45f).m_82490_(3.5);
            ((ServerLevel) m_9236_()).m_8767_(ParticleTypes.f_123766_, m_20185_() + d.f_82479_,
                    m_20227_(0.3), m_20189_() + d.f_82481_, 1, 0, 0, 0, 0);
        }
    }

    private void transformBegins() {
        // Called as the 40-step TRANSFORM starts: clears the m_20242_ flag, sheathes the sword and
        // tells players within 48 blocks.
        m_20242_(false);
        setSwordDrawn(false);
        m_5496_(SoundEvents.f_11894_, 3, 0.6f);
        tellNearby("message.wukong.erlang.leonine", ChatFormatting.GOLD);
    }

    private void becomeLion() {
        // Awakens first if needed, then setForm changes size, hand and bar colour. The modifiers
        // add 50% of base attack damage, 8 armor and 30% of base speed, each only once thanks to
        // the fixed ids.
        if (!isAwakened()) awaken();
        setForm(LION);
        addModifier(Attributes.f_22281_, LION_DAMAGE, "Giant Leonine Form", 0.5, AttributeModifier.Operation.MULTIPLY_BASE);
        addModifier(Attributes.f_22284_, LION_ARMOR, "Giant Leonine Form", 8, AttributeModifier.Operation.ADDITION);
        addModifier(Attributes.f_22279_, LION_SPEED, "Giant Leonine Form", 0.3, AttributeModifier.Operation.MULTIPLY_BASE);
        if (m_9236_() instanceof ServerLevel level) {
            level.m_8767_(ParticleTypes.f_123812_, m_20185_(), m_20227_(1), m_20189_(), 1, 0, 0, 0, 0);
            level.m_8767_(ParticleTypes.f_123810_, m_20185_(), m_20227_(1), m_20189_(), 60, 1.2, 1.2, 1.2, 0.15);
            // the transformation heaves the ground out
            ShockwaveEntity.ring(level, this, m_20182_(), 8, shockwaveDamage() * 0.5f);
        }
        m_5496_(SoundEvents.f_12363_, 3, 0.6f);
        // Short opening waits before the first glaive chain and pounce.
        meleeCooldown = 10;
        dashCooldown = 30;
    }

    /** Awakens the third eye. */
    void awaken() {
        // Adds 20% of base speed; the bar turns red unless he is in the lion form.
        f_19804_.m_135381_(DATA_AWAKENED, true);
        updateBarColor();
        addModifier(Attributes.f_22279_, AWAKENED_SPEED, "Third Eye awakened", 0.2, AttributeModifier.Operation.MULTIPLY_BASE);
    }

    private void addModifier(Attribute attribute, UUID id, String name, double amount, AttributeModifier.Operation op) {
        // Skips an id already present, so repeat calls do nothing.
        AttributeInstance instance = m_21051_(attribute);
        if (instance != null && instance.m_22111_(id) == null) {
            instance.m_22125_(new AttributeModifier(id, name, amount, op));
        }
    }

    /** Shows a message on the action bar of players within 48 blocks; a stand-in also keeps it. */
    void tellNearby(String key, ChatFormatting color) {
        if (isStandIn()) standInTitle = Component.m_237115_(key).m_130940_(color);
        if (m_9236_() instanceof ServerLevel level) {
            level.m_6907_().stream().filter(p -> p.m_20280_(this) < 48 * 48).forEach(p -> p.m_5661_(
                    Component.m_237115_(key).m_130940_(color), true));
        }
    }

    /** Where the third eye sits: on the pauldron in lion form, else on the forehead. */
    public Vec3 thirdEye() {
        // In the lion form, the pauldron point turned by body yaw; otherwise 0.3 ahead of the eye
        // position and 0.15 up.
        if (getForm() == LION) return bodyPoint(GIANT_PAULDRON_EYE, f_20883_);
        return m_146892_().m_82549_(m_20154_().m_82490_(0.3)).m_82520_(0, 0.15, 0);
    }

    /**
     * A point in entity-local body coordinates - x toward the body's left, y up from the
     * feet, z toward the facing - placed through the given body yaw.
     */
    private Vec3 bodyPoint(Vec3 local, float yaw) {
        // At yaw 0, fwd is +z and left is +x, so GIANT_PAULDRON_EYE lands 0.99 toward +x, 3.17 up
        // and 0.91 toward +z from the feet.
        Vec3 fwd = Vec3.m_82498_(0, yaw);
        Vec3 left = Vec3.m_82498_(0, yaw - 90);
        return m_20182_().m_82549_(left.m_82490_(local.f_82479_)).m_82520_(0, local.f_82480_, 0)
                .m_82549_(fwd.m_82490_(local.f_82481_));
    }

    /** Who may be struck: for a stand-in, what its wielder may hit; otherwise any living non-ally. */
    boolean isFoe(LivingEntity e) {
        if (wielder != null) return e != this && e != wielder && e.m_6084_() && e.m_5789_()
                && MorphTools.canHit(wielder, e) && (!(e instanceof Player p) || !p.m_7500_() && !p.m_5833_());
        return e != this && e.m_6084_() && !m_7307_(e) && e.m_5789_() && !(e instanceof ArmorStand)
                && (!(e instanceof Player p) || !p.m_7500_() && !p.m_5833_());
    }

    @Override
    public boolean m_7307_(Entity other) {
        // The hound counts as an ally on top of the inherited rule, so isFoe never picks it for
        // the boss.
        return other instanceof XiaotianEntity || super.m_7307_(other);
    }

    /** Whether this entity is on Erlang's side: Erlang himself or Xiaotian. */
    public static boolean isErlangsSide(@Nullable Entity e) {
        return e instanceof ErlangEntity || e instanceof XiaotianEntity;
    }

    // ==================== vulnerabilities ====================

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // A source of type f_268612_ is refused outright. Sources without the f_268738_ tag may be
        // parried while guarding or shrugged off while untouchable, both on the server and both
        // refusing the hit.
        if (source.m_276093_(DamageTypes.f_268612_)) return false;
        if (!source.m_269533_(DamageTypeTags.f_268738_)) {
            if (!m_9236_().f_46443_ && isGuarding() && parry(source)) return false;
            if (isUntouchable()) {
                if (!m_9236_().f_46443_) shrugOff(source);
                return false;
            }
        }
        // Only a hit that lands and leaves him alive feeds reactToBlow; the bar is refreshed
        // either way.
        boolean hurt = super.m_6469_(source, amount);
        if (hurt && !m_9236_().f_46443_ && m_6084_()) reactToBlow(source, amount);
        bossEvent.m_142711_(m_21223_() / m_21233_());
        return hurt;
    }

    /** Sparks where a blow bounced off while he is untouchable, at most every 4 ticks. */
    private void shrugOff(DamageSource source) {
        // The spark sits at 60% of his height, pushed 0.6 of his width toward the source's
        // position when that is known; the sound plays only when the causing entity is not a
        // player.
        if (f_19797_ - lastShrug < 4) return;
        lastShrug = f_19797_;
        // the spark erupts on the side that was hit
        Vec3 from = source.m_7270_();
        Vec3 origin = m_20182_().m_82520_(0, m_20206_() * 0.6, 0);
        if (from != null) {
            Vec3 d = new Vec3(from.f_82479_ - m_20185_(), 0, from.f_82481_ - m_20189_());
            if (d.m_82556_() > 1.0E-4) origin = origin.m_82549_(d.m_82541_().m_82490_(m_20205_() * 0.6));
        }
        ((ServerLevel) m_9236_()).m_8767_(ParticleTypes.f_123797_,
                origin.f_82479_, origin.f_82480_, origin.f_82481_, 8, 0.2, 0.3, 0.2, 0.25);
        if (!(source.m_7639_() instanceof Player)) m_5496_(SoundEvents.f_12315_, 1, 1);
    }

    /**
     * Tries to parry a blow while guarding: projectiles are turned back and close attackers
     * shoved. Some damage types and blows from behind get through.
     */
    private boolean parry(DamageSource source) {
        // Three tags always get through, as does a blow with no source position. A blow whose flat
        // bearing has a dot product below -0.2 with facing, more than about 101 degrees off,
        // counts as from behind.
        if (source.m_269533_(DamageTypeTags.f_268738_) || source.m_269533_(DamageTypeTags.f_268415_)
                || source.m_269533_(DamageTypeTags.f_268745_)) return false;
        Vec3 from = source.m_7270_();
        if (from == null) return false;
        Vec3 d = new Vec3(from.f_82479_ - m_20185_(), 0, from.f_82481_ - m_20189_());
        // a blow from behind is not parried
        if (d.m_82556_() > 1.0E-4 && facing().m_82526_(d.m_82541_()) < -0.2) return false;
        ServerLevel level = (ServerLevel) m_9236_();
        // a golden star flashes where the blow is caught
        Vec3 toThem = d.m_82556_() > 1.0E-4 ? d.m_82541_() : facing();
        Vec3 spark = m_20182_().m_82520_(0, 1.3, 0).m_82549_(toThem.m_82490_(0.9));
        goldStar(level, spark, toThem, 1.8);
        m_5496_(SoundEvents.f_11669_, 1, 1.8f);
        m_5496_(SoundEvents.f_12514_, 1.2f, 1.4f);

        // Projectiles are sent back at 0.4 of their speed; a living attacker within 4 blocks is
        // pushed away with strength 0.5.
        if (source.m_7640_() instanceof Projectile p) {
            p.m_20256_(p.m_20184_().m_82490_(-0.4));
        } else if (source.m_7639_() instanceof LivingEntity attacker && attacker.m_20270_(this) < 4) {
            attacker.m_147240_(0.5, m_20185_() - attacker.m_20185_(), m_20189_() - attacker.m_20189_());
        }

        // From GUARD, the guard's remaining steps minus the parry's 6 go to guardLeft; a parry
        // during PARRY restarts it at 6.
        parries++;
        int action = getAction();
        if (action == GUARD) {
            guardLeft = Math.max(0, actionTicks - 6);
            start(PARRY, 6);
        } else if (action == PARRY) {
            start(PARRY, 6);
        }
        return true;
    }

    /**
     * Tracks recent blows. While he is free, enough damage staggers him, repeated hits in the
     * later phases make him burst outward, and some blows are answered by raising his guard.
     */
    private void reactToBlow(DamageSource source, float amount) {
        // Every landed blow is tallied and renews the 40-tick window, even when he cannot react to
        // it.
        recentHits++;
        recentDamage += amount;
        recentTicks = 40;
        // the moves he can be knocked out of
        int act = getAction();
        // Reactions happen only from idle, strafe, a backhop past its sixth step or a stagger, and
        // never in the lion form.
        boolean free = act == IDLE || act == STRAFE
                || (act == BACKHOP && stageTime > 6)
                || act == STAGGER;
        if (getForm() == LION || !free) return;

        // A stagger takes 8% of max health within the window, 84 damage at 1050, never from a
        // stagger, and not again for 320 ticks.
        if (recentDamage >= m_21233_() * 0.08f && staggerCooldown == 0 && act != STAGGER) {
            staggerCooldown = 320;
            start(STAGGER, 22); // stagger
            return;
        }
        // From phase 3, three hits within the window burst outward, at most once every 220 ticks.
        if (fightPhase() >= 3 && recentHits >= 3 && burstCooldown == 0) {
            burstCooldown = 220;
            recentHits = 0;
            start(HIT_BURST, 12);
            return;
        }
        // sometimes a blow is answered by raising the guard
        if (guardCooldown == 0 && f_19796_.m_188503_(10) < 3 && source.m_7639_() != null) {
            // A 30% chance per blow that has a causing entity, when guardCooldown is zero.
            guard(34);
        }
    }

    /** Immobilization is capped at the configured maximum; 0, or a moment he cannot be bound, refuses it. */
    @Override
    public boolean m_147207_(MobEffectInstance effect, @Nullable Entity source) {
        // Only the immobilize effect is limited. It is refused when the configured maximum is 0 or
        // less or when cannotBeBound holds; otherwise, when m_19557_() exceeds the maximum, it is
        // rebuilt with the maximum in that place and its other fields copied.
        if (effect.m_19544_() == ModEffects.IMMOBILIZED.get()) {
            int max = WukongConfig.ticks(WukongConfig.ERLANG_MAX_IMMOBILIZE);
            if (max <= 0 || cannotBeBound()) return false;
            if (effect.m_19557_() > max) {
                effect = new MobEffectInstance(effect.m_19544_(), max,
                        effect.m_19564_(), effect.m_19571_(), effect.m_19572_(), effect.m_19575_());
            }
        }
        return super.m_147207_(effect, source);
    }

    // ==================== plumbing ===========================

    @Override
    protected void m_8024_() {
        // The bar's progress is refreshed every server step too, not only on damage.
        super.m_8024_();
        bossEvent.m_142711_(m_21223_() / m_21233_());
    }

    @Override
    public void m_6457_(ServerPlayer player) {
        super.m_6457_(player);
        if (!isStandIn()) bossEvent.m_6543_(player);
    }

    @Override
    public void m_6452_(ServerPlayer player) {
        super.m_6452_(player);
        bossEvent.m_6539_(player);
    }

    @Override
    public void m_6593_(@Nullable Component name) {
        // The bar title follows the custom name.
        super.m_6593_(name);
        bossEvent.m_6456_(m_5446_());
    }

    @Override
    protected void m_7472_(DamageSource source, int looting, boolean recentlyHit) {
        // A spear drop is added on top of the inherited drops, with m_149678_() and
        // m_146915_(true) applied when the drop exists.
        super.m_7472_(source, looting, recentlyHit);
        // the spear drops, long-lived and glowing
        ItemEntity spear = m_19983_(new ItemStack(ModItems.TRI_POINT_SPEAR.get()));
        if (spear != null) {
            spear.m_149678_();
            spear.m_146915_(true);
        }
    }

    @Override
    public void m_6667_(DamageSource source) {
        // The m_20242_ flag is cleared before the inherited logic; on the server, great-move
        // leftovers are cleaned up and players within 64 blocks get a chat message.
        m_20242_(false);
        super.m_6667_(source);
        if (m_9236_() instanceof ServerLevel level) {
            ErlangGreatMoves.cleanUp(this);
            level.m_8767_(ParticleTypes.f_123810_, m_20185_(), m_20227_(0.5), m_20189_(), 60, 0.5, 1, 0.5, 0.15);
            level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_12090_, SoundSource.HOSTILE, 2, 1.2f);
            level.m_6907_().stream().filter(p -> p.m_20280_(this) < 64 * 64)
                    .forEach(p -> p.m_5661_(Component.m_237115_("message.wukong.erlang.defeated").m_130940_(ChatFormatting.GOLD), false));
        }
    }

    /** What his moves left in the world is cleaned up when he is removed. */
    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        // Cleanup runs before the inherited removal, on the server only.
        if (m_9236_() instanceof ServerLevel) ErlangGreatMoves.cleanUp(this);
        super.m_142687_(reason);
    }

    @Override public boolean m_6785_(double distance) { return false; }
    @Override public boolean m_6072_() { return false; }
    @Override public boolean m_142535_(float fallDistance, float multiplier, DamageSource source) { return false; }
    @Override protected boolean m_7341_(Entity passenger) { return false; }
    /**
     * The lion form uses its own sound for both of these overrides.
     */
    @Override protected SoundEvent m_7975_(DamageSource source) { return getForm() == LION ? SoundEvents.f_12360_ : SoundEvents.f_12323_; }
    @Override protected SoundEvent m_5592_() { return getForm() == LION ? SoundEvents.f_12359_ : SoundEvents.f_12322_; }

    @Override
    public void m_7380_(CompoundTag tag) {
        // StandIn is written only when true; the wielder is not saved.
        super.m_7380_(tag);
        tag.m_128379_("Awakened", isAwakened());
        tag.m_128405_("Form", getForm());
        tag.m_128405_("Phases", phasesDone);
        if (isStandIn()) tag.m_128379_("StandIn", true);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        f_19804_.m_135381_(DATA_AWAKENED, tag.m_128471_("Awakened"));
        // Any saved form other than LION loads as SPEAR.
        f_19804_.m_135381_(DATA_FORM, tag.m_128451_("Form") == LION ? LION : SPEAR);
        phasesDone = tag.m_128451_("Phases");
        f_19804_.m_135381_(DATA_STAND_IN, tag.m_128471_("StandIn"));
        // Without Phases, a positive AerialAttacks maps to bit 0, plus bit 1 when it is above 1:
        // AerialAttacks 2 gives phasesDone 3.
        if (!tag.m_128441_("Phases") && tag.m_128451_("AerialAttacks") > 0) {
            // older saves counted aerial attacks instead
            phasesDone = 1 | (tag.m_128451_("AerialAttacks") > 1 ? 2 : 0);
        }
        m_6210_(); // the size depends on the form
        equipForForm();
        // The m_20242_ flag is cleared on load, and the bar takes the custom name if there is one
        // and the form's colour.
        m_20242_(false);
        if (m_8077_()) bossEvent.m_6456_(m_5446_());
        updateBarColor();
    }
}
