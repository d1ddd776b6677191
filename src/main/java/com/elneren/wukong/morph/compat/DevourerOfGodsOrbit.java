package com.elneren.wukong.morph.compat;

import it.yuruni.dog.DogConfig;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * The laser orbit, driven on the server: the player first flies to the nearest point of a sphere of
 * radius 20 around the target, then rides a precessing orbit around it while firing laser volleys.
 * The orbit ends once the configured number of volleys has fired and lingered out, or at the
 * (tempo-scaled) duration cap.
 */
final class DevourerOfGodsOrbit {

    /** Hard cap on the orbit phase, scaled by tempo. */
    private static final int LASER_DURATION_CAP_TICKS = 500;
    /** Ticks to keep orbiting after the last volley's schedule has run out. */
    static final int LASER_EXIT_LINGER_TICKS = 25;
    /**
     * How long the player may fly towards the orbit before the orbit is established anyway.
     */
    static final int LASER_APPROACH_TIMEOUT_TICKS = 60;
    static final double LASER_ORBIT_SPEED = 2.8;

    private static final double LASER_APPROACH_TURN_RATE_DEG = 25.0;
    private static final double LASER_APPROACH_ARRIVE_RADIUS = 4.0;   // close enough to establish
    private static final double LASER_CENTER_LERP           = 0.05;   // per-tick centre tracking towards the target
    private static final double LASER_PRECESSION_DEG_PER_TICK = 2.0;  // rotation of the orbit plane per tick
    /** Delay before the first volley, scaled by tempo. */
    static final int LASER_FIRST_VOLLEY_TICK = 20;
    /** Per-player orbit state. */
    private static final class Orbit {
        final LivingEntity target;
        Vec3 centre;            // the tracked centre the player orbits
        double phi;             // the orbit plane's rotation around the vertical axis
        double theta;           // the player's angle within the orbit plane
        boolean approaching = true; // still flying towards the orbit
        int approachTicks;
        int orbitTicks;         // ticks since the orbit was established
        int volleyIndex;        // how many volleys have fired
        int nextVolleyTick;     // orbitTicks at/after which the next volley may fire
        Vec3 heading;           // current flight direction during the approach

        Orbit(LivingEntity target, Vec3 centre, double phi, Vec3 heading) {
            this.target = target;
            this.centre = centre;
            this.phi = phi;
            this.heading = heading;
        }
    }

    /**
     * One orbit per player; start() replaces any existing entry. Weak keys let an entry go once
     * its player object is no longer referenced elsewhere.
     */
    private static final Map<ServerPlayer, Orbit> ORBITS = new WeakHashMap<>();

    static boolean active(ServerPlayer player) {
        return ORBITS.containsKey(player);
    }

    /** How many volleys this orbit has fired. */
    static int volleys(ServerPlayer player) {
        Orbit o = ORBITS.get(player);
        return o == null ? 0 : o.volleyIndex;
    }

    /**
     * Start the orbit around {@code target} with a random plane rotation, set the laser bit and return
     * the maximum duration (ticks): the approach timeout plus the tempo-scaled cap.
     */
    static int start(ServerPlayer player, LivingEntity target) {
        ServerLevel level = player.m_284548_();
        ORBITS.put(player, new Orbit(target,
                DevourerOfGodsCompat.liftOrbitCentre(level, target.m_20182_()),
                player.m_217043_().m_188500_() * Math.PI * 2, player.m_20154_()));
        DevourerOfGodsCompat.setBits(player, DevourerOfGodsPhase.LASER, true);
        // The cast truncates. For example, tempo 1.0 gives 60 + 500 = 560 ticks and tempo 0.5
        // gives 60 + 250 = 310.
        return LASER_APPROACH_TIMEOUT_TICKS
                + (int) (LASER_DURATION_CAP_TICKS * DevourerOfGodsCompat.tempo(player));
    }

    /** Forget the orbit and clear the laser bit. */
    static void end(ServerPlayer player) {
        // The laser bit is cleared only when an orbit existed, so calling this on an idle player
        // leaves the bits alone.
        if (ORBITS.remove(player) != null) DevourerOfGodsCompat.setBits(player, DevourerOfGodsPhase.LASER, false);
    }

    /**
     * Forget the orbit WITHOUT clearing the laser bit.
     */
    static void reset(ServerPlayer player) {
        // The laser bit stays set, so whoever calls this owns clearing it.
        ORBITS.remove(player);
    }

    /**
     * Advance the orbit one server tick: approach the orbit, or ride it, fire volleys on schedule and
     * end when done.
     */
    static void tick(ServerPlayer player) {
        Orbit o = ORBITS.get(player);
        if (o == null) return;
        // Any failed check on player or target ends the orbit and clears the bit before anything
        // moves this tick.
        if (!player.m_6084_() || !o.target.m_6084_() || o.target.m_213877_()
                || o.target.m_9236_() != player.m_9236_()) {
            end(player);
            return;
        }
        ServerLevel level = player.m_284548_();
        double tempo = DevourerOfGodsCompat.tempo(player);

        // u is the horizontal unit vector at angle phi and v is world up, so the orbit plane is
        // always vertical.
        Vec3 u = new Vec3(Math.cos(o.phi), 0, Math.sin(o.phi));
        Vec3 v = new Vec3(0.0, 1.0, 0.0);

        if (o.approaching) {
            // PHASE 1 — fly to the point of the orbit circle nearest to the player.
            Vec3 rel = player.m_20182_().m_82546_(o.centre);
            Vec3 planar = u.m_82490_(rel.m_82526_(u)).m_82549_(v.m_82490_(rel.m_82526_(v)));   // projection onto the orbit plane
            if (planar.m_82556_() < 1.0e-6) planar = u;                  // no usable projection: any direction works
            // The radius 20 must match the phase-two radius and the theta step below.
            Vec3 nearest = o.centre.m_82549_(planar.m_82541_().m_82490_(20.0));
            steer(player, o, nearest);
            o.approachTicks++;
            boolean arrived = player.m_20182_().m_82557_(nearest)
                    < LASER_APPROACH_ARRIVE_RADIUS * LASER_APPROACH_ARRIVE_RADIUS;
            // On timeout the orbit starts wherever the player is, and the first orbit tick sets
            // velocity to the whole gap to the circle.
            if (arrived || o.approachTicks >= LASER_APPROACH_TIMEOUT_TICKS) {
                // Seed θ with the player's current angle in the orbit plane.
                o.theta = Math.atan2(rel.m_82526_(v), rel.m_82526_(u));
                o.approaching = false;
                o.orbitTicks = 0;
                // The first volley waits on orbit ticks only, e.g. tempo 1.5 gives 30.
                o.nextVolleyTick = (int) (LASER_FIRST_VOLLEY_TICK * tempo);
            }
            // No volleys or end checks run while approaching; only the timeout bounds this phase.
            return;
        }

        // PHASE 2 — ride the orbit. The centre trails the target, the plane precesses (φ) and the
        // player advances along it (θ).
        o.orbitTicks++;
        o.centre = DevourerOfGodsCompat.liftOrbitCentre(level,
                o.centre.m_165921_(o.target.m_20182_(), LASER_CENTER_LERP));
        o.phi += Math.toRadians(LASER_PRECESSION_DEG_PER_TICK);
        // 2.8 / 20 = 0.14 rad per tick, an arc of about 2.8 blocks, so one lap takes about 45
        // ticks before precession.
        o.theta += LASER_ORBIT_SPEED / 20.0; // angular step for the orbit speed at radius 20
        u = new Vec3(Math.cos(o.phi), 0, Math.sin(o.phi));                  // the basis after precession
        Vec3 newPos = o.centre
                .m_82549_(u.m_82490_(Math.cos(o.theta) * 20.0))
                .m_82549_(v.m_82490_(Math.sin(o.theta) * 20.0));
        // Velocity is the exact offset to the next circle point, not a fixed speed.
        player.m_20256_(newPos.m_82546_(player.m_20182_()));
        player.f_19864_ = true;
        DevourerOfGodsCompat.containTarget(o.target, o.centre);

        int maxVolleys = DogConfig.COMMON.laserVolleyCount.get();
        // At most one volley per tick. A count of 0 fires none, and the orbit ends after the
        // first-volley delay plus the linger.
        if (o.volleyIndex < maxVolleys && o.orbitTicks >= o.nextVolleyTick) {
            DevourerOfGodsCompat.Fired fired = DevourerOfGodsCompat.volley(player, o.target,
                    o.target.m_20182_(), o.target.m_146892_());
            o.volleyIndex++;
            // Schedule the next volley after this one's final burst (or its telegraph when there is
            // no volley object) plus the gap.
            int finalBurstStart = fired.volley() != null
                    ? fired.volley().getFinalBurstStartTicks() : fired.telegraph();
            // For example, orbitTicks 20, final burst start 30 and gap 10 schedule the next volley
            // at 60.
            o.nextVolleyTick = o.orbitTicks + finalBurstStart + fired.gap();
        }

        // END — all volleys fired and their schedule plus the linger has run out, or the cap is reached.
        boolean done = o.volleyIndex >= maxVolleys && o.orbitTicks >= o.nextVolleyTick + LASER_EXIT_LINGER_TICKS;
        // With the last volley scheduled at 60, done turns true at 85; the cap is 500 orbit ticks
        // at tempo 1.
        if (done || o.orbitTicks >= (int) (LASER_DURATION_CAP_TICKS * tempo)) end(player);
    }

    /** Turn towards {@code goal} at the approach turn rate and drive at the orbit speed. */
    private static void steer(ServerPlayer player, Orbit o, Vec3 goal) {
        Vec3 desired = goal.m_82546_(player.m_20182_());
        // A zero-length goal offset leaves heading and velocity unchanged this tick.
        if (desired.m_82556_() < 1.0e-6) return;
        o.heading = liftFromGround(player,
                DevourerOfGodsCompat.bendToward(o.heading, desired.m_82541_(), LASER_APPROACH_TURN_RATE_DEG));
        DevourerOfGodsCompat.drive(player, o.heading, LASER_ORBIT_SPEED);
    }

    /**
     * Bend a heading upward when the player is below the configured clearance over the
     * {@code MOTION_BLOCKING_NO_LEAVES} heightmap; leave it untouched otherwise.
     */
    static Vec3 liftFromGround(ServerPlayer player, Vec3 dir) {
        double strength = DogConfig.COMMON.groundAvoidance.get();
        if (strength <= 0) return dir;   // disabled
        double clearance = DogConfig.COMMON.groundClearance.get();
        double floor = player.m_9236_().m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                Mth.m_14107_(player.m_20185_()), Mth.m_14107_(player.m_20189_())) + clearance;
        // A positive depth means the player is below heightmap plus clearance.
        double depth = floor - player.m_20186_();
        if (depth <= 0) return dir; // above the clearance
        // Lift grows with how far below the clearance the player is, up to full strength.
        double lift = Mth.m_14008_(depth / Math.max(1.0, clearance), 0.0, 1.0) * strength;
        Vec3 lifted = dir.m_82520_(0.0, lift, 0.0);
        // The result is unit length; if the sum cancels out, the original dir is returned.
        return lifted.m_82556_() < 1.0e-6 ? dir : lifted.m_82541_();
    }

    private DevourerOfGodsOrbit() {}
}
