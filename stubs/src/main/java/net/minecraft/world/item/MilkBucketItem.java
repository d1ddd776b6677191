// Stand-in of Minecraft 1.20.1 (net.minecraft.world.item.MilkBucketItem), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.item;

/**
 * Adds nothing to Item: unlike Minecraft's milk bucket, it can't be drunk and clears no effects.
 */
public class MilkBucketItem extends Item {
    public MilkBucketItem(Properties properties) {
        super(properties);
    }
}
