// Stand-in of Forge (net.minecraftforge.event.level.BlockEvent), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraftforge.event.level;

public class BlockEvent {
    public static class BreakEvent {
    }
}
