/*
 * Runs a multipart swimming boss on the server. chooseMove picks a move from options weighted by
 * the target's flat distance, begin updates the move bookkeeping and starts it, whileActing runs
 * the current stage once per tick with the stage tick t, and finishAction chains each stage into
 * the next one or into a rest. Position, yaw and pitch are set directly through glide, turnTo and
 * pitchTo instead of pathing. Vertical motion is eased toward the water surface, which comes from
 * the arena when one is found or otherwise from a remembered home height. Hits go through
 * sweepBody and hurtFoe, which share the struck set and stateAmount with the stage code. Each tick
 * the six parts are placed along the heading, and on the server the fish checks whether its body
 * has entered the opposite-colour pool, which starts a stun.
 */
package com.elneren.wukong.boss.flamingkeeper;

import com.elneren.wukong.entity.boss.ChapterBossEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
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
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.BodyRotationControl;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.entity.PartEntity;

import org.joml.Vector3f;

/**
 * Multipart fish boss released by the flaming keeper.  It swims at the arena's water surface,
 * switches between a black and a white form, and is stunned when it swims into the pool of the
 * opposite colour.
 */
public class YinYangFishEntity extends ChapterBossEntity {

    // ---- Body model ------------------------------------------------------------
    public static final float WIDTH = 2.8F;
    public static final float HEIGHT = 2.9F;
    /** Body centre above the entity's feet when swimming on the surface. */
    public static final double CENTER_UP = 1.45;
    /** Height of the feet above the water surface while swimming. */
    public static final double SWIM_ABOVE = 0.1;
    /** Reach of the head from the body centre. */
    public static final double HEAD_REACH = 4.5;
    /** Reach of the tail from the body centre. */
    public static final double TAIL_REACH = 8.4;

    // ---- Forms -----------------------------------------------------------------
    public static final int BLACK = 0;
    /**
     * Form ids passed to setForm. colour() maps BLACK to state 1 and WHITE to state 2, and those
     * state numbers are what the arena, the pools and the shots receive.
     */
    public static final int WHITE = 1;

    /** Side the tail whip swings to, synced for the client. */
    private static final EntityDataAccessor<Integer> DATA_SIDE =
            SynchedEntityData.m_135353_(YinYangFishEntity.class, EntityDataSerializers.f_135028_);

    // ---- Actions -------------------------------------------------------------
    /** Rising out of the water when released. */
    public static final int EMERGE = 1;
    /** Turn to face, then a tail whip spinning the body. */
    public static final int TW_TURN = 2;
    public static final int TW_WHIP = 3;
    /** Turn away from the target, then slam the tail down. */
    public static final int TS_TURN = 4;
    public static final int TS_SLAM = 5;
    public static final int TS_RECOVER = 6;
    /** Rear up, then sweep a spray of water across the target. */
    public static final int SPRAY_REAR = 7;
    public static final int SPRAY = 8;
    public static final int SPRAY_END = 9;
    /** Rear up before either a full spin or a zigzag. */
    public static final int SLASH_RISE = 10;
    /** Full spin sweeping the whole body. */
    public static final int SLASH_SPIN = 11;
    /** Three dashes on alternating sides of the target. */
    public static final int ZIGZAG = 12;
    /** Long roar that raises mines; followed by a roll or a spew. */
    public static final int ROAR = 13;
    /** Fast dash at the target. */
    public static final int ROLL = 14;
    /** Swim away, then lob shots back at the target. */
    public static final int SPEW = 15;
    /** Rise into the air, fire eggs, then dive back down. */
    public static final int VOLLEY_RISE = 16;
    public static final int VOLLEY_FIRE = 17;
    public static final int VOLLEY_DIVE = 18;
    /** Leap onto the target and crash down. */
    public static final int LEAP_RISE = 19;
    public static final int LEAP_AIR = 20;
    public static final int LEAP_LAND = 21;
    /** Spinning tail sweep that throws water shots; follows half the leaps. */
    public static final int TAILSPIN = 22;
    /** Back off a little, then charge. */
    public static final int CHARGE_WIND = 23;
    public static final int CHARGE = 24;
    /** Hop forward, throwing a water ball at the target. */
    public static final int JUMP_SLAP = 25;
    /** Break into a swarm, reform elsewhere and charge. */
    public static final int SPLIT_BREAK = 26;
    public static final int SPLIT_SWIRL = 27;
    public static final int SPLIT_REFORM = 28;
    public static final int SPLIT_CHARGE = 29;
    /** Switch between the black and white forms. */
    public static final int SHIFT = 30;
    /** Stunned after swimming into the opposite-colour pool. */
    public static final int STUNNED = 31;
    /**
     * One past the highest action id, so LENGTH can be indexed by every action. Id 0 is never
     * given a stage here, and the code treats getAction() == 0 as idle.
     */
    public static final int ACTION_COUNT = 32;

    /**
     * Ticks each stage lasts, handed to start(). The tick checks in whileActing are written
     * against these values: ROLL dashes while t < 30 of its 34 ticks, and CHARGE while t < 23 of
     * 26. Shortening an entry can therefore cut a phase off without any error.
     */
    public static final int[] LENGTH = new int[ACTION_COUNT];

    static {
        // emerge changes phase at ticks 18, 30 and 46, and then holds the level pose for the last
        // 10 ticks of these 56.
        LENGTH[EMERGE] = 56;
        LENGTH[TW_TURN] = 12;
        LENGTH[TW_WHIP] = 16;
        LENGTH[TS_TURN] = 16;
        LENGTH[TS_SLAM] = 18;
        LENGTH[TS_RECOVER] = 18;
        LENGTH[SPRAY_REAR] = 18;
        // spray divides t by this length minus one (35), so its sweep fraction reaches exactly 1
        // on the final tick.
        LENGTH[SPRAY] = 36;
        LENGTH[SPRAY_END] = 14;
        LENGTH[SLASH_RISE] = 14;
        LENGTH[SLASH_SPIN] = 18;
        // zigzag splits the stage into legs of 13 ticks. Three legs use ticks 0 to 38, which
        // leaves t = 39 as a single holding tick.
        LENGTH[ZIGZAG] = 40;
        LENGTH[ROAR] = 140;
        LENGTH[ROLL] = 34;
        LENGTH[SPEW] = 46;
        LENGTH[VOLLEY_RISE] = 30;
        // volley fires an egg every third tick from t = 6, and EGGS = 17 caps it, so the last egg
        // leaves at t = 54, inside these 64 ticks.
        LENGTH[VOLLEY_FIRE] = 64;
        LENGTH[VOLLEY_DIVE] = 30;
        LENGTH[LEAP_RISE] = 12;
        // LEAP_AIR passes this value to beginArc as the arc duration, so the arc ends when the
        // stage does.
        LENGTH[LEAP_AIR] = 22;
        LENGTH[LEAP_LAND] = 20;
        LENGTH[TAILSPIN] = 26;
        LENGTH[CHARGE_WIND] = 16;
        LENGTH[CHARGE] = 26;
        LENGTH[JUMP_SLAP] = 34;
        LENGTH[SPLIT_BREAK] = 16;
        // The swarm created at the break lives for the swirl plus the reform plus 8 ticks, which
        // is 56 + 12 + 8 = 76 ticks.
        LENGTH[SPLIT_SWIRL] = 56;
        LENGTH[SPLIT_REFORM] = 12;
        LENGTH[SPLIT_CHARGE] = 26;
        LENGTH[SHIFT] = 28;
        LENGTH[STUNNED] = 100;
    }

    /** Moves that can be started directly. */
    public static final int[] MOVES = {
            TW_TURN, TS_TURN, SPRAY_REAR, SLASH_RISE, ROAR, ROLL,
            SPEW, VOLLEY_RISE, LEAP_RISE, CHARGE_WIND, JUMP_SLAP, SPLIT_BREAK
    };

    // ---- Tuning -------------------------------------------------------------
    public static final int SHIFT_AT = 14;
    /**
     * Stage tick of TS_SLAM on which the single tail hit, the splashes and the ripple all happen.
     */
    public static final int SLAM_AT = 5;
    /**
     * Stage tick of ROAR on which raiseOrbs places the mines.
     */
    public static final int ROAR_ORBS_AT = 20;
    /**
     * isUntouchableAction makes SPLIT_BREAK immune from this tick on. isDispersed uses the same
     * value as the end of the reform's dispersed window.
     */
    public static final int BREAK_AT = 6;
    /**
     * Upper limit on mines per roar. raiseOrbs may place fewer if 80 random tries do not find
     * enough spaced spots.
     */
    public static final int MINES = 8;
    public static final int EGGS_FROM = 6;
    public static final int EGGS_EVERY = 3;
    /**
     * Number of eggs the volley fires, one every 3 ticks starting at t = 6.
     */
    public static final int EGGS = 17;
    /** Ticks before another tail counter can trigger. */
    public static final int TAIL_COUNTER_COOLDOWN = 70;

    // ---- Splash particles ----------------------------------------------------
    private static final DustParticleOptions DROPLET =
            new DustParticleOptions(new Vector3f(0.90F, 0.91F, 0.93F), 0.7F);
    /**
     * Dark specks, added to the spray line only while the fish is in its black form.
     */
    private static final DustParticleOptions INK_DROPLET =
            new DustParticleOptions(new Vector3f(0.05F, 0.05F, 0.07F), 0.8F);

    // ---- Parts ---------------------------------------------------------------
    private final YinYangFishPart[] parts;

    // ---- Fight state ----------------------------------------------------------
    @Nullable
    private UUID keeperId;
    /**
     * Cached arena. arena() replaces it only when it is missing or no longer alive, and at most
     * once every 20 ticks.
     */
    @Nullable
    private FlamingKeeperArena arena;
    /**
     * Tick count before which arena() will not search again after a miss.
     */
    private int nextArenaSearch;
    /** Water surface height used when no arena is found. */
    private double homeY = Double.NaN;

    /**
     * Last non-shift move begun. chooseMove sets its weight to zero, so the random draw never
     * repeats it immediately. A follow-up or startMove can still repeat it.
     */
    private int lastMove = -1;
    /**
     * Moves begun since the last SHIFT. When it reaches shiftAfter, the next call to chooseMove
     * forces a shift.
     */
    private int movesSinceShift;
    /**
     * begin re-rolls this to 3, 4 or 5 each time SHIFT starts. The starting value of 4 applies
     * only before the first shift.
     */
    private int shiftAfter = 4;
    /**
     * Ticks until ROAR can be offered. tickCooldowns lowers this by one each tick down to zero,
     * and begin resets it when ROAR starts. The volley and split cooldowns work the same way.
     */
    private int roarCooldown = 200;
    private int volleyCooldown = 240;
    private int splitCooldown = 400;
    /**
     * Set to 300 when a stun starts. checkPools does nothing while it is above zero.
     */
    private int stunCooldown;
    /**
     * Set by counterTail and counted down in tickCooldowns. hurtFromPart only counters when it is
     * zero.
     */
    private int tailCounterCooldown;
    /**
     * While above zero, tickCooldowns keeps moveCooldown at 2 or more each tick.
     */
    private int holdMoves;

    // ---- Per-action picks ------------------------------------------------------
    private boolean spinNext;
    /**
     * NaN means approach picks a fresh orbit angle, side and radius on its next call. finishAction
     * resets it to NaN whenever the fish returns to idle.
     */
    private double orbitAngle = Double.NaN;
    /**
     * Direction the orbit runs in, +1 or -1, chosen at random together with the angle.
     */
    private int orbitSide = 1;
    /**
     * Orbit distance from the target, re-rolled by approach to between 5 and 10.5.
     */
    private double orbitRadius = 8;
    /**
     * Turn direction of TW_WHIP, multiplied into its 25-degree step. It is kept in step with
     * DATA_SIDE for the client.
     */
    private int whipSide = 1;
    /**
     * Centre yaw of the spray sweep. It is fixed during SPRAY_REAR and read by spray.
     */
    private float sprayYaw;
    /**
     * Side of the target for the current zigzag leg. It flips on every leg after the first.
     */
    private int zigSide = 1;
    /**
     * Shared destination point: the hover point of VOLLEY_RISE and the reform point of the split.
     */
    private Vec3 spot = Vec3.f_82478_;
    /** State the arena builds on a foe hurt by the current move. */
    private float stateAmount = 40.0F;

    /** Forced continuation after the roar's coin-flip. */
    @Nullable
    private Integer followUp;

    /**
     * The constructor sets the boss bar to white. It turns gravity off through the parent directly
     * and builds the parts before assigning the id, because the id override below numbers the
     * parts from it.
     */
    public YinYangFishEntity(EntityType<? extends YinYangFishEntity> type, Level level) {
        super(type, level, BossEvent.BossBarColor.WHITE);
        f_19794_ = true;
        // Goes straight to the parent method. The override of m_20242_ would force the same value
        // anyway.
        super.m_20242_(true);
        f_21364_ = 300;
        // Each part gets an offset along the heading, where positive means toward the head, plus
        // two size values. The per-tick update moves each part to along(offset). For the id
        // reservation below: if the counter stands at 100, getAndAdd returns 100 and leaves 107,
        // the fish takes 101 and the parts take 102 to 107.
        parts = new YinYangFishPart[] {
                new YinYangFishPart(this, "head", 3.6, 3.0F, 2.4F),
                new YinYangFishPart(this, "front", 1.8, 2.8F, 2.7F),
                new YinYangFishPart(this, "rear", -2.0, 2.4F, 2.4F),
                new YinYangFishPart(this, "tail", -3.9, 1.8F, 1.8F),
                new YinYangFishPart(this, "tail_end", -5.6, 1.3F, 1.3F),
                new YinYangFishPart(this, "fin", -7.4, 1.4F, 3.0F),
        };
        // Reserve ids for the parts right after the fish's own.
        m_20234_(f_19843_.getAndAdd(parts.length + 1) + 1);
    }

    /**
     * Default attribute values. sweepBody, the shots and the mines take their damage from the
     * f_22281_ value multiplied by a per-move factor.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 940.0)
                .m_22268_(Attributes.f_22281_, 23.0)
                .m_22268_(Attributes.f_22284_, 8.0)
                .m_22268_(Attributes.f_22285_, 2.0)
                .m_22268_(Attributes.f_22278_, 1.0)
                .m_22268_(Attributes.f_22277_, 64.0)
                .m_22268_(Attributes.f_22279_, 0.3);
    }

    /**
     * Spawns a fish for the keeper at the given spot, facing the target, and starts its emerge.
     */
    public static YinYangFishEntity release(ServerLevel level, FlamingKeeperEntity keeper, Vec3 at,
            @Nullable LivingEntity target, float health) {
        YinYangFishEntity fish = new YinYangFishEntity(FlamingKeeperRegistry.FISH.get(), level);
        // Yaw toward the target, taken from the release point rather than the keeper. Example: a
        // target 5 blocks toward +z gives atan2(5, 0) = 90 degrees, minus 90 = 0. A target toward
        // +x gives 0 - 90 = -90. With no target, the fish copies the keeper's yaw.
        float yaw = target == null ? keeper.m_146908_()
                : (float) (Mth.m_14136_(target.m_20189_() - at.f_82481_, target.m_20185_() - at.f_82479_)
                * 57.29577951308232) - 90.0F;
        // The feet go SWIM_ABOVE over the given height, while homeY below stores the given height
        // itself as the water surface.
        fish.m_7678_(at.f_82479_, at.f_82480_ + SWIM_ABOVE, at.f_82481_, yaw, 0.0F);
        fish.m_5616_(yaw);
        fish.m_5618_(yaw);
        fish.keeperId = keeper.m_20148_();
        // Remembered surface, used by waterY only when no arena is found.
        fish.homeY = at.f_82480_;
        fish.m_6710_(target);
        // Carry over a partial health value; zero or full keeps the default.
        if (health > 0F && health < fish.m_21233_()) {
            fish.m_21153_(health);
        }
        // The emerge is started before the fish is added to the level, so its first tick already
        // runs stage 0.
        fish.start(EMERGE, LENGTH[EMERGE]);
        level.m_7967_(fish);
        return fish;
    }

    // ---- Setup -------------------------------------------------------------------

    @Override
    protected BodyRotationControl m_7560_() {
        // The empty update leaves body rotation alone. m_8119_ copies the yaw into the body and
        // head fields each tick instead, so the moves alone decide the facing.
        return new BodyRotationControl(this) {
            @Override
            public void m_8121_() {
                // Rotation is driven by the fish's own moves.
            }
        };
    }

    @Override
    protected void m_8099_() {
        super.m_8099_();
        // Removes any wandering or floating goal the parent registered, so horizontal movement
        // comes only from approach and the stage code.
        f_21345_.m_262460_(goal -> goal instanceof WaterAvoidingRandomStrollGoal
                || goal instanceof FloatGoal);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // The synced side starts at +1 until a tail whip writes a side.
        f_19804_.m_135372_(DATA_SIDE, 1);
    }

    public int whipSide() {
        // Collapses whatever is stored to a sign: zero or positive gives 1, negative gives -1.
        return f_19804_.m_135370_(DATA_SIDE) >= 0 ? 1 : -1;
    }

    @Override
    protected double configuredHealth() {
        return FlamingKeeperConfig.fishHealth();
    }

    @Override
    protected double configuredDamage() {
        return FlamingKeeperConfig.fishDamage();
    }

    @Override
    public void m_20242_(boolean noGravity) {
        // Gravity stays off whatever is requested.
        super.m_20242_(true);
    }

    /**
     * The break becomes untouchable from tick BREAK_AT (6), but isDispersed counts it only from
     * tick 8. The swirl and the whole reform are untouchable, while isDispersed covers only the
     * first 6 reform ticks.
     */
    @Override
    protected boolean isUntouchableAction(int action) {
        // No damage while emerging or while broken up into the swarm.
        return action == EMERGE
                || action == SPLIT_BREAK && stageAge() >= BREAK_AT
                || action == SPLIT_SWIRL
                || action == SPLIT_REFORM;
    }

    // ---- Form ---------------------------------------------------------------------

    public boolean isWhite() {
        return getForm() == WHITE;
    }

    public int colour() {
        // 1 for black and 2 for white. This is the state the arena builds on a hurt foe and the
        // colour handed to shots.
        return isWhite() ? 2 : 1;
    }

    public int oppositeState() {
        // The reverse of colour(): the pool whose entry stuns the fish, and the state in which a
        // player's hits are multiplied.
        return isWhite() ? 1 : 2;
    }

    public void setColour(boolean white) {
        setForm(white ? WHITE : BLACK);
    }

    /**
     * Dispersed windows: SPLIT_BREAK from age 8 to its end at 15, all 56 ticks of SPLIT_SWIRL, and
     * SPLIT_REFORM ages 0 to 5. While dispersed, m_6469_ filters damage by type and m_6087_
     * returns false.
     */
    public boolean isDispersed() {
        int action = getAction();
        float age = stageAge();
        return action == SPLIT_SWIRL
                || action == SPLIT_BREAK && age >= 8.0F
                || action == SPLIT_REFORM && age < BREAK_AT;
    }

    public float stageAge() {
        // The client reads the base class's actionAge(0.0F), and the server reads the integer
        // stageTime, so one call serves both sides.
        return m_9236_().f_46443_ ? actionAge(0.0F) : stageTime;
    }

    @Nullable
    public UUID keeperId() {
        return keeperId;
    }

    @Nullable
    public FlamingKeeperArena arena() {
        // Example: a miss at tick 100 sets the next search to tick 120, and calls in between
        // return null at once. The return re-checks that the arena is alive, so a dead cached
        // arena is never returned.
        if ((arena == null || !arena.m_6084_()) && f_19797_ >= nextArenaSearch) {
            arena = FlamingKeeperArena.near(m_9236_(), m_20182_());
            nextArenaSearch = f_19797_ + 20;
        }
        return arena != null && arena.m_6084_() ? arena : null;
    }

    /** Water surface height: the arena's, else the remembered home height. */
    public double waterY() {
        // The arena's surface wins whenever one is found. Otherwise homeY is filled lazily from
        // the current feet height minus SWIM_ABOVE. A fish loaded without a saved HomeY therefore
        // treats its height at the first call as swimming height.
        FlamingKeeperArena realm = arena();
        if (realm != null) {
            return realm.waterY();
        }
        if (Double.isNaN(homeY)) {
            homeY = m_20186_() - SWIM_ABOVE;
        }
        return homeY;
    }

    // ---- Body geometry --------------------------------------------------------------

    /** Heading unit vector. */
    public Vec3 axis() {
        // Built from the same pitch that pitchTo changes, as well as the yaw. When the fish rears,
        // along(), the mouth, the tail tip and every part tilt with it.
        return Vec3.m_82498_(m_146909_(), m_146908_());
    }

    public Vec3 bodyCenter() {
        // With CENTER_UP at 1.45, the centre sits at half of HEIGHT (2.9) above the feet.
        return m_20182_().m_82520_(0, CENTER_UP, 0);
    }

    public Vec3 along(double offset) {
        // Positive offsets point toward the head and negative toward the tail. For example,
        // along(-4) is 4 blocks behind the centre along the heading.
        return bodyCenter().m_82549_(axis().m_82490_(offset));
    }

    public Vec3 mouth() {
        // 3.9 blocks forward of the centre (HEAD_REACH minus 0.6), then 0.25 lower. Sprays, spews
        // and eggs start here.
        return along(HEAD_REACH - 0.6).m_82520_(0, -0.25, 0);
    }

    public Vec3 tailTip() {
        // 7.6 blocks behind the centre (TAIL_REACH minus 0.8). The slam ripple and the tailspin
        // shots start here.
        return along(-(TAIL_REACH - 0.8));
    }

    @Override
    public boolean isMultipartEntity() {
        return true;
    }

    @Override
    public PartEntity<?>[] getParts() {
        return parts;
    }

    public YinYangFishPart[] parts() {
        return parts;
    }

    @Override
    public void m_20234_(int id) {
        super.m_20234_(id);
        if (parts != null) {
            for (int i = 0; i < parts.length; i++) {
                parts[i].m_20234_(id + i + 1);
            }
        }
    }

    /** Damage taken through a part; tail hits on an idle fish trigger a tail whip counter. */
    public boolean hurtFromPart(YinYangFishPart part, DamageSource source, float amount) {
        // Damage goes through the whole-entity path first, so the dispersal filter and the
        // opposite-state multiplier still apply. A counter follows only on the server when the hit
        // landed, the cooldown is zero, the fish is idle, not dying and alive, the part is tail,
        // tail_end or fin, and the attacker is a player who counts as a foe.
        boolean hurt = m_6469_(source, amount);
        String name = part.partName();
        if (hurt && !m_9236_().f_46443_
                && tailCounterCooldown == 0 && getAction() == 0
                && f_20919_ == 0 && m_6084_()
                && ("tail".equals(name) || "tail_end".equals(name) || "fin".equals(name))
                && source.m_7639_() instanceof Player player && isFoe(player)) {
            counterTail(player);
        }
        return hurt;
    }

    /** Answers a hit on the tail with a tail whip toward the attacker. */
    private void counterTail(LivingEntity attacker) {
        // The cooldown is set first, so a second tail hit in the same window cannot start another
        // counter. The sign of the cross product decides the side. Example: heading +z (0, 0, 1)
        // with the attacker 5 blocks toward +x gives 0*0 - 1*5 = -5, so the side is -1.
        tailCounterCooldown = TAIL_COUNTER_COOLDOWN;
        m_6710_(attacker);
        Vec3 axis = axis();
        Vec3 to = new Vec3(attacker.m_20185_() - m_20185_(), 0, attacker.m_20189_() - m_20189_());
        double cross = axis.f_82479_ * to.f_82481_ - axis.f_82481_ * to.f_82479_;
        // begin rolls a random whip side for TW_TURN. The two lines after it overwrite that roll,
        // so they must stay after this call.
        begin(TW_TURN, attacker);
        // Whip toward the side the attacker stands on.
        whipSide = cross >= 0 ? 1 : -1;
        f_19804_.m_135381_(DATA_SIDE, whipSide);
    }

    public void holdMoves(int ticks) {
        // Blocks new moves for the given number of ticks. tickCooldowns counts the hold down and
        // keeps moveCooldown at 2 or more until it runs out.
        holdMoves = ticks;
        moveCooldown = Math.max(moveCooldown, ticks);
    }

    /**
     * Ends the emerge at once, leaving the fish level at its swimming height.
     */
    public void skipEmerge() {
        // Sets the action straight to idle without calling finishAction. The emerge's 16-tick rest
        // is skipped, and the pitch and height are set here instead.
        if (getAction() == EMERGE) {
            m_146926_(0);
            m_6034_(m_20185_(), waterY() + SWIM_ABOVE, m_20189_());
            setAction(0);
        }
    }

    /** Starts a specific move immediately, bypassing random selection. */
    public boolean startMove(int move) {
        // Works only when the fish is idle and alive. Otherwise it returns false and changes
        // nothing. The move counts as lastMove and toward the next shift, just like a random pick.
        if (getAction() == 0 && m_6084_()) {
            begin(move, m_5448_());
            return true;
        }
        return false;
    }

    @Override
    protected void tickCooldowns() {
        // Each cooldown stops at zero, so code can test them with == 0.
        roarCooldown = Math.max(0, roarCooldown - 1);
        volleyCooldown = Math.max(0, volleyCooldown - 1);
        splitCooldown = Math.max(0, splitCooldown - 1);
        stunCooldown = Math.max(0, stunCooldown - 1);
        tailCounterCooldown = Math.max(0, tailCounterCooldown - 1);
        if (holdMoves > 0) {
            holdMoves--;
            moveCooldown = Math.max(moveCooldown, 2);
        }
    }

    // ---- Moves -------------------------------------------------------------------------

    private double flatDistance(LivingEntity target) {
        // Horizontal distance from the body centre rather than the feet, so the fish's height
        // plays no part in the distance bands of chooseMove.
        Vec3 c = bodyCenter();
        return Math.sqrt((target.m_20185_() - c.f_82479_) * (target.m_20185_() - c.f_82479_)
                + (target.m_20189_() - c.f_82481_) * (target.m_20189_() - c.f_82481_));
    }

    @Override
    protected boolean chooseMove(ServerLevel level, LivingEntity target, double distanceToFeet) {
        // The roar's follow-up is taken before the forced shift and before the weighted draw. It
        // is begun even if it matches lastMove.
        if (followUp != null) {
            int move = followUp;
            followUp = null;
            begin(move, target);
            return true;
        }
        // The shift is forced once enough moves have run, whatever the distance.
        if (movesSinceShift >= shiftAfter) {
            begin(SHIFT, target);
            return true;
        }

        double d = flatDistance(target);
        List<int[]> options = new ArrayList<>();
        // Weights by flat distance: up to 7.5 for close moves, up to 14 for mid range, farther for
        // gap closers. SPRAY_REAR, SLASH_RISE and JUMP_SLAP appear in two bands with different
        // weights.
        if (d <= 7.5) {
            options.add(new int[]{ TW_TURN, 1 });
            options.add(new int[]{ SLASH_RISE, 2 });
            options.add(new int[]{ TS_TURN, 2 });
            options.add(new int[]{ SPRAY_REAR, 1 });
        } else if (d <= 14) {
            options.add(new int[]{ SPRAY_REAR, 2 });
            options.add(new int[]{ CHARGE_WIND, 2 });
            options.add(new int[]{ ROLL, 1 });
            options.add(new int[]{ SLASH_RISE, 1 });
            options.add(new int[]{ JUMP_SLAP, 1 });
        } else {
            options.add(new int[]{ CHARGE_WIND, 2 });
            options.add(new int[]{ LEAP_RISE, 2 });
            options.add(new int[]{ JUMP_SLAP, 1 });
        }

        // Cooldown-gated moves, only from a distance.
        if (d > 6) {
            if (roarCooldown == 0) {
                options.add(new int[]{ ROAR, 2 });
            }
            if (volleyCooldown == 0) {
                options.add(new int[]{ VOLLEY_RISE, 2 });
            }
            if (splitCooldown == 0) {
                options.add(new int[]{ SPLIT_BREAK, 1 });
            }
        }

        // The last move's weight is set to zero inside the list, so it adds nothing to the total
        // and cannot be drawn.
        int total = 0;
        for (int[] option : options) {
            if (option[0] == lastMove) {
                option[1] = 0;
            }
            total += option[1];
        }
        // With nothing left to draw, the fish stays idle and the method reports that no move
        // started.
        if (total <= 0) {
            return false;
        }
        // Walks the weights until the running pick goes below zero. Example at d = 10 with no
        // cooldown moves: SPRAY_REAR 2, CHARGE_WIND 2, ROLL 1, SLASH_RISE 1, JUMP_SLAP 1 gives a
        // total of 7. A pick of 4 goes to 2, then 0, then -1, so ROLL starts.
        int pick = f_19796_.m_188503_(total);
        for (int[] option : options) {
            pick -= option[1];
            if (pick < 0) {
                begin(option[0], target);
                return true;
            }
        }
        return false;
    }

    private void begin(int move, @Nullable LivingEntity target) {
        // SHIFT is not counted as a move, so it never becomes lastMove. It clears the count and
        // rolls shiftAfter to 3 + 0..2.
        if (move != SHIFT) {
            lastMove = move;
            movesSinceShift++;
        } else {
            movesSinceShift = 0;
            shiftAfter = 3 + f_19796_.m_188503_(3);
        }
        // Every move starts with the standard state amount. spray and volley lower it only around
        // their own hits and then restore it.
        stateAmount = 40.0F;
        switch (move) {
            case TW_TURN -> {
                // A random side for ordinary whips. counterTail replaces it after this call.
                whipSide = f_19796_.m_188499_() ? 1 : -1;
                f_19804_.m_135381_(DATA_SIDE, whipSide);
            }
            // With no target, the fish always spins. Otherwise it spins only within 6.5 blocks,
            // and then only half the time. Every other case leads to ZIGZAG in finishAction.
            case SLASH_RISE -> spinNext = target == null || flatDistance(target) <= 6.5 && f_19796_.m_188499_();
            // The cooldowns re-roll when their move starts: the roar waits 560 to 719 ticks, the
            // volley 480 to 639 and the split 600 to 799.
            case ROAR -> roarCooldown = 560 + f_19796_.m_188503_(160);
            case VOLLEY_RISE -> volleyCooldown = 480 + f_19796_.m_188503_(160);
            case SPLIT_BREAK -> splitCooldown = 600 + f_19796_.m_188503_(200);
            default -> {
            }
        }
        start(move, LENGTH[move]);
    }

    // ---- Per-tick ----------------------------------------------------------------------

    @Override
    protected void approach(LivingEntity target, double distance) {
        // Orbits the target while idle. The first call after a move picks the angle from the
        // target to the fish, a random side and a radius of 5 to 10.5.
        Vec3 c = bodyCenter();
        if (Double.isNaN(orbitAngle)) {
            orbitAngle = Math.atan2(c.f_82481_ - target.m_20189_(), c.f_82479_ - target.m_20185_());
            orbitSide = f_19796_.m_188499_() ? 1 : -1;
            orbitRadius = 5 + f_19796_.m_188500_() * 5.5;
        }
        // The angle step is 0.32 divided by the radius, which gives about 0.32 blocks of arc per
        // tick. At radius 8, that is 0.04 radians per tick. The lower limit of 3 guards the
        // division, though the radius starts at 5 or more.
        orbitAngle += orbitSide * 0.32 / Math.max(3, orbitRadius);
        Vec3 point = new Vec3(target.m_20185_() + Math.cos(orbitAngle) * orbitRadius, 0,
                target.m_20189_() + Math.sin(orbitAngle) * orbitRadius);
        FlamingKeeperArena realm = arena();
        if (realm != null) {
            // First keeps the point 2.5 inside the arena, then pushes it out to 6 blocks from the
            // opposite pool's centre. A point sitting exactly on the centre is pushed toward +x.
            point = realm.clampInside(point, 2.5);
            // Keep the orbit point away from the opposite-colour pool.
            Vec3 pool = realm.poolCenter(oppositeState());
            Vec3 off = new Vec3(point.f_82479_ - pool.f_82479_, 0, point.f_82481_ - pool.f_82481_);
            double keep = 6;
            if (off.m_82556_() < keep * keep) {
                off = off.m_82556_() < 1.0e-4 ? new Vec3(1, 0, 0) : off.m_82541_();
                point = new Vec3(pool.f_82479_ + off.f_82479_ * keep, 0, pool.f_82481_ + off.f_82481_ * keep);
            }
        }
        // The slower idle swim: 0.34 per tick, turning at most 10 degrees per tick.
        swimToward(point, 0.34, 10);
        levelOut(2);
    }

    /** Turns toward the point and swims ahead at surface height. */
    private void swimToward(Vec3 point, double speed, float maxTurn) {
        Vec3 c = bodyCenter();
        // Same yaw formula as release: atan2 of the z and x offsets from the body centre, in
        // degrees, minus 90.
        float want = (float) (Mth.m_14136_(point.f_82481_ - c.f_82481_, point.f_82479_ - c.f_82479_)
                * 57.29577951308232) - 90.0F;
        turnTo(want, maxTurn);
        // Forward motion uses the yaw alone, with pitch 0, so a pitched fish still swims level,
        // and the height comes only from swimLift.
        Vec3 ahead = Vec3.m_82498_(0, m_146908_()).m_82490_(speed);
        glide(new Vec3(ahead.f_82479_, swimLift(), ahead.f_82481_));
    }

    /** Vertical motion that eases the fish back to swimming height. */
    private double swimLift() {
        // Closes a quarter of the gap to swimming height each tick. Example: feet 1 block too low
        // gives 0.25 upward, then about 0.19 on the next tick, easing in rather than snapping.
        return (waterY() + SWIM_ABOVE - m_20186_()) * 0.25;
    }

    private void glide(Vec3 motion) {
        // Every movement helper ends here, so the fish's motion each tick is only what the stage
        // code sets. The flag set last marks the new motion as changed.
        m_21573_().m_26573_();
        m_20256_(motion);
        f_19812_ = true;
    }

    private void hold(boolean keepHeight) {
        // With true, vertical motion is zero. With false, the fish eases toward swimming height.
        // Every stage call here passes false.
        glide(new Vec3(0, keepHeight ? 0 : swimLift(), 0));
    }

    private void turnTo(float yaw, float maxTurn) {
        // Mth limits the change to maxTurn degrees toward the wanted yaw. Body and head are set to
        // the same value so they never lag the heading.
        float now = Mth.m_14148_(m_146908_(), yaw, maxTurn);
        m_146922_(now);
        f_20883_ = now;
        f_20885_ = now;
    }

    private void turnBy(float degrees) {
        // Adds the degrees with no limit. The spins use this to turn a fixed amount per tick.
        float now = m_146908_() + degrees;
        m_146922_(now);
        f_20883_ = now;
        f_20885_ = now;
    }

    private float yawTo(Vec3 at) {
        Vec3 c = bodyCenter();
        return (float) (Mth.m_14136_(at.f_82481_ - c.f_82481_, at.f_82479_ - c.f_82479_) * 57.29577951308232) - 90.0F;
    }

    private void faceTarget(@Nullable LivingEntity target, float maxTurn) {
        if (target != null) {
            turnTo(yawTo(target.m_20182_()), maxTurn);
        }
    }

    private void pitchTo(float pitch, float rate) {
        // Moves the pitch toward the wanted value by at most rate per tick, using the pitch that
        // axis() reads.
        m_146926_(Mth.m_14121_(m_146909_(), pitch, rate));
    }

    private void levelOut(float rate) {
        pitchTo(0, rate);
    }

    private void dash(Vec3 dir, double speed) {
        // The direction is flattened, then scaled to the given speed, so only horizontal speed is
        // set. Vertical motion still comes from swimLift.
        Vec3 motion = new Vec3(dir.f_82479_, 0, dir.f_82481_).m_82541_().m_82490_(speed);
        FlamingKeeperArena realm = arena();
        // Looks four ticks ahead. If that point is not inside the arena with the -1.5 margin,
        // horizontal motion is dropped for this tick while the lift continues.
        if (realm != null && !realm.contains(bodyCenter().m_82549_(motion.m_82490_(4)), -1.5)) {
            motion = Vec3.f_82478_;
        }
        glide(new Vec3(motion.f_82479_, swimLift(), motion.f_82481_));
    }

    // ---- Body checks ---------------------------------------------------------------------

    /**
     * Hits foes near points along the body axis from {@code from} to {@code to}, each foe at most
     * once per move, and returns how many were hurt.
     */
    private int sweepBody(float strength, double radius, double from, double to, double push, double lift) {
        // Damage is the attack attribute times strength. The body is probed at every whole block
        // from 'from' toward 'to'. Example: TW_WHIP with -1 to -7.8 probes -1 through -7, seven
        // points, because -8 lies past the end.
        float damage = (float) m_21133_(Attributes.f_22281_) * strength;
        int count = 0;
        double step = from > to ? -1 : 1;
        for (LivingEntity victim : m_9236_().m_6443_(LivingEntity.class,
                m_20191_().m_82377_(TAIL_REACH + radius + 1, 4, TAIL_REACH + radius + 1), this::isFoe)) {
            // Victims already in struck are skipped until the stage code clears the set. spray and
            // zigzag clear it on purpose to allow repeat hits.
            if (struck.contains(victim.m_20148_())) {
                continue;
            }
            AABB box = victim.m_20191_();
            for (double o = from; step < 0 ? o >= to : o <= to; o += step) {
                Vec3 p = along(o);
                if (box.m_82400_(radius).m_82390_(p)) {
                    struck.add(victim.m_20148_());
                    Vec3 away = new Vec3(victim.m_20185_() - p.f_82479_, 0, victim.m_20189_() - p.f_82481_);
                    // If the victim stands exactly on the probe point, the push direction falls
                    // back to the heading.
                    if (hurtFoe(victim, damage, away.m_82556_() < 1.0e-4 ? axis() : away, push, lift)) {
                        count++;
                    }
                    // One hit per victim per sweep. The remaining probe points are skipped for
                    // this victim.
                    break;
                }
            }
        }
        return count;
    }

    @Override
    protected boolean hurtFoe(LivingEntity victim, float damage, Vec3 away, double push, double lift) {
        // Let this fish's hits land through the invulnerability left by its own earlier hit.
        if (victim.f_19802_ > 10 && victim.m_21225_() != null && victim.m_21225_().m_7639_() == this) {
            victim.f_19802_ = 0;
        }
        // When the hit lands, the arena builds this fish's colour state on the victim by the
        // current stateAmount, with a burst of particles in the fish's colour.
        boolean hurt = super.hurtFoe(victim, damage, away, push, lift);
        if (hurt) {
            FlamingKeeperArena.build(m_9236_(), victim, colour(), stateAmount);
            ((ServerLevel) m_9236_()).m_8767_(isWhite() ? FlamingKeeperEffect.MILK : FlamingKeeperEffect.INK,
                    victim.m_20185_(), victim.m_20227_(0.6), victim.m_20189_(), 12, 0.3, 0.3, 0.3, 0);
        }
        return hurt;
    }

    // ---- Splash vocabulary ------------------------------------------------------------------

    /** Splash at the water surface with froth and particles of the current colour. */
    private void splash(ServerLevel level, Vec3 at, int count, double spread) {
        // Froth sits 0.1 above the water. Bubbles and colour specks appear at a fifth and a third
        // of the count, so a count of 12 gives 2 bubbles and 4 specks after integer division.
        level.m_8767_(FlamingKeeperEffect.SPLASH, at.f_82479_, waterY() + 0.1, at.f_82481_,
                count, spread, 0.10, spread, 0.35);
        level.m_8767_(ParticleTypes.f_123796_, at.f_82479_, waterY() + 0.3, at.f_82481_,
                count / 5, spread * 0.6, 0.2, spread * 0.6, 0.02);
        level.m_8767_(isWhite() ? FlamingKeeperEffect.MILK : FlamingKeeperEffect.INK,
                at.f_82479_, waterY() + 0.4, at.f_82481_, count / 3, spread * 0.7, 0.3, spread * 0.7, 0);
    }

    private void wake(ServerLevel level) {
        // Splashes at the body and behind it while moving.
        Vec3 c = bodyCenter();
        level.m_8767_(FlamingKeeperEffect.SPLASH, c.f_82479_, waterY() + 0.1, c.f_82481_,
                10, 1.0, 0.05, 1.0, 0.25);
        Vec3 tail = along(-4);
        level.m_8767_(FlamingKeeperEffect.SPLASH, tail.f_82479_, waterY() + 0.1, tail.f_82481_,
                6, 0.6, 0.05, 0.6, 0.2);
    }

    // ---- Telegraphed moves -------------------------------------------------------------------

    @Override
    protected void whileActing(ServerLevel level, int action, @Nullable LivingEntity target, int t) {
        // t is the tick within the current stage. Stage order is set in finishAction, and each
        // case here handles only its own stage's timing.
        switch (action) {
            case EMERGE -> emerge(level, t);

            // ---- Tail, spray and slash moves ---------------------------------------------
            case TW_TURN -> {
                // Faces the target at up to 16 degrees per tick and levels out before the whip.
                hold(false);
                faceTarget(target, 16);
                levelOut(4);
            }
            case TW_WHIP -> {
                hold(false);
                // Spin toward the whip side, sweeping with the tail.
                if (t >= 2 && t <= 10) {
                    turnBy(whipSide * 25.0F);
                    sweepBody(1.0F, 1.5, -1, -(TAIL_REACH - 0.6), 1.0, 0.30);
                }
                if (t == 5) {
                    m_5496_(SoundEvents.f_12317_, 2.0F, 0.4F);
                    m_5496_(SoundEvents.f_11917_, 1.0F, 0.8F);
                }
                if (t >= 2 && t <= 10 && t % 2 == 0) {
                    Vec3 tail = along(-5.5);
                    splash(level, tail, 12, 0.6);
                }
            }
            // Turns the tail toward the target by aiming 180 degrees away from it.
            case TS_TURN -> {
                hold(false);
                if (target != null) {
                    turnTo(yawTo(target.m_20182_()) + 180.0F, 14);
                }
            }
            case TS_SLAM -> {
                hold(false);
                if (t == SLAM_AT) {
                    // The single slam hit, and the strongest of the tail moves at 1.3 times the
                    // attack attribute.
                    sweepBody(1.3F, 1.7, -1.5, -(TAIL_REACH - 0.4), 0.9, 0.35);
                    // Splashes along the length of the tail.
                    for (double o = -3; o >= -(TAIL_REACH - 0.9); o -= 1.5) {
                        splash(level, along(o), 24, 0.7);
                    }
                    Vec3 tip = tailTip();
                    FlamingKeeperEffect.ripple(level,
                            new Vec3(tip.f_82479_, waterY(), tip.f_82481_), 4.5F, isWhite(), 18);
                    m_5496_(SoundEvents.f_11917_, 2.4F, 0.5F);
                    m_5496_(SoundEvents.f_11668_, 0.6F, 0.4F);
                }
            }
            case TS_RECOVER -> {
                hold(false);
                faceTarget(target, 10);
            }
            case SPRAY_REAR -> {
                hold(false);
                faceTarget(target, 12);
                pitchTo(-12, 2);
                if (t == 0) {
                    // Seeds the spray yaw with the current heading. When a target exists it is
                    // overwritten below every tick, so the spray centres on the target's last
                    // position.
                    sprayYaw = m_146908_();
                }
                if (target != null) {
                    sprayYaw = yawTo(target.m_20182_());
                }
            }
            case SPRAY -> spray(level, t);
            case SPRAY_END -> {
                hold(false);
                levelOut(2);
            }
            case SLASH_RISE -> {
                hold(false);
                faceTarget(target, 12);
                pitchTo(-20, 3);
            }
            case SLASH_SPIN -> {
                hold(false);
                levelOut(6);
                // Twelve ticks at 30 degrees make one full turn. The sweep runs from 4.5 ahead to
                // 7.8 behind, so the whole body hits.
                if (t >= 2 && t <= 13) {
                    turnBy(30.0F);
                    sweepBody(1.1F, 1.6, 4.5, -(TAIL_REACH - 0.6), 1.0, 0.30);
                    if (t % 2 == 0) {
                        splash(level, along(-5), 10, 0.6);
                        splash(level, along(3), 8, 0.6);
                    }
                }
                if (t == 3) {
                    m_5496_(SoundEvents.f_12317_, 2.0F, 0.5F);
                }
            }
            case ZIGZAG -> zigzag(level, target, t);
            case ROAR -> roar(level, target, t);
            case ROLL -> {
                // aimDash sets dashDirection once. Turning with a 180-degree limit snaps the fish
                // to face it at once.
                if (t == 0) {
                    aimDash(target);
                    turnTo(yawTo(m_20182_().m_82549_(dashDirection)), 180);
                    m_5496_(SoundEvents.f_12517_, 2.0F, 0.6F);
                }
                levelOut(4);
                // Dashes at 0.6 per tick for 30 ticks, then holds for the last 4.
                if (t < 30) {
                    dash(dashDirection, 0.6);
                    sweepBody(1.1F, 1.5, 4.5, -2, 1.0, 0.35);
                    if (t % 2 == 0) {
                        wake(level);
                    }
                } else {
                    hold(false);
                }
            }
            case SPEW -> spew(level, target, t);

            // ---- The volley ------------------------------------------------------------------
            case VOLLEY_RISE -> {
                // The hover point lies 30% of the way from the fish to the target, 10 above the
                // water, and 4 inside the arena. With no target it lies directly above.
                if (t == 0) {
                    Vec3 c = m_20182_();
                    Vec3 toward = target == null ? c : c.m_165921_(target.m_20182_(), 0.3);
                    spot = new Vec3(toward.f_82479_, waterY() + 10.0, toward.f_82481_);
                    FlamingKeeperArena realm = arena();
                    if (realm != null) {
                        spot = realm.clampInside(spot, 4.0);
                    }
                    splash(level, bodyCenter(), 40, 1.4);
                    m_5496_(SoundEvents.f_11917_, 2.0F, 0.6F);
                }
                faceTarget(target, 8);
                pitchTo(-35, 3);
                // Rise toward the spot above the water, faster as the move goes on.
                Vec3 to = spot.m_82546_(m_20182_());
                // The fraction of the remaining gap closed per tick grows from 0.12 at t = 0 to
                // 0.41 at t = 29. The ascent speeds up as the stage goes on while still easing
                // into the spot.
                glide(to.m_82490_(Math.min(1.0, 0.12 + t * 0.01)));
            }
            case VOLLEY_FIRE -> volley(level, target, t);
            case VOLLEY_DIVE -> {
                if (t == 0) {
                    // Lands within 6 of the target through landingNear, or straight below with no
                    // target. The height is then reset to the surface and the point clamped 3
                    // inside the arena.
                    Vec3 land = target == null ? new Vec3(m_20185_(), waterY() + 0.1, m_20189_())
                            : landingNear(target, 6.0);
                    land = new Vec3(land.f_82479_, waterY() + 0.1, land.f_82481_);
                    FlamingKeeperArena realm = arena();
                    if (realm != null) {
                        land = realm.clampInside(land, 3);
                    }
                    beginArc(land, 1.0, 26);
                    m_5496_(SoundEvents.f_12232_, 2.0F, 0.5F);
                }
                // Nose down for the first 16 ticks of the dive, then level again by the landing.
                pitchTo(t < 16 ? 40 : 0, 6);
                if (t < 26) {
                    followArc(t);
                } else {
                    hold(false);
                }
                // The impact effects fire on the last arc tick. The arc lasts 26 ticks, and the
                // remaining 4 of the 30-tick stage hold.
                if (t == 25) {
                    splash(level, bodyCenter(), 60, 1.8);
                    FlamingKeeperEffect.ripple(level,
                            new Vec3(m_20185_(), waterY(), m_20189_()), 6.0F, isWhite(), 20);
                    m_5496_(SoundEvents.f_11917_, 2.4F, 0.5F);
                }
            }

            // ---- Leaps ------------------------------------------------------------------------
            case LEAP_RISE -> {
                faceTarget(target, 15);
                // Sinks slightly for the first 8 ticks as a wind-up before the leap.
                glide(new Vec3(0, t < 8 ? -0.04 : 0.0, 0));
                pitchTo(-10, 3);
            }
            case LEAP_AIR -> {
                if (t == 0) {
                    // Lands on the target's position, or 8 blocks ahead with no target. The height
                    // is set to just above the water and the point clamped 3 inside the arena.
                    Vec3 land = target == null ? m_20182_().m_82549_(facing().m_82490_(8))
                            : new Vec3(target.m_20185_(), 0, target.m_20189_());
                    land = new Vec3(land.f_82479_, waterY() + 0.1, land.f_82481_);
                    FlamingKeeperArena realm = arena();
                    if (realm != null) {
                        land = realm.clampInside(land, 3);
                    }
                    beginArc(land, 6.5, LENGTH[LEAP_AIR]);
                    splash(level, bodyCenter(), 40, 1.2);
                    m_5496_(SoundEvents.f_11917_, 2.0F, 0.7F);
                    m_5496_(SoundEvents.f_11805_, 2.0F, 0.5F);
                }
                // Nose up for the first 11 ticks of the 22-tick arc, nose down for the rest.
                pitchTo(t < LENGTH[LEAP_AIR] / 2 ? -30 : 25, 5);
                followArc(t);
            }
            case LEAP_LAND -> {
                levelOut(8);
                hold(false);
                if (t == 0) {
                    // The landing hit and the effects happen only on the first tick of LEAP_LAND.
                    // One ripple is in the fish's colour and the other in the opposite colour.
                    strikeAround(bodyCenter(), 5.0, 1.3F, 1.2, 0.45);
                    splash(level, bodyCenter(), 90, 2.4);
                    FlamingKeeperEffect.ripple(level,
                            new Vec3(m_20185_(), waterY(), m_20189_()), 7.0F, isWhite(), 20);
                    FlamingKeeperEffect.ripple(level,
                            new Vec3(m_20185_(), waterY(), m_20189_()), 4.0F, !isWhite(), 14);
                    m_5496_(SoundEvents.f_11917_, 3.0F, 0.4F);
                    m_5496_(SoundEvents.f_11913_, 0.8F, 1.3F);
                }
            }
            case TAILSPIN -> {
                hold(false);
                // Sixteen ticks at 22.5 degrees make one full turn. On the odd ticks 3 through 17,
                // eight water shots leave the tail tip.
                if (t >= 2 && t <= 17) {
                    turnBy(22.5F);
                    sweepBody(0.5F, 1.4, -2, -(TAIL_REACH - 0.6), 0.8, 0.2);
                    if (t % 2 == 1) {
                        Vec3 tip = tailTip();
                        // The shot direction is the heading's sideways perpendicular, flipped,
                        // with 0.4 of the backward heading added. It is not normalised.
                        Vec3 tangent = new Vec3(-axis().f_82481_, 0, axis().f_82479_)
                                .m_82490_(-1).m_82549_(axis().m_82490_(-0.4));
                        FlamingKeeperShot.waterShot(level, this,
                                new Vec3(tip.f_82479_, waterY() + 1.0, tip.f_82481_), tangent,
                                colour(), (float) m_21133_(Attributes.f_22281_) * 0.4F, waterY());
                    }
                }
                if (t == 3) {
                    m_5496_(SoundEvents.f_12317_, 1.6F, 0.5F);
                }
            }

            // ---- Charges ------------------------------------------------------------------------
            case CHARGE_WIND -> {
                faceTarget(target, 15);
                pitchTo(8, 2);
                // Drifts back 0.1 per tick against the yaw while facing the target.
                Vec3 back = Vec3.m_82498_(0, m_146908_()).m_82490_(-0.1);
                glide(new Vec3(back.f_82479_, swimLift(), back.f_82481_));
                if (t == 0) {
                    m_5496_(SoundEvents.f_11878_, 1.6F, 0.6F);
                }
            }
            case CHARGE, SPLIT_CHARGE -> {
                if (t == 0) {
                    aimDash(target);
                    turnTo(yawTo(m_20182_().m_82549_(dashDirection)), 180);
                    m_5496_(SoundEvents.f_12518_, 2.0F, 0.6F);
                }
                levelOut(3);
                // Dashes at 0.75 for 23 ticks, then holds for 3. The charge after the split hits
                // slightly harder, at 1.3 against 1.2.
                if (t < 23) {
                    dash(dashDirection, 0.75);
                    sweepBody(action == SPLIT_CHARGE ? 1.3F : 1.2F, 1.6, 4.5, -1, 1.2, 0.4);
                    if (t % 2 == 0) {
                        wake(level);
                    }
                } else {
                    hold(false);
                }
            }
            case JUMP_SLAP -> jumpSlap(level, target, t);

            // ---- The break ------------------------------------------------------------------------
            case SPLIT_BREAK -> {
                hold(false);
                faceTarget(target, 10);
                if (t == 0) {
                    // Without a target at the break, the fish reforms where it already is.
                    spot = new Vec3(m_20185_(), waterY() + 0.1, m_20189_());
                }
                if (t == 6 && target != null) {
                    // Pick the reform spot and release the swarm.
                    spot = target.m_20182_().m_82549_(randomFlat().m_82490_(15.0));
                    FlamingKeeperArena realm = arena();
                    if (realm != null) {
                        spot = realm.clampInside(spot, 2.5);
                    }
                    spot = new Vec3(spot.f_82479_, waterY() + 0.1, spot.f_82481_);
                    // The swarm outlives the swirl and the reform by 8 ticks. It reforms at the
                    // spot raised by CENTER_UP, so it meets the body centre.
                    FlamingKeeperEffect swarm = FlamingKeeperEffect.swarm(level, this, target,
                            LENGTH[SPLIT_SWIRL] + LENGTH[SPLIT_REFORM] + 8, isWhite());
                    swarm.setReformSpot(spot.m_82520_(0, CENTER_UP, 0));
                    Vec3 c = bodyCenter();
                    level.m_8767_(isWhite() ? FlamingKeeperEffect.MILK : FlamingKeeperEffect.INK,
                            c.f_82479_, c.f_82480_, c.f_82481_, 80, 2.5, 1.0, 2.5, 0);
                    level.m_8767_(isWhite() ? ParticleTypes.f_123796_ : ParticleTypes.f_123765_,
                            c.f_82479_, c.f_82480_, c.f_82481_, 40, 2.0, 0.8, 2.0, 0.08);
                    m_5496_(SoundEvents.f_12441_, 2.0F, 0.5F);
                    m_5496_(SoundEvents.f_11938_, 2.0F, 0.8F);
                }
            }
            case SPLIT_SWIRL -> {
                if (t == 0) {
                    // Moves the hidden body to the reform spot on the first swirl tick, while it
                    // is dispersed and cannot be hit or picked.
                    m_6034_(spot.f_82479_, spot.f_82480_, spot.f_82481_);
                }
                hold(false);
                faceTarget(target, 30);
            }
            case SPLIT_REFORM -> {
                hold(false);
                faceTarget(target, 30);
                if (t == 2) {
                    Vec3 c = bodyCenter();
                    level.m_8767_(isWhite() ? FlamingKeeperEffect.MILK : FlamingKeeperEffect.INK,
                            c.f_82479_, c.f_82480_, c.f_82481_, 60, 2.0, 0.8, 2.0, 0);
                    m_5496_(SoundEvents.f_12441_, 1.6F, 0.7F);
                }
            }

            // ---- The shift ---------------------------------------------------------------------------
            case SHIFT -> {
                hold(false);
                levelOut(4);
                // The form flips halfway through the 28-tick stage. Particles of both colours are
                // shown, while the ripple already uses the new colour.
                if (t == 14) {
                    setForm(isWhite() ? BLACK : WHITE);
                    Vec3 c = bodyCenter();
                    level.m_8767_(FlamingKeeperEffect.INK, c.f_82479_, c.f_82480_, c.f_82481_, 60, 2.6, 1, 2.6, 0);
                    level.m_8767_(FlamingKeeperEffect.MILK, c.f_82479_, c.f_82480_, c.f_82481_, 60, 2.6, 1, 2.6, 0);
                    splash(level, c, 40, 2.0);
                    FlamingKeeperEffect.ripple(level,
                            new Vec3(m_20185_(), waterY(), m_20189_()), 6.0F, isWhite(), 18);
                    m_5496_(SoundEvents.f_12052_, 2.0F, 0.6F);
                    m_5496_(SoundEvents.f_11917_, 1.6F, 0.6F);
                }
            }

            // ---- The trap --------------------------------------------------------------------------
            case STUNNED -> {
                hold(false);
                levelOut(6);
                // Every 6 ticks, a splash at a random offset from -5 to 3 along the body. A groan
                // sounds every 20 ticks.
                if (t % 6 == 0) {
                    splash(level, along(f_19796_.m_188500_() * 8.0 - 5), 16, 0.8);
                }
                if (t % 20 == 0) {
                    m_5496_(SoundEvents.f_12004_, 2.0F, 0.5F);
                }
            }
            default -> hold(false);
        }
    }

    /** Rise out of the water nose first, then settle level at swimming height. */
    private void emerge(ServerLevel level, int t) {
        // Height and pitch are set directly each tick, and motion is zeroed. Example: t = 0 starts
        // 7 below the water, pointing up at 75 degrees. By t = 18 the fish is 2.5 above the water,
        // then it rises 0.04 per tick to about 2.98. From t = 30 to 45 it sinks to 0.1 and levels
        // out. From 46 on it stays at SWIM_ABOVE.
        double water = waterY();
        glide(Vec3.f_82478_);
        if (t == 0) {
            splash(level, m_20182_(), 120, 2.5);
            level.m_8767_(isWhite() ? FlamingKeeperEffect.MILK : FlamingKeeperEffect.INK,
                    m_20185_(), water + 2, m_20189_(), 60, 1.2, 2.0, 1.2, 0);
            FlamingKeeperEffect.ripple(level, new Vec3(m_20185_(), water, m_20189_()), 8.0F, isWhite(), 24);
            m_5496_(SoundEvents.f_11917_, 3.0F, 0.4F);
        }
        double y;
        float pitch;
        if (t < 18) {
            float f = smooth(t / 18.0F);
            y = water - 7 + f * 9.5;
            pitch = -75;
        } else if (t < 30) {
            y = water + 2.5 + (t - 18) * 0.04;
            pitch = -75;
        } else if (t < 46) {
            float f = smooth((t - 30) / 16.0F);
            // At f = 1, this gives 3.0 - 2.9 = 0.1, which equals SWIM_ABOVE, so the final phase
            // meets it without a jump.
            y = water + 3.0 + (-2.9) * f;
            pitch = -75 + 75 * f;
        } else {
            y = water + SWIM_ABOVE;
            pitch = 0;
        }
        m_6034_(m_20185_(), y, m_20189_());
        m_146926_(pitch);
        if (t == 20) {
            m_5496_(SoundEvents.f_11894_, 3.0F, 0.6F);
        }
        if (t == 44) {
            splash(level, bodyCenter(), 120, 3.0);
            FlamingKeeperEffect.ripple(level, new Vec3(m_20185_(), water, m_20189_()), 9.0F, isWhite(), 24);
            m_5496_(SoundEvents.f_11917_, 3.0F, 0.5F);
        }
    }

    /** Sprays water from the mouth in a line swept across the target. */
    private void spray(ServerLevel level, int t) {
        hold(false);
        pitchTo(-10, 2);
        // f goes from 0 to 1. The aim sweeps from 45 degrees on one side of sprayYaw to 45 on the
        // other, about 2.6 degrees per tick, well under the 8-degree turn limit.
        float f = (float) t / (LENGTH[SPRAY] - 1);
        // Sweep 90 degrees across the aimed yaw over the spray.
        float yaw = sprayYaw + 45.0F - 90.0F * f;
        turnTo(yaw, 8);
        Vec3 from = mouth();
        // The direction uses a fixed 10 in the pitch argument rather than the fish's pitch. The
        // end point 13 blocks out can dip, and the clamp below lifts it to 0.2 above the water.
        Vec3 dir = Vec3.m_82498_(10, m_146908_());
        // The line ends above the water surface.
        Vec3 to = from.m_82549_(dir.m_82490_(13));
        if (to.f_82480_ < waterY() + 0.2) {
            to = new Vec3(to.f_82479_, waterY() + 0.2, to.f_82481_);
        }
        // Seven random points along the line each tick. Bubbles and dark specks go only on the
        // first point.
        for (int i = 0; i < 7; i++) {
            Vec3 p = from.m_165921_(to, f_19796_.m_188500_());
            level.m_8767_(FlamingKeeperEffect.SPLASH, p.f_82479_, p.f_82480_, p.f_82481_,
                    4, 0.2, 0.2, 0.2, 0.12);
            // Drips and droplets along the line; dark specks added for the black form.
            level.m_8767_(FlamingKeeperEffect.DRIP, p.f_82479_, p.f_82480_, p.f_82481_,
                    1, 0.15, 0.15, 0.15, 0);
            level.m_8767_(DROPLET, p.f_82479_, p.f_82480_, p.f_82481_,
                    2, 0.18, 0.18, 0.18, 0);
            if (i == 0) {
                level.m_8767_(ParticleTypes.f_123796_, p.f_82479_, p.f_82480_, p.f_82481_,
                        1, 0.1, 0.1, 0.1, 0.02);
                if (!isWhite()) {
                    level.m_8767_(INK_DROPLET, p.f_82479_, p.f_82480_, p.f_82481_,
                            1, 0.15, 0.15, 0.15, 0);
                }
            }
        }
        level.m_8767_(FlamingKeeperEffect.DRIP, to.f_82479_, to.f_82480_, to.f_82481_,
                8, 0.6, 0.3, 0.6, 0);
        if (t % 6 == 0) {
            m_5496_(SoundEvents.f_12540_, 1.5F, 1.4F);
            m_5496_(SoundEvents.f_11778_, 1.2F, 0.6F);
        }
        // Damage along the line every three ticks.
        if (t % 3 == 0) {
            // Clearing struck lets the same victim be hit again every third tick, up to 12 times
            // in 36 ticks. stateAmount is restored right after so other hits keep 40.
            struck.clear();
            // Spray hits build less state.
            stateAmount = 10.0F;
            float damage = (float) m_21133_(Attributes.f_22281_) * 0.2F;
            for (LivingEntity victim : level.m_6443_(LivingEntity.class,
                    new AABB(from, to).m_82400_(1.6), this::isFoe)) {
                // A victim counts when its box, inflated by 1.1, crosses the spray segment or
                // contains the mouth point. The wider search box only narrows the candidates.
                if (victim.m_20191_().m_82400_(1.1).m_82371_(from, to).isPresent()
                        || victim.m_20191_().m_82400_(1.1).m_82390_(from)) {
                    hurtFoe(victim, damage, dir, 0.55, 0.05);
                }
            }
            stateAmount = 40.0F;
        }
    }

    /** Three dashes on alternating sides of the target. */
    private void zigzag(ServerLevel level, @Nullable LivingEntity target, int t) {
        levelOut(4);
        // Each leg lasts 13 ticks. leg 0 to 2 dashes, and t = 39 becomes leg 3, which holds.
        int leg = t / 13;
        int legT = t % 13;
        if (legT == 0 && leg < 3) {
            struck.clear();
            // The first leg picks a random side, and each later leg flips it, so the three aims
            // alternate, for example +1, -1, +1.
            zigSide = leg == 0 ? (f_19796_.m_188499_() ? 1 : -1) : -zigSide;
            if (target != null) {
                // Aim beside the target, on the current side.
                Vec3 to = target.m_20182_().m_82546_(bodyCenter());
                Vec3 flat = new Vec3(to.f_82479_, 0, to.f_82481_);
                // The side vector is perpendicular to the flat line to the target. The aim is 2.5
                // blocks off the target on zigSide. If the target sits on the centre, the current
                // facing is used.
                Vec3 side = flat.m_82556_() < 1.0e-4 ? facing()
                        : new Vec3(-flat.f_82481_, 0, flat.f_82479_).m_82541_();
                Vec3 aim = target.m_20182_().m_82549_(side.m_82490_(zigSide * 2.5));
                Vec3 dir = new Vec3(aim.f_82479_ - m_20185_(), 0, aim.f_82481_ - m_20189_());
                dashDirection = dir.m_82556_() < 1.0e-4 ? facing() : dir.m_82541_();
            } else {
                dashDirection = facing();
            }
            m_5496_(SoundEvents.f_12317_, 1.6F, 0.6F + leg * 0.1F);
        }
        if (leg < 3) {
            turnTo(yawTo(m_20182_().m_82549_(dashDirection)), 30);
            dash(dashDirection, 0.72);
            // struck is cleared at each leg start, so each leg can hit the same foe once.
            sweepBody(0.9F, 1.5, 4.5, 0, 1.0, 0.3);
            if (t % 2 == 0) {
                wake(level);
            }
        } else {
            hold(false);
        }
    }

    /**
     * Long roar with ripples of both colours on the surface; raises the mines partway through.
     */
    private void roar(ServerLevel level, @Nullable LivingEntity target, int t) {
        hold(false);
        // Turns toward the target only in the first 12 ticks. It rears until t = 100 and then
        // levels out over the remaining 40.
        if (t < 12) {
            faceTarget(target, 8);
        }
        pitchTo(t < 100 ? -28 : 0, 2.5F);
        if (t == 10) {
            m_5496_(SoundEvents.f_11894_, 3.0F, 0.55F);
            Vec3 m = mouth();
            level.m_8767_(ParticleTypes.f_123796_, m.f_82479_, m.f_82480_ + 0.4, m.f_82481_,
                    30, 0.8, 0.6, 0.8, 0.12);
            FlamingKeeperEffect.ripple(level, new Vec3(m_20185_(), waterY(), m_20189_()), 10.0F, isWhite(), 26);
            FlamingKeeperEffect.ripple(level, new Vec3(m_20185_(), waterY(), m_20189_()), 6.0F, !isWhite(), 20);
        }
        // Pulses on ticks 20 through 90, eight in all, after the opening roar at t = 10.
        if (t > 10 && t < 100 && t % 10 == 0) {
            m_5496_(SoundEvents.f_11878_, 2.0F, 0.5F);
            Vec3 m = mouth();
            level.m_8767_(ParticleTypes.f_123796_, m.f_82479_, m.f_82480_, m.f_82481_,
                    8, 0.6, 0.6, 0.6, 0.05);
        }
        if (t == ROAR_ORBS_AT) {
            raiseOrbs(level, target);
        }
    }

    /**
     * Places up to {@link #MINES} mines of the opposite colour around the arena, kept away from the
     * target and from each other.
     */
    private void raiseOrbs(ServerLevel level, @Nullable LivingEntity target) {
        FlamingKeeperArena realm = arena();
        Vec3 middle = realm != null ? realm.m_20182_() : new Vec3(m_20185_(), waterY(), m_20189_());
        boolean white = !isWhite();
        List<Vec3> placed = new ArrayList<>();
        // Rejection sampling: each try picks a flat point 4 to 16 from the arena's middle, or from
        // the fish when there is no arena. A try is rejected if it is within 2.5 of the target
        // horizontally (6.25 squared) or within 3.5 of a placed mine. After 80 tries, whatever was
        // placed stands.
        for (int tries = 0; placed.size() < MINES && tries < 80; tries++) {
            double r = 4 + f_19796_.m_188500_() * 12;
            Vec3 at = middle.m_82549_(randomFlat().m_82490_(r));
            at = new Vec3(at.f_82479_, waterY(), at.f_82481_);
            boolean ok = target == null
                    || at.m_82531_(target.m_20185_(), at.f_82480_, target.m_20189_()) > 6.25;
            for (Vec3 other : placed) {
                if (other.m_82557_(at) < 3.5 * 3.5) {
                    ok = false;
                    break;
                }
            }
            if (ok) {
                placed.add(at);
            }
        }
        // All mines are the opposite colour to the fish and carry 0.3 times the attack attribute,
        // with 600 as the last argument to mine.
        float damage = (float) m_21133_(Attributes.f_22281_) * 0.3F;
        for (Vec3 at : placed) {
            FlamingKeeperEffect.mine(level, this, at, white, damage, 600);
        }
    }

    /** Swims away from the target, then lobs shots back at it. */
    private void spew(ServerLevel level, @Nullable LivingEntity target, int t) {
        levelOut(3);
        // For the first 16 ticks the fish swims away from the target at 0.38, wall check included,
        // then it turns back and fires.
        if (t < 16) {
            if (target != null) {
                turnTo(yawTo(target.m_20182_()) + 180.0F, 14);
            }
            Vec3 ahead = Vec3.m_82498_(0, m_146908_()).m_82490_(0.38);
            dash(ahead, 0.38);
            if (t % 3 == 0) {
                wake(level);
            }
            return;
        }
        hold(false);
        faceTarget(target, 22);
        // Three volleys of lobbed shots around the target.
        if (t == 22 || t == 30 || t == 38) {
            if (target != null) {
                float damage = (float) m_21133_(Attributes.f_22281_) * 0.5F;
                for (int i = 0; i < 3; i++) {
                    Vec3 landing = target.m_20182_().m_82520_((f_19796_.m_188500_() - 0.5) * 3.2, 0,
                            (f_19796_.m_188500_() - 0.5) * 3.2);
                    landing = new Vec3(landing.f_82479_, waterY(), landing.f_82481_);
                    FlamingKeeperShot.lob(level, this, mouth(), landing, isWhite(), damage, waterY());
                }
                m_5496_(SoundEvents.f_12098_, 2.0F, 0.5F);
                m_5496_(SoundEvents.f_12441_, 1.4F, 0.6F);
            }
        }
    }

    /**
     * Hovers and fires a stream of eggs from the mouth toward the target.
     */
    private void volley(ServerLevel level, @Nullable LivingEntity target, int t) {
        glide(Vec3.f_82478_);
        faceTarget(target, 6);
        pitchTo(-35, 3);
        // Fires on t = 6, 9, up to 54. (t - 6) / 3 counts the eggs and stops at EGGS. The sound
        // plays only on the firing ticks that are also multiples of 6.
        if (t >= 6 && (t - 6) % 3 == 0 && (t - 6) / 3 < EGGS) {
            // Eggs build less state.
            stateAmount = 15.0F;
            // Random launch spread.
            Vec3 launch = new Vec3((f_19796_.m_188500_() - 0.5) * 0.36, 0.38 + f_19796_.m_188500_() * 0.12,
                    (f_19796_.m_188500_() - 0.5) * 0.36);
            FlamingKeeperShot.egg(level, this, target, mouth(), launch, isWhite(),
                    (float) m_21133_(Attributes.f_22281_) * 0.3F, waterY());
            stateAmount = 40.0F;
            if (t % 6 == 0) {
                m_5496_(SoundEvents.f_12098_, 1.6F, 0.4F + f_19796_.m_188501_() * 0.2F);
            }
        }
    }

    /**
     * Hops forward in an arc and throws a water ball of its colour at the target from the top.
     */
    private void jumpSlap(ServerLevel level, @Nullable LivingEntity target, int t) {
        if (t == 0) {
            // Snaps to face the target. The hop lands 1 block ahead after a 28-tick arc with the
            // 5.0 argument. The ball is thrown at t = 14, the midpoint, from 2.2 above a point 2.5
            // behind the centre.
            faceTarget(target, 180);
            Vec3 ahead = m_20182_().m_82549_(Vec3.m_82498_(0, m_146908_()).m_82490_(1.0));
            beginArc(new Vec3(ahead.f_82479_, waterY() + 0.1, ahead.f_82481_), 5.0, 28);
            splash(level, bodyCenter(), 40, 1.2);
            m_5496_(SoundEvents.f_11805_, 2.0F, 0.5F);
        }
        if (t < 28) {
            followArc(t);
        } else {
            hold(false);
        }
        pitchTo(t < 14 ? -20 : 15, 4);
        if (t == 14 && target != null) {
            Vec3 from = along(-2.5).m_82520_(0, 2.2, 0);
            FlamingKeeperShot.waterBall(level, this, from, target.m_20182_().m_82520_(0, 0.8, 0),
                    colour(), (float) m_21133_(Attributes.f_22281_) * 0.8F, waterY());
            m_5496_(SoundEvents.f_12314_, 2.0F, 0.5F);
            m_5496_(SoundEvents.f_11917_, 1.4F, 0.9F);
        }
        if (t == 27) {
            splash(level, bodyCenter(), 50, 1.6);
            m_5496_(SoundEvents.f_11917_, 1.8F, 0.6F);
        }
    }

    // ---- Completions ----------------------------------------------------------------------------

    @Override
    protected void finishAction(ServerLevel level, int action, @Nullable LivingEntity target) {
        // Multi-stage moves chain here by starting their next stage. Each default leaves through a
        // rest of 16 to 27 ticks.
        switch (action) {
            case EMERGE -> {
                m_146926_(0);
                rest(16);
            }
            case TW_TURN -> start(TW_WHIP, LENGTH[TW_WHIP]);
            case TS_TURN -> start(TS_SLAM, LENGTH[TS_SLAM]);
            case TS_SLAM -> start(TS_RECOVER, LENGTH[TS_RECOVER]);
            case SPRAY_REAR -> start(SPRAY, LENGTH[SPRAY]);
            case SPRAY -> start(SPRAY_END, LENGTH[SPRAY_END]);
            case SLASH_RISE -> start(spinNext ? SLASH_SPIN : ZIGZAG,
                    LENGTH[spinNext ? SLASH_SPIN : ZIGZAG]);
            case ROAR -> {
                // A coin flip between ROLL and SPEW is stored as the follow-up. The move cooldown
                // is cleared and the rest set to zero, so the next chooseMove begins it without a
                // wait.
                followUp = f_19796_.m_188499_() ? ROLL : SPEW;
                moveCooldown = 0;
                rest(0);
            }
            case VOLLEY_RISE -> start(VOLLEY_FIRE, LENGTH[VOLLEY_FIRE]);
            case VOLLEY_FIRE -> start(VOLLEY_DIVE, LENGTH[VOLLEY_DIVE]);
            case LEAP_RISE -> start(LEAP_AIR, LENGTH[LEAP_AIR]);
            case LEAP_AIR -> start(LEAP_LAND, LENGTH[LEAP_LAND]);
            case LEAP_LAND -> {
                // Half the landings follow up with a tail spin.
                if (f_19796_.m_188499_()) {
                    start(TAILSPIN, LENGTH[TAILSPIN]);
                } else {
                    rest(20 + f_19796_.m_188503_(10));
                }
            }
            case CHARGE_WIND -> start(CHARGE, LENGTH[CHARGE]);
            case SPLIT_BREAK -> start(SPLIT_SWIRL, LENGTH[SPLIT_SWIRL]);
            case SPLIT_SWIRL -> start(SPLIT_REFORM, LENGTH[SPLIT_REFORM]);
            case SPLIT_REFORM -> start(SPLIT_CHARGE, LENGTH[SPLIT_CHARGE]);
            case STUNNED -> rest(10);
            default -> rest(16 + f_19796_.m_188503_(12));
        }
        // Only a real return to idle resets the orbit. Chained stages keep the current orbit
        // angle.
        if (getAction() == 0) {
            orbitAngle = Double.NaN;
        }
    }

    // ---- Combat plumbing -----------------------------------------------------------------------------

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // While dispersed, only damage of the tagged type gets through.
        if (isDispersed() && !source.m_269533_(DamageTypeTags.f_268738_)) {
            return false;
        }
        // Players standing in the opposite-colour state deal extra damage.
        if (!m_9236_().f_46443_ && source.m_7639_() instanceof Player player && amount > 0) {
            FlamingKeeperArena realm = arena();
            if (realm != null && realm.stateOf(player) == oppositeState()) {
                amount *= FlamingKeeperConfig.oppositeMultiplier();
                // The burst appears 60% of the way from the player to the body centre, in the
                // opposite colour to the fish.
                Vec3 at = player.m_20182_().m_165921_(bodyCenter(), 0.6).m_82520_(0, 0.6, 0);
                ((ServerLevel) m_9236_()).m_8767_(isWhite() ? FlamingKeeperEffect.INK : FlamingKeeperEffect.MILK,
                        at.f_82479_, at.f_82480_, at.f_82481_, 24, 0.5, 0.5, 0.5, 0);
                ((ServerLevel) m_9236_()).m_8767_(ParticleTypes.f_123808_, at.f_82479_, at.f_82480_, at.f_82481_,
                        12, 0.4, 0.4, 0.4, 0.2);
            }
        }
        return super.m_6469_(source, amount);
    }

    /**
     * Keeps the body facing its yaw, moves the parts along the body, and checks the pools on the
     * server while alive.
     */
    @Override
    public void m_8119_() {
        // The parent tick runs first, so the parts follow this tick's position and pitch, and the
        // body and head match the yaw.
        super.m_8119_();
        f_20883_ = m_146908_();
        f_20885_ = m_146908_();
        for (YinYangFishPart part : parts) {
            part.placeAt(along(part.along()));
        }
        if (m_9236_().f_46443_) {
            return;
        }
        ServerLevel level = (ServerLevel) m_9236_();
        // Pool checks stop once the death counter starts, so a dying fish cannot be stunned.
        if (f_20919_ > 0) {
            return;
        }
        checkPools(level);
    }

    /**
     * Stuns the fish when its head or body enters the opposite-colour pool while it swims.
     */
    private void checkPools(ServerLevel level) {
        FlamingKeeperArena realm = arena();
        if (realm == null || stunCooldown > 0) {
            return;
        }
        // Only while at or near the water surface.
        if (m_20186_() > waterY() + 1.2) {
            return;
        }
        // Only moves that travel through the water can trigger the trap.
        int action = getAction();
        // Only idle swimming and the stages that travel along the water can trigger the trap.
        // Rearing, airborne and dispersed stages are left out.
        boolean swimming = action == 0 || action == TW_WHIP || action == ZIGZAG
                || action == ROLL || action == SPEW || action == LEAP_LAND
                || action == TAILSPIN || action == CHARGE || action == SPLIT_CHARGE;
        if (!swimming) {
            return;
        }
        int pool = oppositeState();
        // The head probe sits 3.4 forward with a 0.2 margin, alongside the centre. Either point
        // inside the pool starts the stun.
        if (realm.inPool(along(3.4), pool, 0.2) || realm.inPool(bodyCenter(), pool, 0)) {
            // The 300-tick cooldown outlasts the 100-tick stun, which leaves 200 ticks of immunity
            // after the stun ends.
            stunCooldown = 300;
            start(STUNNED, LENGTH[STUNNED]);
            Vec3 c = bodyCenter();
            level.m_8767_(pool == 2 ? FlamingKeeperEffect.MILK
                            : FlamingKeeperEffect.INK,
                    c.f_82479_, c.f_82480_, c.f_82481_, 80, 2.0, 1.0, 2.0, 0);
            splash(level, c, 80, 2.4);
            m_5496_(SoundEvents.f_12362_, 2.0F, 0.5F);
            tellNearby(pool == 2
                            ? "message.wukong.yin_yang_fish.trapped_white"
                            : "message.wukong.yin_yang_fish.trapped_black",
                    ChatFormatting.GRAY);
        }
    }

    @Override
    public void m_6667_(DamageSource source) {
        super.m_6667_(source);
        // Reports the fall to the keeper only when the keeper's UUID still resolves to a keeper on
        // the server.
        if (m_9236_() instanceof ServerLevel level && keeperId != null
                && level.m_8791_(keeperId) instanceof FlamingKeeperEntity keeper) {
            keeper.fishFallen();
        }
    }

    @Override
    protected void m_6153_() {
        // Sinks 0.05 per tick, with particles every second tick, and is removed at 40 ticks, 2
        // blocks down.
        f_20919_++;
        m_6034_(m_20185_(), m_20186_() - 0.05, m_20189_());
        if (m_9236_() instanceof ServerLevel level && f_20919_ % 2 == 0) {
            // Random points from 8 behind to 4 ahead of the centre along the body.
            Vec3 c = along(f_19796_.m_188500_() * 12 - 8);
            level.m_8767_(isWhite() ? FlamingKeeperEffect.MILK : FlamingKeeperEffect.INK,
                    c.f_82479_, c.f_82480_, c.f_82481_, 16, 0.8, 0.6, 0.8, 0);
            level.m_8767_(FlamingKeeperEffect.SPLASH, c.f_82479_, waterY() + 0.1, c.f_82481_,
                    10, 0.8, 0.1, 0.8, 0.2);
        }
        if (f_20919_ >= 40 && !m_9236_().f_46443_ && !m_213877_()) {
            m_142687_(RemovalReason.KILLED);
        }
    }

    @Override
    protected void cleanUp(ServerLevel level) {
        // Removes every effect and shot this fish owns within 48 blocks horizontally and 24
        // vertically. Ones farther away are left alone.
        for (FlamingKeeperEffect effect : level.m_6443_(FlamingKeeperEffect.class,
                m_20191_().m_82377_(48, 24, 48), effect -> effect.owner() == this)) {
            effect.m_146870_();
        }
        for (FlamingKeeperShot shot : level.m_6443_(FlamingKeeperShot.class,
                m_20191_().m_82377_(48, 24, 48), shot -> shot.m_19749_() == this)) {
            shot.m_146870_();
        }
    }

    @Override
    public boolean m_6087_() {
        // Not pickable while dispersed.
        return !isDispersed() && super.m_6087_();
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    protected void m_7324_(Entity entity) {
    }

    @Override
    public boolean m_5829_() {
        return false;
    }

    @Override
    public AABB m_6921_() {
        // The box is widened by TAIL_REACH plus 2 across and 6 up and down, enough to cover the
        // parts up to 7.4 behind the centre.
        return m_20191_().m_82377_(TAIL_REACH + 2, 6, TAIL_REACH + 2);
    }

    @Override
    public boolean m_6783_(double distance) {
        // Compared with the squared distance, so the limit is 160 blocks.
        return distance < 160.0 * 160.0;
    }

    private static float smooth(float f) {
        // Smoothstep on the clamped value. 0.5 gives 0.5 and 0.25 gives 0.15625, so motion starts
        // and ends slowly.
        f = Mth.m_14036_(f, 0, 1);
        return f * f * (3 - 2 * f);
    }

    @Override
    protected SoundEvent m_7515_() {
        return SoundEvents.f_11878_;
    }

    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        return SoundEvents.f_11884_;
    }

    @Override
    protected SoundEvent m_5592_() {
        return SoundEvents.f_11881_;
    }

    @Override
    public float m_6100_() {
        return 0.6F;
    }

    @Override
    protected float m_6121_() {
        return 2.0F;
    }

    @Override
    public SoundSource m_5720_() {
        return SoundSource.HOSTILE;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        // The keeper link and the home height are saved only when set. A NaN homeY is left out, so
        // a loaded fish fills it in lazily again.
        super.m_7380_(tag);
        if (keeperId != null) {
            tag.m_128362_("Keeper", keeperId);
        }
        if (!Double.isNaN(homeY)) {
            tag.m_128347_("HomeY", homeY);
        }
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Gravity is turned off again after loading, in case the parent's load restored a
        // different value.
        super.m_20242_(true);
        if (tag.m_128403_("Keeper")) {
            keeperId = tag.m_128342_("Keeper");
        }
        if (tag.m_128441_("HomeY")) {
            homeY = tag.m_128459_("HomeY");
        }
    }
}
