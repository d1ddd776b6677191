// Stand-in of another mod (net.mcreator.terramity.TerramityMod), for building and running the mod without the real product: only what the Wukong mod uses.
package net.mcreator.terramity;

import net.mcreator.terramity.configuration.TerramityBossHealthConfigConfiguration;
import net.mcreator.terramity.init.TerramityModBlocks;
import net.mcreator.terramity.init.TerramityModEntities;
import net.mcreator.terramity.init.TerramityModItems;
import net.mcreator.terramity.init.TerramityModMobEffects;
import net.mcreator.terramity.init.TerramityModParticleTypes;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod(TerramityMod.MODID)
public class TerramityMod {
    public static final String MODID = "terramity";

    public TerramityMod(FMLJavaModLoadingContext context) {
        IEventBus bus = context.getModEventBus();
        TerramityModEntities.register(bus);
        TerramityModItems.register(bus);
        TerramityModBlocks.register(bus);
        TerramityModMobEffects.register(bus);
        TerramityModParticleTypes.register(bus);
        context.registerConfig(ModConfig.Type.COMMON, TerramityBossHealthConfigConfiguration.SPEC);
    }
}
