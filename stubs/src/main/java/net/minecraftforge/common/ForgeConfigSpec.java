// Stand-in of Forge (net.minecraftforge.common.ForgeConfigSpec), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraftforge.common;

public class ForgeConfigSpec {
    public static class BooleanValue {
    }
    public static class Builder {
    }
    public static class DoubleValue {
    }
    public static class IntValue {
    }
}
