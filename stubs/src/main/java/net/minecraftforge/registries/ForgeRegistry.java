// Stand-in of Forge (net.minecraftforge.registries.ForgeRegistry), for building and running the mod without the real product.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** A Forge view of the one store behind a registry key (the same one BuiltInRegistries hands out). */
public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final ResourceKey<Registry<V>> key;

    @SuppressWarnings("unchecked")
    ForgeRegistry(ResourceKey<? extends Registry<V>> key) {
        this.key = (ResourceKey<Registry<V>>) key;
    }

    /** The store itself. */
    public MappedRegistry<V> store() {
        return BuiltInRegistries.hostRegistry(key);
    }

    @Override
    public ResourceKey<Registry<V>> getRegistryKey() {
        return key;
    }

    @Override
    public ResourceLocation getRegistryName() {
        return key.m_135782_();
    }

    @Override
    public void register(String key, V value) {
        // A name without a namespace gets ResourceLocation's default namespace here, whereas Forge
        // first prefixes it with the namespace of the mod that is currently loading.
        register(new ResourceLocation(key), value);
    }

    @Override
    public void register(ResourceLocation key, V value) {
        store().register(key, value);
    }

    @Override
    public boolean containsKey(ResourceLocation key) {
        return store().m_7804_(key);
    }

    @Override
    public boolean containsValue(V value) {
        return store().m_7981_(value) != null;
    }

    @Override
    public boolean isEmpty() {
        return store().m_6566_().isEmpty();
    }

    @Override
    public V getValue(ResourceLocation key) {
        return store().m_7745_(key);
    }

    @Override
    public ResourceLocation getKey(V value) {
        return store().m_7981_(value);
    }

    @Override
    public Optional<ResourceKey<V>> getResourceKey(V value) {
        return store().m_7854_(value);
    }

    @Override
    public Set<ResourceLocation> getKeys() {
        return store().m_6566_();
    }

    @Override
    public Collection<V> getValues() {
        Collection<V> out = new ArrayList<>();
        for (V v : store()) out.add(v);
        return out;
    }

    @Override
    public Set<Map.Entry<ResourceKey<V>, V>> getEntries() {
        return store().m_6579_();
    }

    @Override
    public Iterator<V> iterator() {
        return store().iterator();
    }

    @Override
    public String toString() {
        return "ForgeRegistry[" + key.m_135782_() + "]";
    }
}
