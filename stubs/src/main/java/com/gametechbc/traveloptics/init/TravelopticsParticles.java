// Stand-in of another mod (com.gametechbc.traveloptics.init.TravelopticsParticles), for building and running the mod without the real product: registered through Forge's stand-in registries under the mod's id.
package com.gametechbc.traveloptics.init;

import com.gametechbc.traveloptics.particle.animated_star.AnimatedStarFireParticleOptions;
import com.gametechbc.traveloptics.particle.animated_star.AnimatedStarLunaParticleOptions;
import com.gametechbc.traveloptics.particle.animated_star.AnimatedStarNatureParticleOptions;
import com.gametechbc.traveloptics.particle.jump_indicator.JumpIndicatorParticleOptions;
import com.gametechbc.traveloptics.particle.jump_indicator.JumpIndicatorPurpleParticleOptions;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class TravelopticsParticles {
    public static final String MODID = "traveloptics";
    public static final DeferredRegister<ParticleType<?>> PARTICLE_TYPES = DeferredRegister.create(ForgeRegistries.PARTICLE_TYPES, MODID);

    public static final RegistryObject<SimpleParticleType> ABYSS_SPIKE_PARTICLE = PARTICLE_TYPES.register("abyss_spike_particle", () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> PURPLE_STAR_INWARD_PARTICLE = PARTICLE_TYPES.register("purple_star_inward_particle", () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> PURPLE_STAR_OUTWARD_PARTICLE = PARTICLE_TYPES.register("purple_star_outward_particle", () -> new SimpleParticleType(false));

    static {
        PARTICLE_TYPES.register("animated_star_fire", () -> AnimatedStarFireParticleOptions.TYPE);
        PARTICLE_TYPES.register("animated_star_luna", () -> AnimatedStarLunaParticleOptions.TYPE);
        PARTICLE_TYPES.register("animated_star_nature", () -> AnimatedStarNatureParticleOptions.TYPE);
        PARTICLE_TYPES.register("jump_indicator", () -> JumpIndicatorParticleOptions.TYPE);
        PARTICLE_TYPES.register("jump_indicator_purple", () -> JumpIndicatorPurpleParticleOptions.TYPE);
    }

    public static void register(net.minecraftforge.eventbus.api.IEventBus bus) {
        PARTICLE_TYPES.register(bus);
    }
}
