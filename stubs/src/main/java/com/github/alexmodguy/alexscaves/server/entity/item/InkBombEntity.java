// Stand-in of another mod (com.github.alexmodguy.alexscaves.server.entity.item.InkBombEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.github.alexmodguy.alexscaves.server.entity.item;

import com.github.alexmodguy.alexscaves.server.entity.ACEntityRegistry;
import net.minecraft.world.entity.LivingEntity;

import com.github.alexmodguy.alexscaves.server.item.ACItemRegistry;
import net.minecraft.world.item.Item;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.level.Level;

public class InkBombEntity extends ThrowableItemProjectile {
    public InkBombEntity(EntityType<? extends InkBombEntity> type, Level level) {
        super(type, level);
    }

    public InkBombEntity(Level level, LivingEntity owner) {
        this(ACEntityRegistry.INK_BOMB.get(), level);
        m_5602_(owner);
        m_146884_(owner.m_146892_());
    }

    @Override
    protected Item m_7881_() {
        return ACItemRegistry.INK_BOMB.get();
    }
}
