// Stand-in of another mod (com.github.alexmodguy.alexscaves.server.entity.item.SpinningPeppermintEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.github.alexmodguy.alexscaves.server.entity.item;

import com.github.alexmodguy.alexscaves.server.entity.ACEntityRegistry;
import net.minecraft.world.entity.LivingEntity;

import net.minecraft.server.level.ServerPlayer;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

public class SpinningPeppermintEntity extends Projectile {
    public SpinningPeppermintEntity(EntityType<? extends SpinningPeppermintEntity> type, Level level) {
        super(type, level);
    }

    public SpinningPeppermintEntity(Level level, LivingEntity owner) {
        this(ACEntityRegistry.SPINNING_PEPPERMINT.get(), level);
        m_5602_(owner);
        m_146884_(owner.m_146892_());
    }
    private ServerPlayer owner;
    /**
     * These spin settings are only stored and never read, so unlike the Alex's Caves peppermint
     * this stub never circles its owner.
     */
    private float spinRadius;
    private float spinSpeed;
    private float startAngle;
    private boolean straight;
    public void setOwner(ServerPlayer serverPlayer) {
        this.owner = serverPlayer;
    }
    public void setSpinRadius(float value) {
        this.spinRadius = value;
    }
    public void setSpinSpeed(float value) {
        this.spinSpeed = value;
    }
    public void setStartAngle(float value) {
        this.startAngle = value;
    }
    public void setStraight(boolean value) {
        this.straight = value;
    }
}
