// Stand-in of Minecraft 1.20.1 (net.minecraft.client.gui.components.Tooltip), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public class Tooltip {
    private final Component message;

    private Tooltip(Component message) {
        this.message = message;
    }

    public static Tooltip m_257550_(Component message) {
        return new Tooltip(message);
    }

    public Component hostMessage() { // host
        return message;
    }
}
