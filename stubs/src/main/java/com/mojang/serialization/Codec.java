// Stand-in of Mojang's libraries (com.mojang.serialization.Codec), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/** Decodes and encodes values of A from and to JSON (the form every ops of the stand-in converts through). */
public interface Codec<A> {
    DataResult<A> read(JsonElement json);

    DataResult<JsonElement> write(A value);

    /**
     * Input goes through ops.toJson first, so an ops works here only as far as it converts to
     * JSON, whereas DataFixerUpper reads through the ops directly.
     */
    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        return read(ops.toJson(input));
    }

    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value) {
        return write(value).map(ops::fromJson);
    }

    default Codec<List<A>> listOf() {
        return list(this);
    }

    default MapCodec<A> fieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<>() {
            @Override
            public DataResult<A> read(JsonObject object) {
                if (!object.has(name)) return DataResult.error(() -> "No key " + name + " in " + object);
                return self.read(object.get(name));
            }

            @Override
            public DataResult<JsonObject> write(A value, JsonObject into) {
                return self.write(value).map(json -> {
                    into.add(name, json);
                    return into;
                });
            }
        };
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return comapFlatMap(a -> DataResult.success(to.apply(a)), from);
    }

    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to, Function<? super S, ? extends A> from) {
        Codec<A> self = this;
        return new Codec<>() {
            @Override
            public DataResult<S> read(JsonElement json) {
                return self.read(json).flatMap(a -> to.apply(a).map(s -> (S) s));
            }

            @Override
            public DataResult<JsonElement> write(S value) {
                return self.write(from.apply(value));
            }
        };
    }

    /** Reads the key typeKey, picks the codec for that type and reads the rest of the object through it. */
    default <E> Codec<E> dispatch(String typeKey, Function<? super E, ? extends A> type, Function<? super A, ? extends Codec<? extends E>> codec) {
        Codec<A> self = this;
        return new Codec<>() {
            @Override
            public DataResult<E> read(JsonElement json) {
                if (!json.isJsonObject() || !json.getAsJsonObject().has(typeKey)) return DataResult.error(() -> "No " + typeKey + " in " + json);
                // The chosen codec gets the whole object, type key included; DataFixerUpper gives
                // a codec that is not a map codec only the element under a value key.
                return self.read(json.getAsJsonObject().get(typeKey)).flatMap(t -> codec.apply(t).read(json).map(e -> (E) e));
            }

            @Override
            @SuppressWarnings("unchecked")
            public DataResult<JsonElement> write(E value) {
                A t = type.apply(value);
                Codec<E> c = (Codec<E>) codec.apply(t);
                return c.write(value).flatMap(json -> self.write(t).map(tj -> {
                    JsonObject out = new JsonObject();
                    out.add(typeKey, tj);
                    // A type whose codec writes something other than an object loses that output,
                    // leaving only the type key; DataFixerUpper would keep it under a value key.
                    if (json.isJsonObject()) json.getAsJsonObject().entrySet().forEach(e -> out.add(e.getKey(), e.getValue()));
                    return out;
                }));
            }
        };
    }

    static <A> Codec<List<A>> list(Codec<A> element) {
        return new Codec<>() {
            @Override
            public DataResult<List<A>> read(JsonElement json) {
                if (!json.isJsonArray()) return DataResult.error(() -> "Not a list: " + json);
                List<A> out = new ArrayList<>();
                for (JsonElement e : json.getAsJsonArray()) {
                    DataResult<A> r = element.read(e);
                    // The first bad element ends the read with no partial list, whereas
                    // DataFixerUpper goes on and returns the elements it could read as a partial
                    // result.
                    if (!r.isSuccess()) return DataResult.error(() -> r.error().get().message());
                    out.add(r.result().orElse(null));
                }
                return DataResult.success(List.copyOf(out));
            }

            @Override
            public DataResult<JsonElement> write(List<A> value) {
                JsonArray out = new JsonArray();
                for (A a : value) {
                    DataResult<JsonElement> r = element.write(a);
                    if (!r.isSuccess()) return r;
                    out.add(r.result().get());
                }
                return DataResult.success(out);
            }
        };
    }

    private static <A> Codec<A> primitive(Function<JsonElement, A> read, Function<A, JsonElement> write) {
        return new Codec<>() {
            @Override
            public DataResult<A> read(JsonElement json) {
                try {
                    return DataResult.success(read.apply(json));
                } catch (RuntimeException e) {
                    return DataResult.error(() -> "Can't read " + json + ": " + e.getMessage());
                }
            }

            @Override
            public DataResult<JsonElement> write(A value) {
                return DataResult.success(write.apply(value));
            }
        };
    }

    Codec<String> STRING = primitive(json -> {
        if (!json.isJsonPrimitive() || !json.getAsJsonPrimitive().isString()) throw new IllegalArgumentException("not a string");
        return json.getAsString();
    }, JsonPrimitive::new);
}
