// Stand-in of Forge (net.minecraftforge.items.ItemHandlerHelper), for building and running the mod without the real product.
package net.minecraftforge.items;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class ItemHandlerHelper {
    /** Into the player's inventory; what does not fit is dropped at the player. */
    public static void giveItemToPlayer(Player player, ItemStack stack) {
        if (stack.m_41619_()) return;
        // No pickup sound is played here, unlike Forge.
        player.m_150109_().m_36054_(stack);
        if (!stack.m_41619_()) player.m_36176_(stack, false);
    }
}
