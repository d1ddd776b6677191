// Stand-in of Forge (net.minecraftforge.event.entity.player.PlayerEvent), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraftforge.event.entity.player;

public class PlayerEvent {
    public static class PlayerChangedDimensionEvent {
    }
    public static class PlayerLoggedInEvent {
    }
    public static class PlayerLoggedOutEvent {
    }
    public static class PlayerRespawnEvent {
    }
    public static class StartTracking {
    }
}
