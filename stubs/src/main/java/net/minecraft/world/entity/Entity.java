// Stand-in of Minecraft 1.20.1 (net.minecraft.world.entity.Entity), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.entity;

public class Entity {
    public interface MoveFunction {
    }
    public enum MovementEmission {
        NONE;
    }
    public enum RemovalReason {
        DISCARDED, KILLED;
    }
}
