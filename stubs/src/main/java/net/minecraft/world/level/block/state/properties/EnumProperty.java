// Stand-in of Minecraft 1.20.1 (net.minecraft.world.level.block.state.properties.EnumProperty), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;
import java.util.List;

public class EnumProperty<T extends Enum<T>> extends Property<T> {
    private final List<T> values;

    protected EnumProperty(String name, Class<T> clazz, List<T> values) { super(name, clazz); this.values = values; }

    public static <T extends Enum<T>> EnumProperty<T> m_61587_(String name, Class<T> clazz) { return new EnumProperty<>(name, clazz, List.of(clazz.getEnumConstants())); }
    @Override public Collection<T> m_6908_() { return values; }
    /**
     * Lower-cases the constant name; Minecraft instead uses each value's serialized name.
     */
    @Override public String m_6940_(T value) { return value.name().toLowerCase(java.util.Locale.ROOT); }
}
