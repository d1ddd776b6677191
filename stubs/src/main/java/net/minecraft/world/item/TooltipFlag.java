// Stand-in of Minecraft 1.20.1 (net.minecraft.world.item.TooltipFlag), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.item;

public interface TooltipFlag {
    TooltipFlag f_256752_ = () -> false;
    TooltipFlag f_256730_ = () -> true;

    boolean m_7050_();

    default boolean m_257552_() {
        return false;
    }
}
