// Stand-in of Minecraft 1.20.1 (net.minecraft.world.level.ItemLike), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

public interface ItemLike {
    Item m_5456_();
}
