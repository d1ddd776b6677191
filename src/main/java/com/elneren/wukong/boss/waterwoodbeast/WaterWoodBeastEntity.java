/*
 * Runs a boss that fights from a lake held by a pond entity, which it keeps alive and asks for the
 * water surface and bounds. chooseMove rolls a weighted move from the edge-to-edge gap to the
 * target and the angle off its facing, whileActing runs the current action tick by tick, and
 * finishAction decides what follows, chaining the opening (lurk, swim, rise, chomp) and the dive
 * (dive, stalk, boil, ambush, then sink or surface). The static hidden and sunk tables map an
 * action and its age to visibility and model depth, and the hidden answer also drives its size and
 * the checks that refuse contact while it is under water. The ambush point reaches the client
 * through a synced vector, and swirl and wave entities it spawns are tracked so cleanup can remove
 * them.
 */
package com.elneren.wukong.boss.waterwoodbeast;

import com.elneren.wukong.entity.boss.ChapterBossEntity;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.BodyRotationControl;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * The water-and-wood beast boss. Each move is an action id run tick by tick in
 * {@link #whileActing} and chained on in {@link #finishAction}; the lake it fights in is held by a
 * {@link WaterWoodBeastPondEntity}.
 */
public class WaterWoodBeastEntity extends ChapterBossEntity {

    /* Base hitbox size. */
    public static final float WIDTH = 3.0F;
    /**
     * WIDTH is reused for the flat size m_6972_ returns during SWIM.
     */
    public static final float HEIGHT = 3.6F;

    /* ---- Moves ---------------------------------------------------------- */

    public static final int LURK = 1, SWIM = 2, RISE = 3;
    /**
     * Action ids 1 to 13 run in whileActing and 0 is NONE; CHOMP through SCREAM are the standing
     * moves startMove can start directly.
     */
    public static final int CHOMP = 4, HEADBUTT = 5, STOMP = 6, SCREAM = 7;
    /**
     * DIVE to SURFACE form the dive chain in finishAction: DIVE or SINK leads to STALK, STALK to
     * BOIL or SURFACE, BOIL to AMBUSH, and AMBUSH back to SINK until AMBUSHES is reached.
     */
    public static final int DIVE = 8, SINK = 9, STALK = 10, BOIL = 11, AMBUSH = 12, SURFACE = 13;

    /** Number of action ids, counting 0 for none. */
    public static final int ACTION_COUNT = 14;

    /** The moves it picks between in a fight. */
    public static final int[] MOVES = {CHOMP, HEADBUTT, STOMP, SCREAM, DIVE};

    /* ---- Durations ------------------------------------------------------ */

    public static final int LURK_TICKS = 40;
    /**
     * Each *_TICKS value is the length passed to start for that action; the per-tick handlers
     * compare their t against fixed ticks inside that length.
     */
    public static final int SWIM_TICKS = 70;
    public static final int RISE_TICKS = 14;
    public static final int CHOMP_TICKS = 32;
    public static final int HEADBUTT_TICKS = 34;
    public static final int STOMP_TICKS = 50;
    public static final int SCREAM_TICKS = 40;
    public static final int DIVE_TICKS = 24;
    /**
     * sunk() takes SINK to full HIDDEN_DEPTH at age 10 of these 16 ticks, and hidden() turns true
     * at 11.
     */
    public static final int SINK_TICKS = 16;
    public static final int STALK_TICKS = 50;
    public static final int BOIL_TICKS = 16;
    public static final int AMBUSH_TICKS = 28;
    /**
     * Of these 26 ticks, the first SURFACE_OUT (14) are the rise; surface() tracks the target only
     * from then on.
     */
    public static final int SURFACE_TICKS = 26;

    /* ---- Timings and reach ----------------------------------------------- */

    /** Tick at which the chomp lands. */
    public static final int CHOMP_AT = 14;
    /**
     * Chomp hits foes within this flat distance, after half the foe's m_20205_ is taken off, and
     * inside 50 degrees either side of its facing.
     */
    public static final double CHOMP_REACH = 4.8;

    /**
     * The headbutt winds up until HEADBUTT_GO − 3 (tick 9), lunges until HEADBUTT_STOP, and calls
     * strike on every tick from HEADBUTT_HIT to HEADBUTT_STOP inclusive, five ticks in all.
     */
    public static final int HEADBUTT_GO = 12, HEADBUTT_HIT = 16, HEADBUTT_STOP = 20;
    public static final double HEADBUTT_REACH = 4.4;

    /**
     * STOMP_UP ends the rising belly spray; the slam, its damage and the side waves all happen on
     * tick STOMP_AT.
     */
    public static final int STOMP_UP = 16, STOMP_AT = 24;
    public static final double STOMP_REACH = 4.6;
    /**
     * Measured flat from the footprint 2.8 ahead, after taking off half the foe's m_20205_, so a
     * foe with 0.6 there standing 3.4 away is still hit.
     */
    public static final double STOMP_RADIUS = 3.2;

    /**
     * SCREAM_AT is the tick the wave entity is spawned; tracking stops two ticks before it.
     */
    public static final int SCREAM_AT = 14;
    /**
     * DIVE_UNDER gates the bubble trail in dive(); SINK_UNDER is the tick after which SINK counts
     * as untouchable.
     */
    public static final int DIVE_UNDER = 14, SINK_UNDER = 8;
    /** How far the model sits below its feet while submerged. */
    public static final float HIDDEN_DEPTH = 6.0F;
    /** How deep the model sits while it swims. */
    public static final float SWIM_DEPTH = 2.9F;
    /** Tick of DIVE at which the model starts to go down. */
    public static final int BURST_RISE = 4;

    /**
     * AMBUSH_LAND ends followArc; the same 12 is passed to beginArc.
     */
    public static final int AMBUSH_LAND = 12;
    /**
     * Foes within this flat distance of the burst point, less half their m_20205_, take the ambush
     * hit.
     */
    public static final double AMBUSH_RADIUS = 2.6;
    public static final double BURST_HEIGHT = 2.6;
    /** Ticks the model takes to come up out of the water during RISE and SURFACE. */
    public static final int RISE_OUT = 10, SURFACE_OUT = 14;

    /* ---- Travel --------------------------------------------------------- */

    /** Blocks per tick while swimming. */
    public static final double SWIM_SPEED = 0.30;
    /**
     * Both travel speeds are caps, since a step is never longer than the remaining gap.
     */
    public static final double STALK_SPEED = 0.36;
    /** How close a foe has to come before a lurking boss starts to swim at it. */
    public static final double LURK_RANGE = 10.0;

    /** The dive phase starts below this fraction of its maximum health. */
    public static final float DIVE_HEALTH = 0.60F;

    /** Base ticks between dives. */
    public static final int DIVE_COOLDOWN = 26 * 20;
    /**
     * AMBUSH restarts with SINK while ambushesDone is below this, so a dive gives two ambushes
     * unless a STALK ends in SURFACE instead.
     */
    public static final int AMBUSHES = 2;

    /** How far off its facing a close foe may stand before it counts as flanking it. */
    public static final double FLANK_ANGLE = 60.0;

    /** Degrees per tick it will turn to face its target while standing still. */
    public static final float TURN_SPEED = 2.5F;

    /* ---- State ---------------------------------------------------------- */

    private static final int NONE = 0, OPENING = 1, DIVING = 2;

    /**
     * Holds the BOIL and AMBUSH point as floats so the client can read it through spot(); the
     * server keeps the double copy in spot and uses that.
     */
    private static final EntityDataAccessor<Vector3f> DATA_SPOT =
            SynchedEntityData.m_135353_(WaterWoodBeastEntity.class, EntityDataSerializers.f_268676_);

    /** The most recent move, so one is not chosen twice running when there is a choice. */
    private int lastMove = -1;

    /** Ticks left to wait on a flanking foe, and whether it has already waited once. */
    private int flankTurn;
    /**
     * The first flank check arms flankTurn and returns no move; the first check after it runs out
     * picks a flank move and clears this flag.
     */
    private boolean turnedAtFlank;

    /** Moves since the last long rest. */
    private int movesSinceBreather;

    /**
     * Counts down by one in tickCooldowns; a dive is offered only at 0, and beginDive sets it to
     * 520 plus 0 to 159 ticks.
     */
    private int diveCooldown;

    /**
     * Saved to tags; while false the boss stays in its lurking opening, and any started move or
     * dive sets it.
     */
    private boolean openingDone;
    /** One of {@link #NONE}, {@link #OPENING}, {@link #DIVING}. */
    private int sequence;
    /**
     * Reset by beginDive and counted up in finishAction after each AMBUSH.
     */
    private int ambushesDone;

    /** Where the current BOIL boils and the current AMBUSH strikes. Synced. */
    private Vec3 spot = Vec3.f_82478_;

    /** The center of its lake and the pond entity now holding it. The pond entity knows the
        water level, so everything that needs to know where the water is asks it. */
    @Nullable
    private Vec3 pondCenter;

    /**
     * Not saved; after a load keepPond finds an owned pond near pondCenter or spawns one.
     */
    @Nullable
    private WaterWoodBeastPondEntity pond;

    /** Entities it has spawned, removed when it is cleaned up. */
    private final List<Entity> spawned = new ArrayList<>();

    /**
     * Starts at −1 so the first tick's key, which is never negative, differs and m_6210_ runs
     * once.
     */
    private int lastSeenAction = -1;

    public WaterWoodBeastEntity(EntityType<? extends WaterWoodBeastEntity> type, Level level) {
        super(type, level, BossEvent.BossBarColor.GREEN);
        m_274367_(1.2F);
        this.f_21364_ = 150;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 535.0)
                .m_22268_(Attributes.f_22281_, 22.0)
                .m_22268_(Attributes.f_22284_, 10.0)
                .m_22268_(Attributes.f_22285_, 3.0)
                .m_22268_(Attributes.f_22278_, 1.0)
                .m_22268_(Attributes.f_22277_, 64.0)
                .m_22268_(Attributes.f_22279_, 0.22)
                .m_22268_(Attributes.f_22282_, 1.0);
    }

    /**
     * Defines DATA_SPOT with a zero vector after the parent's entries, so spot() returns the zero
     * point until setSpot runs.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_SPOT, new Vector3f());
    }

    @Override
    protected double configuredHealth() {
        return WaterWoodBeastConfig.health();
    }

    @Override
    protected double configuredDamage() {
        return WaterWoodBeastConfig.damage();
    }

    /**
     * walkSpeed, runSpeed and keepDistance are fixed numbers handed to the parent.
     */
    @Override
    protected double walkSpeed() {
        return 0.85;
    }

    @Override
    protected double runSpeed() {
        return 1.1;
    }

    @Override
    protected double keepDistance() {
        return 3.6;
    }

    /* ==================================================================== *
     *  Visibility and depth per action, shared by server and client.
     * ==================================================================== */

    /** Whether the model is out of sight at the given tick of an action. */
    public static boolean hidden(int action, float age) {
        // Server and client call this with different ages, so its cutoffs follow sunk(): SINK is
        // hidden from age 11, one tick after it reaches full depth at 10, and DIVE from 18, two
        // ticks after it reaches full depth at 16.
        return switch (action) {
            case LURK, BOIL, STALK -> true;
            case SINK -> age >= 11;
            case DIVE -> age >= 18;
            // AMBUSH and SURFACE are hidden only for their first one or two ticks, while the model
            // starts at full depth.
            case AMBUSH -> age < 1;
            case SURFACE -> age < 2;
            default -> false;
        };
    }

    /** How far below its feet the model is drawn at the given tick of an action. 0 is fully up. */
    public static float sunk(int action, float age) {
        // Depth curves use smooth(), so each starts and ends gently: RISE at age 5 gives 2.9 × (1
        // − smooth(0.5)) = 1.45, and DIVE stays at 0 until BURST_RISE, then reaches 6.0 at age 16.
        return switch (action) {
            case LURK, BOIL, STALK -> HIDDEN_DEPTH;
            case SWIM -> SWIM_DEPTH;
            case RISE -> SWIM_DEPTH * (1 - smooth(age / RISE_OUT));
            // SINK reaches HIDDEN_DEPTH at age 10; AMBUSH is back up in 4 ticks and SURFACE in
            // SURFACE_OUT, 14.
            case SINK -> HIDDEN_DEPTH * smooth(age / 10);
            case DIVE -> HIDDEN_DEPTH * smooth((age - BURST_RISE) / 12);
            case AMBUSH -> HIDDEN_DEPTH * (1 - smooth(age / 4));
            case SURFACE -> HIDDEN_DEPTH * (1 - smooth(age / (float) SURFACE_OUT));
            default -> 0;
        };
    }

    public boolean isHidden() {
        // Only the age source differs by side: with the level's f_46443_ set it uses actionAge(0),
        // otherwise stageTime, and both go through the same static table.
        return hidden(getAction(), m_9236_().f_46443_ ? actionAge(0) : this.stageTime);
    }

    public Vec3 spot() {
        // Reads the synced floats, so on either side this gives the last point passed to setSpot,
        // at float precision.
        Vector3f v = this.f_19804_.m_135370_(DATA_SPOT);
        return new Vec3(v.x(), v.y(), v.z());
    }

    private void setSpot(Vec3 at) {
        this.spot = at;
        // Writes the server copy and the synced value together; boil and beginAmbush read the
        // field, spot() the synced one.
        this.f_19804_.m_135381_(DATA_SPOT, new Vector3f((float) at.f_82479_, (float) at.f_82480_, (float) at.f_82481_));
    }

    static float smooth(float t) {
        // Clamping to 0..1 first makes ages outside a curve give its end values. The cubic t²(3 −
        // 2t) maps 0.25 to 0.15625 and 0.5 to 0.5.
        t = Mth.m_14036_(t, 0.0F, 1.0F);
        return t * t * (3 - 2 * t);
    }

    /**
     * The hidden check wins over SWIM, so a hidden action always gets 1.6 by 1.0; the key built in
     * m_8119_ notices when these inputs change.
     */
    @Override
    public EntityDimensions m_6972_(Pose pose) {
        /* A small hitbox while hidden and a flat one while it swims. */
        if (isHidden()) return EntityDimensions.m_20395_(1.6F, 1.0F);
        if (getAction() == SWIM) return EntityDimensions.m_20395_(WIDTH, 1.2F);
        return super.m_6972_(pose);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Packs the action and the two flags that pick a size into one int: SWIM while visible is
        // 2 × 4 + 2 = 10, LURK is 1 × 4 + 1 = 5. A change calls m_6210_ once rather than on every
        // tick.
        int key = getAction() * 4 + (isHidden() ? 1 : 0) + (getAction() == SWIM ? 2 : 0);
        if (key != lastSeenAction) {
            this.lastSeenAction = key;
            m_6210_();
        }

        // Everything below runs only on the server; the size check above runs on both sides.
        if (!(m_9236_() instanceof ServerLevel level)) return;

        keepPond(level);

        /* Until its opening is done, an idle boss goes back to lurking. */
        if (!this.openingDone && getAction() == NONE && this.sequence == 0 && this.f_19797_ > 1) {
            // start is given OPENING, whose value 1 is LURK's id, so lurking() runs this action.
            start(OPENING, LURK_TICKS);
        }
    }

    /* ==================================================================== *
     *  The lake.
     * ==================================================================== */

    @Nullable
    public WaterWoodBeastPondEntity pond() {
        // A pond for which m_213877_ is true counts as gone, so callers get null and fall back:
        // water() to its own height, inLake() to the point unchanged.
        return this.pond != null && !this.pond.m_213877_() ? this.pond : null;
    }

    /**
     * Keeps a live pond reference, returning early while the pond is live or while m_6084_ is
     * false.
     */
    private void keepPond(ServerLevel level) {
        if (this.pond != null && !this.pond.m_213877_()) return;
        if (!m_6084_()) return;
        /* Once the center is known, the scan only runs every ten ticks. */
        if (f_19797_ % 10 != 1 && this.pondCenter != null) return;

        // On the first call the center becomes the boss's current position; after a load the saved
        // center is used and fresh stays false.
        boolean fresh = this.pondCenter == null;
        if (fresh) this.pondCenter = m_20182_();

        /* Takes back a pond it already owns before spawning a new one. */
        for (var existing : level.m_6443_(WaterWoodBeastPondEntity.class,
                new AABB(this.pondCenter, this.pondCenter).m_82400_(2.0),
                p -> p.isOwnedBy(this) && !p.isDraining())) {
            // Takes the first pond within 2 blocks of the center that isOwnedBy accepts and that
            // is not draining; draining ones are passed over.
            this.pond = existing;
            return;
        }

        // The last argument is true for every spawn except the very first one at a fresh center,
        // as it is in lakeHere.
        this.pond = WaterWoodBeastPondEntity.spawn(level, this, this.pondCenter,
                WaterWoodBeastConfig.lakeRadius(), !fresh);
    }

    /** Drains its current lake and makes a new one centered here. */
    public void lakeHere(double radius) {
        // Server only. The old pond is drained before the reference is replaced, and the new
        // center is the one keepPond and the saved tags then use.
        if (!(m_9236_() instanceof ServerLevel level)) return;
        if (this.pond != null) this.pond.drain();
        this.pondCenter = m_20182_();
        this.pond = WaterWoodBeastPondEntity.spawn(level, this, this.pondCenter, radius, true);
    }

    public double water() {
        WaterWoodBeastPondEntity pond = pond();
        // Without a pond the surface is taken as 0.35 above its own feet.
        return pond != null ? pond.surfaceY() : m_20186_() + 0.35;
    }

    private Vec3 inLake(Vec3 at, double margin) {
        WaterWoodBeastPondEntity pond = pond();
        // Without a pond the point is returned as is; otherwise the pond's inside() result for
        // that margin is used.
        return pond == null ? at : pond.inside(at, margin);
    }

    private boolean inItsWater(LivingEntity foe) {
        WaterWoodBeastPondEntity pond = pond();
        // A foe counts as in its water when the pond covers its position with margin 0.5 and its
        // feet are less than 2.5 above the surface.
        return pond != null && pond.covers(foe.m_20182_(), 0.5)
                && foe.m_20186_() < pond.surfaceY() + 2.5;
    }

    /* ==================================================================== *
     *  State for the engine.
     * ==================================================================== */

    public boolean openingDone() {
        return this.openingDone;
    }

    public boolean dives() {
        // Bit 0 of phasesDone, set by beginDive; once set, dive moves can join chooseMove's
        // options.
        return (this.phasesDone & 1) != 0;
    }

    public int ambushesDone() {
        return this.ambushesDone;
    }

    /* ==================================================================== *
     *  The four decisions a subclass makes for itself.
     * ==================================================================== */

    @Override
    protected void tickCooldowns() {
        // Both cooldowns drop by one per call and stop at 0.
        this.diveCooldown = Math.max(0, this.diveCooldown - 1);
        this.flankTurn = Math.max(0, this.flankTurn - 1);
    }

    @Override
    protected boolean checkPhases(ServerLevel level, LivingEntity target) {
        // The dive phase needs the opening done and crossed(DIVE_HEALTH, 1); it returns true only
        // after starting the dive.
        if (this.openingDone && crossed(DIVE_HEALTH, 1)) {
            tellNearby("message.wukong.water_wood_beast.dive", ChatFormatting.GREEN);
            beginDive();
            return true;
        }
        return false;
    }

    @Override
    protected boolean chooseMove(ServerLevel level, LivingEntity target, double distance) {
        // While the opening is not done, sequence is reset and lurking restarts, so no move is
        // rolled.
        if (!this.openingDone) {
            /* Until the opening is done it keeps lurking. */
            this.sequence = 0;
            start(OPENING, LURK_TICKS);
            return true;
        }

        // The gap is edge to edge, not center to center; see gapTo.
        double gap = gapTo(target);
        List<int[]> options = new ArrayList<>();

        // A dive is possible only with the phase bit set, its cooldown at 0 and a live pond.
        boolean dive = dives() && this.diveCooldown == 0 && pond() != null;

        if (gap < 6.0 && offAngle(target) > FLANK_ANGLE) {
            /* A close foe off to its side: it waits a while first, then picks from the moves
               that reach around it. */
            if (this.flankTurn > 0) return false;
            if (!this.turnedAtFlank) {
                this.turnedAtFlank = true;
                this.flankTurn = 20 + this.f_19796_.m_188503_(20);
                return false;
            }
            this.turnedAtFlank = false;
            add(options, STOMP, 2);
            add(options, SCREAM, 2);
            // Within 6 blocks the later check adds DIVE again at weight 4, so a flanking roll
            // gives DIVE 7 of 11.
            if (dive) add(options, DIVE, 3);
        } else if (gap < 3.0) {
            // At close range CHOMP and STOMP each take 3 of 9.
            add(options, CHOMP, 3);
            add(options, STOMP, 3);
            add(options, SCREAM, 2);
            add(options, HEADBUTT, 1);
        } else if (gap < 6.0) {
            add(options, HEADBUTT, 3);
            add(options, CHOMP, 2);
            add(options, SCREAM, 2);
            add(options, STOMP, 1);
        } else if (gap < 12.0) {
            // From 6 to 12 blocks only HEADBUTT and SCREAM are offered; from 12 to 16 only a dive,
            // and past 16 nothing.
            add(options, HEADBUTT, 3);
            add(options, SCREAM, 1);
        }

        /* The dive can be picked from up to sixteen blocks away. */
        if (dive && gap < 16.0) add(options, DIVE, 4);

        // No options means no move this time.
        if (options.isEmpty()) return false;
        // Drops the last move's entries, but a lone option is kept even if it repeats; both DIVE
        // entries go together when DIVE was last.
        options.removeIf(o -> o[0] == this.lastMove && options.size() > 1);

        int total = 0;
        for (int[] o : options) total += o[1];
        // A weighted pick: with HEADBUTT 3, CHOMP 2, SCREAM 2, STOMP 1 and HEADBUTT last, the
        // total is 5 and rolls 0–1 give CHOMP, 2–3 SCREAM, 4 STOMP.
        int roll = this.f_19796_.m_188503_(total);
        for (int[] o : options) {
            roll -= o[1];
            if (roll < 0) return startMove(o[0]);
        }
        // Not reached when total is positive, since the roll is below the total and the last
        // subtraction goes under 0.
        return false;
    }

    /** Degrees between where you are and where it is looking. 180 is standing behind it. */
    public double offAngle(LivingEntity target) {
        // Absolute wrapped difference from 0 to 180; chooseMove treats more than FLANK_ANGLE as
        // flanking.
        return Math.abs(Mth.m_14177_(yawTo(target.m_20182_()) - m_146908_()));
    }

    /**
     * Under 4 blocks of gap it stops its path and only turns at TURN_SPEED; further out movement
     * is left to the parent.
     */
    @Override
    protected void approach(LivingEntity target, double distance) {
        /* Close in, it stops walking and only turns; the moves carry their own lunges. */
        if (gapTo(target) < 4.0) {
            m_21573_().m_26573_();
            turnToward(target.m_20182_(), TURN_SPEED);
            return;
        }
        super.approach(target, distance);
    }

    private static void add(List<int[]> options, int move, int weight) {
        // Each option is a {move, weight} pair; a move may appear twice and its weights then add
        // up in the roll.
        options.add(new int[] {move, weight});
    }

    private double gapTo(LivingEntity target) {
        // Center distance less half of each body's m_20205_: 5.0 apart with 3.0 and 0.6 gives 5.0
        // − 1.8 = 3.2.
        return m_20270_(target) - (m_20205_() + target.m_20205_()) * 0.5;
    }

    public boolean startMove(int move) {
        // Refuses while any action runs or off the server. lastMove, the breather count and
        // openingDone are set before the switch.
        if (getAction() != NONE || !(m_9236_() instanceof ServerLevel)) return false;
        this.lastMove = move;
        this.movesSinceBreather++;
        this.openingDone = true;
        switch (move) {
            case CHOMP -> start(CHOMP, CHOMP_TICKS);
            case HEADBUTT -> start(HEADBUTT, HEADBUTT_TICKS);
            case STOMP -> start(STOMP, STOMP_TICKS);
            case SCREAM -> start(SCREAM, SCREAM_TICKS);
            // DIVE goes through beginDive, which also sets the phase bit and the cooldown.
            case DIVE -> beginDive();
            default -> {
                return false;
            }
        }
        return true;
    }

    private void beginDive() {
        // Setting bit 0 here makes dives() true from then on, also when the dive came from
        // checkPhases. The cooldown is 520 plus up to 159 random ticks.
        this.phasesDone |= 1;
        this.openingDone = true;
        // sequence DIVING and ambushesDone 0 start the chain that finishAction carries on.
        this.sequence = DIVING;
        this.ambushesDone = 0;
        this.diveCooldown = DIVE_COOLDOWN + this.f_19796_.m_188503_(160);
        start(DIVE, DIVE_TICKS);
    }

    /* ==================================================================== *
     *  Hooks for outside control.
     * ==================================================================== */

    public void skipOpening() {
        // Marks the opening done; if action 1 (the lurk, same id as OPENING) is running it is
        // replaced with showAction(NONE, 0).
        this.openingDone = true;
        if (getAction() == OPENING) showAction(NONE, 0);
    }

    /**
     * Puts the boss back into its opening; with openingDone false chooseMove keeps lurking until a
     * move or the rise chomp sets it again.
     */
    public void lurk() {
        this.openingDone = false;
        this.sequence = 0;
        start(OPENING, LURK_TICKS);
    }

    public void holdMoves(int ticks) {
        // Only lengthens moveCooldown; a shorter request leaves a longer wait in place.
        this.moveCooldown = Math.max(this.moveCooldown, ticks);
    }

    public void readyDive() {
        // Clears the wait only; dives() must already be true for chooseMove to offer a dive.
        this.diveCooldown = 0;
    }

    private void breather() {
        this.sequence = 0;
        // After three or more moves since the last long rest it rests LURK_TICKS and restarts the
        // count; otherwise it rests 18 to 28 ticks.
        if (this.movesSinceBreather >= 3) {
            this.movesSinceBreather = 0;
            rest(LURK_TICKS);
        } else {
            rest(18 + this.f_19796_.m_188503_(11));
        }
    }

    /* ==================================================================== *
     *  Body rotation.
     * ==================================================================== */

    @Override
    protected BodyRotationControl m_7560_() {
        return new BodyRotationControl(this) {
            @Override
            public void m_8121_() {
                // On the side where f_46443_ is set the body yaw copies the facing on every tick.
                if (WaterWoodBeastEntity.this.m_9236_().f_46443_) {
                    WaterWoodBeastEntity.this.f_20883_ = WaterWoodBeastEntity.this.m_146908_();
                } else if (WaterWoodBeastEntity.this.getAction() == NONE
                        && WaterWoodBeastEntity.this.m_20184_().m_165925_() > 2.5e-7
                        && !WaterWoodBeastEntity.this.m_21573_().m_26571_()) {
                    /* On the server the body only follows its facing while it walks; the moves
                       turn it themselves. */
                    WaterWoodBeastEntity.this.f_20883_ = WaterWoodBeastEntity.this.m_146908_();
                }
            }
        };
    }

    @Override
    public void m_6453_(double x, double y, double z, float yRot, float xRot, int steps, boolean teleport) {
        /* While a lerp is still running, an update to the position it already has is taken as
           the lerp target instead. */
        if (this.f_20903_ > 0 && x == m_20185_() && y == m_20186_() && z == m_20189_()) {
            x = this.f_20904_;
            y = this.f_20905_;
            z = this.f_20906_;
        }
        super.m_6453_(x, y, z, yRot, xRot, steps, teleport);
    }

    /* ==================================================================== *
     *  Turning.
     * ==================================================================== */

    private float yawTo(Vec3 at) {
        // Turns Mth.m_14136_ of the z and x offsets from radians into degrees and takes 90 off;
        // the result is compared against m_146908_ in offAngle and turnToward.
        return (float) (Mth.m_14136_(at.f_82481_ - m_20189_(), at.f_82479_ - m_20185_()) * (180 / Math.PI)) - 90;
    }

    private void setYaw(float yaw) {
        // Facing, f_20883_ and f_20885_ all get the one value, so STALK and the burst starts can
        // snap the whole body at once.
        m_146922_(yaw);
        this.f_20883_ = yaw;
        this.f_20885_ = yaw;
    }

    /** Turns no quicker than {@code maxStep} degrees a tick, so it never snaps but still lines up. */
    private void turnToward(Vec3 at, float maxStep) {
        // Skips a point within 0.01 blocks horizontally.
        if (at.m_82531_(m_20185_(), at.f_82480_, m_20189_()) < 1.0E-4) return;
        float wanted = Mth.m_14177_(yawTo(at) - m_146908_());
        // The wrapped difference is limited to ±maxStep: a 30 degree difference at TURN_SPEED 2.5
        // takes 12 ticks to close.
        setYaw(m_146908_() + Mth.m_14036_(wanted, -maxStep, maxStep));
    }

    private void track(@Nullable LivingEntity target, float maxStep) {
        if (target != null) turnToward(target.m_20182_(), maxStep);
    }

    /* ==================================================================== *
     *  The moves themselves.
     * ==================================================================== */

    @Override
    protected void whileActing(ServerLevel level, int action, @Nullable LivingEntity target, int t) {
        // t is the tick within the action; any other id, including 0, calls still().
        switch (action) {
            case LURK -> lurking(level, target, t);
            case SWIM -> swim(level, target, t);
            case RISE -> rise(level, target, t);
            case CHOMP -> chomp(level, target, t);
            case HEADBUTT -> headbutt(level, target, t);
            case STOMP -> stomp(level, target, t);
            case SCREAM -> scream(level, target, t);
            case DIVE -> dive(level, t);
            case SINK -> sink(level, t);
            case STALK -> stalk(level, target, t);
            case BOIL -> boil(level, t);
            case AMBUSH -> ambush(level, target, t);
            case SURFACE -> surface(level, target, t);
            default -> still();
        }
    }

    /**
     * LURK loops, SWIM leads to RISE and RISE to a CHOMP that ends the opening, and the dive
     * actions follow the chain in the constants. Standing moves and SURFACE end in breather()
     * through the default branch.
     */
    @Override
    protected void finishAction(ServerLevel level, int action, @Nullable LivingEntity target) {
        switch (action) {
            case LURK -> start(LURK, LURK_TICKS);
            case SWIM -> beginRise(level, target);
            case RISE -> {
                /* The opening ends in a chomp. */
                this.openingDone = true;
                this.sequence = 0;
                // Recording CHOMP as lastMove keeps the first rolled move from being another chomp
                // when there is a choice.
                this.lastMove = CHOMP;
                start(CHOMP, CHOMP_TICKS);
            }
            // Both the first DIVE and each SINK after an ambush lead into STALK.
            case DIVE, SINK -> start(STALK, STALK_TICKS);
            case STALK -> {
                /* It boils up under a foe standing in its water, otherwise it surfaces near them. */
                if (target != null && target.m_6084_() && inItsWater(target)) beginBoil(level, target);
                else beginSurface(level, target);
            }
            // BOIL always leads into AMBUSH, which moves to the spot and strikes at once.
            case BOIL -> beginAmbush(level, target);
            case AMBUSH -> {
                this.ambushesDone++;
                // Counts every finished AMBUSH; below AMBUSHES it sinks for another stalk,
                // otherwise the dive ends with a rest.
                if (this.ambushesDone < AMBUSHES) start(SINK, SINK_TICKS);
                else breather();
            }
            default -> breather();
        }
    }

    /* ---- 1: LURK -------------------------------------------------------- */

    private void lurking(ServerLevel level, @Nullable LivingEntity target, int t) {
        /* Sits still under the water. */
        still();
        // Clears its motion outright each tick on top of still(), so it holds its place under the
        // water.
        m_20256_(Vec3.f_82478_);

        if (t % 4 == 0) {
            level.m_8767_(ParticleTypes.f_123772_,
                    m_20185_(), water() + 0.05, m_20189_(), 4, 0.9, 0.02, 0.9, 0.01);
            level.m_8767_(ParticleTypes.f_123795_,
                    m_20185_(), water() - 0.1, m_20189_(), 3, 0.8, 0.05, 0.8, 0.02);
        }

        /* It waits for its lake to have nearly filled before it swims at a foe. */
        WaterWoodBeastPondEntity pond = pond();
        // A missing pond counts as filled. With a pond, reach(0) must exceed 90 % of radius(): a
        // radius of 10 needs a reach over 9.
        boolean refilled = pond == null || pond.reach(0) > pond.radius() * 0.9F;
        // Needs at least 6 ticks into the lurk and a live target that is in its water or within
        // LURK_RANGE by m_20270_.
        if (refilled && t >= 6 && target != null && target.m_6084_()
                && (inItsWater(target) || m_20270_(target) < LURK_RANGE)) {
            // sequence OPENING marks the swim as part of the opening; SWIM ends in RISE and then
            // CHOMP.
            this.sequence = OPENING;
            start(SWIM, SWIM_TICKS);
            m_5496_(SoundEvents.f_11917_, 2.5F, 0.5F);
        }
    }

    /* ---- 2: SWIM -------------------------------------------------------- */

    private void swim(ServerLevel level, @Nullable LivingEntity target, int t) {
        // m_21573_().m_26573_() is called first, as in approach and stalk, and motion is then set
        // by hand each tick.
        m_21573_().m_26573_();
        // The goal is the foe's position passed through inLake with margin 1; with no target it is
        // its own position, which gives a gap of 0.
        Vec3 goal = target == null ? m_20182_() : inLake(target.m_20182_(), 1.0);
        Vec3 flat = new Vec3(goal.f_82479_ - m_20185_(), 0.0, goal.f_82481_ - m_20189_());
        double gap = flat.m_82553_();

        // Within 3.6 blocks after tick 2 it stops and sets actionTicks to 1, the same step stalk
        // takes on arrival.
        if (gap < 3.6 && t > 2) {
            m_20334_(0.0, m_20184_().f_82480_, 0.0);
            this.actionTicks = 1;
            return;
        }

        // Step length is the smaller of SWIM_SPEED and the gap, so it never overshoots: a gap of
        // 0.2 gives a step of 0.2. Vertical motion is kept.
        Vec3 step = flat.m_82541_().m_82490_(Math.min(SWIM_SPEED, gap));
        m_20334_(step.f_82479_, m_20184_().f_82480_, step.f_82481_);
        // Turns up to 12 degrees per tick and skips turning within 0.1 blocks of the goal.
        if (gap > 0.1) turnToward(goal, 12.0F);

        double water = water();
        // fin is 3.2 ahead along facing(); a second trail goes 2 blocks behind, both at the water
        // surface.
        Vec3 fin = m_20182_().m_82549_(facing().m_82490_(3.2));
        level.m_8767_(WaterWoodBeastSplashEntity.SPRAY, fin.f_82479_, water + 0.15, fin.f_82481_,
                6, 0.6, 0.05, 0.6, 0.10);
        level.m_8767_(ParticleTypes.f_123772_,
                m_20185_() - facing().f_82479_ * 2.0, water + 0.02, m_20189_() - facing().f_82481_ * 2.0,
                4, 0.8, 0.0, 0.8, 0.02);
        if (t % 9 == 0) m_5496_(SoundEvents.f_11707_, 2.0F, 0.5F);
    }

    private void beginRise(ServerLevel level, @Nullable LivingEntity target) {
        // Snaps to face the target before the rise so the opening chomp starts aimed at it.
        if (target != null) setYaw(yawTo(target.m_20182_()));
        start(RISE, RISE_TICKS);
        splash(level, m_20182_(), 3.4);
        WaterWoodBeastSplashEntity.spawn(level, new Vec3(m_20185_(), water(), m_20189_()), 0, 3.6, 16);
        m_5496_(SoundEvents.f_12278_, 3.0F, 0.45F);
        m_5496_(SoundEvents.f_12363_, 2.0F, 0.5F);
    }

    /* ---- 3: RISE -------------------------------------------------------- */

    private void rise(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Tracks at four times TURN_SPEED, 10 degrees a tick, and sprays on even ticks while the
        // model comes up during RISE_OUT.
        still();
        track(target, TURN_SPEED * 4);
        if (t < RISE_OUT && t % 2 == 0) {
            level.m_8767_(WaterWoodBeastSplashEntity.SPRAY,
                    m_20185_(), m_20186_() + 2.2, m_20189_(), 18, 1.4, 0.8, 2.0, 0.0);
        }
    }

    private void splash(ServerLevel level, Vec3 at, double radius) {
        double water = water();
        // Rings sit at the water height whatever height at has; the spray count is 14 × radius cut
        // to an int, 47 for a radius of 3.4.
        WaterWoodBeastSplashEntity.spawn(level, new Vec3(at.f_82479_, water, at.f_82481_), 0, radius, 16);
        level.m_8767_(WaterWoodBeastSplashEntity.SPRAY,
                at.f_82479_, water + 0.3, at.f_82481_, (int) (14 * radius), radius * 0.5, 0.3, radius * 0.5, 0.3);
    }

    /* ---- 4: CHOMP ------------------------------------------------------- */

    private void chomp(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Wind-up until tick 10 while tracking the target, a short step forward on ticks 11 to 14,
        // then it holds still.
        if (t < 11) {
            still();
            track(target, TURN_SPEED);
        } else if (t < 15) {
            stepForward(0.22);
        } else {
            still();
        }

        if (t == 2) m_5496_(SoundEvents.f_12356_, 2.5F, 0.45F);
        // One strike on CHOMP_AT: reach 4.8, 50 degrees either side, 1.1 × damage.
        if (t == CHOMP_AT) {
            m_5496_(SoundEvents.f_11865_, 2.5F, 0.4F);
            m_5496_(SoundEvents.f_12357_, 2.5F, 0.5F);
            strike(CHOMP_REACH, 50.0, 1.1F, 0.8, 0.2);

            Vec3 jaw = bodyPoint(0, 1.2, 4.0);
            level.m_8767_(WaterWoodBeastSplashEntity.SPRAY, jaw.f_82479_, jaw.f_82480_, jaw.f_82481_, 24, 0.8, 0.3, 0.8, 0.2);
            woodChips(level, jaw, 6);
        }
    }

    /* ---- 5: HEADBUTT ---------------------------------------------------- */

    private void headbutt(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Wind-up until tick 8, then a lunge of 0.42 per tick until HEADBUTT_STOP, with spray at
        // the nose on even ticks.
        if (t < HEADBUTT_GO - 3) {
            still();
            track(target, TURN_SPEED);
            if (t == 2) m_5496_(SoundEvents.f_12361_, 2.0F, 0.5F);
        } else if (t < HEADBUTT_STOP) {
            stepForward(0.42);
            if (t % 2 == 0) {
                Vec3 nose = bodyPoint(0, 0, 1.0);
                level.m_8767_(WaterWoodBeastSplashEntity.SPRAY,
                        nose.f_82479_, water() + 0.2, nose.f_82481_, 10, 1.2, 0.1, 1.2, 0.15);
            }
        } else {
            still();
        }

        if (t == HEADBUTT_GO) m_5496_(SoundEvents.f_12363_, 1.8F, 0.6F);
        // strike runs on each tick of the window; foes already in this.struck are skipped, so a
        // foe hit on tick 16 is not hit again on 17.
        if (t >= HEADBUTT_HIT && t <= HEADBUTT_STOP) {
            int struck = strike(HEADBUTT_REACH, 45.0, 1.0F, 1.6, 0.3);
            // The impact sound plays on the first hit tick even on a miss, and again on any tick
            // that hits.
            if (struck > 0 || t == HEADBUTT_HIT) m_5496_(SoundEvents.f_12599_, 2.0F, 0.5F);
            if (struck > 0) woodChips(level, bodyPoint(0, 1.4, 3.8), 8);
        }
    }

    @Override
    protected int strike(double reach, double arcDegrees, float damageScale, double knockback, double lift) {
        // Damage is m_21133_ of Attributes.f_22281_ times damageScale.
        Vec3 facing = facing();
        float damage = (float) m_21133_(Attributes.f_22281_) * damageScale;
        int struck = 0;
        // Searches a box reach + 1 out and 2.5 up and down, then filters by the exact rules below;
        // isFoe decides who counts.
        for (LivingEntity foe : m_9236_().m_6443_(LivingEntity.class,
                m_20191_().m_82377_(reach + 1.0, 2.5, reach + 1.0), this::isFoe)) {
            Vec3 to = foe.m_20182_().m_82546_(m_20182_());
            Vec3 flat = new Vec3(to.f_82479_, 0.0, to.f_82481_);
            // Flat distance less half the foe's m_20205_: a foe 5.0 away with 0.6 is at 4.7,
            // inside CHOMP_REACH 4.8.
            if (flat.m_82553_() - foe.m_20205_() * 0.5 > reach) continue;
            // Vertical window from 2.5 below its feet to 1 above its m_20206_.
            if (to.f_82480_ > m_20206_() + 1.0 || to.f_82480_ < -2.5) continue;
            // arcDegrees is a half-angle from facing, so 50 covers 100 degrees. A foe under about
            // 0.71 blocks flat skips the check, and 180 or more disables it.
            if (arcDegrees < 180.0 && flat.m_82556_() > 0.5
                    && Math.toDegrees(Math.acos(Mth.m_14008_(facing.m_82526_(flat.m_82541_()), -1.0, 1.0))) > arcDegrees) {
                continue;
            }
            // Counts only foes newly added to this.struck for which hurtFoe returns true; headbutt
            // uses that count for its sound and chips.
            if (this.struck.add(foe.m_20148_()) && hurtFoe(foe, damage, flat, knockback, lift)) struck++;
        }
        return struck;
    }

    /* ---- 6: STOMP ------------------------------------------------------- */

    private void stomp(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        // Aims during the first 12 ticks at 3 degrees a tick, then keeps its facing.
        if (t < 12) track(target, 3.0F);

        if (t == 2) m_5496_(SoundEvents.f_12363_, 2.5F, 0.55F);
        if (t < STOMP_UP) {
            if (t % 3 == 0) {
                // The belly spray climbs 0.12 per tick: height offset 2.0 at tick 0, 3.8 at tick
                // 15.
                Vec3 belly = bodyPoint(0, 2.0 + t * 0.12, 1.6);
                level.m_8767_(WaterWoodBeastSplashEntity.SPRAY, belly.f_82479_, belly.f_82480_, belly.f_82481_, 12, 1.2, 0.6, 0.6, 0.0);
            }
        }

        if (t == STOMP_AT) {
            // The footprint is 2.8 ahead; its splash, damage area and knockback direction all use
            // it.
            Vec3 printAt = bodyPoint(0, 0, 2.8);
            m_5496_(SoundEvents.f_11913_, 1.6F, 0.5F);
            m_5496_(SoundEvents.f_11917_, 3.0F, 0.4F);
            splash(level, printAt, 3.6);

            float damage = (float) m_21133_(Attributes.f_22281_) * 1.3F;
            for (LivingEntity foe : level.m_6443_(LivingEntity.class,
                    new AABB(printAt, printAt).m_82377_(STOMP_RADIUS + 1.0, 3.0, STOMP_RADIUS + 1.0), this::isFoe)) {
                // Distance is flat: the foe's own height is put in for y, then half its m_20205_
                // is taken off. Foes 2.5 or more above the print are skipped, lower ones are not.
                double dist = Math.sqrt(foe.m_20275_(printAt.f_82479_, foe.m_20186_(), printAt.f_82481_))
                        - foe.m_20205_() * 0.5;
                if (dist > STOMP_RADIUS || foe.m_20186_() >= printAt.f_82480_ + 2.5) continue;
                if (this.struck.add(foe.m_20148_())) {
                    // Knockback points from the print to each foe, pushing them away from it.
                    hurtFoe(foe, damage, foe.m_20182_().m_82546_(printAt), 0.8, 0.35);
                }
            }

            // The swirl lifetime comes from config; 0 turns swirls off while the side rings and
            // spray still spawn.
            int swirl = WaterWoodBeastConfig.swirlTicks();
            // Runs for each side, −1 and 1: a ring 2.2 out turned 90 degrees from f_20883_, spray
            // 3.4 out, and a swirl at its own feet height there.
            for (int side : new int[] {-1, 1}) {
                Vec3 width = bodyPoint(side * 3.4, 0, 1.6);
                Vec3 ground = new Vec3(width.f_82479_, m_20186_(), width.f_82481_);
                Vec3 rim = bodyPoint(side * 2.2, 0, 1.6);
                WaterWoodBeastSplashEntity.spawn(level,
                        new Vec3(rim.f_82479_, water(), rim.f_82481_), 3, 3.0, 16, f_20883_ + (side > 0 ? -90 : 90));
                level.m_8767_(WaterWoodBeastSplashEntity.SPRAY,
                        width.f_82479_, water() + 0.5, width.f_82481_, 20, 1.0, 0.6, 1.0, 0.35);
                // Swirls are kept in spawned so cleanUp can remove them.
                if (swirl > 0) this.spawned.add(WaterWoodBeastSwirlEntity.spawn(level, this, ground, swirl, side > 0));
            }
        }
    }

    /* ---- 7: SCREAM ------------------------------------------------------ */

    private void scream(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        // Stops tracking two ticks before SCREAM_AT, so the wave leaves along the facing it had
        // then.
        if (t < SCREAM_AT - 2) track(target, 4.0F);

        if (t == 3) m_5496_(SoundEvents.f_12362_, 2.0F, 0.45F);
        if (t == SCREAM_AT) {
            m_5496_(SoundEvents.f_12363_, 4.0F, 0.4F);
            m_5496_(SoundEvents.f_11880_, 1.0F, 0.5F);
            // The wave is kept in spawned for cleanUp.
            this.spawned.add(WaterWoodBeastWaveEntity.spawn(level, this, m_20182_()));

            Vec3 jaw = bodyPoint(0, 1.3, 4.0);
            level.m_8767_(ParticleTypes.f_123759_, jaw.f_82479_, jaw.f_82480_, jaw.f_82481_, 20, 0.6, 0.4, 0.6, 0.12);
            splash(level, m_20182_(), 2.6);
        }
        // Particles every third tick from 15 to 27, that is 15, 18, 21, 24 and 27.
        if (t > SCREAM_AT && t < SCREAM_TICKS - 12 && t % 3 == 0) {
            Vec3 jaw = bodyPoint(0, 1.3, 4.0);
            level.m_8767_(ParticleTypes.f_123796_, jaw.f_82479_, jaw.f_82480_, jaw.f_82481_, 4, 0.3, 0.3, 0.3, 0.08);
        }
    }

    /* ==================================================================== *
     *  8-13: The dive.
     * ==================================================================== */

    /** Damage dealt by the wave its scream sends out. */
    void waveBlow(LivingEntity foe, Vec3 from) {
        // Package-private so other classes in the package can deal this hit: 0.35 × the f_22281_
        // attribute, pushed away from from with knockback 2.0 and lift 0.35.
        hurtFoe(foe, (float) m_21133_(Attributes.f_22281_) * 0.35F, foe.m_20182_().m_82546_(from), 2.0, 0.35);
    }

    private void woodChips(ServerLevel level, Vec3 at, int count) {
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50006_.m_49966_()),
                at.f_82479_, at.f_82480_, at.f_82481_, count, 0.5, 0.4, 0.5, 0.10);
    }

    private void dive(ServerLevel level, int t) {
        // Stays put; the sinking is all in sunk(), which starts at BURST_RISE.
        still();
        if (t == 2) m_5496_(SoundEvents.f_12356_, 2.0F, 0.4F);
        // Tick 10 splashes as the model goes down; bubbles follow on even ticks past DIVE_UNDER.
        if (t == 10) {
            splash(level, m_20182_(), 3.4);
            WaterWoodBeastSplashEntity.spawn(level, new Vec3(m_20185_(), water(), m_20189_()), 1, 2.2, 14);
            m_5496_(SoundEvents.f_11917_, 3.0F, 0.45F);
        }
        if (t > DIVE_UNDER && t % 2 == 0) {
            level.m_8767_(ParticleTypes.f_123772_,
                    m_20185_(), water() + 0.05, m_20189_(), 8, 1.2, 0.02, 1.2, 0.02);
        }
    }

    /* ---- 9: SINK -------------------------------------------------------- */

    private void sink(ServerLevel level, int t) {
        still();
        // The splash on tick 6 comes before hidden() turns true at 11.
        if (t == 6) {
            splash(level, m_20182_(), 3.0);
            WaterWoodBeastSplashEntity.spawn(level, new Vec3(m_20185_(), water(), m_20189_()), 1, 1.8, 12);
            m_5496_(SoundEvents.f_11917_, 3.0F, 0.5F);
        }
    }

    /* ---- 10: STALK ------------------------------------------------------ */

    private void stalk(ServerLevel level, @Nullable LivingEntity target, int t) {
        // The same pursuit as swim with its own rules: STALK_SPEED, a stop only within 0.8 after
        // tick 4, and a yaw that snaps instead of turning.
        m_21573_().m_26573_();
        Vec3 goal = target == null ? m_20182_() : inLake(target.m_20182_(), 1.0);
        Vec3 flat = new Vec3(goal.f_82479_ - m_20185_(), 0.0, goal.f_82481_ - m_20189_());
        double gap = flat.m_82553_();

        // On arrival it stops and sets actionTicks to 1, as swim does.
        if (gap < 0.8 && t > 4) {
            m_20334_(0.0, m_20184_().f_82480_, 0.0);
            this.actionTicks = 1;
            return;
        }

        Vec3 step = flat.m_82541_().m_82490_(Math.min(STALK_SPEED, gap));
        m_20334_(step.f_82479_, m_20184_().f_82480_, step.f_82481_);
        if (gap > 0.1) setYaw(yawTo(goal));

        double water = water();
        // Bubbles every tick and spray every fourth tick mark its path at the surface above it.
        level.m_8767_(ParticleTypes.f_123772_, m_20185_(), water + 0.05, m_20189_(), 5, 0.7, 0.02, 0.7, 0.02);
        level.m_8767_(ParticleTypes.f_123795_, m_20185_(), water - 0.15, m_20189_(), 3, 0.6, 0.05, 0.6, 0.02);
        if (t % 4 == 0) {
            level.m_8767_(WaterWoodBeastSplashEntity.SPRAY, m_20185_(), water + 0.1, m_20189_(), 6, 0.6, 0.05, 0.6, 0.08);
        }
        if (t % 10 == 0) m_5496_(SoundEvents.f_11774_, 1.6F, 0.6F);
    }

    /* ---- 11: BOIL ------------------------------------------------------- */

    private void beginBoil(ServerLevel level, LivingEntity target) {
        /* Marks the spot in the lake under the foe where it will burst up. */
        Vec3 at = inLake(target.m_20182_(), 0.5);
        // Y is the boss's own height, not the foe's; only x and z come from the foe.
        setSpot(new Vec3(at.f_82479_, m_20186_(), at.f_82481_));
        start(BOIL, BOIL_TICKS);
        // The warning ring at the spot spawns as BOIL starts, 16 ticks before the burst.
        WaterWoodBeastSplashEntity.spawn(level, new Vec3(at.f_82479_, water(), at.f_82481_), 2, 2.0, 18);
        m_5496_(SoundEvents.f_11775_, 2.5F, 0.4F);
    }

    private void boil(ServerLevel level, int t) {
        // Glides toward the spot at up to 0.5 per tick and stops stepping within 0.05, so a spot 4
        // blocks off is reached in 8 ticks.
        Vec3 flat = new Vec3(this.spot.f_82479_ - m_20185_(), 0.0, this.spot.f_82481_ - m_20189_());
        double gap = flat.m_82553_();
        Vec3 step = gap > 0.05 ? flat.m_82541_().m_82490_(Math.min(0.5, gap)) : Vec3.f_82478_;
        m_20334_(step.f_82479_, m_20184_().f_82480_, step.f_82481_);

        double water = water();
        // Effects sit at the spot, not at the boss, so the marking stays put while it glides in.
        level.m_8767_(ParticleTypes.f_123772_, this.spot.f_82479_, water + 0.05, this.spot.f_82481_, 10, 0.9, 0.02, 0.9, 0.03);
        level.m_8767_(WaterWoodBeastSplashEntity.SPRAY, this.spot.f_82479_, water + 0.1, this.spot.f_82481_, 8, 0.8, 0.05, 0.8, 0.12);

        // A sound 5 ticks before the end warns that the burst comes next.
        if (t == BOIL_TICKS - 5) m_5496_(SoundEvents.f_11777_, 2.5F, 0.6F);
    }

    /* ---- 12: AMBUSH ----------------------------------------------------- */

    private void beginAmbush(ServerLevel level, @Nullable LivingEntity target) {
        // Jumps to the spot's x and z, keeping its height, even if the glide fell short.
        m_6034_(this.spot.f_82479_, m_20186_(), this.spot.f_82481_);
        if (target != null) setYaw(yawTo(target.m_20182_()));
        start(AMBUSH, AMBUSH_TICKS);
        // The arc begins from the new position; ambush() follows it until AMBUSH_LAND.
        beginArc(m_20182_(), AMBUSH_RADIUS, 12);

        // The burst hits at once, on the tick BOIL ends: 1.2 × damage with mostly upward push
        // (knockback 0.5, lift 0.8), within AMBUSH_RADIUS flat less half the foe's m_20205_.
        float damage = (float) m_21133_(Attributes.f_22281_) * 1.2F;
        for (LivingEntity foe : level.m_6443_(LivingEntity.class,
                m_20191_().m_82377_(AMBUSH_RADIUS + 1.0, 3.0, AMBUSH_RADIUS + 1.0), this::isFoe)) {
            double dist = Math.sqrt(foe.m_20275_(m_20185_(), foe.m_20186_(), m_20189_())) - foe.m_20205_() * 0.5;
            if (dist > AMBUSH_RADIUS) continue;
            if (this.struck.add(foe.m_20148_())) {
                hurtFoe(foe, damage, foe.m_20182_().m_82546_(m_20182_()), 0.5, 0.8);
            }
        }

        double water = water();
        // Two rings, one the size of the hit area and one wider, mark the burst.
        WaterWoodBeastSplashEntity.spawn(level, new Vec3(m_20185_(), water, m_20189_()), 1, AMBUSH_RADIUS, 16);
        WaterWoodBeastSplashEntity.spawn(level, new Vec3(m_20185_(), water, m_20189_()), 0, 3.8, 16);
        level.m_8767_(WaterWoodBeastSplashEntity.SPRAY,
                m_20185_(), water + 0.5, m_20189_(), 50, 1.4, 0.8, 1.4, 0.4);
        woodChips(level, m_20182_().m_82520_(0, 1.5, 0), 10);
        m_5496_(SoundEvents.f_12278_, 3.0F, 0.4F);
        m_5496_(SoundEvents.f_11865_, 2.5F, 0.4F);
        m_5496_(SoundEvents.f_12357_, 2.5F, 0.45F);
    }

    private void ambush(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Rides the arc until AMBUSH_LAND, then calls m_20242_(false) and stands still on every
        // later tick.
        if (t < AMBUSH_LAND) {
            followArc(t);
        } else {
            m_20242_(false);
            still();
        }
        track(target, 6.0F);

        if (t < AMBUSH_LAND && t % 2 == 0) {
            level.m_8767_(WaterWoodBeastSplashEntity.SPRAY,
                    m_20185_(), m_20186_() + 2.0, m_20189_(), 16, 1.4, 1.0, 1.4, 0.0);
        }
        // Landing splashes once on AMBUSH_LAND.
        if (t == AMBUSH_LAND) {
            m_20242_(false);
            splash(level, m_20182_(), 3.2);
            m_5496_(SoundEvents.f_11917_, 3.0F, 0.45F);
        }
    }

    /* ---- 13: SURFACE ---------------------------------------------------- */

    private void beginSurface(ServerLevel level, @Nullable LivingEntity target) {
        /* Comes up inside the lake, near the foe. */
        if (target != null) {
            // Comes up at the foe's position passed through inLake with margin 2, at its own
            // height, and turns to face the foe.
            Vec3 at = inLake(target.m_20182_(), 2.0);
            m_6034_(at.f_82479_, m_20186_(), at.f_82481_);
            setYaw(yawTo(target.m_20182_()));
        }
        // With no target it surfaces where it is, with its facing unchanged.
        start(SURFACE, SURFACE_TICKS);
        WaterWoodBeastSplashEntity.spawn(level, new Vec3(m_20185_(), water(), m_20189_()), 1, 2.2, 14);
        splash(level, m_20182_(), 3.2);
        m_5496_(SoundEvents.f_12278_, 3.0F, 0.45F);
    }

    private void surface(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        // Turns only from SURFACE_OUT on, at 6 degrees a tick.
        if (t >= SURFACE_OUT) track(target, 6.0F);

        if (t < SURFACE_OUT && t % 2 == 0) {
            level.m_8767_(WaterWoodBeastSplashEntity.SPRAY,
                    m_20185_(), m_20186_() + 2.0, m_20189_(), 16, 1.4, 0.8, 1.6, 0.0);
        }
        // Tick 16, two after SURFACE_OUT, plays the call once the model is fully up.
        if (t == 16) {
            m_5496_(SoundEvents.f_12363_, 2.5F, 0.5F);
        }
    }

    @Override
    protected boolean isUntouchableAction(int action) {
        // These windows use stageTime and are set apart from hidden(): DIVE is untouchable after
        // tick 14 and hidden from 18, SINK after 8 and hidden from 11, SURFACE through tick 7 and
        // hidden below 2.
        return switch (action) {
            /* Out of reach while it is under the water. */
            case LURK, BOIL, STALK -> true;
            case DIVE -> this.stageTime > 14;
            case SINK -> this.stageTime > SINK_UNDER;
            case AMBUSH -> this.stageTime < 1;
            case SURFACE -> this.stageTime <= 7;
            default -> false;
        };
    }

    /* ==================================================================== *
     *  Resistances, death, sound.
     * ==================================================================== */

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // The multiplier is applied before the parent sees the amount: the config's
        // lightningWeakness for tag f_268725_, or 0.8 for either of the other two tags, so 20
        // becomes 16.
        if (source.m_269533_(DamageTypeTags.f_268725_)) {
            amount *= (float) WaterWoodBeastConfig.lightningWeakness();
        } else if (source.m_269533_(DamageTypeTags.f_268745_) || source.m_269533_(DamageTypeTags.f_268419_)) {
            amount *= 0.8F;
        }
        return super.m_6469_(source, amount);
    }

    /**
     * spawned is not saved, so the radius search also removes owned swirls and waves within 32
     * blocks that the list does not hold.
     */
    @Override
    protected void cleanUp(ServerLevel level) {
        /* Drains its lake and removes everything it has spawned. */
        if (this.pond != null) this.pond.drain();
        // Removes each listed entity with m_146870_, then clears the list.
        for (Entity entity : this.spawned) entity.m_146870_();
        this.spawned.clear();

        for (var swirl : level.m_6443_(WaterWoodBeastSwirlEntity.class,
                m_20191_().m_82400_(32.0), s -> s.isOwnedBy(this))) {
            swirl.m_146870_();
        }
        for (var wave : level.m_6443_(WaterWoodBeastWaveEntity.class,
                m_20191_().m_82400_(32.0), w -> w.isOwnedBy(this))) {
            wave.m_146870_();
        }
    }

    @Override
    public void m_6667_(DamageSource source) {
        // The parent's handling runs first; the final splash is server only.
        super.m_6667_(source);
        if (m_9236_() instanceof ServerLevel level) splash(level, m_20182_(), 3.6);
    }

    @Override
    public boolean m_6094_() {
        // Refused while hidden or while any action runs.
        return !isHidden() && getAction() == NONE && super.m_6094_();
    }

    @Override
    public boolean m_6087_() {
        // False whenever hidden.
        return !isHidden() && super.m_6087_();
    }

    @Override
    protected void m_7324_(Entity entity) {
        // Players never reach the parent here, and nothing does while hidden.
        if (!(entity instanceof Player) && !isHidden()) super.m_7324_(entity);
    }

    @Override
    public boolean m_6063_() {
        return false;
    }

    @Override
    public boolean m_6040_() {
        return true;
    }

    @Override
    protected SoundEvent m_7515_() {
        // Returns null while hidden.
        return isHidden() ? null : SoundEvents.f_12356_;
    }

    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        return SoundEvents.f_12599_;
    }

    @Override
    protected SoundEvent m_5592_() {
        return SoundEvents.f_12359_;
    }

    @Override
    protected void m_7355_(BlockPos pos, BlockState state) {
        // Plays the same sound at 0.9 volume and 0.6 pitch on every call, whatever pos and state
        // are.
        m_5496_(SoundEvents.f_12361_, 0.9F, 0.6F);
    }

    @Override
    public float m_6100_() {
        // A random value from 0.4 up to 0.5.
        return 0.4F + this.f_19796_.m_188501_() * 0.1F;
    }

    @Override
    protected float m_6121_() {
        return 2.5F;
    }

    @Override
    public int m_8100_() {
        return 220;
    }

    /* ==================================================================== *
     *  NBT.
     * ==================================================================== */

    @Override
    public void m_7380_(CompoundTag tag) {
        // Only openingDone, diveCooldown and the lake center are written; sequence, spot,
        // ambushesDone and the pond reference are not, and keepPond finds the pond again from the
        // center.
        super.m_7380_(tag);
        tag.m_128379_("OpeningDone", this.openingDone);
        tag.m_128405_("DiveCooldown", this.diveCooldown);
        // LakeX, LakeY and LakeZ are written together, and only when a center is known.
        if (this.pondCenter != null) {
            tag.m_128347_("LakeX", this.pondCenter.f_82479_);
            tag.m_128347_("LakeY", this.pondCenter.f_82480_);
            tag.m_128347_("LakeZ", this.pondCenter.f_82481_);
        }
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.openingDone = tag.m_128471_("OpeningDone");
        this.diveCooldown = tag.m_128451_("DiveCooldown");
        // The center is read only if LakeX is present; keepPond then reuses it with fresh false
        // instead of centering a lake on the loaded position.
        if (tag.m_128441_("LakeX")) {
            this.pondCenter = new Vec3(tag.m_128459_("LakeX"), tag.m_128459_("LakeY"), tag.m_128459_("LakeZ"));
        }
    }
}
