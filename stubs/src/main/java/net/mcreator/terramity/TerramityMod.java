// Stand-in of another mod (net.mcreator.terramity.TerramityMod), for building and running the mod without the real product: only what the Wukong mod uses.
package net.mcreator.terramity;

import net.mcreator.terramity.configuration.TerramityBossHealthConfigConfiguration;
import net.mcreator.terramity.init.TerramityModBlocks;
import net.mcreator.terramity.init.TerramityModEntities;
import net.mcreator.terramity.init.TerramityModItems;
import net.mcreator.terramity.init.TerramityModMobEffects;
import net.mcreator.terramity.init.TerramityModParticleTypes;
import net.mcreator.terramity.init.TerramityModSounds;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod(TerramityMod.MODID)
public class TerramityMod {
    public static final String MODID = "terramity";

    /**
     * Registration order on the bus follows the calls here, and the attribute listener is added
     * right after the entity register that it reads from.
     */
    public TerramityMod(FMLJavaModLoadingContext context) {
        IEventBus bus = context.getModEventBus();
        TerramityModEntities.register(bus);
        bus.addListener(TerramityModEntities::attributes);
        TerramityModItems.register(bus);
        TerramityModBlocks.register(bus);
        TerramityModMobEffects.register(bus);
        TerramityModParticleTypes.register(bus);
        TerramityModSounds.register(bus);
        // The damage types the mod's data pack brings (data/terramity/damage_type).
        for (String type : new String[] {"energy", "blood_boiling", "black_hole_damage"}) {
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(MODID, type);
            Registry<DamageType> types = BuiltInRegistries.hostRegistry(Registries.f_268580_);
            // The containsKey check adds each damage type only once, so building the mod a second
            // time does not register the same id again; each is given a fixed 0.1 exhaustion.
            if (!types.m_7804_(id)) Registry.m_122961_(types, id, new DamageType(MODID + "." + type, 0.1F));
        }
        context.registerConfig(ModConfig.Type.COMMON, TerramityBossHealthConfigConfiguration.SPEC);
    }
}
