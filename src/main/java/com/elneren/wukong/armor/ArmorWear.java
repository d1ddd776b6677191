package com.elneren.wukong.armor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * Counts what a living entity actually wears: pieces per slot and from which
 * set. Looks are irrelevant — only the item in each slot decides.
 */
public final class ArmorWear {

    /**
     * Fixed head-to-feet order; worn() lists pieces in this order.
     */
    private static final EquipmentSlot[] ARMOR = {
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET
    };

    /** The black myth pieces worn, one per slot it sits in. */
    public static List<ArmorPiece> worn(LivingEntity entity) {
        List<ArmorPiece> list = new ArrayList<>(4);
        for (EquipmentSlot slot : ARMOR) {
            ArmorPiece piece = pieceIn(entity, slot);
            if (piece != null) {
                list.add(piece);
            }
        }
        return list;
    }

    /** The piece {@code slot} holds, provided the piece belongs in that
     *  slot — otherwise null. */
    public static ArmorPiece pieceIn(LivingEntity entity, EquipmentSlot slot) {
        ItemStack stack = entity.m_6844_(slot);
        if (stack.m_41619_()) {
            return null;
        }
        ArmorPiece piece = ArmorRegistry.of(stack.m_41720_());
        // An item in any slot other than its piece's own slot is ignored.
        return piece != null && piece.slot.equipmentSlot() == slot ? piece : null;
    }

    public static boolean wears(LivingEntity entity, ArmorPiece piece) {
        // Compared by identity, so only this exact piece matches.
        return pieceIn(entity, piece.slot.equipmentSlot()) == piece;
    }

    /** How many places of {@code set} the wearer fills, extras included.
     *  When the set has stand-ins, the count is capped at the set's size. */
    public static int count(LivingEntity entity, ArmorSet set) {
        int n = 0;
        for (ArmorPiece piece : worn(entity)) {
            if (set.id.equals(piece.setId)) {
                n++;
            }
        }
        for (ArmorSet.Extra extra : set.extras()) {
            if (extra.worn().test(entity)) {
                n++;
            }
        }
        // A stand-in deputises for a piece and adds no place of its own.
        // Sets without stand-ins are untouched by the cap.
        return set.places() == set.extras().size() ? n : Math.min(n, set.size());
    }

    /** Every set the wearer has at least one piece of, with the count. */
    public static Map<ArmorSet, Integer> sets(LivingEntity entity) {
        Map<ArmorSet, Integer> map = new LinkedHashMap<>();
        for (ArmorPiece piece : worn(entity)) {
            ArmorSet set = piece.set();
            // Each set is counted once, however many of its pieces are worn.
            if (set != null && !map.containsKey(set)) {
                map.put(set, count(entity, set));
            }
        }
        return map;
    }

    /** The effects currently switched on by what is worn. */
    public static List<ArmorEffect> active(LivingEntity entity) {
        List<ArmorEffect> list = new ArrayList<>();
        for (ArmorPiece piece : worn(entity)) {
            list.addAll(piece.effects);
        }
        for (var entry : sets(entity).entrySet()) {
            for (var bonus : entry.getKey().bonuses().entrySet()) {
                // Every threshold reached is granted. Wearing 4 of a set with 2- and 4-piece
                // bonuses gives both.
                if (entry.getValue() >= bonus.getKey()) {
                    list.add(bonus.getValue());
                }
            }
        }
        return list;
    }

    /** Whether any registered armour piece is worn in an armour slot. */
    public static boolean wearsAny(LivingEntity entity) {
        for (EquipmentSlot slot : ARMOR) {
            ItemStack stack = entity.m_6844_(slot);
            // Unlike pieceIn, this does not check the piece's own slot.
            if (!stack.m_41619_() && ArmorRegistry.of(stack.m_41720_()) != null) {
                return true;
            }
        }
        return false;
    }

    /** Whether the effect with this id is currently active on the wearer. */
    public static boolean has(LivingEntity entity, String effectId) {
        // Rebuilds the whole active list on every call.
        for (ArmorEffect effect : active(entity)) {
            if (effect.id().equals(effectId)) {
                return true;
            }
        }
        return false;
    }

    private ArmorWear() {
    }
}
