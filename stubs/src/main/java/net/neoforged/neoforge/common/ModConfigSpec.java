// Stand-in for NeoForge (not served here), written from this mod's calls.
package net.neoforged.neoforge.common;

import net.neoforged.fml.config.IConfigSpec;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * A list of typed, commented settings under [section] paths, read from a small TOML file
 * ({@code [a.b]} headers, {@code key = value} lines, {@code #} comments). A missing or invalid
 * value takes its default, and the file is then rewritten with every value.
 */
public class ModConfigSpec implements IConfigSpec {
    private final List<ConfigValue<?>> values;
    private boolean loaded;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
        for (ConfigValue<?> v : values) v.spec = this;
    }

    @Override
    public void load(Path file) {
        Map<String, String> raw = new HashMap<>();
        boolean complete = Files.exists(file);
        if (complete) {
            try {
                String section = "";
                for (String line : Files.readAllLines(file)) {
                    line = line.strip();
                    if (line.isEmpty() || line.startsWith("#")) continue;
                    if (line.startsWith("[") && line.endsWith("]")) {
                        section = line.substring(1, line.length() - 1).strip();
                        continue;
                    }
                    // Here a # comment after a value stays in the value text, so the value fails
                    // to parse and takes its default, though TOML allows such trailing comments.
                    int eq = line.indexOf('=');
                    if (eq < 0) continue;
                    String key = line.substring(0, eq).strip();
                    // Here a repeated key overwrites the earlier one without notice, while a TOML
                    // parser rejects a file with duplicate keys.
                    raw.put(section.isEmpty() ? key : section + "." + key, line.substring(eq + 1).strip());
                }
            } catch (IOException e) {
                throw new UncheckedIOException("Could not read config " + file, e);
            }
        }
        for (ConfigValue<?> v : values) complete &= v.read(raw.get(v.key()));
        loaded = true;
        if (!complete) write(file);
    }

    private void write(Path file) {
        StringBuilder sb = new StringBuilder();
        String section = null;
        for (ConfigValue<?> v : values) {
            String s = String.join(".", v.path.subList(0, v.path.size() - 1));
            if (!s.equals(section)) {
                section = s;
                if (!s.isEmpty()) sb.append(sb.length() > 0 ? "\n" : "").append('[').append(s).append("]\n");
            }
            for (String c : v.comments) sb.append("\t#").append(c).append('\n');
            v.range.ifPresent(r -> sb.append("\t#").append(r).append('\n'));
            sb.append('\t').append(v.path.get(v.path.size() - 1)).append(" = ").append(v.format()).append('\n');
        }
        try {
            Files.createDirectories(file.toAbsolutePath().getParent());
            Files.writeString(file, sb.toString());
        } catch (IOException e) {
            throw new UncheckedIOException("Could not write config " + file, e);
        }
    }

    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private List<String> comments = new ArrayList<>();

        public Builder push(String name) {
            path.add(name);
            return this;
        }

        public Builder pop() {
            path.remove(path.size() - 1);
            return this;
        }

        public Builder comment(String... lines) {
            comments.addAll(List.of(lines));
            return this;
        }

        private <T, V extends ConfigValue<T>> V add(V v) {
            v.path = new ArrayList<>(path);
            v.path.add(v.name);
            v.comments = comments;
            comments = new ArrayList<>();
            values.add(v);
            return v;
        }

        public IntValue defineInRange(String name, int def, int min, int max) {
            // Integer.valueOf accepts only plain decimal, so TOML forms such as 1_000 or 0x10 fall
            // back to the default here.
            return add(new IntValue(name, def, s -> Integer.valueOf(s), x -> x >= min && x <= max,
                    "Range: " + (min == Integer.MIN_VALUE ? "" : min + " ") + "~" + (max == Integer.MAX_VALUE ? "" : " " + max)));
        }

        public DoubleValue defineInRange(String name, double def, double min, double max) {
            return add(new DoubleValue(name, def, s -> Double.valueOf(s), x -> x >= min && x <= max, "Range: " + min + " ~ " + max));
        }

        public BooleanValue define(String name, boolean def) {
            return add(new BooleanValue(name, def));
        }

        public <T> ConfigValue<T> defineInList(String name, T def, Collection<? extends T> allowed) {
            @SuppressWarnings("unchecked")
            Function<String, T> parse = s -> (T) unquote(s);
            return add(new ConfigValue<>(name, def, parse, allowed::contains, "Allowed Values: " + String.join(", ", allowed.stream().map(String::valueOf).toList())));
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(new ArrayList<>(values));
        }
    }

    private static String unquote(String s) {
        if (s.length() < 2 || !s.startsWith("\"") || !s.endsWith("\"")) throw new IllegalArgumentException("Not a string: " + s);
        return s.substring(1, s.length() - 1).replace("\\\"", "\"").replace("\\\\", "\\");
    }

    public static class ConfigValue<T> {
        final String name;
        private final T defaultValue;
        private final Function<String, T> parser;
        private final Predicate<T> validator;
        final java.util.Optional<String> range;
        List<String> path;
        List<String> comments;
        ModConfigSpec spec;
        private T value;

        ConfigValue(String name, T defaultValue, Function<String, T> parser, Predicate<T> validator, String range) {
            this.name = name;
            this.defaultValue = defaultValue;
            this.parser = parser;
            this.validator = validator;
            this.range = java.util.Optional.ofNullable(range);
        }

        String key() {
            return String.join(".", path);
        }

        /** Takes the file's text; false when absent or invalid (the default is used). */
        boolean read(String text) {
            if (text != null) {
                try {
                    T v = parser.apply(text);
                    if (validator.test(v)) {
                        value = v;
                        return true;
                    }
                } catch (RuntimeException ignored) {
                    // falls back to the default
                }
            }
            value = defaultValue;
            return false;
        }

        String format() {
            return value instanceof String s ? "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"" : String.valueOf(value);
        }

        public T get() {
            if (spec == null || !spec.loaded) throw new IllegalStateException("Cannot get config value before config is loaded.");
            return value;
        }

    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(String name, int def, Function<String, Integer> parser, Predicate<Integer> validator, String range) {
            super(name, def, parser, validator, range);
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(String name, double def, Function<String, Double> parser, Predicate<Double> validator, String range) {
            super(name, def, parser, validator, range);
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String name, boolean def) {
            super(name, def, s -> {
                if (!s.equals("true") && !s.equals("false")) throw new IllegalArgumentException(s);
                return Boolean.valueOf(s);
            }, b -> true, null);
        }
    }
}
