// Stand-in of another mod (io.redspace.ironsspellbooks.registries.MobEffectRegistry), for building and running the mod without the real product: registered through Forge's stand-in registries under the mod's id.
package io.redspace.ironsspellbooks.registries;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class MobEffectRegistry {
    public static final String MODID = "irons_spellbooks";
    public static final DeferredRegister<MobEffect> MOB_EFFECTS = DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, MODID);

    public static final RegistryObject<MobEffect> SACRIFICIAL_MARK = MOB_EFFECTS.register("sacrificial_mark", () -> new MobEffect(MobEffectCategory.BENEFICIAL, 0x74E544) {});
    public static final MobEffect SOUL_BURN = new MobEffect(MobEffectCategory.HARMFUL, 0x733A09) {};
    static { MOB_EFFECTS.register("soul_burn", () -> SOUL_BURN); }
    public static final RegistryObject<MobEffect> TRIAL_OMEN = MOB_EFFECTS.register("trial_omen", () -> new MobEffect(MobEffectCategory.HARMFUL, 0x00BB0A) {});

    public static void register(net.minecraftforge.eventbus.api.IEventBus bus) {
        MOB_EFFECTS.register(bus);
    }
}
