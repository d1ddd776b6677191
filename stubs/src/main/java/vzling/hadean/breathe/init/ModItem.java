// Stand-in of another mod (vzling.hadean.breathe.init.ModItem), for building and running the mod without the real product: registered through Forge's stand-in registries under the mod's id.
package vzling.hadean.breathe.init;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModItem {
    public static final String MODID = "hadean_breathe";
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, MODID);

    public static final RegistryObject<Item> ASH_SHIELD = ITEMS.register("ash_shield", () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> EMBER = ITEMS.register("ember", () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> FURY = ITEMS.register("fury", () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> GUARDIAN_GREATSWORD = ITEMS.register("guardian_greatsword", () -> new Item(new Item.Properties()));

    public static void register(net.minecraftforge.eventbus.api.IEventBus bus) {
        ITEMS.register(bus);
    }
}
