package com.elneren.wukong.boss.yellowloong;

import com.elneren.wukong.entity.DivineLightEntity;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Yellow Loong's lightning. An entity whose synced data carries a
 * {@link #kind() kind}: {@link #streak streaks} along a line,
 * {@link #arc crescents} of bolts over a sweep, single {@link #mark strikes}
 * under a foe, and the {@link #flash} they leave when they land.
 *
 *   - While the fuse runs, the client shows sparks where the lightning is going.
 *   - BURST: when the fuse runs out the server lands it, and the owner's foes
 *     caught in it take the blow. Streaks and arcs leave flashes behind.
 */
public class YellowLoongBolt extends Entity {

    /**
     * Kinds live in a synced int and pick both the client sparks and the server burst, so each
     * value must stay distinct.
     */
    public static final int STREAK = 0;
    public static final int ARC = 1;
    public static final int MARK = 2;
    public static final int FLASH = 3;

    // flash shapes (carried in the spread field of a FLASH bolt)
    public static final int FLASH_RING = 0;
    /**
     * Flash shapes ride in the float spread field and come back through shape(), which rounds, so
     * 2 stored as 2.0 reads back as 2.
     */
    public static final int FLASH_AIR = 1;
    public static final int FLASH_DOME = 2;
    /** A strip along a line between two points. */
    public static final int FLASH_LINE = 3;

    /** Half-width of the arc's hit band, in blocks. */
    public static final double ARC_BAND = 1.4;

    private static final EntityDataAccessor<Integer> DATA_KIND =
            SynchedEntityData.m_135353_(YellowLoongBolt.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Vector3f> DATA_FROM =
            SynchedEntityData.m_135353_(YellowLoongBolt.class, EntityDataSerializers.f_268676_);
    private static final EntityDataAccessor<Vector3f> DATA_TO =
            SynchedEntityData.m_135353_(YellowLoongBolt.class, EntityDataSerializers.f_268676_);
    private static final EntityDataAccessor<Integer> DATA_FUSE =
            SynchedEntityData.m_135353_(YellowLoongBolt.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> DATA_RADIUS =
            SynchedEntityData.m_135353_(YellowLoongBolt.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_YAW =
            SynchedEntityData.m_135353_(YellowLoongBolt.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_SPREAD =
            SynchedEntityData.m_135353_(YellowLoongBolt.class, EntityDataSerializers.f_135029_);

    /**
     * Neither synced nor saved. Only bolts built through make() have an owner, so client copies
     * and bolts read back from disk always have none.
     */
    @Nullable private YellowLoongEntity owner;
    /** This bolt's own strength, fixed when it is made. */
    private float strength;

    public YellowLoongBolt(EntityType<? extends YellowLoongBolt> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.f_19811_ = true;
        this.m_20242_(true);
    }

    // --- Construction ---------------------------------------------------

    /** Bolts along from -> to. */
    public static YellowLoongBolt streak(YellowLoongEntity owner, Vec3 from, Vec3 to,
                                         int fuseTicks, double radius, float strength) {
        YellowLoongBolt bolt = make(owner, STREAK, from, to, fuseTicks, radius, strength);
        // A streak sits at the midpoint of its line. For example, a line from (0,0,0) to (4,0,0)
        // places it at (2,0,0).
        bolt.finish(from.m_165921_(to, 0.5));
        return bolt;
    }

    /**
     * Bolts around a center: a crescent over yaw +- halfSpread at the given
     * radius.
     */
    public static YellowLoongBolt arc(YellowLoongEntity owner, Vec3 center, float yaw,
                                      float halfSpread, double radius, int fuseTicks, float strength) {
        YellowLoongBolt bolt = make(owner, ARC, center, center, fuseTicks, radius, strength);
        // Yaw and spread are set before finish() adds the bolt to the level, so it enters with
        // them already in place.
        bolt.f_19804_.m_135381_(DATA_YAW, yaw);
        bolt.f_19804_.m_135381_(DATA_SPREAD, halfSpread);
        bolt.finish(center);
        return bolt;
    }

    /** Bolts at a single spot: a strike on a disc of the given radius. */
    public static YellowLoongBolt mark(YellowLoongEntity owner, Vec3 at,
                                       int fuseTicks, double radius, float strength) {
        YellowLoongBolt bolt = make(owner, MARK, at, at, fuseTicks, radius, strength);
        bolt.finish(at);
        return bolt;
    }

    /**
     * A harmless flash that lasts {@code life} ticks ({@code shape} is a
     * FLASH_* kind).
     */
    public static YellowLoongBolt flash(YellowLoongEntity owner, Vec3 at, double radius, int life, int shape) {
        YellowLoongBolt f = make(owner, FLASH, at, at, life, radius, 0.0F);
        // The float field that holds half the sweep on an arc holds the FLASH_* shape on a flash.
        f.f_19804_.m_135381_(DATA_SPREAD, (float) shape);
        f.finish(at);
        return f;
    }

    /** A flash strip between two points. */
    public static YellowLoongBolt flashLine(YellowLoongEntity owner, Vec3 from, Vec3 to, int life) {
        YellowLoongBolt f = make(owner, FLASH, from, to, life, 0.7, 0.0F);
        f.f_19804_.m_135381_(DATA_SPREAD, (float) FLASH_LINE);
        f.finish(from.m_165921_(to, 0.5));
        return f;
    }

    /**
     * The owner's level is used for the new bolt, so a null owner fails here.
     */
    private static YellowLoongBolt make(YellowLoongEntity owner, int kind, Vec3 from, Vec3 to,
                                        int fuseTicks, double radius, float strength) {
        YellowLoongBolt bolt = new YellowLoongBolt(YellowLoongRegistry.BOLT.get(), owner.m_9236_());
        bolt.owner = owner;
        bolt.strength = strength;
        bolt.f_19804_.m_135381_(DATA_KIND, kind);
        bolt.f_19804_.m_135381_(DATA_FROM, from.m_252839_());
        bolt.f_19804_.m_135381_(DATA_TO, to.m_252839_());
        // A fuse of at least 1 keeps ripeness() from dividing by zero. A requested 0 or a negative
        // value becomes 1.
        bolt.f_19804_.m_135381_(DATA_FUSE, Math.max(1, fuseTicks));
        bolt.f_19804_.m_135381_(DATA_RADIUS, (float) radius);
        return bolt;
    }

    private void finish(Vec3 at) {
        m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, 0.0F, 0.0F);
        if (this.owner != null) this.owner.m_9236_().m_7967_(this);
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_KIND, STREAK);
        this.f_19804_.m_135372_(DATA_FROM, new Vector3f());
        this.f_19804_.m_135372_(DATA_TO, new Vector3f());
        this.f_19804_.m_135372_(DATA_FUSE, 20);
        this.f_19804_.m_135372_(DATA_RADIUS, 1.0F);
        this.f_19804_.m_135372_(DATA_YAW, 0.0F);
        this.f_19804_.m_135372_(DATA_SPREAD, 60.0F);
    }

    // --- Data accessors -----------------------------------------------------

    public int kind() { return this.f_19804_.m_135370_(DATA_KIND); }

    public Vec3 from() { return new Vec3(this.f_19804_.m_135370_(DATA_FROM)); }

    public Vec3 to() { return new Vec3(this.f_19804_.m_135370_(DATA_TO)); }

    public int fuse() { return this.f_19804_.m_135370_(DATA_FUSE); }

    public float radius() { return this.f_19804_.m_135370_(DATA_RADIUS); }

    public float yaw() { return this.f_19804_.m_135370_(DATA_YAW); }

    public float spread() { return this.f_19804_.m_135370_(DATA_SPREAD); }

    /** The FLASH_* shape of a flash bolt (the spread field rides along). */
    public int shape() { return Math.round(this.spread()); }

    @Nullable
    public YellowLoongEntity owner() { return this.owner; }

    /** 0 at age 0, 1 once the age reaches the fuse: how gathered the thunder is. */
    public float ripeness(float age) {
        return Mth.m_14036_(age / fuse(), 0.0F, 1.0F);
    }

    /** Point at fraction u in [0,1] along the arc, from yaw - spread to yaw + spread. */
    public Vec3 arcPoint(double u) {
        // Spread is the half-angle. With yaw 90 and spread 60, u=0 gives 30, u=0.5 gives 90 and
        // u=1 gives 150.
        float angle = this.yaw() - this.spread() + 2.0F * this.spread() * (float) u;
        return this.from().m_82549_(Vec3.m_82498_(0.0F, angle).m_82490_(this.radius()));
    }

    // --- Tick -------------------------------------------------------------

    @Override
    public void m_8119_() {
        super.m_8119_();
        // The client has no owner, so it must return before the owner check, or every client copy
        // would remove itself.
        if (this.m_9236_().f_46443_) {
            // Flashes show no sparks.
            if (kind() != FLASH) crackle();
            return;
        }

        // A bolt without a live owner removes itself without bursting, including any bolt read
        // back from disk.
        if (this.owner == null || !this.owner.m_6084_()) {
            m_146870_();
            return;
        }

        // A FLASH does nothing but last out its life.
        if (kind() == FLASH) {
            // On a flash the fuse field holds its life in ticks.
            if (this.f_19797_ >= fuse()) m_146870_();
            return;
        }

        // A mark sounds shortly after it appears.
        if (kind() == MARK && this.f_19797_ == 2) {
            this.m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                    SoundEvents.f_11739_, SoundSource.HOSTILE, 0.6F, 1.9F);
        }

        if (this.f_19797_ >= fuse()) {
            // Only the server gets here, because the client returned above.
            burst((ServerLevel) m_9236_(), this.owner);
            m_146870_();
        }
    }

    /** Client sparks where the bolt will land; more once it is nearly ripe. */
    private void crackle() {
        float ripe = ripeness(this.f_19797_);
        // With a 20-tick fuse the third mote starts at age 15 (0.75). Age 14 gives exactly 0.7,
        // which is not above it.
        int motes = ripe > 0.7F ? 3 : 1;
        RandomSource rng = this.f_19796_;
        for (int i = 0; i < motes; i++) {
            Vec3 p = switch (kind()) {
                case STREAK -> from().m_165921_(to(), rng.m_188500_()).m_82520_(
                        rng.m_188583_() * 0.3, 0.1 + rng.m_188500_() * 0.3, rng.m_188583_() * 0.3);
                case ARC -> arcPoint(rng.m_188500_()).m_82520_(
                        rng.m_188583_() * 0.15, rng.m_188583_() * 0.15, rng.m_188583_() * 0.15);
                default -> {
                    double a = rng.m_188500_() * Math.PI * 2.0;
                    // Sparks fall between 30% and 100% of the radius from the center.
                    double d = radius() * (0.3 + rng.m_188500_() * 0.7);
                    yield from().m_82520_(Math.cos(a) * d, 0.1 + rng.m_188500_() * 0.4, Math.sin(a) * d);
                }
            };
            m_9236_().m_7106_(ParticleTypes.f_175830_, p.f_82479_, p.f_82480_, p.f_82481_, 0, 0.05, 0);
        }
    }

    /** The burst: the blow on whatever is in the strike, then the flash it leaves. */
    private void burst(ServerLevel level, YellowLoongEntity loong) {
        float r = radius();
        switch (kind()) {
            case STREAK -> {
                Vec3 a = from();
                Vec3 b = to();
                Vec3 ab = b.m_82546_(a);
                // The floor keeps the projection below from dividing by zero when both ends are
                // the same point.
                double length = Math.max(0.01, ab.m_165924_());
                for (LivingEntity victim : level.m_6443_(LivingEntity.class,
                        new AABB(a, b).m_82377_(r + 1.0, 3.0, r + 1.0), loong::isFoe)) {
                    // Height is measured from the lower end. Foes from 1.5 below to 2.5 above it
                    // count.
                    double dy = victim.m_20186_() - Math.min(a.f_82480_, b.f_82480_);
                    if (dy < -1.5 || dy > 2.5) continue; // only foes near the line's height
                    Vec3 p = victim.m_20182_();
                    // The foe is projected onto the line and clamped to its ends. With a line from
                    // (0,0,0) to (4,0,0) and a foe at (1,0,2), u is 4/16 = 0.25, the nearest point
                    // is (1,0,0) and the offset is 2.
                    double u = Mth.m_14008_(((p.f_82479_ - a.f_82479_) * ab.f_82479_
                            + (p.f_82481_ - a.f_82481_) * ab.f_82481_) / (length * length), 0.0, 1.0);
                    Vec3 near = a.m_165921_(b, u);
                    double off = new Vec3(p.f_82479_ - near.f_82479_, 0.0, p.f_82481_ - near.f_82481_).m_82553_();
                    // Half the foe's width widens the reach. With r 1 and width 0.6 the limit is
                    // 1.3.
                    if (off > r + victim.m_20205_() * 0.5) continue;
                    loong.boltBlow(victim, strength,
                            new Vec3(p.f_82479_ - near.f_82479_, 0.0, p.f_82481_ - near.f_82481_), 0.5, 0.35);
                }
                // the bolt itself: a stroke and sparks at each step along the line
                int segs = Math.max(2, (int) Math.ceil(length / 1.3));
                for (int s = 0; s <= segs; s++) {
                    Vec3 vertex = a.m_165921_(b, (double) s / segs);
                    DivineLightEntity.bolt(level, vertex,
                            vertex.m_82520_(this.f_19796_.m_188583_() * 0.3, 1.4 + this.f_19796_.m_188500_() * 1.4,
                                    this.f_19796_.m_188583_() * 0.3), 0xF2FCFF, 0.22F, 6);
                    level.m_8767_(ParticleTypes.f_175830_, vertex.f_82479_, vertex.f_82480_ + 0.3, vertex.f_82481_,
                            6, 0.3, 0.3, 0.3, 0.15);
                }
                // ...then a flash strip along the line
                flashLine(loong, a, b, 9);
                Vec3 mid = a.m_165921_(b, 0.5);
                level.m_8767_(ParticleTypes.f_123747_, mid.f_82479_, mid.f_82480_ + 0.5, mid.f_82481_, 1, 0, 0, 0, 0);
                level.m_6263_(null, mid.f_82479_, mid.f_82480_, mid.f_82481_, SoundEvents.f_12089_,
                        SoundSource.HOSTILE, 1.4F, 1.3F);
            }
            case ARC -> {
                Vec3 c = from();
                Vec3 dir = Vec3.m_82498_(0.0F, yaw());
                for (LivingEntity victim : level.m_6443_(LivingEntity.class,
                        new AABB(c, c).m_82377_(r + ARC_BAND + 1.0, 3.5, r + ARC_BAND + 1.0), loong::isFoe)) {
                    double dy = victim.m_20186_() - c.f_82480_; // only foes near the center's height
                    // Foes from 2.2 below to 1.6 above the center count.
                    if (dy < -2.2 || dy > 1.6) continue;
                    Vec3 flat = new Vec3(victim.m_20185_() - c.f_82479_, 0.0, victim.m_20189_() - c.f_82481_);
                    double dist = flat.m_82553_();
                    // Only foes near the ring are hit. With r 5 and width 0.6 that means distances
                    // from 3.3 to 6.7.
                    if (Math.abs(dist - r) > ARC_BAND + victim.m_20205_() * 0.5) continue;
                    // Outside the sweep (with 8 degrees of slack) is safe, except right at the center.
                    if (dist > 0.5 && Math.toDegrees(Math.acos(Mth.m_14008_(
                            dir.m_82526_(flat.m_82541_()), -1.0, 1.0))) > this.spread() + 8.0) continue;
                    loong.boltBlow(victim, strength, flat, 1.0, 0.3);
                }
                // the arc itself: a strike at each point along the band; an open arc
                // gets one more so both ends are struck
                int blades = this.spread() >= 179.0F ? 10 : 6;
                // The && binds before the ||. A spread of 60 strikes 7 points 20 degrees apart,
                // from yaw-60 to yaw+60. A full circle strikes 10 points.
                for (int s = 0; s < blades || this.spread() < 179.0F && s == blades; s++) {
                    Vec3 p = arcPoint((double) s / blades);
                    flash(loong, p, 1.4, 8, FLASH_AIR);
                    DivineLightEntity.bolt(level, p, p.m_82520_(this.f_19796_.m_188583_() * 0.8, -1.3,
                            this.f_19796_.m_188583_() * 0.8), 0xF2FCFF, 0.20F, 5);
                    level.m_8767_(ParticleTypes.f_175830_, p.f_82479_, p.f_82480_, p.f_82481_, 10, 0.4, 0.4, 0.4, 0.2);
                    level.m_8767_(ParticleTypes.f_123747_, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0, 0, 0, 0);
                }
                Vec3 mid = arcPoint(0.5);
                level.m_6263_(null, mid.f_82479_, mid.f_82480_, mid.f_82481_, SoundEvents.f_11913_,
                        SoundSource.HOSTILE, 1.2F, 1.3F);
                level.m_6263_(null, mid.f_82479_, mid.f_82480_, mid.f_82481_, SoundEvents.f_12089_,
                        SoundSource.HOSTILE, 1.6F, 1.1F);
            }
            // Flashes return before burst in the tick, so this branch only runs for marks.
            default -> {
                Vec3 at = from();
                loong.thunderFlash(level, at, r, 3, true);
                loong.boltZap(at, r, strength, 0.7, 0.25);
            }
        }
    }

    // --- Plumbing ---------------------------------------------------------

    @Override public boolean m_6087_() { return false; }
    @Override public boolean m_142391_() { return false; }
    @Override protected void m_7378_(CompoundTag tag) {}
    @Override protected void m_7380_(CompoundTag tag) {}

    /** Visible out to 96 blocks. */
    @Override
    public boolean m_6783_(double distance) {
        // The argument is compared with 96 squared, so it is a squared distance.
        return distance < 96.0 * 96.0;
    }

    @Override
    public AABB m_6921_() {
        Vec3 a = from();
        Vec3 b = to();
        double pad = kind() == ARC ? radius() + 1.0 : radius() + 1.0;
        return new AABB(a, b).m_82377_(pad, 2.0, pad).m_82363_(0, 10, 0);
    }
}
