/*
 * Runs the boss's ground attacks as one entity whose behaviour each server tick is picked by a
 * synced mode number: clouds touch foes every 10 ticks, vines steer toward a stored target and
 * then switch themselves into thorns mode, thorns strike once after a short tell, and streaks grow
 * a wall along a fixed heading while dropping sacs. Each public factory builds through a shared
 * helper that sets boss, mode and position, drops the point onto the floor found by groundAt, sets
 * its own synced data and only then adds the entity to the level. The server keeps its own age
 * counter, while the client times each mode from the tick the mode value arrives, so
 * age(partialTick) reads the same on both sides.
 */
package com.elneren.wukong.boss.poisonchief;

import com.elneren.wukong.entity.boss.ChapterBossEntity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The chief's ground play — one entity with four modes, told apart by a
 * synced {@link #DATA_MODE}:
 *
 * <ul>
 *   <li><b>CLOUD</b> — a gas cloud on the floor. Every 10 ticks it touches
 *       whoever stands in it with {@link PoisonChiefEntity#mistTouch}.</li>
 *   <li><b>VINE</b> — a vine that slithers along the floor toward the
 *       marked foe, course corrected on the fly (trail kept client-side).
 *       When it reaches the foe, runs out of range or time, or hits an
 *       obstruction, it turns into thorns.</li>
 *   <li><b>THORNS</b> — the grown barrier: a short tell, then one burst
 *       that roots and poisons foes around it, then it fades away.</li>
 *   <li><b>STREAK</b> — a ground wall that grows outward along a fixed
 *       heading, hitting each foe in its lane once and laying a line of
 *       gas sacs as it grows.</li>
 * </ul>
 *
 * The owning boss is kept on the server only; the entity is removed once
 * the boss is gone. Never saved.
 */
public class PoisonChiefGroundEntity extends Entity {
    /**
     * Mode values held in DATA_MODE; the server tick switch removes an entity carrying any other
     * value.
     */
    public static final int CLOUD = 0;
    public static final int VINE = 1;
    public static final int THORNS = 2;
    public static final int STREAK = 3;

    // ---- vine tuning ----
    public static final double VINE_SPEED = 0.55;
    /**
     * VINE_MAX_DISTANCE is checked against travelled, which grows by VINE_SPEED per step, so 18
     * blocks takes 33 steps (33 * 0.55 = 18.15), ahead of the 40-tick cap; VINE_CATCH is how close
     * the target must come for the vine to turn into thorns.
     */
    public static final int VINE_MAX_TICKS = 40;
    public static final double VINE_MAX_DISTANCE = 18.0;
    public static final double VINE_CATCH = 1.2;
    // ---- thorn-barrier tuning ----
    public static final int THORN_TELL = 6;
    /**
     * Ages count from the switch into thorns: the burst fires on age THORN_TELL and the entity is
     * removed at age THORN_LIFE.
     */
    public static final int THORN_LIFE = 36;
    public static final float THORN_RADIUS = 1.8f;
    // ---- streak-wall tuning ----
    public static final int STREAK_GROW = 10;
    /**
     * The wall reaches full length after STREAK_GROW ticks and lasts STREAK_LINGER more; sacs sit
     * every STREAK_SPACING blocks, starting one block out.
     */
    public static final int STREAK_LINGER = 50;
    public static final double STREAK_SPACING = 1.3;

    /**
     * Synced so the client can pick visuals; a change also resets the client's modeStart.
     */
    private static final EntityDataAccessor<Integer> DATA_MODE = SynchedEntityData.m_135353_(
            PoisonChiefGroundEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Cloud reach; replaced by THORN_RADIUS when a vine becomes thorns.
     */
    private static final EntityDataAccessor<Float> DATA_RADIUS = SynchedEntityData.m_135353_(
            PoisonChiefGroundEntity.class, EntityDataSerializers.f_135029_);
    /**
     * Cloud lifetime in ticks; other modes ignore it.
     */
    private static final EntityDataAccessor<Integer> DATA_LIFE = SynchedEntityData.m_135353_(
            PoisonChiefGroundEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Yaw in degrees, steered each tick by a vine and fixed for a streak.
     */
    private static final EntityDataAccessor<Float> DATA_HEADING = SynchedEntityData.m_135353_(
            PoisonChiefGroundEntity.class, EntityDataSerializers.f_135029_);
    /**
     * Full reach of a streak wall in blocks.
     */
    private static final EntityDataAccessor<Float> DATA_LENGTH = SynchedEntityData.m_135353_(
            PoisonChiefGroundEntity.class, EntityDataSerializers.f_135029_);

    /**
     * Set only by make on the server, so the client copy stays null; a null, dead or removed boss
     * ends the entity on the next server tick.
     */
    @Nullable
    private PoisonChiefEntity boss;
    /**
     * Looked up by UUID each vine tick, so a target that leaves or dies lets the vine run straight
     * on.
     */
    @Nullable
    private UUID targetId;
    /**
     * Server ticks spent in the current mode; toThorns sets it back to 0.
     */
    private int age;
    /**
     * Sum of nominal vine steps, not the distance actually moved.
     */
    private double travelled;
    /**
     * Also fixes where the next sac goes and the value passed to it.
     */
    private int sacsLaid;
    /**
     * Foes already hit by this streak; add returns false for a repeat, so each foe is hit once.
     */
    private final Set<UUID> struck = new HashSet<>();
    /**
     * Client tick count when the mode last changed.
     */
    private int modeStart;
    /** Client-side vine-line trail; never synced. */
    private final List<Vec3> trail = new ArrayList<>();

    public PoisonChiefGroundEntity(EntityType<? extends PoisonChiefGroundEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true; // passes through blocks
    }

    /**
     * Returns the entity unspawned, or null when the registered type yields none; callers add it
     * to the level after setting their own data.
     */
    @Nullable
    private static PoisonChiefGroundEntity make(ServerLevel level, PoisonChiefEntity boss, Vec3 at, int mode) {
        PoisonChiefGroundEntity entity = PoisonChiefRegistry.GROUND.get().m_20615_(level);
        if (entity == null) return null;
        entity.boss = boss;
        entity.f_19804_.m_135381_(DATA_MODE, mode);
        entity.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, 0, 0);
        ChapterBossEntity.enlist(entity, boss);
        return entity;
    }

    /**
     * A lingering gas cloud at {@code at}, set down on the floor below
     * when there is one within reach.
     */
    @Nullable
    public static PoisonChiefGroundEntity cloud(ServerLevel level, PoisonChiefEntity boss, Vec3 at,
                                                float radius, int life) {
        // Drop onto the floor only if it's within reach; otherwise spawn where asked.
        Vec3 ground = groundAt(level, at.m_82520_(0, 1.0, 0));
        PoisonChiefGroundEntity cloud = make(level, boss, ground != null ? ground : at, CLOUD);
        if (cloud == null) return null;
        // Set before the entity is added, so its first synced data already carries them.
        cloud.f_19804_.m_135381_(DATA_RADIUS, radius);
        cloud.f_19804_.m_135381_(DATA_LIFE, life);
        level.m_7967_(cloud);
        return cloud;
    }

    @Nullable
    public static PoisonChiefGroundEntity vine(ServerLevel level, PoisonChiefEntity boss, Vec3 from,
                                               @Nullable LivingEntity target) {
        // Lay it on the nearby ground.
        Vec3 ground = groundAt(level, from.m_82520_(0, 1.0, 0));
        PoisonChiefGroundEntity vine = make(level, boss, ground != null ? ground : from, VINE);
        if (vine == null) return null;
        // Aim is taken from the requested point, not the floor point the vine was moved to. The
        // heading turns atan2(z, x) into degrees minus 90: a target straight along +z gives 90 -
        // 90 = 0.
        Vec3 to = target != null ? target.m_20182_().m_82546_(from) : boss.facing();
        vine.f_19804_.m_135381_(DATA_HEADING, (float) (Mth.m_14136_(to.f_82481_, to.f_82479_) * (180f / Math.PI)) - 90f);
        vine.targetId = target != null ? target.m_20148_() : null;
        level.m_7967_(vine);
        return vine;
    }

    /**
     * Stores the yaw as given, in the same degree convention the vine uses, and the wall's full
     * length.
     */
    @Nullable
    public static PoisonChiefGroundEntity streak(ServerLevel level, PoisonChiefEntity boss, Vec3 from,
                                                 float yaw, float length) {
        Vec3 ground = groundAt(level, from.m_82520_(0, 1.0, 0));
        PoisonChiefGroundEntity streak = make(level, boss, ground != null ? ground : from, STREAK);
        if (streak == null) return null;
        streak.f_19804_.m_135381_(DATA_HEADING, yaw);
        streak.f_19804_.m_135381_(DATA_LENGTH, length);
        level.m_7967_(streak);
        return streak;
    }

    /**
     * The floor surface below a position (collision shape top, searched up to
     * 8 blocks down), or null if there isn't one or it rises above the position.
     */
    @Nullable
    public static Vec3 groundAt(Level level, Vec3 from) {
        // Starts at the block holding from and steps down one block per pass for 8 blocks; the
        // first block with a non-empty collision shape decides the answer.
        BlockPos.MutableBlockPos pos = BlockPos.m_274446_(from).m_122032_();
        for (int i = 0; i < 8; i++) {
            BlockState state = level.m_8055_(pos);
            VoxelShape shape = state.m_60812_(level, pos);
            if (!shape.m_83281_()) {
                double top = pos.m_123342_() + shape.m_83297_(Direction.Axis.Y);
                // A floor top above from (beyond 0.01 slack) gives null; callers pass a point
                // raised by 1.0 or 1.2 so a step up to that height still counts. From y=65.0 over
                // a full block at 64 gives 65.0; a full block at 65 gives 66.0 and null.
                return top <= from.f_82480_ + 0.01 ? new Vec3(from.f_82479_, top, from.f_82481_) : null;
            }
            pos.m_122184_(0, -1, 0);
        }
        return null;
    }

    /**
     * Compares by identity; always false on the client, where boss is null.
     */
    public boolean ownedBy(PoisonChiefEntity of) {
        return this.boss == of;
    }

    public int mode() {
        return this.f_19804_.m_135370_(DATA_MODE);
    }

    public float radius() {
        return this.f_19804_.m_135370_(DATA_RADIUS);
    }

    public int life() {
        return this.f_19804_.m_135370_(DATA_LIFE);
    }

    public float heading() {
        return this.f_19804_.m_135370_(DATA_HEADING);
    }

    public float length() {
        return this.f_19804_.m_135370_(DATA_LENGTH);
    }

    /** Ticks into the current mode, on either side. */
    public float age(float partialTick) {
        // The client counts from modeStart, the server from its own age; both add partialTick for
        // smooth rendering.
        return this.m_9236_().f_46443_ ? this.f_19797_ - this.modeStart + partialTick : this.age + partialTick;
    }

    /** The vine's drag-line, tail first — empty on the server. */
    public List<Vec3> trail() {
        // Returns the live list, not a copy.
        return this.trail;
    }

    /** Reach of a growing wall after {@code age} ticks, in blocks. */
    public static float streakReach(float age, float length) {
        // Grows linearly to length over STREAK_GROW ticks and then holds: length 12 at age 5 gives
        // 0.5 * 12 = 6, any age from 10 on gives 12, and age 0 gives 0.
        return Mth.m_14036_(age / STREAK_GROW, 0f, 1f) * length;
    }

    @Override
    protected void m_8097_() {
        // Defaults until a factory overrides them: a 1.5-radius cloud lasting 60 ticks.
        this.f_19804_.m_135372_(DATA_MODE, CLOUD);
        this.f_19804_.m_135372_(DATA_RADIUS, 1.5f);
        this.f_19804_.m_135372_(DATA_LIFE, 60);
        this.f_19804_.m_135372_(DATA_HEADING, 0f);
        this.f_19804_.m_135372_(DATA_LENGTH, 0f);
    }

    @Override
    public void m_7350_(EntityDataAccessor<?> key) {
        super.m_7350_(key);
        // Called on both sides when synced data changes; only the client records the mode switch
        // tick, so the thorns animation starts from 0 when a vine turns.
        if (DATA_MODE.equals(key) && this.m_9236_().f_46443_) {
            this.modeStart = this.f_19797_;
        }
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Client only draws; every gameplay step below runs on the server.
        if (this.m_9236_().f_46443_) {
            clientTick();
            return;
        }
        ServerLevel level = (ServerLevel) this.m_9236_();
        if (this.boss == null || !this.boss.m_6084_() || this.boss.m_213877_()) {
            this.m_146870_();
            return;
        }
        // Incremented before dispatch, so the first tick of a mode sees age 1.
        this.age++;
        switch (mode()) {
            case CLOUD -> cloudTick();
            case VINE -> vineTick(level);
            case THORNS -> thornsTick(level);
            case STREAK -> streakTick(level);
            default -> this.m_146870_();
        }
    }

    private void clientTick() {
        int mode = mode();
        if (mode == VINE) {
            Vec3 at = this.m_20182_();
            // Adds a point only after moving more than 0.2 blocks (0.04 is the squared distance)
            // and keeps the newest 80 points, dropping the oldest.
            if (this.trail.isEmpty() || this.trail.get(this.trail.size() - 1).m_82557_(at) > 0.04) {
                this.trail.add(at);
                if (this.trail.size() > 80) this.trail.remove(0);
            }
        } else if (mode == CLOUD && this.f_19796_.m_188503_(3) == 0) {
            // Pale spores drifting up inside the cloud.
            float r = radius();
            double a = this.f_19796_.m_188500_() * (float) (Math.PI * 2);
            // The square root of a uniform number spreads spores evenly over the disc's area
            // instead of bunching them at the centre.
            double d = Math.sqrt(this.f_19796_.m_188500_()) * r;
            this.m_9236_().m_7106_(PoisonChiefEntity.SPORE_PALE,
                    this.m_20185_() + Math.cos(a) * d, this.m_20186_() + 0.2 + this.f_19796_.m_188500_() * 0.8,
                    this.m_20189_() + Math.sin(a) * d, 0, 0.01, 0);
        }
    }

    // -------- CLOUD --------

    private void cloudTick() {
        // Survives through age == life and is removed the tick after; with life 60 it touches at
        // ages 10, 20 through 60, six times.
        if (this.age > life()) {
            this.m_146870_();
            return;
        }
        // The second argument to mistTouch is true on every other touch (ages 20, 40, ...).
        if (this.age % 10 != 0 || this.boss == null) return;
        float r = radius();
        for (LivingEntity victim : this.m_9236_().m_6443_(LivingEntity.class,
                this.m_20191_().m_82377_(r + 0.5, 1.5, r + 0.5), this.boss::isFoe)) {
            // Horizontal distance is taken to the cloud centre at the victim's own height, widened
            // by half the victim's width; the height tests keep it to feet under 1.8 above the
            // cloud and tops over 0.5 below it.
            double reach = r + victim.m_20205_() * 0.5;
            // Gas sits low — only those close to its floor level are touched.
            if (victim.m_20275_(this.m_20185_(), victim.m_20186_(), this.m_20189_()) <= reach * reach
                    && victim.m_20186_() < this.m_20186_() + 1.8
                    && victim.m_20186_() + victim.m_20206_() > this.m_20186_() - 0.5) {
                this.boss.mistTouch(victim, this.age % 20 == 0);
            }
        }
    }

    // -------- VINE --------

    @Nullable
    private LivingEntity target(ServerLevel level) {
        // Null unless the UUID resolves in this level to a living entity that is still alive.
        return this.targetId != null && level.m_8791_(this.targetId) instanceof LivingEntity living && living.m_6084_()
                ? living : null;
    }

    private void vineTick(ServerLevel level) {
        LivingEntity target = target(level);
        float heading = heading();
        if (target != null) {
            Vec3 to = target.m_20182_().m_82546_(this.m_20182_());
            float want = (float) (Mth.m_14136_(to.f_82481_, to.f_82479_) * (180f / Math.PI)) - 90f;
            // Turns at most 10 degrees a tick; wrapping keeps the difference in -180..180 so it
            // turns the short way: heading 170 and want -170 gives -340, wrapped to +20, clamped
            // to +10.
            heading += Mth.m_14036_(Mth.m_14177_(want - heading), -10f, 10f);
            this.f_19804_.m_135381_(DATA_HEADING, heading);
            // Caught before moving, so the thorns grow at the vine's current spot.
            if (to.m_165924_() < VINE_CATCH) {
                toThorns(level);
                return;
            }
        }
        // Pitch 0 keeps the step flat; heading 0 points along +z.
        Vec3 dir = Vec3.m_82498_(0, heading);
        Vec3 next = this.m_20182_().m_82549_(dir.m_82490_(VINE_SPEED));
        // Follow the floor; a wall or a deep drop stops the vine.
        Vec3 ground = groundAt(level, next.m_82520_(0, 1.2, 0));
        // Each limit is checked before the step is taken, so the thorns grow where the vine
        // stands, not at next.
        if (ground == null || this.travelled >= VINE_MAX_DISTANCE || this.age >= VINE_MAX_TICKS) {
            // Out of room, range or time: grow the barrier here.
            toThorns(level);
            return;
        }
        this.m_6034_(ground.f_82479_, ground.f_82480_, ground.f_82481_);
        // Adds the nominal step, so climbing or dropping does not use up extra range.
        this.travelled += VINE_SPEED;
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, groundBlock(level)),
                this.m_20185_(), this.m_20186_() + 0.1, this.m_20189_(), 4, 0.2, 0.05, 0.2, 0.05);
        // Sound on every fifth tick only.
        if (this.age % 5 == 0) {
            level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_144206_, SoundSource.HOSTILE, 1.2f, 0.6f + this.f_19796_.m_188501_() * 0.2f);
        }
    }

    private BlockState groundBlock(ServerLevel level) {
        BlockState state = level.m_8055_(BlockPos.m_274561_(this.m_20185_(), this.m_20186_() - 0.5, this.m_20189_()));
        // Falls back to a fixed block state when the block half a block down is air, so the
        // particle always has a block to show.
        return state.m_60795_() ? Blocks.f_152549_.m_49966_() : state;
    }

    // -------- the grown barrier --------

    private void toThorns(ServerLevel level) {
        // Restarts age so the tell and burst count from the switch, not from the vine's spawn.
        this.age = 0;
        this.f_19804_.m_135381_(DATA_RADIUS, THORN_RADIUS);
        this.f_19804_.m_135381_(DATA_MODE, THORNS);
        level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                SoundEvents.f_144206_, SoundSource.HOSTILE, 2f, 0.4f);
    }

    private void thornsTick(ServerLevel level) {
        // After the reset the first thorns tick sees age 1, so the tell runs on ages 1 to 5.
        if (this.age < THORN_TELL) {
            // The tell: earth billows as the barrier rises underneath.
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, groundBlock(level)),
                    this.m_20185_(), this.m_20186_() + 0.1, this.m_20189_(), 8, 0.7, 0.05, 0.7, 0.08);
            return;
        }
        // Fires once, on age 6; ages 7 to 35 do nothing until removal.
        if (this.age == THORN_TELL && this.boss != null) {
            float r = THORN_RADIUS;
            for (LivingEntity victim : level.m_6443_(LivingEntity.class,
                    this.m_20191_().m_82377_(r + 0.5, 3, r + 0.5), this.boss::isFoe)) {
                double reach = r + victim.m_20205_() * 0.5;
                // Skips foes beyond the radius widened by half their width, or more than 2.5 above
                // or 1.5 below the barrier.
                if (victim.m_20275_(this.m_20185_(), victim.m_20186_(), this.m_20189_()) > reach * reach
                        || victim.m_20186_() > this.m_20186_() + 2.5 || victim.m_20186_() < this.m_20186_() - 1.5) {
                    continue;
                }
                // The push direction runs from the barrier to the victim; the 60-tick effect at
                // amplifier 0 is added only when rootHit returns true.
                if (this.boss.rootHit(victim, 1f, victim.m_20182_().m_82546_(this.m_20182_()), 0.4, 0.45)) {
                    victim.m_147207_(new MobEffectInstance(MobEffects.f_19614_, 60, 0), this.boss);
                }
            }
            // The bramble bursts: debris, a rising spore cloud, rattling spikes.
            level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_144206_, SoundSource.HOSTILE, 2.5f, 0.5f);
            level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_12630_, SoundSource.HOSTILE, 2f, 0.5f);
            level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_12455_, SoundSource.HOSTILE, 2f, 0.6f);
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, groundBlock(level)),
                    this.m_20185_(), this.m_20186_() + 0.5, this.m_20189_(), 40, 0.9, 0.6, 0.9, 0.25);
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_152549_.m_49966_()),
                    this.m_20185_(), this.m_20186_() + 1.0, this.m_20189_(), 20, 0.6, 1.0, 0.6, 0.2);
            level.m_8767_(PoisonChiefEntity.SPORE, this.m_20185_(), this.m_20186_() + 1.0, this.m_20189_(), 14, 0.8, 0.8, 0.8, 0.02);
        }
        if (this.age >= THORN_LIFE) this.m_146870_();
    }

    // -------- the growing wall --------

    private void streakTick(ServerLevel level) {
        float length = length();
        // Stays for ages up to 60 and is removed on age 61.
        if (this.age > STREAK_GROW + STREAK_LINGER) {
            this.m_146870_();
            return;
        }
        // Work happens only on ages 1 to 11; at age 11 before and now both equal the full length,
        // so only the wall head is checked.
        if (this.age > STREAK_GROW + 1 || this.boss == null) return;
        Vec3 dir = Vec3.m_82498_(0, heading());
        float before = streakReach(this.age - 1, length);
        float now = streakReach(this.age, length);
        // Lay the sacs as the wall passes beneath them.
        while (this.sacsLaid * STREAK_SPACING + 1 <= now) {
            double along = this.sacsLaid * STREAK_SPACING + 1;
            // (z, -x) is perpendicular to the heading; the random factor gives an offset from
            // -0.45 to 0.45 blocks.
            Vec3 side = new Vec3(dir.f_82481_, 0, -dir.f_82479_).m_82490_((this.f_19796_.m_188500_() - 0.5) * 0.9);
            PoisonChiefSacEntity.drop(level, this.boss,
                    this.m_20182_().m_82549_(dir.m_82490_(along)).m_82549_(side), 18 + this.sacsLaid * 2, 0.95f);
            this.sacsLaid++;
        }
        // Grind the new span of wall.
        Vec3 from = this.m_20182_().m_82549_(dir.m_82490_(before));
        Vec3 to = this.m_20182_().m_82549_(dir.m_82490_(now));
        for (LivingEntity victim : level.m_6443_(LivingEntity.class,
                new AABB(from, to).m_82377_(1.2, 1.5, 1.2), this.boss::isFoe)) {
            // A foe counts if its box, widened 0.7 sideways, is crossed by the new span raised 0.3
            // or holds the head point; struck.add comes last so only foes that pass are recorded.
            if ((victim.m_20191_().m_82377_(0.7, 0, 0.7)
                    .m_82371_(from.m_82520_(0, 0.3, 0), to.m_82520_(0, 0.3, 0)).isPresent()
                    || victim.m_20191_().m_82377_(0.7, 0, 0.7).m_82390_(to.m_82520_(0, 0.3, 0)))
                    && this.struck.add(victim.m_20148_())) {
                this.boss.rootHit(victim, 0.7f, dir, 0.6, 0.3);
            }
        }
        Vec3 head = to;
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, groundBlock(level)),
                head.f_82479_, head.f_82480_ + 0.2, head.f_82481_, 10, 0.4, 0.1, 0.4, 0.12);
        // Sound on even ticks only.
        if (this.age % 2 == 0) {
            level.m_6263_(null, head.f_82479_, head.f_82480_, head.f_82481_,
                    SoundEvents.f_144206_, SoundSource.HOSTILE, 1.5f, 0.5f + this.f_19796_.m_188501_() * 0.2f);
        }
    }

    @Override
    public boolean m_6087_() {
        return false;
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    public boolean m_142391_() {
        return false;
    }

    @Override
    public boolean m_6783_(double distance) {
        // The argument is a squared distance, so this renders within 96 blocks.
        return distance < 96 * 96;
    }

    /**
     * Nothing is read or written, so a loaded copy has no boss and is removed on its first server
     * tick.
     */
    @Override
    protected void m_7378_(CompoundTag tag) {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
    }
}
