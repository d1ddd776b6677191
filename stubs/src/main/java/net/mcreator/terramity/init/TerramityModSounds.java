// Stand-in of another mod (net.mcreator.terramity.init.TerramityModSounds), for building and running the mod without the real product: registered through Forge's stand-in registries under the mod's id.
package net.mcreator.terramity.init;

import java.util.List;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;

/** The mod's sounds; the Wukong mod looks them up by name. */
public class TerramityModSounds {
    public static final String MODID = "terramity";
    public static final DeferredRegister<SoundEvent> REGISTRY = DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, MODID);

    static {
        for (String name : List.of(
                "antimatter_rifle_fire", "ascendedbottom", "ascendedtop", "bassy_thud", "blasphemic_rapture_fire", "buff_holy",
                "buff_magic", "clap", "crescent_moonblade_wave", "dart_fire", "futuristic_sfx", "generic_magic", "hexed_super",
                "holy_beam", "large_pistol_fire", "large_rifle_fire", "laser", "massive_thud", "planet_buster_fire", "poof",
                "shotgunfire", "slash1", "slash2", "slash3", "stone_slide", "summon_ultra_sniffer", "super_sniffer_aura",
                "super_sniffer_beam_charge", "super_sniffer_beam_fire", "super_sniffer_death", "super_sniffer_extreme_sniff",
                "super_sniffer_kill", "super_sniffer_phase_transition", "super_sniffer_random", "super_sniffer_warp",
                "sword_pull", "sword_sharpen", "thud", "trail_guardian_laser", "trial_guardian_alarm",
                "trial_guardian_knuckles", "trial_guardian_scream", "ultra_sniffer_beam_charge", "ultra_sniffer_extreme_sniff",
                "ultra_sniffer_teleport", "uvogre_ambient", "uvogre_death", "virtue_attack", "virtue_death", "virtue_hurt", "zap")) {
            REGISTRY.register(name, () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, name)));
        }
    }

    public static void register(IEventBus bus) {
        REGISTRY.register(bus);
    }
}
