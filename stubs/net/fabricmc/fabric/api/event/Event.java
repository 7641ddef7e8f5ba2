// Stand-in for Fabric API's Event, written to run Totem Painter outside Minecraft.
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/** Listeners of one kind, and an invoker that calls them all in the order they registered. */
public final class Event<T> {
    private final List<T> listeners = new ArrayList<>();
    private final T invoker;

    /** An event whose invoker the factory builds over the live list of listeners. */
    public Event(Function<List<T>, T> invokerFactory) {
        this.invoker = invokerFactory.apply(listeners);
    }

    /** Adds a listener. */
    public void register(T listener) {
        listeners.add(listener);
    }

    /** Calls every listener; the game fires the event through it. */
    public T invoker() {
        return invoker;
    }
}
