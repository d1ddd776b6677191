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
 * A giant axe that either sweeps around its spawn point or chops down onto a
 * target. Only the mode and a few parameters are synced; the pose is computed
 * from them and the entity's age.
 */
public class GiantAxeEntity extends Entity {
    /**
     * pose() treats any mode other than SLAM as a sweep.
     */
    public static final int SWING = 0;
    public static final int SLAM = 1;

    /** 1.5s sweep. */
    public static final int SWING_TICKS = 30;
    /** The initial chop falls during the first 0.4s. */
    public static final int FALL_TICKS = 8;
    /** Model-scale multiplier. */
    public static final float SCALE = 5.0f;
    /** Distance along the haft from the hand to the head. */
    public static final double HEAD = 8.125;
    public static final double TIP = 12.5;
    /** Offset along the blade direction from the haft to the head point. */
    public static final double BLADE = 3.125;

    /** Height of the head point above the target once the chop has landed. */
    private static final double HEAD_ABOVE_GROUND = 1.2;

    /** Total chop rotation toward the target. */
    private static final double CHOP = Math.toRadians(160.0);

    /** Ticks before despawn over which the weapon is driven into the ground. */
    private static final int SINK_TICKS = 10;

    private static final EntityDataAccessor<Integer> DATA_MODE =
            SynchedEntityData.m_135353_(GiantAxeEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_LIFE =
            SynchedEntityData.m_135353_(GiantAxeEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> DATA_ANGLE =
            SynchedEntityData.m_135353_(GiantAxeEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Vector3f> DATA_FROM =
            SynchedEntityData.m_135353_(GiantAxeEntity.class, EntityDataSerializers.f_268676_);

    /** Hand position relative to the entity, plus the unit haft and blade directions. */
    public record Pose(Vec3 hand, Vec3 haft, Vec3 blade) {
        /** The axe head point, relative to the entity. */
        public Vec3 head() { return hand.m_82549_(haft.m_82490_(HEAD)).m_82549_(blade.m_82490_(BLADE)); }

        /** The blade edge point, relative to the entity. */
        public Vec3 edge() { return hand.m_82549_(haft.m_82490_(HEAD)).m_82549_(blade.m_82490_(4.375)); }
    }

    public GiantAxeEntity(EntityType<? extends GiantAxeEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.f_19811_ = true;
        this.m_20242_(true);
    }

    public static GiantAxeEntity swing(Level level, Vec3 hand, float yaw) {
        Vec3 dir = Vec3.m_82498_(0, yaw);
        // Angle is measured from +X toward +Z, matching the cos/sin pair in swingPose.
        float angle = (float) Math.atan2(dir.f_82481_, dir.f_82479_);
        return spawn(level, SWING, hand, angle, Vec3.f_82478_, SWING_TICKS);
    }

    public static GiantAxeEntity slam(Level level, Vec3 center, Vec3 from, int lifeTicks) {
        // Stored relative to the centre, because the entity sits at the centre and every pose is
        // relative to it.
        return spawn(level, SLAM, center, 0f, from.m_82546_(center), lifeTicks);
    }

    private static GiantAxeEntity spawn(Level level, int mode, Vec3 hand, float angle, Vec3 from, int life) {
        GiantAxeEntity axe = new GiantAxeEntity(ModEntities.GIANT_AXE.get(), level);
        axe.m_7678_(hand.f_82479_, hand.f_82480_, hand.f_82481_, 0, 0);
        axe.f_19804_.m_135381_(DATA_MODE, mode);
        axe.f_19804_.m_135381_(DATA_ANGLE, angle);
        axe.f_19804_.m_135381_(DATA_FROM, from.m_252839_());
        axe.f_19804_.m_135381_(DATA_LIFE, life);
        level.m_7967_(axe);
        return axe;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Only the server removes the entity; the client just stops drawing at the same age.
        if (!this.m_9236_().f_46443_ && this.f_19797_ >= getLife()) {
            this.m_146870_();
        }
    }

    public int getMode() {
        return f_19804_.m_135370_(DATA_MODE);
    }

    public int getLife() {
        // A zero or negative synced life still counts as one tick.
        return Math.max(1, f_19804_.m_135370_(DATA_LIFE));
    }

    /** Pose at the given animation time (the entity's tickCount plus partial ticks). */
    public Pose pose(float age) {
        return getMode() == SLAM ? slamPose(age) : swingPose(age);
    }

    private Pose swingPose(float age) {
        // Sweep around at a constant rate from the start angle.
        double angle = f_19804_.m_135370_(DATA_ANGLE) + 0.42 * age;
        Vec3 f = new Vec3(Math.cos(angle), 0, Math.sin(angle));
        Vec3 side = new Vec3(-Math.sin(angle), 0, Math.cos(angle));

        // Over the last 9 ticks the haft rises smoothly from 12 to 90 degrees.
        double raise = smooth((age - (GiantAxeEntity.SWING_TICKS - 9.0f)) / 9.0);
        double pitch = Math.toRadians(Mth.m_14139_(raise, 12.0, 90.0));
        // f is a horizontal unit vector, so the haft stays unit at every pitch.
        Vec3 haft = f.m_82490_(Math.cos(pitch)).m_82520_(0, Math.sin(pitch), 0);
        return new Pose(Vec3.f_82478_, haft, side);
    }

    private Pose slamPose(float age) {
        Vec3 from = new Vec3(f_19804_.m_135370_(DATA_FROM));
        Vec3 toward = new Vec3(-from.f_82479_, 0, -from.f_82481_);
        // When from lies straight above the centre, the horizontal direction is zero, so +X is
        // used instead of normalizing it.
        toward = toward.m_82556_() < 1.0e-4 ? new Vec3(1, 0, 0) : toward.m_82541_();

        // The chop starts slowly and speeds up toward the end.
        double chop = Mth.m_14008_(age / FALL_TICKS, 0, 1);
        // Squaring gives a quarter of the chop at half time: at age 4, theta is 40 degrees.
        chop *= chop;
        double theta = CHOP * chop;
        Vec3 up = new Vec3(0, 1, 0);
        // Both vectors rotate together in the up/toward plane, so they stay unit and
        // perpendicular.
        Vec3 haft = up.m_82490_(Math.cos(theta)).m_82549_(toward.m_82490_(Math.sin(theta)));
        Vec3 side = up.m_82490_(-Math.sin(theta)).m_82549_(toward.m_82490_(Math.cos(theta)));

        // Hand position at the end of the chop, with the head point just above the target.
        Vec3 plantedHaft = up.m_82490_(Math.cos(CHOP)).m_82549_(toward.m_82490_(Math.sin(CHOP)));
        Vec3 plantedSide = up.m_82490_(-Math.sin(CHOP)).m_82549_(toward.m_82490_(Math.cos(CHOP)));
        // Chosen so head() of the final pose is exactly HEAD_ABOVE_GROUND straight above the
        // entity.
        Vec3 plantedHand = up.m_82490_(HEAD_ABOVE_GROUND).m_82546_(plantedHaft.m_82490_(HEAD))
                .m_82546_(plantedSide.m_82490_(BLADE));

        // Once chop clamps to 1 after FALL_TICKS, the hand stays on plantedHand.
        Vec3 hand = from.m_165921_(plantedHand, chop);

        // Over the last ticks, drive the weapon along the haft into the ground.
        double sink = Mth.m_14008_((age - (getLife() - SINK_TICKS)) / (float) SINK_TICKS, 0, 1);
        hand = hand.m_82549_(haft.m_82490_(sink * sink * 12.0));
        return new Pose(hand, haft, side);
    }

    private static double smooth(double x) {
        double t = Mth.m_14008_(x, 0, 1);
        // 3t^2 - 2t^3 has zero slope at t = 0 and t = 1.
        return t * t * (3 - 2 * t);
    }

    @Override
    public AABB m_6921_() {
        // Grows with the distance of from, so the box still reaches the hand at the start of a
        // slam.
        return this.m_20191_().m_82400_(14.5 + new Vec3(f_19804_.m_135370_(DATA_FROM)).m_82553_());
    }

    @Override
    public boolean m_6783_(double distance) {
        // 25600 is 160 squared.
        return distance < 25600;
    }

    @Override
    protected void m_8097_() {
        // spawn() overwrites all four values.
        f_19804_.m_135372_(DATA_MODE, SWING);
        f_19804_.m_135372_(DATA_LIFE, SWING_TICKS);
        f_19804_.m_135372_(DATA_ANGLE, 0f);
        f_19804_.m_135372_(DATA_FROM, new Vector3f());
    }

    /**
     * Nothing is written or read, so these values are not kept in saved data.
     */
    @Override protected void m_7378_(CompoundTag tag) { }
    @Override protected void m_7380_(CompoundTag tag) { }
    @Override public boolean m_6087_() { return false; }
    @Override public boolean m_6094_() { return false; }
}
