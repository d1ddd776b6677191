/*
 * Holds two deferred registers in the wukong namespace: one for four entity types and one for the
 * spawn egg. register attaches both to the mod event bus, lists the boss in BossRoster and
 * subscribes listeners for the boss attributes and the creative tab. It must run before any
 * RegistryObject here is resolved with get(), since those objects are filled only when the
 * deferred registers fire.
 */
package com.elneren.wukong.boss.giantshigandang;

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

/** Registers the Giant Shigandang, its parts, shockwaves, thrown rocks and spawn egg, and adds the
 *  boss to the boss roster. */
public final class GiantShigandangRegistry {

    public static final String ID = "giant_shigandang";
    public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "wukong");
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(
            ForgeRegistries.ITEMS, "wukong");

    /**
     * The boss is built from its constructor in the MONSTER category with a 5.0 by 10.0 base size.
     * The ID string given to the last call must match the registry name.
     */
    public static final RegistryObject<EntityType<GiantShigandangEntity>> BOSS = ENTITIES.register(ID,
            () -> EntityType.Builder.<GiantShigandangEntity>m_20704_(GiantShigandangEntity::new, MobCategory.MONSTER)
                    .m_20699_(5.0F, 10.0F)
                    .m_20719_()
                    .m_20702_(12)
                    .m_20712_(ID));

    /** Body hitboxes and crystal hitboxes (see {@link GiantShigandangPart} / {@link GiantShigandangEntity}). */
    public static final RegistryObject<EntityType<GiantShigandangPart>> PART = ENTITIES.register(ID + "_part",
            () -> EntityType.Builder.<GiantShigandangPart>m_20704_((t, l) -> null, MobCategory.MISC)
                    .m_20699_(1.0F, 1.0F)
                    .m_20719_()
                    .m_20698_()
                    .m_20716_()
                    .m_20702_(0)
                    .m_20712_(ID + "_part"));

    /** The shockwave that races outward along the ground. */
    public static final RegistryObject<EntityType<GiantShigandangWave>> WAVE = ENTITIES.register(ID + "_wave",
            () -> EntityType.Builder.<GiantShigandangWave>m_20704_(GiantShigandangWave::new, MobCategory.MISC)
                    .m_20699_(0.5F, 0.5F)
                    .m_20719_()
                    .m_20698_()
                    .m_20716_()
                    .m_20702_(12)
                    .m_20717_(20)
                    .m_20712_(ID + "_wave"));

    /** A thrown rock. */
    public static final RegistryObject<EntityType<GiantShigandangRock>> ROCK = ENTITIES.register(ID + "_rock",
            () -> EntityType.Builder.<GiantShigandangRock>m_20704_(GiantShigandangRock::new, MobCategory.MISC)
                    .m_20699_(0.8F, 0.8F)
                    .m_20719_()
                    .m_20698_()
                    .m_20716_()
                    .m_20702_(10)
                    .m_20717_(40)
                    .m_20712_(ID + "_rock"));

    /**
     * ForgeSpawnEggItem takes the BOSS RegistryObject as a supplier, so the entity type is
     * resolved lazily. The two hex values are the egg's base and spot colours.
     */
    public static final RegistryObject<Item> SPAWN_EGG = ITEMS.register(ID + "_spawn_egg",
            () -> new ForgeSpawnEggItem(BOSS, 0x4E5A5E, 0x5AAEEA, new Item.Properties()));

    public static void register(IEventBus modBus) {
        ENTITIES.register(modBus);
        ITEMS.register(modBus);

        // The roster receives the RegistryObject rather than the type, because the type has not
        // been built at this point.
        BossRoster.add(6, 40, BOSS);

        // Only the boss is a living entity, so only it gets attributes. Its type must have them
        // registered before it can be created.
        modBus.addListener((EntityAttributeCreationEvent event) -> event.put(
                BOSS.get(), GiantShigandangEntity.createAttributes().m_22265_()));

        modBus.addListener((BuildCreativeModeTabContentsEvent event) -> {
            // The tab key is compared, so only the wukong tab gets the egg and every other tab's
            // event is ignored.
            if (event.getTabKey() == ModCreativeTabs.WUKONG_TAB.getKey()) {
                event.accept(SPAWN_EGG);
            }
        });
    }

    private GiantShigandangRegistry() {
    }
}
