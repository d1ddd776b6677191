// Stand-in of another mod (com.benji.netherman.ModSounds), for building and running the mod without the real product: registered through Forge's stand-in registries under the mod's id.
package com.benji.netherman;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Registers sound events in the "netherman" namespace through a DeferredRegister, each under an id
 * that matches the path of its ResourceLocation. Most entries are RegistryObject handles that
 * resolve only after registration has run. FIREBALL, the four RIFT_ sounds and SPAWN are plain
 * SoundEvent instances built when the class loads, and their suppliers return those same
 * instances, so callers can use them directly. register(bus) has to be given the mod event bus
 * before the registry events fire, because DeferredRegister only adds its entries when it receives
 * those events.
 */
public class ModSounds {
    public static final String MODID = "netherman";
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS = DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, MODID);

    public static final RegistryObject<SoundEvent> ARROW_ATTACK = SOUND_EVENTS.register("arrow_attack", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "arrow_attack")));
    public static final RegistryObject<SoundEvent> AZAZEL_IDLE_4 = SOUND_EVENTS.register("azazel_idle_4", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "azazel_idle_4")));
    public static final RegistryObject<SoundEvent> AZAZEL_PHASE = SOUND_EVENTS.register("azazel_phase", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "azazel_phase")));
    public static final RegistryObject<SoundEvent> AZAZEL_PRAY = SOUND_EVENTS.register("azazel_pray", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "azazel_pray")));
    public static final RegistryObject<SoundEvent> BELL_BEAST_1 = SOUND_EVENTS.register("bell_beast_1", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "bell_beast_1")));
    public static final RegistryObject<SoundEvent> BELL_BEAST_3 = SOUND_EVENTS.register("bell_beast_3", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "bell_beast_3")));
    public static final RegistryObject<SoundEvent> BELL_BEAST_4 = SOUND_EVENTS.register("bell_beast_4", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "bell_beast_4")));
    public static final RegistryObject<SoundEvent> BELL_BEAST_5 = SOUND_EVENTS.register("bell_beast_5", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "bell_beast_5")));
    public static final RegistryObject<SoundEvent> BELL_BEAST_6 = SOUND_EVENTS.register("bell_beast_6", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "bell_beast_6")));
    public static final RegistryObject<SoundEvent> BELL_BEAST_7 = SOUND_EVENTS.register("bell_beast_7", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "bell_beast_7")));
    public static final RegistryObject<SoundEvent> BELL_BEAST_8 = SOUND_EVENTS.register("bell_beast_8", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "bell_beast_8")));
    public static final RegistryObject<SoundEvent> BELL_BEAST_9 = SOUND_EVENTS.register("bell_beast_9", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "bell_beast_9")));
    public static final RegistryObject<SoundEvent> DEFENCE = SOUND_EVENTS.register("defence", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "defence")));
    public static final RegistryObject<SoundEvent> DODGE = SOUND_EVENTS.register("dodge", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "dodge")));
    public static final SoundEvent FIREBALL = SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "fireball"));
    static { SOUND_EVENTS.register("fireball", () -> FIREBALL); }
    public static final RegistryObject<SoundEvent> GRUNT_1 = SOUND_EVENTS.register("grunt_1", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "grunt_1")));
    public static final RegistryObject<SoundEvent> GRUNT_2 = SOUND_EVENTS.register("grunt_2", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "grunt_2")));
    public static final RegistryObject<SoundEvent> GRUNT_3 = SOUND_EVENTS.register("grunt_3", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "grunt_3")));
    public static final RegistryObject<SoundEvent> GRUNT_4 = SOUND_EVENTS.register("grunt_4", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "grunt_4")));
    public static final RegistryObject<SoundEvent> GRUNT_5 = SOUND_EVENTS.register("grunt_5", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "grunt_5")));
    public static final RegistryObject<SoundEvent> GRUNT_6 = SOUND_EVENTS.register("grunt_6", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "grunt_6")));
    public static final RegistryObject<SoundEvent> GRUNT_7 = SOUND_EVENTS.register("grunt_7", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "grunt_7")));
    public static final RegistryObject<SoundEvent> GRUNT_8 = SOUND_EVENTS.register("grunt_8", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "grunt_8")));
    public static final RegistryObject<SoundEvent> GUARDIAN_ROAR_1 = SOUND_EVENTS.register("guardian_roar_1", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "guardian_roar_1")));
    public static final RegistryObject<SoundEvent> GUARDIAN_ROAR_2 = SOUND_EVENTS.register("guardian_roar_2", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "guardian_roar_2")));
    public static final RegistryObject<SoundEvent> GUARDIAN_ROAR_3 = SOUND_EVENTS.register("guardian_roar_3", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "guardian_roar_3")));
    public static final RegistryObject<SoundEvent> GUARDIAN_WALK = SOUND_EVENTS.register("guardian_walk", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "guardian_walk")));
    public static final RegistryObject<SoundEvent> LAUGH = SOUND_EVENTS.register("laugh", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "laugh")));
    public static final SoundEvent RIFT_BREAK = SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "rift_break"));
    static { SOUND_EVENTS.register("rift_break", () -> RIFT_BREAK); }
    public static final SoundEvent RIFT_CRACK = SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "rift_crack"));
    static { SOUND_EVENTS.register("rift_crack", () -> RIFT_CRACK); }
    public static final SoundEvent RIFT_OPEN = SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "rift_open"));
    static { SOUND_EVENTS.register("rift_open", () -> RIFT_OPEN); }
    public static final SoundEvent RIFT_TELEPORT = SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "rift_teleport"));
    static { SOUND_EVENTS.register("rift_teleport", () -> RIFT_TELEPORT); }
    public static final RegistryObject<SoundEvent> ROAR = SOUND_EVENTS.register("roar", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "roar")));
    public static final RegistryObject<SoundEvent> SMOKE_BREATH = SOUND_EVENTS.register("smoke_breath", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "smoke_breath")));
    public static final SoundEvent SPAWN = SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "spawn"));
    static { SOUND_EVENTS.register("spawn", () -> SPAWN); }
    public static final RegistryObject<SoundEvent> SPAWN_UNIT = SOUND_EVENTS.register("spawn_unit", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "spawn_unit")));
    public static final RegistryObject<SoundEvent> SPEC_ATTACK_1 = SOUND_EVENTS.register("spec_attack_1", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "spec_attack_1")));
    public static final RegistryObject<SoundEvent> SPEC_ATTACK_2 = SOUND_EVENTS.register("spec_attack_2", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "spec_attack_2")));
    public static final RegistryObject<SoundEvent> SPEC_ATTACK_3 = SOUND_EVENTS.register("spec_attack_3", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "spec_attack_3")));
    public static final RegistryObject<SoundEvent> SPINNING_WHEEL = SOUND_EVENTS.register("spinning_wheel", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "spinning_wheel")));
    public static final RegistryObject<SoundEvent> SPRING_1 = SOUND_EVENTS.register("spring_1", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "spring_1")));
    public static final RegistryObject<SoundEvent> SPRING_2 = SOUND_EVENTS.register("spring_2", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "spring_2")));
    public static final RegistryObject<SoundEvent> SPRING_3 = SOUND_EVENTS.register("spring_3", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "spring_3")));
    public static final RegistryObject<SoundEvent> STOMP = SOUND_EVENTS.register("stomp", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "stomp")));
    public static final RegistryObject<SoundEvent> SUMMON1 = SOUND_EVENTS.register("summon1", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "summon1")));
    public static final RegistryObject<SoundEvent> SUMMON2 = SOUND_EVENTS.register("summon2", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "summon2")));
    public static final RegistryObject<SoundEvent> SWING_1 = SOUND_EVENTS.register("swing_1", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "swing_1")));
    public static final RegistryObject<SoundEvent> SWING_2 = SOUND_EVENTS.register("swing_2", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "swing_2")));
    public static final RegistryObject<SoundEvent> WEAKNESS = SOUND_EVENTS.register("weakness", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "weakness")));
    public static final RegistryObject<SoundEvent> WHEEL_ATTACK = SOUND_EVENTS.register("wheel_attack", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "wheel_attack")));
    public static final RegistryObject<SoundEvent> WING_1 = SOUND_EVENTS.register("wing_1", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "wing_1")));
    public static final RegistryObject<SoundEvent> WING_2 = SOUND_EVENTS.register("wing_2", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "wing_2")));
    public static final RegistryObject<SoundEvent> WING_3 = SOUND_EVENTS.register("wing_3", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "wing_3")));

    public static void register(net.minecraftforge.eventbus.api.IEventBus bus) {
        SOUND_EVENTS.register(bus);
    }
}
