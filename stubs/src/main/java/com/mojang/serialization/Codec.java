// Stand-in for DataFixerUpper (not served here), written from this mod's calls.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Turns a value into a serialized form of any {@link DynamicOps} and back. */
public interface Codec<A> {
    <T> DataResult<A> parse(DynamicOps<T> ops, T input);

    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value);

    Codec<String> STRING = new Primitive<>("string") {
        @Override protected <T> DataResult<String> read(DynamicOps<T> ops, T in) { return ops.getStringValue(in); }
        @Override protected <T> T write(DynamicOps<T> ops, String v) { return ops.createString(v); }
    };
    Codec<Integer> INT = new Primitive<>("int") {
        @Override protected <T> DataResult<Integer> read(DynamicOps<T> ops, T in) { return ops.getNumberValue(in).map(Number::intValue); }
        @Override protected <T> T write(DynamicOps<T> ops, Integer v) { return ops.createInt(v); }
    };
    Codec<Long> LONG = new Primitive<>("long") {
        @Override protected <T> DataResult<Long> read(DynamicOps<T> ops, T in) { return ops.getNumberValue(in).map(Number::longValue); }
        @Override protected <T> T write(DynamicOps<T> ops, Long v) { return ops.createLong(v); }
    };

    abstract class Primitive<A> implements Codec<A> {
        private final String name;

        Primitive(String name) {
            this.name = name;
        }

        protected abstract <T> DataResult<A> read(DynamicOps<T> ops, T input);

        protected abstract <T> T write(DynamicOps<T> ops, A value);

        @Override
        public <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
            return input == null ? DataResult.error("No " + name + " value") : read(ops, input);
        }

        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value) {
            return DataResult.success(write(ops, value));
        }

        @Override
        public String toString() {
            return name;
        }
    }

    default MapCodec<A> fieldOf(String name) {
        return new MapCodec<>() {
            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) {
                T field = input.get(name);
                if (field == null) return DataResult.error("No key " + name + " in " + input);
                return Codec.this.parse(ops, field);
            }

            @Override
            public <T> DataResult<Void> encode(A value, DynamicOps<T> ops, Map<String, T> out) {
                DataResult<T> r = Codec.this.encodeStart(ops, value);
                r.result().ifPresent(t -> out.put(name, t));
                return r.map(t -> null);
            }
        };
    }

    /** Absent key: the default. Present but unreadable: an error with the default as partial value. */
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return new MapCodec<>() {
            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) {
                T field = input.get(name);
                if (field == null) return DataResult.success(defaultValue);
                DataResult<A> r = Codec.this.parse(ops, field);
                return r.isSuccess() ? r : DataResult.error(r.errorMessage().orElse(""), defaultValue);
            }

            @Override
            public <T> DataResult<Void> encode(A value, DynamicOps<T> ops, Map<String, T> out) {
                // This stub always writes the field; DataFixerUpper leaves the key out when the
                // value equals the default.
                DataResult<T> r = Codec.this.encodeStart(ops, value);
                r.result().ifPresent(t -> out.put(name, t));
                return r.map(t -> null);
            }
        };
    }

    /** A list; elements that fail are dropped from the partial value and reported. */
    default Codec<List<A>> listOf() {
        Codec<A> element = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<List<A>> parse(DynamicOps<T> ops, T input) {
                if (input == null) return DataResult.error("No list value");
                DataResult<List<T>> raw = ops.getList(input);
                if (!raw.isSuccess()) return DataResult.error(raw.errorMessage().orElse(""));
                List<A> out = new ArrayList<>();
                List<String> errors = new ArrayList<>();
                for (T t : raw.getOrThrow()) {
                    DataResult<A> r = element.parse(ops, t);
                    r.result().ifPresentOrElse(out::add, () -> errors.add(r.errorMessage().orElse("")));
                }
                return errors.isEmpty() ? DataResult.success(out) : DataResult.error(String.join("; ", errors), out);
            }

            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, List<A> value) {
                List<T> out = new ArrayList<>();
                for (A a : value) {
                    DataResult<T> r = element.encodeStart(ops, a);
                    if (!r.isSuccess()) return DataResult.error(r.errorMessage().orElse(""));
                    out.add(r.getOrThrow());
                }
                return DataResult.success(ops.createList(out));
            }
        };
    }
}
