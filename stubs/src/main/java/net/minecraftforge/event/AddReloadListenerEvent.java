// Stand-in of Forge (net.minecraftforge.event.AddReloadListenerEvent), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraftforge.event;

public class AddReloadListenerEvent {
}
