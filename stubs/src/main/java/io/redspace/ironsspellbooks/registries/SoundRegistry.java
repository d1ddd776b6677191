// Stand-in of another mod (io.redspace.ironsspellbooks.registries.SoundRegistry), for building and running the mod without the real product: registered through Forge's stand-in registries under the mod's id.
package io.redspace.ironsspellbooks.registries;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class SoundRegistry {
    public static final String MODID = "irons_spellbooks";
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS = DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, MODID);

    public static final RegistryObject<SoundEvent> BOSS_STANCE_BREAK = SOUND_EVENTS.register("boss_stance_break", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "boss_stance_break")));
    public static final RegistryObject<SoundEvent> DEAD_KING_EXPLODE = SOUND_EVENTS.register("dead_king_explode", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "dead_king_explode")));
    public static final RegistryObject<SoundEvent> DEAD_KING_FAKE_DEATH = SOUND_EVENTS.register("dead_king_fake_death", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "dead_king_fake_death")));
    public static final RegistryObject<SoundEvent> DEAD_KING_HIT = SOUND_EVENTS.register("dead_king_hit", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "dead_king_hit")));
    public static final RegistryObject<SoundEvent> DEAD_KING_SLAM = SOUND_EVENTS.register("dead_king_slam", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "dead_king_slam")));
    public static final RegistryObject<SoundEvent> DEAD_KING_SWING = SOUND_EVENTS.register("dead_king_swing", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "dead_king_swing")));
    public static final RegistryObject<SoundEvent> ECHOING_STRIKE = SOUND_EVENTS.register("echoing_strike", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "echoing_strike")));
    public static final RegistryObject<SoundEvent> FIERY_DAGGER_THROW = SOUND_EVENTS.register("fiery_dagger_throw", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "fiery_dagger_throw")));
    public static final RegistryObject<SoundEvent> FIRE_BOSS_ACCENT = SOUND_EVENTS.register("fire_boss_accent", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "fire_boss_accent")));
    public static final RegistryObject<SoundEvent> FIRE_BOSS_FIREBALL = SOUND_EVENTS.register("fire_boss_fireball", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "fire_boss_fireball")));
    public static final RegistryObject<SoundEvent> FIRE_BOSS_TRANSITION_SOUL = SOUND_EVENTS.register("fire_boss_transition_soul", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "fire_boss_transition_soul")));
    public static final RegistryObject<SoundEvent> FIRE_CAST = SOUND_EVENTS.register("fire_cast", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "fire_cast")));
    public static final RegistryObject<SoundEvent> FIRE_DAGGER_PARRY = SOUND_EVENTS.register("fire_dagger_parry", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "fire_dagger_parry")));
    public static final RegistryObject<SoundEvent> FIRE_ERUPTION_SLAM = SOUND_EVENTS.register("fire_eruption_slam", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "fire_eruption_slam")));
    public static final RegistryObject<SoundEvent> FROSTWAVE_PREPARE = SOUND_EVENTS.register("frostwave_prepare", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "frostwave_prepare")));
    public static final RegistryObject<SoundEvent> HELLRAZOR_SWING = SOUND_EVENTS.register("hellrazor_swing", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "hellrazor_swing")));
    public static final RegistryObject<SoundEvent> ICE_SPIDER_AMBIENT = SOUND_EVENTS.register("ice_spider_ambient", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "ice_spider_ambient")));
    public static final RegistryObject<SoundEvent> ICE_SPIDER_BITE = SOUND_EVENTS.register("ice_spider_bite", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "ice_spider_bite")));
    public static final RegistryObject<SoundEvent> ICE_SPIDER_GRAPPLE_LATCH = SOUND_EVENTS.register("ice_spider_grapple_latch", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "ice_spider_grapple_latch")));
    public static final RegistryObject<SoundEvent> ICE_SPIDER_GRAPPLE_SPIT = SOUND_EVENTS.register("ice_spider_grapple_spit", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "ice_spider_grapple_spit")));
    public static final RegistryObject<SoundEvent> ICE_SPIDER_SWING = SOUND_EVENTS.register("ice_spider_swing", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "ice_spider_swing")));
    public static final RegistryObject<SoundEvent> ICE_SPIKE_EMERGE = SOUND_EVENTS.register("ice_spike_emerge", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "ice_spike_emerge")));
    public static final RegistryObject<SoundEvent> SCORCH_PREPARE = SOUND_EVENTS.register("scorch_prepare", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "scorch_prepare")));
    public static final RegistryObject<SoundEvent> SOULCALLER_TOLL_SUCCESS = SOUND_EVENTS.register("soulcaller_toll_success", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "soulcaller_toll_success")));
    public static final RegistryObject<SoundEvent> TRIAL_SPAWNER_OMINOUS_ACTIVATE = SOUND_EVENTS.register("trial_spawner_ominous_activate", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "trial_spawner_ominous_activate")));
    public static final RegistryObject<SoundEvent> TRIAL_SPAWNER_SPAWN_MOB = SOUND_EVENTS.register("trial_spawner_spawn_mob", () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "trial_spawner_spawn_mob")));

    public static void register(net.minecraftforge.eventbus.api.IEventBus bus) {
        SOUND_EVENTS.register(bus);
    }
}
