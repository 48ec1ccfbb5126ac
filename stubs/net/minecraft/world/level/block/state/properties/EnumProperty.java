// Stand-in for Minecraft's enum-valued block state property (values named in lower case).
package net.minecraft.world.level.block.state.properties;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class EnumProperty<T extends Enum<T>> extends Property<T> {
    protected EnumProperty(String name, Class<T> type, List<T> values) { super(name, type, values); }

    public static <T extends Enum<T>> EnumProperty<T> create(String name, Class<T> type) { return new EnumProperty<>(name, type, Arrays.asList(type.getEnumConstants())); }
    public static <T extends Enum<T>> EnumProperty<T> create(String name, Class<T> type, List<T> values) { return new EnumProperty<>(name, type, values); }
    /**
     * Uses the lower-cased constant name, while the game asks the enum for its own serialized
     * name.
     */
    @Override public String getName(T value) { return value.name().toLowerCase(Locale.ROOT); }
}
