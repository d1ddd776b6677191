/*
 * Creates a deferred item register under wukong and a handle for each item, each built by a
 * supplier that runs only at registration. Two helpers share setup: relic builds a RelicItem from
 * its id with a fixed property chain, and armor gives each Great Sage piece its own Properties.
 * isGreatSageArmor lets other code test an item for that armor by its material.
 */
package com.elneren.wukong.registry;

import com.elneren.wukong.item.GreatSageArmorItem;
import com.elneren.wukong.item.GreatSageArmorMaterial;
import com.elneren.wukong.item.ImmortalPeachItem;
import com.elneren.wukong.item.JadeEmperorDecreeItem;
import com.elneren.wukong.item.RuyiJinguBangItem;
import com.elneren.wukong.item.TriPointSpearItem;
import com.elneren.wukong.relic.RelicItem;

import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * The mod's items. Item behaviour lives on the item classes; this class only declares what exists.
 */
public final class ModItems {
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "wukong");

    /**
     * m_41486_ is applied to the staff, spear, armor pieces and relics, but not to the peach,
     * decree or spawn egg.
     */
    public static final RegistryObject<Item> RUYI_JINGU_BANG = ITEMS.register("ruyi_jingu_bang", () ->
            new RuyiJinguBangItem(new Item.Properties().m_41497_(Rarity.EPIC).m_41486_()));

    public static final RegistryObject<Item> GREAT_SAGE_HELMET = ITEMS.register("great_sage_helmet",
            () -> new GreatSageArmorItem(ArmorItem.Type.HELMET, armor()));
    public static final RegistryObject<Item> GREAT_SAGE_CHESTPLATE = ITEMS.register("great_sage_chestplate",
            () -> new GreatSageArmorItem(ArmorItem.Type.CHESTPLATE, armor()));
    public static final RegistryObject<Item> GREAT_SAGE_LEGGINGS = ITEMS.register("great_sage_leggings",
            () -> new GreatSageArmorItem(ArmorItem.Type.LEGGINGS, armor()));
    public static final RegistryObject<Item> GREAT_SAGE_BOOTS = ITEMS.register("great_sage_boots",
            () -> new GreatSageArmorItem(ArmorItem.Type.BOOTS, armor()));

    public static final RegistryObject<Item> IMMORTAL_PEACH = ITEMS.register("immortal_peach",
            () -> new ImmortalPeachItem(new Item.Properties().m_41497_(Rarity.EPIC)));

    public static final RegistryObject<Item> TRI_POINT_SPEAR = ITEMS.register("tri_point_spear", () ->
            new TriPointSpearItem(new Item.Properties().m_41497_(Rarity.EPIC).m_41486_()));

    public static final RegistryObject<Item> JADE_EMPEROR_DECREE = ITEMS.register("jade_emperor_decree",
            () -> new JadeEmperorDecreeItem(new Item.Properties().m_41497_(Rarity.EPIC).m_41487_(16)));

    /**
     * ForgeSpawnEggItem takes the ModEntities.ERLANG handle rather than the resolved entity type,
     * so the type is looked up later. The two hex ints are the egg's base and spot colours.
     */
    public static final RegistryObject<Item> ERLANG_SPAWN_EGG = ITEMS.register("erlang_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.ERLANG, 0xF2F0EA, 0xD9AE48, new Item.Properties()));

    /** Stack-1 relic pieces. */
    public static final RegistryObject<Item> CRAVING_EYES = relic("craving_eyes");
    public static final RegistryObject<Item> FUMING_EARS = relic("fuming_ears");
    public static final RegistryObject<Item> HUBRIS_NOSE = relic("hubris_nose");
    public static final RegistryObject<Item> ENVIOUS_TONGUE = relic("envious_tongue");
    public static final RegistryObject<Item> GRIEVED_BODY = relic("grieved_body");
    public static final RegistryObject<Item> FREED_MIND = relic("freed_mind");

    /**
     * The same id serves as the registry name and as RelicItem's argument, so the two always
     * match. Each call registers a new entry, so calling it twice with one id would be rejected by
     * the register as a duplicate.
     */
    private static RegistryObject<Item> relic(String id) {
        return ITEMS.register(id, () -> new RelicItem(id,
                new Item.Properties().m_41497_(Rarity.EPIC).m_41487_(1).m_41486_()));
    }

    /**
     * Returns a new Properties on each call, so the four armor pieces never share one mutable
     * builder.
     */
    private static Item.Properties armor() {
        return new Item.Properties().m_41497_(Rarity.EPIC).m_41486_();
    }

    /**
     * Returns false for null and for any item that is not an ArmorItem, through the instanceof
     * pattern. The material is then compared by reference with GreatSageArmorMaterial.INSTANCE, so
     * a separate but equal-looking material instance does not match.
     */
    public static boolean isGreatSageArmor(Item item) {
        return item instanceof ArmorItem armor && armor.m_40401_() == GreatSageArmorMaterial.INSTANCE;
    }

    private ModItems() {
    }
}
