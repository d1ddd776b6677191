/*
 * Registers the Illusion's entity type and spawn egg under the wukong namespace through two
 * deferred registers. register connects both registers to the mod event bus, adds the boss to the
 * roster, supplies the entity's attributes when attributes are created, and puts the egg in the
 * mod's creative tab.
 */
package com.elneren.wukong.boss.voidillusion;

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

/** DeferredRegisters for the Illusion entity and its spawn egg. */
public final class VoidIllusionRegistry {

    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "wukong");
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "wukong");

    // Wide, low hitbox.
    public static final RegistryObject<EntityType<VoidIllusionEntity>> BOSS = ENTITIES.register("captain_void_illusion",
            () -> EntityType.Builder.<VoidIllusionEntity>m_20704_(VoidIllusionEntity::new, MobCategory.MONSTER)
                    .m_20699_(VoidIllusionEntity.WIDTH, VoidIllusionEntity.HEIGHT)
                    .m_20719_().m_20702_(10)
                    .m_20712_("captain_void_illusion"));

    /**
     * The egg is given the RegistryObject rather than the entity type itself, so the type is
     * looked up only after registration has run.
     */
    public static final RegistryObject<Item> SPAWN_EGG = ITEMS.register("captain_void_illusion_spawn_egg", () -> new ForgeSpawnEggItem(
            BOSS, 0x8A806C, 0xA4823A, new Item.Properties()));

    public static void register(IEventBus modBus) {
        ENTITIES.register(modBus);
        ITEMS.register(modBus);
        BossRoster.add(3, 30, BOSS);
        // This listener runs after BOSS is registered, so BOSS.get() resolves here, and the
        // attribute set is built from createAttributes at that point.
        modBus.addListener((EntityAttributeCreationEvent e) ->
                e.put(BOSS.get(), VoidIllusionEntity.createAttributes().m_22265_()));
        modBus.addListener((BuildCreativeModeTabContentsEvent e) -> {
            // Only the mod's own tab gets the egg, and every other tab is left unchanged.
            if (e.getTabKey() == ModCreativeTabs.WUKONG_TAB.getKey()) {
                e.accept(SPAWN_EGG);
            }
        });
    }

    private VoidIllusionRegistry() {}
}
