// Stand-in for FML's enum extension proxy: as the loader would, adds one constant to the enum, built by its own constructor.
package net.neoforged.fml.common.asm.enumextension;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.WrongMethodTypeException;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EnumProxy<T extends Enum<T>> {
    private static final Map<Class<?>, Integer> EXTENSIONS = new HashMap<>();
    private final Class<T> enumClass;
    private final List<Object> parameters;
    private T value;

    public EnumProxy(Class<T> enumClass, Object... parameters) { this.enumClass = enumClass; this.parameters = List.of(parameters); }

    public Class<T> getEnumClass() { return enumClass; }
    public List<Object> getParameters() { return parameters; }

    public T getValue() {
        synchronized (EXTENSIONS) {
            if (value == null) value = create();
            return value;
        }
    }

    // An enum constructor takes the constant's name and ordinal first, then the declared arguments.
    private T create() {
        int ordinal = enumClass.getEnumConstants().length + EXTENSIONS.getOrDefault(enumClass, 0);
        List<Object> arguments = new ArrayList<>();
        arguments.add("EXTENDED_" + ordinal);
        arguments.add(ordinal);
        arguments.addAll(parameters);
        for (Constructor<?> constructor : enumClass.getDeclaredConstructors()) {
            if (constructor.getParameterCount() != arguments.size()) continue;
            try {
                T created = enumClass.cast(MethodHandles.privateLookupIn(enumClass, MethodHandles.lookup()).unreflectConstructor(constructor).invokeWithArguments(arguments));
                EXTENSIONS.merge(enumClass, 1, Integer::sum);
                return created;
            } catch (ClassCastException | WrongMethodTypeException e) {
                // arguments do not fit this constructor; another one of the same arity may
            } catch (Throwable e) {
                throw new IllegalStateException("Cannot extend " + enumClass.getName(), e);
            }
        }
        throw new IllegalStateException("No constructor of " + enumClass.getName() + " takes " + parameters);
    }
}
