// Stand-in of Minecraft 1.20.1 (net.minecraft.commands.arguments.EntityAnchorArgument), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.commands.arguments;

public class EntityAnchorArgument {
    public static class Anchor {
    }
}
