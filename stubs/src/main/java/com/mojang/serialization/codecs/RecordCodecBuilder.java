// Stand-in of Mojang's libraries (com.mojang.serialization.codecs.RecordCodecBuilder), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.mojang.serialization.codecs;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;

/** One field of a record O (its codec and getter), or, once applied, the whole record. */
public final class RecordCodecBuilder<O, F> {
    private final Function<O, F> getter;
    private final MapCodec<F> codec;

    private RecordCodecBuilder(Function<O, F> getter, MapCodec<F> codec) {
        this.getter = getter;
        this.codec = codec;
    }

    public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, MapCodec<F> codec) {
        return new RecordCodecBuilder<>(getter, codec);
    }

    public static <O> Codec<O> create(Function<Instance<O>, RecordCodecBuilder<O, O>> builder) {
        return builder.apply(new Instance<>()).codec.codec();
    }

    /** Builds the record's codec: each field read in turn, then combined; written through each getter. */
    private static <O> RecordCodecBuilder<O, O> record(List<RecordCodecBuilder<O, ?>> fields, Function<Object[], O> combine) {
        return new RecordCodecBuilder<>(o -> o, new MapCodec<>() {
            @Override
            public DataResult<O> read(JsonObject object) {
                Object[] values = new Object[fields.size()];
                for (int i = 0; i < values.length; i++) {
                    DataResult<?> r = fields.get(i).codec.read(object);
                    // The first failing field ends the read; DataFixerUpper reads every field and
                    // joins all their error messages.
                    if (!r.isSuccess()) return DataResult.error(() -> r.error().get().message());
                    values[i] = r.result().orElse(null);
                }
                try {
                    return DataResult.success(combine.apply(values));
                } catch (RuntimeException e) {
                    // An exception from the combining function becomes an error result here,
                    // whereas DataFixerUpper lets it propagate to the caller.
                    return DataResult.error(() -> String.valueOf(e.getMessage()));
                }
            }

            @Override
            public DataResult<JsonObject> write(O value, JsonObject into) {
                for (RecordCodecBuilder<O, ?> field : fields) {
                    DataResult<JsonObject> r = writeField(field, value, into);
                    if (!r.isSuccess()) return r;
                }
                return DataResult.success(into);
            }
        });
    }

    private static <O, F> DataResult<JsonObject> writeField(RecordCodecBuilder<O, F> field, O value, JsonObject into) {
        return field.codec.write(field.getter.apply(value), into);
    }

    public static final class Instance<O> {
        public <F> F stable(F function) {
            return function;
        }

        /**
         * Only one- and two-field groups exist here; DataFixerUpper's Instance offers group for up
         * to sixteen fields.
         */
        public <T1> P1<O, T1> group(RecordCodecBuilder<O, T1> t1) {
            return new P1<>(t1);
        }

        public <T1, T2> P2<O, T1, T2> group(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2) {
            return new P2<>(t1, t2);
        }
    }

    @SuppressWarnings("unchecked")
    public record P1<O, T1>(RecordCodecBuilder<O, T1> t1) {
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, Function<T1, O> function) {
            return record(List.of(t1), v -> function.apply((T1) v[0]));
        }
    }

    @SuppressWarnings("unchecked")
    public record P2<O, T1, T2>(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2) {
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, BiFunction<T1, T2, O> function) {
            return record(List.of(t1, t2), v -> function.apply((T1) v[0], (T2) v[1]));
        }
    }
}
