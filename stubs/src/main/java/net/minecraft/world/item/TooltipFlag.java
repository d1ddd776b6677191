// Stand-in of Minecraft 1.20.1 (net.minecraft.world.item.TooltipFlag), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.item;

public interface TooltipFlag {
    TooltipFlag f_256752_ = () -> false;

    boolean m_7050_();
}
