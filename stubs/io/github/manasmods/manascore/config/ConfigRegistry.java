// Stand-in for ManasCore's config registry: one live instance per config class; saving writes its public fields to plain files.
package io.github.manasmods.manascore.config;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

public class ConfigRegistry {
    private static final Map<Class<?>, Object> CONFIGS = new LinkedHashMap<>();
    private static Path configDir = Path.of("config");
    private static int saveCount;

    @SuppressWarnings("unchecked")
    public static synchronized <T> T getConfig(Class<T> type) {
        return (T) CONFIGS.computeIfAbsent(type, ConfigRegistry::create);
    }

    private static Object create(Class<?> type) {
        try {
            return type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create config " + type.getName(), e);
        }
    }

    public static synchronized void setConfigDir(Path dir) { configDir = dir; }

    public static synchronized int getSaveCount() { return saveCount; }

    public static synchronized void saveAllConfigs() {
        saveCount++;
        try {
            Files.createDirectories(configDir);
            for (Map.Entry<Class<?>, Object> entry : CONFIGS.entrySet()) {
                StringBuilder out = new StringBuilder();
                write(out, "", entry.getValue());
                Files.writeString(configDir.resolve(entry.getKey().getSimpleName() + ".txt"), out.toString());
            }
        } catch (IOException | IllegalAccessException e) {
            throw new IllegalStateException("Cannot save configs", e);
        }
    }

    private static void write(StringBuilder out, String prefix, Object config) throws IllegalAccessException {
        for (Field field : config.getClass().getFields()) {
            if (Modifier.isStatic(field.getModifiers())) continue;
            Object value = field.get(config);
            Class<?> t = field.getType();
            if (value == null || t.isPrimitive() || value instanceof String || value instanceof Number
                    || value instanceof Boolean || value instanceof Iterable || t.isEnum()) {
                out.append(prefix).append(field.getName()).append('=').append(value).append('\n');
            } else {
                write(out, prefix + field.getName() + ".", value);
            }
        }
    }
}
