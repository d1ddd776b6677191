// Stand-in of another mod (net.mcreator.benstitans.init.BenstitansModSounds), for building and running the mod without the real product: registered through Forge's stand-in registries under the mod's id.
package net.mcreator.benstitans.init;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Each sound's registry name and sound id use the same path under the benstitans namespace, and
 * register must get the mod event bus before any of these objects resolve.
 */
public class BenstitansModSounds {
    public static final String MODID = "benstitans";
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS = DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, MODID);

    public static final RegistryObject<SoundEvent> DAGONZILLA_BEAM_FIRE = SOUND_EVENTS.register("dagonzilla_beam_fire", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "dagonzilla_beam_fire")));
    public static final RegistryObject<SoundEvent> DAGONZILLA_BEAM_START = SOUND_EVENTS.register("dagonzilla_beam_start", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "dagonzilla_beam_start")));
    public static final RegistryObject<SoundEvent> DAGONZILLA_CHARGE_ALMOST_COMPLETE = SOUND_EVENTS.register("dagonzilla_charge_almost_complete", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "dagonzilla_charge_almost_complete")));
    public static final RegistryObject<SoundEvent> DAGONZILLA_CHARGE_COMPLETE = SOUND_EVENTS.register("dagonzilla_charge_complete", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "dagonzilla_charge_complete")));
    public static final RegistryObject<SoundEvent> DAGONZILLA_CHARGE_NORMAL = SOUND_EVENTS.register("dagonzilla_charge_normal", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "dagonzilla_charge_normal")));
    public static final RegistryObject<SoundEvent> DAGONZILLA_ROAR = SOUND_EVENTS.register("dagonzilla_roar", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "dagonzilla_roar")));
    public static final RegistryObject<SoundEvent> DAGONZILLA_STOMP = SOUND_EVENTS.register("dagonzilla_stomp", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "dagonzilla_stomp")));
    public static final RegistryObject<SoundEvent> EVOLVED_BEAM_FIRE = SOUND_EVENTS.register("evolved_beam_fire", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "evolved_beam_fire")));
    public static final RegistryObject<SoundEvent> EVOLVED_BEAM_START = SOUND_EVENTS.register("evolved_beam_start", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "evolved_beam_start")));
    public static final RegistryObject<SoundEvent> EVOLVED_CHARGE_ALMOST_COMPLETE = SOUND_EVENTS.register("evolved_charge_almost_complete", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "evolved_charge_almost_complete")));
    public static final RegistryObject<SoundEvent> EVOLVED_CHARGE_COMPLETE = SOUND_EVENTS.register("evolved_charge_complete", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "evolved_charge_complete")));
    public static final RegistryObject<SoundEvent> EVOLVED_CHARGE_NORMAL = SOUND_EVENTS.register("evolved_charge_normal", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "evolved_charge_normal")));
    public static final RegistryObject<SoundEvent> EVOLVED_ROAR = SOUND_EVENTS.register("evolved_roar", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "evolved_roar")));
    public static final RegistryObject<SoundEvent> NUCLEAR_PULSE_CHARGE1 = SOUND_EVENTS.register("nuclear_pulse_charge1", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "nuclear_pulse_charge1")));
    public static final RegistryObject<SoundEvent> NUCLEAR_PULSE_CHARGE2 = SOUND_EVENTS.register("nuclear_pulse_charge2", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "nuclear_pulse_charge2")));
    public static final RegistryObject<SoundEvent> NUCLEAR_PULSE_CHARGE3 = SOUND_EVENTS.register("nuclear_pulse_charge3", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "nuclear_pulse_charge3")));
    public static final RegistryObject<SoundEvent> NUCLEAR_PULSE_FIRE = SOUND_EVENTS.register("nuclear_pulse_fire", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "nuclear_pulse_fire")));
    public static final RegistryObject<SoundEvent> TACKLE_WOUND_UP = SOUND_EVENTS.register("tackle_wound_up", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "tackle_wound_up")));
    public static final RegistryObject<SoundEvent> TITAN_BEAM_END = SOUND_EVENTS.register("titan_beam_end", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "titan_beam_end")));
    public static final RegistryObject<SoundEvent> TITAN_BITE = SOUND_EVENTS.register("titan_bite", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "titan_bite")));
    public static final RegistryObject<SoundEvent> TITAN_ROAR = SOUND_EVENTS.register("titan_roar", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "titan_roar")));
    public static final RegistryObject<SoundEvent> TITAN_SCRATCH = SOUND_EVENTS.register("titan_scratch", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "titan_scratch")));
    public static final RegistryObject<SoundEvent> TITAN_STOMP = SOUND_EVENTS.register("titan_stomp", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "titan_stomp")));
    public static final RegistryObject<SoundEvent> TITAN_TAIL = SOUND_EVENTS.register("titan_tail", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "titan_tail")));

    public static void register(net.minecraftforge.eventbus.api.IEventBus bus) {
        SOUND_EVENTS.register(bus);
    }
}
