// Stand-in of Forge (net.minecraftforge.client.gui.overlay.VanillaGuiOverlay), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraftforge.client.gui.overlay;

public class VanillaGuiOverlay {
}
