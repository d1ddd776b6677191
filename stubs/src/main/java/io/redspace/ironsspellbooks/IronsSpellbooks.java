// Stand-in of another mod (io.redspace.ironsspellbooks.IronsSpellbooks), for building and running the mod without the real product: only what the Wukong mod uses.
package io.redspace.ironsspellbooks;
import net.minecraftforge.fml.config.ModConfig;

import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;
import io.redspace.ironsspellbooks.api.registry.SchoolRegistry;
import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.config.ServerConfigs;
import io.redspace.ironsspellbooks.registries.EntityRegistry;
import io.redspace.ironsspellbooks.registries.ItemRegistry;
import io.redspace.ironsspellbooks.registries.MobEffectRegistry;
import io.redspace.ironsspellbooks.registries.ParticleRegistry;
import io.redspace.ironsspellbooks.registries.SoundRegistry;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod(IronsSpellbooks.MODID)
public class IronsSpellbooks {
    public static final String MODID = "irons_spellbooks";

    public IronsSpellbooks(FMLJavaModLoadingContext context) {
        IEventBus bus = context.getModEventBus();
        EntityRegistry.register(bus);
        bus.addListener(EntityRegistry::attributes);
        SoundRegistry.register(bus);
        ParticleRegistry.register(bus);
        MobEffectRegistry.register(bus);
        ItemRegistry.register(bus);
        AttributeRegistry.register(bus);
        SchoolRegistry.register(bus);
        SpellRegistry.register(bus);
        context.registerConfig(ModConfig.Type.SERVER, ServerConfigs.SPEC);
    }

    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(MODID, path);
    }
}
