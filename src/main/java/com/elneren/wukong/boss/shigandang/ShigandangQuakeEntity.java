/*
 * Spawns and runs the boss's quake ring: spread places it with an owner, damage and reach, the
 * reach being synced so clients grow the same ring. Each server tick computes the radius from the
 * tick count and removes the ring once the radius reaches reach plus 1.5 or the owner is gone or
 * dead. While the radius is within reach, it hits foes in a band around the front and draws
 * particles along the circle. The hit set lets each foe take damage at most once per ring.
 */
package com.elneren.wukong.boss.shigandang;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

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
 * An expanding ground ring: it grows from its center at a fixed pace up to its reach and hits
 * each foe its front passes once. Foes standing well above the wave are not hit. It breaks no
 * blocks.
 */
public class ShigandangQuakeEntity extends Entity {

    /** Blocks the ring grows per tick. */
    public static final double SPEED = 0.55;
    /**
     * Width of the band behind the front, and the height above the wave's base at which a foe's
     * feet escape it.
     */
    private static final double JUMP_CLEARANCE = 1.0;

    /**
     * Defaults to 8 when spread does not set it.
     */
    private static final EntityDataAccessor<Float> DATA_REACH =
            SynchedEntityData.m_135353_(ShigandangQuakeEntity.class, EntityDataSerializers.f_135029_);

    @Nullable
    private ShigandangEntity owner;
    private float damage;
    /** Entities already struck, so the ring hits each one only once. */
    private final Set<UUID> hit = new HashSet<>();

    public ShigandangQuakeEntity(EntityType<? extends ShigandangQuakeEntity> type, Level level) {
        super(type, level);
        f_19794_ = true;
        f_19811_ = true;
        m_20242_(true);
    }

    public static void spread(ServerLevel level, ShigandangEntity owner, Vec3 center,
                              double reach, float damage) {
        ShigandangQuakeEntity wave = ShigandangRegistry.QUAKE.get().m_20615_(level);
        if (wave == null) return;
        wave.m_7678_(center.f_82479_, center.f_82480_, center.f_82481_, 0.0F, 0.0F);
        wave.owner = owner;
        wave.damage = damage;
        wave.f_19804_.m_135381_(DATA_REACH, (float) reach);
        level.m_7967_(wave);
    }

    public float reach() {
        return f_19804_.m_135370_(DATA_REACH);
    }

    /** Current radius, partial-tick smoothed. */
    public float radius(float partialTick) {
        // Starts at 0.8 and grows by SPEED per tick, capped 1.5 past reach; with reach 8 the cap
        // of 9.5 is reached at tick 16, which removes the ring.
        return (float) Math.min(reach() + 1.5, (f_19797_ + partialTick) * SPEED + 0.8);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!(m_9236_() instanceof ServerLevel level)) return;
        double radius = radius(0.0F);
        if (owner == null || !owner.m_6084_() || radius >= reach() + 1.5) {
            m_146870_();
            return;
        }
        // With reach 8 the radius passes reach at tick 14, so the ring neither hits nor draws for
        // its last two ticks.
        if (radius <= reach()) {
            // The band runs from 1.0 behind the front to 0.9 ahead of it, each edge widened by
            // half the victim's width; the query box reaches one block past the band.
            double inner = Math.max(0.0, radius - JUMP_CLEARANCE);
            double outer = radius + 0.9;
            for (LivingEntity victim : level.m_6443_(LivingEntity.class,
                    new AABB(m_20182_(), m_20182_()).m_82377_(outer + 1.0, 3.0, outer + 1.0),
                    this::canHit)) {
                // Horizontal distance only, using the victim's own height.
                double distance = Math.sqrt(victim.m_20275_(m_20185_(), victim.m_20186_(), m_20189_()));
                if (distance < inner - victim.m_20205_() * 0.5
                        || distance > outer + victim.m_20205_() * 0.5) {
                    continue;
                }
                strike(victim);
            }

            BlockState ground = ShigandangPillarEntity.groundBlock(level, m_20182_());
            // About 0.7 particle points per block of circumference, at least 8: a radius of 5
            // gives ceil(31.4 * 0.7) = 22.
            int points = Math.max(8, Mth.m_14165_(radius * 6.2831854820251465 * 0.7));
            for (int i = 0; i < points; i++) {
                // Each point lands at a random angle within its own equal slice of the circle, so
                // spacing stays even while the pattern varies.
                double angle = (i + f_19796_.m_188500_()) * 6.2831854820251465 / points;
                double x = m_20185_() + Math.cos(angle) * radius;
                double z = m_20189_() + Math.sin(angle) * radius;
                level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, ground),
                        x, m_20186_() + 0.2, z, 2, 0.15, 0.1, 0.15, 0.15);
                if (f_19796_.m_188503_(12) == 0) {
                    level.m_8767_(ParticleTypes.f_123796_, x, m_20186_() + 0.3, z,
                            1, 0.1, 0.1, 0.1, 0.02);
                }
            }
        }
    }

    private boolean canHit(LivingEntity victim) {
        // Rejects ownerless, already-hit and non-foe targets; the height test accepts feet from
        // 1.5 below up to just under 1.0 above the wave's base.
        if (owner == null || hit.contains(victim.m_20148_()) || !owner.isFoe(victim)) return false;
        double feetAboveWave = victim.m_20186_() - m_20186_();
        return feetAboveWave > -1.5 && feetAboveWave < JUMP_CLEARANCE;
    }

    private void strike(LivingEntity victim) {
        // The UUID is recorded before the hurt call, so a hit that deals no damage still uses up
        // that foe's one hit.
        hit.add(victim.m_20148_());
        owner.readyFor(victim);
        if (victim.m_6469_(owner.blowSource(), damage)) {
            Vec3 away = new Vec3(victim.m_20185_() - m_20185_(), 0.0,
                    victim.m_20189_() - m_20189_());
            if (away.m_82556_() > 1.0e-4) {
                away = away.m_82541_();
                // Pushes the victim outward with strength 0.9 and adds 0.45 upward; the flag sends
                // the new velocity to the client.
                victim.m_147240_(0.9, -away.f_82479_, -away.f_82481_);
            }
            victim.m_20256_(victim.m_20184_().m_82520_(0.0, 0.45, 0.0));
            victim.f_19864_ = true;
        }
    }

    @Override
    protected void m_8097_() {
        f_19804_.m_135372_(DATA_REACH, 8.0F);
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
}
