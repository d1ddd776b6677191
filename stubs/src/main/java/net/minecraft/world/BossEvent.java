// Stand-in of Minecraft 1.20.1 (net.minecraft.world.BossEvent), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world;

public class BossEvent {
    public enum BossBarColor {
        BLUE, GREEN, PINK, PURPLE, RED, WHITE, YELLOW;
    }
    public enum BossBarOverlay {
        NOTCHED_10, NOTCHED_6, PROGRESS;
    }
}
