/*
 * Simulates the red loong's 12-link body chain once per tick. tick pins point 0 behind and above
 * the owner, then walks the links in order, placing each one from the link before it. Each link
 * can get wave offsets. It is then nudged straight and bend-limited against the previous segment's
 * heading. Unless the loong is fully airborne, its height is pulled toward ground height plus its
 * rest height while its length stays fixed. prev and prevFlight keep the last tick so point and
 * flight can interpolate, and reset lays out the rest pose on first use or after a big jump.
 */
package com.elneren.wukong.boss.redloong;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * 红龙的身体：从背上锚点往后拉的 12 节链，每节长度恒定。
 *
 * <p>每节先朝前一节稍微拉直，再把水平弯角夹到 {@code MAX_BEND[i]}（腾空时放宽）。
 * 未完全腾空时，各节高度按 {@link #flight} 在「地面 + {@code REST_HEIGHT}」与自由位置
 * 之间插值，节长不变。{@link #flight} 每 tick 最多升 0.2、降 0.1。
 */
public final class RedLoongBody {
    // ==== 身体骨架常量 =====================================

    public static final int LINKS = 12;
    public static final int SPINE1 = 0;
    public static final int HIPS = 3;
    public static final int TAIL1 = 4;

    /**
     * Length of each link in blocks: four links of 0.75 and eight of 1.1, so the whole chain is 3
     * + 8.8 = 11.8 blocks.
     */
    public static final float[] LENGTH = {
            0.75F,
            0.75F,
            0.75F,
            0.75F,
            1.1F,
            1.1F,
            1.1F,
            1.1F,
            1.1F,
            1.1F,
            1.1F,
            1.1F
    };

    /**
     * Pitch of each link relative to the previous one, in degrees. The static block adds length
     * times sin(pitch) to height, so negative values drop below the anchor and positive ones lift
     * the tail back up.
     */
    public static final float[] REST_PITCH = {
            0.0F,
            0.0F,
            -2.0F,
            -3.0F,
            -8.0F,
            -8.0F,
            -4.0F,
            4.0F,
            10.0F,
            12.0F,
            12.0F,
            10.0F
    };

    /** 每节相对前一节的最大水平弯角（度），腾空时放宽 35%。 */
    private static final float[] MAX_BEND = {
            20.0F,
            22.0F,
            22.0F,
            24.0F,
            26.0F,
            28.0F,
            30.0F,
            30.0F,
            32.0F,
            32.0F,
            34.0F,
            34.0F
    };

    /**
     * Weight of the per-tick pull toward the previous heading. tick scales it down to 0.07 × 0.3 =
     * 0.021 at full flight.
     */
    private static final float STRAIGHTEN = 0.07F;

    public static final double CHEST_UP = 2.25;
    /**
     * The anchor sits 0.75 blocks behind the owner along its body yaw and 2.3125 up; START_UP is
     * also REST_HEIGHT[0].
     */
    public static final double START_BACK = 0.75;
    public static final double START_UP = 2.3125;

    /** 每节静止时的绝对 pitch（度），即 {@code REST_PITCH} 的累加。 */
    public static final float[] ABS_PITCH = new float[LINKS];

    /** 静止时各链点离地的高度，由 {@code ABS_PITCH} 沿链累加而来。 */
    public static final double[] REST_HEIGHT = new double[LINKS + 1];

    static {
        // Example: links 0 and 1 have pitch 0 and add no height. After link 2 the running pitch is
        // -2, so REST_HEIGHT[3] = 2.3125 + 0.75 × sin(-2°) ≈ 2.286.
        float pitch = 0;
        REST_HEIGHT[0] = START_UP;
        for(int i = 0; i < LINKS; i++){
            pitch += REST_PITCH[i];
            ABS_PITCH[i] = pitch;
            REST_HEIGHT[i + 1] = REST_HEIGHT[i] + LENGTH[i] * Math.sin(Math.toRadians(pitch));
        }
    }

    // ==== 状态 ========================================================

    public final Vec3[] points = new Vec3[LINKS + 1];
    /**
     * Holds the previous tick's point references. This is enough because entries in points are
     * replaced with new Vec3s, never mutated.
     */
    public final Vec3[] prev = new Vec3[LINKS + 1];

    /**
     * Blend between grounded (0) and airborne (1).
     */
    public float flight;
    public float prevFlight;

    /**
     * Stays false until reset fills points, so points[0] is only read once it is set.
     */
    private boolean ready;
    /**
     * Tick counter that drives the wave phase.
     */
    private int age;

    public void tick(RedLoongEntity loong){
        Level level = loong.m_9236_();

        float yaw = loong.f_20883_;
        // Unit vector straight behind the loong on the horizontal plane, opposite its body yaw.
        Vec3 back = Vec3.m_82498_(0, yaw).m_82490_(-1);
        Vec3 anchor = loong.m_20182_().m_82549_(back.m_82490_(START_BACK)).m_82520_(0, START_UP, 0);

        // Relays the chain when it is not yet initialised, or when the anchor moved more than 6
        // blocks (squared distance 36) in one tick, so links are not dragged across the gap. The
        // ready check short-circuits before points[0] is read.
        if(!ready || points[0].m_82557_(anchor) > 36){
            reset(anchor, back);
        }

        age++;
        // Snapshots the pose before any point is rewritten, so interpolation sees a consistent
        // previous frame.
        System.arraycopy(points, 0, prev, 0, points.length);
        prevFlight = flight;
        float target = loong.chainAirborne() ? 1 : 0;
        // The step is clamped to -0.1..0.2, so rising from 0 to 1 takes 5 ticks and falling back
        // takes 10.
        flight += Mth.m_14036_(target - flight, -0.1F, 0.2F);

        float wave = loong.chainWave();
        points[0] = anchor;
        // Heading of the previous segment. For link 1 it is straight back; afterwards it is the
        // segment just placed.
        Vec3 before = back;
        // Ground height carried down the chain. It is both the search origin and the fallback for
        // the next link's ground lookup.
        double groundUnder = loong.m_20186_();

        for(int i = 1; i <= LINKS; i++){
            Vec3 prior = points[i - 1];
            Vec3 point = points[i];

            // (1a) 波动：给各节加侧摆和上下起伏。
            if(wave > 0){
                Vec3 d = point.m_82546_(prior);
                // Horizontal perpendicular (−dz, 0, dx) of the segment. It is zero for a vertical
                // segment, and then the side sway is skipped.
                Vec3 side = new Vec3(-d.f_82481_, 0, d.f_82479_);
                if(side.m_82556_() > 1.0E-6){
                    // Side sway of amplitude 0.24·wave, with the phase shifted 0.8 rad per link so
                    // the wave travels along the body.
                    point = point.m_82549_(side.m_82541_().m_82490_(wave * 0.24 * Math.sin(age * 0.3 - i * 0.8)));
                }
                // Vertical bob of 0.12·wave, with its own frequency and phase offset.
                point = point.m_82520_(0, wave * 0.12 * Math.sin(age * 0.23 - i * 0.6 + 1.3), 0);
            }

            // (1b) 方向：朝前一节稍微拉直（腾空时更弱），再夹住水平弯角。
            Vec3 delta = point.m_82546_(prior);
            double len = delta.m_82553_();
            // A segment shorter than 1e-4 reuses the previous heading instead of dividing by
            // almost zero.
            Vec3 dir = len < 1.0E-4 ? before : delta.m_82490_(1 / len);
            // straight keeps the current slope but the previous heading. Lerping toward it slowly
            // unkinks the body, and much more weakly in flight.
            Vec3 straight = new Vec3(before.f_82479_, dir.f_82480_, before.f_82481_);
            dir = dir.m_165921_(straight, STRAIGHTEN * (1 - flight * 0.7F)).m_82541_();
            // Example: link 1 may turn 20° from the last heading on the ground and 20 × 1.35 = 27°
            // at full flight.
            dir = limitBend(dir, before, MAX_BEND[i - 1] * (1 + flight * 0.35F));

            float l = LENGTH[i - 1];

            // (2) 未完全腾空：高度向地面曲线靠拢，水平方向沿用 dir，节长不变。
            Vec3 free = prior.m_82549_(dir.m_82490_(l));
            if(flight < 1){
                // Searches from 1.5 above the last ground height down through 7 block levels under
                // the free point. Finding nothing solid keeps the last height.
                groundUnder = groundY(level, free.f_82479_, free.f_82481_, groundUnder + 1.5, 6, groundUnder);
                double targetH = groundUnder + REST_HEIGHT[i];
                // The target height blends from ground plus rest height (flight 0) to the free
                // height (flight 1). It is then taken relative to the previous point.
                double dy = Mth.m_14139_(flight, targetH, free.f_82480_) - prior.f_82480_;
                // Clamping |dy| to 0.95·l keeps the root below positive, so the horizontal reach
                // is at least about 0.31·l. For l = 1.1 and a steep target, dy = 1.045 and hh ≈
                // 0.344, and hh² + dy² still equals l².
                dy = Mth.m_14008_(dy, -l * 0.95, l * 0.95);
                double hh = Math.sqrt(l * l - dy * dy);
                Vec3 h = new Vec3(dir.f_82479_, 0, dir.f_82481_);
                // If dir is vertical, fall back to the previous heading; if that is vertical too,
                // use straight back.
                if(h.m_82556_() < 1.0E-6) h = new Vec3(before.f_82479_, 0, before.f_82481_);
                h = h.m_82556_() < 1.0E-6 ? back : h.m_82541_();
                free = new Vec3(prior.f_82479_ + h.f_82479_ * hh, prior.f_82480_ + dy, prior.f_82481_ + h.f_82481_ * hh);
            }
            points[i] = free;
            // The actual placed heading drives the next link's straightening and bend limit.
            before = (free.m_82546_(prior)).m_82541_();
        }
    }

    /** dir 相对 before 的水平弯角超 maxAngleDeg 就在水平里夹到上限，保留 y 与水平长度。 */
    private static Vec3 limitBend(Vec3 dir, Vec3 before, float maxAngleDeg){
        // Headings use atan2(x, z) to match the sin/cos used to rebuild the vector below.
        double a = Math.atan2(dir.f_82479_, dir.f_82481_);
        double b = Math.atan2(before.f_82479_, before.f_82481_);
        // Wrapping to -180..180 makes a turn across the ±180 seam count as a small turn.
        double delta = Mth.m_14175_(Math.toDegrees(a - b));
        if(Math.abs(delta) <= maxAngleDeg) return dir;
        double hor = Math.sqrt(dir.f_82479_ * dir.f_82479_ + dir.f_82481_ * dir.f_82481_);
        // Example: previous heading 0°, limit 20°, dir at 35° gives a new heading of 20°.
        double na = b + Math.toRadians(Math.signum(delta) * maxAngleDeg);
        // A nearly vertical dir has no usable heading and is returned unchanged.
        if(hor < 1.0E-4) return dir;
        return new Vec3(Math.sin(na) * hor, dir.f_82480_, Math.cos(na) * hor);
    }

    /**
     * Lays the chain straight behind the anchor with the cumulative rest pitches, stepping l·cos
     * back and l·sin up. It then copies the result into prev so the first interpolated frame does
     * not sweep from stale points.
     */
    private void reset(Vec3 anchor, Vec3 back){
        points[0] = anchor;
        double abs = 0;
        for(int i = 1; i <= LINKS; i++){
            abs += REST_PITCH[i - 1];
            double a = Math.toRadians(abs);
            points[i] = points[i - 1].m_82549_(back.m_82490_(LENGTH[i - 1] * Math.cos(a))).m_82520_(0, LENGTH[i - 1] * Math.sin(a), 0);
        }
        System.arraycopy(points, 0, prev, 0, points.length);
        ready = true;
    }

    public boolean ready(){
        return ready;
    }

    /**
     * Interpolates link end i between the last and current tick. Index 0 is the anchor and LINKS
     * is the tail tip; prev is empty until ready() is true.
     */
    public Vec3 point(int i, float partialTick){
        return prev[i].m_165921_(points[i], partialTick);
    }

    public float flight(float partialTick){
        return Mth.m_14179_(partialTick, prevFlight, flight);
    }

    /**
     * Scans the column at floor(x), floor(z) from floor(fromY) down through depth + 1 levels,
     * skipping air and blocks with an empty collision shape. It returns the top of the first shape
     * found; a bottom slab at y 64 gives 64.5. Returns otherwise when nothing solid is found.
     */
    public static double groundY(Level level, double x, double z, double fromY, int depth, double otherwise){
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int top = Mth.m_14107_(fromY);
        for(int y = top; y >= top - depth; y--){
            pos.m_122178_(Mth.m_14107_(x), y, Mth.m_14107_(z));
            BlockState state = level.m_8055_(pos);
            if(state.m_60795_()) continue;
            VoxelShape shape = state.m_60812_(level, pos);
            if(!shape.m_83281_()) return y + shape.m_83297_(Direction.Axis.Y);
        }
        return otherwise;
    }
}
