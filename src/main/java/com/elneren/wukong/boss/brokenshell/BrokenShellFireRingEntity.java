/*
 * Spawns and runs a flame ring around a fixed centre on the server. cast() fills three synced
 * values (radius, life and start angle) and stores the owning boss. Each server update then either
 * animates a sweep front racing round the circle for SWEEP_TICKS, or scatters flames over the
 * whole ring, and finally damages foes standing near the ring line. sweep() and fade() turn the
 * same tick count plus a partial tick into 0..1 factors, and drawnAt() ties damage to the sweep so
 * only the arc already drawn can burn. The owner is held only in memory, so a ring without one
 * removes itself on its next server update.
 */
package com.elneren.wukong.boss.brokenshell;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.DustParticleOptions;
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
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * A ring of flame thrown around a point, igniting foes on its line until it
 * gutters.
 */
public class BrokenShellFireRingEntity extends Entity {
    private static final EntityDataAccessor<Float> DATA_RADIUS =
            SynchedEntityData.m_135353_(BrokenShellFireRingEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Integer> DATA_LIFE =
            SynchedEntityData.m_135353_(BrokenShellFireRingEntity.class, EntityDataSerializers.f_135028_);
    /** angle in radians the sweep starts from */
    private static final EntityDataAccessor<Float> DATA_START =
            SynchedEntityData.m_135353_(BrokenShellFireRingEntity.class, EntityDataSerializers.f_135029_);

    /** ticks for the fire to race all the way round */
    public static final int SWEEP_TICKS = 16;
    private static final int BURN_EVERY = 10;
    private static final int FADE_TICKS = 20;
    private static final DustParticleOptions EMBER =
            new DustParticleOptions(new Vector3f(1.0F, 0.3F, 0.05F), 1.2F);

    /**
     * Set only by cast(). Nothing writes it to the tag, so it is null for a ring built any other
     * way, and the first server update then removes the ring.
     */
    @Nullable
    private BrokenShellEntity owner;
    /** tick each entity last burned at, so the ring refires only every BURN_EVERY ticks */
    private final Map<UUID, Integer> burnedAt = new HashMap<>();

    public BrokenShellFireRingEntity(EntityType<? extends BrokenShellFireRingEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.f_19811_ = true;
        this.m_20242_(true);
    }

    /**
     * Builds, places and adds the ring in one call. The start angle comes from the owner's yaw at
     * cast time and is never updated afterwards.
     */
    public static BrokenShellFireRingEntity cast(ServerLevel level, BrokenShellEntity owner,
                                                 Vec3 center, float radius, int life) {
        BrokenShellFireRingEntity ring =
                new BrokenShellFireRingEntity(BrokenShellRegistry.FIRE_RING.get(), level);
        ring.owner = owner;
        ring.m_7678_(center.f_82479_, center.f_82480_, center.f_82481_, 0, 0);
        // A heading 90 degrees round from the owner's yaw, turned by atan2(z, x) into the same
        // radian convention that the sweep front and drawnAt() measure angles in.
        Vec3 flank = Vec3.m_82498_(0, owner.m_146908_() + 90);
        ring.f_19804_.m_135381_(DATA_START, (float) Math.atan2(flank.f_82481_, flank.f_82479_));
        ring.f_19804_.m_135381_(DATA_RADIUS, radius);
        ring.f_19804_.m_135381_(DATA_LIFE, life);
        level.m_7967_(ring);
        level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_,
                SoundEvents.f_11705_, SoundSource.HOSTILE, 1.5F, 0.5F);
        return ring;
    }

    public float getRadius() {
        return this.f_19804_.m_135370_(DATA_RADIUS);
    }

    /**
     * Never below 1, so a zero or negative stored life still lasts one tick before the age check
     * ends it.
     */
    public int getLife() {
        return Math.max(1, this.f_19804_.m_135370_(DATA_LIFE));
    }

    public float getStart() {
        return this.f_19804_.m_135370_(DATA_START);
    }

    /** Growth along the sweep, 0..1. */
    public float sweep(float partialTicks) {
        // Linear in age: at age 8 with no partial tick, 8 / 16 = 0.5, reaching 1 at age 16 and
        // capped there.
        return Math.min(1.0F, (this.f_19797_ + partialTicks) / SWEEP_TICKS);
    }

    /** 1 until the last FADE_TICKS of life, then down to 0. */
    public float fade(float partialTicks) {
        // With life 300, age 290 gives (300 - 290) / 20 = 0.5. Any age at or below 280 clamps to
        // 1, and anything past 300 clamps to 0.
        float remaining = (getLife() - (this.f_19797_ + partialTicks)) / (float) FADE_TICKS;
        return Mth.m_14036_(remaining, 0.0F, 1.0F);
    }

    /** Is this entity inside the ring: within the radius and a height window. */
    public boolean contains(Entity entity) {
        // Feet must lie strictly between 1.5 below and 3 above the ring's centre, then within a
        // disk 0.3 smaller than the radius, so radius 8 means under 7.7 blocks out.
        double altitude = entity.m_20186_() - this.m_20186_();
        if (altitude <= -1.5 || altitude >= 3.0) return false;
        return horizontalDistance(entity) < getRadius() - 0.3;
    }

    private double horizontalDistance(Entity entity) {
        double dx = entity.m_20185_() - this.m_20185_();
        double dz = entity.m_20189_() - this.m_20189_();
        return Math.sqrt(dx * dx + dz * dz);
    }

    /** Has the sweep front reached this entity yet. */
    private boolean drawnAt(Entity entity) {
        // Uses the whole-tick age, so the drawn arc grows in steps of 1/16 of a turn.
        float progress = sweep(0.0F);
        if (progress >= 1.0F) return true;
        double angle = Math.atan2(entity.m_20189_() - this.m_20189_(), entity.m_20185_() - this.m_20185_());
        // signed angle from the start heading, 0..360 the way the sweep travels
        double travelled = Mth.m_14175_(Math.toDegrees(getStart() - angle));
        // Wrapped degrees lie in -180..180, and adding 360 to negatives gives 0..360 counted in
        // the direction the front moves. After 4 ticks progress is 0.25, so only entities within
        // 90 degrees past the start heading count as drawn.
        if (travelled < 0) travelled += 360;
        return travelled <= 360.0 * progress;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!(m_9236_() instanceof ServerLevel serverLevel)) return;
        // The life check uses the raw age, so a ring with life 300 runs ages 0 to 299 and removes
        // itself at 300.
        if (owner == null || owner.m_213877_() || this.f_19797_ >= getLife()) {
            this.m_146870_();
            return;
        }
        float radius = getRadius();
        // The first SWEEP_TICKS updates draw the moving front; later ones keep the whole ring
        // burning.
        if (this.f_19797_ < SWEEP_TICKS) {
            // The fire is still racing round: effects follow the sweep front.
            double angle = getStart() - 6.2831855F * (this.f_19797_ + 1) / SWEEP_TICKS;
            // The front uses age + 1, so at age 15 it completes the full turn that sweep() reports
            // at age 16. The angle falls from the start, the same direction drawnAt() counts in.
            Vec3 front = this.m_20182_().m_82520_(Math.cos(angle) * radius, 0.2, Math.sin(angle) * radius);
            serverLevel.m_8767_(ParticleTypes.f_123744_, front.f_82479_, front.f_82480_, front.f_82481_,
                    8, 0.3, 0.2, 0.3, 0.04);
            serverLevel.m_8767_(EMBER, front.f_82479_, front.f_82480_ + 0.5, front.f_82481_, 4, 0.4, 0.4, 0.4, 0.0);
            // A crackle every third sweep update, with pitch randomised between 0.7 and 1.0.
            if (this.f_19797_ % 3 == 0) {
                serverLevel.m_6263_(null, front.f_82479_, front.f_82480_, front.f_82481_, SoundEvents.f_11874_,
                        SoundSource.HOSTILE, 0.8F, 0.7F + this.f_19796_.m_188501_() * 0.3F);
            }
        } else {
            // Six random points on the full circle each update keep the finished ring visibly lit.
            for (int i = 0; i < 6; i++) {
                double angle = this.f_19796_.m_188500_() * 6.2831854820251465;
                serverLevel.m_8767_(ParticleTypes.f_123744_,
                        this.m_20185_() + Math.cos(angle) * radius,
                        this.m_20186_() + 0.15,
                        this.m_20189_() + Math.sin(angle) * radius,
                        1, 0.1, 0.15, 0.1, 0.02);
            }
            if (this.f_19797_ % 30 == 0) {
                serverLevel.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_11936_,
                        SoundSource.HOSTILE, 1.5F, 0.8F);
            }
        }
        // Embers around the boss while he stands inside the ring.
        if (contains(owner) && this.f_19797_ % 2 == 0) {
            serverLevel.m_8767_(EMBER, owner.m_20185_(), owner.m_20227_(1.0), owner.m_20189_(), 2, 0.3, 0.6, 0.3, 0.0);
        }
        // Runs during the sweep as well, where drawnAt() limits hits to the arc already drawn.
        burnFoes(serverLevel, radius);
    }

    private void burnFoes(ServerLevel serverLevel, float radius) {
        // A quarter of the owner's Attributes.f_22281_ value, read afresh each update.
        float damage = (float) owner.m_21133_(Attributes.f_22281_) * 0.25F;
        for (LivingEntity entity : serverLevel.m_6443_(
                LivingEntity.class,
                this.m_20191_().m_82377_(radius + 1.5, 3.0, radius + 1.5), owner::isFoe)) {
            double altitude = entity.m_20186_() - this.m_20186_();
            // Narrower than contains(): the upper edge is 2.5, and both edges are inclusive.
            if (altitude < -1.5 || altitude > 2.5) continue;
            double distance = horizontalDistance(entity);
            // Only a band around the ring line counts: a width of 0.6 gives 0.7 + 0.3 = 1.0, so
            // radius 8 hits from 7 to 9 blocks out.
            if (Math.abs(distance - radius) > 0.7 + entity.m_20205_() * 0.5) continue;
            if (!drawnAt(entity)) continue;
            Integer last = burnedAt.get(entity.m_20148_());
            // Cooldown per UUID: an entity burned at age 20 is not hit again before age 30.
            if (last != null && this.f_19797_ - last < BURN_EVERY) continue;
            // Stored before the damage call, so a hit refused by m_6469_ still starts the
            // cooldown.
            burnedAt.put(entity.m_20148_(), this.f_19797_);
            if (entity.m_6469_(owner.blowSource(), damage)) {
                entity.m_20254_(4);
                Vec3 push = new Vec3(entity.m_20185_() - this.m_20185_(), 0, entity.m_20189_() - this.m_20189_());
                // Skipped when the entity sits on the centre, where the offset cannot be
                // normalised.
                if (push.m_82556_() > 1.0E-4) {
                    // Flipped for entities inside the radius, so the two sides of the line are
                    // pushed in opposite directions. Its x and z are then passed negated with
                    // strength 0.7.
                    push = push.m_82541_().m_82490_(distance < radius ? -1.0 : 1.0);
                    entity.m_147240_(0.7, -push.f_82479_, -push.f_82481_);
                }
                serverLevel.m_8767_(ParticleTypes.f_123744_,
                        entity.m_20185_(), entity.m_20227_(0.5), entity.m_20189_(),
                        12, 0.3, 0.5, 0.3, 0.04);
            }
        }
    }

    @Override
    public AABB m_6921_() {
        // Grows the box by radius + 1 sideways and 2 vertically so it spans the whole ring, not
        // just the entity's own box.
        return this.m_20191_().m_82377_(getRadius() + 1.0, 2.0, getRadius() + 1.0);
    }

    @Override
    public boolean m_6783_(double distance) {
        // The argument is compared against 128 squared, so it is a squared distance, and the
        // result is true within 128 blocks.
        return distance < 128.0 * 128.0;
    }

    @Override
    public boolean m_142391_() {
        return false;
    }

    @Override
    protected void m_8097_() {
        // Defaults for the synced values; cast() overwrites all three right after construction.
        this.f_19804_.m_135372_(DATA_RADIUS, 8.0F);
        this.f_19804_.m_135372_(DATA_LIFE, 300);
        this.f_19804_.m_135372_(DATA_START, 0.0F);
    }

    /**
     * Neither this nor the next method touches the tag, so none of the ring's values or its owner
     * are stored.
     */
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
}
