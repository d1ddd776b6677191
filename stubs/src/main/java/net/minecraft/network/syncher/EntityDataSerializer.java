// Stand-in of Minecraft 1.20.1 (net.minecraft.network.syncher.EntityDataSerializer), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.network.syncher;

import java.util.function.UnaryOperator;

/**
 * Only copy here; the game's serializer also reads and writes.
 */
public interface EntityDataSerializer<T> {
    T copy(T value);

    static <T> EntityDataSerializer<T> simple(UnaryOperator<T> copy) { return copy::apply; }
}
