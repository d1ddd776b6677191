// Stand-in of another mod (vzling.hadean.breathe.init.ModMobEffect), for building and running the mod without the real product: registered through Forge's stand-in registries under the mod's id.
package vzling.hadean.breathe.init;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModMobEffect {
    public static final String MODID = "hadean_breathe";
    public static final DeferredRegister<MobEffect> MOB_EFFECTS = DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, MODID);

    public static final RegistryObject<MobEffect> HADEAN_FIRE = MOB_EFFECTS.register("hadean_fire", () -> new MobEffect(MobEffectCategory.HARMFUL, 0x014086) {});

    /** Vertigo belongs to the mod's library, under the library's id; here the library comes with the mod. */
    public static final DeferredRegister<MobEffect> LIB_EFFECTS = DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, "vzling");
    public static final RegistryObject<MobEffect> VERTIGO = LIB_EFFECTS.register("vertigo", () -> new MobEffect(MobEffectCategory.HARMFUL, 0x8A5CB8) {});

    public static void register(net.minecraftforge.eventbus.api.IEventBus bus) {
        MOB_EFFECTS.register(bus);
        LIB_EFFECTS.register(bus);
    }
}
