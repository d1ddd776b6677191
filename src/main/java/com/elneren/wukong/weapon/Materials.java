/*
 * Lists every crafting material as an enum constant with a lowercase id, a GourdRarity and a Kind.
 * MaterialItem reads these three values to colour names and build tooltip keys. The static
 * of(Kind) method selects materials by kind, in declaration order. Kind also supplies the language
 * key for its own tooltip label.
 */
package com.elneren.wukong.weapon;

import com.elneren.wukong.gourd.GourdRarity;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * 全部制作材料的注册清单：每件材料带 id、稀有度与种类。
 */
public enum Materials {

    // —— 武器材料 ——
    JADE_FANG("jade_fang", GourdRarity.UNCOMMON, Kind.WEAPON),
    FLAME_EBONGOLD("flame_ebongold", GourdRarity.RARE, Kind.WEAPON),
    SAMADHI_WIND_AGATE("samadhi_wind_agate", GourdRarity.RARE, Kind.WEAPON),
    HEART_OF_STONE("heart_of_stone", GourdRarity.RARE, Kind.WEAPON),
    VENOMOUS_HAIR("venomous_hair", GourdRarity.EPIC, Kind.WEAPON),
    SPIDER_LEG("spider_leg", GourdRarity.LEGENDARY, Kind.WEAPON),
    GOLDEN_GLOWING_EYE("golden_glowing_eye", GourdRarity.LEGENDARY, Kind.WEAPON),
    STARLIT_CLOUD_BIDDEN_ANTLER("starlit_cloud_bidden_antler", GourdRarity.EPIC, Kind.WEAPON),
    THUNDER_TAIL("thunder_tail", GourdRarity.EPIC, Kind.WEAPON),
    THUNDERBONE("thunderbone", GourdRarity.EPIC, Kind.WEAPON),
    MOUNTAIN_SHAKING_CLAW("mountain_shaking_claw", GourdRarity.LEGENDARY, Kind.WEAPON),
    SEA_SUPPORTING_TENDON("sea_supporting_tendon", GourdRarity.MYTHICAL, Kind.WEAPON),
    COSMO_RADIANCE("cosmo_radiance", GourdRarity.LEGENDARY, Kind.WEAPON),
    SAMADHI_FIRE_CRYSTAL("samadhi_fire_crystal", GourdRarity.LEGENDARY, Kind.WEAPON),
    BISHUI_BEAST_BIT("bishui_beast_bit", GourdRarity.LEGENDARY, Kind.WEAPON),
    SKY_PIERCING_HORN("sky_piercing_horn", GourdRarity.MYTHICAL, Kind.WEAPON),
    BULL_KINGS_IRON_HORN("bull_kings_iron_horn", GourdRarity.MYTHICAL, Kind.WEAPON),
    LOONG_PEARL("loong_pearl", GourdRarity.EPIC, Kind.WEAPON),
    CHUBAI_SPEARHEAD("chubai_spearhead", GourdRarity.EPIC, Kind.WEAPON),

    // —— Boss Rush ——
    HEART_AT_EASE("heart_at_ease", GourdRarity.MYTHICAL, Kind.BOSS_RUSH),
    DARKENED_EYE("darkened_eye", GourdRarity.MYTHICAL, Kind.BOSS_RUSH),
    RADIATING_COSMO("radiating_cosmo", GourdRarity.MYTHICAL, Kind.BOSS_RUSH),

    // —— 普通素材与合成产物 ——
    STONE_SPIRIT("stone_spirit", GourdRarity.UNCOMMON, Kind.COMMON),
    YAOGUAI_CORE("yaoguai_core", GourdRarity.RARE, Kind.COMMON),
    REFINED_IRON_SAND("refined_iron_sand", GourdRarity.EPIC, Kind.COMMON),
    GOLD_TREE_CORE("gold_tree_core", GourdRarity.LEGENDARY, Kind.COMMON),
    KUN_STEEL("kun_steel", GourdRarity.MYTHICAL, Kind.COMMON),
    /**
     * The only CRAFTED constant, so of(Kind.CRAFTED) yields a one-element list.
     */
    LOONG_PEARL_STRING("loong_pearl_string", GourdRarity.MYTHICAL, Kind.CRAFTED),

    // —— 关键物品 ——
    CAPTAIN_SPIRIT_WISE_VOICE("captain_spirit_wise_voice", GourdRarity.EPIC, Kind.KEY),
    CAPTAIN_SPIRIT_KALPA_WAVE("captain_spirit_kalpa_wave", GourdRarity.EPIC, Kind.KEY),
    CAPTAIN_SPIRIT_VOID_ILLUSION("captain_spirit_void_illusion", GourdRarity.EPIC, Kind.KEY),
    CAPTAIN_SPIRIT_LOTUS_VISION("captain_spirit_lotus_vision", GourdRarity.EPIC, Kind.KEY);

    /** 材料种类，决定悬停提示中的种类文字。 */
    public enum Kind {
        /**
         * Each of the five kinds has at least one constant above, so of() returns a non-empty list
         * for any non-null kind.
         */
        WEAPON,
        BOSS_RUSH,
        COMMON,
        CRAFTED,
        KEY;

        public String langKey() {
            // Locale.ROOT keeps the lowercasing independent of the server's default locale. For
            // example, BOSS_RUSH yields tooltip.wukong.material.kind.boss_rush.
            return "tooltip.wukong.material.kind." + name().toLowerCase(Locale.ROOT);
        }
    }

    /**
     * Must match the id used in the tooltip.wukong.<id>.lore and .source language keys that
     * MaterialItem builds.
     */
    private final String id;
    private final GourdRarity rarity;
    private final Kind kind;

    Materials(String id, GourdRarity rarity, Kind kind) {
        this.id = id;
        this.rarity = rarity;
        this.kind = kind;
    }

    public String id() {
        return id;
    }

    public GourdRarity rarity() {
        return rarity;
    }

    public Kind kind() {
        return kind;
    }

    /** 按种类取出全部材料。 */
    public static List<Materials> of(Kind kind) {
        // Scans all constants on each call and keeps declaration order. Stream.toList returns an
        // unmodifiable list, and a null kind matches nothing, giving an empty list.
        return Arrays.stream(values())
                .filter(m -> m.kind == kind)
                .toList();
    }
}
