/*
 * Registers the Mother of Flamlings content under the "wukong" namespace: deferred registers for
 * the boss, flamling, fireball and spot entity types and a boss spawn egg. register ties both
 * registers to the mod event bus, lists the boss with BossRoster, supplies attribute maps for the
 * two living types and puts the egg in the mod's creative tab.
 */
package com.elneren.wukong.boss.motherofflamlings;

import com.elneren.wukong.entity.boss.BossRoster;
import com.elneren.wukong.registry.ModCreativeTabs;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class MotherOfFlamlingsRegistry {

    public static final DeferredRegister<EntityType<?>> ENTITIES =
        DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "wukong");
    public static final DeferredRegister<Item> ITEMS =
        DeferredRegister.create(ForgeRegistries.ITEMS, "wukong");

    /**
     * The suppliers run when the deferred register fires, so get() on these objects only works
     * after registration.
     */
    public static final RegistryObject<EntityType<MotherOfFlamlingsEntity>> BOSS = ENTITIES.register(
        "mother_of_flamlings",
        () -> EntityType.Builder.m_20704_(MotherOfFlamlingsEntity::new, MobCategory.MONSTER)
            .m_20699_(2.4F, 7.4F)
            .m_20719_().m_20702_(10).m_20712_("mother_of_flamlings")
    );

    /**
     * The size comes from the flamling's WIDTH and HEIGHT constants, so changing those changes the
     * registered hitbox too.
     */
    public static final RegistryObject<EntityType<MotherOfFlamlingsFlamlingEntity>> FLAMLING =
        ENTITIES.register("mother_of_flamlings_flamling", () ->
            EntityType.Builder.m_20704_(MotherOfFlamlingsFlamlingEntity::new, MobCategory.MONSTER)
                .m_20699_(MotherOfFlamlingsFlamlingEntity.WIDTH, MotherOfFlamlingsFlamlingEntity.HEIGHT)
                .m_20719_().m_20698_().m_20702_(10).m_20712_("mother_of_flamlings_flamling")
        );

    /**
     * The fireball and spot are MISC types with their own size and tracking values; register
     * supplies no attributes for either.
     */
    public static final RegistryObject<EntityType<MotherOfFlamlingsFireballEntity>> FIREBALL =
        ENTITIES.register("mother_of_flamlings_fireball", () ->
            EntityType.Builder.m_20704_(MotherOfFlamlingsFireballEntity::new, MobCategory.MISC)
                .m_20699_(0.8f, 0.8f).m_20719_().m_20698_().m_20702_(10).m_20717_(1)
                .m_20712_("mother_of_flamlings_fireball")
        );

    public static final RegistryObject<EntityType<MotherOfFlamlingsSpotEntity>> SPOT =
        ENTITIES.register("mother_of_flamlings_spot", () ->
            EntityType.Builder.m_20704_(MotherOfFlamlingsSpotEntity::new, MobCategory.MISC)
                .m_20699_(1.0f, 0.1f).m_20719_().m_20698_().m_20702_(10).m_20717_(20)
                .m_20712_("mother_of_flamlings_spot")
        );

    /**
     * The egg spawns the boss, not a flamling; the two hex arguments are its colours.
     */
    public static final RegistryObject<Item> SPAWN_EGG = ITEMS.register(
        "mother_of_flamlings_spawn_egg",
        () -> new ForgeSpawnEggItem(BOSS, 0x2A1E1A, 0xFF6A1A, new Item.Properties())
    );

    /**
     * Needs the mod event bus, since both deferred registers and both listeners attach to it.
     */
    public static void register(IEventBus modBus) {
        ENTITIES.register(modBus);
        ITEMS.register(modBus);
        BossRoster.add(5, 65, BOSS);
        // Each attribute map is built from the matching class's createAttributes.
        modBus.addListener((EntityAttributeCreationEvent event) -> {
            event.put(BOSS.get(), MotherOfFlamlingsEntity.createAttributes().m_22265_());
            event.put(FLAMLING.get(), MotherOfFlamlingsFlamlingEntity.createAttributes().m_22265_());
        });
        modBus.addListener((BuildCreativeModeTabContentsEvent event) -> {
            // The egg is only added when the tab being built is WUKONG_TAB.
            if (event.getTabKey() == ModCreativeTabs.WUKONG_TAB.getKey()) event.accept(SPAWN_EGG);
        });
    }

    /**
     * Not meant to be instantiated; the class holds only static registrations.
     */
    private MotherOfFlamlingsRegistry() {
    }
}
