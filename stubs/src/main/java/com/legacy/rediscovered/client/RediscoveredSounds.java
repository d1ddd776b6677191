// Stand-in of another mod (com.legacy.rediscovered.client.RediscoveredSounds), for building and running the mod without the real product: registered through Forge's stand-in registries under the mod's id.
package com.legacy.rediscovered.client;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Only a few of Rediscovered's sounds exist here; it registers more.
 */
public class RediscoveredSounds {
    public static final String MODID = "rediscovered";
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS = DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, MODID);

    public static final SoundEvent ENTITY_PIGMAN_IDLE = SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "entity_pigman_idle"));
    static { SOUND_EVENTS.register("entity_pigman_idle", () -> ENTITY_PIGMAN_IDLE); }
    public static final SoundEvent ENTITY_PIGMAN_ZOMBIFY = SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "entity_pigman_zombify"));
    static { SOUND_EVENTS.register("entity_pigman_zombify", () -> ENTITY_PIGMAN_ZOMBIFY); }
    public static final SoundEvent ENTITY_RED_DRAGON_BOLT_BALL_CHARGE = SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "entity_red_dragon_bolt_ball_charge"));
    static { SOUND_EVENTS.register("entity_red_dragon_bolt_ball_charge", () -> ENTITY_RED_DRAGON_BOLT_BALL_CHARGE); }
    public static final SoundEvent ENTITY_RED_DRAGON_BOLT_BALL_SHOOT = SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "entity_red_dragon_bolt_ball_shoot"));
    static { SOUND_EVENTS.register("entity_red_dragon_bolt_ball_shoot", () -> ENTITY_RED_DRAGON_BOLT_BALL_SHOOT); }
    public static final SoundEvent ENTITY_RED_DRAGON_PREPARE_WIND_BLOW = SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "entity_red_dragon_prepare_wind_blow"));
    static { SOUND_EVENTS.register("entity_red_dragon_prepare_wind_blow", () -> ENTITY_RED_DRAGON_PREPARE_WIND_BLOW); }
    public static final SoundEvent ENTITY_RED_DRAGON_SHED_BURSTS = SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "entity_red_dragon_shed_bursts"));
    static { SOUND_EVENTS.register("entity_red_dragon_shed_bursts", () -> ENTITY_RED_DRAGON_SHED_BURSTS); }
    public static final SoundEvent ENTITY_RED_DRAGON_SHIELD_DOWN = SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "entity_red_dragon_shield_down"));
    static { SOUND_EVENTS.register("entity_red_dragon_shield_down", () -> ENTITY_RED_DRAGON_SHIELD_DOWN); }
    public static final SoundEvent ENTITY_RED_DRAGON_WIND_BLOW = SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "entity_red_dragon_wind_blow"));
    static { SOUND_EVENTS.register("entity_red_dragon_wind_blow", () -> ENTITY_RED_DRAGON_WIND_BLOW); }
    public static final SoundEvent ENTITY_ZOMBIE_PIGMAN_ANGRY = SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "entity_zombie_pigman_angry"));
    static { SOUND_EVENTS.register("entity_zombie_pigman_angry", () -> ENTITY_ZOMBIE_PIGMAN_ANGRY); }
    public static final SoundEvent ENTITY_ZOMBIE_PIGMAN_CURE = SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "entity_zombie_pigman_cure"));
    static { SOUND_EVENTS.register("entity_zombie_pigman_cure", () -> ENTITY_ZOMBIE_PIGMAN_CURE); }
    public static final SoundEvent ENTITY_ZOMBIE_PIGMAN_FINISH_CURE = SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "entity_zombie_pigman_finish_cure"));
    static { SOUND_EVENTS.register("entity_zombie_pigman_finish_cure", () -> ENTITY_ZOMBIE_PIGMAN_FINISH_CURE); }

    public static void register(net.minecraftforge.eventbus.api.IEventBus bus) {
        SOUND_EVENTS.register(bus);
    }
}
