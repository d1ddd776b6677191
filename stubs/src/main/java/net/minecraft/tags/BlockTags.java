// Stand-in of Minecraft 1.20.1 (net.minecraft.tags.BlockTags), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.tags;

import net.minecraft.core.HolderTags;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public class BlockTags {
    /**
     * The game's leaves tag also holds flowering_azalea_leaves.
     */
    public static final TagKey<Block> f_13035_ = create("leaves", "oak_leaves", "spruce_leaves", "birch_leaves", "jungle_leaves", "acacia_leaves", "dark_oak_leaves", "mangrove_leaves", "cherry_leaves", "azalea_leaves");
    /**
     * The game's logs also take in the wood and stripped variants and the crimson and warped
     * stems.
     */
    public static final TagKey<Block> f_13106_ = create("logs", "oak_log", "spruce_log", "birch_log", "jungle_log", "acacia_log", "dark_oak_log", "mangrove_log", "cherry_log");
    public static final TagKey<Block> f_13041_ = create("flowers", "dandelion", "poppy", "blue_orchid", "allium", "azure_bluet", "red_tulip", "orange_tulip", "white_tulip", "pink_tulip", "oxeye_daisy", "cornflower", "lily_of_the_valley", "sunflower", "lilac", "rose_bush", "peony");
    public static final TagKey<Block> f_13072_ = create("beehives", "bee_nest", "beehive");
    public static final TagKey<Block> f_13073_ = create("crops", "wheat", "carrots", "potatoes", "beetroots", "melon_stem", "pumpkin_stem");
    public static final TagKey<Block> f_13074_ = create("bee_growables", "wheat", "carrots", "potatoes", "beetroots", "melon_stem", "pumpkin_stem", "sweet_berry_bush");
    public static final TagKey<Block> f_13069_ = create("wither_immune", "barrier", "bedrock", "end_portal", "end_portal_frame", "end_gateway", "command_block", "structure_block", "jigsaw", "moving_piston");
    public static final TagKey<Block> f_215822_ = create("dragon_transparent", "light", "fire", "soul_fire");
    public static final TagKey<Block> f_13046_ = create("enderman_holdable", "grass_block", "dirt", "coarse_dirt", "podzol", "sand", "red_sand", "gravel", "pumpkin", "melon", "clay");
    public static final TagKey<Block> f_13047_ = create("ice", "ice", "packed_ice", "blue_ice", "frosted_ice");
    public static final TagKey<Block> f_13086_ = create("strider_warm_blocks", "lava");
    /**
     * The game's doors also hold the mangrove, cherry, bamboo, crimson and warped doors.
     */
    public static final TagKey<Block> f_13095_ = create("doors", "oak_door", "spruce_door", "birch_door", "jungle_door", "acacia_door", "dark_oak_door", "iron_door");
    public static final TagKey<Block> f_13033_ = create("anvil", "anvil", "chipped_anvil", "damaged_anvil");
    public static final TagKey<Block> f_215832_ = create("snaps_goat_horn", "stone", "oak_log", "spruce_log", "birch_log", "jungle_log", "acacia_log", "dark_oak_log", "iron_ore", "copper_ore", "emerald_ore", "packed_ice");

    /** A vanilla tag holding the named minecraft entries. */
    private static TagKey<Block> create(String name, String... members) {
        TagKey<Block> tag = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("minecraft", name));
        // Members are fixed here when the class loads; the game fills tags from data pack files on
        // reload.
        for (String member : members) HolderTags.hostAdd(tag, new ResourceLocation("minecraft", member));
        return tag;
    }
}
