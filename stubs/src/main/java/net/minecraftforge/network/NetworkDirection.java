// Stand-in of Forge (net.minecraftforge.network.NetworkDirection), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraftforge.network;

public enum NetworkDirection {
    PLAY_TO_CLIENT, PLAY_TO_SERVER;
}
