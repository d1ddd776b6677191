// Stand-in of Minecraft 1.20.1 (net.minecraft.core.Holder), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
    T m_203334_();
    boolean m_203633_();
    Optional<ResourceKey<T>> m_203543_();

    default boolean m_203565_(ResourceKey<T> key) { return m_203543_().map(k -> k == key).orElse(false); }
    /**
     * Every holder goes through HolderTags, so a direct holder matches a tag when its value was
     * added to it. In Minecraft a direct holder is in no tag.
     */
    default boolean m_203656_(TagKey<T> tag) { return HolderTags.has(tag, this); }

    static <T> Holder<T> m_205709_(T value) { return new Direct<>(value); }

    record Direct<T>(T value) implements Holder<T> {
        @Override public T m_203334_() { return value; }
        @Override public boolean m_203633_() { return true; }
        @Override public Optional<ResourceKey<T>> m_203543_() { return Optional.empty(); }
    }

    class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private T value;

        public Reference(ResourceKey<T> key) { this.key = key; }
        void bind(T value) { this.value = value; }
        boolean isBound() { return value != null; }

        public ResourceKey<T> m_205785_() { return key; }
        @Override public T m_203334_() {
            if (value == null) throw new IllegalStateException("Trying to access unbound value '" + key + "' from registry");
            return value;
        }
        @Override public boolean m_203633_() { return value != null; }
        @Override public Optional<ResourceKey<T>> m_203543_() { return Optional.of(key); }
        @Override public String toString() { return "Reference{" + key + "=" + value + "}"; }
    }
}
