// Stand-in of another mod (net.mcreator.terramity.init.TerramityModParticleTypes), for building and running the mod without the real product: registered through Forge's stand-in registries under the mod's id.
package net.mcreator.terramity.init;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class TerramityModParticleTypes {
    public static final String MODID = "terramity";
    public static final DeferredRegister<ParticleType<?>> PARTICLE_TYPES = DeferredRegister.create(ForgeRegistries.PARTICLE_TYPES, MODID);

    public static final RegistryObject<SimpleParticleType> ANTIMATTER = PARTICLE_TYPES.register("antimatter", () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> BLUE_ENERGY_SMOKE = PARTICLE_TYPES.register("blue_energy_smoke", () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> BOMB_SMOKE = PARTICLE_TYPES.register("bomb_smoke", () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> EVIL_GLINT = PARTICLE_TYPES.register("evil_glint", () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> HOLY_GLINT = PARTICLE_TYPES.register("holy_glint", () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> KAMEHAMEHA_PARTICLE = PARTICLE_TYPES.register("kamehameha_particle", () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> SHINY_GLINT = PARTICLE_TYPES.register("shiny_glint", () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> SOUL_LASER = PARTICLE_TYPES.register("soul_laser", () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> STYGIAN_PARTICLE = PARTICLE_TYPES.register("stygian_particle", () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> ULTRA_GLINT = PARTICLE_TYPES.register("ultra_glint", () -> new SimpleParticleType(false));

    public static void register(net.minecraftforge.eventbus.api.IEventBus bus) {
        PARTICLE_TYPES.register(bus);
    }
}
