// Stand-in of another mod (it.yuruni.dog.registry.ModSounds), for building and running the mod without the real product: registered through Forge's stand-in registries under the mod's id.
package it.yuruni.dog.registry;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModSounds {
    public static final String MODID = "dog";
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS = DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, MODID);

    public static final SoundEvent ARROW_ATTACK = SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "arrow_attack"));
    static { SOUND_EVENTS.register("arrow_attack", () -> ARROW_ATTACK); }
    public static final SoundEvent AZAZEL_IDLE_4 = SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "azazel_idle_4"));
    static { SOUND_EVENTS.register("azazel_idle_4", () -> AZAZEL_IDLE_4); }
    public static final SoundEvent AZAZEL_PHASE = SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "azazel_phase"));
    static { SOUND_EVENTS.register("azazel_phase", () -> AZAZEL_PHASE); }
    public static final SoundEvent AZAZEL_PRAY = SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "azazel_pray"));
    static { SOUND_EVENTS.register("azazel_pray", () -> AZAZEL_PRAY); }
    public static final SoundEvent BELL_BEAST_1 = SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "bell_beast_1"));
    static { SOUND_EVENTS.register("bell_beast_1", () -> BELL_BEAST_1); }
    public static final SoundEvent BELL_BEAST_3 = SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "bell_beast_3"));
    static { SOUND_EVENTS.register("bell_beast_3", () -> BELL_BEAST_3); }
    public static final SoundEvent BELL_BEAST_4 = SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "bell_beast_4"));
    static { SOUND_EVENTS.register("bell_beast_4", () -> BELL_BEAST_4); }
    public static final SoundEvent BELL_BEAST_5 = SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "bell_beast_5"));
    static { SOUND_EVENTS.register("bell_beast_5", () -> BELL_BEAST_5); }
    public static final SoundEvent BELL_BEAST_6 = SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "bell_beast_6"));
    static { SOUND_EVENTS.register("bell_beast_6", () -> BELL_BEAST_6); }
    public static final SoundEvent BELL_BEAST_7 = SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "bell_beast_7"));
    static { SOUND_EVENTS.register("bell_beast_7", () -> BELL_BEAST_7); }
    public static final SoundEvent BELL_BEAST_8 = SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "bell_beast_8"));
    static { SOUND_EVENTS.register("bell_beast_8", () -> BELL_BEAST_8); }
    public static final SoundEvent BELL_BEAST_9 = SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "bell_beast_9"));
    static { SOUND_EVENTS.register("bell_beast_9", () -> BELL_BEAST_9); }
    public static final SoundEvent DEFENCE = SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "defence"));
    static { SOUND_EVENTS.register("defence", () -> DEFENCE); }
    public static final SoundEvent DODGE = SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "dodge"));
    static { SOUND_EVENTS.register("dodge", () -> DODGE); }
    public static final RegistryObject<SoundEvent> FIREBALL = SOUND_EVENTS.register("fireball", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "fireball")));
    public static final SoundEvent GRUNT_1 = SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "grunt_1"));
    static { SOUND_EVENTS.register("grunt_1", () -> GRUNT_1); }
    public static final SoundEvent GRUNT_2 = SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "grunt_2"));
    static { SOUND_EVENTS.register("grunt_2", () -> GRUNT_2); }
    public static final SoundEvent GRUNT_3 = SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "grunt_3"));
    static { SOUND_EVENTS.register("grunt_3", () -> GRUNT_3); }
    public static final SoundEvent GRUNT_4 = SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "grunt_4"));
    static { SOUND_EVENTS.register("grunt_4", () -> GRUNT_4); }
    public static final SoundEvent GRUNT_5 = SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "grunt_5"));
    static { SOUND_EVENTS.register("grunt_5", () -> GRUNT_5); }
    public static final SoundEvent GRUNT_6 = SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "grunt_6"));
    static { SOUND_EVENTS.register("grunt_6", () -> GRUNT_6); }
    public static final SoundEvent GRUNT_7 = SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "grunt_7"));
    static { SOUND_EVENTS.register("grunt_7", () -> GRUNT_7); }
    public static final SoundEvent GRUNT_8 = SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "grunt_8"));
    static { SOUND_EVENTS.register("grunt_8", () -> GRUNT_8); }
    public static final SoundEvent GUARDIAN_ROAR_1 = SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "guardian_roar_1"));
    static { SOUND_EVENTS.register("guardian_roar_1", () -> GUARDIAN_ROAR_1); }
    public static final SoundEvent GUARDIAN_ROAR_2 = SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "guardian_roar_2"));
    static { SOUND_EVENTS.register("guardian_roar_2", () -> GUARDIAN_ROAR_2); }
    public static final SoundEvent GUARDIAN_ROAR_3 = SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "guardian_roar_3"));
    static { SOUND_EVENTS.register("guardian_roar_3", () -> GUARDIAN_ROAR_3); }
    public static final SoundEvent GUARDIAN_WALK = SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "guardian_walk"));
    static { SOUND_EVENTS.register("guardian_walk", () -> GUARDIAN_WALK); }
    public static final SoundEvent LAUGH = SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "laugh"));
    static { SOUND_EVENTS.register("laugh", () -> LAUGH); }
    public static final RegistryObject<SoundEvent> RIFT_BREAK = SOUND_EVENTS.register("rift_break", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "rift_break")));
    public static final RegistryObject<SoundEvent> RIFT_CRACK = SOUND_EVENTS.register("rift_crack", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "rift_crack")));
    public static final RegistryObject<SoundEvent> RIFT_OPEN = SOUND_EVENTS.register("rift_open", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "rift_open")));
    public static final RegistryObject<SoundEvent> RIFT_TELEPORT = SOUND_EVENTS.register("rift_teleport", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "rift_teleport")));
    public static final SoundEvent ROAR = SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "roar"));
    static { SOUND_EVENTS.register("roar", () -> ROAR); }
    public static final SoundEvent SMOKE_BREATH = SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "smoke_breath"));
    static { SOUND_EVENTS.register("smoke_breath", () -> SMOKE_BREATH); }
    public static final RegistryObject<SoundEvent> SPAWN = SOUND_EVENTS.register("spawn", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "spawn")));
    public static final SoundEvent SPAWN_UNIT = SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "spawn_unit"));
    static { SOUND_EVENTS.register("spawn_unit", () -> SPAWN_UNIT); }
    public static final SoundEvent SPEC_ATTACK_1 = SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "spec_attack_1"));
    static { SOUND_EVENTS.register("spec_attack_1", () -> SPEC_ATTACK_1); }
    public static final SoundEvent SPEC_ATTACK_2 = SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "spec_attack_2"));
    static { SOUND_EVENTS.register("spec_attack_2", () -> SPEC_ATTACK_2); }
    public static final SoundEvent SPEC_ATTACK_3 = SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "spec_attack_3"));
    static { SOUND_EVENTS.register("spec_attack_3", () -> SPEC_ATTACK_3); }
    public static final SoundEvent SPINNING_WHEEL = SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "spinning_wheel"));
    static { SOUND_EVENTS.register("spinning_wheel", () -> SPINNING_WHEEL); }
    public static final SoundEvent SPRING_1 = SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "spring_1"));
    static { SOUND_EVENTS.register("spring_1", () -> SPRING_1); }
    public static final SoundEvent SPRING_2 = SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "spring_2"));
    static { SOUND_EVENTS.register("spring_2", () -> SPRING_2); }
    public static final SoundEvent SPRING_3 = SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "spring_3"));
    static { SOUND_EVENTS.register("spring_3", () -> SPRING_3); }
    public static final SoundEvent STOMP = SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "stomp"));
    static { SOUND_EVENTS.register("stomp", () -> STOMP); }
    public static final SoundEvent SUMMON1 = SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "summon1"));
    static { SOUND_EVENTS.register("summon1", () -> SUMMON1); }
    public static final SoundEvent SUMMON2 = SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "summon2"));
    static { SOUND_EVENTS.register("summon2", () -> SUMMON2); }
    public static final SoundEvent SWING_1 = SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "swing_1"));
    static { SOUND_EVENTS.register("swing_1", () -> SWING_1); }
    public static final SoundEvent SWING_2 = SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "swing_2"));
    static { SOUND_EVENTS.register("swing_2", () -> SWING_2); }
    public static final SoundEvent WEAKNESS = SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "weakness"));
    static { SOUND_EVENTS.register("weakness", () -> WEAKNESS); }
    public static final SoundEvent WHEEL_ATTACK = SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "wheel_attack"));
    static { SOUND_EVENTS.register("wheel_attack", () -> WHEEL_ATTACK); }
    public static final SoundEvent WING_1 = SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "wing_1"));
    static { SOUND_EVENTS.register("wing_1", () -> WING_1); }
    public static final SoundEvent WING_2 = SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "wing_2"));
    static { SOUND_EVENTS.register("wing_2", () -> WING_2); }
    public static final SoundEvent WING_3 = SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "wing_3"));
    static { SOUND_EVENTS.register("wing_3", () -> WING_3); }

    public static void register(net.minecraftforge.eventbus.api.IEventBus bus) {
        SOUND_EVENTS.register(bus);
    }
}
