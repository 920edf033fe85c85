// Stand-in for Minecraft/Forge/GeckoLib (no jar can be had here): only the members the mod calls.
package net.minecraftforge.common;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

/** A config spec; no config file is loaded here, so every value answers its default. */
public class ForgeConfigSpec {
    private final Map<String, ConfigValue<?>> values;
    private ForgeConfigSpec(Map<String, ConfigValue<?>> values) { this.values = values; }
    public Map<String, ConfigValue<?>> values() { return values; }

    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final Map<String, ConfigValue<?>> values = new LinkedHashMap<>();
        /**
         * Comment text is dropped in this stub; Forge keeps it and writes it above the entry in
         * the config file.
         */
        public Builder comment(String... comment) { return this; }
        public Builder push(String name) { path.add(name); return this; }
        public Builder pop() { path.remove(path.size() - 1); return this; }
        private <V extends ConfigValue<?>> V add(String name, V value) { values.put(String.join(".", path) + (path.isEmpty() ? "" : ".") + name, value); return value; }
        public <T> ConfigValue<T> define(String name, T defaultValue) { return add(name, new ConfigValue<>(defaultValue)); }
        /**
         * Both bounds are ignored in this stub, here and in the double overload below; Forge
         * records the range and corrects a loaded value that falls outside it.
         */
        public IntValue defineInRange(String name, int defaultValue, int min, int max) { return add(name, new IntValue(defaultValue)); }
        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) { return add(name, new DoubleValue(defaultValue)); }
        public ForgeConfigSpec build() { return new ForgeConfigSpec(values); }
    }
    public static class ConfigValue<T> implements Supplier<T> {
        private final T defaultValue;
        ConfigValue(T defaultValue) { this.defaultValue = defaultValue; }
        @Override public T get() { return defaultValue; }
    }
    public static class IntValue extends ConfigValue<Integer> { IntValue(int v) { super(v); } }
    public static class DoubleValue extends ConfigValue<Double> { DoubleValue(double v) { super(v); } }
}
