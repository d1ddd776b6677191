// Stand-in of another mod (it.yuruni.dog.DogMod), for building and running the mod without the real product: only what the Wukong mod uses.
package it.yuruni.dog;

import net.minecraftforge.fml.config.ModConfig;

import it.yuruni.dog.registry.ModEntities;
import it.yuruni.dog.registry.ModSounds;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod(DogMod.MODID)
public class DogMod {
    public static final String MODID = "dog";

    public DogMod(FMLJavaModLoadingContext context) {
        IEventBus bus = context.getModEventBus();
        ModEntities.register(bus);
        bus.addListener(ModEntities::attributes);
        ModSounds.register(bus);
        context.registerConfig(ModConfig.Type.COMMON, DogConfig.SPEC);
    }
}
