// Stand-in of Minecraft 1.20.1 (net.minecraft.world.item.ItemCooldowns), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

/** Per-item cooldowns of a player, counted in its own ticks (the player ticks it). */
public class ItemCooldowns {
    private final Map<Item, int[]> cooldowns = new HashMap<>();
    private int tickCount;

    public boolean m_41519_(Item item) {
        return m_41521_(item, 0.0F) > 0.0F;
    }

    /** The fraction of the cooldown left (0 when none). */
    public float m_41521_(Item item, float partialTicks) {
        int[] c = cooldowns.get(item);
        if (c == null) return 0.0F;
        float total = c[1] - c[0];
        float left = c[1] - (tickCount + partialTicks);
        return Math.max(0.0F, Math.min(1.0F, left / total));
    }

    public void m_41518_() {
        tickCount++;
        cooldowns.values().removeIf(c -> c[1] <= tickCount);
    }

    public void m_41524_(Item item, int ticks) {
        cooldowns.put(item, new int[]{tickCount, tickCount + ticks});
    }
}
