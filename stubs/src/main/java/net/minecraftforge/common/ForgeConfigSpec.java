// Stand-in of Forge (net.minecraftforge.common.ForgeConfigSpec), for building and running the mod without the real product.
package net.minecraftforge.common;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/** A config: values by dotted path with defaults and checks; loaded from a TOML file (or defaults when there is none). */
public class ForgeConfigSpec {
    private final Map<String, ConfigValue<?>> values;
    private boolean loaded;

    private ForgeConfigSpec(Map<String, ConfigValue<?>> values) {
        this.values = values;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Every value by path, in definition order. */
    public Map<String, ConfigValue<?>> getValues() {
        return Collections.unmodifiableMap(values);
    }

    /**
     * Loads the spec: each value read from the file when the file has it and it passes the value's check,
     * otherwise its default. Returns the paths whose file entry was missing or rejected.
     */
    public List<String> load(Path toml) {
        // Nothing is written back here: Forge's config handling creates a missing file from the
        // defaults and saves corrected entries, while this load only falls back to the default in
        // memory.
        Map<String, String> raw = new LinkedHashMap<>();
        if (toml != null && Files.isRegularFile(toml)) {
            try {
                raw = parseToml(Files.readAllLines(toml));
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read config " + toml, e);
            }
        }
        List<String> corrected = new ArrayList<>();
        for (ConfigValue<?> v : values.values()) {
            String text = raw.get(v.path);
            if (text == null || !v.accept(text)) {
                v.current = null;
                corrected.add(v.path);
            }
        }
        loaded = true;
        return corrected;
    }

    /** Back to not loaded: every get() gives the default again. */
    public void unload() {
        for (ConfigValue<?> v : values.values()) v.current = null;
        loaded = false;
    }

    /**
     * Only single-line key = value entries and [table] headers are read; TOML's multi-line arrays
     * and strings, inline tables and escape sequences, which Forge's TOML parser reads, are not
     * handled, and a line without = is skipped.
     */
    static Map<String, String> parseToml(List<String> lines) {
        Map<String, String> out = new LinkedHashMap<>();
        String table = "";
        for (String line : lines) {
            String s = stripComment(line).trim();
            if (s.isEmpty()) continue;
            if (s.startsWith("[")) {
                table = s.substring(1, s.lastIndexOf(']')).trim();
                continue;
            }
            int eq = s.indexOf('=');
            if (eq < 0) continue;
            String key = s.substring(0, eq).trim();
            if (key.startsWith("\"") && key.endsWith("\"")) key = key.substring(1, key.length() - 1);
            out.put(table.isEmpty() ? key : table + "." + key, s.substring(eq + 1).trim());
        }
        return out;
    }

    private static String stripComment(String line) {
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == '"') quoted = !quoted;
            else if (c == '#' && !quoted) return line.substring(0, i);
        }
        return line;
    }

    public static class Builder {
        private final Map<String, ConfigValue<?>> values = new LinkedHashMap<>();
        private final Deque<String> path = new ArrayDeque<>();
        private List<String> comment = new ArrayList<>();

        public Builder comment(String comment) {
            this.comment.add(comment);
            return this;
        }

        public Builder comment(String... comment) {
            Collections.addAll(this.comment, comment);
            return this;
        }

        public Builder push(String path) {
            for (String part : path.split("\\.")) this.path.addLast(part);
            // The pending comment is dropped here, while Forge attaches it to the section being
            // pushed.
            comment = new ArrayList<>();
            return this;
        }

        public Builder pop() {
            return pop(1);
        }

        public Builder pop(int count) {
            if (count > path.size()) throw new IllegalArgumentException("Attempted to pop " + count + " elements when we only had: " + path);
            for (int i = 0; i < count; i++) path.removeLast();
            return this;
        }

        private <V extends ConfigValue<?>> V add(String name, V value) {
            String full = path.isEmpty() ? name : String.join(".", path) + "." + name;
            if (values.containsKey(full)) throw new IllegalArgumentException("Duplicate config value: " + full);
            value.path = full;
            value.comment = String.join("\n", comment);
            comment = new ArrayList<>();
            values.put(full, value);
            return value;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(path, new BooleanValue(defaultValue));
        }

        public <T> ConfigValue<T> define(String path, T defaultValue, Predicate<Object> validator) {
            return add(path, new ConfigValue<>(defaultValue, validator));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(path, new DoubleValue(defaultValue, min, max));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(path, new IntValue(defaultValue, min, max));
        }

        public <V extends Enum<V>> EnumValue<V> defineEnum(String path, V defaultValue) {
            return add(path, new EnumValue<>(defaultValue));
        }

        public <T> ConfigValue<List<? extends T>> defineList(String path, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
            return add(path, new ListValue<>(defaultValue, elementValidator));
        }

        public ForgeConfigSpec build() {
            if (!path.isEmpty()) throw new IllegalStateException("Missing pop() before build(): " + path);
            ForgeConfigSpec spec = new ForgeConfigSpec(new LinkedHashMap<>(values));
            for (ConfigValue<?> v : values.values()) v.spec = spec;
            return spec;
        }
    }

    public static class ConfigValue<T> {
        private final T defaultValue;
        private final Predicate<Object> validator;
        ForgeConfigSpec spec;
        String path;
        String comment;
        T current;

        ConfigValue(T defaultValue, Predicate<Object> validator) {
            this.defaultValue = defaultValue;
            this.validator = validator;
        }

        public List<String> getPath() {
            return List.of(path.split("\\."));
        }

        public String getComment() {
            return comment;
        }

        public T getDefault() {
            return defaultValue;
        }

        /** The loaded value, or the default while the spec is not loaded (or the file had none). */
        public T get() {
            if (spec == null) throw new NullPointerException("Cannot get config value before spec is built");
            return current != null ? current : defaultValue;
        }

        public void set(T value) {
            if (!validator.test(value)) throw new IllegalArgumentException("Invalid value for " + path + ": " + value);
            current = value;
        }

        /** Parses a TOML value; false when it does not fit this value. */
        @SuppressWarnings("unchecked")
        boolean accept(String text) {
            Object parsed = parse(text);
            if (parsed == null || !validator.test(parsed)) return false;
            current = (T) parsed;
            return true;
        }

        Object parse(String text) {
            if (defaultValue instanceof String) {
                return text.length() >= 2 && text.startsWith("\"") && text.endsWith("\"") ? text.substring(1, text.length() - 1) : null;
            }
            if (defaultValue instanceof Boolean) return BooleanValue.parseBool(text);
            if (defaultValue instanceof Integer) return IntValue.parseInt(text);
            if (defaultValue instanceof Double) return DoubleValue.parseDouble(text);
            return null;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(boolean defaultValue) {
            super(defaultValue, o -> o instanceof Boolean);
        }

        static Boolean parseBool(String text) {
            return text.equals("true") ? Boolean.TRUE : text.equals("false") ? Boolean.FALSE : null;
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(int defaultValue, int min, int max) {
            super(defaultValue, o -> o instanceof Integer i && i >= min && i <= max);
        }

        static Integer parseInt(String text) {
            try {
                // Only decimal text is read; TOML's 0x, 0o and 0b integers, which Forge accepts,
                // give null here and so the default.
                return Integer.valueOf(text.replace("_", ""));
            } catch (NumberFormatException e) {
                return null;
            }
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(double defaultValue, double min, double max) {
            super(defaultValue, o -> o instanceof Double d && d >= min && d <= max);
        }

        static Double parseDouble(String text) {
            try {
                return Double.valueOf(text.replace("_", ""));
            } catch (NumberFormatException e) {
                return null;
            }
        }
    }

    public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> {
        EnumValue(T defaultValue) {
            super(defaultValue, o -> defaultValue.getDeclaringClass().isInstance(o));
        }

        @Override
        Object parse(String text) {
            if (text.length() < 2 || !text.startsWith("\"")) return null;
            String name = text.substring(1, text.length() - 1);
            for (T c : getDefault().getDeclaringClass().getEnumConstants()) if (c.name().equalsIgnoreCase(name)) return c;
            return null;
        }
    }

    static class ListValue<T> extends ConfigValue<List<? extends T>> {
        ListValue(List<? extends T> defaultValue, Predicate<Object> elementValidator) {
            super(defaultValue, o -> o instanceof List<?> l && l.stream().allMatch(elementValidator));
        }

        @Override
        Object parse(String text) {
            if (!text.startsWith("[") || !text.endsWith("]")) return null;
            List<Object> out = new ArrayList<>();
            // Items are split on every comma and never unescaped, and nested arrays are not read,
            // unlike the TOML arrays Forge parses.
            for (String item : text.substring(1, text.length() - 1).split(",")) {
                String s = item.trim();
                if (s.isEmpty()) continue;
                Object v = s.startsWith("\"") ? s.substring(1, s.length() - 1)
                        : BooleanValue.parseBool(s) != null ? BooleanValue.parseBool(s)
                        : s.contains(".") ? DoubleValue.parseDouble(s) : IntValue.parseInt(s);
                if (v == null) return null;
                out.add(v);
            }
            return out;
        }
    }
}
