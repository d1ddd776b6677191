/*
 * Flies a thrown boulder along a fixed arc, lands it, then crumbles it away after a wait. `fling`
 * puts the start, end, flight time, arc height and a random seed into synced data. Each tick, both
 * sides place the entity at `where(tickCount)`, so client and server follow the same parabola
 * without any velocity. The client adds a dust trail while the boulder is in flight. The server
 * removes the boulder if its owner is gone, calls `land` once at the end of the flight, and
 * crumbles it `LIE_TICKS` later. Damage is left to the owner's `boulderLands`.
 */
package com.elneren.wukong.boss.goldarmoredrhino;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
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
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * A boulder the rhino hurls: it arcs from where it was thrown to its mark,
 * lands, lies there a while, then crumbles away.
 */
public class GoldArmoredRhinoBoulderEntity extends Entity {

    /** Ticks it lies on the ground after landing before it crumbles. */
    public static final int LIE_TICKS = 80;

    /**
     * Both endpoints are synced so the client works out the same arc as the server.
     */
    private static final EntityDataAccessor<Vector3f>
            DATA_FROM = SynchedEntityData.m_135353_(
            GoldArmoredRhinoBoulderEntity.class, EntityDataSerializers.f_268676_);
    private static final EntityDataAccessor<Vector3f>
            DATA_TO = SynchedEntityData.m_135353_(
            GoldArmoredRhinoBoulderEntity.class, EntityDataSerializers.f_268676_);
    /**
     * Flight time in ticks; `fling` raises it to at least 2.
     */
    private static final EntityDataAccessor<Integer>
            DATA_FLIGHT = SynchedEntityData.m_135353_(
            GoldArmoredRhinoBoulderEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Extra height at the midpoint of the flight, added on top of the straight line.
     */
    private static final EntityDataAccessor<Float>
            DATA_APEX = SynchedEntityData.m_135353_(
            GoldArmoredRhinoBoulderEntity.class, EntityDataSerializers.f_135029_);
    /**
     * Drawn on the server from 0 to 999 and synced, so every side sees the same value.
     */
    private static final EntityDataAccessor<Integer>
            DATA_SEED = SynchedEntityData.m_135353_(
            GoldArmoredRhinoBoulderEntity.class, EntityDataSerializers.f_135028_);

    /**
     * Not saved, since both tag methods are empty, so a boulder loaded from disk has no owner and
     * is removed on its next server tick.
     */
    @Nullable
    private GoldArmoredRhinoEntity owner;
    private float strength;

    public GoldArmoredRhinoBoulderEntity(EntityType<? extends GoldArmoredRhinoBoulderEntity> type,
                                         Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.f_19811_ = true;
        this.m_20242_(true);
    }

    public static GoldArmoredRhinoBoulderEntity fling(GoldArmoredRhinoEntity owner,
                                                      net.minecraft.world.phys.Vec3 from,
                                                      net.minecraft.world.phys.Vec3 to,
                                                      int flight, double apex, float strength) {
        GoldArmoredRhinoBoulderEntity boulder = new GoldArmoredRhinoBoulderEntity(
                GoldArmoredRhinoRegistry.BOULDER.get(), owner.m_9236_());
        boulder.owner = owner;
        boulder.strength = strength;
        // Only the yaw is random, anywhere from 0 to 360 degrees.
        boulder.m_7678_(from.f_82479_, from.f_82480_, from.f_82481_, owner.m_217043_().m_188501_() * 360.0F, 0.0F);
        boulder.f_19804_.m_135381_(DATA_FROM, from.m_252839_());
        boulder.f_19804_.m_135381_(DATA_TO, to.m_252839_());
        // The floor of 2 keeps the divisor in `where` above zero; a flight of 0 becomes 2.
        boulder.f_19804_.m_135381_(DATA_FLIGHT, Math.max(2, flight));
        boulder.f_19804_.m_135381_(DATA_APEX, (float) apex);
        boulder.f_19804_.m_135381_(DATA_SEED, owner.m_217043_().m_188503_(1000));
        owner.m_9236_().m_7967_(boulder);
        return boulder;
    }

    @Override
    protected void m_8097_() {
        // Defaults until `fling` sets the real values.
        this.f_19804_.m_135372_(DATA_FROM, new org.joml.Vector3f());
        this.f_19804_.m_135372_(DATA_TO, new org.joml.Vector3f());
        this.f_19804_.m_135372_(DATA_FLIGHT, 20);
        this.f_19804_.m_135372_(DATA_APEX, 3.0F);
        this.f_19804_.m_135372_(DATA_SEED, 0);
    }

    public int flight() {
        return this.f_19804_.m_135370_(DATA_FLIGHT);
    }

    public boolean ownedBy(GoldArmoredRhinoEntity rhino) {
        return this.owner == rhino;
    }

    public int seed() {
        return this.f_19804_.m_135370_(DATA_SEED);
    }

    /** Where the boulder is {@code age} ticks after it left the ground. */
    public net.minecraft.world.phys.Vec3 where(float age) {
        // Rebuilt from synced data on every call, so the result depends only on `age` and is the
        // same on both sides.
        net.minecraft.world.phys.Vec3 from = new net.minecraft.world.phys.Vec3(this.f_19804_.m_135370_(DATA_FROM));
        net.minecraft.world.phys.Vec3 to = new net.minecraft.world.phys.Vec3(this.f_19804_.m_135370_(DATA_TO));
        // Clamping the progress to [0, 1] keeps the boulder resting on `to` once it has landed.
        float f = Mth.m_14036_(age / flight(), 0.0F, 1.0F);
        // The term 4f(1 − f) is 0 at both ends and 1 at the midpoint. With apex 3 and flight 20:
        // at age 10, f = 0.5 and the lift is 3; at age 5, f = 0.25 and the lift is 3 × 0.75 =
        // 2.25.
        return from.m_165921_(to, f).m_82520_(0, this.f_19804_.m_135370_(DATA_APEX) * 4.0D * f * (1.0D - f), 0);
    }

    /** Whether it has reached the ground. */
    public boolean landed(float age) {
        return age >= flight();
    }

    /**
     * How far it has crumbled away: 0 until the last 12 ticks it lies on the
     * ground, 1 when it is gone.
     */
    public float crumble(float age) {
        // With flight 20: at age 88 the value is (88 − 20 − 80 + 12) / 12 = 0; at 94 it is 0.5; at
        // 100 it is 1. Age 100 is also the tick the server removes it.
        return Mth.m_14036_((age - flight() - LIE_TICKS + 12) / 12.0F, 0.0F, 1.0F);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // noPhysics does not move an entity by itself: carry the entity along
        // its arc ourselves, so synched position, particles and chunk tracking
        // all follow.
        net.minecraft.world.phys.Vec3 at = where(this.f_19797_);
        // The position is set before the client/server split, so both sides move the same way.
        this.m_6034_(at.f_82479_, at.f_82480_, at.f_82481_);
        if (this.m_9236_().f_46443_) {
            // A trail of dust while it flies.
            if (!landed(this.f_19797_) && this.f_19797_ % 2 == 0) {
                // Dust is drawn on every second tick, and only until the boulder lands.
                this.m_9236_().m_7106_(new BlockParticleOption(ParticleTypes.f_123794_,
                                Blocks.f_50546_.m_49966_()),
                        this.m_20185_(), this.m_20186_() + 0.4D, this.m_20189_(),
                        0.0D, 0.0D, 0.0D);
            }
            return;
        }
        // A missing or dead owner removes the boulder at once, with no landing or crumble.
        if (this.owner == null || !this.owner.m_6084_()) {
            m_146870_();
            return;
        }
        ServerLevel level = (ServerLevel) this.m_9236_();
        // An equality check, so the landing effects and damage run exactly once.
        if (this.f_19797_ == flight()) {
            land(level, at);
        }
        // With flight 20, this happens at tick 100, when `crumble` reaches 1.
        if (this.f_19797_ >= flight() + LIE_TICKS) {
            // Breaks apart in a cloud of dust.
            BlockState rock = Blocks.f_220843_.m_49966_();
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, rock),
                    at.f_82479_, at.f_82480_ + 0.5D, at.f_82481_, 30, 0.6D, 0.4D, 0.6D, 0.1D);
            level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11993_,
                    SoundSource.HOSTILE, 0.8F, 0.7F);
            m_146870_();
        }
    }

    private void land(ServerLevel level, net.minecraft.world.phys.Vec3 at) {
        // Reads the block half a block below the landing point; if it is air, the ground-coloured
        // dust is skipped.
        BlockState ground = level.m_8055_(BlockPos.m_274561_(at.f_82479_, at.f_82480_ - 0.5, at.f_82481_));
        if (!ground.m_60795_()) {
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, ground),
                    at.f_82479_, at.f_82480_ + 0.2D, at.f_82481_, 40, 1.0D, 0.2D, 1.0D, 0.2D);
        }
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_220843_.m_49966_()),
                at.f_82479_, at.f_82480_ + 0.6D, at.f_82481_, 30, 0.7D, 0.5D, 0.7D, 0.2D);
        level.m_8767_(ParticleTypes.f_123796_, at.f_82479_, at.f_82480_ + 0.3D, at.f_82481_, 14, 0.8D, 0.2D, 0.8D, 0.05D);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11913_,
                SoundSource.HOSTILE, 0.7F, 1.4F);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_12442_,
                SoundSource.HOSTILE, 1.4F, 0.6F);
        // The owner applies the landing hit, with the strength given at the throw.
        if (this.owner != null) {
            this.owner.boulderLands(at, this.strength);
        }
    }

    @Override public boolean m_6087_() { return false; }
    @Override public boolean m_142391_() { return false; }
    /**
     * No state is written to or read from saved data.
     */
    @Override protected void m_7378_(CompoundTag tag) { }
    @Override protected void m_7380_(CompoundTag tag) { }
}
