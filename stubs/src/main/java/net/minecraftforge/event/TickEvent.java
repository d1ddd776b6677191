// Stand-in of Forge (net.minecraftforge.event.TickEvent), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraftforge.event;

public class TickEvent {
    public static class ClientTickEvent {
    }
    public static class LevelTickEvent {
    }
    public enum Phase {
        END, HOLD, START, SWEEP, THRUST, TWIRL;
    }
    public static class PlayerTickEvent {
    }
    public static class RenderTickEvent {
    }
    public static class ServerTickEvent {
    }
}
