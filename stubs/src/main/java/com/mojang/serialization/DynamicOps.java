// Stand-in of Mojang's libraries (com.mojang.serialization.DynamicOps), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.mojang.serialization;

import com.google.gson.JsonElement;

/** The stand-in's codecs work on JSON; an ops converts its own form to and from JSON. */
public interface DynamicOps<T> {
    JsonElement toJson(T input);

    T fromJson(JsonElement json);
}
