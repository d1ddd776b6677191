// Stand-in of another mod (vzling.hadean.breathe.init.ModSoundEvent), for building and running the mod without the real product: registered through Forge's stand-in registries under the mod's id.
package vzling.hadean.breathe.init;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Registers three sound events, each keyed by the same name in the mod's namespace; register(bus)
 * must run on the mod bus.
 */
public class ModSoundEvent {
    public static final String MODID = "hadean_breathe";
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS = DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, MODID);

    public static final RegistryObject<SoundEvent> HEAVY_SWING = SOUND_EVENTS.register("heavy_swing", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "heavy_swing")));
    public static final RegistryObject<SoundEvent> PUNCH = SOUND_EVENTS.register("punch", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "punch")));
    public static final RegistryObject<SoundEvent> SWING = SOUND_EVENTS.register("swing", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "swing")));

    public static void register(net.minecraftforge.eventbus.api.IEventBus bus) {
        SOUND_EVENTS.register(bus);
    }
}
