// Stand-in of another mod (com.github.alexmodguy.alexscaves.server.entity.item.WaveEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.github.alexmodguy.alexscaves.server.entity.item;

import com.github.alexmodguy.alexscaves.server.entity.ACEntityRegistry;
import net.minecraft.world.entity.LivingEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

public class WaveEntity extends Projectile {
    public WaveEntity(EntityType<? extends WaveEntity> type, Level level) {
        super(type, level);
    }

    public WaveEntity(Level level, LivingEntity owner) {
        this(ACEntityRegistry.WAVE.get(), level);
        m_5602_(owner);
        m_146884_(owner.m_146892_());
    }
    private int lifespan;
    public void setLifespan(int value) {
        this.lifespan = value;
    }
}
