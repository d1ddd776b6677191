package com.elneren.wukong.boss.cyanloong;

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
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * A lightning bolt of two kinds. A BALL arcs from its launch point to its impact point,
 * lands and bursts there, optionally a second time. A MARK crackles where it stands and
 * bursts once its fuse runs out. The strikes themselves are dealt by the owner; if the
 * owner is gone, the bolt is removed.
 */
public class CyanLoongBolt extends Entity {

    /**
     * Stored in DATA_KIND. A MARK never flies, plays its own sound and gets a stronger flash.
     */
    public static final int BALL = 0;
    public static final int MARK = 1;

    private static final EntityDataAccessor<Integer> DATA_KIND =
            SynchedEntityData.m_135353_(CyanLoongBolt.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Vector3f> DATA_FROM =
            SynchedEntityData.m_135353_(CyanLoongBolt.class, EntityDataSerializers.f_268676_);
    private static final EntityDataAccessor<Vector3f> DATA_TO =
            SynchedEntityData.m_135353_(CyanLoongBolt.class, EntityDataSerializers.f_268676_);
    /** Flight time in ticks; a MARK stands at origin until it bursts. */
    private static final EntityDataAccessor<Integer> DATA_TRAVEL =
            SynchedEntityData.m_135353_(CyanLoongBolt.class, EntityDataSerializers.f_135028_);
    /** Tick of the first burst, counted from spawn. */
    private static final EntityDataAccessor<Integer> DATA_FUSE =
            SynchedEntityData.m_135353_(CyanLoongBolt.class, EntityDataSerializers.f_135028_);
    /** Tick of the second burst, counted from spawn; 0 = a single strike. */
    private static final EntityDataAccessor<Integer> DATA_SECOND =
            SynchedEntityData.m_135353_(CyanLoongBolt.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> DATA_RADIUS =
            SynchedEntityData.m_135353_(CyanLoongBolt.class, EntityDataSerializers.f_135029_);

    @Nullable
    private CyanLoongEntity owner;
    /** Damage handed to the owner's strike at each burst. */
    private float strength;

    public CyanLoongBolt(EntityType<? extends CyanLoongBolt> type, Level level) {
        super(type, level);
        this.f_19794_ = true;      // no collision with blocks
        this.f_19811_ = true;      // rendered without frustum culling
        this.m_20242_(true);
    }

    /** A BALL arcing from launch to impact point. */
    public static CyanLoongBolt ball(CyanLoongEntity owner, Vec3 from, Vec3 to, int travel,
                                     int splitDelay, double radius, float strength) {
        // The first burst lands on the touchdown tick, and a split adds a second burst splitDelay
        // ticks later. Travel 20 with splitDelay 8 gives bursts at 20 and 28. splitDelay 0 gives a
        // single burst at 20.
        return spawn(owner, BALL, from, to, travel, travel, splitDelay > 0 ? travel + splitDelay : 0,
                radius, strength);
    }

    /** A MARK crackling in place until it bursts. */
    public static CyanLoongBolt mark(CyanLoongEntity owner, Vec3 at, int fuse, double radius, float strength) {
        // from and to are the same point and travel is 0, so where() always returns this spot.
        return spawn(owner, MARK, at, at, 0, fuse, 0, radius, strength);
    }

    private static CyanLoongBolt spawn(CyanLoongEntity owner, int kind, Vec3 from, Vec3 to, int travel,
                                       int fuse, int second, double radius, float strength) {
        CyanLoongBolt bolt = new CyanLoongBolt(CyanLoongRegistry.BOLT.get(), owner.m_9236_());
        bolt.owner = owner;
        bolt.strength = strength;
        bolt.m_7678_(from.f_82479_, from.f_82480_, from.f_82481_, 0.0F, 0.0F);
        bolt.f_19804_.m_135381_(DATA_KIND, kind);
        bolt.f_19804_.m_135381_(DATA_FROM, from.m_252839_());
        bolt.f_19804_.m_135381_(DATA_TO, to.m_252839_());
        bolt.f_19804_.m_135381_(DATA_TRAVEL, travel);
        // A BALL with travel 0 arrives here with fuse 0, and the clamp makes it 1.
        bolt.f_19804_.m_135381_(DATA_FUSE, Math.max(1, fuse));
        // Not clamped: 0 here means there is no second burst.
        bolt.f_19804_.m_135381_(DATA_SECOND, second);
        bolt.f_19804_.m_135381_(DATA_RADIUS, (float) radius);
        owner.m_9236_().m_7967_(bolt);
        return bolt;
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_KIND, BALL);
        this.f_19804_.m_135372_(DATA_FROM, new Vector3f());
        this.f_19804_.m_135372_(DATA_TO, new Vector3f());
        this.f_19804_.m_135372_(DATA_TRAVEL, 0);
        this.f_19804_.m_135372_(DATA_FUSE, 20);
        this.f_19804_.m_135372_(DATA_SECOND, 0);
        this.f_19804_.m_135372_(DATA_RADIUS, 2.0F);
    }

    public int kind() {
        return this.f_19804_.m_135370_(DATA_KIND);
    }

    /** Launch point. */
    public Vec3 from() {
        // Vector3f holds floats, so the synced points come back rounded to float precision.
        return new Vec3(this.f_19804_.m_135370_(DATA_FROM));
    }

    /** Impact point, where the bursts happen. */
    public Vec3 to() {
        return new Vec3(this.f_19804_.m_135370_(DATA_TO));
    }

    /** Flight ticks; a MARK never flies, so 0. */
    public int travel() {
        return this.f_19804_.m_135370_(DATA_TRAVEL);
    }

    public int fuse() {
        return this.f_19804_.m_135370_(DATA_FUSE);
    }

    public int second() {
        return this.f_19804_.m_135370_(DATA_SECOND);
    }

    public float radius() {
        return this.f_19804_.m_135370_(DATA_RADIUS);
    }

    @Nullable
    public CyanLoongEntity owner() {
        return owner;
    }

    /** Position along the arc at this age; the impact point once it has landed. */
    public Vec3 where(float age) {
        int travel = travel();
        // Travel 0 (every MARK) goes straight to the impact point, which also avoids dividing by
        // zero.
        if (travel <= 0 || age >= travel) return to();
        float t = Mth.m_14036_(age / travel, 0.0F, 1.0F);
        // The lift ARC_RISE·t·(1−t) is 0 at both ends and largest at t = 0.5, so the arc leaves
        // and lands on the straight line.
        return from().m_165921_(to(), t).m_82520_(0.0, ARC_RISE * t * (1.0F - t), 0.0);
    }

    /** Has it touched down at this age? */
    public boolean landed(float age) {
        // A MARK has travel 0, so it counts as landed from age 0.
        return age >= travel();
    }

    /**
     * The bolt is removed on this tick. Without a second burst, second() is 0 and fuse() decides.
     */
    public int lastBurst() {
        return Math.max(fuse(), second());
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // This runs before the client and server split, so both place the bolt on the same arc
        // from the same synced data.
        Vec3 at = where(this.f_19797_);
        this.m_6034_(at.f_82479_, at.f_82480_, at.f_82481_);

        if (this.m_9236_().f_46443_) {
            crackle();
            return;
        }
        if (owner == null || !owner.m_6084_()) {
            this.m_146870_(); // nobody left to deal the strikes
            return;
        }
        if (kind() == MARK && this.f_19797_ == 2) {
            this.m_9236_().m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_,
                    SoundEvents.f_11739_, SoundSource.HOSTILE, 0.6F, 1.9F);
        }
        // second > 0 keeps the unset value 0 from matching. When both values fall on the same
        // tick, the single burst counts as the second.
        if (this.f_19797_ == fuse() || (second() > 0 && this.f_19797_ == second())) {
            burst((ServerLevel) this.m_9236_(), this.f_19797_ == second());
        }
        // Removal comes after the burst check, so the last burst still fires on its tick.
        if (this.f_19797_ >= lastBurst()) {
            this.m_146870_();
        }
    }

    /** Client crackle: the ball itself while it flies, a warning ring once it stands. */
    private void crackle() {
        if (!landed(this.f_19797_)) {
            this.m_9236_().m_7106_(ParticleTypes.f_175830_, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    0.0, 0.0, 0.0);
            return;
        }
        // Counts down to whichever burst comes next.
        int next = this.f_19797_ <= fuse() ? fuse() : second();
        float urgency = next - this.f_19797_; // tightens for the last 6 ticks
        int sparks = urgency < 6 ? 3 : 1;
        float r = radius();
        for (int i = 0; i < sparks; i++) {
            double angle = this.f_19796_.m_188500_() * Math.PI * 2.0;
            // Sparks fall between 30% and 100% of the radius, which leaves the centre clear.
            double rr = r * (0.3 + this.f_19796_.m_188500_() * 0.7);
            this.m_9236_().m_7106_(ParticleTypes.f_175830_,
                    this.m_20185_() + Math.cos(angle) * rr,
                    this.m_20186_() + 0.1 + this.f_19796_.m_188500_() * 0.4,
                    this.m_20189_() + Math.sin(angle) * rr, 0.0, 0.06, 0.0);
        }
    }

    private void burst(ServerLevel level, boolean second) {
        Vec3 at = to();
        float r = radius();
        CyanLoongEntity loong = owner;
        if (loong == null) return;
        // A MARK or a second burst passes 3 and true. A first BALL burst passes 2 and false.
        loong.thunderFlash(level, at, r, kind() == MARK ? 3 : second ? 3 : 2, kind() == MARK || second);
        // A second burst deals 85% of strength, so 20 becomes 17.
        loong.zap(at, r, second ? strength * 0.85F : strength, 0.7, 0.25);
    }

    private static final double ARC_RISE = 4.8; // the ball's apex above the straight line

    // -- not saved, no physics ---------------------------------------------------------

    @Override
    public boolean m_6087_() {
        return false;
    }

    @Override
    public boolean m_142391_() {
        return false;
    }

    @Override
    public AABB m_6921_() {
        // Spans both ends of the arc plus the burst radius, and a tall column above.
        return new AABB(from(), to()).m_82400_(radius() + 1.0).m_82363_(0.0, 10.0, 0.0);
    }

    @Override
    public boolean m_6783_(double dist) { // rendered within 96 blocks
        return dist < 96 * 96;
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
    }
}
