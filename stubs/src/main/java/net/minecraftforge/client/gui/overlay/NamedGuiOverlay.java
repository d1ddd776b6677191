// Stand-in of Forge (net.minecraftforge.client.gui.overlay.NamedGuiOverlay), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.resources.ResourceLocation;

public record NamedGuiOverlay(ResourceLocation id, IGuiOverlay overlay) {
}
