package com.elneren.wukong.boss.cyanloong;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * The Cyan Loong's storm wave: an arc of lightning spreading out from a fixed origin along a heading.
 * Each foe is struck once, as the crest passes them, if they stand within {@link #HALF_SPREAD}
 * degrees of the heading.
 */
public class CyanLoongWave extends Entity {

    /** Half-angle of the arc, in degrees. */
    public static final float HALF_SPREAD = 52.0F;
    /** How far from the crest, in blocks, a foe is still struck. */
    public static final double BAND = 1.1D;
    /** How high above the origin the crest still strikes. */
    public static final double TALL = 2.6D;

    /** The wave's source, where the arc opens. Fixed for the wave's whole life. */
    private static final EntityDataAccessor<Vector3f> DATA_ORIGIN = SynchedEntityData.m_135353_(CyanLoongWave.class, EntityDataSerializers.f_268676_);
    /**
     * Heading, speed in blocks per tick, and farthest reach. These are synced so clients rebuild
     * the same crest from tickCount alone.
     */
    private static final EntityDataAccessor<Float> DATA_YAW = SynchedEntityData.m_135353_(CyanLoongWave.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_SPEED = SynchedEntityData.m_135353_(CyanLoongWave.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_RANGE = SynchedEntityData.m_135353_(CyanLoongWave.class, EntityDataSerializers.f_135029_);

    /**
     * Server-side only: never synced or saved, so it is always null on clients.
     */
    @Nullable private CyanLoongEntity owner;
    private float strength;
    /** Who has already been struck: one wave, one blow. */
    private final Set<UUID> struck = new HashSet<>();

    public CyanLoongWave(EntityType<? extends CyanLoongWave> type, Level level) {
        super(type, level);
        // The position is set outright each tick, so collision and gravity must not move it.
        this.f_19794_ = true;
        this.f_19811_ = true;
        this.m_20242_(true);
    }

    /**
     * Data is set before addFreshEntity so that the first sync carries it.
     */
    public static CyanLoongWave spawn(CyanLoongEntity owner, Vec3 centre, float yaw,
                                      double speed, double range, float strength) {
        CyanLoongWave wave = new CyanLoongWave(CyanLoongRegistry.WAVE.get(), owner.m_9236_());
        wave.owner = owner;
        wave.strength = strength;
        wave.m_7678_(centre.f_82479_, centre.f_82480_, centre.f_82481_, yaw, 0.0F);
        wave.f_19804_.m_135381_(DATA_ORIGIN, centre.m_252839_());
        wave.f_19804_.m_135381_(DATA_YAW, yaw);
        wave.f_19804_.m_135381_(DATA_SPEED, (float) speed);
        wave.f_19804_.m_135381_(DATA_RANGE, (float) range);
        owner.m_9236_().m_7967_(wave);
        return wave;
    }

    @Override
    protected void m_8097_() {
        // These placeholders are overwritten by spawn.
        this.f_19804_.m_135372_(DATA_ORIGIN, new Vector3f());
        this.f_19804_.m_135372_(DATA_YAW, 0.0F);
        this.f_19804_.m_135372_(DATA_SPEED, 0.8F);
        this.f_19804_.m_135372_(DATA_RANGE, 16.0F);
    }

    @Nullable
    public CyanLoongEntity owner() {
        return owner;
    }

    public Vec3 origin() {
        return new Vec3(this.f_19804_.m_135370_(DATA_ORIGIN));
    }

    public float yaw() {
        return this.f_19804_.m_135370_(DATA_YAW);
    }

    public float range() {
        return this.f_19804_.m_135370_(DATA_RANGE);
    }

    /** How far out the front of the crest has gone after {@code age} ticks. */
    public double reach(float age) {
        // Example: at speed 0.8 and age 10 the crest is 1.5 + 8 = 9.5 blocks out.
        return 1.5D + this.f_19804_.m_135370_(DATA_SPEED) * age;
    }

    /** How alive the wave is at {@code age}: 1 well inside its range, fading to 0 over the last three blocks. */
    public float strengthAt(float age) {
        double r = reach(age);
        // Example: range 16 at reach 14.5 gives 0.5. At reach 16 or beyond it gives 0.
        return (float) Mth.m_14008_((range() - r) / 3.0D, 0.0D, 1.0D);
    }

    public Vec3 direction() {
        return Vec3.m_82498_(0.0F, yaw());
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // This is driven by tickCount rather than motion, so client and server agree without
        // position updates.
        double r = reach(this.f_19797_);
        Vec3 o = origin();
        Vec3 ahead = o.m_82549_(direction().m_82490_(r));
        this.m_6034_(ahead.f_82479_, o.f_82480_, ahead.f_82481_);   // pos is the crest; height stays rooted

        if (this.m_9236_().f_46443_) {
            // Crackle along the front.
            for (int i = 0; i < 4; i++) {
                // Jitter spans ±HALF_SPREAD, so sparks cover the whole arc, not just the heading.
                float jitter = (this.f_19796_.m_188501_() * 2.0F - 1.0F) * HALF_SPREAD;
                Vec3 d = Vec3.m_82498_(0.0F, yaw() + jitter);
                Vec3 p = o.m_82549_(d.m_82490_(r));
                this.m_9236_().m_7106_(ParticleTypes.f_175830_, p.f_82479_, p.f_82480_ + this.f_19796_.m_188500_() * TALL, p.f_82481_,
                        0.0D, 0.05D, 0.0D);
            }
            return;
        }

        // Past range() the wave is gone. strengthAt has already fallen to 0 at that point.
        if (owner == null || !owner.m_6084_() || r > range()) {
            this.m_146870_();
            return;
        }

        Vec3 dir = direction();
        // This is a coarse box around the whole disc; the band, height and angle tests below
        // narrow it.
        for (LivingEntity victim : this.m_9236_().m_6443_(LivingEntity.class,
                new AABB(o, o).m_82377_(r + 2.0D, 4.0D, r + 2.0D), owner::isFoe)) {
            Vec3 to = victim.m_20182_().m_82546_(o);
            Vec3 flat = new Vec3(to.f_82479_, 0.0D, to.f_82481_);
            double d = flat.m_82553_();
            double half = victim.m_20205_() * 0.5D;   // the edge of the body still overlaps the line
            // Example: a body 0.6 wide is struck while its distance is within 1.4 of the crest.
            if (Math.abs(d - r) > BAND + half
                    || to.f_82480_ < -1.5D || to.f_82480_ > TALL) {
                continue;
            }
            // Only the arc strikes; right at the origin the angle is meaningless, so it is skipped there.
            if (d > 0.5D && Math.toDegrees(Math.acos(Mth.m_14008_(dir.m_82526_(flat.m_82541_()), -1.0D, 1.0D))) > HALF_SPREAD) {
                continue;
            }
            // The band is wider than one tick's advance, so a foe stays in it for several ticks.
            // add() is false on repeats, so they are hit only once.
            if (struck.add(victim.m_20148_())) {
                owner.lightningBlow(victim, strength, flat, 1.4D, 0.35D);
            }
        }
    }

    @Override
    public boolean m_6087_() {
        return false;
    }

    @Override
    public boolean m_142391_() {
        return false;
    }

    @Override
    public AABB m_6921_() {
        // The crest position alone would cull the wide arc, so the box covers the full range
        // around the origin.
        Vec3 o = origin();
        double r = range() + 2.0D;
        return new AABB(o, o).m_82377_(r, 4.0D, r);
    }

    @Override
    public boolean m_6783_(double distance) {
        return distance < 128.0D * 128.0D;   // a storm front is big: it is worth seeing from far off
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
    }
}
