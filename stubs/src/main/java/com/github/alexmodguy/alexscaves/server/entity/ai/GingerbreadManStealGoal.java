// Stand-in of another mod (com.github.alexmodguy.alexscaves.server.entity.ai.GingerbreadManStealGoal), for building and running the mod without the real product: only what the Wukong mod uses.
package com.github.alexmodguy.alexscaves.server.entity.ai;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;

import com.github.alexmodguy.alexscaves.server.entity.living.GingerbreadManEntity;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** The gingerbread man's theft: one stack from an inventory. */
public class GingerbreadManStealGoal {
    private final GingerbreadManEntity thief;

    public GingerbreadManStealGoal(GingerbreadManEntity thief) {
        this.thief = thief;
    }

    public static boolean hasStealableInventory(Entity entity) {
        return entity instanceof Player || entity instanceof LivingEntity living && !living.m_21205_().m_41619_();
    }

    /** Takes one item from the first non-empty inventory slot, or from the main hand; empty when there is none. */
    public ItemStack stealOneFrom(Entity victim) {
        if (victim instanceof Player player) {
            Inventory inventory = player.m_150109_();
            for (int i = 0; i < inventory.m_6643_(); i++) {
                if (!inventory.m_8020_(i).m_41619_()) return takeOne(inventory.m_8020_(i));
            }
        } else if (victim instanceof LivingEntity living && !living.m_21205_().m_41619_()) {
            return takeOne(living.m_21205_());
        }
        return ItemStack.f_41583_;
    }

    private static ItemStack takeOne(ItemStack from) {
        ItemStack taken = from.m_41777_();
        taken.m_41764_(1);
        from.m_41774_(1);
        return taken;
    }
}
