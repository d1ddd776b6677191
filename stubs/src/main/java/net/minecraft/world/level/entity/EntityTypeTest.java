// Stand-in of Minecraft 1.20.1 (net.minecraft.world.level.entity.EntityTypeTest), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.level.entity;

public interface EntityTypeTest<B, T extends B> {
    T m_141992_(B value);
    Class<? extends B> m_142225_();

    static <B, T extends B> EntityTypeTest<B, T> m_156916_(Class<T> clazz) {
        return new EntityTypeTest<>() {
            @Override public T m_141992_(B value) { return clazz.isInstance(value) ? clazz.cast(value) : null; }
            @Override public Class<? extends B> m_142225_() { return clazz; }
        };
    }
}
