// Stand-in of Forge (net.minecraftforge.fml.util.ObfuscationReflectionHelper), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraftforge.fml.util;

public class ObfuscationReflectionHelper {
}
