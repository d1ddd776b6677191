/*
 * Queues the spell slice's entity types on one deferred register under the "wukong" namespace.
 * register() then attaches that register to the mod bus, supplies the decoy's attributes, hands
 * the bus to each Form group's registry and sets up the spell packets. The RegistryObject fields
 * resolve only after the mod bus has run the registration.
 */
package com.elneren.wukong.spell;

import com.elneren.wukong.spell.form.RedTidesFireEntity;
import com.elneren.wukong.spell.form.azuredome.AzureDomeRegistry;
import com.elneren.wukong.spell.form.group1.FormsGroup1Registry;
import com.elneren.wukong.spell.form.group2.FormsGroup2Registry;
import com.elneren.wukong.spell.form.group3.FormsGroup3Registry;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Entity registration for the spell slice: the cloud decoy, the spell glyph and Red Tides' ground fire, plus the
 * Form groups' own registrations and the spell network.
 */
public final class SpellsRegistry {

    /**
     * Nothing queued here reaches the game registry until register() attaches this to the mod bus.
     */
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "wukong");

    public static final RegistryObject<EntityType<CloudDecoyEntity>> DECOY =
            ENTITIES.register("cloud_decoy", () -> EntityType.Builder.<CloudDecoyEntity>m_20704_(CloudDecoyEntity::new, MobCategory.MISC)
                    .m_20699_(0.6f, 1.8f).m_20702_(10).m_20719_()
                    .m_20712_("cloud_decoy"));

    /** The spell glyph entity — see {@link SpellGlyphEntity}. */
    public static final RegistryObject<EntityType<SpellGlyphEntity>> GLYPH =
            ENTITIES.register("spell_glyph", () -> EntityType.Builder.<SpellGlyphEntity>m_20704_(SpellGlyphEntity::new, MobCategory.MISC)
                    .m_20699_(0.5f, 0.5f).m_20702_(8).m_20717_(20)
                    .m_20716_().m_20719_()
                    .m_20712_("spell_glyph"));

    /** Red Tides' fire on the ground. */
    public static final RegistryObject<EntityType<RedTidesFireEntity>> RED_TIDES_FIRE =
            ENTITIES.register("red_tides_fire", () -> EntityType.Builder.<RedTidesFireEntity>m_20704_(RedTidesFireEntity::new, MobCategory.MISC)
                    .m_20699_(1.0f, 0.4f).m_20702_(8).m_20717_(20)
                    .m_20716_().m_20719_()
                    .m_20712_("red_tides_fire"));

    /**
     * Must run once, with the mod's own event bus; the entity types and attributes below depend on
     * that bus.
     */
    public static void register(IEventBus modBus) {
        ENTITIES.register(modBus);
        // Only the decoy gets an attribute set here, built from
        // CloudDecoyEntity.createAttributes(). The lambda runs when the bus posts the attribute
        // event, by which time DECOY.get() has resolved.
        modBus.addListener((EntityAttributeCreationEvent e) ->
                e.put(DECOY.get(), CloudDecoyEntity.createAttributes().m_22265_()));
        // Each Form group's own registrations.
        FormsGroup1Registry.register(modBus);
        AzureDomeRegistry.register(modBus);
        FormsGroup2Registry.register(modBus);
        FormsGroup3Registry.register(modBus);
        // The spell packets.
        SpellNetwork.register();
    }

    /**
     * Static holder only; the private constructor stops instances.
     */
    private SpellsRegistry() {}
}
