// Stand-in of Mojang's libraries (com.mojang.serialization.DataResult), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

public final class DataResult<R> {
    private final R value;
    private final String message;

    private DataResult(R value, String message) {
        this.value = value;
        this.message = message;
    }

    public static <R> DataResult<R> success(R value) {
        return new DataResult<>(value, null);
    }

    public static <R> DataResult<R> error(Supplier<String> message) {
        // The message is built at once here; DataFixerUpper keeps the supplier and builds the
        // message only when it is asked for.
        return new DataResult<>(null, message.get());
    }

    public Optional<R> result() {
        return message == null ? Optional.ofNullable(value) : Optional.empty();
    }

    public Optional<PartialResult<R>> error() {
        return message == null ? Optional.empty() : Optional.of(new PartialResult<>(message));
    }

    public boolean isSuccess() {
        return message == null;
    }

    public <T> DataResult<T> map(Function<? super R, ? extends T> function) {
        return message == null ? success(function.apply(value)) : new DataResult<>(null, message);
    }

    public <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> function) {
        return message == null ? function.apply(value) : new DataResult<>(null, message);
    }

    /**
     * allowPartial is ignored, as an error here never carries a partial value.
     */
    public R getOrThrow(boolean allowPartial, Consumer<String> onError) {
        if (message == null) return value;
        onError.accept(message);
        throw new RuntimeException(message);
    }

    public record PartialResult<R>(String message) {
    }
}
