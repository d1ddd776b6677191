package com.elneren.wukong.boss.quickasfire;

import com.elneren.wukong.entity.boss.ChapterBossEntity;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A tornado that lifts and swirls foes standing in it, striking them every half second,
 * until its owner dies or its life runs out.
 */
public class QuickAsFireTornadoEntity extends QuickAsFireEffectEntity {

    /** Ticks before it collapses. */
    public static final int LIFE = 60;

    /** Horizontal reach of the swirl. */
    public static final float RADIUS = 1.3f;

    public static final float HEIGHT = 4.2f;

    /** Strength of each periodic strike. */
    private static final float HIT = 0.15f;

    public QuickAsFireTornadoEntity(EntityType<? extends QuickAsFireTornadoEntity> type, Level level) {
        super(type, level);
        this.f_19811_ = true;
    }

    public static QuickAsFireTornadoEntity raise(ServerLevel level, ChapterBossEntity owner, Vec3 at) {
        var e = new QuickAsFireTornadoEntity(QuickAsFireRegistry.TORNADO.get(), level);
        e.setOwner(owner);
        e.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_,
                level.f_46441_.m_188501_() * 360, 0);
        level.m_7967_(e);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_,
                SoundEvents.f_11886_, SoundSource.HOSTILE, 0.5f, 1.4f);
        return e;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        var level = this.m_9236_();
        if (!(level instanceof ServerLevel s)) return;

        var head = livingHead();
        // Removed once its owner is gone, or on tick 61 at the latest.
        if (head == null || f_19797_ > LIFE) { this.m_146870_(); return; }

        // Padded 0.6 beyond RADIUS and 0.5 below, so it takes in foes that the round check below
        // may still catch.
        var hole = new net.minecraft.world.phys.AABB(
                m_20185_() - RADIUS - 0.6, m_20186_() - 0.5, m_20189_() - RADIUS - 0.6,
                m_20185_() + RADIUS + 0.6, m_20186_() + HEIGHT,
                m_20189_() + RADIUS + 0.6);

        for (var e : foesIn(head, hole)) {
            var rel = new Vec3(e.m_20185_() - m_20185_(), 0, e.m_20189_() - m_20189_());
            // A foe 0.6 wide is caught within 1.3 + 0.3 + 0.2 = 1.8 blocks of the centre.
            double r = RADIUS + e.m_20205_() * 0.5 + 0.2;
            // Round check inside the box.
            if (rel.m_82553_() > r) continue;

            // Strike every ten ticks rather than every tick.
            if (f_19797_ % 10 == 3) {
                hit(head, e, HIT, Vec3.f_82478_, 0, 0, 0);
            }

            // Swirl around the centre.
            var tangent = rel.m_82556_() < 1e-4
                    ? Vec3.f_82478_
                    : new Vec3(-rel.f_82481_, 0, rel.f_82479_).m_82541_().m_82490_(0.12);
            // Slight pull toward the centre.
            var inward = rel.m_82556_() < 1e-4
                    ? Vec3.f_82478_
                    : rel.m_82541_().m_82490_(-0.04);
            var v = e.m_20184_();
            // Lift in the lower part of the column, cap rising speed near the top.
            double lift = e.m_20186_() - m_20186_() < HEIGHT * 0.7
                    ? Math.max(v.f_82480_, 0.32)
                    : Math.min(v.f_82480_, 0.05);
            // Existing horizontal speed drops to 60% each tick, so the swirl dominates within a
            // few ticks.
            e.m_20334_(v.f_82479_ * 0.6 + tangent.f_82479_ + inward.f_82479_,
                    lift,
                    v.f_82481_ * 0.6 + tangent.f_82481_ + inward.f_82481_);
            e.f_19864_ = true;
            e.f_19789_ = 0;
        }

        if (f_19797_ % 2 == 0) {
            double a = f_19797_ * 0.9, h = f_19796_.m_188500_() * HEIGHT;
            // The particle ring widens with height, from 0.5 × RADIUS at the bottom to 1.2 ×
            // RADIUS at the top.
            double r = RADIUS * (0.5 + 0.7 * h / HEIGHT);
            s.m_8767_(ParticleTypes.f_123796_, m_20185_() + Math.cos(a) * r,
                    m_20186_() + h, m_20189_() + Math.sin(a) * r, 1, .05, .05, .05, .02);
        }
        if (f_19797_ % 5 == 0)
            s.m_8767_(ParticleTypes.f_123759_, m_20185_(), m_20186_() + .2,
                    m_20189_(), 2, RADIUS * 0.6, .05, RADIUS * 0.6, .02);
    }

    public int age() { return f_19797_; }

    /** Tall enough to cover the whole column. */
    @Override
    public net.minecraft.world.phys.AABB m_6921_() {
        return this.m_20191_().m_82377_(2.0, HEIGHT, 2.0);
    }
}
