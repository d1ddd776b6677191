// Stand-in of Minecraft 1.20.1 (net.minecraft.client.gui.screens.DeathScreen), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class DeathScreen extends Screen {
    /**
     * Both arguments are ignored here; Minecraft picks a hardcore title from the flag and shows
     * the cause of death.
     */
    public DeathScreen(Component causeOfDeath, boolean hardcore) {
        super(Component.m_237115_("deathScreen.title"));
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
