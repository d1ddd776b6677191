/*
 * Rarity tiers, each holding an RGB tooltip color and producing a translated, colored label.
 */
package com.elneren.wukong.gourd;

import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.TextColor;

/** Gourd rarity tiers with their tooltip colors. */
public enum GourdRarity {

    COMMON(0xE6E2D8),
    UNCOMMON(0x8FCB7C),
    RARE(0x6EA6F0),
    EPIC(0xB98AF0),
    LEGENDARY(0xE8B850),
    MYTHICAL(0xF0604C);

    private final int color;

    GourdRarity(int color) {
        this.color = color;
    }

    public int color() {
        return color;
    }

    /** Fresh mutable label in the rarity's color. */
    public MutableComponent label() {
        // The key comes from the lowercased constant name, so EPIC gives
        // "gourd.wukong.rarity.epic"; Locale.ROOT keeps the lowercasing the same under every
        // default locale.
        return Component.m_237115_("gourd.wukong.rarity." + name().toLowerCase(Locale.ROOT))
                .m_130938_(style -> style.m_131148_(TextColor.m_131266_(color)));
    }
}
