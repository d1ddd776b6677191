// Stand-in of Mojang's libraries (com.mojang.serialization.Codec), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.mojang.serialization;

public interface Codec<T> {
}
