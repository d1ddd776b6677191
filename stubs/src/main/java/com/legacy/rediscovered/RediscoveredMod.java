// Stand-in of another mod (com.legacy.rediscovered.RediscoveredMod), for building and running the mod without the real product: only what the Wukong mod uses.
package com.legacy.rediscovered;

import com.legacy.rediscovered.registry.RediscoveredAttributes;

import com.legacy.rediscovered.client.RediscoveredSounds;
import com.legacy.rediscovered.registry.RediscoveredEffects;
import com.legacy.rediscovered.registry.RediscoveredEntityTypes;
import com.legacy.rediscovered.registry.RediscoveredItems;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod(RediscoveredMod.MODID)
public class RediscoveredMod {
    public static final String MODID = "rediscovered";

    /**
     * Registers entities, sounds, effects, items, attributes and one config here; Rediscovered
     * itself also registers blocks and more.
     */
    public RediscoveredMod(FMLJavaModLoadingContext context) {
        IEventBus bus = context.getModEventBus();
        RediscoveredEntityTypes.register(bus);
        bus.addListener(RediscoveredEntityTypes::attributes);
        RediscoveredSounds.register(bus);
        RediscoveredEffects.register(bus);
        RediscoveredItems.register(bus);
        RediscoveredAttributes.register(bus);
        context.registerConfig(ModConfig.Type.COMMON, RediscoveredConfig.SPEC);
    }
}
