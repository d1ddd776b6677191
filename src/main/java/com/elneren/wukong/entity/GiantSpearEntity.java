/*
 * Spawns a purely visual staff in one of three modes, and lets client and server build its shape
 * from the same synced values and the entity's age. The sky, fall and toss factories go through
 * create, fill in the synced fields, then add the entity. pose reads the mode and picks the sky,
 * fall or toss formula, and Pose.tip turns the result into an end point. The server removes the
 * entity once its age reaches the synced life, and the save methods store nothing.
 */
package com.elneren.wukong.entity;

import com.elneren.wukong.registry.ModEntities;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * A giant staff that is only displayed: it has no gravity, passes through
 * blocks and is rendered from far away. Its shape is not simulated; it is
 * rebuilt every tick from a pose computed from its age, so client and server
 * agree on it.
 */
public class GiantSpearEntity extends Entity {

    /**
     * Mode values stored in DATA_MODE; any value other than FALL or TOSS is drawn with the sky
     * formula.
     */
    public static final int SKY = 0;   // sky, stretches, hangs there a while
    public static final int FALL = 1;  // fall, spikes and stands
    public static final int TOSS = 2;  // toss, climbs from the hand, removed by itself

    /**
     * fallPose reaches the planted position after this many ticks of age.
     */
    public static final int FALL_TICKS = 7; // for how many ticks it falls

    /**
     * Synced values the client needs to rebuild the pose. They get defaults in the define method
     * and are written only by the factories, before the entity joins the level.
     */
    private static final EntityDataAccessor<Integer> DATA_MODE = SynchedEntityData.m_135353_(GiantSpearEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_LIFE = SynchedEntityData.m_135353_(GiantSpearEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> DATA_SCALE_FROM = SynchedEntityData.m_135353_(GiantSpearEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_SCALE_TO = SynchedEntityData.m_135353_(GiantSpearEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Integer> DATA_GROW = SynchedEntityData.m_135353_(GiantSpearEntity.class, EntityDataSerializers.f_135028_);
    /**
     * For SKY this holds the normalized axis the staff spins around. For FALL it holds the
     * unnormalized offset from the tip to the start point, so its length also widens the culling
     * box.
     */
    private static final EntityDataAccessor<Vector3f> DATA_VECTOR = SynchedEntityData.m_135353_(GiantSpearEntity.class, EntityDataSerializers.f_268676_);
    /**
     * Age at which a fallen spear starts to shatter; 0 means it never does.
     */
    private static final EntityDataAccessor<Integer> DATA_SHATTER = SynchedEntityData.m_135353_(GiantSpearEntity.class, EntityDataSerializers.f_135028_);

    /** Length of the staff at scale 1. */
    public static final double LENGTH = 3.0;

    /** The depth it goes into the ground, that it does not float in the air */
    private static final double BURIED = 0.08;

    public GiantSpearEntity(EntityType<? extends GiantSpearEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.f_19811_ = true;
        m_20242_(true); // no gravity, it is only drawn
    }

    /** A spear hanging in the sky along the given axis. The scale eases from the first to the second value over growTicks. */
    public static GiantSpearEntity sky(Level level, Vec3 standFeet, Vec3 up, float maxScale, float endScale, int growTicks, int lifeTicks) {
        // up is normalized before it is stored, so skyPose can build a perpendicular frame from
        // it.
        GiantSpearEntity spear = create(level, SKY, standFeet, lifeTicks);
        spear.f_19804_.m_135381_(DATA_SCALE_FROM, maxScale);
        spear.f_19804_.m_135381_(DATA_SCALE_TO, endScale);
        spear.f_19804_.m_135381_(DATA_GROW, growTicks);
        spear.f_19804_.m_135381_(DATA_VECTOR, up.m_82541_().m_252839_());
        level.m_7967_(spear);
        return spear;
    }

    /**
     * The spear of the fall. It starts at from, falls down to tip, and stands
     * there.
     */
    public static GiantSpearEntity fall(Level level, Vec3 tip, Vec3 from, float scale, int brokenAt, int lifeTicks) {
        // The entity sits at the tip, so every fall pose is relative to the resting point, and
        // from is stored as an offset from that tip.
        GiantSpearEntity spear = create(level, FALL, tip, lifeTicks);
        spear.f_19804_.m_135381_(DATA_SCALE_FROM, scale);
        spear.f_19804_.m_135381_(DATA_SCALE_TO, scale);
        spear.f_19804_.m_135381_(DATA_VECTOR, from.m_82546_(tip).m_252839_());
        spear.f_19804_.m_135381_(DATA_SHATTER, brokenAt);
        level.m_7967_(spear);
        return spear;
    }

    /** A spear to be thrown, rising to the sky from the hand. */
    public static GiantSpearEntity toss(Level level, Vec3 hand, int lifeTicks) {
        // A toss always has scale 1 and leaves the vector at its default; its pose ignores the
        // vector.
        GiantSpearEntity spear = create(level, TOSS, hand, lifeTicks);
        spear.f_19804_.m_135381_(DATA_SCALE_FROM, 1.0F);
        spear.f_19804_.m_135381_(DATA_SCALE_TO, 1.0F);
        level.m_7967_(spear);
        return spear;
    }

    /**
     * Shared setup: places the entity with zero rotation and writes mode and life. Callers must
     * set the remaining fields and add the entity themselves.
     */
    private static GiantSpearEntity create(Level level, int mode, Vec3 pos, int lifeTicks) {
        GiantSpearEntity spear = new GiantSpearEntity(ModEntities.GIANT_SPEAR.get(), level);
        spear.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, 0f, 0f);
        spear.f_19804_.m_135381_(DATA_MODE, mode);
        spear.f_19804_.m_135381_(DATA_LIFE, lifeTicks);
        return spear;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Only the server removes it, and clients drop it when that removal reaches them. With
        // life 40 the check passes at age 40, so the spear is shown for ticks 0 to 39.
        if (!m_9236_().f_46443_ && this.f_19797_ >= getLife()) m_146870_();
    }

    public int getMode() { return this.f_19804_.m_135370_(DATA_MODE); }
    /**
     * Floored at 1, so a zero or negative life still ends the spear at the first check.
     */
    public int getLife() { return Math.max(1, this.f_19804_.m_135370_(DATA_LIFE)); }
    public int getShatter() { return this.f_19804_.m_135370_(DATA_SHATTER); }

    /** The staffs middle, head and scale of this moment. The client and server build from the same. */
    public Pose pose(float age) {
        // age is a float, so callers can ask for in-between values and get the same pose on either
        // side.
        return switch (getMode()) {
            case FALL -> fallPose(age);
            case TOSS -> {
                // it rises from the hand, accelerating
                double h = age * age * 0.18;
                // Example: at age 10 the middle is 18 blocks above the hand (10 * 10 * 0.18),
                // pointing straight up, at scale 1 and unbroken.
                yield new Pose(new Vec3(0, h, 0), new Vec3(0, 1, 0), 1f, 0f);
            }
            default -> skyPose(age);
        };
    }

    /** It grows, hangs, turns slowly, and in the end droops a little. */
    private Pose skyPose(float age) {
        // grow runs from 0 to 1 over DATA_GROW ticks, and the smoothstep below makes the scale
        // change slowly at both ends. At half the grow time t is 0.5, so the scale sits halfway
        // between the two values.
        float grow = Mth.m_14036_(age / Math.max(1, this.f_19804_.m_135370_(DATA_GROW)), 0, 1);
        float t = grow * grow * (3 - 2 * grow);
        float scale = Mth.m_14179_(t, this.f_19804_.m_135370_(DATA_SCALE_FROM), this.f_19804_.m_135370_(DATA_SCALE_TO));

        Vec3 up = new Vec3(this.f_19804_.m_135370_(DATA_VECTOR));
        // right and other span the plane perpendicular to up. If up is vertical, the cross product
        // with Y is near zero, so the X axis is used instead to keep the frame defined.
        Vec3 right = up.m_82537_(new Vec3(0, 1, 0));
        right = right.m_82556_() < 1.0E-4 ? new Vec3(1, 0, 0) : right.m_82541_();
        Vec3 other = up.m_82537_(right).m_82541_();
        // turns slower, the more it has grown
        double angle = age * 0.35 * (1 - 0.6 * grow) + Math.PI / 2;
        // head lies in the plane perpendicular to up, so the staff spins flat around the up axis
        // rather than along it.
        Vec3 lean = right.m_82490_(Math.cos(angle)).m_82549_(other.m_82490_(Math.sin(angle)));

        // near the end of its life it droops toward the ground
        if (age > getLife() - 14) {
            float sink = Mth.m_14036_((age - (getLife() - 14)) / 10f, 0, 1);
            lean = lean.m_165921_(new Vec3(0, -1, 0), sink).m_82541_();
        }
        // The middle stays at the entity position; only the direction and the scale change.
        return new Pose(Vec3.f_82478_, lean, scale, 0f);
    }

    /** It comes from above and sinks into the ground, then it shatters. */
    private Pose fallPose(float age) {
        float scale = this.f_19804_.m_135370_(DATA_SCALE_FROM);
        Vec3 from = new Vec3(this.f_19804_.m_135370_(DATA_VECTOR));
        Vec3 down = new Vec3(0, -1, 0);

        // where the middle ends up once the staff is planted
        Vec3 sunkTip = down.m_82490_(-(LENGTH - 1.74) * scale);
        double speed = Mth.m_14008_(age / FALL_TICKS, 0, 1);
        // Squaring the clamped progress makes the fall accelerate: at age 3.5 the middle has
        // covered a quarter of the way from the start offset.
        Vec3 middle = from.m_165921_(sunkTip, speed * speed);

        int broken = getShatter();
        // Shatter progress rises over the 18 ticks after the shatter age. With brokenAt 20 it is
        // 0.5 at age 29 and 1 from age 38.
        float split = broken > 0 ? Mth.m_14036_((age - broken) / 18f, 0, 1) : 0f;
        return new Pose(middle, down, scale, split);
    }

    @Override
    public AABB m_6921_() {
        // The culling box covers the longest possible staff, the start offset of a falling spear
        // and 4 blocks of slack. For scale 2 and a 10-block offset it grows by 6 + 10 + 4 = 20 in
        // each direction.
        double reach = LENGTH * Math.max(this.f_19804_.m_135370_(DATA_SCALE_FROM), this.f_19804_.m_135370_(DATA_SCALE_TO))
                + new Vec3(this.f_19804_.m_135370_(DATA_VECTOR)).m_82553_() + 4;
        // A toss climbs far beyond its box, so it uses a fixed 40-block margin instead.
        return m_20191_().m_82400_(getMode() == TOSS ? 40 : reach);
    }

    @Override
    public boolean m_6783_(double distSqr) { return distSqr < 200 * 200; }

    @Override protected void m_8097_() {
        // Defaults for a spear built without the factories: a 40-tick sky spear at scale 1 around
        // the X axis that never shatters.
        this.f_19804_.m_135372_(DATA_MODE, SKY);
        this.f_19804_.m_135372_(DATA_LIFE, 40);
        this.f_19804_.m_135372_(DATA_SCALE_FROM, 1.0F);
        this.f_19804_.m_135372_(DATA_SCALE_TO, 1.0F);
        this.f_19804_.m_135372_(DATA_GROW, 1);
        this.f_19804_.m_135372_(DATA_VECTOR, new Vector3f(1, 0, 0));
        this.f_19804_.m_135372_(DATA_SHATTER, 0);
    }

    @Override protected void m_7378_(CompoundTag tag) {}
    @Override protected void m_7380_(CompoundTag tag) {}
    /**
     * It cannot be targeted or pushed by other entities.
     */
    @Override public boolean m_6087_() { return false; }
    @Override public boolean m_6094_() { return false; }

    /**
     * The form of the staff in the moment: position of the midpoint, the way it points, scale and
     * how shattered it is.
     */
    public record Pose(Vec3 middle, Vec3 head, float scale, float shattered) {

        /** The end of the spear. */
        public Vec3 tip() {
            // middle is the center, so the tip lies half a length out along head, which is 1.5
            // blocks at scale 1.
            return middle.m_82549_(head.m_82490_(LENGTH / 2 * scale));
        }
    }
}
