/*
 * Runs a chapter boss on top of ChapterBossEntity. The base class calls checkPhases, chooseMove,
 * whileActing once per tick with the tick count t inside the current action, and finishAction when
 * an action ends. Each action id below has a matching duration, and finishAction chains several of
 * them into one attack. startMove only begins an attack when no action is running (action 0) and
 * the code is on the server. Health thresholds open two airborne sequences: the circle phase (rays
 * and corner crystals) and the arena phase (trap lines and an orb barrage). The cooldowns, the orb
 * ring, the tracking ray, the crystal list and the aim vector persist between ticks, and cleanUp
 * removes everything the boss spawned.
 */
package com.elneren.wukong.boss.lotusvision;

import com.elneren.wukong.entity.boss.ChapterBossEntity;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Lotus Vision chapter boss: a caster that fights with orbs, rays, ground markers and crystals,
 * and lifts off into a circle phase and an arena phase as its health drops.
 */
public class LotusVisionEntity extends ChapterBossEntity {

    public static final float WIDTH = 1.2f;
    public static final float HEIGHT = 4.2f;

    // ---- actions ----
    public static final int STIR = 1;
    public static final int VOLLEY_RAISE = 2;
    public static final int VOLLEY_FIRE = 3;
    public static final int RING_FORM = 4;
    public static final int RING_FIRE = 5;
    public static final int LASER_AIM = 6;
    public static final int LASER_FIRE = 7;
    public static final int TELE_CAST = 8;
    public static final int TELE_WAIT = 9;
    public static final int TELE_ARRIVE = 10;
    public static final int MARKERS = 11;
    public static final int BLINK = 12;
    public static final int CIRCLE_RISE = 13;
    public static final int CIRCLE_TRACK = 14;
    public static final int CIRCLE_SMALL = 15;
    public static final int CIRCLE_COMBINED = 16;
    public static final int CRYSTAL_SET = 17;
    public static final int CRYSTAL_SWEEP = 18;
    public static final int CIRCLE_LAND = 19;
    public static final int ARENA_RISE = 20;
    public static final int ARENA_SETTLE = 21;
    public static final int ARENA_BARRAGE = 22;
    public static final int ARENA_LAND = 23;
    /**
     * One more than the highest action id, 23. Id 0 is not listed because it means idle: startMove
     * refuses unless getAction() is 0, and reactToBlow counts 0 as a preparing state.
     */
    public static final int ACTION_COUNT = 24;

    // ---- timing (ticks) ----
    public static final int STIR_TICKS = 24;
    public static final int VOLLEY_RAISE_TICKS = 14;
    public static final int VOLLEY_FIRE_TICKS = 34;
    public static final int RING_FORM_TICKS = 24;
    public static final int RING_FIRE_TICKS = 36;
    public static final int LASER_AIM_TICKS = 18;
    /**
     * Tick inside LASER_AIM after which aimAt stops following the target. Ticks 15 to 17 keep the
     * direction that fireLaser then uses at LASER_FIRE tick 0.
     */
    public static final int LASER_LOCK = 14;
    public static final int LASER_FIRE_TICKS = 12;
    public static final int TELE_CAST_TICKS = 16;
    public static final int TELE_WAIT_TICKS = 12;
    public static final int TELE_ARRIVE_TICKS = 12;
    public static final int MARKERS_TICKS = 30;
    public static final int BLINK_TICKS = 10;
    public static final int CIRCLE_RISE_TICKS = 24;
    public static final int CIRCLE_TRACK_TICKS = 50;
    public static final int CIRCLE_SMALL_TICKS = 64;
    public static final int CIRCLE_COMBINED_TICKS = 30;
    /**
     * Tick inside CIRCLE_COMBINED at which the main beam fires. The converging rays spawned at
     * tick 0 last COMBINED_FIRE + 10 = 26 ticks, so they are still visible when it does.
     */
    public static final int COMBINED_FIRE = 16;
    public static final int CRYSTAL_SET_TICKS = 20;
    public static final int CRYSTAL_SWEEP_TICKS = 100;
    public static final int CIRCLE_LAND_TICKS = 20;
    public static final int ARENA_RISE_TICKS = 24;
    public static final int ARENA_SETTLE_TICKS = 20;
    public static final int ARENA_BARRAGE_TICKS = 100;
    public static final int ARENA_LAND_TICKS = 20;

    /** The moves startMove accepts. */
    public static final int[] MOVES = {
            VOLLEY_RAISE, RING_FORM, LASER_AIM, TELE_CAST, MARKERS,
            BLINK, CIRCLE_RISE, ARENA_RISE
    };

    // ---- sky positions (relative to the arena) ----
    public static final double CIRCLE_HEIGHT = 4.0;
    /**
     * Heights above home's y that circleRise arcs to: 4 blocks for the circle phase and 6 for the
     * arena phase.
     */
    public static final double ARENA_HEIGHT = 6.0;
    /**
     * Minimum horizontal distance from the current spot that an escape blink tries for. blinkSpot
     * compares squared values, so this means 25.
     */
    public static final double BLINK_AWAY = 5.0;
    /**
     * Crystals stand at plus or minus 8 on both x and z around home. See corner.
     */
    public static final double CORNER = 8.0;
    /**
     * blinkSpot rejects candidates farther than this horizontally from home. trapLine uses the
     * same 14 as a literal.
     */
    public static final double ARENA_RADIUS = 14.0;

    // ---- phase latch ----
    private boolean introPending;
    /**
     * home stays null until the first server tick or until m_7378_ reads it back. introPending is
     * set only from m_6518_ and is not written to NBT, so a boss that loads from a save skips the
     * STIR intro.
     */
    @Nullable
    private Vec3 home;

    // ---- run state ----
    private int lastMove = -1;
    /**
     * Counts moves started since the last long rest. breather resets it once it reaches 3.
     */
    private int movesSinceBreather;
    /**
     * Counts every blow, including blows that cannot trigger a blink. Only startMove(BLINK) resets
     * it.
     */
    private int hitsSinceBlink;
    /**
     * The blink and teleport cooldowns start non-zero, so neither can happen in the opening 60 and
     * 100 ticks. Each one counts down by one per tickCooldowns call.
     */
    private int blinkCooldown = 60;
    private int teleCooldown = 100;
    private int ringCooldown;
    private int markerCooldown;
    /**
     * Countdown used by approach to re-plan pathing every 12 calls.
     */
    private int repath;

    /**
     * Orbs currently orbiting, in release order. releaseNext always pops from the front.
     */
    private final List<LotusOrb> ring = new ArrayList<>();
    /**
     * The three candidate spots from the latest teleGuides call. teleTarget is one of them.
     */
    private final List<Vec3> teleSpots = new ArrayList<>();
    /**
     * teleTarget is overwritten at TELE_CAST tick 6, before TELE_WAIT's finishAction teleports to
     * it.
     */
    private Vec3 teleTarget = Vec3.f_82478_;
    /**
     * Unit direction used for beams and the staff pose. It starts along +z so it is never zero
     * before the first aimAt.
     */
    private Vec3 aim = new Vec3(0, 0, 1);
    /**
     * The single tracking ray of CIRCLE_TRACK. It is kept so that circleTrack can move its ends
     * every tick and the end of the action can discard it.
     */
    @Nullable
    private LotusRay tracker;
    /**
     * Kept in corner order, 0 to 3. crystalSweep pairs list index i with sweepDirection(i).
     */
    private final List<LotusCrystal> crystals = new ArrayList<>();

    /**
     * Passes a purple boss bar to the base class.
     */
    public LotusVisionEntity(EntityType<? extends LotusVisionEntity> type, Level level) {
        super(type, level, BossEvent.BossBarColor.PURPLE);
        this.f_21364_ = 250;
    }

    // ======================================================================
    // Identity
    // ======================================================================

    public static AttributeSupplier.Builder createAttributes() {
        // Base attribute values for the type. orbStrikes, rayStrikes and burst all read
        // Attributes.f_22281_ from these as their damage base and multiply it by a strength.
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 360.0)
                .m_22268_(Attributes.f_22281_, 16.0)
                .m_22268_(Attributes.f_22284_, 6.0)
                .m_22268_(Attributes.f_22278_, 0.8)
                .m_22268_(Attributes.f_22277_, 64.0)
                .m_22268_(Attributes.f_22279_, 0.16);
    }

    @Override
    protected double configuredHealth() {
        // Health and damage come from LotusVisionConfig, so they can differ from the attribute
        // defaults above.
        return LotusVisionConfig.health();
    }

    @Override
    protected double configuredDamage() {
        return LotusVisionConfig.damage();
    }

    /** No hits land while blinking, during the arena phase or while invisible. */
    @Override
    protected boolean isUntouchableAction(int action) {
        // Checks the action id first, then m_20145_(). This covers the whole arena sequence (ids
        // 20 to 23) as well as the hidden stretches of TELE_WAIT, BLINK and the rises.
        return action == BLINK || isArena(action) || m_20145_();
    }

    /**
     * The four arena ids are listed one by one, although they are the contiguous range 20 to 23.
     */
    public static boolean isArena(int action) {
        return action == ARENA_RISE || action == ARENA_SETTLE
                || action == ARENA_BARRAGE || action == ARENA_LAND;
    }

    /**
     * The range 13 to 19 also includes CRYSTAL_SET, CRYSTAL_SWEEP and CIRCLE_LAND, so the whole
     * circle sequence counts.
     */
    public static boolean isCircle(int action) {
        return action >= CIRCLE_RISE && action <= CIRCLE_LAND;
    }

    @Override
    protected double keepDistance() {
        // Handed to the base class. approach applies its own band of 6 to 13 blocks.
        return 9.0;
    }

    /** Centre of the arena, fixed at the first server tick. */
    public Vec3 home() {
        // Before home is latched, and always on the client, this returns m_20182_(), so it moves
        // with the boss.
        return home != null ? home : m_20182_();
    }

    public boolean secondPhase() {
        // Bit 1 is set by CIRCLE_RISE, and also by the 30% check in checkPhases. Bit 2 is set only
        // by ARENA_RISE, which sets both bits, so lastPhase implies secondPhase.
        return (phasesDone & 1) != 0;
    }

    public boolean lastPhase() {
        return (phasesDone & 2) != 0;
    }

    /**
     * Returns the live list rather than a copy, so callers see the later additions and clears that
     * setCrystals and cleanUp make.
     */
    public List<LotusCrystal> crystals() {
        return crystals;
    }

    @Nullable
    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty,
                                  MobSpawnType reason, @Nullable SpawnGroupData data, @Nullable CompoundTag tag) {
        // Arms the STIR intro, which the first checkPhases call consumes.
        this.introPending = true;
        return super.m_6518_(level, difficulty, reason, data, tag);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Latched once on the server. A home loaded by m_7378_ is already non-null, so it is never
        // overwritten by the position at the time of loading.
        if (!m_9236_().f_46443_ && this.home == null) {
            this.home = m_20182_();
        }
    }

    /** Not pickable while invisible. */
    @Override
    public boolean m_6087_() {
        return !m_20145_() && super.m_6087_();
    }

    // ======================================================================
    // Animation state helpers
    // ======================================================================

    public float moveAge() {
        // The client interpolates through actionAge(0), while the server reads the base class's
        // stageTime directly.
        return m_9236_().f_46443_ ? actionAge(0) : stageTime;
    }

    /** The casting hand. */
    public Vec3 handPoint() {
        return bodyPoint(-0.53, 2.37, 0.7);
    }

    /** The staff tip in the current pose. Beams leave here. */
    public Vec3 staffTip() {
        int a = getAction();
        // While aiming, tracking or in the barrage, the tip sits 2.3 blocks from the hand along
        // aim. Beams therefore leave along the same line they travel. Any other pose uses a fixed
        // point above the hand.
        if (a == LASER_AIM || a == LASER_FIRE || a == CIRCLE_TRACK || a == ARENA_BARRAGE) {
            return handPoint().m_82549_(aim.m_82490_(2.3));
        }
        return bodyPoint(-0.53, 4.7, 0.7);
    }

    public Vec3 bigCircle() {
        return bodyPoint(0, 3.0, -0.8);
    }

    public Vec3 smallCircle(int i) {
        // Index layout: 0 is upper right (+2.4, +1.4), 1 is upper left (-2.4, +1.4), 2 is lower
        // right (+2.4, -1.1) and 3 is lower left (-2.4, -1.1), all relative to the big circle's
        // height of 3.0.
        double ox = i % 2 == 0 ? 2.4 : -2.4;
        double oy = i < 2 ? 1.4 : -1.1;
        return bodyPoint(ox, 3.0 + oy, -0.6);
    }

    /** A point on the orb ring circling above the boss. */
    public Vec3 ringPoint(int index, int count, float age) {
        // Orbs are spread evenly by 2π/count, and the whole ring turns 0.12 rad per unit of age.
        // For example, with count 8 and age 0, index 2 sits at π/2. The radius is 1.9, and the
        // height is 4.6 bobbing by up to 0.15, with each orb's bob phase shifted by its index.
        double a = index * (float) (Math.PI * 2) / count + age * 0.12;
        return m_20182_().m_82520_(Math.cos(a) * 1.9, 4.6 + Math.sin(age * 0.2 + index) * 0.15, Math.sin(a) * 1.9);
    }

    /** The four crystal corners around home. */
    public Vec3 corner(int i) {
        // The sign pattern is 0 (+,+), 1 (-,+), 2 (-,-), 3 (+,-). sweepDirection repeats it, so
        // each crystal's wire heading matches its corner. ground snaps each corner to a floor near
        // home's height.
        double cx = (i == 0 || i == 3) ? 1 : -1;
        double cz = i < 2 ? 1 : -1;
        Vec3 h = home();
        return ground(h.m_82520_(cx * CORNER, 0, cz * CORNER), h.f_82480_);
    }

    /** Orb impact damage. */
    public void orbStrikes(LotusOrb orb, LivingEntity victim, float strength) {
        // Damage is the attack attribute times strength. The push is applied only when m_6469_
        // reports that the hit landed, and it uses the negated x and z of the orb's m_20184_().
        float damage = (float) m_21133_(Attributes.f_22281_) * strength;
        if (victim.m_6469_(m_269291_().m_269299_(orb, this), damage)) {
            Vec3 away = orb.m_20184_();
            victim.m_147240_(0.3, -away.f_82479_, -away.f_82481_);
        }
    }

    /** Ray damage. */
    public void rayStrikes(LivingEntity victim, float strength, Vec3 direction) {
        float damage = (float) m_21133_(Attributes.f_22281_) * strength;
        // Knockback and lift values are handed to hurtFoe. The direction is supplied by the
        // caller.
        hurtFoe(victim, damage, direction, 0.4, 0.1);
    }

    /** Hurts foes within the radius around a point; returns how many were hit. */
    public int burst(Vec3 at, double radius, float strength) {
        // The box is a coarse prefilter. The predicate then measures horizontal distance only,
        // using the entity's own y, against radius plus half the entity's width. For example,
        // radius 1.5 and width 0.6 give a limit of 1.8, or 3.24 squared. Height is accepted only
        // if it is more than 1.5 below and less than 2 above the point. The count includes only
        // hits that hurtFoe reports as successful.
        int hit = 0;
        float damage = (float) m_21133_(Attributes.f_22281_) * strength;
        List<LivingEntity> around = m_9236_().m_6443_(LivingEntity.class,
                new AABB(at, at).m_82377_(radius + 0.5, 2, radius + 0.5),
                e -> isFoe(e) && e.m_20275_(at.f_82479_, e.m_20186_(), at.f_82481_) <= (radius + e.m_20205_() * 0.5) * (radius + e.m_20205_() * 0.5)
                        && e.m_20186_() - at.f_82480_ < 2 && e.m_20186_() - at.f_82480_ > -1.5);
        for (LivingEntity e : around) {
            if (hurtFoe(e, damage, e.m_20182_().m_82546_(at), 0.3, 0.2)) {
                hit++;
            }
        }
        return hit;
    }

    // ======================================================================
    // Behaviour
    // ======================================================================

    /** Hits during interruptible actions can trigger an escape blink. */
    @Override
    protected void reactToBlow(DamageSource source, float amount) {
        // The counter rises before the config and cooldown checks, so blows taken while a blink is
        // impossible still push toward the guaranteed third-hit blink.
        this.hitsSinceBlink++;
        if (!LotusVisionConfig.blinkWhenHit() || blinkCooldown > 0) {
            return;
        }
        int a = getAction();
        // Idle (0) counts as preparing. Firing stages such as LASER_FIRE, RING_FIRE and the phase
        // actions never trigger a blink.
        boolean preparing = a == 0 || a == VOLLEY_RAISE || a == VOLLEY_FIRE || a == RING_FORM
                || a == MARKERS || a == LASER_AIM || a == TELE_CAST;
        // A blink is certain once three hits have piled up, and otherwise happens on one of three
        // random draws. The ring is dropped and the action is reset to 0 first, because startMove
        // refuses to start while any action is set.
        if (preparing && (this.hitsSinceBlink >= 3 || this.f_19796_.m_188503_(3) == 0)) {
            dropRing();
            setAction(0);
            startMove(BLINK);
        }
    }

    @Override
    protected void tickCooldowns() {
        // Each cooldown is clamped at zero, so chooseMove's "== 0" tests become true and stay
        // true.
        blinkCooldown = Math.max(0, blinkCooldown - 1);
        teleCooldown = Math.max(0, teleCooldown - 1);
        ringCooldown = Math.max(0, ringCooldown - 1);
        markerCooldown = Math.max(0, markerCooldown - 1);
        LivingEntity t = m_5448_();
        // Turns to face the target only while idle. Most actions handle facing themselves through
        // faceFoe.
        if (getAction() == 0 && t != null) {
            faceTowards(t.m_20182_());
        }
    }

    @Override
    protected void approach(LivingEntity target, double dist) {
        // The counter is pre-decremented, so re-planning happens every 12 calls, or sooner once
        // m_21573_().m_26571_() reports true.
        if (--repath > 0 && !m_21573_().m_26571_()) {
            return;
        }
        repath = 12;
        // Below 6 blocks the boss steps 4 blocks straight away from the target. If both stand at
        // the same x and z, it steps opposite its facing instead. Above 13 blocks it paths to the
        // target, and in between it calls m_26573_() on the navigation.
        if (dist < 6.0) {
            Vec3 out = new Vec3(m_20185_() - target.m_20185_(), 0, m_20189_() - target.m_20189_());
            out = out.m_82556_() < 0.0001 ? facing().m_82490_(-1) : out.m_82541_();
            Vec3 to = m_20182_().m_82549_(out.m_82490_(4));
            m_21573_().m_26519_(to.f_82479_, to.f_82480_, to.f_82481_, 1.0);
        } else if (dist > 13.0) {
            m_21573_().m_5624_(target, 1.0);
        } else {
            m_21573_().m_26573_();
        }
    }

    @Override
    protected boolean checkPhases(ServerLevel level, LivingEntity target) {
        // Checked in priority order. The intro comes first, then the 30% arena threshold before
        // the 65% circle threshold, so a single blow that crosses both goes straight to the arena.
        if (introPending) {
            introPending = false;
            faceTowards(target.m_20182_());
            start(STIR, STIR_TICKS);
            m_5496_(SoundEvents.f_144103_, 2.0f, 0.6f);
            return true;
        }
        if (crossed(0.30f, 2)) {
            // Bit 1 is marked before startMove, so it stays set even if startMove refuses because
            // an action is running.
            phasesDone |= 1;
            return startMove(ARENA_RISE);
        }
        if (crossed(0.65f, 1)) {
            return startMove(CIRCLE_RISE);
        }
        return false;
    }

    /** Weighted random pick among the offences, never repeating the last move. */
    @Override
    protected boolean chooseMove(ServerLevel level, LivingEntity target, double dist) {
        // Weights depend on cooldowns and distance. For example, at distance 5 with all cooldowns
        // at 0 and lastMove LASER_AIM, the bag is VOLLEY_RAISE 3, RING_FORM 2, TELE_CAST 4 and
        // MARKERS 3, for a total of 12. A roll of 7 gives 7-3=4, then 4-2=2, then 2-4=-2, which
        // picks TELE_CAST.
        List<int[]> bag = new ArrayList<>();
        add(bag, VOLLEY_RAISE, 3);
        add(bag, LASER_AIM, 3);
        add(bag, RING_FORM, ringCooldown == 0 ? 2 : 0);
        add(bag, TELE_CAST, teleCooldown == 0 ? (dist < 6.0 ? 4 : 2) : 0);
        add(bag, MARKERS, markerCooldown == 0 ? (dist < 9.0 ? 3 : 2) : 0);
        // Zero-weight entries are removed along with the previous move. BLINK and the phase moves
        // are never in the bag, so a lastMove of one of those removes nothing.
        bag.removeIf(m -> m[0] == lastMove || m[1] <= 0);
        int total = 0;
        for (int[] m : bag) {
            total += m[1];
        }
        // Returns false when nothing is available. This happens only if every move with a non-zero
        // weight was the previous move.
        if (total == 0) {
            return false;
        }
        int roll = this.f_19796_.m_188503_(total);
        for (int[] m : bag) {
            roll -= m[1];
            if (roll < 0) {
                return startMove(m[0]);
            }
        }
        return false;
    }

    /**
     * Each bag entry is a pair of move id and weight.
     */
    private static void add(List<int[]> bag, int move, int weight) {
        bag.add(new int[]{move, weight});
    }

    public boolean startMove(int move) {
        if (getAction() != 0 || !(m_9236_() instanceof ServerLevel)) {
            return false;
        }
        LivingEntity target = m_5448_();
        // Bookkeeping happens before the switch, so lastMove and the breather count are updated
        // even when an id falls to the default branch and false is returned.
        lastMove = move;
        movesSinceBreather++;
        switch (move) {
            case VOLLEY_RAISE -> {
                start(VOLLEY_RAISE, VOLLEY_RAISE_TICKS);
                m_5496_(SoundEvents.f_11867_, 1.6f, 1.3f);
            }
            case RING_FORM -> {
                // Each gated move sets its own cooldown when it starts: ring 140, teleport 140,
                // markers 110 and blink 70 ticks.
                ringCooldown = 140;
                start(RING_FORM, RING_FORM_TICKS);
                m_5496_(SoundEvents.f_12054_, 1.6f, 1.1f);
            }
            case LASER_AIM -> beginLaser(target);
            case TELE_CAST -> {
                teleCooldown = 140;
                start(TELE_CAST, TELE_CAST_TICKS);
                m_5496_(SoundEvents.f_12053_, 1.6f, 1.2f);
            }
            case MARKERS -> {
                markerCooldown = 110;
                start(MARKERS, MARKERS_TICKS);
                m_5496_(SoundEvents.f_11868_, 1.4f, 1.4f);
            }
            case BLINK -> {
                blinkCooldown = 70;
                hitsSinceBlink = 0;
                start(BLINK, BLINK_TICKS);
                // Vanishing happens at the very start, and whileActing moves the boss while it is
                // hidden.
                vanish((ServerLevel) m_9236_());
            }
            case CIRCLE_RISE -> {
                phasesDone |= 1;
                start(CIRCLE_RISE, CIRCLE_RISE_TICKS);
                vanish((ServerLevel) m_9236_());
                tellNearby("message.wukong.captain_lotus_vision.circle", ChatFormatting.LIGHT_PURPLE);
            }
            case ARENA_RISE -> {
                // Setting bits 1 and 2 makes both secondPhase and lastPhase true, even if the
                // circle phase never ran.
                phasesDone |= 3;
                start(ARENA_RISE, ARENA_RISE_TICKS);
                vanish((ServerLevel) m_9236_());
                tellNearby("message.wukong.captain_lotus_vision.arena", ChatFormatting.LIGHT_PURPLE);
            }
            default -> {
                return false;
            }
        }
        return true;
    }

    /**
     * Aim is computed immediately so that staffTip is already on the aim line at LASER_AIM tick 0.
     */
    private void beginLaser(@Nullable LivingEntity target) {
        start(LASER_AIM, LASER_AIM_TICKS);
        aimAt(target);
    }

    /** Lock the move selector for at least the given ticks. */
    public void holdMoves(int ticks) {
        // Only raises moveCooldown and never shortens a longer pending wait.
        this.moveCooldown = Math.max(this.moveCooldown, ticks);
    }

    private void breather() {
        // After three moves the rest is long: 36 plus a random extra drawn below 12. Otherwise it
        // is 14 plus a random extra drawn below 10.
        if (movesSinceBreather >= 3) {
            movesSinceBreather = 0;
            rest(36 + this.f_19796_.m_188503_(12));
        } else {
            rest(14 + this.f_19796_.m_188503_(10));
        }
    }

    /**
     * A null target falls back to facing(). Otherwise the aim runs from one block above the hand
     * to 55% of the target's height. A near-zero difference also falls back, so aim stays a unit
     * vector.
     */
    private void aimAt(@Nullable LivingEntity target) {
        if (target == null) {
            aim = facing();
            return;
        }
        Vec3 from = handPoint().m_82520_(0, 1, 0);
        Vec3 to = target.m_20182_().m_82520_(0, target.m_20206_() * 0.55, 0);
        Vec3 d = to.m_82546_(from);
        aim = d.m_82556_() < 0.0001 ? facing() : d.m_82541_();
    }

    public Vec3 aim() {
        return aim;
    }

    @Override
    protected void whileActing(ServerLevel level, int action, @Nullable LivingEntity target, int t) {
        switch (action) {
            case STIR -> {
                still();
                faceFoe(target);
                if (t == 14) {
                    m_5496_(SoundEvents.f_12049_, 1.6f, 0.7f);
                    Vec3 tip = staffTip();
                    level.m_8767_(ParticleTypes.f_123771_, tip.f_82479_, tip.f_82480_, tip.f_82481_, 20, 0.3, 0.3, 0.3, 0.1);
                }
            }
            case VOLLEY_RAISE -> {
                still();
                faceFoe(target);
                tipSparkle(level);
            }
            case VOLLEY_FIRE -> {
                still();
                faceFoe(target);
                // Three volleys at ticks 0, 12 and 24 of the 34-tick stage, each with three orbs
                // from volley. A volley is skipped whenever the target is null at that tick.
                if ((t == 0 || t == 12 || t == 24) && target != null) {
                    volley(target);
                }
            }
            case RING_FORM -> {
                still();
                faceFoe(target);
                // The ring is built once at tick 2. dropRing first discards any leftover orbs, so
                // the list only ever holds the current eight.
                if (t == 2) {
                    dropRing();
                    for (int i = 0; i < 8; i++) {
                        ring.add(LotusOrb.orbit(this, i, 8, 0.4f));
                    }
                }
            }
            case RING_FIRE -> {
                still();
                faceFoe(target);
                // Releases one orb every 4 ticks. Orbs still circling when the stage ends are
                // released in finishAction.
                if (t % 4 == 0) {
                    releaseNext(target);
                }
            }
            case LASER_AIM -> {
                still();
                faceFoe(target);
                if (t <= LASER_LOCK) {
                    aimAt(target);
                }
                // Four charge cues. The pitch rises with t, from 1.5 at tick 0 to 1.95 at tick 15.
                if (t == 0 || t == 6 || t == 11 || t == 15) {
                    Vec3 tip = staffTip();
                    level.m_8767_(ParticleTypes.f_123810_, tip.f_82479_, tip.f_82480_, tip.f_82481_, 6, 0.15, 0.15, 0.15, 0.05);
                    m_5496_(SoundEvents.f_12211_.m_203334_(), 2.0f, 1.5f + t * 0.03f);
                }
            }
            case LASER_FIRE -> {
                still();
                if (t == 0) {
                    fireLaser(level);
                }
            }
            case TELE_CAST -> {
                still();
                faceFoe(target);
                tipSparkle(level);
                // Guides appear at tick 6 and their arcs last TELE_CAST_TICKS - 4 = 12 ticks.
                // teleTarget is also fixed at this point.
                if (t == 6) {
                    teleGuides(level, target);
                }
            }
            case TELE_WAIT -> {
                still();
                // Vanishes at tick 10 of the 12-tick wait. The actual move to teleTarget happens
                // in finishAction.
                if (t == 10) {
                    vanish(level);
                }
            }
            case TELE_ARRIVE -> {
                still();
                if (t == 2) {
                    appear(level);
                }
            }
            case MARKERS -> {
                still();
                faceFoe(target);
                if (t == 8 && target != null) {
                    markers(level, target);
                }
            }
            case BLINK -> {
                still();
                if (t == 4) {
                    // The boss is already hidden by startMove. It moves at tick 4 and reappears
                    // facing the target at tick 5.
                    Vec3 to = blinkSpot(target, BLINK_AWAY);
                    m_6021_(to.f_82479_, to.f_82480_, to.f_82481_);
                }
                if (t == 5) {
                    faceFoe(target);
                    appear(level);
                }
            }
            case CIRCLE_RISE -> circleRise(level, target, t, CIRCLE_HEIGHT);
            case CIRCLE_TRACK -> circleTrack(level, target, t);
            case CIRCLE_SMALL -> circleSmall(level, target, t);
            case CIRCLE_COMBINED -> circleCombined(level, target, t);
            case CRYSTAL_SET -> {
                hoverHere();
                faceFoe(target);
                if (t == 0) {
                    setCrystals(level);
                }
            }
            case CRYSTAL_SWEEP -> crystalSweep(level, target, t);
            // Both landings only follow the arc that land() began, while turning to face the foe.
            case CIRCLE_LAND, ARENA_LAND -> {
                faceFoe(target);
                followArc(t);
            }
            case ARENA_RISE -> {
                circleRise(level, target, t, ARENA_HEIGHT);
                // At tick 18 a type 2 ray shoots 30 blocks straight up from 2 blocks above the big
                // circle.
                if (t == 18) {
                    Vec3 top = bigCircle().m_82520_(0, 2, 0);
                    LotusRay.spawn(this, 2, top, top.m_82520_(0, 30, 0), 1.0f, 0, 16, 0, 1000);
                    m_5496_(SoundEvents.f_11736_, 3.0f, 0.6f);
                }
            }
            case ARENA_SETTLE -> {
                hoverHere();
                faceFoe(target);
                // Even ticks 0 to 14 spawn eight trap lines with indices 0 to 7.
                if (t % 2 == 0 && t <= 14) {
                    trapLine(level, t / 2);
                }
            }
            case ARENA_BARRAGE -> {
                hoverHere();
                faceFoe(target);
                aimAt(target);
                // Aim is refreshed every tick, but an orb is fired only every 5th tick, when a
                // target exists.
                if (t % 5 == 0 && target != null) {
                    LotusOrb.fire(this, 1, staffTip(), aim, target, 0.55, 22, 0.35f);
                    m_5496_(SoundEvents.f_12417_, 1.0f, 1.8f);
                }
            }
            default -> still();
        }
    }

    @Override
    protected void finishAction(ServerLevel level, int action, @Nullable LivingEntity target) {
        switch (action) {
            case STIR -> rest(10);
            case VOLLEY_RAISE -> start(VOLLEY_FIRE, VOLLEY_FIRE_TICKS);
            case VOLLEY_FIRE -> {
                // sometimes the laser follows the volley straight away
                if (target != null && this.f_19796_.m_188503_(5) < 2) {
                    beginLaser(target);
                } else {
                    breather();
                }
            }
            case RING_FORM -> start(RING_FIRE, RING_FIRE_TICKS);
            case RING_FIRE -> {
                // Terminates because each releaseNext call removes at least one entry. Dead or
                // non-circling orbs are dropped without firing.
                while (!ring.isEmpty()) {
                    releaseNext(target);
                }
                breather();
            }
            case LASER_AIM -> start(LASER_FIRE, LASER_FIRE_TICKS);
            case TELE_CAST -> start(TELE_WAIT, TELE_WAIT_TICKS);
            case TELE_WAIT -> {
                // teleTarget was fixed during TELE_CAST. Turning toward the foe after moving sets
                // the arrival pose.
                m_6021_(teleTarget.f_82479_, teleTarget.f_82480_, teleTarget.f_82481_);
                faceFoe(target);
                start(TELE_ARRIVE, TELE_ARRIVE_TICKS);
            }
            case BLINK -> {
                // Reappears here if the boss is still hidden at the end, so it never rests while
                // hidden.
                if (m_20145_()) {
                    appear((ServerLevel) m_9236_());
                }
                rest(10);
            }
            case CIRCLE_RISE -> {
                start(CIRCLE_TRACK, CIRCLE_TRACK_TICKS);
                // Aim is refreshed before spawning, so the tracker starts pointed at the target.
                // Its lifetime is CIRCLE_TRACK_TICKS + 2, longer than the action, and it is
                // discarded explicitly when CIRCLE_TRACK ends.
                aimAt(target);
                tracker = LotusRay.spawn(this, 0, staffTip(), staffTip().m_82549_(aim.m_82490_(24)),
                        0.45f, 6, CIRCLE_TRACK_TICKS + 2, 0.5f, 8);
                m_5496_(SoundEvents.f_11739_, 2.5f, 1.4f);
            }
            case CIRCLE_TRACK -> {
                // Discarded and nulled so that circleTrack and cleanUp stop referring to it.
                if (tracker != null) {
                    tracker.m_146870_();
                    tracker = null;
                }
                start(CIRCLE_SMALL, CIRCLE_SMALL_TICKS);
            }
            case CIRCLE_SMALL -> start(CIRCLE_COMBINED, CIRCLE_COMBINED_TICKS);
            case CIRCLE_COMBINED -> start(CRYSTAL_SET, CRYSTAL_SET_TICKS);
            case CRYSTAL_SET -> start(CRYSTAL_SWEEP, CRYSTAL_SWEEP_TICKS);
            case CRYSTAL_SWEEP -> {
                // Wires are stopped but the crystals themselves stay. setCrystals reuses them if
                // all four are still alive, and cleanUp removes them.
                crystals.forEach(LotusCrystal::stopWire);
                land(CIRCLE_LAND, CIRCLE_LAND_TICKS);
            }
            case CIRCLE_LAND -> {
                // Both landings finish by calling m_20242_(false) and resting 30 ticks.
                m_20242_(false);
                rest(30);
            }
            case ARENA_RISE -> start(ARENA_SETTLE, ARENA_SETTLE_TICKS);
            case ARENA_SETTLE -> start(ARENA_BARRAGE, ARENA_BARRAGE_TICKS);
            case ARENA_BARRAGE -> land(ARENA_LAND, ARENA_LAND_TICKS);
            case ARENA_LAND -> {
                m_20242_(false);
                rest(30);
            }
            // Covers every stage that ends an attack without its own branch, such as LASER_FIRE,
            // TELE_ARRIVE and MARKERS.
            default -> breather();
        }
    }

    // ---- ability bodies ----

    private void tipSparkle(ServerLevel level) {
        Vec3 tip = staffTip();
        // A small two-particle puff, shown on every tick of the raise and cast stages.
        level.m_8767_(ParticleTypes.f_123771_, tip.f_82479_, tip.f_82480_, tip.f_82481_, 2, 0.2, 0.2, 0.2, 0.02);
    }

    /**
     * The centre orb goes straight at the target's mid-height, and the two side orbs are turned by
     * -14 and +14 degrees through m_82524_.
     */
    private void volley(LivingEntity target) {
        aimAt(target);
        Vec3 tip = staffTip();
        Vec3 to = target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0).m_82546_(tip).m_82541_();
        for (int i = -1; i <= 1; i++) {
            Vec3 dir = to.m_82524_(i * 14.0f * (float) (Math.PI / 180.0));
            LotusOrb.fire(this, 0, tip, dir, target, 0.7, 12, 0.45f);
        }
        m_5496_(SoundEvents.f_12417_, 1.6f, 1.3f);
    }

    /**
     * Pops entries from the front until it finds one that is both alive and circling, releases
     * only that orb, and returns. An empty list makes it a no-op.
     */
    private void releaseNext(@Nullable LivingEntity target) {
        while (!ring.isEmpty()) {
            LotusOrb orb = ring.remove(0);
            if (orb.m_6084_() && orb.circling()) {
                orb.release(target, 0.65, 16);
                m_5496_(SoundEvents.f_12417_, 1.2f, 1.6f);
                return;
            }
        }
    }

    /**
     * Discards every ring orb, then empties the list so releaseNext sees nothing.
     */
    private void dropRing() {
        ring.forEach(Entity::m_146870_);
        ring.clear();
    }

    /**
     * The beam reaches 30 blocks along aim and is cut short at the first collider block it hits.
     * The impact particles mark wherever it ends.
     */
    private void fireLaser(ServerLevel level) {
        Vec3 tip = staffTip();
        Vec3 end = tip.m_82549_(aim.m_82490_(30));
        BlockHitResult hit = level.m_45547_(new ClipContext(
                tip, end, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, this));
        if (hit.m_6662_() != HitResult.Type.MISS) {
            end = hit.m_82450_();
        }
        LotusRay.spawn(this, 0, tip, end, 0.5f, 0, 7, 1.3f, 100);
        level.m_8767_(ParticleTypes.f_123771_, end.f_82479_, end.f_82480_, end.f_82481_, 16, 0.3, 0.3, 0.3, 0.1);
        m_5496_(SoundEvents.f_12001_, 2.0f, 2.0f);
        m_5496_(SoundEvents.f_11928_, 1.6f, 0.8f);
    }

    /** Draws guide arcs to three candidate spots and picks one of them as the real destination. */
    private void teleGuides(ServerLevel level, @Nullable LivingEntity target) {
        // blinkSpot with an away distance of 0 accepts the first valid candidate, so the three
        // spots are independent random picks. The real destination is chosen uniformly from them.
        teleSpots.clear();
        Vec3 tip = staffTip();
        for (int i = 0; i < 3; i++) {
            Vec3 spot = blinkSpot(target);
            teleSpots.add(spot);
            LotusOrb.arc(this, tip, spot, TELE_CAST_TICKS - 4, 0.3f);
        }
        teleTarget = teleSpots.get(this.f_19796_.m_188503_(teleSpots.size()));
        m_5496_(SoundEvents.f_12049_, 1.6f, 1.2f);
    }

    /**
     * One marker sits on the target with a lifetime of MARKERS_TICKS + 4 = 34. Three more sit at
     * random angles 2.5 to 4.5 blocks out, with lifetimes of 37, 40 and 43, so they expire one
     * after another.
     */
    private void markers(ServerLevel level, LivingEntity target) {
        LotusMarker.spawn(this, target.m_20185_(), target.m_20186_(), target.m_20189_(),
                MARKERS_TICKS + 4, 1.5, 0.8f);
        for (int i = 0; i < 3; i++) {
            double a = this.f_19796_.m_188500_() * (float) (Math.PI * 2);
            double dist = 2.5 + this.f_19796_.m_188500_() * 2.0;
            Vec3 spot = ground(target.m_20182_().m_82520_(Math.cos(a) * dist, 0, Math.sin(a) * dist), target.m_20186_());
            LotusMarker.spawn(this, spot.f_82479_, spot.f_82480_, spot.f_82481_, MARKERS_TICKS + 7 + i * 3, 1.5, 0.8f);
        }
        m_5496_(SoundEvents.f_144053_, 2.0f, 0.8f);
    }

    /** A free floor spot 7 to 11 blocks from the target, inside the arena, that the boss fits on. */
    private Vec3 blinkSpot(@Nullable LivingEntity target) {
        return blinkSpot(target, 0.0);
    }

    /**
     * Makes up to 24 random tries in a 7 to 11 block ring around the target, or around the boss
     * when there is no target. Candidates farther than ARENA_RADIUS from home horizontally are
     * skipped. A floor must exist, and m_45756_ must pass for the boss's box placed on that floor.
     * The first candidate at least `away` from the current spot wins; for example, away 5 needs a
     * squared distance of 25 or more. Otherwise the farthest valid candidate is used, or the
     * current position if none is valid.
     */
    private Vec3 blinkSpot(@Nullable LivingEntity target, double away) {
        Vec3 center = target != null ? target.m_20182_() : m_20182_();
        Vec3 h = home();
        Vec3 here = m_20182_();
        Vec3 best = null;
        double bestSqr = -1;
        for (int tries = 0; tries < 24; tries++) {
            double a = this.f_19796_.m_188500_() * (float) (Math.PI * 2);
            double dist = 7.0 + this.f_19796_.m_188500_() * 4.0;
            Vec3 spot = center.m_82520_(Math.cos(a) * dist, 0, Math.sin(a) * dist);
            if (spot.m_82531_(h.f_82479_, spot.f_82480_, h.f_82481_) > ARENA_RADIUS * ARENA_RADIUS) {
                continue;
            }
            Vec3 floor = floorAt(spot, h.f_82480_);
            if (floor != null && m_9236_().m_45756_(this, m_6972_(m_20089_()).m_20393_(floor))) {
                double fromHere = floor.m_82531_(here.f_82479_, floor.f_82480_, here.f_82481_);
                if (fromHere >= away * away) {
                    return floor;
                }
                if (fromHere > bestSqr) {
                    bestSqr = fromHere;
                    best = floor;
                }
            }
        }
        return best != null ? best : here;
    }

    /** A standable floor near the given height, or that height itself if none is found. */
    private Vec3 ground(Vec3 spot, double nearY) {
        // Falls back to the requested height at the same x and z when no floor is found within the
        // scan.
        Vec3 floor = floorAt(spot, nearY);
        return floor != null ? floor : new Vec3(spot.f_82479_, nearY, spot.f_82481_);
    }

    @Nullable
    private Vec3 floorAt(Vec3 spot, double nearY) {
        // Scans from 3 blocks above nearY down to 5 below, so the highest match wins. A match
        // needs the block below to pass m_60783_ for its UP face and the block itself to have an
        // empty collision shape. The returned y is the block's integer y.
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int dy = 3; dy >= -5; dy--) {
            pos.m_122169_(spot.f_82479_, nearY + dy, spot.f_82481_);
            BlockPos below = pos.m_7495_();
            if (m_9236_().m_8055_(below).m_60783_(m_9236_(), below, Direction.UP)
                    && m_9236_().m_8055_(pos).m_60812_(m_9236_(), pos).m_83281_()) {
                return new Vec3(spot.f_82479_, pos.m_123342_(), spot.f_82481_);
            }
        }
        return null;
    }

    /**
     * vanish and appear share the same particle burst 2 blocks up and differ only in the m_6842_
     * flag and the sound.
     */
    private void vanish(ServerLevel level) {
        m_6842_(true);
        level.m_8767_(ParticleTypes.f_123789_, m_20185_(), m_20186_() + 2, m_20189_(), 40, 0.5, 1.2, 0.5, 0.2);
        level.m_8767_(ParticleTypes.f_123771_, m_20185_(), m_20186_() + 2, m_20189_(), 20, 0.5, 1.2, 0.5, 0.1);
        m_5496_(SoundEvents.f_11852_, 1.4f, 0.7f);
    }

    private void appear(ServerLevel level) {
        m_6842_(false);
        level.m_8767_(ParticleTypes.f_123789_, m_20185_(), m_20186_() + 2, m_20189_(), 40, 0.5, 1.2, 0.5, 0.2);
        level.m_8767_(ParticleTypes.f_123771_, m_20185_(), m_20186_() + 2, m_20189_(), 20, 0.5, 1.2, 0.5, 0.1);
        m_5496_(SoundEvents.f_12052_, 1.4f, 0.8f);
    }

    // ---- the circle ----

    private void circleRise(ServerLevel level, @Nullable LivingEntity target, int t, double height) {
        // Tick 3 snaps the boss to home. Tick 4 reappears and starts a 16-tick arc
        // (CIRCLE_RISE_TICKS - 8) up to home's y plus the given height. The arena rise uses the
        // same arc length. followArcOrHover receives ticks counted from the start of the arc.
        if (t == 3) {
            Vec3 h = home();
            m_6021_(h.f_82479_, h.f_82480_, h.f_82481_);
        }
        if (t == 4) {
            faceFoe(target);
            appear(level);
            Vec3 h = home();
            beginArc(new Vec3(h.f_82479_, h.f_82480_ + height, h.f_82481_), 0.0, CIRCLE_RISE_TICKS - 8);
            m_5496_(SoundEvents.f_11736_, 3.0f, 0.5f);
        }
        if (t < 4) {
            still();
        } else {
            faceFoe(target);
            followArcOrHover(t - 4);
        }
    }

    /**
     * Thin wrapper over hover, used by every hovering stage.
     */
    private void hoverHere() {
        hover();
    }

    /** The tracking beam, slowly turning toward the target. */
    private void circleTrack(ServerLevel level, @Nullable LivingEntity target, int t) {
        // The beam turns at most 3.5 degrees per tick, so over 50 ticks it can sweep at most 175
        // degrees, and a fast-moving target can outrun it.
        hoverHere();
        faceFoe(target);
        if (target != null) {
            Vec3 tip = staffTip();
            Vec3 want = target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0).m_82546_(tip).m_82541_();
            // at most 3.5 degrees a tick
            aim = turnToward(aim, want, 3.5);
        }
        // Each tick both ends of the live tracker are re-set: the start goes to the staff tip, and
        // the end goes to 24 blocks along aim, clipped at the first collider block.
        if (tracker != null && tracker.m_6084_()) {
            Vec3 tip = staffTip();
            Vec3 end = tip.m_82549_(aim.m_82490_(24));
            BlockHitResult hit = level.m_45547_(new ClipContext(
                    tip, end, ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE, this));
            tracker.setStart(tip);
            tracker.setEnd(hit.m_6662_() == HitResult.Type.MISS ? end : hit.m_82450_());
        }
        if (t % 10 == 0) {
            m_5496_(SoundEvents.f_11737_, 2.0f, 1.8f);
        }
    }

    /** Turn a unit vector toward another by at most the given degrees per call. */
    private static Vec3 turnToward(Vec3 from, Vec3 to, double degrees) {
        // The dot product is clamped so that acos cannot return NaN from rounding. A gap within
        // the limit snaps exactly to the target. Otherwise the blend is normalised, which turns
        // slightly less than the limit: a 90-degree gap gives f ≈ 0.039 and an actual turn of
        // about 2.3 degrees.
        double dot = Mth.m_14008_(from.m_82526_(to), -1, 1);
        double angle = Math.acos(dot);
        double max = Math.toRadians(degrees);
        if (angle <= max || angle < 0.0001) {
            return to;
        }
        double f = max / angle;
        return from.m_82490_(1 - f).m_82549_(to.m_82490_(f)).m_82541_();
    }

    /** The four small circles fire at the target one after another. */
    private void circleSmall(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Each circle gets a 16-tick slot. For example, t=29 gives circle 1 at slot tick 13. Slot
        // tick 0 shows particles, tick 8 plays a cue and tick 12 fires. Ticks 64 and beyond do
        // nothing.
        hoverHere();
        faceFoe(target);
        int i = t / 16;
        int at = t % 16;
        if (i >= 4) {
            return;
        }
        Vec3 spot = smallCircle(i);
        if (at == 0) {
            level.m_8767_(ParticleTypes.f_123771_, spot.f_82479_, spot.f_82480_, spot.f_82481_, 12, 0.4, 0.4, 0.4, 0.05);
            m_5496_(SoundEvents.f_144053_, 2.0f, 1.2f);
        }
        if (at == 8) {
            m_5496_(SoundEvents.f_12211_.m_203334_(), 2.0f, 1.8f);
        }
        if (at == 12 && target != null) {
            Vec3 to = target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0);
            Vec3 dir = to.m_82546_(spot).m_82541_();
            // The ray reaches 28 blocks from the circle toward the target's mid-height and is
            // clipped by clipFrom.
            LotusRay.spawn(this, 0, spot, clipFrom(level, spot, spot.m_82549_(dir.m_82490_(28))),
                    0.4f, 0, 6, 0.8f, 100);
            m_5496_(SoundEvents.f_12001_, 1.6f, 2.0f);
        }
    }

    /**
     * Returns the hit location, or the unchanged end point when the line is clear.
     */
    private Vec3 clipFrom(ServerLevel level, Vec3 from, Vec3 to) {
        BlockHitResult hit = level.m_45547_(new ClipContext(
                from, to, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, this));
        return hit.m_6662_() == HitResult.Type.MISS ? to : hit.m_82450_();
    }

    /** A meeting point in front of the big circle, where the four small beams converge. */
    public Vec3 meetingPoint() {
        // Sits 2.2 blocks ahead of the big circle along facing(), so it moves as the boss turns.
        return bigCircle().m_82549_(facing().m_82490_(2.2));
    }

    private void circleCombined(ServerLevel level, @Nullable LivingEntity target, int t) {
        hoverHere();
        faceFoe(target);
        Vec3 meet = meetingPoint();
        // all four small beams converge on one point
        if (t == 0) {
            for (int i = 0; i < 4; i++) {
                LotusRay.spawn(this, 2, smallCircle(i), meet, 0.12f, 0, COMBINED_FIRE + 10, 0, 1000);
            }
            m_5496_(SoundEvents.f_11739_, 3.0f, 0.8f);
        }
        if (t == COMBINED_FIRE && target != null) {
            Vec3 to = target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0);
            Vec3 dir = to.m_82546_(meet).m_82541_();
            LotusRay.spawn(this, 0, meet, clipFrom(level, meet, meet.m_82549_(dir.m_82490_(32))),
                    1.3f, 0, 12, 1.8f, 100);
            for (int i = 0; i < 4; i++) {
                LotusRay.spawn(this, 2, smallCircle(i), meet, 0.4f, 0, 12, 0, 1000);
            }
            m_5496_(SoundEvents.f_12001_, 3.0f, 1.2f);
            m_5496_(SoundEvents.f_11913_, 1.0f, 1.6f);
        }
    }

    // ---- the crystals ----

    private void setCrystals(ServerLevel level) {
        // Dead crystals are pruned first. If all four are still alive, they are kept as they are.
        // Otherwise the survivors are discarded and all four are respawned, so the list always
        // holds a full set in corner order.
        crystals.removeIf(c -> !c.m_6084_());
        if (crystals.size() >= 4) {
            return;
        }
        crystals.forEach(Entity::m_146870_);
        crystals.clear();
        for (int i = 0; i < 4; i++) {
            crystals.add(LotusCrystal.spawn(this, corner(i)));
        }
        m_5496_(SoundEvents.f_276532_, 3.0f, 0.7f);
        tellNearby("message.wukong.captain_lotus_vision.crystals", ChatFormatting.LIGHT_PURPLE);
    }

    /** Wire heading of crystal i, turned from its start heading to its end heading by the fraction f. */
    public Vec3 sweepDirection(int i, double f) {
        // Crystal 0 (cx=1, cz=1) starts at a0 = atan2(0, -1) = π, pointing along -x toward home.
        // Its end angle a1 = atan2(-1, 0) points along -z. The difference is wrapped in degrees so
        // that f moves along the wrapped turn rather than the full 270-degree swing.
        double cx = (i == 0 || i == 3) ? 1 : -1;
        double cz = i < 2 ? 1 : -1;
        double a0 = Math.atan2(0, -cx);
        double a1 = Math.atan2(-cz, 0);
        double diff = Mth.m_14175_(Math.toDegrees(a1 - a0));
        double a = a0 + Math.toRadians(diff) * f;
        return new Vec3(Math.cos(a), 0, Math.sin(a));
    }

    /** Wait 10 ticks, rotate over 40, hold for 10, rotate back over 40. */
    public static double sweepAt(int t) {
        // Example values: t=30 gives 0.5, t=55 gives 1, t=80 gives 0.5, and from t=100 on it gives
        // 0. That matches the 100-tick CRYSTAL_SWEEP.
        if (t < 10) {
            return 0;
        }
        if (t < 50) {
            return (t - 10) / 40.0;
        }
        if (t < 60) {
            return 1;
        }
        return Math.max(0, 1 - (t - 60) / 40.0);
    }

    private void crystalSweep(ServerLevel level, @Nullable LivingEntity target, int t) {
        hoverHere();
        faceFoe(target);
        double f = sweepAt(t);
        for (int i = 0; i < crystals.size(); i++) {
            LotusCrystal c = crystals.get(i);
            if (c.m_6084_()) {
                // Wires are aimed every tick but switched on only from tick 10, when the rotation
                // begins.
                c.aimWire(sweepDirection(i, f), t >= 10);
            }
        }
        if (t == 10 || t == 60) {
            m_5496_(SoundEvents.f_276532_, 3.0f, 1.6f);
        }
    }

    // ---- landing ----

    private void land(int action, int ticks) {
        // arc straight down to the floor near the arena height
        Vec3 h = home();
        // Targets the floor under the current x and z near home's height. The arc takes ticks - 2,
        // so it lands before the action ends.
        Vec3 floor = ground(new Vec3(m_20185_(), h.f_82480_, m_20189_()), h.f_82480_);
        beginArc(floor, 0.0, ticks - 2);
        start(action, ticks);
    }

    /** One trap line across the arena, armed after a delay that shortens with each line. */
    private void trapLine(ServerLevel level, int index) {
        // Both endpoints lie on a 14-block circle around home, one block above it. The start angle
        // steps by π/8 per line with up to 0.3 rad of jitter, and the end lies 0.55π to 1.05π
        // further round, so each line crosses the arena. The delay argument is 20 - 2·index, which
        // is 20 for the first line and 6 for the eighth. The pitch rises by 0.1 per line.
        Vec3 h = home();
        double a = index * (Math.PI / 8) + this.f_19796_.m_188500_() * 0.3;
        double b = a + Math.PI * (0.55 + this.f_19796_.m_188500_() * 0.5);
        Vec3 from = new Vec3(h.f_82479_ + Math.cos(a) * 14, h.f_82480_ + 1, h.f_82481_ + Math.sin(a) * 14);
        Vec3 to = new Vec3(h.f_82479_ + Math.cos(b) * 14, h.f_82480_ + 1, h.f_82481_ + Math.sin(b) * 14);
        LotusRay.spawn(this, 1, from, to, 0.25f, 20 - index * 2, 150, 0.6f, 10);
        m_5496_(SoundEvents.f_144243_, 2.0f, 0.8f + index * 0.1f);
    }

    // ---- cleanup ----

    @Override
    protected void cleanUp(ServerLevel level) {
        // Tracked entities are removed first. The 48-block sweep then removes every orb, ray,
        // marker and crystal whose caster is this boss, including ones no field refers to, such as
        // volley orbs, lasers and markers.
        dropRing();
        if (tracker != null) {
            tracker.m_146870_();
            tracker = null;
        }
        crystals.forEach(Entity::m_146870_);
        crystals.clear();
        AABB around = m_20191_().m_82400_(48);
        level.m_6443_(LotusOrb.class, around, o -> o.caster() == this).forEach(Entity::m_146870_);
        level.m_6443_(LotusRay.class, around, r -> r.caster() == this).forEach(Entity::m_146870_);
        level.m_6443_(LotusMarker.class, around, m -> m.caster() == this).forEach(Entity::m_146870_);
        level.m_6443_(LotusCrystal.class, around, c -> c.caster() == this).forEach(Entity::m_146870_);
    }

    // ======================================================================
    // Audio & persistence
    // ======================================================================

    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        return SoundEvents.f_144105_;
    }

    @Override
    protected SoundEvent m_5592_() {
        return SoundEvents.f_144103_;
    }

    @Override
    public float m_6100_() {
        return 0.7f;
    }

    @Override
    protected float m_6121_() {
        return 1.6f;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Written only once home is latched. Otherwise the next server tick after loading picks a
        // fresh home.
        if (home != null) {
            tag.m_128347_("HomeX", home.f_82479_);
            tag.m_128347_("HomeY", home.f_82480_);
            tag.m_128347_("HomeZ", home.f_82481_);
        }
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Restored only when saved, and before the first tick runs, so m_8119_ does not overwrite
        // it.
        if (tag.m_128441_("HomeX")) {
            this.home = new Vec3(tag.m_128459_("HomeX"), tag.m_128459_("HomeY"), tag.m_128459_("HomeZ"));
        }
        // Loading calls m_6842_(false), the same call appear makes, so a save taken mid-vanish
        // does not come back still hidden.
        m_6842_(false);
    }
}
