/*
 * Runs a chariot-shaped boss in four variants, chosen by entity type, whose behaviour is a state
 * machine of numbered actions. On the server, chooseMove weighs candidate moves by the target's
 * distance and angle and by per-move cooldowns. startMove then begins the first action of the
 * chosen move, whileActing runs that action's body each tick, and finishAction either chains the
 * next action or rests, with followUp carrying an optional extra move. The pose functions tiltAt,
 * headPitchAt and handPoint turn an action and its age into angles and points; the client
 * animation and placeParts, which moves the five hitbox parts every tick, both read them. Hits on
 * a part come back through hurtFromPart to m_6469_, which scales the damage by part, angle and tag
 * and may stagger the cart, and spawned effect entities are kept in effects so cleanUp can remove
 * them.
 */
package com.elneren.wukong.boss.fiveelementcarts;

import com.elneren.wukong.entity.DivineLightEntity;
import com.elneren.wukong.entity.boss.ChapterBossEntity;
import com.elneren.wukong.spell.form.FormLogic;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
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
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.entity.PartEntity;

/**
 * The four Five-Element Carts: a multipart chariot boss on two wheels. Its back takes more damage
 * than its hardened front and sides, and heavy blows stagger it.
 */
public class FiveElementCartEntity extends ChapterBossEntity {

    // ---- Size ------------------------------------------------------------------------

    public static final float WIDTH = 4.0F;
    public static final float HEIGHT = 3.6F;
    /** Chariot model unit, in world units. */
    public static final double PX = 0.125;

    // ---- Actions ---------------------------------------------------------------------

    public static final int INTRO = 1;
    /**
     * Action ids are the values getAction returns and the case labels of the switches below. An
     * action of 0 means idle, and startMove refuses to begin a move unless the action is 0.
     */
    public static final int BREATH_HOP = 3;
    public static final int BREATH = 4;
    public static final int BREATH_END = 5;
    public static final int SLAM_RISE = 6;
    public static final int SLAM = 7;
    public static final int SLAM_RECOVER = 8;
    public static final int QUAKE_RISE = 9;
    public static final int QUAKE_SLAM = 10;
    public static final int HUG = 11;
    public static final int ERUPT = 12;
    public static final int ERUPT_RECOVER = 13;
    public static final int BARRAGE_AIM = 14;
    public static final int BARRAGE = 15;
    public static final int BARRAGE_END = 16;
    public static final int EXHAUST = 17;
    public static final int CART_FLAMES = 18;
    public static final int FLAMES_END = 19;
    public static final int COMBO = 20;
    public static final int REVERSE_STEAM = 21;
    public static final int REVERSE_CHARGE = 22;
    public static final int REVERSE_STOP = 23;
    public static final int GRAB_REACH = 24;
    public static final int GRAB_SNATCH = 25;
    public static final int GRAB_HOLD = 26;
    public static final int GRAB_THROW = 27;
    public static final int GRAB_MISS = 28;
    public static final int STAGGER = 29;
    public static final int GET_UP = 30;
    public static final int RAM_WIND = 31;
    public static final int RAM = 32;
    public static final int RAM_STOP = 33;
    public static final int BACK_SWEEP = 34;
    public static final int PALM_SWEEP = 35;
    public static final int SLAP_COMBO = 36;
    public static final int FIST_COMBO = 37;
    public static final int SWEEP_COMBO = 38;
    public static final int HUG_QUICK = 39;
    public static final int EXHAUST_QUICK = 40;
    /**
     * One past the highest id in use, HUG_QUICK's neighbour EXHAUST_QUICK at 40.
     */
    public static final int ACTION_COUNT = 41;

    // ---- Action timings (ticks) ------------------------------------------------------

    public static final int INTRO_TICKS = 40;
    /**
     * Names ending in _TICKS are action lengths passed to start. The other names are ticks inside
     * an action at which something happens: SLAM_HIT 4 is the tick of SLAM when the blow lands,
     * and COMBO_RIGHT, COMBO_LEFT and COMBO_BOTH are the three strikes of COMBO.
     */
    public static final int BREATH_HOP_TICKS = 24;
    public static final int BREATH_TICKS = 64;
    /**
     * Ticks breathPitch takes to sweep from 62 down to 8 degrees; the remaining 20 of BREATH's 64
     * ticks hold at 8.
     */
    public static final int BREATH_SWEEP = 44;
    public static final int BREATH_END_TICKS = 18;
    public static final int SLAM_RISE_TICKS = 26;
    public static final int SLAM_TICKS = 22;
    public static final int SLAM_HIT = 4;
    public static final int SLAM_RECOVER_TICKS = 18;
    public static final int QUAKE_RISE_TICKS = 34;
    public static final int QUAKE_SLAM_TICKS = 34;
    public static final int QUAKE_HIT = 5;
    public static final int QUAKE_DELAY = 20;
    public static final int HUG_TICKS = 34;
    public static final int ERUPT_TICKS = 16;
    public static final int ERUPT_RECOVER_TICKS = 22;
    public static final int BARRAGE_AIM_TICKS = 20;
    /**
     * BARRAGE throws one orb on each tick that is a multiple of ORB_GAP, and finishAction sizes
     * BARRAGE as kind.orbs * ORB_GAP + 2. For six orbs that is 32 ticks.
     */
    public static final int ORB_GAP = 5;
    public static final int BARRAGE_END_TICKS = 14;
    public static final int EXHAUST_TICKS = 26;
    public static final int CART_FLAMES_TICKS = 44;
    public static final int FLAMES_END_TICKS = 14;
    public static final int COMBO_TICKS = 74;
    public static final int COMBO_RIGHT = 16;
    public static final int COMBO_LEFT = 34;
    public static final int COMBO_BOTH = 58;
    public static final int REVERSE_STEAM_TICKS = 24;
    public static final int REVERSE_CHARGE_TICKS = 28;
    public static final int REVERSE_STOP_TICKS = 18;
    public static final int GRAB_REACH_TICKS = 18;
    public static final int GRAB_SNATCH_TICKS = 8;
    public static final int GRAB_HOLD_TICKS = 46;
    /**
     * Ticks inside GRAB_HOLD at which the held foe is slammed down and hurt; grabHoldPoint dips
     * the hand at the same ticks so the foe reaches the ground as the hit lands.
     */
    public static final int[] GRAB_POUNDS = {14, 26, 38};
    public static final int GRAB_THROW_TICKS = 16;
    public static final int GRAB_MISS_TICKS = 14;
    /**
     * stagger maps the size of a blow onto a stagger length inside this range.
     */
    public static final int STAGGER_MIN_TICKS = 40;
    public static final int STAGGER_MAX_TICKS = 80;
    public static final int GET_UP_TICKS = 16;
    public static final int RAM_WIND_TICKS = 12;
    public static final int RAM_TICKS = 26;
    public static final int RAM_STOP_TICKS = 14;
    public static final int BACK_SWEEP_TICKS = 22;
    /**
     * backSweep turns the cart from spinFrom to spinTo between tick 4 and tick 14 of BACK_SWEEP.
     */
    public static final int BACK_SWEEP_SPIN = 4;
    public static final int BACK_SWEEP_SPUN = 14;
    public static final int PALM_SWEEP_TICKS = 30;
    public static final int PALM_SWEEP_HIT = 15;
    public static final int SLAP_COMBO_TICKS = 38;
    /**
     * Ticks of SLAP_COMBO at which a slap lands; even indices belong to the right hand and odd
     * ones to the left, so the order is right, left, right.
     */
    public static final int[] SLAPS = {10, 20, 30};
    public static final int FIST_COMBO_TICKS = 66;
    public static final int[] FISTS = {12, 24, 36};
    public static final int FIST_CLAP = 52;
    public static final int SWEEP_COMBO_TICKS = 60;
    public static final int[] SWEEPS = {14, 28};
    public static final int SWEEP_SMASH = 44;
    public static final int HUG_SWEEP = 10;
    public static final int HUG_QUICK_TICKS = 18;
    public static final int EXHAUST_QUICK_TICKS = 12;

    // ---- Parts -----------------------------------------------------------------------

    public static final int PART_HEAD = 0;
    /**
     * Indices into parts and the values FiveElementCartPart.index() reports; m_6469_ treats only
     * PART_BACK as the soft spot.
     */
    public static final int PART_BODY = 1;
    public static final int PART_BACK = 2;
    public static final int PART_RIGHT_ARM = 3;
    public static final int PART_LEFT_ARM = 4;
    public static final int PARTS = 5;

    // Chariot pose (everything tilts about the axle between the wheels).
    public static final double AXLE_FORWARD = -1.5;
    /**
     * AXLE_FORWARD and AXLE_UP are the pivot, in body coordinates, about which tipped rotates the
     * chassis. NECK_* places the head joint, and MOUTH_* is the mouth's offset from that joint
     * before head pitch is applied.
     */
    public static final double AXLE_UP = 0.94;
    public static final double NECK_FORWARD = 2.0;
    public static final double NECK_UP = 3.0;
    public static final double MOUTH_FORWARD = 0.69;
    public static final double MOUTH_UP = -0.31;
    /**
     * Longest reach of the breath, in blocks; breathEnd shortens it where the breath meets the
     * floor, and chooseMove uses it for spacing checks.
     */
    public static final double BREATH_RANGE = 13.5;

    /**
     * Fixed in the constructor from the entity type, so one entity type always maps to one kind.
     */
    public final Kind kind;

    // ---- The four carts --------------------------------------------------------------

    public enum Kind {
        /**
         * Arguments are id, title, blurb, health, damage, backTaken, mobile, boss-bar colour and
         * orb count. A mobile cart drives and uses the larger move list in chooseMove, and orbs
         * sets how many orbs a barrage throws.
         */
        BROWN_IRON("brown_iron_cart", "Brown-Iron Cart", "the first cart, blocking the stairs out of Ashen Pass I.", 440, 19.0, 1.20, false, BossEvent.BossBarColor.RED, 6),
        GRAY_BRONZE("gray_bronze_cart", "Gray-Bronze Cart", "the second cart, blocking the ravine below the Height of Ember.", 440, 19.0, 1.20, false, BossEvent.BossBarColor.WHITE, 6),
        CRIMSON_SILVER("crimson_silver_cart", "Crimson-Silver Cart", "the third cart, which drives round the Emerald Hall.", 480, 20.0, 1.20, true, BossEvent.BossBarColor.PINK, 8),
        RUSTY_GOLD("rusty_gold_cart", "Rusty-Gold Cart", "the last cart, before the frozen gate of the Cooling Slope.", 500, 21.0, 1.00, true, BossEvent.BossBarColor.YELLOW, 12);

        public final String id;
        public final String title;
        public final String blurb;
        public final double health;
        public final double damage;
        public final double backTaken;
        public final boolean mobile;
        public final BossEvent.BossBarColor bar;
        public final int orbs;

        Kind(String id, String title, String blurb, double health, double damage, double backTaken, boolean mobile, BossEvent.BossBarColor bar, int orbs) {
            this.id = id;
            this.title = title;
            this.blurb = blurb;
            this.health = health;
            this.damage = damage;
            this.backTaken = backTaken;
            this.mobile = mobile;
            this.bar = bar;
            this.orbs = orbs;
        }

        /** Frost damage multiplier; the gold cart takes less of it. */
        public double frostTaken() {
            // A frost-tagged hit of 10 does 12.5 to three carts and 11 to the gold one, before the
            // other multipliers in m_6469_.
            return this == RUSTY_GOLD ? 1.1 : 1.25;
        }
    }

    /** The moves each cart can use. */
    public static int[] moves(Kind kind) {
        // Builds a new array on every call, so a caller may change the result freely.
        return switch (kind) {
            case BROWN_IRON, GRAY_BRONZE -> new int[]{BREATH_HOP, SLAM_RISE, HUG, EXHAUST, BARRAGE_AIM};
            case CRIMSON_SILVER -> new int[]{BREATH_HOP, EXHAUST, COMBO, REVERSE_STEAM, SLAM_RISE, HUG, BARRAGE_AIM,
                    RAM_WIND, BACK_SWEEP, PALM_SWEEP, SLAP_COMBO, FIST_COMBO, SWEEP_COMBO};
            case RUSTY_GOLD -> new int[]{BARRAGE_AIM, BREATH_HOP, QUAKE_RISE, GRAB_REACH, REVERSE_STEAM, EXHAUST, COMBO,
                    HUG, RAM_WIND, BACK_SWEEP, PALM_SWEEP, SLAP_COMBO, FIST_COMBO, SWEEP_COMBO};
        };
    }

    /** The cart kind of an entity type. */
    public static Kind kindOf(EntityType<?> type) {
        // Any type that is not one of the three checked here falls through to BROWN_IRON,
        // including the brown-iron type itself.
        if (type == FiveElementCartRegistry.GRAY_BRONZE.get()) {
            return Kind.GRAY_BRONZE;
        }
        if (type == FiveElementCartRegistry.CRIMSON_SILVER.get()) {
            return Kind.CRIMSON_SILVER;
        }
        if (type == FiveElementCartRegistry.RUSTY_GOLD.get()) {
            return Kind.RUSTY_GOLD;
        }
        return Kind.BROWN_IRON;
    }

    /**
     * Base attributes are taken from BROWN_IRON; the per-kind health and damage come from
     * configuredHealth and configuredDamage, which look up FiveElementCartConfig by the kind of
     * this entity's type.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, Kind.BROWN_IRON.health)
                .m_22268_(Attributes.f_22281_, Kind.BROWN_IRON.damage)
                .m_22268_(Attributes.f_22284_, 8.0)
                .m_22268_(Attributes.f_22285_, 2.0)
                .m_22268_(Attributes.f_22278_, 1.0)
                .m_22268_(Attributes.f_22277_, 64.0)
                .m_22268_(Attributes.f_22279_, 0.20)
                .m_22268_(Attributes.f_22282_, 1.0);
    }

    @Override
    protected double configuredHealth() {
        return FiveElementCartConfig.health(kindOf(m_6095_()));
    }

    @Override
    protected double configuredDamage() {
        return FiveElementCartConfig.damage(kindOf(m_6095_()));
    }

    /** The cart can't be hurt during its intro. */
    @Override
    protected boolean isUntouchableAction(int action) {
        return action == INTRO;
    }

    /** Whether this cart drives around. */
    public boolean isMobile() {
        return kind.mobile;
    }

    // ---- Synced state ----------------------------------------------------------------

    private static final EntityDataAccessor<Integer> DATA_SIDE =
            SynchedEntityData.m_135353_(FiveElementCartEntity.class, EntityDataSerializers.f_135028_);

    /** Which hand sweeps (-1 right, +1 left); synced so the client can animate it. */
    public int sweepSide() {
        // On the client side the synced DATA_SIDE value is read; on the server the plain field is
        // read. setSweepSide writes both at once, so the two sides agree.
        return m_9236_().f_46443_ ? (Integer) f_19804_.m_135370_(DATA_SIDE) : sweepSide;
    }

    private int sweepSide = -1;

    /**
     * Writing the field and the synced entry together keeps server hit logic, such as palmSweep,
     * and client hand poses on the same side.
     */
    private void setSweepSide(int side) {
        sweepSide = side;
        f_19804_.m_135381_(DATA_SIDE, side);
    }

    /**
     * Registers DATA_SIDE with the right-hand default of -1, matching the field's starting value.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        f_19804_.m_135372_(DATA_SIDE, -1);
    }

    @Override
    protected void m_8099_() {
        super.m_8099_();
        // The cart never wanders on its own.
        f_21345_.m_262460_(goal -> goal instanceof WaterAvoidingRandomStrollGoal);
    }

    /** The body always faces where the cart faces. */
    @Override
    protected BodyRotationControl m_7560_() {
        // Body yaw is copied straight from the value of m_146908_ on every update, with no easing,
        // so the rig and the parts never lag behind where the cart is turned.
        return new BodyRotationControl(this) {
            @Override
            public void m_8121_() {
                f_20883_ = m_146908_();
            }
        };
    }

    @Override
    public int m_8085_() {
        return 25;
    }

    public int m_21529_() {
        return 6;
    }

    @Override
    @Nullable
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason,
            @Nullable SpawnGroupData data, @Nullable CompoundTag tag) {
        // Only spawns that pass through here set introPending; checkPhases consumes it the first
        // time it runs with a target and plays INTRO.
        introPending = true;
        return super.m_6518_(level, difficulty, reason, data, tag);
    }

    @Override
    public boolean m_7301_(MobEffectInstance effect) {
        // Refuses one particular effect outright and leaves every other effect to the superclass.
        return effect.m_19544_() != MobEffects.f_19614_ && super.m_7301_(effect);
    }

    protected SoundEvent m_7515_() {
        return SoundEvents.f_12356_;
    }

    protected SoundEvent m_7975_(DamageSource source) {
        return SoundEvents.f_12008_;
    }

    protected SoundEvent m_5592_() {
        return SoundEvents.f_12359_;
    }

    @Override
    public float m_6100_() {
        // Gives a value in the range 0.5 up to 0.6.
        return 0.5f + f_19796_.m_188501_() * 0.1f;
    }

    protected float m_6121_() {
        return 2.0f;
    }

    @Override
    protected void m_7355_(BlockPos pos, BlockState state) {
        m_5496_(SoundEvents.f_12361_, 0.8f, 0.6f);
    }

    // ---- Per-cart state --------------------------------------------------------------

    private boolean introPending;
    /**
     * Set by finishAction when INTRO ends and cleared by the next chooseMove, which may pick a
     * fixed opening move.
     */
    private boolean openerPending; // set after the intro: the next move is the opener
    /**
     * Holds the last move started, -1 before any. chooseMove drops this move from its options
     * whenever another option remains, so the same move is not picked twice in a row unless it is
     * the only one.
     */
    private int lastMove = -1;
    /**
     * Counts startMove calls since the last long rest; breather gives a longer rest once it
     * reaches 3 and then resets it.
     */
    private int movesSinceBreather;
    private int barrageCooldown;
    private int breathCooldown;
    /**
     * Cooldowns count down by one in tickCooldowns and mean ready at 0. hugCooldown starts at 100
     * and grabCooldown at 60, so neither move is open in the fight's first ticks. Values of 999 or
     * 9999 act as holds and are replaced with a real cooldown when the move finishes.
     */
    private int hugCooldown = 100;
    private int flamesCooldown;
    private int reverseCooldown;
    private int grabCooldown = 60;
    private int staggerCooldown;
    private int ramCooldown;
    private int backSweepCooldown;
    private int armCooldown;
    /**
     * closeTicks, behindTicks and rearTicks each rise by 1 per tick while their condition holds
     * and fall by 2 per tick, down to 0, while it does not.
     */
    private int closeTicks;
    private int behindTicks;
    private int rearTicks; // how long the target has lingered close behind the cart
    /**
     * Length of the most recent stagger, computed in stagger and read through staggerTicks.
     */
    private int staggerTicks = STAGGER_MIN_TICKS;
    /**
     * Only HUG_QUICK or EXHAUST_QUICK are stored here in the shown code. followOrRest consumes the
     * value, and both startMove and stagger clear it.
     */
    private int followUp = 0; // move chained after the current one, 0 for none
    /**
     * Written when BACK_SWEEP starts and read by backSweep to turn the cart.
     */
    private float spinFrom, spinTo;   // the back sweep's yaw tween
    /**
     * ramDirection and ramStart are fixed when RAM_WIND finishes, so the ram runs in a straight
     * line and its distance is measured from where it began.
     */
    private Vec3 ramDirection = Vec3.f_82478_;
    private Vec3 ramStart = Vec3.f_82478_;
    /**
     * Reset when a barrage is aimed; barrage stops throwing once this reaches kind.orbs.
     */
    private int orbsThrown;
    /**
     * The forward speed built up by approach. startMove resets it to 0, and turnRate lets an idle
     * cart turn faster as it grows.
     */
    private double driveSpeed;
    /**
     * Fixed when REVERSE_STEAM finishes, in the same way as ramDirection and ramStart.
     */
    private Vec3 chargeDirection = Vec3.f_82478_; // the reverse charge, fixed when it starts
    private Vec3 chargeStart = Vec3.f_82478_;
    private Vec3 quakeCenter = Vec3.f_82478_;
    /**
     * The foe held by the grab. grabSnatch sets it, and release clears it.
     */
    @Nullable
    private LivingEntity grabbed;
    /**
     * Non-null only while hurtFromPart's call to m_6469_ is running; a null value means the hit
     * did not come through a part, so the side that was hit is judged by angle instead.
     */
    @Nullable
    private FiveElementCartPart partStruck; // set around a part's hurt, read by m_6469_
    /**
     * Makes the hardened hint show at most once for each cart instance.
     */
    private boolean hintShown;
    /**
     * Tick of the last glance particles; starting at -100 lets the first glance show at once.
     */
    private int lastGlance = -100;

    // Client animation snapshots.
    public float tiltO, tiltNow;
    /**
     * Each pair holds the previous tick's value and the current one; clientTick copies the current
     * into the previous before computing new values.
     */
    public float headO, headNow;
    public float wheelO, wheelNow;
    public float turnO, turnNow;     // 0..1: how hard the cart is turning
    /**
     * NaN until the first client tick, which seeds it from the body yaw so the first turn reading
     * is 0.
     */
    private float lastBodyYaw = Float.NaN;

    // ---- Tuning ----------------------------------------------------------------------

    /** Largest downward head pitch. */
    public static final float HEAD_PITCH_MAX = 30.0f;
    /** Radius of the eruption's blast. */
    public static final double ERUPT_RADIUS = 5.5;
    /**
     * Cart flames hit foes within FLAMES_REACH plus half their width whose angle from the cart's
     * facing is more than FLAMES_FRONT degrees, which means the sides and the rear.
     */
    public static final double FLAMES_REACH = 5.5;
    public static final double FLAMES_FRONT = 60.0;
    /** Blows at least this strong stagger the cart. */
    public static final float HEAVY_BLOW = 25.0f;
    /** Share of fire damage the cart takes. */
    public static final float FIRE_TAKEN = 0.13f;

    // ---- Construction ----------------------------------------------------------------

    private final FiveElementCartPart[] parts;
    /**
     * Effect entities spawned by the moves, kept so that cleanUp can remove them; m_8107_ drops
     * dead entries once the list grows past 64.
     */
    private final List<Entity> effects = new ArrayList<>();

    public FiveElementCartEntity(EntityType<? extends FiveElementCartEntity> type, Level level) {
        // kindOf(type) is called twice because the superclass constructor needs the bar colour
        // before this.kind can be assigned.
        super(type, level, kindOf(type).bar);
        this.kind = kindOf(type);
        m_274367_(1.5f);
        f_21364_ = kind == Kind.RUSTY_GOLD ? 400 : 300;
        parts = new FiveElementCartPart[PARTS];
        parts[PART_HEAD] = new FiveElementCartPart(this, PART_HEAD, "head", 2.8f, 2.6f);
        parts[PART_BODY] = new FiveElementCartPart(this, PART_BODY, "body", 2.8f, 2.4f);
        parts[PART_BACK] = new FiveElementCartPart(this, PART_BACK, "back", 3.6f, 2.6f);
        parts[PART_RIGHT_ARM] = new FiveElementCartPart(this, PART_RIGHT_ARM, "right_arm", 1.4f, 2.6f);
        parts[PART_LEFT_ARM] = new FiveElementCartPart(this, PART_LEFT_ARM, "left_arm", 1.4f, 2.6f);
        // The old counter value plus one becomes the cart's id, and the five parts take the next
        // five. From a counter of 100 the cart gets 101, the parts get 102 to 106, and the counter
        // is left at 106.
        m_20234_(f_19843_.getAndAdd(parts.length + 1) + 1);
    }

    @Override
    public void m_20234_(int id) {
        super.m_20234_(id);
        // parts is still null during any call made before the constructor assigns the array, so
        // the parts are numbered only once they exist.
        if (parts != null) {
            for (int i = 0; i < parts.length; i++) {
                parts[i].m_20234_(id + i + 1);
            }
        }
    }

    // ---- Parts -----------------------------------------------------------------------

    @Nullable
    public LivingEntity grabbed() {
        return grabbed;
    }

    @Override
    public boolean isMultipartEntity() {
        return true;
    }

    @Override
    public PartEntity<?>[] getParts() {
        return parts;
    }

    public FiveElementCartPart[] parts() {
        return parts;
    }

    @Override
    public boolean m_6087_() {
        return !m_9236_().f_46443_ && super.m_6087_();
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    public boolean m_6573_(Player player) {
        return false;
    }

    @Override
    public boolean m_142535_(float distance, float multiplier, DamageSource source) {
        return false;
    }

    @Override
    protected void m_6138_() {
    }

    /** Nothing pushes the cart. */
    @Override
    public void m_7334_(Entity entity) {
    }

    @Override
    public void m_5997_(double x, double y, double z) {
    }

    @Override
    public AABB m_6921_() {
        return m_20191_().m_82377_(4.0, 2.0, 4.0);
    }

    // ---- Tick ------------------------------------------------------------------------

    @Override
    public void m_8119_() {
        super.m_8119_();
        // On the client side only the animation runs. On the server a stationary cart, or an idle
        // mobile cart with no target, keeps only the middle component of its motion, as the
        // comment below says.
        if (m_9236_().f_46443_) {
            clientTick();
        } else if (!isMobile() || getAction() == 0 && m_5448_() == null) {
            // Stationary or idle carts never slide.
            m_20334_(0.0, m_20184_().f_82480_, 0.0);
        }
        // Runs on both sides after movement on every tick, so the hitboxes match the pose computed
        // for the current action and age.
        placeParts();
    }

    private void clientTick() {
        tiltO = tiltNow;
        headO = headNow;
        wheelO = wheelNow;
        turnO = turnNow;
        // approachAngle limits how far tilt and head pitch move each tick, 14 and 12 degrees here,
        // so a sudden jump such as SLAM's drop from 24 degrees is spread over a few frames.
        tiltNow = approachAngle(tiltNow, tilt(), 14f);
        headNow = approachAngle(headNow, headPitch(), 12f);

        Vec3 moved = new Vec3(m_20185_() - f_19854_, 0.0, m_20189_() - f_19856_);
        // Only the part of the tick's movement along the facing turns the wheels, so driving
        // backwards gives negative spin and sliding sideways gives none.
        double along = moved.m_82526_(facing());
        // Distance over 0.94, which equals AXLE_UP and so acts as the wheel radius, gives the roll
        // angle in radians, which is then turned into degrees. Moving 0.17 forward spins the
        // wheels about 10.4 degrees.
        float spin = (float) (along / 0.94) * (180f / (float) Math.PI);
        int action = getAction();
        // During REVERSE_STEAM the cart stands still, so the wheels are given a fixed backward
        // spin of 28 degrees per tick.
        if (action == REVERSE_STEAM) {
            spin = -28f;
        }
        wheelNow = wheelO + spin;

        if (Float.isNaN(lastBodyYaw)) {
            lastBodyYaw = f_20883_;
        }
        // Turning at 2.5 degrees or more per tick targets a turnNow of 1. Each tick closes 30
        // percent of the gap, so a sudden steady turn takes turnNow to 0.3, then 0.51, then 0.66.
        float turned = Math.abs(Mth.m_14177_(f_20883_ - lastBodyYaw));
        lastBodyYaw = f_20883_;
        // Eases toward how fast the body yaw changed this tick.
        turnNow += (Mth.m_14036_(turned / 2.5f, 0.0f, 1.0f) - turnNow) * 0.30f;
    }

    /**
     * Moves from toward to by a step bounded by max in either direction; it does not wrap angles,
     * which is enough for the small ranges of tilt and head pitch.
     */
    private static float approachAngle(float from, float to, float max) {
        return from + Mth.m_14036_(to - from, -max, max);
    }

    /** Move age: the server's stage time, the client's mirror of it. */
    public float moveAge() {
        // Both sides feed this age into tiltAt, headPitchAt and handPoint, so server hit points
        // and client poses follow the same curves.
        return m_9236_().f_46443_ ? actionAge(0) : stageTime;
    }

    /** Eased 0→1→0 of {@code t} through [start, end], holding full over [full, holdEnd]. */
    public static float window(float t, float start, float full, float holdEnd, float end) {
        // On or outside start and end the result is 0. With INTRO's tilt window 6, 16, 24, 36,
        // t=11 gives smooth(0.5) = 0.5, t=20 gives 1, and t=30 gives 1 - smooth(0.5) = 0.5.
        if (t <= start || t >= end) {
            return 0;
        }
        if (t < full) {
            return smooth((t - start) / (full - start));
        }
        if (t <= holdEnd) {
            return 1;
        }
        return 1 - smooth((t - holdEnd) / (end - holdEnd));
    }

    public static float smooth(float x) {
        x = Mth.m_14036_(x, 0, 1);
        // The cubic x*x*(3-2x) starts and ends flat. For example, 0.5 maps to 0.5 and 0.25 maps to
        // about 0.156.
        return x * x * (3 - 2 * x);
    }

    /** The chariot's tilt in degrees about the axle. */
    public float tilt() {
        return tiltAt(getAction(), moveAge());
    }

    /** The chariot's tilt for action {@code a} at move age {@code t}, in degrees. */
    public static float tiltAt(int a, float t) {
        return switch (a) {
            // Positive tilt raises points ahead of the axle, as the rotation in tipped shows. Each
            // curve is written so that it starts where the action before it ended.
            case INTRO -> window(t, 6, 16, 24, 36) * 9;
            // BREATH_HOP rises to 10 degrees by t=5, drops to -2 by t=9 as the hands plant, and
            // eases back to 0 by t=17.
            case BREATH_HOP -> t < 5 ? smooth(t / 5) * 10 : t < 9 ? 10 - 12 * smooth((t - 5) / 4) : -2 + 2 * smooth((t - 9) / 8);
            // At SLAM_RISE's last ticks, both terms are full, giving 22 + 2 = 24 degrees, which is
            // exactly where SLAM's curve begins.
            case SLAM_RISE -> smooth(t / 18f) * 22 + window(t, 18, 22, 30, 31) * 2;
            case SLAM -> t < SLAM_HIT ? 24 - 27 * smooth(t / (float) SLAM_HIT) : -3 + 3 * smooth((t - SLAM_HIT) / 8f);
            // QUAKE_RISE levels out at 68 degrees from t=24 on, which is where QUAKE_SLAM starts,
            // falling to -4 by QUAKE_HIT and then back to 0.
            case QUAKE_RISE -> smooth(t / 24f) * 68;
            case QUAKE_SLAM -> t < QUAKE_HIT ? 68 - 72 * smooth(t / (float) QUAKE_HIT) : -4 + 4 * smooth((t - QUAKE_HIT) / 10f);
            // The window's full hold runs to t=40, longer than both HUG (34) and HUG_QUICK (18),
            // so the lean holds at -4 until ERUPT takes over.
            case HUG, HUG_QUICK -> -window(t, 0, 8, 40, 41) * 4;
            case ERUPT -> window(t, 0, 2, 5, ERUPT_TICKS - 2) * 9 - 4 * (1 - smooth(t / 3f));
            // STAGGER ends at -8 degrees once its small bounce window closes at t=12, and GET_UP
            // starts from -8, so the two join without a jump.
            case STAGGER -> -8 * smooth(t / 6f) + 1.5f * window(t, 6, 8, 8, 12);
            case GET_UP -> -8 * (1 - smooth(t / 12f)) + 3 * window(t, 6, 10, 10, 16);
            case RAM_WIND -> -4 * smooth(t / 6f);
            case RAM -> -4;
            case RAM_STOP -> -4 * (1 - smooth(t / 6f)) + 3 * window(t, 3, 6, 6, 12);
            case COMBO -> window(t, 38, 52, 56, 61) * 10;
            case REVERSE_STOP -> -5 * (1 - smooth(t / 14f)) + window(t, 2, 6, 6, 12) * 3;
            case REVERSE_STEAM -> -window(t, 0, 8, 30, 31) * 5;
            case REVERSE_CHARGE -> -5;
            case FIST_COMBO -> 6 * window(t, 40, 48, 50, 56);
            case SWEEP_COMBO -> 7 * window(t, 32, 40, 42, 48);
            default -> 0;
        };
    }

    /** The head pitch in degrees for the current action. */
    public float headPitch() {
        return headPitchAt(getAction(), moveAge());
    }

    /** Head pitch for action {@code a} at move age {@code t}, in degrees. */
    public static float headPitchAt(int a, float t) {
        return switch (a) {
            case INTRO -> -18 * window(t, 8, 14, 24, 34);
            // Before t=9 the head dips up to 8 degrees the other way; after it, the head pitches
            // down and reaches HEAD_PITCH_MAX at t=21 of the 24-tick hop.
            case BREATH_HOP -> t < 9 ? -8 * window(t, 0, 4, 6, 9) : HEAD_PITCH_MAX * smooth((t - 9) / (BREATH_HOP_TICKS - 12f));
            // The drawn head is capped at HEAD_PITCH_MAX, while breathDirection uses the uncapped
            // breathPitch, so early in the breath the fire aims steeper than the head is drawn.
            case BREATH -> Math.min(HEAD_PITCH_MAX, breathPitch(t));
            case BREATH_END -> 8 * (1 - smooth(t / 12f));
            case SLAM_RISE -> -20 * smooth(t / 14f);
            case SLAM -> t < SLAM_HIT ? -20 + 32 * smooth(t / (float) SLAM_HIT) : 12 * (1 - smooth((t - SLAM_HIT) / 14f));
            case QUAKE_RISE -> -24 * smooth(t / 18f) + 30 * smooth((t - 18) / 10f);
            case QUAKE_SLAM -> t < QUAKE_HIT ? 6 + 8 * smooth(t / (float) QUAKE_HIT) : 14 * (1 - smooth((t - QUAKE_HIT) / 14f));
            case HUG, HUG_QUICK -> 18 * smooth(t / 10f);
            case ERUPT -> -24 * window(t, 0, 2, 6, ERUPT_TICKS - 2) + 18 * (1 - smooth(t / 2f));
            case BARRAGE_AIM -> -26 * smooth(t / 12f);
            // Each orb gap of 5 ticks repeats a small nod of up to 7 degrees on top of the -26
            // degree aim.
            case BARRAGE -> -26 + 7 * window(t % ORB_GAP, 0, 1, 1, 4.5f);
            case BARRAGE_END -> -26 * (1 - smooth(t / 10f));
            case COMBO -> 10 * window(t, 10, 15, 18, 24) + 10 * window(t, 28, 33, 36, 42) + 14 * window(t, 52, 57, 60, 70);
            case GRAB_HOLD -> -6;
            case STAGGER -> 20 * smooth(t / 6f);
            case GET_UP -> 20 * (1 - smooth(t / 12f));
            case RAM_WIND, RAM -> 10;
            case RAM_STOP -> 10 * (1 - smooth(t / 10f));
            case BACK_SWEEP -> -8 * window(t, 2, 6, 12, 18);
            case PALM_SWEEP -> 8 * window(t, 10, 14, 18, 24);
            case SLAP_COMBO -> 6 * window(t, 4, 8, 30, 36);
            case FIST_COMBO -> 6 * window(t, 6, 10, 38, 44) + 12 * window(t, 46, 52, 54, 62);
            case SWEEP_COMBO -> 6 * window(t, 8, 12, 30, 34) + 12 * window(t, 38, 44, 46, 54);
            default -> 0;
        };
    }

    /** The breath's head arc: starts raised, then sweeps down. */
    public static float breathPitch(float t) {
        // Gives 62 at t=0, 35 at t=22, and 8 from t=44 onward.
        return 62 - 54 * smooth(t / (float) BREATH_SWEEP);
    }

    // ---- Rig -------------------------------------------------------------------------

    /** The unit vector to the cart's left. */
    public Vec3 left() {
        // The vector from yaw less 90 degrees, based on the body yaw f_20883_; sweepBlow and
        // exhaust scale it by a side of -1 or +1 to point right or left.
        return Vec3.m_82498_(0.0f, f_20883_ - 90.0f);
    }

    /** Chassis-frame point, tilted about the axle, to world. */
    public Vec3 tipped(double forward, double up, double left) {
        // Rotates the point's offset from the axle by the current tilt, then moves it back. With a
        // tilt of 22 degrees the head point (2.4 forward, 2.7 up) ends up about 1.46 forward and
        // 4.03 up, so the front rises.
        double radians = Math.toRadians(tilt());
        double fwd = forward - AXLE_FORWARD;
        double upOff = up - AXLE_UP;
        double fwdRot = fwd * Math.cos(radians) - upOff * Math.sin(radians);
        double upRot = fwd * Math.sin(radians) + upOff * Math.cos(radians);
        return bodyPoint(left, AXLE_UP + upRot, AXLE_FORWARD + fwdRot);
    }

    /** The mouth's world position at the current head and tilt pose. */
    public Vec3 mouthPoint() {
        // Turns the mouth offset by the head pitch before tilting. At pitch 0 the mouth sits 2.69
        // forward and 2.69 up; at pitch 30 it moves to about 2.44 forward and 2.39 up, lower and
        // further back.
        double pitch = Math.toRadians(headPitch());
        double fwd = MOUTH_FORWARD * Math.cos(pitch) + MOUTH_UP * Math.sin(pitch);
        double upd = -MOUTH_FORWARD * Math.sin(pitch) + MOUTH_UP * Math.cos(pitch);
        return tipped(NECK_FORWARD + fwd, NECK_UP + upd, 0.0);
    }

    /** The breath's world direction: body yaw, pitched by the head arc against the tilt. */
    public Vec3 breathDirection() {
        // The head's pitch minus the chassis tilt gives the breath's pitch, so raising the front
        // by tilting lifts the breath by the same angle.
        float pitch = (getAction() == BREATH ? breathPitch(moveAge()) : headPitch()) + -tilt();
        return Vec3.m_82498_(pitch, f_20883_);
    }

    /** Where the breath ends: its full range, or where it reaches the cart's floor level. */
    public Vec3 breathEnd() {
        Vec3 mouth = mouthPoint();
        Vec3 dir = breathDirection();
        double reach = BREATH_RANGE;
        // Height of the mouth above the cart's feet. When the direction falls at a steep enough
        // slope, reach is cut to where it meets that height. A mouth 3 blocks up with a downward
        // component of 0.5 reaches 6 blocks, while a near-flat component above -0.05 keeps the
        // full 13.5.
        double drop = mouth.f_82480_ - m_20186_();
        if (dir.f_82480_ < -0.05) {
            reach = Math.min(reach, drop / -dir.f_82480_);
        }
        return openTowards(mouth, mouth.m_82549_(dir.m_82490_(reach)));
    }

    /** Where a hand is for the current pose. Sides: -1 right, +1 left. */
    public Vec3 handPoint(int side) {
        float t = moveAge();
        int a = getAction();
        // These are the resting hand placement, 3 blocks to the side and 2.5 forward near the
        // ground, used by any action that is not listed below.
        double left = side * 3.0;
        double up = 0.1;
        double forward = 2.5;
        switch (a) {
            case SLAM_RISE, QUAKE_RISE -> {
                left = side * 3.0;
                up = 4.0;
                forward = 2.4;
            }
            case HUG, ERUPT, HUG_QUICK -> {
                left = side * -0.5;
                up = 0.4;
                forward = 3.4;
            }
            case COMBO -> {
                // A hand counts as raised once its window passes 0.3. The right hand rises for the
                // first strike and the left for the second, and both rise for the double strike
                // from t=38.
                boolean raised = side < 0
                        ? window(t, 0, 10, 13, 16) > 0.3f || window(t, 38, 50, 54, 58) > 0.3f
                        : window(t, 18, 28, 31, 34) > 0.3f || window(t, 38, 50, 54, 58) > 0.3f;
                if (raised) {
                    up = 4.0;
                    forward = 2.4;
                    left = side * 3.0;
                } else {
                    forward = 3.1;
                    left = side * 2.4;
                }
            }
            case GRAB_REACH -> {
                // Only the right hand (side -1) reaches out for the grab; the left stays at rest.
                if (side < 0) {
                    up = 3.4;
                    forward = 0.6;
                    left = -3.0;
                }
            }
            case GRAB_SNATCH -> {
                if (side < 0) {
                    up = 0.2;
                    forward = 3.8;
                    left = -1.3;
                }
            }
            case GRAB_HOLD -> {
                if (side < 0) {
                    // While holding, the right hand follows the held foe's carry point directly,
                    // without the chassis tilt.
                    return grabHoldPoint(t);
                }
            }
            case STAGGER, GET_UP -> {
                left = side * 3.4;
                forward = 2.0;
            }
            case BACK_SWEEP, PALM_SWEEP -> {
                // The hand on the sweeping side moves and the other stays at rest. For BACK_SWEEP
                // the swing starts at tick 4 and takes 10 ticks; for PALM_SWEEP it starts at tick
                // 13, two before the hit, and takes 5. Before the start the hand is held 1.6 high,
                // and after it drops to 0.3.
                if (side == sweepSide()) {
                    // The sweeping hand is raised until the hit, then swings across.
                    boolean back = a == BACK_SWEEP;
                    int hit = back ? BACK_SWEEP_SPUN - 10 : PALM_SWEEP_HIT - 2;
                    float w = smooth((t - hit) / (back ? 10f : 5f));
                    left = side * Mth.m_14179_(w, 3.6f, back ? 2.6f : -1.2f);
                    forward = back ? Mth.m_14179_(w, 1.0f, -1.8f) : Mth.m_14179_(w, 1.6f, 3.8f);
                    up = t < hit ? 1.6 : 0.3;
                }
            }
            case SLAP_COMBO -> {
                // Slap k uses the same hand as slapCombo: right for k=0 and 2, left for k=1. Each
                // hand is raised in the 8 ticks before its own slap lands.
                int slap = side < 0 ? 0 : 1;  // right lands first, left second
                boolean raised = false;
                for (int k = slap; k < SLAPS.length; k += 2) {
                    raised |= window(t, SLAPS[k] - 8, SLAPS[k] - 3, SLAPS[k] - 2, SLAPS[k]) > 0.3f;
                }
                left = side * 1.9;
                forward = 3.3;
                up = raised ? 2.8 : 0.2;
            }
            case FIST_COMBO -> {
                left = side * 2.1;
                forward = 3.1;
                // After tick 40 both hands close toward the middle over the 12 ticks up to
                // FIST_CLAP, at 3.6 forward and 0.8 up.
                if (t > FISTS[2] + 4) { // both fists close in for the final clap
                    float w = smooth((t - FISTS[2] - 4f) / (float) (FIST_CLAP - FISTS[2] - 4f));
                    left = side * Mth.m_14179_(w, 3.2f, 0.4f);
                    forward = 3.6;
                    up = 0.8;
                }
            }
            case SWEEP_COMBO -> {
                forward = 3.2;
                left = side * 2.0;
            }
            default -> { }
        }
        return tipped(forward, up, left);
    }

    /** Where the held foe rides: lifted up, then dropped to the ground at each pound. */
    public Vec3 grabHoldPoint(float t) {
        // down peaks at 1 on each pound tick, easing in over 6 ticks and out over 5, while lift
        // reaches full height by t=10.
        float down = 0;
        for (int pound : GRAB_POUNDS) {
            down = Math.max(down, FiveElementCartEntity.window(t, pound - 6, pound, pound, pound + 5));
        }
        float lift = smooth(t / 10f);
        // At a pound (t=14) the foe is at 0.4 + 2.8 - 2.9 = 0.3 up and 4.0 forward. Between pounds
        // (t=20) it rides 3.2 up and 3.6 forward. The height is kept at 0 or above.
        double up = 0.4 + lift * 2.8 - down * 2.9;
        double forward = 4.0 - lift * 0.4 + down * 0.4;
        return bodyPoint(-1.0, Math.max(0, up), forward);
    }

    private void placeParts() {
        // Head, body and back follow the tilted chassis, so a raised front carries the head hitbox
        // up with it.
        parts[PART_HEAD].placeAt(tipped(2.4, 2.7, 0));
        parts[PART_BODY].placeAt(tipped(0.2, 2.1, 0));
        parts[PART_BACK].placeAt(tipped(-1.9, 1.9, 0));
        Vec3 right = handPoint(-1);
        Vec3 left = handPoint(1);
        Vec3 rightShoulder = tipped(1.0, 2.0, -1.5);
        Vec3 leftShoulder = tipped(1.0, 2.0, 1.5);
        // Each arm part is placed from its shoulder point and its current hand point, then raised
        // 0.2, so the arm hitboxes follow the hand poses of the move.
        parts[PART_RIGHT_ARM].placeAt(rightShoulder.m_165921_(right, 0.6).m_82520_(0, 0.2, 0));
        parts[PART_LEFT_ARM].placeAt(leftShoulder.m_165921_(left, 0.6).m_82520_(0, 0.2, 0));
    }

    // ---- Body dealings ---------------------------------------------------------------

    /** Whether {@code foe} stands more than {@code degrees} off the cart's facing. */
    public boolean isBehind(LivingEntity foe, double degrees) {
        return angleTo(foe.m_20182_()) > degrees;
    }

    /** Degrees between where the cart faces and {@code at}. */
    public double angleTo(Vec3 at) {
        // A point within 0.01 blocks of the cart's centre counts as straight ahead (0 degrees).
        // The result ranges from 0, straight ahead, to 180, straight behind, with no left or right
        // sign.
        Vec3 flat = new Vec3(at.f_82479_ - m_20185_(), 0, at.f_82481_ - m_20189_());
        if (flat.m_82556_() < 1.0E-4) {
            return 0;
        }
        return Math.toDegrees(Math.acos(Mth.m_14008_(facing().m_82526_(flat.m_82541_()), -1, 1)));
    }

    /** Damage dealt to a part is taken by the cart itself. */
    public boolean hurtFromPart(FiveElementCartPart part, DamageSource source, float amount) {
        // On the client side parts never pass damage on. The finally block clears partStruck even
        // if m_6469_ throws, so a later hit is never judged by a stale part.
        if (m_9236_().f_46443_) {
            return false;
        }
        partStruck = part;
        try {
            return m_6469_(source, amount);
        } finally {
            partStruck = null;
        }
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // When bypass holds, neither the fire share nor the back or hardened scaling applies; only
        // the frost multiplier can still change the amount.
        boolean bypass = source.m_269533_(DamageTypeTags.f_268738_);
        float scale = 1.0f;
        if (!bypass && (source.m_269533_(DamageTypeTags.f_268745_) || source.m_269533_(DamageTypeTags.f_268725_))) {
            scale = FIRE_TAKEN;
        }
        boolean back = false;
        boolean hardened = false;
        if (!bypass && (source.m_7639_() != null || source.m_7270_() != null)) {
            // A hit through a part decides by the part alone: only PART_BACK counts as the back. A
            // hit on the main body decides by angle through fromBehind. Sources with neither a
            // position nor an attacker skip this scaling entirely.
            back = partStruck != null ? partStruck.index() == PART_BACK : fromBehind(source);
            hardened = !back;                   // anything but the back is hardened
            // The multipliers stack: a 40-point fire hit on the back becomes 40 × 0.13 ×
            // backTaken, where backTaken is the configured value for this kind.
            scale *= (float) (back ? FiveElementCartConfig.backTaken(kind) : FiveElementCartConfig.hardenedTaken(kind));
        }
        if (source.m_269533_(DamageTypeTags.f_268419_)) {
            scale *= (float) kind.frostTaken();
        }
        boolean hurt = super.m_6469_(source, amount * scale);
        // The reactions run only on the server, only when the hit landed, and only while the cart
        // is still alive after it.
        if (hurt && !m_9236_().f_46443_ && m_6084_()) {
            if (hardened) {
                hardened(source);
            }
            // The stagger test uses the unscaled amount, so a 30-point blow to a hardened side can
            // still stagger even though it deals much less. staggerCooldown must be 0 and
            // canStagger must allow the current action.
            if (amount >= HEAVY_BLOW && staggerCooldown == 0 && canStagger()) {
                stagger(amount);
            }
        }
        return hurt;
    }

    /** The cart never stays on fire. */
    @Override
    public void m_7311_(int ticks) {
        super.m_7311_(0);
    }

    /**
     * Uses the source position first and the attacker's position if that is missing. No position
     * at all counts as not behind, and more than 110 degrees off the facing counts as behind.
     */
    private boolean fromBehind(DamageSource source) {
        Vec3 from = source.m_7270_();
        if (from == null && source.m_7639_() != null) {
            from = source.m_7639_().m_20182_();
        }
        return from != null && angleTo(from) > 110.0;
    }

    private void hardened(DamageSource source) {
        // Glance particles show at most once every 4 ticks, however fast hits arrive. They appear
        // 2 blocks up and, when the source position is known, 1.8 blocks toward it.
        if (f_19797_ - lastGlance >= 4) {
            lastGlance = f_19797_;
            Vec3 at = m_20182_().m_82520_(0, 2.0, 0);
            Vec3 from = source.m_7270_();
            if (from != null) {
                Vec3 toward = new Vec3(from.f_82479_ - m_20185_(), 0, from.f_82481_ - m_20189_());
                if (toward.m_82556_() > 1.0E-4) {
                    at = at.m_82549_(toward.m_82541_().m_82490_(1.8));
                }
            }
            ((ServerLevel) m_9236_()).m_8767_(ParticleTypes.f_123797_, at.f_82479_, at.f_82480_, at.f_82481_, 6, 0.3, 0.4, 0.3, 0.25);
        }
        // The hint goes out once for each cart, on the first hardened hit caused by a player.
        if (!hintShown && source.m_7639_() instanceof Player) {
            hintShown = true;
            tellNearby("message.wukong.five_element_cart.hardened", ChatFormatting.GRAY);
        }
    }

    /**
     * Stops a stagger from cutting into the intro, an ongoing stagger or get-up, or a grab that is
     * holding or throwing.
     */
    private boolean canStagger() {
        int a = getAction();
        return a != INTRO && a != STAGGER && a != GET_UP && a != GRAB_HOLD && a != GRAB_THROW;
    }

    /** Drops whatever the cart was doing and staggers it; heavier blows stagger longer. */
    public void stagger(float amount) {
        // Lets go of any held foe and drops the chained move, so nothing left over from the broken
        // move runs after the stagger.
        release(false);
        m_20242_(false);
        followUp = 0;                       // a stagger drops whatever was chaining
        // Each point above HEAVY_BLOW adds 2.7 ticks. A 35-point blow gives 40 + 27 = 67 ticks, a
        // 25-point blow gives the minimum of 40, and anything from about 40 points up is held at
        // 80.
        staggerTicks = Mth.m_14045_(STAGGER_MIN_TICKS + Math.round((amount - HEAVY_BLOW) * 2.7f),
                STAGGER_MIN_TICKS, STAGGER_MAX_TICKS);
        // The long hold keeps the cart from staggering again during STAGGER and GET_UP; finishing
        // GET_UP sets it to 100.
        staggerCooldown = 9999;             // reset once the cart is back up
        start(STAGGER, staggerTicks);
        m_5496_(SoundEvents.f_12362_, 2.0f, 0.6f);
        m_5496_(SoundEvents.f_11668_, 1.0f, 0.5f);
    }

    /** How long the current stagger lasts. */
    public int staggerTicks() {
        return staggerTicks;
    }

    // ---- Burning + shared sweeps ------------------------------------------------------

    public boolean burnFoe(LivingEntity victim, float strength, Vec3 away, double push, double lift, int fireSeconds) {
        // Damage is the cart's attack attribute scaled by strength, so the configured damage for
        // the kind scales every move. Fire is applied only when hurtFoe reports a hit.
        float damage = (float) m_21133_(Attributes.f_22281_) * strength;
        if (!hurtFoe(victim, damage, away, push, lift)) {
            return false;
        }
        if (fireSeconds > 0) {
            victim.m_20254_(fireSeconds);
        }
        return true;
    }

    /**
     * Foes are gathered from a box first, then kept if their horizontal distance to center is
     * within radius plus half their width and they stand between 2.5 below and 3 above center. At
     * radius 3.2, a foe 0.6 wide is caught out to 3.5 blocks. With once set, a foe already in
     * struck is skipped. The result is the number of foes actually hurt.
     */
    public int burnAround(Vec3 center, double radius, float strength, double push, double lift, int fireSeconds, boolean once) {
        int count = 0;
        for (LivingEntity victim : m_9236_().m_6443_(LivingEntity.class,
                new AABB(center, center).m_82377_(radius + 0.5, 3.0, radius + 0.5),
                e -> isFoe(e)
                        && e.m_20275_(center.f_82479_, e.m_20186_(), center.f_82481_) <= (radius + e.m_20205_() * 0.5) * (radius + e.m_20205_() * 0.5)
                        && e.m_20186_() - center.f_82480_ < 3 && e.m_20186_() - center.f_82480_ > -2.5)) {
            if (once && !struck.add(victim.m_20148_())) {
                continue;
            }
            if (burnFoe(victim, strength, victim.m_20182_().m_82546_(center), push, lift, fireSeconds)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Each foe's box is grown by half the width and tested against the segment and its two ends,
     * so the line's thickness grows with width. Victims are pushed lightly along the line.
     */
    private void burnLine(Vec3 from, Vec3 to, double width, float strength, int fireSeconds) {
        for (LivingEntity victim : m_9236_().m_6443_(LivingEntity.class,
                new AABB(from, to).m_82400_(width + 1), this::isFoe)) {
            AABB box = victim.m_20191_().m_82400_(width * 0.5);
            if (box.m_82371_(from, to).isPresent() || box.m_82390_(to) || box.m_82390_(from)) {
                burnFoe(victim, strength, to.m_82546_(from), 0.15, 0, fireSeconds);
            }
        }
    }

    private void burnCone(Vec3 from, Vec3 dir, double length, double halfAngle, float strength, int fireSeconds) {
        for (LivingEntity victim : m_9236_().m_6443_(LivingEntity.class,
                new AABB(from, from).m_82377_(length + 1, 3.0, length + 1), this::isFoe)) {
            Vec3 to = victim.m_20182_().m_82520_(0, victim.m_20206_() * 0.4, 0).m_82546_(from);
            Vec3 flat = new Vec3(to.f_82479_, 0, to.f_82481_);
            double distance = flat.m_82553_() - victim.m_20205_() * 0.5;
            if (distance > length || Math.abs(to.f_82480_) > 2.5) {
                continue;
            }
            if (flat.m_82556_() > 0.3 && Math.toDegrees(Math.acos(Mth.m_14008_(flat.m_82541_().m_82526_(dir), -1, 1))) > halfAngle) {
                continue;
            }
            burnFoe(victim, strength, flat, 0.25, 0, fireSeconds);
        }
    }

    // ---- AI --------------------------------------------------------------------------

    @Override
    protected void tickCooldowns() {
        // Runs once per tick and also keeps the three positional counters. chooseMove reads
        // closeTicks for the hug and rearTicks for the back sweep; HUG resets behindTicks.
        barrageCooldown = Math.max(0, barrageCooldown - 1);
        breathCooldown = Math.max(0, breathCooldown - 1);
        hugCooldown = Math.max(0, hugCooldown - 1);
        flamesCooldown = Math.max(0, flamesCooldown - 1);
        reverseCooldown = Math.max(0, reverseCooldown - 1);
        grabCooldown = Math.max(0, grabCooldown - 1);
        staggerCooldown = Math.max(0, staggerCooldown - 1);
        ramCooldown = Math.max(0, ramCooldown - 1);
        backSweepCooldown = Math.max(0, backSweepCooldown - 1);
        armCooldown = Math.max(0, armCooldown - 1);
        LivingEntity target = m_5448_();
        // Counts while the live target is within 5.5 blocks. Since leaving costs 2 per tick, brief
        // escapes only partly undo the count.
        if (target != null && target.m_6084_() && m_20270_(target) < 5.5) {
            closeTicks++;
        } else {
            closeTicks = Math.max(0, closeTicks - 2);
        }
        if (target != null && target.m_6084_() && m_20270_(target) < 7.0 && isBehind(target, 110)) {
            behindTicks++;
        } else {
            behindTicks = Math.max(0, behindTicks - 2);
        }
        // A target lingering within 5.5 blocks and more than 100 degrees off the facing for more
        // than 15 net ticks opens BACK_SWEEP in chooseMove.
        if (target != null && target.m_6084_() && m_20270_(target) < 5.5 && isBehind(target, 100)) {
            rearTicks++;
        } else {
            rearTicks = Math.max(0, rearTicks - 2);
        }
    }

    @Override
    protected boolean checkPhases(ServerLevel level, LivingEntity target) {
        // The intro runs once per spawn. The cart turns straight to the target before starting it,
        // because faceTowards would give a stationary cart a turn rate of 0.
        if (introPending) {
            introPending = false;
            faceNow(target.m_20182_());
            start(INTRO, INTRO_TICKS);
            m_5496_(SoundEvents.f_12363_, 2.5f, 0.5f);
            return true;
        }
        return false;
    }

    @Override
    protected boolean chooseMove(ServerLevel level, LivingEntity target, double distance) {
        // The first move after the intro: the gold cart always opens with a barrage; the others
        // breathe if the target is within 50 degrees and BREATH_RANGE + 2 blocks, and otherwise
        // fall through to the normal choice.
        if (openerPending) {
            openerPending = false;
            if (kind == Kind.RUSTY_GOLD) {
                return startMove(BARRAGE_AIM); // the gold cart opens with its barrage
            }
            if (angleTo(target.m_20182_()) < 50 && distance < BREATH_RANGE + 2) {
                return startMove(BREATH_HOP);
            }
            // otherwise pick by spacing as usual
        }
        double angle = angleTo(target.m_20182_());
        boolean front = angle < 45;
        boolean behind = angle > 110;
        // A hug needs its cooldown at 0, the target within 6 blocks and within 120 degrees, and
        // more than 40 net ticks of closeness, so a foe must stay near the front for a while.
        boolean hugReady = hugCooldown == 0 && distance < 6 && closeTicks > 40 && angle < 120;

        List<int[]> options = new ArrayList<>(); // {move, weight}
        // Stationary carts only use the barrage at range, a slam or breath in front, the exhaust
        // when the foe is off the front, and the hug.
        if (!isMobile()) {
            if (distance > 12 && barrageCooldown == 0) {
                add(options, BARRAGE_AIM, 4);
            }
            if (front) {
                if (distance < 6) {
                    add(options, SLAM_RISE, 3);
                    add(options, BREATH_HOP, breathCooldown == 0 ? 2 : 0);
                } else if (distance < BREATH_RANGE + 1) {
                    add(options, BREATH_HOP, breathCooldown == 0 ? 4 : 0);
                }
            } else {
                if (distance < 6.5 && flamesCooldown == 0) {
                    add(options, EXHAUST, 5);
                }
            }
            if (hugReady) {
                add(options, HUG, 4);
            }
        } else {
            // Mobile carts: the back sweep is checked first and stacks with whatever the spacing
            // branch below adds.
            if (behind && distance < 5.5 && rearTicks > 15 && backSweepCooldown == 0) {
                add(options, BACK_SWEEP, 6);
            }
            // Beyond 13 blocks the cart either throws a barrage or rams. The ram is only offered
            // up to 14.5 blocks and only in front.
            if (distance > 13) {
                if (barrageCooldown == 0) {
                    add(options, BARRAGE_AIM, 3);
                }
                if (front && distance < 14.5 && ramCooldown == 0) {
                    add(options, RAM_WIND, 2);
                }
            } else if (front) {
                // At close range in front, the arm moves are offered only while armCooldown is 0,
                // and only the gold cart can grab, from within 4.8 blocks.
                if (distance < 5.5) {
                    add(options, COMBO, 2);
                    add(options, kind == Kind.RUSTY_GOLD ? QUAKE_RISE : SLAM_RISE, 2);
                    add(options, BREATH_HOP, breathCooldown == 0 ? 1 : 0);
                    if (armCooldown == 0) {
                        add(options, PALM_SWEEP, 2);
                        add(options, SLAP_COMBO, 2);
                        add(options, FIST_COMBO, 2);
                        add(options, SWEEP_COMBO, 2);
                    }
                    if (kind == Kind.RUSTY_GOLD && grabCooldown == 0 && distance < 4.8) {
                        add(options, GRAB_REACH, 3);
                    }
                } else {
                    if (ramCooldown == 0 && distance > 6) {
                        add(options, RAM_WIND, 3);
                    }
                    // Adds the breath only about two times in three, even when its cooldown is
                    // ready.
                    if (breathCooldown == 0 && f_19796_.m_188503_(3) != 0) {
                        add(options, BREATH_HOP, 3);
                    }
                }
                if (hugReady) {
                    add(options, HUG, 3);
                }
            } else if (behind) {
                // A target behind the cart, between 3 and 14 blocks, invites the reverse charge.
                if (reverseCooldown == 0 && distance > 3 && distance < 14) {
                    add(options, REVERSE_STEAM, 4);
                }
                if (flamesCooldown == 0 && distance < 6.5) {
                    add(options, EXHAUST, 3);
                }
            } else {
                // This is the side band, between 45 and 110 degrees off the facing, where only the
                // exhaust, the palm sweep and the hug are offered.
                if (flamesCooldown == 0 && distance < 6.5) {
                    add(options, EXHAUST, 3);
                }
                if (armCooldown == 0 && distance < 5.0) {
                    add(options, PALM_SWEEP, 2);
                }
                if (hugReady) {
                    add(options, HUG, 2);
                }
            }
        }
        // Zero weights mark moves whose cooldown was not ready.
        options.removeIf(o -> o[1] <= 0);
        if (options.size() > 1) {
            // The last move is dropped only when something else remains, so a lone option can
            // repeat.
            options.removeIf(o -> o[0] == lastMove);
        }
        int total = 0;
        for (int[] o : options) {
            total += o[1];
        }
        if (total == 0) {
            return false;
        }
        // A weighted pick. With SLAM_RISE 3, BREATH_HOP 2 and HUG 4, the total is 9: rolls 0–2
        // choose the slam, 3–4 the breath and 5–8 the hug.
        int roll = f_19796_.m_188503_(total);
        for (int[] o : options) {
            roll -= o[1];
            if (roll < 0) {
                return startMove(o[0]);
            }
        }
        return false;
    }

    private static void add(List<int[]> options, int move, int weight) {
        options.add(new int[]{move, weight});
    }

    public boolean startMove(int move) {
        // Refuses while any action is running or when not on the server, so a move never starts
        // over another one.
        if (getAction() != 0 || !(m_9236_() instanceof ServerLevel)) {
            return false;
        }
        LivingEntity target = m_5448_();
        // lastMove and movesSinceBreather are updated before the switch, so they change even when
        // a case below returns false.
        lastMove = move;
        movesSinceBreather++;
        driveSpeed = 0;
        followUp = 0;
        switch (move) {
            case BREATH_HOP -> {
                // Mobile carts wait longer before breathing again; BREATH_END later sets a second
                // cooldown.
                breathCooldown = isMobile() ? 110 : 70;
                start(BREATH_HOP, BREATH_HOP_TICKS);
                m_5496_(SoundEvents.f_12357_, 1.6f, 0.5f);
            }
            case SLAM_RISE -> {
                // A mobile cart with its hug ready chains a quick hug after the slam about one
                // time in three; SLAM's finish picks it up through followOrRest.
                if (isMobile() && hugCooldown == 0 && f_19796_.m_188503_(3) == 0) {
                    followUp = HUG_QUICK;
                }
                start(SLAM_RISE, SLAM_RISE_TICKS);
                m_5496_(SoundEvents.f_12363_, 2.0f, 0.6f);
            }
            case QUAKE_RISE -> {
                start(QUAKE_RISE, QUAKE_RISE_TICKS);
                m_5496_(SoundEvents.f_12363_, 2.5f, 0.45f);
            }
            case HUG -> {
                // The hug resets closeTicks and behindTicks, so the next hug needs the foe to
                // linger close all over again.
                hugCooldown = 220;
                closeTicks = 0;
                behindTicks = 0;
                start(HUG, HUG_TICKS);
                m_5496_(SoundEvents.f_11745_, 2.0f, 0.5f);
            }
            case BARRAGE_AIM -> {
                barrageCooldown = 130;
                orbsThrown = 0;
                start(BARRAGE_AIM, BARRAGE_AIM_TICKS);
                m_5496_(SoundEvents.f_11701_, 2.0f, 0.5f);
            }
            case EXHAUST -> {
                flamesCooldown = 150;
                start(EXHAUST, EXHAUST_TICKS);
                m_5496_(SoundEvents.f_11937_, 2.0f, 0.6f);
            }
            case COMBO -> {
                if (!isMobile()) {
                    return false;
                }
                // The combo may chain into a quick hug or a quick exhaust.
                int roll = f_19796_.m_188503_(10);
                // Rolls 0–2 give a quick hug if the hug is ready. Otherwise any roll below 6 gives
                // a quick exhaust if the flames are ready, and the rest chain nothing.
                followUp = roll < 3 && hugCooldown == 0 ? HUG_QUICK : (roll < 6 && flamesCooldown == 0 ? EXHAUST_QUICK : 0);
                start(COMBO, COMBO_TICKS);
                m_5496_(SoundEvents.f_12357_, 1.8f, 0.6f);
            }
            case REVERSE_STEAM -> {
                if (!isMobile()) {
                    return false;
                }
                reverseCooldown = 130;
                start(REVERSE_STEAM, REVERSE_STEAM_TICKS);
                m_5496_(SoundEvents.f_11937_, 2.5f, 0.5f);
            }
            case GRAB_REACH -> {
                if (kind != Kind.RUSTY_GOLD) {
                    return false;
                }
                grabCooldown = 180;
                start(GRAB_REACH, GRAB_REACH_TICKS);
                m_5496_(SoundEvents.f_12363_, 1.6f, 0.7f);
            }
            case RAM_WIND -> {
                if (!isMobile()) {
                    return false;
                }
                // The long hold keeps the ram out of chooseMove until RAM_STOP finishes and sets
                // the real cooldown of 160.
                ramCooldown = 999;   // reset when the ram ends
                start(RAM_WIND, RAM_WIND_TICKS);
                m_5496_(SoundEvents.f_12363_, 1.8f, 0.6f);
            }
            case BACK_SWEEP -> {
                if (!isMobile()) {
                    return false;
                }
                backSweepCooldown = 999;
                rearTicks = 0;
                // Records where the turn starts and where it must end, aiming at the target or,
                // with no target, at a point behind the cart; backSweep tweens between these two.
                spinFrom = m_146908_();
                Vec3 at = target != null ? target.m_20182_() : m_20182_().m_82546_(facing());
                spinTo = (float) (Mth.m_14136_(at.f_82481_ - m_20189_(), at.f_82479_ - m_20185_()) * (180f / Math.PI)) - 90f;
                // The sweeping hand is the one on the target's side: +1 (left) if the target is to
                // the cart's left, otherwise -1 (right).
                setSweepSide(target != null && target.m_20182_().m_82546_(m_20182_()).m_82526_(left()) > 0 ? 1 : -1);
                start(BACK_SWEEP, BACK_SWEEP_TICKS);
                m_5496_(SoundEvents.f_12363_, 1.6f, 0.8f);
            }
            case PALM_SWEEP, SLAP_COMBO, FIST_COMBO, SWEEP_COMBO -> {
                if (!isMobile()) {
                    return false;
                }
                armCooldown = 999;   // reset when the move ends
                setSweepSide(target != null && target.m_20182_().m_82546_(m_20182_()).m_82526_(left()) > 0 ? 1 : -1);
                if (move == SLAP_COMBO) {
                    // Unlike the other arm moves, the slaps always chain a quick exhaust;
                    // finishAction for SLAP_COMBO then calls followOrRest.
                    followUp = EXHAUST_QUICK; // the slaps chain straight into a quick exhaust
                }
                int ticks = switch (move) {
                    case PALM_SWEEP -> PALM_SWEEP_TICKS;
                    case SLAP_COMBO -> SLAP_COMBO_TICKS;
                    case FIST_COMBO -> FIST_COMBO_TICKS;
                    default -> SWEEP_COMBO_TICKS;
                };
                start(move, ticks);
                m_5496_(SoundEvents.f_12357_, 1.6f, 0.7f);
            }
            default -> {
                return false;
            }
        }
        // These four moves aim at the target as they start; faceTowards turns by at most turnRate
        // degrees, so the turn continues in their action bodies.
        if (target != null && (move == SLAM_RISE || move == QUAKE_RISE || move == GRAB_REACH || move == BARRAGE_AIM)) {
            faceTowards(target.m_20182_());
        }
        return true;
    }

    /** Holds off the next move for at least {@code ticks}. */
    public void holdMoves(int ticks) {
        // Never shortens a longer wait already in place.
        moveCooldown = Math.max(moveCooldown, ticks);
    }

    private void breather() {
        // Every third move earns a rest of 40 to 51 ticks; the others rest 20 to 31.
        if (movesSinceBreather >= 3) {
            movesSinceBreather = 0;
            rest(40 + f_19796_.m_188503_(12));
        } else {
            rest(20 + f_19796_.m_188503_(12));
        }
    }

    /** How fast this cart may turn, in degrees a tick; stationary carts don't turn. */
    private float turnRate() {
        // A stationary cart gets 0 here, so faceTowards never turns it; only faceNow (the intro)
        // and backSweep set its yaw directly.
        if (!isMobile()) {
            return 0;
        }
        return switch (getAction()) {
            // An idle mobile cart turns 1 degree per tick at a standstill and up to 3 at a
            // driveSpeed of 0.12 or more; at 0.06 it turns 2.
            case 0 -> isMobile() ? 1.0f + 2.0f * (float) Math.min(1.0, driveSpeed / 0.12) : 2.5f;
            case SLAM_RISE, QUAKE_RISE, COMBO, REVERSE_STEAM, GRAB_REACH -> 3.0f;
            case BREATH_HOP -> isMobile() ? 2.0f : 0.0f;
            case BREATH -> isMobile() ? 1.6f : 0.0f;
            default -> 1.5f;
        };
    }

    @Override
    protected void faceTowards(Vec3 at) {
        // A target on top of the cart gives no usable direction, so the yaw is left as it is.
        if (at.m_82531_(m_20185_(), at.f_82480_, m_20189_()) < 1.0E-4) {
            return;
        }
        m_21563_().m_24950_(at.f_82479_, at.f_82480_ + 1.0, at.f_82481_, 30f, 30f);
        // The wanted yaw comes from the horizontal offset to the point; the change applied each
        // tick is limited to turnRate in either direction.
        float want = (float) (Mth.m_14136_(at.f_82481_ - m_20189_(), at.f_82479_ - m_20185_()) * (180f / Math.PI)) - 90f;
        float rate = turnRate();
        float yaw = m_146908_() + Mth.m_14036_(Mth.m_14177_(want - m_146908_()), -rate, rate);
        m_146922_(yaw);
        f_20883_ = yaw;
    }

    /** Turns to face {@code at} at once. */
    private void faceNow(Vec3 at) {
        // Unlike faceTowards, sets yaw, body yaw and f_20885_ at once with no turn limit.
        if (at.m_82531_(m_20185_(), at.f_82480_, m_20189_()) < 1.0E-4) {
            return;
        }
        float yaw = (float) (Mth.m_14136_(at.f_82481_ - m_20189_(), at.f_82479_ - m_20185_()) * (180f / Math.PI)) - 90f;
        m_146922_(yaw);
        f_20883_ = yaw;
        f_20885_ = yaw;
    }

    @Override
    protected void approach(LivingEntity target, double distance) {
        m_21573_().m_26573_();
        // Stationary carts do not move or turn here; they only aim their look at the target and
        // drop horizontal motion.
        if (!isMobile()) {
            m_21563_().m_24960_(target, 30f, 30f);
            m_20334_(0, m_20184_().f_82480_, 0);
            return;
        }
        faceTowards(target.m_20182_());
        // Drive forward only; slow down or stop when the target is off to the side or behind.
        double angle = angleTo(target.m_20182_());
        // Full speed beyond 7 blocks, a crawl between 4 and 7, and a stop closer in. A target
        // behind within 8 blocks also stops the cart, and one more than 70 degrees off is
        // approached at 0.06 or less.
        double want = distance > 7 ? 0.17 : (distance > 4 ? 0.09 : 0);
        if (angle > 110 && distance < 8) {
            want = 0;
        } else if (angle > 70) {
            want = Math.min(want, 0.06);
        }
        driveSpeed += Mth.m_14008_(want - driveSpeed, -0.020, 0.012);
        Vec3 ahead = facing().m_82490_(driveSpeed);
        m_20334_(ahead.f_82479_, m_20184_().f_82480_, ahead.f_82481_);
        // A fast gold cart leaves fire patches behind its wheels every 8 ticks.
        if (kind == Kind.RUSTY_GOLD && driveSpeed > 0.14 && f_19797_ % 8 == 0 && m_9236_() instanceof ServerLevel level) {
            wake(level, 60);
        }
    }

    private void wake(ServerLevel level, int life) {
        for (int side = -1; side <= 1; side += 2) {
            // One patch behind each wheel, 1.8 blocks to each side and 2.1 behind the centre,
            // dropped to the ground.
            Vec3 wheel = bodyPoint(side * 1.8, 0, AXLE_FORWARD - 0.6);
            effects.add(FiveElementCartFireEntity.patch(level, this, ground(wheel), 1.0f, life));
        }
    }

    // ---- Move actions ------------------------------------------------------------------

    @Override
    protected void whileActing(ServerLevel level, int action, @Nullable LivingEntity target, int t) {
        // t is the age of the current action. Each case only acts; moving on to the next action
        // happens in finishAction.
        switch (action) {
            case INTRO -> intro(level, t);
            case BREATH_HOP -> breathHop(level, target, t);
            case BREATH -> breath(level, target, t);
            case BREATH_END -> {
                still();
                if (t % 3 == 0) {
                    Vec3 mouth = mouthPoint();
                    level.m_8767_(ParticleTypes.f_123755_, mouth.f_82479_, mouth.f_82480_, mouth.f_82481_, 2, 0.2, 0.15, 0.2, 0.02);
                }
            }
            case SLAM_RISE, QUAKE_RISE -> rise(level, target, action, t);
            case SLAM -> slam(level, t);
            // Recovery actions just hold the cart still until they run out.
            case SLAM_RECOVER, ERUPT_RECOVER, BARRAGE_END, FLAMES_END, GRAB_MISS, GET_UP -> still();
            case QUAKE_SLAM -> quakeSlam(level, t);
            case HUG, HUG_QUICK -> hug(level, t, action == HUG ? HUG_TICKS : HUG_QUICK_TICKS);
            case ERUPT -> erupt(level, t);
            case BARRAGE_AIM -> barrageAim(level, target, t);
            case BARRAGE -> barrage(level, target, t);
            case EXHAUST, EXHAUST_QUICK -> exhaust(level, t);
            case CART_FLAMES -> cartFlames(level, t);
            case COMBO -> combo(level, target, t);
            case REVERSE_STEAM -> reverseSteam(level, target, t);
            case REVERSE_CHARGE -> reverseCharge(level, t);
            case REVERSE_STOP -> {
                // Roll out the charge's momentum.
                Vec3 slide = m_20184_().m_82542_(0.7, 1.0, 0.7);
                // Each tick keeps 70 percent of the charge's horizontal speed, so 0.62 falls to
                // about 0.21 after three ticks.
                m_20256_(slide);
                if (t % 2 == 0) {
                    dustBurst(level, bodyPoint(0, 0, AXLE_FORWARD), 0.8);
                }
            }
            case GRAB_REACH -> {
                still();
                faceFoe(target);
            }
            case GRAB_SNATCH -> grabSnatch(level, t);
            case GRAB_HOLD -> grabHold(level, t);
            case GRAB_THROW -> grabThrow(level, t);
            case STAGGER -> {
                still();
                // Dust at the nose on tick 6 matches the point where the stagger tilt bottoms out.
                if (t == 6) {
                    dustBurst(level, bodyPoint(0, 0, 2.4), 2.2);
                    m_5496_(SoundEvents.f_11913_, 0.8f, 0.6f);
                }
                if (t % 5 == 0) {
                    Vec3 head = tipped(2.4, 2.6, 0);
                    level.m_8767_(ParticleTypes.f_123797_, head.f_82479_, head.f_82480_, head.f_82481_, 4, 0.6, 0.3, 0.6, 0.1);
                }
            }
            case RAM_WIND -> ramWind(level, target, t);
            case RAM -> ram(level, t);
            case RAM_STOP -> {
                // The ram slows the same way, keeping 65 percent of its horizontal speed each
                // tick.
                m_20256_(m_20184_().m_82542_(0.65, 1.0, 0.65));
                if (t % 2 == 0) {
                    dustBurst(level, bodyPoint(0, 0, 1.0), 0.8);
                }
            }
            case BACK_SWEEP -> backSweep(level, t);
            case PALM_SWEEP -> palmSweep(level, t);
            case SLAP_COMBO -> slapCombo(level, target, t);
            case FIST_COMBO -> fistCombo(level, target, t);
            case SWEEP_COMBO -> sweepCombo(level, target, t);
            default -> still();
        }
    }

    /** Starts the pending chained move, or rests if there is none. */
    private void followOrRest() {
        // The chain is cleared before acting, so it runs at most once. A quick hug is dropped in
        // favour of a rest if the hug went on cooldown after it was chosen. Each quick move holds
        // its cooldown at 999 until its own chain ends.
        int next = followUp;
        followUp = 0;
        if (next == HUG_QUICK && hugCooldown == 0) {
            hugCooldown = 999;
            closeTicks = 0;
            start(HUG_QUICK, HUG_QUICK_TICKS);
            m_5496_(SoundEvents.f_11745_, 2.0f, 0.6f);
        } else if (next == EXHAUST_QUICK) {
            flamesCooldown = 999;
            start(EXHAUST_QUICK, EXHAUST_QUICK_TICKS);
            m_5496_(SoundEvents.f_11937_, 2.0f, 0.7f);
        } else {
            breather();
        }
    }

    @Override
    protected void finishAction(ServerLevel level, int action, @Nullable LivingEntity target) {
        // Chains: the breath runs hop, breath, end; slam runs rise, slam, then recover or the
        // follow-up; hug and quick hug lead to erupt, then recover; barrage runs aim, barrage,
        // end; exhaust runs flames, then end. The reverse runs steam, charge, stop, and the ram
        // runs wind, ram, stop. The grab runs reach, snatch, then miss, or hold and throw; stagger
        // is followed by get-up.
        switch (action) {
            case INTRO -> {
                // A short rest lets chooseMove run soon and pick the opener.
                openerPending = true;
                rest(4);
            }
            case BREATH_HOP -> {
                start(BREATH, BREATH_TICKS);
                m_5496_(SoundEvents.f_11874_, 2.0f, 0.5f);
                m_5496_(SoundEvents.f_11705_, 2.0f, 0.5f);
            }
            case BREATH -> start(BREATH_END, BREATH_END_TICKS);
            case SLAM_RISE -> start(SLAM, SLAM_TICKS);
            case SLAM -> {
                // With a chained move the slam skips SLAM_RECOVER and goes straight into it.
                if (followUp != 0) {
                    followOrRest();
                } else {
                    start(SLAM_RECOVER, SLAM_RECOVER_TICKS);
                }
            }
            case QUAKE_RISE -> start(QUAKE_SLAM, QUAKE_SLAM_TICKS);
            case QUAKE_SLAM -> start(SLAM_RECOVER, SLAM_RECOVER_TICKS);
            case HUG, HUG_QUICK -> start(ERUPT, ERUPT_TICKS);
            case ERUPT -> start(ERUPT_RECOVER, ERUPT_RECOVER_TICKS);
            // For the gold cart's 12 orbs the barrage lasts 12 × 5 + 2 = 62 ticks.
            case BARRAGE_AIM -> start(BARRAGE, kind.orbs * ORB_GAP + 2);
            case BARRAGE -> start(BARRAGE_END, BARRAGE_END_TICKS);
            case EXHAUST, EXHAUST_QUICK -> {
                start(CART_FLAMES, CART_FLAMES_TICKS);
                m_5496_(SoundEvents.f_11705_, 2.5f, 0.4f);
                m_5496_(SoundEvents.f_11874_, 2.0f, 0.6f);
            }
            case CART_FLAMES -> start(FLAMES_END, FLAMES_END_TICKS);
            case COMBO -> followOrRest();
            case SLAP_COMBO -> {
                armCooldown = 40;
                followOrRest();
            }
            case REVERSE_STEAM -> {
                // Charge straight at a target behind the cart, else straight backwards.
                chargeStart = m_20182_();
                if (target != null) {
                    Vec3 flat = new Vec3(target.m_20185_() - m_20185_(), 0, target.m_20189_() - m_20189_());
                    // The charge aims straight at the target only if it is more than 100 degrees
                    // off the facing; otherwise the cart backs up along its own rear.
                    chargeDirection = flat.m_82556_() > 1.0E-4 && angleTo(target.m_20182_()) > 100 ? flat.m_82541_() : facing().m_82490_(-1);
                } else {
                    chargeDirection = facing().m_82490_(-1);
                }
                start(REVERSE_CHARGE, REVERSE_CHARGE_TICKS);
                m_5496_(SoundEvents.f_12363_, 1.6f, 0.7f);
            }
            case REVERSE_CHARGE -> {
                start(REVERSE_STOP, REVERSE_STOP_TICKS);
                m_5496_(SoundEvents.f_12361_, 2.0f, 0.5f);
            }
            case REVERSE_STOP -> {
                reverseCooldown = 110;
                breather();
            }
            case RAM_WIND -> {
                // Ram straight at a target ahead of the cart, else straight forward.
                ramStart = m_20182_();
                if (target != null) {
                    Vec3 flat = new Vec3(target.m_20185_() - m_20185_(), 0, target.m_20189_() - m_20189_());
                    // The ram aims straight at the target only if it is within 30 degrees of the
                    // facing; otherwise it drives straight ahead.
                    ramDirection = flat.m_82556_() > 1.0E-4 && angleTo(target.m_20182_()) < 30 ? flat.m_82541_() : facing();
                } else {
                    ramDirection = facing();
                }
                start(RAM, RAM_TICKS);
                m_5496_(SoundEvents.f_12363_, 2.0f, 0.5f);
            }
            case RAM -> {
                start(RAM_STOP, RAM_STOP_TICKS);
                m_5496_(SoundEvents.f_12361_, 2.0f, 0.5f);
            }
            case RAM_STOP -> {
                ramCooldown = 160;
                breather();
            }
            case BACK_SWEEP -> {
                backSweepCooldown = 80;
                breather();
            }
            // Arm moves get a shorter 40-tick cooldown once they finish, replacing the 999 hold.
            case PALM_SWEEP, FIST_COMBO, SWEEP_COMBO -> {
                armCooldown = 40;
                breather();
            }
            case GRAB_REACH -> start(GRAB_SNATCH, GRAB_SNATCH_TICKS);
            // A snatch that runs its full length without catching anyone becomes a miss; a catch
            // switches to GRAB_HOLD from inside grabSnatch.
            case GRAB_SNATCH -> start(GRAB_MISS, GRAB_MISS_TICKS);
            case GRAB_HOLD -> start(GRAB_THROW, GRAB_THROW_TICKS);
            case GRAB_THROW -> {
                release(true);
                grabCooldown = 160;
                breather();
            }
            case STAGGER -> start(GET_UP, GET_UP_TICKS);
            case GET_UP -> {
                staggerCooldown = 100;
                rest(10);
            }
            // Ending actions of several chains: each sets its move's real cooldown, then rests.
            // GET_UP and INTRO are handled above.
            default -> {
                switch (action) {
                    case BREATH_END -> breathCooldown = isMobile() ? 120 : 60;
                    case ERUPT_RECOVER -> hugCooldown = 200;
                    case BARRAGE_END -> barrageCooldown = 110;
                    case FLAMES_END -> flamesCooldown = isMobile() ? 120 : 140;
                    case GRAB_MISS -> grabCooldown = 160;
                    default -> {
                    }
                }
                breather();
            }
        }
    }

    // ---- Move bodies -----------------------------------------------------------------

    private void intro(ServerLevel level, int t) {
        still();
        // Visuals only: the roar on tick 12, mouth smoke between ticks 12 and 26, and side plumes
        // between ticks 10 and 30.
        if (t == 12) {
            m_5496_(SoundEvents.f_12363_, 3.0f, 0.45f);
        }
        if (t >= 12 && t <= 26 && t % 2 == 0) {
            Vec3 mouth = mouthPoint();
            Vec3 dir = breathDirection();
            level.m_8767_(ParticleTypes.f_123744_, mouth.f_82479_ + dir.f_82479_ * 0.6, mouth.f_82480_ + dir.f_82480_ * 0.6, mouth.f_82481_ + dir.f_82481_ * 0.6, 8, 0.25, 0.2, 0.25, 0.05);
            level.m_8767_(ParticleTypes.f_123755_, mouth.f_82479_, mouth.f_82480_ + 0.3, mouth.f_82481_, 2, 0.3, 0.2, 0.3, 0.02);
        }
        if (t >= 10 && t <= 30 && t % 3 == 0) {
            for (int side = -1; side <= 1; side += 2) {
                Vec3 plume = tipped(1.3, 3.6, side * 1.6);
                level.m_8767_(ParticleTypes.f_123744_, plume.f_82479_, plume.f_82480_, plume.f_82481_, 3, 0.3, 0.6, 0.3, 0.02);
            }
        }
    }

    private void breathHop(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        if (isMobile()) {
            faceFoe(target);
        }
        // Tick 9 is when the hop tilt bottoms out at -2 degrees, so the dust marks the hands
        // landing.
        if (t == 9) {
            for (int side = -1; side <= 1; side += 2) {
                dustBurst(level, handPoint(side), 1.0); // both hands plant
            }
            m_5496_(SoundEvents.f_11668_, 0.8f, 0.4f);
        }
        if (t >= 12 && t % 2 == 0) {
            Vec3 mouth = mouthPoint();
            level.m_8767_(ParticleTypes.f_175834_, mouth.f_82479_, mouth.f_82480_, mouth.f_82481_, 3, 0.15, 0.1, 0.15, 0.01);
        }
    }

    private void breath(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        if (isMobile()) {
            faceFoe(target);
        }
        Vec3 mouth = mouthPoint();
        Vec3 end = breathEnd();
        Vec3 path = end.m_82546_(mouth);
        double length = path.m_82553_();
        // Particles spread more the further along the path they are, from 0.2 at the mouth to 1.1
        // at the end.
        if (t % 2 == 0 && length > 0.1) { // the plume widens down-range
            for (int i = 0; i < 6; i++) {
                double fraction = f_19796_.m_188500_();
                Vec3 point = mouth.m_82549_(path.m_82490_(fraction));
                double spread = 0.2 + fraction * 0.9;
                level.m_8767_(ParticleTypes.f_123744_, point.f_82479_, point.f_82480_, point.f_82481_, 1, spread * 0.4, spread * 0.3, spread * 0.4, 0.02);
            }
            level.m_8767_(ParticleTypes.f_123755_, end.f_82479_, end.f_82480_ + 0.6, end.f_82481_, 2, 0.6, 0.4, 0.6, 0.03);
            level.m_8767_(ParticleTypes.f_123756_, end.f_82479_, end.f_82480_ + 0.2, end.f_82481_, 1, 0.5, 0.1, 0.5, 0);
        }
        if (t % 5 == 0) {
            // Hits come every 5 ticks. The line is 2.1 wide at full range and 1.5 at half range,
            // and a 1.4-radius burst hits at the end point.
            double width = 0.9 + Math.min(1.0, length / BREATH_RANGE) * 1.2;
            burnLine(mouth, end, width, 0.32f, 4);
            burnAround(end, 1.4, 0.32f, 0.2, 0.05, 4, false);
        }
        // Fire patches are left only when the breath ends within one block of the cart's floor
        // height.
        if (t % 8 == 4 && end.f_82480_ - m_20186_() < 1.0) {
            effects.add(FiveElementCartFireEntity.patch(level, this, ground(end), 1.3f, 50));
        }
        if (t % 8 == 0) {
            level.m_6263_(null, mouth.f_82479_, mouth.f_82480_, mouth.f_82481_, SoundEvents.f_11702_, SoundSource.HOSTILE,
                    2.0f, 0.5f + f_19796_.m_188501_() * 0.2f);
        }
    }

    private void rise(ServerLevel level, @Nullable LivingEntity target, int action, int t) {
        still();
        // The cart turns toward the target only for the first 12 ticks, which commits the aim
        // before the slam comes down.
        if (t < 12) {
            faceFoe(target);
        }
        if (action == QUAKE_RISE && t > 14 && t % 2 == 0) {
            for (int side = -1; side <= 1; side += 2) {
                Vec3 hand = handPoint(side);
                level.m_8767_(ParticleTypes.f_123744_, hand.f_82479_, hand.f_82480_, hand.f_82481_, 3, 0.3, 0.3, 0.3, 0.02);
                level.m_8767_(ParticleTypes.f_123756_, hand.f_82479_, hand.f_82480_, hand.f_82481_, 1, 0.2, 0.2, 0.2, 0);
            }
        }
        if (t == 2) {
            m_5496_(SoundEvents.f_11794_, 1.6f, 0.5f);
        }
    }

    private void slam(ServerLevel level, int t) {
        still();
        if (t == SLAM_HIT) {
            // The slam lands 3.6 blocks ahead of the centre, 5.1 ahead of the axle, so a foe right
            // at the cart's nose can stand inside it.
            Vec3 at = ground(bodyPoint(0, 0, AXLE_FORWARD + 5.1));
            burnAround(at, 3.2, 1.4f, 1.2, 0.35, 0, true);
            dustBurst(level, at, 3.0);
            groundCrack(level, at, 2.2);
            level.m_8767_(ParticleTypes.f_123756_, at.f_82479_, at.f_82480_ + 0.2, at.f_82481_, 8, 1.5, 0.2, 1.5, 0);
            level.m_8767_(ParticleTypes.f_123744_, at.f_82479_, at.f_82480_ + 0.3, at.f_82481_, 30, 1.8, 0.2, 1.8, 0.06);
            level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11668_, SoundSource.HOSTILE, 2.0f, 0.4f);
            level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11913_, SoundSource.HOSTILE, 1.2f, 0.6f);
        }
    }

    private void quakeSlam(ServerLevel level, int t) {
        still();
        if (t == QUAKE_HIT) {
            Vec3 at = ground(bodyPoint(0, 0, AXLE_FORWARD + 4.9));
            quakeCenter = at;
            burnAround(at, 3.6, 1.5f, 1.4, 0.45, 5, true);
            dustBurst(level, at, 3.5);
            groundCrack(level, at, 2.6);
            level.m_8767_(ParticleTypes.f_123744_, at.f_82479_, at.f_82480_ + 0.4, at.f_82481_, 60, 2.2, 0.4, 2.2, 0.1);
            level.m_8767_(ParticleTypes.f_123756_, at.f_82479_, at.f_82480_ + 0.2, at.f_82481_, 14, 2.0, 0.2, 2.0, 0);
            DivineLightEntity.burst(level, at.m_82520_(0, 0.3, 0), new Vec3(0, 1, 0), 4.5, 0xFFB01E, 0.5f, 10);
            level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11913_, SoundSource.HOSTILE, 2.5f, 0.5f);
            level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11668_, SoundSource.HOSTILE, 2.0f, 0.35f);
            int count = 10;
            // Ten pillars at slightly jittered even angles, 2.4 to 6.4 blocks out, each lasting 20
            // to 25 ticks, plus a larger one at the impact point.
            for (int i = 0; i < count; i++) { // a ring of pillars, then one at the centre
                double angle = (i + f_19796_.m_188500_() * 0.6) * (float) (Math.PI * 2) / count;
                double radius = 2.4 + f_19796_.m_188500_() * 4.0;
                Vec3 spot = ground(at.m_82520_(Math.cos(angle) * radius, 0, Math.sin(angle) * radius));
                effects.add(FiveElementCartFireEntity.pillar(level, this, spot, 1.2f, 20 + f_19796_.m_188503_(6)));
            }
            effects.add(FiveElementCartFireEntity.pillar(level, this, at, 1.6f, 24));
        }
    }

    private void hug(ServerLevel level, int t, int length) {
        still();
        // Ticks 5 to 8 are the clasp: foes within 4.6 blocks, 70 degrees of the front and less
        // than 2 blocks above are hit once each.
        if (t >= 5 && t <= 8) {
            for (LivingEntity victim : level.m_6443_(LivingEntity.class,
                    m_20191_().m_82377_(4.5, 1.5, 4.5), this::isFoe)) {
                if (m_20270_(victim) < 4.6 && angleTo(victim.m_20182_()) < 70 && victim.m_20186_() - m_20186_() < 2 && struck.add(victim.m_20148_())) {
                    Vec3 in = m_20182_().m_82546_(victim.m_20182_());
                    burnFoe(victim, 0.7f, in.m_82490_(-1), 0.4, 0.1, 0);
                }
            }
            if (t == 6) {
                for (int side = -1; side <= 1; side += 2) {
                    dustBurst(level, ground(bodyPoint(side * 2.2, 0, 3.0)), 1.0);
                }
                m_5496_(SoundEvents.f_11745_, 1.6f, 0.6f);
            }
        }
        // Heat builds from tick 6 to the end. For HUG it reaches 0.5 at tick 19; for HUG_QUICK it
        // is full by tick 16.
        float heat = smooth((t - 6.0f) / (length - 8.0f));
        if (t % 2 == 0 && heat > 0) {
            Vec3 head = tipped(NECK_FORWARD + 0.2, NECK_UP + 0.2, 0);
            level.m_8767_(ParticleTypes.f_123762_, head.f_82479_, head.f_82480_ + 0.6, head.f_82481_, 2, 1.0, 0.4, 1.0, 0.02);
            level.m_8767_(ParticleTypes.f_123744_, head.f_82479_, head.f_82480_, head.f_82481_, (int) (2 + heat * 6), 1.4, 0.8, 1.4, 0.02);
            if (heat > 0.5f) {
                Vec3 ring = eruptCenter();
                level.m_8767_(ParticleTypes.f_123756_, ring.f_82479_, ring.f_82480_ + 0.4, ring.f_82481_, 1, 1.5, 0.3, 1.5, 0);
            }
        }
        if (t % 8 == 0) {
            m_5496_(SoundEvents.f_11702_, 1.5f + heat, 0.4f + heat * 0.3f);
        }
        // Integer arithmetic puts this roar at tick 20 of HUG and tick 10 of HUG_QUICK.
        if (t == length * 3 / 5) {
            m_5496_(SoundEvents.f_12363_, 1.6f, 0.4f);
        }
    }

    public Vec3 eruptCenter() {
        // The blast centre is 1.6 blocks ahead of the cart's centre, on its floor.
        return bodyPoint(0, 0, AXLE_FORWARD + 3.1);
    }

    private void erupt(ServerLevel level, int t) {
        still();
        Vec3 center = eruptCenter();
        if (t == 0) {
            // Clearing struck first lets foes already hit by the hug's clasp be hit again by the
            // blast.
            struck.clear();
            burnAround(center.m_82520_(0, 0.2, 0), ERUPT_RADIUS, 1.6f, 1.5, 0.5, 6, true);
            effects.add(FiveElementCartFireEntity.blast(level, this, center, 6.0f));
            DivineLightEntity.burst(level, center.m_82520_(0, 1.6, 0), new Vec3(0, 1, 0), 6.0, 0xFFB01E, 0.6f, 12);
            DivineLightEntity.orb(level, center.m_82520_(0, 2.0, 0), 3.2, 0xFFB01E, 8);
            level.m_8767_(ParticleTypes.f_123812_, center.f_82479_, center.f_82480_ + 1.5, center.f_82481_, 1, 0, 0, 0, 0);
            level.m_8767_(ParticleTypes.f_123744_, center.f_82479_, center.f_82480_ + 1.2, center.f_82481_, 120, ERUPT_RADIUS - 2.5, 1.0, ERUPT_RADIUS - 2.5, 0.25);
            level.m_8767_(ParticleTypes.f_123756_, center.f_82479_, center.f_82480_ + 1.2, center.f_82481_, 20, 2.0, 1.0, 2.0, 0);
            m_5496_(SoundEvents.f_11913_, 3.0f, 0.5f);
            m_5496_(SoundEvents.f_11705_, 2.5f, 0.4f);
            m_5496_(SoundEvents.f_12363_, 2.5f, 0.4f);
        }
        if (t > 0 && t % 2 == 0) {
            level.m_8767_(ParticleTypes.f_123755_, center.f_82479_, center.f_82480_ + 2.5, center.f_82481_, 4, 2.0, 0.8, 2.0, 0.05);
        }
    }

    private void barrageAim(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        faceFoe(target);
        if (t > 6 && t % 2 == 0) {
            Vec3 mouth = mouthPoint();
            level.m_8767_(ParticleTypes.f_123744_, mouth.f_82479_, mouth.f_82480_, mouth.f_82481_, 4, 0.2, 0.2, 0.2, 0.03);
        }
    }

    private void barrage(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        faceFoe(target);
        // One orb on each tick that is a multiple of ORB_GAP, until kind.orbs have been thrown.
        if (t % ORB_GAP != 0 || orbsThrown >= kind.orbs) {
            return;
        }
        Vec3 aim;
        if (target != null) {
            // The first orb leads the target; the rest land scattered around it. Gold scatters widest.
            Vec3 lead = target.m_20184_().m_82542_(1, 0, 1).m_82490_(8);
            aim = target.m_20182_().m_82549_(lead);
            // After the first orb, the aim is a random point 1.2 to 5.2 blocks from the target, or
            // 1.2 to 7.2 for the gold cart.
            if (orbsThrown > 0) {
                double spread = kind == Kind.RUSTY_GOLD ? 6.0 : 4.0;
                double angle = f_19796_.m_188500_() * (float) (Math.PI * 2);
                double radius = 1.2 + f_19796_.m_188500_() * spread;
                aim = target.m_20182_().m_82520_(Math.cos(angle) * radius, 0, Math.sin(angle) * radius);
            }
        } else {
            // With no target, orbs step out 8, 9, 10 and so on blocks ahead.
            aim = m_20182_().m_82549_(facing().m_82490_(8 + orbsThrown));
        }
        Vec3 spot = ground(aim);
        Vec3 mouth = mouthPoint();
        double distance = Math.sqrt(spot.m_82531_(mouth.f_82479_, spot.f_82480_, mouth.f_82481_));
        // Flight time grows with distance and is kept between 16 and 32 ticks: 10 blocks gives 14
        // + 7 = 21.
        int flight = Mth.m_14045_((int) (14 + distance * 0.7), 16, 32);
        // The mark stays until its orb lands.
        effects.add(FiveElementCartFireEntity.mark(level, this, spot, 1.8f, flight + 2));
        // The mark outlives the orb's flight by 2 ticks, so it is still showing when the orb
        // lands.
        effects.add(FiveElementCartOrbEntity.lob(level, this, mouth, spot, flight, 3.0 + distance * 0.3));
        orbsThrown++;
        level.m_6263_(null, mouth.f_82479_, mouth.f_82480_, mouth.f_82481_, SoundEvents.f_11923_, SoundSource.HOSTILE, 1.6f, 0.6f);
        level.m_8767_(ParticleTypes.f_123744_, mouth.f_82479_, mouth.f_82480_, mouth.f_82481_, 10, 0.3, 0.3, 0.3, 0.08);
    }

    private void exhaust(ServerLevel level, int t) {
        still();
        // Visuals and sound only; the damage of this move comes in CART_FLAMES, which follows it.
        if (t % 2 == 0) {
            for (int side = -1; side <= 1; side += 2) {
                Vec3 window = tipped(NECK_FORWARD - 2.4, 1.9, side * 1.45);
                Vec3 out = left().m_82490_(side);
                level.m_8767_(ParticleTypes.f_123755_, window.f_82479_, window.f_82480_, window.f_82481_, 0, out.f_82479_ * 0.08, 0.06, out.f_82481_ * 0.08, 1.0);
                level.m_8767_(ParticleTypes.f_123762_, window.f_82479_, window.f_82480_, window.f_82481_, 3, 0.1, 0.3, 0.9, 0.02);
                if (t > 6) {
                    level.m_8767_(ParticleTypes.f_123756_, window.f_82479_, window.f_82480_, window.f_82481_, 1, 0.1, 0.3, 0.8, 0);
                    level.m_8767_(ParticleTypes.f_175834_, window.f_82479_, window.f_82480_, window.f_82481_, 3, 0.1, 0.4, 0.9, 0.02);
                }
            }
            Vec3 back = tipped(AXLE_FORWARD - 1.4, 1.9, 0);
            level.m_8767_(ParticleTypes.f_123755_, back.f_82479_, back.f_82480_, back.f_82481_, 2, 0.6, 0.3, 0.1, 0.02);
        }
        if (t == 8) {
            m_5496_(SoundEvents.f_11937_, 2.0f, 0.8f);
        }
    }

    private void cartFlames(ServerLevel level, int t) {
        still();
        Vec3 back = facing().m_82490_(-1);
        // Each vent is paired with the direction at the same index: the two side windows blow
        // outward, the rear blows backward, and the two low vents blow diagonally back.
        Vec3[] vents = {
                tipped(NECK_FORWARD - 2.4, 1.9, -1.5),
                tipped(NECK_FORWARD - 2.4, 1.9, 1.5),
                tipped(AXLE_FORWARD - 1.4, 1.8, 0),
                bodyPoint(-NECK_FORWARD + 0.1, 1.0, -1.5),
                bodyPoint(NECK_FORWARD - 0.1, 1.0, -1.5),
        };
        Vec3[] dirs = {left().m_82490_(-1), left(), back,
                left().m_82490_(-1).m_82549_(back).m_82541_(),
                left().m_82549_(back).m_82541_()};
        if (t % 2 == 0) {
            for (int i = 0; i < vents.length; i++) {
                for (int k = 0; k < 3; k++) {
                    double reach = 0.5 + f_19796_.m_188500_() * 4.0;
                    Vec3 point = vents[i].m_82549_(dirs[i].m_82490_(reach));
                    level.m_8767_(ParticleTypes.f_123744_, point.f_82479_, point.f_82480_, point.f_82481_, 1, reach * 0.12, reach * 0.08, reach * 0.12, 0.02);
                }
            }
        }
        if (t % 5 == 0) {
            for (LivingEntity victim : level.m_6443_(LivingEntity.class,
                    m_20191_().m_82377_(FLAMES_REACH, 2.0, FLAMES_REACH), this::isFoe)) {
                // Every 5 ticks the flames hit foes within FLAMES_REACH to the sides and rear and
                // within 3 blocks of height; foes inside FLAMES_FRONT degrees of the facing are
                // untouched.
                if (m_20270_(victim) < FLAMES_REACH + victim.m_20205_() * 0.5 && angleTo(victim.m_20182_()) > FLAMES_FRONT
                        && Math.abs(victim.m_20186_() - m_20186_()) < 3) {
                    Vec3 away = victim.m_20182_().m_82546_(m_20182_());
                    burnFoe(victim, 0.3f, away, 0.25, 0, 4);
                }
            }
        }
        if (t % 8 == 0) {
            m_5496_(SoundEvents.f_11702_, 2.0f, 0.5f);
        }
    }

    private void combo(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        // The cart tracks the target except just before and during each strike, so each blow
        // commits to its aim.
        if (t < 12 || t >= 20 && t < 30 || t >= 38 && t < 52) {
            faceFoe(target);
        }
        if (t == COMBO_RIGHT || t == COMBO_LEFT) {
            int side = t == COMBO_RIGHT ? -1 : 1;
            Vec3 at = ground(bodyPoint(side * 1.9, 0, 3.0));
            // Clearing struck lets each of the three strikes hit the same foe once.
            struck.clear();
            burnAround(at, 2.4, 0.9f, 0.9, 0.3, 0, true);
            dustBurst(level, at, 1.8);
            level.m_8767_(ParticleTypes.f_123744_, at.f_82479_, at.f_82480_ + 0.3, at.f_82481_, 14, 1.0, 0.2, 1.0, 0.04);
            level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11668_, SoundSource.HOSTILE, 1.4f, 0.5f);
        }
        if (t == COMBO_BOTH) {
            Vec3 at = ground(bodyPoint(0, 0, 3.4));
            struck.clear();
            burnAround(at, 3.2, 1.3f, 1.2, 0.4, 0, true);
            dustBurst(level, at, 3.0);
            groundCrack(level, at, 2.0);
            level.m_8767_(ParticleTypes.f_123744_, at.f_82479_, at.f_82480_ + 0.3, at.f_82481_, 30, 1.8, 0.2, 1.8, 0.06);
            level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11668_, SoundSource.HOSTILE, 2.0f, 0.4f);
            level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11913_, SoundSource.HOSTILE, 1.0f, 0.7f);
        }
    }

    /** A hand strike on the ground: scorches around it, with dust and a thud. */
    private void handBlow(ServerLevel level, Vec3 at, double radius, float strength, double push, double lift) {
        Vec3 ground = ground(at);
        // Clearing struck lets each blow of a combo hit the same foe once, even though every blow
        // uses once.
        struck.clear();
        burnAround(ground, radius, strength, push, lift, 0, true);
        dustBurst(level, ground, radius * 0.7);
        level.m_8767_(ParticleTypes.f_123744_, ground.f_82479_, ground.f_82480_ + 0.3, ground.f_82481_, 8, radius * 0.4, 0.2, radius * 0.4, 0.03);
        level.m_6263_(null, ground.f_82479_, ground.f_82480_, ground.f_82481_, SoundEvents.f_11668_, SoundSource.HOSTILE, 1.2f, 0.6f);
    }

    /** A wide sweep across the front, knocking foes toward the other side (side < 0 = right hand). */
    private void sweepBlow(ServerLevel level, int side, double reach, float strength) {
        struck.clear();
        for (LivingEntity victim : level.m_6443_(LivingEntity.class,
                m_20191_().m_82377_(reach, 2.0, reach), this::isFoe)) {
            // Catches foes in front and to the sides, within 100 degrees of the facing, and less
            // than 2.5 blocks above the cart.
            if (m_20270_(victim) < reach + victim.m_20205_() * 0.5 && angleTo(victim.m_20182_()) < 100
                    && victim.m_20186_() - m_20186_() < 2.5) {
                // A right-hand sweep (side -1) pushes along left(), toward the cart's left, and a
                // left-hand sweep pushes right, each with a little forward push added.
                Vec3 away = left().m_82490_(-side).m_82549_(facing().m_82490_(0.4));
                if (struck.add(victim.m_20148_())) {
                    burnFoe(victim, strength, away, 1.0, 0.25, 0);
                }
            }
        }
        Vec3 mid = ground(bodyPoint(0, 0, 3.2));
        level.m_8767_(ParticleTypes.f_123796_, mid.f_82479_, mid.f_82480_ + 0.2, mid.f_82481_, 12, 2.0, 0.1, 1.0, 0.06);
        groundCrack(level, mid, 1.6);
        m_5496_(SoundEvents.f_12317_, 2.0f, 0.5f);
    }

    private void palmSweep(ServerLevel level, int t) {
        still();
        // Uses the side chosen when the move started, the same one handPoint shows on the client.
        if (t == PALM_SWEEP_HIT) {
            sweepBlow(level, sweepSide, 5.0, 0.8f);
        }
    }

    private void slapCombo(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        // Tracking stops 4 ticks before the last slap.
        if (t < SLAPS[2] - 4) {
            faceFoe(target);
        }
        for (int k = 0; k < SLAPS.length; k++) {
            if (t == SLAPS[k]) {
                int side = k % 2 == 0 ? -1 : 1; // right, left, right
                handBlow(level, bodyPoint(side * 1.9, 0, 3.3), 2.2, 0.55f, 0.5, 0.2);
            }
        }
    }

    private void fistCombo(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        // Tracking pauses around the third fist and stops for good at tick 44, before the clap at
        // 52.
        if (t < FISTS[2] - 4 || t > FISTS[2] + 2 && t < 44) {
            faceFoe(target);
        }
        for (int k = 0; k < FISTS.length; k++) {
            if (t == FISTS[k]) {
                int side = k % 2 == 0 ? -1 : 1;
                handBlow(level, bodyPoint(side * 2.1, 0, 3.1), 2.3, 0.7f, 0.6, 0.2);
            }
        }
        if (t == FIST_CLAP) {
            handBlow(level, bodyPoint(0, 0, 3.6), 2.6, 1.1f, 1.2, 0.35);
            m_5496_(SoundEvents.f_12057_, 2.0f, 0.5f);
        }
    }

    private void sweepCombo(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        // Tracking pauses around the second sweep and stops at tick 36, before the smash at 44.
        if (t < SWEEPS[1] - 6 || t > SWEEPS[1] + 2 && t < 36) {
            faceFoe(target);
        }
        if (t == SWEEPS[0]) {
            sweepBlow(level, -1, 4.8, 0.7f);
        }
        if (t == SWEEPS[1]) {
            sweepBlow(level, 1, 4.8, 0.7f);
        }
        if (t == SWEEP_SMASH) {
            handBlow(level, bodyPoint(0, 0, 3.4), 2.8, 1.1f, 1.2, 0.4);
        }
    }

    private void backSweep(ServerLevel level, int t) {
        still();
        // The turn is tweened with smooth over ticks 4 to 14, taking the shorter way round, and
        // yaw, body yaw and f_20885_ are all set so the parts turn with it.
        if (t >= BACK_SWEEP_SPIN && t <= BACK_SWEEP_SPUN) {
            float w = smooth((t - BACK_SWEEP_SPIN) / (float) (BACK_SWEEP_SPUN - BACK_SWEEP_SPIN));
            float yaw = spinFrom + Mth.m_14177_(spinTo - spinFrom) * w;
            m_146922_(yaw);
            f_20883_ = yaw;
            f_20885_ = yaw;
        }
        // The sweep hits all around the cart, with no angle check, between ticks 6 and 12, within
        // 5.2 blocks plus half the foe's width; struck limits each foe to one hit.
        if (t >= 6 && t <= 12) {
            for (LivingEntity victim : level.m_6443_(LivingEntity.class,
                    m_20191_().m_82377_(5.5, 2.0, 5.5), this::isFoe)) {
                if (m_20270_(victim) < 5.2 + victim.m_20205_() * 0.5 && victim.m_20186_() - m_20186_() < 2.5 && struck.add(victim.m_20148_())) {
                    burnFoe(victim, 0.9f, victim.m_20182_().m_82546_(m_20182_()), 1.3, 0.3, 0);
                }
            }
            if (t % 2 == 0) {
                Vec3 hand = handPoint(sweepSide);
                level.m_8767_(ParticleTypes.f_123796_, hand.f_82479_, m_20186_() + 0.2, hand.f_82481_, 6, 0.6, 0.1, 0.6, 0.05);
            }
        }
        if (t == 7) {
            m_5496_(SoundEvents.f_12317_, 2.0f, 0.5f);
        }
    }

    /** The ram's wind-up: face the target while the wheels spin in place. */
    private void ramWind(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        // The cart keeps turning toward the target while winding up; the ram's direction is only
        // fixed when RAM_WIND finishes.
        faceFoe(target);
        if (t % 2 == 0) {
            for (int side = -1; side <= 1; side += 2) {
                Vec3 wheel = bodyPoint(side * 1.85, 0.1, AXLE_FORWARD - 0.6);
                level.m_8767_(ParticleTypes.f_123796_, wheel.f_82479_, wheel.f_82480_, wheel.f_82481_, 2, 0.3, 0.1, 0.3, 0.04);
                groundCrack(level, wheel, 0.5);
            }
        }
        if (t % 4 == 0) {
            m_5496_(SoundEvents.f_12361_, 1.4f, 0.7f);
        }
    }

    private void ram(ServerLevel level, int t) {
        // Speeds up quickly to its top speed.
        double speed = Math.min(0.5, 0.25 + t * 0.05);
        // Speed starts at 0.25 and gains 0.05 per tick, reaching its 0.5 top speed at t=5.
        Vec3 move = ramDirection.m_82490_(speed);
        m_20334_(move.f_82479_, m_20184_().f_82480_, move.f_82481_);
        // The hit zone sits 1 block ahead of the neck; each foe is hit once per ram.
        Vec3 front = bodyPoint(0, 1.0, NECK_FORWARD + 1.0);
        for (LivingEntity victim : level.m_6443_(LivingEntity.class,
                new AABB(front, front).m_82377_(2.4, 1.8, 2.4), this::isFoe)) {
            if (struck.add(victim.m_20148_())) {
                burnFoe(victim, 1.2f, ramDirection, 1.8, 0.25, 0);
                m_5496_(SoundEvents.f_12057_, 2.0f, 0.6f);
            }
        }
        if (t % 2 == 0) {
            for (int side = -1; side <= 1; side += 2) {
                Vec3 wheel = bodyPoint(side * 1.85, 0.3, -1.5);
                level.m_8767_(ParticleTypes.f_123796_, wheel.f_82479_, wheel.f_82480_, wheel.f_82481_, 2, 0.2, 0.1, 0.2, 0.03);
            }
        }
        if (kind == Kind.RUSTY_GOLD && t % 2 == 0) {
            wake(level, 70);
        }
        if (t % 3 == 0) {
            m_5496_(SoundEvents.f_12361_, 1.8f, 0.6f);
        }
        // The ram ends on hitting a wall or after 12 blocks.
        boolean blocked = ramStart.m_82557_(m_20182_()) > 144;
        // The first few ticks are ignored so the ram gets moving before the end checks start.
        // Setting actionTicks to 1 cuts the ram short, and more than 144 squared distance means
        // more than 12 blocks from ramStart.
        if (t > 3 && (f_19862_ || blocked)) {
            actionTicks = 1;
            if (f_19862_) {
                dustBurst(level, front, 2.0);
                m_5496_(SoundEvents.f_11913_, 1.0f, 0.8f);
            }
        }
    }

    private void reverseSteam(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        // The cart turns its back toward the target, at the 3 degree per tick turn rate, and stops
        // adjusting at tick 18.
        if (target != null && t < 18) {
            Vec3 away = m_20182_().m_82546_(target.m_20182_());
            faceTowards(m_20182_().m_82549_(away)); // turn the back toward the target
        }
        if (t % 2 == 0) {
            for (int side = -1; side <= 1; side += 2) {
                Vec3 wheel = bodyPoint(side * 1.85, 0.4, AXLE_FORWARD - 0.7);
                Vec3 back = facing().m_82490_(-0.25);
                level.m_8767_(ParticleTypes.f_123796_, wheel.f_82479_, wheel.f_82480_, wheel.f_82481_, 0, back.f_82479_, 0.12, back.f_82481_, 1.0);
                level.m_8767_(ParticleTypes.f_123796_, wheel.f_82479_, wheel.f_82480_ + 0.4, wheel.f_82481_, 2, 0.2, 0.3, 0.2, 0.05);
                level.m_8767_(ParticleTypes.f_123759_, wheel.f_82479_, wheel.f_82480_, wheel.f_82481_, 1, 0.2, 0.1, 0.2, 0.02);
            }
        }
        if (t % 6 == 0) {
            m_5496_(SoundEvents.f_11937_, 1.4f, 0.7f);
        }
    }

    private void reverseCharge(ServerLevel level, int t) {
        // Speeds up quickly to its top speed.
        double speed = Math.min(0.62, 0.25 + t * 0.035);
        // Speed starts at 0.25 and gains 0.035 per tick, reaching its 0.62 top speed by t=11.
        Vec3 move = chargeDirection.m_82490_(speed);
        m_20334_(move.f_82479_, m_20184_().f_82480_, move.f_82481_);
        // The rear leads the charge.
        Vec3 rear = bodyPoint(0, 1.0, -3.0);
        for (LivingEntity victim : level.m_6443_(LivingEntity.class,
                new AABB(rear, rear).m_82377_(2.2, 1.8, 2.2), this::isFoe)) {
            if (struck.add(victim.m_20148_())) {
                burnFoe(victim, 1.3f, chargeDirection, 1.6, 0.4, 3);
                m_5496_(SoundEvents.f_12057_, 2.0f, 0.6f);
            }
        }
        for (int side = -1; side <= 1; side += 2) {
            Vec3 wheel = bodyPoint(side * 1.85, 0.5, -1.5);
            level.m_8767_(ParticleTypes.f_123744_, wheel.f_82479_, wheel.f_82480_, wheel.f_82481_, 3, 0.3, 0.5, 0.3, 0.03);
        }
        if (kind == Kind.RUSTY_GOLD && t % 2 == 0) {
            wake(level, 70);
        }
        if (t % 3 == 0) {
            m_5496_(SoundEvents.f_12361_, 1.6f, 0.6f);
        }
        // The charge ends on hitting a wall or after 13 blocks.
        boolean blocked = chargeStart.m_82557_(m_20182_()) > 169;
        if (t > 3 && (f_19862_ || blocked)) {
            actionTicks = 1;
            if (f_19862_) {
                dustBurst(level, rear, 2.0);
                m_5496_(SoundEvents.f_11913_, 1.0f, 0.8f);
            }
        }
    }

    private void grabSnatch(ServerLevel level, int t) {
        still();
        // A catch is tried on ticks 3 to 6 only. The nearest foe within 5.6 blocks, 40 degrees of
        // the front and less than 2.5 blocks up wins; other bosses and grab-immune foes are left
        // alone.
        if (t >= 3 && t <= 6 && grabbed == null) {
            LivingEntity caught = null;
            double best = Double.MAX_VALUE;
            for (LivingEntity victim : level.m_6443_(LivingEntity.class,
                    m_20191_().m_82377_(5.5, 2.0, 5.5), this::isFoe)) {
                double distance = victim.m_20270_(this);
                if (distance < 5.6 && angleTo(victim.m_20182_()) < 40
                        && victim.m_20186_() - m_20186_() < 2.5 && distance < best
                        && !(victim instanceof ChapterBossEntity) && !FormLogic.grabImmune(victim)) {
                    best = distance;
                    caught = victim;
                }
            }
            // A catch leaves GRAB_SNATCH at once for GRAB_HOLD; on a miss, dust on tick 5 shows
            // the empty hand striking the ground.
            if (caught != null) {
                grabbed = caught;
                caught.f_19802_ = 0;
                burnFoe(caught, 0.3f, Vec3.f_82478_, 0, 0, 0);
                start(GRAB_HOLD, GRAB_HOLD_TICKS);
                m_5496_(SoundEvents.f_12057_, 2.0f, 0.5f);
                tellNearby("message.wukong.five_element_cart.caught", ChatFormatting.RED);
            } else if (t == 5) {
                dustBurst(level, handPoint(-1), 1.2);
            }
            return;
        }
    }

    private void grabHold(ServerLevel level, int t) {
        still();
        LivingEntity victim = grabbed;
        // The hold is dropped if the foe is gone, dead or more than 10 blocks away (100 squared);
        // the move then ends as a miss.
        if (victim == null || !victim.m_6084_() || victim.m_20280_(this) > 100) { // lost the foe: let go
            release(false);
            start(GRAB_MISS, GRAB_MISS_TICKS);
            return;
        }
        Vec3 hand = grabHoldPoint(t);
        hold(victim, hand);
        // Each pound hurts the foe, sets it alight for 2 seconds, and places it again at the
        // hand's lowered point.
        for (int pound : GRAB_POUNDS) {
            if (t == pound) {
                victim.f_19802_ = 0;
                burnFoe(victim, 0.45f, Vec3.f_82478_, 0, 0, 2);
                hold(victim, hand);
                Vec3 at = ground(hand);
                dustBurst(level, at, 1.6);
                level.m_8767_(ParticleTypes.f_123744_, at.f_82479_, at.f_82480_ + 0.3, at.f_82481_, 16, 0.8, 0.2, 0.8, 0.05);
                level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11668_, SoundSource.HOSTILE, 1.4f, 0.6f);
            }
        }
    }

    private void hold(LivingEntity victim, Vec3 hand) {
        // The foe is centred on the hand at 40 percent of its height and is never put below the
        // cart's floor level; its motion is cleared so it cannot drift while held.
        double y = hand.f_82480_ - victim.m_20206_() * 0.4;
        y = Math.max(y, m_20186_()); // never below the cart's floor
        if (victim instanceof ServerPlayer player) {
            player.m_6021_(hand.f_82479_, y, hand.f_82481_);
        } else {
            victim.m_6021_(hand.f_82479_, y, hand.f_82481_);
        }
        victim.m_20256_(Vec3.f_82478_);
        victim.f_19789_ = 0;
        victim.f_19864_ = true;
    }

    private void grabThrow(ServerLevel level, int t) {
        still();
        LivingEntity victim = grabbed;
        if (victim == null || !victim.m_6084_()) {
            return;
        }
        // For the first ticks the foe is hauled higher, rising 0.2 per tick, then on tick 4 it is
        // hurt and flung forward and up.
        if (t < 4) {
            hold(victim, bodyPoint(-NECK_FORWARD + 0.6, 2.6 + t * 0.2, NECK_FORWARD + 1.2)); // hauled up for the throw
        } else if (t == 4) {
            victim.f_19802_ = 0;
            Vec3 fling = facing().m_82490_(1.4).m_82520_(0, 0.6, 0);
            burnFoe(victim, 0.8f, Vec3.f_82478_, 0, 0, 3);
            victim.m_20256_(fling);
            victim.f_19864_ = true;
            m_5496_(SoundEvents.f_12314_, 2.0f, 0.5f);
            release(true);
        }
    }

    private void release(boolean thrown) {
        // A thrown foe keeps the motion it was just given; one that is merely let go has its
        // motion cleared.
        if (grabbed != null && !thrown) {
            grabbed.m_20256_(Vec3.f_82478_);
        }
        grabbed = null;
    }

    public Vec3 ground(Vec3 at) {
        // Scans nine block positions, starting at floor(y + 3) and going down, for an empty block
        // standing on one with collision, and returns that block's height. At y 64 over a solid
        // block at 63, the fourth step finds 64. If nothing is found, the cart's own height is
        // used.
        BlockPos.MutableBlockPos pos = BlockPos.m_274561_(at.f_82479_, at.f_82480_ + 3, at.f_82481_).m_122032_();
        for (int i = 0; i < 9; i++) {
            BlockPos below = pos.m_7495_();
            if (!m_9236_().m_8055_(below).m_60812_(m_9236_(), below).m_83281_()
                    && m_9236_().m_8055_(pos).m_60812_(m_9236_(), pos).m_83281_()) {
                return new Vec3(at.f_82479_, pos.m_123342_(), at.f_82481_);
            }
            pos.m_122184_(0, -1, 0);
        }
        return new Vec3(at.f_82479_, m_20186_(), at.f_82481_);
    }

    // ---- Death + housekeeping ----------------------------------------------------------

    @Override
    protected void cleanUp(ServerLevel level) {
        release(false);
        // Removes the tracked effects, and also any orbs or fires within 48 blocks horizontally
        // and 24 vertically that report this cart as owner.
        for (Entity effect : effects) {
            if (effect != null && effect.m_6084_()) {
                effect.m_146870_();
            }
        }
        effects.clear();
        AABB around = m_20191_().m_82377_(48, 24, 48);
        for (FiveElementCartOrbEntity orb : level.m_6443_(FiveElementCartOrbEntity.class, around, o -> o.ownedBy(this))) {
            orb.m_146870_();
        }
        for (FiveElementCartFireEntity fire : level.m_6443_(FiveElementCartFireEntity.class, around, f -> f.ownedBy(this))) {
            fire.m_146870_();
        }
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        // Pruning only starts past 64 entries, so the list stays bounded without scanning it every
        // tick.
        if (!m_9236_().f_46443_ && effects.size() > 64) {
            effects.removeIf(e -> e == null || !e.m_6084_());
        }
    }
}
