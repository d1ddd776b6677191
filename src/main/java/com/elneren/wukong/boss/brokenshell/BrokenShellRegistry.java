/*
 * Registers under the "wukong" namespace the broken shell boss, five companion entity types, a
 * birthstone shard summon item and a spawn egg, all named from ID. register(modBus) must be called
 * once with the mod event bus. It attaches both deferred registers, adds the boss to BossRoster,
 * and adds listeners that supply attribute sets for the boss and clone and put the two items in
 * the mod's creative tab. The RegistryObject fields resolve only after the registers fire, so
 * get() calls on them belong in those listeners or later.
 */
package com.elneren.wukong.boss.brokenshell;

import com.elneren.wukong.entity.boss.BossRoster;
import com.elneren.wukong.entity.boss.BossSummonItem;
import com.elneren.wukong.registry.ModCreativeTabs;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Registration for the broken shell boss: the boss itself, its flung staff, the clones,
 * the afterimages, the fire ring and the ground wave, plus its summon item and spawn egg.
 */
public final class BrokenShellRegistry {
    private BrokenShellRegistry() {}

    /**
     * Base name for every entry: the other seven append a suffix to it, so changing it renames all
     * eight registry entries at once.
     */
    public static final String ID = "great_sage_broken_shell";

    /**
     * Both registers need attaching to the mod bus in register(); until then none of the suppliers
     * below are run.
     */
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "wukong");
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "wukong");

    /**
     * The supplier runs when the registry event fires, not at class load, and the name passed last
     * repeats the registry name.
     */
    public static final RegistryObject<EntityType<BrokenShellEntity>> BOSS = ENTITIES.register(ID,
            () -> EntityType.Builder.m_20704_(BrokenShellEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.95F, 2.55F) // a warrior taller than any mortal
                    .m_20719_()
                    .m_20702_(10)
                    .m_20712_(ID));

    /**
     * The staff and clone chains carry an extra m_20717_(1) call that the afterimage, fire ring
     * and wave chains lack.
     */
    public static final RegistryObject<EntityType<BrokenShellStaffEntity>> STAFF = ENTITIES.register(ID + "_staff",
            () -> EntityType.Builder.<BrokenShellStaffEntity>m_20704_(BrokenShellStaffEntity::new, MobCategory.MISC)
                    .m_20699_(0.6F, 0.6F)
                    .m_20719_()
                    .m_20702_(8)
                    .m_20717_(1)
                    .m_20712_(ID + "_staff"));

    public static final RegistryObject<EntityType<BrokenShellCloneEntity>> CLONE = ENTITIES.register(ID + "_clone",
            () -> EntityType.Builder.<BrokenShellCloneEntity>m_20704_(BrokenShellCloneEntity::new, MobCategory.MISC)
                    .m_20699_(0.9F, 2.4F)
                    .m_20719_()
                    .m_20702_(8)
                    .m_20717_(1)
                    .m_20712_(ID + "_clone"));

    public static final RegistryObject<EntityType<BrokenShellAfterimageEntity>> AFTERIMAGE = ENTITIES.register(ID + "_afterimage",
            () -> EntityType.Builder.<BrokenShellAfterimageEntity>m_20704_(BrokenShellAfterimageEntity::new, MobCategory.MISC)
                    .m_20699_(0.9F, 2.4F)
                    .m_20719_()
                    .m_20702_(8)
                    .m_20712_(ID + "_afterimage"));

    public static final RegistryObject<EntityType<BrokenShellFireRingEntity>> FIRE_RING = ENTITIES.register(ID + "_fire_ring",
            () -> EntityType.Builder.<BrokenShellFireRingEntity>m_20704_(BrokenShellFireRingEntity::new, MobCategory.MISC)
                    .m_20699_(0.1F, 0.1F)
                    .m_20719_()
                    .m_20702_(10)
                    .m_20712_(ID + "_fire_ring"));

    public static final RegistryObject<EntityType<BrokenShellWaveEntity>> WAVE = ENTITIES.register(ID + "_wave",
            () -> EntityType.Builder.<BrokenShellWaveEntity>m_20704_(BrokenShellWaveEntity::new, MobCategory.MISC)
                    .m_20699_(0.1F, 0.1F)
                    .m_20719_()
                    .m_20702_(8)
                    .m_20712_(ID + "_wave"));

    /**
     * Passing the BOSS holder rather than BOSS.get() keeps this supplier from depending on the
     * entity type being resolved at the moment it runs.
     */
    public static final RegistryObject<Item> SUMMON = ITEMS.register(ID + "_birthstone_shard",
            () -> new BossSummonItem(BOSS, new Item.Properties().m_41497_(Rarity.EPIC).m_41487_(16)));

    /**
     * The two hex values are the egg's base and spot colors.
     */
    public static final RegistryObject<Item> SPAWN_EGG = ITEMS.register(ID + "_spawn_egg",
            () -> new ForgeSpawnEggItem(BOSS, 0x3B2A1E, 0xE0A93C, new Item.Properties()));

    /**
     * Call once during mod construction; a second call would register every entry twice.
     */
    public static void register(IEventBus modBus) {
        ENTITIES.register(modBus);
        ITEMS.register(modBus);
        BossRoster.add(6, 90, BOSS);
        modBus.addListener((EntityAttributeCreationEvent event) -> {
            // Only BOSS and CLONE get attribute sets here; the staff and wave types extend plain
            // Entity and need none.
            event.put(BOSS.get(), BrokenShellEntity.createAttributes().m_22265_());
            event.put(CLONE.get(), BrokenShellCloneEntity.createAttributes().m_22265_());
        });
        modBus.addListener((BuildCreativeModeTabContentsEvent event) -> {
            // Every tab fires this event, so the key check keeps both items out of all tabs but
            // the mod's own.
            if (event.getTabKey() == ModCreativeTabs.WUKONG_TAB.getKey()) {
                event.accept(SUMMON);
                event.accept(SPAWN_EGG);
            }
        });
    }
}
