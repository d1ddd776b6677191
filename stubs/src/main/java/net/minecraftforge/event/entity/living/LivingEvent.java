// Stand-in of Forge (net.minecraftforge.event.entity.living.LivingEvent), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraftforge.event.entity.living;

public class LivingEvent {
    public static class LivingJumpEvent {
    }
    public static class LivingTickEvent {
    }
}
