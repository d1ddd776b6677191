// Stand-in of Minecraft 1.20.1 (net.minecraft.world.inventory.PlayerEnderChestContainer), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public class PlayerEnderChestContainer {
    private final NonNullList<ItemStack> items = NonNullList.m_122780_(27, ItemStack.f_41583_);

    public int m_6643_() {
        return items.size();
    }

    public ItemStack m_8020_(int slot) {
        return slot >= 0 && slot < items.size() ? items.get(slot) : ItemStack.f_41583_;
    }

    public void m_6836_(int slot, ItemStack stack) {
        // Neither caps the count nor marks the container changed, unlike Minecraft's container.
        items.set(slot, stack);
    }
}
