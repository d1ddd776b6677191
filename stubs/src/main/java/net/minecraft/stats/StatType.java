// Stand-in of Minecraft 1.20.1 (net.minecraft.stats.StatType), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.stats;

import java.util.IdentityHashMap;
import java.util.Map;
import net.minecraft.core.Registry;

public class StatType<T> {
    private final String name;
    private final Registry<T> registry;
    private final Map<T, Stat<T>> stats = new IdentityHashMap<>();

    public StatType(String name, Registry<T> registry) { this.name = name; this.registry = registry; }

    public Registry<T> m_12893_() { return registry; }
    public synchronized Stat<T> m_12902_(T value) { return stats.computeIfAbsent(value, v -> new Stat<>(this, v)); }
    @Override public String toString() { return "minecraft:" + name; }
}
