package com.elneren.wukong.boss.monkfromthesea;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/**
 * The Monk from the Sea's field of frost — a ring of rime that spreads out from him and lingers.
 * Any foe standing in it chills, and the cold builds up until they freeze. The ring fades out at
 * the end of its life, or vanishes at once if the Monk is gone.
 */
public class MonkFromTheSeaFrostEntity extends Entity {

    /** Ticks the ring takes to grow. */
    public static final int SPREAD = 20;
    /** Fade-out at the END, so its edge isn't a wall. */
    public static final int FADE = 20;
    /**
     * Passed to chill() on every server tick a foe stands inside the spread ring.
     */
    private static final int FROST_PER_TICK = 4;

    private static final EntityDataAccessor<Float> DATA_RADIUS =
            SynchedEntityData.m_135353_(MonkFromTheSeaFrostEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Integer> DATA_LIFE =
            SynchedEntityData.m_135353_(MonkFromTheSeaFrostEntity.class, EntityDataSerializers.f_135028_);

    @Nullable
    private MonkFromTheSeaEntity owner;

    public MonkFromTheSeaFrostEntity(EntityType<? extends MonkFromTheSeaFrostEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    /** Spread the ring of rime round the Monk, {@code life} ticks long, {@code radius} out at full spread. */
    public static MonkFromTheSeaFrostEntity spread(ServerLevel level, MonkFromTheSeaEntity owner,
                                                   double radius, int life) {
        // Owner, radius and life are set before the field joins the level, so its first tick
        // already sees them.
        MonkFromTheSeaFrostEntity field = (MonkFromTheSeaFrostEntity) MonkFromTheSeaRegistry.FROST.get().m_20615_(level);
        field.owner = owner;
        field.f_19804_.m_135381_(DATA_RADIUS, (float) radius);
        field.f_19804_.m_135381_(DATA_LIFE, life);
        field.m_7678_(owner.m_20185_(), owner.m_20186_(), owner.m_20189_(), 0, 0);
        level.m_7967_(field);
        return field;
    }

    public float radius() {
        return this.f_19804_.m_135370_(DATA_RADIUS);
    }

    public int life() {
        return this.f_19804_.m_135370_(DATA_LIFE);
    }

    /** 0..1 of the full ring the rime has grown to. */
    public float spreadFactor(float partialTick) {
        // The age here is in ticks. At age 10 this gives 10/20 = 0.5, and from age 20 on it stays
        // 1.
        return Math.min(1.0F, (this.f_19797_ + partialTick) / SPREAD);
    }

    /** How "full strength" the ring is at {@code partialTick} (fades at the end of its life). */
    public float strength(float partialTick) {
        float age = this.f_19797_ + partialTick;
        // This only drops below 1 in the last FADE ticks. With life 400: age 380 gives 1, age 390
        // gives 0.5, and age 400 or more gives 0.
        return Math.max(0.0F, Math.min(1.0F, (this.life() - age) / FADE));
    }

    public boolean ownedBy(Entity boss) {
        return this.owner == boss;
    }

    /** Whether {@code entity} is standing inside the spread ring. */
    public boolean covers(Entity entity) {
        // The radius grows with the spread, so a foe at the rim isn't caught early. With radius 7
        // at age 10, only foes within 3.5 blocks count.
        double r = this.radius() * this.spreadFactor(0.0F);
        // The check is taken at the entity's own height, so only the horizontal distance counts.
        // Height is a separate band from 1.5 below to 2.5 above; keep it in step with the box in
        // the server tick.
        return entity.m_20275_(this.m_20185_(), entity.m_20186_(), this.m_20189_()) <= r * r
                && entity.m_20186_() > this.m_20186_() - 1.5D
                && entity.m_20186_() < this.m_20186_() + 2.5D;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_() instanceof ServerLevel level) {
            // The owner exists only in this field and is set only by spread(). A field without an
            // owner, or whose age has passed life(), ends here before it chills anyone.
            if (this.owner == null || !this.owner.m_6084_() || this.f_19797_ > this.life()) {
                this.m_146870_();
                return;
            }
            double radius = this.radius();
            // This box covers the full radius as a broad search. covers() then trims it to the
            // circle and the current spread.
            AABB box = new AABB(this.m_20185_() - radius, this.m_20186_() - 1.5D, this.m_20189_() - radius,
                    this.m_20185_() + radius, this.m_20186_() + 2.5D, this.m_20189_() + radius);
            for (LivingEntity victim : level.m_6443_(LivingEntity.class, box, this.owner::isFoe)) {
                if (this.covers(victim)) {
                    MonkFromTheSeaEntity.chill(victim, FROST_PER_TICK);
                }
            }
            // Slow-drifting rime motes over the spread part of the ring.
            if (this.f_19797_ % 6 == 0) {
                double a = this.f_19796_.m_188500_() * Math.PI * 2.0D;
                // Taking the square root of the random value spreads motes evenly over the disc's
                // area instead of bunching them at the centre.
                double r = Math.sqrt(this.f_19796_.m_188500_()) * radius * this.spreadFactor(0.0F);
                level.m_8767_(ParticleTypes.f_123796_,
                        this.m_20185_() + Math.cos(a) * r, this.m_20186_() + 0.2D,
                        this.m_20189_() + Math.sin(a) * r, 1, 0.3D, 0.05D, 0.3D, 0.005D);
            }
        } else {
            // Client: rising rime over the ring's spread part.
            float spread = this.radius() * this.spreadFactor(0.0F);
            for (int i = 0; i < 3; i++) {
                double a = this.f_19796_.m_188500_() * Math.PI * 2.0D;
                double r = Math.sqrt(this.f_19796_.m_188500_()) * spread;
                this.m_9236_().m_7106_(ParticleTypes.f_175821_,
                        this.m_20185_() + Math.cos(a) * r, this.m_20186_() + 0.1D + this.f_19796_.m_188500_() * 1.5D,
                        this.m_20189_() + Math.sin(a) * r, 0.0D, -0.01D, 0.0D);
            }
        }
    }

    @Override
    protected void m_8097_() {
        // These match the config defaults of radius 7 and 20 s × 20 ticks.
        this.f_19804_.m_135372_(DATA_RADIUS, 7.0F);
        this.f_19804_.m_135372_(DATA_LIFE, 400);
    }

    @Override public boolean m_142391_() { return false; }
    @Override public boolean m_6783_(double distance) { return distance < 16384.0D; }
    @Override protected void m_7378_(CompoundTag tag) { }
    @Override protected void m_7380_(CompoundTag tag) { }
    @Override public boolean m_6087_() { return false; }
    @Override public boolean m_6094_() { return false; }
}
