// Stand-in of Minecraft 1.20.1 (net.minecraft.server.MinecraftServer), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.Reader;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.storage.loot.LootDataManager;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;

/**
 * The integrated server: the overworld (the flat default world) and every datapack dimension of data/<ns>/dimension/*.json
 * on the classpath, generated through the codecs registered for their generators; players, ticks, commands, data.
 */
public class MinecraftServer {
    private static volatile MinecraftServer current;

    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final GameRules gameRules = new GameRules();
    private final Commands commands = new Commands();
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final LootDataManager lootData = new LootDataManager();
    private final ResourceManager resources = ResourceManager.hostClasspath("data");
    private final long seed;
    private final java.nio.file.Path worldDir;
    private Difficulty difficulty = Difficulty.NORMAL;
    private int tickCount;
    private boolean running = true;

    /** Builds the server (seed 0, saved data in memory) and makes it the current one. */ // host
    public MinecraftServer() { this(0L, null); }
    /** A server whose levels keep their saved data under worldDir (data/ for the overworld, dimensions/<ns>/<path>/data/ for others), as a world folder does. */ // host
    public MinecraftServer(long seed, java.nio.file.Path worldDir) {
        this.seed = seed;
        this.worldDir = worldDir;
        current = this;
        levels.put(Level.f_46428_, new ServerLevel(this, Level.f_46428_, DimensionType.OVERWORLD, null, seed, dataDir(Level.f_46428_)));
        loadDimensions();
        advancements.hostReload(resources);
        lootData.hostReload(resources);
        AddReloadListenerEvent event = new AddReloadListenerEvent();
        MinecraftForge.EVENT_BUS.post(event);
        for (PreparableReloadListener l : event.getListeners()) l.hostReload(resources);
    }

    private void loadDimensions() {
        Map<ResourceLocation, Resource> types = resources.m_214159_("dimension_type", id -> id.m_135815_().endsWith(".json"));
        for (Map.Entry<ResourceLocation, Resource> e : resources.m_214159_("dimension", id -> id.m_135815_().endsWith(".json")).entrySet()) {
            ResourceLocation file = e.getKey();
            ResourceLocation id = new ResourceLocation(file.m_135827_(), file.m_135815_().substring("dimension/".length(), file.m_135815_().length() - 5));
            try (Reader r = e.getValue().m_215508_()) {
                JsonObject json = JsonParser.parseReader(r).getAsJsonObject();
                DimensionType type = DimensionType.OVERWORLD;
                JsonElement t = json.get("type");
                if (t != null && t.isJsonObject()) {
                    type = DimensionType.hostFromJson(t.getAsJsonObject());
                } else if (t != null) {
                    ResourceLocation typeId = new ResourceLocation(t.getAsString());
                    Resource typeFile = types.get(new ResourceLocation(typeId.m_135827_(), "dimension_type/" + typeId.m_135815_() + ".json"));
                    if (typeFile != null) try (Reader tr = typeFile.m_215508_()) { type = DimensionType.hostFromJson(JsonParser.parseReader(tr).getAsJsonObject()); }
                }
                ChunkGenerator generator = ChunkGenerator.f_62136_.read(json.get("generator"))
                        .getOrThrow(false, msg -> { throw new IllegalStateException("Dimension " + id + ": " + msg); });
                ResourceKey<Level> key = ResourceKey.m_135785_(Registries.f_256858_, id);
                levels.put(key, new ServerLevel(this, key, type, generator, seed, dataDir(key)));
            } catch (Exception ex) {
                org.slf4j.LoggerFactory.getLogger(MinecraftServer.class).error("Couldn't load dimension {}", id, ex);
            }
        }
    }

    private java.nio.file.Path dataDir(ResourceKey<Level> key) {
        if (worldDir == null) return null;
        if (key == Level.f_46428_) return worldDir.resolve("data");
        return worldDir.resolve("dimensions").resolve(key.m_135782_().m_135827_()).resolve(key.m_135782_().m_135815_()).resolve("data");
    }

    /** The running server, or null. */ // host
    public static MinecraftServer hostCurrent() { return current; }

    public ServerLevel m_129783_() { return levels.get(Level.f_46428_); }
    public ServerLevel m_129880_(ResourceKey<Level> key) { return levels.get(key); }
    /**
     * Returns a snapshot copy; the game hands back the live values view of its level map, so
     * levels added later show up in it.
     */
    public Iterable<ServerLevel> m_129785_() { return List.copyOf(levels.values()); }
    public java.util.Set<ResourceKey<Level>> m_129784_() { return levels.keySet(); }
    public PlayerList m_6846_() { return playerList; }
    public int m_129921_() { return tickCount; }
    public GameRules m_129900_() { return gameRules; }
    public Difficulty hostDifficulty() { return difficulty; } // host
    /**
     * The force flag is ignored and nothing else follows; the game skips a locked difficulty
     * unless forced, keeps hardcore at HARD, and tells every player.
     */
    public void m_7835_(Difficulty d, boolean force) { difficulty = d; }
    public ServerAdvancementManager m_129889_() { return advancements; }
    public LootDataManager m_278653_() { return lootData; }
    public Commands m_129892_() { return commands; }
    public ResourceManager hostResources() { return resources; } // host

    /** One server tick: ServerTickEvent START, each level's tick, each player's tick, ServerTickEvent END. */ // host
    public void hostTick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, () -> true, this));
        tickCount++;
        for (ServerLevel level : List.copyOf(levels.values())) level.hostTick();
        for (ServerPlayer p : List.copyOf(playerList.m_11314_())) if (!p.m_213877_()) p.hostTick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, () -> true, this));
    }
    /** A player joins (PlayerLoggedInEvent). */ // host
    public void hostAddPlayer(ServerPlayer player) { playerList.m_11261_(player); }
    /** A player leaves (PlayerLoggedOutEvent). */ // host
    public void hostRemovePlayer(ServerPlayer player) { playerList.m_11286_(player); }
    /** Runs a command as the player (permission 4), returning the command's result. */ // host
    public int hostCommand(ServerPlayer player, String command) {
        return commands.m_230957_(new CommandSourceStack(this, player.m_284548_(), player, player.m_20182_(), 4), command);
    }
    /** Writes every level's dirty saved data. */ // host
    public void hostSave() { for (ServerLevel l : levels.values()) l.m_8895_().m_78151_(); }
    /** Saves, lets every player leave, unloads each level, posts ServerStoppedEvent; the server is no longer current. */ // host
    public void hostStop() {
        hostSave();
        for (ServerPlayer p : List.copyOf(playerList.m_11314_())) hostRemovePlayer(p);
        running = false;
        for (ServerLevel l : levels.values()) MinecraftForge.EVENT_BUS.post(new LevelEvent.Unload(l));
        MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent(this));
        if (current == this) current = null;
    }
}
