// Stand-in of Mojang's libraries (com.mojang.serialization.MapCodec), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.function.Function;

/** A codec for some fields of a JSON object. */
public abstract class MapCodec<A> {
    public abstract DataResult<A> read(JsonObject object);

    public abstract DataResult<JsonObject> write(A value, JsonObject into);

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return RecordCodecBuilder.of(getter, this);
    }

    public Codec<A> codec() {
        MapCodec<A> self = this;
        return new Codec<>() {
            @Override
            public DataResult<A> read(JsonElement json) {
                if (!json.isJsonObject()) return DataResult.error(() -> "Not an object: " + json);
                return self.read(json.getAsJsonObject());
            }

            @Override
            public DataResult<JsonElement> write(A value) {
                return self.write(value, new JsonObject()).map(o -> o);
            }
        };
    }
}
