// Stand-in of another mod (it.yuruni.dog.taunt.TauntLibrary), for building and running the mod without the real product: only what the Wukong mod uses.
package it.yuruni.dog.taunt;

import net.minecraft.util.RandomSource;

public class TauntLibrary {
    public enum Category {
        TIER1, TIER2, TIER3
    }

    /** A random taunt key of the category. */
    public static String pick(Category category, RandomSource random) {
        int n = category == Category.TIER3 ? 3 : 5;
        return "dog.taunt." + category.name().toLowerCase(java.util.Locale.ROOT) + "." + random.m_188503_(n);
    }
}
