// Stand-in for FTB Library (not served here), written from this mod's calls.
package dev.ftb.mods.ftblibrary.config;

import java.util.function.Consumer;

/** A text value of a config group, handed to its setter when the group is accepted. */
public class StringConfig {
    private final String id;
    private final Consumer<String> setter;
    private final String defaultValue;
    private String value;

    public StringConfig(String id, String value, Consumer<String> setter, String defaultValue) {
        this.id = id;
        this.value = value == null ? "" : value;
        this.setter = setter;
        this.defaultValue = defaultValue;
    }

    public String getId() {
        return id;
    }

    public String getValue() {
        return value;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setCurrentValue(String v) {
        value = v == null ? "" : v;
    }

    public void applyValue() {
        setter.accept(value);
    }
}
