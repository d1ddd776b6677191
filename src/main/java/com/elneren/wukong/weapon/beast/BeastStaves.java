package com.elneren.wukong.weapon.beast;

import com.elneren.wukong.registry.ModCreativeTabs;
import com.elneren.wukong.weapon.StaffEffect;
import com.elneren.wukong.weapon.StaffWeaponItem;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Registry for the four Beast staves, the mountain-splitting axe item and the entity that
 * backs the falling axe.
 * <p>
 * {@link #register(IEventBus)} wires the registries and appends the staves to the Wukong
 * creative tab. Calling it more than once has no further effect.
 */
public final class BeastStaves {

    /**
     * Holds only static registry fields and is never instantiated.
     */
    private BeastStaves() {
    }

    /** Registry for the Beast staves themselves. */
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "wukong");

    /** Registry for the Beast entities. */
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "wukong");

    /** Wind-Bear Staff. */
    public static final RegistryObject<StaffWeaponItem> WIND_BEAR_STAFF =
            ITEMS.register("wind_bear_staff", () -> new StaffWeaponItem("wind_bear_staff",
                    new WindBearEffect(), new Item.Properties()));

    /** Rat-Sage Staff. */
    public static final RegistryObject<StaffWeaponItem> RAT_SAGE_STAFF =
            ITEMS.register("rat_sage_staff", () -> new StaffWeaponItem("rat_sage_staff",
                    new RatSageEffect(), new Item.Properties()));

    /** Bishui-Beast Staff: carries no staff effect. */
    public static final RegistryObject<StaffWeaponItem> BISHUI_BEAST_STAFF =
            ITEMS.register("bishui_beast_staff", () -> new StaffWeaponItem("bishui_beast_staff",
                    StaffEffect.NONE, new Item.Properties()));

    /** Fanged-Cyan Staff. */
    public static final RegistryObject<StaffWeaponItem> FANGED_CYAN_STAFF =
            ITEMS.register("fanged_cyan_staff", () -> new StaffWeaponItem("fanged_cyan_staff",
                    new FangedCyanEffect(), new Item.Properties()));

    /** The mountain-splitting axe item (single stack). */
    public static final RegistryObject<Item> MOUNTAIN_AXE_ITEM =
            ITEMS.register("mountain_splitting_axe",
                    () -> new Item(new Item.Properties().m_41487_(1)));

    /** The falling mountain-splitting axe. */
    public static final RegistryObject<EntityType<MountainAxeEntity>> MOUNTAIN_AXE =
            ENTITIES.register("mountain_splitting_axe",
                    () -> EntityType.Builder.<MountainAxeEntity>m_20704_(MountainAxeEntity::new, MobCategory.MISC)
                            .m_20699_(0.6F, 0.6F).m_20698_().m_20702_(12).m_20717_(2)
                            .m_20712_("wukong:mountain_splitting_axe"));

    /**
     * Static, so one guard covers every call to register, whichever bus is passed.
     */
    private static boolean registered = false;

    /** Registers the item and entity registries and appends the staves to the Wukong tab. */
    public static void register(IEventBus modBus) {
        // The flag is set before anything is attached, so a second call returns at once. Without
        // it, each call would attach both registers again and add another tab listener, so every
        // staff would be listed once more per call.
        if (registered) return;
        registered = true;
        ITEMS.register(modBus);
        ENTITIES.register(modBus);
        modBus.addListener((BuildCreativeModeTabContentsEvent event) -> {
            // Only the Wukong tab gets entries; events for other tabs add nothing.
            if (event.getTabKey() == ModCreativeTabs.WUKONG_TAB.getKey()) {
                // Staves are accepted in this order. The axe item is not put in any tab here.
                event.accept(WIND_BEAR_STAFF);
                event.accept(RAT_SAGE_STAFF);
                event.accept(BISHUI_BEAST_STAFF);
                event.accept(FANGED_CYAN_STAFF);
            }
        });
    }
}
