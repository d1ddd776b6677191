// Stand-in of another mod (net.mcreator.terramity.init.TerramityModBlocks), for building and running the mod without the real product: registered through Forge's stand-in registries under the mod's id.
package net.mcreator.terramity.init;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class TerramityModBlocks {
    public static final String MODID = "terramity";
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, MODID);

    /**
     * In this stub every block is a bare Block with the same default properties, so no block has
     * shape, light or behaviour of its own.
     */
    public static final RegistryObject<Block> BRIMSLAG = BLOCKS.register("brimslag", () -> new Block(BlockBehaviour.Properties.m_284310_()));
    public static final RegistryObject<Block> GNOME_STATUE = BLOCKS.register("gnome_statue", () -> new Block(BlockBehaviour.Properties.m_284310_()));
    public static final RegistryObject<Block> OFFERING_PEDESTAL = BLOCKS.register("offering_pedestal", () -> new Block(BlockBehaviour.Properties.m_284310_()));
    public static final RegistryObject<Block> OMEN_LAMP = BLOCKS.register("omen_lamp", () -> new Block(BlockBehaviour.Properties.m_284310_()));
    public static final RegistryObject<Block> REINFORCED_BLACKSTONE_TILES = BLOCKS.register("reinforced_blackstone_tiles", () -> new Block(BlockBehaviour.Properties.m_284310_()));
    public static final RegistryObject<Block> SOUL_LAMP = BLOCKS.register("soul_lamp", () -> new Block(BlockBehaviour.Properties.m_284310_()));
    public static final RegistryObject<Block> STYGIAN_BLOOD = BLOCKS.register("stygian_blood", () -> new Block(BlockBehaviour.Properties.m_284310_()));

    public static void register(net.minecraftforge.eventbus.api.IEventBus bus) {
        // The blocks exist only after this register call has been made on the mod event bus.
        BLOCKS.register(bus);
    }
}
