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
    /** Sends the packet to every player of the level who sees the entity (all of them here), the entity too if a player. */
    public void m_8394_(net.minecraft.world.entity.Entity entity, net.minecraft.network.protocol.Packet<?> packet) {
        // Every player of the level gets it, at any distance; Minecraft sends only to players
        // tracking the entity.
        for (ServerPlayer p : level.m_6907_()) p.f_8906_.m_9829_(packet);
    }
}
