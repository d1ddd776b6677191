// Stand-in of another mod (io.redspace.ironsspellbooks.registries.ItemRegistry), for building and running the mod without the real product: registered through Forge's stand-in registries under the mod's id.
package io.redspace.ironsspellbooks.registries;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ItemRegistry {
    public static final String MODID = "irons_spellbooks";
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, MODID);

    /**
     * Bare items with default properties in this stub, unlike Iron's, where both are melee
     * weapons.
     */
    public static final RegistryObject<Item> DECREPIT_SCYTHE = ITEMS.register("decrepit_scythe", () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> HELLRAZOR = ITEMS.register("hellrazor", () -> new Item(new Item.Properties()));

    public static void register(net.minecraftforge.eventbus.api.IEventBus bus) {
        ITEMS.register(bus);
    }
}
