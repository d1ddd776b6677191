// Stand-in of Forge (net.minecraftforge.eventbus.EventBus), for building and running the mod without the real product.
package net.minecraftforge.eventbus;

import java.lang.invoke.SerializedLambda;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.GenericEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/** The event bus: listeners by event class (a listener on a class gets its subclasses), in priority order. */
public class EventBus implements IEventBus {
    private record Entry(Class<?> type, Type generic, EventPriority priority, boolean receiveCanceled,
                         Consumer<Event> call, Object owner, String name, long order) {
    }

    private final String busName;
    private final List<Entry> entries = new ArrayList<>();
    private final Map<Class<?>, List<Entry>> byClass = new ConcurrentHashMap<>();
    private long order;

    public EventBus(String busName) {
        this.busName = busName;
    }

    /** What is registered, one line a listener ("EventClass <- owner.method [PRIORITY]"), for the host to show. */
    public synchronized List<String> listeners() {
        List<String> out = new ArrayList<>();
        for (Entry e : entries) out.add(e.type.getSimpleName() + " <- " + e.name + " [" + e.priority + "]");
        return out;
    }

    @Override
    public void register(Object target) {
        boolean statics = target instanceof Class<?>;
        Class<?> cls = statics ? (Class<?>) target : target.getClass();
        int found = 0;
        for (Class<?> c = cls; c != null && c != Object.class; c = statics ? null : c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                SubscribeEvent sub = m.getAnnotation(SubscribeEvent.class);
                if (sub == null || Modifier.isStatic(m.getModifiers()) != statics) continue;
                if (m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                    throw new IllegalArgumentException("Method " + m + " has @SubscribeEvent annotation, but requires "
                            + m.getParameterCount() + " arguments.  Event handler methods must require a single argument of an Event subtype.");
                }
                m.setAccessible(true);
                Type generic = null;
                if (GenericEvent.class.isAssignableFrom(m.getParameterTypes()[0])
                        && m.getGenericParameterTypes()[0] instanceof ParameterizedType p) {
                    generic = p.getActualTypeArguments()[0];
                    if (generic instanceof ParameterizedType gp) generic = gp.getRawType();
                }
                Object receiver = statics ? null : target;
                add(m.getParameterTypes()[0], generic, sub.priority(), sub.receiveCanceled(), e -> invoke(m, receiver, e),
                        target, c.getName() + "." + m.getName());
                found++;
            }
        }
        if (found == 0) {
            throw new IllegalArgumentException(cls.getName() + " has no @SubscribeEvent methods, but register was called anyway.\n"
                    + "The event bus only recognizes listener methods that have the @SubscribeEvent annotation.");
        }
    }

    private static void invoke(Method m, Object receiver, Event e) {
        try {
            m.invoke(receiver, e);
        } catch (InvocationTargetException ex) {
            if (ex.getCause() instanceof RuntimeException r) throw r;
            if (ex.getCause() instanceof Error r) throw r;
            throw new RuntimeException(ex.getCause());
        } catch (IllegalAccessException ex) {
            throw new RuntimeException(ex);
        }
    }

    @Override
    public <T extends Event> void addListener(Listener<T> consumer) {
        addListener(EventPriority.NORMAL, false, consumer);
    }

    @Override
    public <T extends Event> void addListener(EventPriority priority, Listener<T> consumer) {
        addListener(priority, false, consumer);
    }

    @Override
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCancelled, Listener<T> consumer) {
        addListener(priority, receiveCancelled, eventTypeOf(consumer), consumer);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCancelled, Class<T> eventType, Consumer<T> consumer) {
        // A GenericEvent type is accepted here and then hears every generic type, since its filter
        // is null; Forge's bus refuses it and asks for addGenericListener instead.
        add(eventType, null, priority, receiveCancelled, e -> consumer.accept((T) e), consumer, nameOf(consumer));
    }

    @Override
    public <T extends GenericEvent<? extends F>, F> void addGenericListener(Class<F> genericClassFilter, Listener<T> consumer) {
        addGenericListener(genericClassFilter, EventPriority.NORMAL, false, eventTypeOf(consumer), consumer);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends GenericEvent<? extends F>, F> void addGenericListener(Class<F> genericClassFilter, EventPriority priority,
                                                                            boolean receiveCancelled, Class<T> eventType, Consumer<T> consumer) {
        add(eventType, genericClassFilter, priority, receiveCancelled, e -> consumer.accept((T) e), consumer, nameOf(consumer));
    }

    private synchronized void add(Class<?> type, Type generic, EventPriority priority, boolean receiveCanceled,
                                  Consumer<Event> call, Object owner, String name) {
        entries.add(new Entry(type, generic, priority, receiveCanceled, call, owner, name, order++));
        byClass.clear();
    }

    @Override
    public synchronized void unregister(Object object) {
        entries.removeIf(e -> e.owner == object);
        byClass.clear();
    }

    @Override
    public boolean post(Event event) {
        List<Entry> list = byClass.get(event.getClass());
        if (list == null) {
            synchronized (this) {
                list = new ArrayList<>();
                for (Entry e : entries) if (e.type.isInstance(event)) list.add(e);
                list.sort(Comparator.comparing(Entry::priority).thenComparingLong(Entry::order));
                byClass.put(event.getClass(), list);
            }
        }
        for (Entry e : list) {
            if (e.generic != null && !(event instanceof GenericEvent<?> g && g.getGenericType() == e.generic)) continue;
            if (event.isCanceled() && !e.receiveCanceled) continue;
            event.setPhase(e.priority);
            e.call.accept(event);
        }
        return event.isCancelable() && event.isCanceled();
    }

    @SuppressWarnings("unchecked")
    private static <T> Class<T> eventTypeOf(Listener<?> consumer) {
        SerializedLambda lambda = serialized(consumer);
        String desc = lambda.getInstantiatedMethodType();
        String name = desc.substring(desc.indexOf("(L") + 2, desc.indexOf(';')).replace('/', '.');
        try {
            return (Class<T>) Class.forName(name, false, consumer.getClass().getClassLoader());
        } catch (ClassNotFoundException ex) {
            throw new IllegalStateException("Listener event type not found: " + name, ex);
        }
    }

    /**
     * The event type and the listener name are read from the serialized form of a lambda or method
     * reference, so a Listener written as a named class has no writeReplace and fails here, where
     * Forge would still resolve its type; such listeners need the overloads that take the event
     * Class.
     */
    private static SerializedLambda serialized(Object consumer) {
        try {
            Method m = consumer.getClass().getDeclaredMethod("writeReplace");
            m.setAccessible(true);
            return (SerializedLambda) m.invoke(consumer);
        } catch (ReflectiveOperationException ex) {
            throw new IllegalArgumentException("Cannot read the event type of listener " + consumer
                    + "; pass the event class with addListener(priority, receiveCancelled, Class, Consumer)", ex);
        }
    }

    private static String nameOf(Object consumer) {
        try {
            SerializedLambda l = serialized(consumer);
            return l.getImplClass().replace('/', '.') + "." + l.getImplMethodName();
        } catch (IllegalArgumentException ex) {
            return consumer.getClass().getName();
        }
    }

    @Override
    public String toString() {
        return "EventBus[" + busName + "]";
    }
}
