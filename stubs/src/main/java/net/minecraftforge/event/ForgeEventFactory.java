// Stand-in of Forge (net.minecraftforge.event.ForgeEventFactory), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraftforge.event;

public class ForgeEventFactory {
}
