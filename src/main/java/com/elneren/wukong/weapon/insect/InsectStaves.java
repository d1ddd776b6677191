/*
 * Registers the five insect staves through a DeferredRegister and adds them to WUKONG_TAB. Each
 * staff is built lazily with its own InsectEffect factory. register must receive the mod event
 * bus. The registered flag makes any later call do nothing, so the deferred register and the tab
 * listener are attached to a bus only once.
 */
package com.elneren.wukong.weapon.insect;

import com.elneren.wukong.registry.ModCreativeTabs;
import com.elneren.wukong.weapon.StaffWeaponItem;

import net.minecraft.world.item.Item;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * 虫系棍的物品注册，并把它们加入悟空的创造模式物品栏。
 */
public final class InsectStaves {

    /**
     * Items are created only when this deferred register runs on the bus, so the RegistryObject
     * fields hold no item before then.
     */
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "wukong");

    public static final RegistryObject<StaffWeaponItem> CHITIN_STAFF = ITEMS.register("chitin_staff",
            () -> new StaffWeaponItem("chitin_staff", InsectEffect.chitin(), new Item.Properties()));

    public static final RegistryObject<StaffWeaponItem> SPIDER_CELESTIAL_STAFF = ITEMS.register("spider_celestial_staff",
            () -> new StaffWeaponItem("spider_celestial_staff", InsectEffect.spiderCelestial(), new Item.Properties()));

    /**
     * FubanSpines compares the held item with this entry to choose between the attack attribute
     * and hitDamage.
     */
    public static final RegistryObject<StaffWeaponItem> ADEPT_SPINE_SHOOTING_FUBAN_STAFF = ITEMS.register("adept_spine_shooting_fuban_staff",
            () -> new StaffWeaponItem("adept_spine_shooting_fuban_staff", InsectEffect.fuban(), new Item.Properties()));

    public static final RegistryObject<StaffWeaponItem> VISIONARY_CENTIPEDE_STAFF = ITEMS.register("visionary_centipede_staff",
            () -> new StaffWeaponItem("visionary_centipede_staff", InsectEffect.visionaryCentipede(),
                    new Item.Properties()));

    public static final RegistryObject<StaffWeaponItem> LEECHING_CENTIPEDE_STAFF = ITEMS.register("leeching_centipede_staff",
            () -> new StaffWeaponItem("leeching_centipede_staff", InsectEffect.leechingCentipede(),
                    new Item.Properties()));

    /**
     * A plain static flag with no synchronization; it only blocks a second register call.
     */
    private static boolean registered;

    /** 注册物品与创造模式物品栏监听；重复调用无效。 */
    public static void register(IEventBus modBus) {
        if (registered) {
            return;
        }
        registered = true;
        ITEMS.register(modBus);
        // Checks the tab key so the staves go only into WUKONG_TAB, in the listed order, and not
        // into every tab the event fires for.
        modBus.addListener((BuildCreativeModeTabContentsEvent event) -> {
            if (event.getTabKey() == ModCreativeTabs.WUKONG_TAB.getKey()) {
                event.accept(CHITIN_STAFF);
                event.accept(SPIDER_CELESTIAL_STAFF);
                event.accept(ADEPT_SPINE_SHOOTING_FUBAN_STAFF);
                event.accept(VISIONARY_CENTIPEDE_STAFF);
                event.accept(LEECHING_CENTIPEDE_STAFF);
            }
        });
    }

    private InsectStaves() {
    }
}
