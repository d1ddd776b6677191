package com.elneren.wukong.gourd;

import com.elneren.wukong.entity.boss.BossRoster;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * <b>The Spirit Gourd Store</b> — everything sold for <b>will</b>, each entry gated on the bosses
 * the player has defeated.
 */
public final class GourdStore {

    /** Gate marker meaning every boss in the roster. */
    public static final String ALL_BOSSES = "*";

    /**
     * The id is also the key in GourdData.bought and the lookup key for add and byId, so ids must
     * be unique.
     */
    public record Entry(
            String id,
            Supplier<ItemStack> item,   // lazy: registry objects do not exist until built
            int will,
            int stock,                  // how many of this one
            List<String> gates) {       // boss entity ids this entry needs

        /** An entry worth no will costs nothing. */
        public boolean gift() { return will <= 0; }

        /** The emeralds this will costs, at {@code GourdConfig.willPerEmerald()} will each. */
        public int emeralds() {
            int rate = GourdConfig.willPerEmerald();
            // This is integer ceiling division, and it needs a positive rate. At 30 will per
            // emerald, 100 will costs (100 + 29) / 30 = 4 emeralds.
            return will <= 0 ? 0 : (will + rate - 1) / rate;   // ceil — half an emerald is not a price
        }

        /** True when every gate's boss is in {@code cleared}; {@link #ALL_BOSSES} needs every roster boss. */
        public boolean unlocked(List<String> cleared) {
            // Every gate must be met. An empty gate list unlocks at once, as for the free starting
            // gourd.
            for (String gate : gates) {
                if (ALL_BOSSES.equals(gate)) {
                    // The roster is read on each call, so bosses added to it later also become
                    // required. Bosses with no registry key are skipped.
                    for (BossRoster.Entry e : BossRoster.entries()) {
                        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(e.type().get());
                        if (id != null && !cleared.contains(id.toString())) return false;
                    }
                } else if (!cleared.contains(gate)) {
                    return false;
                }
            }
            return true;
        }

        /** How many are still on the rack — per-player, in {@link GourdData#bought}. */
        public int left(GourdData data) {
            // This is clamped so that a stock lowered below the count already bought shows 0
            // rather than a negative number.
            return Math.max(0, stock - data.bought.getOrDefault(id, 0));
        }
    }

    private static final List<Entry> ENTRIES = new ArrayList<>();

    static {
        // ---- the free starting gourd
        add(new Entry("trailblazers_scarlet_gourd",
                () -> new ItemStack(GourdRegistry.gourd(Gourd.TRAILBLAZER)), 0, 1, List.of()));

        // ---- gourds gated on specific bosses
        add(new Entry("jade_lotus_gourd",
                () -> new ItemStack(GourdRegistry.gourd(Gourd.JADE_LOTUS)), 7200, 1, List.of("wukong:yellow_wind_sage")));
        // This entry has two gates, and both bosses must be cleared.
        add(new Entry("immortal_blessing_gourd",
                () -> new ItemStack(GourdRegistry.gourd(Gourd.IMMORTAL_BLESSING)), 10800, 1, List.of("wukong:buddhas_right_hand","wukong:baw_li_guhh_baw")));
        add(new Entry("multi_glazed_gourd",
                () -> new ItemStack(GourdRegistry.gourd(Gourd.MULTI_GLAZED)), 18000, 1, List.of("wukong:red_boy")));

        // ---- the only entry gated on every boss
        add(new Entry("qing_tian_gourd",
                () -> new ItemStack(GourdRegistry.gourd(Gourd.QING_TIAN)), 66, 1, List.of(ALL_BOSSES)));

        // ---- the Luojia fragrant vine, one per boss gate
        add(new Entry("luojia_fragrant_vine_1", () -> new ItemStack(GourdRegistry.LUOJIA_FRAGRANT_VINE.get()),
                2000, 1, List.of("wukong:yellow_wind_sage")));
        // Separate ids give each vine its own stock of one, even though all three sell the same
        // item.
        add(new Entry("luojia_fragrant_vine_2", () -> new ItemStack(GourdRegistry.LUOJIA_FRAGRANT_VINE.get()),
                3000, 1, List.of("wukong:yellowbrow")));
        add(new Entry("luojia_fragrant_vine_3", () -> new ItemStack(GourdRegistry.LUOJIA_FRAGRANT_VINE.get()),
                6000, 1, List.of("wukong:hundred_eyed_daoist_master")));
    }

    public static void add(Entry e) {
        // Adding an existing id replaces the old entry and moves it to the end of the list order.
        ENTRIES.removeIf(old -> old.id().equals(e.id()));
        ENTRIES.add(e);
    }

    /**
     * This is a read-only view, not a copy, so entries added later appear in it.
     */
    public static List<Entry> entries() { return Collections.unmodifiableList(ENTRIES); }

    public static Entry byId(String id) {
        for (Entry e : ENTRIES) if (e.id().equals(id)) return e;
        // Returns null for an unknown id.
        return null;
    }

    private GourdStore() {}
}
