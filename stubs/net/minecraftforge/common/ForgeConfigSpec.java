// Stand-in for Forge, not part of the mod: a config's values by their toml paths; a missing or
// out-of-range value falls back to its default.
package net.minecraftforge.common;

import com.electronwill.nightconfig.core.UnmodifiableConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class ForgeConfigSpec {

    private final List<ConfigValue<?>> values;

    private ForgeConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
    }

    public void load(UnmodifiableConfig config) {
        for (ConfigValue<?> value : values) value.load(config);
    }

    public static class Builder {

        private final List<String> path = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();

        public Builder push(String name) {
            path.add(name);
            return this;
        }

        /**
         * Popping with an empty path throws IndexOutOfBoundsException in this stub, unlike Forge,
         * which throws IllegalArgumentException for popping more levels than were pushed.
         */
        public Builder pop() {
            path.remove(path.size() - 1);
            return this;
        }

        /** Forge writes the comment above the value in the file; this stand-in writes no file. */
        public Builder comment(String... comment) {
            return this;
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            IntValue value = new IntValue(pathOf(name), defaultValue, min, max);
            values.add(value);
            return value;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            BooleanValue value = new BooleanValue(pathOf(name), defaultValue);
            values.add(value);
            return value;
        }

        private List<String> pathOf(String name) {
            List<String> full = new ArrayList<>(path);
            full.add(name);
            return full;
        }

        public ForgeConfigSpec build() {
            return new ForgeConfigSpec(List.copyOf(values));
        }
    }

    public static class ConfigValue<T> {

        private final List<String> path;
        private final T defaultValue;
        /** The value read from the file, or null when it is not a valid one. */
        private final Function<Object, T> reader;
        private T value;

        ConfigValue(List<String> path, T defaultValue, Function<Object, T> reader) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.reader = reader;
            this.value = defaultValue;
        }

        void load(UnmodifiableConfig config) {
            T read = reader.apply(config.get(path));
            value = read == null ? defaultValue : read;
        }

        public T get() {
            return value;
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, int defaultValue, int min, int max) {
            super(path, defaultValue,
                    raw -> raw instanceof Number n && n.longValue() >= min && n.longValue() <= max ? n.intValue() : null);
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue) {
            super(path, defaultValue, raw -> raw instanceof Boolean b ? b : null);
        }
    }
}
