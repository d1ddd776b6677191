// Stand-in of Minecraft 1.20.1 (net.minecraft.network.Connection), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.network;

/** A network connection; the stand-in's are in-memory (the host delivers packets), so every connection is local. */
public class Connection {
    private final boolean memory;

    public Connection(boolean memory) { this.memory = memory; }

    /**
     * Returns the constructor flag, whereas Minecraft checks the channel's type.
     */
    public boolean m_129531_() { return memory; }
}
