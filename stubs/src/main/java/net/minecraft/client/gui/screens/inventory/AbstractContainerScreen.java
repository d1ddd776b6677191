// Stand-in of Minecraft 1.20.1 (net.minecraft.client.gui.screens.inventory.AbstractContainerScreen), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public abstract class AbstractContainerScreen<T> extends Screen {
    protected AbstractContainerScreen(Component title) {
        super(title);
    }
}
