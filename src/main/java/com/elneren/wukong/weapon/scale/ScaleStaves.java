/*
 * Registers five staff items under the "wukong" namespace, each built around its own weapon effect
 * object, and lists them in the mod's creative tab. Calling register with the mod event bus
 * attaches the deferred register and the tab listener, and a flag makes any later call return
 * early. The tab listener adds the staves only to the mod's own tab.
 */
package com.elneren.wukong.weapon.scale;

import com.elneren.wukong.registry.ModCreativeTabs;
import com.elneren.wukong.weapon.StaffWeaponItem;

import net.minecraft.world.item.Item;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * The five scale staves — items and creative-tab wiring;
 * every behavior lives in their weapon effect instances.
 */
public final class ScaleStaves {

    private ScaleStaves() {}

    /**
     * The item suppliers below run only when the item registry event fires on the bus given to
     * register; until then these RegistryObjects hold no item.
     */
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "wukong");

    /**
     * Each supplier constructs a new effect instance, so no two staves share an effect object.
     */
    public static final RegistryObject<StaffWeaponItem> TWIN_SERPENTS_STAFF = ITEMS.register("twin_serpents_staff",
            () -> new StaffWeaponItem("twin_serpents_staff",
                    new TwinSerpentsEffect(),
                    new Item.Properties()));
    public static final RegistryObject<StaffWeaponItem> KANG_JIN_STAFF = ITEMS.register("kang_jin_staff",
            () -> new StaffWeaponItem("kang_jin_staff",
                    new KangJinEffect(),
                    new Item.Properties()));
    public static final RegistryObject<StaffWeaponItem> STORMFLASH_LOONG_STAFF = ITEMS.register("stormflash_loong_staff",
            () -> new StaffWeaponItem("stormflash_loong_staff",
                    new StormflashEffect(),
                    new Item.Properties()));
    public static final RegistryObject<StaffWeaponItem> LOONGWREATHE_STAFF = ITEMS.register("loongwreathe_staff",
            () -> new StaffWeaponItem("loongwreathe_staff",
                    new LoongwreatheEffect(),
                    new Item.Properties()));
    public static final RegistryObject<StaffWeaponItem> GOLDEN_LOONG_STAFF = ITEMS.register("golden_loong_staff",
            () -> new StaffWeaponItem("golden_loong_staff",
                    new GoldenLoongEffect(),
                    new Item.Properties()));

    /**
     * Set on the first call so a second call cannot attach the same deferred register or tab
     * listener to the bus again.
     */
    private static boolean registered;

    public static void register(IEventBus modBus) {
        if (registered) return;
        registered = true;
        ITEMS.register(modBus);
        modBus.addListener(ScaleStaves::onBuildTab);
    }

    private static void onBuildTab(BuildCreativeModeTabContentsEvent event) {
        // Events for every other tab return here; the staves are added in the order accepted
        // below.
        if (event.getTabKey() != ModCreativeTabs.WUKONG_TAB.getKey()) return;
        event.accept(TWIN_SERPENTS_STAFF);
        event.accept(KANG_JIN_STAFF);
        event.accept(STORMFLASH_LOONG_STAFF);
        event.accept(LOONGWREATHE_STAFF);
        event.accept(GOLDEN_LOONG_STAFF);
    }
}
