// Stand-in of Minecraft 1.20.1 (net.minecraft.world.item.alchemy.Potions), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.item.alchemy;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;

/**
 * Registers the empty potion and seven effect potions into REGISTRY, unlike Minecraft, which also
 * registers many other potions, such as the long and strong variants.
 */
public class Potions {
    static final MappedRegistry<Potion> REGISTRY = BuiltInRegistries.hostRegistry(ResourceKey.<Potion>m_135788_(new ResourceLocation("minecraft", "potion")));
    static final Potion EMPTY = register("empty", new Potion());
    public static final Potion f_43605_ = register("invisibility", new Potion(new MobEffectInstance(MobEffects.f_19609_, 3600)));
    public static final Potion f_43610_ = register("fire_resistance", new Potion(new MobEffectInstance(MobEffects.f_19607_, 3600)));
    public static final Potion f_43612_ = register("swiftness", new Potion(new MobEffectInstance(MobEffects.f_19596_, 3600)));
    public static final Potion f_43621_ = register("water_breathing", new Potion(new MobEffectInstance(MobEffects.f_19608_, 3600)));
    public static final Potion f_43623_ = register("healing", new Potion(new MobEffectInstance(MobEffects.f_19601_, 1)));
    public static final Potion f_43599_ = register("harming", new Potion(new MobEffectInstance(MobEffects.f_19602_, 1)));
    public static final Potion f_43581_ = register("regeneration", new Potion(new MobEffectInstance(MobEffects.f_19605_, 900)));

    private static Potion register(String name, Potion potion) {
        return Registry.m_122961_(REGISTRY, new ResourceLocation("minecraft", name), potion);
    }
}
