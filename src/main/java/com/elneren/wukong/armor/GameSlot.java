package com.elneren.wukong.armor;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;

/**
 * The slot a piece of the mod's armour is worn in, with its in-game name and the vanilla
 * armour type that backs it.
 */
public enum GameSlot {
    /**
     * Each slot is tied to a vanilla armour type by position rather than by name, so ARMS is worn
     * in the leggings slot and LEGS in the boots slot.
     */
    HEAD("head", ArmorItem.Type.HELMET),
    BODY("body", ArmorItem.Type.CHESTPLATE),
    ARMS("arms", ArmorItem.Type.LEGGINGS),
    LEGS("legs", ArmorItem.Type.BOOTS);

    /** Lang-key suffix. */
    public final String key;
    public final ArmorItem.Type type;

    GameSlot(String key, ArmorItem.Type type) {
        this.key = key;
        this.type = type;
    }

    /** The vanilla equipment slot of the backing armour type. */
    public EquipmentSlot equipmentSlot() {
        return type.m_266308_();
    }

    /** The name this slot has in the game. */
    public Component gameName() {
        // The key completes the lang key, so HEAD reads "armor.wukong.slot.head".
        return Component.m_237115_("armor.wukong.slot." + key);
    }

    /** The line telling where a piece in this slot is worn. */
    public Component wornAs() {
        return Component.m_237115_("armor.wukong.worn_as." + key);
    }

    /**
     * The game slot for a vanilla equipment slot, or null for a slot that has none.
     */
    @Nullable
    public static GameSlot of(EquipmentSlot slot) {
        // The four constants use four different armour types, so at most one of them can match any
        // slot.
        for (GameSlot s : values()) {
            if (s.equipmentSlot() == slot) return s;
        }
        return null;
    }
}
