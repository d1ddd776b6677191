package com.elneren.wukong.boss.giantshigandang;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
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

/** A shockwave from the Giant Shigandang: an expanding ring along the ground. On the server it strikes
 *  each foe once as its front passes them, unless they are off the ground, and throws up debris along
 *  its rim; it vanishes once past its reach or when its owner is gone. */
public class GiantShigandangWave extends Entity {

    /** Blocks per tick the wave expands outward. */
    public static final double SPEED = 0.9;
    /** How high above the ground a foe's feet must be for the wave to pass under it. */
    public static final double JUMP_CLEARANCE = 0.6;
    /** Half-width of the band around the radius that counts as being "in" the ring each tick. */
    public static final double FRONT = 0.9;

    private static final EntityDataAccessor<Float> DATA_REACH =
            SynchedEntityData.m_135353_(GiantShigandangWave.class, EntityDataSerializers.f_135029_);

    /**
     * Only set on the server by spawn and never synced or saved. A wave without an owner removes
     * itself on its next server tick.
     */
    @Nullable
    private GiantShigandangEntity owner;
    private float strength;
    /**
     * Holds the UUIDs already struck, so each foe is hit at most once per wave.
     */
    private final Set<UUID> hit = new HashSet<>();

    public GiantShigandangWave(EntityType<? extends GiantShigandangWave> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.f_19811_ = true;
        this.m_20242_(true);
    }

    /** Race a shockwave out from a point. */
    @Nullable
    public static GiantShigandangWave spawn(GiantShigandangEntity owner, Vec3 center, double reach,
                                            float strength) {
        GiantShigandangWave wave = GiantShigandangRegistry.WAVE.get().m_20615_(owner.m_9236_());
        if (wave == null) {
            return null;
        }
        wave.m_7678_(center.f_82479_, center.f_82480_, center.f_82481_, 0.0F, 0.0F);
        wave.owner = owner;
        wave.strength = strength;
        wave.f_19804_.m_135381_(DATA_REACH, (float) reach);
        owner.m_9236_().m_7967_(wave);
        return wave;
    }

    public float reach() {
        return this.f_19804_.m_135370_(DATA_REACH);
    }

    @Nullable
    public GiantShigandangEntity owner() {
        return owner;
    }

    /** The wave's current radius at a sub-tick partial. */
    public double radius(float partialTicks) {
        // The radius grows 0.9 blocks per tick. With a reach of 40, the wave is removed at age 45,
        // because 45 × 0.9 = 40.5 > 40.
        return (this.f_19797_ + partialTicks) * SPEED;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!(this.m_9236_() instanceof ServerLevel sl)) {
            return;
        }
        double radius = radius(0.0F);
        // Since && binds before ||, a dead owner keeps its waves going until its death timer
        // passes 40.
        if (owner == null || !owner.m_6084_() && owner.f_20919_ > 40 || radius > reach()) {
            this.m_146870_();
            return;
        }
        // The band is 1.8 blocks wide, and its inner edge is clamped at 0 for the first ticks.
        double inner = Math.max(0.0, radius - FRONT);
        double outer = radius + FRONT;
        // The box pads the outer edge by 1 block and reaches 4 blocks up and down. The exact band
        // test follows below.
        for (LivingEntity living : sl.m_6443_(LivingEntity.class,
                new AABB(this.m_20182_(), this.m_20182_()).m_82377_(outer + 1.0, 4.0, outer + 1.0),
                e -> owner.isFoe(e) && !hit.contains(e.m_20148_()))) {
            /* Only foes within the wave front, near the ground and within three blocks of the wave's
               height are struck. */
            double distance = Math.sqrt(living.m_20275_(this.m_20185_(), living.m_20186_(), this.m_20189_()));
            double feetAboveFloor = living.m_20186_() - groundUnder(sl, living);
            if (distance >= inner && distance <= outer && feetAboveFloor < JUMP_CLEARANCE
                    && living.m_20186_() - this.m_20186_() > -3.0 && living.m_20186_() - this.m_20186_() < 3.0) {
                hit.add(living.m_20148_());
                // The last argument points from the wave's centre to the foe.
                owner.waveStrike(living, strength, living.m_20182_().m_82546_(this.m_20182_()));
            }
        }
        /* Debris from the ground along the rim, with a few puffs of smoke. */
        int ringPoints = Math.min(72, Math.max(10, Mth.m_14165_(radius * (float) (2.0 * Math.PI) * 0.5)));
        for (int i = 0; i < ringPoints; i++) {
            // Each point is jittered randomly within its own slice of the circle.
            double angle = (i + f_19796_.m_188500_()) * (float) (2.0 * Math.PI) / ringPoints;
            double x = this.m_20185_() + Math.cos(angle) * radius;
            double z = this.m_20189_() + Math.sin(angle) * radius;
            // This is the block just below the wave's height. Air yields no debris.
            BlockState state = sl.m_8055_(BlockPos.m_274561_(x, this.m_20186_() - 0.5, z));
            if (!state.m_60795_()) {
                GiantShigandangEntity.farParticles(sl,
                        new BlockParticleOption(ParticleTypes.f_123794_, state),
                        x, this.m_20186_() + 0.2, z, 2, 0.25, 0.1, 0.25, 0.2);
            }
            if (f_19796_.m_188503_(6) == 0) {
                GiantShigandangEntity.farParticles(sl, ParticleTypes.f_123796_,
                        x, this.m_20186_() + 0.3, z, 1, 0.2, 0.1, 0.2, 0.02);
            }
        }
    }

    /** Height of the ground under a foe's feet, searching up to four blocks down. */
    private double groundUnder(ServerLevel sl, LivingEntity caster) {
        // A grounded foe's feet are the floor, so its feetAboveFloor is 0.
        if (caster.m_20096_()) {
            return caster.m_20186_();
        }
        BlockPos below = caster.m_20183_();
        for (int i = 0; i < 4; i++) {
            BlockPos pos = below.m_6625_(i);
            BlockState state = sl.m_8055_(pos);
            // The floor height is the top of the first collision shape found from the feet block
            // downward, so slabs and partial blocks count.
            if (!state.m_60812_(sl, pos).m_83281_()) {
                return pos.m_123342_() + state.m_60812_(sl, pos).m_83297_(Direction.Axis.Y);
            }
        }
        // If nothing is found within four blocks, the floor counts as 4 below the feet, so the foe
        // clears the wave.
        return caster.m_20186_() - 4.0;
    }

    @Override
    public AABB m_6921_() {
        // The culling box covers the full reach, so the ring stays drawn as it grows.
        double r = reach() + 1.0;
        return this.m_20191_().m_82377_(r, 2.0, r);
    }

    @Override
    public boolean m_6783_(double distance) {
        // The distance arrives squared, so the wave renders within 128 blocks.
        return distance < 128.0 * 128.0;
    }

    @Override
    protected void m_8097_() {
        // This placeholder holds until spawn sets the reach.
        this.f_19804_.m_135372_(DATA_REACH, 20.0F);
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
