// Stand-in of Minecraft 1.20.1 (net.minecraft.core.registries.BuiltInRegistries), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.core.registries;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluid;

public class BuiltInRegistries {
    private static final Map<ResourceKey<?>, MappedRegistry<?>> ALL = new ConcurrentHashMap<>();

    public static final MappedRegistry<Block> f_256975_ = hostRegistry(Registries.f_256747_);
    public static final MappedRegistry<Item> f_257033_ = hostRegistry(Registries.f_256913_);
    public static final MappedRegistry<EntityType<?>> f_256780_ = hostRegistry(Registries.f_256939_);
    public static final MappedRegistry<MobEffect> f_256974_ = hostRegistry(Registries.f_256929_);
    public static final MappedRegistry<SoundEvent> f_256894_ = hostRegistry(Registries.f_256840_);
    public static final MappedRegistry<ParticleType<?>> f_257034_ = hostRegistry(Registries.f_256890_);
    public static final MappedRegistry<Fluid> f_257020_ = hostRegistry(Registries.f_256808_);

    /** The single store behind a registry key, made on first use: Forge's registries and RegistryAccess share it. */ // host
    @SuppressWarnings("unchecked")
    public static <T> MappedRegistry<T> hostRegistry(ResourceKey<? extends Registry<T>> key) {
        return (MappedRegistry<T>) ALL.computeIfAbsent(key, k -> new MappedRegistry<>((ResourceKey<? extends Registry<T>>) k));
    }
}
