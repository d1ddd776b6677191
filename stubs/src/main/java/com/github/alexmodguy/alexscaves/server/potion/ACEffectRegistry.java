// Stand-in of another mod (com.github.alexmodguy.alexscaves.server.potion.ACEffectRegistry), for building and running the mod without the real product: registered through Forge's stand-in registries under the mod's id.
package com.github.alexmodguy.alexscaves.server.potion;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ACEffectRegistry {
    public static final String MODID = "alexscaves";
    public static final DeferredRegister<MobEffect> MOB_EFFECTS = DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, MODID);

    /**
     * A plain harmful effect whose ticks do nothing, unlike Alex's Caves, where being irradiated
     * damages the entity over time.
     */
    public static final RegistryObject<MobEffect> IRRADIATED = MOB_EFFECTS.register("irradiated", () -> new MobEffect(MobEffectCategory.HARMFUL, 0x51A649) {});

    public static void register(net.minecraftforge.eventbus.api.IEventBus bus) {
        MOB_EFFECTS.register(bus);
    }
}
