// Stand-in of Minecraft 1.20.1 (net.minecraft.client.gui.screens.ChatScreen), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class ChatScreen extends Screen {
    /**
     * The initial text is ignored here; Minecraft's ChatScreen starts its input box with it.
     */
    public ChatScreen(String initial) {
        super(Component.m_237115_("chat_screen.title"));
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
