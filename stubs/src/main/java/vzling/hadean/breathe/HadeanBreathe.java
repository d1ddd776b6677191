// Stand-in of another mod (vzling.hadean.breathe.HadeanBreathe), for building and running the mod without the real product: only what the Wukong mod uses.
package vzling.hadean.breathe;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import vzling.hadean.breathe.init.ModEntity;
import vzling.hadean.breathe.init.ModItem;
import vzling.hadean.breathe.init.ModMobEffect;
import vzling.hadean.breathe.init.ModParticle;
import vzling.hadean.breathe.init.ModSoundEvent;

@Mod(HadeanBreathe.MODID)
public class HadeanBreathe {
    public static final String MODID = "hadean_breathe";

    public HadeanBreathe(FMLJavaModLoadingContext context) {
        IEventBus bus = context.getModEventBus();
        ModEntity.register(bus);
        bus.addListener(ModEntity::attributes);
        ModSoundEvent.register(bus);
        ModItem.register(bus);
        ModMobEffect.register(bus);
        ModParticle.register(bus);
        context.registerConfig(ModConfig.Type.COMMON, vzling.hadean.breathe.ModConfig.COMMON_SPEC);
    }
}
