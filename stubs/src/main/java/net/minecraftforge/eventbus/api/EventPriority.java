// Stand-in of Forge (net.minecraftforge.eventbus.api.EventPriority), for building and running the mod without the real product.
package net.minecraftforge.eventbus.api;

// In the order the bus calls them.
public enum EventPriority {
    HIGHEST, HIGH, NORMAL, LOW, LOWEST
}
