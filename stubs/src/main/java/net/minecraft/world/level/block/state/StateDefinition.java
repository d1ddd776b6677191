// Stand-in of Minecraft 1.20.1 (net.minecraft.world.level.block.state.StateDefinition), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

/** The properties of a block and every state they make; states are canonical, so == compares them. */
public class StateDefinition<O, S> {
    private final O owner;
    private final Map<String, Property<?>> properties;
    private final Map<Map<Property<?>, Comparable<?>>, BlockState> states = new LinkedHashMap<>();

    StateDefinition(O owner, Map<String, Property<?>> properties) {
        this.owner = owner;
        this.properties = properties;
        List<Map<Property<?>, Comparable<?>>> combos = new ArrayList<>();
        combos.add(new LinkedHashMap<>());
        for (Property<?> p : properties.values()) {
            List<Map<Property<?>, Comparable<?>>> next = new ArrayList<>();
            for (Map<Property<?>, Comparable<?>> c : combos)
                for (Comparable<?> v : p.m_6908_()) {
                    Map<Property<?>, Comparable<?>> m = new LinkedHashMap<>(c);
                    m.put(p, v);
                    next.add(m);
                }
            combos = next;
        }
        // Casts the owner to Block, so only block owners work; Minecraft's definition builds
        // states through a factory and also serves fluids.
        for (Map<Property<?>, Comparable<?>> c : combos) states.put(c, new BlockState((Block) owner, c));
    }

    public Property<?> m_61081_(String name) { return properties.get(name); }
    public List<S> m_61056_() {
        @SuppressWarnings("unchecked") List<S> l = (List<S>) new ArrayList<>(states.values());
        return l;
    }
    @SuppressWarnings("unchecked") public S m_61090_() { return (S) states.values().iterator().next(); }

    BlockState with(Map<Property<?>, Comparable<?>> values) { return states.get(values); }

    public static class Builder<O, S> {
        private final O owner;
        private final Map<String, Property<?>> properties = new LinkedHashMap<>();

        public Builder(O owner) { this.owner = owner; }

        /**
         * Only duplicate names are rejected here; Minecraft also rejects badly named properties
         * and properties with fewer than two values.
         */
        public Builder<O, S> m_61104_(Property<?>... props) {
            for (Property<?> p : props) {
                if (properties.containsKey(p.m_61708_())) throw new IllegalArgumentException(owner + " has duplicate property: " + p.m_61708_());
                properties.put(p.m_61708_(), p);
            }
            return this;
        }
        public StateDefinition<O, S> m_61101_() { return new StateDefinition<>(owner, properties); }
    }
}
