// Stand-in of another mod (net.mcreator.benstitans.BenstitansMod), for building and running the mod without the real product: only what the Wukong mod uses.
package net.mcreator.benstitans;

import net.mcreator.benstitans.init.BenstitansModEntities;
import net.mcreator.benstitans.init.BenstitansModSounds;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod(BenstitansMod.MODID)
public class BenstitansMod {
    public static final String MODID = "benstitans";

    public BenstitansMod(FMLJavaModLoadingContext context) {
        IEventBus bus = context.getModEventBus();
        BenstitansModEntities.register(bus);
        bus.addListener(BenstitansModEntities::attributes);
        BenstitansModSounds.register(bus);
        DagonzillaEvolvedRegistry.register(bus);
    }
}
