// Stand-in of another mod (com.github.alexmodguy.alexscaves.server.misc.ACSoundRegistry), for building and running the mod without the real product: registered through Forge's stand-in registries under the mod's id.
package com.github.alexmodguy.alexscaves.server.misc;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ACSoundRegistry {
    public static final String MODID = "alexscaves";
    /**
     * Only these sound events are registered, far fewer than the sound registry of the real Alex's
     * Caves, so a sound that the real mod has but this list lacks does not exist when running
     * against this stub.
     */
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS = DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, MODID);

    public static final RegistryObject<SoundEvent> ATLATITAN_KICK = SOUND_EVENTS.register("atlatitan_kick", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "atlatitan_kick")));
    public static final RegistryObject<SoundEvent> ATLATITAN_STOMP = SOUND_EVENTS.register("atlatitan_stomp", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "atlatitan_stomp")));
    public static final RegistryObject<SoundEvent> ATLATITAN_TAIL = SOUND_EVENTS.register("atlatitan_tail", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "atlatitan_tail")));
    public static final RegistryObject<SoundEvent> BOUNDROID_SLAM = SOUND_EVENTS.register("boundroid_slam", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "boundroid_slam")));
    public static final RegistryObject<SoundEvent> BRAINIAC_ATTACK = SOUND_EVENTS.register("brainiac_attack", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "brainiac_attack")));
    public static final RegistryObject<SoundEvent> BRAINIAC_LICK = SOUND_EVENTS.register("brainiac_lick", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "brainiac_lick")));
    public static final RegistryObject<SoundEvent> BRAINIAC_THROW = SOUND_EVENTS.register("brainiac_throw", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "brainiac_throw")));
    public static final RegistryObject<SoundEvent> CANDICORN_CHARGE_START = SOUND_EVENTS.register("candicorn_charge_start", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "candicorn_charge_start")));
    public static final RegistryObject<SoundEvent> CANIAC_ATTACK = SOUND_EVENTS.register("caniac_attack", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "caniac_attack")));
    public static final RegistryObject<SoundEvent> CANIAC_SWING = SOUND_EVENTS.register("caniac_swing", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "caniac_swing")));
    public static final RegistryObject<SoundEvent> CARAMEL_CUBE_ATTACK = SOUND_EVENTS.register("caramel_cube_attack", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "caramel_cube_attack")));
    public static final RegistryObject<SoundEvent> CORRODENT_ATTACK = SOUND_EVENTS.register("corrodent_attack", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "corrodent_attack")));
    public static final RegistryObject<SoundEvent> DEEP_ONE_ATTACK = SOUND_EVENTS.register("deep_one_attack", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "deep_one_attack")));
    public static final RegistryObject<SoundEvent> DEEP_ONE_KNIGHT_ATTACK = SOUND_EVENTS.register("deep_one_knight_attack", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "deep_one_knight_attack")));
    public static final RegistryObject<SoundEvent> DEEP_ONE_MAGE_ATTACK = SOUND_EVENTS.register("deep_one_mage_attack", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "deep_one_mage_attack")));
    public static final RegistryObject<SoundEvent> FORSAKEN_AOE = SOUND_EVENTS.register("forsaken_aoe", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "forsaken_aoe")));
    public static final RegistryObject<SoundEvent> FORSAKEN_BITE = SOUND_EVENTS.register("forsaken_bite", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "forsaken_bite")));
    public static final RegistryObject<SoundEvent> FORSAKEN_GRAB = SOUND_EVENTS.register("forsaken_grab", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "forsaken_grab")));
    public static final RegistryObject<SoundEvent> FORSAKEN_LEAP = SOUND_EVENTS.register("forsaken_leap", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "forsaken_leap")));
    public static final RegistryObject<SoundEvent> FORSAKEN_SCREECH = SOUND_EVENTS.register("forsaken_screech", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "forsaken_screech")));
    public static final RegistryObject<SoundEvent> GAMMAROACH_ATTACK = SOUND_EVENTS.register("gammaroach_attack", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "gammaroach_attack")));
    public static final RegistryObject<SoundEvent> GAMMAROACH_SPRAY = SOUND_EVENTS.register("gammaroach_spray", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "gammaroach_spray")));
    public static final RegistryObject<SoundEvent> GINGERBREAD_MAN_ATTACK = SOUND_EVENTS.register("gingerbread_man_attack", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "gingerbread_man_attack")));
    public static final RegistryObject<SoundEvent> GROTTOCERATOPS_ATTACK = SOUND_EVENTS.register("grottoceratops_attack", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "grottoceratops_attack")));
    public static final RegistryObject<SoundEvent> GROTTOCERATOPS_GRAZE = SOUND_EVENTS.register("grottoceratops_graze", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "grottoceratops_graze")));
    public static final RegistryObject<SoundEvent> GUMBALL_LAUNCH = SOUND_EVENTS.register("gumball_launch", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "gumball_launch")));
    public static final RegistryObject<SoundEvent> GUMBEEPER_EXPLODE = SOUND_EVENTS.register("gumbeeper_explode", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "gumbeeper_explode")));
    public static final RegistryObject<SoundEvent> GUM_WORM_ATTACK = SOUND_EVENTS.register("gum_worm_attack", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "gum_worm_attack")));
    public static final RegistryObject<SoundEvent> GUM_WORM_DIG_STOP = SOUND_EVENTS.register("gum_worm_dig_stop", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "gum_worm_dig_stop")));
    public static final RegistryObject<SoundEvent> HOLOGRAM_STOP = SOUND_EVENTS.register("hologram_stop", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "hologram_stop")));
    public static final RegistryObject<SoundEvent> HULLBREAKER_ATTACK = SOUND_EVENTS.register("hullbreaker_attack", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "hullbreaker_attack")));
    public static final RegistryObject<SoundEvent> LICOWITCH_CAST_HEX = SOUND_EVENTS.register("licowitch_cast_hex", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "licowitch_cast_hex")));
    public static final RegistryObject<SoundEvent> LICOWITCH_CAST_PEPPERMINT = SOUND_EVENTS.register("licowitch_cast_peppermint", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "licowitch_cast_peppermint")));
    public static final RegistryObject<SoundEvent> LICOWITCH_CAST_SUMMON = SOUND_EVENTS.register("licowitch_cast_summon", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "licowitch_cast_summon")));
    public static final RegistryObject<SoundEvent> LUXTRUCTOSAURUS_ATTACK_STOMP = SOUND_EVENTS.register("luxtructosaurus_attack_stomp", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "luxtructosaurus_attack_stomp")));
    public static final RegistryObject<SoundEvent> LUXTRUCTOSAURUS_BREATH = SOUND_EVENTS.register("luxtructosaurus_breath", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "luxtructosaurus_breath")));
    public static final RegistryObject<SoundEvent> LUXTRUCTOSAURUS_KICK = SOUND_EVENTS.register("luxtructosaurus_kick", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "luxtructosaurus_kick")));
    public static final RegistryObject<SoundEvent> LUXTRUCTOSAURUS_ROAR = SOUND_EVENTS.register("luxtructosaurus_roar", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "luxtructosaurus_roar")));
    public static final RegistryObject<SoundEvent> LUXTRUCTOSAURUS_STOMP = SOUND_EVENTS.register("luxtructosaurus_stomp", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "luxtructosaurus_stomp")));
    public static final RegistryObject<SoundEvent> MAGNETRON_ASSEMBLE = SOUND_EVENTS.register("magnetron_assemble", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "magnetron_assemble")));
    public static final RegistryObject<SoundEvent> MAGNETRON_ATTACK = SOUND_EVENTS.register("magnetron_attack", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "magnetron_attack")));
    public static final RegistryObject<SoundEvent> MINE_GUARDIAN_SCAN = SOUND_EVENTS.register("mine_guardian_scan", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "mine_guardian_scan")));
    public static final RegistryObject<SoundEvent> RAYCAT_ABSORB = SOUND_EVENTS.register("raycat_absorb", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "raycat_absorb")));
    public static final RegistryObject<SoundEvent> RELICHEIRUS_SCRATCH = SOUND_EVENTS.register("relicheirus_scratch", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "relicheirus_scratch")));
    public static final RegistryObject<SoundEvent> RELICHEIRUS_TOPPLE = SOUND_EVENTS.register("relicheirus_topple", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "relicheirus_topple")));
    public static final RegistryObject<SoundEvent> SEA_PIG_EAT = SOUND_EVENTS.register("sea_pig_eat", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "sea_pig_eat")));
    public static final RegistryObject<SoundEvent> SUBTERRANODON_ATTACK = SOUND_EVENTS.register("subterranodon_attack", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "subterranodon_attack")));
    public static final RegistryObject<SoundEvent> TREMORSAURUS_BITE = SOUND_EVENTS.register("tremorsaurus_bite", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "tremorsaurus_bite")));
    public static final RegistryObject<SoundEvent> TREMORSAURUS_ROAR = SOUND_EVENTS.register("tremorsaurus_roar", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "tremorsaurus_roar")));
    public static final RegistryObject<SoundEvent> TREMORSAURUS_THROW = SOUND_EVENTS.register("tremorsaurus_throw", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "tremorsaurus_throw")));
    public static final RegistryObject<SoundEvent> TREMORZILLA_BEAM_END = SOUND_EVENTS.register("tremorzilla_beam_end", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "tremorzilla_beam_end")));
    public static final RegistryObject<SoundEvent> TREMORZILLA_BEAM_START = SOUND_EVENTS.register("tremorzilla_beam_start", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "tremorzilla_beam_start")));
    public static final RegistryObject<SoundEvent> TREMORZILLA_BITE = SOUND_EVENTS.register("tremorzilla_bite", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "tremorzilla_bite")));
    public static final RegistryObject<SoundEvent> TREMORZILLA_CHARGE_COMPLETE = SOUND_EVENTS.register("tremorzilla_charge_complete", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "tremorzilla_charge_complete")));
    public static final RegistryObject<SoundEvent> TREMORZILLA_CHARGE_NORMAL = SOUND_EVENTS.register("tremorzilla_charge_normal", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "tremorzilla_charge_normal")));
    public static final RegistryObject<SoundEvent> TREMORZILLA_ROAR = SOUND_EVENTS.register("tremorzilla_roar", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "tremorzilla_roar")));
    public static final RegistryObject<SoundEvent> TREMORZILLA_SCRATCH_ATTACK = SOUND_EVENTS.register("tremorzilla_scratch_attack", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "tremorzilla_scratch_attack")));
    public static final RegistryObject<SoundEvent> TREMORZILLA_STOMP = SOUND_EVENTS.register("tremorzilla_stomp", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "tremorzilla_stomp")));
    public static final RegistryObject<SoundEvent> TREMORZILLA_STOMP_ATTACK = SOUND_EVENTS.register("tremorzilla_stomp_attack", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "tremorzilla_stomp_attack")));
    public static final RegistryObject<SoundEvent> TREMORZILLA_TAIL_ATTACK = SOUND_EVENTS.register("tremorzilla_tail_attack", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "tremorzilla_tail_attack")));
    public static final RegistryObject<SoundEvent> UNDERZEALOT_ATTACK = SOUND_EVENTS.register("underzealot_attack", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "underzealot_attack")));
    public static final RegistryObject<SoundEvent> UNDERZEALOT_DIG = SOUND_EVENTS.register("underzealot_dig", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "underzealot_dig")));
    public static final RegistryObject<SoundEvent> VALLUMRAPTOR_ATTACK = SOUND_EVENTS.register("vallumraptor_attack", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "vallumraptor_attack")));
    public static final RegistryObject<SoundEvent> VALLUMRAPTOR_SCRATCH = SOUND_EVENTS.register("vallumraptor_scratch", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "vallumraptor_scratch")));
    public static final RegistryObject<SoundEvent> VESPER_SCREAM = SOUND_EVENTS.register("vesper_scream", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "vesper_scream")));
    public static final RegistryObject<SoundEvent> WATCHER_ATTACK = SOUND_EVENTS.register("watcher_attack", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "watcher_attack")));

    public static void register(net.minecraftforge.eventbus.api.IEventBus bus) {
        SOUND_EVENTS.register(bus);
    }
}
