/*
 * Runs a boss-fight form that a player rides and steers: each server tick, control() counts down
 * cooldowns and timers, turns the rider's swing, jump, sneak and double-tap input into punches,
 * heavy moves, the rock stance and dodges, then runAction() steps the current action and calls
 * finish() when its ticks run out. The current action, a serial counter, qi points, state flags
 * and the finisher index are synced data, so clients can restart animations whenever the serial
 * changes. Qi is earned by landed punches and deflections and spent on finishers and slams, which
 * also heal. Public hooks let other code hold, burn, awaken, release or free the monkey, or make
 * it execute a king. The damage override halves incoming damage, keeps health at 1 or more, and
 * turns a lethal blow into CRUMBLE, which ends the ride via end().
 */
package com.elneren.wukong.boss.heavenlykings;

import com.elneren.wukong.entity.DivineLightEntity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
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
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.util.ObfuscationReflectionHelper;

/**
 * Gauntlet fighter driven by a rider rather than by AI. The HeavenlyKingsFighter overrides near
 * the end decide who counts as a foe, whose blow it is, and what happens after a hit.
 */
public class HeavenlyKingsMonkeyEntity extends PathfinderMob implements HeavenlyKingsFighter {

    // ---------- Actions ----------

    public static final int IDLE = 0;
    public static final int FORM = 1;
    /**
     * Action codes 3 and 4 are the second and third punches and have no names, so code tests for a
     * punch with the range PUNCH_1..PUNCH_4, that is, 2..5.
     */
    public static final int PUNCH_1 = 2;
    public static final int PUNCH_4 = 5;
    public static final int FINISH = 6;
    public static final int WINDUP = 7;
    public static final int SLAM_LEAP = 8;
    public static final int SLAM_LAND = 9;
    public static final int ROCK = 10;
    public static final int DODGE = 11;
    public static final int ICE_BATH = 12;
    public static final int FIRE_BATH = 13;
    public static final int STAGGER = 14;
    public static final int HELD = 15;
    public static final int BURNING = 16;
    public static final int AWAKEN = 17;
    public static final int CRUMBLE = 18;
    public static final int RELEASE = 19;
    public static final int EXECUTE = 20;
    /**
     * Sizes LENGTH, so every action code must stay below 21.
     */
    public static final int ACTION_COUNT = 21;

    /**
     * Default length in ticks for each action code, loaded by next(). IDLE keeps 0. For HELD and
     * BURNING, runAction() compares stageTime with this length instead of counting down
     * actionTicks. FINISH's 20 is replaced by FINISH_LENGTH in finisher().
     */
    public static final int[] LENGTH = new int[ACTION_COUNT];
    static {
        // Pairs of {action code, ticks}; the bare 3 and 4 are the two middle punches.
        int[][] lengths = {
                {FORM, 40}, {PUNCH_1, 10}, {3, 10}, {4, 12}, {PUNCH_4, 12}, {FINISH, 20}, {WINDUP, 4},
                {SLAM_LEAP, 14}, {SLAM_LAND, 16}, {ROCK, 40}, {DODGE, 10}, {ICE_BATH, 20}, {FIRE_BATH, 24},
                {STAGGER, 14}, {HELD, 200}, {BURNING, 400}, {AWAKEN, 30}, {CRUMBLE, 40}, {RELEASE, 30},
                {EXECUTE, 60}
        };
        for (int[] entry : lengths) {
            LENGTH[entry[0]] = entry[1];
        }
    }

    /** Strength of the four basic blows; each lands at PUNCH_HIT. */
    public static final float[] PUNCH = {1.10F, 1.10F, 2.25F, 2.25F};
    /**
     * Value of t in punching() on which a punch deals damage. Because stageTime is
     * post-incremented, stageTime is 5 after that tick, so landed() reports true from the next
     * input read onward.
     */
    public static final int PUNCH_HIT = 4;
    /** Slam strength for each number of qi segments spent. */
    public static final float[] SLAM = {2.85F, 6.30F, 5.45F, 6.58F, 16.05F};
    /** Slam blows landed for each number of qi segments spent. */
    public static final int[] SLAM_BLOWS = {1, 1, 2, 2, 1};
    /** Share of max health healed per qi segment spent. */
    public static final float HEAL_PER_SEGMENT = 0.15F;

    // ---------- Finishers ----------

    public static final int SHOULDER = 0;
    /**
     * Finisher codes follow the pattern (blow - 1) * 2 + stage for blows 1 to 3. For example, the
     * second punch at stage 0 gives HEADBUTT and at stage 1 gives UPPERCUT. The fourth punch only
     * maps to SPIN_PUNCH.
     */
    public static final int LEAP_PUNCH = 1;
    public static final int HEADBUTT = 2;
    public static final int UPPERCUT = 3;
    public static final int KICK = 4;
    public static final int FLYING_KICK = 5;
    public static final int SPIN_PUNCH = 6;
    public static final int FINISHER_COUNT = 7;

    /**
     * All FINISH_* arrays are indexed by finisher code. FINISH_LENGTH becomes actionTicks, and
     * FINISH_HIT is the t of impact, which must stay below the length minus one or the hit never
     * runs.
     */
    public static final int[] FINISH_LENGTH = {16, 20, 14, 16, 14, 20, 22};
    public static final int[] FINISH_HIT = {6, 11, 6, 7, 6, 11, 13};
    public static final float[] FINISH_STRENGTH = {2.0F, 2.6F, 2.0F, 2.6F, 2.2F, 3.0F, 3.4F};
    public static final double[] FINISH_REACH = {4.6, 6.0, 4.6, 5.0, 5.4, 6.4, 6.0};
    /**
     * Half-angle in degrees of the hit cone; a value of 180 or more switches finishing() to the
     * all-round foesAround().
     */
    public static final double[] FINISH_ANGLE = {70, 55, 50, 55, 55, 50, 180};
    /**
     * Knockback strength passed to knock() for each finisher.
     */
    public static final double[] FINISH_PUSH = {0.9, 0.6, 0.5, 0.6, 0.8, 2.2, 1.2};

    // ---------- Qi ----------

    public static final float[] QI_SEGMENT = {60, 80, 100, 140};
    /**
     * Equals the sum of QI_SEGMENT (60 + 80 + 100 + 140), so getQi() reaches exactly 4 at the cap.
     */
    public static final float QI_MAX = 380F;
    /**
     * Added once per punch that hits anything, however many foes it hits.
     */
    public static final float QI_PER_HIT = 20F;
    /**
     * Gained only on the first deflection of each ROCK stance, because rockGained is reset in
     * rockSolid().
     */
    public static final float QI_PER_DEFLECT = 75F;
    /** Spent per finisher. */
    public static final float QI_PER_FINISHER = 60F;

    // ---------- Timing & stats ----------

    public static final int ROCK_COOLDOWN = 160;
    /**
     * Ticks a bath stays on after it takes effect; control() counts it down.
     */
    public static final int SPELL_TICKS = 400;
    /**
     * Charged when the spell starts, so after a 400-tick bath there are about 200 more ticks
     * before the same spell can be cast again.
     */
    public static final int SPELL_COOLDOWN = 600;
    /**
     * Ticks of IDLE after a punch or finisher during which punch() continues the chain and heavy()
     * can still fire a finisher.
     */
    public static final int COMBO_GRACE = 8;
    /**
     * Reach of the basic punches, measured by foesInFront() from the monkey's centre to the near
     * side of the foe.
     */
    public static final double REACH = 5.2;

    // ---------- Synced data ----------

    private static final EntityDataAccessor<Integer> DATA_ACTION = SynchedEntityData.m_135353_(HeavenlyKingsMonkeyEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Incremented on every setAction(), so repeating the same action is still seen as a new start;
     * m_7350_ uses the change to reset actionStart.
     */
    private static final EntityDataAccessor<Integer> DATA_SERIAL = SynchedEntityData.m_135353_(HeavenlyKingsMonkeyEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Raw qi points kept between 0 and QI_MAX by setQiPoints(); getQi() converts them to segments.
     */
    private static final EntityDataAccessor<Float> DATA_QI = SynchedEntityData.m_135353_(HeavenlyKingsMonkeyEntity.class, EntityDataSerializers.f_135029_);
    /**
     * Bitmask of the ICE_KNOWN, ICE_ON, AWAKENED, ROCK_READY and FIRE_ON bits below, changed
     * through setFlag().
     */
    private static final EntityDataAccessor<Integer> DATA_FLAGS = SynchedEntityData.m_135353_(HeavenlyKingsMonkeyEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Index into the FINISH_* arrays for the current or most recent finisher.
     */
    private static final EntityDataAccessor<Integer> DATA_FINISHER = SynchedEntityData.m_135353_(HeavenlyKingsMonkeyEntity.class, EntityDataSerializers.f_135028_);

    public static final int ICE_KNOWN = 1;
    public static final int ICE_ON = 2;
    public static final int AWAKENED = 4;
    /**
     * Copied from rockCooldown == 0 every server tick so clients can show when the stance is
     * ready.
     */
    public static final int ROCK_READY = 8;
    public static final int FIRE_ON = 16;

    // ---------- Rider hook ----------

    @Nullable
    private static Field jumpingField;
    /**
     * Makes the reflective lookup in jumping() run only once. If it fails, jumping() returns false
     * from then on and the jump key never triggers heavy().
     */
    private static boolean lookedForJumping;

    // ---------- Server state ----------

    private int stageTime;
    /**
     * Countdown set by next() (or by finisher() for FINISH); when it reaches 0, runAction() calls
     * finish() instead of the action's body.
     */
    private int actionTicks;
    /**
     * Cooldowns, each decremented toward 0 once per server tick in control().
     */
    private int rockCooldown, iceCooldown, fireCooldown;
    /**
     * Remaining bath ticks; when one reaches 0 its ICE_ON or FIRE_ON flag is cleared.
     */
    private int iceTime, fireTime;
    private int dodgeCooldown;
    /**
     * Qi segments spent on the current slam, 0 to 4; indexes SLAM and SLAM_BLOWS.
     */
    private int slamSpent;
    /**
     * Slam hits still owed; set at the start of SLAM_LAND and reduced by each slamHit().
     */
    private int slamBlowsLeft;
    private boolean rockGained;

    /**
     * Values from the previous tick, used to act only on the tick an input goes from up to down.
     */
    private boolean swingArmed, jumpWasDown, sneakWasDown;
    private int lastForward, lastStrafe;
    /**
     * Direction and age of the last new movement press, for double-tap dodges; tapTicks is set to
     * 100 after a dodge so a third tap cannot dodge again at once.
     */
    private int tapForward, tapStrafe, tapTicks;
    /**
     * Number (1 to 4) of the last punch in the chain, or the blow a finisher was built on; 0 means
     * no chain.
     */
    private int comboBlow;
    /** Finisher stage of the current combo, -1 when none. */
    private int comboStage = -1;
    /**
     * Grace ticks left, set to COMBO_GRACE when a punch or finisher ends; when it reaches 0 while
     * IDLE, the chain is forgotten.
     */
    private int comboTicks;

    /**
     * Start and end points of the slam or execute leap; runAction() and executing() interpolate
     * between them.
     */
    private Vec3 leapFrom = Vec3.f_82478_;
    private Vec3 leapTo = Vec3.f_82478_;
    /**
     * Flat unit direction of the current dodge, set in dodge().
     */
    private Vec3 dodgeDir = Vec3.f_82478_;
    private final Set<UUID> struck = new HashSet<>();
    /**
     * UUIDs of foes set on fire, each mapped to its remaining burn ticks; burnFoes() counts them
     * down and removes finished entries.
     */
    private final Map<UUID, Integer> burning = new HashMap<>();

    /**
     * directorId is set only by become(); director() turns it back into an entity on each call.
     */
    @Nullable
    private UUID directorId;
    @Nullable
    private UUID executingId;
    /**
     * Set once the monkey is ending, so mayDismount() lets the rider off.
     */
    private boolean releasing;
    /**
     * flooring is true only during the super damage call; during that call, a health value below 1
     * is raised to 1 and lethal is set.
     */
    private boolean flooring;
    private boolean lethal;
    /**
     * Value of f_19797_ when DATA_SERIAL last changed; actionAge() measures from it.
     */
    private int actionStart;
    /**
     * Ticks the stored director has been missing; past 40, control() calls release().
     */
    private int orphanTicks;

    public HeavenlyKingsMonkeyEntity(EntityType<? extends HeavenlyKingsMonkeyEntity> type, Level level) {
        // Health comes from HeavenlyKingsConfig on the server only, and the current health is set
        // to the new maximum so the monkey starts full.
        super(type, level);
        m_274367_(1.6F); // step height
        if (!level.f_46443_) {
            m_21051_(Attributes.f_22276_).m_22100_(HeavenlyKingsConfig.monkeyHealth());
            m_21153_(m_21233_());
        }
    }

    public static AttributeSupplier.Builder createAttributes() {
        // The 220 maximum health here is a default; on the server the constructor replaces it with
        // the config value.
        return PathfinderMob.m_21552_()
                .m_22268_(Attributes.f_22276_, 220.0)
                .m_22268_(Attributes.f_22281_, 6.6)
                .m_22268_(Attributes.f_22284_, 0.0)
                .m_22268_(Attributes.f_22278_, 1.0)
                .m_22268_(Attributes.f_22279_, 0.3)
                .m_22268_(Attributes.f_22277_, 32.0);
    }

    /** Spawns the monkey at the player and seats the player on it. */
    public static HeavenlyKingsMonkeyEntity become(ServerLevel level, ServerPlayer player, HeavenlyKingsEntity director) {
        // Copies the player's position and yaw, adds the monkey to the level, seats the player on
        // it, then starts FORM so the intro runs with the rider aboard.
        HeavenlyKingsMonkeyEntity monkey = new HeavenlyKingsMonkeyEntity(HeavenlyKingsRegistry.MONKEY.get(), level);
        monkey.m_7678_(player.m_20185_(), player.m_20186_(), player.m_20189_(), player.m_146908_(), 0.0F);
        monkey.m_5616_(player.m_146908_());
        monkey.m_5618_(player.m_146908_());
        monkey.directorId = director.m_20148_();
        level.m_7967_(monkey);
        player.m_8127_();
        player.m_7998_(monkey, true);
        monkey.next(FORM);
        return monkey;
    }

    /**
     * Empty override, so the monkey's movement comes from control() and the rider's input.
     */
    protected void m_8099_() { }

    // ---------- Synced data ----------

    @Override
    protected void m_8097_() {
        // Flags start with ROCK_READY set, so a new monkey shows the stance as available before
        // control() first runs.
        super.m_8097_();
        f_19804_.m_135372_(DATA_ACTION, IDLE);
        f_19804_.m_135372_(DATA_SERIAL, 0);
        f_19804_.m_135372_(DATA_QI, 0F);
        f_19804_.m_135372_(DATA_FLAGS, ROCK_READY);
        f_19804_.m_135372_(DATA_FINISHER, SHOULDER);
    }

    @Override
    public void m_7350_(EntityDataAccessor<?> key) {
        super.m_7350_(key);
        // Runs whenever a synced value changes; only a new serial restarts the animation clock, so
        // changes to qi or flags leave it alone.
        if (DATA_SERIAL.equals(key)) {
            actionStart = f_19797_;
        }
    }

    public int getAction() {
        return f_19804_.m_135370_(DATA_ACTION);
    }

    public int getActionSerial() {
        return f_19804_.m_135370_(DATA_SERIAL);
    }

    /**
     * Partial-tick age of the current action, clamped so it is never negative.
     */
    public float actionAge(float partial) {
        return Math.max(0, f_19797_ - actionStart + partial);
    }

    public int getFinisher() {
        return f_19804_.m_135370_(DATA_FINISHER);
    }

    public float getQiPoints() {
        return f_19804_.m_135370_(DATA_QI);
    }

    public void setQiPoints(float points) {
        // For example, 400 points is stored as 380 and -20 is stored as 0.
        f_19804_.m_135381_(DATA_QI, Mth.m_14036_(points, 0F, QI_MAX));
    }

    /**
     * Turns raw points into fractional segments by walking the unequal segment sizes. For 150
     * points: 150 passes the first edge (60) and the second (140), then lands in the third
     * segment, giving 2 + 10/100 = 2.1. At 380 the loop finishes and 4 is returned.
     */
    public float getQi() {
        float points = getQiPoints();
        float edge = 0F;
        for (int i = 0; i < 4; i++) {
            if (points < edge + QI_SEGMENT[i]) {
                return i + (points - edge) / QI_SEGMENT[i];
            }
            edge += QI_SEGMENT[i];
        }
        return 4F;
    }

    /**
     * Inverse of getQi(): each segment is filled by the part of the value that falls in it. For
     * example, 2.5 gives 60 + 80 + 0.5 × 100 = 190 points.
     */
    public void setQi(float segments) {
        float points = 0F;
        for (int i = 0; i < 4; i++) {
            points += Mth.m_14036_(segments - i, 0F, 1F) * QI_SEGMENT[i];
        }
        setQiPoints(points);
    }

    public int qiSegments() {
        // The small epsilon keeps values a hair below a whole number from rounding down; 379
        // points gives about 3.99, so 3 segments.
        return (int) Math.floor(getQi() + 0.0001F);
    }

    /**
     * Negative amounts spend qi; the result is clamped by setQiPoints().
     */
    private void addQi(float points) {
        setQiPoints(getQiPoints() + points);
    }

    private boolean flag(int bit) {
        return (f_19804_.m_135370_(DATA_FLAGS) & bit) != 0;
    }

    private void setFlag(int bit, boolean on) {
        // Read-modify-write of the whole bitmask, leaving the other bits unchanged.
        int flags = f_19804_.m_135370_(DATA_FLAGS);
        f_19804_.m_135381_(DATA_FLAGS, on ? flags | bit : flags & ~bit);
    }

    public boolean knowsIceBath() {
        return flag(ICE_KNOWN);
    }

    public boolean isIceBathOn() {
        return flag(ICE_ON);
    }

    public boolean isFireBathOn() {
        return flag(FIRE_ON);
    }

    public boolean isAwakened() {
        return flag(AWAKENED);
    }

    public boolean isRockReady() {
        return flag(ROCK_READY);
    }

    @Nullable
    public ServerPlayer rider() {
        // Only a ServerPlayer passenger counts here; riderPlayer() accepts any Player and is used
        // where either side may call.
        return m_146895_() instanceof ServerPlayer player ? player : null;
    }

    @Nullable
    public Player riderPlayer() {
        return m_146895_() instanceof Player player ? player : null;
    }

    public boolean mayDismount() {
        // Refuses dismounting until end() or removal has set releasing, or the monkey is gone or
        // dead.
        return releasing || m_213877_() || !m_6084_();
    }

    public boolean busy() {
        // Actions that lock out rider input; control() skips readInput() while one of them runs.
        int action = getAction();
        return action == HELD || action == BURNING || action == CRUMBLE || action == RELEASE || action == FORM || action == AWAKEN || action == EXECUTE;
    }

    @Nullable
    public HeavenlyKingsEntity director() {
        // Looked up by UUID on the server level each time; returns null on a client, when no
        // director was set, or when the lookup does not find a HeavenlyKingsEntity.
        return directorId != null && m_9236_() instanceof ServerLevel level && level.m_8791_(directorId) instanceof HeavenlyKingsEntity director ? director : null;
    }

    private void setAction(int action) {
        // The serial is bumped even when the action code does not change, so a repeat still
        // restarts the animation.
        f_19804_.m_135381_(DATA_ACTION, action);
        f_19804_.m_135381_(DATA_SERIAL, f_19804_.m_135370_(DATA_SERIAL) + 1);
    }

    private void next(int action) {
        // Full restart of an action: a new serial, a zeroed stage clock, the default length and an
        // empty struck set.
        setAction(action);
        stageTime = 0;
        actionTicks = LENGTH[action];
        struck.clear();
    }

    private void idle() {
        // Also clears the m_20242_ flag that hold() and the leaps set, so every return to IDLE
        // drops it.
        m_20242_(false);
        setAction(IDLE);
        stageTime = 0;
        actionTicks = 0;
    }

    // ---------- Input ----------

    /** Whether the current blow has already struck. */
    private boolean landed() {
        // Only punches and finishers can be past their impact; every other action reports false.
        int action = getAction();
        if (action >= PUNCH_1 && action <= PUNCH_4) {
            return stageTime > PUNCH_HIT;
        }
        if (action == FINISH) {
            return stageTime > FINISH_HIT[getFinisher()];
        }
        return false;
    }

    private boolean free() {
        // A new attack may start from IDLE or cancel the recovery of a blow that has already
        // struck.
        return getAction() == IDLE || landed();
    }

    public boolean punch() {
        // Chains punches: the second and third punch move to the next code, and anything else
        // (including the fourth punch or a finisher) starts again at PUNCH_1.
        if (!free()) {
            return false;
        }
        int action = getAction();
        int blow = action >= PUNCH_1 && action < PUNCH_4 ? action + 1 : PUNCH_1;
        // A follow-up can also come out shortly after the last blow has finished.
        if (action == IDLE && comboTicks > 0 && comboStage < 0 && comboBlow > 0 && comboBlow < 4) {
            blow = PUNCH_1 + comboBlow;
        }
        faceRider();
        // A plain punch clears the finisher stage, so the next heavy move can start a new stage-0
        // finisher.
        comboStage = -1;
        next(blow);
        return true;
    }

    public boolean heavy() {
        // A finisher needs a chain blow, 60 qi, and either no finisher yet or a first finisher not
        // on blow 4. Stage 0 comes first, then stage 1 on the same blow. For example, punch,
        // punch, heavy gives HEADBUTT and heavy again gives UPPERCUT. Anything else falls back to
        // slam().
        int blow = comboBlowNow();
        if (blow > 0 && getQiPoints() >= QI_PER_FINISHER && (comboStage < 0 || blow < 4)) {
            return finisher(blow, comboStage < 0 ? 0 : 1);
        }
        return slam();
    }

    /**
     * Returns the blow a finisher can build on: a punch that has landed, a landed stage-0 finisher
     * below blow 4, or a chain still inside its grace window. Returns 0 otherwise.
     */
    private int comboBlowNow() {
        int action = getAction();
        if (action >= PUNCH_1 && action <= PUNCH_4 && landed()) {
            return action - PUNCH_1 + 1;
        }
        if (action == FINISH && landed() && comboStage == 0 && comboBlow < 4) {
            return comboBlow;
        }
        if (action == IDLE && comboTicks > 0 && comboBlow > 0 && (comboStage < 0 || comboStage == 0 && comboBlow < 4)) {
            return comboBlow;
        }
        return 0;
    }

    public boolean finisher(int blow, int stage) {
        // Blow 4 allows only stage 0. Unlike punch() and slam(), free() is not checked here, so
        // callers must make sure the monkey can act.
        if (getQiPoints() < QI_PER_FINISHER || blow < 1 || blow > 4 || stage < 0 || stage > 1 || blow == 4 && stage == 1) {
            return false;
        }
        int which = blow == 4 ? SPIN_PUNCH : (blow - 1) * 2 + stage;
        addQi(-QI_PER_FINISHER);
        // Each finisher heals 15% of maximum health, the same as one slam segment.
        m_5634_(m_21233_() * HEAL_PER_SEGMENT);
        comboBlow = blow;
        comboStage = stage;
        faceRider();
        // Snaps to the nearest foe within 10 blocks and a 60° half-angle of the rider's facing, if
        // there is one.
        LivingEntity foe = foeAhead(10, 60);
        if (foe != null) {
            faceTowards(foe.m_20182_());
        }
        f_19804_.m_135381_(DATA_FINISHER, which);
        next(FINISH);
        // Must come after next(), which loaded the generic FINISH length of 20.
        actionTicks = FINISH_LENGTH[which];
        if (m_9236_() instanceof ServerLevel level) {
            level.m_8767_(ParticleTypes.f_123748_, m_20185_(), m_20227_(0.6), m_20189_(), 10, 1.0, 1.6, 1.0, 0.0);
        }
        return true;
    }

    public boolean slam() {
        if (!free()) {
            return false;
        }
        // Spends all qi, capped at 4 segments for the SLAM tables. For example, a full 380 points
        // gives 4 segments, heals 60% of maximum health, and makes one 16.05-strength blow.
        slamSpent = Math.min(4, qiSegments());
        setQiPoints(0F);
        comboBlow = 0;
        comboStage = -1;
        if (slamSpent > 0) {
            m_5634_(m_21233_() * HEAL_PER_SEGMENT * slamSpent);
        }
        faceRider();
        LivingEntity foe = foeAhead(14, 50);
        // With a foe, the landing point is 2.2 blocks plus half the foe's width short of the foe,
        // on the flat line from the monkey; without one, it is 6 blocks straight ahead.
        Vec3 to = foe == null
                ? m_20182_().m_82549_(facing().m_82490_(6))
                : foe.m_20182_().m_82546_(foe.m_20182_().m_82546_(m_20182_()).m_82542_(1, 0, 1).m_82541_()
                        .m_82490_(foe.m_20205_() * 0.5 + 2.2));
        if (foe != null) {
            faceTowards(foe.m_20182_());
        }
        // The wall test runs 1 block above the ground so the floor does not count as a wall, and
        // the result is lowered back by 1.
        to = openTowards(m_20182_().m_82520_(0, 1, 0), to.m_82520_(0, 1, 0)).m_82492_(0, 1, 0);
        leapFrom = m_20182_();
        // The height comes from a downward ray that starts 3 blocks above the chosen point.
        leapTo = new Vec3(to.f_82479_, groundBelow(to.m_82520_(0, 3, 0)), to.f_82481_);
        next(WINDUP);
        m_5496_(SoundEvents.f_12363_, 1.6F, 0.7F);
        if (m_9236_() instanceof ServerLevel level && slamSpent > 0) {
            level.m_8767_(ParticleTypes.f_123748_, m_20185_(), m_20227_(0.6), m_20189_(), 10 + 8 * slamSpent, 1.0, 1.6, 1.0, 0.0);
        }
        return true;
    }

    public boolean rockSolid() {
        // Unlike attacks, the stance does not check free(), so it can cut a punch short. It is
        // refused while busy, dodging or in a slam leap.
        if (rockCooldown > 0 || busy() || getAction() == DODGE || getAction() == SLAM_LEAP || getAction() == SLAM_LAND) {
            return false;
        }
        // The cooldown starts when the stance begins, and rockGained is reset so this stance can
        // give deflect qi once.
        rockCooldown = ROCK_COOLDOWN;
        rockGained = false;
        next(ROCK);
        m_5496_(SoundEvents.f_11669_, 1.2F, 0.6F);
        m_5496_(SoundEvents.f_12447_, 1.6F, 0.5F);
        if (m_9236_() instanceof ServerLevel level) {
            DivineLightEntity.burst(level, m_20182_().m_82520_(0, 3.2, 0), new Vec3(0, 1, 0), 4, 0xFFC23D, 0.2F, 10);
        }
        return true;
    }

    public boolean spell() {
        // An awakened monkey with fire ready casts fire; otherwise it tries ice, which fails
        // unless the ice bath is known and ready.
        if (isAwakened() && fireCooldown == 0) {
            return fireBath();
        }
        return iceBath();
    }

    public boolean iceBath() {
        if (!knowsIceBath() || iceCooldown > 0 || !free()) {
            return false;
        }
        // The cooldown is charged here, but the bath itself takes effect only at t == 8 in
        // runAction(); the fire bath does the same at t == 10.
        iceCooldown = SPELL_COOLDOWN;
        next(ICE_BATH);
        return true;
    }

    public boolean fireBath() {
        if (!isAwakened() || fireCooldown > 0 || !free()) {
            return false;
        }
        fireCooldown = SPELL_COOLDOWN;
        next(FIRE_BATH);
        return true;
    }

    public boolean dodge(Vec3 direction) {
        // A direction shorter than 0.01 blocks is refused; the 16-tick cooldown and the flattened
        // direction apply only to accepted dodges.
        if (dodgeCooldown > 0 || busy() || getAction() == SLAM_LEAP || getAction() == SLAM_LAND || direction.m_82556_() < 1.0E-4) {
            return false;
        }
        dodgeCooldown = 16;
        dodgeDir = direction.m_82542_(1, 0, 1).m_82541_();
        next(DODGE);
        m_5496_(SoundEvents.f_12317_, 1.2F, 0.6F);
        return true;
    }

    public void learnIceBath() {
        // Safe to call repeatedly; the message is sent only the first time.
        if (knowsIceBath()) {
            return;
        }
        setFlag(ICE_KNOWN, true);
        if (rider() != null) {
            rider().m_5661_(Component.m_237115_("message.wukong.four_heavenly_kings.ice_bath").m_130940_(ChatFormatting.AQUA), false);
        }
    }

    // ---------- Director hooks ----------

    /** Held in place, unless already crumbling, releasing or executing. */
    public void hold() {
        // Otherwise sets m_20242_ and starts HELD, which zeroes motion each tick and calls letGo()
        // after more than 200 ticks.
        if (getAction() == CRUMBLE || getAction() == RELEASE || getAction() == EXECUTE) {
            return;
        }
        m_20242_(true);
        next(HELD);
    }

    /** Ends a hold with a stagger. */
    public void letGo() {
        // Only a HELD monkey is released; any other action is left alone.
        if (getAction() != HELD) {
            return;
        }
        m_20242_(false);
        next(STAGGER);
    }

    public void startBurning() {
        // BURNING ignores actionTicks; after more than 400 ticks, runAction() calls awaken().
        m_20242_(false);
        next(BURNING);
    }

    public void awaken() {
        // Restores full health and sets AWAKENED, which makes heavy blows and slams hit 1.25 times
        // harder, lets heavy hits set foes burning, and allows the fire bath.
        m_21153_(m_21233_());
        setFlag(AWAKENED, true);
        next(AWAKEN);
        if (m_9236_() instanceof ServerLevel level) {
            Vec3 chest = m_20182_().m_82520_(0, 3.4, 0);
            DivineLightEntity.burst(level, chest, new Vec3(0, 1, 0), 8, 0xFF6A1E, 0.3F, 14);
            DivineLightEntity.burst(level, chest, facing(), 6, 0xFFC23D, 0.25F, 12);
            level.m_8767_(ParticleTypes.f_123744_, chest.f_82479_, chest.f_82480_, chest.f_82481_, 120, 1.4, 2.0, 1.4, 0.12);
            m_5496_(SoundEvents.f_12363_, 2.0F, 0.8F);
            m_5496_(SoundEvents.f_11705_, 2.0F, 0.5F);
            if (rider() != null) {
                rider().m_5661_(Component.m_237115_("message.wukong.four_heavenly_kings.awakened").m_130940_(ChatFormatting.GOLD), false);
            }
        }
    }

    /** Leaps at the king and finishes it. */
    public boolean execute(HeavenlyKingEntity king) {
        int action = getAction();
        // Refused while crumbling, releasing, burning, held, executing or forming.
        if (action == CRUMBLE || action == RELEASE || action == BURNING || action == HELD || action == EXECUTE || action == FORM) {
            return false;
        }
        m_20242_(false);
        executingId = king.m_20148_();
        comboBlow = 0;
        comboStage = -1;
        faceTowards(king.m_20182_());
        leapFrom = m_20182_();
        Vec3 flat = king.m_20182_().m_82546_(m_20182_()).m_82542_(1, 0, 1);
        // The landing point is 2.4 blocks plus half the king's width short of the king. If the
        // king is horizontally on top of the monkey, it leaps in place.
        Vec3 to = flat.m_82556_() < 1.0E-4
                ? m_20182_()
                : king.m_20182_().m_82546_(flat.m_82541_().m_82490_(king.m_20205_() * 0.5 + 2.4));
        leapTo = new Vec3(to.f_82479_, groundBelow(to.m_82520_(0, 3, 0)), to.f_82481_);
        // EXECUTE runs 60 ticks: the leap during t 8 to 19, impact effects at t 24 and 32, and
        // finishExecution() on the king at t 44.
        next(EXECUTE);
        m_5496_(SoundEvents.f_12363_, 2.0F, 0.6F);
        return true;
    }

    public void release() {
        // RELEASE runs 30 ticks and then end() removes the monkey; repeated calls, or calls while
        // crumbling, do nothing.
        if (getAction() == RELEASE || getAction() == CRUMBLE) {
            return;
        }
        m_20242_(false);
        next(RELEASE);
    }

    /** Sets the bath and awakened state directly. */
    public void filmState(boolean ice, boolean awakened) {
        // Sets the bath and awakened flags without a cast; the ice flag then expires after 400
        // ticks like a cast bath. The fire flag and fireTime are not touched.
        setFlag(ICE_ON, ice);
        setFlag(AWAKENED, awakened);
        iceTime = ice ? SPELL_TICKS : 0;
    }

    public void standFree() {
        // Also drops any execute target and returns to IDLE, whatever action was running.
        m_20242_(false);
        executingId = null;
        idle();
    }

    public void showAction(int action) {
        // Changes only the synced action and serial; stageTime, actionTicks and struck keep their
        // values, unlike with next().
        setAction(action);
    }

    public void showFinisher(int which) {
        f_19804_.m_135381_(DATA_FINISHER, which);
        setAction(FINISH);
    }

    // ---------- Tick ----------

    @Override
    public void m_8119_() {
        // All game logic runs on the server; clients only see the synced data.
        if (!m_9236_().f_46443_ && !m_21525_()) {
            control((ServerLevel) m_9236_());
        }
        super.m_8119_();
        // The rider is placed again after the super tick so it sits at the seat for the monkey's
        // new position.
        if (!m_9236_().f_46443_ && m_6084_()) {
            positionRiderNow();
        }
    }

    private void control(ServerLevel level) {
        // Every timer goes down by one per tick and stops at 0.
        rockCooldown = Math.max(0, rockCooldown - 1);
        iceCooldown = Math.max(0, iceCooldown - 1);
        fireCooldown = Math.max(0, fireCooldown - 1);
        dodgeCooldown = Math.max(0, dodgeCooldown - 1);
        comboTicks = Math.max(0, comboTicks - 1);
        // The chain is dropped only once the grace window has closed with the monkey IDLE.
        if (comboTicks == 0 && getAction() == IDLE) {
            comboBlow = 0;
            comboStage = -1;
        }

        setFlag(ROCK_READY, rockCooldown == 0);

        // Pre-decrement, so a timer of 400 clears its flag on the 400th tick.
        if (iceTime > 0 && --iceTime == 0) {
            setFlag(ICE_ON, false);
        }
        if (fireTime > 0 && --fireTime == 0) {
            setFlag(FIRE_ON, false);
        }

        burnFoes(level);

        ServerPlayer rider = rider();
        // Losing the rider makes the monkey crumble; when CRUMBLE finishes, the director is told
        // the gauntlet failed.
        if (rider == null && getAction() != RELEASE && getAction() != CRUMBLE) {
            next(CRUMBLE);
        }

        // A director that stays missing for more than 40 ticks ends the ride through release(),
        // which does not report failure.
        if (directorId != null && director() == null && getAction() != RELEASE && getAction() != CRUMBLE) {
            if (++orphanTicks > 40) {
                release();
            }
        } else {
            orphanTicks = 0;
        }

        // Input is read before runAction(), so a press can start a new action that is stepped in
        // the same tick.
        if (rider != null && !busy()) {
            readInput(rider);
        }

        runAction(level, rider);
    }

    private void readInput(ServerPlayer rider) {
        // Each input acts only on the tick it changes from up to down, so holding a key does not
        // repeat the move.
        boolean swing = rider.f_20911_ && rider.f_20913_ < 0;
        if (swing && !swingArmed) {
            punch();
        }
        swingArmed = swing;

        boolean jump = jumping(rider);
        if (jump && !jumpWasDown) {
            heavy();
        }
        jumpWasDown = jump;

        boolean sneak = rider.m_6144_();
        if (sneak && !sneakWasDown) {
            rockSolid();
        }
        sneakWasDown = sneak;

        // A double tap in the same direction dodges.
        int forward = Math.round(Math.signum(rider.f_20902_));
        int strafe = Math.round(Math.signum(rider.f_20900_));
        tapTicks++;
        if (forward != 0 && lastForward == 0 || strafe != 0 && lastStrafe == 0) {
            if (tapTicks <= 7 && forward == tapForward && strafe == tapStrafe) {
                dodge(moveDirection(rider, forward, strafe));
                tapTicks = 100;
            } else {
                tapForward = forward;
                tapStrafe = strafe;
                tapTicks = 0;
            }
        }
        lastForward = forward;
        lastStrafe = strafe;

        int action = getAction();
        // Movement speed per action: 0.26 when IDLE, 0.06 while punching, and 0 in the stance
        // (turning only). Any other action gets -1, which skips turning and movement.
        double speed = action == IDLE ? 0.26 : (action >= PUNCH_1 && action <= PUNCH_4) ? 0.06 : action == ROCK ? 0.0 : -1;
        if (speed >= 0) {
            // The monkey turns toward the rider's yaw by at most 22° per tick when IDLE, and 8°
            // otherwise.
            turnTo(rider.m_146908_(), action == IDLE ? 22 : 8);
            Vec3 move = moveDirection(rider, rider.f_20902_, rider.f_20900_);
            if (move.m_82556_() > 1.0E-4) {
                // The move is normalised, so diagonals are not faster; moving backward uses 60% of
                // the speed.
                move = move.m_82541_().m_82490_(speed * (rider.f_20902_ < 0 ? 0.6 : 1.0));
                m_20334_(move.f_82479_, m_20184_().f_82480_, move.f_82481_);
                f_19812_ = true;
            }
        }
        // The monkey copies the rider's m_146909_ value, clamped to -40..40.
        m_146926_(Mth.m_14036_(rider.m_146909_(), -40, 40));
    }

    private static Vec3 moveDirection(Player rider, float forward, float strafe) {
        // The result is not normalised, and "left" is the direction of yaw - 90; for example,
        // forward 1 and strafe 1 gives a vector of length √2.
        Vec3 facing = Vec3.m_82498_(0, rider.m_146908_());
        Vec3 left = Vec3.m_82498_(0, rider.m_146908_() - 90);
        return facing.m_82490_(forward).m_82549_(left.m_82490_(strafe));
    }

    private void runAction(ServerLevel level, @Nullable ServerPlayer rider) {
        int action = getAction();
        if (action == IDLE) {
            return;
        }
        // t is the stage time before this tick's increment, so each action body first runs with t
        // == 0.
        int t = stageTime++;

        // HELD and BURNING end by stage time: for example, HELD runs its body for t 0 to 200 and
        // lets go at t 201.
        if (action == HELD && t > LENGTH[HELD]) {
            letGo();
            return;
        }
        if (action == BURNING && t > LENGTH[BURNING]) {
            awaken();
            return;
        }

        // The tick that uses up actionTicks runs finish() instead of the body. For example, a
        // 10-tick punch runs its body for t 0 to 8 and finishes at t 9.
        if (action != HELD && action != BURNING && --actionTicks <= 0) {
            finish(level, action);
            return;
        }

        switch (action) {
            case FORM -> {
                still();
                if (t == 2 && rider != null) {
                    rider.m_5661_(Component.m_237115_("message.wukong.four_heavenly_kings.controls").m_130940_(ChatFormatting.GOLD), true);
                }
                if (t == 0) {
                    level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50122_.m_49966_()), m_20185_(), m_20227_(1.0), m_20189_(), 160, 1.2, 2.4, 1.2, 0.25);
                    DivineLightEntity.dome(level, m_20182_(), 5, 0xFFC23D, 16);
                    m_5496_(SoundEvents.f_12442_, 2.0F, 0.5F);
                    m_5496_(SoundEvents.f_11700_, 2.0F, 0.6F);
                }
                if (t == 24) {
                    m_5496_(SoundEvents.f_12363_, 2.0F, 0.55F);
                }
            }
            case FINISH -> finishing(level, t);
            case WINDUP -> still();
            case SLAM_LEAP -> {
                // Leap position on a parabola: f goes from 1/14 to 1, and the height 20·f·(1-f)
                // peaks at 5 blocks when f is 0.5 (t == 6). Motion is set to the gap to that
                // point, so the monkey reaches it during the tick.
                double f = Math.min(1, (double) (t + 1) / LENGTH[SLAM_LEAP]);
                Vec3 point = leapFrom.m_165921_(leapTo, f).m_82520_(0, 20 * f * (1 - f), 0);
                m_20242_(true);
                m_20256_(point.m_82546_(m_20182_()));
                f_19812_ = true;
            }
            case SLAM_LAND -> {
                m_20242_(false);
                still();
                if (t == 0) {
                    // SLAM_BLOWS decides whether the second hit at t == 7 happens; only 2 or 3
                    // spent segments give two blows.
                    slamBlowsLeft = SLAM_BLOWS[slamSpent];
                    slamHit(level, false);
                }
                if (t == 7 && slamBlowsLeft > 0) {
                    slamHit(level, true);
                }
            }
            case ROCK -> {
                still();
                if (t % 6 == 0) {
                    level.m_8767_(ParticleTypes.f_175828_, m_20185_(), m_20227_(0.6), m_20189_(), 4, 1.0, 1.6, 1.0, 0.0);
                }
            }
            case DODGE -> {
                // Fast for 6 ticks at 0.85 per tick, then 0.25; the vertical motion is kept.
                Vec3 move = dodgeDir.m_82490_(t < 6 ? 0.85 : 0.25);
                m_20334_(move.f_82479_, m_20184_().f_82480_, move.f_82481_);
                f_19812_ = true;
                if (t % 2 == 0) {
                    level.m_8767_(ParticleTypes.f_123796_, m_20185_(), m_20186_() + 0.3, m_20189_(), 6, 0.8, 0.2, 0.8, 0.02);
                }
            }
            case ICE_BATH -> {
                still();
                if (t == 8) {
                    // Casting ice turns off any fire bath, and the fire bath below does the
                    // reverse, so the two are not on together after a cast.
                    fireTime = 0;
                    setFlag(FIRE_ON, false);
                    iceTime = SPELL_TICKS;
                    setFlag(ICE_ON, true);
                    m_5496_(SoundEvents.f_11986_, 1.6F, 0.6F);
                    m_5496_(SoundEvents.f_144205_, 1.2F, 0.7F);
                    level.m_8767_(ParticleTypes.f_175821_, m_20185_(), m_20227_(0.5), m_20189_(), 60, 1.2, 2.0, 1.2, 0.05);
                    DivineLightEntity.burst(level, m_20182_().m_82520_(0, 2.4, 0), new Vec3(0, 1, 0), 5, 0xBFE8FF, 0.2F, 10);
                }
            }
            case FIRE_BATH -> {
                still();
                if (t == 10) {
                    iceTime = 0;
                    setFlag(ICE_ON, false);
                    fireTime = SPELL_TICKS;
                    setFlag(FIRE_ON, true);
                    m_5496_(SoundEvents.f_11705_, 2.0F, 0.5F);
                    m_5496_(SoundEvents.f_11874_, 2.0F, 0.6F);
                    level.m_8767_(ParticleTypes.f_123744_, m_20185_(), m_20227_(0.5), m_20189_(), 90, 1.2, 2.2, 1.2, 0.08);
                    DivineLightEntity.burst(level, m_20182_().m_82520_(0, 2.4, 0), new Vec3(0, 1, 0), 6, 0xFF6A1E, 0.25F, 12);
                }
            }
            case STAGGER, AWAKEN -> still();
            case HELD -> {
                // Nothing moves a held monkey.
                m_20256_(Vec3.f_82478_);
            }
            case BURNING -> {
                still();
                if (t % 3 == 0) {
                    level.m_8767_(ParticleTypes.f_123744_, m_20185_(), m_20227_(0.5), m_20189_(), 14, 1.2, 2.2, 1.2, 0.04);
                }
            }
            case CRUMBLE -> {
                still();
                if (t % 3 == 0) {
                    level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50122_.m_49966_()), m_20185_(), m_20227_(0.5), m_20189_(), 24, 1.0, 2.0, 1.0, 0.12);
                }
                if (t == 0) {
                    m_5496_(SoundEvents.f_12442_, 2.0F, 0.5F);
                }
            }
            case RELEASE -> {
                still();
                if (t % 2 == 0) {
                    level.m_8767_(ParticleTypes.f_123810_, m_20185_(), m_20227_(0.5), m_20189_(), 6, 1.0, 2.0, 1.0, 0.06);
                }
                if (t == 4) {
                    m_5496_(SoundEvents.f_11700_, 2.0F, 1.0F);
                }
            }
            case EXECUTE -> executing(level, t);
            default -> {
                if (action >= PUNCH_1 && action <= PUNCH_4) {
                    punching(level, action, t);
                }
            }
        }
    }

    private void finish(ServerLevel level, int action) {
        // Only these actions lead somewhere else when they end; every other action falls through
        // to IDLE.
        switch (action) {
            case WINDUP -> next(SLAM_LEAP);
            case SLAM_LEAP -> {
                m_20242_(false);
                next(SLAM_LAND);
            }
            case CRUMBLE -> {
                // The director is fetched before end() so it can still be told about the failure
                // afterward.
                HeavenlyKingsEntity king = director();
                end(level);
                if (king != null) {
                    king.gauntletFailed();
                }
            }
            case RELEASE -> end(level);
            case EXECUTE -> {
                m_20242_(false);
                executingId = null;
                idle();
            }
            default -> {
                // Only punches and finishers open the grace window for continuing the chain.
                if (action >= PUNCH_1 && action <= PUNCH_4 || action == FINISH) {
                    comboTicks = COMBO_GRACE;
                }
                idle();
            }
        }
    }

    public void endNow() {
        // Skipped on clients and when the monkey has already been removed.
        if (m_9236_() instanceof ServerLevel level && !m_213877_()) {
            end(level);
        }
    }

    private void end(ServerLevel level) {
        // Set before m_20153_ so that mayDismount() already reports true while the rider is being
        // removed.
        releasing = true;
        ServerPlayer rider = rider();
        Vec3 feet = m_20182_();
        m_20153_();
        if (rider != null) {
            // The rider is put at the monkey's feet, 0.1 blocks up, with its f_19789_ field and
            // motion zeroed.
            rider.m_6021_(feet.f_82479_, feet.f_82480_ + 0.1, feet.f_82481_);
            rider.f_19789_ = 0F;
            rider.m_20256_(Vec3.f_82478_);
            rider.f_19864_ = true;
        }
        level.m_8767_(ParticleTypes.f_123810_, m_20185_(), m_20227_(0.5), m_20189_(), 60, 1.0, 2.0, 1.0, 0.1);
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50122_.m_49966_()), m_20185_(), m_20227_(0.5), m_20189_(), 80, 1.2, 2.4, 1.2, 0.2);
        m_146870_();
    }

    // ---------- Attacks ----------

    private void punching(ServerLevel level, int action, int t) {
        // blow is 0 to 3, indexing PUNCH. The monkey steps forward 0.12 per tick for two ticks,
        // then 0.05 until impact, and stands still afterward.
        int blow = action - PUNCH_1;
        if (t < PUNCH_HIT) {
            stepForward(t < 2 ? 0.12 : 0.05);
        } else {
            still();
        }
        if (t == PUNCH_HIT - 1) {
            // The swing sound plays one tick before impact, with pitch rising by 0.05 per blow.
            m_5496_(SoundEvents.f_12317_, 1.4F, 0.5F + blow * 0.05F);
        }
        if (t == PUNCH_HIT) {
            float damage = gauntletDamage(PUNCH[blow]);
            int hits = 0;
            for (LivingEntity victim : foesInFront(REACH, 60)) {
                victim.f_19802_ = 0;
                if (victim.m_6469_(gauntletBlow(), damage)) {
                    hits++;
                    knock(victim, 0.3);
                    afterGauntletHit(victim, -1);
                }
            }
            // Even-numbered blows put the effect 1.2 to one side and odd ones 1.2 to the other, 3
            // up and 2.4 ahead.
            Vec3 fist = bodyPoint(blow % 2 == 0 ? -1.2 : 1.2, 3.0, 2.4);
            if (hits > 0) {
                // Qi comes once per punch; for example, four punches that all connect give 80
                // points.
                addQi(QI_PER_HIT);
                level.m_8767_(ParticleTypes.f_123797_, fist.f_82479_, fist.f_82480_, fist.f_82481_, 12, 0.4, 0.4, 0.4, 0.3);
                m_5496_(SoundEvents.f_12316_, 1.4F, 0.6F);
            }
            // The chain counts the punch even if it missed, so misses still build toward a
            // finisher.
            comboBlow = blow + 1;
            comboStage = -1;
            fistFx(level, fist, false);
        }
    }

    private void finishing(ServerLevel level, int t) {
        int which = getFinisher();
        int hitAt = FINISH_HIT[which];
        // Three movement styles: SHOULDER charges at 0.45, the leaping finishers hop at t == 2
        // with 0.55 forward and up, and the rest step at 0.18.
        boolean leaping = which == LEAP_PUNCH || which == FLYING_KICK || which == SPIN_PUNCH;
        if (t < hitAt) {
            if (which == SHOULDER) {
                stepForward(t > 2 ? 0.45 : 0);
            } else if (leaping) {
                m_20242_(false);
                if (t == 2) {
                    Vec3 f = facing();
                    m_20334_(f.f_82479_ * 0.55, 0.55, f.f_82481_ * 0.55);
                    f_19812_ = true;
                }
            } else {
                stepForward(t > 1 ? 0.18 : 0);
            }
        } else if (!leaping || m_20096_()) {
            still();
        }
        if (t == hitAt - 1) {
            m_5496_(which == HEADBUTT ? SoundEvents.f_12600_ : SoundEvents.f_12317_, 1.6F, 0.5F);
        }
        if (t != hitAt) {
            return;
        }

        // For example, with a config value of 4, SPIN_PUNCH awakened and in a fire bath deals 4 ×
        // 3.4 × 1.3 × 1.25 = 22.1.
        float damage = gauntletDamage(FINISH_STRENGTH[which]) * (isAwakened() ? 1.25F : 1);
        int hits = 0;
        List<LivingEntity> victims = FINISH_ANGLE[which] >= 180
                ? foesAround(FINISH_REACH[which])
                : foesInFront(FINISH_REACH[which], FINISH_ANGLE[which]);
        for (LivingEntity victim : victims) {
            victim.f_19802_ = 0;
            if (victim.m_6469_(gauntletBlow(), damage)) {
                hits++;
                knock(victim, FINISH_PUSH[which]);
                // These two also add 0.25 of upward motion after the knockback.
                if (which == UPPERCUT || which == LEAP_PUNCH) {
                    victim.m_20256_(victim.m_20184_().m_82520_(0, 0.25, 0));
                }
                // Style 1 marks a heavy hit, so an awakened monkey sets the foe burning even
                // without the fire bath.
                afterGauntletHit(victim, 1);
            }
        }
        // Kicks put their effects 1.6 up instead of 3.0.
        Vec3 at = bodyPoint(0, which == KICK || which == FLYING_KICK ? 1.6 : 3.0, 2.6);
        if (hits > 0) {
            level.m_8767_(ParticleTypes.f_123797_, at.f_82479_, at.f_82480_, at.f_82481_, 20, 0.6, 0.6, 0.6, 0.4);
            m_5496_(SoundEvents.f_12316_, 1.6F, 0.5F);
        }
        if (which == SPIN_PUNCH || which == FLYING_KICK) {
            level.m_8767_(ParticleTypes.f_123796_, m_20185_(), m_20186_() + 0.3, m_20189_(), 30, 1.6, 0.3, 1.6, 0.06);
        }
        fistFx(level, at, true);
    }

    private void slamHit(ServerLevel level, boolean second) {
        // Counts down first, so the check in runAction() sees the remaining blows after this one.
        slamBlowsLeft--;
        Vec3 at = bodyPoint(0, 0, 2.0);
        float damage = gauntletDamage(SLAM[slamSpent]) * (isAwakened() ? 1.25F : 1);
        // The 6 × 5 × 6 box only narrows the search; the real test is a horizontal circle of
        // radius 5 plus half the victim's width, centred 2 blocks ahead. The victim's own height
        // is used, so height inside the box does not matter.
        for (LivingEntity victim : level.m_6443_(LivingEntity.class, new AABB(at, at).m_82377_(6, 5, 6), this::isGauntletFoe)) {
            double reach = 5.0 + victim.m_20205_() * 0.5;
            if (victim.m_20275_(at.f_82479_, victim.m_20186_(), at.f_82481_) > reach * reach) {
                continue;
            }
            victim.f_19802_ = 0;
            if (victim.m_6469_(gauntletBlow(), damage)) {
                knock(victim, 0.8);
                afterGauntletHit(victim, 1);
            }
        }

        BlockState ground = level.m_8055_(BlockPos.m_274561_(at.f_82479_, at.f_82480_ - 0.5, at.f_82481_));
        if (!ground.m_60795_()) {
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, ground), at.f_82479_, at.f_82480_ + 0.3, at.f_82481_, 80, 2.0, 0.4, 2.0, 0.25);
        }
        level.m_8767_(ParticleTypes.f_123796_, at.f_82479_, at.f_82480_ + 0.3, at.f_82481_, 40, 2.0, 0.4, 2.0, 0.08);
        boolean fire = isAwakened() || isFireBathOn();
        // Passes 2 when awakened or in a fire bath, 3 in an ice bath, and otherwise 4; the 7.0 +
        // slamSpent argument grows with the qi spent.
        HeavenlyKingsWaveEntity.spawn(level, this, m_20182_(), fire ? 2 : isIceBathOn() ? 3 : 4, 0, 2.0, 7.0 + slamSpent, 0.8, 0.8, 0);
        // The larger effects play only on the first blow of a slam with at least 3 segments spent.
        if (!second && slamSpent >= 3) {
            DivineLightEntity.burst(level, at.m_82520_(0, 0.4, 0), new Vec3(0, 1, 0), 7, 0xFFC23D, 0.35F, 14);
        }
        if (!second && slamSpent >= 4) {
            for (int i = 0; i < 6; i++) {
                // Six bolts, 60° apart, each turned by up to 0.4 radians at random and reaching 7
                // blocks out.
                double a = i * Math.PI / 3 + f_19796_.m_188500_() * 0.4;
                Vec3 end = at.m_82520_(Math.cos(a) * 7, 0.3, Math.sin(a) * 7);
                DivineLightEntity.bolt(level, at.m_82520_(0, 0.5, 0), end, 0xFF1E2E, 0.35F, 10);
            }
            m_5496_(SoundEvents.f_12089_, 1.6F, 1.2F);
        }
        DivineLightEntity.burst(level, at.m_82520_(0, 0.2, 0), new Vec3(0, 1, 0), 4 + slamSpent, fire ? 0xFF6A1E : 0xFFC23D, 0.25F, 10);
        m_5496_(SoundEvents.f_11913_, 1.6F, 0.7F);
        m_5496_(SoundEvents.f_11668_, 0.8F, 0.5F);
    }

    private void executing(ServerLevel level, int t) {
        // The king is looked up again each tick; if it is gone, the leap and impact still play,
        // but without facing, the hit effects or the final call.
        HeavenlyKingEntity king = executingId != null && level.m_8791_(executingId) instanceof HeavenlyKingEntity k ? k : null;
        if (king != null) {
            faceTowards(king.m_20182_());
        }
        if (t >= 8 && t < 20) {
            // f runs from 1/12 at t 8 to 1 at t 19, with an arc peaking 4 blocks up halfway.
            double f = Math.min(1, (t - 7) / 12.0);
            Vec3 point = leapFrom.m_165921_(leapTo, f).m_82520_(0, 16 * f * (1 - f), 0);
            m_20242_(true);
            m_20256_(point.m_82546_(m_20182_()));
            f_19812_ = true;
        } else {
            m_20242_(false);
            still();
        }
        if ((t == 24 || t == 32) && king != null) {
            Vec3 fist = king.m_20182_().m_82520_(0, king.m_20206_() * 0.6, 0);
            level.m_8767_(ParticleTypes.f_123797_, fist.f_82479_, fist.f_82480_, fist.f_82481_, 20, 0.6, 0.6, 0.6, 0.4);
            m_5496_(SoundEvents.f_12600_, 1.6F, 0.5F);
        }
        // At t 44 the monkey lands its final blow and the king is told the execution is done.
        if (t == 44) {
            Vec3 at = bodyPoint(0, 0, 2.4);
            dustAt(level, at);
            DivineLightEntity.burst(level, at.m_82520_(0, 0.3, 0), new Vec3(0, 1, 0), 6, 0xFFC23D, 0.3F, 12);
            m_5496_(SoundEvents.f_11913_, 2.0F, 0.6F);
            if (king != null) {
                king.finishExecution();
            }
        }
    }

    private void dustAt(ServerLevel level, Vec3 at) {
        // Block dust uses the block just under the point, and is skipped when m_60795_() is true
        // for it.
        BlockState ground = level.m_8055_(BlockPos.m_274561_(at.f_82479_, at.f_82480_ - 0.5, at.f_82481_));
        if (!ground.m_60795_()) {
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, ground), at.f_82479_, at.f_82480_ + 0.3, at.f_82481_, 90, 2.0, 0.4, 2.0, 0.25);
        }
        level.m_8767_(ParticleTypes.f_123796_, at.f_82479_, at.f_82480_ + 0.3, at.f_82481_, 40, 2.0, 0.4, 2.0, 0.08);
    }

    private void fistFx(ServerLevel level, Vec3 fist, boolean heavy) {
        // Fire effects play under a fire bath, or on heavy blows once awakened; otherwise ice
        // effects play only under an ice bath.
        if (isFireBathOn() || isAwakened() && heavy) {
            level.m_8767_(ParticleTypes.f_123744_, fist.f_82479_, fist.f_82480_, fist.f_82481_, heavy ? 30 : 16, 0.5, 0.5, 0.5, 0.06);
        } else if (isIceBathOn()) {
            level.m_8767_(ParticleTypes.f_175821_, fist.f_82479_, fist.f_82480_, fist.f_82481_, 16, 0.4, 0.4, 0.4, 0.05);
        }
    }

    private void burnFoes(ServerLevel level) {
        if (burning.isEmpty()) {
            return;
        }
        // Finished entries are collected and removed after the loop so the map is not changed
        // while it is being iterated.
        List<UUID> done = new ArrayList<>();
        for (Map.Entry<UUID, Integer> entry : burning.entrySet()) {
            int left = entry.getValue() - 1;
            Entity entity = level.m_8791_(entry.getKey());
            // An entry is dropped when its time runs out or its entity is missing, not living, or
            // dead.
            if (left <= 0 || !(entity instanceof LivingEntity victim) || !victim.m_6084_()) {
                done.add(entry.getKey());
                continue;
            }
            entry.setValue(left);
            if (left % 4 == 0) {
                level.m_8767_(ParticleTypes.f_123744_, victim.m_20185_(), victim.m_20227_(0.5), victim.m_20189_(), 10, victim.m_20205_() * 0.4, victim.m_20206_() * 0.3, victim.m_20205_() * 0.4, 0.02);
            }
            // A 70-tick burn counts down from 69 and deals 0.15-strength damage at 60, 50, 40, 30,
            // 20 and 10 ticks left, which is six hits.
            if (left % 10 == 0) {
                victim.f_19802_ = 0;
                victim.m_6469_(m_269291_().m_269549_(), gauntletDamage(0.15F));
            }
        }
        done.forEach(burning::remove);
    }

    // ---------- Foes ----------

    @Override
    public boolean isGauntletFoe(LivingEntity entity) {
        // The monkey itself, dead entities and its own rider are never foes.
        if (entity == this || !entity.m_6084_() || entity == m_146895_()) {
            return false;
        }
        if (entity instanceof HeavenlyKingsEntity erlang) {
            // A HeavenlyKingsEntity is a foe only when isErlang() is true and isUnseen() is false.
            return erlang.isErlang() && !erlang.isUnseen();
        }
        return entity instanceof HeavenlyKingEntity || entity instanceof Enemy && !(entity instanceof Player);
    }

    @Override
    public DamageSource gauntletBlow() {
        Player rider = riderPlayer();
        // Hits are credited to the riding player when there is one, and to the monkey otherwise.
        return rider != null ? m_269291_().m_269075_(rider) : m_269291_().m_269333_(this);
    }

    @Override
    public float gauntletDamage(float strength) {
        // The config punch damage is scaled by the move's strength and by 1.3 during a fire bath;
        // the 1.25 awakened bonus is applied by the callers.
        return (float) HeavenlyKingsConfig.punchDamage() * strength * (isFireBathOn() ? 1.3F : 1);
    }

    @Override
    public void afterGauntletHit(LivingEntity victim, int style) {
        if (isFireBathOn() || isAwakened() && style == 1) {
            // merge with max refreshes a burn to 70 ticks but never shortens a longer one. Punches
            // pass style -1, so they burn foes only during a fire bath.
            burning.merge(victim.m_20148_(), 70, Math::max);
            if (m_9236_() instanceof ServerLevel level) {
                level.m_8767_(ParticleTypes.f_123744_, victim.m_20185_(), victim.m_20227_(0.6), victim.m_20189_(), 24, 0.6, 1.0, 0.6, 0.05);
            }
        }
        if (isIceBathOn()) {
            // Applies f_19597_ for 60 ticks at amplifier 2, with the monkey as the source.
            victim.m_147207_(new MobEffectInstance(MobEffects.f_19597_, 60, 2), this);
            if (m_9236_() instanceof ServerLevel level) {
                level.m_8767_(ParticleTypes.f_175821_, victim.m_20185_(), victim.m_20227_(0.6), victim.m_20189_(), 12, 0.5, 0.8, 0.5, 0.02);
            }
        }
        if (victim instanceof HeavenlyKingEntity king) {
            king.provoked();
        }
    }

    public boolean isBurning(LivingEntity victim) {
        return burning.containsKey(victim.m_20148_());
    }

    private void knock(LivingEntity victim, double push) {
        // Only the flat direction from the monkey to the victim is used. If the victim stands
        // exactly at the monkey's centre, there is no knockback.
        Vec3 away = victim.m_20182_().m_82546_(m_20182_()).m_82542_(1, 0, 1);
        if (away.m_82556_() > 1.0E-4) {
            away = away.m_82541_();
            victim.m_147240_(push, -away.f_82479_, -away.f_82481_);
            victim.f_19864_ = true;
        }
    }

    /**
     * Collects foes within reach and inside the cone around facing().
     */
    private List<LivingEntity> foesInFront(double reach, double halfAngle) {
        List<LivingEntity> found = new ArrayList<>();
        Vec3 facing = facing();
        for (LivingEntity foe : m_9236_().m_6443_(LivingEntity.class, m_20191_().m_82377_(reach + 2, 4, reach + 2), this::isGauntletFoe)) {
            Vec3 flat = foe.m_20182_().m_82546_(m_20182_()).m_82542_(1, 0, 1);
            // The own-width terms cancel, so the test is centre distance minus half the foe's
            // width against reach. For example, with reach 5.2, a foe 0.6 wide at 5.4 gives 5.1,
            // so it is hit.
            if (flat.m_82553_() - foe.m_20205_() * 0.5 - m_20205_() * 0.5 > reach - m_20205_() * 0.5) {
                continue;
            }
            // Foes closer than 0.5 blocks horizontally skip the angle test, where the direction
            // would be unreliable.
            if (flat.m_82556_() > 0.25 && Math.toDegrees(Math.acos(Mth.m_14008_(facing.m_82526_(flat.m_82541_()), -1, 1))) > halfAngle) {
                continue;
            }
            found.add(foe);
        }
        return found;
    }

    private List<LivingEntity> foesAround(double reach) {
        List<LivingEntity> found = new ArrayList<>();
        for (LivingEntity foe : m_9236_().m_6443_(LivingEntity.class, m_20191_().m_82377_(reach + 2, 4, reach + 2), this::isGauntletFoe)) {
            Vec3 flat = foe.m_20182_().m_82546_(m_20182_()).m_82542_(1, 0, 1);
            // Same width-adjusted distance as foesInFront(), with no angle limit.
            if (flat.m_82553_() - foe.m_20205_() * 0.5 <= reach) {
                found.add(foe);
            }
        }
        return found;
    }

    @Nullable
    private LivingEntity foeAhead(double range, double halfAngle) {
        // Picks the nearest foe by centre distance in the cone; foe width is not counted here, and
        // null means none was found.
        LivingEntity best = null;
        double bestDistance = Double.MAX_VALUE;
        Vec3 facing = facing();
        for (LivingEntity foe : m_9236_().m_6443_(LivingEntity.class, m_20191_().m_82377_(range, 6, range), this::isGauntletFoe)) {
            Vec3 flat = foe.m_20182_().m_82546_(m_20182_()).m_82542_(1, 0, 1);
            double distance = flat.m_82553_();
            if (distance > range) {
                continue;
            }
            if (flat.m_82556_() > 0.25 && Math.toDegrees(Math.acos(Mth.m_14008_(facing.m_82526_(flat.m_82541_()), -1, 1))) > halfAngle) {
                continue;
            }
            if (distance < bestDistance) {
                bestDistance = distance;
                best = foe;
            }
        }
        return best;
    }

    // ---------- Damage ----------

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // A few damage types and the rider's own blows are ignored.
        if (source.m_276093_(DamageTypes.f_268612_) || source.m_276093_(DamageTypes.f_268671_)
                || source.m_276093_(DamageTypes.f_268722_) || source.m_7639_() == m_146895_()) {
            return false;
        }
        // Clients and sources in the DamageTypeTags.f_268738_ tag go straight to super, skipping
        // the halving and the action checks below.
        if (m_9236_().f_46443_ || source.m_269533_(DamageTypeTags.f_268738_)) {
            return super.m_6469_(source, amount);
        }

        int action = getAction();
        // These actions make the monkey ignore the damage completely.
        if (action == DODGE || action == FORM || action == CRUMBLE || action == RELEASE || action == AWAKEN || action == EXECUTE) {
            return false;
        }
        // In the stance every blow is deflected, and the hit is reported as not landing.
        if (action == ROCK) {
            deflect(source);
            return false;
        }

        // Blows land at half strength and never kill outright; a lethal blow makes the monkey crumble instead.
        amount *= 0.5F;
        // The finally block turns flooring off even if super throws, so later health changes are
        // not raised to 1.
        flooring = true;
        lethal = false;
        boolean hurt;
        try {
            hurt = super.m_6469_(source, amount);
        } finally {
            flooring = false;
        }
        // A blow that would have killed leaves 1 health and makes the monkey crumble. While
        // BURNING, the health floor still applies but no crumble starts.
        if (lethal && action != BURNING) {
            m_20242_(false);
            next(CRUMBLE);
            if (rider() != null) {
                rider().m_5661_(Component.m_237115_("message.wukong.four_heavenly_kings.fallen").m_130940_(ChatFormatting.GRAY), false);
            }
            return true;
        }
        // The 12 is measured after halving, so it takes 24 incoming damage to stagger, and only
        // from IDLE, a punch or WINDUP.
        if (hurt && amount >= 12 && (action == IDLE || action >= PUNCH_1 && action <= PUNCH_4 || action == WINDUP)) {
            next(STAGGER);
        }
        return hurt;
    }

    @Override
    public void m_21153_(float health) {
        // Active only inside the damage override; any other health change below 1 goes through
        // unchanged.
        if (flooring && health < 1) {
            lethal = true;
            health = 1;
        }
        super.m_21153_(health);
    }

    private void deflect(DamageSource source) {
        if (!(m_9236_() instanceof ServerLevel level)) {
            return;
        }
        // Effects appear at 60% of the monkey's height.
        Vec3 at = m_20182_().m_82520_(0, m_20206_() * 0.6, 0);
        level.m_8767_(ParticleTypes.f_123797_, at.f_82479_, at.f_82480_, at.f_82481_, 20, 0.6, 0.8, 0.6, 0.5);
        level.m_8767_(ParticleTypes.f_175830_, at.f_82479_, at.f_82480_, at.f_82481_, 12, 0.6, 0.8, 0.6, 0.3);
        DivineLightEntity.burst(level, at, facing(), 3, 0xFFC23D, 0.2F, 8);
        m_5496_(SoundEvents.f_11668_, 1.2F, 1.4F);
        // Qi is given only for the first deflection of each stance; later deflections in the same
        // stance only play effects and notify the striker.
        if (!rockGained) {
            rockGained = true;
            addQi(QI_PER_DEFLECT);
        }
        Entity striker = source.m_7639_();
        // Only a HeavenlyKingEntity or a HeavenlyKingsEntity striker is told about the deflection.
        if (striker instanceof HeavenlyKingEntity king) {
            king.deflected();
        } else if (striker instanceof HeavenlyKingsEntity erlang) {
            erlang.deflected();
        }
    }

    // ---------- Riding ----------

    protected void m_19956_(Entity passenger, Entity.MoveFunction moveFunction) {
        // Passenger positioning uses the same seat() as positionRiderNow(), so both ways of
        // placing the rider agree.
        Vec3 seat = seat(passenger);
        moveFunction.m_20372_(passenger, seat.f_82479_, seat.f_82480_, seat.f_82481_);
    }

    private void positionRiderNow() {
        // Moves the passenger directly with m_6034_ after the monkey's own tick.
        Entity passenger = m_146895_();
        if (passenger != null) {
            Vec3 seat = seat(passenger);
            passenger.m_6034_(seat.f_82479_, seat.f_82480_, seat.f_82481_);
        }
    }

    /** The rider floats ahead of the monkey, eyes near the top of its body. */
    private Vec3 seat(Entity passenger) {
        // For example, with an eye height of 1.62 on a body 4 tall, the seat is 2.3 blocks ahead
        // along f_20883_ and 4 × 0.86 - 1.62 = 1.82 blocks up.
        Vec3 forward = Vec3.m_82498_(0, f_20883_);
        return m_20182_().m_82549_(forward.m_82490_(2.3)).m_82520_(0, m_20206_() * 0.86 - passenger.m_20192_(), 0);
    }

    public boolean shouldRiderSit() {
        return false;
    }

    protected boolean m_7310_(Entity passenger) {
        // Takes a single passenger, and only a Player.
        return m_20197_().isEmpty() && passenger instanceof Player;
    }

    @Override
    @Nullable
    public LivingEntity m_6688_() {
        return null;
    }

    @Override
    public boolean m_6087_() {
        return false;
    }

    public boolean m_7313_(Entity attacker) {
        // True only when the attacker is the monkey's own rider.
        return attacker == m_146895_();
    }

    public boolean m_20152_() {
        return false;
    }

    public boolean m_5829_() {
        return false;
    }

    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        // releasing is set before m_20153_, which runs only on the server, so mayDismount() allows
        // the rider off during removal.
        releasing = true;
        if (!m_9236_().f_46443_) {
            m_20153_();
        }
        super.m_142687_(reason);
    }

    // ---------- Movement helpers ----------

    public Vec3 facing() {
        // Flat unit vector from the yaw, with pitch ignored.
        return Vec3.m_82498_(0, m_146908_());
    }

    private void faceRider() {
        Player rider = riderPlayer();
        if (rider != null) {
            // A max step of 360 turns the monkey to the rider's yaw in one tick.
            turnTo(rider.m_146908_(), 360);
        }
    }

    private void faceTowards(Vec3 at) {
        // A target directly above or below has no direction, so the facing is left unchanged.
        if (at.m_82531_(m_20185_(), at.f_82480_, m_20189_()) < 1.0E-4) {
            return;
        }
        // 57.2957763671875 converts radians to degrees; the -90 lines atan2's angle up with the
        // yaw that Vec3.m_82498_ uses in facing().
        float yaw = (float) (Mth.m_14136_(at.f_82481_ - m_20189_(), at.f_82479_ - m_20185_()) * 57.2957763671875) - 90;
        turnTo(yaw, 360);
    }

    private void turnTo(float yaw, float maxStep) {
        // m_14148_ moves toward the target yaw by at most maxStep. The same value goes to
        // m_146922_, f_20883_ and f_20885_, so facing(), seat() and bodyPoint() agree.
        float now = Mth.m_14148_(m_146908_(), yaw, maxStep);
        m_146922_(now);
        f_20883_ = now;
        f_20885_ = now;
    }

    private void still() {
        // Keeps only vertical motion, so gravity and falling still apply.
        m_20256_(m_20184_().m_82542_(0, 1, 0));
    }

    private void stepForward(double speed) {
        Vec3 f = facing();
        // Replaces horizontal motion but keeps vertical motion.
        m_20334_(f.f_82479_ * speed, m_20184_().f_82480_, f.f_82481_ * speed);
    }

    public Vec3 bodyPoint(double left, double up, double forward) {
        Vec3 ahead = Vec3.m_82498_(0, f_20883_);
        Vec3 side = Vec3.m_82498_(0, f_20883_ - 90);
        // Offsets use the body yaw f_20883_: left runs along yaw - 90, as in moveDirection(), up
        // is straight up, and forward is along the yaw.
        return m_20182_().m_82549_(side.m_82490_(left)).m_82520_(0, up, 0).m_82549_(ahead.m_82490_(forward));
    }

    /** Stops short of the first wall between the two points. */
    private Vec3 openTowards(Vec3 from, Vec3 to) {
        // If the ray hits something, the point is moved 1.4 blocks back toward the start so the
        // monkey does not land inside the wall.
        BlockHitResult wall = m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (wall.m_6662_() == HitResult.Type.MISS) {
            return to;
        }
        return wall.m_82450_().m_82549_(from.m_82546_(to).m_82541_().m_82490_(1.4));
    }

    private double groundBelow(Vec3 from) {
        BlockHitResult hit = m_9236_().m_45547_(new ClipContext(from, from.m_82492_(0, 24, 0), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        // Searches 24 blocks down. On a miss it returns from.y - 3, which is the caller's own
        // height, since both callers start 3 blocks up.
        return hit.m_6662_() == HitResult.Type.MISS ? from.f_82480_ - 3.0 : hit.m_82450_().f_82480_;
    }

    /** Reads the rider's jump key, which LivingEntity keeps in a protected field. */
    private static boolean jumping(LivingEntity player) {
        // The lookup for "f_20899_" runs at most once; a RuntimeException leaves the field null.
        if (jumpingField == null && !lookedForJumping) {
            lookedForJumping = true;
            try {
                jumpingField = ObfuscationReflectionHelper.findField(LivingEntity.class, "f_20899_");
            } catch (RuntimeException e) {
                jumpingField = null;
            }
        }
        if (jumpingField == null) {
            return false;
        }
        try {
            // Any later access failure simply counts as not jumping.
            return jumpingField.getBoolean(player);
        } catch (IllegalAccessException e) {
            return false;
        }
    }

    // ---------- Misc ----------

    public boolean m_142535_(float distance, float multiplier, DamageSource source) {
        // Returns false for every distance and source.
        return false;
    }

    @Override
    public boolean m_6040_() {
        return true;
    }

    public boolean m_6785_(double distance) {
        return false;
    }

    public boolean m_6072_() {
        return false;
    }

    protected boolean m_7341_(Entity vehicle) {
        return false;
    }

    public boolean m_142391_() {
        return false;
    }

    protected SoundEvent m_7975_(DamageSource source) {
        return SoundEvents.f_12008_;
    }

    protected SoundEvent m_5592_() {
        return SoundEvents.f_12059_;
    }

    @Override
    public float m_6100_() {
        return 0.6F;
    }

    protected void m_7355_(BlockPos pos, BlockState state) {
        m_5496_(SoundEvents.f_12010_, 1.2F, 0.6F);
    }

    public AABB m_6921_() {
        // Box 3 blocks larger than the monkey's bounds on every side.
        return m_20191_().m_82400_(3.0);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        // Loading likewise reads only the super data, so a reloaded monkey has no directorId and
        // begins with fresh server state.
        super.m_7378_(tag);
    }
}
