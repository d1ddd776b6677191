// Stand-in of Forge (net.minecraftforge.client.gui.overlay.ForgeGui), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraftforge.client.gui.overlay;

import com.mojang.blaze3d.platform.Window;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.common.MinecraftForge;

public class ForgeGui extends Gui {
    public int leftHeight;
    public int rightHeight;
    private final List<NamedGuiOverlay> overlays = new ArrayList<>();

    public ForgeGui(Minecraft minecraft) {
        super(minecraft);
        for (VanillaGuiOverlay overlay : VanillaGuiOverlay.values()) overlays.add(overlay.type());
    }

    public List<NamedGuiOverlay> hostOverlays() { // host: the draw order, filled by RegisterGuiOverlaysEvent
        return overlays;
    }

    /** One frame of the HUD: each overlay in order behind RenderGuiOverlayEvent.Pre/Post, then RenderGuiEvent.Post. */
    public void m_280421_(GuiGraphics graphics, float partialTick) {
        // Unlike Forge, no RenderGuiEvent.Pre is posted before the overlays, so the HUD cannot be
        // cancelled as a whole.
        Window window = f_92986_.m_91268_();
        int width = window.m_85445_(), height = window.m_85446_();
        leftHeight = 39;
        rightHeight = 39;
        for (NamedGuiOverlay overlay : List.copyOf(overlays)) {
            if (MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Pre(window, graphics, partialTick, overlay))) continue;
            overlay.overlay().render(this, graphics, partialTick, width, height);
            MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Post(window, graphics, partialTick, overlay));
        }
        MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(window, graphics, partialTick));
    }
}
