/*
 * Spawns and runs the boss's lightning attacks from one entity class, where a synced type number
 * picks the behaviour. Each static factory builds an instance through make, sets the fields its
 * kind needs, and adds it to the owner's level through spawn. Each tick, m_8119_ does its work
 * only on a ServerLevel. It discards the entity once the owner can't be resolved or its tick count
 * passes getLife, and otherwise hands off to one tick method per kind. Those methods strike foes
 * through boss.zap, filtered by boss::isFoe, and use hit and lastPulse to limit how often a foe is
 * struck.
 */
package com.elneren.wukong.boss.yellowbrow;

import com.elneren.wukong.entity.DivineLightEntity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * A single lightning effect spawned by the Yellowbrow boss. The synced type
 * selects how it moves and whom it strikes; only the server runs the logic.
 */
public class YellowbrowThunderEntity extends Entity {
    /** Wave: travels along the ground, homing on its target. */
    public static final int WAVE = 0;
    /**
     * Kind numbers stored in DATA_TYPE; m_8119_ switches on them, and WISP and SPARK share
     * tickFlying, differing only in speed, homing and wait.
     */
    public static final int WISP = 1;
    public static final int SPARK = 2;
    public static final int MARK = 3;
    public static final int LINE = 4;
    public static final int CAGE = 5;
    public static final int CIRCLE = 6;
    public static final int ORB = 7;

    /**
     * Synced values that client copies can read; m_8097_ registers their defaults, the factories
     * overwrite them, and the getters read them back.
     */
    private static final EntityDataAccessor<Integer> DATA_TYPE = SynchedEntityData.m_135353_(YellowbrowThunderEntity.class, EntityDataSerializers.f_135028_);
    /**
     * make sets this to the spawn point, and line and orb then overwrite it with their far end.
     */
    private static final EntityDataAccessor<Vector3f> DATA_END = SynchedEntityData.m_135353_(YellowbrowThunderEntity.class, EntityDataSerializers.f_268676_);
    private static final EntityDataAccessor<Float> DATA_RADIUS = SynchedEntityData.m_135353_(YellowbrowThunderEntity.class, EntityDataSerializers.f_135029_);
    /**
     * Lifetime in ticks, compared against the tick count in m_8119_ and tickOrb.
     */
    private static final EntityDataAccessor<Integer> DATA_LIFE = SynchedEntityData.m_135353_(YellowbrowThunderEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_DELAY = SynchedEntityData.m_135353_(YellowbrowThunderEntity.class, EntityDataSerializers.f_135028_);

    /**
     * Kept so owner() can look the boss up again by UUID when the cached reference is null.
     */
    @Nullable private UUID ownerId;
    @Nullable private YellowbrowEntity owner;
    /**
     * The target is held only as a UUID and looked up again by target() on every use.
     */
    @Nullable private UUID targetId;

    private float damage;
    /**
     * Unit direction of travel; a wisp may start with zero here until tickFlying aims it.
     */
    private Vec3 heading = Vec3.f_82478_;
    /**
     * Blocks moved per tick along heading.
     */
    private double speed;
    /**
     * Share of the direction to the target added to heading each tick before renormalizing; zero
     * means no steering.
     */
    private double homing;
    /**
     * Ticks the wisp still hovers before moving, counted down in tickFlying.
     */
    private int wait;

    /**
     * UUIDs already struck by this wave, so each foe is struck at most once per wave.
     */
    private final Set<UUID> hit = new HashSet<>();
    /**
     * Tick at which the cage last struck each foe, used to space strikes at least 10 ticks apart.
     */
    private final Map<UUID, Integer> lastPulse = new HashMap<>();

    public YellowbrowThunderEntity(EntityType<? extends YellowbrowThunderEntity> type, Level level) {
        super(type, level);
        f_19794_ = true;
        f_19811_ = true;
        m_20242_(true);
    }

    /**
     * Shared setup for every factory: places the entity at `at` with zero rotation, records owner,
     * owner UUID and damage, and sets type, life and an end point equal to `at`. The instance is
     * not yet in the world; callers finish with spawn.
     */
    private static YellowbrowThunderEntity make(YellowbrowEntity owner, int type, Vec3 at, int life, float damage) {
        YellowbrowThunderEntity e = new YellowbrowThunderEntity((EntityType<? extends YellowbrowThunderEntity>) YellowbrowRegistry.THUNDER.get(), owner.m_9236_());
        e.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, 0, 0);
        e.owner = owner;
        e.ownerId = owner.m_20148_();
        e.damage = damage;
        e.f_19804_.m_135381_(DATA_TYPE, type);
        e.f_19804_.m_135381_(DATA_LIFE, life);
        e.f_19804_.m_135381_(DATA_END, at.m_252839_());
        return e;
    }

    /**
     * Adds the entity to the owner's level and returns it, so each factory can end in one
     * expression.
     */
    private YellowbrowThunderEntity spawn() { m_9236_().m_7967_(this); return this; }

    /** A wave that travels along the ground, steering toward `target`; each foe is struck once. */
    public static YellowbrowThunderEntity wave(YellowbrowEntity owner, Vec3 at, Vec3 heading, @Nullable LivingEntity target, float damage) {
        // A life of 46 ticks at 0.50 blocks per tick lets the wave travel at most about 23 blocks.
        YellowbrowThunderEntity e = make(owner, WAVE, at, 46, damage);
        // The vertical part of heading is dropped before normalizing, so the wave always moves
        // horizontally.
        e.heading = new Vec3(heading.f_82479_, 0, heading.f_82481_).m_82541_();
        e.speed = 0.50;
        e.homing = 0.06;
        e.targetId = target == null ? null : target.m_20148_();
        return e.spawn();
    }

    /** A wisp that hovers for `wait` ticks, then flies toward `target`, homing, and bursts on contact. */
    public static YellowbrowThunderEntity wisp(YellowbrowEntity owner, Vec3 at, Vec3 heading, @Nullable LivingEntity target, int wait, float damage) {
        // Hovering also uses up life, so a life of wait + 70 leaves 70 ticks of flight whatever
        // the wait is.
        YellowbrowThunderEntity e = make(owner, WISP, at, wait + 70, damage);
        // A near-zero heading is stored as zero, and tickFlying then aims straight at the target
        // or, failing that, straight down.
        e.heading = heading.m_82556_() < 1.0e-6 ? Vec3.f_82478_ : heading.m_82541_();
        e.speed = 0.42;
        e.homing = 0.09;
        e.wait = wait;
        e.targetId = target == null ? null : target.m_20148_();
        return e.spawn();
    }

    /** A fast spark flying straight along `heading` that bursts on contact. */
    public static YellowbrowThunderEntity spark(YellowbrowEntity owner, Vec3 at, Vec3 heading, float damage) {
        // Homing stays 0, so the spark never steers; 40 ticks at 1.05 blocks per tick covers about
        // 42 blocks.
        YellowbrowThunderEntity e = make(owner, SPARK, at, 40, damage);
        e.heading = heading.m_82541_();
        e.speed = 1.05;
        return e.spawn();
    }

    /**
     * Marks a spot on the ground; after `delay` ticks lightning strikes there,
     * hitting foes within `radius`.
     */
    public static YellowbrowThunderEntity mark(YellowbrowEntity owner, Vec3 at, double radius, int delay, float damage) {
        // The mark is placed on the floor by ground, and its life of delay + 8 keeps it around for
        // 8 ticks after it strikes.
        YellowbrowThunderEntity e = make(owner, MARK, ground(owner.m_9236_(), at), delay + 8, damage);
        e.f_19804_.m_135381_(DATA_RADIUS, (float) radius);
        e.f_19804_.m_135381_(DATA_DELAY, delay);
        return e.spawn();
    }

    /** A lightning strip between two points that strikes foes standing on it every 10 ticks. */
    public static YellowbrowThunderEntity line(YellowbrowEntity owner, Vec3 from, Vec3 to, int life, float damage) {
        YellowbrowThunderEntity e = make(owner, LINE, from, life, damage);
        // Replaces the end point make set, so the strip runs from `from` to `to`.
        e.f_19804_.m_135381_(DATA_END, to.m_252839_());
        return e.spawn();
    }

    /** A ring around a point; foes touching the ring are struck and thrown back toward its center. */
    public static YellowbrowThunderEntity cage(YellowbrowEntity owner, Vec3 at, double radius, int life, float damage) {
        YellowbrowThunderEntity e = make(owner, CAGE, ground(owner.m_9236_(), at), life, damage);
        e.f_19804_.m_135381_(DATA_RADIUS, (float) radius);
        return e.spawn();
    }

    /** A circle that follows the boss and pulses damage to foes inside it. */
    public static YellowbrowThunderEntity circle(YellowbrowEntity owner, double radius, int life, float damage) {
        // Starts at the boss's position; tickCircle moves it back onto the boss every tick.
        YellowbrowThunderEntity e = make(owner, CIRCLE, owner.m_20182_(), life, damage);
        e.f_19804_.m_135381_(DATA_RADIUS, (float) radius);
        return e.spawn();
    }

    /** A harmless orb that glides from `at` to `to` over its life. */
    public static YellowbrowThunderEntity orb(YellowbrowEntity owner, Vec3 at, Vec3 to, int life) {
        // Damage is 0, and tickOrb never calls zap.
        YellowbrowThunderEntity e = make(owner, ORB, at, life, 0);
        e.f_19804_.m_135381_(DATA_END, to.m_252839_());
        return e.spawn();
    }

    /** Walks down a few blocks so effects sit on the floor instead of clipping into it. */
    public static Vec3 ground(Level level, Vec3 at) {
        // Starts two blocks above `at` and tests eight positions down to five blocks below. It
        // stops at the first position whose own block shape check passes and whose block below
        // fails it. For example, at y 64.3 the scan starts at block y 66. If block 63 is floor and
        // block 64 is open, it returns y 64 with x and z unchanged.
        BlockPos.MutableBlockPos p = BlockPos.m_274561_(at.f_82479_, at.f_82480_ + 2.0, at.f_82481_).m_122032_();
        for (int i = 0; i < 8; i++) {
            BlockPos below = p.m_7495_();
            if (!level.m_8055_(below).m_60812_(level, below).m_83281_()
                    && level.m_8055_(p).m_60812_(level, p).m_83281_())
                return new Vec3(at.f_82479_, p.m_123342_(), at.f_82481_);
            p.m_122184_(0, -1, 0);
        }
        // No floor in range: the point is returned unchanged.
        return at;
    }

    public int getThunderType() { return f_19804_.m_135370_(DATA_TYPE); }
    /** End point used by LINE and ORB, in world space. */
    public Vec3 getEnd() { return new Vec3(f_19804_.m_135370_(DATA_END)); }
    public float getRadius() { return f_19804_.m_135370_(DATA_RADIUS); }
    /**
     * Clamped to at least 1, so the lifetime check and the division in tickOrb never work with
     * zero or a negative life.
     */
    public int getLife() { return Math.max(1, f_19804_.m_135370_(DATA_LIFE)); }
    public int getDelay() { return f_19804_.m_135370_(DATA_DELAY); }

    @Nullable
    private YellowbrowEntity owner() {
        // Re-resolves the boss by UUID on the server when no reference is cached.
        if (owner == null && ownerId != null && m_9236_() instanceof ServerLevel sl && sl.m_8791_(ownerId) instanceof YellowbrowEntity b) owner = b;
        // A null result makes m_8119_ discard this entity.
        return owner != null && owner.m_6084_() ? owner : null;
    }

    @Nullable
    private LivingEntity target() {
        if (targetId != null && m_9236_() instanceof ServerLevel sl && sl.m_8791_(targetId) instanceof LivingEntity l && l.m_6084_()) return l;
        return null;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Client copies stop here and only carry the synced values.
        if (!(m_9236_() instanceof ServerLevel sl)) return;
        YellowbrowEntity boss = owner();
        // With a life of 46, the entity still runs at tick count 46 and is discarded at 47.
        if (boss == null || f_19797_ > getLife()) { m_146870_(); return; }

        // A type number outside the constants does nothing until its life runs out.
        switch (getThunderType()) {
            case WAVE -> tickWave(sl, boss);
            case WISP, SPARK -> tickFlying(sl, boss);
            case MARK -> tickMark(sl, boss);
            case LINE -> tickLine(sl, boss);
            case CAGE -> tickCage(sl, boss);
            case CIRCLE -> tickCircle(sl, boss);
            case ORB -> tickOrb();
        }
    }

    /** The wave walks along the ground and stings whatever it sweeps into. */
    private void tickWave(ServerLevel sl, YellowbrowEntity boss) {
        LivingEntity target = target();
        if (target != null) {
            Vec3 to = new Vec3(target.m_20185_() - m_20185_(), 0, target.m_20189_() - m_20189_());
            // Steers only when the target is more than 1 block away horizontally and lies ahead. A
            // dot product above 0.2 means less than about 78 degrees off the heading, so the wave
            // never turns back toward a target behind it.
            if (to.m_82556_() > 1.0 && to.m_82541_().m_82526_(heading) > 0.2)
                heading = heading.m_82549_(to.m_82541_().m_82490_(homing)).m_82541_();
        }
        // Steps forward and then snaps to the floor; the y check below ends the wave on a cliff or
        // wall.
        Vec3 next = m_20182_().m_82549_(heading.m_82490_(speed));
        Vec3 floor = ground(sl, next);
        if (Math.abs(floor.f_82480_ - m_20186_()) > 1.6) { m_146870_(); return; } // floor dropped or rose too far
        m_6034_(floor.f_82479_, floor.f_82480_, floor.f_82481_);

        // Searches 0.9 blocks out horizontally and 1.6 blocks vertically around the wave's own
        // box.
        for (LivingEntity e : sl.m_6443_(LivingEntity.class, m_20191_().m_82377_(0.9, 1.6, 0.9), boss::isFoe)) {
            // Foes standing 1.4 or more blocks above the wave's base are skipped, so they can get
            // over it.
            if (e.m_20186_() - m_20186_() >= 1.4) continue;
            // hit.add returns false for a UUID already present, which blocks repeat strikes.
            if (hit.add(e.m_20148_()))
                boss.zap(e, damage, heading, 0.6, 0.25);
        }
        if (f_19797_ % 2 == 0)
            sl.m_8767_(ParticleTypes.f_175830_, m_20185_(), m_20186_() + 0.3, m_20189_(), 4, 0.35, 0.25, 0.35, 0.15);
    }

    /** Wisp and spark: wait, home, fly, then burst on a foe or a wall. */
    private void tickFlying(ServerLevel sl, YellowbrowEntity boss) {
        // While waiting, the wisp holds still with zero motion, but the tick count keeps rising
        // toward its life.
        if (wait > 0) {
            wait--;
            m_20256_(Vec3.f_82478_);
            if (f_19797_ % 3 == 0)
                sl.m_8767_(ParticleTypes.f_175830_, m_20185_(), m_20186_(), m_20189_(), 1, 0.15, 0.15, 0.15, 0.05);
            return;
        }
        LivingEntity target = target();
        if (homing > 0 && target != null) {
            // Aims at the target's mid-height.
            Vec3 to = target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0).m_82546_(m_20182_());
            // A zero heading snaps straight onto the target. Otherwise heading is blended toward
            // it, unless the target is within 0.5 blocks (squared length 0.25).
            if (heading.m_82556_() < 1.0e-6) heading = to.m_82541_();
            else if (to.m_82556_() > 0.25) heading = heading.m_82549_(to.m_82541_().m_82490_(homing)).m_82541_();
        }
        // With no target and no heading, the entity falls straight down.
        if (heading.m_82556_() < 1.0e-6) heading = new Vec3(0, -1, 0);

        Vec3 from = m_20182_();
        Vec3 to = from.m_82549_(heading.m_82490_(speed));
        // Block raycast over this tick's step, from the current position to the next.
        HitResult blocks = sl.m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));

        // Foes are checked before blocks, so a foe in the step is hit even if a wall lies further
        // along. Each foe's box, inflated by 0.35, must cross the step segment or contain its end
        // point.
        for (LivingEntity e : sl.m_6443_(LivingEntity.class, new AABB(from, to).m_82400_(0.5), boss::isFoe)) {
            if (e.m_20191_().m_82400_(0.35).m_82371_(from, to).isPresent()
                    || e.m_20191_().m_82400_(0.35).m_82390_(to)) {
                burst(sl, boss, e.m_20182_().m_82520_(0, e.m_20206_() * 0.5, 0));
                return;
            }
        }
        // Hit a block: bursts at the hit point.
        if (blocks.m_6662_() != HitResult.Type.MISS) { burst(sl, boss, blocks.m_82450_()); return; }

        m_6034_(to.f_82479_, to.f_82480_, to.f_82481_);
        sl.m_8767_(ParticleTypes.f_175830_, m_20185_(), m_20186_(), m_20189_(), 2, 0.1, 0.1, 0.1, 0.05);
    }

    /**
     * Strikes every foe in a cube 1.4 blocks out from the burst point, pushing each away from that
     * point. Then it plays the effects and discards the entity, so a wisp or spark bursts only
     * once.
     */
    private void burst(ServerLevel sl, YellowbrowEntity boss, Vec3 at) {
        for (LivingEntity e : sl.m_6443_(LivingEntity.class, new AABB(at, at).m_82400_(1.4), boss::isFoe))
            boss.zap(e, damage, e.m_20182_().m_82546_(at), 0.4, 0.15);
        sl.m_8767_(ParticleTypes.f_175830_, at.f_82479_, at.f_82480_, at.f_82481_, 14, 0.3, 0.3, 0.3, 0.35);
        sl.m_8767_(ParticleTypes.f_123747_, at.f_82479_, at.f_82480_, at.f_82481_, 1, 0, 0, 0, 0);
        sl.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11928_, SoundSource.HOSTILE, 0.8f, 1.6f);
        m_146870_();
    }

    /**
     * Strikes only on the tick equal to delay. Before that it shows warning particles; afterwards
     * it does nothing until its life of delay + 8 ends.
     */
    private void tickMark(ServerLevel sl, YellowbrowEntity boss) {
        int delay = getDelay();

        if (f_19797_ == delay) {
            Vec3 p = m_20182_();
            float radius = getRadius();
            DivineLightEntity.bolt(sl, p.m_82520_(0, 14, 0), p, 0x94B6FF, 0.55f, 7);
            DivineLightEntity.burst(sl, p.m_82520_(0, 0.1, 0), new Vec3(0, 1, 0), radius + 0.8, 0x94B6FF, 0.4f, 8);
            for (LivingEntity e : sl.m_6443_(LivingEntity.class, new AABB(p, p).m_82377_(radius + 0.5, 3.0, radius + 0.5), boss::isFoe)) {
                // Horizontal distance only, because the foe's own y is used. The radius is widened
                // by half the foe's width: with radius 3 and width 0.6, any foe within 3.3 blocks
                // is struck.
                if (e.m_20275_(p.f_82479_, e.m_20186_(), p.f_82481_) <= (radius + e.m_20205_() * 0.5) * (radius + e.m_20205_() * 0.5)) {
                    boss.zap(e, damage, e.m_20182_().m_82546_(p), 0.3, 0.30);
                }
            }
            sl.m_8767_(ParticleTypes.f_175830_, p.f_82479_, p.f_82480_ + 0.2, p.f_82481_, 24, radius * 0.5, 0.3, radius * 0.5, 0.3);
            sl.m_6263_(null, p.f_82479_, p.f_82480_, p.f_82481_, SoundEvents.f_12089_, SoundSource.HOSTILE, 1.2f, 1.2f + f_19796_.m_188501_() * 0.3f);
            return;
        }
        // Warning particles every fourth tick until the strike.
        if (f_19797_ < delay && f_19797_ % 4 == 0)
            sl.m_8767_(ParticleTypes.f_175830_, m_20185_(), m_20186_() + 0.1, m_20189_(), 2, getRadius() * 0.5, 0.05, getRadius() * 0.5, 0.02);
    }

    /** Every 10 ticks, strikes foes standing near the segment. */
    private void tickLine(ServerLevel sl, YellowbrowEntity boss) {
        // Strikes on ticks 5, 15, 25 and so on.
        if (f_19797_ % 10 != 5) return;
        Vec3 a = m_20182_(), b = getEnd();
        for (LivingEntity e : sl.m_6443_(LivingEntity.class, new AABB(a, b).m_82377_(1.0, 1.5, 1.0), boss::isFoe)) {
            Vec3 p = e.m_20182_();
            // Skips foes more than 1.2 blocks above the lower end of the strip.
            if (p.f_82480_ - Math.min(a.f_82480_, b.f_82480_) > 1.2) continue;
            // Horizontal distance to the segment, with a reach of 0.75 plus half the foe's width;
            // for width 0.6 that is 1.05 blocks.
            if (distanceToSegment(p, a, b) < 0.75 + e.m_20205_() * 0.5)
                boss.zap(e, damage, Vec3.f_82478_, 0.0, 0.10);
        }
    }

    /** Foes touching the ring are struck at most every 10 ticks and thrown back toward the center. */
    private void tickCage(ServerLevel sl, YellowbrowEntity boss) {
        Vec3 center = m_20182_();
        double radius = getRadius();
        for (LivingEntity e : sl.m_6443_(LivingEntity.class, m_20191_().m_82377_(radius + 1.5, 3.0, radius + 1.5), boss::isFoe)) {
            double distance = Math.sqrt(e.m_20275_(center.f_82479_, e.m_20186_(), center.f_82481_));
            // Only a band around the ring counts: with radius 4, horizontal distances from 3.25 up
            // to but not including 4.75.
            if (Math.abs(distance - radius) >= 0.75) continue;
            // The default of -100 lets a foe's first touch always pass the 10-tick gap.
            int last = lastPulse.getOrDefault(e.m_20148_(), -100);
            if (f_19797_ - last < 10) continue;
            lastPulse.put(e.m_20148_(), f_19797_);
            // `in` points from the foe toward the center. zap gets the horizontal reverse of it,
            // while the velocity set below throws the foe inward at 0.7 horizontally and 0.25
            // upward.
            Vec3 in = center.m_82546_(e.m_20182_());
            boss.zap(e, damage, new Vec3(-in.f_82479_, 0, -in.f_82481_), 0.0, 0.15);
            Vec3 push = new Vec3(in.f_82479_, 0, in.f_82481_).m_82541_().m_82490_(0.7);
            e.m_20334_(push.f_82479_, 0.25, push.f_82481_);
            e.f_19864_ = true;
        }
    }

    /** Follows the boss and strikes foes within the radius every 10 ticks. */
    private void tickCircle(ServerLevel sl, YellowbrowEntity boss) {
        // Tracks the boss every tick, even on ticks with no strike.
        m_6034_(boss.m_20185_(), boss.m_20186_(), boss.m_20189_());
        // Strikes and particles happen only on ticks divisible by 10.
        if (f_19797_ % 10 != 0) return;
        double radius = getRadius();
            for (LivingEntity e : sl.m_6443_(LivingEntity.class, boss.m_20191_().m_82377_(radius, 2.0, radius), boss::isFoe)) {
                // Strict horizontal test from the circle's position, which equals the boss's
                // position after the move above.
                if (e.m_20275_(m_20185_(), e.m_20186_(), m_20189_()) < radius * radius)
                    boss.zap(e, damage, e.m_20182_().m_82546_(m_20182_()), 0.5, 0.20);
            }
        sl.m_8767_(ParticleTypes.f_175830_, m_20185_(), m_20186_() + 0.3, m_20189_(), 16, radius * 0.6, 0.2, radius * 0.6, 0.2);
    }

    /** Eases from its spawn to the end point over its remaining life. */
    private void tickOrb() {
        Vec3 to = getEnd();
        // Moves an equal share of the remaining distance each tick. For example, 10 blocks left
        // with 5 ticks to go gives a 2-block step, and when one tick is left it lands exactly on
        // the end point.
        int left = getLife() - f_19797_;
        if (left <= 0) { m_146870_(); return; }
        Vec3 step = to.m_82546_(m_20182_()).m_82490_(1.0 / Math.max(1, left));
        m_6034_(m_20185_() + step.f_82479_, m_20186_() + step.f_82480_, m_20189_() + step.f_82481_);
    }

    /**
     * Horizontal distance from p to segment ab, with y ignored. The projection t is clamped to [0,
     * 1], and a segment of near-zero length uses a itself. For a=(0,0,0), b=(4,0,0), p=(2,5,1): t
     * is 0.5 and the result is 1.
     */
    private static double distanceToSegment(Vec3 p, Vec3 a, Vec3 b) {
        Vec3 ab = new Vec3(b.f_82479_ - a.f_82479_, 0, b.f_82481_ - a.f_82481_), ap = new Vec3(p.f_82479_ - a.f_82479_, 0, p.f_82481_ - a.f_82481_);
        double t = ab.m_82556_() < 1.0e-6 ? 0 : Mth.m_14008_(ap.m_82526_(ab) / ab.m_82556_(), 0.0, 1.0);
        return ap.m_82546_(ab.m_82490_(t)).m_82553_();
    }

    @Override
    protected void m_8097_() {
        // Defaults that stay in place unless a factory sets them: type WAVE, zero end, radius 1,
        // life 40, delay 0.
        f_19804_.m_135372_(DATA_TYPE, WAVE);
        f_19804_.m_135372_(DATA_END, new Vector3f());
        f_19804_.m_135372_(DATA_RADIUS, 1.0f);
        f_19804_.m_135372_(DATA_LIFE, 40);
        f_19804_.m_135372_(DATA_DELAY, 0);
    }

    @Override
    public AABB m_6921_() {
        // Grows the entity's box horizontally by the larger of radius + 1 and the distance to the
        // end point + 1, and vertically by 16. This way a long strip or a far-travelled effect is
        // still covered.
        double reach = Math.max(getRadius() + 1.0, getEnd().m_82554_(m_20182_()) + 1.0);
        return m_20191_().m_82377_(reach, 16.0, reach);
    }

    @Override
    public boolean m_6783_(double distance) { return distance < 128 * 128; }

    /**
     * Nothing is written or read here, so an instance rebuilt only through the constructor has no
     * ownerId, and m_8119_ discards it on its first server tick.
     */
    @Override protected void m_7378_(CompoundTag tag) {}
    @Override protected void m_7380_(CompoundTag tag) {}
    @Override public boolean m_142391_() { return false; }
    @Override public boolean m_6097_() { return false; }
    @Override public boolean m_6087_() { return false; }
    @Override public boolean m_6094_() { return false; }
}
