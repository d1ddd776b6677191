// Stand-in of another mod (io.redspace.ironsspellbooks.api.registry.AttributeRegistry), for building and running the mod without the real product: only what the Wukong mod uses.
package io.redspace.ironsspellbooks.api.registry;

import io.redspace.ironsspellbooks.IronsSpellbooks;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public class AttributeRegistry {
    public static final ResourceKey<Registry<Attribute>> ATTRIBUTE_KEY = ResourceKey.m_135788_(ResourceLocation.withDefaultNamespace("attribute"));
    public static final DeferredRegister<Attribute> ATTRIBUTES = DeferredRegister.create(ATTRIBUTE_KEY, IronsSpellbooks.MODID);

    /**
     * Iron's Spellbooks registers many more attributes, such as max mana and each school's power
     * and resistance; this stub registers only these four.
     */
    public static final RegistryObject<Attribute> SPELL_POWER = ATTRIBUTES.register("spell_power", () -> new RangedAttribute("attribute.irons_spellbooks.spell_power", 1.0, 0.0, 10.0));
    public static final RegistryObject<Attribute> SPELL_RESIST = ATTRIBUTES.register("spell_resist", () -> new RangedAttribute("attribute.irons_spellbooks.spell_resist", 1.0, 0.0, 10.0));
    public static final RegistryObject<Attribute> SUMMON_DAMAGE = ATTRIBUTES.register("summon_damage", () -> new RangedAttribute("attribute.irons_spellbooks.summon_damage", 1.0, 0.0, 10.0));
    public static final RegistryObject<Attribute> CAST_TIME_REDUCTION = ATTRIBUTES.register("cast_time_reduction", () -> new RangedAttribute("attribute.irons_spellbooks.cast_time_reduction", 1.0, 0.0, 10.0));

    public static void register(IEventBus bus) {
        ATTRIBUTES.register(bus);
    }
}
