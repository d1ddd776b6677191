// Stand-in of Minecraft 1.20.1 (net.minecraft.world.item.UseAnim), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.item;

public enum UseAnim {
    NONE, EAT, DRINK, BLOCK, BOW, SPEAR, CROSSBOW, SPYGLASS, TOOT_HORN, BRUSH;
}
