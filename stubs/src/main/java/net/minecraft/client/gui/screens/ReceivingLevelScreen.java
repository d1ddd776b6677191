// Stand-in of Minecraft 1.20.1 (net.minecraft.client.gui.screens.ReceivingLevelScreen), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

/**
 * Escape still closes this stub through Screen's default; Minecraft's screen refuses to close on
 * Escape.
 */
public class ReceivingLevelScreen extends Screen {
    public ReceivingLevelScreen() {
        super(Component.m_237119_());
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
