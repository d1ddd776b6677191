// Stand-in of Minecraft 1.20.1 (net.minecraft.world.inventory.Slot), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.inventory;

import java.util.List;
import net.minecraft.world.item.ItemStack;

/** A menu slot over one index of a container's item list (the stand-in has no Container type; f_40218_ is the owner). */
public class Slot {
    private final int slot;
    private final List<ItemStack> items;
    public final Object f_40218_;
    public int f_40219_;
    public final int f_40220_;
    public final int f_40221_;

    public Slot(Object container, List<ItemStack> items, int slot, int x, int y) {
        this.f_40218_ = container;
        this.items = items;
        this.slot = slot;
        this.f_40220_ = x;
        this.f_40221_ = y;
    }

    public ItemStack m_7993_() {
        return items.get(slot);
    }

    public void m_5852_(ItemStack stack) {
        // Writes the list directly, while Minecraft's slot goes through its container and marks it
        // changed.
        items.set(slot, stack);
    }
}
