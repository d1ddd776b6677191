// Stand-in of Minecraft 1.20.1 (net.minecraft.world.level.block.state.properties.Property), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;
import java.util.List;

/**
 * Equality is identity here; Minecraft's properties are equal by name and value class.
 */
public abstract class Property<T extends Comparable<T>> {
    private final Class<T> clazz;
    private final String name;

    protected Property(String name, Class<T> clazz) { this.name = name; this.clazz = clazz; }

    public String m_61708_() { return name; }
    public Class<T> m_61709_() { return clazz; }
    public abstract Collection<T> m_6908_();
    public abstract String m_6940_(T value);

    @Override public String toString() { return "Property{name=" + name + ", clazz=" + clazz + ", values=" + m_6908_() + "}"; }

    static <E> List<E> list(E[] values) { return List.of(values); }
}
