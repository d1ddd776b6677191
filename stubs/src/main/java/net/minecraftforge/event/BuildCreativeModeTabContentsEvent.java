// Stand-in of Forge (net.minecraftforge.event.BuildCreativeModeTabContentsEvent), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraftforge.event;

public class BuildCreativeModeTabContentsEvent {
}
