// Stand-in of Minecraft 1.20.1 (net.minecraft.server.ServerAdvancementManager), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

/** The advancements of data/<namespace>/advancements/**.json. */
public class ServerAdvancementManager extends SimpleJsonResourceReloadListener {
    private final Map<ResourceLocation, Advancement> advancements = new LinkedHashMap<>();

    public ServerAdvancementManager() { super(new Gson(), "advancements"); }

    @Override protected void m_5787_(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler) {
        advancements.clear();
        files.forEach((id, json) -> {
            try {
                // Every file that parses is kept, whatever its parent; Minecraft's tree building
                // leaves out advancements whose parent is missing.
                advancements.put(id, Advancement.hostFromJson(id, json.getAsJsonObject()));
            } catch (RuntimeException e) {
                org.slf4j.LoggerFactory.getLogger(ServerAdvancementManager.class).error("Parsing error loading custom advancement {}: {}", id, e.getMessage());
            }
        });
    }

    public Advancement m_136041_(ResourceLocation id) { return advancements.get(id); }
    public Collection<Advancement> m_136028_() { return advancements.values(); }
}
