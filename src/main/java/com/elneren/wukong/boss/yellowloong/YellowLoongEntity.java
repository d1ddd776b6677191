/*
 * Drives a spear boss fight on the server. chooseMove draws a weighted opener from moveChoices and
 * begin starts it. whileActing then plays one tick of the current action number, and finishAction
 * passes control to the move's next stage or to moveDone, which may chain a follow-up or call
 * breather. Landed blows go through hurtFoe, which adds damage against shocked foes and stacks
 * shock in each victim's persistent data. A synced charge counter climbs through gainCharge and at
 * MAX_CHARGE opens the springs sequence. Guard bounces, heavy blows and dodges break moves through
 * recoil, reactToBlow and seeThrough.
 */
package com.elneren.wukong.boss.yellowloong;

import com.elneren.wukong.entity.DivineLightEntity;
import com.elneren.wukong.entity.RockSolidEntity;
import com.elneren.wukong.entity.boss.ChapterBossEntity;
import com.elneren.wukong.spell.form.FormLogic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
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
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TieredItem;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.joml.Vector3f;

/**
 * Yellow Loong chapter boss: a lightning spear fighter whose blows stack shock on foes.
 * New moves open up below 75% and 50% health; a full charge unleashes the springs sequence.
 */
public class YellowLoongEntity extends ChapterBossEntity {

    /**
     * HEIGHT also feeds seeThrough, which keeps the perch top HEIGHT plus 0.2 below a ceiling.
     * PERCH_HEIGHT 3.85 plus 3.1 plus 0.2 gives the 7.15 probe height used there.
     */
    public static final float WIDTH = 1.1f;
    public static final float HEIGHT = 3.1f;

    // ===== Actions =====
    public static final int INTRO = 1;
    /**
     * Action numbers are kept through getAction and start. 0 stands for no action: startMove,
     * clientEffects and seesThrough read it as idle, so no action here may use 0.
     */
    public static final int THRUST_CHARGE = 2;
    public static final int THRUST_DASH = 3;
    public static final int THRUST_END = 4;
    /**
     * THRUST_RETURN is the second, spinning dash that finishAction adds from phase 2 on.
     */
    public static final int THRUST_RETURN = 5;
    public static final int THRUST_CHOPS = 6;
    /**
     * SLAM_UP through SLAM_END are the stages of one slam set. SLAM_AIR and SLAM_FLIP differ only
     * in leap timing and glow, and both end in slamLand.
     */
    public static final int SLAM_UP = 7;
    public static final int SLAM_AIR = 8;
    public static final int SLAM_HIT = 9;
    public static final int SLAM_FLIP = 10;
    public static final int SLAM_END = 11;
    /**
     * CRASH_RISE to CRASH_LAND loop back to CRASH_RISE while crashesLeft stays above 0.
     */
    public static final int CRASH_RISE = 12;
    public static final int CRASH_HANG = 13;
    public static final int CRASH_FALL = 14;
    public static final int CRASH_LAND = 15;
    public static final int SWEEP = 16;
    public static final int HCOMBO = 17;
    public static final int VAULT = 18;
    public static final int VCOMBO = 19;
    public static final int VJUMP = 20;
    public static final int SHORT = 21;
    public static final int SHORT_CHARGE = 22;
    /**
     * The grab runs GRAB_WIND, then GRAB_LUNGE, then GRAB_HOLD when tryGrab seizes someone or
     * GRAB_MISS when the lunge runs out.
     */
    public static final int GRAB_WIND = 23;
    public static final int GRAB_LUNGE = 24;
    public static final int GRAB_HOLD = 25;
    public static final int GRAB_MISS = 26;
    /**
     * FADE_OUT moves him beside the foe, and FADE_STRIKE follows it every time.
     */
    public static final int FADE_OUT = 27;
    public static final int FADE_STRIKE = 28;
    public static final int JAB = 29;
    /**
     * PERCH_UP to PERCH_LAND are started only by seeThrough, never from the move pools or begin.
     */
    public static final int PERCH_UP = 30;
    public static final int PERCH = 31;
    public static final int PERCH_DROP = 32;
    public static final int PERCH_LAND = 33;
    /**
     * recoil treats every number from SPRINGS_CHARGE (34) to SPRINGS_END (43) as part of the
     * springs sequence, so these ten must stay contiguous. SPRINGS_RUSH (47) lies outside that
     * range and is tested on its own.
     */
    public static final int SPRINGS_CHARGE = 34;
    public static final int SPRINGS_RISE = 35;
    public static final int SPRINGS_AIM1 = 36;
    public static final int SPRINGS_AIM2 = 37;
    public static final int SPRINGS_AIM3 = 38;
    public static final int SPRINGS_DASH = 39;
    public static final int SPRINGS_LIFT = 40;
    public static final int SPRINGS_FALL = 41;
    public static final int SPRINGS_LAND = 42;
    public static final int SPRINGS_END = 43;
    /**
     * BACKSTEP is started from checkPhases and ends in a single plain slam leap.
     */
    public static final int BACKSTEP = 44;
    /**
     * STAGGER serves both a broken springs charge (STAGGER_TICKS) and a guard bounce
     * (RECOIL_TICKS). When it ends, throwAfterRecoil decides between a grab and a plain rest.
     */
    public static final int STAGGER = 45;
    public static final int SWEEP_BACK = 46;
    public static final int SPRINGS_RUSH = 47;
    /**
     * ROLL_SLAM is one action that plays both hops itself inside rollSlam, unlike the slam and
     * crash moves, which switch action numbers between stages.
     */
    public static final int ROLL_SLAM = 48;
    public static final int ACTION_COUNT = 49;

    /** All moves he can open with. */
    public static final int[] MOVES = {THRUST_CHARGE, SLAM_UP, CRASH_RISE, SWEEP, HCOMBO, VCOMBO, SHORT, GRAB_WIND, FADE_OUT, JAB, SPRINGS_CHARGE, ROLL_SLAM};
    /** Moves that chain into follow-ups in later phases. */
    public static final int[] STRINGS = {HCOMBO, VCOMBO, SHORT};
    /**
     * GRAB_LOCK is the tick of GRAB_WIND after which he stops turning, so the last four of its
     * sixteen ticks commit to one heading before the lunge. GRAB_SLAM is the GRAB_HOLD tick at
     * which slamDown runs; the rider positioning starts lowering the captive four ticks earlier.
     */
    public static final int GRAB_WIND_TICKS = 16;
    public static final int GRAB_LOCK = 12;
    public static final int GRAB_SLAM = 28;

    // ===== Timing =====
    public static final int INTRO_TICKS = 70;
    /**
     * All timing values are ticks counted from the start of their own action. In the intro the
     * line is spoken at 4, he turns to the foe from 18 on, and the flash lands at 40. A blade
     * impact follows at INTRO_LOOK + 30 = 48, inside the 70 ticks.
     */
    public static final int INTRO_LINE = 4;
    public static final int INTRO_LOOK = 18;
    public static final int INTRO_SWING = 30;
    public static final int INTRO_FLASH = 40;
    /**
     * He keeps turning toward the foe through tick 20 of the 24-tick charge and sparks on ticks 6
     * to 18. The blade glow ramps from tick 2 up to THRUST_LOCK.
     */
    public static final int THRUST_CHARGE_TICKS = 24;
    public static final int THRUST_LOCK = 20;
    /**
     * The ring strike at tick 10 of THRUST_END follows five ticks of tapering forward steps after
     * the dash.
     */
    public static final int THRUST_END_TICKS = 30;
    public static final int THRUST_SPIN_HIT = 10;
    public static final int THRUST_CHOPS_TICKS = 30;
    /**
     * chops lines up for whichever of ticks 8 and 18 comes next and steps in during the four ticks
     * before each.
     */
    public static final int[] CHOP_HITS = {8, 18};
    public static final int STREAK_DELAY = 10;
    public static final int SLAM_UP_TICKS = 12;
    /**
     * Lightning hits the raised tip three ticks before SLAM_UP ends, at tick 9, just before the
     * leap.
     */
    public static final int SLAM_THUNDER = SLAM_UP_TICKS - 3;
    public static final int SLAM_HIT_TICKS = 10;
    public static final int SLAM_END_TICKS = 22;
    public static final int CRASH_RISE_TICKS = 16;
    public static final int CRASH_LEAP = 5;
    public static final int CRASH_HANG_TICKS = 14;
    /**
     * CRASH_LOCK = 14 - 4 = 10. crashHang tracks the foe and updates diveSpot through tick 10,
     * then holds still for four ticks in which the dive target no longer follows.
     */
    public static final int CRASH_LOCK = CRASH_HANG_TICKS - 4;
    public static final int CRASH_LAND_TICKS = 26;
    /**
     * CRASH_AGAIN = 26 - 14 = 12: at tick 12 of a landing, a crash still owed starts the next
     * rise.
     */
    public static final int CRASH_AGAIN = CRASH_LAND_TICKS - 14;
    /**
     * Beats inside one 60-tick sweep pass: cut at 12, slam at 22, spin sound at 26, ring strike at
     * 31, and backward drift until 36. seesThrough counts the pass as open only after tick 40.
     */
    public static final int SWEEP_TICKS = 60;
    public static final int SWEEP_CUT = 12;
    public static final int SWEEP_SLAM = 22;
    public static final int SWEEP_SPIN = 26;
    public static final int SWEEP_RING = 31;
    public static final int SWEEP_SPIN_END = 36;
    /**
     * Radius of the visible ring only; the ring's hit test in sweep uses a separate 4.0.
     */
    public static final double SWEEP_RING_RADIUS = 3.6;
    public static final int ARC_FUSE = 18;
    /**
     * Two side slashes land at 12 and 24 and a round strike at 42. In phase 3 the move switches to
     * VAULT at tick 50, cutting its last ten ticks.
     */
    public static final int HCOMBO_TICKS = 60;
    public static final int[] HCOMBO_HITS = {12, 24};
    public static final int HCOMBO_ROUND = 42;
    public static final int HCOMBO_VAULT_AT = 50;
    /**
     * The spear is planted at tick 6 and the arc plays from tick 7. Tick 18 forces the landing
     * blast.
     */
    public static final int VAULT_TICKS = 32;
    public static final int VAULT_PLANT = 6;
    public static final int VAULT_LAND = 18;
    /**
     * Whirls land at 14 and 26 and a lunge at 42. In phase 3 the move switches to VJUMP at 50.
     */
    public static final int VCOMBO_TICKS = 60;
    public static final int[] VCOMBO_WHIRLS = {14, 26};
    public static final int VCOMBO_LUNGE = 42;
    public static final int VCOMBO_JUMP_AT = 50;
    /**
     * Leap at 4, then a ten-tick arc, with the landing blast forced at 14.
     */
    public static final int VJUMP_TICKS = 28;
    public static final int VJUMP_LEAP = 4;
    public static final int VJUMP_HIT = 14;
    /**
     * Thrust at 8, slashes at 18 and 26, and a round strike at 42. In phase 3 a vault follows at
     * 48.
     */
    public static final int SHORT_TICKS = 52;
    public static final int SHORT_THRUST = 8;
    public static final int[] SHORT_SLASHES = {18, 26};
    public static final int SHORT_ROUND = 42;
    public static final int SHORT_VAULT_AT = 48;
    /**
     * A wind-up that begin puts before SHORT, only from phase 3.
     */
    public static final int SHORT_CHARGE_TICKS = 16;
    /**
     * tryGrab runs on ticks 2 through 6 of the eight-tick lunge. A lunge that seizes no one ends
     * in GRAB_MISS.
     */
    public static final int GRAB_LUNGE_TICKS = 8;
    public static final int GRAB_AT = 5;
    /**
     * The captive is shocked at 10 and 18 of the 36-tick hold. The slam at GRAB_SLAM 28 lets go,
     * and the remaining ticks run out with nothing held.
     */
    public static final int GRAB_HOLD_TICKS = 36;
    public static final int[] GRAB_SHOCKS = {10, 18};
    public static final int GRAB_MISS_TICKS = 18;
    /**
     * He fades over ticks 0 to 6 and moves toward fadeSpot until 16. He is fully back at 22;
     * fadeAlpha bottoms out at 0.08 between 6 and 16.
     */
    public static final int FADE_OUT_TICKS = 22;
    public static final int FADE_GONE = 6;
    public static final int FADE_BACK = 16;
    public static final int FADE_STRIKE_TICKS = 36;
    public static final int[] FADE_HITS = {8, 20};
    public static final int JAB_TICKS = 30;
    public static final int JAB_HIT = 5;
    public static final int JAB_SLASH = 18;
    /**
     * PERCH_RISE is the arc length inside PERCH_UP's 14 ticks, leaving six ticks of hover. PERCH
     * then pins him at perchTop for 12 more.
     */
    public static final int PERCH_UP_TICKS = 14;
    public static final int PERCH_RISE = 8;
    public static final int PERCH_TICKS = 12;
    public static final int PERCH_LAND_TICKS = 22;
    public static final double PERCH_HEIGHT = 3.85; // perch height above the planted foot
    /**
     * The discharge lands at 38 of 40 ticks. reactToBlow can break the charge only before tick 38.
     */
    public static final int SPRINGS_CHARGE_TICKS = 40;
    public static final int SPRINGS_DISCHARGE = 38;
    public static final int SPRINGS_RISE_TICKS = 12;
    /**
     * Indexed by dash number 0 to 2. The middle aim is the longest, at 14 ticks.
     */
    public static final int[] SPRINGS_AIM_TICKS = {8, 14, 8};
    /**
     * Lifts after a SPRINGS_LAND use two ticks fewer than this.
     */
    public static final int SPRINGS_LIFT_TICKS = 12;
    public static final int SPRINGS_LAND_TICKS = 14;
    public static final int SPRINGS_END_TICKS = 28;
    /**
     * The backstep arc uses 8 of these 12 ticks.
     */
    public static final int BACKSTEP_TICKS = 12;
    public static final int STAGGER_TICKS = 30;
    public static final int RECOIL_TICKS = 16;
    /**
     * Hops start at ticks 2 and 20, each following an 8-tick arc. The slam hits at 12 and the
     * rising slash at 31.
     */
    public static final int ROLL_SLAM_TICKS = 46;
    public static final int[] ROLL_LEAPS = {2, 20};
    public static final int ROLL_LEAP_TICKS = 8;
    public static final int ROLL_HIT = 12;
    public static final int ROLL_LIFT = 31;

    /**
     * Each call to setEnchanted(true) sets enchantedUntil to the current f_19797_ count plus 600.
     */
    public static final int ENCHANT_TICKS = 600;

    // ===== Charge =====
    public static final int START_CHARGE = 3;
    /**
     * setCharge keeps charge within 0..MAX_CHARGE. A fresh boss starts at 3 and needs seven gains
     * to reach full.
     */
    public static final int MAX_CHARGE = 10;

    // ===== Shock =====
    public static final float SHOCK_BONUS = 1.25f;

    // ===== Colours =====
    public static final int LIGHTNING = 0xF2FCFF;
    /**
     * TRAIL colours the slash arcs drawn by the trail helpers and by the spinning return dash.
     * LIGHTNING colours bolts, beams and stars.
     */
    public static final int TRAIL = 0xE6F6FF;
    public static final int GOLD = 0xFFE7A0;

    // ===== Synced fields =====
    private static final EntityDataAccessor<Integer> DATA_CHARGE =
            SynchedEntityData.m_135353_(YellowLoongEntity.class, EntityDataSerializers.f_135028_);
    /**
     * setPlanted writes both planted values, and it is the only writer after registration. Callers
     * that clear the flag pass plantedAt() so the stored point is kept.
     */
    private static final EntityDataAccessor<Boolean> DATA_PLANTED =
            SynchedEntityData.m_135353_(YellowLoongEntity.class, EntityDataSerializers.f_135035_);
    /** Where the spear is planted. */
    private static final EntityDataAccessor<Vector3f> DATA_PLANTED_AT =
            SynchedEntityData.m_135353_(YellowLoongEntity.class, EntityDataSerializers.f_268676_);
    /**
     * Synced so that isEnchanted can raise the blade glow floor to 0.55 in bladeCharge. In shock
     * it also lowers the stack threshold from 3 to 2.
     */
    private static final EntityDataAccessor<Boolean> DATA_ENCHANTED =
            SynchedEntityData.m_135353_(YellowLoongEntity.class, EntityDataSerializers.f_135035_);

    // ===== Session state =====
    private int lastMove = -1;
    /**
     * chainLeft counts follow-ups still allowed after the current move. followUps counts those
     * already made and selects the pool in followUp. afterSlam names the stage to run after the
     * last slam: THRUST_CHOPS or 0.
     */
    private int chainLeft, followUps, afterSlam;
    /**
     * Limits each thrust sequence to one extra slam leap from THRUST_CHOPS.
     */
    private boolean secondLeap;
    /**
     * Passes left in a sweep. Each finished pass lowers it and alternates SWEEP and SWEEP_BACK.
     */
    private int sweepsLeft;
    /**
     * Set in hurtFoe when a non-bolt blow meets a player for whom RockSolidEntity.of returns a
     * value. whileActing consumes it and calls recoil.
     */
    private boolean bounced;
    /**
     * Counts recoils over the whole fight. From phase 2 its parity allows a grab only on every
     * second bounce.
     */
    private int bounces;
    /**
     * When true, STAGGER ends in GRAB_WIND instead of a rest, and the stagger skips its opening
     * burst.
     */
    private boolean throwAfterRecoil;
    /**
     * Set to 200 after a recoil grab; throwAfterRecoil needs it back at 0.
     */
    private int stoneThrowCooldown;
    /**
     * afterSprings names a move to begin right after SPRINGS_END. turningPoint sets it to SWEEP,
     * and recoil clears it.
     */
    private int enchantedUntil, afterSprings;
    /**
     * Every third breather rests longer and resets this to 0.
     */
    private int movesSinceBreather;
    /**
     * Set by the spawn hook and consumed by the first checkPhases call, which then starts INTRO.
     */
    private boolean introPending;
    /**
     * A move that chooseMove must try first; 0 means none. It is cleared before the attempt, so a
     * move that fails to start is not retried.
     */
    private int forcedNext;
    /**
     * Both cooldowns start above 0, so there is no grab and no jab until tickCooldowns has counted
     * each down to 0.
     */
    private int grabCooldown = 200, jabCooldown = 60;
    /**
     * Ticks left before another seeThrough dodge: 160 in phase 3, 240 in phase 2.
     */
    private int seeCooldown;
    /**
     * springsDelay counts breathers to wait before the springs. foeCharging counts consecutive
     * ticks a nearby foe has been winding up, and drops to 0 on any tick it is not.
     */
    private int springsDelay, foeCharging;
    /**
     * Tick stamps of blows he took, pruned after 40 ticks. Three of them inside that window can
     * trigger a backstep.
     */
    private final List<Integer> recentBlows = new ArrayList<>();
    /**
     * Per-sequence counters: slam leaps left, crash dives left, springs dashes done and springs
     * dives left.
     */
    private int slamsLeft, crashesLeft, springsDashes, springsCrashes;
    /**
     * Dive target written by crashHang and springsLift. It is read when a fall begins and for
     * facing while falling.
     */
    private Vec3 diveSpot = Vec3.f_82478_;
    /**
     * Where fadeOut moves him; fixed at tick FADE_GONE.
     */
    private Vec3 fadeSpot = Vec3.f_82478_;
    /**
     * Hover point for the perch. PERCH sets his position to it every tick.
     */
    private Vec3 perchTop = Vec3.f_82478_;
    /**
     * Side of the foe that fadeOut slips to; drawn once at tick 0.
     */
    private boolean fadeLeft;
    /**
     * UUID of the grabbed foe; held() turns it back into the passenger entity.
     */
    @Nullable private UUID heldId;
    /**
     * True only inside release(), so holds() answers false while the captive is being let go.
     */
    private boolean releasing;
    /**
     * Tick of his last landed blow on each foe, keyed by UUID. hurtFoe uses it to clear a foe's
     * timer at most once per tick.
     */
    private final Map<UUID, Integer> lastHitAt = new HashMap<>();

    /**
     * Keys in the victim's persistent data: the stack count, the tick of the last stack and the
     * shocked deadline. Storing them on the victim gives each foe its own stack.
     */
    private static final String SHOCK = "wukong.yellowLoongShock";
    private static final String SHOCK_AT = "wukong.yellowLoongShockAt";
    public static final String SHOCKED_UNTIL = "wukong.yellowLoongShocked";
    /**
     * True only while boltBlow or boltZap runs. hurtFoe skips the guard bounce while it is set.
     */
    private boolean boltStriking;

    /**
     * Maximum yaw change per tick in faceTowards. A half turn of 180 degrees takes nine ticks.
     */
    private static final float TURN = 20f;

    // =====================================================================
    // Construction
    // =====================================================================

    public YellowLoongEntity(EntityType<? extends YellowLoongEntity> type, Level level) {
        // Hands the yellow bar colour to ChapterBossEntity.
        super(type, level, BossEvent.BossBarColor.YELLOW);
        m_274367_(1.2f);
        f_21364_ = 360;
    }

    /**
     * Base attribute values. configuredHealth and configuredDamage hook the config into the
     * parent. lightningBlow multiplies the f_22281_ value read at strike time, so with the base
     * 23.0 a scale of 0.9 deals 20.7 before any shock bonus.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 720.0D)
                .m_22268_(Attributes.f_22281_, 23.0D)
                .m_22268_(Attributes.f_22284_, 9.0D)
                .m_22268_(Attributes.f_22285_, 3.0D)
                .m_22268_(Attributes.f_22278_, 1.0D)
                .m_22268_(Attributes.f_22277_, 64.0D)
                .m_22268_(Attributes.f_22279_, 0.3D)
                .m_22268_(Attributes.f_22282_, 0.8D);
    }

    @Override protected double configuredHealth() { return YellowLoongConfig.health(); }
    @Override protected double configuredDamage() { return YellowLoongConfig.damage(); }
    /**
     * seesThrough also checks this, so no dodge happens during these four actions.
     */
    @Override protected boolean isUntouchableAction(int action) {
        return action == INTRO || action == FADE_OUT || action == PERCH_UP || action == PERCH;
    }
    @Override protected double keepDistance() { return 3.0D; }
    @Override protected double walkSpeed() { return 1.0D; }
    @Override protected double runSpeed() { return 1.45D; }

    /**
     * Registers the synced values with their defaults: charge at START_CHARGE, not planted at the
     * zero point, and not enchanted.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        f_19804_.m_135372_(DATA_CHARGE, START_CHARGE);
        f_19804_.m_135372_(DATA_PLANTED, false);
        f_19804_.m_135372_(DATA_PLANTED_AT, new Vector3f());
        f_19804_.m_135372_(DATA_ENCHANTED, false);
    }

    public boolean isEnchanted() { return f_19804_.m_135370_(DATA_ENCHANTED); }

    /**
     * Only switching on sets a new deadline. Switching off leaves enchantedUntil as it is, which
     * does no harm because the expiry check in the tick tests isEnchanted first.
     */
    private void setEnchanted(boolean on) {
        f_19804_.m_135381_(DATA_ENCHANTED, on);
        if (on) enchantedUntil = f_19797_ + ENCHANT_TICKS;
    }

    /** Hand-authored fights: open enchanted. */
    public void forceEnchant() { setEnchanted(true); }

    public int getCharge() { return f_19804_.m_135370_(DATA_CHARGE); }

    /**
     * Stores the value clamped to 0..MAX_CHARGE. forceCharge(15) stores 10, and a negative value
     * stores 0.
     */
    private void setCharge(int c) { f_19804_.m_135381_(DATA_CHARGE, Mth.m_14045_(c, 0, MAX_CHARGE)); }

    /** Hand-authored fights: skip the build-up. */
    public void forceCharge(int c) { setCharge(c); }

    /**
     * Announces full charge only on the step that reaches 10 from below. Going from 9 to 10 sends
     * the message and sound; a gain at 10 is clamped and stays silent.
     */
    private void gainCharge() {
        int before = getCharge();
        setCharge(before + 1);
        if (before < MAX_CHARGE && getCharge() >= MAX_CHARGE) {
            tellNearby("message.wukong.yellow_loong.full", ChatFormatting.AQUA);
            m_5496_(SoundEvents.f_11739_, 1.6f, 0.6f);
        }
    }

    public boolean isPlanted() { return f_19804_.m_135370_(DATA_PLANTED); }

    /**
     * Rebuilt from the synced Vector3f, so the point carries float precision.
     */
    public Vec3 plantedAt() { return new Vec3(f_19804_.m_135370_(DATA_PLANTED_AT)); }

    private void setPlanted(boolean on, Vec3 at) {
        f_19804_.m_135381_(DATA_PLANTED_AT, at.m_252839_());
        f_19804_.m_135381_(DATA_PLANTED, on);
    }

    /**
     * Bit 2 of phasesDone wins over bit 1: a mask of 2 or 3 gives phase 3, a mask of 1 gives phase
     * 2, and 0 gives phase 1.
     */
    public int phase() {
        return (phasesDone & 2) != 0 ? 3
                : (phasesDone & 1) != 0 ? 2 : 1;
    }

    // =====================================================================
    // Lifecycle
    // =====================================================================

    @Nullable
    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty,
                                  MobSpawnType reason, @Nullable SpawnGroupData data,
                                  @Nullable CompoundTag tag) {
        // Defers the intro to the first checkPhases call, which has a target to face.
        introPending = true;
        return super.m_6518_(level, difficulty, reason, data, tag);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // When this level flag is set, only clientEffects runs and all the bookkeeping below is
        // skipped.
        if (m_9236_().f_46443_) {
            clientEffects();
            return;
        }
        int action = getAction();
        // Any path that leaves GRAB_HOLD without calling release() still drops the captive here on
        // the next tick.
        if (heldId != null && action != GRAB_HOLD) release();
        // Off the perch, the spear is no longer planted.
        if (isPlanted() && m_6084_() && action != PERCH_UP && action != PERCH) setPlanted(false, plantedAt());
        // crashHang sets this flag true and the landings set it false. It is also cleared whenever
        // the current action is not one that airborne() lists, so a move cut short in the air
        // cannot leave it set.
        if (m_20068_() && !airborne(action)) m_20242_(false);
        // Enchantment lasts ENCHANT_TICKS from its last start and ends here.
        if (isEnchanted() && f_19797_ > enchantedUntil) setEnchanted(false);
    }

    /**
     * Actions during which the flag passed to m_20242_ may stay on. BACKSTEP and ROLL_SLAM are
     * included because their hops follow arcs.
     */
    private static boolean airborne(int a) {
        return a == THRUST_DASH || a == THRUST_RETURN || a == SLAM_AIR || a == SLAM_FLIP
                || a == CRASH_RISE || a == CRASH_HANG || a == CRASH_FALL || a == VAULT || a == VJUMP
                || a == PERCH_UP || a == PERCH || a == PERCH_DROP || a == SPRINGS_RISE
                || a == SPRINGS_AIM1 || a == SPRINGS_AIM2 || a == SPRINGS_AIM3
                || a == SPRINGS_DASH || a == SPRINGS_LIFT || a == SPRINGS_FALL
                || a == BACKSTEP || a == SPRINGS_RUSH || a == ROLL_SLAM;
    }

    /**
     * Picks the interpolated age or the whole stageTime by the same level flag the tick tests.
     * m_19956_ can then place the captive with the same timing either way.
     */
    public float moveAge() {
        return m_9236_().f_46443_ ? actionAge(0) : stageTime;
    }

    @Override
    public AABB m_6921_() {
        return m_20191_().m_82377_(5.0D, 3.0D, 5.0D).m_82363_(0, -5.0D, 0);
    }

    /**
     * A trapezoid envelope: 0 outside (in0, out1), a smooth rise from in0 to in1, 1 up to out0,
     * then a smooth fall to out1. Passing 100 and 101 as the fall keeps it at 1 for the rest of
     * any action here. Example: window(5, 2, 20, 100, 101) gives t = 3/18 ≈ 0.167, and smooth of
     * that is ≈ 0.074.
     */
    public static float window(float a, float in0, float in1, float out0, float out1) {
        // With in0 = -1 and in1 = 0, age 0 already reads 1, since neither of the first two tests
        // passes at a = 0.
        if (a <= in0 || a >= out1) return 0f;
        if (a < in1) return smooth((a - in0) / (in1 - in0));
        if (a <= out0) return 1f;
        return 1f - smooth((a - out0) / (out1 - out0));
    }

    /**
     * A clamped smoothstep: 0 and 1 at the ends and 0.5 at the middle. For example, 0.25 maps to
     * 0.0625 × 2.5 = 0.15625.
     */
    public static float smooth(float t) {
        t = Mth.m_14036_(t, 0f, 1f);
        return t * t * (3f - 2f * t);
    }

    /** Glow of the spear blade for the current action. */
    public float bladeCharge(float partialTick) {
        // Takes the partial tick for smooth rendering. Each case builds a curve from window keyed
        // to that action's timing constants, and the enchanted state keeps the result at 0.55 or
        // more.
        float a = actionAge(partialTick);
        float drive = switch (getAction()) {
            case INTRO -> window(a, 34f, INTRO_FLASH, INTRO_FLASH + 6, INTRO_TICKS - 6);
            // Rises from tick 2 to the lock at 20 and stays there. The 1.3 factor lets the glow
            // exceed 1 during the wind-up.
            case THRUST_CHARGE -> window(a, 2f, THRUST_LOCK, 100f, 101f) * 1.3f;
            case THRUST_DASH, THRUST_RETURN, SPRINGS_DASH, SPRINGS_RUSH -> 1.2f;
            case THRUST_END -> window(a, -1f, 0f, 4f, 14f);
            // Two pulses that peak at each chop tick. The first fades by 14; the second rises from
            // 14 and fades by 26.
            case THRUST_CHOPS -> Math.max(window(a, 2f, CHOP_HITS[0], CHOP_HITS[0] + 1, CHOP_HITS[0] + 6),
                    window(a, CHOP_HITS[0] + 6, CHOP_HITS[1], CHOP_HITS[1] + 1, CHOP_HITS[1] + 8));
            case SLAM_UP -> window(a, 2f, SLAM_THUNDER, 100f, 101f) * 1.2f;
            case SLAM_AIR, SLAM_FLIP -> 1f;
            case SLAM_HIT -> window(a, -1f, 0f, 2f, SLAM_HIT_TICKS - 1);
            case CRASH_RISE -> window(a, 2f, 14f, 100f, 101f);
            case CRASH_HANG -> 1f + 0.3f * window(a, 0f, CRASH_LOCK, 100f, 101f);
            case CRASH_FALL -> 1.2f;
            case CRASH_LAND -> window(a, -1f, 0f, 3f, 12f);
            // Three pulses for the cut, the slam and the ring. The ring pulse is scaled by 1.3 and
            // runs longest, to tick 42.
            case SWEEP, SWEEP_BACK -> Math.max(window(a, 2f, 10f, 14f, 18f),
                    Math.max(window(a, 16f, SWEEP_SLAM, SWEEP_SLAM + 1, SWEEP_SLAM + 5),
                            window(a, 24f, SWEEP_RING, SWEEP_RING + 2, 42f) * 1.3f));
            case HCOMBO -> window(a, 30f, 40f, 44f, 52f);
            case VAULT, VJUMP -> 0.9f;
            case SHORT_CHARGE -> window(a, 0f, 10f, 100f, 101f) * 1.4f;
            case PERCH_UP, PERCH, PERCH_DROP -> 1f;
            case SPRINGS_CHARGE -> window(a, 4f, 34f, 100f, 101f) * 1.6f;
            case SPRINGS_RISE, SPRINGS_AIM1, SPRINGS_AIM2, SPRINGS_AIM3, SPRINGS_LIFT, SPRINGS_FALL -> 1.3f;
            case SPRINGS_LAND -> 1f;
            case SPRINGS_END -> window(a, -1f, 0f, 4f, 20f);
            // One pulse peaks around the slam at 12; a second peaks at the rising slash at 31 and
            // fades by 39.
            case ROLL_SLAM -> Math.max(window(a, 2f, 12f, 13f, 18f), window(a, ROLL_LEAPS[1], 31f, 32f, 39f));
            default -> 0f;
        };
        return isEnchanted() ? Math.max(drive, 0.55f) : drive;
    }

    /** Glow of the free hand. */
    public float handCharge(float a) {
        // Takes an age rather than a partial tick; clientEffects passes actionAge(0). During the
        // hold it pulses in the four ticks before each shock and ramps from 22 to 27 before the
        // slam.
        return switch (getAction()) {
            case GRAB_HOLD -> Math.max(
                    window(a, GRAB_SHOCKS[0] - 4, GRAB_SHOCKS[0], GRAB_SHOCKS[0] + 1, GRAB_SHOCKS[0] + 4),
                    Math.max(window(a, GRAB_SHOCKS[1] - 4, GRAB_SHOCKS[1], GRAB_SHOCKS[1] + 1, GRAB_SHOCKS[1] + 4),
                            window(a, GRAB_SLAM - 6, GRAB_SLAM - 1, GRAB_SLAM, GRAB_SLAM + 3)));
            // Lit from tick 4, full from 12, and out by 40, just after the discharge at 38.
            case SPRINGS_CHARGE -> window(a, 4f, 12f, SPRINGS_DISCHARGE, SPRINGS_DISCHARGE + 2);
            default -> 0f;
        };
    }

    /** Body-arc strength. */
    public float electric(float partialTick) {
        // Strength of the arcs around the body. clientEffects spawns body sparks once this passes
        // 0.3.
        float a = actionAge(partialTick);
        return switch (getAction()) {
            // From phase 3, SHORT is reached only through SHORT_CHARGE, so these arcs carry on
            // from the wind-up at 0.55.
            case SHORT -> phase() >= 3 ? 0.55f : 0f;
            case SHORT_CHARGE -> window(a, 0f, 8f, 100f, 101f);
            case FADE_OUT -> window(a, 0f, 4f, 16f, 26f);
            case PERCH_UP -> window(a, 0f, 6f, 100f, 101f) * 0.8f;
            case PERCH -> 0.8f;
            // Floors at 0.1, climbs to 1.0 between ticks 4 and 24, and falls back to 0.1 by tick
            // 40.
            case SPRINGS_CHARGE -> window(a, 4f, SPRINGS_DISCHARGE - 14, SPRINGS_DISCHARGE, SPRINGS_DISCHARGE + 2) * 0.9f + 0.1f;
            case SPRINGS_RISE, SPRINGS_AIM1, SPRINGS_AIM2, SPRINGS_AIM3, SPRINGS_DASH, SPRINGS_LIFT, SPRINGS_FALL,
                    SPRINGS_RUSH -> 0.7f;
            case SPRINGS_LAND -> 0.5f;
            default -> 0f;
        };
    }

    /**
     * Fully opaque outside FADE_OUT. Inside it, alpha falls to 1 - 0.92 = 0.08 by tick 6, stays
     * there until 16 and returns to 1 by 22.
     */
    public float fadeAlpha(float partialTick) {
        if (getAction() != FADE_OUT) return 1f;
        float a = actionAge(partialTick);
        float ghost = window(a, 0f, FADE_GONE, FADE_BACK, FADE_OUT_TICKS);
        return 1f - 0.92f * ghost;
    }

    /** The mane's voltage: zero at rest, big on dashes. */
    public float tailFlare(float partialTick) {
        // Dashes light it fully from tick 2 on. Landing actions start at 0.8 and fade over seven
        // ticks, and mid-air stages hold 0.85.
        float a = actionAge(partialTick);
        return switch (getAction()) {
            case THRUST_DASH, THRUST_RETURN, SPRINGS_DASH, SPRINGS_RUSH -> window(a, -1f, 2f, 100f, 101f);
            case THRUST_END, SLAM_HIT, CRASH_LAND, PERCH_LAND, SPRINGS_LAND, SPRINGS_END -> window(a, -1f, 0f, 0f, 7f) * 0.8f;
            case SLAM_AIR, SLAM_FLIP, CRASH_HANG, CRASH_FALL, PERCH_DROP,
                    SPRINGS_AIM1, SPRINGS_AIM2, SPRINGS_AIM3, SPRINGS_LIFT, SPRINGS_FALL -> 0.85f;
            case CRASH_RISE -> window(a, 5f, 8f, 100f, 101f) * 0.85f;
            case VAULT -> window(a, 6f, 9f, 17f, 24f) * 0.85f;
            case VJUMP -> window(a, 4f, 7f, 13f, 20f) * 0.85f;
            case PERCH_UP, PERCH, SPRINGS_RISE -> window(a, -1f, 4f, 100f, 101f) * 0.7f;
            // Fades out over ticks 6 to 11 of the twelve-tick backstep.
            case BACKSTEP -> window(a, -1f, 2f, BACKSTEP_TICKS - 6, BACKSTEP_TICKS - 1) * 0.7f;
            case ROLL_SLAM -> Math.max(window(a, ROLL_LEAPS[0], ROLL_LEAPS[0] + 2, ROLL_LEAPS[0] + 8, 16f),
                    window(a, ROLL_LEAPS[1], ROLL_LEAPS[1] + 2, ROLL_LEAPS[1] + 8, 35f)) * 0.8f;
            default -> 0f;
        };
    }

    /**
     * Each burst fires when a random draw falls below a value tied to its strength, so weak values
     * spawn little. For example, body strength 0.7 during the springs sparks in about 0.8 × 0.7 =
     * 56% of ticks.
     */
    private void clientEffects() {
        float a = actionAge(0);
        float hand = handCharge(a);
        if (hand > 0.2f && f_19796_.m_188501_() < hand) {
            Vec3 p = bodyPoint(0.9 + f_19796_.m_188583_() * 0.15, 2.6 + f_19796_.m_188500_() * 0.6,
                    0.3 + f_19796_.m_188583_() * 0.15);
            m_9236_().m_7106_(ParticleTypes.f_175830_, p.f_82479_, p.f_82480_, p.f_82481_,
                    f_19796_.m_188583_() * 0.08, 0.05, f_19796_.m_188583_() * 0.08);
        }
        float body = electric(0);
        if (body > 0.3f && f_19796_.m_188501_() < body * 0.8f) {
            Vec3 p = bodyPoint(f_19796_.m_188583_() * 0.4, 0.3 + f_19796_.m_188500_() * 2.6, f_19796_.m_188583_() * 0.4);
            m_9236_().m_7106_(ParticleTypes.f_175830_, p.f_82479_, p.f_82480_, p.f_82481_,
                    f_19796_.m_188583_() * 0.1, 0.04, f_19796_.m_188583_() * 0.1);
        }
        // The wisps stop at FADE_BACK, the tick he reappears.
        if (getAction() == FADE_OUT && a < FADE_BACK) {
            for (int i = 0; i < 2; i++) {
                Vec3 p = bodyPoint(f_19796_.m_188583_() * 0.35, 0.2 + f_19796_.m_188500_() * 2.8, f_19796_.m_188583_() * 0.35);
                m_9236_().m_7106_(ParticleTypes.f_123810_, p.f_82479_, p.f_82480_, p.f_82481_,
                        f_19796_.m_188583_() * 0.02, 0.02, f_19796_.m_188583_() * 0.02);
            }
        }
        // When idle and fully charged, he gives off a spark on about one tick in three as a tell
        // that the springs are ready.
        if (getCharge() >= MAX_CHARGE && getAction() == 0 && f_19796_.m_188503_(3) == 0) {
            Vec3 p = bodyPoint(f_19796_.m_188583_() * 0.5, 1.0 + f_19796_.m_188500_() * 2.0, f_19796_.m_188583_() * 0.5);
            m_9236_().m_7106_(ParticleTypes.f_175830_, p.f_82479_, p.f_82480_, p.f_82481_, 0, 0.06, 0);
        }
    }

    // =====================================================================
    // Shocks
    // =====================================================================

    public boolean isShocked(LivingEntity e) {
        // A foe is shocked while its stored deadline lies after the level's current game time.
        // shock() writes that deadline 120 ticks ahead.
        return e.getPersistentData().m_128454_(SHOCKED_UNTIL) > m_9236_().m_46467_();
    }

    /**
     * Every blow he deals funnels through here. It may clear the foe's hurt timer, applies the
     * shock bonus and flags guard bounces. After a landed hit it also records the tick, stacks
     * shock and sparks.
     */
    @Override
    protected boolean hurtFoe(LivingEntity foe, float damage, Vec3 from, double horizontal, double vertical) {
        // A fresh blow of his in a new tick is not swallowed by the invulnerability left by an earlier one.
        Integer last = lastHitAt.get(foe.m_20148_());
        // lastHitAt limits the timer reset to once per tick per foe. The last two conditions tie
        // the reset to a previous source whose m_7639_ is this boss.
        if (foe.f_19802_ > 10
                && (last == null || last != f_19797_)
                && foe.m_21225_() != null
                && foe.m_21225_().m_7639_() == this) {
            foe.f_19802_ = 0;
        }
        float d = damage;
        boolean immune = FormLogic.thunderImmune(foe);
        // Thunder-immune foes neither take the bonus nor build stacks. Example: 20 damage on a
        // shocked foe becomes 20 × 1.25 = 25.
        if (!immune && isShocked(foe)) d *= SHOCK_BONUS;
        // A non-bolt blow against a rock-solid guard bounces him off.
        if (!boltStriking && getAction() != 0
                && foe instanceof Player p && RockSolidEntity.of(p) != null) bounced = true;
        // Vertical knockback is halved for every blow, so zap's 0.4 arrives as 0.2. bounced is
        // already set by this point, whatever this call returns.
        boolean hit = super.hurtFoe(foe, d, from, horizontal, vertical * 0.5);
        if (hit) {
            // Only landed blows record the tick, add a shock stack and spark.
            lastHitAt.put(foe.m_20148_(), f_19797_);
            if (!immune) shock(foe);
            if (m_9236_() instanceof ServerLevel sl) {
                sl.m_8767_(ParticleTypes.f_175830_, foe.m_20185_(), foe.m_20227_(0.6), foe.m_20189_(), 8, 0.25, 0.35, 0.25, 0.12);
            }
        }
        return hit;
    }

    /** Damage scaled from his attack attribute. */
    public boolean lightningBlow(LivingEntity foe, float scale, Vec3 from, double horizontal, double vertical) {
        // scale multiplies the f_22281_ attribute at the moment of the blow, so every move's
        // damage is a fraction of that value.
        return hurtFoe(foe, (float) m_21133_(Attributes.f_22281_) * scale, from, horizontal, vertical);
    }

    /** Like {@link #lightningBlow}, but never bounces off a guard. */
    public boolean boltBlow(LivingEntity foe, float scale, Vec3 from, double horizontal, double vertical) {
        // The finally block clears the flag even if the blow throws, so a later ordinary blow can
        // still bounce.
        boltStriking = true;
        try {
            return lightningBlow(foe, scale, from, horizontal, vertical);
        } finally {
            boltStriking = false;
        }
    }

    /** Like {@link #zap}, but never bounces off any guard. */
    public int boltZap(Vec3 center, double radius, float scale, double horizontal, double vertical) {
        boltStriking = true;
        try {
            return zap(center, radius, scale, horizontal, vertical);
        } finally {
            boltStriking = false;
        }
    }

    /** Strike every foe in the ring around {@code center}; returns how many were struck. */
    public int zap(Vec3 center, double radius, float scale, double horizontal, double vertical) {
        // Counts only victims whose blow landed. The box adds 0.5 to the radius and reaches 3.5 up
        // and down as a prefilter. The exact test is horizontal: distance to center against radius
        // plus half the victim's width. Example: radius 2.8 and a 0.6-wide foe reach out to 3.1
        // blocks.
        int struck = 0;
        for (LivingEntity victim : m_9236_().m_6443_(LivingEntity.class,
                new AABB(center, center).m_82377_(radius + 0.5, 3.5, radius + 0.5),
                e -> isFoe(e) && e.m_20275_(center.f_82479_, e.m_20186_(), center.f_82481_)
                        <= (radius + e.m_20205_() * 0.5) * (radius + e.m_20205_() * 0.5))) {
            // Each victim is pushed away from the center. Shock, bonus and bounce rules apply to
            // each victim separately.
            if (lightningBlow(victim, scale, victim.m_20182_().m_82546_(center),
                    horizontal, vertical)) struck++;
        }
        return struck;
    }

    /**
     * Stacks shock per victim. A stack older than 200 ticks restarts at 1; otherwise it grows by
     * one. At 3, or 2 when enchanted, the victim is shocked for 120 ticks and the count returns to
     * 0. Example: after a first stack, blows 50 and then 40 ticks later make 2 and 3, and the
     * third shocks the victim.
     */
    private void shock(LivingEntity victim) {
        if (!YellowLoongConfig.shock()) return;
        var data = victim.getPersistentData();
        long now = m_9236_().m_46467_();
        int count = now - data.m_128454_(SHOCK_AT) > 200L ? 1 : data.m_128451_(SHOCK) + 1;
        // The tick is written before the threshold test, so the 200-tick window restarts from this
        // blow even when it triggers the shock.
        data.m_128356_(SHOCK_AT, now);
        if (count >= (isEnchanted() ? 2 : 3)) {
            count = 0;
            data.m_128356_(SHOCKED_UNTIL, now + 120L);
            if (m_9236_() instanceof ServerLevel sl) {
                sl.m_8767_(ParticleTypes.f_175830_, victim.m_20185_(), victim.m_20227_(0.5), victim.m_20189_(),
                        30, 0.4, 0.6, 0.4, 0.2);
            }
            if (victim instanceof ServerPlayer sp) {
                sp.m_5661_(Component.m_237115_("message.wukong.yellow_loong.shocked")
                        .m_130940_(ChatFormatting.AQUA), true);
            }
        }
        // Storing 0 after a trigger means the next blow starts a fresh stack at 1.
        data.m_128405_(SHOCK, count);
    }

    // =====================================================================
    // Thunder scenery
    // =====================================================================

    /** Thunder burst at a point: an optional bolt from the sky, ground arcs, flash, sparks and a thunderclap. */
    public void thunderFlash(ServerLevel sl, Vec3 at, double radius, int bolts, boolean fromSky) {
        // bolts includes the sky bolt when fromSky is true. With 4 bolts from the sky you get one
        // sky bolt and three ground arcs; 2 bolts without the sky gives two ground arcs.
        if (fromSky) {
            // The sky bolt starts 7 + 2 × radius above the point, so larger bursts fall from
            // higher.
            DivineLightEntity.bolt(sl, at.m_82520_(f_19796_.m_188583_() * 0.4, 7 + radius * 2, f_19796_.m_188583_() * 0.4),
                    at, LIGHTNING, 0.45f, 8);
        }
        for (int i = fromSky ? 1 : 0; i < bolts; i++) {
            double ang = f_19796_.m_188500_() * Math.PI * 2;
            // Arcs end at a random angle, between 40% and 100% of the radius from the center.
            double dist = radius * (0.4 + f_19796_.m_188500_() * 0.6);
            Vec3 end = at.m_82520_(Math.cos(ang) * dist, 0, Math.sin(ang) * dist);
            DivineLightEntity.bolt(sl, at.m_82520_(0, 0.6 + f_19796_.m_188500_() * 0.8, 0), end, LIGHTNING, 0.3f, 7);
        }
        YellowLoongBolt.flash(this, at, radius, 10, 0);
        sl.m_8767_(ParticleTypes.f_123747_, at.f_82479_, at.f_82480_ + 0.5, at.f_82481_, 1, 0, 0, 0, 0);
        // Particle counts scale with radius and are truncated: radius 2.8 gives 39 sparks and 11
        // of the second particle.
        sl.m_8767_(ParticleTypes.f_175830_, at.f_82479_, at.f_82480_ + 0.4, at.f_82481_,
                (int) (14 * radius), radius * 0.5, 0.4, radius * 0.5, 0.3);
        sl.m_8767_(ParticleTypes.f_123810_, at.f_82479_, at.f_82480_ + 0.4, at.f_82481_,
                (int) (4 * radius), radius * 0.4, 0.4, radius * 0.4, 0.12);
        sl.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_12089_, SoundSource.HOSTILE,
                1.2f + (float) radius * 0.1f, 1.25f);
    }

    /** A single bolt from the sky landing at {@code at}. */
    private void skyBolt(ServerLevel sl, Vec3 at) {
        // Starts nine blocks up with a small sideways jitter, so repeated bolts do not share one
        // line.
        DivineLightEntity.bolt(sl, at.m_82520_(f_19796_.m_188583_() * 0.5, 9, f_19796_.m_188583_() * 0.5),
                at, LIGHTNING, 0.4f, 8);
        sl.m_8767_(ParticleTypes.f_175830_, at.f_82479_, at.f_82480_ + 0.3, at.f_82481_, 12, 0.3, 0.2, 0.3, 0.2);
        sl.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_12090_, SoundSource.HOSTILE, 0.8f, 1.6f);
    }

    /** Spear impact on the ground: dust, block debris, sparks and a flash. */
    private void bladeImpact(ServerLevel sl, Vec3 at, double scale) {
        // Debris takes the block state half a block below the impact point. It is skipped when
        // m_60795_ is true for that state.
        dustBurst(sl, at, scale);
        BlockState ground = sl.m_8055_(BlockPos.m_274561_(at.f_82479_, at.f_82480_ - 0.5, at.f_82481_));
        if (!ground.m_60795_()) {
            sl.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, ground),
                    at.f_82479_, at.f_82480_ + 0.5, at.f_82481_, (int) (16 * scale), scale * 0.4, 0.5, scale * 0.4, 0.35);
        }
        sl.m_8767_(ParticleTypes.f_175830_, at.f_82479_, at.f_82480_ + 0.3, at.f_82481_,
                (int) (12 * scale), scale * 0.4, 0.3, scale * 0.4, 0.25);
        YellowLoongBolt.flash(this, at, scale * 1.2, 8, 0);
        sl.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11913_, SoundSource.HOSTILE, 0.5f + (float) scale * 0.12f, 0.9f);
    }

    /** Horizontal slash trail around him, with short bolts along the arc. */
    private void sweepTrail(ServerLevel sl, boolean rightToLeft, double height, double radius, double arc) {
        // rightToLeft mirrors both the side vector and the sign of the arc, so paired slashes in
        // hcombo and shortThrust sweep in opposite directions.
        Vec3 side = bodyPoint(rightToLeft ? -1 : 1, 0, 0.35).m_82546_(m_20182_());
        DivineLightEntity.arc(sl, m_20182_().m_82520_(0, height, 0), new Vec3(0, 1, 0),
                side, rightToLeft ? arc : -arc, radius, 1f, TRAIL, 7);
        for (int i = 0; i < 3; i++) {
            // Three bolts at 0.8, 0 and -0.8 radians from the f_20883_ heading, mirrored by
            // direction. 0.8 radians is about 46 degrees.
            double ang = (rightToLeft ? -1 : 1) * (0.8 - i * 0.8);
            Vec3 d = Vec3.m_82498_(0, f_20883_ + (float) Math.toDegrees(ang));
            Vec3 anchor = m_20182_().m_82520_(0, height, 0).m_82549_(d.m_82490_(radius));
            DivineLightEntity.bolt(sl, anchor, anchor.m_82549_(randomDirection(-0.6).m_82490_(1.4)), LIGHTNING, 0.2f, 4);
        }
    }

    /** Ring of bolts dropping around him — the round sweep made visible. */
    private void roundTrail(ServerLevel sl, double height, double radius) {
        Vec3 side = facing();
        DivineLightEntity.arc(sl, m_20182_().m_82520_(0, height, 0), new Vec3(0, 1, 0),
                side, Math.PI * 2, radius, 1.1f, TRAIL, 8);
        for (int i = 0; i < 5; i++) {
            // Five bolts spaced 72 degrees apart, each nudged by up to 30 degrees. They sit at 90%
            // of the radius and are dropped onto the ground.
            Vec3 d = Vec3.m_82498_(0, f_20883_ + i * 72f + f_19796_.m_188501_() * 30f);
            Vec3 top = onGround(m_20182_().m_82549_(d.m_82490_(radius * 0.9)));
            DivineLightEntity.bolt(sl, top.m_82520_(0, height, 0), top, LIGHTNING, 0.22f, 5);
        }
    }

    /** Slash trail along the spear's own line: a vertical sweep off the blade. */
    private void chopTrail(ServerLevel sl, double radius) {
        // The arc plane is spanned by a sideways vector 90 degrees off f_20883_ and an up vector
        // tilted back by 0.3, so the slash runs along the spear's line.
        Vec3 side = Vec3.m_82498_(0, f_20883_ - 90f);
        DivineLightEntity.arc(sl, m_20182_().m_82520_(0, 1.6, 0).m_82549_(facing().m_82490_(0.4)), side,
                new Vec3(0, 1, 0).m_82549_(facing().m_82490_(-0.3)), 2.3, radius, 1f, TRAIL, 7);
    }

    /** The blade's tip: where a spear strike lands. */
    private Vec3 bladeSpot(double reach) {
        // The point reaches forward and 0.15 to the side, then onGround drops it to the floor, so
        // impacts sit on the ground even when he is in the air.
        return onGround(bodyPoint(0.15, 0, reach));
    }

    // =====================================================================
    // AI
    // =====================================================================

    @Override
    protected boolean checkPhases(ServerLevel sl, LivingEntity target) {
        // Checks run in priority order: intro, the 50% threshold before the 75% one, the
        // counter-jab, then the backstep. A branch returns true when it has started something
        // itself.
        if (introPending) {
            introPending = false;
            faceFoe(target);
            // Queues the thrust as the first real move; chooseMove takes it once the intro ends.
            forcedNext = THRUST_CHARGE;
            start(INTRO, INTRO_TICKS);
            return true;
        }
        if (crossed(0.50f, 2)) {
            // Also sets bit 1, the bit phase() reads for phase 2, so the phase 2 step is recorded
            // along with this one.
            phasesDone |= 1;
            tellNearby("message.wukong.yellow_loong.phase3", ChatFormatting.GOLD);
            turningPoint();
            return true;
        }
        if (crossed(0.75f, 1)) {
            tellNearby("message.wukong.yellow_loong.phase2", ChatFormatting.GOLD);
            turningPoint();
            return true;
        }
        // A foe charging a heavy blow close by gets jabbed.
        if (phase() >= 2 && foeCharging >= 8 && jabCooldown == 0 && m_20270_(target) < 6.0) {
            faceFoe(target);
            return startMove(JAB);
        }
        // Too many blows in a short while may make him back off.
        if (phase() >= 2 && recentBlows.size() >= 3 && moveCooldown > 0) {
            recentBlows.clear();
            if (f_19796_.m_188499_()) {
                beginBackstep(target);
                return true;
            }
        }
        return false;
    }

    /**
     * Fills the charge, clears the springs delay, the queued move and the chain, then tries the
     * springs with SWEEP queued to follow. If an action is already running, startMove refuses, and
     * the full charge lets chooseMove start the springs later at a gap under 14.
     */
    private void turningPoint() {
        setCharge(MAX_CHARGE);
        springsDelay = 0;
        forcedNext = 0;
        chainLeft = 0;
        afterSprings = SWEEP;
        startMove(SPRINGS_CHARGE);
    }

    @Override
    protected boolean chooseMove(ServerLevel sl, LivingEntity target, double distance) {
        // The forced move is cleared before the attempt. If it cannot start, the normal choice
        // below still runs in this call.
        if (forcedNext != 0) {
            int forced = forcedNext;
            forcedNext = 0;
            if (startMove(forced)) return true;
        }
        // Gap between body edges: centre distance minus half of both widths. Example: distance 5
        // to a 0.6-wide foe gives 5 - (1.1 + 0.6) / 2 = 4.15.
        double gap = distance - (m_20205_() + target.m_20205_()) * 0.5;
        // A full charge wins over the pool once springsDelay has reached 0 and the gap is under
        // 14.
        if (getCharge() >= MAX_CHARGE && springsDelay == 0 && gap < 14.0) {
            return startMove(SPRINGS_CHARGE);
        }
        // An empty pool makes pick return 0, which begin rejects, so this returns false.
        return startMove(pick(moveChoices(gap)));
    }

    /**
     * Builds weighted candidates by phase and gap band. Phase 1 offers nothing between 5.5 and 8
     * or at 17 and beyond; later phases offer nothing at 17 and beyond. A weight of 0 lets a
     * cooldown switch a move off. Such entries and lastMove are filtered out, so an opener never
     * repeats the previous move.
     */
    public List<int[]> moveChoices(double gap) {
        List<int[]> pool = new ArrayList<>();
        if (phase() == 1) {
            if (gap < 3.5) {
                add(pool, HCOMBO, 3);
                add(pool, SHORT, 3);
                add(pool, VCOMBO, 2);
            } else if (gap < 5.5) {
                add(pool, VCOMBO, 2);
            } else if (gap >= 8 && gap < 17) {
                add(pool, THRUST_CHARGE, 1);
            }
        } else {
            if (gap < 3.5) {
                add(pool, HCOMBO, 3);
                add(pool, SHORT, 3);
                add(pool, VCOMBO, 2);
                add(pool, SWEEP, 1);
                add(pool, ROLL_SLAM, 1);
                add(pool, FADE_OUT, 1);
                add(pool, JAB, jabCooldown == 0 ? 1 : 0);
                add(pool, GRAB_WIND, grabCooldown == 0 ? 1 : 0);
            } else if (gap < 8) {
                add(pool, THRUST_CHARGE, 2);
                add(pool, SLAM_UP, 2);
                add(pool, VCOMBO, 2);
                add(pool, CRASH_RISE, 2);
                add(pool, FADE_OUT, 2);
                add(pool, ROLL_SLAM, 1);
                add(pool, SWEEP, gap < 5 ? 1 : 0);
            } else if (gap < 17) {
                add(pool, THRUST_CHARGE, 4);
                add(pool, CRASH_RISE, 3);
                add(pool, FADE_OUT, 2);
            }
        }
        // lastMove holds openers and follow-ups begun through begin, plus the SLAM_UP written
        // after a backstep.
        pool.removeIf(e -> e[0] == lastMove || e[1] <= 0);
        return pool;
    }

    /**
     * A weighted draw: the roll is taken over the weight total, and each entry subtracts its
     * weight until the roll goes negative. Example: HCOMBO 3, SHORT 3 and VCOMBO 2 total 8; rolls
     * 0–2 give HCOMBO, 3–5 SHORT and 6–7 VCOMBO. Returns 0 when the pool is empty or all weights
     * are 0.
     */
    private int pick(List<int[]> pool) {
        int total = 0;
        for (int[] e : pool) total += e[1];
        if (total == 0) return 0;
        int roll = f_19796_.m_188503_(total);
        for (int[] e : pool) {
            roll -= e[1];
            if (roll < 0) return e[0];
        }
        return 0;
    }

    private static void add(List<int[]> pool, int action, int weight) {
        pool.add(new int[]{action, weight});
    }

    private static boolean isString(int action) {
        return action == HCOMBO || action == VCOMBO || action == SHORT;
    }

    public boolean startMove(int action) {
        // Refuses while any action runs or off a ServerLevel, and leaves the chain state untouched
        // when it does.
        if (getAction() != 0 || !(m_9236_() instanceof ServerLevel)) return false;
        // String moves get phase minus one follow-ups: none in phase 1, one in phase 2, two in
        // phase 3. Every other opener gets none.
        chainLeft = isString(action) ? phase() - 1 : 0;
        followUps = 0;
        return begin(action);
    }

    /**
     * Only the listed openers start. Any other number, including 0 and mid-move stages, returns
     * false without touching lastMove.
     */
    private boolean begin(int action) {
        LivingEntity target = m_5448_();
        switch (action) {
            case THRUST_CHARGE -> {
                secondLeap = false;
                start(THRUST_CHARGE, THRUST_CHARGE_TICKS);
            }
            case SLAM_UP -> {
                slamsLeft = 3;
                afterSlam = 0;
                start(SLAM_UP, SLAM_UP_TICKS);
            }
            case CRASH_RISE -> {
                crashesLeft = phase() >= 3 ? 2 : 1;
                start(CRASH_RISE, CRASH_RISE_TICKS);
            }
            case SWEEP -> {
                // One pass before phase 3. In phase 3 two passes, or three at a quarter of
                // m_21233_ or below; for example 180 of 720.
                sweepsLeft = phase() < 3 ? 1 : (m_21223_() <= m_21233_() * 0.25f ? 3 : 2);
                start(SWEEP, SWEEP_TICKS);
            }
            case HCOMBO -> start(HCOMBO, HCOMBO_TICKS);
            case VCOMBO -> start(VCOMBO, VCOMBO_TICKS);
            // lastMove is still recorded as SHORT when the wind-up runs first.
            case SHORT -> start(phase() >= 3 ? SHORT_CHARGE : SHORT, phase() >= 3 ? SHORT_CHARGE_TICKS : SHORT_TICKS);
            case GRAB_WIND -> {
                // The 600-tick cooldown starts at the wind-up, whether or not the lunge seizes
                // anyone.
                grabCooldown = 600;
                start(GRAB_WIND, GRAB_WIND_TICKS);
            }
            case FADE_OUT -> start(FADE_OUT, FADE_OUT_TICKS);
            case JAB -> {
                jabCooldown = 200;
                foeCharging = 0;
                start(JAB, JAB_TICKS);
            }
            case SPRINGS_CHARGE -> {
                tellNearby("message.wukong.yellow_loong.springs", ChatFormatting.AQUA);
                // The enchanted glow and the lower shock threshold are off for the whole sequence.
                // They return at SPRINGS_END.
                setEnchanted(false);
                start(SPRINGS_CHARGE, SPRINGS_CHARGE_TICKS);
            }
            case ROLL_SLAM -> start(ROLL_SLAM, ROLL_SLAM_TICKS);
            default -> { return false; }
        }
        // The move pools filter this value, so the same opener or follow-up does not come twice in
        // a row.
        lastMove = action;
        if (target != null) faceFoe(target);
        return true;
    }

    /**
     * Chains only while chainLeft is positive and the target's m_6084_ holds. chainLeft is spent
     * even when no follow-up can start. A follow-up that starts returns before breather, so
     * chained moves get no charge gain or rest between them.
     */
    private void moveDone(@Nullable LivingEntity target) {
        if (chainLeft > 0 && target != null && target.m_6084_()) {
            chainLeft--;
            int next = followUp(target);
            if (next != 0 && begin(next)) {
                followUps++;
                return;
            }
        }
        chainLeft = 0;
        breather();
    }

    private int followUp(LivingEntity target) {
        // Uses the same edge-to-edge gap as chooseMove.
        double gap = m_20270_(target) - (m_20205_() + target.m_20205_()) * 0.5;
        List<int[]> pool = new ArrayList<>();
        // The first follow-up draws from a mixed pool. The second, reachable only in phase 3,
        // leans toward slams, crashes and, under 14 of gap, the thrust.
        if (followUps == 0) {
            add(pool, FADE_OUT, 2);
            add(pool, SWEEP, gap < 6 ? 2 : 0);
            add(pool, CRASH_RISE, 2);
            add(pool, ROLL_SLAM, 2);
            add(pool, SLAM_UP, 1);
        } else {
            add(pool, SLAM_UP, 2);
            add(pool, CRASH_RISE, 2);
            add(pool, THRUST_CHARGE, gap < 14 ? 2 : 0);
        }
        pool.removeIf(e -> e[0] == lastMove || e[1] <= 0);
        return pick(pool);
    }

    // ===== Hand-authored fights =====

    /** Hand-authored fights: hold off new moves for {@code ticks}. */
    public void holdMoves(int ticks) { moveCooldown = ticks; }

    /** Breathers left before he may charge the springs again (0 = ready). */
    public int springsDelay() { return springsDelay; }

    /** Hand-authored fights: mark phases as already dealt with. */
    public void forcePhase(int mask) { phasesDone = mask; }

    /**
     * Runs after each finished move: one charge step and one breather off springsDelay. Every
     * third breather rests for 30 plus a random term drawn with bound 10; the others rest for 12
     * plus one.
     */
    private void breather() {
        gainCharge();
        if (springsDelay > 0) springsDelay--;
        movesSinceBreather++;
        if (movesSinceBreather >= 3) {
            movesSinceBreather = 0;
            rest(30 + f_19796_.m_188503_(10));
        } else {
            rest(12 + f_19796_.m_188503_(10));
        }
    }

    // Stiff turns: at most TURN degrees per tick.
    @Override
    protected void faceTowards(Vec3 at) {
        // Offsets under 0.01 horizontally are ignored so atan2 of near-zero values cannot spin
        // him. The wanted yaw is atan2 in degrees minus 90, and the difference is wrapped before
        // clamping so he turns the short way. Example: from 0 toward 190, the wrap gives -170, so
        // this tick turns -20.
        double dx = at.f_82479_ - m_20185_();
        double dz = at.f_82481_ - m_20189_();
        if (dx * dx + dz * dz < 1.0E-4D) return;
        m_21563_().m_24950_(at.f_82479_, at.f_82480_ + 1.0D, at.f_82481_, 60.0F, 60.0F);
        float want = (float) (Mth.m_14136_(dz, dx) * 57.29577951308232) - 90.0F;
        float turned = m_146908_() + Mth.m_14036_(Mth.m_14177_(want - m_146908_()), -TURN, TURN);
        m_146922_(turned);
        f_20883_ = turned;
        f_20885_ = turned;
    }

    /**
     * The same heading math with no turn limit. Dash starts use it so the body lines up with
     * dashDirection at once.
     */
    private void faceNow(Vec3 dir) {
        if (dir.m_165925_() < 1.0E-4D) return;
        float want = (float) (Mth.m_14136_(dir.f_82481_, dir.f_82479_) * 57.29577951308232) - 90f;
        m_146922_(want);
        f_20883_ = want;
        f_20885_ = want;
    }

    @Override
    protected void tickCooldowns() {
        // Each cooldown floors at 0, so lowering an idle cooldown changes nothing.
        grabCooldown = Math.max(0, grabCooldown - 1);
        jabCooldown = Math.max(0, jabCooldown - 1);
        seeCooldown = Math.max(0, seeCooldown - 1);
        stoneThrowCooldown = Math.max(0, stoneThrowCooldown - 1);
        LivingEntity target = m_5448_();
        // Any tick without a qualifying wind-up resets foeCharging, so only an unbroken wind-up
        // reaches the jab threshold of 8.
        if (target != null && target.m_6084_() && chargingHeavy(target) && m_20270_(target) < 7.0) {
            foeCharging++;
        } else {
            foeCharging = 0;
        }
        // Drops blows older than 40 ticks.
        recentBlows.removeIf(t -> f_19797_ - t > 40);
    }

    /** A foe winding up a tiered weapon, bow, crossbow or spear. */
    public static boolean chargingHeavy(LivingEntity foe) {
        // Any TieredItem counts while in use, whatever its use animation. Other items count by
        // bow, crossbow or spear animation.
        if (!foe.m_6117_()) return false;
        ItemStack using = foe.m_21211_();
        UseAnim anim = using.m_41780_();
        return using.m_41720_() instanceof TieredItem || anim == UseAnim.BOW || anim == UseAnim.CROSSBOW
                || anim == UseAnim.SPEAR;
    }

    @Override
    protected void whileActing(ServerLevel sl, int action, @Nullable LivingEntity target, int t) {
        // A bounced blow breaks the move once he is on the ground, or at once mid-dash.
        if (bounced) {
            // In air moves other than the four dashes, the flag waits for the m_20096_ check, so
            // the arc is not cut mid-flight.
            if (m_20096_() || action == THRUST_DASH || action == THRUST_RETURN
                    || action == SPRINGS_RUSH || action == SPRINGS_DASH) {
                bounced = false;
                recoil(sl, action);
                return;
            }
        }
        // Plays one tick of the current action; t is the tick within it.
        switch (action) {
            case INTRO -> intro(sl, target, t);
            case THRUST_CHARGE -> thrustCharge(sl, target, t);
            case THRUST_DASH -> thrustDash(sl, t, 1.1f);
            case THRUST_END -> thrustEnd(sl, target, t);
            case THRUST_RETURN -> thrustDash(sl, t, 0.9f);
            case THRUST_CHOPS -> chops(sl, target, t);
            case SLAM_UP -> slamUp(sl, target, t);
            case SLAM_AIR, SLAM_FLIP -> slamAir(sl, t);
            case SLAM_HIT -> still();
            // SLAM_END and GRAB_MISS turn to the foe during their first six ticks. SPRINGS_END
            // keeps the heading it landed with.
            case SLAM_END, GRAB_MISS, SPRINGS_END -> { still(); if (t < 6 && action != SPRINGS_END) faceFoe(target); }
            case CRASH_RISE -> crashRise(sl, target, t);
            case CRASH_HANG -> crashHang(sl, target, t);
            case CRASH_FALL -> {
                faceTowards(diveSpot);
                if (t % 2 == 0) sl.m_8767_(ParticleTypes.f_175830_, m_20185_(), m_20186_() + 1.5, m_20189_(), 3, 0.3, 0.6, 0.3, 0.05);
                // A finished arc lands him at once. The CRASH_FALL action carries two ticks beyond
                // the arc, after which finishAction lands him anyway.
                if (followArc(t)) crashLand(sl);
            }
            // crashLand has already lowered crashesLeft, so this check sees only crashes still
            // owed.
            case CRASH_LAND -> { still(); if (t == CRASH_AGAIN && crashesLeft > 0) start(CRASH_RISE, CRASH_RISE_TICKS); }
            case SWEEP, SWEEP_BACK -> sweep(sl, target, t);
            case HCOMBO -> hcombo(sl, target, t);
            case VAULT -> vault(sl, target, t);
            case VCOMBO -> vcombo(sl, target, t);
            case VJUMP -> vjump(sl, target, t);
            case SHORT -> shortThrust(sl, target, t);
            case SHORT_CHARGE -> shortCharge(sl, target, t);
            case GRAB_WIND -> {
                still();
                if (t < GRAB_LOCK) faceFoe(target);
                if (t == 2) m_5496_(SoundEvents.f_11677_, 1.4f, 0.6f);
                if (t == 10) m_5496_(SoundEvents.f_11867_, 1.2f, 0.7f);
            }
            case GRAB_LUNGE -> grabLunge(sl, t);
            case GRAB_HOLD -> grabHold(sl, t);
            case FADE_OUT -> fadeOut(sl, target, t);
            case FADE_STRIKE -> fadeStrike(sl, target, t);
            case JAB -> jab(sl, target, t);
            case PERCH_UP -> {
                faceFoe(target);
                followArcOrHover(t);
                if (t % 3 == 0) poleLightning(sl);
            }
            case PERCH -> {
                faceFoe(target);
                hover();
                // His position is set to perchTop on every tick of the perch.
                m_6034_(perchTop.f_82479_, perchTop.f_82480_, perchTop.f_82481_);
                if (t % 3 == 0) poleLightning(sl);
                if (t == PERCH_TICKS - 4) m_5496_(SoundEvents.f_12232_, 1.4f, 0.8f);
            }
            case PERCH_DROP -> {
                if (followArc(t)) perchLand(sl);
            }
            case PERCH_LAND -> { still(); if (t < 4) faceFoe(target); }
            case SPRINGS_CHARGE -> springsCharge(sl, target, t);
            case SPRINGS_RISE -> {
                faceFoe(target);
                followArcOrHover(t);
            }
            case SPRINGS_AIM1, SPRINGS_AIM2, SPRINGS_AIM3 -> springsAim(sl, target, t);
            case SPRINGS_DASH -> springsDash(sl, t);
            case SPRINGS_RUSH -> thrustDash(sl, t, 1.0f);
            case SPRINGS_LIFT -> springsLift(sl, target, t);
            case SPRINGS_FALL -> {
                faceTowards(diveSpot);
                if (followArc(t)) springsLand(sl);
            }
            case SPRINGS_LAND -> still();
            // Clears the flag once the arc reports done after tick 2.
            case BACKSTEP -> {
                if (target != null) faceFoe(target);
                if (followArc(t) && t > 2) m_20242_(false);
                if (t == 1) dustBurst(sl, m_20182_(), 0.8);
            }
            case STAGGER -> {
                still();
                // The spark burst and sounds play only for a stagger that will not end in a grab.
                if (t == 0 && !throwAfterRecoil) {
                    Vec3 head = m_20182_().m_82520_(0, 2.0, 0);
                    sl.m_8767_(ParticleTypes.f_175830_, head.f_82479_, head.f_82480_, head.f_82481_, 40, 0.8, 1.2, 0.8, 0.25);
                    sl.m_8767_(ParticleTypes.f_123762_, head.f_82479_, head.f_82480_, head.f_82481_, 24, 0.6, 1.0, 0.6, 0.02);
                    m_5496_(SoundEvents.f_11738_, 1.6f, 1.2f);
                    m_5496_(SoundEvents.f_11866_, 1.4f, 0.6f);
                }
                // A stagger that leads into a grab turns to the foe from tick 9, so GRAB_WIND
                // starts already facing it.
                if (throwAfterRecoil && t > 8) faceFoe(target);
            }
            case ROLL_SLAM -> rollSlam(sl, target, t);
            default -> still();
        }
    }

    /**
     * Maps an ended action to its next stage. Moves end in moveDone, which handles chains and the
     * breather.
     */
    @Override
    protected void finishAction(ServerLevel sl, int action, @Nullable LivingEntity target) {
        switch (action) {
            case INTRO -> rest(10);
            // Thrust chain: charge, dash, end spin, then from phase 2 a return dash into a
            // flipping slam. In phase 3 the chops follow that slam.
            case THRUST_CHARGE -> beginThrustDash(target, false);
            case THRUST_DASH -> {
                m_20242_(false);
                start(THRUST_END, THRUST_END_TICKS);
            }
            case THRUST_END -> {
                // In phase 1 the thrust ends here, after the spin.
                if (phase() >= 2) beginThrustDash(target, true);
                else moveDone(target);
            }
            case THRUST_RETURN -> {
                m_20242_(false);
                // One flipping slam follows the return dash; afterSlam queues the chops in phase
                // 3.
                slamsLeft = 1;
                afterSlam = phase() >= 3 ? THRUST_CHOPS : 0;
                beginSlamLeap(target, true);
            }
            case THRUST_CHOPS -> {
                double gap = target == null ? 0 : m_20270_(target) - (m_20205_() + target.m_20205_()) * 0.5;
                // At most one extra slam leap, and only when the foe is 4.5 to 12 away in gap.
                // With no target the gap reads 0 and the move ends.
                if (!secondLeap && gap > 4.5 && gap < 12) {
                    secondLeap = true;
                    slamsLeft = 1;
                    afterSlam = 0;
                    beginSlamLeap(target, true);
                } else moveDone(target);
            }
            case SLAM_UP -> beginSlamLeap(target, false);
            case SLAM_AIR, SLAM_FLIP -> slamLand(sl);
            case SLAM_HIT -> {
                // SLAM_UP queues three leaps: the first plain, the next two flipping. Other
                // callers set a single leap.
                slamsLeft--;
                if (slamsLeft > 0) beginSlamLeap(target, true);
                else if (afterSlam == THRUST_CHOPS) {
                    afterSlam = 0;
                    start(THRUST_CHOPS, THRUST_CHOPS_TICKS);
                } else start(SLAM_END, SLAM_END_TICKS);
            }
            case SLAM_END -> moveDone(target);
            case CRASH_RISE -> start(CRASH_HANG, CRASH_HANG_TICKS);
            case CRASH_HANG -> beginCrashFall();
            case CRASH_FALL -> crashLand(sl);
            // Passes alternate direction, and each new pass faces the foe again.
            case SWEEP, SWEEP_BACK -> {
                sweepsLeft--;
                if (sweepsLeft > 0) {
                    start(action == SWEEP ? SWEEP_BACK : SWEEP, SWEEP_TICKS);
                    faceFoe(target);
                } else moveDone(target);
            }
            case HCOMBO -> moveDone(target);
            case VAULT -> moveDone(target);
            case VCOMBO -> moveDone(target);
            case VJUMP -> moveDone(target);
            // Phase 3 SHORT runs the wind-up first, then the full short string.
            case SHORT_CHARGE -> start(SHORT, SHORT_TICKS);
            case SHORT -> moveDone(target);
            case GRAB_WIND -> start(GRAB_LUNGE, GRAB_LUNGE_TICKS);
            case GRAB_LUNGE -> start(GRAB_MISS, GRAB_MISS_TICKS);
            case GRAB_MISS -> moveDone(target);
            // Lets go before moveDone, so no captive rides into the next move.
            case GRAB_HOLD -> {
                release();
                moveDone(target);
            }
            case FADE_OUT -> start(FADE_STRIKE, FADE_STRIKE_TICKS);
            case FADE_STRIKE -> moveDone(target);
            case JAB -> moveDone(target);
            case PERCH_UP -> start(PERCH, PERCH_TICKS);
            case PERCH -> beginPerchDrop(target);
            case PERCH_DROP -> perchLand(sl);
            case PERCH_LAND -> moveDone(target);
            // Springs chain: charge, rush, rise, three aim-and-dash rounds, then lift and dive. In
            // phase 3, land-lift-dive repeats for three dives in all.
            case SPRINGS_CHARGE -> {
                springsDashes = 0;
                beginSpringsRush(target);
            }
            case SPRINGS_RISE -> beginSpringsAim(target, 0);
            case SPRINGS_AIM1, SPRINGS_AIM2, SPRINGS_AIM3 -> beginSpringsDash(target);
            case SPRINGS_DASH -> {
                // The dives begin after the third dash.
                springsDashes++;
                if (springsDashes < 3) beginSpringsAim(target, springsDashes);
                else {
                    springsCrashes = phase() >= 3 ? 3 : 1;
                    beginSpringsLift(target, SPRINGS_LIFT_TICKS);
                }
            }
            case SPRINGS_RUSH -> {
                m_20242_(false);
                // Rises to at most 3 above his feet, less when openTowards stops short. The
                // 1-block lift and drop test the path at body height instead of at the feet.
                Vec3 air = openTowards(m_20182_().m_82520_(0, 1, 0), m_20182_().m_82520_(0, 4.0, 0)).m_82492_(0, 1, 0);
                beginArc(air, 0.0, 10);
                start(SPRINGS_RISE, SPRINGS_RISE_TICKS);
                m_5496_(SoundEvents.f_12230_, 1.6f, 0.5f);
            }
            case SPRINGS_LIFT -> beginSpringsFall();
            case SPRINGS_FALL -> springsLand(sl);
            // Lifts after the first dive are two ticks shorter.
            case SPRINGS_LAND -> beginSpringsLift(target, SPRINGS_LIFT_TICKS - 2);
            case SPRINGS_END -> {
                // The sequence pays off: he is enchanted for ENCHANT_TICKS and the charge drops to
                // START_CHARGE.
                setEnchanted(true);
                setCharge(START_CHARGE);
                if (afterSprings != 0) {
                    int next = afterSprings;
                    afterSprings = 0;
                    chainLeft = 0;
                    // A queued move starts directly and skips moveDone's breather.
                    if (begin(next)) return;
                }
                // Unless a follow-up starts, moveDone ends in breather, whose gainCharge would
                // leave 4 instead of START_CHARGE. The reset after it undoes that gain.
                moveDone(target);
                // Start the new cycle empty.
                setCharge(START_CHARGE);
            }
            case BACKSTEP -> {
                m_20242_(false);
                slamsLeft = 1;
                afterSlam = 0;
                chainLeft = 0;
                // Recording SLAM_UP as lastMove keeps the next opener from being another slam.
                lastMove = SLAM_UP;
                beginSlamLeap(target, false);
            }
            case STAGGER -> {
                // Spent once per stagger. The 200-tick cooldown then blocks another recoil grab
                // until tickCooldowns clears it.
                if (throwAfterRecoil) {
                    throwAfterRecoil = false;
                    stoneThrowCooldown = 200;
                    chainLeft = 0;
                    if (begin(GRAB_WIND)) return;
                }
                rest(14);
            }
            default -> moveDone(target);
        }
    }

    /** Bounced off a guard: drop out of the move and recoil. */
    private void recoil(ServerLevel sl, int fromAction) {
        // A bounce cancels motion and any hold. A bounce anywhere in the springs sequence also
        // throws away its charge and queued move.
        m_20242_(false);
        m_20256_(Vec3.f_82478_);
        release();
        boolean gathered = fromAction >= SPRINGS_CHARGE && fromAction <= SPRINGS_END
                || fromAction == SPRINGS_RUSH;
        if (gathered) {
            setCharge(START_CHARGE);
            afterSprings = 0;
            tellNearby("message.wukong.yellow_loong.broken", ChatFormatting.GRAY);
        }
        chainLeft = 0;
        sweepsLeft = 0;
        bounces++;
        // Phase 1 grabs after every bounce, later phases after every second one, and only when the
        // stone cooldown is 0. Example: in phase 2, bounce 1 gives a plain stagger and bounce 2 a
        // grab.
        throwAfterRecoil = stoneThrowCooldown == 0 && (phase() == 1 || bounces % 2 == 0);
        start(STAGGER, RECOIL_TICKS);
        sl.m_8767_(ParticleTypes.f_175830_, m_20185_(), m_20186_() + 1.6, m_20189_(), 20, 0.5, 0.8, 0.5, 0.2);
        m_5496_(SoundEvents.f_11668_, 0.8f, 1.4f);
    }

    // =====================================================================
    // Moves
    // =====================================================================

    private void intro(ServerLevel sl, @Nullable LivingEntity target, int t) {
        still();
        if (t >= INTRO_LOOK) faceFoe(target);
        if (t == INTRO_LINE) say("message.wukong.yellow_loong.intro");
        if (t == INTRO_LOOK) m_5496_(SoundEvents.f_11861_, 1.4f, 0.6f);
        if (t == INTRO_SWING) m_5496_(SoundEvents.f_12317_, 1.6f, 0.6f);
        if (t == INTRO_FLASH) {
            Vec3 point = bodyPoint(-0.6, 3.4, 1.6);
            DivineLightEntity.bolt(sl, point.m_82520_(0, 9, 0), point, LIGHTNING, 0.4f, 8);
            DivineLightEntity.star(sl, point, facing(), 2.6, LIGHTNING, 10);
            sl.m_8767_(ParticleTypes.f_123747_, point.f_82479_, point.f_82480_, point.f_82481_, 1, 0, 0, 0, 0);
            sl.m_8767_(ParticleTypes.f_175830_, point.f_82479_, point.f_82480_ - 1, point.f_82481_, 30, 0.4, 1.0, 0.4, 0.2);
            m_5496_(SoundEvents.f_12090_, 1.2f, 1.4f);
        }
        if (t == INTRO_LOOK + 30) bladeImpact(sl, bladeSpot(2.6), 0.8);
    }

    private void thrustCharge(ServerLevel sl, @Nullable LivingEntity target, int t) {
        still();
        if (t <= THRUST_LOCK) faceFoe(target);
        if (t == 2) m_5496_(SoundEvents.f_11736_, 1.2f, 1.8f);
        // Sparks leap from the hand on ticks 6, 9, 12, 15 and 18.
        if (t > 4 && t < THRUST_LOCK && t % 3 == 0) {
            Vec3 hand = bodyPoint(-0.7, 1.1, 2.2);
            DivineLightEntity.bolt(sl, hand, hand.m_82549_(randomDirection(-1.0).m_82490_(0.8 + f_19796_.m_188500_() * 0.6)),
                    LIGHTNING, 0.15f, 3);
            sl.m_8767_(ParticleTypes.f_175830_, hand.f_82479_, hand.f_82480_, hand.f_82481_, 5, 0.3, 0.2, 0.3, 0.1);
        }
        if (t == THRUST_LOCK - 2) m_5496_(SoundEvents.f_12517_, 1.6f, 0.8f);
    }

    private void beginSpringsRush(@Nullable LivingEntity target) {
        // The rush aims, snaps to dashDirection and ends 3 past the target. Horizontal travel is
        // capped at 14 with the height change kept. Ticks are distance / 1.7, rounded and clamped
        // to 3..9. Example: 10 blocks gives round(5.88) = 6 ticks and a 7-tick action.
        aimDash(target);
        faceNow(dashDirection);
        Vec3 goal = target == null ? m_20182_().m_82549_(dashDirection.m_82490_(8.0))
                : new Vec3(target.m_20185_(), target.m_20186_(), target.m_20189_())
                .m_82549_(dashDirection.m_82490_(3.0));
        Vec3 delta = goal.m_82546_(m_20182_());
        if (delta.m_165924_() > 14.0) {
            // Only x and z are scaled; the y change is added back so the cap does not flatten a
            // climb.
            goal = m_20182_().m_82549_(new Vec3(delta.f_82479_, 0, delta.f_82481_).m_82541_().m_82490_(14.0))
                    .m_82520_(0, delta.f_82480_, 0);
        }
        goal = openTowards(m_20182_().m_82520_(0, 1, 0), goal.m_82520_(0, 1, 0)).m_82492_(0, 1, 0);
        double dist = goal.m_82546_(m_20182_()).m_165924_();
        int ticks = Mth.m_14045_((int) Math.round(dist / 1.7), 3, 9);
        Vec3 from = m_20182_();
        beginArc(goal, 0.2, ticks);
        start(SPRINGS_RUSH, ticks + 1);
        // The ground streak runs from start to goal and lasts ten ticks past the dash.
        YellowLoongBolt.streak(this, onGround(from), onGround(goal), ticks + 10, 0.9, 0.8f);
        m_5496_(SoundEvents.f_12518_, 1.8f, 0.8f);
        m_5496_(SoundEvents.f_12089_, 0.9f, 1.6f);
    }

    private void beginThrustDash(@Nullable LivingEntity target, boolean back) {
        aimDash(target);
        faceNow(dashDirection);
        // The return dash aims 2.5 past the foe, caps at 12 and moves at 1.3 per tick. The first
        // dash aims 3 past, caps at 16 and moves at 1.5. Example: 12 blocks forward gives 8 ticks;
        // 12 back gives round(9.23) = 9.
        double past = back ? 2.5 : 3.0;
        double cap = back ? 12.0 : 16.0;
        Vec3 goal = target == null ? m_20182_().m_82549_(dashDirection.m_82490_(8.0))
                : new Vec3(target.m_20185_(), target.m_20186_(), target.m_20189_())
                .m_82549_(dashDirection.m_82490_(past));
        Vec3 delta = goal.m_82546_(m_20182_());
        if (delta.m_165924_() > cap) {
            goal = m_20182_().m_82549_(new Vec3(delta.f_82479_, 0, delta.f_82481_).m_82541_().m_82490_(cap))
                    .m_82520_(0, delta.f_82480_, 0);
        }
        goal = openTowards(m_20182_().m_82520_(0, 1, 0), goal.m_82520_(0, 1, 0)).m_82492_(0, 1, 0);
        double dist = goal.m_82546_(m_20182_()).m_165924_();
        int ticks = Mth.m_14045_((int) Math.round(dist / (back ? 1.3 : 1.5)), 4, back ? 10 : 11);
        Vec3 from = m_20182_();
        beginArc(goal, 0.25, ticks);
        start(back ? THRUST_RETURN : THRUST_DASH, ticks + 1);
        // Only the first dash leaves a streak on the ground.
        if (!back && m_9236_() instanceof ServerLevel) {
            YellowLoongBolt.streak(this, onGround(from), onGround(goal), ticks + 10, 0.9, 0.7f);
        }
        m_5496_(SoundEvents.f_12520_, 1.8f, 0.6f);
        m_5496_(SoundEvents.f_12089_, 0.8f, 1.8f);
    }

    private void thrustDash(ServerLevel sl, int t, float scale) {
        faceNow(dashDirection);
        Vec3 before = m_20182_();
        boolean done = followArc(t);
        // The hit line runs from his old spot along this tick's motion plus 1.6 ahead, so
        // consecutive segments overlap even at speed.
        Vec3 after = before.m_82549_(m_20184_()).m_82549_(dashDirection.m_82490_(1.6));
        strikeLine(before.m_82520_(0, 1.2, 0), after.m_82520_(0, 1.2, 0), 1.8, scale, 0.9);
        DivineLightEntity.bolt(sl, before.m_82520_(0, 1.1, 0), after.m_82520_(0, 1.1, 0), LIGHTNING, 0.18f, 4);
        sl.m_8767_(ParticleTypes.f_175830_, m_20185_(), m_20186_() + 1.0, m_20189_(), 4, 0.3, 0.4, 0.3, 0.05);
        sl.m_8767_(ParticleTypes.f_123796_, m_20185_(), m_20186_() + 0.3, m_20189_(), 2, 0.3, 0.1, 0.3, 0.01);
        // On the return, every third tick draws a slash 70 degrees further round per tick of age.
        if (getAction() == THRUST_RETURN && t % 3 == 0) {
            // Spinning slashes on the way back.
            Vec3 side = Vec3.m_82498_(0, f_20883_ + t * 70f);
            DivineLightEntity.arc(sl, m_20182_().m_82520_(0, 1.4, 0), new Vec3(0, 1, 0), side,
                    3.6, 2.8, 0.6f, TRAIL, 5);
            m_5496_(SoundEvents.f_12317_, 1.0f, 0.9f + f_19796_.m_188501_() * 0.2f);
        }
        if (done) m_20242_(false);
    }

    private void thrustEnd(ServerLevel sl, @Nullable LivingEntity target, int t) {
        // Forward steps taper 0.35, 0.28, 0.21, 0.14, 0.07 over ticks 0 to 4.
        if (t < 5) stepForward(0.35 - t * 0.07);
        else still();
        if (t == 1) dustBurst(sl, m_20182_(), 1.0);
        if (t >= 5 && t < 9) faceFoe(target);
        if (t == 7) m_5496_(SoundEvents.f_12317_, 1.6f, 0.6f);
        if (t == THRUST_SPIN_HIT) {
            strikeAround(m_20182_(), 3.4, 0.9f, 1.0, 0.2);
            roundTrail(sl, 1.2, 3.0);
            m_5496_(SoundEvents.f_12316_, 1.5f, 0.7f);
        }
    }

    private void slamUp(ServerLevel sl, @Nullable LivingEntity target, int t) {
        still();
        faceFoe(target);
        if (t == 2) m_5496_(SoundEvents.f_12317_, 1.2f, 0.6f);
        if (t == SLAM_THUNDER) {
            // Lightning strikes the raised spear tip.
            Vec3 tip = bodyPoint(0, 4.6, -0.6);
            DivineLightEntity.bolt(sl, tip.m_82520_(0, 8, 0), tip, LIGHTNING, 0.35f, 6);
            sl.m_8767_(ParticleTypes.f_175830_, tip.f_82479_, tip.f_82480_, tip.f_82481_, 16, 0.3, 0.4, 0.3, 0.2);
            m_5496_(SoundEvents.f_12090_, 0.8f, 1.8f);
        }
    }

    private void beginSlamLeap(@Nullable LivingEntity target, boolean flip) {
        // The leap lands 2.6 from the target. Flipping leaps take round(distance / 0.9) + 6 ticks,
        // clamped to 7..11; plain leaps take round(distance / 0.8) + 6, clamped to 8..13. Example:
        // 4 blocks gives 4 + 6 = 10 flipping and 5 + 6 = 11 plain.
        faceFoe(target);
        Vec3 goal = landingNear(target, 2.6);
        goal = openTowards(m_20182_().m_82520_(0, 1, 0), goal.m_82520_(0, 1, 0)).m_82492_(0, 1, 0);
        double dist = goal.m_82546_(m_20182_()).m_165924_();
        int ticks = flip
                ? Mth.m_14045_((int) Math.round(dist / 0.9) + 6, 7, 11)
                : Mth.m_14045_((int) Math.round(dist / 0.8) + 6, 8, 13);
        if (target != null) {
            aimDash(target);
            faceNow(dashDirection);
        }
        beginArc(goal, flip ? 2.0 : 2.4, ticks);
        start(flip ? SLAM_FLIP : SLAM_AIR, ticks + 1);
        m_5496_(SoundEvents.f_12230_, 1.2f, 0.7f);
        // This method receives no level, so the dust needs the ServerLevel test here.
        if (m_9236_() instanceof ServerLevel sl) dustBurst(sl, m_20182_(), 0.8);
    }

    private void slamAir(ServerLevel sl, int t) {
        if (followArc(t)) m_20242_(false);
        if (t % 2 == 0) {
            Vec3 tip = bodyPoint(0, 4.0, 0);
            sl.m_8767_(ParticleTypes.f_175830_, tip.f_82479_, tip.f_82480_, tip.f_82481_, 3, 0.3, 0.3, 0.3, 0.05);
        }
    }

    private void slamLand(ServerLevel sl) {
        m_20242_(false);
        m_20256_(Vec3.f_82478_);
        // The last slam of a set is heavier: a larger ring and flash, four bolts including one
        // from the sky, and a deeper sound.
        boolean last = slamsLeft <= 1;
        Vec3 spot = bladeSpot(3.0);
        strike(4.2, 30, last ? 1.2f : 0.9f, 0.6, 0.3);
        // Lightning ring where the blade lands.
        zap(spot, last ? 2.8 : 2.2, last ? 0.9f : 0.6f, 0.8, 0.3);
        thunderFlash(sl, spot, last ? 2.8 : 2.2, last ? 4 : 2, last);
        bladeImpact(sl, spot, last ? 1.4 : 1.0);
        chopTrail(sl, 3.4);
        m_5496_(SoundEvents.f_12316_, 1.6f, last ? 0.5f : 0.65f);
        // Starting SLAM_HIT hands the next decision to finishAction, which lowers slamsLeft and
        // picks another leap, the chops or SLAM_END.
        start(SLAM_HIT, SLAM_HIT_TICKS);
    }

    private void crashRise(ServerLevel sl, @Nullable LivingEntity target, int t) {
        faceFoe(target);
        // Stands still for the first CRASH_LEAP ticks.
        if (t < CRASH_LEAP) {
            still();
            return;
        }
        if (t == CRASH_LEAP) {
            // Moves 40% of the way toward the foe horizontally while rising 7.5, so a foe 10
            // blocks off puts the apex 4 blocks closer.
            Vec3 over = target == null ? Vec3.f_82478_
                    : new Vec3(target.m_20185_() - m_20185_(), 0, target.m_20189_() - m_20189_()).m_82490_(0.4);
            Vec3 top = openTowards(m_20182_().m_82520_(0, 1, 0),
                    m_20182_().m_82549_(over).m_82520_(0, 7.5, 0)).m_82492_(0, 1, 0);
            beginArc(top, 0, 10);
            dustBurst(sl, m_20182_(), 1.4);
            m_5496_(SoundEvents.f_12230_, 1.6f, 0.5f);
        }
        // Arc time counts from the leap tick.
        followArcOrHover(t - CRASH_LEAP);
    }

    private void crashHang(ServerLevel sl, @Nullable LivingEntity target, int t) {
        faceFoe(target);
        m_20242_(true);
        m_21573_().m_26573_();
        // Until the lock he keeps 1.6 short of the foe along his heading, moving 12% of the
        // remaining offset each tick, at most 0.5. For example, 3 blocks off gives 0.36. diveSpot
        // follows the foe over the same ticks.
        if (target != null && t <= CRASH_LOCK) {
            Vec3 foe = new Vec3(target.m_20185_(), m_20186_(), target.m_20189_());
            Vec3 hold = foe.m_82546_(facing().m_82490_(1.6));
            Vec3 drift = hold.m_82546_(m_20182_()).m_82490_(0.12);
            if (drift.m_82553_() > 0.5) drift = drift.m_82541_().m_82490_(0.5);
            m_20334_(drift.f_82479_, 0, drift.f_82481_);
            f_19812_ = true;
            diveSpot = new Vec3(target.m_20185_(), target.m_20186_(), target.m_20189_()).m_82546_(facing().m_82490_(1.6));
        } else {
            hover();
            // With no target the dive aims at the floor below, searched 16 blocks down, or at 7
            // below him if none is found.
            if (target == null) diveSpot = new Vec3(m_20185_(), groundY(sl, m_20185_(), m_20189_(), m_20186_(), 16, m_20186_() - 7), m_20189_());
        }
        if (t % 3 == 0) {
            Vec3 tip = bodyPoint(0, 4.4, -0.4);
            DivineLightEntity.bolt(sl, tip, tip.m_82549_(randomDirection(-0.3).m_82490_(1.2)), LIGHTNING, 0.2f, 4);
        }
        if (t == CRASH_LOCK) {
            m_5496_(SoundEvents.f_12317_, 1.4f, 0.5f);
            m_5496_(SoundEvents.f_11739_, 1.0f, 1.6f);
        }
    }

    private void beginCrashFall() {
        // Straight-line distance to diveSpot, at least 1. Ticks are ceil(distance / 1.6) clamped
        // to 3..8, so 8 blocks gives 5; the action gets two extra ticks.
        double height = Math.max(1.0, m_20182_().m_82554_(diveSpot));
        int ticks = Mth.m_14045_((int) Math.ceil(height / 1.6), 3, 8);
        beginArc(diveSpot, 0.0, ticks);
        start(CRASH_FALL, ticks + 2);
        m_5496_(SoundEvents.f_12232_, 1.6f, 0.7f);
    }

    private void crashLand(ServerLevel sl) {
        m_20242_(false);
        m_20256_(Vec3.f_82478_);
        // Lowered before CRASH_LAND so the CRASH_AGAIN check sees only crashes still to go. Phase
        // 3 starts with 2, rises once more, and ends at 0.
        crashesLeft--;
        start(CRASH_LAND, CRASH_LAND_TICKS);
        zap(m_20182_(), 3.2, 1.3f, 1.2, 0.45);
        strike(4.4, 35, 1.3f, 0.9, 0.3);
        thunderFlash(sl, m_20182_(), 3.2, 5, true);
        for (int i = 0; i < 2; i++) {
            // Two sky bolts land 40 degrees to either side, 2.6 out.
            Vec3 side = Vec3.m_82498_(0, f_20883_ + (i == 0 ? -40f : 40f));
            skyBolt(sl, onGround(m_20182_().m_82549_(side.m_82490_(2.6))));
        }
        bladeImpact(sl, bladeSpot(2.2), 1.8);
        chopTrail(sl, 3.6);
        m_5496_(SoundEvents.f_11913_, 1.4f, 0.8f);
        m_5496_(SoundEvents.f_12316_, 2.0f, 0.5f);
    }

    private void sweep(ServerLevel sl, @Nullable LivingEntity target, int t) {
        // SWEEP_BACK runs the same beats with the slash direction reversed.
        boolean reverse = getAction() == SWEEP_BACK;
        if (t < 10 || (t > 14 && t < 19)) faceFoe(target);
        // During ticks 17 to 21 he closes in at a fifth of the gap beyond 2.6, at most 0.3 per
        // tick. He then drifts back 0.06 per tick during the spin.
        if (t >= SWEEP_SLAM - 5 && t <= SWEEP_SLAM - 1) {
            double gap = target == null ? 2.0 : m_20270_(target) - 2.6;
            stepForward(Mth.m_14008_(gap / 5.0, 0.0, 0.3));
        } else if (t > SWEEP_SPIN && t < SWEEP_SPIN_END) {
            stepForward(-0.06);
        } else {
            still();
        }
        if (t == SWEEP_CUT - 8) m_5496_(SoundEvents.f_11739_, 1.2f, 1.5f);
        if (t == SWEEP_CUT - 4) m_5496_(SoundEvents.f_12317_, 1.8f, 0.5f);
        if (t == SWEEP_CUT) {
            strike(5.0, 95, 1.0f, 1.0, 0.15);
            sweepTrail(sl, !reverse, 1.3, 4.2, 2.6);
            m_5496_(SoundEvents.f_12316_, 1.6f, 0.6f);
        }
        if (t == SWEEP_SLAM - 4) {
            m_5496_(SoundEvents.f_12317_, 1.6f, 0.6f);
        }
        if (t == SWEEP_SLAM) {
            Vec3 spot = bladeSpot(2.6);
            strike(4.4, 35, 1.0f, 0.8, 0.3);
            zap(spot, 1.8, 0.6f, 0.6, 0.25);
            bladeImpact(sl, spot, 1.1);
            chopTrail(sl, 3.4);
        }
        if (t == SWEEP_SPIN) {
            m_5496_(SoundEvents.f_12317_, 1.8f, 0.45f);
            m_5496_(SoundEvents.f_11739_, 1.0f, 1.7f);
        }
        if (t == SWEEP_RING) {
            strikeAround(m_20182_(), 4.0, 0.9f, 1.0, 0.15);
            roundTrail(sl, 1.3, SWEEP_RING_RADIUS);
            YellowLoongBolt.arc(this, m_20182_().m_82520_(0, 1.3, 0), f_20883_, 180f, SWEEP_RING_RADIUS, 18, 1.1f);
            m_5496_(SoundEvents.f_12316_, 1.6f, 0.55f);
            m_5496_(SoundEvents.f_12089_, 0.8f, 1.7f);
        }
    }

    private void chops(ServerLevel sl, @Nullable LivingEntity target, int t) {
        // Next chop to line up for.
        int hit = t <= CHOP_HITS[0] ? CHOP_HITS[0] : CHOP_HITS[1];
        // Turns toward the foe until two ticks before each chop. In the four ticks before it he
        // steps in at a quarter of the gap beyond 2.4, at most 0.4 per tick.
        if (t < hit - 2) faceFoe(target);
        if (t >= hit - 4 && t <= hit - 1) {
            double gap = target == null ? 2.0 : m_20270_(target) - 2.4;
            stepForward(Mth.m_14008_(gap / 4.0, 0.0, 0.4));
        } else {
            still();
        }
        for (int i = 0; i < CHOP_HITS.length; i++) {
            if (t == CHOP_HITS[i] - 3) m_5496_(SoundEvents.f_12317_, 1.6f, 0.6f + i * 0.1f);
            if (t == CHOP_HITS[i]) {
                Vec3 spot = bladeSpot(2.6);
                strike(4.2, 40, 0.9f, 0.6, 0.25);
                zap(spot, 1.6, 0.5f, 0.5, 0.2);
                // The second chop lands harder, with an impact scale of 1.2 against 0.9.
                bladeImpact(sl, spot, 0.9 + i * 0.3);
                chopTrail(sl, 3.2);
            }
        }
    }

    private void rollSlam(ServerLevel sl, @Nullable LivingEntity target, int t) {
        // Two short hops: a slam after the first, an upward slash after the second.
        for (int i = 0; i < ROLL_LEAPS.length; i++) {
            int leap = ROLL_LEAPS[i];
            // Stands and faces the foe during the three ticks before each hop.
            if (t < leap && t >= leap - 3) {
                still();
                faceFoe(target);
            }
            if (t == leap) {
                Vec3 goal = landingNear(target, 2.4);
                Vec3 delta = goal.m_82546_(m_20182_());
                // Each hop covers at most 5 blocks horizontally, keeping the height change.
                if (delta.m_165924_() > 5.0) {
                    goal = m_20182_().m_82549_(new Vec3(delta.f_82479_, 0, delta.f_82481_).m_82541_().m_82490_(5.0)).m_82520_(0, delta.f_82480_, 0);
                }
                goal = openTowards(m_20182_().m_82520_(0, 1, 0), goal.m_82520_(0, 1, 0)).m_82492_(0, 1, 0);
                if (target != null) {
                    aimDash(target);
                    faceNow(dashDirection);
                }
                beginArc(goal, 1.5, ROLL_LEAP_TICKS);
                dustBurst(sl, m_20182_(), 0.7);
                m_5496_(SoundEvents.f_12230_, 1.2f, 0.8f);
            }
            // Arc ticks count from the tick after the hop. A finished arc clears the flag and
            // stops him.
            if (t > leap && t <= leap + ROLL_LEAP_TICKS && followArc(t - leap - 1)) {
                m_20242_(false);
                m_20256_(Vec3.f_82478_);
            }
        }
        // Stands between the hops and after the second one; during each hop the arc moves him.
        if ((t > ROLL_LEAPS[0] + ROLL_LEAP_TICKS && t < ROLL_LEAPS[1] - 3) || t > ROLL_LEAPS[1] + ROLL_LEAP_TICKS) still();
        if (t == 9 || t == 28) m_5496_(SoundEvents.f_12317_, 1.6f, t < ROLL_LIFT ? 0.55f : 0.8f);
        // The slam lands two ticks after the first hop's arc ends at tick 10.
        if (t == ROLL_HIT) {
            Vec3 spot = bladeSpot(2.4);
            strike(4.2, 40, 1.0f, 0.6, 0.3);
            zap(spot, 2.0, 0.6f, 0.6, 0.25);
            thunderFlash(sl, spot, 2.0, 2, false);
            bladeImpact(sl, spot, 1.1);
            chopTrail(sl, 3.2);
        }
        // The rising slash draws the chop arc turned the other way (-2.3) with the up vector
        // flipped, so the trail sweeps upward.
        if (t == ROLL_LIFT) {
            strike(4.2, 50, 1.0f, 0.4, 0.75);
            Vec3 side = Vec3.m_82498_(0, f_20883_ - 90f);
            DivineLightEntity.arc(sl, m_20182_().m_82520_(0, 1.4, 0).m_82549_(facing().m_82490_(0.4)), side,
                    new Vec3(0, -1, 0).m_82549_(facing().m_82490_(0.3)), -2.3, 3.4, 1.0f, TRAIL, 7);
            m_5496_(SoundEvents.f_12316_, 1.5f, 0.8f);
        }
    }

    /** Current action's full length: elapsed plus remaining ticks. */
    private int actionTicksTotal() {
        return stageTime + actionTicks;
    }

    private void hcombo(ServerLevel sl, @Nullable LivingEntity target, int t) {
        // Picks the next hit to line up for: tick 12 until then, 24 until then, then the round
        // strike at 42.
        int hit = t <= HCOMBO_HITS[1] ? (t <= HCOMBO_HITS[0] ? HCOMBO_HITS[0] : HCOMBO_HITS[1]) : HCOMBO_ROUND;
        if (t < hit - 3) faceFoe(target);
        boolean advancing = (t >= HCOMBO_HITS[0] - 4 && t <= HCOMBO_HITS[0])
                || (t >= HCOMBO_HITS[1] - 4 && t <= HCOMBO_HITS[1])
                || (t >= HCOMBO_ROUND - 5 && t <= HCOMBO_ROUND);
        // Steps in 0.16 per tick during the four ticks before each slash and the five before the
        // round strike.
        if (advancing) stepForward(0.16);
        else still();
        for (int i = 0; i < HCOMBO_HITS.length; i++) {
            if (t == HCOMBO_HITS[i] - 5) m_5496_(SoundEvents.f_12317_, 1.5f, 0.6f + i * 0.06f);
            if (t == HCOMBO_HITS[i]) {
                // The two slashes come from opposite sides and at rising heights, 1.0 then 1.5.
                strike(4.6, 80, i == 0 ? 0.85f : 0.9f, 0.9, 0.12);
                sweepTrail(sl, i == 0, 1.0 + i * 0.5, 4.2, 2.4);
                m_5496_(SoundEvents.f_12316_, 1.4f, 0.65f);
            }
        }
        if (t == HCOMBO_ROUND - 8) m_5496_(SoundEvents.f_11739_, 1.0f, 1.7f);
        if (t == HCOMBO_ROUND - 3) m_5496_(SoundEvents.f_12317_, 1.8f, 0.5f);
        if (t == HCOMBO_ROUND) {
            strikeAround(m_20182_(), 4.8, 1.15f, 1.2, 0.25);
            roundTrail(sl, 1.3, 4.2);
            m_5496_(SoundEvents.f_12316_, 1.8f, 0.55f);
            m_5496_(SoundEvents.f_12089_, 0.9f, 1.6f);
        }
        // Switching mid-HCOMBO means its finishAction never runs; VAULT's end calls moveDone
        // instead.
        if (t == HCOMBO_VAULT_AT && phase() >= 3) start(VAULT, VAULT_TICKS);
    }

    private void vault(ServerLevel sl, @Nullable LivingEntity target, int t) {
        // Stands and faces the foe for the first six ticks, before the plant.
        if (t < VAULT_PLANT) {
            still();
            faceFoe(target);
        }
        if (t == VAULT_PLANT) {
            Vec3 plant = bladeSpot(2.0);
            sl.m_8767_(ParticleTypes.f_175830_, plant.f_82479_, plant.f_82480_ + 0.3, plant.f_82481_, 14, 0.2, 0.2, 0.2, 0.15);
            groundCrack(sl, plant, 0.7);
            // Lands 0.8 from the target, capped at 5.5 horizontally, or 4.5 straight ahead when
            // there is no target.
            Vec3 landing = target == null
                    ? m_20182_().m_82549_(facing().m_82490_(4.5))
                    : landingNear(target, 0.8);
            Vec3 delta = landing.m_82546_(m_20182_());
            if (delta.m_165924_() > 5.5) {
                landing = m_20182_().m_82549_(new Vec3(delta.f_82479_, 0, delta.f_82481_).m_82541_().m_82490_(5.5)).m_82520_(0, delta.f_82480_, 0);
            }
            landing = openTowards(m_20182_().m_82520_(0, 1, 0), landing.m_82520_(0, 1, 0)).m_82492_(0, 1, 0);
            beginArc(landing, 2.8, 12);
            m_5496_(SoundEvents.f_12230_, 1.4f, 0.6f);
        }
        // Arc ticks 0 to 10 play over ticks 7 to 17. The landing at 18 ends the vault wherever the
        // arc stands.
        if (t > VAULT_PLANT && t < VAULT_LAND) followArc(t - VAULT_PLANT - 1);
        if (t == VAULT_LAND) {
            m_20242_(false);
            m_20256_(Vec3.f_82478_);
            zap(m_20182_(), 3.0, 1.2f, 1.2, 0.4);
            thunderFlash(sl, m_20182_(), 3.0, 4, true);
            bladeImpact(sl, m_20182_(), 1.4);
            m_5496_(SoundEvents.f_11913_, 1.2f, 0.9f);
        }
        if (t > VAULT_LAND) still();
    }

    private void vcombo(ServerLevel sl, @Nullable LivingEntity target, int t) {
        // Faces the foe at the start and again between the last whirl and the lunge wind-up.
        if (t < 8 || (t > VCOMBO_WHIRLS[1] + 2 && t < VCOMBO_LUNGE - 4)) faceFoe(target);
        if (t >= 8 && t < 30) {
            // Closes in slowly through the whirls at an eighth of the gap beyond 2.2, at most 0.2.
            // A foe 4 blocks away gives (4 - 2.2) / 8 = 0.225, capped to 0.2.
            double gap = target == null ? 2.0 : m_20270_(target) - 2.2;
            stepForward(Mth.m_14008_(gap / 8.0, 0.0, 0.2));
        } else if (t >= VCOMBO_LUNGE - 4 && t <= VCOMBO_LUNGE) {
            // The lunge steps are larger, up to 0.8 per tick.
            double gap = target == null ? 2.0 : m_20270_(target) - 2.6;
            stepForward(Mth.m_14008_(gap / 4.0, 0.0, 0.8));
        } else {
            still();
        }
        // Four whooshes at ticks 4, 10, 16 and 22, with pitch rising by 0.01 per tick as the spear
        // spins up.
        if (t == 4 || t == 10 || t == 16 || t == 22) m_5496_(SoundEvents.f_12317_, 1.1f, 1.0f + t * 0.01f);
        for (int whirl : VCOMBO_WHIRLS) {
            if (t == whirl) {
                strike(3.8, 45, 0.8f, 0.6, 0.1);
                chopTrail(sl, 2.8);
                m_5496_(SoundEvents.f_12316_, 1.3f, 0.75f);
            }
        }
        if (t == VCOMBO_LUNGE - 6) m_5496_(SoundEvents.f_12317_, 1.8f, 0.5f);
        if (t == VCOMBO_LUNGE) {
            strike(5.0, 35, 1.2f, 0.8, 0.3);
            chopTrail(sl, 4.4);
            // Four cracks 0.9 apart along the lunge, at 2.2, 3.1, 4.0 and 4.9 ahead.
            for (int i = 0; i < 4; i++) groundCrack(sl, bladeSpot(2.2 + i * 0.9), 0.7);
            bladeImpact(sl, bladeSpot(3.6), 1.2);
            m_5496_(SoundEvents.f_12316_, 1.8f, 0.5f);
        }
        if (t == VCOMBO_JUMP_AT && phase() >= 3) start(VJUMP, VJUMP_TICKS);
    }

    private void vjump(ServerLevel sl, @Nullable LivingEntity target, int t) {
        if (t < VJUMP_LEAP) {
            still();
            faceFoe(target);
        }
        if (t == VJUMP_LEAP) {
            // Lands 2.2 from the target after a 10-tick arc, with the blast forced at tick 14.
            Vec3 landing = landingNear(target, 2.2);
            landing = openTowards(m_20182_().m_82520_(0, 1, 0), landing.m_82520_(0, 1, 0)).m_82492_(0, 1, 0);
            beginArc(landing, 2.6, 10);
            dustBurst(sl, m_20182_(), 0.8);
            m_5496_(SoundEvents.f_12230_, 1.2f, 0.7f);
        }
        if (t > VJUMP_LEAP && t < VJUMP_HIT) followArc(t - VJUMP_LEAP - 1);
        if (t == VJUMP_HIT) {
            m_20242_(false);
            m_20256_(Vec3.f_82478_);
            Vec3 spot = bladeSpot(2.4);
            zap(spot, 2.6, 1.1f, 0.9, 0.35);
            strike(4.0, 35, 1.1f, 0.8, 0.3);
            thunderFlash(sl, spot, 2.6, 3, true);
            bladeImpact(sl, spot, 1.3);
            chopTrail(sl, 3.4);
        }
        if (t > VJUMP_HIT) still();
    }

    private void shortCharge(ServerLevel sl, @Nullable LivingEntity target, int t) {
        still();
        faceFoe(target);
        if (t == 1) m_5496_(SoundEvents.f_11736_, 1.4f, 1.6f);
        // Sparks jump off random body points every third tick of the wind-up.
        if (t % 3 == 0) {
            Vec3 hand = bodyPoint(f_19796_.m_188583_() * 0.4, 0.5 + f_19796_.m_188500_() * 2.4, f_19796_.m_188583_() * 0.4);
            DivineLightEntity.bolt(sl, hand, hand.m_82549_(randomDirection(-1.0).m_82490_(0.9)), LIGHTNING, 0.15f, 3);
        }
    }

    private void shortThrust(ServerLevel sl, @Nullable LivingEntity target, int t) {
        // Next hit to line up for.
        int next = t <= SHORT_THRUST ? SHORT_THRUST
                : (t <= SHORT_SLASHES[0] ? SHORT_SLASHES[0]
                : (t <= SHORT_SLASHES[1] ? SHORT_SLASHES[1] : SHORT_ROUND));
        // Turns toward the foe until two ticks before each hit.
        if (t < next - 2) faceFoe(target);
        // A long step into the thrust, then short steps through both slashes.
        if (t >= SHORT_THRUST - 3 && t <= SHORT_THRUST) {
            stepForward(0.3);
        } else if (t >= SHORT_SLASHES[0] - 3 && t <= SHORT_SLASHES[1]) {
            stepForward(0.1);
        } else {
            still();
        }
        if (t == SHORT_THRUST - 3) m_5496_(SoundEvents.f_12520_, 1.4f, 0.8f);
        if (t == SHORT_THRUST) {
            strike(5.2, 18, 0.8f, 0.5, 0.1);
            // A short lightning beam along the thrust.
            Vec3 from = bodyPoint(-0.3, 1.2, 1.0);
            // The beam runs 3.8 ahead from the hand point.
            DivineLightEntity.beam(sl, from, from.m_82549_(facing().m_82490_(3.8)), LIGHTNING, 0.18f, 5);
        }
        for (int i = 0; i < SHORT_SLASHES.length; i++) {
            if (t == SHORT_SLASHES[i] - 3) m_5496_(SoundEvents.f_12317_, 1.4f, 0.75f + i * 0.05f);
            if (t == SHORT_SLASHES[i]) {
                strike(4.4, 75, 0.7f, 0.7, 0.1);
                sweepTrail(sl, i == 0, 1.2, 3.8, 2.2);
            }
        }
        if (t == SHORT_ROUND - 4) m_5496_(SoundEvents.f_12317_, 1.8f, 0.5f);
        if (t == SHORT_ROUND) {
            strikeAround(m_20182_(), 4.6, 1.0f, 1.1, 0.2);
            roundTrail(sl, 1.1, 4.0);
            m_5496_(SoundEvents.f_12316_, 1.7f, 0.55f);
        }
        // Phase 3 cuts the string at 48 for a vault, as hcombo does at 50.
        if (t == SHORT_VAULT_AT && phase() >= 3) start(VAULT, VAULT_TICKS);
    }

    private void grabLunge(ServerLevel sl, int t) {
        LivingEntity target = m_5448_();
        // With no target the gap reads 9, so he keeps stepping.
        double gap = target == null ? 9.0 : m_20270_(target) - (m_20205_() + target.m_20205_()) * 0.5;
        // Over the first six ticks he steps at most 0.6 per tick and stops within 0.4 of gap.
        if (t < GRAB_LUNGE_TICKS - 2 && gap > 0.4) stepForward(Math.min(0.6, gap));
        else still();
        if (t == 1) m_5496_(SoundEvents.f_12317_, 1.4f, 0.5f);
        // Grab checks run on ticks 2 to 6. The first success switches to GRAB_HOLD, after which
        // this method no longer runs.
        if (t >= 2 && t <= GRAB_LUNGE_TICKS - 2) tryGrab(sl);
    }

    /** Seize the foe nearest the hand, in front of him. */
    private void tryGrab(ServerLevel sl) {
        // Does nothing outside the lunge.
        if (getAction() != GRAB_LUNGE) return;
        Vec3 hand = bodyPoint(0.4, 1.8, 1.3);
        Vec3 ahead = facing();
        LivingEntity seized = null;
        // Starting best at 9 admits only foes whose upper body is within 9 of the hand; the
        // nearest one wins.
        double best = 9.0;
        for (LivingEntity e : sl.m_6443_(LivingEntity.class,
                m_20191_().m_82377_(3.0, 1.5, 3.0), this::isFoe)) {
            Vec3 to = e.m_20182_().m_82546_(m_20182_());
            Vec3 flat = new Vec3(to.f_82479_, 0, to.f_82481_);
            double edge = flat.m_82553_() - (m_20205_() + e.m_20205_()) * 0.5;
            // Skips foes more than 2.2 beyond his edge.
            if (edge > 2.2) continue;
            if (e.m_20159_() || e.m_20160_()) continue;
            // Too tall or grab-immune foes can't be held.
            if (e.m_20206_() > 3.0F || FormLogic.grabImmune(e)) continue;
            // A foe within 0.5 horizontally passes in any direction. Others must lie in the
            // forward cone where the dot product is at least 0.3, about 72.5 degrees off his
            // heading.
            if (flat.m_82556_() > 0.25 && ahead.m_82526_(flat.m_82541_()) < 0.3) continue;
            // Distance is measured to a point at 70% of the foe's height.
            double d = e.m_20182_().m_82520_(0, e.m_20206_() * 0.7, 0).m_82554_(hand);
            if (d < best) {
                best = d;
                seized = e;
            }
        }
        if (seized == null) return;
        // held() later finds the captive by this UUID among m_20197_().
        heldId = seized.m_20148_();
        releasing = false;
        seized.m_7998_(this, true);
        seized.f_19864_ = true;
        m_5496_(SoundEvents.f_12314_, 1.6f, 0.6f);
        // Switching straight to GRAB_HOLD means the lunge's own finishAction, which leads to
        // GRAB_MISS, is never reached.
        start(GRAB_HOLD, GRAB_HOLD_TICKS);
    }

    private void grabHold(ServerLevel sl, int t) {
        still();
        LivingEntity held = held();
        // Ticks 0 and 1 tolerate held() finding no captive. After that, an empty lookup ends the
        // hold.
        if (held == null && t > 1) {
            actionTicks = 1; // passenger slipped (dismounted / died): end the act this tick
            return;
        }
        if (t == 2) {
            if (held instanceof ServerPlayer sp) {
                sp.m_5661_(Component.m_237115_("message.wukong.yellow_loong.caught")
                        .m_130940_(ChatFormatting.RED), true);
            }
            m_5496_(SoundEvents.f_11868_, 1.2f, 0.6f);
        }
        for (int shockAt : GRAB_SHOCKS) {
            if (t == shockAt && held != null) {
                // hurtFoe may clear this same timer; zeroing it first lets each shock land even
                // right after the previous hit.
                held.f_19802_ = 0;
                // Each shock deals 0.3 of the attack value with no knockback.
                lightningBlow(held, 0.3f, Vec3.f_82478_, 0, 0);
                Vec3 hand = bodyPoint(0.4, 2.3, 1.1);
                for (int i = 0; i < 3; i++) {
                    DivineLightEntity.bolt(sl, hand, held.m_20182_().m_82549_(randomDirection(-1.0).m_82490_(0.5))
                            .m_82520_(0, held.m_20206_() * 0.5, 0), LIGHTNING, 0.15f, 4);
                }
                m_5496_(SoundEvents.f_12089_, 0.9f, 1.9f);
            }
        }
        if (t == GRAB_SLAM) slamDown(sl);
    }

    /** The slam itself: drop the held foe in front of him and detonate. */
    private void slamDown(ServerLevel sl) {
        // The captive is read before release() clears heldId. It is then moved onto the spot in
        // front and struck for 1.6 of the attack value.
        LivingEntity held = held();
        Vec3 spot = onGround(bodyPoint(0.2, 0, 1.6));
        release();
        if (held != null) {
            held.m_6021_(spot.f_82479_, spot.f_82480_, spot.f_82481_);
            held.f_19802_ = 0;
            lightningBlow(held, 1.6f, Vec3.f_82478_, 0, 0);
        }
        thunderFlash(sl, spot, 2.0, 3, false);
        bladeImpact(sl, spot, 1.2);
        m_5496_(SoundEvents.f_11668_, 0.9f, 0.5f);
        m_5496_(SoundEvents.f_11913_, 0.7f, 1.2f);
    }

    @Nullable
    private LivingEntity held() {
        // Returns null when nothing is held or the UUID is no longer among m_20197_().
        if (heldId == null) return null;
        for (Entity e : m_20197_()) {
            if (e.m_20148_().equals(heldId) && e instanceof LivingEntity living) return living;
        }
        return null;
    }

    /** True while {@code e} is held by this boss. */
    public boolean holds(Entity e) {
        // False while release() runs, or once m_6084_ is false for him.
        return !releasing && heldId != null && e.m_20148_().equals(heldId) && m_6084_();
    }

    private void release() {
        // releasing brackets the dismount calls so holds() reads false during them; heldId is
        // cleared afterwards.
        releasing = true;
        LivingEntity held = held();
        if (held != null) held.m_8127_();
        m_20153_();
        heldId = null;
        releasing = false;
    }

    /** The captive hangs in front of him, lowered for the slam. */
    @Override
    protected void m_19956_(Entity passenger, Entity.MoveFunction move) {
        // Only passengers that m_20363_ accepts are placed. The captive rises from 1.2 to 1.8 over
        // the first 8 ticks. In GRAB_HOLD, from tick 25 on, it drops 0.45 per tick and reaches 0
        // at GRAB_SLAM 28; age 26 gives 1.8 - 2 × 0.45 = 0.9.
        if (!m_20363_(passenger)) return;
        float a = moveAge();
        double lift = 1.2 + Math.min(1, a / 8f) * 0.6;
        if (getAction() == GRAB_HOLD && a > GRAB_SLAM - 4) {
            lift = Math.max(0, 1.8 - (a - (GRAB_SLAM - 4)) * 0.45);
        }
        Vec3 at = bodyPoint(0.4, lift, 1.2);
        move.m_20372_(passenger, at.f_82479_, at.f_82480_, at.f_82481_);
    }

    @Override public boolean shouldRiderSit() { return false; }

    @Nullable @Override public LivingEntity m_6688_() { return null; }

    @Override
    protected boolean m_7310_(Entity passenger) {
        // Takes one living passenger at a time.
        return this.m_20197_().isEmpty() && passenger instanceof LivingEntity;
    }

    /** Fade out, slip to the foe's side and reappear. */
    private void fadeOut(ServerLevel sl, @Nullable LivingEntity target, int t) {
        // The side is drawn once at tick 0, so the whole fade commits to one flank.
        if (t == 0) {
            m_5496_(SoundEvents.f_12052_, 1.4f, 0.7f);
            sl.m_8767_(ParticleTypes.f_175830_, m_20185_(), m_20186_() + 1.5, m_20189_(), 30, 0.4, 1.0, 0.4, 0.15);
            fadeLeft = f_19796_.m_188499_();
        }
        if (t < FADE_GONE) {
            still();
            faceFoe(target);
            return;
        }
        if (t == FADE_GONE) {
            if (target != null) {
                Vec3 axis = new Vec3(m_20185_() - target.m_20185_(), 0, m_20189_() - target.m_20189_());
                // If he stands on the foe's spot, the axis falls back to straight behind his
                // heading.
                axis = axis.m_82556_() < 1.0E-4 ? facing().m_82490_(-1) : axis.m_82541_();
                float turn = fadeLeft ? 70f : -70f;
                double c = Math.cos(Math.toRadians(turn));
                double s = Math.sin(Math.toRadians(turn));
                // Rotates the foe-to-boss axis by ±70 degrees about the vertical. Example: axis
                // (1, 0, 0) turned 70 degrees gives (0.342, 0, 0.940), and fadeSpot lies 3 blocks
                // from the foe in that direction.
                Vec3 around = new Vec3(axis.f_82479_ * c - axis.f_82481_ * s, 0, axis.f_82479_ * s + axis.f_82481_ * c);
                fadeSpot = target.m_20182_().m_82549_(around.m_82490_(3.0));
                // openTowards runs from the foe's body height, so a wall between the foe and the
                // spot stops it short.
                fadeSpot = openTowards(target.m_20182_().m_82520_(0, 1, 0), fadeSpot.m_82520_(0, 1, 0)).m_82492_(0, 1, 0);
            } else {
                fadeSpot = m_20182_().m_82549_(facing().m_82490_(3.0));
            }
        }
        if (t < FADE_BACK) {
            Vec3 go = new Vec3(fadeSpot.f_82479_ - m_20185_(), 0, fadeSpot.f_82481_ - m_20189_());
            double d = go.m_82553_();
            // Moves at up to 0.9 per tick, scaled so the last step lands on the spot. Within 0.001
            // he stops.
            go = d < 1.0E-3 ? Vec3.f_82478_ : go.m_82490_(Math.min(1.0, 0.9 / d));
            m_20334_(go.f_82479_, m_20184_().f_82480_, go.f_82481_);
            f_19812_ = true;
            m_21573_().m_26573_();
            faceFoe(target);
        } else {
            still();
            faceFoe(target);
        }
        // The reappearance cue, timed to the end of the wisps in clientEffects.
        if (t == FADE_BACK) {
            m_5496_(SoundEvents.f_12054_, 1.2f, 0.8f);
            sl.m_8767_(ParticleTypes.f_175830_, m_20185_(), m_20186_() + 1.5, m_20189_(), 20, 0.4, 1.0, 0.4, 0.15);
        }
    }

    /** Two strikes after reappearing. */
    private void fadeStrike(ServerLevel sl, @Nullable LivingEntity target, int t) {
        // For six ticks he closes in at a fifth of the gap beyond 2.4, at most 0.5 per tick.
        if (t < 6) {
            faceFoe(target);
            double gap = target == null ? 2.0 : m_20270_(target) - 2.4;
            stepForward(Mth.m_14008_(gap / 5.0, 0.0, 0.5));
        } else if (t > FADE_HITS[0] + 4 && t < FADE_HITS[1] - 3) {
            faceFoe(target);
            still();
        } else {
            still();
        }
        if (t == FADE_HITS[0] - 4) m_5496_(SoundEvents.f_12317_, 1.6f, 0.5f);
        if (t == FADE_HITS[0]) {
            Vec3 spot = bladeSpot(2.6);
            strike(4.0, 40, 1.0f, 0.6, 0.3);
            zap(spot, 2.0, 0.6f, 0.6, 0.25);
            bladeImpact(sl, spot, 1.1);
            chopTrail(sl, 3.4);
        }
        if (t == FADE_HITS[1] - 3) m_5496_(SoundEvents.f_12317_, 1.8f, 0.6f);
        // The second strike is the heavier one and brings a sky bolt.
        if (t == FADE_HITS[1]) {
            Vec3 spot = bladeSpot(2.8);
            strike(4.2, 40, 1.15f, 0.8, 0.35);
            zap(spot, 2.4, 0.8f, 0.8, 0.3);
            thunderFlash(sl, spot, 2.4, 3, true);
            bladeImpact(sl, spot, 1.3);
            chopTrail(sl, 3.6);
        }
    }

    /** A quick butt jab that breaks a foe's wind-up, then a slash. */
    private void jab(ServerLevel sl, @Nullable LivingEntity target, int t) {
        // Turns to the foe before the jab and again between the jab and the slash.
        if (t < JAB_HIT - 1 || (t > JAB_HIT + 4 && t < JAB_SLASH - 3)) faceFoe(target);
        if (t >= JAB_HIT - 2 && t <= JAB_HIT) {
            stepForward(0.3);
        } else if (t >= JAB_SLASH - 3 && t <= JAB_SLASH) {
            stepForward(0.12);
        } else {
            still();
        }
        if (t == 1) m_5496_(SoundEvents.f_11677_, 1.4f, 0.8f);
        if (t == JAB_HIT) {
            boolean hit = false;
            Vec3 facing = facing();
            for (LivingEntity victim : sl.m_6443_(LivingEntity.class,
                    m_20191_().m_82377_(5.2, 2.5, 5.2), this::isFoe)) {
                Vec3 to = new Vec3(victim.m_20185_() - m_20185_(), 0, victim.m_20189_() - m_20189_());
                // Targets lie within 4.2 of his centre beyond half their width. Unless they are
                // almost on top of him, they must also lie within 30 degrees of his heading.
                if (to.m_82553_() - victim.m_20205_() * 0.5 > 4.2) continue;
                if (to.m_82556_() > 0.5 && Math.toDegrees(Math.acos(Mth.m_14008_(facing.m_82526_(to.m_82541_()), -1, 1))) > 30) {
                    continue;
                }
                // The wind-up state is read before the blow, so the interruption applies to foes
                // that were winding up when struck.
                boolean charging = chargingHeavy(victim);
                if (lightningBlow(victim, 0.35f, to, 1.0, 0.1)) {
                    hit = true;
                    // A charging foe loses its wind-up.
                    if (charging) {
                        victim.m_5810_();
                        if (victim instanceof ServerPlayer sp) {
                            sp.m_5661_(Component.m_237115_("message.wukong.yellow_loong.interrupted")
                                    .m_130940_(ChatFormatting.AQUA), true);
                        }
                    }
                }
            }
            Vec3 butt = bodyPoint(-0.2, 1.2, 2.6);
            sl.m_8767_(ParticleTypes.f_123797_, butt.f_82479_, butt.f_82480_, butt.f_82481_, 12, 0.2, 0.2, 0.2, 0.3);
            m_5496_(SoundEvents.f_12314_, 1.6f, 0.8f);
            // Charge rises once per jab, however many foes it hits.
            if (hit) gainCharge();
        }
        if (t == JAB_SLASH - 4) m_5496_(SoundEvents.f_12317_, 1.6f, 0.6f);
        if (t == JAB_SLASH) {
            strike(4.6, 70, 0.9f, 0.9, 0.15);
            sweepTrail(sl, true, 1.3, 4.2, 2.4);
            m_5496_(SoundEvents.f_12316_, 1.4f, 0.65f);
        }
    }

    /**
     * Magic damage is reduced; from phase 2 a heavy blow at one of his openings is seen through
     * and dodged instead of landing.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Blows of this damage type are cut by a fifth, so 10 becomes 8.
        if (source.m_276093_(DamageTypes.f_268450_)) amount *= 0.8f;
        // A blow he sees through returns false before super runs, so none of it is applied.
        if (!m_9236_().f_46443_ && m_6084_() && seesThrough(source, amount)) return false;
        return super.m_6469_(source, amount);
    }

    /** A blow at or above the configured counter threshold. */
    public static boolean heavy(float amount) {
        // The test is inclusive: a blow exactly at the configured value counts as heavy.
        return amount >= YellowLoongConfig.counterBlow();
    }

    /**
     * Refuses below phase 2, on cooldown and for light blows. It also refuses sources in the
     * f_268738_ tag, sources with no m_7639_ entity or whose entity is not a living foe, and blows
     * during untouchable actions.
     */
    private boolean seesThrough(DamageSource source, float amount) {
        if (phase() < 2 || seeCooldown > 0 || !heavy(amount)
                || source.m_269533_(DamageTypeTags.f_268738_) || source.m_7639_() == null) {
            return false;
        }
        if (!(source.m_7639_() instanceof LivingEntity attacker)
                || !isFoe(attacker) || isUntouchableAction(getAction())) return false;
        // Only at openings: between moves and late in recoveries.
        int action = getAction();
        // Openings are the idle state and late ticks of recoveries. For example, a string at
        // stageTime 47 of 60 is open; at 46 it is not.
        boolean open = switch (action) {
            case 0, SLAM_END, GRAB_MISS, BACKSTEP -> true;
            case THRUST_CHOPS -> stageTime > CHOP_HITS[1] + 4;
            // A crash landing is open only after tick 10 and when no further crash is due.
            case CRASH_LAND -> stageTime > 10 && crashesLeft <= 0;
            case SWEEP, SWEEP_BACK -> stageTime > 40;
            case HCOMBO, VCOMBO, SHORT -> stageTime > 46;
            case VAULT, VJUMP, FADE_STRIKE, JAB, PERCH_LAND -> stageTime > 14;
            case ROLL_SLAM -> stageTime > 35;
            default -> false;
        };
        if (!open) return false;
        // The blow is answered with the perch dodge instead of landing.
        seeThrough(attacker);
        return true;
    }

    /** Dodge up onto the planted spear. Public so hand-authored fights can trigger it directly. */
    public void seeThrough(@Nullable LivingEntity attacker) {
        // Drops any captive, arms the cooldown and plants the spear at his feet before rising onto
        // it.
        if (!(m_9236_() instanceof ServerLevel sl)) return;
        release();
        seeCooldown = phase() >= 3 ? 160 : 240;
        Vec3 planted = onGround(m_20182_());
        setPlanted(true, planted);
        // Under a low ceiling, perch as high as the room allows.
        Vec3 apex = planted.m_82520_(0, 7.15F, 0);
        // The probe height 7.15 equals PERCH_HEIGHT 3.85 plus HEIGHT 3.1 plus 0.2, the room a full
        // perch needs. If the probe is blocked, perchTop sits HEIGHT + 0.2 below the hit and at
        // least 0.5 above the foot; a hit 5 above the foot gives 5 - 3.3 = 1.7.
        Vec3 headroom = openTowards(planted.m_82520_(0, 0.5, 0), apex);
        perchTop = headroom.f_82480_ < apex.f_82480_ - 0.1
                ? new Vec3(planted.f_82479_, Math.max(planted.f_82480_ + 0.5, headroom.f_82480_ - HEIGHT - 0.2), planted.f_82481_)
                : planted.m_82520_(0, PERCH_HEIGHT, 0);
        start(PERCH_UP, PERCH_UP_TICKS);
        beginArc(perchTop, 0.4, PERCH_RISE);
        // A dodge also counts as a charge gain.
        gainCharge();
        Vec3 burst = m_20182_().m_82520_(0, 1.6, 0);
        sl.m_8767_(ParticleTypes.f_175830_, burst.f_82479_, burst.f_82480_, burst.f_82481_, 24, 0.4, 0.8, 0.4, 0.2);
        DivineLightEntity.star(sl, burst, facing(), 2.0, LIGHTNING, 6);
        m_5496_(SoundEvents.f_12052_, 1.4f, 1.2f);
        m_5496_(SoundEvents.f_12315_, 1.4f, 0.8f);
        if (attacker instanceof ServerPlayer sp) {
            sp.m_5661_(Component.m_237115_("message.wukong.yellow_loong.seen_through")
                    .m_130940_(ChatFormatting.AQUA), true);
        }
    }

    /** Bolts crawling along the planted spear. */
    private void poleLightning(ServerLevel sl) {
        Vec3 head = plantedAt();
        double spin = f_19796_.m_188500_() * Math.PI * 2;
        // Bolts crawl anywhere up to 3.35 along the pole, each stepping 1.2 radians round and 0.6
        // to 1.2 up.
        double height = f_19796_.m_188500_() * 3.35;
        Vec3 from = head.m_82520_(Math.cos(spin) * 0.4, height, Math.sin(spin) * 0.4);
        Vec3 to = head.m_82520_(Math.cos(spin + 1.2) * 0.9, height + 0.6 + f_19796_.m_188500_() * 0.6, Math.sin(spin + 1.2) * 0.9);
        DivineLightEntity.bolt(sl, from, to, LIGHTNING, 0.15f, 4);
        sl.m_8767_(ParticleTypes.f_175830_, from.f_82479_, from.f_82480_, from.f_82481_, 3, 0.2, 0.2, 0.2, 0.05);
    }

    private void beginPerchDrop(@Nullable LivingEntity target) {
        // Clears the flag but keeps the stored point, which the no-target branch below reads for
        // its height.
        setPlanted(false, plantedAt());
        Vec3 spot = landingNear(target, 1.6);
        // Lands at the foe's own height, or at the planted height when there is no target.
        spot = new Vec3(spot.f_82479_, target == null ? plantedAt().f_82480_ : target.m_20186_(), spot.f_82481_);
        double dist = spot.m_82546_(m_20182_()).m_165924_();
        // Ticks are the rounded horizontal distance plus 3, clamped to 5..10; 4 blocks gives 7
        // ticks.
        int ticks = Mth.m_14045_((int) Math.round(dist / 1.0) + 3, 5, 10);
        if (target != null) {
            aimDash(target);
            faceNow(dashDirection);
        }
        beginArc(spot, 1.0, ticks);
        start(PERCH_DROP, ticks + 1);
        m_5496_(SoundEvents.f_12232_, 1.4f, 0.7f);
    }

    private void perchLand(ServerLevel sl) {
        m_20242_(false);
        m_20256_(Vec3.f_82478_);
        // Switches to PERCH_LAND before striking, as the other landings do.
        start(PERCH_LAND, PERCH_LAND_TICKS);
        Vec3 spot = bladeSpot(2.2);
        zap(spot, 2.6, 1.0f, 0.9, 0.35);
        strike(4.0, 40, 1.0f, 0.8, 0.3);
        thunderFlash(sl, spot, 2.6, 3, true);
        bladeImpact(sl, spot, 1.3);
        chopTrail(sl, 3.2);
    }

    /** Gathers lightning from the sky, then discharges it all around him. */
    private void springsCharge(ServerLevel sl, @Nullable LivingEntity target, int t) {
        still();
        // Faces the foe only for the first six ticks, then keeps that heading through the charge.
        if (t < SPRINGS_DISCHARGE - 32) faceFoe(target);
        if (t == 2) {
            m_5496_(SoundEvents.f_11669_, 0.8f, 0.6f);
            groundCrack(sl, onGround(bodyPoint(-0.7, 0, 0.2)), 0.6);
        }
        // Sky bolts onto the raised spear tip.
        if (t >= 6 && t < SPRINGS_DISCHARGE && t % 6 == 0) {
            // Six sky bolts land, on ticks 6, 12, 18, 24, 30 and 36, with the thunder pitch rising
            // by 0.02 per tick.
            Vec3 star = bodyPoint(-0.75, 4.3, 0.3);
            DivineLightEntity.bolt(sl, star.m_82520_(f_19796_.m_188583_() * 0.6, 9, f_19796_.m_188583_() * 0.6),
                    star, LIGHTNING, 0.32f, 5);
            sl.m_8767_(ParticleTypes.f_175830_, star.f_82479_, star.f_82480_, star.f_82481_, 10, 0.3, 0.4, 0.3, 0.15);
            m_5496_(SoundEvents.f_12089_, 0.9f, 1.2f + t * 0.02f);
        }
        // Arcs drawn in from around him.
        if (t >= 8 && t < SPRINGS_DISCHARGE && t % 4 == 0) {
            // Inward arcs every fourth tick from 8 to 36, drawn from a ring 3.5 out.
            double spin = f_19796_.m_188500_() * Math.PI * 2;
            Vec3 from = m_20182_().m_82520_(Math.cos(spin) * 3.5, 0.4 + f_19796_.m_188500_() * 2.0, Math.sin(spin) * 3.5);
            DivineLightEntity.bolt(sl, from, bodyPoint(0, 1.6, 0), LIGHTNING, 0.16f, 4);
        }
        if (t == SPRINGS_DISCHARGE - 28) m_5496_(SoundEvents.f_11736_, 1.8f, 0.7f);
        if (t == SPRINGS_DISCHARGE - 6) m_5496_(SoundEvents.f_11739_, 1.8f, 1.4f);
        // The discharge: a 4.6 zap around him, seven bolts including one from the sky, and two
        // flashes.
        if (t == SPRINGS_DISCHARGE) {
            zap(m_20182_(), 4.6, 1.2f, 1.6, 0.5);
            thunderFlash(sl, m_20182_(), 4.6, 7, true);
            YellowLoongBolt.flash(this, m_20182_(), 6.5, 12, 0);
            YellowLoongBolt.flash(this, m_20182_(), 4.6, 8, 2);
            m_5496_(SoundEvents.f_12090_, 2.0f, 1.0f);
            m_5496_(SoundEvents.f_11913_, 1.6f, 0.9f);
        }
    }

    private void beginSpringsAim(@Nullable LivingEntity target, int aim) {
        // Hovers 3.2 above the target's height at his own x and z. The arc is three ticks shorter
        // than the aim, with a minimum of 2, so aims of 8 and 14 ticks get arcs of 5 and 11 and a
        // short hover before the dash.
        int ticks = SPRINGS_AIM_TICKS[aim];
        Vec3 want = target == null ? m_20182_() : new Vec3(m_20185_(), target.m_20186_(), m_20189_());
        Vec3 rise = want.m_82520_(0, 3.2, 0);
        rise = openTowards(m_20182_().m_82520_(0, 1, 0), rise.m_82520_(0, 1, 0)).m_82492_(0, 1, 0);
        beginArc(rise, 0, Math.max(2, ticks - 3));
        start(aim == 0 ? SPRINGS_AIM1 : aim == 1 ? SPRINGS_AIM2 : SPRINGS_AIM3, ticks);
        m_5496_(SoundEvents.f_12230_, 1.2f, 0.8f + aim * 0.1f);
    }

    private void springsAim(ServerLevel sl, @Nullable LivingEntity target, int t) {
        faceFoe(target);
        followArcOrHover(t);
        if (t % 2 == 0) sl.m_8767_(ParticleTypes.f_175830_, m_20185_(), m_20186_() + 1.2, m_20189_(), 3, 0.4, 0.6, 0.4, 0.08);
        // Only the long middle aim gets the rising whoosh every fourth tick.
        if (getAction() == SPRINGS_AIM2 && t % 4 == 0) m_5496_(SoundEvents.f_12317_, 1.0f, 1.0f + t * 0.03f);
    }

    private void beginSpringsDash(@Nullable LivingEntity target) {
        aimDash(target);
        faceNow(dashDirection);
        // The dash ends 0.7 above the target's feet and 3 beyond it; with no target, 7 ahead and
        // 2.4 down.
        Vec3 goal = target == null ? m_20182_().m_82549_(dashDirection.m_82490_(7.0)).m_82520_(0, -2.4, 0)
                : new Vec3(target.m_20185_(), target.m_20186_() + 0.7, target.m_20189_()).m_82549_(dashDirection.m_82490_(3.0));
        goal = openTowards(m_20182_().m_82520_(0, 1, 0), goal.m_82520_(0, 1, 0)).m_82492_(0, 1, 0);
        double dist = goal.m_82554_(m_20182_());
        // Ticks are ceil(distance / 1.8) clamped to 3..8; 9 blocks gives 5 ticks.
        int ticks = Mth.m_14045_((int) Math.ceil(dist / 1.8), 3, 8);
        beginArc(goal, 0, ticks);
        start(SPRINGS_DASH, ticks + 1);
        m_5496_(SoundEvents.f_12519_, 1.6f, 0.9f);
    }

    private void springsDash(ServerLevel sl, int t) {
        faceNow(dashDirection);
        Vec3 before = m_20182_();
        followArc(t);
        // The hit line reaches 1.4 beyond this tick's motion, along its direction.
        Vec3 after = before.m_82549_(m_20184_()).m_82549_(m_20184_().m_82541_().m_82490_(1.4));
        strikeLine(before.m_82520_(0, 1.2, 0), after.m_82520_(0, 1.2, 0), 2.0, 1.0f, 1.0);
        DivineLightEntity.bolt(sl, before.m_82520_(0, 1.2, 0), after.m_82520_(0, 1.2, 0), LIGHTNING, 0.25f, 6);
        sl.m_8767_(ParticleTypes.f_175830_, m_20185_(), m_20186_() + 1.2, m_20189_(), 6, 0.3, 0.5, 0.3, 0.08);
    }

    private void beginSpringsLift(@Nullable LivingEntity target, int ticks) {
        // The lift point is 6 above the foe and 1.2 back along his heading, or 5 straight up with
        // no target. The arc leaves two ticks of hover.
        Vec3 above = target == null ? m_20182_().m_82520_(0, 5.0, 0)
                : new Vec3(target.m_20185_(), target.m_20186_() + 6.0, target.m_20189_()).m_82546_(facing().m_82490_(1.2));
        above = openTowards(m_20182_().m_82520_(0, 1, 0), above.m_82520_(0, 1, 0)).m_82492_(0, 1, 0);
        beginArc(above, 0.8, ticks - 2);
        start(SPRINGS_LIFT, ticks);
        m_5496_(SoundEvents.f_12230_, 1.6f, 0.5f);
    }

    private void springsLift(ServerLevel sl, @Nullable LivingEntity target, int t) {
        faceFoe(target);
        followArcOrHover(t);
        // diveSpot follows the foe until three ticks before the lift ends; with 12 ticks that is
        // through tick 9, leaving the foe those last ticks to move.
        if (t <= actionTicksTotal() - 3) {
            diveSpot = target == null
                    ? new Vec3(m_20185_(), groundY(sl, m_20185_(), m_20189_(), m_20186_(), 16, m_20186_() - 6), m_20189_())
                    : new Vec3(target.m_20185_(), target.m_20186_(), target.m_20189_()).m_82546_(facing().m_82490_(1.2));
        }
        if (t % 2 == 0) {
            Vec3 tip = bodyPoint(0, 4.6, -0.3);
            DivineLightEntity.bolt(sl, tip, tip.m_82549_(randomDirection(-0.4).m_82490_(1.3)), LIGHTNING, 0.2f, 3);
        }
    }

    private void beginSpringsFall() {
        // Ticks are ceil(distance / 1.7) clamped to 3..8, plus two ticks of slack in the action.
        double dist = Math.max(1.0, m_20182_().m_82554_(diveSpot));
        int ticks = Mth.m_14045_((int) Math.ceil(dist / 1.7), 3, 8);
        beginArc(diveSpot, 0, ticks);
        start(SPRINGS_FALL, ticks + 2);
        m_5496_(SoundEvents.f_12232_, 1.8f, 0.6f);
    }

    private void springsLand(ServerLevel sl) {
        m_20242_(false);
        m_20256_(Vec3.f_82478_);
        // The last dive goes to SPRINGS_END; the others go to SPRINGS_LAND and another lift.
        springsCrashes--;
        boolean last = springsCrashes <= 0;
        start(last ? SPRINGS_END : SPRINGS_LAND, last ? SPRINGS_END_TICKS : SPRINGS_LAND_TICKS);
        zap(m_20182_(), 5.0, 1.5f, 1.8, 0.6);
        thunderFlash(sl, m_20182_(), 5.0, 8, true);
        // Six sky bolts about 60 degrees apart, 3 to 5 blocks out.
        for (int i = 0; i < 6; i++) {
            Vec3 side = Vec3.m_82498_(0, f_20883_ + i * 60f + f_19796_.m_188501_() * 20f);
            skyBolt(sl, onGround(m_20182_().m_82549_(side.m_82490_(3.0 + f_19796_.m_188500_() * 2.0))));
        }
        YellowLoongBolt.flash(this, m_20182_(), 8, 12, 0);
        bladeImpact(sl, bladeSpot(1.8), 2.2);
        m_5496_(SoundEvents.f_12090_, 2.0f, 0.9f);
        m_5496_(SoundEvents.f_11913_, 2.0f, 0.7f);
    }

    private void beginBackstep(@Nullable LivingEntity target) {
        // Hops 4 back along his heading, with the arc over 8 of the 12 ticks. The charge gain
        // makes backing off count toward the springs.
        faceFoe(target);
        Vec3 goal = m_20182_().m_82546_(facing().m_82490_(4.0));
        goal = openTowards(m_20182_().m_82520_(0, 1, 0), goal.m_82520_(0, 1, 0)).m_82492_(0, 1, 0);
        chainLeft = 0;
        start(BACKSTEP, BACKSTEP_TICKS);
        beginArc(goal, 1.0, BACKSTEP_TICKS - 4);
        m_5496_(SoundEvents.f_12230_, 1.2f, 0.8f);
        gainCharge();
    }

    @Override
    protected void reactToBlow(DamageSource source, float amount) {
        // Every blow taken is stamped for the backstep check in checkPhases.
        recentBlows.add(f_19797_);
        // A heavy blow during the springs charge breaks it.
        if (getAction() == SPRINGS_CHARGE && stageTime < SPRINGS_DISCHARGE && heavy(amount)) {
            // A heavy blow before the discharge staggers him and holds the springs for three
            // breathers. The charge stays full, so the springs can return once breather has
            // counted springsDelay down to 0.
            springsDelay = 3;
            start(STAGGER, STAGGER_TICKS);
            tellNearby("message.wukong.yellow_loong.broken", ChatFormatting.GRAY);
        }
    }

    // =====================================================================
    // Geometry helpers
    // =====================================================================

    /** x/z of {@code at}, y dropped to the floor. */
    private Vec3 onGround(Vec3 at) {
        // Searches 10 blocks down from two above the higher of the point and his feet, falling
        // back to his own y.
        return new Vec3(at.f_82479_, groundY(m_9236_(), at.f_82479_, at.f_82481_, Math.max(at.f_82480_, m_20186_()) + 2, 10, m_20186_()), at.f_82481_);
    }

    /** Top of the walkable surface under {@code x,z} from {@code fromY} down, {@code fallback} if none is found. */
    public static double groundY(Level level, double x, double z, double fromY, int searchDepth, double fallback) {
        // Scans one column from floor(fromY) down through searchDepth + 1 blocks. Blocks whose
        // collision shape is empty are passed over. The first other block returns y plus its
        // shape's value on Direction.Axis.Y; for example 64.5 for a half-height shape at 64.
        var pos = new BlockPos.MutableBlockPos();
        int top = Mth.m_14107_(fromY);
        for (int y = top; y >= top - searchDepth; y--) {
            pos.m_122178_(Mth.m_14107_(x), y, Mth.m_14107_(z));
            BlockState state = level.m_8055_(pos);
            if (state.m_60795_()) continue;
            VoxelShape shape = state.m_60812_(level, pos);
            if (!shape.m_83281_()) return y + shape.m_83297_(Direction.Axis.Y);
        }
        return fallback;
    }

    // =====================================================================
    // Feedback
    // =====================================================================

    @Override protected SoundEvent m_7515_() { return SoundEvents.f_11861_; }
    @Override protected float m_6121_() { return 1.3f; }
    /**
     * Pitch centres on 0.62 with up to 0.03 either way.
     */
    @Override public float m_6100_() { return 0.62f + (f_19796_.m_188501_() - 0.5f) * 0.06f; }
    @Override protected SoundEvent m_7975_(DamageSource source) { return SoundEvents.f_11866_; }
    @Override protected SoundEvent m_5592_() { return SoundEvents.f_11894_; }
    @Override public int m_8100_() { return 320; }

    @Override
    public void m_6667_(DamageSource source) {
        // Lets go of any captive before the parent's death handling. The spear is then planted on
        // the ground 0.55 to one side and 0.9 ahead.
        release();
        super.m_6667_(source);
        if (!m_9236_().f_46443_) setPlanted(true, onGround(bodyPoint(-0.55, 0, 0.9)));
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Only the charge is written here.
        tag.m_128405_("Charge", getCharge());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Without the key the registered default stays. A stored value still passes through
        // setCharge's clamp.
        if (tag.m_128441_("Charge")) setCharge(tag.m_128451_("Charge"));
    }

    @Override
    protected void cleanUp(ServerLevel sl) {
        release();
        // Removes any captive and every YellowLoongBolt he owns within 64 blocks.
        AABB arena = m_20191_().m_82400_(64);
        for (YellowLoongBolt bolt : sl.m_6443_(YellowLoongBolt.class, arena,
                b -> b.owner() == this)) {
            bolt.m_146870_();
        }
    }
}
