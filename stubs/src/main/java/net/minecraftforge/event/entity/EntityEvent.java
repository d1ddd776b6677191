// Stand-in of Forge (net.minecraftforge.event.entity.EntityEvent), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraftforge.event.entity;

public class EntityEvent {
    public static class Size {
    }
}
