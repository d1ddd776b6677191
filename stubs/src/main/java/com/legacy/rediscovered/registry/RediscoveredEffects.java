// Stand-in of another mod (com.legacy.rediscovered.registry.RediscoveredEffects), for building and running the mod without the real product: registered through Forge's stand-in registries under the mod's id.
package com.legacy.rediscovered.registry;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.alchemy.Potion;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class RediscoveredEffects {
    public static final String MODID = "rediscovered";
    public static final DeferredRegister<MobEffect> MOB_EFFECTS = DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, MODID);

    public static final RegistryObject<MobEffect> CRIMSON_VEIL = MOB_EFFECTS.register("crimson_veil", () -> new MobEffect(MobEffectCategory.BENEFICIAL, 0x8B35EA) {});
    public static final RegistryObject<MobEffect> GOLDEN_AURA = MOB_EFFECTS.register("golden_aura", () -> new MobEffect(MobEffectCategory.HARMFUL, 0xDB1631) {});

    public static final DeferredRegister<Potion> POTIONS = DeferredRegister.create(ResourceKey.m_135788_(ResourceLocation.withDefaultNamespace("potion")), MODID);
    public static final RegistryObject<Potion> GOLDEN_AURA_POTION = POTIONS.register("golden_aura", () -> new Potion("golden_aura", new MobEffectInstance(GOLDEN_AURA.get(), 3600)));

    public static void register(net.minecraftforge.eventbus.api.IEventBus bus) {
        MOB_EFFECTS.register(bus);
        POTIONS.register(bus);
    }
}
