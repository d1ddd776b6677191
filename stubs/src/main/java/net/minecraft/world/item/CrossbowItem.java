// Stand-in of Minecraft 1.20.1 (net.minecraft.world.item.CrossbowItem), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.item;

/**
 * Loads and shoots nothing, unlike Minecraft's crossbow.
 */
public class CrossbowItem extends ProjectileWeaponItem {
    public CrossbowItem(Properties properties) {
        super(properties);
    }
}
