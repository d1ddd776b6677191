/*
 * Lightning orbs that circle a boss and can then be thrown onto a spot. summon() places each orb
 * by index on a ring around the owner. launch() records a start point, target, travel time and
 * launch tick in synced data. Each tick, both client and server compute the position from that
 * data with where(). This gives a circle around the owner's feet while DATA_LAUNCH holds ORBITING,
 * and an arc to the target afterwards. Only the server ends orbs: it fizzles unlaunched ones when
 * the owner stops keeping them or after 200 ticks. It bursts launched ones at the target through
 * the owner's zap and thunder flash once the travel time has passed.
 */
package com.elneren.wukong.boss.kangjinstar;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class KangJinStarOrbEntity extends Entity {

    /**
     * Value of DATA_LAUNCH while the orb still circles; launch() replaces it with the launch tick.
     */
    public static final int ORBITING = -1;
    public static final double ORBIT_RADIUS = 1.9;
    public static final double ORBIT_UP = 1.5;
    public static final double BURST_RADIUS = 2.2;

    /**
     * Every input to the path is synced, including the owner's id, so the client can compute the
     * same position through where().
     */
    private static final EntityDataAccessor<Integer> DATA_OWNER =
            SynchedEntityData.m_135353_(KangJinStarOrbEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_INDEX =
            SynchedEntityData.m_135353_(KangJinStarOrbEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_COUNT =
            SynchedEntityData.m_135353_(KangJinStarOrbEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_LAUNCH =
            SynchedEntityData.m_135353_(KangJinStarOrbEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Vector3f> DATA_FROM =
            SynchedEntityData.m_135353_(KangJinStarOrbEntity.class, EntityDataSerializers.f_268676_);
    private static final EntityDataAccessor<Vector3f> DATA_TO =
            SynchedEntityData.m_135353_(KangJinStarOrbEntity.class, EntityDataSerializers.f_268676_);
    private static final EntityDataAccessor<Integer> DATA_TRAVEL =
            SynchedEntityData.m_135353_(KangJinStarOrbEntity.class, EntityDataSerializers.f_135028_);

    /**
     * Set only by summon(), so an orb created any other way is discarded on its first server tick.
     */
    @Nullable private KangJinStarEntity owner;
    private float strength;

    public KangJinStarOrbEntity(EntityType<? extends KangJinStarOrbEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.f_19850_ = true;
        this.m_20242_(true);
    }

    // ── Authoring ─────────────────────────────────────────────────────────────

    public static KangJinStarOrbEntity summon(KangJinStarEntity owner, int index, int count, float strength) {
        KangJinStarOrbEntity orb = new KangJinStarOrbEntity(KangJinStarRegistry.ORB.get(), owner.m_9236_());
        orb.owner = owner;
        orb.strength = strength;
        orb.f_19804_.m_135381_(DATA_OWNER, owner.m_19879_());
        orb.f_19804_.m_135381_(DATA_INDEX, index);
        orb.f_19804_.m_135381_(DATA_COUNT, count);
        // Starts at its slot's age-0 point on the circle.
        Vec3 at = orbitPoint(owner.m_20182_(), index, count, 0);
        orb.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, 0, 0);
        owner.m_9236_().m_7967_(orb);
        return orb;
    }

    /** Point on the circle around the owner; used on both client and server. */
    public static Vec3 orbitPoint(Vec3 center, int index, int count, float age) {
        // Orbs are spread evenly by index and turn 0.14 radians per tick, a full circle in about
        // 45 ticks; five orbs start 72 degrees apart. count is clamped to 1 so that 0 cannot
        // divide by zero. Height bobs by 0.25 around 1.5 above the centre.
        double angle = index * Math.PI * 2 / Math.max(1, count) + age * 0.14;
        return center.m_82520_(Math.cos(angle) * ORBIT_RADIUS, ORBIT_UP + 0.25 * Math.sin(age * 0.2 + index),
                Math.sin(angle) * ORBIT_RADIUS);
    }

    /** Sends the orb on an arc to the given spot, landing after the given number of ticks. */
    public void launch(Vec3 at, int travel) {
        // The current position becomes the start of the arc, so the orb flies from wherever it was
        // on its circle.
        this.f_19804_.m_135381_(DATA_FROM, m_20182_().m_252839_());
        this.f_19804_.m_135381_(DATA_TO, at.m_252839_());
        // Flight time is at least 4 ticks.
        this.f_19804_.m_135381_(DATA_TRAVEL, Math.max(4, travel));
        // Storing the current tick also ends orbiting, because launched() compares this value with
        // ORBITING.
        this.f_19804_.m_135381_(DATA_LAUNCH, f_19797_);
        m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_11898_,
                SoundSource.HOSTILE, 0.8F, 1.8F);
    }

    public boolean launched() {
        return this.f_19804_.m_135370_(DATA_LAUNCH) != ORBITING;
    }

    /** Whether this orb was summoned by the given boss. */
    public boolean ownedBy(KangJinStarEntity boss) {
        return this.owner == boss;
    }

    // ── Motion ────────────────────────────────────────────────────────────────

    /** Where the orb is at the given age. */
    public Vec3 where(float age, @Nullable Vec3 ownerFeet) {
        int launch = this.f_19804_.m_135370_(DATA_LAUNCH);
        // Before launch, the orb follows the circle around the owner's feet, or stays where it is
        // if the owner is not found.
        if (launch == ORBITING)
            return ownerFeet == null ? m_20182_()
                    : orbitPoint(ownerFeet, this.f_19804_.m_135370_(DATA_INDEX), this.f_19804_.m_135370_(DATA_COUNT), age);
        Vec3 from = new Vec3(this.f_19804_.m_135370_(DATA_FROM));
        Vec3 to = new Vec3(this.f_19804_.m_135370_(DATA_TO));
        // f is the flight fraction clamped to 0..1, so after travel ticks the orb rests on the
        // target.
        float f = Mth.m_14036_((age - launch) / (float) this.f_19804_.m_135370_(DATA_TRAVEL), 0, 1);
        // Rises above the higher end over the first 55% of the flight, then drops onto the target.
        double climb = 6.0;
        double top = Math.max(from.f_82480_, to.f_82480_) + climb;
        // The first 55% of the time covers 45% of the horizontal distance and the rest covers 55%.
        // At f = 0.775 the orb is 72.5% of the way across and a quarter of the way down from the
        // top, because the descent uses the square of its own fraction.
        double horizontal = f < 0.55F ? f / 0.55F * 0.45 : 0.45 + (f - 0.55F) / 0.45F * 0.55;
        double y = f < 0.55F ? Mth.m_14139_(Math.sin(f / 0.55F * Math.PI * 0.5), from.f_82480_, top)
                : Mth.m_14139_((f - 0.55F) / 0.45F * ((f - 0.55F) / 0.45F), top, to.f_82480_);
        return new Vec3(Mth.m_14139_(horizontal, from.f_82479_, to.f_82479_), y, Mth.m_14139_(horizontal, from.f_82481_, to.f_82481_));
    }

    public Vec3 target() {
        return new Vec3(this.f_19804_.m_135370_(DATA_TO));
    }

    public int ownerId() {
        return this.f_19804_.m_135370_(DATA_OWNER);
    }

    public int launchTick() {
        return this.f_19804_.m_135370_(DATA_LAUNCH);
    }

    public int travel() {
        return this.f_19804_.m_135370_(DATA_TRAVEL);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // The owner is looked up by the synced id on both sides, and the orb is moved to the
        // where() position every tick.
        Entity ownerEntity = m_9236_().m_6815_(ownerId());
        Vec3 at = where(f_19797_, ownerEntity == null ? null : ownerEntity.m_20182_());
        this.m_6034_(at.f_82479_, at.f_82480_, at.f_82481_);
        // Clients add a spark on about half the ticks and never run the fizzle or burst logic.
        if (m_9236_().m_5776_()) {
            if (f_19796_.m_188503_(2) == 0)
                m_9236_().m_7106_(ParticleTypes.f_175830_, at.f_82479_ + f_19796_.m_188583_() * 0.2,
                        at.f_82480_ + f_19796_.m_188583_() * 0.2, at.f_82481_ + f_19796_.m_188583_() * 0.2,
                        0, 0, 0);
            return;
        }
        if (owner == null || !owner.m_6084_()) {
            m_146870_();
            return;
        }
        if (!launched()) {
            // An unlaunched orb fizzles with a burst of eight particles once the owner stops
            // keeping balls or after 200 ticks.
            if (!owner.keepsBalls() || f_19797_ > 200) {
                ((ServerLevel) m_9236_()).m_8767_(ParticleTypes.f_175830_, at.f_82479_, at.f_82480_, at.f_82481_, 8, 0.2, 0.2, 0.2, 0.1);
                m_146870_();
            }
            return;
        }
        // Launched at tick 60 with travel 20, the orb bursts at tick 80, where where() has reached
        // the target.
        if (f_19797_ >= launchTick() + travel()) {
            ServerLevel level = (ServerLevel) m_9236_();
            Vec3 spot = target();
            owner.zap(spot, BURST_RADIUS, strength, 0.6, 0.3);
            owner.thunderFlash(level, spot, BURST_RADIUS, 1, false);
            level.m_6263_(null, spot.f_82479_, spot.f_82480_, spot.f_82481_, SoundEvents.f_12089_,
                    SoundSource.HOSTILE, 1.4F, 1.0F + f_19796_.m_188501_() * 0.3F);
            m_146870_();
        }
    }

    @Override
    protected void m_8097_() {
        // A fresh orb has no owner id and starts as ORBITING, so it circles until launch().
        this.f_19804_.m_135372_(DATA_OWNER, -1);
        this.f_19804_.m_135372_(DATA_INDEX, 0);
        this.f_19804_.m_135372_(DATA_COUNT, 5);
        this.f_19804_.m_135372_(DATA_LAUNCH, ORBITING);
        this.f_19804_.m_135372_(DATA_FROM, new Vector3f());
        this.f_19804_.m_135372_(DATA_TO, new Vector3f());
        this.f_19804_.m_135372_(DATA_TRAVEL, 20);
    }

    @Override public boolean m_6087_() { return false; }
    @Override public boolean m_6094_() { return false; }
    @Override protected boolean m_7310_(Entity passenger) { return false; }
    /**
     * The culling box grows by 4 sideways and 8 vertically.
     */
    @Override public AABB m_6921_() { return m_20191_().m_82377_(4, 8, 4); }
    @Override public boolean m_6783_(double distance) { return distance < 16384; }
    /**
     * Nothing is written or read, so a reloaded orb has no owner and is discarded on the server.
     */
    @Override protected void m_7378_(CompoundTag tag) {}
    @Override protected void m_7380_(CompoundTag tag) {}
}
