package com.elneren.wukong.boss.supremeinspector;

import java.util.HashMap;
import java.util.Map;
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
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The ring of fire: a wall of flame standing at a fixed radius around a
 * center, drawn around the circle from a start angle over a number of
 * ticks. Foes touching the drawn part of the wall are burned and pushed
 * away from it. It lasts as long as the inspector lives.
 */
public class SupremeInspectorFireRing extends Entity {

    /** Wall thickness, blocks. */
    public static final double THICKNESS = 0.9D;
    /** Wall height, blocks. */
    public static final double HEIGHT = 3.6D;

    /**
     * Synced so clients draw the circle at the same radius the server burns at.
     */
    private static final EntityDataAccessor<Float> DATA_RADIUS =
            SynchedEntityData.m_135353_(SupremeInspectorFireRing.class, EntityDataSerializers.f_135029_);
    /** Ticks the flame takes to draw the full circle. */
    private static final EntityDataAccessor<Integer> DATA_SWEEP =
            SynchedEntityData.m_135353_(SupremeInspectorFireRing.class, EntityDataSerializers.f_135028_);
    /**
     * Start angle in radians. The flame is drawn toward smaller angles from here: each point is
     * start minus a share of 2π.
     */
    private static final EntityDataAccessor<Float> DATA_START =
            SynchedEntityData.m_135353_(SupremeInspectorFireRing.class, EntityDataSerializers.f_135029_);

    @Nullable
    private SupremeInspectorEntity boss;
    /** Share of the boss's damage dealt per touch. */
    private float strength = 0.25F;
    /**
     * Server ticks since spawn; drives how much of the circle is drawn.
     */
    private int age;

    /** Client-side animation clock for the flame sprites. */
    public int clientAge;
    /** Age at which each entity was last hit, to space out hits. */
    private final Map<UUID, Integer> touched = new HashMap<>();

    public SupremeInspectorFireRing(EntityType<? extends SupremeInspectorFireRing> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.f_19811_ = true;
        this.m_20242_(true);
    }

    /**
     * @param sweep ticks to paint the full circle
     * @return the raised ring, or null if it could not spawn
     */
    @Nullable
    public static SupremeInspectorFireRing raise(ServerLevel level, SupremeInspectorEntity boss,
                                                 Vec3 center, float radius, float startRadians,
                                                 int sweep, float strength) {
        SupremeInspectorFireRing ring =
                SupremeInspectorRegistry.FIRE_RING.get().m_20615_(level);
        if (ring == null) {
            return null;
        }
        ring.boss = boss;
        ring.strength = strength;
        ring.m_7678_(center.f_82479_, center.f_82480_, center.f_82481_, 0.0F, 0.0F);
        ring.f_19804_.m_135381_(DATA_RADIUS, radius);
        // Kept at least 1, so sweep() never divides by zero.
        ring.f_19804_.m_135381_(DATA_SWEEP, Math.max(1, sweep));
        ring.f_19804_.m_135381_(DATA_START, startRadians);
        level.m_7967_(ring);
        return ring;
    }

    public float radius() {
        return f_19804_.m_135370_(DATA_RADIUS);
    }

    public float startAngle() {
        return f_19804_.m_135370_(DATA_START);
    }

    /**
     * Fraction of the circle drawn, clamped to 0..1. With the default 36 ticks, age 9 gives 0.25,
     * a quarter circle.
     */
    public float sweep(float ageF) {
        return Mth.m_14036_(ageF / f_19804_.m_135370_(DATA_SWEEP), 0.0F, 1.0F);
    }

    public boolean ownedBy(SupremeInspectorEntity of) {
        return boss == of;
    }

    /** @return true if {@code pos} is inside the fire's circle */
    public boolean contains(Vec3 pos) {
        // Distance uses pos's own y, so only x and z count. The height band runs from 3 below to 8
        // above the center.
        return pos.m_82531_(m_20185_(), pos.f_82480_, m_20189_()) < radius() * radius()
                && pos.f_82480_ > m_20186_() - 3.0D && pos.f_82480_ < m_20186_() + 8.0D;
    }

    @Override
    protected void m_8097_() {
        // The default radius of 11 matches SupremeInspectorConfig.DEFAULT_RING_RADIUS.
        f_19804_.m_135372_(DATA_RADIUS, 11.0F);
        f_19804_.m_135372_(DATA_SWEEP, 36);
        f_19804_.m_135372_(DATA_START, 0.0F);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();

        if (m_9236_().f_46443_) {
            clientAge++;
            return;
        }

        ServerLevel level = (ServerLevel) m_9236_();
        // Nothing is saved. After a reload boss is null, so the ring is removed on its first
        // server tick.
        if (boss == null || !boss.m_6084_()) {
            m_146870_();
            return;
        }
        age++;
        float drawn = sweep(age); // 0..1 along the painted angle
        double r = radius();

        // The fire's own roar, slow and deep.
        if (age % 40 == 0) {
            level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_11936_,
                    SoundSource.HOSTILE, 2.0F, 0.6F);
        }

        // Flame licks up along the drawn part of the wall.
        if (age % 2 == 0) {
            for (int i = 0; i < 3; i++) {
                // Picks a random angle within the drawn arc only.
                double a = startAngle() - f_19796_.m_188500_() * ((float) Math.PI * 2.0F) * drawn;
                level.m_8767_(ParticleTypes.f_123744_,
                        m_20185_() + Math.cos(a) * r,
                        m_20186_() + 0.4D + f_19796_.m_188500_() * 2.5D,
                        m_20189_() + Math.sin(a) * r,
                        1, 0.1D, 0.3D, 0.1D, 0.02D);
            }
        }

        // The barrier: foes at the wall are burned and pushed away from it.
        AABB box = new AABB(m_20182_(), m_20182_()).m_82377_(r + THICKNESS + 1.0D, 5.6D, r + THICKNESS + 1.0D);
        for (LivingEntity living : level.m_6443_(LivingEntity.class, box, boss::isFoe)) {
            double dx = living.m_20185_() - m_20185_();
            double dz = living.m_20189_() - m_20189_();
            double d = Math.sqrt(dx * dx + dz * dz);
            // Only entities at the wall count. With r = 11 and a 0.6-wide mob, the center must lie
            // 9.8 to 12.2 from the middle, with feet from 2 below to HEIGHT above the base.
            if (Math.abs(d - r) > THICKNESS + living.m_20205_() * 0.5D
                    || living.m_20186_() > m_20186_() + HEIGHT || living.m_20186_() < m_20186_() - 2.0D) {
                continue;
            }
            // Only the part of the circle drawn so far burns.
            double angle = Math.atan2(dz, dx);
            // Java's % can be negative, so 2π is added and the mod taken again to land in [0, 2π).
            // With start 0 and angle 1 rad, along is 5.28, so it burns once drawn reaches 0.84.
            double along = ((startAngle() - angle) % ((float) Math.PI * 2.0F) + ((float) Math.PI * 2.0F))
                    % ((float) Math.PI * 2.0F);
            if (along > (float) Math.PI * 2.0F * drawn) {
                continue;
            }

            Integer last = touched.get(living.m_20148_());
            // Entries are keyed by UUID and compared by ring age.
            if (last == null || age - last >= 10) { // at most one hit every 10 ticks per entity
                touched.put(living.m_20148_(), age);
                // Knockback points toward the center. The entity is set on fire only when the hit
                // lands.
                if (boss.effectHit(living, strength, new Vec3(-dx, 0.0D, -dz), 0.0D, 0.0D, 1)) {
                    living.m_20254_(4);
                }
                level.m_8767_(ParticleTypes.f_123744_, living.m_20185_(), living.m_20227_(0.5D),
                        living.m_20189_(), 16, 0.3D, 0.5D, 0.3D, 0.06D);
            }
            // Pushed away from the wall every tick, with a lift.
            Vec3 in = d < 1.0E-3D ? new Vec3(1.0D, 0.0D, 0.0D)
                    : new Vec3(-dx / d, 0.0D, -dz / d);
            if (d > r) {
                in = in.m_82548_(); // outside: push back further out
            }
            // Pushed every tick it touches the wall, even when a hit is skipped by the 10-tick
            // spacing.
            living.m_20334_(in.f_82479_ * 0.7D, 0.35D, in.f_82481_ * 0.7D);
            living.f_19864_ = true;
        }
    }

    @Override
    public boolean m_142391_() {
        return false;
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
    }

    @Override
    public boolean m_6087_() {
        return false;
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    public boolean m_6783_(double distance) {
        // The argument is a squared distance, so this means within 128 blocks.
        return distance < 128.0D * 128.0D;
    }
}
