// Stand-in of Minecraft 1.20.1 (net.minecraft.world.level.GameRules), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

public class GameRules {
    public static final Key<BooleanValue> f_46132_ = new Key<>("mobGriefing", true);
    public static final Key<BooleanValue> f_46140_ = new Key<>("doDaylightCycle", true);
    public static final Key<BooleanValue> f_254692_ = new Key<>("mobExplosionDropDecay", true);

    private final Map<Key<?>, BooleanValue> values = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T extends Value<T>> T m_46170_(Key<T> key) { return (T) values.computeIfAbsent(key, k -> new BooleanValue(k.defaultValue)); }
    public boolean m_46207_(Key<BooleanValue> key) { return m_46170_(key).m_46223_(); }

    public static final class Key<T extends Value<T>> {
        private final String id;
        private final boolean defaultValue;

        Key(String id, boolean defaultValue) { this.id = id; this.defaultValue = defaultValue; }
        @Override public String toString() { return id; }
    }

    public abstract static class Value<T extends Value<T>> {
    }

    public static class BooleanValue extends Value<BooleanValue> {
        private boolean value;

        BooleanValue(boolean value) { this.value = value; }
        public boolean m_46223_() { return value; }
        /**
         * The server argument is ignored and the value simply changes, unlike Minecraft, which
         * also runs the rule's change callback through the server.
         */
        public void m_46246_(boolean v, net.minecraft.server.MinecraftServer server) { this.value = v; }
    }
}
