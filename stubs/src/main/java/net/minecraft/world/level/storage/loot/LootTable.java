// Stand-in of Minecraft 1.20.1 (net.minecraft.world.level.storage.loot.LootTable), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** A loot table of pools of weighted item entries (with set_count), as read from its JSON; other entry kinds and conditions are left out. */
public class LootTable {
    public static final LootTable f_79105_ = new LootTable(List.of());

    private record Entry(Item item, int weight, JsonElement count) {}
    private record Pool(JsonElement rolls, List<Entry> entries) {}

    private final List<Pool> pools;

    private LootTable(List<Pool> pools) { this.pools = pools; }

    public static LootTable hostFromJson(JsonObject json) { // host
        List<Pool> pools = new ArrayList<>();
        if (json.has("pools")) for (JsonElement p : json.getAsJsonArray("pools")) {
            JsonObject po = p.getAsJsonObject();
            List<Entry> entries = new ArrayList<>();
            if (po.has("entries")) for (JsonElement e : po.getAsJsonArray("entries")) {
                JsonObject eo = e.getAsJsonObject();
                if (!eo.has("type") || !eo.get("type").getAsString().endsWith("item") || !eo.has("name")) continue;
                Item item = BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(eo.get("name").getAsString()));
                if (item == null) continue;
                JsonElement count = null;
                if (eo.has("functions")) for (JsonElement f : eo.getAsJsonArray("functions")) {
                    JsonObject fo = f.getAsJsonObject();
                    if (fo.get("function").getAsString().endsWith("set_count")) count = fo.get("count");
                }
                entries.add(new Entry(item, eo.has("weight") ? eo.get("weight").getAsInt() : 1, count));
            }
            pools.add(new Pool(po.has("rolls") ? po.get("rolls") : null, entries));
        }
        return new LootTable(pools);
    }

    /**
     * Reads only constants and min/max ranges, and truncates a constant, so 2.6 gives 2 where the
     * game rounds to 3.
     */
    private static int number(JsonElement n, RandomSource random, int otherwise) {
        if (n == null) return otherwise;
        if (n.isJsonPrimitive()) return (int) n.getAsFloat();
        JsonObject o = n.getAsJsonObject();
        int min = (int) o.get("min").getAsFloat(), max = (int) o.get("max").getAsFloat();
        return max <= min ? min : min + random.m_188503_(max - min + 1);
    }

    /**
     * Uses only the level's random source; conditions, luck, quality and bonus_rolls are not
     * applied, unlike the game.
     */
    public List<ItemStack> m_287195_(LootParams params) {
        RandomSource random = params.m_287182_().m_213780_();
        List<ItemStack> out = new ArrayList<>();
        for (Pool pool : pools) {
            int total = pool.entries().stream().mapToInt(Entry::weight).sum();
            if (total <= 0) continue;
            for (int r = number(pool.rolls(), random, 1); r > 0; r--) {
                int pick = random.m_188503_(total);
                for (Entry e : pool.entries()) {
                    if ((pick -= e.weight()) >= 0) continue;
                    int n = number(e.count(), random, 1);
                    // One stack of n even past the item's max stack size, which the game splits
                    // into several stacks.
                    if (n > 0) out.add(new ItemStack(e.item(), n));
                    break;
                }
            }
        }
        return out;
    }
}
