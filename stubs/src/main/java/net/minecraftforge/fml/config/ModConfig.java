// Stand-in of Forge (net.minecraftforge.fml.config.ModConfig), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraftforge.fml.config;

public class ModConfig {
    public enum Type {
        CLIENT, COMMON;
    }
}
