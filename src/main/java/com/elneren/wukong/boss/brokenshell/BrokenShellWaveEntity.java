/*
 * Pushes an expanding ground ring outward from a center point. ring() sets owner, reach and
 * strength and spawns it. Each server update the radius grows by SPEED, and the wave is removed
 * once the radius passes reach or the owner is missing or gone. Foes inside a 1.8-block band
 * around the current radius, and near its height, take damage once each and are thrown outward and
 * up, while dust and occasional smoke trace the ring. Nothing is saved, so a reloaded wave has a
 * null owner and is removed at its first server update.
 */
package com.elneren.wukong.boss.brokenshell;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A ground wave: a damage ring that grows outward from its center until it reaches its
 * reach, hitting each foe it passes at most once and throwing them away and up.
 * Server-ticked.
 */
public class BrokenShellWaveEntity extends Entity {
    /**
     * With reach 6.3 the radius takes the values 0.6 through 6.0 over ten updates, and the
     * eleventh update, at 6.6, removes the wave.
     */
    private static final double SPEED = 0.6; // ground advance, per tick

    @Nullable
    private BrokenShellEntity owner;
    private double reach;
    private float strength;
    private double travelled;
    /**
     * UUIDs of foes already struck, so a foe standing still inside the band for several updates is
     * hit only once.
     */
    private final Set<UUID> hit = new HashSet<>();

    public BrokenShellWaveEntity(EntityType<? extends BrokenShellWaveEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    public static void ring(ServerLevel level, BrokenShellEntity owner, Vec3 center, double reach, float strength) {
        BrokenShellWaveEntity wave = new BrokenShellWaveEntity(BrokenShellRegistry.WAVE.get(), level);
        wave.m_7678_(center.f_82479_, center.f_82480_, center.f_82481_, 0, 0);
        wave.owner = owner;
        wave.reach = reach;
        wave.strength = strength;
        level.m_7967_(wave);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!(m_9236_() instanceof ServerLevel level)) {
            return;
        }
        travelled += SPEED;
        if (travelled > reach || owner == null || owner.m_213877_()) {
            m_146870_();
            return;
        }
        // Clamped at zero so the first updates cover the center: at radius 0.6 the band runs from
        // 0 to 1.5.
        double inner = Math.max(0, travelled - 0.9); // a 1.8-wide hoop, not a disc of bodies
        double outer = travelled + 0.9;
        // Recomputed every update from the owner's current Attributes.f_22281_ value times
        // strength, so changes to that value during the spread take effect at once.
        float damage = (float) owner.m_21133_(Attributes.f_22281_) * strength;
        // The query box is a square of half-width outer and 3 blocks up and down; foes already in
        // hit are filtered out here.
        for (LivingEntity e : level.m_6443_(LivingEntity.class,
                new AABB(m_20182_(), m_20182_()).m_82377_(outer, 3.0, outer),
                v -> owner.isFoe(v) && !hit.contains(v.m_20148_()))) {
            // Only foes whose feet sit between 1.5 below and 1.0 above the wave's height are
            // struck.
            double feet = e.m_20186_() - m_20186_();
            // Measured with the victim's own y in both points, so this is a purely horizontal
            // distance.
            double flat = Math.sqrt(e.m_20275_(m_20185_(), e.m_20186_(), m_20189_()));
            if (feet > -1.5 && feet < 1.0 && flat >= inner && flat <= outer) {
                // Marked before the damage call, so a foe whose damage is rejected is still never
                // tried again.
                hit.add(e.m_20148_());
                if (e.m_6469_(owner.blowSource(), damage)) {
                    Vec3 push = new Vec3(e.m_20185_() - m_20185_(), 0, e.m_20189_() - m_20189_());
                    // A foe at the exact center gets no sideways push, but still gets the 0.4
                    // upward boost.
                    if (push.m_82556_() > 1.0E-4) {
                        push = push.m_82541_();
                        e.m_147240_(0.9, -push.f_82479_, -push.f_82481_);
                    }
                    e.m_20256_(e.m_20184_().m_82520_(0, 0.4, 0));
                    e.f_19864_ = true;
                }
            }
        }
        // dust along the advancing ring
        int points = Math.max(8, Mth.m_14165_(travelled * (float) (Math.PI * 2) * 1.5));
        for (int i = 0; i < points; i++) {
            double angle = (float) (Math.PI * 2) * i / points;
            double rx = m_20185_() + Math.cos(angle) * travelled;
            double rz = m_20189_() + Math.sin(angle) * travelled;
            // Each point samples the block half a block below the wave's height, and that block's
            // own texture is used for the dust particles.
            BlockState ground = level.m_8055_(BlockPos.m_274561_(rx, m_20186_() - 0.5, rz));
            if (!ground.m_60795_()) {
                level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, ground),
                        rx, m_20186_() + 0.1, rz, 2, 0.1, 0.1, 0.1, 0.15);
            }
            // Roughly one point in four also gets a single smoke puff, chosen at random each
            // update.
            if (f_19796_.m_188503_(4) == 0) {
                level.m_8767_(ParticleTypes.f_123796_, rx, m_20186_() + 0.2, rz, 1, 0.05, 0.05, 0.05, 0.02);
            }
        }
    }

    @Override
    public boolean m_142391_() {
        return false;
    }

    @Override
    protected void m_8097_() {}

    @Override
    protected void m_7378_(CompoundTag tag) {}

    @Override
    protected void m_7380_(CompoundTag tag) {}

    @Override
    public boolean m_6087_() {
        return false;
    }

    @Override
    public boolean m_6094_() {
        return false;
    }
}
