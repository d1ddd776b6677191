// Stand-in of another mod (com.github.alexmodguy.alexscaves.server.item.ACItemRegistry), for building and running the mod without the real product: registered through Forge's stand-in registries under the mod's id.
package com.github.alexmodguy.alexscaves.server.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ACItemRegistry {
    public static final String MODID = "alexscaves";
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, MODID);

    public static final RegistryObject<Item> GINGERBREAD_CRUMBS = ITEMS.register("gingerbread_crumbs", () -> new Item(new Item.Properties()));
    /**
     * Nothing sets what this item does here: it is a plain item with default properties and no use
     * action. In the mod, using the ink bomb throws a bomb.
     */
    public static final RegistryObject<Item> INK_BOMB = ITEMS.register("ink_bomb", () -> new Item(new Item.Properties()));
    /**
     * Nothing sets what this item does here: it is a plain item with default properties and no use
     * action. In the mod, the sugar staff is a dedicated staff item with its own use behaviour.
     */
    public static final RegistryObject<Item> SUGAR_STAFF = ITEMS.register("sugar_staff", () -> new Item(new Item.Properties()));

    public static void register(net.minecraftforge.eventbus.api.IEventBus bus) {
        ITEMS.register(bus);
    }
}
