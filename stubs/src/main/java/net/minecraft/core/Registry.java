// Stand-in of Minecraft 1.20.1 (net.minecraft.core.Registry), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.core;

import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface Registry<T> extends Iterable<T> {
    ResourceKey<? extends Registry<T>> m_123023_();
    ResourceLocation m_7981_(T value);
    Optional<ResourceKey<T>> m_7854_(T value);
    int m_7447_(T value);
    T m_7942_(int id);
    T m_7745_(ResourceLocation location);
    T m_6246_(ResourceKey<T> key);
    boolean m_7804_(ResourceLocation location);
    Set<ResourceLocation> m_6566_();
    Set<Map.Entry<ResourceKey<T>, T>> m_6579_();
    Optional<Holder.Reference<T>> m_203636_(ResourceKey<T> key);
    Holder<T> m_263177_(T value);

    default Holder.Reference<T> m_246971_(ResourceKey<T> key) {
        return m_203636_(key).orElseThrow(() -> new IllegalStateException("Missing key in " + m_123023_() + ": " + key));
    }

    /**
     * This stub casts to MappedRegistry and registers by location alone; Minecraft casts to
     * WritableRegistry and registers a key with stable lifecycle.
     */
    static <V, T extends V> T m_122961_(Registry<V> registry, ResourceLocation location, T value) {
        ((MappedRegistry<V>) registry).register(location, value);
        return value;
    }
}
