// Stand-in for ManasCore's config registry: one instance per config class, read from and saved to a JSON file each in the config folder.
package io.github.manasmods.manascore.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

public class ConfigRegistry {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Map<Class<?>, Object> CONFIGS = new LinkedHashMap<>();
    private static Path configDir = Path.of("config");
    private static int saveCount;

    public static synchronized <T> T getConfig(Class<T> type) {
        return type.cast(CONFIGS.computeIfAbsent(type, ConfigRegistry::read));
    }

    private static Object read(Class<?> type) {
        Path file = file(type);
        try {
            return Files.exists(file) ? GSON.fromJson(Files.readString(file), type) : type.getDeclaredConstructor().newInstance();
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot read config " + type.getName(), e);
        }
    }

    private static Path file(Class<?> type) { return configDir.resolve(type.getSimpleName() + ".json"); }

    public static synchronized void setConfigDir(Path dir) { configDir = dir; CONFIGS.clear(); }

    public static synchronized int getSaveCount() { return saveCount; }

    public static synchronized void saveAllConfigs() {
        saveCount++;
        try {
            Files.createDirectories(configDir);
            for (Map.Entry<Class<?>, Object> entry : CONFIGS.entrySet()) Files.writeString(file(entry.getKey()), GSON.toJson(entry.getValue()));
        } catch (IOException e) {
            throw new IllegalStateException("Cannot save configs", e);
        }
    }
}
