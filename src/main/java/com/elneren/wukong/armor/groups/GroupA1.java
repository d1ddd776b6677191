package com.elneren.wukong.armor.groups;

import com.elneren.wukong.armor.ArmorEffects;
import com.elneren.wukong.armor.ArmorPiece;
import com.elneren.wukong.armor.ArmorRegistry;
import com.elneren.wukong.armor.ArmorSet;
import com.elneren.wukong.armor.GameRarity;
import com.elneren.wukong.armor.GameSlot;

import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.RegistryObject;

/**
 * <b>Group A1 — 行者 / Pilgrim</b> — the starting cloth pieces and the pilgrim set, built around
 * movement speed and sprinting.
 */
public final class GroupA1 {

    /** Flag id carried by the pilgrim's headband. */
    public static final String DRINK_WHILE_SPRINTING = "pilgrims_headband";

    /**
     * Two-piece modifiers are both MULTIPLY_TOTAL, so they compound while sprinting: speed × 1.08
     * × 1.10 = × 1.188. The four-piece stacks multiply attack damage by 1.10 per stack in the same
     * way.
     */
    public static final ArmorSet PILGRIM = ArmorRegistry.addSet(ArmorSet.of("pilgrim", "行者套装")
            // Two pieces: a little faster on foot, faster still while sprinting.
            .bonus(2, ArmorEffects.all("pilgrim.2",
                    ArmorEffects.attribute("pilgrim.2.walk", Attributes.f_22279_, 0.08,
                            AttributeModifier.Operation.MULTIPLY_TOTAL),
                    ArmorEffects.whileSprinting("pilgrim.2.sprint", Attributes.f_22279_, 0.10,
                            AttributeModifier.Operation.MULTIPLY_TOTAL)))
            // Four pieces: sprinting builds stacks of attack damage.
            .bonus(4, ArmorEffects.sprintStacks("pilgrim.4",
                    Attributes.f_22281_, 0.10, AttributeModifier.Operation.MULTIPLY_TOTAL,
                    10, 20, 40, true)));

    // ── Cloth (covering) pieces ──

    /** 虎皮裙 — tiger-hide loincloth. */
    public static final RegistryObject<Item> TIGER_HIDE_LOINCLOTH = ArmorRegistry.add(ArmorPiece.of(
                    "tiger_hide_loincloth", GameSlot.BODY, GameRarity.COMMON, 5)
            .group("A1").chinese("虎皮裙").sound(ArmorPiece.Sound.LEATHER));

    /** 绵布扎腕 — cotton wristwraps. */
    public static final RegistryObject<Item> COTTON_WRISTWRAPS = ArmorRegistry.add(ArmorPiece.of(
                    "cotton_wristwraps", GameSlot.ARMS, GameRarity.COMMON, 2)
            .group("A1").chinese("绵布扎腕"));

    /** 绵布腿绷 — cotton legwraps. */
    public static final RegistryObject<Item> COTTON_LEGWRAPS = ArmorRegistry.add(ArmorPiece.of(
                    "cotton_legwraps", GameSlot.LEGS, GameRarity.COMMON, 3)
            .group("A1").chinese("绵布腿绷"));

    // ── 行者套 (Pilgrim set) ──

    /** 行者戒箍 — pilgrim's headband; carries the {@link #DRINK_WHILE_SPRINTING} flag. */
    public static final RegistryObject<Item> PILGRIMS_HEADBAND = ArmorRegistry.add(ArmorPiece.of(
                    "pilgrims_headband", GameSlot.HEAD, GameRarity.UNCOMMON, 8)
            .group("A1").set("pilgrim").chinese("行者戒箍")
            .sound(ArmorPiece.Sound.GOLD)
            .effect(ArmorEffects.flag(DRINK_WHILE_SPRINTING)));

    /** 行者直裰 — pilgrim's straight robe, the body piece of the set. */
    public static final RegistryObject<Item> PILGRIMS_GARB = ArmorRegistry.add(ArmorPiece.of(
                    "pilgrims_garb", GameSlot.BODY, GameRarity.UNCOMMON, 16)
            .group("A1").set("pilgrim").chinese("行者直裰"));

    /** 行者扎腕 — pilgrim's wristwraps. */
    public static final RegistryObject<Item> PILGRIMS_WRISTWRAPS = ArmorRegistry.add(ArmorPiece.of(
                    "pilgrims_wristwraps", GameSlot.ARMS, GameRarity.UNCOMMON, 6)
            .group("A1").set("pilgrim").chinese("行者扎腕"));

    /** 行者腿绷 — pilgrim's legwraps. */
    public static final RegistryObject<Item> PILGRIMS_LEGWRAPS = ArmorRegistry.add(ArmorPiece.of(
                    "pilgrims_legwraps", GameSlot.LEGS, GameRarity.UNCOMMON, 10)
            .group("A1").set("pilgrim").chinese("行者腿绷"));

    /**
     * Empty on purpose. Calling it makes Java initialize the class, and that runs every static
     * field above, which puts the set and pieces into ArmorRegistry.
     */
    public static void define() {
    }

    /**
     * Holds only registry constants, so it is never instantiated.
     */
    private GroupA1() {
    }
}
