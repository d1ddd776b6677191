// Stand-in of Forge (net.minecraftforge.eventbus.api.EventPriority), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraftforge.eventbus.api;

public enum EventPriority {
    HIGH, HIGHEST, LOW, LOWEST, NORMAL;
}
