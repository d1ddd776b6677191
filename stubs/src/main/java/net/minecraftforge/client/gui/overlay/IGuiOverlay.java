// Stand-in of Forge (net.minecraftforge.client.gui.overlay.IGuiOverlay), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.client.gui.GuiGraphics;

@FunctionalInterface
public interface IGuiOverlay {
    void render(ForgeGui gui, GuiGraphics guiGraphics, float partialTick, int screenWidth, int screenHeight);
}
