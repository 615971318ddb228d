// Stand-in for FTB Teams (not served here), written from this mod's calls.
package dev.ftb.mods.ftbteams.api.property;

import java.util.function.Function;

public class TeamProperty<T> {
    private final String id;
    private final T defaultValue;
    private final Function<T, String> writer;
    private final Function<String, T> reader;

    public TeamProperty(String id, T defaultValue, Function<T, String> writer, Function<String, T> reader) {
        this.id = id;
        this.defaultValue = defaultValue;
        this.writer = writer;
        this.reader = reader;
    }

    public String getId() {
        return id;
    }

    public T getDefaultValue() {
        return defaultValue;
    }

    public String write(T value) {
        return writer.apply(value);
    }

    public T read(String value) {
        return reader.apply(value);
    }
}
