/*
 * Runs the boss's fire attacks as one entity whose synced mode picks its behaviour, drawn entirely
 * with particles. The static factories fireball, patch, crack and blast all go through create, set
 * their mode's synced values and add the entity to the level. Only the server runs the tick logic,
 * which dispatches on mode() to tickFireball, tickPatch or tickCrack; BLAST takes no branch and
 * simply lives out its life. Damage is dealt through the owner's fireHit and burnHit, and the hit
 * set plus an optional shared group set keep a foe from being struck twice. When the owner burns
 * the ground, fireball bursts and crack segments spawn extra PATCH entities through patch.
 */
package com.elneren.wukong.boss.bawlanglang;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class BawLangLangFireEntity extends Entity {
    // One entity class for the fire attacks, in four modes, drawn with particles.
    //
    //  FIREBALL  - arcs toward a target point and bursts on contact or landing.
    //  PATCH     - burning ground; burns foes standing on it.
    //  CRACK     - grows a line of fire along the ground, then erupts it.
    //  BLAST     - a burst at a point that lasts for its spread time.
    public static final int FIREBALL = 0;
    public static final int PATCH = 1;
    public static final int CRACK = 2;
    public static final int BLAST = 3;

    public static final int CRACK_GROW = 6;   // ticks for the line to extend
    public static final int CRACK_BURST = 6;  // ticks spent erupting, one segment per tick
    /**
     * Extra life a crack gets after its eruption; e.g. life 20 erupts over ticks 20 to 25 and
     * idles until life() 38 is passed.
     */
    public static final int CRACK_FADE = 12;
    /**
     * A fireball lingers this long after bursting before it removes itself; it also pads the life
     * of fireballs and blasts.
     */
    public static final int BURST_TICKS = 8;

    /**
     * DATA_TIME means something different per mode: flight ticks for FIREBALL, eruption tick for
     * CRACK, windup for BLAST. DATA_TO is the landing point for a fireball and the line's end for
     * a crack. DATA_BURST is -1 until a fireball bursts.
     */
    private static final EntityDataAccessor<Integer> DATA_MODE = SynchedEntityData.m_135353_(BawLangLangFireEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_OWNER = SynchedEntityData.m_135353_(BawLangLangFireEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_TIME = SynchedEntityData.m_135353_(BawLangLangFireEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_LIFE = SynchedEntityData.m_135353_(BawLangLangFireEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> DATA_SIZE = SynchedEntityData.m_135353_(BawLangLangFireEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Vector3f> DATA_TO = SynchedEntityData.m_135353_(BawLangLangFireEntity.class, EntityDataSerializers.f_268676_);
    private static final EntityDataAccessor<Integer> DATA_BURST = SynchedEntityData.m_135353_(BawLangLangFireEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> DATA_MARKED = SynchedEntityData.m_135353_(BawLangLangFireEntity.class, EntityDataSerializers.f_135035_);

    /**
     * The UUID is what owner() falls back on and what ownedBy compares; the cache saves a lookup
     * each tick.
     */
    @Nullable private UUID ownerId;
    @Nullable private BawLangLangEntity ownerCache;
    /**
     * Damage handed to fireHit; factories for patches and blasts pass 0.
     */
    private float strength;
    private Vec3 from = Vec3.f_82478_;
    /**
     * Height of the arc at its midpoint, since apex * 4 * f * (1 - f) equals apex at f = 0.5.
     */
    private double apex;
    private boolean lingers;
    /**
     * UUIDs this instance has already struck, so one burst or one crack harms a foe at most once.
     */
    private final Set<UUID> hit = new HashSet<>();
    /** Entities every crack in the volley has already struck, shared across them. */
    @Nullable private Set<UUID> group;

    public BawLangLangFireEntity(EntityType<? extends BawLangLangFireEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    @Nullable
    private static BawLangLangFireEntity create(ServerLevel level, BawLangLangEntity frog, int mode, Vec3 at,
                                                int life, float size, float strength) {
        // Returns null when the registered type yields no instance. The entity is not added to the
        // level here; each factory does that after setting its own values.
        BawLangLangFireEntity fire = BawLangLangRegistry.FIRE.get().m_20615_(level);
        if (fire == null) {
            return null;
        }
        fire.ownerId = frog.m_20148_();
        fire.ownerCache = frog;
        fire.lingers = frog.burnsTheGround();
        fire.f_19804_.m_135381_(DATA_OWNER, frog.m_19879_());
        fire.f_19804_.m_135381_(DATA_MODE, mode);
        fire.f_19804_.m_135381_(DATA_LIFE, life);
        fire.f_19804_.m_135381_(DATA_SIZE, size);
        fire.strength = strength;
        // Places the fire at the given point with a random angle of the owner's random value times
        // 360.
        fire.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, frog.m_217043_().m_188501_() * 360.0F, 0.0F);
        return fire;
    }

    /** A ball of fire arcing toward a target point. */
    @Nullable
    public static BawLangLangFireEntity fireball(ServerLevel level, BawLangLangEntity frog, Vec3 at,
                                                 Vec3 target, int flight, double arc, float size, float strength,
                                                 boolean marked) {
        // Life is the flight plus BURST_TICKS plus 4; e.g. flight 20 gives 32, enough to burst at
        // 20 and be removed at 29.
        BawLangLangFireEntity fire = create(level, frog, FIREBALL, at, flight + BURST_TICKS + 4, size, strength);
        if (fire != null) {
            fire.from = at;
            fire.apex = arc;
            // Clamped to at least 1 so a zero or negative flight still finishes in one step.
            fire.f_19804_.m_135381_(DATA_TIME, Math.max(1, flight));
            fire.f_19804_.m_135381_(DATA_TO, new Vector3f((float) target.f_82479_, (float) target.f_82480_, (float) target.f_82481_));
            fire.f_19804_.m_135381_(DATA_MARKED, marked);
            level.m_7967_(fire);
        }
        return fire;
    }

    /** A burning patch dropped onto the ground. */
    @Nullable
    public static BawLangLangFireEntity patch(ServerLevel level, BawLangLangEntity frog, Vec3 at,
                                              float radius, int life) {
        // Lifting half a block before searching lets a point lying on a surface find that surface;
        // with no ground nothing spawns.
        Vec3 ground = groundAt(level, at.m_82520_(0, 0.5, 0));
        if (ground == null) {
            return null;
        }
        // For a patch, size holds the radius, and strength stays 0 because patches hurt through
        // burnHit.
        BawLangLangFireEntity fire = create(level, frog, PATCH, ground, life, radius, 0.0F);
        if (fire != null) {
            level.m_7967_(fire);
        }
        return fire;
    }

    /** A crack that grows along the ground, then erupts segment by segment. */
    @Nullable
    public static BawLangLangFireEntity crack(ServerLevel level, BawLangLangEntity frog, Vec3 at,
                                              float yaw, float length, int life, float strength) {
        Vec3 start = groundAt(level, at.m_82520_(0, 0.5, 0));
        if (start == null) {
            return null;
        }
        // Walk the line forward until the ground ends or steps too sharply.
        Vec3 way = Vec3.m_82498_(0.0F, yaw);
        double reach = 0.0;
        Vec3 end = start;
        for (double d = 0.5; d <= length; d += 0.5) {
            Vec3 next = groundAt(level, start.m_82549_(way.m_82490_(d)).m_82520_(0, end.f_82480_ - start.f_82480_ + 0.5, 0));
            if (next == null || Math.abs(next.f_82480_ - end.f_82480_) > 1.1) {
                break;
            }
            end = next;
            reach = d;
        }
        // Lines shorter than one block are not spawned at all.
        if (reach < 1.0) {
            return null;
        }
        // For a crack, size stores the walked length, not a radius.
        BawLangLangFireEntity fire = create(level, frog, CRACK, start, life + CRACK_GROW + CRACK_FADE, (float) reach, strength);
        if (fire != null) {
            // The eruption tick is never before CRACK_GROW, so the line finishes growing first;
            // e.g. life 4 erupts at 6 and lasts to 22.
            fire.f_19804_.m_135381_(DATA_TIME, Math.max(CRACK_GROW, life));
            fire.f_19804_.m_135381_(DATA_TO, new Vector3f((float) end.f_82479_, (float) end.f_82480_, (float) end.f_82481_));
            fire.m_146922_(yaw);
            level.m_7967_(fire);
        }
        return fire;
    }

    /** A flame burst at a point. */
    @Nullable
    public static BawLangLangFireEntity blast(ServerLevel level, BawLangLangEntity frog, Vec3 at,
                                              float radius, int windup) {
        // Life is windup + BURST_TICKS + 2; the tick switch has no BLAST branch, so nothing else
        // happens to it on the server.
        BawLangLangFireEntity fire = create(level, frog, BLAST, at, windup + BURST_TICKS + 2, radius, 0.0F);
        if (fire != null) {
            fire.f_19804_.m_135381_(DATA_TIME, Math.max(1, windup));
            level.m_7967_(fire);
        }
        return fire;
    }

    /**
     * Stores the caller's set by reference; every crack given the same set shares it, and it only
     * matters if set before the eruption. Returns this for chaining.
     */
    public BawLangLangFireEntity inGroup(Set<UUID> shared) {
        this.group = shared;
        return this;
    }

    public int mode() {
        return this.f_19804_.m_135370_(DATA_MODE);
    }

    public int time() {
        return this.f_19804_.m_135370_(DATA_TIME);
    }

    public int life() {
        return this.f_19804_.m_135370_(DATA_LIFE);
    }

    public float size() {
        return this.f_19804_.m_135370_(DATA_SIZE);
    }

    /**
     * Rebuilt from synced floats, so the target has float precision.
     */
    public Vec3 target() {
        Vector3f to = this.f_19804_.m_135370_(DATA_TO);
        return new Vec3(to.x(), to.y(), to.z());
    }

    public int burstAt() {
        return this.f_19804_.m_135370_(DATA_BURST);
    }

    public boolean marked() {
        return this.f_19804_.m_135370_(DATA_MARKED);
    }

    /**
     * True once a crack reaches its eruption tick or a fireball has recorded its burst. PATCH and
     * BLAST always give false.
     */
    public boolean burst() {
        return mode() == CRACK && this.f_19797_ >= time() || mode() == FIREBALL && burstAt() >= 0;
    }

    public boolean lingers() {
        return lingers;
    }

    @Nullable
    public BawLangLangEntity owner() {
        // The cache is used unless m_213877_ reports true for it. The server then re-resolves by
        // UUID and refreshes the cache; the client looks up the synced network id without caching.
        if (ownerCache != null && !ownerCache.m_213877_()) {
            return ownerCache;
        }
        if (this.m_9236_() instanceof ServerLevel server) {
            if (ownerId != null && server.m_8791_(ownerId) instanceof BawLangLangEntity frog) {
                ownerCache = frog;
                return frog;
            }
        } else if (this.m_9236_().m_6815_(this.f_19804_.m_135370_(DATA_OWNER)) instanceof BawLangLangEntity frog) {
            return frog;
        }
        return null;
    }

    public boolean ownedBy(BawLangLangEntity frog) {
        // Compares UUIDs, so a reloaded owner object still matches; a null ownerId gives false.
        return frog.m_20148_().equals(ownerId);
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_MODE, FIREBALL);
        // -1 for owner and burst mean "none yet" until the factories or burst overwrite them.
        this.f_19804_.m_135372_(DATA_OWNER, -1);
        this.f_19804_.m_135372_(DATA_TIME, 1);
        this.f_19804_.m_135372_(DATA_LIFE, 40);
        this.f_19804_.m_135372_(DATA_SIZE, 1.0F);
        this.f_19804_.m_135372_(DATA_TO, new Vector3f());
        this.f_19804_.m_135372_(DATA_BURST, -1);
        this.f_19804_.m_135372_(DATA_MARKED, false);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Clients only run the base update. On the server, the missing-owner and life checks come
        // before any mode logic, so each factory's life is a hard cap.
        if (!(this.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        BawLangLangEntity frog = owner();
        if (frog == null || this.f_19797_ > life()) {
            this.m_146870_();
            return;
        }
        switch (mode()) {
            case FIREBALL -> tickFireball(level, frog);
            case PATCH -> tickPatch(level, frog);
            case CRACK -> tickCrack(level, frog);
            default -> {
            }
        }
    }

    private void tickFireball(ServerLevel level, BawLangLangEntity frog) {
        // A burst ball stays put and removes itself once more than BURST_TICKS have passed; e.g.
        // burst at 20 ends at 29.
        if (burstAt() >= 0) {
            if (this.f_19797_ - burstAt() > BURST_TICKS) {
                this.m_146870_();
            }
            return;
        }
        Vec3 to = target();
        int flight = Math.max(1, time());
        // Progress f is the counter over flight, capped at 1.
        double f = Math.min(1.0, this.f_19797_ / (double) flight);
        Vec3 before = this.m_20182_();
        // Straight line from `from` to the target, raised by a parabola that is 0 at both ends.
        // With apex 3 at f 0.25, the lift is 3 * 4 * 0.25 * 0.75 = 2.25.
        Vec3 at = from.m_165921_(to, f).m_82520_(0, apex * 4.0 * f * (1.0 - f), 0);
        this.m_6034_(at.f_82479_, at.f_82480_, at.f_82481_);
        // Passes the step just moved, at minus before, to m_20256_.
        this.m_20256_(at.m_82546_(before));

        level.m_8767_(ParticleTypes.f_123744_, at.f_82479_, at.f_82480_, at.f_82481_, 3, 0.15, 0.15, 0.15, 0.01);
        if (this.f_19797_ % 2 == 0) {
            level.m_8767_(ParticleTypes.f_123762_, at.f_82479_, at.f_82480_, at.f_82481_, 1, 0.1, 0.1, 0.1, 0.0);
        }
        // Marked balls flag their landing point with particles every fourth tick.
        if (marked() && this.f_19797_ % 4 == 0) {
            level.m_8767_(ParticleTypes.f_175834_, to.f_82479_, to.f_82480_ + 0.1, to.f_82481_, 2, 0.4, 0.0, 0.4, 0.0);
        }

        // A ball catches anything that gets in the way of it, not only its landing spot.
        boolean struck = false;
        // Checked only once the counter is past 1. Foes are gathered from the box swept between
        // the old and new positions, grown by 0.6. One is struck if its own box, grown by 0.5, is
        // crossed by that step or contains the new point.
        if (this.f_19797_ > 1) {
            List<LivingEntity> hits = level.m_6443_(LivingEntity.class, new AABB(before, at).m_82400_(0.6),
                    frog::isFoe);
            for (LivingEntity victim : hits) {
                if (victim.m_20191_().m_82400_(0.5).m_82371_(before, at).isPresent()
                        || victim.m_20191_().m_82400_(0.5).m_82390_(at)) {
                    struck = true;
                }
            }
        }
        // Contact and arrival both burst. Because burst sets DATA_BURST, the flight code never
        // runs again.
        if (struck || f >= 1.0) {
            burst(level, frog);
        }
    }

    private void burst(ServerLevel level, BawLangLangEntity frog) {
        Vec3 at = this.m_20182_();
        double r = size();
        for (LivingEntity victim : level.m_6443_(LivingEntity.class, new AABB(at, at).m_82377_(r + 0.5, 2, r + 0.5), frog::isFoe)) {
            double reach = r + victim.m_20205_() * 0.5;
            // Distance runs from the burst centre to the victim's x and z, at its height clamped
            // within its body, so tall bodies count at their nearest point. Reach adds half the
            // width; e.g. r 2 and width 0.6 give 2.3, compared as 5.29 squared.
            if (at.m_82531_(victim.m_20185_(), Mth.m_14008_(at.f_82480_, victim.m_20186_(), victim.m_20186_() + victim.m_20206_()), victim.m_20189_()) > reach * reach) {
                continue;
            }
            if (hit.add(victim.m_20148_())) {
                frog.fireHit(victim, strength, 3, victim.m_20182_().m_82546_(at), 0.6, 0.3);
            }
        }
        // Particle counts scale with radius; r 2 gives 44 flames and 3 of the last kind.
        level.m_8767_(ParticleTypes.f_123744_, at.f_82479_, at.f_82480_ + 0.3, at.f_82481_, (int) (22.0 * r), r * 0.45, 0.3, r * 0.45, 0.08);
        level.m_8767_(ParticleTypes.f_123756_, at.f_82479_, at.f_82480_ + 0.3, at.f_82481_, 1, r * 0.3, 0.1, r * 0.3, 0.0);
        level.m_8767_(ParticleTypes.f_123755_, at.f_82479_, at.f_82480_ + 0.6, at.f_82481_, (int) (1.5 * r), r * 0.3, 0.3, r * 0.3, 0.02);
        groundBits(level, at, r);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11913_, this.m_5720_(), 0.9F, 1.1F + this.f_19796_.m_188501_() * 0.2F);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11874_, this.m_5720_(), 1.2F, 0.7F);
        if (lingers) {
            // The follow-up patch has radius max(1.4, 0.85r), e.g. 1.4 for r 1 and 2.55 for r 3,
            // and lasts 140 ticks. It is skipped if no ground is found.
            patch(level, frog, at, (float) Math.max(1.4, r * 0.85), 140);
        }
        // Recording the counter is what marks the ball as burst and starts its removal countdown;
        // velocity is zeroed.
        this.f_19804_.m_135381_(DATA_BURST, this.f_19797_);
        this.m_20256_(Vec3.f_82478_);
    }

    private void tickPatch(ServerLevel level, BawLangLangEntity frog) {
        float r = size();
        if (this.f_19797_ % 3 == 0) {
            level.m_8767_(ParticleTypes.f_123744_, this.m_20185_(), this.m_20186_() + 0.2, this.m_20189_(), 2, r * 0.4, 0.05, r * 0.4, 0.01);
        }
        if (this.f_19797_ % 7 == 0) {
            level.m_8767_(ParticleTypes.f_123762_, this.m_20185_(), this.m_20186_() + 0.4, this.m_20189_(), 1, r * 0.4, 0.1, r * 0.4, 0.01);
        }
        if (this.f_19797_ % 30 == 0) {
            this.m_5496_(SoundEvents.f_11936_, 0.6F, 0.8F + this.f_19796_.m_188501_() * 0.3F);
        }
        // Damage runs only when the counter mod 10 is 5 (ticks 5, 15, 25 and so on), so a foe
        // inside burns once every 10 ticks.
        if (this.f_19797_ % 10 != 5) {
            return;
        }
        AABB box = new AABB(this.m_20182_(), this.m_20182_()).m_82377_(r, 0, r).m_82363_(0, 1.5, 0).m_82386_(0, -0.3, 0);
        for (LivingEntity victim : level.m_6443_(LivingEntity.class, box, frog::isFoe)) {
            double reach = r + victim.m_20205_() * 0.3;
            // The victim's own height is passed, so only x and z distance counts, against r plus
            // 0.3 of its width.
            if (victim.m_20275_(this.m_20185_(), victim.m_20186_(), this.m_20189_()) > reach * reach) {
                continue;
            }
            // Only foes standing at the patch's level burn.
            if (victim.m_20186_() - this.m_20186_() < 0.9) {
                frog.burnHit(victim);
            }
        }
    }

    private void tickCrack(ServerLevel level, BawLangLangEntity frog) {
        Vec3 start = this.m_20182_();
        Vec3 end = target();
        int burstAt = time();
        if (this.f_19797_ < burstAt) {
            // Growing: mark the line where it will erupt before anything is hurt.
            double grown = Math.min(1.0, this.f_19797_ / (double) CRACK_GROW);
            Vec3 tip = start.m_165921_(end, grown);
            if (this.f_19797_ <= CRACK_GROW) {
                groundBits(level, tip, 0.6);
            }
            if (this.f_19797_ % 3 == 0) {
                // Embers appear at a random point on the part grown so far.
                Vec3 at = start.m_165921_(end, this.f_19796_.m_188500_() * grown);
                level.m_8767_(ParticleTypes.f_175834_, at.f_82479_, at.f_82480_ + 0.1, at.f_82481_, 1, 0.1, 0.0, 0.1, 0.01);
                level.m_8767_(ParticleTypes.f_123762_, at.f_82479_, at.f_82480_ + 0.2, at.f_82481_, 1, 0.1, 0.1, 0.1, 0.01);
            }
            // A warning sound plays 5 ticks before the eruption; the eruption tick is at least
            // CRACK_GROW, so this is never earlier than tick 1.
            if (this.f_19797_ == burstAt - 5) {
                this.m_5496_(SoundEvents.f_11936_, 1.5F, 1.4F);
            }
            return;
        }

        // Erupting: one segment per tick, from the start of the line to its end.
        int step = this.f_19797_ - burstAt;
        if (step >= CRACK_BURST) {
            return;
        }
        double f0 = step / (double) CRACK_BURST;
        double f1 = (step + 1) / (double) CRACK_BURST;
        Vec3 a = start.m_165921_(end, f0);
        Vec3 b = start.m_165921_(end, f1);
        for (LivingEntity victim : level.m_6443_(LivingEntity.class, new AABB(a, b).m_82377_(1.2, 0, 1.2).m_82363_(0, 2, 0).m_82386_(0, -0.5, 0), frog::isFoe)) {
            // Height is measured from the segment's lower end; only foes between 1.5 below and 1.1
            // above it count.
            double above = victim.m_20186_() - Math.min(a.f_82480_, b.f_82480_);
            if (above > 1.1 || above < -1.5) {
                continue;
            }
            if (distanceToSegment(victim.m_20182_(), a, b) > 0.9 + victim.m_20205_() * 0.5) {
                continue;
            }
            // One crack may hurt a body. The volley may not hurt it twice.
            if (hit.add(victim.m_20148_()) && (group == null || group.add(victim.m_20148_()))) {
                // Knockback points along the segment, from its start toward its end.
                frog.fireHit(victim, strength, 3, new Vec3(0, 0, 0).m_82549_(b.m_82546_(a)), 0.5, 0.6);
            }
        }
        Vec3 mid = a.m_165921_(b, 0.5);
        level.m_8767_(ParticleTypes.f_123744_, mid.f_82479_, mid.f_82480_ + 0.4, mid.f_82481_, 16, 0.4, 0.4, 0.4, 0.09);
        level.m_8767_(ParticleTypes.f_123762_, mid.f_82479_, mid.f_82480_ + 0.8, mid.f_82481_, 3, 0.3, 0.3, 0.3, 0.02);
        groundBits(level, mid, 0.8);
        level.m_6263_(null, mid.f_82479_, mid.f_82480_, mid.f_82481_, SoundEvents.f_11913_, this.m_5720_(), 0.7F, 1.0F + step * 0.08F);
        // Odd steps 1, 3 and 5 drop patches, so one crack leaves at most three.
        if (lingers && step % 2 == 1) {
            patch(level, frog, mid, 1.3F, 120);
        }
    }

    /** Horizontal distance from a point to a segment, ignoring height. */
    private static double distanceToSegment(Vec3 p, Vec3 a, Vec3 b) {
        // Height is zeroed on both vectors. t is clamped to 0 to 1, so a point past either end
        // measures to that end. A near-zero segment falls back to t 0, the distance to a.
        Vec3 ab = new Vec3(b.f_82479_ - a.f_82479_, 0, b.f_82481_ - a.f_82481_);
        Vec3 ap = new Vec3(p.f_82479_ - a.f_82479_, 0, p.f_82481_ - a.f_82481_);
        double len = ab.m_82556_();
        double t = len < 1.0E-6 ? 0.0 : Mth.m_14008_(ap.m_82526_(ab) / len, 0.0, 1.0);
        return ap.m_82546_(ab.m_82490_(t)).m_82553_();
    }

    private void groundBits(ServerLevel level, Vec3 at, double size) {
        // Samples the block half a block below the point; its particles are skipped when m_60795_
        // reports true. Counts go as 10 * size + 2, e.g. 8 for size 0.6.
        BlockPos below = BlockPos.m_274561_(at.f_82479_, at.f_82480_ - 0.5, at.f_82481_);
        BlockState ground = level.m_8055_(below);
        if (!ground.m_60795_()) {
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, ground), at.f_82479_, at.f_82480_ + 0.2, at.f_82481_,
                    (int) (10.0 * size) + 2, 0.4 * size, 0.2, 0.4 * size, 0.15);
        }
    }

    /** Drops a point down to walkable ground, or null if there is none nearby. */
    @Nullable
    public static Vec3 groundAt(Level level, Vec3 at) {
        // The +0.01 keeps a height just under a whole number from flooring into the block beneath.
        BlockPos base = BlockPos.m_274561_(at.f_82479_, at.f_82480_ + 0.01, at.f_82481_);
        // Scans eight heights from the top down, two blocks above to five below. It takes the
        // first spot that passes the solidBelow and open tests, so a higher ledge wins over the
        // floor under it. The result is at that block's bottom y, with x and z unchanged.
        for (int dy = 2; dy >= -5; dy--) {
            BlockPos feet = base.m_6630_(dy);
            boolean solidBelow = !level.m_8055_(feet.m_7495_()).m_60812_(level, feet.m_7495_()).m_83281_()
                    || !level.m_6425_(feet.m_7495_()).m_76178_();
            boolean open = level.m_8055_(feet).m_60812_(level, feet).m_83281_();
            if (solidBelow && open) {
                return new Vec3(at.f_82479_, feet.m_123342_(), at.f_82481_);
            }
        }
        return null;
    }

    @Override
    public boolean m_6087_() {
        return false;
    }

    /**
     * Both tag methods leave the tag untouched, so none of this class's fields or synced values
     * are written to or read from it here.
     */
    @Override
    protected void m_7380_(CompoundTag tag) {
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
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
        // Compared as a square, so the cutoff is 96 in plain distance.
        return distance < 96.0 * 96.0;
    }

    @Override
    public boolean m_6051_() {
        return false;
    }

    @Override
    public void m_7334_(Entity entity) {
    }
}
