/*
 * A short-lived ground cloud, created on the server through spread, that sprays spore particles on
 * the client and on the server poisons the owner's foes inside a cylinder. Radius and lifetime are
 * synced entity data, so the client can size and fade its particles to match the server's poison
 * area. The owner is known only on the server copy made by spread. The cloud removes itself once
 * the owner is gone or dead, or once its age passes its life. Nothing is written to or read from
 * saved data.
 */
package com.elneren.wukong.boss.fungiwoman;

import com.elneren.wukong.entity.boss.ChapterBossEntity;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The poison spore fog of Fungiwoman's floating slam: a cloud that thickens in and out over
 * its {@linkplain #life() life} and gives Poison II to her foes standing in it.
 */
public class FungiwomanFogEntity extends Entity {

    /** Ticks between poison pulses. */
    public static final int EVERY = 10;
    /** Poison II, 3 s. */
    public static final int POISON_TICKS = 60;
    /** Height of the poisoned column. */
    public static final double HEIGHT = 1.6;

    /**
     * Synced so the client's particle disc has the same radius as the server's poison area.
     */
    private static final EntityDataAccessor<Float> DATA_RADIUS =
            SynchedEntityData.m_135353_(FungiwomanFogEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Integer> DATA_LIFE =
            SynchedEntityData.m_135353_(FungiwomanFogEntity.class, EntityDataSerializers.f_135028_);

    /**
     * Set only by spread. A server-side fog made any other way keeps null here and removes itself
     * on its next tick.
     */
    @Nullable
    private FungiwomanEntity owner;

    public FungiwomanFogEntity(EntityType<? extends FungiwomanFogEntity> type, Level level) {
        super(type, level);
        f_19794_ = true;
        f_19811_ = true;
        m_20242_(true);
    }

    @Nullable
    public static FungiwomanFogEntity spread(ServerLevel level, FungiwomanEntity owner, Vec3 at, double radius, int life) {
        // Creation can fail, and then spread returns null, so callers must allow for no fog.
        FungiwomanFogEntity fog = FungiwomanRegistry.FOG.get().m_20615_(level);
        if (fog == null) return null;
        fog.owner = owner;
        // Radius and life are set before the entity is added, so the client gets them along with
        // the spawn.
        fog.f_19804_.m_135381_(DATA_RADIUS, (float) radius);
        fog.f_19804_.m_135381_(DATA_LIFE, life);
        fog.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, 0, 0);
        ChapterBossEntity.enlist(fog, owner);
        level.m_7967_(fog);
        return fog;
    }

    public boolean ownedBy(FungiwomanEntity boss) { return owner == boss; }

    public float radius() { return f_19804_.m_135370_(DATA_RADIUS); }

    public int life() { return f_19804_.m_135370_(DATA_LIFE); }

    /** The fog's body, 0 (gone) to 1 (fully there): it flares open and thins out again. */
    public float thickness(float partialTick) {
        // The cloud fades in over the first 6 ticks and fades out over the last 20 ticks of its
        // life. With life 80, age 3 gives 0.5 × 1 = 0.5, age 70 gives 1 × 0.5 = 0.5, and any age
        // past 80 gives 0.
        float age = f_19797_ + partialTick;
        float in = Mth.m_14036_(age / 6.0F, 0.0F, 1.0F);
        float out = Mth.m_14036_((life() - age) / 20.0F, 0.0F, 1.0F);
        return in * out;
    }

    @Override
    protected void m_8097_() {
        // Defaults of radius 3 and life 80 stand until spread overwrites them.
        f_19804_.m_135372_(DATA_RADIUS, 3.0F);
        f_19804_.m_135372_(DATA_LIFE, 80);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        float radius = radius();
        if (m_9236_().f_46443_) {
            float thick = thickness(0);
            // A full cloud of radius 3 makes 15 particles a tick. The cast truncates, so a thin
            // cloud makes none.
            int count = (int) (5.0F * thick * radius);
            for (int i = 0; i < count; i++) {
                double angle = f_19796_.m_188500_() * (float) (Math.PI * 2);
                // Taking the square root of a uniform random number spreads points evenly over the
                // disc's area instead of bunching them at the centre.
                double dist = Math.sqrt(f_19796_.m_188500_()) * radius;
                double x = m_20185_() + Math.cos(angle) * dist;
                double z = m_20189_() + Math.sin(angle) * dist;
                m_9236_().m_7106_(i % 3 == 0 ? FungiwomanEntity.SPORE_GOLD : FungiwomanEntity.SPORE_DUST,
                        x, m_20186_() + 0.1 + f_19796_.m_188500_() * HEIGHT * 0.7, z, 0, 0.01, 0);
            }
            // About one tick in three adds one extra particle low over the disc.
            if (f_19796_.m_188503_(3) == 0) {
                double angle = f_19796_.m_188500_() * (float) (Math.PI * 2);
                double dist = f_19796_.m_188500_() * radius;
                m_9236_().m_7106_(ParticleTypes.f_175833_, m_20185_() + Math.cos(angle) * dist, m_20186_() + 0.3,
                        m_20189_() + Math.sin(angle) * dist, 0, 0, 0);
            }
            return;
        }
        // The client copy never reaches this check, since the client branch returns above; only
        // the server removes the fog.
        if (owner == null || !owner.m_6084_() || f_19797_ > life()) { m_146870_(); return; }
        // Pulses fall on ticks whose age is a multiple of 10, which keeps the short poison topped
        // up while a foe stays inside.
        if (f_19797_ % EVERY == 0) {
            // A square box that reaches 0.5 below the fog and HEIGHT above it. Its corners are
            // trimmed in the loop.
            AABB box = new AABB(m_20185_() - radius, m_20186_() - 0.5, m_20189_() - radius,
                    m_20185_() + radius, m_20186_() + HEIGHT, m_20189_() + radius);
            for (LivingEntity living : m_9236_().m_6443_(LivingEntity.class, box, owner::isFoe)) {
                // The distance is measured at the foe's own height, so only horizontal distance
                // counts. This cuts the square box down to a circle of the fog's radius.
                if (living.m_20275_(m_20185_(), living.m_20186_(), m_20189_()) > radius * radius) continue;
                // Amplifier 1 is Poison II for 60 ticks, credited to the owner.
                living.m_147207_(new MobEffectInstance(MobEffects.f_19614_, POISON_TICKS, 1), owner);
            }
        }
    }

    @Override
    public boolean m_142391_() { return false; }

    /**
     * Nothing is saved, so a fog loaded from disk has no owner and removes itself on its first
     * server tick.
     */
    @Override
    protected void m_7378_(CompoundTag tag) {}

    @Override
    protected void m_7380_(CompoundTag tag) {}

    @Override
    public boolean m_6087_() { return false; }

    @Override
    public boolean m_6094_() { return false; }

    @Override
    public boolean m_6469_(DamageSource source, float amount) { return false; }

    @Override
    public boolean m_6097_() { return false; }

    /**
     * The check uses squared distance, so the fog renders within 96 blocks.
     */
    @Override
    public boolean m_6783_(double distance) { return distance < 96.0 * 96.0; }

    @Override
    public MovementEmission m_142319_() { return MovementEmission.NONE; }
}
