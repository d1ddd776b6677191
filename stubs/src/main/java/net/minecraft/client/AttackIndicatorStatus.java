// Stand-in of Minecraft 1.20.1 (net.minecraft.client.AttackIndicatorStatus), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.client;

public enum AttackIndicatorStatus {
    OFF, CROSSHAIR, HOTBAR;
}
