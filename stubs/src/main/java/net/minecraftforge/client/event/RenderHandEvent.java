// Stand-in of Forge (net.minecraftforge.client.event.RenderHandEvent), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraftforge.client.event;

public class RenderHandEvent {
}
