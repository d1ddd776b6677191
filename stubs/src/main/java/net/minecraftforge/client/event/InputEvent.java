// Stand-in of Forge (net.minecraftforge.client.event.InputEvent), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraftforge.client.event;

public class InputEvent {
    public static class InteractionKeyMappingTriggered {
    }
    public static class MouseButton {
        public static class Pre {
        }
    }
    public static class MouseScrollingEvent {
    }
}
