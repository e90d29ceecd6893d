// Stand-in for Forge's ForgeConfigSpec (not Forge's code): values hold their default until set;
// nothing is written to a file.
package net.minecraftforge.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ForgeConfigSpec {
    private final Map<String, ConfigValue<?>> values;

    private ForgeConfigSpec(Map<String, ConfigValue<?>> values) { this.values = values; }

    /** Every value by its dotted path, such as "display.showOwnTitle". */
    public Map<String, ConfigValue<?>> getValues() { return Collections.unmodifiableMap(values); }

    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final Map<String, ConfigValue<?>> values = new LinkedHashMap<>();

        public Builder push(String section) { path.add(section); return this; }

        public Builder pop() {
            if (path.isEmpty()) throw new IllegalArgumentException("Attempted to pop past the root");
            path.remove(path.size() - 1);
            return this;
        }

        /**
         * Ignores the text, where Forge attaches it to the next value as a file comment.
         */
        public Builder comment(String... comment) { return this; }

        public BooleanValue define(String name, boolean defaultValue) {
            BooleanValue value = new BooleanValue(defaultValue);
            List<String> full = new ArrayList<>(path);
            full.add(name);
            values.put(String.join(".", full), value);
            return value;
        }

        public ForgeConfigSpec build() {
            if (!path.isEmpty()) throw new IllegalArgumentException("Unbalanced push/pop in config spec: " + path);
            return new ForgeConfigSpec(values);
        }
    }

    public static class ConfigValue<T> {
        private T value;

        ConfigValue(T defaultValue) { this.value = defaultValue; }

        /**
         * Answers the default before any load, where Forge throws until the config file is loaded.
         */
        public T get() { return value; }

        public void set(T value) { this.value = value; }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(boolean defaultValue) { super(defaultValue); }
    }
}
