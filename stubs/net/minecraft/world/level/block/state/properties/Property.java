// Stand-in for Minecraft's block state property: a name and its finite set of values.
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> valueClass;
    private final List<T> values;

    protected Property(String name, Class<T> valueClass, List<T> values) { this.name = name; this.valueClass = valueClass; this.values = List.copyOf(values); }

    public String getName() { return name; }
    public Collection<T> getPossibleValues() { return values; }
    public abstract String getName(T value);
    public Optional<T> getValue(String text) { return values.stream().filter(v -> getName(v).equals(text)).findFirst(); }
    @Override public String toString() { return getClass().getSimpleName() + "{name=" + name + ", values=" + values + "}"; }
}
