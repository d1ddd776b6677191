// Stand-in of Forge (net.minecraftforge.fml.DistExecutor), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraftforge.fml;

public class DistExecutor {
}
