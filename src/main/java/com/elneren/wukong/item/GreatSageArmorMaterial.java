/*
 * Supplies one enum constant holding the armour stats that every Great Sage piece shares.
 * Protection is the only value that changes by slot, read from an EnumMap filled once when the
 * class loads.
 */
package com.elneren.wukong.item;

import java.util.EnumMap;

import net.minecraft.Util;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;

/**
 * Armour material of the Great Sage set: zero durability per piece,
 * per-slot protection from {@link #PROTECTION}, enchantability 25,
 * toughness 5 and knockback resistance 0.2.
 */
public enum GreatSageArmorMaterial implements ArmorMaterial {
    INSTANCE;

    /**
     * Covers all four armour types, so the per-slot lookup always finds an entry; a full set
     * totals 30 protection (6 + 9 + 10 + 5).
     */
    private static final EnumMap<ArmorItem.Type, Integer> PROTECTION =
            Util.m_137469_(new EnumMap<>(ArmorItem.Type.class), map -> {
                map.put(ArmorItem.Type.BOOTS, 6);
                map.put(ArmorItem.Type.LEGGINGS, 9);
                map.put(ArmorItem.Type.CHESTPLATE, 10);
                map.put(ArmorItem.Type.HELMET, 5);
            });

    @Override public int m_266425_(ArmorItem.Type type) { return 0; }
    /**
     * Unboxes the map entry for the requested type, e.g. CHESTPLATE gives 10 and HELMET gives 5.
     */
    @Override public int m_7366_(ArmorItem.Type type) { return PROTECTION.get(type); }
    @Override public int m_6646_() { return 25; }
    @Override public SoundEvent m_7344_() { return SoundEvents.f_11676_; }
    @Override public Ingredient m_6230_() { return Ingredient.m_43929_(Items.f_42417_); }
    @Override public String m_6082_() { return "wukong:great_sage"; }
    @Override public float m_6651_() { return 5.0F; }
    @Override public float m_6649_() { return 0.2F; }
}
