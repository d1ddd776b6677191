// Stand-in of another mod (com.github.alexmodguy.alexscaves.server.misc.ACTagRegistry), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.github.alexmodguy.alexscaves.server.misc;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public class ACTagRegistry {
    public static final TagKey<Item> DEEP_ONE_BARTERS = TagKey.m_203882_(Registries.f_256913_, ResourceLocation.fromNamespaceAndPath("alexscaves", "deep_one_barters"));
    public static final TagKey<EntityType<?>> FORSAKEN_IGNORES = TagKey.m_203882_(Registries.f_256939_, ResourceLocation.fromNamespaceAndPath("alexscaves", "forsaken_ignores"));
    public static final TagKey<Block> GROTTOCERATOPS_FOOD_BLOCKS = TagKey.m_203882_(Registries.f_256747_, ResourceLocation.fromNamespaceAndPath("alexscaves", "grottoceratops_food_blocks"));
    public static final TagKey<Block> LUXTRUCTOSAURUS_BREAKS = TagKey.m_203882_(Registries.f_256747_, ResourceLocation.fromNamespaceAndPath("alexscaves", "luxtructosaurus_breaks"));
    public static final TagKey<Block> MAGNETIC_BLOCKS = TagKey.m_203882_(Registries.f_256747_, ResourceLocation.fromNamespaceAndPath("alexscaves", "magnetic_blocks"));
    public static final TagKey<Block> MAGNETRON_WEAPONS = TagKey.m_203882_(Registries.f_256747_, ResourceLocation.fromNamespaceAndPath("alexscaves", "magnetron_weapons"));
    public static final TagKey<Block> NUKE_PROOF = TagKey.m_203882_(Registries.f_256747_, ResourceLocation.fromNamespaceAndPath("alexscaves", "nuke_proof"));
    public static final TagKey<Block> REGENERATES_AFTER_PRIMORDIAL_BOSS_FIGHT = TagKey.m_203882_(Registries.f_256747_, ResourceLocation.fromNamespaceAndPath("alexscaves", "regenerates_after_primordial_boss_fight"));
    public static final TagKey<Block> RELICHEIRUS_KNOCKABLE_LEAVES = TagKey.m_203882_(Registries.f_256747_, ResourceLocation.fromNamespaceAndPath("alexscaves", "relicheirus_knockable_leaves"));
    public static final TagKey<Block> RELICHEIRUS_KNOCKABLE_LOGS = TagKey.m_203882_(Registries.f_256747_, ResourceLocation.fromNamespaceAndPath("alexscaves", "relicheirus_knockable_logs"));
    public static final TagKey<EntityType<?>> RESISTS_ACID = TagKey.m_203882_(Registries.f_256939_, ResourceLocation.fromNamespaceAndPath("alexscaves", "resists_acid"));
    public static final TagKey<Block> RESISTS_MAGNETRON_BODY_BUILDING = TagKey.m_203882_(Registries.f_256747_, ResourceLocation.fromNamespaceAndPath("alexscaves", "resists_magnetron_body_building"));
    public static final TagKey<EntityType<?>> RESISTS_RADIATION = TagKey.m_203882_(Registries.f_256939_, ResourceLocation.fromNamespaceAndPath("alexscaves", "resists_radiation"));
    public static final TagKey<EntityType<?>> RESISTS_TREMORSAURUS_ROAR = TagKey.m_203882_(Registries.f_256939_, ResourceLocation.fromNamespaceAndPath("alexscaves", "resists_tremorsaurus_roar"));
    public static final TagKey<Item> SEA_PIG_DIGESTS = TagKey.m_203882_(Registries.f_256913_, ResourceLocation.fromNamespaceAndPath("alexscaves", "sea_pig_digests"));
    public static final TagKey<Block> UNDERZEALOT_LIGHT_SOURCES = TagKey.m_203882_(Registries.f_256747_, ResourceLocation.fromNamespaceAndPath("alexscaves", "underzealot_light_sources"));
    public static final TagKey<Block> UNMOVEABLE = TagKey.m_203882_(Registries.f_256747_, ResourceLocation.fromNamespaceAndPath("alexscaves", "unmoveable"));
}
