// Stand-in of another mod (com.github.alexmodguy.alexscaves.client.particle.ACParticleRegistry), for building and running the mod without the real product: registered through Forge's stand-in registries under the mod's id.
package com.github.alexmodguy.alexscaves.client.particle;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ACParticleRegistry {
    public static final String MODID = "alexscaves";
    public static final DeferredRegister<ParticleType<?>> PARTICLE_TYPES = DeferredRegister.create(ForgeRegistries.PARTICLE_TYPES, MODID);

    public static final RegistryObject<SimpleParticleType> GAMMAROACH = PARTICLE_TYPES.register("gammaroach", () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> MUSHROOM_CLOUD_EXPLOSION = PARTICLE_TYPES.register("mushroom_cloud_explosion", () -> new SimpleParticleType(false));

    public static void register(net.minecraftforge.eventbus.api.IEventBus bus) {
        PARTICLE_TYPES.register(bus);
    }
}
