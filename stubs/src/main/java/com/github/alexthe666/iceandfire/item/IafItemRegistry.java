// Stand-in of another mod (com.github.alexthe666.iceandfire.item.IafItemRegistry), for building and running the mod without the real product: registered through Forge's stand-in registries under the mod's id.
package com.github.alexthe666.iceandfire.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class IafItemRegistry {
    public static final String MODID = "iceandfire";
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, MODID);

    /**
     * Plain Items with default properties here; Ice and Fire gives its swords and lich staff their
     * own item classes.
     */
    public static final RegistryObject<Item> DREAD_KNIGHT_SWORD = ITEMS.register("dread_knight_sword", () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> DREAD_SWORD = ITEMS.register("dread_sword", () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> EARPLUGS = ITEMS.register("earplugs", () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> LICH_STAFF = ITEMS.register("lich_staff", () -> new Item(new Item.Properties()));

    public static void register(net.minecraftforge.eventbus.api.IEventBus bus) {
        ITEMS.register(bus);
    }
}
