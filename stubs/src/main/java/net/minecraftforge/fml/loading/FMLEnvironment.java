// Stand-in of Forge (net.minecraftforge.fml.loading.FMLEnvironment), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraftforge.fml.loading;

public class FMLEnvironment {
}
