// Stand-in of Minecraft 1.20.1 (net.minecraft.core.NonNullList), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.core;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class NonNullList<T> extends AbstractList<T> {
    private final List<T> list;
    private final T defaultValue;

    protected NonNullList(List<T> list, T defaultValue) { this.list = list; this.defaultValue = defaultValue; }

    public static <E> NonNullList<E> m_122779_() { return new NonNullList<>(new ArrayList<>(), null); }
    @SuppressWarnings("unchecked")
    public static <E> NonNullList<E> m_122780_(int size, E fill) {
        Objects.requireNonNull(fill);
        Object[] a = new Object[size];
        Arrays.fill(a, fill);
        return new NonNullList<>((List<E>) Arrays.asList(a), fill);
    }

    @Override public T get(int i) { return list.get(i); }
    @Override public T set(int i, T v) { return list.set(i, Objects.requireNonNull(v)); }
    @Override public void add(int i, T v) { list.add(i, Objects.requireNonNull(v)); }
    @Override public T remove(int i) { return list.remove(i); }
    @Override public int size() { return list.size(); }
    @Override public void clear() {
        if (defaultValue == null) super.clear();
        else for (int i = 0; i < size(); i++) set(i, defaultValue);
    }
}
