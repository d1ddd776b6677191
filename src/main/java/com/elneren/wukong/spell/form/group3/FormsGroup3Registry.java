/*
 * Declares two puppet entity types through one deferred register and wires them to an event bus.
 * register must be called with that bus: it attaches the register, then adds a listener that gives
 * each type the attributes built by Group3Puppet.createAttributes. The listener's get calls only
 * work once the types have been registered.
 */
package com.elneren.wukong.spell.form.group3;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** 分卷三形态的外观实体。 */
public final class FormsGroup3Registry {
    private FormsGroup3Registry() {}

    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "wukong");

    /**
     * Both types use the same builder chain and differ only in registry id and the two float
     * arguments (1.1 and 1.75 here, 0.9 and 2.0 below).
     */
    public static final RegistryObject<EntityType<Group3Puppet>> AZURE_DUST_LOOK =
            ENTITIES.register("azure_dust", () -> EntityType.Builder
                    .<Group3Puppet>m_20704_(Group3Puppet::new, MobCategory.MISC)
                    .m_20699_(1.1f, 1.75f)
                    .m_20716_().m_20698_().m_20719_().m_20702_(4)
                    .m_20712_("azure_dust"));

    public static final RegistryObject<EntityType<Group3Puppet>> ASHEN_SLUMBER_LOOK =
            ENTITIES.register("ashen_slumber", () -> EntityType.Builder
                    .<Group3Puppet>m_20704_(Group3Puppet::new, MobCategory.MISC)
                    .m_20699_(0.9f, 2.0f)
                    .m_20716_().m_20698_().m_20719_().m_20702_(4)
                    .m_20712_("ashen_slumber"));

    public static void register(IEventBus bus) {
        ENTITIES.register(bus);
        bus.addListener((EntityAttributeCreationEvent e) -> {
            e.put(AZURE_DUST_LOOK.get(), Group3Puppet.createAttributes().m_22265_());
            e.put(ASHEN_SLUMBER_LOOK.get(), Group3Puppet.createAttributes().m_22265_());
        });
    }
}
