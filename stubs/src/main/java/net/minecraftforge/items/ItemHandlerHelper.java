// Stand-in of Forge (net.minecraftforge.items.ItemHandlerHelper), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraftforge.items;

public class ItemHandlerHelper {
}
