// Stand-in of Minecraft 1.20.1 (net.minecraft.world.item.enchantment.EnchantmentHelper), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.item.enchantment;

public class EnchantmentHelper {
}
