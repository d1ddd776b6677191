package com.elneren.wukong.gourd;

import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Every gourd: its item id, how many sips it holds, its rarity, and whether drinking it
 * does something beyond healing.
 */
public enum Gourd {
    /**
     * Declaration order breaks ties in rank(), so reordering the constants changes how gourds
     * sort.
     */
    OLD("old_gourd", 4, GourdRarity.COMMON),

    MEDICINE("medicine_gourd", 5, GourdRarity.UNCOMMON),

    HEALING("healing_gourd", 6, GourdRarity.RARE),

    MEDICINE_SAGE("medicine_sage_gourd", 7, GourdRarity.EPIC),

    MEDICINE_MASTER("medicine_master_gourd", 8, GourdRarity.EPIC),

    MEDICINE_BUDDHA("medicine_buddha_gourd", 9, GourdRarity.LEGENDARY),

    SUPREME("supreme_gourd", 10, GourdRarity.MYTHICAL),

    JADE_LOTUS("jade_lotus_gourd", 6, GourdRarity.EPIC),

    JADE_GUANYIN("jade_guanyin_gourd", 8, GourdRarity.LEGENDARY),

    PLAGUEBANE("plaguebane_gourd", 5, GourdRarity.RARE),

    FIERY("fiery_gourd", 7, GourdRarity.EPIC),

    XIANG_RIVER("xiang_river_goddess_gourd", 8, GourdRarity.LEGENDARY),

    STAINED_JADE("stained_jade_gourd", 7, GourdRarity.EPIC),

    IMMORTAL_BLESSING("immortal_blessing_gourd", 8, GourdRarity.LEGENDARY),

    MULTI_GLAZED("multi_glazed_gourd", 6, GourdRarity.MYTHICAL),

    QING_TIAN("qing_tian_gourd", 1, GourdRarity.LEGENDARY),

    TRAILBLAZER("trailblazers_scarlet_gourd", 5, GourdRarity.RARE);

    private final String id;
    private final int sips;
    private final GourdRarity rarity;

    Gourd(String id, int sips, GourdRarity rarity) {
        this.id = id;
        this.sips = sips;
        this.rarity = rarity;
    }

    /** The item's registry path, and the last word of its translation key. */
    public String id() {
        return id;
    }

    /** How many sips it holds when full. */
    public int sips() {
        return sips;
    }

    public GourdRarity rarity() {
        return rarity;
    }

    /** The gourd's own item, as registered. */
    public Item item() {
        return GourdRegistry.GOURDS.get(this).get();
    }

    /** True when drinking it does something beyond healing. */
    public boolean hasEffect() {
        // A new gourd with an extra effect must be listed here, or it reports none.
        return switch (this) {
            case JADE_LOTUS, JADE_GUANYIN, PLAGUEBANE, FIERY, XIANG_RIVER, STAINED_JADE,
                    IMMORTAL_BLESSING, MULTI_GLAZED, QING_TIAN, TRAILBLAZER -> true;
            default -> false;
        };
    }

    /**
     * How strongly a sip heals: 0.5 for Plaguebane and Immortal Blessing, 1.0 for the rest.
     */
    public double healMultiplier() {
        return this == PLAGUEBANE || this == IMMORTAL_BLESSING ? 0.5 : 1.0;
    }

    /** The gourd's attack points: 15 for Plaguebane, 20 for Immortal Blessing, 0 otherwise. */
    public int attackPoints() {
        return this == PLAGUEBANE ? 15 : this == IMMORTAL_BLESSING ? 20 : 0;
    }

    /**
     * Clone healing: 0.5 for the Jade Lotus Gourd, 1.0 for the Jade Guanyin Gourd, 0 otherwise.
     */
    public float cloneHeal() {
        return this == JADE_LOTUS ? 0.5F : this == JADE_GUANYIN ? 1.0F : 0.0F;
    }

    /**
     * Sort rank: more sips rank higher; at equal sips, full-strength gourds rank above the
     * half-healing ones, then earlier-declared gourds above later ones.
     */
    public int rank() {
        // MEDICINE (5 sips, ordinal 1) gives 500 + 50 - 1 = 549, TRAILBLAZER (5, ordinal 16) gives
        // 534 and PLAGUEBANE (5, half heal, ordinal 9) gives 491. Bands of different sips stay
        // apart only while there are fewer than 50 constants.
        return sips * 100 + (healMultiplier() < 1.0 ? 0 : 50) - ordinal();
    }

    public String langKey() {
        return "item.wukong." + id;
    }

    /** The gourd an item is, or null for anything that is not one. */
    @Nullable
    public static Gourd of(ItemStack stack) {
        // Any stack whose item is not a GourdItem, empty stacks included, gives null.
        return stack.m_41720_() instanceof GourdItem item ? item.gourd() : null;
    }

    /** Looks a gourd up by its id, accepted with or without its namespace. */
    @Nullable
    public static Gourd byId(String id) {
        // Exactly "wukong:" (7 characters) is stripped. Any other namespace stays, so
        // "minecraft:old_gourd" finds nothing.
        String path = id.startsWith("wukong:") ? id.substring(7) : id;
        for (Gourd gourd : values()) if (gourd.id.equals(path)) return gourd;
        return null;
    }

    @Override
    public String toString() {
        // This is the lowercase constant name, e.g. "xiang_river", not id()
        // ("xiang_river_goddess_gourd"). Use id() for registry and lang lookups.
        return name().toLowerCase(Locale.ROOT);
    }
}
