// Stand-in of Minecraft 1.20.1 (net.minecraft.core.HolderSet), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;

public interface HolderSet<T> extends Iterable<Holder<T>> {
    int m_203632_();
    Holder<T> m_203662_(int i);

    @SafeVarargs
    static <T> HolderSet<T> m_205809_(Holder<T>... holders) {
        List<Holder<T>> list = List.of(holders);
        return new HolderSet<>() {
            @Override public int m_203632_() { return list.size(); }
            @Override public Holder<T> m_203662_(int i) { return list.get(i); }
            @Override public Iterator<Holder<T>> iterator() { return list.iterator(); }
        };
    }
}
