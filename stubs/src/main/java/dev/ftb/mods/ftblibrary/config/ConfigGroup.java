// Stand-in for FTB Library (not served here), written from this mod's calls.
package dev.ftb.mods.ftblibrary.config;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** A named set of values edited together on one config screen. */
public class ConfigGroup {
    private final String id;
    private final ConfigCallback callback;
    private final List<StringConfig> values = new ArrayList<>();

    public ConfigGroup(String id, ConfigCallback callback) {
        this.id = id;
        this.callback = callback;
    }

    public String getId() {
        return id;
    }

    public StringConfig addString(String id, String value, Consumer<String> setter, String defaultValue) {
        StringConfig config = new StringConfig(id, value, setter, defaultValue);
        values.add(config);
        return config;
    }

    public List<StringConfig> getValues() {
        return values;
    }

    /** On accept each value goes to its setter first; then the callback hears the answer. */
    public void save(boolean accepted) {
        if (accepted) values.forEach(StringConfig::applyValue);
        callback.save(accepted);
    }
}
