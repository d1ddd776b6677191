// Stand-in of Mojang's libraries (com.mojang.datafixers.util.Function3), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.mojang.datafixers.util;

@FunctionalInterface
public interface Function3<T1,T2,T3, R> {
    R apply(T1 t1, T2 t2, T3 t3);
}
