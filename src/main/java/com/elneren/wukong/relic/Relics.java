package com.elneren.wukong.relic;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;

/** Relic drops from bosses. */
public final class Relics {

    /** Drops the relic's item at the boss, glowing and without despawn timer.
     *  Returns the dropped entity, or null if none was spawned. */
    @Nullable
    public static ItemEntity dropFrom(LivingEntity boss, Relic relic) {
        // The spawn call may return null. Glow and the despawn setting apply only to a spawned
        // entity.
        ItemEntity entity = boss.m_19983_(new ItemStack(relic.item()));
        if (entity != null) {
            entity.m_149678_();
            entity.m_146915_(true);
        }
        return entity;
    }

    private Relics() {}
}
