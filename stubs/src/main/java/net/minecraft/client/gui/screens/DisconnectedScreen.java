// Stand-in of Minecraft 1.20.1 (net.minecraft.client.gui.screens.DisconnectedScreen), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class DisconnectedScreen extends Screen {
    /**
     * The parent and reason are ignored here; Minecraft shows the reason and can return to the
     * parent.
     */
    public DisconnectedScreen(Screen parent, Component title, Component reason) {
        super(title);
    }
}
