// Stand-in of another mod (io.redspace.ironsspellbooks.api.registry.SchoolRegistry), for building and running the mod without the real product: only what the Wukong mod uses.
package io.redspace.ironsspellbooks.api.registry;

import io.redspace.ironsspellbooks.IronsSpellbooks;
import io.redspace.ironsspellbooks.api.spells.SchoolType;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;
import org.joml.Vector3f;

public class SchoolRegistry {
    public static final ResourceKey<Registry<SchoolType>> SCHOOL_REGISTRY_KEY = ResourceKey.m_135788_(IronsSpellbooks.id("schools"));
    public static final DeferredRegister<SchoolType> SCHOOLS = DeferredRegister.create(SCHOOL_REGISTRY_KEY, IronsSpellbooks.MODID);

    public static final RegistryObject<SchoolType> FIRE = school("fire", 1.0F, 0.33F, 0.0F);
    public static final RegistryObject<SchoolType> ICE = school("ice", 0.6F, 0.85F, 1.0F);
    public static final RegistryObject<SchoolType> LIGHTNING = school("lightning", 0.5F, 0.65F, 1.0F);
    public static final RegistryObject<SchoolType> HOLY = school("holy", 1.0F, 0.95F, 0.6F);
    public static final RegistryObject<SchoolType> ENDER = school("ender", 0.65F, 0.1F, 0.95F);
    public static final RegistryObject<SchoolType> BLOOD = school("blood", 0.65F, 0.0F, 0.0F);
    public static final RegistryObject<SchoolType> EVOCATION = school("evocation", 0.9F, 0.9F, 0.9F);
    public static final RegistryObject<SchoolType> NATURE = school("nature", 0.3F, 0.9F, 0.2F);
    public static final RegistryObject<SchoolType> ELDRITCH = school("eldritch", 0.1F, 0.6F, 0.6F);

    /**
     * A school here holds only an id and a color, while in Iron's Spellbooks a school also has its
     * own power and resist attributes and damage type.
     */
    private static RegistryObject<SchoolType> school(String name, float r, float g, float b) {
        return SCHOOLS.register(name, () -> new SchoolType(IronsSpellbooks.id(name), new Vector3f(r, g, b)));
    }

    public static void register(IEventBus bus) {
        SCHOOLS.register(bus);
    }
}
