// Stand-in for Forge's EventBus (host): calls listeners by event type and priority, honours cancel.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    private static final class Listener {
        final Object owner;
        final Class<?> type;
        final EventPriority priority;
        final boolean receiveCanceled;
        final Consumer<Event> action;
        final long order;
        final Map<Class<?>, Boolean> accepts = new HashMap<>();

        Listener(Object owner, Class<?> type, EventPriority priority, boolean receiveCanceled, Consumer<Event> action, long order) {
            this.owner = owner;
            this.type = type;
            this.priority = priority;
            this.receiveCanceled = receiveCanceled;
            this.action = action;
            this.order = order;
        }
    }

    private final List<Listener> listeners = new ArrayList<>();
    private long counter;

    @Override
    public synchronized void register(Object target) {
        boolean isClass = target instanceof Class<?>;
        Class<?> cls = isClass ? (Class<?>) target : target.getClass();
        for (Method m : cls.getMethods()) {
            SubscribeEvent sub = m.getAnnotation(SubscribeEvent.class);
            if (sub == null) continue;
            if (Modifier.isStatic(m.getModifiers()) != isClass) continue;
            Class<?>[] params = m.getParameterTypes();
            if (params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
                throw new IllegalArgumentException("Method " + m + " has @SubscribeEvent but does not take exactly one Event argument");
            }
            m.setAccessible(true);
            Object receiver = isClass ? null : target;
            Consumer<Event> action = event -> {
                try {
                    m.invoke(receiver, event);
                } catch (InvocationTargetException e) {
                    Throwable cause = e.getCause();
                    if (cause instanceof RuntimeException re) throw re;
                    if (cause instanceof Error err) throw err;
                    throw new RuntimeException(cause);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            };
            listeners.add(new Listener(target, params[0], sub.priority(), sub.receiveCanceled(), action, counter++));
        }
    }

    @Override
    public <T extends Event> void addListener(Consumer<T> consumer) {
        addListener(EventPriority.NORMAL, false, consumer);
    }

    @Override
    public <T extends Event> void addListener(EventPriority priority, Consumer<T> consumer) {
        addListener(priority, false, consumer);
    }

    @Override
    @SuppressWarnings("unchecked")
    public synchronized <T extends Event> void addListener(EventPriority priority, boolean receiveCancelled, Consumer<T> consumer) {
        listeners.add(new Listener(consumer, null, priority, receiveCancelled, (Consumer<Event>) consumer, counter++));
    }

    @Override
    @SuppressWarnings("unchecked")
    public synchronized <T extends Event> void addListener(EventPriority priority, boolean receiveCancelled, Class<T> eventType, Consumer<T> consumer) {
        listeners.add(new Listener(consumer, eventType, priority, receiveCancelled, (Consumer<Event>) consumer, counter++));
    }

    @Override
    public synchronized void unregister(Object object) {
        listeners.removeIf(l -> l.owner == object);
    }

    @Override
    public boolean post(Event event) {
        List<Listener> ordered;
        synchronized (this) {
            ordered = new ArrayList<>(listeners);
        }
        ordered.sort(Comparator.comparingInt((Listener l) -> l.priority.ordinal()).thenComparingLong(l -> l.order));
        for (Listener l : ordered) {
            if (event.isCanceled() && !l.receiveCanceled) continue;
            if (l.type != null) {
                if (l.type.isInstance(event)) l.action.accept(event);
                continue;
            }
            // Unlike Forge, which reads a consumer's event type from its generic signature when it
            // is added, this stub learns it per posted event class by trying the call and caching
            // the outcome in accepts; a listener that throws on that first try gets no cached
            // entry, so it is tried again on the next post.
            Boolean known = l.accepts.get(event.getClass());
            if (known == Boolean.FALSE) continue;
            if (known == Boolean.TRUE) {
                l.action.accept(event);
                continue;
            }
            l.accepts.put(event.getClass(), dispatchUntyped(l, event));
        }
        return event.isCancelable() && event.isCanceled();
    }

    // A listener added without its event class is tried; a cast failure raised right at the
    // listener's entry (so its top visible frame is this method) means it listens for another type.
    // A cast that keeps failing is compiled by the JIT to throw a shared exception with no stack
    // trace; such a failure is taken as the entry cast too.
    private boolean dispatchUntyped(Listener l, Event event) {
        try {
            l.action.accept(event);
            return true;
        } catch (ClassCastException e) {
            StackTraceElement[] st = e.getStackTrace();
            if (st.length == 0) return false;
            if (st[0].getClassName().equals(EventBus.class.getName())
                    && st[0].getMethodName().equals("dispatchUntyped")) {
                return false;
            }
            throw e;
        }
    }
}
