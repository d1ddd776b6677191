// Stand-in of Mojang's libraries (com.mojang.datafixers.util.Pair), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.mojang.datafixers.util;

public class Pair<T, U> {
}
