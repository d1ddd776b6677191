// Stand-in of Forge (net.minecraftforge.event.entity.player.PlayerContainerEvent), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraftforge.event.entity.player;

public class PlayerContainerEvent {
    public static class Close {
    }
    public static class Open {
    }
}
