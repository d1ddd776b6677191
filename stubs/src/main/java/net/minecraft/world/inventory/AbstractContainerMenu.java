// Stand-in of Minecraft 1.20.1 (net.minecraft.world.inventory.AbstractContainerMenu), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final NonNullList<Slot> f_38839_ = NonNullList.m_122779_();
    public final int f_38840_;

    /**
     * Takes no menu type, unlike Minecraft's constructor, which takes the menu type as well as the
     * id.
     */
    protected AbstractContainerMenu(int containerId) {
        this.f_38840_ = containerId;
    }

    private ItemStack carried = ItemStack.f_41583_;

    public ItemStack m_142621_() {
        return carried;
    }

    public void m_142503_(ItemStack stack) {
        carried = stack;
    }

    /** Sends changed slots to the client; the stand-in's menus have no client copy to update. */
    public void m_38946_() {
    }
}
