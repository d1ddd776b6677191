package com.elneren.wukong.boss.hundredeyed;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * The flying sword. One entity, four behaviours:
 * <ul>
 *   <li>HALO  — a slow orbit above the Daoist.</li>
 *   <li>DIVE  — launched at a target, cutting foes on its path, and sticks where it hits a block.</li>
 *   <li>THROWN — arcs from a launch spot to a landing spot, then sticks there.</li>
 *   <li>STUCK — embedded for a while, then removed.</li>
 * </ul>
 */
public class FlyingSwordEntity extends HundredEyedEffect {

    /**
     * Mode ids travel through DATA_MODE. The server tick treats any value other than HALO, DIVE or
     * THROWN as stuck.
     */
    public static final int HALO = 0;
    public static final int DIVE = 1;
    public static final int THROWN = 2;
    public static final int STUCK = 3;

    private static final EntityDataAccessor<Integer> DATA_MODE =
            SynchedEntityData.m_135353_(FlyingSwordEntity.class, EntityDataSerializers.f_135028_);
    /** Set for thrown swords. */
    private static final EntityDataAccessor<Boolean> DATA_OWN =
            SynchedEntityData.m_135353_(FlyingSwordEntity.class, EntityDataSerializers.f_135035_);

    private int index;
    /**
     * Divides the circle in haloSpot and in the halo yaw. The default of 1 keeps blades not made
     * by halo() off a zero divisor.
     */
    private int count = 1;
    private float damage;
    // The throw arc: launch spot -> landing spot, and how many ticks it flies.
    private Vec3 from = Vec3.f_82478_, to = Vec3.f_82478_;
    /**
     * Divides age in the THROWN step, so it must stay at 1 or more.
     */
    private int flight = 1;

    /**
     * Counts every tick on both sides from spawn and is never reset on a mode change, so the HALO
     * and DIVE limits count from spawn.
     */
    private int age;
    private int stuckFor;
    private int stayStuck = 40;   // ticks it stays stuck before it is removed

    public FlyingSwordEntity(EntityType<? extends FlyingSwordEntity> type, Level level) {
        super(type, level);
    }

    /** Spawn an orbiting blade. */
    public static FlyingSwordEntity halo(Level level, HundredEyedEntity owner, int index, int count, float damage) {
        FlyingSwordEntity sword = new FlyingSwordEntity(HundredEyedRegistry.FLYING_SWORD.get(), level);
        sword.setOwner(owner);
        sword.index = index;
        sword.count = count;
        sword.damage = damage;
        // Starts at its first orbit spot (age 0), with the same -90 pitch the HALO tick keeps.
        Vec3 at = sword.haloSpot(0);
        sword.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, 0, -90);
        level.m_7967_(sword);
        return sword;
    }

    /** Spawn a thrown blade that arcs to a landing point and sticks there. */
    public static FlyingSwordEntity thrown(Level level, HundredEyedEntity owner, Vec3 start, Vec3 landAt,
                                           int ticks, float damage) {
        FlyingSwordEntity sword = new FlyingSwordEntity(HundredEyedRegistry.FLYING_SWORD.get(), level);
        sword.setOwner(owner);
        sword.f_19804_.m_135381_(DATA_MODE, THROWN);
        sword.f_19804_.m_135381_(DATA_OWN, true);
        sword.from = start;
        sword.to = landAt;
        // A throw of 0 ticks becomes 1, so the blade lands on its first server tick instead of
        // dividing by zero.
        sword.flight = Math.max(1, ticks);
        sword.damage = damage;
        // Thrown swords stay stuck much longer than dived ones.
        sword.stayStuck = 260;
        sword.m_7678_(start.f_82479_, start.f_82480_, start.f_82481_, owner.m_146908_(), 0);
        level.m_7967_(sword);
        return sword;
    }

    public int mode() {
        return f_19804_.m_135370_(DATA_MODE);
    }

    /** Whether this blade was thrown. */
    public boolean own() {
        return f_19804_.m_135370_(DATA_OWN);
    }

    // ---- Halo ----

    private Vec3 haloSpot(float partial) {
        // Without an owner the blade just stays where it is.
        if (owner == null) return m_20182_();
        // Example: with count 4, blade 1 sits a quarter turn (pi/2) from blade 0.
        float spread = index * 6.2831855F / count;
        // Adds the body yaw in radians and 0.04 rad per tick, so one orbit takes about 157 ticks.
        double angle = owner.f_20883_ * 0.017453292F + spread + (age + partial) * 0.04d;
        double radius = 2.8d;
        // Bobs between 4.35 and 4.85 blocks up. The index shifts the phase so blades don't bob in
        // step.
        double height = 4.6d + Math.sin((age + partial) * 0.15d + index) * 0.25d;
        return owner.m_20182_().m_82520_(Math.cos(angle) * radius, height, Math.sin(angle) * radius);
    }

    /** Launch a halo blade as a dive at {@code target}. */
    public void dive(LivingEntity target) {
        // Aims at 40% of the target's height, for example 0.72 above the feet of a 1.8-tall
        // target.
        Vec3 goal = target.m_20182_().m_82520_(0, target.m_20206_() * 0.4d, 0);
        // Direction only, scaled to a fixed 1.5 blocks per tick whatever the distance.
        Vec3 drive = goal.m_82546_(m_20182_()).m_82541_().m_82490_(1.5d);
        m_20256_(drive);
        point(drive);
        f_19804_.m_135381_(DATA_MODE, DIVE);
        f_19812_ = true;
        m_5496_(SoundEvents.f_12520_, 1.2f, 1.3f);
    }

    private void point(Vec3 movement) {
        // 57.29... turns radians into degrees. The -90 is there because yaw 0 faces +Z while
        // atan2(z, x) is 0 along +X.
        float yaw = (float) (Mth.m_14136_(movement.f_82481_, movement.f_82479_) * 57.2957763671875) - 90;
        float pitch = (float) -(Mth.m_14136_(movement.f_82480_,
                Math.sqrt(movement.f_82479_ * movement.f_82479_ + movement.f_82481_ * movement.f_82481_))
                * 57.2957763671875);
        m_146922_(yaw);
        m_146926_(pitch);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        age++;
        if (m_9236_().f_46443_) {
            // Clients carry a diving blade along its velocity themselves.
            if (mode() == DIVE) m_146884_(m_20182_().m_82549_(m_20184_()));
            // A faint trail while the blade isn't stuck.
            if (mode() != STUCK && f_19796_.m_188503_(2) == 0)
                m_9236_().m_7106_(ParticleTypes.f_123810_, m_20185_(), m_20186_(), m_20189_(), 0, 0, 0);
            return;
        }

        // Only reached on the server, since clients returned above.
        if (orphaned()) {
            m_146870_();
            return;
        }

        switch (mode()) {
            case HALO -> {
                Vec3 spot = haloSpot(0);
                m_6034_(spot.f_82479_, spot.f_82480_, spot.f_82481_);
                m_146926_(-90);
                // Turns the blades 360/count degrees apart around his body yaw, for example 90
                // degrees for four.
                m_146922_(owner.f_20883_ + 360f * index / count);
                // Removed if it was never launched.
                if (age > 200) m_146870_();
            }
            case DIVE -> {
                Vec3 drive = m_20184_();
                Vec3 at = m_20182_();
                Vec3 ahead = at.m_82549_(drive);
                // The blade's tip: cut anyone it passes through.
                AABB path = new AABB(at, ahead).m_82400_(0.5);
                for (LivingEntity hit : m_9236_().m_6443_(LivingEntity.class, path, owner::isFoe)) {
                    if (hit.m_20191_().m_82400_(0.4).m_82371_(at, ahead).isPresent()) {
                        // A foe still on the path next tick is cut again, because hit() clears its
                        // invulnerability ticks.
                        hit(hit, damage, drive, 0.5, 0.1);
                        ((ServerLevel) m_9236_()).m_8767_(ParticleTypes.f_123797_, hit.m_20185_(),
                                hit.m_20227_(0.5), hit.m_20189_(), 10, 0.3, 0.3, 0.3, 0.2);
                    }
                }
                // Blocks are tested after foes, so a foe standing against a wall is still cut on
                // the tick the blade sticks.
                HitResult strikes = m_9236_().m_45547_(new ClipContext(at, ahead,
                        ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
                if (strikes.m_6662_() != HitResult.Type.MISS) {
                    // Backs off 0.3 along the flight so the blade rests at the surface rather than
                    // inside the block.
                    stick(strikes.m_82450_().m_82546_(drive.m_82541_().m_82490_(0.3)));
                    return;
                }
                m_146884_(ahead);
                // A missed dive doesn't fly forever.
                if (age > 80) m_146870_();
            }
            case THROWN -> {
                // Runs 0 to 1 over flight ticks and holds at 1.
                float progress = Math.min(1f, (float) age / flight);
                // The parabola 16·p·(1−p) peaks at p = 0.5, 4 blocks above the straight line.
                Vec3 arc = from.m_165921_(to, progress).m_82520_(0, 16.0 * progress * (1 - progress), 0);
                // Used only as the knockback direction.
                Vec3 move = arc.m_82546_(m_20182_());
                // Cut any foe it passes on the way.
                for (LivingEntity hit : m_9236_().m_6443_(LivingEntity.class,
                        m_20191_().m_82400_(0.8), owner::isFoe)) {
                    // No clip test here: every foe inside the 0.8-grown box is hit on each tick it
                    // stays there.
                    hit(hit, damage, move, 0.4, 0.1);
                }
                m_6034_(arc.f_82479_, arc.f_82480_, arc.f_82481_);
                // Spins 47 degrees a tick while in flight.
                m_146922_(m_146908_() + 47);
                if (progress >= 1) {
                    stick(to.m_82520_(0, 0.9, 0)); // sticks a little above the landing spot
                    m_146926_(90);
                }
            }
            default -> {
                // Removal comes after stayStuck + 1 stuck ticks: 41 for dives, 261 for throws.
                stuckFor++;
                if (stuckFor > stayStuck) m_146870_();
            }
        }
    }

    private void stick(Vec3 where) {
        m_6034_(where.f_82479_, where.f_82480_, where.f_82481_);
        m_20256_(Vec3.f_82478_);
        f_19804_.m_135381_(DATA_MODE, STUCK);
        if (m_9236_() instanceof ServerLevel sl) {
            // Debris comes from the block 0.6 below the stick point. Air gives none, but the sound
            // still plays.
            BlockState ground = sl.m_8055_(BlockPos.m_274561_(where.f_82479_, where.f_82480_ - 0.6, where.f_82481_));
            if (!ground.m_60795_())
                sl.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, ground),
                        where.f_82479_, where.f_82480_ - 0.3, where.f_82481_, 14, 0.25, 0.1, 0.25, 0.15);
            sl.m_6263_(null, where.f_82479_, where.f_82480_, where.f_82481_, SoundEvents.f_12515_, SoundSource.HOSTILE,
                    1f, 0.8f);
        }
    }

    @Override
    protected void m_8097_() {
        // A new blade starts as a halo blade, not thrown.
        f_19804_.m_135372_(DATA_MODE, HALO);
        f_19804_.m_135372_(DATA_OWN, false);
    }
}
