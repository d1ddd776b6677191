// Stand-in of Minecraft 1.20.1 (net.minecraft.client.gui.screens.PauseScreen), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class PauseScreen extends Screen {
    /**
     * The title is always menu.game here; Minecraft uses menu.paused when the flag is false.
     */
    public PauseScreen(boolean showPauseMenu) {
        super(Component.m_237115_("menu.game"));
    }
}
