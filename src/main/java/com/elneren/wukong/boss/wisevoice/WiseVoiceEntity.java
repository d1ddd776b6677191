/*
 * Runs a seven-part boss on top of ChapterBossEntity. Each tick, placeParts moves the
 * WiseVoicePart hitboxes from pose curves. Hits relayed to the head count only while headOpen
 * holds and the orb is home, and hits on the arm also fill a meter that forces a knockdown.
 * chooseMove and checkPhases begin moves through startMove, which only accepts the ids in MOVES
 * while the action is 0; whileActing runs the current stage with its tick t, and finishAction
 * chains each stage to the next before breather or rest ends the move. Pose values come from the
 * action and its age on both sides, so server hitboxes and client curves agree. Three synced
 * values carry the orb position, whether the orb is out and whether the voice is active; the voice
 * itself lives in voiceStarts as attribute modifiers that tickVoice refreshes and unvoice or
 * cleanUp remove.
 */
package com.elneren.wukong.boss.wisevoice;

import com.elneren.wukong.entity.DivineLightEntity;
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
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.entity.PartEntity;

import org.joml.Vector3f;

/**
 * Wise Voice — a chapter captain built from seven hitbox parts. Only the head
 * (while it is open) and the arm take damage; the arm fills a meter that
 * knocks him down, and the rest of the body glances blows off.
 */
public class WiseVoiceEntity extends ChapterBossEntity {

    /**
     * Size of the main body box in blocks. The parts reach beyond it, and m_6921_ grows this box
     * by 3.5, 2.5 and 3.5 on top.
     */
    public static final float WIDTH = 4.2f;
    public static final float HEIGHT = 5.6f;

    public static final double PX = 0.140625;

    /** Wise Voice-only actions. */
    public static final int INTRO = 1;
    /**
     * Action ids share one numbering with the idle value 0 that startMove checks for. A
     * multi-stage move such as RAMPAGE_CHARGE then RAMPAGE_FIRE is two ids that finishAction runs
     * back to back.
     */
    public static final int RAMPAGE_CHARGE = 2;
    public static final int RAMPAGE_FIRE = 3;
    public static final int BEAM_CHARGE = 4;
    public static final int BEAM_FIRE = 5;
    public static final int BEAM_STRIP = 6;
    public static final int STOMP = 7;
    public static final int SHOCK_RAISE = 8;
    public static final int SHOCK_SLAM = 9;
    public static final int RAIN_CAST = 10;
    public static final int RAIN_FALL = 11;
    public static final int RAIN_LASER = 12;
    public static final int SLIDE_LOWER = 13;
    public static final int SLIDE = 14;
    public static final int SLIDE_RECOVER = 15;
    public static final int VOICE = 16;
    public static final int GRAB_REAR = 17;
    public static final int GRAB_LEAP = 18;
    public static final int GRAB_LAND = 19;
    public static final int GRAB_HOLD = 20;
    public static final int GRAB_THROW = 21;
    public static final int KNOCKDOWN = 22;
    public static final int DOWNED = 23;
    public static final int GET_UP = 24;
    public static final int DOMAIN_RISE = 25;
    public static final int DOMAIN_STORM = 26;
    public static final int DOMAIN_FLOOR = 27;
    public static final int DOMAIN_RETURN = 28;
    /**
     * One past the highest id, 28, so it counts id 0 as well.
     */
    public static final int ACTION_COUNT = 29;

    // ---- timing (ticks) ----
    public static final int INTRO_TICKS = 60;
    /**
     * Every *_TICKS value is the length handed to start for that action. Names without the suffix,
     * such as RAMPAGE_BIG or STOMP_HIT, are tick offsets inside an action instead.
     */
    public static final int RAMPAGE_CHARGE_TICKS = 20;
    public static final int RAMPAGE_FIRE_TICKS = 56;
    /**
     * Tick inside RAMPAGE_FIRE at which the big laser fires. The warning sound plays 6 ticks
     * earlier at 42, and the small beams stop after tick 45, leaving a short quiet gap before the
     * shot.
     */
    public static final int RAMPAGE_BIG = 48;
    public static final int BEAM_CHARGE_TICKS = 30;
    public static final int BEAM_FIRE_TICKS = 24;
    public static final int BEAM_STRIP_TICKS = 16;
    public static final int STOMP_TICKS = 34;
    /**
     * Impact tick of the stomp. faceFoe runs only while t is below 12, so the aim is fixed 4 ticks
     * before impact.
     */
    public static final int STOMP_HIT = 16;
    public static final int SHOCK_RAISE_TICKS = 30;
    public static final int SHOCK_SLAM_TICKS = 26;
    public static final int RAIN_CAST_TICKS = 26;
    public static final int RAIN_FALL_TICKS = 46;
    public static final int RAIN_LASER_TICKS = 22;
    public static final int SLIDE_LOWER_TICKS = 14;
    public static final int SLIDE_TICKS = 14;
    public static final int SLIDE_RECOVER_TICKS = 14;
    public static final int VOICE_TICKS = 60;
    /**
     * Tick of the call inside VOICE. The boss keeps turning toward the target until then.
     */
    public static final int VOICE_HIT = 24;
    public static final int GRAB_REAR_TICKS = 26;
    public static final int GRAB_LEAP_TICKS = 16;
    public static final int GRAB_LAND_TICKS = 14;
    public static final int GRAB_HOLD_TICKS = 28;
    public static final int GRAB_THROW_TICKS = 30;
    public static final int KNOCKDOWN_TICKS = 16;
    public static final int DOWNED_TICKS = 100;
    public static final int GET_UP_TICKS = 24;
    public static final int DOMAIN_RISE_TICKS = 30;
    public static final int DOMAIN_STORM_TICKS = 90;
    public static final int DOMAIN_FLOOR_TICKS = 44;
    /**
     * DOMAIN_RED and DOMAIN_STRIKE are ticks inside DOMAIN_FLOOR: the red warning at 24 and the
     * orb bolts at 38. The same two values are passed to WiseVoiceField.spawn, so the field is
     * handed the timings domainFloor uses.
     */
    public static final int DOMAIN_RED = 24;
    public static final int DOMAIN_STRIKE = 38;
    public static final int DOMAIN_RETURN_TICKS = 24;

    /** The moves {@link #startMove} accepts. */
    public static final int[] MOVES = {RAMPAGE_CHARGE, BEAM_CHARGE, STOMP, SHOCK_RAISE,
            RAIN_CAST, SLIDE_LOWER, VOICE, GRAB_REAR, DOMAIN_RISE};

    // ---- parts ----
    public static final int PART_HEAD = 0;
    public static final int PART_ARM = 1;
    public static final int PART_LEFT_FORE = 2;
    public static final int PART_RIGHT_HIND = 3;
    public static final int PART_LEFT_HIND = 4;
    public static final int PART_BODY = 5;
    public static final int PART_BACK = 6;
    /**
     * Sizes the part array. Plus one, it is also the size of the block of entity ids the
     * constructor reserves.
     */
    public static final int PARTS = 7;

    /** Domain circle radius. */
    public static final double DOMAIN_RADIUS = 16.0;

    /** A head hit at least this strong while down ends the downed state early. */
    public static final float HEAVY_BLOW = 24.0f;

    // ---- voice attribute modifiers (UUIDs owned by this entity) ----
    private static final UUID VOICE_HEALTH =
            UUID.fromString("6f1c2a3e-7b4d-4c5e-9a0b-1c2d3e4f5a61");
    private static final UUID VOICE_ATTACK =
            UUID.fromString("6f1c2a3e-7b4d-4c5e-9a0b-1c2d3e4f5a62");
    /**
     * Ticks of voice after which the health drain reaches its full -0.5. tickVoice divides the
     * stepped elapsed time by this value.
     */
    private static final int VOICE_SINK = 400;

    // ---- networked ----
    private static final EntityDataAccessor<Vector3f> DATA_ORB =
            SynchedEntityData.m_135353_(WiseVoiceEntity.class, EntityDataSerializers.f_268676_);
    /**
     * True from startDomain until DOMAIN_RETURN ends. While it is set, headPoint and mouthPoint
     * read the orb and a head hit only glances.
     */
    private static final EntityDataAccessor<Boolean> DATA_ORB_OUT =
            SynchedEntityData.m_135353_(WiseVoiceEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Raised by applyVoice when at least one player is caught. It is cleared when voiceStarts
     * empties and by cleanUp.
     */
    private static final EntityDataAccessor<Boolean> DATA_VOICE =
            SynchedEntityData.m_135353_(WiseVoiceEntity.class, EntityDataSerializers.f_135035_);

    /**
     * Fixed array indexed by the PART_* constants. Its order also fixes each part's id offset in
     * m_20234_.
     */
    private final WiseVoicePart[] parts;

    /**
     * Set in m_6518_ and consumed once by checkPhases to play INTRO. It is not written by m_7380_,
     * so it does not survive a save.
     */
    private boolean introPending;
    /**
     * Set when INTRO finishes, so the first move chosen after the intro is RAMPAGE_CHARGE.
     */
    private boolean openerPending;
    /**
     * Set when arm damage first crosses half the break limit. chooseMove then starts VOICE ahead
     * of the range options once voiceCooldown is 0.
     */
    private boolean voicePending;

    /**
     * Move most recently started. chooseMove removes it from the options so the same move cannot
     * be picked twice running; -1 matches no move.
     */
    private int lastMove = -1;
    /**
     * Moves since the last long rest. breather resets it once it reaches 3.
     */
    private int movesSinceBreather;

    /**
     * Arm damage collected since the last knockdown. knockDown resets it, tickCooldowns drains it,
     * and it is saved in NBT.
     */
    private float armMeter;
    /**
     * Tick of the last arm hit. Starting at -1000 makes the meter drain active, and the
     * SLIDE_LOWER weight bonus inactive, right from spawn.
     */
    private int lastArmHit = -1000;
    /**
     * Set to 160 when GET_UP ends. While it is above 0, canBeKnockedDown refuses, so the meter can
     * overfill past the limit.
     */
    private int knockdownCooldown;
    /**
     * Starts at 300, so neither the half-break trigger nor chooseMove can bring out the voice
     * during the first 300 ticks.
     */
    private int voiceCooldown = 300;
    private int rainCooldown;
    private int grabCooldown;
    private int domainCooldown;
    /**
     * Count of finished domains. Random domains in chooseMove stop at 2; the forced domain in
     * checkPhases does not look at this count.
     */
    private int domainsDone;
    /**
     * Knockdowns so far. Once this is above 0, RAIN_FALL is followed by RAIN_LASER even in the
     * first phase.
     */
    private int timesDowned;
    /**
     * Rises by 1 each tick the target is within 7 blocks and falls by 2 otherwise. Above 100 it
     * adds RAIN_CAST to the close-range options.
     */
    private int closeTicks;
    /**
     * Set by a heavy head blow while the boss is down. The DOWNED branch of whileActing then cuts
     * the remaining wait to one tick.
     */
    private boolean getUpNow;

    /** Glance cooldowns (anti-spam + hint). */
    private int lastGlance = -100;
    /**
     * Starting far in the past keeps the first chat hint from being suppressed, just as lastGlance
     * does for the first spark.
     */
    private int lastGlanceHint = -1000;

    // ---- per-move state ----
    private Vec3 slideDir = Vec3.f_82478_;
    /**
     * Yaw toward the target, fixed when BEAM_CHARGE ends. beamFire sweeps 18 degrees to either
     * side of it.
     */
    private float beamYaw;
    /**
     * Set to +1 or -1 at random. It flips the direction of the sweep.
     */
    private int beamSide = 1;
    /**
     * Horizontal distance to the target, clamped to 6..18. The sweep traces the ground at this
     * distance.
     */
    private double beamRange = 10.0;
    /**
     * Ground points left on every second tick of BEAM_FIRE and detonated during BEAM_STRIP. The
     * list is cleared when BEAM_CHARGE ends.
     */
    private final List<Vec3> beamPoints = new ArrayList<>();
    /**
     * Target position tracked during GRAB_REAR. The leap ends 1.2 blocks short of it, along the
     * facing.
     */
    private Vec3 landing = Vec3.f_82478_;
    @Nullable
    private LivingEntity grabbed;
    /**
     * End points for the orb's flights. startDomain sets both; when DOMAIN_FLOOR ends, orbFrom is
     * reset to the hovering orb so the return starts from there.
     */
    private Vec3 orbFrom = Vec3.f_82478_;
    private Vec3 orbTo = Vec3.f_82478_;

    /** player uuid → tick the voice took hold of them. */
    private final Map<UUID, Integer> voiceStarts = new HashMap<>();

    /** Client-side last known orb position. */
    public Vec3 orbO = Vec3.f_82478_;

    /**
     * Turn cap in degrees per call, used by faceTowards. HeavyMoveControl applies the same 8 as a
     * literal.
     */
    private static final float TURN = 8.0F;

    /**
     * Builds all seven parts with their widths and heights. placeParts positions them on each
     * tick.
     */
    public WiseVoiceEntity(EntityType<? extends WiseVoiceEntity> type, Level level) {
        super(type, level, BossEvent.BossBarColor.YELLOW);
        this.m_274367_(1.5F);
        this.f_21364_ = 400;
        this.f_21342_ = new HeavyMoveControl(this);
        this.parts = new WiseVoicePart[PARTS];
        this.parts[PART_HEAD] = new WiseVoicePart(this, PART_HEAD, "head", 2.4f, 2.4f);
        this.parts[PART_ARM] = new WiseVoicePart(this, PART_ARM, "arm", 1.2f, 4.4f);
        this.parts[PART_LEFT_FORE] = new WiseVoicePart(this, PART_LEFT_FORE, "left_fore", 1.1f, 4.4f);
        this.parts[PART_RIGHT_HIND] = new WiseVoicePart(this, PART_RIGHT_HIND, "right_hind", 1.3f, 4.8f);
        this.parts[PART_LEFT_HIND] = new WiseVoicePart(this, PART_LEFT_HIND, "left_hind", 1.3f, 4.8f);
        this.parts[PART_BODY] = new WiseVoicePart(this, PART_BODY, "body", 3.4f, 2.4f);
        this.parts[PART_BACK] = new WiseVoicePart(this, PART_BACK, "back", 3.0f, 2.2f);
        // Reserves parts.length + 1 consecutive ids and takes the first for itself; the m_20234_
        // override then numbers the parts id+1 to id+7. For example, if the counter reads 100 it
        // becomes 108, the boss gets 101 and the parts get 102 to 108.
        this.m_20234_(f_19843_.getAndAdd(parts.length + 1) + 1);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 540.0)
                .m_22268_(Attributes.f_22281_, 18.0)
                .m_22268_(Attributes.f_22284_, 10.0)
                .m_22268_(Attributes.f_22285_, 2.0)
                .m_22268_(Attributes.f_22278_, 1.0)
                .m_22268_(Attributes.f_22277_, 64.0)
                .m_22268_(Attributes.f_22279_, 0.20)
                .m_22268_(Attributes.f_22282_, 1.0);
    }

    /** Caps turning at 8 degrees a tick, far slower than the mob default. */
    private static class HeavyMoveControl extends MoveControl {
        HeavyMoveControl(WiseVoiceEntity captain) {
            super(captain);
        }

        @Override
        protected float m_24991_(float current, float target, float max) {
            // Limits the step passed to the base rotation to at most 8, so movement-driven turning
            // is as slow as faceTowards. A smaller max from the caller still wins.
            return super.m_24991_(current, target, Math.min(max, 8.0F));
        }
    }

    // ------------------------------------------------------------------
    // Data / state
    // ------------------------------------------------------------------

    @Override
    protected double configuredHealth() {
        // Health and damage are read from WiseVoiceConfig each time these hooks are called.
        return WiseVoiceConfig.health();
    }

    @Override
    protected double configuredDamage() {
        return WiseVoiceConfig.damage();
    }

    /** The intro and the domain moves can't be touched. */
    @Override
    protected boolean isUntouchableAction(int action) {
        // Also checked by glance, so during these actions even the glance spark and sound are
        // skipped.
        return action == INTRO || isDomain(action);
    }

    /**
     * All four domain stages count, so every stage is untouchable and blocks knockdown.
     */
    public static boolean isDomain(int action) {
        return action == DOMAIN_RISE || action == DOMAIN_STORM
                || action == DOMAIN_FLOOR || action == DOMAIN_RETURN;
    }

    @Override
    protected double keepDistance() {
        return 3.2;
    }

    @Override
    protected double runSpeed() {
        return 1.2;
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // DATA_ORB starts at the zero vector. The readers in this class check isOrbOut before they
        // use it as a position.
        this.f_19804_.m_135372_(DATA_ORB, new Vector3f());
        this.f_19804_.m_135372_(DATA_ORB_OUT, false);
        this.f_19804_.m_135372_(DATA_VOICE, false);
    }

    public boolean isOrbOut() {
        return this.f_19804_.m_135370_(DATA_ORB_OUT);
    }

    public Vec3 orbPosition() {
        // Converts the synced float vector back to a Vec3, so orb positions carry float precision.
        return new Vec3(this.f_19804_.m_135370_(DATA_ORB));
    }

    private void setOrb(Vec3 at) {
        // Server-side write. Clients receive the value through the synced entity data.
        this.f_19804_.m_135381_(DATA_ORB, at.m_252839_());
    }

    public boolean voiceActive() {
        return this.f_19804_.m_135370_(DATA_VOICE);
    }

    public float armMeter() {
        return armMeter;
    }

    public int timesDowned() {
        return timesDowned;
    }

    @Nullable
    public LivingEntity grabbed() {
        return grabbed;
    }

    public boolean secondPhase() {
        // Bit 0 of phasesDone, which startDomain sets. The second phase therefore begins when the
        // first domain starts, whether checkPhases forced it or chooseMove rolled it.
        return (phasesDone & 1) != 0;
    }

    @Override
    @Nullable
    public SpawnGroupData m_6518_(
            ServerLevelAccessor level,
            DifficultyInstance difficulty,
            MobSpawnType reason,
            @Nullable SpawnGroupData data,
            @Nullable CompoundTag tag) {
        // Marks the intro for checkPhases before the base spawn handling runs.
        introPending = true;
        return super.m_6518_(level, difficulty, reason, data, tag);
    }

    // ------------------------------------------------------------------
    // Parts
    // ------------------------------------------------------------------

    @Override
    public boolean isMultipartEntity() {
        return true;
    }

    @Override
    public PartEntity<?>[] getParts() {
        // The same array that parts() returns, typed as the base PartEntity array for the
        // multipart hooks.
        return this.parts;
    }

    public WiseVoicePart[] parts() {
        return this.parts;
    }

    @Override
    public void m_20234_(int id) {
        super.m_20234_(id);
        // parts is null until the constructor assigns it, so any call made before then sets only
        // the boss id. Part ids always follow the boss id in array order.
        if (this.parts != null) {
            for (int i = 0; i < this.parts.length; i++) {
                this.parts[i].m_20234_(id + i + 1);
            }
        }
    }

    /** On the client only the parts can be picked. */
    @Override
    public boolean m_6087_() {
        // Returns false on the client, so picking lands on a part and the damage goes through
        // hurtFromPart. On the server the base result applies.
        return !m_9236_().f_46443_ && super.m_6087_();
    }

    /**
     * This and the next two overrides replace the base behaviour: m_6094_ reports false, while
     * m_6138_ and m_7334_ do nothing at all.
     */
    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    protected void m_6138_() {
    }

    @Override
    public void m_7334_(Entity entity) {
    }

    // ------------------------------------------------------------------
    // Tick
    // ------------------------------------------------------------------

    @Override
    public void m_8119_() {
        // On the client, orbO takes the synced orb position while the orb is out and keeps the
        // last value once it returns.
        if (m_9236_().f_46443_) {
            orbO = isOrbOut() ? orbPosition() : orbO;
        }
        super.m_8119_();
        // Parts are placed after the base tick, so they use this tick's action, age and yaw.
        placeParts();
    }

    @Override
    public AABB m_6921_() {
        // Grown well past the body box. While the orb is out, the result also covers a 3-block
        // region around the orb, which can sit up to 7 blocks out and 8.5 up.
        AABB box = this.m_20191_().m_82377_(3.5, 2.5, 3.5);
        if (isOrbOut()) {
            Vec3 orb = orbPosition();
            box = box.m_82367_(new AABB(orb, orb).m_82400_(3.0));
        }
        return box;
    }

    /** Ticks into the current action (server or client). */
    public float moveAge() {
        // The client reads actionAge(0F) and the server reads stageTime, so the pose functions
        // follow one curve on both sides.
        return m_9236_().f_46443_ ? actionAge(0F) : stageTime;
    }

    /** Smooth trapezoid over ticks: ease in [a..b], hold to c, ease out to d. */
    public static float window(float t, float a, float b, float c, float d) {
        // Returns 0 outside (a, d), a smoothstep rise over [a, b], 1 on [b, c] and a smoothstep
        // fall over [c, d]. For example, window(t, 18, 28, 38, 50) gives 0.5 at t=23, 1 at t=30
        // and 1 - smooth(0.5) = 0.5 at t=44. Setting c and d past the action's length holds the
        // value to the end.
        if (t <= a || t >= d) return 0F;
        if (t < b) return smooth((t - a) / (b - a));
        if (t <= c) return 1F;
        return 1F - smooth((t - c) / (d - c));
    }

    public static float smooth(float f) {
        // Clamps to 0..1, then applies 3f² - 2f³. For example, smooth(0.25) = 0.0625 × 2.5 =
        // 0.15625 and smooth(0.5) = 0.5.
        f = Mth.m_14036_(f, 0F, 1F);
        return f * f * (3F - 2F * f);
    }

    /** 0..1 how far the forelegs are raised for the current move. */
    public float reared() {
        // Each case scales a window by its peak. DOMAIN_RISE lasts 30 ticks, short of its c of 99,
        // so it ends held at 0.7, the same value DOMAIN_STORM and DOMAIN_FLOOR return.
        float t = moveAge();
        return switch (getAction()) {
            case INTRO -> window(t, 18, 28, 38, 50) * 0.6F;
            case STOMP -> window(t, 0, 11, 13, 16) * 0.55F;
            case VOICE -> window(t, 4, 16, 30, 42) * 0.3F;
            case GRAB_REAR -> window(t, 0, 14, 40, 41); // holds to the end
            // Falls from 0.6 to 0 over the 16 ticks of the arc. t/16 clamps past 16, so any
            // remaining leap ticks stay at 0.
            case GRAB_LEAP -> 0.6F * (1F - smooth(t / 16F));
            case DOMAIN_RISE -> window(t, 0, 16, 99, 100) * 0.7F;
            case DOMAIN_STORM, DOMAIN_FLOOR -> 0.7F;
            // Returns from 0.7 to 0 over the 24 ticks of the return, as the orb flies home.
            case DOMAIN_RETURN -> 0.7F * (1F - smooth(t / 24F));
            default -> 0F;
        };
    }

    /** 0..1 crouch for the current move. */
    public float ducked() {
        float t = moveAge();
        return switch (getAction()) {
            // BEAM_CHARGE crouches fully by tick 10 and holds through its 30 ticks. BEAM_STRIP
            // eases out over its first 10 ticks.
            case BEAM_CHARGE -> window(t, 0, 10, 40, 41);
            case BEAM_FIRE -> 0.8F;
            case BEAM_STRIP -> 1F - smooth(t / 10F);
            // The stomp crouch comes after the impact at 16: it rises from tick 16 to 19 and eases
            // out by tick 33.
            case STOMP -> window(t, 16, 19, 26, 33) * 0.6F;
            case SLIDE_LOWER -> window(t, 0, 10, 40, 41) * 0.7F;
            case SLIDE -> 0.7F;
            case SLIDE_RECOVER -> 0.7F * (1F - smooth(t / 12F));
            default -> 0F;
        };
    }

    /** 0..1 down on the ground: knockdown, downed, waking, and dying. */
    public float downAmount() {
        // A positive f_20919_ overrides the action and returns full down.
        if (this.f_20919_ > 0) {
            return 1.0F;
        }
        float t = moveAge();
        return switch (getAction()) {
            // KNOCKDOWN falls over ticks 3 to 11 and then holds 1, matching DOWNED. GET_UP holds 1
            // until tick 4 and is fully up again by tick 20 of 24.
            case KNOCKDOWN -> window(t, 3, 11, 99, 100);
            case DOWNED -> 1F;
            case GET_UP -> 1F - smooth((t - 4F) / 16F);
            default -> 0F;
        };
    }

    /** 0..1 arm raised pose. */
    public float armRaised() {
        float t = moveAge();
        return switch (getAction()) {
            case SHOCK_RAISE -> window(t, 0, 12, 40, 41);
            // Drops from 1 to 0 over 3 ticks. shockSlam lands its hit at tick 2, while the arm is
            // coming down.
            case SHOCK_SLAM -> 1F - smooth(t / 3F);
            case VOICE -> window(t, 4, 18, 24, 34);
            default -> 0F;
        };
    }

    /** Is the head open to damage right now? */
    public boolean headOpen() {
        float t = moveAge();
        return switch (getAction()) {
            // The head opens after tick 8 of BEAM_CHARGE, on ticks 18 to 30 of STOMP (just after
            // the hit at 16), after tick 8 of KNOCKDOWN, throughout DOWNED, and before tick 12 of
            // GET_UP. Every other action keeps it armored, and hurtFromPart additionally refuses
            // while the orb is out.
            case BEAM_CHARGE -> t > 8;
            case STOMP -> t >= 18 && t <= 30;
            case KNOCKDOWN -> t > 8;
            case GET_UP -> t < 12;
            case DOWNED -> true;
            default -> false;
        };
    }

    public Vec3 headPoint() {
        // While the orb is out, it stands in for the head: the head part, sonic rings and beams
        // all follow it.
        if (isOrbOut()) {
            return orbPosition();
        }
        float r = reared();
        float sq = ducked();
        float dn = downAmount();
        // Mixes the four pose values into up and forward offsets. The neutral pose gives 3.52 up
        // and 3.09 forward, the point domainReturn flies the orb home to. Fully down gives 1.13 up
        // and 3.49 forward; fully reared gives 7.12 up and 1.84 forward.
        double up = 3.52 + r * 3.6 - sq * 0.8 - dn * 2.39;
        double fwd = 3.09 - r * 1.25 + sq * 0.15 + dn * 0.4;
        return bodyPoint(0, up, fwd);
    }

    /** Where the beams fire from: just in front of the face. */
    public Vec3 mouthPoint() {
        if (isOrbOut()) {
            return orbPosition();
        }
        // 1.15 blocks further along the facing than the head.
        return headPoint().m_82549_(facing().m_82490_(1.15));
    }

    public Vec3 rightPaw() {
        // Uses the same sideways offset of -1.41 as the arm part. At full armRaised it sits 2.3 up
        // and 3.3 forward.
        float a = armRaised();
        return bodyPoint(-1.41, a * 2.3, 1.3 + a * 2.0);
    }

    /**
     * Each part's body-relative offset shifts with the pose values; the first bodyPoint argument
     * is the sideways offset, -1.41 for the arm and +1.41 for the left foreleg. Only the arm takes
     * the armRaised term, so SHOCK_RAISE and VOICE lift the damageable arm 1.3 higher at full
     * raise.
     */
    private void placeParts() {
        float r = reared();
        float sq = ducked();
        float dn = downAmount();
        float a = armRaised();
        this.parts[PART_HEAD].placeAt(headPoint());
        this.parts[PART_ARM].placeAt(bodyPoint(-1.41,
                2.11 + r * 1.8 + a * 1.3 - dn * 1.2,
                0.98 + r * 0.6 + a * 0.4 + dn * 0.9));
        this.parts[PART_LEFT_FORE].placeAt(bodyPoint(1.41,
                2.11 + r * 1.8 - dn * 1.2,
                0.98 + r * 0.6 + dn * 0.9));
        this.parts[PART_RIGHT_HIND].placeAt(bodyPoint(-1.2, 2.46 - dn * 0.8, -2.8));
        this.parts[PART_LEFT_HIND].placeAt(bodyPoint(1.2, 2.46 - dn * 0.8, -2.8));
        this.parts[PART_BODY].placeAt(bodyPoint(0,
                4.64 + r * 1.2 - dn * 1.9 - sq * 0.4, 0.56));
        this.parts[PART_BACK].placeAt(bodyPoint(0, 4.36 - dn * 1.4, -2.25));
    }

    /** Is the foe standing under the body? */
    public boolean isUnderHim(LivingEntity foe) {
        // Projects the foe's offset onto the facing and left axes. The foe counts as under him
        // when it is less than 2 blocks to either side, between 3.6 behind and 1.9 ahead, and
        // within 2 blocks vertically. For example, 1 block ahead and 0.5 to the side counts; 2.5
        // ahead does not.
        Vec3 rel = foe.m_20182_().m_82546_(this.m_20182_());
        double along = rel.m_82526_(this.facing());
        double across = rel.m_82526_(this.left());
        return Math.abs(across) < 2.0 && along > -3.6 && along < 1.9
                && Math.abs(rel.f_82480_) < 2.0;
    }

    public Vec3 left() {
        // Direction from the body yaw f_20883_ minus 90 degrees, with zero pitch. isUnderHim and
        // aimSlide take dot products with it.
        return Vec3.m_82498_(0.0F, this.f_20883_ - 90.0F);
    }

    // ------------------------------------------------------------------
    // Hits (relayed from parts)
    // ------------------------------------------------------------------

    public boolean hurtFromPart(WiseVoicePart part, DamageSource source, float amount) {
        // The client returns false, so only the server decides damage. The result reports whether
        // the m_6469_ call accepted the hit; glanced hits report false.
        if (m_9236_().f_46443_) {
            return false;
        }
        return switch (part.index()) {
            case PART_HEAD -> {
                // A closed head, or an orb that is out, acts as armor: glance gives the spark and
                // sound but no damage.
                if (!headOpen() || isOrbOut()) {
                    glance(part, source); // armored
                    yield false;
                }
                // Read before m_6469_, so the heavy-blow check uses the state the hit landed in.
                boolean down = getAction() == DOWNED || getAction() == KNOCKDOWN;
                // Head hits are scaled by the configured multiplier; arm hits deal the raw amount.
                boolean hit = this.m_6469_(source, amount
                        * (float) WiseVoiceConfig.headMultiplier());
                if (hit) {
                    Vec3 at = part.m_20182_().m_82520_(0, 1.3, 0);
                    ((ServerLevel) m_9236_()).m_8767_(ParticleTypes.f_175829_,
                            at.f_82479_, at.f_82480_, at.f_82481_, 12, 0.6, 0.6, 0.6, 0.2);
                    this.m_5496_(SoundEvents.f_11699_, 1.6F, 0.7F + this.f_19796_.m_188501_() * 0.2F);
                    // The raw amount, before the multiplier, must reach HEAVY_BLOW. For example, a
                    // hit of 20 with a multiplier of 2 deals 40 but does not end the downed state
                    // early.
                    if (down && amount >= HEAVY_BLOW) {
                        getUpNow = true;
                    }
                }
                yield hit;
            }
            case PART_ARM -> {
                boolean hit = this.m_6469_(source, amount);
                // Only a hit that landed, and after which the boss still passes m_6084_, fills the
                // meter, so a killing blow starts no knockdown.
                if (hit && this.m_6084_()) {
                    armStruck(amount);
                }
                yield hit;
            }
            default -> { // every other part is armored
                glance(part, source);
                yield false;
            }
        };
    }

    /** Spark and clang for armored hits; no damage. */
    private void glance(WiseVoicePart part, DamageSource source) {
        // Skipped during untouchable actions and within 4 ticks of the previous glance. This caps
        // the effects at one per 4 ticks, however many parts are hit.
        if (isUntouchableAction(getAction()) || this.f_19797_ - lastGlance < 4) {
            return;
        }
        lastGlance = this.f_19797_;
        Vec3 at = part.m_20182_().m_82520_(0, part.m_20206_() * 0.5, 0);
        Vec3 from = source.m_7270_();
        // Moves the spark half the part's width toward the attacker, horizontally. The length
        // check avoids normalizing a near-zero vector when the source is straight above.
        if (from != null) { // move the spark to the side facing the attacker
            Vec3 toward = new Vec3(from.f_82479_ - at.f_82479_, 0, from.f_82481_ - at.f_82481_);
            if (toward.m_82556_() > 1.0E-4) {
                at = at.m_82549_(toward.m_82541_().m_82490_(part.m_20205_() * 0.5));
            }
        }
        ((ServerLevel) m_9236_()).m_8767_(ParticleTypes.f_123797_,
                at.f_82479_, at.f_82480_, at.f_82481_, 10, 0.2, 0.3, 0.2, 0.3);
        this.m_5496_(SoundEvents.f_12599_, 0.7F, 1.4F);
        // The chat hint needs a player as the cause and at least 400 ticks since the last hint.
        if (this.f_19797_ - lastGlanceHint > 400 && source.m_7639_() instanceof Player) {
            lastGlanceHint = this.f_19797_;
            tellNearby("message.wukong.captain_wise_voice.glance", ChatFormatting.GRAY);
        }
    }

    private void armStruck(float amount) {
        // The limit is the boss's max health times the configured arm break fraction. For example,
        // 540 health and a fraction of 0.1 give a limit of 54, putting the half-break voice
        // trigger at 27.
        float limit = (float) (m_21233_() * WiseVoiceConfig.armBreak());
        // Taken before the amount is added, so the voice is queued only by the hit that crosses
        // half, not by every hit above it.
        boolean wasBelowHalf = armMeter < limit * 0.5F;
        armMeter += amount;
        lastArmHit = this.f_19797_;
        Vec3 at = parts[PART_ARM].m_20182_().m_82520_(0, 1.5, 0);
        ((ServerLevel) m_9236_()).m_8767_(ParticleTypes.f_175830_,
                at.f_82479_, at.f_82480_, at.f_82481_, 10, 0.3, 0.6, 0.3, 0.2);
        // If voiceCooldown is still running when half is crossed, no voice is queued for this fill
        // of the meter.
        if (wasBelowHalf && armMeter >= limit * 0.5F && voiceCooldown == 0) {
            voicePending = true; // half-break answers with Demonic Voice
        }
        // While a knockdown is refused, the meter keeps growing past the limit. The first arm hit
        // after the block lifts then knocks him down at once.
        if (armMeter >= limit && canBeKnockedDown()) {
            knockDown();
        }
    }

    /**
     * Refused during the cooldown, the intro, domain stages, the knockdown sequence itself, the
     * leap, and GRAB_REAR past tick 20.
     */
    private boolean canBeKnockedDown() {
        int a = getAction();
        return knockdownCooldown == 0 && a != INTRO && !isDomain(a)
                && a != KNOCKDOWN && a != DOWNED && a != GET_UP
                && a != GRAB_LEAP && !(a == GRAB_REAR && stageTime > 20);
    }

    public void knockDown() {
        // Drops any held foe, empties the meter, clears getUpNow and counts the knockdown. It then
        // makes the same m_20242_(false) call as grabLand before starting KNOCKDOWN.
        release();
        armMeter = 0;
        timesDowned++;
        getUpNow = false;
        this.m_20242_(false);
        start(KNOCKDOWN, KNOCKDOWN_TICKS);
        tellNearby("message.wukong.captain_wise_voice.down", ChatFormatting.AQUA);
    }

    // ------------------------------------------------------------------
    // Strike primitives
    // ------------------------------------------------------------------

    /** Damages one foe with a shock; strong shocks also slow it. */
    public boolean shockFoe(LivingEntity foe, float scale, Vec3 away, double push, double lift) {
        // Damage is the boss's Attributes.f_22281_ value times scale, passed to hurtFoe together
        // with the knockback. Only scales of 0.75 and up add MobEffects.f_19597_: shockSlam (1.1)
        // and the lasers at 1.0 to 2.0 do, while rampage zaps (0.25), domain lasers (0.4), grab
        // shocks (0.12) and the toss (0.5) do not.
        float base = (float) m_21133_(Attributes.f_22281_);
        // If hurtFoe reports no hit, no effect or particles follow and the caller gets false.
        if (!hurtFoe(foe, base * scale, away, push, lift)) {
            return false;
        }
        if (scale >= 0.75f && !FormLogic.thunderImmune(foe)) {
            foe.m_147207_(new MobEffectInstance(MobEffects.f_19597_, 30, 1), this);
        }
        if (m_9236_() instanceof ServerLevel level) {
            level.m_8767_(ParticleTypes.f_175830_,
                    foe.m_20185_(), foe.m_20227_(0.5), foe.m_20189_(), 10, 0.3, 0.5, 0.3, 0.2);
        }
        return true;
    }

    /** Shocks every foe within radius of center; returns how many were hit. */
    public int zap(Vec3 center, double radius, float scale) {
        // The search box is radius + 0.5 wide and 2.5 tall each way. The filter then checks
        // horizontal distance against the radius plus half the foe's width, and keeps feet from 2
        // below to 2.5 above the center. For example, radius 1.0 and a foe 0.6 wide allow up to
        // 1.3 blocks, 1.69 squared.
        int count = 0;
        for (LivingEntity foe : m_9236_().m_6443_(LivingEntity.class,
                new AABB(center, center).m_82377_(radius + 0.5, 2.5, radius + 0.5),
                f -> isFoe(f) && f.m_20275_(center.f_82479_, f.m_20186_(), center.f_82481_)
                        <= (radius + f.m_20205_() * 0.5) * (radius + f.m_20205_() * 0.5)
                        && f.m_20186_() - center.f_82480_ < 2.5 && f.m_20186_() - center.f_82480_ > -2.0)) {
            // Knockback points away from the center. zap does not use struck, so repeat hits on
            // later ticks depend only on hurtFoe.
            if (shockFoe(foe, scale, foe.m_20182_().m_82546_(center), 0.3, 0.15)) {
                count++;
            }
        }
        return count;
    }

    /** Shocks each foe the from→to segment passes through, once per struck set. */
    private void laserStrike(Vec3 from, Vec3 to, double radius, float scale, double kb) {
        // Candidates come from the segment's box grown by radius + 1. Each foe's own box is grown
        // by half the radius and counts if the segment crosses it or the end lies inside it.
        // struck.add is true only the first time a UUID goes in, so a foe takes one laser hit per
        // struck set; grabThrow and domainStorm clear the set before their shots.
        for (LivingEntity foe : m_9236_().m_6443_(LivingEntity.class,
                new AABB(from, to).m_82400_(radius + 1.0), this::isFoe)) {
            AABB box = foe.m_20191_().m_82400_(radius * 0.5);
            if ((box.m_82371_(from, to).isPresent() || box.m_82390_(to)) && struck.add(foe.m_20148_())) {
                // Knockback follows the beam from start to end.
                shockFoe(foe, scale, to.m_82546_(from), kb, 0.15);
            }
        }
    }

    /** Hits each foe in a circle once per struck set. */
    private void ramOnce(Vec3 center, double radius, float scale, Vec3 away, double push, double lift) {
        // Uses the same circle test as zap, but 3 blocks tall each way in the box and with no
        // vertical filter. Because of struck, the 14 ram ticks of SLIDE hit each foe once unless
        // the set is cleared in between.
        float base = (float) m_21133_(Attributes.f_22281_);
        for (LivingEntity foe : m_9236_().m_6443_(LivingEntity.class,
                new AABB(center, center).m_82377_(radius + 0.5, 3.0, radius + 0.5),
                f -> isFoe(f) && f.m_20275_(center.f_82479_, f.m_20186_(), center.f_82481_)
                        <= (radius + f.m_20205_() * 0.5) * (radius + f.m_20205_() * 0.5))) {
            if (struck.add(foe.m_20148_())) {
                hurtFoe(foe, base * scale, away, push, lift);
            }
        }
    }

    /** Laser end point: from → at extended by reach, cut short by openTowards. */
    private Vec3 laserEnd(Vec3 from, Vec3 at, double reach) {
        // Extends the line through at by reach and lets openTowards shorten it. For example, an
        // aim point 6 blocks from the mouth with reach 4 gives a 10-block end before trimming. A
        // near-zero direction falls back to facing, so a beam still goes out when the aim point is
        // inside the mouth.
        Vec3 dir = at.m_82546_(from);
        if (dir.m_82556_() < 1.0E-4) {
            dir = facing();
        }
        Vec3 end = from.m_82549_(dir.m_82541_().m_82490_(dir.m_82553_() + reach));
        return openTowards(from, end);
    }

    // ------------------------------------------------------------------
    // Cooldowns, AI selection
    // ------------------------------------------------------------------

    @Override
    protected void tickCooldowns() {
        // Each cooldown counts down by 1 per call and stops at 0.
        knockdownCooldown = Math.max(0, knockdownCooldown - 1);
        voiceCooldown = Math.max(0, voiceCooldown - 1);
        rainCooldown = Math.max(0, rainCooldown - 1);
        grabCooldown = Math.max(0, grabCooldown - 1);
        domainCooldown = Math.max(0, domainCooldown - 1);
        // After 120 ticks without an arm hit, the meter drains 0.08 per tick, 1.6 per 20 ticks. A
        // full 54 would empty in 675 ticks.
        if (this.f_19797_ - lastArmHit > 120) {
            armMeter = Math.max(0, armMeter - 0.08F); // arm meter drains while the arm is left alone
        }
        LivingEntity target = m_5448_();
        // closeTicks falls twice as fast as it rises, so backing off briefly undoes a longer stay.
        if (target != null && m_20270_(target) < 7.0) {
            closeTicks++;
        } else {
            closeTicks = Math.max(0, closeTicks - 2);
        }
    }

    @Override
    protected boolean checkPhases(ServerLevel level, LivingEntity target) {
        // The intro comes first and turns to the target at once with faceNow instead of the capped
        // turn.
        if (introPending) {
            introPending = false;
            faceNow(target.m_20182_());
            start(INTRO, INTRO_TICKS);
            return true;
        }
        // The health crossing forces DOMAIN_RISE. The result is whatever startMove returns, which
        // is false while another action runs.
        if (crossed(0.5f, 1)) {
            return startMove(DOMAIN_RISE);
        }
        return false;
    }

    @Override
    protected boolean chooseMove(ServerLevel level, LivingEntity target, double distance) {
        // The opener and a queued voice win before any range logic. After them, in the second
        // phase, a 1 in 4 roll starts a domain while its cooldown is 0 and fewer than 2 have run.
        if (openerPending) {
            openerPending = false;
            return startMove(RAMPAGE_CHARGE);
        }
        if (voicePending && voiceCooldown == 0) {
            return startMove(VOICE);
        }
        boolean p2 = secondPhase();
        if (p2 && domainCooldown == 0 && domainsDone < 2 && this.f_19796_.m_188503_(4) == 0) {
            return startMove(DOMAIN_RISE);
        }
        // Center distance minus half of both widths. For example, 5 blocks between centers with
        // widths 4.2 and 0.6 gives 5 - 2.4 = 2.6: mid range, where STOMP gets weight 2 because the
        // gap is under 4.
        double gap = distance - (m_20205_() + target.m_20205_()) * 0.5;

        List<int[]> options = new ArrayList<>();
        if (isUnderHim(target) || gap < 1.5) {
            // Under or pressed against the body.
            add(options, STOMP, 3);
            // SLIDE_LOWER's weight doubles to 6 if the arm was hit within the last 60 ticks.
            add(options, SLIDE_LOWER, 3 + (this.f_19797_ - lastArmHit < 60 ? 3 : 0));
            add(options, SHOCK_RAISE, 2);
            if (closeTicks > 100 && rainCooldown == 0) {
                add(options, RAIN_CAST, 3);
            }
            // At close range the voice is offered only while nobody is already under it.
            if (voiceCooldown == 0 && voiceStarts.isEmpty()) {
                add(options, VOICE, 1);
            }
        } else if (gap < 9) {
            // Mid range.
            add(options, BEAM_CHARGE, 3);
            add(options, STOMP, gap < 4 ? 2 : 0);
            add(options, SHOCK_RAISE, 3);
            add(options, RAIN_CAST, rainCooldown == 0 ? 2 : 0);
            add(options, RAMPAGE_CHARGE, 1);
            add(options, GRAB_REAR, p2 && grabCooldown == 0 ? 3 : 0);
            // One roll in four empties the mid-range list, so the total is 0, chooseMove returns
            // false, and no move starts this call.
            if (this.f_19796_.m_188503_(4) == 0) {
                options.clear(); // sometimes pick nothing this time
            }
        } else {
            // Far.
            add(options, BEAM_CHARGE, 3);
            add(options, RAMPAGE_CHARGE, 2);
            add(options, RAIN_CAST, rainCooldown == 0 ? 3 : 0);
            add(options, SHOCK_RAISE, 2);
            add(options, GRAB_REAR, p2 && grabCooldown == 0 ? 3 : 0);
        }
        // Drops the last move and every weight of 0 or less. An empty result returns false.
        options.removeIf(o -> o[0] == lastMove || o[1] <= 0);
        int total = 0;
        for (int[] o : options) total += o[1];
        if (total == 0) {
            return false;
        }
        // Weighted pick: the roll is reduced by each weight in turn until it goes negative. For
        // example, STOMP 3, SLIDE_LOWER 3 and SHOCK_RAISE 2 give a total of 8; a roll of 5 leaves
        // 2 after STOMP and -1 after SLIDE_LOWER, so SLIDE_LOWER starts.
        int roll = this.f_19796_.m_188503_(total);
        for (int[] o : options) {
            if ((roll -= o[1]) < 0) {
                return startMove(o[0]);
            }
        }
        return false;
    }

    private static void add(List<int[]> options, int move, int weight) {
        options.add(new int[]{move, weight});
    }

    public boolean startMove(int move) {
        // Refused while any action runs and on a level that is not a ServerLevel. The cases below
        // cover exactly the ids in MOVES.
        if (getAction() != 0 || !(m_9236_() instanceof ServerLevel level)) {
            return false;
        }
        LivingEntity target = m_5448_();
        // lastMove and the breather counter are updated before the switch runs.
        lastMove = move;
        movesSinceBreather++;
        switch (move) {
            case RAMPAGE_CHARGE -> {
                start(RAMPAGE_CHARGE, RAMPAGE_CHARGE_TICKS);
                this.m_5496_(SoundEvents.f_11736_, 2.0F, 1.5F);
            }
            case BEAM_CHARGE -> {
                start(BEAM_CHARGE, BEAM_CHARGE_TICKS);
                this.m_5496_(SoundEvents.f_11739_, 2.5F, 0.6F);
                // The ring at the mouth marks the charge from its first tick.
                DivineLightEntity.ring(level, mouthPoint(), facing(), 2.4, 0xFFC23D, 0.16F, 30);
            }
            case STOMP -> {
                start(STOMP, STOMP_TICKS);
                this.m_5496_(SoundEvents.f_12363_, 1.6F, 0.6F);
            }
            case SHOCK_RAISE -> {
                start(SHOCK_RAISE, SHOCK_RAISE_TICKS);
                this.m_5496_(SoundEvents.f_11739_, 2.0F, 1.6F);
            }
            case RAIN_CAST -> {
                // The rain and grab cooldowns start when the move starts, not when it ends.
                rainCooldown = 160;
                start(RAIN_CAST, RAIN_CAST_TICKS);
            }
            case SLIDE_LOWER -> {
                start(SLIDE_LOWER, SLIDE_LOWER_TICKS);
                aimSlide(target);
            }
            case VOICE -> {
                voicePending = false;
                // Clears the pending flag and starts a 900-tick cooldown, which also blocks the
                // half-break trigger for that long.
                voiceCooldown = 900;
                start(VOICE, VOICE_TICKS);
            }
            case GRAB_REAR -> {
                grabCooldown = 220;
                start(GRAB_REAR, GRAB_REAR_TICKS);
                this.m_5496_(SoundEvents.f_12363_, 2.0F, 0.5F);
                // landing starts at the target's position, or 5 blocks ahead without a target.
                // grabRear keeps updating it until tick 22.
                landing = target != null ? target.m_20182_()
                        : m_20182_().m_82549_(facing().m_82490_(5.0));
            }
            case DOMAIN_RISE -> startDomain(target);
            default -> {
                return false;
            }
        }
        return true;
    }

    /** Delays the next move choice by at least the given ticks. */
    public void holdMoves(int ticks) {
        // Uses the larger of the two values, so a longer existing moveCooldown is never shortened.
        moveCooldown = Math.max(moveCooldown, ticks);
    }

    private void breather() {
        // On every third move since the last long rest, rest gets 38 to 47 ticks; otherwise it
        // gets 14 to 23.
        if (movesSinceBreather >= 3) {
            movesSinceBreather = 0;
            rest(38 + this.f_19796_.m_188503_(10));
        } else {
            rest(14 + this.f_19796_.m_188503_(10));
        }
    }

    @Override
    protected void faceTowards(Vec3 at) {
        // Skipped when the point is within 0.01 blocks horizontally, where the angle has no
        // meaning.
        if (at.m_82531_(m_20185_(), at.f_82480_, m_20189_()) < 1.0E-4) {
            return;
        }
        this.m_21563_().m_24950_(at.f_82479_, at.f_82480_ + 1.0, at.f_82481_, 30.0F, 30.0F);
        // atan2 of dz and dx, converted to degrees, minus 90. For example, a point due +x gives
        // atan2 of 0 and a wanted yaw of -90.
        float want = (float) (Mth.m_14136_(at.f_82481_ - m_20189_(), at.f_82479_ - m_20185_())
                * 57.29577951308232) - 90.0F;
        // The wrapped difference is clamped to ±TURN. A target 90 degrees off therefore takes 12
        // calls to face (90 / 8 = 11.25).
        float yaw = this.m_146908_() + Mth.m_14036_(Mth.m_14177_(want - this.m_146908_()), -TURN, TURN);
        this.m_146922_(yaw);
        // Body and head yaw are set to match. left() reads f_20883_, so it follows the new
        // heading.
        this.f_20883_ = yaw;
        this.f_20885_ = yaw;
    }

    private void faceNow(Vec3 at) {
        if (at.m_82531_(m_20185_(), at.f_82480_, m_20189_()) < 1.0E-4) {
            return;
        }
        // Same yaw formula as faceTowards, but with no clamp; it is used only for the intro.
        float yaw = (float) (Mth.m_14136_(at.f_82481_ - m_20189_(), at.f_82479_ - m_20185_())
                * 57.29577951308232) - 90.0F;
        this.m_146922_(yaw);
        this.f_20883_ = yaw;
        this.f_20885_ = yaw;
    }

    // ------------------------------------------------------------------
    // Move execution
    // ------------------------------------------------------------------

    @Override
    protected void whileActing(ServerLevel level, int action, @Nullable LivingEntity target, int t) {
        // t is the number of ticks into the current stage. Short stage bodies are written inline
        // here; longer ones are in the per-move methods below.
        switch (action) {
            case INTRO -> intro(level, target, t);
            case RAMPAGE_CHARGE -> {
                still();
                faceFoe(target);
                gather(level, t, 0.8);
            }
            case RAMPAGE_FIRE -> rampage(level, target, t);
            case BEAM_CHARGE -> beamCharge(level, target, t);
            case BEAM_FIRE -> beamFire(level, target, t);
            case BEAM_STRIP -> {
                still();
                // At tick 6 each saved point erupts with a delay of 1 + i/2 in integer steps, so
                // the points go off in pairs along the sweep. 12 points give delays 1 to 6.
                if (t == 6) {
                    for (int i = 0; i < beamPoints.size(); i++) {
                        Vec3 p = beamPoints.get(i);
                        WiseVoiceSpark.spawn(this, 1,
                                p.f_82479_, p.f_82480_, p.f_82481_, 1 + i / 2, 1.3, 0.6F);
                    }
                    this.m_5496_(SoundEvents.f_12521_, 2.0F, 1.2F);
                }
            }
            case STOMP -> stomp(level, target, t);
            case SHOCK_RAISE -> shockRaise(level, target, t);
            case SHOCK_SLAM -> shockSlam(level, t);
            case RAIN_CAST -> rainCast(level, target, t);
            case RAIN_FALL -> still();
            case RAIN_LASER -> {
                still();
                faceFoe(target);
                // The rain follow-up laser fires once, at tick 10, at 0.4 of the target's height.
                if (t == 10 && target != null) {
                    fireLaser(level, target.m_20182_().m_82520_(0,
                            target.m_20206_() * 0.4, 0), 1.0F, 0.8F);
                }
            }
            case SLIDE_LOWER -> {
                still();
                // Sound cue 3 ticks before SLIDE itself starts.
                if (t == SLIDE_LOWER_TICKS - 3) {
                    this.m_5496_(SoundEvents.f_12361_, 2.0F, 0.5F);
                }
            }
            case SLIDE -> slide(level, t);
            case SLIDE_RECOVER -> still();
            case VOICE -> voice(level, target, t);
            case GRAB_REAR -> grabRear(level, target, t);
            case GRAB_LEAP -> {
                faceTowards(landing);
                // When followArc reports the landing, grabLand starts the next stage itself. If it
                // has not reported by tick 20, the GRAB_LEAP case in finishAction calls grabLand
                // instead.
                if (followArc(t)) {
                    grabLand(level, target);
                }
            }
            case GRAB_LAND -> still();
            case GRAB_HOLD -> grabHold(level, t);
            case GRAB_THROW -> grabThrow(level, t);
            case KNOCKDOWN -> {
                still();
                if (t == 0) {
                    this.m_5496_(SoundEvents.f_12362_, 2.0F, 0.5F);
                    this.m_5496_(SoundEvents.f_11700_, 2.0F, 0.6F);
                }
                // Tick 11 is where the KNOCKDOWN window reaches full, so the dust and thud match
                // the body reaching the ground.
                if (t == 11) {
                    Vec3 at = headPoint().m_82492_(0, 1.2, 0);
                    dustBurst(level, at, 3.0);
                    level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_,
                            SoundEvents.f_11913_, SoundSource.HOSTILE, 1.0F, 0.5F);
                }
            }
            case DOWNED -> {
                still();
                // A heavy head blow sets actionTicks to 1, so DOWNED ends and GET_UP starts on the
                // next tick.
                if (getUpNow) {
                    actionTicks = 1; // next tick ends the wait
                }
                // Every 10 ticks, sparks at the arm and smoke at the head mark the two parts that
                // take damage.
                if (t % 10 == 0) {
                    Vec3 at = parts[PART_ARM].m_20182_().m_82520_(0, 0.6, 0);
                    level.m_8767_(ParticleTypes.f_175830_,
                            at.f_82479_, at.f_82480_, at.f_82481_, 4, 0.4, 0.3, 0.4, 0.1);
                    Vec3 head = headPoint();
                    level.m_8767_(ParticleTypes.f_175828_,
                            head.f_82479_, head.f_82480_ + 0.5, head.f_82481_, 2, 0.8, 0.6, 0.8, 0.02);
                }
            }
            case GET_UP -> {
                still();
                if (t == 6) {
                    this.m_5496_(SoundEvents.f_12363_, 1.6F, 0.5F);
                }
            }
            case DOMAIN_RISE -> domainRise(level, t);
            case DOMAIN_STORM -> domainStorm(level, target, t);
            case DOMAIN_FLOOR -> domainFloor(level, t);
            case DOMAIN_RETURN -> domainReturn(t);
            default -> still();
        }
    }

    @Override
    protected void finishAction(ServerLevel level, int action, @Nullable LivingEntity target) {
        switch (action) {
            case INTRO -> {
                openerPending = true;
                // A short rest of 4; the next choice then sees openerPending and opens with the
                // rampage.
                rest(4);
            }
            case RAMPAGE_CHARGE -> start(RAMPAGE_FIRE, RAMPAGE_FIRE_TICKS);
            case BEAM_CHARGE -> {
                // The sweep is aimed at where the target stands when the charge ends, not where it
                // stood during the charge.
                Vec3 at = target != null ? target.m_20182_()
                        : m_20182_().m_82549_(facing().m_82490_(10.0));
                beamYaw = (float) (Mth.m_14136_(at.f_82481_ - m_20189_(), at.f_82479_ - m_20185_())
                        * 57.29577951308232) - 90.0F;
                beamSide = this.f_19796_.m_188499_() ? 1 : -1;
                // Horizontal distance clamped to 6..18. For example, a target 25 blocks away gives
                // 18, and one 4 blocks away gives 6.
                beamRange = Mth.m_14008_(Math.sqrt(at.m_82531_(m_20185_(), at.f_82480_, m_20189_())), 6.0, 18.0);
                beamPoints.clear();
                start(BEAM_FIRE, BEAM_FIRE_TICKS);
                this.m_5496_(SoundEvents.f_12001_, 3.0F, 0.6F);
            }
            case BEAM_FIRE -> start(BEAM_STRIP, BEAM_STRIP_TICKS);
            case SHOCK_RAISE -> start(SHOCK_SLAM, SHOCK_SLAM_TICKS);
            case RAIN_CAST -> start(RAIN_FALL, RAIN_FALL_TICKS);
            case RAIN_FALL -> {
                // RAIN_LASER follows only with a target, and only in the second phase or after any
                // knockdown.
                if (target != null && (secondPhase() || timesDowned > 0)) {
                    start(RAIN_LASER, RAIN_LASER_TICKS);
                } else {
                    breather();
                }
            }
            case SLIDE_LOWER -> {
                start(SLIDE, SLIDE_TICKS);
                this.m_5496_(SoundEvents.f_12357_, 2.0F, 0.5F);
            }
            case SLIDE -> start(SLIDE_RECOVER, SLIDE_RECOVER_TICKS);
            case GRAB_REAR -> {
                // Leap at the landing spot, stopping just short of it.
                aimDash(target);
                // Stops 1.2 blocks short along the facing but keeps landing's height, so the leap
                // ends level with the target's feet.
                Vec3 spot = landing.m_82546_(facing().m_82490_(1.2));
                beginArc(new Vec3(spot.f_82479_, landing.f_82480_, spot.f_82481_), 5.0, GRAB_LEAP_TICKS);
                // The stage gets 20 ticks for a 16-tick arc, leaving slack for followArc to report
                // the landing.
                start(GRAB_LEAP, 20);
                this.m_5496_(SoundEvents.f_12357_, 2.0F, 0.6F);
            }
            // Fallback landing when the arc has not reported within the 20 ticks.
            case GRAB_LEAP -> grabLand(level, target);
            case GRAB_HOLD -> start(GRAB_THROW, GRAB_THROW_TICKS);
            case GRAB_THROW -> {
                release();
                breather();
            }
            case KNOCKDOWN -> start(DOWNED, DOWNED_TICKS);
            case DOWNED -> {
                // Cleared so a heavy blow from this downing cannot shorten a later one.
                getUpNow = false;
                start(GET_UP, GET_UP_TICKS);
            }
            case GET_UP -> {
                // The 160-tick cooldown starts only after getting up, so the whole down sequence
                // plus 160 ticks passes before the next knockdown.
                knockdownCooldown = 160;
                rest(20);
            }
            case DOMAIN_RISE -> start(DOMAIN_STORM, DOMAIN_STORM_TICKS);
            case DOMAIN_STORM -> {
                start(DOMAIN_FLOOR, DOMAIN_FLOOR_TICKS);
                // The floor field spawns as the storm ends, with the same red and strike ticks
                // that domainFloor uses for its own warning and bolts.
                WiseVoiceField.spawn(this, DOMAIN_RADIUS, DOMAIN_RED, DOMAIN_STRIKE, 3.0F);
                this.m_5496_(SoundEvents.f_11736_, 3.0F, 0.5F);
                tellNearby("message.wukong.captain_wise_voice.floor", ChatFormatting.YELLOW);
            }
            case DOMAIN_FLOOR -> {
                // Captures the hovering orb's position so domainReturn starts from it.
                orbFrom = orbPosition();
                start(DOMAIN_RETURN, DOMAIN_RETURN_TICKS);
            }
            case DOMAIN_RETURN -> {
                // The orb is hidden only now; until this point headPoint and mouthPoint follow it.
                this.f_19804_.m_135381_(DATA_ORB_OUT, false);
                // domainsDone counts only completed domains, and chooseMove's cap of 2 reads it.
                domainCooldown = 900;
                domainsDone++;
                rest(30);
            }
            default -> breather();
        }
    }

    // ---- per-move bodies ----

    private void intro(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        faceFoe(target);
        if (t == 2) {
            this.m_5496_(SoundEvents.f_215781_, 2.0F, 0.7F);
        }
        // At tick 30, inside the rear window of 28 to 38, the roar sounds and every foe within 14
        // blocks of the box gets MobEffects.f_19597_ at amplifier 3 for 20 ticks.
        if (t == 30) {
            Vec3 head = headPoint();
            this.m_5496_(SoundEvents.f_12363_, 3.0F, 0.45F);
            this.m_5496_(SoundEvents.f_11700_, 3.0F, 0.5F);
            sonic(head, 14.0, 22);
            for (LivingEntity foe : level.m_6443_(LivingEntity.class,
                    m_20191_().m_82400_(14.0), this::isFoe)) {
                foe.m_147207_(new MobEffectInstance(MobEffects.f_19597_, 20, 3), this);
            }
        }
    }

    /** Sonic ring effect. */
    private void sonic(Vec3 at, double radius, int ticks) {
        // Calls WiseVoiceSpark.spawn with 2, the ring's tick count and radius, and 0F.
        WiseVoiceSpark.spawn(this, 2, at.f_82479_, at.f_82480_, at.f_82481_, ticks, radius, 0F);
    }

    /** Charge particles drawn into the mouth. */
    private void gather(ServerLevel level, int t, double size) {
        // Three particles a tick start 2 to 3.5 blocks from the mouth. With a count of 0, the
        // three offset values are sent as the particle's motion, here -0.12 times the start
        // offset, so each particle drifts back into the mouth.
        Vec3 mouth = mouthPoint();
        for (int i = 0; i < 3; i++) {
            Vec3 dir = randomDirection(-1.0).m_82490_(2.0 + this.f_19796_.m_188500_() * 1.5);
            Vec3 from = mouth.m_82549_(dir);
            Vec3 velocity = dir.m_82490_(-0.12);
            level.m_8767_(ParticleTypes.f_175830_,
                    from.f_82479_, from.f_82480_, from.f_82481_, 0,
                    velocity.f_82479_, velocity.f_82480_, velocity.f_82481_, 1.0);
        }
        // Every 5 ticks a larger puff at the mouth is spread by 0.4 × size.
        if (t % 5 == 0) {
            level.m_8767_(ParticleTypes.f_123810_, mouth.f_82479_, mouth.f_82480_, mouth.f_82481_,
                    2, size * 0.4, size * 0.4, size * 0.4, 0.02);
        }
    }

    // ---- Rampage ----

    private void rampage(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        Vec3 mouth = mouthPoint();
        // For ticks 0 to 45, two thin beams go out each tick. n = t × 2 + i numbers them 0 to 91,
        // and rampageSpot sends every fifth n near the target. Each end point gets a zap of radius
        // 1 at scale 0.25.
        if (t < 46) {
            for (int i = 0; i < 2; i++) {
                Vec3 spot = rampageSpot(target, t * 2 + i);
                Vec3 end = laserEnd(mouth, spot, 0.0);
                DivineLightEntity.beam(level, mouth, end, 0xFFC23D, 0.10F, 5);
                zap(end, 1.0, 0.25F);
                level.m_8767_(ParticleTypes.f_175830_,
                        end.f_82479_, end.f_82480_ + 0.1, end.f_82481_, 5, 0.2, 0.1, 0.2, 0.2);
                // A crack on one beam end in three, at random.
                if (this.f_19796_.m_188503_(3) == 0) {
                    groundCrack(level, end, 0.3);
                }
            }
            if (t % 4 == 0) {
                this.m_5496_(SoundEvents.f_11928_, 1.2F, 1.5F + this.f_19796_.m_188501_() * 0.3F);
            }
        }
        // Warning sound 6 ticks before the big laser.
        if (t == RAMPAGE_BIG - 6) {
            this.m_5496_(SoundEvents.f_11739_, 2.0F, 1.2F);
        }
        if (t == RAMPAGE_BIG) {
            // Aimed at 0.4 of the target's height, or 10 blocks ahead with no target. fireLaser
            // replaces this aim when the target is under the body.
            Vec3 at = target != null ? target.m_20182_().m_82520_(0, target.m_20206_() * 0.4, 0)
                    : m_20182_().m_82549_(facing().m_82490_(10.0));
            fireLaser(level, at, 1.2F, 0.9F);
        }
    }

    /** Mostly random ground spots ahead; every fifth lands near the target. */
    private Vec3 rampageSpot(@Nullable LivingEntity target, int n) {
        // When n % 5 == 0, the spot is within 2 blocks of the target on each axis, at its feet
        // height, unless the target is under the body. Otherwise it is a random spot within ±75
        // degrees of the yaw and 3.5 to 16 blocks out, at the boss's feet height.
        if (target != null && n % 5 == 0 && !isUnderHim(target)) {
            // Within two blocks of the target.
            Vec3 near = target.m_20182_().m_82520_(
                    (this.f_19796_.m_188500_() - 0.5) * 4.0, 0,
                    (this.f_19796_.m_188500_() - 0.5) * 4.0);
            return new Vec3(near.f_82479_, target.m_20186_(), near.f_82481_);
        }
        // Anywhere within 75° of facing, 3.5 to 16 blocks out.
        double angle = (this.f_19796_.m_188500_() - 0.5) * 150.0;
        double distance = 3.5 + this.f_19796_.m_188500_() * 12.5;
        Vec3 dir = Vec3.m_82498_(0.0F, this.m_146908_() + (float) angle);
        Vec3 spot = m_20182_().m_82549_(dir.m_82490_(distance));
        return new Vec3(spot.f_82479_, m_20186_(), spot.f_82481_);
    }

    /** One big laser from the mouth; aimed straight ahead instead if the target is under him. */
    private void fireLaser(ServerLevel level, Vec3 at, float scale, float width) {
        // When the target is under the body, the aim becomes a point 7 blocks straight ahead at
        // the boss's feet height.
        LivingEntity target = m_5448_();
        if (target != null && isUnderHim(target)) {
            at = m_20182_().m_82549_(facing().m_82490_(7.0));
            at = new Vec3(at.f_82479_, m_20186_(), at.f_82481_);
        }
        Vec3 mouth = mouthPoint();
        // Reach 4 carries the beam past the aim point, and the hit radius is width + 0.6. struck
        // is not cleared here, so a foe already in the set takes no damage from this shot.
        Vec3 end = laserEnd(mouth, at, 4.0);
        DivineLightEntity.lance(level, mouth, end, 0xFFB01E, width, 12);
        DivineLightEntity.beam(level, mouth, end, 0xFFEDB0, width * 0.35F, 8);
        laserStrike(mouth, end, width + 0.6, scale, 0.9);
        // The impact spark takes the lower of the end height and the aim height.
        WiseVoiceSpark.spawn(this, 1,
                end.f_82479_, Math.min(end.f_82480_, at.f_82480_), end.f_82481_, 1, 1.6, 0.4F);
        this.m_5496_(SoundEvents.f_12001_, 3.0F, 0.8F);
        level.m_6263_(null, end.f_82479_, end.f_82480_, end.f_82481_,
                SoundEvents.f_12089_, SoundSource.HOSTILE, 1.4F, 1.4F);
    }

    // ---- Beam Cannon ----

    private void beamCharge(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        faceFoe(target);
        gather(level, t, 1.2);
        // From tick 1, every 4 ticks, a thin beam marks a random point within 1 block of the
        // target on each axis.
        if (target != null && t % 4 == 1) { // thin aiming beams around the target
            Vec3 mouth = mouthPoint();
            Vec3 mark = target.m_20182_().m_82520_(
                    (this.f_19796_.m_188500_() - 0.5) * 2.0, 0.1,
                    (this.f_19796_.m_188500_() - 0.5) * 2.0);
            DivineLightEntity.beam(level, mouth, laserEnd(mouth, mark, 0.0), 0xE4F0FF, 0.04F, 3);
        }
        if (t == 18) {
            this.m_5496_(SoundEvents.f_215772_, 2.0F, 1.5F);
        }
    }

    /** Sweeps the beam 36° across the ground, leaving points for the strip. */
    private void beamFire(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        // The sweep runs linearly from -18 to +18 degrees over ticks 0 to 23, times beamSide. For
        // example, t=12 gives -18 + 36 × 12/23 ≈ 0.78 degrees.
        float sweep = beamSide * (-18.0F + 36.0F * t / (float) (BEAM_FIRE_TICKS - 1));
        float yaw = beamYaw + sweep;
        // The body turns toward the sweep through Mth.m_14148_ with a step of 3, while the beam
        // uses the exact sweep yaw from the first tick.
        m_146922_(Mth.m_14148_(m_146908_(), yaw, 3.0F));
        this.f_20883_ = m_146908_();
        this.f_20885_ = m_146908_();
        Vec3 dir = Vec3.m_82498_(0.0F, yaw);
        // The ground point uses the target's feet height when there is a target, otherwise the
        // boss's.
        double groundY = target != null ? target.m_20186_() : m_20186_();
        Vec3 ground = new Vec3(m_20185_() + dir.f_82479_ * beamRange, groundY,
                m_20189_() + dir.f_82481_ * beamRange);
        Vec3 mouth = mouthPoint();
        Vec3 end = laserEnd(mouth, ground, 5.0);
        DivineLightEntity.beam(level, mouth, end, 0xFFB01E, 0.7F, 2);
        DivineLightEntity.beam(level, mouth, end, 0xFFC23D, 1.6F, 2);
        // Hit radius 1.3 at scale 1.5. Because of struck, each foe is hit once across the whole
        // sweep unless the set is cleared.
        laserStrike(mouth, end, 1.3, 1.5F, 0.7);
        level.m_8767_(ParticleTypes.f_175830_,
                ground.f_82479_, ground.f_82480_ + 0.2, ground.f_82481_, 8, 0.4, 0.2, 0.4, 0.25);
        groundCrack(level, ground, 0.5);
        // Even ticks store the ground point for BEAM_STRIP: 12 points over 24 ticks.
        if (t % 2 == 0) {
            beamPoints.add(ground);
        }
        if (t % 6 == 0) {
            this.m_5496_(SoundEvents.f_11737_, 2.0F, 1.6F);
        }
    }

    // ---- Stomp ----

    private void stomp(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        // Tracks the target until tick 11, then holds the heading through the impact at 16.
        if (t < STOMP_HIT - 4) { // track, then commit
            faceFoe(target);
        }
        if (t == STOMP_HIT) {
            Vec3 middle = bodyPoint(0, 0, 1.5);
            // At impact, strike and strikeAround both use scale 1.0. The ring is centred 1.5 ahead
            // with radius 2.6, and dust bursts at both forepaws.
            strike(4.2, 75.0, 1.0F, 1.0, 0.35);        // in front
            strikeAround(middle, 2.6, 1.0F, 1.0, 0.35); // belly ring
            dustBurst(level, bodyPoint(-1.41, 0, 1.3), 1.4);
            dustBurst(level, bodyPoint(1.41, 0, 1.3), 1.4);
            sonic(middle.m_82520_(0, 0.15, 0), 5.0, 10);
            this.m_5496_(SoundEvents.f_11913_, 1.4F, 0.55F);
            this.m_5496_(SoundEvents.f_12361_, 2.5F, 0.4F);
        }
    }

    // ---- Shock Slam ----

    private void shockRaise(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        faceFoe(target);
        Vec3 paw = rightPaw();
        level.m_8767_(ParticleTypes.f_175830_,
                paw.f_82479_, paw.f_82480_ + 0.3, paw.f_82481_, 4, 0.4, 0.4, 0.4, 0.15);
        // Bolts from tick 9 onward, every 3 ticks, from the raised paw.
        if (t % 3 == 0 && t > 6) {
            DivineLightEntity.bolt(level, paw.m_82520_(0, 0.4, 0),
                    paw.m_82549_(randomDirection(-0.6).m_82490_(1.2 + this.f_19796_.m_188500_())),
                    0xFFC23D, 0.08F, 3);
        }
        if (t == 12) {
            this.m_5496_(SoundEvents.f_215772_, 2.0F, 1.8F);
        }
    }

    private void shockSlam(ServerLevel level, int t) {
        still();
        // The slam lands at tick 2, while armRaised is still falling. Foes count if their centre
        // is under 2.6 blocks away horizontally, with no width allowance as in zap. They are
        // shocked at 1.1 with push 1.2 and lift 0.4; then WiseVoiceWave is spawned with 16.0 and
        // 0.8F.
        if (t == 2) {
            Vec3 paw = bodyPoint(-1.41, 0, 1.3);
            for (LivingEntity foe : level.m_6443_(LivingEntity.class,
                    new AABB(paw, paw).m_82377_(3.1, 2.5, 3.1),
                    f -> isFoe(f) && f.m_20275_(paw.f_82479_, f.m_20186_(), paw.f_82481_) < 2.6 * 2.6)) {
                shockFoe(foe, 1.1F, foe.m_20182_().m_82546_(paw), 1.2, 0.4);
            }
            WiseVoiceWave.spawn(this, paw, 16.0, 0.8F);
            sonic(paw.m_82520_(0, 0.2, 0), 3.5, 8);
            for (int i = 0; i < 4; i++) {
                DivineLightEntity.bolt(level, paw.m_82520_(0, 2.5, 0),
                        paw.m_82549_(randomFlat().m_82490_(2.0)), 0xFFC23D, 0.10F, 5);
            }
            dustBurst(level, paw, 1.6);
            this.m_5496_(SoundEvents.f_12089_, 3.0F, 0.8F);
            this.m_5496_(SoundEvents.f_11913_, 1.2F, 0.6F);
        }
    }

    // ---- Thunder Rain ----

    private void rainCast(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        faceFoe(target);
        // Charge particles for the first 12 ticks, then the skyward bolt at tick 12.
        if (t < 12) {
            gather(level, t, 0.8);
        }
        if (t == 12) {
            Vec3 mouth = mouthPoint();
            DivineLightEntity.bolt(level, mouth, mouth.m_82520_(0, 12.0, 0), 0xFFC23D, 0.35F, 8);
            sonic(mouth, 2.5, 8);
            this.m_5496_(SoundEvents.f_12521_, 2.5F, 1.0F);
        }
        // Three waves at ticks 12, 17 and 22 hold 5, 4 and 4 sparks. Positions are read from the
        // target at each wave, so later waves follow a moving target, and each spark gets a tick
        // value of 20 to 24.
        if (target != null && (t == 12 || t == 17 || t == 22)) {
            // The first strike of the first two waves lands on the target, the rest 2-6 blocks around.
            int count = t == 12 ? 5 : 4;
            for (int i = 0; i < count; i++) {
                Vec3 spot;
                if (i == 0 && t != 22) {
                    spot = target.m_20182_();
                } else {
                    double angle = this.f_19796_.m_188500_() * 6.2831854820251465;
                    double r = 2.0 + this.f_19796_.m_188500_() * 4.0;
                    spot = target.m_20182_().m_82520_(Math.cos(angle) * r, 0, Math.sin(angle) * r);
                }
                // Sparks sit at the target's feet height, whatever the ground under the ring.
                WiseVoiceSpark.spawn(this, 0, spot.f_82479_, target.m_20186_(),
                        spot.f_82481_, 20 + this.f_19796_.m_188503_(5), 1.6, 0.8F);
            }
        }
    }

    // ---- Slide ----

    /** Left or right, toward the target's side, committed at wind-up. */
    private void aimSlide(@Nullable LivingEntity target) {
        // side is the target's offset projected on left(), so a positive value means left. Under
        // 0.4 blocks off the axis, a coin flip picks the side. For example, a target 3 blocks to
        // the right gives -3, so slideDir is left() × -1.
        Vec3 left = left();
        double side = target == null ? 0
                : target.m_20182_().m_82546_(m_20182_()).m_82526_(left);
        if (Math.abs(side) < 0.4) {
            side = this.f_19796_.m_188499_() ? 1 : -1;
        }
        slideDir = left.m_82490_(Math.signum(side));
    }

    private void slide(ServerLevel level, int t) {
        // Sets horizontal velocity to 0.42 per tick along slideDir and keeps the vertical part.
        // This and the two calls after it run on every SLIDE tick.
        m_20334_(slideDir.f_82479_ * 0.42, this.m_20184_().f_82480_, slideDir.f_82481_ * 0.42);
        this.f_19812_ = true;
        m_21573_().m_26573_();
        // The ram circle sits 1.6 ahead in the slide direction, with radius 2.6, scale 1.1 and
        // push 1.6.
        ramOnce(m_20182_().m_82549_(slideDir.m_82490_(1.6)), 2.6, 1.1F, slideDir, 1.6, 0.3);
        if (t % 2 == 0) {
            groundCrack(level, m_20182_().m_82549_(slideDir.m_82490_(1.8)), 0.8);
            level.m_8767_(ParticleTypes.f_123796_, m_20185_(), m_20186_() + 0.3, m_20189_(),
                    4, 1.5, 0.2, 1.5, 0.02);
        }
    }

    // ---- Demonic Voice ----

    private void voice(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        if (t < VOICE_HIT) {
            faceFoe(target); // finish the turn, then loose the call
        }
        if (t == VOICE_HIT) {
            Vec3 head = headPoint();
            this.m_5496_(SoundEvents.f_11699_, 4.0F, 0.5F);
            this.m_5496_(SoundEvents.f_11700_, 4.0F, 0.6F);
            this.m_5496_(SoundEvents.f_215771_, 1.2F, 1.6F);
            sonic(head, 18.0, 26);
            sonic(head.m_82492_(0, 1.6, 0), 12.0, 20);
            level.m_8767_(ParticleTypes.f_123758_,
                    head.f_82479_, head.f_82480_ + 1.0, head.f_82481_, 16, 2.0, 1.0, 2.0, 1.0);
            // The voice is applied on the same tick as the sound and rings, once per VOICE.
            applyVoice(level);
        }
    }

    // ---- Grab ----

    private void grabRear(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        faceFoe(target);
        // The landing spot is committed from tick 22; from tick 21 on, canBeKnockedDown already
        // refuses.
        if (target != null && t < 22) {
            landing = target.m_20182_(); // tracked until commit
        }
        // Every 3 ticks both forepaws spark, at a height that follows the rear.
        if (t % 3 == 0) {
            for (Vec3 paw : new Vec3[]{bodyPoint(-1.41, 2.2 + reared() * 2.4, 1.6),
                    bodyPoint(1.41, 2.2 + reared() * 2.4, 1.6)}) {
                level.m_8767_(ParticleTypes.f_175830_, paw.f_82479_, paw.f_82480_, paw.f_82481_,
                        3, 0.3, 0.4, 0.3, 0.1);
            }
        }
        if (t == 8) {
            tellNearby("message.wukong.captain_wise_voice.grab", ChatFormatting.YELLOW);
            this.m_5496_(SoundEvents.f_11739_, 2.0F, 1.8F);
        }
    }

    /**
     * Reached either from the arc or from the GRAB_LEAP fallback, and it starts the next stage in
     * both branches.
     */
    private void grabLand(ServerLevel level, @Nullable LivingEntity target) {
        m_20242_(false);
        dustBurst(level, m_20182_(), 3.0);
        this.m_5496_(SoundEvents.f_11913_, 1.6F, 0.5F);
        Vec3 pin = bodyPoint(0, 0, 1.2);
        // Catches a foe within 2.8 blocks horizontally of a point 1.2 ahead, within 1.8 vertically
        // and not grab immune. Otherwise the slam of radius 3.5 hits around the boss.
        if (target != null && isFoe(target)
                && target.m_20275_(pin.f_82479_, target.m_20186_(), pin.f_82481_) < 2.8 * 2.8
                && Math.abs(target.m_20186_() - m_20186_()) < 1.8
                && !FormLogic.grabImmune(target)) {
            grabbed = target;
            start(GRAB_HOLD, GRAB_HOLD_TICKS);
            tellNearby("message.wukong.captain_wise_voice.caught", ChatFormatting.RED);
        } else {
            strikeAround(m_20182_(), 3.5, 0.9F, 1.0, 0.3); // the slam lands instead
            sonic(m_20182_().m_82520_(0, 0.2, 0), 5.0, 10);
            start(GRAB_LAND, GRAB_LAND_TICKS);
        }
    }

    private void grabHold(ServerLevel level, int t) {
        still();
        LivingEntity victim = grabbed;
        // Ends the hold early when the victim is gone, fails m_6084_, or m_20280_ exceeds 64.0.
        // GRAB_THROW still plays, with nobody held.
        if (victim == null || !victim.m_6084_() || victim.m_20280_(this) > 64.0) {
            release();
            start(GRAB_THROW, GRAB_THROW_TICKS);
            return;
        }
        // pin runs on every tick, resetting the victim's position and motion each time.
        pin(victim);
        // t % 6 == 3 gives shocks at ticks 3, 9, 15, 21 and 27 of the 28-tick hold: five in all.
        if (t % 6 == 3) {
            // Shock the held foe every 6 ticks, bypassing invulnerability frames.
            victim.f_19802_ = 0;
            shockFoe(victim, 0.12F, Vec3.f_82478_, 0, 0);
            // Pins again straight after the shock, so any knockback from it is undone on the same
            // tick.
            pin(victim);
            Vec3 at = victim.m_20182_().m_82520_(0, 0.8, 0);
            DivineLightEntity.bolt(level, rightPaw().m_82520_(0, 0.5, 0), at, 0xFFC23D, 0.08F, 3);
            this.m_5496_(SoundEvents.f_11692_, 1.0F, 0.5F);
        }
    }

    /** Holds the victim in place under the front of the body. */
    private void pin(LivingEntity victim) {
        // Both branches make the same m_6021_ call. The victim is placed 1.2 ahead at the boss's
        // feet height, its motion is zeroed and f_19864_ is set.
        Vec3 pin = bodyPoint(0, 0, 1.2);
        if (victim instanceof ServerPlayer player) {
            player.m_6021_(pin.f_82479_, m_20186_(), pin.f_82481_);
        } else {
            victim.m_6021_(pin.f_82479_, m_20186_(), pin.f_82481_);
        }
        victim.m_20256_(Vec3.f_82478_);
        victim.f_19864_ = true;
    }

    private void grabThrow(ServerLevel level, int t) {
        still();
        LivingEntity victim = grabbed;
        if (t == 2) { // toss the victim straight up
            dustBurst(level, m_20182_(), 3.2);
            this.m_5496_(SoundEvents.f_11913_, 2.0F, 0.6F);
            if (victim != null && victim.m_6084_()) {
                victim.f_19802_ = 0;
                shockFoe(victim, 0.5F, Vec3.f_82478_, 0, 0);
                // Only vertical speed is given; the laser follows 7 ticks later, at tick 9.
                victim.m_20334_(0, 1.15, 0);
                victim.f_19864_ = true;
            }
        }
        if (t == 9 && victim != null && victim.m_6084_()) {
            // Laser the airborne victim.
            victim.f_19802_ = 0;
            // Emptying struck lets this laser hit the victim even if it was struck earlier in this
            // set.
            struck.clear();
            Vec3 mouth = mouthPoint();
            Vec3 at = victim.m_20182_().m_82520_(0, victim.m_20206_() * 0.5, 0);
            // Reach 10 past the victim, scale 2.0 and knockback 2.5. release follows at once, so
            // the release in finishAction finds nothing left to drop.
            Vec3 end = laserEnd(mouth, at, 10.0);
            DivineLightEntity.lance(level, mouth, end, 0xFFB01E, 1.0F, 12);
            DivineLightEntity.beam(level, mouth, end, 0xFFEDB0, 0.4F, 8);
            laserStrike(mouth, end, 1.6, 2.0F, 2.5);
            this.m_5496_(SoundEvents.f_12001_, 3.0F, 0.7F);
            this.m_5496_(SoundEvents.f_12089_, 2.0F, 1.0F);
            release();
        }
    }

    private void release() {
        grabbed = null;
    }

    // ---- Domain ----

    private void startDomain(@Nullable LivingEntity target) {
        // For example, a target 20 blocks away puts the midpoint 10 out, which is capped to 7
        // along the same direction; the orb then rises to 8.5 above the boss's feet there.
        orbFrom = headPoint();
        // The orb goes over the midpoint to the target, at most 7 blocks out.
        Vec3 spot;
        if (target != null) {
            Vec3 mid = m_20182_().m_165921_(target.m_20182_(), 0.5);
            Vec3 flat = new Vec3(mid.f_82479_ - m_20185_(), 0, mid.f_82481_ - m_20189_());
            if (flat.m_82553_() > 7.0) {
                flat = flat.m_82541_().m_82490_(7.0);
            }
            spot = m_20182_().m_82520_(flat.f_82479_, 0, flat.f_82481_);
        } else {
            // With no target, the spot is 4 blocks ahead.
            spot = m_20182_().m_82549_(facing().m_82490_(4.0));
        }
        orbTo = new Vec3(spot.f_82479_, m_20186_() + 8.5, spot.f_82481_);
        setOrb(orbFrom);
        // Setting bit 0 of phasesDone here is what switches secondPhase on, whether the domain was
        // forced or rolled.
        phasesDone |= 1;
        this.f_19804_.m_135381_(DATA_ORB_OUT, true);
        start(DOMAIN_RISE, DOMAIN_RISE_TICKS);
        this.m_5496_(SoundEvents.f_215769_, 2.5F, 1.3F);
        this.m_5496_(SoundEvents.f_11700_, 3.0F, 0.5F);
        tellNearby("message.wukong.captain_wise_voice.domain", ChatFormatting.GOLD);
    }

    private void domainRise(ServerLevel level, int t) {
        still();
        // f = smooth((t+1)/29) reaches 1 at t=28, one tick before the 30-tick stage ends, so the
        // orb sits at orbTo before the storm begins. The sine term lifts the path by up to 1.5 at
        // f = 0.5.
        float f = smooth((t + 1) / (float) (DOMAIN_RISE_TICKS - 1));
        Vec3 at = orbFrom.m_165921_(orbTo, f).m_82520_(0, Math.sin(f * Math.PI) * 1.5, 0);
        setOrb(at);
        if (t % 2 == 0) {
            level.m_8767_(ParticleTypes.f_123810_, at.f_82479_, at.f_82480_, at.f_82481_,
                    3, 0.5, 0.5, 0.5, 0.05);
        }
        // Arrival ring at tick 28.
        if (t == DOMAIN_RISE_TICKS - 2) {
            sonic(at, 6.0, 12);
            this.m_5496_(SoundEvents.f_11736_, 3.0F, 0.8F);
        }
    }

    private void hoverOrb(int t) {
        // Bobs ±0.35 around orbTo with a phase of 0.15 per tick. domainFloor passes t + 90 so the
        // motion carries on from where the 90-tick storm left off.
        setOrb(orbTo.m_82520_(0, Math.sin(t * 0.15) * 0.35, 0));
    }

    private void domainStorm(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        hoverOrb(t);
        Vec3 orb = orbPosition();
        // From tick 4, every 12 ticks, the orb fires a laser: ticks 4, 16 and so on up to 88 give
        // 8 shots. struck is cleared before each one, so the same foe can be hit by every shot.
        if (target != null && t % 12 == 4) {
            // Aimed laser from the orb.
            Vec3 at = target.m_20182_().m_82520_(0, target.m_20206_() * 0.4, 0);
            Vec3 end = laserEnd(orb, at, 3.0);
            DivineLightEntity.beam(level, orb, end, 0xFFB01E, 0.35F, 6);
            struck.clear();
            laserStrike(orb, end, 0.8, 0.4F, 0.4);
            level.m_6263_(null, orb.f_82479_, orb.f_82480_, orb.f_82481_,
                    SoundEvents.f_11928_, SoundSource.HOSTILE, 1.5F, 1.4F);
        }
        if (t % 3 == 0) { // harmless tracers over the ring
            Vec3 spot = m_20182_().m_82549_(randomFlat().m_82490_(3.0 + this.f_19796_.m_188500_() * 12.0));
            DivineLightEntity.beam(level, orb,
                    new Vec3(spot.f_82479_, m_20186_(), spot.f_82481_), 0xFFC23D, 0.06F, 3);
        }
        // Each wave places 12 sparks 2.5 to 15.5 blocks around the boss, inside DOMAIN_RADIUS,
        // plus one at the target's feet.
        if (t == 6 || t == 36 || t == 66) { // three waves of thunder strikes
            for (int i = 0; i < 12; i++) {
                double angle = this.f_19796_.m_188500_() * 6.2831854820251465;
                double r = 2.5 + this.f_19796_.m_188500_() * 13.0;
                WiseVoiceSpark.spawn(this, 0,
                        m_20185_() + Math.cos(angle) * r, m_20186_(), m_20189_() + Math.sin(angle) * r,
                        22 + this.f_19796_.m_188503_(8), 1.7, 0.8F);
            }
            if (target != null) {
                WiseVoiceSpark.spawn(this, 0,
                        target.m_20185_(), target.m_20186_(), target.m_20189_(),
                        24, 1.7, 0.8F);
            }
            this.m_5496_(SoundEvents.f_12521_, 3.0F, 0.9F);
        }
    }

    private void domainFloor(ServerLevel level, int t) {
        still();
        hoverOrb(t + 90);
        Vec3 orb = orbPosition();
        // The warning at DOMAIN_RED comes 14 ticks before the strike.
        if (t == DOMAIN_RED) {
            this.m_5496_(SoundEvents.f_215772_, 3.0F, 0.8F);
            tellNearby("message.wukong.captain_wise_voice.red", ChatFormatting.RED);
        }
        if (t % 4 == 0) {
            level.m_8767_(ParticleTypes.f_175830_, orb.f_82479_, orb.f_82480_, orb.f_82481_,
                    6, 0.6, 0.6, 0.6, 0.2);
        }
        // At DOMAIN_STRIKE, eight bolts run from the orb to random points 2 to 16 blocks out at
        // the boss's feet height.
        if (t == DOMAIN_STRIKE) {
            for (int i = 0; i < 8; i++) {
                Vec3 spot = m_20182_().m_82549_(randomFlat().m_82490_(2.0 + this.f_19796_.m_188500_() * 14.0));
                DivineLightEntity.bolt(level, orb, new Vec3(spot.f_82479_, m_20186_(), spot.f_82481_),
                        0xFFC23D, 0.25F, 8);
            }
        }
    }

    private void domainReturn(int t) {
        still();
        // Uses the same easing as the rise, from the captured orbFrom to the neutral head point.
        // At t=22 f is 1, so the orb is home before DATA_ORB_OUT clears.
        float f = smooth((t + 1) / (float) (DOMAIN_RETURN_TICKS - 1));
        Vec3 home = bodyPoint(0, 3.52, 3.09);
        setOrb(orbFrom.m_165921_(home, f));
    }

    // ------------------------------------------------------------------
    // Demonic Voice: max-health drain, attack boost
    // ------------------------------------------------------------------

    /** Every foe player within 24 blocks is put under the voice. */
    private void applyVoice(ServerLevel level) {
        // A configured value of 0 or less adds nobody and leaves DATA_VOICE as it was.
        int seconds = WiseVoiceConfig.voiceSeconds();
        if (seconds <= 0) {
            return;
        }
        boolean any = false;
        for (Player player : level.m_6443_(Player.class,
                m_20191_().m_82400_(24.0), this::isFoe)) {
            // put overwrites any earlier start, so a player caught again restarts the full
            // duration and the drain from 0.
            voiceStarts.put(player.m_20148_(), this.f_19797_);
            player.m_5661_(Component.m_237115_("message.wukong.captain_wise_voice.voice")
                    .m_130940_(ChatFormatting.DARK_RED), true);
            any = true;
        }
        // DATA_VOICE is raised only if at least one player was caught.
        if (any) {
            this.f_19804_.m_135381_(DATA_VOICE, true);
        }
    }

    @Override
    protected void m_8024_() {
        // Every 5 ticks while anyone is under the voice, tickVoice refreshes the modifiers.
        super.m_8024_();
        if (!voiceStarts.isEmpty() && this.f_19797_ % 5 == 0
                && m_9236_() instanceof ServerLevel level) {
            tickVoice(level);
        }
    }

    private void tickVoice(ServerLevel level) {
        // The duration is read from config on each call, so a changed setting also applies to
        // entries already running.
        int duration = WiseVoiceConfig.voiceSeconds() * 20;
        var it = voiceStarts.entrySet().iterator();
        while (it.hasNext()) {
            var entry = it.next();
            Player player = level.m_46003_(entry.getKey());
            // A player not found in this level is dropped from the map; there is no player object
            // to pass to unvoice.
            if (player == null) {
                it.remove();
                continue;
            }
            int elapsed = this.f_19797_ - entry.getValue();
            // Expired or dead players have both modifiers removed before they leave the map.
            if (elapsed >= duration || !player.m_6084_()) {
                unvoice(player);
                it.remove();
                continue;
            }
            // elapsed / 40 is integer division, so the drain steps every 40 ticks. For example,
            // elapsed 130 gives 3 × 40 = 120, f = 120/400 = 0.3 and a health modifier of -0.15.
            // From elapsed 400 on, f stays 1 and the modifier is -0.5.
            float f = Math.min(1.0F, (elapsed / 40 * 40f) / VOICE_SINK); // step every 2s
            // MULTIPLY_TOTAL scales by one plus the amount: -0.5 halves max health, and the fixed
            // 0.8 raises attack by 80 percent.
            setModifier(player.m_21051_(Attributes.f_22276_), VOICE_HEALTH, "Demonic Voice", -0.5 * f);
            setModifier(player.m_21051_(Attributes.f_22281_), VOICE_ATTACK, "Demonic Voice", 0.8);
            // Current health is lowered to the new maximum whenever it exceeds it.
            if (player.m_21223_() > player.m_21233_()) {
                player.m_21153_(player.m_21233_());
            }
            // Only runs on ticks that are already multiples of 5, so the particles appear on every
            // fourth refresh.
            if (this.f_19797_ % 20 == 0) {
                level.m_8767_(ParticleTypes.f_123758_, player.m_20185_(), player.m_20186_() + 2.2,
                        player.m_20189_(), 1, 0.3, 0.1, 0.3, 1.0);
            }
        }
        // The flag drops only once the last entry is gone.
        if (voiceStarts.isEmpty()) {
            this.f_19804_.m_135381_(DATA_VOICE, false);
        }
    }

    private static void setModifier(@Nullable AttributeInstance attribute, UUID id,
            String name, double amount) {
        // A missing attribute is skipped. If the modifier already holds an amount within 0.001,
        // nothing changes, so 7 of every 8 refreshes within a 40-tick step leave the attribute
        // alone. Otherwise the old modifier is removed and the new one added under the same UUID.
        if (attribute == null) {
            return;
        }
        AttributeModifier current = attribute.m_22111_(id);
        if (current != null && Math.abs(current.m_22218_() - amount) < 1.0E-3) {
            return;
        }
        attribute.m_22120_(id);
        attribute.m_22118_(new AttributeModifier(id, name, amount,
                AttributeModifier.Operation.MULTIPLY_TOTAL));
    }

    public static void unvoice(Player player) {
        // Static, so it needs only the player. It removes both modifiers by their fixed UUIDs and
        // then lowers health to the restored maximum if it is above it.
        AttributeInstance health = player.m_21051_(Attributes.f_22276_);
        if (health != null) {
            health.m_22120_(VOICE_HEALTH);
        }
        AttributeInstance attack = player.m_21051_(Attributes.f_22281_);
        if (attack != null) {
            attack.m_22120_(VOICE_ATTACK);
        }
        if (player.m_21223_() > player.m_21233_()) {
            player.m_21153_(player.m_21233_());
        }
    }

    public boolean hears(Player player) {
        // True from applyVoice until tickVoice or cleanUp removes the player's UUID.
        return voiceStarts.containsKey(player.m_20148_());
    }

    @Override
    protected void cleanUp(ServerLevel level) {
        // Drops the held foe, then undoes the voice for each tracked player found in this level
        // before emptying the map and lowering both synced flags.
        release();
        for (UUID id : voiceStarts.keySet()) {
            Player player = level.m_46003_(id);
            if (player != null) {
                unvoice(player);
            }
        }
        voiceStarts.clear();
        this.f_19804_.m_135381_(DATA_VOICE, false);
        this.f_19804_.m_135381_(DATA_ORB_OUT, false);
        // Remove this captain's own sparks, waves and fields nearby.
        AABB around = m_20191_().m_82400_(48.0);
        // Only entities within 48 blocks of the box whose owner is this boss are found.
        level.m_6443_(WiseVoiceSpark.class, around, e -> e.owner() == this).forEach(Entity::m_146870_);
        level.m_6443_(WiseVoiceWave.class, around, e -> e.owner() == this).forEach(Entity::m_146870_);
        level.m_6443_(WiseVoiceField.class, around, e -> e.owner() == this).forEach(Entity::m_146870_);
    }

    // ------------------------------------------------------------------
    // Sounds, persistence
    // ------------------------------------------------------------------

    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        return SoundEvents.f_12360_;
    }

    @Override
    protected SoundEvent m_5592_() {
        return SoundEvents.f_12359_;
    }

    @Nullable
    @Override
    protected SoundEvent m_7515_() {
        return SoundEvents.f_12356_;
    }

    @Override
    public float m_6100_() {
        return 0.55F;
    }

    @Override
    protected float m_6121_() {
        return 2.0F;
    }

    @Override
    protected void m_7355_(BlockPos pos, BlockState state) {
        this.m_5496_(SoundEvents.f_12361_, 1.2F, 0.55F);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Only the arm meter, the knockdown count and the domain count are written here.
        // Cooldowns, the voice map and the pending flags are not, so a loaded instance keeps its
        // field defaults for them.
        tag.m_128350_("ArmMeter", armMeter);
        tag.m_128405_("TimesDowned", timesDowned);
        tag.m_128405_("Domains", domainsDone);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Keys that are absent read as 0.
        armMeter = tag.m_128457_("ArmMeter");
        timesDowned = tag.m_128451_("TimesDowned");
        domainsDone = tag.m_128451_("Domains");
    }

}
