// Stand-in of Forge (net.minecraftforge.api.distmarker.Dist), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraftforge.api.distmarker;

public enum Dist {
    CLIENT;
}
