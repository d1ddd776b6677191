// Stand-in of Minecraft 1.20.1 (net.minecraft.advancements.Advancement), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.advancements;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

/** An advancement read from its JSON: its criteria (trigger and conditions) and the requirements over them. */
public class Advancement {
    private final ResourceLocation id;
    private final ResourceLocation parent;
    private final Map<String, Criterion> criteria;
    private final String[][] requirements;

    public record Criterion(ResourceLocation trigger, JsonObject conditions) {}

    public Advancement(ResourceLocation id, ResourceLocation parent, Map<String, Criterion> criteria, String[][] requirements) {
        this.id = id; this.parent = parent; this.criteria = criteria; this.requirements = requirements;
    }

    /**
     * Unlike Minecraft, which rejects an advancement with no criteria, a requirement naming an
     * unknown criterion, or a criterion missing from every requirement, this stub checks none of
     * these. It also keeps conditions as raw JSON rather than trigger instances and drops display
     * and rewards.
     */
    public static Advancement hostFromJson(ResourceLocation id, JsonObject json) { // host
        Map<String, Criterion> criteria = new LinkedHashMap<>();
        JsonObject c = json.has("criteria") ? json.getAsJsonObject("criteria") : new JsonObject();
        for (Map.Entry<String, JsonElement> e : c.entrySet()) {
            JsonObject o = e.getValue().getAsJsonObject();
            criteria.put(e.getKey(), new Criterion(new ResourceLocation(o.get("trigger").getAsString()),
                    o.has("conditions") ? o.getAsJsonObject("conditions") : new JsonObject()));
        }
        String[][] req;
        if (json.has("requirements")) {
            JsonArray a = json.getAsJsonArray("requirements");
            req = new String[a.size()][];
            for (int i = 0; i < a.size(); i++) {
                JsonArray or = a.get(i).getAsJsonArray();
                req[i] = new String[or.size()];
                for (int j = 0; j < or.size(); j++) req[i][j] = or.get(j).getAsString();
            }
        } else {
            List<String[]> all = new ArrayList<>();
            for (String name : criteria.keySet()) all.add(new String[] {name});
            req = all.toArray(new String[0][]);
        }
        ResourceLocation parent = json.has("parent") ? new ResourceLocation(json.get("parent").getAsString()) : null;
        return new Advancement(id, parent, criteria, req);
    }

    public ResourceLocation m_138327_() { return id; }
    /**
     * Gives the parent's id as read, whereas Minecraft's getParent gives the parent Advancement
     * itself.
     */
    public ResourceLocation hostParent() { return parent; } // host
    public Map<String, Criterion> m_138325_() { return criteria; }
    public String[][] m_138329_() { return requirements; }
    @Override public String toString() { return "Advancement[" + id + "]"; }
}
