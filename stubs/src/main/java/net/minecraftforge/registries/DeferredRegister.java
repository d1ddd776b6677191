// Stand-in of Forge (net.minecraftforge.registries.DeferredRegister), for building and running the mod without the real product.
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;

/** Entries named now and made (supplier called) when RegisterEvent for its registry fires, in the order given. */
public class DeferredRegister<T> {
    private final ResourceKey<? extends Registry<T>> registryKey;
    private final String modid;
    private final Map<RegistryObject<T>, Supplier<? extends T>> entries = new LinkedHashMap<>();
    private boolean seenRegisterEvent;
    private boolean registered;

    private DeferredRegister(ResourceKey<? extends Registry<T>> registryKey, String modid) {
        this.registryKey = registryKey;
        this.modid = modid;
        // Unlike Forge, creating a register here also adds its key to the firing order kept by
        // ForgeRegistries, at the end when the key is not already listed.
        ForgeRegistries.noteKey(registryKey);
    }

    public static <B> DeferredRegister<B> create(IForgeRegistry<B> reg, String modid) {
        return new DeferredRegister<>(reg.getRegistryKey(), modid);
    }

    public static <B> DeferredRegister<B> create(ResourceKey<? extends Registry<B>> key, String modid) {
        return new DeferredRegister<>(key, modid);
    }

    @SuppressWarnings("unchecked")
    public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> sup) {
        if (seenRegisterEvent) throw new IllegalStateException("Cannot register new entries to DeferredRegister after RegisterEvent has been fired.");
        ResourceLocation key = new ResourceLocation(modid, name);
        RegistryObject<I> ret = RegistryObject.create(key, registryKey, modid);
        if (entries.putIfAbsent((RegistryObject<T>) ret, sup) != null) {
            throw new IllegalArgumentException("Duplicate registration " + name);
        }
        return ret;
    }

    public void register(IEventBus bus) {
        if (registered) throw new IllegalStateException("Cannot register DeferredRegister to more than one event bus.");
        registered = true;
        bus.addListener(EventPriority.NORMAL, false, RegisterEvent.class, this::addEntries);
    }

    private void addEntries(RegisterEvent event) {
        if (!event.getRegistryKey().equals(registryKey)) return;
        seenRegisterEvent = true;
        event.register(registryKey, helper -> {
            for (Map.Entry<RegistryObject<T>, Supplier<? extends T>> e : entries.entrySet()) {
                helper.register(e.getKey().getId(), e.getValue().get());
            }
        });
    }

    public Collection<RegistryObject<T>> getEntries() {
        return Collections.unmodifiableSet(entries.keySet());
    }

    public ResourceKey<? extends Registry<T>> getRegistryKey() {
        return registryKey;
    }

    public String getNamespace() {
        return modid;
    }
}
