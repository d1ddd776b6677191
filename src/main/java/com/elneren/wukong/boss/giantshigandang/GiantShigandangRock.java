/*
 * Moves a thrown rock along a fixed formula instead of physics. spawn writes the start, target,
 * flight time and size into synced data. Each tick, on both sides, the position is recomputed from
 * pathAt using the entity's tick count as the age, so client and server follow the same path
 * without position updates. The server adds dust at launch and on arrival and then discards the
 * rock; clients only trail dust.
 */
package com.elneren.wukong.boss.giantshigandang;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/** A thrown rock: it arcs from its start point to its target over a set number of ticks and bursts
 *  into dust on arrival. Start, target, flight time and size are synced to the client. */
public class GiantShigandangRock extends Entity {

    private static final EntityDataAccessor<Vector3f> DATA_FROM =
            SynchedEntityData.m_135353_(GiantShigandangRock.class, EntityDataSerializers.f_268676_);
    private static final EntityDataAccessor<Vector3f> DATA_TO =
            SynchedEntityData.m_135353_(GiantShigandangRock.class, EntityDataSerializers.f_268676_);
    private static final EntityDataAccessor<Integer> DATA_TICKS =
            SynchedEntityData.m_135353_(GiantShigandangRock.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> DATA_SIZE =
            SynchedEntityData.m_135353_(GiantShigandangRock.class, EntityDataSerializers.f_135029_);

    public GiantShigandangRock(EntityType<? extends GiantShigandangRock> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.f_19811_ = true;
        this.m_20242_(true);
    }

    public static void spawn(Level level, Vec3 from, Vec3 to, int flightTicks, float size) {
        GiantShigandangRock rock = GiantShigandangRegistry.ROCK.get().m_20615_(level);
        // If m_20615_ yields null, the method returns quietly and the caller is not told that
        // nothing was spawned.
        if (rock == null) {
            return;
        }
        // The yaw is random in [0, 360) degrees from the level's random source, so rocks do not
        // all face the same way.
        rock.m_7678_(from.f_82479_, from.f_82480_, from.f_82481_,
                level.f_46441_.m_188501_() * 360.0F, 0.0F);
        rock.f_19804_.m_135381_(DATA_FROM, from.m_252839_());
        rock.f_19804_.m_135381_(DATA_TO, to.m_252839_());
        // The 4-tick floor keeps the divisor in pathAt above zero. A request of 0 or a negative
        // value becomes a 4-tick flight.
        rock.f_19804_.m_135381_(DATA_TICKS, Math.max(4, flightTicks));
        // size is only stored here for size() to read; the motion code never uses it.
        rock.f_19804_.m_135381_(DATA_SIZE, size);
        level.m_7967_(rock);
    }

    public float size() {
        return this.f_19804_.m_135370_(DATA_SIZE);
    }

    /** Path position at a given age. The rock eases from start to target while its height follows a
     *  rising-then-falling arc over its flight. */
    public Vec3 pathAt(float age) {
        Vec3 from = new Vec3(this.f_19804_.m_135370_(DATA_FROM));
        Vec3 to = new Vec3(this.f_19804_.m_135370_(DATA_TO));
        // Clamping to 1 keeps any age past the flight time pinned at the target.
        float t = Mth.m_14036_(age / (float) this.f_19804_.m_135370_(DATA_TICKS), 0.0F, 1.0F);
        // Smooth ease-in: 0 at t = 0, 1 at t = 1, and 0.25 × 1.25 = 0.3125 at t = 0.5, so the rock
        // starts slowly and speeds up.
        double eased = t * t * (1.5 - 0.5 * t);
        // The sine reaches 1 at t = 1/2.2 ≈ 0.455, where the lift is 2.5 × 0.545 ≈ 1.36 blocks.
        // After that, min caps the sine at 1 and the lift falls linearly with (1 − t) to 0, so the
        // rock lands exactly on the target.
        double arc = Math.sin(Math.min(1.0, t * 2.2) * Math.PI * 0.5) * 2.5 * (1.0 - t);
        return from.m_165921_(to, eased).m_82520_(0.0, arc, 0.0);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Positioning from the tick count, rather than stepping from the last position, lets late
        // or missed ticks land on the same path.
        Vec3 pos = pathAt(this.f_19797_);
        this.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);

        if (this.m_9236_() instanceof ServerLevel sl) {
            // Checking for tick 1 makes the launch puff fire once.
            if (this.f_19797_ == 1) {
                /* A puff of dust as the throw begins. */
                GiantShigandangEntity.farParticles(sl, ParticleTypes.f_123759_,
                        pos.f_82479_, pos.f_82480_, pos.f_82481_, 4, 0.3, 0.1, 0.3, 0.02);
            }
            // Using >= instead of == still ends the flight on a tick that passes the limit.
            // Removal happens only on the server side.
            if (this.f_19797_ >= this.f_19804_.m_135370_(DATA_TICKS)) {
                /* Burst of dust on arrival, then the rock is gone. */
                GiantShigandangEntity.farParticles(sl, ParticleTypes.f_123762_,
                        pos.f_82479_, pos.f_82480_, pos.f_82481_, 4, 0.3, 0.3, 0.3, 0.01);
                this.m_146870_();
            }
        } else if (this.f_19796_.m_188503_(3) == 0) {
            this.m_9236_().m_7106_(ParticleTypes.f_123762_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 0.0, 0.0, 0.0);
        }
    }

    @Override
    public AABB m_6921_() {
        // Returns the rock's box grown by 2.0 on every side, larger than the collision box.
        return this.m_20191_().m_82400_(2.0);
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_FROM, new Vector3f());
        this.f_19804_.m_135372_(DATA_TO, new Vector3f());
        // These placeholders (zero vectors, 40 ticks, size 1.0) hold only until spawn overwrites
        // them.
        this.f_19804_.m_135372_(DATA_TICKS, 40);
        this.f_19804_.m_135372_(DATA_SIZE, 1.0F);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
    }

    @Override
    public boolean m_142391_() {
        return false;
    }

    @Override
    public boolean m_6087_() {
        return false;
    }

    @Override
    public boolean m_6094_() {
        return false;
    }
}
