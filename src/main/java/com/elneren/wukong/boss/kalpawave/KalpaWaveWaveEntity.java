/*
 * A wave is made through ring with a centre, reach and damage; reach is synced to clients, while
 * owner, damage and the hit set stay on the server. Each server tick the ring radius comes from
 * age as age times SPEED plus 0.8, and the wave removes itself once that passes reach or the owner
 * is gone. Otherwise it hits the owner's foes inside a band around that radius, records their
 * UUIDs in hit so each is struck at most once, and scatters particles along the edge. Client ticks
 * stop after the base call; radius(partialTick) gives the size between ticks.
 */
package com.elneren.wukong.boss.kalpawave;

import java.util.HashSet;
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
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A ring wave that spreads along the ground from its centre at {@link #SPEED}
 * blocks per tick until it passes its reach. Each foe it crosses is hit once,
 * thrown outward and afflicted.
 */
public class KalpaWaveWaveEntity extends Entity {

    /**
     * With the 0.8 start and the default reach of 11, the ring passes reach at age 19 (19 × 0.55 +
     * 0.8 = 11.25), so a default wave acts for ages 0 to 18.
     */
    public static final double SPEED = 0.55D;
    private static final double CLEARANCE = 1.0D;

    private static final EntityDataAccessor<Float> DATA_REACH =
            SynchedEntityData.m_135353_(KalpaWaveWaveEntity.class, EntityDataSerializers.f_135029_);

    @Nullable private KalpaWaveEntity owner;
    private float damage;
    /**
     * UUIDs of foes already struck; never cleared and not stored, it keeps one hit per foe for the
     * whole wave.
     */
    private final Set<UUID> hit = new HashSet<>();

    public KalpaWaveWaveEntity(EntityType<? extends KalpaWaveWaveEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    /**
     * No ground snapping, unlike lotus and pool: the wave sits at the centre's height and the
     * height checks measure from there.
     */
    public static void ring(ServerLevel level, KalpaWaveEntity owner, Vec3 center, double reach, float damage) {
        KalpaWaveWaveEntity wave = KalpaWaveRegistry.WAVE.get().m_20615_(level);
        if (wave == null) {
            return;
        }
        wave.owner = owner;
        wave.damage = damage;
        wave.f_19804_.m_135381_(DATA_REACH, (float) reach);
        wave.m_7678_(center.f_82479_, center.f_82480_, center.f_82481_, 0.0F, 0.0F);
        level.m_7967_(wave);
    }

    public float reach() {
        return f_19804_.m_135370_(DATA_REACH);
    }

    public float radius(float partialTick) {
        // Starts at 0.8 at age 0 and grows linearly.
        return (float) ((f_19797_ + partialTick) * SPEED) + 0.8F;
    }

    public boolean ownedBy(Entity boss) {
        return owner == boss;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!(m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }
        float ringRadius = radius(0.0F);
        // Checked before the hit pass, so a ring past its reach never hits.
        if (owner == null || !owner.m_6084_() || ringRadius > reach()) {
            m_146870_();
            return;
        }
        // Band example: at ring radius 5.2 it spans 4.3 to 5.8, widened on each side by half the
        // victim's width; at age 0 the inner edge clamps to 0.
        double inner = Math.max(0.0D, ringRadius - 0.9D);
        double outer = ringRadius + 0.6D;
        // Already-hit foes are dropped by the predicate, so they are never tested again.
        for (LivingEntity victim : serverLevel.m_6443_(LivingEntity.class,
                new AABB(m_20182_(), m_20182_()).m_82377_(outer + 1.0D, 3.0D, outer + 1.0D),
                candidate -> owner.isFoe(candidate) && !hit.contains(candidate.m_20148_()))) {
            // Horizontal distance at the victim's own height; feet must be between 1.5 below and 1
            // above the wave, bounds exclusive.
            double distance = Math.sqrt(victim.m_20275_(m_20185_(), victim.m_20186_(), m_20189_()));
            double above = victim.m_20186_() - m_20186_();
            if (distance < inner - victim.m_20205_() * 0.5D
                    || distance > outer + victim.m_20205_() * 0.5D
                    || above <= -1.5D || above >= 1.0D) {
                continue;
            }
            // Recorded before the damage call, so a foe whose hurt call fails is still not tried
            // again.
            hit.add(victim.m_20148_());
            if (victim.f_19802_ > 10
                    && victim.m_21225_() != null
                    && victim.m_21225_().m_7639_() == owner) {
                victim.f_19802_ = 0;
            }
            // The push points from the centre to the victim and its negation goes to m_147240_
            // with strength 1.1; a victim on the centre (squared length up to 1.0E-4) gets only
            // the 0.45 lift.
            if (victim.m_6469_(owner.blowSource(), damage)) {
                Vec3 push = new Vec3(victim.m_20185_() - m_20185_(), 0.0D, victim.m_20189_() - m_20189_());
                if (push.m_82556_() > 1.0E-4D) {
                    push = push.m_82541_();
                    victim.m_147240_(1.1D, -push.f_82479_, -push.f_82481_);
                }
                victim.m_20256_(victim.m_20184_().m_82520_(0.0D, 0.45D, 0.0D));
                victim.f_19864_ = true;
                victim.m_147207_(new MobEffectInstance(MobEffects.f_19614_, 80, 0), owner);
            }
        }
        // Particles along the ring's edge: blood and bits of the ground below.
        int points = Math.max(10, Mth.m_14165_(ringRadius * 6.2831855F * 1.2D));
        for (int i = 0; i < points; i++) {
            // Evenly spaced angles with up to 0.1 radian of jitter; each point has a one in three
            // chance of blood and a one in five chance of a ground particle.
            double angle = i * 6.2831855F / points + f_19796_.m_188500_() * 0.1D;
            double x = m_20185_() + Math.cos(angle) * ringRadius;
            double z = m_20189_() + Math.sin(angle) * ringRadius;
            if (f_19796_.m_188503_(3) == 0) {
                serverLevel.m_8767_(KalpaWavePoolEntity.BLOOD, x,
                        m_20186_() + 0.3D + f_19796_.m_188500_() * 0.6D, z, 1, 0.1D, 0.2D, 0.1D, 0.05D);
            }
            if (f_19796_.m_188503_(5) == 0) {
                // Reads the block half a block below the wave at that point and emits only when
                // m_60795_ is false for it.
                BlockState ground = serverLevel.m_8055_(BlockPos.m_274561_(x, m_20186_() - 0.5D, z));
                if (!ground.m_60795_()) {
                    serverLevel.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, ground),
                            x, m_20186_() + 0.1D, z, 1, 0.1D, 0.1D, 0.1D, 0.12D);
                }
            }
        }
    }

    @Override
    protected void m_8097_() {
        f_19804_.m_135372_(DATA_REACH, 11.0F);
    }

    @Override
    public boolean m_142391_() {
        return false;
    }

    @Override
    public AABB m_6921_() {
        // The box covers the full reach, not the current ring, since the ring grows to it.
        return m_20191_().m_82377_(reach() + 1.0D, 1.5D, reach() + 1.0D);
    }

    @Override
    public boolean m_6783_(double distance) {
        // Compares a squared distance, so the limit is 96 blocks.
        return distance < 96.0D * 96.0D;
    }

    /**
     * Owner, damage and hit are not stored; a wave without an owner removes itself on its next
     * server tick.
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
