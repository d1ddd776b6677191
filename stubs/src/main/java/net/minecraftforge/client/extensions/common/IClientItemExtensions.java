// Stand-in of Forge (net.minecraftforge.client.extensions.common.IClientItemExtensions), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraftforge.client.extensions.common;

public interface IClientItemExtensions {
}
