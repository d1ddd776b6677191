/*
 * Runs the boss as a server-side state machine of numbered actions. chooseMove picks a weighted
 * land move from the gap to the target, whileActing drives the current action each tick from its
 * age, and finishAction chains the next action when one runs out. Until the opening is done he
 * lurks in a pond that keepPond keeps alive, and a foe entering that water sets off swim, bubbles
 * and a burst that lands him. A dive, started at half health or by startMove(DIVE), runs swim,
 * bubbles, burst and plunge twice, then underwater tails, then a surface. The static hidden and
 * sunk functions give server and client the same submerged timing, and poise from blows can force
 * a knockdown that also drops a caught foe.
 */
package com.elneren.wukong.boss.jiaoloong;

import com.elneren.wukong.entity.DivineLightEntity;
import com.elneren.wukong.entity.boss.ChapterBossEntity;
import com.elneren.wukong.registry.ModEffects;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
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
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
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
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Jiao Loong boss: lurks in the pond it keeps, charges out of the water, and fights with a roar, tail attacks and
 * leaps. At half health it dives, charges twice from below, then strikes with tails from underwater before surfacing.
 */
public class JiaoLoongEntity extends ChapterBossEntity {
    public static final float WIDTH = 2.0F;
    public static final float HEIGHT = 4.0F;

    /**
     * Action ids. Zero is the idle action, written NONE below, and ACTION_COUNT is one past the
     * highest id, KNOCKDOWN at 17.
     */
    public static final int LURK = 1;
    public static final int SWIM = 2;
    public static final int BUBBLES = 3;
    public static final int BURST = 4;
    public static final int PLUNGE = 5;
    public static final int LAND = 6;
    public static final int ROAR = 7;
    public static final int TAIL_SWIPE = 8;
    public static final int TAIL_BOUNCE = 9;
    public static final int CATCH = 10;
    public static final int LEAP_CROUCH = 11;
    public static final int LEAP = 12;
    public static final int LEAP_BITE = 13;
    public static final int DIVE = 14;
    public static final int TAILS = 15;
    public static final int SURFACE = 16;
    public static final int KNOCKDOWN = 17;
    public static final int ACTION_COUNT = 18;

    /**
     * These five ids are exactly the ones startMove's switch accepts; any other id makes it return
     * false.
     */
    public static final int[] MOVES = {ROAR, TAIL_SWIPE, TAIL_BOUNCE, LEAP_CROUCH, DIVE};

    /**
     * Water act durations: lurk, swim, bubbles, burst, plunge, land.
     */
    public static final int LURK_TICKS = 40;
    /**
     * Every duration here is a tick count handed to start; when it runs out, finishAction chooses
     * what follows.
     */
    public static final int SWIM_TICKS = 40;
    public static final int BUBBLES_TICKS = 14;
    public static final int BURST_TICKS = 9;
    public static final int PLUNGE_TICKS = 12;
    public static final int LAND_TICKS = 24;

    /**
     * Move durations: roar, swipe, bounce, catch, leap crouch, leap, leap bite, dive, tails, surface, knockdown.
     */
    public static final int ROAR_TICKS = 54;
    public static final int TAIL_SWIPE_TICKS = 44;
    public static final int TAIL_BOUNCE_TICKS = 44;
    public static final int CATCH_TICKS = 36;
    public static final int LEAP_CROUCH_TICKS = 12;
    public static final int LEAP_TICKS = 16;
    public static final int LEAP_BITE_TICKS = 20;
    public static final int DIVE_TICKS = 30;
    public static final int TAILS_TICKS = 100;
    public static final int SURFACE_TICKS = 30;
    public static final int KNOCKDOWN_TICKS = 44;

    /**
     * Roar: foot stomp, blast, end of the lingering rings.
     */
    public static final int ROAR_STOMP = 18;
    /**
     * ROAR_AT fires roarBlast, and lingering rings are drawn on every fourth tick strictly between
     * ROAR_AT and ROAR_END.
     */
    public static final int ROAR_AT = 21;
    public static final int ROAR_END = 44;
    /**
     * A foe counts as hit when its distance to him is below ROAR_RADIUS + 0.5, so 6.5 blocks.
     */
    public static final double ROAR_RADIUS = 6.0D;
    public static final float ROAR_STRENGTH = 0.45F;
    /**
     * Tail swipe: step forward, then a full spin.
     */
    public static final int SWIPE_STEP = 12;
    /**
     * The spin covers ticks 17 to 27 inclusive, and it damages on ticks 19 through 26.
     */
    public static final int SWIPE_SPIN_FROM = 17;
    public static final int SWIPE_SPIN_TO = 27;
    /**
     * Measured horizontally from his origin to the victim's near edge, which is the distance minus
     * half the victim's width.
     */
    public static final double SWIPE_REACH = 6.2D;
    /**
     * Tail bounce: turn away, then slam the tail down behind.
     */
    public static final int BOUNCE_TURNED = 8;
    /**
     * BOUNCE_TURNED is the tick at which bounceSpot is fixed; BOUNCE_SLAM is the tick at which
     * damage lands there.
     */
    public static final int BOUNCE_SLAM = 24;
    /**
     * NEAR and FAR clamp how far behind him the tail comes down. RADIUS is the horizontal reach
     * from that spot to a victim's edge.
     */
    public static final double BOUNCE_NEAR = 2.5D;
    public static final double BOUNCE_FAR = 5.5D;
    public static final double BOUNCE_RADIUS = 1.5D;
    /**
     * Catch: snap, chomp, spit.
     */
    public static final int CATCH_SNAP = 9;
    /**
     * Tick numbers inside CATCH: the first bite, the second bite, and the spit that ends the hold.
     */
    public static final int CATCH_CHOMP = 18;
    public static final int CATCH_SPIT = 29;
    public static final double BITE_REACH = 3.4D;
    /**
     * Longest leap toward the target.
     */
    public static final double LEAP_RANGE = 13.0D;
    /**
     * Dive: leap out, then under the water.
     */
    public static final int DIVE_LEAP = 8;
    /**
     * The arc starts at DIVE_LEAP. Sinking starts at DIVE_UNDER, and with sunk's five-tick ramp he
     * is fully down by tick 29.
     */
    public static final int DIVE_UNDER = 24;
    public static final double DIVE_HEIGHT = 5.0D;
    /**
     * Burst out of the water: arc height and strike radius.
     */
    public static final double BURST_HEIGHT = 4.5D;
    /**
     * BURST_RADIUS is passed to strikeAround when the burst begins.
     */
    public static final double BURST_RADIUS = 2.3D;
    /**
     * Tick at which the plunge goes back under.
     */
    public static final int PLUNGE_UNDER = 8;
    /**
     * Charge cycles after a dive before he stays under.
     */
    public static final int CHARGES = 2;
    /**
     * Underwater tails: first one, interval, and how many.
     */
    public static final int TAIL_FIRST = 4;
    /**
     * With these values tails rise at ticks 4, 17, 30, 43, 56 and 69 of the 100-tick TAILS action.
     */
    public static final int TAIL_EVERY = 13;
    public static final int TAIL_COUNT = 6;
    /**
     * Tick at which the surfacing is complete.
     */
    public static final int SURFACE_OUT = 10;
    /**
     * Knockdown: fall, getting up.
     */
    public static final int KNOCK_FALL = 7;
    /**
     * KNOCK_UP is the tick of the second, smaller splash as he gets up.
     */
    public static final int KNOCK_UP = 32;

    /**
     * This is the largest horizontal velocity per tick that swim sets; a shorter remaining
     * distance gives a shorter step.
     */
    public static final double SWIM_SPEED = 0.45D;
    /**
     * The whole serpent sinks by this many blocks while hidden.
     */
    public static final float HIDDEN_DEPTH = 6.0F;

    /**
     * Mouth offset from the body origin.
     */
    public static final double MOUTH_UP = 3.7D;
    public static final double MOUTH_FORWARD = 1.2D;

    /**
     * Scripted sequence states.
     */
    private static final int NONE = 0;
    /**
     * Sequence values form their own set. OPENING has the same number as LURK, but it is only ever
     * compared with sequence.
     */
    private static final int OPENING = 1;
    private static final int DIVING = 2;

    private static final int WATER = 13627391;
    private static final int ROAR_LIGHT = 12576511;

    /**
     * Holds the burst spot as a float vector so clients can read it. m_8097_ registers it with a
     * zero vector.
     */
    private static final EntityDataAccessor<Vector3f> DATA_SPOT
            = SynchedEntityData.m_135353_(JiaoLoongEntity.class, EntityDataSerializers.f_268676_);

    /**
     * Starts at -1 so the first weighted choice excludes no move.
     */
    private int lastMove = -1;
    /**
     * Moves started since the last long breather.
     */
    private int movesSinceBreather;
    /**
     * Stagger meter; enough of it knocks him down.
     */
    private float poise;
    /**
     * Counts down one per tick in tickCooldowns; a knockdown sets it to 104.
     */
    private int knockdownCooldown;
    /**
     * Whether the opening sequence has run.
     */
    private boolean openingDone;
    /**
     * Current scripted sequence: NONE, OPENING or DIVING.
     */
    private int sequence = NONE;
    /**
     * Counts plunges in the current dive. Once the count reaches CHARGES, staysUnder turns the
     * next swim into TAILS.
     */
    private int chargesDone;
    private boolean staysUnder;
    /**
     * Where the next burst rises; synced to clients.
     */
    private Vec3 spot = Vec3.f_82478_;
    /**
     * Where the tail comes down during TAIL_BOUNCE, fixed at tick BOUNCE_TURNED.
     */
    private Vec3 bounceSpot = Vec3.f_82478_;
    /**
     * The foe held in the mouth during CATCH. release clears it, and the tick loop releases it
     * whenever the action is no longer CATCH.
     */
    @Nullable
    private LivingEntity caught;
    /**
     * The victim's position when caught, which is where the pull-up arc starts.
     */
    private Vec3 caughtFrom = Vec3.f_82478_;
    /**
     * Center of the pond this serpent keeps.
     */
    @Nullable
    private Vec3 pondCenter;
    /**
     * Can point at a pond that has since been removed; pond() filters that case out, so readers
     * use pond() and not this field.
     */
    @Nullable
    private JiaoLoongPondEntity pond;
    /**
     * Tails spawned during TAILS, kept only so cleanUp can remove them. The list is not saved.
     */
    private final List<JiaoLoongTailEntity> tails = new ArrayList<>();
    /**
     * Packed action and hidden state from the previous tick, compared to spot size changes.
     */
    private int lastSeenAction = -1;
    /**
     * Yaw frozen at the end of the swipe wind-up, which the spin turns a full circle from.
     */
    private float swipeYaw;
    /**
     * Yaw toward the target that the bounce turn starts from; it keeps easing toward the target
     * while he turns.
     */
    private float bounceYaw;

    public JiaoLoongEntity(EntityType<? extends JiaoLoongEntity> type, Level level) {
        super(type, level, BossEvent.BossBarColor.BLUE);
        m_274367_(1.2F);
        f_21364_ = 150;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 535.0D)
                .m_22268_(Attributes.f_22281_, 22.0D)
                .m_22268_(Attributes.f_22284_, 8.0D)
                .m_22268_(Attributes.f_22285_, 2.0D)
                .m_22268_(Attributes.f_22278_, 0.9D)
                .m_22268_(Attributes.f_22277_, 64.0D)
                .m_22268_(Attributes.f_22279_, 0.25D)
                .m_22268_(Attributes.f_22282_, 1.0D);
    }

    @Override
    protected void m_8097_() {
        // Registers DATA_SPOT after the parent's data; it stays at zero until setSpot is first
        // called.
        super.m_8097_();
        f_19804_.m_135372_(DATA_SPOT, new Vector3f());
    }

    @Override
    protected double configuredHealth() {
        return JiaoLoongConfig.health();
    }

    @Override
    protected double configuredDamage() {
        return JiaoLoongConfig.damage();
    }

    @Override
    protected double walkSpeed() {
        return 0.9D;
    }

    @Override
    protected double runSpeed() {
        return 1.2D;
    }

    @Override
    protected double keepDistance() {
        return 3.0D;
    }

    /**
     * Whether the serpent is submerged during the given action at the given age; usable on the client too.
     */
    public static boolean hidden(int action, float t) {
        // For example PLUNGE counts as hidden from tick 11, when sunk already gives 6 ×
        // smooth(0.75) ≈ 5.06 blocks of depth.
        return switch (action) {
            case LURK, SWIM, BUBBLES, TAILS -> true;
            case DIVE -> t >= 28.0F;
            case PLUNGE -> t >= 11.0F;
            case SURFACE -> t < 2.0F;
            default -> false;
        };
    }

    /**
     * How far below the surface the body sits during the given action.
     */
    public static float sunk(int action, float t) {
        // Each case eases the 6-block depth with smooth. A BURST at tick 1.5 sits 6 × (1 −
        // smooth(0.5)) = 3 blocks down and is fully up from tick 3. A DIVE stays at 0 until tick
        // 24 and reaches 6 at tick 29.
        return switch (action) {
            case LURK, SWIM, BUBBLES, TAILS -> HIDDEN_DEPTH;
            case BURST -> HIDDEN_DEPTH * (1.0F - smooth(t / 3.0F));
            case DIVE -> HIDDEN_DEPTH * smooth((t - DIVE_UNDER) / 5.0F);
            case PLUNGE -> HIDDEN_DEPTH * smooth((t - PLUNGE_UNDER) / 4.0F);
            case SURFACE -> HIDDEN_DEPTH * (1.0F - smooth(t / SURFACE_OUT));
            default -> 0.0F;
        };
    }

    public boolean isHidden() {
        // The client uses the interpolated action age and the server uses stageTime, so both sides
        // apply the same thresholds in hidden.
        return hidden(getAction(), m_9236_().f_46443_ ? actionAge(0.0F) : stageTime);
    }

    public Vec3 spot() {
        // Reads the synced copy so clients see what setSpot wrote; server code reads the spot
        // field directly.
        Vector3f v = f_19804_.m_135370_(DATA_SPOT);
        return new Vec3(v.x(), v.y(), v.z());
    }

    private void setSpot(Vec3 at) {
        spot = at;
        // Writes both the field and the synced vector, so assigning spot without this method would
        // leave clients with a stale spot. The synced copy is narrowed to floats.
        f_19804_.m_135381_(DATA_SPOT, new Vector3f((float) at.f_82479_, (float) at.f_82480_, (float) at.f_82481_));
    }

    static float smooth(float value) {
        // Smoothstep: clamps to 0..1, then takes 3v² − 2v³. For example 0.25 gives 0.15625, 0.5
        // gives 0.5, and 1 gives 1.
        value = Mth.m_14036_(value, 0.0F, 1.0F);
        return value * value * (3.0F - 2.0F * value);
    }

    static float ramp(float t, float from, float to) {
        // Linear position of t between from and to, clamped to 0..1. For example ramp(5, 0, 10) is
        // 0.5, and any t past 10 gives 1.
        return Mth.m_14036_((t - from) / (to - from), 0.0F, 1.0F);
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        //a submerged serpent only keeps a small hitbox
        if (isHidden()) {
            return EntityDimensions.m_20395_(1.0F, 0.6F);
        }
        return super.m_6972_(pose);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        //refresh the size whenever the action or the hidden state changes
        boolean hiddenNow = isHidden();
        // Packs the action and the hidden flag into one int, for example action 3 hidden gives 7
        // and not hidden gives 6, so a change in either is caught by one comparison.
        int action = getAction() * 2 + (hiddenNow ? 1 : 0);
        if (action != lastSeenAction) {
            lastSeenAction = action;
            // Called only when the packed value changes, so the size from m_6972_ is not
            // recomputed on every tick.
            m_6210_();
        }
        if (m_9236_() instanceof ServerLevel level) {
            // Called on every server tick; keepPond itself returns early when there is nothing to
            // do.
            keepPond(level);
            //start the opening lurk once after spawning
            if (!openingDone && getAction() == NONE && sequence == NONE && f_19797_ > 1) {
                start(LURK, LURK_TICKS);
            }
            //let go of a caught foe if the catch was interrupted
            if (caught != null && getAction() != CATCH) {
                // A catch cut short by a knockdown or any other switch would otherwise leave the
                // foe recorded as caught; release(false) just lets it drop.
                release(false);
            }
        }
    }

    @Nullable
    public JiaoLoongPondEntity pond() {
        return pond != null && !pond.m_213877_() ? pond : null;
    }

    /**
     * Without a live pond, every 10 ticks picks up an owned pond near the pond center or spawns a new one there.
     */
    private void keepPond(ServerLevel level) {
        // Nothing to do while the held pond still exists, or when the m_6084_ check fails.
        if (pond != null && !pond.m_213877_() || !m_6084_()) {
            return;
        }
        // Throttles the search to ticks whose count ends in 1, such as 1, 11 and 21. The very
        // first call, with no center yet, always goes through.
        if (f_19797_ % 10 != 1 && pondCenter != null) {
            return;
        }
        // A fresh center is taken from where he stands now. A center restored from the save is not
        // fresh, and the flag reaches spawn negated.
        boolean fresh = pondCenter == null;
        if (fresh) {
            pondCenter = m_20182_();
        }
        // Looks within 2 blocks of the center for a pond he owns that is not draining, and adopts
        // the first one found.
        var nearby = level.m_6443_(JiaoLoongPondEntity.class, new AABB(pondCenter, pondCenter).m_82400_(2.0D),
                p -> p.isOwnedBy(this) && !p.isDraining());
        if (!nearby.isEmpty()) {
            pond = nearby.get(0);
            return;
        }
        pond = JiaoLoongPondEntity.spawn(level, this, pondCenter, JiaoLoongConfig.pondRadius(), !fresh);
    }

    /**
     * Drains the current pond and spawns a new one of the given radius where he stands.
     */
    public void pondHere(double radius) {
        if (!(m_9236_() instanceof ServerLevel level)) {
            return;
        }
        if (pond != null) {
            // The old pond is drained rather than dropped, so it does not stay around after he
            // moves.
            pond.drain();
        }
        pondCenter = m_20182_();
        pond = JiaoLoongPondEntity.spawn(level, this, pondCenter, radius, true);
    }

    /**
     * The water surface height: the pond's, or just above his feet without one.
     */
    public double water() {
        JiaoLoongPondEntity p = pond();
        // Without a pond the surface is taken as 0.35 above his feet, so splashes and particles
        // still have a height.
        return p != null ? p.surfaceY() : m_20186_() + 0.35D;
    }

    /**
     * Keeps a point inside the pond, the given margin away from its rim.
     */
    private Vec3 inPond(Vec3 at, double clear) {
        JiaoLoongPondEntity p = pond();
        return p == null ? at : p.inside(at, clear);
    }

    /**
     * Whether a foe is standing in his pond.
     */
    private boolean inItsWater(LivingEntity foe) {
        JiaoLoongPondEntity p = pond();
        // The foe must be over the pond, by the pond's covers test with a 0.5 margin, and less
        // than 2.5 blocks above its surface.
        return p != null
                && p.covers(foe.m_20182_(), 0.5D)
                && foe.m_20186_() < p.surfaceY() + 2.5D;
    }

    /**
     * The mouth in world space.
     */
    public Vec3 mouth() {
        // Uses bodyPoint with MOUTH_UP and MOUTH_FORWARD, so the mouth turns with his yaw.
        return bodyPoint(0.0D, MOUTH_UP, MOUTH_FORWARD);
    }

    @Nullable
    public LivingEntity caught() {
        return caught;
    }

    public boolean openingDone() {
        return openingDone;
    }

    public boolean dived() {
        // Bit 1 of phasesDone is set by beginDive, whether the dive came from the half-health
        // check or from startMove.
        return (phasesDone & 1) != 0;
    }

    public int chargesDone() {
        return chargesDone;
    }

    @Override
    protected void tickCooldowns() {
        // Poise drains 0.6 per tick, so a full 50 points are gone after about 84 ticks without
        // further hits.
        poise = Math.max(0.0F, poise - 0.6F);
        knockdownCooldown = Math.max(0, knockdownCooldown - 1);
    }

    @Override
    protected boolean checkPhases(ServerLevel level, LivingEntity target) {
        if (crossed(0.5F, 1)) { //half health: dive
            tellNearby("message.wukong.jiao_loong_of_waves.dive", ChatFormatting.AQUA);
            beginDive();
            return true;
        }
        return false;
    }

    @Override
    protected boolean chooseMove(ServerLevel level, LivingEntity target, double distance) {
        //the opening sequence runs before any land move
        if (!openingDone) {
            // Sets the sequence back to 0, which is NONE, and restarts the lurk; no land move is
            // chosen until the opening has run.
            sequence = 0;
            start(LURK, LURK_TICKS);
            return true;
        }
        // Distance minus half of both widths. At 6 blocks with his width 2 and a foe 0.6 wide, the
        // gap is 6 − 1.3 = 4.7, which falls in the middle band.
        double gap = gapTo(target);
        List<int[]> options = new ArrayList<>();
        if (gap < 3.5D) {
            add(options, TAIL_SWIPE, 3);
            add(options, ROAR, 2);
            add(options, TAIL_BOUNCE, 2);
        } else if (gap < 7.0D) {
            add(options, TAIL_BOUNCE, 3);
            add(options, ROAR, 2);
            add(options, LEAP_CROUCH, 2);
            add(options, TAIL_SWIPE, 1);
        } else if (gap < LEAP_RANGE + 3.0D) {
            // With a gap of 16 blocks or more no move is picked, and false is returned.
            add(options, LEAP_CROUCH, 4); //the leap closes the gap
        } else {
            return false;
        }
        // The repeat is removed only when more than one option exists. The far band has just one
        // option, so leaps can follow each other there.
        options.removeIf(option -> option[0] == lastMove && options.size() > 1);
        int total = 0;
        for (int[] option : options) {
            total += option[1];
        }
        if (total == 0) {
            return false;
        }
        // Weighted pick. In the middle band, when the last move is not among the options, the
        // total is 8. A roll of 5 takes 3 off, leaving 2, then 2 off, leaving 0, then 2 off,
        // leaving −2, so LEAP_CROUCH starts.
        int roll = f_19796_.m_188503_(total);
        for (int[] option : options) {
            roll -= option[1];
            if (roll < 0) {
                return startMove(option[0]);
            }
        }
        return false;
    }

    private static void add(List<int[]> options, int move, int weight) {
        options.add(new int[]{move, weight});
    }

    private double gapTo(LivingEntity target) {
        // m_20270_ gives the center distance, and subtracting the half widths turns it into the
        // space left between the two bodies.
        return m_20270_(target)
                - (m_20205_() + target.m_20205_()) * 0.5D;
    }

    /**
     * Starts one of the land moves if idle; returns whether it started.
     */
    public boolean startMove(int move) {
        // Refuses unless he is idle and on the server. The bookkeeping below runs before the
        // switch, so it is updated even when the id then gets rejected.
        if (getAction() != 0 || !(m_9236_() instanceof ServerLevel)) {
            return false;
        }
        lastMove = move;
        movesSinceBreather++;
        openingDone = true;
        switch (move) {
            case ROAR -> {
                start(ROAR, ROAR_TICKS);
            }
            case TAIL_SWIPE -> {
                start(TAIL_SWIPE, TAIL_SWIPE_TICKS);
            }
            case TAIL_BOUNCE -> {
                start(TAIL_BOUNCE, TAIL_BOUNCE_TICKS);
            }
            case LEAP_CROUCH -> {
                start(LEAP_CROUCH, LEAP_CROUCH_TICKS);
            }
            case DIVE -> {
                beginDive();
            }
            default -> {
                return false;
            }
        }
        return true;
    }

    private void beginDive() {
        // Sets the dive bit that dived() reports, and resets chargesDone and staysUnder so every
        // dive gets two charges.
        phasesDone |= 1;
        openingDone = true;
        sequence = DIVING;
        chargesDone = 0;
        staysUnder = false;
        start(DIVE, DIVE_TICKS);
    }

    /**
     * Marks the opening as done and ends a running lurk.
     */
    public void skipOpening() {
        // Ends a running lurk by switching to the idle action at once, so the next chooseMove
        // picks a land move and not another lurk.
        openingDone = true;
        if (getAction() == LURK) {
            showAction(NONE, 0);
        }
    }

    public void lurk() {
        // Resets the opening, so bursting out of the water lands him again and marks the opening
        // done afresh.
        openingDone = false;
        sequence = NONE;
        start(LURK, LURK_TICKS);
    }

    /**
     * Holds off the next move for at least the given ticks.
     */
    public void holdMoves(int ticks) {
        // Only ever extends the cooldown; a shorter value than the one pending leaves it as it is.
        moveCooldown = Math.max(moveCooldown, ticks);
    }

    private void breather() {
        sequence = NONE;
        // After three or more moves since the last long rest he rests 34 ticks and the count
        // resets; otherwise he rests 14 to 24 ticks.
        if (movesSinceBreather >= 3) {
            movesSinceBreather = 0;
            rest(34);
        } else {
            rest(14 + f_19796_.m_188503_(11));
        }
    }

    @Override
    protected BodyRotationControl m_7560_() {
        //the body follows the facing yaw
        return new BodyRotationControl(this) {
            @Override
            public void m_8121_() {
                // On the client the body yaw copies the head yaw on every call. On the server it
                // does so only while he is idle, moving faster than the small threshold, and the
                // m_21573_ check passes; during actions setYaw writes the body yaw itself.
                if (JiaoLoongEntity.this.m_9236_().f_46443_) {
                    JiaoLoongEntity.this.f_20883_ = JiaoLoongEntity.this.m_146908_();
                } else if (JiaoLoongEntity.this.getAction() == NONE
                        && JiaoLoongEntity.this.m_20184_().m_165925_() > 2.5E-7D
                        && !JiaoLoongEntity.this.m_21573_().m_26571_()) {
                    JiaoLoongEntity.this.f_20883_ = JiaoLoongEntity.this.m_146908_();
                }
            }
        };
    }

    @Override
    public void m_6453_(double x, double y, double z, float yRot, float xRot, int steps, boolean teleport) {
        // While an interpolation is still pending (f_20903_ > 0), an update that repeats the
        // current position is swapped for the pending target, so it does not cut that target
        // short.
        if (this.f_20903_ > 0 && x == this.m_20185_() && y == this.m_20186_() && z == this.m_20189_()) {
            x = this.f_20904_;
            y = this.f_20905_;
            z = this.f_20906_;
        }
        super.m_6453_(x, y, z, yRot, xRot, steps, teleport);
    }

    private float yawTo(Vec3 at) {
        // Atan2 of the horizontal offset converted to degrees, minus 90. A point straight along +z
        // gives 0, and one along +x gives −90.
        return (float) (Mth.m_14136_(at.f_82481_ - m_20189_(), at.f_82479_ - m_20185_()) * (180.0D / Math.PI)) - 90.0F;
    }

    private void setYaw(float yaw) {
        m_146922_(yaw);
        f_20883_ = yaw;
        f_20885_ = yaw;
    }

    private void turnToward(Vec3 at, float step) {
        if (at.m_82531_(m_20185_(), at.f_82480_, m_20189_()) < 1.0E-4D) { //no horizontal direction to turn to
            return;
        }
        // Turns by the wrapped difference clamped to ±step. From yaw 170 toward −170 the
        // difference wraps to 20, so a step of 10 leaves him at 180.
        setYaw(m_146908_() + Mth.m_14036_(Mth.m_14177_(yawTo(at) - m_146908_()), -step, step));
    }

    private void track(@Nullable LivingEntity target, float step) {
        if (target != null) {
            turnToward(target.m_20182_(), step);
        }
    }

    @Override
    protected void whileActing(ServerLevel level, int action, @Nullable LivingEntity target, int t) {
        // t is the age of the current action in ticks; each handler keys its events to exact
        // values of t.
        switch (action) {
            case LURK -> lurking(level, target, t);
            case SWIM -> swim(level, target, t);
            case BUBBLES -> bubbles(level, t);
            case BURST -> burst(level, target, t);
            case PLUNGE -> plunge(level, t);
            case LAND -> land(level, t);
            case ROAR -> roar(level, target, t);
            case TAIL_SWIPE -> tailSwipe(level, target, t);
            case TAIL_BOUNCE -> tailBounce(level, target, t);
            case CATCH -> catching(level, t);
            case LEAP_CROUCH -> {
                // Crouching keeps him in place while turning up to 14 degrees a tick, with a spray
                // on every third tick.
                still();
                track(target, 14.0F);
                if (t == 1) {
                    m_5496_(SoundEvents.f_11816_, 2.5F, 0.5F);
                }
                if (t % 3 == 0) {
                    level.m_8767_(JiaoLoongSplashEntity.SPRAY, m_20185_(), water() + 0.1D,
                            m_20189_(), 6, 1.0D, 0.05D, 1.0D, 0.1D);
                }
            }
            case LEAP -> {
                // Follows the arc set up by beginLeap, one arc tick per action tick.
                followArc(t);
                if (t % 2 == 0) {
                    level.m_8767_(JiaoLoongSplashEntity.SPRAY, m_20185_(), m_20186_() + 1.5D,
                            m_20189_(), 6, 0.8D, 0.8D, 0.8D, 0.0D);
                }
            }
            case LEAP_BITE -> leapBite(level, target, t);
            case DIVE -> dive(level, target, t);
            case TAILS -> tailsUnder(level, target, t);
            case SURFACE -> surface(level, target, t);
            case KNOCKDOWN -> knockedDown(level, t);
            default -> still();
        }
    }

    @Override
    protected void finishAction(ServerLevel level, int action, @Nullable LivingEntity target) {
        // Chains the scripted sequences. The opening runs LURK, SWIM, BUBBLES, BURST and LAND; the
        // leap runs LEAP_CROUCH, LEAP and LEAP_BITE; the dive runs DIVE, then SWIM to BURST and
        // PLUNGE twice, then TAILS and SURFACE.
        switch (action) {
            // A lurk that runs out simply restarts; only lurking itself leaves it, once a foe is
            // in the water.
            case LURK -> start(LURK, LURK_TICKS);
            case SWIM -> {
                // staysUnder becomes true after the second plunge, so the third swim leads to
                // underwater tails rather than another burst.
                if (staysUnder) {
                    start(TAILS, TAILS_TICKS);
                } else {
                    beginBubbles(level, target);
                }
            }
            case BUBBLES -> beginBurst(level, target);
            case BURST -> {
                // During the opening the burst ends in a landing; in a dive it plunges back in to
                // charge again.
                if (sequence == OPENING) {
                    start(LAND, LAND_TICKS);
                } else {
                    start(PLUNGE, PLUNGE_TICKS);
                }
            }
            case PLUNGE -> {
                // First plunge: count 1, charge again. Second plunge: count 2, which reaches
                // CHARGES, so he stays under.
                chargesDone++;
                staysUnder = chargesDone >= CHARGES;
                start(SWIM, SWIM_TICKS);
            }
            case LAND -> {
                openingDone = true;
                breather();
            }
            case CATCH -> {
                release(false);
                breather();
            }
            case LEAP_CROUCH -> beginLeap(level, target);
            case LEAP -> {
                followArc(arcTicks() - 1); //finish the arc so the splash lands where he does
                m_20242_(false);
                m_20256_(Vec3.f_82478_);
                splashDown(level, m_20182_(), 2.6D);
                start(LEAP_BITE, LEAP_BITE_TICKS);
            }
            case LEAP_BITE -> breather();
            // The dive ends with the m_20242_ flag cleared and a swim toward the foe.
            case DIVE -> {
                m_20242_(false);
                start(SWIM, SWIM_TICKS);
            }
            case TAILS -> beginSurface(level, target);
            case SURFACE -> breather();
            default -> breather();
        }
    }

    // ==== WATER ====

    private void lurking(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Velocity is zeroed outright, so nothing carries him while he waits.
        still();
        m_20256_(Vec3.f_82478_);
        if (f_19797_ % 30 == 0) {
            level.m_8767_(ParticleTypes.f_123772_, m_20185_(), water() + 0.05D,
                    m_20189_(), 3, 0.5D, 0.02D, 0.5D, 0.01D);
        }
        //once the pond has spread, go for a foe standing in it (or a close one when there is no pond)
        JiaoLoongPondEntity p = pond();
        // The pond counts as ready once its reach passes 90% of its radius, so above 9 for radius
        // 10. Without a pond, a live target within 10 blocks is enough.
        boolean ready = p == null || p.reach(0.0F) > p.radius() * 0.9F;
        // The t >= 6 check gives every lurk at least six ticks before the swim can begin.
        if (ready && t >= 6 && target != null && target.m_6084_()
                && (inItsWater(target)
                || p == null && m_20270_(target) < 10.0F)) {
            sequence = OPENING;
            start(SWIM, SWIM_TICKS);
        }
    }

    private void swim(ServerLevel level, @Nullable LivingEntity target, int t) {
        m_21573_().m_26573_();
        // In the opening, losing the target or having it leave the water sends him back to
        // lurking.
        if (sequence == OPENING && (target == null || !target.m_6084_() || !inItsWater(target))) {
            start(LURK, LURK_TICKS); //lost the foe during the opening: lurk again
            return;
        }
        // Swims toward the foe, kept 1 block inside the rim. With no target the goal is his own
        // position, so he counts as arrived after tick 2.
        Vec3 goal = target == null
                ? m_20182_()
                : inPond(target.m_20182_(), 1.0D);
        Vec3 flat = new Vec3(goal.f_82479_ - m_20185_(), 0.0D, goal.f_82481_ - m_20189_());
        double distance = flat.m_82553_();
        // Setting actionTicks to 1 lets the normal countdown end the swim, so finishAction still
        // picks the next step.
        if (distance < 0.9D && t > 2) { //arrived: end the swim on the next tick
            m_20334_(0.0D, m_20184_().f_82480_, 0.0D);
            actionTicks = 1;
            return;
        }
        // The step is the smaller of SWIM_SPEED and the remaining distance; with 0.3 left, the
        // step is 0.3, so he does not overshoot.
        Vec3 step = flat.m_82541_().m_82490_(Math.min(SWIM_SPEED, distance));
        m_20334_(step.f_82479_, m_20184_().f_82480_, step.f_82481_);
        if (distance > 0.1D) {
            setYaw(yawTo(goal));
        }
        //wake behind him and spray over him
        double w = water();
        // The wake sits 0.6 behind him, opposite his travel; with no travel direction it stays on
        // him.
        Vec3 back = flat.m_82556_() > 1.0E-4D ? flat.m_82541_().m_82548_() : Vec3.f_82478_;
        level.m_8767_(ParticleTypes.f_123772_, m_20185_() + back.f_82479_ * 0.6D, w + 0.02D,
                m_20189_() + back.f_82481_ * 0.6D, 3, 0.3D, 0.0D, 0.3D, 0.02D);
        level.m_8767_(JiaoLoongSplashEntity.SPRAY, m_20185_(), w + 0.1D,
                m_20189_(), 4, 0.4D, 0.05D, 0.4D, 0.05D);
        if (t % 2 == 0) {
            level.m_8767_(ParticleTypes.f_123772_, m_20185_(), w + 0.05D,
                    m_20189_(), 2, 0.4D, 0.02D, 0.4D, 0.02D);
        }
        if (t % 8 == 0) {
            m_5496_(SoundEvents.f_11707_, 1.5F, 0.6F);
        }
    }

    private void beginBubbles(ServerLevel level, @Nullable LivingEntity target) {
        // The burst spot is the foe's position kept 0.5 inside the rim, at his own height, so he
        // rises straight up under the foe.
        Vec3 at = target == null
                ? m_20182_()
                : inPond(target.m_20182_(), 0.5D);
        setSpot(new Vec3(at.f_82479_, m_20186_(), at.f_82481_));
        start(BUBBLES, BUBBLES_TICKS);
        JiaoLoongSplashEntity.spawn(level, new Vec3(at.f_82479_, water(), at.f_82481_),
                2, 1.6D, 16);
        m_5496_(SoundEvents.f_11775_, 2.0F, 0.5F);
    }

    private void bubbles(ServerLevel level, int t) {
        //move over the burst spot and hold there
        Vec3 flat = new Vec3(spot.f_82479_ - m_20185_(), 0.0D, spot.f_82481_ - m_20189_());
        double d = flat.m_82553_();
        m_20334_(d > 0.05D ? flat.m_82541_().m_82490_(Math.min(0.5D, d)).f_82479_ : 0.0D,
                m_20184_().f_82480_,
                d > 0.05D ? flat.m_82541_().m_82490_(Math.min(0.5D, d)).f_82481_ : 0.0D);
        double w = water();
        level.m_8767_(ParticleTypes.f_123772_, spot.f_82479_, w + 0.05D,
                spot.f_82481_, 8, 0.7D, 0.02D, 0.7D, 0.03D);
        level.m_8767_(JiaoLoongSplashEntity.SPRAY, spot.f_82479_, w + 0.1D,
                spot.f_82481_, 6, 0.6D, 0.05D, 0.6D, 0.12D);
        if (t == 10) {
            m_5496_(SoundEvents.f_11777_, 2.0F, 0.7F);
        }
    }

    private void beginBurst(ServerLevel level, @Nullable LivingEntity target) {
        // The arc lasts 18 ticks: the 9-tick burst covers the first half, and the plunge or the
        // landing finishes it.
        m_6034_(spot.f_82479_, m_20186_(), spot.f_82481_); //rise at the burst spot
        if (target != null) {
            setYaw(yawTo(target.m_20182_()));
        }
        start(BURST, BURST_TICKS);
        beginArc(m_20182_(), BURST_HEIGHT, 18);
        //the opening burst hits softer
        float strength = sequence == OPENING ? 0.6F : 1.0F;
        if (sequence == OPENING) {
            openingDone = true;
        }
        // The strike happens once, as the burst begins, not on each tick of the burst.
        strikeAround(m_20182_(), BURST_RADIUS, strength, 0.3D, 0.95D);
        double w = water();
        JiaoLoongSplashEntity.spawn(level, new Vec3(m_20185_(), w, m_20189_()),
                1, 2.0D, 16);
        JiaoLoongSplashEntity.spawn(level, new Vec3(m_20185_(), w, m_20189_()),
                0, 3.2D, 16);
        level.m_8767_(JiaoLoongSplashEntity.SPRAY, m_20185_(), w + 0.5D,
                m_20189_(), 40, 1.0D, 0.8D, 1.0D, 0.4D);
        m_5496_(SoundEvents.f_12278_, 3.0F, 0.5F);
        m_5496_(SoundEvents.f_11821_, 2.0F, 0.5F);
    }

    private void burst(ServerLevel level, @Nullable LivingEntity target, int t) {
        followArc(t);
        track(target, 10.0F);
        if (t % 2 == 0) {
            level.m_8767_(JiaoLoongSplashEntity.SPRAY, m_20185_(), m_20186_() + 2.0D,
                    m_20189_(), 10, 0.7D, 1.4D, 0.7D, 0.0D);
        }
    }

    private void plunge(ServerLevel level, int t) {
        // Continues the burst's 18-tick arc: plunge ticks 0 to 8 map to arc ticks 9 to 17, after
        // which he falls normally.
        if (t < 9) {
            followArc(9 + t);
        } else {
            m_20242_(false);
            still();
        }
        // Tick 8 is arc tick 17, the last one, so the splash is placed where he comes down.
        if (t == 8) {
            splashDown(level, m_20182_(), 2.4D);
            JiaoLoongSplashEntity.spawn(level, new Vec3(m_20185_(), water(), m_20189_()),
                    1, 1.6D, 12);
            m_5496_(SoundEvents.f_11917_, 3.0F, 0.6F);
        }
    }

    private void land(ServerLevel level, int t) {
        // The same arc hand-off as the plunge: the landing finishes the last nine ticks of the
        // burst arc.
        if (t < 9) {
            followArc(9 + t);
        } else {
            m_20242_(false);
            still();
        }
        if (t == 8) {
            splashDown(level, m_20182_(), 3.0D);
            m_5496_(SoundEvents.f_11917_, 3.0F, 0.5F);
            m_5496_(SoundEvents.f_12363_, 1.6F, 0.8F);
        }
    }

    /**
     * The spray count grows with size; size 2.4 gives (int) 33.6 = 33 particles.
     */
    private void splashDown(ServerLevel level, Vec3 at, double size) {
        double w = water();
        JiaoLoongSplashEntity.spawn(level, new Vec3(at.f_82479_, w, at.f_82481_),
                0, size, 16);
        level.m_8767_(JiaoLoongSplashEntity.SPRAY, at.f_82479_, w + 0.3D, at.f_82481_,
                (int) (14.0D * size), size * 0.5D, 0.3D, size * 0.5D, 0.3D);
    }

    // ==== LAND MOVES ====

    private void roar(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        // He turns toward the target only during the first 16 ticks, so the roar itself is aimed
        // where he last faced.
        if (t < 16) {
            track(target, 8.0F);
        }
        if (t == 2) {
            m_5496_(SoundEvents.f_11816_, 2.0F, 0.45F);
        }
        if (t == ROAR_STOMP) { //foot stomp
            // The stomp lands at the point bodyPoint gives for the left foot offset, which turns
            // with his yaw.
            Vec3 foot = bodyPoint(-0.8D, 0.0D, 0.6D);
            splashDown(level, foot, 2.0D);
            groundCrack(level, foot, 0.8D);
            m_5496_(SoundEvents.f_11917_, 2.5F, 0.5F);
            m_5496_(SoundEvents.f_12361_, 2.0F, 0.5F);
        }
        if (t == ROAR_AT) {
            roarBlast(level);
        }
        // The ring radius grows 0.35 per tick after the blast; tick 24 gives 2 + 3 × 0.35 = 3.05,
        // and tick 40 gives 8.65.
        if (t > ROAR_AT && t < ROAR_END && t % 4 == 0) {
            Vec3 m = bodyPoint(0.0D, 4.2D, 1.4D);
            level.m_8767_(ParticleTypes.f_123759_, m.f_82479_, m.f_82480_,
                    m.f_82481_, 4, 0.3D, 0.3D, 0.3D, 0.06D);
            DivineLightEntity.ring(level, m_20182_().m_82520_(0, 0.6D, 0), new Vec3(0, 1, 0),
                    2.0D + (t - ROAR_AT) * 0.35D, ROAR_LIGHT, 0.12F, 6);
        }
    }

    private void roarBlast(ServerLevel level) {
        m_5496_(SoundEvents.f_12363_, 4.0F, 0.7F);
        m_5496_(SoundEvents.f_11878_, 2.5F, 0.6F);
        Vec3 head = bodyPoint(0.0D, 4.6D, 0.0D);
        DivineLightEntity.ring(level, m_20182_().m_82520_(0, 0.5D, 0), new Vec3(0, 1, 0),
                6.0D, ROAR_LIGHT, 0.18F, 12);
        double w = water();
        JiaoLoongSplashEntity.spawn(level, new Vec3(m_20185_(), w, m_20189_()),
                0, 4.5D, 18);
        level.m_8767_(ParticleTypes.f_123759_, head.f_82479_, head.f_82480_, head.f_82481_,
                16, 0.6D, 0.4D, 0.6D, 0.1D);
        //damage foes in range and immobilize them for the configured time
        int stun = JiaoLoongConfig.roarStunTicks();
        // The roar deals 0.45 of his attack, for example 9.9 when attack is 22.
        float damage = (float) m_21133_(Attributes.f_22281_) * ROAR_STRENGTH;
        // A wide box finds candidates, then the distance check keeps those within 6.5 blocks of
        // his center.
        for (LivingEntity foe : level.m_6443_(LivingEntity.class, m_20191_().m_82377_(7.0D, 4.0D, 7.0D),
                e -> isFoe(e) && e.m_20270_(this) < ROAR_RADIUS + 0.5D)) {
            hurtFoe(foe, damage, foe.m_20182_().m_82546_(m_20182_()), 0.0D, 0.0D);
            // A stun setting of zero or less turns the immobilizing effect off and leaves only the
            // damage.
            if (stun > 0) {
                foe.m_147207_(new MobEffectInstance(ModEffects.IMMOBILIZED.get(), stun, 0, false, true), this);
            }
        }
    }

    private void tailSwipe(ServerLevel level, @Nullable LivingEntity target, int t) {
        if (t < SWIPE_STEP) { //wind-up, turning toward the target
            still();
            track(target, 10.0F);
            // swipeYaw is refreshed on every wind-up tick, so the spin starts from the yaw reached
            // at tick 11.
            swipeYaw = m_146908_();
        } else if (t < SWIPE_SPIN_FROM) { //step forward, then spin
            stepForward(0.17D);
            if (t == SWIPE_STEP) {
                m_5496_(SoundEvents.f_12361_, 1.8F, 0.6F);
            }
        } else {
            still();
        }
        if (t >= SWIPE_SPIN_FROM && t <= SWIPE_SPIN_TO) {
            // At tick 22, f is 0.5 and smooth gives 0.5, so he has turned 180 degrees; at tick 27
            // the turn is a full 360.
            float f = (t - SWIPE_SPIN_FROM) / 10.0F;
            setYaw(swipeYaw - 360.0F * smooth(f));
            if (t == SWIPE_SPIN_FROM) {
                m_5496_(SoundEvents.f_12317_, 2.5F, 0.5F);
                m_5496_(SoundEvents.f_11958_, 1.5F, 0.6F);
            }
            if (t >= SWIPE_SPIN_FROM + 2 && t <= SWIPE_SPIN_FROM + 9) { //hits during the middle of the spin
                float damage = (float) m_21133_(Attributes.f_22281_) * 1.1F;
                for (LivingEntity victim : level.m_6443_(LivingEntity.class,
                        m_20191_().m_82377_(7.2D, 1.5D, 7.2D), this::isFoe)) {
                    Vec3 to = victim.m_20182_().m_82546_(m_20182_());
                    // Horizontal distance to the victim's edge, plus a vertical window from 1.5
                    // below to 2.5 above his origin.
                    double flat = Math.sqrt(to.f_82479_ * to.f_82479_ + to.f_82481_ * to.f_82481_) - victim.m_20205_() * 0.5D;
                    if (flat <= SWIPE_REACH && to.f_82480_ < 2.5D && to.f_82480_ > -1.5D
                            && struck.add(victim.m_20148_())) {
                        hurtFoe(victim, damage, to, 1.3D, 0.25D);
                    }
                }
                //spray along the tail behind him
                Vec3 tail = Vec3.m_82498_(0.0F, m_146908_() + 180.0F);
                double w = water();
                for (int i = 2; i <= 6; i++) {
                    Vec3 p = m_20182_().m_82549_(tail.m_82490_(i));
                    level.m_8767_(JiaoLoongSplashEntity.SPRAY, p.f_82479_, w + 0.2D, p.f_82481_, 4, 0.3D, 0.1D, 0.3D, 0.2D);
                }
            }
            // The big splash comes four ticks into the spin, at tick 21.
            if (t == SWIPE_SPIN_FROM + 4) {
                JiaoLoongSplashEntity.spawn(level, new Vec3(m_20185_(), water(), m_20189_()),
                        0, 5.2D, 14);
            }
        }
    }

    private void tailBounce(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        if (t == 0) {
            // At tick 0 the turn starts from the direction to the target, or from his current yaw
            // when there is none.
            bounceYaw = target != null ? yawTo(target.m_20182_()) : m_146908_();
        }
        if (t < BOUNCE_TURNED) {
            if (target != null) {
                // Keeps easing the base yaw toward the target by up to 6 degrees a tick while the
                // turn plays.
                bounceYaw = Mth.m_14148_(bounceYaw, yawTo(target.m_20182_()), 6.0F);
            }
            // The turn uses (t + 1) / 8, so it completes at tick 7; at tick 3, smooth(0.5) = 0.5
            // puts him 90 degrees round.
            float f = smooth((t + 1) / (float) BOUNCE_TURNED);
            setYaw(bounceYaw + 180.0F * f);
            if (t == 1) {
                m_5496_(SoundEvents.f_11816_, 2.0F, 0.6F);
            }
        }
        if (t == BOUNCE_TURNED + 2) {
            m_5496_(SoundEvents.f_12317_, 1.5F, 0.4F);
        }
        if (t == BOUNCE_TURNED) { //fix where the tail will come down, behind him at the target's distance
            Vec3 back = facing().m_82548_();
            // The slam distance is the target's horizontal distance clamped to 2.5..5.5: a foe 4
            // blocks away sets 4, one 8 away sets 5.5, and no target sets 5.5.
            double d = target != null
                    ? Mth.m_14008_(Math.sqrt(target.m_20275_(m_20185_(), target.m_20186_(), m_20189_())),
                    BOUNCE_NEAR, BOUNCE_FAR)
                    : BOUNCE_FAR;
            bounceSpot = m_20182_().m_82549_(back.m_82490_(d));
        }
        if (t == BOUNCE_SLAM) {
            double w = water();
            splashDown(level, bounceSpot, 2.2D);
            JiaoLoongSplashEntity.spawn(level, new Vec3(bounceSpot.f_82479_, w, bounceSpot.f_82481_),
                    1, 1.4D, 12);
            m_5496_(SoundEvents.f_11917_, 3.0F, 0.5F);
            m_5496_(SoundEvents.f_12599_, 1.2F, 0.5F);
            float damage = (float) m_21133_(Attributes.f_22281_) * 0.6F;
            LivingEntity first = null;
            // Candidates come from a box reaching 2 blocks sideways and 3 blocks up and down from
            // the spot.
            for (LivingEntity victim : level.m_6443_(LivingEntity.class,
                    new AABB(bounceSpot, bounceSpot).m_82377_(2.0D, 3.0D, 2.0D),
                    this::isFoe)) {
                double flat = Math.sqrt(victim.m_20275_(bounceSpot.f_82479_, victim.m_20186_(), bounceSpot.f_82481_))
                        - victim.m_20205_() * 0.5D;
                // Every victim in range is damaged. A catch is considered only when hurtFoe
                // returns true, no foe has been caught yet, and canCatch allows it.
                if (flat <= BOUNCE_RADIUS && victim.m_20186_() < bounceSpot.f_82480_ + 2.5D
                        && hurtFoe(victim, damage, victim.m_20182_().m_82546_(bounceSpot), 0.0D, 1.0D)
                        && first == null && canCatch(victim)) {
                    first = victim;
                }
            }
            if (first != null) { //the first foe hit gets caught
                caught = first;
                caughtFrom = first.m_20182_();
                // Starting CATCH replaces the running tail bounce, so its remaining ticks never
                // play.
                start(CATCH, CATCH_TICKS);
                if (first instanceof ServerPlayer player) {
                    player.m_5661_(Component.m_237115_(
                            "message.wukong.jiao_loong_of_waves.caught").m_130940_(ChatFormatting.AQUA), true);
                }
            }
        }
    }

    private boolean canCatch(LivingEntity victim) {
        return victim.m_20206_() <= 2.2F && victim.m_20205_() <= 1.2F
                && !victim.m_20159_() && !victim.m_20160_(); //only human-sized foes that neither ride nor carry anything
    }

    // ==== CATCH ====

    private void place(LivingEntity victim, Vec3 at) {
        // The victim's velocity and f_19789_ are zeroed before each move, so being carried does
        // not build up into a later fall.
        victim.m_20256_(Vec3.f_82478_);
        victim.f_19789_ = 0.0F;
        if (victim instanceof ServerPlayer player) {
            player.m_6021_(at.f_82479_, at.f_82480_, at.f_82481_);
        } else {
            victim.m_6021_(at.f_82479_, at.f_82480_, at.f_82481_);
        }
    }

    private Vec3 heldAt(LivingEntity victim) {
        // Centers the victim on the mouth by lowering it half the victim's height.
        return mouth().m_82492_(0.0D, victim.m_20206_() * 0.5D, 0.0D);
    }

    private void catching(ServerLevel level, int t) {
        still();
        LivingEntity victim = caught;
        // Ends the hold when the victim is missing, dead, removed or in another level.
        if (victim == null || !victim.m_6084_() || victim.m_213877_() || victim.m_9236_() != level) {
            release(false);
            // Cuts the catch to at most six more ticks, so he does not hold an empty mouth.
            actionTicks = Math.min(actionTicks, 6);
            return;
        }
        if (t < CATCH_SNAP) { //pull the victim up in an arc into the mouth
            // Turns toward the victim up to 26 degrees a tick during the pull.
            setYaw(Mth.m_14148_(m_146908_(), yawTo(victim.m_20182_()), 26.0F));
            float f = (t + 1) / (float) CATCH_SNAP;
            // Lerps from the catch point to the mouth and adds a hump of 2.2 × sin(πf) × (1 −
            // f/2); at f = 0.5 the hump is 1.65 blocks, and at tick 8, f = 1, the victim reaches
            // the mouth exactly.
            Vec3 path = caughtFrom.m_165921_(heldAt(victim), smooth(f)).m_82520_(0.0D,
                    2.2D * Math.sin(Math.PI * f) * (1.0D - f * 0.5D), 0.0D);
            place(victim, path);
        } else if (t < CATCH_SPIT) {
            // Between the snap and the spit the victim is pinned at the mouth on every tick.
            place(victim, heldAt(victim));
        }
        if (t == CATCH_SNAP) {
            m_5496_(SoundEvents.f_11865_, 2.0F, 0.6F);
            m_5496_(SoundEvents.f_12357_, 2.0F, 0.6F);
            // f_19802_ is zeroed before each bite, so the bites land even though they come only
            // ticks apart.
            victim.f_19802_ = 0;
            // The three hits are 0.3, 0.4 and 0.6 of his attack, 1.3 times attack over the whole
            // catch.
            hurtFoe(victim, (float) m_21133_(Attributes.f_22281_) * 0.3F, facing(), 0.0D, 0.0D);
            place(victim, heldAt(victim));
        }
        if (t == CATCH_CHOMP) {
            m_5496_(SoundEvents.f_12357_, 2.5F, 0.5F);
            m_5496_(SoundEvents.f_11912_, 2.0F, 0.5F);
            victim.f_19802_ = 0;
            hurtFoe(victim, (float) m_21133_(Attributes.f_22281_) * 0.4F, facing(), 0.0D, 0.0D);
            place(victim, heldAt(victim));
            Vec3 m = mouth();
            level.m_8767_(JiaoLoongSplashEntity.SPRAY, m.f_82479_, m.f_82480_, m.f_82481_, 16, 0.4D, 0.3D, 0.4D, 0.2D);
        }
        if (t == CATCH_SPIT) {
            release(true);
        }
    }

    private void release(boolean spat) {
        LivingEntity victim = caught;
        // Clearing the field first means the catch is over even when the victim is already gone
        // and no push is given.
        caught = null;
        if (victim == null || victim.m_213877_() || !victim.m_6084_()) {
            return;
        }
        if (spat && m_9236_() instanceof ServerLevel level) { //spit out forward with damage
            Vec3 ahead = facing();
            victim.f_19802_ = 0;
            hurtFoe(victim, (float) m_21133_(Attributes.f_22281_) * 0.6F, ahead, 0.0D, 0.0D);
            // The victim is thrown 0.75 forward and 0.4 up, and f_19864_ is set true as well.
            victim.m_20334_(ahead.f_82479_ * 0.75D, 0.4D, ahead.f_82481_ * 0.75D);
            victim.f_19864_ = true;
            m_5496_(SoundEvents.f_11821_, 2.0F, 0.5F);
            Vec3 m = mouth();
            level.m_8767_(JiaoLoongSplashEntity.SPRAY, m.f_82479_, m.f_82480_, m.f_82481_, 30, 0.4D, 0.3D, 0.4D, 0.3D);
        } else {
            // A victim that is let go without a spit just drops.
            victim.m_20334_(0.0D, -0.1D, 0.0D);
            victim.f_19864_ = true;
        }
    }

    // ==== LEAPS ====

    private void beginLeap(ServerLevel level, @Nullable LivingEntity target) {
        m_5496_(SoundEvents.f_11805_, 2.5F, 0.5F);
        splashDown(level, m_20182_(), 1.8D);
        aimDash(target);
        Vec3 to = landingNear(target, 2.4D);
        // Flattens the offset to the landing point so the cap and the arc height use horizontal
        // distance only.
        Vec3 flat = to.m_82546_(m_20182_()).m_82542_(1.0D, 0.0D, 1.0D);
        // A landing 20 blocks away is pulled in to 13 along the same direction, keeping the
        // landing's height difference.
        if (flat.m_82553_() > LEAP_RANGE) { //cap the leap length
            to = m_20182_().m_82549_(flat.m_82541_().m_82490_(LEAP_RANGE))
                    .m_82520_(0.0D, to.f_82480_ - m_20186_(), 0.0D);
        }
        if (target != null) {
            setYaw(yawTo(target.m_20182_()));
        }
        start(LEAP, LEAP_TICKS);
        // The arc height grows with distance, so a 10-block leap rises 1.6 + 1.2 = 2.8. The arc
        // runs 15 ticks inside the 16-tick LEAP, and finishAction snaps to its last tick.
        beginArc(openTowards(m_20182_().m_82520_(0.0D, 1.5D, 0.0D),
                to.m_82520_(0.0D, 1.5D, 0.0D)).m_82492_(0.0D, 1.5D, 0.0D),
                1.6D + flat.m_82553_() * 0.12D, LEAP_BITE_TICKS - 5);
    }

    private void leapBite(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        if (t == 1) {
            m_5496_(SoundEvents.f_11865_, 2.0F, 0.5F);
            m_5496_(SoundEvents.f_12357_, 2.0F, 0.7F);
            // The bite lands on tick 1 only, just after touching down; the rest of LEAP_BITE is
            // recovery.
            strike(BITE_REACH, 60.0D, 1.1F, 0.7D, 0.2D);
            Vec3 m = bodyPoint(0.0D, 1.8D, 2.4D);
            level.m_8767_(JiaoLoongSplashEntity.SPRAY, m.f_82479_, m.f_82480_, m.f_82481_, 20, 0.6D, 0.3D, 0.6D, 0.2D);
        }
    }

    // ==== DIVE / UNDERWATER ====

    private void dive(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Ticks 0 to 7 are a crouch that turns toward the target.
        if (t < DIVE_LEAP) {
            still();
            track(target, 12.0F);
            if (t == 1) {
                m_5496_(SoundEvents.f_12363_, 2.5F, 0.9F);
            }
            return;
        }
        if (t == DIVE_LEAP) {
            Vec3 ahead = inPond(m_20182_().m_82549_(facing().m_82490_(2.5D)), 2.0D); //land inside the pond
            // A 19-tick arc starting at tick 8, so followArc(t − 8) covers ticks 8 through 26.
            // From tick 27 he falls normally and sinks out of sight.
            beginArc(new Vec3(ahead.f_82479_, m_20186_(), ahead.f_82481_), DIVE_HEIGHT, 19);
            splashDown(level, m_20182_(), 2.2D);
            m_5496_(SoundEvents.f_11805_, 3.0F, 0.4F);
        }
        if (t < 27) {
            followArc(t - DIVE_LEAP);
        } else {
            m_20242_(false);
            still();
        }
        // Tick 26 is the arc's last tick, so the big splash is placed where he enters the water.
        if (t == 26) {
            double w = water();
            JiaoLoongSplashEntity.spawn(level, new Vec3(m_20185_(), w, m_20189_()),
                    1, 2.4D, 16);
            splashDown(level, m_20182_(), 3.4D);
            m_5496_(SoundEvents.f_12278_, 3.0F, 0.4F);
            m_5496_(SoundEvents.f_11917_, 3.0F, 0.5F);
        }
    }

    private void tailsUnder(ServerLevel level, @Nullable LivingEntity target, int t) {
        //drift toward the foe under the surface
        Vec3 flat = target == null
                ? Vec3.f_82478_
                : inPond(target.m_20182_(), 1.5D).m_82546_(m_20182_()).m_82542_(1.0D, 0.0D, 1.0D);
        if (flat.m_82553_() > 2.0D) {
            Vec3 step = flat.m_82541_().m_82490_(0.12D);
            m_20334_(step.f_82479_, m_20184_().f_82480_, step.f_82481_);
        } else {
            m_20334_(0.0D, m_20184_().f_82480_, 0.0D);
        }
        int k = t - TAIL_FIRST;
        // k counts from the first tail; a tail is due when k is a multiple of 13 below 6 × 13, and
        // i is its index.
        if (k >= 0 && k % TAIL_EVERY == 0 && k / TAIL_EVERY < TAIL_COUNT) {
            int i = k / TAIL_EVERY;
            JiaoLoongPondEntity p = pond();
            // Tails spawn only while the target is within the pond's covers test with a 5-block
            // margin; with no pond any target counts. A skipped slot is not made up later.
            boolean near = target != null && (p == null || p.covers(target.m_20182_(), 5.0D));
            if (near) {
                //the first tail rises under the foe, later ones around them
                Vec3 at = target.m_20182_();
                if (i > 0) {
                    double angle = f_19796_.m_188500_() * Math.PI * 2.0D;
                    // Later tails rise at a random angle, 1.8 to 3.6 blocks from the foe.
                    double d = 1.8D + f_19796_.m_188500_() * 1.8D;
                    at = at.m_82520_(Math.cos(angle) * d, 0.0D, Math.sin(angle) * d);
                }
                at = inPond(at, 1.0D); //tails stay inside the pond
                Vec3 base = new Vec3(at.f_82479_, m_20186_(), at.f_82481_);
                Vec3 toFoe = target.m_20182_().m_82546_(base).m_82542_(1.0D, 0.0D, 1.0D);
                // A tail within 1 block of the foe has no clear direction to face, so it gets a
                // random yaw.
                float yaw = toFoe.m_82556_() < 1.0D ? f_19796_.m_188501_() * 360.0F : yawFromFlat(toFoe);
                // Recorded so cleanUp can remove it.
                tails.add(JiaoLoongTailEntity.spawn(level, this, base, yaw));
            }
        }
        if (t % 3 == 0) {
            level.m_8767_(ParticleTypes.f_123772_, m_20185_(), water() + 0.05D,
                    m_20189_(), 3, 0.6D, 0.02D, 0.6D, 0.02D);
        }
    }

    private static float yawFromFlat(Vec3 flat) {
        return (float) (Mth.m_14136_(flat.f_82481_, flat.f_82479_) * (180.0D / Math.PI)) - 90.0F;
    }

    // ==== SURFACE ====

    private void beginSurface(ServerLevel level, @Nullable LivingEntity target) {
        //rise a short distance in front of the target, facing it
        if (target != null) {
            // He rises 3.5 blocks short of the target on the line from his own position, so a foe
            // 10 blocks east of him gets him 6.5 blocks east.
            Vec3 from = target.m_20182_().m_82546_(m_20182_()).m_82542_(1.0D, 0.0D, 1.0D);
            Vec3 at = target.m_20182_()
                    .m_82546_(from.m_82556_() < 1.0E-4D ? facing().m_82490_(3.5D) : from.m_82541_().m_82490_(3.5D));
            at = inPond(at, 1.5D); //stay inside the pond
            m_6034_(at.f_82479_, m_20186_(), at.f_82481_);
            setYaw(yawTo(target.m_20182_()));
        }
        start(SURFACE, SURFACE_TICKS);
        double w = water();
        JiaoLoongSplashEntity.spawn(level, new Vec3(m_20185_(), w, m_20189_()),
                1, 2.2D, 16);
        splashDown(level, m_20182_(), 3.0D);
        m_5496_(SoundEvents.f_12278_, 3.0F, 0.5F);
    }

    private void surface(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        // He turns toward the target only once fully surfaced.
        if (t >= SURFACE_OUT) {
            track(target, 8.0F);
        }
        if (t < SURFACE_OUT && t % 2 == 0) {
            level.m_8767_(JiaoLoongSplashEntity.SPRAY, m_20185_(), m_20186_() + 2.5D,
                    m_20189_(), 14, 0.8D, 1.2D, 0.8D, 0.0D);
        }
        if (t == SURFACE_OUT + 2) {
            m_5496_(SoundEvents.f_12363_, 2.5F, 0.8F);
        }
        // The sequence is cleared two ticks before SURFACE ends at 30, and breather then starts
        // the rest.
        if (t == 28) {
            sequence = NONE;
        }
    }

    // ==== KNOCKDOWN ====

    private void knockedDown(ServerLevel level, int t) {
        if (t < KNOCK_FALL) {
            // Slides back 0.08 a tick while falling, then stays put until the action ends.
            stepForward(-0.08D);
        } else {
            still();
        }
        if (t == KNOCK_FALL) {
            // The fall splash lands 1.5 blocks behind him, where the body hits the water.
            splashDown(level, m_20182_().m_82549_(facing().m_82490_(-1.5D)), 2.8D);
            m_5496_(SoundEvents.f_11917_, 3.0F, 0.5F);
            m_5496_(SoundEvents.f_12362_, 2.0F, 0.6F);
        }
        if (t == KNOCK_UP) {
            splashDown(level, m_20182_(), 1.8D);
        }
    }

    @Override
    protected void reactToBlow(DamageSource source, float post) {
        // Poise adds up every blow, so several smaller hits can add up to a knockdown just as one
        // big one can.
        poise += post;
        //no knockdown while still airborne in the landing
        boolean inTheAir = getAction() == LAND && stageTime <= 9;
        // Knocked down by a single blow of 24 or more, or once poise reaches 50: for example three
        // quick hits of 18 make 54. This needs a zero cooldown, an action that canBeKnockedDown
        // allows, and not the first nine ticks of a landing.
        if ((post >= 24.0F || poise >= 50.0F) && knockdownCooldown == 0
                && canBeKnockedDown(getAction()) && !inTheAir) {
            poise = 0.0F;
            // The cooldown is the knockdown length plus 60, 104 ticks, so he cannot be floored
            // again at once.
            knockdownCooldown = KNOCKDOWN_TICKS + 60;
            m_20242_(false);
            // Releases any held foe and clears the sequence, so an interrupted scripted chain does
            // not resume afterwards.
            release(false);
            sequence = NONE;
            start(KNOCKDOWN, KNOCKDOWN_TICKS);
        }
    }

    /**
     * Whether the given action can be interrupted by a knockdown.
     */
    public static boolean canBeKnockedDown(int action) {
        return switch (action) {
            // Water acts, the dive, the tails, the surface, the catch and the leap itself cannot
            // be interrupted this way.
            case NONE, LAND, ROAR, TAIL_SWIPE, TAIL_BOUNCE, LEAP_CROUCH, LEAP_BITE -> true;
            default -> false;
        };
    }

    @Override
    protected boolean isUntouchableAction(int action) {
        // Uses stageTime with thresholds of its own: a DIVE is untouchable after tick 24, while
        // hidden reports it from tick 28.
        return switch (action) {
            case LURK, SWIM, BUBBLES, TAILS -> true;
            case DIVE -> stageTime > DIVE_UNDER;
            case PLUNGE -> stageTime > PLUNGE_UNDER;
            case SURFACE -> stageTime <= SURFACE_OUT;
            default -> false;
        };
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Sources in the f_268725_ tag are scaled by the configured weakness; sources in either of
        // the other two tags take 0.8 of their damage.
        if (source.m_269533_(DamageTypeTags.f_268725_)) {
            amount *= (float) JiaoLoongConfig.lightningWeakness();
        } else if (source.m_269533_(DamageTypeTags.f_268745_)
                || source.m_269533_(DamageTypeTags.f_268419_)) {
            amount *= 0.8F;
        }
        return super.m_6469_(source, amount);
    }

    void tailBlow(LivingEntity victim, float strength, Vec3 away, double push, double lift) {
        // Lets the tail entities deal damage as a fraction of his attack, through the same hurtFoe
        // path his own hits use.
        hurtFoe(victim, (float) m_21133_(Attributes.f_22281_) * strength, away, push, lift);
    }

    @Override
    protected void cleanUp(ServerLevel level) {
        // Drops any held foe and drains the pond, so neither outlives the fight.
        release(false);
        if (pond != null) {
            pond.drain();
        }
        for (JiaoLoongTailEntity tail : tails) {
            tail.m_146870_();
        }
        tails.clear();
        // The tails list is not saved, so after a reload only this sweep of owned tails within 32
        // blocks finds the older ones.
        for (JiaoLoongTailEntity tail : level.m_6443_(JiaoLoongTailEntity.class,
                m_20191_().m_82400_(32.0D), t -> t.isOwnedBy(this))) {
            tail.m_146870_();
        }
    }

    @Override
    public void m_6667_(DamageSource source) {
        super.m_6667_(source);
        if (m_9236_() instanceof ServerLevel level) {
            // A final splash where he dies; it only happens on the server.
            splashDown(level, m_20182_(), 3.2D);
        }
    }

    @Override
    public boolean m_6094_() {
        // Returns false while he is hidden, and also whenever an action is running.
        return !isHidden() && getAction() == NONE && super.m_6094_();
    }

    @Override
    public boolean m_6087_() {
        return !isHidden() && super.m_6087_();
    }

    @Override
    protected void m_7324_(Entity entity) {
        // Players are skipped here, and so is everything while he is hidden.
        if (!(entity instanceof Player) && !isHidden()) {
            super.m_7324_(entity);
        }
    }

    @Override
    public boolean m_6063_() {
        return false;
    }

    @Override
    public boolean m_6040_() {
        return true;
    }

    @Nullable
    @Override
    protected SoundEvent m_7515_() {
        // Makes no ambient sound while submerged.
        return isHidden() ? null : SoundEvents.f_11816_;
    }

    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        return SoundEvents.f_11820_;
    }

    @Override
    protected SoundEvent m_5592_() {
        return SoundEvents.f_12359_;
    }

    @Override
    public float m_6100_() {
        // Pitch varies between 0.45 and 0.55.
        return 0.45F + f_19796_.m_188501_() * 0.1F;
    }

    @Override
    protected float m_6121_() {
        return 2.5F;
    }

    @Override
    public int m_8100_() {
        return 200;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Only the opening flag and the pond center are written here, so a reload resumes with the
        // pond but not mid-sequence.
        tag.m_128379_("OpeningDone", openingDone);
        if (pondCenter != null) {
            tag.m_128347_("PondX", pondCenter.f_82479_);
            tag.m_128347_("PondY", pondCenter.f_82480_);
            tag.m_128347_("PondZ", pondCenter.f_82481_);
        }
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        openingDone = tag.m_128471_("OpeningDone");
        // With the center restored, keepPond searches there for his existing pond before spawning
        // a new one.
        if (tag.m_128441_("PondX")) {
            pondCenter = new Vec3(tag.m_128459_("PondX"), tag.m_128459_("PondY"), tag.m_128459_("PondZ"));
        }
    }
}
