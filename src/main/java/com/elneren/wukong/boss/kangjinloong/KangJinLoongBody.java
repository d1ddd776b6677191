/*
 * Rebuilds the loong's 17 body points each tick by laying fixed-length links along a trail of past
 * anchor positions behind her head. tick records the anchor at the front of the trail and walks
 * the trail to place each point at its link distance. It then adds travelling waves and blends
 * toward a sculpted shape from shapeFor during actions 3, 4, 6 and 7. Finally it keeps each point
 * above the ground that groundY finds. The prev/points and prevFall/fall pairs let renderers
 * interpolate through point and fall. point and middle read arrays that stay null until the first
 * tick runs reset.
 */
package com.elneren.wukong.boss.kangjinloong;

import java.util.ArrayDeque;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The white loong's winding body - a chain of 17 points, from the anchor
 * behind her head to the tip of her tail, threaded along the path her head
 * has been tracing. Her actions warp the form: a layer of ripples along the
 * body, and sculpted shapes for some of her moves.
 */
public final class KangJinLoongBody {

    /**
     * Point arrays hold LINKS + 1 entries: index 0 is the anchor, and point i ends link i-1, whose
     * length and radius are LENGTH[i-1] and RADIUS[i-1].
     */
    public static final int LINKS = 16;
    /** How far behind the head's center the body's anchor lies. */
    public static final double NECK_BACK = 1.05;

    /** Per-link length, from the neck to the tail. */
    public static final float[] LENGTH = {0.95f, 1.1f, 1.25f, 1.25f, 1.25f, 1.25f, 1.25f, 1.25f, 1.25f, 1.25f, 1.25f,
            1.25f, 1.25f, 1.25f, 1.25f, 1.25f};
    /**
     * Link radii, thickest mid-body and thinnest at the tail; tick lifts points 0.9 of a radius
     * above the ice, and sculpted shapes sit links a radius up.
     */
    public static final float[] RADIUS = {0.60f, 0.68f, 0.76f, 0.82f, 0.86f, 0.88f, 0.88f, 0.86f, 0.82f, 0.76f, 0.68f,
            0.60f, 0.52f, 0.44f, 0.36f, 0.28f};
    /**
     * Sum of LENGTH, 0.95 + 1.1 + 14 × 1.25 = 19.55; used to trim the trail and to scale links
     * onto curves.
     */
    public static final double TOTAL;

    static {
        double sum = 0;
        for (float l : LENGTH) {
            sum += l;
        }
        TOTAL = sum;
    }

    /**
     * Current tick's points; prev holds the previous tick's copy, so rendering can interpolate
     * between the two.
     */
    public final Vec3[] points = new Vec3[LINKS + 1];
    public final Vec3[] prev = new Vec3[LINKS + 1];
    /**
     * Runs from 0 (free) to 1 (lying on the ice).
     */
    public float fall;
    public float prevFall;

    private boolean ready;
    private int age;
    /**
     * Scratch targets filled by shapeFor; index 0 is never written.
     */
    private final Vec3[] shape = new Vec3[LINKS + 1];
    /**
     * Anchor history with the newest position first.
     */
    private final ArrayDeque<Vec3> trail = new ArrayDeque<>();

    public void tick(KangJinLoongEntity loong) {
        Level world = loong.m_9236_();
        Vec3 flat = loong.headDirection();
        Vec3 anchor = loong.headCenter().m_82546_(flat.m_82490_(NECK_BACK));
        // Rebuild on the first tick, or when the anchor jumped more than 10 blocks (squared
        // distance 100) from the newest trail point.
        if (!ready || trail.isEmpty() || trail.peekFirst().m_82557_(anchor) > 100.0) {
            reset(anchor, flat.m_82490_(-1));
        }
        age++;

        // Save last tick's body before any point is overwritten.
        System.arraycopy(points, 0, prev, 0, points.length);
        prevFall = fall;
        float target = loong.bodyFalls() ? 1 : 0;
        // The asymmetric clamp makes falling take 9 ticks from 0 to 1, while rising back takes
        // about 17.
        fall += Mth.m_14036_(target - fall, -0.06f, 0.12f);
        // Waves fade as she falls and vanish at fall 1.
        float knot = loong.bodyWave() * (1 - fall);
        float shaping = shapeFor(loong, anchor, shape);

        // Record the anchor on her head's path; tiny moves replace the newest point
        if (trail.peekFirst().m_82557_(anchor) > 0.0225) trail.addFirst(anchor);
        else {
            // A move under 0.15 blocks (0.0225 squared) swaps out the newest point, so the trail
            // does not fill with near-duplicates.
            trail.pollFirst();
            trail.addFirst(anchor);
        }
        // Only while waving and not sculpted; the 4 newest points keep their height, the rest move
        // 1.2% per tick toward the anchor's.
        if (knot > 0 && shaping <= 0) {
            // Ease the older trail points towards the anchor's height
            ArrayDeque<Vec3> settled = new ArrayDeque<>(trail.size());
            int i = 0;
            for (Vec3 p : trail) {
                settled.addLast(i++ < 4 ? p
                        : new Vec3(p.f_82479_, Mth.m_14139_(0.012, p.f_82480_, anchor.f_82480_), p.f_82481_));
            }
            trail.clear();
            trail.addAll(settled);
        }
        Vec3[] path = trail.toArray(new Vec3[0]);

        points[0] = anchor;
        // seg, floor and need persist across links, so the trail is walked once: floor is the
        // length up to path[seg-1], and need is the current link's distance from the anchor.
        int seg = 1;
        double floor = 0;
        double need = 0;
        // Stays true only if every link blends at weight 0.95 or more.
        boolean sculpted = shaping >= 0.95f;
        for (int i = 1; i <= LINKS; i++) {
            need += LENGTH[i - 1];
            // Walk the trail to this link's distance from the anchor
            Vec3 p = null;
            while (seg < path.length) {
                double len = path[seg].m_82554_(path[seg - 1]);
                if (floor + len >= need) {
                    // Example: floor 2.0, segment 0.5 long, need 2.2 gives a point 0.4 of the way
                    // along; the max avoids dividing by a zero length.
                    p = path[seg - 1].m_165921_(path[seg], (need - floor) / Math.max(1.0e-6, len));
                    break;
                }
                floor += len;
                seg++;
            }
            if (p == null) {
                // The path ran out: trail off straight behind its end
                Vec3 tail = path[path.length - 1];
                // Extend in the direction the trail's last segment heads, or straight behind the
                // head if the trail has a single point.
                Vec3 dir = path.length > 1 ? tail.m_82546_(path[path.length - 2]) : flat.m_82490_(-1);
                dir = dir.m_82556_() < 1.0e-6 ? flat.m_82490_(-1) : dir.m_82541_();
                p = tail.m_82549_(dir.m_82490_(need - floor));
            }
            if (knot > 0) {
                // Side-to-side and up-and-down waves running down the body,
                // growing over the first links
                Vec3 step = p.m_82546_(points[i - 1]);
                // Horizontal perpendicular to this link.
                Vec3 side = new Vec3(-step.f_82481_, 0, step.f_82479_);
                // Wave amplitude is 0 for link 1, then 1/3 and 2/3, and full from link 4 on.
                double amp = Math.min(1.0, (i - 1) / 3.0);
                if (side.m_82556_() > 1.0e-6) {
                    // The phase drops 0.55 per link, so the sway travels down the body over time.
                    p = p.m_82549_(side.m_82541_().m_82490_(knot * amp * 0.7 * Math.sin(age * 0.16 - i * 0.55)));
                }
                p = p.m_82520_(0, knot * amp * 0.4 * Math.sin(age * 0.13 - i * 0.45 + 1.3), 0);
            }
            if (shaping > 0 && shape[i] != null) {
                // Per-link weight scaled by the action's current strength.
                float w = shaping * weight(loong, i);
                sculpted = sculpted && w >= 0.95f;
                p = p.m_165921_(shape[i], w);
            } else {
                sculpted = false;
            }
            // Never beneath the ice
            double ice = groundY(world, p.f_82479_, p.f_82481_, p.f_82480_ + 1.5, 10, Double.NEGATIVE_INFINITY)
                    + RADIUS[i - 1] * 0.9;
            // While falling, pull the height toward the ice by fall, landing exactly on it at fall
            // 1.
            if (fall > 0 && ice > Double.NEGATIVE_INFINITY)
                p = new Vec3(p.f_82479_, Mth.m_14139_(fall, p.f_82480_, ice), p.f_82481_);
            if (p.f_82480_ < ice) p = new Vec3(p.f_82479_, ice, p.f_82481_);
            points[i] = p;
        }

        if (fall > 0.99f || sculpted) {
            // Fully fallen or fully sculpted: the body itself becomes the trail
            trail.clear();
            for (Vec3 p : points) trail.addLast(p);
        } else {
            // Keep only the history the body still lies on
            double total = 0;
            Vec3 last = null;
            int keep = 0;
            for (Vec3 p : trail) {
                if (last != null) total += p.m_82554_(last);
                last = p;
                keep++;
                if (total > TOTAL + 3.0) break;
            }
            while (trail.size() > keep) trail.pollLast();
        }
    }

    /**
     * Lays the body straight behind the anchor with a slight sideways zigzag, seeds the trail with
     * those points, and marks the body ready.
     */
    private void reset(Vec3 anchor, Vec3 back) {
        Vec3 flat = new Vec3(back.f_82479_, 0, back.f_82481_);
        // A nearly vertical back direction falls back to +Z.
        flat = flat.m_82556_() < 1.0e-4 ? new Vec3(0, 0, 1) : flat.m_82541_();
        points[0] = anchor;
        Vec3 side = new Vec3(-flat.f_82481_, 0, flat.f_82479_);
        for (int i = 1; i <= LINKS; i++) {
            // Sideways offset cos(i·0.5)·0.45: about 0.39 for link 1 and 0.03 for link 3.
            Vec3 dir = flat.m_82549_(side.m_82490_(Math.cos(i * 0.5) * 0.45)).m_82541_();
            points[i] = points[i - 1].m_82549_(dir.m_82490_(LENGTH[i - 1]));
        }
        // Matching prev avoids interpolating from null or stale points.
        System.arraycopy(points, 0, prev, 0, points.length);
        trail.clear();
        for (Vec3 p : points) trail.addLast(p);
        ready = true;
    }

    public boolean ready() {
        return ready;
    }

    public int pathPoints() {
        return trail.size();
    }

    /**
     * Blends last tick's point toward this tick's by partialTick.
     */
    public Vec3 point(int i, float partialTick) {
        return prev[i].m_165921_(points[i], partialTick);
    }

    public float fall(float partialTick) {
        return Mth.m_14179_(partialTick, prevFall, fall);
    }

    /** Midpoint of link {@code i}. */
    public Vec3 middle(int i) {
        // i must be 0 to LINKS - 1.
        return points[i].m_165921_(points[i + 1], 0.5);
    }

    // ---------- sculpted shapes the body warps into ----------

    private static float shapeFor(KangJinLoongEntity loong, Vec3 anchor, Vec3[] out) {
        int action = loong.getAction();
        float t = loong.moveAge();
        switch (action) {
            case 3, 4 -> {
                float on = KangJinLoongEntity.window(t, 0, 6,
                        action == 3 ? 40 : 30,
                        action == 3 ? 50 : 34);
                if (on <= 0) return 0;
                // The first links dip down and back under the head; the rest keep to the trail
                Vec3 behind = flat(loong.headDirection()).m_82490_(-1);
                Vec3 p = anchor;
                // Only the directions matter: each step is normalized and scaled to its link
                // length, so links 1–4 curl down and back, and the rest are null and follow the
                // trail.
                Vec3[] beat = {
                        new Vec3(0, -0.85, 0).m_82549_(behind.m_82490_(0.35)),
                        new Vec3(0, -0.7, 0).m_82549_(behind.m_82490_(0.85)),
                        new Vec3(0, -0.4, 0).m_82549_(behind.m_82490_(1.15)),
                        behind.m_82490_(1.25)};
                for (int i = 1; i <= LINKS; i++) {
                    Vec3 step = i <= beat.length ? beat[i - 1] : null;
                    if (step == null) {
                        out[i] = null;
                        continue;
                    }
                    p = p.m_82549_(step.m_82541_().m_82490_(LENGTH[i - 1]));
                    out[i] = p;
                }
                return on;
            }
            case 6 -> {
                float on = KangJinLoongEntity.window(t, 0, 8, 46, 56);
                if (on <= 0) return 0;
                Vec3 spot = loong.spot();
                // The argument runs from 0 at t = 17 to 1 at t = 20.
                float dropped = KangJinLoongEntity.smooth((t - 20.0f + 3.0f) / 3.0f);
                // An arc high over the spot, its tip slamming down onto it
                Vec3 fwd = flat(spot.m_82546_(anchor));
                // The arc's crest is 8.5 above the spot and 1.5 back toward her.
                Vec3 highHead = spot.m_82520_(0, 8.5, 0).m_82546_(fwd.m_82490_(1.5));
                // The curve's end moves from the crest down to rest on the spot, one tail radius
                // up.
                Vec3 tail = highHead.m_165921_(spot.m_82520_(0, RADIUS[LINKS - 1], 0), dropped);
                Vec3 c1 = anchor.m_82520_(0, 6.5, 0).m_82546_(fwd.m_82490_(2.5));
                Vec3 c2 = spot.m_82520_(0, 7.0 + (1.0f - dropped) * 2.0, 0)
                        .m_82546_(fwd.m_82490_(1.0 - dropped * 2.0));
                along(out, anchor, c1, c2, tail, fwd);
                return on;
            }
            case 7 -> {
                float on = KangJinLoongEntity.window(t, 0, 8, 24, 30);
                if (on <= 0) return 0;
                // The body fans out around her head, trailing the sweep's leading angle
                double lead = sweepAngle(loong, t);
                Vec3 center = loong.headCenter();
                // Falls back to 1.6 below the head when no block lies within 12.
                double ground = groundY(loong.m_9236_(), center.f_82479_, center.f_82481_, center.f_82480_ + 1.0,
                        12, center.f_82480_ - 1.6);
                for (int i = 1; i <= LINKS; i++) {
                    double f = i / 16.0;
                    // The tail sits on the leading angle, and each link closer to the head lags a
                    // further 0.3 radians, so link 1 trails it by 4.5.
                    double angle = lead - loong.sweepSide() * (LINKS - i) * 0.3;
                    // Radius grows from 1.95 at link 1 to 7.2 at the tail.
                    double r = 1.6 + 5.6 * f;
                    out[i] = new Vec3(center.f_82479_ + Math.sin(angle) * r,
                            ground + RADIUS[i - 1] + (1.0 - f) * 0.6, center.f_82481_ + Math.cos(angle) * r);
                }
                return on;
            }
            default -> {
                return 0;
            }
        }
    }

    /** How fully sculpted a link is. */
    private static float weight(KangJinLoongEntity loong, int i) {
        return switch (loong.getAction()) {
            case 6 -> i <= 2 ? 0.45f : 1.0f;
            case 7 -> i <= 2 ? 0.5f : 0.9f;
            default -> 0.75f;
        };
    }

    /**
     * The angle her tail sweeps through: starts behind the way she was
     * moving and turns 240 degrees towards her sweep side.
     */
    public static double sweepAngle(KangJinLoongEntity loong, float t) {
        // Opposite the move angle; case 7 uses this with sin for x and cos for z. The turn's
        // argument goes from 0 at t = 10 to 1 at t = 22.
        double base = Math.toRadians(-loong.moveAngle()) + Math.PI;
        float p = KangJinLoongEntity.smooth((t - 10) / 12.0f);
        return base + loong.sweepSide() * Math.toRadians(240) * p;
    }

    /** Threads the links at roughly equal intervals along a soft bezier. */
    private static void along(Vec3[] out, Vec3 from, Vec3 c1, Vec3 c2, Vec3 to, Vec3 past) {
        // Samples the cubic curve 48 times and builds a cumulative arc-length table to place links
        // by distance.
        int samples = 48;
        Vec3[] sample = new Vec3[samples + 1];
        double[] cumulative = new double[samples + 1];
        sample[0] = from;
        for (int s = 1; s <= samples; s++) {
            double u = (double) s / samples;
            double v = 1 - u;
            sample[s] = from.m_82490_(v * v * v)
                    .m_82549_(c1.m_82490_(3 * v * v * u))
                    .m_82549_(c2.m_82490_(3 * v * u * u))
                    .m_82549_(to.m_82490_(u * u * u));
            cumulative[s] = cumulative[s - 1] + sample[s].m_82554_(sample[s - 1]);
        }
        double len = cumulative[samples];
        // Stretch or squeeze the links to fit the curve, within limits
        double taper = len / TOTAL;
        // Example: a curve 25 long gives 25 / 19.55 ≈ 1.28, clamped to 1.15, so the links total
        // 22.5 and the last ones run past the curve's end.
        taper = Mth.m_14008_(taper, 0.8, 1.15);
        double d = 0;
        int seg = 1;
        for (int i = 1; i <= LINKS; i++) {
            d += LENGTH[i - 1] * taper;
            if (d >= len) {
                // Links beyond the curve continue straight along past.
                out[i] = to.m_82549_(past.m_82490_(d - len));
                continue;
            }
            while (seg < samples && cumulative[seg] < d) seg++;
            double f = (d - cumulative[seg - 1]) / Math.max(1.0e-6, cumulative[seg] - cumulative[seg - 1]);
            out[i] = sample[seg - 1].m_165921_(sample[seg], f);
        }
    }

    /**
     * Horizontal unit vector, or +Z when v is nearly vertical.
     */
    private static Vec3 flat(Vec3 v) {
        Vec3 f = new Vec3(v.f_82479_, 0, v.f_82481_);
        return f.m_82556_() < 1.0e-6 ? new Vec3(0, 0, 1) : f.m_82541_();
    }

    /**
     * Scans the block column under x, z from floor(fromY) down scanDown + 1 blocks, skipping air
     * and blocks with no collision shape. Returns the top of the first solid shape, so a full
     * block at y = 63 gives 64.0, or fallback if none.
     */
    public static double groundY(Level world, double x, double z, double fromY, int scanDown,
                                 double fallback) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int top = Mth.m_14107_(fromY);
        for (int y = top; y >= top - scanDown; y--) {
            pos.m_122178_(Mth.m_14107_(x), y, Mth.m_14107_(z));
            BlockState state = world.m_8055_(pos);
            if (state.m_60795_()) continue;
            VoxelShape shape = state.m_60812_(world, pos);
            if (shape.m_83281_()) continue;
            return y + shape.m_83297_(Direction.Axis.Y);
        }
        return fallback;
    }
}
