// Stand-in of another mod (com.gametechbc.traveloptics.init.TravelopticsEffects), for building and running the mod without the real product: registered through Forge's stand-in registries under the mod's id.
package com.gametechbc.traveloptics.init;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class TravelopticsEffects {
    public static final String MODID = "traveloptics";
    public static final DeferredRegister<MobEffect> MOB_EFFECTS = DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, MODID);

    public static final RegistryObject<MobEffect> ZAEVORATH_DEVOUR = MOB_EFFECTS.register("zaevorath_devour", () -> new MobEffect(MobEffectCategory.HARMFUL, 0x313848) {});

    public static void register(net.minecraftforge.eventbus.api.IEventBus bus) {
        MOB_EFFECTS.register(bus);
    }
}
