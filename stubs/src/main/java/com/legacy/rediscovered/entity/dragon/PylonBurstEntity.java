// Stand-in of another mod (com.legacy.rediscovered.entity.dragon.PylonBurstEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.legacy.rediscovered.entity.dragon;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

import com.legacy.rediscovered.registry.RediscoveredEntityTypes;
import javax.annotation.Nullable;
import net.minecraft.world.entity.LivingEntity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class PylonBurstEntity extends Projectile {
    public PylonBurstEntity(EntityType<? extends PylonBurstEntity> type, Level level) {
        super(type, level);
    }

    @Nullable
    private LivingEntity target;

    public PylonBurstEntity(Level level, LivingEntity owner, @Nullable LivingEntity target) {
        this(RediscoveredEntityTypes.PYLON_BURST.get(), level);
        m_5602_(owner);
        this.target = target;
    }

    public int timeUntilBlast;
    public float speedAddition;

    /** The burst's blast: particles and a sound where it is. */
    protected void playExplosionEffect(ServerLevel level) {
        level.m_8767_(ParticleTypes.f_123812_, m_20185_(), m_20186_(), m_20189_(), 1, 0, 0, 0, 0);
        level.m_5594_(null, m_20183_(), SoundEvents.f_11913_, SoundSource.HOSTILE, 2.0F, 1.0F);
    }
}
