package com.elneren.wukong.entity;

import com.elneren.wukong.WukongConfig;
import com.elneren.wukong.registry.ModItems;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * The boss and its action, move, phase and cooldown state. Several kinds of id share small
 * integers, so an id only means something within its own block of constants.
 */
public class ErlangEntity extends Monster {

    private static final class Wave {
        /** Where the wave is now. */
        Vec3 at;
        /** Which way it travels. */
        final Vec3 direction;
        /**
         * Left as given. It is fixed when the wave is built and never changes.
         */
        final int tilt;
        /** Steps left before it burns out. */
        int left = 14;
        /** Who it has already struck. */
        final java.util.Set<java.util.UUID> hit = new HashSet<>();
        /**
         * All three fields are stored as passed. `hit` starts empty, so a new wave can strike
         * anyone again.
         */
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
     * Values are spaced with gaps and are not contiguous, so never use one as an array index. Each
     * value must stay unique within this block.
     */
    public static final int INTRO = 1;
    public static final int STRAFE = 2;
    public static final int BACKHOP = 3;
    public static final int BACKFLIP = 4;
    public static final int STAGGER = 5;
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
     * These ids overlap with the action ids; 0 here is unrelated to IDLE. lastGreatMove starts at
     * -1 because 0 is a valid id.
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
     * Only 0 and 2 are defined here; do not assume every value in between is a form.
     */
    public static final int LION = 2;

    /** Health phase bit flags. */
    static final int PHASE_75 = 1;
    /**
     * Each flag is its own bit so several can share one int. For example, PHASE_75 | PHASE_50
     * gives 3, and PHASE_15 alone gives 8. The next flag would be 16.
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
     * Accessors are numbered in the order they are defined for this class, and both sides rely on
     * that order. Add new ones at the end rather than between existing ones.
     */
    private static final EntityDataAccessor<Integer> DATA_ACTION_SERIAL = SynchedEntityData.m_135353_(ErlangEntity.class,
            EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> DATA_SWORD = SynchedEntityData.m_135353_(ErlangEntity.class,
            EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Float> DATA_PACE = SynchedEntityData.m_135353_(ErlangEntity.class,
            EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Boolean> DATA_AWAKENED = SynchedEntityData.m_135353_(ErlangEntity.class,
            EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Integer> DATA_FORM = SynchedEntityData.m_135353_(ErlangEntity.class,
            EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> DATA_STAND_IN = SynchedEntityData.m_135353_(ErlangEntity.class,
            EntityDataSerializers.f_135035_);

    /**
     * At 20 ticks per second this is 60 seconds.
     */
    private static final int STAND_IN_TICKS = 1200;
    /**
     * Modifier ids must stay constant and distinct from each other. A changed id would leave an
     * earlier modifier under the old id in place.
     */
    private static final UUID AWAKENED_SPEED = UUID.fromString("3c6f0e2a-91d4-4a8b-b7e5-5d2c9a1f4e60");
    private static final UUID LION_DAMAGE = UUID.fromString("0f8a4c3e-6d21-4b9f-a5c7-1e2d3c4b5a69");
    private static final UUID LION_ARMOR = UUID.fromString("7b1e9d2c-3a4f-4e6b-8c5d-2f1a0b9c8d7e");
    private static final UUID LION_SPEED = UUID.fromString("c4d5e6f7-1a2b-4c3d-9e8f-0a1b2c3d4e5f");
    /**
     * Width 2.0 and height 4.0 blocks.
     */
    private static final EntityDimensions LION_SIZE = EntityDimensions.m_20395_(2.0F, 4.0F);
    private static final float GIANT_EYE_HEIGHT = 3.39F;
    private static final Vec3 GIANT_PAULDRON_EYE = new Vec3(0.99, 3.17, 0.91);
    /**
     * 34 ticks is 1.7 seconds at 20 ticks per second; TRANSFORM_TICKS of 40 is 2 seconds.
     */
    private static final int INTRO_TICKS = 34;
    private static final int TRANSFORM_TICKS = 40;
    static final double REACH = 4.3;
    /**
     * Longer than REACH by 0.7 blocks.
     */
    private static final double GLAIVE_REACH = 5.0;
    static final double BEAM_RANGE = 32.0;
    private static final int BEAM_FIRE_TICKS = 16;
    /**
     * Colour parts run from 0 to 1, and the last argument is the particle scale.
     */
    static final DustParticleOptions RED_SPARK = new DustParticleOptions(new Vector3f(1.0F, 0.08F, 0.12F), 1.6F);
    static final DustParticleOptions GOLD_SPARK = new DustParticleOptions(new Vector3f(1.0F, 0.78F, 0.22F), 1.4F);
    static final DustParticleOptions WHITE_SPARK = new DustParticleOptions(new Vector3f(0.92F, 0.96F, 1.0F), 1.2F);

    /**
     * The cast is needed because the chained call returns the base BossEvent type. NOTCHED_10
     * splits the bar into ten segments.
     */
    final ServerBossEvent bossEvent = (ServerBossEvent) new ServerBossEvent(Component.m_237115_("entity.wukong.erlang"),
            BossEvent.BossBarColor.YELLOW, BossEvent.BossBarOverlay.NOTCHED_10).m_7003_(true);
    int actionTicks;
    int stageTime;
    private float stageClock;
    /**
     * Starts at -100 rather than 0, so any gap measured from it is already at least 100 at spawn.
     */
    private int lastShrug = -100;
    private int repathTicks;
    private int combo;
    /**
     * Non-zero starting values (20, 100, 60, 40, 600) hold those choices back for a while after
     * spawn.
     */
    private int moveCooldown = 20;
    /** Per-move cooldowns, indexed by the MOVE_ ids. */
    private final int[] cooldowns = new int[37];
    /**
     * -1 means no move yet, because 0 is the valid id MOVE_CRESCENT.
     */
    private int lastMove = -1;
    private int beamCooldown = 100;
    private int lionRoarCooldown = 60;
    private int meleeCooldown;
    private int dashCooldown = 40;
    int phasesDone;
    int greatMoveCooldown = 600;
    int lastGreatMove = -1;
    /**
     * Starting at the zero vector rather than null means these are never null.
     */
    private Vec3 arcFrom = Vec3.f_82478_;
    private Vec3 arcTo = Vec3.f_82478_;
    private double arcHeight;
    private int arcTicks;
    Vec3 dashDirection = Vec3.f_82478_;
    @Nullable
    Vec3 aim;
    /**
     * A set, so repeated contact with the same entity adds it only once.
     */
    final Set<UUID> struck = new HashSet<>();
    private int parries;
    private int guardLeft;
    private int guardCooldown;
    private int recentHits;
    private float recentDamage;
    private int recentTicks;
    private int staggerCooldown = 100;
    private int burstCooldown;
    private final List<Wave> waves = new ArrayList<>();
    @Nullable
    private Vec3 beamAim;
    @Nullable
    private Vec3 beamTo;
    int greatTicks;
    @Nullable
    Vec3 greatAim;
    Vec3 greatCenter = Vec3.f_82478_;
    double ascendFrom;
    final ErlangGreatMoves.State great = new ErlangGreatMoves.State();
    @Nullable
    private ServerPlayer wielder;
    @Nullable
    private Component standInTitle;
    private boolean releasing;
    private boolean mirroring;
    public final float[] lionPose = new float[4];
    public final float[] lionPoseO = new float[4];
    private int actionStart;
    private int swordDrawnAt;

    /*
     * ------------------------------------------------------------------
     *  MOVE IDS
     * ------------------------------------------------------------------
     */
    static final int MOVE_CRESCENT = 0;
    /**
     * Ids run from 0 to 36 with no gaps, matching MOVE_COUNT of 37 and the cooldowns length. Keep
     * them contiguous, because they index that array.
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
    public static final int MOVE_COUNT = 37;

    /** Weapon requirement of a move: either state, sword sheathed, sword drawn. */
    private static final int ANY = -1;
    /**
     * ANY is -1 so it cannot clash with the real states 0 and 1.
     */
    private static final int SHEATHED = 0;
    private static final int DRAWN = 1;

    /**
     * Attributes from the config replace two of the defaults from createAttributes, but only when
     * level.f_46443_ is false.
     */
    public ErlangEntity(EntityType<? extends ErlangEntity> type, Level level) {
        super(type, level);
        this.f_21364_ = 300;
        this.m_21530_();
        // The 0f is applied to the main-hand slot before the spear is placed in it.
        this.m_21409_(net.minecraft.world.entity.EquipmentSlot.MAINHAND, 0f);
        this.m_8061_(net.minecraft.world.entity.EquipmentSlot.MAINHAND,
                new net.minecraft.world.item.ItemStack((ItemLike) ModItems.TRI_POINT_SPEAR.get()));
        // This runs after super, so the attributes already exist and hold the defaults of 1050 and
        // 27.
        if (!level.f_46443_) {
            this.m_21051_(Attributes.f_22276_).m_22100_(WukongConfig.ERLANG_HEALTH.get());
            this.m_21051_(Attributes.f_22281_).m_22100_(WukongConfig.ERLANG_DAMAGE.get());
            // Health is set to the maximum after the override. Without it, the current health
            // would stay at the value taken from the default maximum of 1050.
            this.m_21153_(this.m_21233_());
        }
    }

    /**
     * These are defaults. The constructor replaces the first two with config values, and the
     * entity also spawns with 300 in f_21364_.
     */
    public static AttributeSupplier.Builder createAttributes() {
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
}
