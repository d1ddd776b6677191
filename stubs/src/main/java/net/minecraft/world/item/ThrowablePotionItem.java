// Stand-in of Minecraft 1.20.1 (net.minecraft.world.item.ThrowablePotionItem), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.item;

/**
 * Can't be thrown: using it spawns no potion entity, as it does in Minecraft.
 */
public class ThrowablePotionItem extends PotionItem {
    public ThrowablePotionItem(Properties properties) {
        super(properties);
    }
}
