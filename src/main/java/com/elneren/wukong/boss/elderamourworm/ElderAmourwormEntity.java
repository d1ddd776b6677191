/*
 * Runs a multipart worm boss as a chain of timed actions. chooseMove picks a weighted move from
 * the gap to the target, and startMove starts it with its length and any cooldown. whileActing
 * then calls one per-move method each tick with the action's tick count t, and finishAction
 * decides what follows: web to dive; dive, topple or jump slam to face-down; face-down to rise;
 * head attacks to a possible topple; anything else to a rest. lean and tailRaised are worked out
 * from the action and its age, so server and client agree on the pose. placeParts moves the hood
 * and tail hitboxes from those values on every m_8119_ call.
 */
package com.elneren.wukong.boss.elderamourworm;

import com.elneren.wukong.entity.DivineLightEntity;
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
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.entity.PartEntity;

/**
 * Elder Amourworm chapter boss: a tall worm with separate hood and tail hitbox parts that
 * spits webs, dives, slams with her head and throws globs from mouth and tail.
 */
public class ElderAmourwormEntity extends ChapterBossEntity {

    // ---- Hitbox ----
    public static final float WIDTH = 2.2f;
    public static final float HEIGHT = 4.6f;
    /** Size while lying face-down or early in the rise. */
    public static final float LOW_WIDTH = 2.2f;
    /**
     * LOW_WIDTH equals WIDTH, so lying down only changes the height, from 4.6 to 1.7.
     */
    public static final float LOW_HEIGHT = 1.7f;

    // ---- Actions ----
    public static final int WEB = 1;
    public static final int DIVE = 2;
    public static final int FACE_DOWN = 3;
    public static final int RISE = 4;
    public static final int HEAD_SLAM = 5;
    public static final int HEADSWING = 6;
    public static final int SPIT = 7;
    public static final int TAIL_SPRAY = 8;
    public static final int THRASH = 9;
    public static final int JUMP_SLAM = 10;
    public static final int TOPPLE = 11;
    public static final int TAIL_FLICK = 12;
    /**
     * One past the highest action id (TAIL_FLICK = 12); id 0 is the idle state, because startMove
     * refuses while getAction() is non-zero.
     */
    public static final int ACTION_COUNT = 13;

    /**
     * Nine ids; FACE_DOWN, RISE and TOPPLE are left out and chooseMove never weighs them, since
     * finishAction chains them after other moves.
     */
    public static final int[] MOVES = {WEB, DIVE, HEAD_SLAM, HEADSWING, SPIT, TAIL_SPRAY, TAIL_FLICK, THRASH, JUMP_SLAM};

    // ---- Move timing (ticks) ----
    public static final int WEB_TICKS = 34;
    public static final int WEB_SPIT_AT = 14;
    /**
     * webCaught cuts the web's remaining time to the configured web duration minus this lead,
     * never below 1 tick.
     */
    public static final int WEB_DIVE_LEAD = 10;
    public static final int DIVE_TICKS = 46;
    /**
     * The dive turns until tick 17, launches at 22 and lands at 31, so it flies for 9 ticks;
     * diveSpeed is the locked reach divided by those 9 ticks.
     */
    public static final int DIVE_AIM = 17;
    public static final int DIVE_LAUNCH = 22;
    public static final int DIVE_LAND = 31;
    public static final int FACE_DOWN_TICKS = 56;
    public static final int FACE_DOWN_SHORT = 34;
    public static final int RISE_TICKS = 26;
    public static final int HEAD_SLAM_TICKS = 40;
    public static final int SLAM_AT = 18;
    /**
     * Ticks at which each sweep lands; a headswing with n swings smashes at SWINGS[n-1] + 12 and
     * lasts SWINGS[n-1] + 26, so 2 swings take 52 ticks and 4 take 76.
     */
    public static final int[] SWINGS = {14, 26, 38, 50};
    public static final int SMASH_AFTER = 12;
    public static final int SWING_RECOVER = 14;
    public static final int HEADSWING_TICKS = SWINGS[3] + SMASH_AFTER + SWING_RECOVER;
    public static final int SWING_SMASH = SWINGS[3] + SMASH_AFTER;
    public static final int SPIT_FIRST = 16;
    public static final int SPIT_GAP = 14;
    public static final int SPIT_TAIL = 10;
    /**
     * Length of a three-burst spit: 16 + 2 * 14 + 10 = 54 ticks.
     */
    public static final int SPIT_MAX_TICKS = SPIT_FIRST + 2 * SPIT_GAP + SPIT_TAIL;
    public static final int TAIL_SPRAY_TICKS = 84;
    public static final int SPRAY_START = 18;
    public static final int SPRAY_END = 64;
    public static final int FLICK_TICKS = 40;
    public static final int FLICK_START = 6;
    public static final int FLICK_END = 28;
    public static final int THRASH_TICKS = 96;
    /**
     * Slam ticks; even indices hit on the -1.4 side and odd ones on the +1.4 side, so the slams go
     * -, +, -.
     */
    public static final int[] THRASH_SLAMS = {18, 34, 50};
    public static final int THRASH_SPENT = 60;
    public static final int JUMP_TICKS = 50;
    public static final int JUMP_LEAP = 16;
    public static final int JUMP_LAND = 30;
    public static final int TOPPLE_TICKS = 30;
    public static final int TOPPLE_HIT = 25;

    // ---- Cooldowns (ticks) ----
    public static final int WEB_COOLDOWN = 220;
    public static final int SPRAY_COOLDOWN = 160;
    public static final int THRASH_COOLDOWN = 140;
    public static final int JUMP_COOLDOWN = 120;
    /**
     * Chance of toppling after a head attack; it is only rolled while toppleOverride is -1.
     */
    public static final float TOPPLE_CHANCE = 0.45f;

    // ---- Colors ----
    private static final int SILK = 0xF2F2EE;
    private static final int DUST = 0xCFC7B0;
    private static final int PUS = 0xB0A048;

    /**
     * The synced swing count lets client code (swingSmash, lean) time the headswing exactly as the
     * server does.
     */
    private static final EntityDataAccessor<Integer> DATA_SWINGS =
            SynchedEntityData.m_135353_(ElderAmourwormEntity.class, EntityDataSerializers.f_135028_);

    private final ElderAmourwormPart hoodPart;
    private final ElderAmourwormPart tailPart;
    /**
     * Order matters for ids: the hood gets body id + 1 and the tail body id + 2.
     */
    private final ElderAmourwormPart[] parts;

    /**
     * The previous move is dropped from the next roll, so the same move never runs twice in a row
     * through chooseMove; -1 before the first move.
     */
    private int lastMove = -1;
    /**
     * Incremented only by startMove, not by chained starts; breather grants the long 40-tick rest
     * once it reaches 3.
     */
    private int movesSinceBreather;
    /**
     * While false, the first roll with a gap under 15 forces WEB; this is the one piece of move
     * state saved to NBT.
     */
    private boolean openingDone;
    private int webCooldown;
    private int sprayCooldown;
    private int thrashCooldown;
    private int jumpCooldown;

    // move memory
    private int spitBursts = 1;
    /**
     * Set by webCaught and consumed once in finishAction to chain straight into a dive instead of
     * a rest.
     */
    private boolean diveAfterWeb;
    /**
     * Horizontal speed per flight tick, fixed at DIVE_AIM.
     */
    private double diveSpeed;
    /**
     * Aim yaw for the tail spray, computed as atan2(-dx, dz) in degrees; the spray sways ±25
     * degrees around it.
     */
    private float sprayYaw;
    private double sprayReach = 6.0;
    /**
     * Previous lying() result, so dimensions are refreshed only when the stance changes.
     */
    private boolean lastLying;
    /**
     * -1 means roll TOPPLE_CHANCE; 1 forces a topple; any other value of 0 or more blocks it;
     * either forced value is cleared after one use.
     */
    private int toppleOverride = -1;

    public ElderAmourwormEntity(EntityType<? extends ElderAmourwormEntity> type, Level level) {
        super(type, level, BossEvent.BossBarColor.GREEN);
        m_274367_(1.1f);
        this.f_21364_ = 150;
        this.f_21342_ = new WormMoveControl(this);
        this.hoodPart = new ElderAmourwormPart(this, "hood", 2.2f, 1.9f);
        this.tailPart = new ElderAmourwormPart(this, "tail", 2.0f, 1.3f);
        this.parts = new ElderAmourwormPart[]{hoodPart, tailPart};
        // Reserves three ids from f_19843_ for the body and its two parts. With the counter at 100
        // the body gets 101, the parts get 102 and 103 through the m_20234_ override, and the
        // counter ends at 103.
        this.m_20234_(f_19843_.getAndAdd(parts.length + 1) + 1);
    }

    /** Caps the turn rate at 9 degrees per tick. */
    private static class WormMoveControl extends MoveControl {
        WormMoveControl(ElderAmourwormEntity worm) {
            super(worm);
        }

        @Override
        protected float m_24991_(float from, float to, float max) {
            // Passes the smaller of the requested step and 9, so a smaller requested turn is kept
            // as is.
            return super.m_24991_(from, to, Math.min(max, 9.0f));
        }
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 400.0D)
                .m_22268_(Attributes.f_22281_, 17.0D)
                .m_22268_(Attributes.f_22284_, 8.0D)
                .m_22268_(Attributes.f_22285_, 1.0D)
                .m_22268_(Attributes.f_22278_, 1.0D)
                .m_22268_(Attributes.f_22277_, 64.0D)
                .m_22268_(Attributes.f_22279_, 0.18D)
                .m_22268_(Attributes.f_22282_, 1.0D);
    }

    @Override
    protected double configuredHealth() {
        return ElderAmourwormConfig.health();
    }

    @Override
    protected double configuredDamage() {
        return ElderAmourwormConfig.damage();
    }

    @Override
    protected double keepDistance() {
        return 3.6;
    }

    @Override
    protected double walkSpeed() {
        return 0.9;
    }

    @Override
    protected double runSpeed() {
        return 1.1;
    }

    @Override
    public int m_8085_() {
        return 30;
    }

    // ---- Multipart ----

    @Override
    public boolean isMultipartEntity() {
        return true;
    }

    @Override
    public PartEntity<?>[] getParts() {
        return parts;
    }

    public ElderAmourwormPart hoodPart() {
        return hoodPart;
    }

    public ElderAmourwormPart tailPart() {
        return tailPart;
    }

    @Override
    public void m_20234_(int id) {
        super.m_20234_(id);
        // parts is still null if this runs from the superclass constructor, before the array is
        // assigned.
        if (parts != null) {
            for (int i = 0; i < parts.length; i++) {
                // Keeps the part ids directly after the body id whenever the body id changes.
                parts[i].m_20234_(id + i + 1);
            }
        }
    }

    // ---- Stance ----

    /** True while belly-flat on the ground: face-down stance or the start of the rise. */
    public boolean lying() {
        int action = getAction();
        // && binds tighter than ||, so this means FACE_DOWN, or RISE during its first 12 of 26
        // ticks.
        return action == FACE_DOWN || action == RISE && moveAge() < 12.0f;
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        // Lying uses the 2.2 by 1.7 box; otherwise the superclass size applies.
        if (lying()) {
            return EntityDimensions.m_20395_(LOW_WIDTH, LOW_HEIGHT);
        }
        return super.m_6972_(pose);
    }

    @Override
    public AABB m_6921_() {
        // Inflates the body box by 5 sideways and 1.5 vertically, enough to take in the hood and
        // tail offsets used by placeParts.
        return m_20191_().m_82377_(5.0, 1.5, 5.0);
    }

    @Override
    public void m_8119_() {
        // The superclass runs first so the action state is current before the stance check and
        // part placement read it.
        super.m_8119_();
        boolean low = lying();
        if (low != lastLying) {
            lastLying = low;
            // m_6210_ is called only on a stance change, not every tick.
            this.m_6210_();
        }
        placeParts();
    }

    // ---- Pose math ----

    /** Ticks into the current action; interpolated on the client. */
    public float moveAge() {
        return m_9236_().f_46443_ ? actionAge(0.0f) : stageTime;
    }

    /**
     * Forward body lean: 0 = erect, 1 = belly-flat, negative values lean back.
     */
    public float lean() {
        // Example for DIVE: the body leans back to -0.2 by tick 10, holds until launch at 22, then
        // moves toward 1.0 by landing at 31; at t = 26.5, smooth(0.5) = 0.5 gives 0.4.
        float t = moveAge();
        float value;
        switch (getAction()) {
            case DIVE:
                value = t < 22 ? -0.2f * smooth(t / 10.0f)
                        : t < 31 ? Mth.m_14179_(smooth((t - 22) / 9.0f), -0.2f, 1.0f) : 1.0f;
                break;
            case FACE_DOWN:
                value = 1.0f;
                break;
            case RISE:
                value = 1.0f - smooth(t / (float) RISE_TICKS);
                break;
            case HEAD_SLAM:
                // HEAD_SLAM holds 0.85 from tick 15 until 26 (SLAM_AT + 8), then eases back
                // upright over 14 ticks; at t = 33 this gives 0.85 * 0.5 = 0.425.
                value = t < 15 ? -0.25f * smooth(t / 10.0f)
                        : t < 26 ? 0.85f : 0.85f * (1.0f - smooth((t - SLAM_AT - 8) / 14.0f));
                break;
            case HEADSWING:
                value = t > swingSmash() - 3 && t < swingSmash() + 8 ? 0.85f : 0.25f;
                break;
            case THRASH:
                // Oscillates between 0.25 and 0.85 until THRASH_SPENT, then settles at 0.45.
                value = t < THRASH_SPENT ? 0.55f + 0.3f * Mth.m_14031_(t * 0.39f) : 0.45f;
                break;
            case JUMP_SLAM:
                value = t >= JUMP_LAND ? 1.0f : t >= JUMP_LEAP ? 0.3f : -0.1f;
                break;
            case TOPPLE:
                // Stays almost upright until tick 18, then rises linearly to flat at 25, the tick
                // TOPPLE_HIT strikes.
                value = t < 18 ? 0.05f : Mth.m_14036_((t - 18) / 7.0f, 0.0f, 1.0f);
                break;
            case SPIT:
            case TAIL_SPRAY:
            case TAIL_FLICK:
            case WEB:
            default:
                value = 0.0f;
                break;
        }
        return value;
    }

    /** Tail elevation for spray, flick and thrash moves: hump the rear of the body and lift the tip. */
    public float tailRaised() {
        float t = moveAge();
        float window;
        switch (getAction()) {
            case TAIL_SPRAY:
                // Spray tail: rises over ticks 2 to 16, holds to 64, and is fully down at 80,
                // before the 84-tick action ends.
                window = window(t, 2.0f, 16.0f, SPRAY_END, 80.0f);
                break;
            case TAIL_FLICK:
                window = window(t, 0.0f, 5.0f, FLICK_END, 36.0f);
                break;
            case THRASH:
                window = t < THRASH_SPENT ? 0.45f : 0.0f;
                break;
            default:
                window = 0.0f;
                break;
        }
        return window;
    }

    public static float smooth(float x) {
        // Input is clamped to [0, 1], so out-of-range phases give 0 or 1; for example smooth(0.25)
        // = 0.15625 and smooth(0.5) = 0.5.
        x = Mth.m_14036_(x, 0.0f, 1.0f);
        return x * x * (3.0f - 2.0f * x);
    }

    /** Ramp in over [fadeInStart, fadeInEnd], hold, ramp out over [fadeOutStart, fadeOutEnd]. */
    public static float window(float t, float fadeInStart, float fadeInEnd, float fadeOutStart, float fadeOutEnd) {
        // Example: window(10, 2, 16, 64, 80) takes (10 - 2) / 14 ≈ 0.571, and smooth gives about
        // 0.606.
        if (t <= fadeInStart || t >= fadeOutEnd) {
            return 0.0f;
        }
        if (t < fadeInEnd) {
            return smooth((t - fadeInStart) / (fadeInEnd - fadeInStart));
        }
        if (t <= fadeOutStart) {
            return 1.0f;
        }
        return 1.0f - smooth((t - fadeOutStart) / (fadeOutEnd - fadeOutStart));
    }

    private void placeParts() {
        float lean = lean();
        // Forward and backward lean are split: forward lean blends the hood between the upright
        // and flat offsets, and backward lean adds small pulls in the second and third bodyPoint
        // arguments.
        float forwardLean = Math.max(0.0f, lean);
        float back = Math.min(0.0f, lean);
        hoodPart.placeAt(bodyPoint(0.0, Mth.m_14179_(forwardLean, 3.75f, 0.95f) + back * 0.3,
                Mth.m_14179_(forwardLean, 0.2f, 3.4f) + back * 1.2));
        float raise = tailRaised();
        // With raise 0 the tail part sits at (0, 0.65, -3.0) in bodyPoint arguments; at raise 1 it
        // moves to (-0.9, 2.15, -1.6).
        tailPart.placeAt(bodyPoint(-0.9 * raise, 0.65 + raise * 1.5, -3.0 + raise * 1.4));
    }

    /** A point just above the hood part's base in world space. */
    public Vec3 hoodPoint() {
        // Follows the hood part's current position, so it reflects the latest placeParts call.
        return hoodPart.m_20182_().m_82520_(0.0, 0.95, 0.0);
    }

    /** The spit muzzle in world space. */
    public Vec3 mouthPoint() {
        // Only forward lean moves the muzzle; a backward lean leaves it at the upright point (0,
        // 3.7, 1.1).
        float lean = Math.max(0.0f, lean());
        return bodyPoint(0.0, Mth.m_14179_(lean, 3.7f, 0.9f), Mth.m_14179_(lean, 1.1f, 4.2f));
    }

    /** The tail's tip — where tail globs originate. */
    public Vec3 tailTip() {
        float raise = tailRaised();
        // At raise 1 the tip goes from (0, 0.6, -4.2) to (-1.3, 3.1, -0.9) in bodyPoint arguments,
        // so globs start higher and nearer the body.
        return bodyPoint(-1.3 * raise, 0.6 + raise * 2.5, -4.2 + raise * 3.3);
    }

    // ---- Tactics ----

    @Override
    protected void tickCooldowns() {
        // Floored at 0, so the == 0 readiness checks hold once a cooldown has run out.
        webCooldown = Math.max(0, webCooldown - 1);
        sprayCooldown = Math.max(0, sprayCooldown - 1);
        thrashCooldown = Math.max(0, thrashCooldown - 1);
        jumpCooldown = Math.max(0, jumpCooldown - 1);
    }

    @Override
    protected boolean chooseMove(ServerLevel level, LivingEntity target, double distance) {
        // Surface gap, found by subtracting half of both widths; for example a distance of 6
        // against widths 2.2 and 0.6 gives a gap of 4.6.
        double gap = distance - (m_20205_() + target.m_20205_()) * 0.5;
        // The opening web ignores webCooldown; it fires at most once, because startMove also sets
        // openingDone.
        if (!openingDone && gap < 15.0) {
            openingDone = true;
            return startMove(WEB);
        }
        List<int[]> options = new ArrayList<>();
        if (gap < 3.0) {
            add(options, HEAD_SLAM, 3);
            add(options, HEADSWING, 3);
            add(options, THRASH, thrashCooldown == 0 ? 2 : 0);
            add(options, TAIL_FLICK, sprayCooldown == 0 ? 2 : 0);
            add(options, SPIT, 1);
        } else if (gap < 7.5) {
            add(options, DIVE, 3);
            add(options, SPIT, 3);
            add(options, TAIL_SPRAY, sprayCooldown == 0 ? 2 : 0);
            add(options, JUMP_SLAM, jumpCooldown == 0 ? 2 : 0);
            add(options, WEB, webCooldown == 0 ? 2 : 0);
            add(options, HEAD_SLAM, gap < 4.0 ? 1 : 0);
        } else {
            add(options, DIVE, gap < 10.0 ? 2 : 0);
            add(options, SPIT, gap < 14.0 ? 2 : 0);
            add(options, TAIL_SPRAY, sprayCooldown == 0 && gap < 12.0 ? 2 : 0);
            add(options, WEB, webCooldown == 0 && gap < 15.0 ? 2 : 0);
            add(options, JUMP_SLAM, jumpCooldown == 0 && gap < 10.0 ? 1 : 0);
            if (f_19796_.m_188503_(3) == 0) {
                options.clear(); // a third of the time she just closes the gap
            }
        }
        // Weight-0 entries and the previous move are dropped before summing, so a cooled-down move
        // never wins.
        options.removeIf(option -> option[0] == lastMove || option[1] <= 0);
        int total = 0;
        for (int[] option : options) {
            total += option[1];
        }
        // false means no move started this call, which happens when every option was removed or
        // cleared.
        if (total == 0) {
            return false;
        }
        // Weighted pick: with DIVE 3, SPIT 3 and TAIL_SPRAY 2 the total is 8, so rolls 0-2 pick
        // dive, 3-5 spit and 6-7 spray.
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

    /** Start an action by id with defaults; variants live in the dedicated starters below. */
    public boolean startMove(int move) {
        // Only starts from idle and only on the server; otherwise nothing changes and the call
        // returns false.
        if (getAction() != 0 || !(m_9236_() instanceof ServerLevel)) {
            return false;
        }
        LivingEntity target = m_5448_();
        lastMove = move;
        movesSinceBreather++;
        openingDone = true;
        switch (move) {
            case WEB:
                start(WEB, WEB_TICKS);
                webCooldown = WEB_COOLDOWN;
                break;
            case DIVE:
                start(DIVE, DIVE_TICKS);
                break;
            case FACE_DOWN:
                start(FACE_DOWN, FACE_DOWN_TICKS);
                break;
            case HEAD_SLAM:
                start(HEAD_SLAM, HEAD_SLAM_TICKS);
                break;
            case HEADSWING:
                // A random 2 to 4 swings; beginHeadswing sets the synced count and the matching
                // length.
                beginHeadswing(2 + f_19796_.m_188503_(3));
                break;
            case SPIT:
                spitBursts = 1 + f_19796_.m_188503_(3);
                // Length follows the burst count: 2 bursts take 16 + 14 + 10 = 40 ticks.
                start(SPIT, SPIT_FIRST + (spitBursts - 1) * SPIT_GAP + SPIT_TAIL);
                break;
            case TAIL_SPRAY:
                start(TAIL_SPRAY, TAIL_SPRAY_TICKS);
                sprayCooldown = SPRAY_COOLDOWN;
                break;
            case THRASH:
                start(THRASH, THRASH_TICKS);
                thrashCooldown = THRASH_COOLDOWN;
                break;
            case JUMP_SLAM:
                start(JUMP_SLAM, JUMP_TICKS);
                jumpCooldown = JUMP_COOLDOWN;
                break;
            case TOPPLE:
                start(TOPPLE, TOPPLE_TICKS);
                break;
            case TAIL_FLICK:
                start(TAIL_FLICK, FLICK_TICKS);
                sprayCooldown = SPRAY_COOLDOWN;
                break;
            default:
                return false;
        }
        faceFoe(target);
        return true;
    }

    private void beginHeadswing(int count) {
        // Clamped to 2 to 4, so SWINGS[n - 1] stays in bounds.
        int n = Mth.m_14045_(count, 2, SWINGS.length);
        // The synced count is written before start so swingSmash already uses the new count when
        // the action begins.
        this.f_19804_.m_135381_(DATA_SWINGS, n);
        start(HEADSWING, SWINGS[n - 1] + SMASH_AFTER + SWING_RECOVER);
    }

    /** Start a two-to-four-swing headswing. */
    public boolean startHeadswing(int count) {
        // startMove has already picked a random count; calling beginHeadswing again replaces that
        // count and the action length with the requested ones.
        if (!startMove(HEADSWING)) {
            return false;
        }
        beginHeadswing(count);
        return true;
    }

    /** Swings planned for the current headswing. */
    public int swings() {
        // Clamped again on read, so a synced value outside 2 to 4 cannot index past SWINGS.
        return Mth.m_14045_((Integer) f_19804_.m_135370_(DATA_SWINGS), 2, SWINGS.length);
    }

    /** Tick at which the current headswing's overhead smash lands. */
    public int swingSmash() {
        return SWINGS[swings() - 1] + SMASH_AFTER;
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Registers the synced count with default 4, so swings() reports four before any headswing
        // has set it.
        this.f_19804_.m_135372_(DATA_SWINGS, SWINGS.length);
    }

    /** Start a spit with a fixed burst count (1–3). */
    public boolean startSpit(int bursts) {
        if (!startMove(SPIT)) {
            return false;
        }
        // Replaces the random burst count from startMove and recomputes actionTicks with the same
        // formula, so 3 bursts give 54 ticks.
        spitBursts = Mth.m_14045_(bursts, 1, 3);
        actionTicks = SPIT_FIRST + (spitBursts - 1) * SPIT_GAP + SPIT_TAIL;
        return true;
    }

    // ---- Orchestration seams ----

    public void holdMoves(int ticks) {
        // Writes moveCooldown directly, replacing whatever wait was pending.
        moveCooldown = ticks;
    }

    /** Force the topple roll after the next head slam or headswing: 1 topples, any other value >= 0 does not, -1 rolls. */
    public void toppleNext(int how) {
        toppleOverride = how;
    }

    /**
     * Clears every cooldown and skips the opening web, so the next chooseMove uses the normal
     * weights with all moves available.
     */
    public void readyAll() {
        webCooldown = 0;
        sprayCooldown = 0;
        thrashCooldown = 0;
        jumpCooldown = 0;
        openingDone = true;
    }

    private void breather() {
        // Every third started move earns a 40-tick rest and resets the count; otherwise the rest
        // is 16 to 27 ticks.
        if (movesSinceBreather >= 3) {
            movesSinceBreather = 0;
            rest(40);
        } else {
            rest(16 + f_19796_.m_188503_(12));
        }
    }

    // ---- Web interactions ----

    /** Called when her web catches someone — she targets them and follows up with a dive. */
    void webCaught(LivingEntity victim) {
        // Ignored unless she is in WEB on the server, so a web caught after the action has ended
        // does not trigger a dive.
        if (getAction() == WEB && m_9236_() instanceof ServerLevel) {
            // Switches target only to a different entity that passes isFoe; diveAfterWeb is set in
            // either case.
            if (victim != m_5448_() && isFoe(victim)) {
                m_6710_(victim);
            }
            diveAfterWeb = true;
            // Shortens the web action's remaining time, so finishAction chains into the dive
            // sooner.
            this.actionTicks = Math.max(1, ElderAmourwormConfig.webTicks() - WEB_DIVE_LEAD);
            faceFoe(victim);
        }
    }

    // ---- Action dispatch ----

    @Override
    protected void whileActing(ServerLevel level, int action, @Nullable LivingEntity target, int t) {
        // t is the tick within the current action; every move method keys its events on exact
        // values of t.
        switch (action) {
            case WEB -> web(level, target, t);
            case DIVE -> dive(level, target, t);
            case FACE_DOWN -> faceDown(level, t);
            case RISE -> rise(level, t);
            case HEAD_SLAM -> headSlam(level, target, t);
            case HEADSWING -> headswing(level, target, t);
            case SPIT -> spit(level, target, t);
            case TAIL_SPRAY -> tailSpray(level, target, t);
            case THRASH -> thrash(level, target, t);
            case JUMP_SLAM -> jumpSlam(level, target, t);
            case TOPPLE -> topple(level, t);
            case TAIL_FLICK -> tailFlick(level, target, t);
            default -> still();
        }
    }

    @Override
    protected void finishAction(ServerLevel level, int action, @Nullable LivingEntity target) {
        switch (action) {
            case WEB -> {
                // The flag is cleared before starting the dive, so one catch gives exactly one
                // follow-up dive.
                if (diveAfterWeb) {
                    diveAfterWeb = false;
                    start(DIVE, DIVE_TICKS);
                    faceFoe(target);
                } else {
                    breather();
                }
            }
            // Dive and topple end in the full 56-tick face-down; the jump slam gets 34.
            case DIVE, TOPPLE -> lieFaceDown(FACE_DOWN_TICKS);
            case JUMP_SLAM -> lieFaceDown(FACE_DOWN_SHORT);
            // The face-down always leads into the rise, whose first 12 ticks still count as lying.
            case FACE_DOWN -> start(RISE, RISE_TICKS);
            case HEAD_SLAM, HEADSWING -> {
                // After a head attack she may overbalance and topple forward.
                boolean topple = toppleOverride == 1
                        || (toppleOverride == -1 && f_19796_.m_188501_() < TOPPLE_CHANCE);
                // Any forced value of 0 or more is used for one head attack and then goes back to
                // rolling.
                if (toppleOverride >= 0) {
                    toppleOverride = -1;
                }
                if (topple) {
                    start(TOPPLE, TOPPLE_TICKS);
                } else {
                    breather();
                }
            }
            // Thrash gets a fixed 14-tick rest and skips breather, so movesSinceBreather is not
            // reset.
            case THRASH -> rest(14);
            default -> breather();
        }
    }

    private void lieFaceDown(int ticks) {
        start(FACE_DOWN, ticks);
        tellNearby("message.wukong.elder_amourworm.face_down", ChatFormatting.YELLOW);
    }

    // ---- Moves ----

    private void turnToward(Vec3 at, float max) {
        // atan2(dz, dx) converted to degrees minus 90 gives the wanted yaw; the wrapped difference
        // is then held to ±max. Facing 0 with want 30 and max 12 turns to 12.
        float want = (float) (Mth.m_14136_(at.f_82481_ - m_20189_(), at.f_82479_ - m_20185_()) * 57.29577951308232) - 90.0f;
        float yaw = m_146908_() + Mth.m_14036_(Mth.m_14177_(want - m_146908_()), -max, max);
        m_146922_(yaw);
        // The same yaw is also written to f_20883_ and f_20885_, so all three yaw values move
        // together.
        f_20883_ = yaw;
        f_20885_ = yaw;
    }

    private void turnToFoe(@Nullable LivingEntity target, float max) {
        if (target != null) {
            turnToward(target.m_20182_(), max);
        }
    }

    // ---- Web: spit a web; whoever it catches is dived on next ----

    private void web(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        // Turning stops at tick 12, so the aim is fixed for the last two ticks before the spit at
        // 14.
        if (t < 12) {
            turnToFoe(target, 12.0f);
        }
        if (t == 3) {
            m_5496_(SoundEvents.f_12419_, 2.0f, 0.4f);
        }
        if (t == WEB_SPIT_AT) {
            Vec3 mouth = mouthPoint();
            // Aims at 55% of the target's height, led by four ticks of its current velocity; with
            // no target it aims 8 ahead of the mouth and 3 below it.
            Vec3 aim = target != null ? target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.55, 0.0)
                    .m_82549_(target.m_20184_().m_82490_(4.0))
                    : mouth.m_82549_(facing().m_82490_(8.0)).m_82520_(0.0, -3.0, 0.0);
            ElderAmourwormWebEntity.spit(level, this, mouth, aim, 1.1, ElderAmourwormConfig.webTicks(), 0.3f);
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50033_.m_49966_()),
                    mouth.f_82479_, mouth.f_82480_, mouth.f_82481_, 20, 0.3, 0.3, 0.3, 0.05);
            m_5496_(SoundEvents.f_12098_, 2.0f, 0.6f);
            m_5496_(SoundEvents.f_12642_, 1.5f, 0.5f);
        }
    }

    // ---- Dive: mouth first, flat, bellyflop ----

    private void dive(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Windup: she stands still and turns until DIVE_AIM, then the direction and speed are
        // locked.
        if (t < DIVE_LAUNCH) {
            still();
            if (t < DIVE_AIM) {
                turnToFoe(target, 14.0f);
            }
            if (t == 4) {
                m_5496_(SoundEvents.f_12419_, 2.2f, 0.35f);
                m_5496_(SoundEvents.f_12388_, 1.5f, 0.5f);
            }
            if (t == DIVE_AIM) {
                aimDash(target);
                // Reach is the distance minus 1, clamped to 2.5 to 7.5; a target 5 away gives 4,
                // so a speed of 4 / 9 ≈ 0.44 per tick.
                double reach = target == null ? 5.0 : Mth.m_14008_(m_20270_(target) - 1.0, 2.5, 7.5);
                diveSpeed = reach / (DIVE_LAND - DIVE_LAUNCH);
                faceTowards(m_20182_().m_82549_(dashDirection));
            }
            return;
        }
        if (t < DIVE_LAND) {
            if (t == DIVE_LAUNCH) {
                m_5496_(SoundEvents.f_12232_, 2.0f, 0.5f);
                m_5496_(SoundEvents.f_12387_, 2.0f, 0.4f);
            }
            // Only horizontal velocity is overridden; the vertical part is kept.
            m_20334_(dashDirection.f_82479_ * diveSpeed, m_20184_().f_82480_, dashDirection.f_82481_ * diveSpeed);
            f_19812_ = true;
            // The whole long body slams along the flight path, not just the hitbox.
            Vec3 body = m_20182_().m_82520_(0.0, 1.2, 0.0);
            Vec3 head = mouthPoint().m_82549_(dashDirection.m_82490_(0.6));
            strikeLine(body, head, 2.2, 1.4f, 1.6);
            if (t % 2 == 0) {
                dustBurst(level, m_20182_().m_82549_(dashDirection.m_82490_(1.5)), 0.8);
            }
            // Not on the first two flight ticks; jumping stageTime to 32 means t never equals
            // DIVE_LAND afterward, so crash runs only once.
            if (f_19862_ && t > DIVE_LAUNCH + 1) {
                this.stageTime = DIVE_LAND + 1; // hit a wall: crash now and skip the timed landing
                crash(level);
            }
            return;
        }
        still();
        if (t == DIVE_LAND) {
            crash(level);
        }
    }

    private void crash(ServerLevel level) {
        Vec3 head = ground(bodyPoint(0.0, 0.0, 3.3));
        float damage = (float) m_21133_(Attributes.f_22281_) * 1.0f;
        // Candidates come from a 3 by 2 by 3 box around the head point; the exact test uses
        // horizontal distance squared ≤ 5.76, a 2.4-block radius, because it measures at the
        // victim's own Y.
        for (LivingEntity victim : level.m_6443_(LivingEntity.class,
                new AABB(head, head).m_82377_(3.0, 2.0, 3.0), this::isFoe)) {
            if (victim.m_20275_(head.f_82479_, victim.m_20186_(), head.f_82481_) <= 5.76
                    && struck.add(victim.m_20148_())) {
                hurtFoe(victim, damage, victim.m_20182_().m_82546_(head), 1.0, 0.3);
            }
        }
        dustBurst(level, head, 2.2);
        groundCrack(level, head, 2.0);
        DivineLightEntity.burst(level, head.m_82520_(0.0, 0.15, 0.0), new Vec3(0.0, 1.0, 0.0),
                3.0, DUST, 0.3f, 8);
        m_5496_(SoundEvents.f_12037_, 2.5f, 0.5f);
        m_5496_(SoundEvents.f_12388_, 2.0f, 0.4f);
    }

    // ---- Face-down: the long opening after a dive, topple or jump slam ----

    private void faceDown(ServerLevel level, int t) {
        still();
        // Pus drips below the hood at ticks 8, 24, 40 and so on, every 16 ticks.
        if (t % 16 == 8) {
            Vec3 hood = hoodPoint();
            level.m_8767_(ElderAmourwormGlobEntity.PUS,
                    hood.f_82479_, hood.f_82480_ - 0.6, hood.f_82481_, 3, 0.4, 0.1, 0.4, 0.0);
        }
        if (t == 10) {
            m_5496_(SoundEvents.f_12421_, 1.5f, 0.35f);
        }
    }

    private void rise(ServerLevel level, int t) {
        still();
        if (t == 2) {
            m_5496_(SoundEvents.f_12388_, 1.6f, 0.45f);
            Vec3 hood = ground(bodyPoint(0.0, 0.0, 3.0));
            groundCrack(level, hood, 1.0);
        }
    }

    // ---- Head slam: hood brought down on the ground in front of her ----

    private void headSlam(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        // Turning stops at tick 14, so the slam spot is fixed for the last four ticks before it
        // lands at 18.
        if (t < SLAM_AT - 4) {
            turnToFoe(target, 10.0f);
        }
        if (t == 2) {
            m_5496_(SoundEvents.f_12419_, 2.0f, 0.4f);
        }
        if (t == SLAM_AT) {
            Vec3 at = ground(bodyPoint(0.0, 0.0, 3.3));
            strikeAround(at, 2.3, 1.3f, 0.9, 0.45);
            slamDust(level, at, 2.0);
        }
    }

    // ---- Headswing: whole-body ground sweeps, then the downward smash ----

    private void headswing(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        int smash = swingSmash();
        // For each planned swing: turning from swing - 9 to swing - 4, a sound at swing - 4, and a
        // 4.2-reach, 70-degree strike at swing; the sweep direction alternates with the index.
        for (int i = 0; i < swings(); i++) {
            int swing = SWINGS[i];
            if (t > swing - 10 && t < swing - 3) {
                turnToFoe(target, 8.0f);
            }
            if (t == swing - 4) {
                m_5496_(SoundEvents.f_12422_, 2.0f, 0.4f);
            }
            if (t == swing) {
                strike(4.2, 70.0, 0.75f, 1.0, 0.15);
                sweep(level, i % 2 == 0);
            }
        }
        // The smash at SWINGS[n-1] + 12 has its own turn window; with 3 swings it lands at 50.
        if (t > smash - 10 && t < smash - 4) {
            turnToFoe(target, 8.0f);
        }
        if (t == smash) {
            Vec3 at = ground(bodyPoint(0.0, 0.0, 3.2));
            strikeAround(at, 2.3, 1.2f, 0.9, 0.4);
            slamDust(level, at, 1.9);
        }
    }

    private void sweep(ServerLevel level, boolean right) {
        Vec3 forward = facing();
        // Sideways vector at right angles to forward in the horizontal plane; the sign of its
        // scale picks the side the arc starts from.
        Vec3 left = new Vec3(forward.f_82481_, 0.0, -forward.f_82479_);
        Vec3 center = m_20182_().m_82520_(0.0, 2.4, 0.0);
        double a = Math.toRadians(70.0);
        // The arc starts 70 degrees off forward and spans 140 degrees, 2 * a, around the vertical
        // axis at height 2.4.
        Vec3 start = forward.m_82490_(Math.cos(a))
                .m_82549_(left.m_82490_(right ? -Math.sin(a) : Math.sin(a)));
        DivineLightEntity.arc(level, center, new Vec3(0.0, right ? 1.0 : -1.0, 0.0),
                start, 2.0 * a, 3.6, 0.6f, DUST, 7);
        // A single sweep particle in front of her.
        Vec3 p = center.m_82549_(forward.m_82490_(3.0));
        level.m_8767_(ParticleTypes.f_123766_, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
        m_5496_(SoundEvents.f_12317_, 2.0f, 0.45f);
    }

    // ---- Spit: lobbed glob bursts at the target ----

    private void spit(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        turnToFoe(target, 8.0f);
        // Bursts land at 16, 30 and 44, as many as spitBursts allows, each with a sound 10 ticks
        // before it.
        for (int i = 0; i < spitBursts; i++) {
            int at = SPIT_FIRST + i * SPIT_GAP;
            if (t == at - 10) {
                m_5496_(SoundEvents.f_12388_, 1.6f, 0.5f);
            }
            if (t == at) {
                spitBurst(level, target);
            }
        }
    }

    private void spitBurst(ServerLevel level, @Nullable LivingEntity target) {
        Vec3 mouth = mouthPoint();
        Vec3 aim = target != null ? target.m_20182_() : m_20182_().m_82549_(facing().m_82490_(7.0));
        Vec3 flat = new Vec3(aim.f_82479_ - m_20185_(), 0.0, aim.f_82481_ - m_20189_());
        // Distance is at least 2.5, and the direction falls back to facing when the target is
        // almost directly above or below.
        double distance = Math.max(2.5, flat.m_82553_());
        Vec3 dir = flat.m_82556_() < 1.0E-4 ? facing() : flat.m_82541_();
        Vec3 side = new Vec3(-dir.f_82481_, 0.0, dir.f_82479_);
        // Flight time grows with distance: 10 blocks gives 8 + 9 = 17 ticks, plus 0 to 2 random
        // ticks for each glob.
        int ticks = 8 + (int) (distance * 0.9);
        for (int k = -1; k <= 1; k++) {
            // Three globs: one on the aim point and two 1.7 to each side, pulled 0.6 back along
            // the aim direction.
            Vec3 land = aim.m_82549_(side.m_82490_(k * 1.7)).m_82549_(dir.m_82490_(k == 0 ? 0.0 : -0.6));
            ElderAmourwormGlobEntity.throwGlob(level, this, mouth, land, ticks + f_19796_.m_188503_(3),
                    0.55f, 0.55f, 1.4f, 160);
        }
        level.m_8767_(ElderAmourwormGlobEntity.PUS, mouth.f_82479_, mouth.f_82480_, mouth.f_82481_,
                12, 0.25, 0.25, 0.25, 0.05);
        m_5496_(SoundEvents.f_12098_, 2.0f, 0.4f);
        m_5496_(SoundEvents.f_11968_, 1.5f, 0.6f);
    }

    // ---- Tail spray: sweeping stream of globs from the raised tail ----

    private void tailSpray(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        // The aim and reach are refreshed every tick for the first 16 ticks, with a reach of 3 to
        // 12; with no target she uses her own yaw and 6.
        if (t < 16) {
            turnToFoe(target, 10.0f);
            if (target != null) {
                Vec3 to = target.m_20182_().m_82546_(m_20182_());
                sprayYaw = (float) Math.toDegrees(Math.atan2(-to.f_82479_, to.f_82481_));
                sprayReach = Mth.m_14008_(Math.sqrt(to.f_82479_ * to.f_82479_ + to.f_82481_ * to.f_82481_), 3.0, 12.0);
            } else {
                sprayYaw = m_146908_();
                sprayReach = 6.0;
            }
        }
        if (t == 6) {
            m_5496_(SoundEvents.f_12419_, 2.0f, 0.45f);
        }
        if (t >= SPRAY_START && t < SPRAY_END) {
            float phase = (float) (t - SPRAY_START) / (SPRAY_END - SPRAY_START);
            // Slowly track the target so a strafer takes the sweep.
            if (target != null && t % 6 == 0) {
                Vec3 to = target.m_20182_().m_82546_(m_20182_());
                float want = (float) Math.toDegrees(Math.atan2(-to.f_82479_, to.f_82481_));
                sprayYaw += Mth.m_14036_(Mth.m_14177_(want - sprayYaw), -6.0f, 6.0f);
                sprayReach = Mth.m_14008_(sprayReach
                        + Mth.m_14008_(Math.sqrt(to.f_82479_ * to.f_82479_ + to.f_82481_ * to.f_82481_) - sprayReach, -1.0, 1.0), 3.0, 12.0);
            }
            if (t % 2 == 0) {
                // phase runs 0 to 1 across the spray window, so the ±25-degree sway makes 1.5 full
                // cycles.
                float yaw = sprayYaw + 25.0f * Mth.m_14031_(phase * 6.2831855f * 1.5f);
                Vec3 dir = Vec3.m_82498_(0.0f, yaw);
                double reach = sprayReach + Mth.m_14031_(t * 0.7f) * 0.8;
                Vec3 land = ground(m_20182_().m_82549_(dir.m_82490_(reach)));
                // Every third glob, counted in 2-tick steps, also gets the 1.5 value passed to
                // throwGlob; the others pass 0.
                boolean pool = (t / 2) % 3 == 0;
                ElderAmourwormGlobEntity.throwGlob(level, this, tailTip(), land,
                        10 + (int) (reach * 0.6), 0.4f, 0.2f, pool ? 1.5f : 0.0f, 200);
            }
            if (t % 4 == 0) {
                Vec3 tip = tailTip();
                level.m_8767_(ElderAmourwormGlobEntity.PUS, tip.f_82479_, tip.f_82480_, tip.f_82481_,
                        4, 0.15, 0.15, 0.15, 0.02);
                m_5496_(SoundEvents.f_11968_, 1.2f, 0.5f + f_19796_.m_188501_() * 0.2f);
            }
        }
    }

    // ---- Tail flick: short lash of globs around the target ----

    private void tailFlick(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        if (t == 1) {
            m_5496_(SoundEvents.f_12388_, 1.4f, 0.6f);
        }
        // Globs go out every 2 ticks from 6 to 26, eleven in all, scattered around the aim with
        // Gaussian offsets scaled by 0.7.
        if (t >= FLICK_START && t < FLICK_END && t % 2 == 0) {
            Vec3 aim = target != null ? target.m_20182_() : m_20182_().m_82549_(facing().m_82490_(3.0));
            Vec3 land = ground(aim.m_82520_(f_19796_.m_188583_() * 0.7, 0.0, f_19796_.m_188583_() * 0.7));
            boolean pool = (t / 2) % 3 == 0;
            ElderAmourwormGlobEntity.throwGlob(level, this, tailTip(), land,
                    8 + f_19796_.m_188503_(3), 0.4f, 0.22f, pool ? 1.4f : 0.0f, 180);
            if (t % 4 == 0) {
                Vec3 tip = tailTip();
                level.m_8767_(ElderAmourwormGlobEntity.PUS, tip.f_82479_, tip.f_82480_, tip.f_82481_,
                        4, 0.15, 0.15, 0.15, 0.02);
                m_5496_(SoundEvents.f_11968_, 1.2f, 0.6f + f_19796_.m_188501_() * 0.2f);
            }
        }
    }

    // ---- Thrash: alternating side slams while flinging globs around ----

    private void thrash(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        if (t < 10) {
            turnToFoe(target, 10.0f);
        }
        if (t == 4) {
            m_5496_(SoundEvents.f_12421_, 2.0f, 0.4f);
        }
        for (int i = 0; i < THRASH_SLAMS.length; i++) {
            if (t == THRASH_SLAMS[i]) {
                // Slam side alternates by index: -1.4, then +1.4, then -1.4 again.
                double side = i % 2 == 0 ? -1.4 : 1.4;
                Vec3 at = ground(bodyPoint(side, 0.0, 2.4));
                strikeAround(at, 2.6, 1.0f, 1.0, 0.35);
                slamDust(level, at, 1.7);
            }
        }
        // Globs flung in random directions around her.
        if (t > 12 && t < THRASH_SPENT && t % 4 == 0) {
            double angle = f_19796_.m_188500_() * 6.2831854820251465;
            double reach = 2.6 + f_19796_.m_188500_() * 3.4;
            Vec3 land = ground(m_20182_().m_82520_(Math.cos(angle) * reach, 0.0, Math.sin(angle) * reach));
            ElderAmourwormGlobEntity.throwGlob(level, this, tailTip(), land,
                    9 + (int) reach, 0.5f, 0.3f, 1.6f, 220);
        }
        if (t == THRASH_SPENT) {
            m_5496_(SoundEvents.f_12388_, 1.8f, 0.4f);
        }
    }

    // ---- Jump slam: leap onto the target, then a short face-down ----

    private void jumpSlam(ServerLevel level, @Nullable LivingEntity target, int t) {
        if (t < JUMP_LEAP) {
            still();
            turnToFoe(target, 12.0f);
            if (t == 4) {
                m_5496_(SoundEvents.f_12388_, 2.0f, 0.4f);
            }
            return;
        }
        if (t == JUMP_LEAP) {
            Vec3 to = landingNear(target, 1.5);
            Vec3 flat = to.m_82546_(m_20182_()).m_82542_(1.0, 0.0, 1.0);
            // The landing spot is capped at 9 blocks horizontally along the same direction.
            if (flat.m_82553_() > 9.0) {
                to = m_20182_().m_82549_(flat.m_82541_().m_82490_(9.0));
            }
            // The landing height uses the target's Y when there is a target, not the ground under
            // the landing spot.
            to = new Vec3(to.f_82479_, target != null ? target.m_20186_() : m_20186_(), to.f_82481_);
            Vec3 control = openTowards(m_20182_().m_82520_(0.0, 1.0, 0.0),
                    to.m_82520_(0.0, 1.0, 0.0)).m_82520_(0.0, -1.0, 0.0);
            // The arc covers JUMP_LAND - JUMP_LEAP = 14 ticks; followArc gets 0 to 13 during the
            // flight.
            beginArc(control, 3.0, JUMP_LAND - JUMP_LEAP);
            m_5496_(SoundEvents.f_12387_, 2.5f, 0.4f);
            dustBurst(level, m_20182_(), 1.6);
        }
        if (t < JUMP_LAND) {
            followArc(t - JUMP_LEAP);
            return;
        }
        if (t == JUMP_LAND) {
            m_20242_(false);
            Vec3 at = ground(bodyPoint(0.0, 0.0, 1.2));
            strikeAround(at, 3.2, 1.5f, 1.2, 0.5);
            slamDust(level, at, 2.8);
            m_5496_(SoundEvents.f_11913_, 1.2f, 0.5f);
        }
        still();
    }

    // ---- Topple: she falls forward onto her face ----

    private void topple(ServerLevel level, int t) {
        still();
        if (t == 2 || t == 10) {
            m_5496_(SoundEvents.f_12421_, 1.6f, 0.35f);
        }
        if (t == TOPPLE_HIT) {
            // Hits along the length of the fallen body, from 0.6 to 4.8 in the third bodyPoint
            // argument, with dust at 1.1, 2.2, 3.3 and 4.4.
            strikeLine(bodyPoint(0.0, 1.0, 0.6), bodyPoint(0.0, 1.0, 4.8), 2.4, 1.2f, 0.8);
            for (int i = 1; i <= 4; i++) {
                dustBurst(level, ground(bodyPoint(0.0, 0.0, i * 1.1)), 1.0);
            }
            m_5496_(SoundEvents.f_12037_, 2.5f, 0.45f);
            m_5496_(SoundEvents.f_12388_, 2.0f, 0.35f);
        }
    }

    // ---- Landing effects ----

    private void slamDust(ServerLevel level, Vec3 at, double size) {
        dustBurst(level, at, size);
        groundCrack(level, at, size);
        DivineLightEntity.burst(level, at.m_82520_(0.0, 0.15, 0.0), new Vec3(0.0, 1.0, 0.0),
                size * 1.3, DUST, 0.3f, 8);
        // Particle count scales with size: size 2.0 gives 28.
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_220864_.m_49966_()),
                at.f_82479_, at.f_82480_ + 0.3, at.f_82481_, (int) (14 * size), size * 0.5, 0.3, size * 0.5, 0.15);
        m_5496_(SoundEvents.f_12037_, 2.2f, 0.5f);
        m_5496_(SoundEvents.f_12388_, 1.6f, 0.45f);
    }

    private Vec3 ground(Vec3 at) {
        // The search starts at her own feet height, not at the Y of the point passed in.
        BlockPos base = BlockPos.m_274561_(at.f_82479_, m_20186_() + 0.01, at.f_82481_);
        // Scans from 2 above to 3 below and returns the first spot where the block below fails the
        // m_83281_ collision-shape test and the spot itself passes it; if no spot matches, her own
        // Y is used.
        for (int dy = 2; dy >= -3; dy--) {
            BlockPos feet = base.m_6630_(dy);
            if (!m_9236_().m_8055_(feet.m_7495_()).m_60812_(m_9236_(), feet.m_7495_()).m_83281_()
                    && m_9236_().m_8055_(feet).m_60812_(m_9236_(), feet).m_83281_()) {
                return new Vec3(at.f_82479_, feet.m_123342_(), at.f_82481_);
            }
        }
        return new Vec3(at.f_82479_, m_20186_(), at.f_82481_);
    }

    // ---- Combat plumbing ----

    @Override
    protected boolean hurtFoe(LivingEntity victim, float damage, Vec3 away, double push, double lift) {
        // Her follow-up hits are not blocked by invulnerability left over from her own earlier hit.
        if (victim.f_19802_ > 10 && victim.m_21225_() != null
                && victim.m_21225_().m_7639_() == this) {
            // Only invulnerability left from her own hit is cleared; invulnerability from any
            // other source stays.
            victim.f_19802_ = 0;
        }
        return super.hurtFoe(victim, damage, away, push, lift);
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Damage of this tagged type hits her 25% harder.
        if (source.m_269533_(DamageTypeTags.f_268745_)) {
            amount *= 1.25f;
        }
        return super.m_6469_(source, amount);
    }

    @Override
    public boolean m_7301_(MobEffectInstance effect) {
        // One effect is always reported as not applicable; every other effect is left to the
        // superclass.
        return effect.m_19544_() == MobEffects.f_19614_ ? false : super.m_7301_(effect);
    }

    @Override
    protected void cleanUp(ServerLevel level) {
        // Only projectiles within 64 blocks of her box are handled: webs owned by her are
        // released, and her globs and pools are removed.
        AABB around = m_20191_().m_82400_(64.0);
        for (ElderAmourwormWebEntity web : level.m_6443_(ElderAmourwormWebEntity.class, around,
                web -> web.ownedBy(this))) {
            web.release();
        }
        for (ElderAmourwormGlobEntity glob : level.m_6443_(ElderAmourwormGlobEntity.class, around,
                glob -> glob.ownedBy(this))) {
            glob.m_146870_();
        }
        for (ElderAmourwormPoolEntity pool : level.m_6443_(ElderAmourwormPoolEntity.class, around,
                pool -> pool.ownedBy(this))) {
            pool.m_146870_();
        }
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Only openingDone is saved, so cooldowns, lastMove and the move counters start fresh
        // after loading.
        tag.m_128379_("OpeningDone", openingDone);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        openingDone = tag.m_128471_("OpeningDone");
    }

    // ---- Sounds ----

    @Override
    protected SoundEvent m_7515_() {
        return SoundEvents.f_12419_;
    }

    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        return SoundEvents.f_12421_;
    }

    @Override
    protected SoundEvent m_5592_() {
        return SoundEvents.f_12420_;
    }

    @Override
    protected float m_6121_() {
        return 2.0f;
    }

    @Override
    public float m_6100_() {
        // Pitch ranges from 0.35 to 0.45.
        return 0.35f + f_19796_.m_188501_() * 0.1f;
    }

    @Override
    protected void m_7355_(BlockPos pos, BlockState state) {
        m_5496_(SoundEvents.f_12388_, 0.6f, 0.4f);
        m_5496_(SoundEvents.f_12422_, 0.8f, 0.4f);
    }

    @Override
    public int m_8100_() {
        return 160;
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    protected void m_7324_(Entity entity) {
        // Players are not pushed by her body.
        if (!(entity instanceof Player)) {
            super.m_7324_(entity);
        }
    }

    @Override
    public boolean m_6063_() {
        return false;
    }

    @Override
    public void m_6453_(double x, double y, double z, float yRot, float xRot, int steps, boolean teleport) {
        // When f_20903_ is positive and the incoming coordinates equal her current position, the
        // stored f_20904_, f_20905_ and f_20906_ values are passed on instead.
        if (this.f_20903_ > 0 && x == m_20185_() && y == m_20186_() && z == m_20189_()) {
            x = this.f_20904_;
            y = this.f_20905_;
            z = this.f_20906_;
        }
        super.m_6453_(x, y, z, yRot, xRot, steps, teleport);
    }
}
