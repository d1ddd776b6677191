// Stand-in of another mod (io.redspace.ironsspellbooks.registries.ParticleRegistry), for building and running the mod without the real product: registered through Forge's stand-in registries under the mod's id.
package io.redspace.ironsspellbooks.registries;

import io.redspace.ironsspellbooks.particle.BlastwaveParticleOptions;
import io.redspace.ironsspellbooks.particle.FlameStrikeParticleOptions;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ParticleRegistry {
    public static final String MODID = "irons_spellbooks";
    public static final DeferredRegister<ParticleType<?>> PARTICLE_TYPES = DeferredRegister.create(ForgeRegistries.PARTICLE_TYPES, MODID);

    public static final RegistryObject<SimpleParticleType> EMBEROUS_ASH_PARTICLE = PARTICLE_TYPES.register("emberous_ash_particle", () -> new SimpleParticleType(false));

    static {
        PARTICLE_TYPES.register("blastwave", () -> BlastwaveParticleOptions.TYPE);
        PARTICLE_TYPES.register("flame_strike", () -> FlameStrikeParticleOptions.TYPE);
    }

    public static void register(net.minecraftforge.eventbus.api.IEventBus bus) {
        PARTICLE_TYPES.register(bus);
    }
}
