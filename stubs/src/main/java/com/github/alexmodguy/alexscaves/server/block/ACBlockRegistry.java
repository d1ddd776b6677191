// Stand-in of another mod (com.github.alexmodguy.alexscaves.server.block.ACBlockRegistry), for building and running the mod without the real product: registered through Forge's stand-in registries under the mod's id.
package com.github.alexmodguy.alexscaves.server.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ACBlockRegistry {
    public static final String MODID = "alexscaves";
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, MODID);

    /**
     * Every block here is a plain block with default properties, unlike the real ones, which are
     * their own block classes with their own behaviour.
     */
    public static final RegistryObject<Block> ACID = BLOCKS.register("acid", () -> new Block(BlockBehaviour.Properties.m_284310_()));
    public static final RegistryObject<Block> AZURE_MAGNET = BLOCKS.register("azure_magnet", () -> new Block(BlockBehaviour.Properties.m_284310_()));
    public static final RegistryObject<Block> CANDY_CANE = BLOCKS.register("candy_cane", () -> new Block(BlockBehaviour.Properties.m_284310_()));
    public static final RegistryObject<Block> CURLY_FERN = BLOCKS.register("curly_fern", () -> new Block(BlockBehaviour.Properties.m_284310_()));
    public static final RegistryObject<Block> FIDDLEHEAD = BLOCKS.register("fiddlehead", () -> new Block(BlockBehaviour.Properties.m_284310_()));
    public static final RegistryObject<Block> FISSURE_PRIMAL_MAGMA = BLOCKS.register("fissure_primal_magma", () -> new Block(BlockBehaviour.Properties.m_284310_()));
    public static final RegistryObject<Block> NUCLEAR_BOMB = BLOCKS.register("nuclear_bomb", () -> new Block(BlockBehaviour.Properties.m_284310_()));
    public static final RegistryObject<Block> SCARLET_MAGNET = BLOCKS.register("scarlet_magnet", () -> new Block(BlockBehaviour.Properties.m_284310_()));
    public static final RegistryObject<Block> WASTE_DRUM = BLOCKS.register("waste_drum", () -> new Block(BlockBehaviour.Properties.m_284310_()));

    public static void register(net.minecraftforge.eventbus.api.IEventBus bus) {
        BLOCKS.register(bus);
    }
}
