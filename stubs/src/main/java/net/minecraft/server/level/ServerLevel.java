// Stand-in of Minecraft 1.20.1 (net.minecraft.server.level.ServerLevel), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.fml.LogicalSide;

public class ServerLevel extends Level implements net.minecraft.world.level.WorldGenLevel {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource;
    private final DimensionDataStorage dataStorage;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final long seed;
    private BlockPos sharedSpawn = new BlockPos(0, 65, 0);

    /** A server level; a null generator makes the flat default world; its saved data goes to dataDir (null: kept in memory). */ // host
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, DimensionType type, ChunkGenerator generator, long seed, java.nio.file.Path dataDir) {
        super(dimension, type, false, seed ^ dimension.m_135782_().hashCode());
        this.server = server;
        this.dataStorage = new DimensionDataStorage(dataDir);
        this.seed = seed;
        this.chunkSource = new ServerChunkCache(this, generator);
    }

    @Override protected void hostFillChunk(LevelChunk chunk) {
        if (chunkSource.m_8481_() == null) super.hostFillChunk(chunk);
        else chunkSource.m_8481_().hostGenerate(this, chunk);
    }

    /** The biome its generator's biome source puts at pos (quart coordinates), or plains in the flat world. */
    @Override public net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome> m_204166_(BlockPos pos) {
        ChunkGenerator g = chunkSource.m_8481_();
        if (g == null) return super.m_204166_(pos);
        return g.m_62218_().m_203407_(pos.m_123341_() >> 2, pos.m_123342_() >> 2, pos.m_123343_() >> 2, net.minecraft.world.level.biome.Climate.m_207841_());
    }
    @Override public MinecraftServer m_7654_() { return server; }
    @Override public Difficulty hostDifficulty() { return server.hostDifficulty(); }
    @Override public GameRules m_46469_() { return server.m_129900_(); }
    @Override public ServerLevel m_6018_() { return this; }
    @Override public long m_7328_() { return seed; }
    private final net.minecraft.world.entity.ai.village.poi.PoiManager poiManager = new net.minecraft.world.entity.ai.village.poi.PoiManager();
    public net.minecraft.world.entity.ai.village.poi.PoiManager m_8904_() { return poiManager; }
    public ServerChunkCache m_7726_() { return chunkSource; }
    public DimensionDataStorage m_8895_() { return dataStorage; }
    public BlockPos m_220360_() { return sharedSpawn; }
    public void m_8615_(long time) { dayTime = time; }
    /**
     * The clear and rain times are ignored here; Minecraft stores both to time the next weather
     * change.
     */
    public void m_8606_(int clearTime, int rainTime, boolean raining, boolean thundering) { this.raining = raining; this.thundering = thundering; }

    // --- players ---
    @Override public List<ServerPlayer> m_6907_() { return players; }
    public List<ServerPlayer> m_8795_(Predicate<? super ServerPlayer> filter) {
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer p : players) if (filter.test(p)) out.add(p);
        return out;
    }
    /** Puts a player in this level: in its player list and among its entities. */
    public void m_8834_(ServerPlayer player) {
        if (!players.contains(player)) players.add(player);
        player.hostSetLevel(this);
        hostPut(player);
    }
    /** Takes a player out (logout or dimension change): it stops tracking what it tracked here, and the others stop tracking it. */ // host
    public void hostRemovePlayer(ServerPlayer player) {
        players.remove(player);
        hostTake(player);
        for (Entity e : new ArrayList<>(tracking.getOrDefault(player, java.util.Set.of()))) {
            e.m_6452_(player);
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.StopTracking(player, e));
        }
        tracking.remove(player);
        for (Map.Entry<ServerPlayer, java.util.Set<Entity>> t : tracking.entrySet())
            if (t.getValue().remove(player)) MinecraftForge.EVENT_BUS.post(new PlayerEvent.StopTracking(t.getKey(), player));
    }

    /** Which entities each player tracks (every player sees the whole level). */
    private final Map<ServerPlayer, java.util.Set<Entity>> tracking = new java.util.IdentityHashMap<>();

    /** A new entity is tracked at once by the players here (as the chunk map does); a new player starts tracking at the next tick. */
    @Override public void hostPut(Entity entity) {
        super.hostPut(entity);
        // Each player tracks every entity of the level at any distance, unlike Minecraft, which
        // tracks only within view range.
        if (!(entity instanceof ServerPlayer)) for (ServerPlayer p : List.copyOf(players)) track(p, entity);
    }
    private void track(ServerPlayer p, Entity e) {
        if (p != e && tracking.computeIfAbsent(p, k -> java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>())).add(e)) {
            e.m_6457_(p);
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.StartTracking(p, e));
        }
    }
    private void updateTracking() {
        for (ServerPlayer p : List.copyOf(players)) {
            java.util.Set<Entity> seen = tracking.get(p);
            if (seen != null) for (Entity e : new ArrayList<>(seen)) {
                if (e.m_213877_() || e.m_9236_() != this) {
                    seen.remove(e);
                    e.m_6452_(p);
                    MinecraftForge.EVENT_BUS.post(new PlayerEvent.StopTracking(p, e));
                }
            }
            for (Entity e : hostEntities()) track(p, e);
        }
    }
    public Entity m_8791_(UUID uuid) {
        synchronized (entities) { Entity e = entitiesByUuid.get(uuid); return e == null || e.m_213877_() ? null : e; }
    }
    public boolean m_47205_(Entity entity) {
        if (!m_7967_(entity)) return false;
        for (Entity p : entity.m_20197_()) m_47205_(p);
        return true;
    }

    // --- particles, sent to players: recorded here ---
    public <T extends ParticleOptions> int m_8767_(T type, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        // Nothing is sent: the call is only recorded, and the result is the level's player count,
        // whatever their distance; Minecraft counts the players within range that got the packet.
        hostCalls.add(new HostCall("particle", type, x, y, z, dx, dy, dz, count, speed));
        return players.size();
    }
    public <T extends ParticleOptions> boolean m_8624_(ServerPlayer player, T type, boolean force, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        // Always true and nothing sent, with force ignored; Minecraft sends only to a player
        // within 32 blocks (512 if forced) and returns whether it did.
        hostCalls.add(new HostCall("particle", type, x, y, z, dx, dy, dz, count, speed, player));
        return true;
    }

    // --- the tick ---
    /** One tick of this level: LevelTickEvent START, time, every entity but players (they tick with the server), END. */ // host
    public void hostTick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.START, this, () -> true));
        gameTime++;
        if (m_46469_().m_46207_(GameRules.f_46140_)) dayTime++;
        // Every player asleep long enough: the night passes to the next morning and they all wake (false, false).
        if (!players.isEmpty() && players.stream().allMatch(ServerPlayer::m_36318_)) {
            // Here every player must sleep, spectators too; Minecraft uses the
            // playersSleepingPercentage rule over non-spectators and also clears the weather.
            dayTime += 24000L - dayTime % 24000L;
            for (ServerPlayer p : List.copyOf(players)) p.m_6145_(false, false);
        }
        for (Entity e : hostEntities()) {
            if (e instanceof ServerPlayer || e.m_20159_() || e.m_213877_()) continue;
            e.hostTick();
        }
        synchronized (entities) {
            entities.values().removeIf(Entity::m_213877_);
            entitiesByUuid.values().removeIf(Entity::m_213877_);
        }
        updateTracking();
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.END, this, () -> true));
    }

    @Override public String toString() { return "ServerLevel[" + dimension.m_135782_() + "]"; }
}
