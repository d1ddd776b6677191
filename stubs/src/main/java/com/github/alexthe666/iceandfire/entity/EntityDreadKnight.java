// Stand-in of another mod (com.github.alexthe666.iceandfire.entity.EntityDreadKnight), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.github.alexthe666.iceandfire.entity;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class EntityDreadKnight extends EntityDreadMob {
    public EntityDreadKnight(EntityType<? extends EntityDreadKnight> type, Level level) {
        super(type, level);
    }
    /**
     * Plain field here; Ice and Fire keeps this in synced entity data.
     */
    private int armorVariant;
    public int getArmorVariant() {
        return armorVariant;
    }
    public void setArmorVariant(int value) {
        this.armorVariant = value;
    }
    public static final ItemStack SHIELD = new ItemStack(Items.f_42388_);
}
