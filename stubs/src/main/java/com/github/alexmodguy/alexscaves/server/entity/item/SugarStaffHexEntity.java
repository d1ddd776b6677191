// Stand-in of another mod (com.github.alexmodguy.alexscaves.server.entity.item.SugarStaffHexEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.github.alexmodguy.alexscaves.server.entity.item;

import com.github.alexmodguy.alexscaves.server.entity.ACEntityRegistry;
import net.minecraft.world.entity.LivingEntity;

import net.minecraft.server.level.ServerPlayer;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

public class SugarStaffHexEntity extends Projectile {
    public SugarStaffHexEntity(EntityType<? extends SugarStaffHexEntity> type, Level level) {
        super(type, level);
    }

    public SugarStaffHexEntity(Level level, LivingEntity owner) {
        this(ACEntityRegistry.SUGAR_STAFF_HEX.get(), level);
        m_5602_(owner);
        m_146884_(owner.m_146892_());
    }
    private ServerPlayer owner;
    public void setOwner(ServerPlayer serverPlayer) {
        this.owner = serverPlayer;
    }
}
