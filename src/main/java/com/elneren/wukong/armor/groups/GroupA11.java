package com.elneren.wukong.armor.groups;

import com.elneren.wukong.armor.ArmorEffects;
import com.elneren.wukong.armor.ArmorPiece;
import com.elneren.wukong.armor.ArmorRegistry;
import com.elneren.wukong.armor.ArmorSet;
import com.elneren.wukong.armor.GameRarity;
import com.elneren.wukong.armor.GameSlot;
import com.elneren.wukong.armor.HeavensEqual;
import com.elneren.wukong.registry.ModItems;

/**
 * <b>Group A11 — 大圣套 / Monkey King set</b> — wraps the existing Great Sage armor items. Holding the
 * Ruyi Jingu Bang is the set's extra condition; the three- and five-piece bonuses are still pending.
 */
public final class GroupA11 {

    /**
     * Pieces join through the literal "monkey_king". Each piece is backed by an existing ModItems
     * entry through addExternal. The arms piece is backed by the leggings item and the legs piece
     * by the boots item, so the slots do not follow the item names. The extra condition is checked
     * with HeavensEqual::holdsJingubang.
     */
    public static final ArmorSet MONKEY_KING = ArmorRegistry.addSet(ArmorSet.of("monkey_king", "大圣套装")
            .extra("item.wukong.ruyi_jingu_bang", HeavensEqual::holdsJingubang)
            .bonus(3, ArmorEffects.pending("monkey_king.3", "spells"))
            .bonus(5, ArmorEffects.pending("monkey_king.5", "spells")));

    /** 凤翅紫金冠 — the golden feng crown. */
    public static final ArmorPiece GOLDEN_FENG_TAIL_CROWN = ArmorRegistry.addExternal(ArmorPiece.of(
                    "great_sage_helmet", GameSlot.HEAD, GameRarity.MYTHICAL, 60)
            .group("A11").set("monkey_king").chinese("凤翅紫金冠")
            .sound(ArmorPiece.Sound.GOLD),
            ModItems.GREAT_SAGE_HELMET);

    /** 锁子黄金甲 — the heavy chest. */
    public static final ArmorPiece GOLD_SUOZI_ARMOR = ArmorRegistry.addExternal(ArmorPiece.of(
                    "great_sage_chestplate", GameSlot.BODY, GameRarity.MYTHICAL, 120)
            .group("A11").set("monkey_king").chinese("锁子黄金甲")
            .sound(ArmorPiece.Sound.GOLD),
            ModItems.GREAT_SAGE_CHESTPLATE);

    /** The arms piece, backed by the great sage leggings item. */
    public static final ArmorPiece DIAN_CUI_BRACERS = ArmorRegistry.addExternal(ArmorPiece.of(
                    "great_sage_leggings", GameSlot.ARMS, GameRarity.MYTHICAL, 48)
            .group("A11").set("monkey_king").chinese("\u70b9\u7fe0\u98de\u9f99\u91ec")
            .sound(ArmorPiece.Sound.GOLD),
            ModItems.GREAT_SAGE_LEGGINGS);

    /** 藕丝步云履 — the cloud-treading boots, worn in the legs slot. */
    public static final ArmorPiece LOTUS_SILK_CLOUDTREADERS = ArmorRegistry.addExternal(ArmorPiece.of(
                    "great_sage_boots", GameSlot.LEGS, GameRarity.MYTHICAL, 72)
            .group("A11").set("monkey_king").chinese("藕丝步云履")
            .sound(ArmorPiece.Sound.GOLD),
            ModItems.GREAT_SAGE_BOOTS);

    /**
     * Empty on purpose. Calling it initializes the class, which registers the set and wraps the
     * four items.
     */
    public static void define() {
    }

    /**
     * Holds only registry constants, so it is never instantiated.
     */
    private GroupA11() {
    }
}
