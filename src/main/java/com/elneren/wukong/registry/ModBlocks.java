/*
 * Declares two blocks and a block item for each, through two deferred registers under the wukong
 * namespace. The suppliers run only when Forge fires registration, which happens after register
 * has attached both registers to the mod event bus. Because blocks are registered before items,
 * each item supplier can safely call get on its block.
 */
package com.elneren.wukong.registry;

import com.elneren.wukong.block.KeeperShrineBlock;
import com.elneren.wukong.journey.JourneyStoneBlock;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Blocks and their block items.
 */
public final class ModBlocks {
    /**
     * This ITEMS register is separate from ModItems.ITEMS. Both feed the same item registry under
     * wukong, so an id used in one must not appear in the other.
     */
    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "wukong");
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "wukong");

    /**
     * The lambda given to m_60953_ ignores its state argument, so every state of this block gets
     * 10. The shrine's chain also includes m_60955_, which the journey stone's chain leaves out.
     */
    public static final RegistryObject<Block> KEEPER_SHRINE = BLOCKS.register("keeper_shrine",
            () -> new KeeperShrineBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283947_)
                    .m_60913_(2.5F, 6.0F).m_60999_().m_60918_(SoundType.f_56742_)
                    .m_60955_()
                    .m_60953_(s -> 10)));

    /**
     * KEEPER_SHRINE.get() only succeeds inside this supplier, which runs after blocks are
     * registered. Calling it at class load would throw because the block is not present yet.
     */
    public static final RegistryObject<Item> KEEPER_SHRINE_ITEM = ITEMS.register("keeper_shrine",
            () -> new BlockItem(KEEPER_SHRINE.get(), new Item.Properties().m_41497_(Rarity.RARE)));

    /**
     * The journey stone's lambda likewise returns 8 for every state.
     */
    public static final RegistryObject<Block> JOURNEY_STONE = BLOCKS.register("journey_stone",
            () -> new JourneyStoneBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283832_)
                    .m_60913_(2.0F, 6.0F).m_60999_().m_60918_(SoundType.f_56742_)
                    .m_60953_(s -> 8)));

    public static final RegistryObject<Item> JOURNEY_STONE_ITEM = ITEMS.register("journey_stone",
            () -> new BlockItem(JOURNEY_STONE.get(), new Item.Properties().m_41497_(Rarity.RARE)));

    /**
     * Must run during mod construction, before the registration events fire. Without it, neither
     * the blocks nor their items are created, and every get on these handles fails.
     */
    public static void register(IEventBus modBus) {
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
    }

    private ModBlocks() {
    }
}
