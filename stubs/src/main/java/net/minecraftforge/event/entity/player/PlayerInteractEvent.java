// Stand-in of Forge (net.minecraftforge.event.entity.player.PlayerInteractEvent), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraftforge.event.entity.player;

public class PlayerInteractEvent {
    public static class EntityInteract {
    }
    public static class EntityInteractSpecific {
    }
    public static class LeftClickBlock {
    }
    public static class RightClickBlock {
    }
    public static class RightClickItem {
    }
}
