// Stand-in of Forge (net.minecraftforge.common.util.ITeleporter), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraftforge.common.util;

public interface ITeleporter {
}
