// Stand-in of Minecraft 1.20.1 (net.minecraft.server.players.PlayerList), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.network.PacketWire;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) { this.server = server; }

    public List<ServerPlayer> m_11314_() { return players; }
    /**
     * This is a fixed 10 here, where the game returns the server's configured value.
     */
    public int m_11312_() { return 10; }
    public int m_184213_() { return 10; }
    public ServerPlayer m_11259_(UUID uuid) {
        for (ServerPlayer p : players) if (p.m_20148_().equals(uuid)) return p;
        return null;
    }
    public ServerPlayer m_11255_(String name) {
        for (ServerPlayer p : players) if (p.hostName().equalsIgnoreCase(name)) return p;
        return null;
    }

    /** A player joins: into the list and its level, then PlayerLoggedInEvent. */
    public void m_11261_(ServerPlayer player) {
        players.add(player);
        player.m_284548_().m_8834_(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }
    /** A player leaves: PlayerLoggedOutEvent, then out of its level and the list. */
    public void m_11286_(ServerPlayer player) {
        // Unlike the game, no player data is saved here and no removal is sent to the other
        // players.
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        player.m_284548_().hostRemovePlayer(player);
        players.remove(player);
        player.hostDisconnect();
    }
    /**
     * The player comes back after death (or leaving the End, alive): a new player at its level's spawn, which takes the old
     * one's persisted data and its connection.
     */
    public ServerPlayer m_11236_(ServerPlayer old, boolean alive) {
        // The new player stays in the old one's level here, while the game moves it to its respawn
        // level and bed or anchor when it has one.
        players.remove(old);
        ServerLevel level = old.m_284548_();
        level.hostRemovePlayer(old);
        ServerPlayer fresh = new ServerPlayer(server, level, old.hostName());
        fresh.m_20084_(old.m_20148_());
        fresh.m_143403_(old.f_8941_.m_9290_());
        fresh.hostRestoreFrom(old, alive);
        PacketWire.handOver(old, fresh);
        players.add(fresh);
        level.m_8834_(fresh);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(fresh, alive));
        return fresh;
    }
}
