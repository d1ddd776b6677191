package com.elneren.wukong.boss.motherofflamlings;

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
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * A spot on the ground tied to the Mother of Flamlings: it spreads out, gives off particles and
 * sounds while it stands, and fades away once its owner is gone. It is never saved.
 */
public class MotherOfFlamlingsSpotEntity extends Entity {

    /**
     * Defaults to BIG; open() overwrites it before the spot joins the level, so a spot made
     * through open() never starts out with the default radius.
     */
    private static final EntityDataAccessor<Float> DATA_RADIUS =
        SynchedEntityData.m_135353_(MotherOfFlamlingsSpotEntity.class, EntityDataSerializers.f_135029_);
    /** The tick it started fading; <0 while it still stands */
    private static final EntityDataAccessor<Integer> DATA_FADE =
        SynchedEntityData.m_135353_(MotherOfFlamlingsSpotEntity.class, EntityDataSerializers.f_135028_);
    /** Boiling: more bubbles and extra particles rising from it */
    private static final EntityDataAccessor<Boolean> DATA_BOILING =
        SynchedEntityData.m_135353_(MotherOfFlamlingsSpotEntity.class, EntityDataSerializers.f_135035_);

    /**
     * The spot is removed once more than FADE_TICKS ticks have passed since fade() recorded its
     * start tick, by which point amount() is already 0.
     */
    public static final int FADE_TICKS = 24;
    /** Radius of a big spot */
    public static final float BIG = 3.2F;
    /** Radius of a small spot */
    public static final float SMALL = 1.0F;

    /**
     * ownerId is the real link; ownerCache only spares a lookup and is looked up again from
     * ownerId whenever the cached entity fails the m_213877_ check.
     */
    @Nullable private UUID ownerId;
    @Nullable private Entity ownerCache;
    /** The mother this spot belongs to */
    @Nullable private UUID motherId;

    public MotherOfFlamlingsSpotEntity(EntityType<? extends MotherOfFlamlingsSpotEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.f_19811_ = true;
        m_20242_(true);
    }

    public static MotherOfFlamlingsSpotEntity open(ServerLevel level, Entity owner, MotherOfFlamlingsEntity mother, Vec3 at, float radius) {
        MotherOfFlamlingsSpotEntity spot = new MotherOfFlamlingsSpotEntity(MotherOfFlamlingsRegistry.SPOT.get(), level);
        // Each spot gets a random yaw between 0 and 360.
        spot.m_7678_(at.f_82479_, at.f_82480_ + 0.02, at.f_82481_, level.f_46441_.m_188501_() * 360.0F, 0.0F);
        // The owner and mother ids live only in fields, not in synced data or the tag, so only the
        // server instance built here knows them.
        spot.ownerId = owner.m_20148_();
        spot.ownerCache = owner;
        spot.motherId = mother.m_20148_();
        spot.f_19804_.m_135381_(DATA_RADIUS, radius);
        level.m_7967_(spot);
        return spot;
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_RADIUS, BIG);
        this.f_19804_.m_135372_(DATA_FADE, -1);
        this.f_19804_.m_135372_(DATA_BOILING, false);
    }

    public float radius() {
        return this.f_19804_.m_135370_(DATA_RADIUS);
    }

    public boolean isBig() {
        // BIG (3.2) counts as big and SMALL (1.0) does not; any other radius is split at 2.0.
        return radius() >= 2.0F;
    }

    public boolean ownedBy(Entity entity) {
        // False when no owner id is set.
        return entity.m_20148_().equals(ownerId);
    }

    /** Whether this spot was poured by, or is owned by, the given mother */
    public boolean belongsTo(MotherOfFlamlingsEntity mother) {
        // Either id matching is enough; with both ids null this is false.
        return mother.m_20148_().equals(motherId) || mother.m_20148_().equals(ownerId);
    }

    public void setBoiling(boolean boiling) {
        this.f_19804_.m_135381_(DATA_BOILING, boiling);
    }

    public boolean isBoiling() {
        return this.f_19804_.m_135370_(DATA_BOILING);
    }

    /** Starts fading out; does nothing if it is already fading */
    public void fade() {
        // Only the first call records a tick, so tick() can call this every tick while the owner
        // is gone without pushing the end back.
        if (this.f_19804_.m_135370_(DATA_FADE) < 0) {
            this.f_19804_.m_135381_(DATA_FADE, this.f_19797_);
        }
    }

    /** Presence 0..1: spreads out over 8 ticks, then shrinks over FADE_TICKS once fading */
    public float amount(float partialTick) {
        float age = this.f_19797_ + partialTick;
        float grow = Mth.m_14036_(age / 8.0F, 0.0F, 1.0F);
        int fade = this.f_19804_.m_135370_(DATA_FADE);
        // Example: fading began at tick 100; at age 4 grow is 0.5, and at age 112 shrink is 1 -
        // 12/24 = 0.5.
        float shrink = fade < 0 ? 1.0F : Mth.m_14036_(1.0F - (age - fade) / (float) FADE_TICKS, 0.0F, 1.0F);
        return grow * shrink;
    }

    @Nullable
    private Entity owner(ServerLevel level) {
        if (ownerCache != null && !ownerCache.m_213877_()) return ownerCache;
        // If the lookup finds nothing, the cache becomes null and the owner counts as gone.
        if (ownerId != null) ownerCache = level.m_8791_(ownerId);
        return ownerCache;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Everything below runs on the server only; particles and sounds are sent from there.
        if (!(m_9236_() instanceof ServerLevel level)) return;

        int fade = this.f_19804_.m_135370_(DATA_FADE);
        // This check comes first, so a spot past its fade stops emitting and is removed.
        if (fade >= 0 && this.f_19797_ - fade > FADE_TICKS) {
            m_146870_();
            return;
        }
        // The owner is gone or dead: the spot fades on its own
        Entity owner = owner(level);
        // A spot with no owner id, such as one not made through open(), starts fading on its first
        // server tick.
        if (owner == null || !owner.m_6084_()) fade();

        float scale = radius() * amount(0.0F);
        // Example: a SMALL spot stays quiet while its age is under 1.6 ticks (1.0 * 1.6 / 8 =
        // 0.2), and both sizes go quiet again near the end of a fade.
        if (scale < 0.2F) return;

        boolean boiling = isBoiling();
        // Particles drifting off it, more often for a big spot
        if (this.f_19797_ % (isBig() ? 3 : 6) == 0) {
            double angle = this.f_19796_.m_188500_() * ((float) Math.PI * 2.0F);
            // The square root of a uniform value spreads points evenly over the disc's area
            // instead of bunching them at the centre.
            double distance = Math.sqrt(this.f_19796_.m_188500_()) * scale * 0.85;
            level.m_8767_(ParticleTypes.f_123762_,
                this.m_20185_() + Math.cos(angle) * distance, this.m_20186_() + 0.1, this.m_20189_() + Math.sin(angle) * distance,
                1, 0.05, 0.05, 0.05, 0.01);
        }
        // Now and then a particle from somewhere inside it, sometimes with a sound
        if (this.f_19796_.m_188503_(boiling ? 3 : (isBig() ? 14 : 30)) == 0) {
            double angle = this.f_19796_.m_188500_() * ((float) Math.PI * 2.0F);
            double distance = Math.sqrt(this.f_19796_.m_188500_()) * scale * 0.8;
            double sx = this.m_20185_() + Math.cos(angle) * distance;
            double sz = this.m_20189_() + Math.sin(angle) * distance;
            level.m_8767_(ParticleTypes.f_123756_, sx, this.m_20186_() + 0.1, sz, 1, 0.0, 0.0, 0.0, 0.0);
            if (this.f_19796_.m_188503_(3) == 0) {
                level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_12032_, SoundSource.HOSTILE, 0.6F, 0.8F + this.f_19796_.m_188501_() * 0.4F);
            }
        }
        if (boiling && this.f_19797_ % 2 == 0) {
            // While boiling, extra particles rise from closer to its middle
            double angle = this.f_19796_.m_188500_() * ((float) Math.PI * 2.0F);
            double distance = Math.sqrt(this.f_19796_.m_188500_()) * scale * 0.6;
            level.m_8767_(ParticleTypes.f_123744_,
                this.m_20185_() + Math.cos(angle) * distance, this.m_20186_() + 0.15, this.m_20189_() + Math.sin(angle) * distance,
                1, 0.05, 0.1, 0.05, 0.02);
        }
        // A big spot gives off a sound every 80 ticks
        if (isBig() && this.f_19797_ % 80 == 0) {
            level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_12030_, SoundSource.HOSTILE, 0.8F, 0.8F);
        }
    }

    @Override
    protected void m_7378_(CompoundTag tag) {}

    @Override
    protected void m_7380_(CompoundTag tag) {}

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

    @Override
    public boolean m_6783_(double distance) {
        return distance < 128.0 * 128.0;
    }
}
