// Stand-in of another mod (com.github.alexthe666.iceandfire.IceAndFire), for building and running the mod without the real product: only what the Wukong mod uses.
package com.github.alexthe666.iceandfire;

import com.github.alexthe666.iceandfire.entity.IafEntityRegistry;
import com.github.alexthe666.iceandfire.item.IafItemRegistry;
import com.github.alexthe666.iceandfire.misc.IafSoundRegistry;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod(IceAndFire.MODID)
public class IceAndFire {
    public static final String MODID = "iceandfire";

    public IceAndFire(FMLJavaModLoadingContext context) {
        IEventBus bus = context.getModEventBus();
        IafEntityRegistry.register(bus);
        bus.addListener(IafEntityRegistry::attributes);
        IafSoundRegistry.register(bus);
        IafItemRegistry.register(bus);
    }
}
