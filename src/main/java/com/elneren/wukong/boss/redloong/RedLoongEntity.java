/*
 * Runs a multipart boss on the server: chooseMove picks a weighted attack from the foe's distance
 * and bearing, startMove opens it, whileActing steps it tick by tick, and finishAction chains its
 * follow-up stages or ends in a pause. On each m_8119_ call the spine in body is advanced first,
 * and the fifteen part hitboxes are then placed from it, shifted by pose queries such as reared
 * and lyingDown. Damage that reaches the censer cluster while the loong is DOWNED counts toward
 * breaking one of four censers. Broken censers are kept as a synced bitmask that is saved with the
 * entity, and a broken censer no longer sparks, smokes or throws bolts. Heavy blows build poise
 * that topples the loong through KNOCKDOWN, DOWNED and GET_UP, and lightning hits stack a shock
 * count in each victim's persistent data.
 */
package com.elneren.wukong.boss.redloong;

import com.elneren.wukong.entity.DivineLightEntity;
import com.elneren.wukong.entity.boss.ChapterBossEntity;
import com.elneren.wukong.spell.form.FormLogic;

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
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.entity.PartEntity;

/**
 * The red loong boss. Four thunder censers ride along its back; striking the censer cluster while
 * the loong lies downed breaks them one by one, and broken censers stop feeding its lightning.
 */
public class RedLoongEntity extends ChapterBossEntity {

    public static final float WIDTH = 3.0f;
    public static final float HEIGHT = 3.2f;

    // -- Moves --------------------------------------------------------------------------------
    public static final int INTRO = 1;
    public static final int POUNCE_CROUCH = 2;
    public static final int POUNCE_AIR = 3;
    public static final int POUNCE_LAND = 4;
    public static final int TAIL_SWEEP = 5;
    public static final int SLAM_SWEEP = 6;
    public static final int THUNDER_CHARGE = 7;
    public static final int TWO_HIT = 8;
    public static final int BREATH_LEAP = 9;
    public static final int BREATH_SPIT = 10;
    public static final int BREATH_FALL = 11;
    public static final int THUNDER_ROAR = 12;
    public static final int STORM_RISE = 13;
    public static final int STORM_FLY = 14;
    public static final int STORM_DIVE = 15;
    public static final int STORM_LAND = 16;
    public static final int TAIL_WHIP = 17;
    public static final int BLADE_SPIN = 18;
    public static final int KNOCKDOWN = 19;
    public static final int DOWNED = 20;
    public static final int GET_UP = 21;
    public static final int THUNDER_BURST = 22;
    /**
     * One past the highest id, THUNDER_BURST = 22; id 0 is not a move, and startMove and
     * canBeKnockedDown treat an action of 0 as idle.
     */
    public static final int ACTION_COUNT = 23;

    /**
     * Lists exactly the ten ids that startMove accepts as opening moves; every other id, such as
     * POUNCE_AIR, BREATH_SPIT or STORM_DIVE, is reached only as a follow-up from whileActing or
     * finishAction, or, for INTRO and KNOCKDOWN, from checkPhases and knockDown.
     */
    public static final int[] MOVES = {
        POUNCE_CROUCH, TAIL_SWEEP, SLAM_SWEEP, THUNDER_CHARGE, TWO_HIT,
        BREATH_LEAP, THUNDER_ROAR, STORM_RISE, TAIL_WHIP, BLADE_SPIN,
    };

    // -- Timings ------------------------------------------------------------------------------
    public static final int INTRO_TICKS = 80;
    /**
     * Tick at which the intro's descent ends: the falling smoke column reaches its lowest point
     * and landing dust and a thud play. The roar and the censer bolts are timed from here, at
     * INTRO_LANDS + 12 and + 14.
     */
    public static final int INTRO_LANDS = 20;
    public static final int POUNCE_CROUCH_TICKS = 14;
    public static final int POUNCE_LAND_TICKS = 22;
    public static final int TAIL_SWEEP_TICKS = 50;
    /**
     * TAIL_SWEEP strikes from tick 18 to tick 30; sweepTurn eases one full turn over these 12
     * ticks, and tailSweep and slamSweep use SWEEP_FROM to decide when to stop tracking the foe.
     */
    public static final int SWEEP_FROM = 18;
    public static final int SWEEP_TO = 30;
    public static final int SLAM_SWEEP_TICKS = 62;
    public static final int THUNDER_CHARGE_TICKS = 56;
    public static final int TWO_HIT_TICKS = 50;
    public static final int BREATH_LEAP_TICKS = 14;
    public static final int BREATH_SPIT_TICKS = 30;
    /**
     * Tick at which BREATH_SPIT releases its lightning ball; ticks 0 to 11 gather sparks at the
     * mouth instead.
     */
    public static final int BREATH_SPITS = 12;
    public static final int BREATH_FALL_TICKS = 22;
    public static final int THUNDER_ROAR_TICKS = 76;
    /**
     * Tick at which THUNDER_ROAR releases its blast; sparks, smoke and censer bolts build up on
     * the ticks before it.
     */
    public static final int ROARS = 36;
    public static final int STORM_RISE_TICKS = 26;
    public static final int STORM_FLY_TICKS = 70;
    public static final int STORM_DIVE_TICKS = 20;
    public static final int STORM_LAND_TICKS = 24;
    public static final int TAIL_WHIP_TICKS = 66;
    public static final int BLADE_SPIN_TICKS = 80;
    public static final int KNOCKDOWN_TICKS = 18;
    public static final int DOWNED_TICKS = 90;
    public static final int GET_UP_TICKS = 26;
    public static final int THUNDER_BURST_TICKS = 50;
    /**
     * Tick at which THUNDER_BURST releases its thunderclap after charging the intact censers.
     */
    public static final int BURSTS = 28;
    /**
     * Flying height above the storm circle's center; STORM_RISE aims one block higher than this
     * above the loong's start, and stormFly holds the loong at this height over the drifting
     * center.
     */
    public static final double STORM_HEIGHT = 10.0;

    // -- Body parts ----------------------------------------------------------------------------
    public static final int PART_HEAD = 0;
    public static final int PART_NECK = 1;
    public static final int PART_BACK = 2;
    public static final int PART_BACK2 = 3;
    public static final int PART_HIPS = 4;
    public static final int PART_CENSERS = 5;
    public static final int PART_TAIL = 6;   // 6..13
    public static final int PART_BLADE = 14;
    /**
     * Fifteen hitboxes: head, neck, two back parts, hips, the censer cluster, eight tail segments
     * and the blade, stored at these indices and given ids in the same order.
     */
    public static final int PARTS = 15;
    /**
     * Censers are numbered 0 to 3 and map to bits 0 to 3 of DATA_BROKEN; these numbers are
     * separate from the PART_ indices.
     */
    public static final int CENSERS = 4;
    /**
     * nextCenser reads these as censer numbers, not part slots: the values 2, 1, 3, 0 are the
     * order in which the censers shatter.
     */
    private static final int[] BREAK_ORDER = {PART_BACK, PART_NECK, PART_BACK2, PART_HEAD};
    /**
     * Registered hits on the censer cluster needed per broken censer: the first hit only sparks
     * and the second shatters.
     */
    private static final int CENSER_HITS = 2;

    // -- Colors -------------------------------------------------------------------------------
    public static final int LIGHTNING = 0xE4F0FF;
    public static final int LIGHTNING_BLUE = 0x9CC8FF;

    // -- Data ---------------------------------------------------------------------------------
    private static final EntityDataAccessor<Integer> DATA_BROKEN = SynchedEntityData.m_135353_(
        RedLoongEntity.class, EntityDataSerializers.f_135028_);

    /**
     * Spine model advanced in m_8119_. Its points array feeds hitbox placement, censer positions,
     * sparks and the box from m_6921_, and each reader here checks body.ready() first, either
     * directly or through its caller.
     */
    public final RedLoongBody body = new RedLoongBody();
    /**
     * The same array that getParts and parts() return; index i holds the part built with index i.
     */
    private final RedLoongPart[] parts;

    // -- State --------------------------------------------------------------------------------
    private int lastMove = -1;
    /**
     * Counts moves started since the last long pause; breather resets it once it reaches three.
     */
    private int movesSinceBreather;
    /**
     * Set only by m_6518_ and cleared by checkPhases, which turns it into the INTRO move on its
     * next call.
     */
    private boolean introPending;
    /**
     * Damage taken since the last knockdown, decaying by 0.25 on each tickCooldowns call;
     * reactToBlow topples the loong once it reaches a fifth of max health.
     */
    private float poise;
    /**
     * knockDown sets this to 400; while it is above zero canBeKnockedDown refuses, so poise alone
     * cannot topple the loong again.
     */
    private int knockdownCooldown;
    /**
     * Starts at 200, so THUNDER_ROAR is not offered until 200 tickCooldowns calls after spawn;
     * chooseMove offers the roar only at zero, and startMove resets this to 320.
     */
    private int roarCooldown = 200;
    /**
     * Starts at 0, so STORM_RISE is available at once; startMove sets it to 520.
     */
    private int stormCooldown;
    /**
     * Starts at 80; BREATH_LEAP is offered only at zero, and beginBreath resets this to 180,
     * including when a pounce chains into a breath.
     */
    private int breathCooldown = 80;
    /**
     * Registered censer-cluster hits toward the next break. It is reset on each break and whenever
     * KNOCKDOWN ends, so a hit from an earlier downing does not carry over.
     */
    private int censerHits;

    // Action payload.
    private Vec3 dashFrom = Vec3.f_82478_;
    /**
     * Distance THUNDER_CHARGE covers; fixed on tick 19 and spread evenly over the eight dash
     * ticks.
     */
    private double dashLength;
    /**
     * Angle in radians of the loong around stormCenter, from atan2 of its z and x offsets;
     * stormFly advances it each tick.
     */
    private double stormAngle;
    /**
     * Ground-level point the storm circles; the flight height is added on top of it.
     */
    private Vec3 stormCenter = Vec3.f_82478_;
    private Vec3 lastPosition = Vec3.f_82478_;
    /**
     * Where the breath ball was aimed, captured once on the release tick.
     */
    private Vec3 breathTarget = Vec3.f_82478_;

    /**
     * Most degrees faceTowards may turn the loong per call.
     */
    private static final float TURN = 14f;

    /**
     * Keys in each victim's persistent data: SHOCK holds the current shock count and SHOCK_AT the
     * game time of the last shock.
     */
    private static final String SHOCK = "wukong.redLoongShock";
    private static final String SHOCK_AT = "wukong.redLoongShockAt";

    public RedLoongEntity(EntityType<? extends RedLoongEntity> type, Level level) {
        super(type, level, BossEvent.BossBarColor.RED);
        this.m_274367_(1.5f); // step height
        this.f_21364_ = 300;
        this.f_21342_ = new LoongMoveControl(this);

        this.parts = new RedLoongPart[PARTS];
        this.parts[PART_HEAD] = new RedLoongPart(this, PART_HEAD, "head", 1.6f, 1.5f);
        this.parts[PART_NECK] = new RedLoongPart(this, PART_NECK, "neck", 1.4f, 1.4f);
        this.parts[PART_BACK] = new RedLoongPart(this, PART_BACK, "back", 1.9f, 1.8f);
        this.parts[PART_BACK2] = new RedLoongPart(this, PART_BACK2, "back2", 1.9f, 1.8f);
        this.parts[PART_HIPS] = new RedLoongPart(this, PART_HIPS, "hips", 1.8f, 1.8f);
        this.parts[PART_CENSERS] = new RedLoongPart(this, PART_CENSERS, "censers", 2.0f, 1.6f);
        // Tail segments shrink by 0.07 each: tail1 is 1.25 across and tail8 is 1.25 - 7 × 0.07 =
        // 0.76.
        for (int i = 0; i < 8; i++) {
            float size = 1.25f - i * 0.07f;
            this.parts[PART_TAIL + i] = new RedLoongPart(this, PART_TAIL + i, "tail" + (i + 1), size, size);
        }
        this.parts[PART_BLADE] = new RedLoongPart(this, PART_BLADE, "blade", 1.4f, 1.4f);

        // Reserve a block of ids so the parts follow right after the loong's own id.
        this.m_20234_(f_19843_.getAndAdd(parts.length + 1) + 1);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
            .m_22268_(Attributes.f_22276_, 560.0D)
            .m_22268_(Attributes.f_22281_, 19.0D)
            .m_22268_(Attributes.f_22284_, 8.0D)
            .m_22268_(Attributes.f_22285_, 2.0D)
            .m_22268_(Attributes.f_22278_, 1.0D)
            .m_22268_(Attributes.f_22277_, 64.0D)
            .m_22268_(Attributes.f_22279_, 0.30D)
            .m_22268_(Attributes.f_22282_, 1.0D);
    }

    /** A heavy beast: it turns gradually rather than pivoting on the spot. */
    private static class LoongMoveControl extends MoveControl {
        LoongMoveControl(RedLoongEntity loong) {
            super(loong);
        }

        @Override
        protected float m_24991_(float current, float wanted, float max) {
            // Cap the turn rate at 12 degrees per tick.
            return super.m_24991_(current, wanted, Math.min(max, 12f));
        }
    }

    @Override
    protected double configuredHealth() {
        return RedLoongConfig.health();
    }

    @Override
    protected double configuredDamage() {
        return RedLoongConfig.damage();
    }

    @Override
    protected boolean isUntouchableAction(int action) {
        return action == INTRO;
    }

    @Override
    protected double keepDistance() {
        return 4.4D;
    }

    @Override
    protected double runSpeed() {
        return 1.5D;
    }

    // ====================================================================================
    //  Data, state, multipart plumbing
    // ====================================================================================

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Starts at 0, meaning every censer is intact; m_7378_ overwrites it from the save tag.
        this.f_19804_.m_135372_(DATA_BROKEN, 0);
    }

    /** Bit {@code i} is set while censer {@code i} is shattered. */
    public int brokenCensers() {
        return this.f_19804_.m_135370_(DATA_BROKEN);
    }

    public boolean censerBroken(int index) {
        // Example: a mask of 5 (binary 0101) has censers 0 and 2 broken, so censerBroken(2) tests
        // 5 & 4 and is true, while censerBroken(1) tests 5 & 2 and is false.
        return (brokenCensers() & (1 << index)) != 0;
    }

    public boolean anyCenserLeft() {
        // All four bits set is (1 << 4) - 1 = 15; any other mask leaves at least one censer
        // standing.
        return brokenCensers() != (1 << CENSERS) - 1;
    }

    @Nullable
    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty,
        MobSpawnType reason, @Nullable SpawnGroupData data, @Nullable CompoundTag tag) {
        // Only this spawn path flags the intro, and m_7380_ does not write the flag.
        this.introPending = true;
        return super.m_6518_(level, difficulty, reason, data, tag);
    }

    @Override
    public boolean isMultipartEntity() {
        return true;
    }

    @Override
    public PartEntity<?>[] getParts() {
        return this.parts;
    }

    public RedLoongPart[] parts() {
        return parts;
    }

    @Override
    public void m_20234_(int id) {
        super.m_20234_(id);
        // Gives the parts the ids that follow the loong's own: with id 101 the parts get 102 to
        // 116. The constructor reserves that run by taking parts.length + 1 = 16 ids from f_19843_
        // and using the second of them as the loong's id. The null check covers any call made
        // before the parts array is filled.
        if (parts != null) {
            for (int i = 0; i < parts.length; i++) {
                parts[i].m_20234_(id + i + 1);
            }
        }
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // The spine is advanced before placeParts so that the hitboxes follow this tick's pose,
        // not the previous one.
        body.tick(this);
        placeParts();
        // Smoke wisps are client-side particles, so smoke runs only on the client side.
        if (this.m_9236_().f_46443_) {
            this.smoke();
        }
    }

    // ====================================================================================
    //  Body-pose queries
    // ====================================================================================

    /** True while the loong is off the ground. */
    public boolean chainAirborne() {
        int action = getAction();
        float age = moveAge();
        return switch (action) {
            // Moves that fly along their arc count as airborne outright, whatever the ground flags
            // say.
            case POUNCE_AIR, BREATH_LEAP, BREATH_SPIT, STORM_FLY, STORM_DIVE, STORM_RISE -> true;
            // BREATH_FALL follows its arc for its first 12 ticks (BREATH_FALL_TICKS - 10) and
            // stands still after that, so the switch at age 12 matches the landing.
            case BREATH_FALL -> age < 12;
            // Otherwise the ground and water checks must both fail and the vertical part of
            // m_20184_ must be below -0.3, so a step or a small hop does not count.
            default -> !this.m_20096_() && !this.m_20069_() && this.m_20184_().f_82480_ < -0.3;
        };
    }

    /** How strongly a wave runs along the spine during the airborne moves. */
    public float chainWave() {
        return switch (getAction()) {
            case BREATH_LEAP -> 0.4f;
            case BREATH_SPIT, STORM_DIVE -> 0.6f;
            case STORM_RISE, STORM_FLY -> 1.0f;
            default -> 0f;
        };
    }

    /** The current move's age, on either side. */
    public float moveAge() {
        // The client reads the synced action age and the server its own stageTime counter, so the
        // pose queries built on this can run on either side.
        return this.m_9236_().f_46443_ ? actionAge(0f) : stageTime;
    }

    /** 0..1 how far the loong has reared up onto its hind legs this move. */
    public float reared() {
        float t = moveAge();
        return switch (getAction()) {
            // Worked INTRO values: at age 33 the rise is halfway, smooth(0.5) = 0.5; from 38 to 56
            // it is 1; at 61 it is 1 - smooth(0.5) = 0.5; from 66 on it is 0. THUNDER_ROAR rears
            // only to 0.6.
            case INTRO -> window(t, 28, 38, 56, 66);
            case SLAM_SWEEP -> window(t, 10, 21, 22, 25);
            case THUNDER_CHARGE -> window(t, 2, 15, 18, 24);
            case THUNDER_ROAR -> window(t, 24, 34, 50, 62) * 0.6f;
            default -> 0f;
        };
    }

    /** Smooth rise over {@code a..b}, hold to {@code c}, ease back down to {@code d}. */
    public static float window(float t, float a, float b, float c, float d) {
        // Both edges return 0, so a window starts and ends at rest. With a equal to b, or c equal
        // to d, the matching ease step cannot be reached, so it never divides by zero.
        if (t <= a || t >= d) {
            return 0f;
        }
        if (t < b) {
            return smooth((t - a) / (b - a));
        }
        if (t <= c) {
            return 1f;
        }
        return 1f - smooth((t - c) / (d - c));
    }

    public static float smooth(float f) {
        // Clamped smoothstep 3f² - 2f³: 0.25 gives 0.15625 and 0.5 gives 0.5, while inputs outside
        // 0..1 give 0 or 1.
        f = Mth.m_14036_(f, 0f, 1f);
        return f * f * (3f - 2f * f);
    }

    /** True while the loong lies on its side: knocked down, downed, getting up or dying. */
    public boolean lyingDown() {
        int action = getAction();
        // KNOCKDOWN counts only after age 10 and GET_UP only before age 10, so the hitboxes drop
        // as the body hits the ground (the dust plays at tick 11) and rise again early in the
        // get-up. An f_20919_ above zero also counts.
        return action == DOWNED
            || (action == KNOCKDOWN && moveAge() > 10)
            || (action == GET_UP && moveAge() < 10)
            || this.f_20919_ > 0;
    }

    private void placeParts() {
        // Before the spine has points, the parts keep their previous positions.
        if (!body.ready()) {
            return;
        }
        float rear = reared();
        boolean down = lyingDown();
        // Lying down lowers the head, neck, back and hips by 1.5, the tail by 0.4 of that (0.6)
        // and the blade by 0.3 of that (0.45).
        double drop = down ? -1.5 : 0.0;

        // Rearing lifts the head and pulls it in: at full rear it sits 2.6 higher and 1.4 less far
        // forward, and the neck sits 1.6 higher and 0.8 back.
        parts[PART_HEAD].placeAt(bodyPoint(0, 2.3 + rear * 2.6 + drop, 3.4 - rear * 1.4));
        parts[PART_NECK].placeAt(bodyPoint(0, 2.35 + rear * 1.6 + drop, 1.9 - rear * 0.8));
        Vec3 drops = new Vec3(0, drop, 0);
        parts[PART_BACK].placeAt(body.points[1].m_82549_(drops));
        parts[PART_BACK2].placeAt(body.points[2].m_82549_(drops));
        // The hips sit midway between spine points 3 and 4.
        parts[PART_HIPS].placeAt(body.points[3].m_165921_(body.points[4], 0.5).m_82549_(drops));
        parts[PART_CENSERS].placeAt(censerBox());
        for (int i = 0; i < 8; i++) {
            // Tail segment i sits midway between points 4 + i and 5 + i, so the eight segments
            // span points 4 to 12.
            parts[PART_TAIL + i].placeAt(body.points[4 + i]
                .m_165921_(body.points[5 + i], 0.5).m_82549_(drops.m_82490_(0.4)));
        }
        // The blade rides half a block above point 12, the last spine point the tail uses.
        parts[PART_BLADE].placeAt(body.points[12]
            .m_82520_(0, 0.5 + drop * 0.3, 0));
    }

    /** Hitbox spot for the censer cluster: above the back, or at its side when lying down. */
    private Vec3 censerBox() {
        Vec3 middle = body.points[1];
        // Lying down moves the cluster 1.3 to the loong's left and 1.4 down, near where
        // censerPoint puts the censers in that pose.
        if (lyingDown()) {
            return middle.m_82549_(left().m_82490_(1.3)).m_82520_(0, -1.4, 0);
        }
        return middle.m_82520_(0, 1.25, 0);
    }

    public Vec3 left() {
        // Horizontal unit vector at the body yaw minus 90 degrees, which censerPoint, censerBox,
        // tailWay and sweepArc treat as the loong's left.
        return Vec3.m_82498_(0.0F, this.f_20883_ - 90.0F);
    }

    /**
     * World position of censer {@code index}. Follows the spine while standing and moves to the
     * side when the loong lies down.
     */
    public Vec3 censerPoint(int index) {
        if (!body.ready()) {
            // Without spine points, every censer is placed 3 blocks above the entity position.
            return this.m_20182_().m_82520_(0, 3, 0);
        }
        Vec3 up = new Vec3(0, 1, 0);
        Vec3 left = left();
        Vec3 base;
        double side;
        double high;
        switch (index) {
            case 0 -> {
                base = bodyPoint(0, 2.25, 0.5);
                side = 0;
                high = 1.3;
            }
            case 1 -> {
                base = body.points[0].m_165921_(body.points[1], 0.4);
                side = 0.4;
                high = 1.55;
            }
            case 2 -> {
                base = body.points[1].m_165921_(body.points[2], 0.45);
                side = 0;
                high = 2.0;
            }
            // Index 3 and any index above it fall to this default case.
            default -> {
                base = body.points[2].m_165921_(body.points[3], 0.5);
                side = -0.4;
                high = 1.5;
            }
        }
        // Lying down, each censer moves 1.6 down and out to the left by its standing height, so
        // censer 2 (height 2.0) lies 2.0 to the left; the standing side offset is then subtracted
        // from the height instead.
        if (lyingDown()) {
            // Lying down: the censers sit along its side.
            return base.m_82520_(0, -1.6, 0).m_82549_(left.m_82490_(high)).m_82520_(0, -side, 0);
        }
        // Standing, the censer is shifted left by side (a negative side goes right) and raised by
        // high.
        return base.m_82549_(left.m_82490_(side)).m_82549_(up.m_82490_(high));
    }

    /** Where breath leaves the mouth. */
    public Vec3 mouthPoint() {
        float rear = reared();
        // Like the head, the mouth rises 2.6 and pulls back 1.6 at full rear.
        return bodyPoint(0, 2.0 + rear * 2.6, 4.3 - rear * 1.6);
    }

    // ====================================================================================
    //  Damage & censers
    // ====================================================================================

    @Override
    public AABB m_6921_() {
        // Grows the entity box by 5 sideways and 3.5 up and down, then widens it to take in every
        // spine point padded by 2.2, so a tail trailing far behind still falls inside the box.
        AABB box = this.m_20191_().m_82377_(5, 3.5, 5);
        if (body.ready()) {
            for (Vec3 point : body.points) {
                box = box.m_82367_(new AABB(point, point).m_82400_(2.2));
            }
        }
        if (getAction() == INTRO) {
            box = box.m_82363_(0, 16, 0); // room for the descent from the sky
        }
        return box;
    }

    /** Damage that landed on one of the loong's parts. Hits on the censer cluster while the loong
     *  is downed also count towards breaking a censer. Reports whether the hit was registered. */
    public boolean hurtFromPart(RedLoongPart part, DamageSource source, float amount) {
        // Censer progress is counted only on the server, only for the censer cluster part and only
        // while DOWNED. The damage must register through m_6469_ first, so a hit the loong rejects
        // does not count.
        if (part.index() == PART_CENSERS && getAction() == DOWNED && !this.m_9236_().f_46443_) {
            if (this.m_6469_(source, amount)) {
                censerStruck(source);
                return true;
            }
            return false;
        }
        return this.m_6469_(source, amount);
    }

    @Override
    protected void reactToBlow(DamageSource source, float amount) {
        // Every blow adds its damage to poise; with 560 max health, for example, the threshold is
        // 0.20 × 560 = 112.
        poise += amount;
        if (poise >= this.m_21233_() * 0.20f && canBeKnockedDown()) {
            knockDown();
        }
    }

    private boolean canBeKnockedDown() {
        // No knockdown while the cooldown runs or while the loong is off the ground; the action
        // list below also leaves out every airborne move.
        if (knockdownCooldown > 0 || !this.m_20096_()) {
            return false;
        }
        int action = getAction();
        // Open while idle, during grounded attacks and landings, and late in a charge or breath fall.
        return action == 0 || action == TWO_HIT || action == SLAM_SWEEP
            || action == TAIL_SWEEP || action == TAIL_WHIP || action == BLADE_SPIN
            || action == POUNCE_LAND || action == STORM_LAND
            || (action == THUNDER_CHARGE && stageTime > 28)
            || (action == BREATH_FALL && stageTime > 12);
    }

    /** Topple the loong, whatever it is doing. */
    public void knockDown() {
        poise = 0;
        // Gives 400 tickCooldowns calls before poise can topple it again. Poise is zeroed as well,
        // so damage taken before the fall does not carry over.
        knockdownCooldown = 400;
        // Resets the m_20242_ flag that stormFly sets to true, whatever move the knockdown
        // interrupts.
        this.m_20242_(false);
        start(KNOCKDOWN, KNOCKDOWN_TICKS);
        tellNearby("message.wukong.red_loong.knocked_down", ChatFormatting.AQUA);
    }

    private void censerStruck(DamageSource source) {
        // Nothing is left to break once all four censers are gone, and the effects need the server
        // level.
        if (!anyCenserLeft() || !(this.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        // First registered hit: sparks and a sound at the censer that would break next, but no
        // break yet.
        if (++censerHits < CENSER_HITS) {
            Vec3 at = censerPoint(nextCenser());
            level.m_8767_(ParticleTypes.f_175830_, at.f_82479_, at.f_82480_, at.f_82481_,
                16, 0.3, 0.3, 0.3, 0.3);
            level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_,
                SoundEvents.f_11669_, SoundSource.HOSTILE, 0.8f, 1.6f);
            return;
        }
        // Second hit: the counter restarts before the bit is set, so the following censer also
        // needs two hits.
        censerHits = 0;
        int index = nextCenser();
        // Setting the synced bit stops clients from drawing smoke and sparks for this censer, and
        // m_7380_ saves the mask.
        this.f_19804_.m_135381_(DATA_BROKEN, brokenCensers() | (1 << index));
        Vec3 at = censerPoint(index);
        thunderFlash(level, at, 2.0, 2);
        level.m_8767_(ParticleTypes.f_123755_, at.f_82479_, at.f_82480_, at.f_82481_,
            30, 0.4, 0.4, 0.4, 0.08);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_,
            SoundEvents.f_11913_, SoundSource.HOSTILE, 1.4f, 1.2f);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_,
            SoundEvents.f_11895_, SoundSource.HOSTILE, 2.0f, 0.8f);
        tellNearby("message.wukong.red_loong.censer_bursts", ChatFormatting.GOLD);

        // A broken censer deals a share of the loong's max health as extra damage.
        float burst = (float) (this.m_21233_() * RedLoongConfig.censerBurst());
        // The burst goes through m_6469_ directly rather than hurtFromPart, so it never counts as
        // another censer hit. It is skipped when the configured share gives no damage or m_6084_
        // is false; a share of 0.1 on 560 max health would deal 56.
        if (burst > 0 && this.m_6084_()) {
            this.f_19802_ = 0; // skip the invulnerability frames so the burst lands
            this.m_6469_(source, burst);
        }
    }

    /** Censers break in a fixed order. */
    private int nextCenser() {
        // Returns the first unbroken censer in BREAK_ORDER: with mask 0 that is 2, and with
        // censers 2 and 1 broken it is 3.
        for (int i : BREAK_ORDER) {
            if (!censerBroken(i)) {
                return i;
            }
        }
        // With all four broken it falls back to 2; censerStruck returns before it reaches this
        // case.
        return PART_BACK;
    }

    @Override
    protected void tickCooldowns() {
        // Each counter drops by one per call and stops at zero. Poise sheds 0.25, so 112 poise
        // drains in 448 calls without new hits.
        poise = Math.max(0, poise - 0.25f);
        knockdownCooldown = Math.max(0, knockdownCooldown - 1);
        roarCooldown = Math.max(0, roarCooldown - 1);
        stormCooldown = Math.max(0, stormCooldown - 1);
        breathCooldown = Math.max(0, breathCooldown - 1);
    }

    // ====================================================================================
    //  Behaviour
    // ====================================================================================

    @Override
    protected boolean checkPhases(ServerLevel level, LivingEntity target) {
        // Returning true tells the caller that a move was started; the flag is cleared first, so
        // the intro plays once.
        if (introPending) {
            introPending = false;
            faceFoe(target);
            start(INTRO, INTRO_TICKS);
            return true;
        }
        return false;
    }

    @Override
    protected boolean chooseMove(ServerLevel level, LivingEntity target, double distance) {
        // Measures the gap between the two bodies' edges rather than their centers: a 6-block
        // center distance with widths 3.0 and 0.6 leaves 6 - 1.8 = 4.2, which is the middle band.
        double gap = distance - (this.m_20205_() + target.m_20205_()) * 0.5;
        double angle = angleTo(target);
        List<int[]> options = new ArrayList<>();
        // A foe more than 115 degrees off the loong's facing and within a gap of 8 is offered only
        // the two attacks that reach behind it.
        if (angle > 115 && gap < 8) {
            add(options, BLADE_SPIN, 3);
            add(options, TAIL_SWEEP, 3);
        } else if (gap < 3.2) {
            add(options, TWO_HIT, 3);
            add(options, SLAM_SWEEP, 3);
            add(options, TAIL_WHIP, 2);
            add(options, TAIL_SWEEP, 2);
            add(options, THUNDER_CHARGE, 1);
            if (roarCooldown == 0) {
                add(options, THUNDER_ROAR, 1);
            }
        } else if (gap < 9) {
            add(options, THUNDER_CHARGE, 3);
            add(options, POUNCE_CROUCH, 2);
            // TAIL_SWEEP gets weight 0 beyond a gap of 6, and zero-weight entries are dropped
            // below.
            add(options, TAIL_SWEEP, gap < 6 ? 1 : 0);
            if (breathCooldown == 0) {
                add(options, BREATH_LEAP, 2);
            }
            if (roarCooldown == 0) {
                add(options, THUNDER_ROAR, 1);
            }
            // Above a gap of 5, one roll in three empties the list, so chooseMove returns false
            // and no move starts.
            if (gap > 5 && f_19796_.m_188503_(3) == 0) {
                options.clear(); // a third of the time: hold back instead
            }
        } else {
            add(options, POUNCE_CROUCH, 4);
            if (breathCooldown == 0) {
                add(options, BREATH_LEAP, 2);
            }
            if (stormCooldown == 0) {
                add(options, STORM_RISE, 3);
            }
        }
        // Removes the previous move, so chooseMove never picks the same move twice in a row, along
        // with zero-weight entries; an empty list gives a total of 0 and returns false.
        options.removeIf(option -> option[0] == lastMove || option[1] <= 0);
        int total = 0;
        for (int[] option : options) {
            total += option[1];
        }
        if (total == 0) {
            return false;
        }
        // Weighted pick: TWO_HIT 3, SLAM_SWEEP 3, TAIL_WHIP 2, TAIL_SWEEP 2 and THUNDER_CHARGE 1
        // give a total of 11. Rolls 0-2 pick TWO_HIT, 3-5 SLAM_SWEEP, 6-7 TAIL_WHIP, 8-9
        // TAIL_SWEEP and 10 THUNDER_CHARGE.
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
        options.add(new int[] { move, weight });
    }

    private double angleTo(LivingEntity target) {
        Vec3 to = new Vec3(target.m_20185_() - m_20185_(), 0, target.m_20189_() - m_20189_());
        // A foe within 0.01 blocks horizontally counts as dead ahead, which also avoids
        // normalizing a near-zero vector.
        if (to.m_82556_() < 1.0E-4) {
            return 0;
        }
        // Horizontal angle in degrees between facing() and the direction to the foe, from 0 to 180
        // with no left or right sign. The dot product is clamped so that rounding past ±1 cannot
        // make acos return NaN.
        return Math.toDegrees(Math.acos(Mth.m_14008_(facing().m_82526_(to.m_82541_()), -1, 1)));
    }

    public boolean startMove(int move) {
        // Starts only from idle (action 0) and only on the server.
        if (getAction() != 0 || !(this.m_9236_() instanceof ServerLevel level)) {
            return false;
        }
        LivingEntity target = this.m_5448_();
        // Recorded before the switch, so chooseMove excludes this move next time.
        lastMove = move;
        movesSinceBreather++;
        switch (move) {
            case POUNCE_CROUCH -> start(POUNCE_CROUCH, POUNCE_CROUCH_TICKS);
            case TAIL_SWEEP -> start(TAIL_SWEEP, TAIL_SWEEP_TICKS);
            case SLAM_SWEEP -> start(SLAM_SWEEP, SLAM_SWEEP_TICKS);
            case THUNDER_CHARGE -> start(THUNDER_CHARGE, THUNDER_CHARGE_TICKS);
            case TWO_HIT -> start(TWO_HIT, TWO_HIT_TICKS);
            case BREATH_LEAP -> beginBreath(target);
            case TAIL_WHIP -> start(TAIL_WHIP, TAIL_WHIP_TICKS);
            case BLADE_SPIN -> start(BLADE_SPIN, BLADE_SPIN_TICKS);
            case THUNDER_ROAR -> {
                roarCooldown = 320;
                start(THUNDER_ROAR, THUNDER_ROAR_TICKS);
            }
            case STORM_RISE -> {
                stormCooldown = 520;
                // Arcs to 11 blocks above the start over 24 ticks, two ticks inside the 26-tick
                // STORM_RISE.
                beginArc(this.m_20182_().m_82520_(0, STORM_HEIGHT + 1, 0), 0, STORM_RISE_TICKS - 2);
                start(STORM_RISE, STORM_RISE_TICKS);
                tellNearby("message.wukong.red_loong.storm", ChatFormatting.AQUA);
                m_5496_(SoundEvents.f_11893_, 3.0f, 0.6f);
            }
            default -> {
                return false;
            }
        }
        return true;
    }

    /** Keeps the loong from starting a new move for at least {@code ticks}. */
    public void holdMoves(int ticks) {
        // Keeps the larger value, so a shorter hold never cuts an existing pause.
        moveCooldown = Math.max(moveCooldown, ticks);
    }

    /** Short pause between moves; every third move a longer one. */
    private void breather() {
        // startMove counts each move, and this pause runs when a move ends. After the third move
        // it is 32 ticks plus a random extra below 10; otherwise it is 12 plus the same kind of
        // extra.
        if (movesSinceBreather >= 3) {
            movesSinceBreather = 0;
            rest(32 + f_19796_.m_188503_(10));
        } else {
            rest(12 + f_19796_.m_188503_(10));
        }
    }

    // ====================================================================================
    //  Movement
    // ====================================================================================

    /** Turn toward a point at a capped rate. */
    @Override
    protected void faceTowards(Vec3 at) {
        // A point within 0.01 horizontally gives no stable direction, so the yaw is left as it is.
        if (at.m_82531_(this.m_20185_(), at.f_82480_, this.m_20189_()) < 1.0E-4) {
            return;
        }
        // The look target sits one block above the point.
        this.m_21563_().m_24950_(at.f_82479_, at.f_82480_ + 1.0, at.f_82481_, 60f, 60f);
        // atan2 of the z and x offsets, converted to degrees, minus 90 gives the yaw that faces
        // the point.
        float want = (float) (Mth.m_14136_(at.f_82481_ - this.m_20189_(), at.f_82479_ - this.m_20185_()) * (180.0 / Math.PI)) - 90.0F;
        // The difference is wrapped to -180..180 and clamped to TURN, so a foe 90 degrees off
        // takes seven calls: six turns of 14 for 84 degrees, then 6.
        float yaw = this.m_146908_() + Mth.m_14036_(Mth.m_14177_(want - this.m_146908_()), -TURN, TURN);
        this.m_146922_(yaw);
        // Both fields are set along with the rotation so that left(), which reads f_20883_, turns
        // with it.
        this.f_20883_ = yaw;
        this.f_20885_ = yaw;
    }

    /** Snap onto a point at once. */
    private void faceNow(Vec3 at) {
        if (at.m_82531_(this.m_20185_(), at.f_82480_, this.m_20189_()) < 1.0E-4) {
            return;
        }
        // Same yaw as faceTowards but applied in one step, so the charge points exactly along
        // dashDirection.
        float yaw = (float) (Mth.m_14136_(at.f_82481_ - this.m_20189_(), at.f_82479_ - this.m_20185_()) * (180.0 / Math.PI)) - 90.0F;
        this.m_146922_(yaw);
        this.f_20883_ = yaw;
        this.f_20885_ = yaw;
    }

    // ====================================================================================
    //  Move execution
    // ====================================================================================

    @Override
    protected void whileActing(ServerLevel level, int action, @Nullable LivingEntity target, int t) {
        // t is the tick count within the current action. Each case runs the move's routine or a
        // short inline stage, and some stages start the next action themselves.
        switch (action) {
            case INTRO -> intro(level, target, t);
            case POUNCE_CROUCH -> {
                faceFoe(target);
                still();
                if (t == 0) {
                    m_5496_(SoundEvents.f_12363_, 1.6f, 1.4f);
                }
                // Dust kicks up 5 ticks before the crouch ends, at tick 9 of 14.
                if (t == POUNCE_CROUCH_TICKS - 5) {
                    dustBurst(level, bodyPoint(0, 0, -1.5), 1.4);
                }
            }
            case POUNCE_AIR -> {
                faceTowards(this.m_20182_().m_82549_(dashDirection));
                // followArc reports the end of the arc, and landing then starts POUNCE_LAND;
                // finishAction also lands if the two extra ticks of POUNCE_AIR run out first.
                if (followArc(t)) {
                    land(level, target);
                }
            }
            case POUNCE_LAND -> {
                still();
                if (t == 0) {
                    pounceStrike(level);
                }
            }
            case TAIL_SWEEP -> tailSweep(level, target, t);
            case SLAM_SWEEP -> slamSweep(level, target, t);
            case THUNDER_CHARGE -> thunderCharge(level, target, t);
            case TWO_HIT -> twoHit(level, target, t);
            case BREATH_LEAP -> {
                faceFoe(target);
                followArcOrHover(t);
                if (t % 3 == 0) {
                    puffSmoke(level, 2);
                }
            }
            case BREATH_SPIT -> breathSpit(level, target, t);
            case BREATH_FALL -> {
                // The first 12 ticks follow the landing arc set in finishAction; at tick 12 the
                // loong stands and raises landing dust.
                if (t < BREATH_FALL_TICKS - 10) {
                    faceFoe(target);
                    followArc(t);
                } else {
                    still();
                    if (t == BREATH_FALL_TICKS - 10) {
                        landDust(level, 2.0);
                    }
                }
            }
            case THUNDER_ROAR -> thunderRoar(level, target, t);
            case STORM_RISE -> {
                followArcOrHover(t);
                faceFoe(target);
                puffSmoke(level, 4);
                Vec3 at = this.m_20182_();
                level.m_8767_(ParticleTypes.f_123778_, at.f_82479_, at.f_82480_ - 1, at.f_82481_,
                    3, 0.8, 0.6, 0.8, 0.01);
                if (t % 8 == 0) {
                    m_5496_(SoundEvents.f_11893_, 2.5f, 0.7f);
                }
            }
            case STORM_FLY -> stormFly(level, target, t);
            case STORM_DIVE -> {
                Vec3 before = this.m_20182_();
                faceTowards(this.m_20182_().m_82549_(dashDirection));
                boolean done = followArc(t);
                // Strikes along the segment from the position before this tick's arc step to that
                // position plus m_20184_(), one block up, so fast dive steps leave no gap.
                strikeLine(before.m_82520_(0, 1, 0), before.m_82549_(this.m_20184_()).m_82520_(0, 1, 0),
                    2.8, 1.1f, 1.2);
                if (t % 2 == 0) {
                    level.m_8767_(ParticleTypes.f_175830_, this.m_20185_(), this.m_20186_() + 1.5,
                        this.m_20189_(), 6, 1, 0.8, 1, 0.1);
                }
                if (done) {
                    start(STORM_LAND, STORM_LAND_TICKS);
                    landDust(level, 3.0);
                }
            }
            case STORM_LAND -> {
                if (t < 10) {
                    // The landing slide slows linearly: 0.45 at tick 0, 0.225 at tick 5, and
                    // nothing from tick 10.
                    stepForward(0.45 * (1.0 - t / 10.0));
                    if (t % 2 == 0) {
                        groundCrack(level, bodyPoint(0, 0, 1.5), 0.8);
                    }
                } else {
                    still();
                }
            }
            case TAIL_WHIP -> tailWhip(level, target, t);
            case BLADE_SPIN -> bladeSpin(level, target, t);
            case KNOCKDOWN -> {
                still();
                if (t == 0) {
                    m_5496_(SoundEvents.f_12362_, 2.0f, 0.6f);
                    m_5496_(SoundEvents.f_11895_, 2.0f, 0.9f);
                }
                // Tick 11 is when lyingDown starts counting KNOCKDOWN, so the dust and thud land
                // as the hitboxes drop.
                if (t == 11) {
                    Vec3 at = bodyPoint(-1.0, 0, -0.5);
                    dustBurst(level, at, 3.2);
                    level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_,
                        SoundEvents.f_11913_, SoundSource.HOSTILE, 0.8f, 0.6f);
                }
            }
            case DOWNED -> {
                still();
                // Every 8 ticks the intact censers spark, marking what can still be broken while
                // DOWNED.
                if (t % 8 == 0) {
                    for (int i = 0; i < CENSERS; i++) {
                        if (!censerBroken(i)) {
                            Vec3 at = censerPoint(i);
                            level.m_8767_(ParticleTypes.f_175830_, at.f_82479_, at.f_82480_, at.f_82481_,
                                4, 0.25, 0.25, 0.25, 0.15);
                        }
                    }
                }
                if (t % 30 == 0) {
                    m_5496_(SoundEvents.f_11737_, 1.5f, 1.6f);
                }
            }
            case GET_UP -> {
                still();
                if (t == 8) {
                    m_5496_(SoundEvents.f_11894_, 1.6f, 1.2f);
                }
            }
            case THUNDER_BURST -> thunderBurst(level, target, t);
            default -> { }
        }
    }

    @Override
    protected void finishAction(ServerLevel level, int action, @Nullable LivingEntity target) {
        // Chains the multi-stage moves: crouch, pounce and landing; leap, spit and fall; rise,
        // fly, dive and landing; knockdown, downed and get-up. Every other action ends in a
        // breather.
        switch (action) {
            case INTRO -> rest(16);
            // The pounce is aimed only when the crouch ends, so the leap targets where the foe is
            // at that moment.
            case POUNCE_CROUCH -> beginPounce(target);
            case POUNCE_AIR -> land(level, target);
            case POUNCE_LAND -> {
                // Sometimes a pounce leads straight into a breath attack.
                if (target != null && breathCooldown == 0 && f_19796_.m_188501_() < 0.35f) {
                    beginBreath(target);
                } else {
                    breather();
                }
            }
            case BREATH_LEAP -> {
                hover();
                start(BREATH_SPIT, BREATH_SPIT_TICKS);
            }
            case BREATH_SPIT -> {
                // The fall lands 1.5 blocks along dashDirection, on the ground that
                // RedLoongBody.groundY finds under that point, with a bend of 0.6 over 12 ticks.
                Vec3 ahead = this.m_20182_().m_82549_(dashDirection.m_82490_(1.5));
                double ground = RedLoongBody.groundY(level, ahead.f_82479_, ahead.f_82481_,
                    this.m_20186_(), 24, this.m_20186_() - 6.5);
                beginArc(new Vec3(ahead.f_82479_, ground, ahead.f_82481_), 0.6, BREATH_FALL_TICKS - 10);
                start(BREATH_FALL, BREATH_FALL_TICKS);
            }
            case STORM_RISE -> {
                hover();
                // With no target, the circle is centered 10 blocks below the loong.
                stormCenter = target != null ? target.m_20182_() : this.m_20182_().m_82492_(0, STORM_HEIGHT, 0);
                // Starts the circle at the loong's current angle around the center, so the first
                // storm step does not jump.
                stormAngle = Math.atan2(this.m_20189_() - stormCenter.f_82481_,
                    this.m_20185_() - stormCenter.f_82479_);
                start(STORM_FLY, STORM_FLY_TICKS);
            }
            case STORM_FLY -> beginDive(level, target);
            case STORM_DIVE -> {
                start(STORM_LAND, STORM_LAND_TICKS);
                landDust(level, 3.0);
            }
            case KNOCKDOWN -> {
                // Clears partial censer progress before the downed window opens, so each downing
                // needs two fresh hits per censer.
                censerHits = 0;
                start(DOWNED, DOWNED_TICKS);
            }
            case DOWNED -> start(GET_UP, GET_UP_TICKS);
            case GET_UP -> {
                poise = 0;
                // With a censer left it may answer with a thunder burst.
                if (anyCenserLeft() && f_19796_.m_188501_() < 0.6f) {
                    start(THUNDER_BURST, THUNDER_BURST_TICKS);
                } else {
                    breather();
                }
            }
            default -> breather();
        }
    }

    // -- Intro --------------------------------------------------------------------------------

    private void intro(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        // The loong faces the foe for the first 26 ticks, then holds its heading through the
        // rear-up.
        if (t < 26) {
            faceFoe(target);
        }
        if (t < INTRO_LANDS && t % 2 == 0) {
            // Smoke falls toward the loong: at tick 0 it appears 4 + 20 × 0.6 = 16 blocks above
            // it, and at tick 18 only 5.2.
            level.m_8767_(ParticleTypes.f_123777_, this.m_20185_(), this.m_20186_() + 4 + (INTRO_LANDS - t) * 0.6,
                this.m_20189_(), 4, 1.2, 1.0, 1.2, 0.01);
        }
        if (t == 2) {
            m_5496_(SoundEvents.f_11893_, 3.0f, 0.6f);
        }
        if (t == INTRO_LANDS) {
            landDust(level, 3.5);
            m_5496_(SoundEvents.f_11913_, 1.2f, 0.6f);
        }
        if (t == INTRO_LANDS + 12) {
            m_5496_(SoundEvents.f_11894_, 3.0f, 1.15f);
            m_5496_(SoundEvents.f_12363_, 2.0f, 0.7f);
        }
        // Bolts fire on ticks 34, 40, 46, 52 and 58, every 6 ticks from INTRO_LANDS + 14 to
        // INTRO_TICKS - 20.
        if (t >= INTRO_LANDS + 14 && t <= INTRO_TICKS - 20 && t % 6 == 4) {
            censerBolts(level, 2, 5.5);
        }
    }

    // -- Ground moves -------------------------------------------------------------------------

    private void beginPounce(@Nullable LivingEntity target) {
        aimDash(target);
        // Without a target the distance is taken as 6, which gives a low hop.
        double distance = target == null ? 6
            : Math.sqrt(target.m_20275_(this.m_20185_(), target.m_20186_(), this.m_20189_()));
        // Close in: a lower hop. Further out: a higher lunge.
        boolean hop = distance < 7.5;
        Vec3 landing = landingNear(target, 2.6);
        // Cap the lunge at 18 blocks across the ground.
        Vec3 flat = landing.m_82546_(this.m_20182_());
        // Caps the horizontal lunge at 18: a landing 24 blocks away is pulled back along the same
        // direction to 18, keeping its height offset.
        if (flat.m_165924_() > 18) {
            landing = this.m_20182_().m_82549_(new Vec3(flat.f_82479_, 0, flat.f_82481_).m_82541_().m_82490_(18))
                .m_82520_(0, flat.f_82480_, 0);
        }
        // openTowards is probed 1.5 blocks up at both ends, and the landing is then lowered back.
        landing = openTowards(this.m_20182_().m_82520_(0, 1.5, 0), landing.m_82520_(0, 1.5, 0))
            .m_82492_(0, 1.5, 0);
        // Flight time is 10 + 0.55 × distance, rounded and clamped to 12..22: 6 blocks gives 13
        // ticks, 20 gives 21, and anything past about 20.9 gives 22.
        int ticks = Mth.m_14045_((int) Math.round(10 + distance * 0.55), 12, 22);
        beginArc(landing, hop ? 1.8 : 3.6, ticks);
        // POUNCE_AIR runs two ticks longer than the arc, so followArc normally ends the flight
        // first.
        start(POUNCE_AIR, ticks + 2);
        m_5496_(SoundEvents.f_11893_, 2.0f, 0.8f);
    }

    private void land(ServerLevel level, @Nullable LivingEntity target) {
        this.m_20242_(false);
        start(POUNCE_LAND, POUNCE_LAND_TICKS);
    }

    private void pounceStrike(ServerLevel level) {
        strike(3.9, 60, 1.2f, 0.9, 0.30);
        Vec3 claws = bodyPoint(0, 0, 2.4);
        dustBurst(level, claws, 2.2);
        level.m_8767_(ParticleTypes.f_175830_, claws.f_82479_, claws.f_82480_ + 0.4, claws.f_82481_,
            24, 1.2, 0.3, 1.2, 0.2);
        DivineLightEntity.burst(level, claws.m_82520_(0, 0.1, 0), new Vec3(0, 1, 0), 2.6,
            LIGHTNING_BLUE, 0.4f, 9);
        level.m_6263_(null, claws.f_82479_, claws.f_82480_, claws.f_82481_,
            SoundEvents.f_11913_, SoundSource.HOSTILE, 0.8f, 0.8f);
        level.m_6263_(null, claws.f_82479_, claws.f_82480_, claws.f_82481_,
            SoundEvents.f_12361_, SoundSource.HOSTILE, 2.0f, 0.5f);
    }

    // -- Tail sweep ---------------------------------------------------------------------------

    /** Direction of the tail at {@code turned} radians from straight behind (positive = left). */
    private Vec3 tailWay(double turned) {
        // A turned value of 0 points straight behind, π/2 to the left, π ahead and -π/2 to the
        // right.
        Vec3 back = facing().m_82490_(-1.0);
        Vec3 left = left();
        return back.m_82490_(Math.cos(turned)).m_82549_(left.m_82490_(Math.sin(turned)));
    }

    /** The tail swings one full turn around the loong, hitting foes on the ground. */
    private void tailSweep(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        // Tracking stops two ticks before the sweep so the swing starts from a fixed heading.
        if (t < SWEEP_FROM - 2) {
            faceFoe(target);
        }
        if (t == 2) {
            m_5496_(SoundEvents.f_12089_, 0.7f, 1.8f);
        }
        if (t >= 4 && t < SWEEP_TO) {
            tailSparks(level, 2);
        }
        if (t == SWEEP_FROM) {
            m_5496_(SoundEvents.f_12317_, 2.5f, 0.5f);
            m_5496_(SoundEvents.f_11893_, 2.0f, 1.2f);
        }
        if (t >= SWEEP_FROM && t <= SWEEP_TO) {
            // Each tick strikes only the wedge between last tick's angle and this one's, so over
            // ticks 18 to 30 the wedges join into one full turn; a foe is hit only when struck.add
            // accepts its id.
            double from = sweepTurn(t - 1);
            double to = sweepTurn(t);
            sweepArc(this.m_20182_(), from, to, 1.5, 9.5, 1.1f, 1.0, 0.3, true);
            // A light arc traces the swept wedge so the danger is visible.
            if (t % 3 == 0) {
                Vec3 start = tailWay(from);
                DivineLightEntity.arc(level, this.m_20182_().m_82520_(0, 0.8, 0), new Vec3(0, 1, 0),
                    start, to - from + 0.6, 8.0, 1.0f, LIGHTNING_BLUE, 7);
            }
            Vec3 tip = this.m_20182_().m_82549_(tailWay(to).m_82490_(8));
            level.m_8767_(ParticleTypes.f_123766_, tip.f_82479_, tip.f_82480_ + 0.8, tip.f_82481_,
                1, 0, 0, 0, 0);
            groundCrack(level, tip, 0.6);
        }
    }

    /** Tail angle at tick {@code t}: one full turn, eased, over the sweep window. */
    public static double sweepTurn(float t) {
        // Example: tick 21 gives f = 3/12 = 0.25 and 2π × 0.15625 ≈ 0.98 rad; tick 24 gives f =
        // 0.5 and π; from tick 30 on the angle stays at 2π.
        float f = Mth.m_14036_((t - SWEEP_FROM) / (float) (SWEEP_TO - SWEEP_FROM), 0f, 1f);
        return Math.PI * 2 * smooth(f);
    }

    /**
     * Strikes every foe inside the wedge the tail carved between {@code from..to} radians, measured
     * from straight behind.
     */
    private void sweepArc(Vec3 center, double from, double to, double inner, double outer,
        float strength, double push, double lift, boolean groundOnly) {
        Vec3 back = facing().m_82490_(-1.0);
        Vec3 left = left();
        float damage = (float) m_21133_(Attributes.f_22281_) * strength;
        for (LivingEntity victim : this.m_9236_().m_6443_(LivingEntity.class,
            new AABB(center, center).m_82377_(outer + 1, 3, outer + 1), this::isFoe)) {
            Vec3 to3 = victim.m_20182_().m_82546_(center);
            Vec3 flat = new Vec3(to3.f_82479_, 0, to3.f_82481_);
            double d = flat.m_82553_();
            // Ring test with the victim's half width allowed on both edges, plus a band from 2.5
            // below to 3 above the center.
            if (d + victim.m_20205_() * 0.5 < inner || d - victim.m_20205_() * 0.5 > outer
                || to3.f_82480_ > 3 || to3.f_82480_ < -2.5) {
                continue;
            }
            // A ground sweep passes under foes that are clearly in the air.
            if (groundOnly && !victim.m_20096_() && victim.m_20186_() - groundUnder(victim) > 0.9) {
                continue;
            }
            // Uses the same convention as tailWay: the back component is the cosine side and the
            // left component the sine side, so the angle is 0 behind and positive to the left.
            double angle = Math.atan2(flat.m_82526_(left), flat.m_82526_(back));
            // A victim is hurt only if its angle lies in this call's wedge and struck.add accepts
            // its id; shock follows only if hurtFoe reports a hit.
            if (between(angle, from, to) && struck.add(victim.m_20148_())
                && hurtFoe(victim, damage, flat, push, lift)) {
                shock(victim);
            }
        }
    }

    private double groundUnder(LivingEntity victim) {
        // Ground height under the victim, searched from half a block above its feet; sweepArc
        // treats a victim more than 0.9 above it as airborne.
        return RedLoongBody.groundY(this.m_9236_(), victim.m_20185_(), victim.m_20189_(),
            victim.m_20186_() + 0.5, 6, victim.m_20186_() - 6);
    }

    /** True when {@code angle} lies between the two bounds, wrapping around the circle; a full
     *  turn covers every angle. */
    private static boolean between(double angle, double from, double to) {
        double lo = Math.min(from, to);
        double hi = Math.max(from, to);
        // A span of a full turn, less 0.001 for rounding, matches every angle.
        if (hi - lo >= Math.PI * 2 - 0.001) {
            return true;
        }
        // The angle is shifted by whole turns into lo..lo+2π before the comparison, so -0.1 tested
        // against 6.0..6.28 becomes 6.18 and matches.
        while (angle < lo) {
            angle += Math.PI * 2;
        }
        while (angle > lo + Math.PI * 2) {
            angle -= Math.PI * 2;
        }
        // The upper bound is padded by 0.12 radians, so a foe just past the wedge's leading edge
        // is still caught.
        return angle <= hi + 0.12;
    }

    // -- Slam sweep ---------------------------------------------------------------------------

    private void slamSweep(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        // Tracks the foe until tick 19, just before the slam at tick 24.
        if (t < SWEEP_FROM + 2) {
            faceFoe(target);
        }
        if (t == 2) {
            // Bolts off the censers announce the slam.
            censerBolts(level, 3, 3.5);
            m_5496_(SoundEvents.f_12089_, 1.0f, 1.5f);
        }
        if (t == 12) {
            m_5496_(SoundEvents.f_11894_, 1.4f, 1.4f);
        }
        // The claws come down at tick 24 as reared() for SLAM_SWEEP eases back from its peak
        // (window 10, 21, 22, 25).
        if (t == 24) {
            strike(3.9, 60, 1.2f, 0.6, 0.15);
            Vec3 claws = bodyPoint(0, 0, 2.7);
            dustBurst(level, claws, 2.4);
            level.m_6263_(null, claws.f_82479_, claws.f_82480_, claws.f_82481_,
                SoundEvents.f_11913_, SoundSource.HOSTILE, 0.9f, 0.7f);
            RedLoongLightning.cloud(this, claws.m_82520_(0, 0.3, 0), 16, 2.4, 0.6f);
        }
        // The sweeping follow-up lands 14 ticks after the slam, with a wider reach of 4.7.
        if (t == 38) {
            strike(4.7, 65, 1.0f, 1.0, 0.20);
            // A light arc traces the sweeping follow-up.
            Vec3 start = bodyPoint(-3.0, 0, 1.5).m_82546_(this.m_20182_());
            DivineLightEntity.arc(level, this.m_20182_().m_82520_(0, 1, 0), new Vec3(0, 1, 0),
                start, -2.2, 3.8, 0.8f, 0xD8E2EA, 7);
            m_5496_(SoundEvents.f_12317_, 2.0f, 0.6f);
        }
    }

    // -- Thunder charge ------------------------------------------------------------------------

    private void thunderCharge(ServerLevel level, @Nullable LivingEntity target, int t) {
        if (t < 19) { // rear up and gather lightning
            still();
            faceFoe(target);
            if (t >= 4 && t % 4 == 0) {
                censerBolts(level, 1, 3.0);
                tailSparks(level, 3);
            }
            if (t == 2) {
                m_5496_(SoundEvents.f_215772_, 1.5f, 1.4f);
            }
        } else if (t == 19) {
            // Tick 19 fixes the dash: the heading snaps to dashDirection, and the length is the
            // foe's distance minus 1.2, clamped to 3..9.
            aimDash(target);
            faceNow(this.m_20182_().m_82549_(dashDirection));
            dashFrom = this.m_20182_();
            double d = target == null ? 6 : Math.sqrt(target.m_20275_(this.m_20185_(), target.m_20186_(), this.m_20189_()));
            dashLength = Mth.m_14008_(d - 1.2, 3, 9);
            m_5496_(SoundEvents.f_11894_, 1.6f, 1.6f);
        } else if (t < 28) { // the charge
            Vec3 before = this.m_20182_();
            // Example: a foe 7 blocks away gives a length of 5.8, so the speed is 0.725 per tick
            // over ticks 20 to 27.
            double speed = dashLength / 8.0;
            this.m_20334_(dashDirection.f_82479_ * speed, this.m_20184_().f_82480_, dashDirection.f_82481_ * speed);
            // The strike line reaches 2.4 blocks past this tick's step, so foes just ahead of the
            // snout are hit before the body reaches them.
            strikeLine(before.m_82520_(0, 1, 0), before.m_82549_(dashDirection.m_82490_(speed + 2.4)).m_82520_(0, 1, 0),
                2.6, 1.0f, 0.8);
        } else { // the blow
            // From tick 28 the loong stands. The blow hits once at tick 28, and canBeKnockedDown
            // reopens for this move after that tick.
            still();
            if (t == 28) {
                Vec3 at = bodyPoint(0, 0, 2.2);
                zap(at, 3.6, 1.2f, 1.2, 0.35);
                thunderFlash(level, at, 3.6, 3);
                dustBurst(level, at, 2.0);
            }
        }
    }

    // -- Two-hit combo --------------------------------------------------------------------------

    private void twoHit(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Alternating claws as the loong steps in.
        if (t < 10 || (t > 13 && t < 20)) {
            faceFoe(target);
        }
        // Steps in 0.12 per tick during ticks 9 to 12 and 19 to 22, the four ticks leading up to
        // each claw.
        if (t >= 9 && t <= 12 || t >= 19 && t <= 22) {
            stepForward(0.12);
        } else {
            still();
        }
        if (t == 12 || t == 22) {
            // Tick 12 is the left claw and tick 22 the right, offset 0.9 to either side.
            boolean left = t == 12;
            strike(4.0, 70, 0.9f, 0.5, 0.10);
            Vec3 claw = bodyPoint(left ? 0.9 : -0.9, 0, 2.7);
            dustBurst(level, claw, 1.6);
            level.m_8767_(ParticleTypes.f_175830_, claw.f_82479_, claw.f_82480_ + 0.3, claw.f_82481_,
                14, 0.6, 0.3, 0.6, 0.15);
            level.m_6263_(null, claw.f_82479_, claw.f_82480_, claw.f_82481_,
                SoundEvents.f_12357_, SoundSource.HOSTILE, 1.6f, 0.6f);
            // Sparks kick from each claw as it lands.
            RedLoongLightning.cloud(this, claw.m_82520_(0, 0.3, 0), 14, 2.2, 0.6f);
        }
    }

    // -- Thunder breath ---------------------------------------------------------------------------

    private void beginBreath(@Nullable LivingEntity target) {
        // Resets the breath cooldown on every path that starts a breath, including the follow-up
        // to a pounce.
        breathCooldown = 180;
        aimDash(target);
        // The leap goes backwards, 3.2 against dashDirection and 6.5 up, and openTowards probes
        // 1.6 above both ends.
        Vec3 up = this.m_20182_().m_82546_(dashDirection.m_82490_(3.2)).m_82520_(0, BREATH_LEAP_HEIGHT, 0);
        up = openTowards(this.m_20182_().m_82520_(0, 1.6, 0), up.m_82520_(0, 1.6, 0))
            .m_82492_(0, 1.6, 0);
        // The arc takes 13 of the 14 leap ticks; finishAction then hovers and starts BREATH_SPIT.
        beginArc(up, 1.0, BREATH_LEAP_TICKS - 1);
        start(BREATH_LEAP, BREATH_LEAP_TICKS);
        m_5496_(SoundEvents.f_11893_, 2.5f, 0.8f);
    }

    private static final double BREATH_LEAP_HEIGHT = 6.5;

    private void breathSpit(ServerLevel level, @Nullable LivingEntity target, int t) {
        hover();
        faceFoe(target);
        Vec3 mouth = mouthPoint();
        // Ticks 0 to 11 gather sparks 0.6 to the left of the mouth.
        if (t < BREATH_SPITS) {
            Vec3 gather = mouth.m_82549_(left().m_82490_(0.6));
            level.m_8767_(ParticleTypes.f_175830_, gather.f_82479_, gather.f_82480_, gather.f_82481_,
                4, 0.3, 0.3, 0.3, 0.05);
            if (t == 1) {
                m_5496_(SoundEvents.f_215772_, 1.4f, 1.7f);
            }
        }
        if (t == BREATH_SPITS) {
            // Without a target, the ball aims 6 ahead and 6.5 down, about the height the leap
            // began from.
            breathTarget = target != null ? target.m_20182_()
                : this.m_20182_().m_82549_(dashDirection.m_82490_(6)).m_82492_(0, BREATH_LEAP_HEIGHT, 0);
            RedLoongLightning.ball(this, mouth, breathTarget.m_82520_(0, 0.3, 0), 8, 3.2, 1.4f);
            m_5496_(SoundEvents.f_11896_, 2.0f, 1.3f);
            m_5496_(SoundEvents.f_12089_, 1.0f, 1.2f);
        }
        if (t % 4 == 0) {
            puffSmoke(level, 1);
        }
    }

    // -- Thunder roar --------------------------------------------------------------------------------

    private void thunderRoar(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        if (t < ROARS - 2) {
            faceFoe(target);
        }
        if (t < ROARS) {
            puffSmoke(level, t > 20 ? 3 : 2);
            // Sparks build up on the intact censers.
            int sparks = 1 + t / 10;
            for (int i = 0; i < CENSERS; i++) {
                if (!censerBroken(i)) {
                    Vec3 at = censerPoint(i);
                    level.m_8767_(ParticleTypes.f_175830_, at.f_82479_, at.f_82480_ + 0.3, at.f_82481_,
                        sparks, 0.4, 0.4, 0.4, 0.1);
                }
            }
            if (t == 0) {
                m_5496_(SoundEvents.f_11736_, 2.0f, 0.7f);
            }
            if (t == 18) {
                m_5496_(SoundEvents.f_215772_, 1.6f, 1.2f);
            }
            if (t >= 20 && t % 5 == 0) {
                censerBolts(level, 1, 2.5);
            }
        }
        // The roar's blast is a 4.5 zap around the loong plus ten sparks to ground spots 3 to 9.5
        // blocks away, each leaving from censer i % 4.
        if (t == ROARS) {
            m_5496_(SoundEvents.f_11894_, 3.0f, 0.95f);
            m_5496_(SoundEvents.f_12090_, 1.2f, 1.4f);
            // Thunder bursts around the loong and sparks fall on the ground nearby.
            zap(this.m_20182_(), 4.5, 1.0f, 1.4, 0.4);
            thunderFlash(level, this.m_20182_(), 4.5, 3);
            for (int i = 0; i < 10; i++) {
                double angle = f_19796_.m_188500_() * Math.PI * 2;
                double d = 3 + f_19796_.m_188500_() * 6.5;
                Vec3 spot = this.m_20182_().m_82520_(Math.cos(angle) * d, 0, Math.sin(angle) * d);
                double ground = RedLoongBody.groundY(level, spot.f_82479_, spot.f_82481_,
                    this.m_20186_() + 3, 8, this.m_20186_());
                Vec3 from = censerPoint(i % CENSERS).m_82520_(0, 1, 0);
                RedLoongLightning.spark(this, from, new Vec3(spot.f_82479_, ground, spot.f_82481_),
                    6, 18 + f_19796_.m_188503_(9), 2.2, 0.8f);
            }
        }
    }

    // -- Storm --------------------------------------------------------------------------------------

    private void stormFly(ServerLevel level, @Nullable LivingEntity target, int t) {
        this.m_20242_(true);
        this.m_21573_().m_26573_();
        // The circle's center drifts toward the foe.
        if (target != null) {
            // The center closes 8 % of its gap to the foe each tick: a foe 10 blocks away pulls it
            // 0.8 blocks.
            stormCenter = stormCenter.m_165921_(target.m_20182_(), 0.08);
        }
        stormAngle += 0.088; // a full lap every ~71 ticks
        // Target point on a 9-block circle, STORM_HEIGHT above the center.
        Vec3 point = stormCenter.m_82520_(Math.cos(stormAngle) * 9, STORM_HEIGHT, Math.sin(stormAngle) * 9);
        Vec3 move = point.m_82546_(this.m_20182_());
        // The step is capped at 1.1 blocks per tick, so a loong far from the circle flies in
        // rather than jumping onto it.
        if (move.m_82553_() > 1.1) {
            move = move.m_82541_().m_82490_(1.1);
        }
        this.m_20256_(move);
        this.f_19812_ = true;
        // Tangent in the direction the angle grows, so the loong faces along its lap rather than
        // at the center.
        Vec3 heading = new Vec3(-Math.sin(stormAngle), 0, Math.cos(stormAngle));
        faceTowards(this.m_20182_().m_82549_(heading.m_82490_(4)));

        puffSmoke(level, 1);
        if (t % 8 == 0) {
            m_5496_(SoundEvents.f_11893_, 2.5f, 0.8f);
        }
        // Lightning strikes the ground between the loong and the circle's center.
        if (t >= 4 && t % 6 == 4) {
            // Every 6 ticks from tick 4 (4, 10, ..., 64): picks a point 20 to 80 % of the way from
            // the loong to the spot above the center, jitters it sideways, then drops it to the
            // ground near the center's height.
            Vec3 below = this.m_20182_().m_165921_(stormCenter.m_82520_(0, STORM_HEIGHT, 0),
                0.2 + f_19796_.m_188500_() * 0.6).m_82520_(f_19796_.m_188583_() * 1.2, 0,
                f_19796_.m_188583_() * 1.2);
            double ground = RedLoongBody.groundY(level, below.f_82479_, below.f_82481_,
                stormCenter.f_82480_ + 4, 12, stormCenter.f_82480_);
            RedLoongLightning.spark(this, this.m_20182_().m_82520_(0, 0.6, 0),
                new Vec3(below.f_82479_, ground, below.f_82481_), 7, 22, 2.3, 0.8f);
            m_5496_(SoundEvents.f_12089_, 0.8f, 1.7f);
        }
    }

    private void beginDive(ServerLevel level, @Nullable LivingEntity target) {
        Vec3 foe = target != null ? target.m_20182_() : stormCenter;
        Vec3 flat = new Vec3(foe.f_82479_ - this.m_20185_(), 0, foe.f_82481_ - this.m_20189_());
        // At least 1, so a foe almost straight below still gives a usable fraction.
        double d0 = Math.max(1, flat.m_82553_());
        dashDirection = flat.m_82556_() < 1.0E-4 ? facing() : flat.m_82541_();
        double beyond = 6; // dive through the foe and out the far side
        Vec3 to = foe.m_82549_(dashDirection.m_82490_(beyond));
        double ground = RedLoongBody.groundY(level, to.f_82479_, to.f_82481_, foe.f_82480_ + 3, 8, foe.f_82480_);
        to = new Vec3(to.f_82479_, ground, to.f_82481_);
        to = openTowards(foe.m_82520_(0, 1, 0), to.m_82520_(0, 1, 0)).m_82492_(0, 1, 0);
        // Pick the arc's bend so the dive passes the foe's height where it crosses the foe.
        double f0 = d0 / (d0 + beyond);
        // f0 is the fraction of the ground path at which the foe lies; lineY is the height a
        // straight line to the landing would have there.
        double lineY = Mth.m_14139_(f0, this.m_20186_(), to.f_82480_);
        double need = foe.f_82480_ - 0.5 - lineY;
        // Example: 10 above a foe 9 blocks away, landing at the foe's height, gives f0 = 9/15 =
        // 0.6, lineY 4 above the foe, need -4.5, and 4 × 0.6 × 0.4 = 0.96, so apex ≈ -4.69. The
        // factor is 1 at the midpoint and smaller toward the ends; 0.2 bounds the division, and
        // the bend stays between -10 and 0.
        double apex = Mth.m_14008_(need / Math.max(0.2, 4 * f0 * (1 - f0)), -10, 0);
        beginArc(to, apex, STORM_DIVE_TICKS - 2);
        start(STORM_DIVE, STORM_DIVE_TICKS);
        m_5496_(SoundEvents.f_11894_, 2.5f, 1.3f);
    }

    // -- Tail whip --------------------------------------------------------------------------------

    private void tailWhip(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        // Tracks the foe until tick 15 and again from 37 to 45, so the final lash at tick 48 is
        // aimed.
        if (t < 16 || t > 36 && t < 46) {
            faceFoe(target);
        }
        if (t >= 6 && t < 40) {
            tailSparks(level, 1);
        }
        if (t == 4) {
            m_5496_(SoundEvents.f_12089_, 0.6f, 1.9f);
        }
        // Two lightning strikes ahead of the loong, one to each side.
        if (t == 20 || t == 34) {
            // Tick 20 strikes at +1.7 sideways and tick 34 at -1.7, both 3.4 ahead and dropped to
            // the ground.
            Vec3 at = bodyPoint(t == 20 ? 1.7 : -1.7, 0, 3.4);
            at = new Vec3(at.f_82479_, RedLoongBody.groundY(level, at.f_82479_, at.f_82481_,
                this.m_20186_() + 2, 6, this.m_20186_()), at.f_82481_);
            zap(at, 2.1, 0.9f, 0.8, 0.3);
            thunderFlash(level, at, 2.1, 1);
            groundCrack(level, at, 1.2);
            level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_,
                SoundEvents.f_12316_, SoundSource.HOSTILE, 2.0f, 0.5f);
        }
        // The final lash.
        if (t == 48) {
            strike(3.7, 60, 0.9f, 0.7, 0.55); // high lift
            m_5496_(SoundEvents.f_12357_, 1.8f, 0.8f);
        }
    }

    // -- Blade spin ------------------------------------------------------------------------------

    private void bladeSpin(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        // Faces away from the foe for the first 26 ticks; the turn goes through faceTowards, so it
        // is at most 14 degrees per call.
        if (t < 26 && target != null) {
            // Turn its back to the foe so the tail blade faces it.
            Vec3 away = this.m_20182_().m_82546_(target.m_20182_());
            faceTowards(this.m_20182_().m_82520_(away.f_82479_, 0, away.f_82481_));
        }
        if (t >= 14 && t < 66) {
            tailSparks(level, 2);
        }
        if (t == 16) {
            m_5496_(SoundEvents.f_12517_, 1.6f, 0.6f);
        }
        if (t == 32 || t == 46 || t == 60) {
            // struck is cleared before each swing, so one foe can be hit by all three swings, at
            // ticks 32, 46 and 60.
            struck.clear();
            boolean leftFirst = t != 46;
            Vec3 hips = body.points[3];
            Vec3 center = new Vec3(hips.f_82479_, this.m_20186_(), hips.f_82481_);
            // A wedge of ±1.35 rad (about 77 degrees) on each side of straight behind, centered on
            // the hips at foot height. It is not ground-only, so jumping does not dodge it.
            sweepArc(center, -1.35, 1.35, 1.0, 7.5, 0.9f, 1.0, 0.25, false);
            Vec3 start = tailWay(leftFirst ? 1.3 : -1.3);
            DivineLightEntity.arc(level, center.m_82520_(0, 1.6, 0), new Vec3(0, 1, 0), start,
                leftFirst ? -2.6 : 2.6, 6.0, 1.0f, LIGHTNING_BLUE, 7);
            m_5496_(SoundEvents.f_12317_, 2.0f, 0.7f);
            m_5496_(SoundEvents.f_12089_, 0.6f, 1.6f);
        }
    }

    // -- Thunder burst ---------------------------------------------------------------------------

    /** Charges the intact censers for {@link #BURSTS} ticks, then releases a wide thunderclap. */
    private void thunderBurst(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        // Sparks per intact censer grow every 6 ticks, from 2 at tick 0 to 6 at tick 27; censer
        // bolts fire at ticks 16, 20 and 24.
        if (t < BURSTS) {
            int sparks = 2 + t / 6;
            for (int i = 0; i < CENSERS; i++) {
                if (!censerBroken(i)) {
                    Vec3 at = censerPoint(i);
                    level.m_8767_(ParticleTypes.f_175830_, at.f_82479_, at.f_82480_ + 0.3, at.f_82481_,
                        sparks, 0.5, 0.5, 0.5, 0.12);
                }
            }
            puffSmoke(level, 2);
            if (t == 0) {
                m_5496_(SoundEvents.f_11736_, 2.0f, 0.6f);
            }
            if (t == 14) {
                m_5496_(SoundEvents.f_12090_, 0.8f, 1.8f);
            }
            if (t > 12 && t % 4 == 0) {
                censerBolts(level, 2, 3.0);
            }
        }
        // The thunderclap reaches 7 blocks, the widest zap among these moves.
        if (t == BURSTS) {
            // The thunderclap.
            zap(this.m_20182_(), 7.0, 1.5f, 1.6, 0.5);
            thunderFlash(level, this.m_20182_(), 7.0, 6);
            m_5496_(SoundEvents.f_12090_, 2.0f, 1.0f);
            m_5496_(SoundEvents.f_11913_, 1.6f, 0.9f);
        }
    }

    // ====================================================================================
    //  Thunder effects
    // ====================================================================================

    /** Hits every foe within {@code radius} and shocks it. Returns how many were hit. */
    public int zap(Vec3 center, double radius, float strength, double push, double lift) {
        // The damage is the f_22281_ attribute value scaled by strength.
        float damage = (float) m_21133_(Attributes.f_22281_) * strength;
        int count = 0;
        // A box prefilter is followed by a horizontal circle test: a 0.6-wide foe is hit within
        // 4.5 + 0.3 = 4.8 blocks of a 4.5 zap. The comparison uses squares, so no root is taken.
        for (LivingEntity victim : this.m_9236_().m_6443_(LivingEntity.class,
            new AABB(center, center).m_82377_(radius + 0.5, 3.5, radius + 0.5),
            t -> isFoe(t) && t.m_20275_(center.f_82479_, t.m_20186_(), center.f_82481_)
                <= (radius + t.m_20205_() * 0.5) * (radius + t.m_20205_() * 0.5))) {
            // Pushes from the center toward the victim; only hits that hurtFoe reports are shocked
            // and counted.
            if (hurtFoe(victim, damage, victim.m_20182_().m_82546_(center), push, lift)) {
                shock(victim);
                count++;
            }
        }
        return count;
    }

    /** Thunder paralysis: three lightning hits in quick succession stun the shocked. */
    private void shock(LivingEntity victim) {
        // Does nothing when the shock option is off or FormLogic.thunderImmune reports the victim
        // immune.
        if (!RedLoongConfig.shock() || FormLogic.thunderImmune(victim)) {
            return;
        }
        CompoundTag data = victim.getPersistentData();
        long now = this.m_9236_().m_46467_();
        // The count restarts at 1 when more than 200 ticks have passed since the last shock, so
        // the window runs from the last shock, not the first. Shocks at 100, 250 and 300 reach 3;
        // shocks at 100 and 350 restart at 1.
        int count = now - data.m_128454_(SHOCK_AT) > 200 ? 1 : data.m_128451_(SHOCK) + 1;
        data.m_128356_(SHOCK_AT, now);
        // At three, the victim gets two effects for 80 ticks and the count goes back to 0.
        if (count >= 3) {
            count = 0;
            victim.m_147207_(new MobEffectInstance(MobEffects.f_19597_, 80, 1), this);
            victim.m_147207_(new MobEffectInstance(MobEffects.f_19613_, 80, 0), this);
            if (this.m_9236_() instanceof ServerLevel level) {
                level.m_8767_(ParticleTypes.f_175830_, victim.m_20185_(), victim.m_20227_(0.5), victim.m_20189_(),
                    30, 0.4, 0.6, 0.4, 0.2);
            }
            if (victim instanceof ServerPlayer player) {
                player.m_5661_(Component.m_237115_(
                    "message.wukong.red_loong.shocked").m_130940_(ChatFormatting.AQUA), true);
            }
        }
        data.m_128405_(SHOCK, count);
    }

    /** A lightning strike down onto {@code at}, with side bolts spreading over {@code radius}. */
    public void thunderFlash(ServerLevel level, Vec3 at, double radius, int bolts) {
        Vec3 up = new Vec3(0, 1, 0);
        // The main bolt starts 6 + radius above the point, with a small random sideways offset.
        DivineLightEntity.bolt(level, at.m_82520_(f_19796_.m_188583_() * 0.4,
            6 + radius, f_19796_.m_188583_() * 0.4), at, LIGHTNING, 0.45f, 8);
        // bolts includes the main one, so bolts - 1 side bolts run out to 40 to 100 % of the
        // radius.
        for (int i = 1; i < bolts; i++) {
            double angle = f_19796_.m_188500_() * Math.PI * 2;
            double d = radius * (0.4 + f_19796_.m_188500_() * 0.6);
            Vec3 end = at.m_82520_(Math.cos(angle) * d, 0, Math.sin(angle) * d);
            DivineLightEntity.bolt(level, at.m_82520_(0, 0.6, 0), end, LIGHTNING, 0.3f, 7);
        }
        DivineLightEntity.burst(level, at.m_82520_(0, 0.15, 0), up, radius, LIGHTNING_BLUE, 0.6f, 10);
        level.m_8767_(ParticleTypes.f_123747_, at.f_82479_, at.f_82480_ + 0.5, at.f_82481_,
            1, 0, 0, 0, 0);
        // Particle counts scale with radius: 3.6 gives 57 sparks and 21 of the second kind.
        level.m_8767_(ParticleTypes.f_175830_, at.f_82479_, at.f_82480_ + 0.4, at.f_82481_,
            (int) (16 * radius), radius * 0.5, 0.4, radius * 0.5, 0.3);
        level.m_8767_(ParticleTypes.f_123810_, at.f_82479_, at.f_82480_ + 0.4, at.f_82481_,
            (int) (6 * radius), radius * 0.4, 0.4, radius * 0.4, 0.12);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_,
            SoundEvents.f_12089_, SoundSource.HOSTILE, 1.2f + (float) radius * 0.1f, 1.3f);
    }

    /** Up to {@code count} bolts from random intact censers down to the ground around the loong. */
    private void censerBolts(ServerLevel level, int count, double reach) {
        // count is the number of attempts, not of bolts: a pick that lands on a broken censer is
        // skipped, so bolts thin out as censers break and stop once all are gone.
        for (int i = 0; i < count; i++) {
            int censer = f_19796_.m_188503_(CENSERS);
            if (censerBroken(censer)) {
                continue;
            }
            Vec3 from = censerPoint(censer).m_82520_(0, 0.4, 0);
            double angle = f_19796_.m_188500_() * Math.PI * 2;
            // The y offset cancels the censer's height and adds the loong's foot height plus up to
            // half a block, so each bolt ends near the ground around the loong.
            Vec3 end = from.m_82520_(Math.cos(angle) * reach, -from.f_82480_ + this.m_20186_()
                + f_19796_.m_188500_() * 0.5, Math.sin(angle) * reach);
            DivineLightEntity.bolt(level, from, end, LIGHTNING, 0.22f, 5);
            level.m_8767_(ParticleTypes.f_175830_, from.f_82479_, from.f_82480_, from.f_82481_,
                6, 0.2, 0.2, 0.2, 0.15);
        }
    }

    /** Little crackles of static playing over the long body. */
    private void tailSparks(ServerLevel level, int count) {
        if (!body.ready()) {
            return;
        }
        for (int i = 0; i < count; i++) {
            // Picks from spine points 4 to 12, the tail section.
            int link = 4 + f_19796_.m_188503_(9);
            Vec3 at = body.points[link];
            level.m_8767_(ParticleTypes.f_175830_, at.f_82479_, at.f_82480_ + 0.3, at.f_82481_,
                2, 0.3, 0.3, 0.3, 0.08);
        }
    }

    private void puffSmoke(ServerLevel level, int count) {
        for (int i = 0; i < count; i++) {
            // A pick that lands on a broken censer is skipped rather than rerolled.
            int censer = f_19796_.m_188503_(CENSERS);
            if (censerBroken(censer)) {
                continue;
            }
            Vec3 at = censerPoint(censer).m_82520_(0, 0.6, 0);
            level.m_8767_(ParticleTypes.f_123777_, at.f_82479_, at.f_82480_, at.f_82481_,
                1, 0.15, 0.1, 0.15, 0.01);
        }
    }

    private void landDust(ServerLevel level, double size) {
        dustBurst(level, this.m_20182_(), size);
        groundCrack(level, this.m_20182_(), size * 0.8);
        level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
            SoundEvents.f_12361_, SoundSource.HOSTILE, 2.0f, 0.5f);
    }

    private void smoke() {
        int action = getAction();
        // Runs on the client on each m_8119_ call; the busy moves smoke every 2 ticks with a
        // faster particle, the others every 7.
        boolean busy = action == THUNDER_ROAR || action == THUNDER_BURST || action == STORM_FLY
            || action == STORM_RISE || action == INTRO;
        int every = busy ? 2 : 7;
        // No smoke while f_20919_ is above zero.
        if (f_19797_ % every != 0 || f_20919_ > 0) {
            return;
        }
        // A wisp of smoke off an intact censer.
        int censer = f_19796_.m_188503_(CENSERS);
        if (censerBroken(censer)) {
            return;
        }
        Vec3 at = censerPoint(censer).m_82520_(0, 0.7, 0);
        m_9236_().m_7106_(busy ? ParticleTypes.f_123777_ : ParticleTypes.f_123762_,
            at.f_82479_, at.f_82480_, at.f_82481_, 0, busy ? 0.06 : 0.03, 0);
    }

    // -- Sounds ---------------------------------------------------------------------------------

    @Override
    protected SoundEvent m_7515_() {
        return SoundEvents.f_11890_;
    }

    @Override
    protected float m_6121_() {
        return 1.4f;
    }

    @Override
    public float m_6100_() {
        // Random pitch between 1.20 and 1.30.
        return 1.25f + (f_19796_.m_188501_() - 0.5f) * 0.1f;
    }

    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        return SoundEvents.f_11895_;
    }

    @Override
    protected SoundEvent m_5592_() {
        return SoundEvents.f_11894_;
    }

    @Override
    public int m_8100_() {
        return 240;
    }

    // -- Misc ----------------------------------------------------------------------------------

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Saves the censer mask so broken censers stay broken after a reload.
        tag.m_128405_("BrokenCensers", brokenCensers());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Read back into the synced data so clients see the restored mask; a tag without the key
        // reads 0, meaning all censers intact.
        f_19804_.m_135381_(DATA_BROKEN, tag.m_128451_("BrokenCensers"));
    }

    @Override
    protected void cleanUp(ServerLevel level) {
        // Discards every RedLoongLightning within 64 blocks of the loong's box whose owner() is
        // this loong.
        level.m_6443_(RedLoongLightning.class, this.m_20191_().m_82400_(64),
            light -> light.owner() == this).forEach(Entity::m_146870_);
    }
}
