package com.elneren.wukong.weapon.scale;

import static com.elneren.wukong.weapon.scale.ScaleShock.BLUE;
import static com.elneren.wukong.weapon.scale.ScaleShock.THUNDER;
import static com.elneren.wukong.weapon.scale.ScaleShock.THUNDER_WHITE;

import com.elneren.wukong.entity.DivineLightEntity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The summoned loong: rises in a spiral around the wielder, swoops onto a mark, and drives a
 * thunder column through it, shocking the foes.
 * <p>
 * The flight is a parametric path (rise spiral → swoop → impact): each tick draws a tapering
 * trailing tail of light plus a distinct <b>head structure</b> (body, wing blades, horn) at the
 * current point, facing along the path from one tick before.
 */
@Mod.EventBusSubscriber(modid = "wukong")
public final class SkyLoong {

    /** Ticks climbing to the apex. */
    public static final int RISE = 14;
    /** Ticks diving from the apex to the impact. */
    public static final int DIVE = 8;
    /** Total flight time in ticks. */
    public static final int FLIGHT = RISE + DIVE;
    /** Apex height over the wielder, in blocks. */
    public static final double HEIGHT = 7.0;

    /**
     * The tail has 40 samples spaced 0.2 ticks apart, so it trails about 7.8 ticks of path behind
     * the head.
     */
    private static final int BODY = 40;
    private static final double SPACING = 0.2; // tick offset between tail samples

    private static final class Flight {
        final ServerLevel level;
        final Vec3 center;
        final List<LivingEntity> foes;
        Vec3 mark;
        int age;

        Flight(ServerLevel level, Vec3 center, Vec3 mark, List<LivingEntity> foes) {
            this.level = level;
            this.center = center;
            this.mark = mark;
            this.foes = foes;
        }

        /** The flight path at t ticks after launch (t ≤ 0 is the coil on the wielder). */
        Vec3 at(double t) {
            // The dive starts from rise(1.0), so the swoop begins exactly where the spiral ends
            // with no jump.
            Vec3 apex = rise(1.0);
            // Negative t is clamped to 0, the coil start. For t past RISE + DIVE, s is clamped to
            // 1, so the path stays on the mark.
            if (t <= RISE) return rise(Math.max(0, t) / RISE);
            double s = Math.min(1.0, (t - RISE) / DIVE);
            // Quadratic Bézier apex → peak-over-mark → mark: a graceful swoop, not a drop.
            Vec3 peak = apex.m_165921_(mark, 0.5).m_82520_(0, 2.5, 0);
            Vec3 a = apex.m_165921_(peak, s);
            Vec3 b = peak.m_165921_(mark, s);
            return a.m_165921_(b, s);
        }

        /** The wind-up spiral around the wielder. */
        Vec3 rise(double s) {
            // The spiral makes 1.25 turns while its radius shrinks from 2.3 to 1.5 blocks and it
            // climbs from 0.4 to 7.4 blocks above center.
            double a = s * 6.2831855F * 1.25;
            double r = 2.3 - 0.8 * s;
            return center.m_82520_(Math.cos(a) * r, 0.4 + s * HEIGHT, Math.sin(a) * r);
        }
    }

    private static final List<Flight> FLIGHTS = new ArrayList<>();

    private SkyLoong() {}

    /**
     * Launch the loong from {@code wielder} over {@code mark}, impacting on {@code foes}
     * (the first is struck by the main column; the rest by smaller side strokes).
     */
    public static void summon(ServerPlayer wielder, Vec3 mark, List<LivingEntity> foes) {
        // With no foes, the impact falls on the given mark.
        LivingEntity first = foes.isEmpty() ? null : foes.get(0);
        Vec3 impact = first != null
                ? first.m_20182_().m_82520_(0, first.m_20206_() * 0.6, 0) : mark;
        // The spiral and the final impact use the mark's height, not the wielder's.
        Vec3 center = new Vec3(wielder.m_20185_(), mark.f_82480_, wielder.m_20189_());
        // The foe list is copied, so later changes to the caller's list do not affect this flight.
        FLIGHTS.add(new Flight(wielder.m_284548_(), center, impact, new ArrayList<>(foes)));
        wielder.m_284548_().m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_,
                SoundEvents.f_12090_, SoundSource.PLAYERS, 0.6F, 1.6F);
        wielder.m_284548_().m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_,
                SoundEvents.f_11894_, SoundSource.PLAYERS, 0.35F, 1.8F);
    }

    /** Flights currently in the air. */
    public static int inFlight() {
        return FLIGHTS.size();
    }

    // ---- per-tick animation ---------------------------------------------------

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || FLIGHTS.isEmpty()) return;
        Iterator<Flight> it = FLIGHTS.iterator();
        while (it.hasNext()) {
            Flight f = it.next();
            // Age is incremented before drawing, so the first frame is age 1. On the frame at age
            // 22 the flight is drawn and then strikes.
            f.age++;
            // Track the first target's current position while it lives.
            LivingEntity first = f.foes.isEmpty() ? null : f.foes.get(0);
            // Once the first foe dies, the mark stays at its last tracked position.
            if (first != null && first.m_6084_()) {
                f.mark = first.m_20182_().m_82520_(0, first.m_20206_() * 0.6, 0);
            }
            draw(f);
            if (f.age >= FLIGHT) {
                strike(f);
                it.remove();
            }
        }
    }

    private static void draw(Flight f) {
        ServerLevel sl = f.level;
        // Tapering trailing tail, sampled every SPACING ticks back along the path — segments
        // overlap so the tail reads as one flowing mass.
        Vec3 prevP = null;
        for (int k = 0; k < BODY; k++) {
            double t = f.age - k * SPACING;
            // Early in the flight the tail is short. At age 3 only samples 0 to 15 exist.
            if (t < 0) break;
            Vec3 p = f.at(t);
            if (prevP != null) {
                // Width tapers from 0.42 at the head to about 0.09 at the last sample.
                float w = 0.42F - 0.34F * k / BODY;
                DivineLightEntity.beam(sl, prevP, p, BLUE, w, 2);
                DivineLightEntity.beam(sl, prevP, p, THUNDER_WHITE, w * 0.3F, 2);
                // Patchwork arcs along the body + one lateral tuft every few segments.
                if ((k + f.age) % 9 == 0) {
                    DivineLightEntity.bolt(sl, prevP, p, THUNDER_WHITE, 0.05F, 2);
                }
                if (k % 6 == 3) {
                    Vec3 seg = p.m_82546_(prevP);
                    Vec3 side = seg.m_82537_(new Vec3(0, 1, 0));
                    // A vertical segment has no horizontal cross product, so a fixed offset along
                    // x is used instead.
                    side = side.m_82556_() < 1.0E-6 ? new Vec3(0.4, 0, 0)
                            : side.m_82541_().m_82490_(0.5);
                    DivineLightEntity.beam(sl, p, p.m_82549_(side).m_82520_(0, 0.25, 0), THUNDER,
                            0.07F, 2);
                }
            }
            prevP = p;
        }

        // ---- head structure, built from discrete overlapping beams.
        Vec3 head = f.at(f.age);
        // The previous point is clamped to t = 0, so at age 1 the head faces away from the coil
        // start.
        Vec3 behind = f.at(Math.max(0, f.age - 1.0));
        Vec3 dir = head.m_82546_(behind);
        // Each fallback keeps the frame defined. A zero-length step points up, and a direction
        // parallel to up takes x as its side.
        dir = dir.m_82556_() < 1.0E-6 ? new Vec3(0, 1, 0) : dir.m_82541_();
        Vec3 side = dir.m_82537_(new Vec3(0, 1, 0));
        side = side.m_82556_() < 1.0E-6 ? new Vec3(1, 0, 0) : side.m_82541_();
        Vec3 up = side.m_82537_(dir).m_82541_();

        // Body: the fat tube of the loong.
        DivineLightEntity.beam(sl, head.m_82546_(dir.m_82490_(0.25)), head.m_82549_(dir.m_82490_(0.5)),
                BLUE, 0.36F, 2);
        DivineLightEntity.beam(sl, head.m_82546_(dir.m_82490_(0.25)), head.m_82549_(dir.m_82490_(0.5)),
                THUNDER_WHITE, 0.12F, 2);
        // Snout + horn.
        DivineLightEntity.beam(sl, head.m_82549_(dir.m_82490_(0.5)),
                head.m_82549_(dir.m_82490_(0.8)).m_82549_(up.m_82490_(-0.12)), THUNDER_WHITE, 0.22F, 2);
        for (int s = -1; s <= 1; s += 2) {
            Vec3 ws = side.m_82490_(s);
            // Wing blades — two discrete planes per side, slung low.
            DivineLightEntity.beam(sl,
                    head.m_82546_(dir.m_82490_(0.1)).m_82549_(up.m_82490_(0.12)),
                    head.m_82546_(dir.m_82490_(1.6)).m_82549_(up.m_82490_(0.8)).m_82549_(ws.m_82490_(0.35)),
                    THUNDER_WHITE, 0.25F, 2);
            DivineLightEntity.beam(sl,
                    head.m_82549_(dir.m_82490_(0.2)).m_82546_(up.m_82490_(0.2)),
                    head.m_82549_(dir.m_82490_(0.7)).m_82546_(up.m_82490_(0.25)).m_82549_(ws.m_82490_(0.2)),
                    THUNDER, 0.2F, 2);
            // Tail fluke.
            DivineLightEntity.beam(sl,
                    head.m_82549_(dir.m_82490_(0.1)).m_82549_(ws.m_82490_(0.15)),
                    head.m_82546_(dir.m_82490_(1.5)).m_82549_(ws.m_82490_(0.9)).m_82546_(up.m_82490_(0.5)),
                    THUNDER, 0.18F, 2);
        }
        // A lean spar of jagged light trailing backward.
        DivineLightEntity.bolt(sl, head,
                head.m_82546_(dir.m_82490_(1.2)).m_82549_(side.m_82490_(0.5)).m_82546_(up.m_82490_(0.3)),
                THUNDER, 0.05F, 2);

        sl.m_8767_(ParticleTypes.f_175830_, head.f_82479_, head.f_82480_, head.f_82481_,
                4, 0.3, 0.3, 0.3, 0.08);
        if (f.age % 5 == 0) {
            sl.m_6263_(null, head.f_82479_, head.f_82480_, head.f_82481_, SoundEvents.f_12521_,
                    SoundSource.PLAYERS, 0.25F, 1.8F);
        }
    }

    private static void strike(Flight f) {
        ServerLevel sl = f.level;
        Vec3 mark = f.mark;
        // The column grounds at the mark's x and z but at the height recorded when the loong was
        // summoned.
        Vec3 impact = new Vec3(mark.f_82479_, f.center.f_82480_, mark.f_82481_);
        // Main column — the loong's dive as a descending pillar of light.
        DivineLightEntity.bolt(sl, mark.m_82520_(0.3, 10.0, -0.2), impact, THUNDER_WHITE, 0.34F, 10);
        // Forked branch on the mark.
        DivineLightEntity.bolt(sl, mark.m_82520_(-0.8, 8.0, 0.6), mark, THUNDER, 0.14F, 8);
        // The rocked-ground burst, a ring star, and the impact cloud.
        DivineLightEntity.burst(sl, impact.m_82520_(0, 0.15, 0), new Vec3(0, 1, 0), 3.0,
                THUNDER, 0.16F, 10);
        DivineLightEntity.star(sl, mark, new Vec3(0, 1, 0), 2.4, THUNDER_WHITE, 8);
        sl.m_8767_(ParticleTypes.f_123747_, mark.f_82479_, mark.f_82480_, mark.f_82481_, 1, 0, 0, 0, 0);
        sl.m_8767_(ParticleTypes.f_175830_, mark.f_82479_, mark.f_82480_, mark.f_82481_,
                70, 1.0, 0.8, 1.0, 0.4);
        sl.m_6263_(null, mark.f_82479_, mark.f_82480_, mark.f_82481_, SoundEvents.f_12090_,
                SoundSource.PLAYERS, 1.0F, 1.2F);
        sl.m_6263_(null, mark.f_82479_, mark.f_82480_, mark.f_82481_, SoundEvents.f_12089_,
                SoundSource.PLAYERS, 1.0F, 0.9F);

        for (int i = 0; i < f.foes.size(); i++) {
            LivingEntity foe = f.foes.get(i);
            // Dead foes and foes now in another level are skipped and are not shocked.
            if (!foe.m_6084_() || foe.m_9236_() != sl) continue;
            // The first foe is struck only by the main column. Each later foe gets its own side
            // bolt from the mark.
            if (i > 0) {
                DivineLightEntity.bolt(sl, mark,
                        foe.m_20182_().m_82520_(0, foe.m_20206_() * 0.6, 0), THUNDER_WHITE, 0.1F, 8);
            }
            // shock() extends and never shortens, and it skips thunder-immune foes.
            ScaleShock.shock(foe, 500);
        }
    }

    /** Drops all flights in the air. */
    static void clear() {
        FLIGHTS.clear();
    }
}
