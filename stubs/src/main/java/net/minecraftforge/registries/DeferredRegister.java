// Stand-in of Forge (net.minecraftforge.registries.DeferredRegister), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraftforge.registries;

public class DeferredRegister<T> {
}
