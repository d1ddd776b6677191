// Stand-in of Minecraft 1.20.1 (net.minecraft.client.gui.components.Renderable), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;

@FunctionalInterface
public interface Renderable {
    void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick);
}
