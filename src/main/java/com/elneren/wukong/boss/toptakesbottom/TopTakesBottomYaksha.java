/*
 * Runs one of two linked boss bodies that share a single fight. On its first server tick while
 * alive, the husband spawns the wife and links the two bodies. Each body then picks weighted
 * ground moves by range, and the fighting body tucks into its shell to hand the turn to its idle,
 * shelled partner after a move count, a time limit or a damage share. Once either body falls to
 * half health, they merge into a ball that runs eight rolls and five smashes and then splits apart
 * again. whileActing steps each action by its tick t, finishAction chains the next action or a
 * rest, and the shell, guard and poise logic decide which hits land.
 */
package com.elneren.wukong.boss.toptakesbottom;

import com.elneren.wukong.entity.DivineLightEntity;
import com.elneren.wukong.entity.boss.BossJournal;
import com.elneren.wukong.entity.boss.ChapterBossEntity;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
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
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * One of the two bodies of the Top Takes Bottom boss. The husband calls the wife into the fight;
 * the two trade turns, hiding in their shells between them, and merge into a rolling ball once
 * either falls to half health.
 */
public abstract class TopTakesBottomYaksha extends ChapterBossEntity {

    // Forms.
    public static final float WIDTH = 1.3f;
    public static final float HEIGHT = 2.6f;
    /**
     * Ball centre height in merge, so the ball box of 3.4 in m_6972_ is exactly twice this radius.
     */
    public static final float SHELL_RADIUS = 1.7f;

    /**
     * Form values kept through setForm/getForm; they pick the collision box, the push rules, the
     * m_20145_ result and which idle logic keepInPlace runs.
     */
    public static final int FIGHT = 0;
    public static final int SHELLED = 1;
    public static final int BALL = 2;
    public static final int INSIDE = 3;

    // Actions.
    public static final int JUMP_SLAM = 1, SHELL_DROP = 2, BIG_SLAM = 3, TWO_HIT = 4, FIRE_THREE = 5,
            BUMPER = 6, SWORD_THROW = 7, DOUBLE_SPIN = 8, WOK_SLAM = 9,
            TUCK = 10, EMERGE = 11, MERGE = 12, ROLL = 13, SMASH = 14, SPLIT = 15, INTRO = 16,
            STAGGER = 17, GUARD = 18;
    /**
     * Actions run from 1 to 18 and 0 means idle, so there are 19 values in all.
     */
    public static final int ACTION_COUNT = 19;

    /**
     * The nine ground moves that begin accepts; every other action id makes begin return false.
     */
    public static final int[] MOVES = {JUMP_SLAM, SHELL_DROP, BIG_SLAM, TWO_HIT, FIRE_THREE, BUMPER,
            SWORD_THROW, DOUBLE_SPIN, WOK_SLAM};

    // Ground moves: lengths and key ticks.
    public static final int JUMP_SLAM_TICKS = 40;
    /**
     * Ticks count from the start of the action. Flight lasts JUMP_LAND - JUMP_TAKEOFF = 14 ticks,
     * which matches the 14-tick arc that jumpSlam passes to leapAt. The other leaps pair up the
     * same way: 20-8=12, 30-12=18 and 26-10=16.
     */
    public static final int JUMP_TAKEOFF = 10, JUMP_LAND = 24;
    public static final int SHELL_DROP_TICKS = 38;
    public static final int DROP_TAKEOFF = 8, DROP_LAND = 20;
    public static final int BIG_SLAM_TICKS = 62;
    /**
     * After landing, the big slam swings twice more at ticks 38 and 46, stepping forward for the
     * two ticks before each swing.
     */
    public static final int BIG_TAKEOFF = 12, BIG_LAND = 30, BIG_SLASHES[] = {38, 46};
    public static final int TWO_HIT_TICKS = 42;
    /**
     * Swing ticks for the plain combo; slashes steps in over the ticks at-2..at of each swing and
     * turns toward the target between swings.
     */
    public static final int TWO_HITS[] = {13, 25};
    public static final int FIRE_THREE_TICKS = 56;
    /**
     * The third swing is the fiery finisher with a longer reach. FIRE_HITS[0] and FIRE_HITS[2]
     * also set the sword glow window in swordFire.
     */
    public static final int FIRE_HITS[] = {15, 23, 35};
    public static final int BUMPER_TICKS = 58;
    /**
     * The charge moves over ticks 10 to 41, and bumper stands still from BUMPER_TO on. spin clamps
     * the charge to 32 ticks at 32 degrees each, 1024 degrees in all.
     */
    public static final int BUMPER_FROM = 10, BUMPER_TO = 42;
    public static final int SWORD_THROW_TICKS = 58;
    public static final int THROW_AT = 16;
    public static final int DOUBLE_SPIN_TICKS = 52;
    /**
     * Each pair is [first, end) of one spin. doubleSpin turns 60 degrees a tick for 12 ticks,
     * which is two full turns, and hits at the midpoint: (10+22)/2=16 and (26+38)/2=32.
     */
    public static final int SPINS[][] = {{10, 22}, {26, 38}};
    public static final int WOK_SLAM_TICKS = 64;
    /**
     * Wok slam flight lasts 26-10=16 ticks, matching its leapAt arc length.
     */
    public static final int WOK_TAKEOFF = 10, WOK_LAND = 26;

    // Morph moves.
    public static final int TUCK_TICKS = 16;
    public static final int EMERGE_TICKS = 10;
    public static final int MERGE_TICKS = 30;
    /**
     * The merging body follows its arc for this many ticks; at this tick it takes the partner
     * inside and becomes the ball.
     */
    public static final int MERGE_JOIN = 14;
    public static final int ROLL_TICKS = 38;
    /**
     * Ticks spent aiming before the ball moves. Speed is then 0.2+0.15*(t-8), which reaches the
     * 0.8 cap at t=12.
     */
    public static final int ROLL_SPIN_UP = 8;
    /**
     * finishAction chains MERGE into ROLLS rolls, then SMASHES smashes, then SPLIT; the counters
     * are saved so continueBall can resume the chain.
     */
    public static final int ROLLS = 8;
    public static final int SMASH_TICKS = 30;
    /**
     * The ball rises along an arc until tick 14, hovers until tick 18, then drops. It explodes on
     * touching ground, or at the latest at tick SMASH_TICKS-4=26.
     */
    public static final int SMASH_HANG = 14, SMASH_FALL = 18;
    public static final int SMASHES = 5;
    public static final int SPLIT_TICKS = 20;
    /**
     * split opens the ball at this tick, with the partner emerging to fight.
     */
    public static final int SPLIT_OPEN = 6;
    /**
     * intro rolls for 16 ticks and opens the ball at INTRO_TICKS-6 = tick 24.
     */
    public static final int INTRO_TICKS = 30;
    public static final int STAGGER_TICKS = 20;
    /**
     * After a guard, no new guard can start for 140 calls of tickCooldowns.
     */
    public static final int GUARD_TICKS = 24, GUARD_COOLDOWN = 140;
    /**
     * A single blow of at least this much damage can draw a guard on its own.
     */
    public static final float GUARD_BIG_BLOW = 12.0f;
    /**
     * Three blows inside the 30-tick window of frontHits also draw a guard.
     */
    public static final int GUARD_FLURRY = 3, GUARD_FLURRY_TICKS = 30;
    /**
     * The charge stops once it has moved this far from bumperFrom.
     */
    public static final double BUMPER_RANGE = 20.0;
    public static final double BUMPER_SPEED = 0.62;
    /**
     * A fire patch is dropped each time bumperTrail adds up to this many blocks of travel.
     */
    public static final double BUMPER_PATCH_EVERY = 2.0;
    /**
     * Radius handed to TopTakesBottomFireEntity.wave by explode.
     */
    public static final double WAVE_RADIUS = 18.0;

    /**
     * Top roll speed that the spin-up ramp is capped at.
     */
    private static final double ROLL_SPEED = 0.8;
    /**
     * Light colours: FIRE_ORANGE for fiery swings and explosions, STEEL for plain swings and
     * slams.
     */
    private static final int FIRE_ORANGE = 0xff8a2a, STEEL = 0xe6ecf5;

    /**
     * Synced flag for a thrown sword. It is registered false in m_8097_, set on the throw, and
     * cleared by catchSword, recallSword or a guard.
     */
    private static final EntityDataAccessor<Boolean> DATA_SWORD_OUT =
            SynchedEntityData.m_135353_(TopTakesBottomYaksha.class, EntityDataSerializers.f_135035_);

    /**
     * The partner's id, saved under "Partner" and used to look the partner up again when the cache
     * is empty or removed.
     */
    @Nullable
    private UUID partnerId;
    /**
     * The partner() cache is kept until m_213877_ returns true on it, then resolved again from
     * partnerId.
     */
    @Nullable
    private TopTakesBottomYaksha partnerCache;

    /**
     * Set on both bodies at once when the merge starts, so checkPhases never starts a second
     * merge.
     */
    private boolean merged;
    /**
     * Once true, this body stops handing over and fights every turn itself; it also makes this
     * body the last one for dropsRelicNow.
     */
    private boolean alone;
    /**
     * Guards the one call to callWife. When loading, it is forced true for the wife.
     */
    private boolean partnerMade;
    /**
     * Set only on the husband at spawn. It makes callWife put the wife inside a ball, and
     * checkPhases then starts INTRO at the first target.
     */
    private boolean introPending;
    /**
     * Set when the ball opens with this body fighting: that first turn hands over after a single
     * move and gives the partner BUMPER as its opener.
     */
    private boolean firstTurn;
    /**
     * Turn counters are reset by emerge and compared in chooseMove with
     * TopTakesBottomConfig.turnTicks() and turnDamage() times max health.
     */
    private int turnTicks;
    private float turnDamage;
    private int turnMoves;
    /**
     * The move begun when EMERGE ends, or when an opened ball leaves this body fighting; handOver
     * sets it on the partner.
     */
    private int opener = JUMP_SLAM;

    /**
     * Roll and smash counts of the ball phase, saved so a reloaded idle ball resumes at the right
     * stage.
     */
    private int rolls;
    private int smashes;
    /**
     * Damage taken adds to poise, and tickCooldowns takes 0.4 off per call. Reaching 40 staggers
     * if canStagger allows it; 40 poise drains in 100 calls.
     */
    private float poise;
    /**
     * The previous move is left out of the next weighted pick; -1 means nothing is excluded, so
     * any move may come first after emerge.
     */
    private int lastMove = -1;
    /**
     * Counts moves since the last long rest; breather resets it at three.
     */
    private int movesSinceBreather;

    /**
     * rollWay is the unit direction of the current roll and rollFoe is the target's position at
     * spin-up, used to tell when the ball has overshot it.
     */
    private Vec3 rollWay = Vec3.f_82478_;
    private Vec3 rollFoe = Vec3.f_82478_;
    /**
     * rollLast and rollTrail sum the distance rolled so that fire patches are spaced out.
     */
    private Vec3 rollLast = Vec3.f_82478_;
    private double rollTrail;
    /**
     * Set once this smash's explosion has gone off, so a smash explodes only once.
     */
    private boolean smashed;
    private Vec3 smashSpot = Vec3.f_82478_;
    /**
     * The tick at which each victim was last struck by the bumper, cleared by begin at the start
     * of each bumper; the same victim is hit again only after 10 ticks.
     */
    private final Map<UUID, Integer> bumped = new HashMap<>();
    private int guardCooldown;
    /**
     * Tick stamps of recent blows, trimmed to the last 30 ticks in reactToBlow and cleared when a
     * guard starts.
     */
    private final ArrayDeque<Integer> frontHits = new ArrayDeque<>();
    /**
     * bumperFrom, bumperLast, bumperTrail and bumperStopped are reset on the last wind-up tick,
     * before the charge moves.
     */
    private Vec3 bumperFrom = Vec3.f_82478_;
    private Vec3 bumperLast = Vec3.f_82478_;
    private double bumperTrail;
    private boolean bumperStopped;

    protected TopTakesBottomYaksha(EntityType<? extends TopTakesBottomYaksha> type, Level level) {
        super(type, level, BossEvent.BossBarColor.PINK);
        m_274367_(1.0f);
        this.f_21364_ = 120;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 370.0D)
                .m_22268_(Attributes.f_22281_, 20.0D)
                .m_22268_(Attributes.f_22284_, 8.0D)
                .m_22268_(Attributes.f_22285_, 2.0D)
                .m_22268_(Attributes.f_22278_, 0.8D)
                .m_22268_(Attributes.f_22277_, 64.0D)
                .m_22268_(Attributes.f_22279_, 0.28D)
                .m_22268_(Attributes.f_22282_, 1.0D);
    }

    @Override
    protected double configuredHealth() {
        return TopTakesBottomConfig.health();
    }

    @Override
    protected double configuredDamage() {
        return TopTakesBottomConfig.damage();
    }

    /** True for the body that calls its partner into the fight. */
    public abstract boolean isHusband();

    @Override
    protected double keepDistance() {
        return 2.6;
    }

    @Override
    protected double runSpeed() {
        return 1.35;
    }

    // ------------------------------------------------------------------ shape

    @Override
    protected void m_8097_() {
        // Registers the sword flag next to the inherited synced data, starting with the sword in
        // hand.
        super.m_8097_();
        f_19804_.m_135372_(DATA_SWORD_OUT, false);
    }

    public boolean swordOut() {
        return f_19804_.m_135370_(DATA_SWORD_OUT);
    }

    void setSwordOut(boolean out) {
        f_19804_.m_135381_(DATA_SWORD_OUT, out);
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        // The box follows the form, for example 3.4 by 3.4 for the ball, which covers twice
        // SHELL_RADIUS; the fighting form falls back to the inherited size.
        return switch (getForm()) {
            case SHELLED -> EntityDimensions.m_20395_(2.6f, 1.5f);
            case BALL -> EntityDimensions.m_20395_(3.4f, 3.4f);
            // Hidden inside the ball: only a tiny box remains.
            case INSIDE -> EntityDimensions.m_20395_(0.4f, 0.4f);
            default -> super.m_6972_(pose);
        };
    }

    @Override
    public boolean m_6087_() {
        // The hidden body always answers false here; every other form uses the inherited answer.
        return getForm() != INSIDE && super.m_6087_();
    }

    @Override
    public boolean m_6094_() {
        // Only a fighting body standing idle can be pushed around.
        return getForm() == FIGHT && getAction() == 0 && super.m_6094_();
    }

    @Override
    protected void m_7324_(Entity entity) {
        // Players and the partner are not shoved by this body.
        if (!(entity instanceof Player) && !(entity instanceof TopTakesBottomYaksha)) {
            super.m_7324_(entity);
        }
    }

    @Override
    public boolean m_20145_() {
        // Always true while hidden inside the ball, whatever the inherited check would say.
        return getForm() == INSIDE || super.m_20145_();
    }

    // ------------------------------------------------------------------ link

    @Nullable
    public TopTakesBottomYaksha partner() {
        // A live cached partner comes back at once. Otherwise the id is looked up, but only on a
        // server level, so without a cache a client always gets null. The body returned may be
        // dead or dying.
        if (partnerCache != null && !partnerCache.m_213877_()) return partnerCache;
        if (partnerId == null || !(m_9236_() instanceof ServerLevel server)) return null;
        if (server.m_8791_(partnerId) instanceof TopTakesBottomYaksha partner) {
            partnerCache = partner;
            return partner;
        }
        return null;
    }

    /**
     * Unlike partner(), this also requires m_6084_ to be true and m_21224_ to be false on the
     * partner.
     */
    private boolean partnerAlive() {
        TopTakesBottomYaksha partner = partner();
        return partner != null && partner.m_6084_() && !partner.m_21224_();
    }

    public boolean isAlone() {
        return alone;
    }

    public boolean hasMerged() {
        return merged;
    }

    /**
     * Links one way only; callWife calls link on both bodies so each can find the other.
     */
    void link(TopTakesBottomYaksha other) {
        this.partnerId = other.m_20148_();
        this.partnerCache = other;
    }

    // ------------------------------------------------------------------ lifecycle

    @Nullable
    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty,
            MobSpawnType reason, @Nullable SpawnGroupData data, @Nullable CompoundTag tag) {
        // The intro is only ever set up on the husband, and only through this spawn path.
        if (isHusband()) introPending = true;
        return super.m_6518_(level, difficulty, reason, data, tag);
    }

    @Override
    public void m_8119_() {
        // The wife is called before the inherited tick, and keepInPlace runs after it, so it sees
        // the action state that tick left behind.
        if (m_9236_() instanceof ServerLevel level) {
            if (m_6084_() && isHusband() && !partnerMade) {
                partnerMade = true;
                callWife(level);
            }
        }
        super.m_8119_();
        if (m_9236_() instanceof ServerLevel level && m_6084_()) {
            keepInPlace(level);
        }
    }

    private void callWife(ServerLevel level) {
        // If the partner type cannot create an entity, the husband fights alone and drops the
        // intro, since there is no one to carry inside the ball.
        TopTakesBottomPartnerEntity wife =
                TopTakesBottomRegistry.PARTNER.get().m_20615_(level);
        if (wife == null) {
            alone = true;
            introPending = false;
            return;
        }
        // The wife starts on the husband's position and yaw, is linked both ways and takes over
        // the husband's current target.
        wife.m_7678_(m_20185_(), m_20186_(), m_20189_(), m_146908_(), 0);
        wife.link(this);
        link(wife);
        wife.m_6710_(m_5448_());

        // Intro: the husband becomes the ball and the wife hides inside it with the same two flags
        // that leaveBall and showForm clear again.
        if (introPending) {
            setForm(BALL);
            wife.setForm(INSIDE);
            wife.m_20242_(true);
            wife.f_19794_ = true;
        } else {
            // Without an intro, the wife waits shelled three blocks to one side of the husband.
            wife.setForm(SHELLED);
            Vec3 beside = besideSpot(3.0);
            wife.m_7678_(beside.f_82479_, beside.f_82480_, beside.f_82481_, m_146908_(), 0);
        }
        level.m_7967_(wife);
    }

    /**
     * Runs each server tick while alive and handles the idle cases that no action covers: a hidden
     * body riding along, an idle ball, and a shelled body left without a partner.
     */
    private void keepInPlace(ServerLevel level) {
        TopTakesBottomYaksha partner = partner();
        int form = getForm();
        // The hidden body is moved 0.4 above the ball each tick and its motion is zeroed; as soon
        // as the partner is gone or no longer a ball, it drops out and fights.
        if (form == INSIDE) {
            // Ride along inside the partner's ball; with no ball left, drop out and fight.
            if (partner != null && partner.m_6084_() && partner.getForm() == BALL) {
                m_6034_(partner.m_20185_(), partner.m_20186_() + 0.4, partner.m_20189_());
                m_20256_(Vec3.f_82478_);
            } else {
                leaveBall(m_20182_());
                setForm(FIGHT);
                setAction(0);
            }
            return;
        }

        // The intro ball is skipped until checkPhases starts INTRO. Any other idle ball resumes
        // its roll/smash chain, or splits when the target is gone.
        if (form == BALL && getAction() == 0 && !introPending) {
            // An idle ball picks up its sequence again, or splits when there is no one to fight.
            if (m_5448_() != null && m_5448_().m_6084_()) {
                continueBall();
            } else {
                start(SPLIT, SPLIT_TICKS);
            }
            return;
        }
        // A shelled body that is idle while the partner is gone would wait forever, so it marks
        // itself alone and comes out with a jump slam.
        if (form == SHELLED && getAction() == 0 && (alone || !partnerAlive())) {
            alone = true;
            emerge(JUMP_SLAM);
        }
    }

    private void leaveBall(Vec3 at) {
        m_20242_(false);
        f_19794_ = false;
        m_6034_(at.f_82479_, at.f_82480_, at.f_82481_);
    }

    /**
     * Picks a random side at a right angle to the facing, then runs the path from one block up
     * through openTowards and lowers the result back by one block.
     */
    private Vec3 besideSpot(double distance) {
        Vec3 side = facing().m_82524_(f_19796_.m_188499_() ? 1.5707964f : -1.5707964f);
        Vec3 aim = openTowards(m_20182_().m_82520_(0, 1, 0),
                m_20182_().m_82549_(side.m_82490_(distance)).m_82520_(0, 1, 0));
        return aim.m_82492_(0, 1, 0);
    }

    // ------------------------------------------------------------------ look data

    /** How strongly the sword burns during an action, from 0 to 1. */
    public static float swordFire(int action, float age) {
        // FIRE_THREE glows up over ages 2 to 13 and fades over 39 to 52; at age 7.5 the value is
        // (7.5-2)/11 = 0.5. SWORD_THROW ramps from age 4 to the throw at 16.
        return switch (action) {
            case FIRE_THREE -> ramp(age, 2, FIRE_HITS[0] - 2)
                    * (1f - ramp(age, FIRE_HITS[2] + 4, 52f));
            case SWORD_THROW -> ramp(age, THROW_AT - 12f, THROW_AT);
            default -> 0;
        };
    }

    /** How strongly the shell glows during an action, from 0 to 1. */
    public static float shellGlow(int action, float age) {
        return switch (action) {
            // The bumper glows up over 6 to 12 and fades over 40 to 48; the double spin fades
            // between 36 and 44; merge, roll, smash and intro glow fully.
            case BUMPER -> ramp(age, 6f, 12f) * (1f - ramp(age, 40f, 48f));
            case DOUBLE_SPIN -> ramp(age, 6f, 12f)
                    * (1f - ramp(age, SPINS[1][1] - 2, SPINS[1][1] + 6));
            case WOK_SLAM -> ramp(age, 4f, 26f) * (1f - ramp(age, 30f, 42f));
            case MERGE, ROLL, SMASH, INTRO -> 1f;
            default -> 0;
        };
    }

    /** Whether the body is drawn into its bowl at this point of an action. */
    public static boolean inBowl(int action, float age) {
        // Bowl windows: bumper ages 7 to 46, double spin 7 to 42, wok slam 8 to 42.
        return switch (action) {
            case BUMPER -> age >= 7f && age <= 46f;
            case DOUBLE_SPIN -> age >= SPINS[0][0] - 3 && age <= SPINS[1][1] + 4;
            case WOK_SLAM -> age >= 8f && age <= 42f;
            default -> false;
        };
    }

    /** Extra body spin in degrees: two full turns per spin, a steady whirl for the bumper. */
    public static float spin(int action, float age) {
        if (action == DOUBLE_SPIN) {
            float sum = 0;
            // Each spin adds 720 degrees eased by smooth, so the total reaches 1440. At age 16,
            // (16-10)/12 = 0.5 and smooth gives 0.5, which is 360 degrees.
            for (int[] s : SPINS) sum += 720f * smooth((age - s[0]) / (s[1] - s[0]));
            return sum;
        }
        if (action == BUMPER) {
            // A steady 32 degrees per tick of the charge; at age 26 that is (26-10)*32 = 512
            // degrees.
            return Mth.m_14036_(age - BUMPER_FROM, 0, 32f) * 32f;
        }
        return 0;
    }

    static float ramp(float age, float from, float to) {
        // Linear position of age between from and to, clamped to 0..1; from and to must differ.
        return Mth.m_14036_((age - from) / (to - from), 0, 1);
    }

    static float smooth(float x) {
        x = Mth.m_14036_(x, 0, 1);
        // Eased curve with zero slope at both ends; for example x=0.25 gives 0.0625*2.5 = 0.15625.
        return x * x * (3 - 2 * x);
    }

    /**
     * Body-relative point used as the sword's launch point and as the source of the flame trail.
     */
    public Vec3 hand() {
        return bodyPoint(-0.55, 1.3, 0.6);
    }

    // ------------------------------------------------------------------ brain

    @Override
    protected void tickCooldowns() {
        // turnTicks only counts while this body is out fighting and not tucking or emerging, so
        // time spent in the shell never shortens a turn.
        poise = Math.max(0, poise - 0.4f);
        guardCooldown = Math.max(0, guardCooldown - 1);
        if (getForm() == FIGHT && getAction() != TUCK && getAction() != EMERGE) turnTicks++;
    }

    @Override
    protected boolean checkPhases(ServerLevel level, LivingEntity target) {
        // While the intro is pending, this returns true on every call, and INTRO starts only once
        // the husband is a ball and has a target.
        if (introPending) {
            if (getForm() == BALL) {
                introPending = false;
                start(INTRO, INTRO_TICKS);
                aimDash(target);
            }
            return true;
        }

        if (getForm() != FIGHT) return true;
        TopTakesBottomYaksha partner = partner();
        // Merging needs the partner idle in its shell. Either body at or below half health
        // triggers it; with 370 max health the threshold is 185.
        if (!merged && !alone && partner != null && partnerReady(partner)
                && (m_21223_() <= m_21233_() * 0.5f
                || partner.m_21223_() <= partner.m_21233_() * 0.5f)) {
            merged = true;
            partner.merged = true;
            tellNearby("message.wukong.top_takes_bottom.ball", ChatFormatting.GOLD);
            start(MERGE, MERGE_TICKS);
            // Arcs onto the partner's position with an apex of 3 over MERGE_JOIN ticks; merge then
            // places the partner inside the ball.
            beginArc(partner.m_20182_(), 3.0, MERGE_JOIN);
            m_5496_(SoundEvents.f_11668_, 1.5f, 0.6f);
            return true;
        }
        return false;
    }

    private static boolean partnerReady(TopTakesBottomYaksha partner) {
        // True only when the partner is alive, shelled and idle, which is the one state that can
        // take over a turn.
        return partner.m_6084_() && partner.getForm() == SHELLED && partner.getAction() == 0;
    }

    @Override
    protected boolean chooseMove(ServerLevel level, LivingEntity target, double distance) {
        if (getForm() != FIGHT) return false;
        TopTakesBottomYaksha partner = partner();

        boolean handover = false;
        // The first turn after a ball opens hands over after one move; later turns hand over after
        // the configured tick count or once the configured share of max health has been taken as
        // damage.
        if (!alone && partner != null && partnerReady(partner)) {
            handover = firstTurn
                    ? turnMoves >= 1
                    : turnTicks >= TopTakesBottomConfig.turnTicks()
                    || turnDamage >= m_21233_() * TopTakesBottomConfig.turnDamage();
        } else if (!alone && partner != null && partner.m_6084_() && partner.getForm() == FIGHT
                && !isHusband() && partner.getAction() != EMERGE) {
            // Both bodies are out fighting: the wife tucks back in.
            start(TUCK, TUCK_TICKS);
            return true;
        }
        if (handover) {
            handOver(partner);
            return true;
        }

        // Gap between the two bodies' edges. Distance 5 with widths 1.3 and 0.6 gives 5-0.95 =
        // 4.05, which is mid range.
        double reach = distance - (m_20205_() + target.m_20205_()) * 0.5;
        List<int[]> options = new ArrayList<>();
        if (reach < 3.5) {
            add(options, TWO_HIT, 3);
            add(options, FIRE_THREE, 3);
            add(options, DOUBLE_SPIN, 2);
            add(options, SHELL_DROP, 1);
            // The wok slam weighs 0 until the bodies have merged once, so the removeIf below drops
            // it.
            add(options, WOK_SLAM, merged ? 2 : 0);
        } else if (reach < 8.0) {
            add(options, FIRE_THREE, 1);
            add(options, BUMPER, 3);
            add(options, SHELL_DROP, 2);
            add(options, SWORD_THROW, 2);
            add(options, JUMP_SLAM, 2);
            add(options, BIG_SLAM, 1);
            add(options, WOK_SLAM, merged ? 2 : 0);
            // Now and then hold back at the far end of mid range.
            if (reach > 5.0 && f_19796_.m_188503_(4) == 0) options.clear();
        } else {
            add(options, SWORD_THROW, reach < 14.0 ? 3 : 1);
            add(options, JUMP_SLAM, reach < 12.0 ? 3 : 1);
            add(options, BIG_SLAM, reach < 14.0 ? 2 : 0);
            add(options, BUMPER, reach < 12.0 ? 2 : 0);
        }
        // The previous move and any zero weight are dropped; if nothing is left, no move starts
        // this time.
        options.removeIf(option -> option[0] == lastMove || option[1] <= 0);

        int total = 0;
        for (int[] option : options) total += option[1];
        if (total == 0) return false;

        // Weighted pick: with weights 3,3,2,1 the total is 9. A roll of 4 leaves 1 after the first
        // option and -2 after the second, so FIRE_THREE is chosen.
        int roll = f_19796_.m_188503_(total);
        for (int[] option : options) {
            roll -= option[1];
            if (roll < 0) return begin(option[0]);
        }
        return false;
    }

    private static void add(List<int[]> options, int move, int weight) {
        options.add(new int[]{move, weight});
    }

    public boolean startMove(int move) {
        // Starts a move from outside only when this body is idle, fighting and on a server level.
        if (getAction() != 0 || getForm() != FIGHT || !(m_9236_() instanceof ServerLevel)) return false;
        return begin(move);
    }

    /**
     * Only the nine ground moves start; any other id returns false before lastMove, the breather
     * count or the turn count change.
     */
    private boolean begin(int move) {
        LivingEntity target = m_5448_();
        switch (move) {
            case JUMP_SLAM -> start(JUMP_SLAM, JUMP_SLAM_TICKS);
            case SHELL_DROP -> start(SHELL_DROP, SHELL_DROP_TICKS);
            case BIG_SLAM -> start(BIG_SLAM, BIG_SLAM_TICKS);
            case TWO_HIT -> start(TWO_HIT, TWO_HIT_TICKS);
            case FIRE_THREE -> start(FIRE_THREE, FIRE_THREE_TICKS);
            case BUMPER -> {
                start(BUMPER, BUMPER_TICKS);
                bumped.clear();
                aimDash(target);
            }
            case SWORD_THROW -> start(SWORD_THROW, SWORD_THROW_TICKS);
            case DOUBLE_SPIN -> start(DOUBLE_SPIN, DOUBLE_SPIN_TICKS);
            case WOK_SLAM -> start(WOK_SLAM, WOK_SLAM_TICKS);
            default -> {
                return false;
            }
        }
        // Counted on every started move: lastMove feeds the next pick, movesSinceBreather feeds
        // breather and turnMoves feeds the first-turn handover.
        lastMove = move;
        movesSinceBreather++;
        turnMoves++;
        faceFoe(target);
        return true;
    }

    public void holdMoves(int ticks) {
        // Can only lengthen the current move cooldown, never shorten it.
        moveCooldown = Math.max(moveCooldown, ticks);
    }

    public void showForm(int form) {
        // Every form except INSIDE clears the two hidden-body flags before the form is set.
        if (form != INSIDE) {
            m_20242_(false);
            f_19794_ = false;
        }
        setForm(form);
    }

    private void breather() {
        // Every third move buys a longer rest.
        if (movesSinceBreather >= 3) {
            // With three or more moves since the last long rest, the rest is 34; otherwise it is
            // 16 to 26.
            movesSinceBreather = 0;
            rest(34);
        } else {
            rest(16 + f_19796_.m_188503_(11));
        }
    }

    /** Tucks in and hands the fight to the partner, choosing its opening move. */
    private void handOver(TopTakesBottomYaksha partner) {
        // Hands over by tucking; finishAction for TUCK then wakes the partner with the opener
        // chosen here.
        start(TUCK, TUCK_TICKS);
        partner.opener = firstTurn ? BUMPER : swapOpener(f_19796_.m_188503_(10));
        firstTurn = false;
    }

    /** Picks the opening move of a fresh turn from a roll of 0 to 9. */
    public static int swapOpener(int roll) {
        // Rolls 0-4 give JUMP_SLAM, 5-7 BUMPER and 8-9 BIG_SLAM, that is 50, 30 and 20 percent for
        // a roll of 0 to 9.
        return roll < 5 ? JUMP_SLAM : roll < 8 ? BUMPER : BIG_SLAM;
    }

    /** Hands over to the partner at once if both bodies are ready for it. */
    public boolean handOverNow() {
        TopTakesBottomYaksha partner = partner();
        // Same readiness test as chooseMove, but it skips the turn limits and never starts the
        // wife's tuck.
        if (getForm() == FIGHT && getAction() == 0 && !alone && partner != null && partnerReady(partner)) {
            handOver(partner);
            return true;
        }
        return false;
    }

    // ------------------------------------------------------------------ relay from the partner

    void emerge(int first) {
        // Called on the body that takes over; it keeps its own target if it has one.
        TopTakesBottomYaksha partner = partner();
        // Take over the partner's target when this body has none.
        if (m_5448_() == null && partner != null && partner.m_5448_() != null) {
            m_6710_(partner.m_5448_());
        }
        // Resets every per-turn counter and lastMove so the new turn starts fresh; the opener is
        // begun when EMERGE ends.
        opener = first;
        setForm(FIGHT);
        start(EMERGE, EMERGE_TICKS);
        turnTicks = 0;
        turnDamage = 0;
        turnMoves = 0;
        lastMove = -1;
        m_5496_(SoundEvents.f_11677_, 1.6f, 0.6f);
    }

    /** The partner died: fight on alone. */
    private void partnerFell() {
        // Only a shelled body that is idle comes out at once; a busy or fighting body just
        // continues with alone set.
        alone = true;
        if (getForm() == SHELLED && getAction() == 0) emerge(JUMP_SLAM);
    }

    // ------------------------------------------------------------------ actions

    @Override
    protected void whileActing(ServerLevel level, int action, @Nullable LivingEntity target, int t) {
        // Runs the current action each tick, with t counting up from its start.
        switch (action) {
            case JUMP_SLAM -> jumpSlam(level, target, t);
            case SHELL_DROP -> shellDrop(level, target, t);
            case BIG_SLAM -> bigSlam(level, target, t);
            case TWO_HIT -> slashes(level, target, t, TWO_HITS, new float[]{0.9f, 1.0f}, false);
            case FIRE_THREE -> slashes(level, target, t, FIRE_HITS, new float[]{0.8f, 0.8f, 1.2f}, true);
            case BUMPER -> bumper(level, target, t);
            case SWORD_THROW -> swordThrow(level, target, t);
            case DOUBLE_SPIN -> doubleSpin(level, target, t);
            case WOK_SLAM -> wokSlam(level, target, t);
            case TUCK, EMERGE, STAGGER -> {
                // A stagger slides the body back for its first five ticks and then holds still.
                if (action == STAGGER && t < 5) stepForward(-0.08);
                else still();
                if (action == TUCK && t == 6) m_5496_(SoundEvents.f_11677_, 1.6f, 0.5f);
            }
            case MERGE -> merge(level, target, t);
            case ROLL -> roll(level, target, t);
            case SMASH -> smash(level, target, t);
            case SPLIT -> split(level, t);
            case INTRO -> intro(level, target, t);
            case GUARD -> {
                still();
                track(target, 12.0f);
            }
            default -> still();
        }
    }

    @Override
    protected void finishAction(ServerLevel level, int action, @Nullable LivingEntity target) {
        switch (action) {
            case TUCK -> {
                // The tucked body goes idle in its shell before the partner is woken, so the
                // partner then sees it as ready to take the next handover.
                setForm(SHELLED);
                setAction(0);
                TopTakesBottomYaksha partner = partner();
                // A live partner takes the turn with its own opener; without one, this body comes
                // straight back out with a jump slam.
                if (partner != null && partner.m_6084_() && !alone) partner.emerge(partner.opener);
                else {
                    alone = true;
                    emerge(JUMP_SLAM);
                }
            }
            case EMERGE -> {
                // Clears the action first, because begin only starts a move from a clean state
                // here; if the opener is refused, this body rests for 10 ticks.
                setAction(0);
                if (!begin(opener)) rest(10);
            }
            case MERGE -> {
                // Ball chain: MERGE leads to ROLL, repeated ROLLS times, then SMASH repeated
                // SMASHES times, then SPLIT.
                rolls = 0;
                start(ROLL, ROLL_TICKS);
            }
            case ROLL -> {
                rolls++;
                if (rolls < ROLLS) start(ROLL, ROLL_TICKS);
                else {
                    smashes = 0;
                    start(SMASH, SMASH_TICKS);
                }
            }
            case SMASH -> {
                smashes++;
                if (smashes < SMASHES) start(SMASH, SMASH_TICKS);
                else start(SPLIT, SPLIT_TICKS);
            }
            case SPLIT, INTRO -> {
                // Split and intro normally open the ball mid-action, at ticks 6 and 24. This opens
                // it with this body fighting only if the form is still BALL, and a body left
                // fighting begins its opener at once.
                if (getForm() == BALL) openBall(level, true);
                setAction(0);
                if (getForm() == FIGHT) begin(opener);
            }
            // A guard ends in a short rest of 8 to 13.
            case GUARD -> rest(8 + f_19796_.m_188503_(6));
            case SWORD_THROW -> {
                recallSword(level);
                breather();
            }
            default -> {
                // The default case clears the m_20242_ flag that leaps and smashes may leave set,
                // then rests.
                m_20242_(false);
                breather();
            }
        }
    }

    private void leapAt(@Nullable LivingEntity target, double shortOf, double maxDistance, double apex,
            int ticks) {
        // A landing farther than maxDistance is pulled back along the flat path, keeping the
        // height change. A target 20 away with a cap of 12 lands 12 blocks out.
        Vec3 to = landingNear(target, shortOf);
        Vec3 flat = to.m_82546_(m_20182_()).m_82542_(1, 0, 1);
        if (flat.m_82553_() > maxDistance) {
            to = m_20182_().m_82549_(flat.m_82541_().m_82490_(maxDistance)).m_82520_(0, to.f_82480_ - m_20186_(), 0);
        }
        // The leap path runs one block up through openTowards, and the arc is aimed at the
        // returned point lowered by that block again.
        Vec3 aim = openTowards(m_20182_().m_82520_(0, 1, 0), to.m_82520_(0, 1, 0));
        beginArc(aim.m_82492_(0, 1, 0), apex, ticks);
        m_5496_(SoundEvents.f_11677_, 1.5f, 0.7f);
        m_5496_(SoundEvents.f_12317_, 1.0f, 0.6f);
    }

    private void land() {
        m_20242_(false);
        m_20256_(Vec3.f_82478_);
        m_5496_(SoundEvents.f_12037_, 2.0f, 0.7f);
    }

    /** Turns toward the target by at most maxStep degrees. */
    private void track(@Nullable LivingEntity target, float maxStep) {
        // With no target the body keeps its yaw.
        if (target == null) return;
        // 57.2957... is degrees per radian; subtracting 90 turns the angle of the offset into this
        // body's yaw frame.
        float want = (float) (Mth.m_14136_(target.m_20189_() - m_20189_(), target.m_20185_() - m_20185_())
                * 57.29577951308232) - 90.0f;
        // The turn is clamped to maxStep: a 40-degree difference with a step of 12 turns 12
        // degrees this tick. Body and head yaw are set with it.
        float yaw = m_146908_() + Mth.m_14036_(Mth.m_14177_(want - m_146908_()), -maxStep, maxStep);
        m_146922_(yaw);
        f_20883_ = yaw;
        f_20885_ = yaw;
    }

    private void jumpSlam(ServerLevel level, @Nullable LivingEntity target, int t) {
        // The body tracks the target during the wind-up, leaps at JUMP_TAKEOFF, follows the arc
        // until JUMP_LAND, strikes on landing and then stands still.
        if (t < JUMP_TAKEOFF) {
            still();
            track(target, 12.0f);
            if (t == 2) growl(0.8f);
            return;
        }
        if (t == JUMP_TAKEOFF) leapAt(target, 1.8, 12.0, 3.5, 14);
        if (t < JUMP_LAND) {
            followArc(t - JUMP_TAKEOFF);
            return;
        }
        if (t == JUMP_LAND) {
            land();
            // Lands with a 3.2-block, 70-degree swing, then cracks the ground and throws particles
            // at a point 2.2 ahead.
            slash(level, 3.2, 70, 1.1f, 0.8, 0.3, 0, true);
            Vec3 tip = bodyPoint(0, 0, 2.2);
            groundCrack(level, tip, 1.2);
            level.m_8767_(ParticleTypes.f_123797_, tip.f_82479_, tip.f_82480_ + 0.2, tip.f_82481_, 16,
                    0.4, 0.1, 0.4, 0.3);
            m_5496_(SoundEvents.f_11668_, 0.8f, 1.3f);
            return;
        }
        still();
    }

    /** A short hop that lands shell-first on the target. */
    private void shellDrop(ServerLevel level, @Nullable LivingEntity target, int t) {
        if (t < DROP_TAKEOFF) {
            still();
            track(target, 12.0f);
            return;
        }
        // A shorter, flatter leap than the jump slam that lands 0.8 short of the target and goes
        // at most 9 blocks.
        if (t == DROP_TAKEOFF) leapAt(target, 0.8, 9.0, 2.4, 12);
        if (t < DROP_LAND) {
            followArc(t - DROP_TAKEOFF);
            return;
        }
        if (t == DROP_LAND) {
            land();
            // The landing hits every foe within 2.6 of the body, pushing each away from the
            // centre.
            for (LivingEntity victim : foesWithin(m_20182_(), 2.6)) {
                fireHit(victim, 1.2f, 0, victim.m_20182_().m_82546_(m_20182_()), 1.0, 0.4);
            }
            groundCrack(level, m_20182_(), 2.0);
            level.m_8767_(ParticleTypes.f_123796_, m_20185_(), m_20186_() + 0.3, m_20189_(), 24,
                    1.2, 0.2, 1.2, 0.05);
            m_5496_(SoundEvents.f_11668_, 1.6f, 0.5f);
            m_5496_(SoundEvents.f_11913_, 0.8f, 1.0f);
            return;
        }
        still();
    }

    private void bigSlam(ServerLevel level, @Nullable LivingEntity target, int t) {
        if (t < BIG_TAKEOFF) {
            still();
            track(target, 10.0f);
            if (t == 3) growl(0.7f);
            return;
        }
        // The highest ground leap: apex 6, up to 14 blocks, 18 ticks in the air.
        if (t == BIG_TAKEOFF) leapAt(target, 1.5, 14.0, 6.0, 18);
        if (t < BIG_LAND) {
            followArc(t - BIG_TAKEOFF);
            return;
        }
        if (t == BIG_LAND) {
            land();
            for (LivingEntity victim : foesWithin(m_20182_(), 3.0)) {
                fireHit(victim, 1.3f, 0, victim.m_20182_().m_82546_(m_20182_()), 1.1, 0.45);
            }
            groundCrack(level, m_20182_(), 2.5);
            DivineLightEntity.burst(level, m_20182_().m_82520_(0, 0.2, 0), new Vec3(0, 1, 0), 4.0, STEEL, 0.3f, 8);
            m_5496_(SoundEvents.f_11668_, 1.8f, 0.55f);
            m_5496_(SoundEvents.f_11913_, 1.0f, 0.9f);
            return;
        }
        // Each follow-up slash steps in over the two ticks before it and turns up to 15 degrees a
        // tick toward the target.
        for (int at : BIG_SLASHES) {
            if (t >= at - 2 && t <= at) {
                track(target, 15.0f);
                stepForward(0.16);
            }
            if (t == at) {
                slash(level, 3.4, 75, 0.8f, 0.5, 0.1, 0, true);
            }
        }
        // The body holds still before the first step window and after the last slash.
        if (t > BIG_SLASHES[1] || t < BIG_SLASHES[0] - 2) still();
    }

    private void slashes(ServerLevel level, @Nullable LivingEntity target, int t, int[] hits,
            float[] strength, boolean fire) {
        // Shared by TWO_HIT and FIRE_THREE; hits, strength and fire pick the swing ticks, the
        // damage shares and whether the swings burn.
        boolean stepping = false;
        for (int i = 0; i < hits.length; i++) {
            int at = hits[i];
            // The body turns only before the step window of swing i and after swing i-1: 8 degrees
            // a tick before the first swing, 14 before later ones.
            if (t < at - 2 && (i == 0 || t > hits[i - 1])) track(target, i == 0 ? 8f : 14f);
            if (t >= at - 2 && t <= at) {
                stepping = true;
                stepForward(0.14);
            }
            if (t == at) {
                boolean last = i == hits.length - 1;
                // The last swing pushes harder and lifts more, and the fiery finisher reaches 4.0
                // instead of 3.6. Swings alternate sides by index parity.
                slash(level, last && fire ? 4.0 : 3.6, 80, strength[i], last ? 0.9 : 0.5,
                        last ? 0.3 : 0.1, fire ? 3 : 0, i % 2 == 0);
                // The last fiery swing also burns the ground at the blade's tip.
                if (fire && last) {
                    Vec3 tip = bodyPoint(0, 0, 2.6);
                    for (LivingEntity victim : foesWithin(tip, 1.4)) {
                        fireHit(victim, 0.4f, 3, victim.m_20182_().m_82546_(tip), 0.4, 0.3);
                    }
                    level.m_8767_(ParticleTypes.f_123744_, tip.f_82479_, tip.f_82480_ + 0.2, tip.f_82481_, 30,
                            0.6, 0.2, 0.6, 0.08);
                    groundCrack(level, tip, 1.0);
                    m_5496_(SoundEvents.f_11874_, 1.6f, 0.7f);
                    TopTakesBottomFireEntity.patch(level, this, tip, 1.1f, 60);
                }
            }
        }
        if (!stepping) still();
        // Flames trail from the hand while the fiery swings last.
        if (fire && t % 3 == 0 && t < hits[hits.length - 1] + 6) {
            Vec3 hand = hand();
            level.m_8767_(ParticleTypes.f_123744_, hand.f_82479_, hand.f_82480_, hand.f_82481_, 2,
                    0.3, 0.3, 0.3, 0.01);
        }
        if (t == 2) {
            m_5496_(fire ? SoundEvents.f_11874_ : SoundEvents.f_11677_,
                    1.0f, fire ? 1.4f : 0.8f);
        }
    }

    private void slash(ServerLevel level, double reach, double halfAngle, float strength,
            double push, double lift, int fireSeconds, boolean fromRight) {
        // A foe is hit when it is inside the cone of reach and halfAngle around the facing, after
        // height checks; a foe almost on the centre counts as inside whatever its angle.
        Vec3 facing = facing();
        for (LivingEntity victim : level.m_6443_(LivingEntity.class,
                m_20191_().m_82377_(reach + 1.0, 2.5, reach + 1.0), this::isFoe)) {
            Vec3 to = victim.m_20182_().m_82546_(m_20182_());
            Vec3 flat = new Vec3(to.f_82479_, 0, to.f_82481_);
            // Reach is measured to the victim's near edge, using half its width.
            if (flat.m_82553_() - victim.m_20205_() * 0.5 > reach) continue;
            // Foes more than one block above the body's height, or more than 2.5 below its feet,
            // are skipped.
            if (to.f_82480_ > m_20206_() + 1.0 || to.f_82480_ < -2.5) continue;
            if (flat.m_82556_() <= 0.5
                    || Math.toDegrees(Math.acos(Mth.m_14008_(
                    facing.m_82526_(flat.m_82541_()), -1, 1))) <= halfAngle) {
                fireHit(victim, strength, fireSeconds, flat, push, lift);
            }
        }
        // left is at a right angle to the facing. The visible arc starts at one edge of the cone
        // and sweeps the full 2*halfAngle toward the other edge.
        Vec3 left = new Vec3(facing.f_82481_, 0, -facing.f_82479_);
        double h = Math.toRadians(halfAngle);
        Vec3 center = m_20182_().m_82520_(0, 1.1, 0);
        Vec3 start = facing.m_82490_(Math.cos(h)).m_82549_((fromRight ? left.m_82548_() : left).m_82490_(Math.sin(h)));
        DivineLightEntity.arc(level, center, new Vec3(0, fromRight ? 1 : -1, 0), start, 2 * h,
                reach * 0.9, 0.45f, fireSeconds > 0 ? FIRE_ORANGE : STEEL, 7);
        // A few particles along the swing.
        for (int i = 0; i < 3; i++) {
            // Three particles at -0.6, 0 and +0.6 of the half angle, at 70 percent of the reach.
            Vec3 dir = facing.m_82524_((float) ((i - 1) * h * 0.6));
            Vec3 p = center.m_82549_(dir.m_82490_(reach * 0.7));
            level.m_8767_(fireSeconds > 0 ? ParticleTypes.f_123744_ : ParticleTypes.f_123766_,
                    p.f_82479_, p.f_82480_, p.f_82481_, fireSeconds > 0 ? 6 : 1, 0.2, 0.2, 0.2, 0.02);
        }
        m_5496_(SoundEvents.f_12317_, 1.6f, 0.7f);
        if (fireSeconds > 0) m_5496_(SoundEvents.f_11705_, 1.0f, 1.3f);
    }

    private void swordThrow(ServerLevel level, @Nullable LivingEntity target, int t) {
        // The body stands still for the whole throw and only turns toward the target.
        still();
        if (t < THROW_AT) {
            track(target, 8.0f);
            if (t == 4) m_5496_(SoundEvents.f_11874_, 1.2f, 1.2f);
            return;
        }
        if (t == THROW_AT) {
            Vec3 from = hand();
            Vec3 to;
            if (target != null) {
                // Lead the target by its motion, landing at most 14 blocks from the hand.
                double distance = target.m_20270_(this);
                // Aims at the target's middle plus its flat motion scaled by half its distance,
                // capped at 8; a target 10 blocks away is led by 5 times its motion.
                to = target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0).m_82549_(
                        target.m_20184_().m_82542_(1, 0, 1).m_82490_(Math.min(8.0, distance * 0.5)));
                Vec3 way = to.m_82546_(from);
                // Aim points more than 14 blocks from the hand are pulled back onto a 14-block
                // line.
                if (way.m_82553_() > 14) to = from.m_82549_(way.m_82541_().m_82490_(14));
            } else to = from.m_82549_(facing().m_82490_(10));
            TopTakesBottomFireEntity.sword(level, this, from, to);
            setSwordOut(true);
            m_5496_(SoundEvents.f_12520_, 2.0f, 0.6f);
            m_5496_(SoundEvents.f_11705_, 1.2f, 0.9f);
            return;
        }
        // After the throw the body keeps turning slowly, 4 degrees a tick, until tick 35.
        if (t > THROW_AT && t < 36) track(target, 4f);
    }

    /** The thrown sword is back in the hand. */
    void catchSword() {
        // Clears the thrown-sword flag that swordThrow set.
        setSwordOut(false);
        m_5496_(SoundEvents.f_11677_, 1.2f, 1.2f);
    }

    /** Removes the thrown sword if it is still out. */
    private void recallSword(ServerLevel level) {
        // Does nothing unless the sword flag is set; otherwise it discards this body's fire
        // entities in mode 0 within 32 blocks and clears the flag.
        if (!swordOut()) return;
        for (TopTakesBottomFireEntity fire : level.m_6443_(TopTakesBottomFireEntity.class,
                m_20191_().m_82400_(32), entity -> entity.ownedBy(this) && entity.mode() == 0)) {
            fire.m_146870_();
        }
        setSwordOut(false);
    }

    private void bumper(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Wind-up: the body turns toward the target, and on the last wind-up tick it aims the dash
        // and resets the charge state.
        if (t < BUMPER_FROM) {
            still();
            track(target, 10.0f);
            if (t == 3) m_5496_(SoundEvents.f_11677_, 1.6f, 0.5f);
            if (t == BUMPER_FROM - 1) {
                aimDash(target);
                bumperFrom = m_20182_();
                bumperLast = m_20182_();
                bumperTrail = 0;
                bumperStopped = false;
            }
            return;
        }
        // Once the charge window is over, the body holds still until the action ends.
        if (t >= BUMPER_TO) {
            still();
            return;
        }
        // The charge stops for good on a wall hit after its first two ticks, at BUMPER_RANGE from
        // the start, or when edgeAhead finds a drop.
        if (!bumperStopped && (f_19862_ && t > BUMPER_FROM + 2
                || m_20182_().m_82546_(bumperFrom).m_165924_() >= BUMPER_RANGE
                || edgeAhead(level))) {
            bumperStopped = true;
            still();
            m_5496_(SoundEvents.f_11668_, 0.9f, 0.8f);
            level.m_8767_(ParticleTypes.f_123797_, m_20185_(), m_20186_() + 0.5, m_20189_(),
                    14, 0.8, 0.3, 0.8, 0.3);
        }
        if (bumperStopped) {
            still();
        } else {
            // Speeds up over four ticks, 0.15, 0.30, 0.45 and 0.60, then holds BUMPER_SPEED.
            double speed = t < BUMPER_FROM + 4 ? 0.15 * (t - BUMPER_FROM + 1) : BUMPER_SPEED;
            m_20334_(dashDirection.f_82479_ * speed, m_20184_().f_82480_, dashDirection.f_82481_ * speed);
            f_19812_ = true;
            // Adds up the distance moved and drops a fire patch every BUMPER_PATCH_EVERY blocks.
            bumperTrail += m_20182_().m_82546_(bumperLast).m_165924_();
            bumperLast = m_20182_();
            if (bumperTrail >= BUMPER_PATCH_EVERY) {
                bumperTrail = 0;
                TopTakesBottomFireEntity.patch(level, this, m_20182_(), 1.2f, 60);
            }
        }
        // The whole body spins through the charge.
        float spinYaw = m_146908_() + 32.0f;
        // The spin goes on even after the charge has stopped.
        m_146922_(spinYaw);
        f_20883_ = spinYaw;
        for (LivingEntity victim : foesWithin(m_20182_(), 1.9)) {
            Integer last = bumped.get(victim.m_20148_());
            // The same foe can be bumped again only 10 ticks after its last bump.
            if (last != null && f_19797_ - last < 10) continue;
            bumped.put(victim.m_20148_(), f_19797_);
            fireHit(victim, 0.9f, 2, victim.m_20182_().m_82546_(m_20182_()), 1.2, 0.3);
        }
        level.m_8767_(ParticleTypes.f_123744_, m_20185_(), m_20186_() + 0.3, m_20189_(), 3, 0.8, 0.1, 0.8, 0.02);
        level.m_8767_(ParticleTypes.f_123797_, m_20185_(), m_20186_() + 0.2, m_20189_(), 2, 0.8, 0.05, 0.8, 0.1);
        if (t % 4 == 0) {
            m_5496_(SoundEvents.f_11998_, 1.2f, 0.6f);
            groundCrack(level, m_20182_(), 0.6);
        }
    }

    private boolean edgeAhead(ServerLevel level) {
        // Checks a point half a body width plus 0.6 ahead along the dash.
        Vec3 ahead = m_20182_().m_82549_(dashDirection.m_82490_(m_20205_() * 0.5 + 0.6));
        BlockPos below = BlockPos.m_274561_(ahead.f_82479_, m_20186_() - 0.5, ahead.f_82481_);
        // True only when the m_83281_ test holds for both the block half a block under the feet
        // there and the block below it, so a one-block step down does not stop the charge.
        return level.m_8055_(below).m_60812_(level, below).m_83281_()
                && level.m_8055_(below.m_7495_()).m_60812_(level, below.m_7495_()).m_83281_();
    }

    /** Whether the current bumper charge has come to a stop. */
    public boolean bumperStopped() {
        return bumperStopped;
    }

    private void doubleSpin(ServerLevel level, @Nullable LivingEntity target, int t) {
        // The body stays put the whole time; only its yaw turns.
        still();
        if (t < SPINS[0][0]) {
            track(target, 8.0f);
            return;
        }
        for (int i = 0; i < SPINS.length; i++) {
            int[] s = SPINS[i];
            if (t >= s[0] && t < s[1]) {
                // 60 degrees a tick over a 12-tick spin makes the two full turns that spin draws.
                float yaw = m_146908_() + 60.0f;
                m_146922_(yaw);
                f_20883_ = yaw;
                level.m_8767_(ParticleTypes.f_123797_, m_20185_(), m_20186_() + 0.6, m_20189_(), 4, 1.4, 0.2, 1.4, 0.2);
                if (t % 3 == 0) m_5496_(SoundEvents.f_11998_, 1.4f, 0.8f);
            }
            // Each spin hits once, at its midpoint, all foes within 3; the second spin hits a
            // little harder.
            if (t == (s[0] + s[1]) / 2) {
                for (LivingEntity victim : foesWithin(m_20182_(), 3.0)) {
                    fireHit(victim, i == 0 ? 0.9f : 1.0f, 0,
                            victim.m_20182_().m_82546_(m_20182_()), 1.1, 0.3);
                }
                DivineLightEntity.burst(level, m_20182_().m_82520_(0, 0.6, 0), new Vec3(0, 1, 0),
                        3.2, STEEL, 0.3f, 6);
                m_5496_(SoundEvents.f_12317_, 1.8f, 0.6f);
            }
        }
        // Right after the second spin, the body snaps to face the target, since a step of 180
        // degrees covers any difference.
        if (t == SPINS[1][1] + 1) track(target, 180f);
    }

    /** A high leap that lands in a fiery explosion. */
    private void wokSlam(ServerLevel level, @Nullable LivingEntity target, int t) {
        if (t < WOK_TAKEOFF) {
            still();
            track(target, 10.0f);
            if (t == 2) growl(0.6f);
            return;
        }
        // A very high (apex 7), short leap of at most 5 blocks that lands 2 short of the target.
        if (t == WOK_TAKEOFF) leapAt(target, 2.0, 5.0, 7.0, 16);
        if (t < WOK_LAND) {
            followArc(t - WOK_TAKEOFF);
            return;
        }
        if (t == WOK_LAND) {
            land();
            explode(level, m_20182_(), 1.3f);
            return;
        }
        still();
    }

    private void explode(ServerLevel level, Vec3 at, float strength) {
        // Explosion hits foes within 3.2, set them on fire for 3 seconds and push them outward; it
        // also spawns the fire wave and tells nearby players.
        for (LivingEntity victim : foesWithin(at, 3.2)) {
            fireHit(victim, strength, 3, victim.m_20182_().m_82546_(at), 1.2, 0.5);
        }
        TopTakesBottomFireEntity.wave(level, this, at, (float) WAVE_RADIUS, 0.8f);
        DivineLightEntity.burst(level, at.m_82520_(0, 0.3, 0), new Vec3(0, 1, 0), 5.0, FIRE_ORANGE, 0.5f, 9);
        groundCrack(level, at, 3.0);
        level.m_8767_(ParticleTypes.f_123744_, at.f_82479_, at.f_82480_ + 0.4, at.f_82481_, 80, 2.5, 0.4, 2.5, 0.15);
        level.m_8767_(ParticleTypes.f_123755_, at.f_82479_, at.f_82480_ + 1, at.f_82481_, 10, 1.5, 0.6, 1.5, 0.04);
        m_5496_(SoundEvents.f_11913_, 3.0f, 0.6f);
        m_5496_(SoundEvents.f_11668_, 2.0f, 0.4f);
        tellNearby("message.wukong.top_takes_bottom.jump", ChatFormatting.GOLD);
    }

    // ------------------------------------------------------------------ the ball

    private void merge(ServerLevel level, @Nullable LivingEntity target, int t) {
        TopTakesBottomYaksha partner = partner();
        // Until MERGE_JOIN, the body only follows the arc that checkPhases started toward the
        // partner.
        if (t < MERGE_JOIN) {
            followArc(t);
            return;
        }
        if (t == MERGE_JOIN) {
            m_20242_(false);
            m_20256_(Vec3.f_82478_);
            // The ball moves onto the partner's spot and the partner is hidden with the flags
            // keepInPlace relies on; with no live partner the ball forms empty.
            if (partner != null && partner.m_6084_()) {
                // Take the partner inside the ball.
                m_6034_(partner.m_20185_(), partner.m_20186_(), partner.m_20189_());
                partner.setForm(INSIDE);
                partner.setAction(0);
                partner.m_20242_(true);
                partner.f_19794_ = true;
            }
            setForm(BALL);
            m_5496_(SoundEvents.f_11671_, 2.0f, 0.5f);
            m_5496_(SoundEvents.f_11700_, 1.5f, 0.7f);
            DivineLightEntity.burst(level, m_20182_().m_82520_(0, SHELL_RADIUS, 0), new Vec3(0, 1, 0),
                    4.0, FIRE_ORANGE, 0.4f, 8);
            level.m_8767_(ParticleTypes.f_123744_, m_20185_(), m_20186_() + SHELL_RADIUS, m_20189_(),
                    40, 1.6, 1.6, 1.6, 0.06);
            return;
        }
        // After joining, the ball sits still for the rest of the merge, with a sound and a
        // particle every fourth tick.
        still();
        if (t % 4 == 0) {
            level.m_8767_(ParticleTypes.f_123756_, m_20185_(), m_20186_() + SHELL_RADIUS * 2, m_20189_(),
                    1, 0.6, 0.1, 0.6, 0);
            m_5496_(SoundEvents.f_11936_, 1.5f, 0.8f);
        }
    }

    private void roll(ServerLevel level, @Nullable LivingEntity target, int t) {
        // During spin-up the roll direction and target spot are refreshed each tick. A target
        // right on top falls back to the facing, and with no target the ball aims 8 blocks ahead.
        if (t < ROLL_SPIN_UP) {
            still();
            if (target != null) {
                // Keep aiming at the target while spinning up.
                Vec3 flat = new Vec3(target.m_20185_() - m_20185_(), 0, target.m_20189_() - m_20189_());
                rollWay = flat.m_82556_() < 1.0e-4 ? facing() : flat.m_82541_();
                rollFoe = target.m_20182_();
                faceTowards(target.m_20182_());
            } else if (rollWay.m_82556_() < 1.0e-4) {
                rollWay = facing();
                rollFoe = m_20182_().m_82549_(rollWay.m_82490_(8));
            }
            // rollLast is set on the first tick so that trail distance is counted only from this
            // roll's start.
            if (t == 0) {
                rollLast = m_20182_();
                m_5496_(SoundEvents.f_11998_, 2.0f, 0.5f);
            }
            level.m_8767_(ParticleTypes.f_123797_, m_20185_(), m_20186_() + 0.3, m_20189_(), 6, 1.4, 0.1, 1.4, 0.2);
            return;
        }
        // past is the dot product of the offset from the target spot with the roll direction; 4
        // means the ball is 4 blocks beyond where the target stood.
        double past = m_20182_().m_82546_(rollFoe).m_82526_(rollWay);
        // Stop once well past the target or after hitting a wall.
        if (past > 4 || f_19862_ && t > ROLL_SPIN_UP + 3) {
            // When stopping, horizontal motion is cut to 30 percent and actionTicks is capped at
            // 3.
            m_20256_(m_20184_().m_82542_(0.3, 1, 0.3));
            if (actionTicks > 3) actionTicks = 3;
            if (f_19862_) {
                m_5496_(SoundEvents.f_11668_, 1.4f, 0.6f);
                groundCrack(level, m_20182_(), 1.5);
            }
            return;
        }
        // At t=10 the speed is 0.2+2*0.15 = 0.5; from t=12 it stays at ROLL_SPEED.
        double speed = Math.min(ROLL_SPEED, 0.2 + (t - ROLL_SPIN_UP) * 0.15);
        m_20334_(rollWay.f_82479_ * speed, m_20184_().f_82480_, rollWay.f_82481_ * speed);
        f_19812_ = true;
        // Each foe is run over at most once per roll.
        for (LivingEntity victim : level.m_6443_(LivingEntity.class,
                m_20191_().m_82400_(0.6), this::isFoe)) {
            if (struck.add(victim.m_20148_())) {
                fireHit(victim, 1.1f, 2, rollWay, 1.6, 0.5);
            }
        }
        // Distance since the last tick is added up for the fire patches below.
        rollTrail += m_20182_().m_82546_(rollLast).m_165924_();
        rollLast = m_20182_();
        // Leave a fire patch every two blocks rolled.
        if (rollTrail > 2.0) {
            rollTrail = 0;
            TopTakesBottomFireEntity.patch(level, this, m_20182_(), 1.3f, 80);
        }
        level.m_8767_(ParticleTypes.f_123744_, m_20185_(), m_20186_() + 0.2, m_20189_(), 4, 0.9, 0.05, 0.9, 0.02);
        if (t % 3 == 0) {
            m_5496_(SoundEvents.f_11998_, 1.6f, 0.4f);
            groundCrack(level, m_20182_(), 1.0);
        }
    }

    private void smash(ServerLevel level, @Nullable LivingEntity target, int t) {
        // At t=0 the smash picks its spot over the target, or 3 blocks ahead without one, and arcs
        // to 6 above the higher of that spot and the ball.
        if (t == 0) {
            smashed = false;
            Vec3 over = target != null ? target.m_20182_() : m_20182_().m_82549_(facing().m_82490_(3));
            smashSpot = over;
            beginArc(new Vec3(over.f_82479_, Math.max(over.f_82480_, m_20186_()) + 6.0, over.f_82481_), 1.5, SMASH_HANG);
            m_5496_(SoundEvents.f_11677_, 2.0f, 0.5f);
        }
        if (t < SMASH_HANG) {
            followArcOrHover(t);
            return;
        }
        // Hovering until SMASH_FALL, with a fire warning on the ground at the chosen spot.
        if (t < SMASH_FALL) {
            hover();
            if (t % 2 == 0) {
                level.m_8767_(ParticleTypes.f_123744_, smashSpot.f_82479_, smashSpot.f_82480_ + 0.2, smashSpot.f_82481_,
                        6, 1.5, 0.05, 1.5, 0.01);
            }
            return;
        }
        // Drops at 1.6 a tick and explodes once, on touching ground or at tick SMASH_TICKS-4,
        // whichever comes first.
        if (!smashed) {
            m_20242_(false);
            m_20334_(0, -1.6, 0);
            f_19812_ = true;
            if (m_20096_() || t >= SMASH_TICKS - 4) {
                smashed = true;
                m_20256_(Vec3.f_82478_);
                explode(level, m_20182_(), 1.4f);
            }
            return;
        }
        still();
    }

    // ------------------------------------------------------------------ ball phase

    private void continueBall() {
        // Resumes from the saved counters: with rolls at 8 and smashes at 2, the next action is a
        // smash.
        if (rolls < ROLLS) start(ROLL, ROLL_TICKS);
        else if (smashes < SMASHES) start(SMASH, SMASH_TICKS);
        else start(SPLIT, SPLIT_TICKS);
    }

    private void split(ServerLevel level, int t) {
        still();
        m_20242_(false);
        // The ball opens with the partner taking the fight; finishAction only opens it again if
        // the form is still BALL.
        if (t == SPLIT_OPEN && getForm() == BALL) openBall(level, false);
    }

    private void openBall(ServerLevel level, boolean ballFights) {
        // Decides who fights once the ball opens. With ballFights, this body fights and the
        // partner shells up; otherwise this body shells up and the partner emerges.
        TopTakesBottomYaksha partner = partner();
        // This body stays in the fighting form whenever there is no live partner to hand the fight
        // to.
        setForm(ballFights || partner == null || !partner.m_6084_() ? FIGHT : SHELLED);
        m_5496_(SoundEvents.f_11671_, 1.6f, 0.7f);
        level.m_8767_(ParticleTypes.f_123796_, m_20185_(), m_20186_() + 1, m_20189_(), 20, 1, 0.6, 1, 0.04);
        // The live partner is placed 3.2 blocks to one side, facing the same way as this body.
        if (partner != null && partner.m_6084_()) {
            Vec3 beside = besideSpot(3.2);
            partner.leaveBall(beside);
            partner.m_146922_(m_146908_());
            partner.f_20883_ = m_146908_();
            // The opened ball fights first, so its first turn is the short one that hands over
            // after one move.
            if (ballFights) {
                partner.setForm(SHELLED);
                partner.setAction(0);
                opener = JUMP_SLAM;
                firstTurn = true;
                turnTicks = 0;
                turnDamage = 0;
                turnMoves = 0;
            } else {
                partner.emerge(swapOpener(f_19796_.m_188503_(10)));
            }
        } else {
            // No partner left: fight on alone.
            alone = true;
            opener = JUMP_SLAM;
        }
    }

    private void intro(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Rolls along the dash direction for 16 ticks while slowing down; at t=8 the speed is
        // 0.45*0.5 = 0.225.
        if (t < 16) {
            double speed = 0.45 * (1 - t / 16.0);
            m_20334_(dashDirection.f_82479_ * speed, m_20184_().f_82480_, dashDirection.f_82481_ * speed);
            f_19812_ = true;
            if (t % 3 == 0) {
                m_5496_(SoundEvents.f_11998_, 1.6f, 0.4f);
                level.m_8767_(ParticleTypes.f_123744_, m_20185_(), m_20186_() + 0.2, m_20189_(), 4, 0.9, 0.05, 0.9, 0.02);
            }
            return;
        }
        still();
        // The ball opens with the husband fighting, turns to face the target and announces the
        // fight.
        if (t == INTRO_TICKS - 6 && getForm() == BALL) {
            openBall(level, true);
            faceFoe(target);
            tellNearby("message.wukong.top_takes_bottom.intro", ChatFormatting.GOLD);
        }
    }

    // ------------------------------------------------------------------ damage

    private List<LivingEntity> foesWithin(Vec3 center, double radius) {
        // Foes are taken within a flat circle around center, widened by each foe's half width, and
        // within 3 blocks up or down.
        List<LivingEntity> list = new ArrayList<>();
        for (LivingEntity victim : m_9236_().m_6443_(LivingEntity.class,
                new AABB(center, center).m_82377_(radius + 0.5, 3.0, radius + 0.5), this::isFoe)) {
            double r = radius + victim.m_20205_() * 0.5;
            // The distance uses the victim's own height, so only horizontal distance counts.
            if (victim.m_20275_(center.f_82479_, victim.m_20186_(), center.f_82481_) <= r * r) list.add(victim);
        }
        return list;
    }

    /** Hits a foe for a share of attack damage and sets it alight for fireSeconds. */
    public boolean fireHit(LivingEntity victim, float strength, int fireSeconds, Vec3 away,
            double push, double lift) {
        // Damage is the attack attribute times strength: an attack of 20 with strength 1.2 deals
        // 24. Fire is set only if the hit landed.
        boolean hit = hurtFoe(victim, (float) m_21133_(Attributes.f_22281_) * strength,
                away, push, lift);
        if (hit && fireSeconds > 0) victim.m_20254_(fireSeconds);
        return hit;
    }

    /** Light burn damage from this body's fires. */
    public boolean burnHit(LivingEntity victim) {
        // Deals 10 percent of attack, for example 2 from 20, and burns for 2 seconds on a hit.
        boolean hit = victim.m_6469_(blowSource(), (float) m_21133_(Attributes.f_22281_) * 0.10f);
        if (hit) victim.m_20254_(2);
        return hit;
    }

    @Override
    public boolean isFoe(LivingEntity entity) {
        // Neither body ever counts the other, or any body of this type, as a foe.
        return !(entity instanceof TopTakesBottomYaksha) && super.isFoe(entity);
    }

    @Override
    protected boolean hurtFoe(LivingEntity victim, float damage, Vec3 away,
            double push, double lift) {
        // Hits from either body can follow each other without waiting out invulnerability.
        if (victim.f_19802_ > 10 && victim.m_21225_() != null
                && victim.m_21225_().m_7639_() instanceof TopTakesBottomYaksha) {
            // Applies only when the victim's counter is above 10 and its last damage came from a
            // body of this type.
            victim.f_19802_ = 0;
        }
        return super.hurtFoe(victim, damage, away, push, lift);
    }

    private void growl(float pitch) {
        m_5496_(SoundEvents.f_12302_, 1.6f, pitch);
    }

    // ------------------------------------------------------------------ shell

    @Override
    protected boolean isUntouchableAction(int action) {
        // The morph actions listed here are reported as untouchable to the inherited boss code.
        return switch (action) {
            case TUCK, EMERGE, MERGE, SPLIT, INTRO -> true;
            default -> false;
        };
    }

    /** Whether the shell turns this hit: always outside the fighting form or while guarding,
     *  never during the spinning moves, otherwise when the attacker stands more than 70 degrees
     *  off the facing. */
    public boolean shellTakes(DamageSource source) {
        // Damage with the tag tested here always gets through the shell, whatever the form.
        if (source.m_269533_(DamageTypeTags.f_268738_)) return false;
        int form = getForm();
        // Any form other than FIGHT is shell all round.
        if (form != FIGHT) return true;
        int action = getAction();
        if (action == GUARD) return true;
        // The spinning and bowl moves leave the body open from every side.
        if (action == BUMPER || action == DOUBLE_SPIN || action == WOK_SLAM) return false;
        Vec3 from = source.m_7270_();
        // A hit without a source position or without an attacker is never turned.
        if (from == null || source.m_7639_() == null) return false;
        Vec3 to = new Vec3(from.f_82479_ - m_20185_(), 0, from.f_82481_ - m_20189_());
        // An attacker directly behind is 180 degrees off and is blocked; one 60 degrees off is
        // taken. An attacker almost on the centre always gets through.
        return to.m_82556_() > 0.25
                && Math.toDegrees(Math.acos(Mth.m_14008_(facing().m_82526_(to.m_82541_()), -1, 1))) > 70;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Damage of this one type is ignored outright, before the shell test.
        if (source.m_276093_(DamageTypes.f_268612_)) return false;
        if (shellTakes(source)) {
            // The clang effect plays only on the server and only for hits with an attacker.
            if (!m_9236_().f_46443_ && source.m_7639_() != null) clang(source);
            return false;
        }
        return super.m_6469_(source, amount);
    }

    /**
     * Starts at -100 so the first clang always plays.
     */
    private int lastClang = -100;

    /** Sparks and a metallic clang where the shell turned a hit. */
    private void clang(DamageSource source) {
        // At most one clang every four ticks, however many hits the shell turns.
        if (f_19797_ - lastClang < 4) return;
        lastClang = f_19797_;
        Vec3 at = m_20182_().m_82520_(0, m_20206_() * 0.6, 0);
        Vec3 from = source.m_7270_();
        if (from != null) {
            Vec3 toward = new Vec3(from.f_82479_ - m_20185_(), 0, from.f_82481_ - m_20189_());
            // The sparks are moved toward the attacker, to the edge of the body at 0.6 of its
            // width.
            if (toward.m_82556_() > 1e-4) at = at.m_82549_(toward.m_82541_().m_82490_(m_20205_() * 0.6));
        }
        ((ServerLevel) m_9236_()).m_8767_(ParticleTypes.f_123797_, at.f_82479_, at.f_82480_, at.f_82481_, 10, 0.2, 0.3, 0.2, 0.3);
        ((ServerLevel) m_9236_()).m_8767_(ParticleTypes.f_175830_, at.f_82479_, at.f_82480_, at.f_82481_, 4, 0.2, 0.2, 0.2, 0.1);
        m_5496_(SoundEvents.f_11669_, 0.7f, 1.6f + f_19796_.m_188501_() * 0.2f);
    }

    /** Counts damage for the turn and for poise; a big blow or a flurry draws a guard, and
     *  enough poise damage staggers. */
    @Override
    protected void reactToBlow(DamageSource source, float amount) {
        // Counts every blow that reaches here toward both the turn limit and poise, including
        // blows that then end in a guard.
        turnDamage += amount;
        poise += amount;
        // Remember the blows of the last 30 ticks.
        frontHits.addLast(f_19797_);
        while (!frontHits.isEmpty() && f_19797_ - frontHits.peekFirst() > 30) frontHits.removeFirst();

        // Three hits of 5 within 30 ticks while idle give a guard, and so does a single hit of 12.
        // Another guard can follow only after the 140-tick cooldown.
        if (getForm() == FIGHT && guardCooldown == 0 && canGuard(getAction(), stageTime)
                && (amount >= GUARD_BIG_BLOW || frontHits.size() >= GUARD_FLURRY)) {
            guard(source);
            return;
        }
        // Poise carries over between blows: two hits of 20 close together reach 40 and stagger an
        // idle or swinging body.
        if (poise >= 40 && canStagger(getAction())) {
            poise = 0;
            m_5496_(SoundEvents.f_12304_, 2.0f, 0.6f);
            m_20242_(false);
            start(STAGGER, STAGGER_TICKS);
        }
    }

    /** Raises the guard toward the attacker for a short while. */
    private void guard(DamageSource source) {
        // Clearing the flurry log keeps old hits from counting toward the next guard.
        frontHits.clear();
        guardCooldown = GUARD_COOLDOWN;
        m_20242_(false);
        // Any thrown sword is removed before guarding, so the sword flag never stays set through a
        // guard.
        recallSwordIfOut();
        start(GUARD, GUARD_TICKS);
        Vec3 from = source.m_7270_();
        if (from != null) faceTowards(from);
        m_5496_(SoundEvents.f_11669_, 1.0f, 1.2f);
        m_5496_(SoundEvents.f_11677_, 1.6f, 0.7f);
    }

    private void recallSwordIfOut() {
        if (swordOut() && m_9236_() instanceof ServerLevel level) recallSword(level);
    }

    /** Whether a blow at tick t of this action may be answered with a guard. */
    public static boolean canGuard(int action, int t) {
        // Guards are possible only while idle or before a move's wind-up ends, for example a jump
        // slam up to t=8. Actions not listed here never guard.
        return switch (action) {
            case 0 -> true;
            case JUMP_SLAM -> t < JUMP_TAKEOFF - 1;
            case SHELL_DROP -> t < DROP_TAKEOFF - 1;
            case BIG_SLAM -> t < BIG_TAKEOFF - 1;
            case TWO_HIT -> t < TWO_HITS[0] - 3;
            case FIRE_THREE -> t < FIRE_HITS[0] - 3;
            case BUMPER -> t < BUMPER_FROM - 2;
            case SWORD_THROW -> t < THROW_AT - 4;
            case DOUBLE_SPIN -> t < SPINS[0][0] - 2;
            case WOK_SLAM -> t < WOK_TAKEOFF - 1;
            default -> false;
        };
    }

    public void holdGuard(int ticks) {
        // Like holdMoves, this can only lengthen the cooldown.
        guardCooldown = Math.max(guardCooldown, ticks);
    }

    private static boolean canStagger(int action) {
        // Only an idle body or one in a plain swing or a throw can be staggered; leaps, charges
        // and the morph actions carry on.
        return switch (action) {
            case 0, TWO_HIT, FIRE_THREE, SWORD_THROW -> true;
            default -> false;
        };
    }

    // ------------------------------------------------------------------ death and memory

    @Override
    protected boolean dropsRelicNow() {
        // True once this is the last body standing.
        return alone || !partnerAlive();
    }

    @Override
    public void m_6667_(DamageSource source) {
        // Both values are read before the inherited death handling runs, so they describe the
        // fight as it stood at the moment of death.
        TopTakesBottomYaksha partner = partner();
        boolean last = dropsRelicNow();
        super.m_6667_(source);
        if (!(m_9236_() instanceof ServerLevel level)) return;

        // With a surviving partner, the survivor goes on alone and players within 64 blocks
        // (squared distance under 4096) get the message.
        if (!last && partner != null) {
            // The survivor fights on alone; nearby players are told.
            partner.partnerFell();
            Component line = Component.m_237110_("message.wukong.top_takes_bottom.alone",
                    new Object[]{m_5446_(), partner.m_5446_()}).m_130940_(ChatFormatting.GOLD);
            for (ServerPlayer player : level.m_6907_()) {
                if (player.m_20280_(this) < 64 * 64) player.m_5661_(line, false);
            }
        } else if (last && !isHusband()) {
            // The defeat is recorded for players within 64 blocks when this body is the last and
            // is not the husband.
            for (ServerPlayer player : level.m_6907_()) {
                if (player.m_20280_(this) < 64 * 64) {
                    BossJournal.recordDefeat(player, TopTakesBottomRegistry.BOSS.get());
                }
            }
        }
    }

    /** Removes the fires left by either body. */
    @Override
    protected void cleanUp(ServerLevel level) {
        // Fires owned by either body within 64 blocks are discarded, using the saved partner id
        // for the partner's fires.
        for (TopTakesBottomFireEntity fire : level.m_6443_(TopTakesBottomFireEntity.class,
                m_20191_().m_82400_(64), entity -> entity.ownedBy(this)
                        || partnerId != null && entity.ownedByUuid(partnerId))) {
            fire.m_146870_();
        }
    }

    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        // A discarded body takes its partner with it.
        TopTakesBottomYaksha partner = reason == Entity.RemovalReason.DISCARDED ? partner() : null;
        super.m_142687_(reason);
        // Only a DISCARDED removal reaches the partner, and a partner for which m_213877_ already
        // returns true is left alone.
        if (partner != null && !partner.m_213877_()) partner.m_146870_();
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        // Saves the link, the flags and the ball counters; turn counters, poise, the opener and
        // the intro flag are not written and start at their defaults after loading.
        super.m_7380_(tag);
        if (partnerId != null) tag.m_128362_("Partner", partnerId);
        tag.m_128379_("Merged", merged);
        tag.m_128379_("Alone", alone);
        tag.m_128379_("PartnerMade", partnerMade);
        tag.m_128405_("Rolls", rolls);
        tag.m_128405_("Smashes", smashes);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // A tag without "Partner" leaves the body unlinked until link is called.
        partnerId = tag.m_128403_("Partner") ? tag.m_128342_("Partner") : null;
        merged = tag.m_128471_("Merged");
        alone = tag.m_128471_("Alone");
        // Only the husband ever calls a partner.
        partnerMade = tag.m_128471_("PartnerMade") || !isHusband();
        rolls = tag.m_128451_("Rolls");
        smashes = tag.m_128451_("Smashes");
        // A body that was hidden inside the ball gets back the same two flags that callWife and
        // merge set.
        if (getForm() == INSIDE) {
            m_20242_(true);
            f_19794_ = true;
        }
    }

    // ------------------------------------------------------------------ sounds

    @Override
    protected SoundEvent m_7515_() {
        // Ambient sound plays only in the fighting form; other forms return null.
        return getForm() == FIGHT ? SoundEvents.f_12301_ : null;
    }

    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        return SoundEvents.f_12304_;
    }

    @Override
    protected SoundEvent m_5592_() {
        return SoundEvents.f_12303_;
    }

    @Override
    public float m_6100_() {
        // The husband's voice is pitched 0.6 to 0.7 and the wife's 1.05 to 1.15.
        return (isHusband() ? 0.6f : 1.05f) + f_19796_.m_188501_() * 0.1f;
    }

    @Override
    protected void m_7355_(BlockPos pos, BlockState state) {
        // Footsteps sound only in the fighting form.
        if (getForm() == FIGHT) m_5496_(SoundEvents.f_12305_, 0.8f, 0.8f);
    }

    @Override
    public int m_8100_() {
        return 200;
    }
}
