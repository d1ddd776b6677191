// Stand-in of another mod (com.github.alexthe666.iceandfire.misc.IafSoundRegistry), for building and running the mod without the real product: registered through Forge's stand-in registries under the mod's id.
package com.github.alexthe666.iceandfire.misc;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Only a few of Ice and Fire's sounds exist here; it registers many more.
 */
public class IafSoundRegistry {
    public static final String MODID = "iceandfire";
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS = DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, MODID);

    public static final SoundEvent AMPHITHERE_BITE = SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "amphithere_bite"));
    static { SOUND_EVENTS.register("amphithere_bite", () -> AMPHITHERE_BITE); }
    public static final SoundEvent AMPHITHERE_GUST = SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "amphithere_gust"));
    static { SOUND_EVENTS.register("amphithere_gust", () -> AMPHITHERE_GUST); }
    public static final SoundEvent CYCLOPS_BITE = SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "cyclops_bite"));
    static { SOUND_EVENTS.register("cyclops_bite", () -> CYCLOPS_BITE); }
    public static final SoundEvent CYCLOPS_BLINDED = SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "cyclops_blinded"));
    static { SOUND_EVENTS.register("cyclops_blinded", () -> CYCLOPS_BLINDED); }
    public static final SoundEvent DEATHWORM_ATTACK = SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "deathworm_attack"));
    static { SOUND_EVENTS.register("deathworm_attack", () -> DEATHWORM_ATTACK); }
    public static final SoundEvent DEATHWORM_GIANT_ATTACK = SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "deathworm_giant_attack"));
    static { SOUND_EVENTS.register("deathworm_giant_attack", () -> DEATHWORM_GIANT_ATTACK); }
    public static final SoundEvent DREAD_LICH_SUMMON = SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "dread_lich_summon"));
    static { SOUND_EVENTS.register("dread_lich_summon", () -> DREAD_LICH_SUMMON); }
    public static final SoundEvent FIREDRAGON_BREATH = SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "firedragon_breath"));
    static { SOUND_EVENTS.register("firedragon_breath", () -> FIREDRAGON_BREATH); }
    public static final SoundEvent GHOST_ATTACK = SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "ghost_attack"));
    static { SOUND_EVENTS.register("ghost_attack", () -> GHOST_ATTACK); }
    public static final SoundEvent GHOST_JUMPSCARE = SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "ghost_jumpscare"));
    static { SOUND_EVENTS.register("ghost_jumpscare", () -> GHOST_JUMPSCARE); }
    public static final SoundEvent GORGON_ATTACK = SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "gorgon_attack"));
    static { SOUND_EVENTS.register("gorgon_attack", () -> GORGON_ATTACK); }
    public static final SoundEvent HYDRA_SPIT = SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "hydra_spit"));
    static { SOUND_EVENTS.register("hydra_spit", () -> HYDRA_SPIT); }
    public static final SoundEvent ICEDRAGON_BREATH = SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "icedragon_breath"));
    static { SOUND_EVENTS.register("icedragon_breath", () -> ICEDRAGON_BREATH); }
    public static final SoundEvent LIGHTNINGDRAGON_BREATH = SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "lightningdragon_breath"));
    static { SOUND_EVENTS.register("lightningdragon_breath", () -> LIGHTNINGDRAGON_BREATH); }
    public static final SoundEvent LIGHTNINGDRAGON_BREATH_CRACKLE = SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "lightningdragon_breath_crackle"));
    static { SOUND_EVENTS.register("lightningdragon_breath_crackle", () -> LIGHTNINGDRAGON_BREATH_CRACKLE); }
    public static final SoundEvent MYRMEX_BITE = SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "myrmex_bite"));
    static { SOUND_EVENTS.register("myrmex_bite", () -> MYRMEX_BITE); }
    public static final SoundEvent MYRMEX_STING = SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "myrmex_sting"));
    static { SOUND_EVENTS.register("myrmex_sting", () -> MYRMEX_STING); }
    public static final SoundEvent NAGA_ATTACK = SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "naga_attack"));
    static { SOUND_EVENTS.register("naga_attack", () -> NAGA_ATTACK); }
    public static final SoundEvent PIXIE_TAUNT = SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "pixie_taunt"));
    static { SOUND_EVENTS.register("pixie_taunt", () -> PIXIE_TAUNT); }
    public static final SoundEvent SEA_SERPENT_BITE = SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "sea_serpent_bite"));
    static { SOUND_EVENTS.register("sea_serpent_bite", () -> SEA_SERPENT_BITE); }
    public static final SoundEvent SEA_SERPENT_BREATH = SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "sea_serpent_breath"));
    static { SOUND_EVENTS.register("sea_serpent_breath", () -> SEA_SERPENT_BREATH); }
    public static final SoundEvent SEA_SERPENT_ROAR = SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "sea_serpent_roar"));
    static { SOUND_EVENTS.register("sea_serpent_roar", () -> SEA_SERPENT_ROAR); }
    public static final SoundEvent SEA_SERPENT_SPLASH = SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "sea_serpent_splash"));
    static { SOUND_EVENTS.register("sea_serpent_splash", () -> SEA_SERPENT_SPLASH); }
    public static final SoundEvent SIREN_SONG = SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "siren_song"));
    static { SOUND_EVENTS.register("siren_song", () -> SIREN_SONG); }
    public static final SoundEvent STYMPHALIAN_BIRD_ATTACK = SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "stymphalian_bird_attack"));
    static { SOUND_EVENTS.register("stymphalian_bird_attack", () -> STYMPHALIAN_BIRD_ATTACK); }
    public static final SoundEvent TROLL_ROAR = SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "troll_roar"));
    static { SOUND_EVENTS.register("troll_roar", () -> TROLL_ROAR); }

    public static void register(net.minecraftforge.eventbus.api.IEventBus bus) {
        SOUND_EVENTS.register(bus);
    }
}
