// Stand-in of Minecraft 1.20.1 (net.minecraft.world.level.storage.loot.LootDataManager), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.level.storage.loot;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

/** The loot tables of data/<namespace>/loot_tables/**.json. */
public class LootDataManager extends SimpleJsonResourceReloadListener {
    private final Map<ResourceLocation, LootTable> tables = new HashMap<>();

    public LootDataManager() { super(new Gson(), "loot_tables"); }

    /**
     * Loads only tables, not the predicates and item modifiers the game also reads.
     */
    @Override protected void m_5787_(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler) {
        tables.clear();
        files.forEach((id, json) -> tables.put(id, LootTable.hostFromJson(json.getAsJsonObject())));
    }

    public LootTable m_278676_(ResourceLocation id) { return tables.getOrDefault(id, LootTable.f_79105_); }
}
