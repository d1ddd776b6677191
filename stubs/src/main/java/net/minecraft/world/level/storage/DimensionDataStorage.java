// Stand-in of Minecraft 1.20.1 (net.minecraft.world.level.storage.DimensionDataStorage), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

/** A level's saved data by name; save() writes the dirty ones to their stored compounds ({"data": ...}), which a later get loads from. */
public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    private final Map<String, CompoundTag> stored = new LinkedHashMap<>();

    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        T t = m_164858_(load, name);
        if (t != null) return t;
        T made = create.get();
        m_164855_(name, made);
        return made;
    }
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164858_(Function<CompoundTag, T> load, String name) {
        SavedData d = cache.get(name);
        if (d == null && stored.containsKey(name)) {
            d = load.apply(stored.get(name).m_128469_("data"));
            cache.put(name, d);
        }
        return (T) d;
    }
    public void m_164855_(String name, SavedData data) { cache.put(name, data); }
    public void m_78151_() {
        cache.forEach((name, data) -> {
            if (!data.m_77764_()) return;
            CompoundTag root = new CompoundTag();
            root.m_128365_("data", data.m_7176_(new CompoundTag()));
            stored.put(name, root);
            data.m_77760_(false);
        });
    }

    /** The saved compounds by name (what save() wrote), to carry into a new server or read in a test. */ // host
    public Map<String, CompoundTag> hostStored() { return stored; }
    /** Forgets the loaded objects, so the next get loads them from the stored compounds. */ // host
    public void hostUnload() { cache.clear(); }
}
