// Stand-in of Forge (net.minecraftforge.network.simple.SimpleChannel), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraftforge.network.simple;

public class SimpleChannel {
}
