// Stand-in of another mod (com.legacy.rediscovered.entity.dragon.ThunderCloudEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.legacy.rediscovered.entity.dragon;

import com.legacy.rediscovered.registry.RediscoveredEntityTypes;

import net.minecraft.server.level.ServerPlayer;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class ThunderCloudEntity extends Entity {
    public ThunderCloudEntity(EntityType<? extends ThunderCloudEntity> type, Level level) {
        super(type, level);
    }

    public ThunderCloudEntity(Level level, double x, double y, double z) {
        this(RediscoveredEntityTypes.THUNDER_CLOUD.get(), level);
        m_6034_(x, y, z);
    }
    private int delay;
    private double strikeDistance = 2.0;
    private int strikeTime = 10;
    private int despawnDelay;
    private ServerPlayer owner;
    public int getDelay() {
        return delay;
    }
    public double getStrikeDistance() {
        return strikeDistance;
    }
    public int getStrikeTime() {
        return strikeTime;
    }
    public void setDelay(int value) {
        this.delay = value;
    }
    public void setDespawnDelay(int value) {
        this.despawnDelay = value;
    }
    public void setOwner(ServerPlayer serverPlayer) {
        this.owner = serverPlayer;
    }
}
