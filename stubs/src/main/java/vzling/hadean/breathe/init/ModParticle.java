// Stand-in of another mod (vzling.hadean.breathe.init.ModParticle), for building and running the mod without the real product: registered through Forge's stand-in registries under the mod's id.
package vzling.hadean.breathe.init;

import vzling.hadean.breathe.particle.SweepParticleOptions;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Registers the other mod's particle types in one DeferredRegister; the static block adds sweep
 * with SweepParticleOptions' shared TYPE, and register(bus) hands all five to the bus.
 */
public class ModParticle {
    public static final String MODID = "hadean_breathe";
    public static final DeferredRegister<ParticleType<?>> PARTICLE_TYPES = DeferredRegister.create(ForgeRegistries.PARTICLE_TYPES, MODID);

    public static final RegistryObject<SimpleParticleType> FLAMESOUL = PARTICLE_TYPES.register("flamesoul", () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> PUNCH = PARTICLE_TYPES.register("punch", () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> SOUL_SPARK = PARTICLE_TYPES.register("soul_spark", () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> SPARKLE = PARTICLE_TYPES.register("sparkle", () -> new SimpleParticleType(false));

    static {
        PARTICLE_TYPES.register("sweep", () -> SweepParticleOptions.TYPE);
    }

    public static void register(net.minecraftforge.eventbus.api.IEventBus bus) {
        PARTICLE_TYPES.register(bus);
    }
}
