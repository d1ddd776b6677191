// Stand-in of another mod (net.mcreator.terramity.init.TerramityModItems), for building and running the mod without the real product: registered through Forge's stand-in registries under the mod's id.
package net.mcreator.terramity.init;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class TerramityModItems {
    public static final String MODID = "terramity";
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, MODID);

    public static final RegistryObject<Item> RED_GNOME_HAT_HELMET = ITEMS.register("red_gnome_hat_helmet", () -> new Item(new Item.Properties()));

    public static void register(net.minecraftforge.eventbus.api.IEventBus bus) {
        ITEMS.register(bus);
    }
}
