/*
 * Simulates a chain of LINKS links, each LINK long, trailing back from a moving head point. tick()
 * pins point 0 to the head, nudges each following point with a sine sway, then places it exactly
 * LINK from its predecessor. prev keeps the last tick's points so point() can interpolate between
 * ticks. tick() must run before point() reads the arrays.
 */
package com.elneren.wukong.boss.kangjinstar;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

// A chain of fixed-length links trailing the loong's head, with a gentle sway.
public final class KangJinStarDragonBody {

    public static final int LINKS = 16;
    public static final double LINK = 1.25;
    public static final double HEAD_UP = 1.0;

    public final Vec3[] points = new Vec3[LINKS + 1];
    public final Vec3[] prev = new Vec3[LINKS + 1];
    private boolean ready;
    private int age;

    public void tick(Vec3 head, Vec3 forward) {
        Vec3 back = forward.m_82556_() < 1.0E-6 ? new Vec3(0, 0, 1) : forward.m_82541_().m_82490_(-1);
        // Rebuilds the chain straight behind the head on first use, after clear(), or when the
        // head has moved more than 10 blocks (squared distance above 100).
        if (!ready || points[0].m_82557_(head) > 100) reset(head, back);
        age++;
        System.arraycopy(points, 0, prev, 0, points.length);
        points[0] = head;
        Vec3 before = back;
        for (int i = 1; i <= LINKS; i++) {
            Vec3 a = points[i - 1];
            Vec3 p = points[i];
            Vec3 d = p.m_82546_(a);
            Vec3 side = new Vec3(-d.f_82481_, 0, d.f_82479_);
            // Sway grows toward the tail: link 1 swings 0.072 sideways and link 16 swings 0.252,
            // with a vertical bob at 60% of that.
            double sway = 0.06 + 0.012 * i;
            if (side.m_82556_() > 1.0E-6)
                p = p.m_82549_(side.m_82541_().m_82490_(sway * Math.sin(age * 0.25 - i * 0.7)));
            p = p.m_82520_(0, sway * 0.6 * Math.sin(age * 0.19 - i * 0.55 + 1.1), 0);
            d = p.m_82546_(a);
            double length = d.m_82553_();
            Vec3 dir = length < 1.0E-4 ? before : d.m_82490_(1 / length);
            // Limits bending: when a link's direction has a dot product below 0.2 with the
            // previous link's, 0.8 of the previous direction is added back.
            if (dir.m_82526_(before) < 0.2) dir = dir.m_82549_(before.m_82490_(0.8)).m_82541_();
            points[i] = a.m_82549_(dir.m_82490_(LINK));
            before = dir;
        }
    }

    private void reset(Vec3 head, Vec3 back) {
        for (int i = 0; i <= LINKS; i++)
            points[i] = head.m_82549_(back.m_82490_(LINK * i)).m_82520_(0, -0.15 * i, 0);
        System.arraycopy(points, 0, prev, 0, points.length);
        ready = true;
    }

    public void clear() { this.ready = false; }

    public boolean ready() { return ready; }

    public Vec3 point(int i, float partialTick) { return prev[i].m_165921_(points[i], partialTick); }

    public static float thickness(int i) {
        // Tapers from the head to the tail tip.
        float f = i / (float) LINKS;
        // Width eases from 1 to 0.32 by the square of the link fraction, so link 8 gives 1 - 0.25
        // * 0.68 = 0.83; the head is scaled to 0.92.
        return Mth.m_14179_(f * f, 1.0F, 0.32F) * (i == 0 ? 0.92F : 1.0F);
    }
}
