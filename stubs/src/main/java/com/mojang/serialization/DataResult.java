// Stand-in for DataFixerUpper (not served here), written from this mod's calls.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;

/** A value, or an error message with maybe a partial value. */
public final class DataResult<R> {
    private final R value;
    private final String error;
    private final R partial;

    private DataResult(R value, String error, R partial) {
        this.value = value;
        this.error = error;
        this.partial = partial;
    }

    public static <R> DataResult<R> success(R value) {
        return new DataResult<>(value, null, null);
    }

    public static <R> DataResult<R> error(String message) {
        return new DataResult<>(null, message, null);
    }

    public static <R> DataResult<R> error(String message, R partial) {
        return new DataResult<>(null, message, partial);
    }

    public boolean isSuccess() { return error == null; }
    public Optional<R> result() { return Optional.ofNullable(value); }
    public Optional<String> errorMessage() { return Optional.ofNullable(error); }
    public Optional<R> partialResult() { return Optional.ofNullable(partial); }

    /** The value; on error the message goes to {@code onError} and the partial value (if any) is given. */
    public Optional<R> resultOrPartial(Consumer<String> onError) {
        if (error == null) return Optional.ofNullable(value);
        onError.accept(error);
        return Optional.ofNullable(partial);
    }

    public <T> DataResult<T> map(Function<? super R, ? extends T> f) {
        if (error == null) return success(f.apply(value));
        return new DataResult<>(null, error, partial == null ? null : f.apply(partial));
    }

    public R getOrThrow() {
        if (error != null) throw new IllegalStateException(error);
        return value;
    }

    @Override
    public String toString() {
        return error == null ? "DataResult.Success[" + value + "]" : "DataResult.Error['" + error + "'" + (partial != null ? ": " + partial : "") + "]";
    }
}
