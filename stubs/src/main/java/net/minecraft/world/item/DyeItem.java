// Stand-in of Minecraft 1.20.1 (net.minecraft.world.item.DyeItem), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.item;

public class DyeItem extends Item {
    private final DyeColor dyeColor;

    /**
     * Records no colour-to-item link, unlike Minecraft's.
     */
    public DyeItem(DyeColor dyeColor, Properties properties) {
        super(properties);
        this.dyeColor = dyeColor;
    }

    public DyeColor m_41089_() {
        return dyeColor;
    }
}
