// Stand-in of Minecraft 1.20.1 (net.minecraft.world.item.HoneyBottleItem), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.item;

/**
 * Cures no poison and leaves no bottle, unlike Minecraft's.
 */
public class HoneyBottleItem extends Item {
    public HoneyBottleItem(Properties properties) {
        super(properties);
    }
}
