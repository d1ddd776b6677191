// Stand-in of Minecraft 1.20.1 (net.minecraft.world.inventory.InventoryMenu), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.inventory;

import net.minecraft.resources.ResourceLocation;

public class InventoryMenu extends AbstractContainerMenu {
    public static final ResourceLocation f_39692_ = new ResourceLocation("minecraft", "textures/atlas/blocks.png");

    /**
     * Adds no slots, unlike Minecraft's player menu, which builds all of its slots here.
     */
    public InventoryMenu(int containerId) {
        super(containerId);
    }
}
