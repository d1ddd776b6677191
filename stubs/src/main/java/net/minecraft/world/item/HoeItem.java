// Stand-in of Minecraft 1.20.1 (net.minecraft.world.item.HoeItem), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.item;

public class HoeItem extends TieredItem {
    /**
     * Takes no attack damage or speed, unlike Minecraft's.
     */
    public HoeItem(Tier tier, Properties properties) {
        super(tier, properties);
    }
}
