// Stand-in of another mod (com.github.alexmodguy.alexscaves.server.entity.item.WaterBoltEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.github.alexmodguy.alexscaves.server.entity.item;

import com.github.alexmodguy.alexscaves.server.entity.ACEntityRegistry;
import net.minecraft.world.entity.LivingEntity;

import java.util.UUID;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

public class WaterBoltEntity extends Projectile {
    public WaterBoltEntity(EntityType<? extends WaterBoltEntity> type, Level level) {
        super(type, level);
    }

    public WaterBoltEntity(Level level, LivingEntity owner) {
        this(ACEntityRegistry.WATER_BOLT.get(), level);
        m_5602_(owner);
        m_146884_(owner.m_146892_());
    }
    private UUID arcingTowards;
    private boolean bubbling;
    public void setArcingTowards(UUID uUID) {
        this.arcingTowards = uUID;
    }
    public void setBubbling(boolean value) {
        this.bubbling = value;
    }
}
