// Stand-in of another mod (com.github.alexmodguy.alexscaves.server.entity.item.TephraEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.github.alexmodguy.alexscaves.server.entity.item;

import com.github.alexmodguy.alexscaves.server.entity.ACEntityRegistry;
import net.minecraft.world.entity.LivingEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

public class TephraEntity extends Projectile {
    public TephraEntity(EntityType<? extends TephraEntity> type, Level level) {
        super(type, level);
    }

    public TephraEntity(Level level, LivingEntity owner) {
        this(ACEntityRegistry.TEPHRA.get(), level);
        m_5602_(owner);
        m_146884_(owner.m_146892_());
    }
    private float maxScale;
    public void setMaxScale(float value) {
        this.maxScale = value;
    }
}
