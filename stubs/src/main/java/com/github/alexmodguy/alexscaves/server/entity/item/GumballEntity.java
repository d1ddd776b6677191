// Stand-in of another mod (com.github.alexmodguy.alexscaves.server.entity.item.GumballEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.github.alexmodguy.alexscaves.server.entity.item;

import com.github.alexmodguy.alexscaves.server.entity.ACEntityRegistry;
import net.minecraft.world.entity.LivingEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

public class GumballEntity extends Projectile {
    public GumballEntity(EntityType<? extends GumballEntity> type, Level level) {
        super(type, level);
    }

    public GumballEntity(Level level, LivingEntity owner) {
        this(ACEntityRegistry.GUMBALL.get(), level);
        m_5602_(owner);
        m_146884_(owner.m_146892_());
    }
    /**
     * Only stored here: this stub never bounces or deals damage, unlike the Alex's Caves gumball.
     */
    private float damage;
    private int maximumBounces;
    public void setDamage(float value) {
        this.damage = value;
    }
    public void setMaximumBounces(int value) {
        this.maximumBounces = value;
    }
}
