/*
 * Registers six stone weapons, two plain items and three entity types through two deferred
 * registers under the "wukong" namespace. Each RegistryObject field is created when the class
 * loads, but its supplier builds the item or entity type only after register has attached the
 * matching register to the mod bus. The weapons share one carrier class and differ by effect and
 * spear flag.
 */
package com.elneren.wukong.weapon.stone;

import com.elneren.wukong.registry.ModCreativeTabs;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * The Stone weapons, their companion items and their entities, registered as one unit.
 * <p>
 * {@link #register} only takes effect on its first call; it also adds the creative-tab listener
 * that lists the six weapons.
 */
public final class StoneStaves {

    /**
     * Entries added here reach the game only once register hands this register to the mod event
     * bus, so the fields below cannot be resolved before then.
     */
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "wukong");
    /**
     * Entity types are built lazily by the suppliers further down, each ending with a call that
     * repeats the namespaced id.
     */
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "wukong");

    // --- Weapons ---

    public static final RegistryObject<StoneWeaponItem> CLOUD_PATTERNED_STONE_STAFF =
            ITEMS.register("cloud_patterned_stone_staff",
                    () -> new StoneWeaponItem("cloud_patterned_stone_staff", new CloudPatternedEffect(),
                            new Item.Properties(), false));

    /**
     * Each weapon's supplier creates a fresh effect instance, and all non-spear weapons pass false
     * as the last argument.
     */
    public static final RegistryObject<StoneWeaponItem> STAFF_OF_BLAZING_KARMA =
            ITEMS.register("staff_of_blazing_karma",
                    () -> new StoneWeaponItem("staff_of_blazing_karma", new BlazingKarmaEffect(),
                            new Item.Properties(), false));

    public static final RegistryObject<StoneWeaponItem> DARK_IRON_STAFF =
            ITEMS.register("dark_iron_staff",
                    () -> new StoneWeaponItem("dark_iron_staff", new DarkIronEffect(),
                            new Item.Properties(), false));

    public static final RegistryObject<StoneWeaponItem> SPIKESHAFT_STAFF =
            ITEMS.register("spikeshaft_staff",
                    () -> new StoneWeaponItem("spikeshaft_staff", new SpikeshaftEffect(),
                            new Item.Properties(), false));

    public static final RegistryObject<StoneWeaponItem> QING_MALLET =
            ITEMS.register("qing_mallet",
                    () -> new StoneWeaponItem("qing_mallet", new QingMalletEffect(),
                            new Item.Properties(), false));

    /** The only spear among the Stone weapons. */
    public static final RegistryObject<StoneWeaponItem> CHU_BAI_SPEAR =
            ITEMS.register("chu_bai_spear",
                    () -> new StoneWeaponItem("chu_bai_spear", new ChuBaiEffect(),
                            new Item.Properties(), true));

    // --- Companion items (non-stacking) ---

    public static final RegistryObject<Item> QING_GROUND_SPIKE = ITEMS.register("qing_ground_spike",
            () -> new Item(new Item.Properties().m_41487_(1)));

    /**
     * Shares its registry name with the QING_HEAD entity type below; the two sit in separate
     * registries, so the names do not clash.
     */
    public static final RegistryObject<Item> QING_MALLET_HEAD = ITEMS.register("qing_mallet_head",
            () -> new Item(new Item.Properties().m_41487_(1)));

    // --- Entities ---

    public static final RegistryObject<EntityType<LavaBurstEntity>> LAVA_BURST = ENTITIES.register("blazing_karma_lava",
            () -> EntityType.Builder.<LavaBurstEntity>m_20704_(LavaBurstEntity::new, MobCategory.MISC)
                    .m_20699_(1.0F, 0.2F).m_20698_().m_20719_().m_20702_(10).m_20717_(5)
                    .m_20712_("wukong:blazing_karma_lava"));

    /**
     * The id string in the last builder call repeats the namespace and registry name, so a rename
     * must change both.
     */
    public static final RegistryObject<EntityType<QingSpikesEntity>> QING_SPIKES = ENTITIES.register("qing_mallet_spikes",
            () -> EntityType.Builder.<QingSpikesEntity>m_20704_(QingSpikesEntity::new, MobCategory.MISC)
                    .m_20699_(1.0F, 0.5F).m_20698_().m_20702_(10).m_20717_(2)
                    .m_20712_("wukong:qing_mallet_spikes"));

    public static final RegistryObject<EntityType<QingHeadEntity>> QING_HEAD = ENTITIES.register("qing_mallet_head",
            () -> EntityType.Builder.<QingHeadEntity>m_20704_(QingHeadEntity::new, MobCategory.MISC)
                    .m_20699_(0.5F, 0.5F).m_20698_().m_20702_(10).m_20717_(2)
                    .m_20712_("wukong:qing_mallet_head"));

    /**
     * Set before anything is attached, so every later call to register returns at the first check.
     */
    private static boolean registered = false;

    private StoneStaves() {
    }

    /**
     * Attaches both deferred registers and the tab listener; the guard keeps them from being
     * attached to the bus a second time.
     */
    public static void register(IEventBus modBus) {
        if (registered) return;
        registered = true;
        ITEMS.register(modBus);
        ENTITIES.register(modBus);
        modBus.addListener((BuildCreativeModeTabContentsEvent event) -> {
            // Only the mod's own tab gets entries, and every other tab built on the bus passes
            // through untouched.
            if (event.getTabKey() == ModCreativeTabs.WUKONG_TAB.getKey()) {
                // Weapons appear in the tab in this order, while the two companion items and the
                // entities are added to no tab here.
                event.accept(CLOUD_PATTERNED_STONE_STAFF);
                event.accept(STAFF_OF_BLAZING_KARMA);
                event.accept(DARK_IRON_STAFF);
                event.accept(SPIKESHAFT_STAFF);
                event.accept(QING_MALLET);
                event.accept(CHU_BAI_SPEAR);
            }
        });
    }
}
