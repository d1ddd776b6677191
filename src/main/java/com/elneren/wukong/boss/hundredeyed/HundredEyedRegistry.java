/*
 * Declares the boss entity, its projectile and effect entity types, and its summon and spawn-egg
 * items in deferred registers under the wukong namespace. register must be called with the mod
 * event bus so that these objects exist before any get call. The same call adds the boss to
 * BossRoster, supplies the boss attributes and puts both items into the mod's creative tab.
 */
package com.elneren.wukong.boss.hundredeyed;

import com.elneren.wukong.entity.boss.BossRoster;
import com.elneren.wukong.entity.boss.BossSummonItem;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class HundredEyedRegistry {

    public static final String ID = "hundred_eyed_daoist_master";

    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "wukong");
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "wukong");

    /**
     * The boss hitbox is 3.2 wide and 5.6 tall, with a client tracking range of 10 chunks.
     */
    public static final RegistryObject<EntityType<HundredEyedEntity>> BOSS = ENTITIES.register("hundred_eyed_daoist_master",
            () -> EntityType.Builder.m_20704_(HundredEyedEntity::new, MobCategory.MONSTER)
                    .m_20699_(3.2f, 5.6f).m_20702_(10).m_20712_(ID));

    /**
     * The effect types below are all fire-immune and cannot be summoned by command. Their update
     * interval rises with how rarely they change: 1 tick for the projectile, sword and sigil, 2
     * for the crawler, 10 for the realm and 20 for the poison pool.
     */
    public static final RegistryObject<EntityType<HundredEyedProjectile>> PROJECTILE = ENTITIES.register("hundred_eyed_daoist_master_projectile",
            () -> EntityType.Builder.<HundredEyedProjectile>m_20704_(HundredEyedProjectile::new, MobCategory.MISC)
                    .m_20699_(0.5f, 0.5f).m_20698_().m_20719_().m_20702_(8).m_20717_(1).m_20712_(ID + "_projectile"));

    public static final RegistryObject<EntityType<FlyingSwordEntity>> FLYING_SWORD = ENTITIES.register("hundred_eyed_daoist_master_flying_sword",
            () -> EntityType.Builder.<FlyingSwordEntity>m_20704_(FlyingSwordEntity::new, MobCategory.MISC)
                    .m_20699_(0.5f, 0.5f).m_20698_().m_20719_().m_20702_(8).m_20717_(1)
                    .m_20712_(ID + "_flying_sword"));

    public static final RegistryObject<EntityType<SigilEntity>> SIGIL = ENTITIES.register("hundred_eyed_daoist_master_sigil",
            () -> EntityType.Builder.<SigilEntity>m_20704_(SigilEntity::new, MobCategory.MISC)
                    .m_20699_(0.5f, 0.1f).m_20698_().m_20719_().m_20702_(8).m_20717_(1).m_20712_(ID + "_sigil"));

    public static final RegistryObject<EntityType<GoldenRealmEntity>> REALM = ENTITIES.register("hundred_eyed_daoist_master_realm",
            () -> EntityType.Builder.<GoldenRealmEntity>m_20704_(GoldenRealmEntity::new, MobCategory.MISC)
                    .m_20699_(1f, 1f).m_20698_().m_20719_().m_20702_(16).m_20717_(10).m_20712_(ID + "_realm"));

    public static final RegistryObject<EntityType<PoisonPoolEntity>> POISON = ENTITIES.register("hundred_eyed_daoist_master_poison",
            () -> EntityType.Builder.<PoisonPoolEntity>m_20704_(PoisonPoolEntity::new, MobCategory.MISC)
                    .m_20699_(1f, 0.2f).m_20698_().m_20719_().m_20702_(8).m_20717_(20).m_20712_(ID + "_poison"));

    public static final RegistryObject<EntityType<LightningCrawlerEntity>> CRAWLER = ENTITIES.register("hundred_eyed_daoist_master_crawler",
            () -> EntityType.Builder.<LightningCrawlerEntity>m_20704_(LightningCrawlerEntity::new, MobCategory.MISC)
                    .m_20699_(0.5f, 0.5f).m_20698_().m_20719_().m_20702_(8).m_20717_(2)
                    .m_20712_(ID + "_crawler"));

    /**
     * An epic-rarity item bound to BOSS that stacks to 16.
     */
    public static final RegistryObject<Item> SUMMON = ITEMS.register("hundred_eyed_daoist_master_date_tea",
            () -> new BossSummonItem(BOSS, new Item.Properties().m_41497_(Rarity.EPIC).m_41487_(16)));

    public static final RegistryObject<Item> SPAWN_EGG = ITEMS.register("hundred_eyed_daoist_master_spawn_egg",
            () -> new ForgeSpawnEggItem(BOSS, 0x4A4452, 0xE0B84A,
                    new Item.Properties()));

    /**
     * Both deferred registers must be attached here, or none of the RegistryObject get calls will
     * resolve.
     */
    public static void register(IEventBus modBus) {
        ENTITIES.register(modBus);
        ITEMS.register(modBus);
        BossRoster.add(4, 90, BOSS);
        modBus.addListener((EntityAttributeCreationEvent e) ->
                e.put(BOSS.get(), HundredEyedEntity.createAttributes().m_22265_()));
        modBus.addListener((net.minecraftforge.event.BuildCreativeModeTabContentsEvent e) -> {
            // The key check limits these items to the mod's own tab, so other tabs are left
            // unchanged.
            if (e.getTabKey() == com.elneren.wukong.registry.ModCreativeTabs.WUKONG_TAB.getKey()) {
                e.accept(SUMMON);
                e.accept(SPAWN_EGG);
            }
        });
    }

    private HundredEyedRegistry() {}
}
