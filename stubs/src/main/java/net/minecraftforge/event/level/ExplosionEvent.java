// Stand-in of Forge (net.minecraftforge.event.level.ExplosionEvent), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraftforge.event.level;

public class ExplosionEvent {
    public static class Detonate {
    }
}
