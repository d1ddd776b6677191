// Stand-in of Minecraft 1.20.1 (net.minecraft.world.level.storage.DimensionDataStorage), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * A level's saved data by name: save() writes the dirty ones as {"data": ...} compounds, to the level's data directory
 * (as SNBT text, <name>.snbt) when it has one, else kept in memory; a later get loads from there.
 */
public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    private final Map<String, CompoundTag> stored = new LinkedHashMap<>();
    private final Path dir;

    public DimensionDataStorage(Path dir) { this.dir = dir; }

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
        // A name with no saved data is read again on each call, since misses are not cached; the
        // game caches a miss as null.
        if (d == null) {
            CompoundTag root = read(name);
            if (root != null) {
                d = load.apply(root.m_128469_("data"));
                cache.put(name, d);
            }
        }
        return (T) d;
    }
    public void m_164855_(String name, SavedData data) { cache.put(name, data); }
    /**
     * Writes text without the game's DataVersion tag, and an IO failure throws an unchecked
     * exception where the game logs it and goes on.
     */
    public void m_78151_() {
        cache.forEach((name, data) -> {
            if (!data.m_77764_()) return;
            CompoundTag root = new CompoundTag();
            root.m_128365_("data", data.m_7176_(new CompoundTag()));
            write(name, root);
            data.m_77760_(false);
        });
    }

    private CompoundTag read(String name) {
        if (dir == null) return stored.get(name);
        Path file = dir.resolve(name + ".snbt");
        if (!Files.isRegularFile(file)) return null;
        try {
            return TagParser.m_129359_(Files.readString(file, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (Exception e) {
            throw new IllegalStateException("Bad saved data " + file, e);
        }
    }
    private void write(String name, CompoundTag root) {
        stored.put(name, root);
        if (dir == null) return;
        try {
            Files.createDirectories(dir);
            Files.writeString(dir.resolve(name + ".snbt"), root.toString(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Forgets the loaded objects, so the next get loads them from what save() wrote. */ // host
    public void hostUnload() { cache.clear(); }
}
