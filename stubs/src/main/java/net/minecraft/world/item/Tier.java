// Stand-in of Minecraft 1.20.1 (net.minecraft.world.item.Tier), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.item;

import net.minecraft.world.item.crafting.Ingredient;

public interface Tier {
    int m_6609_();

    float m_6624_();

    float m_6631_();

    int m_6604_();

    int m_6601_();

    Ingredient m_6282_();
}
