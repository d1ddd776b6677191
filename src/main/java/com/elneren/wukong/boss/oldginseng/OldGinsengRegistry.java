/*
 * Registers the Old Ginseng Guai boss type, its ginsengling type and a spawn egg for the boss, all
 * in the wukong namespace. The entity types and egg are built from suppliers once register(modBus)
 * attaches both DeferredRegisters and Forge fires its registry events. register also adds the boss
 * to BossRoster, supplies attributes for both types and puts the egg in the mod's creative tab.
 */
package com.elneren.wukong.boss.oldginseng;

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

public final class OldGinsengRegistry {
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "wukong");
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "wukong");

    public static final RegistryObject<EntityType<OldGinsengEntity>> BOSS = ENTITIES.register(
            "old_ginseng_guai",
            () -> EntityType.Builder.m_20704_(OldGinsengEntity::new, MobCategory.MONSTER)
                    .m_20699_(1.9F, 3.4F)
                    .m_20702_(10)
                    .m_20712_("old_ginseng_guai"));

    /**
     * The ginsengling type gets attributes below but no spawn egg of its own.
     */
    public static final RegistryObject<EntityType<OldGinsengSproutEntity>> SPROUT = ENTITIES.register(
            "old_ginseng_guai_ginsengling",
            () -> EntityType.Builder.m_20704_(OldGinsengSproutEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.8F, 1.5F)
                    .m_20720_()    // may spawn far from the player
                    .m_20702_(8)
                    .m_20712_("old_ginseng_guai_ginsengling"));

    public static final RegistryObject<Item> SPAWN_EGG = ITEMS.register("old_ginseng_guai_spawn_egg",
            () -> new ForgeSpawnEggItem(BOSS, 0xE8DFC8, 0xB8242A, new Item.Properties()));

    public static void register(IEventBus modBus) {
        ENTITIES.register(modBus);
        ITEMS.register(modBus);
        // Receives the RegistryObject rather than its value, since the entity type is only created
        // later by the registry event.
        BossRoster.add(3, 36, BOSS);
        // Each type needs its attributes put here before it can spawn; both builders come from the
        // entity classes' static createAttributes().
        modBus.addListener((EntityAttributeCreationEvent event) -> {
            event.put(BOSS.get(), OldGinsengEntity.createAttributes().m_22265_());
            event.put(SPROUT.get(), OldGinsengSproutEntity.createAttributes().m_22265_());
        });
        modBus.addListener((BuildCreativeModeTabContentsEvent event) -> {
            // This event fires once per creative tab, so the egg goes only into the mod's own tab.
            if (event.getTabKey() == ModCreativeTabs.WUKONG_TAB.getKey()) {
                event.accept(SPAWN_EGG);
            }
        });
    }

    private OldGinsengRegistry() {
    }
}
