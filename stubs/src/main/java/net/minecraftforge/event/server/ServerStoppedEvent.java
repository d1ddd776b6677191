// Stand-in of Forge (net.minecraftforge.event.server.ServerStoppedEvent), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraftforge.event.server;

public class ServerStoppedEvent {
}
