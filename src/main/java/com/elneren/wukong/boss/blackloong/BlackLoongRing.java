/*
 * An expanding ring whose radius grows linearly with tick count from 0.8, up to a synced maximum,
 * so client and server compute the same radius. Each server tick hurts any foe whose width
 * overlaps the band and whose feet are neither at CLEARANCE or more above nor more than 1.5 below
 * it, each foe only once, and kicks block dust up along the circle. The client only draws sparks
 * on the circle. Owner and the set of struck foes live only in memory, so a ring without an owner
 * is removed on its first server tick.
 */
package com.elneren.wukong.boss.blackloong;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A flat ring of lightning racing outward from where it is spawned, sparks crackling along it,
 * hurting every foe under it once. Jumping over it avoids it.
 */
public class BlackLoongRing extends Entity {
    /** Foes this clear of the ring (in blocks of height above it) are missed. */
    public static final double CLEARANCE = 0.95;
    /** The band reaches this far to either side of the radius; half a foe's width is added. */
    public static final double BAND = 0.75;

    private static final EntityDataAccessor<Float> DATA_MAX =
            SynchedEntityData.m_135353_(BlackLoongRing.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_SPEED =
            SynchedEntityData.m_135353_(BlackLoongRing.class, EntityDataSerializers.f_135029_);
    /**
     * The great flag is synced as an int, 1 for true and 0 for false.
     */
    private static final EntityDataAccessor<Integer> DATA_GREAT =
            SynchedEntityData.m_135353_(BlackLoongRing.class, EntityDataSerializers.f_135028_);

    @Nullable
    private BlackLoongEntity owner;
    private float strength;
    /**
     * UUIDs of foes already struck, so each is hurt at most once even while the band still
     * overlaps it on later ticks.
     */
    private final Set<UUID> hit = new HashSet<>();

    public BlackLoongRing(EntityType<? extends BlackLoongRing> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.f_19811_ = true;
        this.m_20242_(true);
    }

    /**
     * Spawn a ring expanding from {@code center} by {@code speed} metres per tick, up to
     * {@code radius}.
     */
    public static BlackLoongRing spawn(BlackLoongEntity owner, Vec3 center, double radius,
            double speed, float strength, boolean great) {
        BlackLoongRing ring = new BlackLoongRing(BlackLoongRegistry.RING.get(), owner.m_9236_());
        ring.owner = owner;
        ring.strength = strength;
        ring.m_7678_(center.f_82479_, center.f_82480_, center.f_82481_, 0.0f, 0.0f);
        ring.f_19804_.m_135381_(DATA_MAX, (float) radius);
        ring.f_19804_.m_135381_(DATA_SPEED, (float) speed);
        ring.f_19804_.m_135381_(DATA_GREAT, great ? 1 : 0);
        owner.m_9236_().m_7967_(ring);
        return ring;
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_MAX, 16.0f);
        this.f_19804_.m_135372_(DATA_SPEED, 0.5f);
        this.f_19804_.m_135372_(DATA_GREAT, 0);
    }

    public float maxRadius() {
        return this.f_19804_.m_135370_(DATA_MAX);
    }

    public float speed() {
        return this.f_19804_.m_135370_(DATA_SPEED);
    }

    public boolean great() {
        return this.f_19804_.m_135370_(DATA_GREAT) != 0;
    }

    /** The ring's reach at animation age {@code age}. */
    public double radiusAt(float age) {
        // Starts at 0.8 rather than 0; with speed 0.5 the reach is 0.8 at age 0 and 5.8 at age 10.
        return 0.8 + age * speed();
    }

    @Nullable
    public BlackLoongEntity owner() {
        return this.owner;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        double radius = radiusAt(this.f_19797_);
        if (this.m_9236_().f_46443_) {
            crackle(radius);
            return;
        }
        // The ring lives until the radius passes the maximum plus BAND; with maximum 16 and speed
        // 0.5 that first happens at tick 32 (16.8 over 16.75).
        if (this.owner == null || !this.owner.m_6084_() || radius > maxRadius() + BAND) {
            this.m_146870_();
            return;
        }
        ServerLevel level = (ServerLevel) this.m_9236_();
        // Clamped at 0 while the ring is small: at radius 0.8 the inner edge is 0.05.
        double inner = Math.max(0, radius - BAND);
        double outer = radius + BAND;
        // A coarse box padded by 1 block sideways and 3 vertically; the exact band and height
        // tests follow.
        for (LivingEntity victim : level.m_6443_(LivingEntity.class,
                new AABB(this.m_20182_(), this.m_20182_()).m_82377_(outer + 1.0, 3, outer + 1.0),
                victim -> owner.isFoe(victim) && !hit.contains(victim.m_20148_()))) {
            // The victim's own Y is used for the ring's Y, so this is the horizontal distance
            // only.
            double d = Math.sqrt(victim.m_20275_(this.m_20185_(), victim.m_20186_(), this.m_20189_()));
            double feet = victim.m_20186_() - this.m_20186_();
            // A foe counts as under the band when any part of its width overlaps inner to outer.
            // Example: radius 5, a 0.6-wide foe at distance 6.0 gives 5.7, not beyond 5.75, so it
            // is hit.
            if (d + victim.m_20205_() * 0.5 < inner || d - victim.m_20205_() * 0.5 > outer) {
                continue;
            }
            // Feet CLEARANCE or more above the ring mean the foe jumped over it; more than 1.5
            // below puts it out of reach.
            if (feet >= CLEARANCE || feet < -1.5) {
                continue;
            }
            // Recorded before the blow, so the foe is skipped from the next tick on whatever the
            // blow does.
            hit.add(victim.m_20148_());
            // The direction passed runs from the ring's centre out to the victim.
            this.owner.lightningBlow(victim, strength, victim.m_20182_().m_82546_(this.m_20182_()),
                    0.6, 0.45);
        }
        // Dust from the ground along the ring.
        int points = Math.max(10, Mth.m_14165_(radius * 6.2831854820251465 * 0.8));
        for (int i = 0; i < points; i++) {
            // Each point puffs dust with a chance of one in three, thinning the effect.
            if (this.f_19796_.m_188503_(3) != 0) {
                continue;
            }
            double angle = i * 6.2831855F / points;
            double x = this.m_20185_() + Math.cos(angle) * radius;
            double z = this.m_20189_() + Math.sin(angle) * radius;
            // Samples the block half a block below the ring; air gives no dust.
            BlockState ground = level.m_8055_(BlockPos.m_274561_(x, this.m_20186_() - 0.5, z));
            if (!ground.m_60795_()) {
                level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, ground),
                        x, this.m_20186_() + 0.1, z, 1, 0.1, 0.05, 0.1, 0.12);
            }
        }
    }

    private void crackle(double radius) {
        // Sparks stop once the radius passes the maximum, though the server keeps the ring up to
        // BAND beyond it.
        if (radius > maxRadius()) {
            return;
        }
        // Four sparks plus 0.8 per block of radius, capped at 24; radius 10 gives 12.
        int count = (int) Math.min(24, 4 + radius * 0.8);
        for (int i = 0; i < count; i++) {
            double angle = this.f_19796_.m_188500_() * 6.2831854820251465;
            this.m_9236_().m_7106_(ParticleTypes.f_175830_,
                    this.m_20185_() + Math.cos(angle) * radius,
                    this.m_20186_() + 0.15 + this.f_19796_.m_188500_() * 0.3,
                    this.m_20189_() + Math.sin(angle) * radius,
                    0, 0.04, 0);
        }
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
    public boolean m_142391_() {
        return false;
    }

    @Override
    public AABB m_6921_() {
        // The culling box spans the full maximum radius plus 2 sideways, so the ring still draws
        // when its centre is off screen.
        return this.m_20191_().m_82377_(maxRadius() + 2, 2, maxRadius() + 2);
    }

    @Override
    public boolean m_6783_(double distance) {
        // The argument is a squared distance, so the ring renders within 128 blocks.
        return distance < 128.0 * 128.0;
    }
}
