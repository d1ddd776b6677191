package com.elneren.wukong.weapon;

import com.elneren.wukong.gourd.GourdStats;
import com.elneren.wukong.registry.ModCreativeTabs;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * The staff items and weapon materials; registering them also sets up the
 * staff network, the gourd's Focus hook and the creative tab entries.
 */
public final class WeaponRegistry {
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "wukong");

    /** The raw weapon materials, by Materials. */
    public static final Map<Materials, RegistryObject<Item>> MATERIALS = new EnumMap<>(Materials.class);

    static {
        // Every material is registered under its own id(), and a repeated id fails registration.
        // This block runs before WILLOW_WOOD_STAFF is registered.
        for (Materials m : Materials.values()) {
            MATERIALS.put(m, ITEMS.register(m.id(), () -> new MaterialItem(m, new Item.Properties())));
        }
    }

    public static Item material(Materials m) {
        // This only works once the item registry has been filled. Calling it earlier fails.
        return MATERIALS.get(m).get();
    }

    /** The Willow Wood Staff (the game's starting staff). */
    public static final RegistryObject<StaffWeaponItem> WILLOW_WOOD_STAFF = ITEMS.register("willow_wood_staff",
        () -> new StaffWeaponItem("willow_wood_staff", StaffEffect.NONE, new Item.Properties()));

    private static boolean registered;

    public static void register(IEventBus modBus) {
        // A second ITEMS.register on the bus would fail, and the hooks below only need setting
        // once.
        if (registered) {
            return;
        }
        registered = true;
        ITEMS.register(modBus);
        WeaponNetwork.register();
        // lets the gourd code hand Focus to a player
        GourdStats.FOCUS = (player, amount) -> Focus.gain(player, amount.intValue());
        modBus.addListener((BuildCreativeModeTabContentsEvent e) -> {
            // The tab lists the staff first, then the materials in enum order.
            if (e.getTabKey() == ModCreativeTabs.WUKONG_TAB.getKey()) {
                e.accept(WILLOW_WOOD_STAFF);
                for (Materials m : Materials.values()) {
                    e.accept(MATERIALS.get(m));
                }
            }
        });
    }

    private WeaponRegistry() {
    }
}
