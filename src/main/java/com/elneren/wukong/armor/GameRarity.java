package com.elneren.wukong.armor;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextColor;

/** Rarity tiers of the armour, named after the game's grades. */
public enum GameRarity {
    /**
     * Columns are key, text colour as 0xRRGGBB, toughness and enchantability. The key forms the
     * lang key armor.wukong.rarity.<key>.
     */
    COMMON("common", 0xD2D2D2, 0.0F, 10),
    UNCOMMON("uncommon", 0x6CC46C, 0.0F, 12),
    RARE("rare", 0x5AA6F2, 0.5F, 15),
    EPIC("epic", 0xB97EF2, 1.0F, 18),
    LEGENDARY("legendary", 0xF2A43A, 1.5F, 22),
    MYTHICAL("mythical", 0xEA4A3C, 2.0F, 25);

    public final String key;
    public final int color;
    /** Armour toughness of pieces of this rarity. */
    public final float toughness;
    public final int enchantability;

    GameRarity(String key, int color, float toughness, int enchantability) {
        this.key = key;
        this.color = color;
        this.toughness = toughness;
        this.enchantability = enchantability;
    }

    public TextColor textColor() {
        return TextColor.m_131266_(color);
    }

    /** The translatable grade name. */
    public Component gameName() {
        return Component.m_237115_("armor.wukong.rarity." + key);
    }
}
