// Stand-in of Minecraft 1.20.1 (net.minecraft.world.level.storage.loot.LootParams), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.level.storage.loot;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSet;

public class LootParams {
    private final ServerLevel level;
    private final Map<LootContextParam<?>, Object> params;

    LootParams(ServerLevel level, Map<LootContextParam<?>, Object> params) { this.level = level; this.params = params; }

    public ServerLevel m_287182_() { return level; }
    /**
     * Gives null for a missing parameter, where the game throws.
     */
    @SuppressWarnings("unchecked") public <T> T m_287251_(LootContextParam<T> p) { return (T) params.get(p); }

    public static class Builder {
        private final ServerLevel level;
        private final Map<LootContextParam<?>, Object> params = new HashMap<>();

        public Builder(ServerLevel level) { this.level = level; }

        public <T> Builder m_287286_(LootContextParam<T> p, T value) { params.put(p, value); return this; }
        /**
         * Ignores the set; the game throws on missing required ones.
         */
        public LootParams m_287235_(LootContextParamSet set) { return new LootParams(level, params); }
    }
}
