// Stand-in of Minecraft 1.20.1 (net.minecraft.world.level.biome.Biome), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.level.biome;

import com.mojang.serialization.Codec;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** A biome: the stand-in keeps no climate or features, only identity (its key in the biome registry). */
public class Biome {
    /** A biome by its registry name, as datapack files refer to one. */
    public static final Codec<Holder<Biome>> f_47431_ = Codec.STRING.comapFlatMap(
            name -> {
                // Only a registry name is read here, while the game's biome codec also accepts a
                // biome written out in full.
                ResourceLocation id = ResourceLocation.m_135820_(name);
                if (id == null) return com.mojang.serialization.DataResult.error(() -> "Not a biome name: " + name);
                return BuiltInRegistries.hostRegistry(Registries.f_256952_).m_203636_(ResourceKey.m_135785_(Registries.f_256952_, id))
                        .<com.mojang.serialization.DataResult<Holder<Biome>>>map(com.mojang.serialization.DataResult::success)
                        .orElseGet(() -> com.mojang.serialization.DataResult.error(() -> "Unknown biome " + name));
            },
            holder -> holder.m_203543_().map(k -> k.m_135782_().toString()).orElse("minecraft:plains"));

    static {
        // The stand-in ships no biome files: every biome a datapack names exists as a plain biome.
        BuiltInRegistries.hostRegistry(Registries.f_256952_).hostFallback(id -> new Biome());
    }
}
