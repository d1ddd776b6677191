// Stand-in of another mod (net.mcreator.terramity.init.TerramityModMobEffects), for building and running the mod without the real product: registered through Forge's stand-in registries under the mod's id.
package net.mcreator.terramity.init;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class TerramityModMobEffects {
    public static final String MODID = "terramity";
    public static final DeferredRegister<MobEffect> MOB_EFFECTS = DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, MODID);

    public static final RegistryObject<MobEffect> AMPED = MOB_EFFECTS.register("amped", () -> new MobEffect(MobEffectCategory.BENEFICIAL, 0x77B5D7) {});
    public static final RegistryObject<MobEffect> ELECTRIC_SHOCK_EFFECT = MOB_EFFECTS.register("electric_shock_effect", () -> new MobEffect(MobEffectCategory.BENEFICIAL, 0x93082E) {});
    public static final RegistryObject<MobEffect> HEXED = MOB_EFFECTS.register("hexed", () -> new MobEffect(MobEffectCategory.HARMFUL, 0xFC09AE) {});
    public static final RegistryObject<MobEffect> NYXIUM_FIRE = MOB_EFFECTS.register("nyxium_fire", () -> new MobEffect(MobEffectCategory.HARMFUL, 0xD2F3FF) {});
    public static final RegistryObject<MobEffect> TREMBLING = MOB_EFFECTS.register("trembling", () -> new MobEffect(MobEffectCategory.HARMFUL, 0xE63E84) {});
    public static final RegistryObject<MobEffect> TREMOR = MOB_EFFECTS.register("tremor", () -> new MobEffect(MobEffectCategory.HARMFUL, 0x1B1CC9) {});
    public static final RegistryObject<MobEffect> VULNERABLE = MOB_EFFECTS.register("vulnerable", () -> new MobEffect(MobEffectCategory.HARMFUL, 0x4D9530) {});

    public static void register(net.minecraftforge.eventbus.api.IEventBus bus) {
        MOB_EFFECTS.register(bus);
    }
}
