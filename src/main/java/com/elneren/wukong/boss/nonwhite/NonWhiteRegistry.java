/*
 * Registers the Non-White boss entity type, an icicle type and a poison type in the MISC category,
 * and a spawn egg for the boss, all in the wukong namespace. The static DeferredRegisters collect
 * suppliers when the class loads. Each entity and item is only built once register(modBus) has
 * attached the registers and Forge fires its registry events. register also lists the boss in
 * BossRoster, gives it attributes and adds the egg to the mod's creative tab, so it belongs in mod
 * setup on the mod bus.
 */
package com.elneren.wukong.boss.nonwhite;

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

public final class NonWhiteRegistry {
    /**
     * Registry names must be unique within the wukong namespace, and that includes other
     * DeferredRegisters for the same namespace, such as OldGinsengRegistry's.
     */
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "wukong");
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "wukong");

    public static final RegistryObject<EntityType<NonWhiteEntity>> BOSS = ENTITIES.register(
            "non_white", () -> EntityType.Builder.m_20704_(NonWhiteEntity::new, MobCategory.MONSTER)
                    .m_20699_(1.0F, 2.65F)
                    .m_20702_(10)
                    .m_20712_("non_white"));

    public static final RegistryObject<EntityType<NonWhiteIcicleEntity>> ICICLE = ENTITIES.register(
            "non_white_icicle", () -> EntityType.Builder.<NonWhiteIcicleEntity>m_20704_(NonWhiteIcicleEntity::new,
                            MobCategory.MISC)
                    .m_20699_(1.0F, 1.6F)
                    .m_20719_()         // fire immune
                    .m_20702_(10)
                    .m_20717_(20)       // update interval
                    .m_20712_("non_white_icicle"));

    public static final RegistryObject<EntityType<NonWhiteProjectileEntity>> POISON = ENTITIES.register(
            "non_white_poison", () -> EntityType.Builder.<NonWhiteProjectileEntity>m_20704_(NonWhiteProjectileEntity::new,
                            MobCategory.MISC)
                    .m_20699_(0.3F, 0.3F)
                    .m_20698_()
                    .m_20702_(8)
                    .m_20717_(1)
                    .m_20712_("non_white_poison"));

    /**
     * Takes BOSS itself as a supplier rather than BOSS.get(), so the egg looks up the entity type
     * lazily; the two hex values are the egg's base and spot colours.
     */
    public static final RegistryObject<Item> SPAWN_EGG = ITEMS.register("non_white_spawn_egg",
            () -> new ForgeSpawnEggItem(BOSS, 0xE8E2D6, 0x6A3424, new Item.Properties()));

    public static void register(IEventBus modBus) {
        ENTITIES.register(modBus);
        ITEMS.register(modBus);
        // Passes the RegistryObject rather than its value, because the entity type has not been
        // created yet at this point.
        BossRoster.add(3, 40, BOSS);
        // Only BOSS gets attributes here; the builder from createAttributes() is finished into the
        // map Forge stores for that type.
        modBus.addListener((EntityAttributeCreationEvent event) ->
                event.put(BOSS.get(), NonWhiteEntity.createAttributes().m_22265_()));
        modBus.addListener((BuildCreativeModeTabContentsEvent event) -> {
            // The listener runs for every creative tab, so this key check keeps the egg to the
            // mod's own tab.
            if (event.getTabKey() == ModCreativeTabs.WUKONG_TAB.getKey()) {
                event.accept(SPAWN_EGG);
            }
        });
    }

    private NonWhiteRegistry() {
    }
}
