// Stand-in of another mod (com.legacy.rediscovered.registry.RediscoveredItems), for building and running the mod without the real product: registered through Forge's stand-in registries under the mod's id.
package com.legacy.rediscovered.registry;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class RediscoveredItems {
    public static final String MODID = "rediscovered";
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, MODID);

    public static final Item purple_arrow = new Item(new Item.Properties());
    static { ITEMS.register("purple_arrow", () -> purple_arrow); }

    public static void register(net.minecraftforge.eventbus.api.IEventBus bus) {
        ITEMS.register(bus);
    }
}
