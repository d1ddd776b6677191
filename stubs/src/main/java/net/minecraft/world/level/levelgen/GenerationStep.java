// Stand-in of Minecraft 1.20.1 (net.minecraft.world.level.levelgen.GenerationStep), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.level.levelgen;

public class GenerationStep {
    public enum Carving {
        AIR, LIQUID;
    }
}
