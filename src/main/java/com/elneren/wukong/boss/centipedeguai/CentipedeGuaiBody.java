package com.elneren.wukong.boss.centipedeguai;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The CentipedeGuai's body as a chain of joints.
 *
 * <p>The first joint is anchored ahead of and above the guai every tick; every following joint
 * trails the one before it at a fixed distance, laid over the ground it points at, so the body
 * bends around blocks and lags behind when the head turns. The renderer reads the joints,
 * interpolated between ticks.
 */
public final class CentipedeGuaiBody {

    /** Number of links in the chain. */
    public static final int LINKS = 9;

    /** Gap between joints. */
    public static final float LENGTH = 0.9375f;

    /** The rest shape: the absolute pitch of each link, head up and tail down. */
    public static final float[] ABS_PITCH = {16, 9, 3, 0, -5, -12, -22, -32, -44};

    /** Where the first joint sits: this far ahead of the guai and this far above its feet. */
    public static final double FRONT_AHEAD = 1.5;
    public static final double FRONT_UP = 2.125;

    /** How far, in degrees, the heading may turn between two links. */
    private static final float MAX_BEND = 26;
    /** How strongly each link is pulled toward the heading of the one before it, each tick. */
    private static final float STRAIGHTEN = 0.08f;

    /** Height of each joint above the ground in the rest shape. */
    public static final double[] REST_HEIGHT = new double[LINKS + 1];
    static {
        // Each joint is the one before it plus LENGTH·sin(pitch). Joint 1 = 2.125 + 0.9375·sin 16°
        // ≈ 2.383, and the tail ends about 0.80 above the ground. ABS_PITCH must hold exactly
        // LINKS entries.
        REST_HEIGHT[0] = FRONT_UP;
        for (int i = 0; i < LINKS; i++) {
            REST_HEIGHT[i + 1] = REST_HEIGHT[i] + LENGTH * Math.sin(Math.toRadians(ABS_PITCH[i]));
        }
    }

    public final Vec3[] points = new Vec3[LINKS + 1];
    public final Vec3[] prev = new Vec3[LINKS + 1];

    private boolean ready;

    public void tick(CentipedeGuaiEntity guai) {
        Level level = guai.m_9236_();
        float yaw = guai.f_20883_;
        Vec3 ahead = Vec3.m_82498_(0, yaw);
        Vec3 back = ahead.m_82490_(-1);
        Vec3 anchor = guai.m_20182_().m_82549_(ahead.m_82490_(FRONT_AHEAD)).m_82520_(0, FRONT_UP, 0);
        // Lay the chain out afresh the first time, after the anchor jumped more than five blocks,
        // or whenever the guai wants its body straight.
        if (!ready || points[0].m_82557_(anchor) > 25 || guai.straightBody()) reset(anchor, back);
        // prev is copied before points move, so point() interpolates from last tick's pose to this
        // one.
        System.arraycopy(points, 0, prev, 0, points.length);
        points[0] = anchor;

        Vec3 before = back;
        boolean airborne = !guai.m_20096_() && !guai.m_20069_();
        double groundUnder = guai.m_20186_();
        for (int i = 1; i <= LINKS; i++) {
            Vec3 a = points[i - 1];
            Vec3 p = points[i];
            Vec3 d = p.m_82546_(a);
            double length = d.m_82553_();
            // A link of near-zero length has no direction of its own, so it takes the previous
            // link's direction instead of dividing by zero.
            Vec3 dir = length < 1.0e-4 ? before : d.m_82490_(1 / length);
            // Pull the link's horizontal heading toward the previous link's, keeping its pitch.
            Vec3 straight = new Vec3(before.f_82479_, dir.f_82480_, before.f_82481_);
            dir = dir.m_165921_(straight, STRAIGHTEN).m_82541_();
            dir = limitBend(dir, before, MAX_BEND);

            // On the ground, each joint follows the ground under where it points; in the air, the
            // last ground height is kept.
            if (!airborne) {
                // Searches from 1.5 above the last ground height down through 7 block layers. If
                // nothing is found, the last ground height is kept.
                groundUnder = groundY(level,
                        a.f_82479_ + dir.f_82479_ * LENGTH, a.f_82481_ + dir.f_82481_ * LENGTH, groundUnder + 1.5, 6, groundUnder);
            }
            double y = groundUnder + REST_HEIGHT[i];
            // dy is capped at ±0.95·LENGTH (±0.89), so h stays at least 0.29 and every link keeps
            // exactly LENGTH.
            double dy = Mth.m_14008_(y - a.f_82480_, -LENGTH * 0.95, LENGTH * 0.95);
            double h = Math.sqrt(LENGTH * LENGTH - dy * dy);
            Vec3 flat = new Vec3(dir.f_82479_, 0, dir.f_82481_);
            // A link pointing straight up or down has no heading, so the previous link's heading
            // is used.
            flat = flat.m_82556_() < 1.0e-6 ? new Vec3(before.f_82479_, 0, before.f_82481_) : flat.m_82541_();
            points[i] = new Vec3(a.f_82479_ + flat.f_82479_ * h, a.f_82480_ + dy, a.f_82481_ + flat.f_82481_ * h);
            // The next link bends relative to where this link actually ended up, not to its wanted
            // direction.
            before = points[i].m_82546_(a).m_82541_();
        }
    }

    /** Clamp a direction so it turns at most {@code max} degrees away from {@code reference}. */
    private static Vec3 limitBend(Vec3 dir, Vec3 reference, float max) {
        double yawDir = Math.atan2(dir.f_82479_, dir.f_82481_);
        double yawRef = Math.atan2(reference.f_82479_, reference.f_82481_);
        double bend = Mth.m_14175_(Math.toDegrees(yawDir - yawRef));
        if (Math.abs(bend) <= max) return dir;
        double flat = Math.sqrt(dir.f_82479_ * dir.f_82479_ + dir.f_82481_ * dir.f_82481_);
        // A nearly vertical direction has no yaw to clamp.
        if (flat < 1.0e-4) return dir;
        double yaw = yawRef + Math.toRadians(Math.signum(bend) * max);
        // Keeps the vertical part and the horizontal length; only the heading is turned to the
        // limit.
        return new Vec3(Math.sin(yaw) * flat, dir.f_82480_, Math.cos(yaw) * flat);
    }

    private void reset(Vec3 anchor, Vec3 back) {
        points[0] = anchor;
        for (int i = 1; i <= LINKS; i++) {
            double pitch = Math.toRadians(ABS_PITCH[i - 1]);
            points[i] = points[i - 1].m_82549_(back.m_82490_(LENGTH * Math.cos(pitch))).m_82520_(0, LENGTH * Math.sin(pitch), 0);
        }
        if (!ready) System.arraycopy(points, 0, prev, 0, points.length);
        ready = true;
    }

    public boolean ready() {
        return ready;
    }

    /** A joint's world position, interpolated between the last two simulation ticks. */
    public Vec3 point(int i, float partialTick) {
        // Valid only once ready() is true; before that, prev holds nulls. i runs from 0 to LINKS.
        return prev[i].m_165921_(points[i], partialTick);
    }

    /** The ground height under this joint, by its rest height. */
    public double groundAt(int i) {
        return points[i].f_82480_ - REST_HEIGHT[i];
    }

    /** Highest solid block top in the column below {@code fromY}: the ground under a joint. */
    public static double groundY(Level level, double x, double z, double fromY, int depth, double otherwise) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int top = Mth.m_14107_(fromY);
        // depth 6 checks 7 layers, from top down to top − 6 inclusive.
        for (int y = top; y >= top - depth; y--) {
            pos.m_122178_(Mth.m_14107_(x), y, Mth.m_14107_(z));
            BlockState state = level.m_8055_(pos);
            if (state.m_60795_()) continue;
            VoxelShape shape = state.m_60812_(level, pos);
            if (shape.m_83281_()) continue;
            return y + shape.m_83297_(Direction.Axis.Y);
        }
        return otherwise;
    }
}
