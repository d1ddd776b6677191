// Stand-in of Minecraft 1.20.1 (net.minecraft.world.item.ItemUtils), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ItemUtils {
    public static InteractionResultHolder<ItemStack> m_150959_(Level level, Player player, InteractionHand hand) {
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(player.m_21120_(hand));
    }

    /** Uses one of the held stack and hands back the filled result (in place when it was the last one, else into the inventory). */
    public static ItemStack m_41817_(ItemStack held, Player player, ItemStack result, boolean preventDuplicates) {
        boolean creative = player.m_150110_().f_35937_;
        if (creative) {
            // In creative without the duplicate check, a result that doesn't fit is lost here,
            // where Minecraft drops it at the player's feet.
            if (!preventDuplicates || !player.m_150109_().m_36063_(result)) player.m_150109_().m_36054_(result);
            return held;
        }
        held.m_41774_(1);
        if (held.m_41619_()) return result;
        if (!player.m_150109_().m_36054_(result)) player.m_36176_(result, false);
        return held;
    }
}
