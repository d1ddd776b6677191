// Stand-in of Forge (net.minecraftforge.eventbus.api.IEventBus), for building and running the mod without the real product.
package net.minecraftforge.eventbus.api;

import java.io.Serializable;
import java.util.function.Consumer;

/**
 * Where Forge's overloads take a plain Consumer, these take the serializable Listener, so a
 * Consumer variable needs the Class-taking overloads.
 */
public interface IEventBus {
    /** A listener given as a lambda or method reference; the bus reads its event type from it (as Forge does). */
    interface Listener<T> extends Consumer<T>, Serializable {
    }

    void register(Object target);

    <T extends Event> void addListener(Listener<T> consumer);

    <T extends Event> void addListener(EventPriority priority, Listener<T> consumer);

    <T extends Event> void addListener(EventPriority priority, boolean receiveCancelled, Listener<T> consumer);

    <T extends Event> void addListener(EventPriority priority, boolean receiveCancelled, Class<T> eventType, Consumer<T> consumer);

    <T extends GenericEvent<? extends F>, F> void addGenericListener(Class<F> genericClassFilter, Listener<T> consumer);

    <T extends GenericEvent<? extends F>, F> void addGenericListener(Class<F> genericClassFilter, EventPriority priority, boolean receiveCancelled, Class<T> eventType, Consumer<T> consumer);

    void unregister(Object object);

    /** Returns true when the event was cancelled. */
    boolean post(Event event);
}
