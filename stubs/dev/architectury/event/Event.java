// Stand-in for Architectury's Event: listeners registered in order, called through one invoker.
package dev.architectury.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

public class Event<T> {
    private final List<T> listeners = new CopyOnWriteArrayList<>();
    private final T invoker;

    public Event(Function<List<T>, T> invokerFactory) { this.invoker = invokerFactory.apply(listeners); }

    public T invoker() { return invoker; }

    public void register(T listener) { listeners.add(listener); }
}
