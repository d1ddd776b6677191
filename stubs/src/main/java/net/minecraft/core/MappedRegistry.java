// Stand-in of Minecraft 1.20.1 (net.minecraft.core.MappedRegistry), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** The one store per registry: BuiltInRegistries, RegistryAccess and Forge's registries all read and write it. */
public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final List<T> byId = new ArrayList<>();
    private final Map<T, Integer> toId = new IdentityHashMap<>();
    private final Map<ResourceLocation, Holder.Reference<T>> byLocation = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private Function<ResourceLocation, T> fallback;

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) { this.key = key; }

    /** Adds or replaces the entry under that location. */ // host
    public synchronized Holder.Reference<T> register(ResourceLocation location, T value) {
        // Writes are accepted at any time here, and re-registering a taken location rebinds it and
        // keeps its id. Minecraft's MappedRegistry rejects writes once the registry is frozen.
        Holder.Reference<T> old = byLocation.get(location);
        if (old != null && old.isBound()) {
            T prev = old.m_203334_();
            byValue.remove(prev);
            int id = toId.remove(prev);
            byId.set(id, value);
            toId.put(value, id);
        } else {
            toId.put(value, byId.size());
            byId.add(value);
        }
        Holder.Reference<T> ref = old != null ? old : new Holder.Reference<>(ResourceKey.m_135785_(key, location));
        ref.bind(value);
        byLocation.put(location, ref);
        byValue.put(value, ref);
        return ref;
    }

    /** Values asked for by a key nobody registered are made by this function (data-driven registries the stand-in has no files for). */ // host
    public void hostFallback(Function<ResourceLocation, T> fallback) { this.fallback = fallback; }

    private Holder.Reference<T> ref(ResourceLocation location) {
        Holder.Reference<T> ref = byLocation.get(location);
        if ((ref == null || !ref.isBound()) && fallback != null) {
            // A lookup here can create and register a value through the fallback, so a read may
            // add entries and new ids. Lookups in Minecraft's registry never add entries.
            T made = fallback.apply(location);
            if (made != null) ref = register(location, made);
        }
        return ref != null && ref.isBound() ? ref : null;
    }

    @Override public ResourceKey<? extends Registry<T>> m_123023_() { return key; }
    @Override public ResourceLocation m_7981_(T value) { Holder.Reference<T> r = byValue.get(value); return r == null ? null : r.m_205785_().m_135782_(); }
    @Override public Optional<ResourceKey<T>> m_7854_(T value) { return Optional.ofNullable(byValue.get(value)).map(Holder.Reference::m_205785_); }
    @Override public int m_7447_(T value) { Integer id = toId.get(value); return id == null ? -1 : id; }
    @Override public T m_7942_(int id) { return id >= 0 && id < byId.size() ? byId.get(id) : null; }
    @Override public T m_7745_(ResourceLocation location) { Holder.Reference<T> r = location == null ? null : ref(location); return r == null ? null : r.m_203334_(); }
    @Override public T m_6246_(ResourceKey<T> k) { return k == null ? null : m_7745_(k.m_135782_()); }
    @Override public boolean m_7804_(ResourceLocation location) { Holder.Reference<T> r = byLocation.get(location); return r != null && r.isBound(); }
    @Override public Set<ResourceLocation> m_6566_() { return Collections.unmodifiableSet(byLocation.keySet()); }
    @Override public Set<Map.Entry<ResourceKey<T>, T>> m_6579_() {
        Map<ResourceKey<T>, T> out = new LinkedHashMap<>();
        for (Holder.Reference<T> r : byLocation.values()) if (r.isBound()) out.put(r.m_205785_(), r.m_203334_());
        return out.entrySet();
    }
    @Override public Optional<Holder.Reference<T>> m_203636_(ResourceKey<T> k) { return Optional.ofNullable(ref(k.m_135782_())); }
    @Override public Holder<T> m_263177_(T value) { Holder.Reference<T> r = byValue.get(value); return r != null ? r : Holder.m_205709_(value); }
    @Override public Iterator<T> iterator() { return new ArrayList<>(byId).iterator(); }
    @Override public String toString() { return "Registry[" + key.m_135782_() + "]"; }
}
