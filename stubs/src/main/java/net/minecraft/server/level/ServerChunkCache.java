// Stand-in of Minecraft 1.20.1 (net.minecraft.server.level.ServerChunkCache), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.server.level;

import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;

public class ServerChunkCache {
    private final ServerLevel level;
    private final ChunkGenerator generator;

    ServerChunkCache(ServerLevel level, ChunkGenerator generator) { this.level = level; this.generator = generator; }

    /** The level's generator; null for the flat default world. */
    public ChunkGenerator m_8481_() { return generator; }
    public LevelChunk m_62227_(int cx, int cz, boolean load) { return load || level.m_7232_(cx, cz) ? level.m_6325_(cx, cz) : null; }
    public boolean m_5563_(int cx, int cz) { return level.m_7232_(cx, cz); }
    /** Sends the packet to every player of the level who sees the entity (all of them here), the entity too if a player. */
    public void m_8394_(net.minecraft.world.entity.Entity entity, net.minecraft.network.protocol.Packet<?> packet) {
        for (ServerPlayer p : level.m_6907_()) p.f_8906_.m_9829_(packet);
    }
    public void m_8445_(net.minecraft.world.entity.Entity entity, net.minecraft.network.protocol.Packet<?> packet) {
        for (ServerPlayer p : level.m_6907_()) if (p != entity) p.f_8906_.m_9829_(packet);
    }
    public ServerLevel m_7653_() { return level; }
}
