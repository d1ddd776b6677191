// Stand-in of Minecraft 1.20.1 (net.minecraft.world.item.PickaxeItem), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.item;

/**
 * Extends TieredItem directly, so unlike Minecraft's pickaxe it has no attack modifiers and mines
 * stone no faster.
 */
public class PickaxeItem extends TieredItem {
    public PickaxeItem(Tier tier, Properties properties) {
        super(tier, properties);
    }
}
