/*
 * Runs a large boss beast that changes between a fire, an ice and a lava form and plays a scripted
 * move set, one stage at a time. Control passes through the ChapterBossEntity hooks: checkPhases
 * starts the intro and the health-triggered burst and feint, chooseMove picks a weighted move by
 * distance, whileActing runs the current stage tick by tick, and finishAction chains each finished
 * stage into the next stage or a rest. Form changes happen in tickCooldowns while the idle beast
 * stands in the arena's ice or lava room. Damage goes through hurtFoe, which adds the form's
 * damage scale and its fire or chill. effectHit and groundHit apply damage on the body's behalf
 * with a given element. The body owns its breath entity, a held foe and the arena, and lets them
 * go on interruption and in cleanUp.
 */
package com.elneren.wukong.boss.bishuibeast;

import com.elneren.wukong.entity.DivineLightEntity;
import com.elneren.wukong.entity.boss.ChapterBossEntity;
import com.elneren.wukong.registry.ModEffects;
import com.elneren.wukong.spell.form.FormLogic;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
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

/**
 * Actions are plain int ids and 0 means idle, which is why tickCooldowns, startMove and
 * reactToBlow compare getAction() against 0.
 */
public class BishuiBeastEntity extends ChapterBossEntity {

    public static final float WIDTH = 3.6F;
    public static final float HEIGHT = 4.0F;

    /** The forms. FIRE is the starting form. */
    public static final int FIRE = 0;
    /**
     * Forms go through setForm and getForm. The only transitions here are FIRE to ICE (douse) and
     * ICE to LAVA (reignite), so LAVA is the last form, and element() treats it as fire.
     */
    public static final int ICE = 1;
    public static final int LAVA = 2;

    // ---- Actions -------------------------------------------------------

    public static final int INTRO = 1;
    /**
     * Action ids run from INTRO = 1 to GET_UP = 35, with 0 left for idle, and ACTION_COUNT is one
     * past the last id. Stages are chained in finishAction, for example LEAP_ROAR, LEAP_JUMP,
     * LEAP_BREATH, LEAP_SMASH.
     */
    public static final int SWINGS = 2;
    public static final int POUND = 3;
    public static final int LEAP_ROAR = 4;
    public static final int LEAP_JUMP = 5;
    public static final int LEAP_BREATH = 6;
    public static final int LEAP_SMASH = 7;
    public static final int FRENZY_TELL = 8;
    public static final int FRENZY_AIR = 9;
    public static final int FRENZY_LAND = 10;
    public static final int FRENZY_END = 11;
    public static final int BREATH_TELL = 12;
    public static final int BREATH = 13;
    public static final int BREATH_END = 14;
    public static final int CHARGE_TELL = 15;
    public static final int CHARGE_RUN = 16;
    public static final int CHARGE_TURN = 17;
    public static final int CHARGE_END = 18;
    public static final int GRAB_TELL = 19;
    public static final int GRAB_LUNGE = 20;
    public static final int GRAB_HOLD = 21;
    public static final int GRAB_THROW = 22;
    public static final int GRAB_MISS = 23;
    public static final int SLAM_RISE = 24;
    public static final int SLAM_DOWN = 25;
    public static final int ROAR = 26;
    public static final int ROAR_SLAMS = 27;
    public static final int THROW = 28;
    public static final int BURST_RISE = 29;
    public static final int BURST_SPEW = 30;
    public static final int BURST_RAIN = 31;
    public static final int FEINT_FALL = 32;
    public static final int HEART_STRIKE = 33;
    public static final int KNOCKED = 34;
    public static final int GET_UP = 35;

    public static final int ACTION_COUNT = 36;

    /** The moves offered while walking. */
    public static final int[] MOVES = {SWINGS, POUND, LEAP_ROAR, FRENZY_TELL, BREATH_TELL, CHARGE_TELL,
            GRAB_TELL, SLAM_RISE, ROAR, THROW};

    // ---- Durations -----------------------------------------------------

    public static final int INTRO_TICKS = 50;
    /**
     * Each _TICKS value is the length passed to start() together with its action. Beats inside a
     * stage are compared against the stage tick t, so a beat must stay below its stage's length:
     * POUND_BOTH_AT 46 sits inside POUND_TICKS 70.
     */
    public static final int SWINGS_TICKS = 48;
    public static final int POUND_TICKS = 70;

    public static final int LEAP_ROAR_TICKS = 22;
    public static final int LEAP_JUMP_TICKS = 16;
    public static final int LEAP_BREATH_TICKS = 36;
    public static final int LEAP_SMASH_TICKS = 28;

    public static final int FRENZY_TELL_TICKS = 14;
    public static final int FRENZY_AIR_TICKS = 12;
    public static final int FRENZY_LAND_TICKS = 10;
    public static final int FRENZY_END_TICKS = 20;

    public static final int BREATH_TELL_TICKS = 22;
    public static final int BREATH_TICKS = 64;
    public static final int BREATH_END_TICKS = 18;

    public static final int CHARGE_TELL_TICKS = 18;
    public static final int CHARGE_RUN_TICKS = 28;
    public static final int CHARGE_TURN_TICKS = 14;
    public static final int CHARGE_END_TICKS = 16;

    public static final int GRAB_TELL_TICKS = 14;
    public static final int GRAB_LUNGE_TICKS = 10;
    public static final int GRAB_HOLD_TICKS = 40;
    public static final int GRAB_THROW_TICKS = 16;
    public static final int GRAB_MISS_TICKS = 22;

    public static final int SLAM_RISE_TICKS = 22;
    public static final int SLAM_DOWN_TICKS = 30;

    public static final int ROAR_TICKS = 26;
    public static final int ROAR_SLAMS_TICKS = 64;

    public static final int THROW_TICKS = 46;

    public static final int BURST_RISE_TICKS = 26;
    public static final int BURST_SPEW_TICKS = 26;
    public static final int BURST_RAIN_TICKS = 54;

    public static final int FEINT_FALL_TICKS = 40;
    public static final int HEART_STRIKE_TICKS = 26;

    public static final int KNOCKED_TICKS = 50;
    public static final int GET_UP_TICKS = 18;

    // ---- Beats ---------------------------------------------------------

    public static final int SWING_L_AT = 14;
    /**
     * swings() fires its strikes at the literal ticks 14 and 30, which equal SWING_L_AT and
     * SWING_R_AT. grabPoint brings the held foe down to the ground exactly at GRAB_SLAM_1 and
     * GRAB_SLAM_2, which is where grabHold deals the slam damage.
     */
    public static final int SWING_R_AT = 30;
    public static final int POUND_L_AT = 10;
    public static final int POUND_R_AT = 22;
    public static final int POUND_BOTH_AT = 46;
    public static final int GRAB_SLAM_1 = 14;
    public static final int GRAB_SLAM_2 = 28;
    public static final int GRAB_THROW_AT = 6;
    public static final int HEART_AT = 12;
    public static final int LEAP_SMASH_AT = 10;
    public static final int ROAR_SLAM_1 = 6;
    public static final int ROAR_SLAM_2 = 18;
    /**
     * The breath creeps and sweeps for the first 54 of the 64 BREATH ticks and is stopped at tick
     * 54. The body then stands still for the last 10 ticks.
     */
    public static final int BREATH_SWEEP_TICKS = 54;

    /**
     * leapBreathPitch holds 30° until tick 20, then tilts linearly to -62° by tick 32. aimBreath
     * starts raising the mouth from tick 20 on.
     */
    public static final int LEAP_BREATH_GROUND = 20;
    public static final int LEAP_BREATH_RISE = 32;

    /** The smallest blow the beast reacts to. */
    public static final float HEAVY_BLOW = 22.0F;

    /** Charges per charge move. */
    public static final int CHARGES = 3;
    /**
     * Both counters are loaded with 3 in startMove and counted down in finishAction. The traces
     * there show how 3 gives exactly three leaps or three runs.
     */
    public static final int FRENZY_LEAPS = 3;

    /** The ice form's pace: slowed actions run at 0.8×. */
    public static final float ICE_PACE = 0.8F;

    /**
     * The light colours of the fire and ice forms' strikes.
     */
    public static final int FIRE_TRAIL = 0xFFA43C;
    /**
     * These are RGB ints passed to DivineLightEntity. Swings, slams, roars and the heart strike
     * use ICE_TRAIL in ice form and FIRE_TRAIL otherwise, while the intro and reignite always use
     * FIRE_TRAIL.
     */
    public static final int ICE_TRAIL = 0xD4EEFF;

    /**
     * The body owns the arena. It is built in checkPhases, ticked in m_8024_, saved and loaded
     * with the entity, and its pieces are discarded in cleanUp. The form checks and every
     * bodyReaches or pointReaches call read it.
     */
    private final BishuiBeastArena arena = new BishuiBeastArena();

    /**
     * lastMove is removed from the next weighted roll in chooseMove, so no move repeats back to
     * back; -1 removes nothing. Chained follow-ups also write it, as SLAM_RISE, BURST_RISE or
     * FEINT_FALL.
     */
    private int lastMove = -1;
    /**
     * Counts the moves started since the last long rest. breather resets it once it reaches 3.
     */
    private int movesSinceBreather;
    /**
     * introPending is set on spawn and used up by the first checkPhases call. openerPending is set
     * when INTRO finishes and used up when the opening pound starts. Both are kept across save and
     * load.
     */
    private boolean introPending;
    private boolean openerPending;
    private boolean landedBlow;
    /**
     * swingHops is 0 or 1 for each SWINGS move. leapsLeft and chargesLeft count the frenzy leaps
     * and charge runs still to come. chargeRun is the distance added up during the current run.
     */
    private int swingHops;
    private int leapsLeft;
    private int chargesLeft;
    private double chargeRun;
    /**
     * breath is the live breath entity: startBreath replaces it and stopBreath clears it. held is
     * the grabbed foe, cleared by holding(), release() and the throw.
     */
    private @Nullable BishuiBeastBreathEntity breath;
    private @Nullable LivingEntity held;
    /** Set by a feint: the heart strike is followed by a burst. */
    private boolean spewAfterHeart;

    /** The element a blow carries while it is being struck, or -1 for the body's own. */
    private int blowElement = -1;
    /**
     * Sampled at the start of m_6469_, before super applies the damage, so reactToBlow can judge
     * the health window from the value before the hit.
     */
    private float healthBeforeBlow;
    /** Fire seconds and chill the current blow applies. */
    private int blowFire = 3;
    /**
     * blowElement, blowFire and blowChill start at -1, 3 and 35. effectHit overrides them for a
     * single hurtFoe call and then writes these same values back.
     */
    private float blowChill = 35.0F;

    /**
     * Passes a red boss bar colour to ChapterBossEntity.
     */
    public BishuiBeastEntity(EntityType<? extends BishuiBeastEntity> type, Level level) {
        super(type, level, BossEvent.BossBarColor.RED);
        this.m_274367_(1.6F);
        this.f_21364_ = 300;
    }

    /**
     * Builds the base attributes from Monster with eight fixed values. The configuredHealth and
     * configuredDamage overrides below read BishuiBeastConfig.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 820.0)
                .m_22268_(Attributes.f_22281_, 23.0).m_22268_(Attributes.f_22284_, 8.0)
                .m_22268_(Attributes.f_22285_, 3.0).m_22268_(Attributes.f_22278_, 1.0)
                .m_22268_(Attributes.f_22277_, 64.0)
                .m_22268_(Attributes.f_22279_, 0.3)
                .m_22268_(Attributes.f_22282_, 1.0);
    }

    @Override
    protected double configuredHealth() {
        return BishuiBeastConfig.health();
    }

    @Override
    protected double configuredDamage() {
        return BishuiBeastConfig.damage();
    }

    // ---- Forms ---------------------------------------------------------

    /** The element the body is burning: 0 fire, 1 ice. */
    public int element() {
        // LAVA maps to element 0 like FIRE, so spawned effects and hurtFoe treat the lava form as
        // fire. Only damageScale and the extra burn time tell the two apart.
        return this.getForm() == ICE ? 1 : 0;
    }

    public boolean isIce() {
        return this.getForm() == ICE;
    }

    public BishuiBeastArena arena() {
        return this.arena;
    }

    /**
     * Sets the form directly, without the particles, sounds and chat message that douse and
     * reignite add.
     */
    public void becomeForTest(int form) {
        this.setForm(form);
    }

    /** The lava form strikes 15% harder. */
    private float damageScale() {
        // Used in hurtFoe and in the fire branch of groundHit. With an attack value of 23, a 1.2×
        // charge hit deals 27.6, or 31.74 in lava form.
        return this.getForm() == LAVA ? 1.15F : 1.0F;
    }

    /**
     * Only INTRO is untouchable. reactToBlow also ignores INTRO, so a heavy blow during it neither
     * knocks the beast down nor starts the feint.
     */
    @Override
    protected boolean isUntouchableAction(int action) {
        return action == INTRO;
    }

    /**
     * The three burst stages. m_147207_ uses this test to refuse the immobilizing effect while any
     * of them runs.
     */
    public static boolean isSpew(int action) {
        return action == BURST_RISE || action == BURST_SPEW || action == BURST_RAIN;
    }

    /**
     * The ice form changes only walk and run speed below, not this distance.
     */
    @Override
    protected double keepDistance() {
        return 3.6;
    }

    @Override
    protected double walkSpeed() {
        return this.isIce() ? 0.72 : 1.0;
    }

    @Override
    protected double runSpeed() {
        return this.isIce() ? 0.95 : 1.35;
    }

    /** Immune to fire unless in ice form. */
    @Override
    public boolean m_5825_() {
        return !this.isIce();
    }

    /**
     * Also false in ice form; in the fire and lava forms it defers to the superclass.
     */
    @Override
    public boolean m_142079_() {
        return !this.isIce() && super.m_142079_();
    }

    // ---- Rhythm --------------------------------------------------------

    /** Stages that run slower in ice form. */
    public static boolean slowedInIce(int action) {
        // The airborne stages (LEAP_JUMP, FRENZY_AIR), both breaths, the charge run and the grab's
        // lunge, hold and throw are not in this list, so they run at full speed in every form.
        return switch (action) {
            case SWINGS, POUND, LEAP_ROAR, FRENZY_TELL, BREATH_TELL, CHARGE_TELL,
                    GRAB_TELL, SLAM_RISE, SLAM_DOWN, ROAR, ROAR_SLAMS,
                    BURST_RISE, HEART_STRIKE -> true;
            default -> false;
        };
    }

    /** In ice form the slowed stages animate at the ice pace. */
    @Override
    public float actionAge(float partialTick) {
        float age = super.actionAge(partialTick);
        // Example: 20 ticks into an ice-form POUND the animation age is 16. This matches
        // whileActing, which stalls one tick in five for the same stages.
        return this.isIce() && slowedInIce(this.getAction()) ? age * ICE_PACE : age;
    }

    // ---- Opening -------------------------------------------------------

    @Override
    @Nullable
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty,
            MobSpawnType reason, @Nullable SpawnGroupData data, @Nullable CompoundTag tag) {
        // Only marks the intro. checkPhases starts it later, because that is where a target to
        // face is available.
        this.introPending = true;
        return super.m_6518_(level, difficulty, reason, data, tag);
    }

    /**
     * Public access to tellNearby; douse and reignite post their form messages through it.
     */
    public void announce(String key, ChatFormatting color) {
        this.tellNearby(key, color);
    }

    // ---- Room tricks ---------------------------------------------------

    @Override
    protected void tickCooldowns() {
        // Forms change only while idle (action 0) and once the arena is built, so a running stage
        // never switches element partway through. A fire beast in the ice room turns to ice, an
        // ice beast in the lava room turns to lava, and a lava beast never changes here.
        if (this.getAction() == 0 && this.arena.built() && this.m_9236_() instanceof ServerLevel level) {
            if (this.getForm() == FIRE && this.arena.inIceRoom(this.m_20182_())) {
                douse(level);
            } else if (this.getForm() == ICE && this.arena.inLavaRoom(this.m_20182_())) {
                reignite(level);
            }
        }
    }

    @Override
    protected void m_8024_() {
        super.m_8024_();
        // The arena ticks after the superclass step, and only when the level is a ServerLevel.
        if (this.m_9236_() instanceof ServerLevel level) {
            this.arena.tick(level, this);
        }
    }

    // ---- Particles -----------------------------------------------------

    @Override
    public void m_8107_() {
        super.m_8107_();
        // Ambient particles: the method returns unless the level's f_46443_ flag is set and
        // f_20919_ is zero. Ice emits at the mouth every 5th tick and around the back every 3rd
        // tick. Fire and lava emit every 2nd tick, and lava uses a second particle type on one
        // roll in three.
        if (!this.m_9236_().f_46443_ || this.f_20919_ != 0) {
            return;
        }
        if (this.isIce()) {
            if (this.f_19797_ % 5 == 0) {
                Vec3 mouth = bodyPoint(0.0, 3.0, 4.4);
                this.m_9236_().m_7106_(ParticleTypes.f_123796_, mouth.f_82479_, mouth.f_82480_,
                        mouth.f_82481_, this.facing().f_82479_ * 0.05, 0.01,
                        this.facing().f_82481_ * 0.05);
            }
            if (this.f_19797_ % 3 == 0) {
                Vec3 at = bodyPoint((this.f_19796_.m_188500_() - 0.5) * 3.0,
                        2.0 + this.f_19796_.m_188500_() * 2.4, this.f_19796_.m_188500_() * 3.0 - 1.0);
                this.m_9236_().m_7106_(ParticleTypes.f_175821_, at.f_82479_, at.f_82480_, at.f_82481_,
                        0.0, -0.02, 0.0);
            }
        } else if (this.f_19797_ % 2 == 0) {
            Vec3 at = bodyPoint((this.f_19796_.m_188500_() - 0.5) * 3.0,
                    3.2 + this.f_19796_.m_188500_() * 1.2, this.f_19796_.m_188500_() * 3.0 - 0.6);
            this.m_9236_().m_7106_(this.getForm() == LAVA && this.f_19796_.m_188503_(3) == 0
                            ? ParticleTypes.f_123756_ : ParticleTypes.f_175834_,
                    at.f_82479_, at.f_82480_, at.f_82481_, 0.0, 0.04, 0.0);
        }
    }

    /**
     * Switches to ICE with three particle bursts, three sounds and an aqua chat message. It is
     * called only from tickCooldowns.
     */
    private void douse(ServerLevel level) {
        this.setForm(ICE);
        Vec3 mid = this.m_20182_().m_82520_(0.0, 2.0, 0.0);
        level.m_8767_(ParticleTypes.f_123796_, mid.f_82479_, mid.f_82480_, mid.f_82481_, 80, 1.6, 1.4, 1.6, 0.08);
        level.m_8767_(ParticleTypes.f_123755_, mid.f_82479_, mid.f_82480_ + 1.0, mid.f_82481_, 40, 1.4, 1.2, 1.4, 0.04);
        level.m_8767_(ParticleTypes.f_175821_, mid.f_82479_, mid.f_82480_, mid.f_82481_, 60, 2.0, 1.6, 2.0, 0.06);
        this.m_5496_(SoundEvents.f_11937_, 3.0F, 0.5F);
        this.m_5496_(SoundEvents.f_11914_, 3.0F, 0.6F);
        this.m_5496_(SoundEvents.f_12363_, 2.5F, 0.7F);
        this.announce("message.wukong.bishui_golden_eyed_beast.ice_form", ChatFormatting.AQUA);
    }

    /**
     * Switches to LAVA, the last form, with an upward light burst in the fire colour and a gold
     * message.
     */
    private void reignite(ServerLevel level) {
        this.setForm(LAVA);
        Vec3 mid = this.m_20182_().m_82520_(0.0, 2.0, 0.0);
        level.m_8767_(ParticleTypes.f_123744_, mid.f_82479_, mid.f_82480_, mid.f_82481_, 120, 1.6, 1.6, 1.6, 0.12);
        level.m_8767_(ParticleTypes.f_123756_, mid.f_82479_, mid.f_82480_, mid.f_82481_, 30, 1.4, 1.0, 1.4, 0.0);
        level.m_8767_(ParticleTypes.f_123755_, mid.f_82479_, mid.f_82480_ + 1.5, mid.f_82481_, 30, 1.4, 1.2, 1.4, 0.04);
        DivineLightEntity.burst(level, this.m_20182_().m_82520_(0.0, 0.3, 0.0), new Vec3(0.0, 1.0, 0.0),
                6.0, FIRE_TRAIL, 0.6F, 14);
        this.m_5496_(SoundEvents.f_11705_, 3.0F, 0.5F);
        this.m_5496_(SoundEvents.f_12363_, 3.0F, 0.6F);
        this.announce("message.wukong.bishui_golden_eyed_beast.lava_form", ChatFormatting.GOLD);
    }

    // ---- Phases --------------------------------------------------------

    private static final int SPEW_85 = 1;
    /**
     * These are bits in the inherited phasesDone mask. SPEW_85 and FEINT_75 are passed to crossed.
     * The three WINDOW bits are set in reactToBlow, so each knockdown window fires at most once.
     */
    private static final int FEINT_75 = 2;
    private static final int WINDOW_90 = 4;
    private static final int WINDOW_50 = 8;
    private static final int WINDOW_20 = 16;

    @Override
    protected boolean checkPhases(ServerLevel level, LivingEntity target) {
        // The intro comes first and ends the call. The arena is built only when the config allows
        // it and none exists yet, so a beast loaded with a saved arena does not build another.
        if (this.introPending) {
            this.introPending = false;
            this.faceFoe(target);
            this.start(INTRO, INTRO_TICKS);
            if (BishuiBeastConfig.bringsItsRooms() && !this.arena.built()) {
                this.arena.build(level, this);
            }
            return true;
        }
        // The method returns after the first event that starts, so in the same call the burst at
        // 0.85 takes priority over the feint at 0.75.
        if (this.crossed(0.85F, SPEW_85)) {
            this.startBurst();
            return true;
        }
        if (this.crossed(0.75F, FEINT_75)) {
            this.startFeint();
            return true;
        }
        return false;
    }

    /**
     * Charges enter the distance tables in chooseMove only once the SPEW_85 bit is in phasesDone.
     */
    public boolean chargesUnlocked() {
        return (this.phasesDone & SPEW_85) != 0;
    }

    public boolean openerPending() {
        return this.openerPending;
    }

    // ---- The steering --------------------------------------------------

    @Override
    protected boolean chooseMove(ServerLevel level, LivingEntity target, double distance) {
        // gap is the distance minus half of both widths, about the space between the two bodies'
        // edges. The opener and the move bands are keyed on it.
        double gap = distance - (this.m_20205_() + target.m_20205_()) * 0.5;

        // After the intro the first move is a pound, once the foe is close.
        if (this.openerPending) {
            // Until the opening pound fires, every call returns false, so no other move can be
            // chosen first.
            if (gap < 5.5) {
                this.openerPending = false;
                return this.startMove(POUND);
            }
            return false;
        }

        // A weighted table of {move, weight} pairs; a move's chance is its weight divided by the
        // table's total.
        List<int[]> options = new ArrayList<>(); // {move, weight}
        // There are three distance bands: under 3, under 8 and under 18. At 18 or more the table
        // stays empty and the method returns false.
        if (gap < 3.0) {
            add(options, SWINGS, 4);
            add(options, POUND, 3);
            add(options, GRAB_TELL, 3);
            add(options, ROAR, 2);
            add(options, SLAM_RISE, 2);
            add(options, BREATH_TELL, 1);
        } else if (gap < 8.0) {
            add(options, BREATH_TELL, 3);
            add(options, LEAP_ROAR, 3);
            if (this.chargesUnlocked()) {
                add(options, CHARGE_TELL, 2);
            }
            add(options, FRENZY_TELL, 2);
            add(options, ROAR, 2);
            add(options, SLAM_RISE, 2);
            add(options, GRAB_TELL, 1);
        } else if (gap < 18.0) {
            if (this.chargesUnlocked()) {
                add(options, CHARGE_TELL, 3);
            }
            add(options, THROW, 3);
            add(options, FRENZY_TELL, 3);
            add(options, LEAP_ROAR, 2);
            add(options, BREATH_TELL, 1);
            // In the far band, one roll in four empties the table, so no move starts on this call.
            if (this.f_19796_.m_188503_(4) == 0) {
                options.clear(); // idle: stalking, not committing
            }
        }

        // Removing lastMove prevents a direct repeat. Example: in the close band after a POUND,
        // the total weight drops from 15 to 12.
        options.removeIf(option -> option[0] == this.lastMove);

        int total = 0;
        for (int[] option : options) {
            total += option[1];
        }
        if (total == 0) {
            return false;
        }
        // Roll and subtract. With the close-band weights 4, 3, 3, 2, 2, 1 (total 15) and a roll of
        // 5: subtracting 4 leaves 1, subtracting 3 leaves -2, so POUND starts.
        int roll = this.f_19796_.m_188503_(total);
        for (int[] option : options) {
            roll -= option[1];
            if (roll < 0) {
                return this.startMove(option[0]);
            }
        }
        return false;
    }

    /**
     * Appends one option. The order matters only for which move a given roll lands on.
     */
    private static void add(List<int[]> options, int move, int weight) {
        options.add(new int[]{move, weight});
    }

    public boolean startMove(int move) {
        // Refuses while another stage is running or when the level is not a ServerLevel; the
        // caller gets false.
        if (this.getAction() != 0 || !(this.m_9236_() instanceof ServerLevel)) {
            return false;
        }
        LivingEntity target = this.m_5448_();
        // Bookkeeping before the stage starts: lastMove feeds the no-repeat rule,
        // movesSinceBreather feeds the long rest, and landedBlow is cleared so it reflects this
        // move alone.
        this.lastMove = move;
        this.movesSinceBreather++;
        this.landedBlow = false;
        switch (move) {
            case SWINGS -> {
                // 0 or 1; with 1, swings() hops in before both swings.
                this.swingHops = this.f_19796_.m_188503_(2);
                this.start(SWINGS, SWINGS_TICKS);
            }
            case POUND -> this.start(POUND, POUND_TICKS);
            case LEAP_ROAR -> this.start(LEAP_ROAR, LEAP_ROAR_TICKS);
            case FRENZY_TELL -> {
                // The counters are loaded here, before the tell, so finishAction can count them
                // down as each leap or run starts.
                this.leapsLeft = FRENZY_LEAPS;
                this.start(FRENZY_TELL, FRENZY_TELL_TICKS);
            }
            case BREATH_TELL -> this.start(BREATH_TELL, BREATH_TELL_TICKS);
            case CHARGE_TELL -> {
                this.chargesLeft = CHARGES;
                this.start(CHARGE_TELL, CHARGE_TELL_TICKS);
            }
            case GRAB_TELL -> this.start(GRAB_TELL, GRAB_TELL_TICKS);
            case SLAM_RISE -> this.start(SLAM_RISE, SLAM_RISE_TICKS);
            case ROAR -> this.start(ROAR, ROAR_TICKS);
            case THROW -> this.start(THROW, THROW_TICKS);
            default -> {
                return false;
            }
        }
        // The beast turns to the target after start, for every listed move.
        this.faceFoe(target);
        return true;
    }

    public boolean startBurst() {
        if (!(this.m_9236_() instanceof ServerLevel)) {
            return false;
        }
        // startBurst, startFeint and knockDown all end any breath, put down a held foe and clear
        // the m_20242_ flag first, because they can cut into any stage.
        this.stopBreath();
        this.release(false);
        this.m_20242_(false);
        // No distance table offers BURST_RISE, so setting it as lastMove means the next roll
        // excludes nothing.
        this.lastMove = BURST_RISE;
        this.faceFoe(this.m_5448_());
        this.start(BURST_RISE, BURST_RISE_TICKS);
        this.tellNearby(this.isIce() ? "message.wukong.bishui_golden_eyed_beast.spew_ice"
                        : "message.wukong.bishui_golden_eyed_beast.spew",
                ChatFormatting.RED);
        return true;
    }

    public boolean startFeint() {
        if (!(this.m_9236_() instanceof ServerLevel)) {
            return false;
        }
        this.stopBreath();
        this.release(false);
        this.m_20242_(false);
        // Marks that the heart strike must be followed by a burst. The flag is read when
        // HEART_STRIKE or GET_UP finishes and is saved with the entity, so the burst still comes
        // if a knockdown interrupts the heart strike or the world reloads.
        this.spewAfterHeart = true;
        this.lastMove = FEINT_FALL;
        this.start(FEINT_FALL, FEINT_FALL_TICKS);
        this.m_5496_(SoundEvents.f_12360_, 2.5F, 0.5F);
        this.m_5496_(SoundEvents.f_12037_, 2.5F, 0.6F);
        return true;
    }

    /** Drops whatever it is doing and lies knocked down for a while. */
    public void knockDown() {
        // Clears the breath and the grab first, as startBurst does.
        this.stopBreath();
        this.release(false);
        this.m_20242_(false);
        // Keeps vertical speed and cuts horizontal speed to a fifth.
        this.m_20256_(this.m_20184_().m_82542_(0.2, 1.0, 0.2));
        this.start(KNOCKED, KNOCKED_TICKS);
        this.m_5496_(SoundEvents.f_12362_, 2.5F, 0.6F);
        this.m_5496_(SoundEvents.f_12037_, 3.0F, 0.5F);
        if (this.m_9236_() instanceof ServerLevel level) {
            dustBurst(level, this.m_20182_(), 2.6);
        }
        this.tellNearby("message.wukong.bishui_golden_eyed_beast.knocked_down", ChatFormatting.YELLOW);
    }

    /** Delays the next move by the given ticks. */
    public void holdMoves(int ticks) {
        // Negative values are clamped to 0.
        this.moveCooldown = Math.max(0, ticks);
    }

    public @Nullable LivingEntity held() {
        return this.held;
    }

    private void breather() {
        // Every third move earns a long rest, 26 (40 in ice form), and resets the count. Otherwise
        // the rest is short and random: 10 plus a roll under 10, or in ice 18 plus a roll under
        // 14.
        if (this.movesSinceBreather >= 3) {
            this.movesSinceBreather = 0;
            this.rest(this.isIce() ? 40 : 26); // a proper breath between flurries
        } else {
            this.rest(this.isIce() ? 18 + this.f_19796_.m_188503_(14) : 10 + this.f_19796_.m_188503_(10));
        }
    }

    // ---- The move book -------------------------------------------------

    @Override
    protected void whileActing(ServerLevel level, int action, @Nullable LivingEntity target, int t) {
        // In ice form the slowed stages stall one tick in five. The check uses the entity tick
        // counter f_19797_, not the stage tick, and the stage body is skipped on that tick.
        if (this.isIce() && slowedInIce(action) && this.f_19797_ % 5 == 0) {
            // The ice form's pace: every fifth tick is skipped (0.8×).
            this.stageTime--;
            // Together with the line above, this undoes the stage's progress for this tick, so a
            // 48-tick SWINGS takes about 60 ticks in ice form.
            this.actionTicks++;
            if (this.m_20184_().m_165925_() > 0.0 && this.m_20096_()) {
                this.still();
            }
            return;
        }
        // Dispatches on the stage: small stages run inline and the rest in the named methods
        // below. Each body compares its beats against the stage tick t.
        switch (action) {
            case INTRO -> this.intro(level, target, t);
            case SWINGS -> this.swings(level, target, t);
            case POUND -> this.pound(level, target, t);
            case LEAP_ROAR -> {
                this.still();
                this.faceFoe(target);
                if (t == 4) {
                    this.roar(level, 1.0F);
                }
                this.flare(level, 2);
            }
            // The airborne stages follow the arc set in finishAction. Each tick the arena reacts
            // to the hitbox enlarged by 0.4.
            case LEAP_JUMP -> {
                this.followArc(t);
                this.arena.bodyReaches(this, this.m_20191_().m_82400_(0.4), this.element());
            }
            case LEAP_BREATH -> this.leapBreath(level, target, t);
            case LEAP_SMASH -> this.leapSmash(level, target, t);
            case FRENZY_TELL -> {
                this.still();
                this.faceFoe(target);
                this.flare(level, 3);
                if (t == 2) {
                    this.m_5496_(SoundEvents.f_12363_, 2.0F, 0.9F);
                }
            }
            case FRENZY_AIR -> {
                this.followArc(t);
                this.arena.bodyReaches(this, this.m_20191_().m_82400_(0.4), this.element());
                if (t % 2 == 0) {
                    this.trail(level, this.m_20182_().m_82520_(0.0, 1.5, 0.0), 2);
                }
            }
            case BREATH_TELL -> this.breathTell(level, target, t);
            case BREATH -> this.breathing(level, target, t);
            case CHARGE_TELL -> this.chargeTell(level, target, t);
            case CHARGE_RUN -> this.chargeRun(level, target, t);
            // Horizontal speed is multiplied by 0.6 each tick to brake after the run. From tick 4
            // the beast faces the foe again, ready for the next run.
            case CHARGE_TURN -> {
                this.m_20256_(this.m_20184_().m_82542_(0.6, 1.0, 0.6));
                if (t >= 4) {
                    this.faceFoe(target);
                }
                if (t % 2 == 0) {
                    dustBurst(level, this.m_20182_(), 1.0);
                }
            }
            case GRAB_TELL -> {
                this.still();
                this.faceFoe(target);
                if (t == 3) {
                    this.m_5496_(SoundEvents.f_12363_, 1.8F, 1.1F);
                }
            }
            case GRAB_LUNGE -> this.grabLunge(level, target, t);
            case GRAB_HOLD -> this.grabHold(level, t);
            case GRAB_THROW -> this.grabThrow(level, t);
            case SLAM_RISE -> {
                this.still();
                if (t < 12) {
                    this.faceFoe(target);
                }
                if (t == 6) {
                    this.m_5496_(SoundEvents.f_12363_, 2.2F, 0.8F);
                }
                this.flare(level, 2);
            }
            case SLAM_DOWN -> {
                this.still();
                if (t == 2) {
                    this.slamDown(level);
                }
            }
            case ROAR -> {
                this.still();
                this.faceFoe(target);
                if (t == 8) {
                    this.roar(level, 1.2F);
                }
                this.flare(level, 3);
            }
            case ROAR_SLAMS -> this.roarSlams(level, target, t);
            case THROW -> this.throwing(level, target, t);
            // The beast faces the foe only through tick 9, so the spew's direction is fixed from
            // then on.
            case BURST_RISE -> {
                this.still();
                if (t < 10) {
                    this.faceFoe(target);
                }
                if (t == 4) {
                    this.roar(level, 1.4F);
                }
                this.flare(level, 6);
            }
            case BURST_SPEW -> this.spew(level, t);
            case BURST_RAIN -> this.rain(level, target, t);
            // FEINT_FALL only holds still; the switch to HEART_STRIKE happens in finishAction.
            case FEINT_FALL -> this.still();
            case HEART_STRIKE -> this.heartStrike(level, target, t);
            case KNOCKED -> {
                this.still();
                if (t % 12 == 4) {
                    this.m_5496_(SoundEvents.f_12360_, 1.6F, 0.55F);
                }
            }
            // Covers the wind-down stages with no body of their own: FRENZY_LAND, FRENZY_END,
            // BREATH_END, CHARGE_END, GRAB_MISS and GET_UP.
            default -> this.still();
        }
    }

    /**
     * Maps each finished stage to the next stage, a rest or a breather. Every chain ends in the
     * default branch, GRAB_THROW, HEART_STRIKE or GET_UP, which rest or start the burst.
     */
    @Override
    protected void finishAction(ServerLevel level, int action, @Nullable LivingEntity target) {
        switch (action) {
            // The finished intro arms the pound opener and calls rest(0).
            case INTRO -> {
                this.openerPending = true;
                this.rest(0);
            }
            // On 35 rolls in 100 a pound or swings goes straight into a slam. lastMove becomes
            // SLAM_RISE, so the next chooseMove cannot pick the slam again.
            case SWINGS, POUND -> {
                if (this.f_19796_.m_188503_(100) < 35) {
                    this.faceFoe(target);
                    this.lastMove = SLAM_RISE;
                    this.start(SLAM_RISE, SLAM_RISE_TICKS);
                } else {
                    this.breather();
                }
            }
            case LEAP_ROAR -> {
                this.start(LEAP_JUMP, LEAP_JUMP_TICKS);
                // Starts the arc toward a landing point near the foe, passed through
                // groundedTowards; the LEAP_JUMP body then follows this arc.
                this.beginArc(this.groundedTowards(landingNear(target, 5.5)), 4.0, 15);
                dustBurst(level, this.m_20182_(), 1.8);
                this.m_5496_(SoundEvents.f_12361_, 2.0F, 0.6F);
            }
            // On landing the beast snaps to the arc's end, sends a shockwave 3.5 ahead, turns to
            // the foe and starts the leap breath.
            case LEAP_JUMP -> {
                this.land();
                BishuiBeastBlastEntity.spawn(level, this, this.element(), this.bodyPoint(0.0, 0.0, 3.5), 3.2, 0, 1.0F, 0.4, 0.0);
                impact(level, this.m_20182_(), 2.2);
                this.faceFoe(target);
                this.start(LEAP_BREATH, LEAP_BREATH_TICKS);
            }
            case LEAP_BREATH -> {
                this.stopBreath();
                this.start(LEAP_SMASH, LEAP_SMASH_TICKS);
            }
            // FRENZY_TELL and FRENZY_LAND share this branch. Trace: the tell takes leapsLeft from
            // 3 to 2 and leaps; the first two landings take it to 1 and 0, each with a leap; the
            // landing at 0 ends the frenzy, three leaps in all.
            case FRENZY_TELL, FRENZY_LAND -> {
                if (action != FRENZY_TELL && this.leapsLeft <= 0) {
                    this.start(FRENZY_END, FRENZY_END_TICKS);
                } else {
                    this.leapsLeft--;
                    this.faceFoe(target);
                    this.start(FRENZY_AIR, FRENZY_AIR_TICKS);
                    this.beginArc(this.groundedTowards(landingNear(target, 1.4)), 3.0, 11);
                    this.m_5496_(SoundEvents.f_12361_, 1.8F, 0.7F);
                    dustBurst(level, this.m_20182_(), 1.2);
                }
            }
            case FRENZY_AIR -> {
                this.land();
                BishuiBeastBlastEntity.spawn(level, this, this.element(), this.m_20182_(), 3.6, 0, 1.0F, 0.5, 1.6);
                impact(level, this.m_20182_(), 2.0);
                this.start(FRENZY_LAND, FRENZY_LAND_TICKS);
            }
            // The breath starts at sweepYaw(0), 55° to one side (35° in ice), pitched 18°.
            case BREATH_TELL -> {
                this.start(BREATH, BREATH_TICKS);
                this.startBreath(level, sweepYaw(0), 18.0F, 0.35F);
            }
            case BREATH -> {
                this.stopBreath();
                this.start(BREATH_END, BREATH_END_TICKS);
            }
            // Counts like the frenzy: the tell and two turns each launch a run as chargesLeft goes
            // 3, 2, 1, 0, and the turn at 0 ends the charge, three runs in all. struck is emptied
            // before each run, so a foe can be hit once per run.
            case CHARGE_TELL, CHARGE_TURN -> {
                if (action == CHARGE_TURN && this.chargesLeft <= 0) {
                    this.start(CHARGE_END, CHARGE_END_TICKS);
                    return;
                }
                this.chargesLeft--;
                this.aimDash(target);
                this.faceTowards(this.m_20182_().m_82549_(this.dashDirection));
                this.chargeRun = 0.0;
                this.struck.clear();
                this.start(CHARGE_RUN, CHARGE_RUN_TICKS);
                this.m_5496_(SoundEvents.f_12363_, 2.2F, 1.0F);
            }
            case CHARGE_RUN -> this.start(CHARGE_TURN, CHARGE_TURN_TICKS);
            case GRAB_TELL -> this.start(GRAB_LUNGE, GRAB_LUNGE_TICKS);
            // Reached only if the lunge caught nothing, because grabLunge switches to GRAB_HOLD
            // when it catches a foe.
            case GRAB_LUNGE -> this.start(GRAB_MISS, GRAB_MISS_TICKS);
            case GRAB_HOLD -> this.start(GRAB_THROW, GRAB_THROW_TICKS);
            case GRAB_THROW -> {
                this.release(false);
                this.breather();
            }
            case SLAM_RISE -> this.start(SLAM_DOWN, SLAM_DOWN_TICKS);
            case ROAR -> this.start(ROAR_SLAMS, ROAR_SLAMS_TICKS);
            // The spew breath fires almost straight up (pitch -85) along the current yaw.
            case BURST_RISE -> {
                this.start(BURST_SPEW, BURST_SPEW_TICKS);
                this.startBreath(level, this.m_146908_(), -85.0F, 0.4F);
            }
            case BURST_SPEW -> {
                this.stopBreath();
                this.start(BURST_RAIN, BURST_RAIN_TICKS);
            }
            // The feint ends facing the foe, ready for the lunge.
            case FEINT_FALL -> {
                this.faceFoe(target);
                this.start(HEART_STRIKE, HEART_STRIKE_TICKS);
                this.m_5496_(SoundEvents.f_12363_, 2.5F, 0.9F);
            }
            // HEART_STRIKE and GET_UP both use up spewAfterHeart, so the burst owed by a feint
            // happens whichever of the two finishes first.
            case HEART_STRIKE -> {
                if (this.spewAfterHeart) {
                    this.spewAfterHeart = false;
                    this.startBurst();
                } else {
                    this.breather();
                }
            }
            case KNOCKED -> this.start(GET_UP, GET_UP_TICKS);
            case GET_UP -> {
                if (this.spewAfterHeart) {
                    this.spewAfterHeart = false;
                    this.startBurst();
                } else {
                    this.rest(12);
                }
            }
            // Ordinary stage ends stop any leftover breath before the breather.
            default -> {
                this.stopBreath();
                this.breather();
            }
        }
    }

    // ---- Bodies --------------------------------------------------------

    private void intro(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Grunts at ticks 4 and 18, flares from tick 7 to 29, and the main roar with dust and a
        // light burst at tick 30; the last 20 ticks are quiet.
        this.still();
        this.faceFoe(target);
        if (t == 4 || t == 18) {
            this.m_5496_(SoundEvents.f_12356_, 2.5F, 0.5F);
        }
        if (t > 6 && t < 30) {
            this.flare(level, 2);
        }
        if (t == 30) {
            this.roar(level, 1.6F);
            dustBurst(level, this.m_20182_(), 3.0);
            Vec3 chest = bodyPoint(0.0, 3.0, 1.0);
            level.m_8767_(ParticleTypes.f_123744_, chest.f_82479_, chest.f_82480_, chest.f_82481_, 90, 1.6, 1.2, 1.6, 0.1);
            DivineLightEntity.burst(level, this.m_20182_().m_82520_(0.0, 0.3, 0.0),
                    new Vec3(0.0, 1.0, 0.0), 7.0, FIRE_TRAIL, 0.5F, 14);
        }
    }

    // ---- Swings and pounds ---------------------------------------------

    /** Two wide swings, left then right, optionally hopping in before each. */
    private void swings(ServerLevel level, @Nullable LivingEntity target, int t) {
        // The beast tracks the foe during the wind-up before each swing (ticks 0–9 and 18–25) and
        // keeps its heading during the swings themselves.
        if (t < 10 || (t >= 18 && t < 26)) {
            this.faceFoe(target);
        }
        // The hop windows are ticks 2–9 and 18–25. Each hop's arc starts at tick 2 or 18, and hopT
        // counts from 0 inside it.
        boolean hopping = this.swingHops > 0 && ((t >= 2 && t < 10) || (t >= 18 && t < 26));
        if (this.swingHops > 0 && (t == 2 || t == 18)) {
            this.beginArc(this.groundedTowards(landingNear(target, 4.2)), 1.4, 7);
            dustBurst(level, this.m_20182_(), 1.0);
            this.m_5496_(SoundEvents.f_12361_, 1.8F, 0.7F);
        }
        if (hopping) {
            int hopT = t < 10 ? t - 2 : t - 18;
            if (this.followArc(hopT)) {
                this.still();
            }
            this.arena.bodyReaches(this, this.m_20191_().m_82400_(0.4), this.element());
        } else {
            // Outside a hop the m_20242_ flag is cleared.
            this.m_20242_(false);
            // Without hops, step in before the second swing, or early when the foe is far.
            boolean far = target != null && this.m_20270_(target) - target.m_20205_() * 0.5 > 4.6;
            // Without hops the beast steps forward at ticks 18–24, and also at ticks 8–13 when the
            // edge gap exceeds 4.6.
            if (this.swingHops == 0 && ((t >= 18 && t <= 24) || (far && t >= 8 && t <= 13))) {
                this.stepForward(0.22);
            } else {
                this.still();
            }
        }
        // The hops land at ticks 10 and 26 with dust and a thud.
        if (this.swingHops > 0 && (t == 10 || t == 26)) {
            dustBurst(level, this.m_20182_(), 1.2);
            this.m_5496_(SoundEvents.f_12037_, 1.6F, 0.7F);
        }
        if (t == 4) {
            this.m_5496_(SoundEvents.f_12357_, 1.6F, 0.6F);
        }
        // Both swings reach 5.2 with an 80° half-angle; the second is mirrored to the other side.
        if (t == 14) {
            this.swing(level, 5.2, 80.0, 0.9F, false);
        } else if (t == 30) {
            this.swing(level, 5.2, 80.0, 0.9F, true);
        }
    }

    /** Left fist, right fist, then both fists together. */
    private void pound(ServerLevel level, @Nullable LivingEntity target, int t) {
        // The beast tracks the foe in three windows, each ending before a blow: ticks 0–7, 14–19
        // and 28–39.
        if (t < 8 || (t >= 14 && t < 20) || (t >= 28 && t < 40)) {
            this.faceFoe(target);
        }
        if (t >= 14 && t < 20) {
            this.stepForward(0.12);
        } else {
            this.still();
        }
        // Single fists land at ticks 10 and 22, one on each side (sideways offset +1, then -1),
        // each leaving a 1.4 floor patch. The double blow at 46 is wider (3.6) and stronger (1.2),
        // and leaves a 2.5 patch plus an impact.
        if (t == POUND_L_AT || t == POUND_R_AT) {
            boolean right = t == POUND_R_AT;
            Vec3 fist = groundOr(bodyPoint(right ? -1.0 : 1.0, 0.0, 4.2));
            strikeAround(fist, 3.0, 0.8F, 0.4, 0.15);
            fistDown(level, fist, 1.4);
        } else if (t == 34) {
            this.m_5496_(SoundEvents.f_12363_, 2.0F, 0.8F);
        } else if (t == POUND_BOTH_AT) {
            Vec3 fists = groundOr(bodyPoint(0.0, 0.0, 4.0));
            strikeAround(fists, 3.6, 1.2F, 0.7, 0.35);
            fistDown(level, fists, 2.5);
            impact(level, fists, 3.0);
        }
    }

    /**
     * The breath starts at tick 0 of LEAP_BREATH and is re-aimed every tick. The mouth rises from
     * tick 20 as the pitch lifts, and the breath is stopped at tick 34, two ticks before the stage
     * ends.
     */
    private void leapBreath(ServerLevel level, @Nullable LivingEntity target, int t) {
        this.still();
        if (t == 0) {
            this.startBreath(level, leapBreathYaw(0), leapBreathPitch(0), 0.35F);
        }
        this.aimBreath(leapBreathYaw(t), leapBreathPitch(t), t >= LEAP_BREATH_GROUND);
        if (t == LEAP_BREATH_TICKS - 2) {
            this.stopBreath();
        }
    }

    private float leapBreathYaw(int t) {
        return this.m_146908_();
    }

    /** Aimed low at first, then raised toward the sky. */
    private static float leapBreathPitch(int t) {
        if (t < LEAP_BREATH_GROUND) {
            return 30.0F;
        }
        // Linear rise: at t = 26, f = 6/12 = 0.5, so the pitch is halfway at -16°; from t = 32 it
        // stays at -62°.
        float f = Mth.m_14036_((t - LEAP_BREATH_GROUND) / (float) (LEAP_BREATH_RISE - LEAP_BREATH_GROUND), 0.0F, 1.0F);
        return Mth.m_14179_(f, 30.0F, -62.0F);
    }

    /**
     * The beast closes in during ticks 2–7 and smashes at tick 10 with a 6.0 blast around the
     * body. fistDown gets patch 0, so no floor patch is left.
     */
    private void leapSmash(ServerLevel level, @Nullable LivingEntity target, int t) {
        if (t < 4) {
            this.faceFoe(target);
        }
        if (t >= 2 && t < 8) {
            this.stepForward(0.18);
        } else {
            this.still();
        }
        if (t == 2) {
            this.m_5496_(SoundEvents.f_12357_, 1.8F, 0.6F);
        }
        if (t == LEAP_SMASH_AT) {
            Vec3 fists = groundOr(bodyPoint(0.0, 0.0, 4.0));
            BishuiBeastBlastEntity.spawn(level, this, this.element(), this.m_20182_(), 6.0, 0, 1.3F, 0.6, 2.5);
            this.fistDown(level, fists, 0.0);
            this.impact(level, this.m_20182_(), 3.4);
        }
    }

    /** Particles gather at the mouth before the breath. */
    private void breathTell(ServerLevel level, @Nullable LivingEntity target, int t) {
        this.still();
        this.faceFoe(target);
        // The tell particles gather 1.7 above the feet and 2.0 ahead of the neck, every other
        // tick, in the form's colours.
        Vec3 mouth = this.mouth(0.0F, 1.7, 2.0);
        if (t % 2 == 0) {
            if (this.isIce()) {
                level.m_8767_(ParticleTypes.f_175821_, mouth.f_82479_, mouth.f_82480_, mouth.f_82481_, 4, 0.3, 0.3, 0.3, 0.02);
                level.m_8767_(ParticleTypes.f_123796_, mouth.f_82479_, mouth.f_82480_, mouth.f_82481_, 2, 0.2, 0.2, 0.2, 0.01);
            } else {
                level.m_8767_(ParticleTypes.f_123744_, mouth.f_82479_, mouth.f_82480_, mouth.f_82481_, 4, 0.25, 0.25, 0.25, 0.02);
                level.m_8767_(ParticleTypes.f_123755_, mouth.f_82479_, mouth.f_82480_ + 0.4, mouth.f_82481_, 1, 0.2, 0.2, 0.2, 0.01);
            }
        }
        if (t == 6) {
            this.m_5496_(this.isIce() ? SoundEvents.f_144205_ : SoundEvents.f_11701_, 2.2F, 0.5F);
            this.m_5496_(SoundEvents.f_12356_, 2.0F, 0.6F);
        }
    }

    /** The breath sweeps across while the body creeps forward. */
    private void breathing(ServerLevel level, @Nullable LivingEntity target, int t) {
        // The body creeps forward during the 54 sweep ticks (0.03 in ice, 0.05 otherwise), then
        // stands.
        if (t < BREATH_SWEEP_TICKS) {
            this.stepForward(this.isIce() ? 0.03 : 0.05);
        } else {
            this.still();
        }
        // Re-aims every tick at the base pitch of 18° with the mouth kept low.
        this.aimBreath(sweepYaw(t), 18.0F, false);
        if (t == BREATH_SWEEP_TICKS) {
            this.stopBreath();
        }
        if (t % 8 == 0) {
            this.m_5496_(this.isIce() ? SoundEvents.f_12474_ : SoundEvents.f_11705_,
                    1.6F, 0.5F + this.f_19796_.m_188501_() * 0.2F);
        }
    }

    /** Smoothstep from +55° to -55° (ice: ±35°). */
    public float sweepOffset(int t) {
        // Smoothstep eases both ends. Example: at t = 9, f = 1/6, which smooths to about 0.074, so
        // the offset is 55 − 110 × 0.074 ≈ 46.9°. At t = 27 it is 0 and at t = 54 it is −55.
        float f = Mth.m_14036_(t / (float) BREATH_SWEEP_TICKS, 0.0F, 1.0F);
        f = f * f * (3.0F - 2.0F * f);
        float half = this.isIce() ? 35.0F : 55.0F;
        return Mth.m_14179_(f, half, -half);
    }

    /**
     * The offset is added to the current body yaw, so turning the body turns the whole sweep.
     */
    private float sweepYaw(int t) {
        return this.m_146908_() + sweepOffset(t);
    }

    /** Two paw stamps, then a roar before the charge. */
    private void chargeTell(ServerLevel level, @Nullable LivingEntity target, int t) {
        this.still();
        this.faceFoe(target);
        // Paw stamps at ticks 4 and 10 fall on opposite sides, and the roar sound comes at tick
        // 12.
        if (t == 4 || t == 10) {
            Vec3 paw = bodyPoint(t == 4 ? 1.5 : -1.5, 0.0, 2.2);
            groundCrack(level, paw, 0.9);
            this.m_5496_(SoundEvents.f_12361_, 1.8F, 0.6F);
        }
        if (t == 12) {
            this.m_5496_(SoundEvents.f_12363_, 2.0F, 0.7F);
        }
        this.flare(level, 2);
    }

    private void chargeRun(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Ice runs at 0.5 per tick and the other forms at 0.62. chargeRun adds this every tick as
        // the distance covered.
        double speed = this.isIce() ? 0.5 : 0.62;
        this.m_20334_(this.dashDirection.f_82479_ * speed, this.m_20184_().f_82480_,
                this.dashDirection.f_82481_ * speed);
        this.f_19812_ = true;
        this.chargeRun += speed;

        // Hits are tested at a point 1.6 ahead along the dash. The distance check uses the
        // victim's own height, so only the horizontal distance, within 2.6, counts.
        Vec3 front = this.m_20182_().m_82549_(this.dashDirection.m_82490_(1.6));
        for (LivingEntity victim : level.m_6443_(LivingEntity.class,
                new AABB(front, front).m_82377_(2.4, 2.0, 2.4), this::isFoe)) {
            // struck.add returns false for a foe already hit this run, so each foe takes at most
            // one 1.2× hit per run.
            if (victim.m_20275_(front.f_82479_, victim.m_20186_(), front.f_82481_) < 2.6 * 2.6
                    && this.struck.add(victim.m_20148_())) {
                this.hurtFoe(victim, (float) this.m_21133_(Attributes.f_22281_) * 1.2F,
                        this.dashDirection, 1.4, 0.4);
                this.m_5496_(SoundEvents.f_12314_, 2.0F, 0.6F);
            }
        }
        // The arena reacts to a hitbox enlarged by 0.6 on every tick of the run.
        this.arena.bodyReaches(this, this.m_20191_().m_82400_(0.6), this.element());

        // Every other tick leaves a floor patch of the form's element along the path.
        if (t % 2 == 0) {
            trail(level, this.m_20182_(), 1);
            BishuiBeastFloorEntity.spawn(level, this, this.isIce() ? 1 : 0, this.m_20182_(), 1.2, 90, 0.12F);
            dustBurst(level, this.m_20182_(), 0.8);
        }
        if (t % 6 == 0) {
            this.m_5496_(SoundEvents.f_12361_, 2.0F, 0.6F);
        }

        // End the run on hitting a wall, well past the foe, or after running too far.
        boolean past = target != null && this.chargeRun > 6.0
                && this.dashDirection.m_82526_(target.m_20182_().m_82546_(this.m_20182_())) < -5.0;
        // Setting actionTicks to 1 cuts the run short in three cases: on the f_19862_ flag after
        // tick 2; once more than 6 blocks have been run and the foe lies over 5 blocks behind, if
        // dashDirection has unit length; or after 18 blocks.
        if (this.f_19862_ && t > 2 || past || this.chargeRun > 18.0) {
            this.actionTicks = 1;
        }
    }

    // ---- The grab ------------------------------------------------------

    private void grabLunge(ServerLevel level, @Nullable LivingEntity target, int t) {
        // The lunge drives hard (0.5) for 7 ticks, then slows to 0.15.
        if (t < 2) {
            this.faceFoe(target);
        }
        this.stepForward(t < 7 ? 0.5 : 0.15);
        // No second foe is sought once one is held.
        if (this.held != null) {
            return;
        }
        Vec3 hands = this.bodyPoint(0.0, 1.0, 3.8);
        for (LivingEntity victim : level.m_6443_(LivingEntity.class,
                new AABB(hands, hands).m_82377_(2.4, 1.8, 2.4), this::isFoe)) {
            // A catch needs range 2.6 from the hands, no grab immunity and a successful 0.4× hit.
            // They are checked in that order, so an immune foe takes no damage from the catch.
            if (victim.m_20238_(hands) < 2.6 * 2.6 && !FormLogic.grabImmune(victim)
                    && this.hurtFoe(victim, (float) this.m_21133_(Attributes.f_22281_) * 0.4F,
                    this.facing(), 0.0, 0.0)) {
                // The first foe that passes is held and pinned at grabPoint(victim, 0), the high
                // point.
                this.held = victim;
                this.start(GRAB_HOLD, GRAB_HOLD_TICKS);
                this.m_5496_(SoundEvents.f_12357_, 2.5F, 0.5F);
                this.tellNearby("message.wukong.bishui_golden_eyed_beast.grab", ChatFormatting.RED);
                this.hold(victim, grabPoint(victim, 0));
                return;
            }
        }
    }

    /** Where the held foe sits at tick t: brought down to the ground for each slam, then lifted. */
    private Vec3 grabPoint(LivingEntity victim, int t) {
        Vec3 high = this.bodyPoint(0.0, 5.2 - victim.m_20206_() * 0.6, 2.8);
        // The low point is put on the floor with groundOr. The high point depends on the victim's
        // height: 5.2 − 0.6 × height, so a taller foe sits lower.
        Vec3 low = groundOr(bodyPoint(0.0, 0.0, 3.6));
        double f;
        // f = 1 is the high point and 0 the ground. Trace: held high through tick 7; lowered to
        // the ground by tick 14 (t = 11 gives 0.5); raised over ticks 14–21; lowered again by tick
        // 28; raised from 28 until f reaches 1 at tick 36.
        if (t < 8) {
            f = 1.0 - (t / 8.0) * 0.0;
        } else if (t < GRAB_SLAM_1) {
            f = 1.0 - (t - 8) / 6.0;
        } else if (t < 22) {
            f = (t - GRAB_SLAM_1) / 8.0;
        } else if (t < GRAB_SLAM_2) {
            f = 1.0 - (t - 22) / 6.0;
        } else {
            f = Math.min(1.0, (t - GRAB_SLAM_2) / 8.0);
        }
        return low.m_165921_(high, Mth.m_14008_(f, 0.0, 1.0));
    }

    private void grabHold(ServerLevel level, int t) {
        this.still();
        // If the held foe is gone, the grab turns into the miss recovery.
        if (!this.holding()) {
            this.start(GRAB_MISS, GRAB_MISS_TICKS);
            return;
        }
        this.hold(this.held, grabPoint(this.held, t));
        // The slams land at the ticks when grabPoint has the foe at ground level, f = 0.
        if (t == GRAB_SLAM_1 || t == GRAB_SLAM_2) {
            // Clearing f_19802_, as hurtFoe does, lets the slam land even though the grab's
            // earlier hit just connected.
            this.held.f_19802_ = 0;
            this.hurtFoe(this.held, (float) this.m_21133_(Attributes.f_22281_) * 0.6F, Vec3.f_82478_, 0.0, 0.0);
            this.hold(this.held, grabPoint(this.held, t)); // the grip holds through the blow
            Vec3 at = this.held.m_20182_();
            groundCrack(level, at, 1.6);
            dustBurst(level, at, 1.4);
            this.m_5496_(SoundEvents.f_12037_, 2.5F, 0.6F);
            this.m_5496_(SoundEvents.f_12316_, 2.0F, 0.5F);
            if (this.isIce()) {
                level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50354_.m_49966_()),
                        at.f_82479_, at.f_82480_ + 0.5, at.f_82481_, 20, 0.6, 0.4, 0.6, 0.15);
            } else {
                level.m_8767_(ParticleTypes.f_123744_, at.f_82479_, at.f_82480_ + 0.5, at.f_82481_, 20, 0.6, 0.4, 0.6, 0.05);
            }
        }
    }

    /** Lifts the held foe overhead, then flings it forward and to the side. */
    private void grabThrow(ServerLevel level, int t) {
        this.still();
        if (!this.holding()) {
            return;
        }
        // The foe is held overhead for ticks 0–5 and thrown at tick 6.
        if (t < GRAB_THROW_AT) {
            this.hold(this.held, this.bodyPoint(-0.2, 6.0 - this.held.m_20206_() * 0.6, 1.4));
        } else if (t == GRAB_THROW_AT) {
            LivingEntity victim = this.held;
            // held is cleared before the hit, so nothing pins the foe again after it is flung.
            this.held = null;
            victim.f_19802_ = 0;
            // away mixes the facing with 0.35 of a sideways direction and is then normalised, so
            // the throw goes forward and off to one side.
            Vec3 away = this.facing().m_82549_(Vec3.m_82498_(0.0F, this.m_146908_() - 90.0F).m_82490_(0.35)).m_82541_();
            this.hurtFoe(victim, (float) this.m_21133_(Attributes.f_22281_) * 0.8F, away, 0.0, 0.0);
            // This launch velocity replaces whatever motion the hit gave: 2.4 along away and 0.75
            // upward.
            victim.m_20334_(away.f_82479_ * 2.4, 0.75, away.f_82481_ * 2.4);
            victim.f_19864_ = true;
            victim.f_19789_ = 0.0F;
            this.m_5496_(SoundEvents.f_12314_, 2.5F, 0.5F);
            this.m_5496_(SoundEvents.f_12363_, 2.0F, 0.9F);
        }
    }

    /**
     * Pins the victim by zeroing its motion and f_19789_, then moving it to at; a ServerPlayer
     * goes through its own override of the same call.
     */
    private void hold(LivingEntity victim, Vec3 at) {
        victim.m_20256_(Vec3.f_82478_);
        victim.f_19789_ = 0.0F;
        if (victim instanceof ServerPlayer player) {
            player.m_6021_(at.f_82479_, at.f_82480_, at.f_82481_);
        } else {
            victim.m_6021_(at.f_82479_, at.f_82480_, at.f_82481_);
        }
    }

    /**
     * Also clears held when the check fails, so callers see null afterwards.
     */
    private boolean holding() {
        if (this.held == null || !this.held.m_6084_() || this.held.m_213877_()) {
            this.held = null;
            return false;
        }
        return true;
    }

    /**
     * Sets a living victim down on the ground 3.6 ahead of the body. With hard, an extra knock is
     * applied using the negated facing.
     */
    private void release(boolean hard) {
        LivingEntity victim = this.held;
        this.held = null;
        if (victim != null && victim.m_6084_()) {
            this.hold(victim, groundOr(this.bodyPoint(0.0, 0.0, 3.6)));
            if (hard) {
                victim.m_147240_(1.2, -this.facing().f_82479_, -this.facing().f_82481_);
            }
        }
    }

    // ---- Slams and throws ----------------------------------------------

    private void slamDown(ServerLevel level) {
        // The overhead slam lands 4.0 ahead, then sends a wave along the body yaw and a light
        // burst in the form's colour.
        Vec3 fists = groundOr(this.bodyPoint(0.0, 0.0, 4.0));
        strikeAround(fists, 3.2, 1.4F, 0.8, 0.45);
        this.fistDown(level, fists, 0.0);
        this.impact(level, fists, 3.2);
        BishuiBeastWaveEntity.spawn(level, this, this.element(), fists, this.m_146908_(), 20.0, 0.9F);
        DivineLightEntity.burst(level, fists.m_82520_(0.0, 0.2, 0.0), new Vec3(0.0, 1.0, 0.0),
                4.0, this.isIce() ? ICE_TRAIL : FIRE_TRAIL, 0.4F, 10);
    }

    /** One fist, then the other, with blasts on the second. */
    private void roarSlams(ServerLevel level, @Nullable LivingEntity target, int t) {
        this.still();
        // The left fist lands at tick 6 and the right at 18. The second also sets off two ring
        // blasts with different settings.
        if (t == ROAR_SLAM_1 || t == ROAR_SLAM_2) {
            boolean right = t == ROAR_SLAM_2;
            Vec3 fist = groundOr(this.bodyPoint(right ? -1.0 : 1.0, 0.0, 4.2));
            strikeAround(fist, 3.4, 0.8F, 0.5, 0.2);
            this.fistDown(level, fist, 0.0);
            this.impact(level, fist, 2.2);
        }
        if (t == ROAR_SLAM_2) {
            BishuiBeastBlastEntity.spawn(level, this, this.element(), this.m_20182_(), 6.5, 16, 1.1F, 0.6, 0.0);
            BishuiBeastBlastEntity.spawn(level, this, this.element(), this.m_20182_(), 6.0, 32, 1.0F, 0.5, 3.0);
            this.m_5496_(SoundEvents.f_12363_, 2.5F, 0.6F);
        }
    }

    /** Leaps back from the foe and throws projectiles while in the air. */
    private void throwing(ServerLevel level, @Nullable LivingEntity target, int t) {
        // At tick 0 the beast faces the foe and arcs 3.5 back, away from it.
        if (t == 0) {
            this.faceFoe(target);
            Vec3 back = this.m_20182_().m_82546_(this.facing().m_82490_(3.5));
            this.beginArc(this.groundedTowards(back), 3.5, 22);
            this.m_5496_(SoundEvents.f_12361_, 2.0F, 0.6F);
            dustBurst(level, this.m_20182_(), 1.6);
        }
        // The arc is followed through tick 22, and the landing at tick 23 snaps to its end.
        if (t < 23) {
            this.followArc(t);
            this.faceFoe(target);
        } else {
            if (t == 23) {
                this.land();
                impact(level, this.m_20182_(), 1.6);
            }
            this.still();
        }
        // Ice throws three projectiles (ticks 6, 12, 18); the other forms throw two (ticks 8, 16).
        int[] throwsAt = this.isIce() ? new int[]{6, 12, 18} : new int[]{8, 16};
        for (int i = 0; i < throwsAt.length; i++) {
            if (t == throwsAt[i] && target != null) {
                // The throwing hand alternates by index, starting with the right.
                boolean right = i % 2 == 0;
                Vec3 hand = this.bodyPoint(right ? -0.4 : 0.4, 3.6, 3.0);
                // The aim leads the foe by 8 times its horizontal motion. Throws are spread
                // sideways by (i − (n−1)/2) × 1.2: −0.6 and +0.6 for two throws, −1.2, 0 and +1.2
                // for three.
                Vec3 lead = target.m_20184_().m_82542_(8.0, 0.0, 8.0);
                Vec3 spread = Vec3.m_82498_(0.0F, this.m_146908_() - 90.0F).m_82490_((i - (throwsAt.length - 1) * 0.5) * 1.2);
                Vec3 aim = target.m_20182_().m_82549_(lead).m_82549_(spread);
                BishuiBeastProjectileEntity.throwAt(level, this, this.element(), hand, aim, 18,
                        this.isIce() ? 0.7F : 0.8F);
                this.m_5496_(this.isIce() ? SoundEvents.f_12473_ : SoundEvents.f_11705_, 2.0F, 0.6F);
            }
        }
    }

    // ---- The burst -----------------------------------------------------

    private void spew(ServerLevel level, int t) {
        this.still();
        // Keeps the spew breath pointed nearly straight up. With raised true, pitch −85 puts the
        // mouth at its highest point.
        this.aimBreath(this.m_146908_(), -85.0F, true);
        if (t % 4 == 0) {
            this.m_5496_(this.isIce() ? SoundEvents.f_12474_ : SoundEvents.f_11705_,
                    2.5F, 0.4F + this.f_19796_.m_188501_() * 0.2F);
        }
        this.flare(level, 6);
    }

    /** Blasts rain down around the beast and on the foe. */
    private void rain(ServerLevel level, @Nullable LivingEntity target, int t) {
        this.still();
        // Small blasts fall every third tick before tick 30, two on multiples of 6: ten ticks give
        // fifteen blasts. On multiples of 9 (0, 9, 18, 27) the first blast lands within 1 block of
        // the foe; the rest fall in a ring 3.5 to 11.5 out.
        if (t < 30 && t % 3 == 0) {
            for (int k = 0; k < (t % 6 == 0 ? 2 : 1); k++) {
                Vec3 at;
                if (target != null && k == 0 && t % 9 == 0) {
                    at = target.m_20182_().m_82520_((this.f_19796_.m_188500_() - 0.5) * 2.0, 0.0,
                            (this.f_19796_.m_188500_() - 0.5) * 2.0);
                } else {
                    double angle = this.f_19796_.m_188500_() * (float) (Math.PI * 2.0);
                    double d = 3.5 + this.f_19796_.m_188500_() * 8.0;
                    at = this.m_20182_().m_82520_(Math.cos(angle) * d, 0.0, Math.sin(angle) * d);
                }
                BishuiBeastBlastEntity.spawn(level, this, this.element(), at, 2.4, 12, 0.9F, 0.45, 1.3);
            }
        }
        // A larger blast centred on the body comes at tick 24, and a roar at tick 40.
        if (t == 24) {
            BishuiBeastBlastEntity.spawn(level, this, this.element(), this.m_20182_(), 6.5, 16, 1.5F, 0.8, 0.0);
        }
        if (t == 40) {
            this.roar(level, 1.2F);
        }
    }

    /** The lunge that follows a feint. */
    private void heartStrike(ServerLevel level, @Nullable LivingEntity target, int t) {
        // The beast faces the foe through tick 7, lunges 0.45 per tick over ticks 8–12, and
        // strikes at HEART_AT: a narrow 30° cone reaching 5.5 at strength 1.6.
        if (t < 8) {
            this.faceFoe(target);
            this.still();
        } else if (t <= HEART_AT) {
            this.stepForward(0.45);
        } else {
            this.still();
        }
        if (t == 4) {
            this.m_5496_(SoundEvents.f_12363_, 2.5F, 1.0F);
        }
        if (t == HEART_AT) {
            strike(5.5, 30.0, 1.6F, 1.4, 0.35);
            Vec3 claw = this.bodyPoint(0.0, 2.0, 4.6);
            level.m_8767_(ParticleTypes.f_123766_, claw.f_82479_, claw.f_82480_, claw.f_82481_, 2, 0.3, 0.3, 0.3, 0.0);
            level.m_8767_(ParticleTypes.f_123797_, claw.f_82479_, claw.f_82480_, claw.f_82481_, 30, 0.5, 0.5, 0.5, 0.4);
            DivineLightEntity.star(level, claw, this.facing(), 3.0, this.isIce() ? ICE_TRAIL : FIRE_TRAIL, 8);
            this.m_5496_(SoundEvents.f_12316_, 2.5F, 0.5F);
            this.m_5496_(SoundEvents.f_12357_, 2.5F, 0.6F);
            // The arena reacts at the claw point with radius 1.5.
            this.arena.pointReaches(this, claw, 1.5, this.element());
        }
    }

    // ---- Body parts ----------------------------------------------------

    /** The mouth point, turned from the body's facing. */
    private Vec3 mouth(float turn, double up, double reach) {
        // The horizontal position is the neck point pushed out by reach along the body yaw plus
        // turn. The height is the body's own Y plus up, not the neck's height.
        Vec3 neck = this.bodyPoint(0.0, 3.0, 2.0);
        Vec3 dir = Vec3.m_82498_(0.0F, this.m_146908_() + turn);
        return new Vec3(neck.f_82479_ + dir.f_82479_ * reach, this.m_20186_() + up,
                neck.f_82481_ + dir.f_82481_ * reach);
    }

    /** raised 0 = muzzle level, 1 = muzzle high above the back line. */
    private Vec3 mouth(float turn, double raised) {
        double r = Mth.m_14008_(raised, 0.0, 1.0);
        // Example: raised 0.5 gives up 4.7 and reach 0.3, lifting the muzzle and pulling it back
        // over the body.
        return this.mouth(turn, Mth.m_14139_(r, 1.4, 8.0), Mth.m_14139_(r, 2.0, -1.4));
    }

    /**
     * Stops any current breath first, so the field never loses track of a live breath.
     */
    private void startBreath(ServerLevel level, float yaw, float pitch, float strength) {
        this.stopBreath();
        // Pitches below −40°, such as the burst's −85, start from the fully raised mouth; the
        // others start at muzzle level.
        Vec3 mouth = this.mouth(yaw - this.m_146908_(), pitch < -40.0F ? 1.0 : 0.0);
        this.breath = BishuiBeastBreathEntity.start(level, this, this.element(), mouth, yaw, pitch, strength);
        this.m_5496_(this.isIce() ? SoundEvents.f_144205_ : SoundEvents.f_11705_, 2.5F, 0.5F);
    }

    private void aimBreath(float yaw, float pitch, boolean raised) {
        // Does nothing when no breath is live, so aim calls after stopBreath have no effect.
        if (this.breath == null || this.breath.m_213877_()) {
            return;
        }
        // When raised, the mouth lift follows the pitch as (30 − pitch)/110: 30° gives 0, −62°
        // about 0.84, and −85° clamps to 1.
        double up = raised ? Mth.m_14036_((30.0F - pitch) / 110.0F, 0.0F, 1.0F) : 0.0;
        this.breath.aim(this.mouth(yaw - this.m_146908_(), up), yaw, pitch);
    }

    /**
     * A second call finds breath null and does nothing.
     */
    private void stopBreath() {
        if (this.breath != null) {
            this.breath.stop();
            this.breath = null;
        }
    }

    // ---- Strikes -------------------------------------------------------

    private void swing(ServerLevel level, double reach, double halfAngle, float strength, boolean right) {
        // Damage comes from strike() alone. The rest is sound and visuals, plus the arena's
        // reaction at a point 3.6 ahead.
        this.strike(reach, halfAngle, strength, 0.7, 0.15);
        this.m_5496_(SoundEvents.f_12317_, 2.0F, 0.5F);
        this.m_5496_(SoundEvents.f_12357_, 1.6F, 0.7F);
        if (!this.isIce()) {
            this.m_5496_(SoundEvents.f_11874_, 1.2F, 0.6F);
        } else {
            this.m_5496_(SoundEvents.f_11983_, 0.8F, 1.2F);
        }

        Vec3 f = this.facing();
        // left is the facing turned a quarter turn in the horizontal plane. The right swing uses
        // its negation and flips the arc normal, so the arc sweeps the other way.
        Vec3 left = new Vec3(f.f_82481_, 0.0, -f.f_82479_);
        Vec3 side = right ? left.m_82548_() : left;
        double h = Math.toRadians(halfAngle);
        Vec3 center = this.m_20182_().m_82520_(0.0, 1.6, 0.0).m_82549_(f.m_82490_(0.8));
        // The arcs start at the side edge, halfAngle off the facing, and cover 2 × halfAngle. The
        // three stacked arcs sit 0.3 apart in height and shrink slightly in radius.
        Vec3 start = f.m_82490_(Math.cos(h)).m_82549_(side.m_82490_(Math.sin(h)));
        Vec3 normal = new Vec3(0.0, right ? 1.0 : -1.0, 0.0);
        int color = this.isIce() ? ICE_TRAIL : FIRE_TRAIL;
        for (int i = 0; i < 3; i++) {
            DivineLightEntity.arc(level, center.m_82520_(0.0, (i - 1) * 0.3, 0.0), normal, start,
                    2.0 * h, reach * (0.85 - i * 0.04), 0.5F, color, 9);
        }
        // Six particle puffs sit across the swing at angles from −h to +h in steps of 0.4h, 32°
        // apart for the 80° swings, at three quarters of the reach.
        for (int i = 0; i < 6; i++) {
            Vec3 dir = f.m_82524_((float) ((i / 5.0 - 0.5) * 2.0 * h));
            Vec3 p = center.m_82549_(dir.m_82490_(reach * 0.75));
            level.m_8767_(this.isIce() ? ParticleTypes.f_175821_ : ParticleTypes.f_123744_,
                    p.f_82479_, p.f_82480_, p.f_82481_, 3, 0.2, 0.2, 0.2, 0.03);
        }
        this.arena.pointReaches(this, this.m_20182_().m_82520_(0.0, 1.5, 0.0).m_82549_(f.m_82490_(3.6)),
                2.2, this.element());
    }

    /**
     * A patch of 0 (leap smash, slam, roar slams) leaves no floor patch; the pounds pass 1.4 and
     * 2.5.
     */
    private void fistDown(ServerLevel level, Vec3 at, double patch) {
        groundCrack(level, at, 1.4);
        if (this.isIce()) {
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50354_.m_49966_()),
                    at.f_82479_, at.f_82480_ + 0.4, at.f_82481_, 18, 0.6, 0.3, 0.6, 0.15);
            level.m_8767_(ParticleTypes.f_175821_, at.f_82479_, at.f_82480_ + 0.5, at.f_82481_, 14, 0.7, 0.4, 0.7, 0.05);
        } else {
            level.m_8767_(ParticleTypes.f_123744_, at.f_82479_, at.f_82480_ + 0.4, at.f_82481_, 24, 0.6, 0.4, 0.6, 0.06);
            level.m_8767_(ParticleTypes.f_123756_, at.f_82479_, at.f_82480_ + 0.2, at.f_82481_, 4, 0.4, 0.1, 0.4, 0.0);
        }
        this.m_5496_(SoundEvents.f_11913_, 1.2F, 0.7F);
        this.m_5496_(SoundEvents.f_12037_, 2.0F, 0.6F);
        if (patch > 0.0) {
            BishuiBeastFloorEntity.spawn(level, this, this.isIce() ? 1 : 0, at, patch, 100, 0.12F);
        }
        // The arena reacts 1 block above the impact point, with radius 2.0.
        this.arena.pointReaches(this, at.m_82520_(0.0, 1.0, 0.0), 2.0, this.element());
    }

    private void impact(ServerLevel level, Vec3 at, double size) {
        // The spot is put on the floor first, so dust and cracks sit on the ground even when the
        // point given is at body height.
        Vec3 spot = groundOr(at);
        dustBurst(level, spot, size);
        groundCrack(level, spot, size);
        this.m_5496_(SoundEvents.f_12037_, 2.2F, 0.55F);
        this.m_5496_(SoundEvents.f_11913_, 1.0F, 0.6F);
        this.arena.bodyReaches(this, this.m_20191_().m_82400_(0.5), this.element());
    }

    private void roar(ServerLevel level, float volume) {
        this.m_5496_(SoundEvents.f_12363_, 3.0F * volume, 0.6F);
        this.m_5496_(SoundEvents.f_12285_, 2.5F * volume, 0.5F);
        // Roar particles start 7.6 above the feet and 1 behind the neck point.
        Vec3 mouth = this.mouth(0.0F, 7.6, -1.0);
        Vec3 out = this.facing();
        for (int i = 0; i < 16; i++) {
            Vec3 v = out.m_82490_(0.4 + this.f_19796_.m_188500_() * 0.4)
                    .m_82520_((this.f_19796_.m_188500_() - 0.5) * 0.5, this.f_19796_.m_188500_() * 0.4,
                            (this.f_19796_.m_188500_() - 0.5) * 0.5);
            level.m_8767_(this.isIce() ? ParticleTypes.f_123796_ : ParticleTypes.f_123744_,
                    mouth.f_82479_, mouth.f_82480_, mouth.f_82481_, 0, v.f_82479_, v.f_82480_, v.f_82481_, 1.0);
        }
        DivineLightEntity.burst(level, mouth, out, 3.5, this.isIce() ? ICE_TRAIL : FIRE_TRAIL, 0.35F, 10);
    }

    /**
     * Each particle picks one of two spots on a coin roll: across the back or around the head.
     * Lava adds a second particle on one roll in three.
     */
    private void flare(ServerLevel level, int count) {
        for (int i = 0; i < count; i++) {
            Vec3 at = this.f_19796_.m_188499_()
                    ? this.bodyPoint((this.f_19796_.m_188500_() - 0.5) * 3.2, 3.4 + this.f_19796_.m_188500_() * 0.6,
                    0.8 + this.f_19796_.m_188500_())
                    : this.bodyPoint(0.0, 4.4, 2.6).m_82520_((this.f_19796_.m_188500_() - 0.5) * 0.8,
                    this.f_19796_.m_188500_() * 0.5, (this.f_19796_.m_188500_() - 0.5) * 0.8);
            if (this.isIce()) {
                level.m_8767_(ParticleTypes.f_175821_, at.f_82479_, at.f_82480_, at.f_82481_, 1, 0.1, 0.1, 0.1, 0.02);
            } else {
                level.m_8767_(ParticleTypes.f_123744_, at.f_82479_, at.f_82480_, at.f_82481_, 1, 0.1, 0.15, 0.1, 0.04);
                if (this.getForm() == LAVA && this.f_19796_.m_188503_(3) == 0) {
                    level.m_8767_(ParticleTypes.f_123756_, at.f_82479_, at.f_82480_, at.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
                }
            }
        }
    }

    /**
     * count scales the puff at 4 particles per unit, spread about 1 block around a point 1 above
     * the given spot.
     */
    private void trail(ServerLevel level, Vec3 at, int count) {
        level.m_8767_(this.isIce() ? ParticleTypes.f_175821_ : ParticleTypes.f_123744_,
                at.f_82479_, at.f_82480_ + 1.0, at.f_82481_, 4 * count, 1.0, 0.8, 1.0, 0.02);
    }

    // ---- Damage routing ------------------------------------------------

    /** A hit from one of the beast's effects, carrying that effect's element, fire and chill. */
    public void effectHit(LivingEntity victim, float strength, Vec3 away, double push, double lift,
            int element, int fireSeconds, float chill) {
        // The blow fields are set only for the one hurtFoe call below, which reads them to choose
        // between chill and fire.
        this.blowElement = element;
        this.blowFire = fireSeconds;
        this.blowChill = chill;
        // Cap the victim's invulnerability so the effect's hit can land.
        victim.f_19802_ = Math.min(victim.f_19802_, 10);
        this.hurtFoe(victim, (float) this.m_21133_(Attributes.f_22281_) * strength, away, push, lift);
        // Restored to the field defaults, so later direct blows use the body's own element.
        this.blowElement = -1;
        this.blowFire = 3;
        this.blowChill = 35.0F;
    }

    /** Fields and waves: damage of an element without the launch it carries. */
    public void groundHit(LivingEntity victim, float strength, int element, int fireSeconds, float chill) {
        // Element 1 applies chill and unscaled damage; any other element sets fire for the given
        // seconds and applies damageScale. This bypasses hurtFoe, so there is no invulnerability
        // reset, no landedBlow and no lava fire bonus.
        if (element == 1) {
            BishuiBeastChill.add(this, victim, chill);
            victim.m_6469_(this.blowSource(), (float) this.m_21133_(Attributes.f_22281_) * strength);
        } else {
            victim.m_20254_(fireSeconds);
            victim.m_6469_(this.blowSource(), (float) this.m_21133_(Attributes.f_22281_) * strength * this.damageScale());
        }
    }

    /**
     * The superclass call gets the damage after damageScale. Only a landed hit (true) adds chill
     * or fire.
     */
    @Override
    protected boolean hurtFoe(LivingEntity victim, float damage, Vec3 away, double push, double lift) {
        // Invulnerability left by the beast's own last hit does not block its next one.
        if (victim.f_19802_ > 10 && victim.m_21225_() != null && victim.m_21225_().m_7639_() == this) {
            victim.f_19802_ = 0;
        }
        boolean hurt = super.hurtFoe(victim, damage * this.damageScale(), away, push, lift);
        if (hurt) {
            this.landedBlow = true;
            // The element is the body's own unless effectHit set one. Ice chills by blowChill; the
            // other forms burn for blowFire seconds, plus 2 in lava form, so 3 becomes 5.
            boolean ice = this.blowElement < 0 ? this.isIce() : this.blowElement == 1;
            if (ice) {
                if (this.blowChill > 0.0F) {
                    BishuiBeastChill.add(this, victim, this.blowChill);
                }
            } else if (this.blowFire > 0) {
                victim.m_20254_(this.getForm() == LAVA ? this.blowFire + 2 : this.blowFire);
            }
        }
        return hurt;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        this.healthBeforeBlow = this.m_21223_();
        return super.m_6469_(source, amount);
    }

    /**
     * The order of checks matters: first the ignore list, then the 75% feint, then the charge
     * knockdown, then the health windows.
     */
    @Override
    protected void reactToBlow(DamageSource source, float amount) {
        int action = this.getAction();
        // Only a big hit counts; some stages shrug off everything.
        if (amount < HEAVY_BLOW || action == INTRO || action == KNOCKED || action == GET_UP
                || action == FEINT_FALL) {
            return;
        }
        // A heavy hit during a running stage can also start the feint once the burst bit is set,
        // except during HEART_STRIKE; crossed decides whether the 0.75 mark has been passed.
        if (action != 0 && action != HEART_STRIKE && (this.phasesDone & SPEW_85) != 0
                && this.crossed(0.75F, FEINT_75)) {
            this.startFeint();
            return;
        }
        // A heavy hit during any charge stage always knocks the beast down, with no window limit.
        if (action == CHARGE_TELL || action == CHARGE_RUN || action == CHARGE_TURN) {
            this.knockDown();
            return;
        }
        // Otherwise knocked down once per health window.
        float h = Math.max(this.m_21223_(), this.healthBeforeBlow) / this.m_21233_();
        // The windows are health fractions before the hit: (0.85, 0.9], (0.2, 0.5] and 0.2 or
        // below. With a maximum of 820, 740 before the hit is about 0.902, outside the first
        // window, so no knockdown; 700 is about 0.854 and falls inside it.
        int bit = 0;
        if (h <= 0.9F && h > 0.85F) {
            bit = WINDOW_90;
        } else if (h <= 0.5F && h > 0.2F) {
            bit = WINDOW_50;
        } else if (h <= 0.2F) {
            bit = WINDOW_20;
        }
        // The window's bit is set before the knockdown, so each window knocks the beast down at
        // most once.
        if (bit != 0 && (this.phasesDone & bit) == 0) {
            this.phasesDone |= bit;
            this.knockDown();
        }
    }

    @Override
    public boolean m_147207_(MobEffectInstance effect, @Nullable Entity source) {
        // Cannot be immobilized during the burst.
        if (effect.m_19544_() == ModEffects.IMMOBILIZED.get() && isSpew(this.getAction())) {
            return false;
        }
        return super.m_147207_(effect, source);
    }

    /**
     * Raises both points by 1.5 before openTowards and lowers the result by the same amount.
     */
    private Vec3 groundedTowards(Vec3 to) {
        return this.openTowards(this.m_20182_().m_82520_(0.0, 1.5, 0.0), to.m_82520_(0.0, 1.5, 0.0))
                .m_82492_(0.0, 1.5, 0.0);
    }

    /**
     * Snaps to the arc's last tick, clears m_20242_, and zeroes horizontal motion while keeping
     * vertical motion.
     */
    private void land() {
        this.followArc(this.arcTicks() - 1);
        this.m_20242_(false);
        this.m_20256_(this.m_20184_().m_82542_(0.0, 1.0, 0.0));
    }

    /** Scan a few blocks up and down for the nearest floor and plant the point on it. */
    private Vec3 groundOr(Vec3 at) {
        // The column is taken at the point's x and z but at the beast's own height, so the point's
        // y is ignored.
        BlockPos base = BlockPos.m_274561_(at.f_82479_, this.m_20186_(), at.f_82481_);
        // Scans from 3 above down to 4 below, top first, so the highest floor in that band wins.
        // The height of the open block above that floor becomes the point's new y.
        for (int dy = 3; dy >= -4; dy--) {
            BlockPos feet = base.m_6630_(dy);
            BlockState below = this.m_9236_().m_8055_(feet.m_7495_());
            if (!below.m_60812_(this.m_9236_(), feet.m_7495_()).m_83281_()
                    && this.m_9236_().m_8055_(feet).m_60812_(this.m_9236_(), feet).m_83281_()) {
                return new Vec3(at.f_82479_, feet.m_123342_(), at.f_82481_);
            }
        }
        // With no floor in the band, the input is returned unchanged.
        return at;
    }

    /**
     * Lets go of everything the body owns: the breath, a held foe, the arena pieces, and any
     * BishuiBeastEffectEntity within 80 blocks that reports this beast as its owner.
     */
    @Override
    protected void cleanUp(ServerLevel level) {
        this.stopBreath();
        this.release(false);
        this.arena.discardPieces();
        for (BishuiBeastEffectEntity effect : level.m_6443_(BishuiBeastEffectEntity.class,
                this.m_20191_().m_82400_(80.0), e -> e.isOwnedBy(this))) {
            effect.m_146870_();
        }
    }

    // ---- Sounds --------------------------------------------------------

    @Override
    protected SoundEvent m_7515_() {
        return SoundEvents.f_12356_;
    }

    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        return SoundEvents.f_12360_;
    }

    @Override
    protected SoundEvent m_5592_() {
        return SoundEvents.f_12359_;
    }

    @Override
    public float m_6100_() {
        return 0.5F + this.f_19796_.m_188501_() * 0.1F;
    }

    @Override
    protected float m_6121_() {
        return 2.5F;
    }

    @Override
    protected void m_7355_(BlockPos pos, BlockState state) {
        this.m_5496_(SoundEvents.f_12361_, 1.2F, 0.6F);
    }

    @Override
    public int m_8100_() {
        return 180;
    }

    // ---- Persistence ---------------------------------------------------

    @Override
    public void m_7380_(CompoundTag tag) {
        // Only the three flags and the arena are written here. The other move state (counters,
        // lastMove, breath, held) starts from its initial values after a load.
        super.m_7380_(tag);
        tag.m_128379_("IntroPending", this.introPending);
        tag.m_128379_("SpewAfterHeart", this.spewAfterHeart);
        tag.m_128379_("OpenerPending", this.openerPending);
        this.arena.save(tag);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.introPending = tag.m_128471_("IntroPending");
        this.spewAfterHeart = tag.m_128471_("SpewAfterHeart");
        this.openerPending = tag.m_128471_("OpenerPending");
        this.arena.load(tag);
    }
}
