// Stand-in of Minecraft 1.20.1 tag membership (datapack tags), for building and running the mod without the real product.
package net.minecraft.core;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

/** Which registry entries each tag holds; filled by the host or a test, empty otherwise (the stand-in ships no tag files). */
public final class HolderTags {
    private static final Map<TagKey<?>, Set<Object>> TAGS = new HashMap<>();

    private HolderTags() {}

    /** Puts a value (or its location) into a tag. */ // host
    public static synchronized <T> void hostAdd(TagKey<T> tag, Object valueOrLocation) { TAGS.computeIfAbsent(tag, k -> new HashSet<>()).add(valueOrLocation); }

    public static synchronized boolean has(TagKey<?> tag, Object value) {
        Set<Object> set = TAGS.get(tag);
        if (set == null) return false;
        if (value instanceof Holder<?> h) {
            if (h.m_203633_() && set.contains(h.m_203334_())) return true;
            return h.m_203543_().map(k -> set.contains(k.m_135782_())).orElse(false);
        }
        return set.contains(value);
    }
    public static synchronized boolean hasLocation(TagKey<?> tag, ResourceLocation location) {
        Set<Object> set = TAGS.get(tag);
        return set != null && set.contains(location);
    }
}
