/*
 * Describes one armor piece assembled through Builder: identity, slot, rarity, stats, set
 * membership, its own effects, and how the description key, texture path and geometry path are
 * formed from the id. Armor points and toughness come either from table values fixed at
 * construction or, for external pieces, from the ArmorItem returned by the supplier given to bind,
 * read again on each call. Until bind runs, the supplier returns null.
 */
package com.elneren.wukong.armor;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;

/**
 * 一件盔甲：身份、槽位、数值、套装、效果，以及资源路径约定。
 * 物品实例经 {@link #bind} 交给这里。
 */
public final class ArmorPiece {

    /**
     * Equip sound per material; CLOTH and LEATHER use the same event.
     */
    public enum Sound {
        CLOTH(SoundEvents.f_11678_), LEATHER(SoundEvents.f_11678_),
        CHAIN(SoundEvents.f_11672_), IRON(SoundEvents.f_11677_),
        GOLD(SoundEvents.f_11676_), HEAVY(SoundEvents.f_11679_);

        public final SoundEvent event;

        Sound(SoundEvent event) {
            this.event = event;
        }
    }

    /** 标识，描述键与资源路径皆由此得出。 */
    public final String id;
    public final GameSlot slot;
    public final GameRarity rarity;
    /** 游戏内防御值；未显式给出护甲点时由此换算。 */
    public final int gameDefense;
    /** 未取用外部 ArmorItem 时的护甲点与韧性。 */
    private final int tableArmor;
    private final float tableToughness;
    public final float knockbackResistance;
    @Nullable
    public final String setId;
    /** 本件自持的效果。 */
    public final List<ArmorEffect> effects;
    public final String chineseName;
    public final String group;
    public final Sound sound;
    /** 为 true 时护甲点与韧性取自所绑定的 {@link ArmorItem}。 */
    public final boolean external;
    public final boolean externalTooltip;

    /**
     * The default supplier returns null, so item() is null and external pieces fall back to table
     * values until bind is called.
     */
    private Supplier<Item> item = () -> null;

    private ArmorPiece(Builder b, boolean external) {
        this.id = b.id;
        this.slot = b.slot;
        this.rarity = b.rarity;
        this.gameDefense = b.defense;
        // Explicit Builder.armor values win; otherwise ArmorStats derives points from defense and
        // toughness from rarity, once, here.
        this.tableArmor = b.armor != null ? b.armor : ArmorStats.armorPoints(b.defense);
        this.tableToughness = b.toughness != null ? b.toughness : ArmorStats.toughness(b.rarity);
        this.knockbackResistance = b.knockback;
        this.setId = b.set;
        // Copied, so later Builder.effect calls do not change a built piece; List.copyOf also
        // rejects null entries.
        this.effects = List.copyOf(b.effects);
        this.chineseName = b.chinese;
        this.group = b.group;
        this.sound = b.sound;
        this.external = external;
        this.externalTooltip = b.externalTooltip;
    }

    public static Builder of(String id, GameSlot slot, GameRarity rarity, int gameDefense) {
        return new Builder(id, slot, rarity, gameDefense);
    }

    public Item item() {
        return item.get();
    }

    /** 护甲点：外部件取所绑定 ArmorItem 的值，否则用表值。 */
    public int armor() {
        ArmorItem own = externalArmorItem();
        return own != null ? own.m_40404_() : tableArmor;
    }

    /** 韧性，取值规则同 {@link #armor}。 */
    public float toughness() {
        ArmorItem own = externalArmorItem();
        return own != null ? own.m_40405_() : tableToughness;
    }

    /** 外部件所绑定的 ArmorItem；非外部件、物品不是 ArmorItem 或取物品抛异常时为 null。 */
    @Nullable
    private ArmorItem externalArmorItem() {
        // Non-external pieces never call the supplier.
        if (!external) return null;
        try {
            // If the supplier throws, that counts as having no item, so armor() and toughness()
            // fall back to table values.
            return item.get() instanceof ArmorItem armorItem ? armorItem : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** 设置本件物品的来源。 */
    void bind(Supplier<Item> item) {
        this.item = item;
    }

    /** {@code item.wukong.<id>} */
    public String descriptionId() {
        return "item.wukong." + id;
    }

    public Component name() {
        return Component.m_237115_(descriptionId());
    }

    @Nullable
    public ArmorSet set() {
        // Resolved through ArmorRegistry on every call rather than cached.
        return setId == null ? null : ArmorRegistry.set(setId);
    }

    /** 常规贴图路径。 */
    public String texture() {
        return "wukong:textures/models/armor/" + id + ".png";
    }

    /** 几何 JSON 的资源路径（见 {@link ArmorGeometry#load}）。 */
    public String geometryPath() {
        return "/assets/wukong/armor_geo/" + id + ".json";
    }

    @Override
    public String toString() {
        return "ArmorPiece[" + id + "]";
    }

    public static final class Builder {
        private final String id;
        private final GameSlot slot;
        private final GameRarity rarity;
        private final int defense;
        /**
         * Boxed so that null means not given; armor(points, toughness) always sets both together.
         */
        private Integer armor;
        private Float toughness;
        /**
         * Stays 0 if knockbackResistance is never called.
         */
        private float knockback;
        private String set;
        private final List<ArmorEffect> effects = new ArrayList<>();
        private String chinese = "";
        private String group = "";
        private Sound sound = Sound.CLOTH;
        private boolean externalTooltip = false;

        private Builder(String id, GameSlot slot, GameRarity rarity, int defense) {
            this.id = id;
            this.slot = slot;
            this.rarity = rarity;
            this.defense = defense;
        }

        /** 本件所属套装。 */
        public Builder set(String setId) {
            this.set = setId;
            return this;
        }

        /** 追加本件自持效果。 */
        public Builder effect(ArmorEffect... effects) {
            // Appends, so repeated calls add up; List.of rejects null elements.
            this.effects.addAll(List.of(effects));
            return this;
        }

        public Builder chinese(String name) {
            this.chinese = name;
            return this;
        }

        public Builder group(String group) {
            this.group = group;
            return this;
        }

        public Builder sound(Sound sound) {
            this.sound = sound;
            return this;
        }

        /** 显式给出护甲点与韧性，不再按防御值与稀有度换算。 */
        public Builder armor(int points, float toughness) {
            this.armor = points;
            this.toughness = toughness;
            return this;
        }

        /** 击退抗性。 */
        public Builder knockbackResistance(float value) {
            this.knockback = value;
            return this;
        }

        public Builder externalTooltip(boolean add) {
            this.externalTooltip = add;
            return this;
        }

        /** external 的含义见 {@link ArmorPiece#external}。 */
        ArmorPiece build(boolean external) {
            return new ArmorPiece(this, external);
        }

        /** 构建一件非外部件。 */
        public ArmorPiece buildUnregistered() {
            return new ArmorPiece(this, false);
        }
    }
}
