// Stand-in of Forge (net.minecraftforge.forgespi.language.IModFileInfo), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraftforge.forgespi.language;

public class IModFileInfo {
}
