// Stand-in of Minecraft 1.20.1 (net.minecraft.core.RegistryAccess), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

public interface RegistryAccess {
    RegistryAccess SHARED = new RegistryAccess() {};

    default <E> Registry<E> m_175515_(ResourceKey<? extends Registry<? extends E>> key) {
        @SuppressWarnings("unchecked") ResourceKey<? extends Registry<E>> k = (ResourceKey<? extends Registry<E>>) key;
        return BuiltInRegistries.hostRegistry(k);
    }
}
