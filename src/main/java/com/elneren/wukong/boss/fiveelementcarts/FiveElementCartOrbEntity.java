package com.elneren.wukong.boss.fiveelementcarts;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * One ball of Fire's volleys. It's lobbed along an arc from where it was
 * thrown to its target, then — unless its owner cart is gone — bursts into
 * fire, burning whoever is near and leaving a burning patch behind.
 *
 * <p>Flight is computed from the ticks since launch, so the projectile is
 * frame-smooth on every client even though the entity syncs at the tick
 * rate.</p>
 */
public class FiveElementCartOrbEntity extends Entity {

    /** Radius (blocks) of the burst the ball detonates into. */
    public static final float BURST_RADIUS = 1.8f;

    /**
     * From, to, flight and apex are synced so every client computes the same path from the age
     * alone.
     */
    private static final EntityDataAccessor<Vector3f> DATA_FROM =
            SynchedEntityData.m_135353_(FiveElementCartOrbEntity.class, EntityDataSerializers.f_268676_);
    private static final EntityDataAccessor<Vector3f> DATA_TO =
            SynchedEntityData.m_135353_(FiveElementCartOrbEntity.class, EntityDataSerializers.f_268676_);
    /** Ticks of flight, set at launch. */
    private static final EntityDataAccessor<Integer> DATA_FLIGHT =
            SynchedEntityData.m_135353_(FiveElementCartOrbEntity.class, EntityDataSerializers.f_135028_);
    /** Arc rise above the straight line, in blocks. */
    private static final EntityDataAccessor<Float> DATA_APEX =
            SynchedEntityData.m_135353_(FiveElementCartOrbEntity.class, EntityDataSerializers.f_135029_);

    @Nullable
    private FiveElementCartEntity owner;
    @Nullable
    private UUID ownerId;

    public FiveElementCartOrbEntity(EntityType<? extends FiveElementCartOrbEntity> type, Level world) {
        super(type, world);
        this.f_19794_ = true;
        this.f_19811_ = true;
        m_20242_(true);
    }

    // ================================================================
    //  Construction (called by the cart)
    // ================================================================

    /**
     * Spawns a ball flying {@code from} → {@code to} over {@code flight} ticks
     * (at least 4) along an arc rising {@code apex} blocks.
     */
    public static FiveElementCartOrbEntity lob(ServerLevel level, FiveElementCartEntity owner,
                                               Vec3 from, Vec3 to, int flight, double apex) {
        FiveElementCartOrbEntity e = new FiveElementCartOrbEntity(
                FiveElementCartRegistry.ORB.get(), level);
        e.owner = owner;
        e.ownerId = owner.m_20148_();
        e.f_19804_.m_135381_(DATA_FROM, from.m_252839_());
        e.f_19804_.m_135381_(DATA_TO, to.m_252839_());
        // At least 4 ticks, which also keeps pointAt from dividing by zero.
        e.f_19804_.m_135381_(DATA_FLIGHT, Math.max(4, flight));
        e.f_19804_.m_135381_(DATA_APEX, (float) apex);
        e.m_7678_(from.f_82479_, from.f_82480_, from.f_82481_, 0.0f, 0.0f);
        level.m_7967_(e);
        return e;
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_FROM, new Vector3f());
        this.f_19804_.m_135372_(DATA_TO, new Vector3f());
        this.f_19804_.m_135372_(DATA_FLIGHT, 20);
        this.f_19804_.m_135372_(DATA_APEX, 3.0f);
    }

    // ================================================================
    //  Queries
    // ================================================================

    public Vec3 from() {
        return new Vec3(this.f_19804_.m_135370_(DATA_FROM));
    }

    public Vec3 to() {
        return new Vec3(this.f_19804_.m_135370_(DATA_TO));
    }

    public int flight() {
        return this.f_19804_.m_135370_(DATA_FLIGHT);
    }

    public boolean ownedBy(FiveElementCartEntity cart) {
        return cart.m_20148_().equals(this.ownerId);
    }

    /** Position this far into flight — lerp linearly, rise on a parabola. */
    public Vec3 pointAt(float age) {
        // f is capped at 1, so after the flight time the ball sits at the target.
        double f = Math.min(1.0, age / flight());
        Vec3 line = from().m_165921_(to(), f);
        // 4f(1-f) peaks at 1 when f=0.5, so the rise tops out at apex. With apex 3 and f=0.25 the
        // rise is 3·4·0.25·0.75 = 2.25.
        double rise = ((Float) this.f_19804_.m_135370_(DATA_APEX)) * 4.0 * f * (1.0 - f);
        return line.m_82520_(0.0, rise, 0.0);
    }

    // ================================================================
    //  Tick — fly, then detonate (or vanish if its owner is gone)
    // ================================================================

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Follow the parametric path — smooth on both sides of the wire.
        m_146884_(pointAt(this.f_19797_));

        // Clients only trail particles. They never detonate or discard the ball.
        if (this.m_9236_().f_46443_) {
            if (this.f_19797_ % 2 == 0) {
                this.m_9236_().m_7106_(ParticleTypes.f_123744_,
                        m_20185_(), m_20186_(), m_20189_(), 0.0, 0.02, 0.0);
                this.m_9236_().m_7106_(ParticleTypes.f_123762_,
                        m_20185_(), m_20186_() + 0.2, m_20189_(), 0.0, 0.03, 0.0);
            }
            return;
        }

        // If the owner is gone the ball vanishes without bursting, so no damage and no patch.
        if (owner == null || !owner.m_6084_()) {
            this.m_146870_();
            return;
        }
        // Bursts once, on the first tick at or past the flight time, then discards itself.
        if (this.f_19797_ >= flight()) {
            burst((ServerLevel) this.m_9236_());
            this.m_146870_();
        }
    }

    /** Detonates at the target: burns everything in the burst. */
    private void burst(ServerLevel level) {
        Vec3 at = to();
        float radius = BURST_RADIUS;
        for (LivingEntity target : level.m_6443_(LivingEntity.class,
                new AABB(at, at).m_82377_(radius + 0.5, 2.5, radius + 0.5), owner::isFoe)) {
            double horizontal = radius + target.m_20205_() * 0.5;
            if (target.m_20275_(at.f_82479_, target.m_20186_(), at.f_82481_)
                    > horizontal * horizontal
                    || target.m_20186_() - at.f_82480_ >= 2.5
                    || target.m_20186_() - at.f_82480_ <= -1.5) {
                continue;
            }
            // The result is ignored. burst runs only once, so each foe is burnt at most once per
            // ball.
            owner.burnFoe(target, 0.6f, target.m_20182_().m_82546_(at), 0.5, 0.25, 3);
        }
        level.m_8767_(ParticleTypes.f_123813_, at.f_82479_, at.f_82480_ + 0.5, at.f_82481_,
                1, 0.0, 0.0, 0.0, 0.0);
        level.m_8767_(ParticleTypes.f_123744_, at.f_82479_, at.f_82480_ + 0.4, at.f_82481_,
                24, 0.9, 0.4, 0.9, 0.08);
        level.m_8767_(ParticleTypes.f_123756_, at.f_82479_, at.f_82480_ + 0.3, at.f_82481_,
                4, 0.5, 0.2, 0.5, 0.0);
        level.m_8767_(ParticleTypes.f_123755_, at.f_82479_, at.f_82480_ + 0.8, at.f_82481_,
                6, 0.6, 0.4, 0.6, 0.02);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11913_,
                SoundSource.HOSTILE, 0.9f, 1.1f + f_19796_.m_188501_() * 0.2f);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11874_,
                SoundSource.HOSTILE, 1.2f, 0.7f);
        // The burst leaves the ground burning where the ball detonated.
        FiveElementCartFireEntity.patch(level, owner, at, 1.4f, 40);
    }

    @Override
    public void m_6453_(double x, double y, double z, float yRot, float xRot,
                         int steps, boolean teleport) {
        // Server pose pushes must not override the parabolic animation.
    }

    @Override protected void m_7378_(CompoundTag tag) { }
    @Override protected void m_7380_(CompoundTag tag) { }
    @Override public boolean m_142391_() { return false; }
    @Override public boolean m_6087_() { return false; }
    @Override public boolean m_6094_() { return false; }
    /**
     * Compared against a squared distance, so it renders within 128 blocks.
     */
    @Override public boolean m_6783_(double range) { return range < 128.0 * 128.0; }
}
