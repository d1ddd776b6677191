// Stand-in of Forge (net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraftforge.fml.javafmlmod;

public class FMLJavaModLoadingContext {
}
