/*
 * Drives a short ground-hugging shock wave on the server for an owning SecondPrinceEntity. send()
 * fixes the owner, a flattened direction and the damage, and spawns the wave. On each server tick
 * the wave re-resolves its owner and ends if the owner is gone or LIFE has passed. It then steps
 * SPEED blocks onto the ground the owner reports, draws effects, strikes each foe in its band
 * once, and shatters the owner's pillars nearby. Nothing is saved, so a reloaded wave has no owner
 * and removes itself on its first tick.
 */
package com.elneren.wukong.boss.secondprince;

import com.elneren.wukong.entity.DivineLightEntity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A ground wave sent along a fixed direction. It follows the ground, hurts each of its owner's foes within its band
 * once, and shatters its owner's pillars that it passes.
 */
public class SecondPrinceWaveEntity extends Entity {

    /** Ticks of travel. */
    public static final int LIFE = 16;
    /** Blocks moved per tick. */
    public static final double SPEED = 1.1D;
    /** Lateral reach when hitting. */
    public static final double HALF_WIDTH = 0.9D;

    /**
     * The owner is kept as a UUID and looked up each tick; while it is null the wave discards
     * itself.
     */
    @Nullable
    private UUID ownerId;
    /**
     * Holds a unit horizontal vector, +Z until send() replaces it.
     */
    private Vec3 direction = new Vec3(0.0D, 0.0D, 1.0D);
    /**
     * This is an absolute amount; each tick turns it into a scale relative to one of the owner's
     * attributes.
     */
    private float damage;
    /**
     * Holds the UUIDs already struck. Set.add returns false on a repeat, so a foe is hit at most
     * once over the wave's life.
     */
    private final Set<UUID> hit = new HashSet<>();

    public SecondPrinceWaveEntity(EntityType<? extends SecondPrinceWaveEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        m_20242_(true);
    }

    /**
     * The vertical part of dir is dropped before normalising. For example, (3, 5, 4) becomes (0.6,
     * 0, 0.8), while a straight-up (0, 1, 0) has no horizontal length and falls back to +Z.
     */
    public static SecondPrinceWaveEntity send(ServerLevel level, SecondPrinceEntity owner, Vec3 at, Vec3 dir, float damage) {
        SecondPrinceWaveEntity wave = new SecondPrinceWaveEntity(SecondPrinceRegistry.WAVE.get(), level);
        wave.ownerId = owner.m_20148_();
        Vec3 flat = new Vec3(dir.f_82479_, 0.0D, dir.f_82481_);
        wave.direction = flat.m_82556_() < 1.0E-4D ? new Vec3(0.0D, 0.0D, 1.0D) : flat.m_82541_();
        wave.damage = damage;
        wave.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, owner.m_146908_(), 0.0F);
        level.m_7967_(wave);
        return wave;
    }

    @Override protected void m_8097_() {}
    @Override public boolean m_6087_() { return false; }

    @Override public void m_8119_() {
        super.m_8119_();
        if (m_9236_().f_46443_ || !(m_9236_() instanceof ServerLevel server)) return;
        // The owner must still be loaded as a living SecondPrinceEntity this tick; any other
        // result counts as gone.
        SecondPrinceEntity owner = ownerId != null && server.m_8791_(ownerId) instanceof SecondPrinceEntity o
                && o.m_6084_() ? o : null;
        // The wave ends once its owner is gone or its time runs out.
        if (owner == null || f_19797_ > LIFE) { m_146870_(); return; }

        // The position before the step is kept so the hit band covers the whole distance just
        // travelled.
        Vec3 from = m_20182_();
        // The candidate point lies SPEED blocks ahead, and the owner adjusts it to ground height.
        Vec3 ground = owner.groundOr(from.m_82549_(direction.m_82490_(SPEED)));
        // Stop where the ground rises or drops too far to follow.
        if (Math.abs(ground.f_82480_ - m_20186_()) > 1.5D) { m_146870_(); return; }
        m_6034_(ground.f_82479_, ground.f_82480_, ground.f_82481_);
        // The block half a block below the wave supplies the particle texture.
        BlockState ridge = server.m_8055_(BlockPos.m_274561_(m_20185_(), m_20186_() - 0.5D, m_20189_()));
        // An empty state is replaced with a fixed block state so the particle still has one to
        // show.
        if (ridge.m_60795_()) ridge = Blocks.f_50062_.m_49966_();
        server.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, ridge),
                m_20185_(), m_20186_() + 0.4D, m_20189_(), 18, 0.3D, 0.5D, 0.3D, 0.25D);
        server.m_8767_(ParticleTypes.f_123796_, m_20185_(), m_20186_() + 0.3D, m_20189_(), 3, 0.3D, 0.2D, 0.3D, 0.04D);
        // Light bursts fire every second tick and the sound every third tick, which keeps the
        // effects sparse over the 16-tick life.
        if (f_19797_ % 2 == 0) {
            DivineLightEntity.burst(server, m_20182_().m_82520_(0.0D, 0.15D, 0.0D),
                    new Vec3(0.0D, 1.0D, 0.0D), 1.3D, 0xE8C890, 0.25F, 6);
        }
        if (f_19797_ % 3 == 0) {
            server.m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                    SoundEvents.f_11913_, m_5720_(), 0.5F, 1.3F);
        }

        // For example, damage 6 against an attribute value of 4 gives a scale of 1.5 for
        // hitFromAfar.
        float scale = damage / (float) owner.m_21133_(Attributes.f_22281_);
        // A step from (0,64,0) to (0,64,1.1) gives a band spanning x -1.3..1.3, y 64..65.4 and z
        // -1.3..2.4.
        AABB band = new AABB(from, m_20182_()).m_82377_(1.3D, 0.0D, 1.3D).m_82363_(0.0D, 1.4D, 0.0D);
        // This vector is perpendicular to the travel direction; for direction (0,0,1) it is
        // (-1,0,0).
        Vec3 sideways = new Vec3(-direction.f_82481_, 0.0D, direction.f_82479_);
        for (LivingEntity living : server.m_6443_(LivingEntity.class, band, owner::isFoe)) {
            // A foe 0.6 wide is struck up to 0.9 + 0.3 = 1.2 blocks to either side, so one 1.0
            // across is hit and one 1.3 across is missed.
            double across = Math.abs(living.m_20182_().m_82546_(m_20182_()).m_82526_(sideways));
            boolean low = living.m_20186_() - m_20186_() < 0.8D;  // anyone high enough above the crest is missed
            // hit.add comes last so a foe is recorded only when it is actually struck, which lets
            // a foe missed this tick be caught later.
            if (low && across < HALF_WIDTH + living.m_20205_() * 0.5D && hit.add(living.m_20148_())) {
                living.f_19802_ = 0;
                owner.hitFromAfar(living, scale, direction, 0.4D, 0.55D);
            }
        }

        // Pillars are searched in the wave's own box, grown 1 block sideways and 2 vertically.
        for (SecondPrincePillarEntity pillar : server.m_45976_(SecondPrincePillarEntity.class,
                m_20191_().m_82377_(1.0D, 2.0D, 1.0D))) {
            if (pillar.belongsTo(owner.m_20148_())) pillar.shatter();   // only the owner's own pillars break
        }
    }

    /**
     * With nothing read or written, ownerId stays null after a reload and the next server tick
     * removes the wave.
     */
    @Override protected void m_7378_(CompoundTag tag) {}
    @Override protected void m_7380_(CompoundTag tag) {}

    public boolean m_142391_() { return false; }
}
