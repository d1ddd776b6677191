// Stand-in of Forge (net.minecraftforge.fml.LogicalSide), for building and running the mod without the real product.
package net.minecraftforge.fml;

public enum LogicalSide {
    CLIENT, SERVER;

    public boolean isServer() {
        return this == SERVER;
    }

    public boolean isClient() {
        return this == CLIENT;
    }
}
