/*
 * Spawns a stationary, undamageable entity at the Vanguard's feet and later breaks it with
 * effects. `leave` creates it on the server, copying the owner's position and body yaw. `crumble`
 * sends break particles and two sounds, then removes it. Each server tick it also removes itself
 * once the owner is missing or dead, or after `MAX_LIFE` ticks. Hits on it are absorbed: they
 * spray particles on the side toward the damage source and play a sound, but always return false.
 */
package com.elneren.wukong.boss.tigervanguard;

import javax.annotation.Nullable;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

public class TigerVanguardStoneEntity extends Entity {

    /**
     * Counted in the entity's own ticks and compared with strictly greater, so the stone survives
     * through tick 200 and goes on tick 201.
     */
    private static final int MAX_LIFE = 200;

    /**
     * Held only in memory; the save methods below are empty, so a stone reloaded from disk has no
     * owner and removes itself on its first server tick.
     */
    @Nullable
    private TigerVanguardEntity owner;

    public TigerVanguardStoneEntity(EntityType<? extends TigerVanguardStoneEntity> type, Level level) {
        super(type, level);
    }

    @Nullable
    public static TigerVanguardStoneEntity leave(ServerLevel level, TigerVanguardEntity owner) {
        TigerVanguardStoneEntity stone = TigerVanguardRegistry.STONE.get().m_20615_(level);
        if (stone == null) {
            return null;
        }
        stone.owner = owner;
        // The yaw comes from the owner's body rotation, and the head rotation is set to the same
        // value, so the stone faces where the owner faced.
        stone.m_7678_(owner.m_20185_(), owner.m_20186_(), owner.m_20189_(), owner.f_20883_, 0.0f);
        stone.m_5616_(owner.f_20883_);
        level.m_7967_(stone);
        return stone;
    }

    public void crumble() {
        // Particles and sounds are only sent from a server level, while the removal below runs on
        // whichever side calls it.
        if (m_9236_() instanceof ServerLevel level) {
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50069_.m_49966_()),
                    m_20185_(), m_20186_() + 1.0, m_20189_(), 70, 1.0, 0.8, 1.0, 0.15);
            level.m_8767_(ParticleTypes.f_123796_, m_20185_(), m_20186_() + 0.8, m_20189_(), 20, 1.0, 0.5, 1.0, 0.03);
            level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_12442_,
                    m_5720_(), 2.0f, 0.5f);
            level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_11993_,
                    m_5720_(), 1.6f, 0.6f);
        }
        m_146870_();
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Client copies never remove themselves; owner and lifetime checks run only on the server.
        if (m_9236_().f_46443_) {
            return;
        }
        if (owner == null || !owner.m_6084_() || f_19797_ > MAX_LIFE) {
            m_146870_();
        }
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (!m_9236_().f_46443_ && !m_213877_()) {
            Vec3 splash = m_20182_().m_82520_(0.0, 1.0, 0.0);
            // The source position can be null; the splash then stays 1 block straight above the
            // stone's origin.
            Vec3 toward = source.m_7270_();
            if (toward != null) {
                Vec3 away = new Vec3(toward.f_82479_ - m_20185_(), 0.0, toward.f_82481_ - m_20189_());
                // A near-zero vector is not normalised; this happens when the source is on the
                // stone's own column. For example, a source 3 blocks east gives (3,0,0), which
                // normalises and scales to 1, so the splash lands 1 east and 1 up.
                if (away.m_82556_() > 1.0E-4) {
                    splash = splash.m_82549_(away.m_82541_().m_82490_(1.0));
                }
            }
            ((ServerLevel) m_9236_()).m_8767_(ParticleTypes.f_123797_,
                    splash.f_82479_, splash.f_82480_, splash.f_82481_, 10, 0.2, 0.3, 0.2, 0.3);
            m_5496_(SoundEvents.f_11668_, 0.5f, 1.7f);
        }
        // Reports no damage in every case, whether or not the effects were shown.
        return false;
    }

    @Override
    public boolean m_6087_() {
        // Stays pickable until removed, so it can still be targeted and struck, which is what
        // triggers the splash.
        return !m_213877_();
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    public boolean m_142391_() {
        return false;
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
    }

    @Override
    public boolean m_6783_(double distance) {
        // The threshold is a squared distance, so 128 × 128 means it renders out to 128 blocks.
        return distance < 128.0 * 128.0;
    }
}
