/*
 * Supplies one fixed tool tier: a constant number from each Tier getter and a repair ingredient
 * made from a single item.
 */
package com.elneren.wukong.item;

import net.minecraft.world.item.Items;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.crafting.Ingredient;

public enum RuyiTier implements Tier {
    /**
     * As the only constant, INSTANCE gives every item built on this tier the same values.
     */
    INSTANCE;

    @Override
    public int m_6609_() {
        return 0;
    }

    @Override
    public float m_6624_() {
        return 9f;
    }

    @Override
    public float m_6631_() {
        return 5f;
    }

    @Override
    public int m_6604_() {
        return 4;
    }

    @Override
    public int m_6601_() {
        return 22;
    }

    @Override
    public Ingredient m_6282_() {
        return Ingredient.m_43929_(Items.f_41912_);
    }
}
