/*
 * Declares each entity type and the spawn egg for Captain Wise-Voice under the wukong namespace.
 * register wires them to the mod bus together with the boss's attributes and creative-tab entry.
 * The types are built lazily by the deferred registers, so RegistryObject.get() works only after
 * registration has fired.
 */
package com.elneren.wukong.boss.wisevoice;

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

/**
 * Registers Captain Wise-Voice: the boss, its hitbox parts, sparks, waves, fields and spawn egg.
 */
public final class WiseVoiceRegistry {

    public static final String ID = "captain_wise_voice";

    public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES,
            "wukong");
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS,
            "wukong");

    /**
     * Hitbox of 4.2 by 5.6 blocks, with a tracking range of 12.
     */
    public static final RegistryObject<EntityType<WiseVoiceEntity>> BOSS = ENTITIES.register(ID,
            () -> EntityType.Builder.<WiseVoiceEntity>m_20704_(WiseVoiceEntity::new, MobCategory.MONSTER)
                    .m_20699_(4.2F, 5.6F)
                    .m_20702_(12)
                    .m_20712_(ID));

    /** Parts are created by the boss itself, never by the entity type. */
    public static final RegistryObject<EntityType<WiseVoicePart>> PART = ENTITIES.register(ID + "_part",
            () -> EntityType.Builder.<WiseVoicePart>m_20704_((type, level) -> null, MobCategory.MISC)
                    .m_20699_(1.0F, 1.0F)
                    .m_20719_()
                    .m_20698_()
                    .m_20716_()
                    .m_20702_(0)
                    .m_20712_(ID + "_part"));

    /**
     * Spark, wave and field use the same builder flags and tracking range; sparks update every 10
     * ticks, while waves and fields update every 20.
     */
    public static final RegistryObject<EntityType<WiseVoiceSpark>> SPARK = ENTITIES.register(ID + "_spark",
            () -> EntityType.Builder.<WiseVoiceSpark>m_20704_(WiseVoiceSpark::new, MobCategory.MISC)
                    .m_20699_(0.5F, 0.5F)
                    .m_20719_()
                    .m_20698_()
                    .m_20716_()
                    .m_20702_(10)
                    .m_20717_(10)
                    .m_20712_(ID + "_spark"));

    public static final RegistryObject<EntityType<WiseVoiceWave>> WAVE = ENTITIES.register(ID + "_wave",
            () -> EntityType.Builder.<WiseVoiceWave>m_20704_(WiseVoiceWave::new, MobCategory.MISC)
                    .m_20699_(0.5F, 0.5F)
                    .m_20719_()
                    .m_20698_()
                    .m_20716_()
                    .m_20702_(10)
                    .m_20717_(20)
                    .m_20712_(ID + "_wave"));

    public static final RegistryObject<EntityType<WiseVoiceField>> FIELD = ENTITIES.register(ID + "_field",
            () -> EntityType.Builder.<WiseVoiceField>m_20704_(WiseVoiceField::new, MobCategory.MISC)
                    .m_20699_(0.5F, 0.5F)
                    .m_20719_()
                    .m_20698_()
                    .m_20716_()
                    .m_20702_(10)
                    .m_20717_(20)
                    .m_20712_(ID + "_field"));

    /**
     * The two hex numbers are the egg's base and spot colours.
     */
    public static final RegistryObject<Item> SPAWN_EGG = ITEMS.register(ID + "_spawn_egg",
            () -> new ForgeSpawnEggItem(BOSS, 0x6F8088, 0xD4A640,
                    new Item.Properties()));

    /**
     * Call once during mod setup with the mod event bus. The attribute listener supplies the
     * boss's full attribute set from createAttributes, which a living entity type needs before it
     * can be spawned.
     */
    public static void register(IEventBus modBus) {
        ENTITIES.register(modBus);
        ITEMS.register(modBus);
        BossRoster.add(3, 58, BOSS);
        modBus.addListener((EntityAttributeCreationEvent event) -> event.put(BOSS.get(),
                WiseVoiceEntity.createAttributes().m_22265_()));
        modBus.addListener((BuildCreativeModeTabContentsEvent event) -> {
            // Tab keys are compared by reference, and the egg is added only to the mod's own tab.
            if (event.getTabKey() == ModCreativeTabs.WUKONG_TAB.getKey()) {
                event.accept(SPAWN_EGG);
            }
        });
    }

    private WiseVoiceRegistry() {
    }
}
