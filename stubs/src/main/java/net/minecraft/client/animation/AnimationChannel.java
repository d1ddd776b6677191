// Stand-in of Minecraft 1.20.1 (net.minecraft.client.animation.AnimationChannel), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.client.animation;

public class AnimationChannel {
    public enum Interpolation {
        ;
    }
    public static class Interpolations {
    }
    public static class Target {
    }
    public static class Targets {
    }
}
