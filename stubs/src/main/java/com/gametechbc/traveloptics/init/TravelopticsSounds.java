// Stand-in of another mod (com.gametechbc.traveloptics.init.TravelopticsSounds), for building and running the mod without the real product: registered through Forge's stand-in registries under the mod's id.
package com.gametechbc.traveloptics.init;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class TravelopticsSounds {
    public static final String MODID = "traveloptics";
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS = DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, MODID);

    public static final RegistryObject<SoundEvent> BOSS_ATTACK_WARNING = SOUND_EVENTS.register("boss_attack_warning", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "boss_attack_warning")));
    public static final RegistryObject<SoundEvent> BOSS_BREAK = SOUND_EVENTS.register("boss_break", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "boss_break")));
    public static final RegistryObject<SoundEvent> CONFLUCT_LASER_CHARGE = SOUND_EVENTS.register("confluct_laser_charge", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "confluct_laser_charge")));
    public static final RegistryObject<SoundEvent> CONFLUCT_LASER_SHOOT = SOUND_EVENTS.register("confluct_laser_shoot", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "confluct_laser_shoot")));
    public static final RegistryObject<SoundEvent> CONFLUCT_SWIPE_MECHANICAL = SOUND_EVENTS.register("confluct_swipe_mechanical", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "confluct_swipe_mechanical")));
    public static final RegistryObject<SoundEvent> NIGHTWARDEN_BIG_SLAM = SOUND_EVENTS.register("nightwarden_big_slam", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "nightwarden_big_slam")));
    public static final RegistryObject<SoundEvent> NIGHTWARDEN_DEFEATED_DEATH_STARE = SOUND_EVENTS.register("nightwarden_defeated_death_stare", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "nightwarden_defeated_death_stare")));
    public static final RegistryObject<SoundEvent> NIGHTWARDEN_SCYTHE_SPIN = SOUND_EVENTS.register("nightwarden_scythe_spin", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "nightwarden_scythe_spin")));
    public static final RegistryObject<SoundEvent> NIGHTWARDEN_WALK = SOUND_EVENTS.register("nightwarden_walk", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "nightwarden_walk")));
    public static final RegistryObject<SoundEvent> NOCTURNAL_UPLIFT = SOUND_EVENTS.register("nocturnal_uplift", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "nocturnal_uplift")));
    public static final RegistryObject<SoundEvent> SPECTRAL_BLINK_SUCCESS = SOUND_EVENTS.register("spectral_blink_success", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "spectral_blink_success")));
    public static final RegistryObject<SoundEvent> TSUNAMI_CAST = SOUND_EVENTS.register("tsunami_cast", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "tsunami_cast")));
    public static final RegistryObject<SoundEvent> WILHELM_SCREAM = SOUND_EVENTS.register("wilhelm_scream", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "wilhelm_scream")));
    public static final RegistryObject<SoundEvent> ZAEVORATH_BITE = SOUND_EVENTS.register("zaevorath_bite", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "zaevorath_bite")));
    public static final RegistryObject<SoundEvent> ZAEVORATH_BURROW_STRIKE_LOOP = SOUND_EVENTS.register("zaevorath_burrow_strike_loop", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "zaevorath_burrow_strike_loop")));
    public static final RegistryObject<SoundEvent> ZAEVORATH_CATALYTIC_BEAM_NOROAR_AQUA = SOUND_EVENTS.register("zaevorath_catalytic_beam_noroar_aqua", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "zaevorath_catalytic_beam_noroar_aqua")));
    public static final RegistryObject<SoundEvent> ZAEVORATH_CATALYTIC_BEAM_ROAR_AQUA = SOUND_EVENTS.register("zaevorath_catalytic_beam_roar_aqua", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "zaevorath_catalytic_beam_roar_aqua")));
    public static final RegistryObject<SoundEvent> ZAEVORATH_CATALYTIC_BEAM_ROAR_FIRE = SOUND_EVENTS.register("zaevorath_catalytic_beam_roar_fire", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "zaevorath_catalytic_beam_roar_fire")));
    public static final RegistryObject<SoundEvent> ZAEVORATH_CATALYTIC_BEAM_ROAR_NATURE = SOUND_EVENTS.register("zaevorath_catalytic_beam_roar_nature", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "zaevorath_catalytic_beam_roar_nature")));
    public static final RegistryObject<SoundEvent> ZAEVORATH_CATALYTIC_BLAST_FIRE = SOUND_EVENTS.register("zaevorath_catalytic_blast_fire", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "zaevorath_catalytic_blast_fire")));
    public static final RegistryObject<SoundEvent> ZAEVORATH_CATALYTIC_STRIKE_SEQUENCE = SOUND_EVENTS.register("zaevorath_catalytic_strike_sequence", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "zaevorath_catalytic_strike_sequence")));
    public static final RegistryObject<SoundEvent> ZAEVORATH_CHARGE_LASER = SOUND_EVENTS.register("zaevorath_charge_laser", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "zaevorath_charge_laser")));
    public static final RegistryObject<SoundEvent> ZAEVORATH_DEVOUR_END = SOUND_EVENTS.register("zaevorath_devour_end", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "zaevorath_devour_end")));
    public static final RegistryObject<SoundEvent> ZAEVORATH_DEVOUR_INTERRUPTED = SOUND_EVENTS.register("zaevorath_devour_interrupted", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "zaevorath_devour_interrupted")));
    public static final RegistryObject<SoundEvent> ZAEVORATH_DEVOUR_ROAR = SOUND_EVENTS.register("zaevorath_devour_roar", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "zaevorath_devour_roar")));
    public static final RegistryObject<SoundEvent> ZAEVORATH_HEAD_SLAM = SOUND_EVENTS.register("zaevorath_head_slam", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "zaevorath_head_slam")));
    public static final RegistryObject<SoundEvent> ZAEVORATH_HEAD_SWIPE = SOUND_EVENTS.register("zaevorath_head_swipe", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "zaevorath_head_swipe")));
    public static final RegistryObject<SoundEvent> ZAEVORATH_LONG_ROAR = SOUND_EVENTS.register("zaevorath_long_roar", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "zaevorath_long_roar")));
    public static final RegistryObject<SoundEvent> ZAEVORATH_LONG_ROAR_2 = SOUND_EVENTS.register("zaevorath_long_roar_2", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "zaevorath_long_roar_2")));
    public static final RegistryObject<SoundEvent> ZAEVORATH_PHASE_CHANGE = SOUND_EVENTS.register("zaevorath_phase_change", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "zaevorath_phase_change")));
    public static final RegistryObject<SoundEvent> ZAEVORATH_SHORT_GROWL = SOUND_EVENTS.register("zaevorath_short_growl", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "zaevorath_short_growl")));
    public static final RegistryObject<SoundEvent> ZAEVORATH_SHORT_GROWL_TENSE = SOUND_EVENTS.register("zaevorath_short_growl_tense", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "zaevorath_short_growl_tense")));
    public static final RegistryObject<SoundEvent> ZAEVORATH_SHORT_ROAR = SOUND_EVENTS.register("zaevorath_short_roar", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "zaevorath_short_roar")));
    public static final RegistryObject<SoundEvent> ZAEVORATH_SHORT_ROAR_2 = SOUND_EVENTS.register("zaevorath_short_roar_2", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "zaevorath_short_roar_2")));
    public static final RegistryObject<SoundEvent> ZAEVORATH_STOMP = SOUND_EVENTS.register("zaevorath_stomp", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "zaevorath_stomp")));
    public static final RegistryObject<SoundEvent> ZAEVORATH_VERY_SHORT_GROWL = SOUND_EVENTS.register("zaevorath_very_short_growl", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "zaevorath_very_short_growl")));

    public static void register(net.minecraftforge.eventbus.api.IEventBus bus) {
        SOUND_EVENTS.register(bus);
    }
}
