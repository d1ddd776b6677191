// Stand-in of Forge (net.minecraftforge.fml.common.Mod), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraftforge.fml.common;

public @interface Mod {
    String value();
    public @interface EventBusSubscriber {
        public static class Bus {
        }
    }
}
