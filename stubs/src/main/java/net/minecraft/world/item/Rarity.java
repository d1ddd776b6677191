// Stand-in of Minecraft 1.20.1 (net.minecraft.world.item.Rarity), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.item;

/**
 * Carries no text colour, unlike Minecraft's rarities.
 */
public enum Rarity {
    COMMON, UNCOMMON, RARE, EPIC;
}
